package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the WiPay web application, which cannot be had here. MainBackup2 replays each
 * queued MO to http://localhost:8088/WiPay/idea_54767_bg; this server takes those requests,
 * writes each one (method, content type, query string, body) to its log, keeps it in memory and
 * answers 200 OK, or the status a test sets.
 */
public class WiPayApp {

	static Logger log = Logger.getLogger("WiPayApp-stand-in");

	/** Each request taken, as "method|content type|query string|body". */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	/** The status it answers; only tests change it. */
	public static volatile int status = 200;

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/WiPay/idea_54767_bg", WiPayApp::handle);
		server.start();
		log.info("WiPay web application stand-in listening on http://localhost:" + port + "/WiPay/idea_54767_bg");
		return server;
	}

	static void handle(HttpExchange ex) throws IOException {
		String entry = ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
				+ ex.getRequestURI().getRawQuery() + "|" + readBody(ex.getRequestBody());
		received.add(entry);
		log.info("request received : " + entry);
		byte[] resp = "OK".getBytes("UTF-8");
		ex.sendResponseHeaders(status, resp.length);
		OutputStream out = ex.getResponseBody();
		out.write(resp);
		out.close();
	}

	static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return buf.toString("UTF-8");
	}

	public static void main(String[] args) throws Exception {
		start(8088);
	}
}
