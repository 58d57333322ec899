// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): logs the app's activation, the event
// that the SDK would send to Facebook's app events, to the Android log (tag "AppEventsLogger").
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "fb_mobile_activate_app: " + application.getPackageName());
    }
}
