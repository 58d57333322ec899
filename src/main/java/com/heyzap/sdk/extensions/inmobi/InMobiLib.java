/*
 * Adobe AIR native extension entry point that gives the runtime an InMobiLibContext; its lifecycle
 * hooks do nothing.
 */
package com.heyzap.sdk.extensions.inmobi;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class InMobiLib implements FREExtension {

    @Override
    public FREContext createContext(String contextType) {
        // contextType is ignored, and each call builds a new context.
        return new InMobiLibContext();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void initialize() {
    }
}
