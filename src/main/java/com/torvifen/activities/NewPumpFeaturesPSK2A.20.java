package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Screen for the level switch controls. Three copies of the same included layout each hold two
 * level limits, each with a direction button, a value field and a unit label, plus a delay field
 * in the range 0 to 255.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private LinearLayout level_limit_l1_1_layout;
    private Button level_limit_l1_1_button;
    private EditText level_limit_l1_1_value;
    private TextView level_limit_l1_1_unit;

    private LinearLayout level_limit_l1_2_layout;
    private Button level_limit_l1_2_button;
    private EditText level_limit_l1_2_value;
    private TextView level_limit_l1_2_unit;

    private LinearLayout level_limit_l2_1_layout;
    private Button level_limit_l2_1_button;
    private EditText level_limit_l2_1_value;
    private TextView level_limit_l2_1_unit;

    private LinearLayout level_limit_l2_2_layout;
    private Button level_limit_l2_2_button;
    private EditText level_limit_l2_2_value;
    private TextView level_limit_l2_2_unit;

    private LinearLayout level_limit_l3_1_layout;
    private Button level_limit_l3_1_button;
    private EditText level_limit_l3_1_value;
    private TextView level_limit_l3_1_unit;

    private LinearLayout level_limit_l3_2_layout;
    private Button level_limit_l3_2_button;
    private EditText level_limit_l3_2_value;
    private TextView level_limit_l3_2_unit;

    private LinearLayout level_control_delay_l1_layout;
    private EditText level_control_delay_l1_value;

    private LinearLayout level_control_delay_l2_layout;
    private EditText level_control_delay_l2_value;

    private LinearLayout level_control_delay_l3_layout;
    private EditText level_control_delay_l3_value;

    private DeviceSettings deviceSettings;
    private Output output;
    private double maxLevelInput = 6553.5;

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
                // Integer.parseInt throws if the text is not a plain int, for example when the
                // digits exceed the int range.
                if (Integer.parseInt(level_control_delay_l1_value.getText().toString()) > 255) {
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
                if (Integer.parseInt(level_control_delay_l2_value.getText().toString()) > 255) {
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
                if (Integer.parseInt(level_control_delay_l3_value.getText().toString()) > 255) {
                    level_control_delay_l3_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));
            }
        });
    }
}
