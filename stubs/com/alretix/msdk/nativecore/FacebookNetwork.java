// Part of the MSDK native core stand-in (libMSDKWrapper, see MSDKCore): the Facebook network as the core calls it,
// routed to FacebookManager. Each call's settings or values reach it in the Bundle keys that FacebookManager and
// FacebookUIProxy read; FacebookManager reports each started call through its *CompleteNative methods.
package com.alretix.msdk.nativecore;

import android.app.Activity;
import android.os.Bundle;

import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.internal.FacebookManager;

final class FacebookNetwork implements MSDKCore.Network {
    static final FacebookNetwork INSTANCE = new FacebookNetwork();

    private final FacebookManager mManager = FacebookManager.getInstance();

    private FacebookNetwork() {
    }

    @Override
    public int start(String function, long context, long pointer, Bundle params) {
        switch (function) {
            case "openSession":
                return mManager.openSession(context, pointer, params);
            case "closeSession":
                return mManager.closeSession(context, pointer);
            case "getCurrentUser":
                return mManager.getCurrentUser(context, params, pointer);
            case "getFriends":
                return mManager.getFriends(context, params, pointer);
            case "getUsersByIDs":
                return mManager.getUsersByIDs(context, params, pointer);
            case "publishActivity":
                return mManager.publishActivity(params, context, pointer);
            case "publishActivityWithDialog":
                return mManager.publishActivityWithDialog(params, context, pointer);
            case "setLeaderboardScore":
                return mManager.setLeaderboardScore(Integer.parseInt(params.getString("score")), context, pointer);
            case "sendRequest":
                return mManager.sendRequest(params, context, pointer);
            default:
                return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
        }
    }

    @Override
    public int getSessionState() {
        return mManager.getSessionState();
    }

    @Override
    public String getSessionToken() {
        return mManager.getSessionToken();
    }

    @Override
    public void setCurrentActivity(Activity activity) {
        mManager.setCurrentActivity(activity);
    }
}
