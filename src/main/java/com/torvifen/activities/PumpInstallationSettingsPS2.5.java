package com.torvifen.activities;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    private static final String TAG;
    private Bundle extras;
    private DeviceSettings deviceSettings;
    private Output output;
    private SharedPreferences settings;

    private CheckBox
            analogInput2Checkbox,
            analogInput2mAErrorActiveCb,
            overrideTdh2Cb;

    private EditText
            analogInput2TextMin,
            analogInput2Text;

    private Spinner analogInput2Spinner;
    private LinearLayout
            analogInput2LabelLineMin,
            analogInput2FactorLabelLl,
            analogInput2FactorLl,
            analogInput2LabelLine,
            analogInput2SpinnerTitle,
            analogInput2SpinnerLine,
            analogInput2ValueLine,
            analogInput2OverrideTdhLl,
            analogInput2ValueLineMin,
            analogInput2OffsetLayout,
            analogInput2mAErrorActiveLl;

    /**
     * Starts at 0.0. Every clamp in the blur listeners compares against this value.
     */
    private double maxPressureRangeInput2 = 0.0;

    CompoundButton.OnCheckedChangeListener analogInput2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The flag is written before the user confirms. Cancel re-checks the box, which runs
            // this listener again with true and sets the flag back.
            deviceSettings.setPressureSensor2Flag(isChecked);
            if (isChecked) {
                showAnalogInput2mAErrorActiveWithVersionCheck();
                analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput2SpinnerLine.setVisibility(View.VISIBLE);
                analogInput2ValueLine.setVisibility(View.VISIBLE);
                analogInput2LabelLine.setVisibility(View.VISIBLE);
                if(checkIfMinMeasuringRangeMustBeShown()){
                    analogInput2LabelLineMin.setVisibility(View.VISIBLE);
                    analogInput2ValueLineMin.setVisibility(View.VISIBLE);
                }
                // The software version must parse as a double. The factor rows appear only from
                // version 1.44 up.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                    analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                    analogInput2FactorLl.setVisibility(View.VISIBLE);
                }
                analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
                overrideTdh2Cb.setVisibility(View.VISIBLE);
            } else {
                analogInput2mAErrorActiveLl.setVisibility(View.GONE);
                analogInput2mAErrorActiveCb.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                builder.setTitle(getString(R.string.profile_analog_input_config_title));
                builder.setMessage(getString(R.string.profile_hint_message4));
                // With no cancel by back or outside tap, only OK or Cancel decides whether input 2
                // is switched off.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, (dialogInterface, which) -> {
                    deviceSettings.setPressureTDHOverrideFlag2(false);
                    deviceSettings.setPressureWLMFlag2(false);
                    analogInput2Spinner.setSelection(0);
                    analogInput2SpinnerTitle.setVisibility(View.GONE);
                    analogInput2SpinnerLine.setVisibility(View.GONE);
                    analogInput2ValueLine.setVisibility(View.GONE);
                    analogInput2LabelLine.setVisibility(View.GONE);
                    analogInput2LabelLineMin.setVisibility(View.GONE);
                    analogInput2ValueLineMin.setVisibility(View.GONE);
                    analogInput2FactorLabelLl.setVisibility(View.GONE);
                    analogInput2FactorLl.setVisibility(View.GONE);
                    analogInput2OffsetLayout.setVisibility(View.GONE);
                    analogInput2OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh2Cb.setVisibility(View.GONE);
                    // The fields show 0.0 and 10.0 while both stored range limits are set to 0.0.
                    analogInput2TextMin.setText("0.0");
                    analogInput2Text.setText("10.0");
                    deviceSettings.setDMAnalogInput2RangeMin(0.0);
                    deviceSettings.setDMAnalogInput2Range(0.0);
                    // Above version 1.38, input 2 has its own control flag to clear. Otherwise
                    // pressure control 1 is cleared, unless its source is input 1.
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38)
                        deviceSettings.setPressureInputControl2Flag(false);
                    else {
                        if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_1.ordinal()) {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        }
                    }

                    // The constant value setting survives only if it comes from input 1 or binary
                    // flow, since those sources do not use input 2.
                    if (deviceSettings.getConstantValueSource() != Global.source.INPUT_1.ordinal() && deviceSettings.getConstantValueSource() != Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                    deviceSettings.setSpeedPoti2Flag(false);
                    deviceSettings.setTempSensor2Flag(false);
                    deviceSettings.setAbsolutePressureSensor2Flag(false);
                    deviceSettings.setAbsoluteLevelSensor2Flag(false);
                    deviceSettings.setAnalog2MaErrorActiveFlag(false);
                });
                builder.setNegativeButton(R.string.button_cancel, (dialogInterface, which) -> {
                    // Re-checking fires onCheckedChanged(true), which restores the flag and shows
                    // the input 2 rows again.
                    analogInput2Checkbox.setChecked(true);
                });
                AlertDialog dialog = builder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, dialog);
            }
            // Focus moves to the range field in both branches, so the field that loses focus
            // commits its value through its blur listener.
            analogInput2Text.requestFocus();
        }
    };


    /**
     * Commits the range when the field loses focus. The mode comes from the flags: water level or
     * absolute level, then temperature, then pressure. A value that fails to parse ends in the
     * catch.
     */
    View.OnFocusChangeListener analogInput2OnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                        // This parses before the empty check, so empty text throws and the catch
                        // shows the stored range again.
                        double input = output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true);
                        if (analogInput2Text.getText().length() <= 0) {
                            if (deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                if (deviceSettings.getDMAnalogInput1Range() <= 0)
                                    analogInput2Text.setText(output.outputString(25.0, Output.ValueType.WATER_LEVEL, true, false));
                                else
                                    analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.WATER_LEVEL, true, false));
                            } else
                                analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (input > maxPressureRangeInput2)
                            analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.WATER_LEVEL, true, false));

                        analogInput2Text.setText(output.outputString(input, Output.ValueType.WATER_LEVEL, true, false));

                        deviceSettings.setDMAnalogInput2Range(input);
                    } else if (deviceSettings.isTempSensor2Flag()) {
                        // Commas are stripped before parsing, so "1,234.5" parses as 1234.5.
                        double tempInput = Double.parseDouble(analogInput2Text.getText().toString().replace(",", ""));
                        // A zero or negative temperature becomes the freezing point of the active
                        // unit: 32 in US units, otherwise 0.
                        if (tempInput <= 0)
                            tempInput = settings.getBoolean("settingsUseUsUnits", false) ? 32 : 0;

                        // The limit is compared with the value in display units, without
                        // conversion.
                        if (tempInput > maxPressureRangeInput2)
                            analogInput2Text.setText(Constant.ONE_DECIMAL.format(maxPressureRangeInput2));
                        else
                            analogInput2Text.setText(Constant.ONE_DECIMAL.format(tempInput));

                        // the stored range is taken from the (possibly clamped) text
                        if (settings.getBoolean("settingsUseUsUnits", false))
                            deviceSettings.setDMAnalogInput2Range((Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")) - 32) / 1.8);
                        else
                            deviceSettings.setDMAnalogInput2Range(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")));
                    } else {
                        if (analogInput2Text.getText().length() <= 0)
                            analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));

                        // The comparison uses the convertValue result, so the limit applies in the
                        // converted unit and not to the raw text.
                        if (output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureRangeInput2)
                            analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.PRESSURE_PRECISE, true, false));

                        analogInput2Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                        deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                } catch (Exception e) {
                    // Whatever the mode, a failure restores the stored range formatted as precise
                    // pressure.
                    analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener analogInput2OnFocusChangeListenerMin = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                        // Parsing happens before the empty check, so an empty field throws and the
                        // catch shows the stored minimum again.
                        double input = output.convertValue(Double.parseDouble(analogInput2TextMin.getText().toString()), Output.ValueType.WATER_LEVEL, true);
                        if (analogInput2TextMin.getText().length() <= 0)
                            analogInput2TextMin.setText(output.outputString(deviceSettings.getDMAnalogInput2RangeMin(), Output.ValueType.WATER_LEVEL, true, false));

                        if (input > maxPressureRangeInput2)
                            analogInput2TextMin.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.WATER_LEVEL, true, false));

                        analogInput2TextMin.setText(output.outputString(input, Output.ValueType.WATER_LEVEL, true, false));

                        deviceSettings.setDMAnalogInput2RangeMin(input);
                    } else if (deviceSettings.isTempSensor2Flag()) {
                        double tempInput = Double.parseDouble(analogInput2TextMin.getText().toString().replace(",", ""));
                        if (tempInput <= 0)
                            tempInput = settings.getBoolean("settingsUseUsUnits", false) ? 32 : 0;

                        if (tempInput > maxPressureRangeInput2)
                            analogInput2TextMin.setText(Constant.ONE_DECIMAL.format(maxPressureRangeInput2));
                        else
                            analogInput2TextMin.setText(Constant.ONE_DECIMAL.format(tempInput));

                        // Fahrenheit is stored as Celsius: 68 becomes (68 - 32) / 1.8 = 20.
                        if (settings.getBoolean("settingsUseUsUnits", false))
                            deviceSettings.setDMAnalogInput2RangeMin((tempInput - 32) / 1.8);
                        else
                            deviceSettings.setDMAnalogInput2RangeMin(tempInput);
                    } else {
                        // Same order as above: an empty field throws here, and the catch restores
                        // the stored minimum.
                        double input = output.convertValue(Double.parseDouble(analogInput2TextMin.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true);
                        if (analogInput2TextMin.getText().length() <= 0)
                            analogInput2TextMin.setText(output.outputString(deviceSettings.getDMAnalogInput2RangeMin(), Output.ValueType.PRESSURE_PRECISE, true, false));

                        if (input > maxPressureRangeInput2)
                            analogInput2TextMin.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.PRESSURE_PRECISE, true, false));

                        analogInput2TextMin.setText(output.outputString(input, Output.ValueType.PRESSURE_PRECISE, true, false));

                        deviceSettings.setDMAnalogInput2RangeMin(input);
                    }
                } catch (Exception e) {
                    // A failure in any branch rewrites the minimum in precise pressure format.
                    analogInput2TextMin.setText(output.outputString(deviceSettings.getDMAnalogInput2RangeMin(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Only the Bundle entry "synchronizeTime" changes here. Nothing is sent to the device.
            extras.putBoolean("synchronizeTime", isChecked);
        }
    };

    CompoundButton.OnCheckedChangeListener leasingModeOnCheckedChangeListener = (buttonView, isChecked) -> {
        // The checked state is ignored. Checking or unchecking both start asset protection mode.
        startAssetProtectionMode();
    };

}
