/*
 * Builds an SSL socket factory from a JKS keystore, caches it in a static field, and sends HTTPS
 * requests through it, returning the last line of the response body. DoHttpsPost gets the factory
 * through getSSLFactory, which builds it on first use. getSSLFactory1 rebuilds and replaces the
 * factory on every call. Errors are logged rather than thrown, so when a request fails the caller
 * gets back whatever was read before the failure, usually an empty string.
 */
package com.pelrolor.cbqueue.billing;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

/**
 * Builds an SSL socket factory from the gameloft keystore and sends HTTPS requests through it.
 */
public class GameloftSSLInstance {
	static Logger log=Logger.getLogger("GameloftSSLInstance");
	static SSLSocketFactory MTSSlSocketFactory=null;
	static SSLSocketFactory sslSocketFactory1=null;
	static SSLSocketFactory zs_sslSocketFactory1=null;
	static SSLSocketFactory fb_sslSocketFactory1=null;

		private GameloftSSLInstance() {
		}

	/**
	 * Returns the cached factory and builds it only while the field is still null; a failed build
	 * leaves the field null, so the next call tries again.
	 */
	public static SSLSocketFactory getSSLFactory() throws Exception{
		if(sslSocketFactory1==null)
			getSSLFactory1();
		return sslSocketFactory1;
	}

	public static SSLSocketFactory getSSLFactory1 ( ) throws Exception{
		// The path is cut at the last "/bin" in the working directory, so /opt/app/bin gives
		// /opt/app/server/settings/secure/gameloft.jks with a "/" separator; if the directory has
		// no "/bin", lastIndexOf returns -1 and substring throws.
		String serverPath = System.getProperty ( "user.dir" );
		String file_separator = System.getProperty ( "file.separator" );

	// keystore lives under <install dir>/server/settings/secure, the install dir being the parent of /bin
	String keyStorePath = serverPath.substring ( 0,serverPath.lastIndexOf ( "/bin" ) )+file_separator +"server"+
			file_separator +"settings"+file_separator + "secure" +file_separator + "gameloft.jks";
	log.info("Gameloft keyStorePath:"+keyStorePath);
	 KeyStore ks = KeyStore.getInstance("JKS");
	    ks.load(new FileInputStream(keyStorePath), ("changeit").toCharArray());

	    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
	    kmf.init(ks, ("changeit").toCharArray());

	    TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
	    // The same keystore supplies both the client key and the certificates trusted for the
	    // server.
	    tmf.init(ks);

	    TrustManager[] tm = tmf.getTrustManagers();

	    SSLContext sslContext = SSLContext.getInstance("SSL");
	    sslContext.init(kmf.getKeyManagers(), tm, null);
	    sslSocketFactory1  = sslContext.getSocketFactory();
	      return sslSocketFactory1;
	}


	public static String DoHttpsPost(String mobilenumber,String dest_url,String requestType,String contentType,String data) {
		String strResponse ="";
		HttpsURLConnection urlc=null;
		URL url=null;

		DataOutputStream out= null;
		InputStream ins= null;
		InputStreamReader isr= null;
		BufferedReader in= null;
		try {
			url=new URL(dest_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
		            try{
		            	// If the URL was malformed, url is null and this throws; the catch below
		            	// logs it, and the null urlc then fails in the outer try. If only the
		            	// factory fails, it is never set and the connection keeps its default
		            	// factory.
		            	urlc=(HttpsURLConnection)url.openConnection();
		            	urlc.setSSLSocketFactory(GameloftSSLInstance.getSSLFactory());
		            }catch(Exception e){
		            	log.error("M:"+mobilenumber+" getSSL Ex : "+e);
		            	e.printStackTrace();
		            }
		            if(requestType!=null && !requestType.equals(""))
		            urlc.setRequestMethod(requestType);
		            
		            
		            if(contentType!=null && !contentType.equals(""))
		            urlc.setRequestProperty ("Content-Type",contentType);
		            // Connect and read each time out after 20 seconds.
		            urlc.setConnectTimeout(20000);
		            urlc.setReadTimeout(20000);
		            urlc.setUseCaches(false);
		            urlc.setDoOutput(true);
		            urlc.setDoInput(true);
		            // A body is written only for non-empty data; getting the output stream turns a
		            // connection still set to GET into a POST, and writeBytes sends only the low
		            // eight bits of each char.
		            if(data!=null && !data.equals("")){
		            	log.info("M:"+mobilenumber+" URL:"+dest_url+" - content : "+data);
		            out = new DataOutputStream(urlc
		                    .getOutputStream());
		            out.writeBytes(data);
		            out.flush();
		            out.close();
		            out= null;
		            }
		            ins = urlc.getInputStream();
		            isr= new InputStreamReader(ins);
		            in = new BufferedReader(isr);

		            String inputLine;
		            // only the last line of the response is kept
		            while ((inputLine = in.readLine()) != null) {
		            	strResponse = inputLine;
		            }
		            log.info("M:"+mobilenumber+" URL:"+dest_url+" - response : "+strResponse);
		}catch(Exception e){
			 log.error("M:"+mobilenumber+" While writing/reading::"+e);
		}finally{
			try{
	            data=null;
	            if(out!=null)  out.close();
	            out= null;
	            if(in!=null) in.close();
	            in= null;
	            if(isr!=null) isr.close();
	            isr= null;
	            if(ins!=null) ins.close();
	            ins= null;
	            if(urlc!=null) urlc=null;
	            if(url!=null) url=null;
			}catch(Exception ee){
				log.info("M:"+mobilenumber+" Ex:"+ee);
				ee.printStackTrace();
			}
		}
		 log.info("M:"+mobilenumber+" R:"+strResponse);
		return strResponse;
	}

}
