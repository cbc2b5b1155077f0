/*
 * Opens NewDashboard the way the app does, Dashboard first and then its new-dashboard row. It
 * reads the series its performance pages would get by calling the WebView's "Android" interface
 * directly. Demo pumps get generated series that are checked against DemoPump, while a stored pump
 * gets sums of historical records written straight into the database. setUp stores the first-start
 * keys, enables and creates the demo pumps and turns Bluetooth on, so every test starts from the
 * same state.
 */
package com.torvifen.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvifen.FirstStartKeys;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.d3.DataPoint;
import com.torvifen.d3.PerformanceDataPoint;
import com.torvifen.data.chart.DemoPump;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.PumpData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NewDashboard opened as the app opens it: Start's row tap gives the Dashboard intent, and the
 * Dashboard's new-dashboard row gives the NewDashboard intent. The pages read their data from the
 * "Android" interface of the performance WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDashboardTest {

    /**
     * Address of the non-demo pump; it keys both its connection row and its data tables.
     */
    private static final String PUMP_ADDRESS = "00:11:22:33:44:55";

    @Before
    public void setUp() throws Exception {
        FirstStartKeys.store();
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("showDemoPump", true);
        Global.getDb(RuntimeEnvironment.getApplication()).createDemoPumps();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void demoPumpOpensWithItsName() {
        NewDashboard newDashboard = openNewDashboard("PS2 Demo");

        assertEquals("PS2 Demo", ((TextView) newDashboard.findViewById(R.id.title_tv)).getText().toString());
        // The all-days page is the first page loaded.
        assertEquals("file:///android_asset/html/allDaysPerformanceData.html", performanceChart(newDashboard).getLastLoadedUrl());
        // with nothing stored, the all-days page gets seven demo months of 300 to 599 m³
        PerformanceDataPoint[] months = new Gson().fromJson(pageInterface(newDashboard).loadLastDaysData(), PerformanceDataPoint[].class);
        // Only the first point's flow is checked against the range; the other six points are not
        // looked at.
        assertEquals(7, months.length);
        assertTrue(months[0].flow >= 300 && months[0].flow < 600);
    }

    @Test
    public void pagesGetTheDemoSeriesOfADemoPump() {
        NewDashboard newDashboard = openNewDashboard("PSK2 SmartSolution Demo");
        // DemoPump built with 4 gives the reference series the pages are compared with.
        DemoPump demoPump = new DemoPump(4);

        DataPoint[] today = new Gson().fromJson(pageInterface(newDashboard).loadTodayData(), DataPoint[].class);
        double[] hours = new double[today.length];
        // Only the value of each point is kept, so the day's series can be compared exactly, with
        // delta 0, against getDayOutput.
        for (int i = 0; i < today.length; i++) {
            hours[i] = today[i].value;
        }
        assertArrayEquals(demoPump.getDayOutput(), hours, 0);

        // The seven-days button swaps the chart to the last-days page, whose data comes from
        // loadLastDaysData.
        newDashboard.findViewById(R.id.seven_days).performClick();
        assertEquals("file:///android_asset/html/lastDaysPerformanceData.html", performanceChart(newDashboard).getLastLoadedUrl());
        PerformanceDataPoint[] days = new Gson().fromJson(pageInterface(newDashboard).loadLastDaysData(), PerformanceDataPoint[].class);
        assertEquals(7, days.length);
        // the latest day comes first
        assertEquals(demoPump.getSevenDaysOutput()[6], days[0].flow, 0);
        // The last-days list reverses the arrays: days[0] matches entry 6 and days[6] matches
        // entry 0.
        assertEquals(demoPump.getSevenDaysEnergy()[0], days[6].energy, 0);
    }

    @Test
    public void pagesGetTheStoredValuesOfAPump() {
        Calendar now = Calendar.getInstance();
        Database db = Global.getDb(RuntimeEnvironment.getApplication());
        ContentValues pump = new ContentValues();
        pump.put("BTMacAddress", PUMP_ADDRESS);
        pump.put("pumpName", "Well 7");
        pump.put("pumpNo", 5065);
        pump.put("deviceClass", 4);
        pump.put("DMSoftwareVersion", "1.80");
        pump.put("pumpSoftwareVersion", "1.80");
        pump.put("protocolGeneration", 2);
        // The connection row is stored first so that the pump can be found under the name "Well
        // 7".
        db.editConnection(pump, PUMP_ADDRESS, false);
        // the stored data download of an earlier visit (its tables exist): two half hours at
        // 10:00 of today, 3.6 m³/h at 100 V and 2.005 A, give 3.6 m³ and 200.5 Wh
        db.createDataTables(PUMP_ADDRESS);
        ArrayList<PumpData> data = new ArrayList<>();
        data.add(record(now, 10, 0));
        data.add(record(now, 10, 30));
        // Both records are dated today, so they fall into today's series and into the first of the
        // seven days.
        db.insertHistoricalData(PUMP_ADDRESS, data, "");

        NewDashboard newDashboard = openNewDashboard("Well 7");

        DataPoint[] today = new Gson().fromJson(pageInterface(newDashboard).loadTodayData(), DataPoint[].class);
        // Index 10 is 10:00, so the series holds one point per hour from midnight; both half hours
        // add up in that slot, and 11:00 stays empty.
        assertEquals("10:00", today[10].time);
        assertEquals(3.6, today[10].value, 1e-9);
        assertEquals(0, today[11].value, 0);

        newDashboard.findViewById(R.id.seven_days).performClick();
        PerformanceDataPoint[] days = new Gson().fromJson(pageInterface(newDashboard).loadLastDaysData(), PerformanceDataPoint[].class);
        // The newest day comes first and is dated ddMMyyyy, so days[0] is today and days[1], the
        // day before, has no flow.
        assertEquals(new SimpleDateFormat("ddMMyyyy", Locale.US).format(now.getTime()), days[0].date);
        assertEquals(3.6, days[0].flow, 1e-9);
        assertEquals(200.5, days[0].energy, 1e-9);
        assertEquals(0, days[1].flow, 0);
    }

    private static PumpData record(Calendar day, int hour, int minute) {
        PumpData record = new PumpData();
        // The year is stored as two digits and the month one-based, since Calendar counts months
        // from 0 to 11.
        record.year = day.get(Calendar.YEAR) - 2000;
        record.month = day.get(Calendar.MONTH) + 1;
        record.day = day.get(Calendar.DATE);
        record.hour = hour;
        record.minute = minute;
        record.pumpOn = 1;
        // Each record covers 1800 s, half an hour: 3.6 m³/h gives 1.8 m³, and 100 V times 2.005 A
        // is 200.5 W, giving 100.25 Wh; two records make the totals the test expects.
        record.timeInterval = 1800;
        record.flowRate = 3.6;
        record.inputVoltage = 100.0;
        record.inputCurrent = 2.005;
        return record;
    }

    /** Taps the pump's row in Start, then the new-dashboard row of its Dashboard. */
    private static NewDashboard openNewDashboard(String pumpName) {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, DemoPumpPath.dashboardIntent(pumpName)).setup().get();
        dashboard.findViewById(R.id.dashboard_new_dash_layout).performClick();
        Intent newDashboardIntent = shadowOf(dashboard).getNextStartedActivity();
        // Checks that the Dashboard's row started NewDashboard before building it from that
        // intent.
        assertEquals(NewDashboard.class.getName(), newDashboardIntent.getComponent().getClassName());
        return Robolectric.buildActivity(NewDashboard.class, newDashboardIntent).setup().get();
    }

    private static ShadowWebView performanceChart(NewDashboard newDashboard) {
        // The shadow keeps the last loaded URL and the JavaScript interfaces added to the WebView.
        return shadowOf((WebView) newDashboard.findViewById(R.id.performace_webview));
    }

    private static NewDashboard.WebAppInterface pageInterface(NewDashboard newDashboard) {
        // The pages' interface was added under the name "Android"; the cast gives the test direct
        // calls to its load methods.
        return (NewDashboard.WebAppInterface) performanceChart(newDashboard).getJavascriptInterface("Android");
    }
}
