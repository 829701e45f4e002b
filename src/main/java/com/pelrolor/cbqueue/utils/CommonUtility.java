/*
 * Provides shared helpers: opening a MySQL connection, encrypting and decrypting strings with a
 * fixed key, resolving classpath resources, and mapping a mobile number to circle and zone
 * details. getConnection relies on getProperties. getProperties reads a fixed settings file to
 * find a second config path, loads that file into the same Properties object, and decrypts the
 * stored database user name and password through getDecString. Failures are logged, not thrown. A
 * failed connection returns null, and the other helpers return empty, partial or default values.
 */
package com.pelrolor.cbqueue.utils;

import com.pelrolor.cbqueue.MainBackup2;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CommonUtility {

	private static final Logger log = Logger.getLogger("WNE-".concat("CommonUtility:") + MainBackup2.class.getSimpleName());

	static String username = null;

	static String password = null;

	public static Connection getConnection() {
		Connection con = null;
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		try {
			Class.forName("com.mysql.jdbc.Driver");
			Hashtable db_ht = getProperties();
			con = DriverManager.getConnection("jdbc:mysql://" + db_ht.get("dbip") + ":3306" + "/" + db_ht.get("dbname") + "?characterEncoding=utf8", ((String) db_ht
				.get("dbuname")), ((String) db_ht.get("dbpwd")));
		} catch (Exception e) {
			e.printStackTrace(pw);
			log.error("Exception while getting connection \n Ex: " + writer.toString());
		} finally {
			try
			{
				if (writer != null) {
					writer.close();
				}
				writer = null;
				if (pw != null) {
					pw.close();
				}
				pw = null;
			} catch (Exception e) {
				log.error(e);
			}

		}
		return con;
	}

	/**
	 * Creates a new StringEncrypter with the "DESede" scheme name and the fixed key on every call.
	 * On any exception it logs and returns an empty string, so callers cannot tell a failure from
	 * an empty result.
	 */
	public static String getEncString(String orgString) {
		String encPass = "";
		try {
			String encryptionKey = "ENCRYPTION_KEY_PLACEHOLDER";
			StringEncrypter encrypter = new StringEncrypter("DESede", encryptionKey);
			encPass = encrypter.encrypt(orgString);
		} catch (Exception e) {
			log.error(e);
		}
		return encPass;
	}

	/**
	 * Mirrors getEncString with the same scheme and key, so only strings made by getEncString
	 * decrypt correctly here. A failure also yields an empty string.
	 */
	public static String getDecString(String orgString) {
		String decPass = "";
		try {
			String encryptionKey = "ENCRYPTION_KEY_PLACEHOLDER";
			StringEncrypter encrypter = new StringEncrypter("DESede", encryptionKey);
			decPass = encrypter.decrypt(orgString);
		} catch (Exception e) {
			log.error(e);
		}
		return decPass;
	}

	public static Hashtable getProperties() {
		String decpassword = "";
		InputStream fstream = null;
		Properties props = null;
		Hashtable ht = new Hashtable();
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		try {
			fstream = new FileInputStream("/usr/appserver/WiPay/Settings.ini");
			props = new Properties();
			props.load(fstream);
			// Keys from the file named by cfgpath are loaded into the same Properties object, so
			// they override any keys of the same name from the first file.
			String cfgpath = props.getProperty("cfgpath");
			// The second file is read through fstream, which the finally block closes. If cfgpath
			// is missing, the FileInputStream call throws and the table stays empty.
			fstream.close();
			fstream = new FileInputStream(cfgpath);
			props.load(fstream);
			// Hashtable rejects null values. If a key is absent from the config, put throws here,
			// the exception is logged, and the returned table keeps only the entries put before
			// it.
			ht.put("dbip", props.getProperty("dbip"));
			ht.put("dbname", props.getProperty("dbname"));
			ht.put("healthdbname", props.getProperty("healthdbname"));
			// Credentials are stored encrypted and decrypted here. A decryption failure stores an
			// empty string, not null, so these two puts do not throw for that reason.
			ht.put("dbuname", getDecString(props.getProperty("dbuname")));
			ht.put("dbpwd", getDecString(props.getProperty("dbpwd")));
		} catch (Exception e) {
			e.printStackTrace(pw);
			log.error("Exception when getting properties \n Ex:" + writer.toString());
		} finally {
			try {
				props = null;
				if (fstream != null) {
					fstream.close();
					fstream = null;
				}
				if (writer != null) {
					writer.close();
				}
				writer = null;
				if (pw != null) {
					pw.close();
				}
				pw = null;
			} catch (Exception e) {
				log.error(e);
			}

		}
		return ht;
	}

	/**
	 * Resolves name through the current thread's context class loader. ClassLoader.getResource
	 * returns null when the resource is not found.
	 */
	public static URL getAsUrl(String name) {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		return classLoader.getResource(name);
	}

	public static String[] getCircleZoneDetails(String mobile_no, Connection con)
	{
		PreparedStatement ps = null;
		ResultSet rst = null;
		// A failed query or no matching row leaves these defaults: ids "0" and empty names.
		String[] circleZone = {"0","0","",""}; //circle_id, zone_id, circle_name, zone_name

		try
		{
			// left(?, length(msisdn)) cuts the given number to each stored entry's length, so the
			// stored value acts as a prefix. For example, a stored 9198 matches mobile_no
			// 919812345678. With no ORDER BY, the row chosen among several matching prefixes is
			// unspecified.
			String sqlquery = "select c.circle_id, c.circle_name, z.zone_id, z.zone_name from circle_msisdn_details cm, circle c, zone z where z.zone_id=c.zone_id and c.circle_id =cm.circle_id and msisdn=left(?,length(msisdn))";
			ps = con.prepareStatement(sqlquery);
			ps.setString(1, mobile_no);
			rst = ps.executeQuery();
			if(rst.next())
			{
				circleZone[0] = rst.getString("circle_id");
				circleZone[1] = rst.getString("zone_id");
				circleZone[2] = rst.getString("circle_name");
				circleZone[3] = rst.getString("zone_name");
			}
		}
		catch (Exception e) {
			log.error("E: "+e);
			e.printStackTrace();
		}
		finally {
			try {
				if(rst != null)
				{
					rst.close();
					rst = null;
				}
				if(ps != null)
				{
					ps.close();
					ps = null;
				}
			} catch (Exception e) {
				log.error("::: "+e);
			}
		}

		return circleZone;
	}
}
