package com.alretix.msdk;

/**
 * The size of a user's photo thumbnail.
 */
public enum MSDKUserPhotoThumbnailSize implements INativeEnum {
    /**
     * getNative gives these numbers, 0 to 2, in declaration order.
     */
    SMALL(0),
    MEDIUM(1),
    LARGE(2);

    private final int mNative;

    MSDKUserPhotoThumbnailSize(int nativeValue) {
        mNative = nativeValue;
    }

    public int getNative() {
        return mNative;
    }
}
