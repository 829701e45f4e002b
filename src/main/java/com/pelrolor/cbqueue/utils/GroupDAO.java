package com.pelrolor.cbqueue.utils;

import com.pelrolor.cbqueue.beans.SMSPreBillBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
		int groupId = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement("select group_id, group_name from groups where group_name = ?");
			ps.setString(1, groupName);
			rs = ps.executeQuery();
			if (rs.next()) {
				groupId = rs.getInt("group_id");
			}
		} catch (Exception e) {
			log.error("Exception while getting telco Id : " + e);
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) { rs.close(); rs = null; }
				if (ps != null) { ps.close(); ps = null; }
			} catch (Exception e) {
				log.error(e);
			}
		}
		return groupId;
	}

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
