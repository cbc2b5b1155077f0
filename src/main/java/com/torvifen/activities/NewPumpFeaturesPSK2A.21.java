package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity for editing the daily water amount and constant flow features of a device settings
 * object. It also packs the binary output flags and handles static head entry for some pump types.
 * Edits are written straight into deviceSettings as each field loses focus or a selection changes.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private static final AtomicInteger sNextGeneratedId;
    private Output output;
    private DeviceSettings deviceSettings;
    private boolean binaryOutputSourceLow, binaryOutputTankFull, binaryOutputPumpSpeed, binaryOutputSunSwitch;
    private LinearLayout amount_layout, constant_flow_layout,
            min_restart_condition_flow_layout, max_restart_condition_flow_layout, min_restart_condition_l3_layout, min_flow_threshold_value_layout,
            max_flow_threshold_value_layout, min_overshoot_tolerance_flow_layout, max_overshoot_tolerance_flow_layout,
            min_overshoot_tolerance_flow_title, max_overshoot_tolerance_flow_title, max_restart_condition_flow_line, min_restart_condition_flow_line;
    private EditText set_amount_value, flow_set_point_value,
            min_restart_condition_flow_value, max_flow_threshold_value, max_restart_condition_flow_value, min_flow_threshold_value,
            max_overshoot_tolerance_flow_value, min_overshoot_tolerance_flow_value, flow_Kp_value;
    private EditText staticHeadEditText;
    private Button rttimer_on_value;
    private int combinationSourceType = 3;
    private ImageView help_daily_amount_control, help_constant_flow_control;
    private CheckBox water_amount_checkbox, constant_flow_checkbox,
            inversion_flow_checkbox, min_flow_threshold_checkbox, max_flow_threshold_checkbox;
    private View.OnClickListener rtRunClickListener = view -> showFragmentDialog(3);
    private PumpDatabase pumpDatabase;

    /**
     * Hands out view IDs from a shared counter without locking. If another thread moves the
     * counter between get and compareAndSet, the loop retries, so no ID is returned twice until
     * the counter wraps. The value returned is the one before the increment.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            // Keeping IDs at or below 0x00FFFFFF leaves the top byte zero, so they cannot collide
            // with aapt resource IDs, which always have a non-zero top byte. Zero is skipped on
            // wrap-around.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Only types 3, 4 and 5 have a hint. Any other type returns an empty string, so callers can
     * append the result without checking. A non-empty result starts with a line break so the hint
     * sits on its own line.
     */
    private String getCombinationText() {
        String combinationSourceText = "";
        switch (combinationSourceType) {
            case 3:
                combinationSourceText = "\n(" + getString(R.string.feature_help_hint21) + ")";
                break;
            case 4:
                combinationSourceText = "\n(" + getString(R.string.feature_help_hint22) + ")";
                break;
            case 5:
                combinationSourceText = "\n(" + getString(R.string.feature_help_hint23) + ")";
                break;
        }
        return combinationSourceText;
    }

    /**
     * Packs the four flags into the low nibble, most significant first: bit 3 tank full, bit 2
     * source low, bit 1 sun switch, bit 0 pump speed. For example, only tank full and pump speed
     * set gives 0b1001 = 0x09. The upper four bits are always zero.
     */
    private byte checkBinaryOutputSettings() {
        int outputSettings = 0;
        outputSettings |= (binaryOutputTankFull) ? 0x01 : 0x00;
        outputSettings <<= 1;
        outputSettings |= (binaryOutputSourceLow) ? 0x01 : 0x00;
        outputSettings <<= 1;
        outputSettings |= (binaryOutputSunSwitch) ? 0x01 : 0x00;
        outputSettings <<= 1;
        outputSettings |= (binaryOutputPumpSpeed) ? 0x01 : 0x00;
        return (byte) outputSettings;
    }

    private void initiateWaterMeterLayout() {
        help_daily_amount_control = findViewById(R.id.help_daily_amount_control);
        water_amount_checkbox = findViewById(R.id.water_amount_checkbox);

        View amount = findViewById(R.id.water_amount_layout);
        amount_layout = amount.findViewById(R.id.amount_control_layout);
        // Views found inside an included container get fresh IDs here, so the container-scoped
        // lookups must come before setId. After that, findViewById with the R.id constant no
        // longer finds these views, so the fields and locals must be kept.
        amount_layout.setId(generateViewId());
        set_amount_value = amount.findViewById(R.id.set_amount_value);
        set_amount_value.setId(generateViewId());
        set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
        set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);
        TextView set_amount_unit = amount.findViewById(R.id.set_amount_unit);
        set_amount_unit.setId(generateViewId());
        set_amount_unit.setText(output.outputString(0.0, Output.ValueType.VOLUME_PRECISE, false, true));
        rttimer_on_value = findViewById(R.id.reset_amount_btn);
        rttimer_on_value.setOnClickListener(rtRunClickListener);
        BaseUtils.enableButton(this, rttimer_on_value);
        // The reset time is split with /60 and %60. For example, 450 shows as 7 and 30 in
        // timeFormat, separated by a colon.
        rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60)
                + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
        // The suffix is added for hours 0 to 12 inclusive, so 12:xx also gets it.
        if ((deviceSettings.getAmountResetTime() / 60) <= 12) {
            rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
        }

        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);

        help_constant_flow_control = findViewById(R.id.help_constant_flow_control);
        constant_flow_checkbox = findViewById(R.id.constant_flow_checkbox);

        View constant = findViewById(R.id.constant_flow);
        constant_flow_layout = constant.findViewById(R.id.constant_flow_control_view);
        constant_flow_layout.setId(generateViewId());
        flow_set_point_value = constant.findViewById(R.id.set_point_value);
        flow_set_point_value.setId(generateViewId());
        TextView flow_set_point_value_unit = constant.findViewById(R.id.set_point_unit);
        flow_set_point_value_unit.setId(generateViewId());
        TextView flow_Kp_value_label = constant.findViewById(R.id.kp_label);
        flow_Kp_value_label.setId(generateViewId());
        flow_Kp_value = constant.findViewById(R.id.Kp_value);
        flow_Kp_value.setId(generateViewId());
        inversion_flow_checkbox = constant.findViewById(R.id.flow_inversion_checkbox);
        inversion_flow_checkbox.setId(generateViewId());
        max_flow_threshold_checkbox = constant.findViewById(R.id.max_flow_threshold_checkbox);
        max_flow_threshold_checkbox.setId(generateViewId());
        max_flow_threshold_value_layout = constant.findViewById(R.id.max_flow_threshold_value_layout);
        max_flow_threshold_value_layout.setId(generateViewId());
        max_flow_threshold_value = constant.findViewById(R.id.max_flow_threshold_value);
        max_flow_threshold_value.setId(generateViewId());
        TextView max_flow_threshold_value_unit = constant.findViewById(R.id.max_flow_threshold_unit);
        max_flow_threshold_value_unit.setId(generateViewId());
        max_overshoot_tolerance_flow_layout = constant.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_flow_layout.setId(generateViewId());
        max_overshoot_tolerance_flow_title = constant.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_flow_title.setId(generateViewId());
        max_overshoot_tolerance_flow_value = constant.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_flow_value.setId(generateViewId());
        max_restart_condition_flow_line = constant.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_flow_line.setId(generateViewId());
        Spinner max_restart_condition_spinner = constant.findViewById(R.id.max_restart_condition_spinner);
        max_restart_condition_spinner.setId(generateViewId());
        max_restart_condition_flow_layout = constant.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_flow_layout.setId(generateViewId());
        max_restart_condition_flow_value = constant.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_flow_value.setId(generateViewId());


        // Each listener is attached before setChecked. A change in checked state during setup
        // therefore runs the listener as if the user had made it, while setting a box to the state
        // it already has runs nothing.
        inversion_flow_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x04 of the evo settings is the inversion flag. It only counts when the setting is
        // CONSTANT_FLOW_EVO_1 and the source is BINARY_FLOW. This box has no else branch, so
        // otherwise it keeps its layout default.
        if (((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04)
                && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()
                && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            inversion_flow_checkbox.setChecked(true);
        }

        max_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x02 is the maximum threshold flag, under the same setting and source condition as
        // inversion.
        if (((deviceSettings.getConstantEvoSettings() & 0x02) == 0x02)
                && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()
                && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            max_flow_threshold_checkbox.setChecked(true);
        } else {
            max_flow_threshold_checkbox.setChecked(false);
        }

        // The stored value is shown clamped to 0..255. Clamping here only changes the text;
        // deviceSettings keeps the out-of-range value until the field loses focus.
        if (deviceSettings.getConstantMaxAcceptTime() < 0) {
            max_overshoot_tolerance_flow_value.setText("0");
        } else if (deviceSettings.getConstantMaxAcceptTime() > 255) {
            max_overshoot_tolerance_flow_value.setText("255");
        } else {
            max_overshoot_tolerance_flow_value.setText(deviceSettings.getConstantMaxAcceptTime() + "");
        }
        max_overshoot_tolerance_flow_value.invalidate();
        // On losing focus, an empty entry becomes 0 and anything above 255 becomes 255. The result
        // is then written back. There is no lower clamp here beyond what the field's input
        // accepts.
        max_overshoot_tolerance_flow_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (max_overshoot_tolerance_flow_value.getText().length() <= 0) {
                    max_overshoot_tolerance_flow_value.setText("0");
                }
                if (Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()) > 255) {
                    max_overshoot_tolerance_flow_value.setText("255");
                }
                deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()));
            }
        });
        if (deviceSettings.getConstantMaxRestartValue() < 0) {
            max_restart_condition_flow_value.setText("0");
        } else if (deviceSettings.getConstantMaxRestartValue() > 255) {
            max_restart_condition_flow_value.setText("255");
        } else {
            max_restart_condition_flow_value.setText(deviceSettings.getConstantMaxRestartValue() + "");
        }
        max_restart_condition_flow_value.invalidate();
        // Same handling as the overshoot tolerance, except that an empty restart value becomes 1,
        // not 0. On first display a negative stored value still shows as 0.
        max_restart_condition_flow_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (max_restart_condition_flow_value.getText().length() <= 0) {
                    max_restart_condition_flow_value.setText("1");
                }
                if (Integer.parseInt(max_restart_condition_flow_value.getText().toString()) > 255) {
                    max_restart_condition_flow_value.setText("255");
                }
                deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_flow_value.getText().toString()));
            }
        });

        min_flow_threshold_checkbox = constant.findViewById(R.id.min_flow_threshold_checkbox);
        min_flow_threshold_checkbox.setId(generateViewId());
        min_flow_threshold_value_layout = constant.findViewById(R.id.min_flow_threshold_value_layout);
        min_flow_threshold_value_layout.setId(generateViewId());
        min_flow_threshold_value = constant.findViewById(R.id.min_flow_threshold_value);
        min_flow_threshold_value.setId(generateViewId());
        TextView min_flow_threshold_value_unit = constant.findViewById(R.id.min_flow_threshold_unit);
        min_flow_threshold_value_unit.setId(generateViewId());
        min_overshoot_tolerance_flow_layout = constant.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_flow_layout.setId(generateViewId());
        min_overshoot_tolerance_flow_title = constant.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_flow_title.setId(generateViewId());
        min_overshoot_tolerance_flow_value = constant.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_flow_value.setId(generateViewId());
        min_restart_condition_flow_line = constant.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_flow_line.setId(generateViewId());
        Spinner min_restart_condition_spinner = constant.findViewById(R.id.min_restart_condition_spinner);
        min_restart_condition_spinner.setId(generateViewId());
        min_restart_condition_flow_layout = constant.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_flow_layout.setId(generateViewId());
        min_restart_condition_flow_value = constant.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_flow_value.setId(generateViewId());

        min_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x01 is the minimum threshold flag, under the same setting and source condition as
        // the others.
        if (((deviceSettings.getConstantEvoSettings() & 0x01) == 0x01)
                && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()
                && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            min_flow_threshold_checkbox.setChecked(true);
        } else {
            min_flow_threshold_checkbox.setChecked(false);
        }

        if (deviceSettings.getConstantMinAcceptTime() < 0) {
            min_overshoot_tolerance_flow_value.setText("0");
        } else if (deviceSettings.getConstantMinAcceptTime() > 255) {
            min_overshoot_tolerance_flow_value.setText("255");
        } else {
            min_overshoot_tolerance_flow_value.setText(deviceSettings.getConstantMinAcceptTime() + "");
        }
        min_overshoot_tolerance_flow_value.invalidate();
        min_overshoot_tolerance_flow_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (min_overshoot_tolerance_flow_value.getText().length() <= 0) {
                    min_overshoot_tolerance_flow_value.setText("0");
                }
                if (Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()) > 255) {
                    min_overshoot_tolerance_flow_value.setText("255");
                }
                deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()));
            }
        });
        if (deviceSettings.getConstantMinRestartValue() < 0) {
            min_restart_condition_flow_value.setText("0");
        } else if (deviceSettings.getConstantMinRestartValue() > 255) {
            min_restart_condition_flow_value.setText("255");
        } else {
            min_restart_condition_flow_value.setText(deviceSettings.getConstantMinRestartValue() + "");
        }
        min_restart_condition_flow_value.invalidate();
        min_restart_condition_flow_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (min_restart_condition_flow_value.getText().length() <= 0) {
                    min_restart_condition_flow_value.setText("1");
                }
                if (Integer.parseInt(min_restart_condition_flow_value.getText().toString()) > 255) {
                    min_restart_condition_flow_value.setText("255");
                }
                deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_flow_value.getText().toString()));
            }
        });

        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);

        // Each spinner gets its own adapter instance. Both list the same two entries, so valid
        // positions are 0 and 1.
        max_restart_condition_spinner.setAdapter(getArrayAdapter());
        min_restart_condition_spinner.setAdapter(getArrayAdapter());
        max_restart_condition_spinner.setOnItemSelectedListener(new max_restart_flowOnItemSelectedListener());
        min_restart_condition_spinner.setOnItemSelectedListener(new min_restart_flowOnItemSelectedListener());
        // setSelection runs after the listeners are attached. The stored restart setting is
        // therefore written back, and the value layout's visibility is applied on first display.
        max_restart_condition_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_condition_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        // Negative set points and stop values show a literal "0.0" rather than going through the
        // output formatter.
        if (deviceSettings.getConstantSetPointValue() < 0.0) {
            flow_set_point_value.setText("0.0");
        } else {
            flow_set_point_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        flow_set_point_value.invalidate();
        flow_set_point_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        flow_set_point_value_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));
        if (deviceSettings.getConstantMaxStopValue() < 0.0) {
            max_flow_threshold_value.setText("0.0");
        } else {
            max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        max_flow_threshold_value.invalidate();
        max_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_flow_threshold_value_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));
        if (deviceSettings.getConstantMinStopValue() < 0.0) {
            min_flow_threshold_value.setText("0.0");
        } else {
            min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        min_flow_threshold_value.invalidate();
        min_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_flow_threshold_value_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));
        flow_Kp_value.setText(deviceSettings.getPidKpValue() + "");
        flow_Kp_value.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        // Static head entry is only shown for pump types "C" and "CS", and only when a pump
        // database is present. For other types staticHeadEditText stays null.
        if (pumpDatabase != null) {
            String pumpType = pumpDatabase.getPumpType();
            if ("C".equals(pumpType) || "CS".equals(pumpType)) {
                findViewById(R.id.static_head_top_container_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.static_head_edit_text_container_ll).setVisibility(View.VISIBLE);
                staticHeadEditText = findViewById(R.id.static_head_et);
                staticHeadEditText.setOnFocusChangeListener(StaticHeadOnFocusChangeListener);
                // The TDH value is cast to int here, so any fractional part is dropped before
                // loading.
                loadStaticHeadFromTdhValue((int) deviceSettings.getTDHValue());
            }
        }
    }
    /**
     * Position 0 shows the maximum restart value field; any other position hides it. The chosen
     * position is stored as the maximum restart setting.
     */
    public class max_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            deviceSettings.setConstantMaxRestartSettings(position);
            if (position == 0) {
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
     * Mirror of the maximum listener, for the minimum restart setting and its value field.
     */
    public class min_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            deviceSettings.setConstantMinRestartSettings(position);
            if (position == 0) {
                min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Writes the same minimum restart setting as the flow listener, but toggles the l3 layout.
     */
    public class min_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            deviceSettings.setConstantMinRestartSettings(position);
            if (position == 0) {
                min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l3_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * A non-zero tdhValue is shown as-is. A zero tdhValue means the current text is used instead:
     * it is checked against the lift range and clamped to minLift or maxLift when outside it. The
     * lift range defaults to 2..10 when there is no pump database.
     */
    private void loadStaticHeadFromTdhValue(int tdhValue) {
        int minLift = 2;
        int maxLift = 10;
        if (pumpDatabase != null) {
            minLift = pumpDatabase.getMinLift();
            maxLift = pumpDatabase.getMaxLift();
        }

        // For example, with a range of 2..10, an entry of "1.5" is cut to "1". That is below 2, so
        // tdhValue becomes 2 and the field shows 2 formatted as a head length.
        if (tdhValue == 0) {
            // An empty field is treated as 0, so it always falls below any positive minLift and is
            // raised to it.
            if (staticHeadEditText.getText().toString().equalsIgnoreCase("")) {
                staticHeadEditText.setText("0");
            }
            // keep only the integer part of a decimal entry
            if (staticHeadEditText.getText().toString().contains(".")) {
                staticHeadEditText.setText(staticHeadEditText.getText().toString().substring(0, staticHeadEditText.getText().toString().indexOf(".")));
            }

            if (Integer.parseInt(staticHeadEditText.getText().toString()) < minLift) {
                tdhValue = minLift;
                staticHeadEditText.setText(output.outputString(minLift, Output.ValueType.LENGTH_HEAD, true, false));
            } else if (Integer.parseInt(staticHeadEditText.getText().toString()) > maxLift) {
                tdhValue = maxLift;
                staticHeadEditText.setText(output.outputString(maxLift, Output.ValueType.LENGTH_HEAD, true, false));
            }
        } else {
            staticHeadEditText.setText(output.outputString(tdhValue, Output.ValueType.LENGTH_HEAD, true, false));
        }
        deviceSettings.setTDHValue(tdhValue);
        staticHeadEditText.invalidate();
    }

    /**
     * The order of these two entries fixes the meaning of positions 0 and 1 in the restart
     * listeners. Position 0 is the entry that shows the value field.
     */
    private ArrayAdapter<String> getArrayAdapter() {
        ArrayList<String> levelsList = new ArrayList<>();
        levelsList.add(this.getString(R.string.feature_hint7));
        levelsList.add(this.getString(R.string.feature_hint8));

        ArrayAdapter<String> levelsAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, levelsList);
        levelsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return levelsAdapter;
    }
}
