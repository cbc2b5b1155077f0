package com.torvifen.activities;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Activity listeners that edit DeviceSettings for analog input settings. Users type values in
 * display units. Each value is converted with output.convertValue before it is stored or compared
 * with a limit.
 */
public class PumpInstallationSettingsPSK2A extends AppCompatActivity {

    private static final String TAG;
    private CheckBox overrideTdh1Checkbox;
    private LinearLayout analogInput1FactorLabelLl;
    private LinearLayout analogInput1FactorLl;
    private EditText analogInput2FactorValueEt;
    private LinearLayout tdhValueLine;
    private Spinner pumpSpinner;
    private LinearLayout tdhTypeHintLine;

    private double maxPressureRangeInput1 = 0;
    private Spinner analogInput1Spinner;
    private Output output;
    private DeviceSettings deviceSettings;
    private EditText analogInput1Text;
    private LinearLayout analogInput1ValueLine;
    private LinearLayout analogInput1SpinnerLine;
    private LinearLayout analogInput1SpinnerTitle;
    private LinearLayout analogInput1_offset_layout;
    private EditText analogInput1_offset_value;
    private LinearLayout analogInput1LabelLine;
    private CheckBox analogInput1Checkbox;
    private LinearLayout analogInput1OverrideTdhLl;
    private int analogInput2MsgType;
    private TextView tdhTypeHintText;

    /**
     * On focus loss an empty offset becomes 0 and the value is held within -1000..1000 before it
     * is stored.
     */
    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener1 = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (analogInput1_offset_value.getText().length() <= 0) {
                        analogInput1_offset_value.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    // The ±1000 limits are compared with the converted value, not the displayed
                    // number. Each check re-parses the text, so a value clamped here is what the
                    // next check sees.
                    if (output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000) {
                        analogInput1_offset_value.setText(output.outputString(1000, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000) {
                        analogInput1_offset_value.setText(output.outputString(-1000, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    // Converting and formatting the text again leaves it in display format before
                    // the same value is stored.
                    analogInput1_offset_value.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));

                    deviceSettings.setDMAnalogInput1Offset(output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                } catch (Exception ex) {
                    // On any parse failure the last stored offset is shown again, so the field
                    // never keeps text that was not stored.
                    analogInput1_offset_value.setText(output.outputString(deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener analogInput1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The flag changes at once, before the dialog is answered. If the user cancels, the
            // box is checked again, which runs this listener with true and shows the rows again.
            deviceSettings.setPressureSensorFlag(isChecked);
            if (isChecked) {
                analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput1SpinnerLine.setVisibility(View.VISIBLE);
                analogInput1ValueLine.setVisibility(View.VISIBLE);
                analogInput1LabelLine.setVisibility(View.VISIBLE);
                // The factor rows appear only from software 4.33. The version string must parse as
                // a number.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                    analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
                    analogInput1FactorLl.setVisibility(View.VISIBLE);
                }
                analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                overrideTdh1Checkbox.setVisibility(View.VISIBLE);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
                builder.setTitle(getString(R.string.profile_analog_input_config_title));
                builder.setMessage(getString(R.string.profile_hint_message4));
                builder.setCancelable(false);

                // Confirming clears every setting that depends on input 1 and hides its rows.
                builder.setPositiveButton(R.string.button_ok, (dialogInterface, i) -> {
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1Spinner.setSelection(0);

                    analogInput1SpinnerTitle.setVisibility(View.GONE);
                    analogInput1SpinnerLine.setVisibility(View.GONE);
                    analogInput1ValueLine.setVisibility(View.GONE);
                    analogInput1LabelLine.setVisibility(View.GONE);
                    analogInput1FactorLabelLl.setVisibility(View.GONE);
                    analogInput1FactorLl.setVisibility(View.GONE);
                    analogInput1_offset_layout.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);

                    // Software newer than 4.27 always resets pressure control 1. Older software
                    // keeps it when input 2 is its source.
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                    } else {
                        // reset pressure control unless input 2 is its source
                        if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_2.ordinal()) {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        }
                    }
                    // reset constant value unless input 2 or binary flow is its source
                    if (deviceSettings.getConstantValueSource() != Global.source.INPUT_2.ordinal() && deviceSettings.getConstantValueSource() != Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                });

                builder.setNegativeButton(R.string.button_cancel, (dialogInterface, i) -> analogInput1Checkbox.setChecked(true));

                AlertDialog dialog = builder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, dialog);
            }
            // Moving focus here makes the field that had focus lose it, so its focus-loss listener
            // stores any pending edit.
            analogInput1Text.requestFocus();
        }
    };

    /**
     * The WLM flag selects the unit: water level if set, otherwise pressure. Either way the result
     * goes into DMAnalogInput1Range. The value is capped at maxPressureRangeInput1, which starts
     * at 0.
     */
    View.OnFocusChangeListener analogInput1OnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (deviceSettings.isPressureWLMFlag()) {
                        if (analogInput1Text.getText().length() <= 0) {
                            analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.WATER_LEVEL, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxPressureRangeInput1) {
                            analogInput1Text.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.WATER_LEVEL, true, false));
                        }

                        analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                        // Input Range is used to store the water level max value
                        deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                    } else {
                        if (analogInput1Text.getText().length() <= 0) {
                            analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        // Commas are removed before parsing, so "1,250.5" reads as 1250.5. The
                        // water level branch does not remove them.
                        if (output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureRangeInput1) {
                            analogInput1Text.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                        deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                } catch (Exception ex) {
                    analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };

    /**
     * The factor is a whole number. Empty text becomes 400, values under 400 become 1000, and
     * values over 10000 become 10000. For example, 250 gives 1000 and 12000 gives 10000. Decimal
     * text such as "450.5" fails parseInt and brings back the stored factor.
     */
    View.OnFocusChangeListener analogInput2FactorOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (analogInput2FactorValueEt.getText().length() <= 0) {
                        analogInput2FactorValueEt.setText("400");
                    }

                    if (Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) < 400) {
                        analogInput2FactorValueEt.setText("1000");
                    }

                    if (Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) > 10000) {
                        analogInput2FactorValueEt.setText("10000");
                    }

                    analogInput2FactorValueEt.setText(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) + "");
                    deviceSettings.setDMAnalogInput2Factor(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")));
                } catch (Exception ex) {
                    // The stored factor is cast to int, which drops any fraction in the display.
                    analogInput2FactorValueEt.setText((int) deviceSettings.getDMAnalogInput2Factor() + "");
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener compensation2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput2Flag(isChecked);
        }
    };

    /**
     * While input 2 overrides TDH, the input 1 override checkbox is disabled and greyed.
     * analogInput2MsgType follows the state: 1 when checked, 0 when not.
     */
    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPressureTDHOverrideFlag2(isChecked);

            if (isChecked) {
                analogInput2MsgType = 1;
                overrideTdh1Checkbox.setEnabled(false);
                overrideTdh1Checkbox.setTextColor(Color.GRAY);
            } else {
                analogInput2MsgType = 0;
                overrideTdh1Checkbox.setEnabled(true);
                overrideTdh1Checkbox.setTextColor(Color.BLACK);
            }

            // The pump family is the text before the first "-", so "HR-..." gives "HR". Item text
            // must contain "-", or substring gets -1 and throws. These families hide the manual
            // TDH value and show the calculated hint instead.
            if (!pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            } else {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            // These checks run in order and each one overrides the visibility set before it. With
            // a flow meter the hint reads "calculated". An active TDH override on either input
            // then switches it to "measured", so "measured" wins when both apply.
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }


        }
    };
}
