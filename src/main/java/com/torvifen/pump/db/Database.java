/*
 * Keeps the app's SQLite database: four fixed tables (white-listed device rights, communicators,
 * pump systems and pump connections) plus one historical and one statistical table per pump, named
 * from the pump's Bluetooth address. A Database instance opens the file through the inner
 * OpenHelper. OpenHelper creates the fixed tables and, on a version bump, adds any columns an
 * older file lacks. createDataTables does the same for a pump's two tables and has to run before
 * that pump's samples are stored. insertHistoricalData writes raw samples, folds them into hourly
 * run time, output and energy rows, saves the last sample's timestamp in the connection row and
 * reports the decoded time to a LastDataSetListener. The chart queries read these rows back,
 * several of them by column position through the private ordinal enums, so column order in the
 * create statements and ALTER sequences is part of the contract; all instances share the static db
 * handle and static found-data flags.
 */
package com.torvifen.pump.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.d3.PerformanceDataPoint;
import com.torvifen.d3.StoredDataPoint;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.data.chart.DemoPump;
import com.torvifen.pump.messages.PumpData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Database {

    /**
     * Log tag used by the upgrade step and by insertHistoricalData; the chart queries log under
     * their own literal tag instead.
     */
    private static final String TAG = "Database";

    /**
     * A non-static inner class, so it can only be built through a Database instance, which the
     * constructor below does. SQLiteOpenHelper calls onCreate when the file has no schema version
     * yet and onUpgrade when the stored version is below DATABASE_VERSION. Both calls come from
     * the first getWritableDatabase call, not from this constructor.
     */
    public class OpenHelper extends SQLiteOpenHelper {

        /**
         * Passes the fixed file name and version. The null factory means SQLite's default cursors
         * are used for every query on this handle.
         */
        OpenHelper(Context context) {
            super (context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        /**
         * Every statement uses CREATE TABLE IF NOT EXISTS, so running this on a file that already
         * has the tables, as onUpgrade does at its end, keeps existing tables and rows and only
         * creates the missing ones. The per-pump historical and statistical tables are not made
         * here; createDataTables creates them per address.
         */
        @Override
        public void onCreate(SQLiteDatabase _db) {

            // The column order here is what WhiteListColumns ordinals rely on: _id at 0, deviceId
            // at 1, then rightByte1 to rightByte12 at 2 to 13. Reordering these lines would shift
            // every value queryWhiteListRights returns, since it reads by position from a select *
            // row.
            _db.execSQL("CREATE TABLE IF NOT EXISTS " + WhiteList.TABLE_NAME + "("
                    + WhiteList._ID + " INTEGER PRIMARY KEY, "
                    + WhiteList.DEVICE_ID + " INTEGER, "
                    + WhiteList.RIGHTBYTE1 + " INTEGER, "
                    + WhiteList.RIGHTBYTE2 + " INTEGER, "
                    + WhiteList.RIGHTBYTE3 + " INTEGER, "
                    + WhiteList.RIGHTBYTE4 + " INTEGER, "
                    + WhiteList.RIGHTBYTE5 + " INTEGER, "
                    + WhiteList.RIGHTBYTE6 + " INTEGER, "
                    + WhiteList.RIGHTBYTE7 + " INTEGER, "
                    + WhiteList.RIGHTBYTE8 + " INTEGER, "
                    + WhiteList.RIGHTBYTE9 + " INTEGER, "
                    + WhiteList.RIGHTBYTE10 + " INTEGER, "
                    + WhiteList.RIGHTBYTE11 + " INTEGER, "
                    + WhiteList.RIGHTBYTE12 + " INTEGER)"
            );

            // The literal table name equals CommConnections.TABLE_NAME, so both must change
            // together. Columns up to bluetooth_total_8 follow the CommConnectionsColumns order
            // used by queryCommunicatorStoredData. v2_comm_name comes last and is the column
            // onUpgrade appends to older files, so it ends up at the same position in both cases.
            _db.execSQL("CREATE TABLE IF NOT EXISTS commconnections("
                    + CommConnections._ID + " INTEGER PRIMARY KEY, "
                    + CommConnections.MAC + " TEXT, "
                    + CommConnections.NAME + " TEXT, "
                    + CommConnections.BATTERY_STATE + " INTEGER, "
                    + CommConnections.SOLAR_SUPPLY + " DOUBLE, "
                    + CommConnections.DEVICE_TEMPERATURE + " INTEGER, "
                    + CommConnections.NETWORK_CONNECTION + " INTEGER, "
                    + CommConnections.SERVER_CONNECTION + " INTEGER, "
                    + CommConnections.GSM_QUALITY + " INTEGER, "
                    + CommConnections.SIM_INSERTED + " INTEGER, "
                    + CommConnections.CORRECT_SIM + " INTEGER, "
                    + CommConnections.PAIRED_DEVICES + " INTEGER, "
                    + CommConnections.BLUETOOTH_DEVICE_1 + " TEXT, "
                    + CommConnections.BLUETOOTH_DEVICE_2 + " TEXT, "
                    + CommConnections.BLUETOOTH_DEVICE_3 + " TEXT, "
                    + CommConnections.BLUETOOTH_DEVICE_4 + " TEXT, "
                    + CommConnections.BLUETOOTH_DEVICE_5 + " TEXT, "
                    + CommConnections.BLUETOOTH_DEVICE_6 + " TEXT, "
                    + CommConnections.BLUETOOTH_DEVICE_7 + " TEXT, "
                    + CommConnections.BLUETOOTH_DEVICE_8 + " TEXT, "
                    + CommConnections.BLUETOOTH_SUCCESS_1 + " INTEGER, "
                    + CommConnections.BLUETOOTH_SUCCESS_2 + " INTEGER, "
                    + CommConnections.BLUETOOTH_SUCCESS_3 + " INTEGER, "
                    + CommConnections.BLUETOOTH_SUCCESS_4 + " INTEGER, "
                    + CommConnections.BLUETOOTH_SUCCESS_5 + " INTEGER, "
                    + CommConnections.BLUETOOTH_SUCCESS_6 + " INTEGER, "
                    + CommConnections.BLUETOOTH_SUCCESS_7 + " INTEGER, "
                    + CommConnections.BLUETOOTH_SUCCESS_8 + " INTEGER, "
                    + CommConnections.BLUETOOTH_TOTAL_1 + " INTEGER, "
                    + CommConnections.BLUETOOTH_TOTAL_2 + " INTEGER, "
                    + CommConnections.BLUETOOTH_TOTAL_3 + " INTEGER, "
                    + CommConnections.BLUETOOTH_TOTAL_4 + " INTEGER, "
                    + CommConnections.BLUETOOTH_TOTAL_5 + " INTEGER, "
                    + CommConnections.BLUETOOTH_TOTAL_6 + " INTEGER, "
                    + CommConnections.BLUETOOTH_TOTAL_7 + " INTEGER, "
                    + CommConnections.BLUETOOTH_TOTAL_8 + " INTEGER, "
                    + CommConnections.V2_COMM_NAME + " TEXT)"
            );

            // SQLite derives column affinity from the declared type name, so MEDIUMTEXT, which
            // contains TEXT, gets text affinity. Rows are later written by editPumpSystems, which
            // matches them on system_id.
            _db.execSQL("CREATE TABLE IF NOT EXISTS PumpSystems("
                    + PumpSystems._ID + " INTEGER PRIMARY KEY, "
                    + PumpSystems.SYSTEM_ID + " TEXT, "
                    + PumpSystems.SYSTEM_NAME + " TEXT, "
                    + PumpSystems.SYSTEM_CONTENT + " MEDIUMTEXT)"
            );

            // SQLite derives affinity from the declared type name: a name containing INT gets
            // integer affinity, and DOUBLE or FLOAT get real affinity, so these names act as hints
            // rather than strict types. The columns that onUpgrade appends also appear in this
            // statement, so a newly installed file gets the whole table at once. A new connection
            // column therefore belongs both here and in onUpgrade, together with a higher
            // DATABASE_VERSION.
            _db.execSQL("CREATE TABLE IF NOT EXISTS connectionsV2(" +
                    ConnectionsV2._ID + " INTEGER PRIMARY KEY, "
                    + ConnectionsV2.DEVICE_CLASS + " TEXT, "
                    + ConnectionsV2.V2_PUMP_ID + " INTEGER, "
                    + ConnectionsV2.V2_PUMP_NO + " INTEGER, "
                    + ConnectionsV2.V2_PUMP_NAME + " TEXT, "
                    + ConnectionsV2.V2_BT_MAC_ADDRESS + " TEXT, "
                    + ConnectionsV2.V2_PROTOCOL_GENERATION + " TEXT, "
                    + ConnectionsV2.V2_DM_HARDWARE_VERSION + " TEXT, "
                    + ConnectionsV2.V2_DM_SOFTWARE_VERSION + " TEXT, "
                    + ConnectionsV2.V2_APPENDED_PUMP_TYPE + " INTEGER, "
                    + ConnectionsV2.V2_PUMP_HARDWARE_VERSION + " TEXT, "
                    + ConnectionsV2.V2_PUMP_SOFTWARE_VERSION + " TEXT, "
                    + ConnectionsV2.V2_SMART_PSU_HARDWARE_VERSION + " TEXT, "
                    + ConnectionsV2.V2_SMART_PSU_SOFTWARE_VERSION + " TEXT, "
                    + ConnectionsV2.V2_MOTOR_TYPE + " INTEGER, "
                    + ConnectionsV2.V2_TDH_VALUE + " DOUBLE, "
                    + ConnectionsV2.V2_CABLE_LENGTH_VALUE + " INTEGER, "
                    + ConnectionsV2.V2_CABLE_SIZE_VALUE + " INTEGER, "
                    + ConnectionsV2.V2_SAMPLE_RATE_VALUE + " INTEGER, "
                    + ConnectionsV2.V2_SPEED_LIMIT_FLAG + " INTEGER, "
                    + ConnectionsV2.V2_SPEED_LIMIT_VALUE + " DOUBLE, "
                    + ConnectionsV2.V2_PUMP_OFF_FLAG + " INTEREG" + ", "
                    + ConnectionsV2.V2_BATTERY_MODE_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_TANKFULL_DELAY_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_COUNTDOWN_TIMER_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_CLOCK_TIMER_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_TIMER_ON_VALUE + " INTEGER" + ", "
                    + ConnectionsV2.V2_TIMER_OFF_VALUE + " INTEGER" + ", "
                    + ConnectionsV2.V2_SUNSWITCH_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_SUNSWITCH_LIMIT_VALUE1 + " INTEGER" + ", "
                    + ConnectionsV2.V2_SUNSWITCH_LIMIT_VALUE2 + " INTEGER" + ", "
                    + ConnectionsV2.V2_SMART_PSU_PERMANENTLY_ON_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_SMART_PSU_SUN_CONTROL_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_SMART_PSU_TIMER_CONTROL_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_SMART_PSU_RUNNING_VALUE + " INTEGER" + ", "
                    + ConnectionsV2.V2_SMART_PSU_STOP_VALUE + " INTEGER" + ", "
                    + ConnectionsV2.V2_FLOW_METER_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_FLOW_METER_SWAP_UNIT_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_FLOW_METER_RANGE + " DOUBLE" + ", "
                    + ConnectionsV2.V2_PRESSURE_SENSOR_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_PRESSURE_TDH_OVERRIDE_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_PRESSURE_TDH_OVERRIDE_FLAG2 + " INTEGER" + ", "
                    + ConnectionsV2.V2_PRESSURE_WLM_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_PRESSURE_WLM_FLAG2 + " INTEGER" + ", "
                    + ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_PRESSURE_SWITCH_CONTROL_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_VALUE1 + " DOUBLE" + ", "
                    + ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_VALUE2 + " DOUBLE" + ", "
                    + ConnectionsV2.V2_DM_ANALOG_INPUT1_RANGE + " DOUBLE" + ", "
                    + ConnectionsV2.V2_ABSOLUTE_LEVEL_SENSOR_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_ABSOLUTE_LEVEL_SENSOR_FLAG2 + " INTEGER" + ", "
                    + ConnectionsV2.V2_ABSOLUTE_PRESSURE_SENSOR_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_ABSOLUTE_PRESSURE_SENSOR_FLAG2 + " INTEGER" + ", "
                    + ConnectionsV2.V2_DM_ANALOG_INPUT1_RANGE_MIN + " DOUBLE" + ", "
                    + ConnectionsV2.V2_DM_ANALOG_INPUT2_RANGE_MIN + " DOUBLE" + ", "
                    + ConnectionsV2.V2_INTERNAL_APP_COUNTER_VERSION + " DOUBLE" + ", "
                    + ConnectionsV2.V2_DM_ANALOG_INPUT1_OFFSET + " DOUBLE" + ", "
                    + ConnectionsV2.V2_TIMESTAMP_0 + " INTEGER" + ", "
                    + ConnectionsV2.V2_TIMESTAMP_1 + " INTEGER" + ", "
                    + ConnectionsV2.V2_TIMESTAMP_2 + " INTEGER" + ", "
                    + ConnectionsV2.V2_TIMESTAMP_3 + " INTEGER" + ", "
                    + ConnectionsV2.V2_CONTROLLER_TYPE + " INTEGER" + ", "
                    + ConnectionsV2.V2_DM_ANALOG_INPUT2_RANGE + " DOUBLE" + ", "
                    + ConnectionsV2.V2_DM_ANALOG_INPUT2_OFFSET + " DOUBLE" + ", "
                    + ConnectionsV2.V2_PRESSURE_SENSOR2_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_SMART_PSU_SPEED_LIMIT_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_SMART_PSU_SPEED_LIMIT_VALUE + " DOUBLE" + ", "
                    + ConnectionsV2.V2_CONSTANT_SETTING + " INTEGER" + ", "
                    + ConnectionsV2.V2_SET_POINT_VALUE + " DOUBLE" + ", "
                    + ConnectionsV2.V2_STOP_VALUE + " DOUBLE" + ", "
                    + ConnectionsV2.V2_PID_KP_VALUE + " FLOAT" + ", "
                    + ConnectionsV2.V2_PID_KI_VALUE + " FLOAT" + ", "
                    + ConnectionsV2.V2_AMOUNT_SETTING + " INTEGER" + ", "
                    + ConnectionsV2.V2_AMOUNT_VALUE + " DOUBLE" + ", "
                    + ConnectionsV2.V2_SMART_PSU_SMARTSTART_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_SMART_PSU_SMARTSTART_VALUE + " INTEGER" + ", "
                    + ConnectionsV2.V2_MIN_SPEED_CHECK_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_CURRENT_LIMIT_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_BATTERY_MODE_HIGH_RUN_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_STOP_FALSE_FLOW_PREVENTION + " INTEGER" + ", "
                    + ConnectionsV2.V2_CREDIT_MODE_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_CURRENT_LIMIT_VALUE + " DOUBLE" + ", "
                    + ConnectionsV2.V2_MIN_SPEED_VALUE + " DOUBLE" + ", "
                    + ConnectionsV2.V2_MIN_SPEED_WAITING_TIME + " DOUBLE" + ", "
                    + ConnectionsV2.V2_POWER_LIMIT_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_POWER_LIMIT_VALUE + " DOUBLE" + ", "
                    + ConnectionsV2.V2_PRESSURE_CONTROL_SOURCE + " INTEGER" + ", "
                    + ConnectionsV2.V2_CONSTANT_VALUE_SOURCE + " INTEGER" + ", "
                    + ConnectionsV2.V2_DAILY_AMOUNT_SOURCE + " INTEGER" + ", "
                    + ConnectionsV2.V2_CREDIT_MODE_SOURCE + " INTEGER" + ", "
                    + ConnectionsV2.V2_BINARY_OUPUT_SETTINGS + " INTEGER" + ", "
                    + ConnectionsV2.V2_AMOUNT_RESET_TIME + " INTEGER" + ", "
                    + ConnectionsV2.V2_SUNSENSOR_MODIFIER_VALUE + " INTEGER" + ", "
                    + ConnectionsV2.V2_SUNSENSOR_SERIAL_NO + " INTEGER" + ", "
                    + ConnectionsV2.V2_ATMOSPHERIC_POSSIBLE + " INTEGER" + ", "
                    + ConnectionsV2.V2_ATMOSPHERIC_INPUT_1_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_ATMOSPHERIC_INPUT_2_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_DM_ANALOG_INPUT1_FACTOR + " DOUBLE" + ", "
                    + ConnectionsV2.V2_DM_ANALOG_INPUT2_FACTOR + " DOUBLE" + ", "
                    + ConnectionsV2.V2_PRESSURE_CONTROL_DELAY + " INTEGER" + ", "
                    + ConnectionsV2.V2_SUNSWITCH_SETTINGS + " INTEGER" + ", "
                    + ConnectionsV2.V2_CONSTANT_MAX_STOP_VALUE + " DOUBLE" + ", "
                    + ConnectionsV2.V2_CONSTANT_MIN_ACCEPT_TIME + " INTEGER" + ", "
                    + ConnectionsV2.V2_CONSTANT_MAX_ACCEPT_TIME + " INTEGER" + ", "
                    + ConnectionsV2.V2_CONSTANT_EVO_SETTINGS + " INTEGER" + ", "
                    + ConnectionsV2.V2_CONSTANT_MIN_RESTART_SETTINGS + " INTEGER" + ", "
                    + ConnectionsV2.V2_CONSTANT_MAX_RESTART_SETTINGS + " INTEGER" + ", "
                    + ConnectionsV2.V2_CONSTANT_MIN_RESTART_VALUE + " INTEGER" + ", "
                    + ConnectionsV2.V2_CONSTANT_MAX_RESTART_VALUE + " INTEGER" + ", "
                    + ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_PRESSURE_SWITCH_CONTROL_2_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_VALUE1 + " DOUBLE" + ", "
                    + ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_VALUE2 + " DOUBLE" + ", "
                    + ConnectionsV2.V2_PRESSURE_CONTROL_2_DELAY + " INTEGER" + ", "
                    + ConnectionsV2.V2_ACTIVATE_UART_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_SPEED_POTI_1_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_SPEED_POTI_2_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_SURFACE_PUMP_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_LEASING_MODE_ENABLED + " INTEGER" + ", "
                    + ConnectionsV2.V2_LEASING_MODE_VALUE + " INTEGER" + ", "
                    + ConnectionsV2.V2_CURRENT_SWITCH_OFF_ACTIVE + " INTEGER" + ", "
                    + ConnectionsV2.V2_CURRENT_SWITCH_OFF_RESET_TRIGGER + " INTEGER" + ", "
                    + ConnectionsV2.V2_CURRENT_SWITCH_OFF_VALUE + " DOUBLE" + ", "
                    + ConnectionsV2.V2_RELEASE_CURRENT_SWITCH_LOCK_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_ANALOG_1_MA_ERROR_ACTIVE_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_ANALOG_2_MA_ERROR_ACTIVE_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_CURRENT_SWITCH_OFF_TOLERANCE_TIME + " INTEGER" + ", "
                    + ConnectionsV2.V2_TEMP_SENSOR_1_FLAG + " INTEGER" + ", "
                    + ConnectionsV2.V2_TEMP_SENSOR_2_FLAG + " INTEGER" + ")"
            );

        }


        /**
         * Both version numbers are ignored, so every version bump runs the same steps. For each
         * late column it checks whether the column exists and appends it with ALTER TABLE if not,
         * then calls onCreate to create any table still missing. Each ALTER has its own try, so
         * one failure, logged as already existing, does not stop the others. A query on a table
         * that is not there yet throws SQLiteException, which the outer handler logs; onCreate
         * then creates that table with every current column.
         */
        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
            // Queries every row only to learn the column names from the cursor; the rows
            // themselves are never stepped through.
            try {
                // adds the columns missing in the communicator table
                Cursor c = _db.query("commconnections", null, null, null, null, null, null);

                // getColumnNames lists the table's current columns in table order, which is all
                // the following checks need.
                String[] tableNames = c.getColumnNames();

                try {
                    // Arrays.toString joins the names as "[_id, mac, name, ...]", and contains
                    // searches that text. The test is therefore a case-sensitive substring search
                    // and is true whenever the name appears anywhere in the list.
                    if (!Arrays.toString(tableNames).contains(CommConnections.V2_COMM_NAME)) {
                        _db.execSQL("ALTER TABLE commconnections ADD " + CommConnections.V2_COMM_NAME + " TEXT ");
                        Log.i("new column", " comm user friendly name is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " comm user friendly name already exists");
                }

                // Closed only after the checks; the cursor served only to supply the names above.
                c.close();
            } catch (SQLiteException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

            // Same pattern for connectionsV2. Each ALTER appends at the end in the order of these
            // blocks, so an upgraded file can have a different column order from a new one. Values
            // in this table are written by name through ContentValues.
            try {
                // adds the columns missing in the connections table
                Cursor c = _db.query(ConnectionsV2.TABLE_NAME, null, null, null, null, null, null);

                // Names read once before any ALTER; columns added by earlier blocks in this pass
                // are not reflected in this array.
                String[] tableNames = c.getColumnNames();

                try {
                    // controllerType is also declared in onCreate, so on a new file this test
                    // finds it and skips the ALTER.
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CONTROLLER_TYPE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CONTROLLER_TYPE + " INTEGER ");
                        Log.i("new column", " controller type is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " controller type already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_ABSOLUTE_LEVEL_SENSOR_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_ABSOLUTE_LEVEL_SENSOR_FLAG + " INTEGER ");
                        Log.i("new column", " absoluteLevelSensorFlag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " absoluteLevelSensorFlag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_ABSOLUTE_LEVEL_SENSOR_FLAG2)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_ABSOLUTE_LEVEL_SENSOR_FLAG2 + " INTEGER ");
                        Log.i("new column", " absoluteLevelSensorFlag2 is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " absoluteLevelSensorFlag2 already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_ABSOLUTE_PRESSURE_SENSOR_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_ABSOLUTE_PRESSURE_SENSOR_FLAG + " INTEGER ");
                        Log.i("new column", " absolutePressureSensorFlag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " absolutePressureSensorFlag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_ABSOLUTE_PRESSURE_SENSOR_FLAG2)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_ABSOLUTE_PRESSURE_SENSOR_FLAG2 + " INTEGER ");
                        Log.i("new column", " absolutePressureSensorFlag2 is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " absolutePressureSensorFlag2 already exists");
                }

                try {
                    // Range minimum for the first analog input, stored as a real value like its
                    // range and offset columns.
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_DM_ANALOG_INPUT1_RANGE_MIN)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_DM_ANALOG_INPUT1_RANGE_MIN + " DOUBLE ");
                        Log.i("new column", " DMAnalogInput1RangeMin is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " DMAnalogInput1RangeMin already exists");
                }

                try {
                    // The version counter column is real-valued here and in onCreate;
                    // createDemoPumps writes 0 into it.
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_INTERNAL_APP_COUNTER_VERSION)) {
                        _db.execSQL("ALTER TABLE " + ConnectionsV2.TABLE_NAME + " ADD " + ConnectionsV2.V2_INTERNAL_APP_COUNTER_VERSION + " DOUBLE ");
                        Log.i("new column", " internalAppVersionCounter is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " internalAppVersionCounter already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_DM_ANALOG_INPUT2_RANGE_MIN)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_DM_ANALOG_INPUT2_RANGE_MIN + " DOUBLE ");
                        Log.i("new column", " DMAnalogInput2RangeMin is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " DMAnalogInput2RangeMin already exists");
                }

                try {
                    // Uses Arrays.asList for an exact element match. The substring test used in
                    // the other blocks would already find "DMAnalogInput2Range" inside
                    // "DMAnalogInput2RangeMin", which the block just above adds, and would then
                    // skip this ALTER.
                    if (!Arrays.asList(tableNames).contains(ConnectionsV2.V2_DM_ANALOG_INPUT2_RANGE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_DM_ANALOG_INPUT2_RANGE + " DOUBLE ");
                        Log.i("new column", " DMAnalogInput2Range is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " DMAnalogInput2Range already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_DM_ANALOG_INPUT2_OFFSET)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_DM_ANALOG_INPUT2_OFFSET + " DOUBLE ");
                        Log.i("new column", " DMAnalogInput2Offset is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " DMAnalogInput2Offset already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_PRESSURE_SENSOR2_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_PRESSURE_SENSOR2_FLAG + " INTEGER ");
                        Log.i("new column", " pressureSensor2Flag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " pressureSensor2Flag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_SMART_PSU_SPEED_LIMIT_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_SMART_PSU_SPEED_LIMIT_FLAG + " INTEGER ");
                        Log.i("new column", " smartPSUSpeedLimitFlag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " smartPSUSpeedLimitFlag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_SMART_PSU_SPEED_LIMIT_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_SMART_PSU_SPEED_LIMIT_VALUE + " DOUBLE ");
                        Log.i("new column", " smartPSUSpeedLimitValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " smartPSUSpeedLimitValue already exists");
                }

                try {
                    // Holds the ordinal of a Global.constantValueSettings value; createDemoPumps
                    // writes NONE's ordinal.
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CONSTANT_SETTING)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CONSTANT_SETTING + " INTEGER ");
                        Log.i("new column", " constantSetting is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " constantSetting already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_SET_POINT_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_SET_POINT_VALUE + " DOUBLE ");
                        Log.i("new column", " setPointValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " setPointValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_STOP_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_STOP_VALUE + " DOUBLE ");
                        Log.i("new column", " stopValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " stopValue already exists");
                }

                try {
                    // The two PID gains are declared FLOAT, which SQLite stores with real affinity
                    // like the DOUBLE columns.
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_PID_KP_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_PID_KP_VALUE + " FLOAT ");
                        Log.i("new column", " pidKpValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " pidKpValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_PID_KI_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_PID_KI_VALUE + " FLOAT ");
                        Log.i("new column", " pidKiValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " pidKiValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_AMOUNT_SETTING)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_AMOUNT_SETTING + " INTEGER ");
                        Log.i("new column", " amountSetting is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " amountSetting already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_AMOUNT_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_AMOUNT_VALUE + " DOUBLE ");
                        Log.i("new column", " amountValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " amountValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_SMART_PSU_SMARTSTART_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_SMART_PSU_SMARTSTART_FLAG + " INTEGER ");
                        Log.i("new column", " smartPSUSmartStartFlag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " smartPSUSmartStartFlag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_SMART_PSU_SMARTSTART_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_SMART_PSU_SMARTSTART_VALUE + " INTEGER ");
                        Log.i("new column", " smartPSUSmartStartValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " smartPSUSmartStartValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_PRESSURE_TDH_OVERRIDE_FLAG2)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_PRESSURE_TDH_OVERRIDE_FLAG2 + " INTEGER ");
                        Log.i("new column", " pressureTDHOverrideFlag2 is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " pressureTDHOverrideFlag2 already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_PRESSURE_WLM_FLAG2)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_PRESSURE_WLM_FLAG2 + " INTEGER ");
                        Log.i("new column", " pressureWLMFlag2 is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " pressureWLMFlag2 already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_MIN_SPEED_CHECK_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_MIN_SPEED_CHECK_FLAG + " INTEGER ");
                        Log.i("new column", " minSpeedCheck is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " minSpeedCheck already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CURRENT_LIMIT_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CURRENT_LIMIT_FLAG + " INTEGER ");
                        Log.i("new column", " currentLimit is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " currentLimit already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_BATTERY_MODE_HIGH_RUN_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_BATTERY_MODE_HIGH_RUN_FLAG + " INTEGER ");
                        Log.i("new column", " batteryModeHighRun is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " batteryModeHighRun already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_STOP_FALSE_FLOW_PREVENTION)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_STOP_FALSE_FLOW_PREVENTION + " INTEGER ");
                        Log.i("new column", " stopFalseFlowPrevention is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " stopFalseFlowPrevention already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CREDIT_MODE_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CREDIT_MODE_FLAG + " INTEGER ");
                        Log.i("new column", " creditMode is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " creditMode already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CURRENT_LIMIT_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CURRENT_LIMIT_VALUE + " DOUBLE ");
                        Log.i("new column", " currentLimitValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " currentLimitValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_MIN_SPEED_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_MIN_SPEED_VALUE + " DOUBLE ");
                        Log.i("new column", " minSpeedValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " minSpeedValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_MIN_SPEED_WAITING_TIME)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_MIN_SPEED_WAITING_TIME + " DOUBLE ");
                        Log.i("new column", " minSpeedWaitingTime is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " minSpeedWaitingTime already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_POWER_LIMIT_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_POWER_LIMIT_FLAG + " INTEGER ");
                        Log.i("new column", " powerLimit is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " powerLimit already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_POWER_LIMIT_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_POWER_LIMIT_VALUE + " DOUBLE ");
                        Log.i("new column", " powerLimitValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " powerLimitValue already exists");
                }

                try {
                    // Holds a Global.source ordinal; createDemoPumps writes INPUT_2's ordinal for
                    // the demo pumps.
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_PRESSURE_CONTROL_SOURCE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_PRESSURE_CONTROL_SOURCE + " INTEGER ");
                        Log.i("new column", " pressureControlSource is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " pressureControlSource already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CONSTANT_VALUE_SOURCE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CONSTANT_VALUE_SOURCE + " INTEGER ");
                        Log.i("new column", " constantValueSource is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " constantValueSource already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_DAILY_AMOUNT_SOURCE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_DAILY_AMOUNT_SOURCE + " INTEGER ");
                        Log.i("new column", " dailyAmountSource is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " dailyAmountSource already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CREDIT_MODE_SOURCE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CREDIT_MODE_SOURCE + " INTEGER ");
                        Log.i("new column", " creditModeSource is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " creditModeSource already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_BINARY_OUPUT_SETTINGS)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_BINARY_OUPUT_SETTINGS + " INTEGER ");
                        Log.i("new column", " binaryOutputSettings is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " binaryOutputSettings already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_AMOUNT_RESET_TIME)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_AMOUNT_RESET_TIME + " INTEGER ");
                        Log.i("new column", " amountResetTime is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " amountResetTime already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_SUNSENSOR_MODIFIER_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_SUNSENSOR_MODIFIER_VALUE + " INTEGER ");
                        Log.i("new column", " sunsensorModifierValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " sunsensorModifierValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_SUNSENSOR_SERIAL_NO)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_SUNSENSOR_SERIAL_NO + " INTEGER ");
                        Log.i("new column", " sunsensorSerialNo is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " sunsensorSerialNo already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_ATMOSPHERIC_POSSIBLE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_ATMOSPHERIC_POSSIBLE + " INTEGER ");
                        Log.i("new column", " atmosphericPossible is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " atmosphericPossible already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_ATMOSPHERIC_INPUT_1_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_ATMOSPHERIC_INPUT_1_FLAG + " INTEGER ");
                        Log.i("new column", " atmosphericInput1 is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " atmosphericInput1 already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_ATMOSPHERIC_INPUT_2_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_ATMOSPHERIC_INPUT_2_FLAG + " INTEGER ");
                        Log.i("new column", " atmosphericInput2 is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " atmosphericInput2 already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_DM_ANALOG_INPUT1_FACTOR)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_DM_ANALOG_INPUT1_FACTOR + " DOUBLE ");
                        Log.i("new column", " DMAnalogInput1Factor is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " DMAnalogInput1Factor already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_DM_ANALOG_INPUT2_FACTOR)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_DM_ANALOG_INPUT2_FACTOR + " DOUBLE ");
                        Log.i("new column", " DMAnalogInput2Factor is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " DMAnalogInput2Factor already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_PRESSURE_CONTROL_DELAY)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_PRESSURE_CONTROL_DELAY + " INTEGER ");
                        Log.i("new column", " pressureControlDelay is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " pressureControlDelay already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_SUNSWITCH_SETTINGS)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_SUNSWITCH_SETTINGS + " INTEGER ");
                        Log.i("new column", " sunswitchSettings is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " sunswitchSettings already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CONSTANT_MAX_STOP_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CONSTANT_MAX_STOP_VALUE + " DOUBLE ");
                        Log.i("new column", " constantMaxStopValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " constantMaxStopValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CONSTANT_MIN_ACCEPT_TIME)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CONSTANT_MIN_ACCEPT_TIME + " INTEGER ");
                        Log.i("new column", " constantMinAcceptTime is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " constantMinAcceptTime already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CONSTANT_MAX_ACCEPT_TIME)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CONSTANT_MAX_ACCEPT_TIME + " INTEGER ");
                        Log.i("new column", " constantMaxAcceptTime is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " constantMaxAcceptTime already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CONSTANT_EVO_SETTINGS)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CONSTANT_EVO_SETTINGS + " INTEGER ");
                        Log.i("new column", " constantEvoSettings is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " constantEvoSettings already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CONSTANT_MIN_RESTART_SETTINGS)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CONSTANT_MIN_RESTART_SETTINGS + " INTEGER ");
                        Log.i("new column", " constantMinRestartSettings is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " constantMinRestartSettings already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CONSTANT_MAX_RESTART_SETTINGS)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CONSTANT_MAX_RESTART_SETTINGS + " INTEGER ");
                        Log.i("new column", " constantMaxRestartSettings is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " constantMaxRestartSettings already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CONSTANT_MIN_RESTART_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CONSTANT_MIN_RESTART_VALUE + " INTEGER ");
                        Log.i("new column", " constantMinRestartValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " constantMinRestartValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CONSTANT_MAX_RESTART_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CONSTANT_MAX_RESTART_VALUE + " INTEGER ");
                        Log.i("new column", " constantMaxRestartValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " constantMaxRestartValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_FLAG + " INTEGER ");
                        Log.i("new column", " pressureInputControl2Flag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " pressureInputControl2Flag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_PRESSURE_SWITCH_CONTROL_2_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_PRESSURE_SWITCH_CONTROL_2_FLAG + " INTEGER ");
                        Log.i("new column", " pressureSwitchControl2Flag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " pressureSwitchControl2Flag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_VALUE1)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_VALUE1 + " DOUBLE ");
                        Log.i("new column", " pressureInputControl2Value1 is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " pressureInputControl2Value1 already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_VALUE2)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_2_VALUE2 + " DOUBLE ");
                        Log.i("new column", " pressureInputControl2Value2 is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " pressureInputControl2Value2 already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_PRESSURE_CONTROL_2_DELAY)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_PRESSURE_CONTROL_2_DELAY + " DOUBLE ");
                        Log.i("new column", " pressureControl2Delay is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " pressureControl2Delay already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_ACTIVATE_UART_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_ACTIVATE_UART_FLAG + " IINTEGER ");
                        Log.i("new column", " activateUartFlag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " activateUartFlag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_SPEED_POTI_1_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_SPEED_POTI_1_FLAG + " IINTEGER ");
                        Log.i("new column", " speedPoti1Flag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " speedPoti1Flag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_SPEED_POTI_2_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_SPEED_POTI_2_FLAG + " IINTEGER ");
                        Log.i("new column", " speedPoti2Flag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " speedPoti2Flag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_SURFACE_PUMP_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_SURFACE_PUMP_FLAG + " IINTEGER ");
                        Log.i("new column", " surfacePumpFlag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " surfacePumpFlag already exists");
                }

                try {
                    // The leasing columns start a later group of additions; they are also at the
                    // end of onCreate's list, after the UART and poti flags.
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_LEASING_MODE_ENABLED)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_LEASING_MODE_ENABLED + " INTEGER ");
                        Log.i("new column", " leasingModeEnabled is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " leasingModeEnabled already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_LEASING_MODE_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_LEASING_MODE_VALUE + " INTEGER ");
                        Log.i("new column", " leasingModeValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " leasingModeValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CURRENT_SWITCH_OFF_ACTIVE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CURRENT_SWITCH_OFF_ACTIVE + " INTEGER ");
                        Log.i("new column", " currentSwitchOffActive is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " currentSwitchOffActive already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CURRENT_SWITCH_OFF_RESET_TRIGGER)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CURRENT_SWITCH_OFF_RESET_TRIGGER + " INTEGER ");
                        Log.i("new column", " currentSwitchOffResetTrigger is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " currentSwitchOffResetTrigger already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CURRENT_SWITCH_OFF_VALUE)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CURRENT_SWITCH_OFF_VALUE + " DOUBLE ");
                        Log.i("new column", " currentSwitchOffValue is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " currentSwitchOffValue already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_RELEASE_CURRENT_SWITCH_LOCK_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_RELEASE_CURRENT_SWITCH_LOCK_FLAG + " INTEGER ");
                        Log.i("new column", " releaseCurrentSwitchOffLockFlag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " releaseCurrentSwitchOffLockFlag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_ANALOG_1_MA_ERROR_ACTIVE_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_ANALOG_1_MA_ERROR_ACTIVE_FLAG + " INTEGER ");
                        Log.i("new column", " analog1MaErrorActiveFlag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " analog1MaErrorActiveFlag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_ANALOG_2_MA_ERROR_ACTIVE_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_ANALOG_2_MA_ERROR_ACTIVE_FLAG + " INTEGER ");
                        Log.i("new column", " analog2MaErrorActiveFlag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " analog2MaErrorActiveFlag already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_CURRENT_SWITCH_OFF_TOLERANCE_TIME)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_CURRENT_SWITCH_OFF_TOLERANCE_TIME + " INTEGER ");
                        Log.i("new column", " currentSwitchOffToleranceTime is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " currentSwitchOffToleranceTime already exists");
                }

                try {
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_TEMP_SENSOR_1_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_TEMP_SENSOR_1_FLAG + " INTEGER ");
                        Log.i("new column", " tempSensor1Flag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " tempSensor1Flag already exists");
                }

                try {
                    // Last of the connection columns; a further column goes after this block and
                    // after tempSensor2Flag in onCreate.
                    if (!Arrays.toString(tableNames).contains(ConnectionsV2.V2_TEMP_SENSOR_2_FLAG)) {
                        _db.execSQL("ALTER TABLE "+ConnectionsV2.TABLE_NAME+" ADD " + ConnectionsV2.V2_TEMP_SENSOR_2_FLAG + " INTEGER ");
                        Log.i("new column", " tempSensor2Flag is created");
                    }
                } catch (Exception e) {
                    Log.i("new column", " tempSensor2Flag already exists");
                }
                // Reached after all blocks, because each block's exception stays inside its own
                // try.
                c.close();
            } catch (SQLiteException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

            // Runs last so that a table whose ALTER section failed for lack of the table is now
            // created with every current column. Existing tables are left as they are by IF NOT
            // EXISTS.
            onCreate(_db);
        }


    }


    /**
     * File name inside the app's database directory, passed to OpenHelper. A compile-time
     * constant, so it is already set when the inner helper's constructor reads it.
     */
    private final String DATABASE_NAME = "pumpscanner_db.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files at the next
     * open. A schema change in onCreate needs a matching step in onUpgrade and a higher number
     * here, or installed copies keep the old layout.
     */
    public static final int DATABASE_VERSION = 75;

    /**
     * Static and shared by every Database instance and by every caller of getDatabase. Each
     * constructor call replaces it with a handle from a new helper, and closeDatabase closes it
     * for all users; it is null until the first Database is built.
     */
    public static SQLiteDatabase db;

    /**
     * US symbols fix the decimal separator to a dot. The rounding steps below format a value with
     * these patterns and immediately parse the text back with Double.parseDouble, which only
     * accepts a dot.
     */
    private DecimalFormat twoDecimal =  new DecimalFormat("0.00", new DecimalFormatSymbols( Locale.US )); //format for two decimal places
    private DecimalFormat oneDecimal =  new DecimalFormat("0.0", new DecimalFormatSymbols( Locale.US )); //format for one decimal places
    /**
     * Rounds to a whole number with DecimalFormat's default half-even rounding, so 123.5 becomes
     * 124 and 124.5 becomes 124.
     */
    private DecimalFormat noDecimal =  new DecimalFormat("###", new DecimalFormatSymbols( Locale.US )); //format for no decimal places
    /**
     * Keeps up to three fraction digits and drops trailing zeros: 12345.6789 becomes 12345.679,
     * and 20000.5 stays 20000.5.
     */
    private DecimalFormat bigNumber =  new DecimalFormat("#.###", new DecimalFormatSymbols( Locale.US )); //format for big values

    /**
     * Optional; while it is null, insertHistoricalData finishes without a callback.
     */
    private LastDataSetListener lastDataSetListener;

    /**
     * Gives static access to the shared handle: null before any Database exists, and closed after
     * closeDatabase until a new instance is built.
     */
    public static SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * getWritableDatabase opens or creates the file and runs onCreate or onUpgrade before
     * returning, so the first construction after an install or version bump does all schema work
     * on the calling thread. If the file cannot be opened, the exception reaches the caller.
     */
    public Database(Context _context) {

        OpenHelper openHelper = new OpenHelper(_context);

        db = openHelper.getWritableDatabase();


    }

    // returns the first integer of the column matching the where clause, -1 if none or on error
    public Integer queryNumber(String table, String cell, String[] param, String[] defs) {
        // -1 stays the result when no row matches, so a stored -1 cannot be told apart from a
        // missing row. insertHistoricalData relies on this -1 to choose between inserting and
        // updating an hourly row.
        Integer itemdata = -1;
        // A null selection means no WHERE clause, so with param null the value comes from the
        // first row of the whole table.
        String selection = null;

        // Builds "p0=d0 AND p1=d1 ..." from the two parallel arrays, pasting the values in as
        // written, so text values must carry their own quotes and defs needs at least as many
        // entries as param. For example, param {year, month} with defs {"23", "05"} gives "year=23
        // AND month=05". This runs before the try, so an index error from a short defs array
        // reaches the caller.
        if (param != null) {
            selection = param[0] + "=" + defs[0];
            if (param.length > 1) {
                for (int i = 1; i < param.length; i++) {
                    selection += " AND " + param[i] + "=" + defs[i];
                }
            }
        }
        try {
            // Selects only the requested column. Without ORDER BY, the row treated as first is
            // whichever row SQLite returns first.
            Cursor c = db.query(
                    table,
                    new String[]{cell},
                    selection,
                    null,
                    null,
                    null,
                    null
            );

            if (c.moveToFirst()) {
                int idx = 0;
                // Index 0 is the single column that was selected.
                itemdata = c.getInt(idx);
            }
            c.close();
        } catch (Exception e) {
            // Any failure, such as an unknown table or column, is reported as -1, the same value
            // as no match.
            return -1;
        }
        return itemdata;
    }

    // returns the number of rows matching the where clause, -1 if none or on error
    public Integer queryCount(String table, String cell, String[] param, String[] defs) {
        // Returns -1 rather than 0 when nothing matches, because the count is only taken after
        // moveToFirst finds a row; three matching rows give 3.
        Integer itemdata = -1;

        String selection = null;

        if (param != null) {
            selection = param[0] + "=" + defs[0];
            if (param.length > 1) {
                for (int i = 1; i < param.length; i++) {
                    selection += " AND " + param[i] + "=" + defs[i];
                }
            }
        }
        try {
            Cursor c = db.query(
                    table,
                    new String[]{cell},
                    selection,
                    null,
                    null,
                    null,
                    null
            );

            if (c.moveToFirst()) {
                // getCount counts every matching row, not just the first.
                itemdata = c.getCount();
            }
            c.close();
        } catch (Exception e) {
            return -1;
        }
        return itemdata;
    }

    // returns the first double of the column matching the where clause, -1 if none, 0 on error
    public Double queryValue(String table, String cell, String[] param, String[] defs) {
        // Returns -1.0 for no row and 0.0 on an error, unlike queryNumber, which uses -1 for both.
        // insertHistoricalData clamps both with Math.max(…, 0), so either means nothing stored
        // yet.
        Double itemdata = -1.0;

        String selection = null;

        if (param != null) {
            selection = param[0] + "=" + defs[0];
            if (param.length > 1) {
                for (int i = 1; i < param.length; i++) {
                    selection += " AND " + param[i] + "=" + defs[i];
                }
            }
        }
        try {
            Cursor c = db.query(
                    table,
                    new String[]{cell},
                    selection,
                    null,
                    null,
                    null,
                    null
            );

            if (c.moveToFirst()) {
                int idx = 0;
                itemdata = c.getDouble(idx);
            }
            c.close();
        } catch (Exception e) {
            // 0.0 on failure cannot be told apart from a stored zero.
            return 0.0;
        }
        return itemdata;
    }

    // returns the first float of the column matching the where clause, -1 if none, 0 on error
    public Float queryFloat(String table, String cell, String[] param, String[] defs) {
        // Same contract as queryValue in float form: -1 when no row matches and 0 when the query
        // fails.
        Float itemdata = -1f;

        String selection = null;

        if (param != null) {
            selection = param[0] + "=" + defs[0];
            if (param.length > 1) {
                for (int i = 1; i < param.length; i++) {
                    selection += " AND " + param[i] + "=" + defs[i];
                }
            }
        }
        try {
            Cursor c = db.query(
                    table,
                    new String[]{cell},
                    selection,
                    null,
                    null,
                    null,
                    null
            );

            if (c.moveToFirst()) {
                int idx = 0;
                itemdata = c.getFloat(idx);
            }
            c.close();
        } catch (Exception e) {
            return 0f;
        }
        return itemdata;
    }

    // returns the first string of the column matching the where clause, empty if none or on error
    public String queryText(String table, String cell, String param, String def) {
        // Returns an empty string when no row matches or the query fails. Only one condition is
        // supported here, unlike the array-based lookups above.
        String itemdata = "";

        String selection = null;

        if (param != null) {
            // The value is pasted in as written, so text needs its own quotes: param "name" with
            // def "'abc'" gives name='abc'.
            selection = param + "=" + def;
        }

        try {
            Cursor c = db.query(
                    table,
                    new String[]{cell},
                    selection,
                    null,
                    null,
                    null,
                    null
            );

            if (c.moveToFirst()) {
                int idx = 0;
                itemdata = c.getString(idx);

            }
            c.close();
        } catch (Exception e) {
            return "";
        }
        return itemdata;
    }

    // returns all strings of the column matching the where clause
    public ArrayList<String> queryArray(String table, String cell, String param, String def, boolean distinct) {

        // Single optional condition built the same way as in queryText.
        String selection = null;

        if (param != null) {
            selection = param + "=" + def;
        }

        try {
            Cursor c = db.query(
                    table,
                    new String[]{cell},
                    selection,
                    null,
                    null,
                    null,
                    null
            );
            // Values are collected in the cursor's row order.
            ArrayList<String> args = new ArrayList<String>();
            // An empty result yields a list holding one null rather than an empty list. An empty
            // list comes back only after an exception, so callers can tell the two cases apart.
            if (c.moveToFirst()) {
                do {
                    // skip duplicates when distinct values are requested
                    if (distinct) {
                        // contains compares with equals, so repeated values, including repeated
                        // nulls, are kept once in first-seen order.
                        if (!args.contains(c.getString(0))) {
                            args.add(c.getString(0));
                        }
                    } else {
                        args.add(c.getString(0));
                    }

                } while (c.moveToNext());

            } else {
                args.add(null);
            }
            c.close();
            return args;
        } catch (Exception e) {
            return new ArrayList<String>();
        }
    }

    // returns all strings of a column
    public String[] queryStringColumn(String table, String cell) {
        // No condition and no try: every row is read, and a query error reaches the caller.
        String selection = null;

        Cursor c = db.query(
                table,
                new String[]{cell},
                selection,
                null,
                null,
                null,
                null
        );

        String[] args;

        // The array is sized from getCount and filled by walking the cursor. A table with no rows
        // gives a one-element array holding an empty string, not an empty array.
        if (c.moveToFirst()) {
            args = new String[c.getCount()];
            int idx = 0;
            args[idx] = c.getString(0);
            while (c.moveToNext()) {
                idx++;
                args[idx] = c.getString(0);
            }
        } else {
            args = new String[]{""};
        }
        c.close();
        return args;
    }

    // returns all integers of a column
    public int[] queryIntegerColumn(String table, String cell) {
        String selection = null;

        Cursor c = db.query(
                table,
                new String[]{cell},
                selection,
                null,
                null,
                null,
                null
        );

        int[] args;

        if (c.moveToFirst()) {
            // Same sizing as the string variant; index 0 is the first row returned.
            args = new int[c.getCount()];
            int idx = 0;
            args[idx] = c.getInt(0);

            while (c.moveToNext()) {
                idx++;
                args[idx] = c.getInt(0);
            }
        } else {
            // -1 marks an empty table, the same marker as in queryNumber, so a single stored -1
            // looks identical.
            args = new int[]{-1};
        }
        c.close();
        return args;
    }

    // returns all doubles of a column
    public double[] queryDoubleColumn(String table, String cell) {
        String selection = null;

        Cursor c = db.query(
                table,
                new String[]{cell},
                selection,
                null,
                null,
                null,
                null
        );

        double[] args;

        if (c.moveToFirst()) {
            // Sized and filled like the integer variant.
            args = new double[c.getCount()];
            int idx = 0;
            args[idx] = c.getDouble(0);
            while (c.moveToNext()) {
                idx++;
                args[idx] = c.getDouble(0);
            }
        } else {
            // A one-element array holding -1 stands for an empty table.
            args = new double[]{-1};
        }
        c.close();
        return args;
    }


    /**
     * Creates database tables for one connection
     * @param _macAddress : Mac Address of practical pump
     */
    public void createDataTables(String _macAddress)
    {
        // generates historical data table for one device
        db.execSQL("CREATE TABLE IF NOT EXISTS " + historicalTableName(_macAddress) + "("
                        + HistoricalData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + HistoricalData.YEAR + " INTEGER, "
                        + HistoricalData.MONTH + " INTEGER, "
                        + HistoricalData.DAY + " INTEGER, "
                        + HistoricalData.HOUR + " INTEGER, "
                        + HistoricalData.MINUTE + " INTEGER, "
                        + HistoricalData.SECOND + " INTEGER, "
                        + HistoricalData.SYSTEM_ON + " INTEGER, "
                        + HistoricalData.OVERLOAD_CURRENT + " INTEGER, "
                        + HistoricalData.SOURCE_LOW + " INTEGER, "
                        + HistoricalData.TANK_FULL + " INTEGER, "
                        + HistoricalData.OVERLOAD_TEMPERATURE + " INTEGER, "
                        + HistoricalData.MOTOR_SPEED + " INTEGER, "
                        + HistoricalData.INPUT_VOLTAGE + " DOUBLE, "
                        + HistoricalData.INPUT_CURRENT + " DOUBLE, "
                        + HistoricalData.MOTOR_CURRENT + " DOUBLE, "
                        + HistoricalData.SPEED_SETTING + " INTEGER, "
                        + HistoricalData.FLOW_RATE + " DOUBLE,"
                        + HistoricalData.TOTAL_DYNAMIC_HEAD + " DOUBLE, "
                        + HistoricalData.CABLE_LOSS + " DOUBLE, "
                        + HistoricalData.PCB_TEMPERATURE + " INTEGER, "
                        + HistoricalData.TIME_INTERVAL + " INTEGER)"
        );

        // reads the existing columns to add the missing ones
        Cursor c = db.query(
                historicalTableName(_macAddress),
                null,
                null,
                null,
                null,
                null,
                null
        );


        // The current column names show which late columns this pump's table lacks. An existing
        // table keeps its columns and only gains missing ones, so calling this method again for a
        // known pump only costs the checks.
        String[] tableNames = c.getColumnNames();

        // Closed right after the names are read; the rows of this query are never stepped through.
        c.close();

        // Each ALTER appends at the end, so the order of the following blocks decides where each
        // column lands in a newly created table: pumpOn right after timeInterval, then
        // irradiationLimitation, and so on. queryHourArray and queryStoredDailyArray read select *
        // rows by Global.HistoricalDataColumns ordinal, so they depend on this order.
        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.PUMP_ON))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PUMP_ON  + " INTEGER ");
                Log.i("new column"," pump on is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," pump on already exists in table"+_macAddress);
        }


        try {
            // Like every block here, a failed ALTER is logged and the next block still runs.
            if(!Arrays.toString(tableNames).contains(HistoricalData.IRRADIATION_LIMITATION))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.IRRADIATION_LIMITATION  + " INTEGER ");
                Log.i("new column"," irradiation limit is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," irradiation limit already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.PRESSURE))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PRESSURE  + " DOUBLE ");
                Log.i("new column"," pressure is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," pressure already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.ADD_ANALOG_1))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ADD_ANALOG_1  + " DOUBLE ");
                Log.i("new column"," addAnalog1 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," addAnalog1 already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.ADD_ANALOG_2))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ADD_ANALOG_2  + " DOUBLE ");
                Log.i("new column"," addAnalog2 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," addAnalog2 already exists in table"+_macAddress);
        }

        try {
            // insertHistoricalData writes 0 into this column for every new sample.
            if(!Arrays.toString(tableNames).contains(HistoricalData.EXPORTED_FLAG))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.EXPORTED_FLAG  + " INTEGER ");
                Log.i("new column"," exportedFlag is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," exportedFlag already exists in table"+_macAddress);
        }


        try {
            // Exact element match: "irradiation" is also part of "irradiationLimitation", added a
            // few blocks earlier, so the substring test would always find it and never add this
            // column.
            if(!Arrays.asList(tableNames).contains(HistoricalData.ACTUAL_IRRADIATION))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ACTUAL_IRRADIATION  + " DOUBLE ");
                Log.i("new column"," irradiation is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," irradiation already exists in table"+_macAddress);
        }

        try {
            // The three PSU voltage columns are added in L1, L2, L3 order, which fixes their
            // positions in a new table.
            if(!Arrays.toString(tableNames).contains(HistoricalData.PSU_VOLTAGE_L1))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PSU_VOLTAGE_L1  + " DOUBLE ");
                Log.i("new column"," psuVoltageL1 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," psuVoltageL1 already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.PSU_VOLTAGE_L2))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PSU_VOLTAGE_L2  + " DOUBLE ");
                Log.i("new column"," psuVoltageL2 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," psuVoltageL2 already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.PSU_VOLTAGE_L3))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PSU_VOLTAGE_L3  + " DOUBLE ");
                Log.i("new column"," psuVoltageL3 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," psuVoltageL3 already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.PSU_GRID_FREQUENCY))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PSU_GRID_FREQUENCY  + " DOUBLE ");
                Log.i("new column"," psuGridFreq is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," psuGridFreq already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.PSU_PCB_TEMPERATURE))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PSU_PCB_TEMPERATURE  + " DOUBLE ");
                Log.i("new column"," psuPcbTemperature is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," psuPcbTemperature already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.PSU_COOL_TEMPERATURE))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PSU_COOL_TEMPERATURE  + " DOUBLE ");
                Log.i("new column"," psuCoolTemperature is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," psuCoolTemperature already exists in table"+_macAddress);
        }


        try {

            // Pressure control and the analog input columns below are part of the same ordered
            // append sequence.
            if(!Arrays.toString(tableNames).contains(HistoricalData.PRESSURE_CONTROL))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PRESSURE_CONTROL  + " INTEGER ");
                Log.i("new column"," pressure control is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," pressure control already exists in table"+_macAddress);
        }

        try {

            if(!Arrays.toString(tableNames).contains(HistoricalData.ANALOG_INPUT_VALUE_1))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ANALOG_INPUT_VALUE_1  + " DOUBLE ");
                Log.i("new column"," analogInputValue1 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," analogInputValue1 already exists in table"+_macAddress);
        }

        try {

            if(!Arrays.toString(tableNames).contains(HistoricalData.ANALOG_INPUT_VALUE_2))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ANALOG_INPUT_VALUE_2  + " DOUBLE ");
                Log.i("new column"," analogInputValue2 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," analogInputValue2 already exists in table"+_macAddress);
        }

        try {

            if(!Arrays.toString(tableNames).contains(HistoricalData.ANALOG_INPUT_SETTINGS_1))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ANALOG_INPUT_SETTINGS_1  + " INTEGER ");
                Log.i("new column"," analogInputSettings1 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," analogInputSettings1 already exists in table"+_macAddress);
        }

        try {

            if(!Arrays.toString(tableNames).contains(HistoricalData.ANALOG_INPUT_SETTINGS_2))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ANALOG_INPUT_SETTINGS_2  + " INTEGER ");
                Log.i("new column"," analogInputSettings2 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," analogInputSettings2 already exists in table"+_macAddress);
        }

        try {

            // Two pump-off reason columns, both stored as integers.
            if(!Arrays.toString(tableNames).contains(HistoricalData.PUMP_OFF_REASON_1))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PUMP_OFF_REASON_1  + " INTEGER ");
                Log.i("new column"," pumpOffReason1 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," pumpOffReason1 already exists in table"+_macAddress);
        }

        try {

            if(!Arrays.toString(tableNames).contains(HistoricalData.PUMP_OFF_REASON_2))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PUMP_OFF_REASON_2  + " INTEGER ");
                Log.i("new column"," pumpOffReason2 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," pumpOffReason2 already exists in table"+_macAddress);
        }

        try {
            // Error bytes 1 to 3 come here; bytes 4 and 5 are appended later, after
            // differentialValue, so their positions are not contiguous.
            if(!Arrays.toString(tableNames).contains(HistoricalData.ERROR_BYTE_1))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ERROR_BYTE_1  + " INTEGER ");
                Log.i("new column"," errorByte1 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," errorByte1 already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.ERROR_BYTE_2))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ERROR_BYTE_2  + " INTEGER ");
                Log.i("new column"," errorByte2 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," errorByte2 already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.ERROR_BYTE_3))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ERROR_BYTE_3  + " INTEGER ");
                Log.i("new column"," errorByte3 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," errorByte3 already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.CREDIT_LEFT))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.CREDIT_LEFT  + " DOUBLE ");
                Log.i("new column"," creditLeft is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," creditLeft already exists in table"+_macAddress);
        }

        try {
            // pwm is appended before pwmTemperature, which comes last of all the historical
            // columns.
            if(!Arrays.toString(tableNames).contains(HistoricalData.PWM))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PWM  + " INTEGER ");
                Log.i("new column"," pwm is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," pwm already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.ATMO_PRESSURE))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ATMO_PRESSURE  + " DOUBLE ");
                Log.i("new column"," atmoPressure is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," atmoPressure already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.WATER_DETECTION))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.WATER_DETECTION  + " INTEGER ");
                Log.i("new column"," waterDetection is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," waterDetection already exists in table"+_macAddress);
        }

        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.DIFFERENTIAL_VALUE))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.DIFFERENTIAL_VALUE  + " DOUBLE ");
                Log.i("new column"," differentialValue is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," differentialValue already exists in table"+_macAddress);
        }


        try {
            // Error bytes 4 and 5 sit near the end of the column list, separate from bytes 1 to 3.
            if(!Arrays.toString(tableNames).contains(HistoricalData.ERROR_BYTE_4))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ERROR_BYTE_4  + " INTEGER ");
                Log.i("new column"," errorByte4 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," errorByte4 already exists in table"+_macAddress);
        }


        try {
            if(!Arrays.toString(tableNames).contains(HistoricalData.ERROR_BYTE_5))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.ERROR_BYTE_5  + " INTEGER ");
                Log.i("new column"," errorByte5 is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," errorByte5 already exists in table"+_macAddress);
        }

        try {
            // Last historical column; a further one belongs after this block and after
            // PWM_TEMPERATURE in HistoricalData, with Global.HistoricalDataColumns kept in step.
            if(!Arrays.toString(tableNames).contains(HistoricalData.PWM_TEMPERATURE))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + historicalTableName(_macAddress) + " ADD " + HistoricalData.PWM_TEMPERATURE  + " DOUBLE ");
                Log.i("new column"," pwmTemperature is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," pwmTemperature already exists in table"+_macAddress);
        }


        // generate statistical data table for every device
        db.execSQL("CREATE TABLE IF NOT EXISTS " + statisticalTableName(_macAddress) + "("
                        + StatisticalData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + StatisticalData.YEAR + " INTEGER, "
                        + StatisticalData.MONTH + " INTEGER, "
                        + StatisticalData.DAY + " INTEGER, "
                        + StatisticalData.HOUR + " INTEGER, "
                        + StatisticalData.OUTPUT + " DOUBLE, "
                        + StatisticalData.RUN_TIME + " INTEGER, "
                        + StatisticalData.NUMBER_STARTS + " INTEGER, "
                        + StatisticalData.NUMBER_TANKFULL + " INTEGER, "
                        + StatisticalData.NUMBER_WELLDRY + " INTEGER, "
                        + StatisticalData.NUMBER_LVD + " INTEGER, "
                        + StatisticalData.NUMBER_TEMPOVERLOAD + " INTEGER, "
                        + StatisticalData.NUMBER_CURRENTOVERLOAD + " INTEGER)"
        );

        // Reads the statistical table's column names in the same way as for the historical table.
        Cursor c1 = db.query(
                statisticalTableName(_macAddress),
                null,
                null,
                null,
                null,
                null,
                null
        );


        // Energy is the only late column, so it is the fourteenth column. This matches
        // StatisticalDataColumns.ENERGY at ordinal 13, which the chart queries read by position.
        String[] tableNames1 = c1.getColumnNames();

        c1.close();

        try {
            // The substring test on the joined names decides whether energy is already present.
            if(!Arrays.toString(tableNames1).contains(StatisticalData.ENERGY))
            {
                //create new Column in corresponding database of the pump
                db.execSQL("ALTER TABLE " + statisticalTableName(_macAddress) + " ADD " + StatisticalData.ENERGY  + " DOUBLE ");
                Log.i("new column"," energy is created");
            }
        }
        catch (Exception e)
        {
            Log.i("new column"," energy already exists in table"+_macAddress);
        }

    }

    /**
     * The prefix plus the address with its colons removed: "AA:BB:CC:DD:EE:FF" gives
     * "historicalAABBCCDDEEFF", and "DEMO_PUMP_ADDRESS" gives "historicalDEMO_PUMP_ADDRESS". The
     * result is pasted unquoted into SQL, so the address must form a valid identifier once its
     * colons are gone; the letter prefix keeps the name from starting with a digit. A null address
     * throws NullPointerException.
     */
    public static String historicalTableName(String _macAddress)
    {
        return HistoricalData.TABLE_NAME + _macAddress.replace(":","");
    }

    /**
     * Same rule with the other prefix, giving "statisticalAABBCCDDEEFF" for the address above, so
     * editConnection can reach both tables from one address.
     */
    public static String statisticalTableName(String _macAddress)
    {
        return StatisticalData.TABLE_NAME + _macAddress.replace(":","");
    }

    /**
     * Stores the historical data sets and sums them up per hour into the statistical table
     *
     * @param _macAddress of the device
     * @param data the data sets read from the pump
     * @param lastDataSet time of the last stored data set, which is skipped
     */
    public void insertHistoricalData(String _macAddress, ArrayList<PumpData> data, String lastDataSet) {

        // Null returns at once. Otherwise the list needs at least one element, because the final
        // timestamp step reads its last entry.
        if(data == null)
        {
            return;
        }

        // Three per-hour accumulators share the same hour key: seconds pumping, output and energy.
        // Both branches below put every key into all three maps, so the maps always hold the same
        // key set. Since sparse arrays keep keys sorted, the same index i then names the same hour
        // in each when they are read with valueAt(i).
        final SparseIntArray timeIntervals = new SparseIntArray();
        final SparseArray<Double> flowRate = new SparseArray<>();
        final SparseArray<Double> energy = new SparseArray<>();

        ContentValues values;

        // One transaction covers the raw inserts, the hourly read-modify-write of the statistics
        // and the timestamp update in the connection row. The lookups through queryNumber and
        // queryValue run on the same connection, so they see rows written earlier in this
        // transaction.
        db.beginTransaction();
        for (int i = 0; i < data.size(); i++)
        {
            // Skips the sample whose time text equals lastDataSet. The text is plain concatenation
            // of the fields, so for int fields 14:03:09 on year 23, month 5, day 7 gives "23/5/7
            // 14:3:9". lastDataSet must be non-null, because equals is called on it.
            if(lastDataSet.equals(data.get(i).year+"/"+data.get(i).month+"/"+data.get(i).day+" "+data.get(i).hour+":"+data.get(i).minute+":"+data.get(i).second)    )
            {
                continue ;
            }

            // Drops samples with a year below 10. This also guarantees the hour key below has at
            // least eight digits, which the later split into two-digit parts relies on.
            if (data.get(i).year < 10)
            {
                continue ;
            }

            // A fresh ContentValues per sample, keyed by HistoricalData names. Some columns take
            // differently named fields: addAnalog1 takes coolTemperature, addAnalog2 takes
            // revolutions, and speedSetting takes rpmPotiPosition.
            values = new ContentValues();
            values.put(HistoricalData.YEAR, data.get(i).year);
            values.put(HistoricalData.MONTH, data.get(i).month);
            values.put(HistoricalData.DAY, data.get(i).day);
            values.put(HistoricalData.HOUR, data.get(i).hour);
            values.put(HistoricalData.MINUTE, data.get(i).minute);
            values.put(HistoricalData.SECOND, data.get(i).second);
            values.put(HistoricalData.SYSTEM_ON, data.get(i).systemOn);
            values.put(HistoricalData.PUMP_ON, data.get(i).pumpOn);
            values.put(HistoricalData.IRRADIATION_LIMITATION, data.get(i).irrlimit);
            values.put(HistoricalData.OVERLOAD_CURRENT, data.get(i).overloadCurrent);
            values.put(HistoricalData.PRESSURE, data.get(i).pressure);
            values.put(HistoricalData.SOURCE_LOW, data.get(i).sourceLow);
            values.put(HistoricalData.TANK_FULL, data.get(i).tankFull);
            values.put(HistoricalData.OVERLOAD_TEMPERATURE, data.get(i).overloadTemperature);
            values.put(HistoricalData.MOTOR_SPEED, data.get(i).motorSpeed);
            values.put(HistoricalData.INPUT_VOLTAGE, data.get(i).inputVoltage);
            values.put(HistoricalData.INPUT_CURRENT, data.get(i).inputCurrent);
            values.put(HistoricalData.MOTOR_CURRENT, data.get(i).motorCurrent);
            values.put(HistoricalData.SPEED_SETTING, data.get(i).rpmPotiPosition);
            values.put(HistoricalData.FLOW_RATE, data.get(i).flowRate);
            values.put(HistoricalData.TIME_INTERVAL, data.get(i).timeInterval);
            values.put(HistoricalData.TOTAL_DYNAMIC_HEAD, data.get(i).totalDynamicHead);
            values.put(HistoricalData.CABLE_LOSS, data.get(i).cableLoss);
            values.put(HistoricalData.PCB_TEMPERATURE, data.get(i).pcbTemperature);
            values.put(HistoricalData.ADD_ANALOG_1, data.get(i).coolTemperature);
            values.put(HistoricalData.ADD_ANALOG_2, data.get(i).revolutions);
            // Each new row starts with its exported flag cleared.
            values.put(HistoricalData.EXPORTED_FLAG, 0);
            values.put(HistoricalData.ACTUAL_IRRADIATION, data.get(i).actIrradiation);
            values.put(HistoricalData.PSU_VOLTAGE_L1, data.get(i).psuVoltL1);
            values.put(HistoricalData.PSU_VOLTAGE_L2, data.get(i).psuVoltL2);
            values.put(HistoricalData.PSU_VOLTAGE_L3, data.get(i).psuVoltL3);
            values.put(HistoricalData.PSU_GRID_FREQUENCY, data.get(i).psuGridFreq);
            values.put(HistoricalData.PSU_PCB_TEMPERATURE, data.get(i).psuPcbTemp);
            values.put(HistoricalData.PSU_COOL_TEMPERATURE, data.get(i).psuCoolTemp);
            values.put(HistoricalData.PRESSURE_CONTROL, data.get(i).pressureControl);
            values.put(HistoricalData.ANALOG_INPUT_VALUE_1, data.get(i).analogInputValue1);
            values.put(HistoricalData.ANALOG_INPUT_VALUE_2, data.get(i).analogInputValue2);
            values.put(HistoricalData.ANALOG_INPUT_SETTINGS_1, data.get(i).analogInputSettings1);
            values.put(HistoricalData.ANALOG_INPUT_SETTINGS_2, data.get(i).analogInputSettings2);
            values.put(HistoricalData.PUMP_OFF_REASON_1, data.get(i).pumpOffReason1);
            values.put(HistoricalData.PUMP_OFF_REASON_2, data.get(i).pumpOffReason2);
            values.put(HistoricalData.ERROR_BYTE_1, data.get(i).errorByte1);
            values.put(HistoricalData.ERROR_BYTE_2, data.get(i).errorByte2);
            values.put(HistoricalData.ERROR_BYTE_3, data.get(i).errorByte3);
            values.put(HistoricalData.CREDIT_LEFT, data.get(i).creditLeft);
            values.put(HistoricalData.PWM, data.get(i).pwm);
            values.put(HistoricalData.ATMO_PRESSURE, data.get(i).atmoPressure);
            values.put(HistoricalData.WATER_DETECTION, data.get(i).waterDetection);
            values.put(HistoricalData.DIFFERENTIAL_VALUE, data.get(i).differentialValue);

            // db.insert reports a failure by returning -1 instead of throwing. The hourly sums
            // below use each sample whether or not its insert succeeded.
            db.insert(historicalTableName(_macAddress), null, values);
            //build up of timeIntervals


            double power = data.get(i).inputVoltage * data.get(i).inputCurrent;
            // Packs the hour into one int as YYMMDDHH for a two-digit year: year 23, month 5, day
            // 7 and hour 14 give 23*1000000 + 5*10000 + 7*100 + 14 = 23050714. Keys sort in date
            // order, so hours are written below oldest first.
            int hourkey = data.get(i).year * 1000000 +
                    data.get(i).month * 10000 +
                    data.get(i).day * 100 +
                    data.get(i).hour;

            // Only samples with pumpOn equal to 1 add to the sums. Run seconds grow by
            // timeInterval, output by flowRate * timeInterval / 3600, and energy by inputVoltage *
            // inputCurrent * timeInterval / 3600. For example, voltage 100 and current 5 over an
            // interval of 60 add 500 * 60 / 3600 = 8.33 to energy. Other samples still register
            // their hour with zero increments, so that hour gets a statistical row.
            if (data.get(i).pumpOn == 1) {

                //onTime for statistic data
                timeIntervals.put(hourkey, timeIntervals.get(hourkey, 0) + data.get(i).timeInterval);

                //flowRate for statistic data
                flowRate.put(hourkey, flowRate.get(hourkey, 0.0) + (data.get(i).flowRate * data.get(i).timeInterval / 3600.0));

                //energy for the statistic data
                energy.put(hourkey, energy.get(hourkey, 0.0) + (power * data.get(i).timeInterval / 3600.0));
            }
            else {
                //onTime for statistic data
                timeIntervals.put(hourkey, timeIntervals.get(hourkey, 0));

                //flowRate for statistic data
                flowRate.put(hourkey, flowRate.get(hourkey, 0.0));

                //energy
                energy.put(hourkey, energy.get(hourkey, 0.0));
            }

        }

        //insert timeIntervals into table
        for (int i = 0; i < timeIntervals.size(); i++) {
            // Loops over the keys of timeIntervals; flowRate and energy hold the same keys, so
            // valueAt(i) in all three refers to this hour.
            String hourkey = String.valueOf(timeIntervals.keyAt(i));
            // Splits the eight-digit key back into two-digit parts: "23050714" gives year "23",
            // month "05", day "07" and hour "14". The leading zeros do not matter in the SQL
            // conditions, because SQLite reads 05 as the number 5.
            String hourYear = hourkey.substring(0, 2);
            String hourMonth = hourkey.substring(2, 4);
            String hourDay = hourkey.substring(4, 6);
            String hourHour = hourkey.substring(6, 8);



            // -1 means this hour has no row yet, which decides below between insert and update;
            // queryNumber also returns -1 if the lookup fails.
            double onTime = queryNumber(statisticalTableName(_macAddress),
                    StatisticalData.RUN_TIME,
                    new String[]{
                            StatisticalData.YEAR,
                            StatisticalData.MONTH,
                            StatisticalData.DAY,
                            StatisticalData.HOUR
                    },
                    new String[]{hourYear, hourMonth, hourDay, hourHour});

            // Either -1 for no row or 0 on failure; the Math.max below turns both into 0 before
            // adding.
            double ltFlowRate = queryValue(statisticalTableName(_macAddress),
                    StatisticalData.OUTPUT,
                    new String[]{
                            StatisticalData.YEAR,
                            StatisticalData.MONTH,
                            StatisticalData.DAY,
                            StatisticalData.HOUR
                    },
                    new String[]{hourYear, hourMonth, hourDay, hourHour});

            // Energy of the existing row, read the same way as output.
            double ltEnergy = queryValue(statisticalTableName(_macAddress),
                    StatisticalData.ENERGY,
                    new String[]{
                            StatisticalData.YEAR,
                            StatisticalData.MONTH,
                            StatisticalData.DAY,
                            StatisticalData.HOUR
                    },
                    new String[]{hourYear, hourMonth, hourDay, hourHour});


            // The row stores the numbers parsed from the key parts, so "05" is stored as 5 and
            // matches the numeric comparison used by the chart queries.
            ContentValues statisticalData = new ContentValues();
            statisticalData.put(StatisticalData.YEAR, Integer.parseInt(hourYear));
            statisticalData.put(StatisticalData.MONTH, Integer.parseInt(hourMonth));
            statisticalData.put(StatisticalData.DAY, Integer.parseInt(hourDay));
            statisticalData.put(StatisticalData.HOUR, Integer.parseInt(hourHour));
            // Stored run time is old plus new seconds, capped at one hour: 3000 already stored
            // plus 900 new gives min(3900, 3600) = 3600. Output and energy are added without a
            // cap.
            statisticalData.put(StatisticalData.RUN_TIME, Math.min(timeIntervals.valueAt(i) + Math.max(onTime, 0), 3600d));
            statisticalData.put(StatisticalData.OUTPUT, flowRate.valueAt(i) + Math.max(ltFlowRate, 0));
            statisticalData.put(StatisticalData.ENERGY, energy.valueAt(i) + Math.max(ltEnergy, 0));

            // -1 means no row existed for this hour, so a new row is inserted. Otherwise the row
            // matching all four parts is overwritten with the summed values.
            if (onTime == -1d) {

                db.insert(statisticalTableName(_macAddress), null, statisticalData);

            } else {
                //update the values
                db.update(
                        statisticalTableName(_macAddress),
                        statisticalData,
                        StatisticalData.YEAR + "=" + Integer.parseInt(hourYear)
                                + " AND " + StatisticalData.MONTH + "=" + Integer.parseInt(hourMonth)
                                + " AND " + StatisticalData.DAY + "=" + Integer.parseInt(hourDay)
                                + " AND " + StatisticalData.HOUR + "=" + Integer.parseInt(hourHour),
                        null
                );
            }
            // Debug trace of each hour written, in the unpadded stored parts.
            Log.d(TAG, "insert hour: " + hourYear + "/" + hourMonth + "/" + hourDay + "/" + hourHour + ":" + "00");

        }

        //store the timestamp of the last data set in the connection
        ContentValues currentTimeStampValues = new ContentValues();
        // Stores the four raw timestamp values of the last list entry, whether or not that entry
        // was skipped above. editConnection updates the row with this BTMacAddress and inserts one
        // when none matches.
        currentTimeStampValues.put(ConnectionsV2.V2_TIMESTAMP_0, data.get(data.size() - 1).timeStamp0);
        currentTimeStampValues.put(ConnectionsV2.V2_TIMESTAMP_1, data.get(data.size() - 1).timeStamp1);
        currentTimeStampValues.put(ConnectionsV2.V2_TIMESTAMP_2, data.get(data.size() - 1).timeStamp2);
        currentTimeStampValues.put(ConnectionsV2.V2_TIMESTAMP_3, data.get(data.size() - 1).timeStamp3);

        editConnection(currentTimeStampValues, _macAddress,false);


        // Marks the transaction successful after every step above, so the samples, the hourly rows
        // and the timestamp are committed together.
        db.setTransactionSuccessful();
        db.endTransaction();
        // Pads minute and second to two digits, so 7 becomes "07".
        DecimalFormat timeformatter = new DecimalFormat("00");
        // With a Byte argument, %02X prints the low eight bits as two hex digits, because
        // Formatter adds 256 to negative byte values; a value that casts to -1 prints as FF. Each
        // byte therefore gives an eight-bit binary string for the slicing below.
        String hextime0 = String.format( "%02X", (byte) data.get(data.size()-1).timeStamp0);
        String hextime1 = String.format( "%02X", (byte) data.get(data.size()-1).timeStamp1);
        String hextime2 = String.format( "%02X", (byte) data.get(data.size()-1).timeStamp2);
        String hextime3 = String.format( "%02X", (byte) data.get(data.size()-1).timeStamp3);

        // decode the packed timestamp bits
        int year = Integer.parseInt(SecurityUtils.convertHexToBinary(hextime0).substring(0, 6),2);
        // Each byte's binary text is read left to right; the year line above takes the first six
        // bits of byte 0. Month is the last two bits of byte 0 followed by the first two of byte
        // 1, plus one: bits 01 and 00 give 0100 = 4, so month 5.
        int month = Integer.parseInt((SecurityUtils.convertHexToBinary(hextime0).substring(6, 8)) +  (SecurityUtils.convertHexToBinary(hextime1).substring(0, 2)),2)+1;
        // Bits 2 to 6 of byte 1 give the day minus one: 00110 is 6, so day 7.
        int day = Integer.parseInt(SecurityUtils.convertHexToBinary(hextime1).substring(2, 7),2)+1;
        // The first four bits of byte 2 give the hour; 0010 is 2.
        int hour = Integer.parseInt(SecurityUtils.convertHexToBinary(hextime2).substring(0, 4),2);
        // Bit 7 of byte 1 set to 1 adds 12 to the hour, so 2 becomes 14.
        if(Integer.parseInt(SecurityUtils.convertHexToBinary(hextime1).substring(7, 8))==1) {
            hour = hour + 12;
        }
        // Minute is the last four bits of byte 2 followed by the first two of byte 3: 0000 and 11
        // give 000011 = 3.
        int minute = Integer.parseInt(SecurityUtils.convertHexToBinary(hextime2).substring(4, 8)+(SecurityUtils.convertHexToBinary(hextime3).substring(0, 2)),2);
        // Second is the last six bits of byte 3: 001001 = 9.
        int second = Integer.parseInt(SecurityUtils.convertHexToBinary(hextime3).substring(2, 8),2);
        // The six-bit year counts from 2000, so 23 becomes 2023.
        year = year + 2000;

        // The text for the listener looks like "2023/5/7, 14:03:09", with minute and second padded
        // and a comma after the date, unlike the unpadded form compared at the top of this method.
        String lastDataFromPump = year + "/" + month + "/" + day + ", " + hour + ":" + timeformatter.format(minute) + ":" + timeformatter.format(second);

        // Runs after the transaction has ended, on the caller's thread.
        if (lastDataSetListener != null) {
            lastDataSetListener.onLastDataSetChanged(lastDataFromPump);
        }
    }

    /**
     * reads the access rights of a device from the white list
     *
     * @param deviceId : ID of bluetooth devices
     * @return : array of the twelve right bytes, null if the device is not listed
     */
    public int[] queryWhiteListRights(int deviceId) {
        // One slot per right-byte column, in column order.
        int[] rights = new int[12];
        // deviceId is an int pasted into the SQL, so the text needs no quoting.
        Cursor c1 = db.rawQuery("select * from " + WhiteList.TABLE_NAME +
                        " where ( " +
                        WhiteList.DEVICE_ID +
                        " = " + deviceId + " ) ",
                null
        );

        // The result of moveToFirst is not used; getCount decides below, and when several rows
        // carry the id only the first one is read.
        c1.moveToFirst();
        if (c1.getCount() > 0) {
            // Columns are read by WhiteListColumns ordinal, so RIGHTBYTE1 is column 2 of the
            // select * row, following the column order in onCreate.
            rights[0] = c1.getInt(WhiteListColumns.RIGHTBYTE1.ordinal());
            rights[1] = c1.getInt(WhiteListColumns.RIGHTBYTE2.ordinal());
            rights[2] = c1.getInt(WhiteListColumns.RIGHTBYTE3.ordinal());
            rights[3] = c1.getInt(WhiteListColumns.RIGHTBYTE4.ordinal());
            rights[4] = c1.getInt(WhiteListColumns.RIGHTBYTE5.ordinal());
            rights[5] = c1.getInt(WhiteListColumns.RIGHTBYTE6.ordinal());
            rights[6] = c1.getInt(WhiteListColumns.RIGHTBYTE7.ordinal());
            rights[7] = c1.getInt(WhiteListColumns.RIGHTBYTE8.ordinal());
            rights[8] = c1.getInt(WhiteListColumns.RIGHTBYTE9.ordinal());
            rights[9] = c1.getInt(WhiteListColumns.RIGHTBYTE10.ordinal());
            rights[10] = c1.getInt(WhiteListColumns.RIGHTBYTE11.ordinal());
            rights[11] = c1.getInt(WhiteListColumns.RIGHTBYTE12.ordinal());

            c1.close();
            return rights;

        } else {
            // Ids above 2000000000 get a second lookup with 2000000000 subtracted, so 2000000123
            // is retried as 123. Ids at or below that bound return null after the first miss.
            if (deviceId > 2000000000) {

                c1 = db.rawQuery("select * from " + WhiteList.TABLE_NAME +
                                " where ( " +
                                WhiteList.DEVICE_ID +
                                " = " + (deviceId - 2000000000) + " ) ",
                        null
                );

                c1.moveToFirst();
                // The second lookup fills the array exactly like the first.
                if (c1.getCount() > 0) {
                    rights[0] = c1.getInt(WhiteListColumns.RIGHTBYTE1.ordinal());
                    rights[1] = c1.getInt(WhiteListColumns.RIGHTBYTE2.ordinal());
                    rights[2] = c1.getInt(WhiteListColumns.RIGHTBYTE3.ordinal());
                    rights[3] = c1.getInt(WhiteListColumns.RIGHTBYTE4.ordinal());
                    rights[4] = c1.getInt(WhiteListColumns.RIGHTBYTE5.ordinal());
                    rights[5] = c1.getInt(WhiteListColumns.RIGHTBYTE6.ordinal());
                    rights[6] = c1.getInt(WhiteListColumns.RIGHTBYTE7.ordinal());
                    rights[7] = c1.getInt(WhiteListColumns.RIGHTBYTE8.ordinal());
                    rights[8] = c1.getInt(WhiteListColumns.RIGHTBYTE9.ordinal());
                    rights[9] = c1.getInt(WhiteListColumns.RIGHTBYTE10.ordinal());
                    rights[10] = c1.getInt(WhiteListColumns.RIGHTBYTE11.ordinal());
                    rights[11] = c1.getInt(WhiteListColumns.RIGHTBYTE12.ordinal());

                    c1.close();
                    return rights;
                } else {
                    c1.close();
                    // null means no row under either id, while a listed device always gets a full
                    // twelve-element array.
                    return null;
                }
            } else {
                c1.close();
                return null;
            }
        }
    }

    /**
     * checks whether a device is listed in the white list, also under the id shifted by its device class
     *
     * @param deviceId : DeviceID of bluetooth devices
     * @param _deviceClass : device class deciding the shifted id
     * @return : true if the device is listed
     */
    public boolean queryWhiteListExisting(int deviceId, int _deviceClass) {
        // Any exception, including one from the second query, makes the answer false.
        try {
           Cursor c1 = db.rawQuery("select * from " + WhiteList.TABLE_NAME +
                            " where ( " +
                            WhiteList.DEVICE_ID +
                            " = " + deviceId + " ) ",
                    null
            );

            c1.moveToFirst();
            // A row under the id as given is enough, whatever the device class.
            if (c1.getCount() > 0) {
                c1.close();
                return true;
            } else {
                // Only device classes 1, 3 and 4 get a second lookup; any other class returns
                // false after the first miss.
                if (_deviceClass != 3 &&
                        _deviceClass != 4 &&
                        _deviceClass != 1) {
                    c1.close();
                    return false;
                } else {
                    // Class 3 adds 1100000000 and class 4 adds 1200000000, so id 123 is retried as
                    // 1100000123 or 1200000123. Class 1 subtracts 2000000000, the same amount
                    // queryWhiteListRights subtracts for large ids.
                    if (_deviceClass == 3) {
                        deviceId = deviceId + 1100000000;
                    } else if (_deviceClass == 4) {
                        deviceId = deviceId + 1200000000;
                    } else if (_deviceClass == 1) {
                        deviceId = deviceId - 2000000000;
                    }
                    c1 = db.rawQuery("select * from " + WhiteList.TABLE_NAME +
                                    " where ( " +
                                    WhiteList.DEVICE_ID +
                                    " = " + deviceId + " ) ",
                            null
                    );

                    c1.moveToFirst();
                    if (c1.getCount() > 0) {
                        c1.close();
                        return true;
                    } else {
                        c1.close();
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    // returns the first integer of the column matching the where clause, 0 if none or on error
    public int queryDeviceId(String table, String cell, String param, String def) {
        // Returns 0, not -1, both when no row matches and when the query fails, so a stored 0
        // looks the same as a missing row.
        int itemdata = 0;

        String selection = null;

        if (param != null) {
            // The single condition is pasted as written, as in queryText.
            selection = param + "=" + def;
        }

        try {
            Cursor c = db.query(
                    table,
                    new String[]{cell},
                    selection,
                    null,
                    null,
                    null,
                    null
            );

            if (c.moveToFirst()) {
                itemdata = c.getInt(0);
            }
            c.close();
        } catch (Exception e) {
            return 0;
        }
        return itemdata;
    }

    // column indices of the tables
    private enum WhiteListColumns {
        /**
         * The ordinal is the position in a select * row of the whitelist table: _ID 0, DEVICE_ID
         * 1, then RIGHTBYTE1 2 up to RIGHTBYTE12 13. The constants must stay in the CREATE order.
         */
        _ID, DEVICE_ID, RIGHTBYTE1, RIGHTBYTE2, RIGHTBYTE3, RIGHTBYTE4, RIGHTBYTE5, RIGHTBYTE6,
        RIGHTBYTE7, RIGHTBYTE8, RIGHTBYTE9, RIGHTBYTE10, RIGHTBYTE11, RIGHTBYTE12;
    }
    /**
     * Positions in a select * row of a statistical table: the thirteen columns of the CREATE in
     * their order, then ENERGY at 13, which createDataTables appends. Another statistical column
     * would go after ENERGY here and in the table.
     */
    private enum StatisticalDataColumns {
        _ID, YEAR, MONTH, DAY, HOUR, OUTPUT, RUN_TIME, NUMBER_STARTS, NUMBER_TANKFULL,
        NUMBER_WELLDRY, NUMBER_LVD, NUMBER_TEMPOVERLOAD, NUMBER_CURRENTOVERLOAD, ENERGY;
    }
    /**
     * Positions in a select * row of commconnections, up to bluetooth_total_8 at 35. v2_comm_name
     * follows at 36 and is not read through this enum.
     */
    private enum CommConnectionsColumns {
        _ID, MAC, NAME, BATTERY_STATE, SOLAR_SUPPLY, DEVICE_TEMPERATURE, NETWORK_CONNECTION,
        SERVER_CONNECTION, GSM_QUALITY, SIM_INSERTED, CORRECT_SIM, PAIRED_DEVICES,
        BLUETOOTH_DEVICE_1, BLUETOOTH_DEVICE_2, BLUETOOTH_DEVICE_3, BLUETOOTH_DEVICE_4,
        BLUETOOTH_DEVICE_5, BLUETOOTH_DEVICE_6, BLUETOOTH_DEVICE_7, BLUETOOTH_DEVICE_8,
        BLUETOOTH_SUCCESS_1, BLUETOOTH_SUCCESS_2, BLUETOOTH_SUCCESS_3, BLUETOOTH_SUCCESS_4,
        BLUETOOTH_SUCCESS_5, BLUETOOTH_SUCCESS_6, BLUETOOTH_SUCCESS_7, BLUETOOTH_SUCCESS_8,
        BLUETOOTH_TOTAL_1, BLUETOOTH_TOTAL_2, BLUETOOTH_TOTAL_3, BLUETOOTH_TOTAL_4,
        BLUETOOTH_TOTAL_5, BLUETOOTH_TOTAL_6, BLUETOOTH_TOTAL_7, BLUETOOTH_TOTAL_8
    }

    /**
     * Static, so shared across instances. queryYearArray clears it and sets it when any month has
     * rows, and getBooleanDataOfYear reports the most recent call from any instance, so it should
     * be read right after that call.
     */
    private static boolean dataOfYear;

    /**
     * Set by queryMonthArray in the same way, for the days of one month.
     */
    private static boolean dataOfMonth;

    /**
     * Set by queryDayArray in the same way, for the hours of one day.
     */
    private static boolean dataOfDay;
    /**
     * read year according to the deviceAddress and return it as an array with the attributes
     * 0: run time in hours,
     * 1: output
     */
    public double[][] queryYearArray(ChartEngine.ChartDatum chartDatum, String deviceAddress, boolean unit) {

        // Row 0 holds run time in hours and row 1 output; there is one slot per month, with
        // January at index 0.
        double[][] values = new double[2][12];
        Output output = new Output(unit, false);
        // Cleared before the loop, so a year with no rows leaves it false.
        dataOfYear = false;
        String sqlQuery;

        for (int m = 0; m < 12; m++)
        {
            try {
                // Rows are matched on the stored year equal to chartDatum.getYear() + 10, so
                // getYear() 13 selects rows with year 23.
                sqlQuery = "select * from " + statisticalTableName(deviceAddress) +
                        " where ( " + StatisticalData.YEAR + " = " + (chartDatum.getYear() + 10) + " ) and ( " +
                        StatisticalData.MONTH + " = " + (m + 1) + " ) ";
                // One query per month, each returning every hourly row of that month.
                Cursor c1 = db.rawQuery(sqlQuery, null);

                c1.moveToFirst();
                if (c1.getCount() > 0) {
                    // Seconds become hours by dividing by 3600: rows of 1800 and 3600 seconds add
                    // up to 0.5 + 1.0 = 1.5.
                    values[0][m] = (double) c1.getInt(StatisticalDataColumns.RUN_TIME.ordinal()) / 3600d;
                    // Each row's output is converted with Output.convertValue before summing,
                    // using the Output built from unit.
                    values[1][m] = output.convertValue(c1.getDouble(StatisticalDataColumns.OUTPUT.ordinal()),
                            Output.ValueType.VOLUME, false);
                    while (c1.moveToNext()) {
                        values[0][m] += (double) c1.getInt(StatisticalDataColumns.RUN_TIME.ordinal()) / 3600d;
                        values[1][m] +=output.convertValue(c1.getDouble(StatisticalDataColumns.OUTPUT.ordinal()),
                                Output.ValueType.VOLUME, false);
                    }
                    // Any month with rows marks the year as having data.
                    dataOfYear = true;

                } else {
                    //no data in this month
                    values[0][m] = 0d;
                    values[1][m] = 0d;
                }
                c1.close();
            } catch (SQLiteException e) {
                Log.e("Database ", "Exception: " + e.getMessage(), e);
                // A failed query stops the loop. Months not yet reached keep the 0 of the new
                // array, and months already filled keep their values.
                break;
            }

        }
        return values;

    }



    public static boolean getBooleanDataOfYear()
    {
        // Reports the flag left by the latest queryYearArray call.
        return dataOfYear;
    }

    /**
     * read the days of one month according to the deviceAddress and return it as an array with the attributes
     * 0: run time in hours,
     * 1: output
     */
    public double[][] queryMonthArray(ChartEngine.ChartDatum chartDatum, String deviceAddress, boolean unit) {

        // 31 slots cover the longest month; slots past the count that SecurityUtils.monthofDay
        // returns stay 0.
        double[][] values = new double[2][31];
        Output output = new Output(unit, false);
        dataOfMonth = false;
        String sqlQuery;

        // The loop bound uses the chart's own year and month, not the +10 year used in the query,
        // and is evaluated again at each test.
        for (int d = 0; d < SecurityUtils.monthofDay(chartDatum.getYear(), chartDatum.getMonth()); d++) {

            try {
                // Index d holds day d + 1; the month is compared as given, without offset.
                sqlQuery = "select * from " + statisticalTableName(deviceAddress) +
                        " where ( " + StatisticalData.YEAR + " = " + (chartDatum.getYear() + 10) + " ) and ( "
                        + StatisticalData.MONTH + " = " + (chartDatum.getMonth()) + " ) and ( "
                        + StatisticalData.DAY + " = " + (d + 1) + " )";

                Cursor c1 = db.rawQuery(sqlQuery, null);
                c1.moveToFirst();

                if (c1.getCount() > 0) {
                    //there are some data points for this day
                    values[0][d] = (double) c1.getInt(StatisticalDataColumns.RUN_TIME.ordinal()) / 3600d;
                    // Output is converted per row and summed, as in the year chart; the run time
                    // above is also in hours.
                    values[1][d] = output.convertValue(c1.getDouble(StatisticalDataColumns.OUTPUT.ordinal()),
                            Output.ValueType.VOLUME, false);

                    while (c1.moveToNext()) {
                        values[0][d] += (double) c1.getInt(StatisticalDataColumns.RUN_TIME.ordinal()) / 3600d;
                        values[1][d] += output.convertValue(c1.getDouble(StatisticalDataColumns.OUTPUT.ordinal()),
                                Output.ValueType.VOLUME, false);
                    }
                    // Any day with rows marks the month as having data.
                    dataOfMonth = true;

                } else {
                    //no data in this day
                    values[0][d] = 0d;
                    values[1][d] = 0d;
                }
                c1.close();

            } catch (SQLiteException e) {
                Log.e("Database ", "Exception: " + e.getMessage(), e);
                // A failed query ends the loop, leaving the remaining days at 0.
                break;
            }
        }
        return values;

    }

    public static boolean getBooleanDataOfMonth()
    {
        // Reports the flag left by the latest queryMonthArray call.
        return dataOfMonth;
    }

    /**
     * returns the daily energy and output of the last days, going back from the datum
     *
     * @param chartDatum to determine the relevant date
     * @param deviceAddress to determine the data by checking the desired device
     * @param unit the unit of the already extracted data
     * @param days the number of days; 7 selects the seven days demo values, others the thirty days ones
     * @param mode demo mode, 0 for real data
     */
    public List<PerformanceDataPoint> queryLastDaysArray(ChartEngine.ChartDatum chartDatum, String deviceAddress,
                                                    boolean unit, int days, int mode)
    {
        // Built for every mode; its arrays are used only when mode is not 0.
        DemoPump demoPump = new DemoPump(mode);
        // ddMMyyyy text is parsed and formatted to step back one day at a time. The explicit
        // English locale keeps the digits plain ASCII for the parseInt calls at the end of the
        // loop.
        SimpleDateFormat prevDay = new SimpleDateFormat("ddMMyyyy", new Locale("en", "US"));
        String sqlQuery;
        List<PerformanceDataPoint> performanceValues = new ArrayList<>();
        // Index days - 1 is the chart day and index 0 the oldest. With 7 days from 3 March 2024,
        // index 0 is 26 February, since 2024 has a 29 February.
        double[][] values = new double[2][days];
        Output output = new Output(unit, false);

        // inputYear is in the form compared with the stored year column; 2000 is added only for
        // the date text.
        int inputYear = chartDatum.getYear() + 10;
        int inputMonth = chartDatum.getMonth();
        int inputDay = chartDatum.getDay();
        Date dt = null;

        // the latest day is stored at the last index
        for (int i = days - 1; i >= 0; i--)
        {
            try {
                // The date text adds 2000 to the stored year: stored 24, month 3 and day 1 give
                // "01032024".
                String year = String.valueOf(inputYear+2000);
                String month = String.format(Constant.LOCALE_US, "%02d", inputMonth);
                String day = String.format(Constant.LOCALE_US, "%02d", inputDay);
                String dateString = day + month + year;
                try {
                    // dt anchors the step back to the previous day at the end of the loop; a parse
                    // failure leaves it null.
                    dt = prevDay.parse(dateString);
                } catch (ParseException e) {
                    Log.e("Database ", "Exception: " + e.getMessage(), e);
                    dt = null;
                }
                // All hourly rows of the day are summed below.
                sqlQuery = "select * from " + statisticalTableName(deviceAddress) +
                        " where ( " + StatisticalData.YEAR + " = " + inputYear + " ) and ( " +
                        StatisticalData.MONTH + " = " + inputMonth + " ) and ( " +
                        StatisticalData.DAY + " = " + inputDay + " )";

                // One query per day walked.
                Cursor c1 = db.rawQuery(sqlQuery, null);

                /* gets database information about hourly generated energy and flow rates */
                c1.moveToFirst();
                // Energy sums the energy column over all hourly rows of the day. Output is
                // converted per row and summed, as in the month chart.
                if (c1.getCount() > 0)
                {
                    values[0][i] = c1.getDouble(StatisticalDataColumns.ENERGY.ordinal());
                    values[1][i] = output.convertValue(c1.getDouble(StatisticalDataColumns.OUTPUT.ordinal()),
                            Output.ValueType.VOLUME, false);
                    while (c1.moveToNext()) {
                        values[0][i] += c1.getDouble(StatisticalDataColumns.ENERGY.ordinal());
                        values[1][i] += output.convertValue(c1.getDouble(StatisticalDataColumns.OUTPUT.ordinal()),
                                Output.ValueType.VOLUME, false);
                    }

                } else {
                    /* sets the values of days without data to 0 */
                    values[0][i] = 0.0;
                    values[1][i] = 0.0;
                }

                // Output is rounded by size: 3.14159 gives 3.14, 42.37 gives 42.4, 1234.5 gives
                // 1234 under half-even rounding, and 12345.6789 gives 12345.679. Energy is left
                // unrounded.
                if (values[1][i] < 9.5d) {
                    values[1][i] = Double.parseDouble(twoDecimal.format(values[1][i]));
                } else if (values[1][i] >= 9.5 && values[1][i] < 99.5) {
                    values[1][i] = Double.parseDouble(oneDecimal.format(values[1][i]));
                } else if (values[1][i] >= 99.5 && values[1][i] < 9999.5) {
                    values[1][i] = Double.parseDouble(noDecimal.format(values[1][i]));
                } else {
                    values[1][i] = Double.parseDouble(bigNumber.format(values[1][i]));
                }
                // In demo mode, the stored values are replaced after rounding by DemoPump's arrays
                // at index i, so those arrays need at least days entries. Any days value other
                // than 7 uses the thirty-day arrays.
                if (mode != 0) {
                    if (days == 7) {
                        values[0][i] = demoPump.getSevenDaysEnergy()[i];
                        values[1][i] = demoPump.getSevenDaysOutput()[i];
                    } else {
                        values[0][i] = demoPump.getThirtyDaysEnergy()[i];
                        values[1][i] = demoPump.getThirtyDaysOutput()[i];
                    }
                }
                // Closed before the point is built; the values are already copied into the array.
                c1.close();
                //change between metric and US
                String unit_of_data_Metric_US = "Flow [" + output.outputString(0.0, Output.ValueType.VOLUME, false, true) + "]";

                // PerformanceDataPoint takes output before energy. The list grows newest first,
                // the reverse of the array's order, and the unit label comes from Output's text
                // for a zero volume.
                PerformanceDataPoint performanceValue1 = new PerformanceDataPoint(dateString,
                        values[1][i],
                        values[0][i],
                        unit_of_data_Metric_US);

                performanceValues.add(performanceValue1);

            } catch (SQLiteException e) {
                Log.e("Database ", "Exception: " + e.getMessage(), e);
                // A query failure ends the walk with the days collected so far.
                break;
            }
            //update the datum after each step of loop
            Calendar cal = Calendar.getInstance();
            // Calendar handles month and year changes: 01032024 minus one day is 29022024, and
            // 01012024 gives 31122023.
            cal.setTime(dt);
            cal.add(Calendar.DATE, -1);
            String date = prevDay.format(cal.getTime());
            // The next day, month and year are read back from the ddMMyyyy text, with 2000
            // subtracted to return the year to stored form.
            inputDay = Integer.parseInt(date.substring(0, 2));
            inputMonth = Integer.parseInt(date.substring(2, 4));
            inputYear = Integer.parseInt(date.substring(4, 8))-2000;

        }

        return performanceValues;
    }

    /**
     * Returns one point per day of the chart's month, day 1 first, with the day's summed energy
     * and rounded output. Days without rows give zeros, and a nonzero mode replaces both values
     * with DemoPump's thirty-day arrays at index day - 1.
     */
    public List<PerformanceDataPoint> queryOneMonthArray(ChartEngine.ChartDatum chartDatum, String deviceAddress,
                                                         boolean unit, int mode)
    {
        DemoPump demoPump = new DemoPump(mode);
        String sqlQuery;
        List<PerformanceDataPoint> performanceValues = new ArrayList<>();
        // Sized by SecurityUtils.monthofDay for the chart's year and month; the loop uses the same
        // bound, so every slot is written.
        double[][] values = new double[2][SecurityUtils.monthofDay(chartDatum.getYear(), chartDatum.getMonth())];
        Output output = new Output(unit, false);

        // Same +10 year form as the other chart queries; 2000 is added only for the date text.
        int inputYear = chartDatum.getYear() + 10;
        int inputMonth = chartDatum.getMonth();

        for (int i = 0; i < SecurityUtils.monthofDay(chartDatum.getYear(), chartDatum.getMonth()); i++) {
            try {
                String year = String.valueOf(inputYear + 2000);
                String month = String.format(Constant.LOCALE_US, "%02d", inputMonth);
                String day = String.format(Constant.LOCALE_US, "%02d", i + 1);
                // Date text as ddMMyyyy, for example "05032024" for day 5.
                String dateString = day + month + year;
                sqlQuery = "select * from " + statisticalTableName(deviceAddress) +
                        " where ( " + StatisticalData.YEAR + " = " + inputYear + " ) and ( " +
                        StatisticalData.MONTH + " = " + inputMonth + " ) and ( " +
                        StatisticalData.DAY + " = " + (i + 1) + " )";

                Cursor c1 = db.rawQuery(sqlQuery, null);

                c1.moveToFirst();
                // Sums energy and converted output over the day's hourly rows, as
                // queryLastDaysArray does.
                if (c1.getCount() > 0)
                {
                    values[0][i] = c1.getDouble(StatisticalDataColumns.ENERGY.ordinal());
                    values[1][i] = output.convertValue(c1.getDouble(StatisticalDataColumns.OUTPUT.ordinal()),
                            Output.ValueType.VOLUME, false);
                    while (c1.moveToNext()) {
                        values[0][i] += c1.getDouble(StatisticalDataColumns.ENERGY.ordinal());
                        values[1][i] += output.convertValue(c1.getDouble(StatisticalDataColumns.OUTPUT.ordinal()),
                                Output.ValueType.VOLUME, false);
                    }

                } else {
                    values[0][i] = 0.0;
                    values[1][i] = 0.0;
                }
                // Same size-based rounding of output as in queryLastDaysArray.
                if (values[1][i] < 9.5d) {
                    values[1][i] = Double.parseDouble(twoDecimal.format(values[1][i]));
                } else if (values[1][i] >= 9.5 && values[1][i] < 99.5) {
                    values[1][i] = Double.parseDouble(oneDecimal.format(values[1][i]));
                } else if (values[1][i] >= 99.5 && values[1][i] < 9999.5) {
                    values[1][i] = Double.parseDouble(noDecimal.format(values[1][i]));
                } else {
                    values[1][i] = Double.parseDouble(bigNumber.format(values[1][i]));
                }
                // The thirty-day demo arrays are read at day - 1, so they need as many entries as
                // the month has days, up to 31.
                if (mode != 0) {
                    values[0][i] = demoPump.getThirtyDaysEnergy()[i];
                    values[1][i] = demoPump.getThirtyDaysOutput()[i];
                }

                c1.close();
                String unit_of_data_Metric_US = "Flow [" + output.outputString(0.0, Output.ValueType.VOLUME, false, true) + "]";
                PerformanceDataPoint performanceValue1 = new PerformanceDataPoint(dateString,
                        values[1][i],
                        values[0][i],
                        unit_of_data_Metric_US);

                // Points are appended in day order, oldest first, unlike queryLastDaysArray.
                performanceValues.add(performanceValue1);

            } catch (SQLiteException e) {
                Log.e("Database ", "Exception: " + e.getMessage(), e);
                // A failed query stops the list at the days already added.
                break;
            }
        }
        return performanceValues;

    }


    /**
     * returns the monthly energy and output of all stored months, from the latest back to the first one;
     * demo values when no data is stored
     */
    public List<PerformanceDataPoint> queryAllDaysArray(String deviceAddress, boolean unit, int mode)
    {
        // MMyyyy text both labels each point and drives the month-by-month walk back.
        SimpleDateFormat prevDay = new SimpleDateFormat("MMyyyy", new Locale("en", "US"));
        List<PerformanceDataPoint> performanceValues = new ArrayList<>();
        Output output = new Output(unit, false);

        String sqlQuery;
        boolean cell = true;
        int inputYear, inputMonth;
        Date dt = null;
        double energy = 0;
        double output1 = 0;

        // Reads every row once, only to find the first and last months.
        sqlQuery = "select * from " + statisticalTableName(deviceAddress);
        // The whole method runs inside one transaction, opened here and ended after both branches,
        // although it only reads.
        db.beginTransaction();
        Cursor c1 = db.rawQuery(sqlQuery,null);
        c1.moveToFirst();

        // With rows present, real data is listed; otherwise the else branch may add demo months.
        if(c1.getCount() > 0 )
        {
            // the first stored month ends the loop
            int firstYear = c1.getInt(StatisticalDataColumns.YEAR.ordinal());
            // The first row the query returns gives the month at which the walk stops; the last
            // row, read below, gives the month it starts from.
            int firstMonth = c1.getInt(StatisticalDataColumns.MONTH.ordinal());
            String year = String.valueOf(firstYear+2000);
            String dateString = String.format(Constant.LOCALE_US, "%02d", firstMonth) + year;

            try {
                dt = prevDay.parse(dateString);
            } catch (ParseException e) {
                Log.e("Database ", "Exception: " + e.getMessage(), e);
            }
            // The last row's year and month are the starting point of the walk back.
            c1.moveToLast();
            inputYear = c1.getInt(StatisticalDataColumns.YEAR.ordinal());
            inputMonth = c1.getInt(StatisticalDataColumns.MONTH.ordinal());
            c1.close();
            // Walks back one month per step, adding a point for every month passed, even one
            // without rows, and stops after the first row's month. From 02/2023 back to 11/2022
            // this yields 022023, 012023, 122022 and 112022.
            while(cell) {
                try {
                    year = String.valueOf(inputYear + 2000);
                    String month = String.format(Constant.LOCALE_US, "%02d", inputMonth);
                    dateString = month + year;
                    try {
                        dt = prevDay.parse(dateString);
                    } catch (ParseException e) {
                        Log.e("Database ", "Exception: " + e.getMessage(), e);
                    }
                    // One query per month, matching all hourly rows of that month.
                    sqlQuery = "select * from " + statisticalTableName(deviceAddress) +
                            " where ( " + StatisticalData.YEAR + " = " + inputYear +
                            " ) and ( " + StatisticalData.MONTH + " = " + inputMonth + " )";

                    c1 = db.rawQuery(sqlQuery, null);

                    // Reset each step, so a month without rows gives a point of zeros.
                    energy = 0;
                    output1 = 0;
                    c1.moveToFirst();
                    if (c1.getCount() > 0) {
                        energy = c1.getDouble(StatisticalDataColumns.ENERGY.ordinal());
                        output1 = output.convertValue(c1.getDouble(StatisticalDataColumns.OUTPUT.ordinal()),
                                Output.ValueType.VOLUME, false);
                        while (c1.moveToNext()) {
                            energy += c1.getDouble(StatisticalDataColumns.ENERGY.ordinal());
                            output1 += output.convertValue(c1.getDouble(StatisticalDataColumns.OUTPUT.ordinal()),
                                    Output.ValueType.VOLUME, false);
                        }
                    }
                    // Same size-based rounding as the daily lists; energy is left unrounded.
                    if (output1 < 9.5d) {
                        output1 = Double.parseDouble(twoDecimal.format(output1));
                    } else if (output1 >= 9.5 && output1 < 99.5) {
                        output1 = Double.parseDouble(oneDecimal.format(output1));
                    } else if (output1 >= 99.5 && output1 < 9999.5) {
                        output1 = Double.parseDouble(noDecimal.format(output1));
                    } else {
                        output1 = Double.parseDouble(bigNumber.format(output1));
                    }
                    c1.close();
                    //change between metric and US
                    String unit_of_data_Metric_US = "Flow [" + output.outputString(0.0, Output.ValueType.VOLUME, false, true) + "]";

                    // dateString is MMyyyy here, for example "022023", and output comes before
                    // energy as in the other lists.
                    PerformanceDataPoint performanceValue1 = new PerformanceDataPoint(dateString,
                            output1,
                            energy,
                            unit_of_data_Metric_US);

                    performanceValues.add(performanceValue1);


                }catch (SQLiteException e) {
                    // The cursor is closed before leaving the loop on a query error.
                    c1.close();
                    Log.e("Database ", "Exception: " + e.getMessage(), e);
                    break;
                }
                //update the datum after each step of loop
                if(inputYear == firstYear && inputMonth == firstMonth){
                    cell = false;
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(dt);
                // Calendar steps across year ends: 01/2023 minus one month is 12/2022.
                cal.add(Calendar.MONTH, -1);
                String date = prevDay.format(cal.getTime());
                inputMonth = Integer.parseInt(date.substring(0, 2));
                inputYear = Integer.parseInt(date.substring(2, 6)) - 2000;
            }

        }
        else {
            // With no stored rows, modes 1 and 3, and mode 4, fill seven made-up months; any other
            // mode returns an empty list.
            c1.close();

        Calendar cal = Calendar.getInstance();
        Random rn = new Random();

        // Modes 1 and 3 give output random + 300, from 300 to 599, and energy random * 100 +
        // 250000, from 250000 to 279900. The points cover the current month and the six before it,
        // newest first.
        if(mode == 1 || mode == 3) {
            for(int i = 0; i < 7;i++) {
                int random = rn.nextInt(300);
                String date;
                date = prevDay.format(cal.getTime());
                // The year part of the MMyyyy text as a plain number, for example "2024"; with the
                // month it gives labels such as "032024".
                String twoyear = String.valueOf(Integer.parseInt(date.substring(2, 6)));
                String month = String.format(Constant.LOCALE_US, "%02d", Integer.parseInt(date.substring(0, 2)));
                String dateString = month + twoyear;
                String unit_of_data_Metric_US = "Flow [" + output.outputString(0.0, Output.ValueType.VOLUME, false, true) + "]";
                PerformanceDataPoint performanceValue1 = new PerformanceDataPoint(dateString,
                        random+300,
                        random*100+250000,
                        unit_of_data_Metric_US);
                // add(i, …) on a list that started empty appends, so the order stays newest first.
                performanceValues.add(i,performanceValue1);
                cal.add(Calendar.MONTH, -1);
            }
        } else if(mode == 4) {
            // Mode 4 uses larger ranges: output from 3000 to 4999 and energy from 1600000 to
            // 1799900.
            for(int i = 0; i < 7;i++) {
                int random = rn.nextInt(2000);
                String date;
                date = prevDay.format(cal.getTime());
                String twoyear = String.valueOf(Integer.parseInt(date.substring(2, 6)));
                String month = String.format(Constant.LOCALE_US, "%02d", Integer.parseInt(date.substring(0, 2)));
                String dateString = month + twoyear;
                String unit_of_data_Metric_US = "Flow [" + output.outputString(0.0, Output.ValueType.VOLUME, false, true) + "]";
                PerformanceDataPoint performanceValue1 = new PerformanceDataPoint(dateString,
                        random+3000,
                        random*100+1600000,
                        unit_of_data_Metric_US);
                performanceValues.add(i,performanceValue1);
                cal.add(Calendar.MONTH, -1);
            }
         }
        }

        // Commits the read-only transaction opened at the start; both branches reach this point.
        db.setTransactionSuccessful();
        db.endTransaction();
        return  performanceValues;
    }

    /**
     * fills the array according to the given date with the statistical hour data of the device
     * 0: run time in minutes, or energy if andEnergy is set,
     * 1: output
     *
     * @param data1 : date
     * @param data2 : mac address of the device
     * @return : 2 dimensional array with the daily statistical data
     */
    public double[][] queryDayArray(ChartEngine.ChartDatum data1, String data2, boolean unit, boolean andEnergy) {
        // One slot per hour of the day, hour 0 at index 0.
        double[][] values = new double[2][24];
        Output output = new Output(unit, false);
        // Cleared before the loop, so a day without rows leaves it false.
        dataOfDay = false;
        String sqlQuery;

        for (int i = 0; i < 24; i++)
        {
            try {
                // One query per hour, matching the stored year as getYear() + 10 together with
                // month, day and hour i.
                sqlQuery = "select * from " + statisticalTableName(data2) +
                        " where ( " + StatisticalData.YEAR + " = " + (data1.getYear() + 10) +
                        " ) and ( " + StatisticalData.MONTH + " = " + (data1.getMonth()) + " ) and ( "
                        + StatisticalData.DAY + " = " + (data1.getDay()) + " ) and ( "
                        + StatisticalData.HOUR + " = " + (i) + " )";

                Cursor c1 = db.rawQuery(sqlQuery, null);
                c1.moveToFirst();

                if (c1.getCount() > 0) {
                    // andEnergy picks the energy column. Otherwise run seconds are divided by 60,
                    // so 1800 seconds gives 30 minutes.
                    if (andEnergy) {
                        values[0][i] = c1.getDouble(StatisticalDataColumns.ENERGY.ordinal());
                    } else {
                        values[0][i] = (double) c1.getInt(StatisticalDataColumns.RUN_TIME.ordinal()) / 60d;
                    }
                    values[1][i] = output.convertValue(c1.getDouble(StatisticalDataColumns.OUTPUT.ordinal()),
                            Output.ValueType.VOLUME, false);
                    while (c1.moveToNext()) {
                        if (andEnergy) {
                            values[0][i] += c1.getDouble(StatisticalDataColumns.ENERGY.ordinal());
                        } else {
                            values[0][i] += (double) c1.getInt(StatisticalDataColumns.RUN_TIME.ordinal()) / 60d;
                        }
                        values[1][i] += output.convertValue(c1.getDouble(StatisticalDataColumns.OUTPUT.ordinal()),
                                Output.ValueType.VOLUME, false);
                    }
                    // Any hour with rows marks the day as having data.
                    dataOfDay = true;

                } else {
                    values[0][i] = 0d;
                    values[1][i] = 0d;
                }
                c1.close();

            } catch (SQLiteException e) {
                Log.e("Database ", "Exception: " + e.getMessage(), e);
                // A failed query leaves the remaining hours at 0.
                break;
            }
        }
        return values;

    }

    // data of day available?
    public static boolean getBooleanDataOfDay ()
    {
        // Reports the flag left by the latest queryDayArray call.
        return dataOfDay;
    }


    /**
     * fills the array dateHour according to the given datum Object and string with the mac address,
     * with the historical data of the hour
     *
     * @param dataType             : determines the requested data type (contained in class Output)
     * @param expectedUnitType : fits the unit for the system of data presentation
     * @param datum                : date to determine the hour
     * @param deviceMacAddress     : the tested device mac address
     * @return : array with the seconds of the hour, contains the values of the given dataType in the hour
     */
    public double[] queryHourArray(Global.HistoricalDataColumns dataType, Output.ValueType expectedUnitType,
                                   ChartEngine.ChartDatum datum, String deviceMacAddress, boolean systOfUnit) {

        // One slot per second of the hour, at index minute * 60 + second, so a sample at 12:30
        // goes to slot 750. -1 marks seconds without a sample.
        double[] dateHour = new double[60 * 60];
        Arrays.fill(dateHour, -1d);
        Output output = new Output(systOfUnit, false);

        try {
            // Selects every sample of the requested hour, matching the stored year as getYear() +
            // 10.
            String sqlQuery = "select * from " + historicalTableName(deviceMacAddress) + " where ( " +
                    HistoricalData.YEAR + " = " + (datum.getYear() + 10) + " ) and ( " +
                    HistoricalData.MONTH + " = " + datum.getMonth() + " ) and ( " +
                    HistoricalData.DAY + " = " + datum.getDay() + " ) and ( " +
                    HistoricalData.HOUR + " = " + datum.getHour() + " ) ";

            Cursor c1 = db.rawQuery(sqlQuery, null);
            c1.moveToFirst();

            int index;

            if (c1.getCount() > 0) {
                // dataType.ordinal() serves as the column position in the select * row, so
                // Global.HistoricalDataColumns must list the historical columns in table order;
                // MINUTE and SECOND positions come from the same enum.
                index = c1.getInt(Global.HistoricalDataColumns.MINUTE.ordinal()) * 60 + c1.getInt(Global.HistoricalDataColumns.SECOND.ordinal());
                dateHour[index] = output.convertValue(c1.getDouble(dataType.ordinal()), expectedUnitType, false);

                while (c1.moveToNext()) {
                    index = c1.getInt(Global.HistoricalDataColumns.MINUTE.ordinal()) * 60 + c1.getInt(Global.HistoricalDataColumns.SECOND.ordinal());
                    dateHour[index] = output.convertValue(c1.getDouble(dataType.ordinal()), expectedUnitType, false);
                    // Stops after the row for 59:59, the last slot of the hour.
                    if ((c1.getInt(Global.HistoricalDataColumns.MINUTE.ordinal()) == 59) && (c1.getInt(Global.HistoricalDataColumns.SECOND.ordinal())) == 59) {
                        break;
                    }
                }
                // With at most 60 rows and a positive last value, the first 60 slots, minute 0,
                // all take the value of the last row written. For example, 12 rows ending with 3.2
                // at 55:00 set slots 0 to 59 to 3.2.
                if(c1.getCount() <= 60 && dateHour[index] > 0) {
                    for (int s = 0; s < 60; s++) {
                        dateHour[s] = dateHour[index];
                    }
                }
            }
            c1.close();
        }catch (SQLiteException e) {
            // On a query error, the slots filled so far are returned and the rest stay -1.
            Log.e("Database ", "Exception: " + e.getMessage(), e);
        }

        return dateHour;
    }


    /**
     * fills the List items according to the given date, with the historical data of the hour of its mac
     */
    public List<StoredDataPoint> queryStoredDailyArray(ChartEngine.ChartDatum datum, String deviceMacAddress, boolean systOfUnit) {

        // Stays empty when the hour has no rows or the query fails.
        List<StoredDataPoint> itemlist = new ArrayList<StoredDataPoint>();
        Output output = new Output(systOfUnit, false);
        try {
            String sqlQuery = "select * from " + historicalTableName(deviceMacAddress) + " where ( " +
                    HistoricalData.YEAR + " = " + (datum.getYear() + 10) + " ) and ( " +
                    HistoricalData.MONTH + " = " + datum.getMonth() + " ) and ( " +
                    HistoricalData.DAY + " = " + datum.getDay() + " ) and ( " +
                    HistoricalData.HOUR + " = " + datum.getHour() + " ) ";

            Cursor c1 = db.rawQuery(sqlQuery, null);
            c1.moveToFirst();

            String time;

            // Each row becomes four items in fixed order, voltage, current, flow and speed. Each
            // item carries its converted value in its own slot with zeros in the others, so an
            // hour of 10 rows gives 40 items.
            if (c1.getCount() > 0) {
                // Time text is unpadded, for example "14:3:9" for 14:03:09.
                time =  c1.getInt(Global.HistoricalDataColumns.HOUR.ordinal()) + ":" +
                        c1.getInt(Global.HistoricalDataColumns.MINUTE.ordinal()) + ":" +
                        c1.getInt(Global.HistoricalDataColumns.SECOND.ordinal());
                StoredDataPoint item1 = new StoredDataPoint(
                        "voltage",
                        time,
                        output.convertValue(c1.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()),
                                Output.ValueType.VOLTAGE_DC, false),
                        0d,
                        0d,
                        0d,
                        0d);
                itemlist.add(item1);

                StoredDataPoint item2 = new StoredDataPoint(
                        "current",
                        time,
                        0d,
                        output.convertValue(c1.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal()),
                                Output.ValueType.CURRENT_DC, false),
                        0d,
                        0d,
                        0d);
                itemlist.add(item2);

                StoredDataPoint item3 = new StoredDataPoint(
                        "flow",
                        time,
                        0d,
                        0d,
                        output.convertValue(c1.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal()),
                                Output.ValueType.FLOW_RATE, false),
                        0d,
                        0d);
                itemlist.add(item3);

                StoredDataPoint item4 = new StoredDataPoint(
                        "speed",
                        time,
                        0d,
                        0d,
                        0d,
                        output.convertValue(c1.getDouble(Global.HistoricalDataColumns.MOTOR_SPEED.ordinal()),
                                Output.ValueType.ROTATIONAL_SPEED, false), 0d);
                itemlist.add(item4);

                // Following rows repeat the same four items in the same order.
                while (c1.moveToNext()) {
                    time = c1.getInt(Global.HistoricalDataColumns.HOUR.ordinal()) + ":" +
                            c1.getInt(Global.HistoricalDataColumns.MINUTE.ordinal()) + ":" +
                            c1.getInt(Global.HistoricalDataColumns.SECOND.ordinal());
                    item1 = new StoredDataPoint(
                            "voltage",
                            time,
                            output.convertValue(c1.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()),
                                    Output.ValueType.VOLTAGE_DC, false),
                            0d,
                            0d,
                            0d,
                            0d);
                    itemlist.add(item1);

                    item2 = new StoredDataPoint(
                            "current",
                            time,
                            0d,
                            output.convertValue(c1.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal()),
                                    Output.ValueType.CURRENT_DC, false),
                            0d,
                            0d,
                            0d);
                    itemlist.add(item2);

                    item3 = new StoredDataPoint(
                            "flow",
                            time,
                            0d,
                            0d,
                            output.convertValue(c1.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal()),
                                    Output.ValueType.FLOW_RATE, false),
                            0d,
                            0d);
                    itemlist.add(item3);

                    item4 = new StoredDataPoint(
                            "speed",
                            time,
                            0d,
                            0d,
                            0d,
                            output.convertValue(c1.getDouble(Global.HistoricalDataColumns.MOTOR_SPEED.ordinal()),
                                    Output.ValueType.ROTATIONAL_SPEED, false), 0d);
                    itemlist.add(item4);
                }
            }
            c1.close();
        }catch (SQLiteException e) {
            // On a query error, the items collected so far are returned.
            Log.e("Database ", "Exception: " + e.getMessage(), e);
        }
        return itemlist;
    }



    /**
     * returns a bundle with the stored commConnections data for the given commAddress
     */
    public Bundle queryCommunicatorStoredData(String _commAddress) {
        // Keys are fixed strings that readers of the bundle look up, so renaming one changes what
        // they find.
        Bundle bundle = new Bundle();
        // load the stored data of the communicator
        Cursor cursor = db.rawQuery("select * from " + CommConnections.TABLE_NAME +
                        " where ( " +
                        CommConnections.MAC +
                        " = ? )",
                new String[]{_commAddress}
        );
        // Expects a stored row for _commAddress, which is bound as a ? argument; the first
        // matching row is read, with columns taken by CommConnectionsColumns position.
        cursor.moveToFirst();

        // Status values are copied as stored, without conversion.
        bundle.putInt("commActualBatteryStatus",
                cursor.getInt(CommConnectionsColumns.BATTERY_STATE.ordinal()));

        bundle.putDouble("commActualOpenCircuitVoltage",
                cursor.getDouble(CommConnectionsColumns.SOLAR_SUPPLY.ordinal()));

        bundle.putInt("commActualDeviceTemperature",
                cursor.getInt(CommConnectionsColumns.DEVICE_TEMPERATURE.ordinal()));

        bundle.putInt("commOnsiteNetworkConnection",
                cursor.getInt(CommConnectionsColumns.NETWORK_CONNECTION.ordinal()));

        bundle.putInt("commOnsiteServerConnection",
                cursor.getInt(CommConnectionsColumns.SERVER_CONNECTION.ordinal()));

        bundle.putInt("commStatusNetworkSignal",
                cursor.getInt(CommConnectionsColumns.GSM_QUALITY.ordinal()));

        bundle.putInt("commOnsiteSIMInserted",
                cursor.getInt(CommConnectionsColumns.SIM_INSERTED.ordinal()));

        bundle.putInt("commOnsiteCorrectSIM",
                cursor.getInt(CommConnectionsColumns.CORRECT_SIM.ordinal()));

        bundle.putInt("commStatusPairedDevices",
                cursor.getInt(CommConnectionsColumns.PAIRED_DEVICES.ordinal()));

        // list of pump addresses
        bundle.putString("commPump1",
                cursor.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_1.ordinal()));

        bundle.putString("commPump2",
                cursor.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_2.ordinal()));

        bundle.putString("commPump3",
                cursor.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_3.ordinal()));

        bundle.putString("commPump4",
                cursor.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_4.ordinal()));

        bundle.putString("commPump5",
                cursor.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_5.ordinal()));

        bundle.putString("commPump6",
                cursor.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_6.ordinal()));

        bundle.putString("commPump7",
                cursor.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_7.ordinal()));

        bundle.putString("commPump8",
                cursor.getString(CommConnectionsColumns.BLUETOOTH_DEVICE_8.ordinal()));

        // list of successful connections
        bundle.putInt("commOnsiteSuccessfulConnection1",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_1.ordinal()));

        bundle.putInt("commOnsiteSuccessfulConnection2",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_2.ordinal()));

        bundle.putInt("commOnsiteSuccessfulConnection3",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_3.ordinal()));

        bundle.putInt("commOnsiteSuccessfulConnection4",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_4.ordinal()));

        bundle.putInt("commOnsiteSuccessfulConnection5",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_5.ordinal()));

        bundle.putInt("commOnsiteSuccessfulConnection6",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_6.ordinal()));

        bundle.putInt("commOnsiteSuccessfulConnection7",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_7.ordinal()));

        bundle.putInt("commOnsiteSuccessfulConnection8",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_SUCCESS_8.ordinal()));

        // list of total connections
        bundle.putInt("commOnsiteTotalConnection1",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_1.ordinal()));

        bundle.putInt("commOnsiteTotalConnection2",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_2.ordinal()));

        bundle.putInt("commOnsiteTotalConnection3",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_3.ordinal()));

        bundle.putInt("commOnsiteTotalConnection4",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_4.ordinal()));

        bundle.putInt("commOnsiteTotalConnection5",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_5.ordinal()));

        bundle.putInt("commOnsiteTotalConnection6",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_6.ordinal()));

        bundle.putInt("commOnsiteTotalConnection7",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_7.ordinal()));

        bundle.putInt("commOnsiteTotalConnection8",
                cursor.getInt(CommConnectionsColumns.BLUETOOTH_TOTAL_8.ordinal()));

        // Closed after every value is copied into the bundle.
        cursor.close();
        return bundle;
    }

    /**
     * Updates or inserts the connection of the given mac address, or deletes it with its data tables
     */
    public void editConnection(ContentValues values, String _macAddress, boolean delete) {
        // Deleting removes the connection row and every row of both data tables but keeps the
        // tables themselves. If a data table is missing, db.delete throws; that exception is
        // caught and logged.
        if (delete) {
            // The address is bound as an argument here, while the data tables are reached through
            // names built from it.
            db.delete(ConnectionsV2.TABLE_NAME, ConnectionsV2.V2_BT_MAC_ADDRESS + "=?", new String[]{_macAddress});
            try {
                // No WHERE clause, so every row of the table is deleted.
                db.delete(historicalTableName(_macAddress), null, null);
                db.delete(statisticalTableName(_macAddress), null, null);
            } catch (Exception e) {
                Log.e("Database ", "Exception: " + e.getMessage(), e);
            }
        } else if (_macAddress != null
                && db.update(ConnectionsV2.TABLE_NAME, values, ConnectionsV2.V2_BT_MAC_ADDRESS + "=?",
                new String[]{_macAddress}) < 1) {
            // Update first and insert only when no row matched; a null address skips both. An
            // inserted row is found by later updates only if values contains V2_BT_MAC_ADDRESS.
            db.insert(ConnectionsV2.TABLE_NAME, null, values);
        }
    }

    /**
     * Delete all DemoPumps from Connections and related Tables
     */
    public void deleteDemoPumps() {
        // Each demo address is cleared only when its historical table exists, for example
        // "historicalDEMO_PUMP_ADDRESS". The empty ContentValues is not used, because deletion
        // ignores values.
        if (doesTableExist(historicalTableName("DEMO_PUMP_ADDRESS"))) {
            ContentValues values = new ContentValues();
            editConnection(values, "DEMO_PUMP_ADDRESS", true);
        }
        if (doesTableExist(historicalTableName("DEMO_PUMP_ADDRESS_2"))) {
            ContentValues values = new ContentValues();
            editConnection(values, "DEMO_PUMP_ADDRESS_2", true);
        }
        if (doesTableExist(historicalTableName("DEMO_PUMP_ADDRESS_3"))) {
            ContentValues values = new ContentValues();
            editConnection(values, "DEMO_PUMP_ADDRESS_3", true);
        }
        if (doesTableExist(historicalTableName("DEMO_PUMP_ADDRESS_4"))) {
            ContentValues values = new ContentValues();
            editConnection(values, "DEMO_PUMP_ADDRESS_4", true);
        }

    }

    /**
     * test , if the table exists
     */
    private boolean doesTableExist (String tableName)
    {
        // Looks the name up in sqlite_master, which has a row for a table when it exists; the name
        // is bound as an argument.
        Cursor c1 = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[]{tableName});
        if (c1 != null)
        {
            // Any matching row counts as the table existing.
            if(c1.getCount()>0)
            {
                c1.close();
                return true;
            }
            else{
                c1.close();
                return false;
            }
        }
        else
            return false;
    }

    /**
     * Updates or inserts the communicator of the given mac address, or deletes it
     */
    public void editCommConnection(ContentValues values, String _commAddress, boolean delete) {
        // Same update-or-insert pattern as editConnection, keyed on the communicator's mac column.
        // An inserted row needs the mac in values to be found by later updates.
        if (delete) {
            db.delete(CommConnections.TABLE_NAME, CommConnections.MAC + "=?", new String[]{_commAddress});
        } else if (db.update(CommConnections.TABLE_NAME, values, CommConnections.MAC + "=?",
                new String[]{_commAddress}) < 1) {
            db.insert(CommConnections.TABLE_NAME, null, values);
        }
    }

    /**
     * Updates or inserts the pump system of the given id, or deletes it
     */
    public void editPumpSystems(ContentValues values, String systemId, boolean delete) {
        // Same pattern keyed on system_id, with the id bound as an argument.
        if (delete) {
            db.delete(PumpSystems.TABLE_NAME, PumpSystems.SYSTEM_ID + "=?", new String[]{systemId});
        } else if (db.update(PumpSystems.TABLE_NAME, values, PumpSystems.SYSTEM_ID + "=?",
                new String[]{systemId}) < 1) {
            db.insert(PumpSystems.TABLE_NAME, null, values);
        }
    }

    /**
     * Stores the settings of the two demo pumps in the connections table
     */
    public void createDemoPumps() {
        // One ContentValues serves both pumps. The shared settings are put once, and the per-pump
        // keys are overwritten before the second editConnection, so the second row gets every
        // shared value plus its own. Boolean values are bound as 1 and 0.
        ContentValues values = new ContentValues();
        values.put(ConnectionsV2.V2_CABLE_LENGTH_VALUE, 45);
        values.put(ConnectionsV2.V2_CABLE_SIZE_VALUE, 40);
        values.put(ConnectionsV2.V2_FLOW_METER_FLAG, true);
        values.put(ConnectionsV2.V2_FLOW_METER_RANGE, 10000);
        values.put(ConnectionsV2.V2_PRESSURE_SENSOR_FLAG, true);
        values.put(ConnectionsV2.V2_PRESSURE_SENSOR2_FLAG, true);
        values.put(ConnectionsV2.V2_DM_ANALOG_INPUT1_RANGE, 10);
        values.put(ConnectionsV2.V2_ATMOSPHERIC_POSSIBLE, true);
        values.put(ConnectionsV2.V2_ABSOLUTE_LEVEL_SENSOR_FLAG, true);
        values.put(ConnectionsV2.V2_ABSOLUTE_LEVEL_SENSOR_FLAG2, true);
        values.put(ConnectionsV2.V2_ABSOLUTE_PRESSURE_SENSOR_FLAG, false);
        values.put(ConnectionsV2.V2_ABSOLUTE_PRESSURE_SENSOR_FLAG2, false);
        values.put(ConnectionsV2.V2_DM_ANALOG_INPUT1_RANGE_MIN, 0);
        values.put(ConnectionsV2.V2_DM_ANALOG_INPUT2_RANGE_MIN, 0);
        values.put(ConnectionsV2.V2_INTERNAL_APP_COUNTER_VERSION, 0);
        values.put(ConnectionsV2.V2_DM_ANALOG_INPUT2_RANGE, 100);
        values.put(ConnectionsV2.V2_PRESSURE_TDH_OVERRIDE_FLAG, true);
        values.put(ConnectionsV2.V2_PRESSURE_TDH_OVERRIDE_FLAG2, false);
        values.put(ConnectionsV2.V2_PRESSURE_WLM_FLAG, false);
        values.put(ConnectionsV2.V2_PRESSURE_WLM_FLAG2, true);
        values.put(ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_FLAG, false);
        values.put(ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_VALUE1, 15);
        values.put(ConnectionsV2.V2_PRESSURE_INPUT_CONTROL_VALUE2, 40);
        values.put(ConnectionsV2.V2_SPEED_LIMIT_FLAG, true);
        values.put(ConnectionsV2.V2_COUNTDOWN_TIMER_FLAG, false);
        values.put(ConnectionsV2.V2_TIMER_ON_VALUE, 60);
        values.put(ConnectionsV2.V2_TIMER_OFF_VALUE, 330);
        values.put(ConnectionsV2.V2_PUMP_OFF_FLAG, false);
        values.put(ConnectionsV2.V2_CLOCK_TIMER_FLAG, true);
        values.put(ConnectionsV2.V2_SUNSWITCH_FLAG, true);
        values.put(ConnectionsV2.V2_SAMPLE_RATE_VALUE, 5);
        // Enum settings are stored by ordinal, so reordering Global.constantValueSettings or
        // Global.source changes what these stored numbers mean.
        values.put(ConnectionsV2.V2_CONSTANT_SETTING, Global.constantValueSettings.NONE.ordinal());
        values.put(ConnectionsV2.V2_SET_POINT_VALUE, 6.0);
        values.put(ConnectionsV2.V2_PID_KP_VALUE, 1.0f);
        values.put(ConnectionsV2.V2_AMOUNT_SETTING, 0);
        values.put(ConnectionsV2.V2_AMOUNT_VALUE, 1000);
        values.put(ConnectionsV2.V2_PRESSURE_CONTROL_SOURCE, Global.source.INPUT_2.ordinal());
        values.put(ConnectionsV2.V2_CONSTANT_VALUE_SOURCE, Global.source.NO_SOURCE.ordinal());
        values.put(ConnectionsV2.V2_SUNSENSOR_SERIAL_NO, 52710655);
        values.put(ConnectionsV2.V2_SUNSWITCH_SETTINGS, 1);

        // first demo pump
        values.put(ConnectionsV2.V2_PUMP_NO, 5065);
        values.put(ConnectionsV2.V2_PUMP_NAME, "PS2 Demo");
        values.put(ConnectionsV2.V2_PUMP_ID, 12121212);
        values.put(ConnectionsV2.DEVICE_CLASS, 4);
        values.put(ConnectionsV2.V2_DM_SOFTWARE_VERSION, "1.80");
        values.put(ConnectionsV2.V2_PUMP_SOFTWARE_VERSION, "1.80");
        values.put(ConnectionsV2.V2_SPEED_LIMIT_VALUE, 2400);
        // The address is also stored as the BTMacAddress column, so later editConnection calls
        // with it update this row instead of inserting another.
        values.put(ConnectionsV2.V2_BT_MAC_ADDRESS, "DEMO_PUMP_ADDRESS_3");
        values.put(ConnectionsV2.V2_PROTOCOL_GENERATION, 2);
        // Demo data tables are not created here; deleteDemoPumps clears a demo pump only once its
        // historical table exists.
        editConnection(values, "DEMO_PUMP_ADDRESS_3", false);

        // second demo pump
        values.put(ConnectionsV2.V2_PUMP_NO, 529);
        values.put(ConnectionsV2.V2_PUMP_NAME, "PSK2 SmartSolution Demo");
        values.put(ConnectionsV2.V2_PUMP_ID, 12121213);
        values.put(ConnectionsV2.DEVICE_CLASS, 3);
        values.put(ConnectionsV2.V2_DM_SOFTWARE_VERSION, "4.40");
        values.put(ConnectionsV2.V2_PUMP_SOFTWARE_VERSION, "2.30");
        values.put(ConnectionsV2.V2_SPEED_LIMIT_VALUE, 50);
        values.put(ConnectionsV2.V2_BT_MAC_ADDRESS, "DEMO_PUMP_ADDRESS_4");
        values.put(ConnectionsV2.V2_PROTOCOL_GENERATION, 2);
        // Same call for the second pump, with only the per-pump keys changed.
        editConnection(values, "DEMO_PUMP_ADDRESS_4", false);
    }

    public void closeDatabase() {
        // Closes the shared static handle, so every Database instance and getDatabase caller loses
        // it until a new Database is built.
        db.close();
    }

    public void setLastDataSetListener(LastDataSetListener lastDataSetListener) {
        // Replaces any earlier listener; passing null turns the callback off.
        this.lastDataSetListener = lastDataSetListener;
    }


    /**
     * Column definition for the historical data tables, one table per device
     */
    public static final class HistoricalData implements BaseColumns {
        /**
         * Prefix for the per-pump names built by historicalTableName; it is not final. The
         * constants below are listed in the column order of a newly created table: the base
         * columns of the CREATE, then, from PUMP_ON on, the columns in the order createDataTables
         * appends them.
         */
        public static String TABLE_NAME = "historical";
        public static final String _ID = "_id";
        public static final String YEAR = "year";
        public static final String MONTH = "month";
        public static final String DAY = "day";
        public static final String HOUR = "hour";
        public static final String MINUTE = "minute";
        public static final String SECOND = "second";
        public static final String SYSTEM_ON = "systemOn";
        public static final String OVERLOAD_CURRENT = "overloadCurrent";
        public static final String SOURCE_LOW = "sourceLow";
        public static final String TANK_FULL = "TankFull";
        public static final String OVERLOAD_TEMPERATURE = "overloadTemperature";
        public static final String MOTOR_SPEED = "motorSpeed";
        public static final String INPUT_VOLTAGE = "inputVoltage";
        public static final String INPUT_CURRENT = "inputCurrent";
        public static final String MOTOR_CURRENT = "motorCurrent";
        public static final String SPEED_SETTING = "speedSetting";
        public static final String FLOW_RATE = "flowRate";
        public static final String TOTAL_DYNAMIC_HEAD = "totalDynamicHead";
        public static final String CABLE_LOSS = "cableLoss";
        public static final String PCB_TEMPERATURE = "pcbTemperature";
        public static final String TIME_INTERVAL = "timeInterval";
        /**
         * First of the appended columns; everything from here down is added by ALTER TABLE in this
         * listed order.
         */
        public static final String PUMP_ON = "pumpOn";
        public static final String IRRADIATION_LIMITATION = "irradiationLimitation";
        public static final String PRESSURE = "pressure";
        public static final String ADD_ANALOG_1 = "addAnalog1";
        public static final String ADD_ANALOG_2 = "addAnalog2";
        public static final String EXPORTED_FLAG = "exportedFlag";
        public static final String ACTUAL_IRRADIATION = "irradiation";
        public static final String PSU_VOLTAGE_L1 = "psuVoltageL1";
        public static final String PSU_VOLTAGE_L2 = "psuVoltageL2";
        public static final String PSU_VOLTAGE_L3 = "psuVoltageL3";
        public static final String PSU_GRID_FREQUENCY = "psuGridFreq";
        public static final String PSU_PCB_TEMPERATURE = "psuPcbTemperature";
        public static final String PSU_COOL_TEMPERATURE = "psuCoolTemperature";
        public static final String PRESSURE_CONTROL = "pressureControl";
        public static final String ANALOG_INPUT_VALUE_1 = "analogInputValue1";
        public static final String ANALOG_INPUT_VALUE_2 = "analogInputValue2";
        public static final String ANALOG_INPUT_SETTINGS_1 = "analogInputSettings1";
        public static final String ANALOG_INPUT_SETTINGS_2 = "analogInputSettings2";
        public static final String PUMP_OFF_REASON_1 = "pumpOffReason1";
        public static final String PUMP_OFF_REASON_2 = "pumpOffReason2";
        public static final String ERROR_BYTE_1 = "errorByte1";
        public static final String ERROR_BYTE_2 = "errorByte2";
        public static final String ERROR_BYTE_3 = "errorByte3";
        public static final String CREDIT_LEFT = "creditLeft";
        public static final String PWM = "pwm";
        public static final String ATMO_PRESSURE = "atmoPressure";
        public static final String WATER_DETECTION = "waterDetection";
        public static final String DIFFERENTIAL_VALUE = "differentialValue";
        public static final String ERROR_BYTE_4 = "errorByte4";
        public static final String ERROR_BYTE_5 = "errorByte5";
        public static final String PWM_TEMPERATURE = "pwmTemperature";
    }

    /**
     * Column definition for the hourly statistical data tables, one table per device
     */
    public static final class StatisticalData implements BaseColumns {
        /**
         * Prefix for the names built by statisticalTableName. The constants follow the column
         * order, with energy last as the one appended column, matching StatisticalDataColumns.
         */
        public static String TABLE_NAME = "statistical";
        public static final String _ID = "_id";
        public static final String YEAR = "year";
        public static final String MONTH = "month";
        public static final String DAY = "day";
        public static final String HOUR = "hour";
        public static final String OUTPUT = "output";
        /**
         * Run time in seconds per hour, capped at 3600 by insertHistoricalData.
         */
        public static final String RUN_TIME = "runTime";
        public static final String NUMBER_STARTS = "numberStarts";
        public static final String NUMBER_TANKFULL = "numberTankfull";
        public static final String NUMBER_WELLDRY = "numberWelldry";
        public static final String NUMBER_LVD = "numberLvd";
        public static final String NUMBER_TEMPOVERLOAD = "numberTempoverload";
        public static final String NUMBER_CURRENTOVERLOAD = "numberCurrentoverload";
        public static final String ENERGY = "energy";
    }

    /**
     * Column names of the connectionsV2 table, one row per pump, matched on BTMacAddress by
     * editConnection. The constant order does not follow the table's column order, and the rows
     * here are written by name through ContentValues.
     */
    public static final class ConnectionsV2 implements BaseColumns {
        public static final String TABLE_NAME = "connectionsV2";
        /**
         * The standard "_id" column name from BaseColumns.
         */
        public static final String _ID = BaseColumns._ID;
        public static final String DEVICE_CLASS = "deviceClass";
        public static final String V2_PUMP_ID = "pumpId";
        public static final String V2_PUMP_NO = "pumpNo";
        public static final String V2_PUMP_NAME = "pumpName";
        /**
         * The key editConnection matches on, bound as a ? argument.
         */
        public static final String V2_BT_MAC_ADDRESS = "BTMacAddress";
        public static final String V2_PROTOCOL_GENERATION = "protocolGeneration";
        public static final String V2_MOTOR_TYPE = "motorCharacteristicType";
        public static final String V2_TDH_VALUE = "TDHValue";
        public static final String V2_CABLE_LENGTH_VALUE = "cableLengthValue";
        public static final String V2_CABLE_SIZE_VALUE = "cableSize";
        public static final String V2_SAMPLE_RATE_VALUE = "sampleRate";
        public static final String V2_SPEED_LIMIT_FLAG = "speedLimitFlag";
        public static final String V2_SPEED_LIMIT_VALUE = "speedLimitValue";
        public static final String V2_PUMP_OFF_FLAG = "pumpOffFlag";
        public static final String V2_BATTERY_MODE_FLAG = "batteryModeFlag";
        public static final String V2_TANKFULL_DELAY_FLAG = "tankFullDelayFlag";
        public static final String V2_COUNTDOWN_TIMER_FLAG = "countdownTimerFlag";
        public static final String V2_CLOCK_TIMER_FLAG = "clockTimerFlag";
        public static final String V2_TIMER_ON_VALUE = "timerOnValue";
        public static final String V2_TIMER_OFF_VALUE = "timerOffValue";
        public static final String V2_SUNSWITCH_FLAG = "sunswitchFlag";
        public static final String V2_SUNSWITCH_LIMIT_VALUE1 = "sunswitchLimitValue1";
        public static final String V2_SUNSWITCH_LIMIT_VALUE2 = "sunswitchLimitValue2";
        public static final String V2_SMART_PSU_PERMANENTLY_ON_FLAG = "smartPSUPermanentlyOnFlag";
        public static final String V2_SMART_PSU_SUN_CONTROL_FLAG = "smartPSUSunControlFlag";
        public static final String V2_SMART_PSU_TIMER_CONTROL_FLAG = "smartPSUTimerControlFlag";
        public static final String V2_SMART_PSU_RUNNING_VALUE = "smartPSURunningValue";
        public static final String V2_SMART_PSU_STOP_VALUE = "smartPSUStopValue";
        public static final String V2_FLOW_METER_FLAG = "flowMeterFlag";
        public static final String V2_FLOW_METER_SWAP_UNIT_FLAG = "flowMeterSwapUnitFlag";
        public static final String V2_FLOW_METER_RANGE = "flowMeterRange";
        public static final String V2_PRESSURE_SENSOR_FLAG = "pressureSensorFlag";
        public static final String V2_PRESSURE_TDH_OVERRIDE_FLAG = "pressureTDHOverrideFlag";
        public static final String V2_PRESSURE_TDH_OVERRIDE_FLAG2 = "pressureTDHOverrideFlag2";
        public static final String V2_PRESSURE_WLM_FLAG = "pressureWLMFlag";
        public static final String V2_PRESSURE_WLM_FLAG2 = "pressureWLMFlag2";
        public static final String V2_PRESSURE_INPUT_CONTROL_FLAG = "pressureInputControlFlag";
        public static final String V2_PRESSURE_SWITCH_CONTROL_FLAG = "pressureSwitchControlFlag";
        public static final String V2_PRESSURE_INPUT_CONTROL_VALUE1 = "pressureInputControlValue1";
        public static final String V2_PRESSURE_INPUT_CONTROL_VALUE2 = "pressureInputControlValue2";
        public static final String V2_DM_ANALOG_INPUT1_RANGE = "DMAnalogInput1Range";
        public static final String V2_ABSOLUTE_LEVEL_SENSOR_FLAG = "absoluteLevelSensorFlag";
        public static final String V2_ABSOLUTE_LEVEL_SENSOR_FLAG2 = "absoluteLevelSensorFlag2";
        public static final String V2_ABSOLUTE_PRESSURE_SENSOR_FLAG = "absolutePressureSensorFlag";
        public static final String V2_ABSOLUTE_PRESSURE_SENSOR_FLAG2 = "absolutePressureSensorFlag2";
        public static final String V2_DM_ANALOG_INPUT1_RANGE_MIN = "DMAnalogInput1RangeMin";
        public static final String V2_DM_ANALOG_INPUT2_RANGE_MIN = "DMAnalogInput2RangeMin";
        public static final String V2_DM_ANALOG_INPUT1_OFFSET = "DMAnalogInput1Offset";
        /**
         * The four raw values that insertHistoricalData stores from the last sample. Decoded as in
         * that method, they give year, month, day, hour, minute and second.
         */
        public static final String V2_TIMESTAMP_0 = "timestamp_0";
        public static final String V2_TIMESTAMP_1 = "timestamp_1";
        public static final String V2_TIMESTAMP_2 = "timestamp_2";
        public static final String V2_TIMESTAMP_3 = "timestamp_3";
        public static final String V2_CONTROLLER_TYPE = "controllerType";
        public static final String V2_DM_ANALOG_INPUT2_RANGE = "DMAnalogInput2Range";
        public static final String V2_DM_ANALOG_INPUT2_OFFSET = "DMAnalogInput2Offset";
        public static final String V2_SMART_PSU_SPEED_LIMIT_FLAG = "smartPSUSpeedLimitFlag";
        public static final String V2_SMART_PSU_SPEED_LIMIT_VALUE = "smartPSUSpeedLimitValue";
        public static final String V2_CONSTANT_SETTING = "constantSetting";
        public static final String V2_SET_POINT_VALUE = "setPointValue";
        public static final String V2_STOP_VALUE = "stopValue";
        public static final String V2_PID_KP_VALUE = "pidKpValue";
        public static final String V2_PID_KI_VALUE = "pidKiValue";
        public static final String V2_AMOUNT_SETTING = "amountSetting";
        public static final String V2_AMOUNT_VALUE = "amountValue";
        public static final String V2_SMART_PSU_SMARTSTART_FLAG = "smartPSUSmartStartFlag";
        public static final String V2_SMART_PSU_SMARTSTART_VALUE = "smartPSUSmartStartValue";
        public static final String V2_MIN_SPEED_CHECK_FLAG = "minSpeedCheck";
        public static final String V2_CURRENT_LIMIT_FLAG = "currentLimit";
        public static final String V2_BATTERY_MODE_HIGH_RUN_FLAG = "batteryModeHighRun";
        public static final String V2_STOP_FALSE_FLOW_PREVENTION = "stopFalseFlowPrevention";
        public static final String V2_CREDIT_MODE_FLAG = "creditMode";
        public static final String V2_CURRENT_LIMIT_VALUE = "currentLimitValue";
        public static final String V2_MIN_SPEED_VALUE = "minSpeedValue";
        public static final String V2_MIN_SPEED_WAITING_TIME = "minSpeedWaitingTime";
        public static final String V2_POWER_LIMIT_FLAG = "powerLimit";
        public static final String V2_POWER_LIMIT_VALUE = "powerLimitValue";
        public static final String V2_PRESSURE_CONTROL_SOURCE = "pressureControlSource";
        public static final String V2_CONSTANT_VALUE_SOURCE = "constantValueSource";
        public static final String V2_DAILY_AMOUNT_SOURCE = "dailyAmountSource";
        public static final String V2_CREDIT_MODE_SOURCE = "creditModeSource";
        public static final String V2_BINARY_OUPUT_SETTINGS = "binaryOutputSettings";
        public static final String V2_AMOUNT_RESET_TIME = "amountResetTime";
        public static final String V2_SUNSENSOR_MODIFIER_VALUE = "sunsensorModifierValue";
        public static final String V2_SUNSENSOR_SERIAL_NO = "sunsensorSerialNo";
        public static final String V2_ATMOSPHERIC_POSSIBLE = "atmosphericPossible";
        public static final String V2_DM_HARDWARE_VERSION = "DMHardwareVersion";
        public static final String V2_DM_SOFTWARE_VERSION = "DMSoftwareVersion";
        public static final String V2_PUMP_HARDWARE_VERSION = "pumpHardwareVersion";
        public static final String V2_PUMP_SOFTWARE_VERSION = "pumpSoftwareVersion";
        public static final String V2_ATMOSPHERIC_INPUT_1_FLAG = "atmosphericInput1";
        public static final String V2_ATMOSPHERIC_INPUT_2_FLAG = "atmosphericInput2";
        public static final String V2_DM_ANALOG_INPUT1_FACTOR = "DMAnalogInput1Factor";
        public static final String V2_DM_ANALOG_INPUT2_FACTOR = "DMAnalogInput2Factor";
        public static final String V2_PRESSURE_CONTROL_DELAY = "pressureControlDelay";
        public static final String V2_SUNSWITCH_SETTINGS = "sunswitchSettings";
        public static final String V2_CONSTANT_MAX_STOP_VALUE = "constantMaxStopValue";
        public static final String V2_CONSTANT_MIN_ACCEPT_TIME = "constantMinAcceptTime";
        public static final String V2_CONSTANT_MAX_ACCEPT_TIME = "constantMaxAcceptTime";
        public static final String V2_CONSTANT_EVO_SETTINGS = "constantEvoSettings";
        public static final String V2_CONSTANT_MIN_RESTART_SETTINGS = "constantMinRestartSettings";
        public static final String V2_CONSTANT_MAX_RESTART_SETTINGS = "constantMaxRestartSettings";
        public static final String V2_CONSTANT_MIN_RESTART_VALUE = "constantMinRestartValue";
        public static final String V2_CONSTANT_MAX_RESTART_VALUE = "constantMaxRestartValue";
        public static final String V2_APPENDED_PUMP_TYPE = "appendedPumpType";
        public static final String DM_LOCAL_TIME_YEAR = "DMLocalTimeYear";
        public static final String DM_LOCAL_TIME_MONTH = "DMLocalTimeMonth";
        public static final String DM_LOCAL_TIME_DAY = "DMLocalTimeDay";
        public static final String DM_LOCAL_TIME_HOUR = "DMLocalTimeHour";
        public static final String DM_LOCAL_TIME_MINUTE = "DMLocalTimeMinute";
        public static final String DM_LOCAL_TIME_SECOND = "DMLocalTimeSecond";
        public static final String V2_PRESSURE_SENSOR2_FLAG = "pressureSensor2Flag";
        public static final String V2_INTERNAL_APP_COUNTER_VERSION = "internalAppVersionCounter";
        public static final String V2_PRESSURE_INPUT_CONTROL_2_FLAG = "pressureInputControl2Flag";
        public static final String V2_PRESSURE_SWITCH_CONTROL_2_FLAG = "pressureSwitchControl2Flag";
        public static final String V2_PRESSURE_INPUT_CONTROL_2_VALUE1 = "pressureInputControl2Value1";
        public static final String V2_PRESSURE_INPUT_CONTROL_2_VALUE2 = "pressureInputControl2Value2";
        public static final String V2_PRESSURE_CONTROL_2_DELAY = "pressureControl2Delay";
        public static final String V2_SMART_PSU_HARDWARE_VERSION = "smartPSUHardwareVersion";
        public static final String V2_SMART_PSU_SOFTWARE_VERSION = "smartPSUSoftwareVersion";
        public static final String V2_ACTIVATE_UART_FLAG = "activateUartFlag";
        public static final String V2_SPEED_POTI_1_FLAG = "speedPoti1Flag";
        public static final String V2_SPEED_POTI_2_FLAG = "speedPoti2Flag";
        public static final String V2_SURFACE_PUMP_FLAG = "surfacePumpFlag";

		public static final String V2_LEASING_MODE_ENABLED = "leasingModeEnabled";
        public static final String V2_LEASING_MODE_VALUE = "leasingModeValue";
        public static final String V2_CURRENT_SWITCH_OFF_ACTIVE = "currentSwitchOffActive";
        public static final String V2_CURRENT_SWITCH_OFF_RESET_TRIGGER = "currentSwitchOffResetTrigger";
        public static final String V2_CURRENT_SWITCH_OFF_VALUE = "currentSwitchOffValue";
        public static final String V2_RELEASE_CURRENT_SWITCH_LOCK_FLAG = "releaseCurrentSwitchOffLockFlag";
        public static final String V2_ANALOG_1_MA_ERROR_ACTIVE_FLAG = "analog1MaErrorActiveFlag";
        public static final String V2_ANALOG_2_MA_ERROR_ACTIVE_FLAG = "analog2MaErrorActiveFlag";
        public static final String V2_CURRENT_SWITCH_OFF_TOLERANCE_TIME = "currentSwitchOffToleranceTime";

        public static final String V2_TEMP_SENSOR_1_FLAG = "tempSensor1Flag";
        public static final String V2_TEMP_SENSOR_2_FLAG = "tempSensor2Flag";
    }


    /**
     * Receives the time of the newest sample as text like "2023/5/7, 14:03:09" after
     * insertHistoricalData has committed.
     */
    public interface LastDataSetListener {

        public void onLastDataSetChanged(String lastDataSet);

    }

    /**
     * Column definition for the white list table
     */
    public static final class WhiteList implements BaseColumns {
        /**
         * Used in the CREATE and the lookups; it is not final.
         */
        public static String TABLE_NAME = "whitelist";

        public static final String _ID = BaseColumns._ID;        // primary key, not null
        public static final String DEVICE_ID = "deviceId";    // foreign key, not null
        public static final String RIGHTBYTE1 = "rightByte1";    // access rights
        public static final String RIGHTBYTE2 = "rightByte2";    // access rights
        public static final String RIGHTBYTE3 = "rightByte3";    // access rights
        public static final String RIGHTBYTE4 = "rightByte4";    // access rights
        public static final String RIGHTBYTE5 = "rightByte5";    // access rights
        public static final String RIGHTBYTE6 = "rightByte6";    // access rights
        public static final String RIGHTBYTE7 = "rightByte7";    // access rights
        public static final String RIGHTBYTE8 = "rightByte8";    // access rights
        public static final String RIGHTBYTE9 = "rightByte9";    // access rights
        public static final String RIGHTBYTE10 = "rightByte10"; // access rights
        public static final String RIGHTBYTE11 = "rightByte11"; // access rights
        public static final String RIGHTBYTE12 = "rightByte12"; // access rights
    }

    /**
     * Column definition for the communicator connections table
     */
    public static final class CommConnections implements BaseColumns {
        /**
         * Equals the literal "commconnections" used in onCreate and onUpgrade, so a rename has to
         * touch those statements too.
         */
        public static final String TABLE_NAME = "commconnections";

        public static final String _ID = BaseColumns._ID;
        public static final String MAC = "mac";
        public static final String NAME = "name";
        public static final String BATTERY_STATE = "battery_state";
        public static final String SOLAR_SUPPLY = "solar_supply";
        public static final String DEVICE_TEMPERATURE = "device_temperature";
        public static final String NETWORK_CONNECTION = "network_connection";
        public static final String SERVER_CONNECTION = "server_connection";
        public static final String GSM_QUALITY = "gsm_quality";
        public static final String SIM_INSERTED = "sim_inserted";
        public static final String CORRECT_SIM = "correct_sim";
        public static final String PAIRED_DEVICES = "paired_devices";
        public static final String BLUETOOTH_DEVICE_1 = "bluetooth_device_1";
        public static final String BLUETOOTH_DEVICE_2 = "bluetooth_device_2";
        public static final String BLUETOOTH_DEVICE_3 = "bluetooth_device_3";
        public static final String BLUETOOTH_DEVICE_4 = "bluetooth_device_4";
        public static final String BLUETOOTH_DEVICE_5 = "bluetooth_device_5";
        public static final String BLUETOOTH_DEVICE_6 = "bluetooth_device_6";
        public static final String BLUETOOTH_DEVICE_7 = "bluetooth_device_7";
        public static final String BLUETOOTH_DEVICE_8 = "bluetooth_device_8";
        public static final String BLUETOOTH_SUCCESS_1 = "bluetooth_success_1";
        public static final String BLUETOOTH_SUCCESS_2 = "bluetooth_success_2";
        public static final String BLUETOOTH_SUCCESS_3 = "bluetooth_success_3";
        public static final String BLUETOOTH_SUCCESS_4 = "bluetooth_success_4";
        public static final String BLUETOOTH_SUCCESS_5 = "bluetooth_success_5";
        public static final String BLUETOOTH_SUCCESS_6 = "bluetooth_success_6";
        public static final String BLUETOOTH_SUCCESS_7 = "bluetooth_success_7";
        public static final String BLUETOOTH_SUCCESS_8 = "bluetooth_success_8";
        public static final String BLUETOOTH_TOTAL_1 = "bluetooth_total_1";
        public static final String BLUETOOTH_TOTAL_2 = "bluetooth_total_2";
        public static final String BLUETOOTH_TOTAL_3 = "bluetooth_total_3";
        public static final String BLUETOOTH_TOTAL_4 = "bluetooth_total_4";
        public static final String BLUETOOTH_TOTAL_5 = "bluetooth_total_5";
        public static final String BLUETOOTH_TOTAL_6 = "bluetooth_total_6";
        public static final String BLUETOOTH_TOTAL_7 = "bluetooth_total_7";
        public static final String BLUETOOTH_TOTAL_8 = "bluetooth_total_8";
        /**
         * Appended by onUpgrade on older files, so it is the last column in every copy of the
         * table.
         */
        public static final String V2_COMM_NAME = "v2_comm_name";
    }

    /**
     * Column definition for the pump systems table
     */
    public static final class PumpSystems implements BaseColumns {
        /**
         * Equals the literal "PumpSystems" in onCreate, which has to change with it.
         */
        public static final String TABLE_NAME = "PumpSystems";
        public static final String _ID = "_id";
        /**
         * The key editPumpSystems matches on.
         */
        public static final String SYSTEM_ID = "system_id";
        public static final String SYSTEM_NAME = "system_name";
        public static final String SYSTEM_CONTENT = "system_content";
    }

}
