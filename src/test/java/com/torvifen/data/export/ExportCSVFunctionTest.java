/*
 * Exports data through ExportCSVFunction into an AES-encrypted zip, then reads the CSV back to
 * check which rows it holds; a day with no rows must give NO_DATASET and leave no zip behind.
 * setUp stores the key parts, names and numbers the pump through DeviceSettings, and opens an
 * activity with a showing progress dialog. It then creates the per-device tables and inserts four
 * noon rows: the first and last day of February and one neighbour on each side. Month boundaries
 * are thereby tested from both sides.
 */
package com.torvifen.data.export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.torvifen.FirstStartKeys;
import com.torvifen.base.utils.Global;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;

import de.idyl.winzipaes.AesZipFileDecrypter;
import de.idyl.winzipaes.impl.AESDecrypterBC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExportCSVFunctionTest {

    /**
     * Names the per-device data tables that the export reads.
     */
    private static final String MAC = "00:80:25:AA:BB:02";

    private Activity activity;
    private ProgressDialog progressDialog;

    @Before
    public void setUp() throws Exception {
        // Must come first; without the stored key parts the profile list cannot be decrypted, as
        // PumpDatabasesWithoutKeysTest shows.
        FirstStartKeys.store();
        // Settings start from an empty bundle; the name set here is what the file name and the CSV
        // heading carry.
        DeviceSettings deviceSettings = new DeviceSettings(new Bundle());
        deviceSettings.setPumpName("Well 7");
        deviceSettings.setPumpNo(5065);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The export runs while its progress dialog shows; closing the dialog cancels it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.show();

        // The tables for this MAC have to exist before rows are inserted into them.
        Database db = Global.getDb(activity);
        db.createDataTables(MAC);
        ArrayList<PumpData> rows = new ArrayList<>();
        // Rows inside the month are 2-1 and 2-29; the rows on 1-31 and 3-1 are the neighbours the
        // export must leave out.
        rows.add(row(1, 31));
        rows.add(row(2, 1));
        rows.add(row(2, 29));
        rows.add(row(3, 1));
        db.insertHistoricalData(MAC, rows, "");
    }

    /** A data set of 2024 on the given month and day, at noon. */
    private static PumpData row(int month, int day) {
        PumpData data = new PumpData();
        // Rows take a two-digit year, while ChartDatum counts from 2010, so the same year is 14 in
        // datum().
        data.year = 24;
        data.month = month;
        data.day = day;
        data.hour = 12;
        data.pumpOn = 1;
        data.timeInterval = 60;
        data.inputVoltage = 120.0;
        data.inputCurrent = 4.0;
        data.flowRate = 1.5;
        data.motorSpeed = 2000.0;
        return data;
    }

    private static ChartEngine.ChartDatum datum(int month, int day) {
        ChartEngine.ChartDatum datum = new ChartEngine.ChartDatum();
        // Example: 2024 - 2010 = 14.
        datum.setYear(2024 - 2010);
        datum.setMonth(month);
        datum.setDay(day);
        return datum;
    }

    /** A month export holds the rows from its first to its last day (29 February in 2024), no others. */
    @Test
    public void monthExportHoldsTheRowsOfThatMonth() throws Exception {
        ExportCSVFunction export = new ExportCSVFunction();
        // A MONTH export anchored on the first of the month; the result is compared as an
        // ExportCase ordinal.
        int result = export.exportCSV(activity, MAC, Global.dateArray.MONTH, datum(2, 1), "3.65", true, progressDialog);

        assertEquals(Global.ExportCase.APPROPRIATE_DATASET.ordinal(), result);
        // The name is the pump name, an underscore, then the year and an unpadded month.
        assertEquals("Well 7_2024-2.zip", export.fileName());
        // The zip is opened with a BouncyCastle decrypter, and its first entry holds the CSV.
        AesZipFileDecrypter zip = new AesZipFileDecrypter(new File(export.getZipPath()), new AESDecrypterBC());
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        zip.extractEntry(zip.getEntryList().get(0), csv, "ZIP_PASSWORD_PLACEHOLDER");
        zip.close();
        String text = csv.toString();
        // The heading holds the pump name with "(0)", five tabs, then the month name and year.
        assertTrue(text.startsWith("Well 7 (0)\t\t\t\t\tFebruary 2024\n"));
        // Dates and times are written unpadded ("12:0:0"); the leading newline and the trailing
        // tab anchor the match to a whole date field, so "2-1" cannot match "2-10".
        assertTrue(text.contains("\n2024-2-1\t12:0:0\t"));
        assertTrue(text.contains("\n2024-2-29\t12:0:0\t"));
        // The neighbouring rows of January and March must be absent.
        assertFalse(text.contains("\n2024-1-"));
        assertFalse(text.contains("\n2024-3-"));
    }

    /** A period without data sets gives NO_DATASET and leaves no file in files/zip. */
    @Test
    public void periodWithoutRowsExportsNothing() throws Exception {
        // No row was inserted for 28 February, so this DAY export finds nothing.
        int result = new ExportCSVFunction().exportCSV(activity, MAC, Global.dateArray.DAY, datum(2, 28), "3.65", true, progressDialog);

        assertEquals(Global.ExportCase.NO_DATASET.ordinal(), result);
        // list() returns null when the zip directory was never created, so both null and an empty
        // listing count as no file.
        String[] files = new File(activity.getFilesDir(), "zip").list();
        assertTrue(files == null || files.length == 0);
    }
}
