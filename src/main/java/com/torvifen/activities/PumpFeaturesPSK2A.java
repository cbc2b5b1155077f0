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
 * This settings screen covers pump features. It also receives times picked in TimePickerDialog,
 * and typeDialog records which time value is being edited.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private final static String TAG = PumpFeaturesPSK2A.class.getSimpleName();
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    private static final int HELP_PRESSURE_ID = 0;

    private static final int HELP_LEVEL_CONTROL_ID = 1;

    private static final int HELP_WATER_METER_ID = 2;
    private static final int HELP_PSU_ID = 3;
    /**
     * The dialog type values form their own set apart from the HELP_ ids, even though the value 3
     * appears in both.
     */
    private static final int AMOUNT_RESET_TIME_DIALOG = 3;
    private static final int PSU_PAUSE_TIME_DIALOG = 2;
    private static final int PSU_RUN_TIME_DIALOG = 1;
    private static final int HELP_BINARY_OUTPUT  = 4;
    private Bundle extras;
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
    private int pressureMsg = 0;
    private int levelMsg = 0;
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
    Bundle originalExtras = new Bundle();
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
    private Output output;
    private boolean binaryOutputSourceLow, binaryOutputPumpSpeed, binaryOutputSunSwitch, binaryOutputTankFull;
    private int typeDialog;
    private String combinationSource[] = null;            // Name for source combination
    /**
     * The dialog choice overwrites this with the ordinal of a Global.source combination.
     */
    private int combinationSourceType = 3;

    private double maxPressureInput = 655.35, maxLevelInput = 6553.5;




    /**
     * This listener handles the pressure input source checkboxes: input 1, input 2 and their
     * combination.
     */
    CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Only user taps get past this check. Calls to setChecked from code, such as the
            // unchecking done in resetPressureControl, also fire this listener but with isPressed
            // false, so they return here and do not start the source changes again.
            if(button.isPressed() == false){                                            // Exit if button not pressed
                return;
            }
            int id = button.getId();                                                    // Search pressed button
            // A single input and the combination are exclusive, so picking input 1 or 2 drops an
            // active combination first.
            if (id == R.id.pressure_input_source_1 || id == R.id.pressure_input_source_2) {
                if(pressure_input_source_combine.isChecked()) {
                    resetPressureControl(R.id.pressure_input_source_combine);
                }
            } else if (id == R.id.pressure_input_source_combine) {
                // Choosing the combination replaces any single input. Each checked single input is
                // reset, and any pressure control 1 or constant pressure setting that still points
                // at that input is cleared, so no setting refers to an input that is no longer
                // selected.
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


            // This runs after the exclusivity cleanup above, so the new selection starts from
            // cleared settings.
            if (isChecked) {
                if(button.getId() == R.id.pressure_input_source_combine){
                    AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPSK2A.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    // The item index maps to the source type: 1 gives INPUT_2_MINUS_1, 2 gives
                    // INPUT_1_PLUS_2, and 0 or any other index gives INPUT_1_MINUS_2. The order of
                    // combinationSource has to match this mapping.
                    builder.setItems(combinationSource, (dialog, item) -> {
                        switch (item){
                            case 1:
                                combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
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
                    // The dialog cannot be dismissed without a choice, so once the combination is
                    // checked, combinationSourceType is always set before
                    // pressureControlTypeSelection runs.
                    builder.setCancelable(false);
                    builder.show();
                }else{
                    pressureControlTypeSelection(button.getId());
                }
            }else{
                // Unchecking a source undoes only the control tied to that button.
                resetPressureControl(button.getId());
            }
        }
    };

    /**
     * This listener handles the main pressure feature checkbox, which shows the source choices and
     * clears pressure sources when the feature is turned off.
     */
    CompoundButton.OnCheckedChangeListener pressureCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if(isChecked){
                pressure_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                // Turning the pressure feature off hides the source choices. It also unbinds
                // pressure control 1 from any source that includes the active sensor's input, so
                // the settings never point at a disabled feature.
                pressure_input_source_layout.setVisibility(View.GONE);

                // Only one branch runs. If sensor 1 qualifies, sensor 2 is not checked, and a
                // sensor that also has its WLM flag set leaves the settings unchanged.
                if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()){
                    // This requires the stored pressure control 1 source to be a valid
                    // Global.source ordinal, since values() is indexed directly and an
                    // out-of-range value would throw.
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
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }else if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()){
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]){
                        // In this branch input 1 alone is kept, but every combined source is
                        // cleared because each one uses input 2.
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


}
