/*
 * Mutable per-request holder for one SMS billing request: subscriber and message text, merchant
 * and content ids, price text and limits, and status flags. It also carries live resources: a JDBC
 * Connection, the servlet request and response, the ServletContext and a MobileBean. Other code
 * fills it through setters and reads it back through getters. The proceed and keyMatch flags and
 * the error fields record how far handling got. Its only logic is releaseCon, which closes and
 * drops the held Connection, and toString, which prints every instance field.
 */
package com.pelrolor.cbqueue.beans;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SMSPreBillBean
{
	/**
	 * Five public static tag strings, numbered 1 to 5, readable by other classes without an
	 * instance and not part of any bean's state or toString output.
	 */
	public final static String LOG_FIND_TAG = "WATCH-ME-1" ;
	public final static String LOG_FIND_TAG_PRI_2 = "WATCH-ME-2" ;
	public final static String LOG_FIND_TAG_PRI_3 = "WATCH-ME-3" ;
	public final static String LOG_FIND_TAG_PRI_4 = "WATCH-ME-4" ;
	public final static String LOG_FIND_TAG_PRI_5 = "WATCH-ME-5" ;
	
	/**
	 * String fields default to empty strings and numbers to zero, so getters return non-null text
	 * until a setter stores null.
	 */
	private String telcoName 	  	= "";
	private String msisdn 		 	= "";
	private String msg 			  	= "";
	private String dest 	     	= "";
	private String circleName 	 	= "";
	private String country 		  	= "";
	private int merchantId 		   	= 0;
	private int telcoId 			= 0;
	private int repush_time 		= 0;
	private long transid 			= 0;
	/**
	 * No initializer, so getRequestTime returns null, and toString prints "requestTime=null",
	 * until setRequestTime is called.
	 */
	private Timestamp requestTime	;
	private String merchantName 	= "";
	/**
	 * Prices are kept as text: a fresh bean returns "0.0" from getPrice but "" from getOrgPrice,
	 * so callers must parse before comparing and must handle the empty case.
	 */
	private String price 			= "0.0" ;
	private String orgprice		 	= "" ;
	private String encode_msg 		= "" ;
	private String price_pattern	= "" ;
	private String keyword_pattern	= "" ;
	private String qs=	"";
	
	/**
	 * The bean only holds this reference and never opens it. Closing it is left to releaseCon or
	 * to whoever set it.
	 */
	private Connection connection 		=	null;
	/**
	 * Boxed Doubles starting at 0.0. setMinPrice or setMaxPrice with null stores null, and a
	 * caller that unboxes the getter result into a double would then get a NullPointerException.
	 */
	private Double min_price			= 	0.0 ;
	private Double max_price			= 	0.0 ;
	private boolean firecb   			= 	false;
	private boolean priceappl 			= 	false;
	
	/**
	 * Stored references to the live servlet objects. toString prints them through their own
	 * toString.
	 */
	private HttpServletRequest request 	= null ;
	private HttpServletResponse response= null ;	
	
    // if this flag set false then no further process will carry 
    // over 	
	private boolean proceed 	  	= true;
	
    // this flag set to false when SMS has bad keyword
    // is false need to send failure mt	
	private boolean keyMatch    	= true;
 
	/**
	 * Starts empty, not null. Whatever code is set here is left to the callers.
	 */
	private String errorCode		= "";
	private ServletContext application		=null;
	private MobileBean mb	   				=null;
	private String stime				  	="";
	private String contenttypeId			="";
	private String contentId				="";
	private String cpId						="";
	private String url_resp					="";
	private String pricepart				="";
    /**
     * partialbillflag and circleId start as the text "0", not as empty strings like the other
     * string fields, so an emptiness test does not tell whether they were set.
     */
    private String partialbillflag			="0";
    private String smsBillingproviderUrl	="";
    private String errorMsg	  				="";
    private String foundkeyword				="";
    private String circleId					="0";
    private String smscbUrl					="";
    private String merchant_transId			="";
    private String merchant_callback_url	="";
    private String contentName				="";
    private String defaultPSMSMTErrorMsg	="";
    private String remoteAddress			="";
    private String title					="";
    private String trackerId	  			="";
    private String order_id					="";
	private boolean isSyncResp 				=false;
    private String log_info					="";
	/**
	 * Together with proceed and keyMatch, one of only three booleans here that start true. The
	 * others start false.
	 */
	private boolean checkRupushTime			=true ;
	private boolean bg_notification			=false;
	private boolean isFireValidateOrder		=false;
	private String usrMsg					="";
	private String tenantId					="";
	private String tenantDefaultMerchant  	="";
	private int billingProviderID=0;
	private String billingProviderName="";
	private String shortCode ="";
	private int node=0	;
	private String historyStatusMSG="";

	public String getHistoryStatusMSG() {
		return historyStatusMSG;
	}

	public void setHistoryStatusMSG(String historyStatusMSG) {
		this.historyStatusMSG = historyStatusMSG;
	}

	public int getNode() {
		return node;
	}

	public void setNode(int node) {
		this.node = node;
	}

	public String getShortCode() {
		return shortCode;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	public int getBillingProviderID() {
		return billingProviderID;
	}

	public void setBillingProviderID(int billingProviderID) {
		this.billingProviderID = billingProviderID;
	}

	public String getBillingProviderName() {
		return billingProviderName;
	}
	/**
	 * Closes the held Connection if there is one and clears the field, so a second call finds null
	 * and does nothing.
	 */
	public void releaseCon(){
		try {
			if( this.connection != null ){
				this.connection.close();
			}
			// Clearing the reference keeps getConnection and toString from handing out a closed
			// connection after release.
			this.connection = null;	
		}catch(SQLException e) {
			// If close throws, control jumps here before the field is cleared. The stack trace is
			// printed, the reference stays set, and no exception reaches the caller.
			e.printStackTrace();
		}		
	}
	public void setBillingProviderName(String billingProviderName) {
		this.billingProviderName = billingProviderName;
	}

	public String getTenantDefaultMerchant() {
		return tenantDefaultMerchant;
	}
	public void setTenantDefaultMerchant(String tenantDefaultMerchant) {
		this.tenantDefaultMerchant = tenantDefaultMerchant;
	}
	
	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getUsrMsg() {
		return usrMsg;
	}

	public void setUsrMsg(String usrMsg) {
		this.usrMsg = usrMsg;
	}

	public boolean isFireValidateOrder() {
		return isFireValidateOrder;
	}

	public void setFireValidateOrder(boolean isFireValidateOrder) {
		this.isFireValidateOrder = isFireValidateOrder;
	}

	public boolean isBg_notification() {
		return bg_notification;
	}

	public void setBg_notification(boolean bg_notification) {
		this.bg_notification = bg_notification;
	}

	public boolean isCheckRupushTime() {
		return checkRupushTime;
	}

	public void setCheckRupushTime(boolean checkRupushTime) {
		this.checkRupushTime = checkRupushTime;
	}

	
    public String getLog_info() {
        return log_info;
    }

    
    public void setLog_info(String log_info) {
        this.log_info = log_info;
    }

	public boolean isSyncResp() {
		return isSyncResp;
	}

	public void setSyncResp(boolean isSyncResp) {
		this.isSyncResp = isSyncResp;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Reads the same transid field as getTransId, but as a primitive long, so no boxing or null
	 * case arises here.
	 */
	public long getTransid() {
		return transid;
	}

	public void setTransid(long transid) {
		this.transid = transid;
	}
	public String getTrackerId() {
		return trackerId;
	}

	public void setTrackerId(String trackerId) {
		this.trackerId = trackerId;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public String getQs() {
		return qs;
	}

	public void setQs(String qs) {
		this.qs = qs;
	}

	public String getDefaultPSMSMTErrorMsg() {
		return defaultPSMSMTErrorMsg;
	}

	public void setDefaultPSMSMTErrorMsg(String defaultPSMSMTErrorMsg) {
		this.defaultPSMSMTErrorMsg = defaultPSMSMTErrorMsg;
	}

	public String getMerchant_callback_url() {
		return merchant_callback_url;
	}

	public void setMerchant_callback_url(String merchantCallbackUrl) {
		merchant_callback_url = merchantCallbackUrl;
	}

	public String getMerchant_transId() {
		return merchant_transId;
	}

	public void setMerchant_transId(String merchantTransId) {
		merchant_transId = merchantTransId;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	/**
	 * Prints every instance field in declaration order, including the connection, request,
	 * response, application and MobileBean through their own toString. The output therefore holds
	 * the subscriber number and message text.
	 */
	@Override
	public String toString() {
		return "SMSPreBillBean [telcoName=" + telcoName + ", msisdn="
				+ msisdn + ", msg=" + msg + ", dest=" + dest
				+ ", circleName=" + circleName + ", country=" + country
				+ ", merchantId=" + merchantId + ", telcoId=" + telcoId
				+ ", repush_time=" + repush_time + ", transid=" + transid
				+ ", requestTime=" + requestTime + ", merchantName="
				+ merchantName + ", price=" + price + ", orgprice="
				+ orgprice + ", encode_msg=" + encode_msg
				+ ", price_pattern=" + price_pattern + ", keyword_pattern="
				+ keyword_pattern + ", qs=" + qs + ", connection="
				+ connection + ", max_price=" + max_price
				+ ", min_price=" + min_price + ", firecb=" + firecb
				+ ", priceappl=" + priceappl + ", request=" + request
				+ ", response=" + response + ", proceed=" + proceed
				+ ", keyMatch=" + keyMatch + ", errorCode=" + errorCode
				+ ", application=" + application + ", mb=" + mb
				+ ", stime=" + stime + ", contenttypeId=" + contenttypeId
				+ ", contentId=" + contentId + ", cpId=" + cpId
				+ ", url_resp=" + url_resp + ", pricepart=" + pricepart
				+ ", partialbillflag=" + partialbillflag
				+ ", smsBillingproviderUrl=" + smsBillingproviderUrl
				+ ", errorMsg=" + errorMsg + ", foundkeyword=" + foundkeyword
				+ ", circleId=" + circleId + ", smscbUrl=" + smscbUrl
				+ ", merchant_transId=" + merchant_transId
				+ ", merchant_callback_url=" + merchant_callback_url
				+ ", contentName=" + contentName
				+ ", defaultPSMSMTErrorMsg=" + defaultPSMSMTErrorMsg
				+ ", remoteAddress=" + remoteAddress + ", title=" + title
				+ ", trackerId=" + trackerId + ", order_id=" + order_id
				+ ", isSyncResp=" + isSyncResp + ", log_info=" + log_info
				+ ", checkRupushTime=" + checkRupushTime
				+ ", bg_notification=" + bg_notification
				+ ", isFireValidateOrder=" + isFireValidateOrder
				+ ", usrMsg=" + usrMsg + ", tenantId=" + tenantId
				+ ", tenantDefaultMerchant=" + tenantDefaultMerchant
				+ ", billingProviderID=" + billingProviderID
				+ ", billingProviderName=" + billingProviderName
				+ ", shortCode=" + shortCode + ", node=" + node
				+ ", historyStatusMSG=" + historyStatusMSG + "]";
	}

	public String getKeyword_pattern() {
		return keyword_pattern;
	}

	public void setKeyword_pattern(String keyword_pattern) {
		this.keyword_pattern = keyword_pattern;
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

	/**
	 * Backed by the field url_resp. The accessor name drops the underscore.
	 */
	public String getUrlResp() {
		return url_resp;
	}

	public void setUrlResp(String urlResp) {
		url_resp = urlResp;
	}

	public String getTelcoName(){
		return telcoName;
	}

	public void setTelcoName( String value ){
		this.telcoName = value;
	}
	
	public String getMSISDN(){
		return msisdn;
	}
	
	public void setMSISDN( String value ){
		this.msisdn = value;
	}
	
	public String getMSG(){
		return msg;
	}
	
	public void setMSG( String value ){
		this.msg	= value ;
	}

	public String getSMSCBUrl(){
		return smscbUrl;
	}
	
	public void setSMSCBUrl( String value ){
		this.smscbUrl=value;
	}
	
	public String getErrorMSG(){
		return errorMsg;
	}
	
	public void setErrorMSG( String value ){
		this.errorMsg=value;
	}
	
	public String getDest(){
		return dest;
	}
	
	public void setDest( String value ){
		this.dest	= value ;
	}
	
	public String getCircleName(){
		return circleName;
	}
	
	public void setCircleName( String value ){
		this.circleName	= value ;
	}

	public String getCountry(){
		return country;
	}
	
	public void setCountry( String value ){
		this.country	= value ;
	}

	public String getMerchantName(){
		return merchantName;
	}
	
	public void setMerchantName( String value ){
		this.merchantName	= value ;
	}
	
	public String getSMSBillingproviderUrl(){
		return smsBillingproviderUrl;
	}
	
	public void setSMSBillingproviderUrl( String value ){
		this.smsBillingproviderUrl	= value ;
	}
	
	public String getPrice(){
		return price;
	}
	public void setPrice( String value ){
		this.price	 = value ;
	}

	public String getOrgPrice(){
		return orgprice;
	}
	public void setOrgPrice( String value ){
		this.orgprice	= value ;
	}

	public Double getMaxPrice(){
		return max_price;
	}
	public void setMaxPrice( Double value ){
		this.max_price	= value ;
	}
	
	public Double getMinPrice(){
		return min_price;
	}
	public void setMinPrice( Double value ){
		this.min_price	= value ;
	}
	
	public int getMerchantId(){
		return merchantId;
	}

	public void setMerchantId( int value ){
		this.merchantId	= value ;
	}

	public int  getTelcoId(){
		return telcoId;
	}
	
	public int getRepushTime(){
		return repush_time;
	}
	
	public void setRepushTime( int value ){
		this.repush_time	= value ;
	}

	public void setTelcoId( int value ){
		this.telcoId	= value ;
	}
	
	/**
	 * The getter name uses a lowercase "firecb" while the setter is setFireCB. Both work on the
	 * firecb field.
	 */
	public boolean isfirecb(){
		return firecb;
	}
	
	public void setFireCB( boolean value ){
		this.firecb	= value ;
	}
	
	public boolean isPriceAppl(){
		return priceappl;
	}
	
	public void setPriceAppl( boolean value ){
		this.priceappl	= value ;
	}
	
	public String getEncodeMsg(){
		return encode_msg;
	}
	
	public void setEncodeMsg( String value ){
		this.encode_msg	= value ;
	}
	
	public String getPricePattern(){
		return price_pattern;
	}
	
	public void setPricePattern( String value ){
		this.price_pattern	= value ;
	}

	public Connection getConnection(){
		return connection ;
	}
	
	public void setConnection( Connection value ){
		this.connection  = value ;		
	}

    public boolean isProceed() {
        return proceed;
    }

    
    public void setProceed(boolean proceed) {
        this.proceed = proceed;
    }
    
    /**
     * isKeywordMatch and setKeywordMatch read and write keyMatch. The names differ from the field.
     */
    public boolean isKeywordMatch() {
        return keyMatch;
    }

    public void setKeywordMatch(boolean keyMatch) {
        this.keyMatch = keyMatch;
    }
    
    
	public String getErrorCode(){
		return errorCode;
	}
	
	public void setErrorCode( String value ){
		this.errorCode	= value ;
	}

	public ServletContext getApplication(){
		return application;
	}
	
	public void setApplication( ServletContext value ){
		this.application	= value;
	}

	public MobileBean getMobileBean(){
		return mb;
	}
	
	public void setMobileBean( MobileBean value ){
		this.mb	= value;
	}

	public String getStime(){
		return stime;
	}
	
	public void setStime( String string ){
		this.stime	= string;
	}
	
	public String getContentTypeId(){
		return contenttypeId;
	}
	
	public void setContentTypeId( String value ){
		this.contenttypeId	= value;
	}
	
	public String getContentId(){
		return contentId;
	}
	
	public void setContentId( String value ){
		this.contentId	= value;
	}

	public String getCpId(){
		return cpId;
	}
	
	public void setCpId( String value ){
		this.cpId	= value;
	}

	/**
	 * Boxes the primitive transid into a Long. It shares the field with getTransid and setTransid,
	 * so either pair sees the other's writes.
	 */
	public Long getTransId(){
		return transid;
	}
	
	/**
	 * Unboxes into the long field, so passing null throws a NullPointerException before anything
	 * is stored.
	 */
	public void setTransId( Long value ){
		this.transid	= value;
	}
	
	public String getPricePart(){
		return pricepart;
	}
	
	public void setPricePart( String value ){
		this.pricepart	= value;
	}
	
	public String getPartialBillFlag(){
		return partialbillflag;
	}
	
	public void setPartialBillFlag( String value ){
		this.partialbillflag	= value;
	}
	
	/**
	 * Returns null on a fresh bean, because requestTime has no default.
	 */
	public Timestamp getRequestTime(){
		return requestTime;
	}
	
	public void setRequestTime( Timestamp value ){
		this.requestTime=value;
	}

	public String getFoundkeyword() {
		return foundkeyword;
	}

	public void setFoundkeyword(String foundkeyword) {
		this.foundkeyword = foundkeyword;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}
}
