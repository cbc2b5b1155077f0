package com.torvifen.activities;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.lorentz.pumpscanner.R;

/**
 * Screen of status LEDs where every LED row can be tapped for help. The dialog title is the row
 * label's text, and the message lists the matching help strings.
 */
public class ActualPSK2A extends AppCompatActivity {

    private static final String TAG;

    /**
     * Messages for the first four LED groups. They start empty, so until something assigns them,
     * those dialogs open with no message text.
     */
    private String systemOnTitle = "";
    private String pumpOnTitle = "";
    private String psuIgbtCloseRequestTitle = "";
    private String psuIgbtClosedTitle = "";

    /**
     * Shows a dialog explaining the status LED that was clicked, titled with the LED's label
     *
     * @param view -> Buttons which are LED's
     */
    // a general listener for all LEDs on this page
    public void ledOnClickListener(View view) {
        // create dialog and set positive button
        AlertDialog.Builder messageDialog = new AlertDialog.Builder(this);
        // A null listener is enough here, because AlertDialog dismisses itself when one of its
        // buttons is pressed, so OK only closes the dialog.
        messageDialog.setPositiveButton(R.string.button_ok, null);

        // set message and title depending on view that was clicked
        TextView titleTextView = null;
        // Case labels must be compile-time constants, so this switch compiles only while the R.id
        // fields are final. If resource ids become non-final, as they are in library modules, the
        // switch no longer compiles. Each block lists an LED, its row layouts, its label and its
        // help icon, so a tap anywhere on that row opens the same dialog. The same id cannot
        // appear in two blocks, because Java rejects duplicate case labels.
        switch (view.getId()) {
            // actual state messages
            case R.id.system_on_led:
            case R.id.system_on_led_layout:
            case R.id.system_on_led_layout_1:
            case R.id.system_on_led_layout_2:
            case R.id.system_on_led_label:
            case R.id.help_system_on_led:
                // The title is copied from the label's current text rather than from a string
                // resource, so it always matches what the label shows, including its translation.
                titleTextView = findViewById(R.id.system_on_led_label);
                messageDialog.setMessage(systemOnTitle);
                break;
            case R.id.pump_on_led:
            case R.id.pump_on_led_layout:
            case R.id.pump_on_led_layout_1:
            case R.id.pump_on_led_layout_2:
            case R.id.pump_on_led_label:
            case R.id.help_pump_on_led:
                titleTextView = findViewById(R.id.pump_on_led_label);
                messageDialog.setMessage(pumpOnTitle);
                break;
            case R.id.psuIgbtClosed_led:
            case R.id.psu_active_led_layout:
            case R.id.psu_active_led_layout_1:
            case R.id.psu_active_led_layout_2:
            case R.id.psu_active_led_label:
            case R.id.help_psu_active_led:
                titleTextView = findViewById(R.id.psu_active_led_label);
                messageDialog.setMessage(psuIgbtClosedTitle);
                break;
            case R.id.psuIgbtCloseRequest_led:
            case R.id.actual_psu_active_req_layout:
            case R.id.psu_active_req_led_layout_1:
            case R.id.psu_active_req_led_layout_2:
            case R.id.psu_active_req_led_label:
            case R.id.help_psu_active_req:
                titleTextView = findViewById(R.id.psu_active_req_led_label);
                messageDialog.setMessage(psuIgbtCloseRequestTitle);
                break;
            case R.id.timerControl_led:
            case R.id.timerControl_led_layout_1:
            case R.id.timerControl_led_layout_2:
            case R.id.timerControl_layout:
            case R.id.timerControl_led_label:
            case R.id.help_timerControl_led:
                titleTextView = findViewById(R.id.timerControl_led_label);
                // Bullet lists are built as "• " + first + "\n• " + second. With the strings "A"
                // and "B" this gives "• A\n• B", one bulleted line per string. Adding an item
                // means appending another "\n• " + getString(...) segment. actual_pump_off_1 opens
                // both this list and the pump off list.
                messageDialog.setMessage("• " + getString(R.string.actual_pump_off_1) + "\n• " + getString(R.string.actual_time_control_1));
                break;
            case R.id.amountControl_led:
            case R.id.amountControl_led_layout_1:
            case R.id.amountControl_led_layout_2:
            case R.id.amountControl_layout:
            case R.id.amountControl_led_label:
            case R.id.help_amountControl_led:
                titleTextView = findViewById(R.id.amountControl_led_label);
                // actual_pressure_3 closes the amount control, constant value stop and pressure
                // control lists, so editing that string changes all three dialogs.
                messageDialog.setMessage("• " + getString(R.string.actual_amount_control_1) + "\n• " + getString(R.string.actual_amount_control_2) + "\n• " + getString(R.string.actual_pressure_3));
                break;
            case R.id.constantValueStop_led:
            case R.id.constantValueStop_led_layout_1:
            case R.id.constantValueStop_led_layout_2:
            case R.id.constantValueStop_layout:
            case R.id.constantValueStop_led_label:
            case R.id.help_constantValueStop_led:
                titleTextView = findViewById(R.id.constantValueStop_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_constant_value_1) + "\n• " + getString(R.string.actual_constant_value_2) + "\n• " + getString(R.string.actual_pressure_3));
                break;
            // In this group the LED id uses min_speed_wait while the title label uses
            // min_speed_timer. Renaming either one means updating the ids listed here.
            case R.id.min_speed_timer_led_label:
            case R.id.min_speed_timer_led_layout_1:
            case R.id.min_speed_wait_led:
            case R.id.min_speed_wait_led_layout_2:
            case R.id.min_speed_wait_layout:
            case R.id.help_min_speed_wait_led:
                titleTextView = findViewById(R.id.min_speed_timer_led_label);
                messageDialog.setMessage(
                        "• " + getString(R.string.actual_min_speed_1) + "\n• " +
                                getString(R.string.actual_min_speed_2) + "\n• " +
                                getString(R.string.actual_min_speed_3) + "\n• " +
                                getString(R.string.actual_min_speed_4));
                break;
            case R.id.igbtOverCurrent_led:
            case R.id.igbtOverCurrent_layout:
            case R.id.igbtOverCurrent_layout_1:
            case R.id.igbtOverCurrent_layout_2:
            case R.id.igbtOverCurrent_led_label:
            case R.id.help_igbtOverCurrent:
                titleTextView = findViewById(R.id.igbtOverCurrent_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_igbt_overcurrent_1) + "\n• " + getString(R.string.actual_short_cable_2) + "\n• " + getString(R.string.actual_igbt_overcurrent_2) + "\n• " + getString(R.string.actual_igbt_overcurrent_3));
                break;
            // The pressure control LED takes its title from level_switch_led_label, so changing
            // that label's text also changes this dialog's title.
            case R.id.pressure_control_led:
            case R.id.pressure_control_led_layout_2:
            case R.id.pressure_LED_layout:
            case R.id.level_switch_led_label:
            case R.id.level_switch_led_layout_1:
            case R.id.help_pressure_control_led:
                titleTextView = findViewById(R.id.level_switch_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_pressure_1) + "\n• " + getString(R.string.actual_pressure_2) + "\n• " + getString(R.string.actual_pressure_3));
                break;
            case R.id.tank_full_led:
            case R.id.tank_full_layout:
            case R.id.tank_full_led_layout_1:
            case R.id.tank_full_led_layout_2:
            case R.id.tank_full_led_label:
            case R.id.help_tank_full_led:
                titleTextView = findViewById(R.id.tank_full_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_tank_ful_1) + "\n• " + getString(R.string.actual_tank_ful_2) + "\n• " + getString(R.string.actual_tank_ful_3));
                break;
            // The pump off LED takes its title from sw_switch_off_led_label, not from a pump_off
            // label.
            case R.id.pump_off_led:
            case R.id.pump_off_layout:
            case R.id.pump_off_led_layout_2:
            case R.id.sw_switch_off_led_label:
            case R.id.sw_switch_off_led_layout_1:
            case R.id.help_pump_off_led:
                titleTextView = findViewById(R.id.sw_switch_off_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_pump_off_1) + "\n• " + getString(R.string.actual_pump_off_2) + "\n• " + getString(R.string.actual_pump_off_3));
                break;
            case R.id.well_dry_led:
            case R.id.well_dry_layout:
            case R.id.well_dry_led_layout_1:
            case R.id.well_dry_led_layout_2:
            case R.id.well_dry_led_label:
            case R.id.help_well_dry_led:
                titleTextView = findViewById(R.id.well_dry_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_well_dry_1) + "\n• " + getString(R.string.actual_well_dry_2) + "\n• " + getString(R.string.actual_well_dry_3));
                break;
            case R.id.water_detect_led:
            case R.id.water_detect_layout:
            case R.id.water_detect_led_layout_1:
            case R.id.water_detect_led_layout_2:
            case R.id.water_detect_led_label:
            case R.id.help_water_detect_led:
                titleTextView = findViewById(R.id.water_detect_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_water_detect_1) + "\n• " + getString(R.string.actual_water_detect_2) + "\n• " + getString(R.string.actual_water_detect_3));
                break;
            // The same three sun sensor strings are reused by the psu_sunswitch group below.
            case R.id.sun_sensor_layout:
            case R.id.irr_under_limit_led:
            case R.id.irr_under_limit_label:
            case R.id.irr_under_limit_led_layout_1:
            case R.id.irr_under_limit_led_layout_2:
            case R.id.help_irr_under_limit_led:
                titleTextView = findViewById(R.id.irr_under_limit_label);
                messageDialog.setMessage("• " + getString(R.string.actual_sun_sensor_1) + "\n• " + getString(R.string.actual_sun_sensor_2) + "\n• " + getString(R.string.actual_sun_sensor_3));
                break;
            // This message is identical to the igbtOvertemp one below; only the title label
            // differs.
            case R.id.overtemperature_led:
            case R.id.overtemperature_layout:
            case R.id.overtemperature_layout_1:
            case R.id.overtemperature_layout_2:
            case R.id.overtemperature_led_label:
            case R.id.help_overtemperature:
                titleTextView = findViewById(R.id.overtemperature_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_over_temp_1) + "\n• " + getString(R.string.actual_over_temp_2) + "\n• " + getString(R.string.actual_over_temp_5) + "\n• " + getString(R.string.actual_over_temp_4));
                break;
            // Same four strings as the overtemperature group above; editing one list without the
            // other makes the two dialogs diverge.
            case R.id.igbtOvertemp_led:
            case R.id.igbtOvertemp_layout:
            case R.id.igbtOvertemp_layout_1:
            case R.id.igbtOvertemp_layout_2:
            case R.id.igbtOvertemp_led_label:
            case R.id.help_igbtOvertemp_range:
                titleTextView = findViewById(R.id.igbtOvertemp_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_over_temp_1) + "\n• " + getString(R.string.actual_over_temp_2) + "\n• " + getString(R.string.actual_over_temp_5) + "\n• " + getString(R.string.actual_over_temp_4));
                break;
            case R.id.ext_fan_error_led:
            case R.id.ext_fan_error_layout:
            case R.id.ext_fan_error_layout_1:
            case R.id.ext_fan_error_layout_2:
            case R.id.ext_fan_error_led_label:
            case R.id.help_ext_fan_error:
                titleTextView = findViewById(R.id.ext_fan_error_led_label);
                messageDialog.setMessage(
                        "• " + getString(R.string.actual_ext_fan_error_msg_1) + "\n• " +
                                getString(R.string.actual_ext_fan_error_msg_2));
                break;
            case R.id.int_fan_error_led:
            case R.id.int_fan_error_layout:
            case R.id.int_fan_error_layout_1:
            case R.id.int_fan_error_layout_2:
            case R.id.int_fan_error_led_label:
            case R.id.help_int_fan_error:
                titleTextView = findViewById(R.id.int_fan_error_led_label);
                messageDialog.setMessage(
                        "• " + getString(R.string.actual_int_fan_error_msg_1) + "\n• " +
                                getString(R.string.actual_int_fan_error_msg_2) + "\n• " +
                                getString(R.string.actual_int_fan_error_msg_3));
                break;
            case R.id.pwm_board_fault_led:
            case R.id.pwm_board_fault_layout:
            case R.id.pwm_board_fault_layout_1:
            case R.id.pwm_board_fault_layout_2:
            case R.id.pwm_board_fault_led_label:
            case R.id.help_pwm_board_fault:
                titleTextView = findViewById(R.id.pwm_board_fault_led_label);
                messageDialog.setMessage(
                    "• " + getString(R.string.actual_pwm_board_fault_msg_1) + "\n• " +
                                getString(R.string.actual_pwm_board_fault_msg_2));
                break;
            // The PWM and MPPT overcurrent groups share the same four actual_pwm_mppt_overcurrent
            // strings.
            case R.id.pwm_overcurrent_shutdown_led:
            case R.id.pwm_overcurrent_shutdown_layout:
            case R.id.pwm_overcurrent_shutdown_layout_1:
            case R.id.pwm_overcurrent_shutdown_layout_2:
            case R.id.pwm_overcurrent_shutdown_led_label:
            case R.id.help_pwm_overcurrent_shutdown:
                titleTextView = findViewById(R.id.pwm_overcurrent_shutdown_led_label);
                messageDialog.setMessage(
                        "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_1) + "\n• " +
                                getString(R.string.actual_pwm_mppt_overcurrent_msg_2) + "\n• " +
                                getString(R.string.actual_pwm_mppt_overcurrent_msg_3) + "\n• " +
                                getString(R.string.actual_pwm_mppt_overcurrent_msg_4));
                break;
            case R.id.mppt_overcurrent_shutdown_led:
            case R.id.mppt_overcurrent_shutdown_layout:
            case R.id.mppt_overcurrent_shutdown_layout_1:
            case R.id.mppt_overcurrent_shutdown_layout_2:
            case R.id.mppt_overcurrent_shutdown_led_label:
            case R.id.help_mppt_overcurrent_shutdown:
                titleTextView = findViewById(R.id.mppt_overcurrent_shutdown_led_label);
                messageDialog.setMessage(
                        "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_1) + "\n• " +
                                getString(R.string.actual_pwm_mppt_overcurrent_msg_2) + "\n• " +
                                getString(R.string.actual_pwm_mppt_overcurrent_msg_3) + "\n• " +
                                getString(R.string.actual_pwm_mppt_overcurrent_msg_4));
                break;
            case R.id.mpptTempSensorError_led:
            case R.id.mpptTempSensorError_layout:
            case R.id.mpptTempSensorError_layout_1:
            case R.id.mpptTempSensorError_layout_2:
            case R.id.mpptTempSensorError_led_label:
            case R.id.help_mpptTempSensorError:
                titleTextView = findViewById(R.id.mpptTempSensorError_led_label);
                messageDialog.setMessage(
                        "• " + getString(R.string.actual_mppt_temp_1) + "\n• " +
                                getString(R.string.actual_mppt_temp_2));
                break;
            // Differs from the overtemperature lists above only in its first item,
            // actual_over_temp_6; the remaining three strings are shared.
            case R.id.mpptOverTemp_led:
            case R.id.mpptOverTemp_layout:
            case R.id.mpptOverTemp_layout_2:
            case R.id.mppt_overtemperature_led_label:
            case R.id.mppt_overtemperature_layout_1:
            case R.id.help_mpptOverTemp_range:
                titleTextView = findViewById(R.id.mppt_overtemperature_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_over_temp_6) + "\n• " + getString(R.string.actual_over_temp_2) + "\n• " + getString(R.string.actual_over_temp_5) + "\n• " + getString(R.string.actual_over_temp_4));
                break;
            case R.id.mpptOverCurrent_led:
            case R.id.mpptOverCurrent_layout:
            case R.id.mpptOverCurrent_layout_1:
            case R.id.mpptOverCurrent_layout_2:
            case R.id.mpptOverCurrent_led_label:
            case R.id.help_mpptOverCurrent:
                titleTextView = findViewById(R.id.mpptOverCurrent_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_mppt_overcurrent_1) + "\n• " + getString(R.string.actual_mppt_overcurrent_2));
                break;
            case R.id.mpptWrongVoltage_led:
            case R.id.mpptWrongVoltage_layout:
            case R.id.mpptWrongVoltage_led_layout_1:
            case R.id.mpptWrongVoltage_led_layout_2:
            case R.id.mpptWrongVoltage_led_label:
            case R.id.help_mpptWrongVoltage_led:
                titleTextView = findViewById(R.id.mpptWrongVoltage_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_mppt_wrong_voltage_1) + "\n• " + getString(R.string.actual_mppt_wrong_voltage_2) + "\n• " + getString(R.string.actual_mppt_wrong_voltage_3) + "\n• " + getString(R.string.actual_mppt_wrong_voltage_4));
                break;
            case R.id.mpptLedCommError_led:
            case R.id.mpptLedCommError_layout:
            case R.id.mpptLedCommError_layout_1:
            case R.id.mpptLedCommError_layout_2:
            case R.id.mpptLedCommError_led_label:
            case R.id.help_mpptLedCommError:
                titleTextView = findViewById(R.id.mpptLedCommError_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_mppt_led_comm_error_1) + "\n• " + getString(R.string.actual_mppt_led_comm_error_2) + "\n• " + getString(R.string.actual_mppt_led_comm_error_3) + "\n• " + getString(R.string.actual_mppt_led_comm_error_4));
                break;

            case R.id.binary_output_led_layout_1:
            case R.id.binary_output_led_layout_2:
            case R.id.actual_binary_output_layout:
            case R.id.binary_output_led_label:
            case R.id.actual_binary_output_led:
            case R.id.help_binary_output_led:
                titleTextView = findViewById(R.id.binary_output_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_binary_output_led_1) + "\n• " + getString(R.string.actual_binary_output_led_2) + "\n• " + getString(R.string.actual_binary_output_led_3));
                break;
            // Both analog input hint LEDs show the same single hint string, without a bullet,
            // because there is only one item.
            case R.id.analogInput1outRangeHint_layout:
            case R.id.analogInput1outRangeHint_layout_1:
            case R.id.analogInput1outRangeHint_layout_2:
            case R.id.analogInput1outRangeHint_led:
            case R.id.analogInput1outRangeHint_led_label:
            case R.id.help_analogInput1outRangeHint:
                titleTextView = findViewById(R.id.analogInput1outRangeHint_led_label);
                messageDialog.setMessage(getString(R.string.actual_analog_input_out_of_range_hint));
                break;
            // Analog input 1 and 2 lists differ only in their first item, actual_analog_input_6
            // here and actual_analog_input_7 for input 2.
            case R.id.analogInput1outRange_layout:
            case R.id.analogInput1outRange_layout_1:
            case R.id.analogInput1outRange_layout_2:
            case R.id.analogInput1outRange_led:
            case R.id.analogInput1outRange_led_label:
            case R.id.help_analogInput1outRange:
                titleTextView = findViewById(R.id.analogInput1outRange_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_analog_input_6) + "\n• " + getString(R.string.actual_analog_input_2) + "\n• " + getString(R.string.actual_analog_input_3) + "\n• " + getString(R.string.actual_analog_input_4));
                break;

            case R.id.analogInput2outRangeHint_layout:
            case R.id.analogInput2outRangeHint_layout_1:
            case R.id.analogInput2outRangeHint_layout_2:
            case R.id.analogInput2outRangeHint_led:
            case R.id.analogInput2outRangeHint_led_label:
            case R.id.help_analogInput2outRangeHint:
                titleTextView = findViewById(R.id.analogInput2outRangeHint_led_label);
                messageDialog.setMessage(getString(R.string.actual_analog_input_out_of_range_hint));
                break;
            case R.id.analogInput2outRange_layout:
            case R.id.analogInput2outRange_layout_1:
            case R.id.analogInput2outRange_layout_2:
            case R.id.analogInput2outRange_led:
            case R.id.analogInput2outRange_led_label:
            case R.id.help_analogInput2outRange:
                titleTextView = findViewById(R.id.analogInput2outRange_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_analog_input_7) + "\n• " + getString(R.string.actual_analog_input_2) + "\n• " + getString(R.string.actual_analog_input_3) + "\n• " + getString(R.string.actual_analog_input_4));
                break;

            case R.id.ac_current_sensor_fault_led:
            case R.id.ac_current_sensor_fault_layout:
            case R.id.ac_current_sensor_fault_layout_1:
            case R.id.ac_current_sensor_fault_layout_2:
            case R.id.ac_current_sensor_fault_led_label:
            case R.id.help_ac_current_sensor_fault:
                titleTextView = findViewById(R.id.ac_current_sensor_fault_led_label);
                messageDialog.setMessage(getString(R.string.actual_ac_current_sensor_offest_fault_msg_1) + "\n• " +
                        getString(R.string.actual_ac_current_sensor_offest_fault_msg_2) + "\n• " +
                        getString(R.string.actual_ac_current_sensor_offest_fault_msg_3) + "\n• " +
                        getString(R.string.actual_ac_current_sensor_offest_fault_msg_4));
                break;

            case R.id.psu_permanently_off_layout:
            case R.id.psu_permanently_off_layout_1:
            case R.id.psu_permanently_off_layout_2:
            case R.id.psu_permanently_off_led:
            case R.id.psu_permanently_off_led_label:
            case R.id.help_psu_permanently_off:
                titleTextView = findViewById(R.id.psu_permanently_off_led_label);
                // actual_weak_grid_3 is shared with the weak grid list, so a change to it shows up
                // in both dialogs.
                messageDialog.setMessage("• " + getString(R.string.actual_perm_off_1) + "\n• " + getString(R.string.actual_weak_grid_3) + "\n• " + getString(R.string.actual_perm_off_2));
                break;
            // The Bluetooth and MPPT internal communication errors show the same single string,
            // actual_comm_err_2.
            case R.id.bluetoothCommError_layout_1:
            case R.id.bluetoothCommError_layout_2:
            case R.id.bluetoothCommError_layout:
            case R.id.bluetoothCommError_led:
            case R.id.bluetoothCommError_led_label:
            case R.id.help_bluetoothCommError:
                titleTextView = findViewById(R.id.bluetoothCommError_led_label);
                messageDialog.setMessage(getString(R.string.actual_comm_err_2));
                break;
            case R.id.internalCommErrorMppt_led:
            case R.id.internalCommErrorMppt_layout:
            case R.id.internalCommErrorMppt_layout_1:
            case R.id.internalCommErrorMppt_layout_2:
            case R.id.internalCommErrorMppt_led_label:
            case R.id.help_internalCommErrorMppt:
                titleTextView = findViewById(R.id.internalCommErrorMppt_led_label);
                messageDialog.setMessage(getString(R.string.actual_comm_err_2));
                break;
            case R.id.internalCommErrorPsu_led:
            case R.id.internalCommErrorPsu_layout_1:
            case R.id.internalCommErrorPsu_layout_2:
            case R.id.internalCommErrorPsu_layout:
            case R.id.internalCommErrorPsu_led_label:
            case R.id.help_internalCommErrorPsu:
                titleTextView = findViewById(R.id.internalCommErrorPsu_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_comm_err_psu_1) + "\n• " + getString(R.string.actual_comm_err_psu_2) + "\n• " + getString(R.string.actual_comm_err_psu_3));
                break;
            case R.id.psuOverTempShutDown_led:
            case R.id.psuOverTempShutDown_layout:
            case R.id.psuOverTempShutDown_layout_1:
            case R.id.psuOverTempShutDown_layout_2:
            case R.id.psuOverTempShutDown_led_label:
            case R.id.help_psuOverTempShutDown:
                titleTextView = findViewById(R.id.psuOverTempShutDown_led_label);
                // actual_over_temp_8 also appears in both PSU temperature sensor lists, and
                // actual_over_temp_5 in every overtemperature list.
                messageDialog.setMessage("• " + getString(R.string.actual_over_temp_7) + "\n• " + getString(R.string.actual_over_temp_8) + "\n• " + getString(R.string.actual_over_temp_9) + "\n• " + getString(R.string.actual_over_temp_5) + "\n• " + getString(R.string.actual_over_temp_10));
                break;
            // External and internal PSU temperature sensor errors show identical messages; only
            // the titles differ.
            case R.id.psuExtTempSensor_led:
            case R.id.psuExtTempSensor_layout:
            case R.id.psuExtTempSensor_layout_1:
            case R.id.psuExtTempSensor_layout_2:
            case R.id.psuExtTempSensor_led_label:
            case R.id.help_psuExtTempSensor:
                titleTextView = findViewById(R.id.psuExtTempSensor_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_ext_temp_1) + "\n• " + getString(R.string.actual_over_temp_8) + "\n• " + getString(R.string.actual_ext_temp_2));
                break;
            case R.id.psuIntTempSensor_led:
            case R.id.psuIntTempSensor_layout:
            case R.id.psuIntTempSensor_layout_1:
            case R.id.psuIntTempSensor_layout_2:
            case R.id.psuIntTempSensor_led_label:
            case R.id.help_psuIntTempSensor:
                titleTextView = findViewById(R.id.psuIntTempSensor_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_ext_temp_1) + "\n• " + getString(R.string.actual_over_temp_8) + "\n• " + getString(R.string.actual_ext_temp_2));
                break;
            // The psuChargingFailed LED and its second layout are grouped with the psu_not_ready
            // layouts and label, and the title comes from psu_not_ready_led_label.
            case R.id.psuChargingFailed_led:
            case R.id.psu_not_ready_layout:
            case R.id.psu_not_ready_layout_1:
            case R.id.psuChargingFailed_layout_2:
            case R.id.psu_not_ready_led_label:
            case R.id.help_psuChargingFailed:
                titleTextView = findViewById(R.id.psu_not_ready_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_psu_not_ready_1) + "\n• " + getString(R.string.actual_psu_not_ready_2) + "\n• " + getString(R.string.actual_psu_not_ready_3));
                break;
            case R.id.psuPhaseMissing_led:
            case R.id.psuPhaseMissing_layout:
            case R.id.psuPhaseMissing_layout_1:
            case R.id.psuPhaseMissing_layout_2:
            case R.id.psuPhaseMissing_led_label:
            case R.id.help_psuPhaseMissing:
                titleTextView = findViewById(R.id.psuPhaseMissing_led_label);
                messageDialog.setMessage(getString(R.string.actual_psu_phase_missing_1));
                break;
            case R.id.psuWeakGrid_led:
            case R.id.psuWeakGrid_layout:
            case R.id.psuWeakGrid_layout_1:
            case R.id.psuWeakGrid_layout_2:
            case R.id.psuWeakGrid_led_label:
            case R.id.help_psuWeakGrid:
                titleTextView = findViewById(R.id.psuWeakGrid_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_weak_grid_1) + "\n• " + getString(R.string.actual_weak_grid_2) + "\n• " + getString(R.string.actual_weak_grid_3));
                break;
            // Reuses the three sun sensor strings of the irradiation-under-limit group, so both
            // dialogs change together.
            case R.id.psu_sunswitch_led_layout_1:
            case R.id.psu_sunswitch_led_layout_2:
            case R.id.psu_sunswitch_layout:
            case R.id.psu_sunswitch_led:
            case R.id.psu_sunswitch_led_label:
            case R.id.help_psu_sunswitch_led:
                titleTextView = findViewById(R.id.psu_sunswitch_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_sun_sensor_1) + "\n• " + getString(R.string.actual_sun_sensor_2) + "\n• " + getString(R.string.actual_sun_sensor_3));
                break;
            // The LED and its second layout use psuHandling, while the label and first layout use
            // psu_handling.
            case R.id.psuHandling_led:
            case R.id.psuHandling_led_layout_2:
            case R.id.psuHandling_layout:
            case R.id.psu_handling_led_label:
            case R.id.psu_handling_led_layout_1:
            case R.id.help_psuHandling_led:
                titleTextView = findViewById(R.id.psu_handling_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_psu_handling_1) + "\n• " + getString(R.string.actual_psu_handling_2));
                break;
            case R.id.dc_current_sensor_error_led:
            case R.id.dc_current_sensor_error_layout:
            case R.id.dc_current_sensor_error_layout_1:
            case R.id.dc_current_sensor_error_layout_2:
            case R.id.dc_current_sensor_error_led_label:
            case R.id.help_dc_current_sensor_error:
                titleTextView = findViewById(R.id.dc_current_sensor_error_led_label);
                messageDialog.setMessage(getString(R.string.actual_dc_current_sensor_error_msg_1) + "\n " +
                        getString(R.string.actual_dc_current_sensor_error_msg_2) + "\n " +
                        getString(R.string.actual_dc_current_sensor_error_msg_3) + "\n " +
                        getString(R.string.actual_dc_current_sensor_error_msg_4));
                break;
            case R.id.power_stage_error_led:
            case R.id.power_stage_error_layout:
            case R.id.power_stage_error_layout_1:
            case R.id.power_stage_error_layout_2:
            case R.id.power_stage_error_led_label:
            case R.id.help_power_stage_error:
                titleTextView = findViewById(R.id.power_stage_error_led_label);
                messageDialog.setMessage(getString(R.string.actual_power_stage_error_msg_1) + "\n " +
                        getString(R.string.actual_power_stage_error_msg_2) + "\n " +
                        getString(R.string.actual_power_stage_error_msg_3) + "\n " +
                        getString(R.string.actual_power_stage_error_msg_4));
                break;
            case R.id.internal_power_supply_fault_led:
            case R.id.internal_power_supply_fault_layout:
            case R.id.internal_power_supply_fault_layout_1:
            case R.id.internal_power_supply_fault_layout_2:
            case R.id.internal_power_supply_fault_led_label:
            case R.id.help_internal_power_supply_fault:
                titleTextView = findViewById(R.id.internal_power_supply_fault_led_label);
                messageDialog.setMessage(getString(R.string.actual_internal_power_supply_fault_msg));
                break;
            case R.id.voltage_mismatch_led:
            case R.id.voltage_mismatch_layout:
            case R.id.voltage_mismatch_layout_1:
            case R.id.voltage_mismatch_layout_2:
            case R.id.voltage_mismatch_led_label:
            case R.id.help_voltage_mismatch:
                titleTextView = findViewById(R.id.voltage_mismatch_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_voltage_measurement_mismatch_msg_1) + "\n• " +
                        getString(R.string.actual_voltage_measurement_mismatch_msg_2) + "\n• " +
                        getString(R.string.actual_voltage_measurement_mismatch_msg_3));
                break;
            case R.id.motor_phase_disconnect_led:
            case R.id.motor_phase_disconnect_layout:
            case R.id.motor_phase_disconnect_layout_1:
            case R.id.motor_phase_disconnect_layout_2:
            case R.id.motor_phase_disconnect_led_label:
            case R.id.help_motor_phase_disconnect:
                titleTextView = findViewById(R.id.motor_phase_disconnect_led_label);
                messageDialog.setMessage("• " + getString(R.string.actual_motor_phase_disconnected_msg_1) + "\n• " +
                        getString(R.string.actual_motor_phase_disconnected_msg_2) + "\n• " +
                        getString(R.string.actual_motor_phase_disconnected_msg_3));
                break;
            case R.id.pwm_comm_fault_led:
            case R.id.pwm_comm_fault_layout:
            case R.id.pwm_comm_fault_layout_1:
            case R.id.pwm_comm_fault_layout_2:
            case R.id.pwm_comm_fault_led_label:
            case R.id.help_pwm_comm_fault:
                titleTextView = findViewById(R.id.pwm_comm_fault_led_label);
                messageDialog.setMessage(getString(R.string.actual_pwm_comm_error_msg_1) + "\n " +
                        getString(R.string.actual_pwm_comm_error_msg_2) + "\n " +
                        getString(R.string.actual_pwm_comm_error_msg_3));
                break;
            // Any clicked view not listed above still gets a dialog, with an empty message and,
            // since titleTextView stays null, no title. A new LED row therefore needs its ids
            // added to the switch before its help text appears.
            default:
                messageDialog.setMessage("");
                break;
        }
        // titleTextView is null in the default branch, and also when findViewById finds no view
        // with that label id in the current layout. In both cases the dialog is shown without a
        // title rather than failing.
        if (titleTextView != null) {
            // A failure while reading the label text is logged and swallowed, so the dialog still
            // opens, only untitled.
            try {
                messageDialog.setTitle(titleTextView.getText().toString());
            } catch (Exception ex) {
                Log.e(TAG, "Exception: " + ex.getMessage(), ex);
            }
        }
        // Reached on every path, including the default branch. Each call builds and shows a fresh
        // dialog, so repeated taps open one dialog per tap.
        messageDialog.show();
    }

}
