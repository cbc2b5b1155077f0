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
 * Screen for the two level switch controls (l2 and l3). Each is built from the same included
 * layout and both edit the same control-1 pressure settings in deviceSettings.
 */
public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private DeviceSettings deviceSettings;

    // Level Control Layout l2
    private LinearLayout level_l2_on_off_hint_layout;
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

    // Level Control Layout l3
    private LinearLayout level_l3_on_off_hint_layout;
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

    private Output output;

    /**
     * 65535 / 10.0 gives 6553.5. This is shown when stored limit 1 is negative, and it caps any
     * derived limit 2.
     */
    private double maxLevelInput = 65535 / 10.0d;

    /**
     * Binds the views of the level_switch_control_2 block, fills them from deviceSettings and
     * attaches the listeners. deviceSettings and output must be set before this runs.
     */
    private void initiateLevelControlLayout_l2() {
        final View level_switch_control = findViewById(R.id.level_switch_control_2);

        // level limit layout l2
        level_l2_on_off_hint_layout = level_switch_control.findViewById(R.id.level_on_off_hint_layout);
        // Both switch blocks hold children with the same resource ids. Each child is looked up
        // inside its own block first, then given a fresh id, so the l2 and l3 views never share an
        // id.
        level_l2_on_off_hint_layout.setId(generateViewId());

        level_limit_l2_1_layout = level_switch_control.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());

        level_limit_l2_2_layout = level_switch_control.findViewById(R.id.level_limit2_layout);
        level_limit_l2_2_layout.setId(generateViewId());

        level_limit_l2_1_button = level_switch_control.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_1_button);

        level_limit_l2_2_button = level_switch_control.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_2_button);

        level_limit_l2_1_value = level_switch_control.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());

        level_limit_l2_2_value = level_switch_control.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());

        level_limit_l2_1_unit = level_switch_control.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());

        level_limit_l2_2_unit = level_switch_control.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        // A negative stored limit 1 shows as maxLevelInput (6553.5) instead of the raw number.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_1_value.invalidate();
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);

        level_limit_l2_1_unit.setText(output.outputString(0.0d, Output.ValueType.WATER_LEVEL, false, true));

        // A negative stored limit 2 shows as 1.5.
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);

        level_limit_l2_2_unit.setText(output.outputString(0.0d, Output.ValueType.WATER_LEVEL, false, true));

        // When the flag is set, limit 1 is the upper switch point ("above") and limit 2 the lower
        // one ("below"). Otherwise the roles are swapped.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // Pressure minimum
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            // In this mode limit 2 must lie below limit 1. When the stored values are the other
            // way round, limit 2 is rebuilt from the displayed limit 1 and written back to
            // deviceSettings.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Limit 2 = limit 1 minus the larger of 0.5 and 20 % of limit 1, kept within
                // 0..6553.5. For example, 10 gives 8, 1 gives 0.5, and 0.3 gives 0.
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l2_1_value.getText().toString())), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                // The stored value is parsed back from the text just set, so it matches what the
                // field shows.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }

        } else {
            // Pressure maximum
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            // In this mode limit 2 must lie above limit 1. When stored limit 1 is higher, limit 2
            // is rebuilt and written back.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Limit 2 = limit 1 plus the larger of 0.5 and 20 % of limit 1, capped at 6553.5.
                // For example, 10 gives 12, 1 gives 1.5, and 6000 gives 6553.5.
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l2_1_value.getText().toString())), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

        // delay layout l2
        level_control_delay_l2_layout = level_switch_control.findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());

        level_control_delay_l2_value = level_switch_control.findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        // The stored delay is shown clamped to 0..255. The stored value itself is not changed
        // here.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l2_value.setText("255");
        } else {
            level_control_delay_l2_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }
        level_control_delay_l2_value.invalidate();
        level_control_delay_l2_value.setOnFocusChangeListener((view, b) -> {
            // The delay is only checked and stored when the field loses focus. An empty field
            // becomes 0 and anything above 255 becomes 255 before it is saved.
            if (!b) {
                if (level_control_delay_l2_value.getText().length() <= 0) {
                    level_control_delay_l2_value.setText("0");
                }
                if (Integer.parseInt(level_control_delay_l2_value.getText().toString()) > 255) {
                    level_control_delay_l2_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));

            }
        });
    }

    /**
     * Same setup as initiateLevelControlLayout_l2 for the level_switch_control_3 block. It reads
     * and writes the same control-1 values and delay, so changing either block overwrites the
     * setting the other one shows.
     */
    private void initiateLevelControlLayout_l3() {
        final View level_switch_control = findViewById(R.id.level_switch_control_3);

        // level limit layout l3
        level_l3_on_off_hint_layout = level_switch_control.findViewById(R.id.level_on_off_hint_layout);
        // Fresh ids keep these views apart from the l2 views that share the same layout ids.
        level_l3_on_off_hint_layout.setId(generateViewId());

        level_limit_l3_1_layout = level_switch_control.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());

        level_limit_l3_2_layout = level_switch_control.findViewById(R.id.level_limit2_layout);
        level_limit_l3_2_layout.setId(generateViewId());

        level_limit_l3_1_button = level_switch_control.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_1_button);

        level_limit_l3_2_button = level_switch_control.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_2_button);

        level_limit_l3_1_value = level_switch_control.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());

        level_limit_l3_2_value = level_switch_control.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());

        level_limit_l3_1_unit = level_switch_control.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());

        level_limit_l3_2_unit = level_switch_control.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_1_value.invalidate();
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);

        level_limit_l3_1_unit.setText(output.outputString(0.0d, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);

        level_limit_l3_2_unit.setText(output.outputString(0.0d, Output.ValueType.WATER_LEVEL, false, true));

        // Flag set: limit 1 is "above" and limit 2 is "below". Otherwise the labels are swapped.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // Pressure minimum
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Limit 2 = limit 1 minus the larger of 0.5 and 20 % of limit 1, kept within
                // 0..6553.5. For example, 10 gives 8.
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l3_1_value.getText().toString())), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }

        } else {
            // Pressure maximum
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Limit 2 = limit 1 plus the larger of 0.5 and 20 % of limit 1, capped at 6553.5.
                // For example, 10 gives 12.
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l3_1_value.getText().toString())), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);

        // delay layout l3
        level_control_delay_l3_layout = level_switch_control.findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());

        level_control_delay_l3_value = level_switch_control.findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        // Shown clamped to 0..255. The stored delay is untouched until focus leaves the field.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l3_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l3_value.setText("255");
        } else {
            level_control_delay_l3_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }
        level_control_delay_l3_value.invalidate();
        level_control_delay_l3_value.setOnFocusChangeListener((view, b) -> {
            // On focus loss an empty field becomes 0 and values over 255 become 255. The result is
            // then stored as the shared control-1 delay.
            if (!b) {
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
