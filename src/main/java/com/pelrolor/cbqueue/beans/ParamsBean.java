/*
 * Mutable bag of request parameters such as media type, keyword, channel, confirmation times,
 * order, merchant, product and price values, circle data, a node number, three boolean switches
 * and a free-form string map. Every field has a getter and a setter, and no method validates
 * input. Most strings start empty, a few carry fixed defaults, and the rest start null.
 */
package com.pelrolor.cbqueue.beans;

import java.util.HashMap;

public class ParamsBean
{   
    private String media_type = "";
    private String smskeyword = "";
    private String cgId = "";
    private String cgTransId = "";
    /**
     * sc_image_req and tpcg default to Y, and dc, sourcechannel and barrear_type default to WAP.
     */
    private String sc_image_req = "Y";
    private String dc = "WAP";
    private String channelName = "";
    private String firstConfirmationDTTM = "";
    private String secondConfirmationDTTM = "";
    private String subType = "";
    /**
     * imsiVal and gatewayIP start null, unlike most strings here; imsiparams is package-private,
     * so same-package code can set it without the setter.
     */
    private String imsiVal = null;
    String imsiparams = null;
    private String gatewayIP = null;
    /**
     * media_type_id defaults to the text -1, and pricePointGroup to 1.
     */
    private String media_type_id = "-1";
    private String activation_mode = "";
    private String tpcg = "Y";
    private String sccode = "";
    private String scresult = "";
    private String sourcechannel = "WAP";
    private String merchantID = "";
    private String pricePointGroup = "1";
    private String productID = "";
    /**
     * Each instance gets its own map, so getTemp_map returns null only after setTemp_map has been
     * given null.
     */
    private HashMap<String, String> temp_map= new HashMap<String, String>();
    private String shortcode = "";
    private String barrear_type = "WAP";
    private String OrderId = "";
    private String cpid = "";
    private String minPrice = "";
    private String  bMSG="";
    /**
     * billingProviderId and node default to 0, and circleName, circle_id and price default to
     * null. circle_id is a String here while MobileBean keeps it as an int, so moving it between
     * them needs a conversion.
     */
    private int  billingProviderId;
    private String circleName;
    private String circle_id;
	private String price;
	
	private int node;

    
    
	public int getNode() {
		return node;
	}
	public void setNode(int node) {
		this.node = node;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getCircle_id() {
		return circle_id;
	}
	public void setCircle_id(String circle_id) {
		this.circle_id = circle_id;
	}
	public String getCircleName() {
		return circleName;
	}
	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}
	/**
	 * The field and its getter share the name isWiPaySMSProcessEnabled, which Java allows because
	 * fields and methods have separate namespaces; the setter drops the is prefix.
	 */
	private boolean isWiPaySMSProcessEnabled = false;
	public boolean isWiPaySMSProcessEnabled() {
		return isWiPaySMSProcessEnabled;
	}
	public void setWiPaySMSProcessEnabled(boolean isWiPaySMSProcessEnabled) {
		this.isWiPaySMSProcessEnabled = isWiPaySMSProcessEnabled;
	}
	public boolean isTxTbUpd() {
		return isTxTbUpd;
	}
	public void setTxTbUpd(boolean isTxTbUpd) {
		this.isTxTbUpd = isTxTbUpd;
	}
	public boolean isVodaToIdeaRoute() {
		return isVodaToIdeaRoute;
	}
	public void setVodaToIdeaRoute(boolean isVodaToIdeaRoute) {
		this.isVodaToIdeaRoute = isVodaToIdeaRoute;
	}
	/**
	 * These two flags are declared after the accessors that use them, which Java permits inside
	 * methods; both start false.
	 */
	private boolean isTxTbUpd = false;
	private boolean isVodaToIdeaRoute = false;
   
    
    
   
	/**
	 * Prints the fields declared from media_type through barrear_type except productID, and leaves
	 * out OrderId, cpid, minPrice, bMSG, billingProviderId, circleName, circle_id, price, node and
	 * the three boolean switches. temp_map prints through HashMap.toString as {key=value, ...}.
	 */
	@Override
	public String toString() 
	{
		return "ParamsBean [media_type=" + media_type + ", smskeyword="
				+ smskeyword + ", cgId=" + cgId + ", cgTransId=" + cgTransId
				+ ", sc_image_req=" + sc_image_req + ", dc=" + dc
				+ ", channelName=" + channelName + ", firstConfirmationDTTM="
				+ firstConfirmationDTTM + ", secondConfirmationDTTM="
				+ secondConfirmationDTTM + ", subType=" + subType
				+ ", imsiVal=" + imsiVal + ", imsiparams=" + imsiparams
				+ ", gatewayIP=" + gatewayIP + ", media_type_id="
				+ media_type_id + ", activation_mode=" + activation_mode
				+ ", tpcg=" + tpcg + ", sccode=" + sccode + ", scresult="
				+ scresult + ", sourcechannel=" + sourcechannel
				+ ", temp_map=" + temp_map + ", merchantID=" + merchantID
				+ ", pricePointGroup=" + pricePointGroup + ", barrear_type="
				+ barrear_type + ", shortcode=" + shortcode + "]";
	}
	public int getBillingProviderId()
	{
		return billingProviderId;
	}
	public void setBillingProviderId(int billingProviderId)
	{
		this.billingProviderId = billingProviderId;
	}
	public String getbMSG()
	{
		return bMSG;
	}
	public void setbMSG(String bMSG)
	{
		this.bMSG = bMSG;
	}
	public String getMinPrice() 
	{
		return minPrice;
	}
	public void setMinPrice(String minPrice) 
	{
		this.minPrice = minPrice;
	}
	public String getOrderId() 
	{
		return OrderId;
	}
	/**
	 * The field is named OrderId with a capital O, so the setter assigns it without this.
	 */
	public void setOrderId(String orderId)
	{
		OrderId = orderId;
	}
	public String getCpid()
	{
		return cpid;
	}
	public void setCpid(String cpid) 
	{
		this.cpid = cpid;
	}
	public String getBarrear_type()
	{
		return barrear_type;
	}
	public void setBarrear_type(String barrear_type)
	{
		this.barrear_type = barrear_type;
	}
	public String getShortcode()
	{
		return shortcode;
	}
	public void setShortcode(String shortcode) 
	{
		this.shortcode = shortcode;
	}
	/**
	 * Returns the live map, not a copy, so entries a caller puts into it are seen by every holder
	 * of this bean.
	 */
	public HashMap<String, String> getTemp_map()
	{
		return temp_map;
	}
	public void setTemp_map(HashMap<String, String> temp_map)
	{
		this.temp_map = temp_map;
	}
	public String getPricePointGroup() 
	{
		return pricePointGroup;
	}
	public void setPricePointGroup(String pricePointGroup)
	{
		this.pricePointGroup = pricePointGroup;
	}
	public String getMerchantID() 
	{
		return merchantID;
	}
	public void setMerchantID(String merchantID) 
	{
		this.merchantID = merchantID;
	}
	public String getProductID() 
	{
		return productID;
	}
	public void setProductID(String productID) 
	{
		this.productID = productID;
	}
	/**
	 * The accessors use SourceChannel in their names while the field is sourcechannel.
	 */
	public String getSourceChannel()
	{
		return sourcechannel;
	}
	public void setSourceChannel(String sourcechannel)
	{
		this.sourcechannel = sourcechannel;
	}
	public String getScresult() 
	{
		return scresult;
	}
	public void setScresult(String scresult)
	{
		this.scresult = scresult;
	}
	public String getSccode() 
	{
		return sccode;
	}
	public void setSccode(String sccode) 
	{
		this.sccode = sccode;
	}
	public String getTpcg() 
	{
		return tpcg;
	}
	public void setTpcg(String tpcg) 
	{
		this.tpcg = tpcg;
	}
	public String getActivation_mode()
	{
		return activation_mode;
	}
	public void setActivation_mode(String activation_mode) 
	{
		this.activation_mode = activation_mode;
	}
	public String getMedia_type_id() 
	{
		return media_type_id;
	}
	public void setMedia_type_id(String media_type_id) 
	{
		this.media_type_id = media_type_id;
	}
	public String getGatewayIP() 
	{
		return gatewayIP;
	}
	public void setGatewayIP(String gatewayIP)
	{
		this.gatewayIP = gatewayIP;
	}
	public String getImsiparams()
	{
		return imsiparams;
	}
	public void setImsiparams(String imsiparams) 
	{
		this.imsiparams = imsiparams;
	}
	public String getImsiVal() 
	{
		return imsiVal;
	}
	public void setImsiVal(String imsiVal) 
	{
		this.imsiVal = imsiVal;
	}
	public String getMedia_type()
    {
        return media_type;
    }
    public void setMedia_type(String media_type) 
    {
        this.media_type = media_type;
    }
    public String getSmskeyword()
    {
        return smskeyword;
    }
    public void setSmskeyword(String smskeyword) 
    {
        this.smskeyword = smskeyword;
    }
    public String getCgId() 
    {
        return cgId;
    }
    public void setCgId(String cgId) 
    {
        this.cgId = cgId;
    }
    public String getCgTransId() 
    {
        return cgTransId;
    }
    public void setCgTransId(String cgTransId) 
    {
        this.cgTransId = cgTransId;
    }
    public String getSc_image_req()
    {
        return sc_image_req;
    }
    public void setSc_image_req(String sc_image_req)
    {
        this.sc_image_req = sc_image_req;
    }
    public String getDc() 
    {
        return dc;
    }
    public void setDc(String dc)
    {
        this.dc = dc;
    }
    public String getSubType() 
    {
        return subType;
    }
    public void setSubType(String subType) 
    {
        this.subType = subType;
    }
    public String getChannelName() 
    {
        return channelName;
    }
    public void setChannelName(String channelName) 
    {
        this.channelName = channelName;
    }
    public String getFirstConfirmationDTTM() 
    {
        return firstConfirmationDTTM;
    }
    public void setFirstConfirmationDTTM(String firstConfirmationDTTM) 
    {
        this.firstConfirmationDTTM = firstConfirmationDTTM;
    }
    public String getSecondConfirmationDTTM() 
    {
        return secondConfirmationDTTM;
    }
    public void setSecondConfirmationDTTM(String secondConfirmationDTTM)
    {
        this.secondConfirmationDTTM = secondConfirmationDTTM;
    }
}
