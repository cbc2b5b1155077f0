package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Shows and edits the pump feature settings held in deviceSettings. The level-3 pressure control
 * views are built in initiatePressureControlLayout_l3.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    // variables
    private double maxPressureInput = 655.35;

    // level 3 pressure control
    private EditText pressure_set_point_l3_value, pressure_control_delay_l3_value;
    private LinearLayout pressure_control_delay_l3_layout, constant_pressure_control_l3_layout;
    private EditText min_pressure_threshold_l3_value, max_pressure_threshold_l3_value,min_restart_condition_l3_value, max_restart_condition_l3_value;
    private EditText min_overshoot_tolerance_l3_value, max_overshoot_tolerance_l3_value;
    private LinearLayout min_pressure_threshold_l3_value_layout, max_pressure_threshold_l3_value_layout, max_overshoot_tolerance_l3_layout, min_overshoot_tolerance_l3_layout,
            max_overshoot_tolerance_l3_title, min_overshoot_tolerance_l3_title, max_restart_condition_l3_line, max_restart_condition_l3_layout, min_restart_condition_l3_line,
            min_restart_condition_l3_layout;
    private Button pressure_limit_l3_1_button, pressure_limit_l3_2_button;
    private TextView pressure_limit_l3_1_unit, pressure_limit_l3_2_unit;
    private CheckBox constant_pressure_l3_checkbox, max_pressure_threshold_l3_checkbox, min_pressure_threshold_l3_checkbox, pressure_l3_on_off_checkbox;
    private EditText pressure_limit_l3_1_value, pressure_limit_l3_2_value, pressure_Kp_value_l3;
    private LinearLayout pressure_limit_l3_1_layout, pressure_limit_l3_2_layout;
    private CheckBox inversion_pressure_l3_checkbox;

    // local variables
    private Output output;
    /**
     * The listeners read and write this object directly, so field edits go into it as soon as
     * focus leaves a field or a spinner item is chosen.
     */
    private DeviceSettings deviceSettings;



    // listener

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

    /**
     * Stores the chosen position directly in deviceSettings. Position 0 shows the restart value
     * field and every other position hides it.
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
        View pressureControlIncl_on_off = (View) findViewById(R.id.pressure_switch_control_3);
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
                if(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()) > 255)
                    pressure_control_delay_l3_value.setText("255");
                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));
            }
        });

        // pressure_control level 3
        // ---------------------------------------------------------------------------------
        // continuous-control

        View pressureControlIncl_continuous = (View) findViewById(R.id.constant_pressure_3);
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
}
