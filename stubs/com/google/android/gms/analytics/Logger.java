// Stand-in for Google Analytics' logger (com.google.android.gms.analytics.Logger): the level it logs at.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger
{
	public enum LogLevel
	{
		VERBOSE
	}

	private LogLevel mLogLevel;

	public void setLogLevel(LogLevel level)
	{
		mLogLevel = level;
		Log.i("GAv4", "log level: " + mLogLevel);
	}
}
