package com.torvifen.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torvifen.FirstStartKeys;
import com.torvifen.base.utils.FirmwareUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.host.PumpStandIn;
import com.torvifen.host.SppDeviceStandIn;
import com.torvifen.pump.messages.DeviceSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Arrays;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torvifen.activities.DemoPumpPath.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update row of a Dashboard opens FirmwareUpdate, which offers the firmware
 * FirmwareUtils names and returns the choice; the Dashboard sends the decrypted image to the pump's
 * bootloader block by block. A demo pump gets no update, the Dashboard only simulates one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SppDeviceStandIn.ShadowAdapter.class, SppDeviceStandIn.ShadowDevice.class})
public class FirmwareUpdateTest {

    private static final String ADDRESS = "00:80:25:4C:50:53";
    private static final String BLUETOOTH_NAME = "PS2-4711";

    private Dashboard dashboard;
    // Only the live-link path keeps its controller, so tearDown stops only that Dashboard; the
    // demo Dashboard is built without one.
    private ActivityController<Dashboard> connected;
    private ShadowActivity.IntentForResult started;
    private FirmwareUpdate screen;
    // Zero unless a test sets it; the midway test sets 3 before connecting.
    private int switchOffAfterPackets;

    @Before
    public void setUp() {
        // a technician of the maker (LORENTZTECH) sees the update row
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication())
                .putInt("userRole", Global.userrole.LORENTZTECH.ordinal());
    }

    @After
    public void tearDown() {
        if (connected != null) {
            connected.pause().stop().destroy();
        }
        // pair() sets this system property; clearing it keeps it from reaching later tests.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void pumpGetsTheImageFirmwareUtilsNames() throws Exception {
        PumpStandIn pump = connectAndChoosePs2();

        waitFor(this::resultDialog);
        // The image is looked up from the hardware version that DeviceSettings holds after
        // connecting, then decrypted with SecurityUtils as the Dashboard would send it.
        int id = FirmwareUtils.getFirmwareResourceIdForHardwareVariant(DeviceSettings.getInstance().getPumpHardwareVersion());
        byte[] image;
        try (InputStream in = dashboard.getResources().openRawResource(id)) {
            image = SecurityUtils.firmwareAESDecryption(in.readAllBytes());
        }
        // as the code sends it: the image, then one more packet of the buffer beyond it
        byte[] held = pump.image();
        assertEquals(image.length + 128, held.length);
        // Only the first image.length bytes are compared; the extra packet's content is not
        // checked.
        assertArrayEquals(image, Arrays.copyOf(held, image.length));
    }

    /** A link lost while programming disconnects and shows the failure, and the Dashboard stays with it. */
    @Test
    public void pumpSwitchedOffMidwayEndsTheUpdateWithTheFailure() throws Exception {
        switchOffAfterPackets = 3;
        PumpStandIn pump = connectAndChoosePs2();

        String failure = dashboard.getString(R.string.dash_hint4);
        // Failure is detected by the dash_hint4 toast, not by the result dialog, which must never
        // appear here.
        waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals(dashboard.getString(R.string.button_connect), ((TextView) dashboard.findViewById(R.id.connect_button)).getText().toString());
        assertFalse(dashboard.isFinishing());
        assertNull(resultDialog());
        assertNull(pump.image());
        pump.disconnectAndWait();
    }

    @Test
    public void demoPumpUpdateIsSimulated() throws Exception {
        openDemo();
        // The latest version shown is FirmwareUtils' string for the demo's hardware version, and
        // programming is offered.
        String latest = FirmwareUtils.getSoftwareStringForHardwareVariant(DeviceSettings.getInstance().getPumpHardwareVersion());
        assertEquals(latest, text(screen, R.id.firmware_latest_value));
        assertTrue(screen.findViewById(R.id.ProgramButton).isEnabled());

        screen.findViewById(R.id.ProgramButton).performClick();
        button((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The demo returns "Demopump" as its file name instead of a pump family such as "PS2".
        assertEquals("Demopump", shadowOf(screen).getResultIntent().getStringExtra("filename_prog"));
        DemoPumpPath.returnResult(dashboard, started, screen);

        // The progress layout replaces the dashboard layout while the update is simulated.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.prog_layout).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_layout).getVisibility());
        // about 7 s of simulated progress, then the result with the change log
        Dialog result = waitFor(this::resultDialog);
        assertNotNull("no result shown", result);
        assertEquals(100, ((ProgressBar) dashboard.findViewById(R.id.prog_progress)).getProgress());

        button((AlertDialog) result, DialogInterface.BUTTON_POSITIVE);
        // Confirming the result dialog finishes the Dashboard.
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void cancelReturnsNoFileAndTheDashboardStays() throws Exception {
        openDemo();
        screen.findViewById(R.id.cancel_button).performClick();
        // Cancel returns "NONE", and the Dashboard keeps its normal layout and stays open.
        assertEquals("NONE", shadowOf(screen).getResultIntent().getStringExtra("filename_prog"));
        DemoPumpPath.returnResult(dashboard, started, screen);

        assertEquals(View.GONE, dashboard.findViewById(R.id.prog_layout).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_layout).getVisibility());
        assertFalse(dashboard.isFinishing());
    }

    /** Start finds the stand-in, its Dashboard connects, and FirmwareUpdate returns PS2 to it. */
    private PumpStandIn connectAndChoosePs2() throws Exception {
        FirstStartKeys.store();
        // As a super user the pump asks no password, so no dialog holds up the connection.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("superUser", true);
        PumpStandIn pump = PumpStandIn.pair(ADDRESS, BLUETOOTH_NAME);
        // Set before the Dashboard connects, so the settings it reads carry this software version.
        pump.softwareVersion = "1.78";
        pump.switchOffAfterPackets = switchOffAfterPackets;
        DemoPumpPath.storeKnownPump(pump);
        // Start's scan finds the pump; its row opens the Dashboard online
        Intent intent = DemoPumpPath.dashboardIntent(BLUETOOTH_NAME);
        assertTrue(intent.getBooleanExtra("onlineStatus", false));
        // The controller is kept so tearDown can pause, stop and destroy this Dashboard.
        connected = Robolectric.buildActivity(Dashboard.class, intent).setup();
        dashboard = connected.get();
        // connected: the settings are read, and the live values say that no stored data is left
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "actualData".equals(sent.getAction()))
                && dashboard.findViewById(R.id.dashboard_firmupdate_layout).isClickable() ? true : null);
        open();

        screen.findViewById(R.id.ProgramButton).performClick();
        // Confirms programming; the result intent must then name PS2.
        button((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("PS2", shadowOf(screen).getResultIntent().getStringExtra("filename_prog"));
        DemoPumpPath.returnResult(dashboard, started, screen);

        return pump;
    }

    private void openDemo() throws Exception {
        DemoPumpPath.storeDemoPumps();
        dashboard = Robolectric.buildActivity(Dashboard.class, DemoPumpPath.dashboardIntent("PS2 Demo")).setup().get();
        open();
    }

    private void open() {
        // The update row must be visible for the role set in setUp before it is tapped.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.role_dash_update_view).getVisibility());
        started = DemoPumpPath.tap(dashboard, R.id.dashboard_firmupdate_layout);
        screen = DemoPumpPath.screen(FirmwareUpdate.class, started);
    }

    /** The Dashboard's dialog that the update ended */
    private Dialog resultDialog() {
        // Returns only a showing dialog whose message begins with dash_hint3; anything else gives
        // null, so waitFor keeps polling.
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest == null || !latest.isShowing()) {
            return null;
        }
        TextView message = latest.findViewById(android.R.id.message);
        return message != null && message.getText().toString().startsWith(dashboard.getString(R.string.dash_hint3)) ? latest : null;
    }

    private static void button(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs what the click posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(FirmwareUpdate screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
