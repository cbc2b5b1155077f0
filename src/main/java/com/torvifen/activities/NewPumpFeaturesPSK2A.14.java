package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Screen for the pressure-control and level-control features. It keeps the checkboxes and their
 * setting layouts in step with DeviceSettings for input 1, input 2 and the sensor combination.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG = NewPumpFeaturesPSK2A.class.getSimpleName();
    /**
     * Fields with the suffix l1, l2 or l3 belong to input 1, input 2 and the sensor combination.
     */
    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;
    private LinearLayout min_restart_condition_l1_layout;
    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private LinearLayout level_limit_l2_2_layout;
    private LinearLayout level_limit_l3_2_layout;
    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private LinearLayout pressure_limit_l2_2_layout;
    private LinearLayout pressure_limit_l3_2_layout;
    private LinearLayout pressure_control_delay_l1_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout pressure_control_delay_l3_layout;
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;
    private LinearLayout level_input_source_layout;

    private ImageView help_level_input_source_1;
    private ImageView help_level_input_source_2;
    private ImageView help_level_input_source_combine;

    private CheckBox inversion_pressure_l1_checkbox;
    private CheckBox inversion_pressure_l2_checkbox;
    private CheckBox inversion_pressure_l3_checkbox;

    private CheckBox constant_pressure_l1_checkbox;
    private CheckBox constant_pressure_l2_checkbox;
    private CheckBox constant_pressure_l3_checkbox;

    private CheckBox pressure_l1_on_off_checkbox;
    private CheckBox pressure_l2_on_off_checkbox;
    private CheckBox pressure_l3_on_off_checkbox;

    private CheckBox max_pressure_threshold_l1_checkbox;
    private CheckBox max_pressure_threshold_l2_checkbox;
    private CheckBox max_pressure_threshold_l3_checkbox;

    private CheckBox min_pressure_threshold_l1_checkbox;
    private CheckBox min_pressure_threshold_l2_checkbox;
    private CheckBox min_pressure_threshold_l3_checkbox;

    private CheckBox pressure_input_source_1;
    private CheckBox pressure_input_source_2;
    private CheckBox pressure_input_source_combine;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private CheckBox level_checkbox;

    private DeviceSettings deviceSettings;
    /**
     * Set by loadControlByWlm: 0 once level control loads as active, 1 when no WLM flag allows it.
     */
    private int levelMsg = 0;
    /**
     * Default combination source value. loadControlByWlm replaces it with the device's stored
     * value when that value is 3, 4 or 5.
     */
    private int combinationSourceType = 3;

    /**
     * Applies a newly checked pressure on/off or constant-pressure box to DeviceSettings and shows
     * its setting layouts. Constant pressure is single-source, so picking one input unchecks the
     * other two constant boxes.
     */
    private void selectPressureControlFunctions(int buttonId) {

        if (buttonId == pressure_l1_on_off_checkbox.getId()) {
            deviceSettings.setPressureInputControl1Flag(true);
            deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);

            // Pressure on/off and constant pressure on the same input exclude each other. Turning
            // on the first drops the second when it is bound to this input.
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_control_l1_layout.setVisibility(View.GONE);
            }
        } else if (buttonId == constant_pressure_l1_checkbox.getId()) {
            // Constant pressure is refused while the device is set to constant flow. The box is
            // unchecked again and a hint is shown. setChecked(false) fires any change listener
            // attached to the box.
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l1_checkbox.setChecked(false);
            } else {
                // The constant source is switched before the other two constant boxes are
                // unchecked. The deselect path only clears the constant setting while its source
                // still matches that box's input, so if those unchecks reach it, the new choice is
                // kept.
                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);

                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                    pressure_l1_on_off_checkbox.setChecked(false);
                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                }
            }
        } else if (buttonId == pressure_l2_on_off_checkbox.getId()) {
            // Input 2 is tracked only by its flag, and no source value is written for it.
            deviceSettings.setPressureInputControl2Flag(true);
            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);

            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_control_l2_layout.setVisibility(View.GONE);
            }
        } else if (buttonId == constant_pressure_l2_checkbox.getId()) {
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l2_checkbox.setChecked(false);
            } else {
                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);

                // Unlike input 1 and the combination, this runs without reading a stored source
                // first.
                pressure_l2_on_off_checkbox.setChecked(false);
                pressure_limit_l2_1_layout.setVisibility(View.GONE);
                pressure_limit_l2_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l2_layout.setVisibility(View.GONE);
            }
        } else if (buttonId == pressure_l3_on_off_checkbox.getId()) {
            // The combination shares the input-1 slots. It raises control flag 1 and stores
            // combinationSourceType as PressureControl1Source, which replaces any input-1 source
            // already set there.
            deviceSettings.setPressureInputControl1Flag(true);
            deviceSettings.setPressureControl1Source(combinationSourceType);
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
            pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);

            if (deviceSettings.getConstantValueSource() == combinationSourceType) {
                constant_pressure_l3_checkbox.setChecked(false);
                constant_pressure_control_l3_layout.setVisibility(View.GONE);
            }

        } else if (buttonId == constant_pressure_l3_checkbox.getId()) {
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l3_checkbox.setChecked(false);
            } else {
                deviceSettings.setConstantValueSource(combinationSourceType);
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l2_checkbox.setChecked(false);

                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
                    pressure_l3_on_off_checkbox.setChecked(false);
                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reverses selectPressureControlFunctions for an unchecked box. Device state is released only
     * when this box still owns it and level control isn't using it. The layouts are hidden either
     * way.
     */
    private void deselectPressureControlFunctions(int buttonId) {

        if (buttonId == pressure_l1_on_off_checkbox.getId()) {
            // Level control (WLM flag 1) shares PressureControl1Source, so the source stays set
            // while that flag is on.
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);

        } else if (buttonId == constant_pressure_l1_checkbox.getId()) {
            // Clears device state only when this input holds constant pressure. Constant flow, or
            // constant pressure on another input, is left alone.
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()
                    && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());

                // When cleared, the evo settings go back to 0 and the inversion and threshold
                // boxes of the other two inputs are unchecked. This input's boxes are always
                // unchecked below.
                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);
                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
            }
            inversion_pressure_l1_checkbox.setChecked(false);
            max_pressure_threshold_l1_checkbox.setChecked(false);
            min_pressure_threshold_l1_checkbox.setChecked(false);
            // Only input 1 has a restart-condition layout to hide here.
            min_restart_condition_l1_layout.setVisibility(View.GONE);
            constant_pressure_control_l1_layout.setVisibility(View.GONE);
        } else if (buttonId == pressure_l2_on_off_checkbox.getId()) {
            // Level control on input 2 keeps control flag 2 raised.
            if (!deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureInputControl2Flag(false);
            }
            pressure_limit_l2_1_layout.setVisibility(View.GONE);
            pressure_limit_l2_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l2_layout.setVisibility(View.GONE);
        } else if (buttonId == constant_pressure_l2_checkbox.getId()) {
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()
                    && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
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
        } else if (buttonId == pressure_l3_on_off_checkbox.getId()) {
            // The combination releases the source and both control flags only when neither WLM
            // flag is set.
            if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureInputControl2Flag(false);
            }
            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l3_layout.setVisibility(View.GONE);
        } else if (buttonId == constant_pressure_l3_checkbox.getId()) {
            if (deviceSettings.getConstantValueSource() == combinationSourceType
                    && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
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
     * Takes a view id (R.id.pressure_input_source_*), not a source ordinal. It unchecks and hides
     * every control of that input, releases device state under the same rules as the deselect
     * path, and then clears constant pressure if it was on this input. For an unmatched id,
     * changedId stays 0 and only the final check runs, comparing against 0.
     */
    private void resetPressureControl(int buttonID) {
        int changedId = 0;
        if (buttonID == R.id.pressure_input_source_1) {
            changedId = Global.source.INPUT_1.ordinal();
            pressure_input_source_1.setChecked(false);
            pressure_l1_on_off_checkbox.setChecked(false);
            pressure_l1_on_off_checkbox.setVisibility(View.GONE);
            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);
            constant_pressure_l1_checkbox.setChecked(false);
            constant_pressure_l1_checkbox.setVisibility(View.GONE);
            constant_pressure_control_l1_layout.setVisibility(View.GONE);
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
            inversion_pressure_l1_checkbox.setChecked(false);
            max_pressure_threshold_l1_checkbox.setChecked(false);
            min_pressure_threshold_l1_checkbox.setChecked(false);
        } else if (buttonID == R.id.pressure_input_source_2) {
            changedId = Global.source.INPUT_2.ordinal();
            pressure_input_source_2.setChecked(false);
            pressure_l2_on_off_checkbox.setChecked(false);
            pressure_l2_on_off_checkbox.setVisibility(View.GONE);
            pressure_limit_l2_1_layout.setVisibility(View.GONE);
            pressure_limit_l2_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l2_layout.setVisibility(View.GONE);
            constant_pressure_l2_checkbox.setChecked(false);
            constant_pressure_l2_checkbox.setVisibility(View.GONE);
            constant_pressure_control_l2_layout.setVisibility(View.GONE);
            if (!deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureInputControl2Flag(false);
            }

            inversion_pressure_l2_checkbox.setChecked(false);
            max_pressure_threshold_l2_checkbox.setChecked(false);
            min_pressure_threshold_l2_checkbox.setChecked(false);
        } else if (buttonID == R.id.pressure_input_source_combine) {
            changedId = combinationSourceType;
            pressure_input_source_combine.setChecked(false);
            // Drops the combination suffix that the select path appends.
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
            pressure_l3_on_off_checkbox.setChecked(false);
            pressure_l3_on_off_checkbox.setVisibility(View.GONE);
            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l3_layout.setVisibility(View.GONE);
            constant_pressure_l3_checkbox.setChecked(false);
            constant_pressure_l3_checkbox.setVisibility(View.GONE);
            constant_pressure_control_l3_layout.setVisibility(View.GONE);
            if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureInputControl2Flag(false);
            }

            inversion_pressure_l3_checkbox.setChecked(false);
            max_pressure_threshold_l3_checkbox.setChecked(false);
            min_pressure_threshold_l3_checkbox.setChecked(false);
        }

        // A constant-flow setting is kept. ConstantEvoSettings is not reset here, unlike in the
        // constant-pressure deselect path.
        if (deviceSettings.getConstantValueSource() == changedId && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
        }

    }

    /**
     * Restores the level (WLM) controls from DeviceSettings. Source 1 needs WLM flag 1, source 2
     * needs flag 2, and the combination needs both. Level control reads the same
     * PressureControl1Source and control flags as pressure control.
     */
    private void loadControlByWlm() {
        int levelSettings = 0;
        boolean levelFlag1 = deviceSettings.isPressureWLMFlag();
        level_input_source_1.setClickable(levelFlag1);
        boolean levelFlag2 = deviceSettings.isPressureWLMFlag2();
        boolean switchSourceEnabled = levelFlag1 || levelFlag2;
        level_input_source_2.setClickable(levelFlag2);
        boolean dualLevelSource = levelFlag1 && levelFlag2;
        level_input_source_combine.setClickable(dualLevelSource);

        level_checkbox.setClickable(switchSourceEnabled);

        // Source 1 and the combination come from PressureControl1Source and need control flag 1.
        // Source 2 is restored on its own from control flag 2, so it can be checked alongside
        // either.
        if (switchSourceEnabled && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // Indexing values() and taking ordinal() returns the stored number unchanged when
                // it is in range. A negative or too-large value throws
                // ArrayIndexOutOfBoundsException, which is caught below, so a bad stored source
                // only skips the input-1 and combination restore.
                int pSource = Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal();
                switch (pSource) {
                    case 1:
                        if (levelFlag1) {
                            levelSettings = 1;
                            level_input_source_1.setChecked(true);
                            level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if (levelFlag1 && levelFlag2) {
                            levelSettings = 1;
                            level_input_source_combine.setChecked(true);
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        if (levelFlag2 && deviceSettings.isPressureInputControl2Flag()) {
            levelSettings = 1;
            level_input_source_2.setChecked(true);
            level_limit_l2_1_layout.setVisibility(View.VISIBLE);
            level_limit_l2_2_layout.setVisibility(View.VISIBLE);
            level_control_delay_l2_layout.setVisibility(View.VISIBLE);
        }


        // A source without its WLM flag gets a grey label and a visible help icon, and no listener
        // is attached to it here.
        if (levelFlag1) {
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }

        if (levelFlag2) {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }

        if (dualLevelSource) {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);
        }

        // levelSettings is 1 if any source was restored. levelMsg becomes 0 when level control is
        // on and 1 when no WLM flag is set. If a flag is set but nothing was restored, levelMsg
        // keeps its previous value.
        if (levelSettings != 0) {
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            levelMsg = 0;
            level_checkbox.setChecked(true);
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);
            level_input_source_layout.setVisibility(View.GONE);
            if (!switchSourceEnabled) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                levelMsg = 1;
            }
        }
        level_checkbox.setOnCheckedChangeListener(controlPumpByLevelOnCheckedChangeListener);
    }
}
