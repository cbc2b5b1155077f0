package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private static final String TAG = PumpFeaturesPSK2A.class.getSimpleName();
    private Output output;
    /**
     * Set to 1 by loadControlByWlm when no input has a WLM flag.
     */
    private int levelMsg = 0; //0: OK for level
    /**
     * Source code used for the combined inputs. It starts at 3 and is replaced when
     * loadControlByWlm reads a stored combined source.
     */
    private int combinationSourceType = 3;
    /**
     * Upper clamp for pressure limits, compared after convertValue.
     */
    private double maxPressureInput = 655.35;

    private DeviceSettings deviceSettings;

    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;
    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_pressure_l3_hint_layout;
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;
    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;
    private LinearLayout level_input_source_layout;
    private LinearLayout level_l1_on_off_hint_layout;
    private LinearLayout level_l2_on_off_hint_layout;
    private LinearLayout level_l3_on_off_hint_layout;
    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l2_2_layout;
    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l3_2_layout;
    private LinearLayout pressure_control_delay_l1_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout pressure_control_delay_l3_layout;
    private LinearLayout pressure_l1_on_off_hint_layout;
    private LinearLayout pressure_l2_on_off_hint_layout;
    private LinearLayout pressure_l3_on_off_hint_layout;
    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l2_2_layout;
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;

    private CheckBox pressure_input_source_1;
    private CheckBox pressure_input_source_2;
    private CheckBox pressure_input_source_combine;
    private CheckBox level_checkbox;
    private ImageView help_level_input_source_1;
    private ImageView help_level_input_source_2;
    private ImageView help_level_input_source_combine;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;

    /**
     * Undoes a pressure input selection for one checkbox. It unchecks the box, hides its detail
     * layouts, and releases any settings that point at this input.
     */
    private void resetPressureControl(int id) {
        int pInputSource = 0;
        if (id == R.id.pressure_input_source_1) {
            pInputSource = Global.source.INPUT_1.ordinal();
            pressure_input_source_1.setChecked(false);
            pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);
            constant_pressure_l1_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l1_layout.setVisibility(View.GONE);

            // Level control also uses PressureControl1Source. While the WLM flag for this input is
            // set, the source belongs to level control and is kept, so it is cleared only when
            // pressure control owns it.
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
        } else if (id == R.id.pressure_input_source_2) {
            pInputSource = Global.source.INPUT_2.ordinal();
            pressure_input_source_2.setChecked(false);
            pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l2_1_layout.setVisibility(View.GONE);
            pressure_limit_l2_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l2_layout.setVisibility(View.GONE);
            constant_pressure_l2_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l2_layout.setVisibility(View.GONE);

            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
        } else if (id == R.id.pressure_input_source_combine) {
            // The combined input has no fixed ordinal; it uses the current combination code.
            pInputSource = combinationSourceType;
            pressure_input_source_combine.setChecked(false);
            // Drops the combination suffix that loadControlByWlm appends to the label.
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
            pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l3_layout.setVisibility(View.GONE);
            constant_pressure_l3_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l3_layout.setVisibility(View.GONE);

            // The combined source is cleared only when neither WLM flag is set, since either one
            // lets level control hold it.
            if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
        }

        // The constant value is cleared only if it reads from this input and is a pressure-based
        // setting; other constant settings on the same input stay. An unmatched id leaves
        // pInputSource at 0 and only this check runs.
        if (deviceSettings.getConstantValueSource() == pInputSource && (
            deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
            deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()
        )) {
            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
        }
    }


    /**
     * Validates the first pressure limit and stores it, then keeps the second limit in order with
     * it. An empty field falls back to the stored Value1.
     */
    private void pressureLimit1ClickSubListener(final EditText editText, final EditText editText1, final TextView textView1, final TextView textView) {
        if (editText.getText().length() <= 0) {
            editText.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        // Bounds are compared after convertValue, so 0.1 and maxPressureInput apply to the
        // converted value, not the text as typed.
        if (output.convertValue(Double.parseDouble(editText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            editText.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if (output.convertValue(Double.parseDouble(editText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            editText.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(editText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

        // Both dependent texts are reset to a zero display whenever a limit changes.
        textView1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true)); //reset default level text
        textView.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true)); //reset default level text
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // When the two limits are in the wrong order for the mode, Value2 is rebuilt from
                // Value1. In switch mode Value2 must not exceed Value1, so it becomes Value1 minus
                // a gap of at least 0.5 or 20% of Value1, clamped to 0..maxPressureInput. For
                // example, Value1 10 gives a gap of max(0.5, 2) = 2, so Value2 is 8; Value1 1
                // gives a gap of 0.5, so Value2 is 0.5.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                editText1.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Outside switch mode Value2 must not be below Value1, so the gap is added
                // instead. For example, Value1 10 gives 12, Value1 1 gives 1.5, and Value1 600
                // gives 720, clamped to maxPressureInput.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                editText1.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
    }

    /**
     * Same validation as for the first limit, applied to Value2. An empty field falls back to the
     * stored Value2.
     */
    private void pressureLimit2ClickSubListener(final EditText editText, final TextView textView1, final TextView textView) {
        if (editText.getText().length() <= 0) {
            editText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if (output.convertValue(Double.parseDouble(editText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            editText.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if (output.convertValue(Double.parseDouble(editText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            editText.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(editText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

        textView1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true)); //reset default level text
        textView.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true)); //reset default level text
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // Value1 is never changed here. If the new Value2 breaks the ordering, the user's
            // entry is replaced by one derived from Value1 and shown back in the same field.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                editText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                editText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
    }

    /**
     * Rebuilds the level-control section from the WLM flags. Input 1 needs WLMFlag, input 2 needs
     * WLMFlag2, and the combined input needs both. A stored active source is re-shown only if its
     * flags still allow it.
     */
    private void loadControlByWlm() {
        // Start with everything unclickable; the flags below re-enable only what they allow.
        level_input_source_1.setClickable(false);
        level_input_source_2.setClickable(false);
        level_input_source_combine.setClickable(false);
        level_checkbox.setClickable(false);
        boolean allowNextListenerBody = false;

        if (deviceSettings.isPressureWLMFlag()) {
            level_input_source_1.setClickable(true);
            allowNextListenerBody = true;
        }

        if (deviceSettings.isPressureWLMFlag2()) {
            level_input_source_2.setClickable(true);
            allowNextListenerBody = true;
        }

        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
            level_input_source_combine.setClickable(true);
            allowNextListenerBody = true;
        }

        boolean isLevelActive = false;
        if (allowNextListenerBody) {
            level_checkbox.setClickable(true);
            if (deviceSettings.isPressureInputControl1Flag()) {
                try {
                    // values()[i].ordinal() is i, so this is a range check. A stored index outside
                    // the enum throws, gets logged, and leaves level control shown as inactive.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal()) {
                        case 1: // INPUT_1
                            if (deviceSettings.isPressureWLMFlag()) {
                                isLevelActive = true;
                                level_input_source_1.setChecked(true);
                                level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                                level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                                level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                                level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2: // INPUT_2
                            if (deviceSettings.isPressureWLMFlag2()) {
                                isLevelActive = true;
                                level_input_source_2.setChecked(true);
                                level_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                                level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                                level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                                level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 3: case 4: case 5: // combination sources
                            if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                                isLevelActive = true;
                                level_input_source_combine.setChecked(true);
                                // The combination type is adopted from the device, so later
                                // selection and reset of the combined box use the same source code
                                // (3 to 5).
                                combinationSourceType = deviceSettings.getPressureControl1Source();
                                level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                level_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                                level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                                level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                                level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
        // Check listeners are attached only after the restored checked states above, so restoring
        // does not go through them unless an earlier call already attached them. Disabled boxes
        // get no listener here.
        if (deviceSettings.isPressureWLMFlag()) {
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }
        if (deviceSettings.isPressureWLMFlag2()) {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }
        if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);

        }
        if (isLevelActive) {
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            levelMsg = 0;
            level_checkbox.setChecked(true);
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);
            level_input_source_layout.setVisibility(View.GONE);
            // levelMsg becomes 1 only when no input has its WLM flag. If some input is usable but
            // level control is inactive, the checkbox stays enabled and levelMsg keeps its value.
            if (!allowNextListenerBody) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                levelMsg = 1;
            }
        }
        // This is attached after setChecked above for the same reason: the restored state should
        // not act as a user change.
        level_checkbox.setOnCheckedChangeListener(levelCheckboxOnCheckedChangeListener);
    }

    /**
     * Asks which level control type to use for the checkbox with this id. Choosing on/off claims
     * the single control slot for that input.
     */
    private void levelControlTypeSelection(final int id) {
        final String[] items = new String[]{getString(R.string.feature_level_on_off)};

        AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPSK2A.this);
        builder.setTitle(getString(R.string.feature_help_hint20));
        builder.setItems(items, (dialog, item) -> {
            // The list has one entry, so item 0 is the only choice that enables level control.
            if (item != 0) {
                resetLevelControl(id);
            } else {
                // Only one level control slot exists. If it is already taken, this selection is
                // undone and a hint is shown instead of overwriting the other source.
                if (deviceSettings.isPressureInputControl1Flag()) {
                    resetLevelControl(id);
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, (getString(R.string.feature_help_hint19)), Toast.LENGTH_SHORT);
                } else {
                    // The flag and source are set together, so loadControlByWlm can restore this
                    // choice later.
                    deviceSettings.setPressureInputControl1Flag(true);
                    if (id == R.id.level_input_source_1) {
                        deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                        level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                        level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                    } else if (id == R.id.level_input_source_2) {
                        deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
                        level_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                        level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                    } else if (id == R.id.level_input_source_combine) {
                        deviceSettings.setPressureControl1Source(combinationSourceType);
                        level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                        level_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                        level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Dismissing without a choice goes through resetLevelControl, the same as the non-zero
        // branch.
        builder.setOnCancelListener(dialog -> resetLevelControl(id));

        builder.show();
    }
}
