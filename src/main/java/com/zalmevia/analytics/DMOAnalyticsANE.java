/*
 * AIR extension entry point: any context type gets a new DMOAnalyticsANEContext, and initialize
 * and dispose do nothing.
 */
package com.zalmevia.analytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class DMOAnalyticsANE implements FREExtension {

    @Override
    public FREContext createContext(String contextType) {
        return new DMOAnalyticsANEContext();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }
}
