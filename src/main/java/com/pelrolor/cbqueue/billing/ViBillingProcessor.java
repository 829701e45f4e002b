/*
 * Charges mobile subscribers for content through operator HTTPS endpoints that are configured per
 * group in the group_cbs table, and reports each outcome as a dollar-separated string of transid,
 * status, code, message and price. A charge runs processBilling, then doProcessBilling, then
 * DoHttpsPost. DoHttpsPost loads the group's configuration and gets a client-credentials bearer
 * token through getAccessToken, which caches it in an access-token table. It then runs a JSON
 * balance check and only after that posts the form-encoded charge. doProcessBilling retries busy
 * replies and steps down through partial prices before createResponse formats the reply.
 * checkBalance is a separate form-based balance query whose reply createBalResponse formats the
 * same way, and HistoryEventsDAO records each request and response.
 */
package com.pelrolor.cbqueue.billing;

import com.pelrolor.cbqueue.DAO.HistoryEventsDAO;
import com.pelrolor.cbqueue.beans.ParamsBean;
import com.pelrolor.cbqueue.utils.BillUtility;
import com.pelrolor.cbqueue.utils.CommonUtility;
import com.pelrolor.cbqueue.utils.Helper;
import com.pelrolor.cbqueue.utils.HistoryEvents;
import com.pelrolor.cbqueue.utils.TransId;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import javax.naming.InitialContext;
import javax.net.ssl.HttpsURLConnection;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the busy-retry state in the instance field lcounter and the in-flight charge count in the
 * static b_e_request. Reusing one instance carries lcounter from one call to the next, because
 * only DoHttpsPost resets it to zero, and only when it actually sends a charge.
 */
public class ViBillingProcessor {
	/**
	 * The logger is looked up by a plain string rather than by the class, so log configuration
	 * must refer to this exact name.
	 */
	static Logger log = Logger.getLogger("ViBillingProcessor");
	/**
	 * b_e_request counts charge requests in flight across every instance. DoHttpsPost raises and
	 * lowers it under the class lock and compares it with the group's gc_event_conc_con limit
	 * before sending.
	 */
	static int b_e_request = 0, b_s_request = 0;
	/**
	 * doProcessBilling retries a ServerBusy reply only while this is 0. It stays above 0 after a
	 * busy retry unless a later DoHttpsPost call sends a charge and resets it.
	 */
	int lcounter = 0;

	/**
	 * Sends an MT message charge through the MT billing utility call, using a pooled connection
	 * from CommonUtility, and returns that call's reply string unchanged. If anything throws
	 * before the reply is assigned, the error is logged and an empty string is returned.
	 */
	public String processSMSBilling(String dsn, String mobile_no, int group_id, long transid, String mo_keyword,
			String content_desc, String content_type, String mt_message, int billing_provider_id) {
		InitialContext context1 = null;
		DataSource ds = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "", strResponse = "", surl = "";
		int s_con_connections = 100;
		int resp_code = 0;
		String respMess = "";
		URL url = null;
		try {
			con = CommonUtility.getConnection();
			s_con_connections = 100;
			boolean invalid_price = false;
			invalid_price = true;
			if (invalid_price) {
				// The connection is lent to the utility call and stays owned by this method, which
				// closes it in the finally block after the call returns or throws.
				strResponse = ViBillingUtility.processMTMessageTempForVi(con, mobile_no, group_id, transid,
						mt_message, mo_keyword, content_desc, content_type, billing_provider_id);
				log.info("G:" + group_id + " M:" + mobile_no + " R:" + strResponse);
			} else {
				log.info("G:" + group_id + " M:" + mobile_no + " Invalid Configuration");
			}
		} catch (Exception ex) {
			log.error("M:" + mobile_no + " P.B.S::Ex " + ex);
			ex.printStackTrace();
		} finally {
			// Runs on both paths so the connection opened above is always handed back. An error
			// while closing is logged and does not change the returned reply.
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
				if (con != null) {
					con.close();
					con = null;
				}
				ds = null;
				context1 = null;
			} catch (Exception e) {
				log.error("P.B.S:::: " + e);
				e.printStackTrace();
			}
		}
		log.info("G:" + group_id + " M:" + mobile_no + " B.R:" + strResponse);
		return strResponse;
	}

	/**
	 * Asks the operator's form-encoded balance endpoint whether the subscriber can pay price, and
	 * returns transid$status$code$code$price. group_cbs supplies the endpoint URL, an
	 * ampersand-separated auth string and a minimum balance to keep, looked up by group_id and the
	 * ParamsBean's billing provider. The result is ByPass$… when the URL's # list excludes ct_id
	 * and transid$Exception$… on any failure. Otherwise it is the reply as parsed by
	 * createBalResponse.
	 */
	public String checkBalance(String dsn, String mobile_no, double price, String title, String code,
			String pathToContent, int ct_id, String partialPrice, int group_id, int circleId, int zoneId, String make,
			String model, int content_size, String c_remote_host_url, String accountType, String mimeType,
			String ua_prof, String via, long transid, int subscription, String promoId, int maingroupid,
			String cp_name, String type, ParamsBean pb) {
		String strResponse = "", strCode = "", balFetchQuery = "", furl = "";
		HttpsURLConnection urlc = null;
		URL url = null;
		InitialContext context1 = null;
		DataSource ds = null;
		Connection con1 = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String[] authinfo = null;
		DataOutputStream out = null;
		InputStream ins = null;
		InputStreamReader isr = null;
		BufferedReader in = null;
		StringBuffer content = null;
		int min_bal = 5;
		String[] tokens = null;
		boolean cflag = false;
		try {
			content = new StringBuffer();
			String attach = "";
			con1 = CommonUtility.getConnection();
			// Only the first matching row is read. With no row, furl stays empty and authinfo
			// stays null, so new URL("") throws below and the method returns the Exception form. A
			// null gc_minimum_balance also throws, in parseInt.
			balFetchQuery = "select gc_ccg_url balFectchurl,g.gc_auth_info authinfo,gc_minimum_balance from "
					+ "group_cbs g where g.gc_group_id=" + group_id + " and g.gc_billing_provider_id = '"
					+ pb.getBillingProviderId() + "'";
			log.debug("M : " + mobile_no + " | CheckBalanceQuery : " + balFetchQuery);
			ps = con1.prepareStatement(balFetchQuery);
			rs = ps.executeQuery();

			if (rs.next()) {
				furl = rs.getString("balFectchurl");
				authinfo = rs.getString("authinfo").split("\\&");
				min_bal = Integer.parseInt(rs.getString("gc_minimum_balance"));
			}
			// The database handles are released before the network call so no connection is held
			// while waiting on the operator. Nulling them keeps the finally block from closing
			// them twice.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (ps != null) {
					ps.close();
					ps = null;
				}
				if (con1 != null) {
					con1.close();
					con1 = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// an URL suffix "#id1,id2" limits the balance check to those content types
			int index = furl.indexOf("#");
			// Example: for furl ending in #12,15, ct_id 15 sets cflag and ct_id 7 does not, so
			// ct_id 7 returns ByPass without any request. The suffix stays in furl and becomes a
			// URL fragment, which the HTTP request does not send. A non-numeric id throws in
			// parseInt and gives the Exception form.
			if (index != -1) {
				String temp = furl.substring(index + 1);
				String check_ids[] = temp.split("\\,");
				for (int i = 0; i < check_ids.length; i++) {
					if (ct_id == Integer.parseInt(check_ids[i])) {
						cflag = true;
						break;
					}
				}
			} else {
				cflag = true;
			}
			if (cflag) {
				url = new URL(furl);
				// authinfo needs at least three &-separated parts. The first two are sent as they
				// stand as user id and password. The third is a key=value whose value is the cpid.
				// Fewer parts throw an index exception, which becomes the Exception form.
				String username = authinfo[0];
				String password = authinfo[1];
				String cpidvalue = authinfo[2].split("=")[1];
				try {
					// A failure to open the connection or load the SSL factory is only logged. A
					// null urlc then throws at setRequestMethod and the outer catch returns the
					// Exception form. A factory failure alone leaves the default socket factory in
					// place.
					urlc = (HttpsURLConnection) url.openConnection();
					urlc.setSSLSocketFactory(
							IdeaSsLFactoryInstance.get_FB_SSLFactory("ideaFetchBal.jks", "changeit"));
				} catch (Exception e) {
					log.error(" getSSL= " + e);
				}
				urlc.setRequestMethod("POST");
				urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Connect and read waits are each capped at 20 seconds, and a timeout surfaces as
				// the Exception form.
				urlc.setConnectTimeout(20000);
				urlc.setReadTimeout(20000);
				urlc.setUseCaches(false);
				urlc.setDoOutput(true);
				urlc.setDoInput(true);

				content.append("msisdn=" + mobile_no);
				content.append("&cpid=" + cpidvalue);
				content.append("&cptransid=" + transid);
				content.append("&imsinumber=" + pb.getImsiVal());
				// Codes of four to six digits are left-padded with zeros to seven, so 1234 becomes
				// 0001234 and 123456 becomes 0123456. Codes of any other length are sent
				// unchanged. ct_id 98 or 99 always send 0001000.
				if (ct_id == 99 || ct_id == 98) {
					strCode = "0001000";
				} else {
					if (code.length() == 4) {
						strCode = new StringBuilder("000" + code).toString();
					} else if (code.length() == 5) {
						strCode = new StringBuilder("00" + code).toString();
					} else if (code.length() == 6) {
						strCode = new StringBuilder("0" + code).toString();
					} else {
						strCode = code;
					}
				}
				content.append("&contentid=" + strCode);
				// A null title becomes empty, special characters go through Helper.replaceSpecial,
				// and only the first 50 characters are sent.
				String strContentTitle = Helper.replaceSpecial(title == null ? "" : title);
				content.append("&contentname=" + (strContentTitle.length() > 50 ? strContentTitle.substring(0, 50)
						: strContentTitle));
				// The cast applies to price before the multiplication, so the fraction is dropped
				// first: 5.75 is sent as 500 and 10.0 as 1000.
				content.append("&contentprice=" + Integer.toString((int) price * 100));
				content.append("&SDPAPP=off-net");
				content.append("&userid=" + username);
				content.append("&password=" + password);
				// The password is masked only by replacing its exact &password= pair in the logged
				// text.
				log.info("CB. M:" + mobile_no + " URL:" + furl + " - data:"
						+ content.toString().replace("&password=" + password, "&password=****") + " min_bal:"
						+ min_bal);

				// writeBytes writes only the low byte of each character, so the body is
				// effectively ISO Latin-1.
				out = new DataOutputStream(urlc.getOutputStream());
				out.writeBytes(content.toString());
				out.flush();
				out.close();
				out = null;

				ins = urlc.getInputStream();
				isr = new InputStreamReader(ins);
				in = new BufferedReader(isr);
				String inputLine;
				// Only the last line of the reply is kept. An empty body leaves strResponse empty,
				// and createBalResponse later turns that into transid$Error$null$null$price.
				while ((inputLine = in.readLine()) != null) {
					strResponse = inputLine;
				}

			} else {
				strResponse = "ByPass";
			}
		} catch (Exception ex) {
			strResponse = "Exception";
			log.error("M:" + mobile_no + " C:" + code + " CT:" + ct_id + " CheckBalance " + ex);
		} finally {
			// Closes whatever streams and database handles were still open when an exception
			// skipped the normal path. Close errors are printed and ignored.
			try {
				content = null;
				if (out != null) {
					out.close();
				}
				out = null;
				if (in != null) {
					in.close();
				}
				in = null;
				if (isr != null) {
					isr.close();
				}
				isr = null;
				if (ins != null) {
					ins.close();
				}
				ins = null;
				if (urlc != null) {
					urlc = null;
				}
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
				if (con1 != null) {
					con1.close();
					con1 = null;
				}
				if (ds != null) {
					ds = null;
				}
				if (context1 != null) {
					context1 = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (!strResponse.equals("ByPass")) {
			log.info(mobile_no + " FB: C:" + code + " R:" + strResponse);
		}
		// Example for price 10: the ByPass form puts the literal in the first four fields, giving
		// ByPass$ByPass$ByPass$ByPass$10.0, while the Exception form starts with transid.
		if (strResponse.equals("ByPass")) {
			strResponse = "ByPass$" + strResponse + "$" + strResponse + "$" + strResponse + "$" + price;
		} else if (strResponse.equals("Exception")) {
			strResponse = transid + "$" + strResponse + "$" + strResponse + "$" + strResponse + "$" + price;
		} else {
			strResponse = createBalResponse(strResponse, price, partialPrice, min_bal, transid);
		}
		return strResponse;
	}

	/**
	 * Parses the operator's comma-separated balance reply into
	 * transid$resp$statusCode$statusCode$price, where resp is Success, NoBal or Error and price
	 * may be lowered to what the subscriber can afford. A reply with fewer than two fields keeps
	 * Error with statusCode as the literal null. Exactly two fields give Error with the second
	 * field as the code. A parsing error is printed, and the values set so far are returned.
	 */
	private String createBalResponse(String strResponse, double price, String partialPrice, int min_bal, long transid) {
		String resp = "Error", statusCode = "null";
		try {
			boolean flag = false, flag_check = false, flag_postpaid = false;
			double netbal = 0d;
			// The limit of four keeps any further commas inside tokens[3], the balance field read
			// for SUCCESS.
			String[] tokens = strResponse.split("\\,", 4);
			String balprice = "";
			double doubTempPrice;
			if (tokens.length > 1) {
				if (tokens.length > 2) {
					statusCode = tokens[2];
					// Matching ignores case. Post-paid and invalid-prepaid subscribers pass
					// without any balance test. Any unlisted status leaves resp at Error with that
					// status as the code.
					switch (tokens[2].toUpperCase()) {
					case "POST_PAID_SUBSCRIBER":
						flag_postpaid = true;
						resp = "Success";
						break;
					case "SUCCESS":
						flag_check = true;
						resp = "Success";
						balprice = tokens[3];
						break;
					case "INVALID_PREPAID_SUBSCRIBER":
						flag_postpaid = true;
						resp = "Success";
						break;
					case "ERR_ALLOCATION_FAILED":
						resp = "NoBal";
						break;
					}
				} else {
					statusCode = tokens[1];
				}
				doubTempPrice = price;
				if (flag_check) {
					// usable balance in whole units after keeping the configured minimum
					netbal = Math.floor(Double.parseDouble(balprice) / 100 - min_bal);
					// Example: balance 1250 in hundredths with min_bal 5 gives netbal floor(12.5 -
					// 5) = 7. For price 10 and partialPrice 8,5,3, the loop tries 8, then stops at
					// 5, and price becomes 5.0.
					if (netbal < doubTempPrice) {
						// A partialPrice of -1 turns stepping down off. If no point fits, price
						// ends at the last point tried and the test below fails.
						if (!partialPrice.equals("-1")) {
							String p[] = partialPrice.split(",");
							for (int i = 0; i < p.length; i++) {
								price = Math.round(Double.parseDouble(p[i]));
								doubTempPrice = price;
								if (netbal >= doubTempPrice)
									break;
							}
						}
					}
				}
				// Success survives only for the post-paid kinds or when netbal covers the final
				// price. Any other recognised status is rewritten to NoBal with code
				// ERR_ALLOCATION_FAILED, while an unrecognised status keeps Error.
				if (flag_postpaid) {
					flag = true;
				} else if (flag_check) {
					if (netbal >= doubTempPrice) {
						if (price > netbal) {
							price = netbal;
						}
						flag = true;
					}
				}
				if (!resp.equals("Error")) {
					if (!flag) {
						resp = "NoBal";
						statusCode = "ERR_ALLOCATION_FAILED";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// statusCode fills both the code and message fields, for example
		// 42$NoBal$ERR_ALLOCATION_FAILED$ERR_ALLOCATION_FAILED$10.0.
		return transid + "$" + resp + "$" + statusCode + "$" + statusCode + "$" + price;
	}

	public void processIdea12345PSMSBilling(String dsource, String msisdn, int telco_id, Long transId,
			String mo_keyword, String contentDesc, String contentType, String usr_msg) {
		
	}

	/**
	 * Public entry point; it passes every argument unchanged to doProcessBilling.
	 */
	public String processBilling(String dsn, String mobilenumber, double price, String title, String code,
			String pathToContent, int ct_id, String partialPrice, int group_id, int circleId, int zoneId, String make,
			String model, int content_size, String c_remote_host_url, String accountType, String mimeType,
			String ua_prof, String via, long transid, int subscription, String promoId, int maingroupid,
			String cp_name, String type, ParamsBean pb) {
		return doProcessBilling(dsn, mobilenumber, price, title, code, pathToContent, ct_id, partialPrice,
				group_id, circleId, zoneId, make, model, content_size, c_remote_host_url, accountType, mimeType,
				ua_prof, via, transid, subscription, promoId, maingroupid, cp_name, type, pb);
	}

	/**
	 * Charges the subscriber through DoHttpsPost and turns the comma-separated reply into the
	 * dollar format through createResponse. A ServerBusy reply is retried once after five seconds
	 * while lcounter is 0. An ERR_ALLOCATION_FAILED reply is retried at each partialPrice point in
	 * order when partialPrice is not -1. An empty reply gives transid$Failure$…$price. An
	 * exception is logged, and the last reply received is still formatted.
	 */
	public String doProcessBilling(String dsn, String mobilenumber, double price, String title, String code,
			String pathToContent, int ct_id, String partialPrice, int group_id, int circleId, int zoneId, String make,
			String model, int content_size, String c_remote_host_url, String accountType, String mimeType,
			String ua_prof, String via, long transid, int subscription, String promoId, int maingroupid,
			String cp_name, String type, ParamsBean pb) {
		String strResponse = "";
		InitialContext context = null;
		DataSource ds = null;
		Connection con1 = null;
		PreparedStatement ps = null, ps1 = null;
		ResultSet rs1 = null, rs = null;
		String[] tokens = null;
		boolean billProcessFlag = false;
		boolean mobileBalUpdate = false;
		try {
			// price travels as its double text, such as 10.0, and DoHttpsPost parses it back
			// before use.
			strResponse = DoHttpsPost(dsn, mobilenumber, price + "", title, code + "", pathToContent, ct_id, group_id,
					subscription, content_size, transid, promoId, maingroupid, mimeType, pb, c_remote_host_url);
			if (!strResponse.equals("")) {
				// retry once after a short wait when the operator reports busy
				if (strResponse.equals("0,ServerBusy")) {
					if (lcounter == 0) {
						lcounter++;
						// The calling thread blocks for the full five seconds. An interrupt lands
						// in the catch below and keeps the busy reply.
						Thread.sleep(5000);
						strResponse = DoHttpsPost(dsn, mobilenumber, price + "", title, code + "", pathToContent, ct_id,
								group_id, subscription, content_size, transid, promoId, maingroupid, mimeType, pb,
								c_remote_host_url);
					}
				}
				tokens = strResponse.split("\\,");
				// Only a three-field reply whose third field is not Success is looked at further.
				// Any other reply goes straight to createResponse.
				if (tokens != null && tokens.length == 3) {
					if (!tokens[2].trim().equals("Success")) {
						if (tokens[2].trim().equalsIgnoreCase("ERR_ALLOCATION_FAILED")) {
							// Example: after a failed charge at 10 with partialPrice 5,2, the
							// charge is retried at 5.0. It is retried at 2.0 only if 5.0 also
							// fails with ERR_ALLOCATION_FAILED, and the last price tried is the
							// one reported.
							if (!partialPrice.equals("-1")) {
								String p[] = partialPrice.split(",");
								boolean partialflag = false;
								boolean partialPriceProcess = true;
								if (partialPriceProcess) {
									for (int i = 0; i < p.length; i++) {
										// Math.round yields whole units, so a point of 4.6 is
										// retried as 5.0.
										price = Math.round(Double.parseDouble(p[i]));
										strResponse = DoHttpsPost(dsn, mobilenumber, price + "", title, code + "",
												pathToContent, ct_id, group_id, subscription, content_size, transid,
												promoId, maingroupid, mimeType, pb, c_remote_host_url);
										if (strResponse.equals("0,ServerBusy")) {
											if (lcounter == 0) {
												lcounter++;
												Thread.sleep(5000);
												strResponse = DoHttpsPost(dsn, mobilenumber, price + "", title,
														code + "", pathToContent, ct_id, group_id, subscription,
														content_size, transid, promoId, maingroupid, mimeType, pb,
														c_remote_host_url);
												lcounter++;
											}
										}
										// An empty reply stops the stepping and reports the
										// no-response failure at the current price.
										if (strResponse.equals("")) {
											billProcessFlag = true;
											break;
										} else {
											tokens = strResponse.split("\\,");
											// only a three-field ERR_ALLOCATION_FAILED response moves on to the next price point
											if (tokens != null && tokens.length != 3
													|| (tokens[2].equalsIgnoreCase("Success") || !tokens[2].trim()
															.equalsIgnoreCase("ERR_ALLOCATION_FAILED"))) {
												break;
											}
										}
									}
								}
							} else if (tokens.length == 4) {
								price = Integer.parseInt(tokens[3]) / 100;
							}
						}
					}
				}
			} else {
				billProcessFlag = true;
			}
		} catch (Exception e) {
			log.error("P.B::" + e);
		}
		// The failure text is fixed, and its price is whatever was in effect when billing stopped.
		if (billProcessFlag) {
			strResponse = transid + "$Failure$No HTTP response from Idea Server$No HTTP "
					+ "response from Ide Server$" + price;
		} else if (!strResponse.equals("")) {
			strResponse = createResponse(strResponse, price);
		}
		return strResponse;
	}

	/**
	 * Turns a comma-separated reply into second-field$status$code$message$price. Four fields with
	 * Success give X$Success$null$null$price. Three fields give Nobal for ERR_ALLOCATION_FAILED,
	 * or else repeat the third field. Any other length repeats the second field, so 0,ServerBusy
	 * becomes ServerBusy$ServerBusy$ServerBusy$ServerBusy$price. A single-field reply throws at
	 * resMsg[1] and returns an empty string.
	 */
	private String createResponse(String resp, double price) {
		String responseMessage = "";
		try {
			String[] resMsg = resp.split(",");
			responseMessage = resMsg[1].trim() + "$";
			if (resMsg.length == 4 && resMsg[2].equalsIgnoreCase("Success")) {
				responseMessage += resMsg[2].trim() + "$" + "null$" + "null$" + price;
			} else if (resMsg.length == 3) {
				if (resMsg[2].equalsIgnoreCase("ERR_ALLOCATION_FAILED")) {
					responseMessage += "Nobal" + "$" + resMsg[2].trim() + "$" + resMsg[2].trim() + "$" + price;
				} else {
					String errorCode = resMsg[2].trim();
					String errorMessage = resMsg[2].trim();
					responseMessage += resMsg[2].trim() + "$" + errorCode + "$" + errorMessage + "$" + price;
				}
			} else {
				String errorCode = resMsg[1].trim();
				String errorMessage = resMsg[1].trim();
				responseMessage += resMsg[1].trim() + "$" + errorCode + "$" + errorMessage + "$" + price;
			}
		} catch (Exception e) {
			log.error(" C.R::" + e);
		}
		return responseMessage;
	}

	/**
	 * Reads gm_op_content_desc for group op_id under parent mid from group_master. It returns the
	 * first row's value, or an empty string when there is no row, the column is null or the query
	 * fails. The caller owns con, so only the statement and result set are closed here.
	 */
	public String getOffnetContentDesc(String msisdn, String mid, int op_id, Connection con) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "";
		String content_desc = "";
		try {
			query = "select gm_op_content_desc from group_master where gm_gid = ? and gm_parentid = ?";
			log.info("M : " + msisdn + " | Query : " + query);
			ps = con.prepareStatement(query);
			ps.setString(1, String.valueOf(op_id));
			ps.setString(2, mid);
			rs = ps.executeQuery();

			if (rs.next()) {
				content_desc = rs.getString("gm_op_content_desc") != null ? rs.getString("gm_op_content_desc") : "";
			}
			// The handles are closed here on success and nulled so the finally block does not
			// close them again.
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (ps != null) {
				ps.close();
				ps = null;
			}
		} catch (Exception e) {
			log.error("M : " + msisdn + " | Exception in getOffnetContentDesc : " + e + " " + "| query : " + query);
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

	/**
	 * Makes one charge attempt and returns the operator's raw comma-separated reply or a
	 * synthesized one. With no valid token or a negative balance check, it returns
	 * transid,cpTransId,ERR_ALLOCATION_FAILED. At the in-flight limit it returns 0,ServerBusy, and
	 * on an outer failure transid,cpTransId,Exception. An empty string comes back when the
	 * configuration row is missing or the charge exchange fails.
	 */
	public String DoHttpsPost(String dsn, String mobilenumber, String price, String title, String code,
			String pathToContent, int ct_id, int group_id, int subscription, int content_size, long transid,
			String promoId, int maingroupid, String mimeType, ParamsBean pb, String c_remote_host_url)
			throws MalformedURLException, Exception {
		String strResponse = "", ipAddress = "", contenturl = "", billlingQuery = "", squery = "", content_type_id = "",
				voda_to_idea_token_url = "", voda_to_idea_balance_check_url = "", voda_to_idea_credentials = "",
				cttype = "";
		HttpsURLConnection urlc = null;
		URL url = null;
		InitialContext context1 = null;
		DataSource ds = null;
		Connection con1 = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String[] authinfo = null;
		DataOutputStream out = null;
		InputStream ins = null;
		InputStreamReader isr = null;
		BufferedReader in = null;
		StringBuffer content = null;

		int e_con_connections = 100;
		String content_desc = title;
		String merchOpCntType = ""; 
		int actualOpId = group_id;
		String billingURL = "";

		try {
			content = new StringBuffer();
			String attach = "";
			con1 = CommonUtility.getConnection();
			try {
				// getOffnetContentDesc handles its own errors. Its empty result falls back to
				// title.
				content_desc = getOffnetContentDesc(mobilenumber, pb.getMerchantID(), group_id, con1);
				if (content_desc == null || content_desc.equals("")) {
					content_desc = title;
				}
			} catch (Exception e) {
				log.error("M : " + mobilenumber + " | Exception while getting content " + "description : " + e);
				e.printStackTrace();
			}
			// Joins group_cbs, group_content_types and groups for this content type, group and
			// billing provider. Only the first row is used, and the result set must stay open
			// until the charge branch has read its remaining columns.
			billlingQuery = "select gc_event_conc_con,g.gc_ccg_auth_info billurl,g.gc_auth_info authinfo,g.gc_voda_to_idea_token_url, "
					+ "g.gc_voda_to_idea_balance_check_url, g.gc_voda_to_idea_credentials, content_type_id_cbs,gct.content_type_twss ctt,"
					+ "gp.group_name gname from group_cbs g,group_content_types gct,groups gp where gct.content_type_cms = "
					+ "'"
					+ ct_id
					+ "' and gct.group_id = "
					+ "g.gc_group_id and gp.group_id=g.gc_group_id and "
					+ "gct.billing_provider_id = g.gc_billing_provider_id and "
					+ "g.gc_group_id = '"
					+ group_id
					+ "' and g.gc_billing_provider_id = '"
					+ pb.getBillingProviderId() + "'";
			log.info("M:" + mobilenumber + " Query:" + billlingQuery);
			ps = con1.prepareStatement(billlingQuery);
			rs = ps.executeQuery();
			if (rs.next()) {

				voda_to_idea_token_url = rs.getString("gc_voda_to_idea_token_url") != null ? rs
						.getString("gc_voda_to_idea_token_url") : "";
				voda_to_idea_balance_check_url = rs.getString("gc_voda_to_idea_balance_check_url") != null ? rs
						.getString("gc_voda_to_idea_balance_check_url") : "";
				voda_to_idea_credentials = rs.getString("gc_voda_to_idea_credentials") != null ? rs
						.getString("gc_voda_to_idea_credentials") : "";

				// The credentials column needs at least four &-separated key=value pairs, read by
				// position as client secret, client id, system and source IP; the keys are
				// ignored. A null column becomes empty, and the split then throws an index
				// exception, which ends in the Exception reply.
				String[] credentialsArr = voda_to_idea_credentials.split("&");
				String client_secret = credentialsArr[0].split("=")[1];
				String client_id = credentialsArr[1].split("=")[1];
				String system = credentialsArr[2].split("=")[1];
				String pelrolor_ip = credentialsArr[3].split("=")[1];
				// The token lookup uses con1 to read and store the cached token, so it must run
				// before con1 is closed below.
				String access_token = getAccessToken(mobilenumber, transid + "", client_secret, client_id,
						voda_to_idea_token_url, con1);

				// billing is only attempted after a positive balance check or when the check cannot be parsed
				boolean billHitFlag = false;
				// An empty token skips the balance check and leaves billHitFlag false. That
				// produces the ERR_ALLOCATION_FAILED reply without any charge.
				if (access_token != null && !access_token.equals("")) {
					JSONObject balanceJSON = null;
					try {
						balanceJSON = checkBalanceVodaToIdea(mobilenumber, transid + "", system, price, pelrolor_ip,
								voda_to_idea_balance_check_url, access_token, pb.getMerchantID(), actualOpId + "",
								pb.getCircle_id(), pb.getCircleName(), pb.getShortcode(), pb.getNode(), pb.getOrderId());
						// The reply must hold
						// GetServiceBalanceListVBMResponse.ServiceBalanceVBO[0] with type and
						// status. A missing part throws JSONException, and a null reply from a
						// failed check throws NullPointerException. Both reach the catch that sets
						// billHitFlag.
						JSONObject GetServiceBalanceListVBMResponse = balanceJSON
								.has("GetServiceBalanceListVBMResponse") ? balanceJSON
								.getJSONObject("GetServiceBalanceListVBMResponse") : new JSONObject();

						JSONArray ServiceBalanceVBOJSONArr = GetServiceBalanceListVBMResponse
								.getJSONArray("ServiceBalanceVBO");
						JSONObject statusJSON = ServiceBalanceVBOJSONArr.getJSONObject(0);
						String type = statusJSON.getString("type");
						String status = statusJSON.getString("status");

						// balanceResp keeps the whole JSON text for the history row.
						String balanceResp = "";
						try {
							String balanceCheckStatus = "";
							if (status.equalsIgnoreCase("TRUE")) {
								balanceCheckStatus = "SUCCESS";
							} else {
								balanceCheckStatus = "FAILURE";
							}
							if (balanceJSON != null) {
								balanceResp = balanceJSON.toString();
							}
						} catch (Exception e) {
							log.error("Exception while checking BALANCE_CHECK_RESP  : " + e);
							e.printStackTrace();
						}
						// Only the status TRUE, in any case, allows the charge. A SUCCESS history
						// row is written first, and a failure to write it does not block billing.
						if (status.equalsIgnoreCase("TRUE")) {
							billHitFlag = true;
							try {
								HistoryEventsDAO.storeSMSHistory(mobilenumber, pb.getMerchantID(), actualOpId + "",
										pb.getCircle_id(), pb.getCircleName(), pb.getOrderId(), transid + "",
										pb.getShortcode(), HistoryEvents.BALANCE_CHECK_RESP.toString(),
										HistoryEvents.BALANCE_CHECK_RESP.val(), "SUCCESS", "", "", balanceResp,
										pb.getNode(), voda_to_idea_balance_check_url, price);
							} catch (Exception e) {
								log.error("Exception in storing history table BALANCE_CHECK_RESP  : " + e);
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						log.error("M :" + mobilenumber + " | Price : " + price + " | Exception while parsing JSON. Hitting Billing "
								+ "if not success trying for the next price point : " + e);
						// A reply that cannot be read lets the charge proceed, so the operator's
						// charge reply decides the outcome instead.
						billHitFlag = true;
					}
				} else {
					log.info("M : " + mobilenumber + " | tx_id : " + transid + " | access_token is not valid | access_token : "
							+ access_token);
				}
				log.info("M : " + mobilenumber + " | tx_id : " + transid + " | BillHitFlat : " + billHitFlag);
				if (!billHitFlag) {
					// The second field is a fresh id from TransId.getCpTransId, and createResponse
					// reports that field first.
					strResponse = transid + "," + TransId.getCpTransId() + "," + "ERR_ALLOCATION_FAILED";
				} else {
					// These columns come from the still-open result set before it is closed below.
					e_con_connections = rs.getInt("gc_event_conc_con");

					// ctt may hold a comma list, and only its first entry is used. A dash splits
					// that entry into the keyword/product part and a content type id, so SMS-5
					// gives SMS and 5. Without a dash, the id comes from content_type_id_cbs.
					cttype = rs.getString("ctt").contains(",") ? rs.getString("ctt").split("\\,")[0] : rs
							.getString("ctt");
					contenturl = "";
					billingURL = rs.getString("billurl");
					url = new URL(billingURL);

					// authinfo is read by position: username, password, a key=value pair whose key
					// and value both go into the body, and a key=value whose value is sent as
					// accountype.
					authinfo = rs.getString("authinfo").split("&");
					String username = authinfo[0];
					String Password = authinfo[1];
					String cpid = authinfo[2].split("=")[0];
					String cpidvalue = authinfo[2].split("=")[1];
					String accounttype = authinfo[3].split("=")[1];
					if (cttype.contains("-")) {
						String[] s = cttype.split("\\-");
						cttype = s[0];
						content_type_id = s[1];
					} else {
						content_type_id = rs.getString("content_type_id_cbs");
					}
					// If this throws, merchOpCntType stays empty and the charge is still sent with
					// an empty contenttype.
					try {
						merchOpCntType = BillUtility.getMerchantOpCntType(mobilenumber, pb.getMerchantID(), actualOpId,
								con1);
						log.info("M : " + mobilenumber + " | merchOpCntType : " + merchOpCntType);
					} catch (Exception e) {
						log.error("Exception while getting merchant operator content type : " + e);
						e.printStackTrace();
					}
					// Database handles are closed before the network exchange, since nothing after
					// this point needs them.
					try {
						if (rs != null) {
							rs.close();
							rs = null;
						}
						if (ps != null) {
							ps.close();
							ps = null;
						}
						if (con1 != null) {
							con1.close();
							con1 = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						urlc = (HttpsURLConnection) url.openConnection();
						urlc.setSSLSocketFactory(IdeaSsLFactoryInstance.get_FB_SSLFactory("ideaFetchBal.jks",
								"changeit"));
					} catch (Exception e) {
						log.error(" getSSL= " + e);
					}
					// The charge is sent only while the in-flight count is below the group's
					// gc_event_conc_con limit; otherwise 0,ServerBusy is returned for
					// doProcessBilling to retry. The count is raised here and lowered in the
					// finally, so every send releases its slot whether it succeeds or fails.
					if (b_e_request < e_con_connections) {
						try {
							// Resetting lcounter lets a later ServerBusy reply in the same
							// doProcessBilling call be retried once more.
							lcounter = 0;
							synchronized (ViBillingProcessor.class) {
								b_e_request++;
							}
							urlc.setRequestMethod("POST");
							urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							urlc.setConnectTimeout(20000);
							urlc.setReadTimeout(20000);
							urlc.setUseCaches(false);
							urlc.setDoOutput(true);
							urlc.setDoInput(true);
							content.append("msisdn=+" + mobilenumber);
							// The key from the third authinfo part becomes the parameter name
							// itself.
							content.append("&" + cpid + "=" + cpidvalue);

							content_type_id = content_type_id.length() == 1 ? "0" + content_type_id : content_type_id;
							content.append("&contenttype=" + merchOpCntType);
							// The content id is cpidvalue followed by the code, with one zero
							// added for four-digit codes, then cut to seven characters. So
							// cpidvalue 12 with code 3456 gives 1203456, and with 12345 gives
							// 1212345. ct_id 98 or 99 send cpidvalue followed by 01000.
							if (ct_id == 99 || ct_id == 98) {
								content.append("&contentid=" + cpidvalue + "01000");
							} else {
								String strCode = "";
								if (code.length() == 4) {
									strCode = new StringBuilder(cpidvalue + "0" + code).toString();
								} else if (code.length() == 5) {
									strCode = new StringBuilder(cpidvalue + code).toString();
								} else {
									strCode = new StringBuilder(cpidvalue + code).toString();
								}

								if (strCode.length() > 7) {
									strCode = strCode.substring(0, 7);
								}
								content.append("&contentid=" + strCode);
							}
							content.append("&contentdesc=" + content_desc);
							content.append("&copyrightid=0");
							content.append("&smskeyword=" + cttype);
							// As in checkBalance, the parsed price is cut to whole units before
							// multiplying by 100, so 10.0 becomes 1000.
							content.append("&eup=" + Integer.toString((int) Double.parseDouble(price) * 100));
							content.append("&contenturl=" + contenturl);
							// Integer division by 1024 happens before Math.round, so sizes floor
							// to whole kilobytes: 3000 bytes gives 2.
							content.append("&contentsize=" + Integer.toString(Math.round(content_size / 1024)));
							content.append("&cptransid=" + Long.toString(transid));
							content.append("&producttype=" + cttype);
							content.append("&Userid=" + username);
							content.append("&Password=" + Password);
							content.append("&accountype=" + accounttype);
							// Only the exact &Password= pair is masked in this log line.
							log.info("M:" + mobilenumber + " URL="
									+ content.toString().replace("&Password=" + Password, "&Password=****"));

							try {
								// The request row is stored before sending, so it exists even when
								// the exchange fails. A failure to store it does not stop the
								// charge.
								HistoryEventsDAO.storeSMSHistory(mobilenumber, pb.getMerchantID(), actualOpId + "",
										pb.getCircle_id(), pb.getCircleName(), pb.getOrderId(), transid + "",
										pb.getShortcode(), HistoryEvents.OPERATOR_BILL_REQ.toString(),
										HistoryEvents.OPERATOR_BILL_REQ.val(), "SUCCESS", "", "", content.toString(),
										pb.getNode(), billingURL, price);
							} catch (Exception e) {
								log.error("Exception in storing history table OPERATOR_BILL_REQ : " + e);
								e.printStackTrace();
							}
							out = new DataOutputStream(urlc.getOutputStream());
							out.writeBytes(content.toString());
							out.flush();
							out.close();
							out = null;

							ins = urlc.getInputStream();
							isr = new InputStreamReader(ins);
							in = new BufferedReader(isr);
							String inputLine;
							// Only the final line of the reply is kept, as in checkBalance.
							while ((inputLine = in.readLine()) != null) {
								strResponse = inputLine;
							}
							log.info("mobile_no : " + mobilenumber + " | strResponse : " + strResponse);
							try {
								HistoryEventsDAO.storeSMSHistory(mobilenumber, pb.getMerchantID(), actualOpId + "",
										pb.getCircle_id(), pb.getCircleName(), pb.getOrderId(), transid + "",
										pb.getShortcode(), HistoryEvents.OPERATOR_BILL_RESP.toString(),
										HistoryEvents.OPERATOR_BILL_RESP.val(), "SUCCESS", "", "",
										strResponse.toString(), pb.getNode(), billingURL, price);
							} catch (Exception e) {
								log.error("Exception in storing history table OPERATOR_BILL_RESP : " + e);
								e.printStackTrace();
							}
						} catch (Exception e) {
							// A send or read failure leaves strResponse empty, which
							// doProcessBilling reports as no HTTP response. The exception message
							// is stored as a FAILURE history row.
							log.error("M:" + mobilenumber + " While writing/reading::" + e);
							try {
								HistoryEventsDAO.storeSMSHistory(mobilenumber, pb.getMerchantID(), actualOpId + "",
										pb.getCircle_id(), pb.getCircleName(), pb.getOrderId(), transid + "",
										pb.getShortcode(), HistoryEvents.OPERATOR_BILL_RESP.toString(),
										HistoryEvents.OPERATOR_BILL_RESP.val(), "FAILURE", "", "", e.getMessage(),
										pb.getNode(), billingURL, price);
							} catch (Exception ex) {
								log.error("Exception in storing history table OPERATOR_BILL_RESP FAILURE : " + ex);
								ex.printStackTrace();
							}
						} finally {
							synchronized (ViBillingProcessor.class) {
								b_e_request--;
							}
						}
					} else {
						strResponse = "0,ServerBusy";
					}
				}
			} else {
				// A missing configuration row returns an empty reply, which doProcessBilling
				// treats as no HTTP response.
				log.info(mobilenumber + " Invalid Configuration G:" + group_id + " P:" + price + " C:" + code + " CT:"
						+ ct_id + " pid :" + promoId);
			}
		} catch (Exception ex) {
			log.error("M:" + mobilenumber + " G:" + maingroupid + " T:" + group_id + " P:" + price + " C:" + code
					+ " CT:" + ct_id + " pid :" + promoId + " in DoHttpsPost " + ex);
			// Any failure outside the charge exchange, such as credential parsing or a bad URL,
			// gives three fields. createResponse turns that into
			// cpTransId$Exception$Exception$Exception$price.
			strResponse = transid + "," + TransId.getCpTransId() + "," + "Exception";
			ex.printStackTrace();
		} finally {
			// Releases whatever an exception left open. con1 can still be open here when the
			// failure happened before the charge branch closed it.
			try {
				content = null;
				if (out != null) {
					out.close();
				}
				out = null;
				if (in != null) {
					in.close();
				}
				in = null;
				if (isr != null) {
					isr.close();
				}
				isr = null;
				if (ins != null) {
					ins.close();
				}
				ins = null;
				if (urlc != null) {
					urlc = null;
				}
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
				if (con1 != null) {
					con1.close();
					con1 = null;
				}
				if (ds != null) {
					ds = null;
				}
				if (context1 != null) {
					context1 = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		log.info("M:" + mobilenumber + " End: C:" + code + " R:" + strResponse);
		return strResponse;
	}

	/**
	 * Returns a bearer token for the client-credentials grant. The row with token_config_id -1 is
	 * reused while its stored expiry is still ahead of now; otherwise a new token is fetched from
	 * url and written back to that row. The caller's connection is used and left open. On any
	 * failure, the token obtained so far is returned, which may be empty.
	 */
	public static String getAccessToken(String mobilenumber, String transid, String client_secret, String client_id,
			String url, Connection con) {
		StringBuffer resp = null;
		JSONObject tokenJSON = null;
		HttpsURLConnection httpsCon = null;
		URL urlObj = null;
		String log_info = "M : " + mobilenumber + " | tx_id : " + transid;
		String access_token = "", expires_in = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean tokenHitFlag = true;
		try {
			Timestamp req_ts = Helper.getnw();
			String sel_qry = "select viat_id, viat_time_of_req, viat_access_token, viat_expires_in from voda_idea_access_tokens where token_config_id='-1'";
			log.info("M : " + mobilenumber + " | tx_id : " + transid + " | sel_qry : " + sel_qry);
			ps = con.prepareStatement(sel_qry);
			rs = ps.executeQuery();
			// reuse the stored token while it has not expired
			if (rs.next()) {
				Timestamp expTimestamp = rs.getTimestamp("viat_expires_in");
				// With no row, or with equal timestamps, tokenHitFlag stays at its initial true,
				// so a token expiring exactly now is refreshed. Timestamp.compareTo returns -1, 0
				// or 1.
				if (req_ts.compareTo(expTimestamp) == -1) {
					access_token = rs.getString("viat_access_token");
					tokenHitFlag = false;
				} else if (req_ts.compareTo(expTimestamp) == 1) {
					tokenHitFlag = true;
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

			log.info("M : " + mobilenumber + " | tx_id : " + transid + " | tokenHitFlag : " + tokenHitFlag);
			if (tokenHitFlag) {
				String grant_type = "client_credentials";
				String scope = "generateAccessToken";
				String params = "grant_type=" + grant_type + "&scope=" + scope + "&client_secret=" + client_secret
						+ "&client_id=" + client_id;

				urlObj = new URL(url);

				try {
					httpsCon = (HttpsURLConnection) urlObj.openConnection();
					httpsCon.setSSLSocketFactory(IdeaSsLFactoryInstance.get_FB_SSLFactory("ideaFetchBal.jks",
							"changeit"));
				} catch (Exception e) {
					log.error("M:" + mobilenumber + " getSSL= " + e);
					e.printStackTrace();
				}
				httpsCon.setRequestMethod("POST");
				httpsCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				// The client secret is masked in the log by replacing its exact pair.
				log.info(log_info + " | TokenRequest | URL : " + url + " | Params : "
						+ params.replace("&client_secret=" + client_secret, "&client_secret=****"));

				httpsCon.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(httpsCon.getOutputStream());
				wr.writeBytes(params);
				wr.flush();
				wr.close();

				// The status code is only logged. An error status makes getInputStream throw
				// IOException, and the method then returns the empty token.
				int responseCode = httpsCon.getResponseCode();
				log.info(log_info + " | TokenRespCode : " + responseCode);

				BufferedReader in = new BufferedReader(new InputStreamReader(httpsCon.getInputStream()));
				resp = new StringBuffer();
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					resp.append(inputLine);
				}
				in.close();

				log.info(log_info + " | TokenRespMSG : " + resp.toString());

				tokenJSON = new JSONObject(resp.toString());
				if (tokenJSON != null) {
					access_token = tokenJSON.has("access_token") ? tokenJSON.getString("access_token") : "";
					// A missing expires_in stays empty and parseInt below throws. The new token is
					// then returned but not stored.
					expires_in = tokenJSON.has("expires_in") ? tokenJSON.getString("expires_in") : "";
					
					// A second lookup chooses between UPDATE and INSERT so that one row per config
					// id is kept. ps and rs are closed before being reused for the write.
					boolean isTokenExists = false;
					String qry = "select viat_access_token from voda_idea_access_tokens where token_config_id='-1'";
					ps = con.prepareStatement(qry);
					rs = ps.executeQuery();
					if (rs.next()) {
						isTokenExists = true;
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (ps != null) {
						ps.close();
						ps = null;
					}
					// stored expiry is ten minutes ahead of the real one
					int exp_secs = Integer.parseInt(expires_in);
					// Example: expires_in 3600 stores an expiry 3000 seconds after the request, so
					// the cache is renewed ten minutes before the operator's expiry. Values of 600
					// or less store an expiry at or before the request, which forces a fetch on
					// every call.
					Timestamp exp_ts = new Timestamp(req_ts.getTime() + (exp_secs - 600) * 1000);
					if (isTokenExists) {
						// Both timestamps are inlined through Timestamp.toString, while the token
						// is bound as a parameter.
						String upd_qry = "UPDATE voda_idea_access_tokens set " + "viat_time_of_req = '" + req_ts
								+ "', " + "viat_access_token = ?, " + "viat_expires_in = '"
								+ exp_ts + "' where token_config_id='-1'";
						ps = con.prepareStatement(upd_qry);
						ps.setString(1, access_token);
						int count = ps.executeUpdate();
						log.info("M : " + mobilenumber + " | transid : " + transid + " | Updated count : " + count);
					} else {
						String insert_qry = "INSERT INTO voda_idea_access_tokens (viat_time_of_req,viat_access_token,viat_expires_in, token_config_id) VALUES ('"
								+ req_ts + "',?,'" + exp_ts + "', '-1')";
						ps = con.prepareStatement(insert_qry);
						ps.setString(1, access_token);
						int count = ps.executeUpdate();
						log.info("M : " + mobilenumber + " | transid : " + transid + " | Inserted count : " + count);
					}
					if (ps != null) {
						ps.close();
						ps = null;
					}
				}
			}
		} catch (Exception e) {
			log.info(log_info + " | Exception while Firing URI For Access Token : " + e);
			e.printStackTrace();
		}
		return access_token;
	}

	/**
	 * Follows the same cache-or-fetch flow as getAccessToken, keyed by the given token_config_id
	 * so each configuration keeps its own row. The select uses the id as a bare number, while the
	 * update and insert quote it.
	 */
	public static String getMTAccessTokenForVi(String mobileNumber, String transId, String client_secret, String client_id,
			String url, Connection con, int token_config_id) {
		StringBuffer resp = null;
		JSONObject tokenJSON = null;
		HttpsURLConnection httpsCon = null;
		URL urlObj = null;
		String log_info = "M : " + mobileNumber + " | tx_id : " + transId;
		String access_token = "", expires_in = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean tokenHitFlag = true;
		try {
			int s=0;	
			Timestamp req_ts = Helper.getnw();
			String sel_qry = "select viat_id, viat_time_of_req, viat_access_token, viat_expires_in from voda_idea_access_tokens where token_config_id="+token_config_id+"";
			log.info("M : " + mobileNumber + " | tx_id : " + transId + " | sel_qry : " + sel_qry);
			ps = con.prepareStatement(sel_qry);
			rs = ps.executeQuery();
			// reuse the stored token while it has not expired
			if (rs.next()) {
				Timestamp expTimestamp = rs.getTimestamp("viat_expires_in");
				// A stored expiry equal to now leaves tokenHitFlag true and forces a refresh, as
				// does a missing row.
				if (req_ts.compareTo(expTimestamp) == -1) {
					access_token = rs.getString("viat_access_token");
					tokenHitFlag = false;
				} else if (req_ts.compareTo(expTimestamp) == 1) {
					tokenHitFlag = true;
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

			log.info("M : " + mobileNumber + " | tx_id : " + transId + " | tokenHitFlag : " + tokenHitFlag);
			if (tokenHitFlag) {
				String grant_type = "client_credentials";
				String scope = "generateAccessToken";
				String params = "grant_type=" + grant_type + "&scope=" + scope + "&client_secret=" + client_secret
						+ "&client_id=" + client_id;

				urlObj = new URL(url);

				try {
					httpsCon = (HttpsURLConnection) urlObj.openConnection();
					httpsCon.setSSLSocketFactory(IdeaSsLFactoryInstance.get_FB_SSLFactory("ideaFetchBal.jks",
							"changeit"));
				} catch (Exception e) {
					log.error("M:" + mobileNumber + " getSSL= " + e);
					e.printStackTrace();
				}
				httpsCon.setRequestMethod("POST");
				httpsCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				log.info(log_info + " | TokenRequest | URL : " + url + " | Params : "
						+ params.replace("&client_secret=" + client_secret, "&client_secret=****"));

				httpsCon.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(httpsCon.getOutputStream());
				wr.writeBytes(params);
				wr.flush();
				wr.close();

				// The status is only logged. An error status makes getInputStream throw, and an
				// empty token is returned.
				int responseCode = httpsCon.getResponseCode();
				log.info(log_info + " | TokenRespCode : " + responseCode);

				BufferedReader in = new BufferedReader(new InputStreamReader(httpsCon.getInputStream()));
				resp = new StringBuffer();
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					resp.append(inputLine);
				}
				in.close();

				log.info(log_info + " | TokenRespMSG : " + resp.toString());

				tokenJSON = new JSONObject(resp.toString());
				if (tokenJSON != null) {
					access_token = tokenJSON.has("access_token") ? tokenJSON.getString("access_token") : "";
					expires_in = tokenJSON.has("expires_in") ? tokenJSON.getString("expires_in") : "";
					
					boolean isTokenExists = false;
					String qry = "select viat_access_token from voda_idea_access_tokens where token_config_id="+token_config_id+"";					
					ps = con.prepareStatement(qry);
					rs = ps.executeQuery();
					if (rs.next()) {
						isTokenExists = true;
					}
					if (rs != null) {
						rs.close();
						rs = null;
					}
					if (ps != null) {
						ps.close();
						ps = null;
					}
					// stored expiry is ten minutes ahead of the real one
					int exp_secs = Integer.parseInt(expires_in);
					// As in getAccessToken, the stored expiry is 600 seconds before the
					// operator's, so expires_in 3600 keeps the token for 3000 seconds.
					Timestamp exp_ts = new Timestamp(req_ts.getTime() + (exp_secs - 600) * 1000);
					if (isTokenExists) {
						
						String upd_qry = "UPDATE voda_idea_access_tokens set " + "viat_time_of_req = '" + req_ts
								+ "', " + "viat_access_token = ?, " + "viat_expires_in = '"
								+ exp_ts + "' where token_config_id='"+token_config_id+"'";
						ps = con.prepareStatement(upd_qry);
						ps.setString(1, access_token);
						int count = ps.executeUpdate();
						log.info("MT_Massge  : " + mobileNumber + " | transid : " + transId + " | Updated count : " + count);
						// The logged statement holds both timestamps but not the token, which is
						// bound as a parameter.
						log.info("upd_qry--MT_Message:--"+upd_qry);
					} else {
						
						String insert_qry = "INSERT INTO voda_idea_access_tokens (viat_time_of_req,viat_access_token,viat_expires_in,token_config_id) VALUES ('"
								+ req_ts + "',?,'" + exp_ts + "','"+token_config_id+"')";
						ps = con.prepareStatement(insert_qry);
						ps.setString(1, access_token);
						int count = ps.executeUpdate();
						log.info("M : " + mobileNumber + " | transid : " + transId + " | Inserted count : " + count);
						log.info("insert_qry:-MT_Massage:-"+insert_qry);
					}
					if (ps != null) {
						ps.close();
						ps = null;
					}
				}
			}
		} catch (Exception e) {
			log.info(log_info + " | Exception while Firing URI For Access Token : " + e);
			e.printStackTrace();
		}
		return access_token;
	}
	
	/**
	 * Posts a JSON balance query for the subscriber and amount to url using the bearer token, and
	 * returns the parsed reply. It returns null when any step fails, after storing a FAILURE
	 * history row with the exception message. DoHttpsPost reads status from ServiceBalanceVBO[0]
	 * of the result.
	 */
	public JSONObject checkBalanceVodaToIdea(String mobilenumber, String transid, String system, String price,
			String pelrolor_ip, String url, String access_token, String mid, String op_id, String circle_id,
			String circle_name, String short_code, int node, String orderid) {
		StringBuffer resp = null;
		JSONObject balanceJSON = null;
		HttpsURLConnection httpsCon = null;
		URL urlObj = null;
		String log_info = "M : " + mobilenumber + " | tx_id : " + transid;
		String msisdnWithoutCountryCode = mobilenumber;
		try {
			// A 12-character number loses its first two characters, and numbers of any other
			// length are sent unchanged.
			if (mobilenumber.length() == 12) {
				msisdnWithoutCountryCode = mobilenumber.substring(2, 12);
			}
			// Values are spliced into the JSON text as they stand. price keeps the caller's form,
			// such as 10.0 from doProcessBilling, and transid becomes the ConversationID.
			String data_payload = "{\"GetServiceBalanceListVBMRequest\": {"
					+ "\"MetaInfoRequest\": {"
					+ "\"RouteInfo\": {"
					+ "\"route\": {"
					+ "\"id\": \"ServiceBalance.Get\","
					+ "\"keys\": {"
					+ "\"key\": ["
					+ "{"
					+ "\"value\": \"PREPAID\""
					+ "}"
					+ "]"
					+ "}"
					+ "}"
					+ "},"
					+ "\"Correlation\": {"
					+ "\"ConversationID\": \""
					+ transid
					+ "\""
					+ "},"
					+ "\"Destination\": {"
					+ "\"system\": \"UPSS.GetBalanceStatus\","
					+ "\"Operator\": \"I\""
					+ "},"
					+ "\"Source\": {"
					+ "\"division\": \"\","
					+ "\"system\": \""
					+ system
					+ "\""
					+ "}"
					+ "},"
					+ "\"ServiceBalanceVBO\": {"
					+ "\"criteria\": {"
					+ "\"queryExpression\": {"
					+ "\"valueExpression\": ["
					+ "{"
					+ "\"queryOperatorCode\": \"EQUALS\","
					+ "\"path\": \"req/serviceIdentifier/msisdn\","
					+ "\"value\": \""
					+ msisdnWithoutCountryCode
					+ "\""
					+ "},"
					+ "{"
					+ "\"queryOperatorCode\": \"EQUALS\","
					+ "\"path\": \"req/details/balanceAmount/type/cumulativeBalance\","
					+ "\"value\": \"cumulativeBalance\""
					+ "},"
					+ "{"
					+ "\"queryOperatorCode\": \"EQUALS\","
					+ "\"path\": \"req/details/balanceAmount/amount/cumulativeBalance\","
					+ "\"value\": \""
					+ price
					+ "\""
					+ "},"
					+ "{"
					+ "\"queryOperatorCode\": \"EQUALS\","
					+ "\"path\": \"req/parts/customerFacingService/id/sourceIP\","
					+ "\"value\": \""
					+ pelrolor_ip
					+ "\""
					+ "},"
					+ "{"
					+ "\"queryOperatorCode\": \"EQUALS\","
					+ "\"path\": \"req/parts/customerFacingService/id/schemeName/applicationID\","
					+ "\"value\": \"OCG\"" + "}" + "]" + "}" + "}" + "}" + "}" + "}";

			urlObj = new URL(url);

			try {
				httpsCon = (HttpsURLConnection) urlObj.openConnection();
				httpsCon.setSSLSocketFactory(
						IdeaSsLFactoryInstance.get_FB_SSLFactory("ideaFetchBal.jks", "changeit"));
			} catch (Exception e) {
				log.error("M:" + mobilenumber + " getSSL= " + e);
				e.printStackTrace();
			}
			// If opening the connection failed above, httpsCon is null and this throws, leading to
			// the FAILURE history row and a null return.
			httpsCon.setRequestMethod("POST");
			httpsCon.setRequestProperty("Content-Type", "application/json");
			httpsCon.addRequestProperty("Authorization", "Bearer " + access_token);

			log.info(log_info + " | BalanceCheckRequest | URL : " + url + " | data_payload : "
					+ data_payload);

			httpsCon.setDoOutput(true);
			DataOutputStream wr = new DataOutputStream(httpsCon.getOutputStream());
			wr.writeBytes(data_payload);
			wr.flush();
			wr.close();

			// The status code is only logged. An error status makes getInputStream throw
			// IOException, so the method returns null.
			int responseCode = httpsCon.getResponseCode();
			log.info(log_info + " | BalanceCheckRespCode : " + responseCode);

			BufferedReader in = new BufferedReader(new InputStreamReader(httpsCon.getInputStream()));
			resp = new StringBuffer();
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				resp.append(inputLine);
			}
			in.close();

			log.info(log_info + " | BalanceCheckRespMSG : " + resp.toString());

			// A body that is not a JSON object throws JSONException here, which also produces the
			// FAILURE row and the null return.
			balanceJSON = new JSONObject(resp.toString());
		} catch (Exception e) {
			log.info(log_info + " | Exception while Firing URI For Balance Check : " + e);
			try {
				HistoryEventsDAO.storeSMSHistory(mobilenumber, mid, op_id, circle_id, circle_name, orderid, transid + "",
						short_code, HistoryEvents.BALANCE_CHECK_RESP.toString(),
						HistoryEvents.BALANCE_CHECK_RESP.val(), "FAILURE", "", "", e.getMessage(), node, url, price);
			} catch (Exception ex) {
				log.error("Exception in storing history table BALANCE_CHECK_RESP FAILURE: " + ex);
				ex.printStackTrace();
			}
			e.printStackTrace();
		}
		return balanceJSON;
	}
	
}
