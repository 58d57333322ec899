/*
 * Bridges an Adobe AIR native-extension context to Google Play Games sign-in. getFunctions exposes
 * the FREFunction objects that ActionScript can call, and the GameHelper listener callbacks turn
 * sign-in results into asynchronous status events through dispatchEvent. The context keeps no
 * fields of its own.
 */
package com.evratia.gpgsextension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.evratia.gpgsextension.basegameutils.GameHelper;
import com.evratia.gpgsextension.functions.IncrementAchievement;
import com.evratia.gpgsextension.functions.InitializeConnect;
import com.evratia.gpgsextension.functions.IsSignedIn;
import com.evratia.gpgsextension.functions.RevealAchievement;
import com.evratia.gpgsextension.functions.SetDebug;
import com.evratia.gpgsextension.functions.ShowAchievements;
import com.evratia.gpgsextension.functions.SignInGPGS;
import com.evratia.gpgsextension.functions.SignOutGPGS;
import com.evratia.gpgsextension.functions.UnlockAchievement;

import java.util.HashMap;
import java.util.Map;

public class GPGSContext extends FREContext implements GameHelper.GameHelperListener
{
	/**
	 * Request code that ShowAchievements passes to startActivityForResult when it opens the
	 * achievements screen.
	 */
	public static final int REQUEST_CODE = 7325;
	
	/**
	 * Event names sent to ActionScript when sign-in ends; the ActionScript side must listen for
	 * these exact strings.
	 */
	public class SignIn
	{
		final static String SUCCESS = "SIGN_IN_SUCCESS";
		final static String FAIL = "SIGN_IN_FAIL";
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//// OVERRIDE METHODS
	//////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void dispose() 
	{
		Log.i("GPGSContext", "dispose");
	}
	
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		// Each call builds a new map and new function objects. Keys come from each function's KEY
		// constant, so ActionScript must use those exact names, e.g. "setDebug" with a lowercase
		// s.
		Map<String, FREFunction> functionAS2Map = new HashMap<String, FREFunction>();
		
		functionAS2Map.put( InitializeConnect.KEY, new InitializeConnect() );
		functionAS2Map.put( SignInGPGS.KEY, new SignInGPGS() );
		functionAS2Map.put( SignOutGPGS.KEY, new SignOutGPGS() );
		functionAS2Map.put( IsSignedIn.KEY, new IsSignedIn() );
		functionAS2Map.put( ShowAchievements.KEY, new ShowAchievements() );
		functionAS2Map.put( RevealAchievement.KEY, new RevealAchievement() );
		functionAS2Map.put( UnlockAchievement.KEY, new UnlockAchievement() );
		functionAS2Map.put( IncrementAchievement.KEY, new IncrementAchievement() );
		functionAS2Map.put( SetDebug.KEY, new SetDebug() );
		
		return functionAS2Map;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	//// PUBLIC METHODS
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public void dispatchEvent( String level, String code )
	{
		// Passes level as the first argument and code as the second, with "OK" used when code is
		// null. For example, a successful sign-in dispatches ("SIGN_IN_SUCCESS", "OK").
		Log.i( "GPGS dispatched event", level);
		dispatchStatusEventAsync( level, code == null ? "OK" : code );
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	//// INTERFACE IMPLEMENTATION METHODS
	//////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onSignInFailed() 
	{
		// Send a failed callback to AS3
		Log.i("GPGS", "sigin failed... oops very sad ");
		dispatchEvent(SignIn.FAIL, null);
	}

	/**
	 * Both callbacks pass null, so the second field is always "OK"; success and failure differ
	 * only by the event name.
	 */
	@Override
	public void onSignInSucceeded() 
	{
		// Send a pass callback to AS3
		Log.i("GPGS", "sigin success hurrah");
		dispatchEvent(SignIn.SUCCESS, null);
	}
}
