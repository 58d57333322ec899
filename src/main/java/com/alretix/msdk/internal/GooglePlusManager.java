/*
 * Keeps the MSDK's Google Play state in one shared instance: the activity to start screens from,
 * and the signed-in person. Each action starts GooglePlayActivity with the core's context and
 * callback pointer in its extras. googlePlayActivityResult turns an action's data into JSON text
 * and passes it to the native side with the status code, and getCurrentUser answers through it at
 * once. setCurrentActivity must come before any action is started.
 */
package com.alretix.msdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.plus.model.people.Person;
import com.alretix.msdk.MSDKSessionState;
import com.alretix.msdk.MSDKStatus;

import org.json.JSONObject;

/**
 * The Google Play side of the MSDK: starts GooglePlayActivity for each action, keeps the signed-in person and hands
 * each action's status and data back to the native core.
 */
public final class GooglePlusManager {
    private static final GooglePlusManager INSTANCE = new GooglePlusManager();

    private Activity mCurrentActivity;
    private Person mUserPerson;

    private GooglePlusManager() {
        // While INSTANCE itself is being built the field is still null, so that construction
        // passes and any later one, by reflection for example, throws.
        if (INSTANCE != null) {
            throw new IllegalStateException("GooglePlusManager is already instantiated");
        }
    }

    public static GooglePlusManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentActivity(Activity currentActivity) {
        mCurrentActivity = currentActivity;
    }

    public void setUserPerson(Person person) {
        mUserPerson = person;
    }

    /**
     * Reports a mask: no person gives 1|2 = 3, and a signed-in person gives 4|8 = 12.
     */
    public int getSessionState() {
        if (mUserPerson == null) {
            return MSDKSessionState.NOT_LOGGED_IN.getNative() | MSDKSessionState.APP_NOT_AUTHORIZED.getNative();
        }
        return MSDKSessionState.APP_AUTHORIZED.getNative() | MSDKSessionState.LOGGED_IN_LOCAL_CACHED.getNative();
    }

    /**
     * Starts GooglePlayActivity for action; it reports through googlePlayActivityResult.
     */
    public int startGooglePlayActivity(GooglePlayActivity.Action action, long context, long nativeCallbackPointer, Bundle extraParams) {
        Logger.d("GooglePlusManager::startGooglePlayActivity - " + action);
        if (mCurrentActivity == null) {
            Logger.e("GooglePlusManager::startGooglePlayActivity - error activity is null");
            return MSDKStatus.INVALID_ARGUMENT.getNative();
        }
        // Clearing the person before the screen starts makes getSessionState report signed out at
        // once.
        if (action == GooglePlayActivity.Action.LOGOUT) {
            mUserPerson = null;
        }
        Intent intent = new Intent(mCurrentActivity, GooglePlayActivity.class);
        // The extras carry the action and the core's context and callback pointer, which the
        // result must be sent back with.
        intent.putExtra(GooglePlayActivity.REQUEST_CODE_KEY, action);
        intent.putExtra(GooglePlayActivity.CONTEXT_KEY, context);
        intent.putExtra(GooglePlayActivity.NATIVE_CALLBACK_KEY, nativeCallbackPointer);
        intent.putExtra(GooglePlayActivity.EXTRA_LOGGING_KEY, Log.isLoggable("MSDK", Log.VERBOSE));
        intent.putExtra("extraParams", extraParams);
        mCurrentActivity.startActivity(intent);
        // SUCCESS here means only that the screen was started, not that the action succeeded.
        return MSDKStatus.SUCCESS.getNative();
    }

    /**
     * Answers the signed-in person at once; INVALID_STATE when no one is signed in.
     */
    public int getCurrentUser(long context, long nativeCallbackPointer) {
        if (mUserPerson == null) {
            Logger.e("GooglePlusManager::getCurrentUser - no signed-in person");
            return MSDKStatus.INVALID_STATE.getNative();
        }
        StringBuilder sb = new StringBuilder();
        appendPersonToSB(mUserPerson, sb);
        googlePlayActivityResult(MSDKStatus.SUCCESS, context, nativeCallbackPointer, sb);
        return MSDKStatus.SUCCESS.getNative();
    }

    /**
     * Writes person as a JSON object: {"id": ..., "name": ...}.
     */
    public void appendPersonToSB(Person person, StringBuilder sb) {
        // quote escapes and quotes both values, so id 42 and name P give {"id":"42","name":"P"}.
        sb.append("{\"id\":").append(JSONObject.quote(person.getId()))
          .append(",\"name\":").append(JSONObject.quote(person.getDisplayName()))
          .append('}');
    }

    /**
     * Hands an action's status, and its data (JSON, or a value such as an achievement id), to the native core.
     */
    public void googlePlayActivityResult(MSDKStatus status, long context, long nativeCallbackPointer, Object data) {
        Logger.d("GooglePlusManager::googlePlayActivityResult - " + status);
        String json = null;
        if (data != null) {
            // Text starting with { is passed as JSON as it is; any other value becomes a quoted
            // JSON string, so ach_1 becomes "ach_1". Null data passes null.
            json = data.toString().startsWith("{") ? data.toString() : JSONObject.quote(data.toString());
        }
        googlePlayActivityResultNative(context, nativeCallbackPointer, status.getNative(), json);
    }

    private native void googlePlayActivityResultNative(long context, long nativeCallbackPointer, int status, String data);
}
