/*
 * Supplies an AIR native extension context that exposes no callable functions and releases nothing
 * when disposed.
 */
package com.heyzap.sdk.extensions.inmobi;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class InMobiLibContext extends FREContext {
    @Override
    public void dispose() {

    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Returned empty, so no ActionScript call can reach native code.
        Map<String, FREFunction> ctx = new HashMap<String, FREFunction>();

        return ctx;
    }
}
