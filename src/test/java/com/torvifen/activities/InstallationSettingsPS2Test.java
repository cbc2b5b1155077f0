/*
 * Runs the installation settings screen of the class 4 demo pump inside the Dashboard flow; setUp
 * stores the demo pumps, opens the Dashboard for "PS2 Demo" and taps its system row. The tests
 * edit fields by focus changes, save or cancel, and return the result to the Dashboard. They then
 * compare the stored row with the shared DeviceSettings instance. One test feeds a QR picture into
 * CaptureActivity and hands the scan result back to the screen.
 */
package com.torvifen.activities;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;
import com.zxing.activity.CaptureActivity;
import com.zxing.activity.CaptureActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** PumpInstallationSettingsPS2, opened from the Dashboard of the PS2 demo pump (class 4) */
@RunWith(RobolectricTestRunner.class)
public class InstallationSettingsPS2Test {

    /**
     * Key of the demo pump's row, used by row() to read the stored values.
     */
    private static final String DEMO_PS2 = "DEMO_PUMP_ADDRESS_3";

    private Dashboard dashboard;
    private ShadowActivity.IntentForResult started;
    private PumpInstallationSettingsPS2 settings;

    @Before
    public void setUp() throws Exception {
        DemoPumpPath.storeDemoPumps();
        dashboard = Robolectric.buildActivity(Dashboard.class, DemoPumpPath.dashboardIntent("PS2 Demo")).setup().get();
        started = DemoPumpPath.tap(dashboard, R.id.dashboard_system_layout);
        settings = DemoPumpPath.screen(PumpInstallationSettingsPS2.class, started);
    }

    @After
    public void tearDown() {
        // The frame source is static on CaptureActivity, so it is cleared after each test to keep
        // the QR picture out of later tests.
        CaptureActivity.setFrameSource(null);
    }

    @Test
    public void changedCableLengthIsKeptForTheDemoPump() {
        // 45 is the demo pump's stored cable length, which the cancel test also expects to find
        // again.
        assertEquals("45", text(R.id.cable_length_value));

        edit(R.id.cable_length_value, "60");
        settings.findViewById(R.id.save_button).performClick();
        assertEquals(Global.connectionCode.CHANGE_SETTINGS.ordinal(), shadowOf(settings).getResultCode());
        DemoPumpPath.returnResult(dashboard, started, settings);

        assertEquals(60, (int) DemoPumpPath.row(DEMO_PS2).getAsInteger("cableLengthValue"));
        assertEquals(60, DeviceSettings.getInstance().getCableLengthValue());
    }

    @Test
    public void valuesOutsideTheLimitsAreClampedAndUnreadableOnesGiveBackTheStoredValue() {
        // 20000 is over the expected top of 10000, so both the field and DeviceSettings are
        // checked for 10000.
        edit(R.id.cable_length_value, "20000");
        assertEquals("10000", text(R.id.cable_length_value));
        assertEquals(10000, DeviceSettings.getInstance().getCableLengthValue());

        // the irradiation limit takes whole numbers only
        edit(R.id.irr_limit_et, "120.5");
        // The expected text is read from DeviceSettings, so the field must show the whole number
        // DeviceSettings holds after 120.5 is refused.
        assertEquals(String.valueOf(DeviceSettings.getInstance().getSunswitchLimitValue1()), text(R.id.irr_limit_et));

        // An empty name is not taken; the field and DeviceSettings keep the stored "PS2 Demo".
        edit(R.id.name_value, "");
        assertEquals("PS2 Demo", text(R.id.name_value));
        assertEquals("PS2 Demo", DeviceSettings.getInstance().getPumpName());
    }

    @Test
    public void cancelKeepsTheOldSettings() {
        edit(R.id.cable_length_value, "60");
        edit(R.id.name_value, "Well 7");

        settings.findViewById(R.id.cancel_button).performClick();
        DemoPumpPath.returnResult(dashboard, started, settings);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        assertEquals(45, DeviceSettings.getInstance().getCableLengthValue());
        assertEquals("PS2 Demo", DeviceSettings.getInstance().getPumpName());
        assertEquals(45, (int) DemoPumpPath.row(DEMO_PS2).getAsInteger("cableLengthValue"));
    }

    @Test
    public void scannedSunSensorCodeFillsTheSerialField() throws Exception {
        Bitmap qr = CaptureActivityTest.qrPicture("52710799");
        // Every frame the scanner asks for is the same picture of "52710799".
        CaptureActivity.setFrameSource(() -> qr);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The tap must start the scanner for a result; the request is taken from the activities
        // the screen started.
        settings.findViewById(R.id.sun_sensor_scan_button).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(settings).getNextStartedActivityForResult();
        // setup runs the scanner through its lifecycle; its result code and intent are then read
        // from its shadow.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // receiveResult matches the intent to the request it was started with and passes the
        // scanner's result to the screen's onActivityResult.
        shadowOf(settings).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertEquals("52710799", text(R.id.sun_sensor_serial_no));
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
