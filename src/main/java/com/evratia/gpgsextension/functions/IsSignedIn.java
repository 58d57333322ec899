/*
 * Returns the shared helper's sign-in state to ActionScript as a Boolean.
 */
package com.evratia.gpgsextension.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evratia.gpgsextension.GPGSSignInActivity;
import com.evratia.gpgsextension.utils.FREUtils;

public class IsSignedIn implements FREFunction
{
	public static final String KEY = "IsSignedIn";

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		// Stays null if the helper call or the object creation throws, so the caller receives null
		// instead of false and must handle both.
		FREObject retValue = null;
		try
		{
			retValue = FREObject.newObject(GPGSSignInActivity.mHelper.isSignedIn());
		}
		catch (Exception e)
		{
			Log.i("GPGS Exception : ", e.getLocalizedMessage());
			e.printStackTrace();
		}

		if (FREUtils.isDebug)
		{
			Log.i("GPGS", "CHECK SIGN IN");
		}
		
		return retValue;
	}
}
