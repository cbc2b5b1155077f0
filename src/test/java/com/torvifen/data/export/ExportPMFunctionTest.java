/*
 * Runs the upload of settings and historical rows by ExportPMFunction against a server started for
 * each test, whose URL goes in through a system property. Each test then checks what the server
 * recorded and the exportedFlag column. setUp stores key parts, creates the tables and registers
 * the pump bundle through DeviceSettings; tearDown clears the property and stops the server.
 * upload() repeats StoredData's steps in order: a fresh function, reset counters, count the
 * month's rows, then exportPM with a showing dialog. It returns 200 or 500 as the server answered,
 * or 0 when nothing new was sent. The tests cover the UI path, batches of 144, sending each row
 * once, and retrying after a refusal.
 */
package com.torvifen.data.export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.torvifen.FirstStartKeys;
import com.torvifen.activities.StoredData;
import com.torvifen.base.network.upstream.PumpManager;
import com.torvifen.base.utils.Global;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.host.UploadServerStandIn;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;

import de.lorentz.pumpscanner.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportPMFunctionTest {

    /**
     * Names the per-device tables; PUMP_ID is the key under which the server files the settings
     * and data it received.
     */
    private static final String MAC = "00:80:25:0A:0B:0C";
    private static final String PUMP_ID = "4711";

    private UploadServerStandIn server;
    private Database db;
    private ExportPMFunction exportPM;
    private final Bundle pump = new Bundle();

    @Before
    public void setUp() throws Exception {
        // PumpDatabases decrypts the pump profile list
        FirstStartKeys.store();
        server = new UploadServerStandIn().start();
        // PumpManager takes the server URL from this property; tearDown clears it so later tests
        // do not reach a stopped server.
        System.setProperty(PumpManager.SERVER_URL_PROPERTY, server.url());
        db = new Database(RuntimeEnvironment.getApplication());
        db.createDataTables(MAC);
        pump.putString("BTMacAddress", MAC);
        pump.putInt("pumpId", Integer.parseInt(PUMP_ID));
        pump.putString("pumpName", "Well north");
        pump.putInt("pumpNo", 5065);
        pump.putInt("deviceClass", 4);
        // The object is not kept; the test relies on the constructor taking up the bundle, since
        // the uploaded settings later carry its pumpName.
        new DeviceSettings(pump);
    }

    @After
    public void tearDown() {
        System.clearProperty(PumpManager.SERVER_URL_PROPERTY);
        server.stop();
    }

    /** StoredData's (hidden) pumpMANAGER button sends the settings and the day's new rows once. */
    @Test
    public void storedDataUploadsSettingsAndEveryNewRowOnce() throws Exception {
        // Today's date is used because the button path sends the current day's rows; the year
        // becomes two digits, as rows store it.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR) - 2000, month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
        // 18 rows, every 10 minutes from 06:00 to 08:50.
        insertRows(year, month, day, 6, 18);
        // not on the 10 minute grid, so not uploaded
        db.insertHistoricalData(MAC, new ArrayList<>(List.of(row(year, month, day, 9, 5))), "");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoredData storedData = Robolectric.buildActivity(StoredData.class, new Intent().putExtras(pump)).setup().get();

        // Opens the export dialog, then confirms it with the positive button of the latest
        // AlertDialog.
        storedData.findViewById(R.id.export2_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The upload finishes off the test thread, so the loop idles the main looper and sleeps 20
        // ms, up to 100 times (about 2 s). It stops once all 18 rows are flagged; if time runs
        // out, the asserts below fail.
        for (int i = 0; i < 100 && exportedRows() < 18; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Settings go out exactly once, carrying the name from the bundle.
        assertEquals(1, server.settings(PUMP_ID).size());
        assertEquals("Well north", new JSONObject(server.settings(PUMP_ID).get(0)).getString("pumpName"));
        List<String> sent = sentRows();
        assertEquals(18, sent.size());
        // A set the same size as the list means no row key arrived twice.
        assertEquals(18, new HashSet<>(sent).size());
        assertEquals(18, exportedRows());
        // All 19 rows are still in the table, so the upload flags rows rather than deleting them.
        assertEquals(19, DatabaseUtils.queryNumEntries(Database.getDatabase(), Database.historicalTableName(MAC)));
    }

    /** Rows go in batches of 144; an upload after that has nothing new to send. */
    @Test
    public void rowsGoInBatchesOf144AndOnlyOnce() throws Exception {
        // 150 rows from midnight of day 1: minutes 0 to 1490, so 144 rows fill day 1 and the last
        // 6 roll over to day 2.
        insertRows(24, 3, 1, 0, 150);

        assertEquals(200, upload());
        assertEquals(2, server.data(PUMP_ID).size());
        // Each batch is a JSON object with one key per row: 144 + 6 = 150.
        assertEquals(144, new JSONObject(server.data(PUMP_ID).get(0)).length());
        assertEquals(6, new JSONObject(server.data(PUMP_ID).get(1)).length());
        assertEquals(150, exportedRows());

        // Nothing new gives 0 and no new data batch, yet settings count 2, so settings go out on
        // every upload.
        assertEquals(0, upload());
        assertEquals(2, server.data(PUMP_ID).size());
        assertEquals(2, server.settings(PUMP_ID).size());
    }

    /** A refused batch leaves its rows not exported and counted as failed; the next upload sends them. */
    @Test
    public void refusedRowsStayForTheNextUpload() throws Exception {
        insertRows(24, 3, 1, 12, 3);
        // Makes the server refuse the next requests with status 500.
        server.answerWith(500);

        assertEquals(500, upload());
        assertEquals(0, exportedRows());
        // All 3 rows count as failed, and none gets its exportedFlag set.
        assertEquals(3, exportPM.getFailedCounter());

        server.answerWith(200);
        // sentRows() counts only 3 across both uploads, so the refused batch is not among the
        // batches the server recorded.
        assertEquals(200, upload());
        assertEquals(3, sentRows().size());
        assertEquals(3, exportedRows());
    }

    /** As StoredData's ExportPMTask: counts for March 2024, then the export with a showing dialog. */
    private int upload() {
        // A new function with reset counters each time; getNumberofDataSets must run before
        // exportPM, as StoredData's task orders them.
        exportPM = new ExportPMFunction();
        exportPM.resetCounters();
        ChartEngine.ChartDatum chartDatum = new ChartEngine.ChartDatum();
        // 14 is 2024 - 2010, the year form ChartDatum uses.
        chartDatum.setYear(14);
        chartDatum.setMonth(3);
        exportPM.getNumberofDataSets(MAC, Global.dateArray.MONTH, chartDatum);
        // Each call gets its own activity and a showing progress dialog, as the export expects.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.show();
        return exportPM.exportPM(activity, progressDialog);
    }

    /** count rows every 10 minutes from hour on day, as the logger stores them */
    private void insertRows(int year, int month, int day, int hour, int count) {
        ArrayList<PumpData> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Example: hour 23 and i = 7 give 1450 minutes, so the row falls on the next day at
            // 0:10.
            int minutes = hour * 60 + i * 10;
            rows.add(row(year, month, day + minutes / (24 * 60), minutes / 60 % 24, minutes % 60));
        }
        db.insertHistoricalData(MAC, rows, "");
    }

    private static PumpData row(int year, int month, int day, int hour, int minute) {
        PumpData row = new PumpData();
        row.year = year;
        row.month = month;
        row.day = day;
        row.hour = hour;
        row.minute = minute;
        row.inputVoltage = 48.0;
        row.inputCurrent = 2.5;
        return row;
    }

    /**
     * Counts the rows whose exportedFlag is 1, that is, the rows an upload has marked as sent.
     */
    private long exportedRows() {
        return DatabaseUtils.queryNumEntries(Database.getDatabase(), Database.historicalTableName(MAC),
                "exportedFlag = ?", new String[]{"1"});
    }

    /** the row keys ("timestamp" + yymmddhhmmss) of all data batches received */
    private List<String> sentRows() throws Exception {
        // Keys from all batches are kept with duplicates, so callers can detect a row sent twice.
        List<String> keys = new ArrayList<>();
        for (String batch : server.data(PUMP_ID)) {
            for (Iterator<String> it = new JSONObject(batch).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        }
        return keys;
    }
}
