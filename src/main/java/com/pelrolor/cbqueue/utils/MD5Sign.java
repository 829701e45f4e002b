/*
 * Builds MD5 request signatures. Parameters are sorted by key in a TreeMap, joined as key=value&
 * for each non-null value, followed by the shared SECRET_KEY, then hashed and written as lowercase
 * hex. A query string, a JSONObject or a TreeMap can be signed this way; getMD5Str hashes a plain
 * string without the key.
 */
package com.pelrolor.cbqueue.utils;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class MD5Sign {
	private static Logger log = Logger.getLogger(MD5Sign.class);
	private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";

	public static String getMD5(String qs) throws Exception {
		String op = null;
		TreeMap<String, String> hmap = qsToMap(qs);
		if(hmap!=null){
			op = getMD5(hmap);
		}
		
		return op;
	}
	
	/**
	 * Plain MD5 of str using the platform default charset, with no key appended.
	 */
	public static String getMD5Str(String str) throws Exception {
		
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(str.getBytes());
		byte[] byteData = md.digest();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1; byte
			// 0x0a gives 266, then "10a", then "0a", so every byte yields exactly two digits.
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}
		return sb.toString();
		
	}
	
	/**
	 * Copies the JSON fields into a TreeMap so the signature does not depend on JSON key order.
	 * Any failure is logged and null is returned.
	 */
	public static String getMD5(JSONObject jsonobj) {
		
		MessageDigest md = null;
		StringBuffer sb=null;
		TreeMap<String, String> hmap =null;
		try{
			 md = MessageDigest.getInstance("MD5");
			hmap= new TreeMap<String, String>();
			Iterator<String> iter= jsonobj.keys();
			while(iter.hasNext()){
				String key= iter.next();
				
				hmap.put(key, jsonobj.getString(key));
			}
			md.update(MD5Sign.genSign(hmap));
			byte[] byteData = md.digest();
			sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
						.substring(1));
			}
			log.info("getMD5:"+sb.toString());
		}catch(Exception e){
			log.info("Exception while processing MD5 : "+e);
		}
			return sb != null ? sb.toString() : null;
		}

	public static String getMD5(TreeMap hmap) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(MD5Sign.genSign(hmap));
		byte[] byteData = md.digest();

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16)
					.substring(1));
		}

		return sb.toString();
	}

	/**
	 * For {b=2, a=1} in a TreeMap, the bytes signed are a=1&b=2& followed by the key; each
	 * key=value pair carries its own trailing '&'.
	 */
	private static byte[] genSign(Map map) {
		StringBuffer sb = new StringBuffer();
		String key = null;
		Object val = null;
		try {
			for (Object obj : map.keySet()) {
				key = (String) obj;
				if (key != null)
					val = map.get(key);
				if (val != null) {
					sb.append(key);
					sb.append("=");
					sb.append(val);
					sb.append("&");
				}
			}
			sb.append(SECRET_KEY);
		} catch (Exception e) {
			System.err.println(e);
			throw new RuntimeException();
		}
		return sb.toString().getBytes();
	}

	/**
	 * Splits on '&' and then on the first '=', so a=1=x keeps the value 1=x. Pieces without '='
	 * are dropped, a repeated key keeps its last value, and null or empty input returns null.
	 */
	public static TreeMap<String, String> qsToMap(String qs) throws Exception {
		if (qs == null || qs.isEmpty())
			return null;
		qs = qs.trim();
		TreeMap<String, String> paramMap = new TreeMap<String, String>();
		String[] pair = null;
		for (String pairs : qs.split("&")) {
			pair = pairs.split("=", 2);
			if (pair.length == 2) {
				paramMap.put(pair[0], pair[1]);
			}
		}
		return paramMap;
	}

	/**
	 * Prints the signature of a query string given as the only command-line argument.
	 */
	public static void main(String s[]) throws Exception {
		if (s.length == 1) {
			String qs = s[0];
			TreeMap<String, String> hmap = qsToMap(qs);
			if (hmap != null) {
				log.info("MD5 signature : " + MD5Sign.getMD5(hmap));
			} else {
				log.info("Invalid parameter/query string");
			}
		} else {
			log.info("Please enter query string as command line argument");
		}
	}
}
