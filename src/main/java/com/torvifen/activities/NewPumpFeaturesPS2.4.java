package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Maps the pressure limit and constant-pressure checkboxes onto DeviceSettings for three sources:
 * input 1, input 2 and their combination. At most one constant pressure source is active at a
 * time.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    /**
     * Stored in the same fields as Global.source ordinals and compared against them, so it must
     * differ from the INPUT_1, INPUT_2 and NO_SOURCE ordinals.
     */
    private int combinationSourceType = 3;    // combination number for the source
    private DeviceSettings deviceSettings;

    private CheckBox pressure_input_source_1;
    private CheckBox pressure_input_source_combine;
    private CheckBox pressure_l1_on_off_checkbox;
    private CheckBox constant_pressure_l1_checkbox;
    private CheckBox min_pressure_threshold_l1_checkbox;
    private CheckBox max_pressure_threshold_l1_checkbox;
    private CheckBox inversion_pressure_l1_checkbox;
    private CheckBox pressure_l2_on_off_checkbox;
    private CheckBox inversion_pressure_l3_checkbox;
    private CheckBox max_pressure_threshold_l3_checkbox;
    private CheckBox min_pressure_threshold_l3_checkbox;
    private CheckBox pressure_l3_on_off_checkbox;
    private CheckBox constant_pressure_l3_checkbox;
    private CheckBox pressure_input_source_2;
    private CheckBox constant_pressure_l2_checkbox;
    private CheckBox min_pressure_threshold_l2_checkbox;
    private CheckBox inversion_pressure_l2_checkbox;
    private CheckBox max_pressure_threshold_l2_checkbox;

    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;

    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private LinearLayout pressure_control_delay_l1_layout;

    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l2_2_layout;
    private LinearLayout pressure_control_delay_l2_layout;

    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;
    private LinearLayout pressure_control_delay_l3_layout;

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

}
