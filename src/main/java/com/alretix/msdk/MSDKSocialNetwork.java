package com.alretix.msdk;

import java.util.EnumSet;

/**
 * The social networks the MSDK has an adapter for; a set of them crosses to the core as a bit mask.
 */
public enum MSDKSocialNetwork implements INativeEnum {
    FACEBOOK(1),
    GOOGLE_PLAY(2);

    private final int mNative;

    MSDKSocialNetwork(int nativeValue) {
        mNative = nativeValue;
    }

    public int getNative() {
        return mNative;
    }

    public static int maskToInt(EnumSet<MSDKSocialNetwork> mask) {
        return EnumProxy.maskToInt(mask);
    }
}
