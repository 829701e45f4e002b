/*
 * Mutable per-subscriber state object gathering operator, circle, zone and group ids, the mobile
 * number, many Y/N string switches, redirect URLs, network and header flags and an optional
 * CookieBean. Most fields are private with one getter and setter each, but several are public and
 * can be read or written directly. Besides accessors it offers compareTo, which tests whether a
 * Date falls on the same yyyyMMdd day as creationDate, and a compact toString of the main identity
 * fields.
 */
package com.pelrolor.cbqueue.beans;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MobileBean
{
    /**
     * Identity type codes; index 0 supplies the default for identityType below.
     */
    public static final String[] MSISDN_TYPE = {"M", "C"};
	/**
	 * The int ids and repush_time have no initializer and read 0 until set.
	 */
	private int op_id;
    /**
     * telco_name, mobile_no, dir_bill, sub_group_name, gs_zone, imsiparams and cookieBean start
     * null while most other strings start empty, so readers must expect null for these when unset.
     */
    private String telco_name = null;
    private int circle_id;
    private int zone_id;
    private int group_id;
    private String mobile_no = null;
    private boolean valid = false;
    private String dir_bill = null;
    private int sub_group_id;
    private String sub_group_name = null;
    private String gs_zone=null;
    private int repush_time;
    /**
     * ipflag, encrypted, identityType, via and msisdnRedi are public; msisdnRedi has no accessor
     * and is reached only as a field.
     */
    public boolean ipflag = false;
    public boolean encrypted = false;
    private String integration_type = "I";
    private String tp_ip ="";
    /**
     * Many switches are Y/N strings rather than booleans, with per-field defaults: sc_status and
     * redownload_failed_content start at Y, and redownload_success_content starts at N.
     */
    private String sc_status ="Y";
    private String proxyIP ="";
    private String gatewayIP = "";
    private String redownload_failed_content = "Y";
    private String redownload_success_content = "N";
    private String imsiVal = "";
    private String imsiparams = null;
    /**
     * tpId starts as the text -1, not null or empty.
     */
    private String tpId = "-1";
    private String p_price_restrict = "N";
    private String sb_ot_day = "N";
    /**
     * The start and end default to 00:00 and 23:59, spanning a whole day as HH:mm text; nothing in
     * this class parses or checks them.
     */
    private String sb_ot_stime = "00:00";
    private String sb_ot_etime = "23:59";
    private String tpcg = "Y";
    private String dmsisdn_configured = "N";
    private String ext_telco = "N";
    private String reset_cookie_req = "N";
    private CookieBean cookieBean=null;
    /**
     * Defaults to MSISDN_TYPE[0], which is M.
     */
    public String identityType = MobileBean.MSISDN_TYPE[0];
    private boolean readHeader = false;
    /**
     * creationDate is stamped with the construction time, and sdf is this instance's own formatter
     * that reduces dates to day precision for compareTo.
     */
    Date creationDate = new Date(); 
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    public String via = "";
    public String msisdnRedi = "";
    private boolean validmno = false;
    private boolean MSISDNAsCookieId = false;
    private String lcRedirectURL = "";
    private String wi_msisdns = "";
    private String mbRedirectURL = "";
    private String otpTransId = "";
    private String acr = "";
    private String acr_ref_id = "";
    /**
     * networkFlag starts as IP, and integration_type above starts as I.
     */
    private String networkFlag = "IP";
    private boolean hasSub = false;
    
    private String opCode = "";
    private String custAccNumber = "";
    private boolean useUIDForUsrIdentif = false;
   
    
    public boolean isUseUIDForUsrIdentif() {
		return useUIDForUsrIdentif;
	}
	public void setUseUIDForUsrIdentif(boolean useUIDForUsrIdentif) {
		this.useUIDForUsrIdentif = useUIDForUsrIdentif;
	}
	public String getOpCode() {
		return opCode;
	}
	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}
	public String getCustAccNumber() {
		return custAccNumber;
	}
	public void setCustAccNumber(String custAccNumber) {
		this.custAccNumber = custAccNumber;
	}
	public boolean isHasSub() {
		return hasSub;
	}
	public void setHasSub(boolean hasSub) {
		this.hasSub = hasSub;
	}
	public String getNetworkFlag() {
		return networkFlag;
	}
	public void setNetworkFlag(String networkFlag) {
		this.networkFlag = networkFlag;
	}
	public String getAcr_ref_id() {
		return acr_ref_id;
	}
	public void setAcr_ref_id(String acr_ref_id) {
		this.acr_ref_id = acr_ref_id;
	}
	public String getAcr() {
		return acr;
	}
	public void setAcr(String acr) {
		this.acr = acr;
	}
	public String getMbRedirectURL() {
		return mbRedirectURL;
	}
	public void setMbRedirectURL(String mbRedirectURL) {
		this.mbRedirectURL = mbRedirectURL;
	}
	public String getWi_msisdns() {
		return wi_msisdns;
	}
	public void setWi_msisdns(String wi_msisdns) {
		this.wi_msisdns = wi_msisdns;
	}
	public String getLcRedirectURL() {
		return lcRedirectURL;
	}
	public void setLcRedirectURL(String lcRedirectURL) {
		this.lcRedirectURL = lcRedirectURL;
	}
	public boolean isMSISDNAsCookieId() {
		return MSISDNAsCookieId;
	}
	public void setMSISDNAsCookieId(boolean mSISDNAsCookieId) {
		MSISDNAsCookieId = mSISDNAsCookieId;
	}
	public String getVia() {
		return via;
	}
	public void setVia(String via) {
		this.via = via;
	}
	public boolean isValidmno() {
		return validmno;
	}
	public void setValidmno(boolean validmno) {
		this.validmno = validmno;
	}
	/**
	 * Formats both creationDate and d with yyyyMMdd in the JVM default time zone and compares the
	 * eight-digit strings, so the time of day is ignored: instants eleven hours apart on one
	 * calendar day give true, while one second before and one second after local midnight give
	 * false. Unlike Comparable it returns a boolean, not an ordering.
	 */
	public boolean compareTo(Date d) {
		return sdf.format(creationDate).equals(sdf.format(d));
	}
	public int getZone_id()
    {
        return zone_id;
    }
    public void setZone_id(int zone_id)
    {
        this.zone_id = zone_id;
    }    
    public int getCircle_id()
    {
        return circle_id;
    }
    public void setCircle_id(int circle_id)
    {
        this.circle_id = circle_id;
    }
    public String getDir_bill() 
    {
        return dir_bill;
    }
    public void setDir_bill(String dir_bill) 
    {
        this.dir_bill = dir_bill;
    }
    public String getTelco_name()
    {
        return telco_name;
    }
    public void setTelco_name(String telco_name)
    {
        this.telco_name = telco_name;
    }
    public int getOp_id()
    {
        return op_id;
    }
    public void setOp_id(int op_id)
    {
        this.op_id = op_id;
    }
    public String getIdentityType() {
		return identityType;
	}
	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}
	public String getReset_cookie_req() {
		return reset_cookie_req;
	}
	public void setReset_cookie_req(String reset_cookie_req) {
		this.reset_cookie_req = reset_cookie_req;
	}
	public boolean isEncrypted() {
		return encrypted;
	}
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}
	public String getExt_telco() {
		return ext_telco;
	}
	public void setExt_telco(String ext_telco) {
		this.ext_telco = ext_telco;
	}
	public String getDmsisdn_configured() {
		return dmsisdn_configured;
	}
	public void setDmsisdn_configured(String dmsisdn_configured) {
		this.dmsisdn_configured = dmsisdn_configured;
	}
	/**
	 * Prints a pipe-separated summary of a subset of fields, and the M after MB: is literal text,
	 * not identityType. A freshly built bean prints
	 * MB:M:null|Gpr:0:null:0|Valid:false|imsiVal:|imsiparams:null|enc:false|sb_ot:N-00:00:23:59.
	 */
	@Override
	public String toString() 
	{
		return "MB:M:" + mobile_no + "|Gpr:" + op_id + ":" + telco_name
				+ ":" + group_id + "|Valid:" + valid
				+ "|imsiVal:" + imsiVal + "|imsiparams:" + imsiparams + "|enc:" + encrypted+
				"|sb_ot:" + sb_ot_day+"-"+sb_ot_stime+":"+sb_ot_etime;
	}
	public String getOtpTransId() {
		return otpTransId;
	}
	public void setOtpTransId(String otpTransId) {
		this.otpTransId = otpTransId;
	}
	public String getTpcg() {
		return tpcg;
	}
	public void setTpcg(String tpcg) {
		this.tpcg = tpcg;
	}
	public String getSb_ot_day() {
		return sb_ot_day;
	}
	public void setSb_ot_day(String sb_ot_day) {
		this.sb_ot_day = sb_ot_day;
	}
	public String getSb_ot_stime() {
		return sb_ot_stime;
	}
	public void setSb_ot_stime(String sb_ot_stime) {
		this.sb_ot_stime = sb_ot_stime;
	}
	public String getSb_ot_etime() {
		return sb_ot_etime;
	}
	public void setSb_ot_etime(String sb_ot_etime) {
		this.sb_ot_etime = sb_ot_etime;
	}
	/**
	 * Returns null unless setCookieBean has been called.
	 */
	public CookieBean getCookieBean()
	{
		return cookieBean;
	}
	public void setCookieBean(CookieBean cookieBean) {
		this.cookieBean = cookieBean;
	}
	public boolean isReadHeader() 
	{
		return readHeader;
	}
	public void setReadHeader(boolean readHeader) {
		this.readHeader = readHeader;
	}
	/**
	 * Returns the held Date object itself, so mutating it changes what compareTo sees.
	 */
	public Date getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	public String getP_price_restrict()
	{
		return p_price_restrict;
	}
	public void setP_price_restrict(String p_price_restrict)
	{
		this.p_price_restrict = p_price_restrict;
	}
    public String getImsiVal() 
	{
		return imsiVal;
	}
	public void setImsiVal(String imsiVal)
	{
		this.imsiVal = imsiVal;
	}
	public String getImsiparams()
	{
		return imsiparams;
	}
	public void setImsiparams(String imsiparams)
	{
		this.imsiparams = imsiparams;
	}
	public String getRedownload_failed_content() 
    {
        return redownload_failed_content;
    }
    public void setRedownload_failed_content(String redownload_failed_content)
    {
        this.redownload_failed_content = redownload_failed_content;
    }
    public String getRedownload_success_content()
    {
        return redownload_success_content;
    }
    public void setRedownload_success_content(String redownload_success_content)
    {
        this.redownload_success_content = redownload_success_content;
    }
    
    public String getProxyIP()
    {
        return proxyIP;
    }
    public void setProxyIP(String proxyIP) 
    {
        this.proxyIP = proxyIP;
    }
    public String getGatewayIP() 
    {
        return gatewayIP;
    }
    public void setGatewayIP(String gatewayIP)
    {
        this.gatewayIP = gatewayIP;
    }
    public String getSc_status()
    {
        return sc_status;
    }
    public void setSc_status(String sc_status)
    {
        this.sc_status = sc_status;
    }
    public String getTp_ip()
    {
        return tp_ip;
    }
    public void setTp_ip(String tp_ip)
    {
        this.tp_ip = tp_ip;
    }
    public String getIntegration_type()
    {
        return integration_type;
    }
    public void setIntegration_type(String integration_type)
    {
        this.integration_type = integration_type;
    }
    public String getGs_zone()
    {
        return gs_zone;
    }
    public void setGs_zone(String gs_zone)
    {
        this.gs_zone = gs_zone;
    }
    
    public int getSub_group_id()
    {
        return sub_group_id;
    }
    public void setSub_group_id(int sub_group_id)
    {
        this.sub_group_id = sub_group_id;
    }
    
    
    public int getRepush_time()
    {
        return repush_time;
    }
    public void setRepush_time(int repush_time)
    {
        this.repush_time = repush_time;
    }
    public String getSub_group_name()
    {
        return sub_group_name;
    }
    public void setSub_group_name(String sub_group_name)
    {
        this.sub_group_name = sub_group_name;
    }
   
    public int getGroup_id() 
    {
        return group_id;
    }
    public void setGroup_id(int group_id) 
    {
        this.group_id = group_id;
    }
    public String getMobile_no()
    {
        return mobile_no;
    }
    public void setMobile_no(String mobile_no)
    {
        this.mobile_no = mobile_no;
    }
    public void setValid(boolean valid)
    {
        this.valid = valid;
    }
    /**
     * The boolean is read through getValid; there is no isValid.
     */
    public boolean getValid()
    {
        return valid;
    }
    /**
     * @return the ipflag
     */
    public boolean getIpflag() {
        return ipflag;
    }
    /**
     * @param valid the ipflag to set
     */
    public void setIpflag(boolean valid)
    {
        // Writes only ipflag; despite its name, the parameter valid does not touch the valid
        // field.
        this.ipflag = valid;
    }
    /**
     * @return the tpId
     */
    public String getTpId() 
    {
        return tpId;
    }
    /**
     * @param tpId the tpId to set
     */
    public void setTpId(String tpId) 
    {
        this.tpId = tpId;
    }

}
