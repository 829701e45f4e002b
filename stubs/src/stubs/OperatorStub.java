package stubs;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * STAND-IN for the servers that cannot be had here: the operator's token endpoint, balance check,
 * charging gateway, legacy balance fetch and SMS push (one set for the Idea group under /idea/,
 * one for the Vi group under /vi/), and the merchant's URLs under /merchant/. It serves HTTPS on
 * localhost with the certificate in stubs/stub.jks; stubs/seed.sql points group_cbs, token_config
 * and tp_config at it.
 *
 * It is a billing stand-in: every subscriber's balance starts at nothing, so it answers unpaid
 * unless a test's own call to credit() has given that subscriber a balance.
 */
public class OperatorStub {

	static Logger log = Logger.getLogger("OperatorStub-stand-in");

	public static final int PORT = 8443;

	/** Balance in paise per subscriber, keyed by the last 10 digits of the number. */
	static final Map<String, Long> balances = new HashMap<String, Long>();

	static final AtomicLong opTxId = new AtomicLong(System.currentTimeMillis() % 100000000L);

	/** Each MT taken by the SMS push, as "number|text|unique_id|mo_keyword|content_description". */
	public static final List<String> mts = Collections.synchronizedList(new ArrayList<String>());

	/** Each call to a merchant URL, as "path?query". */
	public static final List<String> merchantCalls = Collections.synchronizedList(new ArrayList<String>());

	/** Credits a subscriber with the given rupees; only tests call it. */
	public static synchronized void credit(String msisdn, double rupees) {
		balances.put(key(msisdn), balance(msisdn) + Math.round(rupees * 100));
	}

	/** The subscriber's balance in paise. */
	public static synchronized long balance(String msisdn) {
		Long bal = balances.get(key(msisdn));
		return bal == null ? 0 : bal;
	}

	static String key(String msisdn) {
		String digits = msisdn.replaceAll("[^0-9]", "");
		return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
	}

	/** Takes the price in paise from the subscriber's balance; false when it does not cover it. */
	static synchronized boolean charge(String msisdn, long paise) {
		long bal = balance(msisdn);
		if (bal < paise) {
			return false;
		}
		balances.put(key(msisdn), bal - paise);
		return true;
	}

	public static HttpsServer start() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream in = new FileInputStream("stubs/stub.jks");
		ks.load(in, pass);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, new SecureRandom());

		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", OperatorStub::handle);
		server.start();
		log.info("Operator and merchant stand-in listening on https://localhost:" + PORT + "/");
		return server;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = WiPayApp.readBody(ex.getRequestBody());
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		int code = 200;
		String resp;
		try {
			if (path.endsWith("/token")) {
				Map<String, String> form = form(body);
				if (!"client_credentials".equals(form.get("grant_type")) || isEmpty(form.get("client_id")) || isEmpty(form.get("client_secret"))) {
					code = 401;
					resp = "{\"error\":\"invalid_client\"}";
				} else {
					resp = new JSONObject().put("access_token", UUID.randomUUID().toString()).put("expires_in", "3600").toString();
				}
			} else if (path.endsWith("/balance")) {
				if (!bearer(auth)) {
					code = 401;
					resp = "{\"error\":\"unauthorized\"}";
				} else {
					resp = balanceCheck(new JSONObject(body));
				}
			} else if (path.endsWith("/charge")) {
				Map<String, String> form = form(body);
				String msisdn = form.get("msisdn").trim();
				long paise = Long.parseLong(form.get("eup"));
				String id = String.valueOf(opTxId.incrementAndGet());
				resp = charge(msisdn, paise) ? form.get("cptransid") + "," + id + ",Success," + paise
						: form.get("cptransid") + "," + id + ",ERR_ALLOCATION_FAILED";
				log.info("charge msisdn : " + msisdn + " | eup : " + paise + " | response : " + resp);
			} else if (path.endsWith("/fetchbal")) {
				Map<String, String> form = form(body);
				resp = form.get("cptransid") + "," + form.get("msisdn") + ",SUCCESS," + balance(form.get("msisdn"));
				log.info("balance fetch msisdn : " + form.get("msisdn") + " | response : " + resp);
			} else if (path.endsWith("/push")) {
				if (auth == null || auth.trim().equals("") || path.startsWith("/vi/") && !bearer(auth)) {
					code = 401;
					resp = "UNAUTHORIZED";
				} else {
					String mt = path.startsWith("/vi/") ? soapMT(body) : ideaMT(body);
					mts.add(mt);
					log.info("MT taken : " + mt);
					resp = "OK";
				}
			} else if (path.startsWith("/merchant/")) {
				resp = merchant(path, ex.getRequestURI().getRawQuery(), body);
			} else {
				code = 404;
				resp = "not found";
			}
		} catch (Exception e) {
			log.error("request to " + path + " failed : " + e);
			code = 400;
			resp = "bad request";
		}
		byte[] out = resp.getBytes("UTF-8");
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** S2: "TRUE" only when the balance covers the price asked about. */
	static String balanceCheck(JSONObject req) {
		JSONArray exprs = req.getJSONObject("GetServiceBalanceListVBMRequest").getJSONObject("ServiceBalanceVBO")
				.getJSONObject("criteria").getJSONObject("queryExpression").getJSONArray("valueExpression");
		String msisdn = "";
		double price = 0;
		for (int i = 0; i < exprs.length(); i++) {
			JSONObject e = exprs.getJSONObject(i);
			if (e.getString("path").equals("req/serviceIdentifier/msisdn")) {
				msisdn = e.getString("value");
			} else if (e.getString("path").equals("req/details/balanceAmount/amount/cumulativeBalance")) {
				price = Double.parseDouble(e.getString("value"));
			}
		}
		String status = balance(msisdn) >= Math.round(price * 100) ? "TRUE" : "FALSE";
		log.info("balance check msisdn : " + msisdn + " | price : " + price + " | status : " + status);
		JSONObject vbo = new JSONObject().put("type", "cumulativeBalance").put("status", status);
		return new JSONObject().put("GetServiceBalanceListVBMResponse",
				new JSONObject().put("ServiceBalanceVBO", new JSONArray().put(vbo))).toString();
	}

	/** S5, S6: the Idea XML MT. */
	static String ideaMT(String xml) throws Exception {
		Document doc = parse(xml);
		String number = doc.getElementsByTagName("number").item(0).getTextContent();
		NodeList ud = doc.getElementsByTagName("ud");
		Map<String, String> params = new HashMap<String, String>();
		NodeList list = doc.getElementsByTagName("param");
		for (int i = 0; i < list.getLength(); i++) {
			Element p = (Element) list.item(i);
			params.put(p.getAttribute("name"), p.getAttribute("value"));
		}
		return number + "|" + (ud.getLength() > 0 ? ud.item(0).getTextContent() : "") + "|" + params.get("unique_id") + "|" + params.get("mo_keyword")
				+ "|" + params.get("content_description");
	}

	/** S7: the Vi SOAP MT. */
	static String soapMT(String xml) throws Exception {
		Document doc = parse(xml);
		return text(doc, "mobileNumber") + "|" + text(doc, "message") + "|null|null|null";
	}

	/** The merchant's orders: order id to its max and min price and user message; only tests add them. */
	static final Map<String, String[]> orders = new HashMap<String, String[]>();

	/** A null user message leaves user_msg out of the answer. */
	public static synchronized void addOrder(String orderId, String maxPrice, String minPrice, String userMsg) {
		orders.put(orderId, new String[] { maxPrice, minPrice, userMsg });
	}

	/**
	 * The merchant's URLs: /merchant/validate answers for the order the MO's message names, from
	 * the orders held; /merchant/prebill answers the text to send; the status and post-billing
	 * callbacks are logged.
	 */
	static synchronized String merchant(String path, String query, String body) throws Exception {
		merchantCalls.add(path + "?" + query);
		log.info("merchant call : " + path + "?" + query);
		Map<String, String> params = form(query == null ? "" : query);
		if (path.equals("/merchant/validate")) {
			for (String word : params.get("message").split("\\s+")) {
				String[] order = orders.get(word);
				if (order != null) {
					return new JSONObject().put("proceed", "true").put("user_msg", order[2])
							.put("order_id", word).put("max_price", order[0]).put("min_price", order[1]).toString();
				}
			}
			return new JSONObject().put("proceed", "false").put("user_msg", "We could not find your order").toString();
		}
		if (path.equals("/merchant/prebill")) {
			return "Rs " + params.get("billing_price") + " will be charged on your " + params.get("carrier") + " number for: " + params.get("message");
		}
		return "OK";
	}

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	static String text(Document doc, String localName) {
		NodeList list = doc.getElementsByTagNameNS("*", localName);
		return list.getLength() > 0 ? list.item(0).getTextContent() : "";
	}

	static Map<String, String> form(String s) throws Exception {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : s.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return map;
	}

	/** True when the header carries a Bearer token that is not empty. */
	static boolean bearer(String auth) {
		return auth != null && auth.startsWith("Bearer ") && auth.trim().length() > 7;
	}

	static boolean isEmpty(String s) {
		return s == null || s.equals("");
	}

	public static void main(String[] args) throws Exception {
		start();
	}
}
