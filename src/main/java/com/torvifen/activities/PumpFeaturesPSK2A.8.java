package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Pump features screen. Holds the pressure-control logic that loads the pressure inputs and lets
 * the user choose a control type.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    /**
     * Every pressure method below reads this object, so it must be loaded before
     * loadControlByPressure runs. The selection dialog writes the chosen control straight back
     * into it.
     */
    private DeviceSettings deviceSettings;
    /**
     * setOnlineStatus writes into this bundle, so it must be non-null before that call.
     */
    private Bundle extras;
    private TextView ActIrr1Text;

    //Layout design
    private LinearLayout pressure_input_source_layout,
                         pressure_l1_on_off_hint_layout, constant_pressure_l1_hint_layout, constant_stop_pressure_l1_hint_layout,
                         pressure_limit_l1_1_layout, pressure_limit_l1_2_layout, pressure_control_delay_l1_layout,
                         pressure_stop_value_l1_layout, constant_pressure_control_l1_layout,
                         pressure_l2_on_off_hint_layout, constant_pressure_l2_hint_layout, constant_stop_pressure_l2_hint_layout,
                         pressure_limit_l2_1_layout, pressure_limit_l2_2_layout, pressure_control_delay_l2_layout,
                         pressure_stop_value_l2_layout, constant_pressure_control_l2_layout,
                         pressure_l3_on_off_hint_layout, constant_pressure_l3_hint_layout, constant_stop_pressure_l3_hint_layout,
                         pressure_limit_l3_1_layout, pressure_limit_l3_2_layout, pressure_control_delay_l3_layout,
                         pressure_stop_value_l3_layout, constant_pressure_control_l3_layout;
    private Button saveButton;

    /**
     * Records the status in extras as well as toggling the save button, so the button can only be
     * used while online.
     */
    private void setOnlineStatus(boolean onlineStatus) {
        extras.putBoolean("onlineStatus", onlineStatus);
        if (onlineStatus)
            BaseUtils.enableButton(this, saveButton);
        else
            BaseUtils.disableButton(this, saveButton);
    }

    private void setIrradiationValue(int irradiationValue){
        ActIrr1Text.setText(" " + irradiationValue);
    }

    


    //Pressure Control
    private static final String TAG = PumpFeaturesPSK2A.class.getSimpleName();

    // Pressure
    private CheckBox pressure_checkbox;
    /**
     * The three pressure sources are input 1, input 2 and a combination of both. The layouts named
     * l1, l2 and l3 belong to these sources in the same order.
     */
    private CheckBox pressure_input_source_1, pressure_input_source_2, pressure_input_source_combine;
    private ImageView help_pressure_input_source_1, help_pressure_input_source_2, help_pressure_input_source_combine;

    /**
     * Applies the stored pressure settings to the screen: which sources may be used, which source
     * box is checked, and which hint, limit and delay rows are shown. Check states are set before
     * the change listeners are attached at the end.
     */
    private void loadControlByPressure() {
        // Both sensors start as unusable. A sensor becomes usable only when its sensor flag is set
        // and its WLM flag is clear.
        boolean disablePressureSensor = true;
        boolean disablePressureSensor2 = true;

        //Pressure
        if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) //If the device has Pressure Sensor 1
            disablePressureSensor = false;

        pressure_input_source_1.setClickable(!disablePressureSensor);

        if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) { //If the device has Pressure Sensor 2
            disablePressureSensor2 = false;
        }

        pressure_input_source_2.setClickable(!disablePressureSensor2);

        //The combination needs both sensors
        boolean disablePressureCombine = disablePressureSensor || disablePressureSensor2;
        // The combined source is offered only when both sensors are usable.
        pressure_input_source_combine.setClickable(!disablePressureCombine);

        //Pressure control is possible with at least one sensor
        boolean disablePressure = disablePressureSensor && disablePressureSensor2;
        // Pressure control as a whole needs at least one usable sensor.
        pressure_checkbox.setClickable(!disablePressure);

        boolean pressureOnOffFlag = false;

        // The on/off control is shown only when it is enabled and some sensor is usable. If the
        // stored source points to a sensor that is not usable, nothing is checked and the on/off
        // flag stays false.
        if(!disablePressure && deviceSettings.isPressureInputControl1Flag()){
            try {
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) { //Try to check the Pressure Input source checkbox
                    case INPUT_1:
                        if(!disablePressureSensor) {
                            //Pressure input source 1 checkbox
                            pressure_input_source_1.setChecked(true);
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
                            // Keeps the stored combination variant, so choosing the combined box
                            // later writes the same variant back.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            // The label is rebuilt only after combinationSourceType has been
                            // updated.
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
                // A stored source index outside Global.source ends up here. It is logged, and no
                // box is checked for the on/off control.
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        // A stored constant pressure or constant stop pressure setting shows the constant rows for
        // its source. The stop-value row and its hint appear only for constant stop pressure.
        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
            try {
                switch (Global.source.values()[deviceSettings.getConstantValueSource()]) { //Try to check the Pressure Input source checkbox
                    case INPUT_1:
                        //Pressure input source 1 checkbox
                        pressure_input_source_1.setChecked(true);
                        constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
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
                        // Same as the on/off branch: the stored combination variant is kept for
                        // later selections.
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
                // An out-of-range constant source index is handled the same way as above.
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            // This is set even when the source index was out of range, so the pressure checkbox
            // ends up checked whenever a constant pressure mode is stored.
            pressureOnOffFlag = true;
        }

        //Enable or disable the pressure input sources
        if(!disablePressureSensor) {
            pressure_input_source_1.setEnabled(true);
            pressure_input_source_1.setTextColor(Color.BLACK);
            help_pressure_input_source_1.setVisibility(View.GONE);
            // Only usable sources get the change listener. An unusable source is disabled, greyed
            // out and shows a help icon instead.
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
            // pressureMsg is 0 while a pressure control is active and 1 when no sensor is usable.
            // In any other case it keeps its previous value.
            pressureMsg = 0;
        } else { //else (Pressure On/Off not active)
            //Hide pressure input layout and uncheck pressure on/off checkbox
            pressure_checkbox.setChecked(false);
            // With a usable sensor but no active control, the checkbox is unchecked while its
            // enabled state is left as it was.
            pressure_input_source_layout.setVisibility(View.GONE);
            //If the device does not have a usable pressure input
            if (disablePressure) {
                //Disable pressure on/off checkbox
                pressure_checkbox.setEnabled(false);
                pressureMsg = 1;
                pressure_checkbox.setTextColor(Color.GRAY);
            }
        }
        // This is attached last, so on the first load the setChecked calls above do not reach this
        // listener.
        pressure_checkbox.setOnCheckedChangeListener(pressureCheckboxOnCheckedChangeListener);
    }

    /**
     * combinationSourceType is a Global.source ordinal. It is written as the source whenever the
     * combined box is chosen, and its start value is used until a stored combination source is
     * loaded.
     */
    private int pressureMsg = 0, combinationSourceType = 3;

    /**
     * Asks which pressure control to apply to the source box whose view id is id. There is at most
     * one on/off control and one constant-value mode. A choice that would add a second one, a
     * cancel, or an unknown item undoes the box through resetPressureControl.
     */
    private void pressureControlTypeSelection  (final int id){
        // The item order must match cases 0, 1 and 2 in the click handler below.
        CharSequence[] pressure_control_opt = new  CharSequence[3];
        pressure_control_opt[0] = getString(R.string.feature_pressure_on_off);
        pressure_control_opt[1] = getString(R.string.feature_constant_pressure);
        pressure_control_opt[2] = getString(R.string.feature_constant_stop_pressure);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feature_help_hint20));
        builder.setItems(pressure_control_opt, (dialog, which) -> {
            switch (which) {
                // On/off is accepted only when no on/off control exists yet. The flag is set
                // first, then the source for the chosen box.
                case 0:
                    //Pressure ON/OFF
                    if (!deviceSettings.isPressureInputControl1Flag()
                        ) {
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
                                // A source shows either its on/off rows or its constant rows.
                                // Taking on/off on the source already used by the constant mode
                                // hides the constant rows, while the constant setting itself is
                                // left unchanged.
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
                        // The toast is shown after the reset, so the box is already undone when
                        // the user sees the message.
                        BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    }
                    break;
                // Constant flow and constant pressure share one constant-value setting. Constant
                // pressure is therefore refused while any of the four constant modes is already
                // set.
                case 1:
                    //Pressure constant
                    if ((deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_FLOW.ordinal()) &&
                            (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) &&
                            (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) &&
                            (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                        // The mode is stored before the source. If the chosen source is also the
                        // on/off source, its on/off rows are hidden, which mirrors case 0.
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE.ordinal());
                        //Pressure constant
                        switch (id) {
                            case R.id.pressure_input_source_1:
                                //Pressure input source 1 checkbox
                                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                                constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                                // Constant pressure has no stop value, so this row is hidden in
                                // case an earlier selection showed it.
                                pressure_stop_value_l1_layout.setVisibility(View.GONE);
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
                                // Same as input 1, applied to the combination rows.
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
                        // The same rules as constant pressure apply, except that the stop-value
                        // row is shown and the stop hint replaces the constant hint.
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal());
                        //Pressure constant stop
                        switch (id) {
                            case R.id.pressure_input_source_1:
                                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                                constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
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
                // Reached only for an item index outside the three options.
                default:
                    resetPressureControl(id);
            }
        });
        // Dismissing the dialog without a choice also undoes the box, so a checked box always has
        // a control behind it.
        builder.setOnCancelListener(dialog -> {
            resetPressureControl(id);
        });
        builder.show();
    }
}
