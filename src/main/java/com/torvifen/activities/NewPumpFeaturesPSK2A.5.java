package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * Screen for entering a flow set point and three pressure set points, each with an optional max
 * and min stop threshold, and pushing them into DeviceSettings.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    //################## Outputs variables ##################

    private Output output;
    /**
     * Upper bound for a pressure set point, compared after the typed text has gone through
     * output.convertValue, so it limits the converted value rather than the digits on screen.
     */
    private double maxPressureInput = 655.35;

    /**
     * Tag for the error log written when a set point field cannot be read.
     */
    private static final String TAG;

    private DeviceSettings deviceSettings;

    private EditText flow_set_point_value;

    private CheckBox max_flow_threshold_checkbox;
    private EditText max_flow_threshold_value;

    private CheckBox min_flow_threshold_checkbox;
    private EditText min_flow_threshold_value;

    private EditText pressure_set_point_l1_value;

    private CheckBox max_pressure_threshold_l1_checkbox;
    private EditText max_pressure_threshold_l1_value;

    private CheckBox min_pressure_threshold_l1_checkbox;
    private EditText min_pressure_threshold_l1_value;

    private EditText pressure_set_point_l2_value;

    private CheckBox max_pressure_threshold_l2_checkbox;
    private EditText max_pressure_threshold_l2_value;

    private CheckBox min_pressure_threshold_l2_checkbox;
    private EditText min_pressure_threshold_l2_value;

    private EditText pressure_set_point_l3_value;

    private CheckBox max_pressure_threshold_l3_checkbox;
    private EditText max_pressure_threshold_l3_value;

    private CheckBox min_pressure_threshold_l3_checkbox;
    private EditText min_pressure_threshold_l3_value;

    /**
     * Runs only when a set point field loses focus. All four branches write the same constant set
     * point, max stop and min stop fields of DeviceSettings, so the field edited last decides the
     * stored values.
     */
    View.OnFocusChangeListener setPointValueOnFocusChangeListener =
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // Matched against each set point field in turn; focus changes on any other
                        // view do nothing.
                        int viewId = v.getId();
                        try {
                            if (viewId == pressure_set_point_l1_value.getId()) {
                                // An empty field would make Double.parseDouble throw, so it is
                                // filled with "0.0" first and stored as zero.
                                if (pressure_set_point_l1_value.getText().length() <= 0) {
                                    pressure_set_point_l1_value.setText("0.0");
                                }

                                //################## Cap set point at max pressure allowed ####################

                                if(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()),
                                                Output.ValueType.PRESSURE_PRECISE, true)
                                        > maxPressureInput) {

                                    // Out-of-range input is replaced by the cap written back
                                    // through outputString. The stored value is then parsed from
                                    // that text, so it matches what the user sees, including any
                                    // rounding.
                                    pressure_set_point_l1_value.setText(output.outputString(maxPressureInput,
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true, false));
                                }

                                // The set point must be stored before the threshold checks below,
                                // because they compare against getConstantSetPointValue(). Storing
                                // it later would test the thresholds against the previous set
                                // point.
                                deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()),
                                                Output.ValueType.PRESSURE_PRECISE, true));

                                // An unchecked threshold is neither checked nor stored;
                                // DeviceSettings keeps whatever max stop value it already had.
                                if (max_pressure_threshold_l1_checkbox.isChecked()){
                                    // A max stop equal to the set point counts as invalid as well
                                    // as one below it.
                                    if (output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()){

                                        // An invalid max stop is pushed to 20% above the set
                                        // point, e.g. set point 100 gives 120.
                                        max_pressure_threshold_l1_value.setText(output.outputString(
                                                deviceSettings.getConstantSetPointValue() * 1.20,
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                                    }
                                    // Read back from the field so the stored max stop is the
                                    // displayed text, whether the user typed it or it was just
                                    // corrected.
                                    deviceSettings.setConstantMaxStopValue(output.convertValue(
                                                    Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()),
                                                    Output.ValueType.PRESSURE_PRECISE, true));

                                }

                                // An unchecked min stop is left unchanged in DeviceSettings.
                                if (min_pressure_threshold_l1_checkbox.isChecked()){

                                    // A min stop equal to or above the set point is treated as
                                    // invalid.
                                    if (output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()){

                                        // An invalid min stop is pulled to 80% of the set point,
                                        // e.g. set point 100 gives 80.
                                        min_pressure_threshold_l1_value.setText(output.outputString(
                                                        deviceSettings.getConstantSetPointValue() * 0.80,
                                                        Output.ValueType.PRESSURE_PRECISE,
                                                        true, false));
                                    }
                                    // Stored from the field text so it matches what is shown after
                                    // any correction.
                                    deviceSettings.setConstantMinStopValue(output.convertValue(
                                                Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()),
                                                Output.ValueType.PRESSURE_PRECISE, true));

                                }

                            } else if (viewId == pressure_set_point_l2_value.getId()) {
                                // Same steps as level 1: fill empty, cap, store the set point,
                                // then fix and store the enabled thresholds.
                                if (pressure_set_point_l2_value.getText().length() <= 0) {
                                    pressure_set_point_l2_value.setText("0.0");
                                }

                                //################## Cap set point at max pressure allowed ####################

                                if(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()),
                                                Output.ValueType.PRESSURE_PRECISE, true)
                                        > maxPressureInput) {

                                    pressure_set_point_l2_value.setText(output.outputString(maxPressureInput,
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true, false));
                                }

                                deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()),
                                        Output.ValueType.PRESSURE_PRECISE, true));

                                if (max_pressure_threshold_l2_checkbox.isChecked()){
                                    if (output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()){

                                        max_pressure_threshold_l2_value.setText(output.outputString(
                                                        deviceSettings.getConstantSetPointValue() * 1.20,
                                                        Output.ValueType.PRESSURE_PRECISE,
                                                        true, false));
                                    }
                                    deviceSettings.setConstantMaxStopValue(output.convertValue(
                                            Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true));

                                }

                                if (min_pressure_threshold_l2_checkbox.isChecked()){

                                    if (output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()){

                                        min_pressure_threshold_l2_value.setText(output.outputString(
                                                deviceSettings.getConstantSetPointValue() * 0.80,
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                                    }
                                    deviceSettings.setConstantMinStopValue(output.convertValue(
                                            Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true));

                                }
                            } else if (viewId == pressure_set_point_l3_value.getId()) {
                                // Same steps as level 1, writing into the same DeviceSettings
                                // fields.
                                if (pressure_set_point_l3_value.getText().length() <= 0) {
                                    pressure_set_point_l3_value.setText("0.0");
                                }

                                //################## Cap set point at max pressure allowed ####################

                                if(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()),
                                                Output.ValueType.PRESSURE_PRECISE, true)
                                        > maxPressureInput) {

                                    pressure_set_point_l3_value.setText(output.outputString(maxPressureInput,
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true, false));
                                }

                                deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()),
                                        Output.ValueType.PRESSURE_PRECISE, true));

                                if (max_pressure_threshold_l3_checkbox.isChecked()){
                                    if (output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()){

                                        max_pressure_threshold_l3_value.setText(output.outputString(
                                                deviceSettings.getConstantSetPointValue() * 1.20,
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                                    }
                                    deviceSettings.setConstantMaxStopValue(output.convertValue(
                                            Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true));

                                }

                                if (min_pressure_threshold_l3_checkbox.isChecked()){

                                    if (output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()){

                                        min_pressure_threshold_l3_value.setText(output.outputString(
                                                deviceSettings.getConstantSetPointValue() * 0.80,
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                                    }
                                    deviceSettings.setConstantMinStopValue(output.convertValue(
                                            Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()),
                                            Output.ValueType.PRESSURE_PRECISE, true));

                                }
                            } else if (viewId == flow_set_point_value.getId()) {
                                // Flow follows the pressure steps, but uses the flow value type
                                // and a cap of 6553.5.
                                if (flow_set_point_value.getText().length() <= 0) {
                                    flow_set_point_value.setText("0.0");
                                }

                                //################## Cap set point at max flow allowed ####################

                                if(output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()),
                                                Output.ValueType.FLOW_RATE_PRECISE, true)
                                        > 6553.5){

                                    // Flow input above 6553.5 after conversion is replaced by
                                    // 6553.5 formatted for display.
                                    flow_set_point_value.setText(output.outputString(6553.5,
                                            Output.ValueType.FLOW_RATE_PRECISE,
                                            true, false));
                                }

                                // Stored before the flow thresholds so they are compared with the
                                // new set point.
                                deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()),
                                        Output.ValueType.FLOW_RATE_PRECISE, true));

                                // Same 120% correction as for pressure, e.g. set point 50 gives a
                                // max stop of 60.
                                if (max_flow_threshold_checkbox.isChecked()){
                                    if (output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()),
                                            Output.ValueType.FLOW_RATE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()){

                                        max_flow_threshold_value.setText(output.outputString(
                                                deviceSettings.getConstantSetPointValue() * 1.20,
                                                Output.ValueType.FLOW_RATE_PRECISE,
                                                true, false));
                                    }
                                    deviceSettings.setConstantMaxStopValue(output.convertValue(
                                            Double.parseDouble(max_flow_threshold_value.getText().toString()),
                                            Output.ValueType.FLOW_RATE_PRECISE, true));

                                }

                                // Same 80% correction as for pressure, e.g. set point 50 gives a
                                // min stop of 40.
                                if (min_flow_threshold_checkbox.isChecked()){

                                    if (output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()),
                                            Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()){

                                        min_flow_threshold_value.setText(output.outputString(
                                                deviceSettings.getConstantSetPointValue() * 0.80,
                                                Output.ValueType.FLOW_RATE_PRECISE,
                                                true, false));
                                    }
                                    deviceSettings.setConstantMinStopValue(output.convertValue(
                                            Double.parseDouble(min_flow_threshold_value.getText().toString()),
                                            Output.ValueType.FLOW_RATE_PRECISE, true));

                                }
                            }

                        } catch (Exception e) {
                            // Any failure puts the focused set point field back to the value held
                            // in DeviceSettings. If the set point parsed but a threshold field did
                            // not, for example an empty enabled threshold, the new set point is
                            // already stored and is what gets shown. The threshold fields are left
                            // as typed.
                            if (viewId == pressure_set_point_l1_value.getId()) {
                                pressure_set_point_l1_value.setText(
                                        output.outputString(
                                                deviceSettings.getConstantSetPointValue(),
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                            } else if (viewId == pressure_set_point_l2_value.getId()) {
                                pressure_set_point_l2_value.setText(
                                        output.outputString(
                                                deviceSettings.getConstantSetPointValue(),
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                            } else if (viewId == pressure_set_point_l3_value.getId()) {
                                pressure_set_point_l3_value.setText(
                                        output.outputString(
                                                deviceSettings.getConstantSetPointValue(),
                                                Output.ValueType.PRESSURE_PRECISE,
                                                true, false));
                            }  else if (viewId == flow_set_point_value.getId()) {
                                flow_set_point_value.setText(
                                        output.outputString(
                                                deviceSettings.getConstantSetPointValue(),
                                                Output.ValueType.FLOW_RATE_PRECISE,
                                                true, false));
                            }

                            // Logged with the stack trace; the user sees only the restored set
                            // point text.
                            Log.e(TAG, "Exception: " + e.getMessage(), e);
                        }
                    }
                }
            };

}
