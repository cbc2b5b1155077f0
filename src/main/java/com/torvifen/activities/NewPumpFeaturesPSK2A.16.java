package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

/**
 * Feature screen for level control and PSU options; help texts are picked by feature category and
 * then by button id.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener
{
	/**
	 * checkFeatureList reads this without a null check, so it must be set before that method runs.
	 */
	private DeviceSettings deviceSettings;

	private EditText level_control_delay_l1_value;
	private Button level_limit_l1_1_button;
	private EditText level_limit_l1_1_value;
	private CheckBox level_checkbox;
	private CheckBox level_input_source_1;
	private CheckBox level_input_source_2;
	private CheckBox level_input_source_combine;
	private EditText level_limit_l1_2_value;
	private Button level_limit_l1_2_button;
	private EditText level_limit_l2_1_value;
	private Button level_limit_l2_1_button;
	private EditText level_limit_l2_2_value;
	private Button level_limit_l2_2_button;
	private EditText level_limit_l3_1_value;
	private Button level_limit_l3_1_button;
	private EditText level_limit_l3_2_value;
	private Button level_limit_l3_2_button;
	private EditText level_control_delay_l2_value;
	private EditText level_control_delay_l3_value;

	private CheckBox psu_timer_checkbox;
	private CheckBox psu_sunswitch_checkbox;
	private CheckBox psu_speed_limit_checkbox;
	private CheckBox psu_smartstart_checkbox;
	private CheckBox psu_weak_grid_mode_checkbox;
	private CheckBox psu_always_checkbox;
	private Button psurttimer_on_value;
	private Button psurttimer_off_value;
	private EditText psu_ssw_limit1_value;
	private EditText psu_ssw_limit2_value;
	private EditText psu_speed_value;
	private EditText psu_smartstart_value;

	/**
	 * Dialog for help info
	 *
	 * @param feature  values from 0-4 for each category
	 * @param btn_id   parameter to choose the right message text
	 * @param opt_para optional parameter
	 */
	private void showHelp(int feature, int btn_id, int opt_para) {
		AlertDialog.Builder alert1 = new AlertDialog.Builder(this);

		// btn_id is matched only inside the chosen feature, so an id from another category falls
		// to that category's default.
		switch (feature) {

			case 0:    //wlm
				switch (btn_id) {
					case R.id.help_pressure_on_off:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(R.string.feature_help_hint5);
						break;

					case R.id.help_pressure_control:
						// Only opt_para 1 selects the alternate text; 0 or any other value gives
						// the first one.
						if (opt_para != 1) {
							alert1.setTitle(R.string.help_wlm_title4);
							alert1.setMessage(R.string.feature_help_hint1);
						} else {
							alert1.setTitle(R.string.help_wlm_title1);
							alert1.setMessage(R.string.help_wlm_msg4);
						}
						break;

					case R.id.help_pressure_input_source_1:
						alert1.setTitle(R.string.help_wlm_title1);
						alert1.setMessage(R.string.feature_help_hint2);
						break;

					case R.id.help_pressure_input_source_2:
						alert1.setTitle(R.string.help_wlm_title1);
						alert1.setMessage(R.string.feature_help_hint3);
						break;

					case R.id.help_pressure_input_source_combine:
						alert1.setTitle(R.string.help_wlm_title1);
						alert1.setMessage(R.string.feature_help_hint4);
						break;

					case R.id.help_pressure_inversion:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(getString(R.string.feature_hint11));
						break;

					case R.id.help_pressure_adjustment_speed:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(getString(R.string.feature_hint10));
						break;

					case R.id.help_min_pressure_threshold_control:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(getString(R.string.feature_hint13));
						break;

					// Min and max tolerance share one title and message, so editing that text
					// changes the help for both buttons.
					case R.id.help_min_pressure_overshoot_tolerance:
					case R.id.help_max_pressure_overshoot_tolerance:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(getString(R.string.feature_hint14));
						break;

					case R.id.help_max_pressure_threshold_control:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(getString(R.string.feature_hint12));
						break;

					case R.id.help_constant_pressure:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(R.string.feature_help_hint6);
						break;

					case R.id.help_constant_stop_pressure:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(R.string.feature_help_hint7);
						break;

					default:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage("");
						break;
				}
				break;

			case 1:    //level control part
				// Most level buttons keep this title; only the on/off button and the default case
				// replace it with the general title.
				alert1.setTitle(R.string.feature_help_hint8);
				switch (btn_id) {
					case R.id.help_level_on_off:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage(R.string.feature_help_hint5);
						break;

					case R.id.help_level_control:
						// Same rule as pressure control: opt_para 1 switches the message, anything
						// else keeps the first.
						if (opt_para != 1) {
							alert1.setMessage(R.string.feature_help_hint9);
						} else {
							alert1.setMessage(R.string.feature_help_hint10);
						}
						break;

					case R.id.help_level_input_source_1:
						alert1.setMessage(R.string.feature_help_hint11);
						break;

					case R.id.help_level_input_source_2:
						alert1.setMessage(R.string.feature_help_hint12);
						break;

					case R.id.help_level_input_source_combine:
						alert1.setMessage(R.string.feature_help_hint4);
						break;

					default:
						alert1.setTitle(R.string.help_wlm_title4);
						alert1.setMessage("");
						break;
				}
				break;

			case 2:    //flow control part
				// Every flow case keeps this title, including the default, which pairs it with an
				// empty message.
				alert1.setTitle(R.string.feature_help_hint13);
				switch (btn_id) {
					case R.id.help_water_meter_control:
						if (opt_para != 1) {
							alert1.setMessage(R.string.feature_help_hint14);
						} else {
							alert1.setMessage(R.string.feature_help_hint15);
						}
						break;

					case R.id.help_flow_adjustment_speed:
						alert1.setMessage(getString(R.string.feature_hint15));
						break;

					case R.id.help_min_flow_threshold_control:
						alert1.setMessage(getString(R.string.feature_hint18));
						break;

					// Min and max flow tolerance share one message.
					case R.id.help_min_flow_overshoot_tolerance:
					case R.id.help_max_flow_overshoot_tolerance:
						alert1.setMessage(getString(R.string.feature_hint19));
						break;

					case R.id.help_max_flow_threshold_control:
						alert1.setMessage(getString(R.string.feature_hint17));
						break;

					case R.id.help_constant_flow_control:
						alert1.setMessage(R.string.feature_help_hint17);
						break;

					case R.id.help_constant_stop_flow_control:
						alert1.setMessage(R.string.feature_help_hint18);
						break;

					case R.id.help_daily_amount_control:
						alert1.setMessage(R.string.feature_help_hint16);
						break;

					case R.id.help_flow_inversion:
						alert1.setMessage(getString(R.string.feature_hint16));
						break;

					case R.id.help_static_head_iv:
						alert1.setMessage(getString(R.string.static_head_info));
						break;

					default:
						alert1.setMessage("");
						break;
				}
				break;

			case 3:
				switch (btn_id) {
					case R.id.help_psu_timer:
						alert1.setTitle(R.string.help_psu_title2);
						alert1.setMessage(R.string.help_psu_msg2);
						break;

					case R.id.help_psu_sunswitch:
						alert1.setTitle(R.string.help_psu_title3);
						alert1.setMessage(R.string.help_psu_msg3);
						break;

					case R.id.help_psu_speed_limit:
						alert1.setTitle(R.string.help_psu_title5);
						alert1.setMessage(R.string.help_speed_msg1);
						break;

					case R.id.help_psu_smartstart:
						alert1.setTitle(R.string.help_psu_title4);
						alert1.setMessage(R.string.help_psu_msg4);
						break;

					case R.id.help_psu_weak_grid_mode:
						alert1.setTitle(R.string.features_psu_weak_grid_1);
						// Two strings are joined with a newline so both show in a single message
						// body.
						alert1.setMessage(getString(R.string.features_psu_weak_grid_2) + "\n" +
								getString(R.string.features_psu_weak_grid_3));
						break;

					// Any other PSU button gets the overall PSU title and message rather than an
					// empty dialog.
					default:
						alert1.setTitle(R.string.help_psu_title1);
						alert1.setMessage(R.string.help_psu_msg1);
						break;
				}
				break;

			case 4:    // binary output
				alert1.setTitle(R.string.feature_binary_output_title);
				switch (btn_id) {
					case R.id.help_pump_speed_activate:
						alert1.setMessage(R.string.feature_help_hint26);
						break;

					case R.id.help_sun_switch_activate:
						alert1.setMessage(R.string.feature_help_hint27);
						break;

					case R.id.help_source_low_activate:
						alert1.setMessage(R.string.feature_help_hint28);
						break;

					case R.id.help_tank_full_activate:
						alert1.setMessage(R.string.feature_help_hint29);
						break;

					default:
						// Unknown binary-output buttons show a dash instead of an empty message.
						alert1.setMessage("-");
						break;
				}
				break;

			// Feature values outside 0-4 get the general title and an empty message.
			default:
				alert1.setTitle(R.string.help_wlm_title4);
				alert1.setMessage("");
				break;
		}

		// Cancelable lets back or an outside tap close the help; the OK listener is empty because
		// the positive button already dismisses the dialog.
		alert1.setCancelable(true);
		alert1.setPositiveButton(R.string.button_ok,
				(dialog, id) -> {
				});

		AlertDialog helpDialog = alert1.create();
		DialogHelper.showDialogWithCheck(this, helpDialog);
	}

	//-------------------------------- some activity life cycle callbacks ---------------------------

	/**
	 * Back press cancels via cancelSystem()
	 */
	@Override
	public void onBackPressed() {
		// super is never called, so the default finish does not run; leaving by back goes only
		// through cancelSystem().
		cancelSystem();
	}

	/**
	 * Check, which features in parameter list are active to enable buttons
	 */
	private void checkFeatureList() {

		// level control part
		if (deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()) {
			// Level controls are unlocked only if at least one of the two pressure sensor flags is
			// set; otherwise this method leaves them in whatever state they already had, and
			// nothing here disables them.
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

		// PSU part
		psu_always_checkbox.setClickable(true);
		// PSU controls are unlocked every time, whatever the sensor flags say.
		psu_timer_checkbox.setClickable(true);
		psu_sunswitch_checkbox.setClickable(true);

		psu_speed_limit_checkbox.setClickable(true);
		psu_smartstart_checkbox.setClickable(true);
		psu_weak_grid_mode_checkbox.setClickable(true);

		BaseUtils.enableButton(this, psurttimer_on_value);
		BaseUtils.enableButton(this, psurttimer_off_value);

		// The PSU text fields are enabled, not just made clickable as the level fields are.
		psu_ssw_limit1_value.setEnabled(true);
		psu_ssw_limit2_value.setEnabled(true);
		psu_speed_value.setEnabled(true);
		psu_smartstart_value.setEnabled(true);
	}
}
