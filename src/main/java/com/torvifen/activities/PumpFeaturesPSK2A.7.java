package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This screen edits the PSU, pressure control, level control, water meter and binary output
 * settings held in the DeviceSettings singleton. Edits are written into that singleton as they are
 * made.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private static final String TAG = "PumpFeaturesPSK2A";
    //-- Extras and Pumpsettings
    private Bundle extras;
    /**
     * This is the copy of the starting extras used to restore the screen on disconnect.
     */
    Bundle originalExtras = new Bundle();
    private DeviceSettings deviceSettings;
    /**
     * This is the settings bundle as it was when the screen opened.
     */
    Bundle originalDeviceSettings = new Bundle();
    private PumpDatabase pumpDatabase;
    private Output output;
    //  PSU Settings
    private LinearLayout psu_overview, psu_timer_labelline, psu_timer_valueline, psu_ssw_labelLine, psu_ssw_valueLine, ActIrrLine, psu_smartstart_valueline, psu_speed_label_line, psu_speed_value_line, psu_smartstart_labelLine;
    private CheckBox psu_always_checkbox, psu_sunswitch_checkbox, psu_timer_checkbox, psu_speed_limit_checkbox, psu_smartstart_checkbox, psu_weak_grid_mode_checkbox;
    private EditText psu_ssw_limit1_value, psu_ssw_limit2_value;
    private EditText dummyText;
    private TextView ActIrr1Text;
    private LinearLayout pressure_input_source_layout, level_input_source_layout;
    private ImageView psu_arrow;
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    private EditText psu_speed_value;
    private EditText psu_smartstart_value;
    private String[] combinationSource = null;
    private Button saveButton;

    // pressure and level control
    private CheckBox pressure_checkbox;
    private CheckBox level_checkbox;
    private ImageView help_pressure_input_source_1, help_pressure_input_source_2, help_pressure_input_source_combine;
    private CheckBox pressure_input_source_1, pressure_input_source_2, pressure_input_source_combine;
    private CheckBox level_input_source_1, level_input_source_2, level_input_source_combine;
    private ImageView help_level_input_source_1, help_level_input_source_2, help_level_input_source_combine;
    // water_meter
    private CheckBox water_meter_checkbox;
    // binary output
    private ImageView binary_output_arrow;
    private LinearLayout binary_output_overview;
    private ImageView binary_output_line;
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;
    private Button psurttimer_on_value;
    private Button psurttimer_off_value;

    // binary outputs
    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputTankFull;

    /**
     * Binds the views, takes the snapshots and registers both receivers, then loads the saved
     * values and limits the features to what the device supports.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pump_features_psk2a);
        // -- Get extras and PumpSettings
        extras = getIntent().getExtras();
        // The extras and the settings singleton with its bundle must all be present before
        // anything below reads them.
        if (extras == null) BaseUtils.restartAppWhenDataIsNull(PumpFeaturesPSK2A.this);
        // This snapshot of the extras the screen was opened with is restored when the connection
        // drops.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) BaseUtils.restartAppWhenDataIsNull(PumpFeaturesPSK2A.this);
        if (deviceSettings.getDeviceSettingBundle() == null)
            BaseUtils.restartAppWhenDataIsNull(PumpFeaturesPSK2A.this);
        originalDeviceSettings = new Bundle();
        // putAll copies the entries into a separate Bundle, so later edits to the live settings
        // bundle do not change this snapshot.
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        IntentFilter filter;
        //-- Receivers for connect / disconnect
        filter = new IntentFilter();
        filter.addAction("onlineStatus");
        // registerReceiver without a handler delivers on the main thread, so this receiver cannot
        // run before onCreate has bound the views it touches.
        registerReceiver(connectStateReceiver, filter);

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // Output formats and converts values, and its first argument follows the US units
        // preference.
        output = new Output(sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false), true);

        Global.getDb(getApplicationContext());

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        TextView title_add_tv = (TextView) findViewById(R.id.title_add_tv);

//        set title-headline
        title_tv.setText(deviceSettings.getPumpName());
        // A pump number without a profile gives null, and the subtitle is then left blank.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            title_add_tv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else title_add_tv.setText("");


        // These are the three help texts for how pressure and level inputs are combined.
        combinationSource = new String[]{getString(R.string.feature_help_hint21), getString(R.string.feature_help_hint22), getString(R.string.feature_help_hint23)};  // combination of inputs

        // bindings
//      PSU
        psu_arrow = (ImageView) findViewById(R.id.psu_arrow);
        LinearLayout psu_arrow_layout = (LinearLayout) findViewById(R.id.psu_arrow_layout);
        psu_arrow_layout.setOnClickListener(psuArrowOnClickListener);
        psu_overview = (LinearLayout) findViewById(R.id.psu_overview);
        psu_always_checkbox = (CheckBox) findViewById(R.id.psu_always_checkbox);
        psu_timer_checkbox = (CheckBox) findViewById(R.id.psu_timer_checkbox);
        psu_sunswitch_checkbox = (CheckBox) findViewById(R.id.psu_sunswitch_checkbox);
        psu_speed_limit_checkbox = (CheckBox) findViewById(R.id.psu_speed_limit_checkbox);
        psu_smartstart_checkbox = (CheckBox) findViewById(R.id.psu_smartstart_checkbox);
        psu_weak_grid_mode_checkbox = (CheckBox) findViewById(R.id.psu_weak_grid_mode_checkbox);
        psu_timer_labelline = (LinearLayout) findViewById(R.id.psu_timer_labelline);
        psu_timer_valueline = (LinearLayout) findViewById(R.id.psu_timer_valueline);
        psu_speed_label_line = (LinearLayout) findViewById(R.id.psu_speed_label_line);
        psu_speed_value_line = (LinearLayout) findViewById(R.id.psu_speed_value_line);
        ActIrrLine = (LinearLayout) findViewById(R.id.ActIrrLine);
        psu_ssw_labelLine = (LinearLayout) findViewById(R.id.psu_ssw_labelLine);
        psu_ssw_valueLine = (LinearLayout) findViewById(R.id.psu_ssw_valueLine);
        psu_smartstart_valueline = (LinearLayout) findViewById(R.id.psu_smartstart_valueLine);
        psu_smartstart_labelLine = (LinearLayout) findViewById(R.id.psu_smartstart_labelLine);
        psurttimer_on_value = (Button) findViewById(R.id.psu_timer_on_value);
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, psurttimer_on_value);

        psurttimer_off_value = (Button) findViewById(R.id.psu_timer_off_value);
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, psurttimer_off_value);

        psu_ssw_limit1_value = (EditText) findViewById(R.id.psu_ssw_limit1_value);
        psu_ssw_limit2_value = (EditText) findViewById(R.id.psu_ssw_limit2_value);
        psu_speed_value = (EditText) findViewById(R.id.psu_speed_value);
        psu_smartstart_value = (EditText) findViewById(R.id.psu_smartstart_delay_value);
        ActIrr1Text = (TextView) findViewById(R.id.Act_Irr_1_value);
        dummyText = (EditText) findViewById(R.id.dummytext);

//        set Bindings pressure control
        pressure_checkbox = (CheckBox) findViewById(R.id.pressure_checkbox);
        pressure_input_source_layout = (LinearLayout) findViewById(R.id.pressure_source_layout);
        pressure_input_source_1 = (CheckBox) findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = (ImageView) findViewById(R.id.help_pressure_input_source_1);
        pressure_input_source_2 = (CheckBox) findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = (ImageView) findViewById(R.id.help_pressure_input_source_2);
        pressure_input_source_combine = (CheckBox) findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = (ImageView) findViewById(R.id.help_pressure_input_source_combine);


//        set Bindings level control
        level_checkbox = (CheckBox) findViewById(R.id.level_checkbox);
        level_input_source_layout = (LinearLayout) findViewById(R.id.level_source_layout);
        level_input_source_1 = (CheckBox) findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = (ImageView) findViewById(R.id.help_level_input_source_1);
        level_input_source_2 = (CheckBox) findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = (ImageView) findViewById(R.id.help_level_input_source_2);
        level_input_source_combine = (CheckBox) findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = (ImageView) findViewById(R.id.help_level_input_source_combine);

        // waterMeter
        water_meter_checkbox = (CheckBox) findViewById(R.id.water_meter_checkbox);

        // binary output
        binary_output_overview = (LinearLayout) findViewById(R.id.binary_output_overview);
        LinearLayout binary_output_arrow_layout = (LinearLayout) findViewById(R.id.binary_output_arrow_layout);
        binary_output_arrow_layout.setOnClickListener(binaryOutputClickListener);
        binary_output_arrow = (ImageView) findViewById(R.id.binary_output_arrow);
        pump_speed_activate_checkbox = (CheckBox) findViewById(R.id.pump_speed_activate_checkbox);
        sun_switch_activate_checkbox = (CheckBox) findViewById(R.id.sun_switch_activate_checkbox);
        source_low_activate_checkbox = (CheckBox) findViewById(R.id.source_low_activate_checkbox);
        tank_full_activate_checkbox = (CheckBox) findViewById(R.id.tank_full_activate_checkbox);
        binary_output_line = (ImageView) findViewById(R.id.binary_output_line);

        // Receiver for actual data
        filter = new IntentFilter();
        filter.addAction("actualData");
        registerReceiver(actualDataReceiver, filter);


//      Save Button
        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, saveButton);


//      Cancel Button
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, cancelButton);


        // Bundle.getBoolean returns false when the key is absent, so the screen starts offline
        // unless told otherwise.
        setOnlineStatus(extras.getBoolean("onlineStatus"));

        // The control layouts are prepared before loadControls pushes the saved values into them.
        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();
        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();
        initiateWaterMeterLayout();

//        push saved settings into views
        loadControls();

        //      reduce available functions depending on the device
        checkFeatureList();
    }

    // help functions

    private void loadControls() {
        // PSU settings
        loadPsu(
                deviceSettings.isSmartPSUPermanentlyOnFlag(),
                deviceSettings.isSmartPSUSunControlFlag(),
                deviceSettings.isSmartPSUAmountFlag(),
                deviceSettings.getSunswitchLimitValue1(),
                deviceSettings.getSunswitchLimitValue2(),
                deviceSettings.isSmartPSUTimerControlFlag(),
                deviceSettings.getSmartPSURunningValue() / 60,
                deviceSettings.getSmartPSURunningValue() % 60,
                deviceSettings.getSmartPSUStopValue() / 60,
                deviceSettings.getSmartPSUStopValue() % 60,
                deviceSettings.isPSUSmartStartControlFlag(),
                deviceSettings.getPSUSmartStartValue(),
                deviceSettings.isPSUSpeedControlFlag(),
                deviceSettings.getPSUSpeedControlValue(),
                deviceSettings.isWeakGridModeFlag()
        );

        // pressure Control
        loadControlByPressure();

        // level Control
        loadControlByWlm();

        // water Meter
        loadControlWaterMeter();

        //binary output
        loadBinaryOutputSettings();
    }


    // click & changed listener Methods PSU Settings

    View.OnFocusChangeListener psuSmartstartOnFocusChangeListener = new View.OnFocusChangeListener() {
        // The field is validated only when it loses focus, never while typing.
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // An empty field restores the current value rather than writing zero.
                    if (psu_smartstart_value.getText().length() <= 0)
                        psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));  // restore current value

                    // The smart start delay is clamped to 0..600 seconds. The empty check runs
                    // first, so an empty field falls back to the stored value instead of reaching
                    // the parse.
                    if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) > 600.0)
                        psu_smartstart_value.setText(output.outputString(600.0, Output.ValueType.NONE, true, false));  // 600s

                    if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) < 0.0)
                        psu_smartstart_value.setText(output.outputString(0.0, Output.ValueType.NONE, true, false));  //0s

                    // The int cast truncates toward zero, so an entry of 12.9 is stored as 12.
                    deviceSettings.setPSUSmartStartValue((int) (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true)));

                } catch (Exception e) {
                    // Any failure, such as non-numeric text, puts the stored value back in the
                    // field and leaves the settings untouched.
                    psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));  // set to old value
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Weak grid mode may only be switched on while the always, sun switch or timer mode is
     * checked. Otherwise a toast is shown and the box is unchecked again. If this listener is
     * attached to that box, the setChecked(false) calls back here with false and stores false in
     * the settings.
     */
    CompoundButton.OnCheckedChangeListener psuWeakGridModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                if (psu_always_checkbox.isChecked() || psu_sunswitch_checkbox.isChecked() || psu_timer_checkbox.isChecked()) {
                    deviceSettings.setWeakGridModeFlag(isChecked);
                } else {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_weak_grid), Toast.LENGTH_SHORT);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            } else deviceSettings.setWeakGridModeFlag(isChecked);
        }
    };

    // binary outputs
    private View.OnClickListener binaryOutputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isShown is true only when the overview and all its ancestors are visible. Each tap
            // toggles the section and its arrow icon.
            if (binary_output_overview.isShown()) {
                binary_output_overview.setVisibility(View.GONE);
                binary_output_arrow.setImageResource(R.drawable.expand_more);
                binary_output_line.clearFocus();
            } else {
                binary_output_overview.setVisibility(View.VISIBLE);
                binary_output_arrow.setImageResource(R.drawable.expand_less);
                // Focus is moved to the section line when it opens and cleared when it closes.
                binary_output_line.requestFocus();
            }
        }
    };

    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // CompoundButton.setChecked does nothing when the state is unchanged, so this call
            // does not fire the listener again.
            pump_speed_activate_checkbox.setChecked(isChecked);
            binaryOutputPumpSpeed = isChecked;
            // The combined binary output value is rebuilt from all four flags on every change, so
            // each flag must be up to date before this call.
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());

        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            sun_switch_activate_checkbox.setChecked(isChecked);
            binaryOutputSunSwitch = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            source_low_activate_checkbox.setChecked(isChecked);
            binaryOutputSourceLow = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            tank_full_activate_checkbox.setChecked(isChecked);
            binaryOutputTankFull = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    //   button-listener
    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
//            assign a default pump number by device class if none is set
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

    private View.OnClickListener psuRunClickListener = view -> showFragmentDialog(1);
    private View.OnClickListener psuPauseClickListener = view -> showFragmentDialog(2);
    private View.OnClickListener rtRunClickListener = view -> showFragmentDialog(3);



    // -- receiver
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extras bundle throws here and is caught below. Going offline reloads
                // the controls before the new status is applied.
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                    // restore last settings
                    extras = originalExtras;
                    loadControls();
                }
                // The status is applied in both cases, online and offline.
                setOnlineStatus(intent.getExtras().getBoolean("onlineStatus"));
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The irradiation is truncated to int, so 812.7 shows as 812. A broadcast without
            // extras throws here and is not caught.
            setIrradiationValue((int) Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation"));
        }

    };

}
