package com.pelrolor.cbqueue.utils;

import java.util.HashMap;
import java.util.Map;

public class WipayErrorCodes
{
	/**
	 * Keys are code strings such as "V010". A later put with an existing key would replace the
	 * earlier message, since HashMap keeps one value per key.
	 */
	private static Map<String, String> errorMap = new HashMap<String, String>();
	
	/**
	 * This field is public and not final, so other code can reassign it. The static block reads
	 * its value when the class initialises, so the map keeps the key "V052" even if the field is
	 * reassigned later.
	 */
	public static String MERCHANT_ORDER_NOT_EXIST = "V052";
	
	static {
		// Codes are inserted out of numeric order (V042 before V009, V041 after V033); HashMap
		// lookups do not depend on insertion order.
		errorMap.put("V001", "IP is invalid");
		errorMap.put("V002", "Invalid request");
		errorMap.put("V003", "Invalid request Method");
		errorMap.put("V004", "mid is required");
		errorMap.put("V005", "mid should not be empty");
		errorMap.put("V006", "mid is invalid");	
		errorMap.put("V007", "order_id is required");	
		errorMap.put("V008", "order_id should not be empty");	
		errorMap.put("V042", "order_id exceeded maximum length");
		errorMap.put("V009", "sign is required");	
		errorMap.put("V010", "sign mismatch");
		errorMap.put("V011", "cid is required");	
		errorMap.put("V012", "cid should not be empty");	
		errorMap.put("V013", "cid is invalid");	
		errorMap.put("V014", "Invalid order");	
		errorMap.put("V015", "Mobile no is invalid");
		errorMap.put("V016", "Sorry! this user has active subscription");
		errorMap.put("V017", "Sorry! this user has no active subscription");
		errorMap.put("V018", "Invalid Gateway IP");
		errorMap.put("V019", "Request is already Submitted to Billing Server");
		errorMap.put("V020", "Invalid URL");
		errorMap.put("V021", "This Service is not applicable for this Telco");
		errorMap.put("V022", "User Cancel");
		errorMap.put("I100", "Internal Status");
		errorMap.put("S001", "no records found");
		errorMap.put("S100", "Unknown Billing Failures");//billing error code
		errorMap.put("V023", "ctype is required");
		errorMap.put("V024", "ctype should not be empty");
		errorMap.put("V025", "ctype is invalid");
		errorMap.put("V026", "Title is required");
		errorMap.put("V027", "title should not be empty");
		errorMap.put("V028", "title exceeded maximum length");
		errorMap.put("V043", "Title should not contain any Prohibited Word");
		errorMap.put("V029", "price should not be empty");
		errorMap.put("V030", "price should be numeric");
		errorMap.put("V031", "price length should not exceed more than 3 digits");
		errorMap.put("V032", "Min price should not be empty");
		errorMap.put("V033", "Min price should be numeric");
		
		errorMap.put("V041", "Min price should be less than actual price");
		
		errorMap.put("V034", "order_id should prepend with customer_id");
		errorMap.put("V035", "Invalid sign");
		errorMap.put("V036", "Duplicate Request for same content");
		errorMap.put("V037", "Duplicate Order Id");
		errorMap.put("V038", "Your Subscription request is already Initiated");
		errorMap.put("V039", "Requested Merchant is not configured");
		errorMap.put("V040", "The Mobile No is in Black Listed");
		errorMap.put("V044", "The Mobile No is not White Listed");
		errorMap.put("V045", "System Cancel");
		errorMap.put("B100", "Success");//billing error code
		errorMap.put("B101", "Invalid Price (Billing Failure)");//billing error code
		errorMap.put("B102", "Invalid Request Data");//billing error code
		errorMap.put("B103", "Invalid Mobile No");//billing error code
		errorMap.put("B104", "Bill No Balance (Billing Failure)");//billing error code
		errorMap.put("B105", "Billing Status (Billing Failure)");//billing error code
		errorMap.put("B106", "This Service is not applicable for this Telco (Billing Failure)");//billing error code		
		errorMap.put("B107", "order_id is not validated from Server (Billing Failure)");//billing error code
		errorMap.put("B108", "Unsubscription Pending");		
		
		errorMap.put("V046", "Product is temporarily not available for this user.");
		
		errorMap.put("V047", "This action is not allowed");
		errorMap.put("V048", "Original OrderId required");
		errorMap.put("V049", "Original TransactionId required");
		errorMap.put("V050", "Refund Amount required ");
		errorMap.put("V051", "UserId required ");
		errorMap.put("V053", "User max limit is reached");
		
		//merchant- refund
		errorMap.put(MERCHANT_ORDER_NOT_EXIST, "Merchant Order does not exist");
		
		errorMap.put("V054", "Invalid USSD message");
		errorMap.put("V055", "USSD message should not exceed more than 200 characters.");
		
		errorMap.put("V056", "op_name is required");
		errorMap.put("V057", "country_code is required");
		errorMap.put("V058", "op_name is invalid");
		errorMap.put("V059", "Validate order failed.");

	}
	

	/**
	 * Looks up the message for a code. For example, getError("V010") returns "sign mismatch",
	 * while getError("X999") or getError(null) returns "Internal Status" because containsKey is
	 * false for any unmapped key. It returns null only if I100 itself were removed from the map.
	 */
	public static String getError(String WiPayErrorCode){
		if(errorMap.containsKey(WiPayErrorCode))
			return errorMap.get(WiPayErrorCode);
		else
			return errorMap.get("I100");//return Internal Status if WiPayErrorCode Not Exists
	}
}
