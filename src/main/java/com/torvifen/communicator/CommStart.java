package com.torvifen.communicator;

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

import com.torvifen.activities.Settings;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @class CommStart
 * Start activity for communicators. Searches for communicator connections via bluetooth and the local database
 *
 * super {@link androidx.appcompat.app.AppCompatActivity} parent activity
 */
public class CommStart extends AppCompatActivity {

    /** <code>TAG</code> Name of Class*/
    private static final String TAG = "CommStart";

    /** <code>COMM_NAME</code> Identifier for maps */
    private static final String COMM_NAME = "CommName";
    /** <code>COMM_DESCRIPTION</code> Identifier for maps */
    private static final String COMM_DESCRIPTION = "CommDescription";
    /** <code>COMM_SYMBOL</code> Identifier for maps */
    private static final String COMM_SYMBOL = "CommSymbol";

    private SharedPreferencesHelper sharedPreferencesHelper;

    /** <code>swipeView</code> SwipeRefreshLayout of CommStart activity. Enables listener to pull to refresh */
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

    /** <code>DeviceSerial</code> List that saves all device serial numbers of found connections */
    ArrayList<String> DeviceSerial = new ArrayList<>();

    /** <code>DeviceName</code> List that saves all device names of found connections */
    ArrayList<String> DeviceName = new ArrayList<>();

    /** <code>DeviceId</code> List that saves all device id of found connections */
    ArrayList<String> DeviceId = new ArrayList<>();

    /** <code>DeviceWhiteList</code> List that saves whether a found connection is on the white list */
    ArrayList<Boolean> DeviceWhiteList = new ArrayList<>();

    /** <code>commListView</code> ListView of the communicator connections */
    private ListView commListView;

    /** <code>ListAdapter</code> Adapter for the ConnectionList */
    private SimpleAdapter ListAdapter;

    /** <code>connectIntent</code> New Intent, used for connecting to the CommDashboard activity */
    private Intent connectIntent;

    /** <code>empty_comm_list</code> TextView to display that currently no communicator is connected */
    private TextView empty_comm_list;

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

                    // The prefix is cut before the length is checked, so a name shorter than 8
                    // characters, or a null name, throws here and the empty catch drops that
                    // device. Only 18-character names pass: "LORENTZ-" plus 10 characters starting
                    // with "20". For example, "LORENTZ-2012345678" is added under the name
                    // "2012345678".
                    if (device.getName().substring(0,8).equals("LORENTZ-") && device.getName().length() == 18 && device.getName().substring(8,10).equals("20")){
                        addConnection(device.getName().substring(8), device.getAddress());
                    }
                } catch (Exception e){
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
        // Only saved, non-demo devices get the connect/delete menu. Returning false leaves the
        // long press unconsumed.
        if (!DeviceNew.get(position) && !DeviceName.get(position).equalsIgnoreCase("Demo Comm")) {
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
        // Devices that are not whitelisted are blocked unless the "superUser" preference is set.
        // OK opens Settings.
        if (!DeviceWhiteList.get(position) && !sharedPreferencesHelper.getBoolean("superUser", false)) {
            @SuppressLint("RestrictedApi")
            AlertDialog.Builder builder = new AlertDialog.Builder(CommStart.this);

            builder.setTitle(R.string.com_start_hint1);
            builder.setMessage(R.string.com_start_hint2);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.button_ok,
                    (dialog, id1) -> startSettings());
            builder.setNegativeButton(R.string.button_cancel,
                    (dialog, id1) -> {
                        // Cancel Button, do something else here
                    });
            AlertDialog alertDialog = builder.create();
            DialogHelper.showDialogWithCheck(CommStart.this, alertDialog);
        }
        else {
            connectDevice(position);
        }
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

            // On Android 12 and above the enable request is sent only when the helper reports the
            // Bluetooth permissions. Otherwise nothing is started here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Log.i(TAG, "PERMISSION: onClick: Android 12 or above");
                if (PermissionHelper.hasBluetoothPermissionsForAndroid12AndAbove(CommStart.this, false))
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                            Global.connectionCode.ENABLE_BT.ordinal());
            } else {
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                        Global.connectionCode.ENABLE_BT.ordinal());
            }

        }
        else {
            // The swipe progress state is set before the scan, which resets the list.
            BaseUtils.setSwipeViewProgressBarState(CommStart.this, swipeView);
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
        setContentView(R.layout.comm_start);

        TextView tvVersion = findViewById(R.id.title_add_tv);
        // The version label is a fixed string and does not come from the build.
        tvVersion.setText("3.65");

        swipeView = findViewById(R.id.comm_list_swipe);
        swipeView.setColorSchemeResources(
                R.color.holo_blue_light,
                R.color.holo_red_light,
                R.color.holo_orange_light,
                R.color.holo_green_light);

        BaseUtils.setSwipeViewProgressBarState(CommStart.this, swipeView);
        // Pull-to-refresh calls startDiscovery without checking the adapter. startDiscovery itself
        // logs and skips the scan when there is no adapter.
        swipeView.setOnRefreshListener(() -> {
            swipeView.setRefreshing(true);
            startDiscovery();
        });

        // Initialize variables for the view
        empty_comm_list = findViewById(R.id.empty_comm_list);

        commListView = findViewById(R.id.commListView);
        ListAdapter = new SimpleAdapter(
                this,
                ConnectionList,
                R.layout.comm_connection_list_item,
                new String[]{COMM_NAME, COMM_DESCRIPTION, COMM_SYMBOL },
                new int[]{R.id.comm_name, R.id.comm_description, R.id.comm_img });

        commListView.setAdapter(ListAdapter);
        commListView.setOnItemLongClickListener(longClickListener);
        commListView.setOnItemClickListener(singleClickListener);



        // Initialize the Refresh Button
        refreshButton = findViewById(R.id.comm_refresh_button);
        refreshButton.setOnClickListener(scanOnClickListener);
        BaseUtils.enableButton(CommStart.this, refreshButton);

        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(CommStart.this,backButton);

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

        // start dashboard activity (connectIntent has to be global)
        connectIntent = new Intent(this, CommDashboard.class);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any discovery that is still running, so adapter scanning does not outlive the
        // activity.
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
                // return from the dashboard.
                startDiscovery();
            } else {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
                    if (PermissionHelper.hasBluetoothPermissionsForAndroid12AndAbove(CommStart.this, false))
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
     * Empties the mapping for the list and starts bluetooth discovery
     */
    public void startDiscovery() {

        empty_comm_list.setVisibility(View.GONE);


       // All parallel lists are cleared together, and the adapter is notified before any rows are
       // added again.
       DeviceAddress.clear();
       DeviceOnline.clear();
       DeviceNew.clear();
       DeviceName.clear();
       DeviceId.clear();
       DeviceSerial.clear();
       ConnectionList.clear();
       DeviceWhiteList.clear();
       ListAdapter.notifyDataSetChanged();

       BaseUtils.disableButton(this, refreshButton);
       refreshButton.setText(getString(R.string.button_scan2));

        // Add all devices from storage
        ArrayList<String> devices_storage = db.queryArray("commconnections", "mac", null, null, false);
        ArrayList<String> devices_name = db.queryArray("commconnections", "name", null, null, false);

        // The demo entry is added before the stored devices, so when it is enabled it is always
        // row 0.
        if (sharedPreferencesHelper.getBoolean("showDemoPump", true)) {
            addConnection("Demo Comm", "DEMO_COMM_ADDRESS");
        }

        // The demo address is removed from both query results at the same index, so it is never
        // listed twice. The loop below pairs names with macs by position, which relies on both
        // queries returning rows in the same order.
        if(devices_storage.contains("DEMO_COMM_ADDRESS")){
            int index = devices_storage.indexOf("DEMO_COMM_ADDRESS");
            devices_storage.remove(index);
            devices_name.remove(index);
        }
        for (int i = 0; i < devices_storage.size();i++){
            // Rows with a null mac are skipped, and their names are skipped with them.
            if (devices_storage.get(i)!= null) addConnection(devices_name.get(i), devices_storage.get(i));
        }
        // When the stored version is not 75, the version is saved first and then the method calls
        // itself. The second call sees 75 and takes the else branch, so the recursion is one level
        // deep. It clears and rebuilds the lists loaded in this pass.
        int dbVersion = sharedPreferencesHelper.getInt("settingsUserDbVersion", 0);
        if (dbVersion!= 75){
            if (DeviceAddress.size() >0 ) {
                BaseUtils.showToast(CommStart.this,
                        getString(R.string.start_database_update),
                        Toast.LENGTH_LONG);
            }
            sharedPreferencesHelper.putInt("settingsUserDbVersion", 75);
            startDiscovery();
        } else {
            if (mBtAdapter != null) {
                if (mBtAdapter.isEnabled()){

                    if (PermissionHelper.isSystemLocationDeactivated(CommStart.this)) {
                        PermissionHelper.showSystemLocationNotActivatedDialog(CommStart.this);
                        stopDiscovery();
                    } else {
                        // Results arrive asynchronously through mReceiver. ACTION_FOUND adds
                        // devices, and ACTION_DISCOVERY_FINISHED calls stopDiscovery to re-enable
                        // the button.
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
    public void stopDiscovery() {
        // The adapter count equals the size of ConnectionList, so the empty hint is shown only
        // when no row, not even the demo, is listed.
        if (commListView.getAdapter().getCount()<=0){
            empty_comm_list.setVisibility(View.VISIBLE);
        }
        else {
            empty_comm_list.setVisibility(View.GONE);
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
        // The button is re-enabled on every exit path of a scan: finished, Bluetooth state change,
        // no Bluetooth, or a connect.
        BaseUtils.enableButton(this, refreshButton);
        refreshButton.setText(R.string.button_scan);
    }

    /**
     * Adds or updates the entry for a device connection and refreshes the view
     * @param name device name (serial number for newly found devices)
     * @param macAddress bluetooth mac address of the device
     */
    private void addConnection(String name, String macAddress) {

        int deviceId = 0;
        HashMap<String, Object> map = new HashMap<>();
        // The mac is wrapped in single quotes here and in every query below, so the database
        // helpers receive a quoted literal.
        Integer rows = db.queryCount("commconnections", "mac", new String[]{"mac"}, new String[]{"'" + macAddress + "'"});
        Boolean isWhiteList = true;


        // The demo entry skips every database lookup, so it keeps id 0 and stays whitelisted.
        if (!macAddress.equals("DEMO_COMM_ADDRESS")) {
            if (rows > 0) {
                deviceId = db.queryDeviceId("commconnections", "name", "mac", "'" + macAddress + "'");
            } else {
                try {
                    // A name that passes the scan filter is 10 characters starting with "20". If
                    // it is all digits it is at most 2099999999, which fits in an int, so parsing
                    // cannot overflow. Any non-digit character ends up as id 0.
                    deviceId = Integer.parseInt(name);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                    deviceId = 0;
                }
            }
            isWhiteList = db.queryWhiteListExisting(deviceId, 1);
        }

        // A new mac appends one entry to every list. A mac already in the list is only refreshed
        // when it is a stored device, which is marked online and gets the black icon. A device
        // that is still new and is reported twice is left unchanged.
        if (!DeviceAddress.contains(macAddress)) {

            if (rows <= 0) {

                if (macAddress.equalsIgnoreCase("DEMO_COMM_ADDRESS")) {
                    map.put(COMM_DESCRIPTION, "DEMO_COMM");
                }
                else {
                    map.put(COMM_DESCRIPTION, "New Comm");
                }
                map.put(COMM_NAME, name);
                DeviceName.add(name);
                DeviceNew.add(true);
                map.put(COMM_SYMBOL, R.drawable.online_black);
                DeviceOnline.add(true);
            }
            else {
                String connectionStateText = db.queryText("commconnections","v2_comm_name", "mac", "'" + macAddress + "'");

                // A missing or empty stored name falls back to "Communicator".
                if(connectionStateText==null || connectionStateText.equals("")) connectionStateText = "Communicator";

                map.put(COMM_DESCRIPTION, connectionStateText);
                map.put(COMM_NAME, db.queryText("commconnections", "name", "mac", "'" + macAddress + "'"));
                DeviceName.add(db.queryText("commconnections", "name", "mac", "'" + macAddress + "'"));
                DeviceNew.add(false);

                if (macAddress.equalsIgnoreCase("DEMO_COMM_ADDRESS")) {
                    map.put(COMM_SYMBOL, R.drawable.online_black);
                }
                else {
                    map.put(COMM_SYMBOL, R.drawable.online_grey);
                }
                // A stored device starts offline with a grey icon until a scan finds it again. The
                // demo entry gets the black icon but still counts as offline, so connectDevice
                // opens it with OPEN.
                DeviceOnline.add(false);

            }
            // Rule: the eight lists and ConnectionList are parallel, so one list position is one
            // row of the ListView. Every add, set and remove must touch all of them at the same
            // index, or the click handlers read another device's data.
            DeviceSerial.add(name);
            ConnectionList.add(map);
            DeviceAddress.add(macAddress);
            DeviceId.add("" + deviceId);
            DeviceWhiteList.add(isWhiteList);
        }
        else {

            if (!DeviceNew.get(DeviceAddress.indexOf(macAddress))){
                DeviceSerial.set(DeviceAddress.indexOf(macAddress), name);
                DeviceOnline.set(DeviceAddress.indexOf(macAddress), true);
                DeviceId.set(DeviceAddress.indexOf(macAddress), "" + deviceId);
                DeviceWhiteList.set(DeviceAddress.indexOf(macAddress), isWhiteList);
                map.put(COMM_SYMBOL, R.drawable.online_black);
                map.put(COMM_NAME, DeviceName.get(DeviceAddress.indexOf(macAddress)));

                String connectionStateText = db.queryText("commconnections","v2_comm_name", "mac", "'" + macAddress + "'");
                if(connectionStateText==null || connectionStateText.equals("")) connectionStateText = "Communicator";

                map.put(COMM_DESCRIPTION, connectionStateText);
                // The map is freshly built, so the whole row is replaced rather than merged with
                // the old entry.
                ConnectionList.set(DeviceAddress.indexOf(macAddress), map);
            }
        }
        // Let the listener know that the underlying data has changed
        ListAdapter.notifyDataSetChanged();
    }

    private void startSettings() {
        Intent dbintent = new Intent(CommStart.this, Settings.class);
        dbintent.putExtra("settingsUseUsUnits", sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false));
        startActivityForResult(dbintent, Global.connectionCode.CHANGE_SETTINGS.ordinal());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is turned back into the enum by ordinal. Every startActivityForResult
        // call in this class must therefore pass a Global.connectionCode ordinal, or values()
        // throws ArrayIndexOutOfBoundsException.
        Global.connectionCode code = Global.connectionCode.values()[requestCode];

        switch (code) {
            case ENABLE_BT:
                // When the request to enable Bluetooth returns
                startDiscovery();
                break;
            case OPEN:
                if (data != null && data.getExtras() != null) {
                    Bundle bundle1 = data.getExtras();
                    getIntent().putExtras(data);
                    bundle1.putAll(getIntent().getExtras());
                }
                break;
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
        DialogHelper.showDialogWithCheck(CommStart.this, alertDialog);
    }

    private void connectDevice(int row){
        // Discovery is stopped before connecting, so the adapter is not scanning while the
        // dashboard opens its connection.
        stopDiscovery();
        if (DeviceAddress.get(row).equalsIgnoreCase("DEMO_COMM_ADDRESS")){
            connectIntent.putExtra("comm_is_demo_comm", 1);
        } else {
            connectIntent.putExtra("comm_is_demo_comm", 0);
        }

        // connectIntent is reused for every connection, and each extra is overwritten on each
        // call.
        connectIntent.putExtra("BTMacAddress", DeviceAddress.get(row));
        connectIntent.putExtra("commName", DeviceName.get(row));
        connectIntent.putExtra("onlineStatus", DeviceOnline.get(row));

        // A new device is saved to the database before the dashboard starts, so the v2_comm_name
        // query below reads an existing row. The -100 temperature marks that no real reading
        // exists yet.
        if (DeviceNew.get(row)) {
            ContentValues values = new ContentValues();

            values.put("mac", DeviceAddress.get(row));
            values.put("name", DeviceName.get(row));

            // Set device temperature to an unreal value as placeholder
            values.put("device_temperature", -100);
            db.editCommConnection(values, DeviceAddress.get(row), false);
        }

        connectIntent.putExtra("V2CommName", db.queryText("commconnections", "v2_comm_name", "mac", "'" +DeviceAddress.get(row)+"'"));
        // Online devices open with CONNECT_BT and offline ones with OPEN. onActivityResult handles
        // the two results differently.
        if (DeviceOnline.get(row)) {
            startActivityForResult(connectIntent, Global.connectionCode.CONNECT_BT.ordinal());
        } else {
            startActivityForResult(connectIntent, Global.connectionCode.OPEN.ordinal());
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
     * Actually deletes a device (or all) from the database. As this causes lags, the progress is shown
     * @param row current selected list item position
     */
    private void deleteDevice(int row){
        // A row of -1 means all listed devices. The work runs on the thread pool because deleting
        // from the database is slow.
        new DeleteCommTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, row);
    }

    /**
     * Actually deletes a device (or all) from the database. As this causes lags, the progress is shown
     * @see android.os.AsyncTask#AsyncTask()
     */
    private class DeleteCommTask extends AsyncTask<Integer, Integer, Integer> {

        private ProgressDialog progressDialog;

        {
            // The dialog is built in the initializer, so the task must be created on the main
            // thread, as deleteDevice does.
            progressDialog = BaseUtils.buildSpinnerProgressDialog(CommStart.this, getString(R.string.start_longclick_text6), true);
        }

        /**
         * Shows the progress dialog
         */
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * Deletes the device
         * @param row current selected list item position
         * @return row
         */
        @Override
        protected Integer doInBackground(Integer... row) {
            if(row[0] == -1){
                // For -1, every address in the list is deleted, including the demo address if it
                // is listed.
                for (int i =0; i<DeviceAddress.size(); i++){
                    db.editCommConnection(new ContentValues(), DeviceAddress.get(i), true);
                }
            } else {
                db.editCommConnection(new ContentValues(), DeviceAddress.get(row[0]), true);
            }

            return row[0];
        }

        /**
         * Removes the device from the lists, notifies the listener and closes the progress dialog
         * @param row deleted list item position
         */
        @Override
        protected void onPostExecute(Integer row) {
            // For -1 the in-memory lists are left as they are, and only the adapter is notified.
            if(row != -1) {
                // A device that is not currently in range is removed from every list at the same
                // index. A device in range stays listed but reverts to a new entry named by its
                // serial.
                if (!DeviceOnline.get(row)) {
                    ConnectionList.remove((int) row);
                    DeviceName.remove((int) row);
                    DeviceNew.remove((int) row);
                    DeviceAddress.remove((int) row);
                    DeviceSerial.remove((int) row);
                    DeviceOnline.remove((int) row);
                    DeviceId.remove((int) row);
                    DeviceWhiteList.remove((int) row);
                } else {
                    DeviceNew.set((int) row, true);
                    DeviceName.set((int) row, DeviceSerial.get((int) row));

                    HashMap<String, Object> map = new HashMap<>();
                    map.put(COMM_SYMBOL, R.drawable.online_black);
                    map.put(COMM_NAME, DeviceSerial.get((int) row));
                    map.put(COMM_DESCRIPTION, getString(R.string.com_start_new_com));
                    ConnectionList.set((int) row, map);
                }
            }
            ListAdapter.notifyDataSetChanged();
            BaseUtils.dismissProgressDialog(CommStart.this, progressDialog);
        }
    }

}
