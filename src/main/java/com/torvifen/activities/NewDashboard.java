package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.d3.PerformanceDataPoint;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NewDashboard extends AppCompatActivity {

    //////////////////////////////////////////////////////////////////////////////////////
    // VARIABLES
    //////////////////////////////////////////////////////////////////////////////////////

    private static final String TAG = "NewDashboard";

    private SharedPreferencesHelper sharedPreferencesHelper;

    private Output output;

    private Database db = null;

    private Bundle extras;

    private LinearLayout actualSub1, actualSub2, actualSub3, actualSub4, actualSub5, actualSub6, actualSub7, actualSub8, actualSub9, actualSub10;

    // UI elements
    private final List<TextView> actualValues = new ArrayList<>();
    private final List<TextView> actualLabels = new ArrayList<>();
    private int numberOfParameters = 0;

    private ImageView actual_data_arrow;
    private TextView actual_data_label;
    private LinearLayout actual_title_layout;
    private ImageView actual_listSeparator;

    private ImageView actualPumpOn, actualSystemOn;
    private TextView daysLeftLabel;
    private LinearLayout daysLeftLayout;
    private TextView daysLeftStatus;
    private TextView daysLeftValue;

    private TextView pump_off_text;

    private TextView totalEnergy;
    private TextView totalFlow;
    private TextView totalSavings;

    private LinearLayout performance_data_layout;
    private ImageView performance_data_arrow;

    /**
     * Final without an initializer, so every constructor must assign it exactly once. It cannot be
     * reassigned later, for example in onCreate.
     */
    private final ChartEngine.ChartDatum chartDatum;
    private LinearLayout motor_speed_webview_layout;
    private WebView analogCombinationChart, analogDataChart1, performanceDataChart, analogDataChart2;

    private LinearLayout analogDataChart1Layout;
    private LinearLayout analogDataChart2Layout;
    private LinearLayout analogDataCombinationChartLayout;

    /**
     * Static, so one counter is shared by every instance and keeps counting when the activity is
     * recreated in the same process. AtomicInteger keeps concurrent increments from producing the
     * same value twice. Counting starts at 1, not 0.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * These flags are Boolean objects, not primitives, so each starts as null. Reading one in an
     * if or with ! before it has been assigned throws a NullPointerException on unboxing.
     */
    private Boolean actualPowerFlag, actualBaroFlag, actualFlowFlag;
    private Boolean actualVoltageFlag, actualSpeedFlag, actualCurrentFlag;
    private Boolean actualControllerTempFlag, actualMotorCurrentFlag;
    private Boolean actualIrradiationFlag, actualCableLossFlag, actualTdhFlag;
    private Boolean actualAnalogInput1Flag, actualAnalogInput2Flag, actualAnalogInputCombiFlag;

    /**
     * These flags also start as null, with the same unboxing risk as the group above.
     */
    private Boolean actualHeatsinkTempFlag, actualPsuVoltage1Flag, actualPsuVoltage2Flag, actualPsuVoltage3Flag, actualGridFreqFlag;
    private Boolean actualPcbTempFlag, actualCoolingTempFlag, actualPwmTempFlag;

    /**
     * Unlike the other Boolean flags, this one starts as false, so it can be unboxed before any
     * other assignment.
     */
    private Boolean actualDataTitle = false;

    // V2 Protocol
    private ProtocolOutputStreamV2 protocolOutputStreamV2;

    /**
     * All four formatters are final and must be set in each constructor. DecimalFormat is not
     * synchronized, so each instance should be used from one thread at a time.
     */
    private final DecimalFormat twoDecimal;
    private final DecimalFormat oneDecimal;
    private final DecimalFormat noDecimal;
    private final DecimalFormat bigNumber;

    private List<PerformanceDataPoint> set;

    //Error flags
    private TextView dc_current_sensor_error_text, sun_sensor_error_text, sun_sensor_text, internal_power_supply_fault_text;
    private TextView short_circuit_error_text, overload_error_text, mppt_temp_sensor_error_text, mppt_wrong_voltage_error_text;
    private TextView motor_control_error_text, internal_comm_error_text, battery_low_text, ac_current_sensor_offset_fault_text;
    private TextView mppt_overcurrent_shutdown_text, pwm_overcurrent_shutdown_text, barometricSensorError_text;
    private TextView water_sensor_text, overcurrent_error_text, remote_switch_text, voltage_measurement_mismatch_text, motor_phase_disconnected_text, source_low_text;
    private TextView high_voltage_error_text, overtemperture_error_text, timer_text, constant_flow_control_text;

    // PSU Error flags
    private TextView psu_phasing_error_text, psu_freq_low_error_text, psu_overtemp_error_text, psu_internal_temp_error_text;
    private TextView psu_external_temp_error_text, psu_active_text, psu_active_request_text, psu_handling_text, psu_sun_sensor_text;
    private TextView psu_permanently_off_text, psu_not_ready_error_text;

    // PWM Status messages
    private TextView power_stage_error_text, led_error_text, pwm_board_fault_text, int_fan_error_text, ext_fan_error_text;
    private TextView pwm_comm_error_text, no_comm_psu_error_text, system_error_text;

    // Analog input out of range hints
    private TextView analog_input_1_out_of_range_hint_text;
    private TextView analog_input_2_out_of_range_hint_text;

    private TextView pressure_level_switch_text;

    private TextView daily_amount_text;

    private double minSpeed, maxSpeed, motorSpeed;
    private String totalFlowUnit, totalEnergyUnit;
    private double minSetSpeed, maxSetSpeed;
    private double maxStopValue;
    private double analog1Range;
    private String analog1Unit;
    private double analog2Range;
    private String analog2Unit;
    private double analogCombinationRange;
    private String analogCombinationUnit;

    private LinearLayout restartPumpLl;

    private RadioButton today, seven_days, thirty_days, all_days;

    private TextView max_speed_limit_text, min_speed_limit_text, min_speed_wait_text, limiting_settings_text;
    private Button restartPumpBt;

    private LinearLayout totalDataLayout1, totalDataLayout2;

    private TextView analog_1_range, analog_1_value, analog_1_limitation, analog_1_error_text;
    private TextView analog_2_range, analog_2_value, analog_2_limitation, analog_2_error_text;
    private TextView analog_combination_range, analog_combination_value, analog_combination_limitation;
    private TextView permCurrentSwitchOffTv, titleAddTextView;

    private int smallValueSize, smallUnitSize, mediumValueSize, mediumUnitSize, bigValueSize, bigUnitSize, xsmallValueSize, xsmallUnitSize, actualValueSize, actualUnitSize, actualPerformanceUnitSize, actualPerformanceValueSize;
    private int colorLorentzBlue, colorLorentzGrey;

    private boolean useUsUnits;

    private boolean pressureSwitch, pressureSwitch2;

    private boolean bExpand;

    // Analog input values and their limits
    private double analogValue1, analogValue2, analogCombinationValue;
    private double analogLimitValue1, analogLimitValue2;
    private double analogLimit2Value1, analogLimit2Value2;

    private int pumpStopbyConstantValue;
    private int pumpOffbySensor;

    private PumpDatabase pumpDatabase;
    private DeviceSettings deviceSettings;

    // Receivers and click listeners
    private final BroadcastReceiver connectStateReceiver;
    private final BroadcastReceiver actualDataReceiver;
    private final View.OnClickListener restartPumpOnClickListener;
    private final View.OnClickListener enterCodeOnClickListener;
    private final View.OnClickListener configOnClickListener;
    private final View.OnClickListener radioBoxOnClickListener;
    private final View.OnClickListener actualDataClickListener;
    private final View.OnClickListener performanceDataClickListener;
    private final View.OnClickListener backOnClickListener;

}
