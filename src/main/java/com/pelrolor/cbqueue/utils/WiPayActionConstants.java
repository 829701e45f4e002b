/*
 * Holds the string codes for WiPay actions, operator callback events, consent steps, outcomes and
 * channels. The class has no state and cannot be instantiated.
 */
package com.pelrolor.cbqueue.utils;

public class WiPayActionConstants {

	private WiPayActionConstants() {
	}
	
	
	/**
	 * Field names and values differ in places: LPYREQUEST holds "LANDINGPAGEYES" and NEW holds
	 * "OP_CB_NEWSUB". Code that compares strings sees only the value, so renaming a field is
	 * harmless but changing a value is not.
	 */
	public static final String BILLREQUEST = "BILLREQUEST";
	public static final String LPYREQUEST = "LANDINGPAGEYES";
	public static final String LPBREQUEST = "LANDINGPAGEBACK";
	
	
	public static final String VALIDORDER = "VALIDORDER";
	public static final String INVALIDORDER = "INVALIDORDER";
	
	public static final String INPUTERROR = "INPUTERROR";
	public static final String BILLERROR = "BILLERROR";
	public static final String BILLSUCCESS = "BILLSUCCESS";
	
	public static final String LANDINGPAGE = "LANDINGPAGE_REQ";
	// Operator callback actions
	public static final String NEW = "OP_CB_NEWSUB";
	/**
	 * All operator callback codes share the OP_CB_ prefix, which the OP_CB field holds on its own.
	 */
	public static final String RENEWAL = "OP_CB_RENEWAL";
	public static final String CHURN = "OP_CB_CHURN";
	public static final String GRACE = "OP_CB_GRACE";
	public static final String PENDING = "OP_CB_PENDING";
	public static final String PARKING = "OP_CB_PARKING";
	public static final String PARKINGEXIT = "OP_CB_PARKINGEXIT";
	public static final String SUSPEND = "OP_CB_SUSPEND";
	public static final String SYSTEMCANCEL = "OP_CB_SYSTEMCANCEL";
	public static final String UNKNOWN = "OP_CB_UNKNOWN";
	public static final String UNSUB = "OP_CB_UNSUB";
	
	public static final String CG = "CG_REQ";
	public static final String CGREQUEST = "CGREQUEST";
	public static final String CGACKYES = "CG_ACK_YES";
	public static final String CGACKNO = "CG_ACK_NO";
	public static final String CGACKERR = "CG_ACK_ERROR";
	public static final String CGACK = "CG_ACK";
	
	public static final String MCallBack = "MERCHANT_CB";
	
	public static final String MRedirection = "MERCHANT_RD";
	
	public static final String BILLFAILURE = "BILLFAILURE";
	public static final String CONSENT_FAIL = "CONSENT_FAIL";
	
	public static final String LOW_BAL = "LOW_BAL";
	public static final String OTHERS = "OTHERS";
	public static final String FORCELP = "FORCED";
	
	public static final String OP_CB = "OP_CB";
	
	public static final String CONFIGURED = "CONFIGURED";
	
	/**
	 * UN_SUB holds "UNSUB", while UNSUB above holds "OP_CB_UNSUB", so the two are different codes.
	 */
	public static final String UN_SUB = "UNSUB";
	
	public static final String UNSUBAPI = "UNSUBAPI";
	
	public static final String SMS = "SMS";
	public static final String USSD = "USSD";
	
	/**
	 * These two fields are not final, so an assignment anywhere changes the value that every later
	 * reader sees.
	 */
	public static String VALIDATEORDER = "VALIDATEORDER";
	public static String BYPASS = "BYPASS";
	
	public static final String TEXTCGREQ = "TEXT_CG_REQ";
	public static final String THROUGHLP = "THROUGH_LP";
	public static final String SUCCESS   = "SUCCESS";
	public static final String FAILURE   = "FAILURE";
	/**
	 * The value is the mixed-case "Vi". String.equals is case-sensitive, so "VI" would not match.
	 */
	public static final String VI   = "Vi";

}
