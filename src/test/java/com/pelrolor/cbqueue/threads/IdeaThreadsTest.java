/*
 * Builds the worker threads with the constructor arguments Main would pass and calls run()
 * directly on the test thread, so each call finishes before its assertions. Results are read from
 * three places: tables such as request, sms_tx_records and wipay_action, the stub's recorded
 * merchant calls and MTs, and the stub's balances. A subscriber is unpaid unless the test credits
 * it first. The tests cover both offnet threads, the PSMS thread, merchant order validation, and
 * the keyword, whitelist, duplicate and price-point checks.
 */
package com.pelrolor.cbqueue.threads;

import static com.pelrolor.cbqueue.ProgramRun.merchantCall;
import static com.pelrolor.cbqueue.ProgramRun.mo;
import static com.pelrolor.cbqueue.ProgramRun.mts;
import static com.pelrolor.cbqueue.ProgramRun.query;
import static com.pelrolor.cbqueue.ProgramRun.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelrolor.cbqueue.ProgramRun;

import stubs.OperatorStub;

/** The Idea worker threads, built as Main builds them, against the stand-ins. */
public class IdeaThreadsTest {

	/**
	 * The millisecond clock reduced modulo 10^8 keeps order ids and trans ids distinct from those
	 * of earlier runs against the same database.
	 */
	static final long RUN = System.currentTimeMillis() % 100000000L;

	@BeforeClass
	public static void standIns() throws Exception {
		// startOperatorStub starts the HTTPS server only once per JVM, so other test classes
		// calling it do not collide on port 8443.
		ProgramRun.startOperatorStub();
	}

	/** Path B: an XML MO for the Idea operator, as Main hands it to IdeaOffnetThread. */
	static Map<String, String> offnet(String text, String msisdn, String uniqueId, long txId) throws Exception {
		// Calls run() rather than start(), so the MO is fully handled before merchantCall reads
		// the last status callback. If no callback was made, merchantCall returns null and the
		// caller's get throws.
		new IdeaOffnetThread(msisdn, text, "54767", "2", txId, mo(text, msisdn, uniqueId), "99", "_mo:", "http://localhost/WiPay/idea_54767",
				"127.0.0.1", "54767", uniqueId, 1).run();
		return merchantCall("/merchant/status", msisdn);
	}

	@Test
	public void offnetRequestBillsThroughTheOperatorAndCallsTheMerchantBack() throws Exception {
		String unpaid = "919800000011", paid = "919800000012";
		String tx1 = "7" + RUN + "1", tx2 = "7" + RUN + "2";
		// Each subscriber gets a request_temp row whose order id is "A" plus its trans id. The
		// thread looks it up through that order id.
		for (String[] r : new String[][] { { unpaid, tx1 }, { paid, tx2 } }) {
			update("insert into request_temp (time_of_req, msisdn, content_type_id, circle_id, zone_id, title, price, orig_price, partial_price_part, operator_id, group_id, trans_id, order_id) "
					+ "values (now(), ?, 99, 0, 0, 'DemoGame', 10, 10, '-1', 16, 101, ?, ?)", r[0], r[1], "A" + r[1]);
		}
		// Without credit the balance is zero, so the thread records a low-balance entry and the
		// merchant receives B104.
		new IdeaOffnetRequestThread("A" + tx1, unpaid, 101, "Idea", 10.0, 1.0, 1.0, "DemoGame", "Thanks", tx1, 1).run();
		assertEquals("A" + tx1, query("select order_id from sms_bill_low_bal_entry where msisdn = ? and trans_id = ?", unpaid, tx1));
		assertEquals("B104", merchantCall("/merchant/status", unpaid).get("status_code"));

		// Ten rupees becomes 1000 paise, exactly the 10.0 price, so the charge succeeds and leaves
		// nothing.
		OperatorStub.credit(paid, 10);
		new IdeaOffnetRequestThread("A" + tx2, paid, 101, "Idea", 10.0, 1.0, 1.0, "DemoGame", "Thanks & enjoy <3", tx2, 1).run();
		assertEquals("10.0", query("select price from request where msisdn = ? and trans_id = ?", paid, tx2));
		assertTrue(mts(paid).contains(paid + "|Thanks & enjoy <3|" + tx2));
		Map<String, String> cb = merchantCall("/merchant/status", paid);
		assertEquals("B100", cb.get("status_code"));
		assertEquals("10.0", cb.get("charged_price"));
		assertEquals("A" + tx2, cb.get("order_id"));
	}

	@Test
	public void offnetMOIsMatchedValidatedBilledAndCalledBack() throws Exception {
		String msisdn = "919800000021";
		// RUN has at most eight digits, so the parsed id has at most ten and fits a long.
		long tx = Long.parseLong("8" + RUN + "1");
		OperatorStub.credit(msisdn, 10);
		Map<String, String> cb = offnet("GAME", msisdn, "B" + RUN, tx);
		assertEquals("B100", cb.get("status_code"));
		assertEquals("10.0", cb.get("charged_price"));
		assertEquals("101", cb.get("mid"));
		// The 1000 paise credited are all taken by the 10-rupee charge.
		assertEquals(0, OperatorStub.balance(msisdn));
		// The MO's unique_id is stored in r_param1 of the request row.
		assertEquals("B" + RUN, query("select r_param1 from request where msisdn = ? and trans_id = ?", msisdn, tx + ""));
		assertEquals("BILLSUCCESS", query("select wa_action from wipay_action where wa_msisdn = ? and wa_order_id = ? and wa_action = 'BILLSUCCESS'", msisdn, "B" + RUN));
		assertNotNull(query("select msisdn from sms_history where msisdn = ? and wipay_trans_id = ? and current_action = 'SMSBILLREQUEST'", msisdn, tx + ""));
		assertEquals("INITIATED", query("select str_status from sms_tx_records where str_msisdn = ? and str_trans_id = ?", msisdn, tx + ""));

		// No keyword: the failure callback goes to the tenant's default merchant.
		cb = offnet("HELLO", "919800000022", "B" + RUN + "x", tx + 1);
		assertEquals("1000", cb.get("status_code"));
		assertEquals("101", cb.get("mid"));
	}

	@Test
	public void psmsRequestChecksBalanceAndSendsTheBillingMTWithItsKeyword() throws Exception {
		String msisdn = "919800000031";
		long tx = Long.parseLong("9" + RUN + "1");
		OperatorStub.credit(msisdn, 7);
		new Idea54767PSMSRequestThread(msisdn, "GAME", "54767", "2", tx, mo("GAME", msisdn, "D" + RUN), "99", "_mo:", "http://localhost/WiPay/idea_54767",
				"127.0.0.1", "54767", "D" + RUN).run();
		// The balance covers 5 of the 10 asked: the MT bills the price point of 5.
		assertEquals("5.00", query("select price from request_temp where msisdn = ? and trans_id = ?", msisdn, tx + ""));
		assertEquals("5.0", query("select str_price from sms_tx_records where str_msisdn = ? and str_trans_id = ?", msisdn, tx + ""));
		// The MT carries the billing keyword and content description. The first argument prints
		// all MTs for the subscriber if the assertion fails.
		assertTrue(mts(msisdn), mts(msisdn).contains(msisdn + "|Thank you for buying DemoGame for Rs 5.0|" + tx + "|WIPAY5|content_desc"));
	}

	@Test
	public void validateOrderBillsAKnownOrderAndRefusesAnUnknownOne() throws Exception {
		String known = "919800000041", unknown = "919800000042";
		// The stub's validate URL matches each word of the MO text against order ids, so "PAY
		// ORD..." finds this order with max 10 and min 2.
		OperatorStub.addOrder("ORD" + RUN, "10", "2", "Your order is confirmed");
		OperatorStub.credit(known, 20);
		Map<String, String> cb = offnet("PAY ORD" + RUN, known, "V" + RUN, Long.parseLong("6" + RUN + "1"));
		assertEquals("B100", cb.get("status_code"));
		assertEquals("json", cb.get("respType"));
		assertEquals("10.0", cb.get("charged_price"));
		assertEquals("ORD" + RUN, cb.get("order_id"));
		assertEquals(1000, OperatorStub.balance(known));
		assertNotNull(merchantCall("/merchant/validate", known));

		// The user message is optional: an approved order without one is billed all the same.
		String noMsg = "919800000043";
		// A null user message makes the stub leave user_msg out of its validate answer.
		OperatorStub.addOrder("ORN" + RUN, "5", "2", null);
		OperatorStub.credit(noMsg, 5);
		assertEquals("B100", offnet("PAY ORN" + RUN, noMsg, "V" + RUN + "n", Long.parseLong("6" + RUN + "3")).get("status_code"));

		// For an unknown order the stub answers proceed false with a user message. That message
		// goes out as an MT, the merchant gets V059, and no request row is written.
		cb = offnet("PAY NOSUCH" + RUN, unknown, "V" + RUN + "x", Long.parseLong("6" + RUN + "2"));
		assertEquals("V059", cb.get("status_code"));
		assertTrue(mts(unknown).contains(unknown + "|We could not find your order|"));
		assertEquals(null, query("select msisdn from request where msisdn = ? and trans_id = ?", unknown, "6" + RUN + "2"));
	}

	@Test
	public void whitelistDuplicateOrderAndMissingPricePointStopTheRequest() throws Exception {
		// The first TRIAL subscriber is refused with the not-in-production message. The second
		// gets through to billing and, having no credit, gets B104.
		Map<String, String> cb = offnet("TRIAL", "919800000051", "W" + RUN, Long.parseLong("5" + RUN + "1"));
		assertEquals("1000", cb.get("status_code"));
		assertEquals("Hello+User%21+this+operator+not+in+production.", cb.get("status_message"));
		cb = offnet("TRIAL", "919800000103", "W" + RUN + "w", Long.parseLong("5" + RUN + "2"));
		assertEquals("B104", cb.get("status_code"));

		// An sms_tx_records row already holding the MO's unique_id as its order id makes the next
		// MO a duplicate.
		update("insert into sms_tx_records (str_msisdn, str_trans_id, str_order_id, str_status) values ('919800000052', '1', ?, 'INITIATED')", "W" + RUN + "d");
		cb = offnet("GAME", "919800000052", "W" + RUN + "d", Long.parseLong("5" + RUN + "3"));
		assertEquals("1000", cb.get("status_code"));
		assertEquals("Duplicate+Order+Id", cb.get("status_message"));
		assertEquals("DUPLICATE_BLOCKED", query("select wa_action from wipay_action where wa_msisdn = '919800000052' and wa_order_id = ?", "W" + RUN + "d"));

		// ODD is refused with 1000 before any sms_tx_records row is written.
		cb = offnet("ODD", "919800000053", "W" + RUN + "p", Long.parseLong("5" + RUN + "4"));
		assertEquals("1000", cb.get("status_code"));
		assertEquals(null, query("select str_trans_id from sms_tx_records where str_msisdn = '919800000053' and str_order_id = ?", "W" + RUN + "p"));
	}
}
