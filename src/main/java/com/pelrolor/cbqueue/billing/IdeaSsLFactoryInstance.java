package com.pelrolor.cbqueue.billing;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

/**
 * Holds process-wide SSL socket factories, one static field per keystore. The getX methods build a
 * factory on the first call and return the same instance afterwards.
 */
public class IdeaSsLFactoryInstance {
	static Logger log = Logger.getLogger("IdeaSsLFactoryInstance");

	static SSLSocketFactory MTSSlSocketFactory = null;
	static SSLSocketFactory sslSocketFactory1 = null;
	static SSLSocketFactory zs_sslSocketFactory1 = null;
	static SSLSocketFactory fb_sslSocketFactory1 = null;
	
	private IdeaSsLFactoryInstance() {
	}

	/**
	 * Builds the factory only while the field is null. A failed build throws and leaves the field
	 * null, so the next call tries again.
	 */
	public static SSLSocketFactory getSSLFactory() throws Exception {
		if (sslSocketFactory1 == null) {
			sslSocketFactory1 = getSSLFactory1();
		}
		return sslSocketFactory1;
	}
	
	/**
	 * Always builds a new factory and overwrites the cached one, so later getSSLFactory calls
	 * return this new instance.
	 */
	public static SSLSocketFactory getSSLFactory1() throws Exception {
		
		// Use Key store file
		String serverPath = System.getProperty("user.dir");
		String file_separator = System.getProperty("file.separator");
		// The keystore path is taken relative to the last "/bin" in the working directory. For
		// example, user.dir /opt/app/bin gives /opt/app/server/settings/secure/idea.jks. With no
		// "/bin" in the path, lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String certFilePath = serverPath.substring(0,
				serverPath.lastIndexOf("/bin"));
		String kfname = "idea.jks";
		String keyStorePath = certFilePath + file_separator + "server"
				+ file_separator + "settings" + file_separator + "secure"
				+ file_separator + kfname;

		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream(keyStorePath), "changeit".toCharArray());

		// You need the password to access the private key of the server
		// certificate from the keystore.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "changeit".toCharArray());

		// TrustManagerFactory will be used to generate trust managers
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
		// The same keystore serves as key material and as trust store, so the peer's certificate
		// or its issuing CA must be stored in it.
		tmf.init(ks);

		TrustManager[] tm = tmf.getTrustManagers();

		// Create and initialize the SSLContext with key material
		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(kmf.getKeyManagers(), tm, null);

		// Create SSLSocketFactory
		sslSocketFactory1 = sslContext.getSocketFactory();

		return sslSocketFactory1;
	}
	
	
	/**
	 * Unlike the other getters, this one does not throw. A failure is logged with via and msisdn,
	 * and the method returns null if no factory was built earlier, so callers must check for null.
	 */
	public static SSLSocketFactory getMTSSLFactory(String via, String msisdn) {
		String kfname = "Ideapushpipe.keystore";
		String kfpassword = "changeit";

		try {
			if (MTSSlSocketFactory != null) {
				return MTSSlSocketFactory;
			}
			
			KeyStore ks = KeyStore.getInstance("JKS");

			String serverPath = System.getProperty("user.dir");
			String file_separator = System.getProperty("file.separator");
			log.info("Server Path : " + serverPath + " | kfname : " + kfname	+ " | Constructed path : " + serverPath + file_separator	+ kfname);
			// The keystore is read straight from user.dir, e.g. /opt/app gives
			// /opt/app/Ideapushpipe.keystore, not from server/settings/secure.
			ks.load(new FileInputStream(serverPath + file_separator + kfname), kfpassword.toCharArray());

			// You need the password to access the private key of the server
			// certificate from the keystore.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, kfpassword.toCharArray());

			// TrustManagerFactory will be used to generate trust managers
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
			tmf.init(ks);

			TrustManager[] tm = tmf.getTrustManagers();

			// Create and initialize the SSLContext with key material
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(kmf.getKeyManagers(), tm, null);

			// Create SSLSocketFactory
			MTSSlSocketFactory = sslContext.getSocketFactory();

		} catch (Exception e) {
			log.error("M:" + msisdn + "|via:" + via + "Exception in getMTSSLFactory:Ex:" + e);
			e.printStackTrace();
		}

		return MTSSlSocketFactory;
	}
	
	public static SSLSocketFactory get_ZS_SSLFactory() throws Exception {
		if (zs_sslSocketFactory1 == null) {
			zs_sslSocketFactory1 = get_ZS_SSLFactory1();
		}
		return zs_sslSocketFactory1;
	}

	public static SSLSocketFactory get_ZS_SSLFactory1() throws Exception {
		
		// Use Key store file
		String serverPath = System.getProperty("user.dir");
		String file_separator = System.getProperty("file.separator");
		String certFilePath = serverPath.substring(0,
				serverPath.lastIndexOf("/bin"));
		String kfname = "ideazs.jks";
		String keyStorePath = certFilePath + file_separator + "server"
				+ file_separator + "settings" + file_separator + "secure"
				+ file_separator + kfname;

		System.out.println(keyStorePath);
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream(keyStorePath), "changeit".toCharArray());

		// You need the password to access the private key of the server
		// certificate from the keystore.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "changeit".toCharArray());

		// TrustManagerFactory will be used to generate trust managers
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
		tmf.init(ks);

		TrustManager[] tm = tmf.getTrustManagers();

		// Create and initialize the SSLContext with key material
		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(kmf.getKeyManagers(), tm, null);

		// Create SSLSocketFactory
		zs_sslSocketFactory1 = sslContext.getSocketFactory();

		return zs_sslSocketFactory1;
	}
	
	
	/**
	 * Builds a TLSv1.2 context that presents no client certificate. It overwrites
	 * fb_sslSocketFactory1 on every call.
	 */
	public static SSLSocketFactory get_FB_SSLFactory1_TLSv12(String filename, String password) throws Exception {
		
		String serverPath = System.getProperty("user.dir");
		String file_separator = System.getProperty("file.separator");
		String certFilePath = serverPath;
		String kfname = filename;
		String keyStorePath = certFilePath + file_separator + kfname;
		
		log.info("FP " + keyStorePath + " FN " + filename);

		// Initialize the SSLContext with the default JVM trust managers
		SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
		// With null managers the provider falls back to its defaults: for the standard JDK
		// provider, no client key and the JVM default trust store.
		sslContext.init(null, null, null);

		// Create SSLSocketFactory
		fb_sslSocketFactory1 = sslContext.getSocketFactory();

		return fb_sslSocketFactory1;
	}

	/**
	 * Caches the first result. Later calls return it even when they pass a different filename or
	 * password.
	 */
	public static SSLSocketFactory get_FB_SSLFactory(String filename, String password) throws Exception {
		if (fb_sslSocketFactory1 == null) {
			fb_sslSocketFactory1 = get_FB_SSLFactory1_TLSv12(filename, password);
		}
		return fb_sslSocketFactory1;
	}
	
	/**
	 * Loads the given keystore from user.dir and writes to the same field get_FB_SSLFactory
	 * caches. Whichever builder ran last decides what that getter returns.
	 */
	public static SSLSocketFactory get_FB_SSLFactory1(String filename, String password) throws Exception {
		
		// Use Key store file
		String serverPath = System.getProperty("user.dir");
		String file_separator = System.getProperty("file.separator");
		String certFilePath = serverPath;
		String kfname = filename;
		String keyStorePath = certFilePath + file_separator + kfname;
		
		log.info("FP " + keyStorePath + " FN " + filename);

		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream(keyStorePath), password.toCharArray());

		// You need the password to access the private key of the server
		// certificate from the keystore.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		// The one password opens the store and must also unlock each private key in it.
		kmf.init(ks, password.toCharArray());

		// TrustManagerFactory will be used to generate trust managers
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
		tmf.init(ks);

		TrustManager[] tm = tmf.getTrustManagers();

		// Create and initialize the SSLContext with key material
		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(kmf.getKeyManagers(), tm, null);

		// Create SSLSocketFactory
		fb_sslSocketFactory1 = sslContext.getSocketFactory();

		return fb_sslSocketFactory1;
	}
}
