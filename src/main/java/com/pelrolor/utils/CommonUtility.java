/*
 * Opens MySQL connections from settings read off disk, decrypting the stored database credentials
 * on the way. getConnection calls getProperties, which reads a fixed Settings.ini path to find a
 * second config file, loads both into one Properties object, and returns the host, the database
 * names and the decrypted user and password in a Hashtable. getEncString and getDecString each
 * build a DESede StringEncrypter with the same key string on every call. These methods catch and
 * log their own exceptions, returning null, an empty string or a partial table instead of
 * throwing.
 */
package com.pelrolor.utils;

import com.pelrolor.cbqueue.Main;
import com.pelrolor.cbqueue.utils.StringEncrypter;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CommonUtility {
	private final static Logger log = Logger.getLogger("WNE-CommonUtility:"
			+ Main.class.getSimpleName());
	static String username = null;
	static String password = null;
	
	public static Connection getConnection() {
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		Connection con = null;
		try {
			Class.forName("com.mysql.jdbc.Driver");
			Hashtable db_ht = getProperties();
			con = DriverManager.getConnection("jdbc:mysql://" + db_ht.get("dbip") + ":3306" + "/" + db_ht.get("dbname") + "?characterEncoding=utf8", (String)db_ht.get("dbuname"), 
					(String)db_ht.get("dbpwd"));
		} catch (Exception e) {
			// The stack trace is written into the StringWriter so that it appears in the log4j
			// error line. con stays null and is returned that way.
			e.printStackTrace(pw);
			log.error("Exception while getting connection \n Ex: " + writer.toString());
		} finally {
			try {
				if(writer != null) {
					writer.close(); writer = null;
				}
				if(pw != null) {
					pw.close(); pw = null;
				}
			} catch (Exception e) {
				log.error(e);
			}
		}
		return con;
	}
	
	public static String getEncString(String orgString)
	 {
	  String encPass = "";

	  try {
	   // Both this method and getDecString build the encrypter with the same algorithm name and
	   // key, so a value encrypted here can be decrypted there. Any exception leaves the empty
	   // string as the result.
	   String encryptionKey = "ENCRYPTION_KEY_PLACEHOLDER_CHANGE_ME";
	   StringEncrypter encrypter = new StringEncrypter("DESede", encryptionKey);
	   encPass = encrypter.encrypt(orgString);
	  } catch (Exception e) {
	   log.error(e);
	  }
	  return encPass;
	 }

	 public static String getDecString(String orgString)
	 {
	  String decPass = "";

	  try {
	   String encryptionKey = "ENCRYPTION_KEY_PLACEHOLDER_CHANGE_ME";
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
				// cfgpath in Settings.ini names the second file. Loading that file into the same
				// Properties lets its keys override matching ones from the first. A missing
				// cfgpath makes the FileInputStream constructor throw, which is caught below.
				String cfgpath = props.getProperty("cfgpath");
				// The second file is read through fstream too, so the finally block closes it.
				fstream.close();
				fstream = new FileInputStream(cfgpath);
				props.load(fstream);
				// Hashtable rejects null values, so a property missing from both files throws
				// here. The catch logs it, and the table is returned with only the entries put
				// before the failure.
				ht.put("dbip", props.getProperty("dbip"));
				ht.put("dbname", props.getProperty("dbname"));
				ht.put("healthdbname", props.getProperty("healthdbname"));
				// getDecString returns an empty string when decryption fails, so a bad stored
				// credential becomes an empty user or password rather than an exception.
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
					if(writer != null) {
						writer.close(); writer = null;
					}
					if(pw != null) {
						pw.close(); pw = null;
					}
				} catch (Exception e) {
					log.error(e);
				}
			}
			return ht;
		}
	 public static URL getAsUrl(String name) {

         // ClassLoader.getResource returns null when no resource matches the name, and that null
         // is passed straight back to the caller.
         ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
         return classLoader.getResource(name);

     }
}
