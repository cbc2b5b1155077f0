package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Screen for the PSK2A pump feature settings. Edits are written straight into deviceSettings as
 * the user changes each control.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private DeviceSettings deviceSettings;

    private ImageView help_daily_amount_control;
    private CheckBox water_amount_checkbox;
    private LinearLayout amount_layout;
    private EditText set_amount_value;

    private Output output;
    /**
     * Upper clamp for the computed second pressure limit. Results are always kept within 0.0 to
     * 655.35.
     */
    private double maxPressureInput = 655.35;

    private Button level_limit_l1_1_button;
    private EditText level_limit_l1_1_value;
    private Button level_limit_l1_2_button;
    private EditText level_limit_l1_2_value;
    private Button level_limit_l2_1_button;
    private EditText level_limit_l2_1_value;
    private Button level_limit_l2_2_button;
    private EditText level_limit_l2_2_value;
    private Button level_limit_l3_1_button;
    private EditText level_limit_l3_1_value;
    private Button level_limit_l3_2_button;
    private EditText level_limit_l3_2_value;

    private CheckBox constant_flow_checkbox;
    private ImageView help_constant_flow_control;
    private LinearLayout constant_flow_layout;
    private CheckBox inversion_flow_checkbox;
    private CheckBox max_flow_threshold_checkbox;
    private CheckBox min_flow_threshold_checkbox;

    /**
     * Each click on a level-limit pair flips that pair between below/above and above/below. It
     * then moves the pair's second value to the correct side of the first one.
     */
    private View.OnClickListener levelLimitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();

            // The flag is read before it is flipped at the end of the branch. So this tests the
            // old state, and the labels show the new one.
            if(deviceSettings.isPressureSwitchControl1Flag()) {
                if(id==level_limit_l1_1_button.getId() || id==level_limit_l1_2_button.getId()){
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                }else if(id==level_limit_l3_1_button.getId() || id==level_limit_l3_2_button.getId()){
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // The stored values are compared, not the text fields. The second value is only
                // rewritten when it lies on the wrong side of the first for the new order.
                if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                        try {
                            // The second value becomes the first plus max(0.5, 20% of first),
                            // clamped to 0..maxPressureInput. For example, 10 gives 12, and 1
                            // gives 1.5, because the 0.5 floor applies below 2.5.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5,Double.parseDouble(level_limit_l1_1_value.getText().toString())*0.2),0.0),maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            // The setting is parsed back from the text just written, so the stored
                            // value matches the formatted, displayed one.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException err) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5,Double.parseDouble(level_limit_l3_1_value.getText().toString())*0.2),0.0),maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            // The L3 pair writes pressure control 1, the same setting as the L1
                            // pair, so both pairs share one flag and one value pair.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException err) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // The flag only changes when the click came from the L1 or L3 pair. Clicks on
                // other buttons leave it as it is.
                if(id==level_limit_l1_1_button.getId() || id==level_limit_l1_2_button.getId() || id==level_limit_l3_1_button.getId() || id==level_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(false);
                }
            }else{
                if(id==level_limit_l1_1_button.getId() || id==level_limit_l1_2_button.getId()){
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                }else if(id==level_limit_l3_1_button.getId() || id==level_limit_l3_2_button.getId()){
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // Mirror of the case above. Here the second value must not exceed the first.
                if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                        try {
                            // The second value becomes the first minus max(0.5, 20% of first),
                            // floored at 0. For example, 10 gives 8, 1 gives 0.5, and 0.3 gives
                            // 0.0 instead of -0.2.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5,Double.parseDouble(level_limit_l1_1_value.getText().toString())*0.2),0.0),maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException err) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5,Double.parseDouble(level_limit_l3_1_value.getText().toString())*0.2),0.0),maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException err) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                if(id==level_limit_l1_1_button.getId() || id==level_limit_l1_2_button.getId() || id==level_limit_l3_1_button.getId() || id==level_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(true);
                }
            }

            // Same toggle for pressure control 2, which only the L2 pair drives.
            if(deviceSettings.isPressureSwitchControl2Flag()) {
                if(id==level_limit_l2_1_button.getId() || id==level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                }
                if(deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                    if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                        try {
                            // As for control 1, the result is the first value plus max(0.5, 20% of
                            // first), clamped to 0..maxPressureInput.
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5,Double.parseDouble(level_limit_l2_1_value.getText().toString())*0.2),0.0),maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException err) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0.0);
                        }
                    }
                }
                if(id==level_limit_l2_1_button.getId() || id==level_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(false);
                }
            }else{
                if(id==level_limit_l2_1_button.getId() || id==level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                }
                if(deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                    if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                        try {
                            // As for control 1, the result is the first value minus max(0.5, 20%
                            // of first), floored at 0.
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5,Double.parseDouble(level_limit_l2_1_value.getText().toString())*0.2),0.0),maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException err) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0.0);
                        }
                    }
                }
                if(id==level_limit_l2_1_button.getId() || id==level_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(true);
                }
            }
        }
    };

    /**
     * Shows or hides the flow-dependent options as the water meter is switched on or off.
     */
    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //only if clicked
            if (!buttonView.isPressed()) return;

            // Turning the meter on only reveals the options. Their checked state and the settings
            // stay unchanged.
            if (isChecked) {
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);
                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
            } else {
                help_daily_amount_control.setVisibility(View.GONE);
                water_amount_checkbox.setChecked(false);
                water_amount_checkbox.setVisibility(View.GONE);
                amount_layout.setVisibility(View.GONE);
                constant_flow_checkbox.setChecked(false);
                constant_flow_checkbox.setVisibility(View.GONE);
                help_constant_flow_control.setVisibility(View.GONE);
                constant_flow_layout.setVisibility(View.GONE);
                inversion_flow_checkbox.setChecked(false);
                max_flow_threshold_checkbox.setChecked(false);
                min_flow_threshold_checkbox.setChecked(false);

                // With no meter, daily amount control is switched off in the settings as well as
                // hidden.
                deviceSettings.setAmountControlSetting(0);
                // Constant value mode is cleared only when it is constant flow fed by the binary
                // flow source. Any other constant value setup is kept.
                if( (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }

            }
        }
    };

    /**
     * There is no isPressed check here, so programmatic setChecked calls also write the amount
     * setting.
     */
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if(isChecked) {
                deviceSettings.setAmountControlSetting(1);
                amount_layout.setVisibility(View.VISIBLE);
                // Focus moves to the amount field so the user can enter the value right away.
                set_amount_value.requestFocus();
            } else {
                deviceSettings.setAmountControlSetting(0);
                amount_layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * This runs on both gaining and losing focus, so the amount is saved whenever focus moves in
     * or out.
     */
    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // An empty field is set to "0" first, so the parse below gets a number and the stored
            // amount becomes 0.
            if(set_amount_value.getText().length()<=0)set_amount_value.setText("0");
            deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
        }
    };

}
