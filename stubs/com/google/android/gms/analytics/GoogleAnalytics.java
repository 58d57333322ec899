// Stand-in for Google Analytics (com.google.android.gms.analytics): the app's one analytics instance and its logger.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics sInstance;

	private final Logger mLogger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (sInstance == null)
		{
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Logger getLogger()
	{
		return mLogger;
	}
}
