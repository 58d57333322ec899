/*
 * Starts the sign-in flow: it stores the autoSignIn flag from ActionScript in GPGSExtension, then
 * launches GPGSSignInActivity from the AIR activity. The other functions read their helper from
 * that activity class.
 */
package com.evratia.gpgsextension.functions;

import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evratia.gpgsextension.GPGSExtension;
import com.evratia.gpgsextension.GPGSSignInActivity;
import com.evratia.gpgsextension.utils.FREUtils;

public class InitializeConnect implements FREFunction 
{
	public static final String KEY = "InitializeConnect";

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		
		try 
		{
			// Set before startActivity so the value is in place when the new activity runs; if
			// args[0] cannot be read, the exception skips the launch too.
			GPGSExtension.autoSignIn = args[0].getAsBool();
			
			Intent startActivityIntent = new Intent(context.getActivity(), GPGSSignInActivity.class);
			context.getActivity().startActivity(startActivityIntent);
			
		} 
		catch (Exception e) 
		{
			Log.i("GPGS Exception : ", e.getLocalizedMessage());
			e.printStackTrace();
		}

		if (FREUtils.isDebug)
		{
			Log.i("GPGS", "InitiallizeConnect");
		}
		
		return null;
	}
}
