package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * This screen edits the constant set points, the stop values and the proportional gain for the
 * pressure and flow levels. All of them go into one DeviceSettings instance.
 */
public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private final static String TAG;

    private EditText pressure_set_point_l1_value, pressure_set_point_l2_value, pressure_set_point_l3_value, flow_set_point_l1_value, flow_set_point_l2_value,
            pressure_stop_l1_value, pressure_stop_l2_value, pressure_stop_l3_value, flow_stop_l2_value, pressure_Kp_value_l1, pressure_Kp_value_l2,
            pressure_Kp_value_l3, flow_Kp_value_l1, flow_Kp_value_l2;

    /**
     * Each field in a group writes the same single slot here, so whichever field was edited last
     * sets the value.
     */
    private DeviceSettings deviceSettings;
    private Output output;

    /**
     * This is the upper bound for the pressure set points, in the unit returned by convertValue.
     */
    private double maxPressureInput = 655.35;

    /**
     * This listener acts only when a field loses focus. It clamps the set point to its upper
     * limit, stores it, and reverts the field when the text is not a number.
     */
    View.OnFocusChangeListener setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = v.getId();
                try {
                    if (id == pressure_set_point_l1_value.getId()) {
                        if (pressure_set_point_l1_value.getText().length() <= 0) {
                            // An empty field becomes 0.0 before parsing, so blank input stores
                            // zero and does not reach the catch block.
                            pressure_set_point_l1_value.setText("0.0");
                        }
                        // The limit is compared after convertValue, and the clamped text is
                        // rendered back from maxPressureInput with outputString, so the cap
                        // applies in the converted unit rather than to the number as typed.
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true,false));
                        }
                        // The field is parsed again instead of reusing the checked value, so
                        // clamped text goes through the same conversion as typed text before it is
                        // stored.
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == pressure_set_point_l2_value.getId()) {
                        if (pressure_set_point_l2_value.getText().length() <= 0) {
                            pressure_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == pressure_set_point_l3_value.getId()) {
                        if (pressure_set_point_l3_value.getText().length() <= 0) {
                            pressure_set_point_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l3_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == flow_set_point_l1_value.getId()) {
                        if (flow_set_point_l1_value.getText().length() <= 0) {
                            flow_set_point_l1_value.setText("0.0");
                        }
                        // Flow set points use the cap of 6553.5 in the converted unit instead of
                        // maxPressureInput.
                        if (output.convertValue(Double.parseDouble(flow_set_point_l1_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) > 6553.5) {
                            flow_set_point_l1_value.setText(output.outputString(6553.5, Output.ValueType.FLOW_RATE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_l1_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    } else if (id == flow_set_point_l2_value.getId()) {
                        if (flow_set_point_l2_value.getText().length() <= 0) {
                            flow_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(flow_set_point_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) > 6553.5) {
                            flow_set_point_l2_value.setText(output.outputString(6553.5, Output.ValueType.FLOW_RATE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                } catch (Exception e) {
                    // if value could not be parsed, reset to current value
                    if (id == pressure_set_point_l1_value.getId()) {
                        pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
                    } else if (id == pressure_set_point_l2_value.getId()) {
                        pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
                    } else if (id == pressure_set_point_l3_value.getId()) {
                        pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
                    } else if (id == flow_set_point_l1_value.getId()) {
                        flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true,false));
                    } else if (id == flow_set_point_l2_value.getId()) {
                        flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true,false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * This listener acts only when a field loses focus. It keeps each stop value strictly below
     * the constant set point before storing it.
     */
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = v.getId();
                try {
                    if (id == pressure_stop_l1_value.getId()) {
                        if (pressure_stop_l1_value.getText().length() <= 0) {
                            pressure_stop_l1_value.setText("0.0");
                        }
                        // A stop value must stay below the current set point; equal counts as too
                        // high. Any value at or above it is replaced by 80% of the set point, so a
                        // set point of 10.0 gives a stop of 8.0. The check reads the set point
                        // already stored, so the set point field must be committed first.
                        if (output.convertValue(Double.parseDouble(pressure_stop_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            // With a set point of 0, an empty stop field gives 0, which is not
                            // below 0, so it is reset to 0 * 0.8, which is also 0.
                            pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(pressure_stop_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == pressure_stop_l2_value.getId()) {
                        if (pressure_stop_l2_value.getText().length() <= 0) {
                            pressure_stop_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(pressure_stop_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == pressure_stop_l3_value.getId()) {
                        if (pressure_stop_l3_value.getText().length() <= 0) {
                            pressure_stop_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(pressure_stop_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == flow_stop_l2_value.getId()) {
                        if (flow_stop_l2_value.getText().length() <= 0) {
                            flow_stop_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(flow_stop_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.FLOW_RATE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(flow_stop_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                } catch (Exception e) {
                    // if value could not be parsed, reset to current value
                    if (id == pressure_stop_l1_value.getId()) {
                        pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_stop_l2_value.getId()) {
                        pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_stop_l3_value.getId()) {
                        pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == flow_stop_l2_value.getId()) {
                        flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // This runs on every focus change, both gaining and losing focus, so the typed Kp is
            // written each time focus enters or leaves the field.
            int id = v.getId();
            if (id == pressure_Kp_value_l1.getId()) {
                if (pressure_Kp_value_l1.getText().length() <= 0) {
                    // An empty gain field becomes 1.0 rather than 0.0.
                    pressure_Kp_value_l1.setText("1.0");
                }
                // Kp is stored as typed, with no unit conversion and no upper bound.
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
            }else if (id == pressure_Kp_value_l2.getId()) {
                if (pressure_Kp_value_l2.getText().length() <= 0) {
                    pressure_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
            }else if (id == pressure_Kp_value_l3.getId()) {
                if (pressure_Kp_value_l3.getText().length() <= 0) {
                    pressure_Kp_value_l3.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
            } else if (id == flow_Kp_value_l1.getId()) {
                if (flow_Kp_value_l1.getText().length() <= 0) {
                    flow_Kp_value_l1.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l1.getText().toString()));
            } else if (id == flow_Kp_value_l2.getId()) {
                if (flow_Kp_value_l2.getText().length() <= 0) {
                    flow_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l2.getText().toString()));
            }
        }
    };
}
