/*
 * Runs one queued callback on its own thread by handing the stored request fields to
 * CallbackUtility.fireURL. When that reports success, it marks the matching callback_queue_mo row
 * PROCESSED through a fresh database connection. A failed callback is only logged, which leaves
 * the row's status unchanged.
 */
package com.pelrolor.cbqueue;

import com.pelrolor.utils.CommonUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class HttpFireThread extends Thread {

	static Logger log = Logger.getLogger("HttpFireThread");
	
	Timestamp cq_ts = null;
	String url = "";
	String method_type = "";
	String ct_type = "";
	String qs = "";
	String body = "";
	/**
	 * The cqm_id of the queue row that this thread marks as processed.
	 */
	int cq_id;

	/**
	 * Leaves cq_id at 0 and the request strings empty.
	 */
	public HttpFireThread() {
	
	}
	
	public HttpFireThread(Timestamp cq_ts, String url, String method_type,
			String ct_type, String qs, String body,int cq_id) {
		this.cq_ts = cq_ts;
		this.url = url;
		this.method_type = method_type;
		this.ct_type = ct_type;
		this.qs = qs;
		this.body = body;
		this.cq_id = cq_id;
	}

	public void run() {
		PreparedStatement ps = null;
		Connection con = null;
		try {
			Timestamp t1 = new Timestamp(new java.util.Date().getTime());
			log.info("url : " + url+ " | method_type : " + method_type+ " | ct_type : " + ct_type
					+ " | qs : " + qs + " | body : " + body + " | cq_id : "+cq_id);
			// fireURL catches its own request errors, so exceptions reaching the catch below come
			// from the database update.
			boolean pFlag = CallbackUtility.fireURL(cq_ts, url, method_type,
					ct_type, qs, body);
			// update mo_queue status
			if (pFlag) {
				con = CommonUtility.getConnection();
				// cq_id is written into the statement text as a quoted literal, so there are no
				// parameters to bind.
				String qry = "update callback_queue_mo set cqm_queue_status = 'PROCESSED' where cqm_id = '"+cq_id+"' ";
				ps = con.prepareStatement(qry);
				ps.executeUpdate();
				// Closing right after the update releases the connection early; nulling the fields
				// lets the finally block skip them.
				if (ps != null) {
					ps.close();
					ps = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} else {
				log.info("CALLBACK NOT PROCESSED..... | url : " + url+ " | method_type : " + method_type+ " | ct_type : " + ct_type
						+ " | qs : " + qs + " | body : " + body + " | cq_id : "+cq_id);
			}
			Timestamp t2 = new Timestamp(new java.util.Date().getTime());
			// This RT spans the whole run, request plus database update, in milliseconds.
			log.info("RT:" + Math.abs(t1.getTime() - t2.getTime()));
		} catch (Exception e) {
			log.error("|Exception in run method in HttpfireThread : " + e);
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
