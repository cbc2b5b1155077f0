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
 * Screen holding three pairs of pressure limit fields, each a value field with a unit label,
 * backed by deviceSettings.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG;

    private EditText pressure_limit_l1_1_value;
    private TextView pressure_limit_l1_1_unit;
    private EditText pressure_limit_l1_2_value;
    private TextView pressure_limit_l1_2_unit;
    private EditText pressure_limit_l2_1_value;
    private TextView pressure_limit_l2_1_unit;
    private EditText pressure_limit_l2_2_value;
    private TextView pressure_limit_l2_2_unit;
    private EditText pressure_limit_l3_1_value;
    private TextView pressure_limit_l3_1_unit;
    private EditText pressure_limit_l3_2_value;
    private TextView pressure_limit_l3_2_unit;

    /**
     * Upper clamp applied to every second limit, both when typed and when derived from the first
     * limit.
     */
    private double maxPressureInput = 655.35;

    private Output output;
    private DeviceSettings deviceSettings;

// Validates and clamps the second pressure limit of each input when its field loses focus,
// keeping it on the correct side of the first limit and refreshing the unit labels.
View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Validation runs only when the field loses focus, so partial text typed while editing is
        // never parsed.
        if (!hasFocus) {
            int id = v.getId();
            // Any parse failure, such as non-numeric text, jumps to the catch below. If it happens
            // before the store, the stored setting keeps its previous value.
            try {
                if (id == pressure_limit_l1_2_value.getId()){
                    // An empty field is refilled from the stored value first, so the parse below
                    // does not throw on empty input.
                    if (pressure_limit_l1_2_value.getText().length() <= 0){
                        pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    // Bounds are checked on the converted value, not the typed text. The field is
                    // re-parsed after each setText because the previous step may have replaced its
                    // text.
                    if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1){
                        pressure_limit_l1_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    // The upper clamp runs after the lower clamp, so a value above
                    // maxPressureInput ends at maxPressureInput.
                    if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput){
                        pressure_limit_l1_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    // The clamped value is stored before the cross-check below. A later adjustment
                    // overwrites it again and rewrites the field.
                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                    // Unit labels for both limits of this input are rewritten after every accepted
                    // edit.
                    pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                    if (deviceSettings.isPressureSwitchControl1Flag()){
                        if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                            // With the switch flag set, the second limit must not exceed the
                            // first. It is pulled down to first minus the larger of 0.5 and 20% of
                            // first, floored at 0 and capped at maxPressureInput. For example,
                            // first 10 gives 10 - 2 = 8, first 1 gives 1 - 0.5 = 0.5, and first
                            // 0.3 gives 0. Equal values are left as they are.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0 ), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                    }else{
                        if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                            // Without the flag, the second limit must not be below the first. It
                            // is raised to first plus the larger of 0.5 and 20% of first, capped
                            // at maxPressureInput. For example, first 10 gives 12, and first 600
                            // gives 720, which is capped to 655.35. Equal values are left as they
                            // are.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0 ), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                    }

                }else if (id == pressure_limit_l2_2_value.getId()){
                    if (pressure_limit_l2_2_value.getText().length() <= 0){
                        pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1){
                        pressure_limit_l2_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput){
                        pressure_limit_l2_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                    pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                    if (deviceSettings.isPressureSwitchControl2Flag()){
                        if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()){
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                    }else{
                        if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()){
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                    }

                }else if (id == pressure_limit_l3_2_value.getId()){
                    if (pressure_limit_l3_2_value.getText().length() <= 0){
                        pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1){
                        pressure_limit_l3_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput){
                        pressure_limit_l3_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                    pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                    if (deviceSettings.isPressureSwitchControl1Flag()){
                        if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                    }else{
                        if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                    }

                }
            }catch (Exception e){
                // Invalid input: restore the stored value in the field that lost focus
                if (id == pressure_limit_l1_2_value.getId()){
                    pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                }else if (id == pressure_limit_l2_2_value.getId()){
                    pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                }else if (id == pressure_limit_l3_2_value.getId()){
                    pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                }
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    }
};
}
