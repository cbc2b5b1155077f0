package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Screen for constant flow and smart PSU options. Changes to the checkboxes and fields are written
 * to deviceSettings as they happen. It also receives time picker results.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG;

    private Output output;
    private PumpDatabase pumpDatabase;
    private DeviceSettings deviceSettings;

    private CheckBox constant_flow_checkbox;
    private LinearLayout constant_flow_layout;
    private CheckBox inversion_flow_checkbox;
    private CheckBox max_flow_threshold_checkbox;
    private CheckBox min_flow_threshold_checkbox;

    private ImageView psu_arrow;
    private LinearLayout psu_overview;

    private CheckBox psu_always_checkbox;

    private CheckBox psu_timer_checkbox;

    private CheckBox psu_sunswitch_checkbox;

    private CheckBox psu_speed_limit_checkbox;

    private CheckBox psu_smartstart_checkbox;

    private CheckBox psu_weak_grid_mode_checkbox;

    private LinearLayout psu_timer_labelline;

    private LinearLayout psu_timer_valueline;

    private EditText psu_speed_value;
    private LinearLayout psu_speed_label_line;
    private LinearLayout psu_speed_value_line;

    private LinearLayout psu_ssw_limit1_layout;
    private LinearLayout psu_ssw_limit2_layout;
    private LinearLayout psu_limit1_value_layout;
    private LinearLayout psu_limit2_value_layout;
    private LinearLayout IrrLimitLabelLine1;

    private EditText psu_ssw_limit1_value;
    private EditText psu_ssw_limit2_value;
    private TextView ActIrr1Text;

    // Listener for the constant flow checkbox; only reacts to changes made by the user.
    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // setChecked calls inside this listener fire it again. This guard keeps those calls,
            // and setup code that restores saved state, from running the logic twice or rewriting
            // the settings.
            if (!compoundButton.isPressed()) {
                return;
            }
            if (isChecked) {
                // Constant pressure and constant flow cannot both be active. The box is turned
                // back off and the user is told why.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, NewPumpFeaturesPSK2A.this.getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout.setVisibility(View.GONE);
                } else {
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout.setVisibility(View.VISIBLE);
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                }
            } else {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout.setVisibility(View.GONE);
                inversion_flow_checkbox.setChecked(false);
                max_flow_threshold_checkbox.setChecked(false);
                min_flow_threshold_checkbox.setChecked(false);
                // The settings are reset only when they still hold constant flow from the binary
                // flow source. Any other constant value mode chosen elsewhere is left as it is.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };

    private View.OnClickListener psuArrowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // isShown is false when the overview or any ancestor is not visible. In that case a
            // click expands the overview.
            if (psu_overview.isShown()) {
                psu_overview.setVisibility(View.GONE);
                psu_arrow.setImageResource(R.drawable.expand_more);
            } else {
                psu_overview.setVisibility(View.VISIBLE);
                psu_arrow.setImageResource(R.drawable.expand_less);
            }
        }
    };

    View.OnFocusChangeListener psusswlimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus) {
            if (!focus) {
                try {
                    // An empty field gets the stored value back rather than failing to parse.
                    if (psu_ssw_limit1_value.getText().length() <= 0) {
                        psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    // The range check is 0..2500 on the converted value. Each check parses the
                    // field again, so an upper clamp is seen by the lower check.
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500.0) {
                        psu_ssw_limit1_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0.0) {
                        psu_ssw_limit1_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    // The cast to int drops any fraction of the converted value.
                    deviceSettings.setSunswitchLimitValue1(((int) output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true)));
                    // After this step limit 2 is never above limit 1.
                    if (deviceSettings.getSunswitchLimitValue1() < deviceSettings.getSunswitchLimitValue2()) {
                        // Lowering limit 1 below limit 2 pushes limit 2 down to limit1 - max(0.5,
                        // limit1 * 0.2), never below 0. This uses the number in the field. For
                        // example, 200 gives 160, and 1 gives 0.5.
                        psu_ssw_limit2_value.setText(output.outputString(
                                output.convertValue(Math.max(Double.parseDouble(psu_ssw_limit1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(psu_ssw_limit1_value.getText().toString()) * 0.2), 0), Output.ValueType.WATTPERSQM, true),
                                Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2(((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true)));
                    }
                } catch (Exception e) {
                    // Text that will not parse is replaced with the stored limit.
                    psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener psusswlimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus) {
            if (!focus) {
                try {
                    if (psu_ssw_limit2_value.getText().length() <= 0) {
                        psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500.0) {
                        psu_ssw_limit2_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0.0) {
                        psu_ssw_limit2_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    deviceSettings.setSunswitchLimitValue2(((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true)));
                    // Limit 2 may not exceed limit 1. If it does, it is set equal to the text of
                    // the limit 1 field.
                    if (deviceSettings.getSunswitchLimitValue2() > deviceSettings.getSunswitchLimitValue1()) {
                        psu_ssw_limit2_value.setText(output.outputString(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2(((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true)));
                    }
                } catch (Exception e) {
                    psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    // Clamps the entered speed value and stores it in the device settings.
    View.OnFocusChangeListener speedOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focus) {
            // This listener has no focus check, so it runs on both gaining and losing focus. If
            // there is no pump database, the maximum falls back to 60 Hz.
            double pumpMaxSpeedHz;
            if (pumpDatabase != null) {
                pumpMaxSpeedHz = pumpDatabase.getMaxSpeedHz();
            } else {
                pumpMaxSpeedHz = 60;
            }

            try {
                // A stored value below 30 (for example, one never set) makes the field show the
                // maximum speed and ignore what was typed.
                if (deviceSettings.getPSUSpeedControlValue() < 30) {
                    psu_speed_value.setText(output.outputString(pumpMaxSpeedHz, Output.ValueType.PSK2_SPEED, true, false));
                } else {
                    // The input is clamped to 30..max. With max 50, an input of 70 becomes 50 and
                    // an input of 20 becomes 30.
                    psu_speed_value.setText(output.outputString(Math.max(Math.min(Double.parseDouble(psu_speed_value.getText().toString()), pumpMaxSpeedHz), 30), Output.ValueType.PSK2_SPEED, true, false));
                }
                // The stored value is parsed back from the formatted text, so it carries whatever
                // rounding outputString applied.
                deviceSettings.setPSUSpeedControlValue(Double.parseDouble(psu_speed_value.getText().toString()));
            } catch (Exception e) {
                psu_speed_value.setText(output.outputString(Math.max(Math.min(deviceSettings.getPSUSpeedControlValue(), pumpMaxSpeedHz), 30), Output.ValueType.PSK2_SPEED, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    // The three listeners below define the relationships between Timer, Always-On and Sunswitch checkboxes.
    CompoundButton.OnCheckedChangeListener psualwaysOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Always-On excludes Timer and Sunswitch. Unchecking them fires their listeners. Those
            // listeners see Always-On already checked, so they keep speed limit, smart start and
            // weak grid mode.
            deviceSettings.setSmartPSUPermanentlyOnFlag(isChecked);
            if (isChecked) {
                psu_timer_checkbox.setChecked(false);
                psu_sunswitch_checkbox.setChecked(false);
            } else {
                // Speed limit, smart start and weak grid mode need at least one of the three
                // modes. They are cleared once none is left.
                if (!psu_timer_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked()) {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };


    CompoundButton.OnCheckedChangeListener psusunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setSmartPSUSunControlFlag(isChecked);
            if (isChecked) {
                // Turning this on overwrites sunswitch setting 1 or 2 with 0. The toast warns the
                // user about this.
                if (deviceSettings.getSunswitchSettings() == 1 || deviceSettings.getSunswitchSettings() == 2) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, NewPumpFeaturesPSK2A.this.getString(R.string.features_psu_sunswitch_hint1), Toast.LENGTH_SHORT);
                }
                deviceSettings.setSunswitchSettings(0);

                IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                ActIrr1Text.setVisibility(View.VISIBLE);
                psu_ssw_limit1_layout.setVisibility(View.VISIBLE);
                psu_limit1_value_layout.setVisibility(View.VISIBLE);
                psu_ssw_limit2_layout.setVisibility(View.VISIBLE);
                psu_limit2_value_layout.setVisibility(View.VISIBLE);
                // Sunswitch is already checked here, so the Always-On listener keeps the dependent
                // options.
                psu_always_checkbox.setChecked(false);
            } else {
                IrrLimitLabelLine1.setVisibility(View.GONE);
                ActIrr1Text.setVisibility(View.GONE);
                psu_ssw_limit1_layout.setVisibility(View.GONE);
                psu_limit1_value_layout.setVisibility(View.GONE);
                psu_ssw_limit2_layout.setVisibility(View.GONE);
                psu_limit2_value_layout.setVisibility(View.GONE);
                if (!psu_timer_checkbox.isChecked() && !psu_always_checkbox.isChecked()) {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };


    CompoundButton.OnCheckedChangeListener psutimerOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setSmartPSUTimerControlFlag(isChecked);
            if (isChecked) {
                psu_timer_labelline.setVisibility(View.VISIBLE);
                psu_timer_valueline.setVisibility(View.VISIBLE);
                // Timer is already checked here, so the Always-On listener keeps the dependent
                // options.
                psu_always_checkbox.setChecked(false);
            } else {
                psu_timer_labelline.setVisibility(View.GONE);
                psu_timer_valueline.setVisibility(View.GONE);
                if (!psu_always_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked()) {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };

    // Listener for the pump speed limit checkbox; speed limiting needs Always-On, Sunswitch or Timer to be active.
    CompoundButton.OnCheckedChangeListener psuSpeedControlOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            double pumpMaxSpeedHz;
            if (isChecked) {
                // Unchecking here fires this listener again with false. That hides the speed lines
                // and resets the stored speed to the maximum.
                if (!psu_always_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked() && !psu_timer_checkbox.isChecked()) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, NewPumpFeaturesPSK2A.this.getString(R.string.features_psu_speed_hint1), Toast.LENGTH_SHORT);
                    psu_speed_limit_checkbox.setChecked(false);
                } else {
                    psu_speed_label_line.setVisibility(View.VISIBLE);
                    psu_speed_value_line.setVisibility(View.VISIBLE);
                    deviceSettings.setPSUSpeedControlFlag(isChecked);
                    // Focusing the field runs the speed focus listener, which fills in and clamps
                    // the value at once.
                    psu_speed_value.requestFocus();
                }
            } else {
                psu_speed_label_line.setVisibility(View.GONE);
                psu_speed_value_line.setVisibility(View.GONE);
                deviceSettings.setPSUSpeedControlFlag(isChecked);
                if (pumpDatabase != null) {
                    pumpMaxSpeedHz = pumpDatabase.getMaxSpeedHz();
                } else {
                    // In this branch a missing pump database gives 50 Hz, while the speed field
                    // listener uses 60 Hz.
                    pumpMaxSpeedHz = 50;
                }
                // Turning speed limiting off stores the maximum speed as the value.
                deviceSettings.setPSUSpeedControlValue(pumpMaxSpeedHz);
            }
        }
    };
}
