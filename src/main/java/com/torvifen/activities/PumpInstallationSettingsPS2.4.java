package com.torvifen.activities;
import android.content.SharedPreferences;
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
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Activity for installation settings. Each listener validates an edited field and writes it into
 * deviceSettings when the field loses focus or a box is toggled.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity  {
    private static final String TAG;
    private Spinner pumpSpinner;
    private SharedPreferences settings;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;
    private LinearLayout tdhValueLine;
    private  DeviceSettings deviceSettings;
    private CheckBox overrideTdh1Checkbox;
    private EditText analogInput1Text;
    private EditText analogInput2FactorValueEt;
    private EditText analogInput2OffsetValueEt;
    private Output output;
    private EditText analogInput1TextMin;
    /**
     * Upper limit for input 1 in all three branches. It starts at 0, so until it is assigned, any
     * positive entry is clamped down to 0.
     */
    private double maxPressureRangeInput1 = 0;
    private int analogInput2MsgType;

    /**
     * Validates the input 1 range (the maximum) on focus loss. A parse failure in any branch lands
     * in the catch, which puts the stored range back in the field.
     */
    View.OnFocusChangeListener analogInput1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                try {
                    double currentValue;

                    // There are three branches. Water level is used when the pressure WLM or
                    // absolute level sensor 1 flag is set, then temperature sensor, otherwise
                    // pressure.
                    if(deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()){
                        double calcCurrentValue = output.convertValue(Double.parseDouble(
                        analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true);

                        if(analogInput1Text.getText().length()<=0){
                            if(deviceSettings.isAbsoluteLevelSensor1Flag()) {
                                if(deviceSettings.getDMAnalogInput1Range() <= 0) {
                                    analogInput1Text.setText(output.outputString(25, Output.ValueType.WATER_LEVEL, true, false));
                                }else{
                                    analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(),
                                            Output.ValueType.WATER_LEVEL, true, false));
                                }
                            }else{
                                analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(),
                                        Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }

                        if(calcCurrentValue > maxPressureRangeInput1){
                            analogInput1Text.setText(output.outputString(maxPressureRangeInput1,
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }
                        analogInput1Text.setText(output.outputString(calcCurrentValue, Output.ValueType.WATER_LEVEL, true, false));
                        deviceSettings.setDMAnalogInput1Range(calcCurrentValue);
                    }else {

                        if(deviceSettings.isTempSensor1Flag()) {
                            // Commas are removed so grouped text such as "1,200" parses. An entry
                            // of zero or below becomes the freezing point of the active unit: 32
                            // in US units, 0 otherwise.
                            currentValue = Double.parseDouble(analogInput1Text.getText().toString().replace(",", ""));
                            if(currentValue<=0){
                                if(settings.getBoolean("settingsUseUsUnits", false)){
                                    currentValue = 32;
                                }else{
                                    currentValue = 0;
                                }
                            }
                            // Shown with one decimal, clamped to maxPressureRangeInput1.
                            if(currentValue > maxPressureRangeInput1){
                                analogInput1Text.setText(Constant.ONE_DECIMAL.format(maxPressureRangeInput1));
                            }else{
                                analogInput1Text.setText(Constant.ONE_DECIMAL.format(currentValue));
                            }

                            // US units are entered in Fahrenheit and stored in Celsius
                            if(settings.getBoolean("settingsUseUsUnits", false)) {
                                // The value is parsed back from the formatted text, so the stored
                                // value is the one-decimal figure shown. For example, 212 entered
                                // in US units is stored as (212 - 32) / 1.8 = 100.
                                deviceSettings.setDMAnalogInput1Range((Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")) - 32) / 1.8);
                            }else{
                                // Without US units, the displayed value is stored unchanged.
                                deviceSettings.setDMAnalogInput1Range(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")));
                            }
                        }else{

                            // A cleared field is refilled from the stored range before parsing, so
                            // emptying it keeps the previous value.
                            if(analogInput1Text.getText().length()<=0){
                                analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(),
                                        Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            double calcCurrentValueTemp = output.convertValue(Double.parseDouble(
                            analogInput1Text.getText().toString().replace(",","")),
                                    Output.ValueType.PRESSURE_PRECISE, true);

                            if(calcCurrentValueTemp > maxPressureRangeInput1){
                                analogInput1Text.setText(output.outputString(maxPressureRangeInput1,
                                        Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(
                            analogInput1Text.getText().toString().replace(",","")),
                                    Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            // The store is parsed from the text just reformatted, so the device
                            // value matches what the field shows.
                            deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true));
                        }
                    }
                } catch (Exception e) {
                    // The stored range is always restored as PRESSURE_PRECISE, even when the
                    // failure came from the water level or temperature branch.
                    analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Mirror of the input 1 listener for the minimum, which is kept in getDMAnalogInput1RangeMin.
     * It also uses maxPressureRangeInput1 as its ceiling.
     */
    View.OnFocusChangeListener analogInput1OnFocusChangeListenerMin = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                try {
                    if(deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()){
                        double calcCurrentValue = output.convertValue(Double.parseDouble(
                        analogInput1TextMin.getText().toString()), Output.ValueType.WATER_LEVEL, true);

                        if(analogInput1TextMin.getText().length()<=0){
                            analogInput1TextMin.setText(output.outputString(deviceSettings.getDMAnalogInput1RangeMin(),
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }

                        if(calcCurrentValue > maxPressureRangeInput1){
                            analogInput1TextMin.setText(output.outputString(maxPressureRangeInput1,
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }
                        analogInput1TextMin.setText(output.outputString(calcCurrentValue, Output.ValueType.WATER_LEVEL, true, false));
                        deviceSettings.setDMAnalogInput1RangeMin(calcCurrentValue);
                    }else {

                        // The temperature rules match the maximum field: zero or below becomes 32
                        // or 0, and US units are converted with (F - 32) / 1.8 before storing.
                        if(deviceSettings.isTempSensor1Flag()) {
                            double currentValue = Double.parseDouble(analogInput1TextMin.getText().toString().replace(",", ""));
                            if(currentValue<=0){
                                if(settings.getBoolean("settingsUseUsUnits", false)){
                                    currentValue = 32;
                                }else{
                                    currentValue = 0;
                                }
                            }
                            if(currentValue > maxPressureRangeInput1){
                                analogInput1TextMin.setText(Constant.ONE_DECIMAL.format(maxPressureRangeInput1));
                            }else{
                                analogInput1TextMin.setText(Constant.ONE_DECIMAL.format(currentValue));
                            }

                            if(settings.getBoolean("settingsUseUsUnits", false)) {
                                deviceSettings.setDMAnalogInput1RangeMin((Double.parseDouble(analogInput1TextMin.getText().toString().replace(",", "")) - 32) / 1.8);
                            }else{
                                deviceSettings.setDMAnalogInput1RangeMin(Double.parseDouble(analogInput1TextMin.getText().toString().replace(",", "")));
                            }
                        }else{
                            double calcCurrentValueTemp = output.convertValue(Double.parseDouble(
                            analogInput1TextMin.getText().toString().replace(",","")),
                                    Output.ValueType.PRESSURE_PRECISE, true);

                            if(analogInput1TextMin.getText().length()<=0){
                                analogInput1TextMin.setText(output.outputString(deviceSettings.getDMAnalogInput1RangeMin(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            if(calcCurrentValueTemp > maxPressureRangeInput1){
                                analogInput1TextMin.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            analogInput1TextMin.setText(output.outputString(calcCurrentValueTemp, Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setDMAnalogInput1RangeMin(calcCurrentValueTemp);
                        }
                    }
                } catch (Exception e) {
                    analogInput1TextMin.setText(output.outputString(deviceSettings.getDMAnalogInput1RangeMin(),
                                    Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * The input 2 factor is an integer from 400 to 10000. An empty field becomes 400, anything
     * below 400 becomes 1000, and anything above 10000 becomes 10000.
     */
    View.OnFocusChangeListener analogInput2FactorOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                try {

                    if(analogInput2FactorValueEt.getText().length()<=0){
                        analogInput2FactorValueEt.setText("400");
                    }
                    // Integer.parseInt rejects decimals, so text like "500.5" goes to the catch
                    // and the stored factor is shown again.
                    if(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", ""))<400){
                        analogInput2FactorValueEt.setText("1000");
                    }
                    if(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", ""))>10000){
                        analogInput2FactorValueEt.setText("10000");
                    }
                    // Round-tripping through parseInt drops commas and leading zeros, so "01,500"
                    // is shown and stored as 1500.
                    analogInput2FactorValueEt.setText(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",",""))+"");
                    deviceSettings.setDMAnalogInput2Factor(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",","")));
                } catch (Exception e) {
                    // The stored factor is cast to int so the field never shows a decimal part.
                    analogInput2FactorValueEt.setText((int)deviceSettings.getDMAnalogInput2Factor()+"");
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * The compensation box writes the atmospheric flag for input 2 straight through with no
     * validation.
     */
    CompoundButton.OnCheckedChangeListener compensation2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput2Flag(isChecked);
        }
    };

    /**
     * Checking the input 2 TDH override disables and greys the input 1 override box. Unchecking
     * enables it again.
     */
    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPressureTDHOverrideFlag2(isChecked);
            if (isChecked) {
                // analogInput2MsgType follows the box: 1 when the override is on, 0 when it is
                // off.
                analogInput2MsgType = 1;
                overrideTdh1Checkbox.setEnabled(false);
                overrideTdh1Checkbox.setTextColor(Color.GRAY);
            } else {
                analogInput2MsgType = 0;
                overrideTdh1Checkbox.setEnabled(true);
                overrideTdh1Checkbox.setTextColor(Color.BLACK);
            }
            // The pump family is the spinner text before the first "-". For an item like "AHR-x",
            // "AHR" is compared. Families not in this list show the TDH value. The listed ones
            // show the calculated hint instead.
            if (!pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") &&
            !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") &&
            !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {

                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            } else {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            // The three visibility checks run in order, and each later match overrides the earlier
            // result.
            if(deviceSettings.isFlowMeterFlag()){
                //Flow meter present: hide TDH value and show the calculated hint
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            // This check runs last, so an override on either input shows the measured hint even
            // when a flow meter is present.
            if(deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()){
                //TDH override: hide TDH value and show the measured hint
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }
    };

    /**
     * Validates the input 2 offset on focus loss. An empty field becomes 0 before parsing. Commas
     * are not removed here, so grouped text goes to the catch and the stored offset is restored.
     */
    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener2 = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                try {

                    if(analogInput2OffsetValueEt.getText().length()<=0){
                        analogInput2OffsetValueEt.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    // The ±1000 limits are compared after convertValue, which is the same form
                    // that is written to deviceSettings.
                    if(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true)>1000){
                        analogInput2OffsetValueEt.setText(output.outputString(1000, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    if(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true)<-1000){
                        analogInput2OffsetValueEt.setText(output.outputString(-1000, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    analogInput2OffsetValueEt.setText(output.outputString(output.convertValue(Double.parseDouble(
                    analogInput2OffsetValueEt.getText().toString()),Output.ValueType.WATER_LEVEL, true),
                            Output.ValueType.WATER_LEVEL, true, false));
                    // The stored offset is parsed from the reformatted text, so it equals the
                    // value the field displays.
                    deviceSettings.setDMAnalogInput2Offset(output.convertValue(Double.parseDouble(
                    analogInput2OffsetValueEt.getText().toString()),Output.ValueType.WATER_LEVEL, true));
                } catch (Exception e) {
                    analogInput2OffsetValueEt.setText(output.outputString(deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
}
