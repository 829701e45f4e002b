/*
 * Starts MainBackup2 through ProgramRun against the database and a stub web application on port
 * 8088, then checks that rows inserted into callback_queue_mo are replayed to the stub with their
 * method, content type, query string and body and marked PROCESSED. It also checks that the
 * program keeps working after its database connections are killed, that an HTTP 500 or a stopped
 * stub leaves the row InProcess, and that the cb_queue_ts marker moves to each row read.
 */
package com.pelrolor.cbqueue;

import static com.pelrolor.cbqueue.ProgramRun.query;
import static com.pelrolor.cbqueue.ProgramRun.update;
import static com.pelrolor.cbqueue.ProgramRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.WiPayApp;

public class MainBackup2Test {

	static String status(long id) throws Exception {
		return query("select cqm_queue_status from callback_queue_mo where cqm_id=?", id);
	}

	/**
	 * Each row gets a unique transaction id from System.nanoTime and operator 16; its id is read
	 * back as max(cqm_id), which holds while no other writer inserts at the same time.
	 */
	static long insertMO(String method, String ctType, String qs, String body) throws Exception {
		update("insert into callback_queue_mo(cqm_time_of_req, cqm_ct_type, cqm_body, cqm_qs, cqm_method_type, cqm_queue_status, cqm_msisdn, cqm_trans_id, cqm_operator_id) values (now(), ?, ?, ?, ?, 'InProcess', '919800000001', ?, 16)",
				ctType, body, qs, method, "t" + System.nanoTime());
		return Long.parseLong(query("select max(cqm_id) from callback_queue_mo"));
	}

	@Test
	public void replaysQueuedRowsToTheWebAppAndMarksThemProcessed() throws Exception {
		// Emptying the table and setting the marker to its highest id, 0 when empty, makes the
		// program start after any earlier rows and read only those inserted below.
		update("delete from callback_queue_mo");
		update("update cb_queue_ts set cqt_mo_row_id = ifnull((select max(cqm_id) from callback_queue_mo), 0)");
		HttpServer app = WiPayApp.start(8088);
		// The body holds a non-ASCII letter to check that it reaches the stub unchanged.
		long post = insertMO("POST", "text/xml", "node=3", "<message>héllo</message>");
		long get = insertMO("GET", "", "unique_id=55&msisdn=919800000001", "");
		ProgramRun run = new ProgramRun("com.pelrolor.cbqueue.MainBackup2");
		try {
			assertTrue(waitFor(30, () -> "PROCESSED".equals(status(post)) && "PROCESSED".equals(status(get))));
			assertTrue(WiPayApp.received.contains("POST|text/xml|node=3|<message>héllo</message>"));
			// A GET row with an empty content type reaches the stub with none, recorded as null,
			// and with an empty body.
			assertTrue(WiPayApp.received.contains("GET|null|unique_id=55&msisdn=919800000001|"));
			// The marker ends on the last row read, the GET.
			assertEquals(String.valueOf(get), query("select cqt_mo_row_id from cb_queue_ts"));

			// A lost database connection ends that pass only; the next row is replayed all the same.
			for (String id : query("select group_concat(id) from information_schema.processlist where user = 'wipay' and id <> connection_id()").split(",")) {
				update("kill connection " + id);
			}
			long after = insertMO("POST", "text/xml", "node=6", "<message>again</message>");
			assertTrue(waitFor(30, () -> "PROCESSED".equals(status(after))));

			// An error reply leaves the row InProcess.
			WiPayApp.status = 500;
			long refused = insertMO("POST", "text/xml", "node=5", "<message>busy</message>");
			assertTrue(waitFor(30, () -> run.output().contains("CALLBACK NOT PROCESSED..... | url : http://localhost:8088/WiPay/idea_54767_bg | method_type : POST | ct_type : text/xml | qs : node=5")));
			assertEquals("InProcess", status(refused));
			WiPayApp.status = 200;

			// With the web application down the row is passed over and stays InProcess.
			app.stop(0);
			app = null;
			long down = insertMO("POST", "text/xml", "node=4", "<message>again</message>");
			// The marker still reaches the undelivered row's id.
			assertTrue(waitFor(30, () -> String.valueOf(down).equals(query("select cqt_mo_row_id from cb_queue_ts"))));
			assertTrue(waitFor(30, () -> run.output().contains("CALLBACK NOT PROCESSED")));
			assertEquals("InProcess", status(down));
		} finally {
			run.stop();
			// Reset here too so a failed assertion does not leave the stub answering 500.
			WiPayApp.status = 200;
			if (app != null) {
				app.stop(0);
			}
		}
	}
}
