/*
 * Builds a Dashboard for a demo pump, taps its control row and checks that what the opened
 * operation screen saves lands in the stored pump row. DemoPumpPath stores the demo pumps, builds
 * the Dashboard intent, turns a started intent into a screen and hands a screen's result back;
 * open and save wrap these, keeping the Dashboard and the started intent in fields for the
 * hand-back. The user role is set to a partner before any Dashboard is built, since the role
 * decides whether the control row shows. The cancel test also reads the shared DeviceSettings
 * singleton, which the screens change while they are open.
 */
package com.torvifen.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The operation screens that the Dashboard's control row opens by pump family: PumpOperationsPS2
 * for the PS2 demo pump (class 4), PumpOperationsPSK2A for the PSK2 demo pump (class 3) and
 * PumpOperations for a stored class 2 pump opened as demo pump 1.
 */
@RunWith(RobolectricTestRunner.class)
public class PumpOperationsTest {

    /**
     * Address keys of the demo pump rows; the PS1 test stores its own row under BTMacAddress with
     * this value, and DemoPumpPath.row reads rows back by these keys.
     */
    private static final String DEMO_PS2 = "DEMO_PUMP_ADDRESS_3";
    private static final String DEMO_PSK2A = "DEMO_PUMP_ADDRESS_4";
    private static final String DEMO_PS1 = "DEMO_PUMP_ADDRESS";

    /**
     * Kept from open until save, so the result goes back to the same Dashboard that started the
     * screen.
     */
    private Dashboard dashboard;
    private ShadowActivity.IntentForResult started;

    @Before
    public void setUp() throws Exception {
        // The demo pumps are stored before the role is set and before any test builds a Dashboard.
        DemoPumpPath.storeDemoPumps();
        // a partner's licence shows the control row (the demo default, a customer's, hides it)
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication())
                .putInt(Global.USER_ROLE, Global.userrole.PARTNERNORMAL.ordinal());
    }

    @Test
    public void ps2PumpOffIsKeptForTheDemoPump() {
        PumpOperationsPS2 operations = open(DemoPumpPath.dashboardIntent("PS2 Demo"), PumpOperationsPS2.class);
        // The box starts unchecked, so the single click below turns pump-off on.
        assertFalse(((CheckBox) operations.findViewById(R.id.pump_off_checkbox)).isChecked());

        operations.findViewById(R.id.pump_off_checkbox).performClick();
        save(operations);

        // After the hand-back the PS2 row holds pumpOffFlag 1.
        assertEquals(1, (int) DemoPumpPath.row(DEMO_PS2).getAsInteger("pumpOffFlag"));
    }

    @Test
    public void psk2aCountdownTimerIsKeptForTheDemoPump() {
        PumpOperationsPSK2A operations = open(DemoPumpPath.dashboardIntent("PSK2 SmartSolution Demo"), PumpOperationsPSK2A.class);

        ((Spinner) operations.findViewById(R.id.timerspinnerid)).setSelection(1);
        // Selecting position 1 picks the countdown timer; idling lets the spinner's selection
        // listener run before saving.
        shadowOf(Looper.getMainLooper()).idle();
        save(operations);

        // Only the countdown flag is set; the clock timer flag stays 0.
        assertEquals(1, (int) DemoPumpPath.row(DEMO_PSK2A).getAsInteger("countdownTimerFlag"));
        assertEquals(0, (int) DemoPumpPath.row(DEMO_PSK2A).getAsInteger("clockTimerFlag"));
    }

    @Test
    public void ps1SpeedLimitIsKeptForTheDemoPump() {
        // A class 2, protocol generation 1 pump with a speed limit of 2400 is inserted straight
        // into connectionsV2 before the Dashboard reads it.
        ContentValues pump = new ContentValues();
        pump.put("BTMacAddress", DEMO_PS1);
        pump.put("pumpName", "PS1 Demo");
        pump.put("pumpNo", 2);          // PS600 C-SJ3-4
        pump.put("deviceClass", 2);
        pump.put("protocolGeneration", 1);
        pump.put("speedLimitFlag", 1);
        pump.put("speedLimitValue", 2400);
        Database.getDatabase().insert("connectionsV2", null, pump);
        // The pump_is_demo_pump extra is added on top of the usual demo intent for this stored
        // pump.
        PumpOperations operations = open(DemoPumpPath.dashboardIntent("PS1 Demo").putExtra("pump_is_demo_pump", 1), PumpOperations.class);

        // edit leaves the field, so its check has accepted 2000 before save is clicked.
        edit(operations.findViewById(R.id.speed_value), "2000");
        save(operations);

        // The stored limit drops from 2400 to 2000; it is read as a double and compared with no
        // slack.
        assertEquals(2000.0, DemoPumpPath.row(DEMO_PS1).getAsDouble("speedLimitValue"), 0);
    }

    @Test
    public void cancelAndBackRestoreTheEntryValues() {
        PumpOperationsPS2 operations = open(DemoPumpPath.dashboardIntent("PS2 Demo"), PumpOperationsPS2.class);
        operations.findViewById(R.id.pump_off_checkbox).performClick();
        operations.findViewById(R.id.cancel_button).performClick();
        // After cancel and the hand-back, neither the singleton flag nor the stored row keeps the
        // click.
        DemoPumpPath.returnResult(dashboard, started, operations);
        assertFalse(DeviceSettings.getInstance().isPumpOffFlag());
        assertEquals(0, (int) DemoPumpPath.row(DEMO_PS2).getAsInteger("pumpOffFlag"));

        // The screen is reopened from the same Dashboard and left with back instead of cancel;
        // back also drops the change from the singleton.
        PumpOperationsPS2 again = DemoPumpPath.screen(PumpOperationsPS2.class, DemoPumpPath.tap(dashboard, R.id.dashboard_control_layout));
        again.findViewById(R.id.pump_off_checkbox).performClick();
        again.onBackPressed();
        assertFalse(DeviceSettings.getInstance().isPumpOffFlag());
    }

    /**
     * Builds the Dashboard, taps its control row, keeps the started intent and returns the screen
     * as the requested type.
     */
    private <T extends Activity> T open(Intent dashboardIntent, Class<T> screenClass) {
        dashboard = Robolectric.buildActivity(Dashboard.class, dashboardIntent).setup().get();
        started = DemoPumpPath.tap(dashboard, R.id.dashboard_control_layout);
        return DemoPumpPath.screen(screenClass, started);
    }

    private void save(Activity operations) {
        operations.findViewById(R.id.save_button).performClick();
        // Save sets the CHANGE_SETTINGS ordinal as result code; the row assertions in the tests
        // come after this result has been handed back to the Dashboard.
        assertEquals(Global.connectionCode.CHANGE_SETTINGS.ordinal(), shadowOf(operations).getResultCode());
        DemoPumpPath.returnResult(dashboard, started, operations);
    }

    /** Types into a field and leaves it, which runs the field's check */
    private static void edit(EditText field, String value) {
        // Focus is taken first so that clearing it afterwards is a real loss of focus.
        field.requestFocus();
        field.setText(value);
        field.clearFocus();
    }
}
