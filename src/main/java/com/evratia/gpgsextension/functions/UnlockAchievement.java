/*
 * Unlocks the achievement whose id ActionScript passes in args[0], but only while the shared
 * helper reports sign-in; otherwise it calls the helper's disconnected handler. It logs exceptions
 * and always returns null.
 */
package com.evratia.gpgsextension.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.games.Games;
import com.evratia.gpgsextension.GPGSSignInActivity;
import com.evratia.gpgsextension.utils.FREUtils;

public class UnlockAchievement implements FREFunction
{
	public static final String KEY = "UnlockAchievement";

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			// Nothing from the unlock call is passed back to ActionScript, so the caller cannot
			// tell whether it succeeded.
			if( GPGSSignInActivity.mHelper.isSignedIn() ) 
				Games.Achievements.unlock(GPGSSignInActivity.mHelper.getApiClient(), args[0].getAsString() );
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
			Log.i("GPGS", "UNLOCK ACHIEVEMENT");
		}
		
		return null;
	}
}
