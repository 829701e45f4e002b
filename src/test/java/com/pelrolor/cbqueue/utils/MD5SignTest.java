/*
 * Calls MD5Sign.main with a query string and reads its output from the log4j root logger. It
 * checks that the logged signature equals an MD5 computed here over the sorted parameters followed
 * by the key string, and that no argument gives the usage message.
 */
package com.pelrolor.cbqueue.utils;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class MD5SignTest {

	/**
	 * Captures everything logged to the root logger during main and detaches the appender in
	 * finally.
	 */
	static String run(String... args) throws Exception {
		StringWriter out = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
		Logger.getRootLogger().addAppender(appender);
		try {
			MD5Sign.main(args);
		} finally {
			Logger.getRootLogger().removeAppender(appender);
		}
		return out.toString();
	}

	@Test
	public void signsTheQueryStringGiven() throws Exception {
		// Parameters sorted by name, each "k=v&", then the secret key.
		byte[] digest = MessageDigest.getInstance("MD5").digest("mid=7&order_id=42&title=x&SECRET_KEY_PLACEHOLDER".getBytes());
		// %032x zero-pads the digest to 32 hex digits, so a digest with leading zero bytes still
		// matches.
		String expected = String.format("%032x", new BigInteger(1, digest));
		// The parameters are passed out of order, so a match shows main sorted them by name before
		// signing.
		assertTrue(run("title=x&order_id=42&mid=7").contains("MD5 signature : " + expected));
		assertTrue(run().contains("Please enter query string as command line argument"));
	}
}
