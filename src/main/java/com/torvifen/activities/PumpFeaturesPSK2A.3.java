package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * The PumpFeatures activity for PSK2A.
 * This activity handles the PSK2A pump specific features and settings.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity implements
        TimePickerDialog.OnTimeSetListener {

    private static final String TAG;

    /**
     * Receives every value entered on this screen. The listeners below read back from it to
     * restore a field or to check a stop value against the set point.
     */
    private DeviceSettings deviceSettings;

    // Linking the views from the layout inflated
    private EditText pressure_set_point_l1_value;
    private EditText pressure_set_point_l2_value;
    private EditText pressure_set_point_l3_value;

    private EditText pressure_stop_l1_value;
    private EditText pressure_stop_l2_value;
    private EditText pressure_stop_l3_value;

    private EditText flow_set_point_l1_value;
    private EditText flow_set_point_l2_value;

    private EditText flow_stop_l2_value;

    private EditText pressure_Kp_value_l1;
    private EditText pressure_Kp_value_l2;
    private EditText pressure_Kp_value_l3;

    private EditText flow_Kp_value_l1;
    private EditText flow_Kp_value_l2;

    /**
     * Upper limit for pressure set points in converted units: 65535 / 100.0 = 655.35. The flow
     * listener uses its own limit of 65535 / 10.0 = 6553.5 instead of this field.
     */
    private double maxPressureInput = 65535 / 100.0;

    private Output output; // class used for generating output in correct format

    /**
     * Listener that listens when value of some Set Point in edit box is changed by user
     * (when focus of that field gets lost).
     */
    View.OnFocusChangeListener setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() { // change in value

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only acts when the field loses focus, so the user can type freely while editing.
        if (!hasFocus) {
            // The same listener serves all five set-point fields, so the view id picks the field
            // to read.
            int editTextId = v.getId();
            double currentTextValue;

            try {

                if (editTextId == (pressure_set_point_l1_value.getId())) {
                    // An empty field is written as "0.0" before parsing, so clearing a field
                    // stores zero instead of going to the catch block.
                    if(pressure_set_point_l1_value.getText().length() <= 0){
                        pressure_set_point_l1_value.setText("0.0");
                    }
                    currentTextValue = Double.parseDouble(pressure_set_point_l1_value.getText().toString());

                    // The check runs on the converted value, but the clamp writes maxPressureInput
                    // back as display text. The stored value is then parsed again from that text.
                    if (output.convertValue(currentTextValue,Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                    {
                        //because value is higher that maximum allowed value, we will display
                        //just maximum allowed value
                        pressure_set_point_l1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    // The text is parsed again here rather than reusing currentTextValue, so a
                    // clamped value is what gets stored. All five set-point fields write this same
                    // setting, so the last field to lose focus sets it.
                    deviceSettings.setConstantSetPointValue(output.convertValue(
                            Double.parseDouble(pressure_set_point_l1_value.getText().toString()),
                            Output.ValueType.PRESSURE_PRECISE, true));

                } else if (editTextId == pressure_set_point_l2_value.getId()) {

                    if(pressure_set_point_l2_value.getText().length() <= 0){
                        pressure_set_point_l2_value.setText("0.0");
                    }

                    currentTextValue = Double.parseDouble(pressure_set_point_l2_value.getText().toString());

                    if (output.convertValue(currentTextValue,Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                    {
                        //because value is higher that maximum allowed value, we will display
                        //just maximum allowed value
                        pressure_set_point_l2_value.setText((output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false)));
                    }

                    deviceSettings.setConstantSetPointValue(output.convertValue(
                            Double.parseDouble(pressure_set_point_l2_value.getText().toString()),
                            Output.ValueType.PRESSURE_PRECISE, true));

                } else if (editTextId == pressure_set_point_l3_value.getId()) {

                    if(pressure_set_point_l3_value.getText().length() <= 0){
                        pressure_set_point_l3_value.setText("0.0");
                    }

                    currentTextValue = Double.parseDouble(pressure_set_point_l3_value.getText().toString());

                    if (output.convertValue(currentTextValue,Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                    {
                        //because value is higher that maximum allowed value, we will display
                        //just maximum allowed value
                        pressure_set_point_l3_value.setText((output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false)));
                    }
                    deviceSettings.setConstantSetPointValue(output.convertValue(
                            Double.parseDouble(pressure_set_point_l3_value.getText().toString()),
                            Output.ValueType.PRESSURE_PRECISE, true));

                } else if (editTextId == flow_set_point_l1_value.getId()) {

                    if(flow_set_point_l1_value.getText().length() <= 0){
                        flow_set_point_l1_value.setText("0.0");
                    }

                    currentTextValue = Double.parseDouble(flow_set_point_l1_value.getText().toString());

                    // Flow uses a limit ten times the pressure one. For example, 7000 converted
                    // would be shown as 6553.5 and stored from that text.
                    if (output.convertValue(currentTextValue,Output.ValueType.FLOW_RATE_PRECISE, true) > 65535/10.0)
                    {
                        //because value is higher that maximum allowed value, we will display
                        //just maximum allowed value
                        flow_set_point_l1_value.setText((output.outputString((65535/10.0), Output.ValueType.FLOW_RATE_PRECISE, true, false)));
                    }
                    deviceSettings.setConstantSetPointValue(output.convertValue(
                            Double.parseDouble(flow_set_point_l1_value.getText().toString()),
                            Output.ValueType.FLOW_RATE_PRECISE, true));

                } else if (editTextId == flow_set_point_l2_value.getId()) {

                    if(flow_set_point_l2_value.getText().length() <= 0){
                        flow_set_point_l2_value.setText("0.0");
                    }

                    currentTextValue = Double.parseDouble(flow_set_point_l2_value.getText().toString());

                    if (output.convertValue(currentTextValue,Output.ValueType.FLOW_RATE_PRECISE, true) > 65535/10.0)
                    {
                        //because value is higher that maximum allowed value, we will display
                        //just maximum allowed value
                        flow_set_point_l2_value.setText((output.outputString((65535/10.0), Output.ValueType.FLOW_RATE_PRECISE, true, false)));
                    }
                    deviceSettings.setConstantSetPointValue(output.convertValue(
                            Double.parseDouble(flow_set_point_l2_value.getText().toString()),
                            Output.ValueType.FLOW_RATE_PRECISE, true));
                }

            } catch (Exception e){

                // Runs when the text does not parse as a number. The field is reset to the last
                // stored set point, so the display matches deviceSettings again.
                if (editTextId == pressure_set_point_l1_value.getId())
                    pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.PRESSURE_PRECISE, true, false));
                else if (editTextId == pressure_set_point_l2_value.getId())
                    pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.PRESSURE_PRECISE, true, false));
                else if (editTextId == pressure_set_point_l3_value.getId())
                    pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.PRESSURE_PRECISE, true, false));
                else if (editTextId == flow_set_point_l1_value.getId())
                    flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.FLOW_RATE_PRECISE, true, false));
                else if (editTextId == flow_set_point_l2_value.getId())
                    flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.FLOW_RATE_PRECISE, true, false));

                // Logged only after the field has been restored.
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    }
};


    /**
     * Listener that listens when value of some Stop Value in edit box is changed by user
     * (when focus of that field gets lost).
     */
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() { // change in value

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only acts when the field loses focus, like the set-point listener.
            if (!hasFocus) {
                int editTextId = v.getId();
                double currentTextValue;

                try {

                    // The stop-value fields share one stored minimum stop value, in the same way
                    // the set-point fields share one set point.
                    if (editTextId == (pressure_stop_l1_value.getId())) {
                        if(pressure_stop_l1_value.getText().length() <= 0){
                            pressure_stop_l1_value.setText("0.0");
                        }
                        currentTextValue = Double.parseDouble(pressure_stop_l1_value.getText().toString());

                        // A stop value equal to or above the current stored set point is replaced
                        // by 80% of it. For example, with a set point of 50.0 an entry of 60
                        // becomes 40.0. With a set point of 0 any entry becomes 0. The set point
                        // must therefore be entered before its stop value.
                        if (output.convertValue(currentTextValue,Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue())
                        {
                            //stop value has to stay below the set point, so 80% of the
                            //set point is displayed instead
                            pressure_stop_l1_value.setText((output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false)));
                        }
                        // Parsed from the text again so that the 80% replacement, when applied, is
                        // the value stored.
                        deviceSettings.setConstantMinStopValue(output.convertValue(
                                Double.parseDouble(pressure_stop_l1_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE, true));

                    } else if (editTextId == pressure_stop_l2_value.getId()) {

                        if(pressure_stop_l2_value.getText().length() <= 0){
                            pressure_stop_l2_value.setText("0.0");
                        }

                        currentTextValue = Double.parseDouble(pressure_stop_l2_value.getText().toString());

                        if (output.convertValue(currentTextValue,Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue())
                        {
                            //stop value has to stay below the set point, so 80% of the
                            //set point is displayed instead
                            pressure_stop_l2_value.setText((output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false)));
                        }

                        deviceSettings.setConstantMinStopValue(output.convertValue(
                                Double.parseDouble(pressure_stop_l2_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE, true));

                    } else if (editTextId == pressure_stop_l3_value.getId()) {

                        if(pressure_stop_l3_value.getText().length() <= 0){
                            pressure_stop_l3_value.setText("0.0");
                        }

                        currentTextValue = Double.parseDouble(pressure_stop_l3_value.getText().toString());

                        if (output.convertValue(currentTextValue,Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue())
                        {
                            //stop value has to stay below the set point, so 80% of the
                            //set point is displayed instead
                            pressure_stop_l3_value.setText((output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false)));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(
                                Double.parseDouble(pressure_stop_l3_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE, true));

                    } else if (editTextId == flow_stop_l2_value.getId()) {

                        if(flow_stop_l2_value.getText().length() <= 0){
                            flow_stop_l2_value.setText("0.0");
                        }

                        currentTextValue = Double.parseDouble(flow_stop_l2_value.getText().toString());

                        // The flow stop value is compared with the same shared set point as the
                        // pressure stop values, whichever field last wrote it.
                        if (output.convertValue(currentTextValue,Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue())
                        {
                            //stop value has to stay below the set point, so 80% of the
                            //set point is displayed instead
                            flow_stop_l2_value.setText((output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.FLOW_RATE_PRECISE, true, false)));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(
                                Double.parseDouble(flow_stop_l2_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE, true));
                    }

                } catch (Exception e){

                    // Runs when the text does not parse as a number. The field is reset to the
                    // last stored minimum stop value.
                    if (editTextId == pressure_stop_l1_value.getId())
                        pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),Output.ValueType.PRESSURE_PRECISE, true, false));
                    else if (editTextId == pressure_stop_l2_value.getId())
                        pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),Output.ValueType.PRESSURE_PRECISE, true, false));
                    else if (editTextId == pressure_stop_l3_value.getId())
                        pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),Output.ValueType.PRESSURE_PRECISE, true, false));
                    else if (editTextId == flow_stop_l2_value.getId())
                        flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),Output.ValueType.FLOW_RATE_PRECISE, true, false));

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Listener that listens when focus of some PID Kp Value edit box changes
     * and stores the entered value.
     */
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Unlike the other listeners, this one runs on both gaining and losing focus, because
            // hasFocus is not checked.
            int editTextId = v.getId();

            if (editTextId == pressure_Kp_value_l1.getId()){

                //we check if string is empty to prevent exception
                if(pressure_Kp_value_l1.getText().length() <= 0){
                    // An empty Kp field defaults to "1.0", not "0.0" as the set-point and stop
                    // fields do.
                    pressure_Kp_value_l1.setText("1.0");
                }

                // Kp is parsed as a float and stored without unit conversion through output. All
                // five Kp fields write the same setting.
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));

            } else if (editTextId == pressure_Kp_value_l2.getId()){

                //we check if string is empty to prevent exception
                if(pressure_Kp_value_l2.getText().length() <= 0){
                    pressure_Kp_value_l2.setText("1.0");
                }

                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));

            } else if (editTextId == pressure_Kp_value_l3.getId()){

                //we check if string is empty to prevent exception
                if(pressure_Kp_value_l3.getText().length() <= 0){
                    pressure_Kp_value_l3.setText("1.0");
                }

                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));

            } else if (editTextId == flow_Kp_value_l1.getId()){

                //we check if string is empty to prevent exception
                if(flow_Kp_value_l1.getText().length() <= 0){
                    flow_Kp_value_l1.setText("1.0");
                }

                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l1.getText().toString()));

            } else if (editTextId == flow_Kp_value_l2.getId()){

                //we check if string is empty to prevent exception
                if(flow_Kp_value_l2.getText().length() <= 0){
                    flow_Kp_value_l2.setText("1.0");
                }

                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l2.getText().toString()));

            }

        }
    };

}
