/*
 * Robolectric tests for the StoredData screen, which shows a pump's stored data sets as day, month
 * and year pages in a view flipper. The start helper launches StoredData with the extras that
 * Dashboard sends, then drains the main looper so the loading tasks finish. Around it, the tests
 * check an encrypted day export built from rows inserted into the database. They also check a demo
 * pump's day page reached through Start and Dashboard, year paging that stops at the current year,
 * and a February month axis that follows leap years. row builds one data set from a Calendar, and
 * tap clicks a view on the shown page or on the screen.
 */
package com.torvifen.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torvifen.FirstStartKeys;
import com.torvifen.base.utils.Global;
import com.torvifen.data.chart.DemoPump;
import com.torvifen.data.chart.RendererMonth;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;

import de.idyl.winzipaes.AesZipFileDecrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;
import de.lorentz.pumpscanner.R;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * StoredData started the way Dashboard starts it: its extras carry the DeviceSettings bundle,
 * BTMacAddress, pump_is_demo_pump and onlineStatus.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {

    @Before
    public void setUp() throws Exception {
        FirstStartKeys.store();
        // The loading tasks run on the calling thread; their onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds the launch intent like Dashboard does: the DeviceSettings bundle plus the address,
     * the demo number (0 for a real pump) and offline status.
     */
    private static StoredData start(String macAddress, int demoPump) {
        // Starts from an empty bundle; only name, number and device class are set, and the bundle
        // carries them as extras.
        DeviceSettings deviceSettings = new DeviceSettings(new Bundle());
        deviceSettings.setPumpName("Well 7");
        deviceSettings.setPumpNo(5065);
        deviceSettings.setDeviceClass(4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoredData.class);
        intent.putExtras(deviceSettings.getDeviceSettingBundle());
        intent.putExtra("BTMacAddress", macAddress);
        intent.putExtra("pump_is_demo_pump", demoPump);
        intent.putExtra("onlineStatus", false);
        // setup drives the activity through create, start and resume, and this is when its loading
        // tasks begin.
        StoredData storedData = Robolectric.buildActivity(StoredData.class, intent).setup().get();
        // With the executor replaced in setUp, the tasks run inline, but their onPostExecute is
        // posted; idling delivers the loaded pages before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
        return storedData;
    }

    /** One stored data set of a running pump. */
    private static PumpData row(Calendar time) {
        PumpData data = new PumpData();
        // Years are stored as an offset from 2000, so 2024 is saved as 24.
        data.year = time.get(Calendar.YEAR) - 2000;
        // Calendar months start at 0, so March (2) is stored as 3.
        data.month = time.get(Calendar.MONTH) + 1;
        data.day = time.get(Calendar.DAY_OF_MONTH);
        data.hour = time.get(Calendar.HOUR_OF_DAY);
        data.minute = time.get(Calendar.MINUTE);
        // Both on-flags are set to 1, so the set reads as a running pump; interval, voltage,
        // current, flow and speed are fixed sample values.
        data.pumpOn = 1;
        data.systemOn = 1;
        data.timeInterval = 60;
        data.inputVoltage = 120.0;
        data.inputCurrent = 4.0;
        data.flowRate = 1.5;
        data.motorSpeed = 2000.0;
        return data;
    }

    /**
     * The export of the shown day (the hidden export button's handler, first choice): the zip in
     * files/zip opens with the code's password, and its CSV holds the header block and one line
     * per stored data set of that day only.
     */
    @Test
    public void exportOfShownDayIsEncryptedZipOfThatDaysRows() throws Exception {
        String mac = "00:80:25:AA:BB:01";
        Database db = Global.getDb(RuntimeEnvironment.getApplication());
        // Creates the per-address data tables before rows can be inserted for this address.
        db.createDataTables(mac);
        Calendar today = Calendar.getInstance();
        // Moving to midnight keeps the minutes 0 to 2 on today's date, so the three rows cannot
        // spill into the next day.
        today.set(Calendar.HOUR_OF_DAY, 0);
        Calendar yesterday = (Calendar) today.clone();
        // Yesterday is cloned before the minutes are set; its row must be left out of today's
        // export.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ArrayList<PumpData> rows = new ArrayList<>();
        for (int minute = 0; minute < 3; minute++) {
            today.set(Calendar.MINUTE, minute);
            rows.add(row(today));
        }
        rows.add(row(yesterday));
        // Inserts four sets: three for today and one for yesterday.
        db.insertHistoricalData(mac, rows, "");
        // The export runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoredData storedData = start(mac, 0);

        // The handler is called directly because the export button is hidden on this screen.
        storedData.onExportTxtClick(storedData.findViewById(R.id.export_button));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choice 0 exports the day currently shown, which is today after start.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        // Lets the posted export work and the share intent complete.
        shadowOf(Looper.getMainLooper()).idle();

        File[] zips = new File(storedData.getFilesDir(), "zip").listFiles((dir, name) -> name.endsWith(".zip"));
        // Exactly one zip must exist in files/zip after a single export.
        assertEquals(1, zips.length);
        AesZipFileDecrypter zip = new AesZipFileDecrypter(zips[0], new AESDecrypterBC());
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        // The entry opens only with the password the app encrypts with; a wrong password fails the
        // extraction.
        zip.extractEntry(zip.getEntryList().get(0), csv, "ZIP_PASSWORD_PLACEHOLDER");
        zip.close();
        // split drops trailing empty strings, so a final newline adds no extra line.
        String[] lines = csv.toString().split("\n");
        assertTrue(lines[0].startsWith("Well 7"));
        assertTrue(lines[2].startsWith("Pump system:"));
        // the column header line ends the header block; the data sets follow it
        int header = 0;
        while (!lines[header].startsWith("Date\tTime\t")) header++;
        // Counts the lines after the column header: 3 means today's three sets, and yesterday's
        // set is excluded.
        assertEquals(3, lines.length - header - 1);
        // The date is written without zero padding, e.g. 2024-3-5 followed by a tab.
        String day = today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH) + "\t";
        for (int i = header + 1; i < lines.length; i++) assertTrue(lines[i].startsWith(day));

        Intent shared = shadowOf(storedData).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The zip is shared through a content URI, not a file path.
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /**
     * A demo pump's stored data, reached from Start through its Dashboard, opens on today's day
     * page with the demo day's output and its bar chart.
     */
    @Test
    public void demoPumpDayPageShowsDemoValues() throws Exception {
        // DemoPumpPath stores the demo pumps and then walks Start to Dashboard to StoredData, the
        // route a user takes.
        DemoPumpPath.storeDemoPumps();
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, DemoPumpPath.dashboardIntent("PS2 Demo")).setup().get();
        StoredData storedData = DemoPumpPath.screen(StoredData.class, DemoPumpPath.tap(dashboard, R.id.dashboard_stored_data_layout));
        shadowOf(Looper.getMainLooper()).idle();
        // The demo number is read from the intent Dashboard actually passed, so the expected
        // values come from the same demo pump.
        int demoPump = storedData.getIntent().getIntExtra("pump_is_demo_pump", 0);

        View page = storedData.viewFlipper.getCurrentView();
        double demoOutput = 0;
        // The expected day output is the sum of the demo pump's hourly values.
        for (double hour : new DemoPump(demoPump).getDayOutput()) demoOutput += hour;
        String shown = ((TextView) page.findViewById(R.id.output_value)).getText().toString();
        // The 0.05 tolerance lets the shown figure be rounded.
        assertEquals(demoOutput, Double.parseDouble(shown), 0.05);
        ViewGroup chart = page.findViewById(R.id.chart);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // The chart container holds the rendered bar chart as its first child.
        assertTrue(chart.getChildAt(0) instanceof GraphicalView);
    }

    /** Taps a view of the screen, or of the page shown in the flipper (its arrows). */
    private static void tap(StoredData storedData, int id) {
        // Arrows belong to each flipper page, so the shown page is searched first; buttons outside
        // the pages are found on the activity.
        View page = storedData.viewFlipper.getCurrentView();
        (page.findViewById(id) != null ? page.findViewById(id) : storedData.findViewById(id)).performClick();
        // Idles the looper so paging and chart updates are done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View shownPage(StoredData storedData) {
        return storedData.viewFlipper.getCurrentView();
    }

    private static String shownDate(StoredData storedData) {
        return ((TextView) shownPage(storedData).findViewById(R.id.txtDate)).getText().toString();
    }

    /** Year pages end at the current year: no right arrow there, and the left arrow goes a year back. */
    @Test
    public void yearPagesEndAtTheCurrentYear() throws Exception {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Demo pump 1 is used so no database tables are needed for this address.
        StoredData storedData = start("DEMO_PUMP_ADDRESS", 1);
        tap(storedData, R.id.buttonYear);
        assertEquals(String.valueOf(currentYear), shownDate(storedData));
        assertEquals(View.INVISIBLE, shownPage(storedData).findViewById(R.id.arrow_right).getVisibility());

        // performClick still fires on the invisible arrow; the year must stay unchanged.
        tap(storedData, R.id.arrow_right);
        assertEquals(String.valueOf(currentYear), shownDate(storedData));
        tap(storedData, R.id.arrow_left);
        assertEquals(String.valueOf(currentYear - 1), shownDate(storedData));
        assertEquals(View.VISIBLE, shownPage(storedData).findViewById(R.id.arrow_right).getVisibility());
    }

    /** The month page of February spans 29 days in a leap year (2024) and 28 in other years (2023). */
    @Test
    public void februaryPageHasTheMonthsLength() throws Exception {
        Calendar now = Calendar.getInstance();
        StoredData storedData = start("DEMO_PUMP_ADDRESS", 1);
        tap(storedData, R.id.buttonYear);
        // Steps back one year per tap down to 2024, e.g. two taps when the current year is 2026.
        for (int year = now.get(Calendar.YEAR); year > 2024; year--) tap(storedData, R.id.arrow_left);
        tap(storedData, R.id.buttonMonth);
        // The month page opens at the current month; each left tap moves one month back to
        // February, e.g. three taps from May.
        for (int month = now.get(Calendar.MONTH) + 1; month > 2; month--) tap(storedData, R.id.arrow_left);
        // In January the loop makes no taps, so one right tap moves from January to February.
        if (now.get(Calendar.MONTH) == Calendar.JANUARY) tap(storedData, R.id.arrow_right);
        String february = storedData.getString(R.string.data_feb);
        assertEquals("2024 - " + february, shownDate(storedData));
        // The axis spans the month's days plus half a bar: 29 + 0.5 in 2024.
        assertEquals(29.5, RendererMonth.getInstance().getRendererMonthRunning().getXAxisMax(), 0);

        // Going back a year and reopening the month view keeps February, now with 28 + 0.5 in
        // 2023.
        tap(storedData, R.id.buttonYear);
        tap(storedData, R.id.arrow_left);
        tap(storedData, R.id.buttonMonth);
        assertEquals("2023 - " + february, shownDate(storedData));
        assertEquals(28.5, RendererMonth.getInstance().getRendererMonthRunning().getXAxisMax(), 0);
    }
}
