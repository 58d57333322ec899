package com.evratia.gpgsextension.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play games services for an Activity, over a GoogleApiClient,
 * and tells its listener whether the sign-in succeeded or failed.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	static final String TAG = "GameHelper";

	/** Request code of the sign-in screen (the resolution of a failed connect). */
	static final int RC_RESOLVE = 9001;

	Activity mActivity;
	GoogleApiClient mGoogleApiClient;
	GameHelperListener mListener;

	/** Connect by itself on start (a silent sign-in). */
	boolean mConnectOnStart = true;

	/** The player asked to sign in: a failed connect shows the sign-in screen instead of failing. */
	boolean mUserInitiated = false;

	public GameHelper(Activity activity)
	{
		mActivity = activity;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).build();
	}

	public void setConnectOnStart(boolean connectOnStart)
	{
		mConnectOnStart = connectOnStart;
	}

	public GoogleApiClient getApiClient()
	{
		return mGoogleApiClient;
	}

	public boolean isSignedIn()
	{
		return mGoogleApiClient.isConnected();
	}

	public void onStart()
	{
		if (mConnectOnStart)
		{
			mGoogleApiClient.connect();
		}
	}

	public void onStop()
	{
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn()
	{
		mConnectOnStart = true;
		if (mGoogleApiClient.isConnected())
		{
			mListener.onSignInSucceeded();
			return;
		}
		mUserInitiated = true;
		mGoogleApiClient.connect();
	}

	public void signOut()
	{
		mConnectOnStart = false;
		Games.signOut(mGoogleApiClient);
		mGoogleApiClient.disconnect();
	}

	/** The player is no longer connected: for the listener, the sign-in has failed. */
	public void onDisconnectedFromGoogleActivity()
	{
		Log.d(TAG, "disconnected from Google");
		mListener.onSignInFailed();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (requestCode != RC_RESOLVE)
		{
			return;
		}
		if (responseCode == Activity.RESULT_OK)
		{
			mGoogleApiClient.connect();
		}
		else
		{
			Log.d(TAG, "sign-in screen closed with " + responseCode);
			mConnectOnStart = false;
			mGoogleApiClient.disconnect();
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		mUserInitiated = false;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Log.d(TAG, "connect failed: " + result.getErrorCode());
		if (mUserInitiated && result.hasResolution())
		{
			mUserInitiated = false;
			result.startResolutionForResult(mActivity, RC_RESOLVE);
			return;
		}
		mUserInitiated = false;
		mListener.onSignInFailed();
	}
}
