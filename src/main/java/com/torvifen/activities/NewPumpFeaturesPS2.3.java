package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.AppUpdate;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Screen for the pump's pressure, level, water meter and binary output features. Edits are shown
 * against the snapshots kept in originalExtras and originalDeviceSettings.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private static final String TAG;
    private CheckBox pressure_checkbox;
    private CheckBox pressure_input_source_1;
    private CheckBox pressure_input_source_2;
    private CheckBox pressure_input_source_combine;
    private ImageView help_pressure_input_source_1;
    private ImageView help_pressure_input_source_2;
    private ImageView help_pressure_input_source_combine;
    private CheckBox level_checkbox;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private LinearLayout pressure_input_source_layout;
    private ImageView help_level_input_source_1;
    private ImageView help_level_input_source_2;
    private ImageView help_level_input_source_combine;
    private CheckBox water_meter_checkbox;
    private CheckBox pressure_l1_on_off_checkbox, pressure_l2_on_off_checkbox, pressure_l3_on_off_checkbox, constant_pressure_l1_checkbox, constant_pressure_l2_checkbox, constant_pressure_l3_checkbox;
    private LinearLayout binary_output_overview;
    private ImageView binary_output_arrow;
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox sun_switch_stop_pump_checkbox;
    private CheckBox power_pack_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;
    private ImageView binary_output_line;
    private LinearLayout power_pack_activate_layout;
    private LinearLayout sun_switch_stop_pump_layout;
    private EditText irrLimitEt;
    private TextView ActIrr1Text;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout Act_Irr_1_value_layout;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;
    private Button saveButton;

    private PumpDatabase pumpDatabase;
    private Bundle extras;
    private DeviceSettings deviceSettings;
    private Output output;
    private AlertDialog.Builder builderUpdate;

    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l2_2_layout;
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;

    private LinearLayout pressure_control_delay_l1_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout pressure_control_delay_l3_layout;

    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;

    private LinearLayout level_input_source_layout;

    private EditText dummyText;

    private int pressureMsg = 0;
    Bundle originalExtras = new Bundle();
    Bundle originalDeviceSettings = new Bundle();

    private String[] combinationSource = null;
    private int combinationSourceType = 3;

    private boolean isUsUnit;

    CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener controlPumpByPressureOnCheckedChangeListener;
    private final View.OnClickListener binaryOutputClickListener;
    private final View.OnClickListener saveClickListener;
    private final View.OnClickListener cancelOnClickListener;
    private final BroadcastReceiver connectStateReceiver;
    private final BroadcastReceiver actualDataReceiver;

    // ################## ON CREATE ##################//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_pump_features_ps2);
        extras = getIntent().getExtras();
        if (extras == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }

        // Copy the incoming extras so that later writes to extras, such as onlineStatus in
        // setOnlineStatus, leave this snapshot unchanged.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        if (deviceSettings.getDeviceSettingBundle() == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // Start from an empty bundle, so if the settings bundle cannot be read, the snapshot stays
        // empty instead of null.
        originalDeviceSettings = new Bundle();
        try {
            originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());
        } catch (NullPointerException e) {
            Log.w(TAG, "setOnlineStatus:NullPointerException ", e);
        }
        //observe online status changes
        IntentFilter filter = new IntentFilter();
        filter.addAction("onlineStatus");
        registerReceiver(connectStateReceiver, filter);

        // region ### HEADER #######

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // Output and isUsUnit read the same preference, so both use the same unit system for this
        // screen.
        output = new Output(sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false), true);

        isUsUnit = sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false);

        TextView pump_name_title = findViewById(R.id.title_tv);
        TextView pump_name_sub_title = findViewById(R.id.title_add_tv);
        pump_name_title.setText(deviceSettings.getPumpName());

        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            // Subtitle reads "<controller> <type>-<pump>". It stays blank when no profile matches
            // the pump number.
            pump_name_sub_title.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            pump_name_sub_title.setText("");
        }

        // endregion ### HEADER #######

        // region ### SET UP DESIGN ###
        dummyText = findViewById(R.id.dummytext);

        // Sensor combination texts:
        combinationSource = new String[]{getString(R.string.feature_help_hint21), getString(R.string.feature_help_hint22), getString(R.string.feature_help_hint23)};

        pressure_checkbox = findViewById(R.id.pressure_checkbox);
        pressure_input_source_layout = findViewById(R.id.pressure_source_layout);
        pressure_input_source_1 = findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = findViewById(R.id.help_pressure_input_source_1);
        pressure_input_source_2 = findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = findViewById(R.id.help_pressure_input_source_2);
        pressure_input_source_combine = findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = findViewById(R.id.help_pressure_input_source_combine);
        level_checkbox = findViewById(R.id.level_checkbox);
        level_input_source_layout = findViewById(R.id.level_source_layout);
        level_input_source_1 = findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = findViewById(R.id.help_level_input_source_1);
        level_input_source_2 = findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = findViewById(R.id.help_level_input_source_2);
        level_input_source_combine = findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = findViewById(R.id.help_level_input_source_combine);
        water_meter_checkbox = findViewById(R.id.water_meter_checkbox);
        binary_output_overview = findViewById(R.id.binary_output_overview);

        LinearLayout binary_output_arrow_layout = findViewById(R.id.binary_output_arrow_layout);
        binary_output_arrow_layout.setOnClickListener(binaryOutputClickListener);
        binary_output_arrow = findViewById(R.id.binary_output_arrow);

        pump_speed_activate_checkbox = findViewById(R.id.pump_speed_activate_checkbox);
        sun_switch_activate_checkbox = findViewById(R.id.sun_switch_activate_checkbox);
        sun_switch_stop_pump_checkbox = findViewById(R.id.sun_switch_stop_pump_checkbox);
        power_pack_activate_checkbox = findViewById(R.id.power_pack_activate_checkbox);
        source_low_activate_checkbox = findViewById(R.id.source_low_activate_checkbox);
        tank_full_activate_checkbox = findViewById(R.id.tank_full_activate_checkbox);
        binary_output_line = findViewById(R.id.binary_output_line);
        power_pack_activate_layout = findViewById(R.id.power_pack_activate_layout);
        sun_switch_stop_pump_layout = findViewById(R.id.sun_switch_stop_pump_layout);
        irrLimitEt = findViewById(R.id.irr_limit_et);
        ActIrr1Text = findViewById(R.id.Act_Irr_1_value);
        IrrLimitLabelLine1 = findViewById(R.id.IrrLimitLabelLine1);
        Act_Irr_1_value_layout = findViewById(R.id.Act_Irr_1_value_layout);
        IrrLimitLabelLine2 = findViewById(R.id.IrrLimitLabelLine2);
        IrrLimitValueLine1 = findViewById(R.id.IrrLimitValueLine1);

        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveClickListener);
        // Save starts enabled. setOnlineStatus below may disable it again, so it must run after
        // this call.
        BaseUtils.enableButton(this, saveButton);

        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);
        builderUpdate = new AlertDialog.Builder(this);
        // A missing "onlineStatus" extra reads as false, which leaves Save disabled.
        setOnlineStatus(extras.getBoolean("onlineStatus"));
        //observe actual data updates
        IntentFilter ActualDataFilter = new IntentFilter();
        ActualDataFilter.addAction("actualData");
        registerReceiver(actualDataReceiver, ActualDataFilter);


        // endregion ### SET UP DESIGN ###

        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();
        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();

        initiateWaterMeterLayout();

        loadControls();
        // Runs after loadControls, so it sees the controls already filled from the device
        // settings.
        checkFeatureList();

    }

    /**
     * Copies the current device settings into the views, one feature group at a time.
     */
    private void loadControls() {
        loadControlByPressure();
        loadControlByWlm();
        loadControlWaterMeter();
        loadBinaryOutputSettings();
    }

    /**
     * The state is written back into extras so the latest value is kept for the rest of this
     * screen. Save is enabled only when the pump is online and no app update is required.
     */
    private void setOnlineStatus(boolean onlineStatus) {
        extras.putBoolean("onlineStatus", onlineStatus);
        if (onlineStatus) {
            // block saving while an app update is required
            if ((int) deviceSettings.getInternalAppVersionCounter() > 1 && extras.getInt("pump_is_demo_pump", 0) != 3) {
                BaseUtils.showUpdateAvailableDialog(builderUpdate, this, false);
                BaseUtils.disableButton(this, saveButton);
            } else {
                BaseUtils.enableButton(this, saveButton);
            }
        } else {
            BaseUtils.disableButton(this, saveButton);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is used as an ordinal of connectionCode, so only values inside that enum's
        // range can arrive here. Any other value throws ArrayIndexOutOfBoundsException.
        Global.connectionCode codeValue = Global.connectionCode.values()[requestCode];
        switch (codeValue) {
            case UNKNOWN_SOURCE_APP_INSTALLER_ACTIVATED: {
                // If installs from unknown sources are still not allowed, ask again. Otherwise go
                // straight to the update dialog.
                if (!BaseUtils.isInstallUnknownSourceEnabled(this)) {
                    BaseUtils.requireUnknownInstaller(builderUpdate, this);
                } else {
                    AppUpdate.getInstance().showUpdateDialog(this);
                }
                break;
            }
        }

    }

    //region DeviceSetting => Activity (Pump active, pump overview,...)

    private void loadControlByPressure() {
        boolean display1 = false;
        boolean display2 = false;
        boolean display3 = false;
        // true when at least one pressure input is usable
        boolean displayAny = false;
        if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isSpeedPoti1Flag()) {
            display1 = true;
            displayAny = true;
        }
        pressure_input_source_1.setClickable(display1);
        if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2() && !deviceSettings.isSpeedPoti2Flag()) {
            display2 = true;
            displayAny = true;
        }
        pressure_input_source_2.setClickable(display2);
        // The combined source needs both inputs. For example, input 1 usable and input 2 used for
        // water level leaves the combination unusable.
        if (display1 && display2) display3 = true;
        else display3 = false;
        pressure_input_source_combine.setClickable(display3);
        pressure_checkbox.setClickable(displayAny);
        boolean checked = false;

        if (displayAny && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // The stored source is an ordinal of Global.source. An out-of-range value is
                // caught below and logged, and leaves control 1 unchecked.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                    case INPUT_1:
                        if (display1) {
                            checked = true;
                            pressure_input_source_1.setChecked(true);
                            pressure_l1_on_off_checkbox.setChecked(true);
                            pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                            constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Control 1 on input 2 shows nothing here. Input 2 is driven only by the
                    // control 2 flag below.
                    case INPUT_2:
                        break;
                    // All three combination modes use the third row. combinationSourceType keeps
                    // the exact mode so the label can name it.
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        if (display1 && display2) {
                            checked = true;
                            pressure_input_source_combine.setChecked(true);
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            pressure_l3_on_off_checkbox.setChecked(true);
                            pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                            constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                android.util.Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        // Control 2 is always bound to input 2, so only its own flag and usability are checked.
        if (display2 && deviceSettings.isPressureInputControl2Flag()) {
            pressure_input_source_2.setChecked(true);
            pressure_l2_on_off_checkbox.setChecked(true);
            pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
            constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
            checked = true;
        }

        // Constant pressure can select an input even when on/off control is not active. The
        // input's usability is not checked here, because the blocks below clear any input that is
        // not usable.
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {

            try {


                switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                    case INPUT_1:

                        pressure_input_source_1.setChecked(true);
                        pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l1_checkbox.setChecked(true);
                        constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                        break;


                    case INPUT_2:

                        pressure_input_source_2.setChecked(true);
                        pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l2_checkbox.setChecked(true);
                        constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                        break;


                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:

                        pressure_input_source_combine.setChecked(true);
                        combinationSourceType = deviceSettings.getConstantValueSource();
                        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                        pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l3_checkbox.setChecked(true);
                        constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }


            } catch (ArrayIndexOutOfBoundsException e) {
                android.util.Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            // Set even when the source ordinal was out of range, so the pressure section still
            // opens in constant pressure mode.
            checked = true;
        }

        // Each input's listener is attached only after its checked state has been restored, so the
        // setChecked calls above do not fire it. An input that is not usable is unchecked and
        // reset, and any restored setting on it is dropped.
        if (display1) {
            pressure_input_source_1.setEnabled(true);
            pressure_input_source_1.setTextColor(Color.BLACK); //enable
            help_pressure_input_source_1.setVisibility(View.GONE);
            pressure_input_source_1.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_1.setEnabled(false);
            pressure_input_source_1.setChecked(false);
            resetPressureControl(pressure_input_source_1.getId());
            pressure_input_source_1.setTextColor(Color.GRAY); //disable
            help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }
        if (display2) {
            pressure_input_source_2.setEnabled(true);
            pressure_input_source_2.setTextColor(Color.BLACK); //enable
            help_pressure_input_source_2.setVisibility(View.GONE);
            pressure_input_source_2.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_2.setEnabled(false);
            pressure_input_source_2.setChecked(false);
            resetPressureControl(pressure_input_source_2.getId());
            pressure_input_source_2.setTextColor(Color.GRAY); //disable
            help_pressure_input_source_2.setVisibility(View.VISIBLE);
        }
        if (display3) {
            pressure_input_source_combine.setEnabled(true);
            pressure_input_source_combine.setTextColor(Color.BLACK); //enable
            help_pressure_input_source_combine.setVisibility(View.GONE);
            pressure_input_source_combine.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_combine.setEnabled(false);
            pressure_input_source_combine.setChecked(false);
            resetPressureControl(pressure_input_source_combine.getId());
            pressure_input_source_combine.setTextColor(Color.GRAY); //disable
            help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }
        // pressureMsg is 1 only when no input is usable. If inputs are usable but none is active,
        // the previous value is kept.
        if (checked) {
            pressure_checkbox.setEnabled(true);
            pressure_checkbox.setTextColor(Color.BLACK); //enable
            pressure_checkbox.setChecked(true);
            pressure_input_source_layout.setVisibility(View.VISIBLE);
            pressureMsg = 0;
        } else {
            pressure_checkbox.setChecked(false);
            pressure_input_source_layout.setVisibility(View.GONE);
            if (!displayAny) {
                pressure_checkbox.setEnabled(false);
                pressureMsg = 1;
                pressure_checkbox.setTextColor(Color.GRAY); //disable
            }
        }
        // Attached last, so restoring the checkbox state above does not trigger the handler.
        pressure_checkbox.setOnCheckedChangeListener(controlPumpByPressureOnCheckedChangeListener);
    }
    //endregion
}
