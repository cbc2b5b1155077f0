/*
 * Uploads a pump's stored historical readings and its current settings to a server through
 * PumpManager, and marks each row that was sent successfully as exported in the local SQLite
 * table. getNumberofDataSets must run first: it builds the shared static historicalStatement that
 * exportPM later queries, and it returns the unexported and total row counts for one chart period.
 * exportPM sends the settings, then walks the query's rows, turns each unexported row into JSON
 * with getPumpDataSet, and posts the rows in batches. Success and failure tallies, the query text,
 * the last timestamp and the database handle are all static, so every instance shares them until
 * resetCounters clears the counters.
 */
package com.torvifen.data.export;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvifen.base.network.upstream.PumpManager;
import com.torvifen.base.utils.Extensions;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportPMFunction {

    /**
     * Shared by every instance and replaced each time the constructor runs, so an instance must be
     * built before any query method is called.
     */
    private static SQLiteDatabase db;

    public ExportPMFunction() {

        ExportPMFunction.db = Database.getDatabase();
    }

    // UTC offsets in seconds; the server's timezone reference number is the index + 1
    private final static int[] timezones = {
            0, 60 * 60, 2 * 60 * 60, 3 * 60 * 60,
            4 * 60 * 60, 5 * 60 * 60, 6 * 60 * 60,
            7 * 60 * 60, 8 * 60 * 60, 9 * 60 * 60,
            10 * 60 * 60, 11 * 60 * 60, 12 * 60 * 60,
            -12 * 60 * 60, -11 * 60 * 60, -10 * 60 * 60,
            -9 * 60 * 60, -8 * 60 * 60, -7 * 60 * 60,
            -6 * 60 * 60, -5 * 60 * 60, -4 * 60 * 60,
            -3 * 60 * 60, -2 * 60 * 60, -1 * 60 * 60};

    /**
     * Keeps its previous value when no table entry matches the device offset, so a run can reuse
     * the number found by an earlier run; it starts at 1 (UTC).
     */
    private static int timezoneReferenceNumber = 1;

    /**
     * Row tallies for successful and failed uploads, added to by every batch of every run until
     * resetCounters sets them back to zero.
     */
    private static int successfulCounter = 0;
    private static int failureCounter = 0;

    /**
     * Index 0 holds the unexported row count and index 1 the total row count. getNumberofDataSets
     * returns this same array object, so a later call or resetCounters changes what the caller
     * holds.
     */
    private static int[] numberOfDatasetsArray = new int[2];

    /**
     * Query text built by getNumberofDataSets and run again by exportPM; timestamp is written by
     * getPumpDataSet as a side effect and read back as the batch key.
     */
    private static String historicalStatement = "";
    private static String timestamp = "";

    /**
     * Upload batch size, which is also the length of the id buffer in exportPM; flushing at this
     * count keeps the buffer index at 143 or below.
     */
    private final static int NUMBER_OF_COMBINED_DATASETS = 144;

    /**
     * Returns 0 when there is no internet connection, 1 when the user dismisses the progress
     * dialog, and otherwise the response code of the last data batch posted, or 0 if no batch was
     * sent.
     */
    public int exportPM(Context context, ProgressDialog progressDialog) {

        Log.i("Foo", "exportPM: ");
        DeviceSettings deviceSettings = DeviceSettings.getInstance();

        if (!Extensions.isInternetConnected(context)) {

            return 0;
        }

        PumpManager pumpManager = new PumpManager();
        pumpManager.setParam("offline", "true");

        Date date = new Date();

        // Offset in seconds including daylight saving at the current instant, e.g. UTC+2 gives
        // 7200, which matches index 2 and sends timezone 3; UTC-5 gives -18000, index 20, timezone
        // 21.
        int rawTimezoneOffset = TimeZone.getDefault().getOffset(date.getTime()) / 1000;


        for (int i = 0; i < 25; i++) {

            if (rawTimezoneOffset == timezones[i]) {

                timezoneReferenceNumber = i + 1;

                break;
            }
        }

        pumpManager.setParam("timezone", Integer.toString(timezoneReferenceNumber));

        int pumpIdExport = deviceSettings.getPumpId();
        String pumpId = "" + pumpIdExport;

        String pumpName = deviceSettings.getPumpName();

        int pumpNoExport = deviceSettings.getPumpNo();

        int pumpNumber = pumpNoExport;

        PumpDatabase actualPumpProfile = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        String pumpController = actualPumpProfile.getPumpController();
        String pumpUnit = actualPumpProfile.getPumpUnit();

        double sampleRate = 0;
        sampleRate = deviceSettings.getSampleRateValue();

        // sample rate setting index to seconds
        switch ((int) sampleRate) {
            case 1:
                sampleRate = 1;
                break;
            case 2:
                sampleRate = 10;
                break;
            case 3:
                sampleRate = 60;
                break;
            case 4:
                sampleRate = 5 * 60;
                break;
            case 5:
                sampleRate = 10 * 60;
                break;
            case 6:
                sampleRate = 30 * 60;
                break;
            case 7:
                sampleRate = 60 * 60;
                break;
            default:
                break;
        }

        double maxSpeed = deviceSettings.getSpeedLimitValue();
        boolean timerOn = deviceSettings.isCountdownTimerFlag();
        double onTime = deviceSettings.getTimerOnValue();
        double offTime = deviceSettings.getTimerOffValue();
        String firmwareVersion = deviceSettings.getDMSoftwareVersion();
        String firmwarePsk2Version = deviceSettings.getPumpSoftwareVersion();
        double cableLength = deviceSettings.getCableLengthValue();
        double cableSize = deviceSettings.getCableSizeValue();
        double lift = deviceSettings.getTDHValue();
        boolean flowMeter = deviceSettings.isFlowMeterFlag();
        boolean pressureSensor = deviceSettings.isPressureSensorFlag();

        double pressureRange = deviceSettings.getDMAnalogInput1Range();

        double irradiationLimit = deviceSettings.getSunswitchLimitValue1();
        double irradiationLimit2 = deviceSettings.getSunswitchLimitValue2();
        boolean switchPumpOff = deviceSettings.isPumpOffFlag();
        boolean pressureTDHOverride = deviceSettings.isPressureTDHOverrideFlag();
        boolean swapUnit = deviceSettings.isFlowMeterSwapUnitFlag();
        boolean pressureWLM = deviceSettings.isPressureWLMFlag();
        double pressureWLMLimit = deviceSettings.getPressureInputControl1Value1();
        double pressureWLMLimit2 = deviceSettings.getPressureInputControl1Value2();

        double pressureWLMFactor = 1.0;

        double pressureWLMOffset = deviceSettings.getDMAnalogInput1Offset();
        boolean realtimeTimerOn = deviceSettings.isClockTimerFlag();
        double realtimeOnTime = deviceSettings.getTimerOnValue();
        double realtimeOffTime = deviceSettings.getTimerOffValue();
        boolean PSUTimerOn = deviceSettings.isSmartPSUTimerControlFlag();
        double PSUOnTime = deviceSettings.getSmartPSURunningValue();
        double PSUOffTime = deviceSettings.getSmartPSUStopValue();
        boolean PSUPermanent = deviceSettings.isSmartPSUPermanentlyOnFlag();
        boolean PSUSunswitch = deviceSettings.isSmartPSUSunControlFlag();

        double exportedFlag;

        boolean exported = false;

        JSONObject jsonPumpData = new JSONObject();

        JSONObject jsonPumpDatas = new JSONObject();

        JSONObject jsonPumpSettings = new JSONObject();

        try {
            jsonPumpSettings.put("pumpName", pumpName);
            jsonPumpSettings.put("pumpNumber", pumpNumber);
            jsonPumpSettings.put("pumpController", pumpController);
            jsonPumpSettings.put("pumpUnit", pumpUnit);
            jsonPumpSettings.put("pulseSequence", deviceSettings.getFlowMeterRange());
            // True when the profile's appended pump ordinal equals that of either PSK2 or PSK2A.
            jsonPumpSettings.put("pskFlag", (actualPumpProfile.getAppendedPump() == Global.appendedPump.PSK2.ordinal())
                    || (actualPumpProfile.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()));
            jsonPumpSettings.put("sampleRate", (int) sampleRate);
            jsonPumpSettings.put("speedLimitation", deviceSettings.isSpeedLimitFlag());
            jsonPumpSettings.put("maxSpeed", maxSpeed);
            jsonPumpSettings.put("timerOn", timerOn);
            jsonPumpSettings.put("onTime", onTime);
            jsonPumpSettings.put("offTime", offTime);
            jsonPumpSettings.put("firmwareVersion", firmwareVersion);
            jsonPumpSettings.put("firmwarePsk2Version", firmwarePsk2Version);
            jsonPumpSettings.put("cableLength", cableLength);
            // The stored cable size is sent divided by ten, e.g. 25 goes out as 2.5.
            jsonPumpSettings.put("cableSize", cableSize / 10);
            jsonPumpSettings.put("lift", lift);
            jsonPumpSettings.put("flowMeter", flowMeter);
            jsonPumpSettings.put("pressureSensor", pressureSensor);
            jsonPumpSettings.put("pressureRange", pressureRange);
            jsonPumpSettings.put("irradiationLimit", irradiationLimit);
            jsonPumpSettings.put("irradiationLimit2", irradiationLimit2);
            jsonPumpSettings.put("switchPumpOff", switchPumpOff);
            jsonPumpSettings.put("pressureTDHOverride", pressureTDHOverride);
            jsonPumpSettings.put("swapUnit", swapUnit);
            jsonPumpSettings.put("pressureWLM", pressureWLM);
            jsonPumpSettings.put("pressureWLMLimit", pressureWLMLimit);
            jsonPumpSettings.put("pressureWLMLimit2", pressureWLMLimit2);
            jsonPumpSettings.put("pressureWLMFactor", pressureWLMFactor);
            jsonPumpSettings.put("pressureWLMOffset", pressureWLMOffset);
            jsonPumpSettings.put("realtimeTimerOn", realtimeTimerOn);
            jsonPumpSettings.put("realtimeOnTime", realtimeOnTime);
            jsonPumpSettings.put("realtimeOffTime", realtimeOffTime);
            jsonPumpSettings.put("PSUTimerOn", PSUTimerOn);
            jsonPumpSettings.put("PSUOnTime", PSUOnTime);
            jsonPumpSettings.put("PSUOffTime", PSUOffTime);
            jsonPumpSettings.put("PSUPermanent", PSUPermanent);
            // A failed put is logged and the remaining fields are skipped, but the partly filled
            // object is still sent below.
            jsonPumpSettings.put("PSUSunswitch", PSUSunswitch);
        } catch (NumberFormatException e) {
            Log.e("ExportPM ", "NumberFormatException: " + e.getMessage(), e);
        } catch (JSONException e) {
            Log.e("ExportPM ", "JSONException: " + e.getMessage(), e);
        }

        Log.i("foo", "exportPM: jsonPumpSettings: " + jsonPumpSettings);

        // Settings are uploaded before any data, and the response to this request is not checked.
        pumpManager.createPutRequest(String.valueOf(pumpId), "settings").send(jsonPumpSettings);

        // Exported-flag updates for every batch run inside this one transaction, which is
        // committed both on normal completion and on cancel, so rows marked before a cancel stay
        // marked.
        db.beginTransaction();

        // The query has no exportedFlag filter, so the cursor holds every row of the period and
        // already exported rows are skipped inside the loop; the progress bar therefore runs over
        // all rows.
        Cursor cursor = ExportPMFunction.db.rawQuery(historicalStatement, null);

        cursor.moveToFirst();

        int[] transmittedIdsAccumulator = new int[NUMBER_OF_COMBINED_DATASETS];
        int transmittedIdsCounter = 0;

        int responseCode = 0;


        // Rows are processed only when there are between 1 and 60000 of them; otherwise no data is
        // sent and the method returns 0.
        if (cursor.getCount() > 0 && cursor.getCount() <= 60000) {

            for (int j = 0; j <= cursor.getCount() - 1; j++) {

                // Percentage of rows visited, e.g. row 50 of 200 sets the progress to 25.
                progressDialog.setProgress((int) (((float) j / (float) cursor.getCount()) * 100));

                // export cancelled by the user
                if (!progressDialog.isShowing()) {

                    cursor.close();
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    return 1;
                }

                // Rows whose flag is non-zero were uploaded in an earlier run and are left out of
                // the batch.
                exportedFlag = cursor.getInt(Global.HistoricalDataColumns.EXPORTED_FLAG.ordinal());

                if (exportedFlag == 0) {

                    exported = false;

                    jsonPumpData = getPumpDataSet(cursor);

                    try {
                        // Each reading is keyed by "timestamp" plus the value that getPumpDataSet
                        // has just written into the static timestamp field, so this line must
                        // follow that call.
                        jsonPumpDatas.put("timestamp" + timestamp, jsonPumpData);
                    } catch (JSONException e) {
                        Log.e("ExportPM ", "JSONException: " + e.getMessage(), e);
                    }

                    // Row ids are buffered so that only rows belonging to a batch the server
                    // accepted get marked as exported.
                    transmittedIdsAccumulator[transmittedIdsCounter] =
                            cursor.getInt(Global.HistoricalDataColumns._ID.ordinal());

                    transmittedIdsCounter++;

                    Log.i("foo", "exportPM: jsonPumpData: " + jsonPumpData);
                }

                // The cursor advances before the flush check, while j still names the row just
                // read, so the last-row test uses j rather than the cursor position.
                cursor.moveToNext();

                // send a batch when it is full or the last row has been read
                if (transmittedIdsCounter >= NUMBER_OF_COMBINED_DATASETS
                        || (((j == cursor.getCount() - 1)) &&
                        (transmittedIdsCounter > 0))) {

                    PumpManager.Response response = pumpManager.createPostRequest(pumpId, "data").send(jsonPumpDatas);

                    Log.i("foo", "exportPM: jsonPumpDatas: " + jsonPumpDatas);
                    // A fresh object is started for the next batch, whether or not this one was
                    // accepted.
                    jsonPumpDatas = new JSONObject();

                    exported = response.isSuccess();

                    responseCode = response.getCode();

                    if (exported) {

                        ContentValues cv = new ContentValues();
                        cv.put("exportedFlag", 1);

                        for (int i = 0; i < transmittedIdsCounter; i++) {

                            // Marks each buffered id in the table named after the device's
                            // Bluetooth address, so these rows are skipped by later runs.
                            db.update(Database.historicalTableName(deviceSettings.getBluetoothMacAddress()),
                                    cv, "_id= ?", new String[]{"" + transmittedIdsAccumulator[i]});
                        }

                        successfulCounter += transmittedIdsCounter;

                    } else {
                        // Rows in a rejected batch keep exportedFlag 0, so a later run sends them
                        // again.
                        failureCounter += transmittedIdsCounter;
                    }

                    // Clearing the count reuses the id buffer from index 0 for the next batch;
                    // stale ids past the count are never read.
                    transmittedIdsCounter = 0;
                }
            }

            cursor.close();
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return responseCode;
    }

    /**
     * Builds one reading's JSON by walking the cursor's column indexes and taking each index as a
     * HistoricalDataColumns ordinal, so the table's column order must match the enum order. Values
     * pass through Output.outputString and are parsed back to numbers; a value that fails to parse
     * is logged and its field left out, and the loop goes on to the next column.
     */
    private JSONObject getPumpDataSet(Cursor cursor) {

        JSONObject jsonPumpData = new JSONObject();

        Output out = new Output(false, false);

        int i = 0;
        String date = "";
        String time = "";

        double motorSpeed;


        while (i <= cursor.getColumnCount() - 1) {

            // Read before the switch on every column and used only in the MOTOR_SPEED case.
            motorSpeed = Double.parseDouble
                    (out.outputString(cursor.getInt(Global.HistoricalDataColumns.MOTOR_SPEED.ordinal())
                            , Output.ValueType.ROTATIONAL_SPEED, true, false));

            boolean systemOn = cursor.getInt(Global.HistoricalDataColumns.SYSTEM_ON.ordinal()) != 0;

            try {
                switch (Global.HistoricalDataColumns.values()[i]) {
                    // The date part is formed at the YEAR column and used later at the HOUR
                    // column, so YEAR must come before HOUR in the enum.
                    case YEAR:
                        date = toTwoDigitsString(cursor.getInt(Global.HistoricalDataColumns.YEAR.ordinal())) +
                                toTwoDigitsString(cursor.getInt(Global.HistoricalDataColumns.MONTH.ordinal())) +
                                toTwoDigitsString(cursor.getInt(Global.HistoricalDataColumns.DAY.ordinal()));
                        break;

                    case HOUR:
                        time = toTwoDigitsString(cursor.getInt(Global.HistoricalDataColumns.HOUR.ordinal())) +
                                toTwoDigitsString(cursor.getInt(Global.HistoricalDataColumns.MINUTE.ordinal())) +
                                toTwoDigitsString(cursor.getInt(Global.HistoricalDataColumns.SECOND.ordinal()));

                        // E.g. year 24, month 3, day 7 at 09:05:00 give "240307" plus "090500", so
                        // the static timestamp becomes "240307090500" for exportPM to use as the
                        // key.
                        timestamp = date + time;
                        break;

                    case INPUT_VOLTAGE:
                        jsonPumpData.put("inputVoltage", Double.parseDouble
                                (out.outputString(cursor.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal())
                                        , Output.ValueType.VOLTAGE_DC, true, false)));
                        break;

                    case INPUT_CURRENT:
                        jsonPumpData.put("inputCurrent", Double.parseDouble
                                (out.outputString(cursor.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal())
                                        , Output.ValueType.CURRENT_DC, true, false)));

                        // Power is computed from the raw voltage and current columns of the same
                        // row before formatting, not from the formatted values above.
                        jsonPumpData.put("inputPower", Double.parseDouble
                                (out.outputString((cursor.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()) *
                                                cursor.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal()))
                                        , Output.ValueType.POWER, true, false)));
                        break;

                    case CABLE_LOSS:
                        jsonPumpData.put("cableLoss", Double.parseDouble
                                (out.outputString(cursor.getDouble(Global.HistoricalDataColumns.CABLE_LOSS.ordinal())
                                        , Output.ValueType.PERCENTAGE, true, false)));
                        break;

                    case MOTOR_CURRENT:
                        jsonPumpData.put("motorCurrent", Double.parseDouble
                                (out.outputString(cursor.getDouble(Global.HistoricalDataColumns.MOTOR_CURRENT.ordinal())
                                        , Output.ValueType.CURRENT_DC, true, false)));
                        break;

                    case MOTOR_SPEED:
                        jsonPumpData.put("motorSpeed", motorSpeed);
                        break;

                    case TOTAL_DYNAMIC_HEAD:
                        jsonPumpData.put("totalDynamicHead", Double.parseDouble
                                (out.outputString(cursor.getDouble(Global.HistoricalDataColumns.TOTAL_DYNAMIC_HEAD.ordinal())
                                        , Output.ValueType.LENGTH_HEAD, true, false).replaceAll(",", "")));
                        break;

                    case FLOW_RATE:
                        jsonPumpData.put("flowRate", Double.parseDouble
                                (out.outputString(cursor.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal())
                                        , Output.ValueType.FLOW_RATE, true, false)));
                        break;

                    case PCB_TEMPERATURE:
                        jsonPumpData.put("temperature", Double.parseDouble
                                (out.outputString(cursor.getInt(Global.HistoricalDataColumns.PCB_TEMPERATURE.ordinal())
                                        , Output.ValueType.TEMPERATURE, true, false)));
                        break;

                    case SPEED_SETTING:
                        jsonPumpData.put("manualMaxSpeed", Double.parseDouble
                                (out.outputString(cursor.getDouble(Global.HistoricalDataColumns.SPEED_SETTING.ordinal())
                                        , Output.ValueType.PERCENTAGE, true, false)));
                        break;

                    case PRESSURE:
                        jsonPumpData.put("pressure", Double.parseDouble(out.outputString(
                                cursor.getDouble(Global.HistoricalDataColumns.PRESSURE.ordinal()),
                                Output.ValueType.PRESSURE, true, false)));
                        break;

                    case ADD_ANALOG_1:
                        jsonPumpData.put("coolingTemperature", Double.parseDouble(out.outputString(
                                cursor.getDouble(Global.HistoricalDataColumns.ADD_ANALOG_1.ordinal()),
                                Output.ValueType.TEMPERATURE, true, false)));
                        break;

                    case ADD_ANALOG_2:

                        // The parsed value is cut to an int, not rounded, so 1499.7 is sent as
                        // 1499.
                        jsonPumpData.put("revolutionSpeed", (int) Double.parseDouble(out.outputString(
                                cursor.getDouble(Global.HistoricalDataColumns.ADD_ANALOG_2.ordinal()),
                                Output.ValueType.NONE, true, false)));
                        break;

                    case SYSTEM_ON:
                        jsonPumpData.put("systemOn", systemOn);
                        break;

                    case PUMP_ON:
                        jsonPumpData.put("pumpOn", cursor.getInt(Global.HistoricalDataColumns.PUMP_ON.ordinal()) != 0);
                        break;

                    case SOURCE_LOW:
                        jsonPumpData.put("sourceLow", cursor.getInt(Global.HistoricalDataColumns.SOURCE_LOW.ordinal()) != 0);
                        break;

                    case TANK_FULL:
                        jsonPumpData.put("tankFull", cursor.getInt(Global.HistoricalDataColumns.TANK_FULL.ordinal()) != 0);
                        break;

                    case OVERLOAD_CURRENT:
                        jsonPumpData.put("overloadCurrent", cursor.getInt(Global.HistoricalDataColumns.OVERLOAD_CURRENT.ordinal()) != 0);
                        break;

                    case OVERLOAD_TEMPERATURE:
                        jsonPumpData.put("overTemperature", cursor.getInt(Global.HistoricalDataColumns.OVERLOAD_TEMPERATURE.ordinal()) != 0);
                        break;

                    case IRRADIATION_LIMITATION:
                        jsonPumpData.put("irradiationLimitation", cursor.getInt(Global.HistoricalDataColumns.IRRADIATION_LIMITATION.ordinal()) != 0);
                        break;

                    case ACTUAL_IRRADIATION:
                        // The parsed value is sent multiplied by ten, e.g. 85.3 goes out as 853.
                        jsonPumpData.put("irradiation", (Double.parseDouble(out.outputString(
                                cursor.getDouble(Global.HistoricalDataColumns.ACTUAL_IRRADIATION.ordinal()),
                                Output.ValueType.NONE, true, false)) * 10));
                        break;

                    default:
                        break;
                }
            } catch (NumberFormatException e) {
                Log.e("ExportPM ", "NumberFormatException: " + e.getMessage(), e);
            } catch (JSONException e) {
                Log.e("ExportPM ", "JSONException: " + e.getMessage(), e);
            }

            i++;
        }
        return jsonPumpData;
    }


    /**
     * Builds the shared query for one chart period and counts its rows, once with the extra
     * unexported filter and once without, storing the two counts in numberOfDatasetsArray. The
     * stored query is what exportPM later runs, so this call sets which rows an export covers.
     */
    public int[] getNumberofDataSets(String pumpMac, Global.dateArray level, ChartEngine.ChartDatum chartDatum) {

        historicalStatement = "select * from " + Database.historicalTableName(pumpMac) + " where";

        int[] datesIntegerArray = new int[4];
        String[] dates = {"year", "month", "day", "hour"};

        // The stored year column is matched against the chart year plus 10, e.g. a chart year of
        // 14 is matched as year = 24.
        datesIntegerArray[0] = chartDatum.getYear() + 10;
        datesIntegerArray[1] = chartDatum.getMonth();
        datesIntegerArray[2] = chartDatum.getDay();
        datesIntegerArray[3] = chartDatum.getHour();

        int i = 0;

        // Adds one equality clause per date field up to the level's ordinal, e.g. ordinal 1 gives
        // year and month. The inner test always holds inside the loop, so each clause ends with "
        // and", which joins it to the minute clause below.
        while (i <= level.ordinal()) {

            historicalStatement += " ( " + dates[i] + " = " + datesIntegerArray[i] + " )";

            if (i <= level.ordinal()) {

                historicalStatement += " and";
            }

            i++;
        }

        // Only readings on ten-minute marks with zero seconds are counted and exported, e.g. at
        // ordinal 0: "select * from T where ( year = 24 ) and ( minute = 0 or ... or minute = 50 )
        // and ( second = 0 )".
        historicalStatement += " ( minute = 0 or minute = 10 or minute = 20 or minute = 30 or minute = 40 or minute = 50 )";

        historicalStatement += " and";

        historicalStatement += " ( second = 0 )";

        // count of data sets not exported yet
        String tempStatement = historicalStatement + " and";

        tempStatement += " ( exportedFlag = 0 )";

        Cursor cursor = ExportPMFunction.db.rawQuery(tempStatement, null);

        numberOfDatasetsArray[0] = cursor.getCount();

        cursor.close();

        Cursor cursor2 = ExportPMFunction.db.rawQuery(historicalStatement, null);

        numberOfDatasetsArray[1] = cursor2.getCount();

        cursor2.close();

        return numberOfDatasetsArray;
    }

    public int getSuccessfulCounter() {

        return successfulCounter;
    }

    public int getFailedCounter() {

        return failureCounter;
    }

    /**
     * Pads to at least two digits with ASCII digits whatever the device locale, e.g. 7 becomes
     * "07", while 123 stays "123" and is not cut.
     */
    private String toTwoDigitsString(int number) {
        return String.format(Locale.ENGLISH, "%02d", number);
    }

    /**
     * Clears the shared tallies and both counts; the array is zeroed in place, so a reference
     * returned earlier by getNumberofDataSets also reads zero afterwards.
     */
    public void resetCounters() {
        successfulCounter = 0;
        failureCounter = 0;
        numberOfDatasetsArray[0] = 0;
        numberOfDatasetsArray[1] = 0;
    }
}
