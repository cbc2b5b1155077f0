package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.Objects;

/**
 * Screen of live readings and status LEDs. All updates come from actualDataReceiver. Each status
 * row is a layout and a separator that are always shown or hidden together.
 */
public class ActualPSK2A extends AppCompatActivity {
    private static final String TAG = ActualPSK2A.class.getSimpleName();


    /**
     * Receives requestFocus() once each time a status row newly appears.
     */
    private EditText dummyText;

    private DeviceSettings deviceSettings;
    private Output output;
    private TextView actualSpeed, actualVoltage, actualInputCurrent, actualPower, actualPressure,
            actualPressure2, actualFlow, actualCableLoss, actualTdh, actualIrradiation, actualPcbTemperature,
            actualCoolingTemperature, actualDiffPressure, actualPressureLabel, actualPressureLabel2,
            actualTdhLabel, actualPsuVoltL1, actualPsuVoltL2, actualPsuVoltL3, actualPsuGridFreq,
            actualPsuPcbTemp, actualPsuCoolTemp, actualPwmTemp;
    private ImageView actualPumpOn, actualWellDry, actualTankFull, actualWaterDetect,
            actualIrrUnderLimit, amountControl, actualSystemOn, actualOverTemperature,
            binaryOutputActive,
            internalCommErrorPsu, internalCommErrorMppt, BluetoothCommError,
            analogInput1outRange, analogInput2outRange, analogInput1outRangeHint, analogInput2outRangeHint,
            mpptWrongVoltage, igbtOvertemp,
            mpptOverTemp, actualPSUIrrUnderLimit, igbtOverCurrent, mpptOverCurrent, mpptLedCommError,
            mpptTempSensorError, mpptOverCurrentShutdown, internalPowerSupplyFault,
            acCurrentSensorOffsetFault, motorPhaseDisconnected, powerStageError,
            dcCurrentSensorError, extFanError, intFanError, constantValueStop;
    /**
     * Each layout here has a separator of matching name, and the receiver always gives both the
     * same visibility.
     */
    private LinearLayout actual_binary_output_layout, min_speed_wait_layout, amountControl_layout,
            analogInput1outRange_layout, analogInput2outRange_layout,
            analogInput1outRangeHint_layout, analogInput2outRangeHint_layout,
            mpptOverCurrent_layout, mpptLedCommError_layout, mpptTempSensorError_layout,
            mpptWrongVoltage_layout, mppt_overcurrent_shutdown_layout,
            internal_power_supply_fault_layout, ac_current_sensor_fault_layout, motor_phase_disconnect_layout,
            dc_current_sensor_error_layout,
            ext_fan_error_layout, int_fan_error_layout, mpptOverTemp_layout,
            internalCommErrorPsu_layout, internalCommErrorMppt_layout, igbtOverCurrent_layout,
            igbtOvertemp_layout, internalCommErrorBt_layout, constantValueStop_layout;
    private ImageView amountControl_separator,
            ext_fan_error_separator, int_fan_error_separator, actual_binary_output_separator,
            min_speed_wait_separator,
            analogInput1outRange_separator, analogInput2outRange_separator, analogInput1outRangeHint_separator,
            analogInput2outRangeHint_separator,
            mpptOverCurrent_separator, mpptLedCommError_separator, mpptTempSensorError_separator,
            mpptWrongVoltage_separator,
            internal_power_supply_fault_separator, ac_current_sensor_fault_separator,
            motor_phase_disconnect_separator,
            dc_current_sensor_error_separator, igbtOvertemp_separator,
            mpptOverTemp_separator,
            internalCommErrorPsu_separator, internalCommErrorMppt_separator,
            igbtOverCurrent_separator,
            internalCommErrorBt_separator, constantValueStop_separator, advanced_info_title_separator;
    private LinearLayout advanced_info_title;

    private ImageView min_speed_wait_led;

    /**
     * Rewrites readings, LEDs and rows from one broadcast. It uses deviceSettings, output and the
     * view fields without null checks, so all of them must be set before the receiver can fire.
     */
    private final BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A pump number of 0 skips the whole update, so no value, LED or row changes for that
            // broadcast. deviceSettings is read before anything else and must already be set
            // whenever the receiver can fire.
            if (deviceSettings.getPumpNo() != 0) {
                // The profile is looked up again on every broadcast and may be null. Each use
                // below checks for that.
                pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
                boolean flowtrue = false;
                // Only a profile whose states text equals "15", ignoring case, enables the flow
                // rule below. A null profile counts as not "15".
                if (pumpDatabase != null && pumpDatabase.getStates().equalsIgnoreCase("15")) {
                    flowtrue = true;
                }
                if (pumpDatabase != null) {
                    // The title is cleared when no profile matches, so the name from an earlier
                    // pump number does not remain.
                    titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
                } else {
                    titleAddTextView.setText("");
                }

                // requireNonNull throws NullPointerException when the broadcast carries no extras.
                // Every later getExtras() call relies on this first check. A missing key reads as
                // 0.0 from getDouble and 0 from getInt, so an absent value is formatted as zero
                // and an absent flag shows as inactive.
                actualPower.setText(output.outputString(Objects.requireNonNull(intent.getExtras()).getDouble("actualPower"), Output.ValueType.POWER, true, false));
                // Flow is replaced by "-" only when the profile states are "15", no flow meter is
                // configured, and the pump number is not 193. With a flow meter configured, the
                // received flow is always shown.
                if (flowtrue && !deviceSettings.isFlowMeterFlag()) {
                    if (deviceSettings.getPumpNo() == 193) {
                        actualFlow.setText(output.outputString(intent.getExtras().getDouble("actualFlow"), Output.ValueType.FLOW_RATE, true, false));
                    } else {
                        // "-" is shown instead of a formatted zero, so a missing flow value is not
                        // read as no flow.
                        actualFlow.setText("-");
                    }
                } else {
                    actualFlow.setText(output.outputString(intent.getExtras().getDouble("actualFlow"), Output.ValueType.FLOW_RATE, true, false));
                }
                actualVoltage.setText(output.outputString(intent.getExtras().getDouble("actualVoltage"), Output.ValueType.VOLTAGE_DC, true, false));
                actualSpeed.setText(output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.PSK2_SPEED, true, false));
                actualInputCurrent.setText(output.outputString(intent.getExtras().getDouble("actualInputCurrent"), Output.ValueType.CURRENT_DC, true, false));

                // Only exactly -40 is shown as "-". The comparison is on doubles, so -40.0 matches
                // while -39.9 or -40.1 are formatted as temperatures. Each temperature below has
                // its own value for this: -20 for both cooling temperatures, -40 for the PSU board
                // and -50 for the PWM temperature.
                if (intent.getExtras().getDouble("actualPcbTemperature") == -40) {
                    actualPcbTemperature.setText("-");
                } else {
                    actualPcbTemperature.setText(output.outputString(intent.getExtras().getDouble("actualPcbTemperature"), Output.ValueType.TEMPERATURE, true, false));
                }

                // The label is rebuilt on every broadcast, so a change of the WLM flag shows on
                // the next one. In WLM mode the offset is added before formatting, e.g. 2.5 + 0.5
                // = 3.0 as a head length. Sensor mode adds no offset.
                if (deviceSettings.isPressureWLMFlag()) {
                    // outputString with value 0 and the last two flags false and true supplies the
                    // text put in brackets after the label. The same pattern builds every
                    // bracketed label in this receiver.
                    actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " 1 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
                    actualPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                } else {
                    actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " 1 [" + output.outputString(0, Output.ValueType.PRESSURE, false, true) + "]");
                    // Without the sensor flag the value reads "-", while the label still names the
                    // pressure sensor.
                    if (deviceSettings.isPressureSensorFlag()) {
                        actualPressure.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput1"), Output.ValueType.PRESSURE, true, false));
                    } else {
                        actualPressure.setText("-");
                    }
                }

                // The second input mirrors the first with its own WLM flag, sensor flag and
                // offset, so the two inputs can be in different modes.
                if (deviceSettings.isPressureWLMFlag2()) {
                    actualPressureLabel2.setText(getString(R.string.actual_pressure_wlm) + " 2 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
                    actualPressure2.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                } else {
                    actualPressureLabel2.setText(getString(R.string.actual_pressure_sensor) + " 2 [" + output.outputString(0, Output.ValueType.PRESSURE, false, true) + "]");
                    if (deviceSettings.isPressureSensor2Flag()) {
                        actualPressure2.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput2"), Output.ValueType.PRESSURE, true, false));
                    } else {
                        actualPressure2.setText("-");
                    }
                }

                // Differential pressure is written only when both sensor flags are set and the two
                // WLM flags are either both off or both on. With exactly one WLM flag set, or
                // either sensor flag off, actualDiffPressure is not written for this broadcast and
                // keeps its earlier text.
                if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        // The stored source number indexes Global.source.values() directly, so it
                        // depends on the enum's declaration order. A number outside the array
                        // throws ArrayIndexOutOfBoundsException inside onReceive. Any other source
                        // value leaves actualDiffPressure unchanged.
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            case INPUT_1_MINUS_2:
                                // Sensor mode combines the raw inputs without any offset. Example:
                                // input 1 at 3.2 and input 2 at 1.2 give 2.0 for INPUT_1_MINUS_2,
                                // -2.0 for INPUT_2_MINUS_1 and 4.4 for INPUT_1_PLUS_2.
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput1")) - (intent.getExtras().getDouble("actualAnalogInput2")), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput2")) - (intent.getExtras().getDouble("actualAnalogInput1")), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput1")) + (intent.getExtras().getDouble("actualAnalogInput2")), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                        }
                    }
                    // This block runs after the control-1 block and writes the same field, so when
                    // both apply, the constant-value source decides what is shown.
                    // getConstantValueSetting() is compared with enum ordinals, so reordering the
                    // constants in Global.constantValueSettings changes which setting matches.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                            case INPUT_1_MINUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput1")) - (intent.getExtras().getDouble("actualAnalogInput2")), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput2")) - (intent.getExtras().getDouble("actualAnalogInput1")), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput1")) + (intent.getExtras().getDouble("actualAnalogInput2")), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                        }
                    }
                } else if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            case INPUT_1_MINUS_2:
                                // In WLM mode each input gets its own offset before the two are
                                // combined, and the result is formatted as a head length rather
                                // than a pressure. Example: input 1 at 2.0 with offset 0.5 and
                                // input 2 at 1.0 with offset 0.3 give (2.0 + 0.5) - (1.0 + 0.3) =
                                // 1.2.
                                actualDiffPressure.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset() - intent.getExtras().getDouble("actualAnalogInput2") - deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset() - intent.getExtras().getDouble("actualAnalogInput1") - deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset() + intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                        }
                    }
                    // This block follows the same order as the sensor-mode pair above, so here too
                    // the constant-value source overwrites the control-1 result when both apply.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                            case INPUT_1_MINUS_2:
                                actualDiffPressure.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset() - intent.getExtras().getDouble("actualAnalogInput2") - deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset() - intent.getExtras().getDouble("actualAnalogInput1") - deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset() + intent.getExtras().getDouble("actualAnalogInput2") + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                        }
                    }
                }

                actualCableLoss.setText(output.outputString(intent.getExtras().getDouble("actualCableLoss"), Output.ValueType.PERCENTAGE, true, false));
                // Pump types are matched case-sensitively here, unlike the case-insensitive states
                // check above. When no profile is found, this block leaves the label as it was,
                // and only the two flag checks below can change it.
                if (pumpDatabase != null) {
                    if (pumpDatabase.getPumpType().equals("HR") || pumpDatabase.getPumpType().equals("AHR") || pumpDatabase.getPumpType().equals("AHRE") || pumpDatabase.getPumpType().equals("HRE") || pumpDatabase.getPumpType().equals("SHRE") || pumpDatabase.getPumpType().equals("BOOST")) {
                        actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
                    } else {
                        actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_tdh_fixed) + ")");
                    }
                }
                if (deviceSettings.isFlowMeterFlag()) {
                    actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
                }

                // The three label writes run in a fixed order and the last one that applies stays.
                // An override flag on either input shows "measured". Without one, a flow meter
                // shows "calculated". Otherwise the pump type decides. Swapping these blocks
                // changes which text wins.
                if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                    actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");
                }
                // The TDH value is formatted the same way whatever the label says.
                actualTdh.setText(output.outputString(intent.getExtras().getDouble("actualTdh"), Output.ValueType.LENGTH_HEAD, true, false));

                actualIrradiation.setText(output.outputString(intent.getExtras().getDouble("actualIrradiation"), Output.ValueType.WATTPERSQM, true, false));

                if (intent.getExtras().getDouble("actualCoolTemperature") == -20) {
                    actualCoolingTemperature.setText("-");
                } else {
                    actualCoolingTemperature.setText(output.outputString(intent.getExtras().getDouble("actualCoolTemperature"), Output.ValueType.TEMPERATURE, true, false));
                }

                // The three PSU voltages share the DC voltage format and have no "-" case.
                actualPsuVoltL1.setText(output.outputString(intent.getExtras().getDouble("actualPsuVoltL1"), Output.ValueType.VOLTAGE_DC, true, false));
                actualPsuVoltL2.setText(output.outputString(intent.getExtras().getDouble("actualPsuVoltL2"), Output.ValueType.VOLTAGE_DC, true, false));
                actualPsuVoltL3.setText(output.outputString(intent.getExtras().getDouble("actualPsuVoltL3"), Output.ValueType.VOLTAGE_DC, true, false));

                actualPsuGridFreq.setText(output.outputString(intent.getExtras().getDouble("actualPsuGridFreq"), Output.ValueType.PSK2_SPEED, true, false));
                if (intent.getExtras().getDouble("actualPsuPcbTemp") == -40) {
                    actualPsuPcbTemp.setText("-");
                } else {
                    actualPsuPcbTemp.setText(output.outputString(intent.getExtras().getDouble("actualPsuPcbTemp"), Output.ValueType.TEMPERATURE, true, false));
                }

                if (intent.getExtras().getDouble("actualPsuCoolTemp") == -20) {
                    actualPsuCoolTemp.setText("-");
                } else {
                    actualPsuCoolTemp.setText(output.outputString(intent.getExtras().getDouble("actualPsuCoolTemp"), Output.ValueType.TEMPERATURE, true, false));
                }

                if (intent.getExtras().getDouble("actualPwmTemp") == -50) {
                    actualPwmTemp.setText("-");
                } else {
                    actualPwmTemp.setText(output.outputString(intent.getExtras().getDouble("actualPwmTemp"), Output.ValueType.TEMPERATURE, true, false));
                }

                // Only the int 1 counts as active. A 0, a missing key or any other value shows the
                // inactive state. The title strings go into fields and are not shown in this
                // receiver.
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

                // When inactive, the binary output row is hidden entirely rather than shown with
                // an inactive LED. It does not count as a pump-off reason.
                if (intent.getExtras().getInt("binaryOutputActive") == 1) {
                    binaryOutputActive.setImageResource(R.drawable.led_green);
                    actual_binary_output_layout.setVisibility(View.VISIBLE);
                    actual_binary_output_separator.setVisibility(View.VISIBLE);

                } else {
                    binaryOutputActive.setImageResource(R.drawable.led_inactive);
                    actual_binary_output_layout.setVisibility(View.GONE);
                    actual_binary_output_separator.setVisibility(View.GONE);
                }

                // An active request stores a three-line bulleted title and an inactive one a
                // single line. Both are kept in fields and are not shown here.
                if (intent.getExtras().getInt("psuIgbtCloseRequest") == 1) {
                    psuIgbtCloseRequest.setImageResource(R.drawable.led_green);
                    psuIgbtCloseRequestTitle = "• " + getString(R.string.actual_igbt_1) + "\n• " + getString(R.string.actual_igbt_2) + "\n• " + getString(R.string.actual_igbt_3);
                } else {
                    psuIgbtCloseRequest.setImageResource(R.drawable.led_inactive);
                    psuIgbtCloseRequestTitle = getString(R.string.actual_igbt_6);
                }

                if (intent.getExtras().getInt("psuIgbtClosed") == 1) {
                    psuIgbtClosed.setImageResource(R.drawable.led_green);
                    psuIgbtClosedTitle = "• " + getString(R.string.actual_igbt_4) + "\n• " + getString(R.string.actual_igbt_5) + "\n• " + getString(R.string.actual_igbt_3);
                } else {
                    psuIgbtClosed.setImageResource(R.drawable.led_inactive);
                    psuIgbtClosedTitle = getString(R.string.actual_igbt_7);
                }

                // true once any pump-off reason is shown; controls the section title
                boolean pump_acc_flag = false;

                // Well dry and tank full are shown only while actualSystemOn is also 1. The other
                // pump-off reasons below ignore the system state. Every row block follows one
                // pattern: red LED and visible row and separator when the flag is 1, inactive LED
                // and hidden row otherwise.
                if ((intent.getExtras().getInt("actualWellDry") == 1) && (intent.getExtras().getInt("actualSystemOn") == 1)) {
                    pump_acc_flag = true;
                    actualWellDry.setImageResource(R.drawable.led_red);
                    well_dry_layout.setVisibility(View.VISIBLE);
                    well_dry_separator.setVisibility(View.VISIBLE);

                    // request focus only when the reason newly appears
                    if (wellDryFlag) {
                        wellDryFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    actualWellDry.setImageResource(R.drawable.led_inactive);
                    well_dry_layout.setVisibility(View.GONE);
                    well_dry_separator.setVisibility(View.GONE);
                    // Setting the latch again when the row hides lets the next appearance move
                    // focus once more. Without it, focus would move only the first time this
                    // reason appears.
                    wellDryFlag = true;
                }

                if ((intent.getExtras().getInt("actualTankFull") == 1) && (intent.getExtras().getInt("actualSystemOn") == 1)) {
                    pump_acc_flag = true;
                    actualTankFull.setImageResource(R.drawable.led_red);
                    tank_full_layout.setVisibility(View.VISIBLE);
                    tank_full_separator.setVisibility(View.VISIBLE);

                    if (tankfullFlag) {
                        tankfullFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    actualTankFull.setImageResource(R.drawable.led_inactive);
                    tank_full_layout.setVisibility(View.GONE);
                    tank_full_separator.setVisibility(View.GONE);
                    tankfullFlag = true;
                }

                // Unlike well dry and tank full, water detection is shown whatever actualSystemOn
                // says.
                if (intent.getExtras().getInt("waterDetection") == 1) {
                    pump_acc_flag = true;
                    actualWaterDetect.setImageResource(R.drawable.led_red);
                    water_detect_layout.setVisibility(View.VISIBLE);
                    water_detect_separator.setVisibility(View.VISIBLE);
                    if (waterDetectFlag) {
                        waterDetectFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    actualWaterDetect.setImageResource(R.drawable.led_inactive);
                    water_detect_layout.setVisibility(View.GONE);
                    water_detect_separator.setVisibility(View.GONE);
                    waterDetectFlag = true;
                }


                // The pumpscannerSpeedControl key drives the pump_off row and its latch
                // pumpOffFlag.
                if (intent.getExtras().getInt("pumpscannerSpeedControl") == 1) {
                    pump_acc_flag = true;
                    pumpscannerSpeedControl.setImageResource(R.drawable.led_red);
                    pump_off_layout.setVisibility(View.VISIBLE);
                    pump_off_separator.setVisibility(View.VISIBLE);
                    if (pumpOffFlag) {
                        pumpOffFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    pumpscannerSpeedControl.setImageResource(R.drawable.led_inactive);
                    pump_off_layout.setVisibility(View.GONE);
                    pump_off_separator.setVisibility(View.GONE);
                    pumpOffFlag = true;
                }


                if (intent.getExtras().getInt("timerControl") == 1) {
                    pump_acc_flag = true;
                    timerControl.setImageResource(R.drawable.led_red);
                    timerControl_layout.setVisibility(View.VISIBLE);
                    timerControl_separator.setVisibility(View.VISIBLE);
                    if (timerFlag) {
                        timerFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    timerControl.setImageResource(R.drawable.led_inactive);
                    timerControl_layout.setVisibility(View.GONE);
                    timerControl_separator.setVisibility(View.GONE);
                    timerFlag = true;
                }


                // actualIrrlimit drives the sun_sensor row. actualPSUIrrlimit below drives the
                // separate psu_sunswitch row with its own latch.
                if (intent.getExtras().getInt("actualIrrlimit") == 1) {
                    pump_acc_flag = true;
                    actualIrrUnderLimit.setImageResource(R.drawable.led_red);
                    sun_sensor_layout.setVisibility(View.VISIBLE);
                    sun_sensor_separator.setVisibility(View.VISIBLE);
                    if (sunSensorFlag) {
                        sunSensorFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);
                    sun_sensor_layout.setVisibility(View.GONE);
                    sun_sensor_separator.setVisibility(View.GONE);
                    sunSensorFlag = true;
                }


                if (intent.getExtras().getInt("actualPSUIrrlimit") == 1) {
                    pump_acc_flag = true;
                    actualPSUIrrUnderLimit.setImageResource(R.drawable.led_red);
                    psu_sunswitch_layout.setVisibility(View.VISIBLE);
                    psu_sunswitch_separator.setVisibility(View.VISIBLE);
                    if (psuSunSensorFlag) {
                        psuSunSensorFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    actualPSUIrrUnderLimit.setImageResource(R.drawable.led_inactive);
                    psu_sunswitch_layout.setVisibility(View.GONE);
                    psu_sunswitch_separator.setVisibility(View.GONE);
                    psuSunSensorFlag = true;
                }


                if (intent.getExtras().getInt("amountControl") == 1) {
                    pump_acc_flag = true;
                    amountControl.setImageResource(R.drawable.led_red);
                    amountControl_layout.setVisibility(View.VISIBLE);
                    amountControl_separator.setVisibility(View.VISIBLE);
                    if (amountFlag) {
                        amountFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    amountControl.setImageResource(R.drawable.led_inactive);
                    amountControl_layout.setVisibility(View.GONE);
                    amountControl_separator.setVisibility(View.GONE);
                    amountFlag = true;
                }


                // Minimum-speed waiting counts as a pump-off reason like the rows above.
                if (intent.getExtras().getInt("minSpeedWaitFlag") == 1) {
                    pump_acc_flag = true;
                    min_speed_wait_led.setImageResource(R.drawable.led_red);
                    min_speed_wait_layout.setVisibility(View.VISIBLE);
                    min_speed_wait_separator.setVisibility(View.VISIBLE);
                    if (minSpeedFlag) {
                        minSpeedFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    min_speed_wait_led.setImageResource(R.drawable.led_inactive);
                    min_speed_wait_layout.setVisibility(View.GONE);
                    min_speed_wait_separator.setVisibility(View.GONE);
                    minSpeedFlag = true;
                }

                if (intent.getExtras().getInt("actualPressureControl") == 1) {
                    pump_acc_flag = true;
                    pressureControl.setImageResource(R.drawable.led_red);
                    pressure_LED_layout.setVisibility(View.VISIBLE);
                    pressure_LED_separator.setVisibility(View.VISIBLE);
                    if (pressureFlag) {
                        pressureFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    pressureControl.setImageResource(R.drawable.led_inactive);
                    pressure_LED_layout.setVisibility(View.GONE);
                    pressure_LED_separator.setVisibility(View.GONE);
                    pressureFlag = true;
                }


                // The latch here is named constantVlaueFlag, and the row follows the same
                // show-once focus rule as the others.
                if (intent.getExtras().getInt("constantValueStop") == 1) {
                    pump_acc_flag = true;
                    constantValueStop.setImageResource(R.drawable.led_red);
                    constantValueStop_layout.setVisibility(View.VISIBLE);
                    constantValueStop_separator.setVisibility(View.VISIBLE);
                    if (constantVlaueFlag) {
                        constantVlaueFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    constantValueStop.setImageResource(R.drawable.led_inactive);
                    constantValueStop_layout.setVisibility(View.GONE);
                    constantValueStop_separator.setVisibility(View.GONE);
                    constantVlaueFlag = true;
                }

                if (intent.getExtras().getInt("psuHandling") == 1) {
                    pump_acc_flag = true;
                    psuHandling.setImageResource(R.drawable.led_red);
                    psuHandling_layout.setVisibility(View.VISIBLE);
                    psuHandling_separator.setVisibility(View.VISIBLE);
                    if (psuHandlingFlag) {
                        psuHandlingFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    psuHandling.setImageResource(R.drawable.led_inactive);
                    psuHandling_layout.setVisibility(View.GONE);
                    psuHandling_separator.setVisibility(View.GONE);
                    psuHandlingFlag = true;
                }

                // This check must stay after every pump-off reason block, since any of them may
                // set pump_acc_flag. The title and its separator are hidden when no reason is
                // shown.
                if (pump_acc_flag) {
                    pump_off_reason_title.setVisibility(View.VISIBLE);
                    pump_off_title_separator.setVisibility(View.VISIBLE);
                } else {
                    pump_off_reason_title.setVisibility(View.GONE);
                    pump_off_title_separator.setVisibility(View.GONE);
                }


                // true once any advanced fault is shown; controls the advanced info title
                boolean io_status_acc_flag = false;
                // From here on each shown fault sets io_status_acc_flag instead of pump_acc_flag,
                // so it counts towards the advanced info title, not the pump-off title.
                if (intent.getExtras().getInt("analogInput1outRange") == 1) {
                    io_status_acc_flag = true;
                    analogInput1outRange.setImageResource(R.drawable.led_red);
                    analogInput1outRange_layout.setVisibility(View.VISIBLE);
                    analogInput1outRange_separator.setVisibility(View.VISIBLE);


                    if (analogInput1outRangeFlag) {
                        analogInput1outRangeFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    analogInput1outRange.setImageResource(R.drawable.led_inactive);
                    analogInput1outRange_layout.setVisibility(View.GONE);
                    analogInput1outRange_separator.setVisibility(View.GONE);
                    analogInput1outRangeFlag = true;
                }

                if (intent.getExtras().getInt("analogInput2outRange") == 1) {
                    io_status_acc_flag = true;
                    analogInput2outRange.setImageResource(R.drawable.led_red);
                    analogInput2outRange_layout.setVisibility(View.VISIBLE);
                    analogInput2outRange_separator.setVisibility(View.VISIBLE);
                    if (analogInput2outRangeFlag) {
                        analogInput2outRangeFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    analogInput2outRange.setImageResource(R.drawable.led_inactive);
                    analogInput2outRange_layout.setVisibility(View.GONE);
                    analogInput2outRange_separator.setVisibility(View.GONE);
                    analogInput2outRangeFlag = true;
                }

                if (intent.getExtras().getInt("analogInput1outRangeHint") == 1) {
                    io_status_acc_flag = true;
                    // Hints use the amber LED and out-of-range faults the red one. Both kinds
                    // count towards the advanced info title.
                    analogInput1outRangeHint.setImageResource(R.drawable.led_amber);
                    analogInput1outRangeHint_layout.setVisibility(View.VISIBLE);
                    analogInput1outRangeHint_separator.setVisibility(View.VISIBLE);
                    if (analogInput1outRangeHintFlag) {
                        analogInput1outRangeHintFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    analogInput1outRangeHint.setImageResource(R.drawable.led_inactive);
                    analogInput1outRangeHint_layout.setVisibility(View.GONE);
                    analogInput1outRangeHint_separator.setVisibility(View.GONE);
                    analogInput1outRangeHintFlag = true;
                }


                if (intent.getExtras().getInt("analogInput2outRangeHint") == 1) {
                    io_status_acc_flag = true;
                    analogInput2outRangeHint.setImageResource(R.drawable.led_amber);
                    analogInput2outRangeHint_layout.setVisibility(View.VISIBLE);
                    analogInput2outRangeHint_separator.setVisibility(View.VISIBLE);
                    if (analogInput2outRangeHintFlag) {
                        analogInput2outRangeHintFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    analogInput2outRangeHint.setImageResource(R.drawable.led_inactive);
                    analogInput2outRangeHint_layout.setVisibility(View.GONE);
                    analogInput2outRangeHint_separator.setVisibility(View.GONE);
                    analogInput2outRangeHintFlag = true;
                }


                // Extras keys must match the sender exactly, including the lower-case t in
                // "actualOvertemperature". A key that does not match reads as 0, so the row simply
                // stays hidden.
                if (intent.getExtras().getInt("actualOvertemperature") == 1) {
                    io_status_acc_flag = true;
                    actualOverTemperature.setImageResource(R.drawable.led_red);
                    overtemperature_layout.setVisibility(View.VISIBLE);
                    overtemperature_separator.setVisibility(View.VISIBLE);
                    if (overtemperatureFlag) {
                        overtemperatureFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    actualOverTemperature.setImageResource(R.drawable.led_inactive);
                    overtemperature_layout.setVisibility(View.GONE);
                    overtemperature_separator.setVisibility(View.GONE);
                    overtemperatureFlag = true;
                }

                if (intent.getExtras().getInt("igbtOvertemp") == 1) {
                    io_status_acc_flag = true;
                    igbtOvertemp.setImageResource(R.drawable.led_red);
                    igbtOvertemp_layout.setVisibility(View.VISIBLE);
                    igbtOvertemp_separator.setVisibility(View.VISIBLE);
                    if (igbtOvertempFlag) {
                        igbtOvertempFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    igbtOvertemp.setImageResource(R.drawable.led_inactive);
                    igbtOvertemp_layout.setVisibility(View.GONE);
                    igbtOvertemp_separator.setVisibility(View.GONE);
                    igbtOvertempFlag = true;
                }

                if (intent.getExtras().getInt("mpptOverTemp") == 1) {
                    io_status_acc_flag = true;
                    mpptOverTemp.setImageResource(R.drawable.led_red);
                    mpptOverTemp_layout.setVisibility(View.VISIBLE);
                    mpptOverTemp_separator.setVisibility(View.VISIBLE);
                    if (mpptOverTempFlag) {
                        mpptOverTempFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    mpptOverTemp.setImageResource(R.drawable.led_inactive);
                    mpptOverTemp_layout.setVisibility(View.GONE);
                    mpptOverTemp_separator.setVisibility(View.GONE);
                    mpptOverTempFlag = true;
                }

                // The psuOverTempShutDown key uses the latch psuOverTempFlag.
                if (intent.getExtras().getInt("psuOverTempShutDown") == 1) {
                    io_status_acc_flag = true;
                    psuOverTempShutDown.setImageResource(R.drawable.led_red);
                    psuOverTempShutDown_layout.setVisibility(View.VISIBLE);
                    psuOverTempShutDown_separator.setVisibility(View.VISIBLE);
                    if (psuOverTempFlag) {
                        psuOverTempFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    psuOverTempShutDown.setImageResource(R.drawable.led_inactive);
                    psuOverTempShutDown_layout.setVisibility(View.GONE);
                    psuOverTempShutDown_separator.setVisibility(View.GONE);
                    psuOverTempFlag = true;
                }

                // The psuChargingFailed key drives the psu_not_ready row and its latch
                // psuNotReadyFlag.
                if (intent.getExtras().getInt("psuChargingFailed") == 1) {
                    io_status_acc_flag = true;
                    psuChargingFailed.setImageResource(R.drawable.led_red);
                    psu_not_ready_layout.setVisibility(View.VISIBLE);
                    psu_not_ready_separator.setVisibility(View.VISIBLE);
                    if (psuNotReadyFlag) {
                        psuNotReadyFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    psuChargingFailed.setImageResource(R.drawable.led_inactive);
                    psu_not_ready_layout.setVisibility(View.GONE);
                    psu_not_ready_separator.setVisibility(View.GONE);
                    psuNotReadyFlag = true;
                }

                if (intent.getExtras().getInt("psuPhaseMissing") == 1) {
                    io_status_acc_flag = true;
                    psuPhaseMissing.setImageResource(R.drawable.led_red);
                    psuPhaseMissing_layout.setVisibility(View.VISIBLE);
                    psuPhaseMissing_separator.setVisibility(View.VISIBLE);
                    if (psuPhaseMissingFlag) {
                        psuPhaseMissingFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    psuPhaseMissing.setImageResource(R.drawable.led_inactive);
                    psuPhaseMissing_layout.setVisibility(View.GONE);
                    psuPhaseMissing_separator.setVisibility(View.GONE);
                    psuPhaseMissingFlag = true;
                }

                if (intent.getExtras().getInt("psuWeakGrid") == 1) {
                    io_status_acc_flag = true;
                    psuWeakGrid.setImageResource(R.drawable.led_red);
                    psuWeakGrid_layout.setVisibility(View.VISIBLE);
                    psuWeakGrid_separator.setVisibility(View.VISIBLE);
                    if (psuWeakGridFlag) {
                        psuWeakGridFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    psuWeakGrid.setImageResource(R.drawable.led_inactive);
                    psuWeakGrid_layout.setVisibility(View.GONE);
                    psuWeakGrid_separator.setVisibility(View.GONE);
                    psuWeakGridFlag = true;
                }

                if (intent.getExtras().getInt("mpptWrongVoltage") == 1) {
                    io_status_acc_flag = true;
                    mpptWrongVoltage.setImageResource(R.drawable.led_red);
                    mpptWrongVoltage_layout.setVisibility(View.VISIBLE);
                    mpptWrongVoltage_separator.setVisibility(View.VISIBLE);
                    if (mpptWrongVoltageFlag) {
                        mpptWrongVoltageFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    mpptWrongVoltage.setImageResource(R.drawable.led_inactive);
                    mpptWrongVoltage_layout.setVisibility(View.GONE);
                    mpptWrongVoltage_separator.setVisibility(View.GONE);
                    mpptWrongVoltageFlag = true;
                }

                if (intent.getExtras().getInt("psuPermanentlyOff") == 1) {
                    io_status_acc_flag = true;
                    psuPermanentlyOff.setImageResource(R.drawable.led_red);
                    psuPermanentlyOff_layout.setVisibility(View.VISIBLE);
                    psuPermanentlyOff_separator.setVisibility(View.VISIBLE);
                    if (psuPermanentlyOffFlag) {
                        psuPermanentlyOffFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    psuPermanentlyOff.setImageResource(R.drawable.led_inactive);
                    psuPermanentlyOff_layout.setVisibility(View.GONE);
                    psuPermanentlyOff_separator.setVisibility(View.GONE);
                    psuPermanentlyOffFlag = true;
                }

                if (intent.getExtras().getInt("internalCommErrorPsu") == 1) {
                    io_status_acc_flag = true;
                    internalCommErrorPsu.setImageResource(R.drawable.led_red);
                    internalCommErrorPsu_layout.setVisibility(View.VISIBLE);
                    internalCommErrorPsu_separator.setVisibility(View.VISIBLE);
                    if (internalCommErrorPsuFlag) {
                        internalCommErrorPsuFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    internalCommErrorPsu.setImageResource(R.drawable.led_inactive);
                    internalCommErrorPsu_layout.setVisibility(View.GONE);
                    internalCommErrorPsu_separator.setVisibility(View.GONE);
                    internalCommErrorPsuFlag = true;
                }

                if (intent.getExtras().getInt("internalCommErrorMppt") == 1) {
                    io_status_acc_flag = true;
                    internalCommErrorMppt.setImageResource(R.drawable.led_red);
                    internalCommErrorMppt_layout.setVisibility(View.VISIBLE);
                    internalCommErrorMppt_separator.setVisibility(View.VISIBLE);
                    if (internalCommErrorMpptFlag) {
                        internalCommErrorMpptFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    internalCommErrorMppt.setImageResource(R.drawable.led_inactive);
                    internalCommErrorMppt_layout.setVisibility(View.GONE);
                    internalCommErrorMppt_separator.setVisibility(View.GONE);
                    internalCommErrorMpptFlag = true;
                }

                // The BluetoothCommError key drives the internalCommErrorBt row and its latch.
                if (intent.getExtras().getInt("BluetoothCommError") == 1) {
                    io_status_acc_flag = true;
                    BluetoothCommError.setImageResource(R.drawable.led_red);
                    internalCommErrorBt_layout.setVisibility(View.VISIBLE);
                    internalCommErrorBt_separator.setVisibility(View.VISIBLE);
                    if (internalCommErrorBtFlag) {
                        internalCommErrorBtFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    BluetoothCommError.setImageResource(R.drawable.led_inactive);
                    internalCommErrorBt_layout.setVisibility(View.GONE);
                    internalCommErrorBt_separator.setVisibility(View.GONE);
                    internalCommErrorBtFlag = true;
                }

                if (intent.getExtras().getInt("psuExtTempSensor") == 1) {
                    io_status_acc_flag = true;
                    psuExtTempSensor.setImageResource(R.drawable.led_red);
                    psuExtTempSensor_layout.setVisibility(View.VISIBLE);
                    psuExtTempSensor_separator.setVisibility(View.VISIBLE);
                    if (psuExtTempSensorFlag) {
                        psuExtTempSensorFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    psuExtTempSensor.setImageResource(R.drawable.led_inactive);
                    psuExtTempSensor_layout.setVisibility(View.GONE);
                    psuExtTempSensor_separator.setVisibility(View.GONE);
                    psuExtTempSensorFlag = true;
                }

                if (intent.getExtras().getInt("psuIntTempSensor") == 1) {
                    io_status_acc_flag = true;
                    psuIntTempSensor.setImageResource(R.drawable.led_red);
                    psuIntTempSensor_layout.setVisibility(View.VISIBLE);
                    psuIntTempSensor_separator.setVisibility(View.VISIBLE);
                    if (psuIntTempSensorFlag) {
                        psuIntTempSensorFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    psuIntTempSensor.setImageResource(R.drawable.led_inactive);
                    psuIntTempSensor_layout.setVisibility(View.GONE);
                    psuIntTempSensor_separator.setVisibility(View.GONE);
                    psuIntTempSensorFlag = true;
                }
                if (intent.getExtras().getInt("igbtOverCurrent") == 1) {
                    io_status_acc_flag = true;
                    igbtOverCurrent.setImageResource(R.drawable.led_red);
                    igbtOverCurrent_layout.setVisibility(View.VISIBLE);
                    igbtOverCurrent_separator.setVisibility(View.VISIBLE);
                    if (igbtOverCurrentFlag) {
                        igbtOverCurrentFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    igbtOverCurrent.setImageResource(R.drawable.led_inactive);
                    igbtOverCurrent_layout.setVisibility(View.GONE);
                    igbtOverCurrent_separator.setVisibility(View.GONE);
                    igbtOverCurrentFlag = true;
                }

                if (intent.getExtras().getInt("mpptOverCurrent") == 1) {
                    io_status_acc_flag = true;
                    mpptOverCurrent.setImageResource(R.drawable.led_red);
                    mpptOverCurrent_layout.setVisibility(View.VISIBLE);
                    mpptOverCurrent_separator.setVisibility(View.VISIBLE);
                    if (mpptOverCurrentFlag) {
                        mpptOverCurrentFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    mpptOverCurrent.setImageResource(R.drawable.led_inactive);
                    mpptOverCurrent_layout.setVisibility(View.GONE);
                    mpptOverCurrent_separator.setVisibility(View.GONE);
                    mpptOverCurrentFlag = true;
                }

                //mppt
                if (intent.getExtras().getInt("mpptLedCommError") == 1) {
                    io_status_acc_flag = true;
                    mpptLedCommError.setImageResource(R.drawable.led_red);
                    mpptLedCommError_layout.setVisibility(View.VISIBLE);
                    mpptLedCommError_separator.setVisibility(View.VISIBLE);
                    if (mpptLedCommErrorFlag) {
                        mpptLedCommErrorFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    mpptLedCommError.setImageResource(R.drawable.led_inactive);
                    mpptLedCommError_layout.setVisibility(View.GONE);
                    mpptLedCommError_separator.setVisibility(View.GONE);
                    mpptLedCommErrorFlag = true;
                }

                if (intent.getExtras().getInt("mpptTempSensorError") == 1) {
                    io_status_acc_flag = true;
                    mpptTempSensorError.setImageResource(R.drawable.led_red);
                    mpptTempSensorError_layout.setVisibility(View.VISIBLE);
                    mpptTempSensorError_separator.setVisibility(View.VISIBLE);
                    if (mpptTempSensorFlag) {
                        mpptTempSensorFlag = false;
                        dummyText.requestFocus();
                    }
                } else {
                    mpptTempSensorError.setImageResource(R.drawable.led_inactive);
                    mpptTempSensorError_layout.setVisibility(View.GONE);
                    mpptTempSensorError_separator.setVisibility(View.GONE);
                    mpptTempSensorFlag = true;
                }

                // The rows in this block are updated only for high-power controller types. For
                // other types they are not touched here, keep their current visibility, and never
                // set io_status_acc_flag.
                if (Constant.isHighPowerControllerType(deviceSettings.getControllerType())) {
                    if (intent.getExtras().getInt("actualPwmOverCurrentShutdown") == 1) {
                        io_status_acc_flag = true;
                        pwmOverCurrentShutdown.setImageResource(R.drawable.led_red);
                        pwm_overcurrent_shutdown_layout.setVisibility(View.VISIBLE);
                        pwm_overcurrent_shutdown_separator.setVisibility(View.VISIBLE);
                        if (pwmOverCurrentShutDownFlag) {
                            pwmOverCurrentShutDownFlag = false;
                            dummyText.requestFocus();
                        }
                    } else {
                        pwmOverCurrentShutdown.setImageResource(R.drawable.led_inactive);
                        pwm_overcurrent_shutdown_layout.setVisibility(View.GONE);
                        pwm_overcurrent_shutdown_separator.setVisibility(View.GONE);
                        pwmOverCurrentShutDownFlag = true;
                    }

                    if (intent.getExtras().getInt("actualVoltageMeasurementMismatch") == 1) {
                        io_status_acc_flag = true;
                        voltageMeasurementMismatch.setImageResource(R.drawable.led_red);
                        voltage_mismatch_layout.setVisibility(View.VISIBLE);
                        voltage_mismatch_separator.setVisibility(View.VISIBLE);
                        if (voltageMeasurementMismatchFlag) {
                            voltageMeasurementMismatchFlag = false;
                            dummyText.requestFocus();
                        }
                    } else {
                        voltageMeasurementMismatch.setImageResource(R.drawable.led_inactive);
                        voltage_mismatch_layout.setVisibility(View.GONE);
                        voltage_mismatch_separator.setVisibility(View.GONE);
                        voltageMeasurementMismatchFlag = true;
                    }

                    if (intent.getExtras().getInt("actualMpptOverCurrentShutdown") == 1) {
                        io_status_acc_flag = true;
                        mpptOverCurrentShutdown.setImageResource(R.drawable.led_red);
                        mppt_overcurrent_shutdown_layout.setVisibility(View.VISIBLE);
                        mppt_overcurrent_shutdown_separator.setVisibility(View.VISIBLE);
                        if (mpptOverCurrentShutDownFlag) {
                            mpptOverCurrentShutDownFlag = false;
                            dummyText.requestFocus();
                        }
                    } else {
                        mpptOverCurrentShutdown.setImageResource(R.drawable.led_inactive);
                        mppt_overcurrent_shutdown_layout.setVisibility(View.GONE);
                        mppt_overcurrent_shutdown_separator.setVisibility(View.GONE);
                        mpptOverCurrentShutDownFlag = true;
                    }


                    if (intent.getExtras().getInt("actualInternalPowerSupplyFault") == 1) {
                        io_status_acc_flag = true;
                        internalPowerSupplyFault.setImageResource(R.drawable.led_red);
                        internal_power_supply_fault_layout.setVisibility(View.VISIBLE);
                        internal_power_supply_fault_separator.setVisibility(View.VISIBLE);
                        if (intPowerSupplyFaultFlag) {
                            intPowerSupplyFaultFlag = false;
                            dummyText.requestFocus();
                        }
                    } else {
                        internalPowerSupplyFault.setImageResource(R.drawable.led_inactive);
                        internal_power_supply_fault_layout.setVisibility(View.GONE);
                        internal_power_supply_fault_separator.setVisibility(View.GONE);
                        intPowerSupplyFaultFlag = true;
                    }


                    if (intent.getExtras().getInt("actualAcCurrentSensorOffsetFault") == 1) {
                        io_status_acc_flag = true;
                        acCurrentSensorOffsetFault.setImageResource(R.drawable.led_red);
                        ac_current_sensor_fault_layout.setVisibility(View.VISIBLE);
                        ac_current_sensor_fault_separator.setVisibility(View.VISIBLE);
                        if (acCurrentSensorFaultFlag) {
                            acCurrentSensorFaultFlag = false;
                            dummyText.requestFocus();
                        }
                    } else {
                        acCurrentSensorOffsetFault.setImageResource(R.drawable.led_inactive);
                        ac_current_sensor_fault_layout.setVisibility(View.GONE);
                        ac_current_sensor_fault_separator.setVisibility(View.GONE);
                        acCurrentSensorFaultFlag = true;
                    }


                    if (intent.getExtras().getInt("actualMotorPhaseDisconnected") == 1) {
                        io_status_acc_flag = true;
                        motorPhaseDisconnected.setImageResource(R.drawable.led_red);
                        motor_phase_disconnect_layout.setVisibility(View.VISIBLE);
                        motor_phase_disconnect_separator.setVisibility(View.VISIBLE);
                        if (motorPhaseDisconnectedFlag) {
                            motorPhaseDisconnectedFlag = false;
                            dummyText.requestFocus();
                        }
                    } else {
                        motorPhaseDisconnected.setImageResource(R.drawable.led_inactive);
                        motor_phase_disconnect_layout.setVisibility(View.GONE);
                        motor_phase_disconnect_separator.setVisibility(View.GONE);
                        motorPhaseDisconnectedFlag = true;
                    }


                    if (intent.getExtras().getInt("actualPwmBoardFault") == 1) {
                        io_status_acc_flag = true;
                        pwmBoardFault.setImageResource(R.drawable.led_red);
                        pwm_board_fault_layout.setVisibility(View.VISIBLE);
                        pwm_board_fault_separator.setVisibility(View.VISIBLE);
                        if (pwmBoardFaultFlag) {
                            pwmBoardFaultFlag = false;
                            dummyText.requestFocus();
                        }
                    } else {
                        pwmBoardFault.setImageResource(R.drawable.led_inactive);
                        pwm_board_fault_layout.setVisibility(View.GONE);
                        pwm_board_fault_separator.setVisibility(View.GONE);
                        pwmBoardFaultFlag = true;
                    }


                    if (intent.getExtras().getInt("actualPwmCommError") == 1) {
                        io_status_acc_flag = true;
                        pwmCommError.setImageResource(R.drawable.led_red);
                        pwm_comm_fault_layout.setVisibility(View.VISIBLE);
                        pwm_comm_fault_separator.setVisibility(View.VISIBLE);
                        if (pwmCommErrorFlag) {
                            pwmCommErrorFlag = false;
                            dummyText.requestFocus();
                        }
                    } else {
                        pwmCommError.setImageResource(R.drawable.led_inactive);
                        pwm_comm_fault_layout.setVisibility(View.GONE);
                        pwm_comm_fault_separator.setVisibility(View.GONE);
                        pwmCommErrorFlag = true;
                    }


                    if (intent.getExtras().getInt("actualPowerStageError") == 1) {
                        io_status_acc_flag = true;
                        powerStageError.setImageResource(R.drawable.led_red);
                        power_stage_error_layout.setVisibility(View.VISIBLE);
                        power_stage_error_separator.setVisibility(View.VISIBLE);
                        if (powerStageErrorFlag) {
                            powerStageErrorFlag = false;
                            dummyText.requestFocus();
                        }
                    } else {
                        powerStageError.setImageResource(R.drawable.led_inactive);
                        power_stage_error_layout.setVisibility(View.GONE);
                        power_stage_error_separator.setVisibility(View.GONE);
                        powerStageErrorFlag = true;
                    }


                    if (intent.getExtras().getInt("actualDcCurrentSensorError") == 1) {
                        io_status_acc_flag = true;
                        dcCurrentSensorError.setImageResource(R.drawable.led_red);
                        dc_current_sensor_error_layout.setVisibility(View.VISIBLE);
                        dc_current_sensor_error_separator.setVisibility(View.VISIBLE);
                        if (dcCurrentSensorErrorFlag) {
                            dcCurrentSensorErrorFlag = false;
                            dummyText.requestFocus();
                        }
                    } else {
                        dcCurrentSensorError.setImageResource(R.drawable.led_inactive);
                        dc_current_sensor_error_layout.setVisibility(View.GONE);
                        dc_current_sensor_error_separator.setVisibility(View.GONE);
                        dcCurrentSensorErrorFlag = true;
                    }


                    if (intent.getExtras().getInt("actualExtFanError") == 1) {
                        io_status_acc_flag = true;
                        extFanError.setImageResource(R.drawable.led_red);
                        ext_fan_error_layout.setVisibility(View.VISIBLE);
                        ext_fan_error_separator.setVisibility(View.VISIBLE);
                        if (extFanErrorFlag) {
                            extFanErrorFlag = false;
                            dummyText.requestFocus();
                        }
                    } else {
                        extFanError.setImageResource(R.drawable.led_inactive);
                        ext_fan_error_layout.setVisibility(View.GONE);
                        ext_fan_error_separator.setVisibility(View.GONE);
                        extFanErrorFlag = true;
                    }


                    if (intent.getExtras().getInt("actualIntFanError") == 1) {
                        io_status_acc_flag = true;
                        intFanError.setImageResource(R.drawable.led_red);
                        int_fan_error_layout.setVisibility(View.VISIBLE);
                        int_fan_error_separator.setVisibility(View.VISIBLE);
                        if (intFanErrorFlag) {
                            intFanErrorFlag = false;
                            dummyText.requestFocus();
                        }
                    } else {
                        intFanError.setImageResource(R.drawable.led_inactive);
                        int_fan_error_layout.setVisibility(View.GONE);
                        int_fan_error_separator.setVisibility(View.GONE);
                        intFanErrorFlag = true;
                    }
                }


                // This check runs after the high-power block so that those faults count too. For
                // other controller types only the common faults decide the title.
                if (io_status_acc_flag) {
                    advanced_info_title.setVisibility(View.VISIBLE);
                    advanced_info_title_separator.setVisibility(View.VISIBLE);
                } else {
                    advanced_info_title.setVisibility(View.GONE);
                    advanced_info_title_separator.setVisibility(View.GONE);
                }

            }
        }
    };
}
