/*
 * Holds a JSON array that goes to and from the core as text.
 */
package com.alretix.msdk;

import org.json.JSONArray;

/**
 * A JSON array of MSDK values.
 */
public class MSDKArray implements MSDKSerializable {
    private JSONArray mJson = new JSONArray();

    public int size() {
        return mJson.length();
    }

    public int getIntegerAt(int index, int defaultValue) {
        // A missing index or a non-numeric entry gives defaultValue.
        return mJson.optInt(index, defaultValue);
    }

    public String toJSONString() {
        return mJson.toString();
    }

    public MSDKStatus fromJSONString(String json) {
        try {
            // The field is replaced only after a successful parse; on failure the old array stays.
            mJson = new JSONArray(json);
            return MSDKStatus.SUCCESS;
        } catch (Exception e) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
    }
}
