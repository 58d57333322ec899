// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
// The runtime loads an extension's FREExtension; here the example AIR host (examples/AirHost.java) does.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
