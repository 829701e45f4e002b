/*
 * A mutable holder for the data of one SMS billing transaction. It carries the servlet request and
 * response, a JDBC connection, the subscriber number, several transaction ids, price and product
 * data, bill status enums and routing details. Most methods only store or return one field.
 * getOpTransId falls back to cgTransId and writes that fallback into its own field. releaseCon
 * closes the held connection and clears it. toSmallString, toString and getLogInfo each build a
 * log string from a different set of fields. The class has no synchronization, so each instance
 * must stay in one thread unless callers add locking.
 */
package com.pelrolor.cbqueue.beans;

import com.pelrolor.cbqueue.postbill.PostBillReason;
import com.pelrolor.cbqueue.postbill.PostBillState;
import com.pelrolor.cbqueue.postbill.PostBillStatus;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SMSBillBean {
	/**
	 * Five public marker strings that differ only in their trailing digit. As static final String
	 * constants they are copied into calling classes when those classes are compiled, so a changed
	 * value only reaches callers that are recompiled.
	 */
	public static final String LOG_FIND_TAG = "WATCH-ME-1";
	public static final String LOG_FIND_TAG_PRI_2 = "WATCH-ME-2";
	public static final String LOG_FIND_TAG_PRI_3 = "WATCH-ME-3";
	public static final String LOG_FIND_TAG_PRI_4 = "WATCH-ME-4";
	public static final String LOG_FIND_TAG_PRI_5 = "WATCH-ME-5";
	
	private HttpServletRequest request;
	private HttpServletResponse response;
	/**
	 * Starts as an empty string rather than null, so getLogInfo and both toString methods print
	 * "M:" or "MSISDN=" with nothing after it until setMSISDN is called.
	 */
	private String MSISDN = "";
	private String transId = "0";
	
	/**
	 * The value "0" is the sentinel that getOpTransId checks; while the field still holds "0",
	 * reading it through the getter returns cgTransId instead.
	 */
	private String opTransId ="0";
	
	private String errorCode = "0";

	private String errorDesc = "";
	private String merchantName = "";
	private String dest = "";
	private String msg = "";
	private String encodemsg ="";
	/**
	 * billStatus starts as UNKNOWN and billReason as OTHERS. state has no initializer, so it is
	 * null until setState is called and prints as "null" in both toString methods.
	 */
	private PostBillStatus billStatus = PostBillStatus.UNKNOWN;
	private PostBillState state;
	/**
	 * The connection is held only by reference. releaseCon closes it and then clears the field.
	 * setCon overwrites the field without closing whatever was there, so any earlier connection
	 * must be released before a new one is set.
	 */
	private Connection con;
	private boolean rediret;
	private PostBillReason billReason = PostBillReason.OTHERS;
	private String errorReason = "";
	private boolean storeTX;
	/**
	 * callback starts as true, while the other booleans in this class without initializers start
	 * as false.
	 */
	private boolean callback = true;
	private ServletContext context;
	private double price;
	private String cid = "";
	private String masterProductId = "";
	private String subProductId = "";
	/**
	 * Initialized to an empty map, so getOprPrams returns a non-null map until setOprPrams stores
	 * something else. The getter hands out this same map, so entries a caller puts into it change
	 * the bean's state.
	 */
	private HashMap<String, String> oprPrams = new HashMap<String, String>();
	private String reqMode = "";
	private String charging_mode = "";
	private boolean redirectToConfirmPage = false;
	private String default_psms_mt_low_balance_message = "";
	private boolean isSyncResp = false;
	/**
	 * This stored string is separate from getLogInfo, which builds a new string from MSISDN,
	 * transId and via on every call.
	 */
	private String log_info = "";

	/**
	 * Returns the stored log_info field as set. Do not confuse it with getLogInfo below, which is
	 * derived from other fields.
	 */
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
	/**
	 * The accessor pair uses a different name from the field default_psms_mt_low_balance_message,
	 * so bean-property tools see the property as defaultPSMSMTLowBalanceMsg.
	 */
	public String getDefaultPSMSMTLowBalanceMsg() {
		return default_psms_mt_low_balance_message;
	}
	public void setDefaultPSMSMTLowBalanceMsg(
			String default_psms_mt_low_balance_message) {
		this.default_psms_mt_low_balance_message = default_psms_mt_low_balance_message;
	}
	public boolean isRedirectToConfirmPage() {
		return redirectToConfirmPage;
	}
	public void setRedirectToConfirmPage(boolean redirectToConfirmPage) {
		this.redirectToConfirmPage = redirectToConfirmPage;
	}
	public boolean isCallback() {
		return callback;
	}
	public void setCallback(boolean callback) {
		this.callback = callback;
	}
	public String getMasterProductId() {
		return masterProductId;
	}
	public void setMasterProductId(String masterProductId) {
		this.masterProductId = masterProductId;
	}
	public String getSubProductId() {
		return subProductId;
	}
	public void setSubProductId(String subProductId) {
		this.subProductId = subProductId;
	}
	/**
	 * Capitalized field that defaults to true. Among the printing methods, only the full toString
	 * shows it.
	 */
	private boolean PricePointCheck = true;
	/**
	 * Defaults to "NONE" and appears as the VIA part of getLogInfo, so an unset value logs as
	 * "VIA:NONE".
	 */
	private String via = "NONE";
	private String orderId = "0";
	/**
	 * Defaults to "0". This is also the value that getOpTransId copies into opTransId when no
	 * operator id has been set.
	 */
	private String cgTransId= "0";

	private Timestamp requestTime;
	

	private boolean isBought;
	private boolean isFireCB;
	
	
	private int contentTypeId;

	private String contentName;
	
	private String logicalFolder = "";

	private String trkId = "";

	private int groupId;

	private int promoId;

	private int telcoId;

	private String billSource = "";

	private String title = "";

	/**
	 * Kept as a string, with "-1" as the initial value rather than a number.
	 */
	private String partialPricePart = "-1";

	private String billType = "";

	private String callbackURL = "";

	private String langCode = "";

	private String reqParams = "";

	private String paymentId = "";

	private String serverCallbackURL = "";
	
	private String deliveryStatus = "";

	private String keyword = "";

	/**
	 * These fields have no initializer and stay null until set: cpId, contentName, subGroupId,
	 * proxyIP, merchantContentType and redirectionDataMap. This differs from most string fields
	 * here, which start as "".
	 */
	private String cpId;

	private String make = "";

	private String model = "";

	private int circleId;

	private String circleName = "";

	private int zoneId;

	private String zoneName = "";

	private String gatewayIP = "";

	private String flags = "";

	private double origPrice;

	private String proxyIP;

	private String adAgency = "";

	private Map<String, String> redirectionDataMap;

	private String subType = "";

	private String subTypeDesc = "";

	private String subGroupId;

	private OperatorBean operatorBean;

	private Timestamp validTo;
	
	private String promoName = "";

	private String redirectURL = "";

	private String accessURL = "";

	private int freeContentDownloadCount;

	private int graceDays;
	
	private String merchantContentType;
	
	private int validity;
	
	/**
	 * userId starts as the string "-1" and transactionStatus as "known". Both are plain strings
	 * with no checking in their setters.
	 */
	private String userId = "-1";
	
	private String transactionStatus = "known";
	
	private boolean storeFailTxn = false;
	
	private boolean IPCheck;

	private LowBalBean lowBalBean = null;

	private Timestamp tx_timestamp;

	private String operatorMessage = "";

	private String channel = "";

	/**
	 * Builds a compact one-line summary for logs. It leaves out the request, response, connection
	 * and servlet context objects. It labels requestTime as ValidFrom and validTo as ValidTo. It
	 * reads the opTransId field directly, so before getOpTransId has run it shows 0, not the
	 * cgTransId fallback. With all defaults, the output begins "SMSBillBean [ MSISDN=, transId=0,
	 * opTransId=0".
	 */
	public String toSmallString() {

		return new StringBuilder().append("SMSBillBean [ MSISDN=").append(
				MSISDN).append(", transId=").append(transId).append(
				", opTransId=").append(opTransId).append(", errorCode=")
				.append(errorCode).append(", errorDesc=").append(errorDesc)
				.append(", billStatus=").append(billStatus).append(", state=")
				.append(state).append(", billReason=").append(billReason)
				.append(", storeTX=").append(storeTX).append(", price=")
				.append(price).append(", cid=").append(cid)
				.append(", masterProductId=").append(masterProductId)
				.append(", subProductId=").append(subProductId).append(
						", orderId=").append(orderId).append(", cgTransId=")
				.append(cgTransId).append(", ValidFrom=").append(requestTime).append(", ValidTo=")
				.append(validTo).append(", Validity=").append(validity).append(", msg=").append(msg)
				.append(", merchantName=").append(merchantName).append(",channel=").append(channel).append("]").toString();
	}
	

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getOperatorMessage() {
		return operatorMessage;
	}

	public void setOperatorMessage(String operatorMessage) {
		this.operatorMessage = operatorMessage;
	}
	
	

	/**
	 * The accessors are named MSG while the field is msg, so the bean property is MSG.
	 */
	public String getMSG() {
		return msg;
	}

	public void setMSG(String msg) {
		this.msg = msg;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Timestamp getTx_timestamp() {
		return tx_timestamp;
	}

	public void setTx_timestamp(Timestamp tx_timestamp) {
		this.tx_timestamp = tx_timestamp;
	}

	public LowBalBean getLowBalBean() {
		return lowBalBean;
	}

	public void setLowBalBean(LowBalBean lowBalBean) {
		this.lowBalBean = lowBalBean;
	}

	public boolean isStoreFailTxn() {
		return storeFailTxn;
	}

	public void setStoreFailTxn(boolean storeFailTxn) {
		this.storeFailTxn = storeFailTxn;
	}

	public String getTransactionStatus() {
		return transactionStatus;
	}

	public void setTransactionStatus(String transactionStatus) {
		this.transactionStatus = transactionStatus;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMerchantContentType() {
		return merchantContentType;
	}

	public void setMerchantContentType(String merchantContentType) {
		this.merchantContentType = merchantContentType;
	}

	public String getVia() {
		return via;
	}

	public void setVia(String via) {
		this.via = via;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public boolean isStoreTX() {
		return storeTX;
	}

	public void setStoreTX(boolean storeTX) {
		this.storeTX = storeTX;
	}

	public int getGraceDays() {
		return graceDays;
	}

	public void setGraceDays(int graceDays) {
		this.graceDays = graceDays;
	}

	public ServletContext getContext() {
		return context;
	}

	public void setContext(ServletContext context) {
		this.context = context;
	}

	public int getFreeContentDownloadCount() {
		return freeContentDownloadCount;
	}

	public void setFreeContentDownloadCount(int freeContentDownloadCount) {
		this.freeContentDownloadCount = freeContentDownloadCount;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public String getAccessURL() {
		return accessURL;
	}

	public void setAccessURL(String accessURL) {
		this.accessURL = accessURL;
	}

	public String getPromoName() {
		return promoName;
	}

	public void setPromoName(String promoName) {
		this.promoName = promoName;
	}

	public boolean isIPCheck() {
		return IPCheck;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, which is why the
	 * assignment needs no "this.". The same pattern appears in setMSISDN and setPricePointCheck.
	 */
	public void setIPCheck(boolean iPCheck) {
		IPCheck = iPCheck;
	}

	public String getSubTypeDesc() {
		return subTypeDesc;
	}

	public void setSubTypeDesc(String subTypeDesc) {
		this.subTypeDesc = subTypeDesc;
	}

	public String getErrorReason() {
		return errorReason;
	}

	/**
	 * Returns the value it has just stored, so a caller can set the reason and use it in one
	 * expression.
	 */
	public String setErrorReason(String errorReason) {
		this.errorReason = errorReason;
		return this.errorReason;
	}

	public PostBillReason getBillReason() {
		return billReason;
	}

	public void setBillReason(PostBillReason billReason) {
		this.billReason = billReason;
	}

	public OperatorBean getOperatorBean() {
		return operatorBean;
	}

	public void setOperatorBean(OperatorBean operatorBean) {
		this.operatorBean = operatorBean;
	}

	public Timestamp getValidTo() {
		return validTo;
	}

	public void setValidTo(Timestamp validTo) {
		this.validTo = validTo;
	}

	public int getValidity() {
		return validity;
	}

	public void setValidity(int validity) {
		this.validity = validity;
	}

	public String getReqMode() {
		return reqMode;
	}

	public void setReqMode(String reqMode) {
		this.reqMode = reqMode;
	}

	public String getSubGroupId() {
		return subGroupId;
	}

	public void setSubGroupId(String subGroupId) {
		this.subGroupId = subGroupId;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	/**
	 * Returns the stored map reference itself; it is null unless setRedirectionDataMap has been
	 * called.
	 */
	public Map<String, String> getRedirectionDataMap() {
		return redirectionDataMap;
	}

	public void setRedirectionDataMap(Map<String, String> redirectionDataMap) {
		this.redirectionDataMap = redirectionDataMap;
	}

	public String getTransId() {
		return transId;
	}

	/**
	 * Stores the parameter into transId, the id that toString, toSmallString and getLogInfo print
	 * as transId and TXID.
	 */
	public void setTransId(String longTransactionId) {

		this.transId = longTransactionId;
	}

	/**
	 * @return the cgTransId
	 */
	public String getCgTransId() {
		return cgTransId;
	}

	/**
	 * @param cgTransId
	 *            the cgTransId to set
	 */
	public void setCgTransId(String cgTransId) {
		this.cgTransId = cgTransId;
	}

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @param errorCode
	 *            the errorCode to set
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return the errorDesc
	 */
	public String getErrorDesc() {
		return errorDesc;
	}

	/**
	 * @param errorDesc
	 *            the errorDesc to set
	 */
	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public boolean isRediret() {
		return rediret;
	}

	public void setRediret(boolean rediret) {
		this.rediret = rediret;
	}

	public String getAdAgency() {
		return adAgency;
	}

	public void setAdAgency(String adAgency) {
		this.adAgency = adAgency;
	}

	public String getProxyIP() {
		return proxyIP;
	}

	public void setProxyIP(String proxyIP) {
		this.proxyIP = proxyIP;
	}

	public double getOrigPrice() {
		return origPrice;
	}

	public void setOrigPrice(double origPrice) {
		this.origPrice = origPrice;
	}

	public String getFlags() {
		return flags;
	}

	public void setFlags(String flags) {
		this.flags = flags;
	}

	public String getGatewayIP() {
		return gatewayIP;
	}

	/**
	 * The parameter spelling differs from the field, but the value goes straight into gatewayIP
	 * unchanged.
	 */
	public void setGatewayIP(String gateWayIp) {
		this.gatewayIP = gateWayIp;
	}

	public int getZoneId() {
		return zoneId;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public int getCircleId() {
		return circleId;
	}

	public void setCircleId(int circleId) {
		this.circleId = circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getMake() {
		return make;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String strContentProviderId) {
		this.cpId = strContentProviderId;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getDeliveryStatus() {
		return deliveryStatus;
	}
	public void setDeliveryStatus(String deliveryStatus) {
		this.deliveryStatus = deliveryStatus;
	}

    /**
     * toSmallString prints this timestamp under the label ValidFrom, while the full toString
     * labels it requestTime.
     */
    public Timestamp getRequestTime () { 
        return requestTime;
    }

    public void setRequestTime(Timestamp requestTime) { 
        this.requestTime = requestTime;
    }
	
	
	 /**
     * Server call back URL for merchent.
     * @param serverCallbackURL
     */
    public void setServerCallbackURL(String serverCallbackURL) 
    {
        this.serverCallbackURL = serverCallbackURL;
        
    }
	
	 /**
     * Accessor
     */
    public String getServerCallbackURL() 
    { 
        return serverCallbackURL;
    }
	
	public String getPaymentId() 	{
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getReqParams() {
		return reqParams;
	}

	public void setReqParams(String reqParams) {
		this.reqParams = reqParams;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public String getCallbackURL() {
		return callbackURL;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	public String getBillType() {
		return billType;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public String getPartialPricePart() {
		return partialPricePart;
	}

	public void setPartialPricePart(String partialPricePart) {
		this.partialPricePart = partialPricePart;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBillSource() {
		return billSource;
	}

	public void setBillSource(String billSource) {
		this.billSource = billSource;
	}

	public int getTelcoId() {
		return telcoId;
	}

	public void setTelcoId(int telcoId) {
		this.telcoId = telcoId;
	}

	public int getPromoId() {
		return promoId;
	}

	public void setPromoId(int promoId) {
		this.promoId = promoId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getTrkId() {
		return trkId;
	}

	public void setTrkId(String trkId) {
		this.trkId = trkId;
	}

	public String getLogicalFolder() {
		return logicalFolder;
	}

	public void setLogicalFolder(String logicalFolder) {
		this.logicalFolder = logicalFolder;
	}

	/**
	 * @return the price
	 */
	public double getPrice() {
		return price;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * @return the contentTypeId
	 */
	public int getContentTypeId() {
		return contentTypeId;
	}

	/**
	 * @param contentTypeId
	 *            the contentTypeId to set
	 */
	public void setContentTypeId(int contentTypeId) {
		this.contentTypeId = contentTypeId;
	}

	/**
	 * Returns the live connection. If a caller closes it directly, the field still holds the
	 * closed connection until releaseCon or setCon replaces it.
	 */
	public Connection getCon() {
		return con;
	}

	public void setCon(Connection con) {
		this.con = con;
	}

	// Falls back to cgTransId while no operator transaction id has been set.
	public String getOpTransId() {
		// The fallback is written into the field, so after one read later changes to cgTransId no
		// longer show through. For example, with opTransId "0" and cgTransId "A1", the getter
		// returns "A1" and the field becomes "A1". If cgTransId is also "0", the field stays "0"
		// and the check repeats on the next call. If setOpTransId(null) was called, this equals
		// call throws NullPointerException.
		if (opTransId.equals("0")) {
			opTransId = cgTransId;
		}
		return opTransId;
	}

	/**
	 * Despite the parameter name, this sets opTransId, not transId. Setting "0" brings back the
	 * cgTransId fallback in getOpTransId.
	 */
	public void setOpTransId(String transId) {
		this.opTransId = transId;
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
	 * @return the mSISDN
	 */
	public String getMSISDN() {
		return MSISDN;
	}

	/**
	 * @param mSISDN
	 *            the mSISDN to set
	 */
	public void setMSISDN(String mSISDN) {
		MSISDN = mSISDN;
	}

	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * @param orderId
	 *            the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * @return the state
	 */
	public PostBillState getState() {
		return state;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(PostBillState state) {
		this.state = state;
	}

	/**
	 * @return the isBought
	 */
	public boolean isBought() {
		return isBought;
	}

	/**
	 * @param isBought
	 *            the isBought to set
	 */
	public void setBought(boolean isBought) {
		this.isBought = isBought;
	}

	public boolean isFireCB() {
		return isFireCB;
	}

	public void setFireCB(boolean isFireCB) {
		this.isFireCB = isFireCB;
	}

	/**
	 * @return the billStatus
	 */
	public PostBillStatus getBillStatus() {
		return billStatus;
	}

	/**
	 * @param billStatus
	 *            the billStatus to set
	 */
	public void setBillStatus(PostBillStatus billStatus) {
		this.billStatus = billStatus;
	}

	/**
	 * Safe to call more than once, because a null connection is skipped. The field is cleared only
	 * after close returns normally. If close throws SQLException, the assignment below is skipped
	 * and the field keeps the reference. The exception's stack trace goes to standard error and is
	 * not rethrown, so callers cannot tell that the close failed.
	 */
	public void releaseCon() {
		try {
			if (con != null) {
				con.close();
			}
			con = null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds "M:" plus MSISDN, " TXID:" plus transId and " VIA:" plus via. With default values the
	 * result is "M: TXID:0 VIA:NONE".
	 */
	public String getLogInfo() {
		return new StringBuilder().append("M:").append(MSISDN).append(
				" TXID:").append(transId).append(" VIA:").append(via)
				.toString();
	}

	/**
	 * Returns the same map instance the bean holds, not a copy.
	 */
	public HashMap<String, String> getOprPrams() {
		return oprPrams;
	}

	public void setOprPrams(HashMap<String, String> oprPrams) {
		this.oprPrams = oprPrams;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("PostBillBean [request=").append(
				request).append(", response=").append(response).append(
				", MSISDN=").append(MSISDN).append(", transId=").append(transId)
				.append(", opTransId=").append(opTransId).append(
						", errorCode=").append(errorCode).append(
						", errorDesc=").append(errorDesc).append(
						", billStatus=").append(billStatus).append(", state=")
				.append(state).append(", con=").append(con).append(
						", rediret=").append(rediret).append(", billReason=")
				.append(billReason).append(", storeTX=").append(storeTX)
				.append(", context=").append(context).append(", price=")
				.append(price).append(", cid=").append(cid)
				.append(", masterProductId=").append(masterProductId).append(
						", subProductId=").append(subProductId).append(
						", oprPrams=").append(oprPrams).append(", reqMode=")
				.append(reqMode).append(", charging_mode=").append(charging_mode)
				.append(", validity=").append(validity).append(", validTo=")
				.append(validTo).append(", IPCheck=").append(IPCheck).append
				(", PricePointCheck=").append(PricePointCheck).append(", via=")
				.append(via).append(", orderId=").append(orderId).append(
						", cgTransId=").append(cgTransId).append(", isBought=")
				.append(isBought).append(", contentTypeId=").append(
						contentTypeId).append(", logicalFolder=").append(
						logicalFolder).append(", trkId=").append(trkId).append(
						", groupId=").append(groupId).append(", promoId=")
				.append(promoId).append(", telcoId=").append(telcoId).append(
						", billSource=").append(billSource).append(", title=")
				.append(title).append(", partialPricePart=").append(
						partialPricePart).append(", billType=").append(billType)
				.append(", callbackURL=").append(callbackURL).append(
						", langCode=").append(langCode).append(", reqParams=")
				.append(reqParams).append(", paymentId=").append(paymentId)
				.append(", serverCallbackURL=").append(serverCallbackURL)
				.append(", requestTime=").append(requestTime).append(
						", deliveryStatus=").append(deliveryStatus).append(
						", keyword=").append(keyword).append(", cpId=").append(
						cpId).append(", make=").append(make).append(", model=")
				.append(model).append(", circleId=").append(circleId).append(
						", circleName=").append(circleName).append(", zoneId=")
				.append(zoneId).append(", zoneName=").append(zoneName).append(
						", gatewayIP=").append(gatewayIP).append(", flags=")
				.append(flags).append(", origPrice=").append(origPrice)
				.append(", proxyIP=").append(proxyIP).append(", adAgency=")
				.append(adAgency).append(", redirectionDataMap=").append(
						redirectionDataMap).append(", subType=").append(subType)
				.append(", subTypeDesc=").append(subTypeDesc).append(
						", subGroupId=").append(subGroupId).append(
						", operatorBean=").append(operatorBean).append(
						", promoName=").append(promoName).append(
						", redirectURL=").append(redirectURL)
				.append(", accessURL=").append(accessURL).append(
						", freeContentDownloadCount=").append(
						freeContentDownloadCount).append(", graceDays=").append(
						graceDays).append(", merchantContentType=").append(
						merchantContentType).append(", userId=").append(userId)
				.append(", transactionStatus=").append(transactionStatus)
				.append(", storeFailTxn=").append(storeFailTxn).append(
						", tx_timestamp=").append(tx_timestamp).append(
						", operatorMessage=").append(operatorMessage).append(
						", isFireCB=").append(isFireCB).append(",encodemsg=").append(encodemsg).append(",dest=").append(dest).append("]")
				.toString();
	}
	public boolean isPricePointCheck() {
		return PricePointCheck;
	}
	/**
	 * Called setPricePointCheck, while the field it sets is the capitalized PricePointCheck, so
	 * the bean property is pricePointCheck.
	 */
	public void setPricePointCheck(boolean pricePointCheck) {
		PricePointCheck = pricePointCheck;
	}
	
	public String getCharging_mode() {
		return charging_mode;
	}
	
	public void setCharging_mode(String charging_mode) {
		this.charging_mode = charging_mode;
	}
    
    /**
     * The accessors are named EncodeMsg, while the field is encodemsg. Among the printing methods,
     * only the full toString includes it.
     */
    public String getEncodeMsg() {
        return encodemsg;
    }
    
    public void setEncodeMsg(String encodemsg) {
        this.encodemsg = encodemsg;
    }


}
