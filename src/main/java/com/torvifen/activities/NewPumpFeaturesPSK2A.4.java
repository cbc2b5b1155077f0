package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Activity for pressure limit features, with three pairs L1, L2 and L3. Each pair has two value
 * fields and two buttons, and clicking either button in a pair flips that pair's above/below
 * direction. Both the L1 and L3 pairs read and write the control 1 flag and values, while L2 uses
 * control 2.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private EditText pressure_limit_l1_1_value;
    private EditText pressure_limit_l1_2_value;
    private EditText pressure_limit_l2_1_value;
    private EditText pressure_limit_l2_2_value;
    private EditText pressure_limit_l3_1_value;
    private EditText pressure_limit_l3_2_value;

    private Button pressure_limit_l1_1_button;
    private Button pressure_limit_l1_2_button;
    private Button pressure_limit_l2_1_button;
    private Button pressure_limit_l2_2_button;
    private Button pressure_limit_l3_1_button;
    private Button pressure_limit_l3_2_button;

    private DeviceSettings deviceSettings;
    private Output output;
    /**
     * 0xFFFF / 100 gives 65535 / 100 = 655.35, the upper bound that computed second limits are
     * clamped to.
     */
    private double maxPressureInput = 0xFFFF / 100D;

    // Swaps the above/below labels of the pressure limit buttons and, when the two limits
    // no longer fit the new direction, moves the second limit away from the first one by
    // 20% of its value (at least 0.5), clamped to the valid pressure range.
    private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
        // Both the control 1 and control 2 sections run on every click, but each only acts when
        // the clicked id belongs to its own buttons. A click on an unrelated view changes neither
        // labels nor flags.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The flag is read here and only flipped at the end of its section, so the labels and
            // the adjustment below follow the old direction. Moving the flip earlier would invert
            // the whole behaviour.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // The check compares the stored settings, but the new second value is computed
                // from the text currently in the first field. The two can differ if the field was
                // edited and not yet saved.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        // Worked example with the first field at 10: 10 + max(0.5, 2.0) = 12. With
                        // 2.0: 2.0 + max(0.5, 0.4) = 2.5. Any result above 655.35 is cut to
                        // 655.35.
                        try {
                            pressure_limit_l1_2_value.setText(output.outputString(
                                    output.convertValue(
                                            Math.min(
                                                    Math.max(
                                                            Double.parseDouble(pressure_limit_l1_1_value.getText().toString())
                                                                    + Math.max(0.5d, (Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.20d)),
                                                            0
                                                    ),
                                                    maxPressureInput
                                            ),
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true
                                    ),
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false
                            ));
                            // The stored value is parsed back from the text just written, not
                            // taken from the computed sum, so settings and display come from the
                            // same string.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            // Reached when the first field or the formatted result is empty or not
                            // a number. The second limit then falls back to 0.0 in both the field
                            // and the settings.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(
                                    output.convertValue(
                                            Math.min(
                                                    Math.max(
                                                            Double.parseDouble(pressure_limit_l3_1_value.getText().toString())
                                                                    + Math.max(0.5d, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.20d),
                                                            0
                                                    ),
                                                    maxPressureInput
                                            ),
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true
                                    ),
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false
                            ));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // The flag is only cleared for clicks on an L1 or L3 button. This leaves control 1
                // untouched when an L2 button is clicked.
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId() || id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(false);
                }
            } else {
                // This is the mirror case: the first limit becomes the upper one and the second
                // the lower one.
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // This branch only runs when the second limit sits above the first. It then pushes
                // the second limit below the first by 20% of the first, with a minimum step of
                // 0.5.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        try {
                            // Worked example with the first field at 10: 10 - max(0.5, 2.0) = 8.
                            // With 1.0: 1.0 - 0.5 = 0.5. With 0.3: 0.3 - 0.5 = -0.2, which the
                            // lower clamp raises to 0.
                            pressure_limit_l1_2_value.setText(output.outputString(
                                    output.convertValue(
                                            Math.min(
                                                    Math.max(
                                                            Double.parseDouble(pressure_limit_l1_1_value.getText().toString())
                                                                    - Math.max(0.5d, (Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.20d)),
                                                            0
                                                    ),
                                                    maxPressureInput
                                            ),
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true
                                    ),
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false
                            ));
                            // As above, the setting is re-read from the formatted text so it
                            // matches what the field shows.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            // On empty or non-numeric input the second limit is reset to 0.0,
                            // which still lies at or below any valid first value.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(
                                    output.convertValue(
                                            Math.min(
                                                    Math.max(
                                                            Double.parseDouble(pressure_limit_l3_1_value.getText().toString())
                                                                    - Math.max(0.5d, (Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.20d)),
                                                            0
                                                    ),
                                                    maxPressureInput
                                            ),
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true
                                    ),
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false
                            ));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId() || id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(true);
                }
            }
            // Control 2 has only the L2 pair, so there is no else-if for another pair here.
            if (deviceSettings.isPressureSwitchControl2Flag()) {
                if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // The same 20% / minimum 0.5 step upward as for control 1. For example, 5 becomes
                // 5 + 1 = 6.
                if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                    if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(
                                    output.convertValue(
                                            Math.min(
                                                    Math.max(
                                                            Double.parseDouble(pressure_limit_l2_1_value.getText().toString())
                                                                    + Math.max(0.5d, (Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.20d)),
                                                            0
                                                    ),
                                                    maxPressureInput
                                            ),
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true
                                    ),
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false
                            ));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0.0);
                        }
                    }
                }
                // Control 2's flag flips only on L2 clicks, after the labels and values above have
                // used its old state.
                if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(false);
                }
            } else {
                if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // The downward step is clamped at 0. For example, 2 becomes 2 - 0.5 = 1.5, and 0.4
                // becomes 0.
                if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                    if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(
                                    output.convertValue(
                                            Math.min(
                                                    Math.max(
                                                            Double.parseDouble(pressure_limit_l2_1_value.getText().toString())
                                                                    - Math.max(0.5d, (Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.20d)),
                                                            0
                                                    ),
                                                    maxPressureInput
                                            ),
                                            Output.ValueType.PRESSURE_PRECISE,
                                            true
                                    ),
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false
                            ));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0.0);
                        }
                    }
                }
                // Setting the flag to true makes the next L2 click take the below/above path.
                if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(true);
                }
            }
        }
    };

}
