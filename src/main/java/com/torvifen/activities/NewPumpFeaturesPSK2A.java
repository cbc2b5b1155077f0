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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.base.utils.TimerPickerDialogFragment;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

// Activity for configuring the pressure, level, water meter, PSU and binary output features of the pump.
/**
 * Screen for the pump's pressure limit settings. Each row pairs a first-limit field with a
 * second-limit field, and both are kept consistent with deviceSettings.
 *
 * Screen holding three pairs of pressure limit fields, each a value field with a unit label,
 * backed by deviceSettings.
 *
 * Activity for pressure limit features, with three pairs L1, L2 and L3. Each pair has two value
 * fields and two buttons, and clicking either button in a pair flips that pair's above/below
 * direction. Both the L1 and L3 pairs read and write the control 1 flag and values, while L2 uses
 * control 2.
 *
 * Screen for entering a flow set point and three pressure set points, each with an optional max
 * and min stop threshold, and pushing them into DeviceSettings.
 *
 * PSK2A pump features activity: focus and check-change listeners that validate threshold
 * and PID values and reset level controls.
 *
 * Feature screen for level input control. Each of the three source checkboxes shows its own pair
 * of limits and a delay row, and user edits are written straight into deviceSettings. Channel 2
 * has its own values, while the combined source reuses channel 1's.
 *
 * Activity for the pump's level limits. Each of three field pairs holds a first and a second
 * limit, and the second limit is checked and adjusted against the first.
 *
 * Screen for the PSK2A pump feature settings. Edits are written straight into deviceSettings as
 * the user changes each control.
 *
 * Screen for constant flow and smart PSU options. Changes to the checkboxes and fields are written
 * to deviceSettings as they happen. It also receives time picker results.
 *
 * Activity for the pump's PSK2A feature settings: power supply, binary output
 * and save/cancel controls.
 *
 * Screen for a pump's constant-mode options and static head. Its listeners write each change
 * straight into deviceSettings as the user edits a control.
 *
 * Screen for a pump's feature settings (PSU, pressure, level, water meter, binary output). Values
 * come from the DeviceSettings singleton, and copies of the launch extras and device settings are
 * kept in originalExtras and originalDeviceSettings.
 *
 * Screen for the pressure-control and level-control features. It keeps the checkboxes and their
 * setting layouts in step with DeviceSettings for input 1, input 2 and the sensor combination.
 *
 * Feature screen for level control and PSU options; help texts are picked by feature category and
 * then by button id.
 *
 * Screen that edits the pressure-related features held in deviceSettings. Values are shown through
 * output and written back when a field loses focus or a control changes.
 *
 * This activity binds the input-2 ("l2") pressure switch and constant pressure views to
 * deviceSettings. It formats pressures through output and implements the time-set callback.
 *
 * Shows and edits the pump feature settings held in deviceSettings. The level-3 pressure control
 * views are built in initiatePressureControlLayout_l3.
 *
 * Screen for the level switch controls. Three copies of the same included layout each hold two
 * level limits, each with a direction button, a value field and a unit label, plus a delay field
 * in the range 0 to 255.
 *
 * Activity for editing the daily water amount and constant flow features of a device settings
 * object. It also packs the binary output flags and handles static head entry for some pump types.
 * Edits are written straight into deviceSettings as each field loses focus or a selection changes.
 *
 * Pump feature screen that also acts as the callback for its time pickers.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements android.app.TimePickerDialog.OnTimeSetListener {
	/**
	 * Tag for the error log written when a set point field cannot be read.
	 */
	private static final String TAG = "NewPumpFeaturesPSK2A";
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	private PumpDatabase pumpDatabase;
	/**
	 * checkFeatureList reads this without a null check, so it must be set before that method runs.
	 *
	 * The listeners read and write this object directly, so field edits go into it as soon as
	 * focus leaves a field or a spinner item is chosen.
	 *
	 * Must be assigned before any of these listeners is attached, because each callback writes to
	 * it without a null check.
	 */
	private DeviceSettings deviceSettings;
	//################## Outputs variables ##################
	// local variables
	private Output output;
	private Bundle extras;
	
	/**
	 * Set by loadControlByWlm: 0 once level control loads as active, 1 when no WLM flag allows it.
	 */
	private int levelMsg = 0;
	private int waterMeterMsg = 0;
	/**
	 * This snapshot of the incoming extras is what the controls fall back to when the connection
	 * goes offline.
	 */
	Bundle originalExtras = new Bundle();
	Bundle originalDeviceSettings = new Bundle();

	private LinearLayout level_input_source_layout;
	
	private CheckBox pressure_l1_on_off_checkbox;
	private CheckBox pressure_l2_on_off_checkbox;
	private CheckBox pressure_l3_on_off_checkbox;
	private Button saveButton;
	
	// pressure parameters
	private CheckBox pressure_checkbox;
	private CheckBox water_meter_checkbox;
	private CheckBox level_checkbox;
	private CheckBox pressure_input_source_1;
	private CheckBox pressure_input_source_2;
	private CheckBox pressure_input_source_combine;
	private String[] combinationSource = null;
	/**
	 * Holds a Global.source ordinal for the sensor combination; it is replaced whenever an item is
	 * picked in the combination dialog.
	 *
	 * Combination used until the user picks one in the dialog. It is stored as a Global.source
	 * ordinal, so reordering that enum changes the meaning of saved values.
	 *
	 * Source number of the combination shown. It starts at 3 and is replaced when a combined
	 * source is loaded from the device.
	 *
	 * Default combination source value. loadControlByWlm replaces it with the device's stored
	 * value when that value is 3, 4 or 5.
	 *
	 * Compared against getPressureControl1Source to recognise the combined sensor setting in
	 * resetLevelControl.
	 */
	private int combinationSourceType = 3;
	/**
	 * Fields with the suffix l1, l2 or l3 belong to input 1, input 2 and the sensor combination.
	 */
	private LinearLayout level_control_delay_l1_layout;
	private EditText level_control_delay_l1_value;
	private LinearLayout level_control_delay_l2_layout;
	private EditText level_control_delay_l2_value;
	private LinearLayout level_control_delay_l3_layout;
	private EditText level_control_delay_l3_value;
	private LinearLayout max_overshoot_tolerance_flow_layout;
	private LinearLayout max_overshoot_tolerance_flow_title;
	private EditText max_overshoot_tolerance_flow_value;
	private LinearLayout max_overshoot_tolerance_l1_layout;
	private LinearLayout max_overshoot_tolerance_l1_title;
	private EditText max_overshoot_tolerance_l1_value;
	private LinearLayout max_overshoot_tolerance_l2_layout;
	private LinearLayout max_overshoot_tolerance_l2_title;
	private EditText max_overshoot_tolerance_l2_value;
	private LinearLayout max_overshoot_tolerance_l3_layout;
	private LinearLayout max_overshoot_tolerance_l3_title;
	private EditText max_overshoot_tolerance_l3_value;
	private LinearLayout min_overshoot_tolerance_flow_layout;
	private LinearLayout min_overshoot_tolerance_flow_title;
	private EditText min_overshoot_tolerance_flow_value;
	private LinearLayout min_overshoot_tolerance_l1_layout;
	private LinearLayout min_overshoot_tolerance_l1_title;
	private EditText min_overshoot_tolerance_l1_value;
	private LinearLayout min_overshoot_tolerance_l2_layout;
	private LinearLayout min_overshoot_tolerance_l2_title;
	private EditText min_overshoot_tolerance_l2_value;
	private LinearLayout min_overshoot_tolerance_l3_layout;
	private LinearLayout min_overshoot_tolerance_l3_title;
	private EditText min_overshoot_tolerance_l3_value;
	private LinearLayout pressure_control_delay_l1_layout;
	private EditText pressure_control_delay_l1_value;
	private LinearLayout pressure_control_delay_l2_layout;
	private EditText pressure_control_delay_l2_value;
	private LinearLayout pressure_control_delay_l3_layout;
	private EditText pressure_control_delay_l3_value;
	private LinearLayout max_restart_condition_flow_layout;
	private LinearLayout max_restart_condition_flow_line;
	private EditText max_restart_condition_flow_value;
	private LinearLayout max_restart_condition_l1_layout;
	private LinearLayout max_restart_condition_l1_line;
	private EditText max_restart_condition_l1_value;
	private LinearLayout max_restart_condition_l2_layout;
	private LinearLayout max_restart_condition_l2_line;
	private EditText max_restart_condition_l2_value;
	private LinearLayout max_restart_condition_l3_layout;
	private LinearLayout max_restart_condition_l3_line;
	private EditText max_restart_condition_l3_value;
	/**
	 * Detail rows toggled by the restart-condition spinners. They must be found before the
	 * listeners run.
	 */
	private LinearLayout min_restart_condition_flow_layout;
	private LinearLayout min_restart_condition_flow_line;
	private EditText min_restart_condition_flow_value;
	private LinearLayout min_restart_condition_l1_layout;
	private LinearLayout min_restart_condition_l1_line;
	private EditText min_restart_condition_l1_value;
	private LinearLayout min_restart_condition_l2_layout;
	private LinearLayout min_restart_condition_l2_line;
	private EditText min_restart_condition_l2_value;
	private LinearLayout min_restart_condition_l3_layout;
	private LinearLayout min_restart_condition_l3_line;
	private EditText min_restart_condition_l3_value;
	private CheckBox min_pressure_threshold_l3_checkbox;
	private EditText min_pressure_threshold_l3_value;
	private LinearLayout min_pressure_threshold_l3_value_layout;
	private CheckBox max_pressure_threshold_l3_checkbox;
	private EditText max_pressure_threshold_l3_value;
	private LinearLayout max_pressure_threshold_l3_value_layout;
	private CheckBox constant_pressure_l1_checkbox;
	private CheckBox constant_pressure_l2_checkbox;
	private CheckBox constant_pressure_l3_checkbox;
	private LinearLayout constant_pressure_control_l1_layout;
	private LinearLayout constant_pressure_control_l2_layout;
	private LinearLayout constant_pressure_control_l3_layout;
	private CheckBox inversion_pressure_l1_checkbox;
	private CheckBox inversion_pressure_l2_checkbox;
	private CheckBox inversion_pressure_l3_checkbox;
	private EditText pressure_Kp_value_l1;
	private EditText pressure_Kp_value_l2;
	private EditText pressure_Kp_value_l3;
	// pressure control view level 1
	private EditText pressure_set_point_l1_value;
	private EditText pressure_set_point_l2_value;
	// level 3 pressure control
	private EditText pressure_set_point_l3_value;
	
	// default values
	/**
	 * Set to 1 when the pressure checkbox was disabled for lack of a usable sensor, and to 0 when
	 * pressure control loads as on.
	 */
	private int pressureMsg = 0;
	// variables
	// Upper limit for pressure inputs
	/**
	 * Upper clamp applied to every second limit, both when typed and when derived from the first
	 * limit.
	 *
	 * 0xFFFF / 100 gives 65535 / 100 = 655.35, the upper bound that computed second limits are
	 * clamped to.
	 *
	 * Upper bound for a pressure set point, compared after the typed text has gone through
	 * output.convertValue, so it limits the converted value rather than the digits on screen.
	 *
	 * Upper clamp for the computed second pressure limit. Results are always kept within 0.0 to
	 * 655.35.
	 *
	 * Upper bound for derived pressure limits and the value shown when limit 1 is negative.
	 *
	 * This is the upper bound for derived pressure limits. It is also the value shown for the
	 * first limit when the stored value is negative.
	 */
	private double maxPressureInput = 655.35;
	/**
	 * Upper bound for every level limit, in the units convertValue returns. It also caps the
	 * derived second limit.
	 *
	 * Upper limit for level inputs. It also caps the second limit when that limit is derived from
	 * the first.
	 */
	private double maxLevelInput = 6553.5;

	// pressure limits
	private LinearLayout pressure_limit_l1_1_layout;
	private EditText pressure_limit_l1_1_value;
	private TextView pressure_limit_l1_1_unit;
	private Button pressure_limit_l1_1_button;
	private LinearLayout pressure_limit_l1_2_layout;
	private EditText pressure_limit_l1_2_value;
	private TextView pressure_limit_l1_2_unit;
	private Button pressure_limit_l1_2_button;
	private LinearLayout pressure_limit_l2_1_layout;
	private EditText pressure_limit_l2_1_value;
	private TextView pressure_limit_l2_1_unit;
	private Button pressure_limit_l2_1_button;
	private LinearLayout pressure_limit_l2_2_layout;
	private EditText pressure_limit_l2_2_value;
	private TextView pressure_limit_l2_2_unit;
	private Button pressure_limit_l2_2_button;
	private LinearLayout pressure_limit_l3_1_layout;
	private EditText pressure_limit_l3_1_value;
	private TextView pressure_limit_l3_1_unit;
	private Button pressure_limit_l3_1_button;
	private LinearLayout pressure_limit_l3_2_layout;
	private EditText pressure_limit_l3_2_value;
	private TextView pressure_limit_l3_2_unit;
	private Button pressure_limit_l3_2_button;
	
	// level limits
	private LinearLayout level_limit_l1_1_layout;
	private EditText level_limit_l1_1_value;
	private TextView level_limit_l1_1_unit;
	private Button level_limit_l1_1_button;
	private LinearLayout level_limit_l1_2_layout;
	private EditText level_limit_l1_2_value;
	private TextView level_limit_l1_2_unit;
	private Button level_limit_l1_2_button;
	private LinearLayout level_limit_l2_1_layout;
	private EditText level_limit_l2_1_value;
	private TextView level_limit_l2_1_unit;
	private Button level_limit_l2_1_button;
	private LinearLayout level_limit_l2_2_layout;
	private EditText level_limit_l2_2_value;
	private TextView level_limit_l2_2_unit;
	private Button level_limit_l2_2_button;
	private LinearLayout level_limit_l3_1_layout;
	private EditText level_limit_l3_1_value;
	private TextView level_limit_l3_1_unit;
	private Button level_limit_l3_1_button;
	private LinearLayout level_limit_l3_2_layout;
	private EditText level_limit_l3_2_value;
	private TextView level_limit_l3_2_unit;
	private Button level_limit_l3_2_button;

	// layout of direct pump speed control
	private CheckBox pump_speed_activate_checkbox;
	private CheckBox inversion_flow_checkbox;
	private EditText flow_Kp_value;
	private EditText flow_set_point_value;

	// layout of level input
	private CheckBox level_input_source_1;
	private CheckBox level_input_source_2;
	private CheckBox level_input_source_combine;
	private ImageView binary_output_line;
	private ImageView binary_output_arrow;
	
	// CheckBoxes and EditText fields for flow constraints
	private EditText min_flow_threshold_value;
	private LinearLayout min_flow_threshold_value_layout;
	private EditText max_flow_threshold_value;
	private LinearLayout max_flow_threshold_value_layout;
	private CheckBox min_flow_threshold_checkbox;
	private CheckBox max_flow_threshold_checkbox;
	private TextView ActIrr1Text;
	
	//  CheckBoxes and EditText fields for set minimum and maximum indication pressure
	private CheckBox min_pressure_threshold_l1_checkbox;
	private EditText min_pressure_threshold_l1_value;
	private LinearLayout min_pressure_threshold_l1_value_layout;
	private CheckBox max_pressure_threshold_l1_checkbox;
	private EditText max_pressure_threshold_l1_value;
	private LinearLayout max_pressure_threshold_l1_value_layout;
	private CheckBox min_pressure_threshold_l2_checkbox;
	private EditText min_pressure_threshold_l2_value;
	private LinearLayout min_pressure_threshold_l2_value_layout;
	private CheckBox max_pressure_threshold_l2_checkbox;
	private EditText max_pressure_threshold_l2_value;
	private LinearLayout max_pressure_threshold_l2_value_layout;
	
	// LinearLayout for constant pressure settings
	private LinearLayout pressure_input_source_layout;

	// binary outputs
	private LinearLayout binary_output_overview;
	private CheckBox tank_full_activate_checkbox;
	private CheckBox source_low_activate_checkbox;
	private CheckBox sun_switch_activate_checkbox;
	private boolean binaryOutputPumpSpeed;
	private boolean binaryOutputSourceLow;
	private boolean binaryOutputSunSwitch;
	private boolean binaryOutputTankFull;
	
	// layout of PSU
	private LinearLayout role_feat_psu_view;
	private CheckBox psu_timer_checkbox;
	private CheckBox psu_always_checkbox;
	private CheckBox psu_weak_grid_mode_checkbox;
	private Button rttimer_on_value;
	private Button psurttimer_on_value;
	private Button psurttimer_off_value;
	private CheckBox psu_sunswitch_checkbox;
	private LinearLayout psu_timer_labelline;
	private LinearLayout psu_timer_valueline;
	private LinearLayout psu_smartstart_labelLine;
	private LinearLayout psu_smartstart_valueline;
	private CheckBox psu_smartstart_checkbox;
	private EditText psu_smartstart_value;
	private LinearLayout psu_speed_label_line;
	private LinearLayout psu_speed_value_line;
	private CheckBox psu_speed_limit_checkbox;
	private EditText psu_speed_value;
	private LinearLayout psu_ssw_limit1_layout;
	private EditText psu_ssw_limit1_value;
	private LinearLayout psu_ssw_limit2_layout;
	private EditText psu_ssw_limit2_value;
	private LinearLayout psu_limit1_value_layout;
	private LinearLayout psu_limit2_value_layout;
	private LinearLayout psu_overview;
	private EditText dummyText;
	private ImageView psu_arrow;
	
	// layout of amount
	private LinearLayout amount_layout;
	private CheckBox water_amount_checkbox;
	private EditText set_amount_value;
	private LinearLayout IrrLimitLabelLine1;
	
	private static final int PSU_RUN_TIME_DIALOG = 1;
	private static final int PSU_PAUSE_TIME_DIALOG = 2;
	private static final int AMOUNT_RESET_TIME_DIALOG = 3;
	private static final int HELP_PRESSURE_ID = 0;
	private static final int HELP_LEVEL_CONTROL_ID = 1;
	private static final int HELP_WATER_METER_ID = 2;
	private static final int HELP_PSU_ID = 3;
	private static final int HELP_BINARY_OUTPUT = 4;
	
	private int typeDialog;
    
	// help view
	private ImageView help_pressure_input_source_1;
	private ImageView help_pressure_input_source_2;
	private ImageView help_pressure_input_source_combine;
	private ImageView help_constant_flow_control;
	private ImageView help_level_input_source_1;
	private ImageView help_level_input_source_2;
	private ImageView help_level_input_source_combine;
	private ImageView help_daily_amount_control;
	
	private CheckBox constant_flow_checkbox;
	private LinearLayout constant_flow_layout;

	private EditText staticHeadEditText;

	CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		// setChecked calls made in code leave isPressed false, so they return here without
		// resetting any control or opening the combination dialog. Only a user press acts.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// is only executed if the checkbox is pressed
			if (!buttonView.isPressed())
				return;

			int viewID = buttonView.getId();

			// when selecting another sensor, the control of the other source is reset
			if (viewID == R.id.pressure_input_source_1) {
				if (pressure_input_source_combine.isChecked())
					resetPressureControl(R.id.pressure_input_source_combine);
				// The matching on/off and constant-control boxes are made visible on uncheck as
				// well as on check.
				pressure_l1_on_off_checkbox.setVisibility(CheckBox.VISIBLE);
				constant_pressure_l1_checkbox.setVisibility(CheckBox.VISIBLE);
			} else if (viewID == R.id.pressure_input_source_2) {
				if (pressure_input_source_combine.isChecked())
					resetPressureControl(R.id.pressure_input_source_combine);
				pressure_l2_on_off_checkbox.setVisibility(CheckBox.VISIBLE);
				constant_pressure_l2_checkbox.setVisibility(CheckBox.VISIBLE);
			} else if (viewID == R.id.pressure_input_source_combine) {
				if (pressure_input_source_1.isChecked())
					resetPressureControl(R.id.pressure_input_source_1);
				if (pressure_input_source_2.isChecked())
					resetPressureControl(R.id.pressure_input_source_2);
				pressure_l3_on_off_checkbox.setVisibility(CheckBox.VISIBLE);
				constant_pressure_l3_checkbox.setVisibility(CheckBox.VISIBLE);
			}
			if (isChecked) {
				if (viewID == R.id.pressure_input_source_combine) {
					// create an alert dialog
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewPumpFeaturesPSK2A.this);
					alertDialog.setTitle(getString(R.string.feature_help_hint24));
					// The item index picks the combination: 0, 1 and 2 map to the three
					// Global.source ordinals below, and any other index falls back to
					// INPUT_1_MINUS_2. The label is rebuilt after combinationSourceType is set.
					alertDialog.setItems(combinationSource, (dialog, id) -> {
						switch (id) {
							case 0:
								combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
								pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
								break;
							case 1:
								combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
								pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
								break;
							case 2:
								combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
								pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
								break;
							default:
								combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
								pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
								break;
						}
					});
					// Not cancelable, so the dialog closes only when an item is chosen. A checked
					// combination therefore always ends up with a type picked here.
					alertDialog.setCancelable(false);
					alertDialog.show();
				}
			} else {
				// Unchecking any source, the combination included, resets the control tied to that
				// source.
				resetPressureControl(viewID);
			}
		}
	};

	// function controller for the pressure sensors
	// event listener for checkbox/radio button
	// listener
	/**
	 * Shared by the on/off checkbox and the constant pressure checkbox; the view id tells the
	 * select and deselect methods which function was toggled.
	 */
	CompoundButton.OnCheckedChangeListener pressureControlTypeOnCheckedChangeListener = (buttonView, isChecked) -> {
		// getId() returns the generated id set in initiatePressureControlLayout_l3, not an R.id
		// value. So the on-off and constant checkboxes can only be told apart by comparing against
		// their fields' getId().
		if (isChecked) {
			selectPressureControlFunctions(buttonView.getId());
		} else {
			deselectPressureControlFunctions(buttonView.getId());
		}
	};

	// function controller for the pump via pressure sensors
	CompoundButton.OnCheckedChangeListener controlPumpByPressureOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// set visibility for sensor selection
				pressure_input_source_layout.setVisibility(LinearLayout.VISIBLE);
			} else {
				// deselect constant control
				pressure_input_source_layout.setVisibility(LinearLayout.GONE);
				// check which source was used and delete constant
				if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
					// The stored source must be a valid Global.source ordinal, or indexing
					// values() throws ArrayIndexOutOfBoundsException. Only sources that use input
					// 1, alone or combined, are cleared; any other value is kept.
					switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
						case INPUT_1:
						case INPUT_1_MINUS_2:
						case INPUT_2_MINUS_1:
						case INPUT_1_PLUS_2:
							deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
							deviceSettings.setPressureInputControl1Flag(false);
							break;
						default:
							break;
					}
					// check if use of constant pressure is set
					if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
						deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
						deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
					}
				}
				// For sensor 2 only the input-control flag is cleared here; no source value is
				// changed.
				if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
					deviceSettings.setPressureInputControl2Flag(false);
					// check if use of constant pressure is set
					if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
						deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
						deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
					}
				}
				// deselect checkboxes
				pressure_input_source_1.setChecked(false);
				pressure_input_source_2.setChecked(false);
				pressure_input_source_combine.setChecked(false);
				pressure_l1_on_off_checkbox.setChecked(false);
				constant_pressure_l1_checkbox.setChecked(false);
				pressure_l2_on_off_checkbox.setChecked(false);
				constant_pressure_l2_checkbox.setChecked(false);
				pressure_l3_on_off_checkbox.setChecked(false);
				constant_pressure_l3_checkbox.setChecked(false);
				// delete sensor settings functions
				resetPressureControl(R.id.pressure_input_source_1);
				resetPressureControl(R.id.pressure_input_source_2);
				resetPressureControl(R.id.pressure_input_source_combine);
			}
		}
	};

    // OnFocusChangeListener: validates and clamps the pressure limit inputs when they lose focus
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Nothing happens while the field gains focus. Checks run only when it loses focus, so
            // partial input is not rejected during typing.
            if (!hasFocus)
            {
                // The focused view's id chooses which row is checked. A view matching none of the
                // three ids is ignored.
                int actual = v.getId();
                try
                {
                    if (actual == pressure_limit_l1_1_value.getId())
                    {
                        // An empty field shows the stored value again. Without this, parseDouble
                        // would throw on "" and the catch block would run.
                        if(pressure_limit_l1_1_value.getText().length() <= 0)
                            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));

                        // Bounds are checked on the value after output.convertValue, so 0.1 and
                        // maxPressureInput apply in that converted scale, not to the raw text.
                        if(output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1)
                            pressure_limit_l1_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));

                        if(output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));

                        // The text is parsed again after both clamps, so the stored value is the
                        // clamped one rather than what was typed.
                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        // Both unit labels of the row are refreshed. outputString is given 0.0
                        // here, and only its unit text is wanted.
                        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));
                        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));

                        // The switch flag sets which side the second limit must stay on: below the
                        // first when set, above it otherwise. The second limit is moved only when
                        // that order is broken, so equal values are left as they are.
                        if(deviceSettings.isPressureSwitchControl1Flag())
                        {
                            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
                            {
                                // The second limit sits below the first by 0.5 or 20% of the
                                // first, whichever is larger, and is clamped to
                                // 0.0..maxPressureInput. For example, 5.0 gives 4.0, 1.0 gives
                                // 0.5, and 0.3 gives 0.0 instead of -0.2.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true,false));
                            }
                        }
                        else
                        {
                            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
                            {
                                // The second limit sits above the first by 0.5 or 20% of the
                                // first, whichever is larger, and is capped at maxPressureInput.
                                // For example, 10.0 gives 12.0, and 600.0 gives 720.0, which is
                                // capped to 655.35.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true,false));
                            }
                        }
                    }
                    else if(actual==pressure_limit_l2_1_value.getId())
                    {
                        if(pressure_limit_l2_1_value.getText().length() <= 0)
                            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));

                        if(output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1)
                            pressure_limit_l2_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));

                        if(output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));

                        deviceSettings.setPressureInputControl2Value1(output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                        pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));
                        pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));

                        if(deviceSettings.isPressureSwitchControl2Flag())
                        {
                            if(deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2())
                            {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true,false));
                            }
                        }
                        else
                        {
                            if(deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2())
                            {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true,false));
                            }
                        }
                    }
                    else if(actual==pressure_limit_l3_1_value.getId())
                    {
                        if(pressure_limit_l3_1_value.getText().length() <= 0)
                            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));

                        if(output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1)
                            pressure_limit_l3_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));

                        if(output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));

                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                        pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));
                        pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));

                        if(deviceSettings.isPressureSwitchControl1Flag())
                        {
                            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
                            {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true,false));
                            }
                        }
                        else
                        {
                            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
                            {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true,false));
                            }
                        }
                    }
                }
                //using exception to catch invalid values from EditText
                catch (Exception ex)
                {
                    // Text that cannot be parsed brings back the stored value for that row's first
                    // limit. If parsing fails before the set call, the stored setting stays
                    // unchanged.
                    if (actual == pressure_limit_l1_1_value.getId())
                        pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    else if (actual == pressure_limit_l2_1_value.getId())
                        pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    else if (actual == pressure_limit_l3_1_value.getId())
                        pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));

                    // The error is logged and not rethrown, so the listener never crashes the
                    // screen on bad input.
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }

        }
    };

// Validates and clamps the second pressure limit of each input when its field loses focus,
// keeping it on the correct side of the first limit and refreshing the unit labels.
View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Validation runs only when the field loses focus, so partial text typed while editing is
        // never parsed.
        if (!hasFocus) {
            int id = v.getId();
            // Any parse failure, such as non-numeric text, jumps to the catch below. If it happens
            // before the store, the stored setting keeps its previous value.
            try {
                if (id == pressure_limit_l1_2_value.getId()){
                    // An empty field is refilled from the stored value first, so the parse below
                    // does not throw on empty input.
                    if (pressure_limit_l1_2_value.getText().length() <= 0){
                        pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    // Bounds are checked on the converted value, not the typed text. The field is
                    // re-parsed after each setText because the previous step may have replaced its
                    // text.
                    if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1){
                        pressure_limit_l1_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    // The upper clamp runs after the lower clamp, so a value above
                    // maxPressureInput ends at maxPressureInput.
                    if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput){
                        pressure_limit_l1_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    // The clamped value is stored before the cross-check below. A later adjustment
                    // overwrites it again and rewrites the field.
                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                    // Unit labels for both limits of this input are rewritten after every accepted
                    // edit.
                    pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                    if (deviceSettings.isPressureSwitchControl1Flag()){
                        if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                            // With the switch flag set, the second limit must not exceed the
                            // first. It is pulled down to first minus the larger of 0.5 and 20% of
                            // first, floored at 0 and capped at maxPressureInput. For example,
                            // first 10 gives 10 - 2 = 8, first 1 gives 1 - 0.5 = 0.5, and first
                            // 0.3 gives 0. Equal values are left as they are.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0 ), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                    }else{
                        if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                            // Without the flag, the second limit must not be below the first. It
                            // is raised to first plus the larger of 0.5 and 20% of first, capped
                            // at maxPressureInput. For example, first 10 gives 12, and first 600
                            // gives 720, which is capped to 655.35. Equal values are left as they
                            // are.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0 ), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                    }

                }else if (id == pressure_limit_l2_2_value.getId()){
                    if (pressure_limit_l2_2_value.getText().length() <= 0){
                        pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1){
                        pressure_limit_l2_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput){
                        pressure_limit_l2_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                    pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                    if (deviceSettings.isPressureSwitchControl2Flag()){
                        if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()){
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                    }else{
                        if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()){
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                    }

                }else if (id == pressure_limit_l3_2_value.getId()){
                    if (pressure_limit_l3_2_value.getText().length() <= 0){
                        pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1){
                        pressure_limit_l3_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput){
                        pressure_limit_l3_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                    pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                    if (deviceSettings.isPressureSwitchControl1Flag()){
                        if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                    }else{
                        if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                    }

                }
            }catch (Exception e){
                // Invalid input: restore the stored value in the field that lost focus
                if (id == pressure_limit_l1_2_value.getId()){
                    pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                }else if (id == pressure_limit_l2_2_value.getId()){
                    pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                }else if (id == pressure_limit_l3_2_value.getId()){
                    pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                }
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    }
};

    // Swaps the above/below labels of the pressure limit buttons and, when the two limits
    // no longer fit the new direction, moves the second limit away from the first one by
    // 20% of its value (at least 0.5), clamped to the valid pressure range.
    private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
        // Both the control 1 and control 2 sections run on every click, but each only acts when
        // the clicked id belongs to its own buttons. A click on an unrelated view changes neither
        // labels nor flags.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The flag is read here and only flipped at the end of its section, so the labels and
            // the adjustment below follow the old direction. Moving the flip earlier would invert
            // the whole behaviour.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // The check compares the stored settings, but the new second value is computed
                // from the text currently in the first field. The two can differ if the field was
                // edited and not yet saved.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        // Worked example with the first field at 10: 10 + max(0.5, 2.0) = 12. With
                        // 2.0: 2.0 + max(0.5, 0.4) = 2.5. Any result above 655.35 is cut to
                        // 655.35.
                        try {
                            pressure_limit_l1_2_value.setText(output.outputString(
                                    output.convertValue(
                                            Math.min(
                                                    Math.max(
                                                            Double.parseDouble(pressure_limit_l1_1_value.getText().toString())
                                                                    + Math.max(0.5d, (Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.20d)),
                                                            0
                                                    ),
                                                    maxPressureInput
                                            ),
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true
                                    ),
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false
                            ));
                            // The stored value is parsed back from the text just written, not
                            // taken from the computed sum, so settings and display come from the
                            // same string.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            // Reached when the first field or the formatted result is empty or not
                            // a number. The second limit then falls back to 0.0 in both the field
                            // and the settings.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(
                                    output.convertValue(
                                            Math.min(
                                                    Math.max(
                                                            Double.parseDouble(pressure_limit_l3_1_value.getText().toString())
                                                                    + Math.max(0.5d, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.20d),
                                                            0
                                                    ),
                                                    maxPressureInput
                                            ),
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true
                                    ),
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false
                            ));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // The flag is only cleared for clicks on an L1 or L3 button. This leaves control 1
                // untouched when an L2 button is clicked.
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId() || id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(false);
                }
            } else {
                // This is the mirror case: the first limit becomes the upper one and the second
                // the lower one.
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // This branch only runs when the second limit sits above the first. It then pushes
                // the second limit below the first by 20% of the first, with a minimum step of
                // 0.5.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        try {
                            // Worked example with the first field at 10: 10 - max(0.5, 2.0) = 8.
                            // With 1.0: 1.0 - 0.5 = 0.5. With 0.3: 0.3 - 0.5 = -0.2, which the
                            // lower clamp raises to 0.
                            pressure_limit_l1_2_value.setText(output.outputString(
                                    output.convertValue(
                                            Math.min(
                                                    Math.max(
                                                            Double.parseDouble(pressure_limit_l1_1_value.getText().toString())
                                                                    - Math.max(0.5d, (Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.20d)),
                                                            0
                                                    ),
                                                    maxPressureInput
                                            ),
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true
                                    ),
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false
                            ));
                            // As above, the setting is re-read from the formatted text so it
                            // matches what the field shows.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            // On empty or non-numeric input the second limit is reset to 0.0,
                            // which still lies at or below any valid first value.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(
                                    output.convertValue(
                                            Math.min(
                                                    Math.max(
                                                            Double.parseDouble(pressure_limit_l3_1_value.getText().toString())
                                                                    - Math.max(0.5d, (Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.20d)),
                                                            0
                                                    ),
                                                    maxPressureInput
                                            ),
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true
                                    ),
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false
                            ));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId() || id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(true);
                }
            }
            // Control 2 has only the L2 pair, so there is no else-if for another pair here.
            if (deviceSettings.isPressureSwitchControl2Flag()) {
                if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // The same 20% / minimum 0.5 step upward as for control 1. For example, 5 becomes
                // 5 + 1 = 6.
                if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                    if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(
                                    output.convertValue(
                                            Math.min(
                                                    Math.max(
                                                            Double.parseDouble(pressure_limit_l2_1_value.getText().toString())
                                                                    + Math.max(0.5d, (Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.20d)),
                                                            0
                                                    ),
                                                    maxPressureInput
                                            ),
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true
                                    ),
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false
                            ));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0.0);
                        }
                    }
                }
                // Control 2's flag flips only on L2 clicks, after the labels and values above have
                // used its old state.
                if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(false);
                }
            } else {
                if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // The downward step is clamped at 0. For example, 2 becomes 2 - 0.5 = 1.5, and 0.4
                // becomes 0.
                if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                    if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(
                                    output.convertValue(
                                            Math.min(
                                                    Math.max(
                                                            Double.parseDouble(pressure_limit_l2_1_value.getText().toString())
                                                                    - Math.max(0.5d, (Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.20d)),
                                                            0
                                                    ),
                                                    maxPressureInput
                                            ),
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true
                                    ),
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false
                            ));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0.0);
                        }
                    }
                }
                // Setting the flag to true makes the next L2 click take the below/above path.
                if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(true);
                }
            }
        }
    };

    /**
     * Runs only when a set point field loses focus. All four branches write the same constant set
     * point, max stop and min stop fields of DeviceSettings, so the field edited last decides the
     * stored values.
     */
    View.OnFocusChangeListener setPointValueOnFocusChangeListener =
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // Matched against each set point field in turn; focus changes on any other
                        // view do nothing.
                        int viewId = v.getId();
                        try {
                            if (viewId == pressure_set_point_l1_value.getId()) {
                                // An empty field would make Double.parseDouble throw, so it is
                                // filled with "0.0" first and stored as zero.
                                if (pressure_set_point_l1_value.getText().length() <= 0) {
                                    pressure_set_point_l1_value.setText("0.0");
                                }

                                //################## Cap set point at max pressure allowed ####################

                                if(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()),
                                                Output.ValueType.PRESSURE_PRECISE, true)
                                        > maxPressureInput) {

                                    // Out-of-range input is replaced by the cap written back
                                    // through outputString. The stored value is then parsed from
                                    // that text, so it matches what the user sees, including any
                                    // rounding.
                                    pressure_set_point_l1_value.setText(output.outputString(maxPressureInput,
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true, false));
                                }

                                // The set point must be stored before the threshold checks below,
                                // because they compare against getConstantSetPointValue(). Storing
                                // it later would test the thresholds against the previous set
                                // point.
                                deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()),
                                                Output.ValueType.PRESSURE_PRECISE, true));

                                // An unchecked threshold is neither checked nor stored;
                                // DeviceSettings keeps whatever max stop value it already had.
                                if (max_pressure_threshold_l1_checkbox.isChecked()){
                                    // A max stop equal to the set point counts as invalid as well
                                    // as one below it.
                                    if (output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()){

                                        // An invalid max stop is pushed to 20% above the set
                                        // point, e.g. set point 100 gives 120.
                                        max_pressure_threshold_l1_value.setText(output.outputString(
                                                deviceSettings.getConstantSetPointValue() * 1.20,
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                                    }
                                    // Read back from the field so the stored max stop is the
                                    // displayed text, whether the user typed it or it was just
                                    // corrected.
                                    deviceSettings.setConstantMaxStopValue(output.convertValue(
                                                    Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()),
                                                    Output.ValueType.PRESSURE_PRECISE, true));

                                }

                                // An unchecked min stop is left unchanged in DeviceSettings.
                                if (min_pressure_threshold_l1_checkbox.isChecked()){

                                    // A min stop equal to or above the set point is treated as
                                    // invalid.
                                    if (output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()){

                                        // An invalid min stop is pulled to 80% of the set point,
                                        // e.g. set point 100 gives 80.
                                        min_pressure_threshold_l1_value.setText(output.outputString(
                                                        deviceSettings.getConstantSetPointValue() * 0.80,
                                                        Output.ValueType.PRESSURE_PRECISE,
                                                        true, false));
                                    }
                                    // Stored from the field text so it matches what is shown after
                                    // any correction.
                                    deviceSettings.setConstantMinStopValue(output.convertValue(
                                                Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()),
                                                Output.ValueType.PRESSURE_PRECISE, true));

                                }

                            } else if (viewId == pressure_set_point_l2_value.getId()) {
                                // Same steps as level 1: fill empty, cap, store the set point,
                                // then fix and store the enabled thresholds.
                                if (pressure_set_point_l2_value.getText().length() <= 0) {
                                    pressure_set_point_l2_value.setText("0.0");
                                }

                                //################## Cap set point at max pressure allowed ####################

                                if(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()),
                                                Output.ValueType.PRESSURE_PRECISE, true)
                                        > maxPressureInput) {

                                    pressure_set_point_l2_value.setText(output.outputString(maxPressureInput,
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true, false));
                                }

                                deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()),
                                        Output.ValueType.PRESSURE_PRECISE, true));

                                if (max_pressure_threshold_l2_checkbox.isChecked()){
                                    if (output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()){

                                        max_pressure_threshold_l2_value.setText(output.outputString(
                                                        deviceSettings.getConstantSetPointValue() * 1.20,
                                                        Output.ValueType.PRESSURE_PRECISE,
                                                        true, false));
                                    }
                                    deviceSettings.setConstantMaxStopValue(output.convertValue(
                                            Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true));

                                }

                                if (min_pressure_threshold_l2_checkbox.isChecked()){

                                    if (output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()){

                                        min_pressure_threshold_l2_value.setText(output.outputString(
                                                deviceSettings.getConstantSetPointValue() * 0.80,
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                                    }
                                    deviceSettings.setConstantMinStopValue(output.convertValue(
                                            Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true));

                                }
                            } else if (viewId == pressure_set_point_l3_value.getId()) {
                                // Same steps as level 1, writing into the same DeviceSettings
                                // fields.
                                if (pressure_set_point_l3_value.getText().length() <= 0) {
                                    pressure_set_point_l3_value.setText("0.0");
                                }

                                //################## Cap set point at max pressure allowed ####################

                                if(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()),
                                                Output.ValueType.PRESSURE_PRECISE, true)
                                        > maxPressureInput) {

                                    pressure_set_point_l3_value.setText(output.outputString(maxPressureInput,
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true, false));
                                }

                                deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()),
                                        Output.ValueType.PRESSURE_PRECISE, true));

                                if (max_pressure_threshold_l3_checkbox.isChecked()){
                                    if (output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()){

                                        max_pressure_threshold_l3_value.setText(output.outputString(
                                                deviceSettings.getConstantSetPointValue() * 1.20,
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                                    }
                                    deviceSettings.setConstantMaxStopValue(output.convertValue(
                                            Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true));

                                }

                                if (min_pressure_threshold_l3_checkbox.isChecked()){

                                    if (output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()){

                                        min_pressure_threshold_l3_value.setText(output.outputString(
                                                deviceSettings.getConstantSetPointValue() * 0.80,
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                                    }
                                    deviceSettings.setConstantMinStopValue(output.convertValue(
                                            Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true));

                                }
                            } else if (viewId == flow_set_point_value.getId()) {
                                // Flow follows the pressure steps, but uses the flow value type
                                // and a cap of 6553.5.
                                if (flow_set_point_value.getText().length() <= 0) {
                                    flow_set_point_value.setText("0.0");
                                }

                                //################## Cap set point at max flow allowed ####################

                                if(output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()),
                                                Output.ValueType.FLOW_RATE_PRECISE, true)
                                        > 6553.5){

                                    // Flow input above 6553.5 after conversion is replaced by
                                    // 6553.5 formatted for display.
                                    flow_set_point_value.setText(output.outputString(6553.5,
                                            Output.ValueType.FLOW_RATE_PRECISE,
                                            true, false));
                                }

                                // Stored before the flow thresholds so they are compared with the
                                // new set point.
                                deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()),
                                        Output.ValueType.FLOW_RATE_PRECISE, true));

                                // Same 120% correction as for pressure, e.g. set point 50 gives a
                                // max stop of 60.
                                if (max_flow_threshold_checkbox.isChecked()){
                                    if (output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()),
                                            Output.ValueType.FLOW_RATE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()){

                                        max_flow_threshold_value.setText(output.outputString(
                                                deviceSettings.getConstantSetPointValue() * 1.20,
                                                Output.ValueType.FLOW_RATE_PRECISE,
                                                true, false));
                                    }
                                    deviceSettings.setConstantMaxStopValue(output.convertValue(
                                            Double.parseDouble(max_flow_threshold_value.getText().toString()),
                                            Output.ValueType.FLOW_RATE_PRECISE, true));

                                }

                                // Same 80% correction as for pressure, e.g. set point 50 gives a
                                // min stop of 40.
                                if (min_flow_threshold_checkbox.isChecked()){

                                    if (output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()),
                                            Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()){

                                        min_flow_threshold_value.setText(output.outputString(
                                                deviceSettings.getConstantSetPointValue() * 0.80,
                                                Output.ValueType.FLOW_RATE_PRECISE,
                                                true, false));
                                    }
                                    deviceSettings.setConstantMinStopValue(output.convertValue(
                                            Double.parseDouble(min_flow_threshold_value.getText().toString()),
                                            Output.ValueType.FLOW_RATE_PRECISE, true));

                                }
                            }

                        } catch (Exception e) {
                            // Any failure puts the focused set point field back to the value held
                            // in DeviceSettings. If the set point parsed but a threshold field did
                            // not, for example an empty enabled threshold, the new set point is
                            // already stored and is what gets shown. The threshold fields are left
                            // as typed.
                            if (viewId == pressure_set_point_l1_value.getId()) {
                                pressure_set_point_l1_value.setText(
                                        output.outputString(
                                                deviceSettings.getConstantSetPointValue(),
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                            } else if (viewId == pressure_set_point_l2_value.getId()) {
                                pressure_set_point_l2_value.setText(
                                        output.outputString(
                                                deviceSettings.getConstantSetPointValue(),
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                            } else if (viewId == pressure_set_point_l3_value.getId()) {
                                pressure_set_point_l3_value.setText(
                                        output.outputString(
                                                deviceSettings.getConstantSetPointValue(),
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                            }  else if (viewId == flow_set_point_value.getId()) {
                                flow_set_point_value.setText(
                                        output.outputString(
                                                deviceSettings.getConstantSetPointValue(),
                                                Output.ValueType.FLOW_RATE_PRECISE,
                                                true, false));
                            }

                            // Logged with the stack trace; the user sees only the restored set
                            // point text.
                            Log.e(TAG, "Exception: " + e.getMessage(), e);
                        }
                    }
                }
            };

    /**
     * Handler for set min/max values
     */
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Validation runs only when the field loses focus, so the user can type freely and the
            // value is checked and stored once on leaving the field.
            if (b == false) {
                int id = view.getId();
                try {
                    if (id == min_pressure_threshold_l1_value.getId()) {
                        // An empty field is filled with "0.0" first, so that parseDouble below
                        // never sees an empty string and the field always shows a number.
                        if(min_pressure_threshold_l1_value.getText().length()<= 0){
                            min_pressure_threshold_l1_value.setText("0.0");
                        }
                        // The typed text is converted with convertValue before it is compared, so
                        // the comparison with the set point happens in the same units the settings
                        // hold. A min threshold must stay strictly below the set point; at or
                        // above it, the text is replaced with 80% of the set point (a set point of
                        // 10 gives 8).
                        if (output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >=
                                deviceSettings.getConstantSetPointValue()) {
                            min_pressure_threshold_l1_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // The text is parsed again here rather than reusing the earlier number, so
                        // the value stored is the clamped one whenever the check above rewrote the
                        // field.
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == min_pressure_threshold_l2_value.getId()) {
                        if(min_pressure_threshold_l2_value.getText().length()<= 0){
                            min_pressure_threshold_l2_value.setText("0.0");
                        }
                        // All three pressure levels write the same min stop setter, so whichever
                        // level field was left last holds the stored value.
                        if (output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >=
                                deviceSettings.getConstantSetPointValue()) {
                            min_pressure_threshold_l2_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == min_pressure_threshold_l3_value.getId()) {
                        if(min_pressure_threshold_l3_value.getText().length()<= 0){
                            min_pressure_threshold_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >=
                                deviceSettings.getConstantSetPointValue()) {
                            min_pressure_threshold_l3_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == min_flow_threshold_value.getId()) {
                        if(min_flow_threshold_value.getText().length()<= 0){
                            min_flow_threshold_value.setText("0.0");
                        }
                        // Same rule for flow: values at or above the set point fall back to 80% of
                        // it, formatted as a flow rate.
                        if (output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) >=
                                deviceSettings.getConstantSetPointValue()) {
                            min_flow_threshold_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                    // This is a separate chain from the min fields, and a view id matches at most
                    // one field, so only one branch of either chain runs per event.
                    if (id == max_pressure_threshold_l1_value.getId()) {
                        // An emptied max field becomes "0.0", which the next check then compares
                        // against the set point.
                        if(max_pressure_threshold_l1_value.getText().length()<= 0){
                            max_pressure_threshold_l1_value.setText("0.0");
                        }
                        // A max threshold must stay strictly above the set point; at or below it,
                        // the text is replaced with 120% of the set point (a set point of 10 gives
                        // 12).
                        if (output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <=
                                deviceSettings.getConstantSetPointValue()) {
                            max_pressure_threshold_l1_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == max_pressure_threshold_l2_value.getId()) {
                        if(max_pressure_threshold_l2_value.getText().length()<= 0){
                            max_pressure_threshold_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <=
                                deviceSettings.getConstantSetPointValue()) {
                            max_pressure_threshold_l2_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == max_pressure_threshold_l3_value.getId()) {
                        if(max_pressure_threshold_l3_value.getText().length()<= 0){
                            max_pressure_threshold_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <=
                                deviceSettings.getConstantSetPointValue()) {
                            max_pressure_threshold_l3_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == max_flow_threshold_value.getId()) {
                        if(max_flow_threshold_value.getText().length()<= 0){
                            max_flow_threshold_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) <=
                                deviceSettings.getConstantSetPointValue()) {
                            max_flow_threshold_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                } catch (Exception e) {
                    // A non-numeric entry makes parseDouble throw. The field is then rewritten
                    // from the value already held in the settings, so nothing new is stored and
                    // the exception is only logged.
                    if (id == min_pressure_threshold_l1_value.getId()) {
                        min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE,
                                true, false));
                    } else if (id == min_pressure_threshold_l2_value.getId()) {
                        min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE,
                                true, false));
                    } else if (id == min_pressure_threshold_l3_value.getId()) {
                        min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE,
                                true, false));
                    } else if (id == min_flow_threshold_value.getId()) {
                        min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE,
                                true, false));
                    } else if (id == max_pressure_threshold_l1_value.getId()) {
                        max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE,
                                true, false));
                    } else if (id == max_pressure_threshold_l2_value.getId()) {
                        max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE,
                                true, false));
                    } else if (id == max_pressure_threshold_l3_value.getId()) {
                        max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE,
                                true, false));
                    } else if (id == max_flow_threshold_value.getId()) {
                        max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.FLOW_RATE_PRECISE,
                                true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Handler for set the kp value
     */
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean b) {
            // This runs on both focus gain and focus loss, so the field's text is written to the
            // settings each time focus enters or leaves it.
            int id = view.getId();
            try {
            if (id == pressure_Kp_value_l1.getId()) {
                // An empty Kp field defaults to "1.0" before parsing.
                if(pressure_Kp_value_l1.getText().length() <= 0){
                    pressure_Kp_value_l1.setText("1.0");
                }
                // All four Kp fields share the one setPidKpValue setter, so the field handled last
                // determines the stored Kp.
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
            } else if (id == pressure_Kp_value_l2.getId()) {
                if(pressure_Kp_value_l2.getText().length() <= 0){
                    pressure_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
            } else if (id == pressure_Kp_value_l3.getId()) {
                if(pressure_Kp_value_l3.getText().length() <= 0){
                    pressure_Kp_value_l3.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
            } else if (id == flow_Kp_value.getId()) {
                if(flow_Kp_value.getText().length() <= 0){
                    flow_Kp_value.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value.getText().toString()));
            }
            } catch (NumberFormatException e) {
                ((EditText) view).setText("" + deviceSettings.getPidKpValue());
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Handler for controlling the pump by level
     */
    CompoundButton.OnCheckedChangeListener controlPumpByLevelOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Checking the box only shows the source choices; the settings are changed only when
            // it is unchecked.
            if (b) {
                level_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                level_input_source_layout.setVisibility(View.GONE);

                if (deviceSettings.isPressureWLMFlag() == true) {
                    // getPressureControl1Source must be a valid ordinal of Global.source, or
                    // values()[...] throws. Only sources that read input 1 or input 2 are cleared;
                    // any other source is left as it is.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            // The source is reset to NO_SOURCE and its input-control flag is
                            // cleared together, so control 1 is not left enabled with no level
                            // input.
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                    }
                }

                // Control 2 only has its flag cleared here; its source value is not changed.
                if (deviceSettings.isPressureWLMFlag2() == true) {
                    deviceSettings.setPressureInputControl2Flag(false);
                }

                // The three level checkboxes are unticked before their controls are reset, so the
                // screen and the reset state agree once the section is hidden.
                level_input_source_1.setChecked(false);
                level_input_source_2.setChecked(false);
                level_input_source_combine.setChecked(false);

                resetLevelControl(R.id.level_input_source_1);
                resetLevelControl(R.id.level_input_source_2);
                resetLevelControl(R.id.level_input_source_combine);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only taps by the user act here. A checkbox changed in code is not pressed, so those
            // changes return at once and do not re-enter this listener.
            if (!buttonView.isPressed()) {
                return;
            }

            int viewId = buttonView.getId();

            if (isChecked) {
                if (viewId == R.id.level_input_source_combine) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPSK2A.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    // The dialog item index picks the combination: 1 is INPUT_2_MINUS_1, 2 is
                    // INPUT_1_PLUS_2, and 0 or any other index falls to INPUT_1_MINUS_2.
                    // Reordering combinationSource changes this mapping.
                    builder.setItems(combinationSource, (dialog, which) -> {
                        switch (which) {
                            case 1:
                                combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                break;
                            case 2:
                                combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                break;
                            default:
                                combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                break;
                        }
                    });
                    // The dialog cannot be dismissed without a choice, so combinationSourceType is
                    // always rewritten by one of the three cases.
                    builder.setCancelable(false);
                    builder.show();
                }
            } else {
                resetLevelControl(viewId);
            }

            // Input 1 and input 2 may both be checked, but neither may be checked together with
            // the combination. Checking either side resets the other before the new settings are
            // written.
            if (isChecked) {
                if (viewId == R.id.level_input_source_1) {
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }

                    // Selecting input 1 also sets the control-1 source to INPUT_1. This replaces
                    // any combination ordinal left there by the combined source.
                    deviceSettings.setPressureInputControl1Flag(true);
                    deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());

                    level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                    level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                    level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                } else if (viewId == R.id.level_input_source_2) {
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }

                    // Input 2 only raises its flag and sets no source here, unlike input 1.
                    deviceSettings.setPressureInputControl2Flag(true);
                    level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                    level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                    level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                } else if (viewId == R.id.level_input_source_combine) {
                    if (level_input_source_1.isChecked()) {
                        resetLevelControl(R.id.level_input_source_1);
                    }

                    if (level_input_source_2.isChecked()) {
                        resetLevelControl(R.id.level_input_source_2);
                    }

                    deviceSettings.setPressureInputControl1Flag(true);
                    // Combined sensing shares the control-1 flag and source with input 1. That is
                    // why checking the combination clears input 1 and why the l3 fields edit
                    // control-1 values.
                    deviceSettings.setPressureControl1Source(combinationSourceType);
                    level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());

                    level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                    level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                    level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                }
            } else {
                resetLevelControl(viewId);
            }
        }
    };

    /**
     * Checks and stores the first level limit of a channel when its field loses focus. The value
     * is clamped to 0.1..maxLevelInput and written to deviceSettings. The second limit is then
     * pushed away from it if the pair has crossed. Nothing happens while the field still has
     * focus.
     */
    View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int viewId = v.getId();
                try {
                    if (viewId == level_limit_l1_1_value.getId()) {
                        // An empty field is refilled from the stored value, so Double.parseDouble
                        // below never sees an empty string.
                        if (level_limit_l1_1_value.getText().length() <= 0) {
                            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        // Both bounds are compared after convertValue, so they apply to the
                        // converted value, not the digits typed. The text is rewritten through
                        // outputString so that the field shows the clamped value.
                        if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l1_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        // This runs only after both clamps, so deviceSettings never receives a
                        // first limit outside 0.1..maxLevelInput from this path.
                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                // With the switch flag set, the second limit must stay below the
                                // first. It is moved down by the larger of 0.5 or 20 % of the
                                // first limit, then held in 0..maxLevelInput. For example, 5.0
                                // gives 5.0 - 1.0 = 4.0, 1.0 gives 1.0 - 0.5 = 0.5, and 0.3 gives
                                // 0.0.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                // Without the switch flag, the second limit must stay above the
                                // first, by the same gap. For example, 5.0 gives 6.0 and 1.0 gives
                                // 1.5. The result is capped at maxLevelInput.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }
                    } else if (viewId == level_limit_l2_1_value.getId()) {
                        if (level_limit_l2_1_value.getText().length() <= 0) {
                            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l2_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        deviceSettings.setPressureInputControl2Value1(output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                        if (deviceSettings.isPressureSwitchControl2Flag()) {
                            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }
                    } else if (viewId == level_limit_l3_1_value.getId()) {
                        // The l3 fields belong to the combined source and read and write the
                        // control-1 values. Changing l3 therefore also changes what l1 shows as
                        // stored.
                        if (level_limit_l3_1_value.getText().length() <= 0) {
                            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l3_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    if (viewId == level_limit_l1_1_value.getId()) {
                        level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (viewId == level_limit_l2_1_value.getId()) {
                        level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (viewId == level_limit_l3_1_value.getId()) {
                        level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Validates and clamps the second level limit fields when they lose focus, stores the values in the
     * device settings, refreshes the unit labels and keeps the second limit on the correct side of the first.
     */
    View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Validation runs only when a field loses focus, so a half-typed value is never
            // parsed.
            if (!hasFocus) {
                int v_id = v.getId();
                try {
                    if (v_id == level_limit_l1_2_value.getId()) {
                        if (level_limit_l1_2_value.getText().length() <= 0) {
                            // An empty field is refilled with the stored value first, so the parse
                            // below does not throw on blank input.
                            level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // The bounds are compared after conversion, so 0.1 and maxLevelInput apply
                        // in converted units, not in the units shown in the field.
                        if (output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1)
                            level_limit_l1_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));

                        // The text is parsed again here, so a value already raised to 0.1 above is
                        // what gets checked against the upper bound.
                        if (output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput)
                            level_limit_l1_2_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));

                        // The value is stored before the ordering check, so the check below
                        // compares the newly entered second value with the first.
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        // Both unit labels of the pair are refreshed, and the 0.0 argument only
                        // produces the unit text.
                        level_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                        // The switch flag decides on which side of the first limit the second one
                        // must lie.
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                // With the switch flag set, the second limit must not be above the
                                // first, so it is reset to value1 minus the larger of 0.5 and 20%
                                // of value1, floored at 0. For example, 10 gives 8, 1 gives 0.5,
                                // and 0.3 gives 0.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                // The field is rewritten only when the second limit was moved, so
                                // the user sees the adjusted value.
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                // Without the flag, the second limit must not be below the first,
                                // so it is reset to value1 plus the larger of 0.5 and 20% of
                                // value1, capped at maxLevelInput. For example, 10 gives 12 and 1
                                // gives 1.5.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }
                    } else if (v_id == level_limit_l2_2_value.getId()) {
                        if (level_limit_l2_2_value.getText().length() <= 0) {
                            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // This repeats the same steps as the l1 branch, but with control 2's
                        // stored values and flag.
                        if (output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1)
                            level_limit_l2_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));

                        if (output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput)
                            level_limit_l2_2_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));

                        deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                        if (deviceSettings.isPressureSwitchControl2Flag()) {
                            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }
                    } else if (v_id == level_limit_l3_2_value.getId()) {
                        // This field reads and writes control 1's second value, the same stored
                        // value as level_limit_l1_2_value. Whichever of the two fields loses focus
                        // last decides that value.
                        if (level_limit_l3_2_value.getText().length() <= 0) {
                            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1)
                            level_limit_l3_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));

                        if (output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput)
                            level_limit_l3_2_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));

                        // This writes control 1's second value, not a separate control-3 value.
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            // The ordering check uses control 1's flag and first value, exactly as
                            // the l1 branch does.
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Restore the stored value in the field whose input could not be parsed
                    if (v_id == level_limit_l1_2_value.getId()) {
                        // A non-numeric entry makes Double.parseDouble throw, and the field then
                        // falls back to the last stored value.
                        level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (v_id == level_limit_l2_2_value.getId()) {
                        level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (v_id == level_limit_l3_2_value.getId()) {
                        level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Each click on a level-limit pair flips that pair between below/above and above/below. It
     * then moves the pair's second value to the correct side of the first one.
     */
    private View.OnClickListener levelLimitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();

            // The flag is read before it is flipped at the end of the branch. So this tests the
            // old state, and the labels show the new one.
            if(deviceSettings.isPressureSwitchControl1Flag()) {
                if(id==level_limit_l1_1_button.getId() || id==level_limit_l1_2_button.getId()){
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                }else if(id==level_limit_l3_1_button.getId() || id==level_limit_l3_2_button.getId()){
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // The stored values are compared, not the text fields. The second value is only
                // rewritten when it lies on the wrong side of the first for the new order.
                if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                        try {
                            // The second value becomes the first plus max(0.5, 20% of first),
                            // clamped to 0..maxPressureInput. For example, 10 gives 12, and 1
                            // gives 1.5, because the 0.5 floor applies below 2.5.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5,Double.parseDouble(level_limit_l1_1_value.getText().toString())*0.2),0.0),maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            // The setting is parsed back from the text just written, so the stored
                            // value matches the formatted, displayed one.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException err) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5,Double.parseDouble(level_limit_l3_1_value.getText().toString())*0.2),0.0),maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            // The L3 pair writes pressure control 1, the same setting as the L1
                            // pair, so both pairs share one flag and one value pair.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException err) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // The flag only changes when the click came from the L1 or L3 pair. Clicks on
                // other buttons leave it as it is.
                if(id==level_limit_l1_1_button.getId() || id==level_limit_l1_2_button.getId() || id==level_limit_l3_1_button.getId() || id==level_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(false);
                }
            }else{
                if(id==level_limit_l1_1_button.getId() || id==level_limit_l1_2_button.getId()){
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                }else if(id==level_limit_l3_1_button.getId() || id==level_limit_l3_2_button.getId()){
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // Mirror of the case above. Here the second value must not exceed the first.
                if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                        try {
                            // The second value becomes the first minus max(0.5, 20% of first),
                            // floored at 0. For example, 10 gives 8, 1 gives 0.5, and 0.3 gives
                            // 0.0 instead of -0.2.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5,Double.parseDouble(level_limit_l1_1_value.getText().toString())*0.2),0.0),maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException err) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5,Double.parseDouble(level_limit_l3_1_value.getText().toString())*0.2),0.0),maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException err) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                if(id==level_limit_l1_1_button.getId() || id==level_limit_l1_2_button.getId() || id==level_limit_l3_1_button.getId() || id==level_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(true);
                }
            }

            // Same toggle for pressure control 2, which only the L2 pair drives.
            if(deviceSettings.isPressureSwitchControl2Flag()) {
                if(id==level_limit_l2_1_button.getId() || id==level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                }
                if(deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                    if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                        try {
                            // As for control 1, the result is the first value plus max(0.5, 20% of
                            // first), clamped to 0..maxPressureInput.
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5,Double.parseDouble(level_limit_l2_1_value.getText().toString())*0.2),0.0),maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException err) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0.0);
                        }
                    }
                }
                if(id==level_limit_l2_1_button.getId() || id==level_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(false);
                }
            }else{
                if(id==level_limit_l2_1_button.getId() || id==level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                }
                if(deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                    if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                        try {
                            // As for control 1, the result is the first value minus max(0.5, 20%
                            // of first), floored at 0.
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5,Double.parseDouble(level_limit_l2_1_value.getText().toString())*0.2),0.0),maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException err) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0.0);
                        }
                    }
                }
                if(id==level_limit_l2_1_button.getId() || id==level_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(true);
                }
            }
        }
    };

    /**
     * Shows or hides the flow-dependent options as the water meter is switched on or off.
     */
    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //only if clicked
            if (!buttonView.isPressed()) return;

            // Turning the meter on only reveals the options. Their checked state and the settings
            // stay unchanged.
            if (isChecked) {
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);
                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
            } else {
                help_daily_amount_control.setVisibility(View.GONE);
                water_amount_checkbox.setChecked(false);
                water_amount_checkbox.setVisibility(View.GONE);
                amount_layout.setVisibility(View.GONE);
                constant_flow_checkbox.setChecked(false);
                constant_flow_checkbox.setVisibility(View.GONE);
                help_constant_flow_control.setVisibility(View.GONE);
                constant_flow_layout.setVisibility(View.GONE);
                inversion_flow_checkbox.setChecked(false);
                max_flow_threshold_checkbox.setChecked(false);
                min_flow_threshold_checkbox.setChecked(false);

                // With no meter, daily amount control is switched off in the settings as well as
                // hidden.
                deviceSettings.setAmountControlSetting(0);
                // Constant value mode is cleared only when it is constant flow fed by the binary
                // flow source. Any other constant value setup is kept.
                if( (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }

            }
        }
    };

    /**
     * There is no isPressed check here, so programmatic setChecked calls also write the amount
     * setting.
     */
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if(isChecked) {
                deviceSettings.setAmountControlSetting(1);
                amount_layout.setVisibility(View.VISIBLE);
                // Focus moves to the amount field so the user can enter the value right away.
                set_amount_value.requestFocus();
            } else {
                deviceSettings.setAmountControlSetting(0);
                amount_layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * This runs on both gaining and losing focus, so the amount is saved whenever focus moves in
     * or out.
     */
    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // An empty field is set to "0" first, so the parse below gets a number and the stored
            // amount becomes 0.
            if(set_amount_value.getText().length()<=0)set_amount_value.setText("0");
            try {
                deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
            } catch (NumberFormatException e) {
                set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    // Listener for the constant flow checkbox; only reacts to changes made by the user.
    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // setChecked calls inside this listener fire it again. This guard keeps those calls,
            // and setup code that restores saved state, from running the logic twice or rewriting
            // the settings.
            if (!compoundButton.isPressed()) {
                return;
            }
            if (isChecked) {
                // Constant pressure and constant flow cannot both be active. The box is turned
                // back off and the user is told why.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, NewPumpFeaturesPSK2A.this.getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout.setVisibility(View.GONE);
                } else {
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout.setVisibility(View.VISIBLE);
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                }
            } else {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout.setVisibility(View.GONE);
                inversion_flow_checkbox.setChecked(false);
                max_flow_threshold_checkbox.setChecked(false);
                min_flow_threshold_checkbox.setChecked(false);
                // The settings are reset only when they still hold constant flow from the binary
                // flow source. Any other constant value mode chosen elsewhere is left as it is.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };

    private View.OnClickListener psuArrowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // isShown is false when the overview or any ancestor is not visible. In that case a
            // click expands the overview.
            if (psu_overview.isShown()) {
                psu_overview.setVisibility(View.GONE);
                psu_arrow.setImageResource(R.drawable.expand_more);
            } else {
                psu_overview.setVisibility(View.VISIBLE);
                psu_arrow.setImageResource(R.drawable.expand_less);
            }
        }
    };

    View.OnFocusChangeListener psusswlimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus) {
            if (!focus) {
                try {
                    // An empty field gets the stored value back rather than failing to parse.
                    if (psu_ssw_limit1_value.getText().length() <= 0) {
                        psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    // The range check is 0..2500 on the converted value. Each check parses the
                    // field again, so an upper clamp is seen by the lower check.
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500.0) {
                        psu_ssw_limit1_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0.0) {
                        psu_ssw_limit1_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    // The cast to int drops any fraction of the converted value.
                    deviceSettings.setSunswitchLimitValue1(((int) output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true)));
                    // After this step limit 2 is never above limit 1.
                    if (deviceSettings.getSunswitchLimitValue1() < deviceSettings.getSunswitchLimitValue2()) {
                        // Lowering limit 1 below limit 2 pushes limit 2 down to limit1 - max(0.5,
                        // limit1 * 0.2), never below 0. This uses the number in the field. For
                        // example, 200 gives 160, and 1 gives 0.5.
                        psu_ssw_limit2_value.setText(output.outputString(
                                output.convertValue(Math.max(Double.parseDouble(psu_ssw_limit1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(psu_ssw_limit1_value.getText().toString()) * 0.2), 0), Output.ValueType.WATTPERSQM, true),
                                Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2(((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true)));
                    }
                } catch (Exception e) {
                    // Text that will not parse is replaced with the stored limit.
                    psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener psusswlimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus) {
            if (!focus) {
                try {
                    if (psu_ssw_limit2_value.getText().length() <= 0) {
                        psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500.0) {
                        psu_ssw_limit2_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0.0) {
                        psu_ssw_limit2_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    deviceSettings.setSunswitchLimitValue2(((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true)));
                    // Limit 2 may not exceed limit 1. If it does, it is set equal to the text of
                    // the limit 1 field.
                    if (deviceSettings.getSunswitchLimitValue2() > deviceSettings.getSunswitchLimitValue1()) {
                        psu_ssw_limit2_value.setText(output.outputString(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2(((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true)));
                    }
                } catch (Exception e) {
                    psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    // Clamps the entered speed value and stores it in the device settings.
    View.OnFocusChangeListener speedOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus) {
            // This listener has no focus check, so it runs on both gaining and losing focus. If
            // there is no pump database, the maximum falls back to 60 Hz.
            double pumpMaxSpeedHz;
            if (pumpDatabase != null) {
                pumpMaxSpeedHz = pumpDatabase.getMaxSpeedHz();
            } else {
                pumpMaxSpeedHz = 60;
            }

            try {
                // A stored value below 30 (for example, one never set) makes the field show the
                // maximum speed and ignore what was typed.
                if (deviceSettings.getPSUSpeedControlValue() < 30) {
                    psu_speed_value.setText(output.outputString(pumpMaxSpeedHz, Output.ValueType.PSK2_SPEED, true, false));
                } else {
                    // The input is clamped to 30..max. With max 50, an input of 70 becomes 50 and
                    // an input of 20 becomes 30.
                    psu_speed_value.setText(output.outputString(Math.max(Math.min(Double.parseDouble(psu_speed_value.getText().toString()), pumpMaxSpeedHz), 30), Output.ValueType.PSK2_SPEED, true, false));
                }
                // The stored value is parsed back from the formatted text, so it carries whatever
                // rounding outputString applied.
                deviceSettings.setPSUSpeedControlValue(Double.parseDouble(psu_speed_value.getText().toString()));
            } catch (Exception e) {
                psu_speed_value.setText(output.outputString(Math.max(Math.min(deviceSettings.getPSUSpeedControlValue(), pumpMaxSpeedHz), 30), Output.ValueType.PSK2_SPEED, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    // The three listeners below define the relationships between Timer, Always-On and Sunswitch checkboxes.
    CompoundButton.OnCheckedChangeListener psualwaysOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Always-On excludes Timer and Sunswitch. Unchecking them fires their listeners. Those
            // listeners see Always-On already checked, so they keep speed limit, smart start and
            // weak grid mode.
            deviceSettings.setSmartPSUPermanentlyOnFlag(isChecked);
            if (isChecked) {
                psu_timer_checkbox.setChecked(false);
                psu_sunswitch_checkbox.setChecked(false);
            } else {
                // Speed limit, smart start and weak grid mode need at least one of the three
                // modes. They are cleared once none is left.
                if (!psu_timer_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked()) {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener psusunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setSmartPSUSunControlFlag(isChecked);
            if (isChecked) {
                // Turning this on overwrites sunswitch setting 1 or 2 with 0. The toast warns the
                // user about this.
                if (deviceSettings.getSunswitchSettings() == 1 || deviceSettings.getSunswitchSettings() == 2) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, NewPumpFeaturesPSK2A.this.getString(R.string.features_psu_sunswitch_hint1), Toast.LENGTH_SHORT);
                }
                deviceSettings.setSunswitchSettings(0);

                IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                ActIrr1Text.setVisibility(View.VISIBLE);
                psu_ssw_limit1_layout.setVisibility(View.VISIBLE);
                psu_limit1_value_layout.setVisibility(View.VISIBLE);
                psu_ssw_limit2_layout.setVisibility(View.VISIBLE);
                psu_limit2_value_layout.setVisibility(View.VISIBLE);
                // Sunswitch is already checked here, so the Always-On listener keeps the dependent
                // options.
                psu_always_checkbox.setChecked(false);
            } else {
                IrrLimitLabelLine1.setVisibility(View.GONE);
                ActIrr1Text.setVisibility(View.GONE);
                psu_ssw_limit1_layout.setVisibility(View.GONE);
                psu_limit1_value_layout.setVisibility(View.GONE);
                psu_ssw_limit2_layout.setVisibility(View.GONE);
                psu_limit2_value_layout.setVisibility(View.GONE);
                if (!psu_timer_checkbox.isChecked() && !psu_always_checkbox.isChecked()) {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener psutimerOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setSmartPSUTimerControlFlag(isChecked);
            if (isChecked) {
                psu_timer_labelline.setVisibility(View.VISIBLE);
                psu_timer_valueline.setVisibility(View.VISIBLE);
                // Timer is already checked here, so the Always-On listener keeps the dependent
                // options.
                psu_always_checkbox.setChecked(false);
            } else {
                psu_timer_labelline.setVisibility(View.GONE);
                psu_timer_valueline.setVisibility(View.GONE);
                if (!psu_always_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked()) {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };

    // Listener for the pump speed limit checkbox; speed limiting needs Always-On, Sunswitch or Timer to be active.
    CompoundButton.OnCheckedChangeListener psuSpeedControlOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            double pumpMaxSpeedHz;
            if (isChecked) {
                // Unchecking here fires this listener again with false. That hides the speed lines
                // and resets the stored speed to the maximum.
                if (!psu_always_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked() && !psu_timer_checkbox.isChecked()) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, NewPumpFeaturesPSK2A.this.getString(R.string.features_psu_speed_hint1), Toast.LENGTH_SHORT);
                    psu_speed_limit_checkbox.setChecked(false);
                } else {
                    psu_speed_label_line.setVisibility(View.VISIBLE);
                    psu_speed_value_line.setVisibility(View.VISIBLE);
                    deviceSettings.setPSUSpeedControlFlag(isChecked);
                    // Focusing the field runs the speed focus listener, which fills in and clamps
                    // the value at once.
                    psu_speed_value.requestFocus();
                }
            } else {
                psu_speed_label_line.setVisibility(View.GONE);
                psu_speed_value_line.setVisibility(View.GONE);
                deviceSettings.setPSUSpeedControlFlag(isChecked);
                if (pumpDatabase != null) {
                    pumpMaxSpeedHz = pumpDatabase.getMaxSpeedHz();
                } else {
                    // In this branch a missing pump database gives 50 Hz, while the speed field
                    // listener uses 60 Hz.
                    pumpMaxSpeedHz = 50;
                }
                // Turning speed limiting off stores the maximum speed as the value.
                deviceSettings.setPSUSpeedControlValue(pumpMaxSpeedHz);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener psuSmartstartOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                // Smart start may only be enabled together with the always, sun switch or timer
                // supply mode. Otherwise the box is unchecked again.
                if(!psu_always_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked() && !psu_timer_checkbox.isChecked()) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.features_psu_smartstart_hint1), Toast.LENGTH_SHORT);
                    // Unchecking here re-enters this listener with isChecked false. That path
                    // hides the value lines and stores a false flag.
                    psu_smartstart_checkbox.setChecked(false);
                } else {
                    psu_smartstart_valueline.setVisibility(View.VISIBLE);
                    psu_smartstart_labelLine.setVisibility(View.VISIBLE);
                    deviceSettings.setPSUSmartStartControlFlag(isChecked);
                    psu_smartstart_value.requestFocus();
                }
            } else {
                psu_smartstart_valueline.setVisibility(View.GONE);
                psu_smartstart_labelLine.setVisibility(View.GONE);
                deviceSettings.setPSUSmartStartControlFlag(isChecked);
            }
        }
    };

    View.OnFocusChangeListener psuSmartstartOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(!hasFocus) {
                try {
                    // An emptied field is refilled with the stored smart start value rather than
                    // being parsed, so leaving it blank keeps the current setting.
                    if(psu_smartstart_value.getText().length() <= 0) {
                        psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));
                    }
                    // Only the converted value is range-checked. Above 600 it is replaced by 600,
                    // and below 0 (next check) by 0. Each check re-reads the text, so a later
                    // check sees the value an earlier one wrote.
                    if(output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) > 600) {
                        psu_smartstart_value.setText(output.outputString(600.0, Output.ValueType.NONE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) < 0) {
                        psu_smartstart_value.setText(output.outputString(0.0, Output.ValueType.NONE, true, false));
                    }
                    // The cast to int drops any fraction, so a converted 45.8 is stored as 45.
                    deviceSettings.setPSUSmartStartValue((int) output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true));

                } catch (Exception e) {
                    // Any text that cannot be parsed is reverted to the stored value. The device
                    // setting is left unchanged in that case.
                    psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));
                    Log.e(TAG,"Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener psuWeakGridModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Weak grid mode has the same rule as smart start: it needs the always, sun switch
                // or timer supply mode. The box is reset otherwise.
                if(!psu_always_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked() && !psu_timer_checkbox.isChecked()) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.features_psu_weak_grid), Toast.LENGTH_SHORT);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                } else {
                    deviceSettings.setWeakGridModeFlag(isChecked);
                }
            }
            else {
                deviceSettings.setWeakGridModeFlag(isChecked);
            }
        }
    };

    private View.OnClickListener binaryOutputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // isShown is false whenever the overview or any of its ancestors is hidden. In that
            // case the click always expands it.
            if (binary_output_overview.isShown()) {
                binary_output_overview.setVisibility(View.GONE);
                binary_output_arrow.setImageResource(R.drawable.expand_more);
                binary_output_line.clearFocus();
            } else {
                binary_output_overview.setVisibility(View.VISIBLE);
                binary_output_arrow.setImageResource(R.drawable.expand_less);
                binary_output_line.requestFocus();
            }
        }
    };

    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // setChecked with the state a box already has does not notify listeners again, so this
            // call does not loop.
            pump_speed_activate_checkbox.setChecked(isChecked);
            binaryOutputPumpSpeed = isChecked;
            // The combined binary output value is rebuilt from all four flags. Each flag field
            // must therefore be updated before this call.
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            sun_switch_activate_checkbox.setChecked(isChecked);
            binaryOutputSunSwitch = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            source_low_activate_checkbox.setChecked(isChecked);
            binaryOutputSourceLow = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            tank_full_activate_checkbox.setChecked(isChecked);
            binaryOutputTankFull = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    private View.OnClickListener rtRunClickListener = view -> showFragmentDialog(3);

    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Assign a default pump number by device class when none is set
            if(deviceSettings.getPumpNo() == 0) {
                // Device classes other than 2, 3 and 4 keep pump number 0. Class 4 also resets the
                // controller type to 0.
                switch (deviceSettings.getDeviceClass()) {
                    case 2:
                        deviceSettings.setPumpNo(1);
                        break;
                    case 3:
                        deviceSettings.setPumpNo(500);
                        break;
                    case 4:
                        deviceSettings.setPumpNo(5000);
                        deviceSettings.setControllerType(0);
                        break;
                }
            }

            // Saving runs after the default pump number is assigned, so the saved settings include
            // it.
            saveSystem();
        }
    };

    private View.OnClickListener CancelOnClickListener =
            view -> cancelSystem();

    // PSU run/pause buttons
    private View.OnClickListener psuRunClickListener =
            view -> showFragmentDialog(1);

    private View.OnClickListener psuPauseClickListener =
            view -> showFragmentDialog(2);

    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // A missing onlineStatus key reads as false and is treated as going offline. The
                // controls are then reloaded from the original extras, which discards edits made
                // on this screen.
                if(!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                    extras = originalExtras;
                    loadControls();
                }
                setOnlineStatus(intent.getExtras().getBoolean("onlineStatus"));
            } catch (NullPointerException e) {
                Log.e(TAG,"Exception: " + e.getMessage(), e);
            }
        }
    };

    //update the actual irradiation value shown on screen
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //This Broadcast Receiver simply receives the actual irradiation and updates the gui components on data change
            // A missing actualIrradiation key yields 0. The fractional part is dropped, so 812.7
            // becomes 812.
            // Throws NullPointerException if the broadcast has no extras, while a missing
            // "actualIrradiation" reads as 0.0. The cast drops the fraction, e.g. 812.9 shows as
            // 812.
            // The cast truncates, so 512.9 is shown as 512.
            setIrradiationValue((int) Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation"));
        }
    };

    // Shows or hides the rows that belong to a constant-setting checkbox and stores the
    // resulting bit flags (bit 2: inversion, bit 1: max threshold, bit 0: min threshold).
    CompoundButton.OnCheckedChangeListener constantSettingsOptionOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Needs deviceSettings and every checkbox field assigned before the first call,
            // because the id chain below calls getId on each checkbox until one matches. Calling
            // setChecked on a checkbox that already has this listener also fires it, so those
            // fields must be set before checkbox state is restored.
            int constantEvoSettings = deviceSettings.getConstantEvoSettings();
            boolean flag1 = false; // bit 2, only kept when no inversion checkbox changed
            // Max (bit 1) and min (bit 0) start from the stored value, so toggling one kind of
            // checkbox leaves the other bit as it was.
            boolean flag2 = (constantEvoSettings & 0x02) != 0;
            boolean flag3 = (constantEvoSettings & 0x01) != 0;
            // Copy of the stored bit 2. Every branch that is not an inversion checkbox copies it
            // into flag1, so threshold changes keep the inversion bit.
            boolean flag4 = (constantEvoSettings & 0x04) != 0;
            if (isChecked) {
                if (buttonView.getId() == inversion_pressure_l1_checkbox.getId()) {
                    flag1 = true;
                } else if (buttonView.getId() == max_pressure_threshold_l1_checkbox.getId()) {
                    // Checking a threshold shows its value row, its overshoot tolerance row and
                    // title, and its restart condition line and row together. Unchecking hides the
                    // same five views.
                    max_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);

                    max_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
                    max_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);
                    max_restart_condition_l1_line.setVisibility(View.VISIBLE);
                    max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag2 = true;
                } else if (buttonView.getId() == min_pressure_threshold_l1_checkbox.getId()) {
                    min_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);

                    min_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
                    min_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);
                    min_restart_condition_l1_line.setVisibility(View.VISIBLE);
                    min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag3 = true;
                } else if (buttonView.getId() == inversion_pressure_l2_checkbox.getId()) {
                    flag1 = true;
                } else if (buttonView.getId() == max_pressure_threshold_l2_checkbox.getId()) {
                    max_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);

                    max_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
                    max_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);
                    max_restart_condition_l2_line.setVisibility(View.VISIBLE);
                    max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag2 = true;
                } else if (buttonView.getId() == min_pressure_threshold_l2_checkbox.getId()) {
                    min_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);

                    min_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
                    min_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);
                    min_restart_condition_l2_line.setVisibility(View.VISIBLE);
                    min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag3 = true;
                } else if (buttonView.getId() == inversion_pressure_l3_checkbox.getId()) {
                    flag1 = true;
                } else if (buttonView.getId() == max_pressure_threshold_l3_checkbox.getId()) {
                    max_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);

                    max_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
                    max_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);
                    max_restart_condition_l3_line.setVisibility(View.VISIBLE);
                    max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag2 = true;
                } else if (buttonView.getId() == min_pressure_threshold_l3_checkbox.getId()) {
                    min_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);

                    min_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
                    min_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);
                    min_restart_condition_l3_line.setVisibility(View.VISIBLE);
                    min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag3 = true;
                } else if (buttonView.getId() == inversion_flow_checkbox.getId()) {
                    flag1 = true;
                } else if (buttonView.getId() == max_flow_threshold_checkbox.getId()) {
                    max_flow_threshold_value_layout.setVisibility(View.VISIBLE);

                    max_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
                    max_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);
                    max_restart_condition_flow_line.setVisibility(View.VISIBLE);
                    max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag2 = true;
                } else if (buttonView.getId() == min_flow_threshold_checkbox.getId()) {
                    min_flow_threshold_value_layout.setVisibility(View.VISIBLE);

                    min_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
                    min_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);
                    min_restart_condition_flow_line.setVisibility(View.VISIBLE);
                    min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag3 = true;
                } else {
                    flag1 = flag4;
                }
            } else {
                // GONE rather than INVISIBLE, so hidden rows take no space in the layout.
                if (buttonView.getId() == inversion_pressure_l1_checkbox.getId()) {
                    flag1 = false;
                } else if (buttonView.getId() == max_pressure_threshold_l1_checkbox.getId()) {
                    // Only the views are hidden. Whatever is in the hidden value fields is not
                    // cleared here.
                    max_pressure_threshold_l1_value_layout.setVisibility(View.GONE);

                    max_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_l1_title.setVisibility(View.GONE);
                    max_restart_condition_l1_line.setVisibility(View.GONE);
                    max_restart_condition_l1_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag2 = false;
                } else if (buttonView.getId() == min_pressure_threshold_l1_checkbox.getId()) {
                    min_pressure_threshold_l1_value_layout.setVisibility(View.GONE);

                    min_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
                    min_overshoot_tolerance_l1_title.setVisibility(View.GONE);
                    min_restart_condition_l1_line.setVisibility(View.GONE);
                    min_restart_condition_l1_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag3 = false;
                } else if (buttonView.getId() == inversion_pressure_l2_checkbox.getId()) {
                    flag1 = false;
                } else if (buttonView.getId() == max_pressure_threshold_l2_checkbox.getId()) {
                    max_pressure_threshold_l2_value_layout.setVisibility(View.GONE);

                    max_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_l2_title.setVisibility(View.GONE);
                    max_restart_condition_l2_line.setVisibility(View.GONE);
                    max_restart_condition_l2_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag2 = false;
                } else if (buttonView.getId() == min_pressure_threshold_l2_checkbox.getId()) {
                    min_pressure_threshold_l2_value_layout.setVisibility(View.GONE);

                    min_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
                    min_overshoot_tolerance_l2_title.setVisibility(View.GONE);
                    min_restart_condition_l2_line.setVisibility(View.GONE);
                    min_restart_condition_l2_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag3 = false;
                } else if (buttonView.getId() == inversion_pressure_l3_checkbox.getId()) {
                    flag1 = false;
                } else if (buttonView.getId() == max_pressure_threshold_l3_checkbox.getId()) {
                    max_pressure_threshold_l3_value_layout.setVisibility(View.GONE);

                    max_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_l3_title.setVisibility(View.GONE);
                    max_restart_condition_l3_line.setVisibility(View.GONE);
                    max_restart_condition_l3_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag2 = false;
                } else if (buttonView.getId() == min_pressure_threshold_l3_checkbox.getId()) {
                    min_pressure_threshold_l3_value_layout.setVisibility(View.GONE);

                    min_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
                    min_overshoot_tolerance_l3_title.setVisibility(View.GONE);
                    min_restart_condition_l3_line.setVisibility(View.GONE);
                    min_restart_condition_l3_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag3 = false;
                } else if (buttonView.getId() == inversion_flow_checkbox.getId()) {
                    flag1 = false;
                } else if (buttonView.getId() == max_flow_threshold_checkbox.getId()) {
                    max_flow_threshold_value_layout.setVisibility(View.GONE);

                    max_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_flow_title.setVisibility(View.GONE);
                    max_restart_condition_flow_line.setVisibility(View.GONE);
                    max_restart_condition_flow_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag2 = false;
                } else if (buttonView.getId() == min_flow_threshold_checkbox.getId()) {
                    min_flow_threshold_value_layout.setVisibility(View.GONE);

                    min_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
                    min_overshoot_tolerance_flow_title.setVisibility(View.GONE);
                    min_restart_condition_flow_line.setVisibility(View.GONE);
                    min_restart_condition_flow_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag3 = false;
                } else {
                    flag1 = flag4;
                }
            }
            // Packs the flags as bit 2 = flag1, bit 1 = flag2, bit 0 = flag3. For example, flag1
            // true, flag2 false and flag3 true give (1<<1|0)<<1|1 = 0b101 = 5. Only bits 0 to 2
            // are written, so any higher bits in the stored value are cleared on every change.
            deviceSettings.setConstantEvoSettings(((byte) (flag1 ? 1 : 0) << 1 | (byte) (flag2 ? 1 : 0)) << 1 | (byte) (flag3 ? 1 : 0));
        }

    };

    // Clamps the static head to the pump's lift range (and at least 1) and stores it when the field loses focus.
    View.OnFocusChangeListener StaticHeadOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Validation and storing happen only when the field loses focus, not while typing.
            if (!hasFocus) {
                try {
                    // Fallback range used when no pump database is available. Static head then
                    // ends up between 1 and 10.
                    int maxLift = 10;
                    int minLift = 0;
                    if (pumpDatabase != null) {
                        maxLift = pumpDatabase.getMaxLift();
                        minLift = pumpDatabase.getMinLift();
                    }
                    Log.i(TAG, "onFocusChange: maxLift >> " + maxLift);
                    Log.i(TAG, "onFocusChange: minLift >> " + minLift);
                    // An empty field is refilled with the stored TDH, so the parse below does not
                    // fail on "".
                    if (staticHeadEditText.getText().length() <= 0) {
                        staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // Each check re-parses the text because an earlier step may have rewritten it.
                    // The converted value is compared with maxLift and minLift, and the clamped
                    // text is built from those same numbers through outputString. The order is
                    // max, then min, then the 1.0 floor, so a later step wins when limits overlap.
                    // For example, with maxLift 10 and minLift 0, 15 becomes 10 and 0.5 becomes
                    // 1.0. If minLift were above maxLift, minLift would win.
                    if (output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > maxLift) {
                        staticHeadEditText.setText(output.outputString((double) maxLift, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < minLift) {
                        staticHeadEditText.setText(output.outputString((double) minLift, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // Checked last, so the value is never below 1.0, even when maxLift is below 1.
                    if (output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1.0) {
                        staticHeadEditText.setText(output.outputString(1.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // Parsed once more from the final text so the stored value matches what the
                    // field now shows.
                    double tdhValue = output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);

                    Log.i(TAG, "onFocusChange: tdhValue >> " + tdhValue);

                    // Reached only when every parse and conversion succeeded. A value clamped
                    // halfway is never stored.
                    deviceSettings.setTDHValue(tdhValue);
                } catch (Exception e) {
                    // Any exception, including text that Double.parseDouble rejects, puts the
                    // stored TDH back in the field and leaves deviceSettings unchanged.
                    staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }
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
        ContextCompat.registerReceiver(this, connectStateReceiver, msgFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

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
        ContextCompat.registerReceiver(this, actualDataReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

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
        double PSUSpeedControlValue = deviceSettings.getPSUSpeedControlValue();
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

    /**
     * Applies a newly checked pressure on/off or constant-pressure box to DeviceSettings and shows
     * its setting layouts. Constant pressure is single-source, so picking one input unchecks the
     * other two constant boxes.
     */
    private void selectPressureControlFunctions(int buttonId) {

        if (buttonId == pressure_l1_on_off_checkbox.getId()) {
            deviceSettings.setPressureInputControl1Flag(true);
            deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);

            // Pressure on/off and constant pressure on the same input exclude each other. Turning
            // on the first drops the second when it is bound to this input.
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_control_l1_layout.setVisibility(View.GONE);
            }
        } else if (buttonId == constant_pressure_l1_checkbox.getId()) {
            // Constant pressure is refused while the device is set to constant flow. The box is
            // unchecked again and a hint is shown. setChecked(false) fires any change listener
            // attached to the box.
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l1_checkbox.setChecked(false);
            } else {
                // The constant source is switched before the other two constant boxes are
                // unchecked. The deselect path only clears the constant setting while its source
                // still matches that box's input, so if those unchecks reach it, the new choice is
                // kept.
                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);

                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                    pressure_l1_on_off_checkbox.setChecked(false);
                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                }
            }
        } else if (buttonId == pressure_l2_on_off_checkbox.getId()) {
            // Input 2 is tracked only by its flag, and no source value is written for it.
            deviceSettings.setPressureInputControl2Flag(true);
            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);

            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_control_l2_layout.setVisibility(View.GONE);
            }
        } else if (buttonId == constant_pressure_l2_checkbox.getId()) {
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l2_checkbox.setChecked(false);
            } else {
                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);

                // Unlike input 1 and the combination, this runs without reading a stored source
                // first.
                pressure_l2_on_off_checkbox.setChecked(false);
                pressure_limit_l2_1_layout.setVisibility(View.GONE);
                pressure_limit_l2_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l2_layout.setVisibility(View.GONE);
            }
        } else if (buttonId == pressure_l3_on_off_checkbox.getId()) {
            // The combination shares the input-1 slots. It raises control flag 1 and stores
            // combinationSourceType as PressureControl1Source, which replaces any input-1 source
            // already set there.
            deviceSettings.setPressureInputControl1Flag(true);
            deviceSettings.setPressureControl1Source(combinationSourceType);
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
            pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);

            if (deviceSettings.getConstantValueSource() == combinationSourceType) {
                constant_pressure_l3_checkbox.setChecked(false);
                constant_pressure_control_l3_layout.setVisibility(View.GONE);
            }

        } else if (buttonId == constant_pressure_l3_checkbox.getId()) {
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l3_checkbox.setChecked(false);
            } else {
                deviceSettings.setConstantValueSource(combinationSourceType);
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l2_checkbox.setChecked(false);

                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
                    pressure_l3_on_off_checkbox.setChecked(false);
                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reverses selectPressureControlFunctions for an unchecked box. Device state is released only
     * when this box still owns it and level control isn't using it. The layouts are hidden either
     * way.
     */
    private void deselectPressureControlFunctions(int buttonId) {

        if (buttonId == pressure_l1_on_off_checkbox.getId()) {
            // Level control (WLM flag 1) shares PressureControl1Source, so the source stays set
            // while that flag is on.
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);

        } else if (buttonId == constant_pressure_l1_checkbox.getId()) {
            // Clears device state only when this input holds constant pressure. Constant flow, or
            // constant pressure on another input, is left alone.
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()
                    && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());

                // When cleared, the evo settings go back to 0 and the inversion and threshold
                // boxes of the other two inputs are unchecked. This input's boxes are always
                // unchecked below.
                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);
                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
            }
            inversion_pressure_l1_checkbox.setChecked(false);
            max_pressure_threshold_l1_checkbox.setChecked(false);
            min_pressure_threshold_l1_checkbox.setChecked(false);
            // Only input 1 has a restart-condition layout to hide here.
            min_restart_condition_l1_layout.setVisibility(View.GONE);
            constant_pressure_control_l1_layout.setVisibility(View.GONE);
        } else if (buttonId == pressure_l2_on_off_checkbox.getId()) {
            // Level control on input 2 keeps control flag 2 raised.
            if (!deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureInputControl2Flag(false);
            }
            pressure_limit_l2_1_layout.setVisibility(View.GONE);
            pressure_limit_l2_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l2_layout.setVisibility(View.GONE);
        } else if (buttonId == constant_pressure_l2_checkbox.getId()) {
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()
                    && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());

                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l1_checkbox.setChecked(false);
                max_pressure_threshold_l1_checkbox.setChecked(false);
                min_pressure_threshold_l1_checkbox.setChecked(false);
                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
            }
            inversion_pressure_l2_checkbox.setChecked(false);
            max_pressure_threshold_l2_checkbox.setChecked(false);
            min_pressure_threshold_l2_checkbox.setChecked(false);
            constant_pressure_control_l2_layout.setVisibility(View.GONE);
        } else if (buttonId == pressure_l3_on_off_checkbox.getId()) {
            // The combination releases the source and both control flags only when neither WLM
            // flag is set.
            if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureInputControl2Flag(false);
            }
            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l3_layout.setVisibility(View.GONE);
        } else if (buttonId == constant_pressure_l3_checkbox.getId()) {
            if (deviceSettings.getConstantValueSource() == combinationSourceType
                    && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());

                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l1_checkbox.setChecked(false);
                max_pressure_threshold_l1_checkbox.setChecked(false);
                min_pressure_threshold_l1_checkbox.setChecked(false);
                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);
            }
            inversion_pressure_l3_checkbox.setChecked(false);
            max_pressure_threshold_l3_checkbox.setChecked(false);
            min_pressure_threshold_l3_checkbox.setChecked(false);
            constant_pressure_control_l3_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a view id (R.id.pressure_input_source_*), not a source ordinal. It unchecks and hides
     * every control of that input, releases device state under the same rules as the deselect
     * path, and then clears constant pressure if it was on this input. For an unmatched id,
     * changedId stays 0 and only the final check runs, comparing against 0.
     */
    private void resetPressureControl(int buttonID) {
        int changedId = 0;
        if (buttonID == R.id.pressure_input_source_1) {
            changedId = Global.source.INPUT_1.ordinal();
            pressure_input_source_1.setChecked(false);
            pressure_l1_on_off_checkbox.setChecked(false);
            pressure_l1_on_off_checkbox.setVisibility(View.GONE);
            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);
            constant_pressure_l1_checkbox.setChecked(false);
            constant_pressure_l1_checkbox.setVisibility(View.GONE);
            constant_pressure_control_l1_layout.setVisibility(View.GONE);
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
            inversion_pressure_l1_checkbox.setChecked(false);
            max_pressure_threshold_l1_checkbox.setChecked(false);
            min_pressure_threshold_l1_checkbox.setChecked(false);
        } else if (buttonID == R.id.pressure_input_source_2) {
            changedId = Global.source.INPUT_2.ordinal();
            pressure_input_source_2.setChecked(false);
            pressure_l2_on_off_checkbox.setChecked(false);
            pressure_l2_on_off_checkbox.setVisibility(View.GONE);
            pressure_limit_l2_1_layout.setVisibility(View.GONE);
            pressure_limit_l2_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l2_layout.setVisibility(View.GONE);
            constant_pressure_l2_checkbox.setChecked(false);
            constant_pressure_l2_checkbox.setVisibility(View.GONE);
            constant_pressure_control_l2_layout.setVisibility(View.GONE);
            if (!deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureInputControl2Flag(false);
            }

            inversion_pressure_l2_checkbox.setChecked(false);
            max_pressure_threshold_l2_checkbox.setChecked(false);
            min_pressure_threshold_l2_checkbox.setChecked(false);
        } else if (buttonID == R.id.pressure_input_source_combine) {
            changedId = combinationSourceType;
            pressure_input_source_combine.setChecked(false);
            // Drops the combination suffix that the select path appends.
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
            pressure_l3_on_off_checkbox.setChecked(false);
            pressure_l3_on_off_checkbox.setVisibility(View.GONE);
            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l3_layout.setVisibility(View.GONE);
            constant_pressure_l3_checkbox.setChecked(false);
            constant_pressure_l3_checkbox.setVisibility(View.GONE);
            constant_pressure_control_l3_layout.setVisibility(View.GONE);
            if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureInputControl2Flag(false);
            }

            inversion_pressure_l3_checkbox.setChecked(false);
            max_pressure_threshold_l3_checkbox.setChecked(false);
            min_pressure_threshold_l3_checkbox.setChecked(false);
        }

        // A constant-flow setting is kept. ConstantEvoSettings is not reset here, unlike in the
        // constant-pressure deselect path.
        if (deviceSettings.getConstantValueSource() == changedId && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
        }

    }

    /**
     * Restores the level (WLM) controls from DeviceSettings. Source 1 needs WLM flag 1, source 2
     * needs flag 2, and the combination needs both. Level control reads the same
     * PressureControl1Source and control flags as pressure control.
     */
    private void loadControlByWlm() {
        int levelSettings = 0;
        boolean levelFlag1 = deviceSettings.isPressureWLMFlag();
        level_input_source_1.setClickable(levelFlag1);
        boolean levelFlag2 = deviceSettings.isPressureWLMFlag2();
        boolean switchSourceEnabled = levelFlag1 || levelFlag2;
        level_input_source_2.setClickable(levelFlag2);
        boolean dualLevelSource = levelFlag1 && levelFlag2;
        level_input_source_combine.setClickable(dualLevelSource);

        level_checkbox.setClickable(switchSourceEnabled);

        // Source 1 and the combination come from PressureControl1Source and need control flag 1.
        // Source 2 is restored on its own from control flag 2, so it can be checked alongside
        // either.
        if (switchSourceEnabled && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // Indexing values() and taking ordinal() returns the stored number unchanged when
                // it is in range. A negative or too-large value throws
                // ArrayIndexOutOfBoundsException, which is caught below, so a bad stored source
                // only skips the input-1 and combination restore.
                int pSource = Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal();
                switch (pSource) {
                    case 1:
                        if (levelFlag1) {
                            levelSettings = 1;
                            level_input_source_1.setChecked(true);
                            level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if (levelFlag1 && levelFlag2) {
                            levelSettings = 1;
                            level_input_source_combine.setChecked(true);
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        if (levelFlag2 && deviceSettings.isPressureInputControl2Flag()) {
            levelSettings = 1;
            level_input_source_2.setChecked(true);
            level_limit_l2_1_layout.setVisibility(View.VISIBLE);
            level_limit_l2_2_layout.setVisibility(View.VISIBLE);
            level_control_delay_l2_layout.setVisibility(View.VISIBLE);
        }


        // A source without its WLM flag gets a grey label and a visible help icon, and no listener
        // is attached to it here.
        if (levelFlag1) {
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }

        if (levelFlag2) {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }

        if (dualLevelSource) {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);
        }

        // levelSettings is 1 if any source was restored. levelMsg becomes 0 when level control is
        // on and 1 when no WLM flag is set. If a flag is set but nothing was restored, levelMsg
        // keeps its previous value.
        if (levelSettings != 0) {
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            levelMsg = 0;
            level_checkbox.setChecked(true);
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);
            level_input_source_layout.setVisibility(View.GONE);
            if (!switchSourceEnabled) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                levelMsg = 1;
            }
        }
        level_checkbox.setOnCheckedChangeListener(controlPumpByLevelOnCheckedChangeListener);
    }

    private void resetLevelControl(int checkBox) {
        if (checkBox == R.id.level_input_source_1) {
            level_input_source_1.setChecked(false);
            level_limit_l1_1_layout.setVisibility(View.GONE);
            level_limit_l1_2_layout.setVisibility(View.GONE);
            level_control_delay_l1_layout.setVisibility(View.GONE);
            // The device source is cleared only when it still points at input 1 and the WLM flag
            // is set. Otherwise the setting belongs to another source and is left alone.
            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) && deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
        } else if (checkBox == R.id.level_input_source_2) {
            level_input_source_2.setChecked(false);
            level_limit_l2_1_layout.setVisibility(View.GONE);
            level_limit_l2_2_layout.setVisibility(View.GONE);
            level_control_delay_l2_layout.setVisibility(View.GONE);
            // Only the input 2 control flag is cleared. The control 1 source is not touched here.
            if (deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureInputControl2Flag(false);
            }
        } else if (checkBox == R.id.level_input_source_combine) {
            level_input_source_combine.setChecked(false);
            level_input_source_combine.setText(getString(R.string.feature_sensor_combination));
            level_limit_l3_1_layout.setVisibility(View.GONE);
            level_limit_l3_2_layout.setVisibility(View.GONE);
            level_control_delay_l3_layout.setVisibility(View.GONE);
            // The combined setting is cleared only when the source equals combinationSourceType
            // and both WLM flags are set.
            if ((deviceSettings.getPressureControl1Source() == combinationSourceType) && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureInputControl2Flag(false);
            }
        }
    }

    private void loadControlWaterMeter() {
        boolean controlActiveIntended = false;
        boolean flowmeterFlag = deviceSettings.isFlowMeterFlag();
        //Flowmeter is only clickable, if we have one
        water_meter_checkbox.setClickable(flowmeterFlag);
        //If "Amount" is activated
        if ((deviceSettings.getAmountControlSetting() == 1) || (deviceSettings.getAmountControlSetting() == 2)) {
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setChecked(true);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            amount_layout.setVisibility(View.VISIBLE);
            controlActiveIntended = true;
        }
        //If "Constant Flow" is activated
        if (deviceSettings.getConstantValueSetting() == (Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            constant_flow_checkbox.setChecked(true);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            constant_flow_layout.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
            controlActiveIntended = true;
        }
        // If either control is active, the water meter box is forced enabled and checked even
        // without a flow meter.
        if (controlActiveIntended) {
            water_meter_checkbox.setEnabled(true);
            water_meter_checkbox.setTextColor(Color.BLACK);
            waterMeterMsg = 0;
            water_meter_checkbox.setChecked(true);
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
        } else {
            water_meter_checkbox.setChecked(false);
            help_daily_amount_control.setVisibility(View.GONE);
            water_amount_checkbox.setVisibility(View.GONE);
            constant_flow_checkbox.setVisibility(View.GONE);
            help_constant_flow_control.setVisibility(View.GONE);
            // Without a flow meter and with no control active, the box is greyed out.
            // waterMeterMsg 1 is passed to the help dialog.
            if (!flowmeterFlag) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }
        // On the first call this is attached after setChecked above, so loading does not trigger
        // it.
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);
    }

    private void loadPsu(Boolean PsuAlwaysFlag, Boolean PsuSunControlFlag, Boolean SmartPSUAmountFlag, Integer Sunswitch1, Integer Sunswitch2, Boolean PsuTimerControlFlag, Integer PsuRuntimer_value1, Integer PsuRuntimer_value2, Integer PsuRuntimer_value3, Integer PsuRuntimer_value4, Boolean smartStartFlag, Integer smartStartvalue, Boolean speedFlag, Double speed, Boolean weakGridMode) {
        // Every detail row is hidden first, and only the modes that are set open their own rows
        // again. This keeps rows from a previous call from staying visible.
        psu_timer_labelline.setVisibility(View.GONE);
        psu_timer_valueline.setVisibility(View.GONE);
        IrrLimitLabelLine1.setVisibility(View.GONE);
        ActIrr1Text.setVisibility(View.GONE);
        psu_ssw_limit1_layout.setVisibility(View.GONE);
        psu_limit1_value_layout.setVisibility(View.GONE);
        psu_ssw_limit2_layout.setVisibility(View.GONE);
        psu_limit2_value_layout.setVisibility(View.GONE);
        psu_speed_label_line.setVisibility(View.GONE);
        psu_speed_value_line.setVisibility(View.GONE);

        // The section is expanded only when at least one operating mode is set.
        if (PsuAlwaysFlag || PsuTimerControlFlag || PsuSunControlFlag) {
            psu_overview.setVisibility(View.VISIBLE);
            psu_arrow.setImageResource(R.drawable.expand_less);
        } else {
            psu_overview.setVisibility(View.GONE);
            psu_arrow.setImageResource(R.drawable.expand_more);
        }
        //Permanently operating (always)
        if (PsuAlwaysFlag) {
            psu_always_checkbox.setChecked(true);
            psu_timer_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(false);
            psu_timer_labelline.setVisibility(View.GONE);
            psu_timer_valueline.setVisibility(View.GONE);
            IrrLimitLabelLine1.setVisibility(View.GONE);
            ActIrr1Text.setVisibility(View.GONE);
            psu_ssw_limit1_layout.setVisibility(View.GONE);
            psu_limit1_value_layout.setVisibility(View.GONE);
            psu_ssw_limit2_layout.setVisibility(View.GONE);
            psu_limit2_value_layout.setVisibility(View.GONE);
            psu_speed_label_line.setVisibility(View.GONE);
            psu_speed_value_line.setVisibility(View.GONE);
        }
        if (PsuTimerControlFlag) {
            psu_always_checkbox.setChecked(false);
            psu_timer_checkbox.setChecked(true);
            psu_timer_labelline.setVisibility(View.VISIBLE);
            psu_timer_valueline.setVisibility(View.VISIBLE);
        }
        if (PsuSunControlFlag) {
            psu_always_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(true);
            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            ActIrr1Text.setVisibility(View.VISIBLE);
            psu_ssw_limit1_layout.setVisibility(View.VISIBLE);
            psu_limit1_value_layout.setVisibility(View.VISIBLE);
            psu_ssw_limit2_layout.setVisibility(View.VISIBLE);
            psu_limit2_value_layout.setVisibility(View.VISIBLE);
        }

        if (SmartPSUAmountFlag) {

        }

        if (speedFlag) {
            psu_speed_limit_checkbox.setChecked(true);
            psu_speed_label_line.setVisibility(View.VISIBLE);
            psu_speed_value_line.setVisibility(View.VISIBLE);
        } else {
            psu_speed_limit_checkbox.setChecked(false);
            psu_speed_label_line.setVisibility(View.GONE);
            psu_speed_value_line.setVisibility(View.GONE);
        }
        if (smartStartFlag) {
            psu_smartstart_checkbox.setChecked(true);
            psu_smartstart_valueline.setVisibility(View.VISIBLE);
            psu_smartstart_labelLine.setVisibility(View.VISIBLE);
        } else {
            psu_smartstart_checkbox.setChecked(false);
            psu_smartstart_valueline.setVisibility(View.GONE);
            psu_smartstart_labelLine.setVisibility(View.GONE);
        }
        psu_weak_grid_mode_checkbox.setChecked(weakGridMode);
        psu_ssw_limit1_value.setText(output.outputString(Sunswitch1, Output.ValueType.NONE, true, false));
        psu_ssw_limit2_value.setText(output.outputString(Sunswitch2, Output.ValueType.NONE, true, false));
        // Listeners are attached only after the initial state above is set, so the first load does
        // not fire them. On a later reload, such as the offline branch of onTimeSet, they are
        // already attached, and the setChecked calls above do fire them.
        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);
        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);
        if (PsuRuntimer_value1 == 0 && PsuRuntimer_value2 == 0) {
            // Stored times are minutes since midnight, split by /60 and %60 below. When the passed
            // hour and minute are both zero, a default is written, so with that split 570 shows as
            // 09:30 and 990 as 16:30. A real 00:00 setting is therefore never shown as 00:00.
            deviceSettings.setSmartPSURunningValue(570);
        }

        if (PsuRuntimer_value3 == 0 && PsuRuntimer_value4 == 0) {
            deviceSettings.setSmartPSUStopValue(990);
        }
        psurttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() / 60) + ":" + Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() % 60));
        psurttimer_off_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() / 60) + ":" + Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() % 60));
        psu_speed_value.setText(output.outputString(speed, Output.ValueType.PSK2_SPEED, true, false));
        psu_smartstart_value.setText(output.outputString(smartStartvalue, Output.ValueType.NONE, true, false));
        psu_arrow.setOnClickListener(psuArrowOnClickListener);
        psu_always_checkbox.setOnCheckedChangeListener(psualwaysOnCheckedChangeListener);
        psu_timer_checkbox.setOnCheckedChangeListener(psutimerOnCheckedChangeListener);
        psu_sunswitch_checkbox.setOnCheckedChangeListener(psusunswitchOnCheckedChangeListener);
        psu_ssw_limit1_value.setOnFocusChangeListener(psusswlimit1OnFocusChangeListener);
        psu_ssw_limit2_value.setOnFocusChangeListener(psusswlimit2OnFocusChangeListener);
        psu_speed_limit_checkbox.setOnCheckedChangeListener(psuSpeedControlOnCheckedChangeListener);
        psu_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
        psu_smartstart_checkbox.setOnCheckedChangeListener(psuSmartstartOnCheckedChangeListener);
        psu_smartstart_value.setOnFocusChangeListener(psuSmartstartOnFocusChangeListener);
        psu_weak_grid_mode_checkbox.setOnCheckedChangeListener(psuWeakGridModeOnCheckedChangeListener);
    }

    private void loadBinaryOutputSettings() {
        // Zero means no output is active, so the section starts collapsed. Any nonzero value
        // expands it.
        if (deviceSettings.getBinaryOutputSettings() == 0) {
            binary_output_overview.setVisibility(View.GONE);
            binary_output_arrow.setImageResource(R.drawable.expand_more);
        } else {
            binary_output_overview.setVisibility(View.VISIBLE);
            binary_output_arrow.setImageResource(R.drawable.expand_less);
        }

        // Each bit of the setting drives one checkbox: 0x1 pump speed, 0x2 sun switch, 0x4 source
        // low, 0x8 tank full. A value of 5 checks pump speed and source low only.
        if ((deviceSettings.getBinaryOutputSettings() & 0x1) != 0) {
            pump_speed_activate_checkbox.setChecked(true);
            binaryOutputPumpSpeed = true;
        } else {
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 0x2) != 0) {
            sun_switch_activate_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;
        } else {
            sun_switch_activate_checkbox.setChecked(false);
            binaryOutputSunSwitch = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 0x4) != 0) {
            source_low_activate_checkbox.setChecked(true);
            binaryOutputSourceLow = true;
        } else {
            source_low_activate_checkbox.setChecked(false);
            binaryOutputSourceLow = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 0x8) != 0) {
            tank_full_activate_checkbox.setChecked(true);
            binaryOutputTankFull = true;
        } else {
            tank_full_activate_checkbox.setChecked(false);
            binaryOutputTankFull = false;
        }

        binary_output_arrow.setOnClickListener(binaryOutputClickListener);
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }

    private void showFragmentDialog(int timerValue) {
        TimerPickerDialogFragment newFragment = null;
        if (timerValue == 1) {
            // The hour is clamped to 0..23 and the minute to 0..59 so the picker always gets a
            // valid time. A stored 1500 minutes gives hour 25, which becomes 23, and minute 0.
            newFragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min(deviceSettings.getSmartPSURunningValue() / 60, 23), 0), Math.max(Math.min(deviceSettings.getSmartPSURunningValue() % 60, 59), 0), R.string.operation_rttimer_start);
            // Pulls focus off any edit field, so that field's focus-change listener runs before
            // the dialog opens.
            dummyText.requestFocus();
            typeDialog = 1;
        }
        if (timerValue == 2) {
            newFragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min(deviceSettings.getSmartPSUStopValue() / 60, 23), 0), Math.max(Math.min(deviceSettings.getSmartPSUStopValue() % 60, 59), 0), R.string.operation_rttimer_stop);
            dummyText.requestFocus();
            typeDialog = 2;
        }
        if (timerValue == 3) {
            newFragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min(deviceSettings.getAmountResetTime() / 60, 23), 0), Math.max(Math.min(deviceSettings.getAmountResetTime() % 60, 59), 0), R.string.feature_daily_amount_reset);
            // No focus change here, unlike the PSU timers. The amount field takes focus after an
            // online pick instead.
            typeDialog = 3;
        }
        newFragment.setListener(this);
        newFragment.show(getSupportFragmentManager(), null);
    }

    // Help (i) buttons
    public void OnPressureHelpClick(View view) {
        // The first argument picks the help section. The last passes the section's message state,
        // which the load methods set.
        showHelp(0, view.getId(), pressureMsg);
    }

    public void OnLevelHelpClick(View view) {
        showHelp(1, view.getId(), levelMsg);
    }

    public void OnWaterMeterHelpClick(View view) {
        showHelp(2, view.getId(), waterMeterMsg);
    }

    public void OnPsuHelpClick(View view) {
        showHelp(3, view.getId(), 0);
    }

    public void OnBinaryOutputHelpClick(View view) {
        showHelp(4, view.getId(), 0);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // typeDialog was set by showFragmentDialog and selects which stored time this pick belongs
        // to.
        if (typeDialog == 1) {
            // If online set value and update the view
            if (extras.getBoolean("onlineStatus")) {
                // Stored as minutes since midnight, so 07:45 becomes 465.
                deviceSettings.setSmartPSURunningValue((hourOfDay * 60) + minute);
                psurttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + (Output.timeFormat.format(minute)));
            }
            // If offline, reload to reset view
            else {
                // Offline, the picked time is discarded. Reloading from deviceSettings puts the
                // button text back to the stored value. The Runtimer arguments are only tested for
                // zero inside loadPsu.
                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(), deviceSettings.isSmartPSUSunControlFlag(), deviceSettings.isSmartPSUAmountFlag(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(), deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60, deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60, deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(), deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(), deviceSettings.getPSUSpeedControlValue(), deviceSettings.isWeakGridModeFlag());
            }
        }
        if (typeDialog == 2) {
            // If online set value and update the view
            if (extras.getBoolean("onlineStatus")) {
                deviceSettings.setSmartPSUStopValue((hourOfDay * 60) + minute);
                psurttimer_off_value.setText(Output.timeFormat.format(hourOfDay) + ":" + (Output.timeFormat.format(minute)));
            }
            // If offline, reload to reset view
            else {
                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(), deviceSettings.isSmartPSUSunControlFlag(), deviceSettings.isSmartPSUAmountFlag(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(), deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60, deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60, deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(), deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(), deviceSettings.getPSUSpeedControlValue(), deviceSettings.isWeakGridModeFlag());
            }
        }
        if (typeDialog == 3) {
            // If online set value and update the view
            if (extras.getBoolean("onlineStatus")) {
                deviceSettings.setAmountResetTime((hourOfDay * 60) + minute);
                rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + (Output.timeFormat.format(minute)));
                // The suffix is added for hours up to and including 12. 12:30 gets it, 13:00 does
                // not.
                if (hourOfDay <= 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
                set_amount_value.requestFocus();
            }
            // If offline, reload to reset view
            else {
                // Offline, the button goes back to the stored reset time, formatted the same way
                // as the online branch.
                rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + (Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60)));
                if (deviceSettings.getAmountResetTime() / 60 <= 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
            }
        }
    }

    // Save/cancel buttons
    private void saveSystem() {
        // Moving focus runs the focus-change listener of the field being edited, so that value is
        // in place before the extras are returned.
        dummyText.requestFocus();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. It is caught and logged so closing still goes ahead.
            if (connectStateReceiver != null) {
                this.unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                this.unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        Intent intent = new Intent();
        intent.putExtras(extras);
        // The result code is an enum ordinal, and the caller reads the changed settings from the
        // returned extras.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
        finish();
    }

    private void cancelSystem() {
        new DeviceSettings(originalDeviceSettings);
        try {
            if (connectStateReceiver != null) {
                this.unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                this.unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        // No result is set here, so the caller gets the Activity default result, RESULT_CANCELED.
        finish();
    }

	/**
	 * Dialog for help info
	 *
	 * @param feature  values from 0-4 for each category
	 * @param btn_id   parameter to choose the right message text
	 * @param opt_para optional parameter
	 */
	private void showHelp(int feature, int btn_id, int opt_para) {
		AlertDialog.Builder alert1 = new AlertDialog.Builder(this);

		// btn_id is matched only inside the chosen feature, so an id from another category falls
		// to that category's default.
		switch (feature) {

			case 0:    //wlm
				switch (btn_id) {
					case R.id.help_pressure_on_off:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(R.string.feature_help_hint5);
						break;

					case R.id.help_pressure_control:
						// Only opt_para 1 selects the alternate text; 0 or any other value gives
						// the first one.
						if (opt_para != 1) {
							alert1.setTitle(R.string.help_wlm_title4);
							alert1.setMessage(R.string.feature_help_hint1);
						} else {
							alert1.setTitle(R.string.help_wlm_title1);
							alert1.setMessage(R.string.help_wlm_msg4);
						}
						break;

					case R.id.help_pressure_input_source_1:
						alert1.setTitle(R.string.help_wlm_title1);
						alert1.setMessage(R.string.feature_help_hint2);
						break;

					case R.id.help_pressure_input_source_2:
						alert1.setTitle(R.string.help_wlm_title1);
						alert1.setMessage(R.string.feature_help_hint3);
						break;

					case R.id.help_pressure_input_source_combine:
						alert1.setTitle(R.string.help_wlm_title1);
						alert1.setMessage(R.string.feature_help_hint4);
						break;

					case R.id.help_pressure_inversion:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(getString(R.string.feature_hint11));
						break;

					case R.id.help_pressure_adjustment_speed:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(getString(R.string.feature_hint10));
						break;

					case R.id.help_min_pressure_threshold_control:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(getString(R.string.feature_hint13));
						break;

					// Min and max tolerance share one title and message, so editing that text
					// changes the help for both buttons.
					case R.id.help_min_pressure_overshoot_tolerance:
					case R.id.help_max_pressure_overshoot_tolerance:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(getString(R.string.feature_hint14));
						break;

					case R.id.help_max_pressure_threshold_control:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(getString(R.string.feature_hint12));
						break;

					case R.id.help_constant_pressure:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(R.string.feature_help_hint6);
						break;

					case R.id.help_constant_stop_pressure:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(R.string.feature_help_hint7);
						break;

					default:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage("");
						break;
				}
				break;

			case 1:    //level control part
				// Most level buttons keep this title; only the on/off button and the default case
				// replace it with the general title.
				alert1.setTitle(R.string.feature_help_hint8);
				switch (btn_id) {
					case R.id.help_level_on_off:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(R.string.feature_help_hint5);
						break;

					case R.id.help_level_control:
						// Same rule as pressure control: opt_para 1 switches the message, anything
						// else keeps the first.
						if (opt_para != 1) {
							alert1.setMessage(R.string.feature_help_hint9);
						} else {
							alert1.setMessage(R.string.feature_help_hint10);
						}
						break;

					case R.id.help_level_input_source_1:
						alert1.setMessage(R.string.feature_help_hint11);
						break;

					case R.id.help_level_input_source_2:
						alert1.setMessage(R.string.feature_help_hint12);
						break;

					case R.id.help_level_input_source_combine:
						alert1.setMessage(R.string.feature_help_hint4);
						break;

					default:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage("");
						break;
				}
				break;

			case 2:    //flow control part
				// Every flow case keeps this title, including the default, which pairs it with an
				// empty message.
				alert1.setTitle(R.string.feature_help_hint13);
				switch (btn_id) {
					case R.id.help_water_meter_control:
						if (opt_para != 1) {
							alert1.setMessage(R.string.feature_help_hint14);
						} else {
							alert1.setMessage(R.string.feature_help_hint15);
						}
						break;

					case R.id.help_flow_adjustment_speed:
						alert1.setMessage(getString(R.string.feature_hint15));
						break;

					case R.id.help_min_flow_threshold_control:
						alert1.setMessage(getString(R.string.feature_hint18));
						break;

					// Min and max flow tolerance share one message.
					case R.id.help_min_flow_overshoot_tolerance:
					case R.id.help_max_flow_overshoot_tolerance:
						alert1.setMessage(getString(R.string.feature_hint19));
						break;

					case R.id.help_max_flow_threshold_control:
						alert1.setMessage(getString(R.string.feature_hint17));
						break;

					case R.id.help_constant_flow_control:
						alert1.setMessage(R.string.feature_help_hint17);
						break;

					case R.id.help_constant_stop_flow_control:
						alert1.setMessage(R.string.feature_help_hint18);
						break;

					case R.id.help_daily_amount_control:
						alert1.setMessage(R.string.feature_help_hint16);
						break;

					case R.id.help_flow_inversion:
						alert1.setMessage(getString(R.string.feature_hint16));
						break;

					case R.id.help_static_head_iv:
						alert1.setMessage(getString(R.string.static_head_info));
						break;

					default:
						alert1.setMessage("");
						break;
				}
				break;

			case 3:
				switch (btn_id) {
					case R.id.help_psu_timer:
						alert1.setTitle(R.string.help_psu_title2);
						alert1.setMessage(R.string.help_psu_msg2);
						break;

					case R.id.help_psu_sunswitch:
						alert1.setTitle(R.string.help_psu_title3);
						alert1.setMessage(R.string.help_psu_msg3);
						break;

					case R.id.help_psu_speed_limit:
						alert1.setTitle(R.string.help_psu_title5);
						alert1.setMessage(R.string.help_speed_msg1);
						break;

					case R.id.help_psu_smartstart:
						alert1.setTitle(R.string.help_psu_title4);
						alert1.setMessage(R.string.help_psu_msg4);
						break;

					case R.id.help_psu_weak_grid_mode:
						alert1.setTitle(R.string.features_psu_weak_grid_1);
						// Two strings are joined with a newline so both show in a single message
						// body.
						alert1.setMessage(getString(R.string.features_psu_weak_grid_2) + "\n" +
								getString(R.string.features_psu_weak_grid_3));
						break;

					// Any other PSU button gets the overall PSU title and message rather than an
					// empty dialog.
					default:
						alert1.setTitle(R.string.help_psu_title1);
						alert1.setMessage(R.string.help_psu_msg1);
						break;
				}
				break;

			case 4:    // binary output
				alert1.setTitle(R.string.feature_binary_output_title);
				switch (btn_id) {
					case R.id.help_pump_speed_activate:
						alert1.setMessage(R.string.feature_help_hint26);
						break;

					case R.id.help_sun_switch_activate:
						alert1.setMessage(R.string.feature_help_hint27);
						break;

					case R.id.help_source_low_activate:
						alert1.setMessage(R.string.feature_help_hint28);
						break;

					case R.id.help_tank_full_activate:
						alert1.setMessage(R.string.feature_help_hint29);
						break;

					default:
						// Unknown binary-output buttons show a dash instead of an empty message.
						alert1.setMessage("-");
						break;
				}
				break;

			// Feature values outside 0-4 get the general title and an empty message.
			default:
				alert1.setTitle(R.string.help_wlm_title4);
				alert1.setMessage("");
				break;
		}

		// Cancelable lets back or an outside tap close the help; the OK listener is empty because
		// the positive button already dismisses the dialog.
		alert1.setCancelable(true);
		alert1.setPositiveButton(R.string.button_ok,
				(dialog, id) -> {
				});

		AlertDialog helpDialog = alert1.create();
		DialogHelper.showDialogWithCheck(this, helpDialog);
	}

	//-------------------------------- some activity life cycle callbacks ---------------------------

	/**
	 * Back press cancels via cancelSystem()
	 */
	@Override
	public void onBackPressed() {
		// super is never called, so the default finish does not run; leaving by back goes only
		// through cancelSystem().
		cancelSystem();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(connectStateReceiver);
		} catch (IllegalArgumentException ex) {
			Log.e(TAG, "Exception: " + ex.getMessage(), ex);
		}
		try {
			unregisterReceiver(actualDataReceiver);
		} catch (IllegalArgumentException ex) {
			Log.e(TAG, "Exception: " + ex.getMessage(), ex);
		}
		super.onDestroy();
	}

	/**
	 * Check, which features in parameter list are active to enable buttons
	 */
	private void checkFeatureList() {

		// level control part
		if (deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()) {
			// Level controls are unlocked only if at least one of the two pressure sensor flags is
			// set; otherwise this method leaves them in whatever state they already had, and
			// nothing here disables them.
			level_checkbox.setClickable(true);

			level_input_source_1.setClickable(true);
			level_input_source_2.setClickable(true);
			level_input_source_combine.setClickable(true);

			BaseUtils.enableButton(this, level_limit_l1_1_button);
			BaseUtils.enableButton(this, level_limit_l1_2_button);

			level_limit_l1_1_value.setClickable(true);
			level_limit_l1_2_value.setClickable(true);

			BaseUtils.enableButton(this, level_limit_l2_1_button);
			BaseUtils.enableButton(this, level_limit_l2_2_button);

			level_limit_l2_1_value.setClickable(true);
			level_limit_l2_2_value.setClickable(true);

			BaseUtils.enableButton(this, level_limit_l3_1_button);
			BaseUtils.enableButton(this, level_limit_l3_2_button);

			level_limit_l3_1_value.setClickable(true);
			level_limit_l3_2_value.setClickable(true);

			level_control_delay_l1_value.setClickable(true);
			level_control_delay_l2_value.setClickable(true);
			level_control_delay_l3_value.setClickable(true);
		}

		// PSU part
		psu_always_checkbox.setClickable(true);
		// PSU controls are unlocked every time, whatever the sensor flags say.
		psu_timer_checkbox.setClickable(true);
		psu_sunswitch_checkbox.setClickable(true);

		psu_speed_limit_checkbox.setClickable(true);
		psu_smartstart_checkbox.setClickable(true);
		psu_weak_grid_mode_checkbox.setClickable(true);

		BaseUtils.enableButton(this, psurttimer_on_value);
		BaseUtils.enableButton(this, psurttimer_off_value);

		// The PSU text fields are enabled, not just made clickable as the level fields are.
		psu_ssw_limit1_value.setEnabled(true);
		psu_ssw_limit2_value.setEnabled(true);
		psu_speed_value.setEnabled(true);
		psu_smartstart_value.setEnabled(true);
	}

    /**
     * Stores the chosen spinner position as the max restart setting and shows or hides the
     * matching value row.
     */
    public class max_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMaxRestartSettings(pos);

            // Only position 0 shows the restart value field; any other position hides it, but the
            // stored restart value is kept.
            if (pos == 0)
            {
                max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l1_layout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Same as the max listener, for the min restart setting and its value row.
     *
     * Inner, not static, so each listener reads the enclosing activity's layouts and settings. It
     * can only be created from an activity instance.
     */
    public class min_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Writes the same min-restart setting as the l2 and flow listeners, so whichever of
            // the three spinners was changed last decides the stored value.
            deviceSettings.setConstantMinRestartSettings(pos);

            // Position 0 is the only choice that shows this condition's detail row; every other
            // position hides it with GONE, so it takes no space.
            if (pos == 0)
            {
                min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l1_layout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Binds the pressure switch and constant pressure views of level 1, fills them from
     * deviceSettings and output, and attaches listeners that write edits back. The content view,
     * deviceSettings and output must already be set, since every lookup and getter here
     * dereferences them.
     */
    private void initiatePressureControlLayout_l1()
    {
        // define view references
        View pressure_all_items = findViewById(R.id.pressure_switch_control_1);

        pressure_l1_on_off_checkbox = pressure_all_items.findViewById(R.id.pressure_on_off_checkbox);
        // Every view taken from the included layout gets the id returned by generateViewId();
        // pressureControlTypeOnCheckedChangeListener passes getId() on, so it receives these
        // generated ids and not the layout ids.
        pressure_l1_on_off_checkbox.setId(generateViewId());
        pressure_limit_l1_1_layout = pressure_all_items.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l1_1_layout.setId(generateViewId());
        pressure_limit_l1_2_layout = pressure_all_items.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l1_2_layout.setId(generateViewId());
        pressure_limit_l1_1_button = pressure_all_items.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_1_button);
        pressure_limit_l1_2_button = pressure_all_items.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_2_button);
        pressure_limit_l1_1_value = pressure_all_items.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l1_1_value.setId(generateViewId());
        pressure_limit_l1_2_value = pressure_all_items.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l1_2_value.setId(generateViewId());
        pressure_limit_l1_1_unit = pressure_all_items.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l1_1_unit.setId(generateViewId());
        pressure_limit_l1_2_unit = pressure_all_items.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l1_2_unit.setId(generateViewId());

        pressure_l1_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);



        // A negative stored limit 1 is shown as maxPressureInput, and a negative limit 2 as 1.5;
        // neither default is written into deviceSettings here.
        if (deviceSettings.getPressureInputControl1Value1() < 0.0)
        {
            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_1_value.invalidate();
        pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);

        // The same call with the last two flags swapped fills the unit label rather than a value.
        pressure_limit_l1_1_unit.setText(output.outputString(0.0,
                Output.ValueType.PRESSURE_PRECISE,
                false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0.0)
        {
            pressure_limit_l1_2_value.setText(output.outputString(1.5,
                    Output.ValueType.PRESSURE_PRECISE,
                    true, false));
        } else {
            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                    Output.ValueType.PRESSURE_PRECISE,
                    true, false));
        }
        pressure_limit_l1_2_value.invalidate();
        pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // The flag fixes the meaning of each limit button and the required order of the two
        // limits; the branches below only ever rewrite limit 2, never limit 1.
        if(deviceSettings.isPressureSwitchControl1Flag())
        {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));

            // The comparison uses the stored values, not the defaults shown above for negative
            // values, so a negative limit 1 still takes part as a negative number.
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
            {
                // When limit 1 means "above" and limit 2 sits higher, limit 2 is pulled below
                // limit 1 by the larger of 0.5 and 20% of limit 1, clamped to 0..maxPressureInput
                // and passed through output.convertValue before being stored. Example: limit 1 =
                // 4.0 gives 4.0 - 0.8 = 3.2; limit 1 = 2.0 gives 2.0 - 0.5 = 1.5; limit 1 = 0.3
                // gives -0.2, clamped to 0.0.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.20), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                // The field already shows the old limit 2, so it is refreshed after the stored
                // value changes.
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
            {
                // Mirror case: limit 1 means "below", so limit 2 is pushed above it by max(0.5,
                // 20% of limit 1), capped at maxPressureInput. Example: limit 1 = 4.0 gives 4.8;
                // limit 1 = 655.0 gives 655.5, capped to 655.35.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.20), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }

        }

        pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

        //control delay
        pressure_control_delay_l1_layout =  pressure_all_items.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l1_layout.setId(generateViewId());
        pressure_control_delay_l1_value = pressure_all_items.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l1_value.setId(generateViewId());
        // The stored delay is shown within 0..255; out-of-range values are clamped only in the
        // display until the field is edited.
        if(deviceSettings.getPressureControl1Delay() < 0 )
        {
            pressure_control_delay_l1_value.setText("0");
        } else if(deviceSettings.getPressureControl1Delay() > 255)
        {
            pressure_control_delay_l1_value.setText("255");
        } else {
            pressure_control_delay_l1_value.setText("" +deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l1_value.invalidate();
        pressure_control_delay_l1_value.setOnFocusChangeListener((v, hasFocus) -> {

            // Values are only read when focus leaves the field. An empty field becomes "0" first,
            // so parseInt never sees an empty string, and values above 255 are cut to 255 before
            // storing.
            if (!hasFocus) {
                if (pressure_control_delay_l1_value.getText().length() <= 0) {
                    pressure_control_delay_l1_value.setText("0");
                }
                if (Double.parseDouble(pressure_control_delay_l1_value.getText().toString()) > 255) {
                    pressure_control_delay_l1_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()));
            }
        });

        View constant_pressure = findViewById(R.id.constant_pressure_1);

        constant_pressure_l1_checkbox = constant_pressure.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l1_checkbox.setId(generateViewId());
        constant_pressure_control_l1_layout = constant_pressure.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l1_layout.setId(generateViewId());
        pressure_set_point_l1_value = constant_pressure.findViewById(R.id.set_point_value);
        pressure_set_point_l1_value.setId(generateViewId());
        TextView pressure_set_point_unit_l1 = constant_pressure.findViewById(R.id.set_point_unit);
        pressure_set_point_unit_l1.setId(generateViewId());

        TextView pressure_Kp_label_l1 = constant_pressure.findViewById(R.id.kp_label);
        pressure_Kp_label_l1.setId(generateViewId());

        pressure_Kp_value_l1 = constant_pressure.findViewById(R.id.Kp_value);
        pressure_Kp_value_l1.setId(generateViewId());

        inversion_pressure_l1_checkbox = constant_pressure.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l1_checkbox.setId(generateViewId());

        //threshold max pressure
        max_pressure_threshold_l1_checkbox = constant_pressure.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l1_checkbox.setId(generateViewId());
        max_pressure_threshold_l1_value_layout = constant_pressure.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l1_value_layout.setId(generateViewId());
        max_pressure_threshold_l1_value = constant_pressure.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l1_value.setId(generateViewId());
        TextView max_pressure_unit_l1 = constant_pressure.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_unit_l1.setId(generateViewId());
        max_overshoot_tolerance_l1_layout = constant_pressure.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l1_layout.setId(generateViewId());
        max_overshoot_tolerance_l1_title = constant_pressure.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l1_title.setId(generateViewId());
        max_overshoot_tolerance_l1_value = constant_pressure.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l1_value.setId(generateViewId());
        max_restart_condition_l1_line = constant_pressure.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l1_line.setId(generateViewId());
        Spinner spinner_max_restart_condition_l1 = constant_pressure.findViewById(R.id.max_restart_condition_spinner);
        spinner_max_restart_condition_l1.setId(generateViewId());

        max_restart_condition_l1_layout = constant_pressure.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l1_layout.setId(generateViewId());
        max_restart_condition_l1_value = constant_pressure.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l1_value.setId(generateViewId());

        // The listener is attached before the box is checked, so checking it here also runs
        // constantSettingsOptionOnCheckedChangeListener.
        inversion_pressure_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // check if checkbox should be checked at beginning of the screen
        if((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04)
        {
            if((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()))
            {
                inversion_pressure_l1_checkbox.setChecked(true);
            }
        }

        max_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x02 drives the max threshold box under the same setting and source condition; in
        // every other case the box is unchecked.
        if(((deviceSettings.getConstantEvoSettings() & 0x02) == 0x02) && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()))
        {
            max_pressure_threshold_l1_checkbox.setChecked(true);
        } else {
            max_pressure_threshold_l1_checkbox.setChecked(false);
        }

        // The stored tolerance is shown clamped to 0..255, like the delay.
        if(deviceSettings.getConstantMaxAcceptTime() < 0)
        {
            max_overshoot_tolerance_l1_value.setText("0");
        } else if(deviceSettings.getConstantMaxAcceptTime() > 255) {
            max_overshoot_tolerance_l1_value.setText("255");
        } else {
            max_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }
        max_overshoot_tolerance_l1_value.invalidate();
        max_overshoot_tolerance_l1_value.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                if(max_overshoot_tolerance_l1_value.getText().length() <= 0)
                {
                    max_overshoot_tolerance_l1_value.setText("0");
                }
                if(Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString()) > 255)
                {
                    max_overshoot_tolerance_l1_value.setText("255");
                }
                deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString()));
            }
        });

        if(deviceSettings.getConstantMaxRestartValue() < 0)
        {
            max_restart_condition_l1_value.setText("0");
        } else if(deviceSettings.getConstantMaxRestartValue() > 255) {
            max_restart_condition_l1_value.setText("255");
        } else {
            max_restart_condition_l1_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }

        max_restart_condition_l1_value.invalidate();
        max_restart_condition_l1_value.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                if (max_restart_condition_l1_value.getText().length() <= 0) {
                    // An empty restart value becomes 1, while the tolerance and delay fields fall
                    // back to 0.
                    max_restart_condition_l1_value.setText("1");
                }
                if (Integer.parseInt(max_restart_condition_l1_value.getText().toString()) > 255) {
                    max_restart_condition_l1_value.setText("255");
                }
                deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l1_value.getText().toString()));
            }
        });

        //***********************************************************************************
        // threshold min pressure
        min_pressure_threshold_l1_checkbox = constant_pressure.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l1_checkbox.setId(generateViewId());
        min_pressure_threshold_l1_value_layout = constant_pressure.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l1_value_layout.setId(generateViewId());
        min_pressure_threshold_l1_value = constant_pressure.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l1_value.setId(generateViewId());
        TextView min_pressure_threshold_unit_l1 = constant_pressure.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_unit_l1.setId(generateViewId());
        min_overshoot_tolerance_l1_layout = constant_pressure.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l1_layout.setId(generateViewId());
        min_overshoot_tolerance_l1_title = constant_pressure.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l1_title.setId(generateViewId());
        min_overshoot_tolerance_l1_value = constant_pressure.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l1_value.setId(generateViewId());
        min_restart_condition_l1_line = constant_pressure.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l1_line.setId(generateViewId());
        Spinner spinner_min_restart_condition_l1 = constant_pressure.findViewById(R.id.min_restart_condition_spinner);
        spinner_min_restart_condition_l1.setId(generateViewId());

        min_restart_condition_l1_layout = constant_pressure.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l1_layout.setId(generateViewId());
        min_restart_condition_l1_value = constant_pressure.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l1_value.setId(generateViewId());

        min_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // check if checkbox should be checked at beginning of the screen
        if(((deviceSettings.getConstantEvoSettings() & 0x01) == 0x01) && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()))
        {
            min_pressure_threshold_l1_checkbox.setChecked(true);
        } else {
            min_pressure_threshold_l1_checkbox.setChecked(false);
        }

        if(deviceSettings.getConstantMinAcceptTime() < 0)
        {
            min_overshoot_tolerance_l1_value.setText("0");
        } else if(deviceSettings.getConstantMinAcceptTime() > 255) {
            min_overshoot_tolerance_l1_value.setText("255");
        } else {
            min_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }
        min_overshoot_tolerance_l1_value.invalidate();
        min_overshoot_tolerance_l1_value.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                if(min_overshoot_tolerance_l1_value.getText().length() <= 0)
                {
                    min_overshoot_tolerance_l1_value.setText("0");
                }
                if(Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString()) > 255)
                {
                    min_overshoot_tolerance_l1_value.setText("255");
                }

                deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString()));
            }
        });

        if(deviceSettings.getConstantMinRestartValue() < 0)
        {
            min_restart_condition_l1_value.setText("0");
        } else if(deviceSettings.getConstantMinRestartValue() > 255) {
            min_restart_condition_l1_value.setText("255");
        } else {
            min_restart_condition_l1_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }


        min_restart_condition_l1_value.invalidate();
        min_restart_condition_l1_value.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                if (min_restart_condition_l1_value.getText().length() <= 0) {
                    min_restart_condition_l1_value.setText("1");
                }
                if (Integer.parseInt(min_restart_condition_l1_value.getText().toString()) > 255) {
                    min_restart_condition_l1_value.setText("255");
                }
                deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l1_value.getText().toString()));
            }
        });


        // The constant pressure box gets the same select and deselect listener as the on/off box,
        // but its checked state is not set from deviceSettings here.
        constant_pressure_l1_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // construct array
        spinner_max_restart_condition_l1.setAdapter(getArrayAdapter());
        spinner_min_restart_condition_l1.setAdapter(getArrayAdapter());

        // add listener
        spinner_max_restart_condition_l1.setOnItemSelectedListener(new max_restart_l1OnItemSelectedListener());
        spinner_min_restart_condition_l1.setOnItemSelectedListener(new min_restart_l1OnItemSelectedListener());

        // set default values depending on loaded settings
        spinner_max_restart_condition_l1.setSelection(deviceSettings.getConstantMaxRestartSettings());
        spinner_min_restart_condition_l1.setSelection(deviceSettings.getConstantMinRestartSettings());

        // A negative set point is shown as the literal "0.0" and not through output.outputString.
        if (deviceSettings.getConstantSetPointValue() < 0.0)
        {
            pressure_set_point_l1_value.setText("0.0");
        } else {
            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l1_value.invalidate();
        pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_unit_l1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Negative stop values are shown as "0.0", like the set point. Max and min thresholds
        // share stopValueOnFocusChangeListener.
        if (deviceSettings.getConstantMaxStopValue() < 0.0)
        {
            max_pressure_threshold_l1_value.setText("0.0");
        } else {
            max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        max_pressure_threshold_l1_value.invalidate();
        max_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_pressure_unit_l1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0.0)
        {
            min_pressure_threshold_l1_value.setText("0.0");
        } else {
            min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        min_pressure_threshold_l1_value.invalidate();
        min_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_pressure_threshold_unit_l1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        //Kp (gain)
        pressure_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }

    //SPINNER
    public class max_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMaxRestartSettings(pos);
            if(pos == 0){max_restart_condition_l2_layout.setVisibility(View.VISIBLE);}
            else{max_restart_condition_l2_layout.setVisibility(View.GONE);}

        }
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    /**
     * This mirrors the max listener for the min restart settings. Position 0 shows the value row.
     */
    public class min_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMinRestartSettings(pos);
            if(pos == 0){min_restart_condition_l2_layout.setVisibility(View.VISIBLE);}
            else{min_restart_condition_l2_layout.setVisibility(View.GONE);}
        }
        public void onNothingSelected(AdapterView<?> parent) {}
    }

    /**
     * This binds, renames and fills every input-2 view, then attaches listeners. deviceSettings
     * and output must already be set, and the two included layouts must be present in the content
     * view.
     */
    private void initiatePressureControlLayout_l2(){
        View newView;

        // The lookups are scoped to this include, because the same child IDs also appear elsewhere
        // in the screen.
        newView = findViewById(R.id.pressure_switch_control_2);
        pressure_l2_on_off_checkbox = newView.findViewById(R.id.pressure_on_off_checkbox);
        // Every view taken from an included layout gets a fresh generated ID. The same R.id names
        // are found under both pressure_switch_control_2 and constant_pressure_2, and the shared
        // checked-change listener dispatches on getId(). Each view must be looked up before it is
        // renamed, because findViewById with the old R.id no longer finds it afterwards.
        pressure_l2_on_off_checkbox.setId(generateViewId());
        pressure_limit_l2_1_layout = newView.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(generateViewId());
        pressure_limit_l2_2_layout = newView.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(generateViewId());
        pressure_limit_l2_1_button = newView.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = newView.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = newView.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(generateViewId());
        pressure_limit_l2_2_value = newView.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(generateViewId());
        pressure_limit_l2_1_unit = newView.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(generateViewId());
        pressure_limit_l2_2_unit = newView.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(generateViewId());

        //on/off = checked/unchecked
        pressure_l2_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        //pressure limit:
        if(deviceSettings.getPressureInputControl1Value1()<0){
            pressure_limit_l2_1_value.setText(
                    output.outputString(maxPressureInput,
                            Output.ValueType.PRESSURE_PRECISE,true,false));
        } else {
            pressure_limit_l2_1_value.setText(
                    output.outputString(deviceSettings.getPressureInputControl2Value1(),
                            Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_limit_l2_1_value.invalidate();
        pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);

        // The unit label comes from outputString with value 0 and the two flags reversed relative
        // to the value fields. Only the resulting text is used, as the label.
        pressure_limit_l2_1_unit.setText(
                output.outputString(0,Output.ValueType.PRESSURE_PRECISE,false,true));
        if(deviceSettings.getPressureInputControl1Value2()<0){
            pressure_limit_l2_2_value.setText(
                    output.outputString(1.5,Output.ValueType.PRESSURE_PRECISE,true,false));
        } else {
            pressure_limit_l2_2_value.setText(
                    output.outputString(deviceSettings.getPressureInputControl2Value2(),
                    Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_limit_l2_2_value.invalidate();
        pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);

        pressure_limit_l2_2_unit.setText(
                output.outputString(0,Output.ValueType.PRESSURE_PRECISE,false,true));
        // When the flag is set, limit 1 is labelled "above" and limit 2 "below", so limit 2 must
        // not exceed limit 1. If it does, limit 2 is rebuilt as limit 1 minus the larger of 0.5
        // and 20 % of limit 1, kept within 0 to maxPressureInput. For example, limit 1 = 4.0 gives
        // a step of max(0.5, 0.8) = 0.8, so limit 2 = 3.2. Limit 1 = 0.3 gives 0.3 - 0.5 = -0.2,
        // raised to 0.0.
        if(deviceSettings.isPressureSwitchControl2Flag()){
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            //check value, if value 1 below value 2
            if(deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()){
                //set default value
                deviceSettings.setPressureInputControl2Value2(
                        output.convertValue(Math.min(Math.max(
                                deviceSettings.getPressureInputControl2Value1()-
                                        Math.max(0.5,deviceSettings.getPressureInputControl2Value1()*0.2)
                                ,0.0),maxPressureInput), Output.ValueType.PRESSURE_PRECISE,true));
                pressure_limit_l2_2_value.setText(
                        output.outputString(deviceSettings.getPressureInputControl2Value2(),
                                Output.ValueType.PRESSURE_PRECISE,true,false));
            }
        } else {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            //check value, if value1 above value 2
            if(deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()){
                //set default value
                deviceSettings.setPressureInputControl2Value2(
                        output.convertValue(Math.min(Math.max(
                                deviceSettings.getPressureInputControl2Value1()+
                                        Math.max(0.5,deviceSettings.getPressureInputControl2Value1()*0.2)
                                ,0.0),maxPressureInput), Output.ValueType.PRESSURE_PRECISE,true));
                pressure_limit_l2_2_value.setText(
                        output.outputString(deviceSettings.getPressureInputControl2Value2(),
                                Output.ValueType.PRESSURE_PRECISE,true,false));
            }
        }

        //switches click toggle
        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);


        //pressure control delay time
        pressure_control_delay_l2_layout = (LinearLayout) newView.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(generateViewId());
        pressure_control_delay_l2_value = (EditText) newView.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(generateViewId());

        // The stored delay is shown clamped to 0..255. Negative stored values show as "0", and
        // values above 255 as "255".
        if(deviceSettings.getPressureControl2Delay()<0){
            pressure_control_delay_l2_value.setText("0");
        } else if(deviceSettings.getPressureControl2Delay()>255){
            pressure_control_delay_l2_value.setText("255");
        } else {
            pressure_control_delay_l2_value.setText(deviceSettings.getPressureControl2Delay() + "");
        }
        pressure_control_delay_l2_value.invalidate();
        // On focus loss, empty text becomes "0" and values above 255 become "255". Only then is
        // the text parsed and stored, so the stored delay never exceeds 255.
        pressure_control_delay_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(pressure_control_delay_l2_value.getText().length() <= 0) {
                    pressure_control_delay_l2_value.setText("0");
                }
                if(Double.parseDouble(pressure_control_delay_l2_value.getText().toString())>255) {
                    pressure_control_delay_l2_value.setText("255");
                }
                deviceSettings.setPressureControl2Delay(Integer.parseInt(
                        pressure_control_delay_l2_value.getText().toString()));
            }
        });

        //constant pressure
        newView = findViewById(R.id.constant_pressure_2);
        constant_pressure_l2_checkbox = newView.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l2_checkbox.setId(generateViewId());
        constant_pressure_control_l2_layout = (LinearLayout) newView.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(generateViewId());
        pressure_set_point_l2_value = (EditText) newView.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(generateViewId());
        TextView pressure_set_point_l2_unit = (TextView) newView.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(generateViewId());
        TextView kp_pressure_l2_label = (TextView) newView.findViewById(R.id.kp_label);
        kp_pressure_l2_label.setId(generateViewId());
        pressure_Kp_value_l2 = (EditText) newView.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(generateViewId());
        inversion_pressure_l2_checkbox = newView.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l2_checkbox.setId(generateViewId());
        max_pressure_threshold_l2_checkbox = newView.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l2_checkbox.setId(generateViewId());
        max_pressure_threshold_l2_value_layout = (LinearLayout) newView.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l2_value_layout.setId(generateViewId());
        max_pressure_threshold_l2_value = (EditText) newView.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l2_value.setId(generateViewId());
        TextView max_pressure_threshold_l2_unit = (TextView) newView.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_threshold_l2_unit.setId(generateViewId());
        max_overshoot_tolerance_l2_layout = (LinearLayout) newView.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l2_layout.setId(generateViewId());
        max_overshoot_tolerance_l2_title = (LinearLayout) newView.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l2_title.setId(generateViewId());
        max_overshoot_tolerance_l2_value = (EditText) newView.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l2_value.setId(generateViewId());
        max_restart_condition_l2_line = (LinearLayout) newView.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l2_line.setId(generateViewId());
        Spinner max_restart_condition_l2_spinner = (Spinner) newView.findViewById(R.id.max_restart_condition_spinner);
        max_restart_condition_l2_spinner.setId(generateViewId());
        max_restart_condition_l2_layout = (LinearLayout) newView.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l2_layout.setId(generateViewId());
        max_restart_condition_l2_value = (EditText) newView.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l2_value.setId(generateViewId());

        //pressure inversion
        inversion_pressure_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit value 4 of the evo settings marks inversion. It counts only while the constant value
        // setting is CONSTANT_PRESSURE_EVO_1 and the source is INPUT_2, so bits written for
        // another mode or input do not tick this box.
        if(((deviceSettings.getConstantEvoSettings()&4)==4) &&
                deviceSettings.getConstantValueSetting() ==
                        Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource() ==
                        Global.source.INPUT_2.ordinal()) {
            inversion_pressure_l2_checkbox.setChecked(true);
        }

        //max_pressure_threshold
        max_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit value 2 marks the max pressure threshold, under the same mode and INPUT_2 condition
        // as inversion.
        if(((deviceSettings.getConstantEvoSettings()&2)==2) &&
                deviceSettings.getConstantValueSetting() ==
                        Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource() ==
                        Global.source.INPUT_2.ordinal()) {
            max_pressure_threshold_l2_checkbox.setChecked(true);
        } else {
            max_pressure_threshold_l2_checkbox.setChecked(false);
        }

        //max overshoot tolerance
        if(deviceSettings.getConstantMaxAcceptTime()<0){
            max_overshoot_tolerance_l2_value.setText("0");
        } else if(deviceSettings.getConstantMaxAcceptTime()>255){
            max_overshoot_tolerance_l2_value.setText("255");
        } else {
            max_overshoot_tolerance_l2_value.setText(deviceSettings.getConstantMaxAcceptTime() + "");
        }
        max_overshoot_tolerance_l2_value.invalidate();
        // On focus loss, an empty field becomes "0" and anything above 255 is cut to 255 before it
        // is stored.
        max_overshoot_tolerance_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(max_overshoot_tolerance_l2_value.getText().length() <= 0) {
                    max_overshoot_tolerance_l2_value.setText("0");
                }
                if(Integer.parseInt(max_overshoot_tolerance_l2_value.getText().toString())>255) {
                    max_overshoot_tolerance_l2_value.setText("255");
                }
                deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(
                        max_overshoot_tolerance_l2_value.getText().toString()));
            }
        });

        //max restart condition value
        if(deviceSettings.getConstantMaxRestartValue()<0){
            max_restart_condition_l2_value.setText("0");
        } else if(deviceSettings.getConstantMaxRestartValue()>255){
            max_restart_condition_l2_value.setText("255");
        } else {
            max_restart_condition_l2_value.setText(deviceSettings.getConstantMaxRestartValue() + "");
        }
        max_restart_condition_l2_value.invalidate();
        // Unlike the tolerance fields, an empty restart value falls back to "1", not "0". The
        // display clamp above still lets a stored 0 be shown.
        max_restart_condition_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(max_restart_condition_l2_value.getText().length() <= 0) {
                    max_restart_condition_l2_value.setText("1");
                }
                if(Integer.parseInt(max_restart_condition_l2_value.getText().toString())>255) {
                    max_restart_condition_l2_value.setText("255");
                }
                deviceSettings.setConstantMaxRestartValue(Integer.parseInt(
                        max_restart_condition_l2_value.getText().toString()));
            }
        });

        //min pressure threshold
        min_pressure_threshold_l2_checkbox = newView.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l2_checkbox.setId(generateViewId());
        min_pressure_threshold_l2_value_layout = (LinearLayout) newView.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l2_value_layout.setId(generateViewId());
        min_pressure_threshold_l2_value = (EditText) newView.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l2_value.setId(generateViewId());
        TextView min_pressure_threshold_l2_unit = (TextView) newView.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_l2_unit.setId(generateViewId());
        min_overshoot_tolerance_l2_layout = (LinearLayout) newView.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l2_layout.setId(generateViewId());
        min_overshoot_tolerance_l2_title = (LinearLayout) newView.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l2_title.setId(generateViewId());
        min_overshoot_tolerance_l2_value = (EditText) newView.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l2_value.setId(generateViewId());
        min_restart_condition_l2_line = (LinearLayout) newView.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l2_line.setId(generateViewId());
        Spinner min_restart_condition_l2_spinner = (Spinner) newView.findViewById(R.id.min_restart_condition_spinner);
        min_restart_condition_l2_spinner.setId(generateViewId());
        min_restart_condition_l2_layout = (LinearLayout) newView.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l2_layout.setId(generateViewId());
        min_restart_condition_l2_value = (EditText) newView.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l2_value.setId(generateViewId());

        //min pressure threshold
        min_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit value 1 marks the min pressure threshold, under the same mode and INPUT_2 condition.
        if(((deviceSettings.getConstantEvoSettings()&1)==1) &&
                deviceSettings.getConstantValueSetting() ==
                        Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource() ==
                        Global.source.INPUT_2.ordinal()) {
            min_pressure_threshold_l2_checkbox.setChecked(true);
        } else {
            min_pressure_threshold_l2_checkbox.setChecked(false);
        }

        //min overshoot tolerance
        if(deviceSettings.getConstantMinAcceptTime()<0){
            min_overshoot_tolerance_l2_value.setText("0");
        } else if(deviceSettings.getConstantMinAcceptTime()>255){
            min_overshoot_tolerance_l2_value.setText("255");
        } else {
            min_overshoot_tolerance_l2_value.setText(deviceSettings.getConstantMinAcceptTime() + "");
        }
        min_overshoot_tolerance_l2_value.invalidate();
        min_overshoot_tolerance_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(min_overshoot_tolerance_l2_value.getText().length() <= 0) {
                    min_overshoot_tolerance_l2_value.setText("0");
                }
                if(Integer.parseInt(min_overshoot_tolerance_l2_value.getText().toString())>255) {
                    min_overshoot_tolerance_l2_value.setText("255");
                }
                deviceSettings.setConstantMinAcceptTime(Integer.parseInt(
                        min_overshoot_tolerance_l2_value.getText().toString()));
            }
        });

        //min restart condition value
        if(deviceSettings.getConstantMinRestartValue()<0){
            min_restart_condition_l2_value.setText("0");
        } else if(deviceSettings.getConstantMinRestartValue()>255){
            min_restart_condition_l2_value.setText("255");
        } else {
            min_restart_condition_l2_value.setText(deviceSettings.getConstantMinRestartValue() + "");
        }
        min_restart_condition_l2_value.invalidate();
        // The empty-field fallback is "1" here as well, matching the max restart value.
        min_restart_condition_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(min_restart_condition_l2_value.getText().length() <= 0) {
                    min_restart_condition_l2_value.setText("1");
                }
                if(Integer.parseInt(min_restart_condition_l2_value.getText().toString())>255) {
                    min_restart_condition_l2_value.setText("255");
                }
                deviceSettings.setConstantMinRestartValue(Integer.parseInt(
                        min_restart_condition_l2_value.getText().toString()));
            }
        });

        // The constant pressure checkbox shares its listener with the on/off checkbox. The two are
        // told apart only by their generated IDs.
        constant_pressure_l2_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);
        // Each spinner gets its own adapter instance from getArrayAdapter.
        max_restart_condition_l2_spinner.setAdapter(this.getArrayAdapter());
        min_restart_condition_l2_spinner.setAdapter(this.getArrayAdapter());
        // The listeners are attached before setSelection, so restoring the stored positions also
        // sets the row visibility. The handler writes the same position back.
        max_restart_condition_l2_spinner.setOnItemSelectedListener(new NewPumpFeaturesPSK2A.max_restart_l2OnItemSelectedListener());
        min_restart_condition_l2_spinner.setOnItemSelectedListener(new NewPumpFeaturesPSK2A.min_restart_l2OnItemSelectedListener());
        //update spinner values
        max_restart_condition_l2_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_condition_l2_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());
        //set point
        if(deviceSettings.getConstantSetPointValue()<0){
            pressure_set_point_l2_value.setText("0.0");
        } else {
            pressure_set_point_l2_value.setText(
                    output.outputString(deviceSettings.getConstantSetPointValue(),
                            Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(
                output.outputString(0,Output.ValueType.PRESSURE_PRECISE,false,true));
        //set pressure stop value
        if(deviceSettings.getConstantMaxStopValue()<0){
            max_pressure_threshold_l2_value.setText("0.0");
        } else {
            max_pressure_threshold_l2_value.setText(
                    output.outputString(deviceSettings.getConstantMaxStopValue(),
                            Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        max_pressure_threshold_l2_value.invalidate();
        // The max and min threshold fields share stopValueOnFocusChangeListener.
        max_pressure_threshold_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_pressure_threshold_l2_unit.setText(
                output.outputString(0,Output.ValueType.PRESSURE_PRECISE,false,true));
        //set min pressure stop value
        if(deviceSettings.getConstantMinStopValue()<0){
            min_pressure_threshold_l2_value.setText("0.0");
        } else {
            min_pressure_threshold_l2_value.setText(
                    output.outputString(deviceSettings.getConstantMinStopValue(),
                            Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        min_pressure_threshold_l2_value.invalidate();
        min_pressure_threshold_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_pressure_threshold_l2_unit.setText(
                output.outputString(0,Output.ValueType.PRESSURE_PRECISE,false,true));
        //set pressure Kp value
        pressure_Kp_value_l2.setText(deviceSettings.getPidKpValue() + "");
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }

    /**
     * Stores the chosen position directly in deviceSettings. Position 0 shows the restart value
     * field and every other position hides it.
     *
     * Writes the same minimum restart setting as the flow listener, but toggles the l3 layout.
     */
    public class min_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {
            // This also runs for the selection restored in initiatePressureControlLayout_l3, which
            // writes the same position back.
            deviceSettings.setConstantMinRestartSettings(pos);
            if (pos == 0) {
                min_restart_condition_l3_layout.setVisibility(View.VISIBLE);

            } else {
                min_restart_condition_l3_layout.setVisibility(View.GONE);

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Mirror of the min listener for the max restart condition: position 0 shows the value field.
     */
    public class max_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int pos, long id) {
            deviceSettings.setConstantMaxRestartSettings(pos);
            if (pos == 0) {
                max_restart_condition_l3_layout.setVisibility(View.VISIBLE);

            } else {
                max_restart_condition_l3_layout.setVisibility(View.GONE);

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Binds the level-3 on-off and continuous pressure controls from two included layouts, fills
     * them from deviceSettings and attaches their listeners. The content view must already be set,
     * and deviceSettings and output must be assigned first, because both are read right away.
     */
    private void initiatePressureControlLayout_l3() {

        // ---------------------------------------------------------------------------------
        // define pressure_control level 3
        // on-off-control
        View pressureControlIncl_on_off = findViewById(R.id.pressure_switch_control_3);
        pressure_l3_on_off_checkbox = (CheckBox) pressureControlIncl_on_off.findViewById(R.id.pressure_on_off_checkbox);
        // Each view is looked up by its R.id first and only then gets a generated id. After setId,
        // findViewById with the R.id no longer finds it, so every lookup inside the include must
        // come before that include's renumbering.
        pressure_l3_on_off_checkbox.setId(generateViewId());
        pressure_limit_l3_1_layout = (LinearLayout) pressureControlIncl_on_off.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l3_1_layout.setId(generateViewId());
        pressure_limit_l3_2_layout = (LinearLayout) pressureControlIncl_on_off.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l3_2_layout.setId(generateViewId());
        pressure_limit_l3_1_button = (Button) pressureControlIncl_on_off.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_1_button);
        pressure_limit_l3_2_button = (Button) pressureControlIncl_on_off.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_2_button);
        pressure_limit_l3_1_value = (EditText) pressureControlIncl_on_off.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l3_1_value.setId(generateViewId());
        pressure_limit_l3_2_value = (EditText) pressureControlIncl_on_off.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l3_2_value.setId(generateViewId());
        pressure_limit_l3_1_unit = (TextView) pressureControlIncl_on_off.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l3_1_unit.setId(generateViewId());
        pressure_limit_l3_2_unit = (TextView) pressureControlIncl_on_off.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l3_2_unit.setId(generateViewId());

        pressure_l3_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // A negative stored limit is treated as unset. Only the field shows maxPressureInput; the
        // stored value stays negative and is still the one compared in the hysteresis check below.
        if(deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE,
                    true, false));
        }
        else {
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // An unset second limit is shown as 1.5 but is not written back to deviceSettings here.
        if(deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE,
                    true, false));
        }
        else {
            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if(deviceSettings.isPressureSwitchControl1Flag()) { // above
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            // This only runs when the stored limits are out of order for "above". Limit 2 is moved
            // below limit 1 by max(0.5, 20 % of limit 1) and clamped to 0..maxPressureInput.
            // Example: 4.0 gives 4.0 - 0.8 = 3.2, and 1.0 gives 1.0 - 0.5 = 0.5.
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // keep a hysteresis of at least 0.5 (or 20 %) below the first limit
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() -
                        Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        else { // below
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            // This is the mirror case for "below": limit 2 is moved above limit 1. Example: 4.0
            // gives 4.0 + 0.8 = 4.8, while 600 gives 720, which is clamped to 655.35.
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // keep a hysteresis of at least 0.5 (or 20 %) above the first limit
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() +
                        Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l3_layout = (LinearLayout) pressureControlIncl_on_off.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());
        pressure_control_delay_l3_value = (EditText) pressureControlIncl_on_off.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());

        // Display is clamped to 0..255, so 300 shows "255" and -1 shows "0". deviceSettings keeps
        // its value until the field loses focus.
        if(deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l3_value.setText("0");
        }
        else if(deviceSettings.getPressureControl1Delay() > 255)
            pressure_control_delay_l3_value.setText("255");
        else
            pressure_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());

        pressure_control_delay_l3_value.invalidate();
        // The delay is written to deviceSettings only when focus leaves the field. An empty field
        // becomes "0" and anything above 255 becomes "255". Only the upper bound is clamped here.
        pressure_control_delay_l3_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(pressure_control_delay_l3_value.getText().length() <= 0)
                    pressure_control_delay_l3_value.setText("0");
                if(Double.parseDouble(pressure_control_delay_l3_value.getText().toString()) > 255)
                    pressure_control_delay_l3_value.setText("255");
                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));
            }
        });

        // pressure_control level 3
        // ---------------------------------------------------------------------------------
        // continuous-control

        View pressureControlIncl_continuous = findViewById(R.id.constant_pressure_3);
        constant_pressure_l3_checkbox = (CheckBox) pressureControlIncl_continuous.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l3_checkbox.setId(generateViewId());
        constant_pressure_control_l3_layout = (LinearLayout) pressureControlIncl_continuous.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l3_layout.setId(generateViewId());
        pressure_set_point_l3_value = (EditText) pressureControlIncl_continuous.findViewById(R.id.set_point_value);
        pressure_set_point_l3_value.setId(generateViewId());
        TextView constantSetPointUnit = (TextView) pressureControlIncl_continuous.findViewById(R.id.set_point_unit);
        constantSetPointUnit.setId(generateViewId());
        TextView kp_label = (TextView) pressureControlIncl_continuous.findViewById(R.id.kp_label);
        kp_label.setId(generateViewId());
        pressure_Kp_value_l3 = (EditText) pressureControlIncl_continuous.findViewById(R.id.Kp_value);
        pressure_Kp_value_l3.setId(generateViewId());
        inversion_pressure_l3_checkbox = (CheckBox) pressureControlIncl_continuous.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l3_checkbox.setId(generateViewId());
        max_pressure_threshold_l3_checkbox = (CheckBox) pressureControlIncl_continuous.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l3_checkbox.setId(generateViewId());
        max_pressure_threshold_l3_value_layout = (LinearLayout) pressureControlIncl_continuous.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l3_value_layout.setId(generateViewId());
        max_pressure_threshold_l3_value = (EditText) pressureControlIncl_continuous.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l3_value.setId(generateViewId());
        TextView constantMaxPressureThresholdUnit = (TextView) pressureControlIncl_continuous.findViewById(R.id.max_pressure_threshold_unit);
        constantMaxPressureThresholdUnit.setId(generateViewId());
        max_overshoot_tolerance_l3_layout = (LinearLayout) pressureControlIncl_continuous.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l3_layout.setId(generateViewId());
        max_overshoot_tolerance_l3_title = (LinearLayout) pressureControlIncl_continuous.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l3_title.setId(generateViewId());
        max_overshoot_tolerance_l3_value = (EditText) pressureControlIncl_continuous.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l3_value.setId(generateViewId());
        max_restart_condition_l3_line = (LinearLayout) pressureControlIncl_continuous.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l3_line.setId(generateViewId());
        Spinner max_restart_condition_l3_Spinner = (Spinner) pressureControlIncl_continuous.findViewById(R.id.max_restart_condition_spinner);
        max_restart_condition_l3_Spinner.setId(generateViewId());
        max_restart_condition_l3_layout = (LinearLayout) pressureControlIncl_continuous.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l3_layout.setId(generateViewId());
        max_restart_condition_l3_value = (EditText) pressureControlIncl_continuous.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l3_value.setId(generateViewId());

        // The listener is attached before setChecked, so restoring the saved state runs through
        // constantSettingsOptionOnCheckedChangeListener just as a user tap would.
        inversion_pressure_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit value 4 of the evo settings restores the inversion box. It does so only for
        // CONSTANT_PRESSURE_EVO_1 with a combined input source (1-2, 1+2 or 2-1). There is no else
        // branch, so this code only ever checks the box and never clears it.
        if(((deviceSettings.getConstantEvoSettings() & 4) == 4) && (deviceSettings.getConstantValueSetting() ==
                Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && ((deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_1_MINUS_2.ordinal()) || (deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_1_PLUS_2.ordinal()) || (deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_2_MINUS_1.ordinal())))
            inversion_pressure_l3_checkbox.setChecked(true);

        max_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit value 2 restores the max-threshold box under the same setting and source conditions;
        // otherwise the box is cleared. Example: evo settings 6 checks inversion and max but
        // leaves min unchecked.
        if(((deviceSettings.getConstantEvoSettings() & 2) == 2) && (deviceSettings.getConstantValueSetting() ==
                Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && ((deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_1_MINUS_2.ordinal()) || (deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_1_PLUS_2.ordinal()) || (deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_2_MINUS_1.ordinal())))
            max_pressure_threshold_l3_checkbox.setChecked(true);
        else
            max_pressure_threshold_l3_checkbox.setChecked(false);

        if(deviceSettings.getConstantMaxAcceptTime() < 0) {
            max_overshoot_tolerance_l3_value.setText("0");
        }
        else if(deviceSettings.getConstantMaxAcceptTime() > 255)
            max_overshoot_tolerance_l3_value.setText("255");
        else
            max_overshoot_tolerance_l3_value.setText("" + deviceSettings.getConstantMaxAcceptTime());

        max_overshoot_tolerance_l3_value.invalidate();
        // Same rule as the delay: empty becomes 0, anything above 255 is clamped, and the value is
        // stored on focus loss.
        max_overshoot_tolerance_l3_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(max_overshoot_tolerance_l3_value.getText().length() <= 0)
                    max_overshoot_tolerance_l3_value.setText("0");
                if(Integer.parseInt(max_overshoot_tolerance_l3_value.getText().toString()) > 255)
                    max_overshoot_tolerance_l3_value.setText("255");
                deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l3_value.getText().toString()));
            }
        });

        if(deviceSettings.getConstantMaxRestartValue() < 0) {
            max_restart_condition_l3_value.setText("0");
        }
        else if(deviceSettings.getConstantMaxRestartValue() > 255)
            max_restart_condition_l3_value.setText("255");
        else
            max_restart_condition_l3_value.setText("" + deviceSettings.getConstantMaxRestartValue());

        max_restart_condition_l3_value.invalidate();
        // Unlike the tolerance fields, an empty restart value becomes "1", not "0".
        max_restart_condition_l3_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(max_restart_condition_l3_value.getText().length() <= 0)
                    max_restart_condition_l3_value.setText("1");
                if(Integer.parseInt(max_restart_condition_l3_value.getText().toString()) > 255)
                    max_restart_condition_l3_value.setText("255");
                deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l3_value.getText().toString()));
            }
        });

        min_pressure_threshold_l3_checkbox = (CheckBox) pressureControlIncl_continuous.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l3_checkbox.setId(generateViewId());
        min_pressure_threshold_l3_value_layout = (LinearLayout) pressureControlIncl_continuous.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l3_value_layout.setId(generateViewId());
        min_pressure_threshold_l3_value = (EditText) pressureControlIncl_continuous.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l3_value.setId(generateViewId());
        TextView constantMinPressureThresholdUnit = (TextView) pressureControlIncl_continuous.findViewById(R.id.min_pressure_threshold_unit);
        constantMinPressureThresholdUnit.setId(generateViewId());
        min_overshoot_tolerance_l3_layout = (LinearLayout) pressureControlIncl_continuous.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l3_layout.setId(generateViewId());
        min_overshoot_tolerance_l3_title = (LinearLayout) pressureControlIncl_continuous.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l3_title.setId(generateViewId());
        min_overshoot_tolerance_l3_value = (EditText) pressureControlIncl_continuous.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l3_value.setId(generateViewId());
        min_restart_condition_l3_line = (LinearLayout) pressureControlIncl_continuous.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l3_line.setId(generateViewId());
        Spinner min_restart_condition_l3_Spinner = (Spinner) pressureControlIncl_continuous.findViewById(R.id.min_restart_condition_spinner);
        min_restart_condition_l3_Spinner.setId(generateViewId());
        min_restart_condition_l3_layout = (LinearLayout) pressureControlIncl_continuous.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l3_layout.setId(generateViewId());
        min_restart_condition_l3_value = (EditText) pressureControlIncl_continuous.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l3_value.setId(generateViewId());

        min_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit value 1 restores the min-threshold box under the same conditions as the max
        // threshold.
        if(((deviceSettings.getConstantEvoSettings() & 1) == 1) && (deviceSettings.getConstantValueSetting() ==
                Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && ((deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_1_MINUS_2.ordinal()) || (deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_1_PLUS_2.ordinal()) || (deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_2_MINUS_1.ordinal())))
            min_pressure_threshold_l3_checkbox.setChecked(true);
        else
            min_pressure_threshold_l3_checkbox.setChecked(false);

        if(deviceSettings.getConstantMinAcceptTime() < 0) {
            min_overshoot_tolerance_l3_value.setText("0");
        }
        else if(deviceSettings.getConstantMinAcceptTime() > 255)
            min_overshoot_tolerance_l3_value.setText("255");
        else
            min_overshoot_tolerance_l3_value.setText("" + deviceSettings.getConstantMinAcceptTime());

        min_overshoot_tolerance_l3_value.invalidate();
        min_overshoot_tolerance_l3_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(min_overshoot_tolerance_l3_value.getText().length() <= 0)
                    min_overshoot_tolerance_l3_value.setText("0");
                if(Integer.parseInt(min_overshoot_tolerance_l3_value.getText().toString()) > 255)
                    min_overshoot_tolerance_l3_value.setText("255");
                deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l3_value.getText().toString()));
            }
        });

        if(deviceSettings.getConstantMinRestartValue() < 0) {
            min_restart_condition_l3_value.setText("0");
        }
        else if(deviceSettings.getConstantMinRestartValue() > 255)
            min_restart_condition_l3_value.setText("255");
        else
            min_restart_condition_l3_value.setText("" + deviceSettings.getConstantMinRestartValue());

        min_restart_condition_l3_value.invalidate();
        // Empty becomes "1" here as well, matching the max restart field.
        min_restart_condition_l3_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(min_restart_condition_l3_value.getText().length() <= 0)
                    min_restart_condition_l3_value.setText("1");
                if(Integer.parseInt(min_restart_condition_l3_value.getText().toString()) > 255)
                    min_restart_condition_l3_value.setText("255");
                deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l3_value.getText().toString()));
            }
        });

        constant_pressure_l3_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // Adapters and listeners are set before setSelection, so restoring the stored position
        // also runs the listener. That sets the restart value field's visibility to match the
        // stored setting.
        max_restart_condition_l3_Spinner.setAdapter(getArrayAdapter());
        min_restart_condition_l3_Spinner.setAdapter(getArrayAdapter());
        max_restart_condition_l3_Spinner.setOnItemSelectedListener(new max_restart_l3OnItemSelectedListener());
        min_restart_condition_l3_Spinner.setOnItemSelectedListener(new min_restart_l3OnItemSelectedListener());

        max_restart_condition_l3_Spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_condition_l3_Spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        // A negative set point shows the literal "0.0" instead of a formatted value, and the
        // stored value is left unchanged.
        if(deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l3_value.setText("0.0");
        }
        else {
            pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                    Output.ValueType.PRESSURE_PRECISE, true,false));
        }
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        constantSetPointUnit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Negative stop values are shown as "0.0" in the same way. Both thresholds share
        // stopValueOnFocusChangeListener, so that listener has to tell them apart by the view it
        // gets.
        if(deviceSettings.getConstantMaxStopValue() < 0) {
            max_pressure_threshold_l3_value.setText("0.0");
        }
        else {
            max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(),
                    Output.ValueType.PRESSURE_PRECISE, true,false));
        }
        max_pressure_threshold_l3_value.invalidate();
        max_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        constantMaxPressureThresholdUnit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if(deviceSettings.getConstantMinStopValue() < 0) {
            min_pressure_threshold_l3_value.setText("0.0");
        }
        else {
            min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
                    Output.ValueType.PRESSURE_PRECISE, true,false));
        }
        min_pressure_threshold_l3_value.invalidate();
        min_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        constantMinPressureThresholdUnit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Kp is shown as the raw value, with no clamping or pressure formatting, unlike the other
        // numeric fields.
        pressure_Kp_value_l3.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }

    /**
     * Wires the first level switch control to the control 1 values in deviceSettings. The steps
     * must run in this order: the limit fields get their text before the direction block, because
     * that block reads limit 1 back from its field.
     */
    private void initiateLevelControlLayout_l1() {
        View vi_l1 = findViewById(R.id.level_switch_control_1);

        // The same included layout is used for all three controls, so each child keeps the same
        // resource id in every copy. Giving each view a fresh generated id keeps the ids unique in
        // the window, so lookups and saved view state are not shared between copies.
        level_limit_l1_1_layout = vi_l1.findViewById(R.id.level_limit1_layout);
        level_limit_l1_1_layout.setId(generateViewId());
        level_limit_l1_2_layout = vi_l1.findViewById(R.id.level_limit2_layout);
        level_limit_l1_2_layout.setId(generateViewId());

        level_limit_l1_1_button = vi_l1.findViewById(R.id.level_limit1_button);
        level_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_1_button);
        level_limit_l1_2_button = vi_l1.findViewById(R.id.level_limit2_button);
        level_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_2_button);

        level_limit_l1_1_value = vi_l1.findViewById(R.id.level_limit1_value);
        level_limit_l1_1_value.setId(generateViewId());
        level_limit_l1_2_value = vi_l1.findViewById(R.id.level_limit2_value);
        level_limit_l1_2_value.setId(generateViewId());
        level_limit_l1_1_unit = vi_l1.findViewById(R.id.level_limit1_unit);
        level_limit_l1_1_unit.setId(generateViewId());
        level_limit_l1_2_unit = vi_l1.findViewById(R.id.level_limit2_unit);
        level_limit_l1_2_unit.setId(generateViewId());

        // A negative stored limit counts as unset. Limit 1 then shows maxLevelInput, the top of
        // the accepted range.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL,
                    true, false));
        } else {
            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                    Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_1_value.invalidate();
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l1_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
        // An unset limit 2 falls back to 1.5.
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true,
                    false));
        } else {
            level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                    Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_2_value.invalidate();
        level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l1_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));


        // When the flag is set, limit 1 is the "above" point and limit 2 the "below" point, so
        // limit 2 must lie under limit 1. When it is clear, the roles swap and limit 2 must lie
        // over limit 1.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // switch on level limit 1
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));

            // The stored pair is in the wrong order for this direction. Limit 2 is moved below
            // limit 1 by a gap of at least 0.5, or 20 % of limit 1 if that is larger. The result
            // is held between 0 and maxLevelInput.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Limit 1 is read back from its field text, so that text must parse as a plain
                // double, or parseDouble throws. Worked numbers: 10 gives 10 - 2 = 8, 1 gives 1 -
                // 0.5 = 0.5, and 0.3 gives -0.2, which is raised to 0.
                level_limit_l1_2_value.setText(output.outputString(output.convertValue(
                        Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) -
                                        Math.max(0.5, (0.2 * Double.parseDouble(level_limit_l1_1_value.getText().toString()))), 0),
                                maxLevelInput), Output.ValueType.WATER_LEVEL, true)
                        , Output.ValueType.WATER_LEVEL, true, false));
                // adapt hysteresis
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Double.parseDouble(level_limit_l1_2_value.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            // switch off level limit 1
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

            // Mirror case for the cleared flag: limit 2 is moved above limit 1 by the same gap.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Worked numbers: 10 gives 10 + 2 = 12. 6000 gives 6000 + 1200 = 7200, which is
                // capped at maxLevelInput.
                level_limit_l1_2_value.setText(output.outputString(output.convertValue(
                        Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) +
                                        Math.max(0.5, (0.2 * Double.parseDouble(level_limit_l1_1_value.getText().toString()))), 0),
                                maxLevelInput), Output.ValueType.WATER_LEVEL, true)
                        , Output.ValueType.WATER_LEVEL, true, false));
                // adapt hysteresis
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Double.parseDouble(level_limit_l1_2_value.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true));
            }
        }
        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l1_layout = vi_l1.findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());
        level_control_delay_l1_value = vi_l1.findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());

        // The delay field accepts only 0 to 255. Stored values outside that range are shown at the
        // nearest bound.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l1_value.setText("255");
        } else {
            level_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l1_value.invalidate();
        // The delay is written to deviceSettings only when the field loses focus, not on each
        // keystroke.
        level_control_delay_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // An empty field is written back as 0 so the parse below has a number to read.
                if (level_control_delay_l1_value.getText().length() <= 0) {
                    level_control_delay_l1_value.setText("0");
                }
                // The check parses a double, so digits beyond the int range are also cut to 255.
                if (Double.parseDouble(level_control_delay_l1_value.getText().toString()) > 255) {
                    level_control_delay_l1_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l1_value.getText().toString()));
            }
        });
    }

    /**
     * Same setup as the first control, bound to the control 2 values and delay.
     */
    private void initiateLevelControlLayout_l2() {
        View vi_l2 = findViewById(R.id.level_switch_control_2);

        level_limit_l2_1_layout = vi_l2.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());
        level_limit_l2_2_layout = vi_l2.findViewById(R.id.level_limit2_layout);
        level_limit_l2_2_layout.setId(generateViewId());

        level_limit_l2_1_button = vi_l2.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_1_button);
        level_limit_l2_2_button = vi_l2.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_2_button);

        level_limit_l2_1_value = vi_l2.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());
        level_limit_l2_2_value = vi_l2.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());
        level_limit_l2_1_unit = vi_l2.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());
        level_limit_l2_2_unit = vi_l2.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        // A negative stored limit counts as unset and shows maxLevelInput.
        if (deviceSettings.getPressureInputControl2Value1() < 0) {
            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL,
                    true, false));
        } else {
            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(),
                    Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_1_value.invalidate();
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l2_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
        if (deviceSettings.getPressureInputControl2Value2() < 0) {
            level_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true,
                    false));
        } else {
            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                    Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l2_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));


        if (deviceSettings.isPressureSwitchControl2Flag()) {
            // switch on level limit 1
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));

            // Inverted pair for the "above" direction: limit 2 becomes limit 1 minus max(0.5, 20 %
            // of limit 1), held between 0 and maxLevelInput. For example, 5 gives 4.
            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(
                        Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) -
                                        Math.max(0.5, (0.2 * Double.parseDouble(level_limit_l2_1_value.getText().toString()))), 0),
                                maxLevelInput), Output.ValueType.WATER_LEVEL, true)
                        , Output.ValueType.WATER_LEVEL, true, false));
                // adapt hysteresis
                deviceSettings.setPressureInputControl2Value2(output.convertValue(
                        Double.parseDouble(level_limit_l2_2_value.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            // switch off level limit 1
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));

            // Inverted pair for the "below" direction: limit 2 becomes limit 1 plus the same gap.
            // For example, 5 gives 6.
            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(
                        Math.min(Math.max((Double.parseDouble(level_limit_l2_1_value.getText().toString()) +
                                        Math.max(0.5, (0.2 * Double.parseDouble(level_limit_l2_1_value.getText().toString())))), 0),
                                maxLevelInput), Output.ValueType.WATER_LEVEL, true)
                        , Output.ValueType.WATER_LEVEL, true, false));
                // adapt hysteresis
                deviceSettings.setPressureInputControl2Value2(output.convertValue(
                        Double.parseDouble(level_limit_l2_2_value.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true));
            }
        }
        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l2_layout = vi_l2.findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());
        level_control_delay_l2_value = vi_l2.findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        // Stored delays outside 0 to 255 are shown at the nearest bound.
        if (deviceSettings.getPressureControl2Delay() < 0) {
            level_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl2Delay() > 255) {
            level_control_delay_l2_value.setText("255");
        } else {
            level_control_delay_l2_value.setText("" + deviceSettings.getPressureControl2Delay());
        }
        level_control_delay_l2_value.invalidate();
        // The delay is committed on focus loss. An empty field becomes 0, and values over 255 are
        // cut to 255 before they are stored.
        level_control_delay_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (level_control_delay_l2_value.getText().length() <= 0) {
                    level_control_delay_l2_value.setText("0");
                }
                if (Double.parseDouble(level_control_delay_l2_value.getText().toString()) > 255) {
                    level_control_delay_l2_value.setText("255");
                }
                deviceSettings.setPressureControl2Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));
            }
        });
    }

    /**
     * Same setup for the third included layout. The limits and delay fields here are filled from
     * and written to the getters and setters named in this method.
     */
    private void initiateLevelControlLayout_l3() {
        View vi_l3 = findViewById(R.id.level_switch_control_3);

        level_limit_l3_1_layout = vi_l3.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());
        level_limit_l3_2_layout = vi_l3.findViewById(R.id.level_limit2_layout);
        level_limit_l3_2_layout.setId(generateViewId());

        level_limit_l3_1_button = vi_l3.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_1_button);
        level_limit_l3_2_button = vi_l3.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_2_button);

        level_limit_l3_1_value = vi_l3.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());
        level_limit_l3_2_value = vi_l3.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());
        level_limit_l3_1_unit = vi_l3.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());
        level_limit_l3_2_unit = vi_l3.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        // A negative stored limit counts as unset and shows maxLevelInput.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL,
                    true, false));
        } else {
            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                    Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_1_value.invalidate();
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true,
                    false));
        } else {
            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                    Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));


        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // switch on level limit 1
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));

            // Inverted pair for the "above" direction: limit 2 becomes limit 1 minus max(0.5, 20 %
            // of limit 1), held between 0 and maxLevelInput.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(
                        Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) -
                                        Math.max(0.5, (0.2 * Double.parseDouble(level_limit_l3_1_value.getText().toString()))), 0),
                                maxLevelInput), Output.ValueType.WATER_LEVEL, true)
                        , Output.ValueType.WATER_LEVEL, true, false));
                // adapt hysteresis
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Double.parseDouble(level_limit_l3_2_value.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            // switch off level limit 1
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));

            // Inverted pair for the "below" direction: limit 2 becomes limit 1 plus the same gap,
            // capped at maxLevelInput.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(
                        Math.min(Math.max((Double.parseDouble(level_limit_l3_1_value.getText().toString()) +
                                        Math.max(0.5, (0.2 * Double.parseDouble(level_limit_l3_1_value.getText().toString())))), 0),
                                maxLevelInput), Output.ValueType.WATER_LEVEL, true)
                        , Output.ValueType.WATER_LEVEL, true, false));
                // adapt hysteresis
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Double.parseDouble(level_limit_l3_2_value.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true));
            }
        }
        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l3_layout = vi_l3.findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());
        level_control_delay_l3_value = vi_l3.findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        // Stored delays outside 0 to 255 are shown at the nearest bound.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l3_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l3_value.setText("255");
        } else {
            level_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l3_value.invalidate();
        // The delay is committed on focus loss. An empty field becomes 0, and values over 255 are
        // cut to 255 before they are stored.
        level_control_delay_l3_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (level_control_delay_l3_value.getText().length() <= 0) {
                    level_control_delay_l3_value.setText("0");
                }
                if (Double.parseDouble(level_control_delay_l3_value.getText().toString()) > 255) {
                    level_control_delay_l3_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));
            }
        });
    }

    /**
     * Hands out view IDs from a shared counter without locking. If another thread moves the
     * counter between get and compareAndSet, the loop retries, so no ID is returned twice until
     * the counter wraps. The value returned is the one before the increment.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            // Keeping IDs at or below 0x00FFFFFF leaves the top byte zero, so they cannot collide
            // with aapt resource IDs, which always have a non-zero top byte. Zero is skipped on
            // wrap-around.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Only types 3, 4 and 5 have a hint. Any other type returns an empty string, so callers can
     * append the result without checking. A non-empty result starts with a line break so the hint
     * sits on its own line.
     */
    private String getCombinationText() {
        String combinationSourceText = "";
        switch (combinationSourceType) {
            case 3:
                combinationSourceText = "\n(" + getString(R.string.feature_help_hint21) + ")";
                break;
            case 4:
                combinationSourceText = "\n(" + getString(R.string.feature_help_hint22) + ")";
                break;
            case 5:
                combinationSourceText = "\n(" + getString(R.string.feature_help_hint23) + ")";
                break;
        }
        return combinationSourceText;
    }

    /**
     * Packs the four flags into the low nibble, most significant first: bit 3 tank full, bit 2
     * source low, bit 1 sun switch, bit 0 pump speed. For example, only tank full and pump speed
     * set gives 0b1001 = 0x09. The upper four bits are always zero.
     */
    private byte checkBinaryOutputSettings() {
        int outputSettings = 0;
        outputSettings |= (binaryOutputTankFull) ? 0x01 : 0x00;
        outputSettings <<= 1;
        outputSettings |= (binaryOutputSourceLow) ? 0x01 : 0x00;
        outputSettings <<= 1;
        outputSettings |= (binaryOutputSunSwitch) ? 0x01 : 0x00;
        outputSettings <<= 1;
        outputSettings |= (binaryOutputPumpSpeed) ? 0x01 : 0x00;
        return (byte) outputSettings;
    }

    private void initiateWaterMeterLayout() {
        help_daily_amount_control = findViewById(R.id.help_daily_amount_control);
        water_amount_checkbox = findViewById(R.id.water_amount_checkbox);

        View amount = findViewById(R.id.water_amount_layout);
        amount_layout = amount.findViewById(R.id.amount_control_layout);
        // Views found inside an included container get fresh IDs here, so the container-scoped
        // lookups must come before setId. After that, findViewById with the R.id constant no
        // longer finds these views, so the fields and locals must be kept.
        amount_layout.setId(generateViewId());
        set_amount_value = amount.findViewById(R.id.set_amount_value);
        set_amount_value.setId(generateViewId());
        set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
        set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);
        TextView set_amount_unit = amount.findViewById(R.id.set_amount_unit);
        set_amount_unit.setId(generateViewId());
        set_amount_unit.setText(output.outputString(0.0, Output.ValueType.VOLUME_PRECISE, false, true));
        rttimer_on_value = findViewById(R.id.reset_amount_btn);
        rttimer_on_value.setOnClickListener(rtRunClickListener);
        BaseUtils.enableButton(this, rttimer_on_value);
        // The reset time is split with /60 and %60. For example, 450 shows as 7 and 30 in
        // timeFormat, separated by a colon.
        rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60)
                + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
        // The suffix is added for hours 0 to 12 inclusive, so 12:xx also gets it.
        if ((deviceSettings.getAmountResetTime() / 60) <= 12) {
            rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
        }

        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);

        help_constant_flow_control = findViewById(R.id.help_constant_flow_control);
        constant_flow_checkbox = findViewById(R.id.constant_flow_checkbox);

        View constant = findViewById(R.id.constant_flow);
        constant_flow_layout = constant.findViewById(R.id.constant_flow_control_view);
        constant_flow_layout.setId(generateViewId());
        flow_set_point_value = constant.findViewById(R.id.set_point_value);
        flow_set_point_value.setId(generateViewId());
        TextView flow_set_point_value_unit = constant.findViewById(R.id.set_point_unit);
        flow_set_point_value_unit.setId(generateViewId());
        TextView flow_Kp_value_label = constant.findViewById(R.id.kp_label);
        flow_Kp_value_label.setId(generateViewId());
        flow_Kp_value = constant.findViewById(R.id.Kp_value);
        flow_Kp_value.setId(generateViewId());
        inversion_flow_checkbox = constant.findViewById(R.id.flow_inversion_checkbox);
        inversion_flow_checkbox.setId(generateViewId());
        max_flow_threshold_checkbox = constant.findViewById(R.id.max_flow_threshold_checkbox);
        max_flow_threshold_checkbox.setId(generateViewId());
        max_flow_threshold_value_layout = constant.findViewById(R.id.max_flow_threshold_value_layout);
        max_flow_threshold_value_layout.setId(generateViewId());
        max_flow_threshold_value = constant.findViewById(R.id.max_flow_threshold_value);
        max_flow_threshold_value.setId(generateViewId());
        TextView max_flow_threshold_value_unit = constant.findViewById(R.id.max_flow_threshold_unit);
        max_flow_threshold_value_unit.setId(generateViewId());
        max_overshoot_tolerance_flow_layout = constant.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_flow_layout.setId(generateViewId());
        max_overshoot_tolerance_flow_title = constant.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_flow_title.setId(generateViewId());
        max_overshoot_tolerance_flow_value = constant.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_flow_value.setId(generateViewId());
        max_restart_condition_flow_line = constant.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_flow_line.setId(generateViewId());
        Spinner max_restart_condition_spinner = constant.findViewById(R.id.max_restart_condition_spinner);
        max_restart_condition_spinner.setId(generateViewId());
        max_restart_condition_flow_layout = constant.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_flow_layout.setId(generateViewId());
        max_restart_condition_flow_value = constant.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_flow_value.setId(generateViewId());


        // Each listener is attached before setChecked. A change in checked state during setup
        // therefore runs the listener as if the user had made it, while setting a box to the state
        // it already has runs nothing.
        inversion_flow_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x04 of the evo settings is the inversion flag. It only counts when the setting is
        // CONSTANT_FLOW_EVO_1 and the source is BINARY_FLOW. This box has no else branch, so
        // otherwise it keeps its layout default.
        if (((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04)
                && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()
                && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            inversion_flow_checkbox.setChecked(true);
        }

        max_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x02 is the maximum threshold flag, under the same setting and source condition as
        // inversion.
        if (((deviceSettings.getConstantEvoSettings() & 0x02) == 0x02)
                && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()
                && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            max_flow_threshold_checkbox.setChecked(true);
        } else {
            max_flow_threshold_checkbox.setChecked(false);
        }

        // The stored value is shown clamped to 0..255. Clamping here only changes the text;
        // deviceSettings keeps the out-of-range value until the field loses focus.
        if (deviceSettings.getConstantMaxAcceptTime() < 0) {
            max_overshoot_tolerance_flow_value.setText("0");
        } else if (deviceSettings.getConstantMaxAcceptTime() > 255) {
            max_overshoot_tolerance_flow_value.setText("255");
        } else {
            max_overshoot_tolerance_flow_value.setText(deviceSettings.getConstantMaxAcceptTime() + "");
        }
        max_overshoot_tolerance_flow_value.invalidate();
        // On losing focus, an empty entry becomes 0 and anything above 255 becomes 255. The result
        // is then written back. There is no lower clamp here beyond what the field's input
        // accepts.
        max_overshoot_tolerance_flow_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (max_overshoot_tolerance_flow_value.getText().length() <= 0) {
                    max_overshoot_tolerance_flow_value.setText("0");
                }
                if (Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()) > 255) {
                    max_overshoot_tolerance_flow_value.setText("255");
                }
                deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()));
            }
        });
        if (deviceSettings.getConstantMaxRestartValue() < 0) {
            max_restart_condition_flow_value.setText("0");
        } else if (deviceSettings.getConstantMaxRestartValue() > 255) {
            max_restart_condition_flow_value.setText("255");
        } else {
            max_restart_condition_flow_value.setText(deviceSettings.getConstantMaxRestartValue() + "");
        }
        max_restart_condition_flow_value.invalidate();
        // Same handling as the overshoot tolerance, except that an empty restart value becomes 1,
        // not 0. On first display a negative stored value still shows as 0.
        max_restart_condition_flow_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (max_restart_condition_flow_value.getText().length() <= 0) {
                    max_restart_condition_flow_value.setText("1");
                }
                if (Integer.parseInt(max_restart_condition_flow_value.getText().toString()) > 255) {
                    max_restart_condition_flow_value.setText("255");
                }
                deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_flow_value.getText().toString()));
            }
        });

        min_flow_threshold_checkbox = constant.findViewById(R.id.min_flow_threshold_checkbox);
        min_flow_threshold_checkbox.setId(generateViewId());
        min_flow_threshold_value_layout = constant.findViewById(R.id.min_flow_threshold_value_layout);
        min_flow_threshold_value_layout.setId(generateViewId());
        min_flow_threshold_value = constant.findViewById(R.id.min_flow_threshold_value);
        min_flow_threshold_value.setId(generateViewId());
        TextView min_flow_threshold_value_unit = constant.findViewById(R.id.min_flow_threshold_unit);
        min_flow_threshold_value_unit.setId(generateViewId());
        min_overshoot_tolerance_flow_layout = constant.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_flow_layout.setId(generateViewId());
        min_overshoot_tolerance_flow_title = constant.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_flow_title.setId(generateViewId());
        min_overshoot_tolerance_flow_value = constant.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_flow_value.setId(generateViewId());
        min_restart_condition_flow_line = constant.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_flow_line.setId(generateViewId());
        Spinner min_restart_condition_spinner = constant.findViewById(R.id.min_restart_condition_spinner);
        min_restart_condition_spinner.setId(generateViewId());
        min_restart_condition_flow_layout = constant.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_flow_layout.setId(generateViewId());
        min_restart_condition_flow_value = constant.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_flow_value.setId(generateViewId());

        min_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x01 is the minimum threshold flag, under the same setting and source condition as
        // the others.
        if (((deviceSettings.getConstantEvoSettings() & 0x01) == 0x01)
                && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()
                && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            min_flow_threshold_checkbox.setChecked(true);
        } else {
            min_flow_threshold_checkbox.setChecked(false);
        }

        if (deviceSettings.getConstantMinAcceptTime() < 0) {
            min_overshoot_tolerance_flow_value.setText("0");
        } else if (deviceSettings.getConstantMinAcceptTime() > 255) {
            min_overshoot_tolerance_flow_value.setText("255");
        } else {
            min_overshoot_tolerance_flow_value.setText(deviceSettings.getConstantMinAcceptTime() + "");
        }
        min_overshoot_tolerance_flow_value.invalidate();
        min_overshoot_tolerance_flow_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (min_overshoot_tolerance_flow_value.getText().length() <= 0) {
                    min_overshoot_tolerance_flow_value.setText("0");
                }
                if (Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()) > 255) {
                    min_overshoot_tolerance_flow_value.setText("255");
                }
                deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()));
            }
        });
        if (deviceSettings.getConstantMinRestartValue() < 0) {
            min_restart_condition_flow_value.setText("0");
        } else if (deviceSettings.getConstantMinRestartValue() > 255) {
            min_restart_condition_flow_value.setText("255");
        } else {
            min_restart_condition_flow_value.setText(deviceSettings.getConstantMinRestartValue() + "");
        }
        min_restart_condition_flow_value.invalidate();
        min_restart_condition_flow_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (min_restart_condition_flow_value.getText().length() <= 0) {
                    min_restart_condition_flow_value.setText("1");
                }
                if (Integer.parseInt(min_restart_condition_flow_value.getText().toString()) > 255) {
                    min_restart_condition_flow_value.setText("255");
                }
                deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_flow_value.getText().toString()));
            }
        });

        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);

        // Each spinner gets its own adapter instance. Both list the same two entries, so valid
        // positions are 0 and 1.
        max_restart_condition_spinner.setAdapter(getArrayAdapter());
        min_restart_condition_spinner.setAdapter(getArrayAdapter());
        max_restart_condition_spinner.setOnItemSelectedListener(new max_restart_flowOnItemSelectedListener());
        min_restart_condition_spinner.setOnItemSelectedListener(new min_restart_flowOnItemSelectedListener());
        // setSelection runs after the listeners are attached. The stored restart setting is
        // therefore written back, and the value layout's visibility is applied on first display.
        max_restart_condition_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_condition_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        // Negative set points and stop values show a literal "0.0" rather than going through the
        // output formatter.
        if (deviceSettings.getConstantSetPointValue() < 0.0) {
            flow_set_point_value.setText("0.0");
        } else {
            flow_set_point_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        flow_set_point_value.invalidate();
        flow_set_point_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        flow_set_point_value_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));
        if (deviceSettings.getConstantMaxStopValue() < 0.0) {
            max_flow_threshold_value.setText("0.0");
        } else {
            max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        max_flow_threshold_value.invalidate();
        max_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_flow_threshold_value_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));
        if (deviceSettings.getConstantMinStopValue() < 0.0) {
            min_flow_threshold_value.setText("0.0");
        } else {
            min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        min_flow_threshold_value.invalidate();
        min_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_flow_threshold_value_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));
        flow_Kp_value.setText(deviceSettings.getPidKpValue() + "");
        flow_Kp_value.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        // Static head entry is only shown for pump types "C" and "CS", and only when a pump
        // database is present. For other types staticHeadEditText stays null.
        if (pumpDatabase != null) {
            String pumpType = pumpDatabase.getPumpType();
            if ("C".equals(pumpType) || "CS".equals(pumpType)) {
                findViewById(R.id.static_head_top_container_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.static_head_edit_text_container_ll).setVisibility(View.VISIBLE);
                staticHeadEditText = findViewById(R.id.static_head_et);
                staticHeadEditText.setOnFocusChangeListener(StaticHeadOnFocusChangeListener);
                // The TDH value is cast to int here, so any fractional part is dropped before
                // loading.
                loadStaticHeadFromTdhValue((int) deviceSettings.getTDHValue());
            }
        }
    }

    /**
     * Position 0 shows the maximum restart value field; any other position hides it. The chosen
     * position is stored as the maximum restart setting.
     */
    public class max_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Writes the same max-restart setting as the l1, l2 and l3 listeners, so the last
            // spinner changed among the four wins.
            deviceSettings.setConstantMaxRestartSettings(position);
            if (position == 0) {
                max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Mirror of the maximum listener, for the minimum restart setting and its value field.
     */
    public class min_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            deviceSettings.setConstantMinRestartSettings(position);
            if (position == 0) {
                min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * A non-zero tdhValue is shown as-is. A zero tdhValue means the current text is used instead:
     * it is checked against the lift range and clamped to minLift or maxLift when outside it. The
     * lift range defaults to 2..10 when there is no pump database.
     */
    private void loadStaticHeadFromTdhValue(int tdhValue) {
        int minLift = 2;
        int maxLift = 10;
        if (pumpDatabase != null) {
            minLift = pumpDatabase.getMinLift();
            maxLift = pumpDatabase.getMaxLift();
        }

        // For example, with a range of 2..10, an entry of "1.5" is cut to "1". That is below 2, so
        // tdhValue becomes 2 and the field shows 2 formatted as a head length.
        if (tdhValue == 0) {
            // An empty field is treated as 0, so it always falls below any positive minLift and is
            // raised to it.
            if (staticHeadEditText.getText().toString().equalsIgnoreCase("")) {
                staticHeadEditText.setText("0");
            }
            // keep only the integer part of a decimal entry
            if (staticHeadEditText.getText().toString().contains(".")) {
                staticHeadEditText.setText(staticHeadEditText.getText().toString().substring(0, staticHeadEditText.getText().toString().indexOf(".")));
            }

            if (Integer.parseInt(staticHeadEditText.getText().toString()) < minLift) {
                tdhValue = minLift;
                staticHeadEditText.setText(output.outputString(minLift, Output.ValueType.LENGTH_HEAD, true, false));
            } else if (Integer.parseInt(staticHeadEditText.getText().toString()) > maxLift) {
                tdhValue = maxLift;
                staticHeadEditText.setText(output.outputString(maxLift, Output.ValueType.LENGTH_HEAD, true, false));
            }
        } else {
            staticHeadEditText.setText(output.outputString(tdhValue, Output.ValueType.LENGTH_HEAD, true, false));
        }
        deviceSettings.setTDHValue(tdhValue);
        staticHeadEditText.invalidate();
    }

    /**
     * The order of these two entries fixes the meaning of positions 0 and 1 in the restart
     * listeners. Position 0 is the entry that shows the value field.
     */
    private ArrayAdapter<String> getArrayAdapter() {
        ArrayList<String> levelsList = new ArrayList<>();
        levelsList.add(this.getString(R.string.feature_hint7));
        levelsList.add(this.getString(R.string.feature_hint8));

        ArrayAdapter<String> levelsAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, levelsList);
        levelsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return levelsAdapter;
    }
}
