package com.zalmevia.analytics.util;

import android.util.Log;

/**
 * The level of an event FREUtils logs and dispatches:
 * its android.util.Log priority and the status event's level string.
 */
public enum LogLevel
{
	FATAL(Log.ASSERT, "FATAL");

	private final int priority;
	private final String name;

	LogLevel(int priority, String name)
	{
		this.priority = priority;
		this.name = name;
	}

	public int getPriority()
	{
		return priority;
	}

	public String getName()
	{
		return name;
	}
}
