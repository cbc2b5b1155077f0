/*
 * Lets the user choose which values the pump dashboard shows. Each choice is stored as a boolean
 * in SharedPreferencesHelper at the moment a switch or preset radio changes, so nothing is saved
 * on exit. onCreate binds each switch to onCheckListener and restores either a preset or the
 * stored switch states. It then hides switches that the pump profile, controller type or sensor
 * setup from DeviceSettings cannot supply, and forces some of their stored keys off or on. The
 * three radios call userDefaultRight, installerDefaultRight or customDefaultRight, which store the
 * group in "dash_user_group" and write fixed or stored states to the preset switches. Leaving by
 * the back key or the back button returns the launch extras with a fixed result code.
 */
package com.torvifen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

public class DashboardConfig extends AppCompatActivity {
    /**
     * Kept for logging, though nothing in this class reads it, which is why the unused warning is
     * suppressed.
     */
    @SuppressWarnings("unused")
    private static final String TAG = "DashboardConfig";
    /**
     * Preference store used by every listener and preset method. Each switch maps to one string
     * key, and those keys must stay identical across onCreate, the three preset methods and
     * onCheckListener.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Extras from the launching intent, kept so cancelSystem can hand them back unchanged. This is
     * null when the intent carried none.
     */
    private Bundle extras;
    /**
     * Preset radios. Their checked state changes both from taps and from the preset methods, which
     * always uncheck the other two.
     */
    private RadioButton userDefaultRadio;
    private RadioButton installerDefaultRadio;
    private RadioButton customDashboardRadio;
    /**
     * Switches for individual values. Each is bound to onCheckListener in onCreate, except
     * baroSwitch on devices without atmospheric support, and all three presets set each one.
     */
    private SwitchCompat motorSpeedSwitch, motorCurrentSwitch, inputVoltageSwitch, baroSwitch, flowRateSwitch, irradiationSwitch, inputPowerSwitch, controllerTempSwitch, cableLossSwitch, tdhSwitch, inputCurrentSwitch;
    private SwitchCompat analogInputSwitch1, analogInputSwitch2, analogInputSwitchCombi;
    private SwitchCompat heatsinkTempSwitch, psuVoltage1Switch, psuVoltage2Switch, psuVoltage3Switch, psuGridFreqSwitch, psuPcbTempSwitch, psuCoolingTempSwitch, pwmTempSwitch;
    private SwitchCompat flowSwitch, savingsSwitch, energySwitch;
    /**
     * Sections shown or hidden together. They are visible only while the custom dashboard is
     * selected and hidden for the user and installer presets.
     */
    private LinearLayout actualDataLayout, performanceDataLayout, operationalDataLayout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dashboard_config);
        // Obtained before any listener is attached, since every listener and preset method writes
        // through it.
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        // Saved as it is, so cancelSystem can pass the same extras back to the caller.
        extras = getIntent().getExtras();

        DeviceSettings deviceSettings = DeviceSettings.getInstance();
        // Profile for the current pump number. It may be null, so every use below checks it and
        // skips the pump-type rules when no profile exists.
        final PumpDatabase db = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        TextView mTitleTextView = findViewById(R.id.title_add_tv);
        mTitleTextView.setText("3.65");

        actualDataLayout = findViewById(R.id.actualDataLayout);
        performanceDataLayout = findViewById(R.id.performanceDataLayout);
        operationalDataLayout = findViewById(R.id.operationalDataLayout);
        // Starts with all sections shown. The preset logic below hides them unless the custom
        // dashboard ends up selected. They stay shown when no preset is chosen at all, which
        // happens for an unknown user role.
        actualDataLayout.setVisibility(View.VISIBLE);
        performanceDataLayout.setVisibility(View.VISIBLE);
        operationalDataLayout.setVisibility(View.VISIBLE);

        userDefaultRadio = findViewById(R.id.user_default);
        // Radios get their listener before any of them is checked below, so checking one in code
        // also runs the matching preset method.
        userDefaultRadio.setOnCheckedChangeListener(onRadioCheckListener);
        installerDefaultRadio = findViewById(R.id.installer_default);
        installerDefaultRadio.setOnCheckedChangeListener(onRadioCheckListener);
        customDashboardRadio = findViewById(R.id.custom_dashboard);
        customDashboardRadio.setOnCheckedChangeListener(onRadioCheckListener);

        inputPowerSwitch = findViewById(R.id.inputPowerSwitch);
        // Every switch is bound before its state is restored. Each setChecked below that actually
        // changes the state therefore also fires onCheckListener and writes the same value back to
        // preferences.
        inputPowerSwitch.setOnCheckedChangeListener(onCheckListener);

        baroSwitch = findViewById(R.id.baroSwitch);
        // The barometric switch is bound only when the device reports atmospheric support. When it
        // is hidden it has no listener, so the preset methods store its key directly through
        // isChecked instead.
        if (deviceSettings.isAtmosphericPossibleFlag()) {
            baroSwitch.setVisibility(View.VISIBLE);
            baroSwitch.setOnCheckedChangeListener(onCheckListener);
        } else {
            baroSwitch.setVisibility(View.GONE);
        }

        flowRateSwitch = findViewById(R.id.flowRateSwitch);
        flowRateSwitch.setOnCheckedChangeListener(onCheckListener);

        inputVoltageSwitch = findViewById(R.id.inputVoltageSwitch);
        inputVoltageSwitch.setOnCheckedChangeListener(onCheckListener);

        motorSpeedSwitch = findViewById(R.id.motorSpeedSwitch);
        motorSpeedSwitch.setOnCheckedChangeListener(onCheckListener);

        inputCurrentSwitch = findViewById(R.id.inputCurrentSwitch);
        inputCurrentSwitch.setOnCheckedChangeListener(onCheckListener);

        controllerTempSwitch = findViewById(R.id.controllerTempSwitch);
        controllerTempSwitch.setOnCheckedChangeListener(onCheckListener);

        motorCurrentSwitch = findViewById(R.id.motorCurrentSwitch);
        motorCurrentSwitch.setOnCheckedChangeListener(onCheckListener);

        irradiationSwitch = findViewById(R.id.actIrradiationSwitch);
        irradiationSwitch.setOnCheckedChangeListener(onCheckListener);

        cableLossSwitch = findViewById(R.id.cableLossSwitch);
        cableLossSwitch.setOnCheckedChangeListener(onCheckListener);

        tdhSwitch = findViewById(R.id.tdhSwitch);
        tdhSwitch.setOnCheckedChangeListener(onCheckListener);

        analogInputSwitch1 = findViewById(R.id.analogInputSwitch1);
        analogInputSwitch1.setOnCheckedChangeListener(onCheckListener);

        analogInputSwitch2 = findViewById(R.id.analogInputSwitch2);
        analogInputSwitch2.setOnCheckedChangeListener(onCheckListener);

        analogInputSwitchCombi = findViewById(R.id.analogInputSwitchCombi);
        analogInputSwitchCombi.setOnCheckedChangeListener(onCheckListener);

        heatsinkTempSwitch = findViewById(R.id.heatsinkTempSwitch);
        heatsinkTempSwitch.setOnCheckedChangeListener(onCheckListener);

        psuVoltage1Switch = findViewById(R.id.psuVoltage1Switch);
        psuVoltage1Switch.setOnCheckedChangeListener(onCheckListener);

        psuVoltage2Switch = findViewById(R.id.psuVoltage2Switch);
        psuVoltage2Switch.setOnCheckedChangeListener(onCheckListener);

        psuVoltage3Switch = findViewById(R.id.psuVoltage3Switch);
        psuVoltage3Switch.setOnCheckedChangeListener(onCheckListener);

        psuGridFreqSwitch = findViewById(R.id.psuGridFreqSwitch);
        psuGridFreqSwitch.setOnCheckedChangeListener(onCheckListener);

        psuPcbTempSwitch = findViewById(R.id.psuPcbTempSwitch);
        psuPcbTempSwitch.setOnCheckedChangeListener(onCheckListener);

        psuCoolingTempSwitch = findViewById(R.id.psuCoolingTempSwitch);
        psuCoolingTempSwitch.setOnCheckedChangeListener(onCheckListener);

        pwmTempSwitch = findViewById(R.id.pwmTempSwitch);
        pwmTempSwitch.setOnCheckedChangeListener(onCheckListener);

        flowSwitch = findViewById(R.id.flowSwitch);
        // savingsSwitch and energySwitch depend on flowSwitch. onCheckListener enables them when
        // flow is turned on, and disables, unchecks and clears them when flow is turned off.
        flowSwitch.setOnCheckedChangeListener(onCheckListener);
        savingsSwitch = findViewById(R.id.savingsSwitch);
        savingsSwitch.setOnCheckedChangeListener(onCheckListener);
        energySwitch = findViewById(R.id.energySwitch);
        energySwitch.setOnCheckedChangeListener(onCheckListener);

        // A local rather than a field, so no preset method touches this switch. It keeps its own
        // stored value, which defaults to on.
        SwitchCompat limitingPower = findViewById(R.id.limitingSettingsSwitch);
        limitingPower.setOnCheckedChangeListener(onCheckListener);
        // Restored right after binding, so the listener stores the value back whenever it differs
        // from the switch's layout state.
        limitingPower.setChecked(sharedPreferencesHelper.getBoolean("limiting_settings_switch", true));

        // Like the limiting switch, this is untouched by every preset and is driven only by its
        // own key, defaulting to on.
        SwitchCompat errors = findViewById(R.id.errorsSwitch);
        errors.setOnCheckedChangeListener(onCheckListener);
        errors.setChecked(sharedPreferencesHelper.getBoolean("errors_switch", true));

        // 99 is a default used only to detect that no dashboard group was ever stored. In that
        // case a preset is chosen from the stored user role, which defaults to 5. Example: a fresh
        // install with no keys gives role 5, so userDefaultRight runs and stores group 0, and
        // later starts take the else branch. Roles outside 1 to 6 select no preset and leave the
        // other switches in their layout state.
        if (sharedPreferencesHelper.getInt("dash_user_group", 99) == 99) {
            switch (sharedPreferencesHelper.getInt("userRole", 5)) {
                case 1:
                case 2:
                    customDefaultRight();
                    break;
                case 3:
                case 4:
                    installerDefaultRight();
                    break;
                case 5:
                case 6:
                    userDefaultRight();
                    break;
                default:
                    break;
            }
        } else {
            // A stored group exists here, so the fallback 0 is never used. If checking a radio
            // changes its state, onRadioCheckListener fires, and the matching preset method runs
            // and rewrites the switch preferences before the reads that follow.
            if (sharedPreferencesHelper.getInt("dash_user_group", 0) == 0) {
                userDefaultRadio.setChecked(true);
                // Both fixed presets hide the editable sections, leaving only the choice of
                // preset.
                installerDefaultRadio.setChecked(false);
                customDashboardRadio.setChecked(false);
                actualDataLayout.setVisibility(View.GONE);
                performanceDataLayout.setVisibility(View.GONE);
                operationalDataLayout.setVisibility(View.GONE);
            } else if (sharedPreferencesHelper.getInt("dash_user_group", 0) == 1) {
                userDefaultRadio.setChecked(false);
                installerDefaultRadio.setChecked(true);
                customDashboardRadio.setChecked(false);
                actualDataLayout.setVisibility(View.GONE);
                performanceDataLayout.setVisibility(View.GONE);
                operationalDataLayout.setVisibility(View.GONE);
            } else {
                // Any group other than 0 or 1, including the 2 stored by customDefaultRight,
                // restores the custom radio and shows every section.
                userDefaultRadio.setChecked(false);
                installerDefaultRadio.setChecked(false);
                customDashboardRadio.setChecked(true);
                actualDataLayout.setVisibility(View.VISIBLE);
                performanceDataLayout.setVisibility(View.VISIBLE);
                operationalDataLayout.setVisibility(View.VISIBLE);
            }

            // Restores each switch from its key, defaulting to on. For the user and installer
            // groups, these reads return what the preset method just stored if it ran. For custom,
            // they return the user's own choices.
            inputPowerSwitch.setChecked(sharedPreferencesHelper.getBoolean("input_power_switch", true));
            baroSwitch.setChecked(sharedPreferencesHelper.getBoolean("barometric_switch", true));
            flowRateSwitch.setChecked(sharedPreferencesHelper.getBoolean("flow_rate_switch", true));
            inputVoltageSwitch.setChecked(sharedPreferencesHelper.getBoolean("input_voltage_switch", true));
            motorSpeedSwitch.setChecked(sharedPreferencesHelper.getBoolean("motor_speed_switch", true));
            inputCurrentSwitch.setChecked(sharedPreferencesHelper.getBoolean("input_current_switch", true));
            controllerTempSwitch.setChecked(sharedPreferencesHelper.getBoolean("controller_temp_switch", true));
            motorCurrentSwitch.setChecked(sharedPreferencesHelper.getBoolean("motor_current_switch", true));
            irradiationSwitch.setChecked(sharedPreferencesHelper.getBoolean("irradiation_switch", true));
            cableLossSwitch.setChecked(sharedPreferencesHelper.getBoolean("cable_loss_switch", true));
            tdhSwitch.setChecked(sharedPreferencesHelper.getBoolean("tdh_switch", true));
            analogInputSwitch1.setChecked(sharedPreferencesHelper.getBoolean("analog_input_switch_1", true));
            analogInputSwitch2.setChecked(sharedPreferencesHelper.getBoolean("analog_input_switch_2", true));
            analogInputSwitchCombi.setChecked(sharedPreferencesHelper.getBoolean("analog_input_switch_combi", true));
            heatsinkTempSwitch.setChecked(sharedPreferencesHelper.getBoolean("heatsink_temp_switch", true));
            psuVoltage1Switch.setChecked(sharedPreferencesHelper.getBoolean("psu_voltage_1_switch", true));
            psuVoltage2Switch.setChecked(sharedPreferencesHelper.getBoolean("psu_voltage_2_switch", true));
            psuVoltage3Switch.setChecked(sharedPreferencesHelper.getBoolean("psu_voltage_3_switch", true));
            psuGridFreqSwitch.setChecked(sharedPreferencesHelper.getBoolean("psu_grid_freq_switch", true));
            psuPcbTempSwitch.setChecked(sharedPreferencesHelper.getBoolean("psu_pcb_temp_switch", true));
            psuCoolingTempSwitch.setChecked(sharedPreferencesHelper.getBoolean("psu_cooling_temp_switch", true));
            flowSwitch.setChecked(sharedPreferencesHelper.getBoolean("flow_switch", true));
            savingsSwitch.setChecked(sharedPreferencesHelper.getBoolean("savings_switch", true));
            energySwitch.setChecked(sharedPreferencesHelper.getBoolean("energy_switch", true));
            limitingPower.setChecked(sharedPreferencesHelper.getBoolean("limiting_settings_switch", true));
            errors.setChecked(sharedPreferencesHelper.getBoolean("errors_switch", true));
            pwmTempSwitch.setChecked(sharedPreferencesHelper.getBoolean("pwm_temp_switch", true));
        }
        // Savings and energy can be toggled only while flow is on. This sets their initial enabled
        // state, and onCheckListener keeps it in step afterwards. Their checked state stays as
        // restored.
        if (flowSwitch.isChecked()) {
            savingsSwitch.setEnabled(true);
            energySwitch.setEnabled(true);
        } else {
            savingsSwitch.setEnabled(false);
            energySwitch.setEnabled(false);
        }
        // The pump-type rules need the profile. Without one, all pump-specific switches keep their
        // layout visibility.
        if (db != null) {
            // Power-supply and heatsink switches stay visible only on PSK2 and PSK2A pumps, and
            // those pumps hide the motor current switch instead. These switches are only hidden
            // here, and their stored keys are not changed.
            if (db.getAppendedPump() != Global.appendedPump.PSK2.ordinal() &&
                    db.getAppendedPump() != Global.appendedPump.PSK2A.ordinal()) {
                heatsinkTempSwitch.setVisibility(View.GONE);
                psuVoltage1Switch.setVisibility(View.GONE);
                psuVoltage2Switch.setVisibility(View.GONE);
                psuVoltage3Switch.setVisibility(View.GONE);
                psuGridFreqSwitch.setVisibility(View.GONE);
                psuPcbTempSwitch.setVisibility(View.GONE);
                psuCoolingTempSwitch.setVisibility(View.GONE);
            } else {
                motorCurrentSwitch.setVisibility(View.GONE);
            }
        }
        // PWM temperature applies only to high-power controller types. For other types the switch
        // is hidden and its key is forced off; only the stored key changes, not the switch's
        // checked state.
        if (!Constant.isHighPowerControllerType(deviceSettings.getControllerType())) {
            pwmTempSwitch.setVisibility(View.GONE);
            sharedPreferencesHelper.putBoolean("pwm_temp_switch", false);
        }
        // Irradiation is offered only for sunswitch settings 1 or 2, and among those not for
        // OLD_PS pumps. With setting 1 or 2 but no profile, visibility stays as in the layout and
        // the key is untouched. In every hidden case the key is forced to false.
        if (deviceSettings.getSunswitchSettings() == 1 || deviceSettings.getSunswitchSettings() == 2) {
            if (db != null) {
                if (db.getAppendedPump() == Global.appendedPump.OLD_PS.ordinal()) {
                    irradiationSwitch.setVisibility(View.GONE);
                    sharedPreferencesHelper.putBoolean("irradiation_switch", false);
                } else {
                    irradiationSwitch.setVisibility(View.VISIBLE);
                }
            }
        } else {
            irradiationSwitch.setVisibility(View.GONE);
            sharedPreferencesHelper.putBoolean("irradiation_switch", false);
        }

        // Order matters here: each temperature sensor check runs after the matching pressure check
        // and overrides it. Example: with no pressure sensor on input 1 but temperature sensor 1
        // present, the switch is hidden and false is stored, then it is shown again and true is
        // stored. Whenever one of these conditions holds, the key is overwritten on each start and
        // replaces the user's earlier choice.
        if (!deviceSettings.isPressureSensorFlag()) {
            analogInputSwitch1.setVisibility(View.GONE);
            sharedPreferencesHelper.putBoolean("analog_input_switch_1", false);
        }
        if (deviceSettings.isTempSensor1Flag()) {
            analogInputSwitch1.setVisibility(View.VISIBLE);
            sharedPreferencesHelper.putBoolean("analog_input_switch_1", true);
        }
        // The same rules apply to input 2, again with the temperature flag taking precedence over
        // the pressure flag.
        if (!deviceSettings.isPressureSensor2Flag()) {
            analogInputSwitch2.setVisibility(View.GONE);
            sharedPreferencesHelper.putBoolean("analog_input_switch_2", false);
        }
        if (deviceSettings.isTempSensor2Flag()) {
            analogInputSwitch2.setVisibility(View.VISIBLE);
            sharedPreferencesHelper.putBoolean("analog_input_switch_2", true);
        }

        // Decides whether the combined analog input switch can appear. This first case needs
        // pressure input control 1 on, both inputs set as pressure sensors, and neither used for
        // water level. The switch is shown only if control source 1 is one of the three combined
        // sources; otherwise its visibility and stored key stay as they are.
        if (deviceSettings.isPressureInputControl1Flag() &&
                deviceSettings.isPressureSensorFlag() &&
                deviceSettings.isPressureSensor2Flag() &&
                !deviceSettings.isPressureWLMFlag() &&
                !deviceSettings.isPressureWLMFlag2()) { //both inputs working as electrical sensors and control enabled...
            // The stored source is an ordinal, turned back into a Global.source constant by
            // indexing values().
            switch(Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                case INPUT_1_MINUS_2:
                case INPUT_2_MINUS_1:
                case INPUT_1_PLUS_2:
                    analogInputSwitchCombi.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else if (deviceSettings.isPressureInputControl1Flag() &&
                deviceSettings.isPressureSensorFlag() &&
                deviceSettings.isPressureSensor2Flag() &&
                deviceSettings.isPressureWLMFlag() &&
                deviceSettings.isPressureWLMFlag2()) { //both inputs working as water level measurement and control enabled...
            // Second case: both inputs are used for water level with control enabled, and the same
            // source test applies. Setups where only one input is a water level input skip both
            // cases and fall through to the constant value check.
            switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                case INPUT_1_MINUS_2:
                case INPUT_2_MINUS_1:
                case INPUT_1_PLUS_2:
                    analogInputSwitchCombi.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() ||
                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) { //in pressure constant control mode check pressure source
            // Third case: one of three pressure-based constant value modes. Here the constant
            // value source decides, and unlike the first two cases, any non-combined source hides
            // the switch and forces its key off.
            switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                case INPUT_1_MINUS_2:
                case INPUT_2_MINUS_1:
                case INPUT_1_PLUS_2:
                    analogInputSwitchCombi.setVisibility(View.VISIBLE);
                    break;
                default:
                    analogInputSwitchCombi.setVisibility(View.GONE);
                    sharedPreferencesHelper.putBoolean("analog_input_switch_combi", false);
                    break;
            }
        } else { // constant value for control is not set to pressure
            // Neither pressure control nor a pressure-based constant mode applies, so the combined
            // switch is hidden and its key cleared.
            analogInputSwitchCombi.setVisibility(View.GONE);
            sharedPreferencesHelper.putBoolean("analog_input_switch_combi", false);
        }

        Button btn = findViewById(R.id.back_button);
        // The on-screen back button leaves exactly as the back key does.
        btn.setOnClickListener(ReturnClickListener);
        BaseUtils.enableButton(DashboardConfig.this, btn);
    }


    /**
     * Overrides back without calling super, so cancelSystem is the only way out and sets a result
     * before finishing.
     */
    @Override
    public void onBackPressed() {
        cancelSystem();
    }

    /**
     * Ends the screen, returning the original extras with the DASH_CONFIG ordinal as result code.
     * Nothing is written here, because every change already reached preferences when it happened.
     * The result intent carries no information about the new setup.
     */
    private void cancelSystem() {
        Intent returnIntent = new Intent();
        // Without extras, the result intent is empty.
        if (extras != null) {
            returnIntent.putExtras(extras);
        }
        // The result code is an enum ordinal, so the caller has to compare it against the same
        // ordinal.
        setResult(Global.connectionCode.DASH_CONFIG.ordinal(), returnIntent);
        finish();
    }

    /**
     * Reacts only to a radio becoming checked. The unchecks that preset methods apply to the other
     * radios fire this listener with false and are ignored, so one preset cannot trigger another.
     */
    private final CompoundButton.OnCheckedChangeListener onRadioCheckListener = (buttonView, isChecked) -> {
        switch (buttonView.getId()) {

            case R.id.user_default:
                // A preset method called directly checks its own radio, which lands here and runs
                // the same method once more, nested. The nested run finds the radio already
                // checked, so setChecked changes nothing and recursion stops there.
                if (isChecked)
                    userDefaultRight();

                break;

            case R.id.installer_default:

                if (isChecked)
                    installerDefaultRight();

                break;


            case R.id.custom_dashboard:

                if (isChecked)
                    customDefaultRight();

                break;

            default:
                break;
        }
    };

    /**
     * Custom dashboard: stores group 2, then for each switch reads its stored state (default on),
     * applies it and writes it back. A key that was never stored therefore becomes true. All
     * sections are shown so each switch can be edited.
     */
    private void customDefaultRight() {
        sharedPreferencesHelper.putInt("dash_user_group", 2);
        userDefaultRadio.setChecked(false);
        installerDefaultRadio.setChecked(false);
        customDashboardRadio.setChecked(true);
        // Each setChecked that changes state also fires onCheckListener, which stores the same
        // value. The explicit put after it covers unchanged states and switches without a
        // listener, such as a hidden barometric switch.
        inputPowerSwitch.setChecked(sharedPreferencesHelper.getBoolean("input_power_switch", true));
        sharedPreferencesHelper.putBoolean("input_power_switch", inputPowerSwitch.isChecked());
        baroSwitch.setChecked(sharedPreferencesHelper.getBoolean("barometric_switch", true));
        sharedPreferencesHelper.putBoolean("barometric_switch", baroSwitch.isChecked());
        flowRateSwitch.setChecked(sharedPreferencesHelper.getBoolean("flow_rate_switch", true));
        sharedPreferencesHelper.putBoolean("flow_rate_switch", flowRateSwitch.isChecked());
        inputVoltageSwitch.setChecked(sharedPreferencesHelper.getBoolean("input_voltage_switch", true));
        sharedPreferencesHelper.putBoolean("input_voltage_switch", inputVoltageSwitch.isChecked());
        motorSpeedSwitch.setChecked(sharedPreferencesHelper.getBoolean("motor_speed_switch", true));
        sharedPreferencesHelper.putBoolean("motor_speed_switch", motorSpeedSwitch.isChecked());
        inputCurrentSwitch.setChecked(sharedPreferencesHelper.getBoolean("input_current_switch", true));
        sharedPreferencesHelper.putBoolean("input_current_switch", inputCurrentSwitch.isChecked());
        controllerTempSwitch.setChecked(sharedPreferencesHelper.getBoolean("controller_temp_switch", true));
        sharedPreferencesHelper.putBoolean("controller_temp_switch", controllerTempSwitch.isChecked());
        motorCurrentSwitch.setChecked(sharedPreferencesHelper.getBoolean("motor_current_switch", true));
        sharedPreferencesHelper.putBoolean("motor_current_switch", motorCurrentSwitch.isChecked());
        irradiationSwitch.setChecked(sharedPreferencesHelper.getBoolean("irradiation_switch", true));
        sharedPreferencesHelper.putBoolean("irradiation_switch", irradiationSwitch.isChecked());
        cableLossSwitch.setChecked(sharedPreferencesHelper.getBoolean("cable_loss_switch", true));
        sharedPreferencesHelper.putBoolean("cable_loss_switch", cableLossSwitch.isChecked());
        tdhSwitch.setChecked(sharedPreferencesHelper.getBoolean("tdh_switch", true));
        sharedPreferencesHelper.putBoolean("tdh_switch", tdhSwitch.isChecked());
        // When chosen by tapping, this reads back any values that onCreate forced from the device
        // setup, such as a cleared irradiation or analog key.
        analogInputSwitch1.setChecked(sharedPreferencesHelper.getBoolean("analog_input_switch_1", true));
        sharedPreferencesHelper.putBoolean("analog_input_switch_1", analogInputSwitch1.isChecked());
        analogInputSwitch2.setChecked(sharedPreferencesHelper.getBoolean("analog_input_switch_2", true));
        sharedPreferencesHelper.putBoolean("analog_input_switch_2", analogInputSwitch2.isChecked());
        analogInputSwitchCombi.setChecked(sharedPreferencesHelper.getBoolean("analog_input_switch_combi", true));
        sharedPreferencesHelper.putBoolean("analog_input_switch_combi", analogInputSwitchCombi.isChecked());
        heatsinkTempSwitch.setChecked(sharedPreferencesHelper.getBoolean("heatsink_temp_switch", true));
        sharedPreferencesHelper.putBoolean("heatsink_temp_switch", heatsinkTempSwitch.isChecked());
        psuVoltage1Switch.setChecked(sharedPreferencesHelper.getBoolean("psu_voltage_1_switch", true));
        sharedPreferencesHelper.putBoolean("psu_voltage_1_switch", psuVoltage1Switch.isChecked());
        psuVoltage2Switch.setChecked(sharedPreferencesHelper.getBoolean("psu_voltage_2_switch", true));
        sharedPreferencesHelper.putBoolean("psu_voltage_2_switch", psuVoltage2Switch.isChecked());
        psuVoltage3Switch.setChecked(sharedPreferencesHelper.getBoolean("psu_voltage_3_switch", true));
        sharedPreferencesHelper.putBoolean("psu_voltage_3_switch", psuVoltage3Switch.isChecked());
        psuGridFreqSwitch.setChecked(sharedPreferencesHelper.getBoolean("psu_grid_freq_switch", true));
        sharedPreferencesHelper.putBoolean("psu_grid_freq_switch", psuGridFreqSwitch.isChecked());
        psuPcbTempSwitch.setChecked(sharedPreferencesHelper.getBoolean("psu_pcb_temp_switch", true));
        sharedPreferencesHelper.putBoolean("psu_pcb_temp_switch", psuPcbTempSwitch.isChecked());
        psuCoolingTempSwitch.setChecked(sharedPreferencesHelper.getBoolean("psu_cooling_temp_switch", true));
        sharedPreferencesHelper.putBoolean("psu_cooling_temp_switch", psuCoolingTempSwitch.isChecked());
        // Order matters: flow is set before savings and energy. If flow changes from on to off
        // here, onCheckListener unchecks both and stores them as false, so the reads below return
        // false. Example: flow_switch false and savings_switch true, with flow checked before,
        // leaves savings unchecked and stored false.
        flowSwitch.setChecked(sharedPreferencesHelper.getBoolean("flow_switch", true));
        sharedPreferencesHelper.putBoolean("flow_switch", flowSwitch.isChecked());
        savingsSwitch.setChecked(sharedPreferencesHelper.getBoolean("savings_switch", true));
        sharedPreferencesHelper.putBoolean("savings_switch", savingsSwitch.isChecked());
        energySwitch.setChecked(sharedPreferencesHelper.getBoolean("energy_switch", true));
        sharedPreferencesHelper.putBoolean("energy_switch", energySwitch.isChecked());
        pwmTempSwitch.setChecked(sharedPreferencesHelper.getBoolean("pwm_temp_switch", true));
        sharedPreferencesHelper.putBoolean("pwm_temp_switch", pwmTempSwitch.isChecked());
        actualDataLayout.setVisibility(View.VISIBLE);
        performanceDataLayout.setVisibility(View.VISIBLE);
        operationalDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * User preset: stores group 0 and fixes the switches so that only flow rate, the three analog
     * inputs, flow, savings and energy are on. Visibility is ignored, so hidden switches get
     * stored states too, and the sections are hidden.
     */
    private void userDefaultRight() {
        sharedPreferencesHelper.putInt("dash_user_group", 0);
        userDefaultRadio.setChecked(true);
        installerDefaultRadio.setChecked(false);
        customDashboardRadio.setChecked(false);
        // The put after each setChecked repeats what onCheckListener stores when the state
        // changes. It is the only write when the state does not change or the switch has no
        // listener.
        inputPowerSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("input_power_switch", inputPowerSwitch.isChecked());
        baroSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("barometric_switch", baroSwitch.isChecked());
        flowRateSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean("flow_rate_switch", flowRateSwitch.isChecked());
        inputVoltageSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("input_voltage_switch", inputVoltageSwitch.isChecked());
        motorSpeedSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("motor_speed_switch", motorSpeedSwitch.isChecked());
        inputCurrentSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("input_current_switch", inputCurrentSwitch.isChecked());
        controllerTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("controller_temp_switch", controllerTempSwitch.isChecked());
        motorCurrentSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("motor_current_switch", motorCurrentSwitch.isChecked());
        irradiationSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("irradiation_switch", irradiationSwitch.isChecked());
        cableLossSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("cable_loss_switch", cableLossSwitch.isChecked());
        tdhSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("tdh_switch", tdhSwitch.isChecked());
        analogInputSwitch1.setChecked(true);
        sharedPreferencesHelper.putBoolean("analog_input_switch_1", analogInputSwitch1.isChecked());
        analogInputSwitch2.setChecked(true);
        sharedPreferencesHelper.putBoolean("analog_input_switch_2", analogInputSwitch2.isChecked());
        analogInputSwitchCombi.setChecked(true);
        sharedPreferencesHelper.putBoolean("analog_input_switch_combi", analogInputSwitchCombi.isChecked());
        heatsinkTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("heatsink_temp_switch", heatsinkTempSwitch.isChecked());
        psuVoltage1Switch.setChecked(false);
        sharedPreferencesHelper.putBoolean("psu_voltage_1_switch", psuVoltage1Switch.isChecked());
        psuVoltage2Switch.setChecked(false);
        sharedPreferencesHelper.putBoolean("psu_voltage_2_switch", psuVoltage2Switch.isChecked());
        psuVoltage3Switch.setChecked(false);
        sharedPreferencesHelper.putBoolean("psu_voltage_3_switch", psuVoltage3Switch.isChecked());
        psuGridFreqSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("psu_grid_freq_switch", psuGridFreqSwitch.isChecked());
        psuPcbTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("psu_pcb_temp_switch", psuPcbTempSwitch.isChecked());
        psuCoolingTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("psu_cooling_temp_switch", psuCoolingTempSwitch.isChecked());
        // Flow is turned on before savings and energy. If flow was off, onCheckListener enables
        // both again.
        flowSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean("flow_switch", flowSwitch.isChecked());
        savingsSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean("savings_switch", savingsSwitch.isChecked());
        energySwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean("energy_switch", energySwitch.isChecked());
        pwmTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("pwm_temp_switch", pwmTempSwitch.isChecked());
        actualDataLayout.setVisibility(View.GONE);
        performanceDataLayout.setVisibility(View.GONE);
        operationalDataLayout.setVisibility(View.GONE);
    }

    /**
     * Installer preset: stores group 1. Input power, barometric, flow rate, input voltage, motor
     * speed, input and motor current, irradiation and the three analog inputs are on. Controller,
     * heatsink, power-supply and PWM temperatures, power-supply voltages and grid frequency, cable
     * loss, TDH, flow, savings and energy are off. The sections are hidden as for the user preset.
     */
    private void installerDefaultRight() {
        sharedPreferencesHelper.putInt("dash_user_group", 1);
        userDefaultRadio.setChecked(false);
        installerDefaultRadio.setChecked(true);
        customDashboardRadio.setChecked(false);
        inputPowerSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean("input_power_switch", inputPowerSwitch.isChecked());
        baroSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean("barometric_switch", baroSwitch.isChecked());
        flowRateSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean("flow_rate_switch", flowRateSwitch.isChecked());
        inputVoltageSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean("input_voltage_switch", inputVoltageSwitch.isChecked());
        motorSpeedSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean("motor_speed_switch", motorSpeedSwitch.isChecked());
        inputCurrentSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean("input_current_switch", inputCurrentSwitch.isChecked());
        motorCurrentSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean("motor_current_switch", motorCurrentSwitch.isChecked());
        controllerTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("controller_temp_switch", controllerTempSwitch.isChecked());
        // Irradiation is stored as on here even where onCreate hid it and forced its key off. The
        // next onCreate clears it again for setups that lack it.
        irradiationSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean("irradiation_switch", irradiationSwitch.isChecked());
        cableLossSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("cable_loss_switch", cableLossSwitch.isChecked());
        tdhSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("tdh_switch", tdhSwitch.isChecked());
        analogInputSwitch1.setChecked(true);
        sharedPreferencesHelper.putBoolean("analog_input_switch_1", analogInputSwitch1.isChecked());
        analogInputSwitch2.setChecked(true);
        sharedPreferencesHelper.putBoolean("analog_input_switch_2", analogInputSwitch2.isChecked());
        analogInputSwitchCombi.setChecked(true);
        sharedPreferencesHelper.putBoolean("analog_input_switch_combi", analogInputSwitchCombi.isChecked());
        heatsinkTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("heatsink_temp_switch", heatsinkTempSwitch.isChecked());
        psuVoltage1Switch.setChecked(false);
        sharedPreferencesHelper.putBoolean("psu_voltage_1_switch", psuVoltage1Switch.isChecked());
        psuVoltage2Switch.setChecked(false);
        sharedPreferencesHelper.putBoolean("psu_voltage_2_switch", psuVoltage2Switch.isChecked());
        psuVoltage3Switch.setChecked(false);
        sharedPreferencesHelper.putBoolean("psu_voltage_3_switch", psuVoltage3Switch.isChecked());
        psuGridFreqSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("psu_grid_freq_switch", psuGridFreqSwitch.isChecked());
        psuPcbTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("psu_pcb_temp_switch", psuPcbTempSwitch.isChecked());
        psuCoolingTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("psu_cooling_temp_switch", psuCoolingTempSwitch.isChecked());
        // Turning flow off, if it was on, makes onCheckListener disable savings and energy and
        // store both as off, matching the explicit false writes that follow.
        flowSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("flow_switch", flowSwitch.isChecked());
        savingsSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("savings_switch", savingsSwitch.isChecked());
        energySwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("energy_switch", energySwitch.isChecked());
        pwmTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean("pwm_temp_switch", pwmTempSwitch.isChecked());
        actualDataLayout.setVisibility(View.GONE);
        performanceDataLayout.setVisibility(View.GONE);
        operationalDataLayout.setVisibility(View.GONE);
    }

    /**
     * Writes the new state of a switch, whether tapped or changed in code, to its key. The two
     * switch blocks mirror each other, so a new switch needs a case with the same key in both. Ids
     * not listed are ignored.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.inputPowerSwitch:
                        sharedPreferencesHelper.putBoolean("input_power_switch", true);
                        break;
                    case R.id.baroSwitch:
                        sharedPreferencesHelper.putBoolean("barometric_switch", true);
                        break;
                    case R.id.flowRateSwitch:
                        sharedPreferencesHelper.putBoolean("flow_rate_switch", true);
                        break;
                    case R.id.inputVoltageSwitch:
                        sharedPreferencesHelper.putBoolean("input_voltage_switch", true);
                        break;
                    case R.id.motorSpeedSwitch:
                        sharedPreferencesHelper.putBoolean("motor_speed_switch", true);
                        break;
                    case R.id.inputCurrentSwitch:
                        sharedPreferencesHelper.putBoolean("input_current_switch", true);
                        break;
                    case R.id.controllerTempSwitch:
                        sharedPreferencesHelper.putBoolean("controller_temp_switch", true);
                        break;
                    case R.id.motorCurrentSwitch:
                        sharedPreferencesHelper.putBoolean("motor_current_switch", true);
                        break;
                    case R.id.actIrradiationSwitch:
                        sharedPreferencesHelper.putBoolean("irradiation_switch", true);
                        break;
                    case R.id.cableLossSwitch:
                        sharedPreferencesHelper.putBoolean("cable_loss_switch", true);
                        break;
                    case R.id.tdhSwitch:
                        sharedPreferencesHelper.putBoolean("tdh_switch", true);
                        break;
                    case R.id.analogInputSwitch1:
                        sharedPreferencesHelper.putBoolean("analog_input_switch_1", true);
                        break;
                    case R.id.analogInputSwitch2:
                        sharedPreferencesHelper.putBoolean("analog_input_switch_2", true);
                        break;
                    case R.id.analogInputSwitchCombi:
                        sharedPreferencesHelper.putBoolean("analog_input_switch_combi", true);
                        break;
                    case R.id.heatsinkTempSwitch:
                        sharedPreferencesHelper.putBoolean("heatsink_temp_switch", true);
                        break;
                    case R.id.psuVoltage1Switch:
                        sharedPreferencesHelper.putBoolean("psu_voltage_1_switch", true);
                        break;
                    case R.id.psuVoltage2Switch:
                        sharedPreferencesHelper.putBoolean("psu_voltage_2_switch", true);
                        break;
                    case R.id.psuVoltage3Switch:
                        sharedPreferencesHelper.putBoolean("psu_voltage_3_switch", true);
                        break;
                    case R.id.psuGridFreqSwitch:
                        sharedPreferencesHelper.putBoolean("psu_grid_freq_switch", true);
                        break;
                    case R.id.psuPcbTempSwitch:
                        sharedPreferencesHelper.putBoolean("psu_pcb_temp_switch", true);
                        break;
                    case R.id.psuCoolingTempSwitch:
                        sharedPreferencesHelper.putBoolean("psu_cooling_temp_switch", true);
                        break;
                    // Turning flow on only enables savings and energy again; their checked state
                    // and stored keys stay as they were.
                    case R.id.flowSwitch:
                        sharedPreferencesHelper.putBoolean("flow_switch", true);
                        savingsSwitch.setEnabled(true);
                        energySwitch.setEnabled(true);
                        break;
                    case R.id.savingsSwitch:
                        sharedPreferencesHelper.putBoolean("savings_switch", true);
                        break;
                    case R.id.energySwitch:
                        sharedPreferencesHelper.putBoolean("energy_switch", true);
                        break;
                    case R.id.pwmTempSwitch:
                        sharedPreferencesHelper.putBoolean("pwm_temp_switch", true);
                        break;
                    // The limiting and errors switches are locals of onCreate but share this
                    // listener, so only this listener and onCreate read or write their keys.
                    case R.id.limitingSettingsSwitch:
                        sharedPreferencesHelper.putBoolean("limiting_settings_switch", true);
                        break;
                    case R.id.errorsSwitch:
                        sharedPreferencesHelper.putBoolean("errors_switch", true);
                        break;
                }

            } else {
                switch (buttonView.getId()) {

                    case R.id.inputPowerSwitch:
                        sharedPreferencesHelper.putBoolean("input_power_switch", false);
                        break;
                    case R.id.baroSwitch:
                        sharedPreferencesHelper.putBoolean("barometric_switch", false);
                        break;
                    case R.id.flowRateSwitch:
                        sharedPreferencesHelper.putBoolean("flow_rate_switch", false);
                        break;

                    case R.id.inputVoltageSwitch:
                        sharedPreferencesHelper.putBoolean("input_voltage_switch", false);
                        break;
                    case R.id.motorSpeedSwitch:
                        sharedPreferencesHelper.putBoolean("motor_speed_switch", false);
                        break;

                    case R.id.inputCurrentSwitch:
                        sharedPreferencesHelper.putBoolean("input_current_switch", false);
                        break;

                    case R.id.controllerTempSwitch:
                        sharedPreferencesHelper.putBoolean("controller_temp_switch", false);
                        break;

                    case R.id.motorCurrentSwitch:
                        sharedPreferencesHelper.putBoolean("motor_current_switch", false);
                        break;

                    case R.id.actIrradiationSwitch:
                        sharedPreferencesHelper.putBoolean("irradiation_switch", false);
                        break;

                    case R.id.cableLossSwitch:
                        sharedPreferencesHelper.putBoolean("cable_loss_switch", false);
                        break;

                    case R.id.tdhSwitch:
                        sharedPreferencesHelper.putBoolean("tdh_switch", false);
                        break;

                    case R.id.analogInputSwitch1:
                        sharedPreferencesHelper.putBoolean("analog_input_switch_1", false);
                        break;
                    case R.id.analogInputSwitch2:
                        sharedPreferencesHelper.putBoolean("analog_input_switch_2", false);
                        break;
                    case R.id.analogInputSwitchCombi:
                        sharedPreferencesHelper.putBoolean("analog_input_switch_combi", false);
                        break;
                    case R.id.heatsinkTempSwitch:
                        sharedPreferencesHelper.putBoolean("heatsink_temp_switch", false);
                        break;
                    case R.id.psuVoltage1Switch:
                        sharedPreferencesHelper.putBoolean("psu_voltage_1_switch", false);
                        break;
                    case R.id.psuVoltage2Switch:
                        sharedPreferencesHelper.putBoolean("psu_voltage_2_switch", false);
                        break;
                    case R.id.psuVoltage3Switch:
                        sharedPreferencesHelper.putBoolean("psu_voltage_3_switch", false);
                        break;
                    case R.id.psuGridFreqSwitch:
                        sharedPreferencesHelper.putBoolean("psu_grid_freq_switch", false);
                        break;
                    case R.id.psuPcbTempSwitch:
                        sharedPreferencesHelper.putBoolean("psu_pcb_temp_switch", false);
                        break;
                    case R.id.psuCoolingTempSwitch:
                        sharedPreferencesHelper.putBoolean("psu_cooling_temp_switch", false);
                        break;
                    // Turning flow off also disables and unchecks savings and energy and stores
                    // both as off. The nested setChecked calls re-enter this listener for those
                    // switches, which writes the same false values once more.
                    case R.id.flowSwitch:
                        sharedPreferencesHelper.putBoolean("flow_switch", false);
                        savingsSwitch.setEnabled(false);
                        savingsSwitch.setChecked(false);
                        sharedPreferencesHelper.putBoolean("savings_switch", false);
                        energySwitch.setEnabled(false);
                        energySwitch.setChecked(false);
                        sharedPreferencesHelper.putBoolean("energy_switch", false);
                        break;
                    case R.id.savingsSwitch:
                        sharedPreferencesHelper.putBoolean("savings_switch", false);
                        break;
                    case R.id.energySwitch:
                        sharedPreferencesHelper.putBoolean("energy_switch", false);
                        break;
                    case R.id.pwmTempSwitch:
                        sharedPreferencesHelper.putBoolean("pwm_temp_switch", false);
                        break;
                    case R.id.limitingSettingsSwitch:
                        sharedPreferencesHelper.putBoolean("limiting_settings_switch", false);
                        break;
                    case R.id.errorsSwitch:
                        sharedPreferencesHelper.putBoolean("errors_switch", false);
                        break;
                }
            }
        }
    };



    /**
     * Bound to the on-screen back button in onCreate, and leaves through the same path as the back
     * key.
     */
    private final View.OnClickListener ReturnClickListener = v -> cancelSystem();
}
