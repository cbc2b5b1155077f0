package com.torvifen.activities;

import android.app.TimePickerDialog;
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
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Feature settings screen that edits a DeviceSettings object. The listeners below keep the
 * pressure input sources consistent with pressure control 1 and the constant-value setting.
 */
public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private static final String TAG;
    private Bundle extras;
    private Output output;
    private PumpDatabase pumpDatabase;
    private DeviceSettings deviceSettings;
    private EditText dummyText;
    private EditText set_amount_value;
    private Button level_limit_l1_1_button;
    private EditText level_limit_l1_1_value;
    private TextView level_limit_l1_1_unit;
    private LinearLayout level_limit_l1_1_layout;
    private Button level_limit_l1_2_button;
    private EditText level_limit_l1_2_value;
    private TextView level_limit_l1_2_unit;
    private LinearLayout level_limit_l1_2_layout;
    private EditText level_control_delay_l1_value;
    private LinearLayout amount_layout;
    private CheckBox water_amount_checkbox;
    private CheckBox water_meter_checkbox;
    private CheckBox level_checkbox;
    private CheckBox level_input_source_1 = null;
    private CheckBox level_input_source_2 = null;
    private CheckBox level_input_source_combine = null;
    private ImageView help_daily_amount_control = null;
    private ImageView help_level_input_source_1 = null;
    private ImageView help_level_input_source_2 = null;
    private ImageView help_level_input_source_combine = null;
    private LinearLayout level_l1_on_off_hint_layout;
    private LinearLayout level_input_source_layout;
    private LinearLayout level_l2_on_off_hint_layout;
    private EditText level_control_delay_l2_value;
    private TextView level_limit_l2_1_unit;
    private EditText level_limit_l2_1_value;
    private Button level_limit_l2_1_button;
    private LinearLayout level_limit_l2_1_layout;
    private TextView level_limit_l2_2_unit;
    private EditText level_limit_l2_2_value;
    private Button level_limit_l2_2_button;
    private LinearLayout level_limit_l2_2_layout;
    private LinearLayout level_l3_on_off_hint_layout;
    private EditText level_control_delay_l3_value;
    private TextView level_limit_l3_1_unit;
    private EditText level_limit_l3_1_value;
    private Button level_limit_l3_1_button;
    private LinearLayout level_limit_l3_1_layout;
    private TextView level_limit_l3_2_unit;
    private EditText level_limit_l3_2_value;
    private Button level_limit_l3_2_button;
    private LinearLayout level_limit_l3_2_layout;

    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;

    private LinearLayout binary_output_overview;
    private CheckBox tank_full_activate_checkbox;
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private LinearLayout sun_switch_stop_pump_layout;
    private CheckBox sun_switch_stop_pump_checkbox;

    private EditText irrLimitEt;
    private TextView ActIrr1Text;
    private Button rttimer_on_value;

    private LinearLayout IrrLimitLabelLine1, IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;

    private LinearLayout power_pack_activate_layout;
    private CheckBox power_pack_activate_checkbox;

    private CheckBox pressure_checkbox;
    private int pressureMsg = 0;
    private int levelMsg = 0;
    private int waterMeterMsg = 0;
    private EditText pressure_set_point_l1_value;
    private TextView pressure_set_point_l1_unit;
    private EditText pressure_stop_l1_value;
    private TextView pressure_stop_l1_value_unit;
    private EditText pressure_Kp_value_l1;
    private EditText pressure_Ki_value_l1;
    private EditText pressure_control_delay_l1_value;
    private TextView pressure_Kp_label_l1;
    private ImageView pressure_advanced_arrow_l1;
    private Button pressure_limit_l1_1_button;
    private EditText pressure_limit_l1_1_value;
    private TextView pressure_limit_l1_1_unit;
    private LinearLayout pressure_limit_l1_1_layout;
    private Button pressure_limit_l1_2_button;
    private EditText pressure_limit_l1_2_value;
    private TextView pressure_limit_l1_2_unit;
    private LinearLayout pressure_limit_l1_2_layout;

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
    private LinearLayout pressure_limit_l2_1_layout;
    private Button pressure_limit_l2_2_button;
    private EditText pressure_limit_l2_2_value;
    private TextView pressure_limit_l2_2_unit;
    private LinearLayout pressure_limit_l2_2_layout;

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
    private LinearLayout pressure_limit_l3_1_layout;
    private Button pressure_limit_l3_2_button;
    private EditText pressure_limit_l3_2_value;
    private TextView pressure_limit_l3_2_unit;
    private LinearLayout pressure_limit_l3_2_layout;

    private LinearLayout pressure_control_delay_l1_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout pressure_control_delay_l3_layout;

    private LinearLayout pressure_input_source_layout;

    private LinearLayout pressure_l1_on_off_hint_layout;
    private LinearLayout pressure_l2_on_off_hint_layout;
    private LinearLayout pressure_l3_on_off_hint_layout;

    private LinearLayout flow_stop_value_l1_layout;
    private TextView flow_set_point_l1_unit;
    private EditText flow_set_point_l1_value;
    private TextView flow_stop_l1_value_unit;
    private EditText flow_stop_l1_value;
    private TextView flow_Kp_label_l1;
    private EditText flow_Kp_value_l1;
    private EditText flow_Ki_value_l1;
    private ImageView flow_advanced_arrow_l1;

    private LinearLayout flow_stop_value_l2_layout;
    private TextView flow_set_point_l2_unit;
    private EditText flow_set_point_l2_value;
    private TextView flow_stop_l2_value_unit;
    private EditText flow_stop_l2_value;
    private TextView flow_Kp_label_l2;
    private EditText flow_Kp_value_l2;
    private EditText flow_Ki_value_l2;
    private ImageView flow_advanced_arrow_l2;

    private LinearLayout pressure_stop_value_l1_layout;
    private LinearLayout pressure_stop_value_l2_layout;
    private LinearLayout pressure_stop_value_l3_layout;

    private CheckBox constant_flow_checkbox;

    private LinearLayout constant_flow_layout_l1;
    private LinearLayout constant_flow_layout_l2;
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;

    private TextView set_amount_unit;
    private Button saveButton;
    private CheckBox constant_stop_flow_checkbox;
    private ImageView help_constant_flow_control;
    private ImageView help_constant_stop_flow_control;
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;

    Bundle originalExtras = new Bundle();
    Bundle originalDeviceSettings = new Bundle();

    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_pressure_l3_hint_layout;
    private ImageView binary_output_line;
    private boolean binaryOutputPumpSpeed = false;
    private boolean binaryOutputSunSwitch = false;
    private boolean binaryOutputSourceLow = false;
    private boolean binaryOutputTankFull = false;
    private CheckBox pressure_input_source_1 = null;
    private CheckBox pressure_input_source_2 = null;
    private CheckBox pressure_input_source_combine = null;
    private ImageView help_pressure_input_source_1 = null;
    private ImageView help_pressure_input_source_2 = null;
    private ImageView help_pressure_input_source_combine = null;
    private static final int HELP_PRESSURE_ID = 0;
    private static final int HELP_LEVEL_CONTROL_ID = 1;
    private static final int HELP_WATER_METER_ID = 2;
    private static final int HELP_BINARY_OUTPUT = 3;
    private String[] combinationSource = null;
    /**
     * Overwritten with the chosen combination before pressureControlTypeSelection runs for the
     * combined box.
     */
    private int combinationSourceType = 3;
    private ImageView binary_output_arrow;

    private double maxPressureInput = 655.35;

    private double maxLevelInput = 6553.5;

    private static final AtomicInteger sNextGeneratedId;

    /**
     * Handles the three pressure input source boxes so that single inputs and their combination
     * stay exclusive.
     */
    CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
        {

            // setChecked calls made from code also fire this listener but leave isPressed false,
            // so only changes the user made by touch are handled here.
            if (!buttonView.isPressed())
                return;

            final int id = buttonView.getId();

            // A checked single input and the combined source cannot both be active.
            if (id == R.id.pressure_input_source_1 || id == R.id.pressure_input_source_2)
            {
                // A single input excludes the combined source
                if (pressure_input_source_combine.isChecked())
                    resetPressureControl(R.id.pressure_input_source_combine);
            }
            else if (id == R.id.pressure_input_source_combine)
            {
                // Switching to the combined source frees each single input that was checked.
                // Pressure control 1 and a pressure-type constant value are released only if they
                // used that input, and the source and its flag are cleared together.
                if (pressure_input_source_1.isChecked())
                {
                    resetPressureControl(R.id.pressure_input_source_1);
                    if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())
                    {
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                    }
                    // Constant-value settings other than the two pressure modes keep this input.
                    if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal() &&
                            (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()))
                    {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }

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

            // Unchecking any source box, the combined one included, resets its pressure control
            // instead of selecting a type.
            if (isChecked)
            {
                if (id == R.id.pressure_input_source_combine)
                {
                    // Let the user choose how both inputs are combined
                    AlertDialog.Builder stopPressureHintDialog = new AlertDialog.Builder(PumpFeaturesPS2.this);
                    stopPressureHintDialog.setTitle(getString(R.string.feature_help_hint24));
                    // The item index picks the combination: 1 gives INPUT_2_MINUS_1, 2 gives
                    // INPUT_1_PLUS_2, and 0 or any other index gives INPUT_1_MINUS_2. The order of
                    // combinationSource must match this mapping.
                    stopPressureHintDialog.setItems(combinationSource, (dialog, which) ->
                    {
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
                            default:
                                combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                pressureControlTypeSelection(id);
                                break;
                        }

                    });
                    // The dialog cannot be cancelled because the combined box is already checked
                    // and pressureControlTypeSelection runs only once an item is picked.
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
     * This listener has no isPressed check, so checkbox changes made from code also hide the
     * layout and clear the settings below.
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
                // Only the first matching sensor is handled. When sensor 1 qualifies, input 2
                // settings are left alone even if sensor 2 also qualifies. The combined sources
                // are dropped in either branch because they depend on both inputs.
                if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag())
                {
                    // The stored source is used as an index into Global.source.values(), so it
                    // must be a valid ordinal. NO_SOURCE and INPUT_2 fall through here unchanged.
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
                    // Any constant pressure or stop-pressure setting is cleared here whatever its
                    // source, unlike the combine path above, which checks the source first.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                    {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }

                }
                else if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2())
                {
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

}
