// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre): the extension context.
// The host (examples/AirHost.java does the runtime's part) gives it the Activity and hears its status events.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext
{
	private Activity activity;
	private BiConsumer<String, String> statusListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return activity;
	}

	/** Hands the event (code, level) to the host, which passes it to ActionScript. */
	public void dispatchStatusEventAsync(String code, String level)
	{
		if (statusListener != null)
		{
			statusListener.accept(code, level);
		}
	}

	/** The runtime's side: the Activity the context runs in, and who hears its status events. */
	public void setHost(Activity activity, BiConsumer<String, String> statusListener)
	{
		this.activity = activity;
		this.statusListener = statusListener;
	}
}
