package com.torvifen.activities;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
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
 * Screen of live readings and status lamps for one pump controller. It registers two broadcast
 * receivers in onCreate and releases both in onDestroy, so those two calls must stay paired. Every
 * label's bracketed suffix comes from the same Output instance as the values, so units always
 * match the values.
 */
public class ActualPSK2A extends AppCompatActivity {

	private ImageView BluetoothCommError;
	private ImageView acCurrentSensorOffsetFault;
	private LinearLayout ac_current_sensor_fault_layout;
	private ImageView ac_current_sensor_fault_separator;
	private TextView actualCableLoss;
	private TextView actualCoolingTemperature;
	private TextView actualDiffPressure;
	private TextView actualDiffPressureLabel;
	private TextView actualFlow;
	private TextView actualInputCurrent;
	private ImageView actualIrrUnderLimit;
	private TextView actualIrradiation;
	private ImageView actualOverTemperature;
	private ImageView actualPSUIrrUnderLimit;
	private TextView actualPcbTemperature;
	private TextView actualPower;
	private TextView actualPressure;
	private TextView actualPressure2;
	private TextView actualPressureLabel;
	private TextView actualPressureLabel2;
	private TextView actualPsuCoolTemp;
	private TextView actualPsuGridFreq;
	private TextView actualPsuPcbTemp;
	private TextView actualPsuVoltL1;
	private TextView actualPsuVoltL2;
	private TextView actualPsuVoltL3;
	private ImageView actualPumpOn;
	private TextView actualPwmTemp;
	private TextView actualSpeed;
	private ImageView actualSystemOn;
	private ImageView actualTankFull;
	private TextView actualTdh;
	private TextView actualTdhLabel;
	private TextView actualVoltage;
	private ImageView actualWaterDetect;
	private ImageView actualWellDry;
	private LinearLayout actual_binary_output_layout;
	private ImageView actual_binary_output_separator;
	private LinearLayout advanced_info_title;
	private ImageView advanced_info_title_separator;
	private ImageView amountControl;
	private LinearLayout amountControl_layout;
	private ImageView amountControl_separator;
	private ImageView analogInput1outRange;
	private ImageView analogInput1outRangeHint;
	private LinearLayout analogInput1outRangeHint_layout;
	private ImageView analogInput1outRangeHint_separator;
	private LinearLayout analogInput1outRange_layout;
	private ImageView analogInput1outRange_separator;
	private ImageView analogInput2outRange;
	private ImageView analogInput2outRangeHint;
	private LinearLayout analogInput2outRangeHint_layout;
	private ImageView analogInput2outRangeHint_separator;
	private LinearLayout analogInput2outRange_layout;
	private ImageView analogInput2outRange_separator;
	private ImageView binaryOutputActive;
	private ImageView constantValueStop;
	private LinearLayout constantValueStop_layout;
	private ImageView constantValueStop_separator;
	private ImageView dcCurrentSensorError;
	private LinearLayout dc_current_sensor_error_layout;
	private ImageView dc_current_sensor_error_separator;
	private DeviceSettings deviceSettings;
	private EditText dummyText;
	private ImageView extFanError;
	private LinearLayout ext_fan_error_layout;
	private ImageView ext_fan_error_separator;
	private ImageView igbtOverCurrent;
	private LinearLayout igbtOverCurrent_layout;
	private ImageView igbtOverCurrent_separator;
	private ImageView igbtOvertemp;
	private LinearLayout igbtOvertemp_layout;
	private ImageView igbtOvertemp_separator;
	private ImageView intFanError;
	private LinearLayout int_fan_error_layout;
	private ImageView int_fan_error_separator;
	private LinearLayout internalCommErrorBt_layout;
	private ImageView internalCommErrorBt_separator;
	private ImageView internalCommErrorMppt;
	private LinearLayout internalCommErrorMppt_layout;
	private ImageView internalCommErrorMppt_separator;
	private ImageView internalCommErrorPsu;
	private LinearLayout internalCommErrorPsu_layout;
	private ImageView internalCommErrorPsu_separator;
	private ImageView internalPowerSupplyFault;
	private LinearLayout internal_power_supply_fault_layout;
	private ImageView internal_power_supply_fault_separator;
	private LinearLayout min_speed_wait_layout;
	private ImageView min_speed_wait_led;
	private ImageView min_speed_wait_separator;
	private ImageView motorPhaseDisconnected;
	private LinearLayout motor_phase_disconnect_layout;
	private ImageView motor_phase_disconnect_separator;
	private ImageView mpptLedCommError;
	private LinearLayout mpptLedCommError_layout;
	private ImageView mpptLedCommError_separator;
	private ImageView mpptOverCurrent;
	private ImageView mpptOverCurrentShutdown;
	private LinearLayout mpptOverCurrent_layout;
	private ImageView mpptOverCurrent_separator;
	private ImageView mpptOverTemp;
	private LinearLayout mpptOverTemp_layout;
	private ImageView mpptOverTemp_separator;
	private ImageView mpptTempSensorError;
	private LinearLayout mpptTempSensorError_layout;
	private ImageView mpptTempSensorError_separator;
	private ImageView mpptWrongVoltage;
	private LinearLayout mpptWrongVoltage_layout;
	private ImageView mpptWrongVoltage_separator;
	private LinearLayout mppt_overcurrent_shutdown_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.actual_psk2a);

		// The extras can be null when the activity is started without any. This is only
		// dereferenced in the demo check at the end, through requireNonNull, which throws at that
		// point.
		Bundle bundle = getIntent().getExtras();

		deviceSettings = DeviceSettings.getInstance();
		SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
		// Reads the US-units preference once here. A change made in settings while this screen is
		// open does not reach the labels until the activity is recreated.
		output = new Output(preferencesHelper.getBoolean("settingsUseUsUnits", false), false);

		{
			// Both receivers are registered on every onCreate and unregistered on every onDestroy.
			// Registering twice, or unregistering one that was never registered, would throw, so
			// the two lists must stay identical.
			IntentFilter filter = new IntentFilter();
			filter.addAction("onlineStatus");
			registerReceiver(connectStateReceiver, filter);
		}
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("actualData");
			registerReceiver(actualDataReceiver, filter);
		}

		TextView titleTextView = (TextView) findViewById(R.id.title_tv);
		titleAddTextView = (TextView) findViewById(R.id.title_add_tv);

		titleTextView.setText(deviceSettings.getPumpName());
		// Looks up the profile by pump number. It can be null, and every later use below checks
		// for that.
		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
		// Clearing the subtitle when no profile exists keeps the layout's default text from
		// showing next to a real pump name.
		if (pumpDatabase != null)
			titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
		else
			titleAddTextView.setText("");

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
    // Each of the two sensors is labelled on its own: a water-level sensor gets a length unit and
    // a pressure sensor gets a pressure unit. The number after the label text is the sensor index.
    if(deviceSettings.isPressureWLMFlag())
		actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " 1 [" + output.outputString(0., Output.ValueType.LENGTH_HEAD, false, true) + "]");
    else actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " 1 [" + output.outputString(0., Output.ValueType.PRESSURE, false, true) + "]");

    if(deviceSettings.isPressureWLMFlag2())
      actualPressureLabel2.setText(getString(R.string.actual_pressure_wlm) + " 2 [" + output.outputString(0., Output.ValueType.LENGTH_HEAD, false, true) + "]");
    else actualPressureLabel2.setText(getString(R.string.actual_pressure_sensor) + " 2 [" + output.outputString(0., Output.ValueType.PRESSURE, false, true) + "]");

		LinearLayout linear_layout_differential_sensor = (LinearLayout) findViewById(R.id.linear_layout_differential_sensor);
		ImageView line_differential_sensor = (ImageView) findViewById(R.id.line_differential_sensor);
		LinearLayout linear_layout_separator_differential_sensor = (LinearLayout) findViewById(R.id.linear_layout_separator_differential_sensor);
    // The computed-difference row appears only when both sensors exist and both are the same kind.
    // Two pressure sensors give a pressure difference, and two water-level sensors give a level
    // difference. One of each, or only one sensor, hides the row, because the two readings cannot
    // be subtracted.
    if(deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag()
      && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2())
    {
			linear_layout_differential_sensor.setVisibility(View.VISIBLE);
			linear_layout_separator_differential_sensor.setVisibility(View.VISIBLE);
			// The difference uses the precise pressure format, while each single-sensor label uses
			// the plain pressure type.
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

		LinearLayout linear_layout_pwm_temp = (LinearLayout) findViewById(R.id.linear_layout_pwm_temp);
		// The PWM temperature row exists only for the high-power controller types.
		if (Constant.isHighPowerControllerType(deviceSettings.getControllerType()))
			linear_layout_pwm_temp.setVisibility(View.VISIBLE);
		else
			linear_layout_pwm_temp.setVisibility(View.GONE);

		actualPwmTemp = (TextView) findViewById(R.id.pwm_temp_value);
		TextView pwm_temp_label = (TextView) findViewById(R.id.pwm_temp_label);
		pwm_temp_label.setText(getString(R.string.actual_pwm_temp) + " [" + output.outputString(0., Output.ValueType.TEMPERATURE, false, true) + "]");

		// The divider above these two rows is hidden only when both rows are gone. This test must
		// stay after both visibilities are set above, or it would read the layout defaults
		// instead.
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

		power_label.setText(getString(R.string.actual_input_power) + " [" + output.outputString(0., Output.ValueType.POWER, false, true) + "]");

		// Flow is tagged "measured" when a flow meter is configured and "calculated" otherwise.
		// Only the tag differs.
		if (deviceSettings.isFlowMeterFlag())
			flow_label.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0., Output.ValueType.FLOW_RATE, false, true) + "] (" + getString(R.string.actual_measured) + ")");
		else
			flow_label.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0., Output.ValueType.FLOW_RATE, false, true) + "] (" + getString(R.string.actual_calculated) + ")");

		voltage_label.setText(getString(R.string.actual_input_voltage) + " [" + output.outputString(0., VOLTAGE_DC, false, true) + "]");
		speed_label.setText(getString(R.string.actual_motor_speed) + " [" + output.outputString(0., Output.ValueType.ROTATIONAL_SPEED, false, true) + "]");
		inputcurrent_label.setText(getString(R.string.actual_input_current) + " [" + output.outputString(0., CURRENT_DC, false, true) + "]");
		pcb_temperature_label.setText(getString(R.string.actual_controller_temp) + " [" + output.outputString(0., TEMPERATURE, false, true) + "]");
		cableloss_label.setText(getString(R.string.actual_cable_loss) + " [" + output.outputString(0., Output.ValueType.PERCENTAGE, false, true) + "]");

		// The TDH label is written up to three times, and the last write wins. The order of
		// precedence is pressure override, then flow meter, then pump type. With no profile and
		// neither flag set, the label keeps whatever text the layout gives it.
		if (pumpDatabase != null) {
			// These pump types get a calculated head, and every other type shows a fixed head. The
			// comparison is exact and case-sensitive, so a type string with different casing falls
			// into the fixed branch.
			if (pumpDatabase.getPumpType().equals("HR") || pumpDatabase.getPumpType().equals("AHR") ||
				 pumpDatabase.getPumpType().equals("AHRE") || pumpDatabase.getPumpType().equals("HRE") ||
				 pumpDatabase.getPumpType().equals("SHRE") || pumpDatabase.getPumpType().equals("BOOST"))
				actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0., LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
			else {
				actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0., LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_tdh_fixed) + ")");
			}
		}
		// A flow meter turns the head into a calculated value whatever the pump type is.
		if (deviceSettings.isFlowMeterFlag())
      actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0., LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");

		// A pressure-based TDH override on either sensor takes priority over the flow-meter and
		// pump-type cases above.
		if (deviceSettings.isPressureTDHOverrideFlag()
			|| deviceSettings.isPressureTDHOverrideFlag2())
			actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0., LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");

		act_irradiation_label.setText(getString(R.string.actual_irradiation) + " [" + output.outputString(0., Output.ValueType.WATTPERSQM, false, true) + "]");
		cooling_temperature_label.setText(getString(R.string.actual_heatsink_temp) + " [" + output.outputString(0., TEMPERATURE, false, true) + "]");

		psu_v1_label.setText(getString(R.string.actual_psu_v1) + " [" + output.outputString(0., VOLTAGE_DC, false, true) + "]");
		psu_v2_label.setText(getString(R.string.actual_psu_v2) + " [" + output.outputString(0., VOLTAGE_DC, false, true) + "]");
		psu_v3_label.setText(getString(R.string.actual_psu_v3) + " [" + output.outputString(0., VOLTAGE_DC, false, true) + "]");
		// The grid frequency label uses the same value type as the PSK2 motor speed, so both are
		// shown in the same unit and format.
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

		systemOnTitle = getString(R.string.actual_system_on_title);
		pumpOnTitle = getString(R.string.actual_pump_on_title);
		// The bullet lines are joined with newlines into one multi-line title. Both titles end
		// with the same third line.
		psuIgbtCloseRequestTitle = "\u2022 "+getString(R.string.actual_igbt_1)+"\n"+"\u2022 "+getString(R.string.actual_igbt_2)+"\n"+"\u2022 "+getString(R.string.actual_igbt_3);
		psuIgbtClosedTitle = "\u2022 "+getString(R.string.actual_igbt_4)+"\n"+"\u2022 "+getString(R.string.actual_igbt_5)+"\n"+"\u2022 "+getString(R.string.actual_igbt_3);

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

		// These lookups and a few below have no cast, so the field's declared type decides the
		// view class. A mismatch with the layout only shows up as a ClassCastException at runtime.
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

		psuPermanentlyOff_layout = (LinearLayout) findViewById(R.id.psu_permanently_off_layout);
		psuPermanentlyOff_separator = (ImageView) findViewById(R.id.psu_permanently_off_separator);

		internalCommErrorPsu_layout = (LinearLayout) findViewById(R.id.internalCommErrorPsu_layout);
		internalCommErrorPsu_separator = (ImageView) findViewById(R.id.internalCommErrorPsu_separator);

		internalCommErrorMppt_layout = (LinearLayout) findViewById(R.id.internalCommErrorMppt_layout);
		internalCommErrorMppt_separator = (ImageView) findViewById(R.id.internalCommErrorMppt_separator);

		// The Bluetooth lamp row is held in the field named for internal comm errors, while the
		// lamp itself goes into BluetoothCommError.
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

		actualSystemOn = (ImageView) findViewById(R.id.system_on_led);
		actualPumpOn = (ImageView) findViewById(R.id.pump_on_led);
		psuIgbtCloseRequest = (ImageView) findViewById(R.id.psuIgbtCloseRequest_led);
		psuIgbtClosed = (ImageView) findViewById(R.id.psuIgbtClosed_led);
		binaryOutputActive = (ImageView) findViewById(R.id.actual_binary_output_led);
		actualWellDry = (ImageView) findViewById(R.id.well_dry_led);
		actualTankFull = (ImageView) findViewById(R.id.tank_full_led);
		actualWaterDetect = (ImageView) findViewById(R.id.water_detect_led);
		// This lamp comes from the pump-off id but is stored as the speed-control field.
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
		back_button.setOnClickListener(backOnClickListener);

		BaseUtils.enableButton(this, back_button);

		dummyText = (EditText) findViewById(R.id.dummytext);

		// The role defaults to 5 when no preference is stored. That default falls inside the
		// visible range, so a fresh install shows the actual-values block.
		int userRole = preferencesHelper.getInt("userRole", 5);

		// Roles 1 to 6 see the actual-values block. Role 0, role 7 and any unknown value hide it.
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

		// This overwrites the speed label set above with the PSK2 speed type and its own string.
		// It has to come after that earlier setText, or the generic label would win.
		speed_label.setText(getString(R.string.actual_motor_speed2) + " [" + output.outputString(0., Output.ValueType.PSK2_SPEED, false, true) + "]");
		// These rows are forced visible on this screen whatever the layout defaults are.
		linear_layout_irr_cool.setVisibility(View.VISIBLE);
		irr_under_limit_label.setVisibility(View.VISIBLE);
		actualIrrUnderLimit.setVisibility(View.VISIBLE);
		psu_1_layout.setVisibility(View.VISIBLE);
		psu_2_layout.setVisibility(View.VISIBLE);
		psu_3_layout.setVisibility(View.VISIBLE);

		// demo pump: show fixed sample values
		if (Objects.requireNonNull(bundle).getInt("pump_is_demo_pump", 0) == 4) {
			pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
			if (pumpDatabase != null)
				titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
			// The fixed sample readings are passed through Output like live values, so they follow
			// the same unit preference.
			actualTdh.setText(output.outputString(72., LENGTH_HEAD, true, false));
			actualFlow.setText(output.outputString(33.3, FLOW_RATE, true, false));
			actualPower.setText(output.outputString(10939.5, Output.ValueType.POWER, true, false));
			actualVoltage.setText(output.outputString(585., Output.ValueType.VOLTAGE_DC, true, false));
			actualSpeed.setText(output.outputString(50., Output.ValueType.PSK2_SPEED, true, false));
			actualInputCurrent.setText(output.outputString(18.67, Output.ValueType.CURRENT_DC, true, false));
			// The sample sensor values are formatted per sensor to match the labels. A water-level
			// sensor shows as a water level and a pressure sensor shows as precise pressure.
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
			// The sample grid frequency uses the PSK2 speed type, the same as its label.
			actualPsuGridFreq.setText(output.outputString(50., Output.ValueType.PSK2_SPEED, true, false));
			actualPsuPcbTemp.setText(output.outputString(40., TEMPERATURE, true, false));
			actualPsuCoolTemp.setText(output.outputString(40., TEMPERATURE, true, false));

			// Only these lamps get a sample state. The remaining lamps keep whatever image the
			// layout gives them.
			actualSystemOn.setImageResource(R.drawable.led_green);
			actualPumpOn.setImageResource(R.drawable.led_green);
			binaryOutputActive.setImageResource(R.drawable.led_inactive);
			actualWellDry.setImageResource(R.drawable.led_inactive);
			actualTankFull.setImageResource(R.drawable.led_inactive);
			actualWaterDetect.setImageResource(R.drawable.led_inactive);
			actualOverTemperature.setImageResource(R.drawable.led_inactive);
			actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);
			// In demo mode the TDH label always reads "measured", replacing whichever tag the flag
			// logic chose above.
			actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0., LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers must be unregistered here to match the registrations in onCreate. Leaving
		// either registered would leak this activity through the receiver.
		unregisterReceiver(connectStateReceiver);
		unregisterReceiver(actualDataReceiver);
	}

}
