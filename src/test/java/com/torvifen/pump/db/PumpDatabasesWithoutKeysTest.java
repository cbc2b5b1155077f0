package com.torvifen.pump.db;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PumpDatabasesWithoutKeysTest {

    /** The first start has not stored the key parts: the decryption failure goes to the log and Crashlytics. */
    @Test
    public void undecryptableListHasNoProfiles() {
        assertNull(PumpDatabases.getProfile(5065));
        assertTrue(PumpDatabases.getPumpNumbers().isEmpty());
    }
}
