/*
 * Plain mutable holder for one keyword's settings: the keyword, an integer id, a regex, several
 * pattern and message strings, a price range as two doubles, and two settings kept as strings
 * rather than booleans. It has no logic beyond getters, setters and a toString that prints every
 * field. Any parsing or checking of these values happens in the code that fills or reads the bean.
 */
package com.pelrolor.cbqueue.beans;

public class SMSKeywordBean {
	
	/**
	 * Every String field starts as an empty string, not null, so a fresh bean can be printed or
	 * compared without null checks until a setter stores null.
	 */
	private String ks_keyword	= "";
	private int	   ks_mid	=  0 ;
	private String ks_gname 			= "";
	private String ks_regex 			= "";
	/**
	 * The two price bounds have no initializer, so each reads 0.0 until set, and nothing here
	 * checks that the minimum stays at or below the maximum.
	 */
	private double ks_min_price ;
	private double ks_max_price;
	/**
	 * Kept as text like ks_fire_cb, so the values that mean on or off are set by whoever fills the
	 * bean.
	 */
	private String ks_pp_aplicable 		= "";
	private String ks_kw_pattern		= "";
	private String ks_fire_cb 			= "";
	private String ks_price_pattern	= "";
	private String ks_price_pattern_opt= "";
	private String ks_encode_message	= "";
	private String ks_decode_message	= "";
	
	/**
	 * Values are joined raw with no quoting, so an empty field prints as nothing between the
	 * equals sign and the next comma, e.g. "ks_keyword=, ks_mid=0".
	 */
	@Override
	public String toString() {
		return "SMSKeywordBean{" +
				"ks_keyword=" + ks_keyword +
				", ks_mid=" + ks_mid +
				", ks_gname=" + ks_gname +
				", ks_regex=" + ks_regex +
				", ks_min_price=" + ks_min_price +
				", ks_max_price=" + ks_max_price +
				", ks_pp_aplicable=" + ks_pp_aplicable +
				", ks_kw_pattern=" + ks_kw_pattern +
				", ks_fire_cb=" + ks_fire_cb +
				", ks_price_pattern=" + ks_price_pattern +
				", ks_price_pattern_opt=" + ks_price_pattern_opt +
				", ks_encode_message=" + ks_encode_message +
				", ks_decode_message=" + ks_decode_message +
				'}';
	}

	public String	getKs_gname() {
		return ks_gname;
	}

	public void	setKs_gname( String ks_gname ) {
		this.ks_gname = ks_gname;
	}
	
	public String	 getKs_keyword() {
		return ks_keyword;
	}

	public void	setKs_keyword( String ks_keyword ) {
		this.ks_keyword = ks_keyword;
	}
	
	public int	getKs_mid() {
		return ks_mid;
	}

	/**
	 * Spelled setks_mid, unlike the other setters, so callers must use this exact name to change
	 * ks_mid.
	 */
	public void	setks_mid( int ks_mid ) {
		this.ks_mid = ks_mid;
	}

	public String	getKs_regex() {
		return ks_regex;
	}

	public void	setKs_regex( String ks_regex) {
		this.ks_regex = ks_regex;
	}
	
	public double getKs_min_price() {
		return ks_min_price;
	}

	public void	setKs_min_price( double ks_min_price) {
		this.ks_min_price = ks_min_price;
	}
	
	public double getKs_max_price() {
		return ks_max_price;
	}

	public void	setKs_max_price( double ks_max_price) {
		this.ks_max_price = ks_max_price;
	}
	
	public String	getKs_pp_aplicable() {
		return ks_pp_aplicable;
	}

	public void	setKs_pp_aplicable( String ks_pp_aplicable) {
		this.ks_pp_aplicable = ks_pp_aplicable;
	}
	
	public String	getKs_kw_pattern() {
		return ks_kw_pattern;
	}

	public void	setKs_kw_pattern( String ks_kw_pattern) {
		this.ks_kw_pattern = ks_kw_pattern;
	}
	
	public	String	getKs_fire_cb() {
		return ks_fire_cb;
	}

	public void	setKs_fire_cb( String ks_fire_cb) {
		this.ks_fire_cb = ks_fire_cb;
	}
	
	public String	getKs_price_pattern() {
		return ks_price_pattern;
	}

	public void	setKs_price_pattern( String ks_price_pattern ) {
		this.ks_price_pattern = ks_price_pattern;
	}
	
	public String	getKs_price_pattern_opt() {
		return ks_price_pattern_opt;
	}

	public void	setKs_price_pattern_opt( String ks_price_pattern_opt ) {
		this.ks_price_pattern_opt=ks_price_pattern_opt;
	}
	
	public String	getKs_encode_message() {
		return ks_encode_message;
	}

	public void	setKs_encode_message( String ks_encode_message ) {
		this.ks_encode_message = ks_encode_message;
	}
	
	public String	getKs_decode_message() {
		return ks_decode_message;
	}

	public void	setKs_decode_message( String ks_decode_message) {
		this.ks_decode_message=ks_decode_message;
	}
	
}
