package com.pelrolor.cbqueue.utils;

import com.pelrolor.cbqueue.beans.SMSPreBillBean;

import java.sql.Connection;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * The operator group lookup and the filling of the pre-billing bean, as IdeaOffnetThread does them
 * inline.
 */
public class GroupDAO {

	static Logger log = Logger.getLogger("GroupDAO");

	/** The group_id of the named group; 0 when there is none or the query fails. */
	public static int getGroupId(Connection con, String groupName) {
		// The group name is bound as a parameter.
		String groupId = SMSBillUtility.queryValue(con, "select group_id from groups where group_name = ?", groupName);
		log.info("group : " + groupName + " | group_id : " + groupId);
		// No row, or a failed query, gives null from queryValue and so 0.
		return groupId == null ? 0 : Integer.parseInt(groupId);
	}

	/**
	 * Builds the bean for one request. A null msisdn or message becomes "". The bean holds the
	 * connection, and nothing here closes it.
	 */
	public static SMSPreBillBean setsmsPreBillbean(String msisdn, String message, String shortcode, Timestamp requestTime, Connection con, long transid,
			String merchantTransId, String cpId, String contentTypeId, String telcoName, String dest, int node) {
		SMSPreBillBean smsprebillBean = new SMSPreBillBean();
		smsprebillBean.setMSISDN(msisdn != null ? msisdn : "");
		smsprebillBean.setMSG(message != null ? message : "");
		smsprebillBean.setDest(shortcode != null ? shortcode : "54767");
		smsprebillBean.setRequestTime(requestTime);
		smsprebillBean.setConnection(con);
		smsprebillBean.setTransId(transid);
		smsprebillBean.setNode(node);
		smsprebillBean.setMerchant_transId(merchantTransId);
		smsprebillBean.setCpId(cpId);
		smsprebillBean.setContentTypeId(contentTypeId);
		smsprebillBean.setTelcoName(telcoName);
		smsprebillBean.setDest(dest);
		return smsprebillBean;
	}
}
