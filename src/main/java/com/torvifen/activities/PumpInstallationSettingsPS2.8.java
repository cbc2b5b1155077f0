package com.torvifen.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;

/**
 * Activity section for analog input 1 of PS2 installation settings. It loads the sensor type,
 * measuring range, offset and factor into views and writes toggles straight into deviceSettings.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {
    private DeviceSettings deviceSettings;
    private CheckBox analogInput1Checkbox, overrideTdh1Checkbox, analogInput1CompensationCheckbox, analogInput1mAErrorActiveCb;
    private EditText analogInput1Text, analogInput1TextMin;
    private TextView analogInput1Unit, analogInput1UnitMin, profileMeasureRange1;
    private Spinner analogInput1Spinner;
    private LinearLayout analogInput1SpinnerLine, analogInput1LabelLine, analogInput1ValueLine, analogInput1LabelLineMin, analogInput1ValueLineMin, analogInput1SpinnerTitle;
    private LinearLayout analogInput1OverrideTdhLl, analogInput1FactorLabelLineLl, analogInput1OffsetLayoutLl, analogInput1mAErrorActiveLl;
    private LinearLayout analogInput1FactorLayoutLl;
    private EditText analogInput1FactorValueEt;
    private EditText analogInput1OffsetValueEt;
    private TextView analogInput1OffsetUnitTv;
    private Output output;
    private SharedPreferences settings;
    private int analogInput1MsgType;

    /**
     * Builds the sensor type spinner for the device firmware, shows the views for the active
     * sensor type and fills in the values. Flags for types the firmware cannot offer are cleared
     * first, so they can neither select nor show a branch.
     */
    private void loadAnalogInput1(boolean pressureSensor1, double analogInput1Value, double analogInput1ValueMin, boolean overrideTDH1,
                                  boolean analogInput1mAErrorActive, boolean level1Sensor, double offsetValue1, boolean speedSensor1, boolean temperatureSensor1,
                                  boolean absolutePressureSensor1, boolean absoluteLevelSensor1) {
        ArrayList<String> spinnerItems = new ArrayList<>();
        spinnerItems.add(this.getString(R.string.profile_pressure_sensor));
        spinnerItems.add(this.getString(R.string.profile_level_sensor));
        // The firmware version string is parsed as a number, so a non-numeric version throws
        // NumberFormatException here. Spinner positions are fixed: 0 pressure, 1 level, 2 speed, 3
        // temperature, 4 absolute level. A type that is not offered is forced to false, so no
        // branch below selects a position the list does not have.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
            spinnerItems.add(this.getString(R.string.profile_speed_sensor));
        } else
            speedSensor1 = false;
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.61) {
            spinnerItems.add(this.getString(R.string.temp_sensor));
        } else
            temperatureSensor1 = false;
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.78) {
            // Each version gate implies the lower ones, so at 1.78 or above positions 2 and 3
            // already exist and the absolute level item lands at index 4. If neither device flag
            // is set, both absolute types are cleared.
            if (deviceSettings.isAbsoluteLevelSensor1Flag() || deviceSettings.isAtmosphericPossibleFlag()) {
                spinnerItems.add(this.getString(R.string.profile_absolute_level_sensor));
            } else {
                absolutePressureSensor1 = false;
                absoluteLevelSensor1 = false;
            }
        } else {
            absolutePressureSensor1 = false;
            absoluteLevelSensor1 = false;
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, spinnerItems);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.analogInput1Spinner.setAdapter(spinnerArrayAdapter);

        // The listener is attached before setChecked, so the initial state runs through it when it
        // differs from the default. The mA error box below is checked first and wired afterwards,
        // so loading does not write that flag back.
        analogInput1Checkbox.setOnCheckedChangeListener(this.analogInput1OnCheckedChangeListener);
        // Any sensor flag except level1Sensor checks this box; level1Sensor alone leaves it
        // unchanged.
        this.analogInput1Checkbox.setChecked(pressureSensor1 || speedSensor1 || temperatureSensor1 || absoluteLevelSensor1 || absolutePressureSensor1);
        analogInput1mAErrorActiveCb.setChecked(analogInput1mAErrorActive);
        analogInput1mAErrorActiveCb.setOnCheckedChangeListener(analogInput1MaErrorActiveChangeListener);
        // The branches are tested in order, so if several flags are set the first one wins. Level
        // goes before pressure. analogInput1MsgType records the chosen branch for
        // onAnalogInputHelpClick.
        if (level1Sensor) {
            analogInput1Spinner.setSelection(1);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            if (this.checkIfMinMeasuringRangeMustBeShown()) {
                analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                profileMeasureRange1.setText(this.getString(R.string.profile_measure_range));
            }

            analogInput1OffsetLayoutLl.setVisibility(View.VISIBLE);
            analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
            analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);

            this.showAnalogInput1mAErrorActiveWithVersionCheck();

            analogInput1MsgType = 2;
        } else if (pressureSensor1) {
            analogInput1Spinner.setSelection(0);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);

            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            if (this.checkIfMinMeasuringRangeMustBeShown()) {
                analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                profileMeasureRange1.setText(this.getString(R.string.profile_measure_range));
            }

            analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
            analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
            analogInput1OffsetLayoutLl.setVisibility(View.GONE);
            analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
            overrideTdh1Checkbox.setVisibility(View.VISIBLE);

            this.showAnalogInput1mAErrorActiveWithVersionCheck();

            analogInput1MsgType = 0;
            // Type 1 means pressure with TDH override. When this input does not override, the box
            // is disabled and greyed while the device reports the second override flag.
            if (overrideTDH1) {
                overrideTdh1Checkbox.setChecked(true);
                analogInput1MsgType = 1;
            } else {
                if (deviceSettings.isPressureTDHOverrideFlag2()) {
                    overrideTdh1Checkbox.setEnabled(false);
                    overrideTdh1Checkbox.setTextColor(Color.GRAY);
                }
            }
        } else if (speedSensor1) {
            analogInput1Spinner.setSelection(2);

            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);

            analogInput1LabelLine.setVisibility(View.GONE);
            analogInput1ValueLine.setVisibility(View.GONE);
            analogInput1LabelLineMin.setVisibility(View.GONE);
            analogInput1ValueLineMin.setVisibility(View.GONE);

            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
            analogInput1FactorLayoutLl.setVisibility(View.GONE);

            analogInput1OffsetLayoutLl.setVisibility(View.GONE);

            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);
            analogInput1mAErrorActiveLl.setVisibility(View.GONE);
            analogInput1mAErrorActiveCb.setVisibility(View.GONE);

            analogInput1MsgType = 4;
        } else if (temperatureSensor1) {
            analogInput1Spinner.setSelection(3);

            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);

            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            if (this.checkIfMinMeasuringRangeMustBeShown()) {
                analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                profileMeasureRange1.setText(this.getString(R.string.profile_measure_range));
            }

            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
            analogInput1FactorLayoutLl.setVisibility(View.GONE);

            analogInput1OffsetLayoutLl.setVisibility(View.GONE);

            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);

            this.showAnalogInput1mAErrorActiveWithVersionCheck();
            analogInput1MsgType = 5;
        } else if (absolutePressureSensor1) {
            analogInput1MsgType = 6;
        } else if (absoluteLevelSensor1) {
            analogInput1Spinner.setSelection(4);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            // Absolute level keeps the minimum rows hidden even when a minimum range applies, and
            // shows the label without a maximum.
            if (this.checkIfMinMeasuringRangeMustBeShown()) {
                analogInput1LabelLineMin.setVisibility(View.GONE);
                analogInput1ValueLineMin.setVisibility(View.GONE);
                profileMeasureRange1.setText(this.getString(R.string.profile_measure_range_ohne_max));
            }

            analogInput1OffsetLayoutLl.setVisibility(View.VISIBLE);
            analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
            analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);

            this.showAnalogInput1mAErrorActiveWithVersionCheck();
            analogInput1MsgType = 7;
        } else {
            analogInput1Spinner.setSelection(0);
            analogInput1SpinnerTitle.setVisibility(View.GONE);
            analogInput1SpinnerLine.setVisibility(View.GONE);

            analogInput1LabelLine.setVisibility(View.GONE);
            analogInput1ValueLine.setVisibility(View.GONE);
            analogInput1LabelLineMin.setVisibility(View.GONE);
            analogInput1ValueLineMin.setVisibility(View.GONE);

            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
            analogInput1FactorLayoutLl.setVisibility(View.GONE);

            analogInput1OffsetLayoutLl.setVisibility(View.GONE);

            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);
            analogInput1mAErrorActiveLl.setVisibility(View.GONE);
            analogInput1mAErrorActiveCb.setVisibility(View.GONE);
            analogInput1MsgType = 3;
        }

        // When both stored values are zero or negative, the else branch fills in display defaults:
        // 10.0 pressure with minimum 0.0, 25.0 water level, or the raw temperature values.
        if (!(analogInput1Value <= 0.0 && analogInput1ValueMin <= 0.0))
            if (!level1Sensor && !absoluteLevelSensor1) {
                if (temperatureSensor1) {
                    if (settings.getBoolean("settingsUseUsUnits", false)) {
                        // The stored value is in Celsius and is converted for US units. For
                        // example, 20.0 * 1.8 + 32 shows "68.0".
                        analogInput1Text.setText(Constant.ONE_DECIMAL.format(analogInput1Value * 1.8 + 32));
                        if (this.checkIfMinMeasuringRangeMustBeShown()) {
                            analogInput1TextMin.setText(Constant.ONE_DECIMAL.format(analogInput1ValueMin * 1.8 + 32));
                        }
                    } else {
                        analogInput1Text.setText(Constant.ONE_DECIMAL.format(analogInput1Value));
                        if (this.checkIfMinMeasuringRangeMustBeShown()) {
                            analogInput1TextMin.setText(Constant.ONE_DECIMAL.format(analogInput1ValueMin));
                        }
                    }
                    analogInput1Unit.setText(this.output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true));
                    analogInput1UnitMin.setText(this.output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true));
                } else {
                    analogInput1Text.setText(this.output.outputString(analogInput1Value, Output.ValueType.PRESSURE_PRECISE, true, false));
                    analogInput1Unit.setText(this.output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    if (this.checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1TextMin.setText(this.output.outputString(analogInput1ValueMin, Output.ValueType.PRESSURE_PRECISE, true, false));
                        analogInput1UnitMin.setText(this.output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    }
                }
            } else {
                analogInput1Text.setText(this.output.outputString(analogInput1Value, Output.ValueType.WATER_LEVEL, true, false));
                analogInput1Unit.setText(this.output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                if (this.checkIfMinMeasuringRangeMustBeShown()) {
                    analogInput1TextMin.setText(this.output.outputString(analogInput1ValueMin, Output.ValueType.WATER_LEVEL, true, false));
                    analogInput1UnitMin.setText(this.output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                }
            }
        else {
            if (temperatureSensor1) {
                if (settings.getBoolean("settingsUseUsUnits", false)) {
                    analogInput1Text.setText(Constant.ONE_DECIMAL.format(analogInput1Value * 1.8 + 32));
                    if (this.checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1TextMin.setText(Constant.ONE_DECIMAL.format(analogInput1ValueMin * 1.8 + 32));
                    }
                } else {
                    analogInput1Text.setText(Constant.ONE_DECIMAL.format(analogInput1Value));
                    if (this.checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1TextMin.setText(Constant.ONE_DECIMAL.format(analogInput1ValueMin));
                    }
                }
            } else if (absoluteLevelSensor1) {
                analogInput1Text.setText(this.output.outputString(25.0, Output.ValueType.WATER_LEVEL, true, false));
            } else {
                analogInput1Text.setText(this.output.outputString(10.0, Output.ValueType.PRESSURE_PRECISE, true, false));
                if (this.checkIfMinMeasuringRangeMustBeShown()) {
                    analogInput1TextMin.setText(this.output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, true, false));
                }
            }
        }
        // The offset is always formatted as water level, whatever sensor type is selected.
        analogInput1OffsetValueEt.setText(this.output.outputString(offsetValue1, Output.ValueType.WATER_LEVEL, true, false));
        analogInput1OffsetValueEt.invalidate();
        analogInput1OffsetValueEt.setOnFocusChangeListener(this.wlmOffsetOnFocusChangeListener1);
        analogInput1OffsetUnitTv.setText(this.output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        analogInput1Text.invalidate();
        analogInput1Text.setOnFocusChangeListener(this.analogInput1OnFocusChangeListener);
        if (this.checkIfMinMeasuringRangeMustBeShown()) {
            analogInput1TextMin.setOnFocusChangeListener(analogInput1OnFocusChangeListenerMin);
            analogInput1TextMin.invalidate();
        }
        analogInput1Spinner.setOnItemSelectedListener(new AnalogInput1OnItemSelectedListener());
        overrideTdh1Checkbox.setOnCheckedChangeListener(this.overrideTDHOnCheckedChangeListener1);

        if (deviceSettings.isAtmosphericPossibleFlag()) {
            analogInput1CompensationCheckbox.setEnabled(true);
            analogInput1CompensationCheckbox.setTextColor(Color.BLACK);
        } else {
            analogInput1CompensationCheckbox.setEnabled(false);
            analogInput1CompensationCheckbox.setTextColor(Color.GRAY);
        }
        // The checked state is set before the listener is attached, so loading does not write the
        // atmospheric flag back to deviceSettings.
        analogInput1CompensationCheckbox.setChecked(deviceSettings.isAtmosphericInput1Flag());
        analogInput1CompensationCheckbox.setOnCheckedChangeListener(this.compensation1OnCheckedChangeListener);

        // The cast truncates the factor, so 1.9 is shown as "1".
        analogInput1FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput1Factor());
        analogInput1FactorValueEt.invalidate();
        analogInput1FactorValueEt.setOnFocusChangeListener(this.analogInput1FactorOnFocusChangeListener);

        // This runs after the branch above, so below 1.44 the factor rows stay hidden even for
        // types that just made them visible.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 1.44) {
            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
            analogInput1FactorLayoutLl.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the density factor explanation and has no other effect.
     */
    public void onAnalogInputFactorHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_wlm_factor)
                .setMessage(R.string.profile_density_factor_explanation)
                .setCancelable(true)
                .setPositiveButton(R.string.button_ok, (dialog, id) -> {
                });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * The title and message follow analogInput1MsgType as set by loadAnalogInput1. 0 and 1 are
     * pressure without and with TDH override, 2 is level, 3 is no sensor, 4 speed, 5 temperature,
     * 6 absolute pressure and 7 absolute level.
     */
    public void onAnalogInputHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (analogInput1MsgType) {
            case 0:
                builder.setTitle(R.string.help_wlm_title1)
                        .setMessage(R.string.help_wlm_msg1);
                break;
            case 1:
                builder.setTitle(R.string.help_wlm_title2)
                        .setMessage(R.string.help_wlm_msg2);
                break;
            case 2:
                builder.setTitle(R.string.help_wlm_title3)
                        .setMessage(R.string.help_wlm_msg3);
                break;
            case 4:
                builder.setTitle(R.string.profile_speed_sensor)
                        .setMessage(R.string.profile_speed_sensor_hint4);
                break;
            case 5:
                builder.setTitle(this.getString(R.string.temp_sensor))
                        .setMessage(R.string.temp_sensor_explanation);
                break;
            case 6:
                builder.setTitle(this.getString(R.string.profile_absolute_pressure_sensor))
                        .setMessage(R.string.profile_absolute_pressure_sensor_explanation);
                break;
            case 7:
                builder.setTitle(this.getString(R.string.profile_absolute_level_sensor))
                        .setMessage(R.string.profile_absolute_level_sensor_explanation);
                break;
            // Type 3 and any unlisted value share the no-sensor text.
            case 3:
            default:
                builder.setTitle(R.string.help_wlm_title1)
                        .setMessage(R.string.help_wlm_msg4);
                break;
        }
        builder.setCancelable(true)
                .setPositiveButton(R.string.button_ok, (dialog, id) -> {
                });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * Writes the atmospheric compensation flag for input 1 directly into deviceSettings on every
     * change.
     */
    CompoundButton.OnCheckedChangeListener compensation1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput1Flag(isChecked);
        }
    };
    /**
     * Writes the mA error flag for input 1 directly into deviceSettings on every change.
     */
    CompoundButton.OnCheckedChangeListener analogInput1MaErrorActiveChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAnalog1MaErrorActiveFlag(isChecked);
        }
    };
}
