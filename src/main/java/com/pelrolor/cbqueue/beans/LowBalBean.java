/*
 * Holds a time string and two java.sql.Timestamp values, all null until set, plus accessors and a
 * toString that prints them in the order time, secondCTime, firstCTime.
 */
package com.pelrolor.cbqueue.beans;

import java.sql.Timestamp;

public class LowBalBean
{
	private String time = null;
    private Timestamp secondCTime = null;
    private Timestamp firstCTime = null;
    
	@Override
	public String toString() {
		return "LowBalBean [time=" + time + ", secondCTime=" + secondCTime
				+ ", firstCTime=" + firstCTime + "]";
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public Timestamp getSecondCTime() {
		return secondCTime;
	}
	public void setSecondCTime(Timestamp secondCTime) {
		this.secondCTime = secondCTime;
	}
	public Timestamp getFirstCTime() {
		return firstCTime;
	}
	public void setFirstCTime(Timestamp firstCTime) {
		this.firstCTime = firstCTime;
	}
    
    
}
