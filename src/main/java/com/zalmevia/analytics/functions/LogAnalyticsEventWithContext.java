package com.zalmevia.analytics.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.disneymobile.analytics.DMOAnalytics;
import com.zalmevia.analytics.DMOAnalyticsANEContext;
import com.zalmevia.analytics.util.FREUtils;
import com.zalmevia.analytics.util.LogLevel;

import org.json.JSONObject;

/**
 * This class is used to log any event with context data in DMOAnalytics<br>
 * The event name has to be passed <br>
 * 1. event name - a valid string, must not be null<br>
 * The context data has to be passed in the form of a JSON String<br>
 * 2. eventContextString - a valid string, must not be null
 * 
 */
public class LogAnalyticsEventWithContext implements FREFunction
{
	public static final String KEY = "logAnalyticsEventWithContext";

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		DMOAnalytics analytics = DMOAnalyticsANEContext.getAnalyticsInstance(context.getActivity().getApplicationContext());
		if ((args == null) || (args.length < 2))
		{
			FREUtils.logEvent(context, LogLevel.FATAL, FREUtils.ERROR_INVALID_ARGS_COUNT, FREUtils.getClassName());
		}
		else
		{
			try
			{
				String eventName = args[0].getAsString();
				String eventContextString = args[1].getAsString();
				analytics.logAnalyticsEventWithContext(eventName, new JSONObject(eventContextString));
			}
			catch (Exception e)
			{
				FREUtils.logEvent(context, LogLevel.FATAL, FREUtils.ERROR_METHOD_FAILED, FREUtils.getClassName(), e.getMessage());
			}
		}
		return null;
	}
}
