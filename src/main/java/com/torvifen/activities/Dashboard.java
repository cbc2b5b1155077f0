/*
 * Runs the main pump screen. It binds a Bluetooth service, handles that service's messages in one
 * handler, turns live values into broadcasts, and starts the detail screens with a shared extras
 * bundle. The OnlineStatus enum and the "onlineStatus" flag in extras decide which tiles can be
 * clicked, and setOnlineStatus moves the screen between connecting, connected, disconnected and
 * demo. Older protocols get settings as a hand-built byte frame; newer ones go through
 * ProtocolOutputStreamV2. Firmware programming is a numbered state machine in programmingActive:
 * init bytes go out, the magic byte must come back, then one 128-byte packet is sent per ACK until
 * the image ends.
 */
package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.torvifen.application.LorentzApplication;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.FirmwareUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

/**
 * Receives the names of downloaded data sets through Database.LastDataSetListener;
 * onServiceConnected registers it with the service. Its state lives in fields that the UI thread,
 * the message handler and the background tasks below all read and write. In particular,
 * FirmwareWaitingTask can clear programmingActive from a worker thread.
 */
public class Dashboard extends AppCompatActivity implements Database.LastDataSetListener {
    private final static String TAG = Dashboard.class.getSimpleName();
    /**
     * US symbols make the grouping separator a comma whatever the phone locale is, so
     * decimalFormat below always renders 12345 as "12,345" in the download text.
     */
    public DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
    /**
     * Set once a programming result dialog or failure toast has been shown. While it is true, a
     * LOST connection message disconnects but does not call goBack, so the user still sees the
     * outcome.
     */
    private boolean firmwareUpdateDialogIsShown = false;
    /**
     * Screen-side connection state, assigned only in setOnlineStatus. The stored-data download
     * listener sends its requests only while this is CONNECTED. The separate extras flag is what
     * other screens and the tasks read.
     */
    private OnlineStatus onlineStatus = OnlineStatus.DISCONNECTED;
    /**
     * Gates opening the stored-data screen. It starts true and is set true again on every
     * CONNECTION message and when a download reports progress 1000.
     */
    private boolean settingsDownloaded = true;
    /**
     * Zero-pads numbers to eight digits so sendSettings can cut the flow meter range into four
     * two-digit pairs; for example, 1234 becomes "00001234".
     */
    private DecimalFormat sequenceFormat = new DecimalFormat("00000000");
    /**
     * Whole numbers with a comma grouping and no decimals, used for the dataset count shown while
     * stored data downloads; 1234567 shows as "1,234,567".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#,##0", formatSymbols);
    /**
     * Stays null on devices without a Bluetooth adapter. In that case onCreate, the connect button
     * and connectDevice only log and never connect.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private DeviceSettings deviceSettings;
    /**
     * Connection table access. It serves the stored timestamps, the hardware-version fallback, the
     * password whitelist check and saving the settings snapshot on disconnect.
     */
    private Database db = null;
    // UI elements
    private Bundle extras;
    /**
     * The dashboard and the programming screen are swapped by visibility. Programming hides this
     * view and shows progScreen until the result dialog is closed or back is confirmed.
     */
    private LinearLayout dashboardScreen;
    private LinearLayout progScreen;
    /**
     * Programming progress. onCreate sets its maximum to 3000, and the PROGRAMMING handler derives
     * the step per packet from the image size. The demo path switches the maximum to 100 for its
     * animation.
     */
    private ProgressBar progProgress;
    // top texts
    private TextView titleTextView;
    /**
     * Shows the profile's controller, pump type and pump joined as "controller type-pump", or an
     * empty text when no profile matches the pump number.
     */
    private TextView titleAddTextView;
    // programming state:
    // 0 no programming active
    // 1 programming started
    // 2 init bytes sent, waiting for the magic byte
    // 3 waiting for NAK before sending the firmware packets
    // 4 data packet sent, waiting for ACK/NAK
    // 5 last data packet sent, waiting for ACK/NAK
    // 6 waiting for the final ACK
    private int programmingActive = 0;
    // expected bootloader answer: 0x7B for data module / PS2 firmware, 0x74 for PSK2 firmware
    private byte magicByte = 0;
    // Buttons & ProgressBars
    private TextView newDashHeader;
    /**
     * The role_dash layouts group tiles by permission. onCreate sets their visibility from the
     * stored user role, and PASSWORD_CORRECT can narrow them again from the pump password group
     * when the password rules apply.
     */
    private LinearLayout roleProfileLayout;
    private Button backButton;
    private LinearLayout roleOperationsLayout;
    /**
     * A single button acts as connect and disconnect. setOnlineStatus sets its label, and the
     * click listener decides what to do from the online flag in extras.
     */
    private Button connectButton;
    private TextView actualHeader;
    private LinearLayout roleFeaturesLayout;
    /**
     * Starts disabled and greyed. The SETTINGS handler enables it for class 3 from data-module 4.3
     * and class 4 from 1.41, and DEMO enables it for demo kinds 3 and 4.
     */
    private ImageButton passwordConfig;
    /**
     * Its label doubles as the download state. The download listener compares the label with
     * settings_hint15 to tell a start click from a stop click, and resetDownloadButton writes that
     * label back.
     */
    private Button downloadStoredDataButton;
    private TextView systemHeader;
    private LinearLayout roleStoredLayout;
    private TextView controlHeader;
    private TextView featuresHeader;
    private LinearLayout roleUpdateLayout;
    private TextView dataHeaderTextView;
    private TextView firmUpdateHeader;
    private TextView debugViewHeader;
    /**
     * Whatever the role switch in onCreate sets, this layout is hidden again at the end of
     * onCreate, so role 2 ends up looking like role 1.
     */
    LinearLayout roleDebugLayout;
    private boolean firmwareUpdateHintMarker = false;
    /**
     * One-way guard, never reset in this class. PASSWORD_NOT_READY shows its dialog only while it
     * is false, and CheckFirmwareTask stops waiting once it is true.
     */
    private boolean isFirmUpdateHintShow = false;
    /**
     * True from onServiceConnected until the disconnect path unbinds. unbindService is only called
     * while it is set, and onServiceDisconnected clears it without touching mService.
     */
    boolean mBound = false;
    // Progressbar
    int progressbarPosition = 0;
    /**
     * One-based number of the firmware packet last sent. Packet n covers image bytes (n-1)*128 to
     * n*128-1, so packet 1 is bytes 0 to 127.
     */
    int globalDataPointer;
    /**
     * NAKs received in a row for the current packet. An ACK resets it, and the tenth NAK in a row
     * aborts programming.
     */
    int repeatCounter = 0;
    // Firmware
    byte[] sendInitByte = new byte[1];

    // heart beat
    byte[] sendHeartBeatByte = new byte[3];
    // Firmware
    byte[] sendByte = new byte[263];

    /**
     * bytesRead is the length of the loaded image and stays fixed for the progress math.
     * bytesReadTotally starts at the same value and drops by 128 per acknowledged packet, which is
     * how the last packet is found.
     */
    int bytesRead, bytesReadTotally;
    /**
     * Holds the whole firmware image, first encrypted and then decrypted in place. At 131071 bytes
     * it fits 1023 full 128-byte packets plus 127 more bytes.
     */
    byte[] firmwareByteInput = new byte[131071];
    /**
     * Set by the PUMP_STOP_READY message. It ends the FirmwareWaitingTask polling loop before its
     * 15-second limit.
     */
    private boolean bFirmwareUpdate = false;
    /**
     * Set as soon as a SETTINGS message arrives. CheckFirmwareTask then returns "cancel" instead
     * of proposing a firmware update.
     */
    private boolean hasFirmware = false;
    /**
     * Set when the password dialog opens. It also makes a pending CheckFirmwareTask stop with
     * "cancel".
     */
    private boolean isPasswordDialogShow = false;
    /**
     * Loop flag of SendHeartbeatTask. Clearing it ends the task only after its current 4-second
     * sleep. Disconnect, the password dialog's OK and the PASSWORD_NOT_READY OK button all clear
     * it.
     */
    private boolean sendHeartbeat = false;
    /**
     * Kept in a field so the running task can cancel itself from doInBackground when the service
     * reference has gone.
     */
    private FirmwareWaitingTask firmwareWaitingTask;
    /**
     * Created in the CONNECTED branch around the static service. Every protocol-2 send in this
     * class goes through it, so those sends need a connection to have been made first.
     */
    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    // Dashboard : wait after starting connection
    private int settingsProgressCounter;
    /**
     * Status texts under each tile. They show dash_hint7 while connecting or while edited settings
     * are being sent, and are hidden once the wait ends or the screen disconnects.
     */
    private TextView newDashText;
    private TextView actualText;
    private TextView dataText;
    private TextView extraDataText;
    private TextView systemText;
    private TextView controlText;
    private TextView featuresText;
    /**
     * Per-tile progress bars. During the settings wait they take settingsProgressCounter as their
     * progress, and they are hidden when that counter completes or on disconnect.
     */
    private ProgressBar newDashProgress;
    private ProgressBar actualDataProgress;
    private ProgressBar dataProgress;
    private ProgressBar systemProgress;
    private ProgressBar controlProgress;
    private ProgressBar featuresProgress;
    /**
     * Tile layouts. Their clickable flag is what locks a tile while the connection or a settings
     * change is pending.
     */
    private LinearLayout newDashLayout;
    private LinearLayout actualLayout;
    private LinearLayout storedDataLayout;
    private LinearLayout systemLayout;
    private LinearLayout controlLayout;
    private LinearLayout featuresLayout;
    private LinearLayout firmUpdateLayout;
    private LinearLayout debugViewLayout;

    /**
     * Header colors: blue marks a usable tile and grey a locked one. colorButtonDisabled, parsed
     * with an alpha of 0x33, is a mostly transparent grey used to tint the disabled password
     * button.
     */
    private int colorLorentzBlue;
    private int colorLorentzGrey;
    private int colorButtonDisabled;
    /**
     * Fields of the inflated password dialog. They are read when its OK button is pressed and
     * written back to the preferences.
     */
    private TextInputEditText password;
    private EditText username_text;
    /**
     * Firmware choice taken from the update screen's filename_prog extra, or set directly by the
     * PASSWORD_NOT_READY dialog. It selects the pre-programming message in firmwareUpdateStep1 and
     * the resource read in firmwareUpdateStep3.
     */
    private String firmwareType;
    /**
     * Pump profile looked up by pump number; the lookup can return null. The title code checks for
     * null, while sendSettings dereferences it directly.
     */
    private PumpDatabase profile;
    /**
     * Loading view shown instead of the dashboard while the pump password is being checked.
     * PASSWORD_CORRECT, the SETTINGS handler and onResume switch back.
     */
    private LinearLayout checkPwdLinearLayout;
    private ProgressBar pwdProgressBar;

    /**
     * The service calls this with the name of the data set being downloaded. runOnUiThread lets
     * the call come from any thread and runs the text update at once when already on the main
     * thread; nothing happens while the text view is still unset.
     */
    @Override
    public void onLastDataSetChanged(String dataSetName) {
        if (extraDataText != null) {
            String extraText = getString(R.string.current_download) + ": " + dataSetName;
            runOnUiThread(() -> extraDataText.setText(extraText));
        }
    }

    /**
     * Finds the views, wires the listeners and chooses the starting state from the intent extras:
     * demo kinds 1 to 4 show DEMO, an online request connects when Bluetooth is on or asks to
     * enable it, and anything else starts disconnected. The extras must exist, or requireNonNull
     * throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        //initialize color codes
        colorLorentzBlue = Color.parseColor("#0087CD");
        // Color.parseColor reads "#AARRGGBB" when eight digits are given, so the disabled color
        // below is grey at an alpha of 0x33 out of 0xFF.
        colorLorentzGrey = Color.parseColor("#808080");
        colorButtonDisabled = Color.parseColor("#33999999");
        // get the intent, which started this activity
        extras = Objects.requireNonNull(getIntent().getExtras());
        // reset the firmware file name
        extras.putString("filename_prog", "");
        //set boolean to connect
        extras.putBoolean("connectToPump", true);
        // deviceSettings comes from DeviceSettings.getInstance, the same accessor the SETTINGS
        // handler uses. Its pump name, number and class drive the title and the button choices in
        // the rest of onCreate.
        deviceSettings = DeviceSettings.getInstance();
        // initialize the security utilities
        SecurityUtils.initS();

        db = Global.getDb(getApplicationContext());
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        // UI elements
        newDashLayout = findViewById(R.id.dashboard_new_dash_layout);
        newDashHeader = findViewById(R.id.dashboard_new_dash_header);
        titleTextView = findViewById(R.id.title_tv);
        titleAddTextView = findViewById(R.id.title_add_tv);
        progScreen = findViewById(R.id.prog_layout);
        dashboardScreen = findViewById(R.id.dashboard_layout);
        progProgress = findViewById(R.id.prog_progress);
        checkPwdLinearLayout = findViewById(R.id.check_pwd_ll);
        pwdProgressBar = findViewById(R.id.pwd_pb);
        actualLayout = findViewById(R.id.dashboard_actual_layout);
        actualHeader = findViewById(R.id.dashboard_actual_header);
        storedDataLayout = findViewById(R.id.dashboard_stored_data_layout);
        dataText = findViewById(R.id.dashboard_data_text);
        extraDataText = findViewById(R.id.dashboard_extra_data_text);
        dataHeaderTextView = findViewById(R.id.dashboard_data_header_tv);
        downloadStoredDataButton = findViewById(R.id.dashboard_download_stored_data_btn);
        dataProgress = findViewById(R.id.data_progress);
        systemLayout = findViewById(R.id.dashboard_system_layout);
        controlLayout = findViewById(R.id.dashboard_control_layout);
        featuresLayout = findViewById(R.id.dashboard_features_layout);
        newDashText = findViewById(R.id.new_dash_text);
        actualText = findViewById(R.id.actual_text);
        systemText = findViewById(R.id.dashboard_system_text);
        controlText = findViewById(R.id.dashboard_control_text);
        featuresText = findViewById(R.id.dashboard_features_text);
        systemHeader = findViewById(R.id.dashboard_system_header);
        controlHeader = findViewById(R.id.dashboard_control_header);
        featuresHeader = findViewById(R.id.dashboard_features_header);
        newDashProgress = findViewById(R.id.new_dash_progress);
        actualDataProgress = findViewById(R.id.actual_data_progress);
        systemProgress = findViewById(R.id.system_progress);
        controlProgress = findViewById(R.id.control_progress);
        featuresProgress = findViewById(R.id.features_progress);
        firmUpdateLayout = findViewById(R.id.dashboard_firmupdate_layout);
        firmUpdateHeader = findViewById(R.id.dashboard_firmupdate_header);
        debugViewLayout = findViewById(R.id.dashboard_debug_view_layout);
        debugViewHeader = findViewById(R.id.dashboard_debug_view_header);

        // programming progress bar
        progProgress.setIndeterminate(false);
        // A maximum of 3000 lets the PROGRAMMING handler compute each step as 3000 divided by the
        // number of full packets.
        progProgress.setMax(3000);
        progProgress.setProgress(0);

        // listener
        newDashLayout.setOnClickListener(newDashOnClickListener);
        // The listener fields are final field initializers declared at the bottom of the class.
        // They are already set when onCreate runs, because field initializers complete before any
        // lifecycle callback.
        actualLayout.setOnClickListener(actualOnClickListener);
        storedDataLayout.setOnClickListener(storedDataOnClickListener);
        dataHeaderTextView.setOnClickListener(storedDataTextViewOnClickListener);
        downloadStoredDataButton.setOnClickListener(storedDataDownloadOnClickListener);
        systemLayout.setOnClickListener(systemOnClickListener);
        controlLayout.setOnClickListener(controlOnClickListener);
        featuresLayout.setOnClickListener(featuresOnClickListener);
        firmUpdateLayout.setOnClickListener(firmwareUpdateOnClickListener);
        debugViewLayout.setOnClickListener(debugViewOnClickListener);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);

        connectButton = findViewById(R.id.connect_button);
        connectButton.setOnClickListener(connectOnClickListener);
        BaseUtils.enableButton(this, connectButton);

        passwordConfig = findViewById(R.id.password_config_button);
        passwordConfig.setOnClickListener(passwordConfigOnClickListener);
        // Starts disabled. It is only turned on later by the SETTINGS handler for new enough
        // data-module software, or by DEMO for demo kinds 3 and 4.
        passwordConfig.setEnabled(false);
        passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorButtonDisabled)));

        // layouts for user roles
        roleProfileLayout = findViewById(R.id.role_dash_profile_view);
        roleOperationsLayout = findViewById(R.id.role_dash_operations_view);
        roleFeaturesLayout = findViewById(R.id.role_dash_features_view);
        roleStoredLayout = findViewById(R.id.role_dash_stored_view);
        roleUpdateLayout = findViewById(R.id.role_dash_update_view);
        roleDebugLayout = findViewById(R.id.role_dash_debug_view);

        // Null on hardware without Bluetooth. Both connect paths check it before touching the
        // adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // set Dashboard in Online/Offline state, depending on the start intent
        if (extras.getInt("pump_is_demo_pump", 0) == 1) {
            // Demo kinds 1 to 4 all open in DEMO; they differ only later, in whether the password
            // button is enabled and how settings changes are handled. The default 0 means a real
            // pump.
            setOnlineStatus(OnlineStatus.DEMO);
        } else if (extras.getInt("pump_is_demo_pump", 0) == 2) {
            setOnlineStatus(OnlineStatus.DEMO);
        } else if (extras.getInt("pump_is_demo_pump", 0) == 3) {
            setOnlineStatus(OnlineStatus.DEMO);

        } else if (extras.getInt("pump_is_demo_pump", 0) == 4) {
            setOnlineStatus(OnlineStatus.DEMO);

        } else if (extras.getBoolean("onlineStatus")) {
            // Device does not support Bluetooth
            if (mBluetoothAdapter == null) {
                Log.e(TAG, "Device does not support Bluetooth");
            } else if (!mBluetoothAdapter.isEnabled()) {
                // The enable request comes back through onActivityResult as ENABLE_BT, which moves
                // to CONNECTING without looking at whether the user agreed.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Global.connectionCode.ENABLE_BT.ordinal());
            } else {
                setOnlineStatus(OnlineStatus.CONNECTING);
            }
        } else {
            // Runs the full disconnect path even at start-up. That includes writing the current
            // settings snapshot to the database row for BTMacAddress.
            setOnlineStatus(OnlineStatus.DISCONNECTED);
        }

        // set pump title
        titleTextView.setText(deviceSettings.getPumpName());
        // The profile lookup can return null for an unknown pump number, in which case the
        // subtitle is cleared.
        profile = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (profile != null) {
            titleAddTextView.setText(profile.getPumpController() + " " + profile.getPumpType() + "-" + profile.getPump());
        } else {
            titleAddTextView.setText("");
        }

        // Class 2 hides the download button, classes 3 and 4 show the password button, and other
        // classes hide it. Class 2 leaves the password button with its layout visibility.
        int deviceClass = deviceSettings.getDeviceClass();
        if (deviceClass == 2) {
            downloadStoredDataButton.setVisibility(View.GONE);
        } else if (deviceClass == 3 || deviceClass == 4) {
            passwordConfig.setVisibility(View.VISIBLE);
        } else {
            passwordConfig.setVisibility(View.GONE);
        }

        // The default role 5 shows only stored data. Roles 1, 3 and 4 show every group except
        // debug, 2 adds debug, 6 hides only the profile group, and an unknown value hides them
        // all.
        switch (sharedPreferencesHelper.getInt("userRole", 5)) {
            case 1:
                roleStoredLayout.setVisibility(View.VISIBLE);
                roleProfileLayout.setVisibility(View.VISIBLE);
                roleFeaturesLayout.setVisibility(View.VISIBLE);
                roleOperationsLayout.setVisibility(View.VISIBLE);
                roleUpdateLayout.setVisibility(View.VISIBLE);
                roleDebugLayout.setVisibility(View.GONE);
                break;
            case 2:
                roleProfileLayout.setVisibility(View.VISIBLE);
                roleStoredLayout.setVisibility(View.VISIBLE);
                roleFeaturesLayout.setVisibility(View.VISIBLE);
                roleOperationsLayout.setVisibility(View.VISIBLE);
                roleUpdateLayout.setVisibility(View.VISIBLE);
                roleDebugLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                roleProfileLayout.setVisibility(View.VISIBLE);
                roleStoredLayout.setVisibility(View.VISIBLE);
                roleFeaturesLayout.setVisibility(View.VISIBLE);
                roleOperationsLayout.setVisibility(View.VISIBLE);
                roleUpdateLayout.setVisibility(View.VISIBLE);
                roleDebugLayout.setVisibility(View.GONE);
                break;
            case 4:
                roleStoredLayout.setVisibility(View.VISIBLE);
                roleProfileLayout.setVisibility(View.VISIBLE);
                roleFeaturesLayout.setVisibility(View.VISIBLE);
                roleOperationsLayout.setVisibility(View.VISIBLE);
                roleUpdateLayout.setVisibility(View.VISIBLE);
                roleDebugLayout.setVisibility(View.GONE);
                break;
            case 5:
                roleStoredLayout.setVisibility(View.VISIBLE);
                roleProfileLayout.setVisibility(View.GONE);
                roleOperationsLayout.setVisibility(View.GONE);
                roleFeaturesLayout.setVisibility(View.GONE);
                roleUpdateLayout.setVisibility(View.GONE);
                roleDebugLayout.setVisibility(View.GONE);
                break;
            case 6:
                roleStoredLayout.setVisibility(View.VISIBLE);
                roleOperationsLayout.setVisibility(View.VISIBLE);
                roleFeaturesLayout.setVisibility(View.VISIBLE);
                roleUpdateLayout.setVisibility(View.VISIBLE);
                roleProfileLayout.setVisibility(View.GONE);
                roleDebugLayout.setVisibility(View.GONE);
                break;
            default:
                roleProfileLayout.setVisibility(View.GONE);
                roleOperationsLayout.setVisibility(View.GONE);
                roleFeaturesLayout.setVisibility(View.GONE);
                roleStoredLayout.setVisibility(View.GONE);
                roleUpdateLayout.setVisibility(View.GONE);
                roleDebugLayout.setVisibility(View.GONE);
                break;
        }

        // debug view is always hidden
        roleDebugLayout.setVisibility(View.GONE);

        // show the loading screen while the password is checked
        if (checkPasswordDialog() && sharedPreferencesHelper.getBoolean("settings_online_pump", false)) {
            // For classes 3 and 4 without a whitelist entry or superUser flag, and with
            // settings_online_pump set, the screen starts behind the loading view. It stays there
            // until PASSWORD_CORRECT or the SETTINGS handler shows the dashboard again.
            showLoadingScreen();
        }
    }

    /**
     * settings_remove_pw_dialog is a one-shot flag that this class only reads and clears. When it
     * is set, the loading view gives way to the dashboard and the flag is reset, so it acts once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // hide the password check screen if requested
        if (sharedPreferencesHelper.getBoolean("settings_remove_pw_dialog", false)) {
            dashboardScreen.setVisibility(View.VISIBLE);
            checkPwdLinearLayout.setVisibility(View.GONE);
            sharedPreferencesHelper.putBoolean("settings_remove_pw_dialog", false);
        }
    }

    /**
     * Leaving the activity always runs the disconnect path: the service is stopped and unbound,
     * the static reference is cleared and the settings snapshot is written.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        setOnlineStatus(OnlineStatus.DISCONNECTED);
    }

    /**
     * Builds the protocol 0/1 settings frame from deviceSettings and sends it in one write.
     * Data-module 1.13 or newer gets 86 bytes, older software gets 66; index 0 and the last index
     * hold 0xFE. Indexes not written below stay 0 from array creation.
     */
    private void sendSettings() {
        byte[] settingsMessage;
        // The profile is reloaded here and used without a null check, so a profile must exist for
        // the current pump number before this method runs.
        profile = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        // The version string is parsed as a decimal, so "1.2" becomes 1.2 and passes the 1.13
        // test.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.13) {
            settingsMessage = new byte[86];
            // appended pump flag
            if (profile.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                // Byte 65 is 1 when the profile's appended pump equals the enum value tested here;
                // the same test picks the speed limit encoding further down.
                settingsMessage[65] = 1;
            } else {
                settingsMessage[65] = 0;
            }
            // The sun switch limits are divided by 10 to fit one byte; 250 is sent as 25.
            settingsMessage[66] = (byte) (deviceSettings.getSunswitchLimitValue1() / 10);
            settingsMessage[67] = 0;
            settingsMessage[68] = 0;
            // Eight flags are shifted in one at a time, so the first one ends in the top bit.
            // Pressure input control is bit 7, smart PSU timer 6, sun control 5, permanently on 4,
            // WLM 3, swap unit 2, TDH override 1 and pump off bit 0.
            settingsMessage[69] = (byte) ((deviceSettings.isPressureInputControl1Flag() ? 1 : 0) << 1 | (deviceSettings.isSmartPSUTimerControlFlag() ? 1 : 0));
            settingsMessage[69] = (byte) (settingsMessage[69] << 1 | (deviceSettings.isSmartPSUSunControlFlag() ? 1 : 0));
            settingsMessage[69] = (byte) (settingsMessage[69] << 1 | (deviceSettings.isSmartPSUPermanentlyOnFlag() ? 1 : 0));
            settingsMessage[69] = (byte) (settingsMessage[69] << 1 | (deviceSettings.isPressureWLMFlag() ? 1 : 0));
            settingsMessage[69] = (byte) (settingsMessage[69] << 1 | (deviceSettings.isFlowMeterSwapUnitFlag() ? 1 : 0));
            settingsMessage[69] = (byte) (settingsMessage[69] << 1 | (deviceSettings.isPressureTDHOverrideFlag() ? 1 : 0)); // PressureTDHOverrideFlag
            settingsMessage[69] = (byte) (settingsMessage[69] << 1 | (deviceSettings.isPumpOffFlag() ? 1 : 0));

            // Both pressure input values are doubled before the byte cast; 12 is sent as 24.
            settingsMessage[70] = (byte) (deviceSettings.getPressureInputControl1Value1() * 2);
            settingsMessage[71] = (byte) (deviceSettings.getPressureInputControl1Value2() * 2);
            settingsMessage[72] = (byte) (deviceSettings.getSunswitchLimitValue2() / 10);
            // Running and stop values are split into the quotient and remainder of a division by
            // 60; 90 gives bytes 1 and 30.
            settingsMessage[73] = (byte) (deviceSettings.getSmartPSURunningValue() / 60);
            settingsMessage[74] = (byte) (deviceSettings.getSmartPSURunningValue() % 60);
            settingsMessage[75] = (byte) (deviceSettings.getSmartPSUStopValue() / 60);
            settingsMessage[76] = (byte) (deviceSettings.getSmartPSUStopValue() % 60);
            // Byte 77 starts at 0 and takes five flags the same way. Battery mode ends at bit 4,
            // tank full delay at 3, pressure switch at 2, sun switch setting 1 at bit 1 and clock
            // timer at bit 0. Bits 5 to 7 are left for the pump number high bits.
            settingsMessage[77] = (byte) (settingsMessage[77] << 1 | (deviceSettings.isBatteryModeFlag() ? 1 : 0));
            settingsMessage[77] = (byte) (settingsMessage[77] << 1 | (deviceSettings.isTankFullDelayFlag() ? 1 : 0));
            settingsMessage[77] = (byte) (settingsMessage[77] << 1 | (deviceSettings.isPressureSwitchControl1Flag() ? 1 : 0));
            // sun switch settings bit
            if (deviceSettings.getSunswitchSettings() == 1) {
                settingsMessage[77] = (byte) (settingsMessage[77] << 1 | 1);
            } else {
                settingsMessage[77] = (byte) (settingsMessage[77] << 1 | 0);
            }
            settingsMessage[77] = (byte) (settingsMessage[77] << 1 | (deviceSettings.isClockTimerFlag() ? 1 : 0));
            // The timer values are repeated here in the long layout, split by 60 exactly like
            // bytes 10 to 13.
            settingsMessage[78] = (byte) (deviceSettings.getTimerOnValue() / 60);
            settingsMessage[79] = (byte) (deviceSettings.getTimerOnValue() % 60);
            settingsMessage[80] = (byte) (deviceSettings.getTimerOffValue() / 60);
            settingsMessage[81] = (byte) (deviceSettings.getTimerOffValue() % 60);
            settingsMessage[82] = (byte) (deviceSettings.getMotorCharacteristicType());
            // analog input 1 offset
            int offsetValue = (int) (deviceSettings.getDMAnalogInput1Offset() + 1000);
            // The offset is sent with 1000 added, as a high byte (value/256) and a low byte
            // (value%256); an offset of -50 gives 950, sent as 3 and 182.
            settingsMessage[83] = (byte) (offsetValue / 256);
            settingsMessage[84] = (byte) (offsetValue % 256);

            // Closing 0xFE of the 86-byte frame. The escape loop stops before this index, so it
            // survives.
            settingsMessage[85] = (byte) (0xfe);
        } else {
            // shorter message format for older data module versions
            settingsMessage = new byte[66];
            // The 66-byte frame ends with 0xFE at index 65, which in the long layout holds the
            // appended-pump flag.
            settingsMessage[65] = (byte) (0xfe);
        }

        // create a Calendar to get the current time
        Calendar calendar = Calendar.getInstance();
        // protocol marker (0xFE)
        settingsMessage[0] = (byte) (0xFE);
        // message type
        settingsMessage[1] = (byte) (10);

        // sample rate
        switch (deviceSettings.getSampleRateValue()) {
            // Sample rate settings 1, 2, 3, 5, 6 and 7 have their own byte codes; 4 and any other
            // value fall through to the default code.
            case 1:
                settingsMessage[6] = (byte) (0x01);
                break;
            case 2:
                settingsMessage[6] = (byte) (0x0A);
                break;
            case 3:
                settingsMessage[6] = (byte) (0x65);
                break;
            case 5:
                settingsMessage[6] = (byte) (0x6E);
                break;
            case 6:
                settingsMessage[6] = (byte) (0x82);
                break;
            case 7:
                settingsMessage[6] = (byte) (0xA0);
                break;
            default:
                settingsMessage[6] = (byte) (0x69);
                break;
        }

        // speed limit flag
        settingsMessage[7] = (byte) (deviceSettings.isSpeedLimitFlag() ? 1 : 0);
        // speed limit value
        if (profile.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
            // For the tested appended pump, the speed limit is just doubled, so 100 is sent as 200
            // before any byte wrap.
            settingsMessage[8] = (byte) (deviceSettings.getSpeedLimitValue() * 2);
        } else {
            // Otherwise the limit is scaled to 0..255 across the profile's range from minimum set
            // speed to maximum speed. For example, 2000 with a range of 1000 to 3000 gives
            // 1000*255/2000 = 127.
            settingsMessage[8] = (byte) (((deviceSettings.getSpeedLimitValue() - profile.getMinSetSpeed()) * 255)
                    / (profile.getMaxSpeed() - profile.getMinSetSpeed()));
        }
        // countdown timer flag
        settingsMessage[9] = (byte) (deviceSettings.isCountdownTimerFlag() ? 1 : 0);
        // timer on value
        settingsMessage[10] = (byte) (deviceSettings.getTimerOnValue() / 60);
        // Timer on and off values are split by 60 into two bytes; 125 gives 2 and 5.
        settingsMessage[11] = (byte) (deviceSettings.getTimerOnValue() % 60);
        // timer off value
        settingsMessage[12] = (byte) (deviceSettings.getTimerOffValue() / 60);
        settingsMessage[13] = (byte) (deviceSettings.getTimerOffValue() % 60);
        // synchronize time
        if (extras.getBoolean("synchronizeTime")) {
            // The time is filled only when synchronizeTime is set in extras; otherwise bytes 16 to
            // 21 stay 0. The year is sent as years after 2000 but never below 11. Calendar's
            // zero-based month stays zero-based after +1-1, and the day of month is made
            // zero-based too.
            settingsMessage[16] = (byte) (Math.max(calendar.get(Calendar.YEAR) - 2000, 11));
            settingsMessage[17] = (byte) (calendar.get(Calendar.MONTH) + 1 - 1);
            settingsMessage[18] = (byte) (calendar.get(Calendar.DAY_OF_MONTH) - 1);
            settingsMessage[19] = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
            settingsMessage[20] = (byte) (calendar.get(Calendar.MINUTE));
            settingsMessage[21] = (byte) (calendar.get(Calendar.SECOND));
        }
        // pump name
        for (byte i = 22; i <= 51; i++) {
            // Bytes 22 to 51 hold 30 name characters. Index i-22 is copied while it lies inside
            // the name and the rest is zero-padded, so longer names are cut after 30 characters.
            // Each char keeps only its low eight bits.
            if (deviceSettings.getPumpName().length() >= (i - 21)) {
                settingsMessage[i] = (byte) (deviceSettings.getPumpName().charAt((i - 22)));
            } else {
                settingsMessage[i] = (byte) (0x00);
            }
        }

        // pump no
        int pumpNoTemp = deviceSettings.getPumpNo();
        // pump no Bit 7
        if (pumpNoTemp > 1023) {
            // Pump numbers above 255 move bits 10, 9 and 8 into bits 7, 6 and 5 of byte 77 and
            // keep the low eight bits for byte 52. For example, 1500 sets 128 and 32 and leaves
            // 220, since 1024+256+220 = 1500.
            settingsMessage[77] = (byte) (settingsMessage[77] | (byte) (128));
            pumpNoTemp = pumpNoTemp - (1024);
        }   //pump no Bit 6
        if (pumpNoTemp > 511) {
            settingsMessage[77] = (byte) (settingsMessage[77] | (byte) (64));
            pumpNoTemp = pumpNoTemp - (512);
        }   //pump no Bit 5
        if (pumpNoTemp > 255) {
            settingsMessage[77] = (byte) (settingsMessage[77] | (byte) (32));
            pumpNoTemp = pumpNoTemp - (256);
        }
        settingsMessage[52] = (byte) (pumpNoTemp);

        // TDH value
        settingsMessage[53] = (byte) ((int) deviceSettings.getTDHValue() / 100);
        // The (int) cast binds before the division, so a TDH of 1234 is sent as 12 and 34, two
        // decimal digits per byte.
        settingsMessage[54] = (byte) ((int) deviceSettings.getTDHValue() % 100);
        // cable length
        settingsMessage[55] = (byte) (deviceSettings.getCableLengthValue() / 100);
        // The cable length uses the same two-digits-per-byte split as TDH; 350 becomes 3 and 50.
        settingsMessage[56] = (byte) (deviceSettings.getCableLengthValue() % 100);
        // cable size
        if (deviceSettings.getCableSizeValue() == 336)
            settingsMessage[57] = (byte) 0xFD;
        else
            settingsMessage[57] = (byte) deviceSettings.getCableSizeValue();
        // flow meter
        settingsMessage[58] = (byte) (deviceSettings.isFlowMeterFlag() ? 1 : 0);
        // The range is padded to eight digits and sent as four two-digit decimal pairs, lowest
        // pair first. 12345678 gives 78, 56, 34, 12; each pair is at most 99, so Byte.parseByte
        // always fits.
        settingsMessage[59] = Byte.parseByte(sequenceFormat.format(deviceSettings.getFlowMeterRange()).substring(6, 8));
        settingsMessage[60] = Byte.parseByte(sequenceFormat.format(deviceSettings.getFlowMeterRange()).substring(4, 6));
        settingsMessage[61] = Byte.parseByte(sequenceFormat.format(deviceSettings.getFlowMeterRange()).substring(2, 4));
        settingsMessage[62] = Byte.parseByte(sequenceFormat.format(deviceSettings.getFlowMeterRange()).substring(0, 2));
        // pressure sensor
        String DMsoftwareVersion = deviceSettings.getDMSoftwareVersion();
        // From data-module 1.45, byte 63 always has bit 7 set, gets bit 6 for the pressure sensor,
        // and carries range*10 divided by 256 below those bits, with the remainder in byte 64. A
        // range of 20 gives 200, so 192 and 200 with the sensor on. Older versions send the sensor
        // flag and the raw range.
        Double DMsoftwareinDouble = Double.parseDouble(DMsoftwareVersion);
        if (DMsoftwareinDouble < 1.45) {
            settingsMessage[63] = (byte) (deviceSettings.isPressureSensorFlag() ? 1 : 0);
            settingsMessage[64] = (byte) (deviceSettings.getDMAnalogInput1Range());
        } else {
            int firstMASetting = (int) (deviceSettings.getDMAnalogInput1Range() * 10) / 256;
            int secondMASetting = (int) (deviceSettings.getDMAnalogInput1Range() * 10) % 256;
            if (deviceSettings.isPressureSensorFlag()) {
                settingsMessage[63] = (byte) ((firstMASetting + 128) + 64);
                settingsMessage[64] = (byte) (secondMASetting);
            } else {
                settingsMessage[63] = (byte) (firstMASetting + 128);
                settingsMessage[64] = (byte) (secondMASetting);
            }
        }
        // escape bytes that collide with the protocol markers 0xFF and 0xFE
        for (int i = 1; i <= (settingsMessage.length - 2); i++) {
            // Only indexes 1 to length-2 are checked, so the leading and trailing 0xFE stay. Any
            // inner 0xFE or 0xFF becomes 0xFD, so an encoded 255 arrives as 253.
            if (settingsMessage[i] == (byte) 0xFF || settingsMessage[i] == (byte) 0xFE)
                settingsMessage[i] = (byte) 0xFD;
        }

        // send settings message
        mService.send(settingsMessage);
    }

    /**
     * A non-cancelable notice whose OK button only closes it. The SETTINGS handler shows it when
     * the stored settings are unusable and the user has neither one of the listed roles nor an
     * ADMIN or USER pump password.
     */
    private void showSetSettingsHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dash_hint19);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, (dialog, id) -> {
        });
        builder.setMessage(getString(R.string.dash_hint20));
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * Stores the new state first, then applies its side effects. Calling it twice with the same
     * state repeats them; each DISCONNECTED call writes the settings snapshot again and repeats
     * the failure toast if programming is still marked active.
     */
    private void setOnlineStatus(OnlineStatus onlineStatus) {
        // set onlineStatus accordingly
        this.onlineStatus = onlineStatus;
        // actions
        switch (onlineStatus) {
            // The loading view is shown when the password rules apply, then connectingFunction
            // binds the service. CONNECTED arrives later through the handler.
            case CONNECTING:
                // Start bluetooth services & scanning
                // dialog password box check,
                if (checkPasswordDialog()) {
                    showLoadingScreen();
                }
                connectingFunction();
                break;
            // Tiles stay locked with spinning bars until SETTINGS and the following ACTUAL
            // messages complete settingsProgressCounter. This branch also creates
            // protocolOutputStreamV2 around the now-set service, which every later protocol-2 send
            // needs.
            case CONNECTED:
                // extras broadcast
                extras.putBoolean("onlineStatus", true);
                // processes progress bar
                newDashProgress.setVisibility(View.VISIBLE);
                actualDataProgress.setVisibility(View.VISIBLE);
                dataProgress.setVisibility(View.VISIBLE);
                systemProgress.setVisibility(View.VISIBLE);
                controlProgress.setVisibility(View.VISIBLE);
                featuresProgress.setVisibility(View.VISIBLE);

                dataProgress.setIndeterminate(true);
                newDashProgress.setIndeterminate(true);
                actualDataProgress.setIndeterminate(true);
                systemProgress.setIndeterminate(true);
                controlProgress.setIndeterminate(true);
                featuresProgress.setIndeterminate(true);
                // processes connect button
                connectButton.setText(R.string.dash_hint8);
                BaseUtils.enableButton(this, connectButton);
                BaseUtils.enableButton(this, backButton);
                // processes debug view
                debugViewHeader.setTextColor(colorLorentzBlue);
                debugViewLayout.setClickable(true);
                // output stream for protocol version 2 messages
                protocolOutputStreamV2 = new ProtocolOutputStreamV2(Dashboard.mService, extras);
                break;
            // Resets each tile header to blue and each tile to clickable, greys firmware update
            // and debug, hides the status texts and bars, and disables the download button.
            case DISCONNECTED:
                // extras broadcast
                extras.putBoolean("onlineStatus", false);
                // Process the widgets
                newDashText.setVisibility(View.GONE);
                actualText.setVisibility(View.GONE);
                dataText.setVisibility(View.GONE);
                extraDataText.setVisibility(View.GONE);
                systemText.setVisibility(View.GONE);
                controlText.setVisibility(View.GONE);
                featuresText.setVisibility(View.GONE);

                newDashHeader.setTextColor(colorLorentzBlue);
                actualHeader.setTextColor(colorLorentzBlue);
                systemHeader.setTextColor(colorLorentzBlue);
                controlHeader.setTextColor(colorLorentzBlue);
                featuresHeader.setTextColor(colorLorentzBlue);

                dataHeaderTextView.setTextColor(colorLorentzBlue);

                firmUpdateHeader.setTextColor(colorLorentzGrey);
                firmUpdateLayout.setClickable(false);
                BaseUtils.disableButton(this, downloadStoredDataButton);
                debugViewHeader.setTextColor(colorLorentzGrey);
                debugViewLayout.setClickable(false);
                dataProgress.setVisibility(View.GONE);
                // Process the progressbars
                newDashProgress.setVisibility(View.GONE);
                actualDataProgress.setVisibility(View.GONE);
                systemProgress.setVisibility(View.GONE);
                controlProgress.setVisibility(View.GONE);
                featuresProgress.setVisibility(View.GONE);
                // Process the buttons
                connectButton.setText(R.string.button_connect);
                BaseUtils.enableButton(this, connectButton);
                BaseUtils.enableButton(this, backButton);
                passwordConfig.setEnabled(false);
                passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorButtonDisabled)));
                // Process layout Click
                newDashLayout.setClickable(true);
                actualLayout.setClickable(true);
                storedDataLayout.setClickable(true);
                systemLayout.setClickable(true);
                controlLayout.setClickable(true);
                featuresLayout.setClickable(true);
                //Stop the heartbeat task
                sendHeartbeat = false;
                // stop and unbind the bluetooth service
                if (mService != null) {
                    // The service is stopped first, unbound only while mBound and mConnection
                    // allow, and the static reference is then cleared, so getService returns null
                    // afterwards.
                    mService.stop();
                    if (mBound) {
                        if (mConnection != null) {
                            unbindService(mConnection);
                            mBound = false;
                        }
                    }
                    mService = null;
                }

                // Writes the settings snapshot for the BTMacAddress row. The third argument is
                // true when the pump number is 0 or below.
                ContentValues lastUpdateCv = getStoredContentValues();

                db.editConnection(lastUpdateCv, extras.getString("BTMacAddress"), deviceSettings.getPumpNo() <= 0);

                // A disconnect in any programming state from 1 upward reports failure with the
                // toast.
                if (programmingActive >= 1) {
                    Log.e(TAG, "foo: programming was active -> show failure message");
                    showFailure();
                }
                // Also asks a still-bound service to stop a download. By this point mService is
                // null, so only the button label and texts are reset.
                resetDownloadButton();
                break;
            // Demo keeps every tile clickable but disables download and connect, and hides all
            // bars and status texts. The firmware tile is enabled so the simulated update can be
            // started.
            case DEMO:
                // extras broadcast
                extras.putBoolean("onlineStatus", true);
                // Process the progressbar
                dataProgress.setVisibility(View.GONE);
                newDashProgress.setVisibility(View.GONE);
                actualDataProgress.setVisibility(View.GONE);
                systemProgress.setVisibility(View.GONE);
                controlProgress.setVisibility(View.GONE);
                featuresProgress.setVisibility(View.GONE);
                // Process the Text
                featuresText.setVisibility(View.GONE);
                controlText.setVisibility(View.GONE);
                systemText.setVisibility(View.GONE);
                dataText.setVisibility(View.GONE);
                extraDataText.setVisibility(View.GONE);
                newDashText.setVisibility(View.GONE);
                actualText.setVisibility(View.GONE);
                // Process the widgets
                dataProgress.setIndeterminate(false);
                newDashProgress.setIndeterminate(false);
                actualDataProgress.setIndeterminate(false);
                systemProgress.setIndeterminate(false);
                controlProgress.setIndeterminate(false);
                featuresProgress.setIndeterminate(false);
                // Process the button
                connectButton.setText(R.string.button_connect);
                BaseUtils.disableButton(this, downloadStoredDataButton);
                BaseUtils.disableButton(this, connectButton);
                BaseUtils.enableButton(this, backButton);

                if (extras.getInt("pump_is_demo_pump", 0) == 1) {
                    // disable password Icon button
                    passwordConfig.setEnabled(false);
                    passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorButtonDisabled)));
                } else if (extras.getInt("pump_is_demo_pump", 0) == 2) {
                    // disable password Icon button
                    passwordConfig.setEnabled(false);
                    passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorButtonDisabled)));
                } else if (extras.getInt("pump_is_demo_pump", 0) == 3) {
                    // enable password Icon button
                    passwordConfig.setEnabled(true);
                    passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorLorentzBlue)));
                } else if (extras.getInt("pump_is_demo_pump", 0) == 4) {
                    // enable password Icon button
                    passwordConfig.setEnabled(true);
                    passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorLorentzBlue)));
                }

                // Process Firmware update
                // Layout
                firmUpdateHeader.setTextColor(colorLorentzBlue);
                // The firmware tile opens the update screen. Its result then takes the simulated
                // update path in onActivityResult when filename_prog is "Demopump".
                firmUpdateLayout.setClickable(true);
        }

    }

    /**
     * Every start method copies the whole extras bundle into its intent, so each detail screen
     * sees BTMacAddress, the online flag and the demo kind.
     */
    private void startNewDash() {
        Intent startIntent;
        startIntent = new Intent(this, NewDashboard.class);
        startIntent.putExtras(extras);
        startActivity(startIntent);
    }

    /**
     * Classes 4 and 3 get their own live-data screens and every other class the default one. It is
     * started without a result request, so onActivityResult never hears from it.
     */
    private void startActual() {
        Intent startIntent = null;
        switch (deviceSettings.getDeviceClass()) {
            case 4:
                startIntent = new Intent(this, ActualPS2.class);
                break;
            case 3:
                startIntent = new Intent(this, ActualPSK2A.class);
                break;
            default:
                startIntent = new Intent(this, Actual.class);
                break;
        }
        startIntent.putExtras(extras);
        startActivity(startIntent);
    }

    /**
     * Started with the VIEW_DATA request code, which onActivityResult accepts and ignores.
     */
    private void startStoredDataActivity() {
        Intent startIntent = new Intent(this, StoredData.class);
        startIntent.putExtras(extras);
        startActivityForResult(startIntent, Global.connectionCode.VIEW_DATA.ordinal());
    }

    /**
     * Settings screens are started for CHANGE_SETTINGS. When they return CHANGE_SETTINGS,
     * onActivityResult sends the edited settings to the pump, or only stores them for demo kinds
     * 1, 3 and 4.
     */
    private void startSystem() {
        Intent startIntent;
        switch (deviceSettings.getDeviceClass()) {
            case 3:
                startIntent = new Intent(this, PumpInstallationSettingsPSK2A.class);
                break;
            case 4:
                startIntent = new Intent(this, PumpInstallationSettingsPS2.class);
                break;
            default:
                startIntent = new Intent(this, PumpInstallationSettingsPS1.class);
                break;
        }
        startIntent.putExtras(extras);
        startActivityForResult(startIntent, Global.connectionCode.CHANGE_SETTINGS.ordinal());
    }

    private void startOperations() {
        Intent startIntent;
        switch (deviceSettings.getDeviceClass()) {
            case 3:
                startIntent = new Intent(this, PumpOperationsPSK2A.class);
                break;
            case 4:
                startIntent = new Intent(this, PumpOperationsPS2.class);
                break;
            default:
                startIntent = new Intent(this, PumpOperations.class);
                break;
        }
        startIntent.putExtras(extras);
        startActivityForResult(startIntent, Global.connectionCode.CHANGE_SETTINGS.ordinal());
    }

    /**
     * Class 3 above data-module 4.27 and class 4 above 1.38 open the newer feature screens;
     * exactly 4.27 or 1.38 still get the older ones.
     */
    private void startFeatures() {
        Intent startIntent;
        switch (deviceSettings.getDeviceClass()) {
            case 3:
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27)
                    startIntent = new Intent(this, NewPumpFeaturesPSK2A.class);
                else {
                    startIntent = new Intent(this, PumpFeaturesPSK2A.class);
                }
                break;
            case 4:
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38)
                    startIntent = new Intent(this, NewPumpFeaturesPS2.class);
                else
                    startIntent = new Intent(this, PumpFeaturesPS2.class);
                break;
            default:
                startIntent = new Intent(this, PumpFeatures.class);
                break;
        }
        startIntent.putExtras(extras);
        startActivityForResult(startIntent, Global.connectionCode.CHANGE_SETTINGS.ordinal());
    }

    /**
     * A running download shows a determinate, visible data bar, and that blocks the update screen.
     * An indeterminate or hidden bar lets it open for the PROGRAMM_FIRMWARE result.
     */
    private void startFirmupdate() {
        // start the firmware update only while no stored data download is in progress
        if ((dataProgress.isIndeterminate()) || (!dataProgress.isShown())) {
            Intent startIntent = new Intent(this, FirmwareUpdate.class);
            startIntent.putExtras(extras);
            startActivityForResult(startIntent, Global.connectionCode.PROGRAMM_FIRMWARE.ordinal());
        } else {
            firmwareUpdateHintMarker = false;
        }
    }

    private void startDebugView() {
        Intent startIntent = new Intent(this, DebugView.class);
        startIntent.putExtras(extras);
        startActivityForResult(startIntent, Global.connectionCode.DEBUG_VIEW.ordinal());
    }

    private void startPasswordConfigView() {
        Intent startIntent;
        startIntent = new Intent(this, PasswordConfig.class);
        startIntent.putExtras(extras);
        startActivityForResult(startIntent, Global.connectionCode.PASSWORD_CONFIG.ordinal());
    }

    /**
     * Disconnects, hands the extras back to the caller with the CONNECT_BT ordinal as result code,
     * and finishes.
     */
    private void goBack() {
        setOnlineStatus(OnlineStatus.DISCONNECTED);
        //Start back to the main activity and save data
        Intent intent = new Intent();
        intent.putExtras(extras);
        // For pump number 0 or below, editConnection is called once more here with empty values
        // and true, after the disconnect already wrote the snapshot.
        if (deviceSettings.getPumpNo() <= 0) {
            db.editConnection(new ContentValues(), extras.getString("BTMacAddress"), true);
        }
        setResult(Global.connectionCode.CONNECT_BT.ordinal(), intent);
        finish();
    }

    /**
     * Both requestCode and resultCode are used as indexes into Global.connectionCode.values(), so
     * started screens must return an ordinal of that enum as their result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Handles messages from other activities
        switch (Global.connectionCode.values()[requestCode]) {
            case CHANGE_SETTINGS:
                switch (Global.connectionCode.values()[resultCode]) {
                    case CHANGE_SETTINGS:
                        // Only acts while extras says online. Demo kinds 1, 3 and 4 just save the
                        // edited settings locally and refresh the titles; kind 2 and real pumps
                        // take the send path.
                        if (extras.getBoolean("onlineStatus")) {
                            //Send pump settings
                            if ((extras.getInt("pump_is_demo_pump", 0) == 1) || (extras.getInt("pump_is_demo_pump", 0) == 3) || (extras.getInt("pump_is_demo_pump", 0) == 4)) {
                                // updating pump database with data from the pump settings
                                ContentValues estimatedUpdateValues = getStoredContentValues();
                                // A demo edit is saved with false as the third argument, unlike
                                // the disconnect path, which passes whether the pump number is 0
                                // or below.
                                db.editConnection(estimatedUpdateValues, extras.getString("BTMacAddress"), false);
                                profile = PumpDatabases.getProfile(deviceSettings.getPumpNo());
                                if (profile != null) {
                                    titleAddTextView.setText(profile.getPumpController() + " " + profile.getPumpType() + "-" + profile.getPump());
                                    titleTextView.setText(deviceSettings.getPumpName());
                                }
                                break;
                            } else {
                                // Locks the tiles and shows dash_hint7 until the pump answers.
                                // settingsProgressCounter is raised so the ACTUAL handler counts
                                // the following data sets.
                                titleTextView.setText(deviceSettings.getPumpName());
                                newDashProgress.setVisibility(View.VISIBLE);
                                actualDataProgress.setVisibility(View.VISIBLE);
                                systemProgress.setVisibility(View.VISIBLE);
                                controlProgress.setVisibility(View.VISIBLE);
                                featuresProgress.setVisibility(View.VISIBLE);
                                newDashText.setText(R.string.dash_hint7);
                                actualText.setText(R.string.dash_hint7);
                                systemText.setText(R.string.dash_hint7);
                                controlText.setText(R.string.dash_hint7);
                                featuresText.setText(R.string.dash_hint7);
                                newDashText.setVisibility(View.VISIBLE);
                                actualText.setVisibility(View.VISIBLE);
                                systemText.setVisibility(View.VISIBLE);
                                controlText.setVisibility(View.VISIBLE);
                                featuresText.setVisibility(View.VISIBLE);
                                newDashLayout.setClickable(false);
                                actualLayout.setClickable(false);
                                systemLayout.setClickable(false);
                                controlLayout.setClickable(false);
                                featuresLayout.setClickable(false);

                                newDashProgress.setIndeterminate(false);
                                actualDataProgress.setIndeterminate(false);
                                systemProgress.setIndeterminate(false);
                                controlProgress.setIndeterminate(false);
                                featuresProgress.setIndeterminate(false);

                                // From 0 this becomes 1. The ACTUAL handler then raises it per
                                // data set and unlocks the tiles when it reaches 3, that is after
                                // two more data sets.
                                settingsProgressCounter++;
                                newDashProgress.setProgress(settingsProgressCounter);
                                actualDataProgress.setProgress(settingsProgressCounter);
                                systemProgress.setProgress(settingsProgressCounter);
                                controlProgress.setProgress(settingsProgressCounter);
                                featuresProgress.setProgress(settingsProgressCounter);
                                //Update the Intent and extras bundle to the pump settings
                                getIntent().putExtras(data);
                                // The returned extras are merged into the activity intent and then
                                // into extras, so keys from the settings screen, such as
                                // synchronizeTime, overwrite the old values.
                                extras.putAll(getIntent().getExtras());
                                // Protocols 0 and 1 get the byte frame from sendSettings. Other
                                // protocols send a settings message and a short message chosen by
                                // device class through the protocol-2 stream; other classes send
                                // nothing, and send errors are only logged.
                                if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                                    //Send updated settings, to the pump
                                    sendSettings();
                                } else {
                                    try {
                                        switch (deviceSettings.getDeviceClass()) {
                                            case 4:
                                                //send setting
                                                protocolOutputStreamV2.sendSettingsMessage(65);
                                                Log.i(TAG, "onActivityResult: send: MSG_REQUEST_SEND_PS2_SETTINGS");
                                                // send operation
                                                protocolOutputStreamV2.sendShortMessageBluetooth(69);
                                                break;
                                            case 3:
                                                //send setting
                                                protocolOutputStreamV2.sendSettingsMessage(40);
                                                // send operation
                                                protocolOutputStreamV2.sendShortMessageBluetooth(26);
                                                break;
                                            default:
                                        }

                                    } catch (Exception ex) {
                                        Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                                    }
                                }
                            }
                        }
                        break;
                    // Reset request. Protocol 0/1 sends the three-byte frame through the shared
                    // heartbeat buffer. Protocol 2 encrypts the four key-id bytes plus a 1,
                    // appends a CRC16 and sends the result as long message 21. Either way the
                    // screen then leaves through goBack.
                    case RESET_DATAMODULE:
                        if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                            //Send reset message
                            sendHeartBeatByte[0] = (byte) (0xFE);
                            sendHeartBeatByte[1] = (byte) (30);
                            sendHeartBeatByte[2] = (byte) (0xFE);
                            mService.send(sendHeartBeatByte);
                            Log.d("actual ", "Factory Reset sent");
                        } else {
                            try {
                                //Assemble reset command
                                byte[] tempSettingsEncrypt = new byte[5];
                                tempSettingsEncrypt[0] = deviceSettings.getkeyId()[0];
                                tempSettingsEncrypt[1] = deviceSettings.getkeyId()[1];
                                tempSettingsEncrypt[2] = deviceSettings.getkeyId()[2];
                                tempSettingsEncrypt[3] = deviceSettings.getkeyId()[3];
                                tempSettingsEncrypt[4] = (byte) (1);
                                //Encrypt and append CRC and send
                                byte[] encryptedSettings = Objects.requireNonNull(SecurityUtils.messageAESEncryption(tempSettingsEncrypt));
                                // Reached only with a non-null encryption result; a null result
                                // throws from requireNonNull above, lands in the catch, and
                                // nothing is sent.
                                protocolOutputStreamV2.sendLongMessageBluetooth(21, SecurityUtils.appendCRC16(encryptedSettings));
                                Log.d(TAG, "Factory Reset sent");
                            } catch (Exception ex) {
                                Log.e(TAG, "Factory Reset can't be sent: ", ex);
                            }
                        }
                        // goBack disconnects and finishes this screen right after the reset
                        // request has been handed to the service.
                        goBack();
                        break;
                    default:
                }
                break;
            // Returning from the Bluetooth enable prompt always moves to CONNECTING; resultCode is
            // not checked.
            case ENABLE_BT:
                setOnlineStatus(OnlineStatus.CONNECTING);
                break;
            // The update screen's result is merged into extras first. filename_prog then selects
            // the simulated demo update or one of the two real programming variants; with no file
            // chosen, a pump flagged noProperFirmware is left.
            case PROGRAMM_FIRMWARE:
                //Update the Intent and extras bundle to the pump firmware intent after pressing the programming button
                getIntent().putExtras(data);
                extras.putAll(getIntent().getExtras());

                // filename_prog was cleared in onCreate, so an empty value here means the update
                // screen set no file.
                firmwareType = extras.getString("filename_prog");

                // setup demo pump
                if ("Demopump".equalsIgnoreCase(firmwareType) && ((extras.getInt("pump_is_demo_pump", 0) == 1) || (extras.getInt("pump_is_demo_pump", 0) == 2) || (extras.getInt("pump_is_demo_pump", 0) == 3) || (extras.getInt("pump_is_demo_pump", 0) == 4))) {
                    //New screen for firm update + progress bar
                    progScreen.setVisibility(View.VISIBLE);
                    // The demo update only animates the bar. A worker thread raises
                    // progressbarPosition from its current value to 100 every 70 ms, about 7
                    // seconds from 0; the outer thread joins it and then posts UPDATESIMULATION,
                    // which shows the result dialog.
                    progProgress.setIndeterminate(false);
                    //Hide the main screen
                    dashboardScreen.setVisibility(View.GONE);

                    // Update the Progressbar for MOCK Update
                    new Thread() {
                        public void run() {
                            Thread progUpdate = new Thread(() -> {
                                // A maximum of 100 replaces the 3000 set in onCreate for the rest
                                // of this activity.
                                progProgress.setMax(100);
                                while (progressbarPosition < 100) {
                                    progressbarPosition++;
                                    progProgress.setProgress(progressbarPosition);
                                    try {
                                        sleep(70);
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                                    }
                                }
                            });
                            progUpdate.start();
                            try {
                                // join holds the UPDATESIMULATION message back until the animation
                                // thread has ended; the message then goes through mHandler to
                                // showResult on the handler's thread.
                                progUpdate.join();
                                mHandler.obtainMessage(Global.messageCode.UPDATESIMULATION.ordinal(), 0, 0, null).sendToTarget();
                            } catch (Exception ex) {
                                Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                            }
                        }
                    }.start();
                }

                //Start programming if file chosen
                else if ("DataModule".equalsIgnoreCase(firmwareType) || "DataModuleV2".equalsIgnoreCase(firmwareType) || "PS2".equalsIgnoreCase(firmwareType)) {

                    //set magic byte
                    magicByte = (byte) 0x7B;
                    //switch to programming mode
                    programmingActive = 1;
                    //New screen for firm update + progress bar
                    progScreen.setVisibility(View.VISIBLE);
                    // These types expect 0x7B back from the bootloader. The bar spins until that
                    // answer moves programming to state 3.
                    progProgress.setIndeterminate(true);
                    //Hide the main screen
                    dashboardScreen.setVisibility(View.GONE);

                    firmwareUpdateStep1();
                } else if ("PSK2".equalsIgnoreCase(firmwareType) || "PSK2A".equalsIgnoreCase(firmwareType) || "custom".equalsIgnoreCase(extras.getString("custom_firmware_psk2"))) {
                    //set magic byte
                    magicByte = (byte) 0x74;
                    //switch to programming mode
                    programmingActive = 1;
                    //New screen for firm update + progress bar
                    progScreen.setVisibility(View.VISIBLE);
                    // The remaining firmware types, and any file marked "custom" in
                    // custom_firmware_psk2, expect 0x74 back and then start the same way as above.
                    progProgress.setIndeterminate(true);
                    //Hide the main screen
                    dashboardScreen.setVisibility(View.GONE);
                    firmwareUpdateStep1();
                } else {
                    // With no file chosen, a pump under the password rules that CheckFirmwareTask
                    // flagged with noProperFirmware cannot be used, so the screen disconnects and
                    // leaves.
                    if (checkPasswordDialog()) {
                        if (extras.getBoolean("noProperFirmware")) {
                            setOnlineStatus(OnlineStatus.DISCONNECTED);
                            goBack();
                        }
                    }
                }
                break;
            case VIEW_DATA:
                break;
            case DEBUG_VIEW:
                break;
            default:
                Log.d("actual ", "strange Activity closing reason");
                break;
        }
    }

    /**
     * Called from onServiceConnected once mService is set. The service receives mHandler through
     * initialize before connect, and connect targets the remote device built from the BTMacAddress
     * in extras.
     */
    private void connectDevice() {
        // get the device BT address
        String macAddress = extras.getString("BTMacAddress");
        if (mBluetoothAdapter != null) {
            // Create a BluetoothDevice object for the remote BT device using its address
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(macAddress);
            // Attempt to connect to the BT device
            // mService is the instance of the Bluetooth service
            mService.initialize(mHandler);
            // The connection outcome is reported later as a CONNECTION message with a status
            // ordinal in arg1.
            mService.connect(device);
        } else {
            Log.e(TAG, "bluetooth adapter is null mBluetoothAdapter >> ");
        }
    }

    /**
     * A click on the tile or its header opens stored data only while settingsDownloaded is true.
     */
    private void handleStoredDataClicked() {
        if (settingsDownloaded) {
            startStoredDataActivity();
        }
    }

    /**
     * Puts back the start label that the download listener compares against, hides the download
     * texts and, when a service is bound, tells it to stop the stored-data download.
     */
    private void resetDownloadButton() {
        String startDownloadBtnText = getString(R.string.settings_hint15);
        downloadStoredDataButton.setText(startDownloadBtnText);
        dataText.setVisibility(View.GONE);
        extraDataText.setVisibility(View.GONE);
        if (getService() != null) {
            getService().setStopDownloadStoredData(true);
        }
    }

    /**
     * Back leaves at once only when programming is idle. Otherwise a confirm dialog stops the
     * service and goes back, while Cancel leaves programming running.
     */
    @Override
    public void onBackPressed() {
        // If there is programming active, will not go back
        if (programmingActive == 0) {
            goBack();
        } else {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setTitle(R.string.firm_title);
            alertbox.setCancelable(false);
            alertbox.setPositiveButton(R.string.button_ok, (arg0, arg1) -> {
                //Switch View from bootloader menu to normal
                progScreen.setVisibility(View.GONE);
                dashboardScreen.setVisibility(View.VISIBLE);
                try {
                    // stopSelf is wrapped because the service reference may already be null; the
                    // error is logged and goBack still runs.
                    mService.stopSelf();
                } catch (Exception ex) {
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
                goBack();
            });
            alertbox.setNegativeButton(R.string.button_cancel, (arg0, arg1) -> {
            });
            alertbox.setMessage(R.string.dash_hint18);
            DialogHelper.showDialogWithCheck(this, alertbox.create());
        }
    }

    //Firmware upgrade procedure

    private void firmwareUpdateStep1() {
        // Starts programming. The data-module V2 and class-4 types first ask the pump over
        // protocol 2 to get ready and let FirmwareWaitingTask send the init bytes. The other types
        // send the init byte six times at once after a lead-in that depends on the protocol. Both
        // paths end in state 2, waiting for the magic byte echo.
        if (mService != null) {
            if ("DataModuleV2".equalsIgnoreCase(firmwareType)) {
                // Short message 5, or 9 below, comes first. FirmwareWaitingTask then waits up to
                // 15 seconds, or until PUMP_STOP_READY, before sending the bootloader bytes.
                protocolOutputStreamV2.sendShortMessageBluetooth(5);
                sendInitByte[0] = magicByte;
                firmwareWaitingTask = new FirmwareWaitingTask();
                firmwareWaitingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if ("PS2".equalsIgnoreCase(firmwareType)) {
                protocolOutputStreamV2.sendShortMessageBluetooth(9);
                sendInitByte[0] = magicByte;
                firmwareWaitingTask = new FirmwareWaitingTask();
                firmwareWaitingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                    // Protocol 0/1 pumps get 0xFE and then the magic byte, each sent once, before
                    // the six repeated init bytes below.
                    sendInitByte[0] = (byte) 0xFE;
                    mService.sendBootloader(sendInitByte);
                    sendInitByte[0] = magicByte;
                    mService.sendBootloader(sendInitByte);
                } else {
                    if ("PSK2A".equalsIgnoreCase(firmwareType)) {
                        // On protocol 2, short message 7 goes out only for PSK2A or custom
                        // firmware; other types of this path send no message before the init
                        // bytes.
                        protocolOutputStreamV2.sendShortMessageBluetooth(7);
                    } else if ("custom".equalsIgnoreCase(extras.getString("custom_firmware_psk2"))) {
                        protocolOutputStreamV2.sendShortMessageBluetooth(7);
                    }
                    sendInitByte[0] = magicByte;
                }
                // The stored protocol version is switched to 1 before the bootloader bytes go out,
                // and nothing on this path switches it back.
                deviceSettings.setProtocolVersion(1);
                // The magic byte is sent six times in a row. The first matching echo moves to
                // state 3, and later echoes are ignored because state 3 only reacts to 0x15.
                mService.sendBootloader(sendInitByte);
                mService.sendBootloader(sendInitByte);
                mService.sendBootloader(sendInitByte);
                mService.sendBootloader(sendInitByte);
                mService.sendBootloader(sendInitByte);
                mService.sendBootloader(sendInitByte);
                programmingActive = 2;
            }
        } else {
            // Without a service only the failure toast is shown; programmingActive keeps the value
            // its caller set.
            Log.e(TAG, "foo: firmwareUpdateStep1: mService is null");
            showFailure();
        }
    }

    /**
     * Only advances to state 3. The first 0x15 that follows makes the handler load the image and
     * send the first packet.
     */
    private void firmwareUpdateStep2() {
        //switch to next state
        programmingActive = 3;
    }

    /**
     * Loads the image for firmwareType from the raw resources, decrypts it into firmwareByteInput,
     * then sends packet 1 and enters state 4. Any exception while loading resets programming to 0
     * and shows the failure toast instead.
     */
    private void firmwareUpdateStep3() {
        try {
            // load and decrypt the firmware file
            if ("DataModule".equalsIgnoreCase(firmwareType)) {
                InputStream rd = getResources().openRawResource(R.raw.e_v1_dm_fw);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(rd);
                // A single read call fills the buffer, and its return value is taken as the image
                // length for trimming, decryption and packet counting.
                bytesRead = bufferedInputStream.read(firmwareByteInput);
                byte[] trimBuffer = new byte[bytesRead];
                System.arraycopy(firmwareByteInput, 0, trimBuffer, 0, bytesRead);
                byte[] encryptedBuffer = null;
                try {
                    // If decryption throws, it is only logged and encryptedBuffer stays null. The
                    // arraycopy below then throws a NullPointerException, which the outer catch
                    // turns into the failure path.
                    encryptedBuffer = SecurityUtils.firmwareAESDecryption(trimBuffer);
                } catch (Exception ex) {
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
                // The decrypted bytes overwrite the encrypted ones in place over the same length,
                // so step 4 reads plain image bytes from index 0.
                System.arraycopy(encryptedBuffer, 0, firmwareByteInput, 0, bytesRead);
                bytesReadTotally = bytesRead;
                bufferedInputStream.close();
                //Close the file
                rd.close();
            } else if ("PS2".equalsIgnoreCase(firmwareType)) {
                // The resource is picked by hardware variant: from deviceSettings when known, else
                // from this pump's pumpHardwareVersion column, else a fixed default resource. A
                // resource id of -1 leaves rd null, and the read below then fails into the outer
                // catch.
                String hardwarePlatform = deviceSettings.getPumpHardwareVersion();
                Log.i(TAG, "foo: firmwareUpdateStep3: hardwareVariantVersionFromController: " + hardwarePlatform);
                InputStream rd = null;
                if (hardwarePlatform != null) {
                    int id = FirmwareUtils.getFirmwareResourceIdForHardwareVariant(hardwarePlatform);
                    if (id != -1) {
                        rd = getResources().openRawResource(id);
                    } else {
                        Log.e(TAG, "foo: firmwareUpdateStep3: no firmware at the app for hardwareVariantVersion: " + hardwarePlatform);
                    }
                } else {
                    //fallback
                    String macAddress = extras.getString("BTMacAddress");
                    Log.e(TAG, "foo: firmwareUpdateStep3: hardwareVariantVersionFromController is null, try retrieve from db with macAddress: " + macAddress);
                    String[] whereFields = {"BTMacAddress"};
                    String[] whereValues = {"'" + macAddress + "'"};
                    // The MAC address is wrapped in single quotes because queryNumber takes the
                    // where values as literal text.
                    Integer hardwarePlatformFromDb = db.queryNumber("connectionsV2", "pumpHardwareVersion", whereFields, whereValues);
                    Log.e(TAG, "foo: firmwareUpdateStep3: hardwareVariantVersionFromController is null, try retrieve from, hardwareVersionFromDb: " + hardwarePlatformFromDb);
                    if (hardwarePlatformFromDb == null) {
                        // With no variant in either place, the default image is used.
                        rd = getResources().openRawResource(R.raw.e_ps2_fw_m1280_wt11u_1_80);
                        Log.e(TAG, "firmwareUpdateStep3: hardwareVersionFromDb is null, use the default variant 0");
                    } else {
                        int id = FirmwareUtils.getFirmwareResourceIdForHardwareVariant(hardwarePlatformFromDb.toString());
                        if (id != -1) {
                            rd = getResources().openRawResource(id);
                        } else {
                            Log.e(TAG, "firmwareUpdateStep3: no firmware at the app for hardwareVersionFromDb: " + hardwarePlatformFromDb);
                        }
                    }
                }
                BufferedInputStream bufferedInputStream = new BufferedInputStream(rd);
                bytesRead = bufferedInputStream.read(firmwareByteInput);
                byte[] trimBuffer = new byte[bytesRead];
                System.arraycopy(firmwareByteInput, 0, trimBuffer, 0, bytesRead);
                byte[] encryptedBuffer = null;
                try {
                    encryptedBuffer = SecurityUtils.firmwareAESDecryption(trimBuffer);
                } catch (Exception ex) {
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
                System.arraycopy(encryptedBuffer, 0, firmwareByteInput, 0, bytesRead);
                bytesReadTotally = bytesRead;
                bufferedInputStream.close();
                //Close the file
                if (rd != null) {
                    rd.close();
                }
            } else if ("DataModuleV2".equalsIgnoreCase(firmwareType)) {
                InputStream rd = getResources().openRawResource(R.raw.e_v2_dm_fw);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(rd);
                bytesRead = bufferedInputStream.read(firmwareByteInput);
                byte[] trimBuffer = new byte[bytesRead];
                System.arraycopy(firmwareByteInput, 0, trimBuffer, 0, bytesRead);
                byte[] encryptedBuffer = null;
                try {
                    encryptedBuffer = SecurityUtils.firmwareAESDecryption(trimBuffer);
                } catch (Exception ex) {
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
                System.arraycopy(encryptedBuffer, 0, firmwareByteInput, 0, bytesRead);
                bytesReadTotally = bytesRead;
                bufferedInputStream.close();
                //Close the file
                rd.close();
            } else if (!"custom".equalsIgnoreCase(extras.getString("custom_firmware_psk2"))) {
                InputStream rd;
                if ("PSK2A".equalsIgnoreCase(firmwareType)) {
                    // High-power controller types get their own image and the other controllers of
                    // this type the standard one. Types outside the earlier branches read the
                    // third resource.
                    if (Constant.isHighPowerControllerType(deviceSettings.getControllerType())) {
                        rd = getResources().openRawResource(R.raw.e_v2_psk2a_100k_fw);
                    } else {
                        rd = getResources().openRawResource(R.raw.e_v2_psk2a_fw);
                    }
                } else {
                    rd = getResources().openRawResource(R.raw.e_psk2_fw);
                }
                BufferedInputStream bufferedInputStream = new BufferedInputStream(rd);
                bytesRead = bufferedInputStream.read(firmwareByteInput);
                byte[] trimBuffer = new byte[bytesRead];
                System.arraycopy(firmwareByteInput, 0, trimBuffer, 0, bytesRead);
                byte[] encryptedBuffer = null;
                try {
                    encryptedBuffer = SecurityUtils.firmwareAESDecryption(trimBuffer);
                } catch (Exception ex) {
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
                System.arraycopy(encryptedBuffer, 0, firmwareByteInput, 0, bytesRead);
                bytesReadTotally = bytesRead;
                bufferedInputStream.close();
                //Close the file
                rd.close();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.getMessage(), ex);
            programmingActive = 0;
            showFailure();
            return;
        }
        //start with the first packet
        globalDataPointer = 1;

        // Packet 1 is sent before the state changes to 4. Its answer comes back as a later handler
        // message, so it is handled by the packet case.
        firmwareUpdateStep4(1);
        programmingActive = 4;
    }

    /**
     * Builds a 263-byte frame for packet n. Byte 0 is 0x01; bytes 1 to 131 hold n, 255-n, 128
     * image bytes and their sum mod 256; bytes 132 to 262 repeat those 131 bytes. Numbers wrap in
     * the byte cast: packet 300 is sent as 44 with complement 211, which still add up to 255.
     */
    private void firmwareUpdateStep4(int packetNumber) {
        sendByte[0] = (byte) (0x01);
        //packet to send
        sendByte[1] = (byte) (packetNumber);
        sendByte[132] = (byte) (packetNumber);
        //packet inverted
        int packetNumberInv = 255 - packetNumber;
        sendByte[2] = (byte) (packetNumberInv);
        sendByte[133] = (byte) (packetNumberInv);
        //checksum to send
        long checkSum = 0;
        for (int i = 0; i < 128; i++) {
            // Packet n reads image bytes (n-1)*128 to n*128-1; for example, packet 3 reads bytes
            // 256 to 383.
            sendByte[i + 3] = firmwareByteInput[(packetNumber - 1) * 128 + i];
            sendByte[i + 134] = firmwareByteInput[(packetNumber - 1) * 128 + i];
            int b = firmwareByteInput[(packetNumber - 1) * 128 + i];
            // Java bytes are signed, so negative values are raised by 256 before summing; byte -1
            // counts as 255.
            if (b < 0)
                b += 256;
            checkSum = checkSum + b;
        }
        // Only the low eight bits of the sum are kept; a sum of 33000 gives 33000 - 128*256 = 232.
        checkSum = checkSum % 256;
        byte checkSumByte = ((byte) (checkSum));
        sendByte[131] = checkSumByte;
        sendByte[262] = checkSumByte;
        //send packet
        try {
            // A failed send is only logged. The state stays as it is and waits for the next
            // bootloader answer.
            mService.sendBootloader(sendByte);
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.getMessage(), ex);
        }
    }

    /**
     * Sends 0x04 as a closing byte once the last packet is acknowledged, ends programming, fills
     * the bar and shows the result dialog.
     */
    private void firmwareUpdateStep5() {
        sendInitByte[0] = 0x04;
        mService.sendBootloader(sendInitByte);
        programmingActive = 0;
        progProgress.setProgress(progProgress.getMax());
        showResult();
    }

    /**
     * Marks a result dialog as shown, so a following LOST message does not call goBack. The
     * message is the dash_hint3 text plus a changelog resource for classes 3 and 4. Closing the
     * dialog restores the dashboard and leaves through goBack; errors while building the text are
     * only logged, and no dialog appears.
     */
    private void showResult() {
        firmwareUpdateDialogIsShown = true;
        try {
            String title = getString(R.string.firm_title);
            String message = getString(R.string.dash_hint3) + "\n\n\n";
            switch (deviceSettings.getDeviceClass()) {
                case 3:
                    InputStream in = getResources().openRawResource(R.raw.v2_psk2a_changelog);
                    message += BaseUtils.getStringFromInputStream(in);
                    break;
                case 4:
                    String hardwarePlatform = deviceSettings.getPumpHardwareVersion();
                    Log.i(TAG, "showResult: hardwareVariantVersion: " + hardwarePlatform);
                    // Class 4 picks its changelog by the same hardware variant that chose the
                    // firmware file.
                    int changelogId = FirmwareUtils.getFirmwareChangelogResourceIdForHardwareVariant(hardwarePlatform);
                    message += BaseUtils.getStringFromInputStream(getResources().openRawResource(changelogId));
                    break;
                default:
                    break;
            }

            DialogHelper.showDialog(this, title, message, false, false, () -> {
                progScreen.setVisibility(View.GONE);
                dashboardScreen.setVisibility(View.VISIBLE);
                goBack();
            });

        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.getMessage(), ex);
        }
    }

    /**
     * The toast is built with the application context rather than this activity. Setting
     * firmwareUpdateDialogIsShown keeps a following LOST message from calling goBack.
     */
    private void showFailure() {
        Log.e(TAG, "showFailure");
        Toast toast = Toast.makeText(LorentzApplication.getAppContext(), R.string.dash_hint4, Toast.LENGTH_LONG);
        toast.show();
        firmwareUpdateDialogIsShown = true;
    }

    private void showFirmwareHint() {
        if (!isFirmUpdateHintShow) {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            firmwareUpdateHintMarker = true;
            isFirmUpdateHintShow = true;
            alertbox.setTitle(R.string.firm_title);
            alertbox.setCancelable(false);
            alertbox.setPositiveButton(R.string.button_ok, (arg0, arg1) -> startFirmupdate());
            alertbox.setNegativeButton(R.string.button_cancel, (arg0, arg1) -> {
            });
            alertbox.setMessage(R.string.dash_hint6);
            DialogHelper.showDialogWithCheck(this, alertbox.create());
        }
    }

    /**
     * Returns true only for device class 3 or 4 when no whitelist entry exists for this pump's id
     * and class and the superUser preference is off. pumpId is looked up by BTMacAddress again on
     * every call.
     */
    private boolean checkPasswordDialog() {
        // retrieve the pumpId of currently connected pump according to its BTMacAddress
        int pumpId = db.queryDeviceId("connectionsV2", "pumpId", "BTMacAddress", "'" + extras.getString("BTMacAddress") + "'");
        // check if white list exist
        boolean white_list_existing = db.queryWhiteListExisting(pumpId, deviceSettings.getDeviceClass());
        // The superUser preference turns off the password flow for every pump.
        boolean superUserPresent = sharedPreferencesHelper.getBoolean("superUser", false);
        boolean isPsk2 = false;
        if (deviceSettings != null) {
            isPsk2 = deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4;
        } else {
            Log.w(TAG, "checkPasswordDialog: deviceSettings are: null");
        }
        return !white_list_existing && !superUserPresent && isPsk2;
    }

    /**
     * Snapshot of the current deviceSettings, keyed by the connection table's column names. It is
     * written on disconnect and after demo edits. Most flags go in as 1 or 0, some as booleans,
     * and numbers keep their getter types.
     */
    private ContentValues getStoredContentValues() {
        ContentValues estimatedTempUpdateValues = new ContentValues();
        estimatedTempUpdateValues.put("pumpNo", deviceSettings.getPumpNo());
        estimatedTempUpdateValues.put("pumpName", deviceSettings.getPumpName());
        estimatedTempUpdateValues.put("pumpId", deviceSettings.getPumpId());
        estimatedTempUpdateValues.put("deviceClass", deviceSettings.getDeviceClass());
        estimatedTempUpdateValues.put("BTMacAddress", deviceSettings.getBluetoothMacAddress());
        estimatedTempUpdateValues.put("protocolGeneration", deviceSettings.getProtocolVersion());
        estimatedTempUpdateValues.put("TDHValue", deviceSettings.getTDHValue());
        estimatedTempUpdateValues.put("cableLengthValue", deviceSettings.getCableLengthValue());
        estimatedTempUpdateValues.put("cableSize", deviceSettings.getCableSizeValue());
        estimatedTempUpdateValues.put("sunswitchLimitValue1", deviceSettings.getSunswitchLimitValue1());
        estimatedTempUpdateValues.put("flowMeterFlag", deviceSettings.isFlowMeterFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("flowMeterRange", deviceSettings.getFlowMeterRange());
        estimatedTempUpdateValues.put("flowMeterSwapUnitFlag", deviceSettings.isFlowMeterSwapUnitFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("pressureSensorFlag", deviceSettings.isPressureSensorFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("pressureSensor2Flag", deviceSettings.isPressureSensor2Flag() ? 1 : 0);
        estimatedTempUpdateValues.put("DMAnalogInput1Range", deviceSettings.getDMAnalogInput1Range());
        estimatedTempUpdateValues.put("DMAnalogInput1Offset", deviceSettings.getDMAnalogInput1Offset());
        estimatedTempUpdateValues.put("DMAnalogInput2Range", deviceSettings.getDMAnalogInput2Range());
        estimatedTempUpdateValues.put("DMAnalogInput2Offset", deviceSettings.getDMAnalogInput2Offset());
        estimatedTempUpdateValues.put("pressureTDHOverrideFlag", deviceSettings.isPressureTDHOverrideFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("pressureTDHOverrideFlag2", deviceSettings.isPressureTDHOverrideFlag2() ? 1 : 0);
        estimatedTempUpdateValues.put("pressureWLMFlag", deviceSettings.isPressureWLMFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("pressureWLMFlag2", deviceSettings.isPressureWLMFlag2() ? 1 : 0);
        estimatedTempUpdateValues.put("absoluteLevelSensorFlag", deviceSettings.isAbsoluteLevelSensor1Flag() ? 1 : 0);
        estimatedTempUpdateValues.put("absoluteLevelSensorFlag2", deviceSettings.isAbsoluteLevelSensor2Flag() ? 1 : 0);
        estimatedTempUpdateValues.put("absolutePressureSensorFlag", deviceSettings.isAbsolutePressureSensor1Flag() ? 1 : 0);
        estimatedTempUpdateValues.put("absolutePressureSensorFlag2", deviceSettings.isAbsolutePressureSensor2Flag() ? 1 : 0);
        estimatedTempUpdateValues.put("DMAnalogInput2RangeMin", deviceSettings.getDMAnalogInput2RangeMin());
        estimatedTempUpdateValues.put("DMAnalogInput1RangeMin", deviceSettings.getDMAnalogInput1RangeMin());
        estimatedTempUpdateValues.put("internalAppVersionCounter", deviceSettings.getInternalAppVersionCounter());
        estimatedTempUpdateValues.put("pressureInputControlFlag", deviceSettings.isPressureInputControl1Flag() ? 1 : 0);
        estimatedTempUpdateValues.put("pressureInputControlValue1", deviceSettings.getPressureInputControl1Value1());
        estimatedTempUpdateValues.put("pressureInputControlValue2", deviceSettings.getPressureInputControl1Value2());
        estimatedTempUpdateValues.put("pressureSwitchControlFlag", deviceSettings.isPressureSwitchControl1Flag() ? 1 : 0);
        estimatedTempUpdateValues.put("speedLimitFlag", deviceSettings.isSpeedLimitFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("speedLimitValue", deviceSettings.getSpeedLimitValue());
        estimatedTempUpdateValues.put("countdownTimerFlag", deviceSettings.isCountdownTimerFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("timerOnValue", deviceSettings.getTimerOnValue());
        estimatedTempUpdateValues.put("timerOffValue", deviceSettings.getTimerOffValue());
        estimatedTempUpdateValues.put("pumpOffFlag", deviceSettings.isPumpOffFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("smartPSUPermanentlyOnFlag", deviceSettings.isSmartPSUPermanentlyOnFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("smartPSUSunControlFlag", deviceSettings.isSmartPSUSunControlFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("smartPSUTimerControlFlag", deviceSettings.isSmartPSUTimerControlFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("sunswitchLimitValue2", deviceSettings.getSunswitchLimitValue2());
        estimatedTempUpdateValues.put("smartPSURunningValue", deviceSettings.getSmartPSURunningValue());
        estimatedTempUpdateValues.put("smartPSUStopValue", deviceSettings.getSmartPSUStopValue());
        estimatedTempUpdateValues.put("smartPSUSpeedLimitFlag", deviceSettings.isPSUSpeedControlFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("smartPSUSpeedLimitValue", deviceSettings.getPSUSpeedControlValue());
        estimatedTempUpdateValues.put("smartPSUSmartStartFlag", deviceSettings.isPSUSmartStartControlFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("smartPSUSmartStartValue", deviceSettings.getPSUSmartStartValue());
        estimatedTempUpdateValues.put("clockTimerFlag", deviceSettings.isClockTimerFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("sunswitchSettings", deviceSettings.getSunswitchSettings());
        estimatedTempUpdateValues.put("sampleRate", deviceSettings.getSampleRateValue());
        estimatedTempUpdateValues.put("DMSoftwareVersion", deviceSettings.getDMSoftwareVersion());
        estimatedTempUpdateValues.put("pumpSoftwareVersion", deviceSettings.getPumpSoftwareVersion());
        // pumpHardwareVersion is only put in when known; firmwareUpdateStep3 reads this column
        // back as a fallback when deviceSettings has no variant.
        if (deviceSettings.getPumpHardwareVersion() != null) {
            estimatedTempUpdateValues.put("pumpHardwareVersion", deviceSettings.getPumpHardwareVersion());
        } else {
            Log.w(TAG, "getStoredContentValues: PumpHardwareVersion is null");
        }
        estimatedTempUpdateValues.put("motorCharacteristicType", deviceSettings.getMotorCharacteristicType());
        estimatedTempUpdateValues.put("controllerType", deviceSettings.getControllerType());
        estimatedTempUpdateValues.put("constantSetting", deviceSettings.getConstantValueSetting());
        estimatedTempUpdateValues.put("setPointValue", deviceSettings.getConstantSetPointValue());
        estimatedTempUpdateValues.put("stopValue", deviceSettings.getConstantMinStopValue());
        estimatedTempUpdateValues.put("pidKpValue", deviceSettings.getPidKpValue());
        estimatedTempUpdateValues.put("pidKiValue", deviceSettings.getPidKiValue());
        estimatedTempUpdateValues.put("amountSetting", deviceSettings.getAmountControlSetting());
        estimatedTempUpdateValues.put("amountValue", deviceSettings.getAmountValue());
        estimatedTempUpdateValues.put("minSpeedCheck", deviceSettings.isMinSpeedCheckFlag());
        estimatedTempUpdateValues.put("currentLimit", deviceSettings.isCurrentLimitFlag());

        estimatedTempUpdateValues.put("batteryModeFlag", deviceSettings.isBatteryModeFlag());
        estimatedTempUpdateValues.put("tankFullDelayFlag", deviceSettings.isTankFullDelayFlag());

        estimatedTempUpdateValues.put("batteryModeHighRun", deviceSettings.isBatteryModeHighRunFlag());
        estimatedTempUpdateValues.put("stopFalseFlowPrevention", deviceSettings.isStopFalseFlowPreventionFlag());
        estimatedTempUpdateValues.put("creditMode", deviceSettings.isCreditModeFlag());
        estimatedTempUpdateValues.put("currentLimitValue", deviceSettings.getCurrentLimitValue());
        estimatedTempUpdateValues.put("minSpeedValue", deviceSettings.getMinSpeedValue());
        estimatedTempUpdateValues.put("minSpeedWaitingTime", deviceSettings.getMinSpeedWaitingTime());
        estimatedTempUpdateValues.put("powerLimit", deviceSettings.isPowerLimitFlag());
        estimatedTempUpdateValues.put("powerLimitValue", deviceSettings.getPowerLimitValue());
        estimatedTempUpdateValues.put("pressureControlSource", deviceSettings.getPressureControl1Source());
        estimatedTempUpdateValues.put("constantValueSource", deviceSettings.getConstantValueSource());
        estimatedTempUpdateValues.put("dailyAmountSource", deviceSettings.getDailyAmountSource());
        estimatedTempUpdateValues.put("creditModeSource", deviceSettings.getCreditModeSource());
        estimatedTempUpdateValues.put("binaryOutputSettings", deviceSettings.getBinaryOutputSettings());
        estimatedTempUpdateValues.put("amountResetTime", deviceSettings.getAmountResetTime());
        estimatedTempUpdateValues.put("sunsensorModifierValue", deviceSettings.getSunSensorModifierValue());
        estimatedTempUpdateValues.put("sunsensorSerialNo", deviceSettings.getSunSensorSerialId());

        estimatedTempUpdateValues.put("atmosphericPossible", deviceSettings.isAtmosphericPossibleFlag());
        estimatedTempUpdateValues.put("atmosphericInput1", deviceSettings.isAtmosphericInput1Flag());
        estimatedTempUpdateValues.put("atmosphericInput2", deviceSettings.isAtmosphericInput2Flag());

        estimatedTempUpdateValues.put("DMAnalogInput1Factor", deviceSettings.getDMAnalogInput1Factor());
        estimatedTempUpdateValues.put("DMAnalogInput2Factor", deviceSettings.getDMAnalogInput2Factor());

        estimatedTempUpdateValues.put("pressureControlDelay", deviceSettings.getPressureControl1Delay());
        estimatedTempUpdateValues.put("constantMaxStopValue", deviceSettings.getConstantMaxStopValue());
        estimatedTempUpdateValues.put("constantMinAcceptTime", deviceSettings.getConstantMinAcceptTime());
        estimatedTempUpdateValues.put("constantMaxAcceptTime", deviceSettings.getConstantMaxAcceptTime());
        estimatedTempUpdateValues.put("constantEvoSettings", deviceSettings.getConstantEvoSettings());
        estimatedTempUpdateValues.put("constantMinRestartSettings", deviceSettings.getConstantMinRestartSettings());
        estimatedTempUpdateValues.put("constantMaxRestartSettings", deviceSettings.getConstantMaxRestartSettings());
        estimatedTempUpdateValues.put("constantMinRestartValue", deviceSettings.getConstantMinRestartValue());
        estimatedTempUpdateValues.put("constantMaxRestartValue", deviceSettings.getConstantMaxRestartValue());
        estimatedTempUpdateValues.put("pressureInputControl2Flag", deviceSettings.isPressureInputControl2Flag());
        estimatedTempUpdateValues.put("pressureSwitchControl2Flag", deviceSettings.isPressureSwitchControl2Flag());
        estimatedTempUpdateValues.put("pressureInputControl2Value1", deviceSettings.getPressureInputControl2Value1());
        estimatedTempUpdateValues.put("pressureInputControl2Value2", deviceSettings.getPressureInputControl2Value2());
        estimatedTempUpdateValues.put("pressureControl2Delay", deviceSettings.getPressureControl2Delay());
        estimatedTempUpdateValues.put("activateUartFlag", deviceSettings.isActivateUartFlag());
        estimatedTempUpdateValues.put("speedPoti1Flag", deviceSettings.isSpeedPoti1Flag());
        estimatedTempUpdateValues.put("speedPoti2Flag", deviceSettings.isSpeedPoti2Flag());
        estimatedTempUpdateValues.put("surfacePumpFlag", deviceSettings.isSurfacePumpFlag());

        estimatedTempUpdateValues.put("leasingModeEnabled", deviceSettings.isLeasingModeEnabled() ? 1 : 0);
        estimatedTempUpdateValues.put("leasingModeValue", deviceSettings.getLeasingModeValue());

        estimatedTempUpdateValues.put("currentSwitchOffActive", deviceSettings.isCurrentSwitchOffActive() ? 1 : 0);
        estimatedTempUpdateValues.put("currentSwitchOffResetTrigger", deviceSettings.isCurrentSwitchOffResetTrigger() ? 1 : 0);
        estimatedTempUpdateValues.put("currentSwitchOffValue", deviceSettings.getCurrentSwitchOffValue());
        estimatedTempUpdateValues.put("releaseCurrentSwitchOffLockFlag", deviceSettings.isReleaseCurrentSwitchOffLockFlag() ? 1 : 0);

        estimatedTempUpdateValues.put("analog1MaErrorActiveFlag", deviceSettings.isAnalog1MaErrorActiveFlag() ? 1 : 0);
        estimatedTempUpdateValues.put("analog2MaErrorActiveFlag", deviceSettings.isAnalog2MaErrorActiveFlag() ? 1 : 0);

        estimatedTempUpdateValues.put("currentSwitchOffToleranceTime", deviceSettings.getCurrentSwitchOffToleranceTime());

        estimatedTempUpdateValues.put("tempSensor1Flag", deviceSettings.isTempSensor1Flag());
        estimatedTempUpdateValues.put("tempSensor2Flag", deviceSettings.isTempSensor2Flag());

        return estimatedTempUpdateValues;
    }

    /**
     * The Handler that gets information back from the Bluetooth Service
     */
    private final Handler mHandler = new Handler() {
        // Handles every message from the service. msg.what is an ordinal of Global.messageCode,
        // and for connection messages arg1 is an ordinal of Global.statusMessage. Handler() binds
        // to the looper of the thread that creates the activity, the main thread, so these cases
        // run there one at a time.
        @Override
        public void handleMessage(Message msg) {
            Intent updateIntent;
            AlertDialog.Builder alertbox;
            switch (Global.messageCode.values()[msg.what]) {
                // Each status builds an onlineStatus broadcast, and the single sendBroadcast after
                // the inner switch sends it. PASSWORD_CORRECT replaces it with a passwordConfig
                // intent.
                case CONNECTION:
                    // broadcast
                    settingsDownloaded = true;
                    updateIntent = new Intent();
                    updateIntent.setAction("onlineStatus");

                    switch (Global.statusMessage.values()[msg.arg1]) {
                        case CONNECTED:
                            updateIntent.putExtra("onlineStatus", true);
                            setOnlineStatus(OnlineStatus.CONNECTED);
                            // Protocol-2 pumps get a 500 ms pause of this thread, then a first
                            // ping chosen by device class, then CheckFirmwareTask. That task
                            // proposes a firmware update if no settings arrive within about 5
                            // seconds.
                            if (deviceSettings.getProtocolVersion() == 2) {
                                try {
                                    Thread.sleep(500);

                                } catch (Exception ex) {
                                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                                }

                                switch (deviceSettings.getDeviceClass()) {
                                    case 3:
                                        try {
                                            protocolOutputStreamV2.sendShortMessageBluetooth(2);
                                            Log.i("PING DM ", "start to ping DM");
                                        } catch (Exception ex) {
                                            Log.e(TAG, "PING DM: " + ex.getMessage(), ex);
                                        }
                                        break;
                                    case 4:
                                        try {
                                            protocolOutputStreamV2.sendShortMessageBluetooth(71);
                                            Log.i("PING PS2 ", "start to ping PS2");
                                        } catch (Exception ex) {
                                            Log.e(TAG, "PING PS2: " + ex.getMessage(), ex);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // get the firmware version
                                CheckFirmwareTask checkFirmwareTask = new CheckFirmwareTask();
                                // The task starts after the ping so its 5-second wait overlaps the
                                // pump's first reply.
                                checkFirmwareTask.execute();
                            }
                            break;
                        // Only acted on while extras says online. Once a programming result or
                        // failure has been shown, the screen stays open after disconnecting
                        // instead of going back.
                        case LOST:
                            //All broadcasts occur if the Online button has been activated
                            if (extras.getBoolean("onlineStatus")) {
                                BaseUtils.showToast(Dashboard.this, getString(R.string.dash_hint12), Toast.LENGTH_SHORT);
                                updateIntent.putExtra("onlineStatus", false);
                                setOnlineStatus(OnlineStatus.DISCONNECTED);
                                if (!firmwareUpdateDialogIsShown) {
                                    goBack();
                                }
                            }
                            break;
                        // The pump refused the connection: disconnect, then a non-cancelable
                        // dialog whose OK button leaves the screen.
                        case REFUSED: {
                            updateIntent.putExtra("onlineStatus", false);
                            setOnlineStatus(OnlineStatus.DISCONNECTED);
                            //Notify the User
                            alertbox = new AlertDialog.Builder(Dashboard.this);
                            alertbox.setTitle(getString(R.string.dash_password_hint6));
                            alertbox.setCancelable(false);
                            alertbox.setPositiveButton(R.string.button_ok, (arg0, arg1) -> goBack());

                            alertbox.setMessage(getString(R.string.dash_password_hint1));
                            AlertDialog alert = alertbox.create();
                            DialogHelper.showDialogWithCheck(Dashboard.this, alert);
                            break;
                        }
                        // Only marks the broadcast as offline; the screen state is left as it is.
                        case DISCONNECTED:
                            updateIntent.putExtra("onlineStatus", false);
                            break;
                        // A failed connection shows a toast, disconnects and leaves the screen at
                        // once.
                        case FAILED:
                            // use as toast
                            BaseUtils.showToast(Dashboard.this, getString(R.string.dash_hint10), Toast.LENGTH_SHORT);
                            updateIntent.putExtra("onlineStatus", false);
                            setOnlineStatus(OnlineStatus.DISCONNECTED);
                            goBack();
                            break;
                        // Handled at most once per activity because isFirmUpdateHintShow is never
                        // reset. A heartbeat task starts sending every 4 seconds while the dialog
                        // waits. msg.obj is a Boolean that tells whether a password is set.
                        case PASSWORD_NOT_READY:
                            if (!isFirmUpdateHintShow) {
                                isFirmUpdateHintShow = true;
                                // send Heartbeat
                                SendHeartbeatTask sendHeartbeatTask = new SendHeartbeatTask();
                                sendHeartbeatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                //Notify the User
                                alertbox = new AlertDialog.Builder(Dashboard.this);
                                alertbox.setCancelable(false);
                                // password was set, but firmware can't be updated
                                if ((boolean) msg.obj) {
                                    alertbox.setTitle(getString(R.string.dash_password_hint7));
                                    alertbox.setMessage(getString(R.string.dash_password_hint3));
                                    alertbox.setPositiveButton(R.string.button_ok, (arg0, arg1) -> {
                                        // OK stops the heartbeat, then starts programming for
                                        // class 3 below data-module 4.3 or class 4 below 1.41. Any
                                        // class other than 3 or 4 goes back.
                                        sendHeartbeat = false;
                                        // start the firmware update task
                                        if (deviceSettings.getDeviceClass() == 3) {
                                            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 4.3) {
                                                firmwareType = "DataModuleV2";
                                                magicByte = (byte) 0x7B;
                                                programmingActive = 1;
                                                progScreen.setVisibility(View.VISIBLE);
                                                progProgress.setIndeterminate(true);
                                                dashboardScreen.setVisibility(View.GONE);
                                                firmwareUpdateStep1();
                                            }
                                        } else if (deviceSettings.getDeviceClass() == 4) {
                                            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 1.41) {
                                                Log.i(TAG, "foo: handleMessage: set: firmwareType = Constant.FIRMWARE_TYPE_DATA_PS2");

                                                firmwareType = "PS2";
                                                magicByte = (byte) 0x7B;
                                                programmingActive = 1;
                                                progScreen.setVisibility(View.VISIBLE);
                                                progProgress.setIndeterminate(true);
                                                dashboardScreen.setVisibility(View.GONE);
                                                firmwareUpdateStep1();
                                            }
                                        } else {
                                            goBack();
                                        }
                                    });
                                    // Cancel disconnects and leaves; the heartbeat loop ends
                                    // because the disconnect path clears sendHeartbeat.
                                    alertbox.setNegativeButton(R.string.button_cancel, (arg0, arg1) -> {
                                        setOnlineStatus(OnlineStatus.DISCONNECTED);
                                        goBack();
                                    });
                                } else {
                                    // no password set
                                    alertbox.setTitle(getString(R.string.dash_password_hint4));
                                    alertbox.setMessage(getString(R.string.dash_password_hint5));
                                    // With no password set, OK is the only choice, and it
                                    // disconnects and leaves.
                                    alertbox.setPositiveButton(R.string.button_ok, (arg0, arg1) -> {
                                        setOnlineStatus(OnlineStatus.DISCONNECTED);
                                        goBack();
                                    });
                                }
                                AlertDialog alert = alertbox.create();
                                DialogHelper.showDialogWithCheck(Dashboard.this, alert);
                            }
                            break;
                        // Shows the dashboard unless the new dashboard is about to open. When the
                        // password rules apply, the tile groups follow the stored password group:
                        // ADMIN sees everything except debug, USER everything except profile, and
                        // any other group only stored data.
                        case PASSWORD_CORRECT:
                            // decide to show the subfolders of configuration or not, just the same logic as login
                            updateIntent = new Intent();
                            updateIntent.setAction("passwordConfig");
                            // show the dashboard unless the new dashboard is to be opened
                            if (!sharedPreferencesHelper.getBoolean("open_new_dashboard", false)) {
                                dashboardScreen.setVisibility(View.VISIBLE);
                                checkPwdLinearLayout.setVisibility(View.GONE);
                            }
                            if (checkPasswordDialog()) {
                                if (sharedPreferencesHelper.getInt("settings_pump_pw_type", Global.password_group.GUEST.ordinal()) == Global.password_group.ADMIN.ordinal()) {
                                    // set roleStoredLayout roleProfileLayout roleFeaturesLayout roleOperationsLayout roleUpdateLayout to view
                                    roleStoredLayout.setVisibility(View.VISIBLE);
                                    roleProfileLayout.setVisibility(View.VISIBLE);
                                    roleFeaturesLayout.setVisibility(View.VISIBLE);
                                    roleOperationsLayout.setVisibility(View.VISIBLE);
                                    roleUpdateLayout.setVisibility(View.VISIBLE);
                                } else if (sharedPreferencesHelper.getInt("settings_pump_pw_type", Global.password_group.GUEST.ordinal()) == Global.password_group.USER.ordinal()) {
                                    // set roleStoredLayout roleOperationsLayout roleFeaturesLayout roleUpdateLayout to view
                                    roleStoredLayout.setVisibility(View.VISIBLE);
                                    roleOperationsLayout.setVisibility(View.VISIBLE);
                                    roleFeaturesLayout.setVisibility(View.VISIBLE);
                                    roleUpdateLayout.setVisibility(View.VISIBLE);
                                    roleProfileLayout.setVisibility(View.GONE);
                                } else {
                                    // set roleStoredLayout to view, set roleProfileLayout roleOperationsLayout roleFeaturesLayout roleUpdateLayout to gone.
                                    roleStoredLayout.setVisibility(View.VISIBLE);
                                    roleProfileLayout.setVisibility(View.GONE);
                                    roleOperationsLayout.setVisibility(View.GONE);
                                    roleFeaturesLayout.setVisibility(View.GONE);
                                    roleUpdateLayout.setVisibility(View.GONE);
                                }
                            }
                            break;
                        // The pump reports the password as deactivated: disconnect, then a dialog
                        // whose OK button leaves the screen.
                        case PASSWORD_DEACTIVE: {
                            updateIntent.putExtra("onlineStatus", false);
                            setOnlineStatus(OnlineStatus.DISCONNECTED);
                            //Notify the User
                            alertbox = new AlertDialog.Builder(Dashboard.this);
                            alertbox.setTitle(getString(R.string.dash_password_hint4));
                            alertbox.setCancelable(false);
                            alertbox.setPositiveButton(R.string.button_ok, (arg0, arg1) -> goBack());
                            alertbox.setMessage(getString(R.string.dash_password_hint2));
                            AlertDialog alert = alertbox.create();
                            DialogHelper.showDialogWithCheck(Dashboard.this, alert);
                            break;
                        }
                        // With the dashboard visible, the stored password group is sent again,
                        // unless the password rules apply and the new dashboard is pending. In
                        // that case, or when the dashboard is hidden, the dialog opens with a
                        // heartbeat running.
                        case PASSWORD_DIALOG:
                            if (dashboardScreen.isShown()) {
                                // when not hide dashboard linearlayout, which means go to password dialog from password page,
                                // when GUEST password or no password in the board, it will ask to set pw
                                if (checkPasswordDialog() && sharedPreferencesHelper.getBoolean("open_new_dashboard", false)) {
                                    // send Heartbeat
                                    SendHeartbeatTask sendHeartbeatTask = new SendHeartbeatTask();
                                    sendHeartbeatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    // show password dialog
                                    showPasswordDialog();
                                } else {
                                    // request the password information
                                    requestPWInformation();
                                }
                            } else {
                                // send Heartbeat
                                SendHeartbeatTask sendHeartbeatTask = new SendHeartbeatTask();
                                sendHeartbeatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                // show password dialog
                                showPasswordDialog();
                            }
                    }
                    // send broadcast
                    sendBroadcast(updateIntent);
                    break;
                // Each live data set first advances the settings wait. SETTINGS or a settings
                // change makes the counter 1, and the next two data sets take it to 3, which
                // unlocks the tiles and resets it to 0.
                case ACTUAL:
                    if (settingsProgressCounter > 0) {
                        //One more data set recognized
                        settingsProgressCounter++;
                        if (settingsProgressCounter >= 3) {
                            //Three valid data sets recognized -> Stop the waiting animation
                            settingsProgressCounter = 0;
                            newDashText.setVisibility(View.GONE);
                            actualText.setVisibility(View.GONE);
                            systemText.setVisibility(View.GONE);
                            controlText.setVisibility(View.GONE);
                            featuresText.setVisibility(View.GONE);
                            newDashHeader.setTextColor(colorLorentzBlue);
                            actualHeader.setTextColor(colorLorentzBlue);
                            systemHeader.setTextColor(colorLorentzBlue);
                            controlHeader.setTextColor(colorLorentzBlue);
                            featuresHeader.setTextColor(colorLorentzBlue);
                            newDashProgress.setVisibility(View.GONE);
                            actualDataProgress.setVisibility(View.GONE);
                            systemProgress.setVisibility(View.GONE);
                            controlProgress.setVisibility(View.GONE);
                            featuresProgress.setVisibility(View.GONE);
                            newDashLayout.setClickable(true);
                            actualLayout.setClickable(true);
                            systemLayout.setClickable(true);
                            controlLayout.setClickable(true);
                            featuresLayout.setClickable(true);
                        }
                        newDashProgress.setProgress(settingsProgressCounter);
                        actualDataProgress.setProgress(settingsProgressCounter);
                        systemProgress.setProgress(settingsProgressCounter);
                        controlProgress.setProgress(settingsProgressCounter);
                        featuresProgress.setProgress(settingsProgressCounter);
                    }

                    // msg.obj carries the parsed PumpData; historicalProgress, the dataset counts
                    // and remainingTime describe a stored-data download.
                    PumpData pumpData = (PumpData) msg.obj;
                    // extract Data
                    if (pumpData.historicalProgress == 1000) {
                        // Progress 1000 ends a download. With a determinate bar, the download
                        // button and firmware tile are released. With an indeterminate one, the
                        // bar turns determinate and the firmware tile stays locked.
                        if (!dataProgress.isIndeterminate()) {
                            BaseUtils.enableButton(Dashboard.this, downloadStoredDataButton);
                            resetDownloadButton();
                            dataProgress.setVisibility(View.GONE);
                            dataHeaderTextView.setTextColor(colorLorentzBlue);
                            storedDataLayout.setClickable(true);
                            firmUpdateHeader.setTextColor(colorLorentzBlue);
                            firmUpdateLayout.setClickable(true);
                            settingsDownloaded = true;
                        } else {
                            dataProgress.setIndeterminate(false);
                            firmUpdateHeader.setTextColor(colorLorentzGrey);
                            firmUpdateLayout.setClickable(false);
                        }
                    } else if (pumpData.totalDatasets > 0) {
                        String timeText;
                        // Values above 60 are divided by 60 and shown with dash_hint13; 125 shows
                        // as 2. Values of 60 or less stay as they are and are shown with
                        // dash_hint14.
                        if (pumpData.remainingTime > 60) {
                            timeText = (pumpData.remainingTime / 60) + " " + getString(R.string.dash_hint13);
                        } else {
                            timeText = pumpData.remainingTime + " " + getString(R.string.dash_hint14);
                        }
                        // Classes 3 and 4 show the current dataset count, other classes the total
                        // count.
                        if ((3 == deviceSettings.getDeviceClass()) || (4 == deviceSettings.getDeviceClass())) {
                            dataText.setText(getString(R.string.dash_hint15) + " " + decimalFormat.format(pumpData.currentDatasets) + " " + getString(R.string.dash_hint16) + "\n" + timeText);
                        } else {
                            dataText.setText(getString(R.string.dash_hint15) + " " + decimalFormat.format(pumpData.totalDatasets) + " " + getString(R.string.dash_hint16) + "\n" + timeText);
                        }
                        dataProgress.setIndeterminate(false);
                        dataProgress.setProgress(pumpData.historicalProgress);
                    }
                    // send broadcast
                    updateIntent = new Intent();
                    // The broadcast copies every live value under fixed extra keys. Power is
                    // computed here as input current times input voltage, and irradiation is
                    // multiplied by 10.
                    updateIntent.setAction("actualData");
                    // extra
                    updateIntent.putExtra("actualPower", (pumpData.inputCurrent.doubleValue() * pumpData.inputVoltage.doubleValue()));
                    updateIntent.putExtra("actualVoltage", pumpData.inputVoltage);
                    updateIntent.putExtra("actualFlow", pumpData.flowRate);
                    updateIntent.putExtra("actualTdh", pumpData.totalDynamicHead);
                    updateIntent.putExtra("actualRpm", pumpData.motorSpeed);
                    updateIntent.putExtra("actualInputCurrent", pumpData.inputCurrent);
                    updateIntent.putExtra("actualMotorCurrent", pumpData.motorCurrent);
                    updateIntent.putExtra("actualCableLoss", pumpData.cableLoss);
                    updateIntent.putExtra("actualPcbTemperature", pumpData.pcbTemperature);
                    updateIntent.putExtra("actualPressure", pumpData.pressure);
                    updateIntent.putExtra("actualAnalogInput1", pumpData.analogInputValue1);
                    updateIntent.putExtra("actualAnalogInput2", pumpData.analogInputValue2);
                    updateIntent.putExtra("actualCoolTemperature", pumpData.coolTemperature);
                    updateIntent.putExtra("actualIrradiation", pumpData.actIrradiation.doubleValue() * 10.0);
                    updateIntent.putExtra("actualSystemOn", pumpData.systemOn);
                    updateIntent.putExtra("actualPumpOn", pumpData.pumpOn);
                    updateIntent.putExtra("actualWellDry", pumpData.sourceLow);
                    updateIntent.putExtra("actualTankFull", pumpData.tankFull);
                    updateIntent.putExtra("actualOverload", pumpData.overloadCurrent);
                    updateIntent.putExtra("actualOvertemperature", pumpData.overloadTemperature);
                    updateIntent.putExtra("actualIrrlimit", pumpData.irrlimit);
                    updateIntent.putExtra("pumpSoftwareVersion", deviceSettings.getPumpSoftwareVersion());
                    updateIntent.putExtra("DMAnalogInput1Offset", deviceSettings.getDMAnalogInput1Offset());
                    // PSU actuals
                    updateIntent.putExtra("actualPsuVoltL1", pumpData.psuVoltL1);
                    updateIntent.putExtra("actualPsuVoltL2", pumpData.psuVoltL2);
                    updateIntent.putExtra("actualPsuVoltL3", pumpData.psuVoltL3);
                    updateIntent.putExtra("actualPsuGridFreq", pumpData.psuGridFreq);
                    updateIntent.putExtra("actualPsuPcbTemp", pumpData.psuPcbTemp);
                    updateIntent.putExtra("actualPsuCoolTemp", pumpData.psuCoolTemp);
                    updateIntent.putExtra("actualPressureControl", pumpData.pressureControl);
                    updateIntent.putExtra("actual_credit_left", pumpData.creditLeft);
                    // status and error flags
                    updateIntent.putExtra("psuIgbtCloseRequest", pumpData.psuIgbtCloseRequest);
                    updateIntent.putExtra("psuIgbtClosed", pumpData.psuIgbtClosed);
                    updateIntent.putExtra("constantValueStop", pumpData.constantValueStop);
                    updateIntent.putExtra("amountControl", pumpData.amountControl);
                    updateIntent.putExtra("psuHandling", pumpData.psuHandling);

                    updateIntent.putExtra("tankFullDelay", pumpData.tankFullDelay);
                    updateIntent.putExtra("pumpscannerSpeedControl", pumpData.pumpscannerSpeedControl);
                    updateIntent.putExtra("timerControl", pumpData.timerControl);
                    updateIntent.putExtra("creditModeControl", pumpData.creditModeControl);
                    updateIntent.putExtra("internalCommErrorPsu", pumpData.internalCommErrorPsu);
                    updateIntent.putExtra("internalCommErrorMppt", pumpData.internalCommErrorMppt);
                    updateIntent.putExtra("BluetoothCommError", pumpData.BluetoothCommError);
                    updateIntent.putExtra("analogInput1outRange", pumpData.analogInput1outRange);
                    updateIntent.putExtra("analogInput2outRange", pumpData.analogInput2outRange);
                    updateIntent.putExtra("psuExtTempSensor", pumpData.psuExtTempSensor);
                    updateIntent.putExtra("psuIntTempSensor", pumpData.psuIntTempSensor);
                    updateIntent.putExtra("psuUartNoComm", pumpData.psuUartNoComm);
                    updateIntent.putExtra("psuUartCrcFailed", pumpData.psuUartCrcFailed);
                    updateIntent.putExtra("psuChargingFailed", pumpData.psuChargingFailed);
                    updateIntent.putExtra("psuWeakGrid", pumpData.psuWeakGrid);
                    updateIntent.putExtra("psuOverTempShutDown", pumpData.psuOverTempShutDown);
                    updateIntent.putExtra("psuPhaseMissing", pumpData.psuPhaseMissing);
                    updateIntent.putExtra("mpptOverTemp", pumpData.mpptOverTemp);
                    updateIntent.putExtra("mpptTempSensorError", pumpData.mpptTempSensorError);
                    updateIntent.putExtra("mpptLedCommError", pumpData.mpptLedCommError);
                    updateIntent.putExtra("mpptWrongVoltage", pumpData.mpptWrongVoltage);
                    updateIntent.putExtra("mpptOverCurrent", pumpData.mpptOverCurrent);
                    updateIntent.putExtra("igbtOvertemp", pumpData.igbtOvertemp);
                    updateIntent.putExtra("igbtOverCurrent", pumpData.igbtOverCurrent);
                    updateIntent.putExtra("actualPSUIrrlimit", pumpData.psuIrrlimit);
                    updateIntent.putExtra("batteryModeControl", pumpData.batteryModeControl);

                    updateIntent.putExtra("minSpeedWaitFlag", pumpData.minSpeedWaitFlag);
                    updateIntent.putExtra("irradiationOutRange", pumpData.irradiationOutRange);
                    updateIntent.putExtra("commutationLost", pumpData.commutationLost);

                    updateIntent.putExtra("barometricSensorError", pumpData.barometricSensorError);
                    updateIntent.putExtra("highVoltage", pumpData.highVoltage);
                    updateIntent.putExtra("binaryOutputActive", pumpData.binaryOutputActive);
                    updateIntent.putExtra("atmosphericValue", pumpData.atmoPressure);

                    updateIntent.putExtra("shortCircuitMotorCable", pumpData.shortCircuitMotorCable);
                    updateIntent.putExtra("waterDetection", pumpData.waterDetection);

                    updateIntent.putExtra("differentialValue", pumpData.differentialValue);

                    updateIntent.putExtra("psuPermanentlyOff", pumpData.psuPermanentlyOff);

                    updateIntent.putExtra("actualPwmTemp", pumpData.pwmTemp);
                    updateIntent.putExtra("actualPwmOverCurrentShutdown", pumpData.pwmOverCurrentShutDown);
                    updateIntent.putExtra("actualVoltageMeasurementMismatch", pumpData.voltageMeasurementMismatch);
                    updateIntent.putExtra("actualMpptOverCurrentShutdown", pumpData.mpptOverCurrentShutDown);
                    updateIntent.putExtra("actualInternalPowerSupplyFault", pumpData.intPowerSupplyFault);

                    // error flags of the PWM board
                    updateIntent.putExtra("actualAcCurrentSensorOffsetFault", pumpData.acCurrentSensorFault);
                    updateIntent.putExtra("actualRisoLow", pumpData.risoLow);
                    updateIntent.putExtra("actualMotorPhaseDisconnected", pumpData.motorPhaseDisconnected);
                    updateIntent.putExtra("actualPwmBoardFault", pumpData.pwmBoardFault);
                    updateIntent.putExtra("actualPwmCommError", pumpData.pwmCommError);
                    updateIntent.putExtra("actualPowerStageError", pumpData.powerStageError);
                    updateIntent.putExtra("actualDcCurrentSensorError", pumpData.dcCurrentSensorError);
                    updateIntent.putExtra("actualExtFanError", pumpData.extFanError);
                    updateIntent.putExtra("actualIntFanError", pumpData.intFanError);

                    // actual data hints
                    updateIntent.putExtra("analogInput1outRangeHint", pumpData.analogInput1outRangeHint);
                    updateIntent.putExtra("analogInput2outRangeHint", pumpData.analogInput2outRangeHint);

                    // leasing mode
                    updateIntent.putExtra("leasingTimeLeftInSecond", pumpData.leasingTimeLeftInSecond);
                    updateIntent.putExtra("permCurrentSwitchOff", pumpData.permCurrentSwitchOff);
                    updateIntent.putExtra("leasingModeFlag", pumpData.leasingModeFlag);

                    // While not programming, each data set triggers a follow-up. Protocol 2 sends
                    // a flash data request chosen by class, and older protocols send the
                    // three-byte heartbeat through the shared buffer.
                    if (programmingActive >= 1) {
                        Log.i(TAG, "handleMessage: programmingActive");
                    } else {
                        if (deviceSettings.getProtocolVersion() == 2) {
                            switch (deviceSettings.getDeviceClass()) {
                                case 3:
                                    try {
                                        protocolOutputStreamV2.sendShortMessageBluetooth(23);
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Request for flash data : " + ex.getMessage(), ex);
                                    }
                                    break;
                                case 4:
                                    try {
                                        protocolOutputStreamV2.sendShortMessageBluetooth(73);
                                    } catch (Exception ex) {
                                        Log.e(TAG, "Request for flash data : " + ex.getMessage(), ex);
                                    }
                                    break;
                            }
                        } else {
                            sendHeartBeatByte[0] = (byte) (0xFE);
                            sendHeartBeatByte[1] = (byte) (0x14);
                            sendHeartBeatByte[2] = (byte) (0xFE);
                            try {
                                mService.send(sendHeartBeatByte);
                                Log.d(TAG, "Heartbeat sent");
                            } catch (Exception ex) {
                                Log.e(TAG, "Exception : " + ex.getMessage(), ex);
                            }
                        }
                    }
                    // Sent even while programming, so listening screens keep receiving live
                    // values.
                    sendBroadcast(updateIntent);
                    break;
                // These three cases merge the message bundle into extras and broadcast all of
                // extras. The merged keys stay in extras and reach later screens.
                case RUNNING_TIME_MESSAGE:
                    // broadcast
                    Intent runningTimeMsgIntent = new Intent();
                    runningTimeMsgIntent.setAction("actualRunningTime");
                    extras.putAll((Bundle) msg.obj);
                    runningTimeMsgIntent.putExtras(extras);
                    sendBroadcast(runningTimeMsgIntent);
                    break;
                case ERRORLIST:
                    // broadcast
                    Intent errorIntent = new Intent();
                    errorIntent.setAction("errorList");
                    extras.putAll((Bundle) msg.obj);
                    errorIntent.putExtras(extras);
                    sendBroadcast(errorIntent);
                    break;
                case LEASING_CODE_RESULT:
                    // broadcast
                    Intent leasingIntent = new Intent();
                    leasingIntent.setAction("leasingCode");
                    extras.putAll((Bundle) msg.obj);
                    leasingIntent.putExtras(extras);
                    sendBroadcast(leasingIntent);
                    break;
                // msg.obj is one byte from the bootloader. programmingActive decides how it is
                // read, bytes other than those tested are ignored, and nothing happens in state 0.
                case PROGRAMMING:
                    // bootloader answers while programming
                    if (programmingActive >= 1) {
                        switch (programmingActive) {
                            case 6:
                                //In this case, the last bootloader ACK from the device (06) has been received
                                byte result = (byte) msg.obj;
                                if (result == 0x06) {
                                    Log.d("debug", "final ACK received");
                                    programmingActive = 0;
                                    progProgress.setProgress(progProgress.getMax());
                                    showResult();
                                } else if (result == 0x15) {
                                    Log.e("debug", "final NAK received -> something went wrong");
                                }
                                break;
                            // After the last packet, an ACK sends the closing byte through
                            // firmwareUpdateStep5 and a NAK sends the same packet again.
                            case 5:
                                //The last firmware data packet has been sent
                                byte ack = (byte) msg.obj;
                                if (ack == 0x06) {
                                    //data has been received in a valid form
                                    //now send the final ACK
                                    firmwareUpdateStep5();
                                } else if (ack == 0x15) {
                                    //data was false
                                    //resend the last firmware packet
                                    firmwareUpdateStep4(globalDataPointer);
                                }
                                break;
                            // The remaining count drops by 128 per ACK. With a 300-byte image it
                            // goes 300, 172, 44; once it is 128 or less, the next ACK still
                            // advances the pointer, sends that packet and moves to state 5.
                            case 4:
                                //A data packet has been sent, receive response
                                byte packetResult = (byte) msg.obj;
                                if (packetResult == 0x06) {
                                    //in case of an ACK, send next packet
                                    repeatCounter = 0;
                                    if (bytesReadTotally > 128) {
                                        bytesReadTotally = bytesReadTotally - 128;
                                        globalDataPointer++;
                                    } else {
                                        globalDataPointer++;
                                        programmingActive = 5;
                                    }
                                    firmwareUpdateStep4(globalDataPointer);
                                    try {
                                        // Each step is 3000 divided by the number of full packets,
                                        // times the next packet number; 64000 bytes give 500
                                        // packets and 6 per step. An image under 128 bytes divides
                                        // by zero here, which the catch absorbs.
                                        progProgress.setProgress((progProgress.getMax() / (bytesRead / 128)) * (globalDataPointer + 1));
                                    } catch (ArithmeticException e) {
                                        Log.e(TAG, "Cannot devide by zero: " + e.getMessage(), e);
                                    }
                                } else if (packetResult == 0x15) {
                                    //in case of a NAK, send previous packet again
                                    repeatCounter++;
                                    // Up to nine repeats per packet are allowed. The tenth NAK in
                                    // a row ends programming with the failure toast.
                                    if (repeatCounter < 10)
                                        firmwareUpdateStep4(globalDataPointer);
                                    else {
                                        //if 10 times not successful: abort programming
                                        programmingActive = 0;
                                        Log.e(TAG, "foo: if 10 times not successful: abort programming");
                                        showFailure();
                                    }
                                }
                                break;
                            // The first 0x15 starts loading and sending the image; other bytes
                            // leave the state unchanged.
                            case 3:
                                //Waiting for NACK, then send the next packets
                                byte nackNulList = (byte) msg.obj;
                                if (nackNulList == 0x15) {
                                    //Valid NACK received, now sending packets
                                    firmwareUpdateStep3();
                                }
                                break;
                            // Only a byte equal to magicByte advances the state, and the bar turns
                            // determinate at that point.
                            case 2:
                                //The init bytes have been sent, waiting for the magicByte
                                byte magicByteResponse = (byte) msg.obj;

                                if (magicByteResponse == magicByte) {
                                    //Valid magic byte received, go to the next step
                                    progProgress.setIndeterminate(false);
                                    firmwareUpdateStep2();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Settings from the pump: the firmware counts as present, the bundle is merged
                // into extras, and the password button is enabled for newer data-module versions.
                // Usable settings with a correct clock, or in leasing mode, finish the wait. A
                // clock more than 900 seconds off opens the installation settings with time sync
                // for the listed roles and ADMIN passwords. Unusable settings open them for those
                // users and USER passwords, and show a hint otherwise.
                case SETTINGS:
                    hasFirmware = true;
                    // Progressbar settings receive
                    DeviceSettings deviceSettings = DeviceSettings.getInstance();
                    // The local deviceSettings declared above shadows the field for the rest of
                    // the switch block; both come from DeviceSettings.getInstance.
                    extras.putAll((Bundle) msg.obj);
                    titleTextView.setText(deviceSettings.getPumpName());

                    profile = PumpDatabases.getProfile(deviceSettings.getPumpNo());

                    Log.i("time difference", " " + extras.getInt("timeDifference"));
                    Log.i("PUMP NUMBER", " " + deviceSettings.getPumpNo());
                    Log.i("time corruption", " " + extras.getBoolean("time_corrupt"));

                    // Leasing modes 1 and 2 skip the clock check. puffer is true when the settings
                    // are usable and the pump clock differs by more than 900 seconds either way:
                    // 1000 or -1000 qualify, 900 does not.
                    int leasingMode = deviceSettings.getLeasingModeValue();
                    boolean isLeasingMode = (leasingMode == 1 || leasingMode == 2);

                    // pump time differs by more than 15 minutes
                    boolean puffer = !extras.getBoolean("pump_settings_corrupt") &&
                            deviceSettings.getPumpNo() != 0 &&
                            profile != null &&
                            !extras.getBoolean("time_corrupt") &&
                            (extras.getInt("timeDifference") > 900 || extras.getInt("timeDifference") < -900);

                    // Class 3 from data-module 4.3 and class 4 from 1.41 enable the password
                    // button; exactly 4.3 or 1.41 already qualify.
                    if (deviceSettings.getDeviceClass() == 3) {
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.3) {
                            passwordConfig.setEnabled(true);
                            passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorLorentzBlue)));
                        }
                    } else if (deviceSettings.getDeviceClass() == 4) {
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.41) {
                            passwordConfig.setEnabled(true);
                            passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorLorentzBlue)));
                        }
                    }
                    if (!extras.getBoolean("pump_settings_corrupt") &&
                            deviceSettings.getPumpNo() != 0 &&
                            profile != null &&
                            !extras.getBoolean("time_corrupt")) {
                        //synchronize time and profile dialog
                        if (isLeasingMode || !puffer) {
                            // Usable settings with a correct clock, or leasing mode: the download
                            // button is enabled, the counter starts the tile wait, the subtitle is
                            // refreshed, and a pending new-dashboard request is used up.
                            BaseUtils.enableButton(Dashboard.this, downloadStoredDataButton);
                            //Set progressbars
                            newDashProgress.setIndeterminate(false);
                            actualDataProgress.setIndeterminate(false);
                            systemProgress.setIndeterminate(false);
                            controlProgress.setIndeterminate(false);
                            featuresProgress.setIndeterminate(false);
                            settingsProgressCounter++;
                            newDashProgress.setProgress(settingsProgressCounter);
                            actualDataProgress.setProgress(settingsProgressCounter);
                            systemProgress.setProgress(settingsProgressCounter);
                            controlProgress.setProgress(settingsProgressCounter);
                            featuresProgress.setProgress(settingsProgressCounter);
                            // reload the pump profile
                            profile = PumpDatabases.getProfile(deviceSettings.getPumpNo());
                            // refresh title
                            if (profile != null) {
                                titleAddTextView.setText(profile.getPumpController() + " " + profile.getPumpType() + "-" + profile.getPump());
                            } else {
                                titleAddTextView.setText("");
                            }
                            // open the new dashboard
                            if (sharedPreferencesHelper.getBoolean("open_new_dashboard", false)) {
                                sharedPreferencesHelper.putBoolean("open_new_dashboard", false);
                                startNewDash();
                            }
                        } else if (sharedPreferencesHelper.getInt("userRole", 5) != Global.userrole.PARTNERTECH.ordinal() &&
                                sharedPreferencesHelper.getInt("userRole", 5) != Global.userrole.LORENTZTECH.ordinal() &&
                                sharedPreferencesHelper.getInt("userRole", 5) != Global.userrole.PARTNERNORMAL.ordinal() &&
                                sharedPreferencesHelper.getInt("userRole", 5) != Global.userrole.LORENTZNORMAL.ordinal() &&
                                sharedPreferencesHelper.getInt("settings_pump_pw_type", Global.password_group.GUEST.ordinal()) != Global.password_group.ADMIN.ordinal()) {
                            //Set progressbars
                            newDashProgress.setIndeterminate(false);
                            actualDataProgress.setIndeterminate(false);
                            systemProgress.setIndeterminate(false);
                            controlProgress.setIndeterminate(false);
                            featuresProgress.setIndeterminate(false);
                            settingsProgressCounter++;
                            newDashProgress.setProgress(settingsProgressCounter);
                            actualDataProgress.setProgress(settingsProgressCounter);
                            systemProgress.setProgress(settingsProgressCounter);
                            controlProgress.setProgress(settingsProgressCounter);
                            featuresProgress.setProgress(settingsProgressCounter);
                            // reload the pump profile
                            profile = PumpDatabases.getProfile(deviceSettings.getPumpNo());
                            // refresh title
                            if (profile != null) {
                                titleAddTextView.setText(profile.getPumpController() + " " + profile.getPumpType() + "-" + profile.getPump());
                            } else {
                                titleAddTextView.setText("");
                            }
                            // On this path the new dashboard opens only for class 3 from 4.3 or
                            // class 4 from 1.41; other classes open it whenever it is requested.
                            if (deviceSettings.getDeviceClass() == 3) {
                                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.3) {
                                    // open the new dashboard
                                    if (sharedPreferencesHelper.getBoolean("open_new_dashboard", false)) {
                                        sharedPreferencesHelper.putBoolean("open_new_dashboard", false);
                                        startNewDash();
                                    }
                                }
                            } else if (deviceSettings.getDeviceClass() == 4) {
                                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.41) {
                                    // open the new dashboard
                                    if (sharedPreferencesHelper.getBoolean("open_new_dashboard", false)) {
                                        sharedPreferencesHelper.putBoolean("open_new_dashboard", false);
                                        startNewDash();
                                    }
                                }
                            } else {
                                // open the new dashboard
                                if (sharedPreferencesHelper.getBoolean("open_new_dashboard", false)) {
                                    sharedPreferencesHelper.putBoolean("open_new_dashboard", false);
                                    startNewDash();
                                }
                            }
                        } else {
                            // open the installation settings with time synchronization
                            extras.putBoolean("synchronizeTime", true);
                            // synchronizeTime set in extras is carried by startSystem, comes back
                            // in the result extras, and makes the next sendSettings fill the time
                            // bytes.
                            startSystem();
                            dashboardScreen.setVisibility(View.VISIBLE);
                            checkPwdLinearLayout.setVisibility(View.GONE);
                            sharedPreferencesHelper.putBoolean("open_new_dashboard", false);
                        }
                    } else {
                        // Unusable settings: the dashboard is shown, any pending new-dashboard
                        // request is dropped, and the user's role or password group decides
                        // between the installation settings and the hint dialog.
                        dashboardScreen.setVisibility(View.VISIBLE);
                        checkPwdLinearLayout.setVisibility(View.GONE);
                        sharedPreferencesHelper.putBoolean("open_new_dashboard", false);
                        if (sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.PARTNERTECH.ordinal() ||
                                sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.LORENTZTECH.ordinal() ||
                                sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.PARTNERNORMAL.ordinal() ||
                                sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.LORENTZNORMAL.ordinal() ||
                                sharedPreferencesHelper.getInt("settings_pump_pw_type", Global.password_group.GUEST.ordinal()) == Global.password_group.ADMIN.ordinal()) {
                            // open the installation settings with time synchronization
                            extras.putBoolean("synchronizeTime", true);
                            startSystem();
                        } else if (sharedPreferencesHelper.getInt("settings_pump_pw_type", Global.password_group.GUEST.ordinal()) == Global.password_group.USER.ordinal()) {
                            // open the installation settings with time synchronization
                            extras.putBoolean("synchronizeTime", true);
                            startSystem();
                        } else {
                            // show dialog for setting time and profile
                            showSetSettingsHint();
                        }
                    }
                    break;
                // Posted by the demo animation thread once the bar reaches 100.
                case UPDATESIMULATION:
                    showResult();
                    break;
                // Lets a waiting FirmwareWaitingTask finish its poll loop and send the init bytes.
                case PUMP_STOP_READY:
                    bFirmwareUpdate = true;
                    break;
            }
        }
    };

    /**
     * DEMO counts as online in extras but never binds a service, so mService stays null in that
     * state.
     */
    private enum OnlineStatus {
        CONNECTING, CONNECTED, DISCONNECTED, DEMO
    }

    // receiving firmware update response
    private class FirmwareWaitingTask extends AsyncTask<Void, Void, String> {
        // timeout after 15 sec
        private int waitCount = 300;

        /**
         * Polls every 50 ms for up to 300 rounds, about 15 seconds, until PUMP_STOP_READY sets
         * bFirmwareUpdate. It returns "success" after a timeout too. Only a missing service
         * cancels the task, and AsyncTask then calls onCancelled instead of onPostExecute.
         */
        @Override
        protected String doInBackground(Void... params) {
            while (!bFirmwareUpdate && waitCount > 0) {
                try {
                    waitCount--;
                    Thread.sleep(50);
                    if (mService != null) {
                        continue;
                    }
                    // stop the waiting task
                    firmwareWaitingTask.cancel(true);
                    // cancel programmingActive
                    programmingActive = 0;
                    break;
                } catch (Exception ex) {
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
            return "success";
        }

        @Override
        protected void onPostExecute(String s) {
            // Sends the magic byte six times and waits in state 2, the same as the direct path in
            // firmwareUpdateStep1; without a service, programming is reset to 0.
            if (s.equals("success")) {
                if (mService != null) {
                    deviceSettings.setProtocolVersion(1);
                    mService.sendBootloader(sendInitByte);
                    mService.sendBootloader(sendInitByte);
                    mService.sendBootloader(sendInitByte);
                    mService.sendBootloader(sendInitByte);
                    mService.sendBootloader(sendInitByte);
                    mService.sendBootloader(sendInitByte);
                    programmingActive = 2;
                } else {
                    programmingActive = 0;
                }

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Sends protocol-2 short message 1 every 4 seconds until sendHeartbeat is cleared.
     * onPreExecute sets the flag on the main thread before the loop starts, so a clear issued just
     * before execute is overwritten.
     */
    private class SendHeartbeatTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            sendHeartbeat = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (sendHeartbeat) {
                try {
                    Log.i(TAG, "Send Pump Heartbeat");
                    // A failed send is logged and the loop goes on with the next round.
                    protocolOutputStreamV2.sendShortMessageBluetooth(1);
                    Thread.sleep(4000);
                } catch (Exception ex) {
                    Log.e(TAG, "Send Heartbeat Exception: " + ex.getMessage(), ex);
                }
            }
            return null;
        }

    }

    // check firmware version
    private class CheckFirmwareTask extends AsyncTask<Void, Void, String> {
        // timeout after 5 sec
        private int retries = 50;

        /**
         * Checks every 100 ms for up to 50 rounds, about 5 seconds. It returns "cancel" as soon as
         * settings arrived, the firmware hint or password dialog appeared, or extras no longer
         * says online.
         */
        @Override
        protected String doInBackground(Void... params) {
            // stop waiting as soon as the settings or a status message arrived
            while (retries > 0) {
                if (hasFirmware || isFirmUpdateHintShow || !extras.getBoolean("onlineStatus") || isPasswordDialogShow) {
                    return "cancel";
                }
                try {
                    retries--;
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
            return "proceed";
        }

        @Override
        protected void onPostExecute(String s) {
            // After a full wait, classes 3 and 4 go straight to the update screen flagged
            // noProperFirmware. Other classes do so only for the five listed roles; everyone else
            // gets a notice whose OK button leaves the screen.
            if (s.equals("proceed")) {
                if (deviceSettings.getDeviceClass() == 4
                        || deviceSettings.getDeviceClass() == 3) {
                    Log.i(TAG, "CheckFirmwareTask onPostExecute: Global.NO_PROPER_FIRMWARE");
                    // go to firmware update page
                    extras.putBoolean("noProperFirmware", true);
                    startFirmupdate();
                } else if (sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.PARTNERTECH.ordinal() ||
                        sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.LORENTZTECH.ordinal() ||
                        sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.PARTNERNORMAL.ordinal() ||
                        sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.LORENTZNORMAL.ordinal() ||
                        sharedPreferencesHelper.getInt("userRole", 5) == Global.userrole.CUSTOMERTECH.ordinal()) {
                    Log.i(TAG, "CheckFirmwareTask onPostExecute: rights ok, go to firmware update page automatically, Global.NO_PROPER_FIRMWARE");
                    // start direct firmware update
                    extras.putBoolean("noProperFirmware", true);
                    startFirmupdate();
                } else {
                    Log.i(TAG, "CheckFirmwareTask onPostExecute: " + "no rights else go back");
                    // give a hint and go back
                    AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
                    builder.setTitle(R.string.firm_title);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.button_ok, (arg0, arg1) -> goBack());
                    builder.setMessage(getString(R.string.dash_hint22));
                    AlertDialog alert = builder.create();
                    DialogHelper.showDialogWithCheck(Dashboard.this, alert);
                }
            } else {
                // Clearing the flag keeps the PROGRAMM_FIRMWARE result from closing the screen
                // when no file was chosen.
                extras.putBoolean("noProperFirmware", false);
            }
        }
    }

    /**
     * password dialog
     */
    private void showPasswordDialog() {
        // Prefills name and password from the preferences. OK stores both and maps the name to a
        // password group with an exact, case-sensitive match: "Admin" is ADMIN, "User" is USER,
        // anything else GUEST. It then shows the loading view, stops the heartbeat and sends the
        // group. Cancel disconnects and leaves.
        isPasswordDialogShow = true;
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // create password dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") final View viewInflated = inflater.inflate(R.layout.password_layout, null, false);
        username_text = viewInflated.findViewById(R.id.username_text);
        username_text.setText(sharedPreferencesHelper.getString("settings_username", ""));
        username_text.setSelection(username_text.getText().length());
        password = viewInflated.findViewById(R.id.password_text);
        password.setText(sharedPreferencesHelper.getString("settings_pump_pw", ""));
        password.setSelection(Objects.requireNonNull(password.getText()).length());
        builder.setView(viewInflated)
                .setTitle(getString(R.string.password_hint10))
                .setMessage(getString(R.string.password_hint11))
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    sharedPreferencesHelper.putString("settings_username", username_text.getText().toString());
                    switch (username_text.getText().toString()) {
                        case "Admin":
                            sharedPreferencesHelper.putInt("settings_pump_pw_type", Global.password_group.ADMIN.ordinal());
                            break;
                        case "User":
                            sharedPreferencesHelper.putInt("settings_pump_pw_type", Global.password_group.USER.ordinal());
                            break;
                        case "Guest":
                        default:
                            sharedPreferencesHelper.putInt("settings_pump_pw_type", Global.password_group.GUEST.ordinal());
                            break;
                    }
                    sharedPreferencesHelper.putString("settings_pump_pw", password.getText().toString());
                    showLoadingScreen();
                    sendHeartbeat = false;
                    requestPWInformation();
                })
                .setNegativeButton(R.string.button_cancel,
                        (dialog, which) -> {
                            setOnlineStatus(OnlineStatus.DISCONNECTED);
                            goBack();
                        });
        AlertDialog passwordDialog = builder.create();
        passwordDialog.show();
    }

    /**
     * request password role information
     */
    private void requestPWInformation() {
        // Sends long message 90 with one byte, the stored password group ordinal, which defaults
        // to GUEST. Only classes 3 and 4 send anything, and failures are only logged.
        Log.i(TAG, "Request for password message is sent");
        byte[] data;
        try {
            int deviceClass = deviceSettings.getDeviceClass();
            // Other device classes send no request, so no PASSWORD_CORRECT follows from this call
            // for them.
            if (deviceClass == 3 || deviceClass == 4) {
                // get password type from sp
                int userNameInSp = sharedPreferencesHelper.getInt("settings_pump_pw_type", Global.password_group.GUEST.ordinal());
                data = new byte[1];
                // Set password type value in byte array
                data[0] = (byte) userNameInSp;
                // send password type
                protocolOutputStreamV2.sendLongMessageBluetooth(90, data);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.getMessage(), ex);
        }
    }

    /**
     * password dialog progress bar
     */
    private void showLoadingScreen() {
        // Hides the dashboard behind the password check view with its spinner; the handler's
        // password and settings cases switch back.
        dashboardScreen.setVisibility(View.GONE);
        checkPwdLinearLayout.setVisibility(View.VISIBLE);
        pwdProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * dashboard button
     */
    private final View.OnClickListener newDashOnClickListener = view -> startNewDash();
    /**
     * The tile listeners only forward to the start methods; locking is done through each layout's
     * clickable flag.
     */
    private final View.OnClickListener actualOnClickListener = view -> startActual();
    private final View.OnClickListener storedDataOnClickListener = view -> handleStoredDataClicked();
    private final View.OnClickListener storedDataTextViewOnClickListener = view -> handleStoredDataClicked();
    /**
     * Every click turns the data bar indeterminate. While CONNECTED, the four stored timestamps
     * for this MAC address go to the stream before stored data is requested. The button label then
     * decides between start and stop: start locks the firmware tile and shows the download texts,
     * stop releases the tile and resets the button.
     */
    private final View.OnClickListener storedDataDownloadOnClickListener = view -> {
        // activate indeterminate state
        dataProgress.setIndeterminate(true);
        // send request for stored data if online / connected
        if (OnlineStatus.CONNECTED == onlineStatus) {
            // read existing time stamps from database
            int timeStamp0, timeStamp1, timeStamp2, timeStamp3;
            String macAddress = extras.getString("BTMacAddress", "");
            Log.i(TAG, "macAddress: " + macAddress);
            // retrieve timestamps of stored data as indication of last data read from pump
            timeStamp0 = db.queryNumber("connectionsV2", "timestamp_0", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"});
            timeStamp1 = db.queryNumber("connectionsV2", "timestamp_1", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"});
            timeStamp2 = db.queryNumber("connectionsV2", "timestamp_2", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"});
            timeStamp3 = db.queryNumber("connectionsV2", "timestamp_3", new String[]{"BTMacAddress"}, new String[]{"'" + macAddress + "'"});

            protocolOutputStreamV2.refreshStoredDataDate(timeStamp0, timeStamp1, timeStamp2, timeStamp3);
            protocolOutputStreamV2.requestStoredData();
        }
        // start or stop the download depending on the button label; the firmware update is locked while downloading
        if (getString(R.string.settings_hint15).equals(downloadStoredDataButton.getText().toString())) {
            // set label of the button text to stop download
            downloadStoredDataButton.setText(R.string.stop);
            getService().setStopDownloadStoredData(false);
            firmUpdateHeader.setTextColor(colorLorentzGrey);
            firmUpdateLayout.setClickable(false);
            // activate text view to display the current downloaded data block and the extra data text
            dataText.setVisibility(View.VISIBLE);
            dataText.setText(R.string.preparing_stored_data_download);
            extraDataText.setVisibility(View.VISIBLE);
            extraDataText.setText("");
        } else {
            // The stop branch releases the firmware tile; resetDownloadButton asks the service to
            // stop the download.
            firmUpdateHeader.setTextColor(colorLorentzBlue);
            firmUpdateLayout.setClickable(true);
            resetDownloadButton();
        }
    };
    private final View.OnClickListener systemOnClickListener = view -> startSystem();
    private final View.OnClickListener controlOnClickListener = view -> startOperations();
    private final View.OnClickListener featuresOnClickListener = view -> startFeatures();
    private final View.OnClickListener firmwareUpdateOnClickListener = view -> startFirmupdate();
    private final View.OnClickListener debugViewOnClickListener = view -> startDebugView();
    private final View.OnClickListener backOnClickListener = view -> {
        goBack();
        finish();
    };
    /**
     * A toggle driven by the online flag in extras. When online, it disconnects and shows a toast.
     * When offline, it connects like onCreate, first asking to enable Bluetooth when it is off.
     */
    private final View.OnClickListener connectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Start bluetooth services & scanning
            if (extras.getBoolean("onlineStatus")) {
                setOnlineStatus(OnlineStatus.DISCONNECTED);
                BaseUtils.showToast(Dashboard.this, getString(R.string.dash_hint17), Toast.LENGTH_SHORT);
            } else {
                // Device does not support Bluetooth
                if (mBluetoothAdapter == null) {
                    Log.e(TAG, "Device does not support Bluetooth");
                } else if (!mBluetoothAdapter.isEnabled()) {
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Global.connectionCode.ENABLE_BT.ordinal());
                } else {
                    setOnlineStatus(OnlineStatus.CONNECTING);
                }
            }
        }
    };
    /**
     * Opens the password configuration only while extras says online; otherwise the button greys
     * and disables itself.
     */
    private final View.OnClickListener passwordConfigOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (extras.getBoolean("onlineStatus")) {
                passwordConfig.setEnabled(true);
                passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorLorentzBlue)));
                startPasswordConfigView();
            } else {
                // disable password Icon button
                passwordConfig.setEnabled(false);
                passwordConfig.setBackground(BaseUtils.tintDrawable(passwordConfig.getBackground(), ColorStateList.valueOf(colorButtonDisabled)));
            }
        }
    };

    /**
     * Static, so other screens can reach the bound service. It returns null before binding and
     * after a disconnect.
     */
    public static Bluetooth getService() {
        return mService;
    }

    /**
     * binds the Bluetooth service and shows the connecting state
     */
    private void connectingFunction() {
        // Starts the services
        Intent startIntent = new Intent(this, Bluetooth.class);

        // The four stored timestamps for this pump are put into extras before the extras are
        // copied into the service intent, then logged.
        extras.putInt("timeStamp0", db.queryNumber("connectionsV2", "timestamp_0", new String[]{"BTMacAddress"}, new String[]{"'" + extras.getString("BTMacAddress") + "'"}));
        extras.putInt("timeStamp1", db.queryNumber("connectionsV2", "timestamp_1", new String[]{"BTMacAddress"}, new String[]{"'" + extras.getString("BTMacAddress") + "'"}));
        extras.putInt("timeStamp2", db.queryNumber("connectionsV2", "timestamp_2", new String[]{"BTMacAddress"}, new String[]{"'" + extras.getString("BTMacAddress") + "'"}));
        extras.putInt("timeStamp3", db.queryNumber("connectionsV2", "timestamp_3", new String[]{"BTMacAddress"}, new String[]{"'" + extras.getString("BTMacAddress") + "'"}));

        Log.d("TIME_STAMP_0", ":  " + extras.getInt("timeStamp0"));
        Log.d("TIME_STAMP_1", ":  " + extras.getInt("timeStamp1"));
        Log.d("TIME_STAMP_2", ":  " + extras.getInt("timeStamp2"));
        Log.d("TIME_STAMP_3", ":  " + extras.getInt("timeStamp3"));

        // onlineStatus is removed before copying, so the service intent lacks it. The flag stays
        // unset in extras until CONNECTED or DISCONNECTED writes it, and CheckFirmwareTask and
        // LOST read it as false until then.
        extras.remove("onlineStatus");
        startIntent.putExtras(extras);
        startIntent.putExtra("BTMacAddress", extras.getString("BTMacAddress"));
        // Binding service
        bindService(startIntent, mConnection, Context.BIND_AUTO_CREATE);

        // Process the widgets
        newDashText.setText(R.string.dash_hint7);
        // Every tile is locked and greyed with the dash_hint7 text, and the download button
        // disabled, until settings arrive.
        actualText.setText(R.string.dash_hint7);
        dataText.setText(R.string.dash_hint7);
        systemText.setText(R.string.dash_hint7);
        controlText.setText(R.string.dash_hint7);
        featuresText.setText(R.string.dash_hint7);

        newDashText.setVisibility(View.VISIBLE);
        actualText.setVisibility(View.VISIBLE);
        dataText.setVisibility(View.VISIBLE);
        extraDataText.setVisibility(View.GONE);
        systemText.setVisibility(View.VISIBLE);
        controlText.setVisibility(View.VISIBLE);
        featuresText.setVisibility(View.VISIBLE);
        newDashLayout.setClickable(false);
        actualLayout.setClickable(false);
        storedDataLayout.setClickable(false);
        systemLayout.setClickable(false);
        controlLayout.setClickable(false);
        featuresLayout.setClickable(false);
        dataHeaderTextView.setTextColor(colorLorentzGrey);
        BaseUtils.disableButton(this, downloadStoredDataButton);

        firmUpdateHeader.setTextColor(colorLorentzGrey);
        firmUpdateLayout.setClickable(false);
        debugViewHeader.setTextColor(colorLorentzGrey);
        debugViewLayout.setClickable(false);

        newDashHeader.setTextColor(colorLorentzGrey);
        actualHeader.setTextColor(colorLorentzGrey);
        systemHeader.setTextColor(colorLorentzGrey);
        controlHeader.setTextColor(colorLorentzGrey);
        featuresHeader.setTextColor(colorLorentzGrey);
    }

    /**
     * When binding succeeds, the static mService is set and registered for data-set names before
     * connectDevice starts the Bluetooth connection, so those steps must stay in this order.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to the Bluetooth service, cast the IBinder and get the service instance
            Bluetooth.LocalBinder binder = (Bluetooth.LocalBinder) service;
            mService = binder.getService();
            mService.setLastDataSetListener(Dashboard.this);
            mBound = true;
            connectDevice();
        }

        // Only clears mBound; mService keeps its last value until the disconnect path clears it.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * Static, so every Dashboard instance and every caller of getService share it. The
     * DISCONNECTED path stops the service and resets this to null.
     */
    private static Bluetooth mService = null;
}
