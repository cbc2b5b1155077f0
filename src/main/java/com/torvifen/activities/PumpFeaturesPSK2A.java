/*
 * Android screen that edits the feature settings held by the shared DeviceSettings instance:
 * pressure and level on/off control, constant pressure and constant flow regulation, daily water
 * amount, PSU run modes and binary outputs. onCreate first snapshots the launch extras and the
 * settings bundle. It then builds the repeated sub-layouts, giving them fresh view ids, and
 * loadControls pushes the stored values into the views and attaches the listeners. Each listener
 * validates its entry and writes it straight into DeviceSettings, and many views share the same
 * stored fields. Save returns the extras as the result, Cancel or Back rebuilds settings from the
 * snapshot, and an offline broadcast reloads the views.
 */
package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.Output.ValueType;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.base.utils.TimerPickerDialogFragment;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements TimePickerDialog.OnTimeSetListener so that TimerPickerDialogFragment can report the
 * chosen time back through onTimeSet. Which setting that time belongs to is decided by typeDialog,
 * which showFragmentDialog sets just before it shows the picker.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private final static String TAG = PumpFeaturesPSK2A.class.getSimpleName();
    /**
     * Counter behind generateViewId. Because it is static, every instance of this screen draws
     * from one sequence that starts at 1. Ids keep growing when the screen is recreated and only
     * start over at the wrap point.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Help section numbers. Their values 0 to 4 match the first argument that the On...HelpClick
     * methods pass to showHelp, although those methods and showHelp use plain literals rather than
     * these names.
     */
    private static final int HELP_PRESSURE_ID = 0;

    private static final int HELP_LEVEL_CONTROL_ID = 1;

    private static final int HELP_WATER_METER_ID = 2;
    private static final int HELP_PSU_ID = 3;
    /**
     * Timer dialog kinds used by showFragmentDialog and onTimeSet: 1 is the PSU run time, 2 the
     * PSU pause time and 3 the daily amount reset time. The psuRun, psuPause and rtRun click
     * listeners pass the same numbers as literals.
     */
    private static final int AMOUNT_RESET_TIME_DIALOG = 3;
    private static final int PSU_PAUSE_TIME_DIALOG = 2;
    private static final int PSU_RUN_TIME_DIALOG = 1;
    private static final int HELP_BINARY_OUTPUT  = 4;
    /**
     * Intent extras of this launch. setOnlineStatus writes the online flag into it, onTimeSet
     * reads that flag to decide whether a picked time is kept, and saveSystem returns the whole
     * bundle as the result data.
     */
    private Bundle extras;
    /**
     * Handles to the layout rows. The suffix l1 marks the copy used for input 1, l2 the copy for
     * input 2 and l3 the copy for the input combination, as loadControlByPressure and
     * loadControlByWlm show. Among the flow views, l1 is constant flow and l2 is constant stop
     * flow.
     */
    private LinearLayout amount_layout, pressure_input_source_layout, pressure_stop_value_l1_layout, pressure_stop_value_l2_layout,
                         pressure_stop_value_l3_layout, pressure_control_delay_l1_layout, pressure_control_delay_l2_layout,
                         pressure_control_delay_l3_layout,flow_stop_value_l1_layout, flow_stop_value_l2_layout, level_input_source_layout, constant_stop_pressure_l1_hint_layout,
                         constant_stop_pressure_l2_hint_layout, constant_stop_pressure_l3_hint_layout, level_control_delay_l1_layout, level_control_delay_l2_layout,
                         level_control_delay_l3_layout, pressure_l1_on_off_hint_layout,pressure_l2_on_off_hint_layout, pressure_l3_on_off_hint_layout, level_l1_on_off_hint_layout,
                         level_l2_on_off_hint_layout, level_l3_on_off_hint_layout, binary_output_overview, pressure_limit_l1_1_layout, pressure_limit_l1_2_layout,
                         pressure_limit_l2_1_layout, pressure_limit_l2_2_layout, pressure_limit_l3_1_layout, pressure_limit_l3_2_layout, level_limit_l1_1_layout, level_limit_l1_2_layout,
                         level_limit_l2_1_layout, level_limit_l2_2_layout, constant_pressure_l1_hint_layout,constant_pressure_l2_hint_layout,constant_pressure_l3_hint_layout, psu_speed_label_line, psu_speed_value_line,
                         psu_smartstart_labelLine, psu_smartstart_valueline, psu_timer_labelline, psu_timer_valueline, constant_flow_layout_l1,constant_flow_layout_l2,
                         ActIrrLine, psu_ssw_labelLine, psu_ssw_valueLine, psu_overview, level_limit_l3_1_layout, level_limit_l3_2_layout, constant_pressure_control_l1_layout, constant_pressure_control_l2_layout, constant_pressure_control_l3_layout;
    /**
     * Help text selectors for the pressure, level and water meter help icons. The load methods set
     * them to 1 when they found the feature unusable on this device and greyed its checkbox, and
     * to 0 otherwise; showHelp then picks a different message for 1.
     */
    private int pressureMsg = 0;
    private int levelMsg = 0; //0: OK for level
    private int waterMeterMsg = 0;
    private Button saveButton, pressure_limit_l1_1_button, pressure_limit_l1_2_button, level_limit_l1_1_button, level_limit_l1_2_button,
                    pressure_limit_l2_1_button, pressure_limit_l2_2_button, pressure_limit_l3_1_button, pressure_limit_l3_2_button,
                    level_limit_l3_1_button, level_limit_l3_2_button, level_limit_l2_1_button, level_limit_l2_2_button, psurttimer_off_value, psurttimer_on_value, rttimer_on_value;
    private EditText dummyText, pressure_stop_l1_value, pressure_stop_l2_value, pressure_stop_l3_value, pressure_control_delay_l1_value,pressure_control_delay_l2_value, pressure_control_delay_l3_value,flow_stop_l1_value,flow_stop_l2_value,
            level_control_delay_l1_value, level_control_delay_l2_value, level_control_delay_l3_value, pressure_limit_l1_1_value, pressure_limit_l1_2_value, level_limit_l1_1_value, level_limit_l1_2_value,
                     pressure_limit_l3_1_value, pressure_limit_l3_2_value, pressure_limit_l2_1_value, pressure_limit_l2_2_value,
                     psu_speed_value, psu_smartstart_value, psu_ssw_limit1_value, psu_ssw_limit2_value, level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l3_1_value, level_limit_l3_2_value;

    private PumpDatabase pumpDatabase;
    private DeviceSettings deviceSettings;
    /**
     * Copy of the launch extras. connectStateReceiver assigns it back to extras when the link goes
     * offline, so that the screen reloads against the values it started with.
     */
    Bundle originalExtras = new Bundle();
    /**
     * Snapshot of the device settings bundle, taken in onCreate before any edit. cancelSystem
     * builds a DeviceSettings from it so that the edits made on this screen are dropped.
     */
    Bundle originalDeviceSettings = new Bundle();

    private ImageView pressure_advanced_arrow_l1,
                      pressure_advanced_arrow_l2, pressure_advanced_arrow_l3, help_constant_flow_control, flow_advanced_arrow_l1, flow_advanced_arrow_l2,
            help_pressure_input_source_1, help_pressure_input_source_2, help_pressure_input_source_combine,
            help_level_input_source_1, help_level_input_source_2, help_level_input_source_combine, help_daily_amount_control,
            binary_output_line, binary_output_arrow, psu_arrow,help_constant_stop_flow_control;

    private CheckBox pressure_checkbox, pressure_input_source_1,pressure_input_source_2,pressure_input_source_combine,
            level_checkbox, level_input_source_1,level_input_source_2,level_input_source_combine, constant_flow_checkbox,
            pump_speed_activate_checkbox, sun_switch_activate_checkbox, source_low_activate_checkbox, tank_full_activate_checkbox,
            psu_speed_limit_checkbox, psu_timer_checkbox, psu_smartstart_checkbox, psu_always_checkbox, water_amount_checkbox,
            psu_sunswitch_checkbox, constant_stop_flow_checkbox, water_meter_checkbox, psu_weak_grid_mode_checkbox;

    private EditText pressure_set_point_l1_value, pressure_Kp_value_l1, pressure_Ki_value_l1, pressure_set_point_l2_value,
            pressure_Kp_value_l2, pressure_Ki_value_l2, pressure_set_point_l3_value,pressure_Kp_value_l3, pressure_Ki_value_l3,
            flow_set_point_l1_value, flow_Kp_value_l1, flow_Ki_value_l1,flow_set_point_l2_value, flow_Kp_value_l2, flow_Ki_value_l2,
            set_amount_value;
    private TextView pressure_set_point_l1_unit, flow_stop_l1_value_unit, flow_stop_l2_value_unit, ActIrr1Text,pressure_stop_l1_value_unit, pressure_stop_l2_value_unit, pressure_stop_l3_value_unit,
                     pressure_limit_l1_1_unit,pressure_limit_l1_2_unit, pressure_Kp_label_l1, flow_set_point_l1_unit, flow_set_point_l2_unit,
            pressure_Kp_label_l2, pressure_limit_l2_1_unit,pressure_limit_l2_2_unit, pressure_Kp_label_l3, pressure_limit_l3_1_unit,pressure_limit_l3_2_unit, flow_Kp_label_l2,
            level_limit_l1_1_unit, level_limit_l1_2_unit, level_limit_l2_1_unit, level_limit_l2_2_unit, level_limit_l3_1_unit, level_limit_l3_2_unit, pressure_set_point_l2_unit,
            pressure_set_point_l3_unit, set_amount_unit, flow_Kp_label_l1;
    private Output output; // class used for generating output in correct format
    // Settings
    private boolean binaryOutputPumpSpeed = false;
    /**
     * Mirrors of the four binary output checkboxes. loadBinaryOutputSettings fills them from the
     * stored byte, and each checkbox listener updates one of them and then has
     * checkBinaryOutputSettings pack all four back into the byte.
     */
    private boolean binaryOutputSunSwitch = false;
    private boolean binaryOutputSourceLow = false;
    private boolean binaryOutputTankFull = false;
    /**
     * Which timer dialog is open. showFragmentDialog sets it and onTimeSet reads it, so a second
     * picker opened before the first returns would overwrite the choice.
     */
    private int typeDialog;
    /**
     * Labels of the three input combinations, built in onCreate. Their order is the order of the
     * choices in both combination dialogs and also the order of the labels that getCombinationText
     * picks for the values 3, 4 and 5.
     */
    private String combinationSource[] = null;            // Name for source combination
    /**
     * Combination chosen last in a dialog or restored from settings. The pressure and level paths
     * share this field, so whichever wrote last wins. getCombinationText, both type dialogs and
     * both reset methods read it.
     */
    private int combinationSourceType = 3;

    /**
     * Highest level accepted for a limit. It is also shown in limit 1 when no stored value exists
     * (a negative value).
     */
    // 65535 * 0.01
    private double maxPressureInput = 655.35, maxLevelInput = 6553.5;




    /**
     * Reacts to the three pressure input checkboxes. Inputs 1 and 2 may be checked together, but
     * the combination excludes both of them, so choosing one side resets the other side. After
     * that, a checked box opens the control type dialog and an unchecked box is reset.
     */
    CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // The load and reset methods call setChecked on these boxes, which also fires this
            // listener. The pressed check makes those programmatic passes return at once, so only
            // a real user tap can change settings.
            if(button.isPressed() == false){                                            // Exit if button not pressed
                return;
            }
            // These three checkboxes keep their layout ids, unlike the repeated sub-layout views,
            // so they are matched against R.id constants here.
            int id = button.getId();                                                    // Search pressed button
            // Choosing input 1 or input 2 while the combination is checked clears the combination
            // first, together with any settings the combination held.
            if (id == R.id.pressure_input_source_1 || id == R.id.pressure_input_source_2) {
                if(pressure_input_source_combine.isChecked()) {
                    resetPressureControl(R.id.pressure_input_source_combine);
                }
            } else if (id == R.id.pressure_input_source_combine) {
                // Choosing the combination resets any single input that is checked. It also drops
                // a stored on/off source or constant pressure mode tied to that input. This block
                // runs before the isChecked branch, so it runs when the combination box is being
                // unchecked too.
                if(pressure_input_source_1.isChecked()) {
                    resetPressureControl(R.id.pressure_input_source_1);

                    //remove pressure control source 1 if source input 1 is active
                    if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()){
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                    }

                    //remove constant pressure source input 1 is active
                    if(deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal() &&
                            (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }

                // Same clearing for input 2: its rows are reset, and an on/off source or constant
                // pressure mode that uses input 2 is removed from settings.
                if(pressure_input_source_2.isChecked()) {
                    resetPressureControl(R.id.pressure_input_source_2);

                    //remove pressure control source 1 if source input 2 is active
                    if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()){
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                    }

                    //remove constant pressure source input 2 is active
                    if(deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal() &&
                            (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }
            }


            // Only a checked box leads to the type dialog. The combination box first asks which
            // combination to use, because combinationSourceType must be set before
            // pressureControlTypeSelection stores it as a source.
            if (isChecked) {
                if(button.getId() == R.id.pressure_input_source_combine){
                    AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPSK2A.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    // Item 1 maps to INPUT_2_MINUS_1 and item 2 to INPUT_1_PLUS_2. Item 0, and any
                    // other index, falls to INPUT_1_MINUS_2, matching the label order in
                    // combinationSource.
                    builder.setItems(combinationSource, (dialog, item) -> {
                        switch (item){
                            case 1:
                                combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                // The dialog callback runs after the user picks, so the field
                                // holds the new combination before the type dialog opens and later
                                // reads it.
                                pressureControlTypeSelection(button.getId());
                                break;

                            case 2:
                                combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                pressureControlTypeSelection(button.getId());
                                break;

                            default:
                                combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                pressureControlTypeSelection(button.getId());
                                break;
                        }
                    });
                    // The dialog cannot be cancelled, so it closes only when an item is picked,
                    // and a picked item always leads into pressureControlTypeSelection.
                    builder.setCancelable(false);
                    builder.show();
                }else{
                    // A single input goes straight to the type dialog without a combination
                    // choice.
                    pressureControlTypeSelection(button.getId());
                }
            }else{
                // The user unchecked an input. resetPressureControl hides that input's rows and
                // clears the settings it owned.
                resetPressureControl(button.getId());
            }
        }
    };

    /**
     * Main pressure checkbox. Checking only reveals the list of inputs. Unchecking hides the list
     * and, depending on which sensor is usable for pressure, clears an on/off source reading that
     * sensor and any constant pressure mode. There is no pressed check here, so a programmatic
     * setChecked(false) clears the same settings.
     */
    CompoundButton.OnCheckedChangeListener pressureCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if(isChecked){
                // Only visibility changes here; the input boxes keep their checked state while
                // hidden.
                pressure_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                pressure_input_source_layout.setVisibility(View.GONE);

                // Only the first usable sensor branch runs. If sensor 1 is usable, the sensor 2
                // branch is skipped even when sensor 2 is usable too.
                if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()){
                    // The cases cover every source that reads sensor 1, directly or inside a
                    // combination. INPUT_2 and all other sources stay untouched.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]){
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;

                        default:
                            break;
                    }

                    //remove constant pressure source input is active
                    if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                            deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        // A constant pressure or constant stop pressure mode is cleared whatever
                        // input it used, because the condition checks only the mode and not the
                        // source.
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }else if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()){
                    // Sensor 2 branch, reached only when sensor 1 is not usable for pressure.
                    // Every source that reads sensor 2 is cleared.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]){
                        case INPUT_2:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;

                        default:
                            break;
                    }

                    //remove constant pressure source input is active
                    if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                            deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }
            }
        }
    };

    /**
     * Commits limit 1 of whichever pressure group lost focus. pressureLimit1ClickSubListener
     * validates and stores the entry. If parsing throws, the field is refilled from the stored
     * limit 1 and the error is logged.
     */
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Work only on focus loss, when the user has left the field after typing.
            if (!hasFocus) {
                int resIDsave = v.getId();
                try {
                    // The initiate methods gave each group generated ids, so the match is made
                    // against the fields' current ids rather than layout ids.
                    if (resIDsave == pressure_limit_l1_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l1_1_value, pressure_limit_l1_2_value, pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if (resIDsave == pressure_limit_l2_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l2_1_value, pressure_limit_l2_2_value, pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if (resIDsave == pressure_limit_l3_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l3_1_value, pressure_limit_l3_2_value, pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // All three groups show the same stored limit 1, so the restore reads one
                    // shared value whichever group failed.
                    if (resIDsave == pressure_limit_l1_1_value.getId()) {
                        pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (resIDsave == pressure_limit_l2_1_value.getId()) {
                        pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (resIDsave == pressure_limit_l3_1_value.getId()) {
                        pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Same flow for limit 2. pressureLimit2ClickSubListener validates the entry, and on a parse
     * error the stored limit 2 is shown again.
     */
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int resIDsave = v.getId();
                try {
                    if (resIDsave == pressure_limit_l1_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l1_2_value, pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if (resIDsave == pressure_limit_l2_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l2_2_value, pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if (resIDsave == pressure_limit_l3_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l3_2_value, pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    if (resIDsave == pressure_limit_l1_2_value.getId()) {
                        pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (resIDsave == pressure_limit_l2_2_value.getId()) {
                        pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (resIDsave == pressure_limit_l3_2_value.getId()) {
                        pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * A tap on either above/below button of a pressure group flips the switching direction kept in
     * PressureSwitchControl1Flag. The two buttons of the tapped group swap labels. If the stored
     * limits no longer fit the new direction, limit 2 is recomputed from limit 1's text so that it
     * lands on the correct side. The other groups keep their labels until they are rebuilt.
     */
    private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped button's id selects which of the three groups is relabelled and
            // recomputed.
            int resIDsave = v.getId();
            // When the flag is true, limit 1 carries the above label and limit 2 the below label,
            // as the initiate methods set them. This branch switches to the opposite direction.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (resIDsave == pressure_limit_l1_1_button.getId() || resIDsave == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (resIDsave == pressure_limit_l2_1_button.getId() || resIDsave == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (resIDsave == pressure_limit_l3_1_button.getId() || resIDsave == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // In below mode limit 2 must exceed limit 1, so the values are recomputed when it
                // does not. Example: a limit 1 text of 4.0 gives 4.0 + max(0.5, 0.8) = 4.8, a text
                // of 1.0 gives 1.0 + 0.5 = 1.5, and every result is capped at maxPressureInput.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    // Switch "below/above"
                    if (resIDsave == pressure_limit_l1_1_button.getId() || resIDsave == pressure_limit_l1_2_button.getId()) {
                        // Switch "above -> below": corresponding limit set to UL + 20%
                        try {
                            // The result passes through convertValue and then outputString for
                            // display. The displayed text is then parsed and converted again for
                            // storage, so the stored value matches what the field shows.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            // A non-numeric limit 1 text sets limit 2 to 0.0 in both the view and
                            // settings.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (resIDsave == pressure_limit_l2_1_button.getId() || resIDsave == pressure_limit_l2_2_button.getId()) {
                        // Switch "above -> below": corresponding limit set to UL + 20%
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (resIDsave == pressure_limit_l3_1_button.getId() || resIDsave == pressure_limit_l3_2_button.getId()) {
                        // Switch "above -> below": corresponding limit set to UL + 20%
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // The flag flips only after the recompute, so the comparison above used the old
                // direction.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                if (resIDsave == pressure_limit_l1_1_button.getId() || resIDsave == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (resIDsave == pressure_limit_l2_1_button.getId() || resIDsave == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (resIDsave == pressure_limit_l3_1_button.getId() || resIDsave == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // Switching to above mode needs limit 2 below limit 1. Example: a limit 1 text of
                // 4.0 gives 4.0 - 0.8 = 3.2, 1.0 gives 0.5, and 0.3 gives -0.2, which is raised to
                // 0.0.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    // Switch "below/above"
                    if (resIDsave == pressure_limit_l1_1_button.getId() || resIDsave == pressure_limit_l1_2_button.getId()) {
                        // Switch "below -> above": corresponding limit set to LL - 20%
                        try {
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (resIDsave == pressure_limit_l2_1_button.getId() || resIDsave == pressure_limit_l2_2_button.getId()) {
                        // Switch "below -> above": corresponding limit set to LL - 20%
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (resIDsave == pressure_limit_l3_1_button.getId() || resIDsave == pressure_limit_l3_2_button.getId()) {
                        // Switch "below -> above": corresponding limit set to LL - 20%
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                deviceSettings.setPressureSwitchControl1Flag(true);
            }
        }
    };

    /**
     * Listener that listens when value of some Set Point in edit box is changed by user
     * (when focus of that field gets lost).
     */
    View.OnFocusChangeListener setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() { // change in value

    // All five set point fields use this one listener, and every branch stores into the single
    // ConstantSetPointValue. The three pressure groups and both flow groups therefore write the
    // same setting, and the value left in the field edited last is the one kept.
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each branch fills an empty field with 0.0, caps the converted entry at the limit for its
        // kind, then parses the final text and stores it.
        if (!hasFocus) {
            int editTextId = v.getId();
            double currentTextValue;

            try {

                // The set point fields are matched by the generated ids the initiate methods gave
                // them.
                if (editTextId == (pressure_set_point_l1_value.getId())) {
                    // An empty field becomes 0.0 so that parsing cannot fail on empty text.
                    if(pressure_set_point_l1_value.getText().length() <= 0){
                        pressure_set_point_l1_value.setText("0.0");
                    }
                    currentTextValue = Double.parseDouble(pressure_set_point_l1_value.getText().toString());

                    // The comparison is made in converted units. An entry above maxPressureInput
                    // is replaced by that maximum, and the replaced text is what gets parsed and
                    // stored next.
                    if (output.convertValue(currentTextValue,Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                    {
                        //because value is higher that maximum allowed value, we will display
                        //just maximum allowed value
                        pressure_set_point_l1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    // The text is parsed again because the cap above may have replaced it.
                    deviceSettings.setConstantSetPointValue(output.convertValue(
                            Double.parseDouble(pressure_set_point_l1_value.getText().toString()),
                            Output.ValueType.PRESSURE_PRECISE, true));

                } else if (editTextId == pressure_set_point_l2_value.getId()) {

                    if(pressure_set_point_l2_value.getText().length() <= 0){
                        pressure_set_point_l2_value.setText("0.0");
                    }

                    currentTextValue = Double.parseDouble(pressure_set_point_l2_value.getText().toString());

                    if (output.convertValue(currentTextValue,Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                    {
                        //because value is higher that maximum allowed value, we will display
                        //just maximum allowed value
                        pressure_set_point_l2_value.setText((output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false)));
                    }

                    deviceSettings.setConstantSetPointValue(output.convertValue(
                            Double.parseDouble(pressure_set_point_l2_value.getText().toString()),
                            Output.ValueType.PRESSURE_PRECISE, true));

                } else if (editTextId == pressure_set_point_l3_value.getId()) {

                    if(pressure_set_point_l3_value.getText().length() <= 0){
                        pressure_set_point_l3_value.setText("0.0");
                    }

                    currentTextValue = Double.parseDouble(pressure_set_point_l3_value.getText().toString());

                    if (output.convertValue(currentTextValue,Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                    {
                        //because value is higher that maximum allowed value, we will display
                        //just maximum allowed value
                        pressure_set_point_l3_value.setText((output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false)));
                    }
                    deviceSettings.setConstantSetPointValue(output.convertValue(
                            Double.parseDouble(pressure_set_point_l3_value.getText().toString()),
                            Output.ValueType.PRESSURE_PRECISE, true));

                } else if (editTextId == flow_set_point_l1_value.getId()) {

                    if(flow_set_point_l1_value.getText().length() <= 0){
                        flow_set_point_l1_value.setText("0.0");
                    }

                    currentTextValue = Double.parseDouble(flow_set_point_l1_value.getText().toString());

                    // The flow cap is 65535/10.0 = 6553.5 in converted units.
                    if (output.convertValue(currentTextValue,Output.ValueType.FLOW_RATE_PRECISE, true) > 65535/10.0)
                    {
                        //because value is higher that maximum allowed value, we will display
                        //just maximum allowed value
                        flow_set_point_l1_value.setText((output.outputString((65535/10.0), Output.ValueType.FLOW_RATE_PRECISE, true, false)));
                    }
                    deviceSettings.setConstantSetPointValue(output.convertValue(
                            Double.parseDouble(flow_set_point_l1_value.getText().toString()),
                            Output.ValueType.FLOW_RATE_PRECISE, true));

                } else if (editTextId == flow_set_point_l2_value.getId()) {

                    if(flow_set_point_l2_value.getText().length() <= 0){
                        flow_set_point_l2_value.setText("0.0");
                    }

                    currentTextValue = Double.parseDouble(flow_set_point_l2_value.getText().toString());

                    if (output.convertValue(currentTextValue,Output.ValueType.FLOW_RATE_PRECISE, true) > 65535/10.0)
                    {
                        //because value is higher that maximum allowed value, we will display
                        //just maximum allowed value
                        flow_set_point_l2_value.setText((output.outputString((65535/10.0), Output.ValueType.FLOW_RATE_PRECISE, true, false)));
                    }
                    deviceSettings.setConstantSetPointValue(output.convertValue(
                            Double.parseDouble(flow_set_point_l2_value.getText().toString()),
                            Output.ValueType.FLOW_RATE_PRECISE, true));
                }

            } catch (Exception e){

                // Any exception, typically NumberFormatException from text such as "1,5" or "-",
                // puts the stored set point back, formatted for the field's kind.
                if (editTextId == pressure_set_point_l1_value.getId())
                    pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.PRESSURE_PRECISE, true, false));
                else if (editTextId == pressure_set_point_l2_value.getId())
                    pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.PRESSURE_PRECISE, true, false));
                else if (editTextId == pressure_set_point_l3_value.getId())
                    pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.PRESSURE_PRECISE, true, false));
                else if (editTextId == flow_set_point_l1_value.getId())
                    flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.FLOW_RATE_PRECISE, true, false));
                else if (editTextId == flow_set_point_l2_value.getId())
                    flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.FLOW_RATE_PRECISE, true, false));

                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    }
};


    /**
     * Listener that listens when value of some Stop Value in edit box is changed by user
     * (when focus of that field gets lost).
     */
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() { // change in value

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Each branch fills an empty field with 0.0 and then keeps the stop value under the
            // shared set point. An entry at or above the set point is replaced by 80 % of it: with
            // a set point of 5.0, an entry of 6.0 shows and stores 4.0.
            if (!hasFocus) {
                int editTextId = v.getId();
                double currentTextValue;

                try {

                    if (editTextId == (pressure_stop_l1_value.getId())) {
                        if(pressure_stop_l1_value.getText().length() <= 0){
                            pressure_stop_l1_value.setText("0.0");
                        }
                        currentTextValue = Double.parseDouble(pressure_stop_l1_value.getText().toString());

                        // The entry is converted before comparing because the set point is kept in
                        // converted units. The 80 % value is formatted back into the field before
                        // it is parsed and stored.
                        if (output.convertValue(currentTextValue,Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue())
                        {
                            //stop value has to stay below the set point, so 80% of the
                            //set point is displayed instead
                            pressure_stop_l1_value.setText((output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false)));
                        }
                        // Stored as the one ConstantMinStopValue, which the three pressure stop
                        // fields and the flow stop field share.
                        deviceSettings.setConstantMinStopValue(output.convertValue(
                                Double.parseDouble(pressure_stop_l1_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE, true));

                    } else if (editTextId == pressure_stop_l2_value.getId()) {

                        if(pressure_stop_l2_value.getText().length() <= 0){
                            pressure_stop_l2_value.setText("0.0");
                        }

                        currentTextValue = Double.parseDouble(pressure_stop_l2_value.getText().toString());

                        if (output.convertValue(currentTextValue,Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue())
                        {
                            //stop value has to stay below the set point, so 80% of the
                            //set point is displayed instead
                            pressure_stop_l2_value.setText((output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false)));
                        }

                        deviceSettings.setConstantMinStopValue(output.convertValue(
                                Double.parseDouble(pressure_stop_l2_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE, true));

                    } else if (editTextId == pressure_stop_l3_value.getId()) {

                        if(pressure_stop_l3_value.getText().length() <= 0){
                            pressure_stop_l3_value.setText("0.0");
                        }

                        currentTextValue = Double.parseDouble(pressure_stop_l3_value.getText().toString());

                        if (output.convertValue(currentTextValue,Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue())
                        {
                            //stop value has to stay below the set point, so 80% of the
                            //set point is displayed instead
                            pressure_stop_l3_value.setText((output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false)));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(
                                Double.parseDouble(pressure_stop_l3_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE, true));

                    } else if (editTextId == flow_stop_l2_value.getId()) {

                        if(flow_stop_l2_value.getText().length() <= 0){
                            flow_stop_l2_value.setText("0.0");
                        }

                        currentTextValue = Double.parseDouble(flow_stop_l2_value.getText().toString());

                        if (output.convertValue(currentTextValue,Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue())
                        {
                            //stop value has to stay below the set point, so 80% of the
                            //set point is displayed instead
                            flow_stop_l2_value.setText((output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.FLOW_RATE_PRECISE, true, false)));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(
                                Double.parseDouble(flow_stop_l2_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE, true));
                    }

                } catch (Exception e){

                    // On a parse failure the stored stop value is shown again in the field that
                    // failed.
                    if (editTextId == pressure_stop_l1_value.getId())
                        pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),Output.ValueType.PRESSURE_PRECISE, true, false));
                    else if (editTextId == pressure_stop_l2_value.getId())
                        pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),Output.ValueType.PRESSURE_PRECISE, true, false));
                    else if (editTextId == pressure_stop_l3_value.getId())
                        pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),Output.ValueType.PRESSURE_PRECISE, true, false));
                    else if (editTextId == flow_stop_l2_value.getId())
                        flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),Output.ValueType.FLOW_RATE_PRECISE, true, false));

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Listener that listens when focus of some PID Kp Value edit box changes
     * and stores the entered value.
     */
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {

        // Runs on focus gain as well as loss, because hasFocus is not checked. All five Kp fields
        // write the single stored Kp, so the last field edited wins, while the other fields keep
        // the text they were given when they were built.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Because the listener also runs on focus gain, tapping into a field stores whatever
            // text it already holds.
            int editTextId = v.getId();

            try {
            if (editTextId == pressure_Kp_value_l1.getId()){

                //we check if string is empty to prevent exception
                if(pressure_Kp_value_l1.getText().length() <= 0){
                    // 1.0 is used for an empty Kp field. The same number decides whether the Kp
                    // row starts folded in the initiate methods.
                    pressure_Kp_value_l1.setText("1.0");
                }

                // Float.parseFloat throws NumberFormatException on text such as "." or "-". The
                // catch below then writes the stored Kp back into the same field.
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));

            } else if (editTextId == pressure_Kp_value_l2.getId()){

                //we check if string is empty to prevent exception
                if(pressure_Kp_value_l2.getText().length() <= 0){
                    pressure_Kp_value_l2.setText("1.0");
                }

                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));

            } else if (editTextId == pressure_Kp_value_l3.getId()){

                //we check if string is empty to prevent exception
                if(pressure_Kp_value_l3.getText().length() <= 0){
                    pressure_Kp_value_l3.setText("1.0");
                }

                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));

            } else if (editTextId == flow_Kp_value_l1.getId()){

                //we check if string is empty to prevent exception
                if(flow_Kp_value_l1.getText().length() <= 0){
                    flow_Kp_value_l1.setText("1.0");
                }

                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l1.getText().toString()));

            } else if (editTextId == flow_Kp_value_l2.getId()){

                //we check if string is empty to prevent exception
                if(flow_Kp_value_l2.getText().length() <= 0){
                    flow_Kp_value_l2.setText("1.0");
                }

                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l2.getText().toString()));

            }
            } catch (NumberFormatException e) {
                ((EditText) v).setText("" + deviceSettings.getPidKpValue());
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

        }
    };

    // Pressure/Flow Settings
    View.OnFocusChangeListener setPidKiValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        // Same shape as the Kp listener, applied to Ki. All five Ki fields store into one Ki
        // value, so the value typed last in any group is the one kept, and the listener also runs
        // on focus gain.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            try {
            if (id == pressure_Ki_value_l1.getId()) {
                // An empty field is set to 1.0 before parsing, so an empty entry does not make
                // parseFloat throw. Non-numeric text throws NumberFormatException, which is
                // caught below. This runs on both gaining and losing focus.
                if (pressure_Ki_value_l1.getText().length() <= 0) {
                    pressure_Ki_value_l1.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l1.getText().toString()));
            } else if (id == pressure_Ki_value_l2.getId()) {
                if (pressure_Ki_value_l2.getText().length() <= 0) {
                    pressure_Ki_value_l2.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l2.getText().toString()));
            } else if (id == pressure_Ki_value_l3.getId()) {
                if (pressure_Ki_value_l3.getText().length() <= 0) {
                    pressure_Ki_value_l3.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l3.getText().toString()));
            } else if (id == flow_Ki_value_l1.getId()) {
                if (flow_Ki_value_l1.getText().length() <= 0) {
                    flow_Ki_value_l1.setText("1.0");
                }
                // The flow fields write through setPidKiValue, like the pressure fields above.
                deviceSettings.setPidKiValue(Float.parseFloat(flow_Ki_value_l1.getText().toString()));
            } else if (id == flow_Ki_value_l2.getId()) {
                if (flow_Ki_value_l2.getText().length() <= 0) {
                    flow_Ki_value_l2.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(flow_Ki_value_l2.getText().toString()));
            }
            } catch (NumberFormatException e) {
                ((EditText) v).setText("" + deviceSettings.getPidKiValue());
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };
    // Pressure/Flow Settings

    // Level Settings
    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Level counterpart of the pressure source listener. Only one on/off control exists,
        // stored in PressureControl1Source with its flag, so choosing the combination clears
        // single-input level controls and any on/off source on those inputs. Level has no constant
        // modes to clear.
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // Programmatic setChecked calls from loadControlByWlm and resetLevelControl return
            // here, so loading never opens a dialog.
            if (!buttonView.isPressed()) {
                return;
            }

            final int id = buttonView.getId();

            // Choosing input 1 or input 2 removes a checked level combination first.
            if (id == R.id.level_input_source_1 ||
                    id == R.id.level_input_source_2) {
                if (level_input_source_combine.isChecked()) {
                    resetLevelControl(R.id.level_input_source_combine);
                }
            } else if (id == R.id.level_input_source_combine) {
                // Choosing the combination resets any checked single input and drops an on/off
                // source that points to it. Unlike the pressure path, no constant mode is touched.
                if (level_input_source_1.isChecked()) {
                    resetLevelControl(R.id.level_input_source_1);
                    if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                    }
                }
                if (level_input_source_2.isChecked()) {
                    resetLevelControl(R.id.level_input_source_2);
                    if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                    }
                }
            }

            if (isChecked) {
                // Same dialog and index mapping as the pressure combination: 1 gives
                // INPUT_2_MINUS_1, 2 gives INPUT_1_PLUS_2, and anything else gives
                // INPUT_1_MINUS_2.
                if (id == R.id.level_input_source_combine) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPSK2A.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    builder.setItems(combinationSource, (dialog, which) -> {
                        switch (which) {
                            case 1:
                                combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                levelControlTypeSelection(id);
                                break;
                            case 2:
                                combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                levelControlTypeSelection(id);
                                break;
                            default:
                                combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                levelControlTypeSelection(id);
                                break;
                        }
                    });

                    builder.setCancelable(false);
                    builder.show();

                } else {
                    // Level Input Control Type Selection
                   levelControlTypeSelection(id);
                }

            } else {
                // The user unchecked a level input, so its rows are hidden and its on/off source
                // is released.
                resetLevelControl(id);
            }
        }
    };

    /**
     * Main level checkbox. Checking reveals the inputs. Unchecking clears an on/off source that
     * reads a level input, chosen by which WLM flag is found set first. There is no pressed check,
     * so programmatic unchecks clear the same settings.
     */
    CompoundButton.OnCheckedChangeListener levelCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                level_input_source_layout.setVisibility(LinearLayout.VISIBLE);
            } else {
                level_input_source_layout.setVisibility(LinearLayout.GONE);

                // Sensor 1 is marked WLM, so every source that reads input 1 is cleared. The else
                // branch runs only when this flag is clear, so with both flags set a stored
                // INPUT_2 source is left in place.
                if (deviceSettings.isPressureWLMFlag()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                        default:
                            break;
                    }
                } else if (deviceSettings.isPressureWLMFlag2()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_2:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Commits level limit 1 of the group that lost focus through levelLimit1ClickSubListener. A
     * parse error refills the field with the stored limit 1, shown as WATER_LEVEL. Level limits
     * use the same stored fields as the pressure limits.
     */
    View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = v.getId();

                try {
                    if (id == level_limit_l1_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit);
                    } else if (id == level_limit_l2_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l2_1_unit, level_limit_l2_2_unit);
                    } else if (id == level_limit_l3_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l3_1_unit, level_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    if (id == level_limit_l1_1_value.getId()) {
                        level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l2_1_value.getId()) {
                        level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l3_1_value.getId()) {
                        level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    }

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Commits level limit 2. The sub listener gets both value fields because it recomputes limit 2
     * from the text of limit 1 when their order is wrong.
     */
    View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = v.getId();

                try {
                    if (id == level_limit_l1_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit);
                    } else if (id == level_limit_l2_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l2_1_unit, level_limit_l2_2_unit);
                    } else if (id == level_limit_l3_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l3_1_unit, level_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    if (id == level_limit_l1_2_value.getId()) {
                        level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l2_2_value.getId()) {
                        level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l3_2_value.getId()) {
                        level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    }

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    /**
     * Level version of pressureLimitClickListener. It flips PressureSwitchControl1Flag and
     * relabels the tapped group. When needed it recomputes limit 2 from limit 1's text, capped at
     * maxLevelInput.
     */
    private View.OnClickListener levelLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int button_id = v.getId();
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (button_id == level_limit_l1_1_button.getId() || button_id == level_limit_l1_2_button.getId())
                    {level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below)); level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));}
                else if (button_id == level_limit_l2_1_button.getId() || button_id == level_limit_l2_2_button.getId())
                    {level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below)); level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));}
                else if (button_id == level_limit_l3_1_button.getId() || button_id == level_limit_l3_2_button.getId())
                    {level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below)); level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));}
                // Switching to below mode with limit 2 not above limit 1: a limit 1 text of 10.0
                // gives 10.0 + max(0.5, 2.0) = 12.0.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
                {
                    if (button_id == level_limit_l1_1_button.getId() || button_id == level_limit_l1_2_button.getId())
                    {
                        try {
                            // Computed from limit 1's text and capped at maxLevelInput, then shown
                            // and parsed back for storage so the field and settings agree.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            // A non-numeric limit 1 text gives limit 2 = 0 in the view and
                            // settings.
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                    else if (button_id == level_limit_l2_1_button.getId() || button_id == level_limit_l2_2_button.getId())
                    {
                        try {
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    } else if (button_id == level_limit_l3_1_button.getId() || button_id == level_limit_l3_2_button.getId())
                    {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                }
                // The flag flips after the recompute, so the comparison above used the old
                // direction.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                if (button_id == level_limit_l1_1_button.getId() || button_id == level_limit_l1_2_button.getId())
                    {level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above)); level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));}
                else if (button_id == level_limit_l2_1_button.getId() || button_id == level_limit_l2_2_button.getId())
                    {level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above)); level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));}
                else if (button_id == level_limit_l3_1_button.getId() || button_id == level_limit_l3_2_button.getId())
                    {level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above)); level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));}
                // Switching to above mode: limit 2 becomes limit 1 minus max(0.5, 20 %), so a text
                // of 2.0 gives 1.5 and a text of 0.2 gives 0.0.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
                {
                    if (button_id == level_limit_l1_1_button.getId() || button_id == level_limit_l1_2_button.getId())
                    {
                        try {
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                    else if (button_id == level_limit_l2_1_button.getId() || button_id == level_limit_l2_2_button.getId())
                    {
                        try {
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                    else if (button_id == level_limit_l3_1_button.getId() || button_id == level_limit_l3_2_button.getId())
                    {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                }
                deviceSettings.setPressureSwitchControl1Flag(true);
            }
        }
    };
    /**
     * Water meter checkbox. Checking shows the amount and constant flow options. Unchecking hides
     * and unchecks them, sets the amount control setting to 0, and drops a constant flow or
     * constant stop flow mode fed by BINARY_FLOW. A constant mode on a pressure input is left
     * alone.
     */
    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores the setChecked calls that loadControlWaterMeter and the other listeners
            // make.
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked)
            {
                // The options become visible but stay unchecked, so the user enables each one
                // separately.
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);
                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
                constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_stop_flow_control.setVisibility(View.VISIBLE);
            } else
            {
                help_daily_amount_control.setVisibility(View.GONE);
                // These setChecked(false) calls reach the other listeners when a box was checked.
                // The amount listener has no pressed check and stores 0 as well, while the two
                // flow listeners return at their pressed check.
                water_amount_checkbox.setChecked(false);
                water_amount_checkbox.setVisibility(View.GONE);
                amount_layout.setVisibility(View.GONE);
                constant_flow_checkbox.setChecked(false);
                constant_flow_checkbox.setVisibility(View.GONE);
                help_constant_flow_control.setVisibility(View.GONE);
                constant_flow_layout_l1.setVisibility(View.GONE);
                constant_stop_flow_checkbox.setChecked(false);
                constant_stop_flow_checkbox.setVisibility(View.GONE);
                help_constant_stop_flow_control.setVisibility(View.GONE);
                constant_flow_layout_l2.setVisibility(View.GONE);
                // 0 disables amount control, the same value the amount checkbox stores when it is
                // unchecked.
                deviceSettings.setAmountControlSetting(0);
                if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                    || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal())
                    && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())
                {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };
    /**
     * Daily amount checkbox: 1 enables amount control and 0 disables it. loadControlWaterMeter
     * attaches this listener only after its own setChecked call, so the first load does not store
     * anything through it.
     */
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                deviceSettings.setAmountControlSetting(1);
                amount_layout.setVisibility(View.VISIBLE);
                // Focus moves into the amount field so that setWaterAmountOnFocusChangeListener
                // stores the entry when the user leaves.
                set_amount_value.requestFocus();
            } else
            {
                deviceSettings.setAmountControlSetting(0);
                amount_layout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Stores the amount on every focus change, gain or loss. Empty text becomes 0 first.
     * Unparsable text is replaced by the stored amount, formatted as VOLUME_PRECISE.
     */
    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (set_amount_value.getText().length() <= 0)
                set_amount_value.setText("0");
            try {
                deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
            } catch (NumberFormatException e) {
                set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };
    /**
     * Constant flow from the flow meter. Only one constant mode may exist: if constant stop flow
     * or either constant pressure mode is stored, a toast explains and the box is unchecked. A
     * setting already equal to CONSTANT_FLOW passes the check, so checking again is allowed.
     */
    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Process action only when realized by user: ignore programmatically passively invoked actions
            if (!buttonView.isPressed()) {
                return;
            }
            if (isChecked)
            {
                if (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() && deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() && deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                    // The box is already checked, and CompoundButton ignores an unchanged state,
                    // so this call does not run the listener again.
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout_l1.setVisibility(View.VISIBLE);
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                } else
                {
                    // hint19 is the same toast the pressure type dialog shows when a second
                    // control is refused.
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout_l1.setVisibility(View.GONE);
                }
            } else
            {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout_l1.setVisibility(View.GONE);
                // Clearing touches the stored mode only when it is the flow-meter constant flow,
                // so unchecking cannot wipe a constant pressure mode.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())
                {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };



    // ================================================================================================================= CHECKBOX listener
    CompoundButton.OnCheckedChangeListener constantStopFlowCheckboxOnCheckedChangeListener    = new CompoundButton.OnCheckedChangeListener()
    {
        // Constant stop flow from the flow meter, guarded like constant flow: it is refused with a
        // toast when constant flow or a constant pressure mode is stored. Checking also reveals
        // the stop value row, which constant flow keeps hidden.
        public void onCheckedChanged(CompoundButton buttonView, boolean value)
        {
            if (!buttonView.isPressed())
            {
                return;
            }

            if (value)
            {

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
                    // The stop value row belongs only to stop flow; initiateWaterMeterLayout wires
                    // its field to stopValueOnFocusChangeListener.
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
                // Only a BINARY_FLOW stop flow mode is cleared; any other constant mode stays.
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
        // Toggles the PSU section and swaps the arrow icon. isShown is also false when an ancestor
        // is hidden, and in that case a tap opens the section.
        public void onClick(View v)
        {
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
        // Commits sun switch limit 1. The entry is clamped to 0..2500 in converted units, cut to
        // an int and stored, so 499.9 becomes 499. Limit 2 may not exceed limit 1, so a larger
        // limit 2 is pulled down to limit 1 minus max(0.5, 20 %): setting limit 1 to 500 while
        // limit 2 is 600 gives 400.
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
            {
                // Empty text is refilled with the stored limit 1, so leaving the field blank keeps
                // the old value.
                try
                {
                    // -- Limit 1 is empty
                    if (psu_ssw_limit1_value.getText().length() <= 0)
                    {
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
                        // Uses the displayed text of limit 1, floored at 0.0, then converts it and
                        // formats it for the limit 2 field before parsing it again for storage.
                        psu_ssw_limit2_value.setText(output.outputString(output.convertValue(Math.max(Double.parseDouble(psu_ssw_limit1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(psu_ssw_limit1_value.getText().toString()) * 0.2), 0.0), Output.ValueType.WATTPERSQM, true), Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
                    }
                }
                catch (Exception e)
                {
                    // Any exception refills limit 1 from its stored value; limit 2 is left as it
                    // was.
                    psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    // -- IRR LIMIT 2
    View.OnFocusChangeListener psusswlimit2OnFocusChangeListener  = new View.OnFocusChangeListener()
    {
        // Commits sun switch limit 2, clamped to 0..2500 and cut to an int. A limit 2 above limit
        // 1 is set equal to limit 1 rather than 20 % below it, so entering 700 while limit 1 is
        // 500 stores 500.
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
                        // Limit 2 takes limit 1's text and is stored from it.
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
        // Commits the PSU speed limit on every focus change. The upper bound is the pump profile's
        // maximum speed. If the stored speed is under 30 the field is reset to that maximum;
        // otherwise the entry is clamped to 30..max. Example with a maximum of 50: an entry of 70
        // gives 50 and an entry of 20 gives 30.
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Maximum used when no pump profile was found for the pump number.
            double frequency = 60.0;
            if (pumpDatabase != null)
            {
                frequency = pumpDatabase.getMaxSpeedHz();
            }

            try
            {

                // The branch tests the stored value, not the entry, so while the stored speed is
                // below 30 the field always shows the maximum.
                if (deviceSettings.getPSUSpeedControlValue() < 30.0)
                {
                    psu_speed_value.setText(output.outputString(frequency, Output.ValueType.PSK2_SPEED, true, false));
                }
                else
                {
                    // limit 30 - kFreq max
                    psu_speed_value.setText(output.outputString(Math.max(Math.min(Double.parseDouble(psu_speed_value.getText().toString()), frequency), 30.0), Output.ValueType.PSK2_SPEED, true, false));
                }

                // The clamped text is parsed and stored directly, without passing through
                // convertValue.
                deviceSettings.setPSUSpeedControlValue(Double.parseDouble(psu_speed_value.getText().toString()));
            }
            catch (Exception e)
            {
                // On a parse error the stored speed, clamped the same way, is shown; the stored
                // value itself is not changed.
                psu_speed_value.setText(output.outputString(Math.max(Math.min(deviceSettings.getPSUSpeedControlValue(), frequency), 30.0), Output.ValueType.PSK2_SPEED, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    // ================================================================================================================= Smart PSU CHECKBOX listener
    CompoundButton.OnCheckedChangeListener psualwaysOnCheckedChangeListener          = new CompoundButton.OnCheckedChangeListener()
    {
        // Always-on PSU mode. Checking it unchecks timer and sun switch, which runs their
        // listeners and clears their flags. Unchecking it while no other mode is left unchecks
        // speed limit, smart start and weak grid, because those options need a mode.
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The box is already checked when the timer and sun switch listeners run from the
            // calls below, so their no-mode-left checks see it and leave the options alone.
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
        // Sun switch PSU mode. Checking forces SunswitchSettings to 0, showing the irradiation and
        // limit rows and unchecking always-on. Unchecking hides those rows and, if no mode is
        // left, unchecks the options that depend on a mode.
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            deviceSettings.setSmartPSUSunControlFlag(isChecked);

            if (isChecked)
            {
                // A long toast warns the user when the stored setting was 1 or 2, before it is
                // overwritten with 0.
                if (deviceSettings.getSunswitchSettings() == 1 || deviceSettings.getSunswitchSettings() == 2)
                {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_sunswitch_hint1), Toast.LENGTH_LONG);
                }
                deviceSettings.setSunswitchSettings(0);

                // The live irradiation line is shown together with the limit rows.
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
        // Timer PSU mode, stored as its flag. Checking shows the run and pause rows and unchecks
        // always-on. Unchecking hides them and drops the mode-dependent options when neither
        // always-on nor sun switch is checked.
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            deviceSettings.setSmartPSUTimerControlFlag(isChecked);
            if (isChecked)
            {
                psu_timer_labelline.setVisibility(View.VISIBLE);
                psu_timer_valueline.setVisibility(View.VISIBLE);
                // Unchecking always-on runs its listener, which keeps the options because timer is
                // now checked.
                psu_always_checkbox.setChecked(false);
            }
            else
            {
                psu_timer_labelline.setVisibility(View.GONE);
                psu_timer_valueline.setVisibility(View.GONE);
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

    /**
     * Speed limit option. It is accepted only while one PSU mode is checked; otherwise a toast
     * appears and the box is reverted. Unchecking stores the pump profile's maximum speed as the
     * limit, or 50.0 without a profile.
     */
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

                    // Focus moves into the speed field so speedOnFocusChangeListener validates the
                    // value when the user leaves.
                    deviceSettings.setPSUSpeedControlFlag(isChecked);

                    psu_speed_value.requestFocus();
                }
                else
                {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_speed_hint1), Toast.LENGTH_SHORT);
                    // Reverting runs this listener again with false, which hides the rows, clears
                    // the flag and resets the stored speed to the maximum.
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
                    value = 50.0;
                }
                // set value to device
                deviceSettings.setPSUSpeedControlValue(value);
            }
        }
    };
    /**
     * Smart start option, gated on a PSU mode like the speed limit. Checking shows its rows,
     * stores the flag and moves focus into the delay field.
     */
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
                    // Reverting re-enters this listener and takes the unchecked branch, which
                    // hides the rows and stores false.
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

    /**
     * The order matters here. The initiate methods create the repeated sub-layouts and give them
     * new ids, loadControls then fills and shows those views, and checkFeatureList runs last so
     * its clickable states override the ones set while loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pump_features_psk2a);
        // -- Get extras and PumpSettings
        extras = getIntent().getExtras();
        if (extras == null) BaseUtils.restartAppWhenDataIsNull(PumpFeaturesPSK2A.this);
        // The extras are copied before any edit, so the offline reload has a baseline to return
        // to.
        originalExtras.putAll(extras);

        // DeviceSettings.getInstance returns the shared settings object. Every listener on this
        // screen writes into it directly, and no copy is made before editing.
        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) BaseUtils.restartAppWhenDataIsNull(PumpFeaturesPSK2A.this);
        if (deviceSettings.getDeviceSettingBundle() == null)
            BaseUtils.restartAppWhenDataIsNull(PumpFeaturesPSK2A.this);
        originalDeviceSettings = new Bundle();
        // putAll copies the entries into a new Bundle, so keys that are later added to or replaced
        // in the live bundle do not change the snapshot.
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        IntentFilter filter;
        //-- Receivers for connect / disconnect
        filter = new IntentFilter();
        filter.addAction("onlineStatus");
        // Listens for "onlineStatus" broadcasts. RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering to it.
        ContextCompat.registerReceiver(this, connectStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // Output is built from the "settingsUseUsUnits" preference, which defaults to false. Every
        // conversion and every formatted value on this screen goes through it.
        output = new Output(sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false), true);

        Global.getDb(getApplicationContext());

        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        TextView title_add_tv = (TextView) findViewById(R.id.title_add_tv);

//        set title-headline
        title_tv.setText(deviceSettings.getPumpName());
        // Profile looked up by pump number. When it is null the subtitle is blank and the speed
        // listeners use their own fallbacks instead of getMaxSpeedHz.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            title_add_tv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else title_add_tv.setText("");


        // The order must match both combination dialogs and getCombinationText: index 0 pairs with
        // hint21, 1 with hint22 and 2 with hint23.
        combinationSource = new String[]{getString(R.string.feature_help_hint21), getString(R.string.feature_help_hint22), getString(R.string.feature_help_hint23)};  // combination of inputs

        // bindings
//      PSU
        psu_arrow = (ImageView) findViewById(R.id.psu_arrow);
        LinearLayout psu_arrow_layout = (LinearLayout) findViewById(R.id.psu_arrow_layout);
        // The arrow row here, and the arrow icon in loadPsu, both toggle the PSU section.
        psu_arrow_layout.setOnClickListener(psuArrowOnClickListener);
        psu_overview = (LinearLayout) findViewById(R.id.psu_overview);
        psu_always_checkbox = (CheckBox) findViewById(R.id.psu_always_checkbox);
        psu_timer_checkbox = (CheckBox) findViewById(R.id.psu_timer_checkbox);
        psu_sunswitch_checkbox = (CheckBox) findViewById(R.id.psu_sunswitch_checkbox);
        psu_speed_limit_checkbox = (CheckBox) findViewById(R.id.psu_speed_limit_checkbox);
        psu_smartstart_checkbox = (CheckBox) findViewById(R.id.psu_smartstart_checkbox);
        psu_weak_grid_mode_checkbox = (CheckBox) findViewById(R.id.psu_weak_grid_mode_checkbox);
        psu_timer_labelline = (LinearLayout) findViewById(R.id.psu_timer_labelline);
        psu_timer_valueline = (LinearLayout) findViewById(R.id.psu_timer_valueline);
        psu_speed_label_line = (LinearLayout) findViewById(R.id.psu_speed_label_line);
        psu_speed_value_line = (LinearLayout) findViewById(R.id.psu_speed_value_line);
        ActIrrLine = (LinearLayout) findViewById(R.id.ActIrrLine);
        psu_ssw_labelLine = (LinearLayout) findViewById(R.id.psu_ssw_labelLine);
        psu_ssw_valueLine = (LinearLayout) findViewById(R.id.psu_ssw_valueLine);
        psu_smartstart_valueline = (LinearLayout) findViewById(R.id.psu_smartstart_valueLine);
        psu_smartstart_labelLine = (LinearLayout) findViewById(R.id.psu_smartstart_labelLine);
        psurttimer_on_value = (Button) findViewById(R.id.psu_timer_on_value);
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, psurttimer_on_value);

        psurttimer_off_value = (Button) findViewById(R.id.psu_timer_off_value);
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, psurttimer_off_value);

        psu_ssw_limit1_value = (EditText) findViewById(R.id.psu_ssw_limit1_value);
        psu_ssw_limit2_value = (EditText) findViewById(R.id.psu_ssw_limit2_value);
        psu_speed_value = (EditText) findViewById(R.id.psu_speed_value);
        psu_smartstart_value = (EditText) findViewById(R.id.psu_smartstart_delay_value);
        ActIrr1Text = (TextView) findViewById(R.id.Act_Irr_1_value);
        // dummyText serves as a focus sink. Requesting focus on it makes the field being edited
        // lose focus, so that field's listener commits the entry before a picker opens or the
        // screen closes.
        dummyText = (EditText) findViewById(R.id.dummytext);

//        set Bindings pressure control
        pressure_checkbox = (CheckBox) findViewById(R.id.pressure_checkbox);
        pressure_input_source_layout = (LinearLayout) findViewById(R.id.pressure_source_layout);
        pressure_input_source_1 = (CheckBox) findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = (ImageView) findViewById(R.id.help_pressure_input_source_1);
        pressure_input_source_2 = (CheckBox) findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = (ImageView) findViewById(R.id.help_pressure_input_source_2);
        pressure_input_source_combine = (CheckBox) findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = (ImageView) findViewById(R.id.help_pressure_input_source_combine);


//        set Bindings level control
        level_checkbox = (CheckBox) findViewById(R.id.level_checkbox);
        level_input_source_layout = (LinearLayout) findViewById(R.id.level_source_layout);
        level_input_source_1 = (CheckBox) findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = (ImageView) findViewById(R.id.help_level_input_source_1);
        level_input_source_2 = (CheckBox) findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = (ImageView) findViewById(R.id.help_level_input_source_2);
        level_input_source_combine = (CheckBox) findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = (ImageView) findViewById(R.id.help_level_input_source_combine);

        // waterMeter
        water_meter_checkbox = (CheckBox) findViewById(R.id.water_meter_checkbox);

        // binary output
        binary_output_overview = (LinearLayout) findViewById(R.id.binary_output_overview);
        LinearLayout binary_output_arrow_layout = (LinearLayout) findViewById(R.id.binary_output_arrow_layout);
        // The binary output row toggles the section; loadBinaryOutputSettings attaches the same
        // listener to the arrow icon.
        binary_output_arrow_layout.setOnClickListener(binaryOutputClickListener);
        binary_output_arrow = (ImageView) findViewById(R.id.binary_output_arrow);
        pump_speed_activate_checkbox = (CheckBox) findViewById(R.id.pump_speed_activate_checkbox);
        sun_switch_activate_checkbox = (CheckBox) findViewById(R.id.sun_switch_activate_checkbox);
        source_low_activate_checkbox = (CheckBox) findViewById(R.id.source_low_activate_checkbox);
        tank_full_activate_checkbox = (CheckBox) findViewById(R.id.tank_full_activate_checkbox);
        binary_output_line = (ImageView) findViewById(R.id.binary_output_line);

        // Receiver for actual data
        filter = new IntentFilter();
        filter.addAction("actualData");
        // Receives "actualData" broadcasts carrying the live irradiation, which is shown next to
        // the sun switch limits.
        ContextCompat.registerReceiver(this, actualDataReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


//      Save Button
        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, saveButton);


//      Cancel Button
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, cancelButton);


        // getBoolean returns false when the key is absent, so the save button starts disabled
        // unless the launcher passed true.
        setOnlineStatus(extras.getBoolean("onlineStatus"));

        // These must run before loadControls, because they look up and keep the views that the
        // load methods show, hide and check.
        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();
        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();
        initiateWaterMeterLayout();

//        push saved settings into views
        loadControls();

        //      reduce available functions depending on the device
        checkFeatureList();
    }

    // help functions

    private void loadControls() {
        // PSU settings
        loadPsu(
                deviceSettings.isSmartPSUPermanentlyOnFlag(),
                deviceSettings.isSmartPSUSunControlFlag(),
                deviceSettings.isSmartPSUAmountFlag(),
                deviceSettings.getSunswitchLimitValue1(),
                deviceSettings.getSunswitchLimitValue2(),
                deviceSettings.isSmartPSUTimerControlFlag(),
                deviceSettings.getSmartPSURunningValue() / 60,
                deviceSettings.getSmartPSURunningValue() % 60,
                deviceSettings.getSmartPSUStopValue() / 60,
                deviceSettings.getSmartPSUStopValue() % 60,
                deviceSettings.isPSUSmartStartControlFlag(),
                deviceSettings.getPSUSmartStartValue(),
                deviceSettings.isPSUSpeedControlFlag(),
                deviceSettings.getPSUSpeedControlValue(),
                deviceSettings.isWeakGridModeFlag()
        );

        // pressure Control
        loadControlByPressure();

        // level Control
        loadControlByWlm();

        // water Meter
        loadControlWaterMeter();

        //binary output
        loadBinaryOutputSettings();
    }


    // click & changed listener Methods PSU Settings

    View.OnFocusChangeListener psuSmartstartOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Commits the smart start delay on focus loss. Empty text restores the stored value,
            // the entry is clamped to 0..600 and the int cast drops any fraction, so 12.7 is
            // stored as 12.
            if (!hasFocus) {
                try {
                    if (psu_smartstart_value.getText().length() <= 0)
                        psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));  // restore current value

                    if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) > 600.0)
                        psu_smartstart_value.setText(output.outputString(600.0, Output.ValueType.NONE, true, false));  // 600s

                    if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) < 0.0)
                        psu_smartstart_value.setText(output.outputString(0.0, Output.ValueType.NONE, true, false));  //0s

                    deviceSettings.setPSUSmartStartValue((int) (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true)));

                } catch (Exception e) {
                    psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));  // set to old value
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Weak grid mode is accepted only while a PSU mode is checked. Otherwise a toast appears and
     * the box is reverted, and the revert re-enters this listener and stores false.
     */
    CompoundButton.OnCheckedChangeListener psuWeakGridModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                if (psu_always_checkbox.isChecked() || psu_sunswitch_checkbox.isChecked() || psu_timer_checkbox.isChecked()) {
                    deviceSettings.setWeakGridModeFlag(isChecked);
                } else {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_weak_grid), Toast.LENGTH_SHORT);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            } else deviceSettings.setWeakGridModeFlag(isChecked);
        }
    };

    // binary outputs
    private View.OnClickListener binaryOutputClickListener = new View.OnClickListener() {
        // Toggles the binary output section. Opening it moves focus onto binary_output_line and
        // closing it clears that focus.
        @Override
        public void onClick(View v) {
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

    /**
     * Each binary output checkbox updates its mirror field and stores the rebuilt byte
     * immediately. The setChecked call on the same box uses its current state, and CompoundButton
     * ignores an unchanged state, so the listener does not run twice.
     */
    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            pump_speed_activate_checkbox.setChecked(isChecked);
            binaryOutputPumpSpeed = isChecked;
            // The byte is rebuilt from all four mirrors each time rather than patched bit by bit.
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());

        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            sun_switch_activate_checkbox.setChecked(isChecked);
            binaryOutputSunSwitch = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            source_low_activate_checkbox.setChecked(isChecked);
            binaryOutputSourceLow = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            tank_full_activate_checkbox.setChecked(isChecked);
            binaryOutputTankFull = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    //   button-listener
    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
//            assign a default pump number by device class if none is set
            if (deviceSettings.getPumpNo() == 0) {
                // When no pump number is set, a default is chosen by device class: class 2 gives
                // 1, class 3 gives 500, and class 4 gives 5000 plus controller type 0. Other
                // classes keep 0.
                switch (deviceSettings.getDeviceClass()) {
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
            // The edited values already live in DeviceSettings; saveSystem only commits the field
            // in edit, returns the extras and closes the screen.
            saveSystem();
        }
    };

    /**
     * Cancel discards the edits through cancelSystem, the same path the back button takes.
     */
    private View.OnClickListener CancelOnClickListener = view -> cancelSystem();

    /**
     * The three timer buttons open the picker for run time, pause time and amount reset time.
     * showFragmentDialog keeps the number in typeDialog for onTimeSet.
     */
    private View.OnClickListener psuRunClickListener = view -> showFragmentDialog(1);
    private View.OnClickListener psuPauseClickListener = view -> showFragmentDialog(2);
    private View.OnClickListener rtRunClickListener = view -> showFragmentDialog(3);



    // -- receiver
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        // On an offline broadcast the extras are reset to the launch copy and every control is
        // reloaded, and then the save button is disabled. A broadcast without extras makes
        // requireNonNull throw, and that exception is caught and logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                    // restore last settings
                    extras = originalExtras;
                    // After the assignment, extras and originalExtras are the same Bundle, so the
                    // setOnlineStatus call that follows writes the flag into the launch copy too.
                    loadControls();
                }
                setOnlineStatus(intent.getExtras().getBoolean("onlineStatus"));
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The irradiation is truncated to int, so 812.7 shows as 812. A broadcast without
            // extras is ignored.
            // The irradiation extra is a double and is cut toward zero, so 812.9 becomes 812. An
            // intent with no extras at all is ignored. A missing key inside the extras
            // reads as 0.0.
            Bundle data = intent.getExtras();
            if (data != null) {
                setIrradiationValue((int) data.getDouble("actualIrradiation"));
            }
        }
    };

    /**
     * The flag is kept in extras because onTimeSet reads it there and saveSystem returns it. While
     * offline the save button is disabled, so Cancel and Back are the only ways out.
     */
    private void setOnlineStatus(boolean onlineStatus) {
        extras.putBoolean("onlineStatus", onlineStatus);
        if (onlineStatus)
            BaseUtils.enableButton(this, saveButton);
        else
            BaseUtils.disableButton(this, saveButton);
    }

    /**
     * Shows the value after a leading space, with no unit.
     */
    private void setIrradiationValue(int irradiationValue){
        ActIrr1Text.setText(" " + irradiationValue);
    }

    /**
     * Rebuilds the pressure section from settings. A sensor counts for pressure only when its
     * sensor flag is set and its WLM flag is not. The combination needs both sensors, and the main
     * checkbox needs at least one. The stored on/off source and then the constant source decide
     * which input is checked and which rows show; listeners go only to usable inputs, and the main
     * checkbox listener is attached last.
     */
    private void loadControlByPressure() {
        boolean disablePressureSensor = true;
        boolean disablePressureSensor2 = true;

        //Pressure
        if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) //If the device has Pressure Sensor 1
            disablePressureSensor = false;

        // setClickable alone does not grey the box; setEnabled and the text color are set further
        // down.
        pressure_input_source_1.setClickable(!disablePressureSensor);

        if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) { //If the device has Pressure Sensor 2
            disablePressureSensor2 = false;
        }

        pressure_input_source_2.setClickable(!disablePressureSensor2);

        //The combination needs both sensors
        boolean disablePressureCombine = disablePressureSensor || disablePressureSensor2;
        pressure_input_source_combine.setClickable(!disablePressureCombine);

        //Pressure control is possible with at least one sensor
        boolean disablePressure = disablePressureSensor && disablePressureSensor2;
        // The main checkbox stays clickable when either sensor is usable.
        pressure_checkbox.setClickable(!disablePressure);

        boolean pressureOnOffFlag = false;

        // An on/off control is restored only when its input is usable, so a stored source on an
        // unusable sensor leaves every box unchecked.
        if(!disablePressure && deviceSettings.isPressureInputControl1Flag()){
            try {
                // A stored index outside Global.source makes values() throw
                // ArrayIndexOutOfBoundsException. It is caught below, and the boxes stay
                // unchecked.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) { //Try to check the Pressure Input source checkbox
                    case INPUT_1:
                        if(!disablePressureSensor) {
                            //Pressure input source 1 checkbox
                            pressure_input_source_1.setChecked(true);
                            // On/off rows for input 1: the hint, both limits and the delay.
                            pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE); // pressure_limit_l1
                            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE); // pressure_limit_l1
                            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                            pressureOnOffFlag = true;
                        }
                        break;
                    case INPUT_2:
                        if(!disablePressureSensor2) {
                            //Pressure input source 2 checkbox
                            pressure_input_source_2.setChecked(true);
                            pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE); // pressure_limit_l2
                            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE); // pressure_limit_l2
                            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                            pressureOnOffFlag = true;
                        }
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        if(!disablePressureSensor && !disablePressureSensor2) {
                            //Pressure input source combine checkbox
                            pressure_input_source_combine.setChecked(true);
                            // The stored source becomes the current combination type, so
                            // getCombinationText and later resets match it.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE); // pressure_limit_l3
                            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE); // pressure_limit_l3
                            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                            pressureOnOffFlag = true;
                        }
                        break;
                }
            }catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        // Unlike the on/off branch, this branch restores the constant mode without checking
        // whether its input is usable. pressureOnOffFlag is set whenever a constant pressure mode
        // is stored.
        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
            try {
                switch (Global.source.values()[deviceSettings.getConstantValueSource()]) { //Try to check the Pressure Input source checkbox
                    case INPUT_1:
                        //Pressure input source 1 checkbox
                        pressure_input_source_1.setChecked(true);
                        constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                        // Constant stop pressure adds the stop value row and its own hint; plain
                        // constant pressure shows only its hint.
                        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        }else{
                            constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_2:
                        //Pressure input source 2 checkbox
                        pressure_input_source_2.setChecked(true);
                        constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        }else{
                            constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        //Pressure input source combine checkbox
                        pressure_input_source_combine.setChecked(true);
                        combinationSourceType = deviceSettings.getConstantValueSource();
                        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                        constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        }else {
                            constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            // A stored constant pressure mode marks the pressure section as active even if the
            // source lookup threw.
            pressureOnOffFlag = true;
        }

        //Enable or disable the pressure input sources
        if(!disablePressureSensor) {
            // A usable input is enabled in black with its help icon hidden, and only usable inputs
            // get the source listener. An unusable input is disabled, greyed and shows its help
            // icon.
            pressure_input_source_1.setEnabled(true);
            pressure_input_source_1.setTextColor(Color.BLACK);
            help_pressure_input_source_1.setVisibility(View.GONE);
            pressure_input_source_1.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        }else{
            pressure_input_source_1.setEnabled(false);
            pressure_input_source_1.setTextColor(Color.GRAY);
            help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }

        if(!disablePressureSensor2) {
            pressure_input_source_2.setEnabled(true);
            pressure_input_source_2.setTextColor(Color.BLACK);
            help_pressure_input_source_2.setVisibility(View.GONE);
            pressure_input_source_2.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        }else{
            pressure_input_source_2.setEnabled(false);
            pressure_input_source_2.setTextColor(Color.GRAY);
            help_pressure_input_source_2.setVisibility(View.VISIBLE);
        }

        if(!disablePressureSensor2 && !disablePressureSensor) {
            pressure_input_source_combine.setEnabled(true);
            pressure_input_source_combine.setTextColor(Color.BLACK);
            help_pressure_input_source_combine.setVisibility(View.GONE);
            pressure_input_source_combine.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        }else{
            pressure_input_source_combine.setEnabled(false);
            pressure_input_source_combine.setTextColor(Color.GRAY);
            help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }

        //If Pressure On/Off is active
        if (pressureOnOffFlag) {
            //Enable pressure on/off
            pressure_checkbox.setEnabled(true);
            pressure_checkbox.setTextColor(Color.BLACK);
            pressure_checkbox.setChecked(true);
            pressure_input_source_layout.setVisibility(View.VISIBLE);
            // pressureMsg 0 selects the normal help text for the pressure help icon.
            pressureMsg = 0;
        } else { //else (Pressure On/Off not active)
            //Hide pressure input layout and uncheck pressure on/off checkbox
            pressure_checkbox.setChecked(false);
            pressure_input_source_layout.setVisibility(View.GONE);
            //If the device does not have a usable pressure input
            if (disablePressure) {
                //Disable pressure on/off checkbox
                pressure_checkbox.setEnabled(false);
                // pressureMsg 1 makes the help text explain that no usable pressure input exists.
                pressureMsg = 1;
                pressure_checkbox.setTextColor(Color.GRAY);
            }
        }
        // Attached after the setChecked calls, so the first load does not run the uncheck logic.
        // Later reloads do run it, because the listener stays attached.
        pressure_checkbox.setOnCheckedChangeListener(pressureCheckboxOnCheckedChangeListener);
    }

    /**
     * Asks which control the checked pressure input should drive: on/off, constant pressure or
     * constant stop pressure. On/off is refused while another on/off control exists. Both constant
     * modes are refused while any constant mode, pressure or flow, is stored. A refusal resets the
     * input and shows a toast, and cancelling the dialog resets it too.
     */
    private void pressureControlTypeSelection  (final int id){
        CharSequence[] pressure_control_opt = new  CharSequence[3];
        pressure_control_opt[0] = getString(R.string.feature_pressure_on_off);
        pressure_control_opt[1] = getString(R.string.feature_constant_pressure);
        pressure_control_opt[2] = getString(R.string.feature_constant_stop_pressure);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feature_help_hint20));
        builder.setItems(pressure_control_opt, (dialog, which) -> {
            switch (which) {
                case 0:
                    //Pressure ON/OFF
                    if (!deviceSettings.isPressureInputControl1Flag()
                        ) {
                        // Only one on/off control exists in settings, so claiming it sets the flag
                        // and the source together.
                        deviceSettings.setPressureInputControl1Flag(true);
                        //Pressure ON/OFF
                        switch (id) {
                            case R.id.pressure_input_source_1:
                                //Pressure input source 1 checkbox
                                deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                                pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l1_1_layout.setVisibility(View.VISIBLE); // pressure_limit_l1
                                pressure_limit_l1_2_layout.setVisibility(View.VISIBLE); // pressure_limit_l1
                                pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                                // If the constant mode uses the same input, its rows are hidden in
                                // favor of the on/off rows. The stored constant mode itself is
                                // kept.
                                if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
                                    constant_pressure_l1_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l1_layout.setVisibility(View.GONE);
                                }
                                break;
                            case R.id.pressure_input_source_2:
                                //Pressure input source 2 checkbox
                                deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
                                pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l2_1_layout.setVisibility(View.VISIBLE); // pressure_limit_l2
                                pressure_limit_l2_2_layout.setVisibility(View.VISIBLE); // pressure_limit_l2
                                pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                                if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
                                    constant_pressure_l2_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l2_layout.setVisibility(View.GONE);
                                }
                                break;
                            case R.id.pressure_input_source_combine:
                                //Pressure input source combine checkbox
                                deviceSettings.setPressureControl1Source(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l3_1_layout.setVisibility(View.VISIBLE); // pressure_limit_l3
                                pressure_limit_l3_2_layout.setVisibility(View.VISIBLE); // pressure_limit_l3
                                pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                                // Constant rows on the same combination give way to the on/off
                                // rows.
                                if (deviceSettings.getConstantValueSource() == combinationSourceType) {
                                    constant_pressure_l3_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l3_layout.setVisibility(View.GONE);
                                }
                                break;
                        }
                    } else {
                        //If there is one control already selected
                        resetPressureControl(id);
                        // The reset runs before the toast and unchecks the input the user just
                        // chose.
                        BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    }
                    break;
                case 1:
                    //Pressure constant
                    if ((deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_FLOW.ordinal()) &&
                            (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) &&
                            (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) &&
                            (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                        // The constant mode is set first and its source second, per input.
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE.ordinal());
                        //Pressure constant
                        switch (id) {
                            case R.id.pressure_input_source_1:
                                //Pressure input source 1 checkbox
                                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                                constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                                // Constant pressure hides the stop value row; the constant stop
                                // pressure branch below shows it.
                                pressure_stop_value_l1_layout.setVisibility(View.GONE);
                                //If the same control is being selected
                                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                                    //Hide the on/off Pressure hint and limits
                                    pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                                    // If the on/off control already uses this input, its rows are
                                    // hidden, but the on/off setting stays stored.
                                    pressure_limit_l1_1_layout.setVisibility(View.GONE); // pressure_limit_l1
                                    pressure_limit_l1_2_layout.setVisibility(View.GONE); // pressure_limit_l1
                                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                                }
                                break;
                            case R.id.pressure_input_source_2:
                                //Pressure input source 2 checkbox
                                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                                constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l2_layout.setVisibility(View.GONE);
                                //If the same control is being selected
                                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                                    //Hide the on/off Pressure hint and limits
                                    pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_1_layout.setVisibility(View.GONE); // pressure_limit_l2
                                    pressure_limit_l2_2_layout.setVisibility(View.GONE); // pressure_limit_l2
                                    pressure_control_delay_l2_layout.setVisibility(View.GONE);
                                }
                                break;
                            case R.id.pressure_input_source_combine:
                                //Pressure input source combine checkbox
                                deviceSettings.setConstantValueSource(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l3_layout.setVisibility(View.GONE);
                                //If the same control is being selected
                                if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
                                    //Hide the on/off Pressure hint and limits
                                    pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_1_layout.setVisibility(View.GONE); // pressure_limit_l3
                                    pressure_limit_l3_2_layout.setVisibility(View.GONE); // pressure_limit_l3
                                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                                }
                                break;
                        }
                    } else {
                        //If there is one control already selected
                        resetPressureControl(id);
                        BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    }
                    break;
                case 2:
                    //Pressure constant stop
                    if ((deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_FLOW.ordinal()) &&
                            (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) &&
                            (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) &&
                            (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal());
                        //Pressure constant stop
                        switch (id) {
                            case R.id.pressure_input_source_1:
                                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                                constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                                // The stop value row shows, so the user can enter the minimum stop
                                // value that stopValueOnFocusChangeListener keeps below the set
                                // point.
                                pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);
                                //If the same control is being selected
                                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                                    //Hide the on/off Pressure hint and limits
                                    pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_1_layout.setVisibility(View.GONE); // pressure_limit_l1
                                    pressure_limit_l1_2_layout.setVisibility(View.GONE); // pressure_limit_l1
                                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                                }
                                break;
                            case R.id.pressure_input_source_2:
                                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                                constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);
                                //If the same control is being selected
                                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                                    //Hide the on/off Pressure hint and limits
                                    pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_1_layout.setVisibility(View.GONE); // pressure_limit_l2
                                    pressure_limit_l2_2_layout.setVisibility(View.GONE); // pressure_limit_l2
                                    pressure_control_delay_l2_layout.setVisibility(View.GONE);
                                }
                                break;
                            case R.id.pressure_input_source_combine:
                                deviceSettings.setConstantValueSource(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);
                                //If the same control is being selected
                                if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
                                    //Hide the on/off Pressure hint and limits
                                    pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_1_layout.setVisibility(View.GONE); // pressure_limit_l3
                                    pressure_limit_l3_2_layout.setVisibility(View.GONE); // pressure_limit_l3
                                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }else{
                        //If there is one control already selected
                        resetPressureControl(id);
                        BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    }
                    break;
                // Any other index resets the input; the item list has three entries.
                default:
                    resetPressureControl(id);
            }
        });
        // Dismissing without a choice unchecks the input and drops its settings.
        builder.setOnCancelListener(dialog -> {
            resetPressureControl(id);
        });
        builder.show();
    }

    /**
     * Unchecks one pressure input and hides all its rows. The on/off source is cleared only when
     * it points to that input and the input is not marked WLM, so a level control on the same
     * input survives. A constant pressure mode on that input is cleared as well. For an unknown id
     * pInputSource stays 0.
     */
    private void resetPressureControl(int id) {
        int pInputSource = 0;
        if (id == R.id.pressure_input_source_1) {
            pInputSource = Global.source.INPUT_1.ordinal();
            // setChecked(false) re-enters pressureSourceOnCheckedChangeListener, which returns at
            // its pressed check when this box is not the one being touched.
            pressure_input_source_1.setChecked(false);
            pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);
            constant_pressure_l1_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l1_layout.setVisibility(View.GONE);

            // The WLM check keeps a pressure reset from clearing a level control on input 1.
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
            // The combination is identified by the current combinationSourceType, so a stored
            // combination of another kind is not matched.
            pInputSource = combinationSourceType;
            pressure_input_source_combine.setChecked(false);
            // Strips the combination suffix that getCombinationText added to the label.
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
            pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l3_layout.setVisibility(View.GONE);
            constant_pressure_l3_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l3_layout.setVisibility(View.GONE);

            // For the combination, both WLM flags must be clear before the on/off source is
            // released.
            if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
        }

        // Runs for every id: a constant pressure or constant stop pressure mode on this input is
        // dropped.
        if (deviceSettings.getConstantValueSource() == pInputSource && (
            deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
            deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()
        )) {
            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
        }
    }


    /**
     * Validates and stores limit 1 from editText, then keeps limit 2 (editText1) on the correct
     * side. Empty text is refilled from the stored value, the entry is clamped to
     * 0.1..maxPressureInput in converted units, and the unit labels are refreshed. Parse errors
     * propagate to the focus listener, which restores the field.
     */
    private void pressureLimit1ClickSubListener(final EditText editText, final EditText editText1, final TextView textView1, final TextView textView) {
        if (editText.getText().length() <= 0) {
            editText.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        // Values below 0.1 in converted units are raised to 0.1, so 0 is never stored as limit 1.
        if (output.convertValue(Double.parseDouble(editText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            editText.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if (output.convertValue(Double.parseDouble(editText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            editText.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(editText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

        textView1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true)); //reset default level text
        textView.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true)); //reset default level text
        // Above mode with limit 2 not below limit 1: limit 2 becomes limit 1 minus max(0.5, 20 %),
        // computed on stored values and passed through convertValue before storing. A stored limit
        // 1 of 3.0 gives 2.4 before conversion.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                editText1.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            // Below mode: limit 2 becomes limit 1 plus max(0.5, 20 %), capped at maxPressureInput.
            // A limit 1 of 3.0 gives 3.6 and 1.0 gives 1.5, before conversion.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                editText1.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
    }

    /**
     * Validates and stores limit 2 with the same clamps. If the new limit 2 lands on the wrong
     * side of limit 1 it is overwritten by the value derived from limit 1, so a limit 2 typed past
     * limit 1 does not stick. Example: in below mode with limit 1 at 4.0, an entry of 3.0 becomes
     * 4.8 before conversion.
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
     * Rebuilds the level section. An input is usable for level only when its WLM flag is set, and
     * the combination needs both flags. Every box starts non-clickable and becomes clickable per
     * flag. A stored on/off source then restores the matching box and rows, using the raw ordinals
     * 1, 2 and 3 to 5 labelled in the switch.
     */
    private void loadControlByWlm() {
        level_input_source_1.setClickable(false);
        level_input_source_2.setClickable(false);
        level_input_source_combine.setClickable(false);
        level_checkbox.setClickable(false);
        // True when at least one level input exists. It gates the restore and keeps the main
        // checkbox enabled.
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
                    // values()[i].ordinal() equals i, so the switch works on the stored index. The
                    // lookup still throws for an index outside the enum, which is caught below.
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
                                // The stored combination becomes the current one, so the label and
                                // later resets match it.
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
        // Only inputs flagged for level get the listener. Disabled inputs are greyed and show
        // their help icon.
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
            // levelMsg 0 selects the normal level help text.
            levelMsg = 0;
            level_checkbox.setChecked(true);
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);
            level_input_source_layout.setVisibility(View.GONE);
            // The main checkbox is disabled only when no input is usable; otherwise it stays
            // enabled and unchecked.
            if (!allowNextListenerBody) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                levelMsg = 1;
            }
        }
        // Attached after the load, so its own setChecked calls do not clear settings on the first
        // pass.
        level_checkbox.setOnCheckedChangeListener(levelCheckboxOnCheckedChangeListener);
    }

    /**
     * Offers only on/off for a level input. The choice is refused while any on/off control exists,
     * pressure or level, because both share PressureInputControl1Flag. A refusal, any index other
     * than 0, or a cancel resets the input.
     */
    private void levelControlTypeSelection(final int id) {
        final String[] items = new String[]{getString(R.string.feature_level_on_off)};

        AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPSK2A.this);
        builder.setTitle(getString(R.string.feature_help_hint20));
        builder.setItems(items, (dialog, item) -> {
            if (item != 0) {
                resetLevelControl(id);
            } else {
                // An active pressure on/off control also blocks level here, since the flag is
                // shared.
                if (deviceSettings.isPressureInputControl1Flag()) {
                    resetLevelControl(id);
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, (getString(R.string.feature_help_hint19)), Toast.LENGTH_SHORT);
                } else {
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
                        // Uses the combination picked just before in the level combination dialog.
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
        builder.setOnCancelListener(dialog -> resetLevelControl(id));

        builder.show();
    }

    /**
     * Unchecks a level input and hides its rows. The on/off source is cleared only when it points
     * to that input and the input is marked WLM, so a pressure on/off control on the same input is
     * not touched. Ids other than the three level inputs do nothing.
     */
    private void resetLevelControl(int sensorType) {
        switch (sensorType) {
            case R.id.level_input_source_1:
                level_input_source_1.setChecked(false);
                level_l1_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l1_1_layout.setVisibility(View.GONE);
                level_limit_l1_2_layout.setVisibility(View.GONE);
                level_control_delay_l1_layout.setVisibility(View.GONE);
                // The condition is the reverse of the one in resetPressureControl, so each reset
                // releases only sources of its own kind.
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
                if (deviceSettings.getPressureControl1Source() == combinationSourceType && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
        }
    }

    /**
     * Level counterpart of pressureLimit1ClickSubListener, using WATER_LEVEL and maxLevelInput.
     * The recomputed limit 2 is derived from the text of limit 1 rather than from the stored
     * value. Example: in below mode, a limit 1 text of 10.0 with limit 2 at 8.0 gives 12.0; in
     * above mode, 10.0 gives 8.0.
     */
    private void levelLimit1ClickSubListener(EditText value1, EditText value2, TextView start, TextView stop) {
        if (value1.getText().length() <= 0) {
            value1.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        // Entries under 0.1 in converted units become 0.1.
        if (output.convertValue(Double.parseDouble(value1.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
            value1.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
        }
        if (output.convertValue(Double.parseDouble(value1.getText().toString()), Output.ValueType.WATER_LEVEL, true) > this.maxLevelInput) {
            value1.setText(output.outputString(this.maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }
        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(value1.getText().toString()), Output.ValueType.WATER_LEVEL, true));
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
     * Stores limit 2 and, when it lands on the wrong side, replaces it with the value derived from
     * limit 1's text. Example: in above mode with a limit 1 text of 2.0, an entry of 3.0 becomes
     * 2.0 - max(0.5, 0.4) = 1.5.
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
     * Rebuilds the water meter section. It counts as active when amount control is 1 or 2, or when
     * a constant flow or constant stop flow mode from BINARY_FLOW is stored. When active, every
     * flow option is shown. When inactive, they are hidden, and a device without a flow meter gets
     * a greyed checkbox and waterMeterMsg 1. Listeners are attached last.
     */
    private void loadControlWaterMeter() {
        boolean zFlowMeterFlag = deviceSettings.isFlowMeterFlag();
        // Clickability follows the flow meter flag, but an active stored setting still checks and
        // enables the box.
        water_meter_checkbox.setClickable(zFlowMeterFlag);
        // Amount control counts as on for the settings 1 and 2.
        boolean enabled = deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2;
        if (enabled) {
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setChecked(true);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            amount_layout.setVisibility(View.VISIBLE);
        }
        // Constant flow from the flow meter shows its box and rows and also marks the section
        // active.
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
            if (!zFlowMeterFlag) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);
        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);
        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);
        constant_stop_flow_checkbox.setOnCheckedChangeListener(constantStopFlowCheckboxOnCheckedChangeListener);
    }


    /**
     * Pushes the PSU values into the views. Rows start hidden and are shown per stored mode, and
     * the section opens when any of the three modes is on. Always-on unchecks the other modes, but
     * a timer or sun switch flag stored alongside it checks those boxes again afterwards.
     * Listeners are attached last, so these setChecked calls do not run the mode logic on the
     * first load.
     */
    private void loadPsu(Boolean smartPSURunningFlag, Boolean smartPSUSwitchFlag, Boolean smartPSUDefaultPSUFlag, Integer smartPSUSwitchLimit1Value, Integer smartPSUSwitchLimit2Value, Boolean smartPSUTimerFlag, Integer smartPSURunningHour, Integer smartPSURunningMinute, Integer smartPSUStopHour, Integer smartPSUStopMinute, Boolean smartPSUSmartStartFlag, Integer smartPSUSmartstartValue, Boolean smartPSUSpeedControlFlag, Double smartPSUSpeedValue, Boolean smartPSUWeakGridModeFlag) {
        psu_timer_labelline.setVisibility(View.GONE);
        psu_timer_valueline.setVisibility(View.GONE);
        ActIrrLine.setVisibility(View.GONE);
        psu_ssw_labelLine.setVisibility(View.GONE);
        psu_ssw_valueLine.setVisibility(View.GONE);
        psu_speed_label_line.setVisibility(View.GONE);
        psu_speed_value_line.setVisibility(View.GONE);
        // The section opens when any of the three PSU modes is stored.
        if (smartPSURunningFlag || smartPSUTimerFlag || smartPSUSwitchFlag) {
            psu_overview.setVisibility(View.VISIBLE);
            psu_arrow.setImageResource(R.drawable.expand_less);
        } else {
            psu_overview.setVisibility(View.GONE);
            psu_arrow.setImageResource(R.drawable.expand_more);
        }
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
        psu_ssw_limit1_value.setText(output.outputString(smartPSUSwitchLimit1Value.intValue(), Output.ValueType.NONE, true, false));
        psu_ssw_limit2_value.setText(output.outputString(smartPSUSwitchLimit2Value.intValue(), Output.ValueType.NONE, true, false));


        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);
        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);
        // A run time of 0:00 counts as unset and becomes 9*60+30 = 570 minutes. The stored value
        // changes, not only the view.
        if(smartPSURunningHour == 0 && smartPSURunningMinute==0)
        {
            deviceSettings.setSmartPSURunningValue(9*60+30); // 09:30h
        }
        // An unset stop time likewise becomes 16*60+30 = 990 minutes.
        if(smartPSUStopHour == 0 && smartPSUStopMinute==0)
        {
            deviceSettings.setSmartPSUStopValue(16*60+30); // 16:30h
        }
        // Minutes are split back into hour and minute, so 570 gives 9 and 30, each formatted by
        // Output.timeFormat.
        psurttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSURunningValue()/60)+":"+Output.timeFormat.format(deviceSettings.getSmartPSURunningValue()%60));
        psurttimer_off_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSUStopValue()/60)+":"+Output.timeFormat.format(deviceSettings.getSmartPSUStopValue()%60));

        // The stored speed is shown as PSK2_SPEED even while the speed option is off.
        psu_speed_value.setText(output.outputString(smartPSUSpeedValue.doubleValue(), Output.ValueType.PSK2_SPEED, true, false));
        psu_smartstart_value.setText(output.outputString(smartPSUSmartstartValue.intValue(), Output.ValueType.NONE, true, false));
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
        // Binary output
        if(deviceSettings.getBinaryOutputSettings() == 0x00) {
            // A zero byte keeps the section folded; any set bit opens it. Each bit is then tested
            // on its own: 0x01 pump speed, 0x02 sun switch, 0x04 source low and 0x08 tank full, so
            // 0x09 checks pump speed and tank full.
            binary_output_overview.setVisibility(View.GONE);
            binary_output_arrow.setImageResource(R.drawable.expand_more);
        } else {
            binary_output_overview.setVisibility(View.VISIBLE);
            binary_output_arrow.setImageResource(R.drawable.expand_less);
        }

        // Pump speed
        if((deviceSettings.getBinaryOutputSettings() & 0x01) != 0x00) {
            pump_speed_activate_checkbox.setChecked(true);
            binaryOutputPumpSpeed = true;
        } else {
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;
        }
        // Sun switch
        if((deviceSettings.getBinaryOutputSettings() & 0x02) != 0x00) {
            sun_switch_activate_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;
        } else {
            sun_switch_activate_checkbox.setChecked(false);
            binaryOutputSunSwitch = false;
        }
        // Source Low
        if((deviceSettings.getBinaryOutputSettings() & 0x04) != 0x00) {
            source_low_activate_checkbox.setChecked(true);
            binaryOutputSourceLow = true;
        } else {
            source_low_activate_checkbox.setChecked(false);
            binaryOutputSourceLow = false;
        }
        // Tank Full
        if((deviceSettings.getBinaryOutputSettings() & 0x08) != 0x00) {
            tank_full_activate_checkbox.setChecked(true);
            binaryOutputTankFull = true;
        } else {
            tank_full_activate_checkbox.setChecked(false);
            binaryOutputTankFull = false;
        }

        // The listeners are attached after the boxes are set, so loading does not rewrite the
        // stored byte.
        binary_output_arrow.setOnClickListener(binaryOutputClickListener);
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }


    /**
     * Opens the time picker for run time (1), pause time (2) or amount reset time (3), seeded from
     * the stored minutes. The hour is clamped to 0..23 and the minute to 0..59, so 1500 minutes
     * opens at 23:00. typeDialog records which value onTimeSet must update; callers pass only 1, 2
     * or 3.
     */
    private void showFragmentDialog(int dialogToShow) {
        TimerPickerDialogFragment newFragment = null;
        if(dialogToShow == 1) {
            newFragment = TimerPickerDialogFragment.newInstance(
                    Math.max(Math.min(deviceSettings.getSmartPSURunningValue() / 60, 23), 0),
                    Math.max(Math.min(deviceSettings.getSmartPSURunningValue() % 60, 59), 0),
                    R.string.operation_rttimer_start
            );
            // Moving focus to dummyText commits any field being edited before the picker takes
            // over.
            dummyText.requestFocus();
            typeDialog = 1;
        }
        if(dialogToShow == 2) {
            newFragment = TimerPickerDialogFragment.newInstance(
                    Math.max(Math.min(deviceSettings.getSmartPSUStopValue() / 60, 23), 0),
                    Math.max(Math.min(deviceSettings.getSmartPSUStopValue() % 60, 59), 0),
                    R.string.operation_rttimer_stop
            );
            dummyText.requestFocus();
            typeDialog = 2;
        }
        if(dialogToShow == 3) {
            newFragment = TimerPickerDialogFragment.newInstance(
                    Math.max(Math.min(deviceSettings.getAmountResetTime() / 60, 23), 0),
                    Math.max(Math.min(deviceSettings.getAmountResetTime() % 60, 59), 0),
                    R.string.feature_daily_amount_reset
            );
            typeDialog = 3;
        }
        assert newFragment != null;
        // The activity is the listener, so the chosen time comes back through onTimeSet.
        newFragment.setListener(this);
        newFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Applies the picked time to the value typeDialog names. Online, it stores hour*60+minute and
     * updates the button, so 7:05 becomes 425. Offline, the pick is dropped: the PSU views are
     * reloaded from the stored settings, or the reset button text is rebuilt from the stored reset
     * time.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if(typeDialog==1) {
            // The online flag comes from extras and decides whether the pick is kept.
            if (extras.getBoolean("onlineStatus")) {
                deviceSettings.setSmartPSURunningValue(hourOfDay * 60 + minute);
                psurttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
            } else {
                // Rebuilding the PSU views offline also resets the button text to the stored time,
                // which undoes what the picker showed.
                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(),
                        deviceSettings.isSmartPSUSunControlFlag(), deviceSettings.isSmartPSUAmountFlag(),
                        deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(),
                        deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60,
                        deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60,
                        deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(),
                        deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(),
                        deviceSettings.getPSUSpeedControlValue(),
                        deviceSettings.isWeakGridModeFlag()
                );
            }
        }
        if(typeDialog==2) {
            if (extras.getBoolean("onlineStatus")) {
                deviceSettings.setSmartPSUStopValue(hourOfDay * 60 + minute);
                psurttimer_off_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
            } else {
                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(),
                        deviceSettings.isSmartPSUSunControlFlag(), deviceSettings.isSmartPSUAmountFlag(),
                        deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(),
                        deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60,
                        deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60,
                        deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(),
                        deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(),
                        deviceSettings.getPSUSpeedControlValue(),
                        deviceSettings.isWeakGridModeFlag()
                );
            }
        }
        if(typeDialog==3) {
            if (extras.getBoolean("onlineStatus")) {
                deviceSettings.setAmountResetTime(hourOfDay * 60 + minute);
                rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
                // An hour up to 12 gets the ps_special_charac_4 string appended after a space.
                if (hourOfDay <= 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
                // Focus returns to the amount field, matching the flow that follows enabling
                // amount control.
                set_amount_value.requestFocus();
            } else {
                rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
                if (deviceSettings.getAmountResetTime() / 60 <= 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
            }
        }
    }

    /**
     * Commits the field in edit by moving focus to dummyText, unregisters both receivers, and
     * finishes with CHANGE_SETTINGS and the extras. The edited values were already written into
     * DeviceSettings by the listeners. onDestroy later unregisters again, which throws
     * IllegalArgumentException and is caught there.
     */
    private void saveSystem() {
        dummyText.requestFocus();
        try {
            if (connectStateReceiver != null)
                unregisterReceiver(connectStateReceiver);
            if (actualDataReceiver != null)
                unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        // A fresh intent carries the extras, including the online flag, back to the caller.
        Intent intent = new Intent();
        intent.putExtras(extras);
        // The result code is the ordinal of CHANGE_SETTINGS rather than a standard Activity
        // result.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
        finish();
    }

    /**
     * Builds a DeviceSettings from the snapshot taken in onCreate so that the edits are undone;
     * the new object is not kept here. No result is set before finish.
     */
    private void cancelSystem() {
        new DeviceSettings(originalDeviceSettings);

        try {
            if (connectStateReceiver != null)
                unregisterReceiver(connectStateReceiver);
            if (actualDataReceiver != null)
                unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        finish();
    }

    /**
     * Help entry points for the five sections. Each passes the tapped view's id and its section's
     * message selector to showHelp. Their public signature with a View parameter fits click
     * handlers declared in a layout.
     */
    public void OnPressureHelpClick(View view) {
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


    /**
     * Picks the title and message by section and by the help icon's id. Message 1 switches the
     * main pressure, level and water meter icons to the text for an unusable feature, and unknown
     * ids fall back to a generic text. The dialog is shown through
     * DialogHelper.showDialogWithCheck.
     */
    private void showHelp(int fragment, int resId, int message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        switch (fragment) {
            case 0:
                switch (resId) {
                    case R.id.help_pressure_control:
                        if(message == 1) {
                            alert.setTitle(R.string.help_wlm_title1);
                            alert.setMessage(R.string.help_wlm_msg4);
                        } else {
                            alert.setTitle(R.string.help_wlm_title4);
                            alert.setMessage(R.string.feature_help_hint1);
                        }
                        break;
                    case R.id.help_pressure_input_source_1:
                        alert.setTitle(R.string.help_wlm_title1);
                        alert.setMessage(R.string.feature_help_hint2);
                        break;
                    case R.id.help_pressure_input_source_2:
                        alert.setTitle(R.string.help_wlm_title1);
                        alert.setMessage(R.string.feature_help_hint3);
                        break;
                    case R.id.help_pressure_input_source_combine:
                        alert.setTitle(R.string.help_wlm_title1);
                        alert.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_pressure_on_off:
                        alert.setTitle(R.string.help_wlm_title4);
                        alert.setMessage(R.string.feature_help_hint5);
                        break;
                    case R.id.help_constant_pressure:
                        alert.setTitle(R.string.help_wlm_title4);
                        alert.setMessage(R.string.feature_help_hint6);
                        break;
                    case R.id.help_constant_stop_pressure:
                        alert.setTitle(R.string.help_wlm_title4);
                        alert.setMessage(R.string.feature_help_hint7);
                        break;
                    default:
                        alert.setTitle(R.string.settings_hint18);
                        alert.setMessage(R.string.settings_hint18);
                        break;
                }
                break;
            case 1:
                // The level section sets one title up front; only the on/off icon and the fallback
                // replace it.
                alert.setTitle(R.string.feature_help_hint8);
                switch (resId) {
                    case R.id.help_level_control:
                        if(message == 1) {
                            alert.setMessage(R.string.feature_help_hint10);
                        } else {
                            alert.setMessage(R.string.feature_help_hint9);
                        }
                        break;
                    case R.id.help_level_input_source_1:
                        alert.setMessage(R.string.feature_help_hint11);
                        break;
                    case R.id.help_level_input_source_2:
                        alert.setMessage(R.string.feature_help_hint12);
                        break;
                    case R.id.help_level_input_source_combine:
                        alert.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_level_on_off:
                        alert.setTitle(R.string.help_wlm_title4);
                        alert.setMessage(R.string.feature_help_hint5);
                        break;
                    default:
                        alert.setTitle(R.string.settings_hint18);
                        alert.setMessage(R.string.settings_hint18);
                        break;
                }
                break;
            case 2:
                alert.setTitle(R.string.feature_help_hint13);
                switch (resId) {
                    case R.id.help_daily_amount_control:
                        alert.setMessage(R.string.feature_help_hint16);
                        break;
                    case R.id.help_water_meter_control:
                        if(message == 1) {
                            alert.setMessage(R.string.feature_help_hint15);
                        } else {
                            alert.setMessage(R.string.feature_help_hint14);
                        }
                        break;
                    case R.id.help_constant_flow_control:
                        alert.setMessage(R.string.feature_help_hint17);
                        break;
                    case R.id.help_constant_stop_flow_control:
                        alert.setMessage(R.string.feature_help_hint18);
                        break;
                    default:
                        alert.setTitle(R.string.settings_hint18);
                        alert.setMessage(R.string.settings_hint18);
                        break;
                }
                break;
            case 3:
                switch (resId) {
                    case R.id.help_psu_smartstart:
                        alert.setTitle(R.string.help_psu_title4);
                        alert.setMessage(R.string.help_psu_msg4);
                        break;
                    case R.id.help_psu_timer:
                        alert.setTitle(R.string.help_psu_title2);
                        alert.setMessage(R.string.help_psu_msg2);
                        break;
                    case R.id.help_psu_sunswitch:
                        alert.setTitle(R.string.help_psu_title3);
                        alert.setMessage(R.string.help_psu_msg3);
                        break;
                    case R.id.help_psu_speed_limit:
                        alert.setTitle(R.string.help_psu_title5);
                        alert.setMessage(R.string.help_speed_msg1);
                        break;
                    case R.id.help_psu_weak_grid_mode:
                        alert.setTitle(R.string.features_psu_weak_grid_1);
                        alert.setMessage(getString(R.string.features_psu_weak_grid_2) + "\n" + getString(R.string.features_psu_weak_grid_3));
                        break;
                    default:
                        alert.setTitle(R.string.help_psu_title1);
                        alert.setMessage(R.string.help_psu_msg1);
                        break;
                }
                break;
            case 4:
                alert.setTitle(R.string.feature_binary_output_title);
                switch (resId) {
                    case R.id.help_pump_speed_activate:
                        alert.setMessage(R.string.feature_help_hint26);
                        break;
                    case R.id.help_sun_switch_activate:
                        alert.setMessage(R.string.feature_help_hint27);
                        break;
                    case R.id.help_source_low_activate:
                        alert.setMessage(R.string.feature_help_hint28);
                        break;
                    case R.id.help_tank_full_activate:
                        alert.setMessage(R.string.feature_help_hint29);
                        break;
                    default:
                        alert.setMessage("-");
                        break;
                }
                break;
            default:
                alert.setTitle(R.string.settings_hint18);
                alert.setMessage(R.string.settings_hint18);
                break;
        }

        // Cancelable, with an OK button whose handler does nothing beyond closing the dialog.
        alert.setCancelable(true);
        alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {
        });

        AlertDialog dialog = alert.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }
    /**
     * Back discards the edits the same way Cancel does.
     */
    @Override
    public void onBackPressed() {
         cancelSystem();
    }

    /**
     * The receivers may already be unregistered by saveSystem or cancelSystem, and the
     * IllegalArgumentException from unregistering again is caught. Both calls share one try block,
     * so if the first throws, the second is skipped.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(connectStateReceiver);
            unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        super.onDestroy();
    }

    /**
     * Runs after loading. Any pressure sensor flag makes the level checkbox, inputs, limit
     * buttons, limit fields and delay fields clickable, overriding the non-clickable state
     * loadControlByWlm set. Enabled state and text color are not changed. The PSU controls are
     * made clickable and enabled in every case.
     */
    private void checkFeatureList() {
        if(deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()) {
            level_checkbox.setClickable(true);
            level_input_source_1.setClickable(true);
            level_input_source_2.setClickable(true);
            level_input_source_combine.setClickable(true);
            // The level initiate methods do not call enableButton for their limit buttons, so that
            // happens only here.
            BaseUtils.enableButton(this, level_limit_l1_1_button);
            BaseUtils.enableButton(this, level_limit_l1_2_button);
            level_limit_l1_1_value.setClickable(true);
            level_limit_l1_2_value.setClickable(true);
            BaseUtils.enableButton(this, level_limit_l2_1_button);
            BaseUtils.enableButton(this, level_limit_l2_2_button);
            level_limit_l2_1_value.setClickable(true);
            level_limit_l2_2_value.setClickable(true);
            BaseUtils.enableButton(this, level_limit_l3_1_button);
            BaseUtils.enableButton(this, level_limit_l3_2_button);
            level_limit_l3_1_value.setClickable(true);
            level_limit_l3_2_value.setClickable(true);
            level_control_delay_l1_value.setClickable(true);
            level_control_delay_l2_value.setClickable(true);
            level_control_delay_l3_value.setClickable(true);
        }

        // The PSU checkboxes are made clickable whatever the device flags are.
        psu_always_checkbox.setClickable(true);
        psu_timer_checkbox.setClickable(true);
        psu_sunswitch_checkbox.setClickable(true);
        psu_speed_limit_checkbox.setClickable(true);

        psu_smartstart_checkbox.setClickable(true);
        psu_weak_grid_mode_checkbox.setClickable(true);
        BaseUtils.enableButton(this, psurttimer_on_value);
        BaseUtils.enableButton(this, psurttimer_off_value);
        psu_ssw_limit1_value.setEnabled(true);
        psu_ssw_limit2_value.setEnabled(true);
        psu_speed_value.setEnabled(true);
        psu_smartstart_value.setEnabled(true);
    }

    /**
     * Builds the pressure group for input 1 from two included layouts. Each included copy reuses
     * the same layout ids, so every view found is given a generateViewId id, which keeps listener
     * matching by id unambiguous. The method then fills the limits, direction labels, delay, set
     * point, stop value and PID gains from the shared stored values.
     */
    private void initiatePressureControlLayout_l1() {
        // First part, setting main layout (on/off control)
        View pressure_switch_control_1 = findViewById(R.id.pressure_switch_control_1);

        pressure_l1_on_off_hint_layout = pressure_switch_control_1.findViewById(R.id.pressure_on_off_hint_layout);
        // Each id is replaced right after the lookup, so the next copy's views can still be found
        // by layout id under their own parent.
        pressure_l1_on_off_hint_layout.setId(generateViewId()); // The hint layout

        // LAYOUT FIELDS
        pressure_limit_l1_1_layout = pressure_switch_control_1.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l1_1_layout.setId(generateViewId());
        pressure_limit_l1_2_layout = pressure_switch_control_1.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l1_2_layout.setId(generateViewId());

        // BUTTON FIELDS
        pressure_limit_l1_1_button = pressure_switch_control_1.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_1_button);
        pressure_limit_l1_2_button = pressure_switch_control_1.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_2_button);

        // TEXT VALUE FIELDS
        pressure_limit_l1_1_value = pressure_switch_control_1.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l1_1_value.setId(generateViewId());
        pressure_limit_l1_2_value = pressure_switch_control_1.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l1_2_value.setId(generateViewId());

        // TEXT UNIT FIELDS
        pressure_limit_l1_1_unit = pressure_switch_control_1.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l1_1_unit.setId(generateViewId());
        pressure_limit_l1_2_unit = pressure_switch_control_1.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l1_2_unit.setId(generateViewId());

        // 1. SETTING LIMIT 1, VALUE AND UNIT
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            // A negative stored limit 1 shows maxPressureInput and a negative limit 2 shows 1.5.
            // Only the view gets these defaults; settings are not written.
            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_1_value.invalidate();
        pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // 2. SETTING LIMIT 2, VALUE AND UNIT
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_2_value.invalidate();
        pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // 3. Set which buttons. Pressure above / below
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // Above
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));

            // Loading enforces the stored order: in above mode, a limit 2 that is not below limit
            // 1 is rewritten to limit 1 minus max(0.5, 20 %). The groups run in sequence, so later
            // groups see the adjusted values.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput),
                                Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            // Below
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput),
                                Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        // Both direction buttons share one listener, and the tapped id decides the group.
        pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l1_layout = pressure_switch_control_1.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l1_layout.setId(generateViewId());
        pressure_control_delay_l1_value = pressure_switch_control_1.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l1_value.setId(generateViewId());
        // The delay is shown clamped to 0..255; the stored value is not rewritten here.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l1_value.setText("255");
        } else {
            pressure_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l1_value.invalidate();
        // On focus loss, empty text becomes 0 and values over 255 become 255 before the text is
        // parsed as an int into the one delay that every pressure and level group shares.
        pressure_control_delay_l1_value.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                if (pressure_control_delay_l1_value.getText().length() <= 0) {
                    pressure_control_delay_l1_value.setText("0");
                }

                if (Double.parseDouble(pressure_control_delay_l1_value.getText().toString()) > 255) {
                    pressure_control_delay_l1_value.setText("255");
                }

                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()));
            }
        });


        // ---- SECOND PART, CONSTANT PRESSURE TYPE ----
        View constant_pressure_1 = findViewById(R.id.constant_pressure_1);

        constant_pressure_l1_hint_layout = constant_pressure_1.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l1_hint_layout.setId(generateViewId());
        constant_stop_pressure_l1_hint_layout = constant_pressure_1.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l1_hint_layout.setId(generateViewId());

        constant_pressure_control_l1_layout = constant_pressure_1.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l1_layout.setId(generateViewId());

        pressure_stop_value_l1_layout = constant_pressure_1.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l1_layout.setId(generateViewId());

        pressure_set_point_l1_value = constant_pressure_1.findViewById(R.id.set_point_value);
        pressure_set_point_l1_value.setId(generateViewId());

        pressure_set_point_l1_unit = constant_pressure_1.findViewById(R.id.set_point_unit);
        pressure_set_point_l1_unit.setId(generateViewId());

        pressure_stop_l1_value = constant_pressure_1.findViewById(R.id.stop_value);
        pressure_stop_l1_value.setId(generateViewId());

        pressure_stop_l1_value_unit = constant_pressure_1.findViewById(R.id.stop_value_unit);
        pressure_stop_l1_value_unit.setId(generateViewId());

        pressure_Ki_value_l1 = constant_pressure_1.findViewById(R.id.Ki_value);
        pressure_Ki_value_l1.setId(generateViewId());

        pressure_Kp_label_l1 = constant_pressure_1.findViewById(R.id.kp_label);
        pressure_Kp_label_l1.setId(generateViewId());
        pressure_Kp_value_l1 = constant_pressure_1.findViewById(R.id.Kp_value);
        pressure_Kp_value_l1.setId(generateViewId());

        pressure_advanced_arrow_l1 = constant_pressure_1.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l1.setId(generateViewId());

        // 1. Setting the set point value
        if (deviceSettings.getConstantSetPointValue() < 0) {
            // A negative set point or stop value shows 0.0 in the field.
            pressure_set_point_l1_value.setText("0.0");
        } else {
            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l1_value.invalidate();
        pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // 2. Setting the stop value
        if (deviceSettings.getConstantMinStopValue() < 0) {
            pressure_stop_l1_value.setText("0.0");
        } else {
            pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l1_value.invalidate();
        pressure_stop_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l1_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Gains are shown with Float's string form, so 1 appears as 1.0.
        pressure_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        pressure_Ki_value_l1.setText("" + deviceSettings.getPidKiValue());
        pressure_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // The Kp row starts folded when Kp equals 1.0, the value used for empty Kp entries, and
        // shown otherwise. The arrow toggles it afterwards.
        if (deviceSettings.getPidKpValue() == 1.0f) {
            pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l1.setVisibility(View.GONE);
            pressure_Kp_value_l1.setVisibility(View.GONE);
        } else {
            pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l1.setVisibility(View.VISIBLE);
            pressure_Kp_value_l1.setVisibility(View.VISIBLE);
        }

        // Tapping the arrow toggles the Kp row. isShown also reflects hidden parents, so a tap
        // while the whole group is hidden opens the row.
        pressure_advanced_arrow_l1.setOnClickListener(view -> {
            if (pressure_Kp_value_l1.isShown()) {
                pressure_Kp_label_l1.setVisibility(View.GONE);
                pressure_Kp_value_l1.setVisibility(View.GONE);
                pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            } else {
                pressure_Kp_label_l1.setVisibility(View.VISIBLE);
                pressure_Kp_value_l1.setVisibility(View.VISIBLE);
                pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            }
        });
    }

    /**
     * Same build as input 1, for input 2. It reads the same stored limits, delay, set point, stop
     * value and gains, so all groups open with identical values.
     */
    private void initiatePressureControlLayout_l2(){
        //get the uncategorized pressure control elements
        View pressureControlLayout = findViewById(R.id.pressure_switch_control_2);

        pressure_l2_on_off_hint_layout = pressureControlLayout.findViewById(R.id.pressure_on_off_hint_layout);
        pressure_l2_on_off_hint_layout.setId(generateViewId());

        //pressure limit 1 and 2
        pressure_limit_l2_1_layout = pressureControlLayout.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(generateViewId());
        pressure_limit_l2_2_layout = pressureControlLayout.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(generateViewId());
        pressure_limit_l2_1_button = pressureControlLayout.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = pressureControlLayout.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = pressureControlLayout.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(generateViewId());
        pressure_limit_l2_2_value = pressureControlLayout.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(generateViewId());
        pressure_limit_l2_1_unit = pressureControlLayout.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(generateViewId());
        pressure_limit_l2_2_unit = pressureControlLayout.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(generateViewId());


        // Same fallbacks as the input 1 group: maxPressureInput for limit 1 and 1.5 for limit 2.
        if(deviceSettings.getPressureInputControl1Value1() < 0){
            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }else{
            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_1_value.invalidate();
        pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if(deviceSettings.getPressureInputControl1Value2() < 0){
            pressure_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        }else{
            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_2_value.invalidate();
        pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if(deviceSettings.isPressureSwitchControl1Flag()){
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            //check, if value2 is less than value 1. If not, override value2
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // If the input 1 group already adjusted the stored order, this condition is false
                // and nothing changes.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Math.min(Math.max(
                                deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }else{
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            //check, if value2 is bigger than value 1. If not, override value2
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Math.min(Math.max(
                                deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

        //pressure control_delay
        pressure_control_delay_l2_layout = pressureControlLayout.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(generateViewId());
        pressure_control_delay_l2_value = pressureControlLayout.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(generateViewId());
        if(deviceSettings.getPressureControl1Delay() < 0){
            pressure_control_delay_l2_value.setText("0");
        }else if(deviceSettings.getPressureControl1Delay() > 255){
            pressure_control_delay_l2_value.setText("255");
        }else{
            pressure_control_delay_l2_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }
        pressure_control_delay_l2_value.invalidate();
        //on leaving the field: default empty input to 0, cap at 255 and store the delay
        pressure_control_delay_l2_value.setOnFocusChangeListener((view, b) -> {
            if(!b){
                if(pressure_control_delay_l2_value.getText().length() <= 0){
                    pressure_control_delay_l2_value.setText("0");
                }
                if(Double.parseDouble(pressure_control_delay_l2_value.getText().toString()) > 255){
                    pressure_control_delay_l2_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()));
            }
        });


        //get the constant pressure control elements
        View constantPressureControlLayout = findViewById(R.id.constant_pressure_2);
        //constant pressure
        constant_pressure_l2_hint_layout = constantPressureControlLayout.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l2_hint_layout.setId(generateViewId());
        //constant stop pressure
        constant_stop_pressure_l2_hint_layout = constantPressureControlLayout.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l2_hint_layout.setId(generateViewId());
        constant_pressure_control_l2_layout = constantPressureControlLayout.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(generateViewId());
        pressure_stop_value_l2_layout = constantPressureControlLayout.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l2_layout.setId(generateViewId());
        pressure_set_point_l2_value = constantPressureControlLayout.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(generateViewId());
        pressure_set_point_l2_unit = constantPressureControlLayout.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(generateViewId());
        pressure_stop_l2_value = constantPressureControlLayout.findViewById(R.id.stop_value);
        pressure_stop_l2_value.setId(generateViewId());
        pressure_stop_l2_value_unit = constantPressureControlLayout.findViewById(R.id.stop_value_unit);
        pressure_stop_l2_value_unit.setId(generateViewId());

        pressure_Ki_value_l2 = constantPressureControlLayout.findViewById(R.id.Ki_value);
        pressure_Ki_value_l2.setId(generateViewId());
        pressure_Kp_label_l2 = constantPressureControlLayout.findViewById(R.id.kp_label);
        pressure_Kp_label_l2.setId(generateViewId());
        pressure_Kp_value_l2 = constantPressureControlLayout.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(generateViewId());
        pressure_advanced_arrow_l2 = constantPressureControlLayout.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l2.setId(generateViewId());


        if(deviceSettings.getConstantSetPointValue() < 0){
            pressure_set_point_l2_value.setText("0.0");
        }else{
            pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if(deviceSettings.getConstantMinStopValue() < 0){
            pressure_stop_l2_value.setText("0.0");
        }else{
            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l2_value.invalidate();
        pressure_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l2_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        pressure_Kp_value_l2.setText(deviceSettings.getPidKpValue() + "");
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        pressure_Ki_value_l2.setText(deviceSettings.getPidKiValue() + "");
        pressure_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        if(deviceSettings.getPidKpValue() == 1){
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l2.setVisibility(View.GONE);
            pressure_Kp_value_l2.setVisibility(View.GONE);
        }else{
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l2.setVisibility(View.VISIBLE);
            pressure_Kp_value_l2.setVisibility(View.VISIBLE);
        }

        pressure_advanced_arrow_l2.setOnClickListener(view -> {
            if(pressure_Kp_value_l2.isShown()){
                pressure_Kp_label_l2.setVisibility(View.GONE);
                pressure_Kp_value_l2.setVisibility(View.GONE);
                pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            }else{
                pressure_Kp_label_l2.setVisibility(View.VISIBLE);
                pressure_Kp_value_l2.setVisibility(View.VISIBLE);
                pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            }
        });
    }

    /**
     * Builds the combination group the same way. This group backs the INPUT_1_MINUS_2,
     * INPUT_2_MINUS_1 and INPUT_1_PLUS_2 sources in the load, type and reset methods.
     */
    private void initiatePressureControlLayout_l3() {

        View pressureControlLayout = findViewById(R.id.pressure_switch_control_3);

        pressure_l3_on_off_hint_layout = pressureControlLayout.findViewById(R.id.pressure_on_off_hint_layout);
        pressure_l3_on_off_hint_layout.setId(generateViewId());

        pressure_limit_l3_1_layout = pressureControlLayout.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l3_1_layout.setId(generateViewId());

        pressure_limit_l3_2_layout = pressureControlLayout.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l3_2_layout.setId(generateViewId());


        pressure_limit_l3_1_button = pressureControlLayout.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_1_button);

        pressure_limit_l3_2_button = pressureControlLayout.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_2_button);

        pressure_limit_l3_1_value = pressureControlLayout.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l3_1_value.setId(generateViewId());

        pressure_limit_l3_2_value = pressureControlLayout.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l3_2_value.setId(generateViewId());

        pressure_limit_l3_1_unit = pressureControlLayout.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l3_1_unit.setId(generateViewId());

        pressure_limit_l3_2_unit = pressureControlLayout.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l3_2_unit.setId(generateViewId());

        if(deviceSettings.getPressureInputControl1Value1() < 0.0) {
            // negative value: fall back to the maximum pressure input
            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else {
            // no updates, show the regular pressure value
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true,
                    false));
        }
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);

        pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if(deviceSettings.getPressureInputControl1Value2() < 0.0) {
            pressure_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else {
            pressure_limit_l3_2_value.setText(
                    output.outputString(
                            deviceSettings.getPressureInputControl1Value2(),
                            Output.ValueType.PRESSURE_PRECISE,
                            true,
                            false
                    )
            );
        }
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);

        pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));


        if(deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));


            // recompute limit2 below limit1 if limit1 < limit2
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5,
                                deviceSettings.getPressureInputControl1Value1()*0.2), 0.0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true)
                );
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true,
                        false));
            }

        }
        else {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));

            // recompute limit2 above limit1 if limit1 > limit2
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5,
                                deviceSettings.getPressureInputControl1Value1()*0.2), 0.0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true)
                );
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l3_layout = pressureControlLayout.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());

        pressure_control_delay_l3_value = pressureControlLayout.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());

        if(deviceSettings.getPressureControl1Delay() < 0) {
            // negative delay is shown as 0
            pressure_control_delay_l3_value.setText("0");
        }
        else if(deviceSettings.getPressureControl1Delay() > 255) {
            // we have an upper limit of 255
            pressure_control_delay_l3_value.setText("255");
        }
        else {
            pressure_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l3_value.invalidate();

        pressure_control_delay_l3_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(pressure_control_delay_l3_value.getText().length() <= 0) {
                    pressure_control_delay_l3_value.setText("0");
                }
                if(Double.parseDouble(pressure_control_delay_l3_value.getText().toString()) > 255) {
                    pressure_control_delay_l3_value.setText("255");
                }

                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));
            }
        });

        View constantPressureLayout = findViewById(R.id.constant_pressure_3);
        constant_pressure_l3_hint_layout = constantPressureLayout.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l3_hint_layout.setId(generateViewId());

        constant_stop_pressure_l3_hint_layout = constantPressureLayout.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l3_hint_layout.setId(generateViewId());

        constant_pressure_control_l3_layout = constantPressureLayout.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l3_layout.setId(generateViewId());

        pressure_stop_value_l3_layout = constantPressureLayout.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l3_layout.setId(generateViewId());

        pressure_set_point_l3_value = constantPressureLayout.findViewById(R.id.set_point_value);
        pressure_set_point_l3_value.setId(generateViewId());

        pressure_set_point_l3_unit = constantPressureLayout.findViewById(R.id.set_point_unit);
        pressure_set_point_l3_unit.setId(generateViewId());

        pressure_stop_l3_value = constantPressureLayout.findViewById(R.id.stop_value);
        pressure_stop_l3_value.setId(generateViewId());

        pressure_stop_l3_value_unit = constantPressureLayout.findViewById(R.id.stop_value_unit);
        pressure_stop_l3_value_unit.setId(generateViewId());

        pressure_Ki_value_l3 = constantPressureLayout.findViewById(R.id.Ki_value);
        pressure_Ki_value_l3.setId(generateViewId());

        pressure_Kp_label_l3 = constantPressureLayout.findViewById(R.id.kp_label);
        pressure_Kp_label_l3.setId(generateViewId());

        pressure_Kp_value_l3 = constantPressureLayout.findViewById(R.id.Kp_value);
        pressure_Kp_value_l3.setId(generateViewId());

        pressure_advanced_arrow_l3 = constantPressureLayout.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l3.setId(generateViewId());


        if(deviceSettings.getConstantSetPointValue()<0.0) {
            pressure_set_point_l3_value.setText("0.0");
        }
        else {
            pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE,
                    true, false));
        }
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);

        pressure_set_point_l3_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));


        if(deviceSettings.getConstantMinStopValue()<0.0) {
            pressure_stop_l3_value.setText("0.0");
        }
        else {
            pressure_stop_l3_value.setText(
                    output.outputString(
                            deviceSettings.getConstantMinStopValue(),
                            Output.ValueType.PRESSURE_PRECISE, true, false
                    )
            );
        }
        pressure_stop_l3_value.invalidate();
        pressure_stop_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        pressure_stop_l3_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));


        pressure_Kp_value_l3.setText(deviceSettings.getPidKpValue()+"");
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        pressure_Ki_value_l3.setText(deviceSettings.getPidKiValue()+"");
        pressure_Ki_value_l3.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);


        if(deviceSettings.getPidKpValue() == 1.0f) {
            pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l3.setVisibility(View.GONE);
            pressure_Kp_value_l3.setVisibility(View.GONE);
        }
        else {
            pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l3.setVisibility(View.VISIBLE);
            pressure_Kp_value_l3.setVisibility(View.VISIBLE);
        }


        pressure_advanced_arrow_l3.setOnClickListener(v -> {
            if(pressure_Kp_value_l3.isShown()) {
                pressure_Kp_label_l3.setVisibility(View.GONE);
                pressure_Kp_value_l3.setVisibility(View.GONE);
                pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_more);
            }
            else {
                pressure_Kp_label_l3.setVisibility(View.VISIBLE);
                pressure_Kp_value_l3.setVisibility(View.VISIBLE);
                pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_less);
            }
        });

    }

    /**
     * Level group for input 1. Its buttons do not go through enableButton here; checkFeatureList
     * enables them later when a pressure sensor flag is set. Limit 2 is adjusted from limit 1's
     * text and shown as WATER_LEVEL.
     */
    private void initiateLevelControlLayout_l1() {

        View levelControlLayout = findViewById(R.id.level_switch_control_1);

        level_l1_on_off_hint_layout = levelControlLayout.findViewById(R.id.level_on_off_hint_layout);
        level_l1_on_off_hint_layout.setId(generateViewId());

        level_limit_l1_1_layout = levelControlLayout.findViewById(R.id.level_limit1_layout);
        level_limit_l1_1_layout.setId(generateViewId());

        level_limit_l1_2_layout = levelControlLayout.findViewById(R.id.level_limit2_layout);
        level_limit_l1_2_layout.setId(generateViewId());


        level_limit_l1_1_button = levelControlLayout.findViewById(R.id.level_limit1_button);
        level_limit_l1_1_button.setId(generateViewId());

        level_limit_l1_2_button = levelControlLayout.findViewById(R.id.level_limit2_button);
        level_limit_l1_2_button.setId(generateViewId());

        level_limit_l1_1_value = levelControlLayout.findViewById(R.id.level_limit1_value);
        level_limit_l1_1_value.setId(generateViewId());

        level_limit_l1_2_value = levelControlLayout.findViewById(R.id.level_limit2_value);
        level_limit_l1_2_value.setId(generateViewId());

        level_limit_l1_1_unit = levelControlLayout.findViewById(R.id.level_limit1_unit);
        level_limit_l1_1_unit.setId(generateViewId());

        level_limit_l1_2_unit = levelControlLayout.findViewById(R.id.level_limit2_unit);
        level_limit_l1_2_unit.setId(generateViewId());

        if(deviceSettings.getPressureInputControl1Value1() < 0.0) {
            // negative value: fall back to the maximum level input
            level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }
        else {
            // no updates, show the regular value
            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true,
                    false));
        }
        level_limit_l1_1_value.invalidate();
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);

        level_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if(deviceSettings.getPressureInputControl1Value2() < 0.0) {
            level_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        }
        else {
            level_limit_l1_2_value.setText(
                    output.outputString(
                            deviceSettings.getPressureInputControl1Value2(),
                            Output.ValueType.WATER_LEVEL,
                            true,
                            false
                    )
            );
        }
        level_limit_l1_2_value.invalidate();
        level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);

        level_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));


        if(deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));


            // recompute limit2 below limit1 if limit1 < limit2
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // The new limit 2 is computed from the text just filled in, then stored by parsing
                // that text, so the view and settings agree.
                level_limit_l1_2_value.setText(output.outputString(output.convertValue(
                        Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5,
                                0.2*Double.parseDouble(level_limit_l1_1_value.getText().toString())), 0.0), maxLevelInput),
                        Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true));
            }

        }
        else {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

            // recompute limit2 above limit1 if limit1 > limit2
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l1_2_value.setText(output.outputString(output.convertValue(
                        Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5,
                                0.2*Double.parseDouble(level_limit_l1_1_value.getText().toString())), 0.0), maxLevelInput),
                        Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true));

            }
        }

        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l1_layout = levelControlLayout.findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());

        level_control_delay_l1_value = levelControlLayout.findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());

        if(deviceSettings.getPressureControl1Delay() < 0) {
            // negative delay is shown as 0
            level_control_delay_l1_value.setText("0");
        }
        else if(deviceSettings.getPressureControl1Delay() > 255) {
            // we have an upper limit of 255
            level_control_delay_l1_value.setText("255");
        }
        else {
            level_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l1_value.invalidate();

        // Same commit rule as the pressure delays: empty becomes 0 and anything above 255 becomes
        // 255, stored in the shared delay.
        level_control_delay_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if(level_control_delay_l1_value.getText().length() <= 0) {
                    level_control_delay_l1_value.setText("0");
                }
                if(Double.parseDouble(level_control_delay_l1_value.getText().toString()) > 255) {
                    level_control_delay_l1_value.setText("255");
                }

                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l1_value.getText().toString()));
            }
        });
    }


    // LEVEL CONTROL 2
    private void initiateLevelControlLayout_l2() {
        // Level group for input 2, built the same way as input 1 and backed by the same stored
        // fields.
        View level_l2_layout = findViewById(R.id.level_switch_control_2);

        level_l2_on_off_hint_layout = level_l2_layout.findViewById(R.id.level_on_off_hint_layout);
        level_l2_on_off_hint_layout.setId(generateViewId());

        // LIMITS ---------------------------------------------------
        level_limit_l2_1_layout = level_l2_layout.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());

        level_limit_l2_2_layout = level_l2_layout.findViewById(R.id.level_limit2_layout);
        level_limit_l2_2_layout.setId(generateViewId());

        level_limit_l2_1_button = level_l2_layout.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());

        level_limit_l2_2_button = level_l2_layout.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        level_limit_l2_1_value = level_l2_layout.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());

        level_limit_l2_2_value = level_l2_layout.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());

        level_limit_l2_1_unit = level_l2_layout.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());

        level_limit_l2_2_unit = level_l2_layout.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        // level switch ---------------------------------------------
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }

        level_limit_l2_1_value.invalidate();
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l2_1_unit.setText(output.outputString(0d, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l2_2_unit.setText(output.outputString(0d, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l2_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(
                                        Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5d, 0.2d * Double.parseDouble(level_limit_l2_1_value.getText().toString())), 0.0),
                                        maxLevelInput
                                ), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL,
                        true,
                        false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l2_2_value.setText(
                        output.outputString(
                                output.convertValue(
                                        Math.min(
                                                Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5d, 0.2d * Double.parseDouble(level_limit_l2_1_value.getText().toString())), 0.0),
                                                maxLevelInput
                                        ), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL,
                                true,
                                false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);


        level_control_delay_l2_layout = level_l2_layout.findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());
        level_control_delay_l2_value = level_l2_layout.findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l2_value.setText("255");
        } else {
            level_control_delay_l2_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l2_value.invalidate();

        level_control_delay_l2_value.setOnFocusChangeListener(((v, hasFocus) -> {
            if (!hasFocus) {
                if (level_control_delay_l2_value.getText().length() <= 0) {
                    level_control_delay_l2_value.setText("0");
                }
                if (Double.parseDouble(level_control_delay_l2_value.getText().toString()) > 255) {
                    level_control_delay_l2_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));
            }
        }));

    }

    // LEVEL CONTROL 3
    private void initiateLevelControlLayout_l3() {
        // Level group for the input combination, used by the level sources 3 to 5 in
        // loadControlByWlm.
        View level_l3_layout = findViewById(R.id.level_switch_control_3);


        level_l3_on_off_hint_layout = level_l3_layout.findViewById(R.id.level_on_off_hint_layout);
        level_l3_on_off_hint_layout.setId(generateViewId());

        // LIMITS ---------------------------------------------------
        level_limit_l3_1_layout = level_l3_layout.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());

        level_limit_l3_2_layout = level_l3_layout.findViewById(R.id.level_limit2_layout);
        level_limit_l3_2_layout.setId(generateViewId());

        level_limit_l3_1_button = level_l3_layout.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());

        level_limit_l3_2_button = level_l3_layout.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        level_limit_l3_1_value = level_l3_layout.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());

        level_limit_l3_2_value = level_l3_layout.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());

        level_limit_l3_1_unit = level_l3_layout.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());

        level_limit_l3_2_unit = level_l3_layout.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        // level switch ---------------------------------------------
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }

        level_limit_l3_1_value.invalidate();
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l3_1_unit.setText(output.outputString(0d, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l3_2_unit.setText(output.outputString(0d, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(
                                        Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5d, 0.2d * Double.parseDouble(level_limit_l3_1_value.getText().toString())), 0.0),
                                        maxLevelInput
                                ), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL,
                        true,
                        false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(
                                        Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5d, 0.2d * Double.parseDouble(level_limit_l3_1_value.getText().toString())), 0.0),
                                        maxLevelInput
                                ), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL,
                        true,
                        false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);


        level_control_delay_l3_layout = level_l3_layout.findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());
        level_control_delay_l3_value = level_l3_layout.findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l3_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l3_value.setText("255");
        } else {
            level_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l3_value.invalidate();

        level_control_delay_l3_value.setOnFocusChangeListener(((v, hasFocus) -> {
            if (!hasFocus) {
                if (level_control_delay_l3_value.getText().length() <= 0) {
                    level_control_delay_l3_value.setText("0");
                }
                if (Double.parseDouble(level_control_delay_l3_value.getText().toString()) > 255) {
                    level_control_delay_l3_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));
            }
        }));
    }

    /**
     * Builds the amount, constant flow and constant stop flow views. Constant flow (l1) never
     * shows a stop value: its row and field are hidden here and get no listener. Constant stop
     * flow (l2) has a stop value wired to stopValueOnFocusChangeListener. The set points and gains
     * are shared with the pressure groups.
     */
    private void initiateWaterMeterLayout() {
        help_daily_amount_control = findViewById(R.id.help_daily_amount_control);
        water_amount_checkbox = findViewById(R.id.water_amount_checkbox);

        View view = findViewById(R.id.water_amount_layout);
        amount_layout = view.findViewById(R.id.amount_control_layout);
        amount_layout.setId(generateViewId());

        set_amount_value = view.findViewById(R.id.set_amount_value);
        set_amount_value.setId(generateViewId());
        // The amount is formatted as VOLUME_PRECISE, matching the conversion in its focus
        // listener.
        set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), ValueType.VOLUME_PRECISE, true, false));
        set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);

        set_amount_unit = view.findViewById(R.id.set_amount_unit);
        set_amount_unit.setId(generateViewId());
        set_amount_unit.setText(output.outputString(0.0, ValueType.VOLUME_PRECISE, false, true));

        // The reset time button of the amount section opens picker 3.
        rttimer_on_value = findViewById(R.id.reset_amount_btn);
        rttimer_on_value.setOnClickListener(rtRunClickListener);
        BaseUtils.enableButton(this, rttimer_on_value);
        // The reset time is split into hour and minute, so 390 minutes gives 6 and 30, each
        // formatted by Output.timeFormat.
        rttimer_on_value.setText((Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60)) + ":" + (Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60)));

        // Hours up to 12 get a literal " am" here, while onTimeSet appends the ps_special_charac_4
        // string instead.
        if ((deviceSettings.getAmountResetTime() / 60) <= 12) {
            rttimer_on_value.setText(rttimer_on_value.getText() + " am");
        }

        help_constant_flow_control = findViewById(R.id.help_constant_flow_control);
        constant_flow_checkbox = findViewById(R.id.constant_flow_checkbox);
        View viewConstantFlowL1 = findViewById(R.id.constant_flow);
        constant_flow_layout_l1 = viewConstantFlowL1.findViewById(R.id.constant_pressure_control_view);
        constant_flow_layout_l1.setId(generateViewId());
        flow_stop_value_l1_layout = viewConstantFlowL1.findViewById(R.id.stop_value_layout);
        flow_stop_value_l1_layout.setId(generateViewId());
        // Constant flow has no stop value, so its stop row and field start hidden.
        flow_stop_value_l1_layout.setVisibility(View.GONE);

        flow_set_point_l1_value = viewConstantFlowL1.findViewById(R.id.set_point_value);
        flow_set_point_l1_value.setId(generateViewId());
        flow_set_point_l1_unit = viewConstantFlowL1.findViewById(R.id.set_point_unit);
        flow_set_point_l1_unit.setId(generateViewId());

        flow_stop_l1_value = viewConstantFlowL1.findViewById(R.id.stop_value);
        flow_stop_l1_value.setId(generateViewId());
        flow_stop_l1_value.setVisibility(View.GONE);
        flow_stop_l1_value_unit = viewConstantFlowL1.findViewById(R.id.stop_value_unit);
        flow_stop_l1_value_unit.setId(generateViewId());
        flow_stop_l1_value_unit.setVisibility(View.GONE);

        flow_Ki_value_l1 = viewConstantFlowL1.findViewById(R.id.Ki_value);
        flow_Ki_value_l1.setId(generateViewId());

        flow_Kp_label_l1 = viewConstantFlowL1.findViewById(R.id.kp_label);
        flow_Kp_label_l1.setId(generateViewId());
        flow_Kp_value_l1 = viewConstantFlowL1.findViewById(R.id.Kp_value);
        flow_Kp_value_l1.setId(generateViewId());

        flow_advanced_arrow_l1 = viewConstantFlowL1.findViewById(R.id.advanced_pid_arrow);
        flow_advanced_arrow_l1.setId(generateViewId());

        // A negative set point shows 0.0. Otherwise it is formatted as FLOW_RATE_PRECISE, matching
        // the flow branches of setPointValueOnFocusChangeListener.
        if (deviceSettings.getConstantSetPointValue() < 0f) {
            flow_set_point_l1_value.setText("0.0");
        } else {
            flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_l1_value.invalidate();
        }
        flow_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        flow_set_point_l1_unit.setText(output.outputString(0.0, ValueType.FLOW_RATE_PRECISE, false, true));
        flow_Kp_value_l1.setText(deviceSettings.getPidKpValue() + "");
        flow_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        flow_Ki_value_l1.setText(deviceSettings.getPidKiValue() + "");
        flow_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // Same Kp folding rule as the pressure groups.
        if (deviceSettings.getPidKpValue() == 1f) {
            flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            flow_Kp_label_l1.setVisibility(View.GONE);
            flow_Kp_value_l1.setVisibility(View.GONE);
        } else {
            flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            flow_Kp_label_l1.setVisibility(View.VISIBLE);
            flow_Kp_value_l1.setVisibility(View.VISIBLE);
        }

        flow_advanced_arrow_l1.setOnClickListener(view1 -> {
            if (flow_Kp_value_l1.isShown()) {
                flow_Kp_label_l1.setVisibility(View.GONE);
                flow_Kp_value_l1.setVisibility(View.GONE);
                flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            } else {
                flow_Kp_label_l1.setVisibility(View.VISIBLE);
                flow_Kp_value_l1.setVisibility(View.VISIBLE);
                flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            }
        });

        help_constant_stop_flow_control = findViewById(R.id.help_constant_stop_flow_control);
        constant_stop_flow_checkbox = findViewById(R.id.constant_stop_flow_checkbox);
        View viewConstantFlowL2 = findViewById(R.id.constant_stop_flow);
        constant_flow_layout_l2 = viewConstantFlowL2.findViewById(R.id.constant_pressure_control_view);
        constant_flow_layout_l2.setId(generateViewId());
        flow_stop_value_l2_layout = viewConstantFlowL2.findViewById(R.id.stop_value_layout);
        flow_stop_value_l2_layout.setId(generateViewId());

        flow_set_point_l2_value = viewConstantFlowL2.findViewById(R.id.set_point_value);
        flow_set_point_l2_value.setId(generateViewId());
        flow_set_point_l2_unit = viewConstantFlowL2.findViewById(R.id.set_point_unit);
        flow_set_point_l2_unit.setId(generateViewId());

        flow_stop_l2_value = viewConstantFlowL2.findViewById(R.id.stop_value);
        flow_stop_l2_value.setId(generateViewId());
        flow_stop_l2_value_unit = viewConstantFlowL2.findViewById(R.id.stop_value_unit);
        flow_stop_l2_value_unit.setId(generateViewId());

        flow_Ki_value_l2 = viewConstantFlowL2.findViewById(R.id.Ki_value);
        flow_Ki_value_l2.setId(generateViewId());

        flow_Kp_label_l2 = viewConstantFlowL2.findViewById(R.id.kp_label);
        flow_Kp_label_l2.setId(generateViewId());
        flow_Kp_value_l2 = viewConstantFlowL2.findViewById(R.id.Kp_value);
        flow_Kp_value_l2.setId(generateViewId());

        flow_advanced_arrow_l2 = viewConstantFlowL2.findViewById(R.id.advanced_pid_arrow);
        flow_advanced_arrow_l2.setId(generateViewId());

        if (deviceSettings.getConstantSetPointValue() < 0f) {
            flow_set_point_l2_value.setText("0.0");
        } else {
            flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_l2_value.invalidate();
        }
        flow_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        flow_set_point_l2_unit.setText(output.outputString(0.0, ValueType.FLOW_RATE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0f) {
            flow_stop_l2_value.setText("0.0");
        } else {
            flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), ValueType.FLOW_RATE_PRECISE, true, false));
        }
        flow_stop_l2_value.invalidate();
        flow_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        flow_stop_l2_value_unit.setText(output.outputString(0.0, ValueType.FLOW_RATE_PRECISE, false, true));

        flow_Kp_value_l2.setText(deviceSettings.getPidKpValue() + "");
        flow_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        flow_Ki_value_l2.setText(deviceSettings.getPidKiValue() + "");
        flow_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        if (deviceSettings.getPidKpValue() == 1f) {
            flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            flow_Kp_label_l2.setVisibility(View.GONE);
            flow_Kp_value_l2.setVisibility(View.GONE);
        } else {
            flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            flow_Kp_label_l2.setVisibility(View.VISIBLE);
            flow_Kp_value_l2.setVisibility(View.VISIBLE);
        }

        flow_advanced_arrow_l2.setOnClickListener(view1 -> {
            if (flow_Kp_value_l2.isShown()) {
                flow_Kp_label_l2.setVisibility(View.GONE);
                flow_Kp_value_l2.setVisibility(View.GONE);
                flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            } else {
                flow_Kp_label_l2.setVisibility(View.VISIBLE);
                flow_Kp_value_l2.setVisibility(View.VISIBLE);
                flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            }
        });
    }

    // Hands out process-wide unique view ids, starting over at 1 once 0x00FFFFFF is passed.
    public static int generateViewId() {
        // Compare-and-set loop: read the counter, compute its successor, and publish only if no
        // other thread moved the counter in between; otherwise retry. The value read is returned,
        // so the first call yields 1, and the call that reads 0x00FFFFFF returns it and sets the
        // next value to 1.
        while (true) {
            int current = sNextGeneratedId.get();
            int next = current + 1;
            if (next > 0x00FFFFFF) {
                next = 1;
            }
            if (sNextGeneratedId.compareAndSet(current, next)) {
                return current;
            }
        }
    }

    /**
     * Suffix for the combination checkbox label: a new line and the name of the current
     * combination in brackets for 3, 4 or 5, and an empty string for anything else. The labels are
     * the same strings, in the same order, as combinationSource.
     */
    private String getCombinationText() {
        String text = "";
        switch (combinationSourceType) {
            case 3:
                text = "\n(" + getString(R.string.feature_help_hint21) + ")";
                break;
            case 4:
                text = "\n(" + getString(R.string.feature_help_hint22) + ")";
                break;
            case 5:
                text = "\n(" + getString(R.string.feature_help_hint23) + ")";
                break;
            default:
                text = "";
        }
        return text;
    }

    /**
     * Packs the four mirrors into one byte, highest bit first: tank full, source low, sun switch,
     * pump speed, shifting left before each next bit is added. Example: with tank full and pump
     * speed on, the value goes 1, 2, 4, then 8|1 = 9 (0x09), the layout loadBinaryOutputSettings
     * reads back.
     */
    private byte checkBinaryOutputSettings() {
        byte value = 0;
        value |= (binaryOutputTankFull ? (byte) 1 : 0);
        value <<= 1;
        value |= (binaryOutputSourceLow ? (byte) 1 : 0);
        value <<= 1;
        value |= (binaryOutputSunSwitch ? (byte) 1 : 0);
        value <<= 1;
        value |= (binaryOutputPumpSpeed ? (byte) 1 : 0);
        return value;
    }


}
