/*
 * Runs two gates over an SMS pre-billing bean and records each outcome on that same bean, which
 * the caller reads afterwards. validateRequest applies local checks in a fixed order (keyword,
 * merchant, bill applicability, whitelist for non-production merchants, circle, duplicate) and
 * stops at the first that fails, leaving proceed false and an error text. validateRequestVO asks
 * the merchant to validate the order, copies the returned order id and price bounds into the bean,
 * and writes the result to the action and history tables. Both methods catch their exceptions, so
 * failures surface only as proceed false and log lines.
 */
package com.pelrolor.cbqueue.billing;

import com.pelrolor.cbqueue.DAO.HistoryEventsDAO;
import com.pelrolor.cbqueue.beans.SMSPreBillBean;
import com.pelrolor.cbqueue.utils.HistoryEvents;
import com.pelrolor.cbqueue.utils.SMSBillUtility;
import com.pelrolor.cbqueue.utils.WiPayActionDAO;
import com.pelrolor.cbqueue.utils.WipayErrorCodes;

import java.util.HashSet;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class SMSBillValidation {
	static Logger log = Logger.getLogger("SMSBillValidation");
	
	/**
	 * Returns the bean it was given; the result is carried in its proceed flag, its user message
	 * and, on success, the merchant's order id and price bounds.
	 */
	public static SMSPreBillBean validateRequestVO(SMSPreBillBean smsprebillBean) {

		try {
			
			// This runs before the merchant is contacted, so a repeated low-balance request is
			// refused with code B104 and no merchant call, action row or history row.
			if (SMSBillUtility.isLowBalanceDupRequest(smsprebillBean, smsprebillBean.getMSISDN())){
				smsprebillBean.setErrorCode("B104");
				smsprebillBean.setErrorMSG(WipayErrorCodes.getError("B104"));
				smsprebillBean.setEncodeMsg(WipayErrorCodes.getError("B104"));
				smsprebillBean.setHistoryStatusMSG(WipayErrorCodes.getError("B104"));
				smsprebillBean.setProceed(false);
				return smsprebillBean;
			}
			
			JSONObject respJSON = null;

			log.info("M: " + smsprebillBean.getMSISDN());
			
			try {
				
				log.info("order_id::::::::::::::::::: " + smsprebillBean.getMerchant_transId());
				respJSON = SMSBillUtility.validateOrderWithMerchant(
						smsprebillBean.getConnection(), smsprebillBean.getMSISDN(),
						"" + smsprebillBean.getTransId(),
						smsprebillBean.getPrice(), smsprebillBean.getTelcoName(),
						smsprebillBean.getMSG(), ""
								+ smsprebillBean.getMerchantId(),
						smsprebillBean.getMSISDN(), smsprebillBean.getDest(),
						smsprebillBean.getMerchant_transId(),
						smsprebillBean.getCircleId(), smsprebillBean
								.getCircleName(), smsprebillBean.getMobileBean()
								.getOp_id(), smsprebillBean.getNode(),
						smsprebillBean.getErrorMSG());
			} catch (Exception e) {
				// The failure is only printed, and respJSON stays null, so control reaches the
				// else branch that sets proceed false without writing any history.
				e.printStackTrace();
			}
			log.info("M: " + smsprebillBean.getMSISDN() + " -  respJSON : " + respJSON);
			
			if (respJSON != null) {

				// A missing proceed key defaults to false; only the text true, in any letter case,
				// lets the order continue.
				String proceed = respJSON.optString("proceed", "false");
				String voStatus = "";
			
				// A rejection returns right away, so no action or history row is written for it;
				// the merchant's user_msg is kept for the reply.
				if (!proceed.equalsIgnoreCase("true")) {

					smsprebillBean.setProceed(false);
					String user_msg = respJSON.optString("user_msg", "");
					smsprebillBean.setUsrMsg(user_msg);
					
					voStatus = "FAILURE";
					return smsprebillBean;
				} else {
	
					smsprebillBean.setProceed(true);
					
					String order_id = respJSON.optString("order_id", "");
					String max_price = respJSON.optString("max_price", "");
					String min_price = respJSON.optString("min_price", "");
					String user_msg = respJSON.optString("user_msg", "");
					
					// The maximum price becomes both the charge price and the original price,
					// replacing whatever price the request carried.
					smsprebillBean.setPrice(max_price);
					smsprebillBean.setOrgPrice(max_price);
					smsprebillBean.setMerchant_transId(order_id);
					
					// An absent max_price or min_price comes back as an empty string, and
					// parseDouble throws on it; the outer catch then sets proceed false and
					// records the action as Ex with FAILURE history, although the price and order
					// id above were already overwritten.
					smsprebillBean.setMaxPrice(Double.parseDouble(max_price));
					smsprebillBean.setMinPrice(Double.parseDouble(min_price));
					smsprebillBean.setUsrMsg(user_msg);					

					voStatus = "SUCCESS";
					// A failure to store the action is only logged and leaves proceed true.
					try {
						//store to wipay_action table
						WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "VO", proceed);
					} catch (Exception e) {
						log.error("M : " + smsprebillBean.getMSISDN() + " | Exception while storing wipay_action : " + e);
					}					
					
				}
				
				// This point is reached only after an accepted order, so the history status is
				// SUCCESS and the detail is the full merchant JSON.
				try {
					HistoryEventsDAO.storeSMSHistory(smsprebillBean,
							HistoryEvents.SMS_VALIDATE_ORDER_RESP.toString(),
							HistoryEvents.SMS_VALIDATE_ORDER_RESP.val(),
							voStatus, smsprebillBean.getErrorCode(),
							respJSON.toString());
				} catch (Exception e) {
					log.error("Exception in storing history table SMS_VALIDATE_ORDER_RESP  : "
							+ e);
				}			
				
			} else {
				smsprebillBean.setProceed(false);
			}
		} catch (Exception e) {
			
			// Each recording step has its own try, so if the action store fails the history row is
			// still attempted and the original exception is still logged.
			try {
				smsprebillBean.setProceed(false);
				//store to wipay_action table
				WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "VO", "Ex");
			} catch (Exception e1) {
				log.error("M : " + smsprebillBean.getMSISDN() + " | Exception while storing wipay_action : " + e1);
			}
			
			try {
				HistoryEventsDAO.storeSMSHistory(smsprebillBean,
					HistoryEvents.SMS_VALIDATE_ORDER_RESP.toString(),
					HistoryEvents.SMS_VALIDATE_ORDER_RESP.val(),
					"FAILURE", smsprebillBean.getErrorCode(),
					e.getMessage());
			} catch (Exception e1) {
				log.error("Exception in storing history table SMS_VALIDATE_ORDER_RESP FAILURE : "+ e1);
			}
			
			log.error(smsprebillBean.getMSISDN() + " - Exception while processing validateRequestMO : " + e);
			e.printStackTrace();
		}

		log.info("M: " + smsprebillBean.getMSISDN() + " - validateRequestVO end " );
		return smsprebillBean;
	}
	
	/**
	 * The checks run in order and the first failure returns at once; proceed ends true only if
	 * every check passes.
	 */
	public static SMSPreBillBean validateRequest(SMSPreBillBean smsprebillBean) {

		try {

			// This runs before the checks below, which read the keyword match and the merchant
			// name from the bean.
			SMSBillUtility.getMsgDetails(smsprebillBean);

			// 1. check whether keyword is present in the MESSAGE
			if (!smsprebillBean.isKeywordMatch()) {
				// A keyword miss sets only the message texts and no error code.
				smsprebillBean.setProceed(false);
				smsprebillBean.setErrorMSG("keyword not matched");
				smsprebillBean.setHistoryStatusMSG("keyword not matched");
				log.info(" <-------- keyword not matched ----->| M : " + smsprebillBean.getMSISDN() + " |sgroup_name:"	+ smsprebillBean.getMerchantName() + "| keyword "
						+ smsprebillBean.getFoundkeyword());
				return smsprebillBean;
			}
			
			// 2. Check merchant
			if (smsprebillBean.getMerchantName() == null || smsprebillBean.getMerchantName().equals("")) {
				// A null or empty merchant name means the found keyword maps to no merchant for
				// this telco; the same text goes into both the error message and the history
				// message.
				smsprebillBean.setProceed(false);
				smsprebillBean.setErrorMSG("The Keyword "
						+ smsprebillBean.getFoundkeyword() + " for "
						+ smsprebillBean.getTelcoName()
						+ " is not configured for Any Merchant");
				smsprebillBean.setHistoryStatusMSG("The Keyword "
						+ smsprebillBean.getFoundkeyword() + " for "
						+ smsprebillBean.getTelcoName()
						+ " is not configured for Any Merchant");
				log.info(smsprebillBean.getErrorMSG() + " | M : " + smsprebillBean.getMSISDN() + " |sgroup_name:" + smsprebillBean.getMerchantName());
				return smsprebillBean;
			}			
			
			// 3. Check the billing applicable with keyword
			if (!SMSBillUtility.isBillApplicable(smsprebillBean)) {
				// The same unavailable-service text is used for the error, encoded and history
				// messages under code 9999.
				smsprebillBean.setProceed(false);
				smsprebillBean.setErrorCode("9999");
				smsprebillBean.setErrorMSG("Hello User! Sorry currently this service is unavailable for your operators.");
				smsprebillBean.setEncodeMsg("Hello User! Sorry currently this service is unavailable for your operators.");
				smsprebillBean.setHistoryStatusMSG("Hello User! Sorry currently this service is unavailable for your operators.");
				log.info(" M : " + smsprebillBean.getMSISDN() + " |sgroup_name:" + smsprebillBean.getMerchantName());
				return smsprebillBean;
			}
			
			// Proceed is set true here, before the remaining checks, and each later check puts it
			// back to false when it rejects the request.
			smsprebillBean.setProceed(true);

			boolean validMsisdn = true;

			// 4. If merchant not in production, only white-listed MSISDNs are accepted
			if (!SMSBillUtility.isProductionApplForMerchant(smsprebillBean)) {
				HashSet whiteListNumbers = SMSBillUtility.getWhiteListMSISDNSet(smsprebillBean.getConnection(), smsprebillBean.getMerchantId());
				log.info("M:" + smsprebillBean.getMSISDN() + " : whiteListNumbers::" + whiteListNumbers);
				validMsisdn = true;
				// A null whitelist lets every MSISDN through; otherwise the MSISDN must be in the
				// set, so a number absent from a two-entry list gets code 9999 and is refused.
				if (whiteListNumbers != null && !whiteListNumbers.contains(smsprebillBean.getMSISDN())) {
					validMsisdn = false;
				}

				if (!validMsisdn) {
					smsprebillBean.setProceed(false);
					smsprebillBean.setErrorCode("9999");
					smsprebillBean.setEncodeMsg("Hello User! this operator not in production.");
					smsprebillBean.setErrorMSG("Hello User! this operator not in production.");
					smsprebillBean.setHistoryStatusMSG("Hello User! this operator not in production.");
					log.info("M : " + smsprebillBean.getMSISDN()
							+ " Err:"
							+ smsprebillBean.getEncodeMsg()
							+ "|sgroup_name:" + smsprebillBean.getMerchantName());
					return smsprebillBean;
				}
			}
			
			// If circle check is applicable for given MSISDN
			if (SMSBillUtility.isCircleCheckApplicable(smsprebillBean)) {
				// 5. circle check
				if (!SMSBillUtility.isCircleApplicableMerchant(smsprebillBean)) {
					// A circle rejection sets proceed false but leaves the error code and messages
					// as they were.
					smsprebillBean.setProceed(false);
					log.info(" M : " + smsprebillBean.getMSISDN() + " |sgroup_name:"
							+ smsprebillBean.getMerchantName() + "| circle ::"
							+ smsprebillBean.getCircleName());
					return smsprebillBean;
				}
				smsprebillBean.setProceed(true);
			}
			

			// 6 duplicate check
			boolean isDuplicateRequest = SMSBillUtility.isDuplicateRequest(smsprebillBean.getConnection(), smsprebillBean.getMSISDN(), smsprebillBean.getMerchant_transId(), smsprebillBean.getLog_info());
			// The duplicate lookup is given the MSISDN and the merchant transaction id; a hit is
			// refused with code V037.
			if (isDuplicateRequest) {
				log.info(smsprebillBean.getLog_info() + " | M : " + smsprebillBean.getMSISDN() + " | MTX_ID : " + smsprebillBean.getMerchant_transId()+ " | Blocked due to duplicate request...");
				smsprebillBean.setProceed(false);
				smsprebillBean.setErrorCode("V037");
				smsprebillBean.setErrorMSG(WipayErrorCodes.getError("V037"));
				smsprebillBean.setEncodeMsg(WipayErrorCodes.getError("V037"));
				smsprebillBean.setHistoryStatusMSG(WipayErrorCodes.getError("V037"));
				// Among the rejections in this method, only the duplicate path also turns the
				// callback flag off.
				smsprebillBean.setFireCB(false);
				return smsprebillBean;
			}

		} catch (Exception e) {
			// Any exception ends validation with proceed false, and no error code or message is
			// set here.
			smsprebillBean.setProceed(false);
			log.error("Exception while processing smsprebillBean : " + e);
			e.printStackTrace();
		}
		return smsprebillBean;
	}	
}
