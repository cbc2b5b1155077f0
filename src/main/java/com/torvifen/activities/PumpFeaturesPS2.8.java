package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Pressure-input screen. Each of the three sources (input 1, input 2 and the sensor combination)
 * has its own set of layouts. The checkbox handlers here keep DeviceSettings and those layouts'
 * visibility in step.
 */
public class PumpFeaturesPS2 extends AppCompatActivity
                              implements TimePickerDialog.OnTimeSetListener
{

  private DeviceSettings deviceSettings;
  private CheckBox pressure_input_source_1,pressure_input_source_2,pressure_input_source_combine;




  /**
   * Source code written into the same settings fields that otherwise hold Global.source ordinals,
   * and compared against them, whenever the combination checkbox is the source.
   */
  private int combinationSourceType = 3;

  //Layout pressure 1
  private LinearLayout pressure_limit_l1_1_layout,pressure_limit_l1_2_layout,
          pressure_l1_on_off_hint_layout,pressure_control_delay_l1_layout,constant_pressure_l1_hint_layout,
          constant_stop_pressure_l1_hint_layout,constant_pressure_control_l1_layout,pressure_stop_value_l1_layout;
  //Layout pressure 2
  private LinearLayout pressure_limit_l2_1_layout,pressure_limit_l2_2_layout,
          pressure_l2_on_off_hint_layout,pressure_control_delay_l2_layout,constant_pressure_l2_hint_layout,
          constant_stop_pressure_l2_hint_layout,constant_pressure_control_l2_layout,pressure_stop_value_l2_layout;
  //Layout pressure combination
  private LinearLayout pressure_limit_l3_1_layout,pressure_limit_l3_2_layout,
          pressure_l3_on_off_hint_layout,pressure_control_delay_l3_layout,constant_pressure_l3_hint_layout,
          constant_stop_pressure_l3_hint_layout,constant_pressure_control_l3_layout,pressure_stop_value_l3_layout;

  private Output output;


  /**
   * Upper clamp for pressure limits and for derived second limits.
   */
  private double maxPressureInput = 655.35;







  /**
   * Asks which pressure control a just-checked source should drive. The choices are on/off,
   * constant pressure or constant stop pressure. Only one on/off control and one constant-value
   * mode can exist at a time. A choice that would need a second one is refused: the checkbox is
   * unchecked and a hint toast is shown.
   */
  private void pressureControlTypeSelection(int source){
    String[]item;
    AlertDialog.Builder builder;
    item = new String[]{getString(R.string.feature_pressure_on_off),
            getString(R.string.feature_constant_pressure),
            getString(R.string.feature_constant_stop_pressure)};
    builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.feature_help_hint20));
    builder.setItems(item, (dialog, which) -> {
      switch (which){
        case 0: {
          // On/off control is already assigned, possibly to this same source, so the new request
          // is rolled back.
          if (deviceSettings.isPressureInputControl1Flag()){
            resetPressureControl(source);
            BaseUtils.showToast(PumpFeaturesPS2.this,getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);

          }else{
            deviceSettings.setPressureInputControl1Flag(true);
            switch (source){
              case R.id.pressure_input_source_1:{
                deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                // On/off control takes this source over from a constant-pressure mode. Those
                // panels are hidden, but the constant-value settings themselves are left as they
                // are.
                if (deviceSettings.getConstantValueSource()==Global.source.INPUT_1.ordinal()){
                  constant_pressure_l1_hint_layout.setVisibility(View.GONE);
                  constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
                  constant_pressure_control_l1_layout.setVisibility(View.GONE);
                }
                break;
              }
              case R.id.pressure_input_source_2:{
                deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
                pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                if (deviceSettings.getConstantValueSource()==Global.source.INPUT_2.ordinal()){
                  constant_pressure_l2_hint_layout.setVisibility(View.GONE);
                  constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
                  constant_pressure_control_l2_layout.setVisibility(View.GONE);
                }

                break;
              }
              case R.id.pressure_input_source_combine:{
                deviceSettings.setPressureControl1Source(combinationSourceType);
                // The label gets the current combination description appended.
                // resetPressureControl restores the plain label.
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination)+getCombinationText());
                pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                if (deviceSettings.getConstantValueSource()==combinationSourceType){
                  constant_pressure_l3_hint_layout.setVisibility(View.GONE);
                  constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
                  constant_pressure_control_l3_layout.setVisibility(View.GONE);
                }
                break;
              }
              default:
                break;
            }
          }
          break;
        }
        case 1: {
          // A constant mode is accepted only when no constant flow or pressure mode is active on
          // any source.
          if (deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_FLOW.ordinal() &&
                  deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() &&
                  deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() &&
                  deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()){
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE.ordinal());
            switch (source){
              case R.id.pressure_input_source_1:{
                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                // Plain constant pressure has no stop value, so that field is hidden. The constant
                // stop pressure branch below shows it.
                pressure_stop_value_l1_layout.setVisibility(View.GONE);
                // Constant mode replaces on/off control for the same source, so the on/off panels
                // are hidden. The on/off settings are not cleared here.
                if (deviceSettings.getPressureControl1Source()==Global.source.INPUT_1.ordinal()){
                  pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                  pressure_limit_l1_1_layout.setVisibility(View.GONE);
                  pressure_limit_l1_2_layout.setVisibility(View.GONE);
                  pressure_control_delay_l1_layout.setVisibility(View.GONE);
                }
                break;
              }
              case R.id.pressure_input_source_2:{
                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                pressure_stop_value_l2_layout.setVisibility(View.GONE);
                if (deviceSettings.getPressureControl1Source()==Global.source.INPUT_2.ordinal()){
                  pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                  pressure_limit_l2_1_layout.setVisibility(View.GONE);
                  pressure_limit_l2_2_layout.setVisibility(View.GONE);
                  pressure_control_delay_l2_layout.setVisibility(View.GONE);
                }
                break;
              }
              case R.id.pressure_input_source_combine:{
                deviceSettings.setConstantValueSource(combinationSourceType);
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination)+getCombinationText());
                constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                pressure_stop_value_l3_layout.setVisibility(View.GONE);
                if (deviceSettings.getPressureControl1Source()==combinationSourceType){
                  pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                  pressure_limit_l3_1_layout.setVisibility(View.GONE);
                  pressure_limit_l3_2_layout.setVisibility(View.GONE);
                  pressure_control_delay_l3_layout.setVisibility(View.GONE);
                }
                break;
              }
              default:
                break;
            }
          }else{
            resetPressureControl(source);
            BaseUtils.showToast(PumpFeaturesPS2.this,getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
          }
          break;
        }
        case 2: {
          if (deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_FLOW.ordinal() &&
                  deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() &&
                  deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() &&
                  deviceSettings.getConstantValueSetting()!= Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()){
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal());
            switch (source){
              case R.id.pressure_input_source_1:{
                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);
                if (deviceSettings.getPressureControl1Source()==Global.source.INPUT_1.ordinal()){
                  pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                  pressure_limit_l1_1_layout.setVisibility(View.GONE);
                  pressure_limit_l1_2_layout.setVisibility(View.GONE);
                  pressure_control_delay_l1_layout.setVisibility(View.GONE);
                }
                break;
              }
              case R.id.pressure_input_source_2:{
                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);
                if (deviceSettings.getPressureControl1Source()==Global.source.INPUT_2.ordinal()){
                  pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                  pressure_limit_l2_1_layout.setVisibility(View.GONE);
                  pressure_limit_l2_2_layout.setVisibility(View.GONE);
                  pressure_control_delay_l2_layout.setVisibility(View.GONE);
                }
                break;
              }
              case R.id.pressure_input_source_combine:{
                deviceSettings.setConstantValueSource(combinationSourceType);
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination)+getCombinationText());
                constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);
                if (deviceSettings.getPressureControl1Source()==combinationSourceType){
                  pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                  pressure_limit_l3_1_layout.setVisibility(View.GONE);
                  pressure_limit_l3_2_layout.setVisibility(View.GONE);
                  pressure_control_delay_l3_layout.setVisibility(View.GONE);
                }
                break;
              }
              default:
                break;
            }
          }else{
            resetPressureControl(source);
            BaseUtils.showToast(PumpFeaturesPS2.this,getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
          }
          break;
        }
        default: resetPressureControl(source);break;
      }
    });
    // Dismissing the dialog without a choice unchecks the source the same way a refused choice
    // does.
    builder.setOnCancelListener(dialog -> resetPressureControl(source));
    builder.show();

  }

  /**
   * Undoes the selection for one source: unchecks its box and hides its on/off and constant
   * panels. Settings are cleared only where they point at this source. Unknown ids leave
   * constant_source at 0, which is then still compared below.
   */
  private void resetPressureControl(int source){
    int constant_source = 0;
    switch (source){
      case R.id.pressure_input_source_1:{
        constant_source = Global.source.INPUT_1.ordinal();
        pressure_input_source_1.setChecked(false);
        pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
        pressure_limit_l1_1_layout.setVisibility(View.GONE);
        pressure_limit_l1_2_layout.setVisibility(View.GONE);
        pressure_control_delay_l1_layout.setVisibility(View.GONE);
        constant_pressure_l1_hint_layout.setVisibility(View.GONE);
        constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
        constant_pressure_control_l1_layout.setVisibility(View.GONE);
        // On/off control for input 1 is kept while the matching WLM flag is set. Only the checkbox
        // and panels are reset then.
        if (deviceSettings.getPressureControl1Source()==Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()){
          deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
          deviceSettings.setPressureInputControl1Flag(false);
        }
        break;
      }
      case R.id.pressure_input_source_2:{
        constant_source = Global.source.INPUT_2.ordinal();
        pressure_input_source_2.setChecked(false);
        pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
        pressure_limit_l2_1_layout.setVisibility(View.GONE);
        pressure_limit_l2_2_layout.setVisibility(View.GONE);
        pressure_control_delay_l2_layout.setVisibility(View.GONE);
        constant_pressure_l2_hint_layout.setVisibility(View.GONE);
        constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
        constant_pressure_control_l2_layout.setVisibility(View.GONE);
        if (deviceSettings.getPressureControl1Source()==Global.source.INPUT_2.ordinal() && !deviceSettings.isPressureWLMFlag2()) {
          deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
          deviceSettings.setPressureInputControl1Flag(false);
        }

        break;
      }
      case R.id.pressure_input_source_combine:{
        constant_source = combinationSourceType;
        pressure_input_source_combine.setChecked(false);
        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
        pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
        pressure_limit_l3_1_layout.setVisibility(View.GONE);
        pressure_limit_l3_2_layout.setVisibility(View.GONE);
        pressure_control_delay_l3_layout.setVisibility(View.GONE);
        constant_pressure_l3_hint_layout.setVisibility(View.GONE);
        constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
        constant_pressure_control_l3_layout.setVisibility(View.GONE);
        // The combination source is released only when neither WLM flag is set.
        if (deviceSettings.getPressureControl1Source()==combinationSourceType && (!deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) ) {
          deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
          deviceSettings.setPressureInputControl1Flag(false);
        }
        break;
      }
      default:
        break;
    }
    // Only constant pressure modes tied to this source are cleared. Constant flow modes, or a
    // constant mode on another source, stay untouched.
    if (deviceSettings.getConstantValueSource()==constant_source &&
            (deviceSettings.getConstantValueSetting()==Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                    deviceSettings.getConstantValueSetting()==Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())){
      deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
      deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
    }

  }
  /**
   * Validates the first on/off limit after editing and keeps the second limit on the correct side
   * of it. In switch-control mode limit 2 must not exceed limit 1. Otherwise it must not be below
   * limit 1.
   */
  private void pressureLimit1ClickSubListener(EditText limit1,EditText limit2,
                                              TextView preselect_limit1,TextView preselect_limit2){
    // Empty text would fail to parse below, so the value currently stored in the device is written
    // back first.
    if (limit1.getText().length()<=0){
      limit1.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
              Output.ValueType.PRESSURE_PRECISE,true,false));
    }
    // Range checks are done on the converted value, so the bounds 0.1 and maxPressureInput apply
    // regardless of the display unit. The field is then rewritten with the bound shown in display
    // units.
    if (output.convertValue(Double.parseDouble(limit1.getText().toString()), Output.ValueType.PRESSURE_PRECISE,true) < 0.1) {
      limit1.setText(output.outputString(0.1,
              Output.ValueType.PRESSURE_PRECISE,true,false));
    }
    if (output.convertValue(Double.parseDouble(limit1.getText().toString()), Output.ValueType.PRESSURE_PRECISE,true) > maxPressureInput) {
      limit1.setText(output.outputString(maxPressureInput,
              Output.ValueType.PRESSURE_PRECISE,true,false));
    }
    deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(limit1.getText().toString()),
            Output.ValueType.PRESSURE_PRECISE,true));
    // Both preselect labels are reset to a zero reading whenever limit 1 changes.
    preselect_limit1.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE,false,true));
    preselect_limit2.setText(output.outputString(0.0,Output.ValueType.PRESSURE_PRECISE,false,true));
    if(deviceSettings.isPressureSwitchControl1Flag()){
      // Limit 2 is pulled below limit 1 by a gap of at least 0.5 or 20 % of limit 1, floored at 0.
      // For example, limit 1 = 10 gives 10 − 2 = 8, limit 1 = 1 gives 1 − 0.5 = 0.5, and limit 1 =
      // 0.1 gives 0. The result goes through the same conversion as typed input.
      if (deviceSettings.getPressureInputControl1Value1()<deviceSettings.getPressureInputControl1Value2()){
        deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()-Math.max(0.5,deviceSettings.getPressureInputControl1Value1()*0.2),0),maxPressureInput),Output.ValueType.PRESSURE_PRECISE,true));
        limit2.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),Output.ValueType.PRESSURE_PRECISE,true,false));
      }
    }else{
      // Limit 2 is pushed above limit 1 by the same gap and capped at maxPressureInput. For
      // example, limit 1 = 10 gives 12, limit 1 = 1 gives 1.5, and limit 1 = 600 gives 720, capped
      // to 655.35.
      if (deviceSettings.getPressureInputControl1Value1()>deviceSettings.getPressureInputControl1Value2()){
        deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()+Math.max(0.5,deviceSettings.getPressureInputControl1Value1()*0.2),0),maxPressureInput),Output.ValueType.PRESSURE_PRECISE,true));
        limit2.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),Output.ValueType.PRESSURE_PRECISE,true,false));
      }
    }
  }

}
