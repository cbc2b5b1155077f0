package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

// Listeners that keep the PSU, sun switch, timer and speed controls in step with the device settings.
public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener
{
private final static String            TAG;

    private Output            output;                        // instance of output class
    private DeviceSettings deviceSettings;
    private PumpDatabase                      pumpDatabase;
    //banners
    private LinearLayout psu_overview;
    private ImageView psu_arrow;

    //irr sles
    private LinearLayout ActIrrLine;
    private EditText     psu_ssw_limit1_value;
    private EditText     psu_ssw_limit2_value;
    private LinearLayout psu_ssw_labelLine;
    private LinearLayout psu_ssw_valueLine;

    //psu strt
    private LinearLayout psu_speed_label_line;
    private LinearLayout psu_speed_value_line;
    private EditText     psu_speed_value;

    //smrt strt
    private LinearLayout psu_smartstart_valueline;
    private LinearLayout psu_smartstart_labelLine;
    private EditText     psu_smartstart_value;

    //timer
    private LinearLayout psu_timer_labelline;
    private LinearLayout psu_timer_valueline;

    //CHECK BOXES
    private CheckBox psu_sunswitch_checkbox;
    private CheckBox psu_timer_checkbox;
    private CheckBox psu_always_checkbox;
    private CheckBox psu_speed_limit_checkbox;
    private CheckBox psu_smartstart_checkbox;
    private CheckBox psu_weak_grid_mode_checkbox;

    private CheckBox constant_stop_flow_checkbox;
    private LinearLayout constant_flow_layout_l2;
    private LinearLayout flow_stop_value_l2_layout;



    // ================================================================================================================= CHECKBOX listener
    CompoundButton.OnCheckedChangeListener constantStopFlowCheckboxOnCheckedChangeListener    = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean value)
        {
            // Only taps by the user get past here; setChecked calls made from code return without
            // touching the constant-value settings.
            if (!buttonView.isPressed())
            {
                return;
            }

            if (value)
            {

                // Stop flow can't be turned on while constant flow, pressure or stop pressure is
                // the active constant mode, so the box is unchecked again and its layout hidden.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19),Toast.LENGTH_SHORT);
                    constant_stop_flow_checkbox.setChecked(false);
                    constant_flow_layout_l2.setVisibility(View.GONE);
                }
                else
                {
                    constant_stop_flow_checkbox.setChecked(true);
                    constant_flow_layout_l2.setVisibility(View.VISIBLE);
                    flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                }

            }

            else
            {
                constant_stop_flow_checkbox.setChecked(false);
                constant_flow_layout_l2.setVisibility(View.GONE);
                flow_stop_value_l2_layout.setVisibility(View.GONE);
                // The settings are cleared only if stop flow from binary flow is what is stored,
                // so a different constant mode set elsewhere is kept.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())
                {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }

            }
        }
    };



    // ================================================================================================================= PSU listener
    private View.OnClickListener psuArrowOnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // isShown is false if the banner or any parent is not visible, so this toggles to
            // expanded in that case.
            if (psu_overview.isShown())
            {
                psu_overview.setVisibility(View.GONE);
                psu_arrow.setImageResource(R.drawable.expand_more);
            }
            else
            {
                psu_overview.setVisibility(View.VISIBLE);
                psu_arrow.setImageResource(R.drawable.expand_less);
            }
        }
    };

    // ================================================================================================================= IRR limit FOCUS LOST
    // -- IRR LIMIT 1
    View.OnFocusChangeListener psusswlimit1OnFocusChangeListener  = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
            {
                try
                {
                    // -- Limit 1 is empty
                    if (psu_ssw_limit1_value.getText().length() <= 0)
                    {
                        // An empty field is refilled from the stored value first, because
                        // parseDouble on empty text throws, and the catch would then restore the
                        // same value anyway.
                        psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    }

                    // -- check if limit 1 is too big
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500.0)
                    {
                        psu_ssw_limit1_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
                    }

                    // -- check if limit 1 is too small
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0.0)
                    {
                        psu_ssw_limit1_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
                    }

                    // -- update limit 1
                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true));

                    // -- if limit 1 is below limit 2, set limit 2 to limit 1 minus 20 % (at least 0.5)
                    if (deviceSettings.getSunswitchLimitValue1() < deviceSettings.getSunswitchLimitValue2())
                    {
                        // Limit 2 must stay below limit 1, so it is taken from limit 1's text
                        // minus 20 %, but at least 0.5, and never below 0. For example, 100 gives
                        // 80, 1 gives 0.5 and 0.3 gives 0.
                        psu_ssw_limit2_value.setText(output.outputString(output.convertValue(Math.max(Double.parseDouble(psu_ssw_limit1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(psu_ssw_limit1_value.getText().toString()) * 0.2), 0.0), Output.ValueType.WATTPERSQM, true), Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
                    }
                }
                catch (Exception e)
                {
                    // Any parse or conversion error restores the last stored limit 1.
                    psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    // -- IRR LIMIT 2
    View.OnFocusChangeListener psusswlimit2OnFocusChangeListener  = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
            {
                try
                {
                    // -- Limit 2 is empty
                    if (psu_ssw_limit2_value.getText().length() <= 0)
                    {
                        psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));
                    }

                    // -- check if limit 2 is too big
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500.0)
                    {
                        psu_ssw_limit2_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
                    }

                    // -- check if limit 2 is too small
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0.0)
                    {
                        psu_ssw_limit2_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
                    }

                    // -- update limit 2
                    deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));

                    // -- check if limit 2 is bigger than limit 1, if so set limit 2 to limit 1
                    if (deviceSettings.getSunswitchLimitValue2() > deviceSettings.getSunswitchLimitValue1())
                    {
                        psu_ssw_limit2_value.setText(output.outputString(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
                    }
                }
                catch (Exception e)
                {
                    psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    // ================================================================================================================= Smart PSU FOCUS LOST
    // -- SPEED
    View.OnFocusChangeListener speedOnFocusChangeListener         = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            // 60 Hz is the upper bound only when no pump database is present.
            double frequency = 60.0;
            if (pumpDatabase != null)
            {
                frequency = pumpDatabase.getMaxSpeedHz();
            }

            try
            {

                // While the stored speed is below 30, the text is replaced by the maximum
                // frequency and the typed value is ignored.
                if (deviceSettings.getPSUSpeedControlValue() < 30.0)
                {
                    psu_speed_value.setText(output.outputString(frequency, Output.ValueType.PSK2_SPEED, true, false));
                }
                else
                {
                    // limit 30 - kFreq max
                    psu_speed_value.setText(output.outputString(Math.max(Math.min(Double.parseDouble(psu_speed_value.getText().toString()), frequency), 30.0), Output.ValueType.PSK2_SPEED, true, false));
                }

                deviceSettings.setPSUSpeedControlValue(Double.parseDouble(psu_speed_value.getText().toString()));
            }
            catch (Exception e)
            {
                // On an error, the stored speed is shown instead, clamped into the same 30 to
                // maximum range.
                psu_speed_value.setText(output.outputString(Math.max(Math.min(deviceSettings.getPSUSpeedControlValue(), frequency), 30.0), Output.ValueType.PSK2_SPEED, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    // ================================================================================================================= Smart PSU CHECKBOX listener
    CompoundButton.OnCheckedChangeListener psualwaysOnCheckedChangeListener          = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The flag is stored before the other boxes are unchecked. Their listeners then find
            // this box checked and keep the start options.
            deviceSettings.setSmartPSUPermanentlyOnFlag(isChecked);
            if (isChecked)
            {
                // uncheck ANY TIME(timer) and SUNSWITCH
                psu_timer_checkbox.setChecked(false);
                psu_sunswitch_checkbox.setChecked(false);
            }
            else if (!psu_timer_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked())
            {
                // uncheck options from ALL TIME
                psu_speed_limit_checkbox.setChecked(false);
                psu_smartstart_checkbox.setChecked(false);
                psu_weak_grid_mode_checkbox.setChecked(false);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener psusunswitchOnCheckedChangeListener       = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            deviceSettings.setSmartPSUSunControlFlag(isChecked);

            if (isChecked)
            {
                // Sun switch settings 1 and 2 are overwritten with 0 here, and the user is told
                // why.
                if (deviceSettings.getSunswitchSettings() == 1 || deviceSettings.getSunswitchSettings() == 2)
                {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_sunswitch_hint1), Toast.LENGTH_LONG);
                }
                deviceSettings.setSunswitchSettings(0);

                ActIrrLine.setVisibility(View.VISIBLE);
                psu_ssw_labelLine.setVisibility(View.VISIBLE);
                psu_ssw_valueLine.setVisibility(View.VISIBLE);
                // uncheck always on
                psu_always_checkbox.setChecked(false);
            }
            else
            {
                ActIrrLine.setVisibility(View.GONE);
                psu_ssw_labelLine.setVisibility(View.GONE);
                psu_ssw_valueLine.setVisibility(View.GONE);

                // Start options survive only while timer or always on still provides a PSU mode.
                if (!psu_timer_checkbox.isChecked() && !psu_always_checkbox.isChecked())
                {
                    // do not allow PSU start options without True PSU mode
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener psutimerOnCheckedChangeListener           = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            deviceSettings.setSmartPSUTimerControlFlag(isChecked);
            if (isChecked)
            {
                psu_timer_labelline.setVisibility(View.VISIBLE);
                psu_timer_valueline.setVisibility(View.VISIBLE);
                // Timer and always on are exclusive. Unchecking always on here fires its listener,
                // which clears nothing while the timer box is checked.
                psu_always_checkbox.setChecked(false);
            }
            else
            {
                psu_timer_labelline.setVisibility(View.GONE);
                psu_timer_valueline.setVisibility(View.GONE);
                // The start options are cleared once neither always on nor sun switch is still
                // checked.
                if (!(psu_always_checkbox.isChecked() || psu_sunswitch_checkbox.isChecked()))
                {
                    // do not allow PSU start options without True PSU mode
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener psuSpeedControlOnCheckedChangeListener    = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                //only when smart-mode enabled
                if (psu_always_checkbox.isChecked() || psu_sunswitch_checkbox.isChecked() || psu_timer_checkbox.isChecked())
                {
                    psu_speed_label_line.setVisibility(View.VISIBLE);
                    psu_speed_value_line.setVisibility(View.VISIBLE);

                    deviceSettings.setPSUSpeedControlFlag(isChecked);

                    psu_speed_value.requestFocus();
                }
                else
                {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_speed_hint1), Toast.LENGTH_SHORT);
                    // Unchecking here fires this listener again with false. That stores a false
                    // flag and resets the speed to the maximum.
                    psu_speed_limit_checkbox.setChecked(false);
                }
            }
            else
            {
                psu_speed_label_line.setVisibility(View.GONE);
                psu_speed_value_line.setVisibility(View.GONE);
                deviceSettings.setPSUSpeedControlFlag(isChecked);

                // current max frequency (kFreqMax or 50) to deviceSettings
                double value;
                if (pumpDatabase != null)
                {
                    value = pumpDatabase.getMaxSpeedHz();
                }
                else
                {
                    // 50 Hz is used when no pump database is present.
                    value = 50.0;
                }
                // set value to device
                deviceSettings.setPSUSpeedControlValue(value);
            }
        }
    };
    CompoundButton.OnCheckedChangeListener psuSmartstartOnCheckedChangeListener      = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                //only when smart-mode enabled
                if (psu_always_checkbox.isChecked() || psu_sunswitch_checkbox.isChecked() || psu_timer_checkbox.isChecked())
                {
                    psu_smartstart_valueline.setVisibility(View.VISIBLE);
                    psu_smartstart_labelLine.setVisibility(View.VISIBLE);

                    deviceSettings.setPSUSmartStartControlFlag(isChecked);
                    psu_smartstart_value.requestFocus();
                }
                else
                {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_smartstart_hint1), Toast.LENGTH_SHORT);
                    // Unchecking fires this listener again with false, which hides the smart start
                    // lines and clears the flag.
                    psu_smartstart_checkbox.setChecked(false);
                }
            }
            else
            {
                psu_smartstart_valueline.setVisibility(View.GONE);
                psu_smartstart_labelLine.setVisibility(View.GONE);
                deviceSettings.setPSUSmartStartControlFlag(isChecked);
            }
        }
    };

}
