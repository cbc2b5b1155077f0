package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout pressure_stop_value_l1_layout;

    private LinearLayout pressure_l1_on_off_hint_layout;
    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private LinearLayout pressure_control_delay_l1_layout;

    // Limit 1 at line 1
    private Button pressure_limit_l1_1_button;
    private TextView pressure_limit_l1_1_unit;
    private EditText pressure_limit_l1_1_value;

    // Limit 2 at line 1
    private Button pressure_limit_l1_2_button;
    private TextView pressure_limit_l1_2_unit;
    private EditText pressure_limit_l1_2_value;

    // Delay value at line 1
    private EditText pressure_control_delay_l1_value;

    private ImageView pressure_advanced_arrow_l1;
    private TextView pressure_Kp_label_l1;
    private EditText pressure_Ki_value_l1;
    private EditText pressure_Kp_value_l1;

    // Set point value at line 1
    private TextView pressure_set_point_l1_unit;
    private EditText pressure_set_point_l1_value;

    // Stop value at line 1
    private TextView pressure_stop_l1_value_unit;
    private EditText pressure_stop_l1_value;

    private DeviceSettings deviceSettings;
    private Output output;
    private double maxPressureInput = 655.35; // 65535 * 0.01

    /**
     * Binds the line-1 views of the on/off pressure section and the constant pressure section,
     * fills them from deviceSettings and attaches their listeners. deviceSettings and output must
     * be set, and the content view must already hold both included sections.
     */
    private void initiatePressureControlLayout_l1() {
        // First part, setting main layout (on/off control)
        View pressure_switch_control_1 = findViewById(R.id.pressure_switch_control_1);

        pressure_l1_on_off_hint_layout = pressure_switch_control_1.findViewById(R.id.pressure_on_off_hint_layout);
        // Each view is looked up by its layout id before that id is replaced. After setId,
        // findViewById with the R.id no longer reaches it, so the stored field is the only handle.
        pressure_l1_on_off_hint_layout.setId(generateViewId()); // The hint layout

        // LAYOUT FIELDS
        pressure_limit_l1_1_layout = pressure_switch_control_1.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l1_1_layout.setId(generateViewId());
        pressure_limit_l1_2_layout = pressure_switch_control_1.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l1_2_layout.setId(generateViewId());

        // BUTTON FIELDS
        pressure_limit_l1_1_button = pressure_switch_control_1.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_1_button);
        pressure_limit_l1_2_button = pressure_switch_control_1.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_2_button);

        // TEXT VALUE FIELDS
        pressure_limit_l1_1_value = pressure_switch_control_1.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l1_1_value.setId(generateViewId());
        pressure_limit_l1_2_value = pressure_switch_control_1.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l1_2_value.setId(generateViewId());

        // TEXT UNIT FIELDS
        pressure_limit_l1_1_unit = pressure_switch_control_1.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l1_1_unit.setId(generateViewId());
        pressure_limit_l1_2_unit = pressure_switch_control_1.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l1_2_unit.setId(generateViewId());

        // 1. SETTING LIMIT 1, VALUE AND UNIT
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_1_value.invalidate();
        pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        // The unit labels all use the same flag pair, with 0.0 as the value argument.
        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // 2. SETTING LIMIT 2, VALUE AND UNIT
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_2_value.invalidate();
        pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // 3. Set which buttons. Pressure above / below
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // Above
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));

            // With the flag set, limit 1 is the "above" limit and limit 2 must lie below it.
            // Otherwise limit 2 is moved to limit 1 minus the larger of 0.5 and 20 % of limit 1,
            // clamped to 0..maxPressureInput. For example, 5.0 gives 4.0, 1.0 gives 0.5, and 0.3
            // gives 0.0.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // The corrected value is written back into deviceSettings as well as shown, so the
                // stored pair keeps the order the buttons show.
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput),
                                Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            // Below
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

            // In "below" mode, limit 2 must lie above limit 1. Otherwise it becomes limit 1 plus
            // the larger of 0.5 and 20 % of limit 1, capped at maxPressureInput. For example, 5.0
            // gives 6.0, 2.0 gives 2.5, and 655.0 gives 655.35.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput),
                                Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l1_layout = pressure_switch_control_1.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l1_layout.setId(generateViewId());
        pressure_control_delay_l1_value = pressure_switch_control_1.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l1_value.setId(generateViewId());
        // The stored delay is shown clamped to 0..255.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l1_value.setText("255");
        } else {
            pressure_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l1_value.invalidate();
        // The delay is only written to deviceSettings when the field loses focus. Empty text
        // becomes 0 and anything above 255 becomes 255 before it is stored.
        pressure_control_delay_l1_value.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (pressure_control_delay_l1_value.getText().length() <= 0) {
                    pressure_control_delay_l1_value.setText("0");
                }

                if (Integer.parseInt(pressure_control_delay_l1_value.getText().toString()) > 255) {
                    pressure_control_delay_l1_value.setText("255");
                }

                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()));
            }
        });


        // ---- SECOND PART, CONSTANT PRESSURE TYPE ----
        View constant_pressure_1 = findViewById(R.id.constant_pressure_1);

        constant_pressure_l1_hint_layout = constant_pressure_1.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l1_hint_layout.setId(generateViewId());
        constant_stop_pressure_l1_hint_layout = constant_pressure_1.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l1_hint_layout.setId(generateViewId());

        constant_pressure_control_l1_layout = constant_pressure_1.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l1_layout.setId(generateViewId());

        pressure_stop_value_l1_layout = constant_pressure_1.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l1_layout.setId(generateViewId());

        pressure_set_point_l1_value = constant_pressure_1.findViewById(R.id.set_point_value);
        pressure_set_point_l1_value.setId(generateViewId());

        pressure_set_point_l1_unit = constant_pressure_1.findViewById(R.id.set_point_unit);
        pressure_set_point_l1_unit.setId(generateViewId());

        pressure_stop_l1_value = constant_pressure_1.findViewById(R.id.stop_value);
        pressure_stop_l1_value.setId(generateViewId());

        pressure_stop_l1_value_unit = constant_pressure_1.findViewById(R.id.stop_value_unit);
        pressure_stop_l1_value_unit.setId(generateViewId());

        pressure_Ki_value_l1 = constant_pressure_1.findViewById(R.id.Ki_value);
        pressure_Ki_value_l1.setId(generateViewId());

        pressure_Kp_label_l1 = constant_pressure_1.findViewById(R.id.kp_label);
        pressure_Kp_label_l1.setId(generateViewId());
        pressure_Kp_value_l1 = constant_pressure_1.findViewById(R.id.Kp_value);
        pressure_Kp_value_l1.setId(generateViewId());

        pressure_advanced_arrow_l1 = constant_pressure_1.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l1.setId(generateViewId());

        // 1. Setting the set point value
        if (deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l1_value.setText("0.0");
        } else {
            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l1_value.invalidate();
        pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // 2. Setting the stop value
        if (deviceSettings.getConstantMinStopValue() < 0) {
            pressure_stop_l1_value.setText("0.0");
        } else {
            pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l1_value.invalidate();
        pressure_stop_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l1_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        pressure_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        pressure_Ki_value_l1.setText("" + deviceSettings.getPidKiValue());
        pressure_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // Kp exactly 1.0f starts with the Kp row collapsed. Any other Kp starts expanded, so a
        // non-default value is visible.
        if (deviceSettings.getPidKpValue() == 1.0f) {
            pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l1.setVisibility(View.GONE);
            pressure_Kp_value_l1.setVisibility(View.GONE);
        } else {
            pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l1.setVisibility(View.VISIBLE);
            pressure_Kp_value_l1.setVisibility(View.VISIBLE);
        }

        pressure_advanced_arrow_l1.setOnClickListener(view -> {
            // isShown is also false when an ancestor is hidden. In that case a click expands the
            // row rather than collapsing it.
            if (pressure_Kp_value_l1.isShown()) {
                pressure_Kp_label_l1.setVisibility(View.GONE);
                pressure_Kp_value_l1.setVisibility(View.GONE);
                pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            } else {
                pressure_Kp_label_l1.setVisibility(View.VISIBLE);
                pressure_Kp_value_l1.setVisibility(View.VISIBLE);
                pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            }
        });
    }

}
