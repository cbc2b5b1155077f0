package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private LinearLayout constant_flow_layout_l1, constant_flow_layout_l2, amount_layout;
    private EditText level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l3_1_value, level_limit_l3_2_value, set_amount_value;
    private Button level_limit_l1_1_button, level_limit_l1_2_button, level_limit_l2_1_button, level_limit_l2_2_button, level_limit_l3_1_button, level_limit_l3_2_button;
    private CheckBox water_amount_checkbox, constant_flow_checkbox, constant_stop_flow_checkbox;
    private ImageView help_daily_amount_control, help_constant_flow_control, help_constant_stop_flow_control;
    private DeviceSettings deviceSettings;
    private Output output;
    /**
     * This is the upper clamp for a recomputed second level limit.
     */
    private double maxLevelInput = 6553.5;
    /**
     * Each press on any limit button flips the direction of pressure switch control 1 and relabels
     * the pair in that row. If the stored values then contradict the new direction, the second
     * limit is moved to the correct side of the first.
     */
    private View.OnClickListener levelLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int button_id = v.getId();
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (button_id == level_limit_l1_1_button.getId() || button_id == level_limit_l1_2_button.getId())
                    {level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below)); level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));}
                else if (button_id == level_limit_l2_1_button.getId() || button_id == level_limit_l2_2_button.getId())
                    {level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below)); level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));}
                else if (button_id == level_limit_l3_1_button.getId() || button_id == level_limit_l3_2_button.getId())
                    {level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below)); level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));}
                // With the flag set, the first limit becomes "below" and the second "above". When
                // value 1 exceeds value 2, the second value must be raised above the first.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
                {
                    if (button_id == level_limit_l1_1_button.getId() || button_id == level_limit_l1_2_button.getId())
                    {
                        try {
                            // The new second limit is the first plus max(0.5, 20 % of the first),
                            // clamped to 0..maxLevelInput. For example, 10 gives 12 and 1 gives
                            // 1.5. The result is converted as WATER_LEVEL and written back as
                            // display text.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            // The stored value is parsed back from the formatted text, so the
                            // field and the setting hold the same rounded number.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            // Empty or non-numeric text in the first field lands here. The second
                            // limit is then reset to zero, both on screen and in the settings.
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                    else if (button_id == level_limit_l2_1_button.getId() || button_id == level_limit_l2_2_button.getId())
                    {
                        try {
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    } else if (button_id == level_limit_l3_1_button.getId() || button_id == level_limit_l3_2_button.getId())
                    {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                }
                // The flag is inverted after every press, so the next press takes the opposite
                // branch whether or not a value was adjusted.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                if (button_id == level_limit_l1_1_button.getId() || button_id == level_limit_l1_2_button.getId())
                    {level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above)); level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));}
                else if (button_id == level_limit_l2_1_button.getId() || button_id == level_limit_l2_2_button.getId())
                    {level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above)); level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));}
                else if (button_id == level_limit_l3_1_button.getId() || button_id == level_limit_l3_2_button.getId())
                    {level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above)); level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));}
                // With the flag cleared, the first limit becomes "above" and the second "below".
                // When value 1 is below value 2, the second value must be lowered under the first.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
                {
                    if (button_id == level_limit_l1_1_button.getId() || button_id == level_limit_l1_2_button.getId())
                    {
                        try {
                            // This is the mirror of the raise case: first minus max(0.5, 20 % of
                            // the first), floored at 0. For example, 10 gives 8 and 0.3 gives 0
                            // instead of -0.2.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                    else if (button_id == level_limit_l2_1_button.getId() || button_id == level_limit_l2_2_button.getId())
                    {
                        try {
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                    else if (button_id == level_limit_l3_1_button.getId() || button_id == level_limit_l3_2_button.getId())
                    {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                }
                deviceSettings.setPressureSwitchControl1Flag(true);
            }
        }
    };
    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a real tap is acted on. Calls to setChecked from code return here, so restoring
            // the checkbox state does not clear dependent settings.
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked)
            {
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);
                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
                constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_stop_flow_control.setVisibility(View.VISIBLE);
            } else
            {
                help_daily_amount_control.setVisibility(View.GONE);
                // Turning the water meter off unchecks and hides every option that depends on it,
                // and resets amount control to 0.
                water_amount_checkbox.setChecked(false);
                water_amount_checkbox.setVisibility(View.GONE);
                amount_layout.setVisibility(View.GONE);
                constant_flow_checkbox.setChecked(false);
                constant_flow_checkbox.setVisibility(View.GONE);
                help_constant_flow_control.setVisibility(View.GONE);
                constant_flow_layout_l1.setVisibility(View.GONE);
                constant_stop_flow_checkbox.setChecked(false);
                constant_stop_flow_checkbox.setVisibility(View.GONE);
                help_constant_stop_flow_control.setVisibility(View.GONE);
                constant_flow_layout_l2.setVisibility(View.GONE);
                deviceSettings.setAmountControlSetting(0);
                // A constant flow or constant stop flow mode is cleared only when its source is
                // BINARY_FLOW. A constant mode fed from another source survives disabling the
                // water meter.
                if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                    || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal())
                    && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())
                {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };
    /**
     * This listener has no isPressed guard, so it reacts to programmatic setChecked calls as well
     * as taps. The amount control setting therefore always follows the checkbox state.
     */
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                deviceSettings.setAmountControlSetting(1);
                amount_layout.setVisibility(View.VISIBLE);
                // Focus is moved to the amount field so that leaving it later triggers the focus
                // listener, which stores the value.
                set_amount_value.requestFocus();
            } else
            {
                deviceSettings.setAmountControlSetting(0);
                amount_layout.setVisibility(View.GONE);
            }
        }
    };
    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // This runs both when the field gains focus and when it loses it. An empty field is
            // written as "0" first, so parsing never sees an empty string.
            if (set_amount_value.getText().length() <= 0)
                set_amount_value.setText("0");
            // The value is converted as VOLUME_PRECISE before it is stored.
            deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
        }
    };
    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Process action only when realized by user: ignore programmatically passively invoked actions
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked)
            {
                // Constant flow may be enabled only while no other constant mode (stop flow,
                // pressure or stop pressure) is active. Only one constant value mode is held in
                // the settings at a time.
                if (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() && deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() && deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout_l1.setVisibility(View.VISIBLE);
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                } else
                {
                    // If another constant mode is already active, the user is told why, and the
                    // checkbox is reverted without changing the settings.
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout_l1.setVisibility(View.GONE);
                }
            } else
            {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout_l1.setVisibility(View.GONE);
                // Unchecking clears the setting only if it is constant flow from BINARY_FLOW. Any
                // other mode or source stays as it was.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())
                {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };
}
