// Stand-in for Google Play services' ConnectionResult (com.google.android.gms): why a connect failed, and its
// resolution, the sign-in screen (an outside screen) on which the player signs in (see GoogleApiClient).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult
{
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;
	private final Intent mResolution;

	public ConnectionResult(int errorCode, Intent resolution)
	{
		mErrorCode = errorCode;
		mResolution = resolution;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public boolean hasResolution()
	{
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
	{
		GoogleApiClient.account(activity).edit().putBoolean(GoogleApiClient.SIGN_IN_SCREEN, true).commit();
		activity.startActivityForResult(mResolution, requestCode);
	}
}
