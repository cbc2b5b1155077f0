package com.torvifen.activities;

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
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Settings screen for sun switch, sun sensor serial and flow meter. Every listener writes into
 * deviceSettings at once and toggles the matching rows, so deviceSettings, output and all views
 * must be set before any listener can fire.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    private static final String TAG;
    private DeviceSettings deviceSettings;
    private Output output;

    private LinearLayout actIrr1ValueLl, irrLimitLabelLine1Ll,
            irrLimitLabelLine2Ll, irrLimitValueLine1Ll, tdhValueLine, tdhTypeHintLine, flowLabelLine,
            flowValueLine, flowValueSwapUnitLl, stopFalseFlowLayout;
    private TextView tdhTypeHintText, flowUnit;

    private EditText irrLimitEt, sunSensorSerialNo, flowText;
    private CheckBox stopFalseFlowCheckbox;
    private Spinner pumpSpinner;
    private CheckBox sunswitchCheckbox;


    CompoundButton.OnCheckedChangeListener SunSwitchOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                deviceSettings.setSunswitchSettings(1);
                // Turning the sun switch on always clears the SmartPSU sun control flag, so the
                // two are never left on together from here.
                deviceSettings.setSmartPSUSunControlFlag(false);
                irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
                actIrr1ValueLl.setVisibility(View.VISIBLE);
                irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
                irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
                irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));
                // The limit is kept within 50 to 1000 W/m², checked after converting the shown
                // text. A stored 1200 shows as 1000 and a stored 30 as 50.
                if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 1000) {
                    irrLimitEt.setText(output.outputString(1000, Output.ValueType.WATTPERSQM, true, false));
                }
                if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50) {
                    irrLimitEt.setText(output.outputString(50, Output.ValueType.WATTPERSQM, true, false));
                }
                // Rounding runs after clamping, so the bounds go through the same step.
                // Integer.parseInt accepts only whole-number text.
                String roundedValue = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                irrLimitEt.setText(roundedValue);

                // Stored in the converted unit and truncated to int by the cast.
                deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()),
                        Output.ValueType.WATTPERSQM, true));
            } else {
                // Turning off only hides the rows and leaves the stored limit as it was.
                deviceSettings.setSunswitchSettings(0);
                irrLimitLabelLine1Ll.setVisibility(View.GONE);
                actIrr1ValueLl.setVisibility(View.GONE);
                irrLimitLabelLine2Ll.setVisibility(View.GONE);
                irrLimitValueLine1Ll.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Same effect as the first sun switch listener, but turning on waits for the user to confirm.
     */
    CompoundButton.OnCheckedChangeListener SunSwitchOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                alertDialogBuilder.setTitle(getString(R.string.profile_sunswitch));
                alertDialogBuilder.setMessage(getString(R.string.feature_hint9));
                // Not cancelable, so the dialog closes only through OK or Cancel and the box never
                // stays checked without a choice.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder
                        .setPositiveButton(R.string.button_ok,
                                (dialog, id) -> {
                                    sunswitchCheckbox.setChecked(true);
                                    deviceSettings.setSunswitchSettings(1);
                                    deviceSettings.setSmartPSUSunControlFlag(false);
                                    irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
                                    actIrr1ValueLl.setVisibility(View.VISIBLE);
                                    irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
                                    irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
                                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));
                                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 1000) {
                                        irrLimitEt.setText(output.outputString(1000, Output.ValueType.WATTPERSQM, true, false));
                                    }
                                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50) {
                                        irrLimitEt.setText(output.outputString(50, Output.ValueType.WATTPERSQM, true, false));
                                    }
                                    String roundedValue = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                                    irrLimitEt.setText(roundedValue);

                                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()),
                                            Output.ValueType.WATTPERSQM, true));
                                });
                alertDialogBuilder
                        .setNegativeButton(R.string.button_cancel,
                                (dialog, id) -> {
                                    // Unchecking notifies the box's change listener, so the off
                                    // handling runs there rather than here.
                                    sunswitchCheckbox.setChecked(false);
                                });


                AlertDialog alertDialog = alertDialogBuilder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
            } else {
                deviceSettings.setSunswitchSettings(0);
                irrLimitLabelLine1Ll.setVisibility(View.GONE);
                actIrr1ValueLl.setVisibility(View.GONE);
                irrLimitLabelLine2Ll.setVisibility(View.GONE);
                irrLimitValueLine1Ll.setVisibility(View.GONE);
            }
        }
    };

    View.OnFocusChangeListener sunSensorSerialNoOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    String serialNo = sunSensorSerialNo.getText().toString();

                    // An empty field stores 0 as the serial id, and its length then gives modifier
                    // 0.
                    if (serialNo.equals("")) {
                        deviceSettings.setSunSensorSerialId(0);

                    } else {
                        deviceSettings.setSunSensorSerialId(Integer.parseInt(serialNo));
                    }

                    // The modifier is the last digit times ten plus the fifth digit. "12345678"
                    // gives 8 * 10 + 5 = 85. Other lengths store 0.
                    if (serialNo.length() == 8) {
                        int lastDigits = Integer.parseInt(serialNo.substring(7, 8));
                        int middleDigit = Integer.parseInt(serialNo.substring(4, 5));
                        int result = lastDigits * 10 + middleDigit;

                        deviceSettings.setSunSensorModifierValue(result);
                    } else {
                        deviceSettings.setSunSensorModifierValue(0);
                    }
                } catch (Exception e) {
                    sunSensorSerialNo.setText("");
                    deviceSettings.setSunSensorModifierValue(0);
                    deviceSettings.setSunSensorSerialId(0);
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener flowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setFlowMeterFlag(isChecked);

            try {
                // Compares the item text before the first "-", so "HR-14" matches "HR".
                if (pumpSpinner.getSelectedItem().toString()
                        .substring(0, pumpSpinner.getSelectedItem().toString()
                                .indexOf("-"))
                        .equals("HR")
                        || pumpSpinner.getSelectedItem().toString()
                        .substring(
                                0,
                                pumpSpinner.getSelectedItem().toString()
                                        .indexOf("-")).equals("AHR")
                        || pumpSpinner.getSelectedItem().toString()
                        .substring(
                                0,
                                pumpSpinner.getSelectedItem().toString()
                                        .indexOf("-")).equals("AHRE")
                        || pumpSpinner.getSelectedItem().toString()
                        .substring(
                                0,
                                pumpSpinner.getSelectedItem().toString()
                                        .indexOf("-")).equals("HRE")
                        || pumpSpinner.getSelectedItem().toString()
                        .substring(
                                0,
                                pumpSpinner.getSelectedItem().toString()
                                        .indexOf("-")).equals("SHRE")
                        || pumpSpinner.getSelectedItem().toString()
                        .substring(
                                0,
                                pumpSpinner.getSelectedItem().toString()
                                        .indexOf("-")).equals("BOOST")) {
                    tdhValueLine.setVisibility(View.GONE);
                    tdhTypeHintText.setText(getString(R.string.actual_calculated));
                } else {
                    tdhValueLine.setVisibility(View.VISIBLE);
                    tdhTypeHintLine.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

            // The blocks below run in order and later ones override earlier ones. A pressure TDH
            // override therefore shows "measured" even when the flow meter is on.
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag()
                    || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            if (isChecked) {
                flowLabelLine.setVisibility(View.VISIBLE);
                flowValueLine.setVisibility(View.VISIBLE);
                flowValueSwapUnitLl.setVisibility(View.VISIBLE);
                stopFalseFlowLayout.setVisibility(View.VISIBLE);
            } else {
                flowLabelLine.setVisibility(View.GONE);
                flowValueLine.setVisibility(View.GONE);
                flowValueSwapUnitLl.setVisibility(View.GONE);

                // Reset amount control settings 1 and 2.
                if (deviceSettings.getAmountControlSetting() == 1
                        || deviceSettings.getAmountControlSetting() == 2) {
                    deviceSettings.setAmountControlSetting(0);
                }

                //If constant flow or constant stop flow is active with the binary flow source, then deactivate.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                    // Settings and sources are compared by ordinal, so reordering those enums
                    // changes which stored values match.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() &&
                            deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                } else {
                    if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() ||
                            deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) &&
                            deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }

                //if flow is disabled, the stop on false flow prevention is no longer available
                stopFalseFlowLayout.setVisibility(View.GONE);
                // The flag is also cleared directly, so it does not depend on the checkbox's own
                // listener.
                stopFalseFlowCheckbox.setChecked(false);
                deviceSettings.setStopFalseFlowPreventionFlag(false);
            }
            // Moving focus here makes the previously focused field lose focus, so its focus
            // listener checks and stores its value.
            flowText.requestFocus();
        }
    };

    /**
     * Stores the swap flag and relabels the flow unit. unitSetting is only swapped while the label
     * is built.
     */
    CompoundButton.OnCheckedChangeListener flowChangeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setFlowMeterSwapUnitFlag(isChecked);

            // With the box checked, this flips unitSetting between 0 and 1 so the label uses the
            // other unit.
            if (output.unitSetting == 1) {
                if (isChecked) {
                    output.unitSetting = 0;
                }
            } else {
                if (isChecked) {
                    output.unitSetting = 1;
                }
            }
            flowUnit.setText(output.outputString(0, Output.ValueType.PULSE_SEQUENCE, false, true));
            // This undoes the flip above, restoring 0 or 1 for the rest of the screen.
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

    /**
     * Checks and stores the flow meter range when the field loses focus.
     */
    View.OnFocusChangeListener sequenceOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // An empty field is refilled with the stored range before parsing.
                    if (flowText.getText().length() <= 0) {
                        flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));
                    }


                    // The range is kept within 1 to 100000000 in the converted unit. The upper
                    // bound fits in an int.
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) > 100000000) {
                        flowText.setText(output.outputString(100000000, Output.ValueType.PULSE_SEQUENCE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) < 1) {
                        flowText.setText(output.outputString(1, Output.ValueType.PULSE_SEQUENCE, true, false));
                    }
                    // Re-shows the text from its converted value, so the display matches what is
                    // stored below.
                    flowText.setText(output.outputString(output.convertValue(Double.parseDouble(flowText.getText().toString()),
                            Output.ValueType.PULSE_SEQUENCE, true), Output.ValueType.PULSE_SEQUENCE, true, false));


                    // The cast truncates any fraction of the converted value.
                    deviceSettings.setFlowMeterRange((int) output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true));

                } catch (Exception e) {
                    // On unparsable text the stored range is shown again and left unchanged.
                    flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);

                }
            }
        }
    };
}
