/*
 * Native-extension function that gets the shared analytics instance from the extension context,
 * using the activity's application context, and tells it to flush its queue; arguments are ignored
 * and null is returned.
 */
package com.zalmevia.analytics.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.disneymobile.analytics.DMOAnalytics;
import com.zalmevia.analytics.DMOAnalyticsANEContext;

public class FlushAnalyticsQueue implements FREFunction {
    public static final String KEY = "flushAnalyticsQueue";

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // Ignores args entirely, so extra or missing arguments make no difference.
        DMOAnalytics analytics = DMOAnalyticsANEContext.getAnalyticsInstance(context
                .getActivity().getApplicationContext());
        analytics.flushAnalyticsQueue();
        return null;
    }
}
