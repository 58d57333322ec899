package com.evratia.gpgsextension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evratia.gpgsextension.basegameutils.GameHelper;

/**
 * The screen InitializeConnect opens: it holds the Google Play sign-in helper every function uses,
 * with the extension's context as its listener, and passes its start, stop and results to it.
 */
public class GPGSSignInActivity extends Activity
{
	public static GameHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper(this);
		mHelper.setConnectOnStart(GPGSExtension.autoSignIn);
		mHelper.setup(GPGSExtension.context);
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
}
