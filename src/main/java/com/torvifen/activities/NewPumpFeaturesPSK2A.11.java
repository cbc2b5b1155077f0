package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.Objects;

/**
 * Activity for the pump's PSK2A feature settings: power supply, binary output
 * and save/cancel controls.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener{

    private static final String TAG;

    private DeviceSettings deviceSettings;

    private LinearLayout psu_smartstart_valueline, psu_smartstart_labelLine, binary_output_overview;
    private EditText psu_smartstart_value;
    private CheckBox psu_always_checkbox, psu_sunswitch_checkbox, psu_timer_checkbox,
            psu_smartstart_checkbox, psu_weak_grid_mode_checkbox, pump_speed_activate_checkbox,
            sun_switch_activate_checkbox, source_low_activate_checkbox, tank_full_activate_checkbox;
    private ImageView binary_output_arrow;
    private ImageView binary_output_line;

    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputTankFull;

    private Bundle extras;
    /**
     * This snapshot of the incoming extras is what the controls fall back to when the connection
     * goes offline.
     */
    Bundle originalExtras = new Bundle();

    private Output output;

    CompoundButton.OnCheckedChangeListener psuSmartstartOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                // Smart start may only be enabled together with the always, sun switch or timer
                // supply mode. Otherwise the box is unchecked again.
                if(!psu_always_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked() && !psu_timer_checkbox.isChecked()) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.features_psu_smartstart_hint1), Toast.LENGTH_SHORT);
                    // Unchecking here re-enters this listener with isChecked false. That path
                    // hides the value lines and stores a false flag.
                    psu_smartstart_checkbox.setChecked(false);
                } else {
                    psu_smartstart_valueline.setVisibility(View.VISIBLE);
                    psu_smartstart_labelLine.setVisibility(View.VISIBLE);
                    deviceSettings.setPSUSmartStartControlFlag(isChecked);
                    psu_smartstart_value.requestFocus();
                }
            } else {
                psu_smartstart_valueline.setVisibility(View.GONE);
                psu_smartstart_labelLine.setVisibility(View.GONE);
                deviceSettings.setPSUSmartStartControlFlag(isChecked);
            }
        }
    };

    View.OnFocusChangeListener psuSmartstartOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(!hasFocus) {
                try {
                    // An emptied field is refilled with the stored smart start value rather than
                    // being parsed, so leaving it blank keeps the current setting.
                    if(psu_smartstart_value.getText().length() <= 0) {
                        psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));
                    }
                    // Only the converted value is range-checked. Above 600 it is replaced by 600,
                    // and below 0 (next check) by 0. Each check re-reads the text, so a later
                    // check sees the value an earlier one wrote.
                    if(output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) > 600) {
                        psu_smartstart_value.setText(output.outputString(600.0, Output.ValueType.NONE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) < 0) {
                        psu_smartstart_value.setText(output.outputString(0.0, Output.ValueType.NONE, true, false));
                    }
                    // The cast to int drops any fraction, so a converted 45.8 is stored as 45.
                    deviceSettings.setPSUSmartStartValue((int) output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true));

                } catch (Exception e) {
                    // Any text that cannot be parsed is reverted to the stored value. The device
                    // setting is left unchanged in that case.
                    psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));
                    Log.e(TAG,"Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener psuWeakGridModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Weak grid mode has the same rule as smart start: it needs the always, sun switch
                // or timer supply mode. The box is reset otherwise.
                if(!psu_always_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked() && !psu_timer_checkbox.isChecked()) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.features_psu_weak_grid), Toast.LENGTH_SHORT);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                } else {
                    deviceSettings.setWeakGridModeFlag(isChecked);
                }
            }
            else {
                deviceSettings.setWeakGridModeFlag(isChecked);
            }
        }
    };

    private View.OnClickListener binaryOutputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // isShown is false whenever the overview or any of its ancestors is hidden. In that
            // case the click always expands it.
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

    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // setChecked with the state a box already has does not notify listeners again, so this
            // call does not loop.
            pump_speed_activate_checkbox.setChecked(isChecked);
            binaryOutputPumpSpeed = isChecked;
            // The combined binary output value is rebuilt from all four flags. Each flag field
            // must therefore be updated before this call.
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            sun_switch_activate_checkbox.setChecked(isChecked);
            binaryOutputSunSwitch = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            source_low_activate_checkbox.setChecked(isChecked);
            binaryOutputSourceLow = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            tank_full_activate_checkbox.setChecked(isChecked);
            binaryOutputTankFull = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    private View.OnClickListener rtRunClickListener = view -> showFragmentDialog(3);

    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Assign a default pump number by device class when none is set
            if(deviceSettings.getPumpNo() == 0) {
                // Device classes other than 2, 3 and 4 keep pump number 0. Class 4 also resets the
                // controller type to 0.
                switch (deviceSettings.getDeviceClass()) {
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

            // Saving runs after the default pump number is assigned, so the saved settings include
            // it.
            saveSystem();
        }
    };

    private View.OnClickListener CancelOnClickListener =
            view -> cancelSystem();

    private View.OnClickListener psuRunClickListener =
            view -> showFragmentDialog(1);

    private View.OnClickListener psuPauseClickListener =
            view -> showFragmentDialog(2);

    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // A missing onlineStatus key reads as false and is treated as going offline. The
                // controls are then reloaded from the original extras, which discards edits made
                // on this screen.
                if(!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                    extras = originalExtras;
                    loadControls();
                }
                setOnlineStatus(intent.getExtras().getBoolean("onlineStatus"));
            } catch (NullPointerException e) {
                Log.e(TAG,"Exception: " + e.getMessage(), e);
            }
        }
    };

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing actualIrradiation key yields 0. The fractional part is dropped, so 812.7
            // becomes 812.
            setIrradiationValue((int) Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation"));
        }
    };
}
