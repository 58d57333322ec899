/*
 * Holds a JSON object that goes to and from the core as text; subclasses such as MSDKActivity read
 * mJson directly.
 */
package com.alretix.msdk;

import org.json.JSONObject;

/**
 * A JSON object of MSDK values.
 */
public class MSDKDictionary implements MSDKSerializable {
    protected JSONObject mJson = new JSONObject();

    public String toJSONString() {
        return mJson.toString();
    }

    public MSDKStatus fromJSONString(String json) {
        try {
            // Assigned only after a successful parse, so invalid input leaves the current object
            // in place.
            mJson = new JSONObject(json);
            return MSDKStatus.SUCCESS;
        } catch (Exception e) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
    }

    public boolean isEmpty() {
        return mJson.length() == 0;
    }
}
