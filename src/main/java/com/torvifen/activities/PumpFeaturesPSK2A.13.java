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

public class PumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    //UI elements
    private LinearLayout pressure_l2_on_off_hint_layout, pressure_limit_l2_1_layout, pressure_limit_l2_2_layout, pressure_control_delay_l2_layout, pressure_stop_value_l2_layout;
    private Button pressure_limit_l2_1_button, pressure_limit_l2_2_button ;
    private EditText pressure_limit_l2_1_value, pressure_limit_l2_2_value, pressure_control_delay_l2_value, pressure_set_point_l2_value,
            pressure_stop_l2_value, pressure_Ki_value_l2, pressure_Kp_value_l2;
    private TextView pressure_limit_l2_1_unit, pressure_limit_l2_2_unit, pressure_set_point_l2_unit, pressure_stop_l2_value_unit, pressure_Kp_label_l2;
    private ImageView pressure_advanced_arrow_l2;

    private LinearLayout constant_pressure_control_l2_layout, constant_pressure_l2_hint_layout, constant_stop_pressure_l2_hint_layout;

    /**
     * This is the upper bound applied to the derived limit 2. It is also the displayed default for
     * an unset limit 1.
     */
    private double maxPressureInput = 655.35;

    //device settings
    private DeviceSettings deviceSettings;

    //output
    private Output output;

    /**
     * Binds the second pressure-switch include and the second constant-pressure include to
     * deviceSettings. Both deviceSettings and output must be set before this runs, and the content
     * view must already contain both includes.
     */
    private void initiatePressureControlLayout_l2(){
        //get the uncategorized pressure control elements
        View pressureControlLayout = findViewById(R.id.pressure_switch_control_2);

        pressure_l2_on_off_hint_layout = pressureControlLayout.findViewById(R.id.pressure_on_off_hint_layout);
        // Each view from this included layout gets a fresh generated id right after lookup. After
        // that the resource id no longer finds it, so all later access must go through the fields.
        // The lookup has to happen before the id is replaced.
        pressure_l2_on_off_hint_layout.setId(generateViewId());

        //pressure limit 1 and 2
        pressure_limit_l2_1_layout = pressureControlLayout.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(generateViewId());
        pressure_limit_l2_2_layout = pressureControlLayout.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(generateViewId());
        pressure_limit_l2_1_button = pressureControlLayout.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = pressureControlLayout.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = pressureControlLayout.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(generateViewId());
        pressure_limit_l2_2_value = pressureControlLayout.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(generateViewId());
        pressure_limit_l2_1_unit = pressureControlLayout.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(generateViewId());
        pressure_limit_l2_2_unit = pressureControlLayout.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(generateViewId());


        // A negative stored limit 1 counts as unset, and maxPressureInput is shown instead. Only
        // the text changes; the stored value is left as it is.
        if(deviceSettings.getPressureInputControl1Value1() < 0){
            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }else{
            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_1_value.invalidate();
        pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // A negative stored limit 2 is shown as 1.5. The stored value is not touched here, though
        // the ordering check below may still overwrite it.
        if(deviceSettings.getPressureInputControl1Value2() < 0){
            pressure_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        }else{
            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_2_value.invalidate();
        pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // The flag decides which limit is "above" and which is "below". It also decides whether
        // limit 2 must end up under or over limit 1.
        if(deviceSettings.isPressureSwitchControl1Flag()){
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            //check, if value2 is less than value 1. If not, override value2
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Keeps limit 2 below limit 1 in the above/below setup. The gap is the larger of
                // 0.5 and 20% of limit 1, and the result is held within 0 to maxPressureInput. For
                // example, 4.0 gives 4.0 - 0.8 = 3.2, 1.0 gives 1.0 - 0.5 = 0.5, and 0.3 gives
                // 0.0. The raw stored limit 1 is used, not the displayed default.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Math.min(Math.max(
                                deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                // The field was already filled from the old limit 2, so it has to be rewritten to
                // show the corrected value.
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }else{
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            //check, if value2 is bigger than value 1. If not, override value2
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Keeps limit 2 above limit 1 in the below/above setup. The same gap rule applies,
                // capped at maxPressureInput. For example, 10.0 gives 12.0, 1.0 gives 1.5, and
                // 650.0 gives 780.0, which is capped to 655.35.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Math.min(Math.max(
                                deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                // The field was already filled from the old limit 2, so it has to be rewritten to
                // show the corrected value.
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        // Both limit buttons share one click listener.
        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

        //pressure control_delay
        pressure_control_delay_l2_layout = pressureControlLayout.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(generateViewId());
        pressure_control_delay_l2_value = pressureControlLayout.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(generateViewId());
        // The displayed delay is clamped to the range 0 to 255. The stored delay is not changed
        // until the field loses focus.
        if(deviceSettings.getPressureControl1Delay() < 0){
            pressure_control_delay_l2_value.setText("0");
        }else if(deviceSettings.getPressureControl1Delay() > 255){
            pressure_control_delay_l2_value.setText("255");
        }else{
            pressure_control_delay_l2_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }
        pressure_control_delay_l2_value.invalidate();
        //on leaving the field: default empty input to 0, cap at 255 and store the delay
        pressure_control_delay_l2_value.setOnFocusChangeListener((view, b) -> {
            if(!b){
                // An empty field is set to "0" first so the parse below has digits to read.
                if(pressure_control_delay_l2_value.getText().length() <= 0){
                    pressure_control_delay_l2_value.setText("0");
                }
                if(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()) > 255){
                    pressure_control_delay_l2_value.setText("255");
                }
                deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()));
            }
        });


        //get the constant pressure control elements
        View constantPressureControlLayout = findViewById(R.id.constant_pressure_2);
        //constant pressure
        constant_pressure_l2_hint_layout = constantPressureControlLayout.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l2_hint_layout.setId(generateViewId());
        //constant stop pressure
        constant_stop_pressure_l2_hint_layout = constantPressureControlLayout.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l2_hint_layout.setId(generateViewId());
        constant_pressure_control_l2_layout = constantPressureControlLayout.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(generateViewId());
        pressure_stop_value_l2_layout = constantPressureControlLayout.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l2_layout.setId(generateViewId());
        pressure_set_point_l2_value = constantPressureControlLayout.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(generateViewId());
        pressure_set_point_l2_unit = constantPressureControlLayout.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(generateViewId());
        pressure_stop_l2_value = constantPressureControlLayout.findViewById(R.id.stop_value);
        pressure_stop_l2_value.setId(generateViewId());
        pressure_stop_l2_value_unit = constantPressureControlLayout.findViewById(R.id.stop_value_unit);
        pressure_stop_l2_value_unit.setId(generateViewId());

        pressure_Ki_value_l2 = constantPressureControlLayout.findViewById(R.id.Ki_value);
        pressure_Ki_value_l2.setId(generateViewId());
        pressure_Kp_label_l2 = constantPressureControlLayout.findViewById(R.id.kp_label);
        pressure_Kp_label_l2.setId(generateViewId());
        pressure_Kp_value_l2 = constantPressureControlLayout.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(generateViewId());
        pressure_advanced_arrow_l2 = constantPressureControlLayout.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l2.setId(generateViewId());


        // A negative stored set point is shown as the literal "0.0" rather than through Output.
        // The stored value is left unchanged.
        if(deviceSettings.getConstantSetPointValue() < 0){
            pressure_set_point_l2_value.setText("0.0");
        }else{
            pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // A negative stored stop value is shown as the literal "0.0" rather than through Output.
        // The stored value is left unchanged.
        if(deviceSettings.getConstantMinStopValue() < 0){
            pressure_stop_l2_value.setText("0.0");
        }else{
            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l2_value.invalidate();
        pressure_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l2_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Kp and Ki are shown as raw numbers, without Output formatting or units.
        pressure_Kp_value_l2.setText(deviceSettings.getPidKpValue() + "");
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        pressure_Ki_value_l2.setText(deviceSettings.getPidKiValue() + "");
        pressure_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // A Kp of exactly 1 starts with the Kp row collapsed. Any other Kp starts expanded, so a
        // changed gain is visible without opening the row.
        if(deviceSettings.getPidKpValue() == 1){
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l2.setVisibility(View.GONE);
            pressure_Kp_value_l2.setVisibility(View.GONE);
        }else{
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l2.setVisibility(View.VISIBLE);
            pressure_Kp_value_l2.setVisibility(View.VISIBLE);
        }

        pressure_advanced_arrow_l2.setOnClickListener(view -> {
            // isShown() also depends on ancestor visibility. If a parent is hidden, a click always
            // takes the expand branch.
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
