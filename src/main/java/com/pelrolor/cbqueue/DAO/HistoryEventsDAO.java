/*
 * Writes one row into the sms_history table per call, either from an SMSPreBillBean plus the
 * caller's action, description, status, error code and payload, or from explicit strings that also
 * fill a url column. Each call opens its own connection through CommonUtility.getConnection, binds
 * every value as text, URL-encodes the payload as UTF-8 and sets created_ts from Helper.getnw().
 * The connection is closed in a finally block. Any exception is logged and swallowed, so a caller
 * gets no sign that the row was not written.
 */
package com.pelrolor.cbqueue.DAO;

import com.pelrolor.cbqueue.beans.SMSPreBillBean;
import com.pelrolor.cbqueue.utils.CommonUtility;
import com.pelrolor.cbqueue.utils.Helper;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;

public class HistoryEventsDAO {

    /**
     * The logger is named by a fixed string rather than the class, so log configuration must refer
     * to "HistoryEventsDAO".
     */
    static Logger log = Logger.getLogger("HistoryEventsDAO");
    static String TAG = "HistoryEventsDAO";

    /**
     * Fills 17 columns with no url column; status_msg comes from getHistoryStatusMSG, while the
     * log line below prints getErrorMSG.
     */
    public static void storeSMSHistory(SMSPreBillBean smsprebillBean, String action, String desc, String status, String errorcode, String payload) {

        // Obtained before the try, so an exception thrown by getConnection reaches the caller; a
        // null connection instead fails at prepareStatement and is caught below.
        Connection con = CommonUtility.getConnection();
        try {
            String qry = "INSERT INTO sms_history(msisdn, mid, op_id, circle_id, circle_name, order_id, wipay_trans_id, short_code, current_action, current_action_desc, status, status_msg, errorcode, created_ts, payload, node, price) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // A null payload makes URLEncoder throw, so no row is written; for example "a b&c" is
            // stored as "a+b%26c".
            String encodedPayload = URLEncoder.encode(payload,"UTF-8");

            log.info("status msg " + smsprebillBean.getErrorMSG());
            log.info("Query in storeSMSHistory: " + qry);

            PreparedStatement ps = con.prepareStatement(qry);
            // values are bound as text, as they were quoted in the statement before
            ps.setString(1, String.valueOf(smsprebillBean.getMSISDN()));
            // String.valueOf on a null field yields the four-letter text "null", which is stored
            // instead of SQL NULL.
            ps.setString(2, String.valueOf(smsprebillBean.getMerchantId()));
            // A bean without a mobile bean throws here, and the exception is caught below, so no
            // row is written.
            ps.setString(3, String.valueOf(smsprebillBean.getMobileBean().getOp_id()));
            ps.setString(4, String.valueOf(smsprebillBean.getCircleId()));
            ps.setString(5, String.valueOf(smsprebillBean.getCircleName()));
            ps.setString(6, String.valueOf(smsprebillBean.getMerchant_transId()));
            ps.setString(7, String.valueOf(smsprebillBean.getTransId()));
            ps.setString(8, String.valueOf(smsprebillBean.getDest()));
            ps.setString(9, String.valueOf(action));
            ps.setString(10, String.valueOf(desc));
            ps.setString(11, String.valueOf(status));
            ps.setString(12, String.valueOf(smsprebillBean.getHistoryStatusMSG()));
            ps.setString(13, String.valueOf(errorcode));
            // created_ts receives the text form of Helper.getnw(), so the column must accept that
            // format.
            ps.setString(14, String.valueOf(Helper.getnw()));
            ps.setString(15, encodedPayload);
            ps.setString(16, String.valueOf(smsprebillBean.getNode()));
            ps.setString(17, String.valueOf(smsprebillBean.getPrice()));

            ps.executeUpdate();
            if (ps != null) {
                ps.close();
                ps = null;
            }
        } catch (Exception e) {
            // Errors end the method normally; nothing is rethrown.
            log.error("Exception in storeSMSHistory : " + e);
            e.printStackTrace();
        } finally {
            try {
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same insert as the bean overload plus the url column, making 18 placeholders.
     */
    public static void storeSMSHistory(String msisdn, String mid, String op_id, String circle_id, String circle_name, String order_id, String wipay_trans_id, String short_code, String current_action, String current_action_desc, String status, String status_msg, String errorcode, String payload, int node, String url, String price) {

        Connection con = CommonUtility.getConnection();
        // Declared outside the try so the finally block can close it when the insert fails after
        // preparing.
        PreparedStatement ps = null;
        try {
            String qry = "INSERT INTO sms_history(msisdn, mid, op_id, circle_id, circle_name, order_id, wipay_trans_id, short_code, current_action, current_action_desc, status, status_msg, errorcode, created_ts, payload, node, url, price) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            String encodedPayload = URLEncoder.encode(payload,"UTF-8");
            log.info("Query in storeSMSHistory2: " + qry);
            ps = con.prepareStatement(qry);
            // values are bound as text, as they were quoted in the statement before
            ps.setString(1, String.valueOf(msisdn));
            ps.setString(2, String.valueOf(mid));
            ps.setString(3, String.valueOf(op_id));
            ps.setString(4, String.valueOf(circle_id));
            ps.setString(5, String.valueOf(circle_name));
            ps.setString(6, String.valueOf(order_id));
            ps.setString(7, String.valueOf(wipay_trans_id));
            ps.setString(8, String.valueOf(short_code));
            ps.setString(9, String.valueOf(current_action));
            ps.setString(10, String.valueOf(current_action_desc));
            ps.setString(11, String.valueOf(status));
            ps.setString(12, String.valueOf(status_msg));
            ps.setString(13, String.valueOf(errorcode));
            ps.setString(14, String.valueOf(Helper.getnw()));
            ps.setString(15, encodedPayload);
            // The int node is bound as text, for example 3 becomes "3".
            ps.setString(16, String.valueOf(node));
            ps.setString(17, String.valueOf(url));
            ps.setString(18, String.valueOf(price));
            ps.executeUpdate();
            // Nulled after closing so the finally block does not close it a second time.
            if (ps != null) {
                ps.close();
                ps = null;
            }
        } catch (Exception e) {
            log.error("Exception in storeSMSHistory : " + e);
            e.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
                if (con != null) {
                    con.close();
                    con = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    

}
