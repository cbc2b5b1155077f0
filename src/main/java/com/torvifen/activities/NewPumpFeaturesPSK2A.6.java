package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * PSK2A pump features activity: focus and check-change listeners that validate threshold
 * and PID values and reset level controls.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements
        TimePickerDialog.OnTimeSetListener {

    private static final String TAG;

    private DeviceSettings deviceSettings;
    private Output output;

    private EditText min_pressure_threshold_l1_value;
    private EditText min_pressure_threshold_l2_value;
    private EditText min_pressure_threshold_l3_value;

    private EditText max_pressure_threshold_l1_value;
    private EditText max_pressure_threshold_l2_value;
    private EditText max_pressure_threshold_l3_value;

    private EditText min_flow_threshold_value;

    private EditText max_flow_threshold_value;

    private LinearLayout level_input_source_layout;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;

    private EditText pressure_Kp_value_l1;
    private EditText pressure_Kp_value_l2;
    private EditText pressure_Kp_value_l3;
    private EditText flow_Kp_value;

    /**
     * Handler for set min/max values
     */
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Validation runs only when the field loses focus, so the user can type freely and the
            // value is checked and stored once on leaving the field.
            if (b == false) {
                int id = view.getId();
                try {
                    if (id == min_pressure_threshold_l1_value.getId()) {
                        // An empty field is filled with "0.0" first, so that parseDouble below
                        // never sees an empty string and the field always shows a number.
                        if(min_pressure_threshold_l1_value.getText().length()<= 0){
                            min_pressure_threshold_l1_value.setText("0.0");
                        }
                        // The typed text is converted with convertValue before it is compared, so
                        // the comparison with the set point happens in the same units the settings
                        // hold. A min threshold must stay strictly below the set point; at or
                        // above it, the text is replaced with 80% of the set point (a set point of
                        // 10 gives 8).
                        if (output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >=
                                deviceSettings.getConstantSetPointValue()) {
                            min_pressure_threshold_l1_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // The text is parsed again here rather than reusing the earlier number, so
                        // the value stored is the clamped one whenever the check above rewrote the
                        // field.
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == min_pressure_threshold_l2_value.getId()) {
                        if(min_pressure_threshold_l2_value.getText().length()<= 0){
                            min_pressure_threshold_l2_value.setText("0.0");
                        }
                        // All three pressure levels write the same min stop setter, so whichever
                        // level field was left last holds the stored value.
                        if (output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >=
                                deviceSettings.getConstantSetPointValue()) {
                            min_pressure_threshold_l2_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == min_pressure_threshold_l3_value.getId()) {
                        if(min_pressure_threshold_l3_value.getText().length()<= 0){
                            min_pressure_threshold_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >=
                                deviceSettings.getConstantSetPointValue()) {
                            min_pressure_threshold_l3_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == min_flow_threshold_value.getId()) {
                        if(min_flow_threshold_value.getText().length()<= 0){
                            min_flow_threshold_value.setText("0.0");
                        }
                        // Same rule for flow: values at or above the set point fall back to 80% of
                        // it, formatted as a flow rate.
                        if (output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) >=
                                deviceSettings.getConstantSetPointValue()) {
                            min_flow_threshold_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                    // This is a separate chain from the min fields, and a view id matches at most
                    // one field, so only one branch of either chain runs per event.
                    if (id == max_pressure_threshold_l1_value.getId()) {
                        // An emptied max field becomes "0.0", which the next check then compares
                        // against the set point.
                        if(max_pressure_threshold_l1_value.getText().length()<= 0){
                            max_pressure_threshold_l1_value.setText("0.0");
                        }
                        // A max threshold must stay strictly above the set point; at or below it,
                        // the text is replaced with 120% of the set point (a set point of 10 gives
                        // 12).
                        if (output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <=
                                deviceSettings.getConstantSetPointValue()) {
                            max_pressure_threshold_l1_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == max_pressure_threshold_l2_value.getId()) {
                        if(max_pressure_threshold_l2_value.getText().length()<= 0){
                            max_pressure_threshold_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <=
                                deviceSettings.getConstantSetPointValue()) {
                            max_pressure_threshold_l2_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == max_pressure_threshold_l3_value.getId()) {
                        if(max_pressure_threshold_l3_value.getText().length()<= 0){
                            max_pressure_threshold_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <=
                                deviceSettings.getConstantSetPointValue()) {
                            max_pressure_threshold_l3_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == max_flow_threshold_value.getId()) {
                        if(max_flow_threshold_value.getText().length()<= 0){
                            max_flow_threshold_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) <=
                                deviceSettings.getConstantSetPointValue()) {
                            max_flow_threshold_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                } catch (Exception e) {
                    // A non-numeric entry makes parseDouble throw. The field is then rewritten
                    // from the value already held in the settings, so nothing new is stored and
                    // the exception is only logged.
                    if (id == min_pressure_threshold_l1_value.getId()) {
                        min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE,
                                true, false));
                    } else if (id == min_pressure_threshold_l2_value.getId()) {
                        min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE,
                                true, false));
                    } else if (id == min_pressure_threshold_l3_value.getId()) {
                        min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE,
                                true, false));
                    } else if (id == min_flow_threshold_value.getId()) {
                        min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE,
                                true, false));
                    } else if (id == max_pressure_threshold_l1_value.getId()) {
                        max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE,
                                true, false));
                    } else if (id == max_pressure_threshold_l2_value.getId()) {
                        max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE,
                                true, false));
                    } else if (id == max_pressure_threshold_l3_value.getId()) {
                        max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE,
                                true, false));
                    } else if (id == max_flow_threshold_value.getId()) {
                        max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE,
                                true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Handler for set the kp value
     */
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean b) {
            // This runs on both focus gain and focus loss, so the field's text is written to the
            // settings each time focus enters or leaves it.
            int id = view.getId();
            if (id == pressure_Kp_value_l1.getId()) {
                // An empty Kp field defaults to "1.0" before parsing.
                if(pressure_Kp_value_l1.getText().length() <= 0){
                    pressure_Kp_value_l1.setText("1.0");
                }
                // All four Kp fields share the one setPidKpValue setter, so the field handled last
                // determines the stored Kp.
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
            } else if (id == pressure_Kp_value_l2.getId()) {
                if(pressure_Kp_value_l2.getText().length() <= 0){
                    pressure_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
            } else if (id == pressure_Kp_value_l3.getId()) {
                if(pressure_Kp_value_l3.getText().length() <= 0){
                    pressure_Kp_value_l3.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
            } else if (id == flow_Kp_value.getId()) {
                if(flow_Kp_value.getText().length() <= 0){
                    flow_Kp_value.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value.getText().toString()));
            }
        }
    };

    /**
     * Handler for controlling the pump by level
     */
    CompoundButton.OnCheckedChangeListener controlPumpByLevelOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Checking the box only shows the source choices; the settings are changed only when
            // it is unchecked.
            if (b) {
                level_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                level_input_source_layout.setVisibility(View.GONE);

                if (deviceSettings.isPressureWLMFlag() == true) {
                    // getPressureControl1Source must be a valid ordinal of Global.source, or
                    // values()[...] throws. Only sources that read input 1 or input 2 are cleared;
                    // any other source is left as it is.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            // The source is reset to NO_SOURCE and its input-control flag is
                            // cleared together, so control 1 is not left enabled with no level
                            // input.
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                    }
                }

                // Control 2 only has its flag cleared here; its source value is not changed.
                if (deviceSettings.isPressureWLMFlag2() == true) {
                    deviceSettings.setPressureInputControl2Flag(false);
                }

                // The three level checkboxes are unticked before their controls are reset, so the
                // screen and the reset state agree once the section is hidden.
                level_input_source_1.setChecked(false);
                level_input_source_2.setChecked(false);
                level_input_source_combine.setChecked(false);

                resetLevelControl(R.id.level_input_source_1);
                resetLevelControl(R.id.level_input_source_2);
                resetLevelControl(R.id.level_input_source_combine);
            }
        }
    };

}
