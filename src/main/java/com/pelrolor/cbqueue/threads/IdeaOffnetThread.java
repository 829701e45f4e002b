/*
 * Handles one SMS billing request on its own thread: the constructor copies the request fields,
 * and run times a single pass of processIdeaPSMSRequest and logs how long it took. That method
 * opens a database connection, looks up the operator's group id and fills an SMSPreBillBean. The
 * bean then passes through tenant lookup, pre-billing, partial-price selection, a service-provider
 * call and price checks, and the bean's proceed flag is checked again after each stage. When every
 * check passes and the destination is one of two shortcodes, it calls the billing processor, maps
 * the '$'-separated reply to a status, records history and action rows and sends the merchant
 * callback. Each failing stage instead records its own history and action and sends an error
 * callback.
 */
package com.pelrolor.cbqueue.threads;

import com.pelrolor.cbqueue.DAO.HistoryEventsDAO;
import com.pelrolor.cbqueue.beans.MobileBean;
import com.pelrolor.cbqueue.beans.ParamsBean;
import com.pelrolor.cbqueue.beans.SMSBillBean;
import com.pelrolor.cbqueue.beans.SMSKeywordBean;
import com.pelrolor.cbqueue.beans.SMSPreBillBean;
import com.pelrolor.cbqueue.billing.IdeaBillingUtility;
import com.pelrolor.cbqueue.billing.IdeaIBMBillingProcessor;
import com.pelrolor.cbqueue.billing.IdeaLowBalanceRetry;
import com.pelrolor.cbqueue.billing.SMSBillingProcessor;
import com.pelrolor.cbqueue.utils.CallbackUtility;
import com.pelrolor.cbqueue.utils.CommonUtility;
import com.pelrolor.cbqueue.utils.HistoryEvents;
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
 * Holds the data for one request, set by the argument constructor; processIdeaPSMSRequest
 * overwrites the action field, so each instance is built for a single run.
 */
public class IdeaOffnetThread extends Thread
{
	
	/**
	 * Assigned by init, which the argument constructor calls before anything else, so run and the
	 * processing method can log.
	 */
	Logger log=null;	
	public void init(){
				log=Logger.getLogger("IdeaOffnetThread");
				log.setLevel(Level.INFO);
				
	}
	String msisdn="",message="",shortcode="",cp_id="";
	long transid=0;
	String body_payload="",content_type_id="",action="",referal_url="";
	String remote_address="";
	String logg="";
	String dest="";
	/**
	 * Passed as the first argument to processBilling; the billing processor gets this name rather
	 * than the open connection.
	 */
	String dsource="java:/WiPay";
	/**
	 * Filled from the constructor's unique_id argument and later stored as the bean's merchant
	 * trans id, which doubles as the order id in logs, ParamsBean and callbacks.
	 */
	String merchant_trans_id="";
	String unique_id="";
	/**
	 * Copied into both the pre-bill bean and the ParamsBean sent to billing.
	 */
	int node=0;
	public IdeaOffnetThread()
	{
		
	}
	public IdeaOffnetThread(String msisdn,String message,String shortcode,String cp_id,long transid,String body_payload,String content_type_id,String action,String referal_url,String remote_address,String dest,String unique_id,int node)
	{
		init();
		this.msisdn=msisdn;
		this.message=message;
		this.shortcode=shortcode;
		this.cp_id=cp_id;
		this.transid=transid;
		this.body_payload=body_payload;
		this.content_type_id=content_type_id;
		this.action=action;
		this.referal_url=referal_url;
		this.remote_address=remote_address;
		this.dest=dest;
		this.merchant_trans_id=unique_id;
		this.node=node;
		// Prefix used only by run for its timing and error lines; the transid value fills both the
		// OrderId and TransId slots.
		logg = "idea_54767 | Idea54767PSMSRequestThread | M:"+msisdn+"|OrderId:"+transid+"|TransId:"+transid+"|dest:"+dest+" | node: "+node;
	
	}
	@Override
	  public void run() {
		try {	
			// t1 and t2 bracket the whole processing pass; t1 - t2 is negative, so Math.abs turns
			// it into elapsed milliseconds, e.g. t1=1000, t2=1250 logs RT:250.
			java.sql.Timestamp t1 = new java.sql.Timestamp(new Date().getTime());
			processIdeaPSMSRequest();
			java.sql.Timestamp t2 = new java.sql.Timestamp(new Date().getTime());
			log.info(logg+" | RT:"+Math.abs(t1.getTime()-t2.getTime()));
		} 
		catch(Exception e) 
		{
			// Anything thrown out of processing is only logged here, so the thread ends quietly
			// and no callback is sent from this level.
			log.error(logg+" | Exception in run method in Idea54767PSMSRequestThread : "+e);
			e.printStackTrace();
		}
	
		  }
	  
	public void processIdeaPSMSRequest() {

		DataSource ds = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		MobileBean mb = null;
		
		// This local logg shadows the field, so every later logg assignment in this method changes
		// only the local copy.
		String logg="idea_54767:M:"+msisdn+"|OrderId:"+transid+"|TransId:"+transid+"|";
				// Only used to carry the operator message from the billing reply into the
				// bill-result history row.
				SMSBillBean smsBillBean = new SMSBillBean();
		try{
			
			con = CommonUtility.getConnection();
			
			String opr_name = "Idea";
			// Stays 0 when no group row matches or the lookup throws; the catch below lets
			// processing go on with that 0.
			int telco_id = 0;
			
			try{
				String query = "select group_id, group_name from groups where group_name ='"+opr_name+"'";
				ps = con.prepareStatement(query);
				rs = ps.executeQuery();
				// Only the first matching row is read.
				if(rs.next()){
					telco_id = rs.getInt("group_id");
				}
				// Statement and result set are closed and nulled here so the finally block does
				// not close them a second time.
				if(rs!=null){
					rs.close();
					rs = null;
				}
				if(ps!=null){
					ps.close();
					ps = null;
				}
			}catch(Exception e){
				log.error("Exception while getting telco Id : "+e);
				e.printStackTrace();
			}
	
			SMSKeywordBean sMSKeywordBean = null;
			SMSPreBillBean smsprebillBean = new SMSPreBillBean();
			
			java.sql.Timestamp requestTime = new java.sql.Timestamp(new Date().getTime());
			// Drops the sub-second part, so the request time is stored in whole seconds.
			requestTime.setNanos(0);
			
			
			{
			smsprebillBean.setMSISDN(msisdn!=null?msisdn:"");
			smsprebillBean.setMSG(message!=null?message:"");
			// This destination is replaced by setDest(dest) a few lines below, so the dest field
			// is what the bean finally holds.
			smsprebillBean.setDest(shortcode!=null?shortcode:"54767");
			
			
			smsprebillBean.setRequestTime(requestTime);
			// Later utilities read the connection from the bean, e.g. the circle lookup uses
			// getConnection().
			smsprebillBean.setConnection(con);
			
			smsprebillBean.setTransId(transid);
			
			smsprebillBean.setNode(node);
			
			smsprebillBean.setMerchant_transId(merchant_trans_id);
			smsprebillBean.setCpId(cp_id);
			smsprebillBean.setContentTypeId(content_type_id);
			smsprebillBean.setTelcoName(opr_name);
			smsprebillBean.setDest(dest);
			
			String via = "idea_54767:M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
			logg = "M:"+msisdn+"|action:"+action+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"| shortcode: "+smsprebillBean.getDest();
			
			log.info(logg+"referal_url::"+referal_url);
			smsprebillBean.setSMSBillingproviderUrl(referal_url);
			String imsi = "";
			mb = new MobileBean();
			// The operator id travels on the MobileBean and is read back later through
			// getMobileBean().getOp_id().
			mb.setOp_id(telco_id);
			smsprebillBean.setMobileBean(mb);
			
			
																
			{
				try{
					// The request event is stored before any validation, with the raw body as
					// detail; a failure to store it is only logged.
					HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.SMSBILLREQUEST.toString(), HistoryEvents.SMSBILLREQUEST.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode() , body_payload);
				}catch(Exception e){
					log.error("Exception while storing history event BILLREQUEST SUCCESS : "+e);
					e.printStackTrace();
				}
			}
			
			// Without braces, only the via assignment depends on this check; the logg line after
			// it always runs.
			if(!(msisdn==null || msisdn.equals("")))
			via = "idea_54767:M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
			logg = "M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
			
																					
			// Fills the bean's tenant details from telco_id and the destination; the proceed flag
			// tested next gates every later stage.
			SMSBillUtility.getTenant(con, telco_id,smsprebillBean.getDest(),logg,smsprebillBean, "dest","");
			log.info("TenantId : "+smsprebillBean.getTenantId()+" | Tenant Name : "+smsprebillBean.getDest());
			
			// via and logg are rebuilt from the bean after each stage so they show whatever ids
			// the preceding calls left there.
			via = "idea_54767:M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
			logg = "M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
			if(smsprebillBean.isProceed()){
				// The circle lookup returns an array whose index 0 is stored as circle id and
				// index 2 as circle name.
				String cz[] = CommonUtility.getCircleZoneDetails(smsprebillBean.getMSISDN(), smsprebillBean.getConnection());
				smsprebillBean.setCircleId(cz[0]);
				smsprebillBean.setCircleName(cz[2]);
				SMSBillingProcessor.processSMSPreBilling(smsprebillBean);
				log.info("M: "+smsprebillBean.getMSISDN()+" | isFireValidateOrder : "+smsprebillBean.isFireValidateOrder());
				// Validate-order requests also get the callback flag set.
				if(smsprebillBean.isFireValidateOrder()){
					smsprebillBean.setFireCB(true);
				}
			}
			
			via = "idea_54767:M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
			logg = "M:"+msisdn+"|OrderId:"+smsprebillBean.getMerchant_transId()+"|TransId:"+smsprebillBean.getTransId()+"|";
			
			
			// Tested again because processSMSPreBilling runs between the two checks and its result
			// decides the branch.
			if(smsprebillBean.isProceed()){
				{
					try{
						HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.PREBILL_VALIDATION.toString(), HistoryEvents.PREBILL_VALIDATION.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
						log.info("short code is:::::"+smsprebillBean.getDest());
					}catch(Exception e){
						log.error("Exception while storing history event PREBILL_VALIDATION SUCCESS : "+e);
						e.printStackTrace();
					}
				}
			
				double agency_min_price = smsprebillBean.getMinPrice();
				// Stays "-1" when price applicability is off, and that value is then passed to
				// processBilling.
				String partialPrice = "-1";
				
				log.info("isPartialPriceApplll : "+smsprebillBean.isPriceAppl());
				if(smsprebillBean.isPriceAppl()){

					// Validate-order requests derive partial prices from the minimum price; other
					// requests use the tenant-based partial price list.
					if(smsprebillBean.isFireValidateOrder()){
						partialPrice = IdeaBillingUtility.getIdeaSMSPPOnMinPrice(
							smsprebillBean.getPrice(),						
							smsprebillBean.getMobileBean().getOp_id(),
							smsprebillBean.getMSISDN(), smsprebillBean.getLog_info(),
							smsprebillBean.getMinPrice()+"",
							smsprebillBean.getBillingProviderID(),con);
					}else{
						partialPrice = IdeaBillingUtility.getIdeaSMSPartialPrices(
								smsprebillBean.getPrice(),
								telco_id,msisdn,
								via, con,
								smsprebillBean.getTenantId(), smsprebillBean.getBillingProviderID());
					}

					boolean balanceCheck = true;
					
					if(smsprebillBean.isFireValidateOrder()){
					
						// For validate-order, if multi-price entries exist for this merchant,
						// telco and provider, a low-balance retry row is inserted and partialPrice
						// is replaced by the concatenated list from getMPPricesConcat.
						boolean isMPPriceExists = SMSBillUtility.isMPPricesExists(con, smsprebillBean.getLog_info(),
								smsprebillBean.getMerchantId()+"", telco_id+"", smsprebillBean.getBillingProviderID());
	
						if(isMPPriceExists){
							IdeaLowBalanceRetry.insertIdeaLowBalanceRetryTransaction(con, smsprebillBean.getLog_info(),
									smsprebillBean.getMSISDN(), smsprebillBean.getTransId()+"", smsprebillBean.getPrice(),
									smsprebillBean.getMerchant_transId(),
									smsprebillBean.getUsrMsg());
							
							balanceCheck = false;
							partialPrice = SMSBillUtility.getMPPricesConcat(con, logg, smsprebillBean.getMerchantId()+"",
									telco_id+"",smsprebillBean.getMinPrice()+"",smsprebillBean.getPrice()+"", smsprebillBean.getBillingProviderID(), smsprebillBean.getTenantId());
						}
					}
				}
				
				
				{
					log.info(logg+"|partialPrice:"+partialPrice+"|pp_applicable:"+smsprebillBean.isPriceAppl()+
							"|agency_min_price:"+agency_min_price);
					
				}
				
				// The bill-request action row is written before the provider call, whatever its
				// outcome.
				WiPayActionDAO.storeSMSWiPayAction(smsprebillBean,"BILLREQUEST", "SMS");
				// From here on the action field is the suffix added to the channel tag for
				// provider calls, so the constructor's action appears only in earlier log lines.
				action="_mt_billing:";
				
				{
					log.info(action+"|M:"+msisdn+" |IP:"+remote_address+" |transid:"+transid+" |message:"+message+" | sMSKeywordBean:"+sMSKeywordBean+" |inputStream:"+body_payload);
				}
				
				
				{
					if(smsprebillBean.isProceed()){
						// The provider response is stored on the bean, with null turned into an
						// empty string; the max price is sent as a decimal string.
						String url_resp = SMSCallbackUtility.getPreBillingSMSResponseFromServiceProvider(smsprebillBean.getMSISDN(), "idea_54767"+(action), smsprebillBean,null,con,transid+"",Double.toString(smsprebillBean.getMaxPrice().doubleValue()),smsprebillBean.getMSG(),smsprebillBean.getTelcoId(),smsprebillBean.getTelcoName(),smsprebillBean.getContentName());
						smsprebillBean.setUrlResp(url_resp!=null?url_resp:"");
						
						// getPriceDetails runs before the proceed re-check, so its result decides
						// between billing and the price-failure branch.
						SMSBillUtility.getPriceDetails(smsprebillBean, smsprebillBean.getDest());
						if(smsprebillBean.isProceed()){
							String logg1 = "M: "+msisdn+" : order_id:"+smsprebillBean.getMerchant_transId()+" - trans_id:"+transid;
							try{
								HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.PRICE_VALIDATION.toString(), HistoryEvents.PRICE_VALIDATION.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
							}catch(Exception e){
								log.error("Exception while storing history event PRICE_VALIDATION SUCCESS : "+e);
								e.printStackTrace();
							}
								
							try{
								// A failure to store the temporary request is logged and billing
								// still goes ahead.
								SMSBillUtility.storeRequestTemp(smsprebillBean);
							}catch(Exception e){
								log.error(logg1+"- Ex : "+e);
								e.printStackTrace();
							}
							
							try{
								// The connection is closed before the billing call and reopened
								// right after it, so none is held while processBilling runs.
								if(con!=null){
									con.close();
									con = null;
								}
							}catch(SQLException e){
								log.error("Ex:"+e);
								e.printStackTrace();
							}
							log.info("BillReq:  :M: "+msisdn+" :op_id: "+telco_id+" :mid: "+smsprebillBean.getMerchantId()+" :order_id: "+smsprebillBean.getMerchant_transId()+" :tx_id: "+smsprebillBean.getTransid()+" :billing_tx_id: "+smsprebillBean.getTransid()+ " :price: "+smsprebillBean.getMaxPrice());
							LogUtility.printLog("idea_54767]318", "BillingRequest:", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+"", msisdn, telco_id+"", smsprebillBean.getMerchantId()+"", smsprebillBean.getMerchant_transId(), smsprebillBean.getTransid()+"", smsprebillBean.getTransid()+"",smsprebillBean.getMaxPrice()+"");
							SMSBillUtility.insertTxRecords(logg, smsprebillBean.getMSISDN(), smsprebillBean.getTransid()+"", smsprebillBean.getMaxPrice()+"", smsprebillBean.getMerchant_transId(), telco_id+"", smsprebillBean.getMerchantId()+"");
							
							// This local message shadows the field and is sent to the merchant
							// callback as an empty string.
							String message="";
							boolean isJSONResp = false;
							// Defaults to the provider response; validate-order requests switch to
							// the bean's user message.
							String usr_msg = url_resp;
							
							if(smsprebillBean.isFireValidateOrder()){
								usr_msg = smsprebillBean.getUsrMsg();
							}
							
							IdeaIBMBillingProcessor ob = new IdeaIBMBillingProcessor();
							// Only these two destinations are billed; "12345" is skipped silently
							// and any other destination is only logged.
							if(dest.equals("54767") || dest.equals("55321"))
							{
								ParamsBean pb =  new  ParamsBean();
								pb.setTpcg("N");
								pb.setShortcode(dest);
								pb.setBarrear_type("SMS");
								pb.setPricePointGroup("1");
								pb.setOrderId(smsprebillBean.getMerchant_transId());
								pb.setMerchantID(smsprebillBean.getMerchantId()+"");
								pb.setTxTbUpd(true);
								pb.setBillingProviderId(smsprebillBean.getBillingProviderID());
								pb.setNode(smsprebillBean.getNode());
								
								pb.setCircle_id(smsprebillBean.getCircleId());
								pb.setCircleName(smsprebillBean.getCircleName());
								// Overrides the shortcode set above with the bean's destination.
								pb.setShortcode(smsprebillBean.getDest());
								
								
								log.info("short code is :::"+smsprebillBean.getDest()+" | CircleID ::: "+pb.getCircle_id()+" | CircleName ::: "+pb.getCircleName());
								String price = "0";
								
								
								
								// Price, content type id and circle id are parsed from strings, so
								// a non-numeric value throws into the outer catch and no callback
								// is sent; the circle id and operator id are each passed twice.
								String strResponseMessage = ob.processBilling(dsource, msisdn, Double.parseDouble(smsprebillBean.getPrice()), "ZMTECH", "NA", "",Integer.parseInt(smsprebillBean.getContentTypeId()),partialPrice,smsprebillBean.getMobileBean().getOp_id(),Integer.parseInt(smsprebillBean.getCircleId()),Integer.parseInt(smsprebillBean.getCircleId()),"MAKE","MODEL",0,"","","","","",smsprebillBean.getTransid(),0,"0",smsprebillBean.getMobileBean().getOp_id(),smsprebillBean.getContentId(),"D",pb);
								
								con = CommonUtility.getConnection();
								
								String[] tokens = null;
								String serespcode = "";
             	     // Splits the trimmed reply on '$'; for example "T9$Success$00$x$10" gives
             	     // opTransId "T9", status "Success", code "00" and price "10".
             	     tokens = strResponseMessage.trim().split("\\$");
             	     log.info("Resp:|M:"+msisdn+" SR:"+strResponseMessage+"| tokens::"+tokens);
             	     if(tokens.length > 2){
             	     	int first = tokens[2].indexOf(":");
             	     	int next = tokens[2].indexOf(":", first+1);
             	     }
             	     
             	     String statusCode = "";
					String statusMsg = "";
					String opMsg = "";
					String opTransId = "";
					// These failure values are kept unless the status token matches one of the
					// cases below.
					String wipay_action = "Failure";
					
					String event = "BILLFAILURE";
					String eventDesc = HistoryEvents.BILLFAILURE.val();
					
					
					// response tokens are '$'-separated: [0] operator trans id, [1] status, [2] response code, [4] price
					try
					{
						// A reply with two to four tokens sets opMsg and the code, then throws on
						// tokens[4]; the catch logs it and price stays "0", so "T9$Success$00"
						// still counts as a success.
						opTransId		=	tokens[0];
						if(tokens!=null && tokens.length >1){
							smsBillBean.setOperatorMessage(tokens[1]);
							opMsg					=	tokens[1];						
							serespcode		=	tokens[2];
							price			=	tokens[4];
						}
					}
					catch(Exception e)
					{
						log.error(logg+" | Error while set smsBillBean :"+e);
						e.printStackTrace();
					}
								
								// "Success" or "Redownload" (any case) map to B100 and "Nobal"
								// maps to B104 LOW_BAL; any other reply gives 1000 Failure with
								// the BILLFAILURE event and the "Failure" action.
								if(opMsg!=null && tokens.length >1 &&((opMsg.equalsIgnoreCase("Success"))||(opMsg.equalsIgnoreCase("Redownload")))){
									statusCode = "B100";
									statusMsg = "Success";
									
									wipay_action = "BILLSUCCESS";
									event = "BILLSUCCESS";
									eventDesc = HistoryEvents.BILLSUCCESS.val();
								}
								else
									if(opMsg!=null && tokens.length >1 &&opMsg.equalsIgnoreCase("Nobal")){
									statusCode = "B104";
									statusMsg = "Nobal";

									wipay_action = "LOW_BAL";
									event = "LOW_BAL";
									eventDesc ="LOW_BAL";
								}else
									if(tokens!=null && tokens.length >1){
									statusCode = "1000";
									statusMsg = "Failure";
									eventDesc ="FAILURE";
								}
									else{
									statusCode = "1000";
									statusMsg = "Failure";
									eventDesc ="FAILURE";
								}
                               // Only a success stores the request row, using the operator trans
                               // id and the reply price; validate-order requests also get their
                               // user message sent as an MT message.
                               if(statusCode.equalsIgnoreCase("B100")&&statusMsg.equalsIgnoreCase("Success"))
                               {
                            	   CallbackUtility.storeIntoRequest(msisdn, smsprebillBean.getMerchantId()+"",opTransId,
											smsprebillBean.getContentTypeId()+"", smsprebillBean.getMobileBean().getOp_id(),
											price, smsprebillBean.getTransId()+"", smsprebillBean.getMSG(), smsprebillBean.getCircleId()+"", smsprebillBean.getCircleId()+"", smsprebillBean.getOrgPrice(), smsprebillBean.getMerchant_transId(), "" ,con);

                            	   if(smsprebillBean.isFireValidateOrder()){
                            		   // send the user message for validate-order requests
                            		   CallbackUtility.sendMTMessage(msisdn,smsprebillBean.getUsrMsg(),smsprebillBean.getTransid()+"",smsprebillBean.getMobileBean().getOp_id(),smsprebillBean.getBillingProviderID(),smsprebillBean.getMerchantId()+"",smsprebillBean.getCircleId(),smsprebillBean.getCircleName(),pb.getOrderId(),smsprebillBean.getDest(),smsprebillBean.getPrice(),smsprebillBean.getNode(),con);
                            	   }
                               }

								if(smsprebillBean.isFireValidateOrder()){
									usr_msg = smsprebillBean.getUsrMsg();
									// The JSON response flag is set only for validate-order
									// requests.
									isJSONResp = true;
								}
								
								


								// The action row records the mapped action with the status code.
								WiPayActionDAO.storeSMSWiPayAction(smsprebillBean,wipay_action, statusCode);
								
								{
									try{
										// eventDesc fills both the description and status slots,
										// and the operator message from the reply goes in as
										// detail.
										HistoryEventsDAO.storeSMSHistory(smsprebillBean, event, eventDesc, eventDesc, statusCode, smsBillBean.getOperatorMessage());
									}catch(Exception e){
										log.error("Exception while storing history event BILLSUCCESS Or BILLFAILURE : "+e);
										e.printStackTrace();
									}
								}
								
								// The merchant-callback history is marked SUCCESS before the
								// callback is sent, whether billing succeeded or not.
								smsprebillBean.setHistoryStatusMSG("SUCCESS");
								
								try{
									HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.MERCHANT_CB.toString(), HistoryEvents.MERCHANT_CB.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
								}catch(Exception e){
									log.error("Exception while storing history event MERCHANT_CB  : "+e);
									e.printStackTrace();
								}
								
								// Sends the mapped status, the reply price ("0" when the reply has
								// no price token) and the chosen user message to the merchant.
								CallbackUtility.sendMerchantCallback(smsprebillBean.getTransid()+"",smsprebillBean.getMerchant_transId()+"",msisdn,statusCode,statusMsg,message,smsprebillBean.getMerchantId()+"",isJSONResp,smsprebillBean.getTitle(),con,price,usr_msg);
							
							}
							else if(!dest.equals("12345"))
							{
								log.info(smsprebillBean.getLog_info()+" | Invalid destination");
							}
						}else{
							
							{
								try{
									HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.PRICE_VALIDATION.toString(), HistoryEvents.PRICE_VALIDATION.val(), "FAILURE".toString(), smsprebillBean.getErrorCode(), "");
								}catch(Exception e){
									log.error("Exception while storing history event PRICE_VALIDATION FAILURE : "+e);
									e.printStackTrace();
								}
							}
							
							// Non-validate-order requests get error 1000 and return here; the
							// finally block still closes the connection.
							if(!smsprebillBean.isFireValidateOrder()){
								smsprebillBean.setErrorCode("1000");
								SMSBillUtility.sendMerchantcallback(smsprebillBean);
								log.info(" M:"+smsprebillBean.getMSISDN()+" | Invalid request..");
								return;
							}
							
							// Validate-order requests that fail price checks get B101 with its
							// message from WipayErrorCodes before the callback.
							smsprebillBean.setErrorCode("B101");
							smsprebillBean.setErrorMSG(WipayErrorCodes.getError("B101"));
							
							WiPayActionDAO.storeSMSWiPayAction(smsprebillBean,"INPUTERROR", smsprebillBean.getErrorCode());
							
							smsprebillBean.setHistoryStatusMSG("SUCCESS");
							
							
							{
								try{
									HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.MERCHANT_CB.toString(), HistoryEvents.MERCHANT_CB.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
								}catch(Exception e){
									log.error("Exception while storing history event MERCHANT_CB FAILURE  : "+e);
									e.printStackTrace();
								}
							}

							SMSBillUtility.sendMerchantcallback(smsprebillBean);
							
						}
					}else{
						
						// Reached when the proceed flag was cleared after pre-billing, so the
						// provider call is skipped.
						if(smsprebillBean.isFireValidateOrder()){
							
							WiPayActionDAO.storeSMSWiPayAction(smsprebillBean,"BILLERROR", smsprebillBean.getErrorCode());
							
							smsprebillBean.setHistoryStatusMSG("SUCCESS");
							
							{
								try{
									HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.MERCHANT_CB.toString(), HistoryEvents.MERCHANT_CB.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
								}catch(Exception e){
									log.error("Exception while storing history event MERCHANT_CB FAILURE  : "+e);
									e.printStackTrace();
								}
							}
							
							SMSBillUtility.sendMerchantcallback(smsprebillBean);
						}else{
							
							log.info(" M:"+smsprebillBean.getMSISDN()+" | Validation Failed.. : Error Code : "+smsprebillBean.getErrorCode()+" : Error Message : "+smsprebillBean.getErrorMSG());
							smsprebillBean.setErrorCode("1000");
							SMSBillUtility.sendMerchantcallback(smsprebillBean);
							// After the 1000 callback, the post-billing provider response is sent
							// with the bean's price.
							SMSCallbackUtility.SendPostBillingSMSResponseFromServiceProvider(smsprebillBean.getMSISDN(), "idea_54767"+(action), smsprebillBean,null,con,transid+"",smsprebillBean.getPrice(),smsprebillBean.getMSG(),smsprebillBean.getTelcoId(),smsprebillBean.getTelcoName(),"");
						}
						
					}
				}
			}else{
				
				{
					try{
						// Pre-billing failed, so the rest of this branch only records and reports
						// the error.
						HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.PREBILL_VALIDATION.toString(), HistoryEvents.PREBILL_VALIDATION.val(), "FAILURE".toString(), smsprebillBean.getErrorCode(), "");
					}catch(Exception e){
						log.error("Exception while storing history event PREBILL_VALIDATION FAILURE: "+e);
						e.printStackTrace();
					}
				}
				
				if(smsprebillBean.isFireValidateOrder()){
					
					// B104 is recorded as LOW_BAL_BLOCKED and every other code as INPUTERROR; the
					// error code must be non-null here, or the outer catch ends the request.
					if(smsprebillBean.getErrorCode().equalsIgnoreCase("B104")){
						WiPayActionDAO.storeSMSWiPayAction(smsprebillBean,"LOW_BAL_BLOCKED", smsprebillBean.getErrorCode());
					}else{
						WiPayActionDAO.storeSMSWiPayAction(smsprebillBean,"INPUTERROR", smsprebillBean.getErrorCode());
					}
					
					// A non-empty user message replaces the error with V059 before the callback.
					if(!smsprebillBean.getUsrMsg().equals("")){
						smsprebillBean.setErrorCode("V059");
						smsprebillBean.setErrorMSG("Validate order failed.");
					}
					
					smsprebillBean.setHistoryStatusMSG("SUCCESS");
					
					{
						try{
							HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.MERCHANT_CB.toString(), HistoryEvents.MERCHANT_CB.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
						}catch(Exception e){
							log.error("Exception while storing history event MERCHANT_CB FAILURE: "+e);
							e.printStackTrace();
						}
					}
					
					SMSBillUtility.sendMerchantcallback(smsprebillBean);
					
					// Opens a connection only if none is still open, for the user-message send
					// below.
					if(con == null){
						con = CommonUtility.getConnection();
					}
					
					if(!smsprebillBean.getUsrMsg().equals("")){
						log.info("Process MTMessage with only user message | M:"+smsprebillBean.getMSISDN()+" | TELCO_ID : "+telco_id+" | transid : "+transid+" | Billing Provider ID : "+smsprebillBean.getBillingProviderID()+" | UserMsg : "+smsprebillBean.getUsrMsg());
						// Sends only the user message, without billing, when one is set.
						IdeaBillingUtility.processMTMessage(con, smsprebillBean.getMSISDN(), telco_id, transid, smsprebillBean.getUsrMsg(), "", "", "", smsprebillBean.getBillingProviderID());
					}
				}else{
					
					log.info(" M:"+smsprebillBean.getMSISDN()+" | Validation Failed.. : Error Code : "+smsprebillBean.getErrorCode()+" : Error Message : "+smsprebillBean.getErrorMSG());
					
					// A V037 error is recorded as DUPLICATE_BLOCKED; the code is then forced to
					// 1000 for the callback whatever it was.
					if(smsprebillBean.getErrorCode().equalsIgnoreCase("V037")){
						WiPayActionDAO.storeSMSWiPayAction(smsprebillBean,"DUPLICATE_BLOCKED", smsprebillBean.getErrorCode());
					}
					
					smsprebillBean.setErrorCode("1000");
					smsprebillBean.setHistoryStatusMSG("SUCCESS");
					
					{
						try{
							HistoryEventsDAO.storeSMSHistory(smsprebillBean, HistoryEvents.MERCHANT_CB.toString(), HistoryEvents.MERCHANT_CB.val(), "SUCCESS".toString(), smsprebillBean.getErrorCode(), "");
						}catch(Exception e){
							log.error("Exception while storing history event MERCHANT_CB FAILURE  : "+e);
							e.printStackTrace();
						}
					}
					
					SMSBillUtility.sendMerchantcallback(smsprebillBean);
				}
			}
			
			// Closes the connection on the normal paths; the finally block also closes whatever is
			// still open.
			try{
				if(con!=null){
					con.close();
					con = null;
				}
			}catch(Exception e){
				log.error("Exception while closing connection in processIdeaPSMSRequest : "+e);
				e.printStackTrace();
			}
			 
				}
			
		}catch(Exception e){
			// Any exception here ends the request with only a log line built from the local
			// prefix; no merchant callback follows.
			log.error(logg+"|Exception in processIdeaPSMSRequest method in Idea54767PSMSRequestThread : "+e);
			e.printStackTrace();
		}finally{
			// Releases whatever is still open in the order result set, statement, connection,
			// nulling each one; an error while closing is only logged.
			try{
				if(rs!=null){
					rs.close();
					rs = null;
				}
				if(ps!=null){
					ps.close();
					ps = null;
				}
				if(con!=null){
					con.close();
					con=null;
				}
			}catch(Exception e){
				log.error("Exception while releasing resources : "+e);
				e.printStackTrace();
			}
		}

	 }
}
