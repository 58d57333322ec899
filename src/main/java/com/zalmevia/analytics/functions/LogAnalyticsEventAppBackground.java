/*
 * AIR-callable function, registered under KEY, that gets the DMOAnalytics instance from
 * DMOAnalyticsANEContext for the app's context and logs the background event; an exception thrown
 * by that logging call becomes a FATAL event through FREUtils instead of reaching the runtime.
 */
package com.zalmevia.analytics.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.disneymobile.analytics.DMOAnalytics;
import com.zalmevia.analytics.DMOAnalyticsANEContext;
import com.zalmevia.analytics.util.FREUtils;
import com.zalmevia.analytics.util.LogLevel;

/**
 * This class is used to log the app background event in DMOAnalytics
 */
public class LogAnalyticsEventAppBackground implements FREFunction
{
	public static final String KEY = "logAnalyticsEventAppBackground";
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		DMOAnalytics analytics = DMOAnalyticsANEContext.getAnalyticsInstance(context.getActivity().getApplicationContext());
		try
		{
			analytics.logAnalyticsEventAppBackground();
		}
		catch (Exception e)
		{
			FREUtils.logEvent(context, LogLevel.FATAL, FREUtils.ERROR_METHOD_FAILED, FREUtils.getClassName(), e.getMessage());
		}
		// Returning null means the ActionScript call gets no value back.
		return null;
	}
}
