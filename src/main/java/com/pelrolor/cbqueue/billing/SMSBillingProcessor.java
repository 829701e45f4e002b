/*
 * Drives SMS pre-billing for one bean: local validation runs first, then order validation with the
 * merchant when the merchant, operator and MSISDN call for it. Results are written onto the bean
 * rather than returned, and any exception is only logged.
 */
package com.pelrolor.cbqueue.billing;

import com.pelrolor.cbqueue.beans.SMSPreBillBean;
import com.pelrolor.cbqueue.utils.SMSBillUtility;

import org.apache.log4j.Logger;

public class SMSBillingProcessor {

    static Logger log = Logger.getLogger("Billing Processor");

    static String TAG = "Billing Processor";

    public static void processSMSPreBilling(SMSPreBillBean smsprebillBean) {

        try {

            // The return value is not used; the outcome is read from the bean's fields.
            SMSBillValidation.validateRequest(smsprebillBean);

            // Check for Validate Order flow
            smsprebillBean.setFireValidateOrder(SMSBillUtility.isFireValidateOrder(smsprebillBean.getConnection(), "" + smsprebillBean.getMerchantId(), "" + smsprebillBean.getMobileBean().getOp_id(), smsprebillBean.getMSISDN()));

            log.info("M : " + smsprebillBean.getMSISDN() + " VO : " + smsprebillBean.isFireValidateOrder());
            // Validate Order flow
            if (smsprebillBean.isFireValidateOrder()) {
                // This works on the same bean that validateRequest has just filled, and it
                // overwrites the proceed flag.
                SMSBillValidation.validateRequestVO(smsprebillBean);
            }
            log.info("M : " + smsprebillBean.getMSISDN() + " VO : " + smsprebillBean.isFireValidateOrder());

        } catch (Exception e) {
            log.info("Exception while processing Billing : " + e);
            e.printStackTrace();
        }
    }
}
