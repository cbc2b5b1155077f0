/*
 * Serves as the home screen. On creation it runs first-start setup in shared preferences, loads
 * key material from native methods into KeyStoreHelper, and moves a plain stored licence id into
 * encrypted form. It may then offer a database rework, a savings calculator prompt and a change
 * log. When online, it submits the licence id to the server through Retrofit and RxJava; the reply
 * sets company, user, role, server time and the update hint. checkRunningState then turns the time
 * since the last good check into a valid, reserve or over status and shows the matching dialog.
 * Menu rows open the pump, communication, sites and settings screens, and the Bluetooth screens
 * wait for runtime permissions through currentIntent.
 */
package com.torvifen.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.network.api.ApiClient;
import com.torvifen.base.network.api.ApiService;
import com.torvifen.base.network.model.LicenceKeyModel;
import com.torvifen.base.network.repository.ServerCommRepository;
import com.torvifen.base.network.upstream.PumpManager;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Extensions;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.KeyStoreHelper;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.communicator.CommStart;
import com.torvifen.data.export.ReworkDBFunction;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import retrofit2.HttpException;

public class NewEntryView extends AppCompatActivity {
    static {
        // Loading happens in the static initializer, so the native invokeNative methods are bound
        // before onCreate calls them; if the library cannot be loaded, class initialization fails
        // with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    private static final String TAG = NewEntryView.class.getSimpleName();

    /**
     * Set true by onCreate when a server request was started; the next onStart consumes it once
     * and skips its own time check, because onSuccess runs checkRunningState with server time
     * instead. Being static, it is shared by every instance in the process.
     */
    private static boolean startMaker = false;
    /**
     * Filled from the server reply in onSuccess and read by both status dialogs to choose between
     * the update message with an update button and the plain message; it stays false until a reply
     * succeeds.
     */
    private static boolean updateHint = false;

    private SharedPreferencesHelper sharedPreferencesHelper;
    private KeyStoreHelper keyStoreHelper;
    private ReworkDBFunction reworkDBFunction;
    /**
     * Epoch milliseconds that checkRunningState treats as "now"; depending on the path it holds
     * the device clock, the stored last-used date or the server time.
     */
    private long absMilliSecondsNow = 0;
    /**
     * Screen waiting for Bluetooth permissions; startPumps and startComm set it, and the
     * permission callbacks open it once access is granted. Every opening site checks it for null.
     */
    private Intent currentIntent;

    /**
     * Field initializers run while the activity is constructed, before onCreate, so the client is
     * built with the activity as its context.
     */
    private final ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
    private final ServerCommRepository serverCommRepo = ServerCommRepository.getInstance();
    /**
     * Collects the subscription of the licence request started in serverCommunicationRequest.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private TextView userName;
    private TextView companyName;
    private ImageView sitesLine;
    private LinearLayout sitesLinearLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_entry_view);

        //remove the flag that we've started the Location settings
        PermissionHelper.saveSystemLocationDialogShown(this, false);

        // Test if first start
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        int introductionVersion = sharedPreferencesHelper.getInt("settings_introduction_version", -1);
        int eulaVersion = sharedPreferencesHelper.getInt("settings_eula_version", -1);
        // The EULA is checked before the introduction, so at most one of the two screens is
        // launched per onCreate; the introduction waits for a later start once the EULA version is
        // at least 1. Both screens open on top while this method continues its setup.
        if (eulaVersion < 1) {
            sharedPreferencesHelper.putBoolean("settings_eula_accepted", false);
            startActivity(new Intent(this, Eula.class));
        } else if (introductionVersion < 1) {
            // The version is written before the screen is launched, so the introduction is shown
            // only once even if it is closed early.
            sharedPreferencesHelper.putInt("settings_introduction_version", 1);
            startActivity(new Intent(this, Introduction.class));
        }
        Database db = Global.getDb(getApplicationContext());

        Locale currentLocale = BaseUtils.getLocaleFromSharedPreferences(sharedPreferencesHelper);
        BaseUtils.updateResources(this, currentLocale);

        // log Android version
        BaseUtils.logAndroidVersionFromPhone();

        // Uses the language code of the locale read from preferences, the same locale just applied
        // to the resources.
        PumpManager.initialize(currentLocale.getLanguage());

        // KeyStoreHelper
        keyStoreHelper = new KeyStoreHelper(getApplicationContext());
        absMilliSecondsNow = Calendar.getInstance().getTime().getTime();

        // set the variables if the app is started the first time
        long dateLastUsed = sharedPreferencesHelper.getLong("settings_date_last_used", 0);
        // A last-used date of 0 can only be the default, so this block runs on the first start. It
        // seeds an empty user, the encrypted placeholder licence id, reserve status, a last-used
        // date of now and a last-ok date 60 days back.
        if (dateLastUsed == 0) {
            sharedPreferencesHelper.putString("settings_act_user", "");
            sharedPreferencesHelper.putString("settings_license_id", keyStoreHelper.encrypt("9999999999"));
            sharedPreferencesHelper.putInt("settingsTimeStatus", Global.timeStatus.TIME_RESERVE.ordinal());
            sharedPreferencesHelper.putLong("settings_date_last_used", absMilliSecondsNow);
            // 60 days is 60*24*60*60*1000 = 5,184,000,000 ms. With status reserve,
            // checkRunningState ends reserve at last-ok + 1 + 60 + 7 days, which is now - 60 + 68
            // = now + 8 days after the first start.
            sharedPreferencesHelper.putLong("settings_date_last_ok", absMilliSecondsNow - 5184000000L); // - 60 days
            sharedPreferencesHelper.putInt("userRole", Global.userrole.CUSTOMERNORMAL.ordinal());

            //first start of the app we delete the existing demo pumps and add new to the database
            db.deleteDemoPumps();
            if (sharedPreferencesHelper.getBoolean("showDemoPump", true))
                db.createDemoPumps();
        }

        // initAbc reports whether key material is already set up. If not, six byte arrays from the
        // native methods are handed to KeyStoreHelper and the version is saved, so this runs only
        // once. If any step throws, the failure is logged with the CPU architecture and the
        // version is not saved, so the next start tries again.
        if (!keyStoreHelper.initAbc()) {
            // key material is fetched from the native library
            try{
                Log.d(TAG, "onCreate: initAbc");
                keyStoreHelper.setA(invokeNativeA());
                keyStoreHelper.setAb(invokeNativeAb());
                keyStoreHelper.setC(invokeNativeC());
                keyStoreHelper.setCd(invokeNativeCd());
                keyStoreHelper.setE(invokeNativeE());
                keyStoreHelper.setEf(invokeNativeEf());
                keyStoreHelper.saveInitAbcVersionToSharedPreferences();
            }catch (Exception e){
                String arch = System.getProperty("os.arch");
                Log.e(TAG, "initAbc: arch: " + arch, e);
            }
        }
        // Called after the key material setup above; onStart calls it again on every start.
        SecurityUtils.initS();

        //if an unencrypted licensekey is still stored, convert to encrypted key
        if (!sharedPreferencesHelper.getString("settings_act_id", "9999999999").equals("9999999999")) {
            String encr_lid = keyStoreHelper.encrypt(sharedPreferencesHelper.getString("settings_act_id", "9999999999"));
            sharedPreferencesHelper.putString("settings_license_id", encr_lid);
            sharedPreferencesHelper.remove("settings_act_id");

        }

        // The flag defaults to true, so installs that have never finished a rework are asked here.
        if (sharedPreferencesHelper.getBoolean("reprocessing_data", true)) {
            //check, if exists pump data at all in the Database, then ask!
            int pumpsCount = 0; //initialise
            for (String pumpId : db.queryArray("connectionsV2", "BTMacAddress", null, null, false)) {
                // Counts stored Bluetooth addresses that are non-null, non-empty and not one of
                // the four demo pump addresses.
                if (pumpId != null && !pumpId.equals("") && !pumpId.equals("DEMO_PUMP_ADDRESS") && !pumpId.equals("DEMO_PUMP_ADDRESS_2") && !pumpId.equals("DEMO_PUMP_ADDRESS_3") && !pumpId.equals("DEMO_PUMP_ADDRESS_4")) {
                    pumpsCount++;
                }
            }

            // The dialog appears only when real pumps exist; with none, the flag is cleared for
            // good. With pumps, the flag stays true until a rework finishes with a case other than
            // NO_DATASET or ABORT, so pressing cancel brings the question back on the next start.
            if (pumpsCount > 0) {
                AlertDialog.Builder changedDialog = new AlertDialog.Builder(NewEntryView.this);
                changedDialog.setMessage(this.getString(R.string.data_hint_1));
                changedDialog.setTitle(this.getString(R.string.data_hint_2))
                        .setPositiveButton("OK", (dialog, id) -> {
                            // The function object is stored in the field before the task starts,
                            // because doInBackground reads reworkDBFunction from there.
                            reworkDBFunction = new ReworkDBFunction();
                            //parameter for reprocessing the DB - refreshOnly
                            Boolean[] refreshOnly = new Boolean[1];
                            refreshOnly[0] = false;
                            ReworkDBTask reworkDBTask = new ReworkDBTask();
                            // Runs on the parallel thread pool rather than AsyncTask's default
                            // serial executor.
                            reworkDBTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, refreshOnly);
                        }).setNegativeButton(R.string.button_cancel, null);
                AlertDialog dialogTest = changedDialog.create();
                dialogTest.show();

            } else {
                sharedPreferencesHelper.putBoolean("reprocessing_data", false);
            }
        }
        // Shown on every start until the negative button clears the flag; the positive button
        // opens the calculator but leaves the flag set, so the prompt returns next time.
        if (sharedPreferencesHelper.getBoolean("open_savings_calculator", true)) {
            String message = getString(R.string.data_hint_3);
            DialogHelper.showDialog(this, getString(R.string.data_hint_4), message, getString(R.string.button_ok), getString(R.string.data_hint_5), true, true, new DialogHelper.DialogListenerWithNegative() {
                @Override
                public void onClickPositive() {
                    startSavingCalculator();
                }

                @Override
                public void onClickNegative() {
                    sharedPreferencesHelper.putBoolean("open_savings_calculator", false);
                }
            });
        }

        //version check
        int version = sharedPreferencesHelper.getInt("currentVersionCode", -1);
        // The stored version code defaults to -1, so fresh installs also see the change log.
        // Writing 365 afterwards limits the log and the demo pump refresh to once per install of
        // this version.
        if (version < 365) {

            showChangeLog(); //dialog

            sharedPreferencesHelper.putInt("currentVersionCode", 365);

            //refresh one time demopumps in case new demopumps are added to database
            db.deleteDemoPumps();
            if (sharedPreferencesHelper.getBoolean("showDemoPump", true))
                db.createDemoPumps();

        }
        String uniqueBuildId = sharedPreferencesHelper.getString("SETTINGS_UNIQUE_BUILD_ID", "000000000");
        // A unique build id is generated only for possible super users, and only while the default
        // "000000000" is still stored; it is read back after saving so it can be logged.
        if (BaseUtils.isPossibleSuperUser(sharedPreferencesHelper)) {
            if ("000000000".equals(uniqueBuildId)) {
                BaseUtils.saveUniqueBuildIdToSharedPreferences(this, sharedPreferencesHelper);
                uniqueBuildId = sharedPreferencesHelper.getString("SETTINGS_UNIQUE_BUILD_ID", "000000000");
                Log.i(TAG, "onCreate: uniqueBuildId: " + uniqueBuildId);
            }
        }

        // When online, the request goes out now and startMaker makes the next onStart skip its
        // time check. When offline, onStart runs the check against local time.
        if (Extensions.isInternetConnected(this)) {
            startMaker = true;
            connectToServer();
        } else {
            startMaker = false;
        }
        userName = findViewById(R.id.userName);
        companyName = findViewById(R.id.companyName);
        try {
            // Shows only the text before the first "(", so "Name (x)" becomes "Name ". Any
            // exception here, such as a missing preference value, is caught and logged.
            userName.setText(sharedPreferencesHelper.getString("settings_act_user").split("\\(")[0]);
            companyName.setText(sharedPreferencesHelper.getString("settings_company_name"));

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);

        }


        initMenu();

        BaseUtils.showThemedSnackBarWithDelay(this, getString(R.string.start_welcome_message), 300);
    }

    /**
     * Every menu row uses the same child ids, so each label, description and icon is looked up
     * inside its own row layout. All rows share menuOnClickListener, which dispatches on the row's
     * view id.
     */
    private void initMenu() {
        LinearLayout pumpsLLMenuItem = findViewById(R.id.new_entry_view_pumps_ll);
        TextView menuItemLabel = pumpsLLMenuItem.findViewById(R.id.new_entry_view_menu_item_label_tv);
        menuItemLabel.setText(R.string.xml_hint66);

        TextView menuItemDescription = pumpsLLMenuItem.findViewById(R.id.new_entry_view_menu_item_description_tv);
        menuItemDescription.setText(R.string.xml_hint67);

        ImageView menuItemIcon = pumpsLLMenuItem.findViewById(R.id.new_entry_view_menu_item_icon_iv);
        menuItemIcon.setImageResource(R.drawable.ic_bluetooth_searching_white);

        pumpsLLMenuItem.setOnClickListener(menuOnClickListener);

        LinearLayout commLLMenuItem = findViewById(R.id.new_entry_view_comm_ll);
        menuItemLabel = commLLMenuItem.findViewById(R.id.new_entry_view_menu_item_label_tv);
        menuItemLabel.setText(R.string.xml_hint68);

        menuItemDescription = commLLMenuItem.findViewById(R.id.new_entry_view_menu_item_description_tv);
        menuItemDescription.setText(R.string.xml_hint69);

        menuItemIcon = commLLMenuItem.findViewById(R.id.new_entry_view_menu_item_icon_iv);
        menuItemIcon.setImageResource(R.drawable.ic_bluetooth_searching_white);

        commLLMenuItem.setOnClickListener(menuOnClickListener);

        // The sites row and its divider are kept in fields because onStart shows or hides them
        // according to the user role.
        sitesLinearLayout = findViewById(R.id.new_entry_view_sites_ll);
        sitesLine = findViewById(R.id.sites_line);
        menuItemLabel = sitesLinearLayout.findViewById(R.id.new_entry_view_menu_item_label_tv);
        menuItemLabel.setText(R.string.siteinfo_entry);

        menuItemDescription = sitesLinearLayout.findViewById(R.id.new_entry_view_menu_item_description_tv);
        menuItemDescription.setText(R.string.xml_hint70);

        menuItemIcon = sitesLinearLayout.findViewById(R.id.new_entry_view_menu_item_icon_iv);
        menuItemIcon.setImageResource(R.drawable.ic_archive_white);

        sitesLinearLayout.setOnClickListener(menuOnClickListener);

        LinearLayout settingsLLMenuItem = findViewById(R.id.new_entry_view_settings_ll);
        menuItemLabel = settingsLLMenuItem.findViewById(R.id.new_entry_view_menu_item_label_tv);
        menuItemLabel.setText(R.string.button_settings);

        menuItemDescription = settingsLLMenuItem.findViewById(R.id.new_entry_view_menu_item_description_tv);
        menuItemDescription.setText(R.string.xml_hint71);

        menuItemIcon = settingsLLMenuItem.findViewById(R.id.new_entry_view_menu_item_icon_iv);
        menuItemIcon.setImageResource(R.drawable.ic_settings_white);

        settingsLLMenuItem.setOnClickListener(menuOnClickListener);

        LinearLayout troubleshootingLLMenuItem = findViewById(R.id.new_entry_view_troubleshooting_ll);
        // The troubleshooting row is hidden and gets no click listener here.
        troubleshootingLLMenuItem.setVisibility(View.GONE);
    }

    private void connectToServer() {
        Log.d(TAG, "connectToServer");
        // Both the placeholder and an empty decrypted id send the placeholder, so the server
        // always receives a non-empty key.
        String decrypted_lid = keyStoreHelper.decrypt(sharedPreferencesHelper.getString("settings_license_id"));
        if ((decrypted_lid.equals("9999999999")) || decrypted_lid.isEmpty()) {
            serverCommunicationRequest("9999999999");
        } else {
            serverCommunicationRequest(decrypted_lid);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i(TAG, "Permission: onRequestPermissionsResult: requestCode: " + requestCode);

        // On Android 12 and above, the request code is ignored: the permissions are rechecked
        // without a new prompt (false), and the waiting screen opens if they are granted. Below
        // that, only request code 2 counts, and only when its first result was granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (PermissionHelper.hasBluetoothPermissionsForAndroid12AndAbove(this, false)) {
                if (currentIntent != null) {
                    startActivity(currentIntent);
                }
            }
        } else {
            if (requestCode == 2) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (currentIntent != null) {
                        startActivity(currentIntent);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        SecurityUtils.initS();

        // After an online onCreate, the first onStart only clears the flag. Otherwise "now" is the
        // device clock, or, when online, the stored last-used date, and the status is checked at
        // once.
        if (startMaker) {
            startMaker = false;
        } else {
            absMilliSecondsNow = Calendar.getInstance().getTime().getTime(); //set actual date to variable
            if (Extensions.isInternetConnected(this)) {
                absMilliSecondsNow = sharedPreferencesHelper.getLong("settings_date_last_used", absMilliSecondsNow);
            }
            checkRunningState();
        }

        int userRole = sharedPreferencesHelper.getInt("userRole", 5);
        // Roles 1 to 4 see the sites row; the default 5 and any other value hide it together with
        // its divider line.
        if (userRole == 1 || userRole == 2 || userRole == 3 || userRole == 4) {
            sitesLinearLayout.setVisibility(View.VISIBLE);
            sitesLine.setVisibility(View.VISIBLE);
        } else {
            sitesLinearLayout.setVisibility(View.GONE);
            sitesLine.setVisibility(View.GONE);
        }

        try {
            // Refreshes the header on every start, since the settings screen or a server reply may
            // have changed these values.
            userName.setText(sharedPreferencesHelper.getString("settings_act_user").split("\\(")[0]);
            companyName.setText(sharedPreferencesHelper.getString("settings_company_name"));

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { //activity comes here from startSettings
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is mapped back to the enum by ordinal, matching startSettings, which
        // passes CHANGE_SETTINGS.ordinal().
        if (Global.connectionCode.values()[requestCode] == Global.connectionCode.CHANGE_SETTINGS) {
            if (data != null) {
                try {
                    if (data.getExtras() != null) {
                        Bundle bundle = data.getExtras();
                        //information that the language has changed in the settings intent
                        if (bundle.getBoolean("language_has_changed")) {
                            bundle.putBoolean("language_has_changed", false);
                            this.finish();
                            Intent restartIntent = new Intent(this, NewEntryView.class);
                            startActivity(restartIntent);
                        }
                        getIntent().putExtras(data);
                        bundle.putAll(getIntent().getExtras());
                        new DeviceSettings(bundle);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);

                }
            }
        }
    }

    private void checkPermissionsForBluetooth() {
        Log.d(TAG, "Permission: checkPermissionsForBluetooth");
        // On Android 12 and above, if scan, connect and related permissions are already granted,
        // the waiting screen opens at once; otherwise they are requested, and
        // onRequestPermissionsResult opens it after the grant. Below 12, only fine location is
        // checked, and its callback opens the screen.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            if (PermissionHelper.hasBluetoothPermissionsForAndroid12AndAbove(this, true)) {
                Log.d(TAG, "Permission: checkPermissionsForBluetooth: hasBluetoothPermissionsForAndroid12AndAbove");
                if (currentIntent != null) {
                    startActivity(currentIntent);
                }
            } else {
                Log.d(TAG, "Permission: checkPermissionsForBluetooth: requestPermissions");
                PermissionHelper.requestPermissions(this, new String[]{
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.POST_NOTIFICATIONS
                });
            }
        } else {

            //check location runtime permission
            PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, "PERMISSION_TAG_LOCATION_FOR_BLUETOOTH", () -> {
                Log.d(TAG, "checkPermissionsForBluetooth: android.permission.ACCESS_FINE_LOCATION");
                if (currentIntent != null) {
                    startActivity(currentIntent);
                }
            });
        }
    }

    private void startPumps() {
        // Only sets the target; the screen opens from the permission check or its callback.
        currentIntent = new Intent(this, Start.class);
        checkPermissionsForBluetooth();
    }


    private void startComm() {
        currentIntent = new Intent(this, CommStart.class);
        checkPermissionsForBluetooth();
    }

    private void startSites() {
        Intent intent = new Intent(this, SiteOverview.class);
        this.startActivity(intent);
    }

    private void showChangeLog() {

        // The change log text is read from a raw resource and shown in a dialog.
        DialogHelper.showDialog(this, getString(R.string.about_what_new), BaseUtils.getStringFromInputStream(getResources().openRawResource(R.raw.changelog)), false, true, null);
    }

    private void startSettings() {
        Intent intent = new Intent(this, Settings.class);
        intent.putExtra("settingsUseUsUnits", sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false));
        // Started for a result so that onActivityResult can react to a language change; the
        // request code is the enum ordinal it decodes there.
        startActivityForResult(intent, Global.connectionCode.CHANGE_SETTINGS.ordinal());
    }

    private void startSavingCalculator() {
        Intent intent = new Intent(this, SavingsCalculator.class);
        this.startActivity(intent);
    }

    // ###### server communication ####### //
    private void checkRunningState() {
        // compares the current time with date_last_ok to update the time status and decide which dialog will be shown

        if (isFinishing()) {
            return;
        }

        Calendar calendar = new GregorianCalendar();
        if (calendar.get(Calendar.YEAR) >= 2023 && calendar.get(Calendar.MONTH) <= 11) {
            calendar.get(Calendar.YEAR);
        }

        // The status is read with default 0 and compared by ordinal with the Global.timeStatus
        // values.
        boolean lastOK = sharedPreferencesHelper.getInt("settingsTimeStatus", 0) == Global.timeStatus.TIME_VALID.ordinal();
        boolean lastReserve = sharedPreferencesHelper.getInt("settingsTimeStatus", 0) == Global.timeStatus.TIME_RESERVE.ordinal();


        // Valid moves to reserve once now passes last-ok + 61 days. Example: last-ok on day 0 and
        // now on day 62 gives reserve, and last-ok is rewritten to day 62 - 60 = 2. The
        // reserve-to-over limit then becomes day 2 + 68 = day 70, eight days after the switch.
        if (lastOK) {
            //if date_last_used is over date_last_ok + 1 day + 60 days switch to reserve time
            if ((absMilliSecondsNow) > (sharedPreferencesHelper.getLong("settings_date_last_ok", 0) + (24L * 60L * 60L * 1000L) + (60L * 60L * 1000L * 24L * 60L))) {

                sharedPreferencesHelper.putInt("settingsTimeStatus", Global.timeStatus.TIME_RESERVE.ordinal());
                //only one time set back date of dates last OK at time of setting reserve mode so we won't have reset the reservetime to full length
                sharedPreferencesHelper.putLong("settings_date_last_ok", absMilliSecondsNow - (60L * 60L * 1000L * 24L * 60L)); // - 60 days
            }
        } else if (lastReserve) {
            //if time is over the date_last_ok + 1 day + 60 days + another 7 days
            if ((absMilliSecondsNow) > (sharedPreferencesHelper.getLong("settings_date_last_ok", 0) + (24L * 60L * 60L * 1000L) + (60L * 60L * 1000L * 24L * 60L) + (60L * 60L * 1000L * 24L * 7L))) {
                // Reserve moves to over once now passes last-ok + 68 days (1 + 60 + 7). No branch
                // here moves a status back to valid.
                sharedPreferencesHelper.putInt("settingsTimeStatus", Global.timeStatus.TIME_OVER.ordinal());
            }

        }

        // The status is read again after the updates above, so a change made in this call already
        // shows its dialog; a valid status shows none.
        if (sharedPreferencesHelper.getInt("settingsTimeStatus", 0) == Global.timeStatus.TIME_RESERVE.ordinal()) {
            showPumpScannerTimeReserveDialog();
        }
        if (sharedPreferencesHelper.getInt("settingsTimeStatus", 0) == Global.timeStatus.TIME_OVER.ordinal()) {
            showTimeOverDialog();
        }
    }

    private void showPsTestNotValidDialog() {
        // The dialog cannot be dismissed by cancelling, and confirming it finishes the activity.
        DialogHelper.showDialog(this, android.R.drawable.ic_dialog_alert, getString(R.string.start_servercomm_text3), getString(R.string.start_servercomm_text7), false, false, this::finish);
    }

    private void showPumpScannerTimeReserveDialog() {
        AlertDialog.Builder timeReserveDialog;
        timeReserveDialog = new AlertDialog.Builder(NewEntryView.this);
        timeReserveDialog.setIcon(android.R.drawable.ic_dialog_alert);

        timeReserveDialog.setTitle(R.string.start_servercomm_text3);
        timeReserveDialog.setCancelable(false);

        // With an update hint, the update button sets settings_download_flag and opens settings
        // when online, or shows a connectivity hint when offline. Without the hint, the dialog
        // only confirms. It cannot be dismissed by cancelling in either case.
        if (updateHint) {

            timeReserveDialog.setMessage(R.string.start_servercomm_text13);

            timeReserveDialog.setPositiveButton(R.string.button_update, (dialog, which) -> {
                if (Extensions.isInternetConnected(this)) {
                    sharedPreferencesHelper.putBoolean("settings_download_flag", true);
                    startSettings();
                } else {
                    DialogHelper.showDialog(NewEntryView.this, getString(R.string.settings_hint1), getString(R.string.settings_hint8), false, false, null);
                }
            });
            timeReserveDialog.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                //do nothing
            });


        } else {
            //no update is required
            timeReserveDialog.setMessage(R.string.start_servercomm_text11);
            timeReserveDialog.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                //do nothing this dialog is only a confirmation msg
            });

        }

        timeReserveDialog.show();

    }

    private void showTimeOverDialog() {
        AlertDialog.Builder timeOverDialog;
        timeOverDialog = new AlertDialog.Builder(NewEntryView.this);
        timeOverDialog.setIcon(android.R.drawable.ic_dialog_alert);
        timeOverDialog.setTitle(R.string.start_servercomm_text3);
        timeOverDialog.setCancelable(false);

        // With an update hint, cancel finishes the activity, and so does closing the offline hint.
        // Without the hint, OK finishes the activity unless the decrypted licence id equals the
        // placeholder, in which case the screen stays open.
        if (updateHint) {
            timeOverDialog.setMessage(R.string.start_servercomm_text14);
            timeOverDialog.setPositiveButton(R.string.button_update, (dialog, which) -> {
                if (Extensions.isInternetConnected(this) ) {
                    sharedPreferencesHelper.putBoolean("settings_download_flag", true);
                    startSettings();
                } else {
                    DialogHelper.showDialog(NewEntryView.this, getString(R.string.settings_hint1), getString(R.string.settings_hint8), false, false, this::finish);
                }
            });

            timeOverDialog.setNegativeButton(R.string.button_cancel, (dialog, which) -> finish());
        } else {
            timeOverDialog.setMessage(R.string.start_servercomm_text12);
            timeOverDialog.setNegativeButton(R.string.button_ok, (dialog, which) -> {
                if (!"9999999999".equals(keyStoreHelper.decrypt(sharedPreferencesHelper.getString("settings_license_id")))) {
                    //if it is the demo licence then allow access
                    finish();
                }
            });

        }

        timeOverDialog.show();
    }

    private void serverCommunicationRequest(String key) {
        // The repository builds the submitted fields (user id, version, language, Android version
        // and build id) from the key and resources.
        LicenceKeyModel model = serverCommRepo.setLicenceSubmitData(key, getResources());

        mCompositeDisposable.add(
                apiService.submitCodeToServer(
                                model.getUserId(),
                                model.getVersionName(),
                                model.getSystemLanguage(),
                                model.getAndroidVersion(),
                                model.getUniqueBuildId()
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<String>() {
                            @Override
                            public void onSuccess(String answer) {
                                // The reply is split inside the repository first, and every later
                                // repository call reads from that split, so the order matters. The
                                // server time replaces "now" before checkRunningState, so the
                                // status is judged by the server clock rather than the device.
                                serverCommRepo.separateAnswers(answer);
                                if (serverCommRepo.analyzeOK()) {
                                    serverCommRepo.getCompanyName();
                                    // Set after getCompanyName, which comes before it in this
                                    // reply handling; the header reads the name back from
                                    // preferences.
                                    companyName.setText(sharedPreferencesHelper.getString("settings_company_name"));
                                    serverCommRepo.changeActualUser();
                                    serverCommRepo.changeUserRole();
                                    serverCommRepo.analyzePumpRights();
                                    absMilliSecondsNow = serverCommRepo.getServerTime();
                                    updateHint = serverCommRepo.analyzeUpdateHint();
                                    checkRunningState();
                                } else {
                                    showServerErrorDialog();
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {

                                // Failures are only logged; no dialog is shown and the stored
                                // status is left unchanged.
                                try {
                                    if (throwable instanceof IOException) {
                                        Log.e(TAG, "IOException onError: ", throwable);
                                    } else if (throwable instanceof HttpException) {
                                        // requireNonNull throws if there is no response, and the
                                        // outer catch logs it. Only a 404 is logged; other HTTP
                                        // codes pass silently.
                                        if (Objects.requireNonNull(((HttpException) throwable).response()).code() == 404) {
                                            Log.e(TAG, "HttpException onError: ", throwable);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Exception onError: ", e);
                                }
                            }
                        })
        );

    }


    private void showServerErrorDialog() {
        // Returns early so no dialog is attached to an activity that is finishing; the message is
        // a string resource id chosen by the repository from the reply.
        if (isFinishing()) {
            return;
        }
        int message = serverCommRepo.analyzeServerErrors();

        DialogHelper.showDialog(this, getString(R.string.settings_hint18), getString(message), false, false, null);
    }

    /**
     * Dispatches on the clicked row's id; the troubleshooting branch only shows a snackbar.
     */
    private final View.OnClickListener menuOnClickListener = v -> {

        int i = v.getId();
        if (i == R.id.new_entry_view_pumps_ll) {
            startPumps();
        } else if (i == R.id.new_entry_view_comm_ll) {
            startComm();
        } else if (i == R.id.new_entry_view_sites_ll) {
            startSites();
        } else if (i == R.id.new_entry_view_troubleshooting_ll) {
            BaseUtils.showThemedSnackBar(this, "Not implemented");
        } else if (i == R.id.new_entry_view_settings_ll) {
            startSettings();
        }

    };

    //  ####     native methods from here   #### //
    private native byte[] invokeNativeA();

    private native byte[] invokeNativeAb();

    private native byte[] invokeNativeC();

    private native byte[] invokeNativeCd();

    private native byte[] invokeNativeE();

    private native byte[] invokeNativeEf();

    /**
     * Runs the database rework off the UI thread. The progress dialog is built when the task is
     * constructed in the dialog's click handler, shown in onPreExecute, handed to reworkDB, and
     * dismissed in onPostExecute.
     */
    private class ReworkDBTask extends AsyncTask<Boolean, Integer, String> {
        ProgressDialog progressDialog = BaseUtils.buildHorizontalProgressDialog(NewEntryView.this, getString(R.string.data_hint_2), true, false);
        /**
         * Written by doInBackground and read in onPostExecute; if reworkDB throws, it keeps its
         * initial 0.
         */
        int exportCase = 0;

        @Override
        protected void onPreExecute() {

            progressDialog.show();
        }

        @Override
        protected String doInBackground(Boolean... refreshOnly) {
            try {
                // The US-units setting is passed along. An IOException is logged and "success" is
                // still returned, so onPostExecute runs either way.
                exportCase = reworkDBFunction.reworkDB(sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false), progressDialog);

            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);

            }
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {

            // NO_DATASET and ABORT show their own hints and leave the reprocessing flag set, so
            // the prompt returns; any other case clears it.
            if (result.contains("success")) {
                String hintText;
                if (exportCase == Global.ExportCase.NO_DATASET.ordinal()) {
                    hintText = NewEntryView.this.getString(R.string.data_export_hint2);  //no Dataset at all
                } else if (exportCase == Global.ExportCase.ABORT.ordinal()) {
                    hintText = NewEntryView.this.getString(R.string.data_hint_6);
                } else {
                    hintText = NewEntryView.this.getString(R.string.data_hint_7);
                    if (sharedPreferencesHelper != null)
                        sharedPreferencesHelper.putBoolean("reprocessing_data", false);
                }
                //dismiss transfer dialog
                if (!NewEntryView.this.isFinishing()) {
                    // The dialog is dismissed and the toast shown only while the activity is not
                    // finishing.
                    BaseUtils.dismissProgressDialog(NewEntryView.this, progressDialog);
                    BaseUtils.showToast(NewEntryView.this, hintText, Toast.LENGTH_LONG);
                }
            }

        }

    }

}
