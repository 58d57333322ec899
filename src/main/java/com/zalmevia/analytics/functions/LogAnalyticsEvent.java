package com.zalmevia.analytics.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.disneymobile.analytics.DMOAnalytics;
import com.zalmevia.analytics.DMOAnalyticsANEContext;
import com.zalmevia.analytics.util.FREUtils;
import com.zalmevia.analytics.util.LogLevel;

/**
 * This class is used to log any event in DMOAnalytics
 * The event name has to be passed <br>
 * 1. event name - a valid string, must not be null
 * 
 */
public class LogAnalyticsEvent implements FREFunction
{
	public static final String KEY = "logAnalyticsEvent";
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		DMOAnalytics analytics = DMOAnalyticsANEContext.getAnalyticsInstance(context.getActivity().getApplicationContext());
		if ((args == null) || (args.length < 1))
		{
			FREUtils.logEvent(context, LogLevel.FATAL, FREUtils.ERROR_INVALID_ARGS_COUNT, FREUtils.getClassName());
		}
		else
		{
			try
			{
				String eventName = args[0].getAsString();
				analytics.logAnalyticsEvent(eventName);
			}
			catch (Exception e)
			{
				FREUtils.logEvent(context, LogLevel.FATAL, FREUtils.ERROR_METHOD_FAILED, FREUtils.getClassName(), e.getMessage());
			}
		}
		return null;
	}
}
