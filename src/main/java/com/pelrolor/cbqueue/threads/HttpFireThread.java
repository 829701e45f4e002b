/*
 * Fires one queued HTTP callback on its own thread and, when CallbackUtility.fireURL reports
 * success, marks the matching callback_queue_mo row PROCESSED. The constructor captures the
 * request details, run makes the call and logs the elapsed time, and a finally block closes the
 * statement and connection whatever happens.
 */
package com.pelrolor.cbqueue.threads;

import com.pelrolor.cbqueue.utils.CallbackUtility;
import com.pelrolor.cbqueue.utils.CommonUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

public class HttpFireThread extends Thread {

	static Logger log = Logger.getLogger("HttpFireThread");
	Timestamp cq_ts = null;
	String url = "";
	String method_type = "";
	String ct_type = "";
	String qs = "";
	String body = "";
	int cq_id = 0;

	/**
	 * Leaves every field at its default: empty strings, a null timestamp and id 0.
	 */
	public HttpFireThread() {
		
	}
	
	public HttpFireThread(Timestamp cq_ts, String url, String method_type,
			String ct_type, String qs, String body, int cq_id) {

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

			Timestamp t1 = new Timestamp((new Date()).getTime());
			log.info("url : " + url + " | method_type : " + method_type
					+ " | ct_type : " + ct_type + " | qs : " + qs + " | body : " + body + " | cq_id : " + cq_id);

			// The database is touched only after this returns true; a false result just logs the
			// request details.
			boolean pFlag = CallbackUtility.fireURL(cq_ts, url, method_type,
					ct_type, qs, body);// firing Callback

			if (pFlag) {

				con = CommonUtility.getConnection();

				// The row is matched on cqm_id using the queue id given to the constructor.
				String qry = "update callback_queue_mo set cqm_queue_status = 'PROCESSED' where cqm_id = '"
						+ cq_id + "' ";
				ps = con.prepareStatement(qry);
				ps.executeUpdate();

				// Closing and nulling here lets the finally block skip resources that are already
				// released.
				if (ps != null) {
					ps.close();
					ps = null;
				}
				if (con != null) {
					con.close();
					con = null;
				}
			} else {
				log.info("CALLBACK NOT PROCESSED..... | url : "
						+ url + " | method_type : " + method_type
						+ " | ct_type : " + ct_type + " | qs : " + qs
						+ " | body : " + body + " | cq_id : " + cq_id);
			}

			Timestamp t2 = new Timestamp((new Date()).getTime());
			// t1 is taken before t2, so this is the elapsed milliseconds; abs keeps it
			// non-negative.
			long diff = Math.abs(t1.getTime() - t2.getTime());
			log.info("RT:" + diff);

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
