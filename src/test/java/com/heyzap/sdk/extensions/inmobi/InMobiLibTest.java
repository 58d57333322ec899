/*
 * Checks that an initialized InMobiLib extension creates a context that exposes an empty function
 * map.
 */
package com.heyzap.sdk.extensions.inmobi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InMobiLibTest {

    @Test
    public void contextOffersNoFunctions() {
        InMobiLib extension = new InMobiLib();
        extension.initialize();
        assertTrue(extension.createContext("").getFunctions().isEmpty());
    }
}
