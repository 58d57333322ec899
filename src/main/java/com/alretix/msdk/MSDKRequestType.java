/*
 * Maps request kinds to the core's int codes; getProxy wraps a code from the core, whose getSingle
 * gives null for an unknown code.
 */
package com.alretix.msdk;

/**
 * The kind of a game request.
 */
public enum MSDKRequestType implements INativeEnum {
    INVITE(0),
    GIFT(1);

    private final int mNative;

    MSDKRequestType(int nativeValue) {
        mNative = nativeValue;
    }

    public int getNative() {
        return mNative;
    }

    public static EnumProxy<MSDKRequestType> getProxy(int nativeValue) {
        return new EnumProxy<MSDKRequestType>(nativeValue, MSDKRequestType.class);
    }
}
