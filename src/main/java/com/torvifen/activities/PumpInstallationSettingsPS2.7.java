package com.torvifen.activities;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Extensions;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.Collections;

public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    //Layout Elements
    private CheckBox timeCheck, tankFullCheckbox, stopFalseFlowCheckbox, flowChangeCheckbox, sunswitchCheckbox, flowCheckbox, batModeCheckbox, batModeHighRunCheckbox;
    private EditText sunSensorSerialNo, nameText, cableLengthText, tdhText, flowText, analogInput1Text, analogInput2Text, irrLimitEt, analogInput1TextMin, analogInput2TextMin;
    private Spinner controllerSpinner, pumpSpinner, intervalSpinner, cableSizeSpinner;
    private Button saveButton, cancelButton;
    private CheckBox analogInput1Checkbox, analogInput2Checkbox;
    private TextView actualIrr1Tv, tdhUnit, flowUnit, cableLengthUnit;
    private LinearLayout batModeHighRunLayout;
    private LinearLayout stopFalseFlowLayout;
    private LinearLayout flowLabelLine, flowValueLine, flowValueSwapUnitLl;
    private LinearLayout actIrr1ValueLl;
    private LinearLayout irrLimitLabelLine1Ll, irrLimitLabelLine2Ll, irrLimitValueLine1Ll;
    private TextView resetButton;
    private LinearLayout resetButtonLl;

    private Output output;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private Bundle extras;
    private PumpDatabase pumpDatabase;

    //Helper Elements
    private static final String TAG;

    //General Elements
    private boolean mustSave;

    private DeviceSettings deviceSettings;

    private AlertDialog.Builder builderUpdate;

    /**
     * Maps the spinner position to the stored cable size through output.getCableSize.
     */
    public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            deviceSettings.setCableSizeValue(output.getCableSize(position));
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * The checkbox listeners write straight into deviceSettings. Nothing is sent until the
     * settings are saved.
     */
    CompoundButton.OnCheckedChangeListener batModeHighRunOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setBatteryModeHighRunFlag(isChecked);
        }
    };

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setTankFullDelayFlag(isChecked);
        }
    };

    CompoundButton.OnCheckedChangeListener stopFalseFlowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setStopFalseFlowPreventionFlag(isChecked);
        }
    };

    /**
     * The order matters: loadController and loadPumps set pumpDatabase, which loadIrradiation and
     * loadLift read, and loadCableLength reads the TDH text that loadLift writes.
     */
    private void loadControls() {
        loadName(deviceSettings.getPumpName());
        loadController(deviceSettings.getPumpNo());
        loadPumps(deviceSettings.getPumpNo(), false);
        loadBatteryMode(deviceSettings.isBatteryModeFlag());
        loadBatModeHighRun(deviceSettings.isBatteryModeHighRunFlag());
        loadTankFull(deviceSettings.isTankFullDelayFlag());
        loadStopFalseFlowPrevention(deviceSettings.isStopFalseFlowPreventionFlag());
        loadIrradiation(deviceSettings.getSunswitchSettings(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunSensorSerialId());
        // The cast drops any fractional part of the stored head.
        loadLift((int) deviceSettings.getTDHValue());
        loadCableLength(deviceSettings.getCableLengthValue());
        loadCableSize(deviceSettings.getCableSizeValue());
        loadFlow(deviceSettings.isFlowMeterFlag(), (int) deviceSettings.getFlowMeterRange(), deviceSettings.isFlowMeterSwapUnitFlag());
        loadAnalogInput1(deviceSettings.isPressureSensorFlag(), deviceSettings.getDMAnalogInput1Range(), deviceSettings.getDMAnalogInput1RangeMin(), deviceSettings.isPressureTDHOverrideFlag(), deviceSettings.isAnalog1MaErrorActiveFlag(), deviceSettings.isPressureWLMFlag(), deviceSettings.getDMAnalogInput1Offset(), deviceSettings.isSpeedPoti1Flag(), deviceSettings.isTempSensor1Flag(), deviceSettings.isAbsolutePressureSensor1Flag(), deviceSettings.isAbsoluteLevelSensor1Flag());
        loadAnalogInput2(deviceSettings.isPressureSensor2Flag(), deviceSettings.getDMAnalogInput2Range(), deviceSettings.getDMAnalogInput2RangeMin(), deviceSettings.isPressureTDHOverrideFlag2(), deviceSettings.isAnalog2MaErrorActiveFlag(), deviceSettings.isPressureWLMFlag2(), deviceSettings.getDMAnalogInput2Offset(), deviceSettings.isSpeedPoti2Flag(), deviceSettings.isTempSensor2Flag(), deviceSettings.isAbsolutePressureSensor2Flag(), deviceSettings.isAbsoluteLevelSensor2Flag());
        loadRate(deviceSettings.getSampleRateValue());
        loadTimeSync(extras.getInt("timeDifference"), extras.getBoolean("synchronizeTime"));
        loadInfo(deviceSettings.getDMSoftwareVersion(), "" + deviceSettings.getPumpId(), deviceSettings.getPumpSoftwareVersion());
        loadLeasingModeEnabled(deviceSettings.isLeasingModeEnabled(), deviceSettings.getLeasingModeValue());
    }

    private void setOnlineStatus(boolean onlineStatus) {
        // The status is written into extras so that later reads of extras see it.
        extras.putBoolean("onlineStatus", onlineStatus);

        if (onlineStatus) {
            // An internal version counter above 1 blocks saving and shows the update dialog,
            // unless this is demo pump 3.
            if ((int) deviceSettings.getInternalAppVersionCounter() > 1 && extras.getInt("pump_is_demo_pump", 0) != 3) {
                mustSave = false;
                BaseUtils.showUpdateAvailableDialog(builderUpdate, this, false);
                BaseUtils.disableButton(this, saveButton);
            } else {
                BaseUtils.enableButton(this, saveButton);
            }
        } else {
            BaseUtils.disableButton(this, saveButton);
        }

        // Only the name field and the reset button follow the online status. The other inputs are
        // enabled either way.
        nameText.setEnabled(onlineStatus);
        controllerSpinner.setEnabled(true);
        pumpSpinner.setEnabled(true);
        tdhText.setEnabled(true);
        cableLengthText.setEnabled(true);
        cableSizeSpinner.setEnabled(true);
        irrLimitEt.setEnabled(true);
        flowCheckbox.setEnabled(true);
        flowText.setEnabled(true);
        flowChangeCheckbox.setEnabled(true);
        analogInput1Checkbox.setEnabled(true);
        analogInput2Checkbox.setEnabled(true);
        analogInput1Text.setEnabled(true);
        analogInput1TextMin.setEnabled(true);
        analogInput2Text.setEnabled(true);
        analogInput2TextMin.setEnabled(true);
        intervalSpinner.setEnabled(true);
        timeCheck.setEnabled(true);

        resetButton.setClickable(onlineStatus);
        resetButtonLl.setClickable(true);

        // Offline, cancel is the only way out, and nothing is marked as needing a save.
        if (!onlineStatus) {
            BaseUtils.enableButton(this, cancelButton);
            mustSave = false;
        }
    }

    private void setIrradiationValue(int value) {
        actualIrr1Tv.setText(" " + value);
    }

    //Set value and listener for name EditText
    private void loadName(String pumpName) {

        nameText.setText(pumpName);
        nameText.setOnFocusChangeListener(nameOnFocusChangeListener);

    }

    //Set value and listener for controller spinner
    private void loadController(int pumpType) {

        ArrayList<String> controllerList = new ArrayList<>();
        int numberOfPumps = PumpDatabases.getPumpNumbers().size();
        // The three lists are read by the same index i, so they are assumed to be as long as the
        // pump number list and in the same order.
        String[] arrayPumpController = (String[]) PumpDatabases.getPumpControllers().toArray(new String[numberOfPumps]);
        String[] arrayPumpState = (String[]) PumpDatabases.getPumpStates().toArray(new String[numberOfPumps]);
        String[] arrayDeviceClass = (String[]) PumpDatabases.getDeviceClass().toArray(new String[numberOfPumps]);

        for (int i = 0; i < arrayPumpController.length; i++) {
            if (!controllerList.contains(arrayPumpController[i])) {
                // The rights index is max(state, 11) - 11, so states up to 11 use index 0 and
                // state 14 uses index 3. The rights lookup runs before the "0".."3" checks, and
                // parseInt throws if a state is not numeric.
                if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(arrayPumpState[i]), 11) - 11], false) || arrayPumpState[i].equalsIgnoreCase("0")
                        || arrayPumpState[i].equalsIgnoreCase("1") || arrayPumpState[i].equalsIgnoreCase("2") || arrayPumpState[i].equalsIgnoreCase("3")) {

                    // Database class "3" is offered for device class 3, "2" for device class 4,
                    // and "0"/"1" for device class 2. Any other device class leaves the list
                    // empty.
                    if (arrayDeviceClass[i].equals("3") && deviceSettings.getDeviceClass() == 3) controllerList.add(arrayPumpController[i]);
                    if (arrayDeviceClass[i].equals("2") && deviceSettings.getDeviceClass() == 4) controllerList.add(arrayPumpController[i]);
                    if ((arrayDeviceClass[i].equals("0") || arrayDeviceClass[i].equals("1")) && deviceSettings.getDeviceClass() == 2) controllerList.add(arrayPumpController[i]);
                }
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(PumpInstallationSettingsPS2.this, R.layout.spinner_item_style, controllerList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        controllerSpinner.setAdapter(dataAdapter);
        controllerSpinner.setOnItemSelectedListener(new ControllerOnItemSelectedListener());

        pumpDatabase = PumpDatabases.getProfile(pumpType);
        // getPosition returns -1 when the profile is null or its controller was filtered out. Both
        // cases show the saving warning.
        int spinnerPosition = dataAdapter.getPosition(pumpDatabase != null ? pumpDatabase.getPumpController() : "");
        if (spinnerPosition == -1) {
            showSavingWarning();
        }
        controllerSpinner.setSelection(spinnerPosition);
        controllerSpinner.setVerticalScrollBarEnabled(true);

        if (extras.getBoolean("pump_settings_corrupt")) {
            showSavingSettingsHint();
        }

        // Only demo pump value 3 unlocks the controller choice here. setOnlineStatus enables this
        // spinner again regardless.
        controllerSpinner.setEnabled(extras.getInt("pump_is_demo_pump", 0) == 3 ? true : false);
    }

    //Set value and listener for pump spinner
    private void loadPumps(Integer pumpType, boolean systemCall) {

        ArrayList<String> pumpList = new ArrayList<>();
        String[] arrayPumpUnit = (String[]) PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
        String[] arrayPumpController = (String[]) PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
        String[] arrayPumpState = (String[]) PumpDatabases.getPumpStates().toArray(new String[PumpDatabases.getPumpStates().size()]);
        String selectedController = null;

        // getSelectedItem is null when nothing is selected, so the NPE lands here. The code then
        // falls back to pump type 1 and the first controller. With an empty adapter,
        // selectedController stays null and no pump matches.
        try {
            selectedController = controllerSpinner.getSelectedItem().toString();
        } catch (Exception e) {
            pumpType = 1;
            if (controllerSpinner.getAdapter().getCount() > 0) {
                controllerSpinner.setSelection(0);
                selectedController = controllerSpinner.getSelectedItem().toString();
            }
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        for (int i = 0; i < arrayPumpUnit.length; i++) {
            if (arrayPumpController[i].equals(selectedController) && (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(arrayPumpState[i]), 11) - 11], false)
                    || arrayPumpState[i].equalsIgnoreCase("0") || arrayPumpState[i].equalsIgnoreCase("1") || arrayPumpState[i].equalsIgnoreCase("2")
                    || arrayPumpState[i].equalsIgnoreCase("3"))) {
                pumpList.add(arrayPumpUnit[i]);
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(PumpInstallationSettingsPS2.this, R.layout.spinner_item_style, pumpList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pumpSpinner.setAdapter(dataAdapter);
        pumpSpinner.setOnItemSelectedListener(new PumpOnItemSelectedListener());

        // This replaces the pumpDatabase set by loadController, and later loaders use this one.
        pumpDatabase = PumpDatabases.getProfile(pumpType);
        int j = dataAdapter.getPosition(pumpDatabase != null ? pumpDatabase.getPumpUnit() : "");
        // systemCall suppresses the warning so that a reload does not raise it again.
        if (j == -1 && !systemCall) {
            showSavingWarning();
        }
        pumpSpinner.setSelection(j);
        pumpSpinner.invalidate();

    }

    /**
     * The high-run option is shown only while battery mode is on.
     */
    private void loadBatteryMode(boolean batOnOff) {
        if (batOnOff) {
            batModeHighRunLayout.setVisibility(View.VISIBLE);
        } else {
            batModeHighRunLayout.setVisibility(View.GONE);
        }
        batModeCheckbox.setChecked(batOnOff);
        batModeCheckbox.setOnCheckedChangeListener(batModeOnCheckedChangeListener);
    }

    private void loadBatModeHighRun(boolean highRun) {
        batModeHighRunCheckbox.setChecked(highRun);
        batModeHighRunCheckbox.setOnCheckedChangeListener(batModeHighRunOnCheckedChangeListener);
    }

    private void loadTankFull(boolean flag) {
        tankFullCheckbox.setChecked(flag);
        tankFullCheckbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }

    private void loadStopFalseFlowPrevention(boolean flag) {
        stopFalseFlowCheckbox.setChecked(flag);
        stopFalseFlowCheckbox.setOnCheckedChangeListener(stopFalseFlowOnCheckedChangeListener);
    }

    //Set a value for the lift field
    private void loadLift(Integer lift) {

        tdhUnit.setText(output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true));

        // These are fallback limits, used only when no profile was found.
        int pumpMinHead = 2;
        int pumpMaxHead = 10;

        if (pumpDatabase != null) {
            //Get min lift out of the Database
            pumpMinHead = pumpDatabase.getMinLift();
            //Get max lift out of the Database
            pumpMaxHead = pumpDatabase.getMaxLift();
        }

        // A stored lift of 0 means the value comes from the current text instead. Decimals are cut
        // off and the result is clamped, e.g. "1.7" gives 1, which is below a minimum of 2, so 2
        // is stored. Text already in range leaves lift at 0, and 0 is stored.
        if (lift == 0) {

            if (tdhText.getText().toString().equalsIgnoreCase("")) {
                tdhText.setText("0");
            }
            if (tdhText.getText().toString().contains(".")) {
                tdhText.setText(tdhText.getText().toString().substring(0, tdhText.getText().toString().indexOf(".")));
            }

            // parseInt throws if the text is not a plain integer, such as "-" or a value with a
            // comma.
            if (Integer.parseInt(tdhText.getText().toString()) < pumpMinHead) {
                tdhText.setText(output.outputString(pumpMinHead, Output.ValueType.LENGTH_HEAD, true, false));
                lift = pumpMinHead;
            } else if (Integer.parseInt(tdhText.getText().toString()) > pumpMaxHead) {
                tdhText.setText(output.outputString(pumpMaxHead, Output.ValueType.LENGTH_HEAD, true, false));
                lift = pumpMaxHead;
            }
        } else {
            tdhText.setText(output.outputString(lift, Output.ValueType.LENGTH_HEAD, true, false));
        }

        deviceSettings.setTDHValue(lift);
        tdhText.invalidate();
        tdhText.setOnFocusChangeListener(liftOnFocusChangeListener);
    }

    //Set a value for the cable length field
    private void loadCableLength(Integer cabLength) {
        cableLengthUnit.setText(output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true));
        // A cable length of 0 is derived from the TDH text: if the conversion gives 50, the length
        // becomes 60. The text must be numeric, which loadLift ensures when it had to fill it.
        if (cabLength == 0) {
            cabLength = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) + 10;
        }
        cableLengthText.setText(output.outputString(cabLength, Output.ValueType.LENGTH_HEAD, true, false));
        deviceSettings.setCableLengthValue(cabLength);
        cableLengthText.setOnFocusChangeListener(cableOnFocusChangeListener);
    }

    //Set value and listener for cable size spinner
    private void loadCableSize(Integer cableSize) {
        // The listener is attached before the selection is set, so the initial selection can write
        // output.getCableSize(position) back into deviceSettings.
        cableSizeSpinner.setOnItemSelectedListener(new cableSizeOnItemSelectedListener());

        ArrayList<String> sizeList = new ArrayList<>();
        Collections.addAll(sizeList, output.cableSizeName);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(PumpInstallationSettingsPS2.this, R.layout.spinner_item_style, sizeList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cableSizeSpinner.setAdapter(dataAdapter);
        int position = output.getCableSizePosition(cableSize);
        cableSizeSpinner.setSelection(position);
    }

    //Set value and all listeners for irradiation sensor
    private void loadIrradiation(Integer state, Integer irrLimit, Integer irrSerialNo) {

        //Status info 1 = enabled 0 = disabled

        //Set checkbox checked or not
        if (state == 1) {
            sunswitchCheckbox.setChecked(true);
            irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
            actIrr1ValueLl.setVisibility(View.VISIBLE);
            irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
            irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
        } else {
            sunswitchCheckbox.setChecked(false);
            irrLimitLabelLine1Ll.setVisibility(View.GONE);
            actIrr1ValueLl.setVisibility(View.GONE);
            irrLimitLabelLine2Ll.setVisibility(View.GONE);
            irrLimitValueLine1Ll.setVisibility(View.GONE);
        }

        //Set EditText limit
        irrLimitEt.setText(output.outputString(irrLimit, Output.ValueType.NONE, true, false));

        irrLimitEt.setOnFocusChangeListener(irrOnFocusChangeListener);

        if (pumpDatabase != null) {
            boolean ps2_4000Energy = Extensions.isPsTwo4000Energy(pumpDatabase);
            Log.i(TAG, "loadIrradiation: isPS2_4000Energy: " + ps2_4000Energy);

            //Choose the sun switch listener depending on the controller type
            if (!pumpDatabase.getPumpController().contains("PS2-1800") && !pumpDatabase.getPumpController().contains("PS2-600") && (!ps2_4000Energy || deviceSettings.getSunswitchSettings() != 2)) {
                sunswitchCheckbox.setOnCheckedChangeListener(SunSwitchOnCheckedChangeListener1);
            } else {
                sunswitchCheckbox.setOnCheckedChangeListener(SunSwitchOnCheckedChangeListener2);
            }
        } else {
            sunswitchCheckbox.setOnCheckedChangeListener(SunSwitchOnCheckedChangeListener1);
        }

        //Set irradiation sensor serial id
        if (irrSerialNo == 0) {
            sunSensorSerialNo.setText("");
        } else {
            sunSensorSerialNo.setText("" + irrSerialNo);
        }
        sunSensorSerialNo.setOnFocusChangeListener(sunSensorSerialNoOnFocusChangeListener);
    }


    //Set value and all listeners for flow meter
    private void loadFlow(boolean activeFlow, Integer flowValue, boolean actUnit) {

        flowUnit.setText(output.outputString(0, Output.ValueType.PULSE_SEQUENCE, false, true));

        // The unit setting is flipped to render the other unit label and then flipped back. The
        // two toggles must stay paired. Only the values 0 and 1 come back unchanged, since any
        // other value ends as 0.
        if (actUnit) {
            // Temporarily swap the unit setting to show the alternative unit label
            if (output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
            flowUnit.setText(output.outputString(0, Output.ValueType.PULSE_SEQUENCE, false, true));
            if (output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
        }

        // Listeners are attached before setChecked, so loading can fire them whenever the stored
        // state differs from the checkbox.
        flowChangeCheckbox.setOnCheckedChangeListener(flowChangeOnCheckedChangeListener);
        flowChangeCheckbox.setChecked(actUnit);

        flowCheckbox.setOnCheckedChangeListener(flowOnCheckedChangeListener);
        flowCheckbox.setChecked(activeFlow);
        if (activeFlow) {
            flowLabelLine.setVisibility(View.VISIBLE);
            flowValueLine.setVisibility(View.VISIBLE);
            flowValueSwapUnitLl.setVisibility(View.VISIBLE);
            stopFalseFlowLayout.setVisibility(View.VISIBLE);
        } else {
            flowLabelLine.setVisibility(View.GONE);
            flowValueLine.setVisibility(View.GONE);
            flowValueSwapUnitLl.setVisibility(View.GONE);
            stopFalseFlowLayout.setVisibility(View.GONE);
        }

        // A range of zero or less defaults to 10000 and is written back. The unit label is reset
        // to the normal unit even when the swap flag is set.
        if (flowValue <= 0) {
            flowText.setText(output.outputString(10000, Output.ValueType.PULSE_SEQUENCE, true, false));
            flowUnit.setText(output.outputString(0, Output.ValueType.PULSE_SEQUENCE, false, true));
            deviceSettings.setFlowMeterRange(10000);
        } else {
            flowText.setText(output.outputString(flowValue, Output.ValueType.PULSE_SEQUENCE, true, false));
            if (actUnit) {
                if (output.unitSetting == 1) {
                    // 3.785411784 is litres per US gallon and 0.2641720524 is gallons per litre,
                    // e.g. a range of 100 is shown as 378.54 when unitSetting is 1.
                    flowText.setText(output.outputString(3.785411784 * flowValue.doubleValue(), Output.ValueType.PULSE_SEQUENCE, true, false));
                } else {
                    flowText.setText(output.outputString(0.2641720524 * flowValue.doubleValue(), Output.ValueType.PULSE_SEQUENCE, true, false));
                }
            }
        }

        flowText.invalidate();
        flowText.setOnFocusChangeListener(sequenceOnFocusChangeListener);
    }

}
