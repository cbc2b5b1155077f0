package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.TimerPickerDialogFragment;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.Objects;

public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener{
    // Constants
    private static final String TAG;
    // Values
    private LinearLayout binary_output_overview;
    private ImageView binary_output_arrow;
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;
    private Button rttimer_on_value, psurttimer_on_value, psurttimer_off_value;
    private EditText set_amount_value, level_control_delay_l1_value, level_control_delay_l2_value, level_control_delay_l3_value;
    private Bundle extras;
    private DeviceSettings deviceSettings;
    // Settings
    private boolean binaryOutputPumpSpeed = false;
    private boolean binaryOutputSunSwitch = false;
    private boolean binaryOutputSourceLow = false;
    private boolean binaryOutputTankFull = false;
    //dialog
    private int typeDialog;
    /**
     * 0 selects the standard help text for each section. 1 selects the other text.
     */
    private int pressureMsg = 0;
    private int levelMsg = 0;
    private int waterMeterMsg = 0;
    // Views
    private EditText dummyText;
    private EditText level_limit_l1_1_value, level_limit_l1_2_value;
    private EditText level_limit_l2_1_value, level_limit_l2_2_value;
    private EditText level_limit_l3_1_value, level_limit_l3_2_value;
    private CheckBox level_checkbox;
    private CheckBox level_input_source_1, level_input_source_2, level_input_source_combine;
    private CheckBox psu_always_checkbox, psu_timer_checkbox, psu_sunswitch_checkbox, psu_speed_limit_checkbox, psu_smartstart_checkbox;
    private CheckBox psu_weak_grid_mode_checkbox;
    private EditText psu_ssw_limit1_value, psu_ssw_limit2_value, psu_smartstart_value, psu_speed_value;
    private Button level_limit_l1_1_button, level_limit_l1_2_button;
    private Button level_limit_l2_1_button, level_limit_l2_2_button;
    private Button level_limit_l3_1_button, level_limit_l3_2_button;

    /**
     * Snapshot of the settings, used when the screen is left through cancelSystem.
     */
    Bundle originalDeviceSettings = new Bundle();

    private void loadBinaryOutputSettings() {
        // Binary output
        if(deviceSettings.getBinaryOutputSettings() == 0x00) {
            binary_output_overview.setVisibility(View.GONE);
            binary_output_arrow.setImageResource(R.drawable.expand_more);
        } else {
            binary_output_overview.setVisibility(View.VISIBLE);
            binary_output_arrow.setImageResource(R.drawable.expand_less);
        }

        // Pump speed
        if((deviceSettings.getBinaryOutputSettings() & 0x01) != 0x00) {
            pump_speed_activate_checkbox.setChecked(true);
            binaryOutputPumpSpeed = true;
        } else {
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;
        }
        // Sun switch
        if((deviceSettings.getBinaryOutputSettings() & 0x02) != 0x00) {
            sun_switch_activate_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;
        } else {
            sun_switch_activate_checkbox.setChecked(false);
            binaryOutputSunSwitch = false;
        }
        // Source Low
        if((deviceSettings.getBinaryOutputSettings() & 0x04) != 0x00) {
            source_low_activate_checkbox.setChecked(true);
            binaryOutputSourceLow = true;
        } else {
            source_low_activate_checkbox.setChecked(false);
            binaryOutputSourceLow = false;
        }
        // Tank Full
        if((deviceSettings.getBinaryOutputSettings() & 0x08) != 0x00) {
            tank_full_activate_checkbox.setChecked(true);
            binaryOutputTankFull = true;
        } else {
            tank_full_activate_checkbox.setChecked(false);
            binaryOutputTankFull = false;
        }

        // Listeners are attached only after the boxes have been set from the device value, so the
        // setChecked calls above do not fire them during loading.
        binary_output_arrow.setOnClickListener(binaryOutputClickListener);
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }


    /**
     * Times are stored as minutes since midnight and split into hour and minute for the picker.
     * For example, 930 gives 15:30. Each part is clamped, so 1500 gives 23:00 instead of hour 25,
     * and a negative value gives 0 for both parts.
     */
    private void showFragmentDialog(int dialogToShow) {
        TimerPickerDialogFragment newFragment = null;
        // typeDialog records which value the picker edits, so onTimeSet knows where to write the
        // result. Only 1, 2 and 3 are handled; any other value leaves newFragment null.
        if(dialogToShow == 1) {
            newFragment = TimerPickerDialogFragment.newInstance(
                    Math.max(Math.min(deviceSettings.getSmartPSURunningValue() / 60, 23), 0),
                    Math.max(Math.min(deviceSettings.getSmartPSURunningValue() % 60, 59), 0),
                    R.string.operation_rttimer_start
            );
            dummyText.requestFocus();
            typeDialog = 1;
        }
        if(dialogToShow == 2) {
            newFragment = TimerPickerDialogFragment.newInstance(
                    Math.max(Math.min(deviceSettings.getSmartPSUStopValue() / 60, 23), 0),
                    Math.max(Math.min(deviceSettings.getSmartPSUStopValue() % 60, 59), 0),
                    R.string.operation_rttimer_stop
            );
            dummyText.requestFocus();
            typeDialog = 2;
        }
        if(dialogToShow == 3) {
            newFragment = TimerPickerDialogFragment.newInstance(
                    Math.max(Math.min(deviceSettings.getAmountResetTime() / 60, 23), 0),
                    Math.max(Math.min(deviceSettings.getAmountResetTime() % 60, 59), 0),
                    R.string.feature_daily_amount_reset
            );
            typeDialog = 3;
        }
        assert newFragment != null;
        newFragment.setListener(this);
        newFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Online, the picked time is stored as hour * 60 + minute, so 7:45 becomes 465. Offline, the
     * pick is not stored and the fields are redrawn from the current settings.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if(typeDialog==1) {
            if (extras.getBoolean("onlineStatus")) {
                deviceSettings.setSmartPSURunningValue(hourOfDay * 60 + minute);
                psurttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
            } else {
                // Passing the stored values back through loadPsu undoes the time the picker just
                // showed.
                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(),
                        deviceSettings.isSmartPSUSunControlFlag(), deviceSettings.isSmartPSUAmountFlag(),
                        deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(),
                        deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60,
                        deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60,
                        deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(),
                        deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(),
                        deviceSettings.getPSUSpeedControlValue(),
                        deviceSettings.isWeakGridModeFlag()
                );
            }
        }
        if(typeDialog==2) {
            if (extras.getBoolean("onlineStatus")) {
                deviceSettings.setSmartPSUStopValue(hourOfDay * 60 + minute);
                psurttimer_off_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
            } else {
                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(),
                        deviceSettings.isSmartPSUSunControlFlag(), deviceSettings.isSmartPSUAmountFlag(),
                        deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(),
                        deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60,
                        deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60,
                        deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(),
                        deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(),
                        deviceSettings.getPSUSpeedControlValue(),
                        deviceSettings.isWeakGridModeFlag()
                );
            }
        }
        if(typeDialog==3) {
            if (extras.getBoolean("onlineStatus")) {
                deviceSettings.setAmountResetTime(hourOfDay * 60 + minute);
                rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
                // Hours 0 to 12 inclusive get an extra suffix after the time. Hours 13 to 23 get
                // none.
                if (hourOfDay <= 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
                set_amount_value.requestFocus();
            } else {
                // Offline, the button is rebuilt from the stored reset time with the same suffix
                // rule, so the picked value never shows.
                rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
                if (deviceSettings.getAmountResetTime() / 60 <= 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
            }
        }
    }

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The irradiation extra is a double and is cut toward zero, so 812.9 becomes 812. The
            // call throws if the intent has no extras at all. A missing key inside the extras
            // reads as 0.0.
            setIrradiationValue((int) Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation"));
        }
    };

    /**
     * Confirms the edits. The caller gets the extras bundle and the CHANGE_SETTINGS ordinal as the
     * result code.
     */
    private void saveSystem() {
        // Moves focus off any edit field before the screen closes.
        dummyText.requestFocus();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That is logged here instead of stopping the exit.
        try {
            if (connectStateReceiver != null)
                unregisterReceiver(connectStateReceiver);
            if (actualDataReceiver != null)
                unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        Intent intent = new Intent();
        intent.putExtras(extras);
        // The result code is the enum ordinal, so the caller must compare it against the same
        // ordinal.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
        finish();
    }

    /**
     * Leaves without sending extras back. This path never calls setResult itself.
     */
    private void cancelSystem() {
        new DeviceSettings(originalDeviceSettings);

        try {
            if (connectStateReceiver != null)
                unregisterReceiver(connectStateReceiver);
            if (actualDataReceiver != null)
                unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        finish();
    }

    /**
     * The first argument picks the help section: 0 pressure, 1 level, 2 water meter, 3 PSU, 4
     * binary output. A message value of 1 selects the other text for the main entry of the first
     * three sections.
     */
    public void OnPressureHelpClick(View view) {
        showHelp(0, view.getId(), pressureMsg);
    }
    public void OnLevelHelpClick(View view) {
        showHelp(1, view.getId(), levelMsg);
    }
    public void OnWaterMeterHelpClick(View view) {
        showHelp(2, view.getId(), waterMeterMsg);
    }
    /**
     * PSU and binary output have only one text per entry, so they always pass 0.
     */
    public void OnPsuHelpClick(View view) {
        showHelp(3, view.getId(), 0);
    }
    public void OnBinaryOutputHelpClick(View view) {
        showHelp(4, view.getId(), 0);
    }


    /**
     * resId picks the entry inside the section. An unknown id falls back to a generic title and
     * message. In the PSU section, the fallback is the general PSU help instead.
     */
    private void showHelp(int fragment, int resId, int message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        switch (fragment) {
            case 0:
                switch (resId) {
                    case R.id.help_pressure_control:
                        if(message == 1) {
                            alert.setTitle(R.string.help_wlm_title1);
                            alert.setMessage(R.string.help_wlm_msg4);
                        } else {
                            alert.setTitle(R.string.help_wlm_title4);
                            alert.setMessage(R.string.feature_help_hint1);
                        }
                        break;
                    case R.id.help_pressure_input_source_1:
                        alert.setTitle(R.string.help_wlm_title1);
                        alert.setMessage(R.string.feature_help_hint2);
                        break;
                    case R.id.help_pressure_input_source_2:
                        alert.setTitle(R.string.help_wlm_title1);
                        alert.setMessage(R.string.feature_help_hint3);
                        break;
                    case R.id.help_pressure_input_source_combine:
                        alert.setTitle(R.string.help_wlm_title1);
                        alert.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_pressure_on_off:
                        alert.setTitle(R.string.help_wlm_title4);
                        alert.setMessage(R.string.feature_help_hint5);
                        break;
                    case R.id.help_constant_pressure:
                        alert.setTitle(R.string.help_wlm_title4);
                        alert.setMessage(R.string.feature_help_hint6);
                        break;
                    case R.id.help_constant_stop_pressure:
                        alert.setTitle(R.string.help_wlm_title4);
                        alert.setMessage(R.string.feature_help_hint7);
                        break;
                    default:
                        alert.setTitle(R.string.settings_hint18);
                        alert.setMessage(R.string.settings_hint18);
                        break;
                }
                break;
            case 1:
                // The level and water meter sections set a shared title first. Single entries may
                // replace it later.
                alert.setTitle(R.string.feature_help_hint8);
                switch (resId) {
                    case R.id.help_level_control:
                        if(message == 1) {
                            alert.setMessage(R.string.feature_help_hint10);
                        } else {
                            alert.setMessage(R.string.feature_help_hint9);
                        }
                        break;
                    case R.id.help_level_input_source_1:
                        alert.setMessage(R.string.feature_help_hint11);
                        break;
                    case R.id.help_level_input_source_2:
                        alert.setMessage(R.string.feature_help_hint12);
                        break;
                    case R.id.help_level_input_source_combine:
                        alert.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_level_on_off:
                        alert.setTitle(R.string.help_wlm_title4);
                        alert.setMessage(R.string.feature_help_hint5);
                        break;
                    default:
                        alert.setTitle(R.string.settings_hint18);
                        alert.setMessage(R.string.settings_hint18);
                        break;
                }
                break;
            case 2:
                alert.setTitle(R.string.feature_help_hint13);
                switch (resId) {
                    case R.id.help_daily_amount_control:
                        alert.setMessage(R.string.feature_help_hint16);
                        break;
                    case R.id.help_water_meter_control:
                        if(message == 1) {
                            alert.setMessage(R.string.feature_help_hint15);
                        } else {
                            alert.setMessage(R.string.feature_help_hint14);
                        }
                        break;
                    case R.id.help_constant_flow_control:
                        alert.setMessage(R.string.feature_help_hint17);
                        break;
                    case R.id.help_constant_stop_flow_control:
                        alert.setMessage(R.string.feature_help_hint18);
                        break;
                    default:
                        alert.setTitle(R.string.settings_hint18);
                        alert.setMessage(R.string.settings_hint18);
                        break;
                }
                break;
            case 3:
                switch (resId) {
                    case R.id.help_psu_smartstart:
                        alert.setTitle(R.string.help_psu_title4);
                        alert.setMessage(R.string.help_psu_msg4);
                        break;
                    case R.id.help_psu_timer:
                        alert.setTitle(R.string.help_psu_title2);
                        alert.setMessage(R.string.help_psu_msg2);
                        break;
                    case R.id.help_psu_sunswitch:
                        alert.setTitle(R.string.help_psu_title3);
                        alert.setMessage(R.string.help_psu_msg3);
                        break;
                    case R.id.help_psu_speed_limit:
                        alert.setTitle(R.string.help_psu_title5);
                        alert.setMessage(R.string.help_speed_msg1);
                        break;
                    case R.id.help_psu_weak_grid_mode:
                        alert.setTitle(R.string.features_psu_weak_grid_1);
                        alert.setMessage(getString(R.string.features_psu_weak_grid_2) + "\n" + getString(R.string.features_psu_weak_grid_3));
                        break;
                    default:
                        alert.setTitle(R.string.help_psu_title1);
                        alert.setMessage(R.string.help_psu_msg1);
                        break;
                }
                break;
            case 4:
                alert.setTitle(R.string.feature_binary_output_title);
                switch (resId) {
                    case R.id.help_pump_speed_activate:
                        alert.setMessage(R.string.feature_help_hint26);
                        break;
                    case R.id.help_sun_switch_activate:
                        alert.setMessage(R.string.feature_help_hint27);
                        break;
                    case R.id.help_source_low_activate:
                        alert.setMessage(R.string.feature_help_hint28);
                        break;
                    case R.id.help_tank_full_activate:
                        alert.setMessage(R.string.feature_help_hint29);
                        break;
                    default:
                        // Binary output entries without their own text show a plain dash.
                        alert.setMessage("-");
                        break;
                }
                break;
            default:
                alert.setTitle(R.string.settings_hint18);
                alert.setMessage(R.string.settings_hint18);
                break;
        }

        alert.setCancelable(true);
        alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {
        });

        AlertDialog dialog = alert.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }
    /**
     * Back behaves like cancel: receivers are unregistered and no extras are returned.
     */
    @Override
    public void onBackPressed() {
         cancelSystem();
    }

    /**
     * Level control inputs are made clickable only when at least one pressure sensor flag is set.
     * Otherwise they keep the state they already had. PSU controls are switched on in every case.
     */
    private void checkFeatureList() {
        if(deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()) {
            level_checkbox.setClickable(true);
            level_input_source_1.setClickable(true);
            level_input_source_2.setClickable(true);
            level_input_source_combine.setClickable(true);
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

        // The PSU check boxes use setClickable, while the PSU number fields below use setEnabled.
        psu_always_checkbox.setClickable(true);
        psu_timer_checkbox.setClickable(true);
        psu_sunswitch_checkbox.setClickable(true);
        psu_speed_limit_checkbox.setClickable(true);

        psu_smartstart_checkbox.setClickable(true);
        psu_weak_grid_mode_checkbox.setClickable(true);
        BaseUtils.enableButton(this, psurttimer_on_value);
        BaseUtils.enableButton(this, psurttimer_off_value);
        psu_ssw_limit1_value.setEnabled(true);
        psu_ssw_limit2_value.setEnabled(true);
        psu_speed_value.setEnabled(true);
        psu_smartstart_value.setEnabled(true);
    }
}
