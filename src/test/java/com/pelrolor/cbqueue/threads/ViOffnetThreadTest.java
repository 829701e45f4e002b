/*
 * Runs ViOffnetThread synchronously with the arguments Main passes for operator 17, against the
 * stub's /vi/ endpoints. It checks four cases: an unpaid MO, a paid one, an approved order with no
 * user message, and a refused order. For the refused order it also captures the root log to check
 * the SOAP MT.
 */
package com.pelrolor.cbqueue.threads;

import static com.pelrolor.cbqueue.ProgramRun.merchantCall;
import static com.pelrolor.cbqueue.ProgramRun.mts;
import static com.pelrolor.cbqueue.ProgramRun.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import com.pelrolor.cbqueue.ProgramRun;

import stubs.OperatorStub;

/** ViOffnetThread, built as Main builds it for operator 17, against the Vi group's stand-in endpoints. */
public class ViOffnetThreadTest {

	/**
	 * The clock reduced modulo 10^8 keeps this run's unique ids and trans ids apart from earlier
	 * runs.
	 */
	static final long RUN = System.currentTimeMillis() % 100000000L;

	/**
	 * Runs the thread on the calling thread and returns the subscriber's last status callback, or
	 * null if there was none.
	 */
	static Map<String, String> vi(String text, String msisdn, String uniqueId, long txId) throws Exception {
		new ViOffnetThread(msisdn, text, "54767", "2", txId, ProgramRun.mo(text, msisdn, uniqueId), "99", "_mo:", "http://localhost/WiPay/idea_54767",
				"127.0.0.1", "54767", uniqueId, 1).run();
		return merchantCall("/merchant/status", msisdn);
	}

	@Test
	public void viMOIsBilledThroughTheViGroupAndARefusedOrderGetsTheSoapMT() throws Exception {
		// This class may run alone, so it starts the stub itself; a second call in the same JVM
		// does nothing.
		ProgramRun.startOperatorStub();
		// Without credit the stub's balance is zero, so the callback is B104.
		assertEquals("B104", vi("GAME", "919800000061", "C" + RUN + "a", Long.parseLong("4" + RUN + "1")).get("status_code"));

		String paid = "919800000062";
		OperatorStub.credit(paid, 10);
		Map<String, String> cb = vi("GAME", paid, "C" + RUN + "b", Long.parseLong("4" + RUN + "2"));
		assertEquals("B100", cb.get("status_code"));
		assertEquals("10.0", cb.get("charged_price"));
		// The request row records operator 17 for this path.
		assertEquals("17", query("select operator_id from request where msisdn = ? and trans_id = ?", paid, "4" + RUN + "2"));
		assertEquals(0, OperatorStub.balance(paid));

		// An approved order whose answer has no user message is billed.
		String noMsg = "919800000064";
		OperatorStub.addOrder("VORN" + RUN, "5", "2", null);
		OperatorStub.credit(noMsg, 5);
		assertEquals("B100", vi("PAY VORN" + RUN, noMsg, "C" + RUN + "n", Long.parseLong("4" + RUN + "4")).get("status_code"));

		String refused = "919800000063";
		// The appender is attached only around the refused call and removed in finally, so later
		// logging is not captured into this writer.
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getRootLogger().addAppender(appender);
		try {
			cb = vi("PAY NOSUCH" + RUN, refused, "C" + RUN + "c", Long.parseLong("4" + RUN + "3"));
		} finally {
			Logger.getRootLogger().removeAppender(appender);
		}
		assertEquals("V059", cb.get("status_code"));
		assertTrue(mts(refused), mts(refused).contains(refused + "|We could not find your order|"));
		// The SOAP MT carries the push password; the log shows it masked.
		assertTrue(log.toString().contains("SoapMsg"));
		// The SOAP MT was logged, yet the push password text does not appear in it.
		assertFalse(log.toString().contains("pushpass"));
	}
}
