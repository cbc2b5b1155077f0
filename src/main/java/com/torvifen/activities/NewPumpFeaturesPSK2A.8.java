package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * Activity for the pump's level limits. Each of three field pairs holds a first and a second
 * limit, and the second limit is checked and adjusted against the first.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG;
    private DeviceSettings deviceSettings;
    private Output output;

    private EditText level_limit_l1_1_value;
    private TextView level_limit_l1_1_unit;

    private EditText level_limit_l1_2_value;
    private TextView level_limit_l1_2_unit;

    private EditText level_limit_l2_1_value;
    private TextView level_limit_l2_1_unit;

    private EditText level_limit_l2_2_value;
    private TextView level_limit_l2_2_unit;

    private EditText level_limit_l3_1_value;
    private TextView level_limit_l3_1_unit;
    private EditText level_limit_l3_2_value;
    private TextView level_limit_l3_2_unit;


    /**
     * Upper limit for level inputs. It also caps the second limit when that limit is derived from
     * the first.
     */
    private double maxLevelInput = 6553.5;


    /**
     * Validates and clamps the second level limit fields when they lose focus, stores the values in the
     * device settings, refreshes the unit labels and keeps the second limit on the correct side of the first.
     */
    View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Validation runs only when a field loses focus, so a half-typed value is never
            // parsed.
            if (!hasFocus) {
                int v_id = v.getId();
                try {
                    if (v_id == level_limit_l1_2_value.getId()) {
                        if (level_limit_l1_2_value.getText().length() <= 0) {
                            // An empty field is refilled with the stored value first, so the parse
                            // below does not throw on blank input.
                            level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // The bounds are compared after conversion, so 0.1 and maxLevelInput apply
                        // in converted units, not in the units shown in the field.
                        if (output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1)
                            level_limit_l1_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));

                        // The text is parsed again here, so a value already raised to 0.1 above is
                        // what gets checked against the upper bound.
                        if (output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput)
                            level_limit_l1_2_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));

                        // The value is stored before the ordering check, so the check below
                        // compares the newly entered second value with the first.
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        // Both unit labels of the pair are refreshed, and the 0.0 argument only
                        // produces the unit text.
                        level_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                        // The switch flag decides on which side of the first limit the second one
                        // must lie.
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                // With the switch flag set, the second limit must not be above the
                                // first, so it is reset to value1 minus the larger of 0.5 and 20%
                                // of value1, floored at 0. For example, 10 gives 8, 1 gives 0.5,
                                // and 0.3 gives 0.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                // The field is rewritten only when the second limit was moved, so
                                // the user sees the adjusted value.
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                // Without the flag, the second limit must not be below the first,
                                // so it is reset to value1 plus the larger of 0.5 and 20% of
                                // value1, capped at maxLevelInput. For example, 10 gives 12 and 1
                                // gives 1.5.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }
                    } else if (v_id == level_limit_l2_2_value.getId()) {
                        if (level_limit_l2_2_value.getText().length() <= 0) {
                            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // This repeats the same steps as the l1 branch, but with control 2's
                        // stored values and flag.
                        if (output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1)
                            level_limit_l2_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));

                        if (output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput)
                            level_limit_l2_2_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));

                        deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                        if (deviceSettings.isPressureSwitchControl2Flag()) {
                            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }
                    } else if (v_id == level_limit_l3_2_value.getId()) {
                        // This field reads and writes control 1's second value, the same stored
                        // value as level_limit_l1_2_value. Whichever of the two fields loses focus
                        // last decides that value.
                        if (level_limit_l3_2_value.getText().length() <= 0) {
                            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1)
                            level_limit_l3_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));

                        if (output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput)
                            level_limit_l3_2_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));

                        // This writes control 1's second value, not a separate control-3 value.
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            // The ordering check uses control 1's flag and first value, exactly as
                            // the l1 branch does.
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Restore the stored value in the field whose input could not be parsed
                    if (v_id == level_limit_l1_2_value.getId()) {
                        // A non-numeric entry makes Double.parseDouble throw, and the field then
                        // falls back to the last stored value.
                        level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (v_id == level_limit_l2_2_value.getId()) {
                        level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (v_id == level_limit_l3_2_value.getId()) {
                        level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
}
