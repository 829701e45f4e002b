/*
 * Declares the balance-check contract: one method that takes an msisdn, telco, amount and many
 * request details plus a ParamsBean, and returns its result as a String.
 */
package com.pelrolor.cbqueue.billing;

import com.pelrolor.cbqueue.beans.ParamsBean;

public interface Balance {

	public String checkBalance(String msisdn, String telco, double amount, String shortCode, String channel, String dest, int req_enc, String route, int channel_type, int txn_id, int ipr_id, String curr, String tz, int login_id, String trans_dtl, String trans_res, String file_name, String extn_id, String pack_code, long pack_id, int action, String sub_pck_type, int last_txn_id, String subscriber_id, String info, ParamsBean params);
	
}
