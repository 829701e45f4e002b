/*
 * Builds transaction and message ids from the current local time, an optional server offset and
 * rolling serial counters held in static fields. Each synchronized get method advances a counter,
 * wraps it at its own limit, then hands it to a builder that joins zero-padded date fields,
 * serv_offset and the serial padded by one of the convert helpers. The variants differ in which
 * date fields they use, the serial width, any prefix, and whether the digits come back as a String
 * or are parsed into a long. getCpTransId(), getProxyTransId() and getTransId() all share
 * cms_serialno, so calls to one move the sequence seen by the others.
 */
package com.pelrolor.cbqueue.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class  TransId { 
			
	/**
	 * Starts at 0, so the first getWiMid call yields 1; after that it runs 1..100000 because the
	 * reset only fires once the value passes 99999.
	 */
	public static int cookie_sno = 0;
	public static int cms_serialno = 1;
	public static int cms_serialno1 = 0;
	public static int aircel_cms_serialno = 1;
	
	/**
	 * Advanced by both getTataCpTransId overloads, which therefore draw from one sequence.
	 */
	public static int tata_cms_serialno = 1;
	
	/**
	 * Private and only advanced in getRelCpTransId, so group-routed calls keep their own sequence.
	 */
	private static int rel_cms_serialno = 1;
	
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
    
	
	/**
	 * Read once when the class loads; it stays empty when the property lookup returns null, which
	 * makes every id shorter and switches the serial width used in getAircelPDUTimeStamp.
	 */
	static String serv_offset="";
	static {
		String offset=Utility.getPropertyVal("serv_offset");
		if(offset != null){
			serv_offset=offset;
		}
	}
	
	/**
	 * Synchronized so the increment and the wrap on cookie_sno happen as one step across threads.
	 */
	public synchronized static String getWiMid(){
		if(cookie_sno > 99999){
			cookie_sno = 1;
		}else{
			cookie_sno++;
		}
		return getCookieTimestamp(cookie_sno);
	}
	
	// Server offset followed by the hex form of timestamp * 10000 + cookie counter
	public static String getCookieTimestamp(int sno){
		String temps = "";
		Calendar gc = new GregorianCalendar();
		temps = Long.toHexString((Long.parseLong(sdf.format(gc.getTime()))*10000)+cookie_sno);
		return serv_offset+temps;
	}
	
	/**
	 * cms_serialno runs 1..99999, so convertSno always gives it five digits and the id keeps its
	 * length.
	 */
	public synchronized static long getCpTransId(){
		// Wraps at 99999 back to 1, so after 99999 the next id ends in 00001.
		if(cms_serialno > 99998){
			cms_serialno = 1;
		}else{
			cms_serialno++;
		}
		return getPDUTimeStamp(cms_serialno);
	}
	
	/**
	 * Advances the same counter as getCpTransId, so mixing the two calls gives interleaved serials
	 * rather than separate sequences.
	 */
	public synchronized static String getProxyTransId(){
		if(cms_serialno > 99998){
			cms_serialno = 1;
		}else{
			cms_serialno++;
		}
		return "PX"+getPDUTimeStamp(cms_serialno);
	}
	
	
	/**
	 * The counter reaches 100000 before wrapping, which convertAircelSno(int) still writes in six
	 * digits.
	 */
	public synchronized static String getAircelCpTransId(){
		if(aircel_cms_serialno > 99999){
			aircel_cms_serialno = 1;
		}else{
			aircel_cms_serialno++;
		}
		return getAircelPDUTimeStamp(aircel_cms_serialno);
	}
	
	
	public static String getAircelPDUTimeStamp(int sno) {
    	String temps = "";
    	String msgid = "";
    	
    	Calendar gc = new GregorianCalendar();
    	
    	// Two-digit year; years whose value mod 100 is below 10 give a single digit here, since
    	// this field is not padded.
    	temps =  Integer.toString(gc.get(Calendar.YEAR)%100);
    	msgid = msgid + temps;

    	temps =  Integer.toString(gc.get(Calendar.MONTH) + 1);
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	temps =  Integer.toString(gc.get(Calendar.DAY_OF_MONTH));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	temps =  Integer.toString(gc.get(Calendar.HOUR_OF_DAY));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;    
    	
    	temps =  Integer.toString(gc.get(Calendar.MINUTE));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	
    	temps =  Integer.toString(gc.get(Calendar.SECOND));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	// The offset goes between the seconds and the serial, so the serial always ends the id.
    	msgid = msgid + temps + serv_offset;
    	// Without a server offset the serial number gets six digits instead of five
    	if(serv_offset.equals("")){
    		msgid = msgid + convertAircelSno(sno);
    	}else{
    		msgid = msgid + convertAircelSno(sno,serv_offset);
    	}
    	// The prefix is added last, so the result starts with TX20 followed by the date digits.
    	msgid="TX20"+msgid;
    	return msgid;
    }

	/**
	 * The serv_offset parameter is not read; only sno sets the result, for example 42 becomes
	 * 00042.
	 */
	public static String convertAircelSno(int sno,String serv_offset) {
    	String snotemp = "";
    	if(sno < 10){
    		snotemp = "0000" + sno;
    	}else if((sno > 9) && (sno < 100)){
    		snotemp = "000" + sno;
    	}else if((sno > 99) && (sno < 1000)){
    		snotemp = "00" + sno;
    	}else if((sno > 999) && (sno < 10000)){
    		snotemp = "0" + sno;
    	}else{
    		snotemp = sno + "";
    	}
    	return snotemp;
    }
	
	/**
	 * Six-digit padding, for example 42 becomes 000042 and 100000 stays 100000.
	 */
	public static String convertAircelSno(int sno) {
    	String snotemp = "";
    	if(sno < 10){
    		snotemp = "00000" + sno;
    	}else if((sno > 9) && (sno < 100)){
    		snotemp = "0000" + sno;
    	}else if((sno > 99) && (sno < 1000)){
    		snotemp = "000" + sno;
    	}else if((sno > 999) && (sno < 10000)){
    		snotemp = "00" + sno;
    	}else if((sno > 9999) && (sno < 100000)){
    		snotemp = "0" + sno;
    	}else{
    		snotemp = sno + "";
    	}
    	return snotemp;
    }
	
	/**
	 * Because cms_serialno is shared, a value above 99 left by getCpTransId is reset to 1 here, so
	 * both sequences restart.
	 */
	public synchronized static long getTransId(){
		if(cms_serialno > 99){
			cms_serialno=1;
		}else{
			cms_serialno++;
		}
		return getPDUTimeStamp1(cms_serialno);
	}
	
	/**
	 * cms_serialno1 runs 1..9999, so convertSno4digit always yields exactly four digits.
	 */
	public synchronized static String getCpTransId(String spid){
		if(cms_serialno1 > 9998){
			cms_serialno1 = 1;
		}else{
			cms_serialno1++;
		}
		return getPDUTimeStampTATA(cms_serialno1,spid);
	}
	
	/**
	 * Long.parseLong throws NumberFormatException unless serv_offset is all digits; with 12 date
	 * digits and 5 serial digits, an offset of up to two digits still fits in a long.
	 */
	public static long  getPDUTimeStamp(int sno) {
    	String temps = "";
    	String msgid = "";

    	Calendar gc = new GregorianCalendar();

    	temps =  Integer.toString(gc.get(Calendar.YEAR)%100);
    	msgid = msgid + temps;

    	temps =  Integer.toString(gc.get(Calendar.MONTH) + 1);
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	temps =  Integer.toString(gc.get(Calendar.DAY_OF_MONTH));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	temps =  Integer.toString(gc.get(Calendar.HOUR_OF_DAY));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;

    	temps =  Integer.toString(gc.get(Calendar.MINUTE));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;

    	temps =  Integer.toString(gc.get(Calendar.SECOND));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	// Serial 7 adds 00007, so with an empty offset the id is the twelve date digits followed
    	// by 00007.
    	msgid = msgid + temps + serv_offset + convertSno(sno);
    	return Long.parseLong(msgid);
    }
	
	/**
	 * Same layout as getPDUTimeStamp but with only a two-digit serial from convertSno1.
	 */
	public static long  getPDUTimeStamp1(int sno) {
    	String temps = "";
    	String msgid = "";

    	Calendar gc = new GregorianCalendar();

    	temps =  Integer.toString(gc.get(Calendar.YEAR)%100);
    	msgid = msgid + temps;

    	temps =  Integer.toString(gc.get(Calendar.MONTH) + 1);
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	temps =  Integer.toString(gc.get(Calendar.DAY_OF_MONTH));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	temps =  Integer.toString(gc.get(Calendar.HOUR_OF_DAY));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;    
    	
    	temps =  Integer.toString(gc.get(Calendar.MINUTE));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	
    	temps =  Integer.toString(gc.get(Calendar.SECOND));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	// convertSno1 pads only below 10, so serial 7 becomes 07 and 100 stays three digits.
    	msgid = msgid + temps + serv_offset + convertSno1(sno);
    	return Long.parseLong(msgid);
    }
	
	// Month-to-second timestamp without the year, then offset, spid and a four-digit serial
	public static String  getPDUTimeStampTATA(int sno,String spid) {
    	String temps = "";
    	String msgid = "";
    	
    	Calendar gc = new GregorianCalendar();
    	
    	temps =  Integer.toString(gc.get(Calendar.MONTH) + 1);
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	temps =  Integer.toString(gc.get(Calendar.DAY_OF_MONTH));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	temps =  Integer.toString(gc.get(Calendar.HOUR_OF_DAY));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;    
    	
    	temps =  Integer.toString(gc.get(Calendar.MINUTE));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	
    	temps =  Integer.toString(gc.get(Calendar.SECOND));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	// spid is inserted unchecked between the offset and the serial, so its length directly
    	// changes the id length.
    	msgid = msgid + temps + serv_offset+spid+ convertSno4digit(sno);
    	return msgid;
    }
	
	/**
	 * Pads to five digits: 7 becomes 00007, 1234 becomes 01234, and values of 10000 or more are
	 * written unpadded.
	 */
	public static String  convertSno(int sno) {
    	String snotemp = "";
    	if(sno < 10){
    		snotemp = "0000" + sno;
    	}else if((sno > 9) && (sno < 100)){
    		snotemp = "000" + sno;
    	}else if((sno > 99) && (sno < 1000)){
    		snotemp = "00" + sno;
    	}else if((sno > 999) && (sno < 10000)){
    		snotemp = "0" + sno;
    	}else{
    		snotemp = sno + "";
    	}
    	return snotemp;
    }
	
	public static String  convertSno1(int sno) {
    	String snotemp = "";
    	if(sno < 10){
    		snotemp = "0" + sno;
    	}else{
    		snotemp = sno + "";
    	}
    	return snotemp;
    }
	
	/**
	 * Pads to four digits, for example 5 becomes 0005 and 123 becomes 0123.
	 */
	public static String  convertSno4digit(int sno) {
    	String snotemp = "";
    	if(sno < 10){
    		snotemp = "000" + sno;
    	}else if((sno > 9) && (sno < 100)){
    		snotemp = "00" + sno;
    	}else if((sno > 99) && (sno < 1000)){
    		snotemp = "0" + sno;
    	}else{
    		snotemp = sno + "";
    	}
    	return snotemp;
    }
	
	/**
	 * The counter starts at 1 and is incremented before use, so the first id carries serial 002
	 * and the counter then wraps after 1000.
	 */
	public synchronized static String getTataCpTransId(){
		if(tata_cms_serialno > 999){
			tata_cms_serialno = 1;
		}else{
			tata_cms_serialno++;
		}
		return getTataPDUTimeStamp(tata_cms_serialno);
	}
	
	/**
	 * One specific group name is routed to getRelCpTransId and its separate counter; any other
	 * name takes the shared tata_cms_serialno path, and a null group_name throws
	 * NullPointerException.
	 */
	public synchronized static String getTataCpTransId(String group_name) {
		if(group_name.equals("Reliance")) {
			return getRelCpTransId();
		}
		if(tata_cms_serialno > 999){
			tata_cms_serialno = 1;
		}else{
			tata_cms_serialno++;
		}
		return getTataPDUTimeStamp(tata_cms_serialno);
	}
	
	/**
	 * The year computed first is overwritten by the month, so the id starts at the month: ten date
	 * digits, then the offset and a three-digit serial.
	 */
	public static String getTataPDUTimeStamp(int sno) {
    	String temps = "";
    	String msgid = "";
    	
    	Calendar gc = new GregorianCalendar();
    	
    	temps =  Integer.toString(gc.get(Calendar.YEAR)%100);
    	temps =  Integer.toString(gc.get(Calendar.MONTH) + 1);
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	temps =  Integer.toString(gc.get(Calendar.DAY_OF_MONTH));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	temps =  Integer.toString(gc.get(Calendar.HOUR_OF_DAY));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;    
    	
    	temps =  Integer.toString(gc.get(Calendar.MINUTE));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps;
    	
    	temps =  Integer.toString(gc.get(Calendar.SECOND));
    	if (temps.length() < 2) {
    		temps = "0" + temps;
    	}
    	msgid = msgid + temps + serv_offset + convertTataSno(sno);
    	return msgid;
    }
    
    /**
     * Pads to three digits, for example 5 becomes 005 and 42 becomes 042.
     */
    public static String convertTataSno(int sno) {
    	String snotemp = "";
    	if(sno < 10){
    		snotemp = "00" + sno;
    	}else if((sno > 9) && (sno < 100)){
    		snotemp = "0" + sno;
    	}else{
    		snotemp = sno + "";
    	}
    	return snotemp;
    }
	
	 /**
	  * A local four-digit-year formatter is created on each call; the offset is padded to three
	  * characters and the serial to five, for example 42 becomes 00042.
	  */
	 public static String getRelPDUTimeStamp(int sno) {
    	StringBuffer transId = new StringBuffer();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    	transId.append(sdf.format(new Date()));
    	transId.append(prependZeros(serv_offset,3));
    	transId.append(prependZeros(Integer.toString(sno),5));
    	return transId.toString();
    }
    
    /**
     * Uses >= so the counter stays within 1..99999 and fits the five-digit padding.
     */
    public static synchronized String getRelCpTransId() {
    	if(rel_cms_serialno >= 99999){
			rel_cms_serialno = 1;
		}else{
			rel_cms_serialno++;
		}
    	return getRelPDUTimeStamp(rel_cms_serialno);
    }
    
    // Left-pads snoStr with zeros up to opLen characters
    public static String prependZeros(String snoStr,int opLen) {
    	// A non-positive count skips the loop, so longer strings are returned untruncated; for
    	// example "7" with opLen 3 gives "007".
    	int append = opLen-snoStr.length();
		for(int i = 1; i <= append;i++) {
			snoStr = "0"+snoStr;
		}
		return snoStr;
    }
}
