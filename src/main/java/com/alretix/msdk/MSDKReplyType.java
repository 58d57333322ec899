package com.alretix.msdk;

/**
 * How a player answers game requests.
 */
public enum MSDKReplyType implements INativeEnum {
    ACCEPT(0),
    DECLINE(1);

    private final int mNative;

    MSDKReplyType(int nativeValue) {
        mNative = nativeValue;
    }

    public int getNative() {
        return mNative;
    }
}
