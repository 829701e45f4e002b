/*
 * Sends outbound HTTP callbacks and operator MT messages for a billing queue, and records requests
 * and user actions in SQL tables. The two fireURL overloads do the HTTP work. One sends a
 * caller-prepared request and reports only whether it avoided network errors; the other turns a
 * map into a query string, retries once on timeout, and returns the body. sendMerchantCallback
 * looks up a merchant URL by mid and passes its parameters to the map-based fireURL, while
 * sendMTMessageForVi reads a token and gateway settings from the database and posts a SOAP body
 * over HTTPS. The database methods use the caller's JDBC Connection without closing it, and every
 * method catches and logs its own exceptions.
 */
package com.pelrolor.cbqueue.utils;

import com.pelrolor.cbqueue.DAO.HistoryEventsDAO;
import com.pelrolor.cbqueue.MainBackup2;
import com.pelrolor.cbqueue.billing.GameloftSSLInstance;
import com.pelrolor.cbqueue.billing.ViBillingProcessor;
import com.pelrolor.cbqueue.billing.ViBillingUtility;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;


/**
 * Stateless static helpers; the only shared mutable state is the skipSSLCertAttach factory field,
 * which each call to the method of the same name overwrites.
 */
public class ViCallbackUtility
{
	private static final Logger log = Logger.getLogger("WNE-ViCallbackUtility:"+ MainBackup2.class.getSimpleName());
	/**
	 * Holds the last factory built by skipSSLCertAttach(); stays null if context creation failed,
	 * and that null is what the method then returns.
	 */
	static SSLSocketFactory skipSSLCertAttach = null;
	
	/**
	 * Returns false only for socket timeouts, socket errors and FileNotFoundException, which
	 * HttpURLConnection raises for 404/410 responses. Any other exception, including other HTTP
	 * error statuses and a malformed URL, is logged but leaves pFlag true. The response body is
	 * read but not returned; only the code and round-trip time are logged.
	 */
	public static boolean fireURL(Timestamp cq_ts, String url,	String method_type, String ct_type, String qs, String body)
	{
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		DataOutputStream wr = null;
		URL urlObj = null;
		Timestamp t1 = null;
		Timestamp t2 = null;
		// Built once up front so every log line, including error paths, carries the full request
		// description.
		String log_info = "cq_ts : " + cq_ts + " | url : " + url + " | method_type : " + method_type + " | ct_type : " + ct_type + " | qs : " + qs + " | body : " + body;
		boolean pFlag = true;	
		try
		{
			try {
				t1 = new Timestamp(new Date().getTime());
			} catch (Exception e) {
				log.error(log_info + " : Exception while printing "
						+ "Time before url firing | Ex : " + e);
			}
			
			// qs is appended raw with no encoding, so it must already be URL-encoded; for example,
			// qs "a=1&b=2" turns a base URL into base?a=1&b=2.
			if(qs != null && !qs.equals("") )
				url += "?"+ qs;
			urlObj = new URL(url); 
			 huc = (HttpURLConnection)  urlObj.openConnection(); 
			if(method_type != null && !method_type.equals(""))
				huc.setRequestMethod(method_type);
			if(ct_type != null && !ct_type.equals(""))
				huc.setRequestProperty("Content-Type", ct_type);
			
			// Both timeouts are 600000 ms, that is ten minutes each for connecting and for
			// reading.
			huc.setConnectTimeout(600000);
			huc.setReadTimeout(600000);
			
			huc.setDoOutput(true);
			// An empty body skips opening the output stream entirely. A null body throws here and
			// ends up in the generic catch, which still returns true.
			if(!(body.equals("")))
			{
				wr = new DataOutputStream(huc.getOutputStream());
				wr.writeBytes(body);
				wr.flush();
			}
			// Send request
			int responseCode = huc.getResponseCode();
			
			in = new BufferedReader(new InputStreamReader(huc.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null)
				response.append(inputLine);
			try {
				t2 = new Timestamp(new Date().getTime());
			} catch (Exception e) {
				log.error(log_info +" | Exception while printing Time after Callback : "+ e);
				e.printStackTrace();
			}
			// RT is the absolute difference of the two timestamps in milliseconds; it is only
			// reached when the whole body was read without an exception.
			log.info(log_info+" | RC:"+responseCode+" RT:"+Math.abs(t1.getTime() - t2.getTime()) );
			
		}
		catch(SocketTimeoutException ce)
		{
			pFlag = false;
			log.error(log_info +" | ERROR 1:"+ ce.toString()); 
			ce.printStackTrace();
		}
		catch(SocketException se)
		{
			pFlag = false;
			log.error(log_info +" | SE:"+ se.toString()); 
			se.printStackTrace();
		}
		catch(FileNotFoundException ee)
		{
			pFlag = false;
			log.error(log_info +" | ERROR 2:"+ ee.toString()); 
			ee.printStackTrace();
		}
		catch(Exception fe)
		{
			log.error(log_info +" | ERROR 3:"+ fe.toString()); 
			fe.printStackTrace();
		}
		finally
		{
			
			try
			{
				if(wr != null)
				{
					wr.close();
					wr = null;
				}
				if(in != null)
				{
					in.close();
					in = null;
				}
				// Only the reference is cleared; the connection is never disconnected, so the
				// underlying socket is left to HttpURLConnection's own handling.
				if(huc != null)
				{
					huc = null;
				}
			}
			catch(Exception e)
			{
				log.error("in finally::" + e.toString());
			}
		}
		return pFlag;
	} //end of function fireURL

	/**
	 * Returns the response body as one string with line breaks removed, or an empty string when
	 * both attempts fail. Parameter values are appended exactly as given, so callers must encode
	 * them first, as sendMerchantCallback does.
	 */
	public static String fireURL(String strMobileNo, String AdCallbackUrl, HashMap<String, String> hmap)
	{
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		StringBuffer urlParameters = new StringBuffer();
		DataOutputStream wr = null;
		URL url = null;
		Timestamp t1 = null;
		Timestamp t2 = null;
		int responseCode=0;
		try
		{
			
			// i only marks the first key so that it gets no leading '&'. HashMap iteration order
			// is unspecified, so parameter order in the URL may vary between runs.
			int i = 0;
			for (String key : hmap.keySet())
			{
				if (i == 0) {
					urlParameters.append(key + "=" + hmap.get(key));
				} else {
					urlParameters.append("&" + key + "=" + hmap.get(key));
				}
				i++;
			}
			try {
				t1 = new Timestamp(new Date().getTime());
			} catch (Exception e) {
				log.error("M: " + strMobileNo + " : Exception while printing "
						+ "Time before Callback " + AdCallbackUrl + " - Ex : "
						+ e);
			}
			// A base that already has a query gets "&" plus the parameters, otherwise "?". For
			// example, with a=1 and b=2, base/cb becomes base/cb?a=1&b=2 and base/cb?x=y becomes
			// base/cb?x=y&a=1&b=2.
			if (AdCallbackUrl.contains("?")) {
				AdCallbackUrl += "&" + urlParameters;
			} else {
				AdCallbackUrl += "?" + urlParameters;
			}
			log.info("M:" + strMobileNo
					+ " URL:" + AdCallbackUrl);
		} catch (Exception e) {
			log.error("M: " + strMobileNo + " : Exception  " + AdCallbackUrl
					+ " - Ex : " + e);
		}
		try {
			// URLs containing this substring bypass HttpURLConnection and go through
			// GameloftSSLInstance.DoHttpsPost. In that branch responseCode stays 0 in the log.
			if (!AdCallbackUrl.contains("secure.gameloft")) {
				url = new URL(AdCallbackUrl);
				huc = (HttpURLConnection) url.openConnection();
				huc.setConnectTimeout(1000 * 20);
				huc.setReadTimeout(1000 * 20);
				huc.setDoOutput(true);

				// No request method is set and no output stream is opened, so the connection uses
				// HttpURLConnection's default GET even though setDoOutput(true) is called.
				responseCode = huc.getResponseCode();
				in = new BufferedReader(new InputStreamReader(
						huc.getInputStream()));
				String inputLine;
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);
			} else {
				String res = GameloftSSLInstance
						.DoHttpsPost(strMobileNo, AdCallbackUrl , "GET", "", "");
				response = new StringBuffer(res);
			}
			try {
				t2 = new Timestamp(new Date().getTime());
			} catch (Exception e) {
				log.error("M: " + strMobileNo + " - url:" + AdCallbackUrl
						+ " |" + "Exception while printing Time after Callback : " + e);
				e.printStackTrace();
			}
			log.info("M: " + strMobileNo + " - url:" + AdCallbackUrl
					+ " Req.Params : " + hmap + " RC:" + responseCode + " -  R:" + response + " RT:"
					+ Math.abs(t1.getTime() - t2.getTime()));

		}
		catch (SocketTimeoutException ce) {
			// retry once with a longer timeout
			try {
				// The retry does not recompute t2 or log the timing line. The special-host retry
				// passes an empty method string instead of "GET".
				if (AdCallbackUrl.contains("secure.gameloft")) {
					String res = GameloftSSLInstance.DoHttpsPost(strMobileNo, AdCallbackUrl + "",
							"", "", "");
					response = new StringBuffer(res);
				} else {
					// Closes any reader left from the first attempt before in is reassigned, so
					// the finally block only has to close the newest one.
					if (in != null) in.close();
					response = new StringBuffer();
					url = new URL(AdCallbackUrl);
					huc = (HttpURLConnection) url.openConnection();
					// The retry uses 40-second timeouts, twice the 20 seconds of the first
					// attempt. If the retry fails, response keeps whatever the retry had appended
					// before the failure.
					huc.setConnectTimeout(40000);
					huc.setReadTimeout(40000);
					huc.setDoOutput(true);
					responseCode = huc.getResponseCode();
					in = new BufferedReader(new InputStreamReader(
							huc.getInputStream()));
					String inputLine;
					while ((inputLine = in.readLine()) != null)
						response.append(inputLine);
				}
			} catch (Exception sf) {
				log.error("M:" + strMobileNo + " Err:" + sf.toString());
			}
		}  catch (Exception ee) {
			log.error("fireURL : M:" + strMobileNo + " Err:" + ee.toString());
			ee.printStackTrace();
		}
		finally
		{
		try
		{
			if(wr != null)
			{
				wr.close();
				wr = null;
			}
			if(in != null)
			{
				in.close();
				in = null;
			}
			if(huc != null)
			{
				huc = null;
			}
		}
		catch(Exception e)
		{
			log.error("in finally::" + e.toString());
		}
		}
		
		log.info("M:" +strMobileNo + " RS : " + response.toString());
		return response.toString();
	}
	
	/**
	 * Inserts one row into request with 18 bound values in placeholder order. mid fills code,
	 * group_id and r_ad_agency, and contentTypeId fills both content_type_id and r_paymentID.
	 * String.valueOf turns a null argument into the text "null" rather than SQL NULL.
	 */
	public static void storeIntoRequest(String msisdn, String mid, String opTransId, String contentTypeId, int op_id, String price, String transId, String title, String circleId, String zone_id, String orig_price, String order_id, String access_url, Connection con)
	{
		PreparedStatement ps = null;
		Timestamp req_ts = Helper.getnw();
		StringBuffer insertQuery = new StringBuffer("INSERT into request(msisdn,msg,time_of_req,time_of_res,delivery_status, keyword,code,cp_id,cbs_trans_id,manufacturer,model,content_type_id,operator_id,price,group_id,trans_id,title,download_flag,logical_folder,circle_id,zone_id,trkid,flags,orig_price,gateway_ip,r_proxy_ip, r_ad_agency, r_paymentID, r_param1, r_param3) VALUES (?, '54767', ?, ?, 'D', 'keyword', ?, '0', ?, '', '', ?, ?,?,?,?, ?, 'y', '', ?, ?, '', '', ?, '127.0.0.1', '127.0.0.1', ?, ?, ?, ?)");
		// Both timestamps use the same req_ts, so time_of_req and time_of_res are equal. The array
		// order must match the '?' positions in the INSERT, and reordering either one shifts
		// values into the wrong columns.
		String[] params = {msisdn, String.valueOf(req_ts), String.valueOf(req_ts), mid, opTransId, contentTypeId, String.valueOf(op_id), price, mid, transId, title, circleId, zone_id, orig_price, mid, contentTypeId, order_id, access_url};
		try {
			log.info("request table insert query : "+insertQuery+" | params : "+Arrays.toString(params));
			ps = con.prepareStatement(insertQuery.toString());
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, String.valueOf(params[i]));
			int count = ps.executeUpdate();
			// Closed here and again in finally; calling close on an already closed JDBC statement
			// has no effect, so the double close is harmless.
			if(ps != null){
				ps.close();
			}
			log.info("Count:"+count);
		} catch (Exception e) {
			log.error("Exception while inserting into request table.. : "+e);
			e.printStackTrace();
		} finally {
			try {
				if (ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Posts the outcome of a transaction to the merchant's configured callback URL. The result of
	 * the call is only logged, so callers get no indication of delivery.
	 */
	public static void sendMerchantCallback(String transId, String order_id, String msisdn, String statusCode, String statusMsg, String message, String mid, boolean isJSONResponseToMerchant, String title, Connection con, String billed_price, String user_msg)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sms_cb_url = "";
		try {
			String query = "select tc_sms_cb_url from tp_config where tc_agid=? ";
			ps = con.prepareStatement(query);
			ps.setString(1, mid);
			rs = ps.executeQuery();
			// Only the first matching tp_config row is used. With no row, sms_cb_url stays empty,
			// fireURL cannot build a URL from "?..." and returns an empty response.
			if(rs.next()) {
				sms_cb_url = rs.getString("tc_sms_cb_url");
			} else {
				log.info("M : " + msisdn + " : Callback URL not found query : "+query);
			}
			
			if(rs != null) {
				rs.close();
				rs = null;
			}
			if(ps != null) {
				ps.close();
				ps = null;
			}
			
			HashMap<String, String> hmap = new HashMap<String, String>();
			String cb_url = sms_cb_url;
			hmap.put("txid",transId);
			hmap.put("msisdn",msisdn);
			hmap.put("carrier","Idea");
			// Free-text values are URL-encoded here because fireURL appends values unencoded. A
			// null message, title, statusMsg or user_msg makes encode throw, and the outer catch
			// then skips the callback.
			hmap.put("message", URLEncoder.encode(message,"UTF-8"));
			// charged_price is sent only for status code B100, compared case-insensitively, or in
			// JSON mode, where it is always put.
			if(statusCode.equalsIgnoreCase("B100"))
				hmap.put("charged_price",billed_price);
			hmap.put("title", URLEncoder.encode(title,"UTF-8"));
			hmap.put("status_code", statusCode);
			hmap.put("status_message", URLEncoder.encode(statusMsg,"UTF-8"));
			hmap.put("order_id", order_id);
			hmap.put("mid", ""+mid);
			if(isJSONResponseToMerchant) {
				// Re-putting title replaces the earlier identical value, so the map still holds
				// one title entry.
				hmap.put("title", URLEncoder.encode(title,"UTF-8"));
				hmap.put("charged_price", billed_price);
				hmap.put("respType", "json");
				hmap.put("unlock_msg", URLEncoder.encode(user_msg,"UTF-8"));
			}
			
			String url_resp = fireURL(msisdn, cb_url, hmap);
			log.info("G:"+mid+" T:Idea | M:"+msisdn +" hmap:"+hmap+" RS : " + url_resp);
		} catch (Exception e) {
			log.error("Exception while sendingMerchantCallback : "+e);
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				if (ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Builds a TLSv1.2 context. Passing null key managers, trust managers and random source makes
	 * JSSE use its default ones, so server certificates are checked against the default trust
	 * store. Failures are logged, and the previous field value is returned.
	 */
	public static SSLSocketFactory skipSSLCertAttach() throws Exception{
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            
            sslContext.init(null, null, null);
            
            skipSSLCertAttach = sslContext.getSocketFactory();
        } catch (Exception e) {
            log.error("Exception in ignoreAttachingSSLCert");
            e.printStackTrace();
        }
        return skipSSLCertAttach;
    }
	
	/**
	 * Steps run in a fixed order: fetch an access token, load gateway URL and credentials for
	 * op_id and bp_id, build the SOAP body, record MTREQUEST history, POST, then record MTRESPONSE
	 * history. Any failure after the history calls ends the send through the outer catch.
	 * strResponse is computed but nothing is returned.
	 */
	public static void sendMTMessageForVi(String msisdn, String mt_msg, String unique_id, int op_id, int bp_id, String mid, String circle_id, String circle_name, String order_id, String shortCode, String price, int node, Connection con) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sms_billing_url = "";
		String sms_billing_auth_info = "";
		HttpsURLConnection urlc = null;
		DataOutputStream out = null;
		InputStream ins = null;
		InputStreamReader isr = null;
		BufferedReader in = null;
		URL url = null;
		String url_response = "";
		String strResponse = "";
		
		try{
			
			String merchantId="";
	        String billlingQuery="";
	        String Vi_token_url="";
	        String Vi_credentials="";
	        String access_token="";
	        billlingQuery="select id,telco_id,merchant_id mid,token_url,credentials from token_config where token_type='MT_Message'";
	        log.info("billlingQuery:--"+billlingQuery);
	        ps = con.prepareStatement(billlingQuery);
			rs = ps.executeQuery();
			// Only the first token_config row of type MT_Message is used. With no row,
			// access_token stays empty and the request is still sent with "Bearer " and nothing
			// after it.
			if(rs.next()) {
				int token_config_id = rs.getInt("id");
				Vi_token_url=(rs.getString("token_url")==null?"":rs.getString("token_url"));
				Vi_credentials=(rs.getString("credentials")==null?"":rs.getString("credentials"));
				// credentials must hold at least four '&'-separated key=value pairs, read by
				// position rather than by key. For example, "k1=s&k2=c&k3=x&k4=y" gives
				// client_secret "s" and client_id "c". Fewer pairs throw
				// ArrayIndexOutOfBoundsException into the outer catch.
				String[] credentialsArr=Vi_credentials.split("&");
				String client_secret=credentialsArr[0].split("=")[1];
				String client_id=credentialsArr[1].split("=")[1];
				String system=credentialsArr[2].split("=")[1];
				String pelrolor_ip=credentialsArr[3].split("=")[1];
				access_token=ViBillingProcessor.getMTAccessTokenForVi(msisdn, unique_id+"", client_secret, client_id, Vi_token_url, con, token_config_id);
				log.info("SendAccessTokenVIIIII:--"+(access_token != null && !access_token.equals("") ? "received" : "empty"));
			}
			if(rs != null) {
				rs.close();
				rs = null;
			}
			if(ps != null) {
				ps.close();
				ps = null;
			}
			// The group_cbs query is built by string concatenation from the two int arguments and
			// is not parameterised.
			String query = "select ifnull(gc_sms_billing_url,'')gc_sms_billing_url , ifnull(gc_sms_billing_auth_info, '') gc_sms_billing_auth_info, gc_sub_conc_con from group_cbs where gc_group_id='"+op_id+"' "
					+ "and gc_billing_provider_id = '"+bp_id+"'";
			log.info("msisdn : "+msisdn+" | mt_message query : "+query);
			ps = con.prepareStatement(query);
			rs = ps.executeQuery();
			if(rs.next()) {
				sms_billing_url = rs.getString("gc_sms_billing_url");
				sms_billing_auth_info = rs.getString("gc_sms_billing_auth_info");
			} 
			if(rs != null) {
				rs.close();
				rs = null;
			}
			if(ps != null) {
				ps.close();
				ps = null;
			}
			
			String xmlMsg = "";
			String username = "";
			String password = "";
			// auth info must contain a colon. With no group_cbs row it is "", split yields one
			// element, index 1 throws, and the message is not sent. Only the text between the
			// first and second colon is taken as the password.
			username = sms_billing_auth_info.split(":")[0];
			password = sms_billing_auth_info.split(":")[1];
			
			log.info("sms_billing_auth_info | username: "+username);
			
			LinkedHashMap<String,String> lmap=new LinkedHashMap<String,String>();
	         lmap.put("mobileNumber", msisdn);
	         lmap.put("shortCode", shortCode);
	         lmap.put("message", mt_msg);
	         lmap.put("username", username);
	         lmap.put("password", password);
			xmlMsg=ViBillingUtility.prepareViMTSOAP(lmap);
		    // The password element is masked before logging the SOAP body.
		    log.info("SoapMsg:-Mtmessage:-"+(xmlMsg == null ? null : xmlMsg.replace("password>" + password + "<", "password>****<")));
			
			// A null SOAP body or an empty MT text returns before any connection or history write;
			// the finally block still closes the statements.
			if(xmlMsg == null || mt_msg == null || mt_msg.equals("")) {
				log.info(" M:"+msisdn+" Not sending MTMessage xmlMsg : "+xmlMsg+" - mt_message : "+mt_msg);
				return;
			} else {
				
				URL httpsURL = new URL(sms_billing_url);
				
				try {
					urlc = (HttpsURLConnection)httpsURL.openConnection();
					// If opening the connection fails, urlc stays null, and the later
					// setConnectTimeout call throws into the outer catch after MTREQUEST history
					// has already been stored.
					urlc.setSSLSocketFactory(skipSSLCertAttach());
				} catch (Exception e) {
					log.error(msisdn + " | getSSL= " + e);
				}
				
				try {
					HistoryEventsDAO.storeSMSHistory(msisdn, mid, op_id+"", circle_id, circle_name, order_id, unique_id, shortCode, HistoryEvents.MTREQUEST.toString(), HistoryEvents.MTREQUEST.val(), "SUCCESS", "", "", xmlMsg, node, sms_billing_url, price);
				} catch (Exception e) {
					log.error("msisdn:" + msisdn
							+ " Exception in storing "
							+ "history table MTREQUEST  : " + e);
				} 
				
				urlc.setConnectTimeout(1000*20);
				urlc.setReadTimeout(1000*20);
				
				urlc.setDoOutput(true); 
				urlc.setDoInput(true); 
				
				urlc.setRequestMethod("POST");
				urlc.setRequestProperty("Content-Type", "text/xml");
				
				urlc.addRequestProperty("Authorization", "Bearer "+access_token);
				out = new DataOutputStream (urlc.getOutputStream()); 
				
				// Closing the writer also closes the underlying DataOutputStream, so out needs no
				// separate close.
				Writer wout = new OutputStreamWriter(out, "UTF-8"); 
				
				wout.write(xmlMsg); 
				wout.flush();
				wout.close();
				
				int resp_code = urlc.getResponseCode(); 
				// HttpURLConnection throws from getInputStream for error statuses such as 4xx and
				// 5xx. In that case no MTRESPONSE history is written.
				ins = urlc.getInputStream(); 
				
				isr = new InputStreamReader(ins);
				
				in = new BufferedReader(isr);
							
				String inputLine="";
				// Each line overwrites url_response, so only the last line of the body is kept and
				// compared below.
				while((inputLine = in.readLine()) != null)
				{
					url_response = inputLine;
				}
				log.info("M : "+msisdn+" | URL_RESPONSE : "+url_response+" | Response Code : "+resp_code);
				
				try {
					HistoryEventsDAO.storeSMSHistory(msisdn, mid, op_id+"", circle_id, circle_name, order_id, unique_id, shortCode, HistoryEvents.MTRESPONSE.toString(), HistoryEvents.MTRESPONSE.val(), "SUCCESS", "", "", url_response, node, sms_billing_url, price);
				} catch (Exception e) {
					log.error("msisdn:" + msisdn
							+ " Exception in storing "
							+ "history table MTREQUEST  : " + e);
				} 
				
				if (resp_code > 199 && resp_code < 300) {
					log.info(" M:"+msisdn+" R.C:"+resp_code+"R.M:"+url_response);
				}
				
				// Success means the last response line equals "OK" exactly, with case and
				// whitespace significant.
				if(url_response.equals("OK")) {
					strResponse = "SUCCESS";
				} else {
					strResponse = "UNSUCCESS";
				}
				log.info(" M:"+msisdn+" R.C:"+resp_code+"R.M:"+url_response);
			}
		} catch (Exception e) {
			log.error("M : "+msisdn+" | Exception while sending Idea MT Message : "+e);
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
				if (rs != null) rs.close();
				if (ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Records one user action in wipay_action with nine bound values. The content id is fixed to
	 * '0' and the type to VALUEPACK.
	 */
	public static void storeClicks(int mid, String msisdn, String order_id, String lfc_action, int op_id, int circle_id, String lfc_status, Connection con)
	{
		PreparedStatement pst  = null;
		try
		{
			String billrequestInsert = "INSERT  into wipay_action(wa_action_timestamp,wa_mid,wa_msisdn,wa_order_id,wa_cid,wa_ctype,wa_action,wa_op_id,wa_circle_id,wa_trans_timestamp,wa_status) values (?,?,?,?,'0','VALUEPACK',?,?,?,?,?)";
			// Helper.getnw() is called separately for the action and transaction timestamps, so
			// the two can differ slightly. Null msisdn, order_id, lfc_action or lfc_status are
			// stored as the text "null".
			String[] params = {String.valueOf(Helper.getnw()), String.valueOf(mid), msisdn, order_id, lfc_action, String.valueOf(op_id), String.valueOf(circle_id), String.valueOf(Helper.getnw()), lfc_status};
			pst  = con.prepareStatement(billrequestInsert);
			for (int i = 0; i < params.length; i++)
				pst.setString(i + 1, String.valueOf(params[i]));
			int count = pst.executeUpdate();
			if(pst != null)
			{
				pst.close();
				pst = null;
			}
			log.info(billrequestInsert + " " + Arrays.toString(params) + " | "+lfc_action+" in wipay_action table "
					+ "insertion | count : " + count);
		}
		catch(Exception e)
		{
			log.error("Exception while inserting wipay_action : " + e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(pst != null)
				{
					pst.close();
					pst = null;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
		
}
