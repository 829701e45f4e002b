/*
 * Runs an endless polling loop that reads a batch of InProcess rows from callback_queue_mo about
 * once a second. For each row it checks callback_queue_mo_processed, and if no record with the
 * same trans id and msisdn exists it writes one and submits a worker task to the shared fixed
 * pool. It then deletes the queue row. A row is parsed one of two ways: by position from its query
 * string, or as XML from its body. The setting enable_idea_offnet picks the parser and the worker
 * class. After a batch, cb_queue_ts is set to the id of the last row read.
 */
package com.pelrolor.cbqueue;

import com.pelrolor.cbqueue.threads.Idea54767PSMSRequestThread;
import com.pelrolor.cbqueue.threads.IdeaOffnetRequestThread;
import com.pelrolor.cbqueue.threads.IdeaOffnetThread;
import com.pelrolor.cbqueue.threads.ViOffnetThread;
import com.pelrolor.cbqueue.utils.CommonUtility;
import com.pelrolor.cbqueue.utils.Helper;
import com.pelrolor.cbqueue.utils.TransId;
import com.pelrolor.cbqueue.utils.ViSMSBillUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Polls callback_queue_mo in batches, records each row it reads in callback_queue_mo_processed,
 * hands it to a worker thread on the shared pool and deletes it.
 */
public class Main {
	
	private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("OperatorSMSCallbackMOMain-Main:"+Main.class.getSimpleName());
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
	private static int sleepTimeInMin = 5; // In Min
	/**
	 * Caps the rows taken per poll; it is appended to the select as its limit, so a cycle handles
	 * at most 100 rows.
	 */
	private static final int BATCH_LIMIT = 100;
	
	public static void main(String[] args)
	{
		log.info("Process Started...");
		Connection con = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	// The 200-thread pool is shared by every cycle; tasks beyond 200 running ones wait in the
    	// pool's queue rather than blocking the polling loop.
    	ExecutorService executorService = Executors.newFixedThreadPool(200);
    	
		try
		{
			// If this first connection cannot be opened, control goes to the outer catch and the
			// finally, and main returns.
			con = CommonUtility.getConnection();
			// One connection is reused for every cycle. A database error ends the cycle only, and a
			// connection that no longer works is opened again.
			while(true) 
	    	{
				try
				{
					int row_id = 0;
			        // read latest mo row id from cb_queue_ts table.
			        String query = "select cqt_id, cqt_mo_row_id from cb_queue_ts";
			        ps = con.prepareStatement(query);
			        rs = ps.executeQuery();
		            // Only the first row of cb_queue_ts is read; with no row, row_id stays 0.
		            if(rs.next())
		            {
		            	row_id = rs.getInt("cqt_mo_row_id");
		            }
	            
		            // Closed before process is called so these variables can be reused on the next
		            // cycle.
		            if(rs != null){ rs.close(); rs = null; }
		            if(ps != null){ ps.close(); ps = null; }
	            
		            Timestamp t1 = new Timestamp((new Date()).getTime());
					int p_count = process(con, row_id, executorService);
					Timestamp t2 = new Timestamp((new Date()).getTime());
					if(p_count > 0)
					{
						// PT is in milliseconds; for t1 at 1000 ms and t2 at 1350 ms it logs 350.
						// Empty batches are not logged.
						log.info("CALLBACKS PROCESSED COUNT : " + p_count +" | latest row_id : "+row_id+" | PT : "+Math.abs(t1.getTime() - t2.getTime()));
					}
				}
				catch(Exception e)
				{
					log.error("Exception while reading the last row id : " + e);
					e.printStackTrace();
					// isValid waits up to 5 seconds. If reconnecting throws here, the exception
					// leaves the loop; the finally then closes the connection and shuts the pool
					// down.
					if(con == null || !con.isValid(5)){ con = CommonUtility.getConnection(); }
				}
				
				try {
					// The one-second pause runs after every cycle, full or empty.
					Thread.sleep(1000);
					
				} catch (InterruptedException e) {
					// An interrupt is only printed; the loop goes on.
					e.printStackTrace();
				}
	            
		    	
	    	}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			log.info("Main finally Called...");
			try
			{
				if(con != null){con.close(); con = null; }
				executorService.shutdown();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns the number of rows handled in this batch. A row that fails is logged and stays in the
	 * queue for the next cycle, and the batch goes on with the next row.
	 */
	private static int process(Connection con, int row_id, ExecutorService executorService)
	{
		
		ResultSet rs = null;
		ResultSet rs1 = null;
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		String query = null;
		
		String url = "http://localhost:8088/WiPay/idea_54767_bg";
		
		// Set at the start of each row, so after the loop it is the id of the last row read,
		// whether or not that row succeeded.
		int cq_id = 0;
		Timestamp cq_ts = null;
		
		boolean updFlag = false;
		int p_count = 0;
		
		// Taken once per call, so every task created in one batch gets the same tx_id.
		long tx_id = TransId.getCpTransId();
		String content_type_id = "99";
		String cp_id = "2";
		String action = "_mo:";
		String remote_address = "127.0.0.1";
		String referal_url = "http://localhost/WiPay/idea_54767";
		
		try
		{
			// Read latest 100 records in ascending order of cqm_id from callback_queue_mo table.
			query = "select cqm_id, cqm_time_of_req, cqm_ct_type, cqm_body, cqm_qs, cqm_method_type, " +
					"cqm_queue_status, cqm_msisdn, cqm_trans_id, cqm_operator_id " +
					"from callback_queue_mo where cqm_queue_status = 'InProcess'  " +
					"group by cqm_msisdn, cqm_trans_id order by cqm_id asc limit "+BATCH_LIMIT;
			ps = con.prepareStatement(query);
			rs = ps.executeQuery();
            while(rs.next())
            {
            	try
            	{
	            	cq_id = rs.getInt("cqm_id");
	            	cq_ts = rs.getTimestamp("cqm_time_of_req");
	            	// Null text columns become empty strings. getInt returns 0 for a null operator
	            	// id, which later falls to the default IdeaOffnetThread branch.
	            	String ct_type = rs.getString("cqm_ct_type") != null ? rs.getString("cqm_ct_type") : "";
	        		String body = rs.getString("cqm_body") != null ? rs.getString("cqm_body") : "";
	        		String qs = rs.getString("cqm_qs") != null ? rs.getString("cqm_qs") : "";
	        		String method_type = rs.getString("cqm_method_type") != null ? rs.getString("cqm_method_type") : "";
	        		String queue_status = rs.getString("cqm_queue_status") != null ? rs.getString("cqm_queue_status") : "";
	        		int operator_id = rs.getInt("cqm_operator_id");
        		
        		
            	
	            	// Read again for every row, so a change to the setting takes effect from the
	            	// next row.
	            	String isIdeaOffnet = Helper.getGlobalSetting(con, "enable_idea_offnet");
	            	log.info("isIdeaOffnet : "+isIdeaOffnet + " | qs : "+qs);
	            	// With the setting on but qs empty, the row still goes to the XML path, and
	            	// the operator dispatch there still sees the setting as on.
	            	if(isIdeaOffnet.equalsIgnoreCase("Y") & !qs.equals(""))
	            	{
	            		// qs holds, in this order: orderId, msisdn, mid, telco, price, min_price, req_min_price, title, mt_msg, bp_id, unique_id
	            		String[] qsArr = qs.split("&");
            		
	            		// Fields are read by position, not by name. Fewer than 11 pairs, or a pair
	            		// with no "=" value, throws, and the row is left for the next cycle.
	            		String orderId = qsArr[0].split("=")[1];
	            		// split("=")[1] keeps only the text between the first and second "=": a
	            		// pair title=a=b yields "a". Values are not URL-decoded.
	            		String msisdn = qsArr[1].split("=")[1];
	            		String mid = qsArr[2].split("=")[1];
	            		String telco = qsArr[3].split("=")[1];
	            		String price = qsArr[4].split("=")[1];
	            		String min_price = qsArr[5].split("=")[1];
	            		String req_min_price = qsArr[6].split("=")[1];
	            		String title = qsArr[7].split("=")[1];
	            		String mt_msg = qsArr[8].split("=")[1];
	            		String bp_id = qsArr[9].split("=")[1];
	            		String transId = qsArr[10].split("=")[1];
            		
	            		log.info("orderId : "+orderId+" | msisdn : "+msisdn+" | mid : "+mid+" | telco : "+telco+" | price : "+price+" | min_price : "+min_price
	            				+ " | req_min_price : "+req_min_price + " | title : "+title + " | mt_msg : "+mt_msg 
	            				+" |  bp_id : "+bp_id+" | transId : "+transId);
            		
	            		String logg = "msisdn:"+msisdn+" -unique_id : "+transId;
	            		// On this path the duplicate check and the stored cqmp_trans_id use
	            		// orderId, not transId.
	            		String select_mo = "select * from callback_queue_mo_processed where cqmp_trans_id=? and cqmp_msisdn=? ";
    		    	
	    		    	log.info(logg + " - select_mo - " + select_mo);
    		    	
	    		    	ps1 = con.prepareStatement(select_mo);
	    		    	ps1.setString(1, orderId);
	    		    	ps1.setString(2, msisdn);
	    		    	rs1 = ps1.executeQuery();
	    		    	// A row already recorded starts no task, but it still goes on to be
	    		    	// deleted and counted below.
	    		    	if(rs1.next())
	    		    	{
	    		    		log.info(logg + " - Already processed");
	    		    		if(rs1 != null){ rs1.close(); rs1 = null; }
	    		    		if(ps1 != null){ ps1.close(); ps1 = null; }
	    		    	}
	    		    	else
	    		    	{
	    		    		String insert_qry = "INSERT into callback_queue_mo_processed( " +
	    		    				"cqmp_time_of_req, cqmp_ct_type, cqmp_body, cqmp_qs, cqmp_queue_status, " +
	    		    				"cqmp_method_type, cqmp_msisdn, cqmp_trans_id, cqmp_count ) " +
	    		    				"VALUES ( ?, ?, ?, ?, 'PROCESSED', ?, " +
	    		    				"?, ?, '1')";
	    		    		if(rs1 != null){ rs1.close(); rs1 = null; }
	    		    		if(ps1 != null){ ps1.close(); ps1 = null; }
	    		    		// Non-numeric mid, bp_id or price values throw here, before the processed
	    		    		// row is written.
	    		    		IdeaOffnetRequestThread irt = new IdeaOffnetRequestThread(orderId, msisdn, Integer.parseInt(mid), telco, 
	    		    			    						Double.parseDouble(price), Double.parseDouble(min_price), Double.parseDouble(req_min_price),
	    		    			    						title, mt_msg, transId, Integer.parseInt(bp_id));
	    		    		ps1 = con.prepareStatement(insert_qry);
	    		    		ps1.setTimestamp(1, cq_ts);
	    		    		ps1.setString(2, ct_type);
	    		    		ps1.setString(3, body);
	    		    		ps1.setString(4, qs);
	    		    		ps1.setString(5, method_type);
	    		    		ps1.setString(6, msisdn);
	    		    		ps1.setString(7, orderId);
	    		    		ps1.executeUpdate();
	    		    		if(ps1 != null){ ps1.close(); ps1 = null; }
	    		    		// The task is submitted only after the processed row is written. If
	    		    		// the insert throws, no task runs and the queue row stays.
	    		    		executorService.execute(irt);
	    		    	}
	            	}
	            	else
	            	{
	            		// Parse xml body into key value pair (shortcode, destination, body_payload, msisdn, unique_id, node, ud, ...).
	                    TreeMap<String, String> treeMap = ViSMSBillUtility.readXMLToTreeMapFromString(body,"Vi_54767"+action);
                    
	                    log.info("MO_Vi Request treeMap :" + treeMap);
                    
	            		// A missing "ud" key is taken as an empty message.
	            		String message = treeMap.get("ud") != null ? treeMap.get("ud") : "";
	        			if(message.contains("%23"))
	        			{
	        				// URLDecoder decodes every escape and turns each "+" into a space, not
	        				// just %23, so a+b%23c also loses its plus.
	        				message = java.net.URLDecoder.decode(message, "UTF-8");
	        			}
        			
	            		String shortcode = treeMap.get("shortcode") != null ? treeMap.get("shortcode") : "";
	            		// A missing destination defaults to 54767.
	            		String dest = treeMap.get("destination") != null ? treeMap.get("destination") : "54767";
	            		String body_payload = treeMap.get("body_payload");
	            		String msisdn = treeMap.get("msisdn");
	            		String unique_id = treeMap.get("unique_id");
	    				// A missing or non-numeric node throws NumberFormatException, leaving the
	    				// row for the next poll.
	    				int node = Integer.parseInt(treeMap.get("node"));
    				
	    				String logg = "msisdn:"+msisdn+" -unique_id : "+unique_id+" -node : "+node;
	    		    	log.info(logg);
    		    	
	    		    	// Dedup here is on unique_id and msisdn. It shares the cqmp_trans_id
	    		    	// column with the orderId used by the query-string path.
	    		    	String select_mo = "select * from callback_queue_mo_processed where cqmp_trans_id=? and cqmp_msisdn=?";
    		    	
	    		    	log.info(logg + " - select_mo - " + select_mo);
    		    	
	    		    	ps1 = con.prepareStatement(select_mo);
	    		    	ps1.setString(1, unique_id);
	    		    	ps1.setString(2, msisdn);
	    		    	rs1 = ps1.executeQuery();
	    		    	if(rs1.next())
	    		    	{
	    		    		log.info(logg + " - Already processed");
	    		    		if(rs1 != null){ rs1.close(); rs1 = null; }
	    		    		if(ps1 != null){ ps1.close(); ps1 = null; }
	    		    	}
	    		    	else
	    		    	{
	    		    		// insert data into callback_queue_mo_processed table.
	    		    		String insert_qry = "INSERT into callback_queue_mo_processed( " +
	    		    				"cqmp_time_of_req, cqmp_ct_type, cqmp_body, cqmp_qs, cqmp_queue_status, " +
	    		    				"cqmp_method_type, cqmp_msisdn, cqmp_trans_id, cqmp_count ) " +
	    		    				"VALUES ( ?, ?, ?, ?, 'PROCESSED', ?, " +
	    		    				"?, ?, '1')";
	    		    		if(rs1 != null){ rs1.close(); rs1 = null; }
	    		    		if(ps1 != null){ ps1.close(); ps1 = null; }
	    		    		ps1 = con.prepareStatement(insert_qry);
	    		    		ps1.setTimestamp(1, cq_ts);
	    		    		ps1.setString(2, ct_type);
	    		    		ps1.setString(3, body);
	    		    		ps1.setString(4, qs);
	    		    		ps1.setString(5, method_type);
	    		    		ps1.setString(6, msisdn);
	    		    		ps1.setString(7, unique_id);
	    		    		ps1.executeUpdate();
	    		    		if(ps1 != null){ ps1.close(); ps1 = null; }
    		    		
	    		    		// Hand the record to the thread matching the operator.
	    		    		if(isIdeaOffnet.equalsIgnoreCase("Y")){
	    		    			log.info(logg + " | operator_id.............."+operator_id);
	    		    			// With the setting on, operator 16 and any unlisted operator
	    		    			// (including 0) get IdeaOffnetThread, and 17 gets ViOffnetThread.
	    		    			// With it off, Idea54767PSMSRequestThread runs, without node.
	    		    			if(operator_id == 16){
	    		    				log.info(logg + " | Calling IdeaOffnetThread................");
	    		    				IdeaOffnetThread hft = new IdeaOffnetThread(msisdn, message, shortcode, cp_id, tx_id, body_payload, content_type_id, action, referal_url, remote_address, dest, unique_id, node);
	    							executorService.execute(hft);
	    		    			}else if(operator_id == 17){
	    		    				log.info(logg + " | Calling Vi offnet thread..............");
	    		    				ViOffnetThread hft = new ViOffnetThread(msisdn, message, shortcode, cp_id, tx_id, body_payload, content_type_id, action, referal_url, remote_address, dest, unique_id, node);
	    							executorService.execute(hft);
	    		    			}else{
	    		    				log.info(logg + " | Entered into IdeaOffnetThread................");
	    		    				IdeaOffnetThread hft = new IdeaOffnetThread(msisdn, message, shortcode, cp_id, tx_id, body_payload, content_type_id, action, referal_url, remote_address, dest, unique_id, node);
	    							executorService.execute(hft);
	    		    			}		    			
	    				    }else{
	    						Idea54767PSMSRequestThread hft = new Idea54767PSMSRequestThread(msisdn, message, shortcode, cp_id, tx_id, body_payload, content_type_id, action, referal_url, remote_address, dest, unique_id);
	    						executorService.execute(hft);
	    				    }
	    		    	}
	            	}

	        		// The row is deleted once it is recorded and handed on; one that fails before that
	        		// stays InProcess and is tried again on the next poll.
	        		String del_qry = "delete from callback_queue_mo where cqm_id = '"+cq_id+"'";
	            	ps1 = con.prepareStatement(del_qry);
	            	// count is 0 if the row was already gone; the row is still counted as handled.
	            	int count = ps1.executeUpdate();
	            	log.info("delete callback_queue_mo | updated count : " + count + " | qry : " + del_qry);
	            	
	            	if(ps1 != null){ ps1.close(); ps1 = null; }
	            	
	    			// p_count includes rows skipped as already processed.
	    			p_count++;
	            	updFlag = true;
            	}
            	catch(Exception e)
            	{
            		log.error("Exception while processing callback_queue_mo row " + cq_id + " : " + e);
            		e.printStackTrace();
            		// If one of these closes throws, the exception leaves the row loop. The outer
            		// catch then logs it and the cb_queue_ts update is skipped.
            		if(rs1 != null){ rs1.close(); rs1 = null; }
            		if(ps1 != null){ ps1.close(); ps1 = null; }
            	}
            }
    			
    		if(rs != null){ rs.close(); rs = null; }
    		if(ps != null){ ps.close(); ps = null; }
    			
    		// Runs only if at least one row was deleted. For a batch of ids 5, 7, 9 where only 9
    		// fails, the marker becomes 9.
    		if(updFlag && cq_id != 0)
    		{
    			// Has no WHERE clause, so every row of cb_queue_ts gets the new id.
    			String qry = "update cb_queue_ts set cqt_mo_row_id = '"+cq_id+"'";
    			
    			ps = con.prepareStatement(qry);
    			int count = ps.executeUpdate();
    			if(count > 0)
    			{
    				log.info("cb_queue_ts updated count : " + count + " | qry : " + qry);
    			}
    			if(ps != null){ ps.close(); ps = null; }
    		}
		}
		catch(Exception e)
		{
			// A failure of the batch select lands here and the method returns the count reached so
			// far, 0 in that case.
			log.error("Exception while processing WiPay Operator Callback : " + e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs1 != null){ rs1.close(); rs1 = null; }
				if(ps1 != null){ ps1.close(); ps1 = null; }
				if(rs != null){ rs.close(); rs = null; }
        		if(ps != null){ ps.close(); ps = null; }
        				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return p_count;
	}
}
