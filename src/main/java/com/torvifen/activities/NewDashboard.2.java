package com.torvifen.activities;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Live dashboard for one connected pump controller, updated from broadcast extras.
 */
public class NewDashboard extends AppCompatActivity {
    private static final String TAG = NewDashboard.class.getSimpleName();

    private ImageView actualSystemOn;
    private ImageView actualPumpOn;
    private LinearLayout actualSub1, actualSub2, actualSub3, actualSub4, actualSub5, actualSub6, actualSub7, actualSub8, actualSub9, actualSub10;

    private RadioButton today, seven_days, thirty_days, all_days;

    private ImageView actual_data_arrow, performance_data_arrow;
    private LinearLayout performance_data_layout, restartPumpLl;
    private Button restartPumpBt;
    private TextView limiting_settings_text, source_low_text, battery_low_text, psu_active_request_text,
            water_sensor_text, sun_sensor_text, timer_text, pump_off_text, max_speed_limit_text,
            pressure_level_switch_text, daily_amount_text, psu_active_text, remote_switch_text, psu_handling_text,
            psu_sun_sensor_text, min_speed_limit_text, constant_flow_control_text, min_speed_wait_text;
    /// error texts
    private TextView system_error_text, overload_error_text, overtemperture_error_text, sun_sensor_error_text,
            internal_comm_error_text, motor_control_error_text, no_comm_psu_error_text, psu_external_temp_error_text,
            psu_internal_temp_error_text, psu_overtemp_error_text, psu_freq_low_error_text, psu_not_ready_error_text,
            psu_phasing_error_text, overcurrent_error_text, mppt_wrong_voltage_error_text, led_error_text,
            mppt_temp_sensor_error_text, short_circuit_error_text, high_voltage_error_text,
            psu_permanently_off_text, analog_input_1_out_of_range_hint_text, analog_input_2_out_of_range_hint_text;

    private TextView analog_1_limitation, analog_2_limitation, analog_combination_limitation, analog_1_error_text, analog_2_error_text;

    private TextView daysLeftLabel, daysLeftValue, daysLeftStatus;
    private LinearLayout daysLeftLayout;
    private TextView actual_data_label, dc_current_sensor_error_text, ac_current_sensor_offset_fault_text,
            ext_fan_error_text, int_fan_error_text, permCurrentSwitchOffTv;

    private boolean bExpand;

    private LinearLayout analogDataCombinationChartLayout, analogDataChart1Layout, analogDataChart2Layout, totalDataLayout1, totalDataLayout2;
    private LinearLayout motor_speed_webview_layout;

    private WebView performanceDataChart;

    private TextView pwm_overcurrent_shutdown_text, voltage_measurement_mismatch_text, mppt_overcurrent_shutdown_text,
            internal_power_supply_fault_text, motor_phase_disconnected_text, pwm_board_fault_text, pwm_comm_error_text,
            barometricSensorError_text, power_stage_error_text,
            analog_1_value, analog_2_value, analog_combination_value;

    /**
     * Kept across broadcasts. A branch that does not assign one of these leaves the previous
     * broadcast's value in place.
     */
    private double maxStopValue, analogValue1, analogValue2, analogCombinationValue, motorSpeed, analogLimitValue1, analogLimitValue2, analogLimit2Value1, analogLimit2Value2;
    private String analog1Unit, analog2Unit, analogCombinationUnit;
    private boolean pressureSwitch, pressureSwitch2;
    private Output output;
    private final List<TextView> actualValues = new ArrayList<>();
    private final List<TextView> actualLabels = new ArrayList<>();
    private SharedPreferencesHelper sharedPreferencesHelper;
    private DeviceSettings deviceSettings;
    private TextView titleAddTextView;
    private PumpDatabase pumpDatabase;
    /**
     * All set to true in the constructor.
     */
    private Boolean actualPowerFlag, actualBaroFlag, actualFlowFlag, actualVoltageFlag;

    private int colorLorentzBlue;
    private int colorLorentzGrey;
    /**
     * Last 'actualPressureControl' and 'constantValueStop' extras. Both are 0 until the first data
     * broadcast.
     */
    private int pumpOffbySensor, pumpStopbyConstantValue;

    /**
     * Receivers and listeners are created here, before any view exists. They read the view fields
     * and deviceSettings when they run, so those fields must be set before the first broadcast or
     * click arrives.
     */
    public NewDashboard() {
        actualPowerFlag = true;
        actualBaroFlag = true;
        actualFlowFlag = true;
        actualVoltageFlag = true;
        actualSpeedFlag = true;
        actualCurrentFlag = true;
        actualControllerTempFlag = true;
        actualMotorCurrentFlag = true;
        actualIrradiationFlag = true;
        actualCableLossFlag = true;
        actualTdhFlag = true;
        actualAnalogInput1Flag = true;
        actualAnalogInput2Flag = true;
        actualAnalogInputCombiFlag = true;
        actualHeatsinkTempFlag = true;
        actualPsuVoltage1Flag = true;
        actualPsuVoltage2Flag = true;
        actualPsuVoltage3Flag = true;
        actualGridFreqFlag = true;
        actualPcbTempFlag = true;
        actualCoolingTempFlag = true;
        actualPwmTempFlag = true;

        // Locale.US symbols keep a dot as the decimal separator on any device locale, so
        // twoDecimal output can be parsed back with Double.parseDouble. noDecimal prints 12.7 as
        // "13". bigNumber prints 12345 as "12,345".
        twoDecimal = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        oneDecimal = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        noDecimal = new DecimalFormat("###", new DecimalFormatSymbols(Locale.US));
        bigNumber = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));

        chartDatum = new ChartEngine.ChartDatum();
        set = null;
        // True makes the first data broadcast expand the actual-data sections.
        bExpand = true;

        // Closes the screen as soon as a connection broadcast does not report online.
        connectStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A missing "onlineStatus" extra reads as false, and null extras throw into
                    // the catch. Either way the screen closes. It stays open only when the flag is
                    // explicitly true.
                    if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        };

        // Rebuilds the whole dashboard from one broadcast: actual values, analog inputs and
        // limits, status hints and error messages, in that order.
        actualDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Broadcasts are ignored entirely while the pump number is 0. No view is touched
                // until a pump is known.
                if (deviceSettings.getPumpNo() != 0) {

                    // One-shot: bExpand starts true, so only the first data broadcast with a pump
                    // number expands the sections and opens the charts. After that, expanding and
                    // collapsing is left to the header click.
                    if (bExpand) {
                        bExpand = false;
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                        actual_data_label.setText(getString(R.string.actual_title));

                        if (actualSub1 != null) {
                            actualSub1.setVisibility(View.VISIBLE);
                        }

                        if (actualSub2 != null) {
                            actualSub2.setVisibility(View.VISIBLE);
                        }

                        if (actualSub3 != null) {
                            actualSub3.setVisibility(View.VISIBLE);
                        }

                        if (actualSub4 != null) {
                            actualSub4.setVisibility(View.VISIBLE);
                        }

                        if (actualSub5 != null) {
                            actualSub5.setVisibility(View.VISIBLE);
                        }

                        if (actualSub6 != null) {
                            actualSub6.setVisibility(View.VISIBLE);
                        }

                        if (actualSub7 != null) {
                            actualSub7.setVisibility(View.VISIBLE);
                        }

                        if (actualSub8 != null) {
                            actualSub8.setVisibility(View.VISIBLE);
                        }

                        if (actualSub9 != null) {
                            actualSub9.setVisibility(View.VISIBLE);
                        }

                        if (actualSub10 != null) {
                            actualSub10.setVisibility(View.VISIBLE);
                        }
                        checkAnalogInputValueWebview();
                        checkMotorSpeedWebView();
                    }

                    // The profile is looked up again on every broadcast, so a pump number change
                    // takes effect on the next update. A null profile is handled by each use
                    // below.
                    pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

                    // False when there is no profile for this pump number. The states text is
                    // compared ignoring case.
                    boolean inverterMode = pumpDatabase != null && pumpDatabase.getStates().equalsIgnoreCase("15");

                    if (pumpDatabase != null) {

                        titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
                    } else {
                        titleAddTextView.setText("");
                    }

                    // Null extras throw here, outside any catch. The later intent.getExtras()
                    // calls leave out requireNonNull because they only run once this call has
                    // passed.
                    if (Objects.requireNonNull(intent.getExtras()).getInt("actualSystemOn") == 1)
                        actualSystemOn.setImageResource(R.drawable.led_system_green);
                    else
                        actualSystemOn.setImageResource(R.drawable.led_system_grey);

                    if (intent.getExtras().getInt("actualPumpOn") == 1)
                        actualPumpOn.setImageResource(R.drawable.led_pump_green);
                    else
                        actualPumpOn.setImageResource(R.drawable.led_pump_grey);

                    //1st LinerLayout 'Actual Data'
                    for (int i = 0; i < actualLabels.size(); i++) {
                        TextView textView = actualValues.get(i);

                        if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_input_power)))
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPower"), Output.ValueType.POWER, true, false) + " " +
                                    output.outputString(0, Output.ValueType.POWER, false, true)));

                        else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_flow_rate))) {
                            // Flow is shown unless the controller is in inverter mode without a
                            // flow meter. Pump number 193 is the one exception that still shows
                            // flow in that case. Every other inverter-mode pump without a flow
                            // meter shows "-".
                            if (!inverterMode || deviceSettings.isFlowMeterFlag()) {
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualFlow"), Output.ValueType.FLOW_RATE, true, false) + " " +
                                        output.outputString(0, Output.ValueType.FLOW_RATE, false, true)));
                            } else if (deviceSettings.getPumpNo() == 193)
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualFlow"), Output.ValueType.FLOW_RATE, true, false) + " " + output.outputString(0, Output.ValueType.FLOW_RATE, false, true)));
                            else
                                textView.setText("-");

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_motor_speed))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.ROTATIONAL_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true)));
                            // motorSpeed holds the text as formatted by Output, parsed back. It
                            // carries the same rounding as the displayed value.
                            motorSpeed = Double.parseDouble(output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.ROTATIONAL_SPEED, true, false));
                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_motor_speed2))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.PSK2_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true)));
                            // Second speed label: the same value is formatted with PSK2_SPEED
                            // instead of ROTATIONAL_SPEED.
                            motorSpeed = Double.parseDouble(output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.PSK2_SPEED, true, false));
                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_input_current))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualInputCurrent"), Output.ValueType.CURRENT_DC, true, false) + " " + output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));
                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_controller_temp))) {

                            // Only a reading of exactly -40 is shown as "-". The exact double
                            // comparison means a value like -39.9 is still formatted normally.
                            if (intent.getExtras().getDouble("actualPcbTemperature") == -40)
                                textView.setText("-");
                            else
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPcbTemperature"), Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_cable_loss))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualCableLoss"), Output.ValueType.PERCENTAGE, true, false) + " " + output.outputString(0, Output.ValueType.PERCENTAGE, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_tdh))) {

                            // These three independent checks all write the same TDH text. The
                            // value appears if there is a profile, a flow meter or a pressure TDH
                            // override. If none of them applies, the field is not written and
                            // keeps its earlier text.
                            if (pumpDatabase != null)
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualTdh"), Output.ValueType.LENGTH_HEAD, true, false) + " " + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)));

                            // for flow TDH
                            if (deviceSettings.isFlowMeterFlag())
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualTdh"), Output.ValueType.LENGTH_HEAD, true, false) + " " + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)));

                            // for pressure TDH
                            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2())
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualTdh"), Output.ValueType.LENGTH_HEAD, true, false) + " " + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_input_voltage))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualVoltage"), Output.ValueType.VOLTAGE_DC, true, false) + " " +
                                    output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_motor_current))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualMotorCurrent"), Output.ValueType.CURRENT_DC, true, false) + " " +
                                    output.outputString(0, Output.ValueType.CURRENT_DC, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_irradiation))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualIrradiation"), Output.ValueType.WATTPERSQM, true, false) + " " +
                                    output.outputString(0, Output.ValueType.WATTPERSQM, false, true)));
                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.barometric_sensor))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("atmosphericValue"), Output.ValueType.PRESSURE_BAROMETRIC, true, false) + " " +
                                    output.outputString(0, Output.ValueType.PRESSURE_BAROMETRIC, false, true)));
                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_heatsink_temp))) {

                            // Here the "-" marker value is exactly -20, unlike the -40 used for
                            // the PCB temperature.
                            if (intent.getExtras().getDouble("actualCoolTemperature") == -20)
                                textView.setText("-");
                            else
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualCoolTemperature"), Output.ValueType.TEMPERATURE, true, false) + " " +
                                        output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_psu_v1))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPsuVoltL1"), Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_psu_v2))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPsuVoltL2"), Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_psu_v3))) {
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPsuVoltL3"), Output.ValueType.VOLTAGE_DC, true, false) + " " + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_psu_grid_freq))) {
                            // Grid frequency is formatted with the PSK2_SPEED value type and unit.
                            textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPsuGridFreq"), Output.ValueType.PSK2_SPEED, true, false) + " " + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_psu_pcb_temp))) {
                            // Same exact -40 check as the controller PCB temperature.
                            if (intent.getExtras().getDouble("actualPsuPcbTemp") == -40)
                                textView.setText("-");
                            else
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPsuPcbTemp"), Output.ValueType.TEMPERATURE, true, false) + " " +
                                        output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_psu_cooling_temp))) {
                            // Same exact -20 check as the heatsink temperature.
                            if (intent.getExtras().getDouble("actualPsuCoolTemp") == -20)
                                textView.setText("-");
                            else
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPsuCoolTemp"), Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.actual_pwm_temp))) {
                            // The PWM temperature uses its own exact marker value of -50.
                            if (intent.getExtras().getDouble("actualPwmTemp") == -50)
                                textView.setText("-");
                            else
                                textView.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualPwmTemp"), Output.ValueType.TEMPERATURE, true, false) + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));

                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.temp_sensor_1))) {
                            String analogInput1TemperatureValue;

                            // The Fahrenheit conversion happens here, not in Output. F = C * 1.8 +
                            // 32, so 25.0 becomes 77.0 and -10.0 becomes 14.0. oneDecimal always
                            // prints one decimal with a dot.
                            if (sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false))
                                analogInput1TemperatureValue = oneDecimal.format(intent.getExtras().getDouble("actualAnalogInput1") * 1.8 + 32);
                            else
                                analogInput1TemperatureValue = oneDecimal.format(intent.getExtras().getDouble("actualAnalogInput1"));

                            textView.setText(getSpannableString(analogInput1TemperatureValue + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                        } else if (actualLabels.get(i).getText().toString().contains(getString(R.string.temp_sensor_2))) {
                            String analogInput2TemperatureValue;
                            // Same conversion for input 2: 30.5 °C becomes 86.9.
                            if (sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false)) {
                                analogInput2TemperatureValue = oneDecimal.format(intent.getExtras().getDouble("actualAnalogInput2") * 1.8 + 32);
                            } else {
                                analogInput2TemperatureValue = oneDecimal.format(intent.getExtras().getDouble("actualAnalogInput2"));

                            }
                            textView.setText(getSpannableString(analogInput2TemperatureValue + " " + output.outputString(0, Output.ValueType.TEMPERATURE, false, true)));
                        }

                    }

                    // analog_1 && analog_2 && analog_combination
                    if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                        // The device offset is added to the raw reading before formatting, so both
                        // the stored value and the shown value include it. Example: a reading of
                        // 2.5 with an offset of 0.3 is formatted from 2.8.
                        analogValue1 = Double.parseDouble(output.outputString(intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false));

                        analog_1_value.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false) + analog1Unit));
                    } else {
                        // Commas are stripped before parsing, so a grouped value such as
                        // "1,234.50" parses as 1234.5. analogValue1 keeps the formatted and
                        // rounded value, not the raw extra.
                        analogValue1 = Double.parseDouble(output.outputString(intent.getExtras().getDouble("actualAnalogInput1"), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                        analog_1_value.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualAnalogInput1"), Output.ValueType.PRESSURE_PRECISE, true, false) + analog1Unit));
                    }

                    // Same handling for input 2, using its own level flags and offset.
                    if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                        analogValue2 = Double.parseDouble(output.outputString(intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.WATER_LEVEL, true, false));

                        analog_2_value.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.WATER_LEVEL, true, false) + analog2Unit));
                    } else {
                        analogValue2 = Double.parseDouble(output.outputString(intent.getExtras().getDouble("actualAnalogInput2"), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                        analog_2_value.setText(getSpannableString(output.outputString(intent.getExtras().getDouble("actualAnalogInput2"), Output.ValueType.PRESSURE_PRECISE, true, false) + analog2Unit));
                    }

                    pressureSwitch = deviceSettings.isPressureSwitchControl1Flag();
                    pressureSwitch2 = deviceSettings.isPressureSwitchControl2Flag();

                    // Chooses between two source layouts by device class and firmware. The version
                    // string is compared as a double, so it must parse as one: "4.3" becomes 4.30
                    // and counts as newer than 4.27. In this newer layout, input 2 has its own
                    // control (isPressureInputControl2Flag) with its own limit values. The older
                    // layout below treats INPUT_2 as a possible source of control 1.
                    if ((deviceSettings.getDeviceClass() == 4 && Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) ||
                            (deviceSettings.getDeviceClass() == 3 && Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27)) {

                        if (deviceSettings.isPressureInputControl1Flag()) {
                            try {
                                // The stored source index is used directly as an ordinal of
                                // Global.source. An index outside the enum, negative or too large,
                                // throws ArrayIndexOutOfBoundsException. The catch below logs it,
                                // and every analog field keeps its previous value.
                                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {

                                    case INPUT_1:
                                        if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_1_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_1_limitation.setText(getString(R.string.new_dash_hint2));
                                        break;
                                    case INPUT_1_MINUS_2:
                                        // Relies on analogValue1 and analogValue2 having already
                                        // been set from this broadcast's extras above. The
                                        // difference is rounded to two decimals through twoDecimal
                                        // and parsed back. Example: 3.456 - 1.2 = 2.256, formatted
                                        // "2.26", stored as 2.26.
                                        analogCombinationValue = analogValue1 - analogValue2;
                                        // twoDecimal uses Locale.US symbols, so the text always
                                        // has a dot decimal separator and no grouping, which
                                        // Double.parseDouble accepts.
                                        analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                        // Limits use WATER_LEVEL only when both inputs are the
                                        // same kind of level sensor. A mixed pair, or pressure on
                                        // either side, falls back to PRESSURE_PRECISE.
                                        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                        break;
                                    case INPUT_2_MINUS_1:
                                        analogCombinationValue = analogValue2 - analogValue1;
                                        analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                        break;
                                    case INPUT_1_PLUS_2:
                                        analogCombinationValue = analogValue1 + analogValue2;
                                        analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                        break;
                                    // This switch has no INPUT_2 case, so an INPUT_2 source for
                                    // control 1 ends up here and resets the combination value to
                                    // 0.0. Input 2 is handled by the separate control-2 block
                                    // below.
                                    default:
                                        analogCombinationValue = 0.0;
                                        break;
                                }
                            } catch (ArrayIndexOutOfBoundsException ex) {
                                Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                            }
                        }

                        if (deviceSettings.isPressureInputControl2Flag()) {
                            if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            } else {
                                analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                            }
                            if (pumpOffbySensor == 0)
                                analog_2_limitation.setText(getString(R.string.new_dash_hint1));
                            else
                                analog_2_limitation.setText(getString(R.string.new_dash_hint2));
                        }
                    } else {
                        if (deviceSettings.isPressureInputControl1Flag()) {
                            try {
                                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {

                                    case INPUT_1:
                                        if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_1_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_1_limitation.setText(getString(R.string.new_dash_hint2));
                                        break;
                                    case INPUT_1_MINUS_2:
                                        analogCombinationValue = analogValue1 - analogValue2;
                                        analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint2));
                                        break;
                                    case INPUT_2_MINUS_1:
                                        analogCombinationValue = analogValue2 - analogValue1;
                                        analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint2));
                                        break;
                                    case INPUT_1_PLUS_2:
                                        analogCombinationValue = analogValue1 + analogValue2;
                                        analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else if (deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_combination_limitation.setText(getString(R.string.new_dash_hint2));
                                        break;
                                    case INPUT_2:
                                        if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                            // On older firmware, INPUT_2 is a source of control 1.
                                            // Control 1's two values are therefore written into
                                            // the analogLimit2 fields, not the analogLimitValue
                                            // ones.
                                            analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                                            analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                        } else {
                                            analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                            analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));
                                        }
                                        if (pumpOffbySensor == 0)
                                            analog_2_limitation.setText(getString(R.string.new_dash_hint1));
                                        else
                                            analog_2_limitation.setText(getString(R.string.new_dash_hint2));
                                        break;
                                    default:
                                        analogCombinationValue = 0.0;
                                        break;
                                }
                            } catch (ArrayIndexOutOfBoundsException ex) {
                                Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                            }
                        }

                    }

                    // Runs after the pressure-control block, so when both are active the set point
                    // and min stop overwrite analogLimitValue1/2 (or analogLimit2Value1/2 for
                    // INPUT_2). These values are always formatted as PRESSURE_PRECISE, whatever
                    // the level-sensor flags say. The setting is compared by enum ordinal, so
                    // reordering Global.constantValueSettings changes which settings match.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                        try {
                            switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {

                                case INPUT_1:
                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    if (pumpStopbyConstantValue == 0)
                                        analog_1_limitation.setText(getString(R.string.new_dash_hint1));
                                    else
                                        analog_1_limitation.setText(getString(R.string.new_dash_hint2));
                                    break;
                                case INPUT_1_MINUS_2:
                                    analogCombinationValue = analogValue1 - analogValue2;
                                    analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    if (pumpStopbyConstantValue == 0)
                                        analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                    else
                                        analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                    break;
                                case INPUT_2_MINUS_1:
                                    analogCombinationValue = analogValue2 - analogValue1;
                                    analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    if (pumpStopbyConstantValue == 0)
                                        analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                    else
                                        analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                    break;
                                case INPUT_1_PLUS_2:
                                    analogCombinationValue = analogValue1 + analogValue2;
                                    analogCombinationValue = Double.parseDouble(twoDecimal.format(analogCombinationValue));

                                    analogLimitValue1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    analogLimitValue2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    if (pumpStopbyConstantValue == 0)
                                        analog_combination_limitation.setText(getString(R.string.new_dash_hint1));
                                    else
                                        analog_combination_limitation.setText(getString(R.string.new_dash_hint2));

                                    break;
                                case INPUT_2:
                                    analogLimit2Value1 = Double.parseDouble(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    analogLimit2Value2 = Double.parseDouble(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    maxStopValue = Double.parseDouble(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false).replace(",", ""));

                                    if (pumpStopbyConstantValue == 0)
                                        analog_2_limitation.setText(getString(R.string.new_dash_hint1));
                                    else
                                        analog_2_limitation.setText(getString(R.string.new_dash_hint2));
                                    break;
                                default:
                                    break;
                            }
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                        }
                    }


                    // analogCombinationValue is a field, so when no case above assigned it, the
                    // previous broadcast's value is shown again. Concatenating the double uses
                    // Double.toString: 2.26 shows "2.26" and 0.0 shows "0.0". The two-decimal
                    // rounding keeps any non-zero value at 0.01 or above in magnitude, so it never
                    // appears in exponent form.
                    analog_combination_value.setText(getSpannableString(analogCombinationValue + analogCombinationUnit));

                    //2nd LinerLayout 'Status / Settings'
                    int nHintCount1 = 0;

                    // Shown only while the system is on. A dry-well flag with the system off hides
                    // it.
                    if (intent.getExtras().getInt("actualWellDry") == 1 && intent.getExtras().getInt("actualSystemOn") == 1) {
                        source_low_text.setVisibility(View.VISIBLE);
                        setBulletPoint(source_low_text);
                        nHintCount1++;
                    } else
                        source_low_text.setVisibility(View.GONE);


                    if (pumpDatabase != null) {
                        // For PS2 pumps, the tank-full delay flag also shows the remote switch
                        // hint. Other pumps use only the tank-full flag. Both require the system
                        // to be on.
                        if (pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {
                            if ((intent.getExtras().getInt("actualTankFull") == 1 || intent.getExtras().getInt("tankFullDelay") == 1) && intent.getExtras().getInt("actualSystemOn") == 1) {
                                remote_switch_text.setVisibility(View.VISIBLE);
                                setBulletPoint(remote_switch_text);
                                nHintCount1++;
                            } else
                                remote_switch_text.setVisibility(View.GONE);
                        } else {
                            if (intent.getExtras().getInt("actualTankFull") == 1 && intent.getExtras().getInt("actualSystemOn") == 1) {
                                remote_switch_text.setVisibility(View.VISIBLE);
                                setBulletPoint(remote_switch_text);
                                nHintCount1++;
                            } else
                                remote_switch_text.setVisibility(View.GONE);
                        }
                    } else
                        remote_switch_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("batteryModeControl") == 1) {
                        battery_low_text.setVisibility(View.VISIBLE);
                        setBulletPoint(battery_low_text);
                        nHintCount1++;
                    } else
                        battery_low_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuIgbtCloseRequest") == 1) {
                        psu_active_request_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_active_request_text);
                        nHintCount1++;
                    } else
                        psu_active_request_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuIgbtClosed") == 1) {
                        psu_active_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_active_text);
                        nHintCount1++;
                    } else
                        psu_active_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("waterDetection") == 1) {
                        water_sensor_text.setVisibility(View.VISIBLE);
                        setBulletPoint(water_sensor_text);
                        nHintCount1++;
                    } else
                        water_sensor_text.setVisibility(View.GONE);

                    // For OLD_PS pumps, the visibility is not written here, so the sun sensor hint
                    // keeps whatever state it already had.
                    if (pumpDatabase != null) {
                        if (pumpDatabase.getAppendedPump() != Global.appendedPump.OLD_PS.ordinal()) {
                            if (intent.getExtras().getInt("actualIrrlimit") == 1) {
                                sun_sensor_text.setVisibility(View.VISIBLE);
                                setBulletPoint(sun_sensor_text);
                                nHintCount1++;
                            } else
                                sun_sensor_text.setVisibility(View.GONE);
                        }
                    } else
                        sun_sensor_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("timerControl") == 1) {
                        timer_text.setVisibility(View.VISIBLE);
                        setBulletPoint(timer_text);
                        nHintCount1++;
                    } else
                        timer_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("pumpscannerSpeedControl") == 1) {
                        pump_off_text.setVisibility(View.VISIBLE);
                        setBulletPoint(pump_off_text);
                        nHintCount1++;
                    } else
                        pump_off_text.setVisibility(View.GONE);

                    if (deviceSettings.isSpeedLimitFlag()) {
                        max_speed_limit_text.setVisibility(View.VISIBLE);

                        if (pumpDatabase != null) {

                            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                                // The speed limit is shown with the unit in brackets. PSK2 and
                                // PSK2A pumps format it as PSK2_SPEED, all others as
                                // ROTATIONAL_SPEED.
                                max_speed_limit_text.setText(getString(R.string.new_dash_hint3) + " " + output.outputString(deviceSettings.getSpeedLimitValue(), Output.ValueType.PSK2_SPEED, true, false) + " [" + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true) + "]");

                            } else {
                                max_speed_limit_text.setText(getString(R.string.new_dash_hint3) + " " + output.outputString(deviceSettings.getSpeedLimitValue(), Output.ValueType.ROTATIONAL_SPEED, true, false) + " [" + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true) + "]");
                            }

                            setBulletPoint(max_speed_limit_text);
                        } else
                            max_speed_limit_text.setVisibility(View.GONE);


                        nHintCount1++;
                    } else
                        max_speed_limit_text.setVisibility(View.GONE);

                    if (deviceSettings.isMinSpeedCheckFlag()) {
                        if (pumpDatabase != null) {
                            // For PSK2 and PSK2A, the text is always updated, but visibility is
                            // only set on firmware 4.33 or newer.
                            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33)
                                    min_speed_limit_text.setVisibility(View.VISIBLE);
                                min_speed_limit_text.setText(getString(R.string.new_dash_hint9) + " " + output.outputString(deviceSettings.getMinSpeedValue(), Output.ValueType.PSK2_SPEED, true, false) + " [" + output.outputString(0, Output.ValueType.PSK2_SPEED, false, true) + "]");

                            } else {
                                min_speed_limit_text.setVisibility(View.VISIBLE);
                                min_speed_limit_text.setText(getString(R.string.new_dash_hint9) + " " + output.outputString(deviceSettings.getMinSpeedValue(), Output.ValueType.ROTATIONAL_SPEED, true, false) + " [" + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true) + "]");
                            }

                            setBulletPoint(min_speed_limit_text);
                        } else
                            min_speed_limit_text.setVisibility(View.GONE);

                        nHintCount1++;
                    } else
                        min_speed_limit_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("minSpeedWaitFlag") == 1) {
                        min_speed_wait_text.setVisibility(View.VISIBLE);
                        setBulletPoint(min_speed_wait_text);
                        nHintCount1++;
                    } else
                        min_speed_wait_text.setVisibility(View.GONE);


                    /// text shown when the pressure control stops the pump
                    String textT = "";
                    // Picks the text shown when pressure control stops the pump, based on control
                    // 1's source. All three combination sources share one text. Any other source
                    // leaves the text empty.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                            textT = getString(R.string.new_dash_hint4);
                            break;
                        case INPUT_1_MINUS_2:
                            textT = getString(R.string.new_dash_hint8);
                            break;
                        case INPUT_2_MINUS_1:
                            textT = getString(R.string.new_dash_hint8);
                            break;
                        case INPUT_1_PLUS_2:
                            textT = getString(R.string.new_dash_hint8);
                            break;
                        case INPUT_2:
                            textT = getString(R.string.new_dash_hint6);
                            break;
                        default:
                            break;
                    }

                    // The value stored here is the one the limitation-hint switches above read, so
                    // they act on the previous broadcast's 'actualPressureControl' (0 before the
                    // first one). Moving this line above those switches changes which broadcast
                    // they reflect.
                    pumpOffbySensor = intent.getExtras().getInt("actualPressureControl");

                    if (pumpOffbySensor == 1) {
                        pressure_level_switch_text.setVisibility(View.VISIBLE);
                        pressure_level_switch_text.setText(textT);
                        setBulletPoint(pressure_level_switch_text);
                        nHintCount1++;
                    } else
                        pressure_level_switch_text.setVisibility(View.GONE);

                    // As with pumpOffbySensor, the constant-value limitation hints above read the
                    // value stored on the previous broadcast. Only 1 shows the hint; any other
                    // value hides it.
                    pumpStopbyConstantValue = intent.getExtras().getInt("constantValueStop");

                    if (pumpStopbyConstantValue == 1) {
                        constant_flow_control_text.setVisibility(View.VISIBLE);
                        constant_flow_control_text.setText(getString(R.string.new_dash_hint10));
                        setBulletPoint(constant_flow_control_text);
                        nHintCount1++;
                    } else
                        constant_flow_control_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("amountControl") == 1) {
                        daily_amount_text.setVisibility(View.VISIBLE);
                        setBulletPoint(daily_amount_text);
                        nHintCount1++;
                    } else
                        daily_amount_text.setVisibility(View.GONE);

                    // The PSU sun-sensor hint is counted and shown only for PSK2 and PSK2A pumps,
                    // even when the flag is set.
                    if (intent.getExtras().getInt("actualPSUIrrlimit") == 1) {

                        if (pumpDatabase != null) {
                            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                                psu_sun_sensor_text.setVisibility(View.VISIBLE);
                                setBulletPoint(psu_sun_sensor_text);
                                nHintCount1++;
                            } else
                                psu_sun_sensor_text.setVisibility(View.GONE);
                        } else
                            psu_sun_sensor_text.setVisibility(View.GONE);
                    } else
                        psu_sun_sensor_text.setVisibility(View.GONE);

                    // Same pump-type restriction as the PSU sun-sensor hint.
                    if (intent.getExtras().getInt("psuHandling") == 1) {
                        if (pumpDatabase != null) {
                            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                                psu_handling_text.setVisibility(View.VISIBLE);
                                setBulletPoint(psu_handling_text);
                                nHintCount1++;
                            } else
                                psu_handling_text.setVisibility(View.GONE);
                        } else
                            psu_handling_text.setVisibility(View.GONE);

                    } else
                        psu_handling_text.setVisibility(View.GONE);

                    // Only leasing modes 1 and 2 show the days-left row, and showing it counts as
                    // a status hint.
                    if (deviceSettings.getLeasingModeValue() == 1 || deviceSettings.getLeasingModeValue() == 2) {
                        daysLeftLayout.setVisibility(View.VISIBLE);
                        int leasingTimeLeftInSeconds = intent.getExtras().getInt("leasingTimeLeftInSecond");

                        daysLeftValue.setText(output.getDayLeftString(leasingTimeLeftInSeconds));
                        daysLeftLabel.setText(output.getDayLeftTitleString(NewDashboard.this, leasingTimeLeftInSeconds));
                        int day_left_color = output.getTextColorForLeasingTimeLeft(NewDashboard.this, leasingTimeLeftInSeconds);
                        daysLeftValue.setTextColor(day_left_color);
                        daysLeftLabel.setTextColor(day_left_color);
                        // The extra status line appears once no time is left: 0 seconds or any
                        // negative value.
                        daysLeftStatus.setVisibility((leasingTimeLeftInSeconds <= 0) ? View.VISIBLE : View.GONE);

                        nHintCount1++;
                    } else {
                        daysLeftLayout.setVisibility(View.GONE);
                    }

                    // The restart row and button appear only for PS2 pumps with firmware 1.61 or
                    // newer. Every other path hides all three views, so a stale restart button
                    // cannot stay visible.
                    if (intent.getExtras().getInt("permCurrentSwitchOff") == 1) {

                        if (pumpDatabase != null) {

                            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal() && Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.61) {
                                permCurrentSwitchOffTv.setVisibility(View.VISIBLE);
                                setBulletPoint(permCurrentSwitchOffTv);
                                restartPumpLl.setVisibility(View.VISIBLE);
                                restartPumpBt.setVisibility(View.VISIBLE);
                                nHintCount1++;

                            } else {
                                permCurrentSwitchOffTv.setVisibility(View.GONE);
                                restartPumpLl.setVisibility(View.GONE);
                                restartPumpBt.setVisibility(View.GONE);
                            }

                        } else {
                            permCurrentSwitchOffTv.setVisibility(View.GONE);
                            restartPumpLl.setVisibility(View.GONE);
                            restartPumpBt.setVisibility(View.GONE);
                        }

                    } else {

                        permCurrentSwitchOffTv.setVisibility(View.GONE);
                        restartPumpLl.setVisibility(View.GONE);
                        restartPumpBt.setVisibility(View.GONE);
                    }

                    // The header turns bold blue when at least one status hint is visible, and
                    // grey italic when none are.
                    if (nHintCount1 > 0) {
                        limiting_settings_text.setText(getString(R.string.new_dash_hint12));
                        limiting_settings_text.setTextColor(colorLorentzBlue);
                        limiting_settings_text.setTypeface(Typeface.DEFAULT_BOLD);

                    } else {
                        limiting_settings_text.setText(getString(R.string.new_dash_hint13));
                        limiting_settings_text.setTextColor(colorLorentzGrey);
                        limiting_settings_text.setTypeface(null, Typeface.ITALIC);

                    }

                    //3rd Linear Layout 'Error-Messages'
                    int nHintCount2 = 0;
                    // Looked up again on every broadcast before the error section is built.
                    system_error_text = findViewById(R.id.system_error_text);

                    if (intent.getExtras().getInt("actualOverload") == 1) {
                        overload_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(overload_error_text);
                        nHintCount2++;
                    } else
                        overload_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("analogInput1outRange") == 1) {
                        analog_1_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(analog_1_error_text);
                        nHintCount2++;
                    } else
                        analog_1_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("analogInput2outRange") == 1) {
                        analog_2_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(analog_2_error_text);
                        nHintCount2++;
                    } else
                        analog_2_error_text.setVisibility(View.GONE);

                    // Three separate over-temperature flags share one entry and count once toward
                    // nHintCount2.
                    if (intent.getExtras().getInt("actualOvertemperature") == 1 || intent.getExtras().getInt("mpptOverTemp") == 1 || intent.getExtras().getInt("igbtOvertemp") == 1) {
                        overtemperture_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(overtemperture_error_text);
                        nHintCount2++;
                    } else
                        overtemperture_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("irradiationOutRange") == 1) {
                        sun_sensor_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(sun_sensor_error_text);
                        nHintCount2++;
                    } else
                        sun_sensor_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("internalCommErrorMppt") == 1) {
                        internal_comm_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(internal_comm_error_text);
                        nHintCount2++;
                    } else
                        internal_comm_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("commutationLost") == 1) {
                        motor_control_error_text.setVisibility(View.VISIBLE);
                        // On firmware 1.38 or older, the layout's default text stays. A null
                        // version string is caught, and the default text is kept.
                        try {
                            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                                motor_control_error_text.setText(getString(R.string.actual_low_power));
                            }
                        } catch (NullPointerException ex) {
                            Log.e("NewDashboard", "Exception: " + ex.getMessage(), ex);
                        }

                        setBulletPoint(motor_control_error_text);
                        nHintCount2++;
                    } else
                        motor_control_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("shortCircuitMotorCable") == 1) {
                        short_circuit_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(short_circuit_error_text);
                        nHintCount2++;
                    } else
                        short_circuit_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("highVoltage") == 1) {
                        high_voltage_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(high_voltage_error_text);
                        nHintCount2++;
                    } else
                        high_voltage_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuExtTempSensor") == 1) {
                        psu_external_temp_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_external_temp_error_text);
                        nHintCount2++;
                    } else
                        psu_external_temp_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuIntTempSensor") == 1) {
                        psu_internal_temp_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_internal_temp_error_text);
                        nHintCount2++;
                    } else
                        psu_internal_temp_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuOverTempShutDown") == 1) {
                        psu_overtemp_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_overtemp_error_text);
                        nHintCount2++;
                    } else
                        psu_overtemp_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuWeakGrid") == 1) {
                        psu_freq_low_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_freq_low_error_text);
                        nHintCount2++;
                    } else
                        psu_freq_low_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuChargingFailed") == 1) {
                        psu_not_ready_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_not_ready_error_text);
                        nHintCount2++;
                    } else
                        psu_not_ready_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("psuPhaseMissing") == 1) {
                        psu_phasing_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_phasing_error_text);
                        nHintCount2++;
                    } else
                        psu_phasing_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("internalCommErrorPsu") == 1) {
                        no_comm_psu_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(no_comm_psu_error_text);
                        nHintCount2++;
                    } else
                        no_comm_psu_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("igbtOverCurrent") == 1 || intent.getExtras().getInt("mpptOverCurrent") == 1) {
                        overcurrent_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(overcurrent_error_text);
                        nHintCount2++;
                    } else
                        overcurrent_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("mpptWrongVoltage") == 1) {
                        mppt_wrong_voltage_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(mppt_wrong_voltage_error_text);
                        nHintCount2++;
                    } else
                        mppt_wrong_voltage_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("mpptLedCommError") == 1) {
                        led_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(led_error_text);
                        nHintCount2++;
                    } else
                        led_error_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("mpptTempSensorError") == 1) {
                        mppt_temp_sensor_error_text.setVisibility(View.VISIBLE);
                        setBulletPoint(mppt_temp_sensor_error_text);
                        nHintCount2++;
                    } else
                        mppt_temp_sensor_error_text.setVisibility(View.GONE);


                    if (intent.getExtras().getInt("psuPermanentlyOff") == 1) {
                        psu_permanently_off_text.setVisibility(View.VISIBLE);
                        setBulletPoint(psu_permanently_off_text);
                        nHintCount2++;
                    } else
                        psu_permanently_off_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("analogInput1outRangeHint") == 1) {
                        analog_input_1_out_of_range_hint_text.setVisibility(View.VISIBLE);
                        setBulletPoint(analog_input_1_out_of_range_hint_text);
                        nHintCount2++;
                    } else
                        analog_input_1_out_of_range_hint_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("barometricSensorError") == 1) {
                        barometricSensorError_text.setVisibility(View.VISIBLE);
                        setBulletPoint(barometricSensorError_text);
                        nHintCount2++;
                    } else
                        barometricSensorError_text.setVisibility(View.GONE);

                    if (intent.getExtras().getInt("analogInput2outRangeHint") == 1) {
                        analog_input_2_out_of_range_hint_text.setVisibility(View.VISIBLE);
                        setBulletPoint(analog_input_2_out_of_range_hint_text);
                        nHintCount2++;
                    } else
                        analog_input_2_out_of_range_hint_text.setVisibility(View.GONE);

                    // These errors are only evaluated for high-power controller types. For other
                    // controllers, their views are not touched here and keep their current
                    // visibility.
                    if (Constant.isHighPowerControllerType(deviceSettings.getControllerType())) {
                        if (intent.getExtras().getInt("actualPwmOverCurrentShutdown") == 1) {
                            pwm_overcurrent_shutdown_text.setVisibility(View.VISIBLE);
                            setBulletPoint(pwm_overcurrent_shutdown_text);
                            nHintCount2++;
                        } else
                            pwm_overcurrent_shutdown_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualVoltageMeasurementMismatch") == 1) {
                            voltage_measurement_mismatch_text.setVisibility(View.VISIBLE);
                            setBulletPoint(voltage_measurement_mismatch_text);
                            nHintCount2++;
                        } else
                            voltage_measurement_mismatch_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualMpptOverCurrentShutdown") == 1) {
                            mppt_overcurrent_shutdown_text.setVisibility(View.VISIBLE);
                            setBulletPoint(mppt_overcurrent_shutdown_text);
                            nHintCount2++;
                        } else
                            mppt_overcurrent_shutdown_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualInternalPowerSupplyFault") == 1) {
                            internal_power_supply_fault_text.setVisibility(View.VISIBLE);
                            setBulletPoint(internal_power_supply_fault_text);
                            nHintCount2++;
                        } else
                            internal_power_supply_fault_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualAcCurrentSensorOffsetFault") == 1) {
                            ac_current_sensor_offset_fault_text.setVisibility(View.VISIBLE);
                            setBulletPoint(ac_current_sensor_offset_fault_text);
                            nHintCount2++;
                        } else
                            ac_current_sensor_offset_fault_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualMotorPhaseDisconnected") == 1) {
                            motor_phase_disconnected_text.setVisibility(View.VISIBLE);
                            setBulletPoint(motor_phase_disconnected_text);
                            nHintCount2++;
                        } else
                            motor_phase_disconnected_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualPwmBoardFault") == 1) {
                            pwm_board_fault_text.setVisibility(View.VISIBLE);
                            setBulletPoint(pwm_board_fault_text);
                            nHintCount2++;
                        } else
                            pwm_board_fault_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualPwmCommError") == 1) {
                            pwm_comm_error_text.setVisibility(View.VISIBLE);
                            setBulletPoint(pwm_comm_error_text);
                            nHintCount2++;
                        } else
                            pwm_comm_error_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualPowerStageError") == 1) {
                            power_stage_error_text.setVisibility(View.VISIBLE);
                            setBulletPoint(power_stage_error_text);
                            nHintCount2++;
                        } else
                            power_stage_error_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualDcCurrentSensorError") == 1) {
                            dc_current_sensor_error_text.setVisibility(View.VISIBLE);
                            setBulletPoint(dc_current_sensor_error_text);
                            nHintCount2++;
                        } else
                            dc_current_sensor_error_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualExtFanError") == 1) {
                            ext_fan_error_text.setVisibility(View.VISIBLE);
                            setBulletPoint(ext_fan_error_text);
                            nHintCount2++;
                        } else
                            ext_fan_error_text.setVisibility(View.GONE);

                        if (intent.getExtras().getInt("actualIntFanError") == 1) {
                            int_fan_error_text.setVisibility(View.VISIBLE);
                            setBulletPoint(int_fan_error_text);
                            nHintCount2++;
                        } else
                            int_fan_error_text.setVisibility(View.GONE);
                    }

                    // Like the status header: bold blue when any error entry is visible, grey
                    // italic when none are.
                    if (nHintCount2 > 0) {
                        system_error_text.setText(getString(R.string.new_dash_hint14));
                        system_error_text.setTextColor(colorLorentzBlue);
                        system_error_text.setTypeface(Typeface.DEFAULT_BOLD);

                    } else {
                        system_error_text.setText(getString(R.string.new_dash_hint15));
                        system_error_text.setTextColor(colorLorentzGrey);
                        system_error_text.setTypeface(null, Typeface.ITALIC);
                    }

                }
            }
        };

        // The restart button only becomes visible in the permanent current switch-off case handled
        // by the data receiver.
        restartPumpOnClickListener = view -> sendPumpSettings();
        enterCodeOnClickListener = view -> startLeasingMode();
        configOnClickListener = view -> startNewDash();

        // The first checked button wins. seven_days and thirty_days load the same page, so the URL
        // alone does not tell those two ranges apart.
        radioBoxOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (today.isChecked()) {
                    performanceDataChart.loadUrl("file:///android_asset/html/todayPerformanceData.html");

                } else if (seven_days.isChecked()) {
                    performanceDataChart.loadUrl("file:///android_asset/html/lastDaysPerformanceData.html");

                } else if (thirty_days.isChecked()) {
                    performanceDataChart.loadUrl("file:///android_asset/html/lastDaysPerformanceData.html");

                } else if (all_days.isChecked()) {
                    performanceDataChart.loadUrl("file:///android_asset/html/allDaysPerformanceData.html");
                }
            }
        };

        // Each section that exists toggles on its own isShown(). isShown() is also false when a
        // parent is hidden, so a section under a hidden parent is set to visible. The arrow ends
        // up matching the last non-null section toggled.
        actualDataClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (actualSub1 != null) {
                    if (actualSub1.isShown()) {
                        actualSub1.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub1.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub2 != null) {
                    if (actualSub2.isShown()) {
                        actualSub2.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub2.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub3 != null) {
                    if (actualSub3.isShown()) {
                        actualSub3.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub3.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub4 != null) {
                    if (actualSub4.isShown()) {
                        actualSub4.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub4.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub5 != null) {
                    if (actualSub5.isShown()) {
                        actualSub5.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub5.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub6 != null) {
                    if (actualSub6.isShown()) {
                        actualSub6.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub6.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub7 != null) {
                    if (actualSub7.isShown()) {
                        actualSub7.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub7.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub8 != null) {
                    if (actualSub8.isShown()) {
                        actualSub8.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub8.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub9 != null) {
                    if (actualSub9.isShown()) {
                        actualSub9.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub9.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }
                if (actualSub10 != null) {
                    if (actualSub10.isShown()) {
                        actualSub10.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    } else {
                        actualSub10.setVisibility(View.VISIBLE);
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    }
                }

                // With no sub-sections at all, only the arrow's current drawable records whether
                // the block is expanded. It is identified by comparing ConstantState with a
                // freshly loaded expand_more_dash.
                if (actualSub1 == null && actualSub2 == null && actualSub3 == null && actualSub4 == null && actualSub5 == null && actualSub6 == null && actualSub7 == null && actualSub8 == null && actualSub9 == null && actualSub10 == null) {

                    // The arrow shows "collapsed", so this click expands: the charts are reopened
                    // and the arrow flips.
                    if (actual_data_arrow.getDrawable().getConstantState() == (getResources().getDrawable(R.drawable.expand_more_dash)).getConstantState()) {

                        checkMotorSpeedWebView();
                        checkAnalogInputValueWebview();
                        actual_data_arrow.setImageResource(R.drawable.expand_less_dash);
                    } else {

                        analogDataChart1Layout.setVisibility(View.GONE);
                        analogDataChart2Layout.setVisibility(View.GONE);
                        analogDataCombinationChartLayout.setVisibility(View.GONE);
                        motor_speed_webview_layout.setVisibility(View.GONE);
                        actual_data_arrow.setImageResource(R.drawable.expand_more_dash);
                    }

                } else {
                    // The arrow was already updated by the toggles above, so expand_more here
                    // means the sections were just collapsed, and the charts are hidden to match.
                    if (actual_data_arrow.getDrawable().getConstantState() == (getResources().getDrawable(R.drawable.expand_more_dash)).getConstantState()) {

                        analogDataChart1Layout.setVisibility(View.GONE);
                        analogDataChart2Layout.setVisibility(View.GONE);
                        analogDataCombinationChartLayout.setVisibility(View.GONE);
                        motor_speed_webview_layout.setVisibility(View.GONE);

                    } else {

                        checkMotorSpeedWebView();
                        checkAnalogInputValueWebview();
                    }
                }
            }
        };

        // Toggles on performance_data_layout.isShown() and switches both total layouts with it, so
        // the three always share one state.
        performanceDataClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (performance_data_layout.isShown()) {
                    performance_data_layout.setVisibility(View.GONE);
                    totalDataLayout1.setVisibility(View.GONE);
                    totalDataLayout2.setVisibility(View.GONE);
                    performance_data_arrow.setImageResource(R.drawable.expand_more_dash);

                } else {
                    performance_data_layout.setVisibility(View.VISIBLE);
                    totalDataLayout1.setVisibility(View.VISIBLE);
                    totalDataLayout2.setVisibility(View.VISIBLE);
                    performance_data_arrow.setImageResource(R.drawable.expand_less_dash);
                }
            }
        };

        // The web views are removed before finish() runs.
        backOnClickListener = view -> {
            removeWebViews();
            finish();
        };
    }
}
