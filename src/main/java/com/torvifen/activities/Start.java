package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @class Start
 * Start activity for pumps. Searches for pump connections via bluetooth and the local database
 * (table connectionsV2, demo pumps included) and opens the {@link Dashboard} of the chosen pump
 *
 * super {@link androidx.appcompat.app.AppCompatActivity} parent activity
 */
public class Start extends AppCompatActivity {

    /** <code>TAG</code> Name of Class*/
    private static final String TAG = "Start";

    /** <code>PUMP_NAME</code> Identifier for maps */
    private static final String PUMP_NAME = "PumpName";
    /** <code>PUMP_DESCRIPTION</code> Identifier for maps */
    private static final String PUMP_DESCRIPTION = "PumpDescription";
    /** <code>PUMP_SYMBOL</code> Identifier for maps */
    private static final String PUMP_SYMBOL = "PumpSymbol";

    /** <code>DEMO_PUMP_3</code> Address of the PS2 demo pump (pump_is_demo_pump 3) */
    private static final String DEMO_PUMP_3 = "DEMO_PUMP_ADDRESS_3";
    /** <code>DEMO_PUMP_4</code> Address of the PSK2 demo pump (pump_is_demo_pump 4) */
    private static final String DEMO_PUMP_4 = "DEMO_PUMP_ADDRESS_4";

    private SharedPreferencesHelper sharedPreferencesHelper;

    /** <code>swipeView</code> SwipeRefreshLayout of Start activity. Enables listener to pull to refresh */
    private SwipeRefreshLayout swipeView;

    /** <code>mBtAdapter</code> the bluetooth adapter */
    private BluetoothAdapter mBtAdapter;

    /** <code>ConnectionList</code> List that saves all hashmaps of found connections */
    ArrayList<HashMap<String, Object>> ConnectionList = new ArrayList<>();

    /** <code>DeviceAddress</code> List that saves all device mac addresses of found connections */
    ArrayList<String> DeviceAddress = new ArrayList<>();

    /** <code>DeviceOnline</code> List that saves all device online status (pump scanner detected 0/1) of found connections */
    ArrayList<Boolean> DeviceOnline = new ArrayList<>();

    /** <code>DeviceNew</code> List that saves whether a connection is new (true/false) */
    ArrayList<Boolean> DeviceNew = new ArrayList<>();

    /** <code>DeviceSerial</code> List that saves the bluetooth names of found connections */
    ArrayList<String> DeviceSerial = new ArrayList<>();

    /** <code>DeviceName</code> List that saves all device names of found connections */
    ArrayList<String> DeviceName = new ArrayList<>();

    /** <code>pumpListView</code> ListView of the pump connections */
    private ListView pumpListView;

    /** <code>ListAdapter</code> Adapter for the ConnectionList */
    private SimpleAdapter ListAdapter;

    /** <code>empty_pump_list</code> TextView to display that currently no pump is listed */
    private TextView empty_pump_list;

    /** <code>refreshButton</code> Button to start device scan */
    private Button refreshButton;

    private Database db = null;


    /** <code>mReceiver</code> Handles found devices, the end of discovery and bluetooth state changes */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context c, Intent intent) {

            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                try {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // The code has no naming rule for pumps, only the communicator rule of
                    // CommStart. Every named device that is not a communicator is listed under its
                    // bluetooth name.
                    if (device != null && isPumpName(device.getName())) {
                        addConnection(device.getName(), device.getAddress());
                    }
                } catch (SecurityException e) {
                    Log.e(TAG, "onReceive: no permission to read the device name: ", e);
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                stopDiscovery();
            }
            else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) &&
                    ((intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.STATE_ON) == BluetoothAdapter.STATE_ON) ||
                            (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.STATE_ON) == BluetoothAdapter.STATE_OFF))) {
                stopDiscovery();
            }
        }
    };

    /**
     * OnLongItemClickListener for ListView
     */
    private AdapterView.OnItemLongClickListener longClickListener = (parent, view, position, id) -> {
        if (swipeView.isRefreshing()){
            swipeView.setRefreshing(false);
        }
        // Only saved, non-demo pumps get the connect/delete menu. Returning false leaves the long
        // press unconsumed.
        if (!DeviceNew.get(position) && demoPumpNumber(DeviceAddress.get(position)) == 0) {
            showContextMenu(DeviceName.get(position), position);
            return true;
        }
        return false;
    };

    /**
     * Listener, that triggers when a list item is clicked. (Must add onItemLongClickListener too)
     */
    private AdapterView.OnItemClickListener singleClickListener = (parent, view, position, id) -> {

        if (swipeView.isRefreshing()){
            swipeView.setRefreshing(false);
        }
        // There is no white list check here, unlike CommStart: a PSK2A/PS2 pump that is not on
        // the white list is asked for its password by the Dashboard (checkPasswordDialog).
        connectDevice(position);
    };


    /**
     * OnClickListener for scanning button
     */
    private View.OnClickListener scanOnClickListener = view -> {
        // If the adapter is null, then Bluetooth is not supported
        if (mBtAdapter == null) {
            Log.e(TAG, "Device does not support Bluetooth");
            return;
        }
        // If BT is not on, request that it be enabled.
        // startDiscovery() will then be called during onActivityResult
        if (!mBtAdapter.isEnabled()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Log.i(TAG, "PERMISSION: onClick: Android 12 or above");
                if (PermissionHelper.hasBluetoothPermissionsForAndroid12AndAbove(Start.this, false))
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                            Global.connectionCode.ENABLE_BT.ordinal());
            } else {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        Global.connectionCode.ENABLE_BT.ordinal());
            }

        }
        else {
            BaseUtils.setSwipeViewProgressBarState(Start.this, swipeView);
            try {
                startDiscovery();
            } catch(Exception e){
                Log.e(TAG, "onClick: error on startDiscovery: ", e);
            }
        }
    };

    /**
     * OnClickListener for button for going back to previous activity (moving to background)
     */
    private View.OnClickListener backOnClickListener = view -> finish();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        db = Global.getDb(getApplicationContext());

        // Setup the window
        setContentView(R.layout.start);

        TextView tvVersion = findViewById(R.id.title_add_tv);
        // The version label is a fixed string and does not come from the build, as in CommStart.
        tvVersion.setText("3.65");

        swipeView = findViewById(R.id.pump_list_swipe);
        swipeView.setColorSchemeResources(
                R.color.holo_blue_light,
                R.color.holo_red_light,
                R.color.holo_orange_light,
                R.color.holo_green_light);

        BaseUtils.setSwipeViewProgressBarState(Start.this, swipeView);
        swipeView.setOnRefreshListener(() -> {
            swipeView.setRefreshing(true);
            startDiscovery();
        });

        // Initialize variables for the view
        empty_pump_list = findViewById(R.id.empty_pump_list);

        pumpListView = findViewById(R.id.pumpListView);
        ListAdapter = new SimpleAdapter(
                this,
                ConnectionList,
                R.layout.comm_connection_list_item,
                new String[]{PUMP_NAME, PUMP_DESCRIPTION, PUMP_SYMBOL },
                new int[]{R.id.comm_name, R.id.comm_description, R.id.comm_img });

        pumpListView.setAdapter(ListAdapter);
        pumpListView.setOnItemLongClickListener(longClickListener);
        pumpListView.setOnItemClickListener(singleClickListener);

        // Initialize the Refresh Button
        refreshButton = findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(scanOnClickListener);
        BaseUtils.enableButton(Start.this, refreshButton);

        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(Start.this, backButton);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        IntentFilter filter3 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // One receiver is registered three times with separate filters. The single
        // unregisterReceiver call in onDestroy removes all three registrations.
        this.registerReceiver(mReceiver, filter);
        this.registerReceiver(mReceiver, filter2);
        this.registerReceiver(mReceiver, filter3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopDiscovery();
        // Unregister broadcast listeners
        if (mReceiver != null){
            this.unregisterReceiver(mReceiver);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        if (mBtAdapter != null) {
            if (mBtAdapter.isEnabled()) {
                BaseUtils.setSwipeViewProgressBarState(this, swipeView);
                // Scanning restarts every time the activity becomes visible again, such as on
                // return from the dashboard, so the stored values are read again as well.
                startDiscovery();
            } else {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                    if (PermissionHelper.hasBluetoothPermissionsForAndroid12AndAbove(Start.this, false))
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                                Global.connectionCode.ENABLE_BT.ordinal());
                } else {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                            Global.connectionCode.ENABLE_BT.ordinal());
                }
            }
        } else {
            BaseUtils.showToast(this,
                    getString(R.string.bluetooth_unsupported_hint),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * Empties the mapping for the list, lists the stored pumps and starts bluetooth discovery
     */
    public void startDiscovery() {

        empty_pump_list.setVisibility(View.GONE);

        // All parallel lists are cleared together, and the adapter is notified before any rows
        // are added again.
        DeviceAddress.clear();
        DeviceOnline.clear();
        DeviceNew.clear();
        DeviceName.clear();
        DeviceSerial.clear();
        ConnectionList.clear();
        ListAdapter.notifyDataSetChanged();

        BaseUtils.disableButton(this, refreshButton);
        refreshButton.setText(getString(R.string.button_scan2));

        // Add all pumps from storage. Both queries return the rows in the same order, so names
        // and addresses pair up by position.
        ArrayList<String> devices_storage = db.queryArray("connectionsV2", "BTMacAddress", null, null, false);
        ArrayList<String> devices_name = db.queryArray("connectionsV2", "pumpName", null, null, false);

        boolean showDemoPump = sharedPreferencesHelper.getBoolean("showDemoPump", true);
        for (int i = 0; i < devices_storage.size(); i++) {
            // Rows with a null mac are skipped. The demo rows can outlive the setting (they are
            // deleted only together with their data tables), so they are listed only while
            // showDemoPump is set.
            if (devices_storage.get(i) != null
                    && (showDemoPump || demoPumpNumber(devices_storage.get(i)) == 0)) {
                addConnection(devices_name.get(i), devices_storage.get(i));
            }
        }
        // When the stored version is not 75, the version is saved first and then the method calls
        // itself, as in CommStart. The second call sees 75 and scans.
        int dbVersion = sharedPreferencesHelper.getInt("settingsUserDbVersion", 0);
        if (dbVersion!= 75){
            if (DeviceAddress.size() >0 ) {
                BaseUtils.showToast(Start.this,
                        getString(R.string.start_database_update),
                        Toast.LENGTH_LONG);
            }
            sharedPreferencesHelper.putInt("settingsUserDbVersion", 75);
            startDiscovery();
        } else {
            if (mBtAdapter != null) {
                if (mBtAdapter.isEnabled()){

                    if (PermissionHelper.isSystemLocationDeactivated(Start.this)) {
                        PermissionHelper.showSystemLocationNotActivatedDialog(Start.this);
                        stopDiscovery();
                    } else {
                        // Results arrive asynchronously through mReceiver. ACTION_FOUND adds
                        // devices, and ACTION_DISCOVERY_FINISHED calls stopDiscovery.
                        mBtAdapter.startDiscovery();
                    }

                } else {
                    stopDiscovery();
                }
            } else {
                Log.e(TAG, "Device does not support Bluetooth");
            }
            ListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Turns off bluetooth discovery
     */
    @SuppressLint("MissingPermission")
    public void stopDiscovery() {
        if (pumpListView.getAdapter().getCount()<=0){
            empty_pump_list.setVisibility(View.VISIBLE);
        }
        else {
            empty_pump_list.setVisibility(View.GONE);
        }

        if (mBtAdapter != null) {
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
        }
        else {
            Log.e(TAG,"Device does not support Bluetooth");
        }
        if (swipeView.isRefreshing()){
            swipeView.setRefreshing(false);
        }
        BaseUtils.enableButton(this, refreshButton);
        refreshButton.setText(R.string.button_scan);
    }

    /**
     * Adds or updates the entry for a pump connection and refreshes the view
     * @param name pump name (bluetooth name for newly found devices)
     * @param macAddress bluetooth mac address of the device
     */
    private void addConnection(String name, String macAddress) {

        HashMap<String, Object> map = new HashMap<>();
        ContentValues storedPump = queryStoredPump(macAddress);

        // A new mac appends one entry to every list. A mac already in the list is only refreshed
        // when it is a stored pump, which is marked online and gets the black icon.
        if (!DeviceAddress.contains(macAddress)) {

            if (storedPump == null) {
                map.put(PUMP_DESCRIPTION, "New Pump");
                map.put(PUMP_NAME, name);
                DeviceName.add(name);
                DeviceNew.add(true);
                map.put(PUMP_SYMBOL, R.drawable.online_black);
                DeviceOnline.add(true);
            }
            else {
                map.put(PUMP_DESCRIPTION, pumpDescription(storedPump));
                map.put(PUMP_NAME, storedPump.getAsString("pumpName"));
                DeviceName.add(storedPump.getAsString("pumpName"));
                DeviceNew.add(false);

                // A stored pump starts offline with a grey icon until a scan finds it again. The
                // demo pumps get the black icon but still count as offline, so connectDevice
                // opens them with OPEN.
                if (demoPumpNumber(macAddress) != 0) {
                    map.put(PUMP_SYMBOL, R.drawable.online_black);
                }
                else {
                    map.put(PUMP_SYMBOL, R.drawable.online_grey);
                }
                DeviceOnline.add(false);
            }
            // Rule: the lists and ConnectionList are parallel, so one list position is one row of
            // the ListView. Every add, set and remove must touch all of them at the same index.
            DeviceSerial.add(name);
            ConnectionList.add(map);
            DeviceAddress.add(macAddress);
        }
        else {
            int row = DeviceAddress.indexOf(macAddress);
            if (!DeviceNew.get(row) && storedPump != null){
                DeviceSerial.set(row, name);
                DeviceOnline.set(row, true);
                map.put(PUMP_SYMBOL, R.drawable.online_black);
                map.put(PUMP_NAME, DeviceName.get(row));
                map.put(PUMP_DESCRIPTION, pumpDescription(storedPump));
                ConnectionList.set(row, map);
            }
        }
        // Let the listener know that the underlying data has changed
        ListAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the stored connectionsV2 row of a pump
     * @param macAddress bluetooth mac address of the pump
     * @return the columns of the row, or null if the pump is not stored
     */
    private ContentValues queryStoredPump(String macAddress) {
        ContentValues values = null;
        Cursor c = Database.getDatabase().query("connectionsV2", null, "BTMacAddress = ?",
                new String[]{macAddress}, null, null, null);
        if (c.moveToFirst()) {
            values = new ContentValues();
            values.put("pumpName", c.getString(c.getColumnIndexOrThrow("pumpName")));
            values.put("pumpNo", c.getInt(c.getColumnIndexOrThrow("pumpNo")));
        }
        c.close();
        return values;
    }

    /**
     * The description of a stored pump: its profile (controller, type and pump) as the Dashboard
     * shows it under the title, or "Pump" if the pump number has no profile
     */
    private String pumpDescription(ContentValues storedPump) {
        PumpDatabase profile = PumpDatabases.getProfile(storedPump.getAsInteger("pumpNo"));
        if (profile != null) {
            return profile.getPumpController() + " " + profile.getPumpType() + "-" + profile.getPump();
        }
        return "Pump";
    }

    /**
     * Displays a choose drop down menu of 'delete' and/or 'connect' when a connection entry was
     * long pressed in the list of connections
     * @param ConnectionName currently long pressed connection name
     * @param row current selected list item position
     */
    private void showContextMenu(String ConnectionName, final int row) {

        CharSequence[] items = {
                getString(R.string.button_connect),
                getString(R.string.start_longclick_text2)};

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

        builder1.setTitle(ConnectionName);
        // Sets the action when a choice item is clicked ('which' of selection)
        builder1.setItems(items, (dialog, which) -> {

            // Connect to device was selected --> connect
            if (which == 0) {
                connectDevice(row);
            }
            // Delete was clicked --> showDeleteWarning
            if (which == 1) {
                showDeleteWarning(row);
            }
        });

        // Display drop down menu
        AlertDialog alertDialog = builder1.create();
        DialogHelper.showDialogWithCheck(Start.this, alertDialog);
    }

    private void connectDevice(int row){
        // Discovery is stopped before connecting, so the adapter is not scanning while the
        // dashboard opens its connection.
        stopDiscovery();
        String macAddress = DeviceAddress.get(row);
        // The data tables of the pump must exist before its dashboards read them or the stored
        // data download writes to them.
        db.createDataTables(macAddress);

        // A fresh intent per connection, so no value of a previously opened pump is carried over.
        Intent connectIntent = new Intent(this, Dashboard.class);
        connectIntent.putExtra("pump_is_demo_pump", demoPumpNumber(macAddress));
        connectIntent.putExtra("BTMacAddress", macAddress);
        connectIntent.putExtra("onlineStatus", DeviceOnline.get(row));
        connectIntent.putExtra("synchronizeTime", false);
        // The Dashboard reads the pump through DeviceSettings.getInstance(), so its bundle is
        // built here and its values also travel as extras to the Dashboard and its screens.
        connectIntent.putExtras(loadDeviceSettings(macAddress, DeviceName.get(row)));

        // Online devices open with CONNECT_BT and offline ones with OPEN.
        if (DeviceOnline.get(row)) {
            startActivityForResult(connectIntent, Global.connectionCode.CONNECT_BT.ordinal());
        } else {
            startActivityForResult(connectIntent, Global.connectionCode.OPEN.ordinal());
        }
    }

    /**
     * Builds the DeviceSettings of a pump from its connectionsV2 row, as the inverse of
     * Dashboard.getStoredContentValues(). A pump without a row (newly found) gets only its
     * address, bluetooth name and the class of the pumps that protocol V1 serves, on which it
     * opens; its settings arrive from the pump.
     * @param macAddress bluetooth mac address of the pump
     * @param name name shown in the list
     * @return the DeviceSettings bundle, also installed as the shared DeviceSettings bundle
     */
    private Bundle loadDeviceSettings(String macAddress, String name) {
        Bundle bundle = new Bundle();
        // The setters write into the shared bundle, so it is installed first.
        DeviceSettings deviceSettings = new DeviceSettings(bundle);
        // DeviceSettings has no setter for the address; getStoredContentValues reads it back.
        bundle.putString("BTMacAddress", macAddress);
        deviceSettings.setPumpName(name);
        deviceSettings.setProtocolVersion(Global.UNKNOWN_GENERATION);
        deviceSettings.setDeviceClass(Global.DM_CLASS);

        Cursor c = Database.getDatabase().query("connectionsV2", null, "BTMacAddress = ?",
                new String[]{macAddress}, null, null, null);
        if (c.moveToFirst()) {
            deviceSettings.setPumpNo(getInt(c, "pumpNo"));
            deviceSettings.setPumpName(getString(c, "pumpName"));
            deviceSettings.setPumpId(getInt(c, "pumpId"));
            deviceSettings.setDeviceClass(getInt(c, "deviceClass"));
            deviceSettings.setProtocolVersion(getInt(c, "protocolGeneration"));
            deviceSettings.setTDHValue(getDouble(c, "TDHValue"));
            deviceSettings.setCableLengthValue(getInt(c, "cableLengthValue"));
            deviceSettings.setCableSizeValue(getInt(c, "cableSize"));
            deviceSettings.setSunswitchLimitValue1(getInt(c, "sunswitchLimitValue1"));
            deviceSettings.setFlowMeterFlag(getFlag(c, "flowMeterFlag"));
            deviceSettings.setFlowMeterRange(getDouble(c, "flowMeterRange"));
            deviceSettings.setFlowMeterSwapUnitFlag(getFlag(c, "flowMeterSwapUnitFlag"));
            deviceSettings.setPressureSensorFlag(getFlag(c, "pressureSensorFlag"));
            deviceSettings.setPressureSensor2Flag(getFlag(c, "pressureSensor2Flag"));
            deviceSettings.setDMAnalogInput1Range(getDouble(c, "DMAnalogInput1Range"));
            deviceSettings.setDMAnalogInput1Offset(getDouble(c, "DMAnalogInput1Offset"));
            deviceSettings.setDMAnalogInput2Range(getDouble(c, "DMAnalogInput2Range"));
            deviceSettings.setDMAnalogInput2Offset(getDouble(c, "DMAnalogInput2Offset"));
            deviceSettings.setPressureTDHOverrideFlag(getFlag(c, "pressureTDHOverrideFlag"));
            deviceSettings.setPressureTDHOverrideFlag2(getFlag(c, "pressureTDHOverrideFlag2"));
            deviceSettings.setPressureWLMFlag(getFlag(c, "pressureWLMFlag"));
            deviceSettings.setPressureWLMFlag2(getFlag(c, "pressureWLMFlag2"));
            deviceSettings.setAbsoluteLevelSensor1Flag(getFlag(c, "absoluteLevelSensorFlag"));
            deviceSettings.setAbsoluteLevelSensor2Flag(getFlag(c, "absoluteLevelSensorFlag2"));
            deviceSettings.setAbsolutePressureSensor1Flag(getFlag(c, "absolutePressureSensorFlag"));
            deviceSettings.setAbsolutePressureSensor2Flag(getFlag(c, "absolutePressureSensorFlag2"));
            deviceSettings.setDMAnalogInput2RangeMin(getDouble(c, "DMAnalogInput2RangeMin"));
            deviceSettings.setDMAnalogInput1RangeMin(getDouble(c, "DMAnalogInput1RangeMin"));
            deviceSettings.setInternalAppVersionCounter(getDouble(c, "internalAppVersionCounter"));
            deviceSettings.setPressureInputControl1Flag(getFlag(c, "pressureInputControlFlag"));
            deviceSettings.setPressureInputControl1Value1(getDouble(c, "pressureInputControlValue1"));
            deviceSettings.setPressureInputControl1Value2(getDouble(c, "pressureInputControlValue2"));
            deviceSettings.setPressureSwitchControl1Flag(getFlag(c, "pressureSwitchControlFlag"));
            deviceSettings.setSpeedLimitFlag(getFlag(c, "speedLimitFlag"));
            deviceSettings.setSpeedLimitValue(getDouble(c, "speedLimitValue"));
            deviceSettings.setCountdownTimerFlag(getFlag(c, "countdownTimerFlag"));
            deviceSettings.setTimerOnValue(getInt(c, "timerOnValue"));
            deviceSettings.setTimerOffValue(getInt(c, "timerOffValue"));
            deviceSettings.setPumpOffFlag(getFlag(c, "pumpOffFlag"));
            deviceSettings.setSmartPSUPermanentlyOnFlag(getFlag(c, "smartPSUPermanentlyOnFlag"));
            deviceSettings.setSmartPSUSunControlFlag(getFlag(c, "smartPSUSunControlFlag"));
            deviceSettings.setSmartPSUTimerControlFlag(getFlag(c, "smartPSUTimerControlFlag"));
            deviceSettings.setSunswitchLimitValue2(getInt(c, "sunswitchLimitValue2"));
            deviceSettings.setSmartPSURunningValue(getInt(c, "smartPSURunningValue"));
            deviceSettings.setSmartPSUStopValue(getInt(c, "smartPSUStopValue"));
            deviceSettings.setPSUSpeedControlFlag(getFlag(c, "smartPSUSpeedLimitFlag"));
            deviceSettings.setPSUSpeedControlValue(getDouble(c, "smartPSUSpeedLimitValue"));
            deviceSettings.setPSUSmartStartControlFlag(getFlag(c, "smartPSUSmartStartFlag"));
            deviceSettings.setPSUSmartStartValue(getInt(c, "smartPSUSmartStartValue"));
            deviceSettings.setClockTimerFlag(getFlag(c, "clockTimerFlag"));
            deviceSettings.setSunswitchSettings(getInt(c, "sunswitchSettings"));
            deviceSettings.setSampleRateValue(getInt(c, "sampleRate"));
            deviceSettings.setDMSoftwareVersion(getString(c, "DMSoftwareVersion"));
            deviceSettings.setPumpSoftwareVersion(getString(c, "pumpSoftwareVersion"));
            // As in getStoredContentValues, a missing hardware version is left out.
            if (getString(c, "pumpHardwareVersion") != null) {
                deviceSettings.setPumpHardwareVersion(getString(c, "pumpHardwareVersion"));
            }
            deviceSettings.setMotorCharacteristicType(getInt(c, "motorCharacteristicType"));
            deviceSettings.setControllerType(getInt(c, "controllerType"));
            deviceSettings.setConstantValueSetting(getInt(c, "constantSetting"));
            deviceSettings.setConstantSetPointValue(getDouble(c, "setPointValue"));
            deviceSettings.setConstantMinStopValue(getDouble(c, "stopValue"));
            deviceSettings.setPidKpValue(getFloat(c, "pidKpValue"));
            deviceSettings.setPidKiValue(getFloat(c, "pidKiValue"));
            deviceSettings.setAmountControlSetting(getInt(c, "amountSetting"));
            deviceSettings.setAmountValue(getDouble(c, "amountValue"));
            deviceSettings.setMinSpeedCheckFlag(getFlag(c, "minSpeedCheck"));
            deviceSettings.setCurrentLimitFlag(getFlag(c, "currentLimit"));
            deviceSettings.setBatteryModeFlag(getFlag(c, "batteryModeFlag"));
            deviceSettings.setTankFullDelayFlag(getFlag(c, "tankFullDelayFlag"));
            deviceSettings.setBatteryModeHighRunFlag(getFlag(c, "batteryModeHighRun"));
            deviceSettings.setStopFalseFlowPreventionFlag(getFlag(c, "stopFalseFlowPrevention"));
            deviceSettings.setCreditModeFlag(getFlag(c, "creditMode"));
            deviceSettings.setCurrentLimitValue(getDouble(c, "currentLimitValue"));
            deviceSettings.setMinSpeedValue(getDouble(c, "minSpeedValue"));
            deviceSettings.setMinSpeedWaitingTime(getDouble(c, "minSpeedWaitingTime"));
            deviceSettings.setPowerLimitFlag(getFlag(c, "powerLimit"));
            deviceSettings.setPowerLimitValue(getDouble(c, "powerLimitValue"));
            deviceSettings.setPressureControl1Source(getInt(c, "pressureControlSource"));
            deviceSettings.setConstantValueSource(getInt(c, "constantValueSource"));
            deviceSettings.setDailyAmountSource(getInt(c, "dailyAmountSource"));
            deviceSettings.setCreditModeSource(getInt(c, "creditModeSource"));
            deviceSettings.setBinaryOutputSettings(getInt(c, "binaryOutputSettings"));
            deviceSettings.setAmountResetTime(getInt(c, "amountResetTime"));
            deviceSettings.setSunSensorModifierValue(getInt(c, "sunsensorModifierValue"));
            deviceSettings.setSunSensorSerialId(getInt(c, "sunsensorSerialNo"));
            deviceSettings.setAtmosphericPossibleFlag(getFlag(c, "atmosphericPossible"));
            deviceSettings.setAtmosphericInput1Flag(getFlag(c, "atmosphericInput1"));
            deviceSettings.setAtmosphericInput2Flag(getFlag(c, "atmosphericInput2"));
            deviceSettings.setDMAnalogInput1Factor(getDouble(c, "DMAnalogInput1Factor"));
            deviceSettings.setDMAnalogInput2Factor(getDouble(c, "DMAnalogInput2Factor"));
            deviceSettings.setPressureControl1Delay(getInt(c, "pressureControlDelay"));
            deviceSettings.setConstantMaxStopValue(getDouble(c, "constantMaxStopValue"));
            deviceSettings.setConstantMinAcceptTime(getInt(c, "constantMinAcceptTime"));
            deviceSettings.setConstantMaxAcceptTime(getInt(c, "constantMaxAcceptTime"));
            deviceSettings.setConstantEvoSettings(getInt(c, "constantEvoSettings"));
            deviceSettings.setConstantMinRestartSettings(getInt(c, "constantMinRestartSettings"));
            deviceSettings.setConstantMaxRestartSettings(getInt(c, "constantMaxRestartSettings"));
            deviceSettings.setConstantMinRestartValue(getInt(c, "constantMinRestartValue"));
            deviceSettings.setConstantMaxRestartValue(getInt(c, "constantMaxRestartValue"));
            deviceSettings.setPressureInputControl2Flag(getFlag(c, "pressureInputControl2Flag"));
            deviceSettings.setPressureSwitchControl2Flag(getFlag(c, "pressureSwitchControl2Flag"));
            deviceSettings.setPressureInputControl2Value1(getDouble(c, "pressureInputControl2Value1"));
            deviceSettings.setPressureInputControl2Value2(getDouble(c, "pressureInputControl2Value2"));
            deviceSettings.setPressureControl2Delay(getInt(c, "pressureControl2Delay"));
            deviceSettings.setActivateUartFlag(getFlag(c, "activateUartFlag"));
            deviceSettings.setSpeedPoti1Flag(getFlag(c, "speedPoti1Flag"));
            deviceSettings.setSpeedPoti2Flag(getFlag(c, "speedPoti2Flag"));
            deviceSettings.setSurfacePumpFlag(getFlag(c, "surfacePumpFlag"));
            deviceSettings.setLeasingModeEnabled(getFlag(c, "leasingModeEnabled"));
            deviceSettings.setLeasingModeValue(getInt(c, "leasingModeValue"));
            deviceSettings.setCurrentSwitchOffActive(getFlag(c, "currentSwitchOffActive"));
            deviceSettings.setCurrentSwitchOffResetTrigger(getFlag(c, "currentSwitchOffResetTrigger"));
            deviceSettings.setCurrentSwitchOffValue(getDouble(c, "currentSwitchOffValue"));
            deviceSettings.setReleaseCurrentSwitchOffLockFlag(getFlag(c, "releaseCurrentSwitchOffLockFlag"));
            deviceSettings.setAnalog1MaErrorActiveFlag(getFlag(c, "analog1MaErrorActiveFlag"));
            deviceSettings.setAnalog2MaErrorActiveFlag(getFlag(c, "analog2MaErrorActiveFlag"));
            deviceSettings.setCurrentSwitchOffToleranceTime(getInt(c, "currentSwitchOffToleranceTime"));
            deviceSettings.setTempSensor1Flag(getFlag(c, "tempSensor1Flag"));
            deviceSettings.setTempSensor2Flag(getFlag(c, "tempSensor2Flag"));
        }
        c.close();
        return bundle;
    }

    /** The int of a column; a NULL cell gives 0 */
    private static int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    /** The double of a column; a NULL cell gives 0 */
    private static double getDouble(Cursor c, String column) {
        return c.getDouble(c.getColumnIndexOrThrow(column));
    }

    /** The float of a column; a NULL cell gives 0 */
    private static float getFloat(Cursor c, String column) {
        return c.getFloat(c.getColumnIndexOrThrow(column));
    }

    /** The text of a column; a NULL cell gives null */
    private static String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /** A flag column, stored as 1/0 */
    private static boolean getFlag(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column)) != 0;
    }

    /**
     * The demo pump number the Dashboard expects in pump_is_demo_pump
     * @param macAddress address of the listed pump
     * @return 3 for DEMO_PUMP_ADDRESS_3, 4 for DEMO_PUMP_ADDRESS_4, else 0
     */
    private static int demoPumpNumber(String macAddress) {
        if (DEMO_PUMP_3.equals(macAddress)) {
            return 3;
        } else if (DEMO_PUMP_4.equals(macAddress)) {
            return 4;
        }
        return 0;
    }

    /**
     * Whether a found bluetooth device is listed as a pump: it has a name, and the name is not a
     * communicator name as CommStart takes it ("LORENTZ-" followed by 10 characters starting with
     * "20")
     * @param name bluetooth name of the found device
     */
    private static boolean isPumpName(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        return !(name.length() == 18 && name.startsWith("LORENTZ-") && name.startsWith("20", 8));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is turned back into the enum by ordinal, so every
        // startActivityForResult call in this class passes a Global.connectionCode ordinal.
        Global.connectionCode code = Global.connectionCode.values()[requestCode];

        switch (code) {
            case ENABLE_BT:
                // When the request to enable Bluetooth returns
                startDiscovery();
                break;
            case OPEN:
            case CONNECT_BT:
                // The returned extras are merged into this activity's own intent.
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    getIntent().putExtras(data);
                    bundle.putAll(getIntent().getExtras());
                } else {
                    Log.w(TAG, "onActivityResult: data or extras are null");
                }
                break;

            default:
        }
    }

    /**
     * Shows the warning, if a connection shall be deleted
     * @param row current selected list item position
     */
    private void showDeleteWarning(final int row){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.com_start_longclick_text1));
        builder.setMessage(getString(R.string.com_start_longclick_text2));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(
                getString(R.string.button_ok),
                (DialogInterface.OnClickListener) (dialog, id) -> deleteDevice(row));
        builder.setNegativeButton(
                getString(R.string.button_cancel),
                (dialog, id) -> {
                    // Cancel Button, do something else here
                });
        builder.show();
    }

    /**
     * Actually deletes a pump and its data from the database. As this causes lags, the progress is shown
     * @param row current selected list item position
     */
    private void deleteDevice(int row){
        new DeletePumpTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, row);
    }

    /**
     * Actually deletes a pump and its data from the database. As this causes lags, the progress is shown
     * @see android.os.AsyncTask#AsyncTask()
     */
    private class DeletePumpTask extends AsyncTask<Integer, Integer, Integer> {

        private ProgressDialog progressDialog;

        {
            // The dialog is built in the initializer, so the task must be created on the main
            // thread, as deleteDevice does.
            progressDialog = BaseUtils.buildSpinnerProgressDialog(Start.this, getString(R.string.start_longclick_text6), true);
        }

        /**
         * Shows the progress dialog
         */
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * Deletes the connection row of the pump and the rows of its data tables
         * @param row current selected list item position
         * @return row
         */
        @Override
        protected Integer doInBackground(Integer... row) {
            db.editConnection(new ContentValues(), DeviceAddress.get(row[0]), true);
            return row[0];
        }

        /**
         * Removes the pump from the lists, notifies the listener and closes the progress dialog
         * @param row deleted list item position
         */
        @Override
        protected void onPostExecute(Integer row) {
            // A pump that is not currently in range is removed from every list at the same
            // index. A pump in range stays listed but reverts to a new entry named by its
            // bluetooth name.
            if (!DeviceOnline.get(row)) {
                ConnectionList.remove((int) row);
                DeviceName.remove((int) row);
                DeviceNew.remove((int) row);
                DeviceAddress.remove((int) row);
                DeviceSerial.remove((int) row);
                DeviceOnline.remove((int) row);
            } else {
                DeviceNew.set((int) row, true);
                DeviceName.set((int) row, DeviceSerial.get((int) row));

                HashMap<String, Object> map = new HashMap<>();
                map.put(PUMP_SYMBOL, R.drawable.online_black);
                map.put(PUMP_NAME, DeviceSerial.get((int) row));
                map.put(PUMP_DESCRIPTION, "New Pump");
                ConnectionList.set((int) row, map);
            }
            ListAdapter.notifyDataSetChanged();
            BaseUtils.dismissProgressDialog(Start.this, progressDialog);
        }
    }

}
