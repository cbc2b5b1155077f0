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
 * Screen for the pump's pressure limit settings. Each row pairs a first-limit field with a
 * second-limit field, and both are kept consistent with deviceSettings.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity  implements TimePickerDialog.OnTimeSetListener {

    private Output output;

    private EditText pressure_limit_l1_1_value,pressure_limit_l2_1_value,pressure_limit_l3_1_value,pressure_limit_l1_2_value,pressure_limit_l2_2_value,pressure_limit_l3_2_value;
    private TextView pressure_limit_l1_1_unit,pressure_limit_l2_1_unit,pressure_limit_l3_1_unit,pressure_limit_l1_2_unit,pressure_limit_l2_2_unit,pressure_limit_l3_2_unit;
    private DeviceSettings deviceSettings;

    private static final String TAG;

    // Upper limit for pressure inputs
    private double maxPressureInput = 655.35;

    // OnFocusChangeListener: validates and clamps the pressure limit inputs when they lose focus
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Nothing happens while the field gains focus. Checks run only when it loses focus, so
            // partial input is not rejected during typing.
            if (!hasFocus)
            {
                // The focused view's id chooses which row is checked. A view matching none of the
                // three ids is ignored.
                int actual = v.getId();
                try
                {
                    if (actual == pressure_limit_l1_1_value.getId())
                    {
                        // An empty field shows the stored value again. Without this, parseDouble
                        // would throw on "" and the catch block would run.
                        if(pressure_limit_l1_1_value.getText().length() <= 0)
                            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));

                        // Bounds are checked on the value after output.convertValue, so 0.1 and
                        // maxPressureInput apply in that converted scale, not to the raw text.
                        if(output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1)
                            pressure_limit_l1_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));

                        if(output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));

                        // The text is parsed again after both clamps, so the stored value is the
                        // clamped one rather than what was typed.
                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        // Both unit labels of the row are refreshed. outputString is given 0.0
                        // here, and only its unit text is wanted.
                        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));
                        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));

                        // The switch flag sets which side the second limit must stay on: below the
                        // first when set, above it otherwise. The second limit is moved only when
                        // that order is broken, so equal values are left as they are.
                        if(deviceSettings.isPressureSwitchControl1Flag())
                        {
                            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
                            {
                                // The second limit sits below the first by 0.5 or 20% of the
                                // first, whichever is larger, and is clamped to
                                // 0.0..maxPressureInput. For example, 5.0 gives 4.0, 1.0 gives
                                // 0.5, and 0.3 gives 0.0 instead of -0.2.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true,false));
                            }
                        }
                        else
                        {
                            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
                            {
                                // The second limit sits above the first by 0.5 or 20% of the
                                // first, whichever is larger, and is capped at maxPressureInput.
                                // For example, 10.0 gives 12.0, and 600.0 gives 720.0, which is
                                // capped to 655.35.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true,false));
                            }
                        }
                    }
                    else if(actual==pressure_limit_l2_1_value.getId())
                    {
                        if(pressure_limit_l2_1_value.getText().length() <= 0)
                            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));

                        if(output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1)
                            pressure_limit_l2_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));

                        if(output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));

                        deviceSettings.setPressureInputControl2Value1(output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                        pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));
                        pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));

                        if(deviceSettings.isPressureSwitchControl2Flag())
                        {
                            if(deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2())
                            {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true,false));
                            }
                        }
                        else
                        {
                            if(deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2())
                            {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true,false));
                            }
                        }
                    }
                    else if(actual==pressure_limit_l3_1_value.getId())
                    {
                        if(pressure_limit_l3_1_value.getText().length() <= 0)
                            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));

                        if(output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1)
                            pressure_limit_l3_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));

                        if(output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));

                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                        pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));
                        pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));

                        if(deviceSettings.isPressureSwitchControl1Flag())
                        {
                            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
                            {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true,false));
                            }
                        }
                        else
                        {
                            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
                            {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true,false));
                            }
                        }
                    }
                }
                //using exception to catch invalid values from EditText
                catch (Exception ex)
                {
                    // Text that cannot be parsed brings back the stored value for that row's first
                    // limit. If parsing fails before the set call, the stored setting stays
                    // unchanged.
                    if (actual == pressure_limit_l1_1_value.getId())
                        pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    else if (actual == pressure_limit_l2_1_value.getId())
                        pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    else if (actual == pressure_limit_l3_1_value.getId())
                        pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));

                    // The error is logged and not rethrown, so the listener never crashes the
                    // screen on bad input.
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }

        }
    };
}
