/*
 * Records one row in the wipay_action table per call, either from a pre-billing bean or from a
 * billing bean, with a caller-supplied action and status. Both overloads follow the same steps:
 * derive the content-type label, get a connection from CommonUtility.getConnection(), bind eleven
 * string parameters to one INSERT, log the affected row count, then close the statement and
 * connection in finally. No connection or statement is kept between calls; only the static logger
 * is shared. Failures inside the try are logged and swallowed, so a caller is never told whether
 * the row was written.
 */
package com.pelrolor.cbqueue.utils;

import com.pelrolor.cbqueue.beans.SMSBillBean;
import com.pelrolor.cbqueue.beans.SMSPreBillBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * @purpose storing wipay actions into db table 
 */
public class WiPayActionDAO
{
	
	static Logger log = Logger.getLogger("WiPayActionDAO");
	static String TAG = "WiPayActionDAO";
	
	private static SimpleDateFormat sd_tp   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	
	/**
	 * it takes SMSPreBillBean Object and stores wipay actions		 
	 * @param smsprebillBean - bean object of SMSPreBillBean
	 * @param action - wipay action
	 * @param status - wipay action status 
	 */
	public static void storeSMSWiPayAction(SMSPreBillBean smsprebillBean, String action, String status )
	{
		
		String ctype = "", billrequestInsert = "";
		// Only content type id "99" is labelled VALUEPACK; any other id leaves wa_ctype as an
		// empty string. This check runs before the try, so an exception from the getter or the
		// comparison reaches the caller instead of being logged.
		if (smsprebillBean.getContentTypeId().equals("99")) {
			ctype = "VALUEPACK";
		}
		Connection con = null;
		PreparedStatement ps = null;
		try
		{
			con = CommonUtility.getConnection();
			billrequestInsert ="INSERT  into wipay_action(wa_action_timestamp,wa_mid,wa_msisdn,wa_order_id,wa_cid,wa_ctype,wa_action,wa_op_id,wa_circle_id,wa_trans_timestamp,wa_status) values (?,?,?,?,?,?,?,?,?,?,?)";
			ps = con.prepareStatement(billrequestInsert);
			// Helper.getnw() is called separately for parameters 1 and 10, so the action and
			// transaction timestamps come from two calls. String.valueOf turns a null object into
			// the text "null", so a null action, status or bean field is stored as that word
			// rather than as SQL NULL.
			ps.setString(1, String.valueOf(Helper.getnw()));
			ps.setString(2, String.valueOf(smsprebillBean.getMerchantId()));
			ps.setString(3, String.valueOf(smsprebillBean.getMSISDN()));
			ps.setString(4, String.valueOf(smsprebillBean.getMerchant_transId()));
			ps.setString(5, String.valueOf(smsprebillBean.getContentId()));
			ps.setString(6, ctype);
			ps.setString(7, String.valueOf(action));
			// The operator and circle ids come from the nested mobile bean; if getMobileBean()
			// returns null, the exception is caught below and no row is inserted.
			ps.setString(8, String.valueOf(smsprebillBean.getMobileBean().getOp_id()));
			ps.setString(9, String.valueOf(smsprebillBean.getMobileBean().getCircle_id()));
			ps.setString(10, String.valueOf(Helper.getnw()));
			ps.setString(11, String.valueOf(status));
			// The count is only logged; a result of 0 is not treated as a failure.
			int count = ps.executeUpdate();
			log.info(billrequestInsert + " | "+action+" in wipay_action table insertion | count : " + count);
		}
		catch (Exception e) 
		{
			log.error("M:" + smsprebillBean.getMSISDN() + "|Exception while"+ "Storing into wipay_action : " +e);
			e.printStackTrace();
		}
		finally
		{
			try {
				if(ps != null ) {
					ps.close();
					ps = null;
				}
				if(con !=null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Saving into wipay_action billing details of the SMSBillBean
	 * 
	 * @param smsBillBean - bean object of SMSBillBean
	 * @param action - wipay action
	 * @param status - wipay action status
	 */
	
	public static void storeSMSWiPayAction(SMSBillBean smsBillBean, String action, String status )
	{
		String ctype = "", billrequestInsert ="";
		// Here the content type id is compared as a number rather than as the string used in the
		// pre-bill overload, but both yield VALUEPACK only for 99.
		if (smsBillBean.getContentTypeId() == 99) {
			ctype = "VALUEPACK";
		}
		Connection con = null;
		PreparedStatement ps = null;
		try
		{
			con = CommonUtility.getConnection();
			billrequestInsert ="INSERT  into wipay_action(wa_action_timestamp,wa_mid,wa_msisdn,wa_order_id,wa_cid,wa_ctype,wa_action,wa_op_id,wa_circle_id,wa_trans_timestamp,wa_status) values (?,?,?,?,?,?,?,?,?,?,?)";
			ps = con.prepareStatement(billrequestInsert);
			ps.setString(1, String.valueOf(Helper.getnw()));
			// The billing bean's group id fills wa_mid and its telco id fills wa_op_id (parameter
			// 8). The pre-bill overload fills those same columns from the merchant id and from the
			// mobile bean's operator id.
			ps.setString(2, String.valueOf(smsBillBean.getGroupId()));
			ps.setString(3, String.valueOf(smsBillBean.getMSISDN()));
			ps.setString(4, String.valueOf(smsBillBean.getOrderId()));
			ps.setString(5, String.valueOf(smsBillBean.getCid()));
			ps.setString(6, ctype);
			ps.setString(7, String.valueOf(action));
			ps.setString(8, String.valueOf(smsBillBean.getTelcoId()));
			ps.setString(9, String.valueOf(smsBillBean.getCircleId()));
			ps.setString(10, String.valueOf(Helper.getnw()));
			ps.setString(11, String.valueOf(status));
			int count = ps.executeUpdate();
			log.info(billrequestInsert + " | "+action+" in wipay_action table insertion | count : " + count);
		}
		catch (Exception e) 
		{
			log.error("M:" + smsBillBean.getMSISDN() + "|Exception while"+ "Storing into wipay_action : " +e);
			e.printStackTrace();
		}
		finally
		{
			try {
				if(ps != null ) {
					ps.close();
					ps = null;
				}
				if(con !=null) {
					con.close();
					con = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
