/*
 * Shows live readings from a connected logger (battery, irradiation, temperature, countdown,
 * firmware and hardware versions, network codes, SIM id, server address) plus per-device
 * connection statistics, and finishes itself when a broadcast reports the online status as false.
 * When launched online and not in demo mode, onStart binds the Bluetooth service and starts two
 * background tasks: firstRequest sends one round of requests and shows a spinner until all five
 * reply flags are set or it gives up, and requestActual resends the same requests every 10 seconds
 * while isRequest is true. Replies arrive as app-local broadcasts, one receiver per action; each
 * receiver updates its views, copies values into the shared extras bundle and sets its reply flag.
 * onPause stops polling, unbinds and unregisters the receivers, and onResume restores them only
 * after such a pause. In demo mode the screen is filled with fixed values and nothing is bound or
 * sent.
 */
package com.torvifen.communicator;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shows the actual values received from the communicator/logger and closes
 * when the online communication is lost.
 */
public class CommActual extends AppCompatActivity {

    private static final String TAG = "CommActual";
    /**
     * Built from the US-units preference; every label unit and every displayed value goes through
     * it, so they follow the same setting.
     */
    private Output output;
    /**
     * Volatile because both background tasks read it off the UI thread; it becomes true only in
     * onServiceConnected and false on disconnect or unbind, and no request is sent while it is
     * false.
     */
    volatile boolean mBound = false;
    /**
     * Service instance taken from the binder; only used behind an mBound check.
     */
    Bluetooth mService;

    /**
     * The launching Intent's extras, used afterwards as the activity's mutable store: receivers
     * write the latest status values into it, and the row count, setReturnResult and the CSV
     * export all read from it.
     */
    private Bundle extras;
    /**
     * Captured once in onCreate, so the fields the confirmation dialog copies out of it describe
     * creation time, not the time OK is pressed.
     */
    private Calendar todayDate;
    private boolean useUsUnits;

    /**
     * Set only when the confirmation dialog's OK is pressed; until then they stay 0 and the export
     * writes 0.0.0 and 0:0:0.
     */
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    private int currentHour = 0;
    private int currentMinute = 0;
    private int currentSecond = 0;

    /**
     * Recreated on every service connection; used only when the device protocol version is neither
     * 0 nor 1.
     */
    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    /**
     * Loop condition of requestActual; volatile because the UI thread clears and sets it while the
     * worker thread reads it between sleeps.
     */
    private volatile boolean isRequest = true;
    /**
     * Lets onResume tell a resume after onPause from the first resume after onCreate, where the
     * receivers are already registered.
     */
    private boolean paused = false;
    /**
     * Kept so a new polling loop is started only when none exists or the previous one has
     * FINISHED, which keeps at most one loop from this field running.
     */
    private requestActual requestActualTask;

    /**
     * Reply flags set by the receivers and polled by firstRequest; firstRequest clears all five
     * again when it ends.
     */
    private boolean actualMessageReceived = false;
    private boolean statusMessageReceived = false;
    private boolean btInfoMessageReceived = false;
    private boolean simMessageReceived = false;
    private boolean serverMessageReceived = false;

    private DeviceSettings deviceSettings;

    /**
     * Eight rows, one per possible paired device; device number n (1-based in the bundle keys)
     * uses index n - 1 in all four view lists.
     */
    private ArrayList<LinearLayout> btDeviceLayoutList = new ArrayList<>();
    private ArrayList<TextView> btDeviceLabelList = new ArrayList<>();
    private ArrayList<TextView> btDeviceValueList = new ArrayList<>();
    private ArrayList<ImageView> btDeviceHelpList = new ArrayList<>();

    /**
     * Parallel lists of successful and total connection counts, indexed like the row lists;
     * helpOnClick reads them to build its dialog text.
     */
    private ArrayList<Integer> btSuccessList = new ArrayList<>();
    private ArrayList<Integer> btTotalList = new ArrayList<>();

    private TextView BatteryValue;
    private TextView IrradiationValue;
    private TextView DeviceTemperatureValue;
    private TextView CountDown_Value;
    private TextView SoftwareValue;
    private TextView HardwareValue;
    private TextView GSMQualityValue;
    private TextView MCCValue;
    private TextView MNCValue;
    private TextView CellID;
    private TextView simIDValue;
    private TextView serverAddressValue;

    // Code to manage Service lifecycle.
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to the Bluetooth service, cast the IBinder and get
            // the Bluetooth service instance
            Bluetooth.LocalBinder binder = (Bluetooth.LocalBinder) service;
            mService = binder.getService();
            // The stream is created before mBound is set, so a background task that sees mBound
            // true already finds protocolOutputStreamV2 non-null.
            protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);
            mBound = true;
        }



        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; mService keeps its old reference, and the tasks rely on
            // the flag to stop sending.
            mBound = false;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_actual);

        // All launch parameters come from here: commName, onlineStatus, comm_is_demo_comm, the
        // paired-device count and the per-device connection counts.
        extras = getIntent().getExtras();

        SharedPreferencesHelper sharedPref = SharedPreferencesHelper.getInstance(getApplicationContext());

        // The same preference is read twice: once for the display Output and once into useUsUnits,
        // which the export uses to build its own Output.
        output = new Output(sharedPref.getBoolean("settingsUseUsUnits", false), false);
        useUsUnits = sharedPref.getBoolean("settingsUseUsUnits", false);

        deviceSettings = DeviceSettings.getInstance();

        todayDate = new GregorianCalendar();

        // Register the receiver for the purpose of finishing the activity
        // when the Bluetooth connection is lost
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("onlineStatus");
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from within this app; the
        // same six actions are registered again by registerCommReceivers after a pause.
        ContextCompat.registerReceiver(this, connectStateReceiver, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("commActual");
        ContextCompat.registerReceiver(this, commActualReceiver, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("commStatus");
        ContextCompat.registerReceiver(this, commStatusReceiver, filter3, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("commBtInfo");
        ContextCompat.registerReceiver(this, commBtInfoReceiver, filter4, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter5 = new IntentFilter();
        filter5.addAction("commSIM");
        ContextCompat.registerReceiver(this, simReceiver, filter5, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter6 = new IntentFilter();
        filter6.addAction("commServer");
        ContextCompat.registerReceiver(this, serverReceiver, filter6, ContextCompat.RECEIVER_NOT_EXPORTED);

        TextView headerText = (TextView) findViewById(R.id.title_tv);
        LinearLayout srvrLayout = findViewById(R.id.comm_actual_server_address_layout);
        // The server-address row is hidden; serverReceiver still sets its text.
        srvrLayout.setVisibility(View.GONE);

        TextView BatteryLabel = (TextView) findViewById(R.id.comm_actual_battery_label);
        BatteryValue = (TextView) findViewById(R.id.comm_actual_battery_value);
        TextView irradiationLabel = (TextView) findViewById(R.id.comm_actual_irridiation_label);
        IrradiationValue = (TextView) findViewById(R.id.comm_actual_irridiation_value);
        TextView devTempLabel = (TextView) findViewById(R.id.comm_actual_device_temp_label);
        DeviceTemperatureValue = (TextView) findViewById(R.id.comm_actual_device_temp_value);
        TextView countDown = (TextView) findViewById(R.id.comm_actual_count_down_label);
        CountDown_Value = (TextView) findViewById(R.id.comm_actual_count_down_value);
        SoftwareValue = (TextView) findViewById(R.id.comm_actual_software_value);
        HardwareValue = (TextView) findViewById(R.id.comm_actual_hardware_value);
        TextView gsmQualityAsPercent = (TextView) findViewById(R.id.comm_actual_gsm_quality_label);
        GSMQualityValue = (TextView) findViewById(R.id.comm_actual_gsm_quality_value);
        MCCValue = (TextView) findViewById(R.id.comm_actual_mcc_value);
        MNCValue = (TextView) findViewById(R.id.comm_actual_mnc_value);
        CellID = (TextView) findViewById(R.id.comm_actual_cellid_value);
        simIDValue = (TextView) findViewById(R.id.comm_actual_SIM_ID_value);
        serverAddressValue = (TextView) findViewById(R.id.comm_actual_server_address_value);

        LinearLayout bluetoothDeviceOne = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_1_layout);
        LinearLayout bluetoothDeviceTwo = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_2_layout);
        LinearLayout bluetoothDeviceThree = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_3_layout);
        LinearLayout bluetoothDeviceFour = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_4_layout);
        LinearLayout bluetoothDeviceFive = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_5_layout);
        LinearLayout bluetoothDeviceSix = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_6_layout);
        LinearLayout bluetoothDeviceSeven = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_7_layout);
        LinearLayout bluetoothDeviceEight = (LinearLayout) findViewById(R.id.comm_actual_bluetooth_device_8_layout);

        btDeviceLayoutList.add(bluetoothDeviceOne);
        btDeviceLayoutList.add(bluetoothDeviceTwo);
        btDeviceLayoutList.add(bluetoothDeviceThree);
        btDeviceLayoutList.add(bluetoothDeviceFour);
        btDeviceLayoutList.add(bluetoothDeviceFive);
        btDeviceLayoutList.add(bluetoothDeviceSix);
        btDeviceLayoutList.add(bluetoothDeviceSeven);
        btDeviceLayoutList.add(bluetoothDeviceEight);

        TextView btDeviceOneLabel = (TextView) findViewById(R.id.comm_actual_bluetooth_device_1_label);
        TextView btDeviceTwoLabel = (TextView) findViewById(R.id.comm_actual_bluetooth_device_2_label);
        TextView btDeviceThreeLabel = (TextView) findViewById(R.id.comm_actual_bluetooth_device_3_label);
        TextView btDeviceFourLabel = (TextView) findViewById(R.id.comm_actual_bluetooth_device_4_label);
        TextView btDeviceFiveLabel = (TextView) findViewById(R.id.comm_actual_bluetooth_device_5_label);
        TextView btDeviceSixLabel = (TextView) findViewById(R.id.comm_actual_bluetooth_device_6_label);
        TextView btDeviceSevenLabel = (TextView) findViewById(R.id.comm_actual_bluetooth_device_7_label);
        TextView btDeviceEightLabel = (TextView) findViewById(R.id.comm_actual_bluetooth_device_8_label);

        btDeviceLabelList.add(btDeviceOneLabel);
        btDeviceLabelList.add(btDeviceTwoLabel);
        btDeviceLabelList.add(btDeviceThreeLabel);
        btDeviceLabelList.add(btDeviceFourLabel);
        btDeviceLabelList.add(btDeviceFiveLabel);
        btDeviceLabelList.add(btDeviceSixLabel);
        btDeviceLabelList.add(btDeviceSevenLabel);
        btDeviceLabelList.add(btDeviceEightLabel);

        TextView oneValue = (TextView) findViewById(R.id.comm_actual_bluetooth_device_1_value);
        TextView twoValue = (TextView) findViewById(R.id.comm_actual_bluetooth_device_2_value);
        TextView threeValue = (TextView) findViewById(R.id.comm_actual_bluetooth_device_3_value);
        TextView fourValue = (TextView) findViewById(R.id.comm_actual_bluetooth_device_4_value);
        TextView fiveValue = (TextView) findViewById(R.id.comm_actual_bluetooth_device_5_value);
        TextView sixValue = (TextView) findViewById(R.id.comm_actual_bluetooth_device_6_value);
        TextView sevenValue = (TextView) findViewById(R.id.comm_actual_bluetooth_device_7_value);
        TextView eightValue = (TextView) findViewById(R.id.comm_actual_bluetooth_device_8_value);

        btDeviceValueList.add(oneValue);
        btDeviceValueList.add(twoValue);
        btDeviceValueList.add(threeValue);
        btDeviceValueList.add(fourValue);
        btDeviceValueList.add(fiveValue);
        btDeviceValueList.add(sixValue);
        btDeviceValueList.add(sevenValue);
        btDeviceValueList.add(eightValue);

        ImageView onehelp = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_1_help);
        ImageView twohelp = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_2_help);
        ImageView threehelp = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_3_help);
        ImageView fourhelp = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_4_help);
        ImageView fivehelp = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_5_help);
        ImageView sixhelp = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_6_help);
        ImageView sevenhelp = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_7_help);
        ImageView eighthelp = (ImageView) findViewById(R.id.comm_actual_bluetooth_device_8_help);

        btDeviceHelpList.add(onehelp);
        btDeviceHelpList.add(twohelp);
        btDeviceHelpList.add(threehelp);
        btDeviceHelpList.add(fourhelp);
        btDeviceHelpList.add(fivehelp);
        btDeviceHelpList.add(sixhelp);
        btDeviceHelpList.add(sevenhelp);
        btDeviceHelpList.add(eighthelp);

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);
        Button sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setVisibility(Button.GONE);
        BaseUtils.enableButton(this, sendButton);

        // Each label appends, in brackets, the string Output returns for 0.0 with flags (false,
        // true), while value fields use (true, false); both come from the same Output, so labels
        // and values follow the same units setting.
        BatteryLabel.setText(getString(R.string.com_actual_battery) + " ["
                + output.outputString(0.0, Output.ValueType.PERCENTAGE, false, true) + "]");
        irradiationLabel.setText(getString(R.string.com_actual_irr) + " ["
                + output.outputString(0.0, Output.ValueType.WATTPERSQM, false, true) + "]");
        devTempLabel.setText(getString(R.string.com_actual_temp) + " ["
                + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]");
        countDown.setText(getString(R.string.com_actual_countdown));
        gsmQualityAsPercent.setText(getString(R.string.com_actual_network) + " ["
                + output.outputString(0.0, Output.ValueType.PERCENTAGE, false, true) + "]");
        // Title is the communicator name passed in by the caller.
        headerText.setText(extras.getString("commName"));

        btSuccessList.clear();
        btTotalList.clear();
        // Device numbers in the keys are 1-based: with two paired devices this reads
        // commOnsiteSuccessfulConnection1/2 and commOnsiteTotalConnection1/2; absent keys yield 0
        // from Bundle.getInt.
        for (int i = 0; i < extras.getInt("commStatusPairedDevices"); i++) {
            StringBuffer successConnectionString = new StringBuffer("commOnsiteSuccessfulConnection");
            StringBuffer totalConnectionString = new StringBuffer("commOnsiteTotalConnection");
            int count = i + 1;
            successConnectionString = successConnectionString.append(count);
            totalConnectionString = totalConnectionString.append(count);

            btSuccessList.add(extras.getInt(successConnectionString.toString()));
            btTotalList.add(extras.getInt(totalConnectionString.toString()));
        }

        // For Demo Comm
        if (extras.getInt("comm_is_demo_comm", 0) == 1) {
            BatteryValue.setText(output.outputString(70.0, Output.ValueType.PERCENTAGE, true, false));
            IrradiationValue.setText(output.outputString(900.0, Output.ValueType.WATTPERSQM, true, false));
            DeviceTemperatureValue.setText(output.outputString(32.0, Output.ValueType.TEMPERATURE, true, false));

            // 5 * 60 + 42 = 342 seconds, which showTime renders as 05:42.
            int countDownTime = (5) * 60 + 42;
            CountDown_Value.setText(showTime(countDownTime));
            SoftwareValue.setText("5.20");
            HardwareValue.setText("4");
            GSMQualityValue.setText(output.outputString(64.5, Output.ValueType.PERCENTAGE, true, false));
            MCCValue.setText("262");
            MNCValue.setText("03");
            CellID.setText("46227");
            simIDValue.setText("89492100329510782177");
            serverAddressValue.setText(getString(R.string.com_actual_p_server));

            // With totals of 2000 each, checkSuccessTotalConnection shows 100.00 %, 75.00 % and
            // 20.00 %, and all three help icons are visible because every total is at least 100.
            extras.putInt("commStatusPairedDevices", 3);
            extras.putInt("commOnsiteTotalConnection1", 2000);
            extras.putInt("commOnsiteTotalConnection2", 2000);
            extras.putInt("commOnsiteTotalConnection3", 2000);
            extras.putInt("commOnsiteSuccessfulConnection1", 2000);
            extras.putInt("commOnsiteSuccessfulConnection2", 1500);
            extras.putInt("commOnsiteSuccessfulConnection3", 400);
            extras.putString("commPump1", "DEMO PUMP 1");
            extras.putString("commPump2", "DEMO PUMP 2");
            extras.putString("commPump3", "DEMO PUMP 3");
        }

        btSuccessList.clear();
        btTotalList.clear();
        // All eight rows are hidden first so that only the first commStatusPairedDevices rows end
        // up visible.
        for (int j = 0; j < 8; j++) {
            btDeviceLayoutList.get(j).setVisibility(View.GONE);
        }
        // Precondition: the paired-device count is at most 8, otherwise get(8) on the row lists
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < extras.getInt("commStatusPairedDevices"); i++) {
            StringBuffer successConnectionString = new StringBuffer("commOnsiteSuccessfulConnection");
            StringBuffer totalConnectionString = new StringBuffer("commOnsiteTotalConnection");
            StringBuffer pumpString = new StringBuffer("commPump");
            int count = i + 1;
            successConnectionString = successConnectionString.append(count);
            totalConnectionString = totalConnectionString.append(count);
            pumpString = pumpString.append(count);

            btSuccessList.add(extras.getInt(successConnectionString.toString()));
            btTotalList.add(extras.getInt(totalConnectionString.toString()));
            btDeviceLayoutList.get(i).setVisibility(View.VISIBLE);
            // Row label is the device name under commPumpN, for example commPump2 for index 1.
            btDeviceLabelList.get(i).setText(extras.getString(pumpString.toString()));
        }
        // Fills the value text and help icon of every visible row from the two lists just built.
        checkSuccessTotalConnection(btSuccessList, btTotalList);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // For Demo Comm
        if (extras.getInt("comm_is_demo_comm", 0) == 0) {
            // Bind to Service
            if (extras.getBoolean("onlineStatus")) {
                // Bind to Bluetoothservice
                Intent intent = new Intent(CommActual.this, Bluetooth.class);
                // Binding completes asynchronously, so mBound turns true later in
                // onServiceConnected; firstRequest checks mBound only once, and if it is still
                // false then, firstRequest sends nothing and only waits while requestActual's loop
                // does the sending once bound.
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
                isRequest = true;
                // Both tasks use THREAD_POOL_EXECUTOR so they run side by side; on AsyncTask's
                // default serial executor, requestActual could not begin until firstRequest's wait
                // ended.
                new firstRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // A loop still sleeping from an earlier start is not FINISHED, so no second loop
                // is created.
                if (requestActualTask == null || requestActualTask.getStatus() == AsyncTask.Status.FINISHED) {
                    requestActualTask = new requestActual();
                    requestActualTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbind from the service
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The polling loop notices this only after its current 10-second sleep, so one more send
        // round can occur if the service is still bound then.
        isRequest = false;
        paused = true;
        // Unbind from the service
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        // Each unregister is in one try block: if one throws, for example IllegalArgumentException
        // for a receiver that is not registered, the rest are skipped and the exception is only
        // logged.
        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (commActualReceiver != null) {
                unregisterReceiver(commActualReceiver);
            }
            if (commStatusReceiver != null) {
                unregisterReceiver(commStatusReceiver);
            }
            if (commBtInfoReceiver != null) {
                unregisterReceiver(commBtInfoReceiver);
            }
            if (simReceiver != null) {
                unregisterReceiver(simReceiver);
            }
            if (serverReceiver != null) {
                unregisterReceiver(serverReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers registered in onCreate are not registered again on the first resume; after a
        // pause they were removed and must be restored here.
        if (paused) {
            paused = false;
            registerCommReceivers();
            isRequest = true;
            // Rebinding and polling follow the same demo and onlineStatus conditions as onStart;
            // firstRequest and its spinner are not repeated here.
            if (extras.getInt("comm_is_demo_comm", 0) == 0 && extras.getBoolean("onlineStatus")) {
                bindService(new Intent(CommActual.this, Bluetooth.class), mConnection, Context.BIND_AUTO_CREATE);
                // After a short pause the old loop may still be sleeping; since isRequest is true
                // again it keeps running and is not FINISHED, so no extra loop is started.
                if (requestActualTask == null || requestActualTask.getStatus() == AsyncTask.Status.FINISHED) {
                    requestActualTask = new requestActual();
                    requestActualTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    private void registerCommReceivers() {
        // Registers the same six actions as onCreate, with the same not-exported flag.
        ContextCompat.registerReceiver(this, connectStateReceiver, new IntentFilter("onlineStatus"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, commActualReceiver, new IntentFilter("commActual"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, commStatusReceiver, new IntentFilter("commStatus"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, commBtInfoReceiver, new IntentFilter("commBtInfo"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, simReceiver, new IntentFilter("commSIM"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, serverReceiver, new IntentFilter("commServer"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Converts seconds to MM:SS: 342 gives 5 minutes and 42 seconds, so 05:42, and 65 gives 01:05;
     * 100 minutes or more prints three minute digits.
     */
    private String showTime(int timevalue) {
        int minutes = timevalue / 60;
        String minutesString = String.valueOf(minutes);
        int seconds = timevalue % 60;
        String secondsString = String.valueOf(seconds);
        if (minutes < 10) {
            // Adding the int 0 to a String concatenates, prefixing the character 0.
            minutesString = 0 + minutesString;
        }
        if (seconds < 10) {
            secondsString = 0 + secondsString;
        }
        return minutesString + ":" + secondsString;
    }

    /**
     * The loop bound is the paired-device count in extras, not the list sizes, so both lists must
     * hold at least that many entries. Totals below 100 show the raw counts, for example 40/60,
     * with the help icon INVISIBLE (space kept); totals of 100 or more show a two-decimal
     * percentage, for example 1500 of 2000 as 75.00 %, with the help icon shown. A total of 0
     * falls into the first branch, so no division by zero occurs.
     */
    private void checkSuccessTotalConnection(ArrayList<Integer> successConnection, ArrayList<Integer> totalConnection) {
        for (int i = 0; i < extras.getInt("commStatusPairedDevices"); i++) {
            if (totalConnection.get(i) < 100) {
                btDeviceValueList.get(i).setText(String.valueOf(successConnection.get(i)) + "/" + String.valueOf(totalConnection.get(i)));
                btDeviceValueList.get(i).setVisibility(View.VISIBLE);
                btDeviceHelpList.get(i).setVisibility(View.INVISIBLE);
            } else {
                // Pattern ,##0.00 adds grouping and always two decimals, using the separators of
                // Output.formatSymbols.
                DecimalFormat resultFormat = new DecimalFormat(",##0.00", Output.formatSymbols);
                btDeviceValueList.get(i).setText(resultFormat.format((double) successConnection.get(i) / (double) totalConnection.get(i) * 100) + " %");
                btDeviceValueList.get(i).setVisibility(View.VISIBLE);
                btDeviceHelpList.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Method to set the return result for the Communication UI
     */
    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // gets the default result.
        setReturnResult();
        super.onBackPressed();
    }

    /**
     * OnClickListener for the backButton. Returns to communicationUI.
     */
    private View.OnClickListener backOnClickListener = v -> {
        // Same result handling as the system back key, then the activity closes.
        setReturnResult();
        finish();
    };

    /**
     * OnClickListener for the sendButton.
     */
    private View.OnClickListener sendOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // Demo communicators get the failure dialog instead of the report confirmation.
            if (extras.getInt("comm_is_demo_comm", 0) == 1) {
                showFailure();
            } else {
                getConfirmation();
            }
        }
    };

    /**
     * show confirmation screen and store the current date and time
     */
    private void getConfirmation() {
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick OK or
        // Cancel.
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);
        confirmationDialogBuilder.setTitle(getString(R.string.com_actual_report));
        confirmationDialogBuilder.setCancelable(false);
        confirmationDialogBuilder.setPositiveButton(R.string.button_ok, (dialog, id) -> {
            currentYear = todayDate.get(GregorianCalendar.YEAR);
            // Calendar.MONTH is zero-based (January is 0), hence the +1 for the report date.
            currentMonth = todayDate.get(GregorianCalendar.MONTH) + 1;
            currentDay = todayDate.get(GregorianCalendar.DAY_OF_MONTH);
            currentHour = todayDate.get(GregorianCalendar.HOUR_OF_DAY);
            currentMinute = todayDate.get(GregorianCalendar.MINUTE);
            currentSecond = todayDate.get(GregorianCalendar.SECOND);
        });
        // Cancel only closes the dialog and leaves the stored date and time unchanged.
        confirmationDialogBuilder.setNegativeButton(R.string.button_cancel, (dialog, id) -> {
        });
        confirmationDialogBuilder.setMessage(R.string.com_actual_hint1);
        AlertDialog confirmationDialog = confirmationDialogBuilder.create();
        DialogHelper.showDialogWithCheck(this, confirmationDialog);
    }

    /**
     * show failure screen for the demo communicator
     */
    private void showFailure() {
        // Cancelable, unlike the confirmation, since it offers no choice and only OK.
        AlertDialog.Builder failureDialogBuilder = new AlertDialog.Builder(this);
        failureDialogBuilder.setTitle(getString(R.string.com_actual_report));
        failureDialogBuilder.setMessage(getString(R.string.com_dash_hint3));
        failureDialogBuilder.setCancelable(true);
        failureDialogBuilder.setPositiveButton(R.string.button_ok, (dialog, id) -> {
        });
        AlertDialog failureDialog = failureDialogBuilder.create();
        DialogHelper.showDialogWithCheck(this, failureDialog);
    }

    /**
     * set the return result for the Communication UI
     */
    private void setReturnResult() {
        // The result code is an enum ordinal: onlineStatus false, including a missing key since
        // getBoolean defaults to false, yields COMM_LOST, otherwise CONNECT_BT.
        if (!extras.getBoolean("onlineStatus")) {
            setResult(Global.connectionCode.COMM_LOST.ordinal());
        } else {
            setResult(Global.connectionCode.CONNECT_BT.ordinal());
        }
    }

    /**
     * Background polling loop: every 10 seconds while isRequest holds and the service is bound, it
     * sends the same request set as firstRequest so the receivers keep getting fresh values.
     */
    private class requestActual extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // isRequest is checked once per pass, so clearing it ends the loop within one sleep of
            // up to 10 seconds.
            while (isRequest) {
                // When unbound the pass sends nothing but still sleeps, so sending resumes within
                // 10 seconds of a later bind.
                if (mBound) {
                    // Protocol versions 0 and 1 get two raw two-byte frames through the service;
                    // every other version gets four short messages through the V2 output stream.
                    if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                        byte[] setupOut = new byte[2];
                        setupOut[0] = -2;
                        setupOut[1] = -104;
                        mService.send(setupOut);

                        setupOut[0] = -2;
                        setupOut[1] = -106;
                        mService.send(setupOut);
                    } else {
                        protocolOutputStreamV2.sendShortMessageBluetooth(31);
                        protocolOutputStreamV2.sendShortMessageBluetooth(30);
                        protocolOutputStreamV2.sendShortMessageBluetooth(33);
                        protocolOutputStreamV2.sendShortMessageBluetooth(34);
                    }
                }
                try {
                    // Sets the refresh interval of all displayed values.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps running while isRequest is true.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clearing the flag also lets a later onStart or onResume see the task as ending and
            // start a new one after it is FINISHED.
            isRequest = false;
        }
    }

    private class firstRequest extends AsyncTask<Void, Void, Void> {

        /**
         * Created when the task object is constructed, which happens on the UI thread in onStart,
         * before onPreExecute shows it.
         */
        ProgressDialog updateProgressDialog = BaseUtils.buildSpinnerProgressDialog(CommActual.this, getString(R.string.com_actual_checking), false);
        int count = 0;

        @Override
        protected void onPreExecute() {
            updateProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sends once, with the same per-protocol request set as requestActual, but only if the
            // service is already bound at this moment.
            if (mBound) {
                if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                    byte[] setupOut = new byte[2];
                    setupOut[0] = -2;
                    setupOut[1] = -104;
                    mService.send(setupOut);

                    setupOut[0] = -2;
                    setupOut[1] = -106;
                    mService.send(setupOut);
                } else {
                    protocolOutputStreamV2.sendShortMessageBluetooth(31);
                    protocolOutputStreamV2.sendShortMessageBluetooth(30);
                    protocolOutputStreamV2.sendShortMessageBluetooth(33);
                    protocolOutputStreamV2.sendShortMessageBluetooth(34);
                }
            }

            // Wait for all answers, give up after about 20 seconds
            while (!actualMessageReceived || !statusMessageReceived || !btInfoMessageReceived || !simMessageReceived || !serverMessageReceived) {
                if (count > 40) {
                    actualMessageReceived = true;
                    statusMessageReceived = true;
                    btInfoMessageReceived = true;
                    simMessageReceived = true;
                    serverMessageReceived = true;
                }
                count++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                //Close progress dialog
                BaseUtils.dismissProgressDialog(CommActual.this, updateProgressDialog);
            } catch (Exception exc) {
                Log.e(TAG, "Exception: " + exc.getMessage(), exc);
            }

            // Runs on the UI thread after the wait; the flags are reset so the next onStart's
            // firstRequest waits for fresh replies again.
            actualMessageReceived = false;
            statusMessageReceived = false;
            btInfoMessageReceived = false;
            simMessageReceived = false;
            serverMessageReceived = false;
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Cancellation also stops the polling loop, not just this task's spinner.
            BaseUtils.dismissProgressDialog(CommActual.this, updateProgressDialog);
            isRequest = false;
            super.onCancelled();
        }
    }

    /**
     * Plain information dialog with one OK button; helpOnClick uses it for the per-device details.
     */
    private void showHelpDialog(String title, String information) {
        AlertDialog.Builder failureDialogBuilder = new AlertDialog.Builder(this);
        failureDialogBuilder.setTitle(title);
        failureDialogBuilder.setMessage(information);
        failureDialogBuilder.setCancelable(true);
        failureDialogBuilder.setPositiveButton(R.string.button_ok, (dialog, id) -> {
        });
        AlertDialog failureDialog = failureDialogBuilder.create();
        DialogHelper.showDialogWithCheck(this, failureDialog);
    }

    /**
     * Public and taking one View, the signature Android's XML onClick binding requires; each help
     * icon maps to its row index 0 to 7. The message lists total attempts, successful ones and the
     * difference as failures: total 2000 and success 400 give 1600.
     */
    public void helpOnClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.comm_actual_bluetooth_device_1_help:
                    showHelpDialog(btDeviceLabelList.get(0).getText().toString(),
                            getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(0)) + "\n" +
                                    getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(0)) + "\n" + getString(R.string.com_site_help17) + ": " + (btTotalList.get(0) - btSuccessList.get(0)));
                    break;
                case R.id.comm_actual_bluetooth_device_2_help:
                    showHelpDialog(btDeviceLabelList.get(1).getText().toString(),
                            getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(1)) + "\n" +
                                    getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(1)) + "\n" + getString(R.string.com_site_help17) + ": " + (btTotalList.get(1) - btSuccessList.get(1)));
                    break;
                case R.id.comm_actual_bluetooth_device_3_help:
                    showHelpDialog(btDeviceLabelList.get(2).getText().toString(),
                            getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(2)) + "\n" +
                                    getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(2)) + "\n" + getString(R.string.com_site_help17) + ": " + (btTotalList.get(2) - btSuccessList.get(2)));
                    break;
                case R.id.comm_actual_bluetooth_device_4_help:
                    showHelpDialog(btDeviceLabelList.get(3).getText().toString(),
                            getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(3)) + "\n" +
                                    getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(3)) + "\n" + getString(R.string.com_site_help17) + ": " + (btTotalList.get(3) - btSuccessList.get(3)));
                    break;
                case R.id.comm_actual_bluetooth_device_5_help:
                    showHelpDialog(btDeviceLabelList.get(4).getText().toString(),
                            getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(4)) + "\n" +
                                    getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(4)) + "\n" + getString(R.string.com_site_help17) + ": " + (btTotalList.get(4) - btSuccessList.get(4)));
                    break;
                case R.id.comm_actual_bluetooth_device_6_help:
                    showHelpDialog(btDeviceLabelList.get(5).getText().toString(),
                            getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(5)) + "\n" +
                                    getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(5)) + "\n" + getString(R.string.com_site_help17) + ": " + (btTotalList.get(5) - btSuccessList.get(5)));
                    break;
                case R.id.comm_actual_bluetooth_device_7_help:
                    showHelpDialog(btDeviceLabelList.get(6).getText().toString(),
                            getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(6)) + "\n" +
                                    getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(6)) + "\n" + getString(R.string.com_site_help17) + ": " + (btTotalList.get(6) - btSuccessList.get(6)));
                    break;
                case R.id.comm_actual_bluetooth_device_8_help:
                    showHelpDialog(btDeviceLabelList.get(7).getText().toString(),
                            getString(R.string.com_site_help18) + ": " + String.valueOf(btTotalList.get(7)) + "\n" +
                                    getString(R.string.com_site_help16) + ": " + String.valueOf(btSuccessList.get(7)) + "\n" + getString(R.string.com_site_help17) + ": " + (btTotalList.get(7) - btSuccessList.get(7)));
                    break;
            }
        } catch (Exception exc) {
            // Reached when a row's list entry does not exist, for example
            // IndexOutOfBoundsException; it then shows a dialog titled Pump with all three counts
            // as 0.
            showHelpDialog("Pump", getString(R.string.com_site_help18) + ": " + "0" + "\n" +
                    getString(R.string.com_site_help16) + ": " + "0" + "\n" + getString(R.string.com_site_help17) + ": " + "0");
            Log.e(TAG, "Exception: " + exc.getMessage(), exc);
        }
    }


    /**
     * Only an explicit onlineStatus false ends the activity; a broadcast with true, no extras or
     * no such key is ignored.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null && !extras.getBoolean("onlineStatus")) {
                        // CommActual.this is needed because the local variable extras shadows the
                        // field; writing false there makes setReturnResult return COMM_LOST.
                        CommActual.this.extras.putBoolean("onlineStatus", false);
                        setReturnResult();
                        finish();
                    }
                }
            } catch (Exception exc) {
                // Any exception also finishes the activity, but without calling setReturnResult.
                Log.e(TAG, "Exception: " + exc.getMessage(), exc);
                finish();
            }
        }
    };

    private BroadcastReceiver commActualReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is expected to carry extras; a missing bundle would throw here, as
            // there is no null check.
            Bundle bundle = intent.getExtras();

            BatteryValue.setText(output.outputString(bundle.getInt("commActualBatteryStatus"),
                    Output.ValueType.PERCENTAGE, true, false));
            IrradiationValue.setText(output.outputString(bundle.getInt("commActualIrradiation"),
                    Output.ValueType.WATTPERSQM, true, false));
            DeviceTemperatureValue.setText(output.outputString(bundle.getInt("commActualDeviceTemperature"),
                    Output.ValueType.TEMPERATURE, true, false));
            // Countdown seconds come from two bytes sent as doubles, high times 256 plus low:
            // counter1 = 1 and counter2 = 86 give 342, shown as 05:42.
            CountDown_Value.setText(showTime((int) (bundle.getDouble("commActualSampleCounter1") * 256f + bundle.getDouble("commActualSampleCounter2"))));

            actualMessageReceived = true;
            // For protocol 0 and 1 this reply also counts as the Bluetooth info reply, so
            // firstRequest's wait does not depend on a separate commBtInfo broadcast for those
            // versions.
            if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                btInfoMessageReceived = true;
            }
        }
    };


    private BroadcastReceiver commStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            // Values are copied into extras so later readers (row count, export, setReturnResult
            // callers) see the latest status, not the launch values.
            extras.putString("commStatusFirmwareVersion", bundle.getString("commStatusFirmwareVersion"));
            extras.putInt("commStatusHardwareVersion", bundle.getInt("commStatusHardwareVersion"));
            extras.putInt("commStatusMobileCountryCode", bundle.getInt("commStatusMobileCountryCode"));
            extras.putInt("commStatusMobileNetworkCode", bundle.getInt("commStatusMobileNetworkCode"));
            extras.putInt("commStatusCellID", bundle.getInt("commStatusCellID"));

            // Appending an empty string turns the int into text for setText.
            MCCValue.setText(extras.getInt("commStatusMobileCountryCode") + "");
            MNCValue.setText(extras.getInt("commStatusMobileNetworkCode") + "");
            CellID.setText(extras.getInt("commStatusCellID") + "");
            SoftwareValue.setText(extras.getString("commStatusFirmwareVersion"));
            HardwareValue.setText(String.valueOf(extras.getInt("commStatusHardwareVersion")));
            // Network signal is displayed as a percentage straight from the broadcast.
            GSMQualityValue.setText(output.outputString(bundle.getInt("commStatusNetworkSignal"),
                    Output.ValueType.PERCENTAGE, true, false));

            // The stored count becomes the loop bound of checkSuccessTotalConnection, so the next
            // value refresh covers exactly these rows.
            extras.putInt("commStatusPairedDevices", bundle.getInt("commStatusPairedDevices"));
            // Rows are hidden and then the first N re-shown with names from commPumpN; the count
            // must not exceed 8, the number of rows.
            for (int j = 0; j < 8; j++) {
                btDeviceLayoutList.get(j).setVisibility(View.GONE);
            }
            for (int i = 0; i < bundle.getInt("commStatusPairedDevices"); i++) {
                StringBuffer pumpString = new StringBuffer("commPump");
                int number = i + 1;
                pumpString = pumpString.append(number);
                extras.putString(pumpString.toString(), bundle.getString(pumpString.toString()));
                btDeviceLayoutList.get(i).setVisibility(View.VISIBLE);
                btDeviceLabelList.get(i).setText(extras.getString(pumpString.toString()));
            }
            statusMessageReceived = true;
        }
    };

    private BroadcastReceiver commBtInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Both lists are rebuilt from this broadcast alone, sized by its own paired-device
            // count; the value refresh below loops over the count in extras, so the two counts
            // must agree or the lists are read past their end.
            btSuccessList.clear();
            btTotalList.clear();
            for (int i = 0; i < bundle.getInt("commStatusPairedDevices"); i++) {
                StringBuffer successConnectionString = new StringBuffer("commOnsiteSuccessfulConnection");
                StringBuffer totalConnectionString = new StringBuffer("commOnsiteTotalConnection");
                int number = i + 1;
                successConnectionString = successConnectionString.append(number);
                totalConnectionString = totalConnectionString.append(number);

                btSuccessList.add(bundle.getInt(successConnectionString.toString()));
                btTotalList.add(bundle.getInt(totalConnectionString.toString()));
                // Only rows are shown here; their names come from commStatusReceiver or onCreate.
                btDeviceLayoutList.get(i).setVisibility(View.VISIBLE);
            }
            checkSuccessTotalConnection(btSuccessList, btTotalList);
            // Unlike the other receivers, this one writes nothing into extras; its counts live
            // only in the two lists.
            btInfoMessageReceived = true;
        }
    };

    private BroadcastReceiver simReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Stored in extras as commSIMid and shown as-is.
            extras.putString("commSIMid", bundle.getString("commSIMid"));
            simIDValue.setText(extras.getString("commSIMid"));
            simMessageReceived = true;
        }
    };

    private BroadcastReceiver serverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The raw server code is stored first, then mapped to text per protocol version.
            extras.putInt("commServerAddress", bundle.getInt("commServerAddress"));

            // The same code maps to different text per protocol: for versions 0 and 1, 0 is
            // p_server, 1 is t_server and anything else settings_hint18; for other versions 0 is
            // settings_hint18, 1 is p_server and anything else t_server. Code 1 therefore shows
            // t_server under version 1 but p_server under version 2.
            if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                switch (extras.getInt("commServerAddress")) {
                    case 0:
                        serverAddressValue.setText(getString(R.string.com_actual_p_server));
                        break;
                    case 1:
                        serverAddressValue.setText(getString(R.string.com_actual_t_server));
                        break;
                    default:
                        serverAddressValue.setText(getString(R.string.settings_hint18));

                }
            } else {
                switch (extras.getInt("commServerAddress")) {
                    case 0:
                        serverAddressValue.setText(getString(R.string.settings_hint18));
                        break;
                    case 1:
                        serverAddressValue.setText(getString(R.string.com_actual_p_server));
                        break;
                    default:
                        serverAddressValue.setText(getString(R.string.com_actual_t_server));

                }
            }

            // Set for every server reply, whichever branch produced the text.
            serverMessageReceived = true;
        }
    };

    /**
     * Method for export a report as a Csv file
     *
     * @param context: Activity context
     * @return: an int value for different results
     * @throws IOException
     */
    private int commExportFunction(Context context) throws IOException {
        // Writes a two-line semicolon CSV, a header row and one data row, to files/zip/ named
        // after commName plus _Error Report.csv.
        final String zipPath = context.getFilesDir() + "/zip/";
        FileOutputStream fos = null;
        Output output = new Output(useUsUnits, false);
        // The unit brackets in the header come from a separate Output built with useUsUnits,
        // matching the units setting of the on-screen labels.
        String firstLine = "Date;" +
                "Time;" +
                "Battery State[" + output.outputString(0.0, Output.ValueType.PERCENTAGE, false, true) + "]" +
                ";Open Circuit Voltage[" + output.outputString(0.0, Output.ValueType.VOLTAGE_DC, false, true) + "]" +
                ";Device Temperature[" + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]" +
                ";Network Connection" +
                ";Server Connection" +
                ";GSM Quality[" + output.outputString(0.0, Output.ValueType.PERCENTAGE, false, true) + "]" +
                ";SIM Inserted" +
                ";Corrent SIM" +
                ";Paired Devices";

        // Date and time are unpadded: day 5 of month 3 becomes 5.3 followed by the year, and
        // 9:07:03 becomes 9:7:3.
        String secondLine = currentDay + "." + currentMonth + "." + currentYear + ";" +
                currentHour + ":" + currentMinute + ":" + currentSecond + ";" +
                extras.getInt("commActualBatteryStatus") + ";" +
                (int) (extras.getDouble("commActualOpenCircuitVoltage")) + ";" +
                extras.getInt("commActualDeviceTemperature") + ";" +
                extras.getInt("commOnsiteNetworkConnection") + ";" +
                extras.getInt("commOnsiteServerConnection") + ";" +
                extras.getInt("commStatusNetworkSignal") + ";" +
                extras.getInt("commOnsiteSIMInserted") + ";" +
                extras.getInt("commOnsiteCorrectSIM") + ";" +
                extras.getInt("commStatusPairedDevices", 0);
        // Devices 1 to 8 each add a header column and a cell; with the three demo devices the
        // cells read 2000 in 2000, 1500 in 2000 and 400 in 2000.
        for (int i = 1; i < 9; i++) {
            if (extras.getInt("commStatusPairedDevices") >= i) {
                firstLine += ";Bluetooth Attempts " + i;
                secondLine += ";" + extras.getInt("commOnsiteSuccessfulConnection" + i) + " in " + extras.getInt("commOnsiteTotalConnection" + i);
            }
        }
        String csvDocument = firstLine + "\n" + secondLine;
        String fileName = extras.getString("commName") + "_Error Report";
        fileName = fileName + ".csv";

        File zipPathFile = new File(zipPath);
        File zipFileFile = new File(zipPath + fileName);

        // mkdir creates only the last directory level, which is enough because getFilesDir()
        // exists.
        if (!zipPathFile.exists()) {
            zipPathFile.mkdir();
        }

        // If the file cannot be opened, fos stays null and neither write nor close is attempted.
        try {
            fos = new FileOutputStream(zipFileFile);
        } catch (FileNotFoundException exc) {
            Log.e(TAG, "Exception: " + exc.getMessage(), exc);
        }
        if (fos != null) {
            try {
                // getBytes() without an argument encodes with the platform default charset.
                fos.write(csvDocument.getBytes());
            } catch (IOException exc) {
                Log.e(TAG, "Exception: " + exc.getMessage(), exc);
            }
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException exc) {
                Log.e(TAG, "Exception: " + exc.getMessage(), exc);
                fos.close();
            }
        }
        // Open and write errors are logged, not returned, so the result is COMM_EXPORT_SUCCESS's
        // ordinal whenever the method returns at all.
        return Global.ExportCase.COMM_EXPORT_SUCCESS.ordinal();
    }
}
