/*
 * Plain outcome values for a post-billing attempt, with no extra data.
 */
package com.pelrolor.cbqueue.postbill;

public enum PostBillStatus {
	SUCCESS, FAILURE, PENDING, UNKNOWN
}
