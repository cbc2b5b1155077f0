package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Edits the feature settings of a PS2 pump. Every listener writes straight into deviceSettings as
 * the user changes the screen, and saveSystem stores the result.
 */
public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private static final String TAG;

    private Output output;

    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;

    // -------------------- Constant Value --------------------
    private CheckBox constant_flow_checkbox;
    private CheckBox constant_stop_flow_checkbox;

    private LinearLayout constant_flow_layout_l1;
    private LinearLayout constant_flow_layout_l2;
    private LinearLayout flow_stop_value_l2_layout;

    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only user taps pass this guard. The setChecked calls below re-enter this listener,
            // and restoring saved state sets the box too; both return here, so they never rewrite
            // the constant-value setting.
            if(!buttonView.isPressed()){
                return;
            }
            if (isChecked) {
                // Only one constant-value mode can be active. Enabling constant flow while another
                // mode is set is refused with a hint, and the box is unchecked again.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()
                        || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                        || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                {
                    BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout_l1.setVisibility(View.GONE);
                }else {
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout_l1.setVisibility(View.VISIBLE);
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                }
            } else {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout_l1.setVisibility(View.GONE);
                // The setting is cleared only if this box set it, meaning constant flow with a
                // binary-flow source. A mode or source set elsewhere is left as it is.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()) {
                    if(deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener constantStopFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only user taps pass this guard. The setChecked calls below re-enter this listener
            // and return here without touching the constant-value setting.
            if(!buttonView.isPressed()){
                return;
            }

            if (isChecked) {
                // Only one constant-value mode can be active. Constant stop flow is refused while
                // another mode is set.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                        || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                        || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                {
                    BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_stop_flow_checkbox.setChecked(false);
                    constant_flow_layout_l2.setVisibility(View.GONE);
                }else {
                    constant_stop_flow_checkbox.setChecked(true);
                    constant_flow_layout_l2.setVisibility(View.VISIBLE);
                    flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                }
            } else {
                constant_stop_flow_checkbox.setChecked(false);
                constant_flow_layout_l2.setVisibility(View.GONE);
                flow_stop_value_l2_layout.setVisibility(View.GONE);

                // The setting is cleared only if it is constant stop flow with a binary-flow
                // source, as this box sets it. Anything else is kept.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) {
                    if(deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
            }
        }
    };

    // -------------------- Irradiation Limit --------------------
    private EditText irrLimitEt;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;

    View.OnFocusChangeListener irrOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The irradiation limit is checked only when the field loses focus, so partial input
            // is allowed while typing.
            if (!hasFocus) {
                try {
                    // An empty field is refilled with the stored limit before parsing.
                    if (irrLimitEt.getText().length() <= 0) {
                        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    // The limit is kept between 50 and 1000 after unit conversion. Out-of-range
                    // input is replaced by the bound, shown in the display unit.
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 1000) {
                        irrLimitEt.setText(output.outputString(1000d, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50) {
                        irrLimitEt.setText(output.outputString(50d, Output.ValueType.WATTPERSQM, true, false));
                    }
                    // Input with a decimal part fails here. The catch then shows the stored limit
                    // again and leaves it unchanged.
                    int i = Integer.parseInt(irrLimitEt.getText().toString());
                    String s = BaseUtils.getRoundedUpToTenStepsValue(i);
                    irrLimitEt.setText(s);
                    // The stored value is the converted, truncated form of the rounded text.
                    deviceSettings.setSunswitchLimitValue1((int) (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true)));
                } catch (final Exception e) {
                    // On any parse failure, the field reverts to the stored limit, which is not
                    // changed.
                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    //--------------------- Binary Output ---------------------
    private LinearLayout binary_output_overview;
    private ImageView binary_output_arrow;
    private ImageView binary_output_line;

    private View.OnClickListener binaryOutputClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // isShown is also false when a parent is hidden, so the section then opens on the next
            // tap.
            if(binary_output_overview.isShown()){
                binary_output_overview.setVisibility(View.GONE);
                binary_output_arrow.setImageResource(R.drawable.expand_more);
                binary_output_line.clearFocus();
            } else{
                binary_output_overview.setVisibility(View.VISIBLE);
                binary_output_arrow.setImageResource(R.drawable.expand_less);
                binary_output_line.requestFocus();
            }
        }
    };

    /**
     * These flags mirror the output checkboxes. checkBinaryOutputSettings combines them into the
     * value sent to the device.
     */
    private boolean binaryOutputPumpSpeed = false;
    private boolean binaryOutputSunSwitch = false;
    private boolean binaryOutputSourceLow = false;
    private boolean binaryOutputTankFull = false;

    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;
    private CheckBox power_pack_activate_checkbox;

    private CheckBox sun_switch_stop_pump_checkbox;

    private LinearLayout sun_switch_stop_pump_layout;
    private LinearLayout power_pack_activate_layout;

    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The binary-output listeners have no isPressed guard, so programmatic setChecked
            // calls also run them and cascade into each other.
            pump_speed_activate_checkbox.setChecked(isChecked);
            if(isChecked) {
                // Pump speed and power pack exclude each other. Clearing power pack runs its
                // listener, which resets the sun-switch setting to 0 and hides the limit lines.
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputPumpSpeed = isChecked;
            // The combined value is rebuilt from all flags after every change.
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            sun_switch_activate_checkbox.setChecked(isChecked);

            if(isChecked) {
                sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);

                if(pumpDatabase != null) {
                    // The power pack option is shown only for controllers whose name contains
                    // "PS2-1800". Without a database it stays hidden.
                    if(pumpDatabase.getPumpController().contains("PS2-1800")) {
                        power_pack_activate_layout.setVisibility(View.VISIBLE);
                    }else {
                        power_pack_activate_layout.setVisibility(View.GONE);
                    }
                } else {
                    power_pack_activate_layout.setVisibility(View.GONE);
                }
            } else{
                // Clearing these boxes runs their listeners. That clears binaryOutputSunSwitch and
                // resets the sun-switch setting, since this listener sets neither itself.
                sun_switch_stop_pump_checkbox.setChecked(false);
                power_pack_activate_checkbox.setChecked(false);

                sun_switch_stop_pump_layout.setVisibility(View.GONE);
                power_pack_activate_layout.setVisibility(View.GONE);
                IrrLimitLabelLine1.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
            }

        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOption1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            sun_switch_stop_pump_checkbox.setChecked(isChecked);
            if(isChecked) {
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputSunSwitch = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            source_low_activate_checkbox.setChecked(isChecked);
            if(isChecked) {
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputSourceLow = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            tank_full_activate_checkbox.setChecked(isChecked);
            if(isChecked) {
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputTankFull = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener powerPackOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Checking power pack takes effect only after confirming the dialog. The dialog cannot
            // be dismissed, so one of the two buttons always runs.
            if(isChecked) {

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PumpFeaturesPS2.this);
                alertBuilder.setTitle(getString(R.string.feature_hint1));
                alertBuilder.setMessage(getString(R.string.feature_hint2));
                alertBuilder.setCancelable(false);
                alertBuilder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    // This value holds only while power pack is checked. Unchecking writes 0.
                    deviceSettings.setSunswitchSettings(2);

                    power_pack_activate_checkbox.setChecked(true);

                    // Power pack excludes the other outputs. Each cleared box runs its listener
                    // and clears its flag.
                    pump_speed_activate_checkbox.setChecked(false);
                    sun_switch_stop_pump_checkbox.setChecked(false);
                    source_low_activate_checkbox.setChecked(false);
                    tank_full_activate_checkbox.setChecked(false);

                    if(pumpDatabase != null) {
                        if(pumpDatabase.getPumpController().contains("PS2-1800")) {
                            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                            IrrLimitValueLine1.setVisibility(View.VISIBLE);
                        } else{
                            IrrLimitLabelLine1.setVisibility(View.GONE);
                            IrrLimitLabelLine2.setVisibility(View.GONE);
                            IrrLimitValueLine1.setVisibility(View.GONE);
                        }
                    }else{
                        IrrLimitLabelLine1.setVisibility(View.GONE);
                        IrrLimitLabelLine2.setVisibility(View.GONE);
                        IrrLimitValueLine1.setVisibility(View.GONE);
                    }

                    deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());

                    // Focus moves to the limit field, so leaving it later runs the range check
                    // above.
                    irrLimitEt.requestFocus();
                });

                alertBuilder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                    // Unchecking re-enters this listener with false, which also resets the
                    // sun-switch setting to 0.
                    power_pack_activate_checkbox.setChecked(false);
                    IrrLimitLabelLine1.setVisibility(View.GONE);
                    IrrLimitLabelLine2.setVisibility(View.GONE);
                    IrrLimitValueLine1.setVisibility(View.GONE);
                    deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
                });

                final AlertDialog ad = alertBuilder.create();
                DialogHelper.showDialogWithCheck(PumpFeaturesPS2.this, ad);
            }else{
                deviceSettings.setSunswitchSettings(0);
                power_pack_activate_checkbox.setChecked(false);
                IrrLimitLabelLine1.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
                deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
            }
        }
    };

    //---------------------------------------------------------
    // SAVE or CANCEL
    //---------------------------------------------------------
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View view) {

            // Without a pump number, a default one is set by device class
            if (deviceSettings.getPumpNo() == 0) {
                // Device classes other than 2, 3 and 4 keep pump number 0.
                switch (deviceSettings.getDeviceClass()) {
                    case 2: {
                        deviceSettings.setPumpNo(1);
                        break;
                    }
                    case 3: {
                        deviceSettings.setPumpNo(500);
                        break;
                    }
                    case 4: {
                        deviceSettings.setPumpNo(5000);
                        deviceSettings.setControllerType(0);
                        break;
                    }
                    default:
                        break;
                }
            }

            // Runs after the defaults so the saved settings include them.
            saveSystem();
        }
    };

    private final View.OnClickListener CancelOnClickListener = view -> cancelSystem();
}
