package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Extensions;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Activity that shows and edits the PS2 feature settings held in deviceSettings. saveSystem
 * returns them to the caller, and cancelSystem finishes without a result.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    private static final String TAG;

    // Layouts and views
    private LinearLayout Act_Irr_1_value_layout;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;
    private LinearLayout amount_layout;
    /**
     * Mirror the bits of the binary output settings mask as read in loadBinaryOutputSettings.
     */
    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputTankFull;
    private ImageView binary_output_arrow;
    private LinearLayout binary_output_overview;
    private CheckBox constant_flow_checkbox;
    private LinearLayout constant_flow_layout;
    private DeviceSettings deviceSettings;
    private EditText dummyText;
    private Bundle extras;
    private ImageView help_constant_flow_control;
    private ImageView help_daily_amount_control;
    private ImageView help_level_input_source_1;
    private ImageView help_level_input_source_2;
    private ImageView help_level_input_source_combine;
    private EditText irrLimitEt;
    private CheckBox level_checkbox;
    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private LinearLayout level_input_source_layout;
    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l2_2_layout;
    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l3_2_layout;
    private CheckBox power_pack_activate_checkbox;
    private LinearLayout power_pack_activate_layout;
    private PumpDatabase pumpDatabase;
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox sun_switch_stop_pump_checkbox;
    private LinearLayout sun_switch_stop_pump_layout;
    private CheckBox tank_full_activate_checkbox;
    private CheckBox water_amount_checkbox;
    private CheckBox water_meter_checkbox;

    // Control variables
    private int pressureMsg = 0;
    /**
     * 1 when the feature has no usable sensor, otherwise 0. Each value is passed to the matching
     * help click handler.
     */
    private int levelMsg = 0, waterMeterMsg = 0;
    Bundle originalDeviceSettings = new Bundle();
    /**
     * Source number of the selected sensor combination, one of 3, 4 or 5.
     */
    private int combinationSourceType = 3;
    private Output output;

    // Listeners and receivers
    CompoundButton.OnCheckedChangeListener controlPumpByLevelOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener;
    View.OnFocusChangeListener irrOnFocusChangeListener;
    private final View.OnClickListener binaryOutputClickListener;
    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener sunswitchOption1OnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener;
    CompoundButton.OnCheckedChangeListener powerPackOnCheckedChangeListener;
    private final BroadcastReceiver connectStateReceiver;
    private final BroadcastReceiver actualDataReceiver;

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

    AlertDialog wlms25AlertDialog;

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
}
