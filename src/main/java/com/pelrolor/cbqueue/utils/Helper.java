/*
 * Static helpers for the callback queue: current-time stamps, quote escaping and symbol stripping,
 * date parsing, a settings lookup on a caller-owned JDBC connection, and three HTTP senders. Each
 * sender joins a map into key=value pairs separated by '&'. It catches its exceptions, logs them
 * through the class logger, and returns whatever response body it read, which may be an empty
 * string. Two senders POST the pairs as the body with 40-second timeouts. The third appends them
 * to the URL as a query string, waits 20 seconds, and after a socket timeout retries once with
 * 40-second timeouts.
 */
package com.pelrolor.cbqueue.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class Helper {
	
	private static Logger log =Logger.getLogger(Helper.class);
	
	
	 /* gets the current time and date
	 */
	public static Timestamp getnw() {
		return new Timestamp(new java.util.Date().getTime());
	}
	
	/**
	 * Puts a backslash before each single quote, so it's becomes it\'s; the replacement literal
	 * holds two escaped backslashes because replaceAll treats a backslash in the replacement as an
	 * escape. Null is returned unchanged.
	 */
	public static String replacequote(String str)
	   {
	      if(str==null)	
	         return str;
	   	
	      String repstr="\\\\'";
	   	  str=str.replaceAll("'",repstr);
	      return str;
	   }
	
	/**
	 * POST sender whose log line also records the source and the target URL.
	 */
	public static String fireURL(String AdCallbackUrl,
			HashMap<String,String> hmap,String strMobileNo,String source) {

		HttpURLConnection huc = null;
		BufferedReader in = null;

		StringBuffer response = new StringBuffer();
		StringBuffer urlParameters =new  StringBuffer();
		DataOutputStream wr = null;
		URL url = null;
		try {

			url = new URL(AdCallbackUrl);
			huc = (HttpURLConnection) url.openConnection();
			huc.setConnectTimeout(40000);// 40 seconds
			huc.setReadTimeout(40000);// 40 seconds
			// Turning on output and opening the output stream makes the request a POST; the body
			// must be written before getResponseCode sends it.
			huc.setDoOutput(true);
			wr = new DataOutputStream(huc.getOutputStream());

			int i = 0;
			// Pairs follow HashMap iteration order and are written without encoding; {a=1,b=2}
			// gives a=1&b=2 or b=2&a=1. An empty map sends an empty body.
			for (String key : hmap.keySet()) {

				if (i == 0) {
					urlParameters.append(key + "=" + hmap.get(key));
				} else {
					urlParameters.append("&" + key + "=" + hmap.get(key));
				}
				i++;
			}

			// writeBytes keeps only the low eight bits of each char.
			wr.writeBytes(urlParameters.toString());
			wr.flush();

			// For status codes of 400 and above, getInputStream throws, so control reaches the
			// generic catch and the method returns an empty body.
			int responseCode = huc.getResponseCode();
			in = new BufferedReader(new InputStreamReader(huc.getInputStream()));

			String inputLine;

			// Lines are joined with no separator between them.
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}

		} catch (SocketTimeoutException se) {
				// After a timeout, the body read so far is still returned.
				log.error("M:" + strMobileNo + " fireURL Ex:" + se.toString());
		} catch (Exception ee) {
			log.error("M:" + strMobileNo + " Ex:" + ee.toString());
			ee.printStackTrace();
		} finally {

			// The streams are closed here so they are released on both success and failure.
			try {
				if (wr != null) {
					wr.close();
					wr = null;
				}
				if (in != null) {
					in.close();
					in = null;
				}
				if (huc != null) {
					huc = null;
				}

			} catch (Exception e) {
				log.error("in finally::" + e.toString());
			}
		}
		log.info("M:" + strMobileNo + " S:" + source + "|URL:" + AdCallbackUrl
				+ "|RS:" + response.toString());
		return response.toString();

	}
	
	/**
	 * Same POST flow as the overload above; its log line omits the URL and the source.
	 */
	public static String fireURL(String AdCallbackUrl,
			HashMap<String,String> hmap,String strMobileNo) {

		HttpURLConnection huc = null;
		BufferedReader in = null;

		StringBuffer response = new StringBuffer();
		StringBuffer urlParameters =new  StringBuffer();
		DataOutputStream wr = null;
		URL url = null;
		try {

			url = new URL(AdCallbackUrl);
			huc = (HttpURLConnection) url.openConnection();
			huc.setConnectTimeout(40000);// 40 seconds
			huc.setReadTimeout(40000);// 40 seconds
			huc.setDoOutput(true);
			wr = new DataOutputStream(huc.getOutputStream());

			int i = 0;
			for (String key : hmap.keySet()) {

				if (i == 0) {
					urlParameters.append(key + "=" + hmap.get(key));
				} else {
					urlParameters.append("&" + key + "=" + hmap.get(key));
				}
				i++;
			}

			wr.writeBytes(urlParameters.toString());
			wr.flush();

			int responseCode = huc.getResponseCode();
			in = new BufferedReader(new InputStreamReader(huc.getInputStream()));

			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}

		} catch (SocketTimeoutException se) {
				log.error("M:" + strMobileNo + " fireURL Ex:" + se.toString());
		} catch (Exception ee) {
			log.error("M:" + strMobileNo + " Ex:" + ee.toString());
			ee.printStackTrace();
		} finally {

			try {
				if (wr != null) {
					wr.close();
					wr = null;
				}
				if (in != null) {
					in.close();
					in = null;
				}
				if (huc != null) {
					huc = null;
				}

			} catch (Exception e) {
				log.error("in finally::" + e.toString());
			}
		}
		log.info("M:" + strMobileNo + " RS : " + response.toString());
		return response.toString();

	}

	/**
	 * GET sender, chosen by passing the mobile number first. No body is written, and the
	 * parameters travel only in the query string.
	 */
	public static String fireURL(String strMobileNo,String AdCallbackUrl,
			HashMap<String, String> hmap) {
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		StringBuffer urlParameters = new StringBuffer();
		DataOutputStream wr = null;
		URL url = null;
		Timestamp t1 = null, t2 = null;
		// Keeps the untouched URL so the retry can rebuild the query without appending the
		// parameters twice.
		String baseUrl = AdCallbackUrl;
		try {
			int i = 0;
			for (String key : hmap.keySet()) {
				if (i == 0) {
					urlParameters.append(key + "=" + hmap.get(key));
				} else {
					urlParameters.append("&" + key + "=" + hmap.get(key));
				}
				i++;
			}

			// GET
			try {
				
				t1 = new Timestamp(new java.util.Date().getTime());
			} catch (Exception ee) {
				log.error("M: "+strMobileNo+" : Exception while printing Time before Callback "+ AdCallbackUrl+" - Ex : " + ee);
			}
			AdCallbackUrl += ((AdCallbackUrl.contains("?") ? ("&"+urlParameters) : ("?"+urlParameters)));
			log.info("M:"+strMobileNo+" URL:"+ AdCallbackUrl);

			url = new URL(AdCallbackUrl);
			huc = (HttpURLConnection) url.openConnection();
			huc.setConnectTimeout(20000);// 20 seconds
			huc.setReadTimeout(20000);// 20 seconds
			huc.setDoOutput(true);
			int responseCode = huc.getResponseCode();
			in = new BufferedReader(new InputStreamReader(huc.getInputStream()));

			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			try{
				t2 = new Timestamp(new java.util.Date().getTime());
			} catch (Exception ee) {
				log.error("M: "+strMobileNo+" - url:" + AdCallbackUrl + " |Exception while printing Time after Callback : " + ee);
				ee.printStackTrace();
			}
			// RT is the elapsed time in milliseconds between the two timestamps.
			log.info("M: "+strMobileNo+" - url:" + AdCallbackUrl + " Req.Params : "+ hmap+ " RC:" + responseCode + " RT:" + Math.abs(t1.getTime() - t2.getTime()));
		} catch (SocketTimeoutException ce) {

			// retry once with a longer timeout
			try {

				// A single retry that rebuilds the query from baseUrl and uses 40-second timeouts;
				// a failure here is only logged.
				urlParameters.setLength(0);
				int i = 0;
				for (String key : hmap.keySet()) {

					if (i == 0) {
						urlParameters.append(key + "=" + hmap.get(key));
					} else {
						urlParameters
								.append("&" + key + "=" + hmap.get(key));
					}
					i++;
				}
				AdCallbackUrl = baseUrl + ((baseUrl.contains("?") ? ("&"+urlParameters) : ("?"+urlParameters)));
				if (in != null) in.close();
				// Clears the first attempt's partial body so it does not mix with the retry's
				// output.
				response.setLength(0);
				url = new URL(AdCallbackUrl);
				huc = (HttpURLConnection) url.openConnection();
				huc.setConnectTimeout(40000);// 40 seconds
				huc.setReadTimeout(40000);// 40 seconds
				huc.setDoOutput(true);

				int responseCode = huc.getResponseCode();
				in = new BufferedReader(new InputStreamReader(huc
						.getInputStream()));

				String inputLine;

				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
			} catch (Exception sf) {

				log.error("M:" + strMobileNo + " Err:" + sf.toString());

			}
		} catch (Exception ee) {
			log.error("fireURL : M:" + strMobileNo + " Err:" + ee.toString());
			ee.printStackTrace();
		} finally {

			try {
				if (wr != null) {
					wr.close();
					wr = null;
				}
				if (in != null) {
					in.close();
					in = null;
				}
				if (huc != null) {
					huc = null;
				}

			} catch (Exception e) {
				log.error("in finally::" + e.toString());
			}
		}
		// Empty when both attempts failed before reading any body.
		return response.toString();
	}

	/**
	 * Parses sdate with a SimpleDateFormat pattern; returns null when the pattern or the text does
	 * not parse.
	 */
	public static Timestamp convertStringtoDate(String format, String sdate) {
		Timestamp ts = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			java.util.Date dt = sdf.parse(sdate);
			ts = new Timestamp(dt.getTime());
		} catch (Exception e) {
			log.error("convertStringtoDate " + e);
		}

		return ts;
	}

	public static String replaceSpecial(String str) {
		if (str == null) {
			return str;
		}
		// Drops every character that is not a letter, digit, underscore or whitespace, so a-b!c
		// becomes abc; null is returned unchanged.
		return str.replaceAll("[^\\w\\s]", "");
	}

	/**
	 * Reads s_value for one s_field from the settings table. The caller owns the connection and
	 * closes it.
	 */
	public static String getGlobalSetting(Connection con, String setting_field){
		PreparedStatement pst = null;
		ResultSet rst = null;
		String setting_value="";
		try {
			pst = con.prepareStatement("select s_value from settings where s_field= ?");
			pst.setString(1, setting_field);
			rst = pst.executeQuery();

			// Only the first matching row is used. With no match or on error the result is "", and
			// an SQL NULL value yields null.
			if (rst.next()) {
				setting_value = rst.getString(1);
			} 
			rst.close();
			rst = null;
			pst.close();
			pst = null;
		} catch (Exception e) {
			log.error("Ex:" + e);
			e.printStackTrace();
		} finally {
			try {
				if (rst != null) {
					rst.close();
				}
				rst = null;
				if (pst != null) {
					pst.close();
				}
				pst = null;
			} catch (SQLException e) {
				log.error("Ex:" + e);
				e.printStackTrace();

			}
		}
		return setting_value;
	}
}
