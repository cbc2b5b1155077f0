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
 * Settings screen for the features of pressure input 1. It mirrors values from deviceSettings into
 * the views and writes user edits back through listeners.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Spinner listener for the min restart condition. The selected position is stored unchanged as
     * the setting, so the adapter's item order must match the setting codes. Position 0 shows the
     * value row; any other position hides it.
     */
    public class min_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMinRestartSettings(pos);
            if (pos == 0) {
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
     * Same as the min listener, but for the max restart condition and its value row.
     */
    public class max_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMaxRestartSettings(pos);
            if (pos == 0) {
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
     * Read and written by every listener below, so it must be assigned before
     * initiatePressureControlLayout_l1 runs.
     */
    private DeviceSettings deviceSettings;

    /**
     * These listener fields are read when they are attached. Each must be assigned before
     * initiatePressureControlLayout_l1 runs, or that view gets a null listener.
     */
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener;
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener;

    View.OnFocusChangeListener setPointValueOnFocusChangeListener;
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener;
    CompoundButton.OnCheckedChangeListener pressureControlTypeOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener constantSettingsOptionOnCheckedChangeListener;
    View.OnFocusChangeListener stopValueOnFocusChangeListener;
    /**
     * Being final, this must be assigned in an initializer or constructor. Both limit buttons
     * share it.
     */
    private final View.OnClickListener pressureLimitClickListener;
    private Output output;
    private CheckBox pressure_l1_on_off_checkbox;
    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private Button pressure_limit_l1_1_button;
    private Button pressure_limit_l1_2_button;
    private EditText pressure_limit_l1_1_value;
    private EditText pressure_limit_l1_2_value;
    private TextView pressure_limit_l1_1_unit;
    private TextView pressure_limit_l1_2_unit;
    private LinearLayout pressure_control_delay_l1_layout;
    private EditText pressure_control_delay_l1_value;
    private CheckBox constant_pressure_l1_checkbox;
    private LinearLayout constant_pressure_control_l1_layout;
    private EditText pressure_set_point_l1_value;
    private EditText pressure_Kp_value_l1;
    private CheckBox inversion_pressure_l1_checkbox;
    private CheckBox max_pressure_threshold_l1_checkbox;
    private LinearLayout max_pressure_threshold_l1_value_layout;
    private EditText max_pressure_threshold_l1_value;
    private LinearLayout max_overshoot_tolerance_l1_layout;
    private LinearLayout max_overshoot_tolerance_l1_title;
    private EditText max_overshoot_tolerance_l1_value;
    private LinearLayout max_restart_condition_l1_line;
    private LinearLayout max_restart_condition_l1_layout;
    private EditText max_restart_condition_l1_value;
    private CheckBox min_pressure_threshold_l1_checkbox;
    private LinearLayout min_pressure_threshold_l1_value_layout;
    private EditText min_pressure_threshold_l1_value;
    private LinearLayout min_overshoot_tolerance_l1_layout;
    private LinearLayout min_overshoot_tolerance_l1_title;
    private EditText min_overshoot_tolerance_l1_value;
    private LinearLayout min_restart_condition_l1_line;
    private LinearLayout min_restart_condition_l1_layout;
    private EditText min_restart_condition_l1_value;
    /**
     * Binds the children of the two included layouts, pressure_switch_control_1 and
     * constant_pressure_1. It fills them from deviceSettings and attaches listeners. Each child is
     * looked up by its layout id before that id is replaced, so a lookup by R.id on these includes
     * no longer finds a child once it has been renumbered.
     */
    private void initiatePressureControlLayout_l1(){
        View pressure_switch_control_l1 = (View) findViewById(R.id.pressure_switch_control_1);
        pressure_l1_on_off_checkbox = pressure_switch_control_l1.findViewById(R.id.pressure_on_off_checkbox);
        // The included layout's ids are swapped for generated ones. Android keys saved view state
        // by id, so ids repeated elsewhere in the hierarchy would let one view's restored state
        // overwrite another's.
        pressure_l1_on_off_checkbox.setId(generateViewId());
        pressure_limit_l1_1_layout = pressure_switch_control_l1.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l1_1_layout.setId(generateViewId());
        pressure_limit_l1_2_layout = pressure_switch_control_l1.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l1_2_layout.setId(generateViewId());
        pressure_limit_l1_1_button = pressure_switch_control_l1.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(NewPumpFeaturesPS2.this, pressure_limit_l1_1_button);
        pressure_limit_l1_2_button = pressure_switch_control_l1.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(NewPumpFeaturesPS2.this, pressure_limit_l1_2_button);
        pressure_limit_l1_1_value = pressure_switch_control_l1.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l1_1_value.setId(generateViewId());
        pressure_limit_l1_2_value = pressure_switch_control_l1.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l1_2_value.setId(generateViewId());
        pressure_limit_l1_1_unit = pressure_switch_control_l1.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l1_1_unit.setId(generateViewId());
        pressure_limit_l1_2_unit = pressure_switch_control_l1.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l1_2_unit.setId(generateViewId());


        pressure_l1_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        //PressureLimit1
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l1_1_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_1_value.invalidate();
        pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        //PressureLimit2
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_2_value.invalidate();
        pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        //check Buttons
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(
                                        deviceSettings.getPressureInputControl1Value1() -
                                                Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl1Value1())
                                        , 0.0), 655.35)
                                , Output.ValueType.PRESSURE_PRECISE, true));
                // The field is rewritten so the text matches the adjusted stored value.
                pressure_limit_l1_2_value.setText(
                        output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            // With the flag clear, the roles swap and limit 2 must not be below limit 1. Limit 2
            // is raised to limit 1 plus max(0.5, 20% of limit 1), capped at 655.35. For example,
            // 2.0 gives 2.5 and 600 gives 655.35.
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(
                                        deviceSettings.getPressureInputControl1Value1() +
                                                Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl1Value1())
                                        , 0.0), 655.35)
                                , Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(
                        output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l1_layout = pressure_switch_control_l1.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l1_layout.setId(generateViewId());
        pressure_control_delay_l1_value = pressure_switch_control_l1.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l1_value.setId(generateViewId());
        // The delay is shown clamped to 0..255, but the stored value is left alone until the field
        // loses focus.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l1_value.setText("255");
        } else {
            pressure_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l1_value.invalidate();
        // On losing focus, an empty field becomes 0. Dots are stripped before parsing, so "1.2" is
        // stored as 12. Anything above 255 is stored and shown as 255.
        pressure_control_delay_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            // user leaves the EditText
            if (!hasFocus) {
                if (pressure_control_delay_l1_value.getText().length() <= 0) {
                    pressure_control_delay_l1_value.setText("0");
                }
                int controlDelay = Integer.parseInt(pressure_control_delay_l1_value.getText().toString().replace(".", ""));
                if (controlDelay > 255) {
                    pressure_control_delay_l1_value.setText("255");
                    // The local value is clamped as well, so the stored delay equals the text
                    // shown.
                    controlDelay = 255;
                }
                deviceSettings.setPressureControl1Delay(controlDelay);
            }
        });

        View constant_pressure_control_l1 =  (View)findViewById(R.id.constant_pressure_1);

        constant_pressure_l1_checkbox = constant_pressure_control_l1.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l1_checkbox.setId(generateViewId());

        constant_pressure_control_l1_layout = constant_pressure_control_l1.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l1_layout.setId(generateViewId());

        pressure_set_point_l1_value = constant_pressure_control_l1.findViewById(R.id.set_point_value);
        pressure_set_point_l1_value.setId(generateViewId());
        TextView pressure_set_point_l1_unit = constant_pressure_control_l1.findViewById(R.id.set_point_unit);
        pressure_set_point_l1_unit.setId(generateViewId());

        TextView pressure_kp_value_l1_label = constant_pressure_control_l1.findViewById(R.id.kp_label);
        pressure_kp_value_l1_label.setId(generateViewId());
        pressure_Kp_value_l1 = constant_pressure_control_l1.findViewById(R.id.Kp_value);
        pressure_Kp_value_l1.setId(generateViewId());

        inversion_pressure_l1_checkbox = constant_pressure_control_l1.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l1_checkbox.setId(generateViewId());


        //stop value checkbox
        max_pressure_threshold_l1_checkbox = constant_pressure_control_l1.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l1_checkbox.setId(generateViewId());
        max_pressure_threshold_l1_value_layout = constant_pressure_control_l1.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l1_value_layout.setId(generateViewId());
        max_pressure_threshold_l1_value = constant_pressure_control_l1.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l1_value.setId(generateViewId());
        TextView max_pressure_threshold_l1_unit =constant_pressure_control_l1.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_threshold_l1_unit.setId(generateViewId());

        max_overshoot_tolerance_l1_layout = constant_pressure_control_l1.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l1_layout.setId(generateViewId());
        max_overshoot_tolerance_l1_title = constant_pressure_control_l1.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l1_title.setId(generateViewId());
        max_overshoot_tolerance_l1_value = constant_pressure_control_l1.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l1_value.setId(generateViewId());

        max_restart_condition_l1_line = constant_pressure_control_l1.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l1_line.setId(generateViewId());
        Spinner maxRestartL1Spinner = constant_pressure_control_l1.findViewById(R.id.max_restart_condition_spinner);
        maxRestartL1Spinner.setId(generateViewId());
        max_restart_condition_l1_layout = constant_pressure_control_l1.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l1_layout.setId(generateViewId());
        max_restart_condition_l1_value = constant_pressure_control_l1.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l1_value.setId(generateViewId());

        // The listener is attached before the state is set, so a programmatic check also reaches
        // constantSettingsOptionOnCheckedChangeListener.
        inversion_pressure_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x04 of the evo settings marks inversion. It counts only when the constant value
        // setting is CONSTANT_PRESSURE_EVO_1 and the source is INPUT_1. The box is only ever
        // checked here, never cleared.
        if (((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04) && (deviceSettings.getConstantValueSetting() ==
                Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_1.ordinal())) {
            inversion_pressure_l1_checkbox.setChecked(true);
        }

        max_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x02 marks the max threshold, under the same setting and source conditions.
        // CompoundButton notifies its listener only when the state actually changes.
        max_pressure_threshold_l1_checkbox.setChecked((((deviceSettings.getConstantEvoSettings() & 0x02) == 0x02) && (deviceSettings.getConstantValueSetting() ==
                Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_1.ordinal())));

        if (deviceSettings.getConstantMaxAcceptTime() < 0) {
            max_overshoot_tolerance_l1_value.setText("0");
        } else if (deviceSettings.getConstantMaxAcceptTime() > 255) {
            max_overshoot_tolerance_l1_value.setText("255");
        } else {
            max_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }
        max_overshoot_tolerance_l1_value.invalidate();
        // When the value exceeds 255, the text is rewritten and parsed again, so the stored accept
        // time equals the displayed one.
        max_overshoot_tolerance_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            // user leaves the EditText
            if (!hasFocus) {
                if (max_overshoot_tolerance_l1_value.getText().length() <= 0) {
                    max_overshoot_tolerance_l1_value.setText("0");
                }
                int maxAcceptTime = Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString());
                if (maxAcceptTime > 255) {
                    max_overshoot_tolerance_l1_value.setText("255");
                }
                deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString()));
            }
        });

        if (deviceSettings.getConstantMaxRestartValue() < 0) {
            max_restart_condition_l1_value.setText("0");
        } else if (deviceSettings.getConstantMaxRestartValue() > 255) {
            max_restart_condition_l1_value.setText("255");
        } else {
            max_restart_condition_l1_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }
        max_restart_condition_l1_value.invalidate();
        // An empty restart value falls back to 1, not 0 as for the accept times. The value shown
        // on load can still be 0.
        max_restart_condition_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            // user leaves the EditText
            if (!hasFocus) {
                if (max_restart_condition_l1_value.getText().length() <= 0) {
                    max_restart_condition_l1_value.setText("1");
                }
                int maxRestartValue = Integer.parseInt(max_restart_condition_l1_value.getText().toString());
                if (maxRestartValue > 255) {
                    max_restart_condition_l1_value.setText("255");
                }
                deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l1_value.getText().toString()));
            }
        });

        min_pressure_threshold_l1_checkbox = constant_pressure_control_l1.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l1_checkbox.setId(generateViewId());
        min_pressure_threshold_l1_value_layout = constant_pressure_control_l1.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l1_value_layout.setId(generateViewId());
        min_pressure_threshold_l1_value = constant_pressure_control_l1.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l1_value.setId(generateViewId());
        TextView min_pressure_threshold_l1_unit =constant_pressure_control_l1.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_l1_unit.setId(generateViewId());

        min_overshoot_tolerance_l1_layout = constant_pressure_control_l1.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l1_layout.setId(generateViewId());
        min_overshoot_tolerance_l1_title = constant_pressure_control_l1.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l1_title.setId(generateViewId());
        min_overshoot_tolerance_l1_value = constant_pressure_control_l1.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l1_value.setId(generateViewId());

        min_restart_condition_l1_line = constant_pressure_control_l1.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l1_line.setId(generateViewId());
        Spinner minRestartL1Spinner = constant_pressure_control_l1.findViewById(R.id.min_restart_condition_spinner);
        minRestartL1Spinner.setId(generateViewId());
        min_restart_condition_l1_layout = constant_pressure_control_l1.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l1_layout.setId(generateViewId());
        min_restart_condition_l1_value = constant_pressure_control_l1.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l1_value.setId(generateViewId());

        min_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x01 marks the min threshold. The negated OR form is equivalent to the AND form used
        // for bits 0x02 and 0x04.
        min_pressure_threshold_l1_checkbox.setChecked(!(((deviceSettings.getConstantEvoSettings() & 0x01) != 0x01) || (deviceSettings.getConstantValueSetting() !=
                Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) || (deviceSettings.getConstantValueSource() !=
                Global.source.INPUT_1.ordinal())));

        if (deviceSettings.getConstantMinAcceptTime() < 0) {
            min_overshoot_tolerance_l1_value.setText("0");
        } else if (deviceSettings.getConstantMinAcceptTime() > 255) {
            min_overshoot_tolerance_l1_value.setText("255");
        } else {
            min_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }
        min_overshoot_tolerance_l1_value.invalidate();
        min_overshoot_tolerance_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            // user leaves the EditText
            if (!hasFocus) {
                if (min_overshoot_tolerance_l1_value.getText().length() <= 0) {
                    min_overshoot_tolerance_l1_value.setText("0");
                }
                // Same rule as the max accept time: an empty field is 0, and values over 255 are
                // rewritten before storing.
                int minAcceptTime = Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString());
                if (minAcceptTime > 255) {
                    min_overshoot_tolerance_l1_value.setText("255");
                }
                deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString()));
            }
        });

        if (deviceSettings.getConstantMinRestartValue() < 0) {
            min_restart_condition_l1_value.setText("0");
        } else if (deviceSettings.getConstantMinRestartValue() > 255) {
            min_restart_condition_l1_value.setText("255");
        } else {
            min_restart_condition_l1_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }
        min_restart_condition_l1_value.invalidate();
        min_restart_condition_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            // user leaves the EditText
            if (!hasFocus) {
                if (min_restart_condition_l1_value.getText().length() <= 0) {
                    min_restart_condition_l1_value.setText("1");
                }
                // Same rule as the max restart value: an empty field is 1, and values over 255 are
                // rewritten before storing.
                int minRestartValue = Integer.parseInt(min_restart_condition_l1_value.getText().toString());
                if (minRestartValue > 255) {
                    min_restart_condition_l1_value.setText("255");
                }
                deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l1_value.getText().toString()));
            }
        });

        // Shares the listener with the pressure switch checkbox. Its checked state is not set
        // here.
        constant_pressure_l1_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // Each spinner gets its own adapter from a separate getArrayAdapter() call.
        maxRestartL1Spinner.setAdapter(getArrayAdapter());
        minRestartL1Spinner.setAdapter(getArrayAdapter());

        // Listeners are attached before the selection is set. The listener then handles the
        // initial selection, toggling the restart value row and writing the position back into
        // deviceSettings.
        maxRestartL1Spinner.setOnItemSelectedListener(new max_restart_l1OnItemSelectedListener());
        minRestartL1Spinner.setOnItemSelectedListener(new min_restart_l1OnItemSelectedListener());

        // The stored restart setting is used directly as the spinner position, so it must lie
        // within the adapter's range.
        maxRestartL1Spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        minRestartL1Spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        //set point value
        if (deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l1_value.setText("0.0");
        } else {
            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l1_value.invalidate();
        pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        //stop value
        if (deviceSettings.getConstantMaxStopValue() < 0) {
            max_pressure_threshold_l1_value.setText("0.0");
        } else {
            max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        max_pressure_threshold_l1_value.invalidate();
        max_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_pressure_threshold_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0) {
            min_pressure_threshold_l1_value.setText("0.0");
        } else {
            min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        min_pressure_threshold_l1_value.invalidate();
        min_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_pressure_threshold_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Kp is shown as stored, with no range check or default.
        pressure_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }

}
