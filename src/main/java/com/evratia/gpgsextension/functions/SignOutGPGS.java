/*
 * Signs the player out through the helper on GPGSSignInActivity, logs any exception instead of
 * passing it to ActionScript, and returns null.
 */
package com.evratia.gpgsextension.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evratia.gpgsextension.GPGSSignInActivity;
import com.evratia.gpgsextension.utils.FREUtils;

public class SignOutGPGS implements FREFunction 
{
	public static final String KEY = "SignOutGPGS";

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			// Unlike the achievement functions, this calls the helper directly without an
			// isSignedIn check.
			GPGSSignInActivity.mHelper.signOut();
		}
		catch(Exception e)
		{
			Log.i("GPGS Exception : ", e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		if(FREUtils.isDebug)
		{
			Log.i("GPGS", "SIGN OUT");
		}
		
		return null;
	}
}
