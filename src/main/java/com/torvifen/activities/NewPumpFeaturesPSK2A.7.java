package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Feature screen for level input control. Each of the three source checkboxes shows its own pair
 * of limits and a delay row, and user edits are written straight into deviceSettings. Channel 2
 * has its own values, while the combined source reuses channel 1's.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private final static String TAG;

    private Output output;

    private DeviceSettings deviceSettings;

    private LinearLayout level_limit_l1_1_layout;

    private EditText level_limit_l1_1_value;

    private TextView level_limit_l1_1_unit;

    private LinearLayout level_control_delay_l1_layout;

    private LinearLayout level_limit_l1_2_layout;

    private EditText level_limit_l1_2_value;

    private TextView level_limit_l1_2_unit;

    private LinearLayout level_limit_l2_1_layout;

    private EditText level_limit_l2_1_value;

    private TextView level_limit_l2_1_unit;

    private LinearLayout level_control_delay_l2_layout;

    private LinearLayout level_limit_l2_2_layout;

    private EditText level_limit_l2_2_value;

    private TextView level_limit_l2_2_unit;

    private LinearLayout level_limit_l3_1_layout;

    private EditText level_limit_l3_1_value;

    private TextView level_limit_l3_1_unit;

    private LinearLayout level_control_delay_l3_layout;

    private LinearLayout level_limit_l3_2_layout;

    private EditText level_limit_l3_2_value;

    private TextView level_limit_l3_2_unit;

    private CheckBox pressure_input_source_combine;

    private String[] combinationSource = null;

    private CheckBox level_input_source_1;

    private CheckBox level_input_source_2;

    private CheckBox level_input_source_combine;

    /**
     * Combination used until the user picks one in the dialog. It is stored as a Global.source
     * ordinal, so reordering that enum changes the meaning of saved values.
     */
    private int combinationSourceType = 3;

    /**
     * Upper bound for every level limit, in the units convertValue returns. It also caps the
     * derived second limit.
     */
    private double maxLevelInput = 6553.5;

    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only taps by the user act here. A checkbox changed in code is not pressed, so those
            // changes return at once and do not re-enter this listener.
            if (!buttonView.isPressed()) {
                return;
            }

            int viewId = buttonView.getId();

            if (isChecked) {
                if (viewId == R.id.level_input_source_combine) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPSK2A.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    // The dialog item index picks the combination: 1 is INPUT_2_MINUS_1, 2 is
                    // INPUT_1_PLUS_2, and 0 or any other index falls to INPUT_1_MINUS_2.
                    // Reordering combinationSource changes this mapping.
                    builder.setItems(combinationSource, (dialog, which) -> {
                        switch (which) {
                            case 1:
                                combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                break;
                            case 2:
                                combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                break;
                            default:
                                combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                break;
                        }
                    });
                    // The dialog cannot be dismissed without a choice, so combinationSourceType is
                    // always rewritten by one of the three cases.
                    builder.setCancelable(false);
                    builder.show();
                }
            } else {
                resetLevelControl(viewId);
            }

            // Input 1 and input 2 may both be checked, but neither may be checked together with
            // the combination. Checking either side resets the other before the new settings are
            // written.
            if (isChecked) {
                if (viewId == R.id.level_input_source_1) {
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }

                    // Selecting input 1 also sets the control-1 source to INPUT_1. This replaces
                    // any combination ordinal left there by the combined source.
                    deviceSettings.setPressureInputControl1Flag(true);
                    deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());

                    level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                    level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                    level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                } else if (viewId == R.id.level_input_source_2) {
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }

                    // Input 2 only raises its flag and sets no source here, unlike input 1.
                    deviceSettings.setPressureInputControl2Flag(true);
                    level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                    level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                    level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                } else if (viewId == R.id.level_input_source_combine) {
                    if (level_input_source_1.isChecked()) {
                        resetLevelControl(R.id.level_input_source_1);
                    }

                    if (level_input_source_2.isChecked()) {
                        resetLevelControl(R.id.level_input_source_2);
                    }

                    deviceSettings.setPressureInputControl1Flag(true);
                    // Combined sensing shares the control-1 flag and source with input 1. That is
                    // why checking the combination clears input 1 and why the l3 fields edit
                    // control-1 values.
                    deviceSettings.setPressureControl1Source(combinationSourceType);
                    level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());

                    level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                    level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                    level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                }
            } else {
                resetLevelControl(viewId);
            }
        }
    };

    /**
     * Checks and stores the first level limit of a channel when its field loses focus. The value
     * is clamped to 0.1..maxLevelInput and written to deviceSettings. The second limit is then
     * pushed away from it if the pair has crossed. Nothing happens while the field still has
     * focus.
     */
    View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int viewId = v.getId();
                try {
                    if (viewId == level_limit_l1_1_value.getId()) {
                        // An empty field is refilled from the stored value, so Double.parseDouble
                        // below never sees an empty string.
                        if (level_limit_l1_1_value.getText().length() <= 0) {
                            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        // Both bounds are compared after convertValue, so they apply to the
                        // converted value, not the digits typed. The text is rewritten through
                        // outputString so that the field shows the clamped value.
                        if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l1_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        // This runs only after both clamps, so deviceSettings never receives a
                        // first limit outside 0.1..maxLevelInput from this path.
                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                // With the switch flag set, the second limit must stay below the
                                // first. It is moved down by the larger of 0.5 or 20 % of the
                                // first limit, then held in 0..maxLevelInput. For example, 5.0
                                // gives 5.0 - 1.0 = 4.0, 1.0 gives 1.0 - 0.5 = 0.5, and 0.3 gives
                                // 0.0.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                // Without the switch flag, the second limit must stay above the
                                // first, by the same gap. For example, 5.0 gives 6.0 and 1.0 gives
                                // 1.5. The result is capped at maxLevelInput.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }
                    } else if (viewId == level_limit_l2_1_value.getId()) {
                        if (level_limit_l2_1_value.getText().length() <= 0) {
                            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l2_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        deviceSettings.setPressureInputControl2Value1(output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                        if (deviceSettings.isPressureSwitchControl2Flag()) {
                            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }
                    } else if (viewId == level_limit_l3_1_value.getId()) {
                        // The l3 fields belong to the combined source and read and write the
                        // control-1 values. Changing l3 therefore also changes what l1 shows as
                        // stored.
                        if (level_limit_l3_1_value.getText().length() <= 0) {
                            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l3_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    if (viewId == level_limit_l1_1_value.getId()) {
                        level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (viewId == level_limit_l2_1_value.getId()) {
                        level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (viewId == level_limit_l3_1_value.getId()) {
                        level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
}
