/*
 * Runs one SMS billing request on its own thread. It reads the latest request_temp row for the
 * transaction and number, calls IdeaIBMBillingProcessor.processBilling, and splits the
 * '$'-separated reply into success, low balance or failure. On success it stores the request and
 * sends an MT message. When processing gets that far, each outcome records a click and sends a
 * merchant callback. The connection is closed around the billing call and reopened afterwards, and
 * any exception ends processing with a log entry.
 */
package com.pelrolor.cbqueue.threads;

import com.pelrolor.cbqueue.beans.MobileBean;
import com.pelrolor.cbqueue.beans.ParamsBean;
import com.pelrolor.cbqueue.billing.IdeaIBMBillingProcessor;
import com.pelrolor.cbqueue.billing.IdeaLowBalanceRetry;
import com.pelrolor.cbqueue.utils.CallbackUtility;
import com.pelrolor.cbqueue.utils.CommonUtility;
import com.pelrolor.cbqueue.utils.Helper;
import com.pelrolor.cbqueue.utils.SMSBillUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class IdeaOffnetRequestThread extends Thread {

	/**
	 * Assigned only by init, which the argument constructor calls and the no-argument constructor
	 * does not.
	 */
	Logger log = null;
	String order_id = "";
	String msisdn = "";
	int mid = 0;
	String telco = "";
	double price = 0.0;
	double min_price = 0.;
	double req_min_price = 0.;
	String title = "";
	String mt_msg = "";
	String transId = "";
	int bp_id = 0;
	String logg = "";

	public void init() {
		log = Logger.getLogger("IdeaOffnetRequestThread");
		log.setLevel(Level.INFO);
	}

	public IdeaOffnetRequestThread() {
		

	}

	public IdeaOffnetRequestThread(String order_id, String msisdn, int mid,
			String telco, double price, double min_price,
			double req_min_price, String title, String mt_msg, String transId,
			int bp_id) {
		init();
		this.order_id = order_id;
		this.msisdn = msisdn;
		this.mid = mid;
		this.telco = telco;
		this.price = price;
		this.min_price = min_price;
		this.req_min_price = req_min_price;
		this.title = title;
		this.mt_msg = mt_msg;
		this.transId = transId;
		this.bp_id = bp_id;
	}

	/**
	 * Times the whole request and logs the elapsed milliseconds; exceptions thrown here are
	 * logged, not rethrown.
	 */
	public void run() {
		try {
			Timestamp t1 = new Timestamp((new Date()).getTime());
			processIdeaOffnetPSMSRequest();
			Timestamp t2 = new Timestamp((new Date()).getTime());
			long diff = Math.abs(t1.getTime() - t2.getTime());

			log.info(logg + " | RT:" + diff);

		} catch (Exception e) {
			log.error(logg + " | Exception in run method in Idea54767PSMSRequestThread : "
					+ e);
			e.printStackTrace();
		}
	}

	public void processIdeaOffnetPSMSRequest() {

		DataSource ds = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		MobileBean mb = null;
		String dsource = "";
		String title = this.title;
		String contentTypeId = "99";
		String pricePart = "";
		int op_id = 0;
		String circleId = "0";
		String zone_id = "0";
		String remoteHostURL = "";
		String accountType = "";
		String mimeType = "";
		String manufacturer = "";
		String model = "";
		String extraInfo = "";
		String pid = "0";
		String contentProviderName = "";
		String strPathToContent = "";
		String strUaProf = "";
		String strExtraInfo = "";
		int contentSize = 0;
		String access_url = "";
		double orig_price = 0.0;
		String mo_keyword = "";
		// Prefix for log lines and for the SMS billing utility calls, built from the number, order
		// id and transaction id.
		String logg = "idea_54767:M:" + msisdn + "|OrderId:" + order_id
				+ "|TransId:" + transId + "|";

		try {

			con = CommonUtility.getConnection();

			dsource = "WiPay";
			String strResponseMessage = "";

			String transAttach = "r.trans_id=? and";

			// Selects only the newest request_temp row for this trans_id and msisdn, bound as
			// parameters 1 and 2.
			String query = "select '"
					+ Helper.getnw()
					+ "' as ts, time_of_req,msisdn,delivery_status,keyword,cp_id,manufacturer,model,content_type_id,"
					+ "code,r.logical_folder,circle_id,zone_id,r.title,r.price,"
					+ "r.trkid,ifnull(r.promo_id,-1) promo_id,r.operator_id,group_id,"
					+ "trans_id,bill_source,partial_price_part,ifnull(r_third_party,'N') as r_third_party,r_lc,ad_callback_url,ifnull(r_params,'') as r_params, order_id, "
					+ "r_bill_status_cb_url,gateway_ip,r_proxy_ip,ifnull(r_ad_agency,'') as r_ad_agency,flags,orig_price,r_access_url,r_user_id,msg"
					+ " from request_temp r where " + transAttach
					+ " msisdn=?"
					+ " order by time_of_req desc limit 1";

			log.info("Checking in Request Temp : Query:" + query);

			ps = con.prepareStatement(query);
			ps.setString(1, transId);
			ps.setString(2, msisdn);
			rs = ps.executeQuery();

			// With no matching row, the defaults stay: op_id 0, content type "99", circle and zone
			// "0", and an empty price part.
			if (rs.next()) {

				op_id = rs.getInt("operator_id");
				orig_price = rs.getDouble("orig_price");
				title = rs.getString("title");
				contentTypeId = rs.getString("content_type_id");
				pricePart = rs.getString("partial_price_part");
				circleId = rs.getString("circle_id");
				zone_id = rs.getString("zone_id");
			}

			// Released early so that the finally block does not close them again.
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (ps != null) {
				ps.close();
				ps = null;
			}

			IdeaIBMBillingProcessor ob = new IdeaIBMBillingProcessor();

			// Fixed values for the short code 54767 with an SMS bearer; the order, merchant and
			// provider ids come from the constructor.
			ParamsBean pb = new ParamsBean();
			pb.setTpcg("N");
			pb.setShortcode("54767");
			pb.setBarrear_type("SMS");
			pb.setPricePointGroup("1");
			pb.setOrderId(order_id);
			pb.setMerchantID(Integer.toString(mid));
			pb.setTxTbUpd(true);
			pb.setBillingProviderId(bp_id);

			// When merchant price entries exist for this merchant, operator and provider, the
			// price part from request_temp is replaced by the concatenated prices.
			boolean isMPPriceExists = SMSBillUtility.isMPPricesExists(con, logg,
					mid + "", op_id + "", bp_id);

			if (isMPPriceExists)
				pricePart = SMSBillUtility.getMPPricesConcat(con, logg, mid
						+ "", op_id + "", min_price + "", price + "", bp_id,
						"1");

			log.info("msisdn : " + msisdn + " | price : " + price
					+ " | title : " + title + " | contentTypeId : "
					+ contentTypeId + " | circleId : " + circleId
					+ " | zone_id : " + zone_id + " | : " + op_id
					+ " | transId : " + transId);

			// No connection is held during the billing call; a new one is opened once it returns.
			if (con != null) {
				con.close();
				con = null;
			}

			// contentTypeId, circleId, zone_id and transId must parse as numbers; a null or
			// non-numeric value throws here, and the outer catch then skips the callback.
			strResponseMessage = ob.processBilling(dsource, msisdn, price,
					title, "NA", strPathToContent,
					Integer.parseInt(contentTypeId), pricePart, op_id,
					Integer.parseInt(circleId), Integer.parseInt(zone_id),
					manufacturer, model, contentSize, remoteHostURL,
					accountType, mimeType, strUaProf, strExtraInfo,
					Long.parseLong(transId), 0, pid, op_id, contentProviderName,
					"D", pb);

			con = CommonUtility.getConnection();
			
			String[] tokens = null;
			String serespcode = "";
			// The '$' is escaped because split takes a regex; e.g. "A$Success$C$D$5.0" gives
			// tokens[0] "A", tokens[1] "Success" and tokens[4] "5.0".
			tokens = strResponseMessage.trim().split("\\$");

			log.info("Resp:" + "|M:" + msisdn + " SR:" + strResponseMessage
					+ "| tokens::" + tokens);

			// Index 2 is read only when the response has it; a shorter one still ends in a callback.
			if (tokens.length > 2) {
				int first = tokens[2].indexOf(":");
				tokens[2].indexOf(":", first + 1);
			}
			String statusCode = "", statusMsg = "", opMsg = "", opTransId = "", action="", status="";

			try {
				// split always returns at least one element, so index 0 is always present.
				opTransId = tokens[0];
				// With two to four tokens, reading index 2 or 4 throws and is caught here. opMsg
				// is already set and price keeps the constructor value, so "A$Success" still
				// counts as success.
				if (tokens != null && tokens.length > 1) {
					opMsg = tokens[1];
					serespcode = tokens[2];
					price = Double.parseDouble(tokens[4]);
				}
			} catch (Exception e) {
				log.error(logg + " | Error while set smsBillBean :" + e);
				e.printStackTrace();
			}

			// Both "Success" and "Redownload" are treated as a billed request, matched without
			// regard to case.
			if (opMsg != null && tokens.length > 1
					&& (opMsg.equalsIgnoreCase("Success") || opMsg.equalsIgnoreCase("Redownload"))) {
				statusCode = "B100";
				statusMsg = "Success";
				action = "BILLSUCCESS";
				status = "BILLSUCCESS";
			} else if (opMsg != null && tokens.length > 1
					&& opMsg.equalsIgnoreCase("Nobal")) {
				statusCode = "B104";
				statusMsg = "Nobal";
				action = "LOW_BAL";
				status = "LOW_BAL";
				// A low balance also queues a retry entry, passing transId for both id arguments.
				IdeaLowBalanceRetry.insertSMSBillingLowBalEntry(con, logg,
						msisdn, transId, transId, orig_price + "",
						price + "", order_id, "Idea");
			} else if (tokens != null && tokens.length > 1) {
				statusMsg = "Failure";
			} else {
				statusMsg = "Failure";
			}

			// Only a successful charge stores the request and sends the MT message to the
			// subscriber.
			if (statusCode.equalsIgnoreCase("B100")
					&& statusMsg.equalsIgnoreCase("Success")) {

				CallbackUtility.storeIntoRequest(msisdn, mid + "", opTransId,
						contentTypeId, op_id, price + "", transId + "", title,
						circleId, zone_id, orig_price + "", order_id,
						access_url, con);

				CallbackUtility.sendMTMessage(msisdn, mt_msg, transId + "",
						op_id, bp_id, pb.getMerchantID() + "", pb.getCircle_id(),
						pb.getCircleName(), pb.getOrderId(), pb.getShortcode(),
						pb.getPrice(), pb.getNode(), con);

			}

			String message = "";
			// Runs for every outcome; circleId must still parse as an integer here.
			CallbackUtility.storeClicks(mid, msisdn, order_id, action,op_id, Integer.parseInt(circleId), status, con);

			// The merchant gets a callback for every outcome, always with an empty message.
			CallbackUtility.sendMerchantCallback(transId + "", order_id,
					msisdn, statusCode, statusMsg, message, mid + "", false,
					title, con, price + "", mt_msg);

		} catch (Exception e) {
			log.error(logg + "|Exception in processIdeaPSMSRequest method in Idea54767PSMSRequestThread : "
					+ e);
			e.printStackTrace();
		} finally {

			// Closes whatever is still open, including the connection reopened after billing.
			try {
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

			} catch (Exception e) {
				log.error("Exception while releasing resources : " + e);
				e.printStackTrace();
			}
		}
	}

}
