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
 * Pump features screen. Sets up the pressure control, constant pressure and restart condition
 * views, binds their widgets and listeners, and fills them with the current device settings.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener
{
    private DeviceSettings deviceSettings;
    private Output output;

    private LinearLayout pressure_control_delay_l3_layout;

    private CheckBox pressure_l3_on_off_checkbox; //on-off via pressure
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;
    private Button pressure_limit_l3_1_button;
    private Button pressure_limit_l3_2_button;
    private EditText pressure_limit_l3_1_value;
    private EditText pressure_limit_l3_2_value;
    private TextView pressure_limit_l3_1_unit;
    private TextView pressure_limit_l3_2_unit;
    private EditText pressure_control_delay_l3_value;

    private CheckBox constant_pressure_l3_checkbox; //constant pressure

    private CheckBox inversion_pressure_l3_checkbox;

    private CheckBox max_pressure_threshold_l3_checkbox; //auto restart
    private LinearLayout max_pressure_threshold_l3_value_layout;
    private EditText max_pressure_threshold_l3_value;
    private LinearLayout max_overshoot_tolerance_l3_layout;
    private LinearLayout max_overshoot_tolerance_l3_title;
    private EditText max_overshoot_tolerance_l3_value;
    private LinearLayout max_restart_condition_l3_line;
    private LinearLayout max_restart_condition_l3_layout;
    private EditText max_restart_condition_l3_value;

    private CheckBox min_pressure_threshold_l3_checkbox;
    private LinearLayout min_pressure_threshold_l3_value_layout;
    private EditText min_pressure_threshold_l3_value;
    private LinearLayout min_overshoot_tolerance_l3_layout;
    private LinearLayout min_overshoot_tolerance_l3_title;
    private EditText min_overshoot_tolerance_l3_value;
    private LinearLayout min_restart_condition_l3_line;
    private LinearLayout min_restart_condition_l3_layout;
    private EditText min_restart_condition_l3_value;

    private LinearLayout constant_pressure_control_l3_layout;

    private EditText pressure_set_point_l3_value;
    private EditText pressure_Kp_value_l3;

    CompoundButton.OnCheckedChangeListener pressureControlTypeOnCheckedChangeListener;
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener;
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener;
    private final View.OnClickListener pressureLimitClickListener;
    View.OnFocusChangeListener setPointValueOnFocusChangeListener;
    View.OnFocusChangeListener stopValueOnFocusChangeListener;
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener;
    CompoundButton.OnCheckedChangeListener constantSettingsOptionOnCheckedChangeListener;

    /**
     * Binds the pressure switch and constant pressure sections and fills them from deviceSettings.
     * deviceSettings, output and every listener field must be assigned before this runs; a
     * listener assigned later never reaches these widgets. This can also rewrite the second
     * pressure limit in deviceSettings when the two limits are out of order.
     */
    private void initiatePressureControlLayout_l3()
    {
        View pressure_switch_control_3 = findViewById(R.id.pressure_switch_control_3);
        pressure_l3_on_off_checkbox = pressure_switch_control_3.findViewById(R.id.pressure_on_off_checkbox);
        // Each widget gets a new generated id right after it is found. Every lookup by its layout
        // id must therefore come before that widget's setId. After the id is replaced,
        // findViewById with the layout id no longer returns it.
        pressure_l3_on_off_checkbox.setId(generateViewId());
        pressure_limit_l3_1_layout = pressure_switch_control_3.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l3_1_layout.setId(generateViewId());
        pressure_limit_l3_2_layout = pressure_switch_control_3.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l3_2_layout.setId(generateViewId());
        pressure_limit_l3_1_button = pressure_switch_control_3.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_1_button);
        pressure_limit_l3_2_button = pressure_switch_control_3.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_2_button);
        pressure_limit_l3_1_value = pressure_switch_control_3.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l3_1_value.setId(generateViewId());
        pressure_limit_l3_2_value = pressure_switch_control_3.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l3_2_value.setId(generateViewId());
        pressure_limit_l3_1_unit = pressure_switch_control_3.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l3_1_unit.setId(generateViewId());
        pressure_limit_l3_2_unit = pressure_switch_control_3.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l3_2_unit.setId(generateViewId());

        pressure_l3_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        if (deviceSettings.getPressureInputControl1Value1() < 0)
        {
            // A negative stored limit is shown as 655.35, the same cap used below. deviceSettings
            // keeps the negative value.
            pressure_limit_l3_1_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else
        {
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);

        // The flags are swapped relative to the value fields, so this call fills the unit label.
        pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0)
        {
            // A negative second limit is shown as 1.5. The stored value changes here only if the
            // ordering rule below rewrites it.
            pressure_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else
        {
            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);

        pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.isPressureSwitchControl1Flag())
        {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));

            // The comparison uses the stored values, not the text shown. A negative limit 1 is
            // displayed as 655.35 but compared here as negative.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
            {
                // With limit 1 labelled "above", limit 2 must not exceed it. When it does, limit 2
                // is moved below limit 1 by the larger of 0.5 and 20 % of limit 1. The result is
                // clamped to 0..655.35 and passed through convertValue before storing. Example:
                // limit 1 = 4.0 gives 4.0 - 0.8 = 3.2; limit 1 = 1.0 gives 0.5; limit 1 = 0.3
                // gives -0.2, clamped to 0.0.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl1Value1()), 0.0), 655.35),
                        Output.ValueType.PRESSURE_PRECISE, true));

                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        else
        {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));

            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
            {
                // This mirrors the rule above with limit 1 labelled "below": limit 2 must not be
                // under it. It is moved above limit 1 by the larger of 0.5 and 20 % of limit 1,
                // capped at 655.35. Example: limit 1 = 3.0 gives 3.6; limit 1 = 1.0 gives 1.5;
                // limit 1 = 600.0 gives 720.0, capped to 655.35.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl1Value1()), 0.0), 655.35),
                        Output.ValueType.PRESSURE_PRECISE, true));

                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        // One listener instance serves both limit buttons.
        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

        //Pressure control delay
        pressure_control_delay_l3_layout = pressure_switch_control_3.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());
        pressure_control_delay_l3_value = pressure_switch_control_3.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());

        // The stored delay is shown clamped to 0..255. The clamped text is written back only by
        // the focus listener below.
        if (deviceSettings.getPressureControl1Delay() < 0)
        {
            pressure_control_delay_l3_value.setText("0");
        }
        else if (deviceSettings.getPressureControl1Delay() > 255)
        {
            pressure_control_delay_l3_value.setText("255");
        }
        else
        {
            // Concatenating with "" forces the CharSequence overload of setText. A bare int would
            // resolve to setText(int) and be read as a string resource id.
            pressure_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }

        pressure_control_delay_l3_value.invalidate();
        // Edits reach deviceSettings only when the field loses focus. Empty text becomes "0" and
        // anything above 255 becomes "255" before parsing, so "300" is stored as 255 and an empty
        // field as 0.
        pressure_control_delay_l3_value.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (!hasFocus)
            {
                if (pressure_control_delay_l3_value.getText().length() <= 0)
                {
                    pressure_control_delay_l3_value.setText("0");
                }

                if (Integer.parseInt(pressure_control_delay_l3_value.getText().toString()) > 255)
                {
                    pressure_control_delay_l3_value.setText("255");
                }

                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));
            }
        });

        //Constant pressure
        View constant_pressure_3 = findViewById(R.id.constant_pressure_3);
        constant_pressure_l3_checkbox = constant_pressure_3.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l3_checkbox.setId(generateViewId());
        constant_pressure_control_l3_layout = constant_pressure_3.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l3_layout.setId(generateViewId());

        pressure_set_point_l3_value = constant_pressure_3.findViewById(R.id.set_point_value);
        pressure_set_point_l3_value.setId(generateViewId());

        TextView pressure_set_point_l3_unit = constant_pressure_3.findViewById(R.id.set_point_unit);
        pressure_set_point_l3_unit.setId(generateViewId());

        TextView pressure_Kp_l3_label = constant_pressure_3.findViewById(R.id.kp_label);
        pressure_Kp_l3_label.setId(generateViewId());

        pressure_Kp_value_l3 = constant_pressure_3.findViewById(R.id.Kp_value);
        pressure_Kp_value_l3.setId(generateViewId());

        inversion_pressure_l3_checkbox = constant_pressure_3.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l3_checkbox.setId(generateViewId());

        max_pressure_threshold_l3_checkbox = constant_pressure_3.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l3_checkbox.setId(generateViewId());
        max_pressure_threshold_l3_value_layout = constant_pressure_3.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l3_value_layout.setId(generateViewId());
        max_pressure_threshold_l3_value = constant_pressure_3.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l3_value.setId(generateViewId());
        TextView max_pressure_threshold_l3_unit = constant_pressure_3.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_threshold_l3_unit.setId(generateViewId());

        max_overshoot_tolerance_l3_layout = constant_pressure_3.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l3_layout.setId(generateViewId());
        max_overshoot_tolerance_l3_title = constant_pressure_3.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l3_title.setId(generateViewId());
        max_overshoot_tolerance_l3_value = constant_pressure_3.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l3_value.setId(generateViewId());

        max_restart_condition_l3_line = constant_pressure_3.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l3_line.setId(generateViewId());

        Spinner max_restart_l3 = constant_pressure_3.findViewById(R.id.max_restart_condition_spinner);
        max_restart_l3.setId(generateViewId());

        max_restart_condition_l3_layout = constant_pressure_3.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l3_layout.setId(generateViewId());
        max_restart_condition_l3_value = constant_pressure_3.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l3_value.setId(generateViewId());

        // The listener is attached before the initial state is set, so checking the box below
        // already calls it during setup. setChecked calls the listener only when the state
        // actually changes.
        inversion_pressure_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x4 of the evo settings drives the inversion box. It only counts when the value
        // setting is CONSTANT_PRESSURE_EVO_1 and the source is one of the three combined-input
        // sources; otherwise the box stays unchecked whatever the bit holds.
        if (((deviceSettings.getConstantEvoSettings() & 0x4) == 0x4)
                && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal()))
        {
            inversion_pressure_l3_checkbox.setChecked(true);
        }

        max_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // This uses the same gate as the inversion box, with bit 0x2 for the max threshold.
        // Because the listener is already attached, setting the box to true runs it here.
        max_pressure_threshold_l3_checkbox.setChecked(((deviceSettings.getConstantEvoSettings() & 0x2) == 0x2)
                && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal()));

        // The overshoot tolerance is shown clamped to 0..255, and an empty edit falls back to 0.
        if (deviceSettings.getConstantMaxAcceptTime() < 0)
        {
            max_overshoot_tolerance_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMaxAcceptTime() > 255)
        {
            max_overshoot_tolerance_l3_value.setText("255");
        }
        else
        {
            max_overshoot_tolerance_l3_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }

        max_overshoot_tolerance_l3_value.invalidate();
        max_overshoot_tolerance_l3_value.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (!hasFocus)
            {
                if (max_overshoot_tolerance_l3_value.getText().length() <= 0)
                {
                    max_overshoot_tolerance_l3_value.setText("0");
                }

                if (Integer.parseInt(max_overshoot_tolerance_l3_value.getText().toString()) > 255)
                {
                    max_overshoot_tolerance_l3_value.setText("255");
                }

                deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l3_value.getText().toString()));
            }
        });

        // Restart values are shown clamped to 0..255, though an empty edit later falls back to 1.
        if (deviceSettings.getConstantMaxRestartValue() < 0)
        {
            max_restart_condition_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMaxRestartValue() > 255)
        {
            max_restart_condition_l3_value.setText("255");
        }
        else
        {
            max_restart_condition_l3_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }

        max_restart_condition_l3_value.invalidate();
        max_restart_condition_l3_value.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (!hasFocus)
            {
                // Unlike the tolerance fields, an empty restart value falls back to 1, not 0.
                if (max_restart_condition_l3_value.getText().length() <= 0)
                {
                    max_restart_condition_l3_value.setText("1");
                }

                if (Integer.parseInt(max_restart_condition_l3_value.getText().toString()) > 255)
                {
                    max_restart_condition_l3_value.setText("255");
                }

                deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l3_value.getText().toString()));
            }
        });

        min_pressure_threshold_l3_checkbox = constant_pressure_3.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l3_checkbox.setId(generateViewId());
        min_pressure_threshold_l3_value_layout = constant_pressure_3.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l3_value_layout.setId(generateViewId());
        min_pressure_threshold_l3_value = constant_pressure_3.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l3_value.setId(generateViewId());
        TextView min_pressure_threshold_l3_unit = constant_pressure_3.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_l3_unit.setId(generateViewId());

        min_overshoot_tolerance_l3_layout = constant_pressure_3.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l3_layout.setId(generateViewId());
        min_overshoot_tolerance_l3_title = constant_pressure_3.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l3_title.setId(generateViewId());
        min_overshoot_tolerance_l3_value = constant_pressure_3.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l3_value.setId(generateViewId());
        min_restart_condition_l3_line = constant_pressure_3.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l3_line.setId(generateViewId());

        Spinner min_restart_l3 = constant_pressure_3.findViewById(R.id.min_restart_condition_spinner);
        min_restart_l3.setId(generateViewId());

        min_restart_condition_l3_layout = constant_pressure_3.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l3_layout.setId(generateViewId());
        min_restart_condition_l3_value = constant_pressure_3.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l3_value.setId(generateViewId());

        min_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // This uses the same gate again, with bit 0x1 for the min threshold.
        min_pressure_threshold_l3_checkbox.setChecked(((deviceSettings.getConstantEvoSettings() & 0x1) == 0x1)
                && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal()));

        if (deviceSettings.getConstantMinAcceptTime() < 0)
        {
            min_overshoot_tolerance_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMinAcceptTime() > 255)
        {
            min_overshoot_tolerance_l3_value.setText("255");
        }
        else
        {
            min_overshoot_tolerance_l3_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }

        min_overshoot_tolerance_l3_value.invalidate();
        min_overshoot_tolerance_l3_value.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (!hasFocus)
            {
                if (min_overshoot_tolerance_l3_value.getText().length() <= 0)
                {
                    min_overshoot_tolerance_l3_value.setText("0");
                }

                if (Integer.parseInt(min_overshoot_tolerance_l3_value.getText().toString()) > 255)
                {
                    min_overshoot_tolerance_l3_value.setText("255");
                }

                deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l3_value.getText().toString()));
            }
        });

        if (deviceSettings.getConstantMinRestartValue() < 0)
        {
            min_restart_condition_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMinRestartValue() > 255)
        {
            min_restart_condition_l3_value.setText("255");
        }
        else
        {
            min_restart_condition_l3_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }

        min_restart_condition_l3_value.invalidate();
        min_restart_condition_l3_value.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (!hasFocus)
            {
                if (min_restart_condition_l3_value.getText().length() <= 0)
                {
                    min_restart_condition_l3_value.setText("1");
                }

                if (Integer.parseInt(min_restart_condition_l3_value.getText().toString()) > 255)
                {
                    min_restart_condition_l3_value.setText("255");
                }

                deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l3_value.getText().toString()));
            }
        });

        // The constant pressure box shares pressureControlTypeOnCheckedChangeListener with the
        // on-off box. Neither box gets an initial setChecked here.
        constant_pressure_l3_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        //Constant pressure auto restart condition
        max_restart_l3.setAdapter(getArrayAdapter());
        min_restart_l3.setAdapter(getArrayAdapter());

        max_restart_l3.setOnItemSelectedListener(new max_restart_l3OnItemSelectedListener());
        min_restart_l3.setOnItemSelectedListener(new min_restart_l3OnItemSelectedListener());

        // The stored setting is used directly as the spinner position, so it must lie within the
        // adapter's item count. The item-selected listener is already attached, so the initial
        // selection also sets the restart field's visibility and writes the setting back.
        max_restart_l3.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_l3.setSelection(deviceSettings.getConstantMinRestartSettings());

        // A negative set point shows the literal "0.0" instead of going through outputString, so
        // it skips the unit and precision formatting of the other branch.
        if (deviceSettings.getConstantSetPointValue() < 0)
        {
            pressure_set_point_l3_value.setText("0.0");
        }
        else
        {
            pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);

        pressure_set_point_l3_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // The max stop value follows the same display rule. Both threshold fields share
        // stopValueOnFocusChangeListener.
        if (deviceSettings.getConstantMaxStopValue() < 0)
        {
            max_pressure_threshold_l3_value.setText("0.0");
        }
        else
        {
            max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        max_pressure_threshold_l3_value.invalidate();
        max_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        max_pressure_threshold_l3_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0)
        {
            min_pressure_threshold_l3_value.setText("0.0");
        }
        else
        {
            min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        min_pressure_threshold_l3_value.invalidate();
        min_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        min_pressure_threshold_l3_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Kp is shown without clamping or unit formatting.
        pressure_Kp_value_l3.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }

    /**
     * Stores the chosen min restart mode and shows the restart value field only for position 0.
     */
    public class min_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {
            // The position is stored as is, so adapter order and stored setting values must match.
            // Position 0 is the only one that shows the restart value field.
            deviceSettings.setConstantMinRestartSettings(i);
            if (i == 0)
            {
                min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                min_restart_condition_l3_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {
        }
    }

    /**
     * Stores the chosen max restart mode and shows the restart value field only for position 0.
     */
    public class max_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {
            // This follows the same rule as the min listener, for the max restart setting.
            deviceSettings.setConstantMaxRestartSettings(i);
            if (i == 0)
            {
                max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                max_restart_condition_l3_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {
        }
    }
}
