/*
 * Sets the shared FREUtils.isDebug flag that the other functions check before their trace logs,
 * and turns Google Analytics logging up to verbose while the flag is true.
 */
package com.evratia.gpgsextension.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger.LogLevel;
import com.evratia.gpgsextension.utils.FREUtils;

public class SetDebug implements FREFunction 
{
	public static final String KEY = "setDebug";

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			FREUtils.isDebug = args[0].getAsBool();
		}
		catch (Exception e)
		{
			Log.i("SetDebug", "Unable to read the parameter : " + e.getLocalizedMessage());
		}
		
		// This check comes after the try, so an unreadable argument keeps the previous flag.
		// Passing false does not lower the Analytics log level again.
		if(FREUtils.isDebug)
		{
			GoogleAnalytics.getInstance(context.getActivity()).getLogger().setLogLevel(LogLevel.VERBOSE);
			Log.d("GoogleAnalytics", "SetDebug isdebug :"+FREUtils.isDebug);
		}
		
		return null;
	}
}
