/*
 * Mutable holder for one USSD exchange: subscriber, order and transaction ids, operator and
 * gateway details, message texts and session id. It also carries a JDBC Connection and the servlet
 * request and response. Other code fills and reads it through setters and getters. getLogInfo
 * builds a fixed summary line from three of the fields instead of returning the stored value.
 */
package com.pelrolor.cbqueue.beans;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class USSDBean {

	private String mid="";
	private String MSISDN="";
	private String ussd_msg="";
	private String order_id="";
	private String country_code="";
	private String op_name="";
	/**
	 * Only held here. The bean has no close method, so releasing the connection is up to whoever
	 * set it.
	 */
	private Connection con=null;
	private String logInfo="";
    private boolean proceed 	  	= true;
	/**
	 * Starts at "S100" rather than an empty string, so a fresh bean already reports that code
	 * until setErrorCode changes it.
	 */
	private String errorCode		= "S100";
	private String gatewayIP="";
	private String ShortCode="";
	private String keyword="";
	private String inBoundMessage="";
	private String trans_id="";
	private String ussd_action="";
	private String delivery_status="";
	private String calllback_data="";
	private String sessionID="";
	/**
	 * No access modifier, so classes in the same package can read and replace these two directly,
	 * bypassing the setters.
	 */
	HttpServletRequest request 	= null;
	HttpServletResponse response= null;
    
	private int op_id=0;
	private String via="";
	public String getVia() {
		return via;
	}

	public void setVia(String via) {
		this.via = via;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public int getOp_id() {
		return op_id;
	}

	public void setOp_id(int op_id) {
		this.op_id = op_id;
	}

	public String getUssd_action() {
		return ussd_action;
	}

	public void setUssd_action(String ussd_action) {
		this.ussd_action = ussd_action;
	}

	public String getDelivery_status() {
		return delivery_status;
	}

	public void setDelivery_status(String delivery_status) {
		this.delivery_status = delivery_status;
	}

	public String getCalllback_data() {
		return calllback_data;
	}

	public void setCalllback_data(String calllback_data) {
		this.calllback_data = calllback_data;
	}

	public String getTrans_id() {
		return trans_id;
	}

	public void setTrans_id(String trans_id) {
		this.trans_id = trans_id;
	}

	public String getInBoundMessage() {
		return inBoundMessage;
	}

	public void setInBoundMessage(String inBoundMessage) {
		this.inBoundMessage = inBoundMessage;
	}

	public String getShortCode() {
		return ShortCode;
	}

	public void setShortCode(String shortCode) {
		ShortCode = shortCode;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getGatewayIP() {
		return gatewayIP;
	}

	public void setGatewayIP(String gatewayIP) {
		this.gatewayIP = gatewayIP;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public boolean isProceed() {
		return proceed;
	}

	public void setProceed(boolean proceed) {
		this.proceed = proceed;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Built on each call from MSISDN, order_id and trans_id. For example, "123", "A1" and "T9"
	 * give "M:123 :order_id:A1 :trans_id:T9". The value passed to setLogInfo is never returned
	 * here and appears only in toString.
	 */
	public String getLogInfo() {
		return "M:"+MSISDN+" :order_id:"+order_id+" :trans_id:"+trans_id;
	}

	public void setLogInfo(String logInfo) {
		this.logInfo = logInfo;
	}

	public Connection getCon() {
		return con;
	}

	public void setCon(Connection con) {
		this.con = con;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMSISDN() {
		return MSISDN;
	}

	public void setMSISDN(String mSISDN) {
		MSISDN = mSISDN;
	}

	public String getUssd_msg() {
		return ussd_msg;
	}

	public void setUssd_msg(String ussd_msg) {
		this.ussd_msg = ussd_msg;
	}

	
	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public String getOp_name() {
		return op_name;
	}

	public void setOp_name(String op_name) {
		this.op_name = op_name;
	}

	/**
	 * Prints only the fields from mid through gatewayIP plus the request and response. ShortCode,
	 * keyword, inBoundMessage, trans_id, ussd_action, delivery_status, calllback_data, sessionID,
	 * op_id and via do not appear. The stored logInfo is printed, not the getLogInfo summary.
	 */
	@Override
	public String toString() {
		return "USSDBean [mid=" + mid + ", MSISDN=" + MSISDN + ", ussd_msg="
				+ ussd_msg + ", order_id=" + order_id + ", country_code="
				+ country_code + ", op_name=" + op_name + ", con=" + con
				+ ", logInfo=" + logInfo + ", proceed=" + proceed
				+ ", errorCode=" + errorCode + ", gatewayIP=" + gatewayIP
				+ ", request=" + request
				+ ", response=" + response + "]";
	}
	
	
}
