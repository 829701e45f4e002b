/*
 * Runs SMS pre-billing for one bean: first the gate checks in validateRequest, then the merchant
 * validate-order step when isFireValidateOrder allows it for the merchant, operator and MSISDN.
 * Results live only in the bean, and exceptions are logged.
 */
package com.pelrolor.cbqueue.billing;

import com.pelrolor.cbqueue.beans.SMSPreBillBean;
import com.pelrolor.cbqueue.utils.ViSMSBillUtility;

import org.apache.log4j.Logger;

public class ViSMSBillingProcessor {

	static Logger log = Logger.getLogger("ViSMSBilling Processor");
	static String TAG = "ViSMSBilling Processor";
	
	public static void processSMSPreBilling(SMSPreBillBean smsprebillBean){
		try{
			
			ViSMSBillValidation.validateRequest(smsprebillBean);
			log.info("ViSMSBilling Processor:");
			smsprebillBean.setFireValidateOrder(ViSMSBillUtility.isFireValidateOrder(smsprebillBean.getConnection(), 
					smsprebillBean.getMerchantId()+"", smsprebillBean.getMobileBean().getOp_id()+"", smsprebillBean.getMSISDN()));
			log.info("M : "+smsprebillBean.getMSISDN()+" VO : "+smsprebillBean.isFireValidateOrder());
			// This runs whatever proceed validateRequest left. validateRequestVO sets proceed on
			// every one of its paths, so its outcome replaces the earlier one.
			if(smsprebillBean.isFireValidateOrder()){
				ViSMSBillValidation.validateRequestVO(smsprebillBean);
			}
			log.info("M : "+smsprebillBean.getMSISDN()+" VO : "+smsprebillBean.isFireValidateOrder());
			
		}catch(Exception e){
			log.info("Exception while processing Billing : "+e);
			e.printStackTrace();
		}
	}
}
