/*
 * Static helpers for the callback queue that send HTTP callbacks, post MT SMS messages, and write
 * request and click rows through a JDBC Connection the caller supplies. The two fireURL overloads
 * do the HTTP work: one sends a raw request and reports success as a boolean, and the other builds
 * a query string from a map, retries once on timeout, and returns the response body.
 * sendMerchantCallback looks up the merchant URL, fills a parameter map and hands it to the
 * map-based fireURL. sendMTMessage reads billing settings, then posts XML over HTTPS using the TLS
 * factory cached in the static field. No method closes or commits the Connection, and every method
 * catches and logs its failures instead of passing them to the caller.
 */
package com.pelrolor.cbqueue.utils;

import com.pelrolor.cbqueue.DAO.HistoryEventsDAO;
import com.pelrolor.cbqueue.MainBackup2;
import com.pelrolor.cbqueue.billing.GameloftSSLInstance;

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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;


public class CallbackUtility 
{
	/**
	 * Holds the socket factory most recently built by skipSSLCertAttach(); each call replaces it,
	 * and it stays null until a call succeeds.
	 */
	static SSLSocketFactory skipSSLCertAttach=null;
    /**
     * The logger name is "WNE-CallbackUtility:MainBackup2", so lines from this class are filed
     * under that combined name.
     */
    private static final Logger log = Logger.getLogger("WNE-".concat("CallbackUtility:").concat(MainBackup2.class.getSimpleName()));

	/**
	 * Returns true only when the request is sent and the whole response body is read without an
	 * exception. The HTTP status code is logged but never checked, so any status the connection
	 * reads normally counts as success. A null body throws at the equals check below, which the
	 * generic catch turns into false.
	 */
	public static boolean fireURL(Timestamp cq_ts, String url,String method_type, String ct_type, String qs,String body) 
	{
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		DataOutputStream wr = null;
		URL urlObj = null;
		Timestamp t1 = null;
		Timestamp t2 = null;
		String log_info = "cq_ts : "+cq_ts+" | url : "+url+" | method_type : "+method_type+" | ct_type : "+ct_type+" | qs : "+qs+" | body : "+body ;
		boolean pFlag = true;

		try
		{
			try 
			{
				t1 = new Timestamp((new Date()).getTime());
			} 
			catch (Exception e) 
			{
				 log.error(log_info + " : Exception while printing Time before url firing | Ex : "+e);
			}
			// A null or empty qs leaves the URL unchanged; otherwise it is joined with a "?", so
			// the url passed in must not already carry a query string.
			if(qs!=null && !qs.equals(""))
				url = url+"?"+qs;
			
			urlObj = new URL(url);
			huc = (HttpURLConnection)urlObj.openConnection();
			
			if(method_type!=null && !method_type.equals(""))
				huc.setRequestMethod(method_type);
			if(ct_type!=null && !ct_type.equals(""))
				huc.setRequestProperty("Content-Type",ct_type);

			// Both timeouts are 600000 ms, which is ten minutes, far longer than the 20 seconds
			// used by the map-based overload.
			huc.setConnectTimeout(600000);
			huc.setReadTimeout(600000);
			huc.setDoOutput(true);			
			
			// An empty body skips opening the output stream entirely.
			if(!body.equals("")) 
			{
				wr = new DataOutputStream(huc.getOutputStream());
				wr.write(body.getBytes("UTF-8"));
				wr.flush();
			}

			// For error statuses, getInputStream throws; a 404 surfaces as FileNotFoundException
			// and is caught below, so the call returns false.
			int responseCode = huc.getResponseCode();				
			in = new BufferedReader(new InputStreamReader(huc.getInputStream()));				
			String inputLine;

			while ((inputLine = in.readLine()) != null) 
			{
				response.append(inputLine);
			}
			try 
			{
				t2 = new Timestamp((new Date()).getTime());
			} 
			catch (Exception e) 
			{
				log.error(log_info + " | Exception while printing Time after Callback : "+e);
				e.printStackTrace();
			}

			// RT is the elapsed time in milliseconds; Math.abs keeps it positive even though t1 is
			// subtracted from t2 in reverse order.
			log.info(log_info + " | RC:"+responseCode+" RT:"+Math.abs(t1.getTime()-t2.getTime()));
		}
		catch (SocketTimeoutException ce) 
		{
			pFlag=false;
			log.error(log_info + " | ERROR 1:" + ce.toString());
			ce.printStackTrace();
		}
		catch(SocketException se) 
		{				
			pFlag=false;
			log.error(log_info + " | SE:" + se.toString());
			se.printStackTrace();
		}
		catch (FileNotFoundException ee) 
		{
			pFlag=false;
			log.error(log_info + " | ERROR 2:" + ee.toString());
			ee.printStackTrace();
		}
		catch (Exception fe) 
		{
			pFlag=false;
			log.error(log_info + " | ERROR 3:" + fe.toString());
			fe.printStackTrace();
		}
		finally 
		{
			try 
			{
				if (wr != null) 
				{
					wr.close();
					wr = null;
				}
				if (in != null) 
				{
					in.close();
					in = null;
				}
				if (huc != null) 
				{
					huc = null;
				}
			} 
			catch (Exception e) 
			{
				log.error("in finally::" + e.toString());
			}

		}
		return pFlag;	
	}

	/**
	 * Appends the map entries as query parameters, sends the request, and returns the response
	 * body. It returns an empty string if every attempt fails. A timeout on the first attempt
	 * triggers exactly one retry with longer timeouts.
	 */
	public static String fireURL(String strMobileNo, String AdCallbackUrl, HashMap<String, String> hmap) 
	{
		HttpURLConnection huc = null;
		BufferedReader in = null;
		StringBuffer response = new StringBuffer();
		StringBuffer urlParameters =new StringBuffer();
		DataOutputStream wr = null;
		URL url = null;
		Timestamp t1 = null;
		Timestamp t2 = null;
		int responseCode=0;
		

		try 
		{
			int i=0;
			// Keys and values are joined as-is, with no URL encoding, so callers must encode
			// values themselves. HashMap iteration order is unspecified, so parameter order can
			// vary between calls.
			for (String key : hmap.keySet()) 
			{
				if(i==0){
				  urlParameters.append(key+"="+hmap.get(key));
				}else{
				  urlParameters.append("&"+key+"="+hmap.get(key));
				}
				i++;
			}
			
			try 
			{
				t1 = new Timestamp((new Date()).getTime());
			} 
			catch (Exception e) 
			{
			  log.error("M: "+strMobileNo+" : Exception while printing Time before Callback "+AdCallbackUrl + " - Ex : "+e);
			}
			AdCallbackUrl += AdCallbackUrl.contains("?") ? "&"+urlParameters
						    : "?"+urlParameters;
			log.info("M:"+strMobileNo+" URL:"+AdCallbackUrl);
		}
		catch (Exception e) 
		{
			log.error("M: "+strMobileNo+" : Exception  "+AdCallbackUrl + " - Ex : "+e);
		}

		try 
		{
			// URLs containing this host fragment go through GameloftSSLInstance.DoHttpsPost
			// instead of a plain connection, and responseCode then stays 0 in the log.
			if(!AdCallbackUrl.contains("secure.gameloft"))
			{
				url = new URL(AdCallbackUrl);
				huc = (HttpURLConnection)url.openConnection();
				// These 20-second limits are doubled to 40 seconds for the retry in the timeout
				// handler.
				huc.setConnectTimeout(20000);// to set a 20 seconds time out to connect
				huc.setReadTimeout(20000);// to set 20 seconds to wait for a response.
				huc.setDoOutput(true);
				responseCode=huc.getResponseCode();				
				in = new BufferedReader(new InputStreamReader((huc.getInputStream())));

				String inputLine;
				while ((inputLine = in.readLine()) != null) 
				{
					response.append(inputLine);
				}
			}
			else
			{
				String res = GameloftSSLInstance.DoHttpsPost(strMobileNo, AdCallbackUrl, "GET", "", "");
				response = new StringBuffer(res);
			}

			try 
			{
				t2 = new Timestamp((new Date()).getTime());
			} 
			catch (Exception e) 
			{
				log.error("M: "+strMobileNo+" - url:"+AdCallbackUrl+" |Exception while printing Time after Callback : "+e);
				e.printStackTrace();
			}

			log.info("M: "+strMobileNo+" - url:"+AdCallbackUrl+" Req.Params : "+hmap+" RC:"+responseCode+" -  R:"+response+" RT:"+Math.abs(t1.getTime()-t2.getTime()));
		}
		catch (SocketTimeoutException ce) 
		{
		    try 
		    {
		    	int i = 0;
                /* --------------- resending again for 2nd time ----------------*/
                if(AdCallbackUrl.contains("secure.gameloft"))
		        {
                	// Unlike the first attempt, the retry passes an empty method string instead of
                	// "GET".
                	String res = GameloftSSLInstance.DoHttpsPost(strMobileNo, AdCallbackUrl, "" , "", "");
		        	response = new StringBuffer(res); 
		        }
		        else		
		        {		        	
					// The reader from the timed-out attempt is closed before the new connection is
					// opened, and the response buffer is reset so partial data from the first try
					// is discarded.
					if (in != null) in.close();
					response = new StringBuffer();
					url = new URL(AdCallbackUrl);
					huc = (HttpURLConnection) url.openConnection();
					huc.setConnectTimeout(40000);// to set a 40 seconds time out to connect
					huc.setReadTimeout(40000);// to set 40 seconds to wait for a response.
					huc.setDoOutput(true);
					responseCode=huc.getResponseCode();
					in = new BufferedReader(new InputStreamReader((huc.getInputStream())));
	
					String inputLine;
	
					while ((inputLine = in.readLine()) != null) 
					{
					   response.append(inputLine);
					} 
				}
	        } 
		    catch (Exception sf) 
		    {
				log.error("M:"+strMobileNo+" Err:"+sf.toString());
			}
        }
		catch (Exception ee) 
		{
			log.error("fireURL : M:"+strMobileNo+" Err:"+ee.toString());
			ee.printStackTrace();
		}
		finally 
		{
			try 
			{
				if (wr != null) 
				{
					wr.close();
					wr = null;
				}
				if (in != null) 
				{
					in.close();
					in = null;
				}
				if (huc != null) 
				{
					huc = null;
				}
			} 
			catch (Exception e) 
			{
				log.error("in finally::" + e.toString());
			}
		}
		log.info("M:"+strMobileNo+" RS : "+response.toString());
		return response.toString();
	}
	
	/**
	 * Inserts one row into the request table for a completed delivery, using the given Connection
	 * without committing it. Failures are only logged.
	 */
	public static void storeIntoRequest(String msisdn,String mid,String opTransId,String contentTypeId,int op_id,String price,String transId,String title,String circleId,String zone_id,String orig_price,String order_id,String access_url,Connection con)
	{
		  PreparedStatement ps = null;	
		  Timestamp req_ts = Helper.getnw();
		  // There are 18 placeholders. Literals fix msg, delivery_status 'D', download_flag 'y'
		  // and both IP columns to 127.0.0.1.
		  StringBuffer insertQuery=new StringBuffer ("INSERT into request(msisdn,msg,time_of_req,time_of_res,delivery_status, keyword,code," +
                                     "cp_id,cbs_trans_id,manufacturer,model,content_type_id," +
                                     "operator_id,price,group_id,trans_id,title,download_flag," +
                                     "logical_folder,circle_id,zone_id,trkid,flags,orig_price,gateway_ip,r_proxy_ip," +
                                     " r_ad_agency, r_paymentID, r_param1, r_param3) " +
                                       "VALUES (?, '54767', ?, ?, 'D', 'keyword', " +
                                                "?, '0', ?, '', ''," +
                                                " ?, ?,?, ?," +
                                                "?, ?, 'y', '', ?, ?," +
                                                " '', '', ?, '127.0.0.1', '127.0.0.1', ?," +
                                                " ?, ?, ?)");
		
		 try 
		 {      
		    log.info("request table insert query : "+insertQuery);			 
			ps = con.prepareStatement(insertQuery.toString());
			ps.setString(1, msisdn);
			// The same timestamp fills both time_of_req and time_of_res.
			ps.setTimestamp(2, req_ts);
			ps.setTimestamp(3, req_ts);
			// mid is bound three times (parameters 4, 9 and 15), and contentTypeId twice (6 and
			// 16), because those values fill several columns.
			ps.setString(4, mid);
			ps.setString(5, opTransId);
			ps.setString(6, contentTypeId);
			ps.setInt(7, op_id);
			ps.setString(8, price);
			ps.setString(9, mid);
			ps.setString(10, transId);
			ps.setString(11, title);
			ps.setString(12, circleId);
			ps.setString(13, zone_id);
			ps.setString(14, orig_price);
			ps.setString(15, mid);
			ps.setString(16, contentTypeId);
			ps.setString(17, order_id);
			ps.setString(18, access_url);
			int count=ps.executeUpdate();
			if (ps != null)
				ps.close();
			log.info("Count:"+count);
		 } 
		 catch (Exception e) 
		 {		 
			 log.error("Exception while inserting into request table.. : "+e);
			 e.printStackTrace();
		}
		finally
		{
			try
			{
				if (ps != null) ps.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends one merchant callback for a transaction, using the tc_sms_cb_url configured for mid in
	 * tp_config.
	 */
	public static void sendMerchantCallback(String transId,String order_id,String msisdn,String statusCode,String statusMsg,String message,String mid,boolean isJSONResponseToMerchant,String title,Connection con, String billed_price,String user_msg )
	{		
		PreparedStatement ps = null;		
		ResultSet rs = null;		
		String sms_cb_url = "";
		try 	
		{   
			String query = "select tc_sms_cb_url from tp_config where tc_agid=? ";
			ps = con.prepareStatement(query);
			ps.setString(1, mid);
			rs = ps.executeQuery();
			// Only the first matching config row is used. If none matches, the URL stays empty;
			// fireURL then fails to parse it, logs the error and returns an empty string.
			if(rs.next()) 
			{
				sms_cb_url=rs.getString("tc_sms_cb_url");
			}
			else
			{
				log.info("M : "+msisdn+" : Callback URL not found query : "+query);
			}
			if (rs != null) 
			{
				rs.close();
				rs = null;
			}
			if (ps != null) {
				ps.close();
				ps = null;
			}
			
			HashMap<String, String> hmap = new HashMap<String, String>();		
			String cb_url="";
			
			cb_url=sms_cb_url;
			
			hmap.put("txid", transId);
			hmap.put("msisdn", msisdn);
			hmap.put("carrier","Idea");
			// Free-text fields (message, title, status_message, unlock_msg) are URL-encoded here
			// because fireURL does not encode them. The other values go in unchanged. A null in
			// any encoded field makes encode throw, and no callback is sent.
			hmap.put("message",URLEncoder.encode(message, "UTF-8"));
			// charged_price is added only for status B100, or below in JSON mode, which sets it
			// whatever the status is.
			if(statusCode.equalsIgnoreCase("B100"))
				hmap.put("charged_price",billed_price);
			hmap.put("title",URLEncoder.encode(title, "UTF-8"));
			hmap.put("status_code",statusCode);
			hmap.put("status_message",URLEncoder.encode(statusMsg, "UTF-8"));
			hmap.put("order_id",order_id);
			hmap.put("mid",mid+"");
			if(isJSONResponseToMerchant)
			{
				hmap.put("title",URLEncoder.encode(title,"UTF-8"));
				hmap.put("charged_price",billed_price);
				hmap.put("respType","json");
				hmap.put("unlock_msg",URLEncoder.encode(user_msg, "UTF-8"));
			}
			String url_resp = fireURL(msisdn, cb_url, hmap);
			log.info("G:"+mid+" T:Idea | M:"+msisdn+" hmap:"+hmap+" RS : "+url_resp);
		} 
		catch (Exception e) 
		{
			log.error("Exception while sendingMerchantCallback : "+e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (ps != null) ps.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Builds a TLSv1.2 SSLContext with null key managers, trust managers and random source, which
	 * means the JSSE defaults. It caches the factory in the static field and returns it. If
	 * anything fails, the error is logged and the previously cached factory is returned, which is
	 * null on a first failure.
	 */
	public static SSLSocketFactory skipSSLCertAttach() throws Exception 
	{		
		try
		{
			 String userDirectory = System.getProperty( "user.dir" );
			 String file_sep =  System.getProperty( "file.separator" );
			 
                        SSLContext sslContext = SSLContext.getInstance( "TLSv1.2" );
                        sslContext.init( null, null, null );
                        skipSSLCertAttach = sslContext.getSocketFactory();

		}
		catch(Exception e)
		{
			log.error("Exception in ignoreAttachingSSLCert");
			e.printStackTrace();
		}		
		return skipSSLCertAttach;
	}
	
	/**
	 * Looks up the billing URL for the operator and billing provider, then posts the message as
	 * XML with Basic authentication. It records MTREQUEST and MTRESPONSE rows in the history table
	 * around the call. Failures are logged and never reported to the caller.
	 */
	public static void sendMTMessage(String msisdn,String mt_msg,String unique_id,int op_id,int bp_id,String mid,String circle_id,String circle_name,String order_id,String shortcode,String price,int node,Connection con) 
	{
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
		String xmlMsg="";
		String strResponse = "";

		try
		{
			String query = "select ifnull(gc_sms_billing_url,'')gc_sms_billing_url , ifnull(gc_sms_billing_auth_info, '') gc_sms_billing_auth_info, gc_sub_conc_con from group_cbs where gc_group_id='"+op_id+"' and gc_billing_provider_id = '"+bp_id+"'" ;
			
			log.info("msisdn : "+msisdn+" | mt_message query : "+query);
			ps = con.prepareStatement(query);
			rs = ps.executeQuery();
			// If no row matches, sms_billing_url stays empty, and new URL below throws before
			// anything is sent or stored.
			if(rs.next())
			{
				sms_billing_url = rs.getString("gc_sms_billing_url");
				sms_billing_auth_info = rs.getString("gc_sms_billing_auth_info");
				sms_billing_auth_info="SMS_BILLING_USER:SMS_BILLING_PASSWORD";

			}
			if(rs != null)
			{
				rs.close();
				rs = null;
			}
			if (ps != null) {
				ps.close();
				ps = null;
			}
			xmlMsg="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<message>"
					   + "<sms type=\"mt\">"
					       + "<destination>"
					           + "<address>"
					               + "<number type=\"international\">"+msisdn+"</number>"
					            + "</address>"		
					                 + "</destination>"
					          + "<rsr type=\"all\"/>"
					          + "<ud encoding=\"default\" type=\"text\">"+mt_msg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")+"</ud>"
					         + "<param name=\"unique_id\" value=\""+unique_id+"\"/>"	
					     + "</sms>"
					+"</message>";
			log.info("M : "+msisdn+" |  xmlMsg : "+xmlMsg+" | mt_msg : "+mt_msg+" | sms_billing_url : "+sms_billing_url+" | sms_billing_auth_info : ****");
			// Because mt_msg.replace above already throws on null, in practice this check only
			// stops empty messages.
			if(xmlMsg!=null && !(mt_msg==null || mt_msg.equals("")))
			{
				URL httpsURL=new URL(sms_billing_url);
				try
				{
					urlc	= (HttpsURLConnection)httpsURL.openConnection();
					urlc.setSSLSocketFactory(skipSSLCertAttach());
				} 
				catch (Exception e) 
				{
					log.error(msisdn+" | getSSL= "+e);
				}
			
				try
				{
					// The request is written to history before it is sent. A failure to store it
					// is logged and does not stop the send.
					HistoryEventsDAO.storeSMSHistory(msisdn, mid, op_id+"", circle_id, circle_name, order_id, unique_id, shortcode, HistoryEvents.MTREQUEST.toString(), HistoryEvents.MTREQUEST.val(), "SUCCESS", "", "", xmlMsg, node, sms_billing_url, price);
				}
				catch(Exception e)
				{
					log.error("msisdn:"+msisdn+" Exception in storing history table MTREQUEST  : "+e);
				}

				urlc.setConnectTimeout(20000);
				urlc.setReadTimeout(20000);
				urlc.setDoOutput(true);
				urlc.setDoInput(true);							
				// Setting POST explicitly is required; without it, setDoOutput alone would not fix
				// the method for this connection.
				urlc.setRequestMethod("POST");// else it becomes gets				
				urlc.setRequestProperty("Content-Type", "text/xml");			
				
				byte[] userInfoBytes = sms_billing_auth_info.getBytes();
				
				java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
			    // The header is "Basic " followed by the Base64 of the user:password string; for
			    // example, "a:b" encodes to "YTpi".
			    String authInfo = "Basic "+encoder.encodeToString(userInfoBytes);			   
			
			    urlc.setRequestProperty   ("Authorization", authInfo);
			    
			    out = new DataOutputStream(urlc.getOutputStream());
				Writer wout = new OutputStreamWriter(out, "UTF-8");				
				wout.write(xmlMsg);
				wout.flush();
				wout.close();
				int resp_code=urlc.getResponseCode();
				ins = urlc.getInputStream();
				isr = new InputStreamReader(ins);
				in = new BufferedReader(isr);
				String inputLine;				
				while ((inputLine = in.readLine()) != null) 
				{
					// Only the last line of the body is kept, so a multi-line reply is judged by
					// its final line.
					url_response=inputLine;
				}
					
			    log.info("M : "+msisdn+" | URL_RESPONSE : "+url_response+" | Response Code : "+resp_code);
			    try
    			{
    				HistoryEventsDAO.storeSMSHistory(msisdn, mid, op_id+"", circle_id, circle_name, order_id, unique_id, shortcode, HistoryEvents.MTRESPONSE.toString(), HistoryEvents.MTRESPONSE.val(), "SUCCESS", "", "", url_response, node, sms_billing_url, price);
    			}
    			catch(Exception e)
    			{
    				log.error("msisdn:"+msisdn+" Exception in storing history table MTREQUEST  : "+e);
    			}
			    if(resp_code>199 && resp_code<300) 
				{
			    	log.info(" M:"+msisdn+" R.C:"+resp_code+"R.M:"+url_response);
				}
			    
			    // Success requires the kept line to equal "OK" exactly, with matching case and no
			    // other characters.
			    if(url_response.equals("OK"))
			    {
			    	strResponse = "SUCCESS";
			    }
			    else
			    {
			    	strResponse = "UNSUCCESS";
			    }

				log.info(" M:"+msisdn+" R.C:"+resp_code+"R.M:"+url_response);
				
			}
			else
			{
				log.info(" M:"+msisdn+" Not sending MTMessage xmlMsg : "+xmlMsg+" - mt_message : "+mt_msg);
			}
		}
		catch(Exception e)
		{
			log.error("M : "+msisdn+" | Exception while sending Idea MT Message : "+e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null) in.close();
				if (rs != null) rs.close();
				if (ps != null) ps.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts one wipay_action row recording a user action for an order, with cid fixed to '0' and
	 * ctype to 'VALUEPACK'.
	 */
	public static void storeClicks(int mid, String msisdn, String order_id, String lfc_action, int op_id, int circle_id, String lfc_status, Connection con)
	{
		PreparedStatement pst = null;
		try 
		{
			String billrequestInsert="INSERT  into wipay_action(wa_action_timestamp,wa_mid,wa_msisdn,wa_order_id,wa_cid,wa_ctype,wa_action,wa_op_id,wa_circle_id,wa_trans_timestamp,wa_status) values (?,?,?,?,'0','VALUEPACK',?,?,?,?,?)";
			pst = con.prepareStatement(billrequestInsert);
			// Helper.getnw() is called separately for wa_action_timestamp and wa_trans_timestamp,
			// so the two values can differ slightly.
			pst.setTimestamp(1, Helper.getnw());
			pst.setInt(2, mid);
			pst.setString(3, msisdn);
			pst.setString(4, order_id);
			pst.setString(5, lfc_action);
			pst.setInt(6, op_id);
			pst.setInt(7, circle_id);
			pst.setTimestamp(8, Helper.getnw());
			pst.setString(9, lfc_status);
			int count=pst.executeUpdate();
			if (pst != null) 
			{
				pst.close();
				pst = null;
			}
			log.info(billrequestInsert+" | "+lfc_action+" in wipay_action table insertion | count : "+count);			
			
		} 
		catch (Exception e) 
		{	
			log.error("Exception while inserting wipay_action : "+e);
			e.printStackTrace();
		}
		finally
		{
			try 
			{
				if (pst != null) {
					pst.close();
					pst = null;
				}		

			} 
			catch (Exception e) 
			{	
				e.printStackTrace();
			}
		}
	}
}
