package com.torvifen.activities;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Dashboard for a connected or demo pump. It shows live readings, totals, a performance chart,
 * limiting states, errors and hints. Each section is shown or hidden by switches in shared
 * preferences, with defaults that depend on the user role.
 */
@SuppressWarnings("JavadocReference") public class NewDashboard extends AppCompatActivity {
    private Database db = null;

    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    private Output output;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private DeviceSettings deviceSettings;
    private Bundle extras;
    private PumpDatabase pumpDatabase;
    private int smallValueSize, smallUnitSize, mediumValueSize, mediumUnitSize, bigValueSize, bigUnitSize;
    private int xsmallValueSize, xsmallUnitSize;
    private int actualValueSize, actualUnitSize, actualPerformanceValueSize, actualPerformanceUnitSize;
    private int colorLorentzBlue, colorLorentzGrey;
    /**
     * Signals a pending expansion of the actual-data rows, consumed in the demo block at the end
     * of onCreate.
     */
    private boolean bExpand;
    private boolean useUsUnits;

    /**
     * These hold Hz for PSK2-family pumps and rpm for all others, as set in the profile branch
     * above. They are left at 0 when no profile is known.
     */
    private double minSetSpeed, maxSetSpeed, minSpeed, maxSpeed;

    // Actual Data
    private WebView performanceDataChart;
    private LinearLayout performance_data_layout, totalDataLayout1, totalDataLayout2;
    private ImageView actual_data_arrow, performance_data_arrow, actual_listSeparator, actualSystemOn, actualPumpOn;
    private TextView actual_data_label, totalFlow, totalEnergy, totalSavings, titleAddTextView;
    private String totalFlowUnit, totalEnergyUnit;
    private double analogValue1, analogValue2;

    /**
     * Parallel to actualLabels: index j here is the value shown for label j.
     */
    private final List<TextView> actualValues = new ArrayList<>();
    private final List<TextView> actualLabels = new ArrayList<>();

    private LinearLayout actual_title_layout;

    // Performance Data
    private LinearLayout actualSub1, actualSub2, actualSub3, actualSub4, actualSub5, actualSub6, actualSub7, actualSub8, actualSub9, actualSub10;
    private RadioButton today, seven_days, thirty_days, all_days;

    // Based on user role
    private Boolean actualPowerFlag, actualBaroFlag, actualFlowFlag;

    private TextView timer_text, sun_sensor_text, water_sensor_text, remote_switch_text, battery_low_text, psu_active_request_text, psu_active_text;

    private TextView psu_sun_sensor_text, psu_handling_text;

    private TextView limiting_settings_text, source_low_text, max_speed_limit_text, min_speed_limit_text, min_speed_wait_text, pressure_level_switch_text, constant_flow_control_text, pump_off_text, daily_amount_text;
    private TextView permCurrentSwitchOffTv;
    private TextView daysLeftLabel, daysLeftValue, daysLeftStatus;
    private LinearLayout daysLeftLayout;
    private LinearLayout restartPumpLl;

    //Errors
    private TextView dc_current_sensor_error_text, pwm_comm_error_text, pwm_board_fault_text, int_fan_error_text, power_stage_error_text, ext_fan_error_text, analog_1_error_text, analog_2_error_text, internal_comm_error_text, motor_control_error_text, sun_sensor_error_text, system_error_text, overload_error_text, short_circuit_error_text, high_voltage_error_text, overtemperture_error_text, psu_external_temp_error_text, psu_internal_temp_error_text, psu_overtemp_error_text, psu_freq_low_error_text, psu_not_ready_error_text, psu_phasing_error_text, no_comm_psu_error_text, overcurrent_error_text, mppt_wrong_voltage_error_text, led_error_text, mppt_temp_sensor_error_text, psu_permanently_off_text, pwm_overcurrent_shutdown_text, voltage_measurement_mismatch_text, mppt_overcurrent_shutdown_text, internal_power_supply_fault_text, ac_current_sensor_offset_fault_text, motor_phase_disconnected_text;

    //Hints
    private TextView analog_input_1_out_of_range_hint_text, analog_input_2_out_of_range_hint_text, barometricSensorError_text;

    private Button restartPumpBt;

    private TextView analog_1_value, analog_2_value;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Perform all to do actions on start-up, not dependent from configurations
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_dashboard);

        colorLorentzBlue = Color.parseColor("#0087CD");
        colorLorentzGrey = Color.parseColor("#808080");

        // Open db
        db = Global.getDb(this.getApplicationContext());

        // The intent must carry extras. They go into the protocol stream and are read for the demo
        // flag further down.
        extras = getIntent().getExtras();
        // The output stream sends through the service exposed by Dashboard, paired with this
        // intent's extras.
        Bluetooth bluetoothService = Dashboard.getService();
        protocolOutputStreamV2 = new ProtocolOutputStreamV2(bluetoothService, extras);
        deviceSettings = DeviceSettings.getInstance();
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // Output applies the US-units choice to every outputString call in this screen. The same
        // preference is kept in useUsUnits for direct checks. A change to the preference takes
        // effect only when the activity is created again.
        output = new Output(sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false), false);
        useUsUnits = sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false);

        // The password dialog flag is set to true every time this dashboard is created.
        sharedPreferencesHelper.putBoolean("settings_remove_pw_dialog", true);

        // Listen for connection state and actual data updates
        IntentFilter filter = new IntentFilter();
        filter.addAction("onlineStatus");
        // Each registerReceiver here needs a matching unregisterReceiver before the activity is
        // destroyed. Without it the receiver keeps a reference to the activity and goes on
        // receiving broadcasts.
        registerReceiver(connectStateReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("actualData");
        registerReceiver(actualDataReceiver, filter2);

        // Initialise text sizes
        bigValueSize = getResources().getDimensionPixelSize(R.dimen.text_size_1);
        bigUnitSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
        mediumValueSize = getResources().getDimensionPixelSize(R.dimen.text_size_3);
        mediumUnitSize = getResources().getDimensionPixelSize(R.dimen.text_size_4);
        smallValueSize = getResources().getDimensionPixelSize(R.dimen.text_size_5);
        smallUnitSize = getResources().getDimensionPixelSize(R.dimen.text_size_6);
        xsmallValueSize = getResources().getDimensionPixelSize(R.dimen.text_size_7);
        xsmallUnitSize = getResources().getDimensionPixelSize(R.dimen.text_size_8);

        // Initialise actual data text sizes
        actualValueSize = bigValueSize;
        actualUnitSize = bigUnitSize;

        actualPerformanceValueSize = actualValueSize;
        actualPerformanceUnitSize = actualUnitSize;

        // Every display switch defaults to true when it has never been stored, so a fresh install
        // shows everything. The role check further down can change these defaults.
        actualPowerFlag = sharedPreferencesHelper.getBoolean("input_power_switch", true);
        actualBaroFlag = sharedPreferencesHelper.getBoolean("barometric_switch", true);
        actualFlowFlag = sharedPreferencesHelper.getBoolean("flow_rate_switch", true);
        actualVoltageFlag = sharedPreferencesHelper.getBoolean("input_voltage_switch", true);
        actualSpeedFlag = sharedPreferencesHelper.getBoolean("motor_speed_switch", true);
        actualCurrentFlag = sharedPreferencesHelper.getBoolean("input_current_switch", true);
        actualControllerTempFlag = sharedPreferencesHelper.getBoolean("controller_temp_switch", true);
        actualCableLossFlag = sharedPreferencesHelper.getBoolean("cable_loss_switch", true);
        actualTdhFlag = sharedPreferencesHelper.getBoolean("tdh_switch", true);
        actualAnalogInput1Flag = sharedPreferencesHelper.getBoolean("analog_input_switch_1", true);
        actualAnalogInput2Flag = sharedPreferencesHelper.getBoolean("analog_input_switch_2", true);
        actualAnalogInputCombiFlag = sharedPreferencesHelper.getBoolean("analog_input_switch_combi", true);

        actualMotorCurrentFlag = sharedPreferencesHelper.getBoolean("motor_current_switch", true);
        actualIrradiationFlag = sharedPreferencesHelper.getBoolean("irradiation_switch", true);

        actualHeatsinkTempFlag = sharedPreferencesHelper.getBoolean("heatsink_temp_switch", true);

        actualPsuVoltage1Flag = sharedPreferencesHelper.getBoolean("psu_voltage_1_switch", true);
        actualPsuVoltage2Flag = sharedPreferencesHelper.getBoolean("psu_voltage_2_switch", true);
        actualPsuVoltage3Flag = sharedPreferencesHelper.getBoolean("psu_voltage_3_switch", true);
        actualGridFreqFlag = sharedPreferencesHelper.getBoolean("psu_grid_freq_switch", true);

        actualPcbTempFlag = sharedPreferencesHelper.getBoolean("psu_pcb_temp_switch", true);
        actualCoolingTempFlag = sharedPreferencesHelper.getBoolean("psu_cooling_temp_switch", true);

        actualPwmTempFlag = sharedPreferencesHelper.getBoolean("pwm_temp_switch", true);

        // Set pump name
        TextView titleTextView = findViewById(R.id.title_tv);
        titleAddTextView = findViewById(R.id.title_add_tv);
        titleTextView.setText(deviceSettings.getPumpName());

        // Check if we know the actual pump type
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // Show pump type if we know it
        if (pumpDatabase != null) {
            // The type text is built from profile fields in this order: controller, space, pump
            // type, hyphen, pump.
            String controllerTypeString = pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump();
            titleAddTextView.setText(controllerTypeString);

            // PSK2 and PSK2A take their speed limits from the device in Hz, unchanged. Every other
            // pump is run through Output and parsed back, so its limits are rpm in the user's unit
            // setting. minSpeed is 0 in both cases.
            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                minSpeed = 0;
                maxSpeed = pumpDatabase.getMaxSpeedHz();
                minSetSpeed = deviceSettings.getMinSpeedValue();
                maxSetSpeed = deviceSettings.getSpeedLimitValue();
            } else {
                minSpeed = 0;
                maxSpeed = pumpDatabase.getMaxSpeed();
                // The value-only form of outputString must produce text that Double.parseDouble
                // accepts. Any other text makes this throw NumberFormatException.
                minSetSpeed = Double.parseDouble(output.outputString(deviceSettings.getMinSpeedValue(), Output.ValueType.ROTATIONAL_SPEED, true, false));//rpm
                maxSetSpeed = Double.parseDouble(output.outputString(deviceSettings.getSpeedLimitValue(), Output.ValueType.ROTATIONAL_SPEED, true, false));//rpm
            }
        } else {
            // Hide value, if unknown
            titleAddTextView.setText("");
        }

        // Initialise actualWebView layout
        actual_title_layout = findViewById(R.id.actual_title_layout);
        actual_listSeparator = findViewById(R.id.actual_listSeparator);
        actual_data_label = findViewById(R.id.actual_data_label);
        actual_data_label.setText(getString(R.string.new_dash_actual_title));
        actual_data_arrow = findViewById(R.id.actual_data_arrow);
        actual_data_arrow.setOnClickListener(actualDataClickListener);

        LinearLayout performance_layout = findViewById(R.id.performance_layout);

        // Initialise Performance button
        performance_data_arrow = findViewById(R.id.performance_data_arrow);
        performance_data_arrow.setOnClickListener(performanceDataClickListener);
        performance_data_layout = findViewById(R.id.performance_data_layout);

        // Totals
        View totalDataView1 = findViewById(R.id.total_data_layout_1);
        // Both total rows include the same child layout, so their inner views share ids. Each one
        // found here gets a freshly generated id, so a later id lookup on the activity cannot land
        // on the twin in the other row.
        totalDataLayout1 = totalDataView1.findViewById(R.id.actual_data_layout);
        totalDataLayout1.setId(generateViewId());
        totalDataLayout1.setVisibility(View.VISIBLE);

        View totalDataView2 = findViewById(R.id.total_data_layout_2);
        totalDataLayout2 = totalDataView2.findViewById(R.id.actual_data_layout);
        totalDataLayout2.setId(generateViewId());
        totalDataLayout2.setVisibility(View.VISIBLE);

        TextView totalSubLabel1, totalSubLabel2;

        totalFlow = totalDataView1.findViewById(R.id.actual_sub_value1);
        totalFlow.setId(generateViewId());
        totalSubLabel1 = totalDataView1.findViewById(R.id.actual_sub_label1);
        totalSubLabel1.setId(generateViewId());
        totalSubLabel1.setText(getString(R.string.data_button_flow));

        // Called with value 0 and the unit-only flag, outputString returns just the unit. The
        // leading space separates it from the number that goes in front of it.
        totalFlowUnit = " " + output.outputString(0, Output.ValueType.VOLUME, false, true);

        // Turning the flow total off also hides the whole performance section.
        boolean totalFlowEnabled = sharedPreferencesHelper.getBoolean("flow_switch", true);
        if (totalFlowEnabled) {
            performance_layout.setVisibility(View.VISIBLE);
            totalFlow.setVisibility(View.VISIBLE);
            totalSubLabel1.setVisibility(View.VISIBLE);
        } else {
            performance_layout.setVisibility(View.GONE);
            totalFlow.setVisibility(View.GONE);
            totalSubLabel1.setVisibility(View.GONE);
        }

        boolean totalEnergySavingsEnabled = sharedPreferencesHelper.getBoolean("savings_switch", true);
        boolean totalEnergyEnabled = sharedPreferencesHelper.getBoolean("energy_switch", true);

        // Each branch assigns totalSavings, totalEnergy and both labels, so the visibility checks
        // below never see an unassigned view. With both totals enabled, savings takes slot 2 of
        // row 1 and energy takes slot 1 of row 2. With energy only, energy moves into slot 2 of
        // row 1 and row 2 is hidden. With savings only, or with neither, the layout matches the
        // both-enabled case but row 2 is hidden.
        if (totalEnergySavingsEnabled && totalEnergyEnabled) {
            totalSavings = totalDataView1.findViewById(R.id.actual_sub_value2);
            totalSavings.setId(generateViewId());
            totalSubLabel2 = totalDataView1.findViewById(R.id.actual_sub_label2);
            totalSubLabel2.setId(generateViewId());
            totalSubLabel2.setText(getString(R.string.new_dash_savings));
            totalEnergy = totalDataView2.findViewById(R.id.actual_sub_value1);
            totalEnergy.setId(generateViewId());
            // From here on totalSubLabel1 holds the energy label, not the flow label. The
            // visibility block further down relies on that.
            totalSubLabel1 = totalDataView2.findViewById(R.id.actual_sub_label1);
            totalSubLabel1.setId(generateViewId());
            totalSubLabel1.setText(getString(R.string.new_dash_energy));
            totalEnergyUnit = " " + getString(R.string.ps_special_charac_3);
        } else if (!totalEnergySavingsEnabled && totalEnergyEnabled) {
            totalEnergy = totalDataView1.findViewById(R.id.actual_sub_value2);
            totalEnergy.setId(generateViewId());
            totalSubLabel1 = totalDataView1.findViewById(R.id.actual_sub_label2);
            totalSubLabel1.setId(generateViewId());
            totalSubLabel1.setText(getString(R.string.new_dash_energy));
            totalEnergyUnit = " " + getString(R.string.ps_special_charac_3);
            totalSavings = totalDataView2.findViewById(R.id.actual_sub_value1);
            totalSavings.setId(generateViewId());
            totalSubLabel2 = totalDataView2.findViewById(R.id.actual_sub_label1);
            totalSubLabel2.setId(generateViewId());
            totalSubLabel2.setText(getString(R.string.new_dash_savings));
            totalDataLayout2.setVisibility(View.GONE);
        } else if (totalEnergySavingsEnabled && !totalEnergyEnabled) {
            totalSavings = totalDataView1.findViewById(R.id.actual_sub_value2);
            totalSavings.setId(generateViewId());
            totalSubLabel2 = totalDataView1.findViewById(R.id.actual_sub_label2);
            totalSubLabel2.setId(generateViewId());
            totalSubLabel2.setText(getString(R.string.new_dash_savings));
            totalEnergy = totalDataView2.findViewById(R.id.actual_sub_value1);
            totalEnergy.setId(generateViewId());
            totalSubLabel1 = totalDataView2.findViewById(R.id.actual_sub_label1);
            totalSubLabel1.setId(generateViewId());
            totalSubLabel1.setText(getString(R.string.new_dash_energy));
            totalEnergyUnit = " " + getString(R.string.ps_special_charac_3);
            totalDataLayout2.setVisibility(View.GONE);
        } else {
            totalSavings = totalDataView1.findViewById(R.id.actual_sub_value2);
            totalSavings.setId(generateViewId());
            totalSubLabel2 = totalDataView1.findViewById(R.id.actual_sub_label2);
            totalSubLabel2.setId(generateViewId());
            totalSubLabel2.setText(getString(R.string.new_dash_savings));
            totalEnergy = totalDataView2.findViewById(R.id.actual_sub_value1);
            totalEnergy.setId(generateViewId());
            totalSubLabel1 = totalDataView2.findViewById(R.id.actual_sub_label1);
            totalSubLabel1.setId(generateViewId());
            totalSubLabel1.setText(getString(R.string.new_dash_energy));
            totalEnergyUnit = " " + getString(R.string.ps_special_charac_3);
            totalDataLayout2.setVisibility(View.GONE);
        }

        // This runs after the slot branches, so it only decides visibility for whichever views
        // those branches placed.
        if (totalEnergySavingsEnabled) {
            totalSavings.setVisibility(View.VISIBLE);
            totalSubLabel2.setVisibility(View.VISIBLE);
        } else {
            totalSavings.setVisibility(View.GONE);
            totalSubLabel2.setVisibility(View.GONE);
        }

        if (totalEnergyEnabled) {
            totalEnergy.setVisibility(View.VISIBLE);
            totalSubLabel1.setVisibility(View.VISIBLE);
        } else {
            totalEnergy.setVisibility(View.GONE);
            totalSubLabel1.setVisibility(View.GONE);
        }

        // Initialise on/off images
        actualSystemOn = findViewById(R.id.system_on_image);
        actualPumpOn = findViewById(R.id.pump_on_image);

        // All four period buttons share one listener, which has to tell them apart by the clicked
        // view.
        today = findViewById(R.id.today);
        today.setOnClickListener(radioBoxOnClickListener);

        seven_days = findViewById(R.id.seven_days);
        seven_days.setOnClickListener(radioBoxOnClickListener);

        thirty_days = findViewById(R.id.thirty_days);
        thirty_days.setOnClickListener(radioBoxOnClickListener);

        all_days = findViewById(R.id.all_days);
        all_days.setOnClickListener(radioBoxOnClickListener);

        limiting_settings_text = findViewById(R.id.limiting_settings_title);
        source_low_text = findViewById(R.id.source_low_text);
        remote_switch_text = findViewById(R.id.remote_switch_text);
        battery_low_text = findViewById(R.id.battery_low_text);
        psu_active_request_text = findViewById(R.id.psu_active_request_text);
        psu_active_text = findViewById(R.id.psu_active_text);
        water_sensor_text = findViewById(R.id.water_sensor_text);
        sun_sensor_text = findViewById(R.id.sun_sensor_text);
        timer_text = findViewById(R.id.timer_text);
        pump_off_text = findViewById(R.id.pump_off_text);
        max_speed_limit_text = findViewById(R.id.max_speed_limit_text);
        min_speed_limit_text = findViewById(R.id.min_speed_limit_text);
        min_speed_wait_text = findViewById(R.id.min_speed_wait_text);
        pressure_level_switch_text = findViewById(R.id.pressure_level_switch_text);
        constant_flow_control_text = findViewById(R.id.constant_flow_control_text);
        daily_amount_text = findViewById(R.id.daily_amount_text);

        psu_sun_sensor_text = findViewById(R.id.psu_sun_sensor_text);
        psu_handling_text = findViewById(R.id.psu_handling_text);

        permCurrentSwitchOffTv = findViewById(R.id.permCurrentSwitchOffTv);

        restartPumpLl = findViewById(R.id.restartPumpLl);

        daysLeftLayout = findViewById(R.id.days_left_layout);
        daysLeftValue = findViewById(R.id.days_left_value);
        daysLeftLabel = findViewById(R.id.days_left_label);
        daysLeftStatus = findViewById(R.id.days_left_status_tv);

        system_error_text = findViewById(R.id.system_error_text);
        overload_error_text = findViewById(R.id.overload_error_text);
        analog_1_error_text = findViewById(R.id.analog_1_error_text);
        analog_2_error_text = findViewById(R.id.analog_2_error_text);
        overtemperture_error_text = findViewById(R.id.overtemperture_error_text);
        sun_sensor_error_text = findViewById(R.id.sun_sensor_error_text);
        internal_comm_error_text = findViewById(R.id.internal_comm_error_text);
        motor_control_error_text = findViewById(R.id.motor_control_error_text);
        short_circuit_error_text = findViewById(R.id.short_circuit_error_text);
        high_voltage_error_text = findViewById(R.id.high_voltage_error_text);
        psu_external_temp_error_text = findViewById(R.id.psu_external_temp_error_text);
        psu_internal_temp_error_text = findViewById(R.id.psu_internal_temp_error_text);
        psu_overtemp_error_text = findViewById(R.id.psu_overtemp_error_text);
        psu_freq_low_error_text = findViewById(R.id.psu_freq_low_error_text);
        psu_not_ready_error_text = findViewById(R.id.psu_not_ready_error_text);
        psu_phasing_error_text = findViewById(R.id.psu_phasing_error_text);
        no_comm_psu_error_text = findViewById(R.id.no_comm_psu_error_text);
        overcurrent_error_text = findViewById(R.id.overcurrent_error_text);
        mppt_wrong_voltage_error_text = findViewById(R.id.mppt_wrong_voltage_error_text);
        led_error_text = findViewById(R.id.led_error_text);
        mppt_temp_sensor_error_text = findViewById(R.id.mppt_temp_sensor_error_text);
        psu_permanently_off_text = findViewById(R.id.psu_permanently_off_text);

        pwm_overcurrent_shutdown_text = findViewById(R.id.pwm_overcurrent_shutdown_text);
        voltage_measurement_mismatch_text = findViewById(R.id.voltage_measurement_mismatch_text);
        mppt_overcurrent_shutdown_text = findViewById(R.id.mppt_overcurrent_shutdown_text);
        internal_power_supply_fault_text = findViewById(R.id.internal_power_supply_fault_text);
        ac_current_sensor_offset_fault_text = findViewById(R.id.ac_current_sensor_offset_fault_text);
        motor_phase_disconnected_text = findViewById(R.id.motor_phase_disconnected_text);

        pwm_board_fault_text = findViewById(R.id.pwm_board_fault_text);
        pwm_comm_error_text = findViewById(R.id.pwm_comm_error_text);
        power_stage_error_text = findViewById(R.id.power_stage_error_text);
        dc_current_sensor_error_text = findViewById(R.id.dc_current_sensor_error_text);
        ext_fan_error_text = findViewById(R.id.ext_fan_error_text);
        int_fan_error_text = findViewById(R.id.int_fan_error_text);

        analog_input_1_out_of_range_hint_text = findViewById(R.id.analog_input_1_out_of_range_hint_text);
        barometricSensorError_text = findViewById(R.id.barometricSensorError_text);
        analog_input_2_out_of_range_hint_text = findViewById(R.id.analog_input_2_out_of_range_hint_text);

        // Set chart current date
        Calendar c = new GregorianCalendar();
        // The chart date holds the year as an offset from 2010. Calendar.MONTH counts from 0, so
        // it is shifted to 1-12. For example, 14 March at 9:00 in 2024 gives year 14, month 3, day
        // 14, hour 9.
        chartDatum.setYear(c.get(Calendar.YEAR) - 2010);
        chartDatum.setMonth(c.get(Calendar.MONTH) + 1);
        chartDatum.setDay(c.get(Calendar.DATE));
        chartDatum.setHour(c.get(Calendar.HOUR_OF_DAY));

        performanceDataChart = findViewById(R.id.performace_webview);

        // set display type
        LinearLayout limiting_settings_layout = findViewById(R.id.limiting_settings_layout);
        // Each section switch defaults to visible until the user stores a choice.
        boolean limitingSettingsIsEnabled = sharedPreferencesHelper.getBoolean("limiting_settings_switch", true);

        if (limitingSettingsIsEnabled) limiting_settings_layout.setVisibility(View.VISIBLE);
        else limiting_settings_layout.setVisibility(View.GONE);

        // set display type
        LinearLayout errors_layout = findViewById(R.id.errors_layout);
        boolean showErrorList = sharedPreferencesHelper.getBoolean("errors_switch", true);
        if (showErrorList) errors_layout.setVisibility(View.VISIBLE);
        else errors_layout.setVisibility(View.GONE);


        Button enterCodeButton = findViewById(R.id.enter_code_button);
        enterCodeButton.setOnClickListener(enterCodeOnClickListener);
        BaseUtils.enableButton(NewDashboard.this, enterCodeButton);


        restartPumpBt = findViewById(R.id.restartPumpBt);
        restartPumpBt.setOnClickListener(restartPumpOnClickListener);
        BaseUtils.enableButton(NewDashboard.this, restartPumpBt);


        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(NewDashboard.this, backButton);


        Button configButton = findViewById(R.id.dash_config);
        configButton.setOnClickListener(configOnClickListener);
        BaseUtils.enableButton(NewDashboard.this, configButton);

        // A stored value of 99 marks the dashboard user group as not yet chosen. The role defaults
        // to 5 when it has never been stored.
        int dashboardUserGroup = sharedPreferencesHelper.getInt("dash_user_group", 99);

        // if user group is not set, then reset the switch settings based on user role
        if (dashboardUserGroup == 99) {
            final int userRole = sharedPreferencesHelper.getInt("userRole", 5);

            // The boolean reads below only switch their default to false. Any switch the user has
            // already stored keeps its value, and only switches that were never stored start
            // hidden. Roles 3 and 4 lose the advanced readings by default. Roles 5 and 6 also lose
            // power, barometric, voltage, speed, current, motor current and irradiation. Every
            // other role keeps the all-true defaults from above.
            if (userRole == 3 || userRole == 4) {
                actualControllerTempFlag = sharedPreferencesHelper.getBoolean("controller_temp_switch", false);
                actualCableLossFlag = sharedPreferencesHelper.getBoolean("cable_loss_switch", false);
                actualTdhFlag = sharedPreferencesHelper.getBoolean("tdh_switch", false);

                actualHeatsinkTempFlag = sharedPreferencesHelper.getBoolean("heatsink_temp_switch", false);

                actualPsuVoltage1Flag = sharedPreferencesHelper.getBoolean("psu_voltage_1_switch", false);
                actualPsuVoltage2Flag = sharedPreferencesHelper.getBoolean("psu_voltage_2_switch", false);
                actualPsuVoltage3Flag = sharedPreferencesHelper.getBoolean("psu_voltage_3_switch", false);
                actualGridFreqFlag = sharedPreferencesHelper.getBoolean("psu_grid_freq_switch", false);

                actualPcbTempFlag = sharedPreferencesHelper.getBoolean("psu_pcb_temp_switch", false);
                actualCoolingTempFlag = sharedPreferencesHelper.getBoolean("psu_cooling_temp_switch", false);

                actualPwmTempFlag = sharedPreferencesHelper.getBoolean("pwm_temp_switch", false);

                // For roles 3 and 4 the performance section is hidden here even when the flow
                // switch made it visible earlier.
                performance_layout.setVisibility(View.GONE);

            } else if (userRole == 5 || userRole == 6) {
                actualPowerFlag = sharedPreferencesHelper.getBoolean("input_power_switch", false);
                actualBaroFlag = sharedPreferencesHelper.getBoolean("barometric_switch", false);
                actualVoltageFlag = sharedPreferencesHelper.getBoolean("input_voltage_switch", false);
                actualSpeedFlag = sharedPreferencesHelper.getBoolean("motor_speed_switch", false);
                actualCurrentFlag = sharedPreferencesHelper.getBoolean("input_current_switch", false);
                actualMotorCurrentFlag = sharedPreferencesHelper.getBoolean("motor_current_switch", false);
                actualIrradiationFlag = sharedPreferencesHelper.getBoolean("irradiation_switch", false);

                actualControllerTempFlag = sharedPreferencesHelper.getBoolean("controller_temp_switch", false);
                actualCableLossFlag = sharedPreferencesHelper.getBoolean("cable_loss_switch", false);
                actualTdhFlag = sharedPreferencesHelper.getBoolean("tdh_switch", false);

                actualHeatsinkTempFlag = sharedPreferencesHelper.getBoolean("heatsink_temp_switch", false);

                actualPsuVoltage1Flag = sharedPreferencesHelper.getBoolean("psu_voltage_1_switch", false);
                actualPsuVoltage2Flag = sharedPreferencesHelper.getBoolean("psu_voltage_2_switch", false);
                actualPsuVoltage3Flag = sharedPreferencesHelper.getBoolean("psu_voltage_3_switch", false);
                actualGridFreqFlag = sharedPreferencesHelper.getBoolean("psu_grid_freq_switch", false);

                actualPcbTempFlag = sharedPreferencesHelper.getBoolean("psu_pcb_temp_switch", false);
                actualCoolingTempFlag = sharedPreferencesHelper.getBoolean("psu_cooling_temp_switch", false);

                actualPwmTempFlag = sharedPreferencesHelper.getBoolean("pwm_temp_switch", false);

            }

        }

        // These calls run after every display flag is final, including the role overrides above.
        // They must stay ahead of the demo filling below, which walks the rows they create.
        getActualDataLayout();
        getMotorSpeedLayout();
        getPressureDataLayout();

        // Simulate actual data in case of demo pump
        if (extras.getInt("pump_is_demo_pump", 0) == 1) {
            // actualLabels and actualValues are paired by index. Every label at index j must have
            // a value at the same index. Both lists start empty, so if the layout builders added
            // no rows the loop does nothing.
            for (int j = 0; j < actualLabels.size(); j++) {
                TextView actualValue = actualValues.get(j);
                if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_power))) {
                    actualValue.setText(getSpannableString(output.outputString(505.6, Output.ValueType.POWER, true, false) + " " + output.outputString(0, Output.ValueType.POWER, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_flow_rate))) {
                    actualValue.setText(getSpannableString(output.outputString(2.4, Output.ValueType.FLOW_RATE, true, false) + " " + output.outputString(0, Output.ValueType.FLOW_RATE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_motor_speed))) {
                    actualValue.setText(getSpannableString(output.outputString(3290, Output.ValueType.ROTATIONAL_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_current))) {
                    actualValue.setText(getSpannableString(output.outputString(7.9, Output.ValueType.CURRENT_DC, true, false) + " " + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_motor_current))) {
                    actualValue.setText(getSpannableString(output.outputString(8.1, Output.ValueType.CURRENT_DC, true, false) + " " + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_controller_temp))) {
                    actualValue.setText(getSpannableString(output.outputString(32, Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_cable_loss))) {
                    actualValue.setText(getSpannableString(output.outputString(2.1, Output.ValueType.PERCENTAGE, true, false) + " " + output.outputString(0, Output.ValueType.PERCENTAGE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.barometric_sensor))) {
                    actualValue.setText(getSpannableString(output.outputString(989.8, Output.ValueType.PRESSURE_BAROMETRIC, true, false) + " " + output.outputString(0, Output.ValueType.PRESSURE_BAROMETRIC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_tdh))) {
                    actualValue.setText(getSpannableString(output.outputString(40, Output.ValueType.LENGTH_HEAD, true, false) + " " + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_voltage))) {
                    actualValue.setText(getSpannableString(output.outputString(64.0, Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));
                }

                // A sensor with neither the pressure WLM flag nor the absolute level flag set is
                // shown as pressure; otherwise it is shown as water level. The number is
                // formatted, parsed back to a double and concatenated, so it shows in
                // Double.toString form, for example 6.0 rather than 6.
                if (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag()) {
                    analogValue1 = Double.parseDouble(output.outputString(1.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                    analog_1_value.setText(getSpannableString(analogValue1 + " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true)));
                } else {
                    analogValue1 = Double.parseDouble(output.outputString(1.8, Output.ValueType.WATER_LEVEL, true, false));
                    analog_1_value.setText(getSpannableString(analogValue1 + " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true)));
                }
            }

        } else if (extras.getInt("pump_is_demo_pump", 0) == 3) {
            for (int j = 0; j < actualLabels.size(); j++) {
                TextView actualValue = actualValues.get(j);
                if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_power))) {
                    actualValue.setText(getSpannableString(output.outputString(505.6, Output.ValueType.POWER, true, false) + " " + output.outputString(0, Output.ValueType.POWER, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_flow_rate))) {
                    actualValue.setText(getSpannableString(output.outputString(2.4, Output.ValueType.FLOW_RATE, true, false) + " " + output.outputString(0, Output.ValueType.FLOW_RATE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_motor_speed))) {
                    actualValue.setText(getSpannableString(output.outputString(3290, Output.ValueType.ROTATIONAL_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_current))) {
                    actualValue.setText(getSpannableString(output.outputString(7.9, Output.ValueType.CURRENT_DC, true, false) + " " + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_motor_current))) {
                    actualValue.setText(getSpannableString(output.outputString(8.1, Output.ValueType.CURRENT_DC, true, false) + " " + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_controller_temp))) {
                    actualValue.setText(getSpannableString(output.outputString(32, Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_cable_loss))) {
                    actualValue.setText(getSpannableString(output.outputString(2.1, Output.ValueType.PERCENTAGE, true, false) + " " + output.outputString(0, Output.ValueType.PERCENTAGE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_tdh))) {
                    actualValue.setText(getSpannableString(output.outputString(60, Output.ValueType.LENGTH_HEAD, true, false) + " " + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_voltage))) {
                    actualValue.setText(getSpannableString(output.outputString(64.0, Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.barometric_sensor))) {
                    actualValue.setText(getSpannableString(output.outputString(989.8, Output.ValueType.PRESSURE_BAROMETRIC, true, false) + " " + output.outputString(0, Output.ValueType.PRESSURE_BAROMETRIC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_irradiation))) {
                    actualValue.setText(getSpannableString(output.outputString(850, Output.ValueType.WATTPERSQM, true, false) + " " + output.outputString(0, Output.ValueType.WATTPERSQM, false, true)));
                }

                if (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag()) {
                    analogValue1 = Double.parseDouble(output.outputString(6, Output.ValueType.PRESSURE_PRECISE, true, false));
                    analog_1_value.setText(getSpannableString(analogValue1 + " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true)));
                } else {
                    analogValue1 = Double.parseDouble(output.outputString(6, Output.ValueType.WATER_LEVEL, true, false));
                    analog_1_value.setText(getSpannableString(analogValue1 + " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true)));
                }
                // The second analog input is checked against its own pair of flags, independently
                // of input 1.
                if (!deviceSettings.isPressureWLMFlag2() && !deviceSettings.isAbsoluteLevelSensor2Flag()) {
                    analogValue2 = Double.parseDouble(output.outputString(15.5, Output.ValueType.PRESSURE_PRECISE, true, false));
                    analog_2_value.setText(getSpannableString(analogValue2 + " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true)));
                } else {
                    analogValue2 = Double.parseDouble(output.outputString(15.5, Output.ValueType.WATER_LEVEL, true, false));
                    analog_2_value.setText(getSpannableString(analogValue2 + " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true)));
                }
            }
        } else if (extras.getInt("pump_is_demo_pump", 0) == 4) {
            for (int j = 0; j < actualLabels.size(); j++) {
                TextView actualValue = actualValues.get(j);
                if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_power))) {
                    actualValue.setText(getSpannableString(output.outputString(10939.5, Output.ValueType.POWER, true, false) + " " + output.outputString(0, Output.ValueType.POWER, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_flow_rate))) {
                    actualValue.setText(getSpannableString(output.outputString(33.3, Output.ValueType.FLOW_RATE, true, false) + " " + output.outputString(0, Output.ValueType.FLOW_RATE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_motor_speed2))) {
                    actualValue.setText(getSpannableString(output.outputString(50, Output.ValueType.PSK2_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_current))) {
                    actualValue.setText(getSpannableString(output.outputString(18.67, Output.ValueType.CURRENT_DC, true, false) + " " + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_controller_temp))) {
                    actualValue.setText(getSpannableString(output.outputString(32, Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_cable_loss))) {
                    actualValue.setText(getSpannableString(output.outputString(2.1, Output.ValueType.PERCENTAGE, true, false) + " " + output.outputString(0, Output.ValueType.PERCENTAGE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_tdh))) {
                    actualValue.setText(getSpannableString(output.outputString(72, Output.ValueType.LENGTH_HEAD, true, false) + " " + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_input_voltage))) {
                    actualValue.setText(getSpannableString(output.outputString(585.0, Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_irradiation))) {
                    actualValue.setText(getSpannableString(output.outputString(856, Output.ValueType.WATTPERSQM, true, false) + " " + output.outputString(0, Output.ValueType.WATTPERSQM, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_heatsink_temp))) {
                    actualValue.setText(getSpannableString(output.outputString(48, Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_psu_v1))) {
                    actualValue.setText(getSpannableString(output.outputString(230, Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_psu_v2))) {
                    actualValue.setText(getSpannableString(output.outputString(230, Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_psu_v3))) {
                    actualValue.setText(getSpannableString(output.outputString(230, Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_psu_grid_freq))) {
                    actualValue.setText(getSpannableString(output.outputString(50, Output.ValueType.PSK2_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_psu_pcb_temp))) {
                    actualValue.setText(getSpannableString(output.outputString(40, Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                } else if (actualLabels.get(j).getText().toString().contains(getString(R.string.actual_psu_cooling_temp))) {
                    actualValue.setText(getSpannableString(output.outputString(40, Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                }

            }

            // In demo 4 the analog values are set once after the loop, not on every row.
            if (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag()) {
                analogValue1 = Double.parseDouble(output.outputString(7.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                analog_1_value.setText(getSpannableString(analogValue1 + " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true)));
            } else {
                analogValue1 = Double.parseDouble(output.outputString(7.2, Output.ValueType.WATER_LEVEL, true, false));
                analog_1_value.setText(getSpannableString(analogValue1 + " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true)));
            }

            if (!deviceSettings.isPressureWLMFlag2() && !deviceSettings.isAbsoluteLevelSensor2Flag()) {
                analogValue2 = Double.parseDouble(output.outputString(4.5, Output.ValueType.PRESSURE_PRECISE, true, false));
                analog_2_value.setText(getSpannableString(analogValue2 + " " + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true)));
            } else {
                analogValue2 = Double.parseDouble(output.outputString(4.5, Output.ValueType.WATER_LEVEL, true, false));
                analog_2_value.setText(getSpannableString(analogValue2 + " " + output.outputString(0, Output.ValueType.WATER_LEVEL, false, true)));
            }
        }

        // Specially enable 'Actual' for Demo pump
        if (extras.getInt("pump_is_demo_pump", 0) == 1 ||
                extras.getInt("pump_is_demo_pump", 0) == 3 ||
                extras.getInt("pump_is_demo_pump", 0) == 4) {
            actualSystemOn.setImageResource(R.drawable.led_system_green);
            actualPumpOn.setImageResource(R.drawable.led_pump_green);

            // This branch runs only while bExpand is true. It clears the flag, swaps the arrow and
            // title, and shows every sub-row that exists. The sub-row fields may be null, hence
            // each check. It then refreshes the motor speed and analog views.
            if (bExpand) {
                bExpand = false;
                actual_data_arrow.setImageResource(R.drawable.expand_less_dash);

                actual_data_label.setText(getString(R.string.actual_title));

                if (actualSub1 != null) actualSub1.setVisibility(View.VISIBLE);
                if (actualSub2 != null) actualSub2.setVisibility(View.VISIBLE);
                if (actualSub3 != null) actualSub3.setVisibility(View.VISIBLE);
                if (actualSub4 != null) actualSub4.setVisibility(View.VISIBLE);
                if (actualSub5 != null) actualSub5.setVisibility(View.VISIBLE);
                if (actualSub6 != null) actualSub6.setVisibility(View.VISIBLE);
                if (actualSub7 != null) actualSub7.setVisibility(View.VISIBLE);
                if (actualSub8 != null) actualSub8.setVisibility(View.VISIBLE);
                if (actualSub9 != null) actualSub9.setVisibility(View.VISIBLE);
                if (actualSub10 != null) actualSub10.setVisibility(View.VISIBLE);
                checkMotorSpeedWebView();
                checkAnalogInputValueWebview();
            }
        }
    }
}
