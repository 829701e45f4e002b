/*
 * Runs Main in a separate JVM against queue rows this method inserts, then checks the database and
 * the stub's recorded merchant calls and MTs. Each row takes one route, chosen by its content: a
 * query-string row, an XML MO for operator 16, an XML MO for operator 17, an MO with no text, and
 * a row whose mid is not numeric. The test then drops the program's database connections mid-run
 * and re-queues one MO to show it is not billed twice. Finally it turns the enable_idea_offnet
 * setting off to reach the PSMS path. Shared tables and that setting are restored in the finally
 * block.
 */
package com.pelrolor.cbqueue;

import static com.pelrolor.cbqueue.ProgramRun.merchantCall;
import static com.pelrolor.cbqueue.ProgramRun.mts;
import static com.pelrolor.cbqueue.ProgramRun.query;
import static com.pelrolor.cbqueue.ProgramRun.update;
import static com.pelrolor.cbqueue.ProgramRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Main's own loop, in its own JVM: it takes the queued MOs, records them and routes each one. */
public class MainTest {

	/**
	 * The millisecond clock reduced modulo 10^8 gives ids such as "M" + RUN + "i" that differ
	 * between runs sharing one database, so rows left by earlier runs do not match the lookups
	 * below.
	 */
	static final long RUN = System.currentTimeMillis() % 100000000L;

	/**
	 * Inserts one InProcess row and returns max(cqm_id) as its id. This holds only while nothing
	 * else inserts into callback_queue_mo between the two statements.
	 */
	static long queue(String body, String qs, String msisdn, String transId, int operatorId) throws Exception {
		update("insert into callback_queue_mo(cqm_time_of_req, cqm_ct_type, cqm_body, cqm_qs, cqm_method_type, cqm_queue_status, cqm_msisdn, cqm_trans_id, cqm_operator_id) values (now(), 'text/xml', ?, ?, 'POST', 'InProcess', ?, ?, ?)",
				body, qs, msisdn, transId, operatorId);
		return Long.parseLong(query("select max(cqm_id) from callback_queue_mo"));
	}

	/**
	 * Returns the action name when an sms_history row with that action exists for the subscriber
	 * under an order id from this run, or null otherwise, because query returns null on no row.
	 */
	static String history(String msisdn, String action) throws Exception {
		return query("select current_action from sms_history where msisdn = ? and current_action = ? and order_id like ? limit 1", msisdn, action, "M" + RUN + "%");
	}

	@Test
	public void mainRoutesEachMOAndSkipsOneAlreadyProcessed() throws Exception {
		ProgramRun.startOperatorStub();
		update("delete from callback_queue_mo");
		update("update settings set s_value = 'Y' where s_field = 'enable_idea_offnet'");
		String qsMsisdn = "919800000071", ideaMsisdn = "919800000072", viMsisdn = "919800000073", psmsMsisdn = "919800000074";
		String tx = "3" + RUN;
		update("insert into request_temp (time_of_req, msisdn, content_type_id, circle_id, zone_id, title, price, orig_price, partial_price_part, operator_id, group_id, trans_id, order_id) "
				+ "values (now(), ?, 99, 0, 0, 'DemoGame', 10, 10, '-1', 16, 101, ?, ?)", qsMsisdn, tx, "Q" + RUN);
		// An empty body with a query string sends the row down the query-string route rather than
		// the XML one.
		queue("", "orderId=Q" + RUN + "&msisdn=" + qsMsisdn + "&mid=101&telco=Idea&price=10&min_price=1&req_min_price=1&title=DemoGame&mt_msg=Thanks&bp_id=1&unique_id=" + tx,
				qsMsisdn, "Q" + RUN, 16);
		// A row whose mid is not a number cannot be handed on: it stays queued and is not recorded.
		long bad = queue("", "orderId=X" + RUN + "&msisdn=919800000075&mid=abc&telco=Idea&price=10&min_price=1&req_min_price=1&title=T&mt_msg=M&bp_id=1&unique_id=1",
				"919800000075", "X" + RUN, 16);
		// An MO with no text is answered as one with no keyword.
		String noUdMsisdn = "919800000076";
		// Removes the whole ud element, not just its text, so the MO has no text at all.
		queue(ProgramRun.mo("", noUdMsisdn, "M" + RUN + "u").replace("<ud type=\"text\" encoding=\"default\"></ud>", ""), "", noUdMsisdn, "M" + RUN + "u", 16);
		String ideaMO = ProgramRun.mo("GAME", ideaMsisdn, "M" + RUN + "i");
		queue(ideaMO, "", ideaMsisdn, "M" + RUN + "i", 16);
		long last = queue(ProgramRun.mo("GAME", viMsisdn, "M" + RUN + "v"), "", viMsisdn, "M" + RUN + "v", 17);

		ProgramRun run = new ProgramRun("com.pelrolor.cbqueue.Main");
		try {
			// Waits up to 60 seconds for a status callback for each of the four routable
			// subscribers. The row with mid=abc never produces one, so it is left out of the
			// condition.
			assertTrue(waitFor(60, () -> merchantCall("/merchant/status", qsMsisdn) != null && merchantCall("/merchant/status", ideaMsisdn) != null
					&& merchantCall("/merchant/status", viMsisdn) != null && merchantCall("/merchant/status", noUdMsisdn) != null));
			assertEquals(String.valueOf(last), query("select cqt_mo_row_id from cb_queue_ts"));
			// Every row except the bad one has been removed from the queue.
			assertEquals("0", query("select count(*) from callback_queue_mo where cqm_id <> ?", bad));
			assertEquals("InProcess", query("select cqm_queue_status from callback_queue_mo where cqm_id = ?", bad));
			assertEquals(null, query("select cqmp_msisdn from callback_queue_mo_processed where cqmp_trans_id = ?", "X" + RUN));
			assertEquals("1000", merchantCall("/merchant/status", noUdMsisdn).get("status_code"));
			assertEquals("1", query("select count(*) from callback_queue_mo_processed where cqmp_trans_id = ? and cqmp_msisdn = ?", "M" + RUN + "i", ideaMsisdn));
			// query string: IdeaOffnetRequestThread; operator 16: IdeaOffnetThread; 17: ViOffnetThread.
			assertNotNull(query("select msisdn from sms_bill_low_bal_entry where msisdn = ? and trans_id = ?", qsMsisdn, tx));
			assertNotNull(history(ideaMsisdn, "SMSBILLREQUEST"));
			assertNotNull(history(viMsisdn, "BILLREQUEST"));

			// A lost database connection ends that cycle only. The same MO again is not billed again.
			for (String id : query("select group_concat(id) from information_schema.processlist where user = 'wipay' and id <> connection_id()").split(",")) {
				update("kill connection " + id);
			}
			// Re-queues the identical MO XML, so unique_id and node match the row already
			// processed.
			queue(ideaMO, "", ideaMsisdn, "M" + RUN + "i", 16);
			// Main logs the duplicate by unique_id and node, which shows it survived the dropped
			// connections and went on to its next cycle.
			assertTrue(waitFor(30, () -> run.output().contains("unique_id : M" + RUN + "i -node : 1 - Already processed")));
			assertEquals("1", query("select count(*) from callback_queue_mo_processed where cqmp_trans_id = ? and cqmp_msisdn = ?", "M" + RUN + "i", ideaMsisdn));
			assertEquals("1", query("select count(*) from sms_history where msisdn = ? and order_id = ? and current_action = 'SMSBILLREQUEST'", ideaMsisdn, "M" + RUN + "i"));

			// With the setting off an MO goes to Idea54767PSMSRequestThread: unpaid, it gets the low-balance MT.
			update("update settings set s_value = 'N' where s_field = 'enable_idea_offnet'");
			queue(ProgramRun.mo("GAME", psmsMsisdn, "M" + RUN + "p"), "", psmsMsisdn, "M" + RUN + "p", 16);
			// Waits until both the low-balance MT and the status callback have arrived.
			assertTrue(waitFor(60, () -> mts(psmsMsisdn).contains("Your balance is too low for this purchase") && merchantCall("/merchant/status", psmsMsisdn) != null));
			assertEquals("1000", merchantCall("/merchant/status", psmsMsisdn).get("status_code"));
			// A null result means no SMSBILLREQUEST was recorded for the unpaid subscriber.
			assertEquals(null, history(psmsMsisdn, "SMSBILLREQUEST"));
		} finally {
			// Kills the JVM first, so Main stops polling before the queue and the setting are
			// reset.
			run.stop();
			update("delete from callback_queue_mo");
			update("update settings set s_value = 'Y' where s_field = 'enable_idea_offnet'");
		}
	}
}
