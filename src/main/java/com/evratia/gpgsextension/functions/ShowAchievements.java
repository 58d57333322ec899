/*
 * Opens the Google Play Games achievements screen over the AIR activity when the shared helper is
 * signed in; otherwise it calls the helper's disconnected handler. It returns null at once, and
 * the screen's result comes back to the activity under GPGSContext.REQUEST_CODE.
 */
package com.evratia.gpgsextension.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.games.Games;
import com.evratia.gpgsextension.GPGSContext;
import com.evratia.gpgsextension.GPGSSignInActivity;
import com.evratia.gpgsextension.utils.FREUtils;

public class ShowAchievements implements FREFunction 
{
	public static final String KEY = "ShowAchievements";

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			// The intent is built from the helper's API client, so the sign-in check must come
			// first; errors are only logged.
			if( GPGSSignInActivity.mHelper.isSignedIn() )	
				context.getActivity().startActivityForResult( Games.Achievements.getAchievementsIntent(GPGSSignInActivity.mHelper.getApiClient()), GPGSContext.REQUEST_CODE );
			else
				GPGSSignInActivity.mHelper.onDisconnectedFromGoogleActivity();
		}
		catch(Exception e)
		{
			Log.i("GPGS Exception : ", e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		if(FREUtils.isDebug)
		{
			Log.i("GPGS", "SHOW ACHIEVEMENTS");
		}
		
		return null;
	}
}
