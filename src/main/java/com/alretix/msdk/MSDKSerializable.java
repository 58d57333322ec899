package com.alretix.msdk;

/**
 * An MSDK value that crosses to the core as a JSON string.
 */
public interface MSDKSerializable {
    String toJSONString();

    /**
     * Replaces this value with the one in json.
     *
     * @return MSDKStatus::SUCCESS, or MSDKStatus::INVALID_ARGUMENT if json is null or not of this type
     */
    MSDKStatus fromJSONString(String json);
}
