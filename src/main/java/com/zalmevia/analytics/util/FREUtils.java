/*
 * Helpers for the extension functions: they report the caller's class or method name and send a
 * formatted message to both logcat and the AIR side.
 */
package com.zalmevia.analytics.util;

import android.util.Log;

import com.adobe.fre.FREContext;

public class FREUtils
{
	public static final String ERROR_INVALID_ARGS_COUNT = "Invalid arguments number for method '%s'";
	public static final String ERROR_METHOD_FAILED = "%s method failed because: %s"; 
	public static final String LOGTAG = "ANE";
	
	public static String getClassName()
	{
		// Frame 1 is the caller, so when called from LogAnalyticsEvent.call this returns that
		// class's fully qualified name.
		return new Exception().getStackTrace()[1].getClassName();
	}
	
	public static String getMethodName()
	{
		return new Exception().getStackTrace()[1].getMethodName();
	}
	
	public static void logEvent(FREContext context, LogLevel level, String message, Object ... args)
	{
		// Each %s takes one of args in order; ERROR_METHOD_FAILED expects two.
		message = String.format(message, args);
		Log.println(level.getPriority(), LOGTAG, message);
		context.dispatchStatusEventAsync(message, level.getName()); 
	}
}
