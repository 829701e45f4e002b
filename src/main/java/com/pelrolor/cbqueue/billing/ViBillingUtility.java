package com.pelrolor.cbqueue.billing;

import com.pelrolor.cbqueue.utils.ViCallbackUtility;

import java.io.StringWriter;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Vi group's price point lookups, which are the Idea ones, and its MT: a SOAP message sent
 * with the Vi token through ViCallbackUtility.sendMTMessageForVi.
 */
public class ViBillingUtility extends IdeaBillingUtility {

	/**
	 * The SOAP envelope namespace, used for Envelope and Body with the prefix soapenv.
	 */
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * The namespace of sendSMS and of every field element under it, written with the prefix sms.
	 */
	static final String SMS_NS = "urn:wipay:sms";

	/**
	 * Delegates unchanged, because the Vi price points are the Idea ones.
	 */
	public static String getViSMSPPOnMinPrice(String price, int operatorId, String msisdn, String via, String min_price, int billing_provider_id, Connection con) {
		return getIdeaSMSPPOnMinPrice(price, operatorId, msisdn, via, min_price, billing_provider_id, con);
	}

	public static String getViSMSPartialPrices(String price, int operatorId, String msisdn, String via, Connection con, String tenantId, int billing_provider_id) {
		return getIdeaSMSPartialPrices(price, operatorId, msisdn, via, con, tenantId, billing_provider_id);
	}

	/**
	 * The SOAP envelope of the Vi MT: a sendSMS element holding one element for each entry
	 * (mobileNumber, shortCode, message, username, password). Null when it cannot be built.
	 */
	public static String prepareViMTSOAP(LinkedHashMap<String, String> lmap) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// Keeps standalone="no" out of the XML declaration that the transformer writes.
			document.setXmlStandalone(true);
			Element envelope = document.createElementNS(SOAP_NS, "soapenv:Envelope");
			document.appendChild(envelope);
			Element body = document.createElementNS(SOAP_NS, "soapenv:Body");
			envelope.appendChild(body);
			Element sendSMS = document.createElementNS(SMS_NS, "sms:sendSMS");
			body.appendChild(sendSMS);
			// The LinkedHashMap keeps insertion order, so the fields appear in the order the
			// caller put them. A key that is not a valid XML name makes createElementNS throw, and
			// the method then returns null.
			for (Map.Entry<String, String> entry : lmap.entrySet()) {
				Element element = document.createElementNS(SMS_NS, "sms:" + entry.getKey());
				element.setTextContent(entry.getValue());
				sendSMS.appendChild(element);
			}
			Transformer trans = TransformerFactory.newInstance().newTransformer();
			// Keeps the XML declaration at the head of the message.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			StringWriter sw = new StringWriter();
			trans.transform(new DOMSource(document), new StreamResult(sw));
			return sw.toString();
		} catch (Exception e) {
			log.error("prepareViMTSOAP|Ex:" + e);
			e.printStackTrace();
		}
		return null;
	}

	/** The user MT for the Vi group, from the shortcode given; the connection stays open. */
	public static void processMTMessageForVi(Connection con, String mobile_no, int group_id, long transid, String mt_message, String mo_keyword,
			String content_desc, String content_type, int billing_provider_id, String shortCode) {
		// Leaves con open; processMTMessageTempForVi is the one that closes it.
		ViCallbackUtility.sendMTMessageForVi(mobile_no, mt_message, transid + "", group_id, billing_provider_id, "", "", "", "", shortCode, "", 0, con);
	}

	/**
	 * As IdeaBillingUtility.processMTMessageTemp, for the Vi group: sends the MT from shortcode
	 * 54767, closes the connection and returns "transid$SENT$$$-1" (the Vi send reports its
	 * answer to the log and sms_history only).
	 */
	public static String processMTMessageTempForVi(Connection con, String mobile_no, int group_id, long transid, String mt_message, String mo_keyword,
			String content_desc, String content_type, int billing_provider_id) {
		try {
			// The shortcode is fixed here; use processMTMessageForVi to send from any other.
			processMTMessageForVi(con, mobile_no, group_id, transid, mt_message, mo_keyword, content_desc, content_type, billing_provider_id, "54767");
			// The connection passed in is closed here, but only when the send did not throw, so
			// the caller must not reuse it.
			if (con != null) {
				con.close();
			}
		} catch (Exception e) {
			log.error("M:" + mobile_no + " processMTMessageTempForVi|Ex:" + e);
		}
		// Returned whether or not the send or the close failed.
		return transid + "$SENT$$$-1";
	}
}
