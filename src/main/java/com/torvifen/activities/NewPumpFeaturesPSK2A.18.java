package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * This activity binds the input-2 ("l2") pressure switch and constant pressure views to
 * deviceSettings. It formats pressures through output and implements the time-set callback.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener{
    private DeviceSettings deviceSettings;
    private Output output;
    /**
     * This is the upper bound for derived pressure limits. It is also the value shown for the
     * first limit when the stored value is negative.
     */
    private double maxPressureInput = 655.35;

    private LinearLayout pressure_control_delay_l2_layout;
    private CheckBox pressure_l2_on_off_checkbox;
    private LinearLayout pressure_limit_l2_1_layout, pressure_limit_l2_2_layout;
    private Button pressure_limit_l2_1_button, pressure_limit_l2_2_button;
    private EditText pressure_control_delay_l2_value;
    private TextView pressure_limit_l2_1_unit, pressure_limit_l2_2_unit;
    private EditText pressure_limit_l2_1_value, pressure_limit_l2_2_value;
    private CheckBox constant_pressure_l2_checkbox;
    private LinearLayout constant_pressure_control_l2_layout;
    private EditText pressure_set_point_l2_value;
    private EditText pressure_Kp_value_l2;
    private CheckBox inversion_pressure_l2_checkbox;
    private CheckBox max_pressure_threshold_l2_checkbox;
    private LinearLayout max_pressure_threshold_l2_value_layout, max_overshoot_tolerance_l2_layout, max_restart_condition_l2_line, max_restart_condition_l2_layout;
    private LinearLayout max_overshoot_tolerance_l2_title, min_overshoot_tolerance_l2_title;
    private EditText max_pressure_threshold_l2_value;
    private EditText max_overshoot_tolerance_l2_value;
    private EditText max_restart_condition_l2_value;
    private CheckBox min_pressure_threshold_l2_checkbox;
    private LinearLayout min_pressure_threshold_l2_value_layout, min_overshoot_tolerance_l2_layout, min_restart_condition_l2_line, min_restart_condition_l2_layout;
    private EditText min_pressure_threshold_l2_value;
    private EditText min_overshoot_tolerance_l2_value;
    private EditText min_restart_condition_l2_value;

    // event listener for checkbox/radio button
    CompoundButton.OnCheckedChangeListener pressureControlTypeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
           if(isChecked){ selectPressureControlFunctions(buttonView.getId()); }
           else { deselectPressureControlFunctions(buttonView.getId()); }
        }
    };

    //SPINNER
    public class max_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMaxRestartSettings(pos);
            if(pos == 0){max_restart_condition_l2_layout.setVisibility(View.VISIBLE);}
            else{max_restart_condition_l2_layout.setVisibility(View.GONE);}

        }
        public void onNothingSelected(AdapterView<?> parent) {}
    }
    /**
     * This mirrors the max listener for the min restart settings. Position 0 shows the value row.
     */
    public class min_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMinRestartSettings(pos);
            if(pos == 0){min_restart_condition_l2_layout.setVisibility(View.VISIBLE);}
            else{min_restart_condition_l2_layout.setVisibility(View.GONE);}
        }
        public void onNothingSelected(AdapterView<?> parent) {}
    }
    /**
     * This binds, renames and fills every input-2 view, then attaches listeners. deviceSettings
     * and output must already be set, and the two included layouts must be present in the content
     * view.
     */
    private void initiatePressureControlLayout_l2(){
        View newView;

        // The lookups are scoped to this include, because the same child IDs also appear elsewhere
        // in the screen.
        newView = findViewById(R.id.pressure_switch_control_2);
        pressure_l2_on_off_checkbox = newView.findViewById(R.id.pressure_on_off_checkbox);
        // Every view taken from an included layout gets a fresh generated ID. The same R.id names
        // are found under both pressure_switch_control_2 and constant_pressure_2, and the shared
        // checked-change listener dispatches on getId(). Each view must be looked up before it is
        // renamed, because findViewById with the old R.id no longer finds it afterwards.
        pressure_l2_on_off_checkbox.setId(generateViewId());
        pressure_limit_l2_1_layout = newView.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(generateViewId());
        pressure_limit_l2_2_layout = newView.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(generateViewId());
        pressure_limit_l2_1_button = newView.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = newView.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = newView.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(generateViewId());
        pressure_limit_l2_2_value = newView.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(generateViewId());
        pressure_limit_l2_1_unit = newView.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(generateViewId());
        pressure_limit_l2_2_unit = newView.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(generateViewId());

        //on/off = checked/unchecked
        pressure_l2_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        //pressure limit:
        if(deviceSettings.getPressureInputControl1Value1()<0){
            pressure_limit_l2_1_value.setText(
                    output.outputString(maxPressureInput,
                            Output.ValueType.PRESSURE_PRECISE,true,false));
        } else {
            pressure_limit_l2_1_value.setText(
                    output.outputString(deviceSettings.getPressureInputControl2Value1(),
                            Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_limit_l2_1_value.invalidate();
        pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);

        // The unit label comes from outputString with value 0 and the two flags reversed relative
        // to the value fields. Only the resulting text is used, as the label.
        pressure_limit_l2_1_unit.setText(
                output.outputString(0,Output.ValueType.PRESSURE_PRECISE,false,true));
        if(deviceSettings.getPressureInputControl1Value2()<0){
            pressure_limit_l2_2_value.setText(
                    output.outputString(1.5,Output.ValueType.PRESSURE_PRECISE,true,false));
        } else {
            pressure_limit_l2_2_value.setText(
                    output.outputString(deviceSettings.getPressureInputControl2Value2(),
                    Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_limit_l2_2_value.invalidate();
        pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);

        pressure_limit_l2_2_unit.setText(
                output.outputString(0,Output.ValueType.PRESSURE_PRECISE,false,true));
        // When the flag is set, limit 1 is labelled "above" and limit 2 "below", so limit 2 must
        // not exceed limit 1. If it does, limit 2 is rebuilt as limit 1 minus the larger of 0.5
        // and 20 % of limit 1, kept within 0 to maxPressureInput. For example, limit 1 = 4.0 gives
        // a step of max(0.5, 0.8) = 0.8, so limit 2 = 3.2. Limit 1 = 0.3 gives 0.3 - 0.5 = -0.2,
        // raised to 0.0.
        if(deviceSettings.isPressureSwitchControl2Flag()){
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            //check value, if value 1 below value 2
            if(deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()){
                //set default value
                deviceSettings.setPressureInputControl2Value2(
                        output.convertValue(Math.min(Math.max(
                                deviceSettings.getPressureInputControl2Value1()-
                                        Math.max(0.5,deviceSettings.getPressureInputControl2Value1()*0.2)
                                ,0.0),maxPressureInput), Output.ValueType.PRESSURE_PRECISE,true));
                pressure_limit_l2_2_value.setText(
                        output.outputString(deviceSettings.getPressureInputControl2Value2(),
                                Output.ValueType.PRESSURE_PRECISE,true,false));
            }
        } else {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            //check value, if value1 above value 2
            if(deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()){
                //set default value
                deviceSettings.setPressureInputControl2Value2(
                        output.convertValue(Math.min(Math.max(
                                deviceSettings.getPressureInputControl2Value1()+
                                        Math.max(0.5,deviceSettings.getPressureInputControl2Value1()*0.2)
                                ,0.0),maxPressureInput), Output.ValueType.PRESSURE_PRECISE,true));
                pressure_limit_l2_2_value.setText(
                        output.outputString(deviceSettings.getPressureInputControl2Value2(),
                                Output.ValueType.PRESSURE_PRECISE,true,false));
            }
        }

        //switches click toggle
        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);


        //pressure control delay time
        pressure_control_delay_l2_layout = (LinearLayout) newView.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(generateViewId());
        pressure_control_delay_l2_value = (EditText) newView.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(generateViewId());

        // The stored delay is shown clamped to 0..255. Negative stored values show as "0", and
        // values above 255 as "255".
        if(deviceSettings.getPressureControl2Delay()<0){
            pressure_control_delay_l2_value.setText("0");
        } else if(deviceSettings.getPressureControl2Delay()>255){
            pressure_control_delay_l2_value.setText("255");
        } else {
            pressure_control_delay_l2_value.setText(deviceSettings.getPressureControl2Delay() + "");
        }
        pressure_control_delay_l2_value.invalidate();
        // On focus loss, empty text becomes "0" and values above 255 become "255". Only then is
        // the text parsed and stored, so the stored delay never exceeds 255.
        pressure_control_delay_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(pressure_control_delay_l2_value.getText().length() <= 0) {
                    pressure_control_delay_l2_value.setText("0");
                }
                if(Integer.parseInt(pressure_control_delay_l2_value.getText().toString())>255) {
                    pressure_control_delay_l2_value.setText("255");
                }
                deviceSettings.setPressureControl2Delay(Integer.parseInt(
                        pressure_control_delay_l2_value.getText().toString()));
            }
        });

        //constant pressure
        newView = findViewById(R.id.constant_pressure_2);
        constant_pressure_l2_checkbox = newView.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l2_checkbox.setId(generateViewId());
        constant_pressure_control_l2_layout = (LinearLayout) newView.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(generateViewId());
        pressure_set_point_l2_value = (EditText) newView.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(generateViewId());
        TextView pressure_set_point_l2_unit = (TextView) newView.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(generateViewId());
        TextView kp_pressure_l2_label = (TextView) newView.findViewById(R.id.kp_label);
        kp_pressure_l2_label.setId(generateViewId());
        pressure_Kp_value_l2 = (EditText) newView.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(generateViewId());
        inversion_pressure_l2_checkbox = newView.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l2_checkbox.setId(generateViewId());
        max_pressure_threshold_l2_checkbox = newView.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l2_checkbox.setId(generateViewId());
        max_pressure_threshold_l2_value_layout = (LinearLayout) newView.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l2_value_layout.setId(generateViewId());
        max_pressure_threshold_l2_value = (EditText) newView.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l2_value.setId(generateViewId());
        TextView max_pressure_threshold_l2_unit = (TextView) newView.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_threshold_l2_unit.setId(generateViewId());
        max_overshoot_tolerance_l2_layout = (LinearLayout) newView.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l2_layout.setId(generateViewId());
        max_overshoot_tolerance_l2_title = (LinearLayout) newView.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l2_title.setId(generateViewId());
        max_overshoot_tolerance_l2_value = (EditText) newView.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l2_value.setId(generateViewId());
        max_restart_condition_l2_line = (LinearLayout) newView.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l2_line.setId(generateViewId());
        Spinner max_restart_condition_l2_spinner = (Spinner) newView.findViewById(R.id.max_restart_condition_spinner);
        max_restart_condition_l2_spinner.setId(generateViewId());
        max_restart_condition_l2_layout = (LinearLayout) newView.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l2_layout.setId(generateViewId());
        max_restart_condition_l2_value = (EditText) newView.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l2_value.setId(generateViewId());

        //pressure inversion
        inversion_pressure_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit value 4 of the evo settings marks inversion. It counts only while the constant value
        // setting is CONSTANT_PRESSURE_EVO_1 and the source is INPUT_2, so bits written for
        // another mode or input do not tick this box.
        if(((deviceSettings.getConstantEvoSettings()&4)==4) &&
                deviceSettings.getConstantValueSetting() ==
                        Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource() ==
                        Global.source.INPUT_2.ordinal()) {
            inversion_pressure_l2_checkbox.setChecked(true);
        }

        //max_pressure_threshold
        max_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit value 2 marks the max pressure threshold, under the same mode and INPUT_2 condition
        // as inversion.
        if(((deviceSettings.getConstantEvoSettings()&2)==2) &&
                deviceSettings.getConstantValueSetting() ==
                        Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource() ==
                        Global.source.INPUT_2.ordinal()) {
            max_pressure_threshold_l2_checkbox.setChecked(true);
        } else {
            max_pressure_threshold_l2_checkbox.setChecked(false);
        }

        //max overshoot tolerance
        if(deviceSettings.getConstantMaxAcceptTime()<0){
            max_overshoot_tolerance_l2_value.setText("0");
        } else if(deviceSettings.getConstantMaxAcceptTime()>255){
            max_overshoot_tolerance_l2_value.setText("255");
        } else {
            max_overshoot_tolerance_l2_value.setText(deviceSettings.getConstantMaxAcceptTime() + "");
        }
        max_overshoot_tolerance_l2_value.invalidate();
        // On focus loss, an empty field becomes "0" and anything above 255 is cut to 255 before it
        // is stored.
        max_overshoot_tolerance_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(max_overshoot_tolerance_l2_value.getText().length() <= 0) {
                    max_overshoot_tolerance_l2_value.setText("0");
                }
                if(Integer.parseInt(max_overshoot_tolerance_l2_value.getText().toString())>255) {
                    max_overshoot_tolerance_l2_value.setText("255");
                }
                deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(
                        max_overshoot_tolerance_l2_value.getText().toString()));
            }
        });

        //max restart condition value
        if(deviceSettings.getConstantMaxRestartValue()<0){
            max_restart_condition_l2_value.setText("0");
        } else if(deviceSettings.getConstantMaxRestartValue()>255){
            max_restart_condition_l2_value.setText("255");
        } else {
            max_restart_condition_l2_value.setText(deviceSettings.getConstantMaxRestartValue() + "");
        }
        max_restart_condition_l2_value.invalidate();
        // Unlike the tolerance fields, an empty restart value falls back to "1", not "0". The
        // display clamp above still lets a stored 0 be shown.
        max_restart_condition_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(max_restart_condition_l2_value.getText().length() <= 0) {
                    max_restart_condition_l2_value.setText("1");
                }
                if(Integer.parseInt(max_restart_condition_l2_value.getText().toString())>255) {
                    max_restart_condition_l2_value.setText("255");
                }
                deviceSettings.setConstantMaxRestartValue(Integer.parseInt(
                        max_restart_condition_l2_value.getText().toString()));
            }
        });

        //min pressure threshold
        min_pressure_threshold_l2_checkbox = newView.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l2_checkbox.setId(generateViewId());
        min_pressure_threshold_l2_value_layout = (LinearLayout) newView.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l2_value_layout.setId(generateViewId());
        min_pressure_threshold_l2_value = (EditText) newView.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l2_value.setId(generateViewId());
        TextView min_pressure_threshold_l2_unit = (TextView) newView.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_l2_unit.setId(generateViewId());
        min_overshoot_tolerance_l2_layout = (LinearLayout) newView.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l2_layout.setId(generateViewId());
        min_overshoot_tolerance_l2_title = (LinearLayout) newView.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l2_title.setId(generateViewId());
        min_overshoot_tolerance_l2_value = (EditText) newView.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l2_value.setId(generateViewId());
        min_restart_condition_l2_line = (LinearLayout) newView.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l2_line.setId(generateViewId());
        Spinner min_restart_condition_l2_spinner = (Spinner) newView.findViewById(R.id.min_restart_condition_spinner);
        min_restart_condition_l2_spinner.setId(generateViewId());
        min_restart_condition_l2_layout = (LinearLayout) newView.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l2_layout.setId(generateViewId());
        min_restart_condition_l2_value = (EditText) newView.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l2_value.setId(generateViewId());

        //min pressure threshold
        min_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit value 1 marks the min pressure threshold, under the same mode and INPUT_2 condition.
        if(((deviceSettings.getConstantEvoSettings()&1)==1) &&
                deviceSettings.getConstantValueSetting() ==
                        Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource() ==
                        Global.source.INPUT_2.ordinal()) {
            min_pressure_threshold_l2_checkbox.setChecked(true);
        } else {
            min_pressure_threshold_l2_checkbox.setChecked(false);
        }

        //min overshoot tolerance
        if(deviceSettings.getConstantMinAcceptTime()<0){
            min_overshoot_tolerance_l2_value.setText("0");
        } else if(deviceSettings.getConstantMinAcceptTime()>255){
            min_overshoot_tolerance_l2_value.setText("255");
        } else {
            min_overshoot_tolerance_l2_value.setText(deviceSettings.getConstantMinAcceptTime() + "");
        }
        min_overshoot_tolerance_l2_value.invalidate();
        min_overshoot_tolerance_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(min_overshoot_tolerance_l2_value.getText().length() <= 0) {
                    min_overshoot_tolerance_l2_value.setText("0");
                }
                if(Integer.parseInt(min_overshoot_tolerance_l2_value.getText().toString())>255) {
                    min_overshoot_tolerance_l2_value.setText("255");
                }
                deviceSettings.setConstantMinAcceptTime(Integer.parseInt(
                        min_overshoot_tolerance_l2_value.getText().toString()));
            }
        });

        //min restart condition value
        if(deviceSettings.getConstantMinRestartValue()<0){
            min_restart_condition_l2_value.setText("0");
        } else if(deviceSettings.getConstantMinRestartValue()>255){
            min_restart_condition_l2_value.setText("255");
        } else {
            min_restart_condition_l2_value.setText(deviceSettings.getConstantMinRestartValue() + "");
        }
        min_restart_condition_l2_value.invalidate();
        // The empty-field fallback is "1" here as well, matching the max restart value.
        min_restart_condition_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(min_restart_condition_l2_value.getText().length() <= 0) {
                    min_restart_condition_l2_value.setText("1");
                }
                if(Integer.parseInt(min_restart_condition_l2_value.getText().toString())>255) {
                    min_restart_condition_l2_value.setText("255");
                }
                deviceSettings.setConstantMinRestartValue(Integer.parseInt(
                        min_restart_condition_l2_value.getText().toString()));
            }
        });

        // The constant pressure checkbox shares its listener with the on/off checkbox. The two are
        // told apart only by their generated IDs.
        constant_pressure_l2_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);
        // Each spinner gets its own adapter instance from getArrayAdapter.
        max_restart_condition_l2_spinner.setAdapter(this.getArrayAdapter());
        min_restart_condition_l2_spinner.setAdapter(this.getArrayAdapter());
        // The listeners are attached before setSelection, so restoring the stored positions also
        // sets the row visibility. The handler writes the same position back.
        max_restart_condition_l2_spinner.setOnItemSelectedListener(new NewPumpFeaturesPSK2A.max_restart_l2OnItemSelectedListener());
        min_restart_condition_l2_spinner.setOnItemSelectedListener(new NewPumpFeaturesPSK2A.min_restart_l2OnItemSelectedListener());
        //update spinner values
        max_restart_condition_l2_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_condition_l2_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());
        //set point
        if(deviceSettings.getConstantSetPointValue()<0){
            pressure_set_point_l2_value.setText("0.0");
        } else {
            pressure_set_point_l2_value.setText(
                    output.outputString(deviceSettings.getConstantSetPointValue(),
                            Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(
                output.outputString(0,Output.ValueType.PRESSURE_PRECISE,false,true));
        //set pressure stop value
        if(deviceSettings.getConstantMaxStopValue()<0){
            max_pressure_threshold_l2_value.setText("0.0");
        } else {
            max_pressure_threshold_l2_value.setText(
                    output.outputString(deviceSettings.getConstantMaxStopValue(),
                            Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        max_pressure_threshold_l2_value.invalidate();
        // The max and min threshold fields share stopValueOnFocusChangeListener.
        max_pressure_threshold_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_pressure_threshold_l2_unit.setText(
                output.outputString(0,Output.ValueType.PRESSURE_PRECISE,false,true));
        //set min pressure stop value
        if(deviceSettings.getConstantMinStopValue()<0){
            min_pressure_threshold_l2_value.setText("0.0");
        } else {
            min_pressure_threshold_l2_value.setText(
                    output.outputString(deviceSettings.getConstantMinStopValue(),
                            Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        min_pressure_threshold_l2_value.invalidate();
        min_pressure_threshold_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_pressure_threshold_l2_unit.setText(
                output.outputString(0,Output.ValueType.PRESSURE_PRECISE,false,true));
        //set pressure Kp value
        pressure_Kp_value_l2.setText(deviceSettings.getPidKpValue() + "");
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }

}
