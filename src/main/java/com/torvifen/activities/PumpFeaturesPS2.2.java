package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Activity for the pressure-limit rows l1 to l3. Each row has two value fields, two unit labels
 * and two buttons whose labels show which value is the lower and which the upper limit.
 */
public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG;
    private Output output;
    private DeviceSettings deviceSettings;
    private EditText pressure_limit_l1_1_value, pressure_limit_l1_2_value, pressure_limit_l2_1_value,
            pressure_limit_l2_2_value, pressure_limit_l3_1_value, pressure_limit_l3_2_value;
    private TextView pressure_limit_l1_1_unit, pressure_limit_l1_2_unit, pressure_limit_l2_1_unit,
            pressure_limit_l2_2_unit, pressure_limit_l3_1_unit, pressure_limit_l3_2_unit;
    private Button pressure_limit_l1_1_button, pressure_limit_l1_2_button, pressure_limit_l2_1_button,
            pressure_limit_l2_2_button, pressure_limit_l3_1_button, pressure_limit_l3_2_button;
    /**
     * This is the upper bound for a second limit derived in the click listener. A lower bound of
     * 0.0 is applied alongside it.
     */
    private double maxPressureInput = 655.35;

    /**
     * With these listeners and the OnClickListeners we manage the intelligence of these limit
     * buttons and fields. When one button (first value) is clicked the other button (second value)
     * will be recognized and changed to the opposite limit value. Also the value of the second limit
     * will be automatically changed by 20 % (at least 0.5)
     */
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Work is done only when the field loses focus (b is false), so a value is checked
            // once the user leaves the field rather than on each keystroke.
            if(b == false) {

                int id = view.getId();

                try {

                    // Dispatch is by view id because one listener instance serves the first-value
                    // field of every row.
                    if(id == pressure_limit_l1_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l1_1_value, pressure_limit_l1_2_value,
                                pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if(id == pressure_limit_l2_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l2_1_value, pressure_limit_l2_2_value,
                                pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if(id == pressure_limit_l3_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l3_1_value, pressure_limit_l3_2_value,
                                pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // Any failure restores the edited field from the stored first value. All three
                    // rows read and write the same Control1 settings in this class.
                    if(id == pressure_limit_l1_1_value.getId()) {
                        pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if(id == pressure_limit_l2_1_value.getId()) {
                        pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if(id == pressure_limit_l3_1_value.getId()) {
                        pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    // Logging happens after the field is restored, so the field shows a formatted
                    // value whatever the cause of the exception.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }
        }
    };

    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if(b == false) {

                int id = view.getId();

                try {
                    if(id == pressure_limit_l1_2_value.getId()) {
                        // Unlike the first-value listener, only the edited field and both unit
                        // labels are passed; the first-value field is not.
                        pressureLimit2ClickSubListener(pressure_limit_l1_2_value,
                                pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if(id == pressure_limit_l2_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l2_2_value,
                                pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if(id == pressure_limit_l3_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l3_2_value,
                                pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // On failure the second field reverts to the stored second value, which all
                    // three rows share.
                    if(id == pressure_limit_l1_2_value.getId()) {
                        pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if(id == pressure_limit_l2_2_value.getId()) {
                        pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if(id == pressure_limit_l3_2_value.getId()) {
                        pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }
        }
    };

    /**
     * This OnClickListener manages the labels of the pressure limit buttons (above and below).
     * They can be above and below, but never both the same (for good user understanding).
     */
    private final View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // The flag decides which label pair is shown, and it is flipped on every click, even
            // when the id matches no button. Each click therefore alternates the row between
            // "below/above" and "above/below".
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                // Either button of a row acts on the whole row. Both buttons are relabelled
                // together, so they never show the same word.
                if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }

                // The first limit is now "below", so the second value is moved only when the
                // stored first value is greater than the stored second. The check uses the stored
                // deviceSettings values, but the new value is derived from the text in the first
                // field.
                if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {

                        try {
                            // Second value = first + max(0.5, 20 % of first), clamped to [0,
                            // maxPressureInput], then converted and formatted. For example, 10
                            // gives 12, 1 gives 1.5, and 600 gives 720, which clamps to 655.35.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            // The stored value is parsed back from the field just written, so the
                            // device setting matches the text shown.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            // An empty or non-numeric first field makes parseDouble throw. The
                            // second field and its stored value both fall back to zero.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }

                    } else if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {

                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }

                    } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {

                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }

                    }
                }

                // The flag is flipped after the labels and values are set, so the next click takes
                // the other branch.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }

                // This mirrors the check above. The first limit is now "above", so a first value
                // below the second is corrected.
                if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {

                        try {
                            // Second value = first − max(0.5, 20 % of first), floored at 0. For
                            // example, 10 gives 8, 1 gives 0.5, and 0.3 gives −0.2, which clamps
                            // to 0.0.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }

                    } else if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {

                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }

                    } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {

                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }

                    }
                }

                deviceSettings.setPressureSwitchControl1Flag(true);
            }

        }
    };
}
