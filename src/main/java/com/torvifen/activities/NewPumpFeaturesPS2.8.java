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
 * Feature settings screen. The method shown binds the pressure input 2 controls, and their edits
 * are written into deviceSettings.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private CheckBox pressure_l2_on_off_checkbox, constant_pressure_l2_checkbox, inversion_pressure_l2_checkbox,
            max_pressure_threshold_l2_checkbox, min_pressure_threshold_l2_checkbox;
    private Button pressure_limit_l2_1_button, pressure_limit_l2_2_button;
    private LinearLayout pressure_limit_l2_1_layout, pressure_limit_l2_2_layout, pressure_control_delay_l2_layout,
            constant_pressure_control_l2_layout, max_pressure_threshold_l2_value_layout, max_overshoot_tolerance_l2_layout,
            max_restart_condition_l2_layout, min_pressure_threshold_l2_value_layout,
            min_overshoot_tolerance_l2_layout, min_restart_condition_l2_layout, max_overshoot_tolerance_l2_title,
            min_overshoot_tolerance_l2_title, max_restart_condition_l2_line, min_restart_condition_l2_line;
    private EditText pressure_set_point_l2_value, max_pressure_threshold_l2_value, max_overshoot_tolerance_l2_value,
            min_pressure_threshold_l2_value, min_overshoot_tolerance_l2_value, max_restart_condition_l2_value,
            min_restart_condition_l2_value, pressure_limit_l2_1_value, pressure_limit_l2_2_value,
            pressure_control_delay_l2_value, pressure_Kp_value_l2;
    private TextView pressure_limit_l2_1_unit, pressure_limit_l2_2_unit;

    private Output output;
    private DeviceSettings deviceSettings;

    CompoundButton.OnCheckedChangeListener pressureControlTypeOnCheckedChangeListener;
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener;
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener;
    private final View.OnClickListener pressureLimitClickListener;
    View.OnFocusChangeListener setPointValueOnFocusChangeListener;
    View.OnFocusChangeListener stopValueOnFocusChangeListener;
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener;
    CompoundButton.OnCheckedChangeListener constantSettingsOptionOnCheckedChangeListener;

    /**
     * Stores the chosen restart mode for the maximum threshold. Position 0 is the only mode that
     * shows the restart value row. Every selection writes to deviceSettings, including the
     * spinner's initial report.
     */
    public class max_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
            deviceSettings.setConstantMaxRestartSettings(position);
            if (position == 0) {
                max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l2_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Mirror of the maximum listener for the minimum threshold's restart mode and value row.
     */
    public class min_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
            deviceSettings.setConstantMinRestartSettings(position);
            if (position == 0) {
                min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l2_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }


    // Builds the pressure switch and constant pressure views for pressure input 2 and binds them to the device settings.
    private void initiatePressureControlLayout_l2() {
        // Preconditions: output, deviceSettings and the listener fields must be assigned before
        // this runs, and the content view must contain pressure_switch_control_2 and
        // constant_pressure_2. Each listener field is read when it is registered, so assigning it
        // afterwards leaves these views with the earlier value.
        View pressure_control_l2_view = findViewById(R.id.pressure_switch_control_2);
        pressure_l2_on_off_checkbox = pressure_control_l2_view.findViewById(R.id.pressure_on_off_checkbox);
        // Each view is first found by its layout id under pressure_control_l2_view and only then
        // given a generated id. After setId the R.id lookup no longer finds it, so any new lookup
        // must come before the rename. The fresh ids keep this copy distinct from other inflations
        // of the same included layout.
        pressure_l2_on_off_checkbox.setId(generateViewId());
        pressure_limit_l2_1_layout = pressure_control_l2_view.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(generateViewId());
        pressure_limit_l2_2_layout = pressure_control_l2_view.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(generateViewId());
        pressure_limit_l2_1_button = pressure_control_l2_view.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = pressure_control_l2_view.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = pressure_control_l2_view.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(generateViewId());
        pressure_limit_l2_2_value = pressure_control_l2_view.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(generateViewId());
        pressure_limit_l2_1_unit = pressure_control_l2_view.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(generateViewId());
        pressure_limit_l2_2_unit = pressure_control_l2_view.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(generateViewId());

        pressure_l2_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // A negative stored limit shows a default (655.35 here, 1.5 for limit 2) only in the
        // field; deviceSettings is not changed. The ordering check below compares the stored
        // values, not these shown defaults.
        if (deviceSettings.getPressureInputControl2Value1() < 0) {
            pressure_limit_l2_1_value.setText(output.outputString(655.35,
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_1_value.invalidate();
        pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        // The last two flags are reversed compared with the value calls, so the result fills the
        // unit label; the 0.0 only fills the value argument.
        pressure_limit_l2_1_unit.setText(output.outputString(0.0,
                Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getPressureInputControl2Value2() < 0) {
            pressure_limit_l2_2_value.setText(output.outputString(1.5,
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                            Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_2_value.invalidate();
        pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l2_2_unit.setText(output.outputString(0.0,
                Output.ValueType.PRESSURE_PRECISE, false, true));

        // With the switch flag set, limit 1 is the "above" threshold and limit 2 the "below" one,
        // so limit 2 must not exceed limit 1. With the flag clear the roles swap and limit 2 must
        // not be lower. A limit 2 that breaks this is moved away from limit 1 by 20 % of limit 1,
        // at least 0.5, and written back to deviceSettings.
        if (deviceSettings.isPressureSwitchControl2Flag()) {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                // Example: limit 1 = 4.0 gives absDiff = max(0.5, 0.8) = 0.8 and a new limit 2 of
                // 3.2. Limit 1 = 1.0 gives absDiff 0.5 and limit 2 = 0.5.
                double absDiff = Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2);
                double newLimit2 = deviceSettings.getPressureInputControl2Value1() - absDiff;
                // Clamped to 0..655.35, the same ceiling shown as limit 1's default. Example:
                // limit 1 = 0.3 gives 0.3 - 0.5 = -0.2, stored as 0.0.
                newLimit2 = Math.max(newLimit2, 0.0);
                newLimit2 = Math.min(newLimit2, 655.35);
                deviceSettings.setPressureInputControl2Value2(output.convertValue(newLimit2, Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                double absDiff = Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2);
                // Example: limit 1 = 600.0 gives absDiff 120.0 and 720.0, which the clamp below
                // cuts to 655.35.
                double newLimit2 = deviceSettings.getPressureInputControl2Value1() + absDiff;
                newLimit2 = Math.max(newLimit2, 0.0);
                newLimit2 = Math.min(newLimit2, 655.35);
                deviceSettings.setPressureInputControl2Value2(output.convertValue(newLimit2, Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l2_layout = pressure_control_l2_view.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(generateViewId());
        pressure_control_delay_l2_value = pressure_control_l2_view.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(generateViewId());
        // The stored delay is clamped to 0..255 for display only; deviceSettings keeps the
        // out-of-range value until the field loses focus.
        if (deviceSettings.getPressureControl2Delay() < 0) {
            pressure_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl2Delay() > 255) {
            pressure_control_delay_l2_value.setText("255");
        } else {
            pressure_control_delay_l2_value.setText("" + deviceSettings.getPressureControl2Delay());
        }
        pressure_control_delay_l2_value.invalidate();
        pressure_control_delay_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                // Empty text becomes "0" before parsing, since Integer.parseInt throws
                // NumberFormatException on an empty string. Only the upper bound of 255 is applied
                // before storing.
                if (pressure_control_delay_l2_value.getText().length() <= 0) {
                    pressure_control_delay_l2_value.setText("0");
                }
                int val = Integer.parseInt(pressure_control_delay_l2_value.getText().toString());
                if (val > 255) {
                    pressure_control_delay_l2_value.setText("255");
                    val = 255;
                }
                deviceSettings.setPressureControl2Delay(val);
            }
        });

        View constant_pressure_l2_view = findViewById(R.id.constant_pressure_2);
        constant_pressure_l2_checkbox = constant_pressure_l2_view.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l2_checkbox.setId(generateViewId());
        constant_pressure_control_l2_layout = constant_pressure_l2_view.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(generateViewId());
        pressure_set_point_l2_value = constant_pressure_l2_view.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(generateViewId());
        TextView pressure_set_point_l2_unit = constant_pressure_l2_view.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(generateViewId());
        TextView pressure_Kp_label_l2_value = constant_pressure_l2_view.findViewById(R.id.kp_label);
        pressure_Kp_label_l2_value.setId(generateViewId());
        pressure_Kp_value_l2 = constant_pressure_l2_view.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(generateViewId());
        inversion_pressure_l2_checkbox = constant_pressure_l2_view.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l2_checkbox.setId(generateViewId());
        max_pressure_threshold_l2_checkbox = constant_pressure_l2_view.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l2_checkbox.setId(generateViewId());
        max_pressure_threshold_l2_value_layout = constant_pressure_l2_view.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l2_value_layout.setId(generateViewId());
        max_pressure_threshold_l2_value = constant_pressure_l2_view.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l2_value.setId(generateViewId());
        TextView min_pressure_threshold_l2_unit = constant_pressure_l2_view.findViewById(R.id.max_pressure_threshold_unit);
        min_pressure_threshold_l2_unit.setId(generateViewId());
        max_overshoot_tolerance_l2_layout = constant_pressure_l2_view.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l2_layout.setId(generateViewId());
        max_overshoot_tolerance_l2_title = constant_pressure_l2_view.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l2_title.setId(generateViewId());
        max_overshoot_tolerance_l2_value = constant_pressure_l2_view.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l2_value.setId(generateViewId());
        max_restart_condition_l2_line = constant_pressure_l2_view.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l2_line.setId(generateViewId());
        Spinner max_restart_condition_l2_setting = constant_pressure_l2_view.findViewById(R.id.max_restart_condition_spinner);
        max_restart_condition_l2_setting.setId(generateViewId());
        max_restart_condition_l2_layout = constant_pressure_l2_view.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l2_layout.setId(generateViewId());
        max_restart_condition_l2_value = constant_pressure_l2_view.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l2_value.setId(generateViewId());

        // The listener is attached before the initial setChecked, so
        // constantSettingsOptionOnCheckedChangeListener also runs for the loaded state whenever it
        // differs from the layout default.
        inversion_pressure_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // The inversion box is checked only when bit 0x04 is set, the constant value setting is
        // CONSTANT_PRESSURE_EVO_1 and INPUT_2 is the source, so bits set for another source don't
        // show here. It is never unchecked here, so otherwise it keeps its layout default.
        if (((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04) &&
                (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) &&
                (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal())) {
            inversion_pressure_l2_checkbox.setChecked(true);
        }
        max_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Same rule with bit 0x02, but setChecked runs in both cases, so the box is cleared when
        // the condition fails.
        max_pressure_threshold_l2_checkbox.setChecked((((deviceSettings.getConstantEvoSettings() & 0x02) == 0x02) &&
                (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) &&
                (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal())));

        if (deviceSettings.getConstantMaxAcceptTime() < 0) {
            max_overshoot_tolerance_l2_value.setText("0");
        } else if (deviceSettings.getConstantMaxAcceptTime() > 255) {
            max_overshoot_tolerance_l2_value.setText("255");
        } else {
            max_overshoot_tolerance_l2_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }
        max_overshoot_tolerance_l2_value.invalidate();
        max_overshoot_tolerance_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                // Same empty-to-0 rule and 255 ceiling as the delay field.
                if (max_overshoot_tolerance_l2_value.getText().length() <= 0) {
                    max_overshoot_tolerance_l2_value.setText("0");
                }
                int val = Integer.parseInt(max_overshoot_tolerance_l2_value.getText().toString());
                if (val > 255) {
                    max_overshoot_tolerance_l2_value.setText("255");
                    val = 255;
                }
                deviceSettings.setConstantMaxAcceptTime(val);
            }
        });
        if (deviceSettings.getConstantMaxRestartValue() < 0) {
            max_restart_condition_l2_value.setText("0");
        } else if (deviceSettings.getConstantMaxRestartValue() > 255) {
            max_restart_condition_l2_value.setText("255");
        } else {
            max_restart_condition_l2_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }
        max_restart_condition_l2_value.invalidate();
        max_restart_condition_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if (max_restart_condition_l2_value.getText().length() <= 0) {
                    // An emptied restart value becomes 1, not 0 as for the delay and tolerance
                    // fields, even though a negative stored value is displayed as 0.
                    max_restart_condition_l2_value.setText("1");
                }
                int val = Integer.parseInt(max_restart_condition_l2_value.getText().toString());
                if (val > 255) {
                    max_restart_condition_l2_value.setText("255");
                    val = 255;
                }
                deviceSettings.setConstantMaxRestartValue(val);
            }
        });

        min_pressure_threshold_l2_checkbox = constant_pressure_l2_view.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l2_checkbox.setId(generateViewId());
        min_pressure_threshold_l2_value_layout = constant_pressure_l2_view.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l2_value_layout.setId(generateViewId());
        min_pressure_threshold_l2_value = constant_pressure_l2_view.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l2_value.setId(generateViewId());
        TextView max_pressure_threshold_l2_unit = constant_pressure_l2_view.findViewById(R.id.min_pressure_threshold_unit);
        max_pressure_threshold_l2_unit.setId(generateViewId());
        min_overshoot_tolerance_l2_layout = constant_pressure_l2_view.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l2_layout.setId(generateViewId());
        min_overshoot_tolerance_l2_title = constant_pressure_l2_view.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l2_title.setId(generateViewId());
        min_overshoot_tolerance_l2_value = constant_pressure_l2_view.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l2_value.setId(generateViewId());
        min_restart_condition_l2_line = constant_pressure_l2_view.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l2_line.setId(generateViewId());
        Spinner min_restart_condition_l2_setting = constant_pressure_l2_view.findViewById(R.id.min_restart_condition_spinner);
        min_restart_condition_l2_setting.setId(generateViewId());
        min_restart_condition_l2_layout = constant_pressure_l2_view.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l2_layout.setId(generateViewId());
        min_restart_condition_l2_value = constant_pressure_l2_view.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l2_value.setId(generateViewId());

        min_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x01 marks the minimum threshold, under the same setting and INPUT_2 source rule as
        // bits 0x02 and 0x04.
        min_pressure_threshold_l2_checkbox.setChecked((((deviceSettings.getConstantEvoSettings() & 0x01) == 0x01) &&
                (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) &&
                (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal())));

        if (deviceSettings.getConstantMinAcceptTime() < 0) {
            min_overshoot_tolerance_l2_value.setText("0");
        } else if (deviceSettings.getConstantMinAcceptTime() > 255) {
            min_overshoot_tolerance_l2_value.setText("255");
        } else {
            min_overshoot_tolerance_l2_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }
        min_overshoot_tolerance_l2_value.invalidate();
        min_overshoot_tolerance_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if (min_overshoot_tolerance_l2_value.getText().length() <= 0) {
                    min_overshoot_tolerance_l2_value.setText("0");
                }
                int val = Integer.parseInt(min_overshoot_tolerance_l2_value.getText().toString());
                if (val > 255) {
                    min_overshoot_tolerance_l2_value.setText("255");
                    val = 255;
                }
                deviceSettings.setConstantMinAcceptTime(val);
            }
        });
        if (deviceSettings.getConstantMinRestartValue() < 0) {
            min_restart_condition_l2_value.setText("0");
        } else if (deviceSettings.getConstantMinRestartValue() > 255) {
            min_restart_condition_l2_value.setText("255");
        } else {
            min_restart_condition_l2_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }
        min_restart_condition_l2_value.invalidate();
        min_restart_condition_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if (min_restart_condition_l2_value.getText().length() <= 0) {
                    min_restart_condition_l2_value.setText("1");
                }
                int val = Integer.parseInt(min_restart_condition_l2_value.getText().toString());
                if (val > 255) {
                    min_restart_condition_l2_value.setText("255");
                    val = 255;
                }
                deviceSettings.setConstantMinRestartValue(val);
            }
        });

        constant_pressure_l2_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);
        max_restart_condition_l2_setting.setAdapter(getArrayAdapter());
        min_restart_condition_l2_setting.setAdapter(getArrayAdapter());
        // Listeners are set before setSelection, so the stored restart choice also decides whether
        // the restart value row is visible once the spinner reports it. That report writes the
        // same position back to deviceSettings.
        max_restart_condition_l2_setting.setOnItemSelectedListener(new NewPumpFeaturesPS2.max_restart_l2OnItemSelectedListener());
        min_restart_condition_l2_setting.setOnItemSelectedListener(new NewPumpFeaturesPS2.min_restart_l2OnItemSelectedListener());
        max_restart_condition_l2_setting.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_condition_l2_setting.setSelection(deviceSettings.getConstantMinRestartSettings());
        // A negative set point shows the literal "0.0" without Output formatting; deviceSettings
        // is not changed.
        if (deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l2_value.setText("0.0");
        } else {
            pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(output.outputString(0.0,
                Output.ValueType.PRESSURE_PRECISE, false, true));
        if (deviceSettings.getConstantMaxStopValue() < 0) {
            max_pressure_threshold_l2_value.setText("0.0");
        } else {
            max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        max_pressure_threshold_l2_value.invalidate();
        // The max threshold shares stopValueOnFocusChangeListener with the min threshold field;
        // the listener receives the focused view as its first argument.
        max_pressure_threshold_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        // min_pressure_threshold_l2_unit holds the view found as max_pressure_threshold_unit, so
        // this labels the maximum threshold field.
        min_pressure_threshold_l2_unit.setText(output.outputString(0.0,
                Output.ValueType.PRESSURE_PRECISE, false, true));
        if (deviceSettings.getConstantMinStopValue() < 0) {
            min_pressure_threshold_l2_value.setText("0.0");
        } else {
            min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        min_pressure_threshold_l2_value.invalidate();
        min_pressure_threshold_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        // Likewise, max_pressure_threshold_l2_unit is the view found as
        // min_pressure_threshold_unit, so this labels the minimum threshold field.
        max_pressure_threshold_l2_unit.setText(output.outputString(0.0,
                Output.ValueType.PRESSURE_PRECISE, false, true));

        // Kp is shown as the raw getter value, with no Output formatting and no range clamp.
        pressure_Kp_value_l2.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

    }


}
