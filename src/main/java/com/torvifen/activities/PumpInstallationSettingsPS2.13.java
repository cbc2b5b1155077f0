package com.torvifen.activities;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
 * Activity for the installation settings of a pump. The analog input 1 spinner drives both the
 * visible rows and the DeviceSettings sensor flags.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {
    private Output output;
    private DeviceSettings deviceSettings;
    /**
     * Holds the message type chosen for analog input 1. It is set by
     * AnalogInput1OnItemSelectedListener and starts at 0.
     */
    private int analogInput1MsgType = 0;
    private LinearLayout analogInput1LabelLine;
    private LinearLayout analogInput1ValueLine;
    private EditText analogInput1Text;
    private EditText analogInput1TextMin;
    private Spinner analogInput1Spinner;
    private TextView analogInput1Unit;
    private TextView analogInput1UnitMin;
    private LinearLayout analogInput1LabelLineMin;
    private LinearLayout analogInput1ValueLineMin;
    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;
    private TextView profileMeasureRange1;
    private CheckBox analogInput1mAErrorActiveCb;
    private LinearLayout analogInput1mAErrorActiveLl;
    private LinearLayout analogInput1FactorLabelLineLl; // Faktor
    private LinearLayout analogInput1FactorLayoutLl; // Faktor
    private LinearLayout analogInput1OffsetLayoutLl; // Offset
    private LinearLayout analogInput1OverrideTdhLl;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox overrideTdh2Cb;
    private Spinner pumpSpinner;

    /**
     * This listener maps spinner positions to the input 1 mode: 0 pressure, 1 WLM, 2 speed poti, 3
     * temperature, 4 water level, 5 absolute pressure. Any other position means off. Each case
     * rewrites the sensor flags so that only one mode is set.
     */
    public class AnalogInput1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0: // Pressure sensor
                    showAnalogInput1mAErrorActiveWithVersionCheck();
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setSpeedPoti1Flag(false);
                    // Pressure control on input 1 is cleared only when coming from WLM or the
                    // water level sensor. Water level mode sets input 1 as the pressure control
                    // source, so that setting must not outlive the mode.
                    if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        // The version string is compared as a decimal number, so "1.4" counts as
                        // above 1.38. A version string that is not numeric makes parseDouble throw
                        // NumberFormatException.
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                            // From version 1.38 on, only CONSTANT_PRESSURE_EVO_1 depends on input
                            // 1. Up to 1.38, the constant pressure and constant stop pressure
                            // settings are dropped instead.
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }
                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    // The factor rows are shown only from version 1.44 on. Below that, this case
                    // leaves them as they were.
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                        analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                    overrideTdh1Checkbox.setVisibility(View.VISIBLE);
                    // Message type 0 is plain pressure and 1 is pressure with TDH override. Other
                    // values set below: 2 WLM, 3 off, 4 speed poti, 5 temperature, 6 absolute
                    // pressure, 7 water level.
                    analogInput1MsgType = 0;
                    if (deviceSettings.isPressureTDHOverrideFlag()) {
                        overrideTdh1Checkbox.setChecked(true);
                        analogInput1MsgType = 1;
                    } else {
                        overrideTdh1Checkbox.setChecked(false);
                    }
                    // While input 2 overrides TDH, the input 1 override checkbox is greyed out
                    // here.
                    if (deviceSettings.isPressureTDHOverrideFlag2()) {
                        overrideTdh1Checkbox.setEnabled(false);
                        overrideTdh1Checkbox.setTextColor(Color.GRAY);
                    }
                    if (checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                        analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                    }
                    // These flags are written only after the checks above, because those checks
                    // read the previous WLM and level-sensor state. Moving these writes earlier
                    // would stop the pressure control reset from ever running.
                    deviceSettings.setPressureSensorFlag(true);
                    deviceSettings.setPressureWLMFlag(false);
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1UnitMin.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    // Focus goes to the maximum range field.
                    analogInput1Text.requestFocus();
                    break;
                case 1: // WLM
                    showAnalogInput1mAErrorActiveWithVersionCheck();
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    // Only a switch into WLM shows the hint and clears pressure control. Selecting
                    // WLM again keeps the current settings. The OK button does nothing, so the
                    // clearing happens at once.
                    if (!deviceSettings.isPressureWLMFlag()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                        alert.setTitle(getString(R.string.profile_analog_input_config_title));
                        alert.setMessage(getString(R.string.profile_hint_message4));
                        alert.setCancelable(false);
                        alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {});
                        AlertDialog alertDialog = alert.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }
                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    if (checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                        analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                    }
                    // The offset rows are shown only for WLM and water level. Every other case
                    // hides them.
                    analogInput1OffsetLayoutLl.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                        analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    // WLM clears the TDH override on input 1, so the input 2 override checkbox is
                    // enabled again.
                    if (!overrideTdh2Cb.isEnabled()) {
                        overrideTdh2Cb.setEnabled(true);
                        overrideTdh2Cb.setTextColor(Color.BLACK);
                    }
                    deviceSettings.setPressureSensorFlag(false);
                    // The TDH override exists only for the pressure sensor mode, so every other
                    // mode clears it.
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(true);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1UnitMin.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1MsgType = 2;
                    analogInput1Text.requestFocus();
                    break;
                case 2: // Speed poti
                    // The mA error option is hidden and cleared for speed poti, before the
                    // conflict check. It stays cleared even when the selection is refused.
                    analogInput1mAErrorActiveLl.setVisibility(View.GONE);
                    analogInput1mAErrorActiveCb.setVisibility(View.GONE);
                    deviceSettings.setAnalog1MaErrorActiveFlag(false);
                    // Speed poti is refused while input 2 already holds it. Apart from the mA
                    // error flag cleared above, nothing is changed, and the spinner is moved back
                    // once OK is pressed.
                    if (deviceSettings.isSpeedPoti2Flag()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                        alert.setTitle(getString(R.string.profile_analog_input_config_title));
                        alert.setMessage(getString(R.string.profile_speed_sensor_hint1));
                        alert.setCancelable(false);
                        alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                            // Set back Selection
                            analogInput1Spinner.setSelection(0);
                        });
                        AlertDialog alertDialog = alert.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
                    } else  {
                        // The speed sensor hint appears only on the switch into speed poti, not
                        // when it is selected again.
                        if (!deviceSettings.isSpeedPoti1Flag()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                            alert.setTitle(getString(R.string.profile_analog_input_config_title));
                            alert.setMessage(getString(R.string.profile_speed_sensor_hint2));
                            alert.setCancelable(false);
                            alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {});
                            AlertDialog alertDialog = alert.create();
                            DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
                        }
                        // Selecting speed poti always turns off speed limit, pump off, UART and
                        // the minimum speed check.
                        deviceSettings.setSpeedLimitFlag(false);
                        deviceSettings.setPumpOffFlag(false);
                        deviceSettings.setActivateUartFlag(false);
                        deviceSettings.setMinSpeedCheckFlag(false);
                        // Here the pressure control reset depends on the previous pressure sensor
                        // flag. Only CONSTANT_PRESSURE_EVO_1 is dropped, with no version check.
                        if (deviceSettings.isPressureSensorFlag()) {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                        deviceSettings.setTempSensor1Flag(false);
                        deviceSettings.setSpeedPoti1Flag(true);
                        deviceSettings.setPressureSensorFlag(false);
                        deviceSettings.setPressureTDHOverrideFlag(false);
                        deviceSettings.setPressureWLMFlag(false);
                        deviceSettings.setAbsoluteLevelSensor1Flag(false);
                        deviceSettings.setAbsolutePressureSensor1Flag(false);
                        analogInput1LabelLine.setVisibility(View.GONE);
                        analogInput1ValueLine.setVisibility(View.GONE);
                        analogInput1LabelLineMin.setVisibility(View.GONE);
                        analogInput1ValueLineMin.setVisibility(View.GONE);
                        analogInput1FactorLabelLineLl.setVisibility(View.GONE);
                        analogInput1FactorLayoutLl.setVisibility(View.GONE);
                        analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                        analogInput1OverrideTdhLl.setVisibility(View.GONE);
                        overrideTdh1Checkbox.setVisibility(View.GONE);
                        analogInput1MsgType = 4;
                    }
                    break;
                case 3: // Temp Sensor
                    showAnalogInput1mAErrorActiveWithVersionCheck();
                    if (deviceSettings.isPressureSensorFlag()) {
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        }
                    }
                    deviceSettings.setTempSensor1Flag(true);
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1MsgType = 5;
                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    if (checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                        analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                    }
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true));
                    analogInput1UnitMin.setText(output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true));
                    analogInput1FactorLabelLineLl.setVisibility(View.GONE);
                    analogInput1FactorLayoutLl.setVisibility(View.GONE);
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    break;
                case 4: // water level
                    showAnalogInput1mAErrorActiveWithVersionCheck();
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    // The hint and its defaults are offered only when the input is switched to
                    // water level, not when it is selected again. The level-sensor flag is set
                    // below straight away, whether or not OK has been pressed yet.
                    if (!deviceSettings.isAbsoluteLevelSensor1Flag()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                        alert.setTitle(getString(R.string.profile_analog_input_config_title));
                        alert.setMessage(getString(R.string.profile_hint_message5));
                        alert.setCancelable(false);
                        alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                            // These defaults apply only when OK is pressed. They make input 1 the
                            // pressure control source and clear the delay, the pressure switch and
                            // the minimum range.
                            deviceSettings.setPressureInputControl1Flag(true);
                            deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                            // The two pairs differ by a factor of about 3.28: 0.5 × 3.28 ≈ 1.64
                            // and 0.8 × 3.28 ≈ 2.62.
                            if (output.unitSetting == 1) {
                                deviceSettings.setPressureInputControl1Value1(output.convertValue(1.64, Output.ValueType.WATER_LEVEL, true));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(2.62, Output.ValueType.WATER_LEVEL, true));
                            } else {
                                deviceSettings.setPressureInputControl1Value1(output.convertValue(0.5, Output.ValueType.WATER_LEVEL, true));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(0.8, Output.ValueType.WATER_LEVEL, true));
                            }
                            deviceSettings.setPressureControl1Delay(0);
                            deviceSettings.setPressureSwitchControl1Flag(false);
                            analogInput1TextMin.setText("0.0");
                            if (output != null) {
                                analogInput1Text.setText(output.outputString(25.0, Output.ValueType.WATER_LEVEL, true, false));
                            }
                            deviceSettings.setDMAnalogInput1RangeMin(0.0);
                        });
                        AlertDialog alertDialog = alert.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
                    }
                    deviceSettings.setAbsoluteLevelSensor1Flag(true);
                    analogInput1MsgType = 7;
                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    analogInput1OffsetLayoutLl.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                        analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    // Water level and absolute pressure hide the minimum range rows whenever they
                    // would otherwise be shown. They also switch the range label to the text
                    // without a maximum.
                    if (checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1LabelLineMin.setVisibility(View.GONE);
                        analogInput1ValueLineMin.setVisibility(View.GONE);
                        profileMeasureRange1.setText(getString(R.string.profile_measure_range_ohne_max));
                    }
                    // A missing or non-positive range is filled with a default of 25.0 in water
                    // level units.
                    if (deviceSettings.getDMAnalogInput1Range() <= 0.0) {
                        analogInput1Text.setText(output.outputString(25.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1UnitMin.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1Text.requestFocus();
                    break;
                case 5: // Absolute pressure sensor
                    showAnalogInput1mAErrorActiveWithVersionCheck();
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(true);
                    analogInput1MsgType = 6;
                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                        analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1UnitMin.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1TextMin.requestFocus();
                    if (checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1LabelLineMin.setVisibility(View.GONE);
                        analogInput1ValueLineMin.setVisibility(View.GONE);
                        profileMeasureRange1.setText(getString(R.string.profile_measure_range_ohne_max));
                    }
                    analogInput1Text.requestFocus();
                    break;
                // Off clears every input 1 sensor flag, the TDH override and the mA error option.
                default: // Off
                    analogInput1mAErrorActiveLl.setVisibility(View.GONE);
                    analogInput1mAErrorActiveCb.setVisibility(View.GONE);
                    deviceSettings.setAnalog1MaErrorActiveFlag(false);
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1UnitMin.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1MsgType = 3;
                    break;
            }
            // Show or Hide TDH Values
            if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                // The pump family is the text of the selected pump before the first "-". For
                // example, "HR-" followed by more text gives "HR". If an entry has no "-", indexOf
                // returns -1 and substring throws StringIndexOutOfBoundsException.
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            } else {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }
            // A flow meter overrides the pump family result and always shows TDH as calculated.
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            // This check comes last, so a TDH override on either input wins over both rules above
            // and shows TDH as measured.
            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }

        /**
         * Nothing changes when the selection is cleared. The last mode stays in effect.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
