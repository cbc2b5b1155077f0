/*
 * Shows live measurements and status lamps for one pump controller and keeps them current from two
 * in-app broadcasts. onCreate binds every view, builds the unit part of each label from a single
 * Output formatter, and registers an "onlineStatus" receiver, which closes the screen, and an
 * "actualData" receiver, which rewrites the values, lamp images and row visibility on each
 * message. When the launch extras mark a demo pump, onCreate also fills in fixed sample values.
 * Per-row boolean fields persist across broadcasts, so focus moves to a spare edit field only on
 * the broadcast where a row first appears. ledOnClickListener maps any tapped lamp, label or row
 * to a help dialog, and onDestroy unregisters both receivers that onCreate registered.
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

import static com.torvifen.base.utils.Output.ValueType.CURRENT_DC;
import static com.torvifen.base.utils.Output.ValueType.FLOW_RATE;
import static com.torvifen.base.utils.Output.ValueType.LENGTH_HEAD;
import static com.torvifen.base.utils.Output.ValueType.PRESSURE_PRECISE;
import static com.torvifen.base.utils.Output.ValueType.PSK2_SPEED;
import static com.torvifen.base.utils.Output.ValueType.TEMPERATURE;
import static com.torvifen.base.utils.Output.ValueType.VOLTAGE_DC;
import static com.torvifen.base.utils.Output.ValueType.WATER_LEVEL;
import static com.torvifen.base.utils.Output.ValueType.WATTPERSQM;

/**
 * Screen that holds the live readout text fields, the indicator images and the row layout and
 * separator for each indicator, and closes itself through the back listener or when the connection
 * broadcast reports offline.
 * <p>
 * Screen of live readings and status LEDs. All updates come from actualDataReceiver. Each status
 * row is a layout and a separator that are always shown or hidden together.
 * <p>
 * Screen of live readings and status lamps for one pump controller. It registers two broadcast
 * receivers in onCreate and releases both in onDestroy, so those two calls must stay paired. Every
 * label's bracketed suffix comes from the same Output instance as the values, so units always
 * match the values.
 * <p>
 * Screen of status LEDs where every LED row can be tapped for help. The dialog title is the row
 * label's text, and the message lists the matching help strings.
 */
public class ActualPSK2A extends AppCompatActivity {

    /**
     * Log tag used only when ledOnClickListener fails to read a dialog title. Because it is taken
     * from getSimpleName, it follows the class name if the class is renamed.
     */
    private static final String TAG = ActualPSK2A.class.getSimpleName();

    /**
     * Lamp for the system state. The receiver switches it between led_green and led_inactive from
     * the "actualSystemOn" extra, and in the same step it sets systemOnTitle, the message that
     * lamp's dialog shows.
     */
    private ImageView actualSystemOn;
    /**
     * Row for the psuHandling reason in the pump-off section. It is driven by the "psuHandling"
     * extra, which is also one of the conditions that make the pump-off heading visible.
     */
    private LinearLayout psuHandling_layout;
    /**
     * Lamp for the minimum-speed wait reason, driven by the "minSpeedWaitFlag" extra. Unlike most
     * lamp fields, its name ends in _led, the same as its view id.
     */
    private ImageView min_speed_wait_led;
    /**
     * Value fields for the main readings. The receiver formats each one from a double extra
     * through output.outputString with the flags true, false, and the demo branch of onCreate
     * writes fixed samples into the same fields.
     */
    private TextView actualPower;
    private TextView actualSpeed;
    private TextView actualVoltage;
    /**
     * First analog input reading. Depending on the WLM flag, each broadcast shows it either as a
     * level (input plus the first DM offset, typed LENGTH_HEAD), as a pressure, or as a dash when
     * no pressure sensor is configured.
     */
    private TextView actualPressure;
    /**
     * Second analog input reading. It is handled like actualPressure, but uses the second WLM
     * flag, the second sensor flag and the second DM offset.
     */
    private TextView actualPressure2;
    /**
     * Combined value of both analog inputs. It is written only when both inputs are pressure
     * sensors or both are level inputs, and otherwise keeps whatever text it had.
     */
    private TextView actualDiffPressure;
    /**
     * Pressure labels that the receiver rebuilds on every broadcast from the current WLM flags, so
     * the label always names the kind of value shown beneath it.
     */
    private TextView actualPressureLabel;
    private TextView actualPressureLabel2;
    /**
     * Label of the combined reading. It is set once in onCreate from the sensor and WLM flags read
     * at that moment, and the receiver never changes it.
     */
    private TextView actualDiffPressureLabel;
    /**
     * TDH value. The receiver rewrites its label actualTdhLabel each time with a calculated, fixed
     * or measured suffix; later rules override earlier ones.
     */
    private TextView actualTdh;
    private TextView actualTdhLabel;
    /**
     * Flow reading. It shows a dash when the pump profile's state string is "15" and no flow meter
     * is set, except for pump number 193, which shows the value in that case too.
     */
    private TextView actualFlow;
    private TextView actualIrradiation;
    /**
     * Temperature fields compare the raw extra with a value specific to each field (-40, -20 or
     * -50) and show a dash on an exact match instead of a formatted number.
     */
    private TextView actualCoolingTemperature;
    private TextView actualPcbTemperature;
    private TextView actualCableLoss;
    private TextView actualInputCurrent;
    /**
     * PSU phase voltages, all three formatted with the VOLTAGE_DC value type, both in the receiver
     * and in the demo values.
     */
    private TextView actualPsuVoltL1;
    private TextView actualPsuVoltL2;
    private TextView actualPsuVoltL3;
    /**
     * Grid frequency. It is formatted with the PSK2_SPEED value type, the same type used for the
     * motor speed field and for this field's label.
     */
    private TextView actualPsuGridFreq;
    private TextView actualPsuCoolTemp;
    private TextView actualPsuPcbTemp;
    /**
     * PWM temperature. Its row is visible only for high-power controller types, but the receiver
     * writes the value on every broadcast regardless.
     */
    private TextView actualPwmTemp;
    /**
     * Fault lamps for the advanced section. Each is bound in onCreate from an id ending in _led
     * and set to led_red when its extra equals 1 (led_amber for the two range hints), otherwise to
     * led_inactive.
     */
    private ImageView actualOverTemperature;
    private ImageView mpptOverTemp;
    private ImageView psuOverTempShutDown;
    private ImageView psuWeakGrid;
    private ImageView psuPhaseMissing;
    private ImageView psuPermanentlyOff;
    private ImageView analogInput1outRange;
    private ImageView analogInput2outRange;
    private ImageView analogInput1outRangeHint;
    private ImageView analogInput2outRangeHint;
    private ImageView igbtOvertemp;
    private ImageView mpptWrongVoltage;
    private ImageView internalCommErrorPsu;
    private ImageView internalCommErrorMppt;
    private ImageView psuExtTempSensor;
    private ImageView psuIntTempSensor;
    private ImageView igbtOverCurrent;
    private ImageView psuChargingFailed;
    private ImageView motorPhaseDisconnected;
    private ImageView mpptOverCurrent;
    private ImageView mpptLedCommError;
    private ImageView mpptTempSensorError;
    private ImageView voltageMeasurementMismatch;
    private ImageView mpptOverCurrentShutdown;
    private ImageView internalPowerSupplyFault;
    private ImageView extFanError;
    private ImageView intFanError;
    private ImageView dcCurrentSensorError;
    private ImageView acCurrentSensorOffsetFault;
    private ImageView powerStageError;
    private ImageView pwmBoardFault;
    private ImageView pwmCommError;
    private ImageView pwmOverCurrentShutdown;
    /**
     * The two IGBT lamps. Each update changes the image and also replaces the dialog message
     * stored in psuIgbtCloseRequestTitle or psuIgbtClosedTitle.
     */
    private ImageView psuIgbtCloseRequest;
    private ImageView psuIgbtClosed;
    /**
     * Binary output lamp. Its row is hidden while the output is inactive. Unlike the pump-off
     * reasons, it never requests focus and does not affect any section heading.
     */
    private ImageView binaryOutputActive;
    private ImageView actualPumpOn;
    /**
     * Layout and separator pairs, one pair per status row. The extra that drives a pair is not
     * always named after it: for example, psu_not_ready_layout follows "psuChargingFailed" and
     * pump_off_layout follows "pumpscannerSpeedControl".
     */
    private LinearLayout sun_sensor_layout;
    private ImageView sun_sensor_separator;
    private LinearLayout actual_binary_output_layout;
    private ImageView actual_binary_output_separator;
    private LinearLayout min_speed_wait_layout;
    private ImageView min_speed_wait_separator;
    private LinearLayout psu_sunswitch_layout;
    private ImageView psu_sunswitch_separator;
    private LinearLayout water_detect_layout;
    private ImageView water_detect_separator;
    private LinearLayout psu_not_ready_layout;
    private ImageView psu_not_ready_separator;
    private ImageView psuHandling_separator;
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
    private LinearLayout igbtOvertemp_layout;
    private ImageView igbtOvertemp_separator;
    private LinearLayout mpptOverTemp_layout;
    private ImageView mpptOverTemp_separator;
    private LinearLayout psuOverTempShutDown_layout;
    private ImageView psuOverTempShutDown_separator;
    private LinearLayout psuPhaseMissing_layout;
    private ImageView psuPhaseMissing_separator;
    private LinearLayout psuWeakGrid_layout;
    private ImageView psuWeakGrid_separator;
    private LinearLayout psuPermanentlyOff_layout;
    private ImageView psuPermanentlyOff_separator;
    private LinearLayout mpptWrongVoltage_layout;
    private ImageView mpptWrongVoltage_separator;
    private LinearLayout internalCommErrorPsu_layout;
    private ImageView internalCommErrorPsu_separator;
    private LinearLayout internalCommErrorMppt_layout;
    private ImageView internalCommErrorMppt_separator;
    /**
     * Row for the "BluetoothCommError" extra. It is bound from the bluetoothCommError_layout id
     * rather than an id named after this field.
     */
    private LinearLayout internalCommErrorBt_layout;
    private ImageView internalCommErrorBt_separator;
    private LinearLayout psuExtTempSensor_layout;
    private ImageView psuExtTempSensor_separator;
    private LinearLayout psuIntTempSensor_layout;
    private ImageView psuIntTempSensor_separator;
    private LinearLayout igbtOverCurrent_layout;
    private ImageView igbtOverCurrent_separator;
    private LinearLayout motor_phase_disconnect_layout;
    private ImageView motor_phase_disconnect_separator;
    private LinearLayout mpptOverCurrent_layout;
    private ImageView mpptOverCurrent_separator;
    private LinearLayout mpptLedCommError_layout;
    private ImageView mpptLedCommError_separator;
    private LinearLayout mpptTempSensorError_layout;
    private ImageView mpptTempSensorError_separator;
    private LinearLayout pwm_overcurrent_shutdown_layout;
    private ImageView pwm_overcurrent_shutdown_separator;
    private LinearLayout voltage_mismatch_layout;
    private ImageView voltage_mismatch_separator;
    private LinearLayout mppt_overcurrent_shutdown_layout;
    private ImageView mppt_overcurrent_shutdown_separator;
    private LinearLayout power_stage_error_layout;
    private ImageView power_stage_error_separator;
    private LinearLayout internal_power_supply_fault_layout;
    private ImageView internal_power_supply_fault_separator;
    private LinearLayout ac_current_sensor_fault_layout;
    private ImageView ac_current_sensor_fault_separator;
    private LinearLayout dc_current_sensor_error_layout;
    private ImageView dc_current_sensor_error_separator;
    private LinearLayout pwm_board_fault_layout;
    private ImageView pwm_board_fault_separator;
    private LinearLayout pwm_comm_fault_layout;
    private ImageView pwm_comm_fault_separator;
    private LinearLayout ext_fan_error_layout;
    private ImageView ext_fan_error_separator;
    private LinearLayout int_fan_error_layout;
    private ImageView int_fan_error_separator;
    /**
     * These titles start as empty strings, not null, so they can be read before anything assigns
     * them.
     * <p>
     * Messages for the first four LED groups. They start empty, so until something assigns them,
     * those dialogs open with no message text.
     */
    private String systemOnTitle = "";
    /**
     * Dialog message for the pump lamp. The receiver swaps it between the on and off help strings
     * on each broadcast, so a tap explains the state the lamp last showed.
     */
    private String pumpOnTitle = "";
    private ImageView constantValueStop;
    private LinearLayout constantValueStop_layout;
    private ImageView constantValueStop_separator;
    private ImageView psuHandling;
    private LinearLayout amountControl_layout;
    private ImageView amountControl;
    private ImageView amountControl_separator;
    /**
     * Heading of the advanced fault section. It is visible only when at least one advanced row was
     * shown by the latest broadcast.
     */
    private LinearLayout advanced_info_title;
    private ImageView advanced_info_title_separator;
    private ImageView timerControl;
    private LinearLayout timerControl_layout;
    private ImageView timerControl_separator;
    /**
     * Lamp for the Bluetooth communication error. The field name starts with a capital letter and
     * is bound from bluetoothCommError_led.
     */
    private ImageView BluetoothCommError;
    /**
     * Lamp driven by the "pumpscannerSpeedControl" extra. It sits in the pump_off row, and its
     * dialog takes its title from sw_switch_off_led_label.
     */
    private ImageView pumpscannerSpeedControl;
    private ImageView pressureControl;
    private LinearLayout pressure_LED_layout;
    private ImageView pressure_LED_separator;
    private LinearLayout well_dry_layout;
    private ImageView well_dry_separator;
    private LinearLayout tank_full_layout;
    private ImageView tank_full_separator;
    private ImageView actualWellDry;
    private ImageView actualTankFull;
    private ImageView actualWaterDetect;
    /**
     * Heading of the pump-off reason section. It is visible only when the latest broadcast set at
     * least one of that section's reasons to 1.
     */
    private LinearLayout pump_off_reason_title;
    private ImageView pump_off_title_separator;
    private LinearLayout pump_off_layout;
    private ImageView pump_off_separator;
    /**
     * Irradiation-limit lamp. onCreate forces the lamp view visible, while the receiver shows or
     * hides the surrounding sun_sensor row from the "actualIrrlimit" extra.
     */
    private ImageView actualIrrUnderLimit;
    private ImageView actualPSUIrrUnderLimit;

    /**
     * Formatter for every value and every label unit on this screen. It is built once in onCreate
     * from the settingsUseUsUnits preference, so a units change applies only when the screen is
     * created again.
     */
    private Output output;
    /**
     * Profile for the current pump number. The receiver reloads it on every broadcast, and it may
     * be null; then the subtitle is blank and the pump-type rule for the TDH label is skipped.
     */
    private PumpDatabase pumpDatabase;
    /**
     * Edit field used only as a focus target. requestFocus is called on it whenever a status row
     * appears for the first time since it was last hidden.
     */
    private EditText dummyText;
    /**
     * Shared settings from DeviceSettings.getInstance. The receiver reads every flag and offset
     * from it again on each broadcast, so changed settings show up in the next update.
     */
    private DeviceSettings deviceSettings;
    /**
     * Subtitle next to the pump name. It is filled in onCreate and rewritten by every broadcast
     * that has a non-zero pump number.
     */
    private TextView titleAddTextView;
    /**
     * Edge flags, one per status row, all starting true. Showing a row clears its flag and
     * requests focus; hiding the row sets the flag again. Example: extras 1, 1, 0, 1 on four
     * broadcasts request focus on the first and fourth only.
     */
    private boolean wellDryFlag = true;
    private boolean tankfullFlag = true;
    private boolean waterDetectFlag = true;
    private boolean pumpOffFlag = true;
    private boolean timerFlag = true;
    private boolean sunSensorFlag = true;
    private boolean psuSunSensorFlag = true;
    private boolean amountFlag = true;
    private boolean minSpeedFlag = true;
    private boolean pressureFlag = true;
    private boolean constantVlaueFlag = true;
    private boolean psuHandlingFlag = true;
    private boolean analogInput1outRangeFlag = true;
    private boolean analogInput2outRangeFlag = true;
    private boolean analogInput1outRangeHintFlag = true;
    private boolean analogInput2outRangeHintFlag = true;
    private boolean overtemperatureFlag = true;
    private boolean igbtOvertempFlag = true;
    private boolean mpptOverTempFlag = true;
    private boolean psuOverTempFlag = true;
    private boolean psuNotReadyFlag = true;
    private boolean psuPhaseMissingFlag = true;
    private boolean psuWeakGridFlag = true;
    private boolean mpptWrongVoltageFlag = true;
    private boolean psuPermanentlyOffFlag = true;
    private boolean internalCommErrorPsuFlag = true;
    private boolean internalCommErrorMpptFlag = true;
    private boolean internalCommErrorBtFlag = true;
    private boolean psuExtTempSensorFlag = true;
    private boolean psuIntTempSensorFlag = true;
    private boolean igbtOverCurrentFlag = true;
    private boolean mpptOverCurrentFlag = true;
    private boolean mpptLedCommErrorFlag = true;
    private boolean mpptTempSensorFlag = true;
    private boolean pwmOverCurrentShutDownFlag = true;
    private boolean voltageMeasurementMismatchFlag = true;
    private boolean mpptOverCurrentShutDownFlag = true;
    private boolean intPowerSupplyFaultFlag = true;
    private boolean acCurrentSensorFaultFlag = true;
    private boolean motorPhaseDisconnectedFlag = true;
    private boolean pwmBoardFaultFlag = true;
    private boolean pwmCommErrorFlag = true;
    private boolean powerStageErrorFlag = true;
    private boolean dcCurrentSensorErrorFlag = true;
    private boolean extFanErrorFlag = true;
    private boolean intFanErrorFlag = true;

    /**
     * Dialog message for the IGBT close-request lamp. It holds a bullet list while the lamp is
     * green and a single plain string while the lamp is inactive.
     */
    private String psuIgbtCloseRequestTitle = "";
    /**
     * Dialog message for the IGBT closed lamp. It follows the same two forms as
     * psuIgbtCloseRequestTitle, but uses its own strings.
     */
    private String psuIgbtClosedTitle = "";
    /**
     * Back button handler. finish ends the activity, and onDestroy then unregisters both
     * receivers.
     */
    private final View.OnClickListener backOnClickListener = view -> finish();

    // Closes the screen as soon as the device reports it is offline or the status can't be read
    private final BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A Bundle without the "onlineStatus" key returns false from getBoolean, so a
                // status broadcast without that key also closes the screen.
                boolean connectStatus = Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus");

                if (!connectStatus) finish();
            }
            catch (Exception e) {
                // Any exception here, including the NullPointerException from a broadcast with no
                // extras, ends the activity the same way an offline report does.
                finish();
            }
        }
    };

    /**
     * Rewrites the screen from one "actualData" broadcast: values and labels first, then the
     * pump-off lamps and their heading, then the advanced faults and their heading. Each extra is
     * read separately, and a missing key reads as 0 by Bundle's defaults, so a lamp whose key is
     * absent shows inactive.
     */
    private final BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A pump number of 0 skips the whole update, so every field keeps its previous text
            // and no row changes visibility.
            if (deviceSettings.getPumpNo() != 0) {
                // The profile is looked up again on every broadcast, so the subtitle and the flow
                // rule follow a change of pump number without reopening the screen.
                pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
                boolean flowtrue = false;
                // flowtrue is set for profiles whose states string equals "15", compared
                // case-insensitively. A null profile leaves it false.
                if (pumpDatabase != null && pumpDatabase.getStates().equalsIgnoreCase("15")) {
                    flowtrue = true;
                }
                if (pumpDatabase != null) {
                    // The subtitle joins controller, type and pump as controller, a space, type, a
                    // hyphen and pump. A missing profile blanks it instead of keeping the old
                    // text.
                    titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
                } else {
                    titleAddTextView.setText("");
                }

                // Objects.requireNonNull throws on a broadcast without extras. Every later read
                // calls intent.getExtras() again without a check and relies on this first call
                // having passed.
                actualPower.setText(output.outputString(Objects.requireNonNull(intent.getExtras()).getDouble("actualPower"), Output.ValueType.POWER, true, false));
                // Flow choice: with flowtrue and no flow meter, only pump 193 shows the value and
                // every other pump shows a dash. A flow meter or a non-matching profile always
                // shows the value. Example: states "15", no meter and pump 12 give "-".
                if (flowtrue && !deviceSettings.isFlowMeterFlag()) {
                    if (deviceSettings.getPumpNo() == 193) {
                        actualFlow.setText(output.outputString(intent.getExtras().getDouble("actualFlow"), Output.ValueType.FLOW_RATE, true, false));
                    } else {
                        actualFlow.setText("-");
                    }
                } else {
                    actualFlow.setText(output.outputString(intent.getExtras().getDouble("actualFlow"), Output.ValueType.FLOW_RATE, true, false));
                }
                actualVoltage.setText(output.outputString(intent.getExtras().getDouble("actualVoltage"), Output.ValueType.VOLTAGE_DC, true, false));
                actualSpeed.setText(output.outputString(intent.getExtras().getDouble("actualRpm"), Output.ValueType.PSK2_SPEED, true, false));
                actualInputCurrent.setText(output.outputString(intent.getExtras().getDouble("actualInputCurrent"), Output.ValueType.CURRENT_DC, true, false));

                // The comparison is an exact double equality, so only a reading of exactly -40
                // becomes a dash; -40.1 is formatted as a temperature.
                if (intent.getExtras().getDouble("actualPcbTemperature") == -40) {
                    actualPcbTemperature.setText("-");
                } else {
                    actualPcbTemperature.setText(output.outputString(intent.getExtras().getDouble("actualPcbTemperature"), Output.ValueType.TEMPERATURE, true, false));
                }

                // WLM mode: the label's bracket uses LENGTH_HEAD, and the value is input 1 plus
                // the first DM offset. Example: input 3.0 with offset 0.5 is shown as 3.5 through
                // LENGTH_HEAD.
                if (deviceSettings.isPressureWLMFlag()) {
                    actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " 1 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
                    actualPressure.setText(output.outputString((intent.getExtras().getDouble("actualAnalogInput1") + deviceSettings.getDMAnalogInput1Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                } else {
                    // In pressure mode the label keeps its PRESSURE bracket even when no sensor is
                    // configured; only the value turns into a dash.
                    actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " 1 [" + output.outputString(0, Output.ValueType.PRESSURE, false, true) + "]");
                    if (deviceSettings.isPressureSensorFlag()) {
                        actualPressure.setText(output.outputString(intent.getExtras().getDouble("actualAnalogInput1"), Output.ValueType.PRESSURE, true, false));
                    } else {
                        actualPressure.setText("-");
                    }
                }

                // Same three-way choice for input 2, using the second WLM flag, the second sensor
                // flag and the second DM offset.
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

                // Two pressure sensors and no WLM: raw inputs combined and typed PRESSURE_PRECISE.
                // When exactly one input is WLM, neither branch runs and the combined text stays
                // unchanged; onCreate hides that row for those setups.
                if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                    // Both blocks below can run in one broadcast. When pressure control and a
                    // constant pressure setting both apply, the constant value source is written
                    // last and is what shows.
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        // The stored index selects a Global.source constant by ordinal. An index
                        // outside the enum throws ArrayIndexOutOfBoundsException, and a constant
                        // without a case leaves the text unchanged. Example: inputs 5.0 and 2.0
                        // give 3.0, -3.0 and 7.0 for the three cases.
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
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
                    // The constant value source is used only for the CONSTANT_PRESSURE and
                    // CONSTANT_STOP_PRESSURE settings, compared by ordinal with the stored
                    // integer.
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
                    // Two level inputs: each input gets its own DM offset before combining, and
                    // the result is typed LENGTH_HEAD. Example: inputs 5.0 and 2.0 with offsets
                    // 0.5 and 0.2 give 5.5 - 2.2 = 3.3 for INPUT_1_MINUS_2.
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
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
                    // The constant value source is again applied after the pressure control
                    // source, so it overrides it, as in the pressure branch above.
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
                // TDH label suffix, with later rules winning: types HR, AHR, AHRE, HRE, SHRE and
                // BOOST get calculated and other types get fixed; a flow meter forces calculated;
                // a TDH override on either input forces measured. With no profile and neither
                // flag, the label keeps its old text.
                if (pumpDatabase != null) {
                    // The type match uses equals, which is case-sensitive, so "hr" counts as a
                    // fixed type. A null pump type would throw a NullPointerException here.
                    if (pumpDatabase.getPumpType().equals("HR") || pumpDatabase.getPumpType().equals("AHR") || pumpDatabase.getPumpType().equals("AHRE") || pumpDatabase.getPumpType().equals("HRE") || pumpDatabase.getPumpType().equals("SHRE") || pumpDatabase.getPumpType().equals("BOOST")) {
                        actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
                    } else {
                        actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_tdh_fixed) + ")");
                    }
                }
                if (deviceSettings.isFlowMeterFlag()) {
                    actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
                }

                if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                    actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");
                }
                // The TDH value always comes from the actualTdh extra; only the label suffix
                // depends on the rules above.
                actualTdh.setText(output.outputString(intent.getExtras().getDouble("actualTdh"), Output.ValueType.LENGTH_HEAD, true, false));

                actualIrradiation.setText(output.outputString(intent.getExtras().getDouble("actualIrradiation"), Output.ValueType.WATTPERSQM, true, false));

                // Cooling temperature uses -20 as its dash value, not the -40 used for the PCB
                // reading.
                if (intent.getExtras().getDouble("actualCoolTemperature") == -20) {
                    actualCoolingTemperature.setText("-");
                } else {
                    actualCoolingTemperature.setText(output.outputString(intent.getExtras().getDouble("actualCoolTemperature"), Output.ValueType.TEMPERATURE, true, false));
                }

                actualPsuVoltL1.setText(output.outputString(intent.getExtras().getDouble("actualPsuVoltL1"), Output.ValueType.VOLTAGE_DC, true, false));
                actualPsuVoltL2.setText(output.outputString(intent.getExtras().getDouble("actualPsuVoltL2"), Output.ValueType.VOLTAGE_DC, true, false));
                actualPsuVoltL3.setText(output.outputString(intent.getExtras().getDouble("actualPsuVoltL3"), Output.ValueType.VOLTAGE_DC, true, false));

                // Grid frequency goes through PSK2_SPEED, the same value type as motor speed, and
                // matches the bracket built for its label in onCreate.
                actualPsuGridFreq.setText(output.outputString(intent.getExtras().getDouble("actualPsuGridFreq"), Output.ValueType.PSK2_SPEED, true, false));
                // PSU PCB temperature shows a dash for exactly -40, the same rule as the
                // controller PCB reading.
                if (intent.getExtras().getDouble("actualPsuPcbTemp") == -40) {
                    actualPsuPcbTemp.setText("-");
                } else {
                    actualPsuPcbTemp.setText(output.outputString(intent.getExtras().getDouble("actualPsuPcbTemp"), Output.ValueType.TEMPERATURE, true, false));
                }

                // PSU cooling temperature shows a dash for exactly -20, the same rule as the
                // controller cooling reading.
                if (intent.getExtras().getDouble("actualPsuCoolTemp") == -20) {
                    actualPsuCoolTemp.setText("-");
                } else {
                    actualPsuCoolTemp.setText(output.outputString(intent.getExtras().getDouble("actualPsuCoolTemp"), Output.ValueType.TEMPERATURE, true, false));
                }

                // PWM temperature shows a dash for exactly -50. It is written even when its row is
                // hidden for controllers that are not high-power.
                if (intent.getExtras().getDouble("actualPwmTemp") == -50) {
                    actualPwmTemp.setText("-");
                } else {
                    actualPwmTemp.setText(output.outputString(intent.getExtras().getDouble("actualPwmTemp"), Output.ValueType.TEMPERATURE, true, false));
                }

                // Only the value 1 lights the lamp; 0, a missing key or any other integer shows it
                // inactive. The dialog message changes in the same step, so a later tap explains
                // the state just shown.
                if (intent.getExtras().getInt("actualSystemOn") == 1) {
                    actualSystemOn.setImageResource(R.drawable.led_green);
                    systemOnTitle = getString(R.string.actual_system_on_title);
                } else {
                    actualSystemOn.setImageResource(R.drawable.led_inactive);
                    systemOnTitle = getString(R.string.actual_system_off_title);
                }

                // Same rule for the pump lamp, with pumpOnTitle following the lamp state.
                if (intent.getExtras().getInt("actualPumpOn") == 1) {
                    actualPumpOn.setImageResource(R.drawable.led_green);
                    pumpOnTitle = getString(R.string.actual_pump_on_title);
                } else {
                    actualPumpOn.setImageResource(R.drawable.led_inactive);
                    pumpOnTitle = getString(R.string.actual_pump_off_title);
                }

                // The binary output row is removed from the layout when the output is inactive. It
                // neither sets pump_acc_flag nor moves focus.
                if (intent.getExtras().getInt("binaryOutputActive") == 1) {
                    binaryOutputActive.setImageResource(R.drawable.led_green);
                    actual_binary_output_layout.setVisibility(View.VISIBLE);
                    actual_binary_output_separator.setVisibility(View.VISIBLE);

                } else {
                    binaryOutputActive.setImageResource(R.drawable.led_inactive);
                    actual_binary_output_layout.setVisibility(View.GONE);
                    actual_binary_output_separator.setVisibility(View.GONE);
                }

                // A green close-request lamp gets a three-item bullet message; an inactive one
                // gets the single actual_igbt_6 string.
                if (intent.getExtras().getInt("psuIgbtCloseRequest") == 1) {
                    psuIgbtCloseRequest.setImageResource(R.drawable.led_green);
                    psuIgbtCloseRequestTitle = "• " + getString(R.string.actual_igbt_1) + "\n• " + getString(R.string.actual_igbt_2) + "\n• " + getString(R.string.actual_igbt_3);
                } else {
                    psuIgbtCloseRequest.setImageResource(R.drawable.led_inactive);
                    psuIgbtCloseRequestTitle = getString(R.string.actual_igbt_6);
                }

                // The closed lamp's bullet list ends with actual_igbt_3, the same last item as the
                // close-request list; the inactive form uses actual_igbt_7.
                if (intent.getExtras().getInt("psuIgbtClosed") == 1) {
                    psuIgbtClosed.setImageResource(R.drawable.led_green);
                    psuIgbtClosedTitle = "• " + getString(R.string.actual_igbt_4) + "\n• " + getString(R.string.actual_igbt_5) + "\n• " + getString(R.string.actual_igbt_3);
                } else {
                    psuIgbtClosed.setImageResource(R.drawable.led_inactive);
                    psuIgbtClosedTitle = getString(R.string.actual_igbt_7);
                }

                // true once any pump-off reason is shown; controls the section title
                boolean pump_acc_flag = false;

                // Well dry counts only while the system extra is also 1. With the system off, the
                // row is hidden and wellDryFlag is reset even when the well-dry extra is 1.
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
                    // Hiding the row resets wellDryFlag, so the next time the reason appears,
                    // focus is requested again.
                    actualWellDry.setImageResource(R.drawable.led_inactive);
                    well_dry_layout.setVisibility(View.GONE);
                    well_dry_separator.setVisibility(View.GONE);
                    wellDryFlag = true;
                }

                // Tank full uses the same system-on condition as well dry, and its own
                // tankfullFlag for the focus edge.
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

                // Water detection, and every reason after it, lights without any check of the
                // system extra.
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


                // The "pumpscannerSpeedControl" extra drives the pump_off row and pumpOffFlag; the
                // field names differ from the key.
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


                // Every remaining reason follows the same steps: red lamp, row and separator
                // shown, pump_acc_flag set, and focus requested on the first appearance only.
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


                // The "actualIrrlimit" extra drives the sun_sensor row. The PSU variant below has
                // its own key "actualPSUIrrlimit", its own row and its own flag.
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


                // PSU irradiation limit drives the psu_sunswitch row; its dialog reuses the three
                // sun sensor strings of the irradiation limit dialog.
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


                // Amount control reason, driven by the "amountControl" extra and tracked by
                // amountFlag.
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


                // "minSpeedWaitFlag" is a key in the broadcast. It is separate from the field
                // minSpeedFlag, which only tracks the focus edge for this row.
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

                // The "actualPressureControl" extra drives the pressure_LED row, and its dialog
                // takes its title from level_switch_led_label.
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


                // Constant value stop reason. Its edge flag is the field constantVlaueFlag,
                // spelled as it stands.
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

                // PSU handling reason, the last one that can set pump_acc_flag.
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

                // The heading shows when any of the twelve reasons above was 1 in this broadcast
                // and hides otherwise, so the section never shows a heading over zero rows. The
                // binary output row does not count.
                if (pump_acc_flag) {
                    pump_off_reason_title.setVisibility(View.VISIBLE);
                    pump_off_title_separator.setVisibility(View.VISIBLE);
                } else {
                    pump_off_reason_title.setVisibility(View.GONE);
                    pump_off_title_separator.setVisibility(View.GONE);
                }


                // true once any advanced fault is shown; controls the advanced info title
                boolean io_status_acc_flag = false;
                // Out-of-range faults for each analog input light red. The two hint rows after
                // them light amber, but otherwise behave the same, including the heading and
                // focus.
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

                // Hints use led_amber instead of led_red, yet a hint alone still makes the
                // advanced heading visible.
                if (intent.getExtras().getInt("analogInput1outRangeHint") == 1) {
                    io_status_acc_flag = true;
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

                // The "psuChargingFailed" extra drives the psu_not_ready row and psuNotReadyFlag;
                // its dialog uses the psu_not_ready label as its title.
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

                // The "BluetoothCommError" extra drives the internalCommErrorBt row, bound in
                // onCreate from the bluetoothCommError ids.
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
                // IGBT overcurrent row. Its dialog combines two IGBT overcurrent strings with
                // actual_short_cable_2.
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

                // The "mpptTempSensorError" extra uses the edge flag mpptTempSensorFlag, whose
                // name does not match the key.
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
                // other types the receiver never touches them: they keep their current visibility,
                // and their flags are not reset.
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

                    // Voltage measurement mismatch drives the voltage_mismatch row; the key
                    // carries the "actual" prefix used throughout this block.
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


                    // The "actualAcCurrentSensorOffsetFault" extra drives the
                    // ac_current_sensor_fault row and acCurrentSensorFaultFlag.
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


                    // Motor phase disconnect row. Like every row in this block, it counts toward
                    // the advanced heading only on high-power controllers.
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


                // This check runs after the high-power block, so those faults make the heading
                // visible only on high-power controllers.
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

	/**
	 * Sets the screen up in order: layout, settings and formatter, receivers, views and labels,
	 * row bindings, role-based visibility, then demo values. The receivers are registered before
	 * the views are bound; onReceive runs on the main thread, so no broadcast is handled until
	 * onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actual_psk2a);

		// Launch extras. They are read only at the end for the demo check, where a null Bundle
		// makes requireNonNull throw.
		Bundle bundle = getIntent().getExtras();

		// The receivers read from this same shared instance, so settings seen here and in later
		// broadcasts come from one object.
		deviceSettings = DeviceSettings.getInstance();
		SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
		// The first argument comes from the settingsUseUsUnits preference, false when unset. Every
		// label bracket and every value on the screen goes through this one instance.
		output = new Output(preferencesHelper.getBoolean("settingsUseUsUnits", false), false);

		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("onlineStatus");
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside this app. onDestroy
			// must unregister this receiver.
			ContextCompat.registerReceiver(this, connectStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("actualData");
			// The data receiver is registered with the same not-exported flag and is unregistered
			// with the status receiver in onDestroy.
			ContextCompat.registerReceiver(this, actualDataReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}

		TextView titleTextView = (TextView) findViewById(R.id.title_tv);
		titleAddTextView = (TextView) findViewById(R.id.title_add_tv);

		// The main title is the configured pump name. The subtitle repeats the receiver's profile
		// lookup so it is filled before the first broadcast arrives.
		titleTextView.setText(deviceSettings.getPumpName());
		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
		if (pumpDatabase != null)
			titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
		else
			titleAddTextView.setText("");

		// Container for the values section. Its visibility is decided further down from the stored
		// user role.
		LinearLayout role_act_values_view;
		role_act_values_view = (LinearLayout) findViewById(R.id.role_act_values_view);

		actualVoltage = (TextView) findViewById(R.id.voltage_value);
		actualPower = (TextView) findViewById(R.id.power_value);
		actualTdh = (TextView) findViewById(R.id.tdh_value);
		actualInputCurrent = (TextView) findViewById(R.id.inputcurrent_value);
		actualSpeed = (TextView) findViewById(R.id.speed_value);
		actualFlow = (TextView) findViewById(R.id.flow_value);
		actualPressure = (TextView) findViewById(R.id.pressure_value);
    actualPressure2 = (TextView) findViewById(R.id.pressure_value2);
		actualDiffPressure = (TextView) findViewById(R.id.diff_pressure_value);
		actualCableLoss = (TextView) findViewById(R.id.cableloss_value);
		actualPcbTemperature = (TextView) findViewById(R.id.pcb_temperature_value);
		actualCoolingTemperature = (TextView) findViewById(R.id.cooling_temperature_value);
		actualIrradiation = (TextView) findViewById(R.id.act_irradiation_value);

		actualPsuVoltL1 = (TextView) findViewById(R.id.voltage_l1_value);
		actualPsuVoltL2 = (TextView) findViewById(R.id.voltage_l2_value);
		actualPsuVoltL3 = (TextView) findViewById(R.id.voltage_l3_value);
		actualPsuGridFreq = (TextView) findViewById(R.id.grid_freq_value);
		actualPsuCoolTemp = (TextView) findViewById(R.id.psu_cool_temp_value);
		actualPsuPcbTemp = (TextView) findViewById(R.id.psu_pcb_temp_value);

		TextView power_label = (TextView) findViewById(R.id.power_label);
		TextView flow_label = (TextView) findViewById(R.id.flow_label);
		TextView voltage_label = (TextView) findViewById(R.id.voltage_label);
		TextView speed_label = (TextView) findViewById(R.id.speed_label);
		TextView inputcurrent_label = (TextView) findViewById(R.id.inputcurrent_label);
		TextView pcb_temperature_label = (TextView) findViewById(R.id.pcb_temperature_label);
		actualPressureLabel = (TextView) findViewById(R.id.pressure_label);
    actualPressureLabel2 = (TextView) findViewById(R.id.pressure_label2);
		actualDiffPressureLabel = (TextView) findViewById(R.id.diff_pressure_label);
    // Initial pressure labels, built the same way the receiver rebuilds them on each broadcast.
    if(deviceSettings.isPressureWLMFlag())
		actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " 1 [" + output.outputString(0., Output.ValueType.LENGTH_HEAD, false, true) + "]");
    else actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " 1 [" + output.outputString(0., Output.ValueType.PRESSURE, false, true) + "]");

    if(deviceSettings.isPressureWLMFlag2())
      actualPressureLabel2.setText(getString(R.string.actual_pressure_wlm) + " 2 [" + output.outputString(0., Output.ValueType.LENGTH_HEAD, false, true) + "]");
    else actualPressureLabel2.setText(getString(R.string.actual_pressure_sensor) + " 2 [" + output.outputString(0., Output.ValueType.PRESSURE, false, true) + "]");

		LinearLayout linear_layout_differential_sensor = (LinearLayout) findViewById(R.id.linear_layout_differential_sensor);
		ImageView line_differential_sensor = (ImageView) findViewById(R.id.line_differential_sensor);
		LinearLayout linear_layout_separator_differential_sensor = (LinearLayout) findViewById(R.id.linear_layout_separator_differential_sensor);
    // The combined row shows only when both inputs are pressure sensors or both are level inputs;
    // mixed setups hide it. The label's bracket uses PRESSURE_PRECISE or LENGTH_HEAD to match the
    // receiver's value type.
    if(deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag()
      && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2())
    {
			linear_layout_differential_sensor.setVisibility(View.VISIBLE);
			linear_layout_separator_differential_sensor.setVisibility(View.VISIBLE);
			actualDiffPressureLabel.setText(getString(R.string.actual_pressure_calc) + " [" + output.outputString(0., PRESSURE_PRECISE, false, true) + "]");
    }
    else if(deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag()
      && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2())
    {
      linear_layout_differential_sensor.setVisibility(View.VISIBLE);
      linear_layout_separator_differential_sensor.setVisibility(View.VISIBLE);
      actualDiffPressureLabel.setText(getString(R.string.actual_level_calc) + " [" + output.outputString(0., Output.ValueType.LENGTH_HEAD, false, true) + "]");
    }
		else {
			linear_layout_differential_sensor.setVisibility(View.GONE);
			linear_layout_separator_differential_sensor.setVisibility(View.GONE);
		}

		// The PWM temperature row appears only for high-power controller types, the same test the
		// receiver uses for its high-power fault block.
		LinearLayout linear_layout_pwm_temp = (LinearLayout) findViewById(R.id.linear_layout_pwm_temp);
		if (Constant.isHighPowerControllerType(deviceSettings.getControllerType()))
			linear_layout_pwm_temp.setVisibility(View.VISIBLE);
		else
			linear_layout_pwm_temp.setVisibility(View.GONE);

		actualPwmTemp = (TextView) findViewById(R.id.pwm_temp_value);
		TextView pwm_temp_label = (TextView) findViewById(R.id.pwm_temp_label);
		// The PWM label is built for every controller type, even when its row is hidden.
		pwm_temp_label.setText(getString(R.string.actual_pwm_temp) + " [" + output.outputString(0., Output.ValueType.TEMPERATURE, false, true) + "]");

		// The line_differential_sensor divider hides only when both the combined row and the PWM
		// row are hidden. Example: a low-power controller with one WLM input hides both rows and
		// the divider.
		if ((linear_layout_differential_sensor.getVisibility() == View.GONE) && (linear_layout_pwm_temp.getVisibility() == View.GONE))
			line_differential_sensor.setVisibility(View.GONE);
		else
			line_differential_sensor.setVisibility(View.VISIBLE);

		TextView cableloss_label = (TextView) findViewById(R.id.cableloss_label);
		actualTdhLabel = (TextView) findViewById(R.id.tdh_label);
		TextView act_irradiation_label = (TextView) findViewById(R.id.act_irradiation_label);
		TextView cooling_temperature_label = (TextView) findViewById(R.id.cooling_temperature_label);

		TextView psu_v1_label = (TextView) findViewById(R.id.voltage_l1_label);
		TextView psu_v2_label = (TextView) findViewById(R.id.voltage_l2_label);
		TextView psu_v3_label = (TextView) findViewById(R.id.voltage_l3_label);
		TextView psu_grid_freq_label = (TextView) findViewById(R.id.grid_freq_label);
		TextView psu_pcb_temp_label = (TextView) findViewById(R.id.psu_pcb_temp_label);
		TextView psu_cool_temp_label = (TextView) findViewById(R.id.psu_cool_temp_label);

		// Each label adds a bracketed part from output.outputString with value 0 and the flags
		// false, true, using the same Output instance that formats the values.
		power_label.setText(getString(R.string.actual_input_power) + " [" + output.outputString(0., Output.ValueType.POWER, false, true) + "]");

		// The flow label says measured with a flow meter and calculated without one. It is set
		// only here; the receiver never updates it.
		if (deviceSettings.isFlowMeterFlag())
			flow_label.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0., Output.ValueType.FLOW_RATE, false, true) + "] (" + getString(R.string.actual_measured) + ")");
		else
			flow_label.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0., Output.ValueType.FLOW_RATE, false, true) + "] (" + getString(R.string.actual_calculated) + ")");

		voltage_label.setText(getString(R.string.actual_input_voltage) + " [" + output.outputString(0., VOLTAGE_DC, false, true) + "]");
		// This speed label uses ROTATIONAL_SPEED, but a later line sets it again with
		// actual_motor_speed2 and PSK2_SPEED, so that later text is what shows.
		speed_label.setText(getString(R.string.actual_motor_speed) + " [" + output.outputString(0., Output.ValueType.ROTATIONAL_SPEED, false, true) + "]");
		inputcurrent_label.setText(getString(R.string.actual_input_current) + " [" + output.outputString(0., CURRENT_DC, false, true) + "]");
		pcb_temperature_label.setText(getString(R.string.actual_controller_temp) + " [" + output.outputString(0., TEMPERATURE, false, true) + "]");
		cableloss_label.setText(getString(R.string.actual_cable_loss) + " [" + output.outputString(0., Output.ValueType.PERCENTAGE, false, true) + "]");

		// Initial TDH label, following the same override order as the receiver: pump type first,
		// then flow meter, then the pressure TDH override.
		if (pumpDatabase != null) {
			if (pumpDatabase.getPumpType().equals("HR") || pumpDatabase.getPumpType().equals("AHR") ||
				 pumpDatabase.getPumpType().equals("AHRE") || pumpDatabase.getPumpType().equals("HRE") ||
				 pumpDatabase.getPumpType().equals("SHRE") || pumpDatabase.getPumpType().equals("BOOST"))
				actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0., LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
			else {
				actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0., LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_tdh_fixed) + ")");
			}
		}
		if (deviceSettings.isFlowMeterFlag())
      actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0., LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");

		if (deviceSettings.isPressureTDHOverrideFlag()
			|| deviceSettings.isPressureTDHOverrideFlag2())
			actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0., LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");

		act_irradiation_label.setText(getString(R.string.actual_irradiation) + " [" + output.outputString(0., Output.ValueType.WATTPERSQM, false, true) + "]");
		cooling_temperature_label.setText(getString(R.string.actual_heatsink_temp) + " [" + output.outputString(0., TEMPERATURE, false, true) + "]");

		psu_v1_label.setText(getString(R.string.actual_psu_v1) + " [" + output.outputString(0., VOLTAGE_DC, false, true) + "]");
		psu_v2_label.setText(getString(R.string.actual_psu_v2) + " [" + output.outputString(0., VOLTAGE_DC, false, true) + "]");
		psu_v3_label.setText(getString(R.string.actual_psu_v3) + " [" + output.outputString(0., VOLTAGE_DC, false, true) + "]");
		psu_grid_freq_label.setText(getString(R.string.actual_psu_grid_freq) + " [" + output.outputString(0., PSK2_SPEED, false, true) + "]");
		psu_pcb_temp_label.setText(getString(R.string.actual_psu_pcb_temp) + " [" + output.outputString(0., TEMPERATURE, false, true) + "]");
		psu_cool_temp_label.setText(getString(R.string.actual_psu_cooling_temp) + " [" + output.outputString(0., TEMPERATURE, false, true) + "]");

		LinearLayout linear_layout_irr_cool = (LinearLayout) findViewById(R.id.linear_layout_irr_cool);
		LinearLayout psu_1_layout = (LinearLayout) findViewById(R.id.psu_1_layout);
		LinearLayout psu_2_layout = (LinearLayout) findViewById(R.id.psu_2_layout);
		LinearLayout psu_3_layout = (LinearLayout) findViewById(R.id.psu_3_layout);
		TextView irr_under_limit_label = (TextView) findViewById(R.id.irr_under_limit_label);

		pump_off_reason_title = (LinearLayout) findViewById(R.id.pump_off_title);
		pump_off_title_separator = (ImageView) findViewById(R.id.pump_off_title_separator);

		advanced_info_title = (LinearLayout) findViewById(R.id.advanced_title);
		advanced_info_title_separator = (ImageView) findViewById(R.id.advanced_title_separator);

		// Dialog messages start in their on or active form, so a tap before the first broadcast
		// shows those texts; the receiver replaces them afterwards.
		systemOnTitle = getString(R.string.actual_system_on_title);
		pumpOnTitle = getString(R.string.actual_pump_on_title);
		psuIgbtCloseRequestTitle = "\u2022 "+getString(R.string.actual_igbt_1)+"\n"+"\u2022 "+getString(R.string.actual_igbt_2)+"\n"+"\u2022 "+getString(R.string.actual_igbt_3);
		psuIgbtClosedTitle = "\u2022 "+getString(R.string.actual_igbt_4)+"\n"+"\u2022 "+getString(R.string.actual_igbt_5)+"\n"+"\u2022 "+getString(R.string.actual_igbt_3);

		// Row bindings for every status row. They must be assigned before any broadcast is
		// handled, and that holds because delivery waits until onCreate returns.
		actual_binary_output_layout = (LinearLayout) findViewById(R.id.actual_binary_output_layout);
		actual_binary_output_separator = (ImageView) findViewById(R.id.actual_binary_output_separator);

		well_dry_layout = (LinearLayout) findViewById(R.id.well_dry_layout);
		well_dry_separator = (ImageView) findViewById(R.id.well_dry_separator);

		tank_full_layout = (LinearLayout) findViewById(R.id.tank_full_layout);
		tank_full_separator = (ImageView) findViewById(R.id.tank_full_separator);

		water_detect_layout = (LinearLayout) findViewById(R.id.water_detect_layout);
		water_detect_separator = (ImageView) findViewById(R.id.water_detect_separator);

		pump_off_layout = (LinearLayout) findViewById(R.id.pump_off_layout);
		pump_off_separator = (ImageView) findViewById(R.id.pump_off_separator);

		// Bound without casts; findViewById infers the target field type.
		timerControl_layout = findViewById(R.id.timerControl_layout);
		timerControl_separator = findViewById(R.id.timerControl_separator);

		sun_sensor_layout = (LinearLayout) findViewById(R.id.sun_sensor_layout);
		sun_sensor_separator = (ImageView) findViewById(R.id.sun_sensor_separator);

		psu_sunswitch_layout = (LinearLayout) findViewById(R.id.psu_sunswitch_layout);
		psu_sunswitch_separator = (ImageView) findViewById(R.id.psu_sunswitch_separator);

		amountControl_layout = (LinearLayout) findViewById(R.id.amountControl_layout);
		amountControl_separator = (ImageView) findViewById(R.id.amountControl_separator);

		min_speed_wait_layout = (LinearLayout) findViewById(R.id.min_speed_wait_layout);
		min_speed_wait_separator = (ImageView) findViewById(R.id.min_speed_wait_separator);

		pressure_LED_layout = (LinearLayout) findViewById(R.id.pressure_LED_layout);
		pressure_LED_separator = (ImageView) findViewById(R.id.pressure_LED_separator);

		constantValueStop_layout = (LinearLayout) findViewById(R.id.constantValueStop_layout);
		constantValueStop_separator = (ImageView) findViewById(R.id.constantValueStop_separator);

		psuHandling_layout = (LinearLayout) findViewById(R.id.psuHandling_layout);
		psuHandling_separator = (ImageView) findViewById(R.id.psuHandling_separator);

		analogInput1outRange_layout = (LinearLayout) findViewById(R.id.analogInput1outRange_layout);
		analogInput1outRange_separator = (ImageView) findViewById(R.id.analogInput1outRange_separator);

		analogInput2outRange_layout = (LinearLayout) findViewById(R.id.analogInput2outRange_layout);
		analogInput2outRange_separator = (ImageView) findViewById(R.id.analogInput2outRange_separator);

		analogInput1outRangeHint_layout = (LinearLayout) findViewById(R.id.analogInput1outRangeHint_layout);
		analogInput1outRangeHint_separator = (ImageView) findViewById(R.id.analogInput1outRangeHint_separator);

		analogInput2outRangeHint_layout = (LinearLayout) findViewById(R.id.analogInput2outRangeHint_layout);
		analogInput2outRangeHint_separator = (ImageView) findViewById(R.id.analogInput2outRangeHint_separator);

		overtemperature_layout = (LinearLayout) findViewById(R.id.overtemperature_layout);
		overtemperature_separator = (ImageView) findViewById(R.id.overtemperature_separator);

		igbtOvertemp_layout = (LinearLayout) findViewById(R.id.igbtOvertemp_layout);
		igbtOvertemp_separator = (ImageView) findViewById(R.id.igbtOvertemp_separator);

		mpptOverTemp_layout = (LinearLayout) findViewById(R.id.mpptOverTemp_layout);
		mpptOverTemp_separator = (ImageView) findViewById(R.id.mpptOverTemp_separator);

		psuOverTempShutDown_layout = (LinearLayout) findViewById(R.id.psuOverTempShutDown_layout);
		psuOverTempShutDown_separator = (ImageView) findViewById(R.id.psuOverTempShutDown_separator);

		psu_not_ready_layout = findViewById(R.id.psu_not_ready_layout);
		psu_not_ready_separator = findViewById(R.id.psu_not_ready_separator);

		psuPhaseMissing_layout = findViewById(R.id.psuPhaseMissing_layout);
		psuPhaseMissing_separator = findViewById(R.id.psuPhaseMissing_separator);

    psuWeakGrid_layout = (LinearLayout) findViewById(R.id.psuWeakGrid_layout);
    psuWeakGrid_separator = (ImageView) findViewById(R.id.psuWeakGrid_separator);

		mpptWrongVoltage_layout = (LinearLayout) findViewById(R.id.mpptWrongVoltage_layout);
		mpptWrongVoltage_separator = (ImageView) findViewById(R.id.mpptWrongVoltage_separator);

		// The PSU permanently-off row is bound from ids in snake_case, unlike its camelCase field
		// names.
		psuPermanentlyOff_layout = (LinearLayout) findViewById(R.id.psu_permanently_off_layout);
		psuPermanentlyOff_separator = (ImageView) findViewById(R.id.psu_permanently_off_separator);

		internalCommErrorPsu_layout = (LinearLayout) findViewById(R.id.internalCommErrorPsu_layout);
		internalCommErrorPsu_separator = (ImageView) findViewById(R.id.internalCommErrorPsu_separator);

		internalCommErrorMppt_layout = (LinearLayout) findViewById(R.id.internalCommErrorMppt_layout);
		internalCommErrorMppt_separator = (ImageView) findViewById(R.id.internalCommErrorMppt_separator);

		// The Bluetooth error row is stored in the internalCommErrorBt fields.
		internalCommErrorBt_layout = (LinearLayout) findViewById(R.id.bluetoothCommError_layout);
		internalCommErrorBt_separator = (ImageView) findViewById(R.id.bluetoothCommError_separator);


		psuExtTempSensor_layout = (LinearLayout) findViewById(R.id.psuExtTempSensor_layout);
		psuExtTempSensor_separator = (ImageView) findViewById(R.id.psuExtTempSensor_separator);

		psuIntTempSensor_layout = (LinearLayout) findViewById(R.id.psuIntTempSensor_layout);
		psuIntTempSensor_separator = (ImageView) findViewById(R.id.psuIntTempSensor_separator);

		igbtOverCurrent_layout = (LinearLayout) findViewById(R.id.igbtOverCurrent_layout);
		igbtOverCurrent_separator = (ImageView) findViewById(R.id.igbtOverCurrent_separator);

		mpptOverCurrent_layout = (LinearLayout) findViewById(R.id.mpptOverCurrent_layout);
		mpptOverCurrent_separator = (ImageView) findViewById(R.id.mpptOverCurrent_separator);
		mpptLedCommError_layout = (LinearLayout) findViewById(R.id.mpptLedCommError_layout);
		mpptLedCommError_separator = (ImageView) findViewById(R.id.mpptLedCommError_separator);

		mpptTempSensorError_layout = (LinearLayout) findViewById(R.id.mpptTempSensorError_layout);
		mpptTempSensorError_separator = (ImageView) findViewById(R.id.mpptTempSensorError_separator);

		pwm_overcurrent_shutdown_layout = (LinearLayout) findViewById(R.id.pwm_overcurrent_shutdown_layout);
		pwm_overcurrent_shutdown_separator = (ImageView) findViewById(R.id.pwm_overcurrent_shutdown_separator);
		voltage_mismatch_layout = (LinearLayout) findViewById(R.id.voltage_mismatch_layout);
		voltage_mismatch_separator = (ImageView) findViewById(R.id.voltage_mismatch_separator);
		mppt_overcurrent_shutdown_layout = (LinearLayout) findViewById(R.id.mppt_overcurrent_shutdown_layout);
		mppt_overcurrent_shutdown_separator = (ImageView) findViewById(R.id.mppt_overcurrent_shutdown_separator);
		internal_power_supply_fault_layout = (LinearLayout) findViewById(R.id.internal_power_supply_fault_layout);
		internal_power_supply_fault_separator = (ImageView) findViewById(R.id.internal_power_supply_fault_separator);
		ac_current_sensor_fault_layout = (LinearLayout) findViewById(R.id.ac_current_sensor_fault_layout);
		ac_current_sensor_fault_separator = (ImageView) findViewById(R.id.ac_current_sensor_fault_separator);
		motor_phase_disconnect_layout = (LinearLayout) findViewById(R.id.motor_phase_disconnect_layout);
		motor_phase_disconnect_separator = (ImageView) findViewById(R.id.motor_phase_disconnect_separator);
		pwm_board_fault_layout = (LinearLayout) findViewById(R.id.pwm_board_fault_layout);
		pwm_board_fault_separator = (ImageView) findViewById(R.id.pwm_board_fault_separator);
		pwm_comm_fault_layout = (LinearLayout) findViewById(R.id.pwm_comm_fault_layout);
		pwm_comm_fault_separator = (ImageView) findViewById(R.id.pwm_comm_fault_separator);
		power_stage_error_layout = (LinearLayout) findViewById(R.id.power_stage_error_layout);
		power_stage_error_separator = (ImageView) findViewById(R.id.power_stage_error_separator);
		dc_current_sensor_error_layout = (LinearLayout) findViewById(R.id.dc_current_sensor_error_layout);
		dc_current_sensor_error_separator = (ImageView) findViewById(R.id.dc_current_sensor_error_separator);
		ext_fan_error_layout = (LinearLayout) findViewById(R.id.ext_fan_error_layout);
		ext_fan_error_separator = (ImageView) findViewById(R.id.ext_fan_error_separator);
		int_fan_error_layout = (LinearLayout) findViewById(R.id.int_fan_error_layout);
		int_fan_error_separator = (ImageView) findViewById(R.id.int_fan_error_separator);

		// Lamp bindings. Several lamps come from ids named differently from their fields, such as
		// pumpscannerSpeedControl from pump_off_led and actualPSUIrrUnderLimit from
		// psu_sunswitch_led.
		actualSystemOn = (ImageView) findViewById(R.id.system_on_led);
		actualPumpOn = (ImageView) findViewById(R.id.pump_on_led);
		psuIgbtCloseRequest = (ImageView) findViewById(R.id.psuIgbtCloseRequest_led);
		psuIgbtClosed = (ImageView) findViewById(R.id.psuIgbtClosed_led);
		binaryOutputActive = (ImageView) findViewById(R.id.actual_binary_output_led);
		actualWellDry = (ImageView) findViewById(R.id.well_dry_led);
		actualTankFull = (ImageView) findViewById(R.id.tank_full_led);
		actualWaterDetect = (ImageView) findViewById(R.id.water_detect_led);
		pumpscannerSpeedControl = (ImageView) findViewById(R.id.pump_off_led);
		mpptWrongVoltage = (ImageView) findViewById(R.id.mpptWrongVoltage_led);
		timerControl = (ImageView) findViewById(R.id.timerControl_led);
		actualIrrUnderLimit = (ImageView) findViewById(R.id.irr_under_limit_led);
		actualPSUIrrUnderLimit = (ImageView) findViewById(R.id.psu_sunswitch_led);
		amountControl = (ImageView) findViewById(R.id.amountControl_led);
		min_speed_wait_led = (ImageView) findViewById(R.id.min_speed_wait_led);
		pressureControl = (ImageView) findViewById(R.id.pressure_control_led);
		constantValueStop = (ImageView) findViewById(R.id.constantValueStop_led);
		psuHandling = (ImageView) findViewById(R.id.psuHandling_led);
		analogInput1outRange = (ImageView) findViewById(R.id.analogInput1outRange_led);
		analogInput2outRange = (ImageView) findViewById(R.id.analogInput2outRange_led);
		analogInput1outRangeHint = (ImageView) findViewById(R.id.analogInput1outRangeHint_led);
		analogInput2outRangeHint = (ImageView) findViewById(R.id.analogInput2outRangeHint_led);
		actualOverTemperature = (ImageView) findViewById(R.id.overtemperature_led);
		igbtOvertemp= (ImageView) findViewById(R.id.igbtOvertemp_led);
		mpptOverTemp = (ImageView) findViewById(R.id.mpptOverTemp_led);
		psuOverTempShutDown = (ImageView) findViewById(R.id.psuOverTempShutDown_led);
		psuChargingFailed = findViewById(R.id.psuChargingFailed_led);
		psuPhaseMissing = findViewById(R.id.psuPhaseMissing_led);
		psuWeakGrid = findViewById(R.id.psuWeakGrid_led);
		psuPermanentlyOff = findViewById(R.id.psu_permanently_off_led);
		internalCommErrorPsu = (ImageView) findViewById(R.id.internalCommErrorPsu_led);
		internalCommErrorMppt = (ImageView) findViewById(R.id.internalCommErrorMppt_led);
		BluetoothCommError = (ImageView) findViewById(R.id.bluetoothCommError_led);
		psuExtTempSensor = (ImageView) findViewById(R.id.psuExtTempSensor_led);
		psuIntTempSensor = (ImageView) findViewById(R.id.psuIntTempSensor_led);
		igbtOverCurrent = (ImageView) findViewById(R.id.igbtOverCurrent_led);
		mpptOverCurrent = (ImageView) findViewById(R.id.mpptOverCurrent_led);
		mpptLedCommError = (ImageView) findViewById(R.id.mpptLedCommError_led);
		mpptTempSensorError = (ImageView) findViewById(R.id.mpptTempSensorError_led);
		pwmOverCurrentShutdown = (ImageView) findViewById(R.id.pwm_overcurrent_shutdown_led);
		voltageMeasurementMismatch = (ImageView) findViewById(R.id.voltage_mismatch_led);
		mpptOverCurrentShutdown = (ImageView) findViewById(R.id.mppt_overcurrent_shutdown_led);
		internalPowerSupplyFault = (ImageView) findViewById(R.id.internal_power_supply_fault_led);
		acCurrentSensorOffsetFault = (ImageView) findViewById(R.id.ac_current_sensor_fault_led);
		motorPhaseDisconnected = (ImageView) findViewById(R.id.motor_phase_disconnect_led);
		pwmBoardFault = (ImageView) findViewById(R.id.pwm_board_fault_led);
		pwmCommError = (ImageView) findViewById(R.id.pwm_comm_fault_led);
		powerStageError = (ImageView) findViewById(R.id.power_stage_error_led);
		dcCurrentSensorError = (ImageView) findViewById(R.id.dc_current_sensor_error_led);
		extFanError = (ImageView) findViewById(R.id.ext_fan_error_led);
		intFanError = (ImageView) findViewById(R.id.int_fan_error_led);

		Button back_button = (Button) findViewById(R.id.back_button);
		// The back button shares backOnClickListener, so pressing it leads to the same finish and
		// onDestroy path as an offline report.
		back_button.setOnClickListener(backOnClickListener);

		BaseUtils.enableButton(this, back_button);

		// The focus target is bound near the end of onCreate; no receiver can use it before then,
		// because delivery waits for onCreate to return.
		dummyText = (EditText) findViewById(R.id.dummytext);

		// User role from preferences, 5 when unset, so a missing value still shows the values
		// section.
		int userRole = preferencesHelper.getInt("userRole", 5);

		// Roles 1 to 6 show the values section; 0, 7 and any other number hide it.
		switch (userRole) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				role_act_values_view.setVisibility(View.VISIBLE);
				break;
			case 0:
			case 7:
			default:
				role_act_values_view.setVisibility(View.GONE);
				break;
		}

		// Replaces the earlier speed label with the actual_motor_speed2 text and a PSK2_SPEED
		// bracket, which matches the type the receiver uses for the speed value.
		speed_label.setText(getString(R.string.actual_motor_speed2) + " [" + output.outputString(0., Output.ValueType.PSK2_SPEED, false, true) + "]");
		// These rows and the irradiation lamp are forced visible here, and the receiver never
		// changes the visibility of these particular views.
		linear_layout_irr_cool.setVisibility(View.VISIBLE);
		irr_under_limit_label.setVisibility(View.VISIBLE);
		actualIrrUnderLimit.setVisibility(View.VISIBLE);
		psu_1_layout.setVisibility(View.VISIBLE);
		psu_2_layout.setVisibility(View.VISIBLE);
		psu_3_layout.setVisibility(View.VISIBLE);

		// demo pump: show fixed sample values
		if (Objects.requireNonNull(bundle).getInt("pump_is_demo_pump", 0) == 4) {
			// The demo branch runs only when "pump_is_demo_pump" equals 4; any other value, or a
			// missing key (read as 0), leaves the screen to the receiver.
			pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
			if (pumpDatabase != null)
				titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
			// Sample values are written once. A later broadcast with a non-zero pump number
			// overwrites them field by field.
			actualTdh.setText(output.outputString(72., LENGTH_HEAD, true, false));
			actualFlow.setText(output.outputString(33.3, FLOW_RATE, true, false));
			actualPower.setText(output.outputString(10939.5, Output.ValueType.POWER, true, false));
			actualVoltage.setText(output.outputString(585., Output.ValueType.VOLTAGE_DC, true, false));
			actualSpeed.setText(output.outputString(50., Output.ValueType.PSK2_SPEED, true, false));
			actualInputCurrent.setText(output.outputString(18.67, Output.ValueType.CURRENT_DC, true, false));
			// Demo pressures use WATER_LEVEL in WLM mode, where the receiver uses LENGTH_HEAD, and
			// PRESSURE_PRECISE otherwise, where the receiver uses PRESSURE.
			if(deviceSettings.isPressureWLMFlag())
        actualPressure.setText(output.outputString(7.2, WATER_LEVEL, true, false));
      else actualPressure.setText(output.outputString(7.2, PRESSURE_PRECISE, true, false));
      if(deviceSettings.isPressureWLMFlag2())
        actualPressure2.setText(output.outputString(4.5, WATER_LEVEL, true, false));
      else
        actualPressure2.setText(output.outputString(4.5, PRESSURE_PRECISE, true, false));
			actualCableLoss.setText(output.outputString(2.1, Output.ValueType.PERCENTAGE, true, false));
			actualPcbTemperature.setText(output.outputString(32., TEMPERATURE, true, false));
			actualCoolingTemperature.setText(output.outputString(48., TEMPERATURE, true, false));
			actualIrradiation.setText(output.outputString(856., WATTPERSQM, true, false));
			actualPsuVoltL1.setText(output.outputString(230., VOLTAGE_DC, true, false));
			actualPsuVoltL2.setText(output.outputString(230., VOLTAGE_DC, true, false));
			actualPsuVoltL3.setText(output.outputString(230., VOLTAGE_DC, true, false));
			actualPsuGridFreq.setText(output.outputString(50., Output.ValueType.PSK2_SPEED, true, false));
			actualPsuPcbTemp.setText(output.outputString(40., TEMPERATURE, true, false));
			actualPsuCoolTemp.setText(output.outputString(40., TEMPERATURE, true, false));

			// Demo lamps: system and pump green, and the listed others inactive. Rows and headings
			// keep the visibility they already had.
			actualSystemOn.setImageResource(R.drawable.led_green);
			actualPumpOn.setImageResource(R.drawable.led_green);
			binaryOutputActive.setImageResource(R.drawable.led_inactive);
			actualWellDry.setImageResource(R.drawable.led_inactive);
			actualTankFull.setImageResource(R.drawable.led_inactive);
			actualWaterDetect.setImageResource(R.drawable.led_inactive);
			actualOverTemperature.setImageResource(R.drawable.led_inactive);
			actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);
			// The demo TDH label always reads measured, overriding the pump-type and flag rules
			// applied earlier in this method.
			actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0., LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");
		}
	}

	/**
	 * Unregisters the two receivers registered in onCreate. unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered, so the registrations and
	 * these calls must stay paired one to one.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectStateReceiver);
		unregisterReceiver(actualDataReceiver);
	}

    /**
     * Shows a dialog explaining the status LED that was clicked, titled with the LED's label
     *
     * @param view -> Buttons which are LED's
     */
    // a general listener for all LEDs on this page
    public void ledOnClickListener(View view) {
        // create dialog and set positive button
        AlertDialog.Builder messageDialog = new AlertDialog.Builder(this);
        // An OK button with a null listener only dismisses the dialog.
        messageDialog.setPositiveButton(R.string.button_ok, null);

        // set message and title depending on view that was clicked
        TextView titleTextView = null;
        // Each case group lists every view of one row (lamp, layouts, label and help icon), so a
        // tap anywhere on the row gives the same dialog. titleTextView is that row's label, and
        // the message text is built when the row is tapped.
        switch (view.getId()) {
            // actual state messages
            case R.id.system_on_led:
            case R.id.system_on_led_layout:
            case R.id.system_on_led_layout_1:
            case R.id.system_on_led_layout_2:
            case R.id.system_on_led_label:
            case R.id.help_system_on_led:
                titleTextView = findViewById(R.id.system_on_led_label);
                // Shows the state-dependent message the receiver last stored, or the value seeded
                // in onCreate if no broadcast has arrived yet.
                messageDialog.setMessage(systemOnTitle);
                break;
            case R.id.pump_on_led:
            case R.id.pump_on_led_layout:
            case R.id.pump_on_led_layout_1:
            case R.id.pump_on_led_layout_2:
            case R.id.pump_on_led_label:
            case R.id.help_pump_on_led:
                titleTextView = findViewById(R.id.pump_on_led_label);
                messageDialog.setMessage(pumpOnTitle);
                break;
            case R.id.psuIgbtClosed_led:
            case R.id.psu_active_led_layout:
            case R.id.psu_active_led_layout_1:
            case R.id.psu_active_led_layout_2:
            case R.id.psu_active_led_label:
            case R.id.help_psu_active_led:
                titleTextView = findViewById(R.id.psu_active_led_label);
                // The IGBT groups also show the last stored message: a bullet list while the lamp
                // is lit, a single line while it is inactive.
                messageDialog.setMessage(psuIgbtClosedTitle);
                break;
            case R.id.psuIgbtCloseRequest_led:
            case R.id.actual_psu_active_req_layout:
            case R.id.psu_active_req_led_layout_1:
            case R.id.psu_active_req_led_layout_2:
            case R.id.psu_active_req_led_label:
            case R.id.help_psu_active_req:
                titleTextView = findViewById(R.id.psu_active_req_led_label);
                messageDialog.setMessage(psuIgbtCloseRequestTitle);
                break;
            case R.id.timerControl_led:
            case R.id.timerControl_led_layout_1:
            case R.id.timerControl_led_layout_2:
            case R.id.timerControl_layout:
            case R.id.timerControl_led_label:
            case R.id.help_timerControl_led:
                titleTextView = findViewById(R.id.timerControl_led_label);
                // Fixed two-item bullet message; its first item, actual_pump_off_1, is also the
                // first item of the pump-off dialog.
                messageDialog.setMessage("• " + getString(R.string.actual_pump_off_1) + "\n• " + getString(R.string.actual_time_control_1));
                break;
            case R.id.amountControl_led:
            case R.id.amountControl_led_layout_1:
            case R.id.amountControl_led_layout_2:
            case R.id.amountControl_layout:
            case R.id.amountControl_led_label:
            case R.id.help_amountControl_led:
                titleTextView = findViewById(R.id.amountControl_led_label);
                // The amount control and constant value dialogs both end with actual_pressure_3,
                // the last item of the pressure control dialog.
                messageDialog.setMessage("• " + getString(R.string.actual_amount_control_1) + "\n• " + getString(R.string.actual_amount_control_2) + "\n• " + getString(R.string.actual_pressure_3));
                break;
            case R.id.constantValueStop_led:
            case R.id.constantValueStop_led_layout_1:
            case R.id.constantValueStop_led_layout_2:
            case R.id.constantValueStop_layout:
            case R.id.constantValueStop_led_label:
            case R.id.help_constantValueStop_led:
                titleTextView = findViewById(R.id.constantValueStop_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_constant_value_1) + "\n• " + getString(R.string.actual_constant_value_2) + "\n• " + getString(R.string.actual_pressure_3));
                break;
            // The min-speed row's label id uses the stem min_speed_timer, which differs from its
            // lamp and layout ids.
            case R.id.min_speed_timer_led_label:
            case R.id.min_speed_timer_led_layout_1:
            case R.id.min_speed_wait_led:
            case R.id.min_speed_wait_led_layout_2:
            case R.id.min_speed_wait_layout:
            case R.id.help_min_speed_wait_led:
                titleTextView = findViewById(R.id.min_speed_timer_led_label);
                messageDialog.setMessage(
                        "• " + getString(R.string.actual_min_speed_1) + "\n• " +
                                getString(R.string.actual_min_speed_2) + "\n• " +
                                getString(R.string.actual_min_speed_3) + "\n• " +
                                getString(R.string.actual_min_speed_4));
                break;
            case R.id.igbtOverCurrent_led:
            case R.id.igbtOverCurrent_layout:
            case R.id.igbtOverCurrent_layout_1:
            case R.id.igbtOverCurrent_layout_2:
            case R.id.igbtOverCurrent_led_label:
            case R.id.help_igbtOverCurrent:
                titleTextView = findViewById(R.id.igbtOverCurrent_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_igbt_overcurrent_1) + "\n• " + getString(R.string.actual_short_cable_2) + "\n• " + getString(R.string.actual_igbt_overcurrent_2) + "\n• " + getString(R.string.actual_igbt_overcurrent_3));
                break;
            // The pressure row's title comes from level_switch_led_label, whose stem differs from
            // the pressure ids.
            case R.id.pressure_control_led:
            case R.id.pressure_control_led_layout_2:
            case R.id.pressure_LED_layout:
            case R.id.level_switch_led_label:
            case R.id.level_switch_led_layout_1:
            case R.id.help_pressure_control_led:
                titleTextView = findViewById(R.id.level_switch_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_pressure_1) + "\n• " + getString(R.string.actual_pressure_2) + "\n• " + getString(R.string.actual_pressure_3));
                break;
            case R.id.tank_full_led:
            case R.id.tank_full_layout:
            case R.id.tank_full_led_layout_1:
            case R.id.tank_full_led_layout_2:
            case R.id.tank_full_led_label:
            case R.id.help_tank_full_led:
                titleTextView = findViewById(R.id.tank_full_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_tank_ful_1) + "\n• " + getString(R.string.actual_tank_ful_2) + "\n• " + getString(R.string.actual_tank_ful_3));
                break;
            // The pump-off row's title comes from sw_switch_off_led_label.
            case R.id.pump_off_led:
            case R.id.pump_off_layout:
            case R.id.pump_off_led_layout_2:
            case R.id.sw_switch_off_led_label:
            case R.id.sw_switch_off_led_layout_1:
            case R.id.help_pump_off_led:
                titleTextView = findViewById(R.id.sw_switch_off_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_pump_off_1) + "\n• " + getString(R.string.actual_pump_off_2) + "\n• " + getString(R.string.actual_pump_off_3));
                break;
            case R.id.well_dry_led:
            case R.id.well_dry_layout:
            case R.id.well_dry_led_layout_1:
            case R.id.well_dry_led_layout_2:
            case R.id.well_dry_led_label:
            case R.id.help_well_dry_led:
                titleTextView = findViewById(R.id.well_dry_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_well_dry_1) + "\n• " + getString(R.string.actual_well_dry_2) + "\n• " + getString(R.string.actual_well_dry_3));
                break;
            case R.id.water_detect_led:
            case R.id.water_detect_layout:
            case R.id.water_detect_led_layout_1:
            case R.id.water_detect_led_layout_2:
            case R.id.water_detect_led_label:
            case R.id.help_water_detect_led:
                titleTextView = findViewById(R.id.water_detect_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_water_detect_1) + "\n• " + getString(R.string.actual_water_detect_2) + "\n• " + getString(R.string.actual_water_detect_3));
                break;
            case R.id.sun_sensor_layout:
            case R.id.irr_under_limit_led:
            case R.id.irr_under_limit_label:
            case R.id.irr_under_limit_led_layout_1:
            case R.id.irr_under_limit_led_layout_2:
            case R.id.help_irr_under_limit_led:
                titleTextView = findViewById(R.id.irr_under_limit_label);
                messageDialog.setMessage("• " + getString(R.string.actual_sun_sensor_1) + "\n• " + getString(R.string.actual_sun_sensor_2) + "\n• " + getString(R.string.actual_sun_sensor_3));
                break;
            // The overtemperature and IGBT overtemperature dialogs use the same four help strings;
            // only the title differs.
            case R.id.overtemperature_led:
            case R.id.overtemperature_layout:
            case R.id.overtemperature_layout_1:
            case R.id.overtemperature_layout_2:
            case R.id.overtemperature_led_label:
            case R.id.help_overtemperature:
                titleTextView = findViewById(R.id.overtemperature_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_over_temp_1) + "\n• " + getString(R.string.actual_over_temp_2) + "\n• " + getString(R.string.actual_over_temp_5) + "\n• " + getString(R.string.actual_over_temp_4));
                break;
            case R.id.igbtOvertemp_led:
            case R.id.igbtOvertemp_layout:
            case R.id.igbtOvertemp_layout_1:
            case R.id.igbtOvertemp_layout_2:
            case R.id.igbtOvertemp_led_label:
            case R.id.help_igbtOvertemp_range:
                titleTextView = findViewById(R.id.igbtOvertemp_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_over_temp_1) + "\n• " + getString(R.string.actual_over_temp_2) + "\n• " + getString(R.string.actual_over_temp_5) + "\n• " + getString(R.string.actual_over_temp_4));
                break;
            case R.id.ext_fan_error_led:
            case R.id.ext_fan_error_layout:
            case R.id.ext_fan_error_layout_1:
            case R.id.ext_fan_error_layout_2:
            case R.id.ext_fan_error_led_label:
            case R.id.help_ext_fan_error:
                titleTextView = findViewById(R.id.ext_fan_error_led_label);
                messageDialog.setMessage(
                        "• " + getString(R.string.actual_ext_fan_error_msg_1) + "\n• " +
                                getString(R.string.actual_ext_fan_error_msg_2));
                break;
            case R.id.int_fan_error_led:
            case R.id.int_fan_error_layout:
            case R.id.int_fan_error_layout_1:
            case R.id.int_fan_error_layout_2:
            case R.id.int_fan_error_led_label:
            case R.id.help_int_fan_error:
                titleTextView = findViewById(R.id.int_fan_error_led_label);
                messageDialog.setMessage(
                        "• " + getString(R.string.actual_int_fan_error_msg_1) + "\n• " +
                                getString(R.string.actual_int_fan_error_msg_2) + "\n• " +
                                getString(R.string.actual_int_fan_error_msg_3));
                break;
            case R.id.pwm_board_fault_led:
            case R.id.pwm_board_fault_layout:
            case R.id.pwm_board_fault_layout_1:
            case R.id.pwm_board_fault_layout_2:
            case R.id.pwm_board_fault_led_label:
            case R.id.help_pwm_board_fault:
                titleTextView = findViewById(R.id.pwm_board_fault_led_label);
                messageDialog.setMessage(
                    "• " + getString(R.string.actual_pwm_board_fault_msg_1) + "\n• " +
                                getString(R.string.actual_pwm_board_fault_msg_2));
                break;
            // The PWM and MPPT overcurrent shutdown dialogs build the same four-item message.
            case R.id.pwm_overcurrent_shutdown_led:
            case R.id.pwm_overcurrent_shutdown_layout:
            case R.id.pwm_overcurrent_shutdown_layout_1:
            case R.id.pwm_overcurrent_shutdown_layout_2:
            case R.id.pwm_overcurrent_shutdown_led_label:
            case R.id.help_pwm_overcurrent_shutdown:
                titleTextView = findViewById(R.id.pwm_overcurrent_shutdown_led_label);
                messageDialog.setMessage(
                        "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_1) + "\n• " +
                                getString(R.string.actual_pwm_mppt_overcurrent_msg_2) + "\n• " +
                                getString(R.string.actual_pwm_mppt_overcurrent_msg_3) + "\n• " +
                                getString(R.string.actual_pwm_mppt_overcurrent_msg_4));
                break;
            case R.id.mppt_overcurrent_shutdown_led:
            case R.id.mppt_overcurrent_shutdown_layout:
            case R.id.mppt_overcurrent_shutdown_layout_1:
            case R.id.mppt_overcurrent_shutdown_layout_2:
            case R.id.mppt_overcurrent_shutdown_led_label:
            case R.id.help_mppt_overcurrent_shutdown:
                titleTextView = findViewById(R.id.mppt_overcurrent_shutdown_led_label);
                messageDialog.setMessage(
                        "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_1) + "\n• " +
                                getString(R.string.actual_pwm_mppt_overcurrent_msg_2) + "\n• " +
                                getString(R.string.actual_pwm_mppt_overcurrent_msg_3) + "\n• " +
                                getString(R.string.actual_pwm_mppt_overcurrent_msg_4));
                break;
            case R.id.mpptTempSensorError_led:
            case R.id.mpptTempSensorError_layout:
            case R.id.mpptTempSensorError_layout_1:
            case R.id.mpptTempSensorError_layout_2:
            case R.id.mpptTempSensorError_led_label:
            case R.id.help_mpptTempSensorError:
                titleTextView = findViewById(R.id.mpptTempSensorError_led_label);
                messageDialog.setMessage(
                        "• " + getString(R.string.actual_mppt_temp_1) + "\n• " +
                                getString(R.string.actual_mppt_temp_2));
                break;
            // The MPPT overtemperature dialog uses actual_over_temp_6 as its first item and shares
            // the other three with the overtemperature dialog.
            case R.id.mpptOverTemp_led:
            case R.id.mpptOverTemp_layout:
            case R.id.mpptOverTemp_layout_2:
            case R.id.mppt_overtemperature_led_label:
            case R.id.mppt_overtemperature_layout_1:
            case R.id.help_mpptOverTemp_range:
                titleTextView = findViewById(R.id.mppt_overtemperature_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_over_temp_6) + "\n• " + getString(R.string.actual_over_temp_2) + "\n• " + getString(R.string.actual_over_temp_5) + "\n• " + getString(R.string.actual_over_temp_4));
                break;
            case R.id.mpptOverCurrent_led:
            case R.id.mpptOverCurrent_layout:
            case R.id.mpptOverCurrent_layout_1:
            case R.id.mpptOverCurrent_layout_2:
            case R.id.mpptOverCurrent_led_label:
            case R.id.help_mpptOverCurrent:
                titleTextView = findViewById(R.id.mpptOverCurrent_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_mppt_overcurrent_1) + "\n• " + getString(R.string.actual_mppt_overcurrent_2));
                break;
            case R.id.mpptWrongVoltage_led:
            case R.id.mpptWrongVoltage_layout:
            case R.id.mpptWrongVoltage_led_layout_1:
            case R.id.mpptWrongVoltage_led_layout_2:
            case R.id.mpptWrongVoltage_led_label:
            case R.id.help_mpptWrongVoltage_led:
                titleTextView = findViewById(R.id.mpptWrongVoltage_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_mppt_wrong_voltage_1) + "\n• " + getString(R.string.actual_mppt_wrong_voltage_2) + "\n• " + getString(R.string.actual_mppt_wrong_voltage_3) + "\n• " + getString(R.string.actual_mppt_wrong_voltage_4));
                break;
            case R.id.mpptLedCommError_led:
            case R.id.mpptLedCommError_layout:
            case R.id.mpptLedCommError_layout_1:
            case R.id.mpptLedCommError_layout_2:
            case R.id.mpptLedCommError_led_label:
            case R.id.help_mpptLedCommError:
                titleTextView = findViewById(R.id.mpptLedCommError_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_mppt_led_comm_error_1) + "\n• " + getString(R.string.actual_mppt_led_comm_error_2) + "\n• " + getString(R.string.actual_mppt_led_comm_error_3) + "\n• " + getString(R.string.actual_mppt_led_comm_error_4));
                break;

            case R.id.binary_output_led_layout_1:
            case R.id.binary_output_led_layout_2:
            case R.id.actual_binary_output_layout:
            case R.id.binary_output_led_label:
            case R.id.actual_binary_output_led:
            case R.id.help_binary_output_led:
                titleTextView = findViewById(R.id.binary_output_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_binary_output_led_1) + "\n• " + getString(R.string.actual_binary_output_led_2) + "\n• " + getString(R.string.actual_binary_output_led_3));
                break;
            // Both hint dialogs show the same single string, without a bullet.
            case R.id.analogInput1outRangeHint_layout:
            case R.id.analogInput1outRangeHint_layout_1:
            case R.id.analogInput1outRangeHint_layout_2:
            case R.id.analogInput1outRangeHint_led:
            case R.id.analogInput1outRangeHint_led_label:
            case R.id.help_analogInput1outRangeHint:
                titleTextView = findViewById(R.id.analogInput1outRangeHint_led_label);
                messageDialog.setMessage(getString(R.string.actual_analog_input_out_of_range_hint));
                break;
            case R.id.analogInput1outRange_layout:
            case R.id.analogInput1outRange_layout_1:
            case R.id.analogInput1outRange_layout_2:
            case R.id.analogInput1outRange_led:
            case R.id.analogInput1outRange_led_label:
            case R.id.help_analogInput1outRange:
                titleTextView = findViewById(R.id.analogInput1outRange_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_analog_input_6) + "\n• " + getString(R.string.actual_analog_input_2) + "\n• " + getString(R.string.actual_analog_input_3) + "\n• " + getString(R.string.actual_analog_input_4));
                break;

            case R.id.analogInput2outRangeHint_layout:
            case R.id.analogInput2outRangeHint_layout_1:
            case R.id.analogInput2outRangeHint_layout_2:
            case R.id.analogInput2outRangeHint_led:
            case R.id.analogInput2outRangeHint_led_label:
            case R.id.help_analogInput2outRangeHint:
                titleTextView = findViewById(R.id.analogInput2outRangeHint_led_label);
                messageDialog.setMessage(getString(R.string.actual_analog_input_out_of_range_hint));
                break;
            case R.id.analogInput2outRange_layout:
            case R.id.analogInput2outRange_layout_1:
            case R.id.analogInput2outRange_layout_2:
            case R.id.analogInput2outRange_led:
            case R.id.analogInput2outRange_led_label:
            case R.id.help_analogInput2outRange:
                titleTextView = findViewById(R.id.analogInput2outRange_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_analog_input_7) + "\n• " + getString(R.string.actual_analog_input_2) + "\n• " + getString(R.string.actual_analog_input_3) + "\n• " + getString(R.string.actual_analog_input_4));
                break;

            case R.id.ac_current_sensor_fault_led:
            case R.id.ac_current_sensor_fault_layout:
            case R.id.ac_current_sensor_fault_layout_1:
            case R.id.ac_current_sensor_fault_layout_2:
            case R.id.ac_current_sensor_fault_led_label:
            case R.id.help_ac_current_sensor_fault:
                titleTextView = findViewById(R.id.ac_current_sensor_fault_led_label);
                // This message starts without a bullet, while its later items each start with one.
                messageDialog.setMessage(getString(R.string.actual_ac_current_sensor_offest_fault_msg_1) + "\n• " +
                        getString(R.string.actual_ac_current_sensor_offest_fault_msg_2) + "\n• " +
                        getString(R.string.actual_ac_current_sensor_offest_fault_msg_3) + "\n• " +
                        getString(R.string.actual_ac_current_sensor_offest_fault_msg_4));
                break;

            case R.id.psu_permanently_off_layout:
            case R.id.psu_permanently_off_layout_1:
            case R.id.psu_permanently_off_layout_2:
            case R.id.psu_permanently_off_led:
            case R.id.psu_permanently_off_led_label:
            case R.id.help_psu_permanently_off:
                titleTextView = findViewById(R.id.psu_permanently_off_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_perm_off_1) + "\n• " + getString(R.string.actual_weak_grid_3) + "\n• " + getString(R.string.actual_perm_off_2));
                break;
            // The Bluetooth and MPPT communication error dialogs share the actual_comm_err_2
            // message.
            case R.id.bluetoothCommError_layout_1:
            case R.id.bluetoothCommError_layout_2:
            case R.id.bluetoothCommError_layout:
            case R.id.bluetoothCommError_led:
            case R.id.bluetoothCommError_led_label:
            case R.id.help_bluetoothCommError:
                titleTextView = findViewById(R.id.bluetoothCommError_led_label);
                messageDialog.setMessage(getString(R.string.actual_comm_err_2));
                break;
            case R.id.internalCommErrorMppt_led:
            case R.id.internalCommErrorMppt_layout:
            case R.id.internalCommErrorMppt_layout_1:
            case R.id.internalCommErrorMppt_layout_2:
            case R.id.internalCommErrorMppt_led_label:
            case R.id.help_internalCommErrorMppt:
                titleTextView = findViewById(R.id.internalCommErrorMppt_led_label);
                messageDialog.setMessage(getString(R.string.actual_comm_err_2));
                break;
            case R.id.internalCommErrorPsu_led:
            case R.id.internalCommErrorPsu_layout_1:
            case R.id.internalCommErrorPsu_layout_2:
            case R.id.internalCommErrorPsu_layout:
            case R.id.internalCommErrorPsu_led_label:
            case R.id.help_internalCommErrorPsu:
                titleTextView = findViewById(R.id.internalCommErrorPsu_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_comm_err_psu_1) + "\n• " + getString(R.string.actual_comm_err_psu_2) + "\n• " + getString(R.string.actual_comm_err_psu_3));
                break;
            case R.id.psuOverTempShutDown_led:
            case R.id.psuOverTempShutDown_layout:
            case R.id.psuOverTempShutDown_layout_1:
            case R.id.psuOverTempShutDown_layout_2:
            case R.id.psuOverTempShutDown_led_label:
            case R.id.help_psuOverTempShutDown:
                titleTextView = findViewById(R.id.psuOverTempShutDown_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_over_temp_7) + "\n• " + getString(R.string.actual_over_temp_8) + "\n• " + getString(R.string.actual_over_temp_9) + "\n• " + getString(R.string.actual_over_temp_5) + "\n• " + getString(R.string.actual_over_temp_10));
                break;
            case R.id.psuExtTempSensor_led:
            case R.id.psuExtTempSensor_layout:
            case R.id.psuExtTempSensor_layout_1:
            case R.id.psuExtTempSensor_layout_2:
            case R.id.psuExtTempSensor_led_label:
            case R.id.help_psuExtTempSensor:
                titleTextView = findViewById(R.id.psuExtTempSensor_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_ext_temp_1) + "\n• " + getString(R.string.actual_over_temp_8) + "\n• " + getString(R.string.actual_ext_temp_2));
                break;
            // The internal temperature sensor dialog repeats the external sensor dialog's three
            // strings.
            case R.id.psuIntTempSensor_led:
            case R.id.psuIntTempSensor_layout:
            case R.id.psuIntTempSensor_layout_1:
            case R.id.psuIntTempSensor_layout_2:
            case R.id.psuIntTempSensor_led_label:
            case R.id.help_psuIntTempSensor:
                titleTextView = findViewById(R.id.psuIntTempSensor_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_ext_temp_1) + "\n• " + getString(R.string.actual_over_temp_8) + "\n• " + getString(R.string.actual_ext_temp_2));
                break;
            case R.id.psuChargingFailed_led:
            case R.id.psu_not_ready_layout:
            case R.id.psu_not_ready_layout_1:
            case R.id.psuChargingFailed_layout_2:
            case R.id.psu_not_ready_led_label:
            case R.id.help_psuChargingFailed:
                titleTextView = findViewById(R.id.psu_not_ready_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_psu_not_ready_1) + "\n• " + getString(R.string.actual_psu_not_ready_2) + "\n• " + getString(R.string.actual_psu_not_ready_3));
                break;
            case R.id.psuPhaseMissing_led:
            case R.id.psuPhaseMissing_layout:
            case R.id.psuPhaseMissing_layout_1:
            case R.id.psuPhaseMissing_layout_2:
            case R.id.psuPhaseMissing_led_label:
            case R.id.help_psuPhaseMissing:
                titleTextView = findViewById(R.id.psuPhaseMissing_led_label);
                messageDialog.setMessage(getString(R.string.actual_psu_phase_missing_1));
                break;
            case R.id.psuWeakGrid_led:
            case R.id.psuWeakGrid_layout:
            case R.id.psuWeakGrid_layout_1:
            case R.id.psuWeakGrid_layout_2:
            case R.id.psuWeakGrid_led_label:
            case R.id.help_psuWeakGrid:
                titleTextView = findViewById(R.id.psuWeakGrid_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_weak_grid_1) + "\n• " + getString(R.string.actual_weak_grid_2) + "\n• " + getString(R.string.actual_weak_grid_3));
                break;
            // The PSU sun switch dialog reuses the three sun sensor strings of the irradiation
            // limit dialog.
            case R.id.psu_sunswitch_led_layout_1:
            case R.id.psu_sunswitch_led_layout_2:
            case R.id.psu_sunswitch_layout:
            case R.id.psu_sunswitch_led:
            case R.id.psu_sunswitch_led_label:
            case R.id.help_psu_sunswitch_led:
                titleTextView = findViewById(R.id.psu_sunswitch_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_sun_sensor_1) + "\n• " + getString(R.string.actual_sun_sensor_2) + "\n• " + getString(R.string.actual_sun_sensor_3));
                break;
            case R.id.psuHandling_led:
            case R.id.psuHandling_led_layout_2:
            case R.id.psuHandling_layout:
            case R.id.psu_handling_led_label:
            case R.id.psu_handling_led_layout_1:
            case R.id.help_psuHandling_led:
                titleTextView = findViewById(R.id.psu_handling_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_psu_handling_1) + "\n• " + getString(R.string.actual_psu_handling_2));
                break;
            case R.id.dc_current_sensor_error_led:
            case R.id.dc_current_sensor_error_layout:
            case R.id.dc_current_sensor_error_layout_1:
            case R.id.dc_current_sensor_error_layout_2:
            case R.id.dc_current_sensor_error_led_label:
            case R.id.help_dc_current_sensor_error:
                titleTextView = findViewById(R.id.dc_current_sensor_error_led_label);
                // This dialog, like the power stage and PWM communication dialogs, separates items
                // with a newline and a space instead of bullets.
                messageDialog.setMessage(getString(R.string.actual_dc_current_sensor_error_msg_1) + "\n " +
                        getString(R.string.actual_dc_current_sensor_error_msg_2) + "\n " +
                        getString(R.string.actual_dc_current_sensor_error_msg_3) + "\n " +
                        getString(R.string.actual_dc_current_sensor_error_msg_4));
                break;
            case R.id.power_stage_error_led:
            case R.id.power_stage_error_layout:
            case R.id.power_stage_error_layout_1:
            case R.id.power_stage_error_layout_2:
            case R.id.power_stage_error_led_label:
            case R.id.help_power_stage_error:
                titleTextView = findViewById(R.id.power_stage_error_led_label);
                messageDialog.setMessage(getString(R.string.actual_power_stage_error_msg_1) + "\n " +
                        getString(R.string.actual_power_stage_error_msg_2) + "\n " +
                        getString(R.string.actual_power_stage_error_msg_3) + "\n " +
                        getString(R.string.actual_power_stage_error_msg_4));
                break;
            case R.id.internal_power_supply_fault_led:
            case R.id.internal_power_supply_fault_layout:
            case R.id.internal_power_supply_fault_layout_1:
            case R.id.internal_power_supply_fault_layout_2:
            case R.id.internal_power_supply_fault_led_label:
            case R.id.help_internal_power_supply_fault:
                titleTextView = findViewById(R.id.internal_power_supply_fault_led_label);
                messageDialog.setMessage(getString(R.string.actual_internal_power_supply_fault_msg));
                break;
            case R.id.voltage_mismatch_led:
            case R.id.voltage_mismatch_layout:
            case R.id.voltage_mismatch_layout_1:
            case R.id.voltage_mismatch_layout_2:
            case R.id.voltage_mismatch_led_label:
            case R.id.help_voltage_mismatch:
                titleTextView = findViewById(R.id.voltage_mismatch_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_voltage_measurement_mismatch_msg_1) + "\n• " +
                        getString(R.string.actual_voltage_measurement_mismatch_msg_2) + "\n• " +
                        getString(R.string.actual_voltage_measurement_mismatch_msg_3));
                break;
            case R.id.motor_phase_disconnect_led:
            case R.id.motor_phase_disconnect_layout:
            case R.id.motor_phase_disconnect_layout_1:
            case R.id.motor_phase_disconnect_layout_2:
            case R.id.motor_phase_disconnect_led_label:
            case R.id.help_motor_phase_disconnect:
                titleTextView = findViewById(R.id.motor_phase_disconnect_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_motor_phase_disconnected_msg_1) + "\n• " +
                        getString(R.string.actual_motor_phase_disconnected_msg_2) + "\n• " +
                        getString(R.string.actual_motor_phase_disconnected_msg_3));
                break;
            case R.id.pwm_comm_fault_led:
            case R.id.pwm_comm_fault_layout:
            case R.id.pwm_comm_fault_layout_1:
            case R.id.pwm_comm_fault_layout_2:
            case R.id.pwm_comm_fault_led_label:
            case R.id.help_pwm_comm_fault:
                titleTextView = findViewById(R.id.pwm_comm_fault_led_label);
                messageDialog.setMessage(getString(R.string.actual_pwm_comm_error_msg_1) + "\n " +
                        getString(R.string.actual_pwm_comm_error_msg_2) + "\n " +
                        getString(R.string.actual_pwm_comm_error_msg_3));
                break;
            // A view not listed above gets an empty message and no title, but the dialog still
            // opens.
            default:
                messageDialog.setMessage("");
                break;
        }
        // The title is set only when a case matched and the label lookup found a view. If reading
        // its text throws, the error is logged and the dialog opens without a title.
        if (titleTextView != null) {
            try {
                messageDialog.setTitle(titleTextView.getText().toString());
            } catch (Exception ex) {
                Log.e(TAG, "Exception: " + ex.getMessage(), ex);
            }
        }
        messageDialog.show();
    }

}
