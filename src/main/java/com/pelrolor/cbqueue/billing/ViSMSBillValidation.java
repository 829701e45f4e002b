/*
 * Runs the pre-billing checks on an SMSPreBillBean and writes every result back into that same
 * bean, which both methods return. validateRequest tests a chain of gates: keyword match,
 * configured merchant, operator applicability, a whitelist when the merchant is not in production,
 * circle rules, and duplicate requests. The first gate that fails sets proceed to false, fills in
 * the error fields and returns early. validateRequestVO rejects a low-balance duplicate, asks the
 * merchant to validate the order, and copies the order id and price range from the JSON reply into
 * the bean. For approved replies it also records a wipay action and a history event.
 */
package com.pelrolor.cbqueue.billing;

import com.pelrolor.cbqueue.DAO.HistoryEventsDAO;
import com.pelrolor.cbqueue.beans.SMSPreBillBean;
import com.pelrolor.cbqueue.utils.HistoryEvents;
import com.pelrolor.cbqueue.utils.ViSMSBillUtility;
import com.pelrolor.cbqueue.utils.WiPayActionDAO;
import com.pelrolor.cbqueue.utils.WipayErrorCodes;

import java.util.HashSet;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class ViSMSBillValidation {

	static Logger log = Logger.getLogger("ViSMSBillValidation");

	public static SMSPreBillBean validateRequestVO(SMSPreBillBean smsprebillBean) {
		try {
			 
			// This check runs before the merchant is contacted. A B104 result returns with no
			// merchant call and no action or history record.
			if(ViSMSBillUtility.isLowBalanceDupRequest(smsprebillBean, smsprebillBean.getMSISDN())){	
				smsprebillBean.setErrorCode("B104");
				smsprebillBean.setErrorMSG(WipayErrorCodes.getError("B104"));
				smsprebillBean.setEncodeMsg(WipayErrorCodes.getError("B104"));
				smsprebillBean.setHistoryStatusMSG(WipayErrorCodes.getError("B104"));
				smsprebillBean.setProceed(false);
				return smsprebillBean;
			}
		    JSONObject respJSON = null;
		    log.info("M: "+smsprebillBean.getMSISDN());
			try {
				log.info("order_id::::::::::::::::::: "+smsprebillBean.getMerchant_transId());
				// Any exception from the merchant call is caught here and leaves respJSON null,
				// which the else branch below turns into proceed false.
				respJSON = ViSMSBillUtility.validateOrderWithMerchant(smsprebillBean.getConnection(),
						smsprebillBean.getMSISDN(), smsprebillBean.getTransId()+"",
						smsprebillBean.getPrice(), smsprebillBean.getTelcoName(),
						smsprebillBean.getMSG(), smsprebillBean.getMerchantId()+"", smsprebillBean.getMSISDN(),
						smsprebillBean.getDest(), smsprebillBean.getMerchant_transId(), smsprebillBean.getCircleId(),
						smsprebillBean.getCircleName(), smsprebillBean.getMobileBean().getOp_id(), smsprebillBean.getNode(),
						smsprebillBean.getErrorMSG());
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			log.info("M: "+smsprebillBean.getMSISDN() +" -  respJSON : " +respJSON);
			if(respJSON!=null){
				// A missing "proceed" key counts as "false". The comparison ignores case, so
				// "TRUE" also passes.
				String proceed = respJSON.optString("proceed", "false");
				String voStatus = "";
				if(!proceed.equalsIgnoreCase("true")){
					smsprebillBean.setProceed(false);
					String user_msg = respJSON.optString("user_msg", "");
					smsprebillBean.setUsrMsg(user_msg);
					voStatus ="FAILURE";
					// A refusal returns here, before the wipay action and history records, so only
					// approved replies reach them.
					return smsprebillBean;
				}else{
					smsprebillBean.setProceed(true);
					String order_id = respJSON.optString("order_id", "");
					String max_price = respJSON.optString("max_price", "");
					String min_price = respJSON.optString("min_price", "");
					String user_msg = respJSON.optString("user_msg", "");
					// max_price becomes both the price and the original price. For example,
					// max_price "10" and min_price "5" give price "10", maxPrice 10.0 and minPrice
					// 5.0. An empty or non-numeric value makes parseDouble throw, which reaches
					// the outer catch: proceed becomes false and the action is stored as "Ex".
					smsprebillBean.setPrice(max_price);
					smsprebillBean.setOrgPrice(max_price);
					smsprebillBean.setMerchant_transId(order_id);
					smsprebillBean.setMaxPrice(Double.parseDouble(max_price));
					smsprebillBean.setMinPrice(Double.parseDouble(min_price));
					smsprebillBean.setUsrMsg(user_msg);
					voStatus ="SUCCESS";
				}
				
				try{
					// The raw proceed string is stored. A failure to store is only logged and does
					// not change proceed.
					WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "VO", proceed);
				}catch(Exception e){
					log.error("M : "+smsprebillBean.getMSISDN()+" | Exception while storing wipay_action : "+e);	
				}
				try {
					// The full JSON reply is kept with the history event.
					HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.SMS_VALIDATE_ORDER_RESP.toString(), HistoryEvents.SMS_VALIDATE_ORDER_RESP.val(),
							voStatus, smsprebillBean.getErrorCode(), respJSON.toString());
				} catch (Exception e2) {
					log.error("Exception in storing history table SMS_VALIDATE_ORDER_RESP  : "+e2);
				}
			}
			else{
				smsprebillBean.setProceed(false);
			}
		} catch (Exception e) {
			
			// Proceed is cleared before the "Ex" action and the FAILURE history with the exception
			// message are stored, so the result stands even if both stores fail.
			try {
				smsprebillBean.setProceed(false);
				WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "VO", "Ex");
			} catch (Exception e2) {
				log.error("M : "+smsprebillBean.getMSISDN()+" | Exception while storing wipay_action : "+e2);	
			}
			try {
				
				HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.SMS_VALIDATE_ORDER_RESP.toString(), HistoryEvents.SMS_VALIDATE_ORDER_RESP.val(),
						"FAILURE" , smsprebillBean.getErrorCode(), e.getMessage());
			} catch (Exception e2) {
				log.error("Exception in storing history table SMS_VALIDATE_ORDER_RESP FAILURE : "+e2);
			}
			log.error(smsprebillBean.getMSISDN() + " - Exception while processing validateRequestMO : " + e);	
			e.printStackTrace();
		}
		log.info("M: "+smsprebillBean.getMSISDN()+" - validateRequestVO end ");
		return smsprebillBean;
	}

	public static SMSPreBillBean validateRequest(SMSPreBillBean smsprebillBean) {
			try {
				log.info("Vi_SMSBillUtility");
				// Fills in the keyword match and merchant details that the following checks read,
				// so it must run first.
				ViSMSBillUtility.getMsgDetails(smsprebillBean);
				if(!smsprebillBean.isKeywordMatch()){
					smsprebillBean.setProceed(false);
					smsprebillBean.setErrorMSG("keyword not matched");
					smsprebillBean.setHistoryStatusMSG("keyword not matched");
					log.info(" <-------- keyword not matched ----->"+"| M : "+smsprebillBean.getMSISDN()+" |sgroup_name:"+smsprebillBean.getMerchantName()+
								"| keyword "+smsprebillBean.getFoundkeyword());
					return smsprebillBean;
				}
				// A keyword can match while no merchant is configured for it; a null or empty
				// merchant name covers that case.
				if(smsprebillBean.getMerchantName()==null || smsprebillBean.getMerchantName().equals("")){
					smsprebillBean.setProceed(false);
					smsprebillBean.setErrorMSG("The Keyword "+smsprebillBean.getFoundkeyword()+" for "+
							smsprebillBean.getTelcoName()+" is not configured for Any Merchant");
					smsprebillBean.setHistoryStatusMSG("The Keyword "+smsprebillBean.getFoundkeyword()+" for "+
							smsprebillBean.getTelcoName()+" is not configured for Any Merchant");
					log.info(smsprebillBean.getErrorMSG()+" | M : "+smsprebillBean.getMSISDN()+" |sgroup_name:"+smsprebillBean.getMerchantName());
					return smsprebillBean;
				}
				if(!ViSMSBillUtility.isBillApplicable(smsprebillBean)){
					smsprebillBean.setProceed(false);
					smsprebillBean.setErrorCode("9999");
					smsprebillBean.setErrorMSG("Hello User! Sorry currently this service is unavailable for your operators.");
					smsprebillBean.setEncodeMsg("Hello User! Sorry currently this service is unavailable for your operators.");
					smsprebillBean.setHistoryStatusMSG("Hello User! Sorry currently this service is unavailable for your operators.");
					log.info(" M : "+smsprebillBean.getMSISDN()+" |sgroup_name:"+smsprebillBean.getMerchantName());
					return smsprebillBean; 
				}
				// Proceed starts as true here, so each later gate only has to turn it off.
				smsprebillBean.setProceed(true);
				//check for operator is in production
				if(!ViSMSBillUtility.isProductionApplForMerchant(smsprebillBean)){
			
					 // The whitelist is read only for merchants not in production. A null set lets
					 // every MSISDN through, while a non-null set blocks any number not in it, so
					 // an empty set blocks everyone.
					 HashSet whiteListNumbers = ViSMSBillUtility.getWhiteListMSISDNSet(smsprebillBean.getConnection(), smsprebillBean.getMerchantId());
					 log.info("M:"+smsprebillBean.getMSISDN()+" : whiteListNumbers::" + whiteListNumbers);
					 if (whiteListNumbers != null) {
						if( !whiteListNumbers.contains(smsprebillBean.getMSISDN())){
							smsprebillBean.setProceed(false);
							smsprebillBean.setErrorCode("9999");
							smsprebillBean.setEncodeMsg("Hello User! this operator not in production.");
							smsprebillBean.setErrorMSG("Hello User! this operator not in production.");
							smsprebillBean.setHistoryStatusMSG("Hello User! this operator not in production.");
							log.info("M : "+smsprebillBean.getMSISDN()+" Err:"+smsprebillBean.getEncodeMsg()+"|"
									+ "sgroup_name:"+smsprebillBean.getMerchantName());
							return smsprebillBean;
						}
					 }
				}
				
				// A request outside the merchant's circles stops here with proceed false but no
				// error code or message set.
				if(ViSMSBillUtility.isCircleCheckApplicable(smsprebillBean)){
					if (!ViSMSBillUtility.isCircleApplicableMerchant(smsprebillBean)) {
						smsprebillBean.setProceed(false);
						log.info(" M : "+smsprebillBean.getMSISDN()+" |sgroup_name:"+smsprebillBean.getMerchantName()+
								"| circle ::"+smsprebillBean.getCircleName());
						return smsprebillBean;
					}
					smsprebillBean.setProceed(true);
				}
				// Duplicates are keyed by MSISDN and merchant transaction id. A duplicate gets
				// V037 and also turns off the callback through setFireCB(false).
				boolean isDupReq = ViSMSBillUtility.isDuplicateRequest(smsprebillBean.getConnection(), smsprebillBean.getMSISDN(), smsprebillBean.getMerchant_transId(), smsprebillBean.getLog_info());
				
				if (isDupReq) {
					log.info(smsprebillBean.getLog_info()+" | M : "+smsprebillBean.getMSISDN()+" | MTX_ID : "+smsprebillBean.getMerchant_transId()+
							" | Blocked due to duplicate request...");

					smsprebillBean.setProceed(false);
					smsprebillBean.setErrorCode("V037");
					smsprebillBean.setErrorMSG(WipayErrorCodes.getError("V037"));
					smsprebillBean.setEncodeMsg(WipayErrorCodes.getError("V037"));
					smsprebillBean.setHistoryStatusMSG(WipayErrorCodes.getError("V037"));
					smsprebillBean.setFireCB(false);
					return smsprebillBean;
				}
			
		} catch (Exception e) {
			// An exception here stops the request, whatever checks it had passed.
			smsprebillBean.setProceed(false);
			log.error("Exception while processing smsprebillBean : "+e);
			e.printStackTrace();
		}
		// With no early return and no exception, proceed is still the true set before the
		// production check.
		return smsprebillBean;
	}

	

}
