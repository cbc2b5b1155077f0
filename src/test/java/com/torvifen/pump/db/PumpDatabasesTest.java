/*
 * Checks PumpDatabases lookups by pump number after setUp stores the key parts needed to decrypt
 * the profile list. Demo numbers 5065 and 529 must map to the PS2 and PSK2A families, with speed
 * ranges that admit the demo limits of 2400 and 50. Every appendedPump ordinal must appear among
 * the device classes. The side lists must share their index with the pump numbers, and an unknown
 * number must give null.
 */
package com.torvifen.pump.db;

import com.torvifen.FirstStartKeys;
import com.torvifen.base.utils.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PumpDatabasesTest {

    @Before
    public void setUp() throws Exception {
        FirstStartKeys.store();
    }

    @Test
    public void demoPumpsHaveTheirProfiles() {
        PumpDatabase ps2 = PumpDatabases.getProfile(5065);
        assertEquals(Global.appendedPump.PS2.ordinal(), ps2.getAppendedPump());
        // 2400 must lie above the minimum set speed and not above the maximum.
        assertTrue(ps2.getMinSetSpeed() < 2400 && 2400 <= ps2.getMaxSpeed());

        PumpDatabase psk2a = PumpDatabases.getProfile(529);
        assertEquals(Global.appendedPump.PSK2A.ordinal(), psk2a.getAppendedPump());
        assertTrue(psk2a.getMinSetSpeedHz() < 50 && 50 <= psk2a.getMaxSpeedHz());
    }

    @Test
    public void everyPumpFamilyHasAProfile() {
        for (Global.appendedPump family : Global.appendedPump.values()) {
            // Ordinals are compared as strings, and the family name serves as the failure message.
            assertTrue(family.name(), PumpDatabases.getDeviceClass().contains(String.valueOf(family.ordinal())));
        }
    }

    @Test
    public void sideListsFollowTheProfiles() {
        // Called before the static side lists are read; its result is not used.
        PumpDatabases.getInstance();
        // The number's index in one list is used in the others, so all lists must stay parallel.
        int i = PumpDatabases.getPumpNumbers().indexOf("5065");
        PumpDatabase profile = PumpDatabases.getProfile(5065);
        assertEquals(profile.getPumpController(), PumpDatabases.getPumpControllers().get(i));
        assertEquals(profile.getPumpUnit(), PumpDatabases.getPumpUnits().get(i));
        assertEquals(profile.getStates(), PumpDatabases.getPumpStates().get(i));
    }

    @Test
    public void unknownPumpNumberHasNoProfile() {
        assertNull(PumpDatabases.getProfile(99999));
    }
}
