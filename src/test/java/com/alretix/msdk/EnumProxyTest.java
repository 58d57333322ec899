/*
 * Checks EnumProxy through the MSDK enums: lookups of single values, bit masks read back into
 * sets, and sets folded into masks.
 */
package com.alretix.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.junit.Test;

public class EnumProxyTest {

    @Test
    public void singleAndMaskValues() {
        // NETWORK_ERROR's native value is 6; 99 matches no value, so getSingle gives null.
        assertEquals(MSDKStatus.NETWORK_ERROR, MSDKStatus.getProxy(6).getSingle());
        assertNull(MSDKStatus.getProxy(99).getSingle());
        assertTrue(MSDKStatus.getProxy(MSDKStatus.SUCCESS).isEqual(MSDKStatus.SUCCESS));
        // 4 | 8 = 12: getAll finds both bits, and since no single value is 12, getSingle gives
        // null.
        EnumProxy<MSDKSessionState> state = MSDKSessionState.getProxy(MSDKSessionState.APP_AUTHORIZED.getNative() | MSDKSessionState.LOGGED_IN_LOCAL_CACHED.getNative());
        assertEquals(EnumSet.of(MSDKSessionState.APP_AUTHORIZED, MSDKSessionState.LOGGED_IN_LOCAL_CACHED), state.getAll());
        assertNull(state.getSingle());
        assertEquals(EnumSet.noneOf(MSDKSessionState.class), MSDKSessionState.getProxy(0).getAll());
        // FACEBOOK 1 | GOOGLE_PLAY 2 = 3; a null set folds to 0.
        assertEquals(3, MSDKSocialNetwork.maskToInt(EnumSet.allOf(MSDKSocialNetwork.class)));
        assertEquals(0, MSDKFriendFilter.maskToInt(null));
    }
}
