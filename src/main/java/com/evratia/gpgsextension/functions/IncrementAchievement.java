/*
 * Increments a Google Play Games achievement by a count from ActionScript, but only when the
 * shared helper reports sign-in; otherwise it calls the helper's disconnected handler. It always
 * returns null and logs exceptions instead of throwing them.
 */
package com.evratia.gpgsextension.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.games.Games;
import com.evratia.gpgsextension.GPGSSignInActivity;
import com.evratia.gpgsextension.utils.FREUtils;

public class IncrementAchievement implements FREFunction
{
	public static final String KEY = "IncrementAchievement";

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			// args[0] is the achievement id and args[1] the step count; a missing or wrongly typed
			// argument throws into the catch below.
			if( GPGSSignInActivity.mHelper.isSignedIn() )	
				Games.Achievements.increment( GPGSSignInActivity.mHelper.getApiClient(), args[0].getAsString(), args[1].getAsInt() );
			else
				GPGSSignInActivity.mHelper.onDisconnectedFromGoogleActivity();
		}
		catch (Exception e)
		{
			Log.i("GPGS Exception : ", e.getLocalizedMessage());
			e.printStackTrace();
		}

		if (FREUtils.isDebug)
		{
			Log.i("GPGS", "INCREMENT ACHIEVEMENT");
		}
		
		return null;
	}
}
