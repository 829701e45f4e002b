/*
 * Declares the contract for billing one charge request for an operator, returning the outcome as a
 * String; implementations pick the form whose arguments they need.
 */
package com.pelrolor.cbqueue.billing;

import com.pelrolor.cbqueue.beans.ParamsBean;

public interface OperatorBillingProcessor {
	
	/**
	 * The shorter form takes an int timeRes and leaves out the access key, payment, renewal,
	 * channel, device and app fields.
	 */
	public String processBilling(String msisdn, String transId, double price,
			String telcoName, String clientTranID, String data, int merchantID,
			String codeName, int circleID, int opCode, int parID,
			String circleName, String bbsdelapiVersion, int initType,
			String LOG_INFO, String txnFoundFlag, String requestOrigin,
			String code, String keyword, long timeStamp, int timeRes,
			String receiveTime, int successReport, String processingDate,
			String tokenId, ParamsBean paramsBean);
	
	/**
	 * The longer form drops timeRes and adds an access key, payment time, renew status, an
	 * immediate-charge flag, channel, IMEI, OS type and info, and app id and state.
	 */
	public String processBilling(String msisdn, String transId, double price,
			String telcoName, String clientTranID, String data, int merchantID,
			String codeName, int circleID, int opCode, int parID,
			String circleName, String bbsdelapiVersion, int initType,
			String LOG_INFO, String txnFoundFlag, String requestOrigin,
			String code, String keyword, long timeStamp, String receiveTime,
			String accessKey, int successReport, String processingDate,
			String tokenId, String paymentTime, String renewStatus,
			boolean immdChargeID, String channel, String imeiNo, int osType,
			String osInfo, int appId, String appState, ParamsBean paramsBean);
}
