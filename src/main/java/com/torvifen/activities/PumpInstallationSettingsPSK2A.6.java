package com.torvifen.activities;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.Collections;

public class PumpInstallationSettingsPSK2A extends AppCompatActivity {
    private static final String TAG;

    /**
     * Each checkbox listener writes straight into deviceSettings, so deviceSettings must be set
     * before any listener can fire.
     */
    CompoundButton.OnCheckedChangeListener compensation1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput1Flag(isChecked);

        }
    };
    CompoundButton.OnCheckedChangeListener tankfullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setTankFullDelayFlag(isChecked);
        }
    };
	CompoundButton.OnCheckedChangeListener stopFalseFlowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setStopFalseFlowPreventionFlag(isChecked);
        }
    };
    private SharedPreferencesHelper sharedPreferencesHelper;
    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;
    private Output output;
    private Spinner controllerSpinner;
    private Spinner pumpSpinner;
    private Spinner pumpTypeSpinner;
    private Spinner motorCharSpinner;
    private EditText tdhText;
    private Spinner cableSizeSpinner;
    private EditText cableLengthText;
    private LinearLayout IrrLimitLabelLine1;
    private CheckBox stopFalseFlowCheckbox;
    private CheckBox sunswitchCheckbox;
    private EditText irrLimitEt;
    private CheckBox flowCheckbox;
    private CheckBox flowChangeCheckbox;
    private EditText flowText;
    private Spinner analogInput1Spinner;
    private CheckBox analogInput1Checkbox;
    private EditText analogInput1Text;
    private TextView analogInput1Unit;
    private EditText analogInput1_offset_value;
    private CheckBox analogInput1CompensationCheckbox;
    private CheckBox tankFullCheckbox;
    private TextView cableLengthUnit;
    private TextView tdhUnit;
    private TextView flowUnit;
    private LinearLayout analogInput1SpinnerTitle;
    private LinearLayout analogInput1SpinnerLine;
    private LinearLayout analogInput1LabelLine;
    private LinearLayout analogInput1ValueLine;
    private LinearLayout analogInput1_offset_layout;
    private LinearLayout flowLabelLine;
    private LinearLayout flowValueLine;
    private LinearLayout flowValueChangeUnit;
    private LinearLayout stopFalseFlowLayout;
    private int analogInput1MsgType;
    private EditText sunSensorSerialEt;
    private LinearLayout analogInput1FactorLl;
    private LinearLayout analogInput1FactorLabelLl;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;
    private LinearLayout ActualIrr1valueLl;
    private CheckBox overrideTdh1Checkbox;
    private EditText analogInput1FactorValueEt;
    private TextView analogInput1_offset_unit;
    private LinearLayout analogInput1OverrideTdhLl;
    /**
     * Fills the pump spinner with the units of the selected controller that the access rights
     * allow, then selects the unit of profile pumpId.
     */
    private void loadPumps(Integer pumpId, boolean turnKey) {

        final ArrayList<String> spinnerFillPumpArray = new ArrayList<>();

        String controller;
        String[] pumpUnits = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
        String[] pumpControllers = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
        String[] pumpStates = PumpDatabases.getPumpStates().toArray(new String[PumpDatabases.getPumpStates().size()]);

        //get currently selected controller
        try {
            // getSelectedItem() returns null when nothing is selected, and toString() then throws.
            // The catch handles that case.
            controller = controllerSpinner.getSelectedItem().toString();
        } catch (Exception e) {
            controller = null;
            // After the failure, pumpId is forced to 1 and the first controller is selected if
            // there is one. With an empty controller list, controller stays null, no pump matches
            // below and the pump list is empty.
            pumpId = 1;
            if (controllerSpinner.getAdapter().getCount() > 0) {
                controllerSpinner.setSelection(0);
                controller = controllerSpinner.getSelectedItem().toString();
            }
            android.util.Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        //fill spinner with pump units according to controller selection and accessRights
        for (int pump = 0; pump < pumpUnits.length; pump++) {
            if (!pumpControllers[pump].equals(controller)) {
                continue;
            }

            // State is raised to at least 11 before indexing, so SETTINGS_PUMP_RIGHTS[state - 11]
            // never gets a negative index. For example, state 14 reads rights entry 3, and state 2
            // reads entry 0. A non-numeric state string makes parseInt throw
            // NumberFormatException.
            int state = Math.max(Integer.parseInt(pumpStates[pump]), 11);
            // states 0 to 3 are always accessible
            if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[state - 11], false) || pumpStates[pump].equalsIgnoreCase("0") || pumpStates[pump].equalsIgnoreCase("1") || pumpStates[pump].equalsIgnoreCase("2") || pumpStates[pump].equalsIgnoreCase("3")) {
                spinnerFillPumpArray.add(pumpUnits[pump]);
            }
        }

        ArrayAdapter<String> spinnerFillPumpAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, spinnerFillPumpArray);
        spinnerFillPumpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pumpSpinner.setAdapter(spinnerFillPumpAdapter);
        pumpSpinner.setOnItemSelectedListener(new PumpOnItemSelectedListener());
        // A pumpId of 0 leaves the pump selection as the adapter sets it and loads no profile.
        if (pumpId != 0) {
            pumpDatabase = PumpDatabases.getProfile(pumpId);
            // Without a profile, "" is looked up. getPosition returns -1 for any unit that is not
            // in the filtered list.
            int pumpPos = spinnerFillPumpAdapter.getPosition((pumpDatabase != null) ? pumpDatabase.getPumpUnit() : "");
            // The saving warning is shown only for a non-turnkey load whose pump is not in the
            // list.
            if ((pumpPos == -1) && (!turnKey)) {
                showSavingWarning();
            }
            pumpSpinner.setSelection(pumpPos);
            pumpSpinner.invalidate();
        }
    }

    /**
     * motorChar is used directly as a position, 0 to 5, in this list. Reordering the entries
     * changes which setting a stored index selects.
     */
    private void loadMotorChar(int motorChar) {
        final ArrayList<String> spinnerFill = new ArrayList<>();

        spinnerFill.add("380 V, 50 Hz");
        spinnerFill.add("380 V, 60 Hz");
        spinnerFill.add("400 V, 50 Hz");
        spinnerFill.add("400 V, 60 Hz");
        spinnerFill.add("415 V, 50 Hz");
        spinnerFill.add("415 V, 60 Hz");
        ArrayAdapter<String> spinnerFillAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, spinnerFill);
        spinnerFillAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        motorCharSpinner.setAdapter(spinnerFillAdapter);
        motorCharSpinner.setSelection(motorChar);
        motorCharSpinner.setOnItemSelectedListener(new MotorCharOnItemSelectedListener());
    }

    private void loadPumpType(boolean surfacePump) {
        final ArrayList<String> spinnerFillType = new ArrayList<>();

        spinnerFillType.add(getString(R.string.siteinfo_pump_type1));
        spinnerFillType.add(getString(R.string.siteinfo_pump_type2));

        ArrayAdapter<String> spinnerFillAdapterType = new ArrayAdapter<>(this, R.layout.spinner_item_style, spinnerFillType);
        spinnerFillAdapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pumpTypeSpinner.setAdapter(spinnerFillAdapterType);
        // Position 0 is the non-surface type and 1 is the surface type.
        // PumpTypeOnItemSelectedListener uses the same positions.
        int selection = surfacePump ? 1 : 0;
        pumpTypeSpinner.setSelection(selection);
        pumpTypeSpinner.setOnItemSelectedListener(new PumpTypeOnItemSelectedListener());
    }

    /**
     * The box is checked before the listener is attached, so loading does not write back into
     * deviceSettings.
     */
    private void loadTankFull(boolean tankfullDelay) {
		tankFullCheckbox.setChecked(tankfullDelay);
		tankFullCheckbox.setOnCheckedChangeListener(tankfullOnCheckedChangeListener);
    }

    /**
     * The box is checked before the listener is attached, so loading does not write back into
     * deviceSettings.
     */
    private void loadStopFalseFlowPrevention(boolean stopFalseFlow) {
		stopFalseFlowCheckbox.setChecked(stopFalseFlow);
		stopFalseFlowCheckbox.setOnCheckedChangeListener(stopFalseFlowOnCheckedChangeListener);
    }

    /**
     * A lift of 0 means the value already in tdhText is used and clamped to the pump's range. That
     * range is 2 to 10 when no profile is loaded.
     */
    private void loadLift(Integer lift) {
        //tdh loadLift unit
        tdhUnit.setText(output.outputString((double) 0, Output.ValueType.LENGTH_HEAD, false, true));
        int minLift = 2;
        int maxLift = 10;
        if (pumpDatabase != null) {
            minLift = pumpDatabase.getMinLift();
            maxLift = pumpDatabase.getMaxLift();
        }
        // no lift given: clamp the entered value to the pump's range
        if (lift == 0) {
            if (tdhText.getText().toString().equalsIgnoreCase("")) {
                tdhText.setText("0");
            }
            // The decimal part is cut off so that parseInt accepts the text. For example, "12.7"
            // becomes "12".
            if ((tdhText.getText().toString().contains("."))) {
                String indexString = tdhText.getText().toString().substring(0, tdhText.getText().toString().indexOf("."));
                tdhText.setText(indexString);
            }
            if (Integer.parseInt(tdhText.getText().toString()) < minLift) {
                lift = minLift;
                tdhText.setText(output.outputString(lift.intValue(), Output.ValueType.LENGTH_HEAD, true, false));
            } else if (Integer.parseInt(tdhText.getText().toString()) > maxLift) {
                lift = maxLift;
                tdhText.setText(output.outputString(lift.intValue(), Output.ValueType.LENGTH_HEAD, true, false));
            }
        } else {
            tdhText.setText(output.outputString(lift.intValue(), Output.ValueType.LENGTH_HEAD, true, false));
        }

        deviceSettings.setTDHValue(lift);
        tdhText.invalidate();
        tdhText.setOnFocusChangeListener(liftOnFocusChangeListener);
    }

    private void loadCableLength(Integer cableLength) {
        cableLengthUnit.setText(output.outputString((double) 0, Output.ValueType.LENGTH_HEAD, false, true));
        if (cableLength == 0) {
            // The default length is the converted TDH text plus 10. If the conversion leaves 50
            // unchanged, that gives 60. This reads tdhText, so loadLift must run first; it also
            // puts "0" into an empty field so parseDouble does not throw.
            cableLength = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) + 10;
        }
        cableLengthText.setText(output.outputString(cableLength.intValue(), Output.ValueType.LENGTH_HEAD, true, false));
        deviceSettings.setCableLengthValue(cableLength);
        cableLengthText.setOnFocusChangeListener(cableOnFocusChangeListener);
    }

    private void loadCableSize(Integer cableSize) {
        cableSizeSpinner.setOnItemSelectedListener(new cableSizeOnItemSelectedListener());
        final ArrayList<String> spinnerCableFillSize = new ArrayList<>();
        Collections.addAll(spinnerCableFillSize, output.cableSizeName);
        ArrayAdapter<String> spinnerCableFillAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, spinnerCableFillSize);
        spinnerCableFillAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cableSizeSpinner.setAdapter(spinnerCableFillAdapter);
        cableSizeSpinner.setSelection(output.getCableSizePosition(cableSize));
    }

    private void loadIrradiation(Integer sunswitch, Integer irrLimit, Integer sunSensorSerialNo) {
        // Only 1 counts as the sun switch being on. Any other value hides the irradiation rows.
        if (sunswitch == 1) {
            sunswitchCheckbox.setChecked(true);
            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            ActualIrr1valueLl.setVisibility(View.VISIBLE);
            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
            IrrLimitValueLine1.setVisibility(View.VISIBLE);
        } else {
            sunswitchCheckbox.setChecked(false);
            IrrLimitLabelLine1.setVisibility(View.GONE);
            ActualIrr1valueLl.setVisibility(View.GONE);
            IrrLimitLabelLine2.setVisibility(View.GONE);
            IrrLimitValueLine1.setVisibility(View.GONE);
        }
        irrLimitEt.setText(output.outputString(irrLimit.intValue(), Output.ValueType.NONE, true, false));
        irrLimitEt.setOnFocusChangeListener(IrrOnFocusChangeListener);
        sunswitchCheckbox.setOnCheckedChangeListener(SunsSwitchOnCheckedChangeListener);

        // Serial number 0 is shown as an empty field.
        if (sunSensorSerialNo == 0) {
            sunSensorSerialEt.setText("");
        } else {
            sunSensorSerialEt.setText("" + sunSensorSerialNo);
        }
        sunSensorSerialEt.setOnFocusChangeListener(sunSensorSerialNoOnFocusChangeListener);
    }


    private void loadFlow(Boolean flowOn, Integer flowRange, Boolean flow_change) {
        flowUnit.setText(output.outputString((double) 0, Output.ValueType.PULSE_SEQUENCE, false, true));
        // The unit system is flipped between 0 and 1 only to render the alternative unit label,
        // then flipped back so later output uses the user's setting. The restore returns the
        // original value only when it was 0 or 1.
        if (flow_change) {
            // temporarily switch the unit system to show the alternative unit
            if (output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
            flowUnit.setText(output.outputString((double) 0, Output.ValueType.PULSE_SEQUENCE, false, true));
            if (output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
        }
        // The listeners are attached before setChecked, so loading runs them whenever the stored
        // value differs from the checkbox's current state.
        flowChangeCheckbox.setOnCheckedChangeListener(flowChangeOnCheckedChangeListener);
        flowChangeCheckbox.setChecked(flow_change);
        flowCheckbox.setOnCheckedChangeListener(flowOnCheckedChangeListener);
        flowCheckbox.setChecked(flowOn);
        if (flowOn) {
            flowLabelLine.setVisibility(View.VISIBLE);
            flowValueLine.setVisibility(View.VISIBLE);
            flowValueChangeUnit.setVisibility(View.VISIBLE);
            stopFalseFlowLayout.setVisibility(View.VISIBLE);
        } else {
            flowLabelLine.setVisibility(View.GONE);
            flowValueLine.setVisibility(View.GONE);
            flowValueChangeUnit.setVisibility(View.GONE);
            stopFalseFlowLayout.setVisibility(View.GONE);
        }
        // A range of 0 or less falls back to 10000 and is written to deviceSettings. A positive
        // range is shown but not written here.
        if (flowRange <= 0) {
            flowText.setText(output.outputString((double) 10000, Output.ValueType.PULSE_SEQUENCE, true, false));
            // This resets the unit label to the normal unit and overrides the alternative label
            // set above.
            flowUnit.setText(output.outputString((double) 0, Output.ValueType.PULSE_SEQUENCE, false, true));
            deviceSettings.setFlowMeterRange((double) 10000);
        } else {
            flowText.setText(output.outputString(flowRange.intValue(), Output.ValueType.PULSE_SEQUENCE, true, false));
            if (flow_change) {
                if (output.unitSetting == 1) {
                    // US gallons to litres (1 gal = 3.785411784 L). For example, 1000 becomes
                    // about 3785.4.
                    flowText.setText(output.outputString(flowRange * 3.785411784, Output.ValueType.PULSE_SEQUENCE, true, false));
                } else {
                    // Litres to US gallons (1 L = 0.2641720524 gal). For example, 1000 becomes
                    // about 264.2.
                    flowText.setText(output.outputString(flowRange * 0.2641720524, Output.ValueType.PULSE_SEQUENCE, true, false));
                }
            }
        }
        flowText.invalidate();
        flowText.setOnFocusChangeListener(sequenceOnFocusChangeListener);
    }

    /**
     * analogInput1MsgType picks the help text: 2 is level sensor, 0 is pressure sensor, 1 is
     * pressure with TDH override, and 3 is input off.
     */
    private void loadAnalogInput1(Boolean analogInputOn, double analogInputThresh, Boolean over_tdh, Boolean levelSens, double offset) {
        //analog table Spinner
        final ArrayList<String> analogSpinnerArray = new ArrayList<>();
        analogSpinnerArray.add(getString(R.string.profile_pressure_sensor));
        analogSpinnerArray.add(getString(R.string.profile_level_sensor));
        ArrayAdapter<String> analogSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, analogSpinnerArray);
        analogSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        analogInput1Spinner.setAdapter(analogSpinnerAdapter);
        analogInput1Checkbox.setOnCheckedChangeListener(analogInput1OnCheckedChangeListener);
        analogInput1Checkbox.setChecked(analogInputOn);
        // Level sensor wins over analogInputOn, so its rows are shown even when the input checkbox
        // was loaded unchecked.
        if (levelSens) {
            analogInput1Spinner.setSelection(1);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            analogInput1_offset_layout.setVisibility(View.VISIBLE);
            analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
            analogInput1FactorLl.setVisibility(View.VISIBLE);
            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);
            analogInput1MsgType = 2;
        } else if (analogInputOn) {
            analogInput1Spinner.setSelection(0);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
            analogInput1FactorLl.setVisibility(View.VISIBLE);
            analogInput1_offset_layout.setVisibility(View.GONE);
            analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
            overrideTdh1Checkbox.setVisibility(View.VISIBLE);
            analogInput1MsgType = 0;
            if (over_tdh) {
                overrideTdh1Checkbox.setChecked(true);
                analogInput1MsgType = 1;
            } else if (deviceSettings.isPressureTDHOverrideFlag2()) {
                overrideTdh1Checkbox.setEnabled(false);
                overrideTdh1Checkbox.setTextColor(Color.GRAY);
            }
        } else {
            analogInput1Spinner.setSelection(0);
            analogInput1SpinnerTitle.setVisibility(View.GONE);
            analogInput1SpinnerLine.setVisibility(View.GONE);
            analogInput1LabelLine.setVisibility(View.GONE);
            analogInput1ValueLine.setVisibility(View.GONE);
            analogInput1FactorLabelLl.setVisibility(View.GONE);
            analogInput1FactorLl.setVisibility(View.GONE);
            analogInput1_offset_layout.setVisibility(View.GONE);
            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);
            analogInput1MsgType = 3;
        }
        // A threshold of 0 or less shows 10 in PRESSURE_PRECISE units and leaves the unit label
        // unchanged.
        if (analogInputThresh <= (double) 0) {
            analogInput1Text.setText(output.outputString((double) 10, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            if (levelSens) {
                analogInput1Text.setText(output.outputString(analogInputThresh, Output.ValueType.WATER_LEVEL, true, false));
                analogInput1Unit.setText(output.outputString((double) 0, Output.ValueType.WATER_LEVEL, false, true));
            } else {
                analogInput1Text.setText(output.outputString(analogInputThresh, Output.ValueType.PRESSURE_PRECISE, true, false));
                analogInput1Unit.setText(output.outputString((double) 0, Output.ValueType.PRESSURE_PRECISE, false, true));
            }
        }
        analogInput1_offset_value.setText(output.outputString((double) offset, Output.ValueType.WATER_LEVEL, true, false));
        analogInput1_offset_value.invalidate();
        analogInput1_offset_value.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener1);
        analogInput1_offset_unit.setText(output.outputString((double) 0, Output.ValueType.WATER_LEVEL, false, true));
        analogInput1Text.invalidate();
        analogInput1Text.setOnFocusChangeListener(analogInput1OnFocusChangeListener);
        analogInput1Spinner.setOnItemSelectedListener(new analogInput1OnItemSelectedListener());
        overrideTdh1Checkbox.setOnCheckedChangeListener(overrideTDHOnCheckedChangeListener1);
        // compensation is only selectable when the device supports it
        if (deviceSettings.isAtmosphericPossibleFlag()) {
            analogInput1CompensationCheckbox.setEnabled(true);
            analogInput1CompensationCheckbox.setTextColor(Color.BLACK);
        } else {
            analogInput1CompensationCheckbox.setEnabled(false);
            analogInput1CompensationCheckbox.setTextColor(Color.GRAY);
        }
        analogInput1CompensationCheckbox.setChecked(deviceSettings.isAtmosphericInput1Flag());
        analogInput1CompensationCheckbox.setOnCheckedChangeListener(compensation1OnCheckedChangeListener);
        // The factor is shown with its fractional part dropped.
        analogInput1FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput1Factor());
        analogInput1FactorValueEt.invalidate();
        analogInput1FactorValueEt.setOnFocusChangeListener(analogInput1FactorOnFocusChangeListener);
        // This check must stay after the branches above because it hides the factor rows they may
        // have made visible. The version is compared as a decimal: "4.3" hides the rows, and "4.4"
        // keeps them. A non-numeric version string makes parseDouble throw.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < (double) 4.33) {
            analogInput1FactorLabelLl.setVisibility(View.GONE);
            analogInput1FactorLl.setVisibility(View.GONE);
        }

    }

    public void onAnalogInputHelpClick(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The default case covers type 3, the input being off. It reuses the first title with the
        // fourth message.
        switch (analogInput1MsgType) {
            case 0:
                alertDialogBuilder.setTitle(R.string.help_wlm_title1);
                alertDialogBuilder.setMessage(R.string.help_wlm_msg1);
                break;
            case 1:
                alertDialogBuilder.setTitle(R.string.help_wlm_title2);
                alertDialogBuilder.setMessage(R.string.help_wlm_msg2);
                break;
            case 2:
                alertDialogBuilder.setTitle(R.string.help_wlm_title3);
                alertDialogBuilder.setMessage(R.string.help_wlm_msg3);
                break;
            default:
                alertDialogBuilder.setTitle(R.string.help_wlm_title1);
                alertDialogBuilder.setMessage(R.string.help_wlm_msg4);
                break;
        }
        alertDialogBuilder.setCancelable(true);

        //Give a OK button.
        alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // if user click ok button just close the dialog box.
            }
        });

        AlertDialog alertdialog1 = alertDialogBuilder.create();
        // Showing the alert dialog
        DialogHelper.showDialogWithCheck(this, alertdialog1);
    }

    public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            // The spinner position is mapped back to a cable size through output. The list is
            // built from output.cableSizeName, so both must use the same order.
            deviceSettings.setCableSizeValue(output.getCableSize(i));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    public class PumpTypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            // This reads the spinner's own position rather than i. Positions other than 0 and 1
            // change nothing.
            int selectedPosition = pumpTypeSpinner.getSelectedItemPosition();
            switch (selectedPosition) {
                case 0:
                    deviceSettings.setSurfacePumpFlag(false);
                    break;
                case 1:
                    deviceSettings.setSurfacePumpFlag(true);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
