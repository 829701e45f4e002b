/*
 * Writes and reads billing retry rows in request_idea_tx_temp and adds entries to
 * sms_bill_low_bal_entry. insertViLowBalanceRetryTransaction creates a row whose trans_id and
 * trans_id_x are both the given id, with retry_count 1. getIdeaSMSOrigTransID maps a trans_id_x
 * back to its trans_id. One updateTxTemp overload records the response time, billed price and
 * status, and the other puts a row back to its inserted values. Every method uses the caller's
 * Connection, closes only its own statement, and logs and swallows any exception rather than
 * throwing.
 */
package com.pelrolor.cbqueue.billing;

import com.pelrolor.cbqueue.utils.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class ViLowBalanceRetry {

	private static Logger log = Logger.getLogger("ViLowBalanceRetry");
	
	/**
	 * The seeded columns start the histories: tx_price and price_history both get orig_price,
	 * tx_id_history gets trans_id. For example, id "T1" at price "10" gives trans_id and
	 * trans_id_x "T1", tx_price and price_history "10", and tx_id_history "T1".
	 */
	public static void insertViLowBalanceRetryTransaction(Connection con, String log_info, String msisdn, 
			String trans_id, String orig_price, String order_id, String mt_msg){
		
		PreparedStatement pst = null;
		ResultSet rst = null;
		
		// The request time is stored as the string form of Helper.getnw(), in the same text column
		// style as the other values.
		String time_of_req = String.valueOf(Helper.getnw());
		String insert = "insert into request_idea_tx_temp" +
				" (msisdn  ,time_of_req  ,trans_id  ,trans_id_x  ,orig_price, order_id, retry_count, tx_price, price_history, tx_id_history, mt_msg) VALUES " +
				"(?, ?, ?, ?, ?, ?, '1', ?, ?, ?, ?)";

		try {
			pst = con.prepareStatement(insert);
			pst.setString(1, msisdn);
			pst.setString(2, time_of_req);
			pst.setString(3, trans_id);
			pst.setString(4, trans_id);
			pst.setString(5, orig_price);
			pst.setString(6, order_id);
			pst.setString(7, orig_price);
			pst.setString(8, orig_price);
			pst.setString(9, trans_id);
			pst.setString(10, mt_msg);
			pst.executeUpdate();
			
			// After a successful update pst is closed and set to null, so the finally block has
			// nothing left to close; it only closes pst when an exception skipped this line.
			if(pst!=null){pst.close();}
			pst =null;
			
		} catch (Exception e) {
			log.error(log_info + " - Ex : " + e);
			e.printStackTrace();			
			
		}finally
		{
			try
			{
				if(pst!=null)
				{
					pst.close(); 
				}
				pst =null;
			}
			catch (Exception e)
			{
				log.error(log_info + " - Ex : " + e +  " - insert query: " + insert);
				e.printStackTrace();
			}
		}
	}
	
	public static void insertSMSBillingLowBalEntry(Connection con, String log_info, 
			String msisdn, String trans_id, String trans_id_x, String orig_price, String price, String order_id, String operator){
		
		PreparedStatement pst = null;
		
		String time_of_req = String.valueOf(Helper.getnw());
		String insert = "INSERT into sms_bill_low_bal_entry (msisdn, time_of_req, trans_id, trans_id_x, orig_price, price, order_id, operator) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		// Only the SQL text with its placeholders is logged, not the bound values.
		log.info("sms_bill_low_bal_entry insert : "+insert);
		try {
			pst = con.prepareStatement(insert);
			pst.setString(1, msisdn);
			pst.setString(2, time_of_req);
			pst.setString(3, trans_id);
			pst.setString(4, trans_id_x);
			pst.setString(5, orig_price);
			pst.setString(6, price);
			pst.setString(7, order_id);
			pst.setString(8, operator);
			pst.executeUpdate();
			
			if(pst!=null){pst.close();}
			pst =null;
			
		} catch (Exception e) {
			log.error(log_info + " - Ex : " + e);
			e.printStackTrace();			
			
		}finally
		{
			try
			{
				if(pst!=null)
				{
					pst.close(); 
				}
				pst =null;
			}
			catch (Exception e)
			{
				log.error(log_info + " - Ex : " + e +  " - insert query: " + insert);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns "0" when no row matches or the query fails, so callers cannot tell those cases apart
	 * by the result. If several rows match, only the first one read is used. Right after an insert
	 * with id "T1", a lookup with "T1" returns "T1".
	 */
	public static String getIdeaSMSOrigTransID(Connection con, String log_info, String msisdn, String txid){
		PreparedStatement ps = null;
		ResultSet rs = null;
		String transID  ="0";
		try {
			String qry = "select trans_id from request_idea_tx_temp where msisdn = ? and trans_id_x = ?";
			log.info(log_info + " | getIdeaSMSOrigTransID Qry: " + qry);
			ps = con.prepareStatement(qry);
			ps.setString(1, msisdn);
			ps.setString(2, txid);
			rs = ps.executeQuery();
			if(rs.next()){
				transID= rs.getString("trans_id");
			}
			
			if(rs !=null){
				rs.close();
				rs=null;
			}
			if(ps!=null){
				ps.close();
				ps =null;
			}
			
		} catch (Exception e) {
			log.error("Exception in getIdeaSMSOrigTransID : "+e);
			e.printStackTrace();
		}finally{
			try {
				if(rs !=null){
					rs.close();
					rs=null;
				}
				if(ps!=null){
					ps.close();
					ps =null;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return transID;
	}
	/**
	 * Zero matching rows is not an error; the update count is only logged.
	 */
	public static void updateTxTemp(String log_info, String msisdn, String trans_id, String status, String billed_price,
			Connection con) {

		PreparedStatement pst = null;
		try {
			String insert = "UPDATE request_idea_tx_temp set time_of_res = ?, billed_price = ?, status = ? where msisdn = ? and trans_id = ?";
			
			pst = con.prepareStatement(insert);
			pst.setString(1, String.valueOf(Helper.getnw()));
			pst.setString(2, billed_price);
			pst.setString(3, status);
			pst.setString(4, msisdn);
			pst.setString(5, trans_id);

			int count = pst.executeUpdate();
			
			log.info("request_idea_tx_temp update | insert_qry : " + insert + " | count : "+ count);
			

			if (pst != null) {
				pst.close();
				pst = null;
			}
		} catch (Exception e) {
			log.error(log_info + " - Ex : " + e);
			e.printStackTrace();
		} finally {
			try {
				if (pst != null) {
					pst.close();
					pst = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Overload with the same name but a different argument order; it resets the row keyed by msisdn
	 * and trans_id to the values a fresh insert gives it.
	 */
	public static void updateTxTemp(Connection con, String log_info, String msisdn, String trans_id, 
			String orig_price, String order_id ){
		
		PreparedStatement pst = null;
		ResultSet rst = null;
		
		String time_of_req = String.valueOf(Helper.getnw());
		// The WHERE keys equal the new msisdn and trans_id values, so those two columns stay the
		// same. trans_id_x is set back to trans_id, so getIdeaSMSOrigTransID finds the row again
		// by that id. mt_msg is left unchanged.
		String insert = "update request_idea_tx_temp set" +
				" msisdn = ?, time_of_req = ?, trans_id = ?, trans_id_x = ?, orig_price = ?, order_id = ?, retry_count = '1', tx_price = ?, price_history = ?, tx_id_history = ?" +
				" where msisdn = ? and trans_id = ?";

		try {
			pst = con.prepareStatement(insert);
			pst.setString(1, msisdn);
			pst.setString(2, time_of_req);
			pst.setString(3, trans_id);
			pst.setString(4, trans_id);
			pst.setString(5, orig_price);
			pst.setString(6, order_id);
			pst.setString(7, orig_price);
			pst.setString(8, orig_price);
			pst.setString(9, trans_id);
			pst.setString(10, msisdn);
			pst.setString(11, trans_id);
			pst.executeUpdate();
			
			if(pst!=null){pst.close();}
			pst =null;
			
		} catch (Exception e) {
			log.error(log_info + " - Ex : " + e);
			e.printStackTrace();			
			
		}finally
		{
			try
			{
				if(pst!=null)
				{
					pst.close(); 
				}
				pst =null;
			}
			catch (Exception e)
			{
				log.error(log_info + " - Ex : " + e +  " - insert query: " + insert);
				e.printStackTrace();
			}
		}
	}
	
}
