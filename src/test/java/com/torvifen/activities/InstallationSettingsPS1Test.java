/*
 * Drives the installation settings screen of a stored class 2 pump end to end under Robolectric.
 * setUp stores the demo pumps, adds one row to connectionsV2, opens the Dashboard with it and taps
 * the system row to reach the settings screen. Each test edits fields through focus changes, then
 * saves or cancels. It hands the result back to the Dashboard and checks both the stored row and
 * the shared DeviceSettings instance.
 */
package com.torvifen.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;

import com.torvifen.base.utils.Global;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * PumpInstallationSettingsPS1, opened from the Dashboard of a class 2 pump. Start lists no demo
 * pump of this family, so a stored PS600 pump is opened as demo pump 1 (DEMO_PUMP_ADDRESS), the
 * demo number the Dashboard keeps settings for besides 3 and 4.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationSettingsPS1Test {

    /**
     * Key of the inserted row in connectionsV2, and the value row() looks the row up by.
     */
    private static final String DEMO_PS1 = "DEMO_PUMP_ADDRESS";

    private Dashboard dashboard;
    private ShadowActivity.IntentForResult started;
    private PumpInstallationSettingsPS1 settings;

    @Before
    public void setUp() throws Exception {
        DemoPumpPath.storeDemoPumps();
        ContentValues pump = new ContentValues();
        pump.put("BTMacAddress", DEMO_PS1);
        pump.put("pumpName", "PS1 Demo");
        pump.put("pumpNo", 2);          // PS600 C-SJ3-4, lift 5 to 40 m
        pump.put("deviceClass", 2);
        pump.put("protocolGeneration", 1);
        pump.put("TDHValue", 20);
        pump.put("cableLengthValue", 30);
        pump.put("sunswitchSettings", 1);
        pump.put("sunswitchLimitValue1", 300);
        pump.put("sampleRate", 5);
        // The row is inserted after storeDemoPumps and before the Dashboard is built, so it is in
        // place when the Dashboard opens.
        Database.getDatabase().insert("connectionsV2", null, pump);

        Intent intent = DemoPumpPath.dashboardIntent("PS1 Demo").putExtra("pump_is_demo_pump", 1);
        dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
        // The started request is kept because returnResult needs it to deliver the settings
        // screen's result back to the Dashboard.
        started = DemoPumpPath.tap(dashboard, R.id.dashboard_system_layout);
        settings = DemoPumpPath.screen(PumpInstallationSettingsPS1.class, started);
    }

    @Test
    public void changedLiftIsKeptForTheDemoPump() {
        // 20 is the TDHValue put into the row in setUp.
        assertEquals("20", text(R.id.tdh_value));

        edit(R.id.tdh_value, "32");
        settings.findViewById(R.id.save_button).performClick();
        // Save answers with the ordinal of CHANGE_SETTINGS as result code, not with RESULT_OK.
        assertEquals(Global.connectionCode.CHANGE_SETTINGS.ordinal(), shadowOf(settings).getResultCode());
        DemoPumpPath.returnResult(dashboard, started, settings);

        // The row and DeviceSettings are checked only after the Dashboard has received the result.
        assertEquals(32.0, DemoPumpPath.row(DEMO_PS1).getAsDouble("TDHValue"), 0);
        assertEquals(32.0, DeviceSettings.getInstance().getTDHValue(), 0);
    }

    @Test
    public void valuesOutsideTheLimitsAreClampedAndUnreadableOnesGiveBackTheStoredValue() {
        // 99 lies above the 40 m top of pump 2's range, so the field and DeviceSettings are
        // expected to hold 40.
        edit(R.id.tdh_value, "99");
        assertEquals("40", text(R.id.tdh_value));
        assertEquals(40.0, DeviceSettings.getInstance().getTDHValue(), 0);

        edit(R.id.irr_limit_et, "600");
        assertEquals("550", text(R.id.irr_limit_et));

        // An unreadable entry gives back the row's stored cableLengthValue of 30.
        edit(R.id.cable_length_value, "thirty");
        assertEquals("30", text(R.id.cable_length_value));
        assertEquals(30, DeviceSettings.getInstance().getCableLengthValue());
    }

    @Test
    public void cancelKeepsTheOldSettings() {
        edit(R.id.tdh_value, "32");
        edit(R.id.name_value, "Well 7");

        settings.findViewById(R.id.cancel_button).performClick();
        DemoPumpPath.returnResult(dashboard, started, settings);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        // Leaving a field already writes to DeviceSettings, as the clamping test shows, so cancel
        // has to bring back 20 and the old name there, as well as leave the row unchanged.
        assertEquals(20.0, DeviceSettings.getInstance().getTDHValue(), 0);
        assertEquals("PS1 Demo", DeviceSettings.getInstance().getPumpName());
        assertEquals(20.0, DemoPumpPath.row(DEMO_PS1).getAsDouble("TDHValue"), 0);
    }

    /** Types into a field and leaves it, which runs the field's check */
    private void edit(int fieldId, String value) {
        EditText field = settings.findViewById(fieldId);
        // Focus is taken first because clearFocus on a view without focus changes nothing, and the
        // field's check would then not run.
        field.requestFocus();
        field.setText(value);
        field.clearFocus();
    }

    private String text(int fieldId) {
        return ((EditText) settings.findViewById(fieldId)).getText().toString();
    }
}
