/*
 * Registers the native-extension functions that the AIR side can call, and gives them a shared way
 * to reach the analytics manager. getFunctions maps each function's KEY string to a new handler
 * instance, and the runtime dispatches calls by that name. Handlers such as LogAnalyticsEvent call
 * getAnalyticsInstance, which reuses the shared manager or builds one from the static key and
 * secret.
 */
package com.zalmevia.analytics;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.disneymobile.analytics.DMOAnalytics;
import com.zalmevia.analytics.functions.FlushAnalyticsQueue;
import com.zalmevia.analytics.functions.HideReferralStore;
import com.zalmevia.analytics.functions.InitDMOAnalytics;
import com.zalmevia.analytics.functions.LogAnalyticsEvent;
import com.zalmevia.analytics.functions.LogAnalyticsEventAppBackground;
import com.zalmevia.analytics.functions.LogAnalyticsEventAppEnd;
import com.zalmevia.analytics.functions.LogAnalyticsEventAppForeground;
import com.zalmevia.analytics.functions.LogAnalyticsEventAppStart;
import com.zalmevia.analytics.functions.LogAnalyticsEventWithContext;
import com.zalmevia.analytics.functions.ShowReferralStore;
import com.zalmevia.analytics.functions.StartAutoEventService;

import java.util.HashMap;
import java.util.Map;

public class DMOAnalyticsANEContext extends FREContext {
    /**
     * Static, so one pair serves every context; only getAnalyticsInstance reads them, when it has
     * to construct a manager.
     */
    public static String key;
    public static String secret;

    /**
     * Nothing is held per context, so there is nothing to release.
     */
    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // A fresh map with new handler instances is built on each call; if two handlers had the
        // same KEY, only the later one would be kept.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put(InitDMOAnalytics.KEY, new InitDMOAnalytics());
        functions.put(LogAnalyticsEvent.KEY, new LogAnalyticsEvent());
        functions.put(LogAnalyticsEventWithContext.KEY, new LogAnalyticsEventWithContext());
        functions.put(FlushAnalyticsQueue.KEY, new FlushAnalyticsQueue());
        functions.put(ShowReferralStore.KEY, new ShowReferralStore());
        functions.put(HideReferralStore.KEY, new HideReferralStore());
        functions.put(LogAnalyticsEventAppStart.KEY, new LogAnalyticsEventAppStart());
        functions.put(LogAnalyticsEventAppEnd.KEY, new LogAnalyticsEventAppEnd());
        functions.put(LogAnalyticsEventAppForeground.KEY, new LogAnalyticsEventAppForeground());
        functions.put(LogAnalyticsEventAppBackground.KEY, new LogAnalyticsEventAppBackground());
        functions.put(StartAutoEventService.KEY, new StartAutoEventService());
        return functions;
    }

    /**
     * Falls back to constructing a manager with key and secret whenever sharedAnalyticsManager
     * throws an Exception.
     */
    public static DMOAnalytics getAnalyticsInstance(Context context) {
        DMOAnalytics analytics = null;
        try {
            analytics = DMOAnalytics.sharedAnalyticsManager();
        } catch (Exception e) {
            analytics = new DMOAnalytics(context, key, secret);
        }
        return analytics;
    }
}
