package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Activity that fills two copies of the same level-switch sub-layout (level_switch_control_2 and
 * level_switch_control_3) with limits and a delay from deviceSettings, and writes user edits back.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Highest level accepted for a limit. It is also shown in limit 1 when no stored value exists
     * (a negative value).
     */
    private double maxLevelInput = 6553.5;

    private Output output;
    private DeviceSettings deviceSettings;


    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l2_2_layout;
    private Button level_limit_l2_1_button;
    private Button level_limit_l2_2_button;
    private EditText level_limit_l2_1_value;
    private EditText level_limit_l2_2_value;
    private TextView level_limit_l2_1_unit;
    private TextView level_limit_l2_2_unit;
    private LinearLayout level_l2_on_off_hint_layout;

    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l3_2_layout;
    private Button level_limit_l3_1_button;
    private Button level_limit_l3_2_button;
    private EditText level_limit_l3_1_value;
    private EditText level_limit_l3_2_value;
    private TextView level_limit_l3_1_unit;
    private TextView level_limit_l3_2_unit;
    private LinearLayout level_l3_on_off_hint_layout;

    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;
    private EditText level_control_delay_l2_value;
    private EditText level_control_delay_l3_value;


    // LEVEL CONTROL 2
    private void initiateLevelControlLayout_l2() {
        View level_l2_layout = findViewById(R.id.level_switch_control_2);

        // Both copies inflate children with the same resource ids. Each child is looked up inside
        // its own parent first and then given a new id, so the two copies do not share ids.
        level_l2_on_off_hint_layout = level_l2_layout.findViewById(R.id.level_on_off_hint_layout);
        level_l2_on_off_hint_layout.setId(generateViewId());

        // LIMITS ---------------------------------------------------
        level_limit_l2_1_layout = level_l2_layout.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());

        level_limit_l2_2_layout = level_l2_layout.findViewById(R.id.level_limit2_layout);
        level_limit_l2_2_layout.setId(generateViewId());

        level_limit_l2_1_button = level_l2_layout.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());

        level_limit_l2_2_button = level_l2_layout.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        level_limit_l2_1_value = level_l2_layout.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());

        level_limit_l2_2_value = level_l2_layout.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());

        level_limit_l2_1_unit = level_l2_layout.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());

        level_limit_l2_2_unit = level_l2_layout.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        // level switch ---------------------------------------------
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }

        level_limit_l2_1_value.invalidate();
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l2_1_unit.setText(output.outputString(0d, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l2_2_unit.setText(output.outputString(0d, Output.ValueType.WATER_LEVEL, false, true));

        // With the flag set, limit 1 is "above" and limit 2 "below", so limit 2 must not exceed
        // limit 1. Otherwise the roles and the required order are swapped.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            // Only a strictly reversed pair is repaired; equal limits are left as they are. The
            // repair uses the stored values for the comparison but the displayed limit 1 text for
            // the new value.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // New limit 2 = limit 1 minus the larger of 0.5 and 20 % of limit 1, floored at 0
                // and capped at maxLevelInput. Examples: 10 gives 8, 1 gives 0.5, 0.3 gives 0.
                level_limit_l2_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(
                                        Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5d, 0.2d * Double.parseDouble(level_limit_l2_1_value.getText().toString())), 0.0),
                                        maxLevelInput
                                ), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL,
                        true,
                        false));
                // The repaired limit 2 is read back from its field and stored, so the settings
                // match what is displayed.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // New limit 2 = limit 1 plus the larger of 0.5 and 20 % of limit 1, capped at
                // maxLevelInput. Examples: 10 gives 12, 1 gives 1.5, 6553.5 stays 6553.5.
                level_limit_l2_2_value.setText(
                        output.outputString(
                                output.convertValue(
                                        Math.min(
                                                Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5d, 0.2d * Double.parseDouble(level_limit_l2_1_value.getText().toString())), 0.0),
                                                maxLevelInput
                                        ), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL,
                                true,
                                false));
                // Stores the displayed, repaired limit 2, as in the other branch.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);


        level_control_delay_l2_layout = level_l2_layout.findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());
        level_control_delay_l2_value = level_l2_layout.findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        // The stored delay is clamped to 0..255 for display only; the stored value is not changed
        // here.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l2_value.setText("255");
        } else {
            level_control_delay_l2_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l2_value.invalidate();

        // The delay is committed when the field loses focus, not on every keystroke.
        level_control_delay_l2_value.setOnFocusChangeListener(((v, hasFocus) -> {
            if (!hasFocus) {
                // An empty field becomes "0" so the parse below has a number.
                if (level_control_delay_l2_value.getText().length() <= 0) {
                    level_control_delay_l2_value.setText("0");
                }
                // Values above 255 are cut to 255 before storing, keeping the same range as the
                // initial display.
                if (Integer.parseInt(level_control_delay_l2_value.getText().toString()) > 255) {
                    level_control_delay_l2_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));
            }
        }));

    }

    // LEVEL CONTROL 3
    private void initiateLevelControlLayout_l3() {
        View level_l3_layout = findViewById(R.id.level_switch_control_3);


        // Each child gets a new id after lookup, so it does not share ids with the level control 2
        // copy.
        level_l3_on_off_hint_layout = level_l3_layout.findViewById(R.id.level_on_off_hint_layout);
        level_l3_on_off_hint_layout.setId(generateViewId());

        // LIMITS ---------------------------------------------------
        level_limit_l3_1_layout = level_l3_layout.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());

        level_limit_l3_2_layout = level_l3_layout.findViewById(R.id.level_limit2_layout);
        level_limit_l3_2_layout.setId(generateViewId());

        level_limit_l3_1_button = level_l3_layout.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());

        level_limit_l3_2_button = level_l3_layout.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        level_limit_l3_1_value = level_l3_layout.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());

        level_limit_l3_2_value = level_l3_layout.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());

        level_limit_l3_1_unit = level_l3_layout.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());

        level_limit_l3_2_unit = level_l3_layout.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        // level switch ---------------------------------------------
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }

        level_limit_l3_1_value.invalidate();
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l3_1_unit.setText(output.outputString(0d, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l3_2_unit.setText(output.outputString(0d, Output.ValueType.WATER_LEVEL, false, true));

        // With the flag set, limit 1 is "above" and limit 2 must not exceed it. Otherwise limit 2
        // must not be below it.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Same derivation as for control 2: limit 1 minus max(0.5, 20 % of limit 1), kept
                // within 0..maxLevelInput. For example, 10 gives 8.
                level_limit_l3_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(
                                        Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5d, 0.2d * Double.parseDouble(level_limit_l3_1_value.getText().toString())), 0.0),
                                        maxLevelInput
                                ), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL,
                        true,
                        false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Limit 1 plus max(0.5, 20 % of limit 1), capped at maxLevelInput. For example, 10
                // gives 12.
                level_limit_l3_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(
                                        Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5d, 0.2d * Double.parseDouble(level_limit_l3_1_value.getText().toString())), 0.0),
                                        maxLevelInput
                                ), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL,
                        true,
                        false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);


        level_control_delay_l3_layout = level_l3_layout.findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());
        level_control_delay_l3_value = level_l3_layout.findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        // The delay is shown clamped to 0..255; the stored value is untouched until focus leaves
        // the field.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l3_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l3_value.setText("255");
        } else {
            level_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l3_value.invalidate();

        level_control_delay_l3_value.setOnFocusChangeListener(((v, hasFocus) -> {
            if (!hasFocus) {
                // An empty field becomes "0", and anything over 255 becomes 255, before the value
                // is stored.
                if (level_control_delay_l3_value.getText().length() <= 0) {
                    level_control_delay_l3_value.setText("0");
                }
                if (Integer.parseInt(level_control_delay_l3_value.getText().toString()) > 255) {
                    level_control_delay_l3_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));
            }
        }));
    }

}
