/*
 * Runs one premium-SMS billing request on its own thread, for destination 54767 (full balance
 * check and billing) or 12345 (billing call only). The constructor stores the request fields, and
 * run times a single call to processIdeaPSMSRequest, which does all the work with one JDBC
 * connection that is also placed on the SMSPreBillBean. The bean is the shared state between
 * steps: the billing utilities read and update it, and its proceed flag, error code and
 * validate-order flag decide each later branch. The stages run in order: telco lookup, tenant
 * lookup, pre-billing validation, balance check, keyword lookup, service-provider call,
 * transaction records and the billing request, with a merchant callback on most failure paths.
 */
package com.pelrolor.cbqueue.threads;

import com.pelrolor.cbqueue.beans.MobileBean;
import com.pelrolor.cbqueue.beans.ParamsBean;
import com.pelrolor.cbqueue.beans.SMSKeywordBean;
import com.pelrolor.cbqueue.beans.SMSPreBillBean;
import com.pelrolor.cbqueue.billing.IdeaBillingUtility;
import com.pelrolor.cbqueue.billing.IdeaIBMBillingProcessor;
import com.pelrolor.cbqueue.billing.IdeaLowBalanceRetry;
import com.pelrolor.cbqueue.billing.SMSBillingProcessor;
import com.pelrolor.cbqueue.utils.CommonUtility;
import com.pelrolor.cbqueue.utils.Helper;
import com.pelrolor.cbqueue.utils.LogUtility;
import com.pelrolor.cbqueue.utils.SMSBillUtility;
import com.pelrolor.cbqueue.utils.SMSCallbackUtility;
import com.pelrolor.cbqueue.utils.WiPayActionDAO;
import com.pelrolor.cbqueue.utils.WipayErrorCodes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Each instance carries a single request. Only the 12-argument constructor calls init, so the
 * logger is set only when that constructor is used.
 */
public class Idea54767PSMSRequestThread extends Thread {

	
	/**
	 * Stays null until init runs.
	 */
	Logger log = null;
	
	/**
	 * log4j returns the same Logger instance for the same name, so setting INFO here changes the
	 * level for every user of this logger name, not just this instance.
	 */
	public void init(){
		
		log = Logger.getLogger("Idea54767PSMSRequestThread");		
		log.setLevel(Level.INFO);
		
	}
	
	
	/*initialize all the parameters*/
	String msisdn   = ""; 
	String message = "";
	String shortcode = "";
	String cp_id = "";
	long transid = 0;
	String body_payload = "";
	String content_type_id = "";
	String action = "";
	String referal_url = "";
	String remote_address = "";
	/**
	 * Log prefix for run's timing and error lines. processIdeaPSMSRequest declares a local logg
	 * that shadows this field, so its own log lines use a different prefix.
	 */
	String logg = "";
	String dest = "";	
	/**
	 * Data source name passed as the first argument to the IdeaIBMBillingProcessor balance and
	 * billing calls.
	 */
	String dsource = "java:/WiPay";	
	/**
	 * Filled from the constructor's unique_id argument. The unique_id field itself keeps its empty
	 * default.
	 */
	String merchant_trans_id = "";
	String unique_id = "";
	
	/**
	 * Leaves every field at its default and log null, because init is not called.
	 */
	public Idea54767PSMSRequestThread(){
		
	}
	
	
	/*Store all the request parameters*/
	public Idea54767PSMSRequestThread(String msisdn, String message, String shortcode, String cp_id,
			long transid, String body_payload, String content_type_id, String action, String referal_url,
			String remote_address, String dest, String unique_id){
		
		// Called first so the logger exists before any later logging.
		init();		
		
		this.msisdn = msisdn;
		this.message = message;
		this.shortcode = shortcode;
		this.cp_id = cp_id;
		this.transid = transid;
		this.body_payload = body_payload;
		this.content_type_id = content_type_id;
		this.action = action;
		this.referal_url = referal_url;
		this.remote_address = remote_address;
		this.dest = dest;
		this.merchant_trans_id = unique_id;
		// transid fills both the OrderId and TransId slots of the prefix. For example, msisdn 9000
		// and transid 42 give "...M:9000|OrderId:42|TransId:42|dest:..." followed by the dest
		// value.
		this.logg = "idea_54767 | Idea54767PSMSRequestThread | M:"+msisdn+"|OrderId:"+transid+"|TransId:"+transid+"|dest:"+dest;
			
	}
	
	
	/*This method calls processIdeaPSMSRequest, that deals with PSMSRequest*/
	public void run(){
		
		try {
		
			// Start time, used to log the request's total response time.
			Timestamp t1 = new Timestamp((new Date()).getTime());
			long rt = 0L;
			
			processIdeaPSMSRequest();	
			
			Timestamp t2 = new Timestamp((new Date()).getTime());
			// Elapsed milliseconds. For example, t1 at 1000 ms and t2 at 1250 ms give rt = |1000 −
			// 1250| = 250.
			rt = Math.abs(t1.getTime() - t2.getTime());
	
			log.info(logg + " | RT:"+rt);
				
				
		}
		catch(Exception e){
			// processIdeaPSMSRequest catches its own exceptions, so this handler covers failures
			// that escape it or come from the timing and logging lines. The thread then ends
			// without rethrowing.
			log.error(logg + " | "+ "Exception in run method in Idea54767PSMSRequestThread : "+e);
			e.printStackTrace();
		}	
		
	}		
	
	
	/**
	 * Works as a chain of stages. Each stage reads flags that earlier utility calls left on
	 * smsprebillBean, and a failing stage sets an error code, clears proceed and usually sends a
	 * merchant callback. Several paths return early. The finally block still releases the
	 * connection and any open statement on those paths.
	 */
	public void processIdeaPSMSRequest(){
		
	    	DataSource ds = null;
	        Connection con = null;
	        PreparedStatement ps = null;	
	        ResultSet rs = null;
 	        // Stays 0 if the groups lookup throws or finds no row, and that 0 is then passed to
 	        // every later call as the operator id.
 	        int telco_id = 0;
 	      
	        MobileBean mb = null;
	        SMSPreBillBean smsprebillBean = null;	      
	        
	        /*Stores the error message*/
	        String error_message = "";

	        /*Stores the mo keyword*/
	        String mo_keyword = "";
	        
	        /*Stores bill request response*/
	        String bill_response = "";
	        
	        // Only set when a validate-order request has MP prices; it is logged nowhere else and
	        // just gates the retry insert.
	        boolean isMPPriceExists = false;
	        // True means the live balance check runs. It turns false once a low-balance retry
	        // record has been inserted, which skips the balance check for that request.
	        boolean balanceCheck = true;
        
	        // Local prefix that shadows the field. It is rebuilt several times below, so each log
	        // line shows the bean's ids at that point.
	        String logg = "idea_54767:M:"+msisdn+"|OrderId:"+transid+"|TransId:"+transid+"|";
	        
	        
	        try {	
	        	        
	        	    // This single connection is shared by every step and is also handed to the
	        	    // bean, so utilities that take the bean work on the same connection.
	        	    con = CommonUtility.getConnection();
	        	            
            	    /*Getting operator id based on telco name*/
            	    String opr_name="Idea";
	        	    telco_id=0;
	        	      
	        	    // A failure here is only logged. Processing then goes on with telco_id 0.
	        	    try{

	        	      String query = "select group_id, group_name from groups where group_name ='"+opr_name+"'";
	        	      ps = con.prepareStatement(query);
	        	      rs = ps.executeQuery();
	        	        
	        	      // Only the first matching row is used. Extra rows with the same group name
	        	      // are ignored.
	        	      if(rs.next()){
	        	          	telco_id = rs.getInt("group_id");
	        	      }
	        	          
	        	      // Closed right away so ps and rs can be reused by later statements. The
	        	      // finally block repeats the close only if they are still set.
	        	      if(rs!=null){
	        	      	rs.close();
	        	      	rs = null;
	        	      }
	        	          
	        	      if(ps!=null){
	        	       	ps.close();
	        	     	ps = null;
	        	      }
	        	      	        	        	        
	        	    }
	        	    catch(Exception e){
	        	      log.error("Exception while getting telco Id : "+e);
	        	      e.printStackTrace();
	        	    }
	            
	        	    SMSKeywordBean sMSKeywordBean = null;
	        	    smsprebillBean  = new SMSPreBillBean();       	    
                
	        	    Timestamp requestTime = new Timestamp((new Date()).getTime());
                	// Truncates the request time to whole seconds. For example, 10:15:30.789 is
                	// stored as 10:15:30.
                	requestTime.setNanos(0);     
                
                	smsprebillBean.setMSISDN(msisdn != null ? msisdn : "");                	 
                	smsprebillBean.setMSG(message != null ? message : "");	       	            
                	// Falls back to "54767" only when shortcode is null. The setDest(dest) call
                	// below replaces this value in every case.
                	smsprebillBean.setDest(shortcode != null ? shortcode : "54767");            	                     
                	smsprebillBean.setRequestTime(requestTime);
                	smsprebillBean.setConnection(con);
                	smsprebillBean.setTransId(transid);
                	smsprebillBean.setMerchant_transId(merchant_trans_id);
                
                	smsprebillBean.setCpId(cp_id);
                	smsprebillBean.setContentTypeId(content_type_id);              
                	smsprebillBean.setTelcoName(opr_name);
                
                	// From here on the bean's destination is the constructor's dest. The tenant
                	// lookup and the destination check in the balance stage read this value.
                	smsprebillBean.setDest(dest);
                
                	// via is the prefix passed to the pricing and MT-message utilities. It is
                	// rebuilt after later steps so it carries the bean's current merchant and
                	// transaction ids.
                	String via = "idea_54767:M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
                
                	logg = "M:"+msisdn+"|action:"+action+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
                
                	log.info(logg+"referal_url::"+referal_url);
                	smsprebillBean.setSMSBillingproviderUrl(referal_url);
                	
                	String imsi = "";
                                
                	// Carries the telco id. The validate-order partial-price call later reads it
                	// back through getMobileBean().getOp_id().
                	mb = new MobileBean();
                	mb.setOp_id(telco_id);
                	smsprebillBean.setMobileBean(mb);
            		     	            	  
                	if(msisdn != null && !msisdn.equals("")){   
                		via = "idea_54767:M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
                    
                	}
                    
                	logg = "M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
                
                	// Looks up the tenant for this telco and destination and stores the result on
                	// the bean. The proceed flag checked next decides whether circle lookup and
                	// pre-billing run.
                	SMSBillUtility.getTenant(con, telco_id, smsprebillBean.getDest(), logg, smsprebillBean, "dest", "");
                	log.info("TenantId : "+smsprebillBean.getTenantId()+" | Tenant Name : "+smsprebillBean.getDest());
                
                	via = "idea_54767:M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
                	logg = "M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
            	  
                 	/*Circle details and pre-billing validation*/
                	if(smsprebillBean.isProceed()){
            		
                 		/*Circle Details fetch*/
                	    String[] cz = CommonUtility.getCircleZoneDetails(smsprebillBean.getMSISDN(), smsprebillBean.getConnection());
                	    // Index 0 of the circle/zone result is used as the circle id and index 2
                	    // as the circle name. Index 1 is not read here.
                	    smsprebillBean.setCircleId(cz[0]);
                	    smsprebillBean.setCircleName(cz[2]);

                	    // Price, min price, merchant id, billing provider, user message and the
                	    // validate-order and proceed flags are all read from the bean after the
                	    // tenant lookup and this call; the method never sets them directly.
                	    SMSBillingProcessor.processSMSPreBilling(smsprebillBean);
                	    log.info("M: "+smsprebillBean.getMSISDN()+" | isFireValidateOrder : "+smsprebillBean.isFireValidateOrder());
	            		 	        		            		
                	 	// Validate-order requests are also marked so the callback fires.
                	 	if(smsprebillBean.isFireValidateOrder()){
                	 		smsprebillBean.setFireCB(true);
                	 	}
                	}
                	 
                	via = "idea_54767:M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
                	logg = "M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
            	       
                	// Main billing path. When pre-billing validation cleared proceed, control goes
                	// to the failure branches further down instead.
                	if(smsprebillBean.isProceed()){
            	  
	            		 String respMess = "";
	            	
	            	     /*Balance check and improved low balance retry mechanism*/
	            		 balanceCheck = true;
	            		 
	        		   	 // For validate-order requests whose merchant and telco have MP prices, a
	        		   	 // low-balance retry transaction is queued and the live balance check is
	        		   	 // skipped.
	        		   	 if(smsprebillBean.isFireValidateOrder()){
	        		 	  
	        		   		 isMPPriceExists = SMSBillUtility.isMPPricesExists(con,smsprebillBean.getLog_info(),smsprebillBean.getMerchantId()+"",telco_id+"",smsprebillBean.getBillingProviderID());
	        		 	  
	        		   		 if(isMPPriceExists){
	        		 		     IdeaLowBalanceRetry.insertIdeaLowBalanceRetryTransaction(con, smsprebillBean.getLog_info(), smsprebillBean.getMSISDN(), smsprebillBean.getTransId()+"", smsprebillBean.getPrice(), smsprebillBean.getMerchant_transId(),smsprebillBean.getUsrMsg());	
	        		 		     balanceCheck = false;
	        		   		 }
	        		   	 }
	        		 	
	        		   	 if(balanceCheck){	
	         	            
	            	     /*Get the agency min price*/	         	            		
	        		  	     double agency_min_price = smsprebillBean.getMinPrice();
	         	         
	        		  	     // "-1" is the marker for no partial price. When pricing does not
	        		  	     // apply or no partial price is found, the balance check below is
	        		  	     // skipped and the price stays as set during pre-billing.
	        		  	     String partialPrice = "-1";
	         	
	        		  	     log.info("isPartialPriceApplll : "+smsprebillBean.isPriceAppl());	         			        	
	         			      
	        		  	     if(smsprebillBean.isPriceAppl()){
	        		  	    	 
	        		  	    	 if(smsprebillBean.isFireValidateOrder()){
	        		  	    		 // Validate-order requests derive the partial price from the
	        		  	    		 // bean's min price. Other requests use the tenant-based
	        		  	    		 // partial-price lookup.
	        		  	    		 partialPrice = IdeaBillingUtility.getIdeaSMSPPOnMinPrice(smsprebillBean.getPrice(), smsprebillBean.getMobileBean().getOp_id(),smsprebillBean.getMSISDN(), smsprebillBean.getLog_info(), smsprebillBean.getMinPrice()+"",smsprebillBean.getBillingProviderID(),con);
	        		  	    	 }
	        		  	    	 else{
	        		  	    		 partialPrice = IdeaBillingUtility.getIdeaSMSPartialPrices(smsprebillBean.getPrice(), telco_id, msisdn, via, con, smsprebillBean.getTenantId(),smsprebillBean.getBillingProviderID());
	        		  	    	 }
	        		  	     }
	         		
	        		  	     log.info(logg+"|partialPrice:"+partialPrice+"|pp_applicable:"+smsprebillBean.isPriceAppl()+"|agency_min_price:"+agency_min_price);
					        
	        		  	     // Only destination 54767 runs the balance check. 12345 only logs, and
	        		  	     // any other destination is logged as invalid. Both still continue to
	        		  	     // the action record and keyword lookup.
	        		  	     if(smsprebillBean.getDest().equals("54767")){	
					    
	        		  	    	 if(!partialPrice.equals("-1")){
				        				        
	        		  	    		 ParamsBean pb = new ParamsBean();
	        		  	    		 // Fixed IMSI value and the bean's billing provider, passed to
	        		  	    		 // checkBalance through ParamsBean.
	        		  	    		 pb.setImsiVal("1111111111111111");
	        		  	    		 pb.setBillingProviderId(smsprebillBean.getBillingProviderID());
					        	   		 
	        		  	    		 IdeaIBMBillingProcessor ob = new IdeaIBMBillingProcessor();
	        		  	    		 // The response is a "$"-separated string. split takes a
	        		  	    		 // regex, so the dollar sign is escaped. Token 1 is read as
	        		  	    		 // the status and token 4 as a price. For example,
	        		  	    		 // "a$Success$b$c$7.5" gives status Success and price 7.5.
	        		  	    		 respMess = ob.checkBalance(dsource, msisdn, Double.parseDouble(smsprebillBean.getPrice()), "TNBGames", "0000", "", 99, partialPrice, telco_id, 0, 0, "", "", 0, "", "", "", "", via, smsprebillBean.getTransId(),0,"",0,"","",pb);
	        		  	    		 log.info(logg+"|respMess:"+respMess);
	        		  	    		 String[] tokens = respMess.split("\\$");

	        		  	    		 // Accepted when there are at least five tokens and the status
	        		  	    		 // is Success, or when the status is NoBal on a validate-order
	        		  	    		 // request. A validate-order NoBal with fewer tokens falls to
	        		  	    		 // the next branch.
	        		  	    		 if(tokens != null && tokens.length > 4 && (tokens[1].equals("Success") || (tokens[1].equals("NoBal") && smsprebillBean.isFireValidateOrder()))){
	        		  	    			 
	        		  	    			 String price = tokens[4];
	        		  	    			 double dprice = Double.parseDouble(price);

	        		  	    			 // For validate-order requests, a returned price at or
	        		  	    			 // below the min price is raised to the min price, and a
	        		  	    			 // row with bill_status 'N' is written to
	        		  	    			 // request_idea_min_escape. For example, min 2.0 and
	        		  	    			 // returned 1.5 give dprice 2.0.
	        		  	    			 if(smsprebillBean.isFireValidateOrder() && dprice <= smsprebillBean.getMinPrice()){
	        		  	    				 log.info(smsprebillBean.getLog_info()+" | Agency Minimum price or request price grater than partial price"+"|agency_min_price:"+smsprebillBean.getMinPrice()+"|price:"+price+"|Bill Request Min Price :"+smsprebillBean.getMinPrice());	        		  	    				 
	        		  	    				 dprice = smsprebillBean.getMinPrice();	        		  	    				 
	        		  	    				 String updateRequestTemp = "insert into request_idea_min_escape (msisdn,time_of_req,trans_id,order_id,bill_status) VALUES (?,?,?,?,'N')";
	        		  	    				 
	        		  	    				 log.info(smsprebillBean.getLog_info()+" | updateRequestTemp:"+updateRequestTemp);
	        		  	    				 ps = con.prepareStatement(updateRequestTemp);
	        		  	    				 ps.setString(1, String.valueOf(smsprebillBean.getMSISDN()));
	        		  	    				 // Stores Helper.getnw()'s value as a string in
	        		  	    				 // time_of_req.
	        		  	    				 ps.setString(2, String.valueOf(Helper.getnw()));
	        		  	    				 ps.setString(3, String.valueOf(smsprebillBean.getTransId()));
	        		  	    				 ps.setString(4, String.valueOf(smsprebillBean.getMerchant_transId()));
			                                 ps.executeUpdate();
			                                 if(ps!=null){
					                         		ps.close();
					                         		ps = null;
					                         	}
	        		  	    			 }
					            
	        		  	    			 // agency_min_price was read from the same getMinPrice
	        		  	    			 // before the check. For example, a non-validate request
	        		  	    			 // with min 5.0 and returned price 3.0 sends the
	        		  	    			 // low-balance MT message and stops with error 1000.
	        		  	    			 if(dprice	< agency_min_price){
	        		  	    		 	
	        		  	    		 		/*Force sending the low balance message*/
	        		  	    		 		String low_bal_message = SMSBillUtility.getDefaultPSMSMTLowBalanceMsg(con, smsprebillBean.getMerchantId()+"", via);	
	                   	 
	        		  	    		 		// The low-balance text is sent to the subscriber as an
	        		  	    		 		// MT message before the early return.
	        		  	    		 		String strResponse = IdeaBillingUtility.processMTMessage(con, msisdn, telco_id, transid, low_bal_message,"", "", "",smsprebillBean.getBillingProviderID());
	         		   	 
	        		  	    		 		log.info(logg+"|Agency Minimum price or request price grater than partial price"+"|agency_min_price:"+agency_min_price+"|price:"+price+"|Bill Request Min Price :"+smsprebillBean.getMinPrice()+"|low_bal_message:"+low_bal_message+"|strResponse:"+strResponse);
	         		   	 
	        		  	    		 		if(smsprebillBean.isFireValidateOrder()){	          		   	 	                 
	        	           	             	smsprebillBean.setProceed(false);         
	        	           	             	smsprebillBean.setErrorCode("B104");
	        	           	             	smsprebillBean.setErrorMSG(WipayErrorCodes.getError("B104"));        	           	     
	        	           	             	// Returns right away. The finally block closes the
	        	           	             	// connection, and no keyword lookup or billing
	        	           	             	// happens.
	        	           	             	return;    
	        		  	    		 	
	        		  	    		 		}
	        		  	    		 		else{
	        		  	    		 			smsprebillBean.setProceed(false);         
	        		  	    		 			smsprebillBean.setErrorCode("1000");
	        		  	    		 			smsprebillBean.setErrorMSG("Low Balance");        	           	     
	        		  	    		 			return;
	           	                
	        		  	    		 		}
	        		  	    			 }else{  
	        		  	    				 
	        		  	    				 log.info(logg+"|Setting user balance as Max Price:User balance:"+dprice);
		           	        			 
	        		  	    				 // The price from the balance response becomes both
	        		  	    				 // the max price and the request price. For example,
	        		  	    				 // 7.5 gives maxPrice 7.5 and price "7.5", and the
	        		  	    				 // keyword lookup below then uses 7.5.
	        		  	    				 smsprebillBean.setMaxPrice(dprice);
						        	          
	        		  	    				 smsprebillBean.setPrice(dprice+"");
						        	          
						        	          
	        		  	    				 if(smsprebillBean.isFireValidateOrder()){
	        		  	    					 // For validate-order requests, the stored
	        		  	    					 // request_temp row gets the same adjusted price,
	        		  	    					 // matched by msisdn and trans_id.
	        		  	    					 String updateRequestTemp = "update request_temp set price = ? where msisdn = ? and trans_id = ?";
	        		  	    					 log.info(smsprebillBean.getLog_info()+"|updateRequestTemp:"+updateRequestTemp);
	        		  	    					 ps = con.prepareStatement(updateRequestTemp);
	        		  	    					 ps.setString(1, String.valueOf(dprice));
	        		  	    					 ps.setString(2, String.valueOf(smsprebillBean.getMSISDN()));
	        		  	    					 ps.setString(3, String.valueOf(smsprebillBean.getTransId()));
			                                 	ps.executeUpdate();
			                                 	if(ps!=null){
			                                 		ps.close();
			                                 		ps = null;
			                                 	}
	        		  	    				 }
						        	        
	        		  	    			 }
					            	
						            } else if(tokens != null && tokens.length > 1){						            
						            
						            	    // Any other status with at least two tokens defaults
						            	    // to "Failure". That message is used only by the
						            	    // non-validate NoBal case below.
						            	    error_message = "Failure";
				            	 
						            	    // A non-validate NoBal sends the low-balance MT
						            	    // message, sends a merchant callback with error 1000
						            	    // and returns.
						            	    if(tokens[1].equals("NoBal")){
						            	    	if(!smsprebillBean.isFireValidateOrder()){
						            	    
						            	    		error_message = "Low Balance";
			                   
						            	    		/*Force sending the low balance message*/
						            	    		String low_bal_message = SMSBillUtility.getDefaultPSMSMTLowBalanceMsg(con, smsprebillBean.getMerchantId()+"", via);	
						            	    		String strResponse = IdeaBillingUtility.processMTMessage(con,msisdn, telco_id, transid, low_bal_message,"", "", "",smsprebillBean.getBillingProviderID());
               				            	    
						            	    		log.info(logg+"|low_bal_message:"+low_bal_message+"|strResponse:"+strResponse);
						            	    		smsprebillBean.setProceed(false);
					            	    		 
						            	    		smsprebillBean.setErrorMSG(error_message);
						            	    		smsprebillBean.setErrorCode("1000");
						            	    	
						            	    		SMSBillUtility.sendMerchantcallback(smsprebillBean);
						            	    
						            	    		return;
						            	    	}
						            	    	else{
						            	    		// A validate-order NoBal with fewer than five tokens
						            	    		// is marked B104 but does not return. It continues
						            	    		// to the action record and keyword lookup with
						            	    		// proceed cleared.
						            	    		smsprebillBean.setErrorCode("B104");
			                     
						            	    		smsprebillBean.setErrorMSG(WipayErrorCodes.getError("B104"));
						            	    		
						            	    		smsprebillBean.setProceed(false);
						            	    	}
						            	    }                		          
	        
	        		  	    		  	// For validate-order requests, an "Exception" status from
	        		  	    		  	// the balance check is reported as pending (B001) instead
	        		  	    		  	// of as a failure.
	        		  	    		  	if(smsprebillBean.isFireValidateOrder()){
	        		  	    		  		if(tokens[1].equals("Exception")){
	        		  	    		  			//Pending Case
	        		  	    		  			smsprebillBean.setErrorCode("B001");
	        		  	    		  			smsprebillBean.setErrorMSG("Pending");
	        		  	    		  			smsprebillBean.setProceed(false);
	        		  	    		  		}                		
	        		  	    		  	}  		   		         		          
		           		   	        	
						            }
	        		  	    	
					    		}
	        		  	     }
			             	 else if(smsprebillBean.getDest().equals("12345")){
			             		 
			             		 // Destination 12345 has no balance check. It only logs and
			             		 // continues.
			             		 log.info(logg+" | Idea"+smsprebillBean.getDest()+" execution starts");			             				             		 
				             	 
			             	 }		             
			             	 else{
			             		log.info(logg+" | Invalid destination | dest : "+smsprebillBean.getDest()); 
			             	 }                 
	                      		            
			        			           	   	        		 
        		    	}//end of if(balanceCheck){
    
	        		 	// Records a BILLREQUEST action for every request that reaches this point,
	        		 	// including ones whose balance check cleared proceed.
	        		 	WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "BILLREQUEST", "SMS");	        		 	
	        		  
					   	// The keyword is chosen from the max price, telco, subscriber and billing
					   	// provider. An empty result means no keyword matched.
					   	mo_keyword = SMSBillUtility.getKeyword(smsprebillBean.getMaxPrice(), telco_id, smsprebillBean.getMSISDN(), "idea_54767"+action, smsprebillBean.getBillingProviderID(), smsprebillBean.getConnection());
				  	
					   	// action is overwritten, so every later "idea_54767"+action yields
					   	// "idea_54767_mt_billing:".
					   	action = "_mt_billing:";
					  
	            	 	log.info(action+"|M:"+msisdn+" |IP:"+remote_address+
		            		 	    " |transid:"+transid+
		            		 	    " |message:"+message+					  												  										
		            		 	    " |mo_keyword:"+mo_keyword+
		            		 	    " |sMSKeywordBean:"+sMSKeywordBean+
		            		 	    " |inputStream:"+body_payload
		            		 	    );
	            	 	
	            	 	// An empty keyword marks the request pending (B001) and clears proceed.
	            	 	// Such requests then skip billing and reach the price failure branch at
	            	 	// the end.
	            	 	if(mo_keyword.equals("")){
	            	 		log.info("M:"+msisdn+" - "+smsprebillBean.getLog_info()+" SMS keyword empty mo_keyword :  "+mo_keyword);
	            	 		smsprebillBean.setErrorCode("B001");
	            	 		smsprebillBean.setErrorMSG("Pending");
	            	 		smsprebillBean.setProceed(false);
	            	 	}
				  
	            	 	/**check mo_keyword is not empty then proceed **/
	            	 	if(!mo_keyword.equals("")){	 	        		      
	            				            	 		
	            	 		if(smsprebillBean.isProceed()){		
		            	 		
		            	 		/*STEP 1 : Send the Request Parameter to Service Provider */
		    				 	String url_resp = SMSCallbackUtility.getPreBillingSMSResponseFromServiceProvider(smsprebillBean.getMSISDN(), "idea_54767"+action, smsprebillBean, null, con, transid+"", Double.toString(smsprebillBean.getMaxPrice().doubleValue()), smsprebillBean.getMSG(),smsprebillBean.getTelcoId(),smsprebillBean.getTelcoName(),smsprebillBean.getContentName());
		    				 	
		    				 	// A null service-provider response is stored as an empty string.
		    				 	smsprebillBean.setUrlResp(url_resp != null ? url_resp : "");	   				 
		    					  	
		    				 	// Price details are resolved from the service-provider response on
		    				 	// the bean. proceed is checked again right after this call.
		    				 	SMSBillUtility.getPriceDetails(smsprebillBean, smsprebillBean.getDest());
            				 		 
		    				 	if(smsprebillBean.isProceed()){    	            		    
	            		      
		    				 		String logg1 = "M: "+msisdn+" : order_id:"+smsprebillBean.getMerchant_transId()+" - trans_id:"+transid;
    	            	       	            	            	       
			    					try{	    					
	    	            				// A failure to store the temporary request is logged, and
	    	            				// billing still goes ahead.
	    	            				SMSBillUtility.storeRequestTemp(smsprebillBean);	    	            					    	             	    				    
			    					}
	    	            			catch(Exception e){
	    	            				log.error(logg1+"- Ex : "+e);
	    	            				e.printStackTrace();
	    	            			}
	    	            									
			      						// Closes the shared connection before the billing request.
			      						// The finally block then finds con null and skips it.
			      						try{
	    	               					     if(con != null){
	    	               					    	 con.close();
	    	               					    	 con = null;
	    	               					    }	    		 
	    	               				}
	    	               				catch(SQLException e){
			    	            		    log.error("Ex:"+e);
			    	            		    e.printStackTrace();    	            		    
			    	            	  	}
								  
			    					/*Just log all the params*/
			              	 		log.info(
	    	            		    		 "BillReq:  :M: "+msisdn +               
	    	            		    		 " :op_id: "+telco_id +             
	    	            		    		 " :mid: "+smsprebillBean.getMerchantId() +            
	    	            		    		 " :order_id: "+smsprebillBean.getMerchant_transId() +     
	    	            		    		 " :tx_id: "+smsprebillBean.getTransid() +               
	    	            		    		 " :billing_tx_id: "+smsprebillBean.getTransid() +       
	    	            		    		 " :price: "+smsprebillBean.getMaxPrice()
	    	            		    		 );				     
			              	 	   	    	               	    	                  
	    	            		    // The third argument is the current hour of day, for example
	    	            		    // "14" for 2 p.m.
	    	            		    LogUtility.printLog("idea_54767]318", "BillingRequest:", (Calendar.getInstance().get(Calendar.HOUR_OF_DAY))+"", msisdn, telco_id+"", smsprebillBean.getMerchantId()+"", smsprebillBean.getMerchant_transId(), smsprebillBean.getTransid()+"", smsprebillBean.getTransid()+"", smsprebillBean.getMaxPrice()+"");    	            		    	    
			    					
			    					/*Inserting Transaction record*/
			    					SMSBillUtility.insertTxRecords(logg,smsprebillBean.getMSISDN(),smsprebillBean.getTransid()+"",smsprebillBean.getMaxPrice()+"",smsprebillBean.getMerchant_transId(),telco_id+"",smsprebillBean.getMerchantId()+"");
			    					//call mo billing
										
										String usr_msg = url_resp;
										
										// The service-provider response is the default user
										// message. Validate-order requests send the bean's own
										// user message instead.
										if(smsprebillBean.isFireValidateOrder()){
											usr_msg = smsprebillBean.getUsrMsg();
										}
				            	                    	    
				            	       	IdeaIBMBillingProcessor iibmbp = new IdeaIBMBillingProcessor();
				            	  			    	
				            	       	// Uses the dest field passed to the constructor, not the
				            	       	// bean's destination.
				            	       	if(dest.equals("54767")){
				            	  		
					            	       	// Sends the billing request with the keyword and the
					            	       	// literal strings "content_desc" and "content_type".
					            	       	bill_response = iibmbp.processSMSBilling(dsource, msisdn, telco_id, smsprebillBean.getTransId(),mo_keyword,"content_desc","content_type",usr_msg,smsprebillBean.getBillingProviderID());					    		
					    				    
					    		         	log.info(smsprebillBean.getLog_info()+" | bill_response:"+bill_response);
					    			       	
					    			       	if(smsprebillBean.isFireValidateOrder()){
					    			       	
					    			       		// Token 2 of the "$"-separated billing response is
					    			       		// checked for a failure reason. A response with
					    			       		// fewer than three tokens throws inside the try and
					    			       		// is only logged.
					    			       		String[] resp_tokens = bill_response.split("\\$");
					
					    			       		String lfc_action = "";
					    			       		String lfc_status = "";
					    			       	
					    			       		try{
					    			       			// Socket, SSL-handshake and timeout texts are
					    			       			// classed as NETWORK_ERROR, with the token itself as
					    			       			// the status.
					    			       			if(resp_tokens[2].contains("SocketException") || resp_tokens[2].contains("SocketTimeoutException") || resp_tokens[2].contains("SSLHandshakeException") || resp_tokens[2].contains("connect timed out") || resp_tokens[2].contains("Read timed out")){    					    			       			
					    			       				lfc_action = "NETWORK_ERROR";
					    			       				lfc_status = resp_tokens[2];
					    			       			}
					    			       			else if(resp_tokens[2].contains("403")){
					    			       				// A token containing "403" is classed as BILLERROR,
					    			       				// and the transaction record is updated with that
					    			       				// text as its status.
					    			       				lfc_action = "BILLERROR";
					    			       				lfc_status = resp_tokens[2];					    		         			
					    		         			
					    			       				SMSBillUtility.updateTxRecords(smsprebillBean.getLog_info(),smsprebillBean.getMSISDN(),smsprebillBean.getTransId()+"",lfc_status,lfc_status, con);
					    			       			}
					    			       		
					    			       			// An action is stored only when one of the two
					    			       			// classifications above matched.
					    			       			if(lfc_action != null && !lfc_action.equals("")){
					    			       				WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, lfc_action, lfc_status);	 	        	 					    			       	   				    	   			   
					    			       			}
					    			       		
					    			       		}
					    			       		catch(Exception e){
					    			       			log.error("Exception while parsing idea sms billing response : "+e);
					    			       			e.printStackTrace();
					    			       		}
					    			       	
					    			       		// After billing, validate-order requests are always
					    			       		// reported to the merchant as pending (B001),
					    			       		// whatever the billing response said.
					    			       		smsprebillBean.setErrorCode("B001");
					    			       		smsprebillBean.setErrorMSG("Pending");
					    			       		SMSBillUtility.sendMerchantcallback(smsprebillBean);
					    			       	}
				
				            	        	            	            	 					    		
				            	       	}
				            	       	else if(dest.equals("12345")){
				            	  			    		    	            	  			    		
				            	  			    		   // Destination 12345 billing. The return value is not
				            	  			    		   // used here.
				            	  			    		   iibmbp.processIdea12345PSMSBilling(dsource, msisdn, telco_id, smsprebillBean.getTransId(), mo_keyword, "content_desc", "content_type", usr_msg);	            	  			    			
				            	  		   		}
				            	  		   		else{
				            	  			    log.info(smsprebillBean.getLog_info()+" | Invalid destination");
				            	  			}		    	
		    				 		}else{
		    				 			// Price details cleared proceed. A non-validate request
		    				 			// gets a callback with error 1000 and returns. A
		    				 			// validate-order request is marked B101, recorded as
		    				 			// INPUTERROR and given a callback.
		    				 			if(!smsprebillBean.isFireValidateOrder()){
		    				 				smsprebillBean.setErrorCode("1000");
					     	    		 									     	   										 	    							 
		    				 				SMSBillUtility.sendMerchantcallback(smsprebillBean);									 	    							 										 	    							 				 									
		    				 				log.info(" M:"+smsprebillBean.getMSISDN()+" | Invalid request..");			
		    				 				return;
		    				 			}
		    				 			else{
		    				 				smsprebillBean.setErrorCode("B101");
		       	    		 		   			smsprebillBean.setErrorMSG(WipayErrorCodes.getError("B101"));
		       	    		 		   			WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "INPUTERROR", smsprebillBean.getErrorCode());
		       	    		 		   			SMSBillUtility.sendMerchantcallback(smsprebillBean);
		    				 			}
		    				 		}
			             
	            	 			}
	            	 			else{
	            	 				// proceed was cleared before this point, for example by the
	            	 				// balance check. A validate-order request records BILLERROR
	            	 				// with its current code and sends a callback. Otherwise the
	            	 				// code becomes 1000, and both the merchant callback and the
	            	 				// post-billing service-provider response are sent.
	            	 				if(smsprebillBean.isFireValidateOrder()){
	            	 					WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "BILLERROR", smsprebillBean.getErrorCode());		   		    		 		   			
	     	    		 		   			SMSBillUtility.sendMerchantcallback(smsprebillBean);	
	            	 				}
	            	 				else{
	            	 					log.info(" M:"+smsprebillBean.getMSISDN()+" | Validation Failed.. : Error Code : "+smsprebillBean.getErrorCode()+" : Error Message : "+smsprebillBean.getErrorMSG());
	            	 					smsprebillBean.setErrorCode("1000");
	    	            	 			SMSBillUtility.sendMerchantcallback(smsprebillBean);
	            	 					SMSCallbackUtility.SendPostBillingSMSResponseFromServiceProvider(smsprebillBean.getMSISDN(), "idea_54767"+action, smsprebillBean, null, con, transid+"", smsprebillBean.getPrice(), smsprebillBean.getMSG(),smsprebillBean.getTelcoId(),smsprebillBean.getTelcoName(),"");
	            	 				}
	            	 			}
		    				 								 
	            	 		}else{
	            	 			// No keyword was found. Non-validate requests get a callback with
	            	 			// 1000 and "Invalid Price". Validate-order requests keep the
	            	 			// pending B001 set above and get no callback here.
	            	 			if(!smsprebillBean.isFireValidateOrder()){
	            	 				smsprebillBean.setErrorCode("1000");
	            	 				smsprebillBean.setErrorMSG("Invalid Price");
				        	   		log.error(" M:"+smsprebillBean.getMSISDN()+" | Validation Failed.. : Error Code : "+smsprebillBean.getErrorCode()+" : Error Message : "+smsprebillBean.getErrorMSG());
				        	   		SMSBillUtility.sendMerchantcallback(smsprebillBean);	
				        	   		return;
	            	 			}
	            	 		 	
	            	 		 }
				            	    	           		   
		            	}
			           
	            	 /************************pre-billing validation failed************************/
		            	else if(smsprebillBean.isFireValidateOrder()){
		            		
		            		// Pre-billing validation failed on a validate-order request. B104 is
		            		// recorded as LOW_BAL_BLOCKED, and every other code as INPUTERROR.
		            		if(smsprebillBean.getErrorCode().equalsIgnoreCase("B104")){
		            			WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "LOW_BAL_BLOCKED", smsprebillBean.getErrorCode());
		            		}
		            		else{
		            			WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "INPUTERROR", smsprebillBean.getErrorCode());
		            		}
		            		
		            		// A non-empty user message replaces the error with V059 before the
		            		// callback. The same message is then sent to the subscriber as an MT
		            		// message below.
		            		if(!smsprebillBean.getUsrMsg().equals("")){
		            			smsprebillBean.setErrorCode("V059");
		            			smsprebillBean.setErrorMSG("Validate order failed.");
		            		}
		            		
		            		SMSBillUtility.sendMerchantcallback(smsprebillBean);
		            		
		            		// Opens a fresh connection only if con is null at this point.
		            		if(con == null){
		            			con = CommonUtility.getConnection();
		            		}
		            		
		            		if(!smsprebillBean.getUsrMsg().equals("")){
		            			log.info("Process MTMessage with only user message | M:"+smsprebillBean.getMSISDN()+" | TELCO_ID : "+telco_id+" | transid : "+transid+" | Billing Provider ID : "+smsprebillBean.getBillingProviderID()+" | UserMsg : "+smsprebillBean.getUsrMsg());
		            			IdeaBillingUtility.processMTMessage(con, smsprebillBean.getMSISDN(), telco_id, transid, smsprebillBean.getUsrMsg(), "", "", "", smsprebillBean.getBillingProviderID());
		            		}
		            	}
		            	else{
		            		log.info(" M:"+smsprebillBean.getMSISDN()+" | Validation Failed.. : Error Code : "+smsprebillBean.getErrorCode()+" : Error Message : "+smsprebillBean.getErrorMSG());
		            		
		            		// V037 is recorded as a DUPLICATE_BLOCKED action. The callback for
		            		// every non-validate failure then carries 1000, whatever the original
		            		// code was.
		            		if(smsprebillBean.getErrorCode().equalsIgnoreCase("V037")){
		            			WiPayActionDAO.storeSMSWiPayAction(smsprebillBean, "DUPLICATE_BLOCKED", smsprebillBean.getErrorCode());
		            		}
		            		
		            		smsprebillBean.setErrorCode("1000");
		            		SMSBillUtility.sendMerchantcallback(smsprebillBean);
		            	}
	            	
	            	// Closes the connection at the end of the normal path. Early returns and
	            	// exceptions rely on the finally block instead.
	            	try{
	            		if(con != null){
	            			con.close();
	            			con = null;
	            		}
	            	}
	            	catch(Exception e){
	            		log.error("Exception while closing connection in processIdeaPSMSRequest : "+e);
	            		e.printStackTrace();
	            	}
	        			
	        }
	        catch (Exception e) {
	            // Any exception in the stages is logged with the local prefix, and the method
	            // returns normally to run.
	            log.error(logg+"|Exception in processIdeaPSMSRequest method in Idea54767PSMSRequestThread : " + e);		            		            
	            e.printStackTrace();
	        }
			finally {
	            // Releases whatever is still open after early returns or exceptions. For example,
	            // a statement whose executeUpdate threw is still set here and gets closed.
	            try {	            		
	            	if(rs != null){
	            		rs.close();
	            		rs = null;
	            	}
	            	if(ps != null){
	            		ps.close();
	            		ps = null;
	            	}
	            	if(con != null){
	            		con.close();
	            		con = null;
	            	}
	            }
	            catch (Exception e) {
	                log.error("Exception while releasing resources : "+e);
	                e.printStackTrace();
	            }
	        }
		}//end of processIdeaPSMSRequest method
	
}//end of Idea54767PSMSRequestThread class
