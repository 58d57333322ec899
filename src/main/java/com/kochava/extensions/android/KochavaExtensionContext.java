/*
 * Bridges an Adobe AIR native extension to the Kochava Android tracker `Feature`. `getFunctions`
 * maps ActionScript call names to `FREFunction` wrappers. Each wrapper unpacks its `FREObject`
 * arguments, calls the matching ffi method on the enclosing context, logs and swallows any
 * exception, and returns either null or a boxed result. `ffiInitKochava` must run first, because
 * it builds the configuration map and creates the `Feature` held in `kTracker`, which the event,
 * identity, deep link and limit-tracking methods use directly. Attribution results come back
 * through `LinkHandler`, which forwards them to ActionScript as status events.
 */
package com.kochava.extensions.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.kochava.android.tracker.Feature;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class KochavaExtensionContext extends FREContext  {
	/**
	 * Tracker instance; stays null until `ffiInitKochava` runs, and each later init replaces it.
	 */
	private Feature kTracker;
	
	/**
	 * Static handle to the context most recently initialized by `ffiInitKochava`.
	 */
	public static FREContext freContext;
	
	/**
	 * Android context taken from `getActivity` at init and passed to the `Feature` constructor;
	 * `dispose` sets it back to null.
	 */
	public Context activity = null;

	public static final String TAG                   = "[KochavaEx]";
	/**
	 * Status event code that `LinkHandler` dispatches, with the attribution string as the event
	 * level.
	 */
	public static final String CAPS_ATTRIBUTION_DATA = "ATTRIBUTION_DATA";
	
	KochavaExtensionContext() {}

	/**
	 * Builds the tracker's configuration map from the ActionScript arguments and constructs
	 * `Feature` with it. The result reports availability, not whether construction succeeded; a
	 * constructor exception propagates to `KCInitFunction`.
	 */
	public boolean ffiInitKochava(String kochavaAppId, String currency, String requestAttribution, String generateAnonymousDeviceId, Boolean logging, Boolean limitAdTracking, Map<String,String> identityMap) {
		boolean isKochavaAvailable = ffiIsKochavaAvailable();
		
		if (isKochavaAvailable) {
			activity = getActivity();
			freContext = this;
			
			if(logging) {
				Feature.enableDebug(true);
			}
			
			HashMap<String, Object> datamap = new HashMap<String, Object>();
			
			datamap.put("kochava_app_id", kochavaAppId);
			datamap.put("currency", currency);
			
		    // Only the exact string "1" adds `request_attribution`; values such as "true" or "0"
		    // leave the key absent.
		    if(requestAttribution.equals("1")) {
				datamap.put("request_attribution", "true");   
		    }
			
			if(logging) {
				datamap.put("debug", true);
			}
			
			if(limitAdTracking) {
				datamap.put("app_limit_tracking", true);
			}
			
			// The identity map comes from `encodeIdentityPairs` and is added even when empty.
			datamap.put("identity_link",identityMap);
			datamap.put("version_extension", "-AIR");  
			// Paired with the explicit `startSession` and `endSession` calls in `ffiOnActivated`
			// and `ffiOnDeactivated`.
			datamap.put("override_automatic_sessions", true);
			
			kTracker = new Feature(activity, datamap);
			
		}
		
		// Always true here, since `ffiIsKochavaAvailable` returns a constant.
		return isKochavaAvailable;
	}

	public void ffiLimitAdTracking(boolean isEnabled){
		Log.d(TAG, "Set limitAdTracking to: " + isEnabled);
		// Relies on `kTracker` having been created by `ffiInitKochava`.
		kTracker.setAppLimitTracking(isEnabled);
	}
	
	public void ffiTrackEvent(String eventName, String eventData) {
		Log.d(TAG, "Tracking event: " + eventName);
		kTracker.event(eventName, eventData);
	}

	public void ffiTrackSpatialEvent(String eventName, double lat, double lng, double alt) {
		Log.d(TAG, "ffiTrackSpatialEvent: Tracking spatial event");
		// The fifth argument to `eventSpatial` is always passed as an empty string.
		kTracker.eventSpatial(eventName, lat, lng, alt, "");
	}

	public void ffiLinkIdentity(Map<String, String> identityMap) {
		Log.d(TAG, "ffiLinkIdentity: Linking identity request...");
		kTracker.linkIdentity(identityMap);
	}
	
	public void ffiDeepLink(String deepLinkData) {
		Log.d(TAG, "Deep link event: " + deepLinkData);
		kTracker.deepLinkEvent(deepLinkData);
	}
	
	public void ffiSetDebug(boolean formDebuggable) {
		Log.d(TAG, "ffiSetDebug: Setting debug=" + formDebuggable);
		Feature.enableDebug(formDebuggable);
	}
	
	/**
	 * Constant true, so `ffiInitKochava` always builds the tracker.
	 */
	public boolean ffiIsKochavaAvailable() {
		return true;
	}

	public String ffiGetAttributionData() {
		Log.d(TAG, "Getting attribution data");
		// Static call on `Feature`, so it does not need `kTracker`.
		return Feature.getAttributionData();
	}
	
	public void ffiSetAttributionHandler() {
		// A fresh handler is made on each call; it keeps only a weak reference to this context.
		LinkHandler kAttribHandler = new LinkHandler(this);
		Log.d(TAG, "setting attribution Handler");
		Feature.setAttributionHandler(kAttribHandler);
	}
	
	public void ffiOnActivated() {
		Log.d(TAG, "ffiOnActivated: Kochava activated->session");
		// The null check lets activation events that arrive before init pass without effect.
		if (kTracker != null) {
			kTracker.startSession();
		}
	}
	
	public void ffiOnDeactivated() {
		Log.d(TAG, "ffiOnDeactivated: Kochava deactivated->session");
		if (kTracker != null) {
			kTracker.endSession();
		}
	}
	
	/**
	 * Pairs the two arrays by index, with `keyArray`'s length driving the loop; for example, keys
	 * ["a","b"] and vals ["1","2"] give {a=1, b=2}. A repeated key keeps its last value. If
	 * `valArray` is shorter or an element fails conversion, the exception is logged and the pairs
	 * gathered so far are returned.
	 */
	static Map<String,String> encodeIdentityPairs(FREArray keyArray, FREArray valArray) {
		HashMap<String,String> pairs = new HashMap<String,String>();
		try {
			for (long i=0;i<keyArray.getLength();i++) {
				String key = keyArray.getObjectAt(i).getAsString();
				String val = valArray.getObjectAt(i).getAsString();
				pairs.put(key, val);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		return pairs;
	}
	
	@Override
	public void dispose() {
	
		// Clears only the Android context; `kTracker` and the static `freContext` keep their
		// values.
		activity = null;
		
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Keys are the names ActionScript passes when calling the extension; each call to
		// `getFunctions` builds new wrapper instances.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
	
		functionMap.put("ffiInitKochava", new KCInitFunction());
		functionMap.put("ffiTrackEvent", new KCTrackEventFunction());
		functionMap.put("ffiTrackSpatialEvent", new KCTrackSpatialEventFunction());
		functionMap.put("ffiLinkIdentity", new KCLinkIdentityFunction());
		functionMap.put("ffiOnActivated", new KCOnActivatedFunction());
		functionMap.put("ffiOnDeactivated", new KCOnDeactivatedFunction());
		functionMap.put("ffiIsAndroid", new KCIsAndroidFunction());
		functionMap.put("ffiIsKochavaAvailable", new KCIsKochavaAvailableFunction());
		functionMap.put("ffiGetAttributionData", new KCGetAttributionData());
		functionMap.put("ffiIsKindle", new KCIsKindleFunction());
		functionMap.put("ffiSetDebug", new KCSetDebugFunction());
		functionMap.put("ffiLimitAdTracking",new KCSetLimitAdTracking());
		functionMap.put("ffiDeepLink", new KCDeepLinkFunction());
		functionMap.put("ffiSetAttributionHandler", new KCSetAttributionHandlerFunction());
	
		return functionMap;
	}

	//FRE Wrappers
	private class KCInitFunction implements FREFunction {

		/**
		 * Expects eight arguments in order: app id, currency, request-attribution flag, device-id
		 * flag, logging, limit tracking, identity keys and identity values. It returns a Boolean,
		 * or null if any step throws.
		 */
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject ret = null;
			try {
				String kochavaAppId = args[0].getAsString(); // grab kochavaAppId string
				String currency = args[1].getAsString();
				String requestAttribution = args[2].getAsString();
				String generateAnonymousDeviceId = args[3].getAsString();
				Boolean logging = args[4].getAsBool();  //grab logging boolean
				Boolean limitAdTracking = args[5].getAsBool(); //should we limit ad tracking
				// A non-array argument throws `ClassCastException`, which the catch below logs.
				FREArray keys = (FREArray)args[6]; //list of keys
				FREArray vals = (FREArray)args[7]; //list of values
				
				Map<String,String> identityMap = encodeIdentityPairs(keys,vals);
				
				boolean isKochavaAvailable = ffiInitKochava(kochavaAppId, currency, requestAttribution, generateAnonymousDeviceId, logging, limitAdTracking, identityMap);
				ret = FREObject.newObject(isKochavaAvailable);
				
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			
			// Null reaches ActionScript whenever an exception was caught above.
			return ret;
		}
		
	}
	
	private class KCTrackEventFunction implements FREFunction {
		
		/**
		 * Returns null in every case; the call exists only for its side effect.
		 */
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject ret = null;

			try {
				String eventName = args[0].getAsString();
				String eventData = args[1].getAsString();

				ffiTrackEvent(eventName, eventData);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			
			return ret;
		}
		
	}

	private class KCDeepLinkFunction implements FREFunction {
		
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject ret = null;

			try {
				String deepLinkData = args[0].getAsString();

				ffiDeepLink(deepLinkData);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			
			return ret;
		}
		
	}
	
	private class KCSetAttributionHandlerFunction implements FREFunction {
		
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject ret = null;

			try {
				ffiSetAttributionHandler();
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			
			return ret;
		}
		
	}
		
	private class KCTrackSpatialEventFunction implements FREFunction {
		
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject ret = null;

			try {
				String eventName = args[0].getAsString();
				// Latitude, longitude and altitude are read as doubles in that order.
				double lat = args[1].getAsDouble();
				double lng = args[2].getAsDouble();
				double alt = args[3].getAsDouble();

				ffiTrackSpatialEvent(eventName, lat, lng, alt);
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			
			return ret;
		}
		
	}
	
	private class KCLinkIdentityFunction implements FREFunction {
		
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject ret = null;

			try {
				
				FREArray keys = (FREArray)args[0]; //list of keys
				FREArray vals = (FREArray)args[1]; //list of values
				
				Map<String,String> identityMap = encodeIdentityPairs(keys,vals);

				ffiLinkIdentity(identityMap);
				
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			
			return ret;
		}
		
	}
	
	private class KCOnActivatedFunction implements FREFunction {
		
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject ret = null;

			try {
				ffiOnActivated();
				
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			
			return ret;
		}
		
	}
	
	private class KCOnDeactivatedFunction implements FREFunction {
		
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject ret = null;

			try {
				ffiOnDeactivated();
				
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			
			return ret;
		}
		
	}

	
	private class KCIsAndroidFunction implements FREFunction {
		
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject ret = null;
		
			try {
			    // Always true, since this native side only runs on Android.
			    ret = FREObject.newObject(true);
	
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			
			return ret;
		}
		
	}
	
	
	private class KCIsKindleFunction implements FREFunction {
		
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject ret = null;
		
			try {
			    // True only for manufacturer "Amazon" with model "Kindle Fire" or a model starting
			    // with "KF". For example, "Amazon" and "KFTT" give true, while "Amazon" and "AFTB"
			    // give false.
			    ret = FREObject.newObject( Build.MANUFACTURER.equals("Amazon") && ( Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF") ) );
	
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			
			return ret;
		}
		
	}
	
	private class KCIsKochavaAvailableFunction implements FREFunction {
		
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject retValue = null;
		
			// Called outside the try because it returns a constant and cannot throw.
			boolean isAvailable = ffiIsKochavaAvailable();
		
			try {
				Log.d(TAG, "trying to return 'isAvailable', =" + isAvailable);
				retValue = FREObject.newObject(isAvailable);
				
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		
			return retValue;
		}
		 
	}

	private class KCGetAttributionData implements FREFunction {
	
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject retValue = null;
		
			// Called outside the try, so an exception from `Feature.getAttributionData` leaves
			// `call` unhandled.
			String attributionData = ffiGetAttributionData();
		
			try {
				retValue = FREObject.newObject(attributionData);
				
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		
			return retValue;
		}
		
	}
	
	
	private class KCSetDebugFunction implements FREFunction {
		
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject retValue = null;
		
			try {
				// A missing or non-Boolean first argument throws, which is logged, and debug stays
				// unchanged.
				boolean formDebuggable = args[0].getAsBool();

				ffiSetDebug(formDebuggable);
				
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			
			return retValue;
		}
		
	}
	
	private class KCSetLimitAdTracking implements FREFunction {
		
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject retValue = null;
		
			try {
				// The flag is passed straight to `setAppLimitTracking` on the existing tracker.
				boolean isEnabled = args[0].getAsBool();

				ffiLimitAdTracking(isEnabled);
				
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
			
			return retValue;
		}
		
	}

	/**
	 * Android `Handler` registered with `Feature` as the attribution callback. The weak reference
	 * keeps the handler from holding a disposed context alive; once that context is collected,
	 * messages are logged and dropped.
	 */
	private static final class LinkHandler extends Handler {
	
		private final WeakReference<KochavaExtensionContext> context;
		
		LinkHandler(final KochavaExtensionContext context) {
			this.context = new WeakReference<KochavaExtensionContext>(context);
		}
		
		@Override
		public void handleMessage(final Message msg) {
			final KochavaExtensionContext fContext = context.get();
			
			try {
				if (fContext != null) {
	                    // Reads the "attributionData" string from the message's bundle; a missing
	                    // key yields null.
	                    final String attributionString = msg.getData().getString("attributionData");
	                    // Delivers the string to ActionScript asynchronously under the
	                    // `ATTRIBUTION_DATA` event code.
	                    fContext.dispatchStatusEventAsync(CAPS_ATTRIBUTION_DATA, attributionString);
				}
				else {
					Log.d(TAG, "Extension Context reference has leaked.");
				}
			} catch (Exception ex) {
				Log.d(TAG, "Error in attribution callback send: " + ex.toString());
			}
		}
	}

}
