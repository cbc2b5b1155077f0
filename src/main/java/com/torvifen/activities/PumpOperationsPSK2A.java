/*
 * Edits a pump's operation settings: the timer mode (none, countdown or realtime clock), pump off,
 * the max and min speed limits with a waiting time, and the power limit, all kept in the shared
 * DeviceSettings instance. onCreate copies the incoming extras and the settings bundle, then
 * loadLists and loadControls fill the widgets from DeviceSettings. Check, focus and spinner
 * listeners write each change straight back into DeviceSettings, and picked times arrive in
 * onTimeSet, routed by the typeDialog field that showFragmentDialog sets. Save returns the extras
 * with the CHANGE_SETTINGS ordinal as result code. Cancel, back and an offline broadcast rebuild
 * DeviceSettings from the entry copy. While offline, Save is disabled and time picks are dropped.
 */
package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.base.utils.TimerPickerDialogFragment;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Registers itself as the OnTimeSetListener of every picker opened by showFragmentDialog, so all
 * picked times arrive in onTimeSet.
 */
public class PumpOperationsPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private static final String TAG = PumpOperationsPSK2A.class.getSimpleName();

    /**
     * Formats time spans and speeds for the buttons and fields; onCreate builds it from the
     * settingsUseUsUnits preference, which defaults to false.
     */
    Output output;
    SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Working copy of the intent extras: setOnlineStatus keeps its onlineStatus key current,
     * onTimeSet reads that key, and saveSystem returns the whole bundle to the caller.
     */
    private Bundle extras;
    /**
     * Copy of the DeviceSettings bundle as it was on entry; cancelSystem and the disconnect
     * receiver rebuild DeviceSettings from it, which undoes the edits made on this screen.
     */
    Bundle originalDeviceSettings = new Bundle();
    /**
     * Copy of the extras on entry. The disconnect receiver assigns this object itself to extras,
     * so from then on every write to extras also changes this bundle.
     */
    Bundle originalExtras = new Bundle();

    /**
     * Profile for the current pump number. It may be null; the speed checks then fall back to a 30
     * to 60 range, and unchecking max speed stores 60.
     */
    private PumpDatabase pumpDatabase;

    Spinner timerSpinner;
    /**
     * Help topic ids passed to showhelp to choose the dialog's title and message.
     */
    private static final int HELPTIMERID = 0;
    private static final int HELPSPEEDID = 1;
    private static final int HELPPOWERID = 2;
    private static final int HELPPUMPOFFID = 3;
    private static final int HELPMAXSPEEDID = 4;
    private static final int HELPMINSPEEDID = 5;
    private ImageView help_timer_choice;

    /**
     * Countdown run and pause times in minutes (hours times 60 plus minutes); they seed the
     * countdown pickers and are updated by onTimeSet.
     */
    private int counterdownRunningTime;
    private int counterdownStopTime;
    /**
     * Realtime start and stop times stored as hour times 60 plus minute, e.g. 570 for 9 and 30;
     * they seed the realtime pickers and are updated by onTimeSet.
     */
    private int realTimerRunningTime;
    private int realTimerStopTime;
    /**
     * Set by showFragmentDialog to one of the four constants below before the picker opens, so
     * onTimeSet knows which value the picked time belongs to.
     */
    private int typeDialog;
    private static final int RUN_TIME_DIALOG = 0;
    private static final int PAUSE_TIME_DIALOG = 1;
    private static final int REALTIME_RUN_TIME_DIALOG = 2;
    private static final int REALTIME_PAUSE_TIME_DIALOG = 3;

    LinearLayout timer_label_line;
    LinearLayout timer_value_line;
    Button timer_on_value;
    Button timer_off_value;

    LinearLayout rttimer_label_line;
    LinearLayout rttimer_value_line;
    Button rttimer_on_value;
    Button rttimer_off_value;

    CheckBox pump_off_checkbox;
    private CheckBox speedSettings_checkbox;
    private LinearLayout max_speed_layout;
    private CheckBox max_speed_checkbox;
    private LinearLayout max_speed_value_layout;
    private EditText set_max_speed_value;
    private LinearLayout min_speed_layout;
    private CheckBox min_speed_checkbox;
    private LinearLayout min_speed_value_layout;
    private EditText set_min_speed_value;
    private LinearLayout min_speed_waiting_valueLine;
    private EditText min_speed_waiting_value;
    CheckBox power_limit_checkbox;
    LinearLayout power_limit_value_layout;
    EditText set_power_limit_value;
    /**
     * Focus sink. saveSystem moves focus here, so a field still being edited loses focus and its
     * listener clamps and stores the value before the screen closes.
     */
    EditText dummytext;

    Button saveButton;
    Button cancelButton;

    private DeviceSettings deviceSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pump_operations_psk2a);

        extras = getIntent().getExtras();
        if (extras == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // putAll copies the entries into a separate bundle, so later putBoolean calls on extras
        // leave this copy unchanged until the receiver assigns it to extras.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        if (deviceSettings.getDeviceSettingBundle() == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // Snapshot of the settings bundle, taken before any listener is attached; it is used to
        // restore DeviceSettings on cancel or when the connection drops.
        originalDeviceSettings = new Bundle();
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        //Verbindungsabbruch überwachen
        IntentFilter filter = new IntentFilter();
        // The "onlineStatus" broadcast drives the online flag and the reset on connection loss; it
        // is unregistered in saveSystem, cancelSystem and onDestroy.
        filter.addAction("onlineStatus");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
        ContextCompat.registerReceiver(this, connectStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        output = new Output(sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false), true);

        // Title
        TextView title = findViewById(R.id.title_tv);
        TextView title_add = findViewById(R.id.title_add_tv);
        title.setText(deviceSettings.getPumpName());
        //Pumpenprofil
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        // Without a profile the subtitle stays empty.
        if (pumpDatabase != null) {
            title_add.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-"
                    + pumpDatabase.getPump());
        } else {
            title_add.setText("");
        }
        timerSpinner = findViewById(R.id.timerspinnerid);
        timer_label_line = findViewById(R.id.timer_label_line_layout);
        timer_value_line = findViewById(R.id.timer_value_line_layout);
        rttimer_label_line = findViewById(R.id.rttimer_labelline_layout);
        rttimer_value_line = findViewById(R.id.rttimer_valueline_layout);

        timer_on_value = findViewById(R.id.timer_on_value);
        BaseUtils.enableButton(this, timer_on_value);
        timer_off_value = findViewById(R.id.timer_off_value);
        BaseUtils.enableButton(this, timer_off_value);
        rttimer_on_value = findViewById(R.id.rttimer_on_value);
        BaseUtils.enableButton(this, rttimer_on_value);
        rttimer_off_value = findViewById(R.id.rttimer_off_value);
        BaseUtils.enableButton(this, rttimer_off_value);

        help_timer_choice = findViewById(R.id.help_timer_choice);

        pump_off_checkbox = findViewById(R.id.pump_off_checkbox);
        speedSettings_checkbox = findViewById(R.id.speed_settings_checkbox);
        max_speed_checkbox = findViewById(R.id.max_speed_checkbox);
        max_speed_layout = findViewById(R.id.max_speed_layout);
        max_speed_value_layout = findViewById(R.id.max_speed_value_layout);
        set_max_speed_value = findViewById(R.id.set_max_speed_value);
        min_speed_layout = findViewById(R.id.min_speed_layout);
        min_speed_checkbox = findViewById(R.id.min_speed_checkbox);
        min_speed_value_layout = findViewById(R.id.min_speed_value_layout);
        set_min_speed_value = findViewById(R.id.set_min_speed_value);
        min_speed_waiting_valueLine = findViewById(R.id.min_speed_waiting_valueLine);
        min_speed_waiting_value = findViewById(R.id.min_speed_waiting_value);
        power_limit_checkbox = findViewById(R.id.power_limit_checkbox);
        power_limit_value_layout = findViewById(R.id.power_limit_value_layout);
        set_power_limit_value = findViewById(R.id.set_power_limit_value);
        dummytext = findViewById(R.id.dummytext);

        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(this, saveButton);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // Bundle.getBoolean returns false when the key is missing, so an intent without
        // onlineStatus starts with Save disabled.
        setOnlineStatus(extras.getBoolean("onlineStatus"));
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // loadLists must run first, because loadTimer calls setSelection on the spinner and that
        // needs the three-item adapter in place.
        loadLists();
        loadControls();
    }

    // Initialisierung der Liste für "Timer (Auswahl)"
    private void loadLists() {
        // Liste "Timer (Auswahl)"
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.operation_timer_choice0));
        list.add(getString(R.string.operation_timer_choice1));
        list.add(getString(R.string.operation_timer_choice2));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timerSpinner.setAdapter(dataAdapter);
    }

    private void loadControls() {
        // The same two stored values, TimerOnValue and TimerOffValue, are passed for both the
        // countdown and the realtime pair, split into hours and minutes; 570 becomes 9 and 30.
        loadTimer(deviceSettings.isCountdownTimerFlag(), deviceSettings.getTimerOnValue() / 60,
                deviceSettings.getTimerOnValue() % 60, deviceSettings.getTimerOffValue() / 60,
                deviceSettings.getTimerOffValue() % 60, deviceSettings.isClockTimerFlag(),
                deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
                deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60);
        loadPumpOff(deviceSettings.isPumpOffFlag());
        loadSpeed(deviceSettings.isSpeedLimitFlag(), deviceSettings.getSpeedLimitValue(),
                deviceSettings.isMinSpeedCheckFlag(), deviceSettings.getMinSpeedValue(),
                deviceSettings.getMinSpeedWaitingTime());
        loadPowerLimit(deviceSettings.isPowerLimitFlag(), deviceSettings.getPowerLimitValue());
    }

    /**
     * Stores the flag in extras, where onTimeSet and the returned intent read it, and enables Save
     * only while online.
     */
    private void setOnlineStatus(boolean onlineStatus) {
        extras.putBoolean("onlineStatus", onlineStatus);
        if (onlineStatus) {
            BaseUtils.enableButton(this, saveButton);
        } else {
            BaseUtils.disableButton(this, saveButton);
        }
    }

    /**
     * Shows the block for the active flag, fills the four time buttons and attaches the click and
     * spinner listeners. Countdown is tested before clock, so countdown wins when both flags are
     * set. The method also runs from onTimeSet while offline.
     */
    private void loadTimer(Boolean countdownTimerFlag, Integer timerOnHour, Integer timerOnMinutes,
                           Integer timerOffHour, Integer timerOffMinutes,
                           Boolean clockTimerFlag, Integer rttimerOnHour, Integer rttimerOnMinutes,
                           Integer rttimerOffHour, Integer rttimerOffMinutes) {
        //Timer Countdown / Timer Realtime
        if (countdownTimerFlag) {
            timerSpinner.setSelection(1);
            // timerMsg mirrors the spinner position so the timer help dialog shows the text for
            // the selected mode.
            timerMsg = 1;
            timer_label_line.setVisibility(View.VISIBLE);
            timer_value_line.setVisibility(View.VISIBLE);
            rttimer_label_line.setVisibility(View.GONE);
            rttimer_value_line.setVisibility(View.GONE);
            help_timer_choice.setVisibility(View.VISIBLE);
        } else if (clockTimerFlag) {
            timerSpinner.setSelection(2);
            timerMsg = 2;
            timer_label_line.setVisibility(View.GONE);
            timer_value_line.setVisibility(View.GONE);
            rttimer_label_line.setVisibility(View.VISIBLE);
            rttimer_value_line.setVisibility(View.VISIBLE);
            help_timer_choice.setVisibility(View.VISIBLE);
        } else {
            timerSpinner.setSelection(0);
            timerMsg = 0;
            timer_label_line.setVisibility(View.GONE);
            timer_value_line.setVisibility(View.GONE);
            rttimer_label_line.setVisibility(View.GONE);
            rttimer_value_line.setVisibility(View.GONE);
            help_timer_choice.setVisibility(View.GONE);
        }

        //Timer Countdown
        if (timerOnHour > 23) {
            timerOnHour = 23;
        }
        if (timerOnMinutes > 59) {
            timerOnMinutes = 59;
        }
        if (timerOffHour > 23) {
            timerOffHour = 23;
        }
        if (timerOffMinutes > 59) {
            timerOffMinutes = 59;
        }

        //Timer Realtime
        if (rttimerOnHour > 23) {
            rttimerOnHour = 23;
        }
        if (rttimerOnMinutes > 59) {
            rttimerOnMinutes = 59;
        }
        if (rttimerOffHour > 23) {
            rttimerOffHour = 23;
        }
        if (rttimerOffMinutes > 59) {
            rttimerOffMinutes = 59;
        }

        //Laufzeit
        timer_on_value.setOnClickListener(RunClickListener);
        timer_off_value.setOnClickListener(PauseClickListener);
        // A stored value of zero minutes gets a default written into DeviceSettings. In countdown
        // or no-timer mode with a stored on-value of 0, both checks fire: 90 is written, the
        // countdown button reads 90, then 570 overwrites the stored value.
        if (timerOnHour == 0 && timerOnMinutes == 0) {
            deviceSettings.setTimerOnValue(90);
        }
        if (timerOffHour == 0 && timerOffMinutes == 0) {
            deviceSettings.setTimerOffValue(90);
        }
        // In clock mode the stored values are clock times, so the countdown fields get a 90-minute
        // placeholder instead of reusing them.
        if (deviceSettings.isClockTimerFlag()) {
            counterdownRunningTime = 90;
            counterdownStopTime = 90;
        } else {
            counterdownRunningTime = deviceSettings.getTimerOnValue();
            counterdownStopTime = deviceSettings.getTimerOffValue();
        }
        timer_on_value.setText(output.outputString(counterdownRunningTime, Output.ValueType.TIME_SPAN, true, true));
        timer_off_value.setText(output.outputString(counterdownStopTime, Output.ValueType.TIME_SPAN, true, true));

        //Realtime Timer
        rttimer_on_value.setOnClickListener(rtRunClickListener);
        rttimer_off_value.setOnClickListener(rtPauseClickListener);
        if (rttimerOnHour == 0 && rttimerOnMinutes == 0) {
            deviceSettings.setTimerOnValue(9 * 60 + 30);
        }
        if (rttimerOffHour == 0 && rttimerOffMinutes == 0) {
            deviceSettings.setTimerOffValue(16 * 60 + 30);
        }
        // Likewise, in countdown mode the realtime fields get the 570 and 990 placeholders instead
        // of the stored spans.
        if (deviceSettings.isCountdownTimerFlag()) {
            realTimerRunningTime = 9 * 60 + 30;
            realTimerStopTime = 16 * 60 + 30;
        } else {
            realTimerRunningTime = deviceSettings.getTimerOnValue();
            realTimerStopTime = deviceSettings.getTimerOffValue();
        }
        // Hours and minutes come from integer division and remainder by 60; 990 gives 16 and 30.
        rttimer_on_value.setText(Output.timeFormat.format(realTimerRunningTime / 60) + ":"
                + Output.timeFormat.format(realTimerRunningTime % 60));
        rttimer_off_value.setText(Output.timeFormat.format(realTimerStopTime / 60) + ":"
                + Output.timeFormat.format(realTimerStopTime % 60));

        // The spinner listener is attached after setSelection, and each loadTimer call replaces it
        // with a new instance.
        timerSpinner.setOnItemSelectedListener(new TimerOnItemSelectedListener());
    }

    /**
     * Only the timer help passes timerMsg, so its text follows the selected timer mode; the other
     * help handlers pass 0.
     */
    public void OnTimerHelpClick(View view) {
        showhelp(HELPTIMERID, view.getId(), timerMsg);
    }

    public void OnPumpOffHelpClick(View view) {
        showhelp(HELPPUMPOFFID, view.getId(), 0);
    }

    public void OnSpeedHelpClick(View view) {
        showhelp(HELPSPEEDID, view.getId(), 0);
    }

    public void OnMaxSpeedHelpClick(View view) {
        showhelp(HELPMAXSPEEDID, view.getId(), 0);
    }

    public void OnMinSpeedHelpClick(View view) {
        showhelp(HELPMINSPEEDID, view.getId(), 0);
    }

    public void OnPowerLimitHelpClick(View view) {
        showhelp(HELPPOWERID, view.getId(), 0);
    }

    /**
     * Holds 0, 1 or 2, set by loadTimer and the spinner listener and read by OnTimerHelpClick.
     */
    private int timerMsg = 0;

    /**
     * Writes the chosen mode into DeviceSettings as two exclusive flags and shows the matching
     * block. Both modes share TimerOnValue and TimerOffValue, so switching mode refreshes the
     * buttons from those stored values: 90 minutes shown as a countdown span reads as 1 and 30 on
     * the realtime buttons.
     */
    public class TimerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
            switch (position) {
                // Position 0, and any position outside 1 and 2, clears both timer flags.
                default:
                    timer_label_line.setVisibility(View.GONE);
                    timer_value_line.setVisibility(View.GONE);
                    rttimer_label_line.setVisibility(View.GONE);
                    rttimer_value_line.setVisibility(View.GONE);
                    deviceSettings.setCountdownTimerFlag(false);
                    deviceSettings.setClockTimerFlag(false);
                    timerMsg = 0;
                    help_timer_choice.setVisibility(View.VISIBLE);
                    break;
                // Countdown Timer:
                case 1:
                    timer_label_line.setVisibility(View.VISIBLE);
                    timer_value_line.setVisibility(View.VISIBLE);
                    rttimer_label_line.setVisibility(View.GONE);
                    rttimer_value_line.setVisibility(View.GONE);
                    deviceSettings.setCountdownTimerFlag(true);
                    deviceSettings.setClockTimerFlag(false);
                    timerMsg = 1;
                    help_timer_choice.setVisibility(View.VISIBLE);
                    timer_on_value.setText(output.outputString(deviceSettings.getTimerOnValue(),
                            Output.ValueType.TIME_SPAN, true, true));
                    timer_off_value.setText(output.outputString(deviceSettings.getTimerOffValue(),
                            Output.ValueType.TIME_SPAN, true, true));
                    break;
                // Realtime:
                case 2:
                    timer_label_line.setVisibility(View.GONE);
                    timer_value_line.setVisibility(View.GONE);
                    rttimer_label_line.setVisibility(View.VISIBLE);
                    rttimer_value_line.setVisibility(View.VISIBLE);
                    deviceSettings.setCountdownTimerFlag(false);
                    deviceSettings.setClockTimerFlag(true);
                    timerMsg = 2;
                    help_timer_choice.setVisibility(View.VISIBLE);
                    rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getTimerOnValue() / 60) + ":"
                            + Output.timeFormat.format(deviceSettings.getTimerOnValue() % 60));
                    rttimer_off_value.setText(Output.timeFormat.format(deviceSettings.getTimerOffValue() / 60) + ":"
                            + Output.timeFormat.format(deviceSettings.getTimerOffValue() % 60));
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            timer_label_line.setVisibility(View.GONE);
            timer_value_line.setVisibility(View.GONE);
            rttimer_label_line.setVisibility(View.GONE);
            rttimer_value_line.setVisibility(View.GONE);
            deviceSettings.setCountdownTimerFlag(false);
            deviceSettings.setClockTimerFlag(false);
        }
    }

    /**
     * Pump off and the speed settings exclude each other. Checking this unchecks the speed box,
     * whose listener unchecks max and min speed, and their listeners clear the speed-limit and
     * min-speed flags. setChecked calls a listener only when the state actually changes.
     */
    CompoundButton.OnCheckedChangeListener pumpOffCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPumpOffFlag(isChecked);
            if (isChecked) {
                speedSettings_checkbox.setChecked(false);
            }
        }
    };

    /**
     * On the first load the listener is attached after setChecked, so the loaded state is not
     * written back. When the disconnect receiver reloads, the listener is already attached and
     * fires on any change.
     */
    private void loadPumpOff(Boolean pumpOffFlag) {
        pump_off_checkbox.setChecked(pumpOffFlag);
        pump_off_checkbox.setOnCheckedChangeListener(pumpOffCheckedChangeListener);
    }

    /**
     * Stores no flag of its own; it shows or hides the max and min rows and, when unchecked,
     * unchecks both so their listeners clear the flags. The min row appears only when the software
     * version parses to 4.33 or more.
     */
    CompoundButton.OnCheckedChangeListener speedSettingsCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                pump_off_checkbox.setChecked(false);
                max_speed_layout.setVisibility(View.VISIBLE);

                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                    min_speed_layout.setVisibility(View.VISIBLE);
                } else {
                    min_speed_layout.setVisibility(View.GONE);
                }
            } else {
                max_speed_layout.setVisibility(View.GONE);
                min_speed_layout.setVisibility(View.GONE);
                max_speed_checkbox.setChecked(false);
                min_speed_checkbox.setChecked(false);
            }
        }
    };

    /**
     * On check, a Custom profile is preset to 50. On uncheck the stored limit is reset: 50 for a
     * Custom profile, the profile maximum for other profiles, and 60 without a profile.
     */
    CompoundButton.OnCheckedChangeListener maxSpeedCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setSpeedLimitFlag(isChecked);
            if (isChecked) {
                pump_off_checkbox.setChecked(false);
                max_speed_value_layout.setVisibility(View.VISIBLE);

                if (pumpDatabase != null && pumpDatabase.getPumpType().equals("Custom")) {
                    set_max_speed_value.setText("50");
                    deviceSettings.setSpeedLimitValue(50);
                }

                // Moving focus into the field fires speedOnFocusChangeListener, which clamps the
                // current text.
                set_max_speed_value.requestFocus();
            } else {
                max_speed_value_layout.setVisibility(View.GONE);

                if (pumpDatabase != null) {
                    if (pumpDatabase.getPumpType().equals("Custom")) {
                        deviceSettings.setSpeedLimitValue(50);
                    } else {
                        deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeedHz());
                    }
                } else {
                    deviceSettings.setSpeedLimitValue(60);
                }
            }
        }
    };

    /**
     * Runs on both focus gain and focus loss, since hasFocus is not checked. The typed max speed
     * is clamped to the profile maximum and to a floor of the profile minimum, raised by 3 while
     * the min-speed check is on. With a 30 to 60 profile and the min check on, 70 becomes 60 and
     * 20 becomes 33.
     */
    View.OnFocusChangeListener speedOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (pumpDatabase != null) {
                double minFrequency = pumpDatabase.getMinSetSpeedHz();
                double maxFrequency = pumpDatabase.getMaxSpeedHz();

                try {
                    double minFrequencyCheck = minFrequency;
                    if (deviceSettings.isMinSpeedCheckFlag()) {
                        minFrequencyCheck += 3;
                    }

                    set_max_speed_value.setText(output.outputString(Math.max(Math.min(Double.parseDouble(
                            set_max_speed_value.getText().toString()), maxFrequency), minFrequencyCheck),
                            Output.ValueType.PSK2_SPEED, true, false));
                    // The stored limit is parsed back from the formatted text, so it holds what
                    // the field shows.
                    deviceSettings.setSpeedLimitValue(Double.parseDouble(set_max_speed_value.getText().toString()));

                    // min_speed all right?
                    if (deviceSettings.getMinSpeedValue() > (deviceSettings.getSpeedLimitValue() - 3)) {
                        set_min_speed_value.setText(output.outputString(deviceSettings.getSpeedLimitValue() - 3,
                                Output.ValueType.PSK2_SPEED, true, false));
                        deviceSettings.setMinSpeedValue(deviceSettings.getSpeedLimitValue() - 3);
                    }
                } catch(Exception e) {
                    // Text that does not parse, such as an empty field, is replaced by the stored
                    // limit clamped to the profile range without the +3 floor, and DeviceSettings
                    // keeps its old value.
                    double speedLimitValue = deviceSettings.getSpeedLimitValue();
                    set_max_speed_value.setText(output.outputString(Math.max(Math.min(speedLimitValue, maxFrequency), minFrequency),
                            Output.ValueType.PSK2_SPEED, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            } else {
                // Without a profile the limit is clamped to 30..60 and min speed is left alone.
                try {
                    set_max_speed_value.setText(output.outputString(Math.max(Math.min(Double.parseDouble(
                            set_max_speed_value.getText().toString()), 60), 30),
                            Output.ValueType.PSK2_SPEED, true, false));
                    deviceSettings.setSpeedLimitValue(Double.parseDouble(set_max_speed_value.getText().toString()));
                } catch (Exception e) {
                    double speedLimitValue = deviceSettings.getSpeedLimitValue();
                    set_max_speed_value.setText(output.outputString(Math.max(Math.min(speedLimitValue, 60), 30),
                            Output.ValueType.PSK2_SPEED, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Stores the min-speed flag. When checked, it clears pump off, shows the value and
     * waiting-time rows and focuses the value field, which runs its clamp.
     */
    CompoundButton.OnCheckedChangeListener minSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            deviceSettings.setMinSpeedCheckFlag(isChecked);

            if (isChecked) {
                pump_off_checkbox.setChecked(false);
                min_speed_value_layout.setVisibility(View.VISIBLE);
                min_speed_waiting_valueLine.setVisibility(View.VISIBLE);
                set_min_speed_value.requestFocus();
            } else {
                min_speed_value_layout.setVisibility(View.GONE);
                min_speed_waiting_valueLine.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Clamps the typed min speed to at least the profile minimum and at most the profile maximum,
     * or to the limit minus 3 while the speed limit is on. If the two bounds cross, the floor
     * wins.
     */
    View.OnFocusChangeListener minSpeedValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (pumpDatabase != null) {
                double minFrequency = pumpDatabase.getMinSetSpeedHz();
                double maxFrequency = pumpDatabase.getMaxSpeedHz();

                if (deviceSettings.isSpeedLimitFlag()) {
                    maxFrequency = deviceSettings.getSpeedLimitValue() - 3;
                }

                try {
                    set_min_speed_value.setText(output.outputString(Math.max(Math.min(Double.parseDouble(
                            set_min_speed_value.getText().toString()), maxFrequency), minFrequency),
                            Output.ValueType.PSK2_SPEED, true, false));
                    deviceSettings.setMinSpeedValue(Double.parseDouble(set_min_speed_value.getText().toString()));

                    // max_speed all right?
                    if (deviceSettings.isSpeedLimitFlag()) {
                        // This fires only when the floor beat the ceiling. A profile minimum of 30
                        // with a limit of 32 gives a ceiling of 29; min is clamped to 30, and the
                        // limit is raised to 33.
                        if (deviceSettings.getMinSpeedValue() > (deviceSettings.getSpeedLimitValue() - 3)) {
                            set_max_speed_value.setText(output.outputString(deviceSettings.getMinSpeedValue() + 3,
                                    Output.ValueType.PSK2_SPEED, true, false));
                            deviceSettings.setSpeedLimitValue(deviceSettings.getMinSpeedValue() + 3);
                        }
                    }
                } catch (Exception e) {
                    // Text that does not parse is replaced by the stored min clamped to the same
                    // bounds, and DeviceSettings keeps its old value.
                    double minSpeedValue = deviceSettings.getMinSpeedValue();
                    set_min_speed_value.setText(output.outputString(Math.max(Math.min(minSpeedValue, maxFrequency), minFrequency),
                            Output.ValueType.PSK2_SPEED, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            } else {
                // Without a profile the min is clamped to 30..60 and the limit is not touched.
                try {
                    set_min_speed_value.setText(output.outputString(Math.max(Math.min(Double.parseDouble(
                            set_min_speed_value.getText().toString()), 60), 30),
                            Output.ValueType.PSK2_SPEED, true, false));
                    deviceSettings.setMinSpeedValue(Double.parseDouble(set_min_speed_value.getText().toString()));
                } catch (Exception e) {
                    double minSpeedValue = deviceSettings.getMinSpeedValue();
                    set_min_speed_value.setText(output.outputString(Math.max(Math.min(minSpeedValue, 60), 30),
                            Output.ValueType.PSK2_SPEED, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener minSpeedWaitingTimeOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Accepts whole numbers only, clamped to 1..255. Text such as 2.5, or an empty field,
            // makes Integer.parseInt throw, and both the field and DeviceSettings reset to 2.
            try {
                min_speed_waiting_value.setText("" + Math.max(Math.min(Integer.parseInt(
                        min_speed_waiting_value.getText().toString()), 255), 1));
                deviceSettings.setMinSpeedWaitingTime(Double.parseDouble(min_speed_waiting_value.getText().toString()));
            } catch (Exception e) {
                min_speed_waiting_value.setText("2");
                deviceSettings.setMinSpeedWaitingTime(2);
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Checks the speed box if either speed flag is set and sets each sub-box and row from its own
     * flag. As in loadPumpOff, the listeners are attached after setChecked, so the first load does
     * not fire them.
     */
    private void loadSpeed(boolean speedLimitFlag, double speedLimitValue, boolean minSpeedCheckFlag,
                           double minSpeedValue, double minSpeedWaitingTime) {
        if (speedLimitFlag || minSpeedCheckFlag) {
            speedSettings_checkbox.setChecked(true);
            max_speed_layout.setVisibility(View.VISIBLE);
            min_speed_layout.setVisibility(View.VISIBLE);
        } else {
            max_speed_layout.setVisibility(View.GONE);
            min_speed_layout.setVisibility(View.GONE);
        }

        if (speedLimitFlag) {
            max_speed_checkbox.setChecked(true);
            max_speed_value_layout.setVisibility(View.VISIBLE);
        } else {
            max_speed_checkbox.setChecked(false);
            max_speed_value_layout.setVisibility(View.GONE);
        }

        if (minSpeedCheckFlag) {
            min_speed_checkbox.setChecked(true);
            min_speed_value_layout.setVisibility(View.VISIBLE);
            min_speed_waiting_valueLine.setVisibility(View.VISIBLE);
        } else {
            min_speed_checkbox.setChecked(false);
            min_speed_value_layout.setVisibility(View.GONE);
            min_speed_waiting_valueLine.setVisibility(View.GONE);
        }

        // The cast drops the fraction, so a stored 2.9 shows as 2.
        min_speed_waiting_value.setText("" + (int)minSpeedWaitingTime);

        speedSettings_checkbox.setOnCheckedChangeListener(speedSettingsCheckedChangeListener);
        max_speed_checkbox.setOnCheckedChangeListener(maxSpeedCheckedChangeListener);
        min_speed_checkbox.setOnCheckedChangeListener(minSpeedOnCheckedChangeListener);

        min_speed_waiting_value.setOnFocusChangeListener(minSpeedWaitingTimeOnFocusChangeListener);

        // Initial text is clamped to the profile range. Here the min field's upper bound is the
        // stored limit itself, so the 3-unit gap is enforced only when a field's focus listener
        // runs.
        if (pumpDatabase != null) {
            double minFrequency = pumpDatabase.getMinSetSpeedHz();
            double maxFrequency = pumpDatabase.getMaxSpeedHz();

            set_max_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
            set_min_speed_value.setOnFocusChangeListener(minSpeedValueOnFocusChangeListener);

            set_max_speed_value.setText(output.outputString(Math.max(Math.min(speedLimitValue, maxFrequency), minFrequency),
                    Output.ValueType.PSK2_SPEED, true, false));
            set_min_speed_value.setText(output.outputString(Math.max(Math.min(minSpeedValue, speedLimitValue), minFrequency),
                    Output.ValueType.PSK2_SPEED, true, false));
        } else {
            set_max_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
            set_min_speed_value.setOnFocusChangeListener(minSpeedValueOnFocusChangeListener);

            set_max_speed_value.setText(output.outputString(Math.max(Math.min(speedLimitValue, 60), 30),
                    Output.ValueType.PSK2_SPEED, true, false));
            set_min_speed_value.setText(output.outputString(Math.max(Math.min(minSpeedValue, 60), 30),
                    Output.ValueType.PSK2_SPEED, true, false));
        }

        // Double.parseDouble throws NumberFormatException if the version text is not numeric.
        // Below 4.33 the min row stays hidden even when a min flag was loaded.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 4.33) {
            min_speed_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the power-limit flag. When checked, it shows the value row and focuses the field,
     * which runs its clamp.
     */
    CompoundButton.OnCheckedChangeListener powerLimitOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                deviceSettings.setPowerLimitFlag(true);
                power_limit_value_layout.setVisibility(View.VISIBLE);
                set_power_limit_value.requestFocus();
            } else {
                deviceSettings.setPowerLimitFlag(false);
                power_limit_value_layout.setVisibility(View.GONE);
            }
        }
    };

    View.OnFocusChangeListener powerLimitValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Clamps to 0..6553.5 and writes the double back through string concatenation, so 7000
            // becomes 6553.5 and 12 shows as 12.0. Text that does not parse resets both the field
            // and the stored value to 0.
            try {
                set_power_limit_value.setText(""
                        + Math.max(Math.min(Double.parseDouble(set_power_limit_value.getText().toString()),
                        6553.5), 0));
                deviceSettings.setPowerLimitValue(Double.parseDouble(set_power_limit_value.getText().toString()));
            } catch (Exception e) {
                set_power_limit_value.setText("0");
                deviceSettings.setPowerLimitValue(0);
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    private void loadPowerLimit(boolean powerLimitFlag, double powerLimitValue) {
        if (powerLimitFlag) {
            power_limit_checkbox.setChecked(true);
            power_limit_value_layout.setVisibility(View.VISIBLE);
        } else {
            power_limit_checkbox.setChecked(false);
            power_limit_value_layout.setVisibility(View.GONE);
        }

        // Concatenating a double adds a decimal part, so a stored 5 shows as 5.0.
        set_power_limit_value.setText(""+powerLimitValue);

        power_limit_checkbox.setOnCheckedChangeListener(powerLimitOnCheckedChangeListener);
        set_power_limit_value.setOnFocusChangeListener(powerLimitValueOnFocusChangeListener);
    }

    // Zeitauswahl-Dialog für Countdown- und Echtzeit-Timer
    private void showFragmentDialog(int typedialog) {
        TimerPickerDialogFragment fragment = null;

        if (typedialog == 0) {
            fragment = TimerPickerDialogFragment.newInstance(
                    Math.max(Math.min(counterdownRunningTime / 60, 23), 0),
                    Math.max(Math.min(counterdownRunningTime % 60, 59), 0),
                    R.string.operation_run_time
            );
            typeDialog = 0;
        }

        if (typedialog == 1) {
            fragment = TimerPickerDialogFragment.newInstance(
                    Math.max(Math.min(counterdownStopTime / 60, 23), 0),
                    Math.max(Math.min(counterdownStopTime % 60, 59), 0),
                    R.string.operation_pause_time
            );
            typeDialog = 1;
        }

        if (typedialog == 2) {
            fragment = TimerPickerDialogFragment.newInstance(
                    Math.max(Math.min(realTimerRunningTime / 60, 23), 0),
                    Math.max(Math.min(realTimerRunningTime % 60, 59), 0),
                    R.string.operation_rttimer_start);
            typeDialog = 2;
        }

        if (typedialog == 3) {
            fragment = TimerPickerDialogFragment.newInstance(
                    Math.max(Math.min(realTimerStopTime / 60, 23), 0),
                    Math.max(Math.min(realTimerStopTime % 60, 59), 0),
                    R.string.operation_rttimer_stop);
            typeDialog = 3;
        }

        // The activity itself receives the picked time through onTimeSet.
        fragment.setListener(this);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Each of the four timer buttons opens the picker with its own dialog constant.
     */
    private View.OnClickListener RunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showFragmentDialog(RUN_TIME_DIALOG);
        }
    };

    private View.OnClickListener PauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showFragmentDialog(PAUSE_TIME_DIALOG);
        }
    };

    private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showFragmentDialog(REALTIME_RUN_TIME_DIALOG);
        }
    };

    private View.OnClickListener rtPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showFragmentDialog(REALTIME_PAUSE_TIME_DIALOG);
        }
    };

    /**
     * Klasse für den Zeitpicker
     */
    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {

        public TimerTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
                               boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        }
    }

    /**
     * Callback Methode für Timepicker Dialog
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (typeDialog == 0) { //countdown operation timer oneTime
            if (extras.getBoolean("onlineStatus")) {
                // At hour 0 a countdown span has a minimum: 1 minute with protocol version 2 and 3
                // minutes otherwise, so picking 0:02 under another protocol stores 3.
                if (deviceSettings.getProtocolVersion() == 2) {
                    if (hourOfDay == 0 && minute < 1) {
                        minute = 1;
                        view.setCurrentMinute(1);
                    }
                } else {
                    if (hourOfDay == 0 && minute < 3) {
                        minute = 3;
                        view.setCurrentMinute(3);
                    }
                }
                deviceSettings.setTimerOnValue(hourOfDay * 60 + minute);
                counterdownRunningTime = hourOfDay * 60 + minute;
                timer_on_value.setText(output.outputString(hourOfDay * 60 + minute,
                        Output.ValueType.TIME_SPAN, true, true));
            } else {
                loadTimer(deviceSettings.isCountdownTimerFlag(),
                        deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
                        deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60,
                        deviceSettings.isClockTimerFlag(),
                        deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
                        deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60);
            }
        }

        if (typeDialog == 1) { //countdown operation timer offTime
            if (extras.getBoolean("onlineStatus")) {
                if (deviceSettings.getProtocolVersion() == 2) {
                    if (hourOfDay == 0 && minute < 1) {
                        minute = 1;
                        view.setCurrentMinute(1);
                    }
                } else {
                    if (hourOfDay == 0 && minute < 3) {
                        minute = 3;
                        view.setCurrentMinute(3);
                    }
                }
                deviceSettings.setTimerOffValue(hourOfDay * 60 + minute);
                counterdownStopTime = hourOfDay * 60 + minute;
                timer_off_value.setText(output.outputString(hourOfDay * 60 + minute,
                        Output.ValueType.TIME_SPAN, true, true));
            } else {
                loadTimer(deviceSettings.isCountdownTimerFlag(),
                        deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
                        deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60,
                        deviceSettings.isClockTimerFlag(),
                        deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
                        deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60);
            }
        }

        if (typeDialog == 2) { //realtime operation timer oneTime
            if (extras.getBoolean("onlineStatus")) {
                // Realtime times have no minimum. A pick of 0:00 is stored as 0, which the next
                // loadTimer run replaces with its 570 default.
                deviceSettings.setTimerOnValue(hourOfDay * 60 + minute);
                realTimerRunningTime = hourOfDay * 60 + minute;
                rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":"
                        + Output.timeFormat.format(minute));
            } else {
                loadTimer(deviceSettings.isCountdownTimerFlag(),
                        deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
                        deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60,
                        deviceSettings.isClockTimerFlag(),
                        deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
                        deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60);
            }
        }

        if (typeDialog == 3) { //realtime operation timer offTime
            if (extras.getBoolean("onlineStatus")) {
                deviceSettings.setTimerOffValue(hourOfDay * 60 + minute);
                realTimerStopTime = hourOfDay * 60 + minute;
                rttimer_off_value.setText(Output.timeFormat.format(hourOfDay) + ":"
                        + Output.timeFormat.format(minute));
            } else {
                loadTimer(deviceSettings.isCountdownTimerFlag(),
                        deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
                        deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60,
                        deviceSettings.isClockTimerFlag(),
                        deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
                        deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60);
            }
        }
    }

    private void saveSystem() {
        // Focus moves to the dummy field first, so a pending field edit is committed to
        // DeviceSettings before the extras go back to the caller.
        dummytext.requestFocus();
        try {
            // Unregistering an already unregistered receiver throws IllegalArgumentException,
            // which is caught; onDestroy repeats the call and relies on the same catch.
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        /*
         * Intent erzeugen und gesamtes Bundle als erweiterte Daten
         * anhängen, anschließend die Activity beenden
         */
        Intent extras_intent = new Intent();
        extras_intent.putExtras(extras);
        // The result code is the ordinal of CHANGE_SETTINGS rather than RESULT_OK, so the caller
        // must compare against that ordinal.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), extras_intent);
        finish();
    }

    private void cancelSystem() {
        // Constructs DeviceSettings from the snapshot taken in onCreate; the disconnect receiver
        // reads the instance back with getInstance after the same step. With no setResult here,
        // the caller gets the default cancelled result.
        new DeviceSettings(originalDeviceSettings);

        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        finish();
    }

    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A pump number of 0 is replaced by a default for device classes 2, 3 and 4, and class
            // 4 also resets the controller type to 0; other classes keep 0.
            if (deviceSettings.getPumpNo() == 0) {
                switch (deviceSettings.getDeviceClass()) {
                    case 2:
                        deviceSettings.setPumpNo(1);
                        break;
                    case 3:
                        deviceSettings.setPumpNo(500);
                        break;
                    case 4:
                        deviceSettings.setPumpNo(5000);
                        deviceSettings.setControllerType(0);
                        break;
                }
            }

            saveSystem();
        }
    };

    private View.OnClickListener CancelOnClickListener = view -> cancelSystem();

    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        //setzt bei Verbindungsabbruch die Werte zurück und aktualisiert den Online-Status
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Only an offline report resets state. extras becomes the entry snapshot, and
            // DeviceSettings is rebuilt from a copy of the settings snapshot so later restores
            // still start from the original. A broadcast without extras makes requireNonNull
            // throw, and the NullPointerException is logged.
            try {
                if (!Objects.requireNonNull(arg1.getExtras()).getBoolean("onlineStatus")) {
                    extras = originalExtras;
                    new DeviceSettings(new Bundle(originalDeviceSettings));
                    deviceSettings = DeviceSettings.getInstance();
                    // The listeners are attached by now, so reloading may fire them and write the
                    // restored values back through their clamps.
                    loadControls();
                }
                setOnlineStatus(arg1.getExtras().getBoolean("onlineStatus"));
            } catch (NullPointerException npe) {
                Log.e(TAG, "Exception: " + npe.getMessage(), npe);
            }
        }
    };

    @Override
    protected void onDestroy() {
        try {
            // If saveSystem or cancelSystem already unregistered the receiver, this call throws
            // IllegalArgumentException, which is caught.
            unregisterReceiver(connectStateReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back acts like Cancel: cancelSystem restores the settings and finishes the activity, so
        // the base handler is not called.
        cancelSystem();
    }

    /**
     * Builds a help dialog from helpType. The timer topic sets its title and message, and the
     * power topic its message, only when the click came from their expected help view; otherwise
     * the dialog lacks that text.
     */
    private void showhelp(int helpType, int viewId, int timerMsg) {
        AlertDialog.Builder infos = new AlertDialog.Builder(this);

        switch (helpType) {
            case HELPSPEEDID:
                infos.setTitle(R.string.help_speed_title);
                infos.setMessage(R.string.operation_speed_limit_hint);
                break;
            case HELPPOWERID:
                infos.setTitle(R.string.operation_power_limit);
                if (viewId == R.id.help_power_limit_choice) {
                    infos.setMessage(R.string.operation_power_limit_hint);
                }
                break;
            case HELPTIMERID:
                if (viewId == R.id.help_timer_choice) {
                    // timerMsg picks the text for the selected mode; any value other than 1 or 2
                    // shows the no-timer text.
                    switch (timerMsg) {
                        case 1:
                            infos.setTitle(getString(R.string.operation_timer_choice1));
                            infos.setMessage(R.string.help_timer_msg1);
                            break;
                        case 2:
                            infos.setTitle(getString(R.string.operation_timer_choice2));
                            infos.setMessage(R.string.help_timer_msg2);
                            break;
                        default:
                            infos.setTitle(getString(R.string.operation_timer_choice0));
                            infos.setMessage(R.string.help_timer_msg0);
                            break;
                    }
                }
                break;
            case HELPPUMPOFFID:
                infos.setTitle(R.string.help_speed_pump_off_title);
                infos.setMessage(R.string.help_speed_msg2);
                break;
            case HELPMAXSPEEDID:
                infos.setTitle(R.string.help_speed_title);
                infos.setMessage(R.string.help_speed_msg1);
                break;
            case HELPMINSPEEDID:
                infos.setTitle(R.string.help_speed_title);
                infos.setMessage(R.string.operation_speed_min_limit_hint);
                break;
            default:
                infos.setTitle(R.string.settings_hint18);
                infos.setMessage(R.string.settings_hint18);
                break;
        }

        infos.setCancelable(true);
        // The OK handler is empty, because AlertDialog buttons dismiss the dialog on their own.
        infos.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            // close dialog
        });

        AlertDialog alertDialog = infos.create();
        DialogHelper.showDialogWithCheck(this, alertDialog);
    }
}
