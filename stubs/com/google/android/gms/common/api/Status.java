// Stand-in for Google Play services' Status (com.google.android.gms.common.api): the status code of a call's result
// (0: success).
package com.google.android.gms.common.api;

public final class Status
{
	private final int mStatusCode;

	public Status(int statusCode)
	{
		mStatusCode = statusCode;
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}
}
