package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.TimerPickerDialogFragment;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.Objects;

public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG;
    private int typeDialog;
    private EditText dummyText;

    private LinearLayout psu_overview;
    private LinearLayout psu_timer_labelline;
    private LinearLayout psu_timer_valueline;
    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l2_2_layout;
    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l3_2_layout;
    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;
    private LinearLayout IrrLimitLabelLine1;
    private TextView ActIrr1Text;
    private LinearLayout psu_ssw_limit1_layout;
    private EditText psu_ssw_limit1_value;
    private LinearLayout psu_limit1_value_layout;
    private LinearLayout psu_ssw_limit2_layout;
    private EditText psu_ssw_limit2_value;
    private LinearLayout psu_limit2_value_layout;
    private Button psurttimer_on_value;
    private Button psurttimer_off_value;
    private Button rttimer_on_value;
    private ImageView psu_arrow;
    private CheckBox psu_always_checkbox;
    private CheckBox psu_timer_checkbox;
    private CheckBox psu_sunswitch_checkbox;
    private CheckBox psu_speed_limit_checkbox;
    private CheckBox psu_weak_grid_mode_checkbox;
    private EditText psu_speed_value;
    private LinearLayout psu_speed_value_line;
    private LinearLayout psu_speed_label_line;
    private LinearLayout psu_smartstart_valueline;
    private LinearLayout psu_smartstart_labelLine;
    private CheckBox psu_smartstart_checkbox;
    private EditText psu_smartstart_value;
    private ImageView binary_output_arrow;
    private LinearLayout binary_output_overview;
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private EditText set_amount_value;
    private CheckBox water_meter_checkbox;
    private CheckBox water_amount_checkbox;
    private CheckBox constant_flow_checkbox;
    private LinearLayout amount_layout;
    private LinearLayout constant_flow_layout;
    private ImageView help_daily_amount_control;
    private ImageView help_constant_flow_control;

    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputTankFull;

    private int pressureMsg = 0;
    private int levelMsg = 0;
    private int waterMeterMsg = 0;

    private DeviceSettings deviceSettings;
    private Output output;
    private Bundle extras;
    Bundle originalDeviceSettings = new Bundle();
    /**
     * Compared against getPressureControl1Source to recognise the combined sensor setting in
     * resetLevelControl.
     */
    private int combinationSourceType = 3;

    private void resetLevelControl(int checkBox) {
        if (checkBox == R.id.level_input_source_1) {
            level_input_source_1.setChecked(false);
            level_limit_l1_1_layout.setVisibility(View.GONE);
            level_limit_l1_2_layout.setVisibility(View.GONE);
            level_control_delay_l1_layout.setVisibility(View.GONE);
            // The device source is cleared only when it still points at input 1 and the WLM flag
            // is set. Otherwise the setting belongs to another source and is left alone.
            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) && deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
        } else if (checkBox == R.id.level_input_source_2) {
            level_input_source_2.setChecked(false);
            level_limit_l2_1_layout.setVisibility(View.GONE);
            level_limit_l2_2_layout.setVisibility(View.GONE);
            level_control_delay_l2_layout.setVisibility(View.GONE);
            // Only the input 2 control flag is cleared. The control 1 source is not touched here.
            if (deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureInputControl2Flag(false);
            }
        } else if (checkBox == R.id.level_input_source_combine) {
            level_input_source_combine.setChecked(false);
            level_input_source_combine.setText(getString(R.string.feature_sensor_combination));
            level_limit_l3_1_layout.setVisibility(View.GONE);
            level_limit_l3_2_layout.setVisibility(View.GONE);
            level_control_delay_l3_layout.setVisibility(View.GONE);
            // The combined setting is cleared only when the source equals combinationSourceType
            // and both WLM flags are set.
            if ((deviceSettings.getPressureControl1Source() == combinationSourceType) && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureInputControl2Flag(false);
            }
        }
    }

    private void loadControlWaterMeter() {
        boolean controlActiveIntended = false;
        boolean flowmeterFlag = deviceSettings.isFlowMeterFlag();
        //Flowmeter is only clickable, if we have one
        water_meter_checkbox.setClickable(flowmeterFlag);
        //If "Amount" is activated
        if ((deviceSettings.getAmountControlSetting() == 1) || (deviceSettings.getAmountControlSetting() == 2)) {
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setChecked(true);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            amount_layout.setVisibility(View.VISIBLE);
            controlActiveIntended = true;
        }
        //If "Constant Flow" is activated
        if (deviceSettings.getConstantValueSetting() == (Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            constant_flow_checkbox.setChecked(true);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            constant_flow_layout.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
            controlActiveIntended = true;
        }
        // If either control is active, the water meter box is forced enabled and checked even
        // without a flow meter.
        if (controlActiveIntended) {
            water_meter_checkbox.setEnabled(true);
            water_meter_checkbox.setTextColor(Color.BLACK);
            waterMeterMsg = 0;
            water_meter_checkbox.setChecked(true);
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
        } else {
            water_meter_checkbox.setChecked(false);
            help_daily_amount_control.setVisibility(View.GONE);
            water_amount_checkbox.setVisibility(View.GONE);
            constant_flow_checkbox.setVisibility(View.GONE);
            help_constant_flow_control.setVisibility(View.GONE);
            // Without a flow meter and with no control active, the box is greyed out.
            // waterMeterMsg 1 is passed to the help dialog.
            if (!flowmeterFlag) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }
        // On the first call this is attached after setChecked above, so loading does not trigger
        // it.
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);
    }

    private void loadPsu(Boolean PsuAlwaysFlag, Boolean PsuSunControlFlag, Boolean SmartPSUAmountFlag, Integer Sunswitch1, Integer Sunswitch2, Boolean PsuTimerControlFlag, Integer PsuRuntimer_value1, Integer PsuRuntimer_value2, Integer PsuRuntimer_value3, Integer PsuRuntimer_value4, Boolean smartStartFlag, Integer smartStartvalue, Boolean speedFlag, Double speed, Boolean weakGridMode) {
        // Every detail row is hidden first, and only the modes that are set open their own rows
        // again. This keeps rows from a previous call from staying visible.
        psu_timer_labelline.setVisibility(View.GONE);
        psu_timer_valueline.setVisibility(View.GONE);
        IrrLimitLabelLine1.setVisibility(View.GONE);
        ActIrr1Text.setVisibility(View.GONE);
        psu_ssw_limit1_layout.setVisibility(View.GONE);
        psu_limit1_value_layout.setVisibility(View.GONE);
        psu_ssw_limit2_layout.setVisibility(View.GONE);
        psu_limit2_value_layout.setVisibility(View.GONE);
        psu_speed_label_line.setVisibility(View.GONE);
        psu_speed_value_line.setVisibility(View.GONE);

        // The section is expanded only when at least one operating mode is set.
        if (PsuAlwaysFlag || PsuTimerControlFlag || PsuSunControlFlag) {
            psu_overview.setVisibility(View.VISIBLE);
            psu_arrow.setImageResource(R.drawable.expand_less);
        } else {
            psu_overview.setVisibility(View.GONE);
            psu_arrow.setImageResource(R.drawable.expand_more);
        }
        //Permanently operating (always)
        if (PsuAlwaysFlag) {
            psu_always_checkbox.setChecked(true);
            psu_timer_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(false);
            psu_timer_labelline.setVisibility(View.GONE);
            psu_timer_valueline.setVisibility(View.GONE);
            IrrLimitLabelLine1.setVisibility(View.GONE);
            ActIrr1Text.setVisibility(View.GONE);
            psu_ssw_limit1_layout.setVisibility(View.GONE);
            psu_limit1_value_layout.setVisibility(View.GONE);
            psu_ssw_limit2_layout.setVisibility(View.GONE);
            psu_limit2_value_layout.setVisibility(View.GONE);
            psu_speed_label_line.setVisibility(View.GONE);
            psu_speed_value_line.setVisibility(View.GONE);
        }
        if (PsuTimerControlFlag) {
            psu_always_checkbox.setChecked(false);
            psu_timer_checkbox.setChecked(true);
            psu_timer_labelline.setVisibility(View.VISIBLE);
            psu_timer_valueline.setVisibility(View.VISIBLE);
        }
        if (PsuSunControlFlag) {
            psu_always_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(true);
            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            ActIrr1Text.setVisibility(View.VISIBLE);
            psu_ssw_limit1_layout.setVisibility(View.VISIBLE);
            psu_limit1_value_layout.setVisibility(View.VISIBLE);
            psu_ssw_limit2_layout.setVisibility(View.VISIBLE);
            psu_limit2_value_layout.setVisibility(View.VISIBLE);
        }

        if (SmartPSUAmountFlag) {

        }

        if (speedFlag) {
            psu_speed_limit_checkbox.setChecked(true);
            psu_speed_label_line.setVisibility(View.VISIBLE);
            psu_speed_value_line.setVisibility(View.VISIBLE);
        } else {
            psu_speed_limit_checkbox.setChecked(false);
            psu_speed_label_line.setVisibility(View.GONE);
            psu_speed_value_line.setVisibility(View.GONE);
        }
        if (smartStartFlag) {
            psu_smartstart_checkbox.setChecked(true);
            psu_smartstart_valueline.setVisibility(View.VISIBLE);
            psu_smartstart_labelLine.setVisibility(View.VISIBLE);
        } else {
            psu_smartstart_checkbox.setChecked(false);
            psu_smartstart_valueline.setVisibility(View.GONE);
            psu_smartstart_labelLine.setVisibility(View.GONE);
        }
        psu_weak_grid_mode_checkbox.setChecked(weakGridMode);
        psu_ssw_limit1_value.setText(output.outputString(Sunswitch1, Output.ValueType.NONE, true, false));
        psu_ssw_limit2_value.setText(output.outputString(Sunswitch2, Output.ValueType.NONE, true, false));
        // Listeners are attached only after the initial state above is set, so the first load does
        // not fire them. On a later reload, such as the offline branch of onTimeSet, they are
        // already attached, and the setChecked calls above do fire them.
        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);
        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);
        if (PsuRuntimer_value1 == 0 && PsuRuntimer_value2 == 0) {
            // Stored times are minutes since midnight, split by /60 and %60 below. When the passed
            // hour and minute are both zero, a default is written, so with that split 570 shows as
            // 09:30 and 990 as 16:30. A real 00:00 setting is therefore never shown as 00:00.
            deviceSettings.setSmartPSURunningValue(570);
        }

        if (PsuRuntimer_value3 == 0 && PsuRuntimer_value4 == 0) {
            deviceSettings.setSmartPSUStopValue(990);
        }
        psurttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() / 60) + ":" + Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() % 60));
        psurttimer_off_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() / 60) + ":" + Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() % 60));
        psu_speed_value.setText(output.outputString(speed, Output.ValueType.PSK2_SPEED, true, false));
        psu_smartstart_value.setText(output.outputString(smartStartvalue, Output.ValueType.NONE, true, false));
        psu_arrow.setOnClickListener(psuArrowOnClickListener);
        psu_always_checkbox.setOnCheckedChangeListener(psualwaysOnCheckedChangeListener);
        psu_timer_checkbox.setOnCheckedChangeListener(psutimerOnCheckedChangeListener);
        psu_sunswitch_checkbox.setOnCheckedChangeListener(psusunswitchOnCheckedChangeListener);
        psu_ssw_limit1_value.setOnFocusChangeListener(psusswlimit1OnFocusChangeListener);
        psu_ssw_limit2_value.setOnFocusChangeListener(psusswlimit2OnFocusChangeListener);
        psu_speed_limit_checkbox.setOnCheckedChangeListener(psuSpeedControlOnCheckedChangeListener);
        psu_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
        psu_smartstart_checkbox.setOnCheckedChangeListener(psuSmartstartOnCheckedChangeListener);
        psu_smartstart_value.setOnFocusChangeListener(psuSmartstartOnFocusChangeListener);
        psu_weak_grid_mode_checkbox.setOnCheckedChangeListener(psuWeakGridModeOnCheckedChangeListener);
    }

    private void loadBinaryOutputSettings() {
        // Zero means no output is active, so the section starts collapsed. Any nonzero value
        // expands it.
        if (deviceSettings.getBinaryOutputSettings() == 0) {
            binary_output_overview.setVisibility(View.GONE);
            binary_output_arrow.setImageResource(R.drawable.expand_more);
        } else {
            binary_output_overview.setVisibility(View.VISIBLE);
            binary_output_arrow.setImageResource(R.drawable.expand_less);
        }

        // Each bit of the setting drives one checkbox: 0x1 pump speed, 0x2 sun switch, 0x4 source
        // low, 0x8 tank full. A value of 5 checks pump speed and source low only.
        if ((deviceSettings.getBinaryOutputSettings() & 0x1) != 0) {
            pump_speed_activate_checkbox.setChecked(true);
            binaryOutputPumpSpeed = true;
        } else {
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 0x2) != 0) {
            sun_switch_activate_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;
        } else {
            sun_switch_activate_checkbox.setChecked(false);
            binaryOutputSunSwitch = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 0x4) != 0) {
            source_low_activate_checkbox.setChecked(true);
            binaryOutputSourceLow = true;
        } else {
            source_low_activate_checkbox.setChecked(false);
            binaryOutputSourceLow = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 0x8) != 0) {
            tank_full_activate_checkbox.setChecked(true);
            binaryOutputTankFull = true;
        } else {
            tank_full_activate_checkbox.setChecked(false);
            binaryOutputTankFull = false;
        }

        binary_output_arrow.setOnClickListener(binaryOutputClickListener);
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }

    // PSU run/pause buttons
    private View.OnClickListener psuRunClickListener =
            view -> showFragmentDialog(1);
    private View.OnClickListener psuPauseClickListener =
            view -> showFragmentDialog(2);

    private void showFragmentDialog(int timerValue) {
        TimerPickerDialogFragment newFragment = null;
        if (timerValue == 1) {
            // The hour is clamped to 0..23 and the minute to 0..59 so the picker always gets a
            // valid time. A stored 1500 minutes gives hour 25, which becomes 23, and minute 0.
            newFragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min(deviceSettings.getSmartPSURunningValue() / 60, 23), 0), Math.max(Math.min(deviceSettings.getSmartPSURunningValue() % 60, 59), 0), R.string.operation_rttimer_start);
            // Pulls focus off any edit field, so that field's focus-change listener runs before
            // the dialog opens.
            dummyText.requestFocus();
            typeDialog = 1;
        }
        if (timerValue == 2) {
            newFragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min(deviceSettings.getSmartPSUStopValue() / 60, 23), 0), Math.max(Math.min(deviceSettings.getSmartPSUStopValue() % 60, 59), 0), R.string.operation_rttimer_stop);
            dummyText.requestFocus();
            typeDialog = 2;
        }
        if (timerValue == 3) {
            newFragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min(deviceSettings.getAmountResetTime() / 60, 23), 0), Math.max(Math.min(deviceSettings.getAmountResetTime() % 60, 59), 0), R.string.feature_daily_amount_reset);
            // No focus change here, unlike the PSU timers. The amount field takes focus after an
            // online pick instead.
            typeDialog = 3;
        }
        newFragment.setListener(this);
        newFragment.show(getSupportFragmentManager(), null);
    }

    // Help (i) buttons
    public void OnPressureHelpClick(View view) {
        // The first argument picks the help section. The last passes the section's message state,
        // which the load methods set.
        showHelp(0, view.getId(), pressureMsg);
    }

    public void OnLevelHelpClick(View view) {
        showHelp(1, view.getId(), levelMsg);
    }

    public void OnWaterMeterHelpClick(View view) {
        showHelp(2, view.getId(), waterMeterMsg);
    }

    public void OnPsuHelpClick(View view) {
        showHelp(3, view.getId(), 0);
    }

    public void OnBinaryOutputHelpClick(View view) {
        showHelp(4, view.getId(), 0);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // typeDialog was set by showFragmentDialog and selects which stored time this pick belongs
        // to.
        if (typeDialog == 1) {
            // If online set value and update the view
            if (extras.getBoolean("onlineStatus")) {
                // Stored as minutes since midnight, so 07:45 becomes 465.
                deviceSettings.setSmartPSURunningValue((hourOfDay * 60) + minute);
                psurttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + (Output.timeFormat.format(minute)));
            }
            // If offline, reload to reset view
            else {
                // Offline, the picked time is discarded. Reloading from deviceSettings puts the
                // button text back to the stored value. The Runtimer arguments are only tested for
                // zero inside loadPsu.
                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(), deviceSettings.isSmartPSUSunControlFlag(), deviceSettings.isSmartPSUAmountFlag(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(), deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60, deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60, deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(), deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(), deviceSettings.getPSUSpeedControlValue(), deviceSettings.isWeakGridModeFlag());
            }
        }
        if (typeDialog == 2) {
            // If online set value and update the view
            if (extras.getBoolean("onlineStatus")) {
                deviceSettings.setSmartPSUStopValue((hourOfDay * 60) + minute);
                psurttimer_off_value.setText(Output.timeFormat.format(hourOfDay) + ":" + (Output.timeFormat.format(minute)));
            }
            // If offline, reload to reset view
            else {
                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(), deviceSettings.isSmartPSUSunControlFlag(), deviceSettings.isSmartPSUAmountFlag(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(), deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60, deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60, deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(), deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(), deviceSettings.getPSUSpeedControlValue(), deviceSettings.isWeakGridModeFlag());
            }
        }
        if (typeDialog == 3) {
            // If online set value and update the view
            if (extras.getBoolean("onlineStatus")) {
                deviceSettings.setAmountResetTime((hourOfDay * 60) + minute);
                rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + (Output.timeFormat.format(minute)));
                // The suffix is added for hours up to and including 12. 12:30 gets it, 13:00 does
                // not.
                if (hourOfDay <= 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
                set_amount_value.requestFocus();
            }
            // If offline, reload to reset view
            else {
                // Offline, the button goes back to the stored reset time, formatted the same way
                // as the online branch.
                rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + (Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60)));
                if (deviceSettings.getAmountResetTime() / 60 <= 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
            }
        }
    }

    // Save/cancel buttons
    private void saveSystem() {
        // Moving focus runs the focus-change listener of the field being edited, so that value is
        // in place before the extras are returned.
        dummyText.requestFocus();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. It is caught and logged so closing still goes ahead.
            if (connectStateReceiver != null) {
                this.unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                this.unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        Intent intent = new Intent();
        intent.putExtras(extras);
        // The result code is an enum ordinal, and the caller reads the changed settings from the
        // returned extras.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
        finish();
    }

    private void cancelSystem() {
        new DeviceSettings(originalDeviceSettings);
        try {
            if (connectStateReceiver != null) {
                this.unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                this.unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        // No result is set here, so the caller gets the Activity default result, RESULT_CANCELED.
        finish();
    }

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //This Broadcast Receiver simply receives the actual irradiation and updates the gui components on data change
            double irradiation = Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation");
            // The cast truncates, so 512.9 is shown as 512.
            setIrradiationValue((int) irradiation);
        }
    };
}
