/*
 * Copies the first two arguments, as strings, into the extension context's static key and secret
 * fields. Too few arguments, or a failed conversion, is logged as fatal; null is always returned.
 */
package com.zalmevia.analytics.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalmevia.analytics.DMOAnalyticsANEContext;
import com.zalmevia.analytics.util.FREUtils;
import com.zalmevia.analytics.util.LogLevel;

/**
 * This class is used to initialise DMOAnalytics<br>
 * 2 arguments are required<br>
 * 1. key
 * 2. secret
 * 
 */
public class InitDMOAnalytics implements FREFunction
{
	public static final String KEY = "initDMOAnalytics";
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		// With a null array or fewer than two entries, both fields stay unchanged.
		if ((args == null) || (args.length < 2))
		{
			FREUtils.logEvent(context, LogLevel.FATAL, FREUtils.ERROR_INVALID_ARGS_COUNT, FREUtils.getClassName());
		}
		else
		{
			try
			{
				// If this conversion throws, secret is not touched. If the next line throws, key
				// has already been replaced.
				DMOAnalyticsANEContext.key = args[0].getAsString();
				DMOAnalyticsANEContext.secret = args[1].getAsString();
			}
			catch (Exception e)
			{
				FREUtils.logEvent(context, LogLevel.FATAL, FREUtils.ERROR_METHOD_FAILED, FREUtils.getClassName(), e.getMessage());
			}
		}
		return null;
	}
}
