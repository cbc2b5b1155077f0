/*
 * Checks two helpers from Extensions under Robolectric: internet detection, which follows the
 * connectivity service's active network, and the PS2-4000 energy-profile test, which needs both
 * the controller and the pump type to match and returns false for null.
 */
package com.torvifen.base.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.torvifen.pump.db.PumpDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtensionsTest {

    @Test
    public void internetFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Extensions.isInternetConnected(context));

        // Clearing the shadow's active network info turns the result to false. Robolectric's
        // default reports a connected network, which the first assertion relies on.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Extensions.isInternetConnected(context));
    }

    @Test
    public void onlyAnEnergyProfileOfThePs2_4000Counts() {
        assertTrue(Extensions.isPsTwo4000Energy(profile("PS2-4000", "ENERGY")));
        assertFalse(Extensions.isPsTwo4000Energy(profile("PS2-4000", "HR")));
        assertFalse(Extensions.isPsTwo4000Energy(profile("PS2-1800", "ENERGY")));
        assertFalse(Extensions.isPsTwo4000Energy(null));
    }

    /**
     * Only the controller and the pump type vary, and every other constructor argument is fixed,
     * so each check above differs from the accepted one in exactly one field.
     */
    private static PumpDatabase profile(String controller, String pumpType) {
        return new PumpDatabase(1, 2, controller, pumpType, "04", "11", 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }
}
