package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen for pump feature settings. Because it implements TimePickerDialog.OnTimeSetListener, it
 * must supply onTimeSet, which receives the hour and minute chosen in a time picker.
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
    private CheckBox max_pressure_threshold_l3_checkbox;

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
    private CheckBox pressure_l3_on_off_checkbox;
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

    private Button level_limit_l1_1_button;
    private Button level_limit_l1_2_button;
    private Button level_limit_l2_1_button;
    private Button level_limit_l2_2_button;
    private Button level_limit_l3_1_button;
    private Button level_limit_l3_2_button;

    private LinearLayout level_input_source_layout;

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

    private Bundle extras;

    private Button rttimer_on_value;

    private PumpDatabase pumpDatabase;

    private Output output;
    /**
     * These counters start at 0 on every new instance, so nothing carries over from an earlier
     * instance of the screen.
     */
    private int pressureMsg = 0;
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
    private int combinationSourceType = 3;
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
    private CheckBox constant_pressure_l3_checkbox;
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;
    private TextView ActIrr1Text;
    private LinearLayout Act_Irr_1_value_layout;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;

    private DeviceSettings deviceSettings;

    /**
     * All four flags start false and keep that value until something sets them.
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

    private ImageView help_constant_flow_control;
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
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener;
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener;
    /**
     * Blank final: every constructor must assign this click listener. It then stays the same
     * object for the life of the activity.
     */
    private final View.OnClickListener pressureLimitClickListener;
    View.OnFocusChangeListener setPointValueOnFocusChangeListener;
    View.OnFocusChangeListener stopValueOnFocusChangeListener;
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener;
    CompoundButton.OnCheckedChangeListener controlPumpByLevelOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener;
    View.OnFocusChangeListener levelLimit1OnFocusChangeListener;
    View.OnFocusChangeListener levelLimit2OnFocusChangeListener;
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

}
