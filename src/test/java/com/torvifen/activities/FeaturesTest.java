/*
 * Each feature screen is reached the same way: features() gets Start's intent for a listed demo
 * pump and writes the wanted DM software version and device class into the shared DeviceSettings.
 * It then builds the Dashboard, taps its features row and builds the screen class that was
 * started. The tests click and type in that screen, then save() or the cancel button hands its
 * result back to the Dashboard. The checks read the pump's stored connectionsV2 row and the
 * DeviceSettings singleton. The fields dashboard, started and opened hold the state of the latest
 * features() call, so save() and the cancel loop must run after it.
 */
package com.torvifen.activities;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feature screens, opened from the features row of a demo pump's Dashboard. The demo pumps'
 * data module software opens the New... screens; the older screens open when the pump's
 * DeviceSettings give older software (or, for PumpFeatures, a PS1 device class) before the
 * Dashboard starts.
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {

    /**
     * Stored addresses of "PS2 Demo" and "PSK2 SmartSolution Demo"; DemoPumpPath.row finds each
     * pump's connectionsV2 row by this key.
     */
    private static final String DEMO_PS2 = "DEMO_PUMP_ADDRESS_3";
    private static final String DEMO_PSK2A = "DEMO_PUMP_ADDRESS_4";

    /**
     * Overwritten by every features() call, so save() and returnResult always go to the Dashboard
     * and the started intent of the screen opened last.
     */
    private Dashboard dashboard;
    private ShadowActivity.IntentForResult started;
    /** The pump's settings as the features screen opened */
    private Bundle opened;

    @Before
    public void setUp() throws Exception {
        DemoPumpPath.storeDemoPumps();
        // a phone is used by touch: only edit fields take the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void ps1PumpSwitchesOnPressureControl() {
        // Device class 1 with the demo's own software version opens PumpFeatures;
        // DemoPumpPath.screen fails the test if the Dashboard started another class.
        PumpFeatures screen = features("PS2 Demo", null, 1, PumpFeatures.class);

        // from TDH override to pressure, then pressure on/off control
        ((Spinner) screen.findViewById(R.id.pressure_spinner)).setSelection(0);
        // Runs anything the spinner selection posted to the main looper before the checkbox is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.pressure_checkbox).performClick();
        save(screen);

        // Read after save() has handed the result to the Dashboard, so the row shows what was
        // stored once that result was received.
        ContentValues row = DemoPumpPath.row(DEMO_PS2);
        assertEquals(0, (int) row.getAsInteger("pressureTDHOverrideFlag"));
        assertEquals(1, (int) row.getAsInteger("pressureInputControlFlag"));
        assertTrue(DeviceSettings.getInstance().isPressureInputControl1Flag());
    }

    @Test
    public void ps2PumpOnOlderFirmwareSetsPowerPackIrradiationLimit() {
        // Version "1.30" with device class 4 opens the older PumpFeaturesPS2, while the same pump
        // with no version override opens NewPumpFeaturesPS2.
        PumpFeaturesPS2 screen = features("PS2 Demo", "1.30", 4, PumpFeaturesPS2.class);

        // Opens the binary output section, ticks the sun switch, then the power pack, whose
        // confirmation dialog is answered with the positive button.
        screen.findViewById(R.id.binary_output_arrow_layout).performClick();
        screen.findViewById(R.id.sun_switch_activate_checkbox).performClick();
        screen.findViewById(R.id.power_pack_activate_checkbox).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed power pack's follow-up work on the main looper finish before the
        // limit field is typed into.
        shadowOf(Looper.getMainLooper()).idle();
        // the confirmed power pack focuses the limit; whole W/m² go up to the next ten
        ((EditText) screen.findViewById(R.id.irr_limit_et)).setText("437");
        save(screen);

        ContentValues row = DemoPumpPath.row(DEMO_PS2);
        // A value of 2 is what this test expects once both the sun switch and the power pack are
        // ticked.
        assertEquals(2, (int) row.getAsInteger("sunswitchSettings"));
        assertEquals(440, (int) row.getAsInteger("sunswitchLimitValue1"));
        assertEquals(440, DeviceSettings.getInstance().getSunswitchLimitValue1());
    }

    @Test
    public void ps2PumpOnOlderFirmwareSetsTheFlowControlsKi() {
        PumpFeaturesPS2 screen = features("PS2 Demo", "1.30", 4, PumpFeaturesPS2.class);
        // Kp is read before any edit, so the last assertion shows that entering Ki leaves the
        // stored Kp as it was.
        double kp = DeviceSettings.getInstance().getPidKpValue();

        screen.findViewById(R.id.constant_flow_checkbox).performClick();
        // the block's fields: stop value, set point, Ki, Kp
        View flow = screen.findViewById(R.id.constant_flow);
        // Index 2 is the Ki field; focusing index 1, the set point, afterwards runs the Ki field's
        // check so that it takes 2.7.
        enter(nth(flow, EditText.class, 2), "2.7", nth(flow, EditText.class, 1));
        save(screen);

        ContentValues row = DemoPumpPath.row(DEMO_PS2);
        assertEquals(2.7, row.getAsDouble("pidKiValue"), 1e-6);
        assertEquals(kp, row.getAsDouble("pidKpValue"), 1e-6);
    }

    @Test
    public void ps2PumpSwitchesOnPressureControlOfInput1() {
        NewPumpFeaturesPS2 screen = features("PS2 Demo", null, 4, NewPumpFeaturesPS2.class);

        ViewGroup input1 = pressureControlOnInput1(screen);
        EditText upperLimit = nth(input1, EditText.class, 0);
        // The field is focused before its text is set, as a user would type, so its check runs
        // against "3.5" when save moves the focus away.
        upperLimit.requestFocus();
        upperLimit.setText("3.5");
        save(screen);

        ContentValues row = DemoPumpPath.row(DEMO_PS2);
        assertEquals(1, (int) row.getAsInteger("pressureInputControlFlag"));
        // The source is stored as the ordinal of Global.source, so the expected number is
        // INPUT_1's position in that enum.
        assertEquals(Global.source.INPUT_1.ordinal(), (int) row.getAsInteger("pressureControlSource"));
        assertEquals(3.5, row.getAsDouble("pressureInputControlValue1"), 1e-9);
        assertEquals(3.5, DeviceSettings.getInstance().getPressureInputControl1Value1(), 1e-9);
    }

    @Test
    public void psk2aPumpOnOlderFirmwareSetsPsuTimerStart() {
        // Version "4.20" with device class 3 opens the older PumpFeaturesPSK2A; with no version
        // override the same pump opens NewPumpFeaturesPSK2A.
        PumpFeaturesPSK2A screen = features("PSK2 SmartSolution Demo", "4.20", 3, PumpFeaturesPSK2A.class);

        screen.findViewById(R.id.psu_arrow_layout).performClick();
        screen.findViewById(R.id.psu_timer_checkbox).performClick();
        // Tapping the on-time value opens a TimePickerDialog; idling the looper lets it show
        // before getLatestDialog picks it up.
        screen.findViewById(R.id.psu_timer_on_value).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:45 is shown as "07:45" and stored as minutes since midnight: 7 * 60 + 45 = 465.
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:45", ((TextView) screen.findViewById(R.id.psu_timer_on_value)).getText().toString());
        save(screen);

        ContentValues row = DemoPumpPath.row(DEMO_PSK2A);
        assertEquals(1, (int) row.getAsInteger("smartPSUTimerControlFlag"));
        assertEquals(7 * 60 + 45, (int) row.getAsInteger("smartPSURunningValue"));
        assertEquals(7 * 60 + 45, DeviceSettings.getInstance().getSmartPSURunningValue());
    }

    @Test
    public void psk2aPumpLimitsPsuSpeed() {
        NewPumpFeaturesPSK2A screen = features("PSK2 SmartSolution Demo", null, 3, NewPumpFeaturesPSK2A.class);

        screen.findViewById(R.id.psu_arrow_layout).performClick();
        // The permanently-on box is ticked before the speed limit, and both flags are asserted as
        // 1 below.
        screen.findViewById(R.id.psu_always_checkbox).performClick();
        screen.findViewById(R.id.psu_speed_limit_checkbox).performClick();
        // ticking the limit focuses its field, filled with the pump's top speed
        ((EditText) screen.findViewById(R.id.psu_speed_value)).setText("45");
        save(screen);

        ContentValues row = DemoPumpPath.row(DEMO_PSK2A);
        assertEquals(1, (int) row.getAsInteger("smartPSUPermanentlyOnFlag"));
        assertEquals(1, (int) row.getAsInteger("smartPSUSpeedLimitFlag"));
        assertEquals(45.0, row.getAsDouble("smartPSUSpeedLimitValue"), 1e-9);
        assertEquals(45.0, DeviceSettings.getInstance().getPSUSpeedControlValue(), 1e-9);
    }

    @Test
    public void pressureLimitOutOfRangeIsHeldAtItsBoundAndUnreadableTextGivesBackTheStoredOne() {
        NewPumpFeaturesPS2 screen = features("PS2 Demo", null, 4, NewPumpFeaturesPS2.class);
        ViewGroup input1 = pressureControlOnInput1(screen);
        EditText upperLimit = nth(input1, EditText.class, 0);
        EditText lowerLimit = nth(input1, EditText.class, 1);

        // "abc" cannot be read, so moving the focus on makes the field show the stored lower limit
        // again, 40.00, and DeviceSettings keeps 40.0.
        enter(lowerLimit, "abc", upperLimit);
        assertEquals("40.00", lowerLimit.getText().toString());
        assertEquals(40.0, DeviceSettings.getInstance().getPressureInputControl1Value2(), 1e-9);

        // 700 is above the bound, so both the field and DeviceSettings are held at 655.35.
        enter(lowerLimit, "700", upperLimit);
        assertEquals("655.35", lowerLimit.getText().toString());
        assertEquals(655.35, DeviceSettings.getInstance().getPressureInputControl1Value2(), 1e-9);
    }

    @Test
    public void cancelKeepsTheOldSettings() {
        // Each row gives the pump name, the DM software version (null keeps the demo's), the
        // device class, the screen expected and a checkbox whose click changes the live settings.
        Object[][] screens = {
                {"PS2 Demo", null, 1, PumpFeatures.class, R.id.pressure_checkbox},
                {"PS2 Demo", "1.30", 4, PumpFeaturesPS2.class, R.id.pump_speed_activate_checkbox},
                {"PS2 Demo", null, 4, NewPumpFeaturesPS2.class, R.id.pump_speed_activate_checkbox},
                {"PSK2 SmartSolution Demo", "4.20", 3, PumpFeaturesPSK2A.class, R.id.pump_speed_activate_checkbox},
                {"PSK2 SmartSolution Demo", null, 3, NewPumpFeaturesPSK2A.class, R.id.pump_speed_activate_checkbox},
        };
        for (Object[] s : screens) {
            Activity screen = features((String) s[0], (String) s[1], (Integer) s[2], ((Class<?>) s[3]).asSubclass(Activity.class));
            // A copy of the bundle as the screen opened, so that the click below can be shown to
            // change the live settings.
            Bundle shown = new Bundle(DeviceSettings.getInstance().getDeviceSettingBundle());
            screen.findViewById((Integer) s[4]).performClick();
            // The click must change something, or the check after cancel would prove nothing.
            assertFalse(screen.getLocalClassName(), sameSettings(shown));

            screen.findViewById(R.id.cancel_button).performClick();
            DemoPumpPath.returnResult(dashboard, started, screen);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            // After the cancelled result reaches the Dashboard, the settings must equal opened,
            // the copy taken in features() before the screen was built.
            assertTrue(screen.getLocalClassName(), sameSettings(opened));
        }
    }

    /**
     * Opens the Dashboard of a listed demo pump and taps its features row; a given DM software
     * version and the device class go into the pump's DeviceSettings first.
     */
    private <T extends Activity> T features(String pumpName, String dmSoftwareVersion, int deviceClass, Class<T> screenClass) {
        // The overrides go in after Start has produced the intent and before the Dashboard is
        // built, so the Dashboard starts with them in DeviceSettings.
        Intent intent = DemoPumpPath.dashboardIntent(pumpName);
        if (dmSoftwareVersion != null) {
            DeviceSettings.getInstance().setDMSoftwareVersion(dmSoftwareVersion);
        }
        DeviceSettings.getInstance().setDeviceClass(deviceClass);
        dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
        started = DemoPumpPath.tap(dashboard, R.id.dashboard_features_layout);
        // The features row starts its screen with CHANGE_SETTINGS's ordinal as request code;
        // save() expects the same ordinal as the result code.
        assertEquals(Global.connectionCode.CHANGE_SETTINGS.ordinal(), started.requestCode);
        // Kept for the cancel test, which compares the settings after cancel against this copy.
        opened = new Bundle(DeviceSettings.getInstance().getDeviceSettingBundle());
        return DemoPumpPath.screen(screenClass, started);
    }

    /** Saves and hands the result back to the Dashboard */
    private void save(Activity screen) {
        screen.findViewById(R.id.save_button).performClick();
        // A saving screen reports CHANGE_SETTINGS's ordinal as its result code, not RESULT_OK.
        assertEquals(Global.connectionCode.CHANGE_SETTINGS.ordinal(), shadowOf(screen).getResultCode());
        DemoPumpPath.returnResult(dashboard, started, screen);
    }

    /** Pressure on/off control of input 1: the pressure box, its source, the on/off box */
    private static ViewGroup pressureControlOnInput1(Activity screen) {
        screen.findViewById(R.id.pressure_checkbox).performClick();
        // the source boxes react to a finger only, i.e. while pressed
        View source1 = screen.findViewById(R.id.pressure_input_source_1);
        source1.setPressed(true);
        source1.performClick();
        source1.setPressed(false);
        ViewGroup input1 = screen.findViewById(R.id.pressure_switch_control_1);
        // Inside input 1's block, views are found by position; the first checkbox is the on/off
        // control box.
        nth(input1, CheckBox.class, 0).performClick();
        return input1;
    }

    /** Types into a field and moves on to the next one, which runs the field's check */
    private static void enter(EditText field, String text, View next) {
        field.requestFocus();
        field.setText(text);
        next.requestFocus();
    }

    /**
     * Changed means a missing or extra key, or any value that differs by Objects.equals.
     */
    private static boolean sameSettings(Bundle settings) {
        Bundle now = DeviceSettings.getInstance().getDeviceSettingBundle();
        if (!settings.keySet().equals(now.keySet())) return false;
        for (String key : settings.keySet()) {
            if (!Objects.equals(settings.get(key), now.get(key))) return false;
        }
        return true;
    }

    /** The n-th view of a type in an included block, whose ids the screens replace */
    private static <T extends View> T nth(View root, Class<T> type, int n) {
        // collect walks depth-first with each parent before its children, so n counts views in
        // layout order; found.get throws when fewer than n + 1 match.
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found.get(n);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // The root itself counts when it is of the type, so it can be index 0.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
