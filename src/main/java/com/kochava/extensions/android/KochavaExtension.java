/*
 * Adobe AIR extension entry point: whatever context type the runtime asks for, it returns a new
 * KochavaExtensionContext.
 */
package com.kochava.extensions.android;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class KochavaExtension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		return new KochavaExtensionContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {
	}
}
