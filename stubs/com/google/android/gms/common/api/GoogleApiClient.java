// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms): the app's connection to the
// player's Play games account. Play services' side (whether the player has signed in, their achievements) is kept
// in the app's preferences "com.google.android.gms". A connect fails as SIGN_IN_REQUIRED, whose resolution is the
// sign-in screen (an outside screen), until the player has signed in on that screen: the first connect after it
// was opened (its caller connects again only once the player is back with RESULT_OK) signs the player in.
// Games.signOut ends it. It serves the APIs it is built with (addApi), such as Games.API and Plus.API, and is built
// with one at least.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient
{
	public static final String SIGNED_IN = "signedIn";
	public static final String SIGN_IN_SCREEN = "signInScreenOpen";

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;
		private final Set<Api> mApis = new HashSet<Api>();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
		{
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public Builder addApi(Api api)
		{
			mApis.add(api);
			return this;
		}

		public GoogleApiClient build()
		{
			if (mApis.isEmpty())
			{
				throw new IllegalArgumentException("must call addApi() to add at least one API");
			}
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private boolean mConnected;

	private GoogleApiClient(Builder builder)
	{
		mBuilder = builder;
	}

	/** Play services' store of the player's account and achievements. */
	public static SharedPreferences account(Context context)
	{
		return context.getSharedPreferences("com.google.android.gms", Context.MODE_PRIVATE);
	}

	public Context getContext()
	{
		return mBuilder.mContext;
	}

	/**
	 * The callbacks run before connect returns, unlike Play services, where connect is
	 * asynchronous and the callbacks come later.
	 */
	public void connect()
	{
		SharedPreferences account = account(getContext());
		if (account.getBoolean(SIGN_IN_SCREEN, false))
		{
			account.edit().remove(SIGN_IN_SCREEN).putBoolean(SIGNED_IN, true).commit();
		}
		mConnected = account.getBoolean(SIGNED_IN, false);
		if (mConnected)
		{
			mBuilder.mCallbacks.onConnected(null);
		}
		else
		{
			mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
					new Intent("com.google.android.gms.SIGN_IN")));
		}
	}

	/** Ends the connection, and a sign-in screen left without an answer. */
	public void disconnect()
	{
		mConnected = false;
		account(getContext()).edit().remove(SIGN_IN_SCREEN).commit();
	}

	public boolean isConnected()
	{
		return mConnected;
	}

	public boolean hasConnectedApi(Api api)
	{
		return mConnected && mBuilder.mApis.contains(api);
	}
}
