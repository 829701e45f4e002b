/*
 * Labels written to history records for each step of subscription, billing, payment, sign-in and
 * messaging flows. Each constant holds its label, which val() returns. The labels are not unique:
 * NEW, RENEWAL and GRACE all return "Subscription state", so a label cannot be mapped back to a
 * single constant.
 */
package com.pelrolor.cbqueue.utils;

public enum HistoryEvents {
	INITIATED("I"),
	SYSTEMCANCEL("SC"),
	PENDING("PD"),
	PARKING("P"),
	PARKINGEXIT("PE"),
	NEW("Subscription state"),
	RENEWAL("Subscription state"),
	GRACE("Subscription state"),
	SUSPEND("S"),
	UNSUB("U"),
	CHURN("C"),
	EVENT("E"),
	UNKNOWN("UK"),
	CGCANCEL("CGC"),
	FT_NEW("FTN"),
	BILLREQUEST("v1-Bill"),
	BILLREQUESTW("v2-Bill"),
	SMSBILLREQUEST("mo callback from telco"),
	USR_AUTH("User authentication"),
	SIGNIN_REQUEST("google signin request"),
	SIGNIN_RESPONSE("google signin response"),
	BROWSER_COOKIES("Browser cookies exists"),
	API_VALIDATION("API Validation"),
	PREBILL_VALIDATION("Prebill Validation"),
	VALIDATEORDER("Validate order"),
	PAYMENT_REQUEST("Payment request to operator"),
	PAYMENT_CALLBACK("Payment status callback from operator"),
	PAYMENT_REDIRECTION("Payment status redirection from operator"),
	REVENUE("Storing in revenue table"),
	MERCHANT_CB("merchant callback"),
	MERCHATN_RD("merchant redirection"),
	LPREQUEST("landing page request"),
	INIT_SUB_REQ("paytm init sub request"),
	INIT_SUB_RESP("paytm init sub response"),
	SMS_BILLREQUEST("voda_54767"),
	PRICE_VALIDATION("Price validation"),
	BALANCE_CHECK_REQ("Balance check request"),
	BALANCE_CHECK_RESP("Balance check response"),
	OPERATOR_BILL_REQ("Bill request to operator"),
	OPERATOR_BILL_RESP("Bill response from operator"),
	SMS_VALIDATE_ORDER_REQ("Validate order request to merchant"),
	SMS_VALIDATE_ORDER_RESP("Validate order response from merchant"),
	BILLSUCCESS("SUCCESS"),
	BILLFAILURE("FAILURE"),
	
	MTREQUEST("User message request"),
	MTRESPONSE("User message response");

	/**
	 * Set once by the constructor. The field is package-visible, so code in this package can
	 * reassign it.
	 */
	String event = "";

	HistoryEvents(String event) {
		this.event = event;
	}

	public String val() {
		return this.event;
	}
}
