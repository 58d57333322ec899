package com.alretix.msdk;

/**
 * Session state flags of a social network; a state is a bit mask of them.
 */
public enum MSDKSessionState implements INativeEnum {
    NOT_LOGGED_IN(1),
    APP_NOT_AUTHORIZED(2),
    APP_AUTHORIZED(4),
    LOGGED_IN_LOCAL_CACHED(8);

    private final int mNative;

    MSDKSessionState(int nativeValue) {
        mNative = nativeValue;
    }

    public int getNative() {
        return mNative;
    }

    public static EnumProxy<MSDKSessionState> getProxy(int nativeValue) {
        return new EnumProxy<MSDKSessionState>(nativeValue, MSDKSessionState.class);
    }
}
