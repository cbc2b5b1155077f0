/*
 * Drives the communicator screens in Robolectric as a user would: CommStart's list, CommDashboard,
 * and the overview, detail, settings, operations, antenna and firmware screens the dashboard
 * starts. setUp turns Bluetooth on, grants scan and connect permissions, lets services bind for
 * real and switches on a simulated communicator that the shadowed adapter and device report.
 * tearDown closes every screen newest first, waits for the link to drop and switches the device
 * off. Screens are built through controller, which stacks them, and results are handed to the
 * dashboard with callOnActivityResult, because separately built activities do not pass results to
 * each other. Background work is awaited with waitUntil, which idles the main looper between
 * polls.
 */
package com.torvifen.communicator;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torvifen.FirstStartKeys;
import com.torvifen.activities.Settings;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.host.CommunicatorStandIn;
import com.torvifen.host.SppDeviceStandIn;
import com.torvifen.pump.db.Database;

import de.lorentz.pumpscanner.R;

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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The communicator screens, from CommStart's list: the demo communicator, and a communicator
 * stand-in that Bluetooth finds (its live values, its settings, and a settings change written
 * back to it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SppDeviceStandIn.ShadowAdapter.class, SppDeviceStandIn.ShadowDevice.class})
public class CommScreensTest {

    // The serial the communicator advertises after its name prefix; CommStart's list shows it as
    // the communicator's name.
    private static final String SERIAL = "2012345678";

    private final Application app = RuntimeEnvironment.getApplication();
    // Every screen opened in a test, newest on top, so tearDown can close them in reverse order.
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private CommunicatorStandIn communicator;

    @Before
    public void setUp() throws Exception {
        FirstStartKeys.store();
        // the device: Bluetooth on, the permissions granted, services bound as Android binds them
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Makes bound services run their own code. The property is cleared in tearDown so it does
        // not carry over.
        System.setProperty("robolectric.bindRealServices", "true");
        // Gives every sound a length of 100 ms, so MediaPlayer calls in the screens have media
        // info to use.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The advertised name joins the prefix with SERIAL, the only pattern the scan test finds
        // listed.
        communicator = new CommunicatorStandIn("00:11:22:33:44:C0", "LORENTZ-" + SERIAL);
        communicator.switchOn();
    }

    /** Closes the screens as Android does when leaving them (the dashboard hangs up). */
    @After
    public void tearDown() {
        while (!screens.isEmpty()) {
            // Pause, stop and destroy follow Android's lifecycle order; destroying the dashboard
            // is what hangs up, which the next wait observes.
            screens.pop().pause().stop().destroy();
        }
        // Waits for the app side to close the connection before the device goes away.
        waitUntil(() -> !communicator.connected());
        communicator.switchOff();
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void demoCommunicatorShowsItsOverview() {
        // The demo entry appears in CommStart's list only while this preference is true.
        SharedPreferencesHelper.getInstance(app).putBoolean("showDemoPump", true);
        CommStart start = show(CommStart.class);
        Intent dashboardIntent = open(start, "Demo Comm").intent;
        // The dashboard learns from this extra that it runs the demo; 1 means demo.
        assertEquals(1, dashboardIntent.getIntExtra("comm_is_demo_comm", 0));

        CommDashboard dashboard = show(CommDashboard.class, dashboardIntent);
        // The actual-values section starts CommOverview with a plain startActivity, so it is taken
        // from the shadow's started-activity queue.
        dashboard.findViewById(R.id.comm_dashboard_actual_layout).performClick();
        CommOverview overview = show(CommOverview.class, shadowOf(dashboard).getNextStartedActivity());

        assertEquals("Demo Comm", text(overview, R.id.title_tv));
        assertEquals(app.getString(R.string.demo_pump_title) + " 3", text(overview, R.id.overview_bluetooth_device_3_label));
        assertEquals(R.drawable.onsite_ok, icon(overview, R.id.overview_battery_image));
        assertEquals(R.drawable.onsite_warning, icon(overview, R.id.overview_gsm_quality_image));
        // The demo's three paired devices cover all three states: ok, warning and error.
        assertEquals(R.drawable.onsite_ok, icon(overview, R.id.overview_bluetooth_device_1_image));
        assertEquals(R.drawable.onsite_warning, icon(overview, R.id.overview_bluetooth_device_2_image));
        assertEquals(R.drawable.onsite_error, icon(overview, R.id.overview_bluetooth_device_3_image));
    }

    @Test
    public void liveValuesComeFromTheCommunicator() {
        CommDashboard dashboard = connect();

        dashboard.findViewById(R.id.comm_dashboard_actual_layout).performClick();
        CommOverview overview = show(CommOverview.class, shadowOf(dashboard).getNextStartedActivity());
        // The second device's label is filled only once values arrive over Bluetooth, so its text
        // marks that the read has finished.
        waitUntil(() -> "20654321".equals(text(overview, R.id.overview_bluetooth_device_2_label)));
        assertEquals(R.drawable.onsite_ok, icon(overview, R.id.overview_battery_image));
        assertEquals(R.drawable.onsite_ok, icon(overview, R.id.overview_bluetooth_device_1_image));
        assertEquals(R.drawable.onsite_warning, icon(overview, R.id.overview_bluetooth_device_2_image));

        overview.findViewById(R.id.detail_button).performClick();
        // The detail screen is started for a result, so it is taken from the for-result queue
        // rather than getNextStartedActivity.
        CommActual actual = show(CommActual.class, shadowOf(overview).getNextStartedActivityForResult().intent);
        waitUntil(() -> "5.20".equals(text(actual, R.id.comm_actual_software_value)));
        assertEquals("80", text(actual, R.id.comm_actual_battery_value));
        assertEquals("05:42", text(actual, R.id.comm_actual_count_down_value));
        assertEquals("262", text(actual, R.id.comm_actual_mcc_value));
        assertEquals("46227", text(actual, R.id.comm_actual_cellid_value));
        assertEquals("89492100329510782177", text(actual, R.id.comm_actual_SIM_ID_value));
        assertEquals("95.00 %", text(actual, R.id.comm_actual_bluetooth_device_1_value));
    }

    @Test
    public void settingsChangeIsWrittenToTheCommunicator() {
        CommDashboard dashboard = connect();

        dashboard.findViewById(R.id.comm_dashboard_settings_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        CommSettings settings = show(CommSettings.class, started.intent);
        // The APN appearing means the settings have been read from the device.
        waitUntil(() -> "web.example".equals(text(settings, R.id.apn_value)));
        assertEquals("Well field 3", text(settings, R.id.comm_name_value2));

        ((EditText) settings.findViewById(R.id.comm_name_value2)).setText("Well field 4");
        settings.findViewById(R.id.save_button).performClick();
        // Confirms the save dialog; the screen then finishes with a result that carries the
        // change.
        clickOk();
        assertTrue(settings.isFinishing());
        // The write to the communicator is triggered by this result, which has to be handed to the
        // dashboard explicitly.
        shadowOf(dashboard).callOnActivityResult(started.requestCode, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());

        waitUntil(() -> "Well field 4".equals(communicator.name));
        // Only the name was edited, so sample rate, APN and APN option must reach the device as
        // they were read.
        assertEquals(15, communicator.sampleRate);
        assertEquals("web.example", communicator.apn);
        assertTrue(communicator.apnOption);
    }

    @Test
    public void routinesReachTheCommunicator() {
        // Role 1 shows the operations section, as sectionsFollowTheUserRole pins.
        SharedPreferencesHelper.getInstance(app).putInt("userRole", 1);
        CommDashboard dashboard = connect();
        dashboard.findViewById(R.id.comm_dashboard_operations_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        CommOperations operations = show(CommOperations.class, started.intent);

        operations.findViewById(R.id.antenna_adjust_button).performClick();
        CommAntenna antenna = show(CommAntenna.class, shadowOf(operations).getNextStartedActivityForResult().intent);
        // Waits for the antenna screen's first reading before checking the cell id shown with it.
        waitUntil(() -> "64 %".equals(text(antenna, R.id.comm_antenna_latest_value)));
        assertEquals(app.getString(R.string.com_ant_id) + ": 46228", text(antenna, R.id.cell_1_id));

        operations.findViewById(R.id.trigger_sampling_button).performClick();
        clickOk();
        shadowOf(dashboard).callOnActivityResult(started.requestCode, shadowOf(operations).getResultCode(),
                shadowOf(operations).getResultIntent());
        // The device keeps what it received; 12 appearing there marks that the sampling trigger
        // arrived.
        waitUntil(() -> communicator.received.contains(12));
    }

    @Test
    public void firmwareUpdateEndsInTheFailureWhenABlockIsRefusedOrTheLinkDrops() {
        SharedPreferencesHelper.getInstance(app).putInt("userRole", 1);
        CommDashboard dashboard = connect();

        // The device refuses every firmware block, so the first update must end in the failure.
        communicator.refusesBlocks = true;
        update(dashboard);
        waitForTheFailure();

        communicator.refusesBlocks = false;
        update(dashboard);
        // Once 17 is among what the device received, the second update is under way and the link
        // is cut in mid-transfer.
        waitUntil(() -> communicator.received.contains(17));
        communicator.dropLink();
        waitForTheFailure();
    }

    // The rules these screens rest on

    @Test
    public void scanListsCommunicatorNamesOnlyAndTheDemoWhileShown() {
        SharedPreferencesHelper.getInstance(app).putBoolean("showDemoPump", false);
        // Names that must not be listed: another serial start, a serial too short, another prefix,
        // and no name at all.
        String[] otherNames = {"LORENTZ-1912345678", "LORENTZ-20123", "PS2-1234", null};
        List<SppDeviceStandIn> others = new ArrayList<>();
        for (int i = 0; i < otherNames.length; i++) {
            // Each device gets its own address, so each is a separate scan result.
            others.add(new CommunicatorStandIn("00:11:22:33:44:C" + (i + 1), otherNames[i]).switchOn());
        }
        CommStart start = show(CommStart.class);
        // Lets the scan results reach the list before the extra devices are switched off.
        idle();
        others.forEach(SppDeviceStandIn::switchOff);

        // Only SERIAL remains: the prefix is dropped and the demo entry is hidden by the
        // preference.
        assertEquals(Collections.singletonList(SERIAL), names(start.findViewById(R.id.commListView)));
    }

    @Test
    public void communicatorOffTheWhiteListOpensOnlyForSuperUsers() {
        CommStart start = show(CommStart.class);
        idle();
        // Not white-listed and not a super user: the tap starts no screen and shows a hint dialog
        // instead.
        assertEquals(null, open(start, SERIAL));
        assertEquals(app.getString(R.string.com_start_hint1), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        clickOk();
        // OK on the hint leads to Settings.
        assertEquals(Settings.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        SharedPreferencesHelper.getInstance(app).putBoolean("superUser", true);
        // As a super user, the same communicator opens the dashboard without being on the white
        // list.
        assertEquals(CommDashboard.class.getName(), open(start, SERIAL).intent.getComponent().getClassName());
    }

    @Test
    public void storedCommunicatorOpensOfflineWithWhatItLastReported() {
        store("00:11:22:33:44:D0", "2098765432", 93);
        // A device temperature of -100 is the stored value this test treats as never read, which
        // leaves the overview unavailable.
        store("00:11:22:33:44:D1", "2011111111", -100);
        SharedPreferencesHelper.getInstance(app).putBoolean("superUser", true);
        CommStart start = show(CommStart.class);
        // never read: no overview
        assertFalse(show(CommDashboard.class, open(start, "2011111111").intent)
                .findViewById(R.id.comm_dashboard_actual_layout).isClickable());

        ShadowActivity.IntentForResult started = open(start, "2098765432");
        // A stored communicator that the scan did not find opens with OPEN rather than CONNECT_BT.
        assertEquals(Global.connectionCode.OPEN.ordinal(), started.requestCode);
        CommDashboard dashboard = show(CommDashboard.class, started.intent);
        assertTrue(dashboard.findViewById(R.id.comm_dashboard_actual_layout).isClickable());
        // Offline, the stored values can be viewed but the settings section cannot be opened.
        assertFalse(dashboard.findViewById(R.id.comm_dashboard_settings_layout).isClickable());

        dashboard.findViewById(R.id.comm_dashboard_actual_layout).performClick();
        CommOverview overview = show(CommOverview.class, shadowOf(dashboard).getNextStartedActivity());
        assertEquals("20111111", text(overview, R.id.overview_bluetooth_device_1_label));
        // The stored battery of 8 % is shown as an error and the device temperature of 93 as a
        // warning.
        assertEquals(R.drawable.onsite_error, icon(overview, R.id.overview_battery_image));
        assertEquals(R.drawable.onsite_warning, icon(overview, R.id.overview_temperature_image));
        // Checks need a link, so the check button stays disabled offline.
        assertFalse(overview.findViewById(R.id.check_button).isEnabled());
    }

    @Test
    public void communicatorGoneOutOfRangeLeavesTheDashboardOffline() {
        whiteList();
        CommStart start = show(CommStart.class);
        idle();
        // The device disappears after being listed but before it is opened, so the connection
        // attempt fails.
        communicator.switchOff();
        CommDashboard dashboard = show(CommDashboard.class, open(start, SERIAL).intent);
        // The connect button becoming enabled again marks that the attempt has ended.
        waitUntil(() -> dashboard.findViewById(R.id.connect_button).isEnabled());
        assertFalse(dashboard.findViewById(R.id.comm_dashboard_settings_layout).isClickable());
        assertEquals(app.getString(R.string.button_connect), text(dashboard, R.id.connect_button));
    }

    @Test
    public void sectionsFollowTheUserRole() {
        Intent demo = open(show(CommStart.class), "Demo Comm").intent;
        // Each pair holds a user role and the visibility expected for both the operations and
        // update sections; the debug section stays hidden for all three.
        int[][] roleOperationsUpdate = {{5, View.GONE}, {1, View.VISIBLE}, {6, View.VISIBLE}};
        for (int[] role : roleOperationsUpdate) {
            SharedPreferencesHelper.getInstance(app).putInt("userRole", role[0]);
            // A new dashboard per role, so each one reads the role set just before it.
            CommDashboard dashboard = show(CommDashboard.class, demo);
            assertEquals(role[1], dashboard.findViewById(R.id.role_comm_dash_operations_view).getVisibility());
            assertEquals(role[1], dashboard.findViewById(R.id.role_comm_dash_update_view).getVisibility());
            assertEquals(View.GONE, dashboard.findViewById(R.id.role_comm_dash_debug_view).getVisibility());
        }
    }

    /** A communicator as CommOverview stores it: a battery at 8 %, one paired pump. */
    private void store(String address, String name, int deviceTemperature) {
        ContentValues stored = new ContentValues();
        stored.put("mac", address);
        stored.put("name", name);
        stored.put("battery_state", 8);
        stored.put("device_temperature", deviceTemperature);
        stored.put("paired_devices", 1);
        stored.put("bluetooth_device_1", "20111111");
        Global.getDb(app).editCommConnection(stored, address, false);
    }

    /** On the white list (as its update in Settings leaves it) with the APN, network and retry rights. */
    private void whiteList() {
        ContentValues listed = new ContentValues();
        listed.put(Database.WhiteList.DEVICE_ID, Long.parseLong(SERIAL));
        // Three flags in the rights byte: 128 + 64 + 32 = 224.
        listed.put(Database.WhiteList.RIGHTBYTE3, 128 + 64 + 32);
        // Called for its side effect of opening the database, so that getDatabase below has one to
        // return.
        Global.getDb(app);
        Database.getDatabase().insert(Database.WhiteList.TABLE_NAME, null, listed);
    }

    /** White-listed, found by the scan, opened and connected. */
    private CommDashboard connect() {
        whiteList();
        CommStart start = show(CommStart.class);
        idle();
        ShadowActivity.IntentForResult started = open(start, SERIAL);
        // A white-listed device found by the scan opens with CONNECT_BT.
        assertEquals(Global.connectionCode.CONNECT_BT.ordinal(), started.requestCode);
        CommDashboard dashboard = show(CommDashboard.class, started.intent);
        // The connect button becomes enabled once the connection attempt has finished.
        waitUntil(() -> dashboard.findViewById(R.id.connect_button).isEnabled());
        return dashboard;
    }

    /** Chooses the update on the firmware screen and hands its result to the dashboard. */
    private void update(CommDashboard dashboard) {
        dashboard.findViewById(R.id.comm_dashboard_firmupdate_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        CommFirmUpdate firmware = show(CommFirmUpdate.class, started.intent);
        firmware.findViewById(R.id.commUpdateButton).performClick();
        clickOk();
        shadowOf(dashboard).callOnActivityResult(started.requestCode, shadowOf(firmware).getResultCode(),
                shadowOf(firmware).getResultIntent());
    }

    /** The update's failure is shown, and the thread that sent the blocks has ended. */
    private void waitForTheFailure() {
        // Remembers the latest dialog so that only a newer one showing the failure text ends the
        // wait.
        Dialog shown = ShadowDialog.getLatestDialog();
        waitUntil(() -> ShadowDialog.getLatestDialog() != shown && app.getString(R.string.dash_hint4).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // Scans every live thread's stack for CommDashboard's startProgram task still in
        // doInBackground, so a following update cannot overlap the one before it.
        waitUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).noneMatch(frame ->
                frame.getClassName().endsWith("CommDashboard$startProgram") && frame.getMethodName().contains("doInBackground")));
    }

    private <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before it is
        // stacked.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.push(controller);
        return controller;
    }

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        return controller(screen, intent).get();
    }

    private <T extends Activity> T show(Class<T> screen) {
        return show(screen, new Intent(app, screen));
    }

    // Taps the row showing the name and returns what it started for a result, or null when it
    // started nothing.
    private static ShadowActivity.IntentForResult open(CommStart start, String name) {
        ListView list = start.findViewById(R.id.commListView);
        int row = names(list).indexOf(name);
        assertTrue(name + " listed", row >= 0);
        // A row built with a null convertView is the same view the list shows; the item id passed
        // equals the position.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        return shadowOf(start).getNextStartedActivityForResult();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.comm_name)).getText().toString());
        }
        return names;
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int icon(Activity screen, int id) {
        // Compares the resource a drawable was created from, since drawables cannot be compared
        // directly.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app and the device run (the main looper and their threads) until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) {
        // A 15 s limit makes a hung background task fail the test instead of blocking it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling before each check lets posted UI updates land; the 20 ms sleep gives the
            // app's and the device's threads time to run.
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
