package com.torvifen.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torvifen.base.utils.FirmwareUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19 for a demo pump: the update row of the PS2 demo pump's Dashboard opens FirmwareUpdate,
 * which offers the firmware FirmwareUtils names and returns the choice; a demo pump gets no
 * update, the Dashboard only simulates one.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    private Dashboard dashboard;
    private ShadowActivity.IntentForResult started;
    private FirmwareUpdate screen;

    @Before
    public void setUp() throws Exception {
        DemoPumpPath.storeDemoPumps();
        // a Lorentz technician sees the update row
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication())
                .putInt("userRole", Global.userrole.LORENTZTECH.ordinal());
        dashboard = Robolectric.buildActivity(Dashboard.class, DemoPumpPath.dashboardIntent("PS2 Demo")).setup().get();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.role_dash_update_view).getVisibility());
        started = DemoPumpPath.tap(dashboard, R.id.dashboard_firmupdate_layout);
        screen = DemoPumpPath.screen(FirmwareUpdate.class, started);
    }

    @Test
    public void demoPumpUpdateIsSimulated() {
        String latest = FirmwareUtils.getSoftwareStringForHardwareVariant(DeviceSettings.getInstance().getPumpHardwareVersion());
        assertEquals(latest, text(screen, R.id.firmware_latest_value));
        assertTrue(screen.findViewById(R.id.ProgramButton).isEnabled());

        screen.findViewById(R.id.ProgramButton).performClick();
        button((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Demopump", shadowOf(screen).getResultIntent().getStringExtra("filename_prog"));
        DemoPumpPath.returnResult(dashboard, started, screen);

        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.prog_layout).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_layout).getVisibility());
        // about 7 s of simulated progress, then the result with the change log
        Dialog result = null;
        for (int i = 0; i < 600 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latestDialog = ShadowDialog.getLatestDialog();
            if (latestDialog != null && latestDialog.isShowing()) {
                TextView message = latestDialog.findViewById(android.R.id.message);
                if (message != null && message.getText().toString().startsWith(dashboard.getString(R.string.dash_hint3))) {
                    result = latestDialog;
                }
            }
            sleep();
        }
        assertTrue("no result shown", result != null);
        assertEquals(100, ((android.widget.ProgressBar) dashboard.findViewById(R.id.prog_progress)).getProgress());

        button((AlertDialog) result, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void cancelReturnsNoFileAndTheDashboardStays() {
        screen.findViewById(R.id.cancel_button).performClick();
        assertEquals("NONE", shadowOf(screen).getResultIntent().getStringExtra("filename_prog"));
        DemoPumpPath.returnResult(dashboard, started, screen);

        assertEquals(View.GONE, dashboard.findViewById(R.id.prog_layout).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_layout).getVisibility());
        assertFalse(dashboard.isFinishing());
    }

    private static void button(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(FirmwareUpdate screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
