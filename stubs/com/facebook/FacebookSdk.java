// Stand-in for the Facebook SDK's FacebookSdk (com.facebook), whose SDK needs Facebook's servers and app: it keeps
// the app's context, and sdkInitialize calls its callback before it returns.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static volatile Context sApplicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        sApplicationContext = applicationContext.getApplicationContext();
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static boolean isInitialized() {
        return sApplicationContext != null;
    }
}
