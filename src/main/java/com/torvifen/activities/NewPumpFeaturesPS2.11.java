package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.TimerPickerDialogFragment;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Screen for the PS2 pump features: daily water amount with its reset time, and constant flow
 * control. Every listener writes edits straight into deviceSettings. The activity also receives
 * the time picked in the reset-time dialog.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private DeviceSettings deviceSettings;
    private Output output;
    private PumpDatabase pumpDatabase;

    /*Water Amount Section*/
    //----------------------------------------------------------------------------------------

    private ImageView help_daily_amount_control;
    private LinearLayout amount_layout;
    private EditText set_amount_value;
    private CheckBox water_amount_checkbox;
    private Button rttimer_on_value; //Real time timer

    /*Constant Control Settings Section*/
    //----------------------------------------------------------------------------------------

    private ImageView help_constant_flow_control;

    private LinearLayout constant_flow_layout, max_restart_condition_flow_layout, min_restart_condition_flow_layout;
    private EditText flow_set_point_value, max_flow_threshold_value, min_flow_threshold_value, max_restart_condition_flow_value, min_restart_condition_flow_value, flow_Kp_value;

    private LinearLayout max_overshoot_tolerance_flow_layout, min_overshoot_tolerance_flow_layout, max_overshoot_tolerance_flow_title, min_overshoot_tolerance_flow_title;
    private EditText max_overshoot_tolerance_flow_value, min_overshoot_tolerance_flow_value;

    private LinearLayout max_flow_threshold_value_layout, min_flow_threshold_value_layout;
    private CheckBox constant_flow_checkbox, inversion_flow_checkbox, max_flow_threshold_checkbox, min_flow_threshold_checkbox;

    private LinearLayout max_restart_condition_flow_line, min_restart_condition_flow_line;

    private Bundle extras;
    private EditText staticHeadEditText;

    View.OnFocusChangeListener setPointValueOnFocusChangeListener;
    View.OnFocusChangeListener stopValueOnFocusChangeListener;
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener;
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener;
    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener;
    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener;
    private final View.OnClickListener rtRunClickListener;
    CompoundButton.OnCheckedChangeListener constantSettingsOptionOnCheckedChangeListener;
    View.OnFocusChangeListener StaticHeadOnFocusChangeListener;

    private void initiateWaterMeterLayout() {  //This method is used to initiate the whole Water meter Layout

        /*Initiate Water Amount section*/
        //------------------------------------------------------------------------------------
        help_daily_amount_control = findViewById(R.id.help_daily_amount_control);

        water_amount_checkbox = findViewById(R.id.water_amount_checkbox);

        View amountLayout = findViewById(R.id.water_amount_layout);

        amount_layout = amountLayout.findViewById(R.id.amount_control_layout);
        // Each view from the included layouts gets a fresh generated id. Any lookup by its R.id
        // must happen before this call, because findViewById with the layout id no longer finds it
        // afterwards.
        amount_layout.setId(generateViewId());

        set_amount_value = amountLayout.findViewById(R.id.set_amount_value);
        set_amount_value.setId(generateViewId());
        set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
        set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);

        TextView set_amount_unit = amountLayout.findViewById(R.id.set_amount_unit);
        set_amount_unit.setId(generateViewId());
        set_amount_unit.setText(output.outputString(0.0, Output.ValueType.VOLUME_PRECISE, false, true));

        rttimer_on_value = findViewById(R.id.reset_amount_btn);
        rttimer_on_value.setOnClickListener(rtRunClickListener);

        BaseUtils.enableButton(this, rttimer_on_value);

        // The reset time is stored as minutes since midnight and shown as hour:minute. For
        // example, 750 gives 750 / 60 = 12 and 750 % 60 = 30.
        rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));

        // Hour 12 still gets the suffix, because the test is <= 12. onTimeSet uses the same rule
        // in both branches, so all three places must change together.
        if (deviceSettings.getAmountResetTime() / 60 <= 12) {
            rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
        }

        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);

        /*Initiate Constant Flow section*/
        //------------------------------------------------------------------------------------
        help_constant_flow_control = findViewById(R.id.help_constant_flow_control);

        constant_flow_checkbox = findViewById(R.id.constant_flow_checkbox);

        View flowLayout = findViewById(R.id.constant_flow);


        constant_flow_layout = flowLayout.findViewById(R.id.constant_flow_control_view);
        constant_flow_layout.setId(generateViewId());

        flow_set_point_value = flowLayout.findViewById(R.id.set_point_value);
        flow_set_point_value.setId(generateViewId());

        TextView set_point_unit = flowLayout.findViewById(R.id.set_point_unit);
        set_point_unit.setId(generateViewId());

        TextView kp_label = flowLayout.findViewById(R.id.kp_label);
        kp_label.setId(generateViewId());

        flow_Kp_value = flowLayout.findViewById(R.id.Kp_value);
        flow_Kp_value.setId(generateViewId());

        inversion_flow_checkbox = flowLayout.findViewById(R.id.flow_inversion_checkbox); //Inversion checkbox for the constant flow control
        inversion_flow_checkbox.setId(generateViewId());

        max_flow_threshold_checkbox = flowLayout.findViewById(R.id.max_flow_threshold_checkbox);
        max_flow_threshold_checkbox.setId(generateViewId());

        max_flow_threshold_value_layout = flowLayout.findViewById(R.id.max_flow_threshold_value_layout);
        max_flow_threshold_value_layout.setId(generateViewId());

        max_flow_threshold_value = flowLayout.findViewById(R.id.max_flow_threshold_value);
        max_flow_threshold_value.setId(generateViewId());


        TextView max_flow_threshold_unit = flowLayout.findViewById(R.id.max_flow_threshold_unit);
        max_flow_threshold_unit.setId(generateViewId());

        max_overshoot_tolerance_flow_layout = flowLayout.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_flow_layout.setId(generateViewId());

        max_overshoot_tolerance_flow_title = flowLayout.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_flow_title.setId(generateViewId());

        max_overshoot_tolerance_flow_value = flowLayout.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_flow_value.setId(generateViewId());

        max_restart_condition_flow_line = flowLayout.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_flow_line.setId(generateViewId());

        Spinner max_restart_condition_flow_spinner = flowLayout.findViewById(R.id.max_restart_condition_spinner);
        max_restart_condition_flow_spinner.setId(generateViewId());

        max_restart_condition_flow_layout = flowLayout.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_flow_layout.setId(generateViewId());

        max_restart_condition_flow_value = flowLayout.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_flow_value.setId(generateViewId());

        inversion_flow_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x04 marks inversion. It counts only when the setting is CONSTANT_FLOW_EVO_1 and the
        // source is BINARY_FLOW. The listener is attached first, so this setChecked also runs
        // constantSettingsOptionOnCheckedChangeListener. This branch only ever checks the box and
        // never unchecks it.
        if ((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04 && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()
                && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())
            inversion_flow_checkbox.setChecked(true);


        max_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x02 marks the max flow threshold, under the same setting and source conditions as
        // inversion. The listener is already attached, so the shared handler runs for this initial
        // state.
        max_flow_threshold_checkbox.setChecked((deviceSettings.getConstantEvoSettings()
                & 0x02) == 0x02 && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal());

        // The displayed value is clamped to 0..255. The stored value stays as it is until the
        // field loses focus and writes the shown text back.
        if (deviceSettings.getConstantMaxAcceptTime() < 0)
            max_overshoot_tolerance_flow_value.setText("0");
        else if (deviceSettings.getConstantMaxAcceptTime() > 255)
            max_overshoot_tolerance_flow_value.setText("255");
        else
            max_overshoot_tolerance_flow_value.setText("" + deviceSettings.getConstantMaxAcceptTime());

        max_overshoot_tolerance_flow_value.invalidate();
        // When focus is lost, empty text becomes 0 and anything above 255 becomes 255 before it is
        // stored. The value is only written back on focus loss, not while typing.
        max_overshoot_tolerance_flow_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (max_overshoot_tolerance_flow_value.getText().length() > 0) {

                } else {
                    max_overshoot_tolerance_flow_value.setText("0");
                }
                if (Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()) > 255)
                    max_overshoot_tolerance_flow_value.setText("255");
                deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()));
            }
        });

        if (deviceSettings.getConstantMaxRestartValue() < 0)
            max_restart_condition_flow_value.setText("0");
        else if (deviceSettings.getConstantMaxRestartValue() > 255)
            max_restart_condition_flow_value.setText("255");
        else
            max_restart_condition_flow_value.setText("" + deviceSettings.getConstantMaxRestartValue());

        max_restart_condition_flow_value.invalidate();
        // Unlike the overshoot tolerance, empty text here falls back to 1, not 0. Values above 255
        // are cut to 255 before being stored.
        max_restart_condition_flow_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (max_restart_condition_flow_value.getText().length() > 0) {

                } else {
                    max_restart_condition_flow_value.setText("1");
                }
                if (Integer.parseInt(max_restart_condition_flow_value.getText().toString()) > 255)
                    max_restart_condition_flow_value.setText("255");
                deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_flow_value.getText().toString()));
            }
        });

        min_flow_threshold_checkbox = flowLayout.findViewById(R.id.min_flow_threshold_checkbox);
        min_flow_threshold_checkbox.setId(generateViewId());

        min_flow_threshold_value_layout = flowLayout.findViewById(R.id.min_flow_threshold_value_layout);
        min_flow_threshold_value_layout.setId(generateViewId());

        min_flow_threshold_value = flowLayout.findViewById(R.id.min_flow_threshold_value);
        min_flow_threshold_value.setId(generateViewId());

        TextView min_flow_threshold_unit = flowLayout.findViewById(R.id.min_flow_threshold_unit);
        min_flow_threshold_unit.setId(generateViewId());

        min_overshoot_tolerance_flow_layout = flowLayout.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_flow_layout.setId(generateViewId());

        min_overshoot_tolerance_flow_title = flowLayout.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_flow_title.setId(generateViewId());

        min_overshoot_tolerance_flow_value = flowLayout.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_flow_value.setId(generateViewId());

        min_restart_condition_flow_line = flowLayout.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_flow_line.setId(generateViewId());

        Spinner min_restart_condition_flow_spinner = flowLayout.findViewById(R.id.min_restart_condition_spinner);
        min_restart_condition_flow_spinner.setId(generateViewId());

        min_restart_condition_flow_layout = flowLayout.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_flow_layout.setId(generateViewId());

        min_restart_condition_flow_value = flowLayout.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_flow_value.setId(generateViewId());

        min_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x01 marks the min flow threshold, under the same setting and source conditions as
        // bits 0x02 and 0x04.
        min_flow_threshold_checkbox.setChecked((deviceSettings.getConstantEvoSettings()
                & 0x01) == 0x01 && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal());

        if (deviceSettings.getConstantMinAcceptTime() < 0)
            min_overshoot_tolerance_flow_value.setText("0");
        else if (deviceSettings.getConstantMinAcceptTime() > 255)
            min_overshoot_tolerance_flow_value.setText("255");
        else
            min_overshoot_tolerance_flow_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        min_overshoot_tolerance_flow_value.invalidate();
        // Same rules as the max overshoot tolerance: empty becomes 0 and values are capped at 255.
        min_overshoot_tolerance_flow_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (min_overshoot_tolerance_flow_value.getText().length() > 0) {

                } else {
                    min_overshoot_tolerance_flow_value.setText("0");
                }
                if (Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()) > 255)
                    min_overshoot_tolerance_flow_value.setText("255");
                deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()));
            }
        });

        if (deviceSettings.getConstantMinRestartValue() < 0)
            min_restart_condition_flow_value.setText("0");
        else if (deviceSettings.getConstantMinRestartValue() > 255)
            min_restart_condition_flow_value.setText("255");
        else
            min_restart_condition_flow_value.setText("" + deviceSettings.getConstantMinRestartValue());
        min_restart_condition_flow_value.invalidate();
        // Same rules as the max restart value: empty becomes 1 and values are capped at 255.
        min_restart_condition_flow_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (min_restart_condition_flow_value.getText().length() > 0) {

                } else {
                    min_restart_condition_flow_value.setText("1");
                }
                if (Integer.parseInt(min_restart_condition_flow_value.getText().toString()) > 255)
                    min_restart_condition_flow_value.setText("255");
                deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_flow_value.getText().toString()));
            }
        });

        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);

        // Adapters and item listeners are set before setSelection. That way the selection handlers
        // run with the stored positions and set the visibility of the restart value layouts.
        max_restart_condition_flow_spinner.setAdapter(getArrayAdapter());

        min_restart_condition_flow_spinner.setAdapter(getArrayAdapter());

        max_restart_condition_flow_spinner.setOnItemSelectedListener(new max_restart_flowOnItemSelectedListener());

        min_restart_condition_flow_spinner.setOnItemSelectedListener(new min_restart_flowOnItemSelectedListener());

        // The stored restart setting is used directly as the spinner position. The adapter entries
        // must stay in the same order as the setting numbers.
        max_restart_condition_flow_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());

        min_restart_condition_flow_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        // A negative stored set point is shown as 0.0 rather than formatted.
        if (deviceSettings.getConstantSetPointValue() < 0)
            flow_set_point_value.setText("0.0");
        else
            flow_set_point_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        flow_set_point_value.invalidate();
        flow_set_point_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);

        set_point_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        if (deviceSettings.getConstantMaxStopValue() < 0)
            max_flow_threshold_value.setText("0.0");
        else
            max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        max_flow_threshold_value.invalidate();
        max_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        max_flow_threshold_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0)
            min_flow_threshold_value.setText("0.0");
        else
            min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        min_flow_threshold_value.invalidate();
        min_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        min_flow_threshold_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        // The Kp value is shown as its raw string form, without unit formatting.
        flow_Kp_value.setText("" + deviceSettings.getPidKpValue());
        flow_Kp_value.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        // With no pump database, the static head inputs stay in their layout-defined state and
        // staticHeadEditText stays null.
        String type = "";
        if (pumpDatabase != null) {
            type = pumpDatabase.getPumpType();
            // The static head input is only shown for C and CS pump types
            if ("C".equals(type) || "CS".equals(type)) {
                findViewById(R.id.static_head_top_container_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.static_head_edit_text_container_ll).setVisibility(View.VISIBLE);
                staticHeadEditText = findViewById(R.id.static_head_et);
                staticHeadEditText.setOnFocusChangeListener(StaticHeadOnFocusChangeListener);
                // The TDH value is truncated to int before the static head is derived from it.
                loadStaticHeadFromTdhValue((int) deviceSettings.getTDHValue());
            }
        }
    }

    private void showFragmentDialog(int fragment) {

        // Only 0 opens a dialog (the daily amount reset time). Any other value does nothing.
        if (fragment == 0) {
            // Hour and minute are clamped to the picker's range. For example, 1500 minutes gives
            // 25, shown as 23. A negative time gives 0.
            int hour = Math.max(Math.min(deviceSettings.getAmountResetTime() / 60, 23), 0);
            int minutes = Math.max(Math.min(deviceSettings.getAmountResetTime() % 60, 59), 0);
            TimerPickerDialogFragment frag = TimerPickerDialogFragment.newInstance(hour, minutes, R.string.feature_daily_amount_reset);
            frag.setListener(this);
            frag.show(getSupportFragmentManager(), null);
        }

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (extras.getBoolean("onlineStatus")) {

            // Converts back to minutes since midnight. For example, 14:05 becomes 14 * 60 + 5 =
            // 845.
            deviceSettings.setAmountResetTime(hourOfDay * 60 + minute);

            rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));

            if (hourOfDay <= 12) {
                rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
            }
            set_amount_value.requestFocus();

        } else {
            rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));

            if (deviceSettings.getAmountResetTime() / 60 <= 12) {
                rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
            }
        }
    }

    /**
     * Position 0 shows the max restart value input, and any other position hides it. The position
     * is stored as the setting before visibility is changed.
     */
    public class max_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMaxRestartSettings(pos);
            if (pos == 0) {
                max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Mirrors the max listener for the min restart setting: position 0 shows the value input, and
     * other positions hide it.
     */
    public class min_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMinRestartSettings(pos);
            if (pos == 0) {
                min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
