/*
 * Polls op_sms_cb_queue in an endless loop: main takes an optional sleep time in minutes from the
 * first argument, then alternately calls process() and sleeps. Each process() pass opens its own
 * connection, selects 'In Process' rows older than one minute, oldest first, and replaces null
 * columns with empty strings. It builds a description and a callback payload for each row but
 * writes nothing back to the table. A failed pass is logged and the loop carries on to the next
 * sleep.
 */
package com.pelrolor.cbqueue;

import com.pelrolor.cbqueue.utils.CommonUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class MainBackup1 {
    
    private static final Logger log = Logger.getLogger("OperatorSMSCallbackMain-Main:" + MainBackup1.class.getSimpleName());
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
    /**
     * Default of 10 minutes, replaced by args[0] when that argument parses as an int.
     */
    private static int sleepTimeInMin = 10;
    private static final int BATCH_LIMIT = 50;
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        log.info("Process Started...");
        
        // A non-numeric argument such as "abc" throws NumberFormatException, which is caught, so
        // the default of 10 stays.
        try {
            if (args.length > 0)
                sleepTimeInMin = Integer.parseInt(args[0]);
        } catch(Exception e) {
            log.warn("Invalid sleep time.");
        }
        
        do {
            // invoke process
            process();
            
            log.info("Going to sleep for " + sleepTimeInMin + " Min...");
            try {
                // Computed in int milliseconds: 10 gives 600000. Above 35791 minutes the product
                // overflows to a negative value, and Thread.sleep rejects a negative value with an
                // IllegalArgumentException that ends main.
                Thread.sleep(sleepTimeInMin * 60 * 1000);
            } catch(InterruptedException e) {
                // An interrupt is only printed, and the loop goes on to the next pass.
                e.printStackTrace();
            }
            
            log.info("---------------------");
            log.info("Wake up from sleep...");
        } while(true);
    }
    
    /**
     * Each pass opens and closes its own connection, so no database state is kept between passes.
     */
    private static void process() {
        Connection con = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        String query = null;
        
        String cb_url = "http://callback.example/pay/idea_54767";
        
        try {
            con = CommonUtility.getConnection();
            
            // read data from database
            query = "SELECT msisdn, mid, time_of_req, order_id, trans_id, trans_id_x, orig_price, price, " +
                    "status, message FROM op_sms_cb_queue where queue_status = 'In Process' and " +
                    "time_of_req < date_sub(now(), interval 1 minute) group by msisdn, order_id, " +
                    "trans_id_x order by time_of_req asc";
            
            // Grouping by msisdn, order_id and trans_id_x yields one row per combination; the
            // other selected columns are not aggregated, so the database picks which row of the
            // group supplies them.
            ps = con.prepareStatement(query);    
            rs = ps.executeQuery();       
            
            String msisdn = "", mid = "", order_id = "", trans_id = "", trans_id_x = "", orig_price = "", 
                    price = "", status = "", message = "";
            
            // read all the records one by one
            while(rs.next()) {
                // Each column is read twice, and a null value becomes an empty string.
                msisdn = (rs.getString("msisdn") != null ? rs.getString("msisdn") : "");
                mid = (rs.getString("mid") != null ? rs.getString("mid") : "");
                order_id = (rs.getString("order_id") != null ? rs.getString("order_id") : "");
                trans_id = (rs.getString("trans_id") != null ? rs.getString("trans_id") : "");
                trans_id_x = (rs.getString("trans_id_x") != null ? rs.getString("trans_id_x") : "");
                orig_price = (rs.getString("orig_price") != null ? rs.getString("orig_price") : "");
                price = (rs.getString("price") != null ? rs.getString("price") : "");
                status = (rs.getString("status") != null ? rs.getString("status") : "");
                message = (rs.getString("message") != null ? rs.getString("message") : "");
                
                // build the record details and callback payload (not sent)
                String recordInfo = "MSISDN : " + msisdn + " | MID : " + mid + " | ORDER_ID : " + order_id +
                                    " | TRANS_ID : " + trans_id + " | TRANS_ID_X : " + trans_id_x;
                // Values are joined without encoding, e.g. trans_id_x "T1", msisdn "9190" and
                // status "OK" give "unique_id=T1&da=9190&status=OK&rid=...&type=cpnotification".
                String  payload = "unique_id=" + trans_id_x + "&da=" + msisdn + 
                                  "&status=" + status + 
                                  "&rid=routerSMSNode3%40SVHJ0674%3A77221751046&type=cpnotification";
            } // end of while
            
            // Closed and nulled on success so that the finally block skips them.
            if (rs != null) {
                rs.close();
                rs = null;
            }
            if (ps != null) {
                ps.close();
                ps = null;
            }    
        } catch (Exception e) {
            // Failures are logged and the pass ends; main still sleeps and then calls process()
            // again.
            log.error("Exception while processing WiPay Operator Callback : " + e);
            e.printStackTrace();
        } finally  {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch(Exception e) {
                e.printStackTrace();
            } 
        }
    
    }
}
