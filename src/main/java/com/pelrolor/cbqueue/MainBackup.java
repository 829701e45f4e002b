/*
 * Runs an endless loop that calls process and then sleeps for a number of minutes, 10 unless the
 * first argument gives another. Each call opens its own connection and selects op_sms_cb_queue
 * rows in status 'In Process' that are more than a minute old, grouped by msisdn, order_id and
 * trans_id_x, oldest first. It reads each row's columns as strings and closes the result set,
 * statement and connection in its finally.
 */
package com.pelrolor.cbqueue;

import com.pelrolor.cbqueue.utils.CommonUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

public class MainBackup {
	
	private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("OperatorSMSCallbackMain-Main:"+MainBackup.class.getSimpleName());
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
	private static int sleepTimeInMin = 10; // In Min
	private static final int BATCH_LIMIT = 50;
	
	public static void main(String[] args)
	{
		log.info("Process Started...");
		try
		{
			if(args.length > 0)
			{
				// An argument of 3 gives a sleep of 3 * 60 * 1000 = 180000 ms. A non-numeric
				// argument keeps the default and logs a warning.
				sleepTimeInMin = Integer.parseInt(args[0]);
			}
		}
		catch(Exception e)
		{
			log.warn("Invalid sleep time.");
		}
		while(true)
		{
			// process catches its own exceptions, so a failed cycle is followed by the usual sleep
			// and another try.
			process();
			
			log.info("Going to sleep for "+sleepTimeInMin+" Min...");
			try {
				Thread.sleep(sleepTimeInMin * 60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			log.info("---------------------");
			log.info("Wake up from sleep...");
		}
	}
	
	private static void process()
	{
		
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		String query = null;
		
		String cb_url = "http://callback.example/WiPay/idea_54767";
		
		try
		{
			// A new connection is opened per cycle and closed in the finally, so no connection is
			// held while the thread sleeps.
			con = CommonUtility.getConnection();
			
			// Read queued operator SMS callbacks older than one minute.
			query = "SELECT msisdn, mid, time_of_req, order_id, trans_id, trans_id_x, orig_price, price, status, message " +
					"FROM op_sms_cb_queue where queue_status = 'In Process' " +
					"and time_of_req < date_sub(now(), interval 1 minute) " +
					"group by msisdn, order_id, trans_id_x order by time_of_req asc"; 
			ps = con.prepareStatement(query);
			rs = ps.executeQuery();
            while(rs.next())
            {
            	// Null columns are read as empty strings.
            	String msisdn = rs.getString("msisdn") != null ? rs.getString("msisdn") : "";
            	String mid = rs.getString("mid") != null ? rs.getString("mid") : "";
            	String order_id = rs.getString("order_id") != null ? rs.getString("order_id") : "";
            	String trans_id = rs.getString("trans_id") != null ? rs.getString("trans_id") : "";
            	String trans_id_x = rs.getString("trans_id_x") != null ? rs.getString("trans_id_x") : "";
            	String orig_price = rs.getString("orig_price") != null ? rs.getString("orig_price") : "";
            	String price = rs.getString("price") != null ? rs.getString("price") : "";
            	String status = rs.getString("status") != null ? rs.getString("status") : "";
            	String message = rs.getString("message") != null ? rs.getString("message") : "";
            	
            	String url_params = "MSISDN : "+msisdn+" | MID : "+mid+" | ORDER_ID : "+order_id+" | TRANS_ID : "+trans_id+
            						" | TRANS_ID_X : "+trans_id_x;
            	url_params = "unique_id="+trans_id_x+"&da="+msisdn+"&status="+status+"&rid=routerSMSNode3%40SVHJ0674%3A77221751046&type=cpnotification";
            }
            if(rs != null){ rs.close(); rs = null; }
	        if(ps != null){ ps.close(); ps = null; }
		}
		catch(Exception e)
		{
			log.error("Exception while processing WiPay Operator Callback : " + e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs != null){ rs.close(); rs = null; }
        		if(ps != null){ ps.close(); ps = null; }
        		if(con != null){ con.close(); con = null; }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
