package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

/**
 * Screen for a pump's feature settings (PSU, pressure, level, water meter, binary output). Values
 * come from the DeviceSettings singleton, and copies of the launch extras and device settings are
 * kept in originalExtras and originalDeviceSettings.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG;

    private CheckBox psu_always_checkbox, psu_timer_checkbox, psu_sunswitch_checkbox, psu_speed_limit_checkbox, psu_smartstart_checkbox, psu_weak_grid_mode_checkbox;
    private LinearLayout psu_timer_labelline, psu_timer_valueline, psu_ssw_limit1_layout, psu_ssw_limit2_layout, psu_limit1_value_layout, psu_limit2_value_layout, psu_speed_label_line, psu_speed_value_line, role_feat_psu_view;
    private LinearLayout level_input_source_layout, pressure_input_source_layout;
    private LinearLayout psu_overview, pressure_limit_l1_1_layout, pressure_limit_l1_2_layout, pressure_limit_l2_1_layout, pressure_limit_l2_2_layout, pressure_limit_l3_1_layout, pressure_limit_l3_2_layout, pressure_control_delay_l1_layout, pressure_control_delay_l2_layout, pressure_control_delay_l3_layout;
    private LinearLayout constant_pressure_control_l1_layout, constant_pressure_control_l2_layout, constant_pressure_control_l3_layout;
    private LinearLayout psu_smartstart_labelLine, psu_smartstart_valueline, binary_output_overview;
    private LinearLayout IrrLimitLabelLine1;
    private Button psurttimer_on_value, psurttimer_off_value;
    private TextView ActIrr1Text;
    private EditText psu_ssw_limit1_value, psu_ssw_limit2_value, psu_speed_value, psu_smartstart_value;
    private EditText dummyText;
    private DeviceSettings deviceSettings;
    private ImageView psu_arrow, binary_output_arrow, binary_output_line, help_pressure_input_source_1, help_pressure_input_source_2, help_pressure_input_source_combine, help_level_input_source_1, help_level_input_source_2, help_level_input_source_combine;
    private Bundle extras;
    private Button saveButton;

    private CheckBox pressure_input_source_1, pressure_input_source_2, pressure_input_source_combine, pressure_l1_on_off_checkbox, pressure_l2_on_off_checkbox, pressure_l3_on_off_checkbox, constant_pressure_l1_checkbox, constant_pressure_l2_checkbox, constant_pressure_l3_checkbox;
    private CheckBox level_input_source_1, level_input_source_2, level_input_source_combine;
    private CheckBox pump_speed_activate_checkbox, sun_switch_activate_checkbox, source_low_activate_checkbox, tank_full_activate_checkbox;

    private CheckBox pressure_checkbox, level_checkbox, water_meter_checkbox;

    /**
     * Set to 1 when the pressure checkbox was disabled for lack of a usable sensor, and to 0 when
     * pressure control loads as on.
     */
    private int pressureMsg = 0;
    private PumpDatabase pumpDatabase;

    private Output output;
    Bundle originalExtras = new Bundle();
    Bundle originalDeviceSettings = new Bundle();

    private String[] combinationSource = null;
    /**
     * Source number of the combination shown. It starts at 3 and is replaced when a combined
     * source is loaded from the device.
     */
    private int combinationSourceType = 3;

    private View.OnClickListener CancelOnClickListener = view -> cancelSystem();

    //update the actual irradiation value shown on screen
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Throws NullPointerException if the broadcast has no extras, while a missing
            // "actualIrradiation" reads as 0.0. The cast drops the fraction, e.g. 812.9 shows as
            // 812.
            setIrradiationValue((int) Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_pump_features_psk2a);

        extras = getIntent().getExtras();

        if (extras == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }

        // Copy of the launch extras, taken before setOnlineStatus writes "onlineStatus" back into
        // extras.
        originalExtras.putAll(extras);

        //Get the saved deviceSetting after creating this class
        deviceSettings = DeviceSettings.getInstance();

        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }

        if (deviceSettings.getDeviceSettingBundle() == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }

        originalDeviceSettings = new Bundle();

        Bundle oBundle = deviceSettings.getDeviceSettingBundle();

        if (oBundle != null) {
            // Copy of the device settings as loaded. It stays empty when the settings bundle is
            // null.
            originalDeviceSettings.putAll(oBundle);
        }

        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction("onlineStatus");
        registerReceiver(connectStateReceiver, msgFilter);

        SharedPreferencesHelper sph = SharedPreferencesHelper.getInstance(getApplicationContext());

        boolean useUS = sph.getBoolean("settingsUseUsUnits", false);
        output = new Output(useUS, true);

        TextView tv = findViewById(R.id.title_tv);
        TextView tv_add = findViewById(R.id.title_add_tv);
        tv.setText(deviceSettings.getPumpName());

        // When no profile matches the pump number, the subtitle stays empty.
        this.pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        String pumpInfo = "";

        if (this.pumpDatabase != null)
            pumpInfo = this.pumpDatabase.getPumpController() + " " + this.pumpDatabase.getPumpType() + "-" + this.pumpDatabase.getPump();

        tv_add.setText(pumpInfo);

        combinationSource = new String[]{getString(R.string.feature_help_hint21), getString(R.string.feature_help_hint22), getString(R.string.feature_help_hint23)};

        //PSU
        psu_arrow = findViewById(R.id.psu_arrow);

        LinearLayout psu_arrow_LL = findViewById(R.id.psu_arrow_layout);

        psu_arrow_LL.setOnClickListener(psuArrowOnClickListener);

        psu_overview = findViewById(R.id.psu_overview);

        psu_always_checkbox = findViewById(R.id.psu_always_checkbox);
        psu_timer_checkbox = findViewById(R.id.psu_timer_checkbox);
        psu_sunswitch_checkbox = findViewById(R.id.psu_sunswitch_checkbox);
        psu_speed_limit_checkbox = findViewById(R.id.psu_speed_limit_checkbox);
        psu_smartstart_checkbox = findViewById(R.id.psu_smartstart_checkbox);
        psu_weak_grid_mode_checkbox = findViewById(R.id.psu_weak_grid_mode_checkbox);
        psu_timer_labelline = findViewById(R.id.psu_timer_labelline);
        psu_timer_valueline = findViewById(R.id.psu_timer_valueline);
        psu_speed_label_line = findViewById(R.id.psu_speed_label_line);
        psu_speed_value_line = findViewById(R.id.psu_speed_value_line);
        psu_ssw_limit1_layout = findViewById(R.id.psu_ssw_limit1_layout);
        psu_limit1_value_layout = findViewById(R.id.psu_limit1_value_layout);
        psu_ssw_limit2_layout = findViewById(R.id.psu_ssw_limit2_layout);
        psu_limit2_value_layout = findViewById(R.id.psu_limit2_value_layout);
        psu_smartstart_valueline = findViewById(R.id.psu_smartstart_valueLine);
        psu_smartstart_labelLine = findViewById(R.id.psu_smartstart_labelLine);

        psurttimer_on_value = findViewById(R.id.psu_timer_on_value);
        BaseUtils.enableButton(this, psurttimer_on_value);

        psurttimer_off_value = findViewById(R.id.psu_timer_off_value);
        BaseUtils.enableButton(this, psurttimer_off_value);

        psu_ssw_limit1_value = findViewById(R.id.psu_ssw_limit1_value);
        psu_ssw_limit2_value = findViewById(R.id.psu_ssw_limit2_value);
        psu_speed_value = findViewById(R.id.psu_speed_value);
        psu_smartstart_value = findViewById(R.id.psu_smartstart_delay_value);
        IrrLimitLabelLine1 = findViewById(R.id.IrrLimitLabelLine1);
        ActIrr1Text = findViewById(R.id.Act_Irr_1_value);

        role_feat_psu_view = findViewById(R.id.role_feat_psu_view);

        dummyText = findViewById(R.id.dummytext);

        this.pressure_checkbox = findViewById(R.id.pressure_checkbox);
        this.pressure_input_source_layout = findViewById(R.id.pressure_source_layout);
        this.pressure_input_source_1 = findViewById(R.id.pressure_input_source_1);
        this.help_pressure_input_source_1 = findViewById(R.id.help_pressure_input_source_1);
        this.pressure_input_source_2 = findViewById(R.id.pressure_input_source_2);
        this.help_pressure_input_source_2 = findViewById(R.id.help_pressure_input_source_2);
        this.pressure_input_source_combine = findViewById(R.id.pressure_input_source_combine);
        this.help_pressure_input_source_combine = findViewById(R.id.help_pressure_input_source_combine);

        this.level_checkbox = findViewById(R.id.level_checkbox);
        this.level_input_source_layout = findViewById(R.id.level_source_layout);
        this.level_input_source_1 = findViewById(R.id.level_input_source_1);
        this.help_level_input_source_1 = findViewById(R.id.help_level_input_source_1);
        this.level_input_source_2 = findViewById(R.id.level_input_source_2);
        this.help_level_input_source_2 = findViewById(R.id.help_level_input_source_2);
        this.level_input_source_combine = findViewById(R.id.level_input_source_combine);
        this.help_level_input_source_combine = findViewById(R.id.help_level_input_source_combine);

        water_meter_checkbox = findViewById(R.id.water_meter_checkbox);

        binary_output_overview = findViewById(R.id.binary_output_overview);

        LinearLayout binary_output_arrow_layout = findViewById(R.id.binary_output_arrow_layout);
        binary_output_arrow_layout.setOnClickListener(binaryOutputClickListener);

        binary_output_arrow = findViewById(R.id.binary_output_arrow);

        pump_speed_activate_checkbox = findViewById(R.id.pump_speed_activate_checkbox);
        sun_switch_activate_checkbox = findViewById(R.id.sun_switch_activate_checkbox);
        source_low_activate_checkbox = findViewById(R.id.source_low_activate_checkbox);
        tank_full_activate_checkbox = findViewById(R.id.tank_full_activate_checkbox);

        binary_output_line = findViewById(R.id.binary_output_line);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("actualData");
        // Updates the irradiation value while the screen is open. The readout depends on
        // ActIrr1Text being looked up above.
        registerReceiver(actualDataReceiver, intentFilter);

        saveButton = findViewById(R.id.save_button);

        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(this, saveButton);

        Button CancelButton = findViewById(R.id.cancel_button);
        CancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, CancelButton);

        // Needs saveButton assigned above. A missing "onlineStatus" extra reads as false, which
        // disables Save.
        setOnlineStatus(extras.getBoolean("onlineStatus"));

        //initial the pressure control screen
        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();

        //initial level control screen
        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();

        //initial water meter control screen
        initiateWaterMeterLayout();

        //Load all controls in screen
        loadControls();

        //Check the status of the service
        checkFeatureList();
    }

    private void loadControls() {

        boolean smartPSUPermanentlyOnFlag = deviceSettings.isSmartPSUPermanentlyOnFlag();
        boolean smartPSUSunControlFlag = deviceSettings.isSmartPSUSunControlFlag();
        boolean smartPSUAmountFlag = deviceSettings.isSmartPSUAmountFlag();
        int smartPSUSunswitchUpValue = deviceSettings.getSunswitchLimitValue1();
        int smartPSUSunswitchDownValue = deviceSettings.getSunswitchLimitValue2();
        boolean smartPSUTimerControlFlag = deviceSettings.isSmartPSUTimerControlFlag();
        // The stored value is split by 60 into quotient and remainder, e.g. 135 gives 2 and 15.
        // Java's % keeps the sign of the dividend, so a negative value gives two negative parts.
        int smartPSURunningValue = deviceSettings.getSmartPSURunningValue() / 60;
        int smartPSURunningValueMin = deviceSettings.getSmartPSURunningValue() % 60;
        int smartPSUStopValue = deviceSettings.getSmartPSUStopValue() / 60;
        int smartPSUStopValueMin = deviceSettings.getSmartPSUStopValue() % 60;
        boolean PSUSmartStartControlFlag = deviceSettings.isPSUSmartStartControlFlag();
        int PSUSmartStartValue = deviceSettings.getPSUSmartStartValue();
        boolean PSUSpeedControlFlag = deviceSettings.isPSUSpeedControlFlag();
        int PSUSpeedControlValue = deviceSettings.getPSUSpeedControlValue();
        boolean weakGridModeFlag = deviceSettings.isWeakGridModeFlag();

        loadPsu(smartPSUPermanentlyOnFlag, smartPSUSunControlFlag, smartPSUAmountFlag, smartPSUSunswitchUpValue, smartPSUSunswitchDownValue, smartPSUTimerControlFlag, smartPSURunningValue, smartPSURunningValueMin, smartPSUStopValue, smartPSUStopValueMin, PSUSmartStartControlFlag, PSUSmartStartValue, PSUSpeedControlFlag, PSUSpeedControlValue, weakGridModeFlag);

        //load pressure control screen
        loadControlByPressure();

        //load level control screen
        loadControlByWlm();

        //load water meter control screen
        loadControlWaterMeter();

        //load binary output screen
        loadBinaryOutputSettings();
    }

    private void setOnlineStatus(boolean onlineStatus) {
        // Written back into extras so the current status travels with them. originalExtras keeps
        // the value from launch.
        extras.putBoolean("onlineStatus", onlineStatus);
        if (onlineStatus) {
            BaseUtils.enableButton(this, saveButton);
        } else {
            BaseUtils.disableButton(this, saveButton);
        }
    }

    private void setIrradiationValue(int Irradiation) {
        String strIrradiation = " " + Irradiation;
        ActIrr1Text.setText(strIrradiation);
    }

    private void loadControlByPressure() {
        boolean pressureChecked = false;

        boolean pressureSensorAvailable = false;

        // Sensor 1 counts as a pressure source only while its WLM flag is clear.
        if ((deviceSettings.isPressureSensorFlag()) && (!deviceSettings.isPressureWLMFlag())) {
            pressureSensorAvailable = true;
        }

        //input source 1
        boolean pressureInputSource1 = pressureSensorAvailable;
        pressure_input_source_1.setClickable(pressureInputSource1);
        //input source 2
        boolean pressureInputSource2 = false;

        // Same rule for sensor 2 with its own WLM flag. Either sensor qualifying makes the
        // pressure checkbox clickable.
        if ((deviceSettings.isPressureSensor2Flag()) && (!deviceSettings.isPressureWLMFlag2())) {
            pressureInputSource2 = true;
            pressureSensorAvailable = true;
        }
        pressure_input_source_2.setClickable(pressureInputSource2);

        // Assume all pressure sources are active. If they are not, we will set this variable to false
        boolean pressureSourceCombinedActive = true;
        // The combined source needs both inputs.
        if (!(pressureInputSource1 && pressureInputSource2)) {
            pressureSourceCombinedActive = false;
        }
        pressure_input_source_combine.setClickable(pressureSourceCombinedActive);

        pressure_checkbox.setClickable(pressureSensorAvailable);

        //load setting from device
        if (pressureSensorAvailable && deviceSettings.isPressureInputControl1Flag()) {//pressure control 1 is on
            try {

                // Indexing values() with the stored number only range-checks it, because the
                // ordinal equals that number. A negative or too-large number throws and is caught
                // below, leaving control 1 unloaded.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal()) {
                    case 0:
                    default:
                        break;
                    case 1: //INPUT_1
                        if (pressureInputSource1) {//input source is available
                            pressure_input_source_1.setChecked(true);
                            pressure_l1_on_off_checkbox.setChecked(true);
                            //setting controller l1 view
                            pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                            constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
                            pressureChecked = true;
                        }
                        break;
                    case 2: //INPUT_2
                        break;
                    case 3: //INPUT_1_MINUS_2
                    case 4: //INPUT_2_MINUS_1
                    case 5: //INPUT_1_PLUS_2
                        // A combined source from the device is shown only when both inputs are
                        // available. Otherwise nothing is checked for control 1.
                        if (pressureInputSource1 && pressureInputSource2) {
                            pressure_input_source_combine.setChecked(true);
                            // Keeps the stored source number (3 to 5) so getCombinationText can
                            // label the combination in use.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            pressure_l3_on_off_checkbox.setChecked(true);
                            //setting controller l3 view
                            pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                            constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
                            pressureChecked = true;
                        }
                        break;
                }

            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

        }

        if (pressureInputSource2 && deviceSettings.isPressureInputControl2Flag()) {//pressure control 2 is on
            pressure_input_source_2.setChecked(true);
            pressure_l2_on_off_checkbox.setChecked(true);
            //setting controller l2 view
            pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
            constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
            pressureChecked = true;
        }

        //check constant pressure flag
        //constant control
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {//constant control is on
            try {

                // Same range check as for control 1. An out-of-range source throws and is caught,
                // but constant control still counts as on.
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
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

            pressureChecked = true;
        }

        //adjust view
        //pressure source
        //input 1
        if (pressureInputSource1) {
            pressure_input_source_1.setEnabled(true);
            pressure_input_source_1.setTextColor(Color.BLACK);
            help_pressure_input_source_1.setVisibility(View.GONE);
            // Listeners are attached only after the stored settings are applied, so the setChecked
            // calls above do not fire them. An unavailable source gets no listener from here.
            pressure_input_source_1.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            // An unavailable source is cleared even if the stored settings checked it above, for
            // example constant control on input 1. Availability wins over the device value.
            pressure_input_source_1.setEnabled(false);
            pressure_input_source_1.setChecked(false);
            resetPressureControl(pressure_input_source_1.getId());
            pressure_input_source_1.setTextColor(Color.GRAY);
            help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }

        //input 2
        if (pressureInputSource2) {
            pressure_input_source_2.setEnabled(true);
            pressure_input_source_2.setTextColor(Color.BLACK);
            help_pressure_input_source_2.setVisibility(View.GONE);
            pressure_input_source_2.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_2.setEnabled(false);
            pressure_input_source_2.setChecked(false);
            resetPressureControl(pressure_input_source_2.getId());
            pressure_input_source_2.setTextColor(Color.GRAY);
            help_pressure_input_source_2.setVisibility(View.VISIBLE);
        }

        //combine 1 - 2
        if (pressureSourceCombinedActive) {
            pressure_input_source_combine.setEnabled(true);
            pressure_input_source_combine.setTextColor(Color.BLACK);
            help_pressure_input_source_combine.setVisibility(View.GONE);
            pressure_input_source_combine.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_combine.setEnabled(false);
            pressure_input_source_combine.setChecked(false);
            resetPressureControl(pressure_input_source_combine.getId());
            pressure_input_source_combine.setTextColor(Color.GRAY);
            help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }

        // Pressure control shows as on when control 1, control 2 or constant control was loaded.
        if (pressureChecked) {
            pressure_checkbox.setEnabled(true);
            pressure_checkbox.setTextColor(Color.BLACK);
            pressure_checkbox.setChecked(true);

            pressure_input_source_layout.setVisibility(View.VISIBLE);
            pressureMsg = 0;
        } else {
            pressure_checkbox.setChecked(false);
            pressure_input_source_layout.setVisibility(View.GONE);
            //check if any source can be activated
            if (!pressureSensorAvailable) {
                // The checkbox is disabled only when no sensor qualifies. pressureMsg 1 records
                // that reason, and 0 is restored whenever pressure control loads as on.
                pressure_checkbox.setEnabled(false);
                pressureMsg = 1;
                pressure_checkbox.setTextColor(Color.GRAY);
            }
        }

        // Attached last so the setChecked calls above do not reach it.
        pressure_checkbox.setOnCheckedChangeListener(controlPumpByPressureOnCheckedChangeListener);
    }

}
