/*
 * An Android screen that edits the feature settings of one pump controller. It covers on/off and
 * constant control from the two pressure inputs, the same inputs used as level inputs, the water
 * meter functions (daily amount, constant flow, constant stop flow) and the binary output options.
 * onCreate takes the DeviceSettings singleton and the launch extras and copies both into bundles.
 * It then builds every included sub-layout with fresh view ids, and loadControls sets each
 * checkbox and row from the stored settings. After that the listeners write every edit straight
 * into the shared DeviceSettings, where pressure and level share one control-1 source, flag, limit
 * pair and delay, and all constant modes share one set point, stop value and gain pair, so
 * enabling one control refuses or clears another. saveSystem hands the extras back as the result,
 * cancelSystem finishes without a result, both unregister the two receivers, and save stays
 * disabled while the device reports offline.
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
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.base.utils.TimerPickerDialogFragment;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Feature settings screen that edits a DeviceSettings object. The listeners below keep the
 * pressure input sources consistent with pressure control 1 and the constant-value setting.
 *
 * Activity for the pressure-limit rows l1 to l3. Each row has two value fields, two unit labels
 * and two buttons whose labels show which value is the lower and which the upper limit.
 *
 * This screen edits the constant set points, the stop values and the proportional gain for the
 * pressure and flow levels. All of them go into one DeviceSettings instance.
 *
 * Edits the feature settings of a PS2 pump. Every listener writes straight into deviceSettings as
 * the user changes the screen, and saveSystem stores the result.
 *
 * This screen edits the PS2 pressure, level, water meter and binary output features. Values are
 * loaded from DeviceSettings and the launch extras, and saving is enabled only while the device is
 * online.
 *
 * Pressure-input screen. Each of the three sources (input 1, input 2 and the sensor combination)
 * has its own set of layouts. The checkbox handlers here keep DeviceSettings and those layouts'
 * visibility in step.
 *
 * Edits the PS2 feature settings held in deviceSettings. Save returns the extras to the caller;
 * cancel and back finish without a result. The time set callback serves the level limit delay
 * buttons.
 *
 * Screen for pump pressure features. This part sets up the first pressure switch control block and
 * the first constant pressure block from deviceSettings.
 *
 * Screen for editing the pump's pressure-switch limits, control delay, constant-pressure set and
 * stop values, and PID gains.
 *
 * This screen builds the L3 pressure switch and constant pressure sections and the L1 level switch
 * section from one DeviceSettings object. It pushes edits back into that object when a field loses
 * focus.
 *
 * Screen for the two level switch controls (l2 and l3). Each is built from the same included
 * layout and both edit the same control-1 pressure settings in deviceSettings.
 *
 * Screen for the flow and daily-amount features. It also receives the time chosen for the daily
 * amount reset through onTimeSet.
 */
public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    // General Settings
    private static final String TAG = "PumpFeaturesPS2";
    /**
     * Launch extras, returned as the activity result in saveSystem. setOnlineStatus writes the
     * current online flag into this bundle, and connectStateReceiver points this field at
     * originalExtras when the device goes offline, so later writes go to that copy.
     */
    private Bundle extras;
    /**
     * Created in onCreate from the US-units preference. Every outputString and convertValue call
     * on this screen goes through it, so it must exist before the initiate methods fill the
     * fields.
     */
    private Output output;
    /**
     * Profile looked up by pump number in onCreate; it can be null. Its controller name decides
     * whether the power pack row, the irradiation limit lines and the longer sun switch help are
     * offered, and each of those uses checks for null first.
     */
    private PumpDatabase pumpDatabase;                                            // Pump database
    // Connected Device
    private DeviceSettings deviceSettings;
    // This dummy EditText will only be used to have a target for the keyboard focus. If not e.g. the separator line
    // at the top of the layout will be used
    private EditText dummyText;
    /**
     * Daily amount field. setWaterAmountOnFocusChangeListener stores its text as the amount value,
     * and onTimeSet moves focus here after a new reset time is chosen, which makes that listener
     * store the shown amount again.
     */
    private EditText set_amount_value;
    private Button level_limit_l1_1_button;                     // Button to start the time picker for the delay on / on value of level limit 1
    private EditText level_limit_l1_1_value;                    // Delay  on / on value of level limit 1
    private TextView level_limit_l1_1_unit;
    private LinearLayout level_limit_l1_1_layout;
    private Button level_limit_l1_2_button;                     // Button to start the time picker for the delay off / off value of level limit 1
    private EditText level_limit_l1_2_value;                    // Delay of / off value of level limit 1
    private TextView level_limit_l1_2_unit;
    private LinearLayout level_limit_l1_2_layout;
    /**
     * Shows and edits the same control-1 delay as the pressure delay fields and the other level
     * delay fields; its focus listener caps it at 255 before storing.
     */
    private EditText level_control_delay_l1_value;              // Max. runtime limit value of level limit 1
    // Layout for water amount control
    private LinearLayout amount_layout;
    private CheckBox water_amount_checkbox;                     // Checkbox for water amount control
    // Water meter control
    private CheckBox water_meter_checkbox;                      // Checkbox for water meter control
    // Level controll
    private CheckBox level_checkbox;                            // Checkbox for level control
    //level input checkbox and others
    // First sensor will be used as source
    private CheckBox level_input_source_1 = null;
    // Second sensor will be used as source
    private CheckBox level_input_source_2 = null;
    // Both sensor will be used as source
    private CheckBox level_input_source_combine = null;
    // Help for water amount control
    private ImageView help_daily_amount_control = null;
    /**
     * Help icons for the level sources are visible only when their input is not a level sensor
     * (see loadControlByWlm); OnLevelHelpClick picks the message by the clicked icon's id.
     */
    private ImageView help_level_input_source_1 = null;
    private ImageView help_level_input_source_2 = null;
    private ImageView help_level_input_source_combine = null;
    /*

    L1

    */
    private LinearLayout level_l1_on_off_hint_layout;
    /**
     * Holds the three level source checkboxes. It is shown while level_checkbox is checked and
     * when a level on/off control is loaded; levelCheckboxOnCheckedChangeListener hides it again.
     */
    private LinearLayout level_input_source_layout;
    // Level Control Layout l2
    private LinearLayout level_l2_on_off_hint_layout;
    private EditText level_control_delay_l2_value;              // Max. runtime limit value of level limit 2
    private TextView level_limit_l2_1_unit;
    private EditText level_limit_l2_1_value;                    // Delay  on / on value of level limit 2
    private Button level_limit_l2_1_button;                     // Button to start the time picker for the delay on / on value of level limit 2
    private LinearLayout level_limit_l2_1_layout;
    private TextView level_limit_l2_2_unit;
    private EditText level_limit_l2_2_value;                    // Delay of / off value of level limit 2
    private Button level_limit_l2_2_button;                     // Button to start the time picker for the delay of / off value of level limit 2
    private LinearLayout level_limit_l2_2_layout;
    // Level Control Layout l3
    private LinearLayout level_l3_on_off_hint_layout;
    private EditText level_control_delay_l3_value;              // Max. runtime limit value of level limit 3
    private TextView level_limit_l3_1_unit;
    private EditText level_limit_l3_1_value;                    // Delay  on / on value of level limit 3
    private Button level_limit_l3_1_button;                     // Button to start the time picker for the dry run delay on / on value of level limit 3
    private LinearLayout level_limit_l3_1_layout;
    private TextView level_limit_l3_2_unit;
    private EditText level_limit_l3_2_value;                    // Delay  off / off value of level limit 3
    private Button level_limit_l3_2_button;                     // Button to start the time picker for the dry run delay off / off value of level limit 3
    private LinearLayout level_limit_l3_2_layout;

    /**
     * Delay rows for the three level sources. Each is shown together with the on/off hint and
     * limit rows of its source, in loadControlByWlm or levelControlTypeSelection, and hidden by
     * resetLevelControl.
     */
    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;

    //--------------------- Binary Output ---------------------
    // Binary output
    // Overview of all binary output settings
    private LinearLayout binary_output_overview;
    private CheckBox tank_full_activate_checkbox;                       // Activate option for tank full signal
    private CheckBox pump_speed_activate_checkbox;                      // Activate option for pump speed changes
    private CheckBox sun_switch_activate_checkbox;                      // Activate option for sunswitch
    private CheckBox source_low_activate_checkbox;                      // Activate option for source low signal
    /**
     * Row for the sun switch stop-pump option. It becomes visible when the sun switch checkbox is
     * checked, and sunswitchOnCheckedChangeListener hides it again when that box is cleared.
     */
    private LinearLayout sun_switch_stop_pump_layout;
    private CheckBox sun_switch_stop_pump_checkbox;                     // Option if sunswitch will be use to stop the pump

    // -------------------- Irradiation Limit --------------------
    private EditText irrLimitEt;                                // The irradiation level which will cause the pump to stop or start
    // depending on the sensor configuration
    private TextView ActIrr1Text;
    /**
     * Button that shows the daily amount reset time as hours and minutes; rtRunClickListener opens
     * the time picker from it, and onTimeSet rewrites its text.
     */
    private Button rttimer_on_value;

    /**
     * Label and value lines of the irradiation limit. They are visible only while the power pack
     * option is on and the controller name contains the model string checked in the power pack
     * dialog; otherwise they are hidden.
     */
    private LinearLayout IrrLimitLabelLine1, IrrLimitLabelLine2;
    // Irradiation detection
    private LinearLayout IrrLimitValueLine1;                    // LinearLayout for the irradiation limit value

    private LinearLayout power_pack_activate_layout;            // LinearLayout for power pack control
    private CheckBox power_pack_activate_checkbox;              // Checkbox for power pack control

    /**
     * Master switch for pressure control. Its listener shows or hides pressure_input_source_layout
     * and, when cleared, drops the control-1 and constant pressure settings that read a pressure
     * input.
     */
    private CheckBox pressure_checkbox;
    // Messagenumber which will be displayed when user clicks the help for a feature, it will select the correct message
    // that will be displayed in the hint popup
    private int pressureMsg = 0;
    /**
     * Set to 1 by loadControlByWlm when no input is a level sensor. showHelp then shows the
     * not-available text for help_level_control instead of the normal one.
     */
    private int levelMsg = 0;
    /**
     * Set to 1 by loadControlWaterMeter when no water meter function is active and no flow meter
     * is present; showHelp then switches the help_water_meter_control message.
     */
    private int waterMeterMsg = 0;
    /**
     * Constant pressure block for input 1. Its set point, stop, Kp and Ki fields write the single
     * constant set point, minimum stop value and PID gains in deviceSettings, the same values that
     * the input 2, combination and flow blocks edit.
     */
    private EditText pressure_set_point_l1_value;
    private TextView pressure_set_point_l1_unit;
    private EditText pressure_stop_l1_value;
    private TextView pressure_stop_l1_value_unit;
    private EditText pressure_Kp_value_l1;
    private EditText pressure_Ki_value_l1;
    private EditText pressure_control_delay_l1_value;
    private TextView pressure_Kp_label_l1;
    private ImageView pressure_advanced_arrow_l1;
    /**
     * Limit buttons of on/off row 1. Clicking either one toggles the shared switch direction
     * through pressureLimitClickListener, and their labels show which limit is currently the upper
     * and which the lower one.
     */
    private Button pressure_limit_l1_1_button;
    private EditText pressure_limit_l1_1_value;
    private TextView pressure_limit_l1_1_unit;
    //Layout pressure 1
    // layouts and their view for switch and pressure limit control 1
    private LinearLayout pressure_limit_l1_1_layout;
    private Button pressure_limit_l1_2_button;
    private EditText pressure_limit_l1_2_value;
    private TextView pressure_limit_l1_2_unit;
    private LinearLayout pressure_limit_l1_2_layout;

    /**
     * On/off and constant pressure widgets for input 2. They come from the second copy of the
     * included layouts and use the same shared listeners as row 1, told apart only by their
     * regenerated view ids.
     */
    private EditText pressure_set_point_l2_value;
    private TextView pressure_set_point_l2_unit;
    private EditText pressure_stop_l2_value;
    private TextView pressure_stop_l2_value_unit;
    private EditText pressure_Kp_value_l2;
    private EditText pressure_Ki_value_l2;
    private EditText pressure_control_delay_l2_value;
    private TextView pressure_Kp_label_l2;
    private ImageView pressure_advanced_arrow_l2;
    private Button pressure_limit_l2_1_button;
    private EditText pressure_limit_l2_1_value;
    private TextView pressure_limit_l2_1_unit;
    //Layout pressure 2
    private LinearLayout pressure_limit_l2_1_layout;
    private Button pressure_limit_l2_2_button;
    private EditText pressure_limit_l2_2_value;
    private TextView pressure_limit_l2_2_unit;
    private LinearLayout pressure_limit_l2_2_layout;

    /**
     * On/off and constant pressure widgets for the sensor combination, built by
     * initiatePressureControlLayout_l3 from the third copy of the included layouts.
     */
    private EditText pressure_set_point_l3_value;
    private TextView pressure_set_point_l3_unit;
    private EditText pressure_stop_l3_value;
    private TextView pressure_stop_l3_value_unit;
    private EditText pressure_Kp_value_l3;
    private EditText pressure_Ki_value_l3;
    private EditText pressure_control_delay_l3_value;
    private TextView pressure_Kp_label_l3;
    private ImageView pressure_advanced_arrow_l3;
    private Button pressure_limit_l3_1_button;
    private EditText pressure_limit_l3_1_value;
    private TextView pressure_limit_l3_1_unit;
    //Layout pressure combination
    private LinearLayout pressure_limit_l3_1_layout;
    private Button pressure_limit_l3_2_button;
    private EditText pressure_limit_l3_2_value;
    private TextView pressure_limit_l3_2_unit;
    private LinearLayout pressure_limit_l3_2_layout;

    /**
     * Delay rows for the three pressure sources. Each is shown with its source's on/off rows and
     * hidden whenever a constant mode takes that source or the source is reset.
     */
    private LinearLayout pressure_control_delay_l1_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout pressure_control_delay_l3_layout;

    // PS2 controls
    private LinearLayout pressure_input_source_layout;

    /**
     * On/off hint rows for pressure sources 1 and 2; their visibility always follows the matching
     * limit rows.
     */
    private LinearLayout pressure_l1_on_off_hint_layout;
    private LinearLayout pressure_l2_on_off_hint_layout;
    /**
     *
     * L3
     *
     */
    private LinearLayout pressure_l3_on_off_hint_layout;

    /**
     * Constant flow block. Its stop value row is hidden in initiateWaterMeterLayout and its stop
     * field gets no listener, so only the constant stop flow block edits a stop value.
     */
    private LinearLayout flow_stop_value_l1_layout;
    private TextView flow_set_point_l1_unit;
    private EditText flow_set_point_l1_value;
    private TextView flow_stop_l1_value_unit;
    private EditText flow_stop_l1_value;
    private TextView flow_Kp_label_l1;
    private EditText flow_Kp_value_l1;
    private EditText flow_Ki_value_l1;
    private ImageView flow_advanced_arrow_l1;

    private LinearLayout flow_stop_value_l2_layout;             // LinearLayout for constant stop flow control
    private TextView flow_set_point_l2_unit;
    private EditText flow_set_point_l2_value;
    private TextView flow_stop_l2_value_unit;
    private EditText flow_stop_l2_value;
    private TextView flow_Kp_label_l2;
    private EditText flow_Kp_value_l2;
    private EditText flow_Ki_value_l2;
    private ImageView flow_advanced_arrow_l2;

    /**
     * Stop value rows of the three constant pressure blocks. They are shown only for constant stop
     * pressure and hidden when plain constant pressure is chosen.
     */
    private LinearLayout pressure_stop_value_l1_layout;
    private LinearLayout pressure_stop_value_l2_layout;
    private LinearLayout pressure_stop_value_l3_layout;

    // -------------------- Constant Value --------------------
    private CheckBox constant_flow_checkbox;                    // Checkbox for constant flow control

    private LinearLayout constant_flow_layout_l1;               // LinearLayout for constant flow control
    private LinearLayout constant_flow_layout_l2;               // LinearLayout for constant flow control
    /**
     * Containers of the three constant pressure blocks. Each is shown when a constant pressure
     * mode uses its source and hidden when on/off control takes the same source or the source is
     * reset.
     */
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;

    private TextView set_amount_unit;
    /**
     * Enabled and disabled by setOnlineStatus, so the result can only be returned while the device
     * is reported online.
     */
    private Button saveButton;
    private CheckBox constant_stop_flow_checkbox;               // Checkbox for constant stop flow control
    private ImageView help_constant_flow_control;               // Help for constant flow control
    private ImageView help_constant_stop_flow_control;          // Help for constant stop flow control
    /**
     * Hint rows for constant stop pressure, one per source. They are shown instead of the plain
     * constant pressure hints when the stop mode is chosen.
     */
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;

    /**
     * Copy of the launch extras filled in onCreate. connectStateReceiver makes extras point to it
     * when the device goes offline before loadControls runs again.
     */
    Bundle originalExtras = new Bundle();
    // Used for storing the original device settings
    Bundle originalDeviceSettings = new Bundle();

    /**
     * Hint rows for plain constant pressure, one per source, shown when mode 1 is chosen in
     * pressureControlTypeSelection or loaded from the settings.
     */
    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_pressure_l3_hint_layout;
    /**
     * Takes focus when the binary output overview opens and drops it when the overview closes; see
     * binaryOutputClickListener.
     */
    private ImageView binary_output_line;
    /**
     * These flags mirror the output checkboxes. checkBinaryOutputSettings combines them into the
     * value sent to the device.
     *
     * The four booleans mirror bits 1, 2, 4 and 8 of the binary output setting as loaded in
     * loadBinaryOutputSettings.
     */
    // Binary output for pump speed changes is active
    private boolean binaryOutputPumpSpeed = false;
    // Binary output for sunswitch is active
    private boolean binaryOutputSunSwitch = false;
    // Binary output for source low signal is active
    private boolean binaryOutputSourceLow = false;
    // Binary output for tank full signal is active
    private boolean binaryOutputTankFull = false;
    /**
     * Pressure source checkboxes. Each gets pressureSourceOnCheckedChangeListener only when its
     * input is usable for pressure, as decided in loadControlByPressure; otherwise it is disabled
     * and its help icon is shown.
     */
    private CheckBox pressure_input_source_1 = null;
    private CheckBox pressure_input_source_2 = null;
    private CheckBox pressure_input_source_combine = null;
    /**
     * Help icons for the pressure sources, visible only for inputs that cannot be used for
     * pressure; OnPressureHelpClick picks the text by the clicked icon's id.
     */
    private ImageView help_pressure_input_source_1 = null;
    private ImageView help_pressure_input_source_2 = null;
    private ImageView help_pressure_input_source_combine = null;
    /**
     * These ids match the feature numbers that the On...HelpClick methods pass to showHelp, where
     * they appear as the literals 0 to 3.
     */
    private static final int HELP_PRESSURE_ID = 0;
    private static final int HELP_LEVEL_CONTROL_ID = 1;
    private static final int HELP_WATER_METER_ID = 2;
    private static final int HELP_BINARY_OUTPUT = 3;
    /**
     * Three combination labels filled in onCreate. In both source listeners, dialog item 0 chooses
     * INPUT_1_MINUS_2, item 1 chooses INPUT_2_MINUS_1 and item 2 chooses INPUT_1_PLUS_2.
     */
    private String[] combinationSource = null;
    /**
     * Overwritten with the chosen combination before pressureControlTypeSelection runs for the
     * combined box.
     *
     * Holds a Global.source ordinal, which the combination dialog overwrites before it is applied.
     *
     * This holds a Global.source ordinal. It is overwritten only when a combined source is found
     * in the stored settings.
     *
     * Source code written into the same settings fields that otherwise hold Global.source ordinals,
     * and compared against them, whenever the combination checkbox is the source.
     *
     * This is the code used for a newly chosen sensor combination, from the range 3 to 5.
     */
    private int combinationSourceType = 3;
    private ImageView binary_output_arrow;                              // Arrow image to show or hide the binary outputs

    // Upper bounds for the limit inputs
    /**
     * This is the upper bound for a second limit derived in the click listener. A lower bound of
     * 0.0 is applied alongside it.
     *
     * This is the upper bound for the pressure set points, in the unit returned by convertValue.
     *
     * Upper clamp for pressure limits and for derived second limits.
     *
     * This is the upper clamp for pressure limits, compared after convertValue.
     *
     * Upper clamp for derived limit 2 values, and the value shown for limit 1 when that limit is
     * unset (negative).
     *
     * Upper bound for derived pressure limits, and the value shown when limit 1 is unset.
     */
    private double maxPressureInput = 655.35;

    /**
     * Upper bound for the computed second limit. It is applied before convertValue, in the units
     * typed into the field.
     *
     * This is the upper clamp for level limits, compared after convertValue.
     *
     * 65535 / 10.0 gives 6553.5. This is shown when stored limit 1 is negative, and it caps any
     * derived limit 2.
     */
    private double maxLevelInput = 6553.5;

    /**
     * Counter behind generateViewId. It is static, so ids keep rising across every instance of
     * this activity in one process, starting from 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Handles user taps on the three pressure source checkboxes. It keeps the combined source
     * exclusive of the single inputs, then either opens the mode dialog for a newly checked box or
     * resets the source whose box was cleared.
     */
    CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
        {

            // setChecked calls made by the load and reset methods also reach this listener.
            // Checking isPressed makes it react only to the box the user actually tapped, which
            // stops the resets below from starting another dialog.
            if (!buttonView.isPressed())
                return;

            // Kept final so the dialog lambda below can pass it on to
            // pressureControlTypeSelection.
            final int id = buttonView.getId();

            if (id == R.id.pressure_input_source_1 || id == R.id.pressure_input_source_2)
            {
                // A single input excludes the combined source
                if (pressure_input_source_combine.isChecked())
                    resetPressureControl(R.id.pressure_input_source_combine);
            }
            else if (id == R.id.pressure_input_source_combine)
            {
                // Choosing the combination unchecks each single input that is checked. It also
                // clears the control-1 source here without the level-sensor check that
                // resetPressureControl applies, and it clears a constant pressure mode that used
                // input 1.
                if (pressure_input_source_1.isChecked())
                {
                    resetPressureControl(R.id.pressure_input_source_1);
                    if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())
                    {
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                    }
                    if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal() &&
                            (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()))
                    {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }

                // Same clean-up for input 2: its rows are reset, and a control-1 source or
                // constant pressure mode that read input 2 is dropped.
                if (pressure_input_source_2.isChecked())
                {
                    resetPressureControl(R.id.pressure_input_source_2);
                    if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal())
                    {
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                    }
                    if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal() &&
                            (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()))
                    {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }
            }

            // A newly checked box leads to the mode dialog. A cleared box resets that source's
            // rows and any setting that used it.
            if (isChecked)
            {
                if (id == R.id.pressure_input_source_combine)
                {
                    // Let the user choose how both inputs are combined
                    AlertDialog.Builder stopPressureHintDialog = new AlertDialog.Builder(PumpFeaturesPS2.this);
                    stopPressureHintDialog.setTitle(getString(R.string.feature_help_hint24));
                    stopPressureHintDialog.setItems(combinationSource, (dialog, which) ->
                    {
                        // The chosen combination is written to combinationSourceType before
                        // pressureControlTypeSelection runs, because that method stores this field
                        // as the source code.
                        switch (which)
                        {
                            case 1:
                                combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                pressureControlTypeSelection(id);
                                break;
                            case 2:
                                combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                pressureControlTypeSelection(id);
                                break;
                            // Item 0, and any other index, falls through to INPUT_1_MINUS_2.
                            default:
                                combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                pressureControlTypeSelection(id);
                                break;
                        }

                    });
                    // Not cancelable, so the combined box cannot stay checked without a chosen
                    // combination.
                    stopPressureHintDialog.setCancelable(false);
                    stopPressureHintDialog.show();
                }
                else
                    pressureControlTypeSelection(id);
            } else
                resetPressureControl(id);
        }
    };

    /**
     * Shows or hides the pressure source list. It has no isPressed check, so it also runs when
     * pressure_checkbox is changed in code, though loadControlByPressure attaches it only after
     * its own setChecked call.
     */
    CompoundButton.OnCheckedChangeListener pressureCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
        {
            if (isChecked)
            {
                // Show the layout
                pressure_input_source_layout.setVisibility(View.VISIBLE);
            } else
            {
                // Hide the layout, then drop the pressure controls that used the sensor input
                pressure_input_source_layout.setVisibility(View.GONE);
                // Only one branch runs, and input 1 is tested first. Each branch clears control 1
                // when its source reads that branch's input, alone or in a combination, and clears
                // any constant pressure or constant stop pressure mode whatever its source.
                if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag())
                {
                    // INPUT_2 alone is not in this case list, so an on/off control on input 2
                    // stays when this branch runs.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()])
                    {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                    }
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                    {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }

                }
                else if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2())
                {
                    // INPUT_1 alone is not in this list, so an on/off control on input 1 stays
                    // when this branch runs.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()])
                    {
                        case INPUT_2:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                    }
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                            deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                    {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }

                }
            }
        }
    };

    /**
     * With these listeners and the OnClickListeners we manage the intelligence of these limit
     * buttons and fields. When one button (first value) is clicked the other button (second value)
     * will be recognized and changed to the opposite limit value. Also the value of the second limit
     * will be automatically changed by 20 % (at least 0.5)
     */
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        // Acts only on focus loss. It hands the row's two fields and unit labels to
        // pressureLimit1ClickSubListener. Any exception from it, such as NumberFormatException for
        // non-numeric text, restores the field from the stored limit 1, which all three rows
        // share.
        @Override
        public void onFocusChange(View view, boolean b) {
            if(b == false) {

                int id = view.getId();

                try {

                    // These id comparisons tell the rows apart only because the initiate methods
                    // gave every copied view its own id; with the shared layout ids the first
                    // branch would match every row.
                    if(id == pressure_limit_l1_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l1_1_value, pressure_limit_l1_2_value,
                                pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if(id == pressure_limit_l2_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l2_1_value, pressure_limit_l2_2_value,
                                pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if(id == pressure_limit_l3_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l3_1_value, pressure_limit_l3_2_value,
                                pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    if(id == pressure_limit_l1_1_value.getId()) {
                        pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if(id == pressure_limit_l2_1_value.getId()) {
                        pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if(id == pressure_limit_l3_1_value.getId()) {
                        pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }
        }
    };

    /**
     * Focus-loss handler for the three limit 2 fields. It calls pressureLimit2ClickSubListener,
     * and on any exception it restores the field from the stored limit 2.
     */
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if(b == false) {

                int id = view.getId();

                try {
                    if(id == pressure_limit_l1_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l1_2_value,
                                pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if(id == pressure_limit_l2_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l2_2_value,
                                pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if(id == pressure_limit_l3_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l3_2_value,
                                pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    if(id == pressure_limit_l1_2_value.getId()) {
                        pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if(id == pressure_limit_l2_2_value.getId()) {
                        pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if(id == pressure_limit_l3_2_value.getId()) {
                        pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }
        }
    };

    /**
     * This OnClickListener manages the labels of the pressure limit buttons (above and below).
     * They can be above and below, but never both the same (for good user understanding).
     */
    private final View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The direction flag is shared by all rows, so it flips whichever row was clicked;
            // only the clicked row's labels and limit 2 field are rewritten.
            int id = v.getId();

            // In the true state the initiate methods label limit 1 as above and limit 2 as below.
            // This branch switches to limit 1 below and limit 2 above, then moves limit 2 above
            // limit 1 if the stored values contradict that.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }

                // Limit 2 becomes limit 1 + max(0.5, 20 % of limit 1), clamped to
                // 0..maxPressureInput. A field reading 5.0 gives 5.0 + 1.0 = 6.0, and 1.0 gives
                // 1.0 + 0.5 = 1.5 because 20 % would only be 0.2.
                if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {

                        try {
                            // The new text is computed from limit 1's typed text. The stored limit
                            // 2 is then parsed back from the text just written, so the field and
                            // the setting agree.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            // Non-numeric limit 1 text sets limit 2 to 0.0 in both the field and
                            // the setting.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }

                    } else if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {

                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }

                    } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {

                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }

                    }
                }

                // Flipped after the labels and values, so the next click on any row takes the
                // other branch.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                // Opposite state: limit 1 is labelled above and limit 2 below, and limit 2 is
                // pulled under limit 1 when the stored values contradict that.
                if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }

                // Limit 2 becomes limit 1 - max(0.5, 20 % of limit 1), not below 0. For example
                // 10.0 gives 8.0, 2.0 gives 1.5, and 0.3 gives -0.2, which the lower clamp raises
                // to 0.0.
                if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {

                        try {
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }

                    } else if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {

                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }

                    } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {

                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException e) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }

                    }
                }

                // Flag set last, matching the labels written above.
                deviceSettings.setPressureSwitchControl1Flag(true);
            }

        }
    };

    /**
     * Shared by the three constant pressure set point fields and the two flow set point fields.
     * All five write the single constant set point, so the last field to lose focus sets the
     * value.
     */
    View.OnFocusChangeListener setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = v.getId();
                try {
                    if (id == pressure_set_point_l1_value.getId()) {
                        // Empty text becomes 0.0 before parsing, so clearing the field stores zero
                        // instead of taking the catch path.
                        if (pressure_set_point_l1_value.getText().length() <= 0) {
                            pressure_set_point_l1_value.setText("0.0");
                        }
                        // A value above maxPressureInput after convertValue is replaced by
                        // maxPressureInput's formatted text, and that text is what gets stored.
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == pressure_set_point_l2_value.getId()) {
                        if (pressure_set_point_l2_value.getText().length() <= 0) {
                            pressure_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == pressure_set_point_l3_value.getId()) {
                        if (pressure_set_point_l3_value.getText().length() <= 0) {
                            pressure_set_point_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l3_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == flow_set_point_l1_value.getId()) {
                        if (flow_set_point_l1_value.getText().length() <= 0) {
                            flow_set_point_l1_value.setText("0.0");
                        }
                        // Flow set points are capped at the fixed 6553.5 rather than
                        // maxPressureInput, and they are converted as FLOW_RATE_PRECISE.
                        if (output.convertValue(Double.parseDouble(flow_set_point_l1_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) > 6553.5) {
                            flow_set_point_l1_value.setText(output.outputString(6553.5, Output.ValueType.FLOW_RATE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_l1_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    } else if (id == flow_set_point_l2_value.getId()) {
                        if (flow_set_point_l2_value.getText().length() <= 0) {
                            flow_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(flow_set_point_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) > 6553.5) {
                            flow_set_point_l2_value.setText(output.outputString(6553.5, Output.ValueType.FLOW_RATE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                } catch (Exception e) {
                    // if value could not be parsed, reset to current value
                    if (id == pressure_set_point_l1_value.getId()) {
                        // On a parse failure the field gets back the stored set point, formatted
                        // with the value type of the field that failed.
                        pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
                    } else if (id == pressure_set_point_l2_value.getId()) {
                        pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
                    } else if (id == pressure_set_point_l3_value.getId()) {
                        pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
                    } else if (id == flow_set_point_l1_value.getId()) {
                        flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true,false));
                    } else if (id == flow_set_point_l2_value.getId()) {
                        flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true,false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Shared by the three constant stop pressure fields and the constant stop flow field, all of
     * which write the one minimum stop value.
     */
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = v.getId();
                try {
                    if (id == pressure_stop_l1_value.getId()) {
                        if (pressure_stop_l1_value.getText().length() <= 0) {
                            pressure_stop_l1_value.setText("0.0");
                        }
                        // The stop value must stay below the stored set point, not the text in any
                        // set point field. A value at or above it is replaced by 80 % of it: with
                        // a set point of 4.0, typing 5.0 or 4.0 gives 3.2.
                        if (output.convertValue(Double.parseDouble(pressure_stop_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(pressure_stop_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == pressure_stop_l2_value.getId()) {
                        if (pressure_stop_l2_value.getText().length() <= 0) {
                            pressure_stop_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(pressure_stop_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == pressure_stop_l3_value.getId()) {
                        if (pressure_stop_l3_value.getText().length() <= 0) {
                            pressure_stop_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(pressure_stop_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (id == flow_stop_l2_value.getId()) {
                        if (flow_stop_l2_value.getText().length() <= 0) {
                            flow_stop_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(flow_stop_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.FLOW_RATE_PRECISE, true,false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(flow_stop_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                } catch (Exception e) {
                    // if value could not be parsed, reset to current value
                    if (id == pressure_stop_l1_value.getId()) {
                        // A parse failure puts the stored minimum stop value back into the field
                        // that failed.
                        pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_stop_l2_value.getId()) {
                        pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_stop_l3_value.getId()) {
                        pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == flow_stop_l2_value.getId()) {
                        flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on every focus change, not only on loss, so the gain is stored both when the
            // field is entered and when it is left. All five Kp fields share one PID Kp value, and
            // Float.parseFloat failures restore the stored gain in the catch.
            int id = v.getId();
            try {
            if (id == pressure_Kp_value_l1.getId()) {
                if (pressure_Kp_value_l1.getText().length() <= 0) {
                    // An empty gain becomes 1.0, the same value that makes the initiate methods
                    // collapse the Kp row.
                    pressure_Kp_value_l1.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
            }else if (id == pressure_Kp_value_l2.getId()) {
                if (pressure_Kp_value_l2.getText().length() <= 0) {
                    pressure_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
            }else if (id == pressure_Kp_value_l3.getId()) {
                if (pressure_Kp_value_l3.getText().length() <= 0) {
                    pressure_Kp_value_l3.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
            } else if (id == flow_Kp_value_l1.getId()) {
                if (flow_Kp_value_l1.getText().length() <= 0) {
                    flow_Kp_value_l1.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l1.getText().toString()));
            } else if (id == flow_Kp_value_l2.getId()) {
                if (flow_Kp_value_l2.getText().length() <= 0) {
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

    View.OnFocusChangeListener setPidKiValueOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Like the Kp listener, it runs on both focus gain and loss and writes the one PID Ki
            // value shared by all five Ki fields. Non-numeric text puts the stored Ki back.
            int id = v.getId();

            try {
            if( id == pressure_Ki_value_l1.getId() ) {
                if( pressure_Ki_value_l1.getText().length() <= 0 )
                    pressure_Ki_value_l1.setText("1.0");
                deviceSettings.setPidKiValue( Float.parseFloat( pressure_Ki_value_l1.getText().toString() ) );
            }

            else if( id == pressure_Ki_value_l2.getId() ){
                if( pressure_Ki_value_l2.getText().length() <= 0 )
                    pressure_Ki_value_l2.setText("1.0");
                deviceSettings.setPidKiValue( Float.parseFloat( pressure_Ki_value_l2.getText().toString() ) );
            }

            else if( id == pressure_Ki_value_l3.getId() ){
                if( pressure_Ki_value_l3.getText().length() <= 0 )
                    pressure_Ki_value_l3.setText("1.0");
                deviceSettings.setPidKiValue( Float.parseFloat( pressure_Ki_value_l3.getText().toString() ) );
            }

            else if( id == flow_Ki_value_l1.getId() ){
                if( flow_Ki_value_l1.getText().length() <= 0 )
                    flow_Ki_value_l1.setText("1.0");
                deviceSettings.setPidKiValue( Float.parseFloat( flow_Ki_value_l1.getText().toString() ) );
            }

            else if( id == flow_Ki_value_l2.getId() ){
                if( flow_Ki_value_l2.getText().length() <= 0 )
                    flow_Ki_value_l2.setText("1.0");
                deviceSettings.setPidKiValue( Float.parseFloat( flow_Ki_value_l2.getText().toString() ) );
            }
            } catch (NumberFormatException e) {
                ((EditText) v).setText("" + deviceSettings.getPidKiValue());
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };


    /**
     * Handles user taps on the level source checkboxes. It mirrors the pressure source listener
     * but offers only on/off control and touches only the shared control-1 settings.
     */
    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Checking isPressed ignores the setChecked calls made by resetLevelControl and the
            // load code, so only the tapped box leads on.
            if (!buttonView.isPressed())
                return;

            int id = buttonView.getId();
            // Switching on resource ids works here because the level source checkboxes keep their
            // layout ids; only views inside the included layouts get regenerated ids.
            switch ( id ) {
                case R.id.level_input_source_1:
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }
                    break;
                case R.id.level_input_source_2:
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }
                    break;
                // Choosing the combination unchecks both single inputs. It also clears a control-1
                // source on that input here without the level-sensor check that resetLevelControl
                // applies.
                case R.id.level_input_source_combine:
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
                    break;
            }

            // A newly checked box opens the mode dialog; for the combination, the combination
            // dialog comes first. A cleared box resets that source.
            if (isChecked) {
                if( id == R.id.level_input_source_combine ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPS2.this);
                    builder.setTitle( getString(R.string.feature_help_hint24) );
                    // Same item order as the pressure dialog: 1 chooses INPUT_2_MINUS_1, 2 chooses
                    // INPUT_1_PLUS_2, and anything else chooses INPUT_1_MINUS_2.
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
                    levelControlTypeSelection(id);
                }
            }
            else {
                resetLevelControl(id);
            }
        }
    };

    /**
     * Shows or hides the level source list. Clearing it drops control 1 when it reads a level
     * input. It never touches the constant value setting, because level inputs offer only on/off
     * control.
     */
    CompoundButton.OnCheckedChangeListener levelCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                level_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                level_input_source_layout.setVisibility(View.GONE);

                // Input 1 as a level sensor is tested first, so only one branch runs. Without a
                // break the last case simply ends the switch.
                if( deviceSettings.isPressureWLMFlag() ) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                    }
                } else if( deviceSettings.isPressureWLMFlag2() ){
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_2:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                    }
                }
            }
        }
    };

    View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Focus-loss handler for the three level limit 1 fields. It calls
            // levelLimit1ClickSubListener and, on any exception, restores the field from the
            // stored limit 1 as WATER_LEVEL text.
            int id = v.getId();
            if (!hasFocus) {
                try {
                    if( id == level_limit_l1_1_value.getId() )
                        levelLimit1ClickSubListener( level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit );
                    else if( id == level_limit_l2_1_value.getId() )
                        levelLimit1ClickSubListener( level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l2_1_unit, level_limit_l2_2_unit );
                    else if( id == level_limit_l3_1_value.getId() )
                        levelLimit1ClickSubListener( level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l3_1_unit, level_limit_l3_2_unit );
                } catch (Exception e){
                    if( id == level_limit_l1_1_value.getId() )
                        level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    else if( id == level_limit_l2_1_value.getId() )
                        level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    else if( id == level_limit_l3_1_value.getId() )
                        level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Focus-loss handler for the three level limit 2 fields. Each row passes both of its
            // fields, because levelLimit2ClickSubListener derives a corrected limit 2 from the
            // text of limit 1.
            int id = v.getId();
            if (!hasFocus) {
                try {
                    if( id == level_limit_l1_2_value.getId() )
                        levelLimit2ClickSubListener( level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit );
                    else if( id == level_limit_l2_2_value.getId() )
                        levelLimit2ClickSubListener( level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit );
                    else if( id == level_limit_l3_2_value.getId() )
                        levelLimit2ClickSubListener( level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit );
                } catch (Exception e){
                    if( id == level_limit_l1_2_value.getId() )
                        level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    else if( id == level_limit_l2_2_value.getId() )
                        level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    else if( id == level_limit_l3_2_value.getId() )
                        level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    // Toggles the pressure switch direction of the clicked level limit row and, if the stored
    // limits contradict the new direction, moves the second limit past the first one.
    private final View.OnClickListener levelLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Same toggle as pressureLimitClickListener, using water level units and
            // maxLevelInput. It also flips the one shared direction flag.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // Here limit 2 is raised above limit 1 by max(0.5, 20 %) and capped at
                // maxLevelInput. A limit 1 field of 3.0 gives 3.0 + 0.6 = 3.6.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    double factor = 0.2;
                    if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                        try {
                            double value1 = Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * factor);
                             level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(value1, 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                             deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException ignored) {
                             level_limit_l1_2_value.setText("0.0");
                             deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                        try {
                            double value1 = Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * factor);
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(value1, 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException ignored) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                        try {
                            double value1 = Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * factor);
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(value1, 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException ignored) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // Limit 2 is lowered under limit 1 by max(0.5, 20 %), not below 0. A limit 1 of
                // 0.4 gives -0.1, which is clamped to 0.0.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    double factor = 0.2;
                    if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                        try {
                            double value1 = Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * factor);
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(value1, 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException ignored) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                        try {
                            double value1 = Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * factor);
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(value1, 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException ignored) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                        try {
                            double value1 = Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * factor);
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(value1, 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException ignored) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                deviceSettings.setPressureSwitchControl1Flag(true);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reacts only to a user tap, so the programmatic setChecked calls in
            // loadControlWaterMeter do not run it.
            if (!buttonView.isPressed()) {
                return;
            }

            // Checking only reveals the three sub-options; each still has to be switched on by
            // itself.
            if (isChecked) {
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);

                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
                constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_stop_flow_control.setVisibility(View.VISIBLE);
            } else {
                help_daily_amount_control.setVisibility(View.GONE);
                // water_amount_checkbox has no isPressed check, so this uncheck also runs its
                // listener, which sets the amount setting to 0 and hides the amount row.
                water_amount_checkbox.setChecked(false);
                water_amount_checkbox.setVisibility(View.GONE);
                amount_layout.setVisibility(View.GONE);

                // These unchecks do not reach the constant flow listeners, which return unless the
                // box was tapped. That is why the constant value setting is reset below.
                constant_flow_checkbox.setChecked(false);
                constant_flow_checkbox.setVisibility(View.GONE);
                help_constant_flow_control.setVisibility(View.GONE);
                constant_flow_layout_l1.setVisibility(View.GONE);
                constant_stop_flow_checkbox.setChecked(false);
                constant_stop_flow_checkbox.setVisibility(View.GONE);
                help_constant_stop_flow_control.setVisibility(View.GONE);
                constant_flow_layout_l2.setVisibility(View.GONE);
                deviceSettings.setAmountControlSetting(0);

                // A flow based constant value control needs the water meter, so it is reset as well.
                if((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() ||
                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) &&
                        deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()){
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The amount control setting is written as 1 for on and 0 for off.
                // loadControlWaterMeter also treats a stored 2 as on, but this listener never
                // writes 2.
                deviceSettings.setAmountControlSetting(1);
                amount_layout.setVisibility(View.VISIBLE);
                // request focus of set_amount_value edit text
                set_amount_value.requestFocus();
            } else {
                deviceSettings.setAmountControlSetting(0);
                amount_layout.setVisibility(View.GONE);
            }
        }
    };

    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The value is stored on both gaining and losing focus. Non-numeric text that is not
            // empty reverts the field to the stored amount.
            try {
                // The typed amount is stored after convertValue with VOLUME_PRECISE; an empty
                // field is first set to 0 and stored as that.
                if(set_amount_value.getText().length() > 0)
                    deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
                else{
                    set_amount_value.setText("0");
                    deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
                }
            } catch (NumberFormatException e) {
                set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reacts only to a user tap. The setChecked calls below and the unchecks in the water
            // meter listener therefore do not lead back into it.
            if(!buttonView.isPressed()){
                return;
            }
            if (isChecked) {
                // Only one constant mode can be active. If any other mode is set, the box is
                // unchecked again and a toast is shown; an existing constant flow mode does not
                // block this.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()
                        || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                        || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                {
                    BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout_l1.setVisibility(View.GONE);
                }else {
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout_l1.setVisibility(View.VISIBLE);
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                }
            } else {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout_l1.setVisibility(View.GONE);
                // Unchecking clears the setting only when it is constant flow with the flow
                // source, so a constant pressure mode set elsewhere is left alone.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()) {
                    if(deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener constantStopFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(!buttonView.isPressed()){
                return;
            }

            if (isChecked) {
                // Allowed only when no other constant mode is set; on success the stop value row
                // is shown as well as the block.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                        || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                        || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                {
                    BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_stop_flow_checkbox.setChecked(false);
                    constant_flow_layout_l2.setVisibility(View.GONE);
                }else {
                    constant_stop_flow_checkbox.setChecked(true);
                    constant_flow_layout_l2.setVisibility(View.VISIBLE);
                    flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                }
            } else {
                constant_stop_flow_checkbox.setChecked(false);
                constant_flow_layout_l2.setVisibility(View.GONE);
                flow_stop_value_l2_layout.setVisibility(View.GONE);

                // Cleared only when the stored mode is constant stop flow from the flow source.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) {
                    if(deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
            }
        }
    };

    View.OnFocusChangeListener irrOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus loss, empty text is replaced by the stored limit, and the value is clamped
            // to 50..1000 after convertValue: typing 2000 gives 1000 and typing 20 gives 50. The
            // text must then parse as an integer; otherwise the catch restores the stored limit.
            if (!hasFocus) {
                try {
                    if (irrLimitEt.getText().length() <= 0) {
                        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 1000) {
                        irrLimitEt.setText(output.outputString(1000d, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50) {
                        irrLimitEt.setText(output.outputString(50d, Output.ValueType.WATTPERSQM, true, false));
                    }
                    int i = Integer.parseInt(irrLimitEt.getText().toString());
                    // The integer is passed to BaseUtils.getRoundedUpToTenStepsValue, and the
                    // returned text replaces the field content before it is stored.
                    String s = BaseUtils.getRoundedUpToTenStepsValue(i);
                    irrLimitEt.setText(s);
                    // The converted value is cast to int, so any fraction is cut off toward zero.
                    deviceSettings.setSunswitchLimitValue1((int) (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true)));
                } catch (final Exception e) {
                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    private View.OnClickListener binaryOutputClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // isShown is also false when a parent of the overview is hidden, and the overview is
            // then opened.
            if(binary_output_overview.isShown()){
                binary_output_overview.setVisibility(View.GONE);
                binary_output_arrow.setImageResource(R.drawable.expand_more);
                binary_output_line.clearFocus();
            } else{
                binary_output_overview.setVisibility(View.VISIBLE);
                binary_output_arrow.setImageResource(R.drawable.expand_less);
                binary_output_line.requestFocus();
            }
        }
    };

    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This call changes nothing, because the box already has this state.
            pump_speed_activate_checkbox.setChecked(isChecked);
            // No isPressed check, so it also runs when the power pack dialog clears this box.
            // Checking it clears power pack, whose listener then sets the sunswitch setting to 0
            // and hides the irradiation lines.
            if(isChecked) {
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputPumpSpeed = isChecked;
            // The whole output byte is rebuilt from the four flags, so the other outputs keep
            // their bits.
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This listener sets no output bit. The sun switch bit follows
            // sun_switch_stop_pump_checkbox through sunswitchOption1OnCheckedChangeListener.
            sun_switch_activate_checkbox.setChecked(isChecked);

            if(isChecked) {
                sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);

                if(pumpDatabase != null) {
                    // The power pack row is offered only when the controller name contains this
                    // model string; with no profile it stays hidden.
                    if(pumpDatabase.getPumpController().contains("PS2-1800")) {
                        power_pack_activate_layout.setVisibility(View.VISIBLE);
                    }else {
                        power_pack_activate_layout.setVisibility(View.GONE);
                    }
                } else {
                    power_pack_activate_layout.setVisibility(View.GONE);
                }
            } else{
                // Unchecking the stop-pump box runs its listener, which clears the sun switch bit.
                // Unchecking power pack runs its listener, which sets the sunswitch setting to 0.
                sun_switch_stop_pump_checkbox.setChecked(false);
                power_pack_activate_checkbox.setChecked(false);

                sun_switch_stop_pump_layout.setVisibility(View.GONE);
                power_pack_activate_layout.setVisibility(View.GONE);
                IrrLimitLabelLine1.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
            }

        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOption1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The stop-pump option sets the sun switch bit, and checking it clears power pack,
            // because the two exclude each other.
            sun_switch_stop_pump_checkbox.setChecked(isChecked);
            if(isChecked) {
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputSunSwitch = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Like the other output listeners, checking this clears power pack and then rebuilds
            // the output byte.
            source_low_activate_checkbox.setChecked(isChecked);
            if(isChecked) {
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputSourceLow = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            tank_full_activate_checkbox.setChecked(isChecked);
            if(isChecked) {
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputTankFull = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener powerPackOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Checking opens a confirmation dialog that cannot be dismissed without a button. Only
            // OK keeps power pack on; Cancel unchecks it again.
            if(isChecked) {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PumpFeaturesPS2.this);
                alertBuilder.setTitle(getString(R.string.feature_hint1));
                alertBuilder.setMessage(getString(R.string.feature_hint2));
                alertBuilder.setCancelable(false);
                alertBuilder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    // Sunswitch setting 2 is the value loadBinaryOutputSettings reads as power
                    // pack on.
                    deviceSettings.setSunswitchSettings(2);

                    power_pack_activate_checkbox.setChecked(true);

                    // Each of these unchecks runs that box's listener, which clears its flag and
                    // rewrites the output byte. With all four cleared, the byte written below is
                    // 0.
                    pump_speed_activate_checkbox.setChecked(false);
                    sun_switch_stop_pump_checkbox.setChecked(false);
                    source_low_activate_checkbox.setChecked(false);
                    tank_full_activate_checkbox.setChecked(false);

                    // The irradiation limit lines appear only for a controller whose name contains
                    // the model string; otherwise power pack is on without a visible limit.
                    if(pumpDatabase != null) {
                        if(pumpDatabase.getPumpController().contains("PS2-1800")) {
                            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                            IrrLimitValueLine1.setVisibility(View.VISIBLE);
                        } else{
                            IrrLimitLabelLine1.setVisibility(View.GONE);
                            IrrLimitLabelLine2.setVisibility(View.GONE);
                            IrrLimitValueLine1.setVisibility(View.GONE);
                        }
                    }else{
                        IrrLimitLabelLine1.setVisibility(View.GONE);
                        IrrLimitLabelLine2.setVisibility(View.GONE);
                        IrrLimitValueLine1.setVisibility(View.GONE);
                    }

                    deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());

                    // Focus moves to the irradiation field, so its listener runs when the user
                    // leaves it.
                    irrLimitEt.requestFocus();
                });

                alertBuilder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                    // Unchecking here runs this listener again with isChecked false, whose else
                    // branch sets the sunswitch setting back to 0.
                    power_pack_activate_checkbox.setChecked(false);
                    IrrLimitLabelLine1.setVisibility(View.GONE);
                    IrrLimitLabelLine2.setVisibility(View.GONE);
                    IrrLimitValueLine1.setVisibility(View.GONE);
                    deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
                });

                final AlertDialog ad = alertBuilder.create();
                DialogHelper.showDialogWithCheck(PumpFeaturesPS2.this, ad);
            }else{
                // Also reached when an output listener clears power pack, so the sunswitch setting
                // drops to 0 whenever another output is chosen.
                deviceSettings.setSunswitchSettings(0);
                power_pack_activate_checkbox.setChecked(false);
                IrrLimitLabelLine1.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
                deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
            }
        }
    };

    //---------------------------------------------------------
    // SAVE or CANCEL
    //---------------------------------------------------------
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View view) {

            // Without a pump number, a default one is set by device class
            if (deviceSettings.getPumpNo() == 0) {
                // Class 2 gets pump number 1 and class 3 gets 500. Class 4 gets 5000 and
                // controller type 0. Any other class keeps 0.
                switch (deviceSettings.getDeviceClass()) {
                    case 2: {
                        deviceSettings.setPumpNo(1);
                        break;
                    }
                    case 3: {
                        deviceSettings.setPumpNo(500);
                        break;
                    }
                    case 4: {
                        deviceSettings.setPumpNo(5000);
                        deviceSettings.setControllerType(0);
                        break;
                    }
                    default:
                        break;
                }
            }

            // The pump number is filled before saving, so the returned settings always carry a
            // number for classes 2 to 4.
            saveSystem();
        }
    };

    /**
     * Also reached through onBackPressed, so back and cancel behave the same.
     */
    private final View.OnClickListener CancelOnClickListener = view -> cancelSystem();

    /**
     * Handles online status broadcasts. An intent without extras makes requireNonNull throw; that
     * NullPointerException is logged and the broadcast is ignored.
     */
    private final BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // When offline, extras is pointed at the launch copy and loadControls runs again
                // against the current deviceSettings. Because the listeners are attached by then,
                // the setChecked calls in the reload reach them.
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                    extras = originalExtras;
                    loadControls();
                }
                // Writes the new flag into whichever bundle extras now names and enables or
                // disables save.
                PumpFeaturesPS2.this.setOnlineStatus(intent.getExtras().getBoolean("onlineStatus"));
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Request code 0 is the only one showFragmentDialog handles; it opens the daily amount reset
     * time picker.
     */
    private View.OnClickListener rtRunClickListener =
            view -> showFragmentDialog(0);

	/**
	 * Feeds live irradiation values into the screen while it is open. It is unregistered in both
	 * saveSystem and cancelSystem.
	 *
	 * The irradiation arrives as a double and is truncated toward zero, for example 812.7 becomes
	 * 812.
	 */
	private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getExtras() != null) {
				setIrradiationValue((int) intent.getExtras().getDouble("actualIrradiation"));
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters in this method: the bundles and output are prepared first, then the views
        // are looked up, then the initiate methods build and fill the included layouts, and
        // loadControls runs only after that, because it shows and hides rows found there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pump_features_ps2);

        extras = getIntent().getExtras();
        if (Objects.isNull(extras)) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // The launch extras are copied so the offline path can switch back to them.
        originalExtras.putAll(extras);

        // The shared settings object that every listener edits in place.
        deviceSettings = DeviceSettings.getInstance();
        if (Objects.isNull(deviceSettings)) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }

        if (Objects.isNull(deviceSettings.getDeviceSettingBundle()))
            BaseUtils.restartAppWhenDataIsNull(this);
        // Snapshot of the settings bundle taken before any edit; cancelSystem passes it to a new
        // DeviceSettings.
        originalDeviceSettings = new Bundle();
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onlineStatus");
        // Registered as not exported, so only broadcasts from within the app reach it; it is
        // unregistered in saveSystem, cancelSystem and onDestroy.
        ContextCompat.registerReceiver(this, connectStateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        boolean settingsUseUsUnits = sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false);
        // The unit system is fixed for the life of the screen. Changing the preference takes
        // effect only when the screen is opened again.
        output = new Output(settingsUseUsUnits, true);

        TextView pumpName_tv = this.findViewById(R.id.title_tv);
        TextView pumpType_tv = this.findViewById(R.id.title_add_tv);
        pumpName_tv.setText(deviceSettings.getPumpName());

        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        // The subtitle is controller, type and pump from the profile, or empty when no profile
        // matches the pump number.
        if (pumpDatabase != null)
            pumpType_tv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" +
                    pumpDatabase.getPump());
        else
            pumpType_tv.setText("");

        dummyText = this.findViewById(R.id.dummytext);

        // Built before any listener can open the combination dialog that reads it.
        combinationSource = new String[]{getString(R.string.feature_help_hint21),
                getString(R.string.feature_help_hint22),
                getString(R.string.feature_help_hint23)};

        pressure_checkbox = this.findViewById(R.id.pressure_checkbox);
        pressure_input_source_layout = this.findViewById(R.id.pressure_source_layout);
        pressure_input_source_1 = this.findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = this.findViewById(R.id.help_pressure_input_source_1);
        pressure_input_source_2 = this.findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = this.findViewById(R.id.help_pressure_input_source_2);
        pressure_input_source_combine = this.findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = this.findViewById(R.id.help_pressure_input_source_combine);

        level_checkbox = this.findViewById(R.id.level_checkbox);
        level_input_source_layout = this.findViewById(R.id.level_source_layout);
        level_input_source_1 = this.findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = this.findViewById(R.id.help_level_input_source_1);
        level_input_source_2 = this.findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = this.findViewById(R.id.help_level_input_source_2);
        level_input_source_combine = this.findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = this.findViewById(R.id.help_level_input_source_combine);

        water_meter_checkbox = this.findViewById(R.id.water_meter_checkbox);

        binary_output_line = this.findViewById(R.id.binary_output_line);
        binary_output_overview = this.findViewById(R.id.binary_output_overview);
        binary_output_arrow = this.findViewById(R.id.binary_output_arrow);

        LinearLayout binary_output_arrow_layout = this.findViewById(R.id.binary_output_arrow_layout);
        // Tapping anywhere on the arrow row toggles the overview; loadBinaryOutputSettings also
        // attaches the same listener to the arrow itself.
        binary_output_arrow_layout.setOnClickListener(binaryOutputClickListener);

        pump_speed_activate_checkbox = this.findViewById(R.id.pump_speed_activate_checkbox);
        sun_switch_activate_checkbox = this.findViewById(R.id.sun_switch_activate_checkbox);
        sun_switch_stop_pump_checkbox = this.findViewById(R.id.sun_switch_stop_pump_checkbox);
        power_pack_activate_checkbox = this.findViewById(R.id.power_pack_activate_checkbox);
        source_low_activate_checkbox = this.findViewById(R.id.source_low_activate_checkbox);
        tank_full_activate_checkbox = this.findViewById(R.id.tank_full_activate_checkbox);
        power_pack_activate_layout = this.findViewById(R.id.power_pack_activate_layout);
        sun_switch_stop_pump_layout = this.findViewById(R.id.sun_switch_stop_pump_layout);

        irrLimitEt = this.findViewById(R.id.irr_limit_et);
        ActIrr1Text = this.findViewById(R.id.Act_Irr_1_value);
        IrrLimitLabelLine1 = this.findViewById(R.id.IrrLimitLabelLine1);
        IrrLimitLabelLine2 = this.findViewById(R.id.IrrLimitLabelLine2);
        IrrLimitValueLine1 = this.findViewById(R.id.IrrLimitValueLine1);

        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveClickListener);
        // Save starts enabled, and setOnlineStatus below corrects that from the launch flag.
        BaseUtils.enableButton(this, saveButton);

        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // If the device was offline at launch, save is disabled from the start.
        setOnlineStatus(extras.getBoolean("onlineStatus"));

        IntentFilter intentFilterActualData = new IntentFilter();
        intentFilterActualData.addAction("actualData");
        // Live data receiver: it feeds the current irradiation into ActIrr1Text while the screen
        // is open.
        ContextCompat.registerReceiver(this, actualDataReceiver, intentFilterActualData, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The three pressure layouts and the three level layouts each bind one copy of a shared
        // include, fill it from deviceSettings and attach its listeners.
        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();

        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();

        // This must run before loadControls, because loadControlWaterMeter uses the checkboxes and
        // layouts bound here.
        initiateWaterMeterLayout();

        // Sets every checkbox and row from the stored settings.
        loadControls();

        // Runs last, so the level clickability it sets replaces what loadControlByWlm chose.
        checkFeatureList();
    }

    private void loadControls() {
        // Pressure is loaded before level, then water meter, then binary output. Pressure and
        // level both write combinationSourceType when a combined source is stored, so the level
        // load has the final say.
        loadControlByPressure();
        loadControlByWlm();
        loadControlWaterMeter();

        loadBinaryOutputSettings();
    }

    private void setOnlineStatus(boolean onlineStatus) {
        // The flag lives in extras, so it travels back with the result, and onTimeSet reads it to
        // decide whether a new reset time may be taken.
        extras.putBoolean("onlineStatus", onlineStatus);
        if (onlineStatus) {
            BaseUtils.enableButton(this, saveButton);
        } else {
            BaseUtils.disableButton(this, saveButton);
        }
    }

    private void loadControlByPressure() {
        // Reads the stored control-1 and constant settings and shows the matching pressure rows
        // and checkboxes, but only for inputs that are plain pressure sensors. Level-sensor inputs
        // are left to loadControlByWlm, which reads the same control-1 source.
        boolean isPer1extern = false;
        boolean isPer2extern = false;
        boolean isCombineextern = false;
        boolean isPer1Ctrl = false;

        // An input counts as a pressure input only when its sensor is present and it is not
        // flagged as a level sensor.
        isPer1extern = deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag();
        pressure_input_source_1.setClickable(isPer1extern);

        isPer2extern = deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2();
        pressure_input_source_2.setClickable(isPer2extern);

        // The combination is offered only when both inputs are pressure inputs.
        isCombineextern = isPer1extern && isPer2extern;
        pressure_input_source_combine.setClickable(isCombineextern);

        pressure_checkbox.setClickable(isPer1extern || isPer2extern || isCombineextern);

        // On/off rows are shown only when the control flag is set and the stored source is a
        // usable pressure input. An INPUT_2 source whose input is now a level sensor therefore
        // shows nothing here.
        if ((isPer1extern || isPer2extern || isCombineextern) && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // A stored source outside Global.source throws ArrayIndexOutOfBoundsException. The
                // catch logs it, and this section then stays hidden.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                    case INPUT_1:
                        if (isPer1extern) {
                            isPer1Ctrl = true;
                            pressure_input_source_1.setChecked(true);
                            pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_2:
                        if (isPer2extern) {
                            isPer1Ctrl = true;
                            pressure_input_source_2.setChecked(true);
                            pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        if (isPer1extern && isPer2extern) {
                            isPer1Ctrl = true;
                            pressure_input_source_combine.setChecked(true);
                            // The stored combination is copied into combinationSourceType, so the
                            // label shows it and later resets compare against it.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination)
                                    + getCombinationText());
                            pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        // Constant pressure modes are shown from the stored source without checking that the input
        // is usable, and they always leave the master checkbox checked.
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
            try {
                switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                    case INPUT_1:
                        pressure_input_source_1.setChecked(true);
                        constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        } else {
                            constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_2:
                        pressure_input_source_2.setChecked(true);
                        constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        } else {
                            constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        pressure_input_source_combine.setChecked(true);
                        combinationSourceType = deviceSettings.getConstantValueSource();
                        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination)
                                + getCombinationText());
                        constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        } else {
                            constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            // a constant pressure setting always counts as active pressure control
            isPer1Ctrl = true;
        }

        // Listeners are attached only to usable boxes; an unusable box is disabled, greyed and
        // gets its help icon.
        if (isPer1extern) {
            pressure_input_source_1.setEnabled(true);
            pressure_input_source_1.setTextColor(Color.BLACK);
            help_pressure_input_source_1.setVisibility(View.GONE);
            pressure_input_source_1.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_1.setEnabled(false);
            pressure_input_source_1.setTextColor(Color.GRAY);
            help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }
        if (isPer2extern) {
            pressure_input_source_2.setEnabled(true);
            pressure_input_source_2.setTextColor(Color.BLACK);
            help_pressure_input_source_2.setVisibility(View.GONE);
            pressure_input_source_2.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_2.setEnabled(false);
            pressure_input_source_2.setTextColor(Color.GRAY);
            help_pressure_input_source_2.setVisibility(View.VISIBLE);
        }
        if (isCombineextern) {
            pressure_input_source_combine.setEnabled(true);
            pressure_input_source_combine.setTextColor(Color.BLACK);
            help_pressure_input_source_combine.setVisibility(View.GONE);
            pressure_input_source_combine.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_combine.setEnabled(false);
            pressure_input_source_combine.setTextColor(Color.GRAY);
            help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }
        // With any pressure control loaded, the master box is checked and the source list is
        // opened.
        if (isPer1Ctrl) {
            pressure_checkbox.setEnabled(true);
            pressure_checkbox.setTextColor(Color.BLACK);
            pressure_checkbox.setChecked(true);
            pressure_input_source_layout.setVisibility(View.VISIBLE);
            pressureMsg = 0;
        } else {
            pressure_checkbox.setChecked(false);
            pressure_input_source_layout.setVisibility(View.GONE);
            // pressureMsg becomes 1 only when no input is usable at all. In that case showHelp
            // gives the not-available text for help_pressure_control.
            if (!isPer1extern && !isPer2extern && !isCombineextern) {
                pressure_checkbox.setEnabled(false);
                pressureMsg = 1;
                pressure_checkbox.setTextColor(Color.GRAY);
            }
        }
        // Attached after the setChecked calls above, so the first load does not run this listener.
        pressure_checkbox.setOnCheckedChangeListener(pressureCheckboxOnCheckedChangeListener);
    }

  private void pressureControlTypeSelection(int source){
    // Asks which pressure mode a source should get: on/off, constant pressure or constant stop
    // pressure. A refused choice, an unknown index or cancelling the dialog resets the source,
    // which also unchecks its box.
    String[]item;
    AlertDialog.Builder builder;
    item = new String[]{getString(R.string.feature_pressure_on_off),
            getString(R.string.feature_constant_pressure),
            getString(R.string.feature_constant_stop_pressure)};
    builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.feature_help_hint20));
    builder.setItems(item, (dialog, which) -> {
      switch (which){
        case 0: {
          // The control-1 flag is shared with level control. If an on/off control already exists
          // anywhere, the new source is reset and a toast is shown instead.
          if (deviceSettings.isPressureInputControl1Flag()){
            resetPressureControl(source);
            BaseUtils.showToast(PumpFeaturesPS2.this,getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);

          }else{
            deviceSettings.setPressureInputControl1Flag(true);
            switch (source){
              case R.id.pressure_input_source_1:{
                deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                // If a constant mode uses the same source, only its rows are hidden; the constant
                // setting stays stored.
                if (deviceSettings.getConstantValueSource()==Global.source.INPUT_1.ordinal()){
                  constant_pressure_l1_hint_layout.setVisibility(View.GONE);
                  constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
                  constant_pressure_control_l1_layout.setVisibility(View.GONE);
                }
                break;
              }
              case R.id.pressure_input_source_2:{
                deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
                pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                if (deviceSettings.getConstantValueSource()==Global.source.INPUT_2.ordinal()){
                  constant_pressure_l2_hint_layout.setVisibility(View.GONE);
                  constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
                  constant_pressure_control_l2_layout.setVisibility(View.GONE);
                }

                break;
              }
              case R.id.pressure_input_source_combine:{
                // The combination code chosen in the first dialog becomes the control-1 source
                // here.
                deviceSettings.setPressureControl1Source(combinationSourceType);
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination)+getCombinationText());
                pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                if (deviceSettings.getConstantValueSource()==combinationSourceType){
                  constant_pressure_l3_hint_layout.setVisibility(View.GONE);
                  constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
                  constant_pressure_control_l3_layout.setVisibility(View.GONE);
                }
                break;
              }
              default:
                break;
            }
          }
          break;
        }
        case 1: {
          // A constant pressure mode is accepted only when no constant mode of any kind is set,
          // the flow modes included.
          if (deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_FLOW.ordinal() &&
                  deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() &&
                  deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() &&
                  deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()){
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE.ordinal());
            switch (source){
              case R.id.pressure_input_source_1:{
                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                pressure_stop_value_l1_layout.setVisibility(View.GONE);
                // When on/off control already uses this source, its rows are hidden; the on/off
                // setting stays stored.
                if (deviceSettings.getPressureControl1Source()==Global.source.INPUT_1.ordinal()){
                  pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                  pressure_limit_l1_1_layout.setVisibility(View.GONE);
                  pressure_limit_l1_2_layout.setVisibility(View.GONE);
                  pressure_control_delay_l1_layout.setVisibility(View.GONE);
                }
                break;
              }
              case R.id.pressure_input_source_2:{
                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                pressure_stop_value_l2_layout.setVisibility(View.GONE);
                if (deviceSettings.getPressureControl1Source()==Global.source.INPUT_2.ordinal()){
                  pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                  pressure_limit_l2_1_layout.setVisibility(View.GONE);
                  pressure_limit_l2_2_layout.setVisibility(View.GONE);
                  pressure_control_delay_l2_layout.setVisibility(View.GONE);
                }
                break;
              }
              case R.id.pressure_input_source_combine:{
                deviceSettings.setConstantValueSource(combinationSourceType);
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination)+getCombinationText());
                constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                // Plain constant pressure has no stop value, so the stop row is hidden.
                pressure_stop_value_l3_layout.setVisibility(View.GONE);
                if (deviceSettings.getPressureControl1Source()==combinationSourceType){
                  pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                  pressure_limit_l3_1_layout.setVisibility(View.GONE);
                  pressure_limit_l3_2_layout.setVisibility(View.GONE);
                  pressure_control_delay_l3_layout.setVisibility(View.GONE);
                }
                break;
              }
              default:
                break;
            }
          }else{
            resetPressureControl(source);
            BaseUtils.showToast(PumpFeaturesPS2.this,getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
          }
          break;
        }
        case 2: {
          // Constant stop pressure has the same exclusivity rule as constant pressure, but it also
          // shows the stop value row and its own hint.
          if (deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_FLOW.ordinal() &&
                  deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() &&
                  deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() &&
                  deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()){
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal());
            switch (source){
              case R.id.pressure_input_source_1:{
                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);
                if (deviceSettings.getPressureControl1Source()==Global.source.INPUT_1.ordinal()){
                  pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                  pressure_limit_l1_1_layout.setVisibility(View.GONE);
                  pressure_limit_l1_2_layout.setVisibility(View.GONE);
                  pressure_control_delay_l1_layout.setVisibility(View.GONE);
                }
                break;
              }
              case R.id.pressure_input_source_2:{
                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);
                if (deviceSettings.getPressureControl1Source()==Global.source.INPUT_2.ordinal()){
                  pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                  pressure_limit_l2_1_layout.setVisibility(View.GONE);
                  pressure_limit_l2_2_layout.setVisibility(View.GONE);
                  pressure_control_delay_l2_layout.setVisibility(View.GONE);
                }
                break;
              }
              case R.id.pressure_input_source_combine:{
                deviceSettings.setConstantValueSource(combinationSourceType);
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination)+getCombinationText());
                constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);
                if (deviceSettings.getPressureControl1Source()==combinationSourceType){
                  pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                  pressure_limit_l3_1_layout.setVisibility(View.GONE);
                  pressure_limit_l3_2_layout.setVisibility(View.GONE);
                  pressure_control_delay_l3_layout.setVisibility(View.GONE);
                }
                break;
              }
              default:
                break;
            }
          }else{
            resetPressureControl(source);
            BaseUtils.showToast(PumpFeaturesPS2.this,getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
          }
          break;
        }
        // Any other index resets the source.
        default: resetPressureControl(source);break;
      }
    });
    // Dismissing the dialog with back or outside resets the source, so a checked box never stays
    // without a mode.
    builder.setOnCancelListener(dialog -> resetPressureControl(source));
    builder.show();

  }

  private void resetPressureControl(int source){
    // This holds the source code of the reset box, compared below with the constant value source.
    // For an unknown id it stays 0.
    int constant_source = 0;
    switch (source){
      case R.id.pressure_input_source_1:{
        constant_source = Global.source.INPUT_1.ordinal();
        // Unchecking here reaches pressureSourceOnCheckedChangeListener, which returns because
        // this box was not the one tapped.
        pressure_input_source_1.setChecked(false);
        pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
        pressure_limit_l1_1_layout.setVisibility(View.GONE);
        pressure_limit_l1_2_layout.setVisibility(View.GONE);
        pressure_control_delay_l1_layout.setVisibility(View.GONE);
        constant_pressure_l1_hint_layout.setVisibility(View.GONE);
        constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
        constant_pressure_control_l1_layout.setVisibility(View.GONE);
        // Control 1 is cleared only when it uses input 1 and input 1 is not a level sensor, so a
        // level on/off control on the same input survives a pressure reset.
        if (deviceSettings.getPressureControl1Source()==Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()){
          deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
          deviceSettings.setPressureInputControl1Flag(false);
        }
        break;
      }
      case R.id.pressure_input_source_2:{
        constant_source = Global.source.INPUT_2.ordinal();
        pressure_input_source_2.setChecked(false);
        pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
        pressure_limit_l2_1_layout.setVisibility(View.GONE);
        pressure_limit_l2_2_layout.setVisibility(View.GONE);
        pressure_control_delay_l2_layout.setVisibility(View.GONE);
        constant_pressure_l2_hint_layout.setVisibility(View.GONE);
        constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
        constant_pressure_control_l2_layout.setVisibility(View.GONE);
        if (deviceSettings.getPressureControl1Source()==Global.source.INPUT_2.ordinal() && !deviceSettings.isPressureWLMFlag2()) {
          deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
          deviceSettings.setPressureInputControl1Flag(false);
        }

        break;
      }
      case R.id.pressure_input_source_combine:{
        constant_source = combinationSourceType;
        pressure_input_source_combine.setChecked(false);
        // The label loses its combination suffix when the combined source is reset.
        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
        pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
        pressure_limit_l3_1_layout.setVisibility(View.GONE);
        pressure_limit_l3_2_layout.setVisibility(View.GONE);
        pressure_control_delay_l3_layout.setVisibility(View.GONE);
        constant_pressure_l3_hint_layout.setVisibility(View.GONE);
        constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
        constant_pressure_control_l3_layout.setVisibility(View.GONE);
        // For the combination, control 1 is cleared only when it uses the current combination code
        // and neither input is a level sensor.
        if (deviceSettings.getPressureControl1Source()==combinationSourceType && (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) ) {
          deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
          deviceSettings.setPressureInputControl1Flag(false);
        }
        break;
      }
      default:
        break;
    }
    // A constant pressure mode on this source is cleared, whatever the reason for the reset; a
    // flow mode on another source is not touched.
    if (deviceSettings.getConstantValueSource()==constant_source &&
            (deviceSettings.getConstantValueSetting()==Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                    deviceSettings.getConstantValueSetting()==Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())){
      deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
      deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
    }

  }
  private void pressureLimit1ClickSubListener(EditText limit1,EditText limit2,
                                              TextView preselect_limit1,TextView preselect_limit2){
    // Validates limit 1 and stores it. Empty text reloads the stored value, and after convertValue
    // the value is held within 0.1..maxPressureInput. Non-numeric text makes Double.parseDouble
    // throw to the calling focus listener, which restores the field.
    if (limit1.getText().length()<=0){
      limit1.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
              Output.ValueType.PRESSURE_PRECISE,true,false));
    }
    if (output.convertValue(Double.parseDouble(limit1.getText().toString()), Output.ValueType.PRESSURE_PRECISE,true) < 0.1) {
      limit1.setText(output.outputString(0.1,
              Output.ValueType.PRESSURE_PRECISE,true,false));
    }
    if (output.convertValue(Double.parseDouble(limit1.getText().toString()), Output.ValueType.PRESSURE_PRECISE,true) > maxPressureInput) {
      limit1.setText(output.outputString(maxPressureInput,
              Output.ValueType.PRESSURE_PRECISE,true,false));
    }
    deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(limit1.getText().toString()),
            Output.ValueType.PRESSURE_PRECISE,true));
    // The unit labels are refreshed from output; the value 0.0 only serves to produce the unit
    // text.
    preselect_limit1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));
    preselect_limit2.setText(output.outputString(0.0,Output.ValueType.PRESSURE_PRECISE,false,true));
    // With the flag true, limit 2 must not exceed limit 1. For example, a limit 1 of 4.0 with a
    // stored limit 2 of 5.0 gives 4.0 - max(0.5, 0.8) = 3.2.
    if(deviceSettings.isPressureSwitchControl1Flag()){
      if (deviceSettings.getPressureInputControl1Value1()<deviceSettings.getPressureInputControl1Value2()){
        deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()-Math.max(0.5,deviceSettings.getPressureInputControl1Value1()*0.2),0),maxPressureInput),Output.ValueType.PRESSURE_PRECISE,true));
        limit2.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),Output.ValueType.PRESSURE_PRECISE,true,false));
      }
    }else{
      // With the flag false, limit 2 must not be below limit 1. For example, a limit 1 of 2.0 with
      // a stored limit 2 of 1.0 gives 2.0 + 0.5 = 2.5.
      if (deviceSettings.getPressureInputControl1Value1()>deviceSettings.getPressureInputControl1Value2()){
        deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()+Math.max(0.5,deviceSettings.getPressureInputControl1Value1()*0.2),0),maxPressureInput),Output.ValueType.PRESSURE_PRECISE,true));
        limit2.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),Output.ValueType.PRESSURE_PRECISE,true,false));
      }
    }
  }

    private void pressureLimit2ClickSubListener(EditText limit2, TextView warning1, TextView warning2) {

        // Validates and stores limit 2 the same way, then applies the direction rule. If the typed
        // value lands on the wrong side of limit 1, it is replaced by the value derived from limit
        // 1.
        if (limit2.getText().length() <= 0) {
            limit2.setText(
                    output.outputString(deviceSettings.getPressureInputControl1Value2(),
                            Output.ValueType.PRESSURE_PRECISE, true, false)
            );
        }

        if (output.convertValue(Double.parseDouble(limit2.getText().toString()),
                Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            limit2.setText(
                    output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false)
            );
        }

        if (output.convertValue(Double.parseDouble(limit2.getText().toString()),
                Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            limit2.setText(
                    output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false)
            );
        }

        deviceSettings.setPressureInputControl1Value2(
                output.convertValue(Double.parseDouble(limit2.getText().toString()),
                        Output.ValueType.PRESSURE_PRECISE, true)
        );

        warning1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        warning2.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // With the flag true and limit 1 = 5.0, typing 6.0 for limit 2 is replaced by 5.0 - 1.0 =
        // 4.0.
        if (deviceSettings.isPressureSwitchControl1Flag()) {

            if (deviceSettings.getPressureInputControl1Value1() <
                    deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(
                                Math.min(Math.max(
                                        deviceSettings.getPressureInputControl1Value1() -
                                                Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true)
                );
                limit2.setText(
                        output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.PRESSURE_PRECISE, true, false)
                );
            }

        } else {

            // With the flag false and limit 1 = 5.0, typing 3.0 is replaced by 5.0 + 1.0 = 6.0.
            if (deviceSettings.getPressureInputControl1Value1() >
                    deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(
                                Math.min(Math.max(
                                        deviceSettings.getPressureInputControl1Value1() +
                                                Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true)
                );
                limit2.setText(
                        output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.PRESSURE_PRECISE, true, false)
                );
            }
        }
    }

    /* 根据wlm的连接情况加载Level的规则相关数据 */
    private void loadControlByWlm() {

        /* 标记 */
        boolean isLevelControlLoader = false;
        // Level control uses the inputs flagged as level sensors. It reads the same control-1
        // source, flag, limits and delay as pressure on/off control, and it never reads the
        // constant value setting.
        boolean pressure1Exist = deviceSettings.isPressureWLMFlag();
        boolean pressure2Exist = deviceSettings.isPressureWLMFlag2();

        /* L1 & L2 & L3 */
        // - 按钮是否可点击
        if (pressure1Exist) {
            // Making the box clickable also records that at least one level input exists, which
            // decides below whether the master box can be used.
            level_input_source_1.setClickable(true);
            isLevelControlLoader = true;
        } else {
            level_input_source_1.setClickable(false);
        }
        if (pressure2Exist) {
            level_input_source_2.setClickable(true);
            isLevelControlLoader = true;
        } else {
            level_input_source_2.setClickable(false);
        }
        // The combination is offered only when both inputs are level sensors.
        if (pressure1Exist && pressure2Exist) {
            isLevelControlLoader = true;
            level_input_source_combine.setClickable(true);
        } else {
            level_input_source_combine.setClickable(false);
        }

        // - 是否打开 Level Control
        if (isLevelControlLoader) {
            level_checkbox.setClickable(true);
        } else {
            level_checkbox.setClickable(false);
        }

        // - Level的控制是否激活
        boolean levelControlFlag = false;
        // level_checkbox is clickable exactly when some input is a level sensor, as set just
        // above.
        if (level_checkbox.isClickable() && deviceSettings.isPressureInputControl1Flag()) {
            // 控制信号源: 1-压感1, 2-压感2, 3~5-传感器组合
            try {
                // values()[...].ordinal() gives back the stored number itself; the array lookup
                // only adds the range check that the catch handles.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal()) {
                    case 1:
                        if (pressure1Exist) {
                            levelControlFlag = true;
                            level_input_source_1.setChecked(true);
                            level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (pressure2Exist) {
                            levelControlFlag = true;
                            level_input_source_2.setChecked(true);
                            level_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if (pressure1Exist && pressure2Exist) {
                            levelControlFlag = true;
                            level_input_source_combine.setChecked(true);
                            // The stored combination code replaces combinationSourceType after the
                            // pressure load, so both the label and resetLevelControl use it.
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

        /* Enable or disable level1 checkbox */
        if (pressure1Exist) {
            // Listeners go only to usable boxes; an unusable box is disabled, greyed and gets its
            // help icon.
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }

        /* Enable or disable level2 checkbox */
        if (pressure2Exist) {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }
        if (pressure1Exist && pressure2Exist) {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);
        }

        /* Enable or disable level checkbox */
        if (levelControlFlag) {
            // With a level on/off control loaded, the master box is checked and the source list is
            // opened.
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            // 复位标记
            levelMsg = 0;
            level_checkbox.setChecked(true);
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);
            level_input_source_layout.setVisibility(View.GONE);
            // The master box is disabled only when no input is a level sensor. With a level input
            // but no active control it stays enabled and unchecked.
            if (!isLevelControlLoader) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                // 设置标记
                levelMsg = 1;
            }
        }
        // Attached after setChecked above, so the first load does not run the listener.
        level_checkbox.setOnCheckedChangeListener(levelCheckboxOnCheckedChangeListener);
    }

    private void levelControlTypeSelection(final int viewId) {
        // Level inputs offer only on/off control, so the dialog has a single item. Cancelling it
        // resets the source.
        final String[] combinationTypes = {getString(R.string.feature_level_on_off)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feature_help_hint20));
        builder.setItems(combinationTypes, (dialog, which) -> {

            if (which == 0) {   // On-Off

                if (deviceSettings.isPressureInputControl1Flag()) {     // 已经有设定, 需要先解除

                    // The shared flag may be held by a pressure or a level control; in either case
                    // the newly chosen level source is unchecked instead.
                    resetLevelControl(viewId);
                    BaseUtils.showToast(PumpFeaturesPS2.this,
                            getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);

                } else {

                    // Setting the flag before the source marks control 1 as taken, which
                    // pressureControlTypeSelection then refuses to share.
                    deviceSettings.setPressureInputControl1Flag(true);

                    if (viewId == R.id.level_input_source_1) {
                        deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                        level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                        level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l1_layout.setVisibility(View.VISIBLE);

                    } else if (viewId == R.id.level_input_source_2) {
                        deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
                        level_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                        level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l2_layout.setVisibility(View.VISIBLE);

                    } else if (viewId == R.id.level_input_source_combine) {
                        // The combination code chosen in the first dialog becomes the control-1
                        // source.
                        deviceSettings.setPressureControl1Source(combinationSourceType);
                        level_input_source_combine.setText(getString(R.string.feature_sensor_combination)
                                + getCombinationText());
                        level_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                        level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                    }

                }

            } else {

                // With one item, this branch is reached only for an index other than 0.
                resetLevelControl(viewId);

            }
        });
        // Dismissing the dialog resets the source, so its box does not stay checked without a
        // control.
        builder.setOnCancelListener(dialogInterface ->
                resetLevelControl(viewId)
        );
        builder.show();
    }

    private void resetLevelControl(int viewId) {
        // Unchecks the box and hides the rows of one level source. It clears control 1 only when
        // the control uses that source and the input really is a level sensor, the opposite test
        // to resetPressureControl.
        if (viewId == R.id.level_input_source_1) {
            // This setChecked reaches levelSourceOnCheckedChangeListener, which returns because
            // the box was not tapped.
            level_input_source_1.setChecked(false);
            level_l1_on_off_hint_layout.setVisibility(View.GONE);
            level_limit_l1_1_layout.setVisibility(View.GONE);
            level_limit_l1_2_layout.setVisibility(View.GONE);
            level_control_delay_l1_layout.setVisibility(View.GONE);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) &&
                    deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }

        } else if (viewId == R.id.level_input_source_2) {
            level_input_source_2.setChecked(false);
            level_l2_on_off_hint_layout.setVisibility(View.GONE);
            level_limit_l2_1_layout.setVisibility(View.GONE);
            level_limit_l2_2_layout.setVisibility(View.GONE);
            level_control_delay_l2_layout.setVisibility(View.GONE);

            if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) &&
                    deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }

        } else if (viewId == R.id.level_input_source_combine) {
            level_input_source_combine.setChecked(false);
            level_input_source_combine.setText(getString(R.string.feature_sensor_combination));
            level_l3_on_off_hint_layout.setVisibility(View.GONE);
            level_limit_l3_1_layout.setVisibility(View.GONE);
            level_limit_l3_2_layout.setVisibility(View.GONE);
            level_control_delay_l3_layout.setVisibility(View.GONE);

            // For the combination, both inputs must be level sensors and the stored source must
            // equal the current combination code.
            if (deviceSettings.getPressureControl1Source() == combinationSourceType &&
                    deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
        }
    }

    private void levelLimit1ClickSubListener(EditText limit1, EditText limit2,
                                             TextView warning1, TextView warning2) {

        // Validates and stores level limit 1 within 0.1..maxLevelInput after convertValue. Empty
        // text reloads the stored value, and parse errors go up to the focus listener's catch.
        if (limit1.getText().length() <= 0) {
            limit1.setText(
                    output.outputString(deviceSettings.getPressureInputControl1Value1(),
                            Output.ValueType.WATER_LEVEL, true, false)
            );
        }

        if (output.convertValue(Double.parseDouble(limit1.getText().toString()),
                Output.ValueType.WATER_LEVEL, true) < 0.1) {
            limit1.setText(
                    output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false)
            );
        }

        if (output.convertValue(Double.parseDouble(limit1.getText().toString()),
                Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
            limit1.setText(
                    output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false)
            );
        }

        deviceSettings.setPressureInputControl1Value1(
                output.convertValue(Double.parseDouble(limit1.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true)
        );

        warning1.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        warning2.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // The corrected limit 2 is computed from the limit 1 text and then parsed back into the
        // setting. With the flag true, limit 1 = 6.0 and a stored limit 2 of 7.0, the result is
        // 6.0 - 1.2 = 4.8.
        if (deviceSettings.isPressureSwitchControl1Flag()) {

            if (deviceSettings.getPressureInputControl1Value1() <
                    deviceSettings.getPressureInputControl1Value2()) {
                limit2.setText(
                        output.outputString(
                                output.convertValue(Math.min(Math.max(Double.parseDouble(limit1.getText().toString()) -
                                        Math.max(0.5, (0.2 * Double.parseDouble(limit1.getText().toString()))), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false)
                );
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Double.parseDouble(limit2.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true)
                );
            }

        } else {

            // With the flag false, limit 1 = 2.0 and a stored limit 2 of 1.0, the result is 2.0 +
            // 0.5 = 2.5.
            if (deviceSettings.getPressureInputControl1Value1() >
                    deviceSettings.getPressureInputControl1Value2()) {
                limit2.setText(
                        output.outputString(
                                output.convertValue(Math.min(Math.max(Double.parseDouble(limit1.getText().toString()) +
                                        Math.max(0.5, (0.2 * Double.parseDouble(limit1.getText().toString()))), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false)
                );
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Double.parseDouble(limit2.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true)
                );
            }
        }
    }

    private void levelLimit2ClickSubListener(EditText limit1, EditText limit2,
                                             TextView warning1, TextView warning2) {

        // Validates and stores level limit 2, then replaces it with a value derived from limit 1's
        // text when it lands on the wrong side of limit 1.
        if (limit2.getText().length() <= 0) {
            limit2.setText(
                    output.outputString(deviceSettings.getPressureInputControl1Value2(),
                            Output.ValueType.WATER_LEVEL, true, false)
            );
        }

        if (output.convertValue(Double.parseDouble(limit2.getText().toString()),
                Output.ValueType.WATER_LEVEL, true) < 0.1) {
            limit2.setText(
                    output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false)
            );
        }

        if (output.convertValue(Double.parseDouble(limit2.getText().toString()),
                Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
            limit2.setText(
                    output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false)
            );
        }

        deviceSettings.setPressureInputControl1Value2(
                output.convertValue(Double.parseDouble(limit2.getText().toString()),
                        Output.ValueType.WATER_LEVEL, true)
        );

        warning1.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        warning2.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // With the flag true and limit 1 = 3.0, typing 4.0 for limit 2 gives 3.0 - 0.6 = 2.4.
        if (deviceSettings.isPressureSwitchControl1Flag()) {

            if (deviceSettings.getPressureInputControl1Value1() <
                    deviceSettings.getPressureInputControl1Value2()) {
                limit2.setText(
                        output.outputString(
                                output.convertValue(Math.min(Math.max(Double.parseDouble(limit1.getText().toString()) -
                                        Math.max(0.5, (0.2 * Double.parseDouble(limit1.getText().toString()))), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false)
                );
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Double.parseDouble(limit2.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true)
                );
            }

        } else {

            if (deviceSettings.getPressureInputControl1Value1() >
                    deviceSettings.getPressureInputControl1Value2()) {
                limit2.setText(
                        output.outputString(
                                output.convertValue(Math.min(Math.max(Double.parseDouble(limit1.getText().toString()) +
                                        Math.max(0.5, (0.2 * Double.parseDouble(limit1.getText().toString()))), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false)
                );
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Double.parseDouble(limit2.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true)
                );
            }
        }
    }

	// Water meter control

    /**
     * Load option to enable or disable the water meter control functions
     */
    private void loadControlWaterMeter() {

        // If flow meter is connected to the system, user can select the use of water control
        boolean isFlowMeterSelectable = deviceSettings.isFlowMeterFlag();
        // Activate or deactivate the water control function depending on the result of the test above
        water_meter_checkbox.setClickable(isFlowMeterSelectable);

        // Becomes true when any of the three water meter functions is stored as active, even
        // without a flow meter.
        boolean waterMeterControl = false;

		// If daily water amount control is active, show on and off switch for
		// this feature
		if (deviceSettings.getAmountControlSetting() == 1 ||
				deviceSettings.getAmountControlSetting() == 2) {

			// Provide the help for the daily water amount control
			help_daily_amount_control.setVisibility(View.VISIBLE);

			// Switch daily water amount control is ON
			water_amount_checkbox.setChecked(true);
			// The amount row opens together with the checked box, so the stored amount is visible
			// right away.
			water_amount_checkbox.setVisibility(View.VISIBLE);
			amount_layout.setVisibility(View.VISIBLE);

			waterMeterControl = true;
		}

		// If constant flow control is active, show on and off switch for this
		// feature
		if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() &&
				deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {

			// Switch constant flow control is ON
			constant_flow_checkbox.setChecked(true);
			constant_flow_checkbox.setVisibility(View.VISIBLE);
			// The set point block opens only for constant flow read from the flow source; a
			// constant pressure mode does not show it.
			constant_flow_layout_l1.setVisibility(View.VISIBLE);

			// Provide the help for the constant flow control
			help_constant_flow_control.setVisibility(View.VISIBLE);
			waterMeterControl = true;
		}

		// If constant stop flow control is active, show on and off switch for
		// this feature
		if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() &&
				deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {

			// Switch constant stop flow control is ON
			constant_stop_flow_checkbox.setChecked(true);
			constant_stop_flow_checkbox.setVisibility(View.VISIBLE);

			// Provide the help for the constant stop flow control
			help_constant_stop_flow_control.setVisibility(View.VISIBLE);
			// Constant stop flow shows its block and its stop value row.
			constant_flow_layout_l2.setVisibility(View.VISIBLE);
			flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
			waterMeterControl = true;
		}


		// With any function active, the master box is enabled, checked and shows all three
		// sub-options. Its clickability still follows the flow meter flag set above.
		if (waterMeterControl) {
            // If this evaluates to be activated, the deactivated warning must be set to activated
            water_meter_checkbox.setEnabled(true);
            water_meter_checkbox.setTextColor(Color.BLACK);
            waterMeterMsg = 0;


            // Switch water meter control is ON
            water_meter_checkbox.setChecked(true);

            // Provide the help for the water meter control
            help_daily_amount_control.setVisibility(View.VISIBLE);

            water_amount_checkbox.setVisibility(View.VISIBLE);

            constant_flow_checkbox.setVisibility(View.VISIBLE);

            constant_stop_flow_checkbox.setVisibility(View.VISIBLE);

            // Provide the help for the constant stop flow control
            help_constant_stop_flow_control.setVisibility(View.VISIBLE);

            // Provide the help for the constant flow control
            help_constant_flow_control.setVisibility(View.VISIBLE);
        } else {
            // If no flow meter is connected and there is no constant flow rate or stop flow rate active or measuring the
            // water amount deactivate the possibility to click on water meter control
            // Digital input and measuring the water amount is switched off now
            // Switch water meter control is off
            water_meter_checkbox.setChecked(false);
            // Hide the help for the water meter control
            help_daily_amount_control.setVisibility(View.GONE);
            // Hide the water amount control
            water_amount_checkbox.setVisibility(View.GONE);
            // Hide the constant flow rate control
            constant_flow_checkbox.setVisibility(View.GONE);
            // Hide the help for the constant flow rate control
            help_constant_flow_control.setVisibility(View.GONE);
            // Hide the constant stop flow rate control
            constant_stop_flow_checkbox.setVisibility(View.GONE);
            // Hide the help for the the constant stop flow rate control
            help_constant_stop_flow_control.setVisibility(View.GONE);


            // The master box is disabled and the not-available help is chosen only when no flow
            // meter is present.
            if (!isFlowMeterSelectable) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }

        // Listener to check if water meter control was activated
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);

        // Listener to check if wwater amount control was activated
        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);

        // Listener to check if constant flow rate control was activated
        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);

        // Listener to check if constant stop flow rate control was activated
        constant_stop_flow_checkbox.setOnCheckedChangeListener(constantStopFlowCheckboxOnCheckedChangeListener);
    }

    /**
     * Set binary output features ON or OFF depending on the binary output settings
     */
    private void loadBinaryOutputSettings() {
        // The overview opens when any output bit is set or power pack (sunswitch setting 2) is on;
        // otherwise it starts collapsed.
        if (deviceSettings.getBinaryOutputSettings() == 0  && deviceSettings.getSunswitchSettings() != 2) {
            // All binary output functions are deactivated, hide the binary output window
            binary_output_overview.setVisibility(View.GONE);
            // Rotate arrow
            binary_output_arrow.setImageResource(R.drawable.expand_more);
        } else {            // If at least on of the output control function is activated show the complete binary output settings
            binary_output_overview.setVisibility(View.VISIBLE);
            // Rotate arrow
            binary_output_arrow.setImageResource(R.drawable.expand_less);
        }

        // Set or reset the checkbox for pump speed changes
        if ((deviceSettings.getBinaryOutputSettings() & 1) != 0) {
            // Set the checkbox for pump speed changes
            pump_speed_activate_checkbox.setChecked(true);
            // Each flag mirrors the checkbox state so that checkBinaryOutputSettings can rebuild
            // the byte without reading the views.
            binaryOutputPumpSpeed = true;

        } else {    // Reset the checkbox for pump speed changes
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;

        }

        // Set or reset the checkbox for sun switch
        if ((deviceSettings.getBinaryOutputSettings() & 2) != 0) {
            // Set the checkbox for sun switch && option
            sun_switch_activate_checkbox.setChecked(true);
            // Bit 2 checks both the sun switch box and its stop-pump option, because the stop-pump
            // listener is the one that owns this bit.
            sun_switch_stop_pump_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;

        } else {            // Reset the checkbox for sun switch and option
            // With sunswitch setting 2 the sun switch box is left as it is; the power pack block
            // below checks it anyway.
            if (deviceSettings.getSunswitchSettings() != 2) {
                sun_switch_activate_checkbox.setChecked(false);
            }
            sun_switch_stop_pump_checkbox.setChecked(false);
            binaryOutputSunSwitch = false;

        }

        // Set or reset the checkbox for the source low signal
        if ((deviceSettings.getBinaryOutputSettings() & 4) != 0) {
            // Set the checkbox for the source low signal
            source_low_activate_checkbox.setChecked(true);
            binaryOutputSourceLow = true;

        } else {    // Reset the checkbox for the source low signal
            source_low_activate_checkbox.setChecked(false);
            binaryOutputSourceLow = false;

        }

        // Set or reset the checkbox for the tank full signal
        if ((deviceSettings.getBinaryOutputSettings() & 8) != 0) {
            // Set the checkbox for the tank full signal
            tank_full_activate_checkbox.setChecked(true);
            binaryOutputTankFull = true;

        } else {    // Reset the checkbox for the tank full signal
            tank_full_activate_checkbox.setChecked(false);
            binaryOutputTankFull = false;

        }

        // Switch the power pack control ON or OFF depending on the sunswitch setting
        if (deviceSettings.getSunswitchSettings() == 2) {
            // Power pack on forces the sun switch box on and shows the irradiation limit lines.
            sun_switch_activate_checkbox.setChecked(true);
            power_pack_activate_checkbox.setChecked(true);

            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
            IrrLimitValueLine1.setVisibility(View.VISIBLE);

        } else {
            power_pack_activate_checkbox.setChecked(false);
            IrrLimitLabelLine1.setVisibility(View.GONE);
            IrrLimitLabelLine2.setVisibility(View.GONE);
            IrrLimitValueLine1.setVisibility(View.GONE);
        }


        // Activate irradiation control
        if (sun_switch_activate_checkbox.isChecked()) {
            // The stop-pump row follows the sun switch box, and the power pack row also needs the
            // controller name to contain the model string.
            sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);
            // Check if power pack control is available
            if (pumpDatabase != null) {
                if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                    power_pack_activate_layout.setVisibility(View.VISIBLE);
                } else {
                    power_pack_activate_layout.setVisibility(View.GONE);
                }
            } else {
                power_pack_activate_layout.setVisibility(View.GONE);
            }

        }
        // The irradiation limit is shown with ValueType.NONE, while irrOnFocusChangeListener
        // parses and formats it as WATTPERSQM.
        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));
        irrLimitEt.setOnFocusChangeListener(irrOnFocusChangeListener);

        // All of these listeners are attached after the setChecked calls above, so the first load
        // neither runs them nor opens the power pack dialog.
        binary_output_arrow.setOnClickListener(binaryOutputClickListener);
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
        sun_switch_stop_pump_checkbox.setOnCheckedChangeListener(sunswitchOption1OnCheckedChangeListener);
        power_pack_activate_checkbox.setOnCheckedChangeListener(powerPackOnCheckedChangeListener);
        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }

	/**
	 * Save the changed pressureSensor control settings and return to device overview
	 */
	private void saveSystem() {

		// Request focus for the dummy input, if any input is currently
		// focused the sensor value will not be applied to the pressureSensor control data
		dummyText.requestFocus();		// Unregister broadcast receiver


		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the catch logs it. Both fields are set when the activity is created.
		try {
			if (connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}

			if (actualDataReceiver != null) {
				unregisterReceiver(actualDataReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}

		// Every edit is already in the shared deviceSettings; the intent carries only the extras,
		// which include the online flag.
		final Intent intent = new Intent();
		intent.putExtras(extras);
		// The result code is the ordinal of CHANGE_SETTINGS, not RESULT_OK.
		setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);

		// Close all the pressureSensor control windows and return to the device overview
		finish();
	}

	/**
	 * Cancel changes of pressureSensor control settings and return to overview
	 */
	private void cancelSystem() {

		// Rebuild device settings from the original bundle
		new DeviceSettings(originalDeviceSettings);

		// Unregister broadcast receiver
		try {
			// Same unregister step as saveSystem, but no result is set before finish.
			if (connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}

			if (actualDataReceiver != null) {
				unregisterReceiver(actualDataReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}

		// Return to the device overview
		finish();
	}

	/**
	 * Display the help for the pressureSensor control features
	 *
	 * @param view Clicked help icon
	 */
	public void OnPressureHelpClick(View view) {
		// Feature 0 is pressure; pressureMsg selects the normal or the not-available text for the
		// main pressure help icon.
		showHelp(0, view.getId(), pressureMsg);
	}

	/**
	 * Display the help for the level control features
	 *
	 * @param view Clicked help icon
	 */
	public void OnLevelHelpClick(View view) {
		// Feature 1 is level; levelMsg chooses the message for help_level_control.
		showHelp(1, view.getId(), levelMsg);
	}

	/**
	 * Display the help for the water meter control features
	 *
	 * @param view Clicked help icon
	 */
	public void OnWaterMeterHelpClick(View view) {
		// Feature 2 is the water meter; waterMeterMsg chooses the message for
		// help_water_meter_control.
		showHelp(2, view.getId(), waterMeterMsg);

	}

	/**
	 * Display the help for the binary output features
	 *
	 * @param view Clicked help icon
	 */
	public void OnBinaryOutputHelpClick(View view) {
		// Feature 3 is the binary output; no output help depends on the settings, so 0 is passed.
		showHelp(3, view.getId(), 0);

	}

	/**
	 * Display the correct help for the function of the different features. Check the parameters to
	 * select the correct hint text
	 *
	 * @param feature  Selected feature, depending on the value the text and title will be displayed accordingly
	 * @param view     View that was clicked, depending on the view a different text and title will be displayed
	 * @param settings Note that this parameter will be ignored for Binary output messages since there is not hint text dependant on the current settings
	 */
	private void showHelp(int feature, int view, int settings) {

		// Title and message are chosen from the feature number and the clicked icon's id. The
		// settings value matters only for the three main help icons, where 1 means the feature is
		// not available.
		AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPS2.this);

		switch (feature) {
			case 0: {
				switch (view) {
					case R.id.help_pressure_control:
						// Settings 1 is set only when no input is usable, and it selects the
						// not-available message.
						if (settings != 1) {
							builder.setTitle(R.string.help_wlm_title4);
							builder.setMessage(R.string.feature_help_hint1);
						} else {
							builder.setTitle(R.string.help_wlm_title1);
							builder.setMessage(R.string.help_wlm_msg4);
						}
						break;
					case R.id.help_pressure_on_off:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(R.string.feature_help_hint5);
						break;
					case R.id.help_constant_pressure:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(R.string.feature_help_hint6);
						break;
					case R.id.help_constant_stop_pressure:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(R.string.feature_help_hint7);
						break;
					case R.id.help_pressure_input_source_1:
						builder.setTitle(R.string.help_wlm_title1);
						builder.setMessage(R.string.feature_help_hint2);
						break;
					case R.id.help_pressure_input_source_2:
						builder.setTitle(R.string.help_wlm_title1);
						builder.setMessage(R.string.feature_help_hint3);
						break;
					case R.id.help_pressure_input_source_combine:
						builder.setTitle(R.string.help_wlm_title1);
						builder.setMessage(R.string.feature_help_hint4);
						break;
					default:
						// For any other view that was clicked, show this generic line. This case
						// should never happen but in case it does the user can see that this is an
						// help window
						builder.setTitle(R.string.settings_hint18);
						builder.setMessage(R.string.settings_hint18);
						break;
				}
				break;
			}
			case 1: {
				switch (view) {
					case R.id.help_level_control:
						if (settings != 1) {
							builder.setTitle(R.string.feature_help_hint8);
							builder.setMessage(R.string.feature_help_hint9);
						} else {
							builder.setTitle(R.string.feature_help_hint8);
							builder.setMessage(R.string.feature_help_hint10);
						}
						break;
					case R.id.help_level_input_source_1:
						builder.setTitle(R.string.feature_help_hint8);
						builder.setMessage(R.string.feature_help_hint11);
						break;
					case R.id.help_level_input_source_2:
						builder.setTitle(R.string.feature_help_hint8);
						builder.setMessage(R.string.feature_help_hint12);
						break;
					case R.id.help_level_input_source_combine:
						builder.setTitle(R.string.feature_help_hint8);
						builder.setMessage(R.string.feature_help_hint4);
						break;
					case R.id.help_level_on_off:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(R.string.feature_help_hint5);
						break;
					default:
						// For any other view that was clicked, show this generic line. This case
						// should never happen but in case it does the user can see that this is an
						// help window
						builder.setTitle(R.string.settings_hint18);
						builder.setMessage(R.string.settings_hint18);
						break;
				}
				break;
			}
			case 2: {
				switch (view) {
					case R.id.help_water_meter_control:
						if (settings != 1) {
							builder.setTitle(R.string.feature_help_hint13);
							builder.setMessage(R.string.feature_help_hint14);
						} else {
							builder.setTitle(R.string.feature_help_hint13);
							builder.setMessage(R.string.feature_help_hint15);
						}
						break;
					case R.id.help_daily_amount_control:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(R.string.feature_help_hint16);
						break;
					case R.id.help_constant_flow_control:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(R.string.feature_help_hint17);
						break;
					case R.id.help_constant_stop_flow_control:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(R.string.feature_help_hint18);
						break;
					default:
						// For any other view that was clicked, show this generic line. This case
						// should never happen but in case it does the user can see that this is an
						// help window
						builder.setTitle(R.string.settings_hint18);
						builder.setMessage(R.string.settings_hint18);
						break;
				}
				break;
			}
			case 3: {
				// Every binary output help shares one title; only the message depends on the icon.
				builder.setTitle(R.string.feature_binary_output_title);

				// The sun switch help needs additional information for a PS2-1800 controller
				switch (view) {
					case R.id.help_pump_speed_activate:
						builder.setMessage(R.string.feature_help_hint26);
						break;
					case R.id.help_sun_switch_activate:
						// The power pack hint is only shown for PS2-1800 controllers
						if (pumpDatabase != null) {
							// Controllers whose name contains the model string get a second
							// numbered paragraph about power pack.
							if (pumpDatabase.getPumpController().contains("PS2-1800")) {
								builder.setMessage("(1)" + "\t" + getString(R.string.feature_hint3) + "\n\n" +
										"(2)" + "\t" + getString(R.string.feature_hint4) + "\n");
							} else {
								builder.setMessage("(1)" + "\t" + getString(R.string.feature_hint3));
							}
						} else {
							builder.setMessage("(1)" + "\t" + getString(R.string.feature_hint3));
						}
						break;
					case R.id.help_sun_switch_option1:
						builder.setMessage(getString(R.string.feature_hint5));
						break;
					case R.id.help_power_pack_activate:
						builder.setMessage(getString(R.string.feature_hint6));
						break;
					case R.id.help_source_low_activate:
						builder.setMessage(R.string.feature_help_hint28);
						break;
					case R.id.help_tank_full_activate:
						builder.setMessage(R.string.feature_help_hint29);
						break;
					default:
						// For any other view that was clicked, show this generic line. This case
						// should never happen but in case it does the user can see that this is an
						// help window
						builder.setMessage("-");
						break;
				}
				break;
			}
			default: {
				// For any other view that was clicked, show this generic line. This case should
				// never happen but in case it does the user can see that this is an help window
				builder.setTitle(R.string.settings_hint18);
				builder.setMessage(R.string.settings_hint18);
				break;
			}
		}

		// The dialog can be closed with back or outside, and its OK button has no action.
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
			// do nothing
		});

		// Show the correct hint
		DialogHelper.showDialogWithCheck(PumpFeaturesPS2.this, builder.create());
	}

	/**
	 * Cancel the pressureSensor control settings and return to overview
	 */
	@Override
	public void onBackPressed() {
		// Back does what cancel does and never returns a result.
		cancelSystem();
	}

	@Override
	protected void onDestroy() {
		// The receivers may already be unregistered by saveSystem or cancelSystem.
		try {
			// Unregisters again for the case where the activity is destroyed without save or
			// cancel; the catch ignores receivers that are no longer registered.
			unregisterReceiver(connectStateReceiver);
		} catch (IllegalArgumentException ignored) {
		}
		try {
			unregisterReceiver(actualDataReceiver);
		} catch (IllegalArgumentException ignored) {
		}
		super.onDestroy();
	}

	/**
	 * This function will enable the buttons for level control according to the currently selected feature list
	 */
	private void checkFeatureList() {

		// If a pressure sensor is present, enable the level control widgets
		if (deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()) {

			// This makes every level widget clickable whenever either pressure sensor exists. It
			// changes only clickability, so the enabled state and colour set by loadControlByWlm
			// stay.
			level_checkbox.setClickable(true);

			level_input_source_1.setClickable(true);
			level_input_source_2.setClickable(true);
			level_input_source_combine.setClickable(true);

			// BaseUtils.enableButton is also applied to the level limit buttons, which already
			// went through it in the initiate methods.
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
	}

    private void initiatePressureControlLayout_l1() {
        // Binds the on/off and constant pressure views of input 1 from two included layouts. It
        // gives every view a new id, fills each field from the shared control-1 and constant
        // settings, and attaches the shared listeners.
        pressure_l1_on_off_hint_layout = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_on_off_hint_layout);
        // The includes reuse the same child ids in all three copies. A new id per view lets the
        // shared listeners tell the rows apart by getId, so each id is replaced right after the
        // lookup.
        pressure_l1_on_off_hint_layout.setId(generateViewId());
        pressure_limit_l1_1_layout = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l1_1_layout.setId(generateViewId());
        pressure_limit_l1_2_layout = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l1_2_layout.setId(generateViewId());
        pressure_limit_l1_1_button = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit1_button);
        pressure_limit_l1_1_button.setId(generateViewId());
        // The limit buttons are enabled here; their labels are set further down from the direction
        // flag.
        BaseUtils.enableButton(this, pressure_limit_l1_1_button);
        pressure_limit_l1_2_button = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit2_button);
        pressure_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_2_button);
        pressure_limit_l1_1_value = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit1_value);
        pressure_limit_l1_1_value.setId(generateViewId());
        pressure_limit_l1_2_value = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit2_value);
        pressure_limit_l1_2_value.setId(generateViewId());
        pressure_limit_l1_1_unit = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l1_1_unit.setId(generateViewId());
        pressure_limit_l1_2_unit = findViewById(R.id.pressure_switch_control_1)
                .findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l1_2_unit.setId(generateViewId());

        if (deviceSettings.getPressureInputControl1Value1() < 0.0) {
            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }

        pressure_limit_l1_1_value.invalidate();

        pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);

        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        // A negative stored limit 2 is shown as 1.5 in this field.
        if (deviceSettings.getPressureInputControl1Value2() < 0.0) {
            pressure_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }

        pressure_limit_l1_2_value.invalidate();

        pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);

        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // With the flag true, limit 1 is labelled above and limit 2 below. A stored limit 2 above
        // limit 1 is pulled under it and stored: limit 1 3.0 with limit 2 4.0 gives 3.0 - 0.6 =
        // 2.4.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            // With the flag false, a stored limit 2 below limit 1 is raised above it: limit 1 2.0
            // with limit 2 1.0 gives 2.0 + 0.5 = 2.5.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        // Both buttons of the row share one click listener, which toggles the direction for all
        // rows.
        pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l1_layout = findViewById(R.id.pressure_switch_control_1).findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l1_layout.setId(generateViewId());

        pressure_control_delay_l1_value = findViewById(R.id.pressure_switch_control_1).findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l1_value.setId(generateViewId());

        // The field shows the stored delay clamped to 0..255; the setting itself is not changed
        // here.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l1_value.setText("255");
        } else {
            pressure_control_delay_l1_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }

        pressure_control_delay_l1_value.invalidate();

        // On focus loss, empty text becomes 0 and values above 255 become 255 before storing. This
        // delay is control 1's single delay, shared with the other pressure and level delay
        // fields.
        pressure_control_delay_l1_value.setOnFocusChangeListener((v, focus) -> {
            if (!focus) {
                if (pressure_control_delay_l1_value.getText().length() <= 0) {
                    pressure_control_delay_l1_value.setText("0");
                }
                if (Double.parseDouble(pressure_control_delay_l1_value.getText().toString()) > 255) {
                    pressure_control_delay_l1_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()));
            }
        });

        // The constant pressure block for input 1 comes from a second include with its own copy of
        // the same child ids.
        constant_pressure_l1_hint_layout = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l1_hint_layout.setId(generateViewId());

        constant_stop_pressure_l1_hint_layout = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l1_hint_layout.setId(generateViewId());

        constant_pressure_control_l1_layout = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l1_layout.setId(generateViewId());

        pressure_stop_value_l1_layout = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.stop_value_layout);
        pressure_stop_value_l1_layout.setId(generateViewId());

        pressure_set_point_l1_value = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.set_point_value);
        pressure_set_point_l1_value.setId(generateViewId());

        pressure_set_point_l1_unit = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.set_point_unit);
        pressure_set_point_l1_unit.setId(generateViewId());

        pressure_stop_l1_value = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.stop_value);
        pressure_stop_l1_value.setId(generateViewId());

        pressure_stop_l1_value_unit = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.stop_value_unit);
        pressure_stop_l1_value_unit.setId(generateViewId());

        pressure_Ki_value_l1 = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.Ki_value);
        pressure_Ki_value_l1.setId(generateViewId());

        pressure_Kp_label_l1 = findViewById(R.id.constant_pressure_1).findViewById(R.id.kp_label);
        pressure_Kp_label_l1.setId(generateViewId());

        pressure_Kp_value_l1 = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.Kp_value);
        pressure_Kp_value_l1.setId(generateViewId());

        pressure_advanced_arrow_l1 = findViewById(R.id.constant_pressure_1)
                .findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l1.setId(generateViewId());

        // A negative stored set point is shown as 0.0; the stored value is left as it is.
        if (deviceSettings.getConstantSetPointValue() < 0.0) {
            pressure_set_point_l1_value.setText("0.0");
        } else {
            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }

        pressure_set_point_l1_value.invalidate();

        pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);

        pressure_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0.0) {
            pressure_stop_l1_value.setText("0.0");
        } else {
            pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }

        pressure_stop_l1_value.invalidate();

        pressure_stop_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        pressure_stop_l1_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // The gains are shown as raw float text, without unit conversion.
        pressure_Kp_value_l1.setText(deviceSettings.getPidKpValue() + "");

        pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        pressure_Ki_value_l1.setText(deviceSettings.getPidKiValue() + "");

        pressure_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // A Kp of exactly 1.0 collapses the Kp row, which the code treats as the default gain. Any
        // other value opens the row, so a changed gain stays visible.
        if (deviceSettings.getPidKpValue() == 1.0f) {
            pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l1.setVisibility(View.GONE);
            pressure_Kp_value_l1.setVisibility(View.GONE);
        } else {
            pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l1.setVisibility(View.VISIBLE);
            pressure_Kp_value_l1.setVisibility(View.VISIBLE);
        }

        // The arrow toggles the Kp row, using isShown to tell the current state.
        pressure_advanced_arrow_l1.setOnClickListener(v -> {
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

    private void initiatePressureControlLayout_l2(){
        // Binds the views of input 2 the same way as input 1, through one looked-up include view.
        // The values come from the same shared settings and are checked with the same direction
        // rule.
        View include_pressure_2 = findViewById(R.id.pressure_switch_control_2);
        pressure_l2_on_off_hint_layout = (LinearLayout) include_pressure_2.findViewById(R.id.pressure_on_off_hint_layout);
        pressure_l2_on_off_hint_layout.setId(generateViewId());
        pressure_limit_l2_1_layout = (LinearLayout) include_pressure_2.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(generateViewId());
        pressure_limit_l2_2_layout = (LinearLayout) include_pressure_2.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(generateViewId());

        pressure_limit_l2_1_button = (Button) include_pressure_2.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = (Button) include_pressure_2.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = (EditText) include_pressure_2.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(generateViewId());
        pressure_limit_l2_2_value = (EditText) include_pressure_2.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(generateViewId());
        pressure_limit_l2_1_unit = (TextView) include_pressure_2.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(generateViewId());
        pressure_limit_l2_2_unit = (TextView) include_pressure_2.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(generateViewId());

        // A negative stored limit 1 shows maxPressureInput, and a negative limit 2 shows 1.5, as
        // for input 1.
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

        // The same direction rule as row 1 is applied here, so a stored limit 2 that contradicts
        // the flag is corrected again and stored.
        if(deviceSettings.isPressureSwitchControl1Flag()){
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }else{
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l2_layout = (LinearLayout) include_pressure_2.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(generateViewId());
        pressure_control_delay_l2_value = (EditText) include_pressure_2.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(generateViewId());
        // The same 0..255 display clamp and the same focus listener apply, writing the shared
        // control-1 delay.
        if(deviceSettings.getPressureControl1Delay() < 0){
            pressure_control_delay_l2_value.setText("0");
        }else if(deviceSettings.getPressureControl1Delay() > 255){
            pressure_control_delay_l2_value.setText("255");
        }else{
            pressure_control_delay_l2_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l2_value.invalidate();
        pressure_control_delay_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus){
                if(pressure_control_delay_l2_value.getText().length() <= 0){
                    pressure_control_delay_l2_value.setText("0");
                }
                if(Double.parseDouble(pressure_control_delay_l2_value.getText().toString()) > 255){
                    pressure_control_delay_l2_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()));
            }
        });

        //pressure control constant pressure
        View constant_pressure_2 = findViewById(R.id.constant_pressure_2);
        // The constant pressure block for input 2 is bound from the second constant include.
        constant_pressure_l2_hint_layout = (LinearLayout) constant_pressure_2.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l2_hint_layout.setId(generateViewId());
        constant_stop_pressure_l2_hint_layout = (LinearLayout) constant_pressure_2.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l2_hint_layout.setId(generateViewId());
        constant_pressure_control_l2_layout = (LinearLayout) constant_pressure_2.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(generateViewId());
        pressure_stop_value_l2_layout = (LinearLayout) constant_pressure_2.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l2_layout.setId(generateViewId());
        pressure_set_point_l2_value = (EditText) constant_pressure_2.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(generateViewId());
        pressure_set_point_l2_unit = (TextView) constant_pressure_2.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(generateViewId());
        pressure_stop_l2_value = (EditText) constant_pressure_2.findViewById(R.id.stop_value);
        pressure_stop_l2_value.setId(generateViewId());
        pressure_stop_l2_value_unit = (TextView) constant_pressure_2.findViewById(R.id.stop_value_unit);
        pressure_stop_l2_value_unit.setId(generateViewId());
        pressure_Ki_value_l2 = (EditText) constant_pressure_2.findViewById(R.id.Ki_value);
        pressure_Ki_value_l2.setId(generateViewId());
        pressure_Kp_label_l2 = (TextView) constant_pressure_2.findViewById(R.id.kp_label);
        pressure_Kp_label_l2.setId(generateViewId());
        pressure_Kp_value_l2 = (EditText) constant_pressure_2.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(generateViewId());
        pressure_advanced_arrow_l2 = (ImageView) constant_pressure_2.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l2.setId(generateViewId());

        if(deviceSettings.getConstantSetPointValue() < 0.0){
            pressure_set_point_l2_value.setText("0.0");
        }else{
            pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        if(deviceSettings.getConstantMinStopValue() < 0.0){
            pressure_stop_l2_value.setText("0.0");
        }else{
            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l2_value.invalidate();
        pressure_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l2_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        pressure_Kp_value_l2.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        pressure_Ki_value_l2.setText("" + deviceSettings.getPidKiValue());
        pressure_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // A Kp of exactly 1.0 collapses the Kp row here as well.
        if(deviceSettings.getPidKpValue() == 1.0f){
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l2.setVisibility(View.GONE);
            pressure_Kp_value_l2.setVisibility(View.GONE);
        }else{
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l2.setVisibility(View.VISIBLE);
            pressure_Kp_value_l2.setVisibility(View.VISIBLE);
        }

        pressure_advanced_arrow_l2.setOnClickListener(v -> {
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

    private void initiatePressureControlLayout_l3(){
        // Binds the views of the sensor combination, the third copy of the on/off and constant
        // pressure includes, with the same defaults, direction rule and listeners as the single
        // inputs.
        View pressureSwitchControlLayout = findViewById(R.id.pressure_switch_control_3);
        pressure_l3_on_off_hint_layout = pressureSwitchControlLayout.findViewById(R.id.pressure_on_off_hint_layout);
        pressure_l3_on_off_hint_layout.setId(generateViewId());
        pressure_limit_l3_1_layout = pressureSwitchControlLayout.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l3_1_layout.setId(generateViewId());
        pressure_limit_l3_2_layout = pressureSwitchControlLayout.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l3_2_layout.setId(generateViewId());

        pressure_limit_l3_1_button = pressureSwitchControlLayout.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_1_button);
        pressure_limit_l3_2_button = pressureSwitchControlLayout.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_2_button);

        pressure_limit_l3_1_value = pressureSwitchControlLayout.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l3_1_value.setId(generateViewId());
        pressure_limit_l3_2_value = pressureSwitchControlLayout.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l3_2_value.setId(generateViewId());
        pressure_limit_l3_1_unit = pressureSwitchControlLayout.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l3_1_unit.setId(generateViewId());
        pressure_limit_l3_2_unit = pressureSwitchControlLayout.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l3_2_unit.setId(generateViewId());

        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // The direction correction runs a third time on the same shared values. After the first
        // row has corrected them, it finds no contradiction.
        if(deviceSettings.isPressureSwitchControl1Flag()){
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                deviceSettings.setPressureInputControl1Value2(output.convertValue( Math.min(Math.max((deviceSettings.getPressureInputControl1Value1()
                        -Math.max(0.5, (0.2*deviceSettings.getPressureInputControl1Value1()))), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                deviceSettings.setPressureInputControl1Value2(output.convertValue( Math.min(Math.max((deviceSettings.getPressureInputControl1Value1()
                        +Math.max(0.5, (0.2*deviceSettings.getPressureInputControl1Value1()))), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l3_layout = pressureSwitchControlLayout.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());
        pressure_control_delay_l3_value = pressureSwitchControlLayout.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());
        if(deviceSettings.getPressureControl1Delay() < 0){
            pressure_control_delay_l3_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255){
            pressure_control_delay_l3_value.setText("255");
        } else {
            pressure_control_delay_l3_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }

        pressure_control_delay_l3_value.invalidate();
        // Delay rule for the combination row: empty becomes 0, above 255 becomes 255, and the
        // result is stored as the shared control-1 delay.
        pressure_control_delay_l3_value.setOnFocusChangeListener((view, bool) -> {
            if(!bool){
                if(pressure_control_delay_l3_value.getText().length() <= 0){
                    pressure_control_delay_l3_value.setText("" + 0);
                }
                if(Double.parseDouble(pressure_control_delay_l3_value.getText().toString()) > 255){
                    pressure_control_delay_l3_value.setText(255+"");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));


            }
        });

        /*

        Constant pressure control L3

         */

        View constantPressureControlLayout = findViewById(R.id.constant_pressure_3);
        // The constant pressure block for the combined source is bound from the third constant
        // include.
        constant_pressure_l3_hint_layout = constantPressureControlLayout.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l3_hint_layout.setId(generateViewId());
        constant_stop_pressure_l3_hint_layout = constantPressureControlLayout.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l3_hint_layout.setId(generateViewId());
        constant_pressure_control_l3_layout = constantPressureControlLayout.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l3_layout.setId(generateViewId());
        pressure_stop_value_l3_layout = constantPressureControlLayout.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l3_layout.setId(generateViewId());
        pressure_set_point_l3_value = constantPressureControlLayout.findViewById(R.id.set_point_value);
        pressure_set_point_l3_value.setId(generateViewId());
        pressure_set_point_l3_unit = constantPressureControlLayout.findViewById(R.id.set_point_unit);
        pressure_set_point_l3_unit.setId(generateViewId());
        pressure_stop_l3_value = constantPressureControlLayout.findViewById(R.id.stop_value);
        pressure_stop_l3_value.setId(generateViewId());
        pressure_stop_l3_value_unit = constantPressureControlLayout.findViewById(R.id.stop_value_unit);
        pressure_stop_l3_value_unit.setId(generateViewId());
        pressure_Ki_value_l3 = constantPressureControlLayout.findViewById(R.id.Ki_value);
        pressure_Ki_value_l3.setId(generateViewId());
        pressure_Kp_label_l3 = constantPressureControlLayout.findViewById(R.id.kp_label);
        pressure_Kp_label_l3.setId(generateViewId());
        pressure_Kp_value_l3 = constantPressureControlLayout.findViewById(R.id.Kp_value);
        pressure_Kp_value_l3.setId(generateViewId());
        pressure_advanced_arrow_l3 = constantPressureControlLayout.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l3.setId(generateViewId());

        if (deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l3_value.setText("0.0");
        } else {
            pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0) {
            pressure_stop_l3_value.setText("0.0");
        } else {
            pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l3_value.invalidate();
        pressure_stop_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l3_value_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        pressure_Kp_value_l3.setText(deviceSettings.getPidKpValue() + "");
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        pressure_Ki_value_l3.setText(deviceSettings.getPidKiValue() + "");
        pressure_Ki_value_l3.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);
        // Same default-gain test as the other blocks; the float Kp is compared with the int 1.
        if (deviceSettings.getPidKpValue() == 1) {
            pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l3.setVisibility(View.GONE);
            pressure_Kp_value_l3.setVisibility(View.GONE);
        } else {
            pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l3.setVisibility(View.VISIBLE);
            pressure_Kp_value_l3.setVisibility(View.VISIBLE);
        }
        pressure_advanced_arrow_l3.setOnClickListener(l3_view -> {
            if (pressure_Kp_value_l3.isShown()) {
                pressure_Kp_label_l3.setVisibility(View.GONE);
                pressure_Kp_value_l3.setVisibility(View.GONE);
                pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_more);
            } else {
                pressure_Kp_label_l3.setVisibility(View.VISIBLE);
                pressure_Kp_value_l3.setVisibility(View.VISIBLE);
                pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_less);
            }
        });


    }


    private void initiateLevelControlLayout_l1(){
        // Binds the level on/off views of input 1 with regenerated ids. The fields show the shared
        // control-1 limits as WATER_LEVEL values, and the limits are corrected for the direction
        // flag.
        View levelSwitchControlLayout = findViewById(R.id.level_switch_control_1);
        level_l1_on_off_hint_layout = levelSwitchControlLayout.findViewById(R.id.level_on_off_hint_layout);
        level_l1_on_off_hint_layout.setId(generateViewId());
        level_limit_l1_1_layout = levelSwitchControlLayout.findViewById(R.id.level_limit1_layout);
        level_limit_l1_1_layout.setId(generateViewId());
        level_limit_l1_2_layout = levelSwitchControlLayout.findViewById(R.id.level_limit2_layout);
        level_limit_l1_2_layout.setId(generateViewId());

        level_limit_l1_1_button = levelSwitchControlLayout.findViewById(R.id.level_limit1_button);
        level_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_1_button);
        level_limit_l1_2_button = levelSwitchControlLayout.findViewById(R.id.level_limit2_button);
        level_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_2_button);

        level_limit_l1_1_value = levelSwitchControlLayout.findViewById(R.id.level_limit1_value);
        level_limit_l1_1_value.setId(generateViewId());
        level_limit_l1_2_value = levelSwitchControlLayout.findViewById(R.id.level_limit2_value);
        level_limit_l1_2_value.setId(generateViewId());
        level_limit_l1_1_unit = levelSwitchControlLayout.findViewById(R.id.level_limit1_unit);
        level_limit_l1_1_unit.setId(generateViewId());
        level_limit_l1_2_unit = levelSwitchControlLayout.findViewById(R.id.level_limit2_unit);
        level_limit_l1_2_unit.setId(generateViewId());

        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_1_value.invalidate();
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l1_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));

        // A negative stored limit 2 is shown as 1.5, and a negative limit 1 as maxLevelInput.
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_2_value.invalidate();
        level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l1_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));

        // Unlike the pressure rows, the corrected limit 2 is computed from the limit 1 field's
        // text and then parsed back into the setting. With the flag true and a field of 6.0, a
        // larger stored limit 2 becomes 6.0 - 1.2 = 4.8.
        if(deviceSettings.isPressureSwitchControl1Flag()){
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                level_limit_l1_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max((Double.parseDouble(level_limit_l1_1_value.getText().toString())
                        -Math.max(0.5, (0.2*Double.parseDouble(level_limit_l1_1_value.getText().toString())))), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue( Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            // With the flag false and a limit 1 field of 2.0, a smaller stored limit 2 becomes 2.0
            // + 0.5 = 2.5.
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                level_limit_l1_2_value.setText(output.outputString(output.convertValue( Math.min(Math.max((Double.parseDouble(level_limit_l1_1_value.getText().toString())
                        +Math.max(0.5, (0.2*Double.parseDouble(level_limit_l1_1_value.getText().toString())))), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue( Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        // Both buttons use levelLimitClickListener, which toggles the shared direction flag.
        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l1_layout = levelSwitchControlLayout.findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());
        level_control_delay_l1_value = levelSwitchControlLayout.findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());
        // Level delays display and store the same control-1 delay as the pressure delays, clamped
        // to 0..255 for display.
        if(deviceSettings.getPressureControl1Delay() < 0){
            level_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255){
            level_control_delay_l1_value.setText("255");
        } else {
            level_control_delay_l1_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }

        level_control_delay_l1_value.invalidate();
        // On focus loss, empty text becomes 0 and values over 255 become 255; the value is then
        // stored as the shared delay.
        level_control_delay_l1_value.setOnFocusChangeListener((view, bool) -> {
            if(!bool){
                if(level_control_delay_l1_value.getText().length() <= 0){
                    level_control_delay_l1_value.setText("" + 0);
                }
                if(Double.parseDouble(level_control_delay_l1_value.getText().toString()) > 255){
                    level_control_delay_l1_value.setText(255+"");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l1_value.getText().toString()));
            }
        });

    }

    private void initiateLevelControlLayout_l2() {
        // Binds the level on/off views of input 2 from the second level include, with the same
        // defaults, direction correction and delay handling as input 1.
        final View level_switch_control = findViewById(R.id.level_switch_control_2);

        // level limit layout l2
        level_l2_on_off_hint_layout = level_switch_control.findViewById(R.id.level_on_off_hint_layout);
        level_l2_on_off_hint_layout.setId(generateViewId());

        level_limit_l2_1_layout = level_switch_control.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());

        level_limit_l2_2_layout = level_switch_control.findViewById(R.id.level_limit2_layout);
        level_limit_l2_2_layout.setId(generateViewId());

        level_limit_l2_1_button = level_switch_control.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_1_button);

        level_limit_l2_2_button = level_switch_control.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_2_button);

        level_limit_l2_1_value = level_switch_control.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());

        level_limit_l2_2_value = level_switch_control.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());

        level_limit_l2_1_unit = level_switch_control.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());

        level_limit_l2_2_unit = level_switch_control.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_1_value.invalidate();
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);

        level_limit_l2_1_unit.setText(output.outputString(0.0d, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);

        level_limit_l2_2_unit.setText(output.outputString(0.0d, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // Pressure minimum
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Same correction as row 1: limit 2 is derived from the limit 1 text and stored.
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l2_1_value.getText().toString())), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }

        } else {
            // Pressure maximum
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l2_1_value.getText().toString())), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

        // delay layout l2
        level_control_delay_l2_layout = level_switch_control.findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());

        level_control_delay_l2_value = level_switch_control.findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l2_value.setText("255");
        } else {
            level_control_delay_l2_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }
        level_control_delay_l2_value.invalidate();
        level_control_delay_l2_value.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                if (level_control_delay_l2_value.getText().length() <= 0) {
                    level_control_delay_l2_value.setText("0");
                }
                if (Double.parseDouble(level_control_delay_l2_value.getText().toString()) > 255) {
                    level_control_delay_l2_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));

            }
        });
    }

    private void initiateLevelControlLayout_l3() {
        // Binds the level on/off views of the sensor combination from the third level include.
        final View level_switch_control = findViewById(R.id.level_switch_control_3);

        // level limit layout l3
        level_l3_on_off_hint_layout = level_switch_control.findViewById(R.id.level_on_off_hint_layout);
        level_l3_on_off_hint_layout.setId(generateViewId());

        level_limit_l3_1_layout = level_switch_control.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());

        level_limit_l3_2_layout = level_switch_control.findViewById(R.id.level_limit2_layout);
        level_limit_l3_2_layout.setId(generateViewId());

        level_limit_l3_1_button = level_switch_control.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_1_button);

        level_limit_l3_2_button = level_switch_control.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_2_button);

        level_limit_l3_1_value = level_switch_control.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());

        level_limit_l3_2_value = level_switch_control.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());

        level_limit_l3_1_unit = level_switch_control.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());

        level_limit_l3_2_unit = level_switch_control.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_1_value.invalidate();
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);

        level_limit_l3_1_unit.setText(output.outputString(0.0d, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);

        level_limit_l3_2_unit.setText(output.outputString(0.0d, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // Pressure minimum
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Same correction, on the shared limits already checked by rows 1 and 2.
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l3_1_value.getText().toString())), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }

        } else {
            // Pressure maximum
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l3_1_value.getText().toString())), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);

        // delay layout l3
        level_control_delay_l3_layout = level_switch_control.findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());

        level_control_delay_l3_value = level_switch_control.findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l3_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l3_value.setText("255");
        } else {
            level_control_delay_l3_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }
        level_control_delay_l3_value.invalidate();
        level_control_delay_l3_value.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                if (level_control_delay_l3_value.getText().length() <= 0) {
                    level_control_delay_l3_value.setText("0");
                }
                if (Double.parseDouble(level_control_delay_l3_value.getText().toString()) > 255) {
                    level_control_delay_l3_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));

            }
        });
    }

	private void initiateWaterMeterLayout() {
		// Binds the daily amount, reset time, constant flow and constant stop flow views. It fills
		// them from the shared amount, reset time, set point, stop value and gain settings and
		// attaches the same focus listeners that the pressure blocks use.
		help_daily_amount_control = findViewById(R.id.help_daily_amount_control);
		water_amount_checkbox = findViewById(R.id.water_amount_checkbox);
		View amount_control_layout = findViewById(R.id.water_amount_layout);
		amount_layout = amount_control_layout.findViewById(R.id.amount_control_layout);
		// The amount include gets new ids in the same way as the other includes.
		amount_layout.setId(PumpFeaturesPS2.generateViewId());
		set_amount_value = amount_control_layout.findViewById(R.id.set_amount_value);
		set_amount_value.setId(PumpFeaturesPS2.generateViewId());
		// The amount is shown as a VOLUME_PRECISE value, and its focus listener stores it on both
		// focus gain and loss.
		set_amount_value.setText(
				output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
		set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);
		set_amount_unit = amount_control_layout.findViewById(R.id.set_amount_unit);
		set_amount_unit.setId(PumpFeaturesPS2.generateViewId());
		set_amount_unit.setText(output.outputString(0, Output.ValueType.VOLUME_PRECISE, false, true));

		rttimer_on_value = findViewById(R.id.reset_amount_btn);
		rttimer_on_value.setOnClickListener(rtRunClickListener);
		BaseUtils.enableButton(this, rttimer_on_value);

		// The reset time is stored as minutes since midnight. For example, 390 gives 390 / 60 = 6
		// hours and 390 % 60 = 30 minutes, each formatted with Output.timeFormat.
		rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":"
				+ Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
		// Hours 0 to 12 get the extra suffix string after the time; 13 and later do not.
		if (deviceSettings.getAmountResetTime() / 60 <= 12)
			rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));

		help_constant_flow_control = findViewById(R.id.help_constant_flow_control);
		constant_flow_checkbox = findViewById(R.id.constant_flow_checkbox);
		View constant_flow_layout = findViewById(R.id.constant_flow);
		constant_flow_layout_l1 = constant_flow_layout.findViewById(R.id.constant_pressure_control_view);
		constant_flow_layout_l1.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_value_l1_layout = constant_flow_layout.findViewById(R.id.stop_value_layout);
		flow_stop_value_l1_layout.setId(PumpFeaturesPS2.generateViewId());
		// The constant flow block has no stop value, so its stop row, field and unit are hidden
		// and the field gets no listener.
		flow_stop_value_l1_layout.setVisibility(View.GONE);
		flow_set_point_l1_value = constant_flow_layout.findViewById(R.id.set_point_value);
		flow_set_point_l1_value.setId(PumpFeaturesPS2.generateViewId());
		flow_set_point_l1_unit = constant_flow_layout.findViewById(R.id.set_point_unit);
		flow_set_point_l1_unit.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_l1_value = constant_flow_layout.findViewById(R.id.stop_value);
		flow_stop_l1_value.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_l1_value.setVisibility(View.GONE);
		flow_stop_l1_value_unit = constant_flow_layout.findViewById(R.id.stop_value_unit);
		flow_stop_l1_value_unit.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_l1_value_unit.setVisibility(View.GONE);
		flow_Ki_value_l1 = constant_flow_layout.findViewById(R.id.Ki_value);
		flow_Ki_value_l1.setId(PumpFeaturesPS2.generateViewId());
		flow_Kp_label_l1 = constant_flow_layout.findViewById(R.id.kp_label);
		flow_Kp_label_l1.setId(PumpFeaturesPS2.generateViewId());
		flow_Kp_value_l1 = constant_flow_layout.findViewById(R.id.Kp_value);
		flow_Kp_value_l1.setId(PumpFeaturesPS2.generateViewId());
		flow_advanced_arrow_l1 = constant_flow_layout.findViewById(R.id.advanced_pid_arrow);
		flow_advanced_arrow_l1.setId(PumpFeaturesPS2.generateViewId());
		// The flow set point field shows the same stored set point as the pressure set point
		// fields, but converted as FLOW_RATE_PRECISE.
		if(deviceSettings.getConstantSetPointValue() < 0) {
			flow_set_point_l1_value.setText("0.0");
		}else {
			flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
			flow_set_point_l1_value.invalidate();
		}
		flow_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
		flow_set_point_l1_unit.setText(output.outputString(0, Output.ValueType.FLOW_RATE_PRECISE, false, true));
		flow_Kp_value_l1.setText(deviceSettings.getPidKpValue() + "");
		flow_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
		flow_Ki_value_l1.setText(deviceSettings.getPidKiValue() + "");
		flow_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

		// Same default-gain rule: a Kp of exactly 1 collapses the Kp row of the flow block.
		if (deviceSettings.getPidKpValue() == 1) {
			flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
			flow_Kp_label_l1.setVisibility(View.GONE);
			flow_Kp_value_l1.setVisibility(View.GONE);
		} else {
			flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
			flow_Kp_label_l1.setVisibility(View.VISIBLE);
			flow_Kp_value_l1.setVisibility(View.VISIBLE);
		}
		flow_advanced_arrow_l1.setOnClickListener(v -> {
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

		// The constant stop flow block keeps its stop row, which
		// constantStopFlowCheckboxOnCheckedChangeListener shows and hides.
		help_constant_stop_flow_control = findViewById(R.id.help_constant_stop_flow_control);
		constant_stop_flow_checkbox = findViewById(R.id.constant_stop_flow_checkbox);
		View constant_stop_flow_layout = findViewById(R.id.constant_stop_flow);
		constant_flow_layout_l2 = constant_stop_flow_layout.findViewById(R.id.constant_pressure_control_view);
		constant_flow_layout_l2.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_value_l2_layout = constant_stop_flow_layout.findViewById(R.id.stop_value_layout);
		flow_stop_value_l2_layout.setId(PumpFeaturesPS2.generateViewId());
		flow_set_point_l2_value = constant_stop_flow_layout.findViewById(R.id.set_point_value);
		flow_set_point_l2_value.setId(PumpFeaturesPS2.generateViewId());
		flow_set_point_l2_unit = constant_stop_flow_layout.findViewById(R.id.set_point_unit);
		flow_set_point_l2_unit.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_l2_value = constant_stop_flow_layout.findViewById(R.id.stop_value);
		flow_stop_l2_value.setId(PumpFeaturesPS2.generateViewId());
		flow_stop_l2_value_unit = constant_stop_flow_layout.findViewById(R.id.stop_value_unit);
		flow_stop_l2_value_unit.setId(PumpFeaturesPS2.generateViewId());
		flow_Ki_value_l2 = constant_stop_flow_layout.findViewById(R.id.Ki_value);
		flow_Ki_value_l2.setId(PumpFeaturesPS2.generateViewId());
		flow_Kp_label_l2 = constant_stop_flow_layout.findViewById(R.id.kp_label);
		flow_Kp_label_l2.setId(PumpFeaturesPS2.generateViewId());
		flow_Kp_value_l2 = constant_stop_flow_layout.findViewById(R.id.Kp_value);
		flow_Kp_value_l2.setId(PumpFeaturesPS2.generateViewId());
		flow_advanced_arrow_l2 = constant_stop_flow_layout.findViewById(R.id.advanced_pid_arrow);
		flow_advanced_arrow_l2.setId(PumpFeaturesPS2.generateViewId());
		if(deviceSettings.getConstantSetPointValue() < 0) {
			flow_set_point_l2_value.setText("0.0");
		}else {
			flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
			flow_set_point_l2_value.invalidate();
		}
		flow_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
		flow_set_point_l2_unit.setText(output.outputString(0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

		// A negative stored stop value is shown as 0.0, and the field writes the shared minimum
		// stop value through stopValueOnFocusChangeListener.
		if(deviceSettings.getConstantMinStopValue() < 0){
			flow_stop_l2_value.setText("0.0");
		}else {
			flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
		}
		flow_stop_l2_value.invalidate();
		flow_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
		flow_stop_l2_value_unit.setText(output.outputString(0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

		flow_Kp_value_l2.setText(deviceSettings.getPidKpValue() + "");
		flow_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
		flow_Ki_value_l2.setText(deviceSettings.getPidKiValue() + "");
		flow_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

		// A Kp of exactly 1 also collapses the Kp row of the stop flow block.
		if (deviceSettings.getPidKpValue() == 1) {
			flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
			flow_Kp_label_l2.setVisibility(View.GONE);
			flow_Kp_value_l2.setVisibility(View.GONE);
		} else {
			flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
			flow_Kp_label_l2.setVisibility(View.VISIBLE);
			flow_Kp_value_l2.setVisibility(View.VISIBLE);
		}
		flow_advanced_arrow_l2.setOnClickListener(v -> {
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

	private void showFragmentDialog(int reqCode) {
		// Opens the time picker at the stored reset time, clamped to 0..23 hours and 0..59
		// minutes. A stored 1500 gives 1500 / 60 = 25, shown as 23, and 1500 % 60 = 0.
		if (reqCode == 0) {
			TimerPickerDialogFragment pickerDialogFragment = TimerPickerDialogFragment.newInstance(
					Math.max(Math.min(deviceSettings.getAmountResetTime() / 60, 23), 0),
					Math.max(Math.min(deviceSettings.getAmountResetTime() % 60, 59), 0),
					R.string.feature_daily_amount_reset);
			// The activity itself receives the chosen time through onTimeSet.
			pickerDialogFragment.setListener(PumpFeaturesPS2.this);
			pickerDialogFragment.show(getSupportFragmentManager(), null);
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// A new time is stored only while the online flag in extras is true. For 14:05 it stores
		// 14 * 60 + 5 = 845 and shows no suffix, since 14 is above 12.
		if (extras.getBoolean("onlineStatus")) {
			deviceSettings.setAmountResetTime(hourOfDay * 60 + minute);
			rttimer_on_value.setText(
					Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
			if (hourOfDay <= 12)
				rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
			// Moving focus to the amount field also runs its focus listener.
			set_amount_value.requestFocus();
		} else {
			// While offline the chosen time is discarded and the button shows the stored time
			// again.
			rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":"
					+ Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
			if (deviceSettings.getAmountResetTime() / 60 <= 12)
				rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
		}
	}

	public static int generateViewId() {
		// Loops until compareAndSet succeeds, so concurrent callers never receive the same id.
		for (;;) {
			final int result = sNextGeneratedId.get();
			int newValue = result + 1;
			// Ids stay within 1..0x00FFFFFF. When the counter holds 0x00FFFFFF, that value is
			// returned and the counter wraps to 1.
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			// If another thread changed the counter since the read, the swap fails and the loop
			// reads again.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	private String getCombinationText() {
		// Codes 3, 4 and 5 add the same three labels, in the same order, that the combination
		// dialog lists. Any other code adds nothing.
		switch (combinationSourceType) {
			case 3:
				return "\n(" + getString(R.string.feature_help_hint21) + ")";
			case 4:
				return "\n(" + getString(R.string.feature_help_hint22) + ")";
			case 5:
				return "\n(" + getString(R.string.feature_help_hint23) + ")";
		}
		return "";
	}

	private byte checkBinaryOutputSettings() {
		// Builds the output byte with tank full in bit 3 (8), source low in bit 2 (4), sun switch
		// in bit 1 (2) and pump speed in bit 0 (1), the masks loadBinaryOutputSettings reads. Tank
		// full with pump speed gives 0b1001 = 9.
		byte retVal = 0;
		retVal |= binaryOutputTankFull ? 0x01 : 0x00;
		// Each shift moves the bits set so far up by one place before the next flag is ORed into
		// bit 0.
		retVal <<= 1;
		retVal |= binaryOutputSourceLow ? 0x01 : 0x00;
		retVal <<= 1;
		retVal |= binaryOutputSunSwitch ? 0x01 : 0x00;
		retVal <<= 1;
		retVal |= binaryOutputPumpSpeed ? 0x01 : 0x00;
		return retVal;
	}

	private void setIrradiationValue(int irradiation) {
		// Shows the truncated irradiation from actualDataReceiver, with a leading space and no
		// unit.
		ActIrr1Text.setText(" " + irradiation);
	}

}
