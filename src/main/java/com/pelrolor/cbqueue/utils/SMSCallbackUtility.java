/*
 * Produces the text of billing SMS messages and notifies merchant callback URLs. The pre-billing
 * method looks up the merchant pre-bill callback URL only when the bean's fire-callback flag is
 * set. It sends transaction details through Helper.fireURL and uses the reply as the message,
 * falling back to the bean's default text, then fills in ##TITLE## and ##PRICE##. The post-billing
 * method sends a fuller parameter set on a FireUtilityThread without waiting for it. Both methods
 * log exceptions and return whatever text they had reached.
 */
package com.pelrolor.cbqueue.utils;

import com.pelrolor.cbqueue.beans.SMSPreBillBean;

import java.net.URLEncoder;
import java.sql.Connection;
import java.util.HashMap;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class SMSCallbackUtility {
	
	static Logger log = Logger.getLogger("SMSCallbackUtility");

	/**
	 * getPreBillingSMSResponseFromServiceProvider
	 * Get the message that will be send to subscriber device.
	 * **/
	public static String getPreBillingSMSResponseFromServiceProvider(String msisdn,
			String via,SMSPreBillBean smsprebillBean,ServletContext sc,
			Connection con,String unique_id,String price,String message,int telco_id,String telco_name,String title){
		
		// Stays empty unless the callback or the default message supplies text, and is returned
		// unchanged if an exception occurs.
		String url_resp="";
		String logg = "M:"+msisdn+"|via:"+via;
		String url_type = "";
		try{
			
			String Source_url="";
			boolean fire_cb=false;
			
			if(smsprebillBean.isfirecb())  fire_cb=true;
			
			if(fire_cb)			Source_url = SMSBillUtility.getMerchantPreBillSMSCBUrl(smsprebillBean);
			
			if(Source_url!=null && !Source_url.equals("")){						

				HashMap<String, String> hmap = new HashMap<String, String>();
				hmap.put("txid", unique_id);
				hmap.put("msisdn", msisdn);
				hmap.put("carrier", telco_name);
				// Only the message is URL-encoded as UTF-8; the other values go into the map as
				// given.
				hmap.put("message",URLEncoder.encode(message,"UTF-8"));
				hmap.put("billing_price", price);
				
				// fire the merchant url and get the response...
				url_resp = Helper.fireURL(msisdn, Source_url,hmap);
				
				log.info("M:"+msisdn+"|url_resp:"+url_resp);			
				
				}//end of outer if...
			
				//if url resp is still blank, fall back to the default message...
			 
			if(url_resp.equals("")){
			
						// Reached when the callback is disabled, has no URL, or replies empty; a
						// null default becomes "" so the later equals checks cannot throw.
						url_resp = SMSBillUtility.getDefaultPSMSMtMsg(smsprebillBean);	
						if( url_resp==null )    url_resp = "";	
				
				}
			
				try{
					
					log.info("M:"+msisdn+"|url_resp:"+url_resp+"|title:"+title+"|price:"+price);
					if(url_resp!=null && !url_resp.equals("")){
						// For "Buy ##TITLE## for ##PRICE##" with title "Song" and price "10" the
						// result is "Buy Song for 10"; a null title throws here, is logged, and
						// leaves the unreplaced text.
						url_resp = url_resp.replace("##TITLE##", title);						
						url_resp = url_resp.replace("##PRICE##", String.valueOf(price));
					}
					log.info("M:"+msisdn+"|url_resp:"+url_resp);
				}catch(Exception e){
					log.error("M:"+msisdn+"|url_resp:"+url_resp+"|Ex:"+e);
				}
			}catch(Exception e){
			log.error(logg+"|Ex:"+e);		
			e.printStackTrace();
		}		
		return url_resp; 
	}//end of method
	
	
	/**
	 * SendPostBillingSMSResponseFromServiceProvider
	 * Fires the merchant callback in a separate thread.
	 * **/
	public static String SendPostBillingSMSResponseFromServiceProvider(String msisdn,
			String via,SMSPreBillBean smsprebillBean,ServletContext sc,
		Connection con,String unique_id,String price,String message,int telco_id,String telco_name,
			String pre_bill_message){
		
		String url_resp="";
		String logg = "M:"+msisdn+"|via:"+via;
		String url_type = "";
		try{
			
			String Source_url="";
			boolean fire_cb=false;
			
			if(smsprebillBean.isfirecb())   fire_cb=true;
			smsprebillBean.setConnection(con);
			if(fire_cb) 	Source_url = SMSBillUtility.getMerchantCBUrl(smsprebillBean);			

			if(Source_url!=null && !Source_url.equals("")){						

				HashMap<String, String> hmap = new HashMap<String, String>();
				hmap.put("txid", unique_id);
				hmap.put("msisdn", msisdn);
				hmap.put("carrier", telco_name);
				hmap.put("message", URLEncoder.encode(message,"UTF-8"));
				hmap.put("charged_price", price);
				
				// URLEncoder.encode throws on a null content name or error message, sending
				// control to the outer catch before any thread starts, so no callback is fired.
				hmap.put("title", URLEncoder.encode(smsprebillBean.getContentName(),"UTF-8"));
				hmap.put("status_code", smsprebillBean.getErrorCode());
				hmap.put("status_message", URLEncoder.encode(smsprebillBean.getErrorMSG(), "UTF-8"));
				hmap.put("order_id", smsprebillBean.getOrder_id());
				hmap.put("mid", smsprebillBean.getMerchantId()+"");

				FireUtilityThread fireUtilityThread = new FireUtilityThread(msisdn, Source_url, hmap,
							"M:"+msisdn+"|order_id:"+smsprebillBean.getOrder_id()+"|TxId:"+unique_id);
				// The thread is not joined, so this method returns before the callback finishes,
				// and the merchant reply is never read here.
				fireUtilityThread.start();
				
				String responseMsg = "";
			
				// url_resp is still empty at this point, so the substitution is skipped and only
				// the log lines run.
				try{
					log.info("M:"+msisdn+"|url_resp:"+url_resp+"|title:"+smsprebillBean.getContentName()+"|price:"+price);
					if(url_resp!=null && !url_resp.equals("")){
						url_resp = url_resp.replace("##TITLE##", smsprebillBean.getContentName());						
						url_resp = url_resp.replace("##PRICE##", String.valueOf(price));
					}
					log.info("M:"+msisdn+"|url_resp:"+url_resp);
				}catch(Exception e){
					log.error("M:"+msisdn+"|url_resp:"+url_resp+"|Ex:"+e);
				}
				
	            log.info("M:"+msisdn+"|url_resp:"+url_resp+"|pre_bill_message:"+pre_bill_message+"|responseMsg:"+responseMsg);
	     
			}//end of outer if...

		}catch(Exception e){
			log.error(logg+"|Ex:"+e);		
			e.printStackTrace();
		}		
		// No path assigns url_resp a non-empty value, so this method returns "".
		return url_resp; 
	}//end of method

	
}//end of main class
