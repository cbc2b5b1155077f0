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
 * Pump feature screen that builds the pressure switch, constant pressure and level switch controls
 * from deviceSettings. It writes some edits back into deviceSettings.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private DeviceSettings deviceSettings;

    /**
     * Upper bounds for the computed limit2 values. They are also what limit1 displays when its
     * stored value is negative.
     */
    private double maxPressureInput = 655.35;
    private double maxLevelInput = 6553.5;

    private LinearLayout pressure_l3_on_off_hint_layout;
    private LinearLayout pressure_limit_l3_1_layout;
    private EditText pressure_limit_l3_1_value;
    private TextView pressure_limit_l3_1_unit;
    private LinearLayout pressure_limit_l3_2_layout;
    private EditText pressure_limit_l3_2_value;
    private TextView pressure_limit_l3_2_unit;
    private Button pressure_limit_l3_1_button;
    private Button pressure_limit_l3_2_button;
    private LinearLayout pressure_control_delay_l3_layout;
    private EditText pressure_control_delay_l3_value;
    private LinearLayout constant_pressure_control_l3_layout;
    private LinearLayout constant_pressure_l3_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;
    private LinearLayout pressure_stop_value_l3_layout;
    private EditText pressure_set_point_l3_value;
    private TextView pressure_set_point_l3_unit;
    private EditText pressure_stop_l3_value;
    private TextView pressure_stop_l3_value_unit;
    private EditText pressure_Ki_value_l3;
    private EditText pressure_Kp_value_l3;
    private TextView pressure_Kp_label_l3;
    private ImageView pressure_advanced_arrow_l3;

    private LinearLayout level_l1_on_off_hint_layout;
    private LinearLayout level_limit_l1_1_layout;
    private EditText level_limit_l1_1_value;
    private TextView level_limit_l1_1_unit;
    private LinearLayout level_limit_l1_2_layout;
    private EditText level_limit_l1_2_value;
    private TextView level_limit_l1_2_unit;
    private Button level_limit_l1_1_button;
    private Button level_limit_l1_2_button;
    private LinearLayout level_control_delay_l1_layout;
    private EditText level_control_delay_l1_value;

    private Output output;

    /**
     * Binds the pressure switch block and the constant pressure block and fills them from
     * deviceSettings. It may rewrite the stored limit2 so that it sits on the correct side of
     * limit1. deviceSettings and output must be set before this runs.
     */
    private void initiatePressureControlLayout_l3() {

        View pressureControlLayout = findViewById(R.id.pressure_switch_control_3);

        pressure_l3_on_off_hint_layout = pressureControlLayout.findViewById(R.id.pressure_on_off_hint_layout);
        // Each view gets a freshly generated ID right after it is found. After that the R.id value
        // no longer finds it and the field is the only reference. Each findViewById here must
        // therefore come before the setId of that same view.
        pressure_l3_on_off_hint_layout.setId(generateViewId());

        pressure_limit_l3_1_layout = pressureControlLayout.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l3_1_layout.setId(generateViewId());

        pressure_limit_l3_2_layout = pressureControlLayout.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l3_2_layout.setId(generateViewId());


        pressure_limit_l3_1_button = pressureControlLayout.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_1_button);

        pressure_limit_l3_2_button = pressureControlLayout.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_2_button);

        pressure_limit_l3_1_value = pressureControlLayout.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l3_1_value.setId(generateViewId());

        pressure_limit_l3_2_value = pressureControlLayout.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l3_2_value.setId(generateViewId());

        pressure_limit_l3_1_unit = pressureControlLayout.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l3_1_unit.setId(generateViewId());

        pressure_limit_l3_2_unit = pressureControlLayout.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l3_2_unit.setId(generateViewId());

        if(deviceSettings.getPressureInputControl1Value1() < 0.0) {
            // negative value: fall back to the maximum pressure input
            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else {
            // no updates, show the regular pressure value
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true,
                    false));
        }
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);

        pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // A negative stored limit2 displays as 1.5, and this branch leaves the stored value as it
        // is.
        if(deviceSettings.getPressureInputControl1Value2() < 0.0) {
            pressure_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else {
            pressure_limit_l3_2_value.setText(
                    output.outputString(
                            deviceSettings.getPressureInputControl1Value2(),
                            Output.ValueType.PRESSURE_PRECISE,
                            true,
                            false
                    )
            );
        }
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);

        pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));


        // The flag decides which button reads "above" and which reads "below". It also decides
        // which side of limit1 limit2 is moved to when the pair is out of order.
        if(deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));


            // recompute limit2 below limit1 if limit1 < limit2
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // In "above" mode limit2 must lie below limit1. The gap is 20% of limit1 but at
                // least 0.5, and the result is clamped to 0..maxPressureInput. So limit1 3.0 gives
                // 2.4, 1.0 gives 0.5, and 0.3 gives 0. This overwrites the limit2 text set above.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5,
                                deviceSettings.getPressureInputControl1Value1()*0.2), 0.0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true)
                );
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true,
                        false));
            }

        }
        else {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));

            // recompute limit2 above limit1 if limit1 > limit2
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // In "below" mode limit2 must lie above limit1, using the same gap. Limit1 3.0
                // gives 3.6 and 1.0 gives 1.5. The upper clamp keeps the result at or below
                // maxPressureInput.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5,
                                deviceSettings.getPressureInputControl1Value1()*0.2), 0.0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true)
                );
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l3_layout = pressureControlLayout.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());

        pressure_control_delay_l3_value = pressureControlLayout.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());

        // The displayed delay is clamped to 0..255. The stored delay is only rewritten when the
        // field loses focus.
        if(deviceSettings.getPressureControl1Delay() < 0) {
            // negative delay is shown as 0
            pressure_control_delay_l3_value.setText("0");
        }
        else if(deviceSettings.getPressureControl1Delay() > 255) {
            // we have an upper limit of 255
            pressure_control_delay_l3_value.setText("255");
        }
        else {
            pressure_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l3_value.invalidate();

        pressure_control_delay_l3_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(pressure_control_delay_l3_value.getText().length() <= 0) {
                    pressure_control_delay_l3_value.setText("0");
                }
                // This runs only on focus loss. Empty text becomes 0 and anything above 255
                // becomes 255 before the value is stored, so this listener never stores a delay
                // above 255.
                if(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()) > 255) {
                    pressure_control_delay_l3_value.setText("255");
                }

                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));
            }
        });

        View constantPressureLayout = findViewById(R.id.constant_pressure_3);
        constant_pressure_l3_hint_layout = constantPressureLayout.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l3_hint_layout.setId(generateViewId());

        constant_stop_pressure_l3_hint_layout = constantPressureLayout.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l3_hint_layout.setId(generateViewId());

        constant_pressure_control_l3_layout = constantPressureLayout.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l3_layout.setId(generateViewId());

        pressure_stop_value_l3_layout = constantPressureLayout.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l3_layout.setId(generateViewId());

        pressure_set_point_l3_value = constantPressureLayout.findViewById(R.id.set_point_value);
        pressure_set_point_l3_value.setId(generateViewId());

        pressure_set_point_l3_unit = constantPressureLayout.findViewById(R.id.set_point_unit);
        pressure_set_point_l3_unit.setId(generateViewId());

        pressure_stop_l3_value = constantPressureLayout.findViewById(R.id.stop_value);
        pressure_stop_l3_value.setId(generateViewId());

        pressure_stop_l3_value_unit = constantPressureLayout.findViewById(R.id.stop_value_unit);
        pressure_stop_l3_value_unit.setId(generateViewId());

        pressure_Ki_value_l3 = constantPressureLayout.findViewById(R.id.Ki_value);
        pressure_Ki_value_l3.setId(generateViewId());

        pressure_Kp_label_l3 = constantPressureLayout.findViewById(R.id.kp_label);
        pressure_Kp_label_l3.setId(generateViewId());

        pressure_Kp_value_l3 = constantPressureLayout.findViewById(R.id.Kp_value);
        pressure_Kp_value_l3.setId(generateViewId());

        pressure_advanced_arrow_l3 = constantPressureLayout.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l3.setId(generateViewId());


        // A negative set point displays as the literal "0.0" without going through output
        // formatting. The stored value is not changed.
        if(deviceSettings.getConstantSetPointValue()<0.0) {
            pressure_set_point_l3_value.setText("0.0");
        }
        else {
            pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE,
                    true, false));
        }
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);

        pressure_set_point_l3_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));


        // A negative stop value is handled the same way: it displays as "0.0" and the stored value
        // is left untouched.
        if(deviceSettings.getConstantMinStopValue()<0.0) {
            pressure_stop_l3_value.setText("0.0");
        }
        else {
            pressure_stop_l3_value.setText(
                    output.outputString(
                            deviceSettings.getConstantMinStopValue(),
                            Output.ValueType.PRESSURE_PRECISE, true, false
                    )
            );
        }
        pressure_stop_l3_value.invalidate();
        pressure_stop_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        pressure_stop_l3_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));


        pressure_Kp_value_l3.setText(deviceSettings.getPidKpValue()+"");
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        pressure_Ki_value_l3.setText(deviceSettings.getPidKiValue()+"");
        pressure_Ki_value_l3.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);


        // The Kp row starts collapsed only when Kp equals exactly 1.0f. Any other Kp opens the
        // screen with the row expanded.
        if(deviceSettings.getPidKpValue() == 1.0f) {
            pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l3.setVisibility(View.GONE);
            pressure_Kp_value_l3.setVisibility(View.GONE);
        }
        else {
            pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l3.setVisibility(View.VISIBLE);
            pressure_Kp_value_l3.setVisibility(View.VISIBLE);
        }


        // isShown() also returns false while an ancestor is hidden, so a click in that state makes
        // the row visible and switches the arrow to expand_less.
        pressure_advanced_arrow_l3.setOnClickListener(v -> {
            if(pressure_Kp_value_l3.isShown()) {
                pressure_Kp_label_l3.setVisibility(View.GONE);
                pressure_Kp_value_l3.setVisibility(View.GONE);
                pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_more);
            }
            else {
                pressure_Kp_label_l3.setVisibility(View.VISIBLE);
                pressure_Kp_value_l3.setVisibility(View.VISIBLE);
                pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_less);
            }
        });

    }

    /**
     * Binds the level switch block with WATER_LEVEL formatting. It follows the same steps as the
     * pressure block, except that limit2 is derived from the displayed limit1 text.
     */
    private void initiateLevelControlLayout_l1() {

        View levelControlLayout = findViewById(R.id.level_switch_control_1);

        level_l1_on_off_hint_layout = levelControlLayout.findViewById(R.id.level_on_off_hint_layout);
        level_l1_on_off_hint_layout.setId(generateViewId());

        level_limit_l1_1_layout = levelControlLayout.findViewById(R.id.level_limit1_layout);
        level_limit_l1_1_layout.setId(generateViewId());

        level_limit_l1_2_layout = levelControlLayout.findViewById(R.id.level_limit2_layout);
        level_limit_l1_2_layout.setId(generateViewId());


        level_limit_l1_1_button = levelControlLayout.findViewById(R.id.level_limit1_button);
        level_limit_l1_1_button.setId(generateViewId());

        level_limit_l1_2_button = levelControlLayout.findViewById(R.id.level_limit2_button);
        level_limit_l1_2_button.setId(generateViewId());

        level_limit_l1_1_value = levelControlLayout.findViewById(R.id.level_limit1_value);
        level_limit_l1_1_value.setId(generateViewId());

        level_limit_l1_2_value = levelControlLayout.findViewById(R.id.level_limit2_value);
        level_limit_l1_2_value.setId(generateViewId());

        level_limit_l1_1_unit = levelControlLayout.findViewById(R.id.level_limit1_unit);
        level_limit_l1_1_unit.setId(generateViewId());

        level_limit_l1_2_unit = levelControlLayout.findViewById(R.id.level_limit2_unit);
        level_limit_l1_2_unit.setId(generateViewId());

        // This level block reads and writes the same DeviceSettings fields as the pressure block:
        // the limit values, the switch flag and the delay. Both blocks therefore show and change
        // one shared configuration. Only the value type and the maxLevelInput fallback differ.
        if(deviceSettings.getPressureInputControl1Value1() < 0.0) {
            // negative value: fall back to the maximum level input
            level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }
        else {
            // no updates, show the regular value
            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true,
                    false));
        }
        level_limit_l1_1_value.invalidate();
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);

        level_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if(deviceSettings.getPressureInputControl1Value2() < 0.0) {
            level_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        }
        else {
            level_limit_l1_2_value.setText(
                    output.outputString(
                            deviceSettings.getPressureInputControl1Value2(),
                            Output.ValueType.WATER_LEVEL,
                            true,
                            false
                    )
            );
        }
        level_limit_l1_2_value.invalidate();
        level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);

        level_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));


        if(deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));


            // recompute limit2 below limit1 if limit1 < limit2
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Unlike the pressure branch, this derives limit2 from the limit1 text set above,
                // in display units, so that text must be filled first. In "above" mode with limit1
                // shown as 10.0, it gives 10.0 - max(0.5, 2.0) = 8.0, clamped to 0..maxLevelInput.
                // With 1.0 it gives 1.0 - 0.5 = 0.5.
                level_limit_l1_2_value.setText(output.outputString(output.convertValue(
                        Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5,
                                0.2*Double.parseDouble(level_limit_l1_1_value.getText().toString())), 0.0), maxLevelInput),
                        Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                // The stored limit2 is taken by re-parsing the text just written, so the saved
                // value follows what is displayed after formatting and conversion.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true));
            }

        }
        else {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

            // recompute limit2 above limit1 if limit1 > limit2
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // In "below" mode limit2 is moved above limit1 by the same gap, also from the
                // displayed limit1 text. A limit1 of 10.0 gives 12.0, and 1.0 gives 1.5.
                level_limit_l1_2_value.setText(output.outputString(output.convertValue(
                        Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5,
                                0.2*Double.parseDouble(level_limit_l1_1_value.getText().toString())), 0.0), maxLevelInput),
                        Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true));

            }
        }

        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l1_layout = levelControlLayout.findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());

        level_control_delay_l1_value = levelControlLayout.findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());

        if(deviceSettings.getPressureControl1Delay() < 0) {
            // negative delay is shown as 0
            level_control_delay_l1_value.setText("0");
        }
        else if(deviceSettings.getPressureControl1Delay() > 255) {
            // we have an upper limit of 255
            level_control_delay_l1_value.setText("255");
        }
        else {
            level_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l1_value.invalidate();

        // Same focus-loss rule as the pressure delay: empty becomes 0 and anything above 255
        // becomes 255. The result is then written to the shared pressure control delay.
        level_control_delay_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(level_control_delay_l1_value.getText().length() <= 0) {
                    level_control_delay_l1_value.setText("0");
                }
                if(Integer.parseInt(level_control_delay_l1_value.getText().toString()) > 255) {
                    level_control_delay_l1_value.setText("255");
                }

                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l1_value.getText().toString()));
            }
        });
    }
}
