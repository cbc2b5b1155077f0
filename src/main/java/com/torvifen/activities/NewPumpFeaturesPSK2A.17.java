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
 * Screen that edits the pressure-related features held in deviceSettings. Values are shown through
 * output and written back when a field loses focus or a control changes.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private Output output;

    /**
     * Upper bound for derived pressure limits and the value shown when limit 1 is negative.
     */
    private double maxPressureInput = 655.35;

    private DeviceSettings deviceSettings;

    // pressure control view level 1
    private EditText pressure_set_point_l1_value;
    private EditText pressure_limit_l1_1_value;
    private EditText pressure_limit_l1_2_value;
    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private LinearLayout constant_pressure_control_l1_layout;
    private EditText max_pressure_threshold_l1_value;
    private EditText max_overshoot_tolerance_l1_value;
    private EditText max_restart_condition_l1_value;
    private EditText min_pressure_threshold_l1_value;
    private EditText min_overshoot_tolerance_l1_value;
    private EditText min_restart_condition_l1_value;
    private CheckBox pressure_l1_on_off_checkbox;
    private CheckBox constant_pressure_l1_checkbox;
    private CheckBox min_pressure_threshold_l1_checkbox;
    private CheckBox inversion_pressure_l1_checkbox;
    private CheckBox max_pressure_threshold_l1_checkbox;
    private EditText pressure_Kp_value_l1;
    private Button pressure_limit_l1_1_button;
    private Button pressure_limit_l1_2_button;
    private LinearLayout min_overshoot_tolerance_l1_title;
    private LinearLayout min_overshoot_tolerance_l1_layout;
    private LinearLayout min_restart_condition_l1_layout;
    private LinearLayout max_overshoot_tolerance_l1_title;
    private LinearLayout max_overshoot_tolerance_l1_layout;
    private LinearLayout max_restart_condition_l1_layout;
    private LinearLayout max_pressure_threshold_l1_value_layout;
    private LinearLayout max_restart_condition_l1_line;
    private LinearLayout min_pressure_threshold_l1_value_layout;
    private LinearLayout min_restart_condition_l1_line;
    private TextView pressure_limit_l1_2_unit;
    private TextView pressure_limit_l1_1_unit;
    private LinearLayout pressure_control_delay_l1_layout;
    private EditText pressure_control_delay_l1_value;

    /**
     * Shared by the on/off checkbox and the constant pressure checkbox; the view id tells the
     * select and deselect methods which function was toggled.
     */
    CompoundButton.OnCheckedChangeListener pressureControlTypeOnCheckedChangeListener = (buttonView, isChecked) -> {
        if(isChecked)
        {
            selectPressureControlFunctions(buttonView.getId());
        } else {
            deselectPressureControlFunctions(buttonView.getId());
        }
    };

    /**
     * Stores the chosen spinner position as the max restart setting and shows or hides the
     * matching value row.
     */
    public class max_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMaxRestartSettings(pos);

            // Only position 0 shows the restart value field; any other position hides it, but the
            // stored restart value is kept.
            if (pos == 0)
            {
                max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l1_layout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Same as the max listener, for the min restart setting and its value row.
     */
    public class min_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMinRestartSettings(pos);

            if (pos == 0)
            {
                min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l1_layout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Binds the pressure switch and constant pressure views of level 1, fills them from
     * deviceSettings and output, and attaches listeners that write edits back. The content view,
     * deviceSettings and output must already be set, since every lookup and getter here
     * dereferences them.
     */
    private void initiatePressureControlLayout_l1()
    {
        // define view references
        View pressure_all_items = findViewById(R.id.pressure_switch_control_1);

        pressure_l1_on_off_checkbox = pressure_all_items.findViewById(R.id.pressure_on_off_checkbox);
        // Every view taken from the included layout gets the id returned by generateViewId();
        // pressureControlTypeOnCheckedChangeListener passes getId() on, so it receives these
        // generated ids and not the layout ids.
        pressure_l1_on_off_checkbox.setId(generateViewId());
        pressure_limit_l1_1_layout = pressure_all_items.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l1_1_layout.setId(generateViewId());
        pressure_limit_l1_2_layout = pressure_all_items.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l1_2_layout.setId(generateViewId());
        pressure_limit_l1_1_button = pressure_all_items.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_1_button);
        pressure_limit_l1_2_button = pressure_all_items.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_2_button);
        pressure_limit_l1_1_value = pressure_all_items.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l1_1_value.setId(generateViewId());
        pressure_limit_l1_2_value = pressure_all_items.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l1_2_value.setId(generateViewId());
        pressure_limit_l1_1_unit = pressure_all_items.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l1_1_unit.setId(generateViewId());
        pressure_limit_l1_2_unit = pressure_all_items.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l1_2_unit.setId(generateViewId());

        pressure_l1_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);



        // A negative stored limit 1 is shown as maxPressureInput, and a negative limit 2 as 1.5;
        // neither default is written into deviceSettings here.
        if (deviceSettings.getPressureInputControl1Value1() < 0.0)
        {
            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_1_value.invalidate();
        pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);

        // The same call with the last two flags swapped fills the unit label rather than a value.
        pressure_limit_l1_1_unit.setText(output.outputString(0.0,
                Output.ValueType.PRESSURE_PRECISE,
                false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0.0)
        {
            pressure_limit_l1_2_value.setText(output.outputString(1.5,
                    Output.ValueType.PRESSURE_PRECISE,
                    true, false));
        } else {
            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                    Output.ValueType.PRESSURE_PRECISE,
                    true, false));
        }
        pressure_limit_l1_2_value.invalidate();
        pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // The flag fixes the meaning of each limit button and the required order of the two
        // limits; the branches below only ever rewrite limit 2, never limit 1.
        if(deviceSettings.isPressureSwitchControl1Flag())
        {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));

            // The comparison uses the stored values, not the defaults shown above for negative
            // values, so a negative limit 1 still takes part as a negative number.
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
            {
                // When limit 1 means "above" and limit 2 sits higher, limit 2 is pulled below
                // limit 1 by the larger of 0.5 and 20% of limit 1, clamped to 0..maxPressureInput
                // and passed through output.convertValue before being stored. Example: limit 1 =
                // 4.0 gives 4.0 - 0.8 = 3.2; limit 1 = 2.0 gives 2.0 - 0.5 = 1.5; limit 1 = 0.3
                // gives -0.2, clamped to 0.0.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.20), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                // The field already shows the old limit 2, so it is refreshed after the stored
                // value changes.
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
            {
                // Mirror case: limit 1 means "below", so limit 2 is pushed above it by max(0.5,
                // 20% of limit 1), capped at maxPressureInput. Example: limit 1 = 4.0 gives 4.8;
                // limit 1 = 655.0 gives 655.5, capped to 655.35.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.20), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }

        }

        pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

        //control delay
        pressure_control_delay_l1_layout =  pressure_all_items.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l1_layout.setId(generateViewId());
        pressure_control_delay_l1_value = pressure_all_items.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l1_value.setId(generateViewId());
        // The stored delay is shown within 0..255; out-of-range values are clamped only in the
        // display until the field is edited.
        if(deviceSettings.getPressureControl1Delay() < 0 )
        {
            pressure_control_delay_l1_value.setText("0");
        } else if(deviceSettings.getPressureControl1Delay() > 255)
        {
            pressure_control_delay_l1_value.setText("255");
        } else {
            pressure_control_delay_l1_value.setText("" +deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l1_value.invalidate();
        pressure_control_delay_l1_value.setOnFocusChangeListener((v, hasFocus) -> {

            // Values are only read when focus leaves the field. An empty field becomes "0" first,
            // so parseInt never sees an empty string, and values above 255 are cut to 255 before
            // storing.
            if (!hasFocus) {
                if (pressure_control_delay_l1_value.getText().length() <= 0) {
                    pressure_control_delay_l1_value.setText("0");
                }
                if (Integer.parseInt(pressure_control_delay_l1_value.getText().toString()) > 255) {
                    pressure_control_delay_l1_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()));
            }
        });

        View constant_pressure = findViewById(R.id.constant_pressure_1);

        constant_pressure_l1_checkbox = constant_pressure.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l1_checkbox.setId(generateViewId());
        constant_pressure_control_l1_layout = constant_pressure.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l1_layout.setId(generateViewId());
        pressure_set_point_l1_value = constant_pressure.findViewById(R.id.set_point_value);
        pressure_set_point_l1_value.setId(generateViewId());
        TextView pressure_set_point_unit_l1 = constant_pressure.findViewById(R.id.set_point_unit);
        pressure_set_point_unit_l1.setId(generateViewId());

        TextView pressure_Kp_label_l1 = constant_pressure.findViewById(R.id.kp_label);
        pressure_Kp_label_l1.setId(generateViewId());

        pressure_Kp_value_l1 = constant_pressure.findViewById(R.id.Kp_value);
        pressure_Kp_value_l1.setId(generateViewId());

        inversion_pressure_l1_checkbox = constant_pressure.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l1_checkbox.setId(generateViewId());

        //threshold max pressure
        max_pressure_threshold_l1_checkbox = constant_pressure.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l1_checkbox.setId(generateViewId());
        max_pressure_threshold_l1_value_layout = constant_pressure.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l1_value_layout.setId(generateViewId());
        max_pressure_threshold_l1_value = constant_pressure.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l1_value.setId(generateViewId());
        TextView max_pressure_unit_l1 = constant_pressure.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_unit_l1.setId(generateViewId());
        max_overshoot_tolerance_l1_layout = constant_pressure.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l1_layout.setId(generateViewId());
        max_overshoot_tolerance_l1_title = constant_pressure.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l1_title.setId(generateViewId());
        max_overshoot_tolerance_l1_value = constant_pressure.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l1_value.setId(generateViewId());
        max_restart_condition_l1_line = constant_pressure.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l1_line.setId(generateViewId());
        Spinner spinner_max_restart_condition_l1 = constant_pressure.findViewById(R.id.max_restart_condition_spinner);
        spinner_max_restart_condition_l1.setId(generateViewId());

        max_restart_condition_l1_layout = constant_pressure.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l1_layout.setId(generateViewId());
        max_restart_condition_l1_value = constant_pressure.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l1_value.setId(generateViewId());

        // The listener is attached before the box is checked, so checking it here also runs
        // constantSettingsOptionOnCheckedChangeListener.
        inversion_pressure_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // check if checkbox should be checked at beginning of the screen
        if((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04)
        {
            if((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()))
            {
                inversion_pressure_l1_checkbox.setChecked(true);
            }
        }

        max_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x02 drives the max threshold box under the same setting and source condition; in
        // every other case the box is unchecked.
        if(((deviceSettings.getConstantEvoSettings() & 0x02) == 0x02) && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()))
        {
            max_pressure_threshold_l1_checkbox.setChecked(true);
        } else {
            max_pressure_threshold_l1_checkbox.setChecked(false);
        }

        // The stored tolerance is shown clamped to 0..255, like the delay.
        if(deviceSettings.getConstantMaxAcceptTime() < 0)
        {
            max_overshoot_tolerance_l1_value.setText("0");
        } else if(deviceSettings.getConstantMaxAcceptTime() > 255) {
            max_overshoot_tolerance_l1_value.setText("255");
        } else {
            max_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }
        max_overshoot_tolerance_l1_value.invalidate();
        max_overshoot_tolerance_l1_value.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                if(max_overshoot_tolerance_l1_value.getText().length() <= 0)
                {
                    max_overshoot_tolerance_l1_value.setText("0");
                }
                if(Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString()) > 255)
                {
                    max_overshoot_tolerance_l1_value.setText("255");
                }
                deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString()));
            }
        });

        if(deviceSettings.getConstantMaxRestartValue() < 0)
        {
            max_restart_condition_l1_value.setText("0");
        } else if(deviceSettings.getConstantMaxRestartValue() > 255) {
            max_restart_condition_l1_value.setText("255");
        } else {
            max_restart_condition_l1_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }

        max_restart_condition_l1_value.invalidate();
        max_restart_condition_l1_value.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                if (max_restart_condition_l1_value.getText().length() <= 0) {
                    // An empty restart value becomes 1, while the tolerance and delay fields fall
                    // back to 0.
                    max_restart_condition_l1_value.setText("1");
                }
                if (Integer.parseInt(max_restart_condition_l1_value.getText().toString()) > 255) {
                    max_restart_condition_l1_value.setText("255");
                }
                deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l1_value.getText().toString()));
            }
        });

        //***********************************************************************************
        // threshold min pressure
        min_pressure_threshold_l1_checkbox = constant_pressure.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l1_checkbox.setId(generateViewId());
        min_pressure_threshold_l1_value_layout = constant_pressure.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l1_value_layout.setId(generateViewId());
        min_pressure_threshold_l1_value = constant_pressure.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l1_value.setId(generateViewId());
        TextView min_pressure_threshold_unit_l1 = constant_pressure.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_unit_l1.setId(generateViewId());
        min_overshoot_tolerance_l1_layout = constant_pressure.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l1_layout.setId(generateViewId());
        min_overshoot_tolerance_l1_title = constant_pressure.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l1_title.setId(generateViewId());
        min_overshoot_tolerance_l1_value = constant_pressure.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l1_value.setId(generateViewId());
        min_restart_condition_l1_line = constant_pressure.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l1_line.setId(generateViewId());
        Spinner spinner_min_restart_condition_l1 = constant_pressure.findViewById(R.id.min_restart_condition_spinner);
        spinner_min_restart_condition_l1.setId(generateViewId());

        min_restart_condition_l1_layout = constant_pressure.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l1_layout.setId(generateViewId());
        min_restart_condition_l1_value = constant_pressure.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l1_value.setId(generateViewId());

        min_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // check if checkbox should be checked at beginning of the screen
        if(((deviceSettings.getConstantEvoSettings() & 0x01) == 0x01) && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()))
        {
            min_pressure_threshold_l1_checkbox.setChecked(true);
        } else {
            min_pressure_threshold_l1_checkbox.setChecked(false);
        }

        if(deviceSettings.getConstantMinAcceptTime() < 0)
        {
            min_overshoot_tolerance_l1_value.setText("0");
        } else if(deviceSettings.getConstantMinAcceptTime() > 255) {
            min_overshoot_tolerance_l1_value.setText("255");
        } else {
            min_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }
        min_overshoot_tolerance_l1_value.invalidate();
        min_overshoot_tolerance_l1_value.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                if(min_overshoot_tolerance_l1_value.getText().length() <= 0)
                {
                    min_overshoot_tolerance_l1_value.setText("0");
                }
                if(Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString()) > 255)
                {
                    min_overshoot_tolerance_l1_value.setText("255");
                }

                deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString()));
            }
        });

        if(deviceSettings.getConstantMinRestartValue() < 0)
        {
            min_restart_condition_l1_value.setText("0");
        } else if(deviceSettings.getConstantMinRestartValue() > 255) {
            min_restart_condition_l1_value.setText("255");
        } else {
            min_restart_condition_l1_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }


        min_restart_condition_l1_value.invalidate();
        min_restart_condition_l1_value.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                if (min_restart_condition_l1_value.getText().length() <= 0) {
                    min_restart_condition_l1_value.setText("1");
                }
                if (Integer.parseInt(min_restart_condition_l1_value.getText().toString()) > 255) {
                    min_restart_condition_l1_value.setText("255");
                }
                deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l1_value.getText().toString()));
            }
        });


        // The constant pressure box gets the same select and deselect listener as the on/off box,
        // but its checked state is not set from deviceSettings here.
        constant_pressure_l1_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // construct array
        spinner_max_restart_condition_l1.setAdapter(getArrayAdapter());
        spinner_min_restart_condition_l1.setAdapter(getArrayAdapter());

        // add listener
        spinner_max_restart_condition_l1.setOnItemSelectedListener(new max_restart_l1OnItemSelectedListener());
        spinner_min_restart_condition_l1.setOnItemSelectedListener(new min_restart_l1OnItemSelectedListener());

        // set default values depending on loaded settings
        spinner_max_restart_condition_l1.setSelection(deviceSettings.getConstantMaxRestartSettings());
        spinner_min_restart_condition_l1.setSelection(deviceSettings.getConstantMinRestartSettings());

        // A negative set point is shown as the literal "0.0" and not through output.outputString.
        if (deviceSettings.getConstantSetPointValue() < 0.0)
        {
            pressure_set_point_l1_value.setText("0.0");
        } else {
            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l1_value.invalidate();
        pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_unit_l1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Negative stop values are shown as "0.0", like the set point. Max and min thresholds
        // share stopValueOnFocusChangeListener.
        if (deviceSettings.getConstantMaxStopValue() < 0.0)
        {
            max_pressure_threshold_l1_value.setText("0.0");
        } else {
            max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        max_pressure_threshold_l1_value.invalidate();
        max_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_pressure_unit_l1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0.0)
        {
            min_pressure_threshold_l1_value.setText("0.0");
        } else {
            min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        min_pressure_threshold_l1_value.invalidate();
        min_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_pressure_threshold_unit_l1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        //Kp (gain)
        pressure_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }
}
