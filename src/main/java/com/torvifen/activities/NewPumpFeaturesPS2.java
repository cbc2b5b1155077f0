package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.torvifen.base.utils.AppUpdate;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Extensions;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.base.utils.TimerPickerDialogFragment;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import de.lorentz.pumpscanner.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen for pump feature settings. Because it implements TimePickerDialog.OnTimeSetListener, it
 * must supply onTimeSet, which receives the hour and minute chosen in a time picker.
 *
 * Activity for editing the feature settings held in deviceSettings: pressure and level control,
 * constant pressure and flow, water amount, binary outputs, sun switch and static head. Every
 * change is written to deviceSettings straight away, and the save button runs saveSystem only
 * after the level validity checks pass.
 *
 * Screen for the pump's pressure, level, water meter and binary output features. Edits are shown
 * against the snapshots kept in originalExtras and originalDeviceSettings.
 *
 * Maps the pressure limit and constant-pressure checkboxes onto DeviceSettings for three sources:
 * input 1, input 2 and their combination. At most one constant pressure source is active at a
 * time.
 *
 * Activity that shows and edits the PS2 feature settings held in deviceSettings. saveSystem
 * returns them to the caller, and cancelSystem finishes without a result.
 *
 * Screen for the level-control feature settings of a PS2 controller. It also receives time-picker
 * results through OnTimeSetListener.
 *
 * Settings screen for the features of pressure input 1. It mirrors values from deviceSettings into
 * the views and writes user edits back through listeners.
 *
 * Feature settings screen. The method shown binds the pressure input 2 controls, and their edits
 * are written into deviceSettings.
 *
 * Pump features screen. Sets up the pressure control, constant pressure and restart condition
 * views, binds their widgets and listeners, and fills them with the current device settings.
 *
 * Settings screen for level switch controls. Each of the three control blocks inflates the same
 * child layout, which offers two level limits with above/below labels and a switching delay. Edits
 * are written straight into deviceSettings.
 *
 * Screen for the PS2 pump features: daily water amount with its reset time, and constant flow
 * control. Every listener writes edits straight into deviceSettings. The activity also receives
 * the time picked in the reset-time dialog.
 *
 * Pump feature settings screen. Spinner and field handlers write the chosen values into
 * deviceSettings and show or hide the matching condition layouts.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private static final String TAG = "NewPumpFeaturesPS2";

    /**
     * The help ids run 0 to 3 with no gaps. A new help topic needs the next unused value so that
     * no two topics share an id.
     */
    private static final int HELP_PRESSURE_ID = 0;
    private static final int HELP_LEVEL_CONTROL_ID = 1;
    private static final int HELP_WATER_METER_ID = 2;
    private static final int HELP_BINARY_OUTPUT = 3;

    // Control pump by pressure
    private CheckBox pressure_checkbox;
    private CheckBox inversion_pressure_l1_checkbox;
    private CheckBox inversion_pressure_l2_checkbox;
    private CheckBox inversion_pressure_l3_checkbox;
    private CheckBox min_pressure_threshold_l1_checkbox;
    private CheckBox min_pressure_threshold_l2_checkbox;
    private CheckBox min_pressure_threshold_l3_checkbox;
    private CheckBox max_pressure_threshold_l1_checkbox;
    private CheckBox max_pressure_threshold_l2_checkbox;
    private CheckBox max_pressure_threshold_l3_checkbox; //auto restart

    private LinearLayout min_pressure_threshold_l1_value_layout;
    private LinearLayout min_pressure_threshold_l2_value_layout;
    private LinearLayout min_pressure_threshold_l3_value_layout;

    private LinearLayout max_pressure_threshold_l1_value_layout;
    private LinearLayout max_pressure_threshold_l2_value_layout;
    private LinearLayout max_pressure_threshold_l3_value_layout;

    private LinearLayout pressure_control_delay_l1_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout pressure_control_delay_l3_layout;

    private TextView pressure_limit_l1_1_unit;
    private TextView pressure_limit_l1_2_unit;
    private TextView pressure_limit_l2_1_unit;
    private TextView pressure_limit_l2_2_unit;
    private TextView pressure_limit_l3_1_unit;
    private TextView pressure_limit_l3_2_unit;

    private EditText pressure_set_point_l1_value;
    private EditText pressure_set_point_l2_value;
    private EditText pressure_set_point_l3_value;
    private EditText pressure_Kp_value_l1;
    private EditText pressure_Kp_value_l2;
    private EditText pressure_Kp_value_l3;
    private EditText pressure_control_delay_l1_value;
    private EditText pressure_control_delay_l2_value;
    private EditText pressure_control_delay_l3_value;

    private EditText pressure_limit_l1_1_value;
    private EditText pressure_limit_l1_2_value;
    private EditText pressure_limit_l2_1_value;
    private EditText pressure_limit_l2_2_value;
    private EditText pressure_limit_l3_1_value;
    private EditText pressure_limit_l3_2_value;

    private CheckBox pressure_l1_on_off_checkbox;
    private CheckBox pressure_l2_on_off_checkbox;
    private CheckBox pressure_l3_on_off_checkbox; //on-off via pressure
    private EditText max_restart_condition_l1_value;
    private EditText max_restart_condition_l2_value;
    private EditText max_restart_condition_l3_value;
    private EditText max_overshoot_tolerance_l1_value;
    private EditText max_overshoot_tolerance_l2_value;
    private EditText max_overshoot_tolerance_l3_value;
    private EditText min_restart_condition_l1_value;
    private EditText min_restart_condition_l2_value;
    private EditText min_restart_condition_l3_value;
    private EditText min_overshoot_tolerance_l1_value;
    private EditText min_overshoot_tolerance_l2_value;
    private EditText min_overshoot_tolerance_l3_value;
    private EditText min_pressure_threshold_l1_value;
    private EditText min_pressure_threshold_l2_value;
    private EditText min_pressure_threshold_l3_value;
    private EditText max_pressure_threshold_l1_value;
    private EditText max_pressure_threshold_l2_value;
    private EditText max_pressure_threshold_l3_value;

    private LinearLayout max_restart_condition_l1_layout;
    private LinearLayout max_restart_condition_l2_layout;
    private LinearLayout max_restart_condition_l3_layout;
    private LinearLayout max_overshoot_tolerance_l1_layout;
    private LinearLayout max_overshoot_tolerance_l2_layout;
    private LinearLayout max_overshoot_tolerance_l3_layout;
    private LinearLayout min_restart_condition_l1_layout;
    private LinearLayout min_restart_condition_l2_layout;
    private LinearLayout min_restart_condition_l3_layout;
    private LinearLayout min_overshoot_tolerance_l1_layout;
    private LinearLayout min_overshoot_tolerance_l2_layout;
    private LinearLayout min_overshoot_tolerance_l3_layout;

    private LinearLayout max_restart_condition_l1_line;
    private LinearLayout max_overshoot_tolerance_l1_title;
    private LinearLayout min_restart_condition_l1_line;
    private LinearLayout min_overshoot_tolerance_l1_title;

    private LinearLayout max_restart_condition_l2_line;
    private LinearLayout max_overshoot_tolerance_l2_title;
    private LinearLayout min_restart_condition_l2_line;
    private LinearLayout min_overshoot_tolerance_l2_title;

    private LinearLayout max_restart_condition_l3_line;
    private LinearLayout max_overshoot_tolerance_l3_title;
    private LinearLayout min_restart_condition_l3_line;
    private LinearLayout min_overshoot_tolerance_l3_title;

    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l2_2_layout;
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;

    private Button pressure_limit_l1_1_button;
    private Button pressure_limit_l1_2_button;
    private Button pressure_limit_l2_1_button;
    private Button pressure_limit_l2_2_button;
    private Button pressure_limit_l3_1_button;
    private Button pressure_limit_l3_2_button;

    private LinearLayout pressure_input_source_layout;

    private CheckBox pressure_input_source_1;
    private CheckBox pressure_input_source_2;
    private CheckBox pressure_input_source_combine;
    private ImageView help_pressure_input_source_1;
    private ImageView help_pressure_input_source_2;
    private ImageView help_pressure_input_source_combine;

    //
    // Level control
    //
    // Control pump by level
    private CheckBox level_checkbox;
    private CheckBox inversion_flow_checkbox;
    private CheckBox min_flow_threshold_checkbox;
    private CheckBox max_flow_threshold_checkbox;

    private LinearLayout min_flow_threshold_value_layout;
    private LinearLayout max_flow_threshold_value_layout;

    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;
    /**
     * One delay field per level, with no matching button.
     */
    private EditText level_control_delay_l1_value;
    private EditText level_control_delay_l2_value;
    private EditText level_control_delay_l3_value;

    private EditText flow_set_point_value;
    private EditText flow_Kp_value;
    private EditText min_flow_threshold_value;
    private EditText max_flow_threshold_value;

    private EditText level_limit_l1_1_value;
    private EditText level_limit_l1_2_value;
    private EditText level_limit_l2_1_value;
    private EditText level_limit_l2_2_value;
    private EditText level_limit_l3_1_value;
    private EditText level_limit_l3_2_value;

    private TextView level_limit_l1_1_unit;
    private TextView level_limit_l1_2_unit;
    private TextView level_limit_l2_1_unit;
    private TextView level_limit_l2_2_unit;
    private TextView level_limit_l3_1_unit;
    private TextView level_limit_l3_2_unit;

    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l2_2_layout;
    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l3_2_layout;

    /**
     * Each level L1 to L3 has two limits, _1 and _2. Each limit is a Button paired with an
     * EditText that holds its value.
     */
    private Button level_limit_l1_1_button;
    private Button level_limit_l1_2_button;
    private Button level_limit_l2_1_button;
    private Button level_limit_l2_2_button;
    private Button level_limit_l3_1_button;
    private Button level_limit_l3_2_button;

    private LinearLayout level_input_source_layout;

    /**
     * Input source choices for level control: source 1, source 2, or both combined.
     */
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;

    private EditText max_restart_condition_flow_value;
    private EditText max_overshoot_tolerance_flow_value;
    private EditText min_restart_condition_flow_value;
    private EditText min_overshoot_tolerance_flow_value;

    private LinearLayout max_restart_condition_flow_layout;
    private LinearLayout max_overshoot_tolerance_flow_layout;
    private LinearLayout min_restart_condition_flow_layout;
    private LinearLayout min_overshoot_tolerance_flow_layout;

    private LinearLayout max_restart_condition_flow_line;
    private LinearLayout max_overshoot_tolerance_flow_title;
    private LinearLayout min_restart_condition_flow_line;
    private LinearLayout min_overshoot_tolerance_flow_title;

    // Water Meter
    private CheckBox water_meter_checkbox;
    private EditText set_amount_value;
    private CheckBox water_amount_checkbox;
    private CheckBox constant_flow_checkbox;
    private LinearLayout constant_flow_layout;
    private EditText irrLimitEt;
    private EditText staticHeadEditText;

    // Binary Output
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox sun_switch_stop_pump_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;
    private CheckBox power_pack_activate_checkbox;

    private LinearLayout sun_switch_stop_pump_layout;
    private LinearLayout amount_layout;
    private LinearLayout power_pack_activate_layout;

    private LinearLayout binary_output_overview;
    private ImageView binary_output_line;
    private ImageView binary_output_arrow;
    private EditText dummyText;

    /**
     * Replaced with originalExtras when the connection is lost, before the controls are reloaded.
     */
    private Bundle extras;

    private Button rttimer_on_value; //Real time timer

    /**
     * May be null. showHelp checks for null before reading the controller name from it.
     */
    private PumpDatabase pumpDatabase;

    private Output output;
    // Control variables
    /**
     * These counters start at 0 on every new instance, so nothing carries over from an earlier
     * instance of the screen.
     */
    private int pressureMsg = 0;
    /**
     * 1 when the feature has no usable sensor, otherwise 0. Each value is passed to the matching
     * help click handler.
     */
    private int levelMsg = 0;
    private int waterMeterMsg = 0;

    /**
     * Both bundles start empty rather than null, so they can be read safely before anything has
     * been copied into them.
     */
    Bundle originalExtras = new Bundle();
    Bundle originalDeviceSettings = new Bundle();

    private Button saveButton;

    /**
     * This stays null until something assigns it, so any read that can happen earlier must allow
     * for null.
     */
    private String[] combinationSource = null;
    /**
     * Stored in the same fields as Global.source ordinals and compared against them, so it must
     * differ from the INPUT_1, INPUT_2 and NO_SOURCE ordinals.
     *
     * Source number of the selected sensor combination, one of 3, 4 or 5.
     */
    private int combinationSourceType = 3;    // combination number for the source
    /**
     * These are blank finals, so the language requires every constructor to assign them exactly
     * once. After that they cannot change for the life of the instance.
     */
    private final double maxPressureInput;
    private final double maxLevelInput;

    /**
     * This is false until it is assigned, because Java booleans default to false.
     */
    private boolean isUsUnit;

    private AlertDialog.Builder builderUpdate;

    private CheckBox constant_pressure_l1_checkbox;
    private CheckBox constant_pressure_l2_checkbox;
    private CheckBox constant_pressure_l3_checkbox; //constant pressure
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;
    private TextView ActIrr1Text;
    // Layouts and views
    private LinearLayout Act_Irr_1_value_layout;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;

    /**
     * Current settings of the device. checkFeatureList reads its sensor flags, so this must be set
     * before that method runs.
     *
     * Read and written by every listener below, so it must be assigned before
     * initiatePressureControlLayout_l1 runs.
     */
    private DeviceSettings deviceSettings;

	//Boolean values for the binary output menu items
    /**
     * All four flags start false and keep that value until something sets them.
     *
     * These four flags mirror the binary output boxes. checkBinaryOutputSettings() reads them, so
     * each must be updated before that call.
     *
     * Mirror the bits of the binary output settings mask as read in loadBinaryOutputSettings.
     */
    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputTankFull;

    /**
     * This counter is static, so all instances in the process share it and it keeps counting
     * across recreations of the activity. Because it is atomic, calls from different threads never
     * get the same number.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /*Constant Control Settings Section*/
    //----------------------------------------------------------------------------------------
    private ImageView help_constant_flow_control;
    /*Water Amount Section*/
    //----------------------------------------------------------------------------------------
    private ImageView help_daily_amount_control;
    private ImageView help_level_input_source_1;
    private ImageView help_level_input_source_2;
    private ImageView help_level_input_source_combine;
    /**
     * This field has no access modifier, so any class in the same package can read or replace it.
     */
    AlertDialog wlms25AlertDialog;
    /**
     * The four validity flags start false, so every limit counts as invalid until something sets
     * its flag to true.
     */
    private boolean isWlms25level11LimitValid;
    private boolean isWlms25level12LimitValid;
    private boolean isWlms25level21LimitValid;
    private boolean isWlms25level22LimitValid;

    // Listeners and receivers
    CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener pressureControlTypeOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener controlPumpByPressureOnCheckedChangeListener;
    /**
     * These listener fields are read when they are attached. Each must be assigned before
     * initiatePressureControlLayout_l1 runs, or that view gets a null listener.
     */
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener;
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener;
    /**
     * Blank final: every constructor must assign this click listener. It then stays the same
     * object for the life of the activity.
     *
     * Being final, this must be assigned in an initializer or constructor. Both limit buttons
     * share it.
     */
    private final View.OnClickListener pressureLimitClickListener;
    View.OnFocusChangeListener setPointValueOnFocusChangeListener;
    View.OnFocusChangeListener stopValueOnFocusChangeListener;
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener;
    CompoundButton.OnCheckedChangeListener controlPumpByLevelOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener;
    /**
     * Both listeners are shared by the matching limit field of every block. They must be assigned
     * before the initiate methods run, because setOnFocusChangeListener with null leaves a field
     * without a listener.
     */
    View.OnFocusChangeListener levelLimit1OnFocusChangeListener;
    View.OnFocusChangeListener levelLimit2OnFocusChangeListener;
    /**
     * One listener serves all six limit buttons. Their layout ids are replaced with generated
     * ones, so it cannot tell them apart by R.id.level_limit1_button or R.id.level_limit2_button.
     */
    private final View.OnClickListener levelLimitClickListener;
    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener;
    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener;
    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener;
    View.OnFocusChangeListener irrOnFocusChangeListener;
    private final View.OnClickListener binaryOutputClickListener;
    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener sunswitchOption1OnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener powerPackOnCheckedChangeListener;
    private final View.OnClickListener saveClickListener;
    private final View.OnClickListener cancelOnClickListener;
    /**
     * Because these receivers are final, the instance passed to registerReceiver is always the one
     * available for unregisterReceiver. Android needs that same reference to unregister a
     * receiver.
     */
    private final BroadcastReceiver connectStateReceiver;
    private final View.OnClickListener rtRunClickListener;
    /**
     * This is also final, so the registered instance and the unregistered instance can never drift
     * apart.
     */
    private final BroadcastReceiver actualDataReceiver;
    CompoundButton.OnCheckedChangeListener constantSettingsOptionOnCheckedChangeListener;
    View.OnFocusChangeListener StaticHeadOnFocusChangeListener;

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
                            max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == max_pressure_threshold_l2_value.getId()) {
                            max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == max_pressure_threshold_l3_value.getId()) {
                            max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        } else if (viewId == max_flow_threshold_value.getId()) {
                            max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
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
                try {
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
                } catch (NumberFormatException e) {
                    ((EditText) v).setText("" + deviceSettings.getPidKpValue());
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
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
                            deviceSettings.setPressureControl1Source(combinationSourceType);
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
                        // The dialog callback then stores the chosen type as well.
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
                                    } else {
                                        isWlms25level21LimitValid = true;
                                    }
                                } else {
                                    if (Double.parseDouble(level_limit_l2_1_value.getText().toString()) < 1.64) {
                                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message2);
                                        isWlms25level21LimitValid = false;
                                    } else {
                                        isWlms25level21LimitValid = true;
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
                                    } else {
                                        isWlms25level22LimitValid = true;
                                    }
                                } else {
                                    if (Double.parseDouble(level_limit_l2_2_value.getText().toString()) < 2.62) {
                                        onLevelLimitL11ValueError(R.string.wlms_25_min_dialog_error_message4);
                                        isWlms25level22LimitValid = false;
                                    } else {
                                        isWlms25level22LimitValid = true;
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
                                level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            } catch (NumberFormatException e) {
                                level_limit_l1_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl1Value2(0d);
                            }
                        } else if (viewId == level_limit_l3_1_button.getId() || viewId == level_limit_l3_2_button.getId()) {
                            try {
                                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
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
                                level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            } catch (NumberFormatException e) {
                                level_limit_l1_2_value.setText("0.0");
                                deviceSettings.setPressureInputControl1Value2(0d);
                            }
                        } else if (viewId == level_limit_l3_1_button.getId() || viewId == level_limit_l3_2_button.getId()) {
                            try {
                                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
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
                                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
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
                                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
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

                try {
                    deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
                } catch (NumberFormatException e) {
                    set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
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

    // ################## ON CREATE ##################//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_pump_features_ps2);
        extras = getIntent().getExtras();
        if (extras == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }

        // Copy the incoming extras so that later writes to extras, such as onlineStatus in
        // setOnlineStatus, leave this snapshot unchanged.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        if (deviceSettings.getDeviceSettingBundle() == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // Start from an empty bundle, so if the settings bundle cannot be read, the snapshot stays
        // empty instead of null.
        originalDeviceSettings = new Bundle();
        try {
            originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());
        } catch (NullPointerException e) {
            Log.w(TAG, "setOnlineStatus:NullPointerException ", e);
        }
        //observe online status changes
        IntentFilter filter = new IntentFilter();
        filter.addAction("onlineStatus");
        ContextCompat.registerReceiver(this, connectStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // region ### HEADER #######

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // Output and isUsUnit read the same preference, so both use the same unit system for this
        // screen.
        output = new Output(sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false), true);

        isUsUnit = sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false);

        TextView pump_name_title = findViewById(R.id.title_tv);
        TextView pump_name_sub_title = findViewById(R.id.title_add_tv);
        pump_name_title.setText(deviceSettings.getPumpName());

        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            // Subtitle reads "<controller> <type>-<pump>". It stays blank when no profile matches
            // the pump number.
            pump_name_sub_title.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            pump_name_sub_title.setText("");
        }

        // endregion ### HEADER #######

        // region ### SET UP DESIGN ###
        dummyText = findViewById(R.id.dummytext);

        // Sensor combination texts:
        combinationSource = new String[]{getString(R.string.feature_help_hint21), getString(R.string.feature_help_hint22), getString(R.string.feature_help_hint23)};

        pressure_checkbox = findViewById(R.id.pressure_checkbox);
        pressure_input_source_layout = findViewById(R.id.pressure_source_layout);
        pressure_input_source_1 = findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = findViewById(R.id.help_pressure_input_source_1);
        pressure_input_source_2 = findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = findViewById(R.id.help_pressure_input_source_2);
        pressure_input_source_combine = findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = findViewById(R.id.help_pressure_input_source_combine);
        level_checkbox = findViewById(R.id.level_checkbox);
        level_input_source_layout = findViewById(R.id.level_source_layout);
        level_input_source_1 = findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = findViewById(R.id.help_level_input_source_1);
        level_input_source_2 = findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = findViewById(R.id.help_level_input_source_2);
        level_input_source_combine = findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = findViewById(R.id.help_level_input_source_combine);
        water_meter_checkbox = findViewById(R.id.water_meter_checkbox);
        binary_output_overview = findViewById(R.id.binary_output_overview);

        LinearLayout binary_output_arrow_layout = findViewById(R.id.binary_output_arrow_layout);
        binary_output_arrow_layout.setOnClickListener(binaryOutputClickListener);
        binary_output_arrow = findViewById(R.id.binary_output_arrow);

        pump_speed_activate_checkbox = findViewById(R.id.pump_speed_activate_checkbox);
        sun_switch_activate_checkbox = findViewById(R.id.sun_switch_activate_checkbox);
        sun_switch_stop_pump_checkbox = findViewById(R.id.sun_switch_stop_pump_checkbox);
        power_pack_activate_checkbox = findViewById(R.id.power_pack_activate_checkbox);
        source_low_activate_checkbox = findViewById(R.id.source_low_activate_checkbox);
        tank_full_activate_checkbox = findViewById(R.id.tank_full_activate_checkbox);
        binary_output_line = findViewById(R.id.binary_output_line);
        power_pack_activate_layout = findViewById(R.id.power_pack_activate_layout);
        sun_switch_stop_pump_layout = findViewById(R.id.sun_switch_stop_pump_layout);
        irrLimitEt = findViewById(R.id.irr_limit_et);
        ActIrr1Text = findViewById(R.id.Act_Irr_1_value);
        IrrLimitLabelLine1 = findViewById(R.id.IrrLimitLabelLine1);
        Act_Irr_1_value_layout = findViewById(R.id.Act_Irr_1_value_layout);
        IrrLimitLabelLine2 = findViewById(R.id.IrrLimitLabelLine2);
        IrrLimitValueLine1 = findViewById(R.id.IrrLimitValueLine1);

        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveClickListener);
        // Save starts enabled. setOnlineStatus below may disable it again, so it must run after
        // this call.
        BaseUtils.enableButton(this, saveButton);

        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);
        builderUpdate = new AlertDialog.Builder(this);
        // A missing "onlineStatus" extra reads as false, which leaves Save disabled.
        setOnlineStatus(extras.getBoolean("onlineStatus"));
        //observe actual data updates
        IntentFilter ActualDataFilter = new IntentFilter();
        ActualDataFilter.addAction("actualData");
        ContextCompat.registerReceiver(this, actualDataReceiver, ActualDataFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


        // endregion ### SET UP DESIGN ###

        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();
        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();

        initiateWaterMeterLayout();

        loadControls();
        // Runs after loadControls, so it sees the controls already filled from the device
        // settings.
        checkFeatureList();

    }

    /**
     * Copies the current device settings into the views, one feature group at a time.
     */
    private void loadControls() {
        loadControlByPressure();
        loadControlByWlm();
        loadControlWaterMeter();
        loadBinaryOutputSettings();
    }

    /**
     * The state is written back into extras so the latest value is kept for the rest of this
     * screen. Save is enabled only when the pump is online and no app update is required.
     */
    private void setOnlineStatus(boolean onlineStatus) {
        extras.putBoolean("onlineStatus", onlineStatus);
        if (onlineStatus) {
            // block saving while an app update is required
            if ((int) deviceSettings.getInternalAppVersionCounter() > 1 && extras.getInt("pump_is_demo_pump", 0) != 3) {
                BaseUtils.showUpdateAvailableDialog(builderUpdate, this, false);
                BaseUtils.disableButton(this, saveButton);
            } else {
                BaseUtils.enableButton(this, saveButton);
            }
        } else {
            BaseUtils.disableButton(this, saveButton);
        }
    }

@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is used as an ordinal of connectionCode, so only values inside that enum's
        // range can arrive here. Any other value throws ArrayIndexOutOfBoundsException.
        Global.connectionCode codeValue = Global.connectionCode.values()[requestCode];
        switch (codeValue) {
            case UNKNOWN_SOURCE_APP_INSTALLER_ACTIVATED: {
                // If installs from unknown sources are still not allowed, ask again. Otherwise go
                // straight to the update dialog.
                if (!BaseUtils.isInstallUnknownSourceEnabled(this)) {
                    BaseUtils.requireUnknownInstaller(builderUpdate, this);
                } else {
                    AppUpdate.getInstance().showUpdateDialog(this);
                }
                break;
            }
        }

    }

    //region DeviceSetting => Activity (Pump active, pump overview,...)

    private void loadControlByPressure() {
        boolean display1 = false;
        boolean display2 = false;
        boolean display3 = false;
        // true when at least one pressure input is usable
        boolean displayAny = false;
        if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isSpeedPoti1Flag()) {
            display1 = true;
            displayAny = true;
        }
        pressure_input_source_1.setClickable(display1);
        if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2() && !deviceSettings.isSpeedPoti2Flag()) {
            display2 = true;
            displayAny = true;
        }
        pressure_input_source_2.setClickable(display2);
        // The combined source needs both inputs. For example, input 1 usable and input 2 used for
        // water level leaves the combination unusable.
        if (display1 && display2) display3 = true;
        else display3 = false;
        pressure_input_source_combine.setClickable(display3);
        pressure_checkbox.setClickable(displayAny);
        boolean checked = false;

        if (displayAny && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // The stored source is an ordinal of Global.source. An out-of-range value is
                // caught below and logged, and leaves control 1 unchecked.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                    case INPUT_1:
                        if (display1) {
                            checked = true;
                            pressure_input_source_1.setChecked(true);
                            pressure_l1_on_off_checkbox.setChecked(true);
                            pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                            constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Control 1 on input 2 shows nothing here. Input 2 is driven only by the
                    // control 2 flag below.
                    case INPUT_2:
                        break;
                    // All three combination modes use the third row. combinationSourceType keeps
                    // the exact mode so the label can name it.
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        if (display1 && display2) {
                            checked = true;
                            pressure_input_source_combine.setChecked(true);
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            pressure_l3_on_off_checkbox.setChecked(true);
                            pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                            constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                android.util.Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        // Control 2 is always bound to input 2, so only its own flag and usability are checked.
        if (display2 && deviceSettings.isPressureInputControl2Flag()) {
            pressure_input_source_2.setChecked(true);
            pressure_l2_on_off_checkbox.setChecked(true);
            pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
            constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
            checked = true;
        }

        // Constant pressure can select an input even when on/off control is not active. The
        // input's usability is not checked here, because the blocks below clear any input that is
        // not usable.
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {

            try {


                switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                    case INPUT_1:

                        pressure_input_source_1.setChecked(true);
                        pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l1_checkbox.setChecked(true);
                        constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                        break;


                    case INPUT_2:

                        pressure_input_source_2.setChecked(true);
                        pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l2_checkbox.setChecked(true);
                        constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                        break;


                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:

                        pressure_input_source_combine.setChecked(true);
                        combinationSourceType = deviceSettings.getConstantValueSource();
                        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                        pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l3_checkbox.setChecked(true);
                        constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }


            } catch (ArrayIndexOutOfBoundsException e) {
                android.util.Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            // Set even when the source ordinal was out of range, so the pressure section still
            // opens in constant pressure mode.
            checked = true;
        }

        // Each input's listener is attached only after its checked state has been restored, so the
        // setChecked calls above do not fire it. An input that is not usable is unchecked and
        // reset, and any restored setting on it is dropped.
        if (display1) {
            pressure_input_source_1.setEnabled(true);
            pressure_input_source_1.setTextColor(Color.BLACK); //enable
            help_pressure_input_source_1.setVisibility(View.GONE);
            pressure_input_source_1.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_1.setEnabled(false);
            pressure_input_source_1.setChecked(false);
            resetPressureControl(pressure_input_source_1.getId());
            pressure_input_source_1.setTextColor(Color.GRAY); //disable
            help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }
        if (display2) {
            pressure_input_source_2.setEnabled(true);
            pressure_input_source_2.setTextColor(Color.BLACK); //enable
            help_pressure_input_source_2.setVisibility(View.GONE);
            pressure_input_source_2.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_2.setEnabled(false);
            pressure_input_source_2.setChecked(false);
            resetPressureControl(pressure_input_source_2.getId());
            pressure_input_source_2.setTextColor(Color.GRAY); //disable
            help_pressure_input_source_2.setVisibility(View.VISIBLE);
        }
        if (display3) {
            pressure_input_source_combine.setEnabled(true);
            pressure_input_source_combine.setTextColor(Color.BLACK); //enable
            help_pressure_input_source_combine.setVisibility(View.GONE);
            pressure_input_source_combine.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_combine.setEnabled(false);
            pressure_input_source_combine.setChecked(false);
            resetPressureControl(pressure_input_source_combine.getId());
            pressure_input_source_combine.setTextColor(Color.GRAY); //disable
            help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }
        // pressureMsg is 1 only when no input is usable. If inputs are usable but none is active,
        // the previous value is kept.
        if (checked) {
            pressure_checkbox.setEnabled(true);
            pressure_checkbox.setTextColor(Color.BLACK); //enable
            pressure_checkbox.setChecked(true);
            pressure_input_source_layout.setVisibility(View.VISIBLE);
            pressureMsg = 0;
        } else {
            pressure_checkbox.setChecked(false);
            pressure_input_source_layout.setVisibility(View.GONE);
            if (!displayAny) {
                pressure_checkbox.setEnabled(false);
                pressureMsg = 1;
                pressure_checkbox.setTextColor(Color.GRAY); //disable
            }
        }
        // Attached last, so restoring the checkbox state above does not trigger the handler.
        pressure_checkbox.setOnCheckedChangeListener(controlPumpByPressureOnCheckedChangeListener);
    }
    //endregion

    /**
     * Handles a checkbox being checked. It dispatches on the view id, so all checkbox fields must
     * be bound before this is called.
     */
    private void selectPressureControlFunctions(int viewID){
        if (viewID == pressure_l1_on_off_checkbox.getId()){
            //Limit 1
            deviceSettings.setPressureInputControl1Flag(true);    //pressure control input 1 is now active
            // The ordinal is what gets stored, so reordering Global.source changes the values
            // written to the device.
            deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());  //source of pressure control input 1 is input 1
            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);

            // Limit and constant pressure on the same source exclude each other, so turning on
            // limit 1 drops constant pressure when it sits on input 1.
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()){
                constant_pressure_l1_checkbox.setChecked(false); //deselect the constant pressure control feature if input 1 is already selected
                constant_pressure_control_l1_layout.setVisibility(View.GONE);
            }
        } else if (viewID == constant_pressure_l1_checkbox.getId()){
            // A constant flow setting blocks constant pressure. The box is unchecked again and the
            // method returns without changing DeviceSettings.
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()){
                BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l1_checkbox.setChecked(false);
                return;
            } else {
                //constant val source = sensor 1 + Constant pressure = input 1
                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                // All three sources write the same setting value; only the constant value source
                // tells input 1, input 2 and the combination apart.
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                //Disable the other constant pressure features
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);
                //disable pressure control 1 if constant pressure 1 is enabled (can only have one)
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()){
                    pressure_l1_on_off_checkbox.setChecked(false);
                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                }
            }
        } else if (viewID == pressure_l2_on_off_checkbox.getId()){
            //Limit 2
            deviceSettings.setPressureInputControl2Flag(true);
            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);

            // Same exclusion for input 2.
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()){
                constant_pressure_l2_checkbox.setChecked(false); //deselect the constant pressure control feature if input 2 is already selected
                constant_pressure_control_l2_layout.setVisibility(View.GONE);
            }
        } else if (viewID == constant_pressure_l2_checkbox.getId()){
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()){
                BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l2_checkbox.setChecked(false);
                return;
            } else {
                //constant val source = sensor 2 + Constant pressure = input 2
                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                //Disable the other constant pressure features
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);
                //disable pressure control 2 if constant pressure 2 is enabled (can only have one)
                pressure_l2_on_off_checkbox.setChecked(false);
                pressure_limit_l2_1_layout.setVisibility(View.GONE);
                pressure_limit_l2_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l2_layout.setVisibility(View.GONE);
            }
        }  else if (viewID == pressure_l3_on_off_checkbox.getId()){
            //Limit 1 + Limit 2
            deviceSettings.setPressureInputControl1Flag(true);
            deviceSettings.setPressureControl1Source(combinationSourceType);
            // The label shows which inputs are combined; resetPressureControl restores the plain
            // label.
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
            pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);

            // Same exclusion for the combination.
            if (deviceSettings.getConstantValueSource() == combinationSourceType){
                constant_pressure_l3_checkbox.setChecked(false); //deselect the constant pressure control feature if the combination is already selected
                constant_pressure_control_l3_layout.setVisibility(View.GONE);
            }
        } else if (viewID == constant_pressure_l3_checkbox.getId()){
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()){
                BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l3_checkbox.setChecked(false);
                return;
            } else {
                //constant val source = combination + Constant pressure
                deviceSettings.setConstantValueSource(combinationSourceType);
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                //Disable the other constant pressure features
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l2_checkbox.setChecked(false);
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                //disable pressure control 1+2 if constant pressure 1+2 is enabled (can only have one)
                if (deviceSettings.getPressureControl1Source() == combinationSourceType){
                    pressure_l3_on_off_checkbox.setChecked(false);
                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Handles a checkbox being unchecked. Layouts are hidden unconditionally; DeviceSettings is
     * only changed where the current source matches.
     */
    private void deselectPressureControlFunctions(int viewID){
        if (viewID == pressure_l1_on_off_checkbox.getId()){
            //Limit 1
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()){
                // Input 1 is only released when neither sensor 1 flag is set; otherwise source and
                // flag stay as they are. The limit 1 layouts are hidden either way.
                if (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag()) { //if no sensor selected
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
            }
            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);
        } else if (viewID == constant_pressure_l1_checkbox.getId()){
            // The constant-pressure assignment is reset only when it belongs to input 1 and is a
            // pressure setting; a constant pressure on another source stays. Clearing the evo
            // settings also drops the sub-options shown for the other two sources.
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal() && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()){
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);
                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
            }
            // The input 1 sub-options are cleared whenever constant pressure 1 is unchecked, even
            // if the model was not reset above.
            inversion_pressure_l1_checkbox.setChecked(false);
            max_pressure_threshold_l1_checkbox.setChecked(false);
            min_pressure_threshold_l1_checkbox.setChecked(false);
            constant_pressure_control_l1_layout.setVisibility(View.GONE);
        } else if (viewID == pressure_l2_on_off_checkbox.getId()){
            if (!deviceSettings.isPressureWLMFlag2() && !deviceSettings.isAbsoluteLevelSensor2Flag()){ //no sensor selected
                deviceSettings.setPressureInputControl2Flag(false);
            }
            pressure_limit_l2_1_layout.setVisibility(View.GONE);
            pressure_limit_l2_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l2_layout.setVisibility(View.GONE);
        } else if (viewID == constant_pressure_l2_checkbox.getId()){
            // Same rule as for input 1: only a constant pressure assigned to input 2 is reset.
            if (deviceSettings.getConstantValueSource() ==  Global.source.INPUT_2.ordinal() && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()){
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l1_checkbox.setChecked(false);
                max_pressure_threshold_l1_checkbox.setChecked(false);
                min_pressure_threshold_l1_checkbox.setChecked(false);
                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
            }
            inversion_pressure_l2_checkbox.setChecked(false);
            max_pressure_threshold_l2_checkbox.setChecked(false);
            min_pressure_threshold_l2_checkbox.setChecked(false);
            constant_pressure_control_l2_layout.setVisibility(View.GONE);
        } else if (viewID == pressure_l3_on_off_checkbox.getId()){
            if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
                // The combination covers both inputs, so it is only released when none of the four
                // sensor flags is set, and then both control flags are cleared.
                if (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag() && !deviceSettings.isPressureWLMFlag2() && !deviceSettings.isAbsoluteLevelSensor2Flag()) { //if no sensor selected
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                    deviceSettings.setPressureInputControl2Flag(false);
                }
            }
            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l3_layout.setVisibility(View.GONE);
        } else if (viewID == constant_pressure_l3_checkbox.getId()){
            // Same rule as for input 1: only a constant pressure assigned to the combination is
            // reset.
            if (deviceSettings.getConstantValueSource() == combinationSourceType && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()){
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l1_checkbox.setChecked(false);
                max_pressure_threshold_l1_checkbox.setChecked(false);
                min_pressure_threshold_l1_checkbox.setChecked(false);
                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);
            }
            inversion_pressure_l3_checkbox.setChecked(false);
            max_pressure_threshold_l3_checkbox.setChecked(false);
            min_pressure_threshold_l3_checkbox.setChecked(false);
            constant_pressure_control_l3_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides and unchecks everything that belongs to one input source, then drops constant pressure
     * if it used that source.
     */
    private void resetPressureControl(int viewID){
        // For an id outside the three cases, source stays 0 and the final check still compares it
        // with the constant value source.
        int source = 0;

        switch (viewID){
            case R.id.pressure_input_source_1:
                source = Global.source.INPUT_1.ordinal();
                pressure_input_source_1.setChecked(false);
                pressure_l1_on_off_checkbox.setChecked(false);
                pressure_l1_on_off_checkbox.setVisibility(View.GONE);
                pressure_limit_l1_1_layout.setVisibility(View.GONE);
                pressure_limit_l1_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l1_layout.setVisibility(View.GONE);
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l1_checkbox.setVisibility(View.GONE);
                constant_pressure_control_l1_layout.setVisibility(View.GONE);
                // Same release rule as unchecking limit 1: source and flag stay while a sensor 1
                // flag is set.
                if (deviceSettings.getPressureControl1Source()  == Global.source.INPUT_1.ordinal()){
                    if (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag()) { //if no sensor selected
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                    }
                }
                inversion_pressure_l1_checkbox.setChecked(false);
                max_pressure_threshold_l1_checkbox.setChecked(false);
                min_pressure_threshold_l1_checkbox.setChecked(false);
                break;
            case R.id.pressure_input_source_2:
                source = Global.source.INPUT_2.ordinal();
                pressure_input_source_2.setChecked(false);
                pressure_l2_on_off_checkbox.setChecked(false);
                pressure_l2_on_off_checkbox.setVisibility(View.GONE);
                pressure_limit_l2_1_layout.setVisibility(View.GONE);
                pressure_limit_l2_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l2_layout.setVisibility(View.GONE);
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_l2_checkbox.setVisibility(View.GONE);
                constant_pressure_control_l2_layout.setVisibility(View.GONE);
                // Control 2 has no source field, so only the flag is cleared, and only when no
                // sensor 2 flag is set.
                if (!deviceSettings.isPressureWLMFlag2() && !deviceSettings.isAbsoluteLevelSensor2Flag()){ //if sensor 2 not selected
                    deviceSettings.setPressureInputControl2Flag(false);
                }
                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);
                break;
            case R.id.pressure_input_source_combine:
                // Example: removing the combination sets source to 3, so a constant pressure whose
                // source is 3 is cleared below.
                source = combinationSourceType;
                pressure_input_source_combine.setChecked(false);
                // Restores the plain label without the appended combination text.
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
                pressure_l3_on_off_checkbox.setChecked(false);
                pressure_l3_on_off_checkbox.setVisibility(View.GONE);
                pressure_limit_l3_1_layout.setVisibility(View.GONE);
                pressure_limit_l3_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l3_layout.setVisibility(View.GONE);
                constant_pressure_l3_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setVisibility(View.GONE);
                constant_pressure_control_l3_layout.setVisibility(View.GONE);
                if (deviceSettings.getPressureControl1Source() == combinationSourceType){
                    if (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isAbsoluteLevelSensor1Flag() && !deviceSettings.isPressureWLMFlag2() && !deviceSettings.isAbsoluteLevelSensor2Flag()) { //if no sensor selected
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureInputControl2Flag(false);
                    }
                }
                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
                break;
        }
        // Deselect constant pressure
        if (deviceSettings.getConstantValueSource() == source && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()){
            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
        }
    }

    /**
     * Checks the controls by wlm to check witch control is available and witch can´t
     */
    private void loadControlByWlm(){
        // Each input counts as available when it has a pressure WLM or an absolute level sensor.
        // The combination needs both inputs, and the level checkbox needs at least one.
        boolean inputSource1Clickable = false;
        boolean inputSource2Clickable = false;

        boolean inputSourceCombinationClickable = false;
        boolean controlLevel = false;
        boolean changeSettings = false;
        //INPUT 1
        if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
            inputSource1Clickable = true;
            controlLevel = true;
        }
        level_input_source_1.setClickable(inputSource1Clickable);

        //INPUT 2
        if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
            inputSource2Clickable = true;
            controlLevel = true;
        }
        level_input_source_2.setClickable(inputSource2Clickable);

        //INPUT COMBINATION
        if (inputSource1Clickable && inputSource2Clickable) {
            inputSourceCombinationClickable = true;
            controlLevel = true;
        }
        level_input_source_combine.setClickable(inputSourceCombinationClickable);

        level_checkbox.setClickable(controlLevel);
        if (controlLevel) {
            if (deviceSettings.isPressureInputControl1Flag()) {
                try {
                    // Indexing values() with the stored number and taking ordinal() gives back the
                    // same number. The point is the bounds check: a negative or too-large source
                    // throws, is caught below, and leaves every level source unchecked.
                    int currentSource = Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal();
                    switch (currentSource) {
                        // input 1
                        case 1:
                            if(inputSource1Clickable) {
                                level_input_source_1.setChecked(true);
                                level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                                level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                                level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                                changeSettings = true;
                            }
                            break;
                        // combinations of both inputs
                        case 3:
                        case 4:
                        case 5:
                            if(inputSource1Clickable && inputSource2Clickable) {
                                level_input_source_combine.setChecked(true);
                                // Remembered so resetLevelControl can tell whether the device
                                // still uses this same combination before clearing it. It stays 3
                                // until a combination source 3, 4 or 5 is read.
                                combinationSourceType = deviceSettings.getPressureControl1Source();
                                level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                                level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                                level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                                changeSettings = true;
                            }
                            break;
                        default:
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
            // Input 2 is driven by its own control flag, not by the control 1 source, so it can be
            // checked alongside input 1.
            if (deviceSettings.isPressureInputControl2Flag() && inputSource2Clickable) {
                level_input_source_2.setChecked(true);
                level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                changeSettings = true;
            }
        }

        if(inputSource1Clickable)
        {
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            // Listeners are attached only after the setChecked calls above. On first load,
            // restoring the stored state therefore does not fire them. Disabled sources get no
            // listener at all.
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        }
        else
        {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }

        if(inputSource2Clickable)
        {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        }
        else
        {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }

        if(inputSourceCombinationClickable)
        {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        }
        else
        {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);

        }

        if (changeSettings) {
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            levelMsg = 0;
            // levelMsg is handed to showHelp by OnLevelHelpClick. It is 0 here, and 1 only when no
            // level sensor exists at all.
            level_checkbox.setChecked(true);
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            // Sensors exist but no control is active, so the box stays enabled and unchecked.
            level_checkbox.setChecked(false);
            level_input_source_layout.setVisibility(View.GONE);
            if (!controlLevel) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                levelMsg = 1;
            }
        }
        // Attached last, for the same reason as the source listeners: the setChecked above must
        // not trigger it.
        level_checkbox.setOnCheckedChangeListener(controlPumpByLevelOnCheckedChangeListener);
    }

    /**
     * Disable level Control func.
     */
    private void resetLevelControl(int pressedId) {

        // Always hides the rows of the pressed source. Device settings are cleared only if the
        // device is still using that source and its sensor is present.
        switch (pressedId) {
            case R.id.level_input_source_1:
                level_input_source_1.setChecked(false);
                level_limit_l1_1_layout.setVisibility(View.GONE);
                level_limit_l1_2_layout.setVisibility(View.GONE);
                level_control_delay_l1_layout.setVisibility(View.GONE);
                // reset old source settings
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() &&
                        (deviceSettings.isPressureWLMFlag() ||
                                deviceSettings.isAbsoluteLevelSensor1Flag())) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
            case R.id.level_input_source_2:
                level_input_source_2.setChecked(false);
                level_limit_l2_1_layout.setVisibility(View.GONE);
                level_limit_l2_2_layout.setVisibility(View.GONE);
                level_control_delay_l2_layout.setVisibility(View.GONE);
                // Only the control 2 flag is cleared. The control 1 source is left alone, because
                // it may belong to input 1 or a combination.
                if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                    deviceSettings.setPressureInputControl2Flag(false);
                }
                break;
            case R.id.level_input_source_combine:
                level_input_source_combine.setChecked(false);
                level_input_source_combine.setText(getString(R.string.feature_sensor_combination));
                level_limit_l3_1_layout.setVisibility(View.GONE);
                level_limit_l3_2_layout.setVisibility(View.GONE);
                level_control_delay_l3_layout.setVisibility(View.GONE);
                // reset old source settings
                if(deviceSettings.getPressureControl1Source() == combinationSourceType
                    && (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag())
                    && (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag())) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                    deviceSettings.setPressureInputControl2Flag(false);
                }
                break;
        }
    }

private void onLevelLimitL11ValueError(int message) {
        // Keeps dialogs from stacking when the error is raised again while one is showing.
        if (wlms25AlertDialog != null) {
            if (wlms25AlertDialog.isShowing()) {
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wlms_25_min_dialog_error_title);
        builder.setMessage(message);
        // Not cancelable, so it can only be closed with OK, which just dismisses it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, (dialog, id) -> {

        });
        wlms25AlertDialog = builder.create();
        wlms25AlertDialog.show();
    }

    /**
     * Checks which water meter controls are available and active
     */
    private void loadControlWaterMeter() {
        boolean changeSettings = false;
        boolean controlWaterMeter = false;

        controlWaterMeter = deviceSettings.isFlowMeterFlag();
        water_meter_checkbox.setClickable(controlWaterMeter);

        // Amount control counts as active for settings 1 and 2 only.
        if (deviceSettings.getAmountControlSetting() == 1 ||
                deviceSettings.getAmountControlSetting() == 2) {
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setChecked(true);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            amount_layout.setVisibility(View.VISIBLE);
            changeSettings = true;
        }
        // Constant flow counts only when both the setting and the binary flow source match.
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            constant_flow_checkbox.setChecked(true);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            constant_flow_layout.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
            changeSettings = true;
        }
        if (changeSettings) {
            water_meter_checkbox.setEnabled(true);
            water_meter_checkbox.setTextColor(Color.BLACK);
            waterMeterMsg = 0;
            water_meter_checkbox.setChecked(true);
            // Amount control
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            // Constant flow
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
        } else {
            // Without an active amount or constant flow control, the box is unchecked. It is
            // greyed out only when there is no flow meter at all.
            water_meter_checkbox.setChecked(false);
            // Amount control
            help_daily_amount_control.setVisibility(View.GONE);
            water_amount_checkbox.setVisibility(View.GONE);
            // Constant flow
            constant_flow_checkbox.setVisibility(View.GONE);
            help_constant_flow_control.setVisibility(View.GONE);
            if (!controlWaterMeter) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);
    }

private void loadBinaryOutputSettings() {
        // Binary output settings is a bit mask: 1 pump speed, 2 sun switch, 4 source low, 8 tank
        // full. For example, 5 checks pump speed and source low. The section is expanded when any
        // bit is set or the sun switch setting is 2.
        if (deviceSettings.getBinaryOutputSettings() != 0 || deviceSettings.getSunswitchSettings() == 2) {
            binary_output_overview.setVisibility(View.VISIBLE);
            binary_output_arrow.setImageResource(R.drawable.expand_less);
        } else {
            binary_output_overview.setVisibility(View.GONE);
            binary_output_arrow.setImageResource(R.drawable.expand_more);
        }
        if ((deviceSettings.getBinaryOutputSettings() & 1) != 0) {
            pump_speed_activate_checkbox.setChecked(true);
            binaryOutputPumpSpeed = true;
        } else {
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;
        }
        if ((deviceSettings.getBinaryOutputSettings() & 2) != 0) {
            sun_switch_activate_checkbox.setChecked(true);
            sun_switch_stop_pump_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;
        } else {
            if (deviceSettings.getSunswitchSettings() != 2) {
                sun_switch_activate_checkbox.setChecked(false);
            }
            sun_switch_stop_pump_checkbox.setChecked(false);
            binaryOutputSunSwitch = false;
        }
        if ((deviceSettings.getBinaryOutputSettings() & 4) != 0) {
            source_low_activate_checkbox.setChecked(true);
            binaryOutputSourceLow = true;
        } else {
            source_low_activate_checkbox.setChecked(false);
            binaryOutputSourceLow = false;
        }
        if ((deviceSettings.getBinaryOutputSettings() & 8) != 0) {
            tank_full_activate_checkbox.setChecked(true);
            binaryOutputTankFull = true;
        } else {
            tank_full_activate_checkbox.setChecked(false);
            binaryOutputTankFull = false;
        }
        // Setting 2 turns on the power pack box and shows the irradiance limit rows.
        if (deviceSettings.getSunswitchSettings() == 2) {
            sun_switch_activate_checkbox.setChecked(true);
            power_pack_activate_checkbox.setChecked(true);
            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            Act_Irr_1_value_layout.setVisibility(View.VISIBLE);
            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
            IrrLimitValueLine1.setVisibility(View.VISIBLE);
        } else {
            power_pack_activate_checkbox.setChecked(false);
            IrrLimitLabelLine1.setVisibility(View.GONE);
            Act_Irr_1_value_layout.setVisibility(View.GONE);
            IrrLimitLabelLine2.setVisibility(View.GONE);
            IrrLimitValueLine1.setVisibility(View.GONE);
        }
        // Sunswitch special settings
        if (sun_switch_activate_checkbox.isChecked()) {
            sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);
            // Check if the controller is a special PS2-4000 Energy
            boolean isPS2_4000Energy = Extensions.isPsTwo4000Energy(pumpDatabase);
            Log.i(TAG, "loadBinaryOutputSettings: isPS2_4000Energy: " + isPS2_4000Energy);

            // Show power pack activation for:
            // PS2-1800, PS2-600 or the special PS2-4000 Energy
            if (pumpDatabase != null) {
                if (pumpDatabase.getPumpController().contains("PS2-1800") || pumpDatabase.getPumpController().contains("PS2-600") || isPS2_4000Energy) {
                    power_pack_activate_layout.setVisibility(View.VISIBLE);
                } else {
                    power_pack_activate_layout.setVisibility(View.GONE);
                }
            } else {
                power_pack_activate_layout.setVisibility(View.GONE);
            }
        }
        irrLimitEt.setText (output.outputString (deviceSettings.getSunswitchLimitValue1(),
                Output.ValueType.NONE, true, false));
        irrLimitEt.setOnFocusChangeListener(irrOnFocusChangeListener);
        // All listeners are set after the setChecked calls above, so loading does not trigger
        // them.
        binary_output_arrow.setOnClickListener(binaryOutputClickListener);
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
        sun_switch_stop_pump_checkbox.setOnCheckedChangeListener(sunswitchOption1OnCheckedChangeListener);
        power_pack_activate_checkbox.setOnCheckedChangeListener(powerPackOnCheckedChangeListener);
        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }

private void saveSystem() {
        // Moves focus off any edit field so its focus-change listener, such as
        // irrOnFocusChangeListener, runs before the result is built.
        dummyText.requestFocus();
        deviceSettings.setCurrentSwitchOffResetTrigger(false);
        deviceSettings.setInternalAppVersionCounter(1.0);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Catching it keeps finish() reachable.
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Exception: " + ex.getMessage(), ex);
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        // The CHANGE_SETTINGS ordinal is used as the result code, with extras as the returned
        // data.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), returnIntent);
        finish();
    }

    /**
     * No setResult here, so the caller receives the default canceled result.
     */
    private void cancelSystem() {
        new DeviceSettings(originalDeviceSettings);
        try {
            // Same unregister guard as in saveSystem.
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Exception: " + ex.getMessage(), ex);
        }
        finish();
    }

    /*--------------------------------------------------------------------------------------------*/
    /* Help click listener                                                                        */
    /*--------------------------------------------------------------------------------------------*/
    public void OnPressureHelpClick(View view) {
        // The first argument picks the help group: 0 pressure, 1 level, 2 water meter, 3 binary
        // output. The last argument is the group's message flag.
        showHelp(0, view.getId(), pressureMsg);
    }

public void OnLevelHelpClick(View view) {
        showHelp(1, view.getId(), levelMsg);
    }

public void OnWaterMeterHelpClick(View view) {
        showHelp(2, view.getId(), waterMeterMsg);
    }

public void OnBinaryOutputHelpClick(View view) {
        // Binary output has no message flag, so it always passes 0.
        showHelp(3, view.getId(), 0);
    }

    /**
     * Builds and shows a help dialog. "area" picks the group: 0 pressure, 1 level, 2 flow, 3
     * binary output. "id" is the view id of the help icon that was tapped. "variant" == 1 picks
     * the alternate text for the *_control entries.
     */
    private void showHelp(int area, int id, int variant) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPS2.this);

        // Areas 1, 2 and 3 set a group title before their inner switch. A case overrides that
        // title only where it calls setTitle itself.
        switch (area) {
            case 0: // pressure help
                switch (id) {
                    case R.id.help_pressure_on_off:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint5);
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

                    case R.id.help_min_pressure_threshold_control:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint13));
                        break;

                    case R.id.help_min_pressure_overshoot_tolerance:
                    case R.id.help_max_pressure_overshoot_tolerance:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint14));
                        break;


                    case R.id.help_max_pressure_threshold_control:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint12));
                        break;

                    case R.id.help_pressure_control:
                        // Variant 1 changes both the title and the message, not only the message.
                        if (variant != 1) {
                            builder.setTitle(R.string.help_wlm_title4);
                            builder.setMessage(R.string.feature_help_hint1);
                        } else {
                            builder.setTitle(R.string.help_wlm_title1);
                            builder.setMessage(R.string.help_wlm_msg4);
                        }
                        break;

                    case R.id.help_pressure_adjustment_speed:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint10));
                        break;

                    case R.id.help_pressure_inversion:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint11));
                        break;

                    case R.id.help_constant_pressure:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint6);
                        break;

                    case R.id.help_constant_stop_pressure:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint7);
                        break;


                    default:
                        builder.setTitle("TODO");
                        builder.setMessage("TODO");
                        break;

                }
                break; // end: 0

            case 1: // level help
                // Set first so that every level case without its own setTitle keeps this title.
                builder.setTitle(R.string.feature_help_hint8);
                switch (id) {
                    // Only this level case replaces the group title.
                    case R.id.help_level_on_off:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint5);
                        break;

                    case R.id.help_level_input_source_1:
                        builder.setMessage(R.string.feature_help_hint11);
                        break;

                    case R.id.help_level_input_source_2:
                        builder.setMessage(R.string.feature_help_hint12);
                        break;

                    case R.id.help_level_input_source_combine:
                        builder.setMessage(R.string.feature_help_hint4);
                        break;

                    case R.id.help_level_control:
                        if (variant != 1) {
                            builder.setMessage(R.string.feature_help_hint9);
                        } else {
                            builder.setMessage(R.string.feature_help_hint10);
                        }
                        break;
                    // The default case also replaces the group title set above.
                    default:
                        builder.setTitle("TODO");
                        builder.setMessage("TODO");
                        break;
                }
                break;

            case 2: // flow help
                builder.setTitle(R.string.feature_help_hint13);
                switch (id) {
                    case R.id.help_static_head_iv:
                        builder.setMessage(getString(R.string.static_head_info));
                        break;

                    case R.id.help_flow_inversion:
                        builder.setMessage(getString(R.string.feature_hint16));
                        break;

                    case R.id.help_water_meter_control:
                        if (variant != 1) {
                            builder.setMessage(R.string.feature_help_hint14);
                        } else {
                            builder.setMessage(R.string.feature_help_hint15);
                        }
                        break;

                    case R.id.help_flow_adjustment_speed:
                        builder.setMessage(getString(R.string.feature_hint15));
                        break;

                    case R.id.help_daily_amount_control:
                        builder.setMessage(R.string.feature_help_hint16);
                        break;

                    case R.id.help_max_flow_threshold_control:
                        builder.setMessage(getString(R.string.feature_hint17));
                        break;

                    case R.id.help_min_flow_threshold_control:
                        builder.setMessage(getString(R.string.feature_hint18));
                        break;

                    case R.id.help_max_flow_overshoot_tolerance:
                    case R.id.help_min_flow_overshoot_tolerance:
                        builder.setMessage(getString(R.string.feature_hint19));
                        break;

                    case R.id.help_constant_flow_control:
                        builder.setMessage(R.string.feature_help_hint17);
                        break;

                    case R.id.help_constant_stop_flow_control:
                        builder.setMessage(R.string.feature_help_hint18);
                        break;

                    default:
                        builder.setTitle("TODO");
                        builder.setMessage("TODO");
                        break;
                }
                break; // end: 2

            case 3: // binary
                builder.setTitle(R.string.feature_binary_output_title);
                switch (id) {
                    case R.id.help_source_low_activate:
                        builder.setMessage(R.string.feature_help_hint28);
                        break;

                    case R.id.help_tank_full_activate:
                        builder.setMessage(R.string.feature_help_hint29);
                        break;

                    case R.id.help_power_pack_activate:
                        builder.setMessage(getString(R.string.feature_hint6));
                        break;


                    case R.id.help_pump_speed_activate:
                        builder.setMessage(R.string.feature_help_hint26);
                        break;

                    case R.id.help_sun_switch_option1:
                        builder.setMessage(getString(R.string.feature_hint5));
                        break;


                    case R.id.help_sun_switch_activate:
                        // Without a database, the dialog shows only hint (1).
                        if (pumpDatabase != null) {
                            boolean isPs2_4000Energy = Extensions.isPsTwo4000Energy(pumpDatabase);
                            Log.i(TAG, "showHelp, help_sun_switch_activate: isPS2_4000Energy: " + isPs2_4000Energy);

                            // Plain substring match on the controller name. Any name containing
                            // "PS2-1800" or "PS2-600", or an energy model reported by Extensions,
                            // also gets hint (2).
                            if (pumpDatabase.getPumpController().contains("PS2-1800")
                                    || pumpDatabase.getPumpController().contains("PS2-600")
                                    || isPs2_4000Energy) {

                                builder.setMessage("(1)\t" + getString(R.string.feature_hint3) + "\n\n" +
                                        "(2)\t" + getString(R.string.feature_hint4) + "\n");

                            } else {
                                builder.setMessage("(1)\t" + getString(R.string.feature_hint3));
                            }
                        } else {
                            builder.setMessage("(1)\t" + getString(R.string.feature_hint3));

                        }
                        break;


                    // Unlike the other groups, an unknown binary id keeps the group title and
                    // shows only "-".
                    default:
                        builder.setMessage("-");
                }
                break; // end: 3


            default:
                builder.setTitle("TODO");
                builder.setMessage("TODO");
                break;
        } // end switch top

        // The dialog is dismissed by tapping outside it, by the back key, or by OK.
        builder.setCancelable(true);
        // The listener is empty because clicking an AlertDialog button already dismisses the
        // dialog.
        builder.setPositiveButton(R.string.button_ok,
                (dialog, id1) -> {
                });
        AlertDialog helpDialog = builder.create();

        // The dialog is shown through DialogHelper rather than calling helpDialog.show() directly.
        DialogHelper.showDialogWithCheck(NewPumpFeaturesPS2.this, helpDialog);
    }

    /**
     * Hide the keyboard neatly.
     */
    private void hideKeyBoard() {
        InputMethodManager inputManager;
        // Uses the decor view's window token, so the keyboard is hidden whichever view holds
        // focus. Flag 0 means no special hide conditions.
        inputManager = (InputMethodManager) NewPumpFeaturesPS2.this.getSystemService(NewPumpFeaturesPS2.this.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(connectStateReceiver);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Exception: " + ex.getMessage(), ex);
        }
        try {
            unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Exception: " + ex.getMessage(), ex);
        }
        super.onDestroy();
    }

    /*
     * Cancel the setting operation.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called. Back therefore only does what cancelSystem does.
        NewPumpFeaturesPS2.this.cancelSystem();
    }

    /**
     * Level control depends on a pressure sensor input. Its controls become usable when either
     * sensor 1 or sensor 2 is flagged.
     */
    private void checkFeatureList() {
        // This method never makes the controls unclickable. With neither flag set, they keep
        // whatever state they already had.
        if (deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()) {
            level_checkbox.setClickable(true);
            this.level_input_source_1.setClickable(true);
            this.level_input_source_2.setClickable(true);
            this.level_input_source_combine.setClickable(true);

            // Buttons go through BaseUtils.enableButton, while value fields only get
            // setClickable(true).
            BaseUtils.enableButton(NewPumpFeaturesPS2.this, this.level_limit_l1_1_button);
            BaseUtils.enableButton(NewPumpFeaturesPS2.this, this.level_limit_l1_2_button);
            this.level_limit_l1_1_value.setClickable(true);
            this.level_limit_l1_2_value.setClickable(true);
            BaseUtils.enableButton(NewPumpFeaturesPS2.this, this.level_limit_l2_1_button);
            BaseUtils.enableButton(NewPumpFeaturesPS2.this, this.level_limit_l2_2_button);
            this.level_limit_l2_1_value.setClickable(true);
            this.level_limit_l2_2_value.setClickable(true);
            BaseUtils.enableButton(NewPumpFeaturesPS2.this, this.level_limit_l3_1_button);
            BaseUtils.enableButton(NewPumpFeaturesPS2.this, this.level_limit_l3_2_button);
            this.level_limit_l3_1_value.setClickable(true);
            this.level_limit_l3_2_value.setClickable(true);
            // The delay fields have no button, so only their clickability is set.
            this.level_control_delay_l1_value.setClickable(true);
            this.level_control_delay_l2_value.setClickable(true);
            this.level_control_delay_l3_value.setClickable(true);
        }
    }

    /**
     * Spinner listener for the min restart condition. The selected position is stored unchanged as
     * the setting, so the adapter's item order must match the setting codes. Position 0 shows the
     * value row; any other position hides it.
     *
	 * Position 0 shows the condition layout, and any other position hides it. All four min
	 * listeners write the same min restart setting, so the last selection made wins.
     */
    public class min_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMinRestartSettings(pos);
            if (pos == 0) {
                min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l1_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Same as the min listener, but for the max restart condition and its value row.
     *
	 * Same pattern as the min listeners, applied to the shared max restart setting.
     */
    public class max_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMaxRestartSettings(pos);
            if (pos == 0) {
                max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l1_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Binds the children of the two included layouts, pressure_switch_control_1 and
     * constant_pressure_1. It fills them from deviceSettings and attaches listeners. Each child is
     * looked up by its layout id before that id is replaced, so a lookup by R.id on these includes
     * no longer finds a child once it has been renumbered.
     */
    private void initiatePressureControlLayout_l1(){
        View pressure_switch_control_l1 = findViewById(R.id.pressure_switch_control_1);
        pressure_l1_on_off_checkbox = pressure_switch_control_l1.findViewById(R.id.pressure_on_off_checkbox);
        // The included layout's ids are swapped for generated ones. Android keys saved view state
        // by id, so ids repeated elsewhere in the hierarchy would let one view's restored state
        // overwrite another's.
        pressure_l1_on_off_checkbox.setId(generateViewId());
        pressure_limit_l1_1_layout = pressure_switch_control_l1.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l1_1_layout.setId(generateViewId());
        pressure_limit_l1_2_layout = pressure_switch_control_l1.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l1_2_layout.setId(generateViewId());
        pressure_limit_l1_1_button = pressure_switch_control_l1.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(NewPumpFeaturesPS2.this, pressure_limit_l1_1_button);
        pressure_limit_l1_2_button = pressure_switch_control_l1.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(NewPumpFeaturesPS2.this, pressure_limit_l1_2_button);
        pressure_limit_l1_1_value = pressure_switch_control_l1.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l1_1_value.setId(generateViewId());
        pressure_limit_l1_2_value = pressure_switch_control_l1.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l1_2_value.setId(generateViewId());
        pressure_limit_l1_1_unit = pressure_switch_control_l1.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l1_1_unit.setId(generateViewId());
        pressure_limit_l1_2_unit = pressure_switch_control_l1.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l1_2_unit.setId(generateViewId());


        pressure_l1_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        //PressureLimit1
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l1_1_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_1_value.invalidate();
        pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        //PressureLimit2
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_2_value.invalidate();
        pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        //check Buttons
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(
                                        deviceSettings.getPressureInputControl1Value1() -
                                                Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl1Value1())
                                        , 0.0), 655.35)
                                , Output.ValueType.PRESSURE_PRECISE, true));
                // The field is rewritten so the text matches the adjusted stored value.
                pressure_limit_l1_2_value.setText(
                        output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            // With the flag clear, the roles swap and limit 2 must not be below limit 1. Limit 2
            // is raised to limit 1 plus max(0.5, 20% of limit 1), capped at 655.35. For example,
            // 2.0 gives 2.5 and 600 gives 655.35.
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(
                                        deviceSettings.getPressureInputControl1Value1() +
                                                Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl1Value1())
                                        , 0.0), 655.35)
                                , Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(
                        output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l1_layout = pressure_switch_control_l1.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l1_layout.setId(generateViewId());
        pressure_control_delay_l1_value = pressure_switch_control_l1.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l1_value.setId(generateViewId());
        // The delay is shown clamped to 0..255, but the stored value is left alone until the field
        // loses focus.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l1_value.setText("255");
        } else {
            pressure_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l1_value.invalidate();
        // On losing focus, an empty field becomes 0. Dots are stripped before parsing, so "1.2" is
        // stored as 12. Anything above 255 is stored and shown as 255.
        pressure_control_delay_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            // user leaves the EditText
            if (!hasFocus) {
                if (pressure_control_delay_l1_value.getText().length() <= 0) {
                    pressure_control_delay_l1_value.setText("0");
                }
                int controlDelay = (int) Double.parseDouble(pressure_control_delay_l1_value.getText().toString().replace(".", ""));
                if (controlDelay > 255) {
                    pressure_control_delay_l1_value.setText("255");
                    // The local value is clamped as well, so the stored delay equals the text
                    // shown.
                    controlDelay = 255;
                }
                deviceSettings.setPressureControl1Delay(controlDelay);
            }
        });

        View constant_pressure_control_l1 = findViewById(R.id.constant_pressure_1);

        constant_pressure_l1_checkbox = constant_pressure_control_l1.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l1_checkbox.setId(generateViewId());

        constant_pressure_control_l1_layout = constant_pressure_control_l1.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l1_layout.setId(generateViewId());

        pressure_set_point_l1_value = constant_pressure_control_l1.findViewById(R.id.set_point_value);
        pressure_set_point_l1_value.setId(generateViewId());
        TextView pressure_set_point_l1_unit = constant_pressure_control_l1.findViewById(R.id.set_point_unit);
        pressure_set_point_l1_unit.setId(generateViewId());

        TextView pressure_kp_value_l1_label = constant_pressure_control_l1.findViewById(R.id.kp_label);
        pressure_kp_value_l1_label.setId(generateViewId());
        pressure_Kp_value_l1 = constant_pressure_control_l1.findViewById(R.id.Kp_value);
        pressure_Kp_value_l1.setId(generateViewId());

        inversion_pressure_l1_checkbox = constant_pressure_control_l1.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l1_checkbox.setId(generateViewId());


        //stop value checkbox
        max_pressure_threshold_l1_checkbox = constant_pressure_control_l1.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l1_checkbox.setId(generateViewId());
        max_pressure_threshold_l1_value_layout = constant_pressure_control_l1.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l1_value_layout.setId(generateViewId());
        max_pressure_threshold_l1_value = constant_pressure_control_l1.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l1_value.setId(generateViewId());
        TextView max_pressure_threshold_l1_unit =constant_pressure_control_l1.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_threshold_l1_unit.setId(generateViewId());

        max_overshoot_tolerance_l1_layout = constant_pressure_control_l1.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l1_layout.setId(generateViewId());
        max_overshoot_tolerance_l1_title = constant_pressure_control_l1.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l1_title.setId(generateViewId());
        max_overshoot_tolerance_l1_value = constant_pressure_control_l1.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l1_value.setId(generateViewId());

        max_restart_condition_l1_line = constant_pressure_control_l1.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l1_line.setId(generateViewId());
        Spinner maxRestartL1Spinner = constant_pressure_control_l1.findViewById(R.id.max_restart_condition_spinner);
        maxRestartL1Spinner.setId(generateViewId());
        max_restart_condition_l1_layout = constant_pressure_control_l1.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l1_layout.setId(generateViewId());
        max_restart_condition_l1_value = constant_pressure_control_l1.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l1_value.setId(generateViewId());

        // The listener is attached before the state is set, so a programmatic check also reaches
        // constantSettingsOptionOnCheckedChangeListener.
        inversion_pressure_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x04 of the evo settings marks inversion. It counts only when the constant value
        // setting is CONSTANT_PRESSURE_EVO_1 and the source is INPUT_1. The box is only ever
        // checked here, never cleared.
        if (((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04) && (deviceSettings.getConstantValueSetting() ==
                Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_1.ordinal())) {
            inversion_pressure_l1_checkbox.setChecked(true);
        }

        max_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x02 marks the max threshold, under the same setting and source conditions.
        // CompoundButton notifies its listener only when the state actually changes.
        max_pressure_threshold_l1_checkbox.setChecked((((deviceSettings.getConstantEvoSettings() & 0x02) == 0x02) && (deviceSettings.getConstantValueSetting() ==
                Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() ==
                Global.source.INPUT_1.ordinal())));

        if (deviceSettings.getConstantMaxAcceptTime() < 0) {
            max_overshoot_tolerance_l1_value.setText("0");
        } else if (deviceSettings.getConstantMaxAcceptTime() > 255) {
            max_overshoot_tolerance_l1_value.setText("255");
        } else {
            max_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }
        max_overshoot_tolerance_l1_value.invalidate();
        // When the value exceeds 255, the text is rewritten and parsed again, so the stored accept
        // time equals the displayed one.
        max_overshoot_tolerance_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            // user leaves the EditText
            if (!hasFocus) {
                if (max_overshoot_tolerance_l1_value.getText().length() <= 0) {
                    max_overshoot_tolerance_l1_value.setText("0");
                }
                int maxAcceptTime = Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString());
                if (maxAcceptTime > 255) {
                    max_overshoot_tolerance_l1_value.setText("255");
                }
                deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString()));
            }
        });

        if (deviceSettings.getConstantMaxRestartValue() < 0) {
            max_restart_condition_l1_value.setText("0");
        } else if (deviceSettings.getConstantMaxRestartValue() > 255) {
            max_restart_condition_l1_value.setText("255");
        } else {
            max_restart_condition_l1_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }
        max_restart_condition_l1_value.invalidate();
        // An empty restart value falls back to 1, not 0 as for the accept times. The value shown
        // on load can still be 0.
        max_restart_condition_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            // user leaves the EditText
            if (!hasFocus) {
                if (max_restart_condition_l1_value.getText().length() <= 0) {
                    max_restart_condition_l1_value.setText("1");
                }
                int maxRestartValue = Integer.parseInt(max_restart_condition_l1_value.getText().toString());
                if (maxRestartValue > 255) {
                    max_restart_condition_l1_value.setText("255");
                }
                deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l1_value.getText().toString()));
            }
        });

        min_pressure_threshold_l1_checkbox = constant_pressure_control_l1.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l1_checkbox.setId(generateViewId());
        min_pressure_threshold_l1_value_layout = constant_pressure_control_l1.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l1_value_layout.setId(generateViewId());
        min_pressure_threshold_l1_value = constant_pressure_control_l1.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l1_value.setId(generateViewId());
        TextView min_pressure_threshold_l1_unit =constant_pressure_control_l1.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_l1_unit.setId(generateViewId());

        min_overshoot_tolerance_l1_layout = constant_pressure_control_l1.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l1_layout.setId(generateViewId());
        min_overshoot_tolerance_l1_title = constant_pressure_control_l1.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l1_title.setId(generateViewId());
        min_overshoot_tolerance_l1_value = constant_pressure_control_l1.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l1_value.setId(generateViewId());

        min_restart_condition_l1_line = constant_pressure_control_l1.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l1_line.setId(generateViewId());
        Spinner minRestartL1Spinner = constant_pressure_control_l1.findViewById(R.id.min_restart_condition_spinner);
        minRestartL1Spinner.setId(generateViewId());
        min_restart_condition_l1_layout = constant_pressure_control_l1.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l1_layout.setId(generateViewId());
        min_restart_condition_l1_value = constant_pressure_control_l1.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l1_value.setId(generateViewId());

        min_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x01 marks the min threshold. The negated OR form is equivalent to the AND form used
        // for bits 0x02 and 0x04.
        min_pressure_threshold_l1_checkbox.setChecked(!(((deviceSettings.getConstantEvoSettings() & 0x01) != 0x01) || (deviceSettings.getConstantValueSetting() !=
                Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) || (deviceSettings.getConstantValueSource() !=
                Global.source.INPUT_1.ordinal())));

        if (deviceSettings.getConstantMinAcceptTime() < 0) {
            min_overshoot_tolerance_l1_value.setText("0");
        } else if (deviceSettings.getConstantMinAcceptTime() > 255) {
            min_overshoot_tolerance_l1_value.setText("255");
        } else {
            min_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }
        min_overshoot_tolerance_l1_value.invalidate();
        min_overshoot_tolerance_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            // user leaves the EditText
            if (!hasFocus) {
                if (min_overshoot_tolerance_l1_value.getText().length() <= 0) {
                    min_overshoot_tolerance_l1_value.setText("0");
                }
                // Same rule as the max accept time: an empty field is 0, and values over 255 are
                // rewritten before storing.
                int minAcceptTime = Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString());
                if (minAcceptTime > 255) {
                    min_overshoot_tolerance_l1_value.setText("255");
                }
                deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString()));
            }
        });

        if (deviceSettings.getConstantMinRestartValue() < 0) {
            min_restart_condition_l1_value.setText("0");
        } else if (deviceSettings.getConstantMinRestartValue() > 255) {
            min_restart_condition_l1_value.setText("255");
        } else {
            min_restart_condition_l1_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }
        min_restart_condition_l1_value.invalidate();
        min_restart_condition_l1_value.setOnFocusChangeListener((v, hasFocus) -> {
            // user leaves the EditText
            if (!hasFocus) {
                if (min_restart_condition_l1_value.getText().length() <= 0) {
                    min_restart_condition_l1_value.setText("1");
                }
                // Same rule as the max restart value: an empty field is 1, and values over 255 are
                // rewritten before storing.
                int minRestartValue = Integer.parseInt(min_restart_condition_l1_value.getText().toString());
                if (minRestartValue > 255) {
                    min_restart_condition_l1_value.setText("255");
                }
                deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l1_value.getText().toString()));
            }
        });

        // Shares the listener with the pressure switch checkbox. Its checked state is not set
        // here.
        constant_pressure_l1_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // Each spinner gets its own adapter from a separate getArrayAdapter() call.
        maxRestartL1Spinner.setAdapter(getArrayAdapter());
        minRestartL1Spinner.setAdapter(getArrayAdapter());

        // Listeners are attached before the selection is set. The listener then handles the
        // initial selection, toggling the restart value row and writing the position back into
        // deviceSettings.
        maxRestartL1Spinner.setOnItemSelectedListener(new max_restart_l1OnItemSelectedListener());
        minRestartL1Spinner.setOnItemSelectedListener(new min_restart_l1OnItemSelectedListener());

        // The stored restart setting is used directly as the spinner position, so it must lie
        // within the adapter's range.
        maxRestartL1Spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        minRestartL1Spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        //set point value
        if (deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l1_value.setText("0.0");
        } else {
            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l1_value.invalidate();
        pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        //stop value
        if (deviceSettings.getConstantMaxStopValue() < 0) {
            max_pressure_threshold_l1_value.setText("0.0");
        } else {
            max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        max_pressure_threshold_l1_value.invalidate();
        max_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_pressure_threshold_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0) {
            min_pressure_threshold_l1_value.setText("0.0");
        } else {
            min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        min_pressure_threshold_l1_value.invalidate();
        min_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_pressure_threshold_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Kp is shown as stored, with no range check or default.
        pressure_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }

    /**
     * Stores the chosen restart mode for the maximum threshold. Position 0 is the only mode that
     * shows the restart value row. Every selection writes to deviceSettings, including the
     * spinner's initial report.
     */
    public class max_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
            deviceSettings.setConstantMaxRestartSettings(position);
            if (position == 0) {
                max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l2_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Mirror of the maximum listener for the minimum threshold's restart mode and value row.
     */
    public class min_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
            deviceSettings.setConstantMinRestartSettings(position);
            if (position == 0) {
                min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l2_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    // Builds the pressure switch and constant pressure views for pressure input 2 and binds them to the device settings.
    private void initiatePressureControlLayout_l2() {
        // Preconditions: output, deviceSettings and the listener fields must be assigned before
        // this runs, and the content view must contain pressure_switch_control_2 and
        // constant_pressure_2. Each listener field is read when it is registered, so assigning it
        // afterwards leaves these views with the earlier value.
        View pressure_control_l2_view = findViewById(R.id.pressure_switch_control_2);
        pressure_l2_on_off_checkbox = pressure_control_l2_view.findViewById(R.id.pressure_on_off_checkbox);
        // Each view is first found by its layout id under pressure_control_l2_view and only then
        // given a generated id. After setId the R.id lookup no longer finds it, so any new lookup
        // must come before the rename. The fresh ids keep this copy distinct from other inflations
        // of the same included layout.
        pressure_l2_on_off_checkbox.setId(generateViewId());
        pressure_limit_l2_1_layout = pressure_control_l2_view.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(generateViewId());
        pressure_limit_l2_2_layout = pressure_control_l2_view.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(generateViewId());
        pressure_limit_l2_1_button = pressure_control_l2_view.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = pressure_control_l2_view.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = pressure_control_l2_view.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(generateViewId());
        pressure_limit_l2_2_value = pressure_control_l2_view.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(generateViewId());
        pressure_limit_l2_1_unit = pressure_control_l2_view.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(generateViewId());
        pressure_limit_l2_2_unit = pressure_control_l2_view.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(generateViewId());

        pressure_l2_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // A negative stored limit shows a default (655.35 here, 1.5 for limit 2) only in the
        // field; deviceSettings is not changed. The ordering check below compares the stored
        // values, not these shown defaults.
        if (deviceSettings.getPressureInputControl2Value1() < 0) {
            pressure_limit_l2_1_value.setText(output.outputString(655.35,
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_1_value.invalidate();
        pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        // The last two flags are reversed compared with the value calls, so the result fills the
        // unit label; the 0.0 only fills the value argument.
        pressure_limit_l2_1_unit.setText(output.outputString(0.0,
                Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getPressureInputControl2Value2() < 0) {
            pressure_limit_l2_2_value.setText(output.outputString(1.5,
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                            Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_2_value.invalidate();
        pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l2_2_unit.setText(output.outputString(0.0,
                Output.ValueType.PRESSURE_PRECISE, false, true));

        // With the switch flag set, limit 1 is the "above" threshold and limit 2 the "below" one,
        // so limit 2 must not exceed limit 1. With the flag clear the roles swap and limit 2 must
        // not be lower. A limit 2 that breaks this is moved away from limit 1 by 20 % of limit 1,
        // at least 0.5, and written back to deviceSettings.
        if (deviceSettings.isPressureSwitchControl2Flag()) {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                // Example: limit 1 = 4.0 gives absDiff = max(0.5, 0.8) = 0.8 and a new limit 2 of
                // 3.2. Limit 1 = 1.0 gives absDiff 0.5 and limit 2 = 0.5.
                double absDiff = Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2);
                double newLimit2 = deviceSettings.getPressureInputControl2Value1() - absDiff;
                // Clamped to 0..655.35, the same ceiling shown as limit 1's default. Example:
                // limit 1 = 0.3 gives 0.3 - 0.5 = -0.2, stored as 0.0.
                newLimit2 = Math.max(newLimit2, 0.0);
                newLimit2 = Math.min(newLimit2, 655.35);
                deviceSettings.setPressureInputControl2Value2(output.convertValue(newLimit2, Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                double absDiff = Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2);
                // Example: limit 1 = 600.0 gives absDiff 120.0 and 720.0, which the clamp below
                // cuts to 655.35.
                double newLimit2 = deviceSettings.getPressureInputControl2Value1() + absDiff;
                newLimit2 = Math.max(newLimit2, 0.0);
                newLimit2 = Math.min(newLimit2, 655.35);
                deviceSettings.setPressureInputControl2Value2(output.convertValue(newLimit2, Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l2_layout = pressure_control_l2_view.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(generateViewId());
        pressure_control_delay_l2_value = pressure_control_l2_view.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(generateViewId());
        // The stored delay is clamped to 0..255 for display only; deviceSettings keeps the
        // out-of-range value until the field loses focus.
        if (deviceSettings.getPressureControl2Delay() < 0) {
            pressure_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl2Delay() > 255) {
            pressure_control_delay_l2_value.setText("255");
        } else {
            pressure_control_delay_l2_value.setText("" + deviceSettings.getPressureControl2Delay());
        }
        pressure_control_delay_l2_value.invalidate();
        pressure_control_delay_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                // Empty text becomes "0" before parsing, since Double.parseDouble throws
                // NumberFormatException on an empty string. Only the upper bound of 255 is applied
                // before storing.
                if (pressure_control_delay_l2_value.getText().length() <= 0) {
                    pressure_control_delay_l2_value.setText("0");
                }
                int val = (int) Double.parseDouble(pressure_control_delay_l2_value.getText().toString());
                if (val > 255) {
                    pressure_control_delay_l2_value.setText("255");
                    val = 255;
                }
                deviceSettings.setPressureControl2Delay(val);
            }
        });

        View constant_pressure_l2_view = findViewById(R.id.constant_pressure_2);
        constant_pressure_l2_checkbox = constant_pressure_l2_view.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l2_checkbox.setId(generateViewId());
        constant_pressure_control_l2_layout = constant_pressure_l2_view.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(generateViewId());
        pressure_set_point_l2_value = constant_pressure_l2_view.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(generateViewId());
        TextView pressure_set_point_l2_unit = constant_pressure_l2_view.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(generateViewId());
        TextView pressure_Kp_label_l2_value = constant_pressure_l2_view.findViewById(R.id.kp_label);
        pressure_Kp_label_l2_value.setId(generateViewId());
        pressure_Kp_value_l2 = constant_pressure_l2_view.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(generateViewId());
        inversion_pressure_l2_checkbox = constant_pressure_l2_view.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l2_checkbox.setId(generateViewId());
        max_pressure_threshold_l2_checkbox = constant_pressure_l2_view.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l2_checkbox.setId(generateViewId());
        max_pressure_threshold_l2_value_layout = constant_pressure_l2_view.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l2_value_layout.setId(generateViewId());
        max_pressure_threshold_l2_value = constant_pressure_l2_view.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l2_value.setId(generateViewId());
        TextView min_pressure_threshold_l2_unit = constant_pressure_l2_view.findViewById(R.id.max_pressure_threshold_unit);
        min_pressure_threshold_l2_unit.setId(generateViewId());
        max_overshoot_tolerance_l2_layout = constant_pressure_l2_view.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l2_layout.setId(generateViewId());
        max_overshoot_tolerance_l2_title = constant_pressure_l2_view.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l2_title.setId(generateViewId());
        max_overshoot_tolerance_l2_value = constant_pressure_l2_view.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l2_value.setId(generateViewId());
        max_restart_condition_l2_line = constant_pressure_l2_view.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l2_line.setId(generateViewId());
        Spinner max_restart_condition_l2_setting = constant_pressure_l2_view.findViewById(R.id.max_restart_condition_spinner);
        max_restart_condition_l2_setting.setId(generateViewId());
        max_restart_condition_l2_layout = constant_pressure_l2_view.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l2_layout.setId(generateViewId());
        max_restart_condition_l2_value = constant_pressure_l2_view.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l2_value.setId(generateViewId());

        // The listener is attached before the initial setChecked, so
        // constantSettingsOptionOnCheckedChangeListener also runs for the loaded state whenever it
        // differs from the layout default.
        inversion_pressure_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // The inversion box is checked only when bit 0x04 is set, the constant value setting is
        // CONSTANT_PRESSURE_EVO_1 and INPUT_2 is the source, so bits set for another source don't
        // show here. It is never unchecked here, so otherwise it keeps its layout default.
        if (((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04) &&
                (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) &&
                (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal())) {
            inversion_pressure_l2_checkbox.setChecked(true);
        }
        max_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Same rule with bit 0x02, but setChecked runs in both cases, so the box is cleared when
        // the condition fails.
        max_pressure_threshold_l2_checkbox.setChecked((((deviceSettings.getConstantEvoSettings() & 0x02) == 0x02) &&
                (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) &&
                (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal())));

        if (deviceSettings.getConstantMaxAcceptTime() < 0) {
            max_overshoot_tolerance_l2_value.setText("0");
        } else if (deviceSettings.getConstantMaxAcceptTime() > 255) {
            max_overshoot_tolerance_l2_value.setText("255");
        } else {
            max_overshoot_tolerance_l2_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }
        max_overshoot_tolerance_l2_value.invalidate();
        max_overshoot_tolerance_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                // Same empty-to-0 rule and 255 ceiling as the delay field.
                if (max_overshoot_tolerance_l2_value.getText().length() <= 0) {
                    max_overshoot_tolerance_l2_value.setText("0");
                }
                int val = Integer.parseInt(max_overshoot_tolerance_l2_value.getText().toString());
                if (val > 255) {
                    max_overshoot_tolerance_l2_value.setText("255");
                    val = 255;
                }
                deviceSettings.setConstantMaxAcceptTime(val);
            }
        });
        if (deviceSettings.getConstantMaxRestartValue() < 0) {
            max_restart_condition_l2_value.setText("0");
        } else if (deviceSettings.getConstantMaxRestartValue() > 255) {
            max_restart_condition_l2_value.setText("255");
        } else {
            max_restart_condition_l2_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }
        max_restart_condition_l2_value.invalidate();
        max_restart_condition_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if (max_restart_condition_l2_value.getText().length() <= 0) {
                    // An emptied restart value becomes 1, not 0 as for the delay and tolerance
                    // fields, even though a negative stored value is displayed as 0.
                    max_restart_condition_l2_value.setText("1");
                }
                int val = Integer.parseInt(max_restart_condition_l2_value.getText().toString());
                if (val > 255) {
                    max_restart_condition_l2_value.setText("255");
                    val = 255;
                }
                deviceSettings.setConstantMaxRestartValue(val);
            }
        });

        min_pressure_threshold_l2_checkbox = constant_pressure_l2_view.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l2_checkbox.setId(generateViewId());
        min_pressure_threshold_l2_value_layout = constant_pressure_l2_view.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l2_value_layout.setId(generateViewId());
        min_pressure_threshold_l2_value = constant_pressure_l2_view.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l2_value.setId(generateViewId());
        TextView max_pressure_threshold_l2_unit = constant_pressure_l2_view.findViewById(R.id.min_pressure_threshold_unit);
        max_pressure_threshold_l2_unit.setId(generateViewId());
        min_overshoot_tolerance_l2_layout = constant_pressure_l2_view.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l2_layout.setId(generateViewId());
        min_overshoot_tolerance_l2_title = constant_pressure_l2_view.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l2_title.setId(generateViewId());
        min_overshoot_tolerance_l2_value = constant_pressure_l2_view.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l2_value.setId(generateViewId());
        min_restart_condition_l2_line = constant_pressure_l2_view.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l2_line.setId(generateViewId());
        Spinner min_restart_condition_l2_setting = constant_pressure_l2_view.findViewById(R.id.min_restart_condition_spinner);
        min_restart_condition_l2_setting.setId(generateViewId());
        min_restart_condition_l2_layout = constant_pressure_l2_view.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l2_layout.setId(generateViewId());
        min_restart_condition_l2_value = constant_pressure_l2_view.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l2_value.setId(generateViewId());

        min_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 0x01 marks the minimum threshold, under the same setting and INPUT_2 source rule as
        // bits 0x02 and 0x04.
        min_pressure_threshold_l2_checkbox.setChecked((((deviceSettings.getConstantEvoSettings() & 0x01) == 0x01) &&
                (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) &&
                (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal())));

        if (deviceSettings.getConstantMinAcceptTime() < 0) {
            min_overshoot_tolerance_l2_value.setText("0");
        } else if (deviceSettings.getConstantMinAcceptTime() > 255) {
            min_overshoot_tolerance_l2_value.setText("255");
        } else {
            min_overshoot_tolerance_l2_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }
        min_overshoot_tolerance_l2_value.invalidate();
        min_overshoot_tolerance_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if (min_overshoot_tolerance_l2_value.getText().length() <= 0) {
                    min_overshoot_tolerance_l2_value.setText("0");
                }
                int val = Integer.parseInt(min_overshoot_tolerance_l2_value.getText().toString());
                if (val > 255) {
                    min_overshoot_tolerance_l2_value.setText("255");
                    val = 255;
                }
                deviceSettings.setConstantMinAcceptTime(val);
            }
        });
        if (deviceSettings.getConstantMinRestartValue() < 0) {
            min_restart_condition_l2_value.setText("0");
        } else if (deviceSettings.getConstantMinRestartValue() > 255) {
            min_restart_condition_l2_value.setText("255");
        } else {
            min_restart_condition_l2_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }
        min_restart_condition_l2_value.invalidate();
        min_restart_condition_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus) {
                if (min_restart_condition_l2_value.getText().length() <= 0) {
                    min_restart_condition_l2_value.setText("1");
                }
                int val = Integer.parseInt(min_restart_condition_l2_value.getText().toString());
                if (val > 255) {
                    min_restart_condition_l2_value.setText("255");
                    val = 255;
                }
                deviceSettings.setConstantMinRestartValue(val);
            }
        });

        constant_pressure_l2_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);
        max_restart_condition_l2_setting.setAdapter(getArrayAdapter());
        min_restart_condition_l2_setting.setAdapter(getArrayAdapter());
        // Listeners are set before setSelection, so the stored restart choice also decides whether
        // the restart value row is visible once the spinner reports it. That report writes the
        // same position back to deviceSettings.
        max_restart_condition_l2_setting.setOnItemSelectedListener(new NewPumpFeaturesPS2.max_restart_l2OnItemSelectedListener());
        min_restart_condition_l2_setting.setOnItemSelectedListener(new NewPumpFeaturesPS2.min_restart_l2OnItemSelectedListener());
        max_restart_condition_l2_setting.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_condition_l2_setting.setSelection(deviceSettings.getConstantMinRestartSettings());
        // A negative set point shows the literal "0.0" without Output formatting; deviceSettings
        // is not changed.
        if (deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l2_value.setText("0.0");
        } else {
            pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(output.outputString(0.0,
                Output.ValueType.PRESSURE_PRECISE, false, true));
        if (deviceSettings.getConstantMaxStopValue() < 0) {
            max_pressure_threshold_l2_value.setText("0.0");
        } else {
            max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        max_pressure_threshold_l2_value.invalidate();
        // The max threshold shares stopValueOnFocusChangeListener with the min threshold field;
        // the listener receives the focused view as its first argument.
        max_pressure_threshold_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        // min_pressure_threshold_l2_unit holds the view found as max_pressure_threshold_unit, so
        // this labels the maximum threshold field.
        min_pressure_threshold_l2_unit.setText(output.outputString(0.0,
                Output.ValueType.PRESSURE_PRECISE, false, true));
        if (deviceSettings.getConstantMinStopValue() < 0) {
            min_pressure_threshold_l2_value.setText("0.0");
        } else {
            min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        min_pressure_threshold_l2_value.invalidate();
        min_pressure_threshold_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        // Likewise, max_pressure_threshold_l2_unit is the view found as
        // min_pressure_threshold_unit, so this labels the minimum threshold field.
        max_pressure_threshold_l2_unit.setText(output.outputString(0.0,
                Output.ValueType.PRESSURE_PRECISE, false, true));

        // Kp is shown as the raw getter value, with no Output formatting and no range clamp.
        pressure_Kp_value_l2.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

    }

    /**
     * Binds the pressure switch and constant pressure sections and fills them from deviceSettings.
     * deviceSettings, output and every listener field must be assigned before this runs; a
     * listener assigned later never reaches these widgets. This can also rewrite the second
     * pressure limit in deviceSettings when the two limits are out of order.
     */
    private void initiatePressureControlLayout_l3()
    {
        View pressure_switch_control_3 = findViewById(R.id.pressure_switch_control_3);
        pressure_l3_on_off_checkbox = pressure_switch_control_3.findViewById(R.id.pressure_on_off_checkbox);
        // Each widget gets a new generated id right after it is found. Every lookup by its layout
        // id must therefore come before that widget's setId. After the id is replaced,
        // findViewById with the layout id no longer returns it.
        pressure_l3_on_off_checkbox.setId(generateViewId());
        pressure_limit_l3_1_layout = pressure_switch_control_3.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l3_1_layout.setId(generateViewId());
        pressure_limit_l3_2_layout = pressure_switch_control_3.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l3_2_layout.setId(generateViewId());
        pressure_limit_l3_1_button = pressure_switch_control_3.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_1_button);
        pressure_limit_l3_2_button = pressure_switch_control_3.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_2_button);
        pressure_limit_l3_1_value = pressure_switch_control_3.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l3_1_value.setId(generateViewId());
        pressure_limit_l3_2_value = pressure_switch_control_3.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l3_2_value.setId(generateViewId());
        pressure_limit_l3_1_unit = pressure_switch_control_3.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l3_1_unit.setId(generateViewId());
        pressure_limit_l3_2_unit = pressure_switch_control_3.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l3_2_unit.setId(generateViewId());

        pressure_l3_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        if (deviceSettings.getPressureInputControl1Value1() < 0)
        {
            // A negative stored limit is shown as 655.35, the same cap used below. deviceSettings
            // keeps the negative value.
            pressure_limit_l3_1_value.setText(output.outputString(655.35, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else
        {
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);

        // The flags are swapped relative to the value fields, so this call fills the unit label.
        pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0)
        {
            // A negative second limit is shown as 1.5. The stored value changes here only if the
            // ordering rule below rewrites it.
            pressure_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else
        {
            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);

        pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.isPressureSwitchControl1Flag())
        {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));

            // The comparison uses the stored values, not the text shown. A negative limit 1 is
            // displayed as 655.35 but compared here as negative.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
            {
                // With limit 1 labelled "above", limit 2 must not exceed it. When it does, limit 2
                // is moved below limit 1 by the larger of 0.5 and 20 % of limit 1. The result is
                // clamped to 0..655.35 and passed through convertValue before storing. Example:
                // limit 1 = 4.0 gives 4.0 - 0.8 = 3.2; limit 1 = 1.0 gives 0.5; limit 1 = 0.3
                // gives -0.2, clamped to 0.0.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl1Value1()), 0.0), 655.35),
                        Output.ValueType.PRESSURE_PRECISE, true));

                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        else
        {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));

            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
            {
                // This mirrors the rule above with limit 1 labelled "below": limit 2 must not be
                // under it. It is moved above limit 1 by the larger of 0.5 and 20 % of limit 1,
                // capped at 655.35. Example: limit 1 = 3.0 gives 3.6; limit 1 = 1.0 gives 1.5;
                // limit 1 = 600.0 gives 720.0, capped to 655.35.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl1Value1()), 0.0), 655.35),
                        Output.ValueType.PRESSURE_PRECISE, true));

                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        // One listener instance serves both limit buttons.
        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

        //Pressure control delay
        pressure_control_delay_l3_layout = pressure_switch_control_3.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());
        pressure_control_delay_l3_value = pressure_switch_control_3.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());

        // The stored delay is shown clamped to 0..255. The clamped text is written back only by
        // the focus listener below.
        if (deviceSettings.getPressureControl1Delay() < 0)
        {
            pressure_control_delay_l3_value.setText("0");
        }
        else if (deviceSettings.getPressureControl1Delay() > 255)
        {
            pressure_control_delay_l3_value.setText("255");
        }
        else
        {
            // Concatenating with "" forces the CharSequence overload of setText. A bare int would
            // resolve to setText(int) and be read as a string resource id.
            pressure_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }

        pressure_control_delay_l3_value.invalidate();
        // Edits reach deviceSettings only when the field loses focus. Empty text becomes "0" and
        // anything above 255 becomes "255" before parsing, so "300" is stored as 255 and an empty
        // field as 0.
        pressure_control_delay_l3_value.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (!hasFocus)
            {
                if (pressure_control_delay_l3_value.getText().length() <= 0)
                {
                    pressure_control_delay_l3_value.setText("0");
                }

                if (Double.parseDouble(pressure_control_delay_l3_value.getText().toString()) > 255)
                {
                    pressure_control_delay_l3_value.setText("255");
                }

                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));
            }
        });

        //Constant pressure
        View constant_pressure_3 = findViewById(R.id.constant_pressure_3);
        constant_pressure_l3_checkbox = constant_pressure_3.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l3_checkbox.setId(generateViewId());
        constant_pressure_control_l3_layout = constant_pressure_3.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l3_layout.setId(generateViewId());

        pressure_set_point_l3_value = constant_pressure_3.findViewById(R.id.set_point_value);
        pressure_set_point_l3_value.setId(generateViewId());

        TextView pressure_set_point_l3_unit = constant_pressure_3.findViewById(R.id.set_point_unit);
        pressure_set_point_l3_unit.setId(generateViewId());

        TextView pressure_Kp_l3_label = constant_pressure_3.findViewById(R.id.kp_label);
        pressure_Kp_l3_label.setId(generateViewId());

        pressure_Kp_value_l3 = constant_pressure_3.findViewById(R.id.Kp_value);
        pressure_Kp_value_l3.setId(generateViewId());

        inversion_pressure_l3_checkbox = constant_pressure_3.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l3_checkbox.setId(generateViewId());

        max_pressure_threshold_l3_checkbox = constant_pressure_3.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l3_checkbox.setId(generateViewId());
        max_pressure_threshold_l3_value_layout = constant_pressure_3.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l3_value_layout.setId(generateViewId());
        max_pressure_threshold_l3_value = constant_pressure_3.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l3_value.setId(generateViewId());
        TextView max_pressure_threshold_l3_unit = constant_pressure_3.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_threshold_l3_unit.setId(generateViewId());

        max_overshoot_tolerance_l3_layout = constant_pressure_3.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l3_layout.setId(generateViewId());
        max_overshoot_tolerance_l3_title = constant_pressure_3.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l3_title.setId(generateViewId());
        max_overshoot_tolerance_l3_value = constant_pressure_3.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l3_value.setId(generateViewId());

        max_restart_condition_l3_line = constant_pressure_3.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l3_line.setId(generateViewId());

        Spinner max_restart_l3 = constant_pressure_3.findViewById(R.id.max_restart_condition_spinner);
        max_restart_l3.setId(generateViewId());

        max_restart_condition_l3_layout = constant_pressure_3.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l3_layout.setId(generateViewId());
        max_restart_condition_l3_value = constant_pressure_3.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l3_value.setId(generateViewId());

        // The listener is attached before the initial state is set, so checking the box below
        // already calls it during setup. setChecked calls the listener only when the state
        // actually changes.
        inversion_pressure_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x4 of the evo settings drives the inversion box. It only counts when the value
        // setting is CONSTANT_PRESSURE_EVO_1 and the source is one of the three combined-input
        // sources; otherwise the box stays unchecked whatever the bit holds.
        if (((deviceSettings.getConstantEvoSettings() & 0x4) == 0x4)
                && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal()))
        {
            inversion_pressure_l3_checkbox.setChecked(true);
        }

        max_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // This uses the same gate as the inversion box, with bit 0x2 for the max threshold.
        // Because the listener is already attached, setting the box to true runs it here.
        max_pressure_threshold_l3_checkbox.setChecked(((deviceSettings.getConstantEvoSettings() & 0x2) == 0x2)
                && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal()));

        // The overshoot tolerance is shown clamped to 0..255, and an empty edit falls back to 0.
        if (deviceSettings.getConstantMaxAcceptTime() < 0)
        {
            max_overshoot_tolerance_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMaxAcceptTime() > 255)
        {
            max_overshoot_tolerance_l3_value.setText("255");
        }
        else
        {
            max_overshoot_tolerance_l3_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }

        max_overshoot_tolerance_l3_value.invalidate();
        max_overshoot_tolerance_l3_value.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (!hasFocus)
            {
                if (max_overshoot_tolerance_l3_value.getText().length() <= 0)
                {
                    max_overshoot_tolerance_l3_value.setText("0");
                }

                if (Integer.parseInt(max_overshoot_tolerance_l3_value.getText().toString()) > 255)
                {
                    max_overshoot_tolerance_l3_value.setText("255");
                }

                deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l3_value.getText().toString()));
            }
        });

        // Restart values are shown clamped to 0..255, though an empty edit later falls back to 1.
        if (deviceSettings.getConstantMaxRestartValue() < 0)
        {
            max_restart_condition_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMaxRestartValue() > 255)
        {
            max_restart_condition_l3_value.setText("255");
        }
        else
        {
            max_restart_condition_l3_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }

        max_restart_condition_l3_value.invalidate();
        max_restart_condition_l3_value.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (!hasFocus)
            {
                // Unlike the tolerance fields, an empty restart value falls back to 1, not 0.
                if (max_restart_condition_l3_value.getText().length() <= 0)
                {
                    max_restart_condition_l3_value.setText("1");
                }

                if (Integer.parseInt(max_restart_condition_l3_value.getText().toString()) > 255)
                {
                    max_restart_condition_l3_value.setText("255");
                }

                deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l3_value.getText().toString()));
            }
        });

        min_pressure_threshold_l3_checkbox = constant_pressure_3.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l3_checkbox.setId(generateViewId());
        min_pressure_threshold_l3_value_layout = constant_pressure_3.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l3_value_layout.setId(generateViewId());
        min_pressure_threshold_l3_value = constant_pressure_3.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l3_value.setId(generateViewId());
        TextView min_pressure_threshold_l3_unit = constant_pressure_3.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_l3_unit.setId(generateViewId());

        min_overshoot_tolerance_l3_layout = constant_pressure_3.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l3_layout.setId(generateViewId());
        min_overshoot_tolerance_l3_title = constant_pressure_3.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l3_title.setId(generateViewId());
        min_overshoot_tolerance_l3_value = constant_pressure_3.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l3_value.setId(generateViewId());
        min_restart_condition_l3_line = constant_pressure_3.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l3_line.setId(generateViewId());

        Spinner min_restart_l3 = constant_pressure_3.findViewById(R.id.min_restart_condition_spinner);
        min_restart_l3.setId(generateViewId());

        min_restart_condition_l3_layout = constant_pressure_3.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l3_layout.setId(generateViewId());
        min_restart_condition_l3_value = constant_pressure_3.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l3_value.setId(generateViewId());

        min_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // This uses the same gate again, with bit 0x1 for the min threshold.
        min_pressure_threshold_l3_checkbox.setChecked(((deviceSettings.getConstantEvoSettings() & 0x1) == 0x1)
                && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal()));

        if (deviceSettings.getConstantMinAcceptTime() < 0)
        {
            min_overshoot_tolerance_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMinAcceptTime() > 255)
        {
            min_overshoot_tolerance_l3_value.setText("255");
        }
        else
        {
            min_overshoot_tolerance_l3_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }

        min_overshoot_tolerance_l3_value.invalidate();
        min_overshoot_tolerance_l3_value.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (!hasFocus)
            {
                if (min_overshoot_tolerance_l3_value.getText().length() <= 0)
                {
                    min_overshoot_tolerance_l3_value.setText("0");
                }

                if (Integer.parseInt(min_overshoot_tolerance_l3_value.getText().toString()) > 255)
                {
                    min_overshoot_tolerance_l3_value.setText("255");
                }

                deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l3_value.getText().toString()));
            }
        });

        if (deviceSettings.getConstantMinRestartValue() < 0)
        {
            min_restart_condition_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMinRestartValue() > 255)
        {
            min_restart_condition_l3_value.setText("255");
        }
        else
        {
            min_restart_condition_l3_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }

        min_restart_condition_l3_value.invalidate();
        min_restart_condition_l3_value.setOnFocusChangeListener((v, hasFocus) ->
        {
            if (!hasFocus)
            {
                if (min_restart_condition_l3_value.getText().length() <= 0)
                {
                    min_restart_condition_l3_value.setText("1");
                }

                if (Integer.parseInt(min_restart_condition_l3_value.getText().toString()) > 255)
                {
                    min_restart_condition_l3_value.setText("255");
                }

                deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l3_value.getText().toString()));
            }
        });

        // The constant pressure box shares pressureControlTypeOnCheckedChangeListener with the
        // on-off box. Neither box gets an initial setChecked here.
        constant_pressure_l3_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        //Constant pressure auto restart condition
        max_restart_l3.setAdapter(getArrayAdapter());
        min_restart_l3.setAdapter(getArrayAdapter());

        max_restart_l3.setOnItemSelectedListener(new max_restart_l3OnItemSelectedListener());
        min_restart_l3.setOnItemSelectedListener(new min_restart_l3OnItemSelectedListener());

        // The stored setting is used directly as the spinner position, so it must lie within the
        // adapter's item count. The item-selected listener is already attached, so the initial
        // selection also sets the restart field's visibility and writes the setting back.
        max_restart_l3.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_l3.setSelection(deviceSettings.getConstantMinRestartSettings());

        // A negative set point shows the literal "0.0" instead of going through outputString, so
        // it skips the unit and precision formatting of the other branch.
        if (deviceSettings.getConstantSetPointValue() < 0)
        {
            pressure_set_point_l3_value.setText("0.0");
        }
        else
        {
            pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);

        pressure_set_point_l3_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // The max stop value follows the same display rule. Both threshold fields share
        // stopValueOnFocusChangeListener.
        if (deviceSettings.getConstantMaxStopValue() < 0)
        {
            max_pressure_threshold_l3_value.setText("0.0");
        }
        else
        {
            max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        max_pressure_threshold_l3_value.invalidate();
        max_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        max_pressure_threshold_l3_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0)
        {
            min_pressure_threshold_l3_value.setText("0.0");
        }
        else
        {
            min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        min_pressure_threshold_l3_value.invalidate();
        min_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        min_pressure_threshold_l3_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Kp is shown without clamping or unit formatting.
        pressure_Kp_value_l3.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }

    /**
     * Stores the chosen min restart mode and shows the restart value field only for position 0.
     */
    public class min_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {
            // The position is stored as is, so adapter order and stored setting values must match.
            // Position 0 is the only one that shows the restart value field.
            deviceSettings.setConstantMinRestartSettings(i);
            if (i == 0)
            {
                min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                min_restart_condition_l3_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {
        }
    }

    /**
     * Stores the chosen max restart mode and shows the restart value field only for position 0.
     */
    public class max_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
        {
            // This follows the same rule as the min listener, for the max restart setting.
            deviceSettings.setConstantMaxRestartSettings(i);
            if (i == 0)
            {
                max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                max_restart_condition_l3_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView)
        {
        }
    }

    /**
     * Binds block 1. deviceSettings and output must be set beforehand. Every lookup goes through
     * the block's root view because the three blocks share child ids.
     */
    private void initiateLevelControlLayout_l1() {
        View view = findViewById(R.id.level_switch_control_1);

        level_limit_l1_1_layout = view.findViewById(R.id.level_limit1_layout);
        // Each child gets a fresh id right after lookup. Because the three blocks share ids, an
        // activity-wide findViewById or the saved EditText state would otherwise hit or restore
        // the wrong block. The lookup has to come first, since after renaming the R.id no longer
        // matches.
        level_limit_l1_1_layout.setId(generateViewId());
        level_limit_l1_2_layout = view.findViewById(R.id.level_limit2_layout);
        level_limit_l1_2_layout.setId(generateViewId());
        level_limit_l1_1_button = view.findViewById(R.id.level_limit1_button);
        level_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_1_button);
        level_limit_l1_2_button = view.findViewById(R.id.level_limit2_button);
        level_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_2_button);

        level_limit_l1_1_value = view.findViewById(R.id.level_limit1_value);
        level_limit_l1_1_value.setId(generateViewId());
        level_limit_l1_2_value = view.findViewById(R.id.level_limit2_value);
        level_limit_l1_2_value.setId(generateViewId());
        level_limit_l1_1_unit = view.findViewById(R.id.level_limit1_unit);
        level_limit_l1_1_unit.setId(generateViewId());
        level_limit_l1_2_unit = view.findViewById(R.id.level_limit2_unit);
        level_limit_l1_2_unit.setId(generateViewId());

        // A negative stored limit counts as unset. Limit 1 then shows 6553.5, the same ceiling
        // used when limit 2 is moved, and limit 2 shows 1.5.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l1_1_value.setText(output.outputString(6553.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_1_value.invalidate();
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        // The unit label comes from the same WATER_LEVEL formatting as the values, so it follows
        // the same unit setting.
        level_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_2_value.invalidate();
        level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // Move limit 2 to the proper side of limit 1 (by at least 0.5 or 20 %) when they are in the wrong order
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // With the flag set, limit 1 is the "above" level and limit 2 the "below" one; without
            // it the roles swap. Limit 2 must lie on its labelled side of limit 1, and equal
            // values are left alone.
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // The new limit 2 is computed from the text shown for limit 1, kept within 0 to
                // 6553.5. Example: limit 1 "10.0" gives 10.0 - max(0.5, 2.0) = 8.0. Limit 1 "1.0"
                // gives 1.0 - 0.5 = 0.5, and limit 1 "0.3" gives -0.2, raised to 0.0.
                level_limit_l1_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l1_1_value.getText().toString()) -
                                Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l1_1_value.getText().toString())))), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL, true, false));
                // The corrected value is read back from the field rather than taken from the
                // computed number, so what is stored matches the formatted text.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Mirror of the "above" case. Limit 1 "10.0" gives 10.0 + 2.0 = 12.0, limit 1
                // "1.0" gives 1.5, and results beyond 6553.5 are capped there.
                level_limit_l1_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l1_1_value.getText().toString()) +
                                Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l1_1_value.getText().toString())))), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l1_layout = view.findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());
        level_control_delay_l1_value = view.findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());

        // The delay field accepts 0 to 255, and stored values outside that range are shown
        // clamped. deviceSettings itself only changes once the field loses focus.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l1_value.setText(String.valueOf(0));
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l1_value.setText(String.valueOf(255));
        } else {
            level_control_delay_l1_value.setText(String.valueOf(deviceSettings.getPressureControl1Delay()));
        }
        level_control_delay_l1_value.invalidate();
        level_control_delay_l1_value.setOnFocusChangeListener((view1, b) -> {
            // Runs only when focus leaves the field. An empty field becomes 0 and anything above
            // 255 becomes 255 before the value is stored, so parseInt never sees an empty string.
            if (!b) {
                if (!(level_control_delay_l1_value.getText().length() > 0)) {
                    level_control_delay_l1_value.setText(String.valueOf(0));
                }
                if (Double.parseDouble(level_control_delay_l1_value.getText().toString()) > 255) {
                    level_control_delay_l1_value.setText(String.valueOf(255));
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l1_value.getText().toString()));
            }
        });
    }

    /**
     * Binds block 2 with the same steps, defaults and rules as block 1, but against the Control2
     * limits, flag and delay in deviceSettings.
     */
    private void initiateLevelControlLayout_l2() {
        View view = findViewById(R.id.level_switch_control_2);

        level_limit_l2_1_layout = view.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());
        level_limit_l2_2_layout = view.findViewById(R.id.level_limit2_layout);
        level_limit_l2_2_layout.setId(generateViewId());
        level_limit_l2_1_button = view.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_1_button);
        level_limit_l2_2_button = view.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_2_button);

        level_limit_l2_1_value = view.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());
        level_limit_l2_2_value = view.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());
        level_limit_l2_1_unit = view.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());
        level_limit_l2_2_unit = view.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        if (deviceSettings.getPressureInputControl2Value1() < 0) {
            level_limit_l2_1_value.setText(output.outputString(6553.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_1_value.invalidate();
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl2Value2() < 0) {
            level_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // Move limit 2 to the proper side of limit 1 (by at least 0.5 or 20 %) when they are in the wrong order
        if (deviceSettings.isPressureSwitchControl2Flag()) {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            // Same reordering rule as block 1. With the flag set, limit 2 must not exceed limit 1;
            // otherwise it is moved to limit 1 minus max(0.5, 20 % of limit 1), never below 0.
            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                level_limit_l2_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l2_1_value.getText().toString()) -
                                Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l2_1_value.getText().toString())))), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            // Without the flag, limit 2 must not be below limit 1; otherwise it is moved to limit
            // 1 plus max(0.5, 20 % of limit 1), never above 6553.5.
            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                level_limit_l2_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l2_1_value.getText().toString()) +
                                Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l2_1_value.getText().toString())))), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l2_layout = view.findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());
        level_control_delay_l2_value = view.findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        if (deviceSettings.getPressureControl2Delay() < 0) {
            level_control_delay_l2_value.setText(String.valueOf(0));
        } else if (deviceSettings.getPressureControl2Delay() > 255) {
            level_control_delay_l2_value.setText(String.valueOf(255));
        } else {
            level_control_delay_l2_value.setText(String.valueOf(deviceSettings.getPressureControl2Delay()));
        }
        level_control_delay_l2_value.invalidate();
        // As in block 1, empty input becomes 0 and values above 255 become 255 before the Control2
        // delay is stored.
        level_control_delay_l2_value.setOnFocusChangeListener((view12, b) -> {
            if (!b) {
                if (!(level_control_delay_l2_value.getText().length() > 0)) {
                    level_control_delay_l2_value.setText(String.valueOf(0));
                }
                if (Double.parseDouble(level_control_delay_l2_value.getText().toString()) > 255) {
                    level_control_delay_l2_value.setText(String.valueOf(255));
                }
                deviceSettings.setPressureControl2Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));
            }
        });
    }

    /**
     * Binds block 3 with the same steps, defaults, reordering and 0 to 255 delay rule as the other
     * blocks.
     */
    private void initiateLevelControlLayout_l3() {
        View view = findViewById(R.id.level_switch_control_3);

        level_limit_l3_1_layout = view.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());
        level_limit_l3_2_layout = view.findViewById(R.id.level_limit2_layout);
        level_limit_l3_2_layout.setId(generateViewId());
        level_limit_l3_1_button = view.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_1_button);
        level_limit_l3_2_button = view.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_2_button);

        level_limit_l3_1_value = view.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());
        level_limit_l3_2_value = view.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());
        level_limit_l3_1_unit = view.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());
        level_limit_l3_2_unit = view.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l3_1_value.setText(output.outputString(6553.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_1_value.invalidate();
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // Move limit 2 to the proper side of limit 1 (by at least 0.5 or 20 %) when they are in the wrong order
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l3_1_value.getText().toString()) -
                                Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l3_1_value.getText().toString())))), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l3_1_value.getText().toString()) +
                                Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l3_1_value.getText().toString())))), 0.0), 6553.5), Output.ValueType.WATER_LEVEL, true),
                                Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l3_layout = view.findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());
        level_control_delay_l3_value = view.findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l3_value.setText(String.valueOf(0));
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l3_value.setText(String.valueOf(255));
        } else {
            level_control_delay_l3_value.setText(String.valueOf(deviceSettings.getPressureControl1Delay()));
        }
        level_control_delay_l3_value.invalidate();
        level_control_delay_l3_value.setOnFocusChangeListener((view13, b) -> {
            if (!b) {
                if (!(level_control_delay_l3_value.getText().length() > 0)) {
                    level_control_delay_l3_value.setText(String.valueOf(0));
                }
                if (Double.parseDouble(level_control_delay_l3_value.getText().toString()) > 255) {
                    level_control_delay_l3_value.setText(String.valueOf(255));
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));
            }
        });
    }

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

	/**
	 * Generate a value suitable for use in
	 * {@link View#setId(int)}.
	 *
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			// Values are kept at or below 0x00FFFFFF.
			int newValue = result + 1;
			// IDs at or below 0x00FFFFFF cannot clash with resource IDs, whose top byte is
			// nonzero. Zero is skipped because it is not a valid view ID.
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			// Lock-free claim: if another thread advanced the counter since the read, the CAS
			// fails and the loop retries with the fresh value, so no two callers get the same ID.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

private String getCombinationText(){
		String combinationHint;

		// Only source types 3, 4 and 5 have a hint. Any other type yields an empty string. The
		// leading newline puts the hint on its own line below the text it is appended to.
		switch(combinationSourceType){
			case 3:
				combinationHint =  "\n(" + getString(R.string.feature_help_hint21) + ")";
				break;
			case 4:
				combinationHint =  "\n(" + getString(R.string.feature_help_hint22) + ")";
				break;
			case 5:
				combinationHint =  "\n(" + getString(R.string.feature_help_hint23) + ")";
				break;
			default:
				combinationHint = "";
				break;
		}
		return combinationHint ;
	}

private byte checkBinaryOutputSettings() {
		byte output_settings = 0;

		// Packs the four flags into the low four bits, most significant first: tank full is bit 3,
		// source low bit 2, sun switch bit 1, pump speed bit 0. With tank full and pump speed set,
		// the result is 0b1001 = 9. The top four bits are always 0.
		output_settings = (byte)(((byte)(((byte)(((byte)(((byte)(((byte)(output_settings | (binaryOutputTankFull ? 1 : 0))) << 1)
				| (binaryOutputSourceLow ? 1 : 0))) << 1) | (binaryOutputSunSwitch ? 1 : 0))) << 1) | (binaryOutputPumpSpeed ? 1 : 0)));

		return output_settings;
	}

private void setIrradiationValue(int range) {

			ActIrr1Text.setText( " " + range);
	}

private ArrayAdapter<String> getArrayAdapter()
	{
		// Order sets the spinner positions: feature_hint7 is position 0, feature_hint8 is position
		// 1.
		List<String> spinnerTDHList = new ArrayList<>();
		spinnerTDHList.add(getString(R.string.feature_hint7));
		spinnerTDHList.add(getString(R.string.feature_hint8));
		ArrayAdapter<String> spinnerTDHArrayAdapter = new ArrayAdapter<>(this,
						android.R.layout.simple_spinner_item, spinnerTDHList);
		spinnerTDHArrayAdapter.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);


		return spinnerTDHArrayAdapter;
	}

	/**
	 * A tdhValue of 0 means "take the head from the text field". Any other value is written to the
	 * field as is. The result is stored in deviceSettings.
	 */
	private void loadStaticHeadFromTdhValue(int tdhValue)
	{
		// These fallback limits apply only when no pump database is present.
		int min_lift = 2;
		int max_lift = 10;
		if(pumpDatabase != null) {
			min_lift = pumpDatabase.getMinLift();
			max_lift = pumpDatabase.getMaxLift();
		}
		if (tdhValue == 0) {
			// An empty field counts as "0", so the lower limit then applies.
			if (staticHeadEditText.getText().toString().equalsIgnoreCase("")) {
				staticHeadEditText.setText("0");
			}
			// Drops the fractional part so parseInt can read it, e.g. "12.7" becomes "12". Any
			// other non-integer text still makes parseInt throw.
			if (staticHeadEditText.getText().toString().contains(".")) {
				staticHeadEditText.setText(staticHeadEditText.getText().toString().substring(0, staticHeadEditText.getText().toString().indexOf(".")));
			}
			// Out-of-range input is clamped to min_lift or max_lift, and both the field and
			// tdhValue take the clamped value.
			if(Integer.parseInt(staticHeadEditText.getText().toString()) < min_lift) {
				staticHeadEditText.setText( output.outputString(
								min_lift, Output.ValueType.LENGTH_HEAD, true, false));
				tdhValue = min_lift;
			}
			else if(Integer.parseInt(staticHeadEditText.getText().toString()) > max_lift) {
				staticHeadEditText.setText( output.outputString(
						max_lift, Output.ValueType.LENGTH_HEAD, true, false));
				tdhValue = max_lift;
			}

		}else{
			staticHeadEditText.setText( output.outputString(
							tdhValue, Output.ValueType.LENGTH_HEAD, true, false));
		}
		deviceSettings.setTDHValue(tdhValue);
		staticHeadEditText.invalidate();
	}

}
