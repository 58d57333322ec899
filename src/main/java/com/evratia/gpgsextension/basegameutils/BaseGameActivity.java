package com.evratia.gpgsextension.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * A screen that signs the player in to Google Play through its own GameHelper, for the clients it asks for
 * (CLIENT_GAMES, CLIENT_PLUS), passing its start, stop and results to the helper and hearing the sign-in's outcome
 * as the helper's listener.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener
{
	public static final int CLIENT_GAMES = GameHelper.CLIENT_GAMES;
	public static final int CLIENT_PLUS = GameHelper.CLIENT_PLUS;

	protected GameHelper mHelper;
	private final int mRequestedClients;

	protected BaseGameActivity(int requestedClients)
	{
		mRequestedClients = requestedClients;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper(this, mRequestedClients);
		mHelper.setup(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mHelper.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		mHelper.onActivityResult(requestCode, resultCode, data);
	}

	protected GoogleApiClient getApiClient()
	{
		return mHelper.getApiClient();
	}

	protected boolean isSignedIn()
	{
		return mHelper.isSignedIn();
	}

	protected void beginUserInitiatedSignIn()
	{
		mHelper.beginUserInitiatedSignIn();
	}

	protected void signOut()
	{
		mHelper.signOut();
	}

	protected boolean hasSignInError()
	{
		return mHelper.hasSignInError();
	}

	protected GameHelper.SignInFailureReason getSignInError()
	{
		return mHelper.getSignInError();
	}

	protected void enableDebugLog(boolean enabled)
	{
		mHelper.enableDebugLog(enabled);
	}
}
