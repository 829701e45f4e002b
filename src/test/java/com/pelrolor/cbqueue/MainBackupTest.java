/*
 * Runs MainBackup and MainBackup1 through ProgramRun over one queued op_sms_cb_queue row and reads
 * their output. A non-numeric argument must print "Invalid sleep time." and fall back to 10
 * minutes, a numeric one must sleep that many minutes without that message, and no run may print
 * "Exception".
 */
package com.pelrolor.cbqueue;

import static com.pelrolor.cbqueue.ProgramRun.update;
import static com.pelrolor.cbqueue.ProgramRun.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** MainBackup and MainBackup1: each pass reads op_sms_cb_queue and sleeps for the minutes given. */
public class MainBackupTest {

	@BeforeClass
	public static void queueRow() throws Exception {
		update("delete from op_sms_cb_queue");
		// One DELIVERED row, five minutes old and In Process, gives each pass something to read.
		update("insert into op_sms_cb_queue(msisdn, mid, time_of_req, order_id, trans_id, trans_id_x, orig_price, price, status, message, queue_status) values ('919800000002', 5, now() - interval 5 minute, 'o1', 't1', 'tx1', 10, 10, 'DELIVERED', 'm', 'In Process')");
	}

	static String pass(String mainClass, String arg, String expected) throws Exception {
		ProgramRun run = new ProgramRun(mainClass, arg);
		try {
			// A pass is over once the sleep message appears, so the output is taken then and the
			// program is stopped.
			assertTrue(waitFor(30, () -> run.output().contains(expected)));
			return run.output();
		} finally {
			run.stop();
		}
	}

	static void check(String mainClass) throws Exception {
		String out = pass(mainClass, "abc", "Going to sleep for 10 Min...");
		assertTrue(out.contains("Invalid sleep time."));
		assertFalse(out, out.contains("Exception"));
		out = pass(mainClass, "3", "Going to sleep for 3 Min...");
		assertFalse(out.contains("Invalid sleep time."));
		assertFalse(out, out.contains("Exception"));
	}

	@Test
	public void mainBackupReadsTheQueueAndSleepsTheMinutesGiven() throws Exception {
		check("com.pelrolor.cbqueue.MainBackup");
	}

	@Test
	public void mainBackup1ReadsTheQueueAndSleepsTheMinutesGiven() throws Exception {
		check("com.pelrolor.cbqueue.MainBackup1");
	}
}
