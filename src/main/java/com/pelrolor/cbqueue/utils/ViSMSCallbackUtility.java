/*
 * Produces the SMS text around a billing event and can call the merchant over HTTP. The
 * pre-billing method fetches the message synchronously from the merchant's pre-bill callback URL.
 * If that yields nothing, it falls back to a default message from ViSMSBillUtility, then fills in
 * the title and price. The post-billing method attaches the connection to the bean, looks up the
 * merchant callback URL and notifies it on a FireUtilityThread without waiting for the reply.
 */
package com.pelrolor.cbqueue.utils;

import com.pelrolor.cbqueue.beans.SMSPreBillBean;

import java.net.URLEncoder;
import java.sql.Connection;
import java.util.HashMap;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class ViSMSCallbackUtility {

	static Logger log = Logger.getLogger("ViSMSCallbackUtility");
	
	
	
	public static String getPreBillingSMSResponseFromServiceProvider(String msisdn, String via,
			SMSPreBillBean smsprebillBean,ServletContext sc, Connection con,String unique_id,
			String price, String message,int telco_id,String telco_name, String title) {
		
		
		String url_resp = "";
		String logg  = "M:"+ msisdn +"|via:"+via;
		
		String url_type = "";
		
		
		try {
			String Source_url = "";
			boolean fire_cb = false;
			
			
			// A callback is made only when the bean allows it and the URL lookup gives a non-empty
			// string. Otherwise control goes straight to the default message.
			if(smsprebillBean.isfirecb())
				fire_cb =true;
						
			if(fire_cb)
			{
				Source_url = ViSMSBillUtility.getMerchantPreBillSMSCBUrl(smsprebillBean);
				if (Source_url == null)
					Source_url = "";
				
				if(!Source_url.equals(""))
				{
				
					HashMap<String, String> hmap = new HashMap<String, String>();
					hmap.put("txid", unique_id);
					hmap.put("msisdn", msisdn);
					hmap.put("carrier", telco_name);
					// Only the message is URL-encoded. txid, msisdn, carrier and price are sent as
					// given.
					hmap.put("message", URLEncoder.encode(message, "UTF-8"));
					hmap.put("billing_price", price);
					
					url_resp = Helper.fireURL(msisdn, Source_url, hmap);
					
					log.info("M:"+ msisdn +"|url_resp:" + url_resp);
				}
			}
				
				
			// An empty merchant reply is treated like no callback, so the default message is used.
			if (url_resp.equals("")) {
				url_resp = ViSMSBillUtility.getDefaultPSMSMtMsg(smsprebillBean);
				if(url_resp == null)
					url_resp = "";
			}
				
			try
			{
				log.info("M:"+ msisdn +"|url_resp:" + url_resp+"|title:"+title+"|price:"+price);
				if(url_resp != null)
				{
					if (!url_resp.equals("")) {
						// For example, "Buy ##TITLE## for ##PRICE##" with title "Song" and price
						// "5" becomes "Buy Song for 5". A null title makes replace throw, the
						// inner catch logs it, and the text is returned with its placeholders
						// unchanged.
						url_resp = url_resp.replace("##TITLE##", title).replace(
								"##PRICE##", price + "");
					}
				}
				
				log.info("M:"+ msisdn +"|url_resp:" + url_resp);
			}catch (Exception e) {
				log.error("M:"+ msisdn +"|url_resp:" + url_resp +"|Ex:"+e);
			}
		} catch (Exception e) {
				log.error(logg+"|Ex:" + e);
			e.printStackTrace();
		}
		return url_resp;
	}
	
	public static String SendPostBillingSMSResponseFromServiceProvider(String msisdn, String via,
			SMSPreBillBean smsprebillBean,ServletContext sc, Connection con,String unique_id,
			String price, String message,int telco_id,String telco_name, String pre_bill_message) {
		
		String url_resp = "";
		String logg  = "M:"+ msisdn +"|via:"+via;
		
		String url_type = "";
		
		try {
			String Source_url = "";
			boolean fire_cb = false;
			
			
			if(smsprebillBean.isfirecb())
				fire_cb =true;
			
			// The connection is attached before the URL lookup, so getMerchantCBUrl receives a
			// bean that carries it.
			smsprebillBean.setConnection(con);
						
			if(fire_cb)
			{
				Source_url = ViSMSBillUtility.getMerchantCBUrl(smsprebillBean);
				if (Source_url == null)
					Source_url = "";
				
				if(!Source_url.equals(""))
				{
				
					HashMap<String, String> hmap = new HashMap<String, String>();
					hmap.put("txid", unique_id);
					hmap.put("msisdn", msisdn);
					hmap.put("carrier", telco_name);
					hmap.put("message", URLEncoder.encode(message, "UTF-8"));
					hmap.put("charged_price", price);
					// URLEncoder.encode throws on a null content name or error message. The outer
					// catch then logs the error, and no thread is started.
					hmap.put("title", URLEncoder.encode(smsprebillBean.getContentName(), "UTF-8"));
					hmap.put("status_code", smsprebillBean.getErrorCode());
					hmap.put("status_message", URLEncoder.encode(smsprebillBean.getErrorMSG(), "UTF-8"));
					hmap.put("order_id", smsprebillBean.getOrder_id());
					hmap.put("mid", smsprebillBean.getMerchantId()+"");
					
					
					FireUtilityThread fireUtilityThread = new FireUtilityThread(msisdn, Source_url, hmap, "M:"+ msisdn +"|order_id:"+smsprebillBean.getOrder_id()+"|TxId:"+unique_id);
					// The thread runs on its own and url_resp is never set from its reply.
					// url_resp therefore stays "", the block below does nothing, and the method
					// returns "" on every path.
					fireUtilityThread.start();

					String responseMsg = "";
					try
					{
						log.info("M:"+ msisdn +"|url_resp:" + url_resp+"|title:"+smsprebillBean.getContentName()+"|price:"+price);
						if(url_resp != null)
						{
							if (!url_resp.equals("")) {
								url_resp = url_resp.replace("##TITLE##", smsprebillBean.getContentName()).replace(
										"##PRICE##", price + "");
							}
						}
						
						log.info("M:"+ msisdn +"|url_resp:" + url_resp);
					}catch (Exception e) {
						log.error("M:"+ msisdn +"|url_resp:" + url_resp +"|Ex:"+e);
					}
					
					log.info("M:"+ msisdn +"|url_resp:" + url_resp +"|pre_bill_message:"+pre_bill_message+"|responseMsg:"+responseMsg);
				}
			}
			
		} catch (Exception e) {
				log.error(logg+"|Ex:" + e);
			e.printStackTrace();
		}
		
		return url_resp;
	}
}
