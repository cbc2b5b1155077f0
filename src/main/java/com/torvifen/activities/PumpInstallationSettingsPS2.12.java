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
 * Screen for analog input 2 settings. Each type handler sets the DeviceSettings flag for its own
 * sensor type and clears the other input-2 type flags, so at most one type flag stays set. It also
 * shows or hides the matching input rows.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    private Spinner analogInput2Spinner;


    // Units: Variable for displaying correct data in the right units.
    private Output output;

    private DeviceSettings deviceSettings;

    // Profile View Components
    private Spinner pumpSpinner;

    private EditText analogInput2Text;
    private EditText analogInput2TextMin;
    private TextView analogInput2Unit;
    private TextView analogInput2UnitMin;

    private TextView profileMeasureRange2;
    private LinearLayout analogInput2LabelLine;
    private LinearLayout analogInput2ValueLine;
    private LinearLayout analogInput2LabelLineMin;
    private LinearLayout analogInput2ValueLineMin;

    /**
     * Message type for the chosen input-2 type. It does not follow spinner order: 0 pressure, 1
     * pressure with TDH override, 2 water level, 3 none, 4 speed poti, 5 temperature, 6 absolute
     * pressure, 7 absolute level.
     */
    private int analogInput2MsgType;

    private CheckBox analogInput2mAErrorActiveCb;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox overrideTdh2Cb;
    private LinearLayout analogInput2FactorLl;
    private LinearLayout analogInput2FactorLabelLl;
    private LinearLayout analogInput2OffsetLayout;
    private LinearLayout analogInput2OverrideTdhLl;
    private LinearLayout analogInput2mAErrorActiveLl;

    private LinearLayout tdhValueLine;
    private TextView tdhTypeHintText;
    private LinearLayout tdhTypeHintLine;


    /**
     * Spinner positions 0 to 5 map to fixed sensor types, and every other position is treated as
     * None, so the spinner entries must keep this order.
     */
    public class AnalogInput2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {

                case 0: // AnalogInput2_Pressure
                    handleAnalogInput2Pressure();
                    break;
                case 1: // AnalogInput2_WaterLevel
                    handleAnalogInput2WaterLevel();
                    break;
                case 2: // AnalogInput2_SpeedPoti
                    handleAnalogInput2SpeedPoti();
                    break;
                case 3: // AnalogInput2_Temperature
                    handleAnalogInput2Temperature();
                    break;
                case 4: // AnalogInput2_AbsoluteLevel
                    handleAnalogInput2AbsoluteLevel();
                    break;
                case 5: // AnalogInput2_AbsolutePressure
                    handleAnalogInput2AbsolutePressure();
                    break;
                default: // AnalogInput2_None
                    handleAnalogInput2None();
                    break;
            }
            // The pump model is the text before the first "-" of the selected item. For HR, AHR,
            // AHRE, HRE, SHRE and BOOST models, TDH is not entered but shown as calculated. The
            // item text must contain "-", because otherwise indexOf gives -1 and substring(0, -1)
            // throws.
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

            // This runs after the model check and may override it: with a flow meter, TDH is
            // always shown as calculated.
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            // This runs last, so a TDH override on either input wins over both earlier checks and
            // shows TDH as measured.
            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }

        private void handleAnalogInput2None() {
            analogInput2mAErrorActiveLl.setVisibility(View.GONE);
            analogInput2mAErrorActiveCb.setVisibility(View.GONE);
            // None also drops the mA error flag, because its checkbox is hidden with no way to
            // turn it off.
            deviceSettings.setAnalog2MaErrorActiveFlag(false);
            deviceSettings.setTempSensor2Flag(false);
            deviceSettings.setSpeedPoti2Flag(false);
            deviceSettings.setAbsoluteLevelSensor2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(false);
            analogInput2OffsetLayout.setVisibility(View.GONE);
            deviceSettings.setPressureSensor2Flag(false);
            deviceSettings.setPressureTDHOverrideFlag2(false);
            deviceSettings.setPressureWLMFlag2(false);

            analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            analogInput2UnitMin.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            analogInput2MsgType = 3;
        }

        private void handleAnalogInput2WaterLevel() {
            showAnalogInput2mAErrorActiveWithVersionCheck();
            deviceSettings.setTempSensor2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(false);
            deviceSettings.setAbsoluteLevelSensor2Flag(false);
            deviceSettings.setSpeedPoti2Flag(false);
            // The WLM flag is false only when water level is newly chosen. The hint and the
            // pressure-control reset then run once, and the flag set below stops them on
            // reselection. The dialog does not block, so the rest of the handler runs at once.
            if (!deviceSettings.isPressureWLMFlag2()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                adb.setTitle(getString(R.string.profile_analog_input_config_title));
                adb.setMessage(getString(R.string.profile_hint_message4));
                adb.setCancelable(true);
                adb.setPositiveButton(R.string.button_ok, (dialog, which) -> {});
                AlertDialog alert = adb.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alert);
                // The firmware version string must parse as a number, or parseDouble throws. Above
                // 1.38, pressure control uses input-2 control and the EVO_1 constant mode. Older
                // firmware uses control 1 and the constant pressure or stop-pressure modes.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                    deviceSettings.setPressureInputControl2Flag(false);
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                } else {
                    deviceSettings.setPressureInputControl1Flag(false);
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                            deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }
            }

            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);
            if (checkIfMinMeasuringRangeMustBeShown()) {
                analogInput2LabelLineMin.setVisibility(View.VISIBLE);
                analogInput2ValueLineMin.setVisibility(View.VISIBLE);
            }

            analogInput2OffsetLayout.setVisibility(View.VISIBLE);
            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                analogInput2FactorLl.setVisibility(View.VISIBLE);
            }

            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);
            // Water level on input 2 re-enables the TDH override checkbox of input 1 and restores
            // its text colour.
            if (!overrideTdh1Checkbox.isEnabled()) {
                overrideTdh1Checkbox.setEnabled(true);
                overrideTdh1Checkbox.setTextColor(Color.BLACK);
            }

            deviceSettings.setPressureSensor2Flag(false);
            deviceSettings.setPressureTDHOverrideFlag2(false);
            deviceSettings.setPressureWLMFlag2(true);

            analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
            analogInput2UnitMin.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
            analogInput2MsgType = 2;
            analogInput2Text.requestFocus();
        }

        private void handleAnalogInput2SpeedPoti() {
            analogInput2mAErrorActiveLl.setVisibility(View.GONE);
            analogInput2mAErrorActiveCb.setVisibility(View.GONE);
            deviceSettings.setAnalog2MaErrorActiveFlag(false);
            // Speed poti may only be set on one input. If input 1 already has it, the dialog
            // cannot be dismissed without OK. OK moves the spinner to position 0, and that runs
            // the pressure handler through this listener. The return leaves every flag unchanged
            // meanwhile.
            if (deviceSettings.isSpeedPoti1Flag()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                adb.setTitle(getString(R.string.profile_analog_input_config_title));
                adb.setMessage(getString(R.string.profile_speed_sensor_hint1));
                // The dialog is not cancelable, so OK is the only way out. OK is what resets the
                // spinner.
                adb.setCancelable(false);
                adb.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    analogInput2Spinner.setSelection(0);
                });
                AlertDialog alert = adb.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alert);
                return;
            }

            // This hint is shown only when switching to speed poti, not when it was already
            // selected.
            if (!deviceSettings.isSpeedPoti2Flag()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                adb.setTitle(getString(R.string.profile_analog_input_config_title));
                adb.setMessage(getString(R.string.profile_speed_sensor_hint2));
                adb.setCancelable(false);
                adb.setPositiveButton(R.string.button_ok, (dialog, which) -> {});
                AlertDialog alert = adb.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alert);
            }

            // With a speed poti on input 2, speed limit, minimum speed check, pump off and UART
            // are switched off.
            deviceSettings.setSpeedLimitFlag(false);
            deviceSettings.setMinSpeedCheckFlag(false);
            deviceSettings.setPumpOffFlag(false);
            deviceSettings.setActivateUartFlag(false);
            // This reads the pressure flag before it is cleared further down, so it only drops
            // pressure control set up for input 2 when input 2 was the pressure sensor until now.
            // Keep this above the flag reset.
            if (deviceSettings.isPressureSensor2Flag()) {
                deviceSettings.setPressureInputControl2Flag(false);
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                }
            }

            deviceSettings.setTempSensor2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(false);
            deviceSettings.setAbsoluteLevelSensor2Flag(false);
            deviceSettings.setSpeedPoti2Flag(true);
            deviceSettings.setPressureSensor2Flag(false);
            deviceSettings.setPressureTDHOverrideFlag2(false);
            deviceSettings.setPressureWLMFlag2(false);

            analogInput2LabelLine.setVisibility(View.GONE);
            analogInput2ValueLine.setVisibility(View.GONE);

            analogInput2LabelLineMin.setVisibility(View.GONE);
            analogInput2ValueLineMin.setVisibility(View.GONE);

            analogInput2FactorLabelLl.setVisibility(View.GONE);
            analogInput2FactorLl.setVisibility(View.GONE);

            analogInput2OffsetLayout.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);
            analogInput2MsgType = 4;
        }

        private void handleAnalogInput2Temperature() {
            showAnalogInput2mAErrorActiveWithVersionCheck();
            // This must stay before setPressureSensor2Flag(false), for the same reason as in the
            // speed poti handler: it checks what input 2 was before.
            if (deviceSettings.isPressureSensor2Flag()) {
                deviceSettings.setPressureInputControl2Flag(false);
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                }
            }


            deviceSettings.setTempSensor2Flag(true);
            deviceSettings.setSpeedPoti2Flag(false);
            deviceSettings.setPressureSensor2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(false);
            deviceSettings.setAbsoluteLevelSensor2Flag(false);
            deviceSettings.setPressureTDHOverrideFlag2(false);
            deviceSettings.setPressureWLMFlag2(false);

            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);

            if (checkIfMinMeasuringRangeMustBeShown()) {
                analogInput2LabelLineMin.setVisibility(View.VISIBLE);
                analogInput2ValueLineMin.setVisibility(View.VISIBLE);
            }

            analogInput2UnitMin.setText(output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true));
            analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true));


            analogInput2FactorLabelLl.setVisibility(View.GONE);
            analogInput2FactorLl.setVisibility(View.GONE);

            analogInput2OffsetLayout.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);

            analogInput2MsgType = 5;
        }

        private void handleAnalogInput2AbsolutePressure() {
            showAnalogInput2mAErrorActiveWithVersionCheck();
            deviceSettings.setTempSensor2Flag(false);
            deviceSettings.setSpeedPoti2Flag(false);

            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);
            // For absolute sensors the min range row is hidden and the range label changes to
            // profile_measure_range_ohne_max.
            if (checkIfMinMeasuringRangeMustBeShown()) {
                analogInput2LabelLineMin.setVisibility(View.GONE);
                analogInput2ValueLineMin.setVisibility(View.GONE);
                profileMeasureRange2.setText(getString(R.string.profile_measure_range_ohne_max));
            }

            // Absolute sensor types show the factor fields only from firmware 1.78. Pressure and
            // water level show them from 1.44.
            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.78) {
                analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                analogInput2FactorLl.setVisibility(View.VISIBLE);
            }

            analogInput2OffsetLayout.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);

            deviceSettings.setPressureSensor2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(true);
            deviceSettings.setAbsoluteLevelSensor2Flag(false);
            deviceSettings.setPressureWLMFlag2(false);

            analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            analogInput2UnitMin.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            analogInput2Text.requestFocus();
            analogInput2MsgType = 6;
        }

        private void handleAnalogInput2AbsoluteLevel() {
            showAnalogInput2mAErrorActiveWithVersionCheck();

            deviceSettings.setTempSensor2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(false);
            deviceSettings.setSpeedPoti2Flag(false);

            // On first selection of absolute level, the dialog offers defaults. Its OK callback
            // runs after the whole handler has finished, so it overwrites the range text set
            // further down.
            if (!deviceSettings.isAbsoluteLevelSensor2Flag()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                adb.setTitle(getString(R.string.profile_analog_input_config_title));
                adb.setMessage(getString(R.string.profile_hint_message5));
                adb.setCancelable(true);
                adb.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    deviceSettings.setPressureInputControl2Flag(true);
                    // The feet defaults are the metric ones in feet, for example 0.5 m × 3.28 ≈
                    // 1.64 ft and 0.8 m × 3.28 ≈ 2.62 ft.
                    boolean isUnitFeet = output.unitSetting == 1;
                    if (isUnitFeet) {
                        deviceSettings.setPressureInputControl2Value1(output.convertValue(1.640, Output.ValueType.WATER_LEVEL, true));
                        deviceSettings.setPressureInputControl2Value2(output.convertValue(2.620, Output.ValueType.WATER_LEVEL, true));
                    } else {
                        deviceSettings.setPressureInputControl2Value1(output.convertValue(0.5, Output.ValueType.WATER_LEVEL, true));
                        deviceSettings.setPressureInputControl2Value2(output.convertValue(0.8, Output.ValueType.WATER_LEVEL, true));
                    }
                    deviceSettings.setPressureControl2Delay(0);
                    deviceSettings.setPressureSwitchControl2Flag(false);
                    // The OK defaults give a 0 to 25 water-level range with no control delay and
                    // no pressure switch control.
                    analogInput2TextMin.setText("0.0");
                    analogInput2Text.setText(output.outputString(25.0, Output.ValueType.WATER_LEVEL, true, false));
                    deviceSettings.setDMAnalogInput2RangeMin(0.0);

                });
                AlertDialog alert = adb.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alert);

            }

            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);
            if (checkIfMinMeasuringRangeMustBeShown()) {
                analogInput2LabelLineMin.setVisibility(View.GONE);
                analogInput2ValueLineMin.setVisibility(View.GONE);
                profileMeasureRange2.setText(getString(R.string.profile_measure_range_ohne_max));
            }


            analogInput2OffsetLayout.setVisibility(View.VISIBLE);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.78) {
                analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                analogInput2FactorLl.setVisibility(View.VISIBLE);
            }

            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);


            // The TDH override checkbox of input 1 is hidden while input 2 is an absolute level
            // sensor.
            overrideTdh1Checkbox.setVisibility(View.GONE);
            // A range of zero or below counts as unset and gets the 25 water-level default.
            if (deviceSettings.getDMAnalogInput2Range() <= 0.0) {
                analogInput2Text.setText(output.outputString(25.0, Output.ValueType.WATER_LEVEL, true, false));
            }
            deviceSettings.setPressureSensor2Flag(false);
            deviceSettings.setPressureTDHOverrideFlag2(false);
            deviceSettings.setPressureWLMFlag2(false);
            deviceSettings.setAbsoluteLevelSensor2Flag(true);

            analogInput2UnitMin.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
            analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
            analogInput2Text.requestFocus();
            analogInput2MsgType = 7;
        }

        private void handleAnalogInput2Pressure() {
            showAnalogInput2mAErrorActiveWithVersionCheck();

            deviceSettings.setTempSensor2Flag(false);
            deviceSettings.setSpeedPoti2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(false);
            deviceSettings.setAbsoluteLevelSensor2Flag(false);
            // Pressure control left from water-level use of input 2 is cleared, split by firmware
            // as in the water-level handler. These flags are read before the pressure and WLM
            // flags are rewritten below.
            if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                if (!((Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38))) {
                    deviceSettings.setPressureInputControl1Flag(false);
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                            deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }

                } else {
                    deviceSettings.setPressureInputControl2Flag(false);
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }
            }
            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                analogInput2FactorLl.setVisibility(View.VISIBLE);
            }

            analogInput2OffsetLayout.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
            overrideTdh2Cb.setVisibility(View.VISIBLE);
            // This is 0 for plain pressure and becomes 1 just below when TDH override 2 is already
            // set.
            analogInput2MsgType = 0;

            if (deviceSettings.isPressureTDHOverrideFlag2()) {
                analogInput2MsgType = 1;
                overrideTdh2Cb.setChecked(true);
            } else {
                overrideTdh2Cb.setChecked(false);
            }

            // While input 1 overrides TDH, the input-2 override checkbox is disabled and greyed,
            // so only one input overrides TDH at a time.
            if (deviceSettings.isPressureTDHOverrideFlag()) {
                overrideTdh2Cb.setEnabled(false);
                overrideTdh2Cb.setTextColor(Color.GRAY);
            }

            // The pressure flag is set only after the checks above that read the previous input-2
            // state.
            deviceSettings.setPressureSensor2Flag(true);
            deviceSettings.setPressureWLMFlag2(false);

            analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            analogInput2UnitMin.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

            if (checkIfMinMeasuringRangeMustBeShown()) {
                analogInput2LabelLineMin.setVisibility(View.VISIBLE);
                analogInput2ValueLineMin.setVisibility(View.VISIBLE);
            }
            analogInput2Text.requestFocus();
        }
    }

}
