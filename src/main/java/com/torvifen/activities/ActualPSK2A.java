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
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import java.util.Objects;

/**
 * Screen that holds the live readout text fields, the indicator images and the row layout and
 * separator for each indicator, and closes itself through the back listener or when the connection
 * broadcast reports offline.
 */
public class ActualPSK2A extends AppCompatActivity {

    private static final String TAG;

    private ImageView actualSystemOn;
    private LinearLayout psuHandling_layout;
    private ImageView min_speed_wait_led;
    private TextView actualPower;
    private TextView actualSpeed;
    private TextView actualVoltage;
    private TextView actualPressure;
    private TextView actualPressure2;
    private TextView actualDiffPressure;
    private TextView actualPressureLabel;
    private TextView actualPressureLabel2;
    private TextView actualDiffPressureLabel;
    private TextView actualTdh;
    private TextView actualTdhLabel;
    private TextView actualFlow;
    private TextView actualIrradiation;
    private TextView actualCoolingTemperature;
    private TextView actualPcbTemperature;
    private TextView actualCableLoss;
    private TextView actualInputCurrent;
    private TextView actualPsuVoltL1;
    private TextView actualPsuVoltL2;
    private TextView actualPsuVoltL3;
    private TextView actualPsuGridFreq;
    private TextView actualPsuCoolTemp;
    private TextView actualPsuPcbTemp;
    private TextView actualPwmTemp;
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
    private ImageView psuIgbtCloseRequest;
    private ImageView psuIgbtClosed;
    private ImageView binaryOutputActive;
    private ImageView actualPumpOn;
    /**
     * Indicators here mostly come as a LinearLayout row plus a separator ImageView with a matching
     * name; add or remove both fields of a pair together so they stay in step.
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
     */
    private String systemOnTitle = "";
    private String pumpOnTitle = "";
    private ImageView constantValueStop;
    private LinearLayout constantValueStop_layout;
    private ImageView constantValueStop_separator;
    private ImageView psuHandling;
    private LinearLayout amountControl_layout;
    private ImageView amountControl;
    private ImageView amountControl_separator;
    private LinearLayout advanced_info_title;
    private ImageView advanced_info_title_separator;
    private ImageView timerControl;
    private LinearLayout timerControl_layout;
    private ImageView timerControl_separator;
    private ImageView BluetoothCommError;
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
    private LinearLayout pump_off_reason_title;
    private ImageView pump_off_title_separator;
    private LinearLayout pump_off_layout;
    private ImageView pump_off_separator;
    private ImageView actualIrrUnderLimit;
    private ImageView actualPSUIrrUnderLimit;

    private Output output;
    private PumpDatabase pumpDatabase;
    private EditText dummyText;
    private DeviceSettings deviceSettings;
    private TextView titleAddTextView;
    /**
     * Every flag starts as true rather than the Java default of false for boolean fields, so
     * changing one initial value changes the state that flag starts from.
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
     * Like the titles above, these start empty rather than null.
     */
    private String psuIgbtCloseRequestTitle = "";
    private String psuIgbtClosedTitle = "";
    /**
     * One listener instance can be shared by several views; each click ends this activity and
     * returns to the previous one on the back stack.
     */
    private final View.OnClickListener backOnClickListener = view -> finish();

    // Closes the screen as soon as the device reports it is offline or the status can't be read
    private final BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // If the intent has no extras, requireNonNull throws and the catch below closes
                // the screen. A bundle without the "onlineStatus" key reads as false, so it closes
                // the screen too; only an explicit true keeps it open.
                boolean connectStatus = Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus");

                // A true status does nothing, so repeated online broadcasts have no effect.
                if (!connectStatus) finish();
            }
            catch (Exception e) {
                // Catching every Exception means a malformed broadcast ends the screen instead of
                // being ignored.
                finish();
            }
        }
    };

}
