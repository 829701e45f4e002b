/*
 * Writes one transaction summary as a single info line to the logger named "WiLogger". Which
 * appender receives the line is decided by the log4j configuration for that name.
 */
package com.pelrolor.cbqueue.utils;

import org.apache.log4j.Logger;

public class LogUtility {

    public static Logger log = Logger.getLogger("WiLogger");


    public static void printLog (String source, String type, String hour, String msisdn, String operatorId,
                                 String mid, String order_id, String trans_id, String billing_trans_id, String price)
    {
        // Arguments are concatenated as given, so a null prints as the text "null".
        log.info("Source: " + source + " :type: " + type + " :hour: " + hour + " :M: " + msisdn + " :op_id: " + operatorId +
                    " :mid: " + mid + " :order_id: " + order_id + " :trans_id: " + trans_id + " :billing_trans_id: " + billing_trans_id +
                    " :price: " + price);
    }

}
