/*
 * Rebuilds each connected pump's hourly statistics table from its historical log rows, and on the
 * way rewrites log rows judged not running so their measured values read as off. reworkDB reads
 * every Bluetooth address from connectionsV2, counts the log rows to size the progress dialog, and
 * then handles each address in turn. For each row it calls updateHistoricalDB, which sets the
 * shared rowMarkedNotRunning flag, and then reads that flag while it adds the row's run time,
 * output and energy to the matching year/month/day/hour statistics row. The query helpers build
 * WHERE clauses by joining column=value pairs and report a missing row as -1.
 */
package com.torvifen.data.export;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvifen.base.utils.Global;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;

import java.io.IOException;
import java.util.ArrayList;

public class ReworkDBFunction {
    /**
     * Static, so each new instance overwrites it with Database.getDatabase() and every instance
     * shares the last handle stored.
     */
    private static SQLiteDatabase db;
    /**
     * Written by updateHistoricalDB for the row the cursor is on and read right after in reworkDB,
     * so the call order matters. The cursor still holds the stored pumpOn value and does not show
     * the rewrite, which is why the flag is needed.
     */
    private boolean rowMarkedNotRunning;

    public ReworkDBFunction() {
        db = Database.getDatabase();
    }

    /**
     * Returns the ordinal of APPROPRIATE_DATASET when every address is processed, or of ABORT once
     * the dialog stops showing. requireAppropriateDataset is not read.
     */
    public int reworkDB(boolean requireAppropriateDataset, ProgressDialog progressDialog) throws IOException {
        // With no rows this list holds one null, and if the query throws it is empty. The null
        // entry is skipped by the address filters below.
        ArrayList<String> BTAddresses = queryArray(
                "connectionsV2",
                "BTMacAddress",
                null, null, false);

        int numOfData = 0;
        // First pass only counts the log rows of the real pumps, so the dialog maximum covers the
        // same addresses the second pass processes.
        for (String BTAddress : BTAddresses) {
            if (BTAddress != null && !BTAddress.equals("") &&
                    !BTAddress.equals("DEMO_PUMP_ADDRESS") &&
                    !BTAddress.equals("DEMO_PUMP_ADDRESS_2") &&
                    !BTAddress.equals("DEMO_PUMP_ADDRESS_3") &&
                    !BTAddress.equals("DEMO_PUMP_ADDRESS_4")) {
                String qHistoricalData = "select * from " + Database.historicalTableName(BTAddress);
                Cursor historicalData = db.rawQuery(qHistoricalData, null);
                historicalData.moveToFirst();
                numOfData += historicalData.getCount();
                historicalData.close();
            }
        }
        progressDialog.setMax(numOfData);

        int currentProgress = 0;
        for (String BTAddress : BTAddresses) {
            if (BTAddress == null || BTAddress.equals("") ||
                    BTAddress.equals("DEMO_PUMP_ADDRESS") ||
                    BTAddress.equals("DEMO_PUMP_ADDRESS_2") ||
                    BTAddress.equals("DEMO_PUMP_ADDRESS_3") ||
                    BTAddress.equals("DEMO_PUMP_ADDRESS_4"))
                continue;
            // The old statistics are deleted before the transaction begins, so this delete stands
            // even if later work fails.
            db.delete(Database.statisticalTableName(BTAddress), null, null);

            db.beginTransaction();
            boolean isAborted = false;
            String qHistoricalData = "select * from " + Database.historicalTableName(BTAddress);
            Cursor historicalData = db.rawQuery(qHistoricalData, null);
            historicalData.moveToFirst();
            int countHistoricalData;
            // The unpaged cursor opened above is closed and replaced by paged queries only when
            // the table holds 1000 rows or more.
            boolean isMoreThanOneThousandRecords = false;
            if (historicalData.getCount() > 0) {
                // The address is wrapped in quotes because queryNumber pastes values into the
                // WHERE clause as they are.
                PumpDatabase pumpDatabase = PumpDatabases.getProfile(queryNumber(
                        "connectionsV2",
                        "pumpNo",
                        new String[]{"BTMacAddress"},
                        new String[]{"'" + BTAddress + "'"}));
                int appendedPump = pumpDatabase.getAppendedPump();
                int totalLogFiles = historicalData.getCount();
                // Number of full 1000-row pages. Example: 2500 rows gives 2, so the loop runs p =
                // 0, 1 and 2, and the last page reads LIMIT 500 OFFSET 2000. With 999 rows it
                // gives 0, and the single pass reuses the cursor opened above.
                countHistoricalData = totalLogFiles / 1000;
                if (countHistoricalData > 0) {
                    // Large tables are processed in pages of 1000 rows
                    isMoreThanOneThousandRecords = true;
                    historicalData.close();
                }
                // When the row count is an exact multiple of 1000, the last pass asks for LIMIT 0,
                // so its cursor is empty and the inner loop does not run.
                for (int p = 0; p <= countHistoricalData; p++) {
                    currentProgress++;
                    if (isMoreThanOneThousandRecords) {
                        int startIndex = (p * 1000);
                        String qHistoricalDataMoreThanOneThousandRecords;
                        if (p < countHistoricalData) {
                            int startNewIndex = p * 1000;
                            // ORDER BY _id keeps the pages in a fixed order, so LIMIT/OFFSET
                            // neither skips nor repeats rows between pages.
                            qHistoricalDataMoreThanOneThousandRecords = qHistoricalData
                                    + " ORDER BY _id" + " LIMIT " + 1000 +
                                    " OFFSET " + startNewIndex;
                        } else {
                            int startNewIndex = startIndex;
                            qHistoricalDataMoreThanOneThousandRecords = qHistoricalData
                                    + " ORDER BY _id" + " LIMIT " + (totalLogFiles - startNewIndex) +
                                    " OFFSET " + startNewIndex;
                        }
                        historicalData = db.rawQuery(qHistoricalDataMoreThanOneThousandRecords, null);
                        historicalData.moveToFirst();
                    }


                    // currentProgress counts pages across all addresses and is never reset, so the
                    // bar moves in steps of 1000 against the total row count.
                    progressDialog.setProgress(currentProgress * 1000);
                    for (int i = 0; i <= historicalData.getCount() - 1; i++) {
                        // Closing the dialog only sets the flag. The current row is still fully
                        // processed before the abort check at the end of the loop body.
                        if (!progressDialog.isShowing())
                            isAborted = true;
                        // Must run before pumpStatus is read, because it sets rowMarkedNotRunning
                        // for this row.
                        updateHistoricalDB(historicalData, BTAddress, pumpDatabase);
                        // Instantaneous power, input voltage × input current. Each energy term
                        // below multiplies it by TIME_INTERVAL and divides by 3600.
                        double powerP = (historicalData.getDouble(
                                Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()) *
                                historicalData.getDouble(
                                        Global.HistoricalDataColumns.INPUT_CURRENT.ordinal()));
                        // A row rewritten as not running counts as off even if its stored PUMP_ON
                        // value is still 1.
                        int pumpStatus = rowMarkedNotRunning ? 0 : historicalData.getInt(Global.HistoricalDataColumns.PUMP_ON.ordinal());
                        double runTimeP;
                        double outputP;
                        double energyP;

                        // For PSK2 and PSK2A pumps, running is decided by motor speed of at least
                        // 10, not by pumpStatus. Example: flow 12 per hour over a 60 s interval
                        // adds 12·60/3600 = 0.2 to output, and 48 V × 5 A over 60 s adds
                        // 240·60/3600 = 4 to energy.
                        if ((appendedPump == Global.appendedPump.PSK2.ordinal()) ||
                                (appendedPump == Global.appendedPump.PSK2A.ordinal())) {
                            if (historicalData
                                    .getInt(Global.HistoricalDataColumns.MOTOR_SPEED.ordinal()) >= 10) {
                                runTimeP = 0 + historicalData
                                        .getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal());
                                outputP = 0 + (historicalData
                                        .getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal())
                                        * historicalData
                                        .getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal()))
                                        / 3600;
                                energyP = 0 + (powerP * historicalData
                                        .getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal())) / 3600;
                            } else {
                                runTimeP = 0;
                                outputP = 0;
                                energyP = 0;
                            }
                        } else if (appendedPump == Global.appendedPump.PS2.ordinal()) {
                            if (pumpStatus == 1) {
                                runTimeP = 0 + historicalData
                                        .getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal());
                                energyP = 0 + (powerP * historicalData
                                        .getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal())) / 3600;
                            } else {
                                runTimeP = 0;
                                energyP = 0;
                            }
                            // For PS2 pumps, output is added whatever the pump state, and
                            // updateHistoricalDB leaves flowRate as stored for this pump type.
                            outputP = 0 + (historicalData
                                    .getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal())
                                    * historicalData
                                    .getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal()))
                                    / 3600;
                        } else {
                            // Every other pump type counts run time, output and energy only while
                            // pumpStatus is 1.
                            if (pumpStatus == 1) {
                                runTimeP = 0 + historicalData
                                        .getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal());
                                outputP = 0 + (historicalData
                                        .getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal())
                                        * historicalData
                                        .getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal()))
                                        / 3600;
                                energyP = 0 + (powerP * historicalData
                                        .getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal())) / 3600;
                            } else {
                                runTimeP = 0;
                                outputP = 0;
                                energyP = 0;
                            }
                        }

                        String[] columns;
                        String[] columnValues;

                        // These four values form the key of the hourly statistics row that this
                        // log row adds to.
                        int year = historicalData.getInt(Global.HistoricalDataColumns.YEAR.ordinal());
                        int month = historicalData.getInt(Global.HistoricalDataColumns.MONTH.ordinal());
                        int day = historicalData.getInt(Global.HistoricalDataColumns.DAY.ordinal());
                        int hour = historicalData.getInt(Global.HistoricalDataColumns.HOUR.ordinal());
                        columns = new String[]{
                                "year",
                                "month",
                                "day",
                                "hour"};
                        columnValues = new String[]{
                                String.valueOf(year),
                                String.valueOf(month),
                                String.valueOf(day),
                                String.valueOf(hour)};
                        // queryNumber reads runTime with getInt, so a fractional stored value is
                        // truncated here. A result of -1 means no row exists for this hour or the
                        // query failed.
                        double runningTimeData = queryNumber(statisticalTableName(BTAddress),
                                "runTime",
                                columns,
                                columnValues);
                        columns = new String[]{
                                "year",
                                "month",
                                "day",
                                "hour"};
                        columnValues = new String[]{
                                String.valueOf(year),
                                String.valueOf(month),
                                String.valueOf(day),
                                String.valueOf(hour)};
                        // Output and energy go through queryValue, so they keep their fractions. A
                        // missing row gives -1.0, which the clamps below turn into 0.
                        double outPutData = queryValue(statisticalTableName(BTAddress),
                                "output",
                                columns,
                                columnValues);
                        columns = new String[]{
                                "year",
                                "month",
                                "day",
                                "hour"};
                        columnValues = new String[]{
                                String.valueOf(year),
                                String.valueOf(month),
                                String.valueOf(day),
                                String.valueOf(hour)};
                        double energyData = queryValue(statisticalTableName(BTAddress),
                                "energy", columns, columnValues);

                        ContentValues newValue = new ContentValues();
                        newValue.put("year", year);
                        newValue.put("month", month);
                        newValue.put("day", day);
                        newValue.put("hour", hour);
                        // Negative lookups such as the -1 "missing" result are clamped to 0 before
                        // the new amount is added.
                        double totalTimeData = runningTimeData > 0 ? runningTimeData : 0;
                        // Capped at 3600, the seconds in one hour. Example: 3590 stored plus a 60
                        // s interval is stored as 3600.
                        newValue.put("runTime",
                                Math.min((totalTimeData + runTimeP), 3600));
                        double totalOutput = outPutData > 0 ? outPutData : 0;
                        newValue.put("output",
                                totalOutput + outputP);
                        double totalEnergy = energyData > 0 ? energyData : 0.0;
                        newValue.put("energy",
                                totalEnergy + energyP);
                        // -1 means no statistical row exists yet for this hour
                        if (runningTimeData == -1) {
                            db.insert(
                                    statisticalTableName(BTAddress),
                                    null, newValue);
                        } else {
                            // The key values are integers taken from the cursor, so they are
                            // placed in the WHERE clause without quotes.
                            db.update(
                                    statisticalTableName(BTAddress),
                                    newValue,
                                    "year"
                                            + "=" + year
                                            + " AND "
                                            + "month"
                                            + "=" + month
                                            + " AND "
                                            + "day"
                                            + "=" + day
                                            + " AND "
                                            + "hour"
                                            + "=" + hour, null);
                        }
                        if (i >= 0) {
                            historicalData.moveToNext();
                        }
                        // On abort the work done so far is committed rather than rolled back, so
                        // this pump's statistics stay partly rebuilt and earlier pumps stay fully
                        // rebuilt.
                        if (isAborted) {
                            historicalData.close();
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            return Global.ExportCase.ABORT.ordinal();
                        }
                    }
                    historicalData.close();
                }
                // Commits this pump's statistics and rewritten log rows as one transaction before
                // the next address starts.
                db.setTransactionSuccessful();
                db.endTransaction();
            } else {
                historicalData.close();
                db.setTransactionSuccessful();
                db.endTransaction();
            }

        }
        return Global.ExportCase.APPROPRIATE_DATASET.ordinal();
    }

    /**
     * Strips colons from the MAC address, so "AA:BB:CC" gives TABLE_NAME + "AABBCC".
     */
    private static String statisticalTableName(String macAddress) {
        return Database.StatisticalData.TABLE_NAME + macAddress.replace(":", "");
    }


    /**
     * Returns the first matching row's column read as an int, -1 when nothing matches and -1 when
     * the query throws. values must be at least as long as columns, and strings must arrive
     * already quoted.
     */
    private Integer queryNumber(String tableName, String columnName,
                                String[] columns, String[] values) {
        String SELECTION = null;
        Integer result = -1;
        // Pairs are joined as "col=val AND col=val", and with null columns there is no filter at
        // all.
        if (columns != null)
            SELECTION = columns[0] + "=" + values[0];
        if (columns != null && columns.length > 1)
            for (int i = 1; i < columns.length; i++) {
                SELECTION += (" AND " + columns[i] + "=" + values[i]);
            }
        try {
            Cursor cursor = db.query(tableName,
                    new String[]{columnName},
                    SELECTION, null, null, null, null);
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            cursor.close();
            return result;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns the column's values in cursor order, dropping repeats when shouldBeDistinct is set.
     * No rows gives a list holding one null, and an exception gives an empty list, so callers must
     * handle both cases.
     */
    private ArrayList<String> queryArray(String tableName,
                                         String columnName, String customizedColumnName,
                                         String customizedColumnVal, boolean shouldBeDistinct) {
        String SELECTION = null;

        // The value is pasted into the clause as it is, so a string value must carry its own
        // quotes.
        if (customizedColumnName != null)
            SELECTION = customizedColumnName + "=" + customizedColumnVal;
        try {
            Cursor cursor = db.query(tableName,
                    new String[]{columnName}, SELECTION, null, null, null, null);
            ArrayList<String> result;
            result = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    if (shouldBeDistinct) {
                        if (!result.contains(cursor.getString(0))) {
                            result.add(cursor.getString(0));
                        }
                    } else {
                        result.add(cursor.getString(0));
                    }
                } while (cursor.moveToNext());
            } else {
                result.add(null);
            }

            cursor.close();
            return result;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Same clause building as queryNumber but reads a double. A missing row gives -1.0, while an
     * exception gives 0.0, so a failed query looks like a zero value and not like a missing row.
     */
    private Double queryValue(String tableName, String columnName,
                              String[] columns, String[] values) {
        String SELECTION = null;
        Double result = -1.0;
        if (columns != null)
            SELECTION = columns[0] + "=" + values[0];
        if (columns != null && columns.length > 1)
            for (int i = 1; i < columns.length; i++) {
                SELECTION += (" AND " + columns[i] + "=" + values[i]);
            }
        try {
            Cursor cursor = db.query(tableName, new String[]{columnName},
                    SELECTION, null, null, null, null);
            if (cursor.moveToFirst()) {
                result = cursor.getDouble(0);
            }
            cursor.close();
            return result;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Decides whether the cursor's current row shows the pump running, stores the opposite in
     * rowMarkedNotRunning, and rewrites the row by _id when it does not.
     */
    private void updateHistoricalDB(Cursor historicalCursor, String macAddress, PumpDatabase pumpDatabase) {
        boolean isTrue = false;
        double editedFlowRateValue;
        double editedInputCurrentValue;
        double editedMotorCurrentValue;
        int editedMotorSpeedValue;
        int editedPumpValue;
        double editedCableLoss;

        // All values are read before any decision, so the columns not zeroed keep their stored
        // values when the row is written back.
        int systemOnValue = historicalCursor.getInt(Global.HistoricalDataColumns.SYSTEM_ON.ordinal());
        editedPumpValue = historicalCursor.getInt(Global.HistoricalDataColumns.PUMP_ON.ordinal());
        editedInputCurrentValue = historicalCursor.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal());
        editedMotorCurrentValue = historicalCursor.getDouble(Global.HistoricalDataColumns.MOTOR_CURRENT.ordinal());
        editedFlowRateValue = historicalCursor.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal());
        editedMotorSpeedValue = historicalCursor.getInt(Global.HistoricalDataColumns.MOTOR_SPEED.ordinal());
        editedCableLoss = historicalCursor.getDouble(Global.HistoricalDataColumns.CABLE_LOSS.ordinal());

        int appendedPump = pumpDatabase.getAppendedPump();

        // For OLD_PS and PS2 pumps, a row counts as running only with systemOn equal to 1 and the
        // motor speed at the controller's threshold: 200 for PS150, 750 for PS200, 900 for any
        // other controller. Example: PS200 at 700 rpm is not running.
        if (appendedPump == Global.appendedPump.OLD_PS.ordinal()) {
            String pumpController = pumpDatabase.getPumpController();
            if (pumpController.equals("PS150")) {
                if (editedMotorSpeedValue >= 200 &&
                        systemOnValue == 1) {
                    isTrue = true;
                }
            } else if (pumpController.equals("PS200")) {
                if (editedMotorSpeedValue >= 750 &&
                        systemOnValue == 1) {
                    isTrue = true;
                }
            } else {
                if (editedMotorSpeedValue >= 900 &&
                        systemOnValue == 1) {
                    isTrue = true;
                }
            }
            // For OLD_PS pumps, flow rate is zeroed too, along with every other measured column.
            if (!isTrue) {
                editedPumpValue = 0;
                editedInputCurrentValue = 0;
                editedMotorCurrentValue = 0;
                editedFlowRateValue = 0;
                editedCableLoss = 0;
                editedMotorSpeedValue = 0;
            }
        } else if (pumpDatabase.getAppendedPump()
                != Global.appendedPump.PS2.ordinal()) {
            // Other pumps are only rewritten when the stored pump state is off
            isTrue = editedPumpValue != 0;
        } else {
            // The PS2 case uses the same thresholds as OLD_PS, but a row judged not running keeps
            // its stored flow rate.
            String pumpController = pumpDatabase.getPumpController();
            if (pumpController.equals("PS150")) {
                if (editedMotorSpeedValue >= 200 &&
                        systemOnValue == 1) {
                    isTrue = true;
                }
            } else if (pumpController.equals("PS200")) {
                if (editedMotorSpeedValue >= 750 &&
                        systemOnValue == 1) {
                    isTrue = true;
                }
            } else {
                if (editedMotorSpeedValue >= 900 &&
                        systemOnValue == 1) {
                    isTrue = true;
                }
            }
            if (!isTrue) {
                editedPumpValue = 0;
                editedInputCurrentValue = 0;
                editedMotorCurrentValue = 0;
                editedCableLoss = 0;
                editedMotorSpeedValue = 0;
            }
        }

        // Set on every call, so the flag always describes the row just examined and never an
        // earlier one.
        rowMarkedNotRunning = !isTrue;
        if (!isTrue) {
            ContentValues cv = new ContentValues();
            cv.put("pumpOn", editedPumpValue);
            cv.put("inputCurrent", editedInputCurrentValue);
            cv.put("motorCurrent", editedMotorCurrentValue);
            cv.put("flowRate", editedFlowRateValue);
            cv.put("motorSpeed", editedMotorSpeedValue);
            cv.put("cableLoss", editedCableLoss);
            // For pump types other than OLD_PS and PS2, the values written here are unchanged from
            // the stored ones.
            db.update(Database.historicalTableName(macAddress), cv,
                    "_id" + "='" +
                            historicalCursor.getInt(Global.HistoricalDataColumns._ID.ordinal()) + "'", null);

        }
    }


}
