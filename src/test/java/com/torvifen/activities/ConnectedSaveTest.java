package com.torvifen.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torvifen.FirstStartKeys;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.host.PumpStandIn;
import com.torvifen.host.SppDeviceStandIn;
import com.torvifen.pump.db.Database;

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

import java.util.Calendar;
import java.util.List;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torvifen.activities.DemoPumpPath.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens on a connected pump: a screen the Dashboard opens saves, the Dashboard sends the new
 * settings over the link, and the pump stand-in then holds the new value; the pump tools (error
 * list, passwords, leasing code) talk to the stand-in over the same link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SppDeviceStandIn.ShadowAdapter.class, SppDeviceStandIn.ShadowDevice.class})
public class ConnectedSaveTest {

    private static final String ADDRESS = "00:80:25:4C:50:53";

    private PumpStandIn pump;
    /** The pump's data module or controller software, if not the stand-in's own. */
    private String softwareVersion;
    /** The pump's number, if not the stand-in's own. */
    private Integer pumpNo;
    private ActivityController<Dashboard> dashboard;

    @Before
    public void setUp() throws Exception {
        FirstStartKeys.store();
        SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
        // The licence check made this user a super user, so the pump asks no password.
        preferences.putBoolean("superUser", true);
        // a partner's licence shows the settings and control rows
        preferences.putInt(Global.USER_ROLE, Global.userrole.PARTNERNORMAL.ordinal());
    }

    @After
    public void tearDown() throws InterruptedException {
        if (dashboard != null) {
            dashboard.pause().stop().destroy();
        }
        if (pump != null) {
            pump.disconnectAndWait();
        }
        // set by pair(); other tests keep Robolectric's default binding
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void newNameSavedInThePS2InstallationSettingsReachesThePump() {
        Dashboard screen = connect(PumpStandIn.Family.PS2, "PS2-4711");

        ShadowActivity.IntentForResult started = DemoPumpPath.tap(screen, R.id.dashboard_system_layout);
        PumpInstallationSettingsPS2 settings = DemoPumpPath.screen(PumpInstallationSettingsPS2.class, started);
        edit(settings, R.id.name_value, "Well 7");
        save(screen, started, settings);

        waitFor(() -> "Well 7".equals(pump.pumpName) ? true : null);
    }

    /** A PS1 pump that the app has never seen opens as the V1 class: no download, its profile listed */
    @Test
    public void liftSavedInThePS1InstallationSettingsReachesThePump() {
        Dashboard screen = connect(PumpStandIn.Family.PS1, "PS1-0815");
        assertEquals(View.GONE, screen.findViewById(R.id.dashboard_download_stored_data_btn).getVisibility());

        ShadowActivity.IntentForResult started = DemoPumpPath.tap(screen, R.id.dashboard_system_layout);
        PumpInstallationSettingsPS1 settings = DemoPumpPath.screen(PumpInstallationSettingsPS1.class, started);
        assertEquals("PS600", ((Spinner) settings.findViewById(R.id.controller_value)).getSelectedItem());
        edit(settings, R.id.tdh_value, "32");
        save(screen, started, settings);

        waitFor(() -> pump.tdh == 32 ? true : null);
    }

    /** A V1 pump number above 255 keeps its upper bits in the settings that the Dashboard sends */
    @Test
    public void pumpNumberAbove255IsSentBackUnchanged() {
        pumpNo = 301;
        Dashboard screen = connect(PumpStandIn.Family.PS1, "PS1-0815");

        ShadowActivity.IntentForResult started = DemoPumpPath.tap(screen, R.id.dashboard_system_layout);
        PumpInstallationSettingsPS1 settings = DemoPumpPath.screen(PumpInstallationSettingsPS1.class, started);
        edit(settings, R.id.name_value, "Well 9");
        save(screen, started, settings);

        waitFor(() -> "Well 9".equals(pump.pumpName) ? true : null);
        assertEquals(301, pump.pumpNo);
    }

    @Test
    public void factoryResetReturnsThePS1PumpToItsDefaults() {
        Dashboard screen = connect(PumpStandIn.Family.PS1, "PS1-0815");
        ShadowActivity.IntentForResult started = DemoPumpPath.tap(screen, R.id.dashboard_system_layout);
        PumpInstallationSettingsPS1 settings = DemoPumpPath.screen(PumpInstallationSettingsPS1.class, started);
        edit(settings, R.id.tdh_value, "32");
        save(screen, started, settings);
        waitFor(() -> pump.tdh == 32 ? true : null);

        started = DemoPumpPath.tap(screen, R.id.dashboard_system_layout);
        settings = DemoPumpPath.screen(PumpInstallationSettingsPS1.class, started);
        settings.findViewById(R.id.reset_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Global.connectionCode.RESET_DATAMODULE.ordinal(), shadowOf(settings).getResultCode());
        DemoPumpPath.returnResult(screen, started, settings);

        // the stand-in's default lift
        waitFor(() -> pump.tdh == 40 ? true : null);
    }

    @Test
    public void newNameSavedInThePSK2AInstallationSettingsReachesThePump() {
        Dashboard screen = connect(PumpStandIn.Family.PSK2A, "PSK2A-815");

        ShadowActivity.IntentForResult started = DemoPumpPath.tap(screen, R.id.dashboard_system_layout);
        PumpInstallationSettingsPSK2A settings = DemoPumpPath.screen(PumpInstallationSettingsPSK2A.class, started);
        edit(settings, R.id.name_value, "Well 8");
        save(screen, started, settings);

        waitFor(() -> "Well 8".equals(pump.pumpName) ? true : null);
    }

    @Test
    public void pumpOffSavedInThePS2OperationsReachesThePump() {
        Dashboard screen = connect(PumpStandIn.Family.PS2, "PS2-4711");
        assertEquals(1, pump.speedMode);

        ShadowActivity.IntentForResult started = DemoPumpPath.tap(screen, R.id.dashboard_control_layout);
        PumpOperationsPS2 operations = DemoPumpPath.screen(PumpOperationsPS2.class, started);
        operations.findViewById(R.id.pump_off_checkbox).performClick();
        save(screen, started, operations);

        // speed limit byte: 2 is pump off
        waitFor(() -> pump.speedMode == 2 ? true : null);
    }

    @Test
    public void pumpSpeedOutputSavedInThePS2FeaturesReachesThePump() {
        Dashboard screen = connect(PumpStandIn.Family.PS2, "PS2-4711");
        assertEquals(0, settingsByte(117));

        ShadowActivity.IntentForResult started = DemoPumpPath.tap(screen, R.id.dashboard_features_layout);
        // the stand-in's DM software 1.80 opens the newer screen
        NewPumpFeaturesPS2 features = DemoPumpPath.screen(NewPumpFeaturesPS2.class, started);
        features.findViewById(R.id.pump_speed_activate_checkbox).performClick();
        save(screen, started, features);

        // binary output settings byte: bit 0 is the pump speed output
        waitFor(() -> settingsByte(117) == 1 ? true : null);
    }

    @Test
    public void pumpSpeedOutputSavedInThePSK2AFeaturesReachesThePump() {
        Dashboard screen = connect(PumpStandIn.Family.PSK2A, "PSK2A-815");
        assertEquals(0, settingsByte(130));

        ShadowActivity.IntentForResult started = DemoPumpPath.tap(screen, R.id.dashboard_features_layout);
        // the stand-in's DM software 4.40 opens the newer screen
        NewPumpFeaturesPSK2A features = DemoPumpPath.screen(NewPumpFeaturesPSK2A.class, started);
        features.findViewById(R.id.pump_speed_activate_checkbox).performClick();
        save(screen, started, features);

        // binary output settings byte: bit 0 is the pump speed output
        waitFor(() -> settingsByte(130) == 1 ? true : null);
    }

    @Test
    public void pumpSpeedOutputSavedInTheOlderPS2FeaturesReachesThePump() {
        softwareVersion = "1.30";
        Dashboard screen = connect(PumpStandIn.Family.PS2, "PS2-4711");

        ShadowActivity.IntentForResult started = DemoPumpPath.tap(screen, R.id.dashboard_features_layout);
        PumpFeaturesPS2 features = DemoPumpPath.screen(PumpFeaturesPS2.class, started);
        features.findViewById(R.id.pump_speed_activate_checkbox).performClick();
        save(screen, started, features);

        waitFor(() -> settingsByte(117) == 1 ? true : null);
    }

    @Test
    public void pumpSpeedOutputSavedInTheOlderPSK2AFeaturesReachesThePump() {
        softwareVersion = "4.20";
        Dashboard screen = connect(PumpStandIn.Family.PSK2A, "PSK2A-815");

        ShadowActivity.IntentForResult started = DemoPumpPath.tap(screen, R.id.dashboard_features_layout);
        PumpFeaturesPSK2A features = DemoPumpPath.screen(PumpFeaturesPSK2A.class, started);
        features.findViewById(R.id.pump_speed_activate_checkbox).performClick();
        save(screen, started, features);

        waitFor(() -> settingsByte(130) == 1 ? true : null);
    }

    @Test
    public void pressureControlSavedInThePS1FeaturesReachesThePump() {
        Dashboard screen = connect(PumpStandIn.Family.PS1, "PS1-0815");

        ShadowActivity.IntentForResult started = DemoPumpPath.tap(screen, R.id.dashboard_features_layout);
        PumpFeatures features = DemoPumpPath.screen(PumpFeatures.class, started);
        ((Spinner) features.findViewById(R.id.pressure_spinner)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        features.findViewById(R.id.pressure_checkbox).performClick();
        save(screen, started, features);

        // V1 flag byte: bit 7 is pressure input control 1
        waitFor(() -> (settingsByte(67) & 0x80) != 0 ? true : null);
    }

    /** Download takes the pump's stored hours batch by batch; StoredData's day page then runs today's hours */
    @Test
    public void downloadStoresThePumpsHoursAndTheDayPageShowsThem() {
        Dashboard screen = connect(PumpStandIn.Family.PS2, "PS2-4711");
        Button download = screen.findViewById(R.id.dashboard_download_stored_data_btn);
        String idle = screen.getString(R.string.settings_hint15);
        waitFor(() -> idle.equals(download.getText().toString()) ? true : null);

        download.performClick();
        assertEquals(screen.getString(R.string.stop), download.getText().toString());
        waitFor(() -> idle.equals(download.getText().toString()) && storedRows() == pump.storedHours ? true : null);

        StoredData storedData = DemoPumpPath.screen(StoredData.class, DemoPumpPath.tap(screen, R.id.dashboard_stored_data_layout));
        TextView running = storedData.viewFlipper.getCurrentView().findViewById(R.id.running_value);
        waitFor(() -> running.getText().length() > 0 ? true : null);
        // one running hour a record, from midnight to the current hour
        double todaysMinutes = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) * 60.0;
        assertEquals(new Output(false, false).outputString(todaysMinutes, Output.ValueType.TIME_SPAN, true, false),
                running.getText().toString());
    }

    @Test
    public void errorListShowsThePumpsCountersAndResetsThem() {
        Dashboard screen = connect(PumpStandIn.Family.PS2, "PS2-4711");

        DebugView debugView = DemoPumpPath.screen(DebugView.class, DemoPumpPath.tap(screen, R.id.dashboard_debug_view_layout));
        debugView.findViewById(R.id.RequestButton).performClick();
        waitFor(() -> "12".equals(text(debugView, R.id.error20_value)) ? true : null);
        assertEquals("3", text(debugView, R.id.error1_value));

        debugView.findViewById(R.id.ResetButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> pump.errorCounters[19] == 0 && pump.errorCounters[0] == 0 ? true : null);
    }

    @Test
    public void newUserPasswordReachesThePump() {
        Dashboard screen = connect(PumpStandIn.Family.PS2, "PS2-4711");
        // logged in with the admin password: every row is offered
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication())
                .putInt("settings_pump_pw_type", Global.password_group.ADMIN.ordinal());
        PasswordConfig config = DemoPumpPath.screen(PasswordConfig.class, DemoPumpPath.tap(screen, R.id.password_config_button));

        config.findViewById(R.id.user_password_ll).performClick();
        PasswordEdit edit = Robolectric.buildActivity(PasswordEdit.class, shadowOf(config).getNextStartedActivity()).setup().get();
        edit(edit, R.id.new_password_et, "Wäll7");
        edit(edit, R.id.confirm_password_et, "Wäll7");
        edit.findViewById(R.id.save_button).performClick();

        waitFor(() -> "Wäll7".equals(pump.passwords[Global.password_group.USER.ordinal()]) ? true : null);
    }

    @Test
    public void leasingCodeTravelsToThePumpAndItsAnswerIsShown() {
        Dashboard screen = connect(PumpStandIn.Family.PS2, "PS2-4711");
        screen.findViewById(R.id.dashboard_new_dash_layout).performClick();
        NewDashboard newDashboard = Robolectric.buildActivity(NewDashboard.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        newDashboard.findViewById(R.id.enter_code_button).performClick();
        LeasingModeConfig leasing = DemoPumpPath.screen(LeasingModeConfig.class, shadowOf(newDashboard).getNextStartedActivityForResult());

        EditText code = leasing.findViewById(R.id.leasingCodeEt);
        for (char c : "ab12cd34ef56".toCharArray()) {
            code.getText().append(c);
        }
        leasing.findViewById(R.id.leasing_send_code_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // no code was issued for this pump: it refuses it as not valid
        String refused = leasing.getString(R.string.leasing_result_2_all) + " (2-0)";
        waitFor(() -> refused.equals(((TextView) leasing.findViewById(R.id.leasing_mode_message_tv)).getText().toString()) ? true : null);
        assertEquals(List.of("ab12cd34ef56"), pump.receivedLeasingCodes);
    }

    /**
     * Pairs the stand-in and stores its connectionsV2 row, then Start's row opens the Dashboard,
     * which connects and unlocks its entries after the settings and two live frames.
     */
    private Dashboard connect(PumpStandIn.Family family, String bluetoothName) {
        pump = PumpStandIn.pair(family, ADDRESS, bluetoothName);
        pump.pumpName = "Well 3";
        if (softwareVersion != null) {
            pump.softwareVersion = softwareVersion;
        }
        if (pumpNo != null) {
            pump.pumpNo = pumpNo;
        }
        // a V2 pump is spoken to on V2 once the app holds its row; a PS1 pump is new to the app
        if (family != PumpStandIn.Family.PS1) {
            DemoPumpPath.storeKnownPump(pump);
        }

        Intent intent = DemoPumpPath.dashboardIntent(bluetoothName);
        assertTrue(intent.getBooleanExtra("onlineStatus", false));
        dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup();
        Dashboard screen = dashboard.get();
        // CONNECTED shows dash_hint8 on the button; a lost link also unlocks the entries
        waitFor(() -> screen.findViewById(R.id.dashboard_system_layout).isClickable()
                && screen.getString(R.string.dash_hint8).equals(((Button) screen.findViewById(R.id.connect_button)).getText().toString()) ? true : null);
        return screen;
    }

    /** Saves the screen and hands its result to the Dashboard, which sends the settings. */
    private static void save(Dashboard screen, ShadowActivity.IntentForResult started, Activity settings) {
        settings.findViewById(R.id.save_button).performClick();
        assertEquals(Global.connectionCode.CHANGE_SETTINGS.ordinal(), shadowOf(settings).getResultCode());
        DemoPumpPath.returnResult(screen, started, settings);
    }

    /** Types into a field and leaves it, which runs the field's check */
    private static void edit(Activity settings, int fieldId, String value) {
        EditText field = settings.findViewById(fieldId);
        field.requestFocus();
        field.setText(value);
        field.clearFocus();
    }

    /**
     * A settings byte (after the key id) as the pump last stored it. The stand-in names no field
     * for the feature bytes; it keeps the written block as it is.
     */
    private int settingsByte(int at) {
        return pump.settingsByte(at);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static long storedRows() {
        return DatabaseUtils.queryNumEntries(Database.getDatabase(), Database.historicalTableName(ADDRESS));
    }
}
