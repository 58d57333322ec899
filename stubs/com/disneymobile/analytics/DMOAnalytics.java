// Stand-in for Disney Mobile's analytics SDK (com.disneymobile.analytics.DMOAnalytics), which no registry
// serves and whose server can't be had: it queues each event with its context, and a flush hands the queue
// on to the log (in place of the server) and empties it.
package com.disneymobile.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMOAnalytics
{
	private static final String TAG = "DMOAnalytics";
	private static DMOAnalytics shared;

	private final Application application;
	private final String key;
	private JSONArray queue = new JSONArray();
	private boolean autoEvents;

	/** Makes the app's analytics manager, which sharedAnalyticsManager() then gives. */
	public DMOAnalytics(Context context, String key, String secret)
	{
		this.application = (Application) context.getApplicationContext();
		this.key = key;
		shared = this;
	}

	/** The app's analytics manager; throws until one was made. */
	public static DMOAnalytics sharedAnalyticsManager()
	{
		if (shared == null)
		{
			throw new IllegalStateException("DMOAnalytics was not made yet");
		}
		return shared;
	}

	public void logAnalyticsEvent(String name)
	{
		logAnalyticsEventWithContext(name, null);
	}

	public void logAnalyticsEventWithContext(String name, JSONObject eventContext)
	{
		try
		{
			queue.put(new JSONObject().put("event", name).putOpt("context", eventContext));
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Event not queued: " + e.getMessage());
		}
	}

	/** Sends the queued events (to the log, as the server is missing) and empties the queue. */
	public void flushAnalyticsQueue()
	{
		Log.i(TAG, "Sent " + queue.length() + " events for key " + key + ": " + queue);
		queue = new JSONArray();
	}

	public void logAnalyticsEventAppStart()
	{
		logAnalyticsEvent("app_start");
	}

	public void logAnalyticsEventAppEnd()
	{
		logAnalyticsEvent("app_end");
	}

	public void logAnalyticsEventAppForeground()
	{
		logAnalyticsEvent("app_foreground");
	}

	public void logAnalyticsEventAppBackground()
	{
		logAnalyticsEvent("app_background");
	}

	/** From now on logs the app's foreground and background by itself, from its activities' lifecycle. */
	public void startAutoEventService()
	{
		if (autoEvents)
		{
			return;
		}
		autoEvents = true;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			private int started = 1; // the service is started from the app on screen

			public void onActivityStarted(Activity activity)
			{
				if (started++ == 0)
				{
					logAnalyticsEventAppForeground();
				}
			}

			public void onActivityStopped(Activity activity)
			{
				if (--started == 0)
				{
					logAnalyticsEventAppBackground();
				}
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}
}
