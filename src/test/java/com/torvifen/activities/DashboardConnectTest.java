package com.torvifen.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torvifen.FirstStartKeys;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.host.PumpStandIn;
import com.torvifen.host.SppDeviceStandIn;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabases;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torvifen.activities.DemoPumpPath.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start lists the paired pump that the scan finds, a tap opens its Dashboard, which binds
 * the Bluetooth service, connects to the pump stand-in and shows its settings and live values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SppDeviceStandIn.ShadowAdapter.class, SppDeviceStandIn.ShadowDevice.class})
public class DashboardConnectTest {

    private static final String ADDRESS = "00:80:25:4C:50:53";
    private static final String BLUETOOTH_NAME = "PS2-4711";

    private PumpStandIn pump;
    private ActivityController<Dashboard> dashboard;

    @Before
    public void setUp() throws Exception {
        FirstStartKeys.store();
        // The licence check made this user a super user, so the pump asks no password.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("superUser", true);
        pump = PumpStandIn.pair(ADDRESS, BLUETOOTH_NAME);
        pump.pumpName = "Well 3";
        // a PS2 on protocol 2, known from an earlier connection
        DemoPumpPath.storeKnownPump(pump);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (dashboard != null) {
            dashboard.pause().stop().destroy();
        }
        pump.disconnectAndWait();
        // set by pair(); other tests keep Robolectric's default binding
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void connectsToThePumpAndShowsItsLiveValues() {
        Dashboard screen = open();

        Intent actual = waitFor(() -> lastBroadcast("actualData"));
        assertEquals(312.5, actual.getExtras().getDouble("actualVoltage"), 1e-9);
        assertEquals(4.25, actual.getExtras().getDouble("actualInputCurrent"), 1e-9);
        assertEquals(2850.0, actual.getExtras().getDouble("actualRpm"), 1e-9);
        // CONNECTED, with the name from the pump's settings
        assertEquals(screen.getString(R.string.dash_hint8), ((Button) screen.findViewById(R.id.connect_button)).getText().toString());
        assertEquals("Well 3", title(screen));
    }

    /**
     * A pump that Start has never seen has no stored row: it opens on protocol V1 (the code's only
     * way to learn an unknown pump), which a PS1 pump speaks first.
     */
    @Test
    public void aPumpNeverSeenBeforeConnectsOverProtocolV1() throws InterruptedException {
        PumpStandIn ps1 = PumpStandIn.pair(PumpStandIn.Family.PS1, "00:80:25:00:00:02", "PS1-0815");
        ps1.pumpName = "Well 9";
        // a value the pump's one-byte reading carries exactly, in the steps of its profile (PS600)
        ps1.inputVoltage = 120 * PumpDatabases.getProfile(ps1.pumpNo).getVoltageFactor();
        try {
            Dashboard screen = open("PS1-0815");

            Intent actual = waitFor(() -> lastBroadcast("actualData"));
            assertEquals(ps1.inputVoltage, actual.getExtras().getDouble("actualVoltage"), 1e-9);
            assertEquals(2840.0, actual.getExtras().getDouble("actualRpm"), 1e-9);
            assertEquals(screen.getString(R.string.dash_hint8), ((Button) screen.findViewById(R.id.connect_button)).getText().toString());
            assertEquals("Well 9", title(screen));
            assertEquals(1, DeviceSettings.getInstance().getProtocolVersion());
        } finally {
            ps1.disconnectAndWait();
        }
    }

    /** A customer is no super user: the pump's password, typed in the Dashboard's dialog, opens its sections. */
    @Test
    public void customerLogsInWithThePumpsPassword() {
        Dashboard screen = logIn("Admin", "Admin");

        waitFor(() -> screen.getString(R.string.dash_hint8).equals(((Button) screen.findViewById(R.id.connect_button)).getText().toString())
                && screen.findViewById(R.id.role_dash_profile_view).getVisibility() == View.VISIBLE ? true : null);
    }

    @Test
    public void aWrongPasswordIsRefused() {
        Dashboard screen = logIn("Admin", "Admin1");

        Dialog refused = waitFor(() -> shownDialogWith(android.R.id.message, screen.getString(R.string.dash_password_hint1)));
        assertTrue(refused.isShowing());
        assertEquals(screen.getString(R.string.button_connect), ((Button) screen.findViewById(R.id.connect_button)).getText().toString());
    }

    /** Opens the pump without the super user's pass and answers the Dashboard's password dialog. */
    private Dashboard logIn(String user, String password) {
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("superUser", false);
        Dashboard screen = open();
        Dialog dialog = waitFor(() -> shownDialogWith(R.id.password_text, null));
        ((TextView) dialog.findViewById(R.id.username_text)).setText(user);
        ((TextView) dialog.findViewById(R.id.password_text)).setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return screen;
    }

    /** The showing dialog that has this view (with this text, unless null). */
    private static Dialog shownDialogWith(int viewId, String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View view = dialog.isShowing() ? dialog.findViewById(viewId) : null;
            if (view != null && (text == null || text.equals(((TextView) view).getText().toString()))) return dialog;
        }
        return null;
    }

    @Test
    public void settingsWithABadCrcAreDroppedAndTheLinkReportedLost() {
        pump.garbleNext(PumpStandIn.Family.PS2.settingsReply);
        Dashboard screen = open();

        waitFor(() -> screen.isFinishing() ? true : null);
        assertEquals(screen.getString(R.string.dash_hint12), ShadowToast.getTextOfLatestToast());
        assertEquals(BLUETOOTH_NAME, title(screen));
        assertEquals(screen.getString(R.string.button_connect), ((Button) screen.findViewById(R.id.connect_button)).getText().toString());
    }

    @Test
    public void lostLinkDisconnectsLeavesAndSavesThePump() {
        Dashboard screen = open();
        waitFor(() -> lastBroadcast("actualData"));

        pump.disconnect();

        waitFor(() -> screen.isFinishing() ? true : null);
        assertEquals(screen.getString(R.string.dash_hint12), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.button_connect), ((Button) screen.findViewById(R.id.connect_button)).getText().toString());
        try (Cursor c = Database.getDatabase().query("connectionsV2", new String[]{"pumpName"}, "BTMacAddress = ?",
                new String[]{ADDRESS}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Well 3", c.getString(0));
        }
    }

    /** Start's scan finds the pump; a tap on its row starts the Dashboard with that intent. */
    private Dashboard open() {
        return open(BLUETOOTH_NAME);
    }

    private Dashboard open(String bluetoothName) {
        Intent intent = DemoPumpPath.dashboardIntent(bluetoothName);
        assertTrue(intent.getBooleanExtra("onlineStatus", false));
        dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup();
        return dashboard.get();
    }

    private static String title(Dashboard screen) {
        return ((TextView) screen.findViewById(R.id.title_tv)).getText().toString();
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }
}
