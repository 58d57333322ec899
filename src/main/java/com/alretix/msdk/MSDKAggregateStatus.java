/*
 * Holds one MSDKStatus per social network. It is filled either by giving every network in a set
 * the same status, or by parsing JSON that maps network names to status names, and toJSONString
 * writes it back as that JSON. The EnumMap keeps enum declaration order, so FACEBOOK is always
 * written before GOOGLE_PLAY.
 */
package com.alretix.msdk;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;

/**
 * The status of a call for each social network it was made for; as JSON, {"FACEBOOK": "SUCCESS", ...}.
 */
public class MSDKAggregateStatus implements MSDKSerializable {
    private final Map<MSDKSocialNetwork, MSDKStatus> mStatuses = new EnumMap<MSDKSocialNetwork, MSDKStatus>(MSDKSocialNetwork.class);

    public MSDKAggregateStatus() {
    }

    /**
     * Gives each network in networks (which may be null) the same status.
     */
    public MSDKAggregateStatus(EnumSet<MSDKSocialNetwork> networks, MSDKStatus status) {
        if (networks != null) {
            for (MSDKSocialNetwork network : networks) {
                mStatuses.put(network, status);
            }
        }
    }

    /**
     * @return true if no network succeeded
     */
    public boolean allFail() {
        // An empty map counts as all failing; FACEBOOK SUCCESS with GOOGLE_PLAY NETWORK_ERROR
        // gives false.
        return !mStatuses.containsValue(MSDKStatus.SUCCESS);
    }

    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<MSDKSocialNetwork, MSDKStatus> entry : mStatuses.entrySet()) {
                json.put(entry.getKey().name(), entry.getValue().name());
            }
        } catch (Exception e) {
            return null;
        }
        return json.toString();
    }

    public MSDKStatus fromJSONString(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // Parsing fills a fresh map first, so an unknown network or status name (valueOf
            // throws) leaves the current statuses untouched.
            Map<MSDKSocialNetwork, MSDKStatus> statuses = new EnumMap<MSDKSocialNetwork, MSDKStatus>(MSDKSocialNetwork.class);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                statuses.put(MSDKSocialNetwork.valueOf(key), MSDKStatus.valueOf(json.getString(key)));
            }
            mStatuses.clear();
            mStatuses.putAll(statuses);
            return MSDKStatus.SUCCESS;
        } catch (Exception e) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
    }
}
