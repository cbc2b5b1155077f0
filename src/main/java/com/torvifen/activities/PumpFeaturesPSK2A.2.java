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
 * Screen for the three rows of paired pressure limits. Each row has two value fields, two
 * direction buttons and two unit labels, all backed by one DeviceSettings instance.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity implements
        TimePickerDialog.OnTimeSetListener {

    private static final String TAG;

    private DeviceSettings deviceSettings;

    private Output output;

    // features:
    private EditText pressure_limit_l1_1_value;
    private Button pressure_limit_l1_1_button;
    private TextView pressure_limit_l1_1_unit;
    private EditText pressure_limit_l1_2_value;
    private Button pressure_limit_l1_2_button;
    private TextView pressure_limit_l1_2_unit;
    private EditText pressure_limit_l2_1_value;
    private Button pressure_limit_l2_1_button;
    private TextView pressure_limit_l2_1_unit;
    private EditText pressure_limit_l2_2_value;
    private Button pressure_limit_l2_2_button;
    private TextView pressure_limit_l2_2_unit;
    private EditText pressure_limit_l3_1_value;
    private Button pressure_limit_l3_1_button;
    private TextView pressure_limit_l3_1_unit;
    private EditText pressure_limit_l3_2_value;
    private Button pressure_limit_l3_2_button;
    private TextView pressure_limit_l3_2_unit;

    /**
     * Upper clamp for the limit derived when the direction is switched. Results above it are cut
     * down to it, and results below zero are raised to 0.
     */
    private double maxPressureInput = 655.35;

    /**
     * Runs only when a first-limit field loses focus. It dispatches by view id, so a view outside
     * the three rows is ignored.
     */
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int resIDsave = v.getId();
                try {
                    if (resIDsave == pressure_limit_l1_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l1_1_value, pressure_limit_l1_2_value, pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if (resIDsave == pressure_limit_l2_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l2_1_value, pressure_limit_l2_2_value, pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if (resIDsave == pressure_limit_l3_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l3_1_value, pressure_limit_l3_2_value, pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // Any exception from the sub-listener puts the stored first limit back into
                    // the field as text, so a rejected entry is not left showing.
                    if (resIDsave == pressure_limit_l1_1_value.getId()) {
                        pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (resIDsave == pressure_limit_l2_1_value.getId()) {
                        pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (resIDsave == pressure_limit_l3_1_value.getId()) {
                        pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Same pattern as the first-limit listener, for the second field of each row.
     */
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int resIDsave = v.getId();
                try {
                    if (resIDsave == pressure_limit_l1_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l1_2_value, pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if (resIDsave == pressure_limit_l2_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l2_2_value, pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if (resIDsave == pressure_limit_l3_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l3_2_value, pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // Rollback for the second field, using the stored second limit.
                    if (resIDsave == pressure_limit_l1_2_value.getId()) {
                        pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (resIDsave == pressure_limit_l2_2_value.getId()) {
                        pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (resIDsave == pressure_limit_l3_2_value.getId()) {
                        pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Either button of a row toggles the direction for that row. All three rows read and flip the
     * same flag and the same stored limit pair.
     */
    private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int resIDsave = v.getId();
            // With the flag set, this click makes field 1 "below" and field 2 "above". The flag is
            // then cleared.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (resIDsave == pressure_limit_l1_1_button.getId() || resIDsave == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (resIDsave == pressure_limit_l2_1_button.getId() || resIDsave == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (resIDsave == pressure_limit_l3_1_button.getId() || resIDsave == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // The second limit is moved only when the stored pair contradicts the new
                // direction. Equal limits are left unchanged because the test is strict.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    // Switch "below/above"
                    if (resIDsave == pressure_limit_l1_1_button.getId() || resIDsave == pressure_limit_l1_2_button.getId()) {
                        // Switch "above -> below": corresponding limit set to UL + 20%
                        try {
                            // The new second limit is the typed first limit plus the larger of 0.5
                            // and 20 %, clamped to 0..maxPressureInput. For example, 10 gives 12,
                            // 1 gives 1.5, and 600 gives 720, which is cut to 655.35.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            // The stored value is parsed back from the text just written, so it
                            // equals what the field shows.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            // Blank or non-numeric text in either field throws
                            // NumberFormatException. The second limit then falls back to 0.0 both
                            // on screen and in the settings.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (resIDsave == pressure_limit_l2_1_button.getId() || resIDsave == pressure_limit_l2_2_button.getId()) {
                        // Switch "above -> below": corresponding limit set to UL + 20%
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (resIDsave == pressure_limit_l3_1_button.getId() || resIDsave == pressure_limit_l3_2_button.getId()) {
                        // Switch "above -> below": corresponding limit set to UL + 20%
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // Cleared after the labels and limits are adjusted, so the next click takes the
                // other branch.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                // With the flag clear, this click makes field 1 "above" and field 2 "below". The
                // flag is then set.
                if (resIDsave == pressure_limit_l1_1_button.getId() || resIDsave == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (resIDsave == pressure_limit_l2_1_button.getId() || resIDsave == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (resIDsave == pressure_limit_l3_1_button.getId() || resIDsave == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // Mirror of the check above: the second limit is moved only if it is still above
                // the first.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    // Switch "below/above"
                    if (resIDsave == pressure_limit_l1_1_button.getId() || resIDsave == pressure_limit_l1_2_button.getId()) {
                        // Switch "below -> above": corresponding limit set to LL - 20%
                        try {
                            // The new second limit is the typed first limit minus the larger of
                            // 0.5 and 20 %, floored at 0. For example, 10 gives 8, 2 gives 1.5,
                            // and 0.3 gives 0.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (resIDsave == pressure_limit_l2_1_button.getId() || resIDsave == pressure_limit_l2_2_button.getId()) {
                        // Switch "below -> above": corresponding limit set to LL - 20%
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (resIDsave == pressure_limit_l3_1_button.getId() || resIDsave == pressure_limit_l3_2_button.getId()) {
                        // Switch "below -> above": corresponding limit set to LL - 20%
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // Set last, so the next click takes the "below/above" branch again.
                deviceSettings.setPressureSwitchControl1Flag(true);
            }
        }
    };

}
