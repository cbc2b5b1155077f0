/*
 * Exports one pump's logged history for a chosen period as a tab-separated text file, then packs
 * it into an AES-encrypted zip under the app's files directory. exportCSV drives the whole flow.
 * It empties the zip folder and builds the file name, period title and SQL filters from the chart
 * date. It then sums the period's output from the statistical table and writes, in order, header
 * blocks, pump settings read one field at a time through queryNumber and queryValue, a line of
 * column titles, and one line per history row, reading large results in pages of 1000. filePath
 * and fileName read static fields set by the most recent export with data, while getZipPath reads
 * this instance's own field, and closing the supplied progress dialog stops the row loop early.
 */
package com.torvifen.data.export;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Locale;

public class ExportCSVFunction {

    private final static String TAG = ExportCSVFunction.class.getSimpleName();

    /**
     * Static, so the handle is shared by every instance; each constructor call replaces it with
     * the current Database.getDatabase() result, and exportCSV, queryNumber and queryValue all
     * read it.
     */
    private static SQLiteDatabase db;

    /**
     * Folder of the last CSV written, with a trailing slash; set by exportCSV only after all rows
     * are written, null until then.
     */
    private static String FilePath;

    /**
     * Name of the last CSV written, with its .csv suffix; fileName() swaps that suffix for .zip.
     */
    private static String FileName;

    /**
     * Full path of the encrypted zip, derived from the CSV path by replacing .csv with .zip; per
     * instance, unlike the two static fields above.
     */
    private String zipFile;

    /**
     * Refreshes the shared handle that exportCSV and the query helpers use without any null check.
     */
    public ExportCSVFunction() {
        db = Database.getDatabase();
    }

    /**
     * Deletes every entry directly inside filesDir/zip, the same folder exportCSV writes into, so
     * a new export does not sit beside earlier CSV or zip files. Nothing happens when the folder
     * does not exist, and if listFiles returns null, for example on an I/O error, only a warning
     * is logged. Delete results are not checked, and File.delete does not remove a subfolder that
     * still has content.
     */
    private void clearZipDirectoryContent(Context context) {
        File dataDirectory = new File(context.getFilesDir(), "/zip/");
        if (dataDirectory.isDirectory()) {
            File[] array = dataDirectory.listFiles();
            if (array != null) {
                for (File file : array) {
                    Log.i(TAG, "clearZipDirectoryContent: " + file.getName());
                    file.delete();
                }
            } else {
                Log.w(TAG, "clearZipDirectoryContent: files are null");
            }
        }
    }

    /**
     * Returns the ordinal of a Global.ExportCase value: APPROPRIATE_DATASET after the CSV has been
     * written and zipped, NO_DATASET when the history query finds no rows. The annotation covers
     * the unchecked results of mkdir and createNewFile below. A failed write of a data row closes
     * the stream, ends the transaction without marking it successful and rethrows the IOException.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public int exportCSV(final Context context,
                         final String macAddress,
                         final Global.dateArray dateArray,
                         final ChartEngine.ChartDatum chartDatum,
                         final String software,
                         boolean metric,
                         ProgressDialog progressDialog) throws IOException {

        // Clear Directory
        clearZipDirectoryContent(context);

        // Pump name, id, number, versions and controller type all come from this singleton, so it
        // must already hold the connected pump's data.
        final DeviceSettings deviceSettings = DeviceSettings.getInstance();
        // Absolute year, month, day and hour of the chart selection; the chart's year is an offset
        // from 2010, so a chart year of 5 becomes 2015. Index order matches dateColumns,
        // whereClause and the first four Global.dateArray constants used by the loop below.
        final int[] array = {
                chartDatum.getYear() + 2010,
                chartDatum.getMonth(),
                chartDatum.getDay(),
                chartDatum.getHour()
        };
        // Build CSV Filename
        String fileName = "";
        String CSVFileName = "";
        String periodName = "";
        // Same folder that clearZipDirectoryContent just emptied; both the CSV and the zip are
        // written here.
        String path = context.getFilesDir() + "/zip/" ;

        Log.i(TAG, "exportCSV: pathName: " + path);
        // query
        String historyQuery, statisticalQuery;

        // Formats every value and unit label in the file; the metric flag is passed in so units
        // follow the caller's choice.
        Output output = new Output(metric, false);

        // The file name uses the pump name as stored, before the id suffix below is added, so an
        // empty name gives a file name that starts with an underscore.
        fileName += deviceSettings.getPumpName() + "_";
        String pumpName = deviceSettings.getPumpName();
        // The title-line name gets the pump id appended unless the name is exactly eight digits.
        // For example a name Well 3 with id 42 becomes Well 3 (42), an empty name becomes just 42,
        // and 12345678 stays as it is.
        if (pumpName.length() == 8 &&
            Character.isDigit(pumpName.charAt(0)) &&
            Character.isDigit(pumpName.charAt(1)) &&
            Character.isDigit(pumpName.charAt(2)) &&
            Character.isDigit(pumpName.charAt(3)) &&
            Character.isDigit(pumpName.charAt(4)) &&
            Character.isDigit(pumpName.charAt(5)) &&
            Character.isDigit(pumpName.charAt(6)) &&
            Character.isDigit(pumpName.charAt(7))
        ) {
            // do not append id of pump
        } else if(pumpName.length() == 0){
            pumpName += deviceSettings.getPumpId();
        } else {
            pumpName += " (" + deviceSettings.getPumpId() + ")";
        }

        // Both queries start as an open where clause; the loop appends one equality per date
        // level, and the all-data branch replaces them with unfiltered selects. Table names are
        // built from the MAC address, so each pump has its own pair of tables.
        historyQuery = "select * from " + Database.historicalTableName(macAddress) +
                " where";
        statisticalQuery = "select * from " + Database.statisticalTableName(macAddress) +
                " where";
        String[] dateColumns = new String[] {"year", "month", "day", "hour"};
        // Filter values for the year, month, day and hour columns; the year is stored as an offset
        // from 2000, so 2015 is matched as 15, and the row output adds 2000 back.
        int[] whereClause = {
                array[0] - 2000, array[1], array[2], array[3],
        };
        // build CSV name
        if (dateArray != Global.dateArray.ALL_PERIOD) {

            // Walks the date levels from year down to the chosen one, so the ordinal of dateArray
            // is the index of the finest level included. For a day selection of 2015, 3, 21 this
            // yields the name part 2015-3-21, the title 21st of March 2015 and the filter ( year =
            // 15 ) and ( month = 3 ) and ( day = 21 ).
            for (int i = 0; i <= dateArray.ordinal(); i++) {
                fileName += array[i];
                switch (Global.dateArray.values()[i]) {
                    case YEAR:
                        // The year goes in first; month and day are then put in front of it, while
                        // the hour is appended after.
                        periodName = array[i] + periodName;
                        break;

                    case MONTH:
                        // English month names from a US locale; the month must be 1 to 12, since
                        // month 1 maps to index 0 and a 0 would index -1 and throw.
                        final DateFormatSymbols symbols = new DateFormatSymbols(Locale.US);
                        final String[] months = symbols.getMonths();
                        periodName = months[array[i] - 1] + " " + periodName;
                        break;

                    case DAY:
                        // Only 1, 21 and 31 take st, 2 and 22 take nd, 3 and 23 take rd; every
                        // other day, including 11, 12 and 13, takes th.
                        switch (array[i]) {
                            case 1:
                            case 21:
                            case 31:
                                periodName = array[i] + "st of " + periodName;
                                break;
                            case 2:
                            case 22:
                                periodName = array[i] + "nd of " + periodName;
                                break;
                            case 3:
                            case 23:
                                periodName = array[i] + "rd of " + periodName;
                                break;
                            default:
                                periodName = array[i] + "th of " + periodName;
                                break;
                        }
                        break;

                    case HOUR:
                        // Appended after the date, so an hour of 14 turns 21st of March 2015 into
                        // 21st of March 2015, 14:00 to 15:00; hour 23 gives 23:00 to 24:00.
                        periodName = periodName + ", " + array[i] + ":00" + " to " + (array[i] + 1) + ":00";
                        break;

                }

                // The filter values are integers, so they are concatenated into the SQL without
                // quotes.
                historyQuery += " ( " + dateColumns[i] + " = " + whereClause[i] + " )";
                statisticalQuery += " ( " + dateColumns[i] + " = " + whereClause[i] + " )";

                // The last level gets no dash and no and, so the name and the where clause end
                // cleanly.
                if (i < dateArray.ordinal()) {
                    // separate items
                    fileName += "-";

                    // more selection coming, add more filter criterias
                    historyQuery += " and";
                    statisticalQuery +=  " and";
                }
            }

        } else {
            // complete data query
            fileName += "all_data";
            // All data: no date filter, and the name part and the title are fixed text.
            historyQuery = "select * from " + Database.historicalTableName(macAddress);
            statisticalQuery = "select * from " + Database.statisticalTableName(macAddress);
            periodName = "All data";
        }

        CSVFileName = fileName + ".csv";

        // mkdir creates only the zip folder itself, which is enough because getFilesDir returns an
        // existing directory.
        File directory =  new File(path);
        File file=  new File(path + CSVFileName);
        if (!directory.exists()) {
            directory.mkdir();
        }

        // Total output for the period, summed over the statistical rows that match the same date
        // filter.
        double output_accumulative = 0;

        // Runs before the transaction starts. The column is read by position, so
        // StatisticalDataColumns must match the column order that select * returns from the
        // statistical table.
        final Cursor statisticalCursor = db.rawQuery(statisticalQuery, null);
        statisticalCursor.moveToFirst();
        // The count check keeps the do-while from reading when moveToFirst found no row; with no
        // rows the total stays 0.
        if(statisticalCursor.getCount() > 0) {
            do {
                output_accumulative += statisticalCursor
                        .getDouble(StatisticalDataColumns.OUTPUT.ordinal());
            } while (statisticalCursor.moveToNext());
        }
        statisticalCursor.close();

        // start export data into CSV File
        db.beginTransaction();
        // The history query runs inside the transaction; each return below ends it, and the paged
        // queries further down reuse the same filtered text.
        Cursor cursor = db.rawQuery(historyQuery, null);
        cursor.moveToFirst();

        // Its row count picks the branch: rows mean a file is written and zipped, no rows mean
        // only the transaction is closed.
        if (cursor.getCount() > 0) {
            // Data available
            if (!file.exists()) {
                file.createNewFile();
            }

            // Opened without append, so an existing file of the same name is overwritten from the
            // start.
            FileOutputStream fop = new FileOutputStream(file, false);
            // Add pump name and period to csv
            String csv = pumpName + "\t\t\t\t\t"
                    + periodName + "\n\n";
            try {
                // Write failures in the header blocks are only logged, and the export carries on
                // with the next block.
                fop.write(csv.getBytes());
            } catch (Exception throwable) {
                Log.e("ExportCSVFunction ", "Exception: " + throwable.getMessage(), throwable);
            }

            // add output
            final PumpDatabase pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
            // The appended pump type, compared against Global.appendedPump ordinals, decides the
            // software line, the extra title columns, and which row values are written or replaced
            // by a dash.
            int appendedPump = pumpDatabase.getAppendedPump();

            // Metric output passes true as the last argument; otherwise false is passed and cbm is
            // appended as literal text after the number.
            if (metric) {
                csv = "Pump system:\t\t"
                        + pumpDatabase.getPumpController() + " "
                        + pumpDatabase.getPumpUnit()
                        + "\t\t\t"
                        + "Output:\t\t" + output.outputString(output_accumulative, Output.ValueType.VOLUME, true, true) + "\n";
            } else {
                csv = "Pump system:\t\t"
                        + pumpDatabase.getPumpController() + " "
                        + pumpDatabase.getPumpUnit()
                        + "\t\t\t"
                        + "Output:\t\t" + output.outputString(output_accumulative, Output.ValueType.VOLUME, true, false) + " cbm" + "\n";
            }

            try {
                fop.write(csv.getBytes());
            } catch (Exception throwable) {
                Log.e("ExportCSVFunction ", "Exception: " + throwable.getMessage(), throwable);
            }

            // add software version
            if (appendedPump == Global.appendedPump.PS2.ordinal()) {
                // PS2 lists the app version and the data module version labelled as PS2 firmware;
                // PSK2A also adds the controller firmware; all other types list the app and data
                // module versions only.
                csv = "Software version:\t\t" + "PumpScanner: " + software + "\t" +
                        "PS2 firmware: " + deviceSettings.getDMSoftwareVersion() + "\n";
            } else if (appendedPump == Global.appendedPump.PSK2A.ordinal()) {
                csv = "Software version:\t\t" + "PumpScanner " + software + "\t" +
                        "DataModule " + deviceSettings.getDMSoftwareVersion() + "\t" +
                        "PSK Controller firmware: " + deviceSettings.getPumpSoftwareVersion() + "\n";
            } else {
                csv = "Software version:\t\t" + "PumpScanner " + software + "\t" +
                        "DataModule " + deviceSettings.getDMSoftwareVersion() + "\n";
            }
            try {
                fop.write(csv.getBytes());
            } catch (Exception throwable) {
                Log.e("ExportCSVFunction ", "Exception: " + throwable.getMessage(), throwable);
            }

            // add history settings
            csv = "Pump Settings:\t\t\n" +
                    "pumpId\t" + queryNumber("connectionsV2", "pumpId", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 1
                    "pumpNo\t" + queryNumber("connectionsV2", "pumpNo", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 2
                    "TDHValue\t" + output.outputString(queryValue("connectionsV2", "TDHValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.LENGTH_HEAD, true, true) + "\t" + // 3
                    "cableLengthValue\t" + output.outputString(queryNumber("connectionsV2", "cableLengthValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.LENGTH_HEAD, true, true) + "\t" + // 4
                    "cableSize\t" + queryNumber("connectionsV2", "cableSize", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\n" + // 5
                    "flowMeterFlag\t" + (queryNumber("connectionsV2", "flowMeterFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 6
                    "flowMeterRange\t" + output.outputString(queryValue("connectionsV2", "flowMeterRange", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.PULSE_SEQUENCE, true, true) + "\t" + // 7
                    "flowMeterSwapUnitFlag\t" + (queryNumber("connectionsV2", "flowMeterSwapUnitFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 8
                    "stopFalseFlowPrevention\t" + (queryNumber("connectionsV2", "stopFalseFlowPrevention", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 9
                    "dailyAmountSource\t" + queryNumber("connectionsV2", "dailyAmountSource", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 10 constant Output
                    "amountSetting\t" + queryNumber("connectionsV2", "amountSetting", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 11
                    "amountValue\t" + queryValue("connectionsV2", "amountValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\n" + // 12
                    "pressureSensorFlag\t" + (queryNumber("connectionsV2", "pressureSensorFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t"; // 13 pressure sensor
            // In the settings block each field is a separate query on connectionsV2 keyed by the
            // pump's MAC. The MAC is wrapped in single quotes here because the helpers put keys
            // into the where clause as given. Flags print as true or false from a nonzero test.
            // This flag is kept in a variable because it also picks the units for the sensor 1
            // range and for the control values.
            boolean pressureWLMFlag = queryNumber("connectionsV2", "pressureWLMFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0;
            csv += "pressureWLMFlag\t" + pressureWLMFlag + "\t" + // 14
                    "pressureTDHOverrideFlag\t" + (queryNumber("connectionsV2", "pressureTDHOverrideFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t"; // 15
            // With the water-level flag set the range is formatted as a water level, otherwise as
            // a precise pressure; the offset that follows is formatted as a water level in both
            // cases.
            if (pressureWLMFlag) {
                csv += "DMAnalogInput1Range\t" + output.outputString(queryValue("connectionsV2", "DMAnalogInput1Range", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t"; // 16
            } else {
                csv += "DMAnalogInput1Range\t" + output.outputString(queryValue("connectionsV2", "DMAnalogInput1Range", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.PRESSURE_PRECISE, true, true) + "\t"; // 16
            }
            csv += "DMAnalogInput1Offset\t" + output.outputString(queryValue("connectionsV2", "DMAnalogInput1Offset", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\n" + // 17
                    "pressureSensor2Flag\t" + (queryNumber("connectionsV2", "pressureSensor2Flag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t"; // 18 pressure sensor 2
            // Same pattern for the second sensor, whose flag drives the units of its own range and
            // of the control values.
            boolean pressureWLMFlag2 = queryNumber("connectionsV2", "pressureWLMFlag2", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0;
            csv += "pressureWLMFlag2\t" + pressureWLMFlag2 + "\t" + // 19
                    "pressureTDHOverrideFlag2\t" + (queryNumber("connectionsV2", "pressureTDHOverrideFlag2", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t"; // 20
            if (pressureWLMFlag2) {
                csv += "DMAnalogInput2Range\t" + output.outputString(queryValue("connectionsV2", "DMAnalogInput2Range", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t"; // 21
            } else {
                csv += "DMAnalogInput2Range\t" + output.outputString(queryValue("connectionsV2", "DMAnalogInput2Range", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.PRESSURE_PRECISE, true, true) + "\t"; // 21
            }
            csv += "DMAnalogInput2Offset\t" + output.outputString(queryValue("connectionsV2", "DMAnalogInput2Offset", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\n"; // 22
            int pressureControlSource = queryNumber("connectionsV2", "pressureControlSource", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"});
            csv += "pressureControlSource\t" + pressureControlSource + "\t"; // 23 Pressure sensor
            // Control values are formatted as water levels only when the chosen control source has
            // its sensor in water-level mode: source 1 needs sensor 1, source 2 needs sensor 2,
            // and sources 3 to 5 need both. For example, source 3 with only sensor 1 in
            // water-level mode falls through to precise pressure.
            if (pressureControlSource == 1 && pressureWLMFlag) {
                // pressure sensor 1
                csv += "pressureInputControlValue1" + "\t" + // 24
                        output.outputString(queryValue("connectionsV2", "pressureInputControlValue1", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t" +
                        "pressureInputControlValue2" + "\t" + // 25
                        output.outputString(queryValue("connectionsV2", "pressureInputControlValue2", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t";
            } else if (pressureControlSource == 2 && pressureWLMFlag2) {
                // pressure sensor 2
                csv += "pressureInputControlValue1" + "\t" + // 24
                        output.outputString(queryValue("connectionsV2", "pressureInputControlValue1", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t" +
                        "pressureInputControlValue2" + "\t" + // 25
                        output.outputString(queryValue("connectionsV2", "pressureInputControlValue2", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t";
            } else if ((pressureControlSource == 3 || pressureControlSource == 4 || pressureControlSource == 5) && pressureWLMFlag && pressureWLMFlag2) {
                // both pressure sensors
                csv += "pressureInputControlValue1" + "\t" + // 24
                        output.outputString(queryValue("connectionsV2", "pressureInputControlValue1", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t" +
                        "pressureInputControlValue2" + "\t" + // 25
                        output.outputString(queryValue("connectionsV2", "pressureInputControlValue2", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t";
            } else {
                // Any other combination, including sources outside 1 to 5, formats both control
                // values as precise pressure.
                csv += "pressureInputControlValue1" + "\t" + // 24
                        output.outputString(queryValue("connectionsV2", "pressureInputControlValue1", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.PRESSURE_PRECISE, true, true) + "\t" +
                        "pressureInputControlValue2" + "\t" + // 25
                        output.outputString(queryValue("connectionsV2", "pressureInputControlValue2", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.PRESSURE_PRECISE, true, true) + "\t";
            }
            // The remaining settings follow in a fixed order, with a line break after every few
            // pairs. The block ends with an empty line before the column titles.
            csv += "pressureSwitchControlFlag\t" + (queryNumber("connectionsV2", "pressureSwitchControlFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 26 Pressure switch
                    "pressureInputControlFlag\t" + (queryNumber("connectionsV2", "pressureInputControlFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\n" + // 27
                    "constantValueSource\t" + queryNumber("connectionsV2", "constantValueSource", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 28 constant Voltage
                    "constantSetting\t" + queryNumber("connectionsV2", "constantSetting", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 29
                    "setPointValue\t" + output.outputString(queryValue("connectionsV2", "setPointValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.PRESSURE_PRECISE, true, true) + "\t" + // 30
                    "stopValue\t" + output.outputString(queryValue("connectionsV2", "stopValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}), Output.ValueType.PRESSURE_PRECISE, true, true) + "\t" + // 31
                    "pidKpValue\t" + queryValue("connectionsV2", "pidKpValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\n" + // 32
                    "speedLimitFlag\t" + (queryNumber("connectionsV2", "speedLimitFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 33 motor speed
                    "speedLimitValue\t" + queryValue("connectionsV2", "speedLimitValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 34
                    "minSpeedValue\t" + queryValue("connectionsV2", "minSpeedValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 35
                    "minSpeedWaitingTime\t" + queryValue("connectionsV2", "minSpeedWaitingTime", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\n" + // 36
                    "countdownTimerFlag\t" + (queryNumber("connectionsV2", "countdownTimerFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 37 Timer
                    "clockTimerFlag\t" + (queryNumber("connectionsV2", "clockTimerFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 38
                    "timerOnValue\t" + queryNumber("connectionsV2", "timerOnValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 39
                    "timerOffValue\t" + queryNumber("connectionsV2", "timerOffValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 40
                    "pumpOffFlag\t" + (queryNumber("connectionsV2", "pumpOffFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\n" + // 41 Solar-Pump OFF signal
                    "sunswitchFlag\t" + (queryNumber("connectionsV2", "sunswitchFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 42 Sunswitch
                    "sunswitchLimitValue1\t" + queryNumber("connectionsV2", "sunswitchLimitValue1", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 43
                    "sunswitchLimitValue2\t" + queryNumber("connectionsV2", "sunswitchLimitValue2", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\n" + // 44
                    "smartPSUPermanentlyOnFlag\t" + (queryNumber("connectionsV2", "smartPSUPermanentlyOnFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 45 Smart PSU
                    "smartPSUSunControlFlag\t" + (queryNumber("connectionsV2", "smartPSUSunControlFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 46
                    "smartPSUTimerControlFlag\t" + (queryNumber("connectionsV2", "smartPSUTimerControlFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 47
                    "smartPSURunningValue\t" + queryNumber("connectionsV2", "smartPSURunningValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 48
                    "smartPSUStopValue\t" + queryNumber("connectionsV2", "smartPSUStopValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 49
                    "smartPSUSpeedLimitFlag\t" + (queryNumber("connectionsV2", "smartPSUSpeedLimitFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 50
                    "smartPSUSpeedLimitValue\t" + queryValue("connectionsV2", "smartPSUSpeedLimitValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 51
                    "smartPSUSmartStartFlag\t" + (queryNumber("connectionsV2", "smartPSUSmartStartFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 52
                    "smartPSUSmartStartValue\t" + queryNumber("connectionsV2", "smartPSUSmartStartValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\n" + // 53
                    "tankFullDelayFlag\t" + (queryNumber("connectionsV2", "tankFullDelayFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 54 Input voltage
                    "batteryModeFlag\t" + (queryNumber("connectionsV2", "batteryModeFlag", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 55
                    "minSpeedCheck\t" + (queryNumber("connectionsV2", "minSpeedCheck", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 56 Current
                    "currentLimit\t" + (queryNumber("connectionsV2", "currentLimit", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 57
                    "batteryModeHighRun\t" + (queryNumber("connectionsV2", "batteryModeHighRun", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\n" + // 58
                    "currentLimitValue\t" + queryValue("connectionsV2", "currentLimitValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 59
                    "motorCharacteristicType\t" + queryNumber("connectionsV2", "motorCharacteristicType", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 60 Power limit
                    "powerLimit\t" + (queryNumber("connectionsV2", "powerLimit", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) != 0) + "\t" + // 61
                    "powerLimitValue\t" + queryValue("connectionsV2", "powerLimitValue", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\t" + // 62
                    "binaryOutputSettings\t" + queryNumber("connectionsV2", "binaryOutputSettings", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"}) + "\n"
                    + "\n";
            // The whole settings block goes out in one write, so a failure loses all of it at
            // once.
            try {
                fop.write(csv.getBytes());
            } catch (Exception throwable) {
                Log.e("ExportCSVFunction ", "Exception: " + throwable.getMessage(), throwable);
            }

            // add description
            csv = "Date\t"
                    + "Time\t" + "System on\t"
                    + "Pump on\t" + "Source low\t" + "Tank full\t" + "Over Temperature\t"
                    + "Motor Speed\t" + "Input Voltage ["
                    + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)
                    + "]\t" + "Input Current ["
                    + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)
                    + "]\t" + "Input Power ["
                    + output.outputString(0, Output.ValueType.POWER, false, true)
                    + "]\t" + "Motor Current ["
                    + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)
                    + "]\t" + "Flow Rate ["
                    + output.outputString(0, Output.ValueType.FLOW_RATE, false, true)
                    + "]\t" + "TDH ["
                    + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)
                    + "]\t" + "Cable Loss ["
                    + output.outputString(0, Output.ValueType.PERCENTAGE, false, true)
                    + "]\t" + "PCB Temperature ["
                    + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)
                    + "]\t" + "TimeInvterval [s]\t"
                    + "Pressure ["
                    + output.outputString(0, Output.ValueType.PRESSURE, false, true)
                    + "]\t"
                    + "pwm\t" +
                    "Revs\t" +
                    "act.Irradiation\t" +
                    "Irradiation Limit\t" +
                    "Temp.Cooling ["
                    + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)
                    + "]\t";
            // The six PSU titles are added only for PSK2A, matching the six values each row adds
            // under the same test, so titles and values stay aligned. The bracketed unit texts
            // above come from Output for a value of 0, so they use the same unit choice as the row
            // values.
            if (appendedPump == Global.appendedPump.PSK2A.ordinal()) {
                csv += "psuVoltageL1\t" +
                        "psuVoltageL2\t" +
                        "psuVoltageL3\t" +
                        "psuGridFreq\t" +
                        "psuPcbTemp\t" +
                        "psuCoolTemp\t";
            }
            // These nine titles match the nine values, or nine dashes, that each row writes under
            // the analog-input test.
            csv += "analog Input value1\t" +
                    "analog Input value2\t" +
                    "analog Input settings1\t" +
                    "analog Input settings2\t" +
                    "pumpOffReason1\t" +
                    "pumpOffReason2\t" +
                    "errorByte1\t" +
                    "errorByte2\t" +
                    "errorByte3\t";
            // Three more titles only for high-power controller types; each row checks the same
            // condition, so title lines and data lines have the same number of columns.
            if (Constant.isHighPowerControllerType(deviceSettings.getControllerType())) {
                csv += "errorByte4\t" +
                        "errorByte5\t" +
                        "pwmTemperature\t";
            }
            csv += "\n";
            try {
                fop.write(csv.getBytes());
            } catch (Exception throwable) {
                Log.e("ExportCSVFunction ", "Exception: " + throwable.getMessage(), throwable);
            }

            // countValue is the size of the full result; counter counts written rows across all
            // pages.
            final int countValue = cursor.getCount();
            int counter = 0;
            boolean maxQuery = false;
            boolean killThread = false;
            // The dialog's maximum is the total row count, and its progress is set at the start of
            // each page, so it moves in steps of 1000.
            progressDialog.setMax(countValue);
            // read the history in pages of 1000 rows when there are more
            int count = countValue / 1000;
            // With 1000 or more rows the first cursor is closed and the rows are read again in
            // pages; with fewer, count is 0 and the single pass uses the cursor already placed on
            // its first row.
            if (count > 0) {
                maxQuery = true;
                cursor.close();
            }

            // Example with 2500 rows: count is 2, so pages 0 and 1 read 1000 rows each at offsets
            // 0 and 1000, and page 2 reads the last 500 at offset 2000. With exactly 3000 rows the
            // last page asks for 0 rows, and its empty cursor skips the inner loop.
            for (int j = 0; j <= count; j++) {
                if (maxQuery) {
                    if (j < count) {
                        // ORDER BY _id gives every page the same row order, so pages neither
                        // overlap nor skip rows. The text is appended after the where clause, or
                        // after the table name in the all-data case.
                        cursor = db.rawQuery(historyQuery + " ORDER BY _id LIMIT 1000 OFFSET " + (j * 1000), null);
                    } else {
                        // The final page's limit is what remains after the full pages.
                        cursor = db.rawQuery(historyQuery + " ORDER BY _id LIMIT " + (countValue - (j * 1000)) + " OFFSET " + (j * 1000), null);
                    }
                    cursor.moveToFirst();
                }

                progressDialog.setProgress(j * 1000);
                int readCount = cursor.getCount();
                int i = 0;
                // Writes one line per row of the current cursor, whether paged or the original.
                // Each line begins with the date and time, unpadded, so a row for year 15, March
                // 21 at 14:05:07 prints 2015-3-21 and 14:5:7, followed by the five status signals
                // as raw integers.
                while (i <= readCount - 1) {

                    // A dialog that is no longer showing marks the export as cancelled; the
                    // current row is still written before the loops stop. Motor speed below goes
                    // through Output and back through Double.parseDouble, so that string must
                    // parse as a number or a NumberFormatException ends the export. Input voltage
                    // is rounded to one decimal, 230.46 giving 230.5, and input power is voltage
                    // times current, 48.0 and 5.5 giving 264.0 before formatting.
                    if (!progressDialog.isShowing()) {
                        killThread = true;
                    }
                    // add date
                    csv = cursor.getInt(Global.HistoricalDataColumns.YEAR.ordinal()) + 2000 + "-"
                            + cursor.getInt(Global.HistoricalDataColumns.MONTH.ordinal()) + "-"
                            + cursor.getInt(Global.HistoricalDataColumns.DAY.ordinal()) + "\t";

                    // add time
                    csv += cursor.getInt(Global.HistoricalDataColumns.HOUR.ordinal()) + ":"
                            + cursor.getInt(Global.HistoricalDataColumns.MINUTE.ordinal()) + ":"
                            + cursor.getInt(Global.HistoricalDataColumns.SECOND.ordinal()) + "\t";
                    // add system ON signal
                    csv += cursor.getInt(Global.HistoricalDataColumns.SYSTEM_ON.ordinal()) + "\t";
                    // add pump ON signal
                    csv += cursor.getInt(Global.HistoricalDataColumns.PUMP_ON.ordinal()) + "\t";
                    // add low source signal
                    csv += cursor.getInt(Global.HistoricalDataColumns.SOURCE_LOW.ordinal()) + "\t";
                    // add tank full signal
                    csv += cursor.getInt(Global.HistoricalDataColumns.TANK_FULL.ordinal()) + "\t";
                    // add over temperature signal
                    csv += cursor.getInt(Global.HistoricalDataColumns.OVERLOAD_TEMPERATURE.ordinal()) + "\t";
                    // add motor speed
                    csv += Double.parseDouble(output.outputString(cursor.getInt(Global.HistoricalDataColumns.MOTOR_SPEED.ordinal()), Output.ValueType.ROTATIONAL_SPEED, true, false)) + "\t";
                    // add input voltage
                    csv += Math.round(cursor.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()) * 10.0) / 10.0 + "\t";
                    // add input current
                    csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal()), Output.ValueType.CURRENT_DC, true, false) + "\t";
                    // add input power
                    csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()) * cursor.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal()), Output.ValueType.POWER, true, false) + "\t";
                    // add motor current
                    csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.MOTOR_CURRENT.ordinal()), Output.ValueType.CURRENT_DC, true, false) + "\t";
                    // add flow rate
                    csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal()), Output.ValueType.FLOW_RATE, true, false) + "\t";
                    // add TDH
                    csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.TOTAL_DYNAMIC_HEAD.ordinal()), Output.ValueType.LENGTH_HEAD, true, false) + "\t";
                    // add cable loss
                    csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.CABLE_LOSS.ordinal()), Output.ValueType.PERCENTAGE, true, false) + "\t";
                    // add PCB temperature
                    csv += output.outputString(cursor.getInt(Global.HistoricalDataColumns.PCB_TEMPERATURE.ordinal()), Output.ValueType.TEMPERATURE, true, false) + "\t";
                    // add time interval
                    csv += output.outputString(cursor.getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal()), Output.ValueType.NONE, true, false) + "\t";
                    // add pressure
                    if (appendedPump == Global.appendedPump.PS2.ordinal() || appendedPump == Global.appendedPump.PSK2A.ordinal()) {
                        // PS2 and PSK2A rows show a dash for pressure, keeping the column in
                        // place.
                        csv += "-\t";
                    } else {
                        csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.PRESSURE.ordinal()), Output.ValueType.PRESSURE, true, false) + "\t";
                    }
                    // add pwm
                    if (appendedPump == Global.appendedPump.PSK2.ordinal() || appendedPump == Global.appendedPump.PSK2A.ordinal()) {
                        // PSK2 and PSK2A get a dash in the pwm column.
                        csv += "-\t";
                    } else {
                        // Either way, the next value is the second additional analog reading,
                        // placed under the Revs title.
                        csv += cursor.getInt(Global.HistoricalDataColumns.PWM.ordinal()) + "\t";
                    }
                    // add additional analog value 2
                    csv += cursor.getInt(Global.HistoricalDataColumns.ADD_ANALOG_2.ordinal()) + "\t";
                    // add irradiation
                    if (appendedPump == Global.appendedPump.PSK2.ordinal() ||
                            appendedPump == Global.appendedPump.PSK2A.ordinal() ||
                            appendedPump == Global.appendedPump.PS2.ordinal()) {
                        // For PSK2, PSK2A and PS2 the actual irradiation is multiplied by 10
                        // before formatting and the limitation is written raw; other types get two
                        // dashes so both irradiation columns stay filled.
                        csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.ACTUAL_IRRADIATION.ordinal()) * 10, Output.ValueType.NONE, true, false) + "\t";
                        csv += cursor.getInt(Global.HistoricalDataColumns.IRRADIATION_LIMITATION.ordinal()) + "\t";
                    } else {
                        csv += "-\t";
                        csv += "-\t";
                    }
                    // add temperature
                    if (appendedPump == Global.appendedPump.PSK2.ordinal() || appendedPump == Global.appendedPump.PSK2A.ordinal()) {
                        // The cooling temperature column takes the first additional analog
                        // reading, formatted as a temperature, only for PSK2 and PSK2A.
                        csv += output.outputString(cursor.getInt(Global.HistoricalDataColumns.ADD_ANALOG_1.ordinal()), Output.ValueType.TEMPERATURE, true, false) + "\t";
                    } else {
                        csv += "-\t";
                    }
                    // add PSU variables
                    if (appendedPump == Global.appendedPump.PSK2A.ordinal()) {
                        // The six PSU values match the six PSU titles written only for PSK2A;
                        // voltages and grid frequency print as raw doubles.
                        csv += cursor.getDouble(Global.HistoricalDataColumns.PSU_VOLTAGE_L1.ordinal()) + "\t";
                        csv += cursor.getDouble(Global.HistoricalDataColumns.PSU_VOLTAGE_L2.ordinal()) + "\t";
                        csv += cursor.getDouble(Global.HistoricalDataColumns.PSU_VOLTAGE_L3.ordinal()) + "\t";
                        csv += cursor.getDouble(Global.HistoricalDataColumns.PSU_GRID_FREQUENCY.ordinal()) + "\t";
                        csv += output.outputString(cursor.getInt(Global.HistoricalDataColumns.PSU_PCB_TEMPERATURE.ordinal()), Output.ValueType.TEMPERATURE, true, false) + "\t";
                        csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.PSU_COOL_TEMPERATURE.ordinal()), Output.ValueType.TEMPERATURE, true, false) + "\t";
                    }
                    // add input values
                    if (appendedPump == Global.appendedPump.PSK2A.ordinal() || appendedPump == Global.appendedPump.PS2.ordinal()) {
                        // PSK2A and PS2 rows carry analog inputs. The settings are read first
                        // because a setting of 3 formats that input as a water level and any other
                        // value as a precise pressure.
                        int analogInputSettings1 = cursor.getInt(Global.HistoricalDataColumns.ANALOG_INPUT_SETTINGS_1.ordinal());
                        int analogInputSettings2 = cursor.getInt(Global.HistoricalDataColumns.ANALOG_INPUT_SETTINGS_2.ordinal());

                        if (analogInputSettings1 == 3) {
                            csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.ANALOG_INPUT_1.ordinal()), Output.ValueType.WATER_LEVEL, true, false) + "\t";
                        } else {
                            csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.ANALOG_INPUT_1.ordinal()), Output.ValueType.PRESSURE_PRECISE, true, false) + "\t";
                        }

                        if (analogInputSettings2 == 3) {
                            csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.ANALOG_INPUT_2.ordinal()), Output.ValueType.WATER_LEVEL, true, false) + "\t";
                        } else {
                            csv += output.outputString(cursor.getDouble(Global.HistoricalDataColumns.ANALOG_INPUT_2.ordinal()), Output.ValueType.PRESSURE_PRECISE, true, false) + "\t";
                        }
                        // The settings are also written raw, followed by the two pump-off reasons
                        // and three error bytes: seven integers, nine columns in all with the two
                        // inputs.
                        csv += cursor.getInt(Global.HistoricalDataColumns.ANALOG_INPUT_SETTINGS_1.ordinal()) + "\t";
                        csv += cursor.getInt(Global.HistoricalDataColumns.ANALOG_INPUT_SETTINGS_2.ordinal()) + "\t";
                        csv += cursor.getInt(Global.HistoricalDataColumns.PUMP_OFF_REASON_1.ordinal()) + "\t";
                        csv += cursor.getInt(Global.HistoricalDataColumns.PUMP_OFF_REASON_2.ordinal()) + "\t";
                        csv += cursor.getInt(Global.HistoricalDataColumns.ERROR_BYTE_1.ordinal()) + "\t";
                        csv += cursor.getInt(Global.HistoricalDataColumns.ERROR_BYTE_2.ordinal()) + "\t";
                        csv += cursor.getInt(Global.HistoricalDataColumns.ERROR_BYTE_3.ordinal()) + "\t";
                    } else {
                        // Nine dashes, one for each analog-input, pump-off and error title.
                        csv += "-\t";
                        csv += "-\t";
                        csv += "-\t";
                        csv += "-\t";
                        csv += "-\t";
                        csv += "-\t";
                        csv += "-\t";
                        csv += "-\t";
                        csv += "-\t";
                    }
                    // add  extra values
                    if (Constant.isHighPowerControllerType(deviceSettings.getControllerType())) {
                        // Only for high-power controller types, matching the three extra titles.
                        csv += cursor.getInt(Global.HistoricalDataColumns.ERROR_BYTE_4.ordinal()) + "\t";
                        csv += cursor.getInt(Global.HistoricalDataColumns.ERROR_BYTE_5.ordinal()) + "\t";
                        csv += cursor.getInt(Global.HistoricalDataColumns.PWM_TEMPERATURE.ordinal()) + "\t";
                    }
                    csv += "\n";
                    try {
                        // Each row is written as soon as it is built, so only one line is held in
                        // memory while the file grows.
                        fop.write(csv.getBytes());
                    } catch (Exception throwable) {
                        // A failed row write stops the export, unlike a failed header write. The
                        // cursor and stream are closed, the transaction is ended without being
                        // marked successful, and the IOException goes to the caller, so no zip is
                        // made.
                        Log.e("ExportCSVFunction ", "Exception: " + throwable.getMessage(), throwable);
                        cursor.close();
                        db.endTransaction();
                        fop.close();
                        throw throwable;
                    }

                    // counter spans all pages, and moveToNext is skipped only after the last row
                    // of the whole result. At other page ends it just moves past the last row
                    // before the cursor is closed.
                    counter++;
                    if (counter < countValue) {
                        cursor.moveToNext();
                    }


                    // Cancelling pushes i and j past their bounds, ending both loops after this
                    // row. The cursor is still closed, and the partial file is then zipped and
                    // reported as APPROPRIATE_DATASET, the same as a full one.
                    if (killThread) {
                        i = readCount + 1;
                        j = count + 1;
                    }
                    i++;
                }
                cursor.close();
            }
            // Export History Data End
            fop.close();
            // Marked successful only after all rows are written; the shown code only reads inside
            // this transaction.
            db.setTransactionSuccessful();
            db.endTransaction();

            // These statics are set only here, after a successful write; filePath and fileName
            // read them.
            FilePath = path;
            FileName = CSVFileName;

            // filePath() returns the path just stored, so this is the full path of the CSV.
            String filepath = filePath() + FileName;
            //Password for file
            String passwordStr = "ZIP_PASSWORD_PLACEHOLDER";
            // The zip sits beside the CSV with the suffix swapped, so Pump_2015-3-21.csv becomes
            // Pump_2015-3-21.zip. The CSV stays in the folder until the next export clears it.
            zipFile = filepath.replace(".csv",".zip");

            int Seed = 16;
            //Create w AESEncrypter instance
            AESEncrypterBC aes = new AESEncrypterBC();
            // The encrypter is initialised with the same password string that zipAndEncrypt
            // receives, together with the value 16.
            aes.init(passwordStr, Seed);
            //The zipFile function (file, zipFile, password, instance of AESEncrypter() );
            AesZipFileEncrypter.zipAndEncrypt(new File(filepath), new File(zipFile), passwordStr, aes);

            return Global.ExportCase.APPROPRIATE_DATASET.ordinal();

        } else {
            if (cursor.getCount() > 0) {
                // excessive dataset
                cursor.close();
                db.setTransactionSuccessful();
                db.endTransaction();

                return Global.ExportCase.EXCESSIVE_DATASET.ordinal();
            } else {
                // no data
                cursor.close();
                // No history rows: no file is created, and the transaction is closed before
                // NO_DATASET is returned.
                db.setTransactionSuccessful();
                db.endTransaction();

                return Global.ExportCase.NO_DATASET.ordinal();
            }
        }
    }

    /**
     * Null until exportCSV on this instance has written data; after that, the full path of the
     * zip.
     */
    public String getZipPath() {
        return zipFile;
    }

    /**
     * Folder holding the CSV and zip, with a trailing slash, from the last export with data on any
     * instance.
     */
    public String filePath() {
        return FilePath;
    }

    /**
     * Zip file name derived from the stored CSV name; before any export with data FileName is null
     * and this throws NullPointerException.
     */
    public String fileName() {
        return FileName.replace(".csv", ".zip");
    }

    /**
     * Positions of the statistical table's columns as returned by select *; exportCSV reads only
     * OUTPUT, at index 5.
     */
    private enum StatisticalDataColumns {
        _ID,
        YEAR,
        MONTH,
        DAY,
        HOUR,
        OUTPUT,
        RUN_TIME,
        NUMBER_STARTS,
        NUMBER_TANKFULL,
        NUMBER_WELLDRY,
        NUMBER_LVD,
        NUMBER_TEMPOVERLOAD,
        NUMBER_CURRENTOVERLOAD,
    }

    // Query from column or columns within database with matching requirements
    private Integer queryNumber(String table, String valueColumn, String[] pathWere, String[] keyWere){
        // Builds the where clause by joining column=key pairs with AND, so two pairs give a=x AND
        // b=y. Keys are inserted as given, so string keys must arrive already quoted, and keyWere
        // must be at least as long as pathWere. A null pathWere leaves the clause null, which
        // queries the whole table.
        String where = null;
        if(pathWere != null) {
            where = pathWere[0] + "=" + keyWere[0];
            if (pathWere.length > 1) {
                for (int i = 1; i < pathWere.length; i++) {
                    where += " AND " + pathWere[i] + "=" + keyWere[i];
                }
            }
        }
        try{
            Cursor cursor = db.query(table, new String[]{valueColumn}, where, null, null, null, null);
            // -1 is returned when no row matches; when several rows match, only the first row's
            // value is used.
            int result = -1;
            if(cursor.moveToFirst()){
                result = cursor.getInt(0);
            }
            cursor.close();
            return result;
        }catch(Exception e){
            // Any failure in the query, such as a missing column, also yields -1.
            return -1;
        }
    }

    /**
     * Builds the where clause the same way as queryNumber but reads the value as a double. It
     * returns -1.0 when no row matches and 0.0 when the query fails, so the two cases give
     * different results.
     */
    private Double queryValue(String table, String valueColumn, String[] pathWere, String[] keyWere){
        String where = null;
        Double result = -1.0;
        if(pathWere != null) {
            where = pathWere[0] + "=" + keyWere[0];
            if (pathWere.length > 1) {
                for (int i = 1; i < pathWere.length; i++) {
                    where += " AND " + pathWere[i] + "=" + keyWere[i];
                }
            }
        }
        try{
            Cursor cursor = db.query(table, new String[]{valueColumn}, where, null, null, null, null);
            if(cursor.moveToFirst()){
                result = cursor.getDouble(0);
            }
            cursor.close();
            return result;
        }catch(Exception e){
            return 0.0;
        }
    }
}
