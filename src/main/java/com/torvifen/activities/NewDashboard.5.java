package com.torvifen.activities;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard screen that lists actual pump values. Which values appear depends on the flags, the
 * attached pump and the device settings.
 */
public class NewDashboard extends AppCompatActivity {

    /**
     * Filled in row order by getActualDataLayout, one entry per shown parameter, and kept
     * index-aligned with actualLabels.
     */
    private final List<TextView> actualValues = new ArrayList<>();
    private final List<TextView> actualLabels = new ArrayList<>();
    /**
     * One container per dashboard row, matching dash_actual_layout_1 to dash_actual_layout_10.
     * Rows that are not reached keep a null container.
     */
    private LinearLayout actualSub1, actualSub2, actualSub3, actualSub4, actualSub5, actualSub6, actualSub7, actualSub8, actualSub9, actualSub10;
    private PumpDatabase pumpDatabase;
    /**
     * Counts the labels added to the list in getActualDataLayout. It must stay equal to that
     * list's size, because the rows take labels from the list until the counter reaches zero. It
     * is a field and is not reset here.
     */
    private int numberOfParameters=0;
    /**
     * Set when any parameter other than the input current is added. With only the input current
     * shown it stays false.
     */
    private Boolean actualDataTitle =false;
    private DeviceSettings deviceSettings;
    private Boolean actualPowerFlag,actualBaroFlag,actualFlowFlag,actualVoltageFlag,
            actualSpeedFlag,actualCurrentFlag,actualControllerTempFlag, actualMotorCurrentFlag,
            actualIrradiationFlag,actualCableLossFlag,actualTdhFlag, actualAnalogInput1Flag,
            actualAnalogInput2Flag, actualHeatsinkTempFlag, actualPsuVoltage1Flag,
            actualPsuVoltage2Flag, actualPsuVoltage3Flag, actualGridFreqFlag, actualPcbTempFlag,
            actualCoolingTempFlag, actualPwmTempFlag;
    private LinearLayout motor_speed_webview_layout;

    private ImageView actual_data_arrow;


    /**
     * Builds the list of parameter labels from the flags, the attached pump and the device
     * settings. It then writes the labels two per row into up to ten dashboard rows. The order of
     * the checks below is the order shown on screen. Labels past the twentieth have no row and are
     * not shown.
     */
    private void getActualDataLayout()
    {
        List<String > actualDataList = new ArrayList<>();


        // Each shown parameter adds one label and one count. All of them except the input current
        // also set actualDataTitle.
        if (actualPowerFlag)
        {
            actualDataList.add(getString(R.string.actual_input_power));
            numberOfParameters++;
            actualDataTitle = true;
        }
        if (actualFlowFlag)
        {
            // The flow label says measured when a flow meter is present and calculated when it is
            // not.
            if(deviceSettings.isFlowMeterFlag())
                actualDataList.add(getString(R.string.actual_flow_rate) + " (" + getString(R.string.actual_measured) + ")");
            else
                actualDataList.add(getString(R.string.actual_flow_rate) + " (" + getString(R.string.actual_calculated) + ")");

            numberOfParameters++;
            actualDataTitle = true;
        }
        if (actualVoltageFlag)
        {
            actualDataList.add(getString(R.string.actual_input_voltage));
            numberOfParameters++;
            actualDataTitle = true;
        }
        if (actualSpeedFlag) {
            if (pumpDatabase != null) {
                // PSK2 and PSK2A pumps get their own motor speed label. With no pump database the
                // default label is used.
                if(pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal())
                    actualDataList.add(getString(R.string.actual_motor_speed2));
                else
                    actualDataList.add(getString(R.string.actual_motor_speed));
            } else
                actualDataList.add(getString(R.string.actual_motor_speed));

            numberOfParameters++;
            actualDataTitle = true;
        }
        if (actualCurrentFlag)
        {
            actualDataList.add(getString(R.string.actual_input_current));
            numberOfParameters++;
        }
        // Motor current is shown only for OLD_PS and PS2 pumps and needs a pump database.
        if (actualMotorCurrentFlag && pumpDatabase != null) {
            if(pumpDatabase.getAppendedPump() == Global.appendedPump.OLD_PS.ordinal() ||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {
                actualDataList.add(getString(R.string.actual_motor_current));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        // deviceSettings is read here without a check, so it must be set before this method runs.
        // The flag fields are Boolean objects and must also be non-null, since each if unboxes
        // them.
        if (deviceSettings.getSunswitchSettings() == 1 || deviceSettings.getSunswitchSettings() == 2){
            // Irradiation needs sunswitch setting 1 or 2, a pump database and a pump other than
            // OLD_PS.
            if(actualIrradiationFlag && pumpDatabase != null) {
                if(pumpDatabase.getAppendedPump() != Global.appendedPump.OLD_PS.ordinal()) {
                    actualDataList.add(getString(R.string.actual_irradiation));
                    numberOfParameters++;
                    actualDataTitle = true;
                }
            }
        }

        if (actualControllerTempFlag)
        {
            actualDataList.add(getString(R.string.actual_controller_temp));
            numberOfParameters++;
            actualDataTitle = true;
        }
        if (actualCableLossFlag)
        {
            actualDataList.add(getString(R.string.actual_cable_loss));
            numberOfParameters++;
            actualDataTitle = true;
        }
        // Later checks override earlier ones. A pressure override wins over a flow meter, and a
        // flow meter wins over the pump type. With no pump database and neither flag set, the
        // label added stays empty.
        if (actualTdhFlag) {
            String string = "";
            if (pumpDatabase != null)
            {
                // getPumpType must not return null here, since equals is called on its result
                // directly.
                if (pumpDatabase.getPumpType().equals("HR") ||
                        pumpDatabase.getPumpType().equals("AHR") ||
                        pumpDatabase.getPumpType().equals("AHRE") ||
                        pumpDatabase.getPumpType().equals("HRE") ||
                        pumpDatabase.getPumpType().equals("SHRE") ||
                        pumpDatabase.getPumpType().equals("BOOST"))
                    string = getString(R.string.actual_tdh) + " (" + getString(R.string.actual_calculated) + ")";
                else
                    string = getString(R.string.actual_tdh) + " (" + getString(R.string.actual_tdh_fixed) + ")";
            }

            if(deviceSettings.isFlowMeterFlag())
                string = getString(R.string.actual_tdh) + " (" + getString(R.string.actual_calculated) + ")";

            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2())
                string = getString(R.string.actual_tdh) + " (" + getString(R.string.actual_measured) + ")";

            actualDataList.add(string);
            numberOfParameters++;
            actualDataTitle = true;
        }
        // The barometric reading needs both its flag and a device that reports atmospheric
        // measurement as possible.
        if (actualBaroFlag && deviceSettings.isAtmosphericPossibleFlag()) {
            actualDataList.add(getString(R.string.barometric_sensor));
            numberOfParameters++;
            actualDataTitle = true;
        }

        // The heatsink, power supply, grid frequency, PCB and cooling values below are shown only
        // for PSK2 and PSK2A pumps, and each needs a pump database.
        if(actualHeatsinkTempFlag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() ||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_heatsink_temp));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualPsuVoltage1Flag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_psu_v1));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualPsuVoltage2Flag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_psu_v2));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualPsuVoltage3Flag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_psu_v3));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualGridFreqFlag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_psu_grid_freq));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualPcbTempFlag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_psu_pcb_temp));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualCoolingTempFlag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()||
                    pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                actualDataList.add(getString(R.string.actual_psu_cooling_temp));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualPwmTempFlag){
            // PWM temperature depends on the controller type, yet it also requires a pump
            // database.
            if(pumpDatabase != null && Constant.isHighPowerControllerType(deviceSettings.getControllerType())) {
                actualDataList.add(getString(R.string.actual_pwm_temp));
                numberOfParameters++;
                actualDataTitle = true;
            }
        }

        if(actualAnalogInput1Flag && pumpDatabase != null) {
            // On PS2 pumps the analog inputs are listed as temperature sensors, each only when its
            // sensor flag is set.
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {
                if(deviceSettings.isTempSensor1Flag()) {
                    actualDataList.add(getString(R.string.temp_sensor_1));
                    numberOfParameters++;
                    actualDataTitle = true;
                }
            }
        }

        if(actualAnalogInput2Flag && pumpDatabase != null) {
            if( pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {
                if(deviceSettings.isTempSensor2Flag()) {
                    actualDataList.add(getString(R.string.temp_sensor_2));
                    numberOfParameters++;
                    actualDataTitle = true;
                }
            }
        }

    // Each dashboard row shows up to two parameters; fill the rows in order.
    if(numberOfParameters>0) {
        View actual_layout_1 = findViewById(R.id.dash_actual_layout_1);
        actualSub1 = actual_layout_1.findViewById(R.id.actual_data_layout);
        // Every row holds children with the same ids, so each found view gets a fresh id at once.
        // After that the R.id lookups no longer find these children, so a row can be filled only
        // once per layout.
        actualSub1.setId(generateViewId());
        TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
        actualItemValue.setId(generateViewId());
        // Values and labels are appended in step. Index i of actualValues belongs to the label at
        // index i of actualLabels, in the order of the checks above.
        actualValues.add(actualItemValue);
        TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
        actualLabel.setId(generateViewId());
        // get(0) relies on the counter matching the list size. A counter larger than the list
        // would throw here.
        actualLabel.setText(actualDataList.get(0));
        actualLabels.add(actualLabel);
        actualDataList.remove(0);
        // The second slot is filled only when a label is left, so the last row of an odd count
        // shows one parameter.
        if(actualDataList.size()>0)
        {
            TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
            actualItemValue1.setId(generateViewId());
            actualValues.add(actualItemValue1);
            TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
            actualLabel1.setId(generateViewId());
            actualLabel1.setText(actualDataList.get(0));
            actualLabels.add(actualLabel1);
            actualDataList.remove(0);
        }
        // The counter drops by two even when a row gets only one label, so an odd count ends
        // negative. For example, five parameters fill rows one and two, give row three one label
        // and leave the counter at -1, so rows four to ten are skipped.
        numberOfParameters = numberOfParameters - 2;
    }


    if(numberOfParameters>0) {
        // Row two repeats the row one steps. Each row block must keep the same order of taking the
        // label, removing it and lowering the counter.
        View actual_layout_1 = findViewById(R.id.dash_actual_layout_2);
        actualSub2 = actual_layout_1.findViewById(R.id.actual_data_layout);
        actualSub2.setId(generateViewId());
        TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
        actualItemValue.setId(generateViewId());
        actualValues.add(actualItemValue);
        TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
        actualLabel.setId(generateViewId());
        actualLabel.setText(actualDataList.get(0));
        actualLabels.add(actualLabel);
        actualDataList.remove(0);
        if(actualDataList.size()>0)
        {
            TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
            actualItemValue1.setId(generateViewId());
            actualValues.add(actualItemValue1);
            TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
            actualLabel1.setId(generateViewId());
            actualLabel1.setText(actualDataList.get(0));
            actualLabels.add(actualLabel1);
            actualDataList.remove(0);
        }
        numberOfParameters = numberOfParameters - 2;
    }

        // Reused for rows three to ten despite its name.
        View actual_layout_1;
        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_3);
            actualSub3 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub3.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }

        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_4);
            actualSub4 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub4.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }


        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_5);
            actualSub5 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub5.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }


        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_6);
            actualSub6 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub6.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }


        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_7);
            actualSub7 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub7.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }

        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_8);
            actualSub8 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub8.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }


        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_9);
            actualSub9 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub9.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }

        if(numberOfParameters>0) {
            actual_layout_1 = findViewById(R.id.dash_actual_layout_10);
            actualSub10 = actual_layout_1.findViewById(R.id.actual_data_layout);
            actualSub10.setId(generateViewId());
            TextView actualItemValue =  (actual_layout_1.findViewById(R.id.actual_sub_value1));
            actualItemValue.setId(generateViewId());
            actualValues.add(actualItemValue);
            TextView actualLabel= (actual_layout_1.findViewById(R.id.actual_sub_label1));
            actualLabel.setId(generateViewId());
            actualLabel.setText(actualDataList.get(0));
            actualLabels.add(actualLabel);
            actualDataList.remove(0);
            if(actualDataList.size()>0)
            {
                TextView actualItemValue1 =  (actual_layout_1.findViewById(R.id.actual_sub_value2));
                actualItemValue1.setId(generateViewId());
                actualValues.add(actualItemValue1);
                TextView actualLabel1= (actual_layout_1.findViewById(R.id.actual_sub_label2));
                actualLabel1.setId(generateViewId());
                actualLabel1.setText(actualDataList.get(0));
                actualLabels.add(actualLabel1);
                actualDataList.remove(0);
            }
            numberOfParameters = numberOfParameters - 2;
        }
    }

    // Shows the motor speed gauge only while the actual data section is expanded.
    private void getMotorSpeedLayout(){
        motor_speed_webview_layout = findViewById(R.id.motor_speed_webview_layout);
        // Drawables loaded from the same resource share one ConstantState. This compares the
        // arrow's current image with the expand-less one, and a match means the actual data
        // section is open.
        if(actual_data_arrow.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.expand_less_dash).getConstantState()){

            checkMotorSpeedWebView();

        }else{

            // GONE removes the gauge from the layout, so it takes no space while the section is
            // collapsed.
            motor_speed_webview_layout.setVisibility(View.GONE);
        }
    }
}
