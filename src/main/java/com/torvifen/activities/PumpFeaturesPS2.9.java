package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG;

    private LinearLayout level_input_source_layout;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private CheckBox level_checkbox;

    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;

    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l2_2_layout;
    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l3_2_layout;

    private ImageView help_level_input_source_1;
    private ImageView help_level_input_source_2;
    private ImageView help_level_input_source_combine;

    private LinearLayout level_l1_on_off_hint_layout;
    private LinearLayout level_l2_on_off_hint_layout;
    private LinearLayout level_l3_on_off_hint_layout;

    private DeviceSettings deviceSettings;
    private Output output;

    /**
     * This is 1 after a load with no sensor present, and 0 after a load that found an active rule.
     */
    private int levelMsg = 0;
    /**
     * This is the code used for a newly chosen sensor combination, from the range 3 to 5.
     */
    private int combinationSourceType = 3;

    /**
     * This is the upper clamp for pressure limits, compared after convertValue.
     */
    private double maxPressureInput = 655.35;
    /**
     * This is the upper clamp for level limits, compared after convertValue.
     */
    private double maxLevelInput = 6553.5;

    private void pressureLimit2ClickSubListener(EditText limit2, TextView warning1, TextView warning2) {

        // Double.parseDouble throws on empty text, so an empty field is first refilled with the
        // stored value. After that, the two bounds are checked in order.
        if (limit2.getText().length() <= 0) {
            limit2.setText(
                    output.outputString(deviceSettings.getPressureInputControl1Value2(),
                            Output.ValueType.PRESSURE_PRECISE, true, false)
            );
        }

        // The bounds are checked on the converted value, which is in the stored unit. The field
        // then shows the bound converted back for display.
        if (output.convertValue(Double.parseDouble(limit2.getText().toString()),
                Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            limit2.setText(
                    output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false)
            );
        }

        if (output.convertValue(Double.parseDouble(limit2.getText().toString()),
                Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            limit2.setText(
                    output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false)
            );
        }

        deviceSettings.setPressureInputControl1Value2(
                output.convertValue(Double.parseDouble(limit2.getText().toString()),
                        Output.ValueType.PRESSURE_PRECISE, true)
        );

        // Both warning fields are reset to the zero value each time the limit is accepted.
        warning1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        warning2.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // When the switch flag is set, limit 2 must stay below limit 1. When it is clear, limit 2
        // must stay above limit 1. Only a value on the wrong side is replaced with one derived
        // from limit 1.
        if (deviceSettings.isPressureSwitchControl1Flag()) {

            if (deviceSettings.getPressureInputControl1Value1() <
                    deviceSettings.getPressureInputControl1Value2()) {
                // The bound for limit 2 is limit 1 minus a gap of max(0.5, 20% of limit 1),
                // clamped to the range 0 to maxPressureInput. For example, a limit 1 of 10 gives a
                // gap of 2 and a limit 2 of 8, and a limit 1 of 1 gives a gap of 0.5 and a limit 2
                // of 0.5.
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(
                                Math.min(Math.max(
                                        deviceSettings.getPressureInputControl1Value1() -
                                                Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true)
                );
                limit2.setText(
                        output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.PRESSURE_PRECISE, true, false)
                );
            }

        } else {

            if (deviceSettings.getPressureInputControl1Value1() >
                    deviceSettings.getPressureInputControl1Value2()) {
                // This is the mirror of the rule above. With a limit 1 of 10 the result is 12, and
                // with a limit 1 of 1 it is 1.5, capped at maxPressureInput.
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(
                                Math.min(Math.max(
                                        deviceSettings.getPressureInputControl1Value1() +
                                                Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true)
                );
                limit2.setText(
                        output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.PRESSURE_PRECISE, true, false)
                );
            }
        }
    }

    /* 根据wlm的连接情况加载Level的规则相关数据 */
    private void loadControlByWlm() {

        /* 标记 */
        boolean isLevelControlLoader = false;
        // These flags tell whether sensor 1 and sensor 2 are connected. They drive the clickable,
        // enabled and checked states below.
        boolean pressure1Exist = deviceSettings.isPressureWLMFlag();
        boolean pressure2Exist = deviceSettings.isPressureWLMFlag2();

        /* L1 & L2 & L3 */
        // - 按钮是否可点击
        if (pressure1Exist) {
            level_input_source_1.setClickable(true);
            isLevelControlLoader = true;
        } else {
            level_input_source_1.setClickable(false);
        }
        if (pressure2Exist) {
            level_input_source_2.setClickable(true);
            isLevelControlLoader = true;
        } else {
            level_input_source_2.setClickable(false);
        }
        // The combination option needs both sensors.
        if (pressure1Exist && pressure2Exist) {
            isLevelControlLoader = true;
            level_input_source_combine.setClickable(true);
        } else {
            level_input_source_combine.setClickable(false);
        }

        // - 是否打开 Level Control
        if (isLevelControlLoader) {
            level_checkbox.setClickable(true);
        } else {
            level_checkbox.setClickable(false);
        }

        // - Level的控制是否激活
        boolean levelControlFlag = false;
        // Saved settings are restored only when at least one sensor is present and a level rule is
        // flagged on the device.
        if (level_checkbox.isClickable() && deviceSettings.isPressureInputControl1Flag()) {
            // 控制信号源: 1-压感1, 2-压感2, 3~5-传感器组合
            try {
                // Indexing values() and taking ordinal() gives back the stored code when it is in
                // range, so the cases match the raw codes: 1 is sensor 1, 2 is sensor 2, and 3 to
                // 5 are sensor combinations. A code outside the enum, negative or too large,
                // throws ArrayIndexOutOfBoundsException. That exception is caught below, so
                // levelControlFlag stays false and no source is checked.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal()) {
                    case 1:
                        if (pressure1Exist) {
                            levelControlFlag = true;
                            level_input_source_1.setChecked(true);
                            level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (pressure2Exist) {
                            levelControlFlag = true;
                            level_input_source_2.setChecked(true);
                            level_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if (pressure1Exist && pressure2Exist) {
                            levelControlFlag = true;
                            level_input_source_combine.setChecked(true);
                            // The loaded code, from 3 to 5, is kept so that a later re-check and
                            // reset use the same combination.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            level_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        /* Enable or disable level1 checkbox */
        if (pressure1Exist) {
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            // The listener is set after setChecked in the switch above, so restoring the saved
            // source does not pass through the listener attached here.
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }

        /* Enable or disable level2 checkbox */
        if (pressure2Exist) {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }
        if (pressure1Exist && pressure2Exist) {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);
        }

        /* Enable or disable level checkbox */
        if (levelControlFlag) {
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            // 复位标记
            levelMsg = 0;
            level_checkbox.setChecked(true);
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);
            level_input_source_layout.setVisibility(View.GONE);
            // The level checkbox is greyed out only when neither sensor is present. With a sensor
            // but no active rule, it stays usable but unchecked.
            if (!isLevelControlLoader) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                // 设置标记
                levelMsg = 1;
            }
        }
        // This listener is attached only after setChecked above. On the first load, the
        // programmatic check state therefore does not reach the handler. A listener left from an
        // earlier call would still receive it.
        level_checkbox.setOnCheckedChangeListener(levelCheckboxOnCheckedChangeListener);
    }

    private void levelControlTypeSelection(final int viewId) {
        // The list holds a single entry, so any tapped item arrives as which == 0.
        final String[] combinationTypes = {getString(R.string.feature_level_on_off)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feature_help_hint20));
        builder.setItems(combinationTypes, (dialog, which) -> {

            if (which == 0) {   // On-Off

                // Only one level rule can be active at a time. If one already exists, tapping
                // another source unchecks it and shows a hint instead of moving the rule.
                if (deviceSettings.isPressureInputControl1Flag()) {     // 已经有设定, 需要先解除

                    resetLevelControl(viewId);
                    BaseUtils.showToast(PumpFeaturesPS2.this,
                            getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);

                } else {

                    deviceSettings.setPressureInputControl1Flag(true);

                    if (viewId == R.id.level_input_source_1) {
                        deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                        level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                        level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l1_layout.setVisibility(View.VISIBLE);

                    } else if (viewId == R.id.level_input_source_2) {
                        deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
                        level_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                        level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l2_layout.setVisibility(View.VISIBLE);

                    } else if (viewId == R.id.level_input_source_combine) {
                        // A combination uses combinationSourceType. This is 3 unless a combination
                        // code was loaded from the device.
                        deviceSettings.setPressureControl1Source(combinationSourceType);
                        level_input_source_combine.setText(getString(R.string.feature_sensor_combination)
                                + getCombinationText());
                        level_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                        level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                    }

                }

            } else {

                resetLevelControl(viewId);

            }
        });
        // Dismissing the dialog without a choice unchecks the tapped source and hides its rows.
        builder.setOnCancelListener(dialogInterface ->
                resetLevelControl(viewId)
        );
        builder.show();
    }

    private void resetLevelControl(int viewId) {
        if (viewId == R.id.level_input_source_1) {
            level_input_source_1.setChecked(false);
            level_l1_on_off_hint_layout.setVisibility(View.GONE);
            level_limit_l1_1_layout.setVisibility(View.GONE);
            level_limit_l1_2_layout.setVisibility(View.GONE);
            level_control_delay_l1_layout.setVisibility(View.GONE);

            // The device source is cleared only when the unchecked box is the active source and
            // its sensor is present. Unchecking any other box only updates the view.
            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) &&
                    deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }

        } else if (viewId == R.id.level_input_source_2) {
            level_input_source_2.setChecked(false);
            level_l2_on_off_hint_layout.setVisibility(View.GONE);
            level_limit_l2_1_layout.setVisibility(View.GONE);
            level_limit_l2_2_layout.setVisibility(View.GONE);
            level_control_delay_l2_layout.setVisibility(View.GONE);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) &&
                    deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }

        } else if (viewId == R.id.level_input_source_combine) {
            level_input_source_combine.setChecked(false);
            // This drops the combination suffix that was appended when the box was checked.
            level_input_source_combine.setText(getString(R.string.feature_sensor_combination));
            level_l3_on_off_hint_layout.setVisibility(View.GONE);
            level_limit_l3_1_layout.setVisibility(View.GONE);
            level_limit_l3_2_layout.setVisibility(View.GONE);
            level_control_delay_l3_layout.setVisibility(View.GONE);

            // The combination is cleared only when its code is the active source and both sensors
            // are present.
            if (deviceSettings.getPressureControl1Source() == combinationSourceType &&
                    deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
        }
    }

    private void levelLimit1ClickSubListener(EditText limit1, EditText limit2,
                                             TextView warning1, TextView warning2) {

        // An empty field is restored from the stored limit 1 before parsing, which would otherwise
        // throw.
        if (limit1.getText().length() <= 0) {
            limit1.setText(
                    output.outputString(deviceSettings.getPressureInputControl1Value1(),
                            Output.ValueType.WATER_LEVEL, true, false)
            );
        }

        if (output.convertValue(Double.parseDouble(limit1.getText().toString()),
                Output.ValueType.WATER_LEVEL, true) < 0.1) {
            limit1.setText(
                    output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false)
            );
        }

        if (output.convertValue(Double.parseDouble(limit1.getText().toString()),
                Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
            limit1.setText(
                    output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false)
            );
        }

        // Value 1 is stored before the ordering check below, so the comparison uses the new limit
        // 1 against the old limit 2.
        deviceSettings.setPressureInputControl1Value1(
                output.convertValue(Double.parseDouble(limit1.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true)
        );

        // Both warning fields are reset to the zero value each time limit 1 is accepted.
        warning1.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        warning2.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.isPressureSwitchControl1Flag()) {

            if (deviceSettings.getPressureInputControl1Value1() <
                    deviceSettings.getPressureInputControl1Value2()) {
                // Limit 2 is recomputed from limit 1's text as limit 1 minus max(0.5, 0.2 × limit
                // 1), clamped to the range 0 to maxLevelInput. Limit 2 is then read back from the
                // field, so the stored value matches what is shown.
                limit2.setText(
                        output.outputString(
                                output.convertValue(Math.min(Math.max(Double.parseDouble(limit1.getText().toString()) -
                                        Math.max(0.5, (0.2 * Double.parseDouble(limit1.getText().toString()))), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false)
                );
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Double.parseDouble(limit2.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true)
                );
            }

        } else {

            // With the switch flag clear, limit 2 is raised to limit 1 plus the same gap when it
            // is not above limit 1.
            if (deviceSettings.getPressureInputControl1Value1() >
                    deviceSettings.getPressureInputControl1Value2()) {
                limit2.setText(
                        output.outputString(
                                output.convertValue(Math.min(Math.max(Double.parseDouble(limit1.getText().toString()) +
                                        Math.max(0.5, (0.2 * Double.parseDouble(limit1.getText().toString()))), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false)
                );
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Double.parseDouble(limit2.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true)
                );
            }
        }
    }

    private void levelLimit2ClickSubListener(EditText limit1, EditText limit2,
                                             TextView warning1, TextView warning2) {

        // An empty field is restored from the stored limit 2 before parsing.
        if (limit2.getText().length() <= 0) {
            limit2.setText(
                    output.outputString(deviceSettings.getPressureInputControl1Value2(),
                            Output.ValueType.WATER_LEVEL, true, false)
            );
        }

        if (output.convertValue(Double.parseDouble(limit2.getText().toString()),
                Output.ValueType.WATER_LEVEL, true) < 0.1) {
            limit2.setText(
                    output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false)
            );
        }

        if (output.convertValue(Double.parseDouble(limit2.getText().toString()),
                Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
            limit2.setText(
                    output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false)
            );
        }

        deviceSettings.setPressureInputControl1Value2(
                output.convertValue(Double.parseDouble(limit2.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true)
        );

        // Both warning fields are reset to the zero value each time limit 2 is accepted.
        warning1.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        warning2.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.isPressureSwitchControl1Flag()) {

            if (deviceSettings.getPressureInputControl1Value1() <
                    deviceSettings.getPressureInputControl1Value2()) {
                // Here limit 2 has been entered by hand, but the replacement is still derived from
                // limit 1. For example, a limit 1 of 5 gives 4 when the switch flag is set and 6
                // when it is clear.
                limit2.setText(
                        output.outputString(
                                output.convertValue(Math.min(Math.max(Double.parseDouble(limit1.getText().toString()) -
                                        Math.max(0.5, (0.2 * Double.parseDouble(limit1.getText().toString()))), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false)
                );
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Double.parseDouble(limit2.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true)
                );
            }

        } else {

            // With the switch flag clear, a limit 2 that is not above limit 1 becomes limit 1 plus
            // max(0.5, 20% of limit 1).
            if (deviceSettings.getPressureInputControl1Value1() >
                    deviceSettings.getPressureInputControl1Value2()) {
                limit2.setText(
                        output.outputString(
                                output.convertValue(Math.min(Math.max(Double.parseDouble(limit1.getText().toString()) +
                                        Math.max(0.5, (0.2 * Double.parseDouble(limit1.getText().toString()))), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false)
                );
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Double.parseDouble(limit2.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true)
                );
            }
        }
    }
}
