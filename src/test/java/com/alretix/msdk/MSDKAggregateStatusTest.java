/*
 * Checks MSDKAggregateStatus: allFail when one failing status is given to all networks or to none,
 * and the JSON round trip, where a rejected string leaves the earlier state in place.
 */
package com.alretix.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.junit.Test;

public class MSDKAggregateStatusTest {

    @Test
    public void jsonRoundTripAndAllFail() {
        assertTrue(new MSDKAggregateStatus(EnumSet.allOf(MSDKSocialNetwork.class), MSDKStatus.OPERATION_NOT_SUPPORTED).allFail());
        assertTrue(new MSDKAggregateStatus(null, MSDKStatus.INVALID_ARGUMENT).allFail());
        MSDKAggregateStatus mixed = new MSDKAggregateStatus();
        // Keys are network names and values status names; one SUCCESS makes allFail false.
        String json = "{\"FACEBOOK\":\"SUCCESS\",\"GOOGLE_PLAY\":\"USER_CANCELED\"}";
        assertEquals(MSDKStatus.SUCCESS, mixed.fromJSONString(json));
        assertFalse(mixed.allFail());
        assertEquals(json, mixed.toJSONString());
        // An unknown network name and a null string both give INVALID_ARGUMENT and leave mixed
        // unchanged, as the last assertion shows.
        assertEquals(MSDKStatus.INVALID_ARGUMENT, mixed.fromJSONString("{\"MYSPACE\":\"SUCCESS\"}"));
        assertEquals(MSDKStatus.INVALID_ARGUMENT, mixed.fromJSONString(null));
        assertEquals(json, mixed.toJSONString());
    }
}
