/*
 * Maps post-billing lifecycle states to short stored codes, read back through val().
 */
package com.pelrolor.cbqueue.postbill;

public enum PostBillState {
	INITIATED("I"), SYSTEMCANCEL("SC"), PENDING("PD"), PARKING("P"), PARKINGEXIT("PE"), NEW("N"), 
	RENEWAL("R"), GRACE("G"), SUSPEND("S"), UNSUB("U"), CHURN("C"), EVENT("E"), UNKNOWN("UK"),
	CGCANCEL("CGC");
	
	String state = "";
	PostBillState(String state) {
		this.state = state;
	}
	/**
	 * Returns the short code, e.g. PARKINGEXIT gives "PE".
	 */
	public String val() {
		return this.state;
	}
}
