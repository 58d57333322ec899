package com.alretix.msdk;

/**
 * An activity to publish: its fields keyed by MSDKActivityKey native strings.
 */
public class MSDKActivity extends MSDKDictionary {
    public int size() {
        return mJson.length();
    }
}
