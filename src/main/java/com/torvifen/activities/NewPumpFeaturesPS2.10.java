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
 * Settings screen for level switch controls. Each of the three control blocks inflates the same
 * child layout, which offers two level limits with above/below labels and a switching delay. Edits
 * are written straight into deviceSettings.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private DeviceSettings deviceSettings;
    private Output output;
    /**
     * Both listeners are shared by the matching limit field of every block. They must be assigned
     * before the initiate methods run, because setOnFocusChangeListener with null leaves a field
     * without a listener.
     */
    View.OnFocusChangeListener levelLimit1OnFocusChangeListener;
    View.OnFocusChangeListener levelLimit2OnFocusChangeListener;
    /**
     * One listener serves all six limit buttons. Their layout ids are replaced with generated
     * ones, so it cannot tell them apart by R.id.level_limit1_button or R.id.level_limit2_button.
     */
    private final View.OnClickListener levelLimitClickListener;

    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private Button level_limit_l1_1_button;
    private Button level_limit_l1_2_button;
    private EditText level_limit_l1_1_value;
    private EditText level_limit_l1_2_value;
    private TextView level_limit_l1_1_unit;
    private TextView level_limit_l1_2_unit;
    private LinearLayout level_control_delay_l1_layout;
    private EditText level_control_delay_l1_value;

    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l2_2_layout;
    private Button level_limit_l2_1_button;
    private Button level_limit_l2_2_button;
    private EditText level_limit_l2_1_value;
    private EditText level_limit_l2_2_value;
    private TextView level_limit_l2_1_unit;
    private TextView level_limit_l2_2_unit;
    private LinearLayout level_control_delay_l2_layout;
    private EditText level_control_delay_l2_value;

    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l3_2_layout;
    private Button level_limit_l3_1_button;
    private Button level_limit_l3_2_button;
    private EditText level_limit_l3_1_value;
    private EditText level_limit_l3_2_value;
    private TextView level_limit_l3_1_unit;
    private TextView level_limit_l3_2_unit;
    private LinearLayout level_control_delay_l3_layout;
    private EditText level_control_delay_l3_value;

    /**
     * Binds block 1. deviceSettings and output must be set beforehand. Every lookup goes through
     * the block's root view because the three blocks share child ids.
     */
    private void initiateLevelControlLayout_l1() {
        View view = findViewById(R.id.level_switch_control_1);

        level_limit_l1_1_layout = view.findViewById(R.id.level_limit1_layout);
        // Each child gets a fresh id right after lookup. Because the three blocks share ids, an
        // activity-wide findViewById or the saved EditText state would otherwise hit or restore
        // the wrong block. The lookup has to come first, since after renaming the R.id no longer
        // matches.
        level_limit_l1_1_layout.setId(generateViewId());
        level_limit_l1_2_layout = view.findViewById(R.id.level_limit2_layout);
        level_limit_l1_2_layout.setId(generateViewId());
        level_limit_l1_1_button = view.findViewById(R.id.level_limit1_button);
        level_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_1_button);
        level_limit_l1_2_button = view.findViewById(R.id.level_limit2_button);
        level_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_2_button);

        level_limit_l1_1_value = view.findViewById(R.id.level_limit1_value);
        level_limit_l1_1_value.setId(generateViewId());
        level_limit_l1_2_value = view.findViewById(R.id.level_limit2_value);
        level_limit_l1_2_value.setId(generateViewId());
        level_limit_l1_1_unit = view.findViewById(R.id.level_limit1_unit);
        level_limit_l1_1_unit.setId(generateViewId());
        level_limit_l1_2_unit = view.findViewById(R.id.level_limit2_unit);
        level_limit_l1_2_unit.setId(generateViewId());

        // A negative stored limit counts as unset. Limit 1 then shows 6553.5, the same ceiling
        // used when limit 2 is moved, and limit 2 shows 1.5.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l1_1_value.setText(output.outputString(6553.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_1_value.invalidate();
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        // The unit label comes from the same WATER_LEVEL formatting as the values, so it follows
        // the same unit setting.
        level_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_2_value.invalidate();
        level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // Move limit 2 to the proper side of limit 1 (by at least 0.5 or 20 %) when they are in the wrong order
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // With the flag set, limit 1 is the "above" level and limit 2 the "below" one; without
            // it the roles swap. Limit 2 must lie on its labelled side of limit 1, and equal
            // values are left alone.
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // The new limit 2 is computed from the text shown for limit 1, kept within 0 to
                // 6553.5. Example: limit 1 "10.0" gives 10.0 - max(0.5, 2.0) = 8.0. Limit 1 "1.0"
                // gives 1.0 - 0.5 = 0.5, and limit 1 "0.3" gives -0.2, raised to 0.0.
                level_limit_l1_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l1_1_value.getText().toString()) -
                                Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l1_1_value.getText().toString())))), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL, true, false));
                // The corrected value is read back from the field rather than taken from the
                // computed number, so what is stored matches the formatted text.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Mirror of the "above" case. Limit 1 "10.0" gives 10.0 + 2.0 = 12.0, limit 1
                // "1.0" gives 1.5, and results beyond 6553.5 are capped there.
                level_limit_l1_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l1_1_value.getText().toString()) +
                                Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l1_1_value.getText().toString())))), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l1_layout = view.findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());
        level_control_delay_l1_value = view.findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());

        // The delay field accepts 0 to 255, and stored values outside that range are shown
        // clamped. deviceSettings itself only changes once the field loses focus.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l1_value.setText(String.valueOf(0));
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l1_value.setText(String.valueOf(255));
        } else {
            level_control_delay_l1_value.setText(String.valueOf(deviceSettings.getPressureControl1Delay()));
        }
        level_control_delay_l1_value.invalidate();
        level_control_delay_l1_value.setOnFocusChangeListener((view1, b) -> {
            // Runs only when focus leaves the field. An empty field becomes 0 and anything above
            // 255 becomes 255 before the value is stored, so parseInt never sees an empty string.
            if (!b) {
                if (!(level_control_delay_l1_value.getText().length() > 0)) {
                    level_control_delay_l1_value.setText(String.valueOf(0));
                }
                if (Integer.parseInt(level_control_delay_l1_value.getText().toString()) > 255) {
                    level_control_delay_l1_value.setText(String.valueOf(255));
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l1_value.getText().toString()));
            }
        });
    }

    /**
     * Binds block 2 with the same steps, defaults and rules as block 1, but against the Control2
     * limits, flag and delay in deviceSettings.
     */
    private void initiateLevelControlLayout_l2() {
        View view = findViewById(R.id.level_switch_control_2);

        level_limit_l2_1_layout = view.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());
        level_limit_l2_2_layout = view.findViewById(R.id.level_limit2_layout);
        level_limit_l2_2_layout.setId(generateViewId());
        level_limit_l2_1_button = view.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_1_button);
        level_limit_l2_2_button = view.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_2_button);

        level_limit_l2_1_value = view.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());
        level_limit_l2_2_value = view.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());
        level_limit_l2_1_unit = view.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());
        level_limit_l2_2_unit = view.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        if (deviceSettings.getPressureInputControl2Value1() < 0) {
            level_limit_l2_1_value.setText(output.outputString(6553.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_1_value.invalidate();
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl2Value2() < 0) {
            level_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // Move limit 2 to the proper side of limit 1 (by at least 0.5 or 20 %) when they are in the wrong order
        if (deviceSettings.isPressureSwitchControl2Flag()) {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            // Same reordering rule as block 1. With the flag set, limit 2 must not exceed limit 1;
            // otherwise it is moved to limit 1 minus max(0.5, 20 % of limit 1), never below 0.
            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                level_limit_l2_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l2_1_value.getText().toString()) -
                                Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l2_1_value.getText().toString())))), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            // Without the flag, limit 2 must not be below limit 1; otherwise it is moved to limit
            // 1 plus max(0.5, 20 % of limit 1), never above 6553.5.
            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                level_limit_l2_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l2_1_value.getText().toString()) +
                                Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l2_1_value.getText().toString())))), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l2_layout = view.findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());
        level_control_delay_l2_value = view.findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        if (deviceSettings.getPressureControl2Delay() < 0) {
            level_control_delay_l2_value.setText(String.valueOf(0));
        } else if (deviceSettings.getPressureControl2Delay() > 255) {
            level_control_delay_l2_value.setText(String.valueOf(255));
        } else {
            level_control_delay_l2_value.setText(String.valueOf(deviceSettings.getPressureControl2Delay()));
        }
        level_control_delay_l2_value.invalidate();
        // As in block 1, empty input becomes 0 and values above 255 become 255 before the Control2
        // delay is stored.
        level_control_delay_l2_value.setOnFocusChangeListener((view12, b) -> {
            if (!b) {
                if (!(level_control_delay_l2_value.getText().length() > 0)) {
                    level_control_delay_l2_value.setText(String.valueOf(0));
                }
                if (Integer.parseInt(level_control_delay_l2_value.getText().toString()) > 255) {
                    level_control_delay_l2_value.setText(String.valueOf(255));
                }
                deviceSettings.setPressureControl2Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));
            }
        });
    }

    /**
     * Binds block 3 with the same steps, defaults, reordering and 0 to 255 delay rule as the other
     * blocks.
     */
    private void initiateLevelControlLayout_l3() {
        View view = findViewById(R.id.level_switch_control_3);

        level_limit_l3_1_layout = view.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());
        level_limit_l3_2_layout = view.findViewById(R.id.level_limit2_layout);
        level_limit_l3_2_layout.setId(generateViewId());
        level_limit_l3_1_button = view.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_1_button);
        level_limit_l3_2_button = view.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_2_button);

        level_limit_l3_1_value = view.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());
        level_limit_l3_2_value = view.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());
        level_limit_l3_1_unit = view.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());
        level_limit_l3_2_unit = view.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l3_1_value.setText(output.outputString(6553.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_1_value.invalidate();
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // Move limit 2 to the proper side of limit 1 (by at least 0.5 or 20 %) when they are in the wrong order
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l3_1_value.getText().toString()) -
                                Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l3_1_value.getText().toString())))), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l3_1_value.getText().toString()) +
                                Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l3_1_value.getText().toString())))), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l3_layout = view.findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());
        level_control_delay_l3_value = view.findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l3_value.setText(String.valueOf(0));
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l3_value.setText(String.valueOf(255));
        } else {
            level_control_delay_l3_value.setText(String.valueOf(deviceSettings.getPressureControl1Delay()));
        }
        level_control_delay_l3_value.invalidate();
        level_control_delay_l3_value.setOnFocusChangeListener((view13, b) -> {
            if (!b) {
                if (!(level_control_delay_l3_value.getText().length() > 0)) {
                    level_control_delay_l3_value.setText(String.valueOf(0));
                }
                if (Integer.parseInt(level_control_delay_l3_value.getText().toString()) > 255) {
                    level_control_delay_l3_value.setText(String.valueOf(255));
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));
            }
        });
    }

}
