package com.alretix.msdk;

import java.util.EnumSet;

/**
 * Which friends to list: those who play the game, those who don't (and can be invited), or both.
 */
public enum MSDKFriendFilter implements INativeEnum {
    PLAYING(1),
    NOT_PLAYING(2);

    private final int mNative;

    MSDKFriendFilter(int nativeValue) {
        mNative = nativeValue;
    }

    public int getNative() {
        return mNative;
    }

    public static int maskToInt(EnumSet<MSDKFriendFilter> mask) {
        return EnumProxy.maskToInt(mask);
    }
}
