/*
 * Sends HTTP requests through HttpURLConnection and returns the status code, the response body
 * text, or both. Each static method opens its own connection, sets the method, Content-Type and
 * timeouts, writes an optional body, calls getResponseCode, and then either reads the body line by
 * line or skips it. No state is shared between calls except the class logger. fireURL and fireURL1
 * return a map keyed "response_code" and "response_message", while the JSON variants send the
 * object's text as application/json; failures are caught and logged inside each method instead of
 * being declared.
 */
package com.pelrolor.cbqueue.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class URLUtility {

	static Logger log = Logger.getLogger("URLUtility");

	static String TAG = "URLUtility";

	public URLUtility() {
		
	}

	/**
	 * Returns a map that gets "response_code" as soon as a status is read and "response_message"
	 * with every body line concatenated without line breaks. If the first attempt throws
	 * SocketTimeoutException, the same request is built again on a new connection with 40000 ms
	 * limits; any exception from that second attempt goes to the outer catch, so the map may be
	 * empty or hold only the code.
	 */
	public static HashMap<String, String> fireURL(String urlStr, String reqMethod, String body_payload,
			String content_type, String via) {
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		StringBuffer requestMessage = new StringBuffer();
		DataOutputStream wr = null;
		URL url = null;
		HashMap<String, String> responseMap = new HashMap<String, String>();
		try {
			log.info(via + "|url:" + urlStr + "|:reqMethod" + reqMethod + "|:content_type" + content_type);
			url = new URL(urlStr);
			try {
				huc = (HttpURLConnection) url.openConnection();
				huc.setRequestMethod(reqMethod);
				huc.setRequestProperty("Content-Type", content_type);
				huc.setConnectTimeout(20000);
				huc.setReadTimeout(20000);
				huc.setDoOutput(true);
				// A null or empty payload opens no output stream, so only headers are sent even
				// though doOutput is set. writeBytes sends just the low byte of each char.
				if (body_payload != null && !body_payload.equals("")) {
					wr = new DataOutputStream(huc.getOutputStream());
					wr.writeBytes(body_payload);
					wr.flush();
				}
				// The code is stored before getInputStream is called. HttpURLConnection throws
				// there for 4xx/5xx statuses, which jumps to the outer catch, so an error response
				// leaves a map with "response_code" and no "response_message".
				int responseCode = huc.getResponseCode();
				responseMap.put("response_code", responseCode + "");
				log.info(via + " Req.Params : " + body_payload + " RC:" + responseCode);
				in = new BufferedReader(new InputStreamReader(huc.getInputStream()));
			} catch (SocketTimeoutException se) {
				// Retry once with longer timeouts
				if (wr != null) wr.close();
				// The timed-out connection is dropped before a fresh one is opened, because an
				// HttpURLConnection cannot be reconfigured after its request has started.
				huc.disconnect();
				huc = (HttpURLConnection) url.openConnection();
				huc.setRequestMethod(reqMethod);
				huc.setRequestProperty("Content-Type", content_type);
				huc.setConnectTimeout(40000);
				huc.setReadTimeout(40000);
				huc.setDoOutput(true);
				if (body_payload != null && !body_payload.equals("")) {
					wr = new DataOutputStream(huc.getOutputStream());
					wr.writeBytes(body_payload);
					wr.flush();
				}
				int responseCode = huc.getResponseCode();
				responseMap.put("response_code", responseCode + "");
				log.info(via + " Req.Params : " + body_payload + " RC::" + responseCode);
				in = new BufferedReader(new InputStreamReader(huc.getInputStream()));

			}
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
				// The key is rewritten after each line with the text so far. For a body "a\nb" it
				// ends as "ab"; an empty body never adds the key at all.
				responseMap.put("response_message", response.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();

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
			} catch (Exception exp) {
				log.error(via + "|Ex" + exp);
				exp.printStackTrace();
			}
		}
		return responseMap;
	}

	/**
	 * Delegates with retry=true. This resends nothing; it only lets a timed-out request whose
	 * status_code is "B100" be marked PENDING on the caller's object.
	 */
	public static String NoReadFireURLWithRetry(String urlStr, String reqMethod, JSONObject requestJsonObj) {

		return NoReadFireURL(urlStr, reqMethod, requestJsonObj, true);
	}

	/**
	 * Delegates with retry=false, so the caller's JSON object is never modified.
	 */
	public static String NoReadFireURLWithOutRetry(String urlStr, String reqMethod, JSONObject requestJsonObj) {

		return NoReadFireURL(urlStr, reqMethod, requestJsonObj, false);
	}

	/**
	 * Posts the JSON text and reads only the status code, never the body. response is never
	 * appended to, so the returned string is always empty. Results reach the caller only through
	 * the log and through the "action" field this method may put into requestJsonObj.
	 */
	public static String NoReadFireURL(String urlStr, String reqMethod, JSONObject requestJsonObj, boolean retry) {
		HttpURLConnection huc = null;
		StringBuffer response = new StringBuffer();
		StringBuffer requestMessage = new StringBuffer();
		DataOutputStream wr = null;
		URL url = null;
		Timestamp t1 = null;
		Timestamp t2 = null;
		try {
			log.info("url:" + urlStr);
			url = new URL(urlStr);
			try {
				try {
					// t1 is taken before the connection opens and t2 after the status arrives.
					// Math.abs(t1 - t2) is the round trip; for example, t1=1000 and t2=1350 log
					// 350 ms.
					t1 = new Timestamp(new java.util.Date().getTime());
				} catch (Exception ex) {
					log.error("Exception while printing Time before Callback");
				}

				huc = (HttpURLConnection) url.openConnection();
				huc.setRequestMethod(reqMethod);
				huc.setRequestProperty("Content-Type", "application/json");
				// Both limits are 5 s, so a server that never answers counts as a timeout.
				huc.setConnectTimeout(5000);
				huc.setReadTimeout(5000);
				huc.setDoOutput(true);

				wr = new DataOutputStream(huc.getOutputStream());
				wr.writeBytes(requestJsonObj.toString());
				wr.flush();

				int responseCode = huc.getResponseCode();
				try {
					t2 = new Timestamp(new java.util.Date().getTime());
				} catch (Exception ex) {
					log.error("url:" + urlStr + " |Exception while printing Time after Callback : " + ex);
					ex.printStackTrace();
				}
				log.info("url:" + urlStr + " | Time difference in MilliSeconds : " + Math.abs(t1.getTime() - t2.getTime()));
				log.info(" Req.Params : " + requestJsonObj.toString() + " RC:" + responseCode + " RT:"
						+ Math.abs(t1.getTime() - t2.getTime()));

			} catch (SocketTimeoutException se) {

				// opt yields null for a missing key, so the equals check is false and nothing is
				// put. When all three conditions hold, put changes the caller's object, which the
				// caller can inspect after the call returns.
				if (requestJsonObj != null && "B100".equals(requestJsonObj.opt("status_code")) && retry) {
					requestJsonObj.put("action", "PENDING");
				}
				log.info("WATCH-ME-2 |url:" + urlStr + " Req.Params : " + requestJsonObj.toString() + " Ex::" + se);
				se.printStackTrace();
			}

		} catch (Exception e) {
			try {
				// The same marking also covers non-timeout failures such as a refused connection.
				// put can throw JSONException, hence the nested catch.
				if (requestJsonObj != null && "B100".equals(requestJsonObj.opt("status_code")) && retry) {
					requestJsonObj.put("action", "PENDING");
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			log.info("WATCH-ME-2 |url:" + urlStr + " Req.Params : " + requestJsonObj.toString() + " Ex::" + e);
			e.printStackTrace();

		} finally {
			try {
				if (wr != null) {
					wr.close();
					wr = null;
				}
				if (huc != null) {
					// Unlike the other methods, this one disconnects the connection as well as
					// closing the writer.
					huc.disconnect();
					huc = null;
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return response.toString();
	}

	/**
	 * Like NoReadFireURL, but after logging the status it reads the body and returns the lines
	 * joined without line breaks. If a timeout hits while reading, the lines read so far are
	 * returned. An error status throws from getInputStream into the outer catch, so an empty
	 * string comes back.
	 */
	public static String ReadFireURL(String urlStr, String reqMethod, JSONObject requestJsonObj, boolean retry, String Via) {
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		StringBuffer requestMessage = new StringBuffer();
		DataOutputStream wr = null;
		URL url = null;
		Timestamp t1 = null;
		Timestamp t2 = null;
		try {
			log.info(Via + " : " + "url:" + urlStr);
			url = new URL(urlStr);
			try {
				try {
					t1 = new Timestamp(new java.util.Date().getTime());
				} catch (Exception ex) {
					log.error(Via + " : " + "Exception while printing Time before Callback");
				}

				huc = (HttpURLConnection) url.openConnection();
				huc.setRequestMethod(reqMethod);
				huc.setRequestProperty("Content-Type", "application/json");
				huc.setConnectTimeout(5000);
				huc.setReadTimeout(5000);
				huc.setDoOutput(true);

				wr = new DataOutputStream(huc.getOutputStream());
				wr.writeBytes(requestJsonObj.toString());
				wr.flush();

				int responseCode = huc.getResponseCode();
				try {
					t2 = new Timestamp(new java.util.Date().getTime());
				} catch (Exception ex) {
					log.error(Via + " : " + "url:" + urlStr + " |Exception while printing Time after Callback : " + ex);
					ex.printStackTrace();
				}
				log.info(Via + " : " + "url:" + urlStr + " | Time difference in MilliSeconds : " + Math.abs(t1.getTime() - t2.getTime()));
				log.info(Via + " : " + " Req.Params : " + requestJsonObj.toString() + " RC:" + responseCode + " RT:" + Math.abs(t1.getTime() - t2.getTime()));

				in = new BufferedReader(new InputStreamReader(huc.getInputStream()));

				String inputLine;
				while (in != null && (inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}

			} catch (SocketTimeoutException se) {
				// Only a log entry is written here; no JSON field is changed, whatever the retry
				// value.
				log.info(Via + " : " + "WATCH-ME-2" + " | " + "url:" + urlStr + " Req.Params : "
						+ requestJsonObj.toString() + " Ex::" + se);
				se.printStackTrace();
			}

		} catch (Exception e) {
			log.info(Via + " : " + "WATCH-ME-2" + " | " + "url : " + urlStr + " Req.Params : " + requestJsonObj.toString() + " Ex::" + e);
			e.printStackTrace();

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
				e.printStackTrace();
			}
		}

		return response.toString();
	}

	

	/**
	 * Makes one attempt with a 20000 ms connect limit and a 300000 ms (five minute) read limit.
	 * responseCode starts at -1 and is stored once the URL parses, so callers see -1 when no
	 * status was obtained, 404 on a connect timeout, and otherwise the real code.
	 */
	public static HashMap<String, String> fireURL1(String urlStr, String reqMethod, String body_payload,
			String content_type, String via) {
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		StringBuffer requestMessage = new StringBuffer();
		DataOutputStream wr = null;
		URL url = null;
		HashMap<String, String> responseMap = new HashMap<String, String>();
		int responseCode = -1;
		Timestamp t1 = null;
		Timestamp t2 = null;
		try {
			url = new URL(urlStr);
			try {
				try {
					t1 = new Timestamp(new java.util.Date().getTime());
				} catch (Exception ex) {
					log.error("Exception while printing Time before Callback : Ex : " + ex);
				}

				huc = (HttpURLConnection) url.openConnection();
				huc.setRequestMethod(reqMethod);
				huc.setRequestProperty("Content-Type", content_type);
				huc.setConnectTimeout(20000);
				huc.setReadTimeout(300000);
				huc.setDoOutput(true);
				if (body_payload != null && !body_payload.equals("")) {
					wr = new DataOutputStream(huc.getOutputStream());
					wr.writeBytes(body_payload);
					wr.flush();
				}

				responseCode = huc.getResponseCode();

				try {
					t2 = new Timestamp(new java.util.Date().getTime());
				} catch (Exception ex) {
					log.error("url:" + urlStr + " |Exception while printing Time after Callback : " + ex);
					ex.printStackTrace();
				}
				log.info(via + " : " + "url : " + urlStr + " :  Req.Params : " + body_payload + " RC:" + responseCode + " : RT : " + Math.abs(t1.getTime() -   t2.getTime()));

				in = new BufferedReader(new InputStreamReader(huc.getInputStream()));

			} catch (SocketTimeoutException se) {
				log.error(via + " - Ex - " + se);
				
				// A connect timeout is reported as 404
				if (se != null && se.getMessage().contains("connect timed out")){
					// Any other timeout, such as one while waiting for the status line, keeps
					// responseCode at -1.
					responseCode = 404;
				}
			} catch (Exception e) {
				// The most common case here is getInputStream throwing on a 4xx/5xx status. in
				// stays null, so the map gets the real code and an empty "response_message".
				log.error(via + "|Ex" + e);
				e.printStackTrace();
			} 
			// This runs after the inner try whatever its outcome, so the code key is present on
			// every path where the URL parsed.
			responseMap.put("response_code", responseCode + "");
			
			// Reading sits outside the inner try, so a read timeout while streaming goes to the
			// outer catch. That leaves "response_code" set and no "response_message".
			if (in != null) {
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
			}

			responseMap.put("response_message", response.toString());

		} catch (Exception e) {
			log.error(via + "|Ex" + e);
			e.printStackTrace();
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
			} catch (Exception exp) {
				log.error(via + "|Ex" + exp);
				exp.printStackTrace();
			}
		}
		// This log line runs on every path, including failures, with whatever code and partial
		// body were collected.
		log.info(via + " : " + "url : " + urlStr + " :  Req.Params : " + body_payload + " RC::" + responseCode + " RS : " + response.toString());
		return responseMap;
	}
	
	/**
	 * Returns only the body text; the status code appears only in the logs. Timeouts are logged
	 * without rethrowing, and an error status makes getInputStream throw into the outer catch. In
	 * both cases the caller gets an empty or partly read string and cannot tell it from an empty
	 * success.
	 */
	public static String fireURLWithoutRetry(String urlStr, String reqMethod, String body_payload,
			String content_type, String via) {
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		StringBuffer requestMessage = new StringBuffer();
		DataOutputStream wr = null;
		URL url = null;
		HashMap<String, String> responseMap = new HashMap<String, String>();
		int responseCode = -1;
		Timestamp t1 = null;
		Timestamp t2 = null;
		try {
			url = new URL(urlStr);
			try {
				try {
					t1 = new Timestamp(new java.util.Date().getTime());
				} catch (Exception ex) {
					log.error("Exception while printing Time before Callback : Ex : " + ex);
				}

				huc = (HttpURLConnection) url.openConnection();
				huc.setRequestMethod(reqMethod);
				huc.setRequestProperty("Content-Type", content_type);
				huc.setConnectTimeout(20000);
				huc.setReadTimeout(20000);
				huc.setDoOutput(true);
				if (body_payload != null && !body_payload.equals("")) {
					wr = new DataOutputStream(huc.getOutputStream());
					wr.writeBytes(body_payload);
					wr.flush();
				}
				responseCode = huc.getResponseCode();
				responseMap.put("response_code", responseCode + "");
				
				try {
					t2 = new Timestamp(new java.util.Date().getTime());
				} catch (Exception ex) {
					log.error("url:" + urlStr + " |Exception while printing Time after Callback : " + ex);
					ex.printStackTrace();
				}
				// The RT value is the absolute gap between the two timestamps, measured up to the
				// status code and not including the body read.
				log.info(via + " : " + "url : " + urlStr + " :  Req.Params : " + body_payload + " RC:" + responseCode + " : RT : " + Math.abs(t1.getTime() -   t2.getTime()));
				in = new BufferedReader(new InputStreamReader(huc.getInputStream()));
				String inputLine;
				while (in != null && (inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
			} catch (SocketTimeoutException se) {
				log.info(" Req.Params : " + urlStr + " Ex::" + se);
			}
		} catch (Exception e) {
			log.error(via + "|Ex" +e);
			e.printStackTrace();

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
			} catch (Exception exp) {
				log.error(via + "|Ex" +exp);
				exp.printStackTrace();
			}
		}
		log.info(via + " : " + "url : " + urlStr + " :  Req.Params : " + body_payload + " RC::" + responseCode + " RS : " + response.toString());
		return response.toString();
	}
}
