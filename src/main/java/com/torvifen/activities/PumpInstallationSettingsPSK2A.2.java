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
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Screen for PSK2A installation settings. Each listener writes its edit straight into
 * deviceSettings and updates dependent views.
 */
public class PumpInstallationSettingsPSK2A extends AppCompatActivity {

    private static final String TAG;
    private DeviceSettings deviceSettings;
    private int analogInput1MsgType;
    private Output output;
    private Spinner pumpSpinner;
    private LinearLayout flowLabelLine;
    private LinearLayout flowValueLine;
    private LinearLayout flowValueChangeUnit;
    private LinearLayout stopFalseFlowLayout;
    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;
    private TextView flowUnit;
    private EditText flowText;
    private CheckBox stopFalseFlowCheckbox;
    private EditText sunSensorSerialEt;
    private EditText analogInput1FactorValueEt;
    private CheckBox overrideTdh2Checkbox;

    View.OnFocusChangeListener sunSensorSerialNoOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    String serialId = sunSensorSerialEt.getText().toString();
                    // An empty field stores serial 0. Its length is not 8, so the modifier is also
                    // reset to 0.
                    if (serialId.equals("")) {
                        deviceSettings.setSunSensorSerialId(0);
                    } else {
                        deviceSettings.setSunSensorSerialId(Integer.parseInt(serialId));
                    }
                    // The modifier is built from the 8th and 5th digits of the serial number
                    if (serialId.length() == 8) {
                        // For serial "12345678" the modifier is 8 * 10 + 5 = 85. An eight-digit
                        // serial always fits in an int, so this parse cannot overflow once the
                        // serial parse above has succeeded.
                        int modValue = Integer.parseInt(serialId.substring(7, 8)) * 10 + Integer.parseInt(serialId.substring(4, 5));
                        deviceSettings.setSunSensorModifierValue(modValue);
                    } else {
                        deviceSettings.setSunSensorModifierValue(0);
                    }
                } catch (Exception e) {
                    sunSensorSerialEt.setText("");
                    deviceSettings.setSunSensorModifierValue(0);
                    deviceSettings.setSunSensorSerialId(0);
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener flowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setFlowMeterFlag(isChecked);

            try {
                // The pump family is the text before the first "-" of the selected item. For
                // example, "AHRE-x" yields "AHRE". These families show no TDH entry line.
                if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                    tdhValueLine.setVisibility(View.GONE);
                    tdhTypeHintText.setText(getString(R.string.actual_calculated));
                } else {
                    tdhValueLine.setVisibility(View.VISIBLE);
                    tdhTypeHintLine.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            // This runs after the pump-family check, so a flow meter hides the TDH entry line for
            // every pump family.
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            // This runs after the flow-meter check, so a pressure override shows the "measured"
            // hint even when a flow meter is fitted.
            if (deviceSettings.isPressureTDHOverrideFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            if (isChecked) {
                flowLabelLine.setVisibility(View.VISIBLE);
                flowValueLine.setVisibility(View.VISIBLE);
                flowValueChangeUnit.setVisibility(View.VISIBLE);
                stopFalseFlowLayout.setVisibility(View.VISIBLE);
            } else {
                flowLabelLine.setVisibility(View.GONE);
                flowValueLine.setVisibility(View.GONE);
                flowValueChangeUnit.setVisibility(View.GONE);
                // Amount control modes 1 and 2 fall back to 0 when the flow meter is turned off.
                // Other modes are kept.
                if (deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2) {
                    deviceSettings.setAmountControlSetting(0);
                }
                // The version string is compared as a decimal number. "4.3" parses to 4.30 and
                // takes the first branch, while "4.27" takes the second.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                    // On this firmware only the EVO_1 constant-flow mode can use the binary flow
                    // source. It is reset to NONE/NO_SOURCE because the flow meter is now off.
                    if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                } else {
                    // Older firmware has two flow-based constant modes, and both are reset when
                    // their source is the binary flow input.
                    if (((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()) || (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal())) && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
                stopFalseFlowLayout.setVisibility(View.GONE);
                // The checkbox and the stored flag are both cleared, so a hidden option cannot
                // stay active.
                stopFalseFlowCheckbox.setChecked(false);
                deviceSettings.setStopFalseFlowPreventionFlag(false);
            }
            flowText.requestFocus();
        }
    };
    CompoundButton.OnCheckedChangeListener flowChangeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setFlowMeterSwapUnitFlag(isChecked);

            // Temporarily swap the unit setting to show the swapped flow unit, then swap it back
            if (output.unitSetting == 1) {
                if (isChecked) {
                    output.unitSetting = 0;
                }
            } else {
                if (isChecked) {
                    output.unitSetting = 1;
                }
            }
            flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));
            // This second flip restores unitSetting. For example, 1 becomes 0 for the label and is
            // then set back to 1. When unchecked, neither flip runs and the normal unit is shown.
            if (output.unitSetting == 1) {
                if (isChecked) {
                    output.unitSetting = 0;
                }
            } else {
                if (isChecked) {
                    output.unitSetting = 1;
                }
            }
            flowText.requestFocus();
        }
    };

    View.OnFocusChangeListener sequenceOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // An empty field is refilled from the stored range before parsing, so clearing
                    // it does not change the setting.
                    if (flowText.getText().length() <= 0) {
                        flowText.setText(output.outputString((deviceSettings.getFlowMeterRange()), Output.ValueType.PULSE_SEQUENCE, true, false));

                    }
                    // The converted value is clamped to 1.0 through 1E08. 1E08 (100,000,000) still
                    // fits in the int stored below.
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) > 1E08) {
                        flowText.setText(output.outputString((1E08), Output.ValueType.PULSE_SEQUENCE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) < 1.0) {
                        flowText.setText(output.outputString((1.0), Output.ValueType.PULSE_SEQUENCE, true, false));
                    }
                    flowText.setText(output.outputString((output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true)), Output.ValueType.PULSE_SEQUENCE, true, false));
                    // The stored range is the converted value truncated to int. For example, 2.9
                    // becomes 2.
                    deviceSettings.setFlowMeterRange((int) (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true)));
                } catch (Exception e) {
                    flowText.setText(output.outputString((deviceSettings.getFlowMeterRange()), Output.ValueType.PULSE_SEQUENCE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener analogInput1FactorOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (analogInput1FactorValueEt.getText().length() <= 0) {
                        analogInput1FactorValueEt.setText("400");
                    }
                    // Commas are stripped before parsing, so "1,500" reads as 1500. An empty field
                    // becomes 400, values below 400 become 1000, and values above 10000 become
                    // 10000.
                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) < 400) {
                        analogInput1FactorValueEt.setText("1000");
                    }
                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) > 10000) {
                        analogInput1FactorValueEt.setText("10000");
                    }
                    // The field is rewritten without separators so that it matches the stored
                    // factor.
                    analogInput1FactorValueEt.setText("" + Integer.parseInt((analogInput1FactorValueEt.getText().toString()).replace(",", "")));
                    deviceSettings.setDMAnalogInput1Factor(Integer.parseInt((analogInput1FactorValueEt.getText().toString()).replace(",", "")));

                } catch (Exception e) {
                    // On a parse failure, the field shows the stored factor again, truncated to
                    // int.
                    analogInput1FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput1Factor());
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener compensation1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput1Flag(isChecked);
        }
    };

    /**
     * Checking the first TDH override disables the second checkbox. This keeps the two overrides
     * from being switched on together through this screen.
     */
    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPressureTDHOverrideFlag(isChecked);

            if (isChecked) {
                analogInput1MsgType = 1;
                overrideTdh2Checkbox.setEnabled(false);
                overrideTdh2Checkbox.setTextColor(Color.GRAY);
            } else {
                analogInput1MsgType = 0;
                overrideTdh2Checkbox.setEnabled(true);
                overrideTdh2Checkbox.setTextColor(Color.BLACK);
            }

            if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            } else {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }

            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            // Either override flag selects the "measured" hint, and this block runs last, so it
            // wins over both earlier branches.
            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }
    };

}
