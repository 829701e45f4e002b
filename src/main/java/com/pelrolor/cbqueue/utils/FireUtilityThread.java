/*
 * Sends one HTTP callback on its own thread. run calls fireURL, which joins the map into key=value
 * pairs separated by &, appends them to the callback URL, and reads the whole response body into
 * one string. It logs the response code and elapsed milliseconds. On a socket timeout it rebuilds
 * the same request from the original URL and tries once more with doubled timeouts. Errors are
 * logged rather than thrown, so a failed call returns an empty string or whatever was read.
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
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class FireUtilityThread extends Thread{

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances and reassigned by each constructor to the same named logger, whose
	 * level is set to INFO there.
	 */
	private static Logger log=null;
	/**
	 * fireURL overwrites callbackUrl with the full request URL, so a second call on the same
	 * instance would append the parameters again.
	 */
	String TAG="FireUtilityThread",	Via="",	log_info="FireUtilityThread - ",	 msisdn = "", callbackUrl = "";

	HashMap<String,String> hmap = new HashMap<String,String>();

	public FireUtilityThread(String msisdn, String callbackUrl, HashMap<String,String> hmap, String log_info) {

		log = Logger.getLogger("WiPay::" + "FireUtilityThread");
		log.setLevel(Level.INFO);

		this.msisdn = msisdn;
		this.callbackUrl = callbackUrl;
		this.hmap = hmap;
		this.log_info = log_info;

	}

	/**
	 * Any exception escaping fireURL is logged here, and the response string fireURL returns is
	 * discarded on this path.
	 */
	@Override
	public void run() {
		try {
			fireURL();
		} catch (Exception e) {
			log.error(log_info + "M: "+msisdn +" : Exception in run - Ex : "+e);
		}
	}

	public String fireURL()
	{
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		StringBuffer urlParameters = new StringBuffer();
		DataOutputStream wr = null;
		URL url = null;
		Timestamp t1 = null, t2 = null;
		// Keeps the URL without parameters so the timeout retry can rebuild the request from it.
		String baseUrl = callbackUrl;

		try
		{
			int i = 0;
			// Keys follow HashMap order, not insertion order, so {a=1, b=2} may give a=1&b=2 or
			// b=2&a=1. Values are appended as given, without URL encoding.
			for(String key : hmap.keySet())
			{
				if(i == 0)
				{
					urlParameters.append(key+"="+hmap.get(key));
				}else
				{
					urlParameters.append("&"+key+"="+hmap.get(key));
				}
				i++;
			}

			try {
				t1 = new Timestamp(new Date().getTime());
			} catch (Exception e) {
				log.error(log_info+ "M: " + msisdn + " : Exception while printing Time before Callback " + callbackUrl + " - Ex : " + e);
			}

			callbackUrl = callbackUrl + (callbackUrl.contains("?") ? "&" + urlParameters : "?" + urlParameters);
			log.info(log_info + "M:" + msisdn + " URL:" + callbackUrl);
			url = new URL(callbackUrl);

			huc = (HttpURLConnection) url.openConnection();

			huc.setConnectTimeout(20000);
			huc.setReadTimeout(20000);
			huc.setDoOutput(true);

			// getResponseCode sends the request. For an HTTP error status,
			// HttpURLConnection.getInputStream throws an IOException, which the general catch
			// below logs, leaving the response empty.
			int responseCode = huc.getResponseCode();

			in = new BufferedReader(new InputStreamReader(huc.getInputStream()));

			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}

			try {
				t2 = new Timestamp(new Date().getTime());
			} catch (Exception e) {
				log.error(log_info + "M: " + msisdn + " - url:"+callbackUrl+" |Exception while printing Time after Callback : " + e);e.printStackTrace();
			}
			// RT is the absolute difference of the two timestamps in milliseconds.
			log.info(log_info + "M: " + msisdn + " - url:"+callbackUrl+" Req.Params : "+hmap +" RC:"+ responseCode +" RT:"+ Math.abs(t1.getTime() - t2.getTime()));
		}
		catch (SocketTimeoutException ce){

			// Only a SocketTimeoutException from the first attempt reaches this retry; other
			// exceptions go to the general catch.
			try
			{
				// retry the original URL with a longer timeout
				urlParameters.setLength(0);
				// Restores the base URL, because callbackUrl already carries the parameters from
				// the first attempt.
				callbackUrl = baseUrl;
				int i = 0;
				for(String key : hmap.keySet())
				{
					if(i == 0)
					{
						urlParameters.append(key+"="+hmap.get(key));
					}else
					{
						urlParameters.append("&"+key+"="+hmap.get(key));
					}
					i++;
				}

				try {
					t1 = new Timestamp(new Date().getTime());
				} catch (Exception e) {
					log.error(log_info+ "M: " + msisdn + " : Exception while printing Time before Callback " + callbackUrl + " - Ex : " + e);
				}

				callbackUrl = callbackUrl + (callbackUrl.contains("?") ? "&" + urlParameters : "?" + urlParameters);
				if (in != null) in.close();
				// Drops any partial body read before the timeout so only the retry's body is
				// returned.
				response.setLength(0);
				url = new URL(callbackUrl);

				huc = (HttpURLConnection) url.openConnection();

				// Double the first attempt's 20-second limits.
				huc.setConnectTimeout(40000);
				huc.setReadTimeout(40000);
				huc.setDoOutput(true);

				int responseCode = huc.getResponseCode();
				in = new BufferedReader(new InputStreamReader(huc.getInputStream()));
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				try {
					t2 = new Timestamp(new Date().getTime());
				} catch (Exception e) {
					log.error(log_info + "M: " + msisdn + " - url:"+callbackUrl+" |Exception while printing Time after Callback : " + e);e.printStackTrace();
				}
				log.info(log_info + "M: " + msisdn + " - url:"+callbackUrl+" Req.Params : "+hmap +" RC:"+ responseCode +" RT:"+ Math.abs(t1.getTime() - t2.getTime()));
			}
			catch (Exception sf)
			{
				// A failure of the retry is only logged, so fireURL returns an empty string in
				// that case.
				log.error(log_info + "M:" + msisdn + " Err:"+ sf.toString());
			}
		}
		catch (Exception ee)
		{
			log.error(log_info + "fireURL : M:" + msisdn + " Err:"+ ee.toString());ee.printStackTrace();
		}
		finally {
			try {
				if(wr != null)
				{
					wr.close();
					wr = null;
				}
				if(in != null)
				{
					in.close();
					in=null;
				}
				if(huc != null)
				{
					huc=null;
				}
			} catch (Exception e2) {
				log.error(log_info + "in finally::" + e2.toString());
			}
		}
		// readLine strips line terminators, so a multi-line body comes back as one line with its
		// lines joined directly.
		log.info(log_info + "M:" + msisdn + " RS : "+response.toString());
		return response.toString();
	}
}
