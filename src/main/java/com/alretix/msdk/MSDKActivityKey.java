package com.alretix.msdk;

/**
 * The fields of an MSDKActivity; each one's native string is its key in the activity's JSON
 * and in the Bundle that the Facebook and Google Play screens read.
 */
public enum MSDKActivityKey {
    NAME("name"),
    BODY("body"),
    LINK("link"),
    LINK_URL("linkUrl"),
    LINK_BODY("linkBody"),
    LINK_DESCRIPTION("linkDescription"),
    PICTURE("picture"),
    CAPTION("caption"),
    DESCRIPTION("description"),
    REF("ref"),
    POST_TYPE("post_type"),
    OG_TYPE("og_type"),
    OG_ACTION_TYPE("og_action_type"),
    OG_OBJECT_TYPE("og_object_type");

    private final String mNative;

    MSDKActivityKey(String nativeString) {
        mNative = nativeString;
    }

    public String toNativeString() {
        return mNative;
    }
}
