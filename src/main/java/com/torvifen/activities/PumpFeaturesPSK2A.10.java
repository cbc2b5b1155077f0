package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Screen for the pump's feature settings. It fills its widgets from deviceSettings and writes
 * edits back to it, and it receives picked times through OnTimeSetListener.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private Output output;

    private DeviceSettings deviceSettings;

    private LinearLayout level_l1_on_off_hint_layout, level_limit_l2_1_layout, level_limit_l2_2_layout, level_l2_on_off_hint_layout, level_limit_l3_1_layout, level_limit_l3_2_layout, level_l3_on_off_hint_layout, level_limit_l1_1_layout, level_limit_l1_2_layout, flow_stop_value_l2_layout, level_control_delay_l1_layout, level_control_delay_l2_layout, level_control_delay_l3_layout, constant_flow_layout_l1, constant_flow_layout_l2;
    private CheckBox psu_always_checkbox, psu_timer_checkbox, psu_sunswitch_checkbox, psu_smartstart_checkbox, psu_speed_limit_checkbox, level_input_source_combine, level_input_source_1, level_input_source_2, water_amount_checkbox, water_meter_checkbox, constant_flow_checkbox, constant_stop_flow_checkbox, psu_weak_grid_mode_checkbox;

    private EditText psu_ssw_limit1_value, psu_ssw_limit2_value, psu_speed_value, psu_smartstart_value;
    private LinearLayout psu_speed_label_line, amount_layout, ActIrrLine, psu_overview, psu_timer_labelline, psu_timer_valueline, psu_ssw_labelLine, psu_ssw_valueLine, psu_speed_value_line, psu_smartstart_valueline, psu_smartstart_labelLine;
    private Button psurttimer_on_value, psurttimer_off_value;

    private ImageView psu_arrow, help_daily_amount_control, help_constant_flow_control, help_constant_stop_flow_control;

    /**
     * Set to 1 when the water meter box is greyed out for lack of a flow meter, and back to 0 when
     * it is enabled.
     */
    private int waterMeterMsg = 0;
    /**
     * Compared with getPressureControl1Source() to tell the combined-input source apart from a
     * single input.
     */
    private int combinationSourceType = 3;
    private double maxLevelInput = 6553.5;

    /**
     * Takes the view id of one level-input checkbox. It unchecks that box and hides its limit and
     * delay rows. An id that matches no case does nothing.
     */
    private void resetLevelControl(int sensorType) {
        switch (sensorType) {
            case R.id.level_input_source_1:
                level_input_source_1.setChecked(false);
                level_l1_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l1_1_layout.setVisibility(View.GONE);
                level_limit_l1_2_layout.setVisibility(View.GONE);
                level_control_delay_l1_layout.setVisibility(View.GONE);
                // The pressure control source is cleared only when it points at this input and the
                // matching flag is set, so turning off input 1 never clears a control bound to
                // input 2.
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && deviceSettings.isPressureWLMFlag()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
            case R.id.level_input_source_2:
                level_input_source_2.setChecked(false);
                level_l2_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l2_1_layout.setVisibility(View.GONE);
                level_limit_l2_2_layout.setVisibility(View.GONE);
                level_control_delay_l2_layout.setVisibility(View.GONE);
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() && deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
            case R.id.level_input_source_combine:
                level_input_source_combine.setChecked(false);
                level_input_source_combine.setText((getString(R.string.feature_sensor_combination)));
                level_l3_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l3_1_layout.setVisibility(View.GONE);
                level_limit_l3_2_layout.setVisibility(View.GONE);
                level_control_delay_l3_layout.setVisibility(View.GONE);
                // The combined source is reset only when both flags are set, because it depends on
                // both inputs.
                if (deviceSettings.getPressureControl1Source() == combinationSourceType && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
        }
    }

    /**
     * Validates the first level limit after an edit and keeps the second limit on the correct side
     * of it. An empty field falls back to the stored value first, so the parse below always has
     * text. Text that is not a number makes Double.parseDouble throw.
     */
    private void levelLimit1ClickSubListener(EditText value1, EditText value2, TextView start, TextView stop) {
        if (value1.getText().length() <= 0) {
            value1.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        // Clamps the value to the range 0.1 to maxLevelInput, measured after conversion, before it
        // is stored.
        if (output.convertValue(Double.parseDouble(value1.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
            value1.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
        }
        if (output.convertValue(Double.parseDouble(value1.getText().toString()), Output.ValueType.WATER_LEVEL, true) > this.maxLevelInput) {
            value1.setText(output.outputString(this.maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }
        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(value1.getText().toString()), Output.ValueType.WATER_LEVEL, true));
        // Both start and stop labels are reset to 0.0 after any limit change.
        start.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        stop.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        // With switch control on, the second limit must stay below the first. It is moved to
        // value1 - max(0.5, 0.2 * value1), floored at 0. For example, 5.0 gives 5.0 - 1.0 = 4.0,
        // and 1.0 gives 1.0 - 0.5 = 0.5. Equal limits trigger neither branch.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                value2.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(value1.getText().toString()) - Math.max(0.5, 0.2 * Double.parseDouble(value1.getText().toString())), 0.0), this.maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(value2.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
            // Without switch control, the second limit must stay above the first. It is moved to
            // value1 + max(0.5, 0.2 * value1), capped at maxLevelInput. For example, 2.0 gives
            // 2.5, and 10.0 gives 12.0.
            value2.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(value1.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(value1.getText().toString())), 0.0), this.maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(value2.getText().toString()), Output.ValueType.WATER_LEVEL, true));
        }
    }


    /**
     * Same checks as for the first limit, but applied to the edited second limit. The ordering
     * repair still derives value2 from value1, so a second limit on the wrong side is replaced
     * rather than the first limit being moved.
     */
    private void levelLimit2ClickSubListener(EditText value1, EditText value2, TextView start, TextView stop) {
        if (value2.getText().length() <= 0) {
            value2.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        if (output.convertValue(Double.parseDouble(value2.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
            value2.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
        }
        if (output.convertValue(Double.parseDouble(value2.getText().toString()), Output.ValueType.WATER_LEVEL, true) > this.maxLevelInput) {
            value2.setText(output.outputString(this.maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }
        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(value2.getText().toString()), Output.ValueType.WATER_LEVEL, true));
        start.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        stop.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                value2.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(value1.getText().toString()) - Math.max(0.5, 0.2 * Double.parseDouble(value1.getText().toString())), 0.0), this.maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(value2.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
            value2.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(value1.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(value1.getText().toString())), 0.0), this.maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(value2.getText().toString()), Output.ValueType.WATER_LEVEL, true));
        }
    }

    /**
     * Shows the water meter section. It counts as active when amount control is 1 or 2, or when
     * constant flow or constant stop flow uses the binary flow source.
     */
    private void loadControlWaterMeter() {
        boolean zFlowMeterFlag = deviceSettings.isFlowMeterFlag();
        // The box is clickable only when a flow meter is present.
        water_meter_checkbox.setClickable(zFlowMeterFlag);
        boolean enabled = deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2;
        if (enabled) {
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setChecked(true);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            amount_layout.setVisibility(View.VISIBLE);
        }
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            enabled = true;
            constant_flow_checkbox.setChecked(true);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            constant_flow_layout_l1.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
        }
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            enabled = true;
            constant_stop_flow_checkbox.setChecked(true);
            constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
            help_constant_stop_flow_control.setVisibility(View.VISIBLE);
            constant_flow_layout_l2.setVisibility(View.VISIBLE);
            flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
        }
        // Any active flow-based control forces the water meter box on and enabled, even without
        // the flow meter flag.
        if (enabled) {
            water_meter_checkbox.setEnabled(true);
            water_meter_checkbox.setTextColor(Color.BLACK);
            waterMeterMsg = 0;
            water_meter_checkbox.setChecked(true);
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
            help_constant_stop_flow_control.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
        } else {
            water_meter_checkbox.setChecked(false);
            help_daily_amount_control.setVisibility(View.GONE);
            water_amount_checkbox.setVisibility(View.GONE);
            constant_flow_checkbox.setVisibility(View.GONE);
            help_constant_flow_control.setVisibility(View.GONE);
            constant_stop_flow_checkbox.setVisibility(View.GONE);
            help_constant_stop_flow_control.setVisibility(View.GONE);
            // The box is greyed out only when no control is active and no flow meter is present.
            if (!zFlowMeterFlag) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }
        // Listeners are attached after the setChecked calls above, so loading the saved state does
        // not fire them.
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);
        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);
        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);
        constant_stop_flow_checkbox.setOnCheckedChangeListener(constantStopFlowCheckboxOnCheckedChangeListener);
    }

    /**
     * Passes 1 for the run time and 2 for the stop time, matching the two timer buttons wired in
     * loadPsu.
     */
    private View.OnClickListener psuRunClickListener = view -> showFragmentDialog(1);

    private View.OnClickListener psuPauseClickListener = view -> showFragmentDialog(2);


    /**
     * Fills the PSU section from boxed values. A null argument throws on unboxing.
     */
    private void loadPsu(Boolean smartPSURunningFlag, Boolean smartPSUSwitchFlag, Boolean smartPSUDefaultPSUFlag, Integer smartPSUSwitchLimit1Value, Integer smartPSUSwitchLimit2Value, Boolean smartPSUTimerFlag, Integer smartPSURunningHour, Integer smartPSURunningMinute, Integer smartPSUStopHour, Integer smartPSUStopMinute, Boolean smartPSUSmartStartFlag, Integer smartPSUSmartstartValue, Boolean smartPSUSpeedControlFlag, Double smartPSUSpeedValue, Boolean smartPSUWeakGridModeFlag) {
        // Every optional row is hidden first, and the flags below reveal only the rows they need.
        psu_timer_labelline.setVisibility(View.GONE);
        psu_timer_valueline.setVisibility(View.GONE);
        ActIrrLine.setVisibility(View.GONE);
        psu_ssw_labelLine.setVisibility(View.GONE);
        psu_ssw_valueLine.setVisibility(View.GONE);
        psu_speed_label_line.setVisibility(View.GONE);
        psu_speed_value_line.setVisibility(View.GONE);
        // The overview starts expanded when any run mode is active.
        if (smartPSURunningFlag || smartPSUTimerFlag || smartPSUSwitchFlag) {
            psu_overview.setVisibility(View.VISIBLE);
            psu_arrow.setImageResource(R.drawable.expand_less);
        } else {
            psu_overview.setVisibility(View.GONE);
            psu_arrow.setImageResource(R.drawable.expand_more);
        }
        // The timer and sun-switch blocks run after this one. When several flags are set, they
        // uncheck the "always" box again.
        if (smartPSURunningFlag) {
            psu_always_checkbox.setChecked(true);
            psu_timer_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(false);
            psu_timer_labelline.setVisibility(View.GONE);
            psu_timer_valueline.setVisibility(View.GONE);
            ActIrrLine.setVisibility(View.GONE);
            psu_ssw_labelLine.setVisibility(View.GONE);
            psu_ssw_valueLine.setVisibility(View.GONE);
            psu_speed_label_line.setVisibility(View.GONE);
            psu_speed_value_line.setVisibility(View.GONE);
        }
        if (smartPSUTimerFlag) {
            psu_always_checkbox.setChecked(false);
            psu_timer_checkbox.setChecked(true);
            psu_timer_labelline.setVisibility(View.VISIBLE);
            psu_timer_valueline.setVisibility(View.VISIBLE);
        }
        if (smartPSUSwitchFlag) {
            psu_always_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(true);
            ActIrrLine.setVisibility(View.VISIBLE);
            psu_ssw_labelLine.setVisibility(View.VISIBLE);
            psu_ssw_valueLine.setVisibility(View.VISIBLE);
        }
        smartPSUDefaultPSUFlag.booleanValue();
        if (smartPSUSpeedControlFlag) {
            psu_speed_limit_checkbox.setChecked(true);
            psu_speed_label_line.setVisibility(View.VISIBLE);
            psu_speed_value_line.setVisibility(View.VISIBLE);
        } else {
            psu_speed_limit_checkbox.setChecked(false);
            psu_speed_label_line.setVisibility(View.GONE);
            psu_speed_value_line.setVisibility(View.GONE);
        }
        if (smartPSUSmartStartFlag) {
            psu_smartstart_checkbox.setChecked(true);
            psu_smartstart_valueline.setVisibility(View.VISIBLE);
            psu_smartstart_labelLine.setVisibility(View.VISIBLE);
        } else {
            psu_smartstart_checkbox.setChecked(false);
            psu_smartstart_valueline.setVisibility(View.GONE);
            psu_smartstart_labelLine.setVisibility(View.GONE);
        }
        psu_weak_grid_mode_checkbox.setChecked(smartPSUWeakGridModeFlag);
        // Switch limits are shown as whole numbers without a unit.
        psu_ssw_limit1_value.setText(output.outputString(smartPSUSwitchLimit1Value.intValue(), Output.ValueType.NONE, true, false));
        psu_ssw_limit2_value.setText(output.outputString(smartPSUSwitchLimit2Value.intValue(), Output.ValueType.NONE, true, false));


        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);
        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);
        // A time of 0:00 counts as unset. The defaults are stored in minutes since midnight:
        // 9*60+30 = 570, and 16*60+30 = 990. The hour and minute arguments only decide whether to
        // apply a default. The display reads deviceSettings.
        if(smartPSURunningHour == 0 && smartPSURunningMinute==0)
        {
            deviceSettings.setSmartPSURunningValue(9*60+30); // 09:30h
        }
        if(smartPSUStopHour == 0 && smartPSUStopMinute==0)
        {
            deviceSettings.setSmartPSUStopValue(16*60+30); // 16:30h
        }
        // Splits the minutes into hours and minutes. For example, 570 / 60 = 9 and 570 % 60 = 30.
        psurttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSURunningValue()/60)+":"+Output.timeFormat.format(deviceSettings.getSmartPSURunningValue()%60));
        psurttimer_off_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSUStopValue()/60)+":"+Output.timeFormat.format(deviceSettings.getSmartPSUStopValue()%60));

        psu_speed_value.setText(output.outputString(smartPSUSpeedValue.doubleValue(), Output.ValueType.PSK2_SPEED, true, false));
        psu_smartstart_value.setText(output.outputString(smartPSUSmartstartValue.intValue(), Output.ValueType.NONE, true, false));
        // Listeners are attached last, so the setChecked and setText calls above do not trigger
        // them.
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
}
