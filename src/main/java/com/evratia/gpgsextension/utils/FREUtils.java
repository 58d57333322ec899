package com.evratia.gpgsextension.utils;

public class FREUtils
{
	/** Turns on the extension's debug logging (set by the "setDebug" function). */
	public static boolean isDebug = false;
}
