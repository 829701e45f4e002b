/*
 * Lists the reasons a post-billing attempt can end with, each holding a code and a description
 * string. Every constant passes the same text for both.
 */
package com.pelrolor.cbqueue.postbill;

public enum PostBillReason {
	LOW_BAL("LOW_BAL", "LOW_BAL"), CONSENT_FAIL("CONSENT_FAIL", "CONSENT_FAIL"), 
	SUSPEND("SUSPEND", "SUSPEND"), NETWORK_ERROR("NETWORK_ERROR", "NETWORK_ERROR"), 
	BILLERROR("BILLERROR","BILLERROR"), SYSTEMCANCEL("SYSTEMCANCEL","SYSTEMCANCEL"), OTHERS("OTHERS", "OTHERS"), SERVER_ERROR("SERVER_ERROR","SERVER_ERROR");

	/**
	 * Unused by the listed constants; it would leave code and desc at their empty-string
	 * initializers.
	 */
	private PostBillReason() {
	}

	private PostBillReason(String code, String desc) {
		setCode(code);
		this.setDesc(desc);
	}

	/**
	 * Field initializers run before the constructor body, so the setters called in the constructor
	 * replace these empty defaults.
	 */
	private String code = "";
	private String desc = "";

	public String getCode() {
		return code;
	}

	/**
	 * Each enum constant is one shared instance, so calling this changes the code every caller
	 * sees for that constant.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
