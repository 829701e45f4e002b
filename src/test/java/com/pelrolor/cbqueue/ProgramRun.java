package com.pelrolor.cbqueue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.Callable;

import com.pelrolor.cbqueue.utils.CommonUtility;
import com.pelrolor.cbqueue.utils.MD5Sign;

import stubs.OperatorStub;

/**
 * Test helper: runs one of the programs in its own JVM, as start.sh does, with its output in a
 * file; reads or writes the program's database through its own CommonUtility; and starts the
 * operator stand-in once in the test JVM.
 */
public class ProgramRun {

	static boolean operatorStarted = false;

	/**
	 * Synchronized with a flag, so the HTTPS server binds port 8443 only once per test JVM; a
	 * second bind on the same port would fail.
	 */
	public static synchronized void startOperatorStub() throws Exception {
		if (!operatorStarted) {
			OperatorStub.start();
			operatorStarted = true;
		}
	}

	/** An MO as the operator posts it, from the subscriber to shortcode 54767. */
	public static String mo(String text, String msisdn, String uniqueId) {
		return "<message><sms type=\"mo\"><source><address><number type=\"international\">" + msisdn + "</number></address></source>"
				+ "<destination><address><number type=\"abbreviated\">54767</number></address></destination>"
				+ "<ud type=\"text\" encoding=\"default\">" + text + "</ud><param name=\"unique_id\" value=\"" + uniqueId + "\"/><param name=\"node\" value=\"1\"/></sms></message>";
	}

	/** The parameters of the last call for the subscriber to the merchant URL, or null. */
	public static Map<String, String> merchantCall(String path, String msisdn) throws Exception {
		String found = null;
		synchronized (OperatorStub.merchantCalls) {
			// The loop runs to the end, so the last matching call wins, not the first.
			for (String call : OperatorStub.merchantCalls) {
				if (call.startsWith(path + "?") && call.contains("msisdn=" + msisdn)) {
					found = call;
				}
			}
		}
		// Drops "path?" and keeps only the query string.
		return found == null ? null : MD5Sign.qsToMap(found.substring(path.length() + 1));
	}

	/** The MTs the SMS push took for the subscriber, each "number|text|unique_id|mo_keyword|content_description". */
	public static String mts(String msisdn) {
		StringBuilder sb = new StringBuilder();
		synchronized (OperatorStub.mts) {
			for (String mt : OperatorStub.mts) {
				// The "|" keeps a number from matching a longer number that starts with it.
				if (mt.startsWith(msisdn + "|")) {
					sb.append(mt).append("\n");
				}
			}
		}
		return sb.toString();
	}

	final Process process;
	final File out;

	public ProgramRun(String mainClass, String... args) throws Exception {
		out = File.createTempFile("program", ".log");
		String[] cmd = new String[6 + args.length];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		// The child JVM gets the same trust store as the test JVM, so it accepts the certificate
		// served on localhost.
		cmd[3] = "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore");
		cmd[4] = "-Djavax.net.ssl.trustStorePassword=changeit";
		cmd[5] = mainClass;
		System.arraycopy(args, 0, cmd, 6, args.length);
		// stdout and stderr go to one file, so output() sees both.
		process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
	}

	public String output() throws Exception {
		return new String(Files.readAllBytes(out.toPath()), "UTF-8");
	}

	public void stop() throws Exception {
		// Waiting for the process to end makes sure Main has stopped before the cleanup in finally
		// runs.
		process.destroyForcibly().waitFor();
	}

	/** Waits up to the given seconds for the condition; returns whether it came true. */
	public static boolean waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (condition.call()) {
				return true;
			}
			Thread.sleep(200);
		}
		// One last check after the deadline catches a condition that came true during the final
		// sleep.
		return condition.call();
	}

	public static int update(String sql, Object... values) throws Exception {
		// Each call opens its own connection and closes it, so a killed connection affects only
		// the call that was using it.
		Connection con = CommonUtility.getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			return ps.executeUpdate();
		} finally {
			con.close();
		}
	}

	/** The first column of the first row, or null when there is no row. */
	public static String query(String sql, Object... values) throws Exception {
		Connection con = CommonUtility.getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ResultSet rs = ps.executeQuery();
			// A SQL NULL in the first column also gives null, as JDBC getString does.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			con.close();
		}
	}
}
