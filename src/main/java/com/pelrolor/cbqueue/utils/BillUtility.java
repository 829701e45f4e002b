/*
 * Looks up per-merchant settings over a JDBC connection the caller supplies. One method checks
 * whether a remote address appears in a group's comma-separated IP list. The other reads a
 * count-type string for an operator under a parent id. Each method closes its own statement and
 * result set but leaves the connection open. Any exception is logged and swallowed, so a missing
 * row or a failed query gives the default result, false or an empty string.
 */
package com.pelrolor.cbqueue.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class BillUtility {

	static Logger log = Logger.getLogger("SMSBillUtility");

	public static boolean isValidGatewayIP(Connection con, String remoteAddress, String mid, String log_info) {
		boolean ipValid = false;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			String query = "select g_merchant_ips from groups where group_id = ?";

			ps = con.prepareStatement(query);
			ps.setString(1, mid);
			rs = ps.executeQuery();

			if (rs.next()) {

				String merchantIps = rs.getString("g_merchant_ips");
				String[] merchantIPArr = null;
				if(merchantIps != null)
				{
					merchantIPArr = merchantIps.split(",");

					log.info(log_info + " - MerchantIPArr : "+Arrays.toString(merchantIPArr));

					for(String ips:merchantIPArr)
					{
						if(ips.equals(remoteAddress))
						{
							ipValid = true;
							break;
						}
					}
				}
				else
				{
					log.info(log_info + " : The Merchant IPs are not configured with this Merchant"+" | Query : "+query);
				}
			}
			else{
				log.info(log_info + " : The Merchant IPs are not configured with this Merchant"+" | Query : "+query);
			}

			if(rs != null)
			{
				// Nulling after each close makes the finally block skip these objects on the
				// normal path; it closes them only when an exception cut the try short.
				rs.close();rs=null;
			}
			if(ps != null)
			{
				ps.close();ps=null;
			}
		}
		catch (Exception e) {
			ipValid = false;
			log.error("Exception while processing Validating Invalid Gateway IP : "+e);e.printStackTrace();
		}
		finally {
			try {
				if(rs != null)
				{
					rs.close();rs=null;
				}
				if(ps != null)
				{
					ps.close();ps=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ipValid;
	}

	/**
	 * op_id is bound as a string for gm_gid and mid for gm_parentid. Only the first row is read,
	 * and a SQL NULL column gives the same empty string as no row.
	 */
	public static String getMerchantOpCntType(String msisdn, String mid, int op_id, Connection con)
	{
		String cntType = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{

			String qry = "select gm_op_cnt_type from group_master where gm_gid = ? and gm_parentid = ?";
			log.info("M : "+msisdn+" | qry : "+qry);

			ps = con.prepareStatement(qry);
			ps.setString(1, String.valueOf(op_id));
			ps.setString(2, mid);
			rs = ps.executeQuery();

			if(rs.next())
			{
				cntType = (rs.getString("gm_op_cnt_type") != null) ? rs.getString("gm_op_cnt_type") : "";
			}

			if(rs != null)
			{
				rs.close();rs=null;
			}
			if(ps != null)
			{
				ps.close();ps=null;
			}
		}
		catch (Exception e) {
			log.error("M : "+msisdn+" | Exception in getMerchantOpCntType : "+e);e.printStackTrace();
		}
		finally
		{
			try
			{
				if(rs != null) rs.close();
				if(ps != null) ps.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cntType;
	}
}
