/*
 * Shows live operating values and status LEDs for the selected pump and keeps them current from
 * in-app broadcasts. onCreate inflates the layout and reads the shared DeviceSettings singleton
 * and the stored unit choice. It then registers two non-exported receivers, writes each row label
 * with its bracketed suffix, and fills fixed sample values when the extra "pump_is_demo_pump" is
 * 3. Each "actualData" broadcast rewrites the values, LED drawables, status rows and their two
 * section headers. An "onlineStatus" broadcast that is false or unreadable closes the screen.
 * Tapping a status element opens an explanation dialog, and onDestroy unregisters both receivers.
 */
package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.Objects;

// activity that displays the actual data
public class ActualPS2 extends AppCompatActivity {
    /**
     * Log tag built from the class's simple name, so log lines carry the current class name
     * without a hand-written string.
     */
    private static final String TAG = ActualPS2.class.getSimpleName();
    /**
     * Preferences singleton obtained with the application context. onCreate reads
     * "settingsUseUsUnits" and "userRole" from it, and every broadcast reads it again to decide
     * whether temperature inputs are converted.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * This flag and the ones through baroSensorFlag, including permCurrentSwitchOff, each act as a
     * one-shot latch for one status row. A flag is true while its row is hidden and is cleared the
     * first time the row is shown, so dummyText.requestFocus() runs once per appearance rather
     * than on every broadcast. It is set back to true when the row hides again. All flags start
     * true, so a row that is already active in the first broadcast also takes focus.
     */
    private boolean wellDryFlag = true;
    private boolean tankfullFlag = true;
    private boolean waterDetectFlag = true;
    private boolean overloadFlag = true;
    private boolean highVoltageFlag = true;
    private boolean pumpOffFlag = true;
    private boolean sunSensorFlag = true;
    private boolean pressureFlag = true;
    private boolean constantValueFlag = true;
    private boolean amountFlag = true;
    private boolean batteryModeFlag = true;
    private boolean timerFlag = true;
    private boolean minSpeedFlag = true;
    private boolean permCurrentSwitchOff = true;
    private boolean leasingModeFlag = true;
    private boolean analogInput1outRangeFlag = true;
    private boolean analogInput2outRangeFlag = true;
    private boolean analogInput1outRangeHintFlag = true;
    private boolean analogInput2outRangeHintFlag = true;
    private boolean overtemperatureFlag = true;
    private boolean irrOutRangeFlag = true;
    private boolean bluetoothCommFlag = true;
    private boolean internalCommErrorMpptFlag = true;
    private boolean commutationLostFlag = true;
    private boolean shortCircuitMotorCableFlag = true;
    private boolean mpptLedCommFlag = true;
    private boolean baroSensorFlag = true;
    /**
     * Profile for deviceSettings.getPumpNo(), fetched in onCreate and again on every broadcast. It
     * is null when PumpDatabases returns no profile, and each use below checks for null before
     * reading controller, type, pump or states text.
     */
    private PumpDatabase pumpDatabase;
    private TextView titleAddTextView;
    /**
     * Shared singleton read on every broadcast, not copied into fields. Sensor kinds, offsets,
     * control sources and the software version are therefore taken as they stand when each update
     * arrives.
     */
    private DeviceSettings deviceSettings;

    /**
     * Value fields for the measurement rows. Most are written with output.outputString(value,
     * type, true, false) or with "-" where a reading is not shown. Temperature inputs are the
     * exception and use Constant.ONE_DECIMAL instead.
     */
    private TextView actualVoltage;
    private TextView actualPower;
    private TextView actualTdh;
    private TextView actualMotorCurrent;
    private TextView actualInputCurrent;
    private TextView actualSpeed;
    private TextView actualFlow;
    private TextView actualPressure;
    private TextView actualPressure2;
    private TextView actualDiffPressure;
    private TextView actualCableLoss;
    private TextView actualPcbTemperature;
    private TextView actualIrradiation;
    private TextView actualTdhLabel;
    private ImageView actualPumpOn;
    /**
     * Status rows are built from a LinearLayout and an ImageView separator, which the code
     * switches to VISIBLE or GONE together, plus an LED ImageView whose drawable carries the
     * state. The system and pump LEDs have no row or separator that the code hides.
     */
    private LinearLayout actual_binary_output_layout;
    private ImageView actual_binary_output_separator;
    private ImageView actualSystemOn;
    private LinearLayout pump_off_layout;
    private ImageView pump_off_separator;
    private LinearLayout sun_sensor_layout;
    private ImageView sun_sensor_separator;
    private LinearLayout pressure_LED_layout;
    private ImageView pressure_LED_separator;
    private LinearLayout constantValueStop_layout;
    private ImageView constantValueStop_separator;
    private LinearLayout amountControl_layout;
    private ImageView amountControl_separator;
    private LinearLayout timerControl_layout;
    private ImageView timerControl_separator;
    private LinearLayout battery_mode_layout;
    private ImageView battery_mode_separator;
    private ImageView binaryOutputActive;
    private LinearLayout min_speed_wait_layout;
    private ImageView min_speed_wait_separator;
    private LinearLayout permCurrentSwitchOffLl;
    private ImageView permCurrentSwitchOffSeparator;
    private LinearLayout leasingModeFlagLl;
    private ImageView leasingModeFlagSeparator;
    private LinearLayout analogInput1outRange_layout;
    private ImageView analogInput1outRange_separator;
    private LinearLayout analogInput2outRange_layout;
    private ImageView analogInput2outRange_separator;
    private LinearLayout analogInput1outRangeHint_layout;
    private ImageView analogInput1outRangeHint_separator;
    private LinearLayout analogInput2outRangeHint_layout;
    private ImageView analogInput2outRangeHint_separator;
    private LinearLayout overtemperature_layout;
    private ImageView overtemperature_separator;
    private LinearLayout irr_out_range_layout;
    private ImageView irr_out_range_separator;
    private LinearLayout bluetoothCommError_layout;
    private ImageView bluetoothCommError_separator;
    private LinearLayout internalCommErrorMppt_layout;
    private ImageView internalCommErrorMppt_separator;
    private LinearLayout commutation_lost_layout;
    private ImageView commutation_lost_separator;
    private LinearLayout short_circuit_motorcable_layout;
    private ImageView short_circuit_motorcable_separator;
    private LinearLayout mpptLedCommError_layout;
    private ImageView mpptLedCommError_separator;
    private LinearLayout baroSensorError_layout;
    private ImageView baroSensorError_separator;
    private ImageView actualWellDry;
    private LinearLayout well_dry_layout;
    private ImageView well_dry_separator;
    private ImageView actualTankFull;
    private LinearLayout tank_full_layout;
    private ImageView tank_full_separator;
    private ImageView actualWaterDetect;
    private LinearLayout water_detect_layout;
    private ImageView water_detect_separator;
    private ImageView actualOverload;
    private LinearLayout overload_layout;
    private ImageView overload_separator;
    private ImageView highVoltage;
    private LinearLayout highVoltage_layout;
    private ImageView highVoltage_separator;
    private ImageView pumpscannerSpeedControl;
    private ImageView actualIrrUnderLimit;
    private ImageView pressureControl;
    private ImageView constantValueStop;
    private ImageView amountControl;
    private ImageView battery_mode_led;
    private ImageView timerControl;
    private ImageView min_speed_wait_led;
    private ImageView permCurrentSwitchOffIv;
    private ImageView leasingModeFlagIv;
    private ImageView analogInput1outRange;
    private ImageView analogInput2outRange;
    private ImageView barometricSensorError;
    private ImageView analogInput1outRangeHint;
    private ImageView analogInput2outRangeHint;
    private ImageView actualOverTemperature;
    private ImageView irr_out_range_led;
    private ImageView bluetoothCommError;
    private ImageView internalCommErrorMppt;
    private ImageView commutation_lost_led;
    private ImageView short_circuit_motorcable_led;
    private ImageView mpptLedCommError;

    /**
     * Focus target. A status row that newly appears calls requestFocus() on this field once,
     * guarded by that row's latch flag.
     */
    private EditText dummyText;
    /**
     * Messages for the system and pump LED dialogs. They start as the "on" strings, so a tap
     * before the first broadcast shows those. Each broadcast then replaces them with the on or off
     * string that matches the received state.
     */
    private String systemOnTitle = "";
    private String pumpOnTitle = "";

    /**
     * Unit-aware formatter, created once from "settingsUseUsUnits" (false when unset). The call
     * outputString(0, type, false, true) fills the bracketed suffix of a label, and
     * outputString(value, type, true, false) formats a displayed value. Output-formatted text
     * follows a preference change only after the activity is created again, while temperature
     * inputs re-read the preference on each broadcast.
     */
    private Output output;
    private TextView barometricSensorValue;
    private TextView barometricSensorLabel;
    private TextView actualPressureLabel;
    private TextView actualPressureLabel2;
    private TextView actualDiffPressureLabel;

    /**
     * Section headers. pump_off_reason_title is shown when at least one row of the first status
     * group is visible after a broadcast, and advanced_info_title does the same for the range and
     * fault group. Each header has its own separator that is toggled with it.
     */
    private LinearLayout advanced_info_title;
    private LinearLayout pump_off_reason_title;
    private ImageView advanced_info_title_separator;
    private ImageView pump_off_title_separator;

    // On create:
    // Set up UI, update data
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, otherwise every lookup returns
        // null and the later setText calls fail.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actual_ps2);

        // get input data
        Bundle extras = getIntent().getExtras();

        // read global data from singleton
        deviceSettings = DeviceSettings.getInstance();
        // The preferences helper is obtained with the application context rather than this
        // activity. The unit flag read on the next line decides the formatting for the whole
        // lifetime of this screen.
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        output = new Output(sharedPreferencesHelper.getBoolean("settingsUseUsUnits",false), false);

        // Both receivers use RECEIVER_NOT_EXPORTED, so only broadcasts sent from this app are
        // delivered. They run on the main thread, so onReceive cannot run until onCreate returns,
        // even though they are registered before the view fields below are assigned. Each
        // registration is paired with one unregisterReceiver call in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onlineStatus");
        ContextCompat.registerReceiver(this, connectStateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("actualData");
        ContextCompat.registerReceiver(this, actualDataReceiver, intentFilter2, ContextCompat.RECEIVER_NOT_EXPORTED);

        TextView titleTextView = findViewById(R.id.title_tv);
        titleAddTextView = findViewById(R.id.title_add_tv);

        // The title shows the stored pump name. The subtitle joins controller, type and pump from
        // the profile, so controller "X", type "HR" and pump "7" give "X HR-7". Without a profile
        // the subtitle is emptied and the miss is logged.
        titleTextView.setText(deviceSettings.getPumpName());
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-"
                    + pumpDatabase.getPump());
        } else {
            titleAddTextView.setText("");
            Log.e(TAG, "onCreate: pumpDatabase is null");
        }

        // Container of the measurement rows. Its visibility is decided by the stored user role
        // further down, after all labels are written.
        LinearLayout roleActValuesLayout = findViewById(R.id.role_act_values_view);

        actualVoltage = findViewById(R.id.voltage_value);
        actualPower = findViewById(R.id.power_value);
        actualTdh = findViewById(R.id.tdh_value);
        actualMotorCurrent = findViewById(R.id.motorcurrent_value);
        actualInputCurrent = findViewById(R.id.inputcurrent_value);
        actualSpeed = findViewById(R.id.speed_value);
        actualFlow = findViewById(R.id.flow_value);
        actualPressure = findViewById(R.id.pressure_value);
        actualPressure2 = findViewById(R.id.pressure_value2);
        actualDiffPressure = findViewById(R.id.diff_pressure_value);
        actualCableLoss = findViewById(R.id.cableloss_value);
        actualPcbTemperature = findViewById(R.id.pcb_temperature_value);
        actualIrradiation = findViewById(R.id.act_irradiation_value);

        TextView powerTitle = findViewById(R.id.power_label);
        TextView flowTitle = findViewById(R.id.flow_label);
        TextView voltageTitle = findViewById(R.id.voltage_label);
        TextView speedTitle = findViewById(R.id.speed_label);
        TextView inputCurrentTitle = findViewById(R.id.inputcurrent_label);
        TextView pcbTemperatureTitle = findViewById(R.id.pcb_temperature_label);
        TextView motorCurrentTitle = findViewById(R.id.motorcurrent_label);
        actualPressureLabel = findViewById(R.id.pressure_label);
        actualPressureLabel2 = findViewById(R.id.pressure_label2);
        actualDiffPressureLabel = findViewById(R.id.diff_pressure_label);
        // Label for analog input 1. The first matching kind wins, in the order WLM flag, absolute
        // level sensor, temperature sensor, gauge pressure. With both the WLM and temperature
        // flags set, the input is labelled as WLM. An absolute pressure sensor matches no branch,
        // so the label keeps its layout text. The receiver repeats this chain on every broadcast.
        if (deviceSettings.isPressureWLMFlag()) {
            actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " 1 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else if (deviceSettings.isAbsoluteLevelSensor1Flag()) {
            actualPressureLabel.setText(getString(R.string.profile_absolute_level_sensor) + " 1 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else if (deviceSettings.isTempSensor1Flag()) {
            actualPressureLabel.setText(getString(R.string.temp_sensor_1) + " [" + output.outputString(0, Output.ValueType.TEMPERATURE, false, true) + "]");
        } else if (!deviceSettings.isAbsolutePressureSensor1Flag()) {
            actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " 1 [" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]");
        }

        // Same chain for input 2. It uses the second-input flags and puts sensor number " 2" into
        // the text, except for the temperature label, which has its own resource.
        if (deviceSettings.isPressureWLMFlag2()) {
            actualPressureLabel2.setText(getString(R.string.actual_pressure_wlm) + " 2 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else if (deviceSettings.isAbsoluteLevelSensor2Flag()) {
            actualPressureLabel2.setText(getString(R.string.profile_absolute_level_sensor) + " 2 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else if (deviceSettings.isTempSensor2Flag()) {
            actualPressureLabel2.setText(getString(R.string.temp_sensor_2) + " [" + output.outputString(0, Output.ValueType.TEMPERATURE, false, true) + "]");
        } else if (!deviceSettings.isAbsolutePressureSensor2Flag()) {
            actualPressureLabel2.setText(getString(R.string.actual_pressure_sensor) + " 2 [" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]");
        }

        // The barometric and differential rows share the separator line_differential_sensor. Every
        // branch of the differential decision below sets it again, so its final visibility follows
        // that decision and not the barometric one.
        LinearLayout differential_sensor_layout = findViewById(R.id.linear_layout_differential_sensor);
        LinearLayout barometric_sensor_layout = findViewById(R.id.linear_layout_barometric_sensor_sensor);
        ImageView line_differential_sensor = findViewById(R.id.line_differential_sensor);
        barometricSensorLabel = findViewById(R.id.barometric_sensor_label);
        barometricSensorValue = findViewById(R.id.barometric_sensor_value);
        // The barometric row is shown only when the device reports atmospheric measurement as
        // possible. Its value is filled later by each broadcast.
        if (deviceSettings.isAtmosphericPossibleFlag()) {
            barometric_sensor_layout.setVisibility(View.VISIBLE);
            line_differential_sensor.setVisibility(View.VISIBLE);
            barometricSensorLabel.setText(getString(R.string.barometric_sensor) + " [" + output.outputString(0,
                    Output.ValueType.PRESSURE_BAROMETRIC, false, true) + "]");
        } else {
            barometric_sensor_layout.setVisibility(View.GONE);
            line_differential_sensor.setVisibility(View.GONE);
        }

        // Differential row, three cases. It is shown as a pressure when both pressure sensors are
        // present and no input is WLM or absolute level. It is shown as a level when both pressure
        // sensors are present and both inputs are WLM. It is also shown as a level when both
        // inputs are absolute level sensors, and this case does not check the pressure sensor
        // flags. Example: both pressure sensors with WLM on input 1 only fail all three tests, so
        // the row is hidden. The receiver uses the same tests to compute the value.
        if ((deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag()) && (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag() && !deviceSettings.isPressureWLMFlag2() && !deviceSettings.isAbsoluteLevelSensor2Flag())) {
            differential_sensor_layout.setVisibility(View.VISIBLE);
            line_differential_sensor.setVisibility(View.VISIBLE);
            actualDiffPressureLabel.setText(getString(R.string.actual_pressure_calc) + " [" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]");
        } else if ((deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag()) && (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2())) {
            differential_sensor_layout.setVisibility(View.VISIBLE);
            line_differential_sensor.setVisibility(View.VISIBLE);
            actualDiffPressureLabel.setText(getString(R.string.actual_level_calc) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else if ((deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag())) {
            differential_sensor_layout.setVisibility(View.VISIBLE);
            line_differential_sensor.setVisibility(View.VISIBLE);
            actualDiffPressureLabel.setText(getString(R.string.actual_level_calc) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else {
            differential_sensor_layout.setVisibility(View.GONE);
            line_differential_sensor.setVisibility(View.GONE);
        }

        TextView cablelossTitle = findViewById(R.id.cableloss_label);
        actualTdhLabel = findViewById(R.id.tdh_label);
        TextView irradiationLabel = findViewById(R.id.act_irradiation_label);
        // Power, flow, voltage, speed, both currents, controller temperature and cable loss labels
        // each get a fixed text plus the bracketed suffix for their value type. Motor and input
        // current share CURRENT_DC.
        powerTitle.setText(getString(R.string.actual_input_power) + " [" + output.outputString(0, Output.ValueType.POWER, false, true) + "]");
        // The flow label ends in "measured" when a flow meter is configured and in "calculated"
        // otherwise. The flag is read once here, so this label is not refreshed by broadcasts.
        if (deviceSettings.isFlowMeterFlag()) {
            flowTitle.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0, Output.ValueType.FLOW_RATE, false, true)
                    + "] (" + getString(R.string.actual_measured) + ")");
        } else {
            flowTitle.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0, Output.ValueType.FLOW_RATE, false, true)
                    + "] (" + getString(R.string.actual_calculated) + ")");
        }
        voltageTitle.setText(getString(R.string.actual_input_voltage) + " [" + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true) + "]");
        speedTitle.setText(getString(R.string.actual_motor_speed) + " [" + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true) + "]");
        inputCurrentTitle.setText(getString(R.string.actual_input_current) + " [" + output.outputString(0, Output.ValueType.CURRENT_DC, false, true) + "]");
        pcbTemperatureTitle.setText(getString(R.string.actual_controller_temp) + " [" + output.outputString(0, Output.ValueType.TEMPERATURE, false, true) + "]");
        motorCurrentTitle.setText(getString(R.string.actual_motor_current) + " [" + output.outputString(0, Output.ValueType.CURRENT_DC, false, true) + "]");
        cablelossTitle.setText(getString(R.string.actual_cable_loss) + " [" + output.outputString(0, Output.ValueType.PERCENTAGE, false, true) + "]");
        // The TDH label is set by successive overrides, and the last one wins. Profile types HR,
        // AHR, AHRE, HRE, SHRE and BOOST give "calculated", and other types give "fixed". A flow
        // meter then forces "calculated", and a pressure TDH override on either input then forces
        // "measured". Example: type BOOST without a flow meter but with override flag 2 ends as
        // "measured". Without a profile, only the last two steps can change the layout text. The
        // receiver holds the same type list, so both lists must change together.
        if (pumpDatabase != null) {
            // equals is case-sensitive, so a profile type of "hr" falls to the fixed branch.
            if (pumpDatabase.getPumpType().equals("HR") || pumpDatabase.getPumpType().equals("AHR") || pumpDatabase.getPumpType().equals("AHRE") || pumpDatabase.getPumpType().equals("HRE") || pumpDatabase.getPumpType().equals("SHRE") || pumpDatabase.getPumpType().equals("BOOST")) {
                actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)
                        + "] (" + getString(R.string.actual_calculated) + ")");
            } else {
                actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)
                        + "] (" + getString(R.string.actual_tdh_fixed) + ")");
            }
        } else {
            Log.e(TAG, "onCreate: pumpDatabase is null");
        }
        if (deviceSettings.isFlowMeterFlag()) {
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)
                    + "] (" + getString(R.string.actual_calculated) + ")");
        }

        if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)
                    + "] (" + getString(R.string.actual_measured) + ")");
        }

        irradiationLabel.setText(getString(R.string.actual_irradiation) + " [" + output.outputString(0, Output.ValueType.WATTPERSQM, false, true) + "]");

        // gather all needed UI elements
        pump_off_reason_title = findViewById(R.id.pump_off_title);
        // These views are kept in fields because actualDataReceiver switches their visibility or
        // drawable on every broadcast. The locals above are only written once.
        pump_off_title_separator = findViewById(R.id.pump_off_title_separator);
        advanced_info_title = findViewById(R.id.advanced_title);
        advanced_info_title_separator = findViewById(R.id.advanced_title_separator);
        systemOnTitle = getString(R.string.actual_system_on_title);
        pumpOnTitle = getString(R.string.actual_pump_on_title);
        actual_binary_output_layout = findViewById(R.id.actual_binary_output_layout);
        actual_binary_output_separator = findViewById(R.id.actual_binary_output_separator);
        well_dry_layout = findViewById(R.id.well_dry_layout);
        well_dry_separator = findViewById(R.id.well_dry_separator);
        tank_full_layout = findViewById(R.id.tank_full_layout);
        tank_full_separator = findViewById(R.id.tank_full_separator);
        water_detect_layout = findViewById(R.id.water_detect_layout);
        water_detect_separator = findViewById(R.id.water_detect_separator);
        overload_layout = findViewById(R.id.overload_layout);
        overload_separator = findViewById(R.id.overload_separator);
        highVoltage_layout = findViewById(R.id.high_voltage_layout);
        highVoltage_separator = findViewById(R.id.high_voltage_separator);
        pump_off_layout = findViewById(R.id.pump_off_layout);
        pump_off_separator = findViewById(R.id.pump_off_separator);
        sun_sensor_layout = findViewById(R.id.sun_sensor_layout);
        sun_sensor_separator = findViewById(R.id.sun_sensor_separator);
        pressure_LED_layout = findViewById(R.id.pressure_LED_layout);
        pressure_LED_separator = findViewById(R.id.pressure_LED_separator);
        constantValueStop_layout = findViewById(R.id.constantValueStop_layout);
        constantValueStop_separator = findViewById(R.id.constantValueStop_separator);
        amountControl_layout = findViewById(R.id.amountControl_layout);
        amountControl_separator = findViewById(R.id.amountControl_separator);
        battery_mode_layout = findViewById(R.id.battery_mode_layout);
        battery_mode_separator = findViewById(R.id.battery_mode_separator);
        timerControl_layout = findViewById(R.id.timerControl_layout);
        timerControl_separator = findViewById(R.id.timerControl_separator);
        min_speed_wait_layout = findViewById(R.id.min_speed_wait_layout);
        permCurrentSwitchOffLl = findViewById(R.id.permCurrentSwitchOffLl);
        leasingModeFlagLl = findViewById(R.id.leasingModeFlagLl);
        min_speed_wait_separator = findViewById(R.id.min_speed_wait_separator);
        permCurrentSwitchOffSeparator = findViewById(R.id.permCurrentSwitchOffSeparator);
        leasingModeFlagSeparator = findViewById(R.id.leasingModeFlagSeparator);
        analogInput1outRange_layout = findViewById(R.id.analogInput1outRange_layout);
        analogInput1outRange_separator = findViewById(R.id.analogInput1outRange_separator);
        analogInput2outRange_layout = findViewById(R.id.analogInput2outRange_layout);
        analogInput2outRange_separator = findViewById(R.id.analogInput2outRange_separator);
        analogInput1outRangeHint_layout = findViewById(R.id.analogInput1outRangeHint_layout);
        analogInput1outRangeHint_separator = findViewById(R.id.analogInput1outRangeHint_separator);
        analogInput2outRangeHint_layout = findViewById(R.id.analogInput2outRangeHint_layout);
        analogInput2outRangeHint_separator = findViewById(R.id.analogInput2outRangeHint_separator);
        overtemperature_layout = findViewById(R.id.overtemperature_layout);
        overtemperature_separator = findViewById(R.id.overtemperature_separator);
        irr_out_range_layout = findViewById(R.id.irr_out_range_layout);
        irr_out_range_separator = findViewById(R.id.irr_out_range_separator);
        bluetoothCommError_layout = findViewById(R.id.bluetoothCommError_layout);
        bluetoothCommError_separator = findViewById(R.id.bluetoothCommError_separator);
        internalCommErrorMppt_layout = findViewById(R.id.internalCommErrorMppt_layout);
        internalCommErrorMppt_separator = findViewById(R.id.internalCommErrorMppt_separator);
        commutation_lost_layout = findViewById(R.id.commutation_lost_layout);
        commutation_lost_separator = findViewById(R.id.commutation_lost_separator);
        short_circuit_motorcable_layout = findViewById(R.id.short_circuit_motorcable_layout);
        short_circuit_motorcable_separator = findViewById(R.id.short_circuit_motorcable_separator);
        mpptLedCommError_layout = findViewById(R.id.mpptLedCommError_layout);
        baroSensorError_layout = findViewById(R.id.baroSensorError_layout);
        mpptLedCommError_separator = findViewById(R.id.mpptLedCommError_separator);
        baroSensorError_separator = findViewById(R.id.baroSensorError_separator);
        // LED ImageViews. pump_off_led is stored as pumpscannerSpeedControl and
        // irr_under_limit_led as actualIrrUnderLimit, matching the broadcast keys that drive them.
        actualSystemOn = findViewById(R.id.system_on_led);
        actualPumpOn = findViewById(R.id.pump_on_led);
        binaryOutputActive = findViewById(R.id.actual_binary_output_led);
        actualWellDry = findViewById(R.id.well_dry_led);
        actualTankFull = findViewById(R.id.tank_full_led);
        actualWaterDetect = findViewById(R.id.water_detect_led);
        actualOverload = findViewById(R.id.overload_led);
        highVoltage = findViewById(R.id.high_voltage_led);
        pumpscannerSpeedControl = findViewById(R.id.pump_off_led);
        actualIrrUnderLimit = findViewById(R.id.irr_under_limit_led);
        pressureControl = findViewById(R.id.pressure_control_led);
        constantValueStop = findViewById(R.id.constantValueStop_led);
        amountControl = findViewById(R.id.amountControl_led);
        battery_mode_led = findViewById(R.id.battery_mode_led);
        timerControl = findViewById(R.id.timerControl_led);
        min_speed_wait_led = findViewById(R.id.min_speed_wait_led);
        permCurrentSwitchOffIv = findViewById(R.id.permCurrentSwitchOffIv);
        leasingModeFlagIv = findViewById(R.id.leasingModeFlagIv);
        analogInput1outRange = findViewById(R.id.analogInput1outRange_led);
        analogInput2outRange = findViewById(R.id.analogInput2outRange_led);
        barometricSensorError = findViewById(R.id.barometricSensorError_led);
        analogInput1outRangeHint = findViewById(R.id.analogInput1outRangeHint_led);
        analogInput2outRangeHint = findViewById(R.id.analogInput2outRangeHint_led);
        actualOverTemperature = findViewById(R.id.overtemperature_led);
        irr_out_range_led = findViewById(R.id.irr_out_range_led);
        bluetoothCommError = findViewById(R.id.bluetoothCommError_led);
        internalCommErrorMppt = findViewById(R.id.internalCommErrorMppt_led);
        commutation_lost_led = findViewById(R.id.commutation_lost_led);
        // The commutation_lost row's label is replaced by the low-power text when the controller
        // software version, parsed as a decimal, is above 1.38. For example, "1.40" reads as 1.4
        // and switches the label, while "1.38" keeps the layout text. A null version makes
        // parseDouble throw NullPointerException, which is logged and leaves the label unchanged.
        TextView lowPowerTv = findViewById(R.id.commutation_lost_label);
        try {
            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                lowPowerTv.setText(getString(R.string.actual_low_power));
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        short_circuit_motorcable_led = findViewById(R.id.short_circuit_motorcable_led);
        mpptLedCommError = findViewById(R.id.mpptLedCommError_led);
        // The back button finishes the activity through backOnClickListener. The button's enabled
        // look is set by the BaseUtils call below.
        Button returnButton = findViewById(R.id.back_button);
        returnButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, returnButton);
        dummyText = findViewById(R.id.dummytext);

        // actual values are shown only for known user roles
        switch (sharedPreferencesHelper.getInt("userRole", 5)) {
            // A missing "userRole" preference reads as 5 and so shows the values. Roles 1 to 6
            // show the measurement block, and any other stored value, including 0 or a negative
            // number, hides it.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                roleActValuesLayout.setVisibility(View.VISIBLE);
                break;
            default:
                roleActValuesLayout.setVisibility(View.GONE);
                break;
        }

        // demo pump: show fixed sample values
        if (Objects.requireNonNull(extras).getInt("pump_is_demo_pump", 0) == 3) {
            // Demo mode needs extras on the launching intent. With none, requireNonNull throws and
            // onCreate does not complete. A missing key reads as 0, so only the exact value 3
            // selects samples. The profile is looked up again here, and a missing one shows the
            // unknown_pump text instead of the empty subtitle set earlier.
            pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
            if (pumpDatabase != null) {
                titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-"
                        + pumpDatabase.getPump());
            } else {
                titleAddTextView.setText(getString(R.string.unknown_pump));
                Log.e(TAG, "onCreate: pumpDatabase is null");
            }

            // Fixed sample readings go through the same formatter as live data, so they appear in
            // the chosen unit system. Both receivers stay registered, so an "actualData" broadcast
            // with a nonzero pump number would overwrite these samples.
            actualTdh.setText(output.outputString(60, Output.ValueType.LENGTH_HEAD, true, false));
            actualFlow.setText(output.outputString(2.4, Output.ValueType.FLOW_RATE, true, false));
            actualPower.setText(output.outputString(505.6, Output.ValueType.POWER, true, false));
            actualVoltage.setText(output.outputString(64, Output.ValueType.VOLTAGE_DC, true, false));
            actualSpeed.setText(output.outputString(3290, Output.ValueType.ROTATIONAL_SPEED, true, false));
            actualInputCurrent.setText(output.outputString(7.9, Output.ValueType.CURRENT_DC, true, false));
            actualMotorCurrent.setText(output.outputString(8.1, Output.ValueType.CURRENT_DC, true, false));
            actualIrradiation.setText(output.outputString(850, Output.ValueType.WATTPERSQM, true, false));
            // Level-type inputs show their sample reading as WATER_LEVEL, temperature inputs as
            // TEMPERATURE, and every other setup as PRESSURE_PRECISE.
            if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                actualPressure.setText(output.outputString(6, Output.ValueType.WATER_LEVEL, true, false));
            } else if (deviceSettings.isTempSensor1Flag()) {
                actualPressure.setText(output.outputString(6, Output.ValueType.TEMPERATURE, true, false));
            } else {
                actualPressure.setText(output.outputString(6, Output.ValueType.PRESSURE_PRECISE, true, false));
            }
            // Input 2 uses the sample 15.5 with the same type choice as input 1. Unlike the live
            // receiver, neither input here checks the absolute pressure flags, so an absolute
            // pressure input also receives a PRESSURE_PRECISE sample.
            if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                actualPressure2.setText(output.outputString(15.5, Output.ValueType.WATER_LEVEL, true, false));
            } else if (deviceSettings.isTempSensor2Flag()) {
                actualPressure2.setText(output.outputString(15.5, Output.ValueType.TEMPERATURE, true, false));
            } else {
                actualPressure2.setText(output.outputString(15.5, Output.ValueType.PRESSURE_PRECISE, true, false));
            }

            actualCableLoss.setText(output.outputString(2.1, Output.ValueType.PERCENTAGE, true, false));
            actualPcbTemperature.setText(output.outputString(32, Output.ValueType.TEMPERATURE, true, false));

            // Demo LEDs: system and pump are green, and the binary output and fault LEDs set here
            // are inactive. Row and header visibility is not changed in this branch.
            actualSystemOn.setImageResource(R.drawable.led_green);
            actualPumpOn.setImageResource(R.drawable.led_green);
            binaryOutputActive.setImageResource(R.drawable.led_inactive);
            actualWellDry.setImageResource(R.drawable.led_inactive);
            actualTankFull.setImageResource(R.drawable.led_inactive);
            actualWaterDetect.setImageResource(R.drawable.led_inactive);
            actualOverTemperature.setImageResource(R.drawable.led_inactive);
            actualOverload.setImageResource(R.drawable.led_inactive);
            // In demo mode the TDH label always ends as "measured", replacing whatever the
            // override chain earlier in onCreate chose.
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)
                    + "] (" + getString(R.string.actual_measured) + ")");
        }
    }

    // On destroy:
    @Override
    public void onDestroy() {
        // Each receiver was registered once in onCreate. Unregistering here stops further
        // broadcasts from reaching the views of this destroyed activity.
        super.onDestroy();
        // unregister receivers
        unregisterReceiver(connectStateReceiver);
        unregisterReceiver(actualDataReceiver);
    }

    // Receive connection state changes
    private final BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        // Closes the screen when the connection is reported lost. A broadcast without extras makes
        // requireNonNull throw, and the catch also finishes. A missing "onlineStatus" key reads as
        // false and finishes as well, so only an explicit true keeps the activity open.
        @Override
        public void onReceive(Context context, Intent intent) {
            // check if connected
            try {
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                    finish();
                }
            } catch (Exception e) {
                finish();
            }
        }
    };

    // Receive actual data
    private final BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        // Rewrites the whole screen from one broadcast's extras. The order is subtitle, measured
        // values, sensor labels, the differential value, the TDH label, system and pump LEDs, the
        // first status group with its header, then the second group with its header.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is updated while the pump number is 0. Values, LEDs and rows then keep
            // whatever they last showed.
            if (deviceSettings.getPumpNo() != 0) {
                // pumpscannerModel becomes true only when the profile exists and its states text
                // equals "15", ignoring case. It only affects whether flow is shown.
                boolean pumpscannerModel = false;

                // get pump profile
                pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
                // The profile is fetched again on each broadcast, so the subtitle and TDH label
                // use the pump number current at that moment.
                if (pumpDatabase != null) {
                    if (pumpDatabase.getStates().equalsIgnoreCase("15")) {
                        pumpscannerModel = true;
                    }
                }

                // display pump name
                if (pumpDatabase != null) {
                    titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType()
                            + "-" + pumpDatabase.getPump());
                } else {
                    titleAddTextView.setText("");
                    Log.e(TAG, "onReceive: pumpDatabase is null");
                }

                // read actual data from intent
                actualPower.setText(output.outputString(Objects.requireNonNull(intent.getExtras()).getDouble("actualPower"), Output.ValueType.POWER, true, false));
                // Flow is hidden only for a pumpscannerModel profile without a flow meter. Such a
                // profile shows "-", the same profile with a flow meter shows the reading, and any
                // other profile always shows the reading.
                if (!pumpscannerModel || deviceSettings.isFlowMeterFlag()) {
                    actualFlow.setText(output.outputString(intent.getExtras().getDouble("actualFlow"), Output.ValueType.FLOW_RATE, true, false));
                } else {
                    actualFlow.setText("-");
                }
                // From here on, intent.getExtras() is used without a check, relying on
                // requireNonNull in the power line above to fail first. Missing keys read as 0.0
                // from getDouble and 0 from getInt, so absent values show as zero and absent
                // status bits as inactive.
                actualVoltage.setText(output.outputString(intent.getExtras().getDouble("actualVoltage"), Output.ValueType.VOLTAGE_DC, true, false));
                actualSpeed.setText(output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.ROTATIONAL_SPEED, true, false));
                actualMotorCurrent.setText(output.outputString(intent.getExtras().getDouble("actualMotorCurrent"), Output.ValueType.CURRENT_DC, true, false));
                actualInputCurrent.setText(output.outputString(intent.getExtras().getDouble("actualInputCurrent"), Output.ValueType.CURRENT_DC, true, false));
                // if PCB temperature = -40, then it's not available
                if (intent.getExtras().getDouble("actualPcbTemperature") == -40) {
                    // The comparison is exact, so only -40.0 becomes "-". A reading such as -39.9
                    // is formatted normally.
                    actualPcbTemperature.setText("-");
                } else {
                    actualPcbTemperature.setText(output.outputString(intent.getExtras().getDouble("actualPcbTemperature"), Output.ValueType.TEMPERATURE, true, false));
                }

                // When atmospheric measurement is possible, the barometric label and value are
                // refreshed from "atmosphericValue". Otherwise the hidden row is left untouched.
                if (deviceSettings.isAtmosphericPossibleFlag()) {
                    barometricSensorLabel.setText(getString(R.string.barometric_sensor) + " [" + output.outputString(0, Output.ValueType.PRESSURE_BAROMETRIC, false, true) + "]");
                    barometricSensorValue.setText(output.outputString(intent.getExtras().getDouble("atmosphericValue"), Output.ValueType.PRESSURE_BAROMETRIC, true, false));
                }

                // pressure sensor 1 shown only if present in settings
                if (deviceSettings.isPressureWLMFlag()) { // check if sensor 1 is a pressure wlm sensor
                    // Level inputs add the configured offset before formatting. A reading of 4.2
                    // with offset 1.5 is passed on as 5.7 and formatted as LENGTH_HEAD.
                    actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " 1 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
                    actualPressure.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                } else if (deviceSettings.isAbsoluteLevelSensor1Flag()) { // check if sensor 1 is a absolute level sensor
                    actualPressureLabel.setText(getString(R.string.profile_absolute_level_sensor) + " 1 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
                    actualPressure.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                } else if (deviceSettings.isTempSensor1Flag()) { // check if sensor 1 is a temperature sensor
                    actualPressureLabel.setText(getString(R.string.temp_sensor_1) + " [" + output.outputString(0, Output.ValueType.TEMPERATURE, false, true) + "]");
                    // Temperature inputs bypass Output. With US units, the reading is converted
                    // from Celsius to Fahrenheit as c * 1.8 + 32, so 25 becomes 77.0. In either
                    // case Constant.ONE_DECIMAL formats the result, and the preference is re-read
                    // on every broadcast.
                    if (sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false)) {
                        actualPressure.setText(Constant.ONE_DECIMAL.format(intent.getExtras().getDouble("actualAnalogInput1") * 1.8 + 32));
                    } else {
                        actualPressure.setText(Constant.ONE_DECIMAL.format(intent.getExtras().getDouble("actualAnalogInput1")));
                    }
                } else { // check if sensor 1 is a pressure sensor
                    // An absolute pressure sensor on input 1 changes neither label nor value here.
                    // Otherwise the gauge input shows its reading only when isPressureSensorFlag
                    // is set, and "-" when it is not.
                    if (!deviceSettings.isAbsolutePressureSensor1Flag()) {
                        actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " 1 [" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]");
                        if (deviceSettings.isPressureSensorFlag()) {
                            actualPressure.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput1"), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else {
                            actualPressure.setText("-");
                        }
                    }
                }

                // pressure sensor 2 shown only if present in settings
                if (deviceSettings.isPressureWLMFlag2()) { // check if sensor 2 is a pressure wlm sensor
                    // Input 2 follows the same order and offset rule, using the second-input
                    // flags, getDMAnalogInput2Offset and the key "actualAnalogInput2".
                    actualPressureLabel2.setText(getString(R.string.actual_pressure_wlm) + " 2 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
                    actualPressure2.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                } else if (deviceSettings.isAbsoluteLevelSensor2Flag()) { // check if sensor 2 is a absolute level sensor
                    actualPressureLabel2.setText(getString(R.string.profile_absolute_level_sensor) + " 2 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
                    actualPressure2.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                } else if (deviceSettings.isTempSensor2Flag()) { // check if sensor 2 is a temperature sensor
                    actualPressureLabel2.setText(getString(R.string.temp_sensor_2) + " [" + output.outputString(0, Output.ValueType.TEMPERATURE, false, true) + "]");
                    if (sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false)) {
                        // Same Celsius to Fahrenheit conversion as input 1, so 10 becomes 50.0.
                        actualPressure2.setText(Constant.ONE_DECIMAL.format(intent.getExtras().getDouble("actualAnalogInput2") * 1.8 + 32));
                    } else {
                        actualPressure2.setText(Constant.ONE_DECIMAL.format(intent.getExtras().getDouble("actualAnalogInput2")));
                    }
                } else { // check if sensor 2 is a pressure sensor
                    if (!deviceSettings.isAbsolutePressureSensor2Flag()) {
                        actualPressureLabel2.setText(getString(R.string.actual_pressure_sensor) + " 2 [" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]");
                        if (deviceSettings.isPressureSensor2Flag()) {
                            actualPressure2.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput2"), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else {
                            actualPressure2.setText("-");
                        }
                    }
                }

                // The differential value uses the same three tests as the row visibility in
                // onCreate. Within a case, the pressure control 1 source is applied first when
                // that control is enabled. The constant value source is applied next when the
                // setting is constant pressure or constant stop pressure, and it overwrites the
                // first result when both apply. Example: inputs 3.0 and 1.2 with INPUT_1_MINUS_2
                // give 1.8. When neither applies, or the source is another enum value, the field
                // keeps its previous text.
                if ((deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag()) && (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag() && !deviceSettings.isPressureWLMFlag2() && !deviceSettings.isAbsoluteLevelSensor2Flag())) {
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        // The stored source number is used as an index into
                        // Global.source.values(), so reordering that enum changes which formula is
                        // picked.
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            case INPUT_1_MINUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput1") - intent.getExtras().getDouble("actualAnalogInput2")), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput2") - intent.getExtras().getDouble("actualAnalogInput1")), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput1") + intent.getExtras().getDouble("actualAnalogInput2")), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            default:
                                break;
                        }
                    }
                    // getConstantValueSetting is compared with enum ordinals, so the numbering of
                    // Global.constantValueSettings has to match what DeviceSettings stores.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                            case INPUT_1_MINUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput1") - intent.getExtras().getDouble("actualAnalogInput2")), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput2") - intent.getExtras().getDouble("actualAnalogInput1")), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput1") + intent.getExtras().getDouble("actualAnalogInput2")), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            default:
                                break;
                        }
                    }
                } else if ((deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag()) && (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2())) {
                    // In the level cases both offsets are applied before the inputs are combined.
                    // For example, (2.0 + 0.5) - 1.0 - 0.2 = 1.3 for INPUT_1_MINUS_2, and the
                    // result is formatted as LENGTH_HEAD instead of as pressure.
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            case INPUT_1_MINUS_2:
                                actualDiffPressure.setText(output.outputString(((intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset()) - intent.getExtras().getDouble("actualAnalogInput2") - deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString(((intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset()) - intent.getExtras().getDouble("actualAnalogInput1") - deviceSettings.getDMAnalogInput1Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString(((intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset()) + intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            default:
                                break;
                        }
                    }
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                            case INPUT_1_MINUS_2:
                                actualDiffPressure.setText(output.outputString(((intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset()) - intent.getExtras().getDouble("actualAnalogInput2") - deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString(((intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset()) - intent.getExtras().getDouble("actualAnalogInput1") - deviceSettings.getDMAnalogInput1Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString(((intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset()) + intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            default:
                                break;
                        }
                    }
                } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                    // The absolute level case repeats the level formulas with offsets. It is
                    // reached only when neither earlier case matched.
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            case INPUT_1_MINUS_2:
                                actualDiffPressure.setText(output.outputString(((intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset()) - intent.getExtras().getDouble("actualAnalogInput2") - deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString(((intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset()) - intent.getExtras().getDouble("actualAnalogInput1") - deviceSettings.getDMAnalogInput1Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString(((intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset()) + intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            default:
                                break;
                        }
                    }
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                            case INPUT_1_MINUS_2:
                                actualDiffPressure.setText(output.outputString(((intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset()) - intent.getExtras().getDouble("actualAnalogInput2") - deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString(((intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset()) - intent.getExtras().getDouble("actualAnalogInput1") - deviceSettings.getDMAnalogInput1Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString(((intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset()) + intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            default:
                                break;
                        }
                    }
                }

                actualCableLoss.setText(output.outputString(intent.getExtras().getDouble("actualCableLoss"), Output.ValueType.PERCENTAGE, true, false));

                // Same TDH label chain as in onCreate, rerun on each broadcast with the current
                // profile and flags. Without a profile, only the flow meter and override steps can
                // set the label.
                if (pumpDatabase != null) {
                    if (pumpDatabase.getPumpType().equals("HR") || pumpDatabase.getPumpType().equals("AHR") || pumpDatabase.getPumpType().equals("AHRE") || pumpDatabase.getPumpType().equals("HRE") || pumpDatabase.getPumpType().equals("SHRE") || pumpDatabase.getPumpType().equals("BOOST")) {
                        actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)
                                + "] (" + getString(R.string.actual_calculated) + ")");
                    } else {
                        actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)
                                + "] (" + getString(R.string.actual_tdh_fixed) + ")");
                    }
                }
                if (deviceSettings.isFlowMeterFlag()) {
                    actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)
                            + "] (" + getString(R.string.actual_calculated) + ")");
                }

                if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                    actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)
                            + "] (" + getString(R.string.actual_measured) + ")");
                }

                // The TDH and irradiation values are written after the label and do not depend on
                // which label text won.
                actualTdh.setText(output.outputString(intent.getExtras().getDouble("actualTdh"), Output.ValueType.LENGTH_HEAD, true, false));
                actualIrradiation.setText(output.outputString(intent.getExtras().getDouble("actualIrradiation"), Output.ValueType.WATTPERSQM, true, false));

                // The system and pump LEDs turn green only for exactly 1. Any other value,
                // including a missing key, shows inactive and switches the matching dialog message
                // to its off text.
                if (intent.getExtras().getInt("actualSystemOn") == 1) {
                    actualSystemOn.setImageResource(R.drawable.led_green);
                    systemOnTitle = getString(R.string.actual_system_on_title);
                } else {
                    actualSystemOn.setImageResource(R.drawable.led_inactive);
                    systemOnTitle = getString(R.string.actual_system_off_title);
                }

                if (intent.getExtras().getInt("actualPumpOn") == 1) {
                    actualPumpOn.setImageResource(R.drawable.led_green);
                    pumpOnTitle = getString(R.string.actual_pump_on_title);
                } else {
                    actualPumpOn.setImageResource(R.drawable.led_inactive);
                    pumpOnTitle = getString(R.string.actual_pump_off_title);
                }

                // The binary output row is hidden, not just shown inactive, while the output is
                // off.
                if (intent.getExtras().getInt("binaryOutputActive") == 1) {
                    binaryOutputActive.setImageResource(R.drawable.led_green);
                    actual_binary_output_layout.setVisibility(View.VISIBLE);
                    actual_binary_output_separator.setVisibility(View.VISIBLE);
                } else {
                    binaryOutputActive.setImageResource(R.drawable.led_inactive);
                    actual_binary_output_layout.setVisibility(View.GONE);
                    actual_binary_output_separator.setVisibility(View.GONE);
                }

                // infoShown records whether any row of the first status group is visible in this
                // broadcast, and it decides the pump-off reason header below.
                boolean infoShown = false;
                // Well dry counts only while the system is on. With "actualWellDry" at 1 but
                // "actualSystemOn" at 0, the row stays hidden and its latch resets.
                if (intent.getExtras().getInt("actualWellDry") == 1 && intent.getExtras().getInt("actualSystemOn") == 1) {
                    actualWellDry.setImageResource(R.drawable.led_red);
                    well_dry_layout.setVisibility(View.VISIBLE);
                    well_dry_separator.setVisibility(View.VISIBLE);
                    if (wellDryFlag) {
                        wellDryFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    actualWellDry.setImageResource(R.drawable.led_inactive);
                    well_dry_layout.setVisibility(View.GONE);
                    well_dry_separator.setVisibility(View.GONE);
                    wellDryFlag = true;
                }

                // Tank full shows for either the live bit or "tankFullDelay", again only while the
                // system is on. Example: delay 1, tank 0 and system 1 show the row.
                if ((intent.getExtras().getInt("actualTankFull") == 1
                        || intent.getExtras().getInt("tankFullDelay") == 1) && intent.getExtras().getInt("actualSystemOn") == 1) {
                    actualTankFull.setImageResource(R.drawable.led_red);
                    tank_full_layout.setVisibility(View.VISIBLE);
                    tank_full_separator.setVisibility(View.VISIBLE);
                    if (tankfullFlag) {
                        tankfullFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    actualTankFull.setImageResource(R.drawable.led_inactive);
                    tank_full_layout.setVisibility(View.GONE);
                    tank_full_separator.setVisibility(View.GONE);
                    tankfullFlag = true;
                }

                // Water detection is not gated on the system state, unlike well dry and tank full.
                if (intent.getExtras().getInt("waterDetection") == 1) {
                    actualWaterDetect.setImageResource(R.drawable.led_red);
                    water_detect_layout.setVisibility(View.VISIBLE);
                    water_detect_separator.setVisibility(View.VISIBLE);
                    if (waterDetectFlag) {
                        waterDetectFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    actualWaterDetect.setImageResource(R.drawable.led_inactive);
                    water_detect_layout.setVisibility(View.GONE);
                    water_detect_separator.setVisibility(View.GONE);
                    waterDetectFlag = true;
                }

                // Overload is gated on the system being on, like well dry and tank full.
                if (intent.getExtras().getInt("actualOverload") == 1 && intent.getExtras().getInt("actualSystemOn") == 1) {
                    actualOverload.setImageResource(R.drawable.led_red);
                    overload_layout.setVisibility(View.VISIBLE);
                    overload_separator.setVisibility(View.VISIBLE);
                    if (overloadFlag) {
                        overloadFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    actualOverload.setImageResource(R.drawable.led_inactive);
                    overload_layout.setVisibility(View.GONE);
                    overload_separator.setVisibility(View.GONE);
                    overloadFlag = true;
                }

                // High voltage and every later row show whenever their own key is 1, regardless of
                // the system state.
                if (intent.getExtras().getInt("highVoltage") == 1) {
                    highVoltage.setImageResource(R.drawable.led_red);
                    highVoltage_layout.setVisibility(View.VISIBLE);
                    highVoltage_separator.setVisibility(View.VISIBLE);
                    if (highVoltageFlag) {
                        highVoltageFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    highVoltage.setImageResource(R.drawable.led_inactive);
                    highVoltage_layout.setVisibility(View.GONE);
                    highVoltage_separator.setVisibility(View.GONE);
                    highVoltageFlag = true;
                }

                // The "pumpscannerSpeedControl" key drives the pump_off row.
                if (intent.getExtras().getInt("pumpscannerSpeedControl") == 1) {
                    pumpscannerSpeedControl.setImageResource(R.drawable.led_red);
                    pump_off_layout.setVisibility(View.VISIBLE);
                    pump_off_separator.setVisibility(View.VISIBLE);
                    if (pumpOffFlag) {
                        pumpOffFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    pumpscannerSpeedControl.setImageResource(R.drawable.led_inactive);
                    pump_off_layout.setVisibility(View.GONE);
                    pump_off_separator.setVisibility(View.GONE);
                    pumpOffFlag = true;
                }

                // The "actualIrrlimit" key drives the sun_sensor row and the LED stored as
                // actualIrrUnderLimit.
                if (intent.getExtras().getInt("actualIrrlimit") == 1) {
                    actualIrrUnderLimit.setImageResource(R.drawable.led_red);
                    sun_sensor_layout.setVisibility(View.VISIBLE);
                    sun_sensor_separator.setVisibility(View.VISIBLE);
                    if (sunSensorFlag) {
                        sunSensorFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);
                    sun_sensor_layout.setVisibility(View.GONE);
                    sun_sensor_separator.setVisibility(View.GONE);
                    sunSensorFlag = true;
                }

                // The "actualPressureControl" key drives the pressure_LED row.
                if (intent.getExtras().getInt("actualPressureControl") == 1) {
                    pressureControl.setImageResource(R.drawable.led_red);
                    pressure_LED_layout.setVisibility(View.VISIBLE);
                    pressure_LED_separator.setVisibility(View.VISIBLE);
                    if (pressureFlag) {
                        pressureFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    pressureControl.setImageResource(R.drawable.led_inactive);
                    pressure_LED_layout.setVisibility(View.GONE);
                    pressure_LED_separator.setVisibility(View.GONE);
                    pressureFlag = true;
                }

                // The constant value stop, amount control, battery mode, timer and minimum speed
                // wait rows below use the same red-LED pattern, each with its own key and latch.
                if (intent.getExtras().getInt("constantValueStop") == 1) {
                    constantValueStop.setImageResource(R.drawable.led_red);
                    constantValueStop_layout.setVisibility(View.VISIBLE);
                    constantValueStop_separator.setVisibility(View.VISIBLE);
                    if (constantValueFlag) {
                        constantValueFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    constantValueStop.setImageResource(R.drawable.led_inactive);
                    constantValueStop_layout.setVisibility(View.GONE);
                    constantValueStop_separator.setVisibility(View.GONE);
                    constantValueFlag = true;
                }

                if (intent.getExtras().getInt("amountControl") == 1) {
                    amountControl.setImageResource(R.drawable.led_red);
                    amountControl_layout.setVisibility(View.VISIBLE);
                    amountControl_separator.setVisibility(View.VISIBLE);
                    if (amountFlag) {
                        amountFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    amountControl.setImageResource(R.drawable.led_inactive);
                    amountControl_layout.setVisibility(View.GONE);
                    amountControl_separator.setVisibility(View.GONE);
                    amountFlag = true;
                }

                if (intent.getExtras().getInt("batteryModeControl") == 1) {
                    battery_mode_led.setImageResource(R.drawable.led_red);
                    battery_mode_layout.setVisibility(View.VISIBLE);
                    battery_mode_separator.setVisibility(View.VISIBLE);
                    if (batteryModeFlag) {
                        batteryModeFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    battery_mode_led.setImageResource(R.drawable.led_inactive);
                    battery_mode_layout.setVisibility(View.GONE);
                    battery_mode_separator.setVisibility(View.GONE);
                    batteryModeFlag = true;
                }

                if (intent.getExtras().getInt("timerControl") == 1) {
                    timerControl.setImageResource(R.drawable.led_red);
                    timerControl_layout.setVisibility(View.VISIBLE);
                    timerControl_separator.setVisibility(View.VISIBLE);
                    if (timerFlag) {
                        timerFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    timerControl.setImageResource(R.drawable.led_inactive);
                    timerControl_layout.setVisibility(View.GONE);
                    timerControl_separator.setVisibility(View.GONE);
                    timerFlag = true;
                }

                // The "minSpeedWaitFlag" key drives the min_speed_wait row, with the latch
                // minSpeedFlag.
                if (intent.getExtras().getInt("minSpeedWaitFlag") == 1) {
                    min_speed_wait_led.setImageResource(R.drawable.led_red);
                    min_speed_wait_layout.setVisibility(View.VISIBLE);
                    min_speed_wait_separator.setVisibility(View.VISIBLE);
                    if (minSpeedFlag) {
                        minSpeedFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    min_speed_wait_led.setImageResource(R.drawable.led_inactive);
                    min_speed_wait_layout.setVisibility(View.GONE);
                    min_speed_wait_separator.setVisibility(View.GONE);
                    minSpeedFlag = true;
                }
                // The permanent current switch-off row exists only for software version 1.61 or
                // higher. For example, "1.60" hides the row and resets its latch even when the bit
                // is set. A null version throws NullPointerException inside parseDouble, which is
                // logged, and the row then keeps its previous state without adding to infoShown.
                try {
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.61) {
                        if (intent.getExtras().getInt("permCurrentSwitchOff") == 1) {
                            permCurrentSwitchOffIv.setImageResource(R.drawable.led_red);
                            permCurrentSwitchOffLl.setVisibility(View.VISIBLE);
                            permCurrentSwitchOffSeparator.setVisibility(View.VISIBLE);
                            infoShown = true;
                            if (permCurrentSwitchOff) {
                                permCurrentSwitchOff = false;
                                dummyText.requestFocus();
                            }
                            infoShown = true;
                        } else {
                            permCurrentSwitchOffIv.setImageResource(R.drawable.led_inactive);
                            permCurrentSwitchOffLl.setVisibility(View.GONE);
                            permCurrentSwitchOffSeparator.setVisibility(View.GONE);
                            permCurrentSwitchOff = true;
                        }
                    } else {
                        permCurrentSwitchOffIv.setImageResource(R.drawable.led_inactive);
                        permCurrentSwitchOffLl.setVisibility(View.GONE);
                        permCurrentSwitchOffSeparator.setVisibility(View.GONE);
                        permCurrentSwitchOff = true;
                    }
                } catch (NullPointerException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

                // The leasing mode row counts toward the first header. Its dialog text is the
                // time_credits_expired resource.
                if (intent.getExtras().getInt("leasingModeFlag") == 1) {
                    leasingModeFlagIv.setImageResource(R.drawable.led_red);
                    leasingModeFlagLl.setVisibility(View.VISIBLE);
                    leasingModeFlagSeparator.setVisibility(View.VISIBLE);
                    if (leasingModeFlag) {
                        leasingModeFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    leasingModeFlagIv.setImageResource(R.drawable.led_inactive);
                    leasingModeFlagLl.setVisibility(View.GONE);
                    leasingModeFlagSeparator.setVisibility(View.GONE);
                    leasingModeFlag = true;
                }

                // The header is decided only after all rows of the group have been written, so it
                // reflects every row from this broadcast.
                if (infoShown) {
                    pump_off_reason_title.setVisibility(View.VISIBLE);
                    pump_off_title_separator.setVisibility(View.VISIBLE);
                } else {
                    pump_off_reason_title.setVisibility(View.GONE);
                    pump_off_title_separator.setVisibility(View.GONE);
                }

                // infoShown is reset for the second group, which drives advanced_info_title. The
                // first header has already been set from the earlier value.
                infoShown = false;
                if (intent.getExtras().getInt("analogInput1outRange") == 1) {
                    analogInput1outRange.setImageResource(R.drawable.led_red);
                    analogInput1outRange_layout.setVisibility(View.VISIBLE);
                    analogInput1outRange_separator.setVisibility(View.VISIBLE);
                    if (analogInput1outRangeFlag) {
                        analogInput1outRangeFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    analogInput1outRange.setImageResource(R.drawable.led_inactive);
                    analogInput1outRange_layout.setVisibility(View.GONE);
                    analogInput1outRange_separator.setVisibility(View.GONE);
                    analogInput1outRangeFlag = true;
                }

                if (intent.getExtras().getInt("analogInput2outRange") == 1) {
                    analogInput2outRange.setImageResource(R.drawable.led_red);
                    analogInput2outRange_layout.setVisibility(View.VISIBLE);
                    analogInput2outRange_separator.setVisibility(View.VISIBLE);
                    if (analogInput2outRangeFlag) {
                        analogInput2outRangeFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    analogInput2outRange.setImageResource(R.drawable.led_inactive);
                    analogInput2outRange_layout.setVisibility(View.GONE);
                    analogInput2outRange_separator.setVisibility(View.GONE);
                    analogInput2outRangeFlag = true;
                }

                // Range hints use the amber LED instead of red, but they count toward the same
                // header as the errors in this group.
                if (intent.getExtras().getInt("analogInput1outRangeHint") == 1) {
                    analogInput1outRangeHint.setImageResource(R.drawable.led_amber);
                    analogInput1outRangeHint_layout.setVisibility(View.VISIBLE);
                    analogInput1outRangeHint_separator.setVisibility(View.VISIBLE);
                    if (analogInput1outRangeHintFlag) {
                        analogInput1outRangeHintFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    analogInput1outRangeHint.setImageResource(R.drawable.led_inactive);
                    analogInput1outRangeHint_layout.setVisibility(View.GONE);
                    analogInput1outRangeHint_separator.setVisibility(View.GONE);
                    analogInput1outRangeHintFlag = true;
                }

                if (intent.getExtras().getInt("analogInput2outRangeHint") == 1) {
                    analogInput2outRangeHint.setImageResource(R.drawable.led_amber);
                    analogInput2outRangeHint_layout.setVisibility(View.VISIBLE);
                    analogInput2outRangeHint_separator.setVisibility(View.VISIBLE);
                    if (analogInput2outRangeHintFlag) {
                        analogInput2outRangeHintFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    analogInput2outRangeHint.setImageResource(R.drawable.led_inactive);
                    analogInput2outRangeHint_layout.setVisibility(View.GONE);
                    analogInput2outRangeHint_separator.setVisibility(View.GONE);
                    analogInput2outRangeHintFlag = true;
                }

                // Overtemperature belongs to the second group here, so it raises
                // advanced_info_title rather than the pump-off header.
                if (intent.getExtras().getInt("actualOvertemperature") == 1) {
                    actualOverTemperature.setImageResource(R.drawable.led_red);
                    overtemperature_layout.setVisibility(View.VISIBLE);
                    overtemperature_separator.setVisibility(View.VISIBLE);
                    if (overtemperatureFlag) {
                        overtemperatureFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    actualOverTemperature.setImageResource(R.drawable.led_inactive);
                    overtemperature_layout.setVisibility(View.GONE);
                    overtemperature_separator.setVisibility(View.GONE);
                    overtemperatureFlag = true;
                }

                if (intent.getExtras().getInt("irradiationOutRange") == 1) {
                    irr_out_range_led.setImageResource(R.drawable.led_red);
                    irr_out_range_layout.setVisibility(View.VISIBLE);
                    irr_out_range_separator.setVisibility(View.VISIBLE);
                    if (irrOutRangeFlag) {
                        irrOutRangeFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    irr_out_range_led.setImageResource(R.drawable.led_inactive);
                    irr_out_range_layout.setVisibility(View.GONE);
                    irr_out_range_separator.setVisibility(View.GONE);
                    irrOutRangeFlag = true;
                }

                // Bundle keys are case-sensitive, so the sender must use "BluetoothCommError" with
                // the capital first letter exactly as written.
                if (intent.getExtras().getInt("BluetoothCommError") == 1) {
                    bluetoothCommError.setImageResource(R.drawable.led_red);
                    bluetoothCommError_layout.setVisibility(View.VISIBLE);
                    bluetoothCommError_separator.setVisibility(View.VISIBLE);
                    if (bluetoothCommFlag) {
                        bluetoothCommFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    bluetoothCommError.setImageResource(R.drawable.led_inactive);
                    bluetoothCommError_layout.setVisibility(View.GONE);
                    bluetoothCommError_separator.setVisibility(View.GONE);
                    bluetoothCommFlag = true;
                }

                if (intent.getExtras().getInt("internalCommErrorMppt") == 1) {
                    internalCommErrorMppt.setImageResource(R.drawable.led_red);
                    internalCommErrorMppt_layout.setVisibility(View.VISIBLE);
                    internalCommErrorMppt_separator.setVisibility(View.VISIBLE);
                    if (internalCommErrorMpptFlag) {
                        internalCommErrorMpptFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    internalCommErrorMppt.setImageResource(R.drawable.led_inactive);
                    internalCommErrorMppt_layout.setVisibility(View.GONE);
                    internalCommErrorMppt_separator.setVisibility(View.GONE);
                    internalCommErrorMpptFlag = true;
                }

                // "commutationLost" drives the row whose label may carry the low-power text set in
                // onCreate.
                if (intent.getExtras().getInt("commutationLost") == 1) {
                    commutation_lost_led.setImageResource(R.drawable.led_red);
                    commutation_lost_layout.setVisibility(View.VISIBLE);
                    commutation_lost_separator.setVisibility(View.VISIBLE);
                    if (commutationLostFlag) {
                        commutationLostFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    commutation_lost_led.setImageResource(R.drawable.led_inactive);
                    commutation_lost_layout.setVisibility(View.GONE);
                    commutation_lost_separator.setVisibility(View.GONE);
                    commutationLostFlag = true;
                }

                if (intent.getExtras().getInt("shortCircuitMotorCable") == 1) {
                    short_circuit_motorcable_led.setImageResource(R.drawable.led_red);
                    short_circuit_motorcable_layout.setVisibility(View.VISIBLE);
                    short_circuit_motorcable_separator.setVisibility(View.VISIBLE);
                    if (shortCircuitMotorCableFlag) {
                        shortCircuitMotorCableFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    short_circuit_motorcable_led.setImageResource(R.drawable.led_inactive);
                    short_circuit_motorcable_layout.setVisibility(View.GONE);
                    short_circuit_motorcable_separator.setVisibility(View.GONE);
                    shortCircuitMotorCableFlag = true;
                }

                if (intent.getExtras().getInt("mpptLedCommError") == 1) {
                    mpptLedCommError.setImageResource(R.drawable.led_red);
                    mpptLedCommError_layout.setVisibility(View.VISIBLE);
                    mpptLedCommError_separator.setVisibility(View.VISIBLE);
                    if (mpptLedCommFlag) {
                        mpptLedCommFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    mpptLedCommError.setImageResource(R.drawable.led_inactive);
                    mpptLedCommError_layout.setVisibility(View.GONE);
                    mpptLedCommError_separator.setVisibility(View.GONE);
                    mpptLedCommFlag = true;
                }

                // "barometricSensorError" drives the baroSensorError row, which is shown whether
                // or not the barometric value row is visible.
                if (intent.getExtras().getInt("barometricSensorError") == 1) {
                    barometricSensorError.setImageResource(R.drawable.led_red);
                    baroSensorError_layout.setVisibility(View.VISIBLE);
                    baroSensorError_separator.setVisibility(View.VISIBLE);
                    if (baroSensorFlag) {
                        baroSensorFlag = false;
                        dummyText.requestFocus();
                    }
                    infoShown = true;
                } else {
                    barometricSensorError.setImageResource(R.drawable.led_inactive);
                    baroSensorError_layout.setVisibility(View.GONE);
                    baroSensorError_separator.setVisibility(View.GONE);
                    baroSensorFlag = true;
                }

                // Same header rule as for the first group, applied to the range and fault rows.
                if (infoShown) {
                    advanced_info_title.setVisibility(View.VISIBLE);
                    advanced_info_title_separator.setVisibility(View.VISIBLE);
                } else {
                    advanced_info_title.setVisibility(View.GONE);
                    advanced_info_title_separator.setVisibility(View.GONE);
                }
            }
        }
    };

    // Back button was pressed
    // Close activity
    private final View.OnClickListener backOnClickListener = view -> finish();

    // Description popup
    public void ledOnClickListener(View view) {
        // Builds an explanation dialog for the tapped view. Each case group maps the LED, its
        // label, its row layouts and its help icon to one title label and one message. The title
        // is copied from the label's current text, so a relabelled row such as commutation_lost
        // shows the new text. An id outside every group opens a dialog with only the OK button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // OK has a null listener, so pressing it only dismisses the dialog.
        builder.setPositiveButton(R.string.button_ok, null);
        TextView label = null;
        switch (view.getId()) {
            case R.id.pump_on_led_layout:
            case R.id.pump_on_led:
            case R.id.pump_on_led_label:
            case R.id.pump_on_led_layout_1:
            case R.id.pump_on_led_layout_2:
            case R.id.help_pump_on_led:
                label = findViewById(R.id.pump_on_led_label);
                // The system and pump messages come from fields the receiver updates, so the
                // dialog reports the last received state.
                builder.setMessage(pumpOnTitle);
                break;
            case R.id.system_on_led_layout:
            case R.id.system_on_led:
            case R.id.system_on_led_label:
            case R.id.system_on_led_layout_1:
            case R.id.system_on_led_layout_2:
            case R.id.help_system_on_led:
                label = findViewById(R.id.system_on_led_label);
                builder.setMessage(systemOnTitle);
                break;
            case R.id.binary_output_led_label:
            case R.id.binary_output_led_layout_1:
            case R.id.binary_output_led_layout_2:
            case R.id.help_binary_output_led:
                label = findViewById(R.id.binary_output_led_label);
                builder.setMessage(
                        "\u2022 " + getString(R.string.actual_binary_output_led_1) + "\n" +
                                "\u2022 " + getString(R.string.actual_binary_output_led_2) + "\n" +
                                "\u2022 " + getString(R.string.actual_binary_output_led_3));
                break;
            // The binary output row and its LED open the same bulleted text as the label and help
            // group above, as a separate case group.
            case R.id.actual_binary_output_layout:
            case R.id.actual_binary_output_led:
                label = findViewById(R.id.binary_output_led_label);
                builder.setMessage(
                        "\u2022 " + getString(R.string.actual_binary_output_led_1) + "\n" +
                                "\u2022 " + getString(R.string.actual_binary_output_led_2) + "\n" +
                                "\u2022 " + getString(R.string.actual_binary_output_led_3));
                break;
            case R.id.well_dry_layout:
            case R.id.well_dry_led:
            case R.id.well_dry_led_label:
            case R.id.well_dry_layout_1:
            case R.id.well_dry_layout_2:
            case R.id.help_well_dry:
                label = findViewById(R.id.well_dry_led_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_well_dry_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_well_dry_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_well_dry_3));
                break;
            case R.id.tank_full_layout:
            case R.id.tank_full_led:
            case R.id.tank_full_led_label:
            case R.id.tank_full_layout_1:
            case R.id.tank_full_layout_2:
            case R.id.help_tank_full:
                label = findViewById(R.id.tank_full_led_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_tank_ful_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_tank_ful_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_tank_ful_3));
                break;
            case R.id.water_detect_layout:
            case R.id.water_detect_led:
            case R.id.water_detect_led_label:
            case R.id.water_detect_layout_1:
            case R.id.water_detect_layout_2:
            case R.id.help_water_detect:
                label = findViewById(R.id.water_detect_led_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_water_detect_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_water_detect_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_water_detect_3));
                break;
            case R.id.overload_layout:
            case R.id.overload_led:
            case R.id.overload_label:
            case R.id.overload_layout_1:
            case R.id.overload_layout_2:
            case R.id.help_overload:
                label = findViewById(R.id.overload_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_overload_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_overload_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_overload_3) + "\n" +
                        "\u2022 " + getString(R.string.actual_overload_4));
                break;
            case R.id.high_voltage_layout:
            case R.id.high_voltage_led:
            case R.id.high_voltage_label:
            case R.id.high_voltage_layout_1:
            case R.id.high_voltage_layout_2:
            case R.id.help_high_voltage:
                label = findViewById(R.id.high_voltage_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_high_voltage_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_high_voltage_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_high_voltage_3));
                break;
            case R.id.pump_off_layout:
            case R.id.pump_off_led:
            case R.id.pump_off_led_label:
            case R.id.pump_off_layout_1:
            case R.id.pump_off_layout_2:
            case R.id.help_pump_off:
                label = findViewById(R.id.pump_off_led_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_pump_off_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_pump_off_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_pump_off_3));
                break;
            case R.id.irr_under_limit_label:
            case R.id.sun_sensor_layout:
            case R.id.irr_under_limit_led:
            case R.id.sun_sensor_layout_1:
            case R.id.sun_sensor_layout_2:
            case R.id.help_sun_sensor:
                label = findViewById(R.id.irr_under_limit_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_sun_sensor_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_sun_sensor_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_sun_sensor_3));
                break;
            case R.id.battery_mode_layout:
            case R.id.battery_mode_led_label:
            case R.id.help_battery_mode:
            case R.id.battery_mode_layout_1:
            case R.id.battery_mode_layout_2:
            case R.id.battery_mode_led:
                label = findViewById(R.id.battery_mode_led_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_battery_mode_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_battery_mode_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_battery_mode_3));
                break;
            case R.id.pressure_LED_layout:
            case R.id.pressure_control_label:
            case R.id.pressure_control_led:
            case R.id.pressure_LED_layout_1:
            case R.id.pressure_control_layout_2:
            case R.id.help_pressure_control:
                label = findViewById(R.id.pressure_control_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_pressure_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_pressure_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_pressure_3));
                break;
            case R.id.min_speed_wait_layout:
            case R.id.min_speed_wait_layout_1:
            case R.id.min_speed_wait_layout_2:
            case R.id.min_speed_wait_led:
            case R.id.min_speed_wait_led_label:
            case R.id.help_min_speed_wait:
                label = findViewById(R.id.min_speed_wait_led_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_min_speed_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_min_speed_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_min_speed_3) + "\n" +
                        "\u2022 " + getString(R.string.actual_min_speed_4));
                break;
            case R.id.timerControl_led_label:
            case R.id.timerControl_led:
            case R.id.timerControl_layout:
            case R.id.timerControl_layout_1:
            case R.id.timerControl_layout_2:
            case R.id.help_timerControl:
                label = findViewById(R.id.timerControl_led_label);
                // The timer help reuses actual_pump_off_1 as its first line.
                builder.setMessage("\u2022 " + getString(R.string.actual_pump_off_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_time_control_1));
                break;
            case R.id.constantValueStop_layout:
            case R.id.constantValueStop_label:
            case R.id.constantValueStop_led:
            case R.id.constantValueStop_layout_1:
            case R.id.constantValueStop_layout_2:
            case R.id.help_constantValueStop:
                label = findViewById(R.id.constantValueStop_label);
                // The constant value and amount control dialogs both reuse actual_pressure_3 as
                // their last line.
                builder.setMessage("\u2022 " + getString(R.string.actual_constant_value_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_constant_value_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_pressure_3));
                break;
            case R.id.amountControl_layout:
            case R.id.amountControl_label:
            case R.id.amountControl_led:
            case R.id.amountControl_layout_1:
            case R.id.amountControl_layout_2:
            case R.id.help_amountControl:
                label = findViewById(R.id.amountControl_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_amount_control_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_amount_control_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_pressure_3));
                break;
            case R.id.irr_out_range_layout:
            case R.id.irr_out_range_led_label:
            case R.id.irr_out_range_led:
            case R.id.irr_out_range_layout_1:
            case R.id.irr_out_range_layout_2:
            case R.id.help_irr_out_range:
                label = findViewById(R.id.irr_out_range_led_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_irr_out_range_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_irr_out_range_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_irr_out_range_3) + "\n" +
                        "\u2022 " + getString(R.string.actual_irr_out_range_4));
                break;
            case R.id.overtemperature_layout:
            case R.id.overtemperature_led_label:
            case R.id.overtemperature_led:
            case R.id.overtemperature_layout_1:
            case R.id.overtemperature_layout_2:
            case R.id.help_overtemperature:
                label = findViewById(R.id.overtemperature_led_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_over_temp_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_over_temp_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_over_temp_3));
                break;
            case R.id.baroSensorError_layout:
            case R.id.baroSensorError_layout_2:
            case R.id.barometricSensorError_layout_1:
            case R.id.barometricSensorError_led:
            case R.id.barometricSensorError_led_label:
            case R.id.help_baroSensorError:
                label = findViewById(R.id.barometricSensorError_led_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_baromeric_sensor_error_bull_error_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_baromeric_sensor_error_bull_error_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_baromeric_sensor_error_bull_error_3));
                break;
            case R.id.analogInput1outRange_layout:
            case R.id.analogInput1outRange_led_label:
            case R.id.analogInput1outRange_led:
            case R.id.analogInput1outRange_layout_1:
            case R.id.analogInput1outRange_layout_2:
            case R.id.help_analogInput1outRange:
                label = findViewById(R.id.analogInput1outRange_led_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_analog_input_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_analog_input_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_analog_input_3) + "\n" +
                        "\u2022 " + getString(R.string.actual_analog_input_4));
                break;
            case R.id.analogInput2outRange_layout:
            case R.id.analogInput2outRange_led_label:
            case R.id.analogInput2outRange_led:
            case R.id.analogInput2outRange_layout_1:
            case R.id.analogInput2outRange_layout_2:
            case R.id.help_analogInput2outRange:
                label = findViewById(R.id.analogInput2outRange_led_label);
                // Input 2 differs from input 1 only in its first line, actual_analog_input_5. The
                // other three lines are shared.
                builder.setMessage("\u2022 " + getString(R.string.actual_analog_input_5) + "\n" +
                        "\u2022 " + getString(R.string.actual_analog_input_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_analog_input_3) + "\n" +
                        "\u2022 " + getString(R.string.actual_analog_input_4));
                break;
            case R.id.analogInput1outRangeHint_layout:
            case R.id.analogInput1outRangeHint_led_label:
            case R.id.analogInput1outRangeHint_led:
            case R.id.analogInput1outRangeHint_layout_1:
            case R.id.analogInput1outRangeHint_layout_2:
            case R.id.help_analogInput1outRangeHint:
                label = findViewById(R.id.analogInput1outRangeHint_led_label);
                // Both range hints share one single-line message.
                builder.setMessage(getString(R.string.actual_analog_input_out_of_range_hint));
                break;
            case R.id.analogInput2outRangeHint_layout:
            case R.id.analogInput2outRangeHint_led_label:
            case R.id.analogInput2outRangeHint_led:
            case R.id.analogInput2outRangeHint_layout_1:
            case R.id.analogInput2outRangeHint_layout_2:
            case R.id.help_analogInput2outRangeHint:
                label = findViewById(R.id.analogInput2outRangeHint_led_label);
                builder.setMessage(getString(R.string.actual_analog_input_out_of_range_hint));
                break;
            case R.id.bluetoothCommError_layout:
            case R.id.bluetoothCommError_led_label:
            case R.id.bluetoothCommError_led:
            case R.id.bluetoothCommError_layout_1:
            case R.id.bluetoothCommError_layout_2:
            case R.id.help_bluetoothCommError:
                label = findViewById(R.id.bluetoothCommError_led_label);
                // The bluetoothCommError and internalCommErrorMppt groups share the message
                // actual_comm_err_1.
                builder.setMessage(getString(R.string.actual_comm_err_1));
                break;
            case R.id.internalCommErrorMppt_layout:
            case R.id.internalCommErrorMppt_led_label:
            case R.id.internalCommErrorMppt_led:
            case R.id.internalCommErrorMppt_layout_1:
            case R.id.internalCommErrorMppt_layout_2:
            case R.id.help_internalCommErrorMppt:
                label = findViewById(R.id.internalCommErrorMppt_led_label);
                builder.setMessage(getString(R.string.actual_comm_err_1));
                break;
            case R.id.commutation_lost_layout:
            case R.id.commutation_lost_label:
            case R.id.commutation_lost_led:
            case R.id.commutation_lost_layout_1:
            case R.id.commutation_lost_layout_2:
            case R.id.help_commutation_lost:
                label = findViewById(R.id.commutation_lost_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_comm_lost_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_comm_lost_2));
                break;
            case R.id.short_circuit_motorcable_layout:
            case R.id.short_circuit_motorcable_led_label:
            case R.id.short_circuit_motorcable_led:
            case R.id.short_circuit_motorcable_layout_1:
            case R.id.short_circuit_motorcable_layout_2:
            case R.id.help_short_circuit_motorcable:
                label = findViewById(R.id.short_circuit_motorcable_led_label);
                builder.setMessage("\u2022 " + getString(R.string.actual_short_cable_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_short_cable_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_short_cable_3));
                break;
            case R.id.mpptLedCommError_layout:
            case R.id.mpptLedCommError_led_label:
            case R.id.mpptLedCommError_led:
            case R.id.mpptLedCommError_layout_1:
            case R.id.mpptLedCommError_layout_2:
            case R.id.help_mpptLedCommError:
                label = findViewById(R.id.mpptLedCommError_led_label);
                builder.setMessage(
                        "\u2022 " + getString(R.string.actual_mppt_led_comm_error_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_mppt_led_comm_error_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_mppt_led_comm_error_3) + "\n" +
                        "\u2022 " + getString(R.string.actual_mppt_led_comm_error_4));
                break;

            case R.id.helpleasingModeFlag:
            case R.id.leasingModeFlagIv:
            case R.id.leasingModeFlagLl:
            case R.id.leasingModeFlagLl1:
            case R.id.leasingModeFlagLl2:
            case R.id.leasingModeFlagTv:
                label = findViewById(R.id.leasingModeFlagTv);
                // The leasing mode and permanent current groups take their messages from
                // time_credits_expired_content and max_current_limit_content.
                builder.setMessage(this.getString(R.string.time_credits_expired_content));
                break;

            case R.id.helpPermCurrentSwitchOff:
            case R.id.permCurrentSwitchOffIv:
            case R.id.permCurrentSwitchOffLl:
            case R.id.permCurrentSwitchOffLl1:
            case R.id.permCurrentSwitchOffLl2:
            case R.id.permCurrentSwitchOffTv:
                label = findViewById(R.id.permCurrentSwitchOffTv);
                builder.setMessage(this.getString(R.string.max_current_limit_content));
                break;

            default:
                break;
        }

        // The title is set only when a group matched. An exception while reading the label text is
        // logged, and the dialog still opens without a title.
        if (label != null) {
            try {
                builder.setTitle(label.getText().toString());
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        // show() creates and displays the dialog in one step. No reference is kept, so nothing
        // here dismisses it.
        builder.show();
    }
}
