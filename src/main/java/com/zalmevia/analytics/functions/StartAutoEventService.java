/*
 * AIR-callable function, registered under KEY, that gets the DMOAnalytics instance from
 * DMOAnalyticsANEContext and starts its automatic event service; an exception thrown by
 * startAutoEventService becomes a FATAL event through FREUtils instead of reaching the runtime.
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
 * This class is used to have DMOAnalytics log the app's foreground and background events by itself
 */
public class StartAutoEventService implements FREFunction
{
	public static final String KEY = "startAutoEventService";
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		DMOAnalytics analytics = DMOAnalyticsANEContext.getAnalyticsInstance(context.getActivity().getApplicationContext());
		try
		{
			analytics.startAutoEventService();
		}
		catch (Exception e)
		{
			FREUtils.logEvent(context, LogLevel.FATAL, FREUtils.ERROR_METHOD_FAILED, FREUtils.getClassName(), e.getMessage());
		}
		// Returning null means the ActionScript call gets no value back.
		return null;
	}
}
