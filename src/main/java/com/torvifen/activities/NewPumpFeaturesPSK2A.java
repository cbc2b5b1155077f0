package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.concurrent.atomic.AtomicInteger;

// Activity for configuring the pressure, level, water meter, PSU and binary output features of the pump.
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements android.app.TimePickerDialog.OnTimeSetListener {
	private static final String TAG;
	private static final AtomicInteger sNextGeneratedId;
	
	private PumpDatabase pumpDatabase;
	private DeviceSettings deviceSettings;
	private Output output;
	private Bundle extras;
	
	private int levelMsg = 0;
	private int waterMeterMsg = 0;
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
	 */
	private int combinationSourceType = 3;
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
	private EditText pressure_set_point_l1_value;
	private EditText pressure_set_point_l2_value;
	private EditText pressure_set_point_l3_value;
	
	// default values
	private int pressureMsg = 0;
	private double maxPressureInput = 655.35;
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
	CompoundButton.OnCheckedChangeListener pressureControlTypeOnCheckedChangeListener = (buttonView, isChecked) -> {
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
}
