// Stand-in for Kochava's tracker (com.kochava.android.tracker.Feature), an ad attribution service not served here.
// It keeps and logs (with debug on) what it is given; asked for attribution, it makes the data from what it was
// given and hands it to the attribution handler as a Message whose data Bundle holds it under "attributionData".
package com.kochava.android.tracker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Feature {
	private static final String TAG = "KochavaTracker";

	private static boolean debug;
	private static String attributionData;
	private static Handler attributionHandler;

	private final Map<String, Object> data;

	public Feature(Context context, HashMap<String, Object> datamap) {
		data = new HashMap<String, Object>(datamap);
		log("started for " + context.getPackageName() + " with " + data);
		if ("true".equals(data.get("request_attribution"))) {
			attributionData = new JSONObject(data).toString();
			sendAttribution();
		}
	}

	public static void enableDebug(boolean on) {
		debug = on;
	}

	public static String getAttributionData() {
		return attributionData;
	}

	public static void setAttributionHandler(Handler handler) {
		attributionHandler = handler;
		sendAttribution();
	}

	private static void sendAttribution() {
		if (attributionHandler != null && attributionData != null) {
			Message msg = attributionHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("attributionData", attributionData);
			msg.setData(bundle);
			attributionHandler.sendMessage(msg);
		}
	}

	public void setAppLimitTracking(boolean limit) {
		data.put("app_limit_tracking", limit);
		log("app_limit_tracking=" + limit);
	}

	public void event(String name, String value) {
		log("event " + name + ": " + value);
	}

	public void eventSpatial(String name, double lat, double lng, double alt, String value) {
		log("spatial event " + name + " at " + lat + "," + lng + "," + alt + ": " + value);
	}

	public void linkIdentity(Map<String, String> identity) {
		data.put("identity_link", identity);
		log("identity linked: " + identity);
	}

	public void deepLinkEvent(String deepLink) {
		log("deep link: " + deepLink);
	}

	public void startSession() {
		log("session started");
	}

	public void endSession() {
		log("session ended");
	}

	private static void log(String message) {
		if (debug) {
			Log.d(TAG, message);
		}
	}
}
