package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Extensions;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.Objects;

/**
 * Activity for editing the feature settings held in deviceSettings: pressure and level control,
 * constant pressure and flow, water amount, binary outputs, sun switch and static head. Every
 * change is written to deviceSettings straight away, and the save button runs saveSystem only
 * after the level validity checks pass.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private static final String TAG;
    private LinearLayout Act_Irr_1_value_layout;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;
    private LinearLayout amount_layout;
    /**
     * These four flags mirror the binary output boxes. checkBinaryOutputSettings() reads them, so
     * each must be updated before that call.
     */
    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputTankFull;
    private ImageView binary_output_arrow;
    private ImageView binary_output_line;
    private LinearLayout binary_output_overview;
    private CheckBox constant_flow_checkbox;
    private LinearLayout constant_flow_layout;
    private CheckBox constant_pressure_l1_checkbox;
    private CheckBox constant_pressure_l2_checkbox;
    private CheckBox constant_pressure_l3_checkbox;
    private DeviceSettings deviceSettings;
    /**
     * Replaced with originalExtras when the connection is lost, before the controls are reloaded.
     */
    private Bundle extras;
    private EditText flow_Kp_value;
    private EditText flow_set_point_value;
    private ImageView help_constant_flow_control;
    private ImageView help_daily_amount_control;
    private CheckBox inversion_flow_checkbox;
    private CheckBox inversion_pressure_l1_checkbox;
    private CheckBox inversion_pressure_l2_checkbox;
    private CheckBox inversion_pressure_l3_checkbox;
    private EditText irrLimitEt;
    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private LinearLayout level_input_source_layout;
    private Button level_limit_l1_1_button;
    private LinearLayout level_limit_l1_1_layout;
    private TextView level_limit_l1_1_unit;
    private EditText level_limit_l1_1_value;
    private Button level_limit_l1_2_button;
    private LinearLayout level_limit_l1_2_layout;
    private TextView level_limit_l1_2_unit;
    private EditText level_limit_l1_2_value;
    private Button level_limit_l2_1_button;
    private LinearLayout level_limit_l2_1_layout;
    private TextView level_limit_l2_1_unit;
    private EditText level_limit_l2_1_value;
    private Button level_limit_l2_2_button;
    private LinearLayout level_limit_l2_2_layout;
    private TextView level_limit_l2_2_unit;
    private EditText level_limit_l2_2_value;
    private Button level_limit_l3_1_button;
    private LinearLayout level_limit_l3_1_layout;
    private TextView level_limit_l3_1_unit;
    private EditText level_limit_l3_1_value;
    private Button level_limit_l3_2_button;
    private LinearLayout level_limit_l3_2_layout;
    private TextView level_limit_l3_2_unit;
    private EditText level_limit_l3_2_value;
    private CheckBox max_flow_threshold_checkbox;
    private EditText max_flow_threshold_value;
    private LinearLayout max_flow_threshold_value_layout;
    private LinearLayout max_overshoot_tolerance_flow_layout;
    private LinearLayout max_overshoot_tolerance_flow_title;
    private LinearLayout max_overshoot_tolerance_l1_layout;
    private LinearLayout max_overshoot_tolerance_l1_title;
    private LinearLayout max_overshoot_tolerance_l2_layout;
    private LinearLayout max_overshoot_tolerance_l2_title;
    private LinearLayout max_overshoot_tolerance_l3_layout;
    private LinearLayout max_overshoot_tolerance_l3_title;
    private CheckBox max_pressure_threshold_l1_checkbox;
    private EditText max_pressure_threshold_l1_value;
    private LinearLayout max_pressure_threshold_l1_value_layout;
    private CheckBox max_pressure_threshold_l2_checkbox;
    private EditText max_pressure_threshold_l2_value;
    private LinearLayout max_pressure_threshold_l2_value_layout;
    private CheckBox max_pressure_threshold_l3_checkbox;
    private EditText max_pressure_threshold_l3_value;
    private LinearLayout max_pressure_threshold_l3_value_layout;
    private LinearLayout max_restart_condition_flow_layout;
    private LinearLayout max_restart_condition_flow_line;
    private LinearLayout max_restart_condition_l1_layout;
    private LinearLayout max_restart_condition_l1_line;
    private LinearLayout max_restart_condition_l2_layout;
    private LinearLayout max_restart_condition_l2_line;
    private LinearLayout max_restart_condition_l3_layout;
    private LinearLayout max_restart_condition_l3_line;
    private CheckBox min_flow_threshold_checkbox;
    private EditText min_flow_threshold_value;
    private LinearLayout min_flow_threshold_value_layout;
    private LinearLayout min_overshoot_tolerance_flow_layout;
    private LinearLayout min_overshoot_tolerance_flow_title;
    private LinearLayout min_overshoot_tolerance_l1_layout;
    private LinearLayout min_overshoot_tolerance_l1_title;
    private EditText min_pressure_threshold_l1_value;

    /**
     * Every listener is created here, before any view is bound. They read the view fields only
     * when called, so they must be attached only after those fields are assigned.
     */
    public NewPumpFeaturesPS2() {
        // These caps match the literal limits used by the listeners: 655.35 for pressure and
        // 6553.5 for level and flow.
        maxPressureInput = 655.35;
        maxLevelInput = 6553.5;
        isUsUnit = false;
        // The level validity flags start true, so saving is allowed until an absolute-level
        // minimum check fails.
        isWlms25level11LimitValid = true;
        isWlms25level12LimitValid = true;
        isWlms25level21LimitValid = true;
        isWlms25level22LimitValid = true;

        // Handles the three pressure source boxes (input 1, input 2 and their combination). It
        // reacts only to taps and keeps the single and combined sources exclusive. Ticking the
        // combination opens a choice of how the two inputs are combined.
        pressureSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls made from code are ignored here. Only a real tap on the box,
                // which leaves the button pressed, gets past this check. Callers that uncheck
                // source boxes in code must therefore run resetPressureControl themselves.
                if (!buttonView.isPressed()) {
                    return;
                }

                int viewId = buttonView.getId();

                // A single input and the combined input cannot both stay active. Choosing input 1
                // or 2 resets the combined source if it is checked, and choosing the combined
                // source resets both singles. This runs on uncheck as well as on check.
                if (viewId == R.id.pressure_input_source_1) {
                    if (pressure_input_source_combine.isChecked()) {
                        resetPressureControl(R.id.pressure_input_source_combine);
                    }
                    pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                    constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
                } else if (viewId == R.id.pressure_input_source_2) {
                    if (pressure_input_source_combine.isChecked()) {
                        resetPressureControl(R.id.pressure_input_source_combine);
                    }

                    pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
                    constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
                } else if (viewId == R.id.pressure_input_source_combine) {
                    if (pressure_input_source_1.isChecked()) {
                        resetPressureControl(R.id.pressure_input_source_1);
                    }
                    if (pressure_input_source_2.isChecked()) {
                        resetPressureControl(R.id.pressure_input_source_2);
                    }
                    pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                    constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
                }

                if (isChecked) {
                    if (viewId == R.id.pressure_input_source_combine) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPS2.this);
                        builder.setTitle(getString(R.string.feature_help_hint24));
                        // Same index mapping as the level dialog. Index 1 is 2 minus 1, index 2 is
                        // 1 plus 2, and everything else is 1 minus 2. The choice changes only
                        // combinationSourceType and the checkbox label.
                        builder.setItems(combinationSource, (dialogInterface, which) -> {
                            if (which == 1) {
                                combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            } else if (which == 2) {
                                combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            } else {
                                combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                } else {
                    resetPressureControl(viewId);
                }
            }
        };

        // Dispatches a pressure control-type box to the select or deselect helper according to its
        // new state.
        pressureControlTypeOnCheckedChangeListener = (buttonView, isChecked) -> {
            if (isChecked) {
                selectPressureControlFunctions(buttonView.getId());
            } else {
                deselectPressureControlFunctions(buttonView.getId());
            }
        };

        // Shows or hides the pressure source choices. On uncheck it clears every
        // pressure-controlled source, flag and constant-pressure setting, then resets all three
        // source rows.
        controlPumpByPressureOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pressure_input_source_layout.setVisibility(View.VISIBLE);
                } else {
                    pressure_input_source_layout.setVisibility(View.GONE);

                    // Channel 1 is cleared only when it is a plain pressure sensor, not a
                    // water-level (WLM) or absolute-level sensor, so a level setup on the same
                    // input survives. Sources other than input 1 and the three combinations are
                    // kept.
                    if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag()) {
                        // getPressureControl1Source() must be a valid ordinal of Global.source.
                        // Any other value makes values()[...] throw
                        // ArrayIndexOutOfBoundsException.
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            case INPUT_1:
                            case INPUT_2_MINUS_1:
                            case INPUT_1_MINUS_2:
                            case INPUT_1_PLUS_2:
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setPressureInputControl1Flag(false);
                                break;
                            default:
                                break;
                        }

                        // Constant-pressure mode is turned off only when it is the active constant
                        // setting. A constant-flow setting is left as it is.
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        }
                    }

                    if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2() && !deviceSettings.isAbsoluteLevelSensor2Flag()) {
                        deviceSettings.setPressureInputControl2Flag(false);

                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        }
                    }

                    // These setChecked calls come from code, so the source listener returns early
                    // at its isPressed check. That is why the three resetPressureControl calls
                    // below are made explicitly.
                    pressure_input_source_1.setChecked(false);
                    pressure_input_source_2.setChecked(false);
                    pressure_input_source_combine.setChecked(false);

                    pressure_l1_on_off_checkbox.setChecked(false);
                    constant_pressure_l1_checkbox.setChecked(false);
                    pressure_l2_on_off_checkbox.setChecked(false);
                    constant_pressure_l2_checkbox.setChecked(false);
                    pressure_l3_on_off_checkbox.setChecked(false);
                    constant_pressure_l3_checkbox.setChecked(false);

                    resetPressureControl(R.id.pressure_input_source_1);
                    resetPressureControl(R.id.pressure_input_source_2);
                    resetPressureControl(R.id.pressure_input_source_combine);
                }
            }
        };

        // Validates the first limit of each pressure row when the field loses focus. It clamps and
        // stores the value and keeps the second limit on the correct side of it.
        pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int viewId = v.getId();
                    try {
                        if (viewId == pressure_limit_l1_1_value.getId()) {
                            // An emptied field is refilled with the currently stored first limit,
                            // so that parseDouble below has text to work on. Clearing the field
                            // therefore keeps the old value instead of storing zero.
                            if (pressure_limit_l1_1_value.getText().length() <= 0) {
                                pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            // The typed text is converted with convertValue before the comparison,
                            // so the 0.1 and 655.35 limits apply to the stored value, not to the
                            // displayed number. A replacement is written back through
                            // outputString, which keeps the field in display units. The min check
                            // runs before the max check, and each one reparses the text.
                            if (output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                                pressure_limit_l1_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > 655.35) {
                                pressure_limit_l1_1_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                            pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    // In switch mode the second limit must not sit above the
                                    // first. When it does, it is pulled to value1 minus max(0.5,
                                    // 20 % of value1), clamped to the range 0 to 655.35. For
                                    // example, value1 = 10 gives an offset of max(0.5, 2.0) = 2.0,
                                    // so value2 becomes 8.0. Value1 = 1.0 gives an offset of 0.5,
                                    // so value2 becomes 0.5. Value1 = 0.2 would give -0.3, which
                                    // the clamp raises to 0.0.
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true));
                                    pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    // Outside switch mode the order is reversed: the second limit
                                    // must not sit below the first. It is pushed to value1 plus
                                    // max(0.5, 20 % of value1). For example, value1 = 10 gives
                                    // 12.0, and value1 = 600 gives 720, which is capped to 655.35.
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true));
                                    pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                            }
                        } else if (viewId == pressure_limit_l2_1_value.getId()) {
                            if (pressure_limit_l2_1_value.getText().length() <= 0) {
                                pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            if (output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                                pressure_limit_l2_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > 655.35) {
                                pressure_limit_l2_1_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            deviceSettings.setPressureInputControl2Value1(output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                            pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                            if (deviceSettings.isPressureSwitchControl2Flag()) {
                                if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                    deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true));
                                    pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                    deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true));
                                    pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                            }
                        } else if (viewId == pressure_limit_l3_1_value.getId()) {
                            if (pressure_limit_l3_1_value.getText().length() <= 0) {
                                // The l3 rows belong to the combined sensor source. They read and
                                // write the channel-1 values (PressureInputControl1Value1/2) and
                                // the channel-1 switch flag, not a third set. Editing l3 therefore
                                // changes what the l1 rows hold.
                                pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            if (output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                                pressure_limit_l3_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > 655.35) {
                                pressure_limit_l3_1_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            // The value is clamped in stored units to the range 0.1 to 655.35,
                            // then written into the channel-1 slot that the l1 row also uses. The
                            // hysteresis check below then keeps value2 on the correct side of it.
                            deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                            pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true));
                                    pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true));
                                    pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (viewId == pressure_limit_l1_1_value.getId()) {
                            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == pressure_limit_l2_1_value.getId()) {
                            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == pressure_limit_l3_1_value.getId()) {
                            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }
        };

        // Validates the second limit of each pressure row when the field loses focus, using the
        // same clamp and order rules as the first limit.
        pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int viewId = v.getId();

                    try {
                        // This handles the second limit of each row. The typed value is stored
                        // first. If it violates the order set by the switch flag, it is then
                        // overwritten by the value derived from the first limit, so a user's entry
                        // can be replaced straight after being stored.
                        if (viewId == pressure_limit_l1_2_value.getId()) {
                            if (pressure_limit_l1_2_value.getText().length() <= 0) {
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                                pressure_limit_l1_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > 655.35) {
                                pressure_limit_l1_2_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            // Both unit labels of the row are refreshed whenever either of its
                            // values is stored. outputString(0.0, ..., false, true) is used here
                            // only for its unit text.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                            pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true));
                                    pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true));
                                    pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                            }
                        } else if (viewId == pressure_limit_l2_2_value.getId()) {
                            if (pressure_limit_l2_2_value.getText().length() <= 0) {
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                                pressure_limit_l2_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > 655.35) {
                                pressure_limit_l2_2_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                            pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                            if (deviceSettings.isPressureSwitchControl2Flag()) {
                                if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                    deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true));
                                    pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                    deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true));
                                    pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                            }
                        } else if (viewId == pressure_limit_l3_2_value.getId()) {
                            if (pressure_limit_l3_2_value.getText().length() <= 0) {
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                                pressure_limit_l3_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > 655.35) {
                                pressure_limit_l3_2_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                            pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true));
                                    pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true));
                                    pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (viewId == pressure_limit_l1_2_value.getId()) {
                            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == pressure_limit_l2_2_value.getId()) {
                            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == pressure_limit_l3_2_value.getId()) {
                            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }
        };

        // Handles the above/below buttons of the pressure limits by flipping the matching
        // channel's switch flag.
        pressureLimitClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                // The switch flag fixes the order of the two limits of channel 1. When the flag is
                // true, the first limit is labelled "above" and the second "below", and value1 >=
                // value2 is kept. When it is false, the labels swap and value1 <= value2 is kept.
                // A click on any limit button flips the flag. The labels are rewritten first, and
                // the second limit is moved to the other side of the first when the old order
                // would break the new rule.
                if (deviceSettings.isPressureSwitchControl1Flag()) {
                    if (viewId == pressure_limit_l1_1_button.getId() || viewId == pressure_limit_l1_2_button.getId()) {
                        pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                        pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                    } else if (viewId == pressure_limit_l3_1_button.getId() || viewId == pressure_limit_l3_2_button.getId()) {
                        pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                        pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                    }

                    // The flag is still true here, but it is about to become false. The new rule
                    // is value2 >= value1, so a second limit below the first is replaced by first
                    // + max(0.5, 20 % of first), using the first value as typed. If either text
                    // does not parse, the second limit falls back to 0.0 in both the field and
                    // deviceSettings.
                    if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                        if (viewId == pressure_limit_l1_1_button.getId() || viewId == pressure_limit_l1_2_button.getId()) {
                            try {
                                pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            } catch (NumberFormatException e) {
                                pressure_limit_l1_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl1Value2(0d);
                            }
                        } else if (viewId == pressure_limit_l3_1_button.getId() || viewId == pressure_limit_l3_2_button.getId()) {
                            try {
                                pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            } catch (NumberFormatException e) {
                                pressure_limit_l3_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl1Value2(0d);
                            }
                        }
                    }

                    // The l1 and l3 buttons both flip the channel-1 flag, because the
                    // combined-source rows edit the same channel-1 limits. A click on an l2 button
                    // passes through this block without touching the channel-1 flag, since every
                    // step here checks the view id.
                    if (viewId == pressure_limit_l1_1_button.getId() || viewId == pressure_limit_l1_2_button.getId() || viewId == pressure_limit_l3_1_button.getId() || viewId == pressure_limit_l3_2_button.getId()) {
                        deviceSettings.setPressureSwitchControl1Flag(false);
                    }
                } else {
                    if (viewId == pressure_limit_l1_1_button.getId() || viewId == pressure_limit_l1_2_button.getId()) {
                        pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                        pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                    } else if (viewId == pressure_limit_l3_1_button.getId() || viewId == pressure_limit_l3_2_button.getId()) {
                        pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                        pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                    }

                    // The mirror case of the one above. The flag is about to become true, so the
                    // new rule is value2 <= value1. A second limit above the first is replaced by
                    // first - max(0.5, 20 % of first), clamped at 0.0.
                    if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                        if (viewId == pressure_limit_l1_1_button.getId() || viewId == pressure_limit_l1_2_button.getId()) {
                            try {
                                pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            } catch (NumberFormatException e) {
                                pressure_limit_l1_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl1Value2(0d);
                            }
                        } else if (viewId == pressure_limit_l3_1_button.getId() || viewId == pressure_limit_l3_2_button.getId()) {
                            try {
                                pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            } catch (NumberFormatException e) {
                                pressure_limit_l3_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl1Value2(0d);
                            }
                        }
                    }

                    if (viewId == pressure_limit_l1_1_button.getId() || viewId == pressure_limit_l1_2_button.getId() || viewId == pressure_limit_l3_1_button.getId() || viewId == pressure_limit_l3_2_button.getId()) {
                        deviceSettings.setPressureSwitchControl1Flag(true);
                    }
                }

                // Channel 2 has its own flag and only l2 buttons. The same click runs through both
                // blocks. Only the block whose buttons match the view id changes labels, values or
                // the flag.
                if (deviceSettings.isPressureSwitchControl2Flag()) {
                    if (viewId == pressure_limit_l2_1_button.getId() || viewId == pressure_limit_l2_2_button.getId()) {
                        pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                        pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                    }

                    if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                        if (viewId == pressure_limit_l2_1_button.getId() || viewId == pressure_limit_l2_2_button.getId()) {
                            try {
                                pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            } catch (NumberFormatException e) {
                                pressure_limit_l2_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl2Value2(0d);
                            }
                        }
                    }

                    if (viewId == pressure_limit_l2_1_button.getId() || viewId == pressure_limit_l2_2_button.getId()) {
                        deviceSettings.setPressureSwitchControl2Flag(false);
                    }
                } else {
                    if (viewId == pressure_limit_l2_1_button.getId() || viewId == pressure_limit_l2_2_button.getId()) {
                        pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                        pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                    }

                    if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                        if (viewId == pressure_limit_l2_1_button.getId() || viewId == pressure_limit_l2_2_button.getId()) {
                            try {
                                pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0.0), 655.35), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            } catch (NumberFormatException e) {
                                pressure_limit_l2_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl2Value2(0d);
                            }
                        }
                    }

                    if (viewId == pressure_limit_l2_1_button.getId() || viewId == pressure_limit_l2_2_button.getId()) {
                        deviceSettings.setPressureSwitchControl2Flag(true);
                    }
                }
            }
        };

        // Validates the set point of the active constant-control row and realigns its min and max
        // thresholds around it.
        setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int viewId = v.getId();

                    try {
                        if (viewId == pressure_set_point_l1_value.getId()) {
                            if (pressure_set_point_l1_value.getText().length() <= 0) {
                                pressure_set_point_l1_value.setText(String.valueOf(0.0));
                            }

                            // Only an upper bound applies here: 655.35 for pressure and 6553.5 for
                            // flow. An empty field becomes 0.0.
                            if (output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > 655.35) {
                                pressure_set_point_l1_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            // The three pressure set-point rows and the flow row all write the
                            // same ConstantSetPointValue, and likewise share one min and one max
                            // stop value. Whichever row was edited last holds the setting.
                            deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                            // An enabled max threshold must stay above the set point. If it is
                            // not, it becomes 1.2 × the set point. For example, a set point of 5.0
                            // gives 6.0, while a set point of 0 gives 0, which is not above it.
                            if (max_pressure_threshold_l1_checkbox.isChecked()) {
                                if (output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                    max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                                deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            }
                            // An enabled min threshold must stay below the set point. If it is
                            // not, it becomes 0.8 × the set point. For example, a set point of 5.0
                            // gives 4.0.
                            if (min_pressure_threshold_l1_checkbox.isChecked()) {
                                if (output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                    min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                                deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            }
                        } else if (viewId == pressure_set_point_l2_value.getId()) {
                            if (pressure_set_point_l2_value.getText().length() <= 0) {
                                pressure_set_point_l2_value.setText(String.valueOf(0.0));
                            }

                            if (output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > 655.35) {
                                pressure_set_point_l2_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                            if (max_pressure_threshold_l2_checkbox.isChecked()) {
                                if (output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                    max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                                deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            }
                            if (min_pressure_threshold_l2_checkbox.isChecked()) {
                                if (output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                    min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                                deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            }
                        } else if (viewId == pressure_set_point_l3_value.getId()) {
                            if (pressure_set_point_l3_value.getText().length() <= 0) {
                                pressure_set_point_l3_value.setText(String.valueOf(0.0));
                            }

                            if (output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > 655.35) {
                                pressure_set_point_l3_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                            if (max_pressure_threshold_l3_checkbox.isChecked()) {
                                if (output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                    max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                                deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            }
                            if (min_pressure_threshold_l3_checkbox.isChecked()) {
                                if (output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                    min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                                }
                                deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                            }
                        } else if (viewId == flow_set_point_value.getId()) {
                            if (flow_set_point_value.getText().length() <= 0) {
                                flow_set_point_value.setText(String.valueOf(0.0));
                            }

                            if (output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) > 6553.5) {
                                flow_set_point_value.setText(output.outputString(6553.5, Output.ValueType.FLOW_RATE_PRECISE, true, false));
                            }

                            deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));

                            if (max_flow_threshold_checkbox.isChecked()) {
                                if (output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                    max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.FLOW_RATE_PRECISE, true, false));
                                }
                                deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                            }
                            if (min_flow_threshold_checkbox.isChecked()) {
                                if (output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                    min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.FLOW_RATE_PRECISE, true, false));
                                }
                                deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                            }
                        }
                    } catch (Exception e) {
                        if (viewId == pressure_set_point_l1_value.getId()) {
                            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == pressure_set_point_l2_value.getId()) {
                            pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == pressure_set_point_l3_value.getId()) {
                            pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == flow_set_point_value.getId()) {
                            flow_set_point_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        }
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }
        };

        // Validates the min and max stop thresholds against the shared set point.
        stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int viewId = v.getId();

                    try {
                        if (viewId == min_pressure_threshold_l1_value.getId()) {
                            if (min_pressure_threshold_l1_value.getText().length() <= 0) {
                                min_pressure_threshold_l1_value.setText(String.valueOf(0.0));
                            }

                            // A min stop value at or above the stored set point becomes 0.8 × that
                            // set point. The comparison uses whichever row last stored the set
                            // point.
                            if (output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } else if (viewId == min_pressure_threshold_l2_value.getId()) {
                            if (min_pressure_threshold_l2_value.getText().length() <= 0) {
                                min_pressure_threshold_l2_value.setText(String.valueOf(0.0));
                            }

                            if (output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } else if (viewId == min_pressure_threshold_l3_value.getId()) {
                            if (min_pressure_threshold_l3_value.getText().length() <= 0) {
                                min_pressure_threshold_l3_value.setText(String.valueOf(0.0));
                            }

                            if (output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } else if (viewId == min_flow_threshold_value.getId()) {
                            if (min_flow_threshold_value.getText().length() <= 0) {
                                min_flow_threshold_value.setText(String.valueOf(0.0));
                            }

                            if (output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.FLOW_RATE_PRECISE, true, false));
                            }

                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                        }

                        // This chain is separate from the min chain above. Each field id matches
                        // only one branch in the two chains together.
                        if (viewId == max_pressure_threshold_l1_value.getId()) {
                            if (max_pressure_threshold_l1_value.getText().length() <= 0) {
                                max_pressure_threshold_l1_value.setText(String.valueOf(0.0));
                            }

                            // A max stop value at or below the stored set point becomes 1.2 × that
                            // set point. For example, with a set point of 3.0, an entry of 2.0
                            // becomes 3.6.
                            if (output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } else if (viewId == max_pressure_threshold_l2_value.getId()) {
                            if (max_pressure_threshold_l2_value.getText().length() <= 0) {
                                max_pressure_threshold_l2_value.setText(String.valueOf(0.0));
                            }

                            if (output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } else if (viewId == max_pressure_threshold_l3_value.getId()) {
                            if (max_pressure_threshold_l3_value.getText().length() <= 0) {
                                max_pressure_threshold_l3_value.setText(String.valueOf(0.0));
                            }

                            if (output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } else if (viewId == max_flow_threshold_value.getId()) {
                            if (max_flow_threshold_value.getText().length() <= 0) {
                                max_flow_threshold_value.setText(String.valueOf(0.0));
                            }

                            if (output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.FLOW_RATE_PRECISE, true, false));
                            }

                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                        }
                    } catch (Exception e) {
                        if (viewId == min_pressure_threshold_l1_value.getId()) {
                            min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == min_pressure_threshold_l2_value.getId()) {
                            min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == min_pressure_threshold_l3_value.getId()) {
                            min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == min_flow_threshold_value.getId()) {
                            min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        } else if (viewId == max_pressure_threshold_l1_value.getId()) {
                            max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == max_pressure_threshold_l2_value.getId()) {
                            max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == max_pressure_threshold_l3_value.getId()) {
                            max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == max_flow_threshold_value.getId()) {
                            max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        }
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }
        };

        // Stores the PID Kp value from whichever row's field had a focus change.
        setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int viewId = v.getId();

                // This runs on both gaining and losing focus. An empty field is set to 1.0 before
                // it is parsed. All four rows write the same PidKpValue.
                if (viewId == pressure_Kp_value_l1.getId()) {
                    if (pressure_Kp_value_l1.getText().length() <= 0) {
                        pressure_Kp_value_l1.setText(String.valueOf(1.0));
                    }

                    deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
                } else if (viewId == pressure_Kp_value_l2.getId()) {
                    if (pressure_Kp_value_l2.getText().length() <= 0) {
                        pressure_Kp_value_l2.setText(String.valueOf(1.0));
                    }

                    deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
                } else if (viewId == pressure_Kp_value_l3.getId()) {
                    if (pressure_Kp_value_l3.getText().length() <= 0) {
                        pressure_Kp_value_l3.setText(String.valueOf(1.0));
                    }

                    deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
                } else if (viewId == flow_Kp_value.getId()) {
                    if (flow_Kp_value.getText().length() <= 0) {
                        flow_Kp_value.setText(String.valueOf(1.0));
                    }

                    deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value.getText().toString()));
                }
            }
        };

        // Shows or hides the level source choices. On uncheck it clears level-controlled sources
        // and flags and resets all three level source rows.
        controlPumpByLevelOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    level_input_source_layout.setVisibility(View.VISIBLE);
                } else {
                    level_input_source_layout.setVisibility(View.GONE);

                    // The level counterpart of the pressure cleanup. It acts only when the channel
                    // is a WLM or absolute-level sensor, so pressure-controlled channels are left
                    // as they are. The same ordinal rule applies to getPressureControl1Source().
                    if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            case INPUT_1:
                            case INPUT_2_MINUS_1:
                            case INPUT_1_MINUS_2:
                            case INPUT_1_PLUS_2:
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setPressureInputControl1Flag(false);
                                break;
                            default:
                                break;
                        }
                    }

                    if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                        deviceSettings.setPressureInputControl2Flag(false);
                    }

                    // These unchecks come from code and are skipped by the level source listener's
                    // isPressed check. The three resetLevelControl calls below do the cleanup
                    // instead.
                    level_input_source_1.setChecked(false);
                    level_input_source_2.setChecked(false);
                    level_input_source_combine.setChecked(false);

                    resetLevelControl(R.id.level_input_source_1);
                    resetLevelControl(R.id.level_input_source_2);
                    resetLevelControl(R.id.level_input_source_combine);
                }
            }
        };

        // Handles the three level source boxes. Unlike the pressure version, it also writes the
        // channel flags and the channel-1 source to deviceSettings.
        levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user taps are handled. Programmatic setChecked on a level source box
                // changes neither deviceSettings nor the visible limit rows.
                if (!buttonView.isPressed()) {
                    return;
                }

                int viewId = buttonView.getId();

                if (isChecked) {
                    if (viewId == R.id.level_input_source_combine) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPS2.this);
                        builder.setTitle(getString(R.string.feature_help_hint24));
                        // The item index selects the combination: 1 gives INPUT_2_MINUS_1, 2 gives
                        // INPUT_1_PLUS_2, and any other index, including 0, gives INPUT_1_MINUS_2.
                        // The order of the combinationSource entries must match these indices. The
                        // dialog cannot be cancelled, so a choice is always made.
                        builder.setItems(combinationSource, (dialogInterface, which) -> {
                            if (which == 1) {
                                combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            } else if (which == 2) {
                                combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            } else {
                                combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                } else {
                    resetLevelControl(viewId);
                }

                // Checking a source turns the channel's control flag on and shows its limit and
                // delay rows. Input 1 and the combination both write the channel-1 source, so they
                // are mutually exclusive. Input 2 sets only the channel-2 flag.
                if (isChecked) {
                    if (viewId == R.id.level_input_source_1) {
                        if (level_input_source_combine.isChecked()) {
                            resetLevelControl(R.id.level_input_source_combine);
                        }
                        deviceSettings.setPressureInputControl1Flag(true);
                        deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                        level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                    } else if (viewId == R.id.level_input_source_2) {
                        if (level_input_source_combine.isChecked()) {
                            resetLevelControl(R.id.level_input_source_combine);
                        }
                        deviceSettings.setPressureInputControl2Flag(true);
                        level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                    } else if (viewId == R.id.level_input_source_combine) {
                        if (level_input_source_1.isChecked()) {
                            resetLevelControl(R.id.level_input_source_1);
                        }
                        if (level_input_source_2.isChecked()) {
                            resetLevelControl(R.id.level_input_source_2);
                        }

                        deviceSettings.setPressureInputControl1Flag(true);
                        // builder.show() does not wait for a choice. This line therefore stores
                        // whichever combinationSourceType the field held before the dialog opened.
                        // The dialog callback updates only the field and the button label.
                        deviceSettings.setPressureControl1Source(combinationSourceType);

                        level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());

                        level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    resetLevelControl(viewId);
                }
            }
        };

        // Validates the first limit of each level row, including the absolute-level minimum that
        // blocks saving.
        levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int viewId = v.getId();

                    try {
                        if (viewId == level_limit_l1_1_value.getId()) {
                            // With an absolute-level sensor, the first limit has a minimum: 0.5 in
                            // metric units or 1.64 in US units. The check compares the raw
                            // displayed text before any unit conversion. An empty field makes
                            // parseDouble throw, so control goes to the catch and the flag keeps
                            // its previous value.
                            if (deviceSettings.isAbsoluteLevelSensor1Flag()) {
                                if (!isUsUnit) {
                                    if (Double.parseDouble(level_limit_l1_1_value.getText().toString()) < 0.5) {
                                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message1);
                                        // The error dialog does not stop the value from being
                                        // stored by the lines below. Only the validity flag is
                                        // cleared, and it blocks saveSystem in the save handler
                                        // until a later focus loss sets it back to true.
                                        isWlms25level11LimitValid = false;
                                    } else {
                                        isWlms25level11LimitValid = true;
                                    }
                                } else {
                                    if (Double.parseDouble(level_limit_l1_1_value.getText().toString()) < 1.64) {
                                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message2);
                                        isWlms25level11LimitValid = false;
                                    } else {
                                        isWlms25level11LimitValid = true;
                                    }
                                }
                            }

                            if (level_limit_l1_1_value.getText().length() <= 0) {
                                level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                            }

                            // Level limits are clamped in stored units to the range 0.1 to 6553.5,
                            // which matches maxLevelInput. The pressure fields stop at 655.35
                            // instead.
                            if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                                level_limit_l1_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 6553.5) {
                                level_limit_l1_1_value.setText(output.outputString(6553.5, Output.ValueType.WATER_LEVEL, true, false));
                            }

                            deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            level_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                            level_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    // Same hysteresis rule as for pressure, capped at 6553.5. For
                                    // example, value1 = 2.0 in switch mode gives an offset of
                                    // max(0.5, 0.4) = 0.5, so value2 becomes 1.5.
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                }
                            }
                        } else if (viewId == level_limit_l2_1_value.getId()) {
                            // The same minimum check for channel 2, using the same thresholds and
                            // messages as channel 1.
                            if (deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                if (!isUsUnit) {
                                    if (Double.parseDouble(level_limit_l2_1_value.getText().toString()) < 0.5) {
                                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message1);
                                        isWlms25level21LimitValid = false;
                                    }
                                } else {
                                    if (Double.parseDouble(level_limit_l2_1_value.getText().toString()) < 1.64) {
                                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message2);
                                        isWlms25level21LimitValid = false;
                                    }
                                }
                            }

                            if (level_limit_l2_1_value.getText().length() <= 0) {
                                level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
                            }

                            if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                                level_limit_l2_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 6553.5) {
                                level_limit_l2_1_value.setText(output.outputString(6553.5, Output.ValueType.WATER_LEVEL, true, false));
                            }

                            deviceSettings.setPressureInputControl2Value1(output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            level_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                            level_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                            if (deviceSettings.isPressureSwitchControl2Flag()) {
                                if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                    deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                    deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                }
                            }
                        } else if (viewId == level_limit_l3_1_value.getId()) {
                            if (level_limit_l3_1_value.getText().length() <= 0) {
                                level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                            }

                            if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                                level_limit_l3_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 6553.5) {
                                level_limit_l3_1_value.setText(output.outputString(6553.5, Output.ValueType.WATER_LEVEL, true, false));
                            }

                            deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            level_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                            level_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (viewId == level_limit_l1_1_value.getId()) {
                            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        } else if (viewId == level_limit_l2_1_value.getId()) {
                            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        } else if (viewId == level_limit_l3_1_value.getId()) {
                            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }
        };

        // Validates the second limit of each level row, with the higher absolute-level minimum.
        levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int viewId = v.getId();

                    try {
                        if (viewId == level_limit_l1_2_value.getId()) {
                            if (deviceSettings.isAbsoluteLevelSensor1Flag()) {
                                if (!isUsUnit) {
                                    // The second limit of an absolute-level sensor has a higher
                                    // minimum: 0.8 in metric units or 2.62 in US units, again
                                    // checked on the raw displayed text.
                                    if (Double.parseDouble(level_limit_l1_2_value.getText().toString()) < 0.8) {
                                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message3);
                                        isWlms25level12LimitValid = false;
                                    } else {
                                        isWlms25level12LimitValid = true;
                                    }
                                } else {
                                    if (Double.parseDouble(level_limit_l1_2_value.getText().toString()) < 2.62) {
                                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message4);
                                        isWlms25level12LimitValid = false;
                                    } else {
                                        isWlms25level12LimitValid = true;
                                    }
                                }
                            }

                            if (level_limit_l1_2_value.getText().length() <= 0) {
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }

                            if (output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                                level_limit_l1_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 6553.5) {
                                level_limit_l1_2_value.setText(output.outputString(6553.5, Output.ValueType.WATER_LEVEL, true, false));
                            }

                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            level_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                            level_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                }
                            }
                        } else if (viewId == level_limit_l2_2_value.getId()) {
                            if (deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                if (!isUsUnit) {
                                    if (Double.parseDouble(level_limit_l2_2_value.getText().toString()) < 0.8) {
                                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message3);
                                        isWlms25level22LimitValid = false;
                                    }
                                } else {
                                    if (Double.parseDouble(level_limit_l2_2_value.getText().toString()) < 2.62) {
                                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message4);
                                        isWlms25level22LimitValid = false;
                                    }
                                }
                            }

                            if (level_limit_l2_2_value.getText().length() <= 0) {
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }

                            if (output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                                level_limit_l2_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 6553.5) {
                                level_limit_l2_2_value.setText(output.outputString(6553.5, Output.ValueType.WATER_LEVEL, true, false));
                            }

                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            level_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                            level_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                            if (deviceSettings.isPressureSwitchControl2Flag()) {
                                if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                    deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                    deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                }
                            }
                        } else if (viewId == level_limit_l3_2_value.getId()) {
                            if (level_limit_l3_2_value.getText().length() <= 0) {
                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }

                            if (output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                                level_limit_l3_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 6553.5) {
                                level_limit_l3_2_value.setText(output.outputString(6553.5, Output.ValueType.WATER_LEVEL, true, false));
                            }

                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            level_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                            level_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (viewId == level_limit_l1_2_value.getId()) {
                            level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                        } else if (viewId == level_limit_l2_2_value.getId()) {
                            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                        } else if (viewId == level_limit_l3_2_value.getId()) {
                            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }
        };

        // The level counterpart of pressureLimitClickListener. l1 and l3 buttons flip the
        // channel-1 switch flag, l2 buttons flip the channel-2 flag. The second limit is moved
        // across the first when the new order would be broken.
        levelLimitClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                if (deviceSettings.isPressureSwitchControl1Flag()) {
                    if (viewId == level_limit_l1_1_button.getId() || viewId == level_limit_l1_2_button.getId()) {
                        level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                        level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                    } else if (viewId == level_limit_l3_1_button.getId() || viewId == level_limit_l3_2_button.getId()) {
                        level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                        level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                    }

                    if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                        if (viewId == level_limit_l1_1_button.getId() || viewId == level_limit_l1_2_button.getId()) {
                            try {
                                level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0.0), 655.35), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            } catch (NumberFormatException e) {
                                level_limit_l1_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl1Value2(0d);
                            }
                        } else if (viewId == level_limit_l3_1_button.getId() || viewId == level_limit_l3_2_button.getId()) {
                            try {
                                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0.0), 655.35), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            } catch (NumberFormatException e) {
                                level_limit_l3_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl1Value2(0d);
                            }
                        }
                    }

                    if (viewId == level_limit_l1_1_button.getId() || viewId == level_limit_l1_2_button.getId() || viewId == level_limit_l3_1_button.getId() || viewId == level_limit_l3_2_button.getId()) {
                        deviceSettings.setPressureSwitchControl1Flag(false);
                    }
                } else {
                    if (viewId == level_limit_l1_1_button.getId() || viewId == level_limit_l1_2_button.getId()) {
                        level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                        level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                    } else if (viewId == level_limit_l3_1_button.getId() || viewId == level_limit_l3_2_button.getId()) {
                        level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                        level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                    }

                    if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                        if (viewId == level_limit_l1_1_button.getId() || viewId == level_limit_l1_2_button.getId()) {
                            try {
                                level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0.0), 655.35), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            } catch (NumberFormatException e) {
                                level_limit_l1_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl1Value2(0d);
                            }
                        } else if (viewId == level_limit_l3_1_button.getId() || viewId == level_limit_l3_2_button.getId()) {
                            try {
                                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0.0), 655.35), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            } catch (NumberFormatException e) {
                                level_limit_l3_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl1Value2(0d);
                            }
                        }
                    }

                    if (viewId == level_limit_l1_1_button.getId() || viewId == level_limit_l1_2_button.getId() || viewId == level_limit_l3_1_button.getId() || viewId == level_limit_l3_2_button.getId()) {
                        deviceSettings.setPressureSwitchControl1Flag(true);
                    }
                }

                if (deviceSettings.isPressureSwitchControl2Flag()) {
                    if (viewId == level_limit_l2_1_button.getId() || viewId == level_limit_l2_2_button.getId()) {
                        level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                        level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                    }

                    if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                        if (viewId == level_limit_l2_1_button.getId() || viewId == level_limit_l2_2_button.getId()) {
                            try {
                                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0.0), 655.35), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            } catch (NumberFormatException e) {
                                level_limit_l2_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl2Value2(0d);
                            }
                        }
                    }

                    if (viewId == level_limit_l2_1_button.getId() || viewId == level_limit_l2_2_button.getId()) {
                        deviceSettings.setPressureSwitchControl2Flag(false);
                    }
                } else {
                    if (viewId == level_limit_l2_1_button.getId() || viewId == level_limit_l2_2_button.getId()) {
                        level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                        level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                    }

                    if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                        if (viewId == level_limit_l2_1_button.getId() || viewId == level_limit_l2_2_button.getId()) {
                            try {
                                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0.0), 655.35), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            } catch (NumberFormatException e) {
                                level_limit_l2_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl2Value2(0d);
                            }
                        }
                    }

                    if (viewId == level_limit_l2_1_button.getId() || viewId == level_limit_l2_2_button.getId()) {
                        deviceSettings.setPressureSwitchControl2Flag(true);
                    }
                }
            }
        };

        // Shows or hides the flow-based options. On uncheck it turns off daily amount and
        // binary-flow constant flow.
        waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }

                if (isChecked) {
                    help_daily_amount_control.setVisibility(View.VISIBLE);
                    water_amount_checkbox.setVisibility(View.VISIBLE);
                    constant_flow_checkbox.setVisibility(View.VISIBLE);
                    help_constant_flow_control.setVisibility(View.VISIBLE);
                } else {
                    help_daily_amount_control.setVisibility(View.GONE);
                    // water_amount_checkbox has no isPressed check in its listener, so this
                    // uncheck runs it and sets the amount control setting to 0 as well.
                    water_amount_checkbox.setChecked(false);
                    water_amount_checkbox.setVisibility(View.GONE);
                    amount_layout.setVisibility(View.GONE);

                    // The constant-flow listener ignores unchecks made from code. The flow cleanup
                    // is therefore repeated here: the boxes are cleared, and constant flow is
                    // switched off when its source is BINARY_FLOW.
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_checkbox.setVisibility(View.GONE);
                    help_constant_flow_control.setVisibility(View.GONE);
                    constant_flow_layout.setVisibility(View.GONE);
                    inversion_flow_checkbox.setChecked(false);
                    max_flow_threshold_checkbox.setChecked(false);
                    min_flow_threshold_checkbox.setChecked(false);

                    deviceSettings.setAmountControlSetting(0);
                    if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
            }
        };

        waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This has no isPressed check, so setChecked called from code also writes the
                // amount control setting: 1 when checked, 0 when not.
                if (isChecked) {
                    deviceSettings.setAmountControlSetting(1);
                    amount_layout.setVisibility(View.VISIBLE);
                    set_amount_value.requestFocus();
                } else {
                    deviceSettings.setAmountControlSetting(0);
                    amount_layout.setVisibility(View.GONE);
                }
            }
        };

        setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs on both gaining and losing focus. An empty field is stored as 0.
                if (set_amount_value.getText().length() <= 0) {
                    set_amount_value.setText(String.valueOf(0));
                }

                deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
            }
        };

        // Turns constant flow on or off for user taps only. Turning it on stores
        // CONSTANT_FLOW_EVO_1 with the BINARY_FLOW source.
        constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }

                if (isChecked) {
                    // Only one constant mode can be active. While constant pressure is set,
                    // ticking constant flow shows a hint and the box is unchecked again.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                        BaseUtils.showToast(NewPumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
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

                    // Constant flow is switched off only when the stored setting is still the
                    // binary-flow constant flow, so a constant-pressure setting is left alone.
                    if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
            }
        };

        // Validates the irradiance limit used by the power-pack option when the field loses focus.
        irrOnFocusChangeListener = new View.OnFocusChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        if (irrLimitEt.getText().length() <= 0) {
                            irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                        }

                        // The irradiance limit is clamped in stored units to the range 50 to 1000.
                        // The upper check runs first, so 1500 becomes 1000 and 30 becomes 50.
                        if ((output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true)) > 1000) {
                            irrLimitEt.setText(output.outputString(1000.0, Output.ValueType.WATTPERSQM, true, false));
                        }
                        if ((output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true)) < 50) {
                            irrLimitEt.setText(output.outputString(50.0, Output.ValueType.WATTPERSQM, true, false));
                        }

                        // Integer.parseInt rejects a decimal point. If the field holds text such
                        // as 120.5 at this point, the catch restores the stored limit instead.
                        String text = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                        irrLimitEt.setText(text);
                        // The value is converted back to stored units and truncated to an int,
                        // because the limit is kept as a whole number.
                        deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true));

                    } catch (Exception e) {
                        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }
        };

        binaryOutputClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown() is also false when a parent is hidden. In that case a click expands
                // the overview.
                if (binary_output_overview.isShown()) {
                    binary_output_overview.setVisibility(View.GONE);
                    binary_output_arrow.setImageResource(R.drawable.expand_more);
                    binary_output_line.clearFocus();
                } else {
                    binary_output_overview.setVisibility(View.VISIBLE);
                    binary_output_arrow.setImageResource(R.drawable.expand_less);
                    binary_output_line.requestFocus();
                }
            }
        };

        pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking this output unchecks power pack. That uncheck runs
                // powerPackOnCheckedChangeListener, which sets the sun-switch setting to 0. Power
                // pack and the other binary outputs are never left checked together.
                pump_speed_activate_checkbox.setChecked(isChecked);
                if (isChecked) {
                    power_pack_activate_checkbox.setChecked(false);
                }

                // The boolean is updated before checkBinaryOutputSettings() runs, because that
                // method builds the stored setting from these fields.
                binaryOutputPumpSpeed = isChecked;
                deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
            }
        };

        sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sun_switch_activate_checkbox.setChecked(isChecked);
                if (isChecked) {
                    sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);

                    if (pumpDatabase != null) {

                        boolean isPS2_4000Energy = Extensions.isPsTwo4000Energy(pumpDatabase);

                        Log.i(TAG, "onCheckedChanged, sunswitchOnCheckedChangeListener: isPS2_4000Energy: " + isPS2_4000Energy);

                        // The power-pack option is offered only for controllers whose name
                        // contains one of the two listed strings, or for which isPsTwo4000Energy
                        // is true. Without a pumpDatabase it stays hidden.
                        if (pumpDatabase.getPumpController().contains("PS2-1800") || pumpDatabase.getPumpController().contains("PS2-600") || isPS2_4000Energy) {
                            power_pack_activate_layout.setVisibility(View.VISIBLE);
                        } else {
                            power_pack_activate_layout.setVisibility(View.GONE);
                        }
                    } else {
                        power_pack_activate_layout.setVisibility(View.GONE);
                    }
                } else {
                    sun_switch_stop_pump_checkbox.setChecked(false);
                    // Both unchecks run their own listeners. The stop-pump listener clears
                    // binaryOutputSunSwitch, and the power-pack listener sets the sun-switch
                    // setting to 0 and recomputes the outputs.
                    power_pack_activate_checkbox.setChecked(false);

                    sun_switch_stop_pump_layout.setVisibility(View.GONE);
                    power_pack_activate_layout.setVisibility(View.GONE);

                    IrrLimitLabelLine1.setVisibility(View.GONE);
                    Act_Irr_1_value_layout.setVisibility(View.GONE);
                    IrrLimitLabelLine2.setVisibility(View.GONE);
                    IrrLimitValueLine1.setVisibility(View.GONE);
                }
            }
        };

        sunswitchOption1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sun_switch_stop_pump_checkbox.setChecked(isChecked);
                if (isChecked) {
                    power_pack_activate_checkbox.setChecked(false);
                }

                binaryOutputSunSwitch = isChecked;
                deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
            }
        };

        sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                source_low_activate_checkbox.setChecked(isChecked);
                if (isChecked) {
                    power_pack_activate_checkbox.setChecked(false);
                }

                binaryOutputSourceLow = isChecked;
                deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
            }
        };

        tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tank_full_activate_checkbox.setChecked(isChecked);
                if (isChecked) {
                    power_pack_activate_checkbox.setChecked(false);
                }

                binaryOutputTankFull = isChecked;
                deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
            }
        };

        powerPackOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking opens a confirmation dialog, and the settings change only in its
                // callbacks. Unchecking applies the change straight away.
                if (isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPS2.this);
                    builder.setTitle(getString(R.string.feature_hint1));
                    builder.setMessage(getString(R.string.feature_hint2));
                    // The dialog cannot be dismissed without a button, so one of the two callbacks
                    // always decides the final checkbox state.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.button_ok, (dialogInterface, which) -> {
                        // Confirming power pack sets sun-switch setting 2 and clears the four
                        // other outputs. Each of those unchecks runs its listener and recomputes
                        // the binary output settings. The box is already checked at this point, so
                        // setChecked(true) does not fire the listener again.
                        deviceSettings.setSunswitchSettings(2);

                        power_pack_activate_checkbox.setChecked(true);
                        pump_speed_activate_checkbox.setChecked(false);
                        sun_switch_stop_pump_checkbox.setChecked(false);
                        source_low_activate_checkbox.setChecked(false);
                        tank_full_activate_checkbox.setChecked(false);

                        boolean isPS2_4000Energy = Extensions.isPsTwo4000Energy(pumpDatabase);

                        Log.i(TAG, "onCheckedChanged, powerPackOnCheckedChangeListener: isPS2_4000Energy: " + isPS2_4000Energy);

                        if (pumpDatabase != null) {
                            if (pumpDatabase.getPumpController().contains("PS2-1800") || pumpDatabase.getPumpController().contains("PS2-600") || isPS2_4000Energy) {
                                IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                                Act_Irr_1_value_layout.setVisibility(View.VISIBLE);
                                IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                                IrrLimitValueLine1.setVisibility(View.VISIBLE);
                            } else {
                                IrrLimitLabelLine1.setVisibility(View.GONE);
                                Act_Irr_1_value_layout.setVisibility(View.GONE);
                                IrrLimitLabelLine2.setVisibility(View.GONE);
                                IrrLimitValueLine1.setVisibility(View.GONE);
                            }
                        } else {
                            IrrLimitLabelLine1.setVisibility(View.GONE);
                            Act_Irr_1_value_layout.setVisibility(View.GONE);
                            IrrLimitLabelLine2.setVisibility(View.GONE);
                            IrrLimitValueLine1.setVisibility(View.GONE);
                        }

                        deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());

                        irrLimitEt.requestFocus();
                    });
                    // Cancelling unchecks the box from code. This runs this listener again with
                    // false, which sets the sun-switch setting back to 0.
                    builder.setNegativeButton(R.string.button_cancel, (dialogInterface, which) -> {
                        power_pack_activate_checkbox.setChecked(false);
                        IrrLimitLabelLine1.setVisibility(View.GONE);
                        Act_Irr_1_value_layout.setVisibility(View.GONE);
                        IrrLimitLabelLine2.setVisibility(View.GONE);
                        IrrLimitValueLine1.setVisibility(View.GONE);
                        deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
                    });

                    AlertDialog dialog = builder.create();
                    DialogHelper.showDialogWithCheck(NewPumpFeaturesPS2.this, dialog);
                } else {
                    // Unchecking power pack, whether by the user, another output's listener or the
                    // cancel button, resets the sun-switch setting to 0 and hides the irradiance
                    // rows.
                    deviceSettings.setSunswitchSettings(0);
                    power_pack_activate_checkbox.setChecked(false);
                    IrrLimitLabelLine1.setVisibility(View.GONE);
                    Act_Irr_1_value_layout.setVisibility(View.GONE);
                    IrrLimitLabelLine2.setVisibility(View.GONE);
                    IrrLimitValueLine1.setVisibility(View.GONE);
                    deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
                }
            }
        };

        // Commits pending edits, fills in a default pump number if needed and saves only when all
        // level minimum checks pass.
        saveClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing focus from the level fields and moving it to the save button makes
                // their focus-change listeners run. Typed values are then stored and the validity
                // flags refreshed before they are checked below.
                level_limit_l1_1_value.clearFocus();
                level_limit_l1_2_value.clearFocus();
                saveButton.requestFocus();
                hideKeyBoard();

                // A pump number of 0 is replaced by a default chosen by device class: class 2 gets
                // 1, class 3 gets 500, and class 4 gets 5000 together with controller type 0. Any
                // other class keeps 0.
                if (deviceSettings.getPumpNo() == 0) {
                    int className = deviceSettings.getDeviceClass();

                    switch (className) {
                        case 2:
                            deviceSettings.setPumpNo(1);
                            break;
                        case 3:
                            deviceSettings.setPumpNo(500);
                            break;
                        case 4:
                            deviceSettings.setPumpNo(5000);
                            deviceSettings.setControllerType(0);
                            break;
                    }
                }

                // The flags are checked in a fixed order: l1 first, l1 second, l2 first, l2
                // second. Only the first failing one shows its message, and saveSystem runs only
                // when all four are true.
                if (!isWlms25level11LimitValid) {
                    if (isUsUnit) {
                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message2);
                    } else {
                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message1);
                    }
                } else if (!isWlms25level12LimitValid) {
                    if (!isUsUnit) {
                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message3);
                    } else {
                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message4);
                    }
                } else if (!isWlms25level21LimitValid) {
                    if (!isUsUnit) {
                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message1);
                    } else {
                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message2);
                    }
                } else if (!isWlms25level22LimitValid) {
                    if (!isUsUnit) {
                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message3);
                    } else {
                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message4);
                    }
                } else {
                    saveSystem();
                }
            }
        };

        cancelOnClickListener = v -> cancelSystem();

        // Follows connection changes. Going offline reloads the controls from the starting extras.
        connectStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if ((intent != null) && (intent.getExtras() != null)) {
                        // Bundle.getBoolean returns false when the key is missing, so a broadcast
                        // with extras but no "onlineStatus" is treated as going offline.
                        boolean onlineStatus = intent.getExtras().getBoolean("onlineStatus");
                        if (!onlineStatus) {
                            // When going offline, extras are reset to originalExtras before
                            // loadControls, so the controls are rebuilt from the starting data.
                            extras = originalExtras;
                            loadControls();
                        }
                        setOnlineStatus(onlineStatus);
                    }
                } catch (NullPointerException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        };

        rtRunClickListener = v -> showFragmentDialog(0);

        actualDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without extras makes requireNonNull throw. A missing
                // "actualIrradiation" key reads as 0.0. The cast to int truncates, so 812.9 is
                // shown as 812.
                setIrradiationValue((int) Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation"));
            }
        };

        // All four constant-control rows (pressure l1, l2, l3 and flow) share the same three bits
        // of ConstantEvoSettings. Ticking inversion on the flow row sets the same bit 2 as ticking
        // it on a pressure row. The listener rereads the stored value on every call and changes
        // only the one bit that belongs to the toggled box. It also shows or hides that box's
        // threshold, overshoot and restart rows.
        constantSettingsOptionOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // bit0: min threshold, bit1: max threshold, bit2: inversion
                int evoBits = deviceSettings.getConstantEvoSettings();
                boolean bit0 = (evoBits & 0x01) != 0;
                boolean bit1 = (evoBits & 0x02) != 0;
                boolean bit2 = (evoBits & 0x04) != 0;

                int viewId = buttonView.getId();

                if (isChecked) {
                    if (viewId == inversion_pressure_l1_checkbox.getId()) {
                        bit2 = true;
                    } else if (viewId == max_pressure_threshold_l1_checkbox.getId()) {
                        bit1 = true;
                        max_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);
                        max_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
                        max_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);
                        max_restart_condition_l1_line.setVisibility(View.VISIBLE);
                        max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
                    } else if (viewId == min_pressure_threshold_l1_checkbox.getId()) {
                        bit0 = true;
                        min_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);
                        min_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
                        min_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);
                        min_restart_condition_l1_line.setVisibility(View.VISIBLE);
                        min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
                    } else if (viewId == inversion_pressure_l2_checkbox.getId()) {
                        bit2 = true;
                    } else if (viewId == max_pressure_threshold_l2_checkbox.getId()) {
                        bit1 = true;
                        max_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);
                        max_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
                        max_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);
                        max_restart_condition_l2_line.setVisibility(View.VISIBLE);
                        max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
                    } else if (viewId == min_pressure_threshold_l2_checkbox.getId()) {
                        bit0 = true;
                        min_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);
                        min_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
                        min_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);
                        min_restart_condition_l2_line.setVisibility(View.VISIBLE);
                        min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
                    } else if (viewId == inversion_pressure_l3_checkbox.getId()) {
                        bit2 = true;
                    } else if (viewId == max_pressure_threshold_l3_checkbox.getId()) {
                        bit1 = true;
                        max_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);
                        max_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
                        max_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);
                        max_restart_condition_l3_line.setVisibility(View.VISIBLE);
                        max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
                    } else if (viewId == min_pressure_threshold_l3_checkbox.getId()) {
                        bit0 = true;
                        min_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);
                        min_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
                        min_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);
                        min_restart_condition_l3_line.setVisibility(View.VISIBLE);
                        min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
                    } else if (viewId == inversion_flow_checkbox.getId()) {
                        bit2 = true;
                    } else if (viewId == max_flow_threshold_checkbox.getId()) {
                        bit1 = true;
                        max_flow_threshold_value_layout.setVisibility(View.VISIBLE);
                        max_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
                        max_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);
                        max_restart_condition_flow_line.setVisibility(View.VISIBLE);
                        max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
                    } else if (viewId == min_flow_threshold_checkbox.getId()) {
                        bit0 = true;
                        min_flow_threshold_value_layout.setVisibility(View.VISIBLE);
                        min_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
                        min_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);
                        min_restart_condition_flow_line.setVisibility(View.VISIBLE);
                        min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (viewId == inversion_pressure_l1_checkbox.getId()) {
                        bit2 = false;
                    } else if (viewId == max_pressure_threshold_l1_checkbox.getId()) {
                        bit1 = false;
                        max_pressure_threshold_l1_value_layout.setVisibility(View.GONE);
                        max_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
                        max_overshoot_tolerance_l1_title.setVisibility(View.GONE);
                        max_restart_condition_l1_line.setVisibility(View.GONE);
                        max_restart_condition_l1_layout.setVisibility(View.GONE);
                    } else if (viewId == min_pressure_threshold_l1_checkbox.getId()) {
                        bit0 = false;
                        min_pressure_threshold_l1_value_layout.setVisibility(View.GONE);
                        min_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
                        min_overshoot_tolerance_l1_title.setVisibility(View.GONE);
                        min_restart_condition_l1_line.setVisibility(View.GONE);
                        min_restart_condition_l1_layout.setVisibility(View.GONE);
                    } else if (viewId == inversion_pressure_l2_checkbox.getId()) {
                        bit2 = false;
                    } else if (viewId == max_pressure_threshold_l2_checkbox.getId()) {
                        bit1 = false;
                        max_pressure_threshold_l2_value_layout.setVisibility(View.GONE);
                        max_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
                        max_overshoot_tolerance_l2_title.setVisibility(View.GONE);
                        max_restart_condition_l2_line.setVisibility(View.GONE);
                        max_restart_condition_l2_layout.setVisibility(View.GONE);
                    } else if (viewId == min_pressure_threshold_l2_checkbox.getId()) {
                        bit0 = false;
                        min_pressure_threshold_l2_value_layout.setVisibility(View.GONE);
                        min_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
                        min_overshoot_tolerance_l2_title.setVisibility(View.GONE);
                        min_restart_condition_l2_line.setVisibility(View.GONE);
                        min_restart_condition_l2_layout.setVisibility(View.GONE);
                    } else if (viewId == inversion_pressure_l3_checkbox.getId()) {
                        bit2 = false;
                    } else if (viewId == max_pressure_threshold_l3_checkbox.getId()) {
                        bit1 = false;
                        max_pressure_threshold_l3_value_layout.setVisibility(View.GONE);
                        max_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
                        max_overshoot_tolerance_l3_title.setVisibility(View.GONE);
                        max_restart_condition_l3_line.setVisibility(View.GONE);
                        max_restart_condition_l3_layout.setVisibility(View.GONE);
                    } else if (viewId == min_pressure_threshold_l3_checkbox.getId()) {
                        bit0 = false;
                        min_pressure_threshold_l3_value_layout.setVisibility(View.GONE);
                        min_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
                        min_overshoot_tolerance_l3_title.setVisibility(View.GONE);
                        min_restart_condition_l3_line.setVisibility(View.GONE);
                        min_restart_condition_l3_layout.setVisibility(View.GONE);
                    } else if (viewId == inversion_flow_checkbox.getId()) {
                        bit2 = false;
                    } else if (viewId == max_flow_threshold_checkbox.getId()) {
                        bit1 = false;
                        max_flow_threshold_value_layout.setVisibility(View.GONE);
                        max_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
                        max_overshoot_tolerance_flow_title.setVisibility(View.GONE);
                        max_restart_condition_flow_line.setVisibility(View.GONE);
                        max_restart_condition_flow_layout.setVisibility(View.GONE);
                    } else if (viewId == min_flow_threshold_checkbox.getId()) {
                        bit0 = false;
                        min_flow_threshold_value_layout.setVisibility(View.GONE);
                        min_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
                        min_overshoot_tolerance_flow_title.setVisibility(View.GONE);
                        min_restart_condition_flow_line.setVisibility(View.GONE);
                        min_restart_condition_flow_layout.setVisibility(View.GONE);
                    }
                }

                // The three flags are packed back into one value as bit2·4 + bit1·2 + bit0. For
                // example, inversion on, max off and min on gives ((1 << 1) | 0) << 1 | 1 = 5,
                // which is binary 101. Only bits 0 to 2 are rebuilt, so any higher bit in the
                // value read above is dropped. A stored 0x0B (bits 0, 1 and 3) is written back as
                // 0x03. The byte casts only hold 0 or 1, so they never change the result.
                final int updatedEvoBits = ((((byte) (bit2 ? 1 : 0) << 1) | (byte) (bit1 ? 1 : 0)) << 1) | (byte) (bit0 ? 1 : 0);
                deviceSettings.setConstantEvoSettings(updatedEvoBits);
            }
        };

        // Validates the static head against the pump's lift range when the field loses focus.
        StaticHeadOnFocusChangeListener = new View.OnFocusChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    // Without a pumpDatabase the bounds default to 0 to 10.
                    int maxLift = 10;
                    int minLift = 0;
                    try {

                        if (pumpDatabase != null) {
                            maxLift = pumpDatabase.getMaxLift();
                            minLift = pumpDatabase.getMinLift();
                        }

                        Log.i(TAG, "onFocusChange: maxLift >> " + maxLift);
                        Log.i(TAG, "onFocusChange: minLift >> " + minLift);

                        // An emptied field is refilled with the stored TDH value. A failed parse
                        // in the block restores it the same way.
                        if (staticHeadEditText.getText().length() <= 0) {
                            staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                        }

                        // The clamps run in order: max, then min, then a floor of 1. The last one
                        // wins, so the smallest stored head is 1 even when minLift is 0. For
                        // example, with maxLift 80, an entry of 0.4 becomes 1.0 and 100 becomes
                        // 80.
                        if ((output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true)) > maxLift) {
                            staticHeadEditText.setText(output.outputString(maxLift, Output.ValueType.LENGTH_HEAD, true, false));
                        }

                        if ((output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true)) < minLift) {
                            staticHeadEditText.setText(output.outputString(minLift, Output.ValueType.LENGTH_HEAD, true, false));
                        }
                        if ((output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true)) < 1) {
                            staticHeadEditText.setText(output.outputString(1.0, Output.ValueType.LENGTH_HEAD, true, false));
                        }

                        double tdhValue = output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);

                        Log.i(TAG, "onFocusChange: tdhValue >> " + tdhValue);

                        deviceSettings.setTDHValue(tdhValue);

                    } catch (Exception e) {
                        staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }
        };
    }
}
