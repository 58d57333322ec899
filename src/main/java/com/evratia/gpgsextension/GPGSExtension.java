/*
 * Entry point for the native extension: createContext builds a GPGSContext and keeps it in a
 * static field, next to the autoSignIn flag, so other classes can reach it.
 */
package com.evratia.gpgsextension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class GPGSExtension implements FREExtension {
	
	public static GPGSContext context;
	public static boolean autoSignIn = false;
	
	@Override
	public void dispose() 
	{
		Log.i("GPGSExtension", "dispose");
		context.dispose();
		// Cleared after disposal so that only a later createContext sets it again.
		context = null;
	}
	
	@Override
	public void initialize() 
	{
		Log.i("GPGSExtension", "initialize");
	}

	@Override
	public FREContext createContext(String contextType) 
	{
		Log.i("GPGSExtension", "createContext");
		
		context = new GPGSContext();
		return context;
	}
	
	
}
