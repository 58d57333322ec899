package com.evratia.gpgsextension.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

/**
 * Signs the player in to Google Play games services for an Activity, over a GoogleApiClient,
 * and tells its listener whether the sign-in succeeded or failed.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public interface GameHelperListener
	{
		/**
		 * Also called for a canceled sign-in screen and for a disconnect, not only for errors.
		 */
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/** Why a sign-in failed: the sign-in screen's result code, or NO_ACTIVITY_RESULT_CODE for a failed connect. */
	public static class SignInFailureReason
	{
		/**
		 * Never equal to Activity.RESULT_OK (-1) or RESULT_CANCELED (0), so a failed connect is
		 * told apart from a screen's result.
		 */
		public static final int NO_ACTIVITY_RESULT_CODE = -100;

		final int mActivityResultCode;

		SignInFailureReason(int activityResultCode)
		{
			mActivityResultCode = activityResultCode;
		}

		public int getActivityResultCode()
		{
			return mActivityResultCode;
		}
	}

	/** The clients the helper's GoogleApiClient is built for: Games, and Google+. */
	public static final int CLIENT_GAMES = 1;
	/**
	 * Bit flags, combined with |: CLIENT_GAMES | CLIENT_PLUS = 3 adds both APIs.
	 */
	public static final int CLIENT_PLUS = 2;

	static final String TAG = "GameHelper";

	/** Request code of the sign-in screen (the resolution of a failed connect). */
	static final int RC_RESOLVE = 9001;

	Activity mActivity;
	GoogleApiClient mGoogleApiClient;
	GameHelperListener mListener;
	int mRequestedClients;
	boolean mDebugLog = false;

	/** Set when the last sign-in failed with an error (not when it was canceled, or merely needs the player). */
	SignInFailureReason mSignInFailureReason;

	/** Connect by itself on start (a silent sign-in). */
	boolean mConnectOnStart = true;

	/** The player asked to sign in: a failed connect shows the sign-in screen instead of failing. */
	boolean mUserInitiated = false;

	public GameHelper(Activity activity)
	{
		this(activity, CLIENT_GAMES);
	}

	public GameHelper(Activity activity, int clientsToUse)
	{
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	/**
	 * Must run before onStart, isSignedIn or any sign-in call, which all use mGoogleApiClient,
	 * null until then.
	 */
	public void setup(GameHelperListener listener)
	{
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((mRequestedClients & CLIENT_GAMES) != 0)
		{
			builder.addApi(Games.API);
		}
		if ((mRequestedClients & CLIENT_PLUS) != 0)
		{
			builder.addApi(Plus.API);
		}
		mGoogleApiClient = builder.build();
	}

	public void enableDebugLog(boolean enabled)
	{
		mDebugLog = enabled;
	}

	void debugLog(String message)
	{
		if (mDebugLog)
		{
			Log.d(TAG, message);
		}
	}

	public boolean hasSignInError()
	{
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError()
	{
		return mSignInFailureReason;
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
			debugLog("connecting on start");
			mGoogleApiClient.connect();
		}
	}

	public void onStop()
	{
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn()
	{
		// Set so that later onStart calls sign the player in again after a signOut.
		mConnectOnStart = true;
		if (mGoogleApiClient.isConnected())
		{
			// Already connected: the listener hears success at once and no connect is made.
			mListener.onSignInSucceeded();
			return;
		}
		debugLog("user-initiated sign-in");
		mUserInitiated = true;
		// Cleared so hasSignInError reflects only this attempt.
		mSignInFailureReason = null;
		mGoogleApiClient.connect();
	}

	public void signOut()
	{
		// Keeps the next onStart from signing the player back in.
		mConnectOnStart = false;
		// Goes through the client, so it runs before the disconnect.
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
		// Results for other request codes belong to other callers and are ignored.
		if (requestCode != RC_RESOLVE)
		{
			return;
		}
		if (responseCode == Activity.RESULT_OK)
		{
			// The player dealt with the sign-in screen; connecting again completes the sign-in.
			mGoogleApiClient.connect();
		}
		else
		{
			Log.d(TAG, "sign-in screen closed with " + responseCode);
			// A cancel is not recorded as an error, so hasSignInError stays false for it.
			if (responseCode != Activity.RESULT_CANCELED)
			{
				mSignInFailureReason = new SignInFailureReason(responseCode);
			}
			// Stops onStart from connecting and failing again right away.
			mConnectOnStart = false;
			mGoogleApiClient.disconnect();
			mListener.onSignInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		debugLog("connected");
		mUserInitiated = false;
		mSignInFailureReason = null;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Log.d(TAG, "connect failed: " + result.getErrorCode());
		// Only a player-started sign-in may show the sign-in screen; a silent connect on start
		// fails quietly. The flag is cleared first so a second failure does not open the screen
		// again.
		if (mUserInitiated && result.hasResolution())
		{
			mUserInitiated = false;
			result.startResolutionForResult(mActivity, RC_RESOLVE);
			return;
		}
		// A failure that has a resolution only needs the player, so no error is recorded for it.
		if (!result.hasResolution())
		{
			mSignInFailureReason = new SignInFailureReason(SignInFailureReason.NO_ACTIVITY_RESULT_CODE);
		}
		mUserInitiated = false;
		mListener.onSignInFailed();
	}
}
