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

/**
 * Screen for pump pressure features. This part sets up the first pressure switch control block and
 * the first constant pressure block from deviceSettings.
 */
public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    // layouts and their view for switch and pressure limit control 1
    private LinearLayout pressure_control_delay_l1_layout, pressure_stop_value_l1_layout, constant_pressure_l1_hint_layout, constant_stop_pressure_l1_hint_layout, constant_pressure_control_l1_layout, pressure_l1_on_off_hint_layout, pressure_limit_l1_1_layout, pressure_limit_l1_2_layout;
    private EditText pressure_control_delay_l1_value, pressure_limit_l1_1_value, pressure_limit_l1_2_value, pressure_set_point_l1_value, pressure_stop_l1_value, pressure_Ki_value_l1, pressure_Kp_value_l1;
    private TextView pressure_limit_l1_1_unit, pressure_limit_l1_2_unit, pressure_set_point_l1_unit, pressure_stop_l1_value_unit, pressure_Kp_label_l1;
    private Button pressure_limit_l1_1_button, pressure_limit_l1_2_button;
    private ImageView pressure_advanced_arrow_l1;
    private DeviceSettings deviceSettings;
    private Output output;
    /**
     * Upper clamp for derived limit 2 values, and the value shown for limit 1 when that limit is
     * unset (negative).
     */
    private double maxPressureInput = 655.35;

    /**
     * Reads deviceSettings and output, so both must be assigned before this runs. Each child is
     * looked up inside its container and then given a new id at once. After setId the layout's
     * R.id no longer finds that view, so the lookup must always come first.
     */
    private void initiatePressureControlLayout_l1() {
        pressure_l1_on_off_hint_layout = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_on_off_hint_layout);
        pressure_l1_on_off_hint_layout.setId(generateViewId());
        pressure_limit_l1_1_layout = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l1_1_layout.setId(generateViewId());
        pressure_limit_l1_2_layout = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l1_2_layout.setId(generateViewId());
        pressure_limit_l1_1_button = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit1_button);
        pressure_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_1_button);
        pressure_limit_l1_2_button = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit2_button);
        pressure_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_2_button);
        pressure_limit_l1_1_value = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit1_value);
        pressure_limit_l1_1_value.setId(generateViewId());
        pressure_limit_l1_2_value = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit2_value);
        pressure_limit_l1_2_value.setId(generateViewId());
        pressure_limit_l1_1_unit = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l1_1_unit.setId(generateViewId());
        pressure_limit_l1_2_unit = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l1_2_unit.setId(generateViewId());

        // A negative stored value counts as unset and shows maxPressureInput instead.
        if (deviceSettings.getPressureInputControl1Value1() < 0.0) {
            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }

        pressure_limit_l1_1_value.invalidate();

        pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);

        // The 0.0 is only there to get the unit label; the flags ask for the unit without the
        // number.
        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        // An unset (negative) limit 2 shows 1.5 as its default.
        if (deviceSettings.getPressureInputControl1Value2() < 0.0) {
            pressure_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }

        pressure_limit_l1_2_value.invalidate();

        pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);

        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // The flag decides which limit is "above" and which is "below". Limit 2 is then kept on
        // the correct side of limit 1 and is written back into deviceSettings, not only shown.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Limit 1 is the upper limit here, so limit 2 is moved below it by the larger of
                // 0.5 and 20% of limit 1, clamped to 0..maxPressureInput. For example, 4.0 gives
                // 4.0 - 0.8 = 3.2; 1.0 gives 1.0 - 0.5 = 0.5; 0.3 gives -0.2, which is clamped to
                // 0.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Limit 1 is the lower limit here, so limit 2 is moved above it by the same gap,
                // capped at maxPressureInput. For example, 10 gives 12; 600 gives 720, which is
                // capped to 655.35.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l1_layout = findViewById(R.id.pressure_switch_control_1).findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l1_layout.setId(generateViewId());

        pressure_control_delay_l1_value = findViewById(R.id.pressure_switch_control_1).findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l1_value.setId(generateViewId());

        // Only the shown text is held to 0..255; the stored delay is left unchanged until the
        // field loses focus.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l1_value.setText("255");
        } else {
            pressure_control_delay_l1_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }

        pressure_control_delay_l1_value.invalidate();

        // On focus loss, an empty field becomes 0 and anything above 255 becomes 255 before it is
        // stored.
        pressure_control_delay_l1_value.setOnFocusChangeListener((v, focus) -> {
            if (!focus) {
                if (pressure_control_delay_l1_value.getText().length() <= 0) {
                    pressure_control_delay_l1_value.setText("0");
                }
                if (Integer.parseInt(pressure_control_delay_l1_value.getText().toString()) > 255) {
                    pressure_control_delay_l1_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()));
            }
        });

        constant_pressure_l1_hint_layout = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l1_hint_layout.setId(generateViewId());

        constant_stop_pressure_l1_hint_layout = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l1_hint_layout.setId(generateViewId());

        constant_pressure_control_l1_layout = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l1_layout.setId(generateViewId());

        pressure_stop_value_l1_layout = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.stop_value_layout);
        pressure_stop_value_l1_layout.setId(generateViewId());

        pressure_set_point_l1_value = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.set_point_value);
        pressure_set_point_l1_value.setId(generateViewId());

        pressure_set_point_l1_unit = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.set_point_unit);
        pressure_set_point_l1_unit.setId(generateViewId());

        pressure_stop_l1_value = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.stop_value);
        pressure_stop_l1_value.setId(generateViewId());

        pressure_stop_l1_value_unit = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.stop_value_unit);
        pressure_stop_l1_value_unit.setId(generateViewId());

        pressure_Ki_value_l1 = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.Ki_value);
        pressure_Ki_value_l1.setId(generateViewId());

        pressure_Kp_label_l1 = findViewById(R.id.constant_pressure_1).findViewById(R.id.kp_label);
        pressure_Kp_label_l1.setId(generateViewId());

        pressure_Kp_value_l1 = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.Kp_value);
        pressure_Kp_value_l1.setId(generateViewId());

        pressure_advanced_arrow_l1 = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l1.setId(generateViewId());

        // A negative set point shows a literal "0.0" instead of formatted output.
        if (deviceSettings.getConstantSetPointValue() < 0.0) {
            pressure_set_point_l1_value.setText("0.0");
        } else {
            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }

        pressure_set_point_l1_value.invalidate();

        pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);

        pressure_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // A negative stop value shows a literal "0.0" in the same way.
        if (deviceSettings.getConstantMinStopValue() < 0.0) {
            pressure_stop_l1_value.setText("0.0");
        } else {
            pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }

        pressure_stop_l1_value.invalidate();

        pressure_stop_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        pressure_stop_l1_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        pressure_Kp_value_l1.setText(deviceSettings.getPidKpValue() + "");

        pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        pressure_Ki_value_l1.setText(deviceSettings.getPidKiValue() + "");

        pressure_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // Kp is hidden only when it is exactly 1.0f. Any other value stays visible, so a changed
        // Kp is never collapsed out of sight on entry.
        if (deviceSettings.getPidKpValue() == 1.0f) {
            pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l1.setVisibility(View.GONE);
            pressure_Kp_value_l1.setVisibility(View.GONE);
        } else {
            pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l1.setVisibility(View.VISIBLE);
            pressure_Kp_value_l1.setVisibility(View.VISIBLE);
        }

        pressure_advanced_arrow_l1.setOnClickListener(v -> {
            // isShown is also false when an ancestor is hidden, so in that case a click shows the
            // Kp row.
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
