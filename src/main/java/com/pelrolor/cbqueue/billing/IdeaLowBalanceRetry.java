/*
 * Writes and updates low-balance retry rows for billing transactions in two tables through JDBC,
 * on a connection the caller supplies and keeps; each method closes only its own statement and
 * result set. Request and response times come from Helper.getnw() placed in the SQL text, and all
 * other values are bound as parameters. Failures are logged and swallowed, so a caller of a void
 * method cannot tell whether the row was written. Rows written here always have trans_id_x equal
 * to trans_id, and trans_id_x is the key getIdeaSMSOrigTransID reads back.
 */
package com.pelrolor.cbqueue.billing;

import com.pelrolor.cbqueue.utils.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class IdeaLowBalanceRetry {

	private static Logger log = Logger.getLogger("IdeaLowBalanceRetry");
	
	/**
	 * Inserts one row with retry_count '1'. trans_id fills trans_id, trans_id_x and tx_id_history,
	 * and orig_price fills orig_price, tx_price and price_history, so trans_id "T1" and price "5"
	 * give T1 in all three id columns and 5 in all three price columns.
	 */
	public static void insertIdeaLowBalanceRetryTransaction(Connection con, String log_info, String msisdn, String trans_id, String orig_price, String order_id, String mt_msg){
		PreparedStatement pst = null;
		ResultSet rst = null;
		String insert = "";
		
		insert = "insert into request_idea_tx_temp " + 
				 "(   msisdn  " + 
				 ",time_of_req  " + 
				 ",trans_id  " + 
				 ",trans_id_x  " + 
				 ",orig_price, order_id, retry_count, tx_price, price_history, tx_id_history, mt_msg) VALUES " + 
				 "(   ?" + 
				 ",  '" + Helper.getnw()+"', ? " + 
				 ", ? " +
				 ", ? " +
				 " , ? " +
				 " , '1' " +
				 " , ? " +
				 " , ? " +
				 " , ?, ?)";
		
		try{
	    	pst = con.prepareStatement(insert);
	    	pst.setString(1, msisdn);
	    	pst.setString(2, trans_id);
	    	pst.setString(3, trans_id);
	    	pst.setString(4, orig_price);
	    	pst.setString(5, order_id);
	    	pst.setString(6, orig_price);
	    	pst.setString(7, orig_price);
	    	pst.setString(8, trans_id);
	    	pst.setString(9, mt_msg);
			pst.executeUpdate();
			
			// Setting the statement to null after closing it keeps the finally block from closing
			// it a second time.
			if (pst != null){
				pst.close();
			}
			pst = null;
			
		} catch (Exception e) {
			log.error(log_info + " - Ex : "+e);
			e.printStackTrace();
		} finally {
			try{
				if (pst != null){
					pst.close();
				}
				pst = null;
				
			} catch (Exception ee) {
				log.error(log_info + " - Ex : "+ee+" - insert query: "+insert);
				ee.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds one low-balance entry per call, with price stored apart from orig_price; nothing here
	 * checks for an existing row, so repeated calls add repeated rows unless the table rejects
	 * them.
	 */
	public static void insertSMSBillingLowBalEntry(Connection con, String log_info, String msisdn, String trans_id, String trans_id_x, String orig_price, String price, String order_id, String operator){
		PreparedStatement pst = null;
		String insert = "";
		
		insert = "INSERT into sms_bill_low_bal_entry "+
				 "(msisdn, time_of_req, trans_id, trans_id_x, orig_price, price, order_id, operator) "+
				 "VALUES (?, '"+Helper.getnw()+"', ?, ?, ?, ?, ?, ?)";
		
		log.info("sms_bill_low_bal_entry insert : "+insert);
		try{
	    	pst = con.prepareStatement(insert);
	    	pst.setString(1, msisdn);
	    	pst.setString(2, trans_id);
	    	pst.setString(3, trans_id_x);
	    	pst.setString(4, orig_price);
	    	pst.setString(5, price);
	    	pst.setString(6, order_id);
	    	pst.setString(7, operator);
			pst.executeUpdate();
			
			if (pst != null){
				pst.close();
			}
			pst = null;
			
		} catch (Exception e) {
			log.error(log_info + " - Ex : "+e);
			e.printStackTrace();
		} finally {
			try{
				if (pst != null){
					pst.close();
				}
				pst = null;
				
			} catch (Exception ee) {
				log.error(log_info + " - Ex : "+ee+" - insert query: "+insert);
				ee.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the trans_id of the first row matching msisdn and trans_id_x, or "0" when no row
	 * matches or the query fails.
	 */
	public static String getIdeaSMSOrigTransID(Connection con, String log_info, String msisdn, String txid){
		PreparedStatement ps = null;
        ResultSet rs = null;
        String transID = "0";
        
        try{
        	String qry = "select trans_id from request_idea_tx_temp where msisdn = ? and trans_id_x = ?";
            log.info(log_info+" | getIdeaSMSOrigTransID Qry: "+qry);
            
            ps = con.prepareStatement(qry);
            ps.setString(1, msisdn);
            ps.setString(2, txid);
            rs = ps.executeQuery();
            
            if ( rs.next() ) {
                transID = rs.getString("trans_id");
            }
            
            if(rs != null){rs.close();rs = null;}
    		if(ps != null) {ps.close(); ps = null;}
        } catch (Exception e){
        	log.error("Exception in getIdeaSMSOrigTransID : "+e);
        	e.printStackTrace();
        } finally {
        	try{
        		if(rs != null){rs.close();rs = null;}
        		if(ps != null) {ps.close(); ps = null;}
        	} catch (Exception e1){
        		e1.printStackTrace();
        	}
        }
        
        return transID;
	}
	
	/**
	 * Records the outcome on rows matching msisdn and trans_id and stamps time_of_res with the
	 * current time; the logged count is 0 when nothing matched. Unlike the other overload, this
	 * one takes the connection as its last parameter.
	 */
	public static void updateTxTemp(String log_info, String msisdn, String trans_id, String status, String billed_price, Connection con){
		String insert = "";
		PreparedStatement pst = null;
		
	    try{
	    	insert = "UPDATE request_idea_tx_temp set time_of_res = '"+Helper.getnw()+"', billed_price = ?, status = ? where msisdn = ? and trans_id = ?";
	    	pst = con.prepareStatement(insert);
	    	pst.setString(1, billed_price);
	    	pst.setString(2, status);
	    	pst.setString(3, msisdn);
	    	pst.setString(4, trans_id);
			int count = pst.executeUpdate();
			log.info("request_idea_tx_temp update | insert_qry : "+insert+" | count : "+count);
			
			if(pst != null) {pst.close(); pst = null;}
	    } catch (Exception e) {
			log.error(log_info + " - Ex : "+e);
			e.printStackTrace();
		} finally {
			try{
				if(pst != null) {pst.close(); pst = null;}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}
	
	/**
	 * Resets an existing row for a new attempt: time_of_req is refreshed, retry_count goes back to
	 * '1', and tx_price, price_history and tx_id_history are overwritten with the current price
	 * and id rather than appended to. msisdn and trans_id are set to the same values they are
	 * matched on, so they do not change, and mt_msg is left as it is.
	 */
	public static void updateTxTemp(Connection con, String log_info, String msisdn, String trans_id, String orig_price, String order_id){
		PreparedStatement pst = null;
		ResultSet rst = null;
		String insert = "";
		
		insert = "update request_idea_tx_temp set " + 
				 "   msisdn = ? " + 
				 ",time_of_req = '" + Helper.getnw()+"' " + 
				 ",trans_id = ? " + 
				 ",trans_id_x = ? " + 
				 ",orig_price = ?, order_id = ?, retry_count = '1', tx_price = ?, price_history = ?, tx_id_history = ?" + 
				 " where msisdn = ? and trans_id = ?";
		
		try{
	    	pst = con.prepareStatement(insert);
	    	pst.setString(1, msisdn);
	    	pst.setString(2, trans_id);
	    	pst.setString(3, trans_id);
	    	pst.setString(4, orig_price);
	    	pst.setString(5, order_id);
	    	pst.setString(6, orig_price);
	    	pst.setString(7, orig_price);
	    	pst.setString(8, trans_id);
	    	pst.setString(9, msisdn);
	    	pst.setString(10, trans_id);
			pst.executeUpdate();
			
			if (pst != null){
				pst.close();
			}
			pst = null;
			
		} catch (Exception e) {
			log.error(log_info + " - Ex : "+e);
			e.printStackTrace();
		} finally {
			try{
				if (pst != null){
					pst.close();
				}
				pst = null;
				
			} catch (Exception ee) {
				log.error(log_info + " - Ex : "+ee+" - insert query: "+insert);
				ee.printStackTrace();
			}
		}
	}
	
}
