/*
 * Dispatches rows of callback_queue_mo to HTTP tasks and keeps a high-water mark of the highest id
 * already dispatched. main opens one connection and a fixed pool of 50 threads. Once a second it
 * reads cqt_mo_row_id from cb_queue_ts and passes that mark to process. process selects up to 100
 * 'InProcess' rows with ids above the mark, in id order, submits one HttpFireThread per row and
 * stores the last id as the new mark. Rows at or below the mark are never selected again by this
 * loop, whatever happens to their tasks.
 */
package com.pelrolor.cbqueue;

import com.pelrolor.cbqueue.threads.HttpFireThread;
import com.pelrolor.cbqueue.utils.CommonUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class MainBackup2 {
    private static final Logger log = Logger.getLogger("OperatorSMSCallbackMOMain-Main:" + MainBackup2.class.getSimpleName());
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
    private static int sleepTimeInMin = 5;
    /**
     * Sizes the pool, so at most 50 tasks run at once; further tasks wait in the unbounded queue
     * of Executors.newFixedThreadPool.
     */
    private static final int BATCH_LIMIT = 50;
    
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        log.info("Process Started...");
        
        // process is an instance method, so an instance is needed to call it.
        MainBackup2 main = new MainBackup2();
        
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
         ExecutorService executorService = Executors.newFixedThreadPool(BATCH_LIMIT);
        
        try {
            // Opened once and reused by every pass.
            con = CommonUtility.getConnection();
            
            String query = null;
            int row_id = 0;
            int p_count = 0;
            Timestamp t1, t2;
            
            // never ending loop
            while(true) {
                try {
                    // read the last row id processed
                    row_id = 0;
                
                    // The query has no filter or order, and only the first returned row is read.
                    query = "select cqt_id, cqt_mo_row_id from cb_queue_ts";
                    ps = con.prepareStatement(query);
                    rs = ps.executeQuery();
                
                    if ( rs.next() ) {
                       row_id = rs.getInt("cqt_mo_row_id");
                    }
                
                    if ( rs != null ) {
                        rs.close();
                        rs = null;
                    }
                
                    if ( ps != null ) {
                        ps.close();
                        ps = null;
                    }
                    
                    // process 
                    t1 = new Timestamp( (new Date()).getTime() );
                    // The same connection is reused on every pass; a database error ends the pass only,
                    // and a connection that no longer works is opened again.
                    p_count = main.process( con, row_id, executorService );
                    // The measured time covers selection and submission only, because execute
                    // returns once a task is queued; Math.abs turns t1 1000 and t2 1250 into 250.
                    t2 = new Timestamp( (new Date()).getTime() );
                    // The row_id logged here is the mark read before this pass, not the one
                    // process stored.
                    if (p_count > 0)
                        log.info("CALLBACKS PROCESSED COUNT : " + p_count + " | latest row_id : " + row_id + " | PT : " + Math.abs(t1.getTime() - t2.getTime()) );

                } catch(Exception e) {
                    log.error("Exception while reading the last row id : " + e);
                    e.printStackTrace();
                    // isValid waits up to 5 seconds; the connection is replaced only when it is
                    // null or fails this check.
                    if (con == null || !con.isValid(5)) {
                        con = CommonUtility.getConnection();
                    }
                }
                // sleep for 1 sec.
                try {
                    // This pause applies after every pass, so at most 100 rows are dispatched per
                    // pass.
                    Thread.sleep(1000);
                } catch(InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            // Reached when the first getConnection, or the reconnect in the inner catch, throws.
            e.printStackTrace();
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }    
                 // shutdown lets tasks already submitted finish but accepts no new ones.
                 executorService.shutdown();
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }  
    }
    
    /**
     * Borrows main's connection and pool, closes only its own statements, and returns the number
     * of tasks submitted.
     */
    private int process(Connection con, int row_id, ExecutorService executorService) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        String query = null;
        // Every task posts to this same fixed URL.
        String url = "http://localhost:8088/WiPay/idea_54767_bg";
        
        // Stays 0 when no row is read, which blocks the mark update below.
        int cq_id = 0;
        java.sql.Timestamp cq_ts = null;
        String ct_type, body, qs, method_type, queue_status;
        boolean updFlag = false;
        
        int p_count = 0;
        HttpFireThread hft = null;
        try {
            // The lowest 100 ids past the last stored one, in order, so the last row read is the
            // highest dispatched.
            query = "select cqm_id, cqm_time_of_req, cqm_ct_type, cqm_body, " + 
                                             "cqm_qs, cqm_method_type, cqm_queue_status from " +
                                             "callback_queue_mo where cqm_id > '" + row_id +  
                                             "' and cqm_queue_status = 'InProcess' order by cqm_id limit 100";
            
            // row_id is an int, so the quoted literal holds only digits, e.g. '4500'.
            ps = con.prepareStatement(query);
            rs = ps.executeQuery();
            
            while(rs.next()) {
                // read the record
                cq_id = rs.getInt("cqm_id");
                cq_ts = rs.getTimestamp("cqm_time_of_req");
                ct_type = (rs.getString("cqm_ct_type") != null ? rs.getString("cqm_ct_type") : "");
                body = (rs.getString("cqm_body") != null ? rs.getString("cqm_body") : "");
                qs = (rs.getString("cqm_qs") != null ? rs.getString("cqm_qs") : "");
                method_type = (rs.getString("cqm_method_type") != null ? rs.getString("cqm_method_type") : "");
                queue_status = (rs.getString("cqm_queue_status") != null ? rs.getString("cqm_queue_status") : "");
                
                // create thread and fire.
                hft = new HttpFireThread(cq_ts, url, method_type, ct_type, qs, body, cq_id);
                // execute only queues the task; the HTTP call runs on a pool thread, and its
                // failures never reach this loop.
                executorService.execute(hft);
                p_count++;
                
                updFlag = true;
            } // end of while
            if (rs != null) {
                rs.close();
                rs = null;
            }
            if (ps != null) {
                ps.close();
                ps = null;
            }    
            
            // if any record was dispatched, update the last row id processed.
            if ( updFlag ) {
                // Rows come in ascending order, so cq_id is the highest id dispatched: rows 4501
                // to 4600 store 4600, and the next pass selects ids above 4600.
                if ( cq_id != 0 ) {
                    String qry = "update cb_queue_ts set cqt_mo_row_id = '" + cq_id + "'";
                    ps = con.prepareStatement(qry);
                    
                    // The update has no WHERE clause, so every row of cb_queue_ts gets the new
                    // mark; with an empty table the count is 0, the mark stays 0 and the same rows
                    // are selected again.
                    int count = ps.executeUpdate();
                    if (count > 0)
                        log.info("cb_queue_ts updated count : " + count + " | qry : " + qry);
                    
                    if ( ps != null ) {
                        ps.close();
                        ps = null;
                    }
                }
            }
        } catch (Exception e) {
            // When a failure comes after tasks were submitted but before the mark is stored, the
            // returned count includes those tasks, and their rows are selected and submitted again
            // on the next pass.
            log.error("Exception while processing WiPay Operator Callback : " + e);
            e.printStackTrace();
        } finally  {
            // The connection is left open here because main owns it and reuses it.
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch(Exception e) {
                e.printStackTrace();
            } 
        }
        return p_count;
    }
}
