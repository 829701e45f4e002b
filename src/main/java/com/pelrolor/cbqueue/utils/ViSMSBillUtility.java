package com.pelrolor.cbqueue.utils;

import java.io.ByteArrayInputStream;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SMS billing rules for the Vi group, which are SMSBillUtility's; and the reader of the MO that
 * the operator posts, in the XML form of its MT messages with type "mo".
 */
public class ViSMSBillUtility extends SMSBillUtility {

	/**
	 * Maps the MO's source number to msisdn, its destination number to destination and shortcode,
	 * ud to ud, each param's name to its value (unique_id, node), and the body as received to
	 * body_payload.
	 */
	public static TreeMap<String, String> readXMLToTreeMapFromString(String xml, String via) {
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		// Put before parsing, so the raw body is kept even when the XML does not parse.
		treeMap.put("body_payload", xml);
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			// A missing source or destination puts null under its key.
			treeMap.put("msisdn", number(doc, "source"));
			treeMap.put("destination", number(doc, "destination"));
			// destination and shortcode always hold the same number.
			treeMap.put("shortcode", number(doc, "destination"));
			NodeList ud = doc.getElementsByTagName("ud");
			if (ud.getLength() > 0) {
				// Only the first ud element is read, and it is not trimmed.
				treeMap.put("ud", ud.item(0).getTextContent());
			}
			NodeList params = doc.getElementsByTagName("param");
			// Params come after the fixed keys, so a param named msisdn, destination, shortcode,
			// ud or body_payload overwrites that key. A later param overwrites an earlier one with
			// the same name.
			for (int i = 0; i < params.getLength(); i++) {
				Element param = (Element) params.item(i);
				treeMap.put(param.getAttribute("name"), param.getAttribute("value"));
			}
		} catch (Exception e) {
			// On a parse failure the map keeps what was put so far, at least body_payload.
			log.error(via + " | Exception while reading MO xml : " + e + " | xml : " + xml);
		}
		return treeMap;
	}

	/** The number inside the first source or destination element; null when there is none. */
	static String number(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return null;
		}
		NodeList numbers = ((Element) list.item(0)).getElementsByTagName("number");
		// Trimmed, so whitespace or newlines around the number are dropped.
		return numbers.getLength() > 0 ? numbers.item(0).getTextContent().trim() : null;
	}
}
