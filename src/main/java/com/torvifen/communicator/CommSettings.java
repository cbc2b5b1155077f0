/*
 * Shows a Communicator's current settings (name, network operator mode with MCC/MNC, connection
 * retry and APN) and returns the edited values to the caller. The starting intent's extras seed
 * the screen and are reused as the result bundle. Four receivers for "onlineStatus", "commStatus",
 * "commSettings" and "commAPNSettings" fill fields and extras as replies arrive, while a
 * background task keeps a progress dialog up until the settings reply sets a ready flag or about
 * seven seconds pass. Whitelist rights from the database and a superUser preference decide which
 * sections stay visible. Save checks the operator codes in a confirmation dialog, then
 * startCommand writes the "V2Comm..." keys, sets the result and finishes. The order of replies
 * matters: "commStatus" must arrive before "commSettings" for the firmware checks to see its
 * version, and "commSettings" sets the APN option that the "commAPNSettings" reply then displays.
 */
package com.torvifen.communicator;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * All state lives in fields shared by UI callbacks, receivers and the result-building step. Only
 * the progress task's doInBackground runs off the main thread, and it touches only settingsReady
 * and its own counter.
 */
public class CommSettings extends AppCompatActivity {
    private static final String TAG = "CommSettings";

    /**
     * Bundle from the starting intent. Receivers and dialog buttons write into it, and
     * startCommand returns the whole bundle, so keys read at startup also travel back in the
     * result.
     */
    private Bundle extras;
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Set either by settingsReceiver on the main thread or by the progress task after its timeout.
     * It is volatile so the background polling loop sees the main-thread write.
     */
    private volatile boolean settingsReady = false;
    /**
     * Set when the reported firmware parses below 3.11 and never cleared again. It forces the
     * operator spinner into disabled automatic mode and selects the alternative operator help
     * text.
     */
    private boolean updateFirmwareFlag = false;
    /**
     * Last accepted name. The name field falls back to it when edited down to nothing or when its
     * cleanup throws.
     */
    private String commName = "";

    // Network Settings Section
    private Spinner changeNetworkSettingsSpinner;
    private LinearLayout comm_role_commands_change_network_operator;
    private TextView mobileCountryCodeTextView;
    private TextView mobileNetworkCodeTextView;
    private EditText mobileCountryCodeText;
    private EditText mobileNetworkCodeText;
    private TextView actualMccValue;
    private TextView actualMncValue;
    private LinearLayout actualMccLayout;
    private LinearLayout actualMncLayout;
    /**
     * Configured MCC and MNC as reported by the Communicator. settingsReceiver overwrites both,
     * and only manual mode on protocol versions other than 0 and 1 shows them in the edit fields.
     */
    private int mccSetting = 0x0106;
    private int mncSetting = 3;

    // Retry Settings Section
    private LinearLayout retryTitle;
    private CheckBox retryCheckBox;
    private ImageView help_retry_choice;
    private LinearLayout retry_value_layout;
    private EditText retryValueText;
    private TextView retryValueUnit;
    private LinearLayout session_limit_layout;
    private EditText session_limit_value;
    private TextView session_limit_unit;
    private ImageView retry_line;

    /**
     * Retry state as last received. retryValue and retrySessionLimit are the values startCommand
     * falls back to when the fields are hidden or do not hold a number.
     */
    private boolean retrySettings = false;
    private int retryValue = 30;
    private int retrySessionLimit = 0;

    /**
     * Whitelist rights computed in onCreate. settingsReceiver and apnSettingsReceiver apply them
     * again after loading, because loading received values can make rows visible again.
     */
    private boolean networkSettingsRightFlag = false;
    private boolean connectionTimoutRightFlag = false;

    // APN Settings Section
    private CheckBox anpSettingsCheckBox;
    private CheckBox apnAutoCheckBox;
    private CheckBox apnManualCheckBox;
    private ImageView help_apn_choice;
    private ImageView help_apn_auto_choice;
    private ImageView help_apn_manual_choice;
    private LinearLayout apn_value_layout;
    private EditText apnValue;
    private ImageView apn_line;

    /**
     * True when the automatic or the manual APN choice is active. startCommand sends apnName only
     * in that case, and an empty value otherwise.
     */
    private boolean apnSettings = false;
    private String apnName = "";

    /**
     * Comes only from the whitelist bits; unlike the other two rights, the superUser preference is
     * not consulted for it.
     */
    private boolean apnRightFlag = false;

    // General Section
    private ScrollView scrollView;
    private EditText CommNameText;
    private String commFirmware;
    /**
     * Shared settings singleton. Its protocol version decides whether the name is editable, which
     * key the sample rate is read from, and whether the MCC/MNC fields show codes or "-".
     */
    private DeviceSettings deviceSettings;

    // Network Setting onItemSelectedListener
    public class NetworkSettingsOnItemSelectedListener implements
            AdapterView.OnItemSelectedListener {
        /**
         * Position 1 is the second spinner entry, the one with the MCC/MNC fields; any other
         * position hides them. The visible branch repeats the actual-code display of case 1 in
         * loadNetworkSettingsSpinner but leaves the configured code fields as they are.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // On selecting a spinner item
            if (position != 1) {
                mobileCountryCodeTextView.setVisibility(View.GONE);
                mobileNetworkCodeTextView.setVisibility(View.GONE);
                mobileCountryCodeText.setVisibility(View.GONE);
                mobileNetworkCodeText.setVisibility(View.GONE);

                actualMccLayout.setVisibility(View.GONE);
                actualMncLayout.setVisibility(View.GONE);
            } else {
                mobileCountryCodeTextView.setVisibility(View.VISIBLE);
                mobileNetworkCodeTextView.setVisibility(View.VISIBLE);
                mobileCountryCodeText.setVisibility(View.VISIBLE);
                mobileNetworkCodeText.setVisibility(View.VISIBLE);

                actualMccLayout.setVisibility(View.VISIBLE);
                actualMncLayout.setVisibility(View.VISIBLE);

                // Reads the latest actual codes from extras, which actualNetworkSettingsReceiver
                // keeps updated. A missing key reads as 0.
                int MccValue = extras.getInt("commStatusMobileCountryCode");
                int MncValue = extras.getInt("commStatusMobileNetworkCode");
                // Show the actual mcc and mnc in the status area
                if ((MccValue != 0) && (MncValue != 0)) {
                    actualMccValue.setText(String.format(Constant.LOCALE_US,"%03d", MccValue));
                    actualMncValue.setText(String.format(Constant.LOCALE_US,"%02d", MncValue));
                } else {
                    actualMccValue.setText("-");
                    actualMncValue.setText("-");
                }

                // Scrolls to the bottom so the newly shown code fields are in view.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    // Sample Rate Setting onItemSelectedListener
    public class SampleRateOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * When the name field loses focus, every non-ASCII character is removed and commName is
     * restored if nothing is left. Text is then cut to 30 characters (a 35-character entry keeps
     * its first 30) and the result becomes the new commName. This listener is attached only
     * through loadName.
     */
    View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    CommNameText.setText(CommNameText.getText().toString().replaceAll("[^\\p{ASCII}]", ""));
                    // Check the length of the Communicator Name
                    if (CommNameText.getText().length() <= 0)
                        CommNameText.setText(commName);
                    if (CommNameText.getText().toString().length() >= 30) {
                        CommNameText.setText(CommNameText.getText().toString().substring(0, 30));
                    }
                    commName = CommNameText.getText().toString();
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                    CommNameText.setText(commName);
                }
            }
        }
    };

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing focus fires apnValueOnFocusChangeListener, which copies the cleaned APN
            // text into apnName before startCommand reads it. Without this step, an APN typed and
            // saved while the field still has focus would not be sent. That listener exists only
            // after the APN reply has attached it.
            apnValue.clearFocus();
            showWarning();
        }
    };

    private View.OnClickListener backOnClickListener;

    {
        // Closes the screen without calling setResult, so no settings are returned.
        backOnClickListener = v -> finish();
    }

    /**
     * UI Part
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Looks up the views and registers the receivers. It then either loads demo values or
        // starts waiting for the Communicator's replies, and finally applies whitelist rights to
        // section visibility.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_settings);

        // Every later read of extras assumes the intent carried a bundle.
        extras = getIntent().getExtras();

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        Database db = Global.getDb(getApplicationContext());

        deviceSettings = DeviceSettings.getInstance();

        // Register receiver into the Communicator
        IntentFilter onlineFilter = new IntentFilter();
        onlineFilter.addAction("onlineStatus");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within the app. All four
        // receivers registered here are unregistered in onDestroy.
        ContextCompat.registerReceiver(this, connectStateReceiver, onlineFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter CommStatusFilter = new IntentFilter();
        CommStatusFilter.addAction("commStatus");
        ContextCompat.registerReceiver(this, actualNetworkSettingsReceiver, CommStatusFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter CommSettingsFilter = new IntentFilter();
        CommSettingsFilter.addAction("commSettings");
        ContextCompat.registerReceiver(this, settingsReceiver, CommSettingsFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter APNSettingsFilter = new IntentFilter();
        APNSettingsFilter.addAction("commAPNSettings");
        ContextCompat.registerReceiver(this, apnSettingsReceiver, APNSettingsFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // IU Part
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        TextView titleTextView = (TextView) findViewById(R.id.title_tv);

        // Name Section
        CommNameText = (EditText) findViewById(R.id.comm_name_value2);

        // Network Settings Section
        changeNetworkSettingsSpinner = (Spinner) findViewById(R.id.change_network_settings_spinner);
        comm_role_commands_change_network_operator = (LinearLayout) findViewById(R.id.comm_role_commands_change_network_operator);
        mobileCountryCodeTextView = (TextView) findViewById(R.id.mobile_country_code_text);
        mobileNetworkCodeTextView = (TextView) findViewById(R.id.mobile_network_code_text);
        mobileCountryCodeText = (EditText) findViewById(R.id.mobile_country_code_value);
        mobileNetworkCodeText = (EditText) findViewById(R.id.mobile_network_code_value);

        // add actual mcc mnc
        actualMccValue = (TextView) findViewById(R.id.Act_mcc_value);
        actualMncValue = (TextView) findViewById(R.id.Act_mnc_value);
        actualMccLayout = (LinearLayout) findViewById(R.id.ActMCCLine);
        actualMncLayout = (LinearLayout) findViewById(R.id.ActMNCLine);

        // Retry Settings Section
        retryTitle = (LinearLayout) findViewById(R.id.retry_title);
        retryCheckBox = (CheckBox) findViewById(R.id.retry_checkbox);
        help_retry_choice = (ImageView) findViewById(R.id.help_retry_choice);
        retry_value_layout = (LinearLayout) findViewById(R.id.retry_value_layout);
        retryValueText = (EditText) findViewById(R.id.set_retry_value);
        retryValueUnit = (TextView) findViewById(R.id.set_retry_unit);
        session_limit_layout = (LinearLayout) findViewById(R.id.session_limit_layout);
        session_limit_value = (EditText) findViewById(R.id.session_limit_value);
        session_limit_unit = (TextView) findViewById(R.id.session_limit_unit);
        retry_line = (ImageView) findViewById(R.id.retry_line);

        // APN Settings Section
        anpSettingsCheckBox = (CheckBox) findViewById(R.id.apn_checkbox);
        apnAutoCheckBox = (CheckBox) findViewById(R.id.apn_auto_checkbox);
        apnManualCheckBox = (CheckBox) findViewById(R.id.apn_manual_checkbox);
        help_apn_choice = (ImageView) findViewById(R.id.help_apn_choice);
        help_apn_auto_choice = (ImageView) findViewById(R.id.help_apn_auto_choice);
        help_apn_manual_choice = (ImageView) findViewById(R.id.help_apn_manual_choice);
        help_apn_choice = (ImageView) findViewById(R.id.help_apn_choice);
        apn_value_layout = (LinearLayout) findViewById(R.id.apn_value_layout);
        apnValue = (EditText) findViewById(R.id.apn_value);
        apn_line = (ImageView) findViewById(R.id.apn_line);

        // General Section
        final Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);

        final Button saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveClickListener);
        BaseUtils.enableButton(this, saveButton);

        // Set Title
        titleTextView.setText(extras.getString("commName"));

        // determine whether it is demo communicator
        if (extras.getInt("comm_is_demo_comm", 0) == 1) {
            // Demo Project - Demo communicator
            loadName("Demo Communicator");
            // Demo mode fills the name and a sample rate of 110 locally and picks automatic
            // operator mode. No progress task runs and no receiver reply is needed, and the
            // whitelist query below is skipped.
            extras.putInt("commSettingsSampleRate", 110);
            loadSampleSpinner(extras.getInt("commSettingsSampleRate"));
            loadNetworkSettingsSpinner(0);
        } else {
            // For a real device the task runs on the thread pool. It holds the progress dialog
            // until settingsReceiver sets settingsReady or the timeout passes.
            new ShowProgressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Check the communicator's white list rights
        apnRightFlag = false;
        networkSettingsRightFlag = false;
        connectionTimoutRightFlag = false;

        if (extras.getInt("comm_is_demo_comm", 0) != 1) {
            // The title name must be a decimal integer string because it is the key for the
            // whitelist lookup. A missing name makes requireNonNull throw, and a non-numeric name
            // makes parseInt throw.
            int[] whiteListSettings = db.queryWhiteListRights(Integer.parseInt(Objects.requireNonNull(extras.getString("commName"))));
            if (whiteListSettings != null) {
                // Element 2 carries the rights as bits: 128 for APN, 64 for network operator and
                // 32 for retry. For example, 192 grants APN and operator rights but not retry. A
                // null row leaves all three flags false.
                if ((whiteListSettings[2] & 128) == 128) {
                    apnRightFlag = true;
                }
                if ((whiteListSettings[2] & 64) == 64) {
                    networkSettingsRightFlag = true;
                }
                if ((whiteListSettings[2] & 32) == 32) {
                    connectionTimoutRightFlag = true;
                }
            }
        }

        // The retry section is shown with the right or for a superUser. settingsReceiver later
        // hides the value rows again when the Communicator reports retry as off.
        if (connectionTimoutRightFlag || sharedPreferencesHelper.getBoolean("superUser", false)) {
            retryTitle.setVisibility(View.VISIBLE);
            retryCheckBox.setVisibility(View.VISIBLE);
            help_retry_choice.setVisibility(View.VISIBLE);
            retry_value_layout.setVisibility(View.VISIBLE);
            retryValueText.setVisibility(View.VISIBLE);
            retryValueUnit.setVisibility(View.VISIBLE);
            session_limit_layout.setVisibility(View.VISIBLE);
            session_limit_value.setVisibility(View.VISIBLE);
            session_limit_unit.setVisibility(View.VISIBLE);
            retry_line.setVisibility(View.VISIBLE);
        } else {
            retryTitle.setVisibility(View.GONE);
            retryCheckBox.setVisibility(View.GONE);
            help_retry_choice.setVisibility(View.GONE);
            retry_value_layout.setVisibility(View.GONE);
            retryValueText.setVisibility(View.GONE);
            retryValueUnit.setVisibility(View.GONE);
            session_limit_layout.setVisibility(View.GONE);
            session_limit_value.setVisibility(View.GONE);
            session_limit_unit.setVisibility(View.GONE);
            retry_line.setVisibility(View.GONE);
        }

        // The operator section starts visible for everyone. settingsReceiver hides it later for
        // users without the right who are not superUser, so in demo mode it stays visible.
        comm_role_commands_change_network_operator.setVisibility(View.VISIBLE);

        // Even with the right, the APN value row starts hidden; it appears only when the manual
        // choice is made or received.
        if (apnRightFlag) {
            anpSettingsCheckBox.setVisibility(View.VISIBLE);
            apnAutoCheckBox.setVisibility(View.VISIBLE);
            apnManualCheckBox.setVisibility(View.VISIBLE);
            help_apn_choice.setVisibility(View.VISIBLE);
            help_apn_auto_choice.setVisibility(View.VISIBLE);
            help_apn_manual_choice.setVisibility(View.VISIBLE);
            apn_value_layout.setVisibility(View.GONE);
            apn_line.setVisibility(View.VISIBLE);
        } else {
            anpSettingsCheckBox.setVisibility(View.GONE);
            apnAutoCheckBox.setVisibility(View.GONE);
            apnManualCheckBox.setVisibility(View.GONE);
            help_apn_choice.setVisibility(View.GONE);
            help_apn_auto_choice.setVisibility(View.GONE);
            help_apn_manual_choice.setVisibility(View.GONE);
            apn_value_layout.setVisibility(View.GONE);
            apn_line.setVisibility(View.GONE);
        }

        anpSettingsCheckBox.setOnCheckedChangeListener(apnSettingsOnCheckedChangeListener);
        apnAutoCheckBox.setOnCheckedChangeListener(apnAutoOnCheckedChangeListener);
        apnManualCheckBox.setOnCheckedChangeListener(apnManualOnCheckedChangeListener);

        if ((deviceSettings.getProtocolVersion() == 0) || (deviceSettings.getProtocolVersion() == 1)) {
            // The name cannot be changed with protocol versions 0 and 1
            CommNameText.setEnabled(false);
            // With the field disabled, the hint shows the title name in its place.
            CommNameText.setHint(extras.getString("commName"));
        } else {
            CommNameText.setEnabled(true);
        }
    }

    /**
     * apn check boxes listener
     */
    CompoundButton.OnCheckedChangeListener apnSettingsOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Checking the master APN box shows the automatic and manual choices. Unchecking it hides
        // them, clears both choices, the text and apnName, and sets apnSettings false, so
        // startCommand sends the option as false with an empty value. The two setChecked(false)
        // calls reach the choice listeners, which return early because those boxes are not
        // pressed.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            anpSettingsCheckBox.setChecked(isChecked);
            if (isChecked) {
                apnAutoCheckBox.setVisibility(View.VISIBLE);
                apnManualCheckBox.setVisibility(View.VISIBLE);
                help_apn_auto_choice.setVisibility(View.VISIBLE);
                help_apn_manual_choice.setVisibility(View.VISIBLE);
                apn_line.requestFocus();
            } else {
                apnAutoCheckBox.setVisibility(View.GONE);
                apnManualCheckBox.setVisibility(View.GONE);
                help_apn_auto_choice.setVisibility(View.GONE);
                help_apn_manual_choice.setVisibility(View.GONE);
                apnAutoCheckBox.setChecked(false);
                apnManualCheckBox.setChecked(false);
                apnValue.setText("");
                apnName = "";
                apnSettings = false;
                apnValue.setVisibility(View.GONE);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener apnAutoOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The isPressed guard lets programmatic setChecked calls, from apnSettingsReceiver or
            // the other APN listeners, change the box without touching apnSettings or the value
            // row. Choosing automatic unchecks manual and hides the value row. Unchecking keeps
            // apnName but sets apnSettings false, so nothing is sent.
            apnAutoCheckBox.setChecked(isChecked);
            if (!buttonView.isPressed()) {
                return;
            }

            if (isChecked) {
                apnSettings = true;
                apnManualCheckBox.setChecked(false);
                apn_value_layout.setVisibility(View.GONE);
                apnValue.setVisibility(View.GONE);
            } else {
                apnSettings = false;
            }
        }
    };

    CompoundButton.OnCheckedChangeListener apnManualOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Mirrors the automatic listener. Checking shows and focuses the value field and
            // unchecks automatic, and unchecking hides the field. apnName is kept, but with
            // apnSettings false startCommand sends an empty value.
            apnManualCheckBox.setChecked(isChecked);
            if (!buttonView.isPressed()) {
                return;
            }

            if (isChecked) {
                apnSettings = true;
                apnAutoCheckBox.setChecked(false);
                apn_value_layout.setVisibility(View.VISIBLE);
                apnValue.setVisibility(View.VISIBLE);
                apnValue.requestFocus();
            } else {
                apn_value_layout.setVisibility(View.GONE);
                apnValue.setVisibility(View.GONE);
                apnSettings = false;
            }
        }
    };

    /**
     * Same cleanup as the name field, with two differences: the limit is 99 characters, and an
     * empty result stays empty instead of falling back. The cleaned text becomes apnName, and if
     * cleanup throws, the field is restored from apnName. Only apnSettingsReceiver attaches this
     * listener.
     */
    View.OnFocusChangeListener apnValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    apnValue.setText(apnValue.getText().toString().replaceAll("[^\\p{ASCII}]", ""));
                    // Check the length of the APN
                    if (apnValue.getText().length() <= 0) {
                        apnValue.setText("");
                    }
                    if (apnValue.getText().toString().length() >= 99) {
                        apnValue.setText(apnValue.getText().toString().substring(0, 99));
                    }
                    apnName = apnValue.getText().toString();
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                    apnValue.setText(apnName);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener retryOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // settingsReceiver attaches this listener only after setting the checkbox from the
            // received state, so that first programmatic check does not run it. Afterwards, a user
            // toggle shows or hides both value rows and sets retrySettings.
            retryCheckBox.setChecked(isChecked);
            if (isChecked) {
                retry_value_layout.setVisibility(View.VISIBLE);
                session_limit_layout.setVisibility(View.VISIBLE);
                retrySettings = true;
            } else {
                retry_value_layout.setVisibility(View.GONE);
                session_limit_layout.setVisibility(View.GONE);
                retrySettings = false;
            }
        }
    };

    /**
     *  Load sample pull-down
     *
     *  This screen shows no sample pull-down and reads none back: the sample rate stays in extras
     *  ("commSettingsSampleRate") and goes back unchanged with the saved settings, so there is
     *  nothing to load.
     */
    private void loadSampleSpinner(Integer index) {}


    /**
     *  Load the Communicator name into the name field
     */
    private void loadName(String getCommName) {
        // Called for demo mode and on every settings reply. In the reply path commName is set
        // first, so it already holds the name that empty input falls back to.
        CommNameText.setText(getCommName);
        CommNameText.setOnFocusChangeListener(nameOnFocusChangeListener);
    }

    /**
     *  Load the Network Operator Settings
     */
    private void loadNetworkSettingsSpinner(Integer index) {

        // Builds a two-entry adapter. Index 1 selects entry 1 and shows the code fields with
        // actual and configured values. Index 2 selects entry 0 and disables the spinner. Any
        // other index selects entry 0, keeps it enabled and resets the code fields to zeros.
        List<String> spinnerValues = new ArrayList<String>();

        spinnerValues.add(getString(R.string.com_network_settings1));
        spinnerValues.add(getString(R.string.com_network_settings2));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, spinnerValues);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        changeNetworkSettingsSpinner.setAdapter(dataAdapter);

        switch (index) {
            case 1:
                changeNetworkSettingsSpinner.setSelection(1);
                mobileCountryCodeTextView.setVisibility(View.VISIBLE);
                mobileNetworkCodeTextView.setVisibility(View.VISIBLE);
                mobileCountryCodeText.setVisibility(View.VISIBLE);
                mobileNetworkCodeText.setVisibility(View.VISIBLE);
                changeNetworkSettingsSpinner.setEnabled(true);

                actualMccLayout.setVisibility(View.VISIBLE);
                actualMncLayout.setVisibility(View.VISIBLE);

                // Same actual-code display as the spinner listener: "-" for both when either code
                // is 0, otherwise zero-padded.
                int MccValue = extras.getInt("commStatusMobileCountryCode");
                int MncValue = extras.getInt("commStatusMobileNetworkCode");

                // Show the actual mcc and mnc in the status area
                if ((MccValue != 0) && (MncValue != 0)) {
                    actualMccValue.setText(String.format(Constant.LOCALE_US,"%03d", MccValue));
                    actualMncValue.setText(String.format(Constant.LOCALE_US,"%02d", MncValue));
                } else {
                    actualMccValue.setText("-");
                    actualMncValue.setText("-");
                }

                // Show the configured mcc and mnc
                if ((deviceSettings.getProtocolVersion() == 0) || (deviceSettings.getProtocolVersion() == 1)) {
                    // Both fields show "-". That fails the MCC check in showWarning, so saving
                    // manual mode on these protocols stops at the MCC error unless the user types
                    // codes.
                    mobileCountryCodeText.setText("-");
                    mobileNetworkCodeText.setText("-");
                } else {
                    // Configured codes as received; for example, mncSetting 3 shows "03".
                    mobileCountryCodeText.setText(String.format(Constant.LOCALE_US,"%03d", mccSetting));
                    mobileNetworkCodeText.setText(String.format(Constant.LOCALE_US,"%02d", mncSetting));
                }
                break;

            case 2:
                changeNetworkSettingsSpinner.setSelection(0);
                mobileCountryCodeTextView.setVisibility(View.GONE);
                mobileNetworkCodeTextView.setVisibility(View.GONE);
                mobileCountryCodeText.setVisibility(View.GONE);
                mobileNetworkCodeText.setVisibility(View.GONE);
                changeNetworkSettingsSpinner.setEnabled(false);

                actualMccLayout.setVisibility(View.GONE);
                actualMncLayout.setVisibility(View.GONE);
                break;

            default:
                changeNetworkSettingsSpinner.setSelection(0);
                mobileCountryCodeTextView.setVisibility(View.GONE);
                mobileNetworkCodeTextView.setVisibility(View.GONE);
                mobileCountryCodeText.setVisibility(View.GONE);
                mobileNetworkCodeText.setVisibility(View.GONE);
                changeNetworkSettingsSpinner.setEnabled(true);

                actualMccLayout.setVisibility(View.GONE);
                actualMncLayout.setVisibility(View.GONE);

                // Resets the fields to "000" and "00", so hidden automatic-mode fields never keep
                // stale codes.
                mobileCountryCodeText.setText(String.format(Constant.LOCALE_US,"%03d", 0));
                mobileNetworkCodeText.setText(String.format(Constant.LOCALE_US,"%02d", 0));

                break;
        }
        // Attached after the initial selection has been set. From then on, the user's picks toggle
        // the code fields through the listener.
        changeNetworkSettingsSpinner.setOnItemSelectedListener(new NetworkSettingsOnItemSelectedListener());
    }

    /**
     * Open the help dialog from the help button
     */
    public void onHelpClick(View view) {
        // Chooses the help text from the clicked view's id. Operator help uses the alternative
        // text when updateFirmwareFlag is set, and any other id gets settings_hint18 as both title
        // and message.
        int id = view.getId();
        if (id == R.id.help_change_network_operator) {
            if (updateFirmwareFlag) {
                showHelpDialog(getString(R.string.com_network_settings3),
                        getString(R.string.com_network_settings5));
            } else {
                showHelpDialog(getString(R.string.com_network_settings3),
                        getString(R.string.com_network_settings4));
            }
        } else if (id == R.id.help_retry_choice) {
            showHelpDialog("Change Internet Settings", "If average time of the last 5 Internet connection less than Session limit value, " +
                    "then Communicator will wait for Retry timeout, and then reconnect to the server.");
        } else if (id == R.id.help_apn_choice) {
            showHelpDialog("Set APN Settings", "When neither option is selected the PS Communicator will use default settings which will only work with global roaming SIMs provided by EXAMPLECORP.");
        } else if (id == R.id.help_apn_auto_choice) {
            showHelpDialog("Set APN Settings", "When selecting \"Update APN automatically\" the Communicator will try to receive automatic APN settings for the SIM card from the network. This may not be possible for all SIM cards and networks.");
        } else if (id == R.id.help_apn_manual_choice) {
            showHelpDialog("Set APN Settings", "Select \"Use custom APN\" to configure the APN manually.");
        } else {
            showHelpDialog(getString(R.string.settings_hint18),
                    getString(R.string.settings_hint18));
        }
    }

    /**
     * Display the warning dialog to user
     */
    private void showWarning() {
        // prepare the alert box
        AlertDialog.Builder alertbox = new AlertDialog.Builder(CommSettings.this);
        // Builds one non-cancelable dialog. It gets an OK button only when the entered codes pass
        // the checks; a failing check shows its error message with Cancel only. For an
        // ArrayAdapter the selected item id equals the position, so 1 means the second entry.
        String selection;

        // set the message to display
        alertbox.setTitle("Change Communicator Settings");
        if (changeNetworkSettingsSpinner.getSelectedItemId() == 1) {
            selection = mobileCountryCodeText.getText().toString();
            String sNetworkCodeValue = mobileNetworkCodeText.getText().toString();
            // The MCC must be 3 to 9 digits, so "26" fails. The 9-digit cap in both patterns keeps
            // the later parseInt calls in range, since 999,999,999 fits in an int.
            if (selection.length() < 3 || !selection.matches("[0-9]{1,9}")) {
                alertbox.setMessage(R.string.com_network_settings8);
            } else if (sNetworkCodeValue.length() == 0 || !sNetworkCodeValue.matches("[0-9]{1,9}")) {
                alertbox.setMessage(R.string.com_network_settings9);
            } else if (sNetworkCodeValue.length() == 1) {
                alertbox.setMessage(R.string.com_network_settings10);
                // MNC 2-digit
                mobileNetworkCodeText.setText("0"+sNetworkCodeValue);
            } else if ((sNetworkCodeValue.length() == 3) ) {
                // A 3-digit MNC below 100 is cut to two digits: "001" becomes "01" and "099"
                // becomes "99", while "123" stays. OK parses the field texts after this rewrite.
                if (sNetworkCodeValue.substring(0, 2).equals("00") || (Integer.parseInt(sNetworkCodeValue) < 100)) {  // 001 -> 01 , and 099 -> 99
                    // MNC 2-digit
                    mobileNetworkCodeText.setText(sNetworkCodeValue.substring(1, 3));
                }
                alertbox.setMessage(R.string.com_network_settings11);
                // positive Button
                alertbox.setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                extras.putInt("V2CommMcc", Integer.parseInt(mobileCountryCodeText.getText().toString()));
                                extras.putInt("V2CommMnc", Integer.parseInt(mobileNetworkCodeText.getText().toString()));
                                startCommand();
                            }
                        }
                );
            } else {
                // Two-digit MNCs and those of 4 to 9 digits reach this branch and are accepted as
                // typed.
                alertbox.setMessage(R.string.com_network_settings11);
                // positive Button
                alertbox.setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                extras.putInt("V2CommMcc", Integer.parseInt(mobileCountryCodeText.getText().toString()));
                                extras.putInt("V2CommMnc", Integer.parseInt(mobileNetworkCodeText.getText().toString()));
                                startCommand();
                            }
                        }
                );
            }
        } else {
            // With automatic mode selected, the MCC/MNC fields are not checked. OK sends 0 for
            // both codes, which settingsReceiver reads as automatic for kernel 4.1 and later.
            alertbox.setMessage("Changing the Communicator Settings will cause the Communicator to restart.");
            // positive Button
            alertbox.setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Changed to auto network configuration - clear actual settings in communicator
                            extras.putInt("V2CommMcc", 0);
                            extras.putInt("V2CommMnc", 0);
                            startCommand();
                        }
                    }
            );
        }
        // The dialog cannot be dismissed without a button
        alertbox.setCancelable(false);
        // negative Button
        alertbox.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }
        );
        // display message
        AlertDialog alert = alertbox.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    /**
     * Display the help dialog to user
     */
    private void showHelpDialog(String setTitle, String setMessage) {
        // prepare the alert box
        AlertDialog.Builder alertbox = new AlertDialog.Builder(CommSettings.this);
        // set the message to display
        alertbox.setTitle(setTitle);
        // A cancelable information dialog whose OK button only dismisses it.
        alertbox.setMessage(setMessage);
        // set the message to be a cancellable
        alertbox.setCancelable(true);
        // positive Button
        alertbox.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }
        );
        // display message
        AlertDialog alert = alertbox.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    /**
     * If the user say OK , then start the Communicator Settings Command
     */
    private void startCommand() {
        // put the extra Communicator Name to the bundle
        extras.putString("V2CommName", CommNameText.getText().toString());

        // put the extra retry setting/internal to the bundle
        extras.putBoolean("V2CommRetrySettings", retrySettings);
        // Builds the result from the current UI state plus the fallback fields, then closes the
        // screen. The name is sent as the field currently holds it, with no extra cleanup.
        int retryValueTmp = retryValue;
        // When the retry fields are hidden or hold no number, the value received from the
        // Communicator is sent back. If none was received, the field default of 30 is sent.
        if (retry_value_layout.getVisibility() == View.VISIBLE) {
            try {
                retryValueTmp = Integer.parseInt(retryValueText.getText().toString());
            } catch (NumberFormatException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        // The retry value must be above 30 and at most 10080, otherwise 30 is sent: 45 stays 45,
        // while 30, 20 and 20000 all become 30. A received retryValue of 0 used while the fields
        // are hidden also ends up as 30.
        if ((retryValueTmp <= 30) || (retryValueTmp > 10080)) retryValueTmp = 30;
        extras.putInt("V2CommRetryValue", retryValueTmp);
        int sessionLimitTmp = retrySessionLimit;
        if (session_limit_layout.getVisibility() == View.VISIBLE) {
            try {
                sessionLimitTmp = Integer.parseInt(session_limit_value.getText().toString());
            } catch (NumberFormatException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        // The session limit becomes 0 when zero or negative and 30 when above 10080; otherwise it
        // is kept. For example, 60 stays 60 and -5 becomes 0.
        if (sessionLimitTmp <= 0) {
            sessionLimitTmp = 0;
        } else {
            if (sessionLimitTmp > 10080) sessionLimitTmp = 30;
        }
        extras.putInt("V2CommSessionLimit", sessionLimitTmp);

        // send back the firmware
        extras.putString("commStatusFirmwareVersion", commFirmware);

        // put apn settings
        if (apnSettings) {
            // apnName comes from the last focus cleanup of the APN field or from the APN reply.
            extras.putBoolean("V2CommAPNOption", true);
            extras.putString("V2CommAPNValue", apnName);
        } else {
            extras.putBoolean("V2CommAPNOption", false);
            extras.putString("V2CommAPNValue", "");
        }

        Intent intent = new Intent();
        intent.putExtras(extras);

        // The result code is the ordinal of an enum constant rather than RESULT_OK, so the caller
        // matches on that number; reordering the enum changes it. The firmware key written just
        // above is null if no status reply arrived.
        setResult(Global.connectionCode.COMM_CHANGE_COMMUNICATOR_SETTINGS.ordinal(), intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same as the back button: the screen closes without setting a result.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the four receivers registered in onCreate; their field initializers make the
        // null checks always pass.
        super.onDestroy();
        if (connectStateReceiver != null) {
            unregisterReceiver(connectStateReceiver);
        }
        if (settingsReceiver != null) {
            unregisterReceiver(settingsReceiver);
        }
        if (actualNetworkSettingsReceiver != null) {
            unregisterReceiver(actualNetworkSettingsReceiver);
        }
        if (apnSettingsReceiver != null) {
            unregisterReceiver(apnSettingsReceiver);
        }
    }

    /**
     * Receive the actual network status and firmware version
     */
    private BroadcastReceiver actualNetworkSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects the status broadcast to carry extras.
            Bundle extrasReceiver = intent.getExtras();

            // Copied into extras so that later operator-spinner displays and the returned bundle
            // carry the newest actual codes.
            extras.putInt("commStatusMobileCountryCode", extrasReceiver.getInt("commStatusMobileCountryCode"));
            extras.putInt("commStatusMobileNetworkCode", extrasReceiver.getInt("commStatusMobileNetworkCode"));

            // get kernel version
            commFirmware = extrasReceiver.getString("commStatusFirmwareVersion");

            // The firmware text is read as a decimal number, and a missing version stays 0, which
            // sets the flag. For example, "3.05" sets it and "4.2" does not. settingsReceiver
            // reads commFirmware afterwards, so this reply must come first to take effect there.
            double getKernelVersionDouble = 0;
            if (commFirmware != null) {
                getKernelVersionDouble = Double.parseDouble(commFirmware);
            }

            if (getKernelVersionDouble < 3.11) {
                updateFirmwareFlag = true;
            }

        }
    };

    /**
     * Receive the Communicator settings
     */
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Integer readVersionTmp;
            Bundle extrasReceiver = intent.getExtras();

            // SampleRate
            if ((deviceSettings.getProtocolVersion() == 0) || (deviceSettings.getProtocolVersion() == 1)) {
                readVersionTmp = extrasReceiver.getInt("commSettingsSampleRate");
                extras.putInt("commSettingsSampleRate", readVersionTmp);
            } else {
                readVersionTmp = extrasReceiver.getInt("V2CommSampleRate");
                extras.putInt("commSettingsSampleRate", readVersionTmp);
            }
            // Communicator Name
            commName = extrasReceiver.getString("V2CommName");

            // Uses the version from the status reply. If that reply has not arrived yet, the
            // version counts as 0 and updateFirmwareFlag is still false, so the below-4.1 path is
            // taken.
            double getKernelVersionDouble = 0;
            if (commFirmware != null) {
                getKernelVersionDouble = Double.parseDouble(commFirmware);
            }

            // Load the data to the pull-down menu
            loadName(commName);
            loadSampleSpinner(extras.getInt("commSettingsSampleRate"));

            // MCC MNC
            mccSetting = extrasReceiver.getInt("V2CommMcc");
            mncSetting = extrasReceiver.getInt("V2CommMnc");

            // Old firmware gives disabled automatic mode (index 2). Below kernel 4.1, network mode
            // 2 means manual. From 4.1 on, both codes zero means automatic, so kernel 4.2 with MCC
            // 0 and MNC 5 loads manual.
            if (updateFirmwareFlag) {
                loadNetworkSettingsSpinner(2);
            } else {
                // Current kernel less than 4.1 limitaton
                if (getKernelVersionDouble < 4.1) {
                    // Get Network Status from network module
                    int networkStatus = extrasReceiver.getInt("commStatusNetworkMode");

                    if (networkStatus == 2) {
                        loadNetworkSettingsSpinner(1);
                    } else {
                        loadNetworkSettingsSpinner(0);
                    }
                } else {
                    // kernel 4.1 or later
                    if ((mccSetting == 0) && (mncSetting == 0)) {
                        // automatic
                        loadNetworkSettingsSpinner(0);
                    } else {
                        // manual
                        loadNetworkSettingsSpinner(1);
                    }
                }
            }

            // Check supported retry function
            retrySettings = extrasReceiver.getBoolean("V2CommRetrySettings");
            // Kept as the fallbacks startCommand uses when the retry fields are hidden or hold no
            // number.
            retryValue = extrasReceiver.getInt("V2CommRetryValue");
            retrySessionLimit = extrasReceiver.getInt("V2CommSessionLimit");

            if (retrySettings) {
                retry_value_layout.setVisibility(View.VISIBLE);
                retryCheckBox.setChecked(true);
                // Written as plain decimal text, which the parseInt calls in startCommand read
                // back.
                retryValueText.setText(retryValue + "");
                session_limit_layout.setVisibility(View.VISIBLE);
                session_limit_value.setText(retrySessionLimit + "");
            } else {
                retry_value_layout.setVisibility(View.GONE);
                session_limit_layout.setVisibility(View.GONE);
                retryCheckBox.setChecked(false);
            }
            // Attached only after the state above is set; see retryOnCheckedChangeListener for why
            // the order matters.
            retryCheckBox.setOnCheckedChangeListener(retryOnCheckedChangeListener);
            retryCheckBox.invalidate();

            // Without the operator right, the section is hidden unless the user is a superUser.
            if (!networkSettingsRightFlag) {
                if (!sharedPreferencesHelper.getBoolean("superUser", false)) {
                    comm_role_commands_change_network_operator.setVisibility(View.GONE);
                }
            }

            // Applied after loading because the retrySettings branch above may have made the value
            // rows visible again.
            if (!connectionTimoutRightFlag) {
                if (!sharedPreferencesHelper.getBoolean("superUser", false)) {
                    retryTitle.setVisibility(View.GONE);
                    retryCheckBox.setVisibility(View.GONE);
                    help_retry_choice.setVisibility(View.GONE);
                    retry_value_layout.setVisibility(View.GONE);
                    retryValueText.setVisibility(View.GONE);
                    retryValueUnit.setVisibility(View.GONE);
                    session_limit_layout.setVisibility(View.GONE);
                    session_limit_value.setVisibility(View.GONE);
                    session_limit_unit.setVisibility(View.GONE);
                    retry_line.setVisibility(View.GONE);
                }
            }

            // APN settings
            apnSettings = extrasReceiver.getBoolean("V2CommAPNOption");
            // Ends the progress wait. apnSettings is set just before, so the APN reply that
            // follows can show the matching choice.
            settingsReady = true;
        }
    };

    /**
     * Closes the screen when the link reports offline. A broadcast without extras makes
     * requireNonNull throw, which is caught and also closes the screen.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean onlineState = Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus");
                if (!onlineState) {
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                finish();
            }
        }
    };

    /**
     * Receive the APN settings of the Communicator
     */
    private BroadcastReceiver apnSettingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the APN text; the option flag itself comes from the earlier settings reply.
            Bundle extrasReceiver = intent.getExtras();

            // get APN
            apnName = extrasReceiver.getString("V2CommAPNValue");

            // Checking the master box here runs its listener, which reveals the choice boxes. An
            // empty APN selects automatic and any text selects manual. Because of their isPressed
            // guard, the programmatic checks on the choice boxes leave apnSettings unchanged.
            if (apnSettings) {
                anpSettingsCheckBox.setChecked(true);
                help_apn_auto_choice.setVisibility(View.VISIBLE);
                help_apn_manual_choice.setVisibility(View.VISIBLE);

                if (apnName.equals("")) {
                    apnAutoCheckBox.setChecked(true);
                    apnManualCheckBox.setChecked(false);
                    apn_value_layout.setVisibility(View.GONE);
                    apnValue.setText("");
                } else {
                    apnManualCheckBox.setChecked(true);
                    apnAutoCheckBox.setChecked(false);
                    apn_value_layout.setVisibility(View.VISIBLE);
                    apnValue.setText(apnName);
                }
            } else {
                anpSettingsCheckBox.setChecked(false);
                apnAutoCheckBox.setChecked(false);
                apnAutoCheckBox.setVisibility(View.GONE);
                apnManualCheckBox.setChecked(false);
                apnManualCheckBox.setVisibility(View.GONE);
                apn_value_layout.setVisibility(View.GONE);
                help_apn_auto_choice.setVisibility(View.GONE);
                help_apn_manual_choice.setVisibility(View.GONE);
                apnValue.setText("");
            }

            // Without the APN right, the whole section is hidden whatever was loaded above.
            if (!apnRightFlag) {
                anpSettingsCheckBox.setVisibility(View.GONE);
                apnAutoCheckBox.setVisibility(View.GONE);
                apnManualCheckBox.setVisibility(View.GONE);
                help_apn_choice.setVisibility(View.GONE);
                help_apn_auto_choice.setVisibility(View.GONE);
                help_apn_manual_choice.setVisibility(View.GONE);
                apn_value_layout.setVisibility(View.GONE);
                apn_line.setVisibility(View.GONE);
            }

            anpSettingsCheckBox.invalidate();
            apnAutoCheckBox.invalidate();
            apnManualCheckBox.invalidate();

            // Attached only here, so apnName follows edits to the field only after this reply has
            // arrived.
            apnValue.setOnFocusChangeListener(apnValueOnFocusChangeListener);
        }
    };

    // Shows a progress dialog until the settings arrive or the wait times out
    private class ShowProgressTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created together with the task object, so the dialog is built on the main thread in
         * onCreate before the task starts.
         */
        ProgressDialog progressDialog = BaseUtils.buildSpinnerProgressDialog(CommSettings.this,
                getString(R.string.com_actual_checking), false);

        int count = 0;

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Polls every 500 ms. Because count is checked before it is incremented, the flag is
            // forced when count reaches 13, and the loop ends after 14 sleeps, about 7 seconds. An
            // earlier settings reply ends the loop after the current sleep, and an interrupt is
            // only logged.
            while (!settingsReady) {
                if (count > 12) {
                    settingsReady = true;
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
            // Dismisses the dialog on the main thread. After a timeout a late settings reply still
            // loads the fields, because settingsReceiver does not depend on this task.
            BaseUtils.dismissProgressDialog(CommSettings.this, progressDialog);
            super.onPostExecute(result);
        }
    }
}
