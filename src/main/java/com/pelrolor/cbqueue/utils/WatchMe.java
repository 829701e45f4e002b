/*
 * Defines five public string constants with the values WATCH-ME-1 to WATCH-ME-5, and nothing else.
 */
package com.pelrolor.cbqueue.utils;

public class WatchMe {

	public static final String PRE_1 = "WATCH-ME-1";
	public static final String PRI_2 = "WATCH-ME-2";
	public static final String PRI_3 = "WATCH-ME-3";
	public static final String PRI_4 = "WATCH-ME-4";
	public static final String PRI_5 = "WATCH-ME-5";
}
