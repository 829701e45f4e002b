/*
 * Sends HTTP requests to external endpoints through HttpURLConnection in three ways. fireURL
 * returns the status code and body in a map, and retries once with doubled timeouts after a socket
 * timeout. NoReadFireURL posts a JSON object and logs the status code and elapsed time without
 * reading the body; on failure with retry set, it marks a "B100" request PENDING. ReadFireURL
 * posts JSON and returns the body text. Each method catches its own exceptions and logs or prints
 * them, so callers get partial or empty results instead of exceptions.
 */
package com.pelrolor.utils;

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

/*
 * This class is used for the HTTP calls made from the System
 * to external systems.
 */

public class URLUtility {

	/**
	 * Static logger shared by every method here; it is the only state the methods share.
	 */
	static Logger log = Logger.getLogger("URLUtility");

	static String TAG = "URLUtility";

	/*
	 * FireURL is used for dispatching a request to any of the External Systems with the
	 * given request method, retrying once with longer timeouts on a socket timeout
	 */
	public static HashMap<String,String> fireURL(String urlStr, String reqMethod,String body_payload,String content_type,String via)
	{
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		StringBuffer res = new StringBuffer();
		DataOutputStream wr = null;
		URL url = null;
		// Holds "response_code" and "response_message"; a failure before either put leaves that
		// key absent, possibly returning an empty map.
		HashMap<String,String> responseMap=new HashMap<String,String>();
		

		try
		{
			log.info(via+"|url:"+urlStr+"|:reqMethod"+reqMethod+"|:content_type"+content_type);
			url = new URL(urlStr);

			try
			{
				huc = (HttpURLConnection) url.openConnection();
				huc.setRequestMethod(reqMethod);
				huc.setRequestProperty("Content-Type", content_type);
				// The first attempt allows 20 seconds to connect and 20 to read; the retry below
				// doubles both to 40.
				huc.setConnectTimeout(20000);
				huc.setReadTimeout(20000);
				huc.setDoOutput(true);
				
				// A body is written only when the payload is non-null and non-empty, so an empty
				// string sends no body.
				if(body_payload!=null && !body_payload.equals("")){
					wr = new DataOutputStream(huc.getOutputStream());
					wr.writeBytes(body_payload);
					wr.flush();
				}
				// getResponseCode sends the request and waits for headers; a timeout here jumps to
				// the retry block with the code not yet stored.
				int responseCode = huc.getResponseCode();
				responseMap.put("response_code", responseCode+"");
				log.info(via+" Req.Params : "+body_payload+" RC:"+responseCode);

				in = new BufferedReader(new InputStreamReader(huc.getInputStream()));
			}
			catch (SocketTimeoutException se)
			{
				// The retry opens a new connection rather than reusing the failed one; a timeout
				// during the retry is not caught here and falls to the outer catch.
				huc = (HttpURLConnection) url.openConnection();
				huc.setRequestMethod(reqMethod);
				huc.setRequestProperty("Content-Type", content_type);
				huc.setConnectTimeout(40000);
				huc.setReadTimeout(40000);
				huc.setDoOutput(true);
				
				if(body_payload!=null && !body_payload.equals("")){
					wr = new DataOutputStream(huc.getOutputStream());
					wr.writeBytes(body_payload);
					wr.flush();
				}
				int responseCode = huc.getResponseCode();
				responseMap.put("response_code", responseCode+"");
				log.info(via+" Req.Params : "+body_payload+" RC::"+responseCode);

				in = new BufferedReader(new InputStreamReader(huc.getInputStream()));
			}

			// Lines are joined with no separator, so a body "a\nb" is stored as "ab".
			String inputLine="";
			while ((inputLine = in.readLine()) != null)
			{
				response.append(inputLine);
				// The map is refreshed after each line, so a read failing midway leaves the
				// partial body already stored.
				responseMap.put("response_message", response.toString());
				
			}
			
		}
		catch (Exception e)
		{
			// Any failure, including a malformed URL, an error status whose input stream throws,
			// or a second timeout, ends here and the map is returned as it stands.
			e.printStackTrace();
		}
		finally
		{
			try{
				
				if(wr!=null){ 
					wr.close();
					wr=null;
				}
				
				if(in!=null){ 
					in.close();
					in=null;
				}
					if(huc!=null) huc=null;
			}catch(Exception ec){
				log.error(via+"|Ex"+ec);
				ec.printStackTrace();
			}
		}
		return responseMap;

	}

	public static String NoReadFireURLWithRetry(String urlStr, String reqMethod,JSONObject requestJsonObj)
	{
		// Same as NoReadFireURL with retry true, which lets a failed "B100" request be marked
		// PENDING.
		return NoReadFireURL(urlStr,reqMethod,requestJsonObj,true);
	}

	public static String NoReadFireURLWithOutRetry(String urlStr, String reqMethod,JSONObject requestJsonObj)
	{
		// Same as NoReadFireURL with retry false, so the request object is never changed.
		return NoReadFireURL(urlStr,reqMethod,requestJsonObj,false);
	}


	//FireUrl which doesn't read the response
	public static String NoReadFireURL(String urlStr, String reqMethod,JSONObject requestJsonObj,boolean retry)
	{
		HttpURLConnection huc = null;
		StringBuffer response = new StringBuffer();
		StringBuffer res = new StringBuffer();
		DataOutputStream wr = null;
		URL url = null;

		// Timestamps taken around the call to measure its duration in milliseconds.
		Timestamp t1 = null;
		Timestamp t2 = null;

		try
		{
			log.info("url:"+urlStr);

			url = new URL(urlStr);

			try
			{
				try{ 
					t1 = new Timestamp((new Date()).getTime());
				}catch(Exception tm1)
				{
					log.error("Exception while printing Time before Callback");
				}

				huc = (HttpURLConnection) url.openConnection();
				huc.setRequestMethod(reqMethod);
				huc.setRequestProperty("Content-Type", "application/json");
				// Five-second connect and read timeouts, with no second attempt in this method.
				huc.setConnectTimeout(5000);				
				huc.setReadTimeout(5000);
				huc.setDoOutput(true);

				wr = new DataOutputStream(huc.getOutputStream());
				// The body is the JSON text of requestJsonObj.
				wr.writeBytes(requestJsonObj.toString());
				wr.flush();

				// Reading the status code forces the request to be sent; the body is never read.
				int responseCode = huc.getResponseCode();

				try{ 
					t2 = new Timestamp((new Date()).getTime());
				}catch(Exception tm2)
				{
					log.error("url:"+urlStr+" |Exception while printing Time after Callback : "+tm2);
					tm2.printStackTrace();
				}
				// Elapsed time is the absolute difference, e.g. t1 = 1000 and t2 = 1250 give 250.
				log.info("url:"+urlStr+" | Time difference in MilliSeconds : "+(Math.abs(t1.getTime() - t2.getTime())));
				log.info(" Req.Params : "+requestJsonObj.toString()+" RC:"+responseCode+" RT:"+(Math.abs(t1.getTime() - t2.getTime())));	

			}
			catch (SocketTimeoutException se)
			{
				// opt returns null for a missing key, so the check works without status_code; only
				// the string "B100" matches. The put changes the caller's object, so the caller
				// sees "action" after return.
				if(requestJsonObj!=null && "B100".equals(requestJsonObj.opt("status_code")) && retry)
				{
					requestJsonObj.put("action", "PENDING");
				}

				log.info("WATCH-ME-2 |url:"+urlStr+" Req.Params : "+requestJsonObj.toString()+" Ex::"+se);
				se.printStackTrace();
			}

		}catch(Exception e){
			// A B100 request that failed with retry on is marked PENDING.
			try{if(requestJsonObj!=null && "B100".equals(requestJsonObj.opt("status_code")) && retry)
					{
						requestJsonObj.put("action", "PENDING");
					}

			}catch(JSONException jresex)
			{
				jresex.printStackTrace();
			}

			log.info("WATCH-ME-2 |url:"+urlStr+" Req.Params : "+requestJsonObj.toString()+" Ex::"+e);
			e.printStackTrace();   
		}finally
		{
			try{
				if(wr!=null){ 
					wr.close();
					wr=null;
				}

				// Unlike the other two methods, this one disconnects the connection.
				if(huc!=null){ huc.disconnect(); huc=null; }
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// Nothing is ever appended to response, so this method returns an empty string in every
		// case.
		return response.toString();
	}

	/*Used for sending a JSON request to the external systems and returns
	their response body as text */
	public static String ReadFireURL(String urlStr, String reqMethod,JSONObject requestJsonObj,boolean retry,String Via)
	{
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		StringBuffer res = new StringBuffer();
		DataOutputStream wr = null;
		URL url = null;

		Timestamp t1 = null;
		Timestamp t2 = null;

		try
		{
			log.info(Via+" : "+"url:"+urlStr);

			url = new URL(urlStr);

			try
			{
				try{ 
					t1 = new Timestamp((new Date()).getTime());
				}catch(Exception tm1)
				{
					log.error(Via+" : "+"Exception while printing Time before Callback");
				}

				huc = (HttpURLConnection) url.openConnection();
				huc.setRequestMethod(reqMethod);
				huc.setRequestProperty("Content-Type", "application/json");
				huc.setConnectTimeout(5000);
				// Five-second timeouts; a timeout is logged and whatever body was read so far is
				// returned.
				huc.setReadTimeout(5000);
				huc.setDoOutput(true);

				wr = new DataOutputStream(huc.getOutputStream());
				wr.writeBytes(requestJsonObj.toString());
				wr.flush();

				int responseCode = huc.getResponseCode();

				try{ 
					t2 = new Timestamp((new Date()).getTime());
				}catch(Exception tm2)
				{
					log.error(Via+" : "+"url:"+urlStr+" |Exception while printing Time after Callback : "+tm2);
					tm2.printStackTrace();
				}
				log.info(Via+" : "+"url:"+urlStr+" | Time difference in MilliSeconds : "+(Math.abs(t1.getTime() - t2.getTime())));
				log.info(Via+" : "+" Req.Params : "+requestJsonObj.toString()+" RC:"+responseCode+" RT:"+(Math.abs(t1.getTime() - t2.getTime())));	

				in = new BufferedReader(new InputStreamReader(huc.getInputStream()));

				String inputLine="";
				// The body lines are joined with no separator.
				while ((in  != null && (inputLine = in.readLine()) != null))
				{
					response.append(inputLine);

				}

			}
			catch (SocketTimeoutException se)
			{
				log.info(Via+" : "+"WATCH-ME-2"+" | "+"url:"+urlStr+" Req.Params : "+requestJsonObj.toString()+" Ex::"+se);
				se.printStackTrace();


			}

		}catch(Exception ex){

			log.info(Via+" : "+"WATCH-ME-2"+" | "+"url : "+urlStr+" Req.Params : "+requestJsonObj.toString()+" Ex::"+ex);
			ex.printStackTrace();
		}finally
		{
			try{
				if(wr!=null){ 
					wr.close();
					wr=null;
				}

				if(in!=null){ 
					in.close();
					in=null;
				}
				if(huc!=null) huc=null;
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		// Returns the concatenated body, or an empty string if the request failed before any line
		// was read.
		return response.toString();
	}

}
