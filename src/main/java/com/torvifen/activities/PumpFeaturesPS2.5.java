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

public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private DeviceSettings deviceSettings;
    private Output output;
    /**
     * Upper bound for the computed second limit. It is applied before convertValue, in the units
     * typed into the field.
     */
    private double maxLevelInput = 6553.5;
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
    // Toggles the pressure switch direction of the clicked level limit row and, if the stored
    // limits contradict the new direction, moves the second limit past the first one.
    private final View.OnClickListener levelLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The flag's state before the click picks the branch. With the flag set, the rows
            // switch to "below/above" and the flag is cleared; otherwise they switch to
            // "above/below" and it is set. Whichever button of a row is clicked, only that row
            // changes.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // This compares the stored settings, not the field texts. The second limit is only
                // adjusted when the stored pair contradicts the new direction, where this branch
                // needs value1 <= value2.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    double factor = 0.2;
                    if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                        try {
                            // The second limit becomes the first plus 20% of it, but at least 0.5,
                            // clamped to 0..maxLevelInput before conversion. For example, 10 gives
                            // 12 and 1 gives 1.5. An empty or non-numeric first field throws here
                            // and lands in the catch.
                            double value1 = Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * factor);
                             level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(value1, 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                             // This parses back the text just written rather than reusing value1,
                             // so the stored setting matches the rounded value shown to the user.
                             deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException ignored) {
                             level_limit_l1_2_value.setText("0.0");
                             deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                        try {
                            double value1 = Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * factor);
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(value1, 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException ignored) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                        try {
                            double value1 = Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * factor);
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(value1, 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException ignored) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // This is cleared only after the labels and limits are updated, because everything
                // above was chosen from the old flag value.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    double factor = 0.2;
                    if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                        try {
                            // This mirrors the raised case but lowers the second limit below the
                            // first. For example, 10 gives 8, 2 gives 1.5, and 0.3 gives -0.2,
                            // which the clamp turns into 0.
                            double value1 = Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * factor);
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(value1, 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException ignored) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                        try {
                            double value1 = Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * factor);
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(value1, 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException ignored) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                        try {
                            double value1 = Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * factor);
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(value1, 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException ignored) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // This is set last for the same reason as in the other branch.
                deviceSettings.setPressureSwitchControl1Flag(true);
            }
        }
    };

    private CheckBox water_amount_checkbox;
    private ImageView help_daily_amount_control;
    private LinearLayout amount_layout;
    private EditText set_amount_value;
    private CheckBox constant_flow_checkbox;
    private ImageView help_constant_flow_control;
    private LinearLayout constant_flow_layout_l1;
    private CheckBox constant_stop_flow_checkbox;
    private ImageView help_constant_stop_flow_control;
    private LinearLayout constant_flow_layout_l2;

    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only user taps pass this check. setChecked calls made in code, such as restoring
            // state, change nothing here.
            if (!buttonView.isPressed()) {
                return;
            }

            if (isChecked) {
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);

                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
                constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_stop_flow_control.setVisibility(View.VISIBLE);
            } else {
                help_daily_amount_control.setVisibility(View.GONE);
                // Unchecking this in code still fires waterAmountCheckboxOnCheckedChangeListener,
                // since that listener has no isPressed check. The amount layout is therefore
                // hidden and the amount control reset there as well.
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
                // Without the water meter the daily amount control stays off, even if the amount
                // checkbox was already unchecked and fired no listener.
                deviceSettings.setAmountControlSetting(0);

                // A flow based constant value control needs the water meter, so it is reset as well.
                if((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() ||
                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) &&
                        deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()){
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // There is no isPressed check here, so setChecked calls made in code also update
            // amountControlSetting and the layout.
            if (isChecked) {
                deviceSettings.setAmountControlSetting(1);
                amount_layout.setVisibility(View.VISIBLE);
                // request focus of set_amount_value edit text
                set_amount_value.requestFocus();
            } else {
                deviceSettings.setAmountControlSetting(0);
                amount_layout.setVisibility(View.GONE);
            }
        }
    };

    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The value is stored on both gaining and losing focus. Non-numeric text that is not
            // empty is not caught here.
            if(set_amount_value.getText().length() > 0)
                deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
            else{
                // An empty field is written back as "0", so the stored amount becomes the
                // converted zero and matches the text.
                set_amount_value.setText("0");
                deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
            }
        }
    };

}
