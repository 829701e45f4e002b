/*
 * Reads settings from two properties files and writes rows through JDBC. getPropertyVal reads a
 * fixed absolute path and returns raw values. getPropertyValue reads a path built from the working
 * directory and passes each value through getDecString. getUn and getPwd cache the decrypted
 * database credentials in static fields. Each database helper takes a Connection owned by the
 * caller and closes only its own statement and result set. They log failures rather than throw
 * them, so callers get an empty map, an empty string or nothing back.
 */
package com.pelrolor.cbqueue.utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class Utility {
	
	/**
	 * Filled lazily by getUn and getPwd, shared by all threads and never reset. A change to the
	 * file is therefore not picked up while the class stays loaded.
	 */
	static String username = null;
	static String password = null;
	static String cmsds = "WiPay";
	
	private static Logger log = Logger.getLogger(Utility.class);
	
	public static String getPropertyVal(String property) {
		String pval = null;
		FileInputStream fstream = null;
		DataInputStream in = null;
		BufferedReader br = null;
		try {
			
			String serverPath = System.getProperty("user.dir");

			String file_separator = System.getProperty("file.separator");

			// Builds an absolute path such as /usr/appserver/WiPay/properties.cfg where the
			// separator is "/". The working directory plays no part in this path.
			String filepath ="/usr" + file_separator + "appserver" + file_separator + "WiPay/properties.cfg"; 

			log.info("FILEPATH : "+filepath);
			fstream = new FileInputStream(filepath);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			String strLine = null;
			while ((strLine = br.readLine()) != null) {
				// This is a prefix match, so a line "dbuname2=x" also matches "dbuname". The loop
				// reads to the end, so the last matching line wins. If a line has no '=', indexOf
				// gives -1 and the whole line is returned.
				if (strLine.startsWith(property)) {
					int index = strLine.indexOf('=', 0);
					pval = strLine.substring(index + 1, strLine.length());
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
					br = null;
				}
				if (in != null) {
					in.close();
					in = null;
				}
				if (fstream != null) {
					fstream.close();
					fstream = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns null when no line matches or the file could not be read.
		return pval;
	}
	
	public static String getUn() {
		if(username == null)
			username = getPropertyValue("dbuname");
		return username;
	}
	
	public static String getPwd() {
		if(password == null)
			password = getPropertyValue("dbpwd");
		return password;
	}
	
	public static String getPropertyValue(String property) {
		String decpassword = "";
		FileInputStream fstream = null;
		DataInputStream in = null;
		BufferedReader br = null;
		try {

			String serverPath = System.getProperty("user.dir");

			String file_separator = System.getProperty("file.separator");

			// Keeps user.dir up to its last "/bin", so "/opt/app/bin" gives
			// "/opt/app/server/settings/properties.cfg". With no "/bin", substring(0, -1) throws,
			// and the method returns "".
			String filepath = serverPath.substring(0, 
					serverPath.lastIndexOf("/bin")) + file_separator	+ "server" + file_separator 
					+ "settings/properties.cfg";

			fstream = new FileInputStream(filepath);
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			String strLine = null;
			while ((strLine = br.readLine()) != null) {
				if (strLine.startsWith(property)) {
					int index = strLine.indexOf('=', 0);
					String value = "";
					value = strLine.substring(index + 1, strLine.length());
					// Every matching line is decrypted, and the result for the last one is
					// returned.
					decpassword = getDecString(value);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
					br = null;
				}
				if (in != null) {
					in.close();
					in = null;
				}
				if (fstream != null) {
					fstream.close();
					fstream = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return decpassword;
	}
	
	public static String getDecString(String orgString){
		String decPass = "";
			try{
				String encryptionKey = "ENCRYPTION_KEY_PLACEHOLDER";
				// Uses Triple DES with a key fixed in the code. A value that fails to decrypt
				// yields "", and the error is only printed to standard output.
				StringEncrypter encrypter = new StringEncrypter("DESede", encryptionKey);
				decPass = encrypter.decrypt(orgString);
			
			}
			catch(Exception e){
				System.out.println("Exception : "+e);
			}
			
			
		return decPass;
		
	}
	
	public static HashMap<String,String> getTxDetailsFromRequestTemp(Connection con, String msisdn, String trans_id){
		PreparedStatement ps = null;
		ResultSet rs = null;
	
		HashMap<String, String>  txMap = new HashMap<String, String>();
		try{
			String qry = "select msisdn, group_id, title, order_id, operator_id, circle_id from request_temp where msisdn = ? and trans_id = ?";
			ps = con.prepareStatement(qry);
			ps.setString(1, msisdn);
			ps.setString(2, trans_id);
			rs = ps.executeQuery();
			
			
			// Only the first matching row is read. Null columns become "", group_id is stored
			// under "mid" and operator_id under "op_id". When no row matches, the map comes back
			// empty.
			if(rs.next()){
				String mid = (rs.getString("group_id") != null ? rs.getString("group_id") : "");
				String title = (rs.getString("title") != null  ? rs.getString("title") : "" );
				String order_id = (rs.getString("order_id") != null ? rs.getString("order_id") : "");
				String op_id = (rs.getString("operator_id") != null ? rs.getString("operator_id") : "");
				String circle_id = (rs.getString("circle_id") != null ? rs.getString("circle_id") : "");
				
				txMap.put("mid", mid);
				txMap.put("title", title);
				txMap.put("order_id", order_id);
				txMap.put("op_id", op_id);
				txMap.put("circle_id", circle_id);
				
			}else{
				log.info("mid not found in request_temp | qry : "+qry);
			}
			
			// Setting these to null after closing stops the finally block from closing them a
			// second time.
			if(rs != null){
				rs.close();
				rs = null;
			}
			if(ps != null){
				ps.close();
				ps = null;
			}
			
			
		}catch(Exception e){
			log.error("Exception in getMIDFromRequestTemp : "+e);
			e.printStackTrace();
		}finally{
			try{
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(ps != null){
					ps.close();
					ps = null;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		return txMap;
	}
	
	/**
	 * Returns the name for a group_id, or "" when no row matches or the query fails.
	 */
	public static String getGroupName(Connection con, String gid){
		PreparedStatement ps = null;
		ResultSet rs = null;
		String group_name = "";
		
		try{
			String qry = "select group_name from groups where group_id = ?";
			ps = con.prepareStatement(qry);
			ps.setString(1, gid);
			
			rs = ps.executeQuery();
			
			if (rs.next()) {
				group_name = (rs.getString("group_name") != null ? rs
						.getString("group_name") : "");
				
			}else{
				log.info("group_name not found in groups | qry : "+qry);
			}
			if(rs != null){
				rs.close();
				rs = null;
			}
			if(ps != null){
				ps.close();
				ps = null;
			}
			
			
		}catch(Exception e){
			log.error("Exception in getGroupName : "+e);
			e.printStackTrace();
		}finally{
			try{
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(ps != null){
					ps.close();
					ps = null;
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return group_name;
	}
	
	public static void insertIntoWiPayCBTPQueue(Connection con, String ct_type, String body, String qs, 
				String queue_status, String method_type, String msisdn, String trans_id, String url){
		PreparedStatement ps = null;
		try{
			
			String qry = "INSERT INTO wipaydb.wipay_tp_cb_queue(wtcq_time_of_req,wtcq_ct_type,"+
			"wtcq_body,wtcq_qs,wtcq_queue_status,wtcq_method_type,wtcq_msisdn,wtcq_trans_id,"+
			"wtcq_url) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ? )";
			
			ps = con.prepareStatement(qry);
			// The request time is the string form of Helper.getnw(). Failures are only logged, so
			// the caller cannot tell whether the row was queued.
			ps.setString(1, String.valueOf(Helper.getnw()));
			ps.setString(2, ct_type);
			ps.setString(3, body);
			ps.setString(4, qs);
			ps.setString(5, queue_status);
			ps.setString(6, method_type);
			ps.setString(7, msisdn);
			ps.setString(8, trans_id);
			ps.setString(9, url);
			int count = ps.executeUpdate();
			log.info("insertIntoWiPayCBTPQueue | qry: "+qry +" | count : "+count);
			
			if(ps != null){
				ps.close();
				ps = null;
			}
		}catch(Exception e){
			log.error("Exception in insertIntoWiPayCBTPQuueue : "+e);
			e.printStackTrace();
		}finally{
			try{
				if(ps != null){
					ps.close();
					ps = null;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public static void insertWiPayAction(Connection con, String mid,
			String msisdn, String order_id, String action, String op_id,
			String circle_id, String status) {
		PreparedStatement pst = null;
		try {
			// wa_cid and wa_ctype are fixed literals ('0' and 'VALUEPACK'), which leaves nine
			// placeholders. The two timestamps come from separate Helper.getnw() calls.
			String insert_qry = "INSERT  into wipay_action(wa_action_timestamp,wa_mid,wa_msisdn,wa_order_id,wa_cid,wa_ctype,wa_action,wa_op_id,wa_circle_id,wa_trans_timestamp,wa_status) values (?,?,?,?,'0','VALUEPACK',?,?,?,?,?)";
			pst = con.prepareStatement(insert_qry);
			pst.setString(1, String.valueOf(Helper.getnw()));
			pst.setString(2, mid);
			pst.setString(3, msisdn);
			pst.setString(4, order_id);
			pst.setString(5, action);
			pst.setString(6, op_id);
			pst.setString(7, circle_id);
			pst.setString(8, String.valueOf(Helper.getnw()));
			pst.setString(9, status);
			int count = pst.executeUpdate();

			if (pst != null) {
				pst.close();
				pst = null;
			}
			log.info(insert_qry + " | updated count : " + count);

		} catch (Exception e) {
			log.error("Exception in insertWiPayAction : " + e);
			e.printStackTrace();
		} finally {
			try {
				if (pst != null) {
					pst.close();
					pst = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
