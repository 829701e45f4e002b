package com.pelrolor.utils;

/**
 * This file is used to declare the watchme global variables for the system
 */
public class WatchMe {
	/**
	 * Log markers, in the same format as the "WATCH-ME-2" literal written in URLUtility logs.
	 */
	public static final String PRE_1 = "WATCH-ME-1";
	public static final String PRI_2 = "WATCH-ME-2";
	public static final String PRI_3 = "WATCH-ME-3";
	public static final String PRI_4 = "WATCH-ME-4";
	public static final String PRI_5 = "WATCH-ME-5";
	
}
