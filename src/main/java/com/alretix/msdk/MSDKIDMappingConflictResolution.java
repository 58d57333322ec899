package com.alretix.msdk;

/**
 * What to do when a network ID is already mapped to another player.
 */
public enum MSDKIDMappingConflictResolution implements INativeEnum {
    KEEP_CURRENT_PLAYER(0),
    SWITCH_TO_MAPPED_PLAYER(1);

    private final int mNative;

    MSDKIDMappingConflictResolution(int nativeValue) {
        mNative = nativeValue;
    }

    public int getNative() {
        return mNative;
    }
}
