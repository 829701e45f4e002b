/*
 * Handles one Vi SMS billing request on its own thread, from validation through the operator
 * charge to the merchant callback. The constructor captures the request fields, and run() times
 * processViPSMSRequest. That method builds an SMSPreBillBean and resolves its tenant and circle.
 * It then runs pre-billing and price validation, picks a partial price, calls
 * ViBillingProcessor.processBilling for two fixed destinations and parses its '$'-separated reply.
 * The bean's isProceed and isFireValidateOrder flags choose the branch, and each branch writes
 * history and action rows before notifying the merchant. Only the full constructor calls init(),
 * so the logger exists only on that path.
 */
package com.pelrolor.cbqueue.threads;

import com.pelrolor.cbqueue.DAO.HistoryEventsDAO;
import com.pelrolor.cbqueue.beans.MobileBean;
import com.pelrolor.cbqueue.beans.ParamsBean;
import com.pelrolor.cbqueue.beans.SMSBillBean;
import com.pelrolor.cbqueue.beans.SMSKeywordBean;
import com.pelrolor.cbqueue.beans.SMSPreBillBean;
import com.pelrolor.cbqueue.billing.ViBillingProcessor;
import com.pelrolor.cbqueue.billing.ViBillingUtility;
import com.pelrolor.cbqueue.billing.ViLowBalanceRetry;
import com.pelrolor.cbqueue.billing.ViSMSBillingProcessor;
import com.pelrolor.cbqueue.utils.CommonUtility;
import com.pelrolor.cbqueue.utils.GroupDAO;
import com.pelrolor.cbqueue.utils.HistoryEvents;
import com.pelrolor.cbqueue.utils.LogUtility;
import com.pelrolor.cbqueue.utils.ViCallbackUtility;
import com.pelrolor.cbqueue.utils.ViSMSBillUtility;
import com.pelrolor.cbqueue.utils.ViSMSCallbackUtility;
import com.pelrolor.cbqueue.utils.WiPayActionDAO;
import com.pelrolor.cbqueue.utils.WipayErrorCodes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Each instance carries the fields of a single request and is run once. processViPSMSRequest reads
 * those fields and also overwrites action partway through.
 */
public class ViOffnetThread extends Thread
{
    /**
     * Stays null until init() runs, so every log call depends on init having been called first.
     */
    Logger log = null;

    /**
     * Logger.getLogger returns the shared logger for this name, so setting INFO here changes the
     * level for every user of the "ViOffnetThread" logger.
     */
    public void init()
    {
        this.log = Logger.getLogger("ViOffnetThread");
        this.log.setLevel(Level.INFO);
    }

    String msisdn = "";
    String message = "";
    String shortcode = "";
    String cp_id = "";
    long transid = 0;
    String body_payload = "";
    String content_type_id = "";
    String action = "";
    String referal_url = "";
    String remote_address = "";
    /**
     * Prefix used only by run(); processViPSMSRequest declares a local logg that shadows it.
     */
    String logg = "";
    String dest = "";
    /**
     * JNDI name passed as the first argument of processBilling; no constructor sets it, so every
     * instance uses this value.
     */
    String dsource = "java:/WiPay";
    /**
     * Filled from the constructor's unique_id parameter; the unique_id field itself keeps its
     * empty default.
     */
    String merchant_trans_id = "";
    String unique_id = "";
    int node = 0;


    /**
     * Leaves log null and every field at its default, so init() and the fields must be set before
     * start(), or the first log call in processViPSMSRequest fails.
     */
    public ViOffnetThread() {}

    /**
     * Copies the request into fields for use by run(); init() is called first so the logger is
     * ready before any work starts.
     */
    public ViOffnetThread(String msisdn, String message, String shortcode, String cp_id, long transid, String body_payload, String content_type_id, String action, String referal_url, String remote_address, String dest, String unique_id, int node)
    {
        init();
        this.msisdn = msisdn;
        this.message = message;
        this.shortcode = shortcode;
        this.cp_id = cp_id;
        this.transid = transid;
        this.body_payload = body_payload;
        this.content_type_id = content_type_id;
        this.action = action;
        this.referal_url = referal_url;
        this.remote_address = remote_address;
        this.dest = dest;
        // The unique_id argument becomes merchant_trans_id, which is passed to
        // GroupDAO.setsmsPreBillbean as the merchant order id.
        this.merchant_trans_id = unique_id;
        this.node = node;
        // transid fills both the OrderId and the TransId slots of the run-time log prefix.
        this.logg = ("Vi_54767 | Vi54767PSMSRequestThread | M:" + msisdn + "|OrderId:" + transid + "|TransId:" + transid + "|dest:" + dest);
    }

    /**
     * Exceptions from processing are logged here and not rethrown, so the thread ends normally
     * even when billing fails.
     */
    public void run() {
        try {
            Timestamp t1 = new Timestamp(new Date().getTime());
            processViPSMSRequest();
            Timestamp t2 = new Timestamp(new Date().getTime());
            // Elapsed time in milliseconds; t1 precedes t2, so the difference is negative and
            // Math.abs makes it positive, e.g. 1000 and 1250 give RT:250.
            this.log.info(this.logg + " | RT:" + Math.abs(t1.getTime() - t2.getTime()));
        } catch (Exception e) {
            this.log.error(this.logg + " | Exception in run method in Vi54767PSMSRequestThread : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Runs the whole request flow on one JDBC connection that is closed before the billing call
     * and reopened afterward. Results reach the merchant through ViCallbackUtility or
     * ViSMSBillUtility callbacks, not through a return value.
     */
    public void processViPSMSRequest() {
        DataSource ds = null;
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        MobileBean mb = null;
        String strResponseMessage = null;
        // Local prefix that is rebuilt once the bean supplies the merchant order id and
        // transaction id.
        String logg = "Vi_54767:M:" + msisdn + "|" + "OrderId:" + transid + "|" + "TransId:" + transid + "|";
        try {
            // This connection is closed at 224 before billing, reopened at 268 or 456, and finally
            // released at 483 or in the finally block.
            con = CommonUtility.getConnection();
            String opr_name = "Vi";
            // The group id for the name "Vi" becomes the MobileBean op id and is passed to the
            // partial-price and tenant lookups.
            int telco_id = GroupDAO.getGroupId(con, opr_name);

            SMSKeywordBean sMSKeywordBean = null;

            SMSBillBean smsBillBean = new SMSBillBean();

            Timestamp requestTime = new Timestamp(new Date().getTime());
            // Dropping nanoseconds stores the request time at whole-second precision, e.g.
            // 12:00:01.734 becomes 12:00:01.000.
            requestTime.setNanos(0);
            SMSPreBillBean smsprebillBean = GroupDAO.setsmsPreBillbean(this.msisdn, this.message, this.shortcode, requestTime, con, this.transid, this.merchant_trans_id, this.cp_id, this.content_type_id, opr_name, this.dest, this.node);
            // via is read only by getViSMSPartialPrices at 179; its several rebuilds all produce
            // the same text from the bean ids.
            String via = "Vi_54767:M:" + this.msisdn + "|" + "OrderId:" + smsprebillBean.getMerchant_transId() + "|" + "TransId:" + smsprebillBean.getTransId() + "|";
            logg = "M:" + this.msisdn + "|" + "action:" + this.action + "|" + "OrderId:" + smsprebillBean.getMerchant_transId() + "|" + "TransId:" + smsprebillBean.getTransId() + "|";

            this.log.info(logg + "referal_url::" + this.referal_url);
            smsprebillBean.setSMSBillingproviderUrl(this.referal_url);

            String imsi = "";
            mb = new MobileBean();
            mb.setOp_id(telco_id);
            // Later steps read the operator id back through getMobileBean().getOp_id(), so the
            // bean must hold this object before billing.
            smsprebillBean.setMobileBean(mb);

            try
            {
                // Records BILLREQUEST with the raw body payload before any validation; a failure
                // here is only logged, so processing continues.
                HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.BILLREQUEST.toString(), HistoryEvents.BILLREQUEST.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), this.body_payload);
            } catch (Exception e) {
                this.log.error("Exception while storing history event BILLREQUEST SUCCESS : " + e);
                e.printStackTrace();
            }

            if ((msisdn != null) && (!msisdn.equals(""))) {
                via = "Vi_54767:M:" + this.msisdn + "|" + "OrderId:" + smsprebillBean.getMerchant_transId() + "|" + "TransId:" + smsprebillBean.getTransId() + "|";
            }

            logg = "M:" + this.msisdn + "|" + "OrderId:" + smsprebillBean.getMerchant_transId() + "|" + "TransId:" + smsprebillBean.getTransId() + "|";
            // Resolves the tenant from the bean's destination using the "dest" lookup mode; the
            // tenant id it leaves on the bean feeds the partial-price calls below.
            ViSMSBillUtility.getTenant(con, telco_id, smsprebillBean.getDest(), logg, smsprebillBean, "dest", "");

            this.log.info("TenantId VI: " + smsprebillBean.getTenantId() + " | Tenant Name : " + smsprebillBean.getDest());
            via = "Vi_54767:M:" + this.msisdn + "|" + "OrderId:" + smsprebillBean.getMerchant_transId() + "|" + "TransId:" + smsprebillBean.getTransId() + "|";
            logg = "M:" + msisdn + "|" + "OrderId:" + smsprebillBean.getMerchant_transId() + "|" + "TransId:" + smsprebillBean.getTransId() + "|";
            // isProceed gates circle lookup and pre-billing; the same flag is tested again at 163
            // because processSMSPreBilling may change it.
            if (smsprebillBean.isProceed()) {
                // Only elements 0 and 2 are kept, as circle id and name; the id is later parsed
                // with Integer.parseInt at 266, so a non-numeric id ends the request in the outer
                // catch.
                String[] cz = CommonUtility.getCircleZoneDetails(smsprebillBean.getMSISDN(), smsprebillBean.getConnection());
                smsprebillBean.setCircleId(cz[0]);
                smsprebillBean.setCircleName(cz[2]);


                ViSMSBillingProcessor.processSMSPreBilling(smsprebillBean);
                this.log.info("Vi M: " + smsprebillBean.getMSISDN() + " | isFireValidateOrder : " + smsprebillBean.isFireValidateOrder());

                // Validate-order requests always have the callback flag set after pre-billing.
                if (smsprebillBean.isFireValidateOrder()) {
                    smsprebillBean.setFireCB(true);
                }
            }
            via = "Vi_54767:M:" + this.msisdn + "|" + "OrderId:" + smsprebillBean.getMerchant_transId() + "|" + "TransId:" + smsprebillBean.getTransId() + "|";

            logg = "M:" + this.msisdn + "|" + "OrderId:" + smsprebillBean.getMerchant_transId() + "|" + "TransId:" + smsprebillBean.getTransId() + "|";
            // Three outcomes follow: proceed goes to pricing and billing; otherwise validate-order
            // requests get a low-balance or input-error callback and optional MT message; any
            // other request gets a 1000 failure callback.
            if (smsprebillBean.isProceed()) {
                try {
                    HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.PREBILL_VALIDATION.toString(), HistoryEvents.PREBILL_VALIDATION.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
                    this.log.info("Vi short code is:::::" + smsprebillBean.getDest());
                } catch (Exception e) {
                    this.log.error("Exception while storing history event PREBILL_VALIDATION SUCCESS : " + e);
                    e.printStackTrace();
                }

                // "-1" is what processBilling receives when partial pricing does not apply to this
                // bean.
                String partialPrice = "-1";
                double agency_min_price = smsprebillBean.getMinPrice();
                this.log.info("Vi isPartialPriceApplll : " + smsprebillBean.isPriceAppl());
                // Validate-order mode derives partial prices from the agency minimum price; the
                // other path looks them up by tenant and billing provider.
                if (smsprebillBean.isPriceAppl()) {
                    if (smsprebillBean.isFireValidateOrder()) {
                        partialPrice = ViBillingUtility.getViSMSPPOnMinPrice(smsprebillBean.getPrice(), smsprebillBean.getMobileBean().getOp_id(), smsprebillBean.getMSISDN(), smsprebillBean.getLog_info(), smsprebillBean.getMinPrice() + "", smsprebillBean.getBillingProviderID(), con);
                    } else {
                        partialPrice = ViBillingUtility.getViSMSPartialPrices(smsprebillBean.getPrice(), telco_id, this.msisdn, via, con, smsprebillBean.getTenantId(), smsprebillBean.getBillingProviderID());
                    }
                    boolean balanceCheck = true;
                    if (smsprebillBean.isFireValidateOrder()) {
                        boolean isMPPriceExists = ViSMSBillUtility.isMPPricesExists(con, smsprebillBean.getLog_info(), smsprebillBean.getMerchantId() + "", telco_id + "", smsprebillBean.getBillingProviderID());

                        // When merchant price points exist, a low-balance retry row is inserted
                        // and partialPrice is replaced by the concatenated merchant prices,
                        // overriding the lookup above.
                        if (isMPPriceExists) {
                            ViLowBalanceRetry.insertViLowBalanceRetryTransaction(con, smsprebillBean.getLog_info(), smsprebillBean.getMSISDN(), smsprebillBean.getTransId() + "", smsprebillBean.getPrice(), smsprebillBean.getMerchant_transId(), smsprebillBean.getUsrMsg());
                            balanceCheck = false;

                            partialPrice = ViSMSBillUtility.getMPPricesConcat(con, logg, smsprebillBean.getMerchantId() + "", telco_id + "", smsprebillBean.getMinPrice() + "", smsprebillBean.getPrice() + "", smsprebillBean.getBillingProviderID(), smsprebillBean.getTenantId());
                        }
                    }
                }

                this.log.info(logg + "|Vi partialPrice:" + partialPrice + "| Vi pp_applicable:" + smsprebillBean.isPriceAppl() + "|agency_min_price:" + agency_min_price);

                // Records a Vi_BILLREQUEST action here; the billing path records the same action
                // again at 355, so a billed request gets two such rows.
                WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "Vi_BILLREQUEST", "SMS");

                // Overwrites the incoming action; the new value becomes the suffix of "Vi_54767"
                // in the provider calls at 201 and 414.
                this.action = "_mt_billing:";
                this.log.info(this.action + "|M:" + this.msisdn + " |IP:" + this.remote_address + " |transid:" + this.transid + " |message:" + this.message + " | sMSKeywordBean:" + sMSKeywordBean + " |inputStream:" + this.body_payload);
                // The else-if at 407 and the else at 415 handle a bean whose proceed flag is
                // cleared at this point.
                if (smsprebillBean.isProceed()) {
                    String url_resp = ViSMSCallbackUtility.getPreBillingSMSResponseFromServiceProvider(smsprebillBean.getMSISDN(), "Vi_54767" + this.action, smsprebillBean, null, con, this.transid + "", Double.toString(smsprebillBean.getMaxPrice().doubleValue()), smsprebillBean.getMSG(), smsprebillBean.getTelcoId(), smsprebillBean.getTelcoName(), smsprebillBean.getContentName());
                    // A null provider response is stored as an empty string, so later reads of the
                    // URL response never see null.
                    smsprebillBean.setUrlResp(url_resp != null ? url_resp : "");

                    // Price details are resolved by destination, and the proceed flag read next
                    // decides between billing and the price-validation failure branch.
                    ViSMSBillUtility.getPriceDetails(smsprebillBean, smsprebillBean.getDest());
                    if (smsprebillBean.isProceed()) {
                        String logg1 = "M: " + this.msisdn + " : order_id:" +
                                smsprebillBean.getMerchant_transId() + " - trans_id:" +
                                this.transid;
                        try {
                            HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.PRICE_VALIDATION.toString(), HistoryEvents.PRICE_VALIDATION.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
                        } catch (Exception e) {
                            this.log.error("Exception while storing history event Vi_PRICE_VALIDATION SUCCESS : " + e);
                            e.printStackTrace();
                        }
                        try {
                            // A failed temp-table write is logged and billing still goes ahead.
                            ViSMSBillUtility.storeRequestTemp(smsprebillBean);
                        } catch (Exception e) {
                            this.log.error(logg1 + "- Ex : " + e);
                            e.printStackTrace();
                        }
                        try
                        {
                            // Closing here means no connection is held during processBilling. For
                            // destinations other than the two billed ones, con stays null and the
                            // final close is skipped.
                            if (con != null) {
                                con.close();
                                con = null;
                            }
                        } catch (SQLException e) {
                            this.log.error("Ex:" + e);
                            e.printStackTrace();
                        }

                        this.log.info("Vi_BillReq:  :M: " + this.msisdn + " :op_id: " + telco_id + " :mid: " + smsprebillBean.getMerchantId() + " :order_id: " + smsprebillBean.getMerchant_transId() + " :tx_id: " + smsprebillBean.getTransid() + " :billing_tx_id: " + smsprebillBean.getTransid() + " :price: " + smsprebillBean.getMaxPrice());


                        // Calendar field 11 is HOUR_OF_DAY, so the log line carries the current
                        // hour, 0 to 23.
                        LogUtility.printLog("Vi_54767]318", "BillingRequest:", Calendar.getInstance().get(11) + "", this.msisdn, telco_id + "", smsprebillBean.getMerchantId() + "", smsprebillBean.getMerchant_transId(), smsprebillBean.getTransid() + "", smsprebillBean.getTransid() + "", smsprebillBean.getMaxPrice() + "");


                        ViSMSBillUtility.insertTxRecords(logg, smsprebillBean.getMSISDN(), smsprebillBean.getTransid() + "", smsprebillBean.getMaxPrice() + "", smsprebillBean.getMerchant_transId(), telco_id + "", smsprebillBean.getMerchantId() + "");


                        // The provider response is the default user message; validate-order mode
                        // replaces it with the bean's own user message.
                        String usr_msg = url_resp;
                        if (smsprebillBean.isFireValidateOrder()) {
                            usr_msg = smsprebillBean.getUsrMsg();
                        }

                        ViBillingProcessor Vi = new ViBillingProcessor();

                        // Only destinations 54767 and 55321 reach the operator charge; 12345 ends
                        // silently, and any other value only logs an invalid destination.
                        if ((this.dest.equals("54767")) || (this.dest.equals("55321")))
                        {
                            ParamsBean pb = new ParamsBean();
                            pb.setTpcg("N");
                            pb.setShortcode(this.dest);
                            pb.setBarrear_type("SMS");
                            pb.setPricePointGroup("1");
                            pb.setOrderId(smsprebillBean.getMerchant_transId());
                            pb.setMerchantID(smsprebillBean.getMerchantId() + "");
                            pb.setTxTbUpd(true);
                            pb.setBillingProviderId(smsprebillBean.getBillingProviderID());
                            pb.setNode(smsprebillBean.getNode());
                            pb.setCircle_id(smsprebillBean.getCircleId());
                            pb.setCircleName(smsprebillBean.getCircleName());
                            // The bean's destination replaces the shortcode set at 252, so the
                            // billing request carries the resolved dest, not the raw one.
                            pb.setShortcode(smsprebillBean.getDest());

                            String price = "0";

                            // Price is parsed with parseDouble, and content type and circle id
                            // (passed twice) with parseInt. A NumberFormatException skips every
                            // later step, including the merchant callback, and lands in the outer
                            // catch.
                            strResponseMessage = Vi.processBilling(this.dsource, this.msisdn, java.lang.Double.parseDouble(smsprebillBean.getPrice()), "ZMTECH", "NA", "", Integer.parseInt(smsprebillBean.getContentTypeId()), partialPrice, smsprebillBean.getMobileBean().getOp_id(), Integer.parseInt(smsprebillBean.getCircleId()), Integer.parseInt(smsprebillBean.getCircleId()), "MAKE", "MODEL", 0, "", "", "", "", "", smsprebillBean.getTransid(), 0, "0", smsprebillBean.getMobileBean().getOp_id(), smsprebillBean.getContentId(), "D", pb);

                            // A fresh connection for the post-billing writes and callbacks; the
                            // one from 107 was closed before the charge.
                            con = CommonUtility.getConnection();

                            String[] tokens = null;

                            String serespcode = "";
                            // '$'-separated: operator transaction id, operator message, response code, ..., price
                            tokens = strResponseMessage.trim().split("\\$");


                            this.log.info("Vi_Resp:|M:" + this.msisdn + " SR:" + strResponseMessage + "| tokens::" + tokens);
                            if (tokens.length > 2) {
                                int first = tokens[2].indexOf(":");
                                int last = tokens[2].indexOf(":", first + 1);
                            }


                            String statusCode = "";
                            String statusMsg = "";
                            String message = "";
                            String opMsg = "";
                            String opTransId = "";
                            // Failure is the default, and only the Success/Redownload or Nobal
                            // matches below change it.
                            String wipay_action = "Failure";
                            String event = "BILLFAILURE";
                            String eventDesc = HistoryEvents.BILLFAILURE.val();

                            try
                            {
                                // Fields are read in order, so a three-field reply sets opMsg and
                                // serespcode before tokens[4] throws. The catch then leaves price
                                // at "0" and billing is judged by opMsg alone.
                                opTransId = tokens[0];
                                if ((tokens != null) && (tokens.length > 1)) {
                                    smsBillBean.setOperatorMessage(tokens[1]);
                                    opMsg = tokens[1];
                                    serespcode = tokens[2];
                                    price = tokens[4];
                                }
                            } catch (Exception e) {
                                this.log.error(logg + " | Error while set smsBillBean :" + e);
                                e.printStackTrace();
                            }

                            // Matching is case-insensitive: Success or Redownload gives B100,
                            // Nobal gives B104 LOW_BAL, and anything else, including a
                            // single-field reply with empty opMsg, gives failure code 1000.
                            if ((opMsg != null) && (tokens.length > 1) && ((opMsg.equalsIgnoreCase("Success")) || (opMsg.equalsIgnoreCase("Redownload"))))
                            {
                                statusCode = "B100";
                                statusMsg = "SUCCESS";
                                wipay_action = "BILLSUCCESS";
                                event = "BILLSUCCESS";
                                eventDesc = HistoryEvents.BILLSUCCESS.val();

                            }
                            else if ((opMsg != null) && (tokens.length > 1) && (opMsg.equalsIgnoreCase("Nobal")))
                            {
                                statusCode = "B104";
                                statusMsg = "Nobal";
                                wipay_action = "LOW_BAL";
                                event = "LOW_BAL";
                                eventDesc = "LOW_BAL";
                            }
                            else if ((tokens != null) && (tokens.length > 1))
                            {
                                statusCode = "1000";
                                statusMsg = "FAILURE";
                            }
                            else
                            {
                                statusCode = "1000";
                                statusMsg = "FAILURE";
                            }

                            // Only a B100 result stores the request and, in validate-order mode,
                            // sends the MT message to the subscriber.
                            if ((statusCode.equalsIgnoreCase("B100")) && (statusMsg.equalsIgnoreCase("Success")))
                            {


                                ViCallbackUtility.storeIntoRequest(this.msisdn, smsprebillBean.getMerchantId() + "", opTransId, smsprebillBean.getContentTypeId() + "", smsprebillBean.getMobileBean().getOp_id(), price, smsprebillBean.getTransId() + "", smsprebillBean.getMSG(), smsprebillBean.getCircleId() + "", smsprebillBean.getCircleId() + "", smsprebillBean.getOrgPrice(), smsprebillBean.getMerchant_transId(), "", con);

                                if (smsprebillBean.isFireValidateOrder()) {
                                    ViCallbackUtility.sendMTMessageForVi(this.msisdn, smsprebillBean.getUsrMsg(), smsprebillBean.getTransid() + "", smsprebillBean.getMobileBean().getOp_id(), smsprebillBean.getBillingProviderID(), smsprebillBean.getMerchantId() + "", smsprebillBean.getCircleId(), smsprebillBean.getCircleName(), smsprebillBean.getMerchant_transId(), smsprebillBean.getDest(), smsprebillBean.getPrice(), smsprebillBean.getNode(), con);
                                }
                            }

                            // Validate-order requests get a JSON-style merchant callback carrying
                            // the bean's user message.
                            boolean isJSONResp = false;
                            if (smsprebillBean.isFireValidateOrder()) {
                                usr_msg = smsprebillBean.getUsrMsg();
                                isJSONResp = true;
                            }

                            // Records the outcome action (BILLSUCCESS, LOW_BAL or Failure) with
                            // its status code before the history rows.
                            WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, wipay_action, statusCode);


                            WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "Vi_BILLREQUEST", "SMS");
                            try {
                                // The operator message stays null when tokens[1] was never read,
                                // and that value is what goes into the history row.
                                HistoryEventsDAO.storeSMSHistory(smsprebillBean, event, eventDesc, statusMsg, statusCode, smsBillBean.getOperatorMessage());
                            } catch (Exception e) {
                                this.log.error("Exception while storing history event BILLSUCCESS Or BILLFAILURE : " + e);
                                e.printStackTrace();
                            }

                            // The MERCHANT_CB history row is written before the callback is
                            // actually sent at 371.
                            smsprebillBean.setHistoryStatusMSG("SUCCESS");
                            try {
                                HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.MERCHANT_CB.toString(), HistoryEvents.MERCHANT_CB.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), smsBillBean.getOperatorMessage());
                            } catch (Exception e) {
                                this.log.error("Exception while storing history event MERCHANT_CB  : " + e);
                                e.printStackTrace();
                            }

                            // The message argument is the local declared at 286, which stays
                            // empty; it shadows the message field.
                            ViCallbackUtility.sendMerchantCallback(smsprebillBean.getTransid() + "", smsprebillBean.getMerchant_transId() + "", this.msisdn, statusCode, statusMsg, message, smsprebillBean.getMerchantId() + "", isJSONResp, smsprebillBean.getTitle(), con, price, usr_msg);
                        }
                        else if (!this.dest.equals("12345"))
                        {
                            this.log.info(smsprebillBean.getLog_info() + " | Invalid destination");
                        }
                    } else {
                        try {
                            // Price validation failed, so the outcome now depends on
                            // validate-order mode.
                            HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.PRICE_VALIDATION.toString(), HistoryEvents.PRICE_VALIDATION.val(), "FAILURE".toString(), smsprebillBean.getErrorCode(), "");
                        } catch (Exception e) {
                            this.log.error("Exception while storing history event PRICE_VALIDATION FAILURE : " + e);
                            e.printStackTrace();
                        }
                        // Without validate order, the merchant gets error 1000 and the method
                        // returns; the finally block still releases the connection.
                        if (!smsprebillBean.isFireValidateOrder()) {
                            smsprebillBean.setErrorCode("1000");
                            ViSMSBillUtility.sendMerchantcallback(smsprebillBean);
                            this.log.info(" M:" + smsprebillBean.getMSISDN() + " | Invalid request..");
                            return;
                        }


                        // Validate-order requests that fail price validation are reported with
                        // B101 and its mapped message.
                        smsprebillBean.setErrorCode("B101");
                        smsprebillBean.setErrorMSG(WipayErrorCodes.getError("B101"));

                        WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "INPUTERROR", smsprebillBean.getErrorCode());

                        smsprebillBean.setHistoryStatusMSG("SUCCESS");
                        try {
                            HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.MERCHANT_CB.toString(), HistoryEvents.MERCHANT_CB.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
                        } catch (Exception e) {
                            this.log.error("Exception while storing history event MERCHANT_CB FAILURE  : " + e);
                            e.printStackTrace();
                        }

                        ViSMSBillUtility.sendMerchantcallback(smsprebillBean);
                    }
                } else if (!smsprebillBean.isFireValidateOrder())
                {
                    // Proceed was cleared after price lookup. The merchant gets 1000, and the
                    // subscriber gets the post-billing response under the "_mt_billing:" action.
                    this.log.info(" M:" + smsprebillBean.getMSISDN() + " " + "| Validation Failed.. : Error Code : " + smsprebillBean.getErrorCode() + " : Error Message : " + smsprebillBean.getErrorMSG());

                    smsprebillBean.setErrorCode("1000");
                    ViSMSBillUtility.sendMerchantcallback(smsprebillBean);

                    ViSMSCallbackUtility.SendPostBillingSMSResponseFromServiceProvider(smsprebillBean.getMSISDN(), "Vi_54767" + this.action, smsprebillBean, null, con, this.transid + "", smsprebillBean.getPrice(), smsprebillBean.getMSG(), smsprebillBean.getTelcoId(), smsprebillBean.getTelcoName(), "");
                } else {
                    // Validate-order requests at this stage are recorded as BILLERROR, keeping
                    // their own error code in the callback.
                    WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "BILLERROR", smsprebillBean.getErrorCode());
                    smsprebillBean.setHistoryStatusMSG("SUCCESS");
                    try {
                        HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.MERCHANT_CB.toString(), HistoryEvents.MERCHANT_CB.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
                    } catch (Exception e) {
                        this.log.error("Exception while storing history event MERCHANT_CB FAILURE  : " + e);
                        e.printStackTrace();
                    }

                    ViSMSBillUtility.sendMerchantcallback(smsprebillBean);
                }
            } else {
                try
                {
                    // Pre-billing validation failed; the history row keeps the original error code
                    // before any remapping below.
                    HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.PREBILL_VALIDATION.toString(), HistoryEvents.PREBILL_VALIDATION.val(), "FAILURE".toString(), smsprebillBean.getErrorCode(), "");
                } catch (Exception e) {
                    this.log.error("Exception while storing history event PREBILL_VALIDATION FAILURE: " + e);
                    e.printStackTrace();
                }
                if (smsprebillBean.isFireValidateOrder()) {
                    // B104 is logged as LOW_BAL_BLOCKED; every other code is logged as INPUTERROR.
                    if (smsprebillBean.getErrorCode().equalsIgnoreCase("B104")) {
                        WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "LOW_BAL_BLOCKED", smsprebillBean.getErrorCode());
                    } else {
                        WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "INPUTERROR", smsprebillBean.getErrorCode());
                    }
                    // A non-empty user message turns any error into V059, so the callback reports
                    // a failed validate order, not the original code.
                    if (!smsprebillBean.getUsrMsg().equals("")) {
                        smsprebillBean.setErrorCode("V059");
                        smsprebillBean.setErrorMSG("Validate order failed.");
                    }
                    smsprebillBean.setHistoryStatusMSG("SUCCESS");
                    try {
                        HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.MERCHANT_CB.toString(), HistoryEvents.MERCHANT_CB.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
                    } catch (Exception e) {
                        this.log.error("Exception while storing history event MERCHANT_CB FAILURE: " + e);
                        e.printStackTrace();
                    }

                    ViSMSBillUtility.sendMerchantcallback(smsprebillBean);

                    // Makes sure a connection is open for the MT message, because earlier steps
                    // may have released it.
                    if (con == null) {
                        con = CommonUtility.getConnection();
                    }
                    // The subscriber gets the user message only when one exists; the merchant
                    // callback above is sent either way.
                    if (!smsprebillBean.getUsrMsg().equals("")) {
                        this.log.info("Vi_Process MTMessage with only user message | M:" + smsprebillBean.getMSISDN() + " | TELCO_ID : " + telco_id + " | transid : " + this.transid + " | Billing Provider ID : " + smsprebillBean.getBillingProviderID() + " | UserMsg : " + smsprebillBean.getUsrMsg());
                        ViBillingUtility.processMTMessageForVi(con, smsprebillBean.getMSISDN(), telco_id, this.transid, smsprebillBean.getUsrMsg(), "", "", "", smsprebillBean.getBillingProviderID(), smsprebillBean.getDest());
                    }

                } else {
                    this.log.info(" M:" + smsprebillBean.getMSISDN() + " | Validation Failed.. : Error Code : " + smsprebillBean.getErrorCode() + " : Error Message : " + smsprebillBean.getErrorMSG());

                    // V037 is also logged as DUPLICATE_BLOCKED, but the merchant callback still
                    // reports 1000 like every other code here.
                    if (smsprebillBean.getErrorCode().equalsIgnoreCase("V037"))
                    {
                        WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "DUPLICATE_BLOCKED", smsprebillBean.getErrorCode());
                    }
                    smsprebillBean.setErrorCode("1000");
                    smsprebillBean.setHistoryStatusMSG("SUCCESS");
                    try {
                        HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.MERCHANT_CB.toString(), HistoryEvents.MERCHANT_CB.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
                    } catch (Exception e) {
                        this.log.error("Exception while storing history event MERCHANT_CB FAILURE  : " + e);
                        e.printStackTrace();
                    }
                    ViSMSBillUtility.sendMerchantcallback(smsprebillBean);
                }
            }
            try
            {
                // Setting con to null after closing means the finally block does not close it a
                // second time.
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (Exception e) {
                this.log.error("Exception while closing connection in processViPSMSRequest : " + e);
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any exception escaping the flow lands here, so the steps after the failing call,
            // including any callback not yet sent, do not run.
            this.log.error(logg + "|" + "Exception in processViPSMSRequest method in " + "Vi54767PSMSRequestThread : " + e);
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return at 388, and releases whatever is
            // still open; a failure while closing is only logged.
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (Exception e) {
                this.log.error("Exception while releasing resources : " + e);
                e.printStackTrace();
            }
        }
    }
}
