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
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Settings screen for a pump installation. Each spinner listener writes its choice straight into
 * deviceSettings and updates which input rows are visible.
 */
@SuppressWarnings("deprecation")
public class PumpInstallationSettingsPSK2A extends AppCompatActivity {

    private TextView analogInput1Unit;
    private EditText analogInput1Text;
    private EditText tdhText;
    private Spinner controllerSpinner;
    private Spinner pumpSpinner;
    private Spinner pumpTypeSpinner;
    private Spinner motorCharSpinner;
    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    private LinearLayout pumpTypeLabelLl;
    private LinearLayout pumpTypeLl;
    private LinearLayout motorCharLabelLl;
    private LinearLayout motorCharLl;
    private LinearLayout analogInput1FactorLabelLl;
    private LinearLayout analogInput1FactorLl;
    private LinearLayout analogInput1_offset_layout;
    private LinearLayout analogInput1OverrideTdhLl;
    private TextView tdhTypeHintText;
    private PumpDatabase pumpDatabase;
    private Output output;
    private int analogInput1MsgType;
    private DeviceSettings deviceSettings;
    private boolean pumpActive = false;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox overrideTdh2Checkbox;


    /**
     * onItemSelected listener for Pump spinner
     */
    @SuppressWarnings("unchecked")
    public class PumpOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String pumpSelection = pumpSpinner.getSelectedItem().toString();

            // Only the three pump families named here show the motor characteristic choice. All
            // other pumps hide it and force characteristic 0 in both the spinner and the settings.
            if (!pumpSelection.contains("Custom-Pump")
                    && !pumpSelection.contains("GRUNDFOS")
                    && !pumpSelection.contains("Lowara")) {
                motorCharLabelLl.setVisibility(View.GONE);
                motorCharLl.setVisibility(View.GONE);
                pumpTypeLabelLl.setVisibility(View.GONE);
                pumpTypeLl.setVisibility(View.GONE);
                motorCharSpinner.setSelection(0);
                deviceSettings.setMotorCharacteristicType(0);
            } else {
                motorCharLabelLl.setVisibility(View.VISIBLE);
                motorCharLl.setVisibility(View.VISIBLE);
                // The pump type choice is offered only with the "PSk2-100" controller.
                if (controllerSpinner.getSelectedItem().toString().equals("PSk2-100")) {
                    pumpTypeLabelLl.setVisibility(View.VISIBLE);
                    pumpTypeLl.setVisibility(View.VISIBLE);
                } else {
                    pumpTypeLabelLl.setVisibility(View.GONE);
                    pumpTypeLl.setVisibility(View.GONE);
                }
                // This one pump, matched by substring, preselects motor characteristic 4. It
                // overrides whatever was selected before.
                if (pumpSelection.contains("SP 95-6")) {
                    motorCharSpinner.setSelection(4);
                    deviceSettings.setMotorCharacteristicType(4);
                }
            }


            // Pump names are compared by the text before their first "-", so every pump entry must
            // contain a "-". The match is exact, so "HR" and "HRE" are separate prefixes. These
            // prefixes show a calculated-TDH hint instead of the TDH input.
            if (!pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
                tdhText.requestFocus();
            } else {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            // The checks run in this order on purpose. The flow meter overrides the name-based
            // rule, and the pressure TDH override runs last, so "measured" wins over "calculated".
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            // Android fires a selection event when the spinner is first laid out. That first call
            // only arms the flag, so the pump number and profile already loaded are not replaced
            // before the user picks a pump.
            if (pumpActive) {
                // The three lists are read as parallel columns, where index i is one
                // controller/pump/profile row. The loop is bounded by the profile count, so the
                // other two lists must be at least as long.
                String[] controllers = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
                String[] pumps = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
                String[] profiles = PumpDatabases.getPumpNumbers().toArray(new String[PumpDatabases.getPumpNumbers().size()]);

                // If no row matches both the controller and the pump name, profile 1 is used.
                int pumpProfile = 1;
                for (int i = 0; i < profiles.length; i++) {
                    if (controllerSpinner.getSelectedItem().toString().equals(controllers[i])
                            && pumpSelection.equals(pumps[i])) {
                        // The profile column must hold integer text, otherwise parseInt throws
                        // NumberFormatException.
                        pumpProfile = Integer.parseInt(profiles[i]);
                        break;
                    }
                }

                deviceSettings.setPumpNo(pumpProfile);
                pumpDatabase = PumpDatabases.getProfile(pumpProfile);
                loadLift(0);
            } else {
                pumpActive = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * onItemSelected listener for Pump Type spinner
     */
    public class PumpTypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Position 0 clears the surface-pump flag and position 1 sets it. Any other position
            // leaves the flag unchanged.
            int pumpType = pumpTypeSpinner.getSelectedItemPosition();

            switch (pumpType) {
                case 0:
                    deviceSettings.setSurfacePumpFlag(false);
                    break;
                case 1:
                    deviceSettings.setSurfacePumpFlag(true);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * onItemSelected listener for Motor Characteristic spinner
     */
    public class MotorCharOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Spinner positions 0 to 5 map one-to-one onto characteristic types 0 to 5. Other
            // positions change nothing.
            int motorChar = motorCharSpinner.getSelectedItemPosition();

            switch (motorChar) {
                case 0:
                    deviceSettings.setMotorCharacteristicType(0);
                    break;
                case 1:
                    deviceSettings.setMotorCharacteristicType(1);
                    break;
                case 2:
                    deviceSettings.setMotorCharacteristicType(2);
                    break;
                case 3:
                    deviceSettings.setMotorCharacteristicType(3);
                    break;
                case 4:
                    deviceSettings.setMotorCharacteristicType(4);
                    break;
                case 5:
                    deviceSettings.setMotorCharacteristicType(5);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * listener for recording intervals spinner
     */
    public class IntervalOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The stored value is the position plus one, so position 0 gives 1 and position 6
            // gives 7. Positions beyond 6 leave the rate unchanged.
            switch (pos) {
                case 0:
                    deviceSettings.setSampleRateValue(1);
                    break;

                case 1:
                    deviceSettings.setSampleRateValue(2);
                    break;
                case 2:
                    deviceSettings.setSampleRateValue(3);
                    break;
                case 3:
                    deviceSettings.setSampleRateValue(4);
                    break;
                case 4:
                    deviceSettings.setSampleRateValue(5);
                    break;
                case 5:
                    deviceSettings.setSampleRateValue(6);
                    break;
                case 6:
                    deviceSettings.setSampleRateValue(7);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * onItemSelected listener for analog input 1 configuration spinner
     */

    public class analogInput1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            switch (pos) {
                //Pressure sensor
                case 0:
                    // This runs only when switching from water level back to pressure. Pressure
                    // control on input 1 is turned off, and any constant-value mode that relied on
                    // it is cleared.
                    if (deviceSettings.isPressureWLMFlag()) {
                        deviceSettings.setPressureInputControl1Flag(false);

                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        // The version is compared as a decimal number. For example, "4.28" gives
                        // 4.28 > 4.27, but "4.3" gives 4.30, and any text that is not a number
                        // throws NumberFormatException. Newer firmware clears only the EVO
                        // constant-pressure mode, and older firmware clears the two classic
                        // pressure modes.
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }
                    // The factor field exists only from version 4.33 on. Below that, it keeps
                    // whatever visibility it already had.
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                        analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1_offset_layout.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                    overrideTdh1Checkbox.setVisibility(View.VISIBLE);

                    // Message type codes used on this screen: 0 is pressure, 1 is pressure with
                    // TDH override, 2 is water level, 3 is any other setting. The code resets to 0
                    // before the override check.
                    analogInput1MsgType = 0;

                    if (deviceSettings.isPressureTDHOverrideFlag()) {
                        overrideTdh1Checkbox.setChecked(true);
                        analogInput1MsgType = 1;
                    } else {
                        overrideTdh1Checkbox.setChecked(false);
                    }
                    // When input 2 already carries the TDH override, the input 1 checkbox is
                    // disabled and greyed. Nothing in this branch enables it again.
                    if (deviceSettings.isPressureTDHOverrideFlag2()) {
                        overrideTdh1Checkbox.setEnabled(false);
                        overrideTdh1Checkbox.setTextColor(Color.GRAY);
                    }
                    deviceSettings.setPressureSensorFlag(true);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1Text.requestFocus();
                    break;
                //Water Level Sensor
                case 1:
                    // The hint dialog and the pressure-control reset happen only when switching
                    // into water level, not when water level is selected again. The OK button only
                    // closes the dialog.
                    if (!deviceSettings.isPressureWLMFlag()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
                        builder.setTitle(getString(R.string.profile_analog_input_config_title));
                        builder.setMessage(getString(R.string.profile_hint_message4));
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                R.string.button_ok,
                                (dialogInterface, which) -> {

                                });

                        AlertDialog alert11 = builder.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, alert11);
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }
                    analogInput1_offset_layout.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                        analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    // With input 1 measuring water level it offers no TDH override, so the input 2
                    // checkbox is made usable again.
                    if (!overrideTdh2Checkbox.isEnabled()) {
                        overrideTdh2Checkbox.setEnabled(true);
                        overrideTdh2Checkbox.setTextColor(Color.BLACK);
                    }

                    deviceSettings.setPressureSensorFlag(true);
                    // Water level cannot serve as the TDH source, so any override from input 1 is
                    // dropped.
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(true);

                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1MsgType = 2;
                    analogInput1Text.requestFocus();
                    break;
                // Every position after water level counts as "no sensor" and clears all three
                // flags.
                default:
                    analogInput1_offset_layout.setVisibility(View.GONE);
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1MsgType = 3;
                    break;
            }

            // This is the same prefix rule as the pump listener, inverted. It is re-evaluated here
            // because the branch above may have changed the TDH override flag.
            if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR")
                    || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR")
                    || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")
                    || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")
                    || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")
                    || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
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

            // This is kept last so the measured hint overrides the calculated one.
            if (deviceSettings.isPressureTDHOverrideFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }


}
