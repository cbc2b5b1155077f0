package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Screen for editing the pump's pressure-switch limits, control delay, constant-pressure set and
 * stop values, and PID gains.
 */
public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

    private LinearLayout pressure_l2_on_off_hint_layout;
    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;

    private LinearLayout pressure_limit_l2_1_layout;
    private Button pressure_limit_l2_1_button;
    private EditText pressure_limit_l2_1_value;
    private TextView pressure_limit_l2_1_unit;

    private LinearLayout pressure_limit_l2_2_layout;
    private Button pressure_limit_l2_2_button;
    private EditText pressure_limit_l2_2_value;
    private TextView pressure_limit_l2_2_unit;

    private LinearLayout pressure_control_delay_l2_layout;
    private EditText pressure_control_delay_l2_value;

    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout pressure_stop_value_l2_layout;
    private EditText pressure_set_point_l2_value;
    private TextView pressure_set_point_l2_unit;
    private EditText pressure_stop_l2_value;
    private TextView pressure_stop_l2_value_unit;
    private EditText pressure_Ki_value_l2;
    private TextView pressure_Kp_label_l2;
    private EditText pressure_Kp_value_l2;
    private ImageView pressure_advanced_arrow_l2;

    // Connected Device
    private DeviceSettings deviceSettings;
    private Output output;
    /**
     * Upper bound for derived pressure limits, and the value shown when limit 1 is unset.
     */
    private double maxPressureInput = 655.35;
    /**
     * Binds the second pressure-switch and constant-pressure views to deviceSettings. It fills
     * each field from the stored value and attaches the listeners that write edits back. It needs
     * deviceSettings and output to be set before it is called.
     */
    private void initiatePressureControlLayout_l2(){
        View include_pressure_2 = (View) findViewById(R.id.pressure_switch_control_2);
        pressure_l2_on_off_hint_layout = (LinearLayout) include_pressure_2.findViewById(R.id.pressure_on_off_hint_layout);
        // Each view found in the included layout gets a freshly generated ID. Later lookups by the
        // layout's own ID then no longer reach it, and its saved view state is kept apart from any
        // other inclusion of the same layout.
        pressure_l2_on_off_hint_layout.setId(generateViewId());
        pressure_limit_l2_1_layout = (LinearLayout) include_pressure_2.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(generateViewId());
        pressure_limit_l2_2_layout = (LinearLayout) include_pressure_2.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(generateViewId());

        pressure_limit_l2_1_button = (Button) include_pressure_2.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = (Button) include_pressure_2.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = (EditText) include_pressure_2.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(generateViewId());
        pressure_limit_l2_2_value = (EditText) include_pressure_2.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(generateViewId());
        pressure_limit_l2_1_unit = (TextView) include_pressure_2.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(generateViewId());
        pressure_limit_l2_2_unit = (TextView) include_pressure_2.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(generateViewId());

        // A negative stored limit is treated as unset, and the field shows maxPressureInput
        // instead.
        if(deviceSettings.getPressureInputControl1Value1() < 0){
            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }else{
            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_1_value.invalidate();
        pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        // Called with 0.0 only to get the pressure unit text, not a value.
        pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // An unset second limit shows 1.5 instead.
        if(deviceSettings.getPressureInputControl1Value2() < 0){
            pressure_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        }else{
            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_2_value.invalidate();
        pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // The flag decides which limit is labelled "above" and which "below". The branch then
        // keeps limit 2 on the matching side of limit 1 and writes any correction back to
        // deviceSettings.
        if(deviceSettings.isPressureSwitchControl1Flag()){
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                // With "above" on limit 1, limit 2 must lie below it. If it does not, it is reset
                // to limit 1 minus the larger of 0.5 or 20 % of limit 1, then clamped to
                // 0..maxPressureInput. Examples: 4.0 gives 3.2, 1.0 gives 0.5, and 0.3 gives 0.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }else{
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                // With "below" on limit 1, limit 2 must lie above it. If it does not, it is reset
                // to limit 1 plus the larger of 0.5 or 20 % of limit 1, capped at
                // maxPressureInput. Examples: 3.0 gives 3.6, 1.0 gives 1.5, and 600 gives 655.35.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        // Both limit buttons share one listener.
        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l2_layout = (LinearLayout) include_pressure_2.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(generateViewId());
        pressure_control_delay_l2_value = (EditText) include_pressure_2.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(generateViewId());
        // Stored delays outside 0..255 are clamped for display only; deviceSettings keeps its
        // value until the field loses focus.
        if(deviceSettings.getPressureControl1Delay() < 0){
            pressure_control_delay_l2_value.setText("0");
        }else if(deviceSettings.getPressureControl1Delay() > 255){
            pressure_control_delay_l2_value.setText("255");
        }else{
            pressure_control_delay_l2_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l2_value.invalidate();
        // On focus loss, empty input becomes 0 and anything above 255 is cut to 255 before the
        // value is stored.
        pressure_control_delay_l2_value.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus){
                if(pressure_control_delay_l2_value.getText().length() <= 0){
                    pressure_control_delay_l2_value.setText("0");
                }
                if(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()) > 255){
                    pressure_control_delay_l2_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()));
            }
        });

        //pressure control constant pressure
        View constant_pressure_2 = (View) findViewById(R.id.constant_pressure_2);
        constant_pressure_l2_hint_layout = (LinearLayout) constant_pressure_2.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l2_hint_layout.setId(generateViewId());
        constant_stop_pressure_l2_hint_layout = (LinearLayout) constant_pressure_2.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l2_hint_layout.setId(generateViewId());
        constant_pressure_control_l2_layout = (LinearLayout) constant_pressure_2.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(generateViewId());
        pressure_stop_value_l2_layout = (LinearLayout) constant_pressure_2.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l2_layout.setId(generateViewId());
        pressure_set_point_l2_value = (EditText) constant_pressure_2.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(generateViewId());
        pressure_set_point_l2_unit = (TextView) constant_pressure_2.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(generateViewId());
        pressure_stop_l2_value = (EditText) constant_pressure_2.findViewById(R.id.stop_value);
        pressure_stop_l2_value.setId(generateViewId());
        pressure_stop_l2_value_unit = (TextView) constant_pressure_2.findViewById(R.id.stop_value_unit);
        pressure_stop_l2_value_unit.setId(generateViewId());
        pressure_Ki_value_l2 = (EditText) constant_pressure_2.findViewById(R.id.Ki_value);
        pressure_Ki_value_l2.setId(generateViewId());
        pressure_Kp_label_l2 = (TextView) constant_pressure_2.findViewById(R.id.kp_label);
        pressure_Kp_label_l2.setId(generateViewId());
        pressure_Kp_value_l2 = (EditText) constant_pressure_2.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(generateViewId());
        pressure_advanced_arrow_l2 = (ImageView) constant_pressure_2.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l2.setId(generateViewId());

        // A negative set point shows the literal "0.0" without passing through Output formatting.
        if(deviceSettings.getConstantSetPointValue() < 0.0){
            pressure_set_point_l2_value.setText("0.0");
        }else{
            pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        // A negative stop value is handled the same way as the set point.
        if(deviceSettings.getConstantMinStopValue() < 0.0){
            pressure_stop_l2_value.setText("0.0");
        }else{
            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l2_value.invalidate();
        pressure_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l2_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        // The PID gains are written as raw numbers without Output formatting or unit conversion.
        pressure_Kp_value_l2.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        pressure_Ki_value_l2.setText("" + deviceSettings.getPidKiValue());
        pressure_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // Kp exactly 1.0f counts as the default and starts with the Kp row collapsed. Any other
        // gain starts expanded, so a changed Kp is always visible on entry.
        if(deviceSettings.getPidKpValue() == 1.0f){
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l2.setVisibility(View.GONE);
            pressure_Kp_value_l2.setVisibility(View.GONE);
        }else{
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l2.setVisibility(View.VISIBLE);
            pressure_Kp_value_l2.setVisibility(View.VISIBLE);
        }

        // isShown is also false when an ancestor is hidden, so in that case a tap expands the row.
        pressure_advanced_arrow_l2.setOnClickListener(v -> {
            if(pressure_Kp_value_l2.isShown()){
                pressure_Kp_label_l2.setVisibility(View.GONE);
                pressure_Kp_value_l2.setVisibility(View.GONE);
                pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            }else{
                pressure_Kp_label_l2.setVisibility(View.VISIBLE);
                pressure_Kp_value_l2.setVisibility(View.VISIBLE);
                pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            }
        });
    }
}
