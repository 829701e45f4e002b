/*
 * Sends one HTTP callback request built from a base URL, an optional query string, method, content
 * type and UTF-8 body, then reads the whole reply. It logs the reply code and elapsed milliseconds
 * together with the request details. Its boolean result tells callers whether the request
 * completed, and a timeout is logged but still counts as done.
 */
package com.pelrolor.cbqueue;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class CallbackUtility {
	private static final Logger log = Logger.getLogger("WNE-CallbackUtility:"
			+ Main.class.getSimpleName());
	
	
	/**
	 * Returns false when the request fails, as HttpURLConnection reports an error reply when its
	 * body is read (FileNotFoundException for a 404 or 410, an IOException for others). Timeouts
	 * still return true.
	 */
	public static boolean fireURL(Timestamp cq_ts, String url, String method_type,
			String ct_type, String qs, String body) {		
		// Every request parameter is gathered once, so each log line, on success or error, carries
		// the same context.
		String log_info = "";
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		DataOutputStream wr = null;
		URL urlObj =null;
		Timestamp t1 = null;
		Timestamp t2 = null;	
		log_info += "cq_ts : " + cq_ts + " | url : " + url+ " | method_type : " + method_type+ " | ct_type : " + ct_type
				+ " | qs : " + qs + " | body : " + body;
		
		// Starts true and is cleared only in the FileNotFoundException and general Exception
		// handlers.
		boolean pFlag = true;
		try {
			// capture call back hit time
			try {
				
				t1 = new Timestamp(new java.util.Date().getTime());
			} catch (Exception e) {				
				log.error(log_info+" : Exception while printing Time before url firing | Ex : "+e);
			}
			
			// Only a non-empty qs is appended, joined by "?"; e.g. url "base" and qs "a=1" give
			// "base?a=1".
			if (qs != null && !qs.equals("")) {
				url = url + "?" + qs;
			}			
			urlObj = new URL(url);
			huc = (HttpURLConnection) urlObj.openConnection();
			// A null or empty method leaves HttpURLConnection's default method in place.
			if (method_type != null && !method_type.equals("")) {
				huc.setRequestMethod(method_type);
			}
			if (ct_type != null && !ct_type.equals("")) {
				huc.setRequestProperty("Content-Type", ct_type);
			}
			// Both timeouts are 600000 ms, which is ten minutes; a stall beyond that raises
			// SocketTimeoutException, handled below.
			huc.setConnectTimeout(600000);
			huc.setReadTimeout(600000);
			huc.setDoOutput(true);
			if (body != null && !body.equals("")) {
				wr = new DataOutputStream(huc.getOutputStream());
				wr.write(body.getBytes("UTF-8"));
				wr.flush();
			}
			// Sends the request and waits for the status line; the reply body is read only after
			// this.
			int responseCode = huc.getResponseCode();
			
			in = new BufferedReader(new InputStreamReader(huc.getInputStream()));
			String inputLine;
			// Lines are joined without separators, and the collected text is neither returned nor
			// logged.
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			
			try {
				t2 = new Timestamp(new java.util.Date().getTime());
			} catch (Exception e) {								
				log.error(log_info+" | Exception while printing Time after Callback : " + e);
				e.printStackTrace();
			}
			// RT is the absolute difference of the two timestamps in milliseconds, covering
			// connect, send and read.
			log.info(log_info+" | RC:" + responseCode+" RT:"+Math.abs(t1.getTime() - t2.getTime()));
		} catch (SocketTimeoutException ce) {						
			log.error(log_info+" | ERROR 1:" + ce.toString());
			ce.printStackTrace();
		} catch (FileNotFoundException ee) {
			pFlag = false;
			log.error(log_info+" | ERROR 2:" + ee.toString());
			ee.printStackTrace();
		} catch (Exception fe) {			
			pFlag = false;
			log.error(log_info+" | ERROR 2:" + fe.toString());
			fe.printStackTrace();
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
		return pFlag;
	}
}
