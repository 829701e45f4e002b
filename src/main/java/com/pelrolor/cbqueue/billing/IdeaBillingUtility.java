/*
 * Builds and sends mobile-terminated SMS billing requests as XML over HTTPS, and looks up price
 * points, keywords and content descriptions for an operator group from SQL tables. Each lookup
 * helper runs one query on a caller-supplied Connection, closes its statement and result set, and
 * returns a default string when no row matches or an error occurs, instead of throwing.
 * processMTMessage and processMTMessageTemp read the group's billing URL and credentials from
 * group_cbs, build the payload with prepareIdeaMTXML, POST it, and fold the outcome into one
 * dollar-separated string. Errors are logged and swallowed throughout, so callers must check the
 * returned defaults rather than catch exceptions.
 */
package com.pelrolor.cbqueue.billing;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.LinkedHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IdeaBillingUtility {
	/**
	 * Shared by every static method here; log lines carry an M:/G: prefix with the number and
	 * group so one request can be traced across calls.
	 */
	static Logger log = Logger.getLogger("IdeaBillingUtility");

	/**
	 * Turns the map into a message/sms(type="mt") document: destination and rsr are always
	 * written, then an optional ud, then optional param elements in a fixed order (unique_id,
	 * developer_content_id, mo_keyword, content_description, content_type). A null or empty map
	 * value skips its element. For example, dest=9100, msg="hi", msgid=7 yields number 9100, a ud
	 * holding "hi" and one param unique_id=7. Returns the indented XML text, or "" on any failure.
	 */
	public static String prepareIdeaMTXML(LinkedHashMap<String, String> lmap) {

		
		try {
			
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		
			Document document = documentBuilder.newDocument();
			
			document.setXmlStandalone(true);
			

			Element rootElement = document.createElement("message");
			document.appendChild(rootElement);
			
			Element smsElement = document.createElement("sms");
			smsElement.setAttribute("type", "mt");

			Element destElement = document.createElement("destination");
			
			Element dest_addressElement = document.createElement("address");

			Element dest_numberElement = document.createElement("number");
			dest_numberElement.setAttribute("type", "international");
			// The destination is written as given; no number formatting is done here, so the
			// caller must pass it in the form the gateway expects.
			dest_numberElement.appendChild(document.createTextNode(lmap.get("dest")));
			
			
			dest_addressElement.appendChild(dest_numberElement);
			destElement.appendChild(dest_addressElement);
			smsElement.appendChild(destElement);
			
			Element rsr_Element = document.createElement("rsr");
			rsr_Element.setAttribute("type", "all");
			
			smsElement.appendChild(rsr_Element);
			
			// The ud element's type attribute comes from msg_type, so a caller sending msg must
			// also put msg_type in the map.
			if (lmap.get("msg") != null && !lmap.get("msg").equals("")){
			
				Element ud_Element = document.createElement("ud");
				ud_Element.setAttribute("type",  lmap.get("msg_type"));
				ud_Element.setAttribute("encoding",  "default");
				ud_Element.appendChild(document.createTextNode(lmap.get("msg")));
				
				smsElement.appendChild(ud_Element);
			}
			// The map key msgid is emitted under the param name unique_id, and content_desc
			// further down becomes content_description, so map keys and wire names differ.
			if (lmap.get("msgid") != null && !lmap.get("msgid").equals("")){
				
				Element param_Element = document.createElement("param");
				param_Element.setAttribute("name", "unique_id");
				param_Element.setAttribute("value",  lmap.get("msgid"));
				
				smsElement.appendChild(param_Element);
			}

			if (lmap.get("developer_content_id") != null && !lmap.get("developer_content_id").equals("")){
				
				Element param_Element = document.createElement("param");
				param_Element.setAttribute("name","developer_content_id");
				param_Element.setAttribute("value",  lmap.get("developer_content_id"));
				
				smsElement.appendChild(param_Element);
			}

			if (lmap.get("mo_keyword") != null && !lmap.get("mo_keyword").equals("")){
				
				Element param_Element = document.createElement("param");
				param_Element.setAttribute("name","mo_keyword");
				param_Element.setAttribute("value",  lmap.get("mo_keyword"));
				
				smsElement.appendChild(param_Element);
			}
			
			if (lmap.get("content_desc") != null  && !lmap.get("content_desc").equals("")){
				
				Element param_Element = document.createElement("param");
				param_Element.setAttribute("name","content_description");
				param_Element.setAttribute("value",  lmap.get("content_desc"));
				
				smsElement.appendChild(param_Element);
			}

			
			if (lmap.get("content_type") != null && !lmap.get("content_type").equals("")){
				
				Element param_Element = document.createElement("param");
				param_Element.setAttribute("name","content_type");
				param_Element.setAttribute("value",  lmap.get("content_type"));
				
				smsElement.appendChild(param_Element);
			}


			
			// The sms element is attached only after all its children, and append order sets
			// element order in the output, so moving an append reorders the XML.
			rootElement.appendChild(smsElement);
			

			
			// Use a Transformer for output  
	        TransformerFactory transFac = TransformerFactory.newInstance();  
	        Transformer trans = transFac.newTransformer();  
	        // The XML declaration is kept and INDENT adds line breaks; callers strip "\n" before
	        // logging for that reason.
	        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no"); 
	        trans.setOutputProperty(OutputKeys.METHOD, "xml");
	        trans.setOutputProperty(OutputKeys.INDENT, "yes");  
	        StringWriter sw = new StringWriter();  
	        StreamResult result = new StreamResult(sw);  
	        DOMSource source = new DOMSource(document);  
	        trans.transform(source, result);  
	        return sw.toString();
		} 

		catch(Exception e) { 
			// Failures are logged and fall through to return "", so callers receive an empty
			// string, not null.
			log.error("prepareIdeaMTXML|Ex:" + e);
			e.printStackTrace(); 
			
		}		

		return "";		
	}

	/**
	 * Maps a keyword (pp_price_id) to its pp_price inside one operator group. Returns "0" when no
	 * row matches or the query fails; if several rows match, the first returned is used. The
	 * reverse lookup is getKeyword.
	 */
	public static String getPrice(String mo_keyword, int operatorId, String msisdn, Connection con) {
		String price = "0";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			String getPrice = "select pp_price from sms_price_point_ids where pp_group_id = '" + operatorId + "' and pp_price_id = ?";
			log.info("M : " + msisdn + " | getPrice : " + getPrice);
			ps = con.prepareStatement(getPrice);
			ps.setString(1, mo_keyword);
			rs = ps.executeQuery();
			if (rs.next()) {
				price = rs.getString("pp_price");
			} else {
				log.info("WATCH-ME-O1 : M : " + msisdn + " | Price Doesn't exists with this keyword");
			}

			// Closing and nulling here lets the finally block skip them; the finally block still
			// closes them when an exception jumps past this point.
			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (ps != null) {
				ps.close();
				ps = null;
			}

		} catch (Exception e) {
			log.info("Exception while processing CP Notification : " + e);
			e.printStackTrace();
		} finally {
			try {

				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (ps != null) {
					ps.close();
					ps = null;
				}

			} catch (Exception e) {
				log.info("Exception while closing resources : " + e);
				e.printStackTrace();
			}
		}

		return price;
	}

	/**
	 * Returns the highest pp_price in the group lying between min_price and price inclusive, or ""
	 * when none. Example: prices 1, 3, 5, 12 with min_price "2" and price "10" give "5".
	 */
	public static String getValidSMSMaxPrice(String price, int operatorId,
			String msisdn, String via, String min_price, Connection con) {

		String logg = "M:" + msisdn + "|via:" + via;
		String pp_price = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {

			// The ordering plus limit 1 pick a single row, so at most one price comes back.
			String getValidSMSMaxPrice = "select pp_price from sms_price_point_ids where pp_group_id='" + operatorId + "' and pp_price between ? and ? order by pp_price desc limit 1";
			log.info(logg + " | getValidSMSMaxPrice : "+ getValidSMSMaxPrice);
			ps = con.prepareStatement(getValidSMSMaxPrice);
			ps.setString(1, min_price);
			ps.setString(2, price);
			rs = ps.executeQuery();

			if (rs.next()) {
				pp_price = rs.getString("pp_price");
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (ps != null) {
				ps.close();
				ps = null;
			}

		} catch (Exception e) {
			log.info(logg+"|"+"Exception while processing getValidSMSMaxPrice : " + e);
			e.printStackTrace();
		} finally {
			try {

				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (ps != null) {
					ps.close();
					ps = null;
				}

			} catch (Exception e) {
				log.info(logg+"|"+"Exception while closing resources in getValidSMSMaxPrice : " + e);
				e.printStackTrace();
			}
		}

		
		return pp_price;
	}	
	
	/**
	 * Like getValidSMSMaxPrice but also filtered by billing provider, and it returns every
	 * matching price as a comma-separated list, highest first. Example: prices 1, 2, 5 with min
	 * "1" and price "5" give "5,2,1".
	 */
	public static String getIdeaSMSPPOnMinPrice(String price, int operatorId,
			String msisdn, String via, String min_price, int billing_provider_id,Connection con) {

		String logg = "M:" + msisdn + "|via:" + via;
		// "-1" is also what the query yields for no matches and what remains after an exception,
		// so a caller cannot tell an error from an empty range.
		String partialPrice = "-1";
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {

			// GROUP_CONCAT over no rows yields NULL in one row, which ifnull turns into '-1', so
			// rs.next() is true even when nothing matches; very long lists are subject to the
			// server's GROUP_CONCAT length limit.
			String getPartialPrice = "select ifnull(GROUP_CONCAT(pp_price order by pp_price desc),'-1') pp from sms_price_point_ids where pp_group_id='" + operatorId + "' and pp_billing_provider_id = '"+ billing_provider_id+"' and pp_price between ? and ?";
			log.info(logg + " | getPartialPrice : "+ getPartialPrice);
			ps = con.prepareStatement(getPartialPrice);
			ps.setString(1, min_price);
			ps.setString(2, price);
			rs = ps.executeQuery();

			if (rs.next()) {
				partialPrice = rs.getString("pp");
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (ps != null) {
				ps.close();
				ps = null;
			}

		} catch (Exception e) {
			log.info(logg+"|"+"Exception while processing getIdeaSMSPartialPrices : " + e);
			e.printStackTrace();
		} finally {
			try {

				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (ps != null) {
					ps.close();
					ps = null;
				}

			} catch (Exception e) {
				log.info(logg+"|"+"Exception while closing resources in getIdeaSMSPartialPrices : " + e);
				e.printStackTrace();
			}
		}

		return partialPrice;
	}
	
	/**
	 * Lists all prices strictly below price for the group, tenant and billing provider, highest
	 * first, comma-separated. Example: prices 1, 2, 5 with price "5" give "2,1"; an equal price is
	 * excluded because the comparison is strict.
	 */
	public static String getIdeaSMSPartialPrices(String price, int operatorId,
			String msisdn, String via, Connection con, String tenantId, int billing_provider_id) {

		String logg = "M:" + msisdn + "|via:" + via;
		String partialPrice = "-1";
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {

			// tenantId and price are bound in that order to the two placeholders; reordering the
			// conditions would require swapping the setString indexes.
			String getPartialPrice = "select ifnull(GROUP_CONCAT(pp_price order by pp_price desc),'-1') pp from sms_price_point_ids where pp_group_id='"
					+ operatorId + "' and pp_tenant_id = ? and pp_billing_provider_id = '"+ billing_provider_id+"' and pp_price < ?";
			log.info(logg + " | getPartialPrice : "+ getPartialPrice);
			ps = con.prepareStatement(getPartialPrice);
			ps.setString(1, tenantId);
			ps.setString(2, price);
			rs = ps.executeQuery();

			if (rs.next()) {
				partialPrice = rs.getString("pp");
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (ps != null) {
				ps.close();
				ps = null;
			}

		} catch (Exception e) {
			log.info(logg+"|"+"Exception while processing getIdeaSMSPartialPrices : " + e);
			e.printStackTrace();
		} finally {
			try {

				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (ps != null) {
					ps.close();
					ps = null;
				}

			} catch (Exception e) {
				log.info(logg+"|"+"Exception while closing resources in getIdeaSMSPartialPrices : " + e);
				e.printStackTrace();
			}
		}

		
		return partialPrice;
	}
	
	/**
	 * Overload chosen by argument types: price and min_price come first here. The query lists
	 * every price strictly below price for the group only, with no tenant or billing-provider
	 * filter, highest first.
	 */
	public static String getIdeaSMSPartialPrices(String price, String min_price,  int operatorId,
			String msisdn, String via,  Connection con) {

		String logg = "M:" + msisdn + "|via:" + via;
		String partialPrice = "-1";
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {

			String getPartialPrice = "select ifnull(GROUP_CONCAT(pp_price order by pp_price desc),'-1') pp from sms_price_point_ids where pp_group_id='"
					+ operatorId + "' and pp_price < ?";
			log.info(logg + " | getPartialPrice : "+ getPartialPrice);
			ps = con.prepareStatement(getPartialPrice);
			// Only one placeholder exists in this query, so only price is bound.
			ps.setString(1, price);
			rs = ps.executeQuery();

			if (rs.next()) {
				partialPrice = rs.getString("pp");
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (ps != null) {
				ps.close();
				ps = null;
			}

		} catch (Exception e) {
			log.info(logg+"|"+"Exception while processing getIdeaSMSPartialPrices : " + e);
			e.printStackTrace();
		} finally {
			try {

				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (ps != null) {
					ps.close();
					ps = null;
				}

			} catch (Exception e) {
				log.info(logg+"|"+"Exception while closing resources in getIdeaSMSPartialPrices : " + e);
				e.printStackTrace();
			}
		}

		
		return partialPrice;
	}	

	/**
	 * Returns the largest pp_price at or below price in the group, or "-1". Example: prices 1, 3,
	 * 5 with price "4" give "3", with "5" give "5", and with "0.5" give "-1".
	 */
	public static String getIdeaSMSNearestPrice(String price, int operatorId,
			String msisdn, String via, Connection con) {

		String logg = "M:" + msisdn + "|via:" + via;
		String nearestPrice = "-1";
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {

			String getNearestPrice = "select pp_price from sms_price_point_ids where pp_group_id='"+ operatorId + "' and pp_price <= ? order by pp_price desc limit 1 ";
			log.info(logg+" | getPartialPrice : "+getNearestPrice);
			ps = con.prepareStatement(getNearestPrice);
			ps.setString(1, price);
			rs = ps.executeQuery();

			if (rs.next()) {
				nearestPrice = rs.getString("pp_price");
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (ps != null) {
				ps.close();
				ps = null;
			}

		} catch (Exception e) {
			log.info(logg+"Exception while processing getIdeaSMSNearestPrice : " + e);
			e.printStackTrace();
		} finally {
			try {

				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (ps != null) {
					ps.close();
					ps = null;
				}

			} catch (Exception e) {
				log.info(logg+"Exception while closing resources in getIdeaSMSNearestPrice : " + e);
				e.printStackTrace();
			}
		}

		
		return nearestPrice;
	}
	
	/**
	 * Reverse of getPrice: finds a pp_price_id whose pp_price equals the given price. Returns ""
	 * when none or on error; with several keywords at one price, the query has no ordering, so
	 * which one comes back is left to the database.
	 */
	public static String getKeyword(String price, int operatorId, String msisdn, String via, Connection con ) {
		String logg = "M:" + msisdn + "|via:" + via;
		String keyword = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			String getKeyword = "select pp_price_id from sms_price_point_ids where pp_group_id = '"+ operatorId + "' and  pp_price =?";
			log.info(logg+" | getKeyword : "+getKeyword);
			ps = con.prepareStatement(getKeyword);
			ps.setString(1, price);
			rs = ps.executeQuery();
			if (rs.next()) {
				keyword = rs.getString("pp_price_id");
			} else {
				log.info(logg+"|WATCH-ME-O1 : M : " + msisdn + " | Keyword Doesn't exists with this price:Qry" + getKeyword);
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (ps != null) {
				ps.close();
				ps = null;
			}

		} catch (Exception e) {
			log.info(logg+"|Exception while processing getKeyword : " + e);
			e.printStackTrace();
		} finally {
			try {

				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (ps != null) {
					ps.close();
					ps = null;
				}

			} catch (Exception e) {
				log.info(logg+"|Exception while closing resources : " + e);
				e.printStackTrace();
			}
		}

		return keyword;
	}
	/**
	 * Sends one billable MT message: reads the group's billing URL and auth string, builds the
	 * XML, POSTs it, and reports the outcome. The result is
	 * transid$status$httpCode$lastBodyLine$-1, for example "1234$SUCCESS$200$OK$-1". Without a
	 * usable configuration no request is made and the result is like "1234$$0$$-1"; if the config
	 * query itself fails, "" is returned.
	 */
	public static String processMTMessage(Connection con, String mobile_no, int group_id, long transid, String mt_message, String mo_keyword , String content_desc, String content_type, int billing_provider_id) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "";

		String strResponse = "";
		String surl = "";
		String respMess = "";
		int s_con_connections = 100;
		int resp_code = 0;

		HttpsURLConnection urlc = null;
		DataOutputStream out = null;
		InputStream ins = null;
		InputStreamReader isr = null;
		BufferedReader in = null;
		URL url = null;

		boolean billing_flag = false;

		Timestamp t1 = new Timestamp(new java.util.Date().getTime());
		Timestamp t2 = new Timestamp(new java.util.Date().getTime());
		long diff = 0;


		try {
			s_con_connections = 100;
			String sms_billing_url = "";
			String developer_content_id = "";
			String sms_billing_auth_info = "";
			String url_response = "";
			// ifnull maps missing columns to '' so the equals checks below never see null; both
			// URL and auth string must be non-empty to enable billing.
			String group_cbs_qry = "select ifnull(gc_sms_billing_url,'')gc_sms_billing_url , ifnull(gc_sms_billing_auth_info, '') gc_sms_billing_auth_info, gc_sub_conc_con from group_cbs where gc_group_id='"+ group_id + "' and gc_billing_provider_id = '"+ billing_provider_id+"'";
			ps = con.prepareStatement(group_cbs_qry);
			rs = ps.executeQuery();
			if (rs.next()) {
				sms_billing_url = rs.getString("gc_sms_billing_url");
				sms_billing_auth_info = rs.getString("gc_sms_billing_auth_info");
				if (!sms_billing_url.equals("") && !sms_billing_auth_info.equals("")) {
					billing_flag = true;
				}
			}

			// When billing is not enabled the method skips the network entirely and diff stays 0.
			if (billing_flag) {
				try {

					// t1 is reset here so the reported time covers XML building plus the HTTP
					// round trip.
					t1 = new java.sql.Timestamp(new java.util.Date().getTime());
					LinkedHashMap<String, String> lmap = new LinkedHashMap<String, String>();
					lmap.put("dest", mobile_no);
					lmap.put("msg_type", "text");
					lmap.put("msg", mt_message);
				    lmap.put("mo_keyword", mo_keyword);
				    lmap.put("content_desc", content_desc);
				    // developer_content_id is always "" at this point, so prepareIdeaMTXML never
				    // emits that param from this path.
				    lmap.put("developer_content_id", developer_content_id);
			    	lmap.put("content_type", content_type);
					// The transaction id becomes the unique_id param and is also the first field
					// of the returned string.
					lmap.put("msgid", transid+"");
					
					String xmlMsg = prepareIdeaMTXML(lmap);
					
					
					try
					{
						// Newlines are stripped so the whole payload fits on one log line; the
						// separate try keeps a logging failure from stopping the send.
						log.info("M:"+mobile_no + "|mo_keyword:"+mo_keyword +"|url:"+sms_billing_url+"|xmlMsg:"+xmlMsg.replaceAll("\n", ""));	
					}catch(Exception e)
					{
						log.error("Ex:"+e);
						e.printStackTrace();
					}
					
					
					
					
					
					// An empty or null message means no request is sent and the status field of
					// the result stays empty.
					if (xmlMsg != null && mt_message != null && !mt_message.equals("")) {
						
						final URL httpsURL = new URL(sms_billing_url);
						
						urlc = (HttpsURLConnection) httpsURL.openConnection();
						// Connect and read timeouts are 20 seconds each, so one call can block
						// about 40 seconds before failing.
						urlc.setConnectTimeout(20000); // wait 20 seconds
						urlc.setReadTimeout(20000);
						// The SSL socket factory comes from IdeaSsLFactoryInstance for every call,
						// given a tag and the mobile number.
						urlc.setSSLSocketFactory(IdeaSsLFactoryInstance.getMTSSLFactory("[IdeaIBMB.P]",mobile_no));
						
						urlc.setDoOutput(true);
						urlc.setDoInput(true);

						urlc.setRequestMethod("POST");
						urlc.setRequestProperty("Content-Type", "text/xml");
						// The stored auth string is Base64-encoded as-is into a Basic header using
						// the platform default charset, so it must already be in the form the
						// server expects.
						byte[] userInfoBytes = sms_billing_auth_info.getBytes();
						java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
						String authInfo = "Basic " + encoder.encodeToString(userInfoBytes);
						urlc.setRequestProperty("Authorization", authInfo);

						out = new DataOutputStream(urlc.getOutputStream());
						// The body is sent as UTF-8; closing the writer also closes the underlying
						// stream.
						Writer wout = new OutputStreamWriter(out, "UTF-8");
						wout.write(xmlMsg);
						wout.flush();
						wout.close();

						// retrieve the response from server
						resp_code = urlc.getResponseCode();
						// For an HTTP error status getInputStream throws, which jumps to the catch
						// below; the result then has an empty status and body but keeps the
						// response code.
						ins = urlc.getInputStream();
						isr = new InputStreamReader(ins);
						in = new BufferedReader(isr);

						String inputLine;

						// Only the last line of the body is kept, so a multi-line reply whose
						// final line is not exactly "OK" counts as UNSUCCESS.
						while ((inputLine = in.readLine()) != null) {

							url_response = inputLine;
							

							
						}
						if (resp_code > 199 && resp_code < 300) {
							log.info(" M:"+mobile_no+" R.C:"+resp_code+ "R.M:"+url_response);
						}
						
						// Success is decided only by the body text; the 2xx check above only logs
						// and does not affect the status.
						if(url_response.equals("OK"))
						{
							strResponse = "SUCCESS";
						}
						else
						{
							strResponse = "UNSUCCESS";
						}
						
						log.info(" M:"+mobile_no+" R.C:"+resp_code+ "R.M:"+url_response);
						
					} else {
						
						log.info(" M:"+mobile_no+" Not sedning MTMessage xmlMsg : " + xmlMsg + " - mt_message : " + mt_message);
					}
					
				} catch (Exception e) {
					log.error(" M:"+mobile_no+"https sms URL " + sms_billing_url + " R.C:"+resp_code + "|Ex:"+ e);
					
					e.printStackTrace();
				}finally
				{
					try {
						// Runs on success and failure alike, so the logged elapsed milliseconds
						// include failed attempts.
						t2 = new java.sql.Timestamp(new java.util.Date().getTime());
						diff = Math.abs(t2.getTime() - t1.getTime());
						urlc = null;
						
						if (out != null) {
							out.close();
						}
						out = null;
						if (in != null) {
							in.close();
						}
						in = null;
					} catch (Exception e) {
						log.error(" M:"+mobile_no+"while closing https connections " + e);
						e.printStackTrace();
					}
				}
			} else {
				log.info("M:"+mobile_no+ "|WATCH-ME-1:Invalid SMS Billing URL configurations : group_cbs_qry:" + group_cbs_qry);
			}

			log.info("G:" + group_id + " M:" + mobile_no + " R:" + strResponse);
			// Reached after the inner catch too, because that catch swallows send errors; only
			// failures outside it leave strResponse as "".
			strResponse = transid + "$" + strResponse + "$" + resp_code + "$" + url_response + "$-1";

		} catch (Exception ex) {
			log.error("M:"+mobile_no+" P.B.S::Ex " + ex);
			ex.printStackTrace();
		} finally {
			try {
				

				if (url != null) {
					url = null;
				}


				// In this method the config query's result set and statement stay open during the
				// HTTP call and are closed only here.
				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (ps != null) {
					ps.close();
					ps = null;
				}

			} catch (Exception e) {
				log.error("P.B.S:::: " + e);
				e.printStackTrace();
			}

		}

		log.info("G:"+group_id+" M:"+mobile_no+" B.R:"+strResponse +" | R.T : "+diff);

		return strResponse;
	}

	/**
	 * Same flow and result format as processMTMessage, but it logs the config query and closes the
	 * result set, statement and the passed Connection before any HTTP work, so no database
	 * resource is held during the network wait. The caller gives up the Connection and must not
	 * use it after this call.
	 */
	public static String processMTMessageTemp(Connection con, String mobile_no, int group_id, long transid, String mt_message, String mo_keyword , String content_desc, String content_type, int billing_provider_id) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "";

		String strResponse = "";
		String surl = "";
		String respMess = "";
		int s_con_connections = 100;
		int resp_code = 0;

		HttpsURLConnection urlc = null;
		DataOutputStream out = null;
		InputStream ins = null;
		InputStreamReader isr = null;
		BufferedReader in = null;
		URL url = null;

		boolean billing_flag = false;

		Timestamp t1 = new Timestamp(new java.util.Date().getTime());
		Timestamp t2 = new Timestamp(new java.util.Date().getTime());
		long diff = 0;

		try {
			s_con_connections = 100;
			String sms_billing_url = "";
			String developer_content_id = "";
			String sms_billing_auth_info = "";
			String url_response = "";
			String group_cbs_qry = "select ifnull(gc_sms_billing_url,'')gc_sms_billing_url , ifnull(gc_sms_billing_auth_info, '') gc_sms_billing_auth_info, gc_sub_conc_con from group_cbs where gc_group_id='"+ group_id + "' and gc_billing_provider_id = '"+ billing_provider_id+"'";
			log.info("M : " + mobile_no + " | group_cbs_qry : " + group_cbs_qry);
			ps = con.prepareStatement(group_cbs_qry);
			rs = ps.executeQuery();
			if (rs.next()) {
				sms_billing_url = rs.getString("gc_sms_billing_url");
				sms_billing_auth_info = rs.getString("gc_sms_billing_auth_info");
				if (!sms_billing_url.equals("") && !sms_billing_auth_info.equals("")) {
					billing_flag = true;
				}
			}

			if (rs != null) {
				rs.close();
				rs = null;
			}

			if (ps != null) {
				ps.close();
				ps = null;
			}
			
			// Closing the caller's connection here is part of this method's contract; the outer
			// finally then finds rs and ps already null.
			if (con != null) {
				con.close();
				con = null;
			}

			if (billing_flag) {
				try {

					// Timing starts after the database work, so the reported time is XML building
					// plus the HTTP round trip only.
					t1 = new java.sql.Timestamp(new java.util.Date().getTime());
					LinkedHashMap<String, String> lmap = new LinkedHashMap<String, String>();
					lmap.put("dest", mobile_no);
					lmap.put("msg_type", "text");
					lmap.put("msg", mt_message);
				    lmap.put("mo_keyword", mo_keyword);
				    lmap.put("content_desc", content_desc);
				    lmap.put("developer_content_id", developer_content_id);
			    	lmap.put("content_type", content_type);
					lmap.put("msgid", transid+"");
					
					String xmlMsg = prepareIdeaMTXML(lmap);
					
					
					try
					{
						log.info("M:"+mobile_no + "|mo_keyword:"+mo_keyword +"|url:"+sms_billing_url+"|xmlMsg:"+xmlMsg.replaceAll("\n", ""));	
					}catch(Exception e)
					{
						log.error("Ex:"+e);
						e.printStackTrace();
					}
					
					
					
					
					
					// Same rule as processMTMessage: an empty message sends nothing and leaves the
					// status field empty.
					if (xmlMsg != null && mt_message != null && !mt_message.equals("")) {
						
						final URL httpsURL = new URL(sms_billing_url);
						
						urlc = (HttpsURLConnection) httpsURL.openConnection();
						urlc.setConnectTimeout(20000); // wait 20 seconds
						urlc.setReadTimeout(20000);
						urlc.setSSLSocketFactory(IdeaSsLFactoryInstance.getMTSSLFactory("[IdeaIBMB.P]",mobile_no));
						
						urlc.setDoOutput(true);
						urlc.setDoInput(true);

						urlc.setRequestMethod("POST");
						urlc.setRequestProperty("Content-Type", "text/xml");
						byte[] userInfoBytes = sms_billing_auth_info.getBytes();
						java.util.Base64.Encoder encoder = java.util.Base64.getEncoder();
						String authInfo = "Basic " + encoder.encodeToString(userInfoBytes);
						urlc.setRequestProperty("Authorization", authInfo);

						out = new DataOutputStream(urlc.getOutputStream());
						Writer wout = new OutputStreamWriter(out, "UTF-8");
						wout.write(xmlMsg);
						wout.flush();
						wout.close();

						// retrieve the response from server
						resp_code = urlc.getResponseCode();
						ins = urlc.getInputStream();
						isr = new InputStreamReader(ins);
						in = new BufferedReader(isr);

						String inputLine;

						// As in processMTMessage, only the final body line is kept and compared
						// with "OK".
						while ((inputLine = in.readLine()) != null) {

							url_response = inputLine;
							

							
						}
						if (resp_code > 199 && resp_code < 300) {
							log.info(" M:"+mobile_no+" R.C:"+resp_code+ "R.M:"+url_response);
						}
						
						if(url_response.equals("OK"))
						{
							strResponse = "SUCCESS";
						}
						else
						{
							strResponse = "UNSUCCESS";
						}
						
						log.info(" M:"+mobile_no+" R.C:"+resp_code+ "R.M:"+url_response);
						
					} else {
						
						log.info(" M:"+mobile_no+" Not sedning MTMessage xmlMsg : " + xmlMsg + " - mt_message : " + mt_message);
					}
					
				} catch (Exception e) {
					log.error(" M:"+mobile_no+"https sms URL " + sms_billing_url + " R.C:"+resp_code + "|Ex:"+ e);
					
					e.printStackTrace();
				}finally
				{
					try {
						t2 = new java.sql.Timestamp(new java.util.Date().getTime());
						diff = Math.abs(t2.getTime() - t1.getTime());
						urlc = null;
						
						if (out != null) {
							out.close();
						}
						out = null;
						if (in != null) {
							in.close();
						}
						in = null;
					} catch (Exception e) {
						log.error(" M:"+mobile_no+"while closing https connections " + e);
						e.printStackTrace();
					}
				}
			} else {
				log.info("M:"+mobile_no+ "|WATCH-ME-1:Invalid SMS Billing URL configurations : group_cbs_qry:" + group_cbs_qry);
			}

			log.info("G:" + group_id + " M:" + mobile_no + " R:" + strResponse);
			// Example: transid 42 with an HTTP 200 reply "OK" gives "42$SUCCESS$200$OK$-1".
			strResponse = transid + "$" + strResponse + "$" + resp_code + "$" + url_response + "$-1";

		} catch (Exception ex) {
			log.error("M:"+mobile_no+" P.B.S::Ex " + ex);
			ex.printStackTrace();
		} finally {
			try {
				

				if (url != null) {
					url = null;
				}


				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (ps != null) {
					ps.close();
					ps = null;
				}

			} catch (Exception e) {
				log.error("P.B.S:::: " + e);
				e.printStackTrace();
			}

		}

		log.info("G:"+group_id+" M:"+mobile_no+" B.R:"+strResponse +" | R.T : "+diff);

		return strResponse;
	}
	
	/**
	 * Looks up gm_op_content_desc in group_master for operator group op_id and parent id mid.
	 * Returns "" when no row matches, when the column is null, or when the query fails. Example: a
	 * row with gm_gid matching op_id, gm_parentid "55" and description "News" returns "News" for
	 * mid "55".
	 */
	public static String getOffnetContentDesc(String msisdn, String mid, int op_id, Connection con) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "";
		String content_desc = "";
		try {
			query = "select gm_op_content_desc from group_master where gm_gid = '" + op_id + "' and gm_parentid = ?";
			log.info("M : " + msisdn + " | Query : " + query);
			ps = con.prepareStatement(query);
			ps.setString(1, mid);
			rs = ps.executeQuery();
			if (rs.next()) {
				// The null check turns a null column into "", so callers always get a non-null
				// string.
				content_desc = (rs.getString("gm_op_content_desc") != null) ? rs.getString("gm_op_content_desc") : "";
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (ps != null) {
				ps.close();
				ps = null;
			}
		} catch (Exception e) {
			log.error("M : " + msisdn + " | Exception in getOffnetContentDesc : " + e +" | query : " + query);
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;

				}
				if (ps != null) {
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content_desc;
	}


}
