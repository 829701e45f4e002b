/*
 * Mutable settings holder for two boolean switches and three URL strings, each reached through a
 * plain getter and setter. Nothing is validated, and unset values keep Java's defaults: false for
 * the flags, null for the URLs.
 */
package com.pelrolor.cbqueue.beans;

public class ConfigBean 
{
	 private boolean billingApplicable;
	 private boolean tpcgApplicable;
	 private String validateOrderIdURL;
	 private String statusCallbackURL;
	 private String redirectURL;
	 
	public boolean isBillingApplicable() 
	{
		return billingApplicable;
	}
	public void setBillingApplicable(boolean billingApplicable) 
	{
		this.billingApplicable = billingApplicable;
	}
	public boolean isTpcgApplicable() 
	{
		return tpcgApplicable;
	}
	public void setTpcgApplicable(boolean tpcgApplicable) 
	{
		this.tpcgApplicable = tpcgApplicable;
	}
	
	public String getValidateOrderIdURL() 
	{
		return validateOrderIdURL;
	}
	public void setValidateOrderIdURL(String validateOrderIdURL) 
	{
		this.validateOrderIdURL = validateOrderIdURL;
	}
	public String getStatusCallbackURL() 
	{
		return statusCallbackURL;
	}
	public void setStatusCallbackURL(String statusCallbackURL) 
	{
		this.statusCallbackURL = statusCallbackURL;
	}
	public String getRedirectURL() 
	{
		return redirectURL;
	}
	public void setRedirectURL(String redirectURL) 
	{
		this.redirectURL = redirectURL;
	}
	/**
	 * Renders all five fields in declaration order, and unset URLs appear as the text null, so a
	 * fresh instance prints billingApplicable=false, tpcgApplicable=false and
	 * validateOrderIdURL=null, statusCallbackURL=null, redirectURL=null.
	 */
	@Override
	public String toString() 
	{
		return "ConfigBean [billingApplicable=" + billingApplicable
				+ ", tpcgApplicable=" + tpcgApplicable + ", validateOrderIdURL="
				+ validateOrderIdURL + ", statusCallbackURL="
				+ statusCallbackURL + ", redirectURL=" + redirectURL + "]";
	} 
	 
	 
}
