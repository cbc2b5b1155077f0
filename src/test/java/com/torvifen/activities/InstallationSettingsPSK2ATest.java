/*
 * Checks the PSK2A installation settings screen of the class 3 demo pump, reached from its
 * Dashboard's system row. setUp only stores the demo pumps, and each test calls open() itself, so
 * the leasing test can change the stored row before the screen reads it. The tests cover saving a
 * name back to the row and the Dashboard title, clamping and refusing entries, cancel, and the
 * leasing checkbox that starts LeasingModeConfig for a result.
 */
package com.torvifen.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** PumpInstallationSettingsPSK2A, opened from the Dashboard of the PSK2 demo pump (class 3) */
@RunWith(RobolectricTestRunner.class)
public class InstallationSettingsPSK2ATest {

    /**
     * Key of the demo pump's row in connectionsV2.
     */
    private static final String DEMO_PSK2 = "DEMO_PUMP_ADDRESS_4";

    private Dashboard dashboard;
    private ShadowActivity.IntentForResult started;
    private PumpInstallationSettingsPSK2A settings;

    @Before
    public void setUp() throws Exception {
        DemoPumpPath.storeDemoPumps();
    }

    @Test
    public void changedPumpNameIsKeptForTheDemoPump() {
        open();
        assertEquals("PSK2 SmartSolution Demo", text(R.id.name_value));

        edit(R.id.name_value, "Well 7");
        settings.findViewById(R.id.save_button).performClick();
        assertEquals(Global.connectionCode.CHANGE_SETTINGS.ordinal(), shadowOf(settings).getResultCode());
        DemoPumpPath.returnResult(dashboard, started, settings);

        assertEquals("Well 7", DemoPumpPath.row(DEMO_PSK2).getAsString("pumpName"));
        // The Dashboard is expected to show the new name in its title once it has the result.
        assertEquals("Well 7", ((TextView) dashboard.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void valuesOutsideTheLimitsAreClampedAndUnreadableOnesGiveBackTheStoredValue() {
        open();
        // The name keeps at most 30 characters: the entry is cut after "cha", which is its 30th
        // character.
        edit(R.id.name_value, "A name of more than thirty characters");
        assertEquals("A name of more than thirty cha", DeviceSettings.getInstance().getPumpName());

        // 20 is under the lowest accepted value, so the field and DeviceSettings are expected to
        // be raised to 50.
        edit(R.id.irr_limit_et, "20");
        assertEquals("50", text(R.id.irr_limit_et));
        assertEquals(50, DeviceSettings.getInstance().getSunswitchLimitValue1());

        // "forty" cannot be read, so the stored 45 is put back.
        edit(R.id.cable_length_value, "forty");
        assertEquals("45", text(R.id.cable_length_value));
        assertEquals(45, DeviceSettings.getInstance().getCableLengthValue());
    }

    @Test
    public void cancelKeepsTheOldSettings() {
        open();
        edit(R.id.name_value, "Well 7");
        edit(R.id.cable_length_value, "60");

        settings.findViewById(R.id.cancel_button).performClick();
        DemoPumpPath.returnResult(dashboard, started, settings);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        // Name and cable length were written to DeviceSettings when the fields lost focus, so
        // cancel must restore them as well as keep the row.
        assertEquals("PSK2 SmartSolution Demo", DeviceSettings.getInstance().getPumpName());
        assertEquals(45, DeviceSettings.getInstance().getCableLengthValue());
        assertEquals("PSK2 SmartSolution Demo", DemoPumpPath.row(DEMO_PSK2).getAsString("pumpName"));
    }

    @Test
    public void leasingButtonOpensLeasingModeConfig() {
        // a pump that reports leasing mode shows the button
        ContentValues leasing = new ContentValues();
        leasing.put("leasingModeEnabled", 1);
        // Only the demo pump's row is changed, and this happens before open(), so the screen reads
        // leasing mode as enabled.
        Database.getDatabase().update("connectionsV2", leasing, "BTMacAddress = ?", new String[]{DEMO_PSK2});
        open();

        ((CheckBox) settings.findViewById(R.id.leasingModeCheckbox)).performClick();

        ShadowActivity.IntentForResult leasingMode = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LeasingModeConfig.class.getName(), leasingMode.intent.getComponent().getClassName());
        // The settings screen asks with the ordinal of LEASING_MODE as request code.
        assertEquals(Global.connectionCode.LEASING_MODE.ordinal(), leasingMode.requestCode);
        // Because the default is true, this passes only if the extra is present and set to false.
        assertFalse(leasingMode.intent.getBooleanExtra("leasingCodeDashboard", true));
        // Building the config from that intent checks that it opens without error.
        Robolectric.buildActivity(LeasingModeConfig.class, leasingMode.intent).setup();
    }

    private void open() {
        dashboard = Robolectric.buildActivity(Dashboard.class, DemoPumpPath.dashboardIntent("PSK2 SmartSolution Demo")).setup().get();
        started = DemoPumpPath.tap(dashboard, R.id.dashboard_system_layout);
        settings = DemoPumpPath.screen(PumpInstallationSettingsPSK2A.class, started);
    }

    /** Types into a field and leaves it, which runs the field's check */
    private void edit(int fieldId, String value) {
        EditText field = settings.findViewById(fieldId);
        field.requestFocus();
        field.setText(value);
        field.clearFocus();
    }

    private String text(int fieldId) {
        return ((EditText) settings.findViewById(fieldId)).getText().toString();
    }
}
