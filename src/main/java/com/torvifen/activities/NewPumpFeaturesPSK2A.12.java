package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen for a pump's constant-mode options and static head. Its listeners write each change
 * straight into deviceSettings as the user edits a control.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG = "NewPumpFeaturesPSK2A";
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private LinearLayout max_pressure_threshold_l1_value_layout;
    private LinearLayout max_pressure_threshold_l2_value_layout;
    private LinearLayout max_pressure_threshold_l3_value_layout;
    private LinearLayout min_pressure_threshold_l1_value_layout;
    private LinearLayout min_pressure_threshold_l2_value_layout;
    private LinearLayout min_pressure_threshold_l3_value_layout;
    private LinearLayout max_flow_threshold_value_layout;
    private LinearLayout min_flow_threshold_value_layout;

    private LinearLayout max_overshoot_tolerance_l1_layout;
    private LinearLayout max_overshoot_tolerance_l1_title;
    private LinearLayout max_overshoot_tolerance_l2_layout;
    private LinearLayout max_overshoot_tolerance_l2_title;
    private LinearLayout max_overshoot_tolerance_l3_layout;
    private LinearLayout max_overshoot_tolerance_l3_title;
    private LinearLayout min_overshoot_tolerance_l1_layout;
    private LinearLayout min_overshoot_tolerance_l1_title;
    private LinearLayout min_overshoot_tolerance_l2_layout;
    private LinearLayout min_overshoot_tolerance_l2_title;
    private LinearLayout min_overshoot_tolerance_l3_layout;
    private LinearLayout min_overshoot_tolerance_l3_title;
    private LinearLayout max_overshoot_tolerance_flow_layout;
    private LinearLayout max_overshoot_tolerance_flow_title;
    private LinearLayout min_overshoot_tolerance_flow_layout;
    private LinearLayout min_overshoot_tolerance_flow_title;

    private LinearLayout max_restart_condition_l1_line;
    private LinearLayout max_restart_condition_l1_layout;
    private LinearLayout max_restart_condition_l2_line;
    private LinearLayout max_restart_condition_l2_layout;
    private LinearLayout max_restart_condition_l3_line;
    private LinearLayout max_restart_condition_l3_layout;
    private LinearLayout min_restart_condition_l1_line;
    private LinearLayout min_restart_condition_l1_layout;
    private LinearLayout min_restart_condition_l2_line;
    private LinearLayout min_restart_condition_l2_layout;
    private LinearLayout min_restart_condition_l3_line;
    private LinearLayout min_restart_condition_l3_layout;
    private LinearLayout max_restart_condition_flow_line;
    private LinearLayout max_restart_condition_flow_layout;
    private LinearLayout min_restart_condition_flow_line;
    private LinearLayout min_restart_condition_flow_layout;

    private EditText staticHeadEditText;

    private CheckBox max_pressure_threshold_l1_checkbox;
    private CheckBox max_pressure_threshold_l2_checkbox;
    private CheckBox max_pressure_threshold_l3_checkbox;
    private CheckBox min_pressure_threshold_l1_checkbox;
    private CheckBox min_pressure_threshold_l2_checkbox;
    private CheckBox min_pressure_threshold_l3_checkbox;
    private CheckBox max_flow_threshold_checkbox;
    private CheckBox min_flow_threshold_checkbox;

    private CheckBox inversion_pressure_l1_checkbox;
    private CheckBox inversion_pressure_l2_checkbox;
    private CheckBox inversion_pressure_l3_checkbox;
    private CheckBox inversion_flow_checkbox;


    private Output output;
    private PumpDatabase pumpDatabase;

    private DeviceSettings deviceSettings;


    // Shows or hides the rows that belong to a constant-setting checkbox and stores the
    // resulting bit flags (bit 2: inversion, bit 1: max threshold, bit 0: min threshold).
    CompoundButton.OnCheckedChangeListener constantSettingsOptionOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Needs deviceSettings and every checkbox field assigned before the first call,
            // because the id chain below calls getId on each checkbox until one matches. Calling
            // setChecked on a checkbox that already has this listener also fires it, so those
            // fields must be set before checkbox state is restored.
            int constantEvoSettings = deviceSettings.getConstantEvoSettings();
            boolean flag1 = false; // bit 2, only kept when no inversion checkbox changed
            // Max (bit 1) and min (bit 0) start from the stored value, so toggling one kind of
            // checkbox leaves the other bit as it was.
            boolean flag2 = (constantEvoSettings & 0x02) != 0;
            boolean flag3 = (constantEvoSettings & 0x01) != 0;
            // Copy of the stored bit 2. Every branch that is not an inversion checkbox copies it
            // into flag1, so threshold changes keep the inversion bit.
            boolean flag4 = (constantEvoSettings & 0x04) != 0;
            if (isChecked) {
                if (buttonView.getId() == inversion_pressure_l1_checkbox.getId()) {
                    flag1 = true;
                } else if (buttonView.getId() == max_pressure_threshold_l1_checkbox.getId()) {
                    // Checking a threshold shows its value row, its overshoot tolerance row and
                    // title, and its restart condition line and row together. Unchecking hides the
                    // same five views.
                    max_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);

                    max_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
                    max_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);
                    max_restart_condition_l1_line.setVisibility(View.VISIBLE);
                    max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag2 = true;
                } else if (buttonView.getId() == min_pressure_threshold_l1_checkbox.getId()) {
                    min_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);

                    min_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
                    min_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);
                    min_restart_condition_l1_line.setVisibility(View.VISIBLE);
                    min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag3 = true;
                } else if (buttonView.getId() == inversion_pressure_l2_checkbox.getId()) {
                    flag1 = true;
                } else if (buttonView.getId() == max_pressure_threshold_l2_checkbox.getId()) {
                    max_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);

                    max_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
                    max_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);
                    max_restart_condition_l2_line.setVisibility(View.VISIBLE);
                    max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag2 = true;
                } else if (buttonView.getId() == min_pressure_threshold_l2_checkbox.getId()) {
                    min_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);

                    min_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
                    min_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);
                    min_restart_condition_l2_line.setVisibility(View.VISIBLE);
                    min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag3 = true;
                } else if (buttonView.getId() == inversion_pressure_l3_checkbox.getId()) {
                    flag1 = true;
                } else if (buttonView.getId() == max_pressure_threshold_l3_checkbox.getId()) {
                    max_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);

                    max_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
                    max_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);
                    max_restart_condition_l3_line.setVisibility(View.VISIBLE);
                    max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag2 = true;
                } else if (buttonView.getId() == min_pressure_threshold_l3_checkbox.getId()) {
                    min_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);

                    min_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
                    min_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);
                    min_restart_condition_l3_line.setVisibility(View.VISIBLE);
                    min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag3 = true;
                } else if (buttonView.getId() == inversion_flow_checkbox.getId()) {
                    flag1 = true;
                } else if (buttonView.getId() == max_flow_threshold_checkbox.getId()) {
                    max_flow_threshold_value_layout.setVisibility(View.VISIBLE);

                    max_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
                    max_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);
                    max_restart_condition_flow_line.setVisibility(View.VISIBLE);
                    max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag2 = true;
                } else if (buttonView.getId() == min_flow_threshold_checkbox.getId()) {
                    min_flow_threshold_value_layout.setVisibility(View.VISIBLE);

                    min_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
                    min_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);
                    min_restart_condition_flow_line.setVisibility(View.VISIBLE);
                    min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
                    flag1 = flag4;
                    flag3 = true;
                } else {
                    flag1 = flag4;
                }
            } else {
                // GONE rather than INVISIBLE, so hidden rows take no space in the layout.
                if (buttonView.getId() == inversion_pressure_l1_checkbox.getId()) {
                    flag1 = false;
                } else if (buttonView.getId() == max_pressure_threshold_l1_checkbox.getId()) {
                    // Only the views are hidden. Whatever is in the hidden value fields is not
                    // cleared here.
                    max_pressure_threshold_l1_value_layout.setVisibility(View.GONE);

                    max_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_l1_title.setVisibility(View.GONE);
                    max_restart_condition_l1_line.setVisibility(View.GONE);
                    max_restart_condition_l1_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag2 = false;
                } else if (buttonView.getId() == min_pressure_threshold_l1_checkbox.getId()) {
                    min_pressure_threshold_l1_value_layout.setVisibility(View.GONE);

                    min_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
                    min_overshoot_tolerance_l1_title.setVisibility(View.GONE);
                    min_restart_condition_l1_line.setVisibility(View.GONE);
                    min_restart_condition_l1_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag3 = false;
                } else if (buttonView.getId() == inversion_pressure_l2_checkbox.getId()) {
                    flag1 = false;
                } else if (buttonView.getId() == max_pressure_threshold_l2_checkbox.getId()) {
                    max_pressure_threshold_l2_value_layout.setVisibility(View.GONE);

                    max_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_l2_title.setVisibility(View.GONE);
                    max_restart_condition_l2_line.setVisibility(View.GONE);
                    max_restart_condition_l2_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag2 = false;
                } else if (buttonView.getId() == min_pressure_threshold_l2_checkbox.getId()) {
                    min_pressure_threshold_l2_value_layout.setVisibility(View.GONE);

                    min_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
                    min_overshoot_tolerance_l2_title.setVisibility(View.GONE);
                    min_restart_condition_l2_line.setVisibility(View.GONE);
                    min_restart_condition_l2_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag3 = false;
                } else if (buttonView.getId() == inversion_pressure_l3_checkbox.getId()) {
                    flag1 = false;
                } else if (buttonView.getId() == max_pressure_threshold_l3_checkbox.getId()) {
                    max_pressure_threshold_l3_value_layout.setVisibility(View.GONE);

                    max_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_l3_title.setVisibility(View.GONE);
                    max_restart_condition_l3_line.setVisibility(View.GONE);
                    max_restart_condition_l3_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag2 = false;
                } else if (buttonView.getId() == min_pressure_threshold_l3_checkbox.getId()) {
                    min_pressure_threshold_l3_value_layout.setVisibility(View.GONE);

                    min_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
                    min_overshoot_tolerance_l3_title.setVisibility(View.GONE);
                    min_restart_condition_l3_line.setVisibility(View.GONE);
                    min_restart_condition_l3_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag3 = false;
                } else if (buttonView.getId() == inversion_flow_checkbox.getId()) {
                    flag1 = false;
                } else if (buttonView.getId() == max_flow_threshold_checkbox.getId()) {
                    max_flow_threshold_value_layout.setVisibility(View.GONE);

                    max_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_flow_title.setVisibility(View.GONE);
                    max_restart_condition_flow_line.setVisibility(View.GONE);
                    max_restart_condition_flow_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag2 = false;
                } else if (buttonView.getId() == min_flow_threshold_checkbox.getId()) {
                    min_flow_threshold_value_layout.setVisibility(View.GONE);

                    min_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
                    min_overshoot_tolerance_flow_title.setVisibility(View.GONE);
                    min_restart_condition_flow_line.setVisibility(View.GONE);
                    min_restart_condition_flow_layout.setVisibility(View.GONE);
                    flag1 = flag4;
                    flag3 = false;
                } else {
                    flag1 = flag4;
                }
            }
            // Packs the flags as bit 2 = flag1, bit 1 = flag2, bit 0 = flag3. For example, flag1
            // true, flag2 false and flag3 true give (1<<1|0)<<1|1 = 0b101 = 5. Only bits 0 to 2
            // are written, so any higher bits in the stored value are cleared on every change.
            deviceSettings.setConstantEvoSettings(((byte) (flag1 ? 1 : 0) << 1 | (byte) (flag2 ? 1 : 0)) << 1 | (byte) (flag3 ? 1 : 0));
        }

    };

    // Clamps the static head to the pump's lift range (and at least 1) and stores it when the field loses focus.
    View.OnFocusChangeListener StaticHeadOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Validation and storing happen only when the field loses focus, not while typing.
            if (!hasFocus) {
                try {
                    // Fallback range used when no pump database is available. Static head then
                    // ends up between 1 and 10.
                    int maxLift = 10;
                    int minLift = 0;
                    if (pumpDatabase != null) {
                        maxLift = pumpDatabase.getMaxLift();
                        minLift = pumpDatabase.getMinLift();
                    }
                    Log.i(TAG, "onFocusChange: maxLift >> " + maxLift);
                    Log.i(TAG, "onFocusChange: minLift >> " + minLift);
                    // An empty field is refilled with the stored TDH, so the parse below does not
                    // fail on "".
                    if (staticHeadEditText.getText().length() <= 0) {
                        staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // Each check re-parses the text because an earlier step may have rewritten it.
                    // The converted value is compared with maxLift and minLift, and the clamped
                    // text is built from those same numbers through outputString. The order is
                    // max, then min, then the 1.0 floor, so a later step wins when limits overlap.
                    // For example, with maxLift 10 and minLift 0, 15 becomes 10 and 0.5 becomes
                    // 1.0. If minLift were above maxLift, minLift would win.
                    if (output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > maxLift) {
                        staticHeadEditText.setText(output.outputString((double) maxLift, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < minLift) {
                        staticHeadEditText.setText(output.outputString((double) minLift, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // Checked last, so the value is never below 1.0, even when maxLift is below 1.
                    if (output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1.0) {
                        staticHeadEditText.setText(output.outputString(1.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // Parsed once more from the final text so the stored value matches what the
                    // field now shows.
                    double tdhValue = output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);

                    Log.i(TAG, "onFocusChange: tdhValue >> " + tdhValue);

                    // Reached only when every parse and conversion succeeded. A value clamped
                    // halfway is never stored.
                    deviceSettings.setTDHValue(tdhValue);
                } catch (Exception e) {
                    // Any exception, including text that Double.parseDouble rejects, puts the
                    // stored TDH back in the field and leaves deviceSettings unchanged.
                    staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }
        }
    };
}
