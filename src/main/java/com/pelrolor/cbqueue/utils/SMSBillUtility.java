/*
 * Static lookups and writes that fill one SMSPreBillBean step by step: getTenant sets the tenant,
 * billing provider and default merchant, getMsgDetails may replace that merchant and sets the
 * price range, and the later checks read the merchant id, operator and connection from the bean,
 * so those must be set before they run. Every single-value lookup goes through queryValue and
 * every write through update; both borrow the caller's connection or open and close their own.
 * getTenant and getPriceDetails clear the bean's proceed flag when they fail, while
 * isCircleApplicableMerchant sets an error code and message but leaves proceed to the caller.
 */
package com.pelrolor.cbqueue.utils;

import com.pelrolor.cbqueue.DAO.HistoryEventsDAO;
import com.pelrolor.cbqueue.beans.SMSPreBillBean;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * The SMS billing rules the worker threads rest on: the tenant of an operator's shortcode
 * (sms_tenants), the keyword an MO is matched against (sms_keywords), the merchant's settings
 * (sms_merchants), its whitelist (sms_whitelist) and price points (sms_merchant_price_points),
 * the operator price points (sms_price_point_ids), and the transaction records (request_temp,
 * sms_tx_records). Failures are logged; lookups then answer "" or false.
 */
public class SMSBillUtility extends BillUtility {

	/**
	 * The first column of the first row, or null. Opens its own connection when the one given is
	 * null or already closed, as it is after billing.
	 */
	static String queryValue(Connection con, String query, String... values) {
		// Stays null when there is no row or the query fails; callers read null as "not found".
		String value = null;
		// Set only when this method opened the connection, so the finally block closes that one
		// and never the caller's.
		boolean ownCon = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			if (con == null || con.isClosed()) {
				con = CommonUtility.getConnection();
				ownCon = true;
			}
			ps = con.prepareStatement(query);
			// Every value is bound as a string at positions 1 upward in the order given, so
			// numbers arrive as their decimal text, e.g. mid 5 as "5".
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			rs = ps.executeQuery();
			// Only the first row is read; further rows are ignored, so an existence check needs
			// just one match.
			if (rs.next()) {
				value = rs.getString(1);
			}
		} catch (Exception e) {
			// A failed query is only logged and leaves value null, which the caller cannot tell
			// apart from no row.
			log.error("Exception in query : " + query + " | values : " + Arrays.toString(values) + " | Ex : " + e);
		} finally {
			try {
				// Closed in reverse order of opening; a failure while closing is logged and the
				// value already read is still returned.
				if (rs != null) { rs.close(); rs = null; }
				if (ps != null) { ps.close(); ps = null; }
				if (ownCon && con != null) { con.close(); con = null; }
			} catch (Exception e) {
				log.error(e);
			}
		}
		return value;
	}

	/** Runs an insert or update, on its own connection when the one given is null or closed. */
	static int update(Connection con, String query, String... values) {
		// Stays 0 when the statement fails, the same as an update that matched no row.
		int count = 0;
		boolean ownCon = false;
		PreparedStatement ps = null;
		try {
			// insertTxRecords passes null, so its insert always runs on a fresh connection that is
			// closed again before this returns.
			if (con == null || con.isClosed()) {
				con = CommonUtility.getConnection();
				ownCon = true;
			}
			ps = con.prepareStatement(query);
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			// The number of rows the insert or update changed.
			count = ps.executeUpdate();
		} catch (Exception e) {
			log.error("Exception in update : " + query + " | values : " + Arrays.toString(values) + " | Ex : " + e);
		} finally {
			try {
				if (ps != null) { ps.close(); ps = null; }
				if (ownCon && con != null) { con.close(); con = null; }
			} catch (Exception e) {
				log.error(e);
			}
		}
		return count;
	}

	/** One column of the merchant's sms_merchants row, "" when there is none. */
	static String getMerchantSetting(Connection con, int mid, String column) {
		// The column name goes into the SQL text because a column cannot be a bind parameter;
		// ifnull makes a NULL setting "", so a NULL column and a missing merchant row both come
		// back as "".
		String value = queryValue(con, "select ifnull(" + column + ",'') from sms_merchants where sm_mid = ?", mid + "");
		return value == null ? "" : value;
	}

	/**
	 * Finds the tenant that owns the shortcode at the operator, with its billing provider; its
	 * default merchant stands until the keyword names another. Not found ends the request.
	 */
	public static void getTenant(Connection con, int opId, String tenantKey, String logInfo, SMSPreBillBean smsprebillBean, String keyType, String extra) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Set first so the log lines of this and later steps, such as getMsgDetails, carry it even
		// when no tenant is found.
		smsprebillBean.setLog_info(logInfo);
		try {
			// The tenant is keyed by operator id and shortcode together; only the first matching
			// row is used.
			String query = "select st_tenant_id, st_billing_provider_id, st_default_mid from sms_tenants where st_op_id = ? and st_shortcode = ?";
			ps = con.prepareStatement(query);
			ps.setInt(1, opId);
			ps.setString(2, tenantKey);
			rs = ps.executeQuery();
			if (rs.next()) {
				smsprebillBean.setTenantId(rs.getString("st_tenant_id"));
				smsprebillBean.setBillingProviderID(rs.getInt("st_billing_provider_id"));
				// st_default_mid is kept twice: as text for the tenant default and as the int
				// merchant id, which getMsgDetails may overwrite with the keyword's merchant.
				smsprebillBean.setTenantDefaultMerchant(rs.getString("st_default_mid"));
				smsprebillBean.setMerchantId(rs.getInt("st_default_mid"));
				smsprebillBean.setShortCode(tenantKey);
			} else {
				// Error 1000 names the key, e.g. keyType "shortcode" and tenantKey "54767" give
				// "No tenant for shortcode 54767"; the history status repeats that message.
				smsprebillBean.setProceed(false);
				smsprebillBean.setErrorCode("1000");
				smsprebillBean.setErrorMSG("No tenant for " + keyType + " " + tenantKey);
				smsprebillBean.setHistoryStatusMSG(smsprebillBean.getErrorMSG());
			}
			// Logged whether or not a tenant was found; after a miss the tenant id and provider
			// show whatever the bean held before.
			log.info(logInfo + " | " + keyType + " : " + tenantKey + " | TenantId : " + smsprebillBean.getTenantId() + " | BP : " + smsprebillBean.getBillingProviderID());
		} catch (Exception e) {
			// A database error clears proceed but sets no error code or message, unlike the
			// not-found branch.
			smsprebillBean.setProceed(false);
			log.error(logInfo + " | Exception in getTenant : " + e);
		} finally {
			try {
				if (rs != null) { rs.close(); rs = null; }
				if (ps != null) { ps.close(); ps = null; }
			} catch (Exception e) {
				log.error(e);
			}
		}
	}

	/**
	 * Matches the first word of the message against the keywords and takes the keyword's
	 * merchant, its name, the content title and the price range; the price is the keyword's
	 * maximum price.
	 */
	public static void getMsgDetails(SMSPreBillBean smsprebillBean) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The keyword is the first whitespace-separated word after trimming, e.g. "PLAY 123 x"
		// gives "PLAY"; an empty message gives "", and a null message throws from this line,
		// outside the try.
		String keyword = smsprebillBean.getMSG().trim().split("\\s+")[0];
		smsprebillBean.setFoundkeyword(keyword);
		try {
			// The left join keeps a keyword whose merchant has no groups row, with merchant_name
			// then ""; only the first matching keyword row is used.
			String query = "select k.ks_mid, k.ks_gname, k.ks_min_price, k.ks_max_price, k.ks_pp_aplicable, k.ks_fire_cb, ifnull(g.group_name,'') merchant_name "
					+ "from sms_keywords k left join groups g on g.group_id = k.ks_mid where k.ks_keyword = ?";
			ps = smsprebillBean.getConnection().prepareStatement(query);
			ps.setString(1, keyword);
			rs = ps.executeQuery();
			if (rs.next()) {
				smsprebillBean.setKeywordMatch(true);
				smsprebillBean.setMerchantId(rs.getInt("ks_mid"));
				smsprebillBean.setMerchantName(rs.getString("merchant_name"));
				smsprebillBean.setTitle(rs.getString("ks_gname"));
				smsprebillBean.setContentName(rs.getString("ks_gname"));
				smsprebillBean.setMinPrice(rs.getDouble("ks_min_price"));
				smsprebillBean.setMaxPrice(rs.getDouble("ks_max_price"));
				// The price is the maximum as a double's text, e.g. 10 becomes "10.0", and is
				// copied to orgPrice so storeRequestTemp still has the original if price changes
				// later.
				smsprebillBean.setPrice(smsprebillBean.getMaxPrice() + "");
				smsprebillBean.setOrgPrice(smsprebillBean.getPrice());
				// Only "Y" in any case turns these flags on; NULL or any other value leaves them
				// off.
				smsprebillBean.setPriceAppl("Y".equalsIgnoreCase(rs.getString("ks_pp_aplicable")));
				smsprebillBean.setFireCB("Y".equalsIgnoreCase(rs.getString("ks_fire_cb")));
			} else {
				// On no match the default merchant set by getTenant stays in the bean and no error
				// is set; the caller decides from isKeywordMatch.
				smsprebillBean.setKeywordMatch(false);
			}
			log.info(smsprebillBean.getLog_info() + " | keyword : " + keyword + " | match : " + smsprebillBean.isKeywordMatch() + " | mid : " + smsprebillBean.getMerchantId());
		} catch (Exception e) {
			smsprebillBean.setKeywordMatch(false);
			log.error(smsprebillBean.getLog_info() + " | Exception in getMsgDetails : " + e);
		} finally {
			try {
				if (rs != null) { rs.close(); rs = null; }
				if (ps != null) { ps.close(); ps = null; }
			} catch (Exception e) {
				log.error(e);
			}
		}
	}

	/** Is billing on for the merchant at this operator? */
	public static boolean isBillApplicable(SMSPreBillBean smsprebillBean) {
		// find_in_set matches the operator id as one whole item of the comma list
		// sm_billing_op_ids, e.g. operator 16 matches "3,16" but not "160".
		return queryValue(smsprebillBean.getConnection(), "select sm_mid from sms_merchants where sm_mid = ? and find_in_set(?, sm_billing_op_ids)",
				smsprebillBean.getMerchantId() + "", smsprebillBean.getMobileBean().getOp_id() + "") != null;
	}

	/** Is the merchant live, rather than open to its whitelist only? */
	public static boolean isProductionApplForMerchant(SMSPreBillBean smsprebillBean) {
		// Live only when sm_live is "Y" in any case; a NULL setting or a missing merchant row
		// counts as not live.
		return "Y".equalsIgnoreCase(getMerchantSetting(smsprebillBean.getConnection(), smsprebillBean.getMerchantId(), "sm_live"));
	}

	/**
	 * Every whitelisted MSISDN of the merchant, duplicates collapsed, read on the connection given
	 * without opening another; after a query failure the set holds only the rows read before it.
	 */
	public static HashSet<String> getWhiteListMSISDNSet(Connection con, int mid) {
		HashSet<String> msisdns = new HashSet<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement("select sw_msisdn from sms_whitelist where sw_mid = ?");
			ps.setInt(1, mid);
			rs = ps.executeQuery();
			while (rs.next()) {
				msisdns.add(rs.getString("sw_msisdn"));
			}
		} catch (Exception e) {
			log.error("mid : " + mid + " | Exception in getWhiteListMSISDNSet : " + e);
		} finally {
			try {
				if (rs != null) { rs.close(); rs = null; }
				if (ps != null) { ps.close(); ps = null; }
			} catch (Exception e) {
				log.error(e);
			}
		}
		return msisdns;
	}

	/** A merchant with a list of circles serves those circles only. */
	public static boolean isCircleCheckApplicable(SMSPreBillBean smsprebillBean) {
		// Any non-empty sm_circle_ids turns the circle check on.
		return !getMerchantSetting(smsprebillBean.getConnection(), smsprebillBean.getMerchantId(), "sm_circle_ids").equals("");
	}

	/**
	 * The list is split on commas and needs an exact string match, e.g. "1,4,7" accepts "4" but
	 * not " 4" or "04".
	 */
	public static boolean isCircleApplicableMerchant(SMSPreBillBean smsprebillBean) {
		String circles = getMerchantSetting(smsprebillBean.getConnection(), smsprebillBean.getMerchantId(), "sm_circle_ids");
		if (Arrays.asList(circles.split(",")).contains(smsprebillBean.getCircleId())) {
			return true;
		}
		// On a miss B106 is recorded, but proceed is left as it is.
		smsprebillBean.setErrorCode("B106");
		smsprebillBean.setErrorMSG(WipayErrorCodes.getError("B106"));
		smsprebillBean.setHistoryStatusMSG(WipayErrorCodes.getError("B106"));
		return false;
	}

	/** Has this subscriber already a transaction for the order? */
	public static boolean isDuplicateRequest(Connection con, String msisdn, String orderId, String logInfo) {
		// A transaction for the same MSISDN and order id in any status makes the request a
		// duplicate; a failed query counts as not duplicate.
		boolean duplicate = queryValue(con, "select str_trans_id from sms_tx_records where str_msisdn = ? and str_order_id = ?", msisdn, orderId) != null;
		log.info(logInfo + " | isDuplicateRequest : " + duplicate);
		return duplicate;
	}

	/** Is the order already waiting in the low-balance retry? */
	public static boolean isLowBalanceDupRequest(SMSPreBillBean smsprebillBean, String msisdn) {
		// The order id is the bean's merchant transaction id, while the MSISDN is the argument
		// given rather than the bean's.
		return queryValue(smsprebillBean.getConnection(), "select trans_id from request_idea_tx_temp where msisdn = ? and order_id = ?",
				msisdn, smsprebillBean.getMerchant_transId()) != null;
	}

	public static boolean isFireValidateOrder(Connection con, String mid, String opId, String msisdn) {
		// Only the merchant's sm_validate_order flag decides; mid must parse as an int, or
		// NumberFormatException reaches the caller.
		return "Y".equalsIgnoreCase(getMerchantSetting(con, Integer.parseInt(mid), "sm_validate_order"));
	}

	/**
	 * Asks the merchant's validate-order URL about the order the MO names, and returns its JSON
	 * answer (proceed, user_msg, order_id, max_price, min_price); null when it gives none.
	 */
	public static JSONObject validateOrderWithMerchant(Connection con, String msisdn, String transId, String price, String telcoName, String msg, String mid,
			String msisdnNo, String dest, String orderId, String circleId, String circleName, int opId, int node, String errorMsg) {
		// Stays null on an empty reply and on any failure, including a reply that is not JSON.
		JSONObject respJSON = null;
		try {
			String url = getMerchantSetting(con, Integer.parseInt(mid), "sm_validate_order_url");
			HashMap<String, String> hmap = new HashMap<String, String>();
			hmap.put("txid", transId);
			hmap.put("msisdn", msisdn);
			hmap.put("carrier", telcoName);
			// Only the message is URL-encoded, as UTF-8, e.g. "PLAY 5" becomes "PLAY+5"; the other
			// values go as they are.
			hmap.put("message", URLEncoder.encode(msg, "UTF-8"));
			hmap.put("billing_price", price);
			hmap.put("order_id", orderId);
			hmap.put("shortcode", dest);
			hmap.put("mid", mid);
			// The request is written to the SMS history before the URL is called, so it is
			// recorded even when the call fails; its parameters are stored as the map's toString.
			HistoryEventsDAO.storeSMSHistory(msisdn, mid, opId + "", circleId, circleName, orderId, transId, dest, HistoryEvents.SMS_VALIDATE_ORDER_REQ.toString(),
					HistoryEvents.SMS_VALIDATE_ORDER_REQ.val(), "SUCCESS", errorMsg, "", hmap.toString(), node, url, price);
			String resp = Helper.fireURL(msisdn, url, hmap);
			log.info("M : " + msisdn + " | validate order url : " + url + " | resp : " + resp);
			// A non-JSON reply throws from the JSONObject constructor and a null reply throws
			// here, so both end in the catch and return null.
			if (!resp.equals("")) {
				respJSON = new JSONObject(resp);
			}
		} catch (Exception e) {
			log.error("M : " + msisdn + " | Exception in validateOrderWithMerchant : " + e);
		}
		return respJSON;
	}

	public static boolean isMPPricesExists(Connection con, String logInfo, String mid, String opId, int billingProviderId) {
		// True when any price point exists for the merchant, operator and billing provider, in any
		// tenant and at any price.
		return queryValue(con, "select mpp_price from sms_merchant_price_points where mpp_mid = ? and mpp_op_id = ? and mpp_billing_provider_id = ?",
				mid, opId, billingProviderId + "") != null;
	}

	/** The merchant's price points from minPrice to price, highest first; "-1" when none. */
	public static String getMPPricesConcat(Connection con, String logInfo, String mid, String opId, String minPrice, String price, int billingProviderId, String tenantId) {
		// GROUP_CONCAT over no rows is NULL, which ifnull turns into "-1"; between includes both
		// ends, e.g. points 1, 5 and 10 with range 1 to 5 give "5,1".
		String prices = queryValue(con, "select ifnull(GROUP_CONCAT(mpp_price order by mpp_price desc),'-1') from sms_merchant_price_points "
				+ "where mpp_mid = ? and mpp_op_id = ? and mpp_billing_provider_id = ? and mpp_tenant_id = ? and mpp_price between ? and ?",
				mid, opId, billingProviderId + "", tenantId, minPrice, price);
		log.info(logInfo + " | MP prices : " + prices);
		// Null here only when the query itself failed.
		return prices == null ? "-1" : prices;
	}

	/**
	 * The price must lie in the price range and be one of the operator's price points for the
	 * tenant; else the request ends with B101.
	 */
	public static void getPriceDetails(SMSPreBillBean smsprebillBean, String dest) {
		boolean valid = false;
		try {
			// A price that is not a number throws here and leaves valid false, so it ends with
			// B101.
			double price = Double.parseDouble(smsprebillBean.getPrice());
			// A maximum of 0 or less means no upper bound, e.g. with min 1 and max 0 a price of 50
			// passes the range and then needs an operator price point of "50.0" for the tenant;
			// the query runs only once the range passes.
			valid = price > 0 && price >= smsprebillBean.getMinPrice() && (smsprebillBean.getMaxPrice() <= 0 || price <= smsprebillBean.getMaxPrice())
					&& queryValue(smsprebillBean.getConnection(), "select pp_price_id from sms_price_point_ids where pp_group_id = ? and pp_billing_provider_id = ? and pp_tenant_id = ? and pp_price = ?",
							smsprebillBean.getMobileBean().getOp_id() + "", smsprebillBean.getBillingProviderID() + "", smsprebillBean.getTenantId(), price + "") != null;
		} catch (Exception e) {
			log.error(smsprebillBean.getLog_info() + " | Exception in getPriceDetails : " + e);
		}
		log.info(smsprebillBean.getLog_info() + " | dest : " + dest + " | price : " + smsprebillBean.getPrice() + " | valid : " + valid);
		// On success the bean is left unchanged; any failure clears proceed with B101.
		if (!valid) {
			smsprebillBean.setProceed(false);
			smsprebillBean.setErrorCode("B101");
			smsprebillBean.setErrorMSG(WipayErrorCodes.getError("B101"));
			smsprebillBean.setHistoryStatusMSG(WipayErrorCodes.getError("B101"));
		}
	}

	public static void storeRequestTemp(SMSPreBillBean smsprebillBean) {
		// An empty original price falls back to the current price.
		String orgPrice = smsprebillBean.getOrgPrice().equals("") ? smsprebillBean.getPrice() : smsprebillBean.getOrgPrice();
		// delivery_status 'P' and bill_source 'SMS' are fixed; the merchant id fills both code and
		// group_id, price holds the keyword maximum and orig_price the original price, and a
		// failed insert is only logged by update.
		update(smsprebillBean.getConnection(), "insert into request_temp (time_of_req, msisdn, msg, delivery_status, keyword, cp_id, content_type_id, code, circle_id, zone_id, "
				+ "title, price, orig_price, partial_price_part, operator_id, group_id, trans_id, order_id, bill_source) values (?, ?, ?, 'P', ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'SMS')",
				String.valueOf(smsprebillBean.getRequestTime()), smsprebillBean.getMSISDN(), smsprebillBean.getMSG(), smsprebillBean.getFoundkeyword(), smsprebillBean.getCpId(),
				smsprebillBean.getContentTypeId(), smsprebillBean.getMerchantId() + "", smsprebillBean.getCircleId(), smsprebillBean.getMobileBean().getZone_id() + "",
				smsprebillBean.getTitle(), smsprebillBean.getMaxPrice() + "", orgPrice, smsprebillBean.getPricePart(), smsprebillBean.getMobileBean().getOp_id() + "",
				smsprebillBean.getMerchantId() + "", smsprebillBean.getTransId() + "", smsprebillBean.getMerchant_transId());
	}

	/** Records the transaction before the operator is charged. */
	public static void insertTxRecords(String logInfo, String msisdn, String transId, String price, String orderId, String opId, String mid) {
		// Passing null makes update use its own connection; the record starts as INITIATED with
		// the time from Helper.getnw().
		int count = update(null, "insert into sms_tx_records (str_time_of_req, str_msisdn, str_trans_id, str_price, str_order_id, str_op_id, str_mid, str_status) values (?, ?, ?, ?, ?, ?, ?, 'INITIATED')",
				String.valueOf(Helper.getnw()), msisdn, transId, price, orderId, opId, mid);
		log.info(logInfo + " | insertTxRecords count : " + count);
	}

	public static void updateTxRecords(String logInfo, String msisdn, String transId, String status, String statusMsg, Connection con) {
		// Matches on MSISDN and transaction id together; a count of 0 means no such record or a
		// failed update, and both are only logged.
		int count = update(con, "update sms_tx_records set str_status = ?, str_status_msg = ?, str_time_of_res = ? where str_msisdn = ? and str_trans_id = ?",
				status, statusMsg, String.valueOf(Helper.getnw()), msisdn, transId);
		log.info(logInfo + " | updateTxRecords count : " + count);
	}

	/** The merchant's status callback, with the bean's error code and message. */
	public static void sendMerchantcallback(SMSPreBillBean smsprebillBean) {
		// A fresh connection rather than the bean's is used and closed in finally; an exception
		// from the callback still closes it and then reaches the caller.
		Connection con = CommonUtility.getConnection();
		try {
			CallbackUtility.sendMerchantCallback(smsprebillBean.getTransId() + "", smsprebillBean.getMerchant_transId(), smsprebillBean.getMSISDN(), smsprebillBean.getErrorCode(),
					smsprebillBean.getErrorMSG(), "", smsprebillBean.getMerchantId() + "", smsprebillBean.isFireValidateOrder(), smsprebillBean.getTitle(), con,
					smsprebillBean.getPrice(), smsprebillBean.getUsrMsg());
		} finally {
			try {
				if (con != null) { con.close(); con = null; }
			} catch (Exception e) {
				log.error(e);
			}
		}
	}

	public static String getMerchantPreBillSMSCBUrl(SMSPreBillBean smsprebillBean) {
		// This and the next three getters each read one merchant column, "" when unset.
		return getMerchantSetting(smsprebillBean.getConnection(), smsprebillBean.getMerchantId(), "sm_prebill_sms_url");
	}

	public static String getDefaultPSMSMtMsg(SMSPreBillBean smsprebillBean) {
		return getMerchantSetting(smsprebillBean.getConnection(), smsprebillBean.getMerchantId(), "sm_default_mt_msg");
	}

	public static String getMerchantCBUrl(SMSPreBillBean smsprebillBean) {
		return getMerchantSetting(smsprebillBean.getConnection(), smsprebillBean.getMerchantId(), "sm_postbill_cb_url");
	}

	public static String getDefaultPSMSMTLowBalanceMsg(Connection con, String mid, String via) {
		// mid must be an integer string, or parseInt throws to the caller.
		return getMerchantSetting(con, Integer.parseInt(mid), "sm_low_balance_msg");
	}

	/** The operator's price point id (the MO keyword) for the price; "" when there is none. */
	public static String getKeyword(Double price, int opId, String msisdn, String via, int billingProviderId, Connection con) {
		// The price is bound as a Double's text, e.g. 10.0 as "10.0"; unlike getPriceDetails the
		// tenant is not matched, and limit 1 takes one row when several tenants share the price.
		String keyword = queryValue(con, "select pp_price_id from sms_price_point_ids where pp_group_id = ? and pp_billing_provider_id = ? and pp_price = ? limit 1",
				opId + "", billingProviderId + "", price + "");
		log.info(via + " | M : " + msisdn + " | price : " + price + " | keyword : " + keyword);
		return keyword == null ? "" : keyword;
	}
}
