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
 * This screen builds the L3 pressure switch and constant pressure sections and the L1 level switch
 * section from one DeviceSettings object. It pushes edits back into that object when a field loses
 * focus.
 */
public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     *
     * L3
     *
     */
    private LinearLayout pressure_l3_on_off_hint_layout;
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;
    private Button pressure_limit_l3_1_button;
    private Button pressure_limit_l3_2_button;
    private EditText pressure_limit_l3_1_value;
    private TextView pressure_limit_l3_1_unit;
    private EditText pressure_limit_l3_2_value;
    private TextView pressure_limit_l3_2_unit;
    private LinearLayout pressure_control_delay_l3_layout;
    private EditText pressure_control_delay_l3_value;

    private LinearLayout constant_pressure_l3_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;
    private LinearLayout constant_pressure_control_l3_layout;
    private LinearLayout pressure_stop_value_l3_layout;
    private EditText pressure_set_point_l3_value;
    private TextView pressure_set_point_l3_unit;
    private EditText pressure_stop_l3_value;
    private TextView pressure_stop_l3_value_unit;
    private EditText pressure_Ki_value_l3;
    private TextView pressure_Kp_label_l3;
    private EditText pressure_Kp_value_l3;
    private ImageView pressure_advanced_arrow_l3;

    private DeviceSettings deviceSettings;

    private Output output;

    // Upper bounds for the limit inputs
    private double maxPressureInput = 655.35;
    private double maxLevelInput = 6553.5;

    /*

    L1

    */
    private LinearLayout level_l1_on_off_hint_layout;
    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private Button level_limit_l1_1_button;
    private Button level_limit_l1_2_button;
    private TextView level_limit_l1_1_unit;
    private EditText  level_limit_l1_1_value;
    private EditText  level_limit_l1_2_value;
    private TextView  level_limit_l1_2_unit;
    private LinearLayout level_control_delay_l1_layout;
    private EditText level_control_delay_l1_value;

    private void initiatePressureControlLayout_l3(){
        View pressureSwitchControlLayout = findViewById(R.id.pressure_switch_control_3);
        // Each view is looked up inside its container first and only then given a generated id.
        // After setId the resource id no longer finds the view, so this order matters. Searching
        // within the container keeps views with the same resource ids elsewhere on the screen from
        // being picked up.
        pressure_l3_on_off_hint_layout = pressureSwitchControlLayout.findViewById(R.id.pressure_on_off_hint_layout);
        pressure_l3_on_off_hint_layout.setId(generateViewId());
        pressure_limit_l3_1_layout = pressureSwitchControlLayout.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l3_1_layout.setId(generateViewId());
        pressure_limit_l3_2_layout = pressureSwitchControlLayout.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l3_2_layout.setId(generateViewId());

        pressure_limit_l3_1_button = pressureSwitchControlLayout.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_1_button);
        pressure_limit_l3_2_button = pressureSwitchControlLayout.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_2_button);

        pressure_limit_l3_1_value = pressureSwitchControlLayout.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l3_1_value.setId(generateViewId());
        pressure_limit_l3_2_value = pressureSwitchControlLayout.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l3_2_value.setId(generateViewId());
        pressure_limit_l3_1_unit = pressureSwitchControlLayout.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l3_1_unit.setId(generateViewId());
        pressure_limit_l3_2_unit = pressureSwitchControlLayout.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l3_2_unit.setId(generateViewId());

        // A negative stored limit counts as unset. Limit 1 then shows maxPressureInput and limit 2
        // shows 1.5. The order check below still compares the raw stored values, not the shown
        // ones.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        // The unit label comes from the same formatter and value type as the value field, so the
        // label and the number follow the same unit choice.
        pressure_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if(deviceSettings.isPressureSwitchControl1Flag()){
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            // With the flag set, limit 1 is the "above" limit and limit 2 the "below" one, so
            // limit 2 must not exceed limit 1; equal limits are left alone. A larger limit 2 is
            // rebuilt as limit 1 minus the larger of 0.5 and 20 % of limit 1. The result is kept
            // within 0 and maxPressureInput and passed through output.convertValue before it is
            // stored. Example: limit 1 = 10 gives 10 - 2 = 8; limit 1 = 1 gives 1 - 0.5 = 0.5;
            // limit 1 = 0.3 gives -0.2, raised to 0.
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                deviceSettings.setPressureInputControl1Value2(output.convertValue( Math.min(Math.max((deviceSettings.getPressureInputControl1Value1()
                        -Math.max(0.5, (0.2*deviceSettings.getPressureInputControl1Value1()))), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            // Mirror case: limit 1 is "below" and limit 2 "above", so limit 2 must not be under
            // limit 1. A smaller limit 2 becomes limit 1 plus the larger of 0.5 and 20 % of limit
            // 1, capped at maxPressureInput. Example: 10 gives 12, 1 gives 1.5, and 600 gives 720,
            // which is capped to 655.35.
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                deviceSettings.setPressureInputControl1Value2(output.convertValue( Math.min(Math.max((deviceSettings.getPressureInputControl1Value1()
                        +Math.max(0.5, (0.2*deviceSettings.getPressureInputControl1Value1()))), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l3_layout = pressureSwitchControlLayout.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());
        pressure_control_delay_l3_value = pressureSwitchControlLayout.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());
        // The delay field shows only 0 to 255. A stored delay outside that range is clamped for
        // display but not written back here.
        if(deviceSettings.getPressureControl1Delay() < 0){
            pressure_control_delay_l3_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255){
            pressure_control_delay_l3_value.setText("255");
        } else {
            pressure_control_delay_l3_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }

        pressure_control_delay_l3_value.invalidate();
        // When the field loses focus, an empty field becomes 0 and anything over 255 becomes 255,
        // and only then is the value written to the settings. Nothing is stored while the field
        // keeps focus.
        pressure_control_delay_l3_value.setOnFocusChangeListener((view, bool) -> {
            if(!bool){
                if(pressure_control_delay_l3_value.getText().length() <= 0){
                    pressure_control_delay_l3_value.setText("" + 0);
                }
                if(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()) > 255){
                    pressure_control_delay_l3_value.setText(255+"");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));


            }
        });

        /*

        Constant pressure control L3

         */

        View constantPressureControlLayout = findViewById(R.id.constant_pressure_3);
        constant_pressure_l3_hint_layout = constantPressureControlLayout.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l3_hint_layout.setId(generateViewId());
        constant_stop_pressure_l3_hint_layout = constantPressureControlLayout.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l3_hint_layout.setId(generateViewId());
        constant_pressure_control_l3_layout = constantPressureControlLayout.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l3_layout.setId(generateViewId());
        pressure_stop_value_l3_layout = constantPressureControlLayout.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l3_layout.setId(generateViewId());
        pressure_set_point_l3_value = constantPressureControlLayout.findViewById(R.id.set_point_value);
        pressure_set_point_l3_value.setId(generateViewId());
        pressure_set_point_l3_unit = constantPressureControlLayout.findViewById(R.id.set_point_unit);
        pressure_set_point_l3_unit.setId(generateViewId());
        pressure_stop_l3_value = constantPressureControlLayout.findViewById(R.id.stop_value);
        pressure_stop_l3_value.setId(generateViewId());
        pressure_stop_l3_value_unit = constantPressureControlLayout.findViewById(R.id.stop_value_unit);
        pressure_stop_l3_value_unit.setId(generateViewId());
        pressure_Ki_value_l3 = constantPressureControlLayout.findViewById(R.id.Ki_value);
        pressure_Ki_value_l3.setId(generateViewId());
        pressure_Kp_label_l3 = constantPressureControlLayout.findViewById(R.id.kp_label);
        pressure_Kp_label_l3.setId(generateViewId());
        pressure_Kp_value_l3 = constantPressureControlLayout.findViewById(R.id.Kp_value);
        pressure_Kp_value_l3.setId(generateViewId());
        pressure_advanced_arrow_l3 = constantPressureControlLayout.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l3.setId(generateViewId());

        // A negative set point is shown as the literal "0.0" instead of going through the
        // formatter.
        if (deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l3_value.setText("0.0");
        } else {
            pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // A negative stop value is shown as the literal "0.0", the same way as the set point.
        if (deviceSettings.getConstantMinStopValue() < 0) {
            pressure_stop_l3_value.setText("0.0");
        } else {
            pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l3_value.invalidate();
        pressure_stop_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l3_value_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        pressure_Kp_value_l3.setText(deviceSettings.getPidKpValue() + "");
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        pressure_Ki_value_l3.setText(deviceSettings.getPidKiValue() + "");
        pressure_Ki_value_l3.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);
        // A Kp of exactly 1 starts with the Kp row collapsed. Any other value opens the row so
        // that Kp is visible.
        if (deviceSettings.getPidKpValue() == 1) {
            pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l3.setVisibility(View.GONE);
            pressure_Kp_value_l3.setVisibility(View.GONE);
        } else {
            pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l3.setVisibility(View.VISIBLE);
            pressure_Kp_value_l3.setVisibility(View.VISIBLE);
        }
        pressure_advanced_arrow_l3.setOnClickListener(l3_view -> {
            // isShown is also false when any ancestor is hidden. While the section itself is
            // hidden, a tap always takes the expand branch.
            if (pressure_Kp_value_l3.isShown()) {
                pressure_Kp_label_l3.setVisibility(View.GONE);
                pressure_Kp_value_l3.setVisibility(View.GONE);
                pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_more);
            } else {
                pressure_Kp_label_l3.setVisibility(View.VISIBLE);
                pressure_Kp_value_l3.setVisibility(View.VISIBLE);
                pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_less);
            }
        });


    }


    /**
     * The level switch section reads and writes the same DeviceSettings fields as the L3 pressure
     * switch (input control 1 values, flag and delay), only formatted as WATER_LEVEL. Whichever
     * section is edited last decides the stored values.
     */
    private void initiateLevelControlLayout_l1(){
        View levelSwitchControlLayout = findViewById(R.id.level_switch_control_1);
        level_l1_on_off_hint_layout = levelSwitchControlLayout.findViewById(R.id.level_on_off_hint_layout);
        level_l1_on_off_hint_layout.setId(generateViewId());
        level_limit_l1_1_layout = levelSwitchControlLayout.findViewById(R.id.level_limit1_layout);
        level_limit_l1_1_layout.setId(generateViewId());
        level_limit_l1_2_layout = levelSwitchControlLayout.findViewById(R.id.level_limit2_layout);
        level_limit_l1_2_layout.setId(generateViewId());

        level_limit_l1_1_button = levelSwitchControlLayout.findViewById(R.id.level_limit1_button);
        level_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_1_button);
        level_limit_l1_2_button = levelSwitchControlLayout.findViewById(R.id.level_limit2_button);
        level_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_2_button);

        level_limit_l1_1_value = levelSwitchControlLayout.findViewById(R.id.level_limit1_value);
        level_limit_l1_1_value.setId(generateViewId());
        level_limit_l1_2_value = levelSwitchControlLayout.findViewById(R.id.level_limit2_value);
        level_limit_l1_2_value.setId(generateViewId());
        level_limit_l1_1_unit = levelSwitchControlLayout.findViewById(R.id.level_limit1_unit);
        level_limit_l1_1_unit.setId(generateViewId());
        level_limit_l1_2_unit = levelSwitchControlLayout.findViewById(R.id.level_limit2_unit);
        level_limit_l1_2_unit.setId(generateViewId());

        // A negative stored limit 1 counts as unset here too and shows maxLevelInput. An unset
        // limit 2 shows 1.5.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_1_value.invalidate();
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l1_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_2_value.invalidate();
        level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l1_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));

        if(deviceSettings.isPressureSwitchControl1Flag()){
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            // Unlike the pressure section, the new limit 2 comes from the text now shown in the
            // limit 1 field, parsed back to a number, not from the stored setting. When limit 1 is
            // unset, that text is the formatted maxLevelInput. The same margin applies: 10 gives
            // 10 - max(0.5, 2) = 8, kept within 0 and maxLevelInput.
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                level_limit_l1_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max((Double.parseDouble(level_limit_l1_1_value.getText().toString())
                        -Math.max(0.5, (0.2*Double.parseDouble(level_limit_l1_1_value.getText().toString())))), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                // Limit 2 is stored from the text set on the line above, so the saved value is
                // what the formatter displayed, passed through output.convertValue. The text must
                // be set before this line runs.
                deviceSettings.setPressureInputControl1Value2(output.convertValue( Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            // Mirror of the check above for the below/above order: limit 2 = limit 1 + max(0.5, 20
            // % of limit 1), capped at maxLevelInput. Example: 10 gives 12.
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                level_limit_l1_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max((Double.parseDouble(level_limit_l1_1_value.getText().toString())
                        +Math.max(0.5, (0.2*Double.parseDouble(level_limit_l1_1_value.getText().toString())))), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue( Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l1_layout = levelSwitchControlLayout.findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());
        level_control_delay_l1_value = levelSwitchControlLayout.findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());
        // This is the same display clamp to 0 to 255 as the pressure delay, read from the shared
        // delay setting.
        if(deviceSettings.getPressureControl1Delay() < 0){
            level_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255){
            level_control_delay_l1_value.setText("255");
        } else {
            level_control_delay_l1_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }

        level_control_delay_l1_value.invalidate();
        // The same focus rule as the pressure delay applies: empty becomes 0, over 255 becomes
        // 255, and the value is stored only after focus is lost.
        level_control_delay_l1_value.setOnFocusChangeListener((view, bool) -> {
            if(!bool){
                if(level_control_delay_l1_value.getText().length() <= 0){
                    level_control_delay_l1_value.setText("" + 0);
                }
                if(Integer.parseInt(level_control_delay_l1_value.getText().toString()) > 255){
                    level_control_delay_l1_value.setText(255+"");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l1_value.getText().toString()));
            }
        });

    }

}
