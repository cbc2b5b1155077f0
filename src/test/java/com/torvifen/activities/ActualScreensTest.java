/*
 * Checks the live-value screens against hand-built data. Each test stores the first-start key
 * parts, starts one screen with a pump's extras, then sends an "actualData" broadcast and idles
 * the main looper so the broadcast is delivered before the shown texts are read. The expected
 * strings are the sent values after unit conversion and rounding, so a change to conversion or
 * formatting means changing them here.
 */
package com.torvifen.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvifen.FirstStartKeys;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live values: each screen is started with the extras Dashboard passes on, gets an "actualData"
 * broadcast built as Dashboard builds it, and shows the values in the units that Output formats.
 */
@RunWith(RobolectricTestRunner.class)
public class ActualScreensTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, since each test starts a screen that needs the stored key parts.
        FirstStartKeys.store();
    }

    /** Dashboard's extras for one pump, which are also the DeviceSettings bundle. */
    private static Bundle dashboardExtras(int deviceClass, int pumpNo) {
        Bundle extras = new Bundle();
        extras.putString("pumpName", "Well 1");
        extras.putInt("deviceClass", deviceClass);
        extras.putInt("pumpNo", pumpNo);
        extras.putBoolean("onlineStatus", true);
        return extras;
    }

    /** As Dashboard.startActual: the screen gets Dashboard's extras. */
    private static <T extends Activity> T start(Class<T> screen, Bundle extras) {
        // The object is built from the same extras and then dropped, so only its constructor's
        // work matters here; it runs before the screen is created.
        new DeviceSettings(extras);
        // setup() takes the screen from create through resume, so whatever it registers in those
        // callbacks is in place before sendActualData broadcasts.
        return Robolectric.buildActivity(screen, new Intent().putExtras(extras)).setup().get();
    }

    /** Dashboard's actualData extras (PumpData fields are Doubles; flags are ints). */
    private static void sendActualData(Double inputVoltage, Double inputCurrent, Double flowRate, Double head,
                                       Double analogInput1) {
        Intent updateIntent = new Intent();
        updateIntent.setAction("actualData");
        // Power is current times voltage: 5.0 × 100.0 gives 500.0, which the PS1 test expects as
        // "0.50" kW. Both arguments are unboxed here, so a null voltage or current throws.
        updateIntent.putExtra("actualPower", inputCurrent * inputVoltage);
        updateIntent.putExtra("actualVoltage", inputVoltage);
        updateIntent.putExtra("actualFlow", flowRate);
        updateIntent.putExtra("actualTdh", head);
        updateIntent.putExtra("actualRpm", Double.valueOf(2400));
        updateIntent.putExtra("actualInputCurrent", inputCurrent);
        updateIntent.putExtra("actualMotorCurrent", inputCurrent);
        updateIntent.putExtra("actualCableLoss", Double.valueOf(2.1));
        updateIntent.putExtra("actualPcbTemperature", Double.valueOf(32));
        // Pressure and analog input 1 carry the same value; the PS2 test reads this slot as a
        // temperature.
        updateIntent.putExtra("actualPressure", analogInput1);
        updateIntent.putExtra("actualAnalogInput1", analogInput1);
        updateIntent.putExtra("actualAnalogInput2", Double.valueOf(0));
        updateIntent.putExtra("actualCoolTemperature", Double.valueOf(40));
        // 85.6 × 10.0 sends 856.0.
        updateIntent.putExtra("actualIrradiation", Double.valueOf(85.6) * 10.0);
        updateIntent.putExtra("actualSystemOn", 1);
        updateIntent.putExtra("actualPumpOn", 1);
        RuntimeEnvironment.getApplication().sendBroadcast(updateIntent);
        // Delivers the broadcast on the main looper; without this the assertions would read the
        // texts before any receiver had run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        // Throws if the id is missing from the screen or is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ps1ScreenShowsLiveValuesInMetricUnits() {
        Actual screen = start(Actual.class, dashboardExtras(1, 1));
        sendActualData(100.0, 5.0, 2.4, 40.0, 1.8);

        assertEquals("PS1800 HR-07", text(screen, R.id.title_add_tv));
        assertEquals("0.50", text(screen, R.id.power_value));
        assertTrue(text(screen, R.id.power_label).endsWith("[kW]"));
        assertEquals("2.4", text(screen, R.id.flow_value));
        assertTrue(text(screen, R.id.flow_label).contains("[m\u00b3/h]"));
        assertEquals("40.0", text(screen, R.id.tdh_value));
        assertTrue(text(screen, R.id.tdh_label).contains("[m]"));
        ImageView systemOn = screen.findViewById(R.id.system_on_led);
        assertEquals(R.drawable.led_green, shadowOf(systemOn.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ps2ScreenShowsLiveValuesInUsUnits() {
        // Stored before the screen is created, so the preference is already set when the screen
        // starts.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("settingsUseUsUnits", true);
        Bundle extras = dashboardExtras(4, 5065);
        extras.putBoolean("tempSensor1Flag", true);
        ActualPS2 screen = start(ActualPS2.class, extras);
        sendActualData(100.0, 5.0, 2.4, 40.0, 25.0);

        assertEquals("PS2-1800 HR-04", text(screen, R.id.title_add_tv));
        // 2.4 m³/h is 40 L/min, about 10.57 USG/min, shown as 10.6; 40 m of head is about 131.23
        // ft, shown as 131.2.
        assertEquals("10.6", text(screen, R.id.flow_value));
        assertTrue(text(screen, R.id.flow_label).contains("[USG/min]"));
        assertEquals("131.2", text(screen, R.id.tdh_value));
        assertTrue(text(screen, R.id.tdh_label).contains("[ft]"));
        // temperature sensor on input 1: 25 °C shown as 77.0 °F
        assertEquals("77.0", text(screen, R.id.pressure_value));
        assertTrue(text(screen, R.id.pressure_label).endsWith("[\u2109]"));
    }

    @Test
    public void psk2aScreenShowsLiveValuesInMetricUnits() {
        ActualPSK2A screen = start(ActualPSK2A.class, dashboardExtras(3, 529));
        sendActualData(600.0, 18.0, 33.3, 71.1, 0.0);

        assertEquals("PSk2-15 C-SJ17-4", text(screen, R.id.title_add_tv));
        // 18.0 A × 600.0 V is 10800 W, shown as 10.8 kW, while the voltage below is shown with no
        // decimals.
        assertEquals("10.8", text(screen, R.id.power_value));
        assertTrue(text(screen, R.id.power_label).endsWith("[kW]"));
        assertEquals("600", text(screen, R.id.voltage_value));
        assertEquals("71.1", text(screen, R.id.tdh_value));
        assertTrue(text(screen, R.id.tdh_label).contains("[m]"));
    }

    @Test
    public void screenClosesWhenTheDeviceGoesOffline() {
        Actual screen = start(Actual.class, dashboardExtras(1, 1));
        // No actualData is sent; the onlineStatus broadcast with false alone finishes the screen
        // once the looper is idled.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent().setAction("onlineStatus").putExtra("onlineStatus", false));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
    }
}
