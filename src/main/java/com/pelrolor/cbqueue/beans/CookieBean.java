/*
 * Mutable record of a cookie and the subscriber data tied to it. It extends CustomBean and adds an
 * identifier, three numeric ids, a creation date, a created flag, a MSISDN string and a maxAge.
 * Its fields are package-private, so code in the same package can read or write them directly as
 * well as through the accessors.
 */
package com.pelrolor.cbqueue.beans;

import java.util.Date;

public class CookieBean extends CustomBean
{
	String cookieid = null;
	/**
	 * The three ids start at -1 instead of Java's default 0, so an id that was never set reads
	 * back as -1.
	 */
	int operatorId = -1;
	int circleId = -1;
	int zone_id = -1;
	Date creationDate = null;
	boolean created = false;
	
	String MSISDN = null;
	
	/**
	 * maxAge has no getter or setter; it is reached only by direct field access within the package
	 * and appears in toString.
	 */
	int maxAge = 0;
	
	/**
	 * Prints only the eight fields declared in this class, in declaration order, with null for an
	 * unset cookieid, creationDate or MSISDN.
	 */
	@Override
	public String toString() 
	{
		return "CookieBean [cookieid=" + cookieid + ", operatorId="
				+ operatorId + ", circleId=" + circleId + ", zone_id="
				+ zone_id + ", creationDate=" + creationDate + ", created="
				+ created + ", MSISDN=" + MSISDN + ", maxAge=" + maxAge + "]";
	}
	public String getMSISDN() 
	{
		return MSISDN;
	}
	public void setMSISDN(String mSISDN) 
	{
		MSISDN = mSISDN;
	}
	
	public String getCookieid() 
	{
		return cookieid;
	}
	
	public void setCookieid(String cookieid) 
	{
		this.cookieid = cookieid;
	}
	
	public int getOperatorId() 
	{
		return operatorId;
	}
	
	public void setOperatorId(int operatorId) 
	{
		this.operatorId = operatorId;
	}
	
	public int getCircleId() 
	{
		return circleId;
	}
	
	public void setCircleId(int circleId) 
	{
		this.circleId = circleId;
	}
	
	public int getZone_id() 
	{
		return zone_id;
	}
	
	public void setZone_id(int zone_id) 
	{
		this.zone_id = zone_id;
	}
	
	public Date getCreationDate() 
	{
		return creationDate;
	}
	
	public void setCreationDate(Date creationDate) 
	{
		this.creationDate = creationDate;
	}
	
	public boolean isCreated() 
	{
		return created;
	}
	
	public void setCreated(boolean created) 
	{
		this.created = created;
	}
	
}
