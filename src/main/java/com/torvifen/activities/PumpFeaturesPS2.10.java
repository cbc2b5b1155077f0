package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
 * Edits the PS2 feature settings held in deviceSettings. Save returns the extras to the caller;
 * cancel and back finish without a result. The time set callback serves the level limit delay
 * buttons.
 */
public class PumpFeaturesPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {

	// General Settings
	private static final String TAG;
	private DeviceSettings deviceSettings;
	private Bundle extras;
	private Output output;

	// This dummy EditText will only be used to have a target for the keyboard focus. If not e.g. the separator line
	// at the top of the layout will be used
	private EditText dummyText;

	// Messagenumber which will be displayed when user clicks the help for a feature, it will select the correct message
	// that will be displayed in the hint popup
	private int pressureMsg = 0;
	private int levelMsg = 0;
	/**
	 * Set to 0 or 1 in loadControlWaterMeter; 1 selects the alternative text for the water meter
	 * help icon.
	 */
	private int waterMeterMsg = 0;


	// Level controll
	private CheckBox level_checkbox;                            // Checkbox for level control
	private CheckBox level_input_source_1;                      // First sensor will be used as source
	private CheckBox level_input_source_2;                      // Second sensor will be used as source
	private CheckBox level_input_source_combine;                // Both sensor will be used as source
	private Button level_limit_l1_1_button;                     // Button to start the time picker for the delay on / on value of level limit 1
	private EditText level_limit_l1_1_value;                    // Delay  on / on value of level limit 1
	private Button level_limit_l1_2_button;                     // Button to start the time picker for the delay off / off value of level limit 1
	private EditText level_limit_l1_2_value;                    // Delay of / off value of level limit 1
	private Button level_limit_l2_1_button;                     // Button to start the time picker for the delay on / on value of level limit 2
	private EditText level_limit_l2_1_value;                    // Delay  on / on value of level limit 2
	private Button level_limit_l2_2_button;                     // Button to start the time picker for the delay of / off value of level limit 2
	private EditText level_limit_l2_2_value;                    // Delay of / off value of level limit 2
	private Button level_limit_l3_1_button;                     // Button to start the time picker for the dry run delay on / on value of level limit 3
	private EditText level_limit_l3_1_value;                    // Delay  on / on value of level limit 3
	private Button level_limit_l3_2_button;                     // Button to start the time picker for the dry run delay off / off value of level limit 3
	private EditText level_limit_l3_2_value;                    // Delay  off / off value of level limit 3

	private EditText level_control_delay_l1_value;              // Max. runtime limit value of level limit 1
	private EditText level_control_delay_l2_value;              // Max. runtime limit value of level limit 2
	private EditText level_control_delay_l3_value;              // Max. runtime limit value of level limit 3

	private CheckBox power_pack_activate_checkbox;              // Checkbox for power pack control
	private LinearLayout power_pack_activate_layout;            // LinearLayout for power pack control

	// Water meter control
	private CheckBox water_meter_checkbox;                      // Checkbox for water meter control
	private CheckBox water_amount_checkbox;                     // Checkbox for water amount control
	private LinearLayout  amount_layout;                        // Layout for water amount control
	private CheckBox constant_flow_checkbox;                    // Checkbox for constant flow control
	private CheckBox constant_stop_flow_checkbox;               // Checkbox for constant stop flow control
	private LinearLayout flow_stop_value_l2_layout;             // LinearLayout for constant stop flow control
	private LinearLayout constant_flow_layout_l1;               // LinearLayout for constant flow control
	private LinearLayout constant_flow_layout_l2;               // LinearLayout for constant flow control
	private ImageView help_daily_amount_control;                // Help for water amount control
	private ImageView help_constant_flow_control;               // Help for constant flow control
	private ImageView help_constant_stop_flow_control;          // Help for constant stop flow control

	// Irradiation detection
	private LinearLayout IrrLimitValueLine1;                    // LinearLayout for the irradiation limit value
	private EditText irrLimitEt;                                // The irradiation level which will cause the pump to stop or start
	// depending on the sensor configuration
	private LinearLayout IrrLimitLabelLine1;
	private LinearLayout IrrLimitLabelLine2;
	// Binary output
	private LinearLayout  binary_output_overview;                       // Overview of all binary output settings
	private ImageView binary_output_arrow;                              // Arrow image to show or hide the binary outputs
	/**
	 * The four booleans mirror bits 1, 2, 4 and 8 of the binary output setting as loaded in
	 * loadBinaryOutputSettings.
	 */
	private boolean binaryOutputPumpSpeed;                              // Binary output for pump speed changes is active
	private boolean binaryOutputSunSwitch;                              // Binary output for sunswitch is active
	private CheckBox sun_switch_stop_pump_checkbox;                     // Option if sunswitch will be use to stop the pump
	private LinearLayout sun_switch_stop_pump_layout;
	private boolean binaryOutputSourceLow;                              // Binary output for source low signal is active
	private boolean binaryOutputTankFull;                               // Binary output for tank full signal is active
	private CheckBox pump_speed_activate_checkbox;                      // Activate option for pump speed changes
	private CheckBox sun_switch_activate_checkbox;                      // Activate option for sunswitch
	private CheckBox source_low_activate_checkbox;                      // Activate option for source low signal
	private CheckBox tank_full_activate_checkbox;                       // Activate option for tank full signal


	/**
	 * May be null; every use checks for null first and then hides the power pack options.
	 */
	private PumpDatabase pumpDatabase;                                            // Pump database

	// Used for storing the original device settings
	Bundle originalDeviceSettings = new Bundle();



	/**
	 * Feeds live irradiation values into the screen while it is open. It is unregistered in both
	 * saveSystem and cancelSystem.
	 */
	private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getExtras() != null) {
				// Bundle.getDouble returns 0.0 for a missing key. The cast truncates toward zero,
				// so 512.9 becomes 512.
				setIrradiationValue((int) intent.getExtras().getDouble("actualIrradiation"));
			}
		}
	};

	// Water meter control

    /**
     * Load option to enable or disable the water meter control functions
     */
    private void loadControlWaterMeter() {

        // If flow meter is connected to the system, user can select the use of water control
        boolean isFlowMeterSelectable = deviceSettings.isFlowMeterFlag();
        // Activate or deactivate the water control function depending on the result of the test above
        water_meter_checkbox.setClickable(isFlowMeterSelectable);

        // Set when any of daily amount, constant flow or constant stop flow control is active.
        boolean waterMeterControl = false;

		// If daily water amount control is active, show on and off switch for
		// this feature
		if (deviceSettings.getAmountControlSetting() == 1 ||
				deviceSettings.getAmountControlSetting() == 2) {

			// Provide the help for the daily water amount control
			help_daily_amount_control.setVisibility(View.VISIBLE);

			// Switch daily water amount control is ON
			water_amount_checkbox.setChecked(true);
			water_amount_checkbox.setVisibility(View.VISIBLE);
			amount_layout.setVisibility(View.VISIBLE);

			waterMeterControl = true;
		}

		// If constant flow control is active, show on and off switch for this
		// feature
		if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() &&
				deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {

			// Switch constant flow control is ON
			constant_flow_checkbox.setChecked(true);
			constant_flow_checkbox.setVisibility(View.VISIBLE);
			constant_flow_layout_l1.setVisibility(View.VISIBLE);

			// Provide the help for the constant flow control
			help_constant_flow_control.setVisibility(View.VISIBLE);
			waterMeterControl = true;
		}

		// If constant stop flow control is active, show on and off switch for
		// this feature
		if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() &&
				deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {

			// Switch constant stop flow control is ON
			constant_stop_flow_checkbox.setChecked(true);
			constant_stop_flow_checkbox.setVisibility(View.VISIBLE);

			// Provide the help for the constant stop flow control
			help_constant_stop_flow_control.setVisibility(View.VISIBLE);
			constant_flow_layout_l2.setVisibility(View.VISIBLE);
			flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
			waterMeterControl = true;
		}


		// If any one water feature is active, all three switches and their help icons are shown,
		// but only the active ones are checked. This happens even when the flow meter flag is
		// false.
		if (waterMeterControl) {
            // If this evaluates to be activated, the deactivated warning must be set to activated
            water_meter_checkbox.setEnabled(true);
            water_meter_checkbox.setTextColor(Color.BLACK);
            // Message 0 selects the default water meter help text (feature_help_hint14).
            waterMeterMsg = 0;


            // Switch water meter control is ON
            water_meter_checkbox.setChecked(true);

            // Provide the help for the water meter control
            help_daily_amount_control.setVisibility(View.VISIBLE);

            water_amount_checkbox.setVisibility(View.VISIBLE);

            constant_flow_checkbox.setVisibility(View.VISIBLE);

            constant_stop_flow_checkbox.setVisibility(View.VISIBLE);

            // Provide the help for the constant stop flow control
            help_constant_stop_flow_control.setVisibility(View.VISIBLE);

            // Provide the help for the constant flow control
            help_constant_flow_control.setVisibility(View.VISIBLE);
        } else {
            // If no flow meter is connected and there is no constant flow rate or stop flow rate active or measuring the
            // water amount deactivate the possibility to click on water meter control
            // Digital input and measuring the water amount is switched off now
            // Switch water meter control is off
            water_meter_checkbox.setChecked(false);
            // Hide the help for the water meter control
            help_daily_amount_control.setVisibility(View.GONE);
            // Hide the water amount control
            water_amount_checkbox.setVisibility(View.GONE);
            // Hide the constant flow rate control
            constant_flow_checkbox.setVisibility(View.GONE);
            // Hide the help for the constant flow rate control
            help_constant_flow_control.setVisibility(View.GONE);
            // Hide the constant stop flow rate control
            constant_stop_flow_checkbox.setVisibility(View.GONE);
            // Hide the help for the the constant stop flow rate control
            help_constant_stop_flow_control.setVisibility(View.GONE);


            // The master switch is disabled and greyed only when nothing is active and no flow
            // meter is present. waterMeterMsg 1 makes the water meter help show
            // feature_help_hint15 instead of hint14.
            if (!isFlowMeterSelectable) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }

        // Listener to check if water meter control was activated
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);

        // Listener to check if wwater amount control was activated
        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);

        // Listener to check if constant flow rate control was activated
        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);

        // Listener to check if constant stop flow rate control was activated
        constant_stop_flow_checkbox.setOnCheckedChangeListener(constantStopFlowCheckboxOnCheckedChangeListener);
    }

    /**
     * Set binary output features ON or OFF depending on the binary output settings
     */
    private void loadBinaryOutputSettings() {
        // The overview is hidden only when no binary output bit is set and the sunswitch setting
        // is not 2; setting 2 keeps it open even when the bit field is 0.
        if (deviceSettings.getBinaryOutputSettings() == 0  && deviceSettings.getSunswitchSettings() != 2) {
            // All binary output functions are deactivated, hide the binary output window
            binary_output_overview.setVisibility(View.GONE);
            // Rotate arrow
            binary_output_arrow.setImageResource(R.drawable.expand_more);
        } else {            // If at least on of the output control function is activated show the complete binary output settings
            binary_output_overview.setVisibility(View.VISIBLE);
            // Rotate arrow
            binary_output_arrow.setImageResource(R.drawable.expand_less);
        }

        // Set or reset the checkbox for pump speed changes
        if ((deviceSettings.getBinaryOutputSettings() & 1) != 0) {
            // Set the checkbox for pump speed changes
            pump_speed_activate_checkbox.setChecked(true);
            binaryOutputPumpSpeed = true;

        } else {    // Reset the checkbox for pump speed changes
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;

        }

        // Set or reset the checkbox for sun switch
        if ((deviceSettings.getBinaryOutputSettings() & 2) != 0) {
            // Set the checkbox for sun switch && option
            sun_switch_activate_checkbox.setChecked(true);
            // The stop-pump option has no bit of its own; it follows the sun switch bit.
            sun_switch_stop_pump_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;

        } else {            // Reset the checkbox for sun switch and option
            // With sunswitch setting 2 the sun switch box is left as it is, because the power pack
            // branch below checks it anyway.
            if (deviceSettings.getSunswitchSettings() != 2) {
                sun_switch_activate_checkbox.setChecked(false);
            }
            sun_switch_stop_pump_checkbox.setChecked(false);
            binaryOutputSunSwitch = false;

        }

        // Set or reset the checkbox for the source low signal
        if ((deviceSettings.getBinaryOutputSettings() & 4) != 0) {
            // Set the checkbox for the source low signal
            source_low_activate_checkbox.setChecked(true);
            binaryOutputSourceLow = true;

        } else {    // Reset the checkbox for the source low signal
            source_low_activate_checkbox.setChecked(false);
            binaryOutputSourceLow = false;

        }

        // Set or reset the checkbox for the tank full signal
        if ((deviceSettings.getBinaryOutputSettings() & 8) != 0) {
            // Set the checkbox for the tank full signal
            tank_full_activate_checkbox.setChecked(true);
            binaryOutputTankFull = true;

        } else {    // Reset the checkbox for the tank full signal
            tank_full_activate_checkbox.setChecked(false);
            binaryOutputTankFull = false;

        }

        // Switch the power pack control ON or OFF depending on the sunswitch setting
        if (deviceSettings.getSunswitchSettings() == 2) {
            sun_switch_activate_checkbox.setChecked(true);
            power_pack_activate_checkbox.setChecked(true);

            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
            IrrLimitValueLine1.setVisibility(View.VISIBLE);

        } else {
            power_pack_activate_checkbox.setChecked(false);
            IrrLimitLabelLine1.setVisibility(View.GONE);
            IrrLimitLabelLine2.setVisibility(View.GONE);
            IrrLimitValueLine1.setVisibility(View.GONE);
        }


        // Activate irradiation control
        if (sun_switch_activate_checkbox.isChecked()) {
            sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);
            // Check if power pack control is available
            if (pumpDatabase != null) {
                // Power pack control is offered only when the controller name contains "PS2-1800".
                // Without a database it stays hidden. The same test is repeated in showHelp, so
                // both must change together.
                if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                    power_pack_activate_layout.setVisibility(View.VISIBLE);
                } else {
                    power_pack_activate_layout.setVisibility(View.GONE);
                }
            } else {
                power_pack_activate_layout.setVisibility(View.GONE);
            }

        }
        // The text is set before the focus listener is attached, so loading the value does not
        // pass through that listener.
        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));
        irrLimitEt.setOnFocusChangeListener(irrOnFocusChangeListener);

        // Listeners are attached only after all setChecked calls above, so loading the stored
        // state does not fire the change handlers.
        binary_output_arrow.setOnClickListener(binaryOutputClickListener);
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
        sun_switch_stop_pump_checkbox.setOnCheckedChangeListener(sunswitchOption1OnCheckedChangeListener);
        power_pack_activate_checkbox.setOnCheckedChangeListener(powerPackOnCheckedChangeListener);
        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }

	/**
	 * Save the changed pressureSensor control settings and return to device overview
	 */
	private void saveSystem() {

		// Request focus for the dummy input, if any input is currently
		// focused the sensor value will not be applied to the pressureSensor control data
		dummyText.requestFocus();		// Unregister broadcast receiver


		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. That exception is logged so the save still finishes. An exception from the
		// first call skips the second call.
		try {
			if (connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}

			if (actualDataReceiver != null) {
				unregisterReceiver(actualDataReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}

		// The caller gets the extras bundle unchanged, under the CHANGE_SETTINGS ordinal as result
		// code rather than RESULT_OK.
		final Intent intent = new Intent();
		intent.putExtras(extras);
		setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);

		// Close all the pressureSensor control windows and return to the device overview
		finish();
	}

	/**
	 * Cancel changes of pressureSensor control settings and return to overview
	 */
	private void cancelSystem() {

		// Rebuild device settings from the original bundle
		new DeviceSettings(originalDeviceSettings);

		// Unregister broadcast receiver
		try {
			// Unlike saveSystem, no result is set here, so the caller receives the activity's
			// default result.
			if (connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}

			if (actualDataReceiver != null) {
				unregisterReceiver(actualDataReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}

		// Return to the device overview
		finish();
	}

	/**
	 * Display the help for the pressureSensor control features
	 *
	 * @param view Clicked help icon
	 */
	public void OnPressureHelpClick(View view) {
		// Feature numbers 0 to 3 must match the cases in showHelp; an unknown number falls to the
		// generic text.
		showHelp(0, view.getId(), pressureMsg);
	}

	/**
	 * Display the help for the level control features
	 *
	 * @param view Clicked help icon
	 */
	public void OnLevelHelpClick(View view) {
		showHelp(1, view.getId(), levelMsg);
	}

	/**
	 * Display the help for the water meter control features
	 *
	 * @param view Clicked help icon
	 */
	public void OnWaterMeterHelpClick(View view) {
		showHelp(2, view.getId(), waterMeterMsg);

	}

	/**
	 * Display the help for the binary output features
	 *
	 * @param view Clicked help icon
	 */
	public void OnBinaryOutputHelpClick(View view) {
		// Binary output help never depends on a setting, so 0 is passed.
		showHelp(3, view.getId(), 0);

	}

	/**
	 * Display the correct help for the function of the different features. Check the parameters to
	 * select the correct hint text
	 *
	 * @param feature  Selected feature, depending on the value the text and title will be displayed accordingly
	 * @param view     View that was clicked, depending on the view a different text and title will be displayed
	 * @param settings Note that this parameter will be ignored for Binary output messages since there is not hint text dependant on the current settings
	 */
	private void showHelp(int feature, int view, int settings) {

		// The feature number picks the group, the clicked view id picks the text, and within a
		// group only settings == 1 selects the alternative text for the main help icon.
		AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPS2.this);

		switch (feature) {
			case 0: {
				switch (view) {
					case R.id.help_pressure_control:
						// Any value other than 1, including 0, gives the default text.
						if (settings != 1) {
							builder.setTitle(R.string.help_wlm_title4);
							builder.setMessage(R.string.feature_help_hint1);
						} else {
							builder.setTitle(R.string.help_wlm_title1);
							builder.setMessage(R.string.help_wlm_msg4);
						}
						break;
					case R.id.help_pressure_on_off:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(R.string.feature_help_hint5);
						break;
					case R.id.help_constant_pressure:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(R.string.feature_help_hint6);
						break;
					case R.id.help_constant_stop_pressure:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(R.string.feature_help_hint7);
						break;
					case R.id.help_pressure_input_source_1:
						builder.setTitle(R.string.help_wlm_title1);
						builder.setMessage(R.string.feature_help_hint2);
						break;
					case R.id.help_pressure_input_source_2:
						builder.setTitle(R.string.help_wlm_title1);
						builder.setMessage(R.string.feature_help_hint3);
						break;
					case R.id.help_pressure_input_source_combine:
						builder.setTitle(R.string.help_wlm_title1);
						builder.setMessage(R.string.feature_help_hint4);
						break;
					default:
						// For any other view that was clicked, show this generic line. This case
						// should never happen but in case it does the user can see that this is an
						// help window
						builder.setTitle(R.string.settings_hint18);
						builder.setMessage(R.string.settings_hint18);
						break;
				}
				break;
			}
			case 1: {
				switch (view) {
					case R.id.help_level_control:
						if (settings != 1) {
							builder.setTitle(R.string.feature_help_hint8);
							builder.setMessage(R.string.feature_help_hint9);
						} else {
							builder.setTitle(R.string.feature_help_hint8);
							builder.setMessage(R.string.feature_help_hint10);
						}
						break;
					case R.id.help_level_input_source_1:
						builder.setTitle(R.string.feature_help_hint8);
						builder.setMessage(R.string.feature_help_hint11);
						break;
					case R.id.help_level_input_source_2:
						builder.setTitle(R.string.feature_help_hint8);
						builder.setMessage(R.string.feature_help_hint12);
						break;
					case R.id.help_level_input_source_combine:
						builder.setTitle(R.string.feature_help_hint8);
						builder.setMessage(R.string.feature_help_hint4);
						break;
					case R.id.help_level_on_off:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(R.string.feature_help_hint5);
						break;
					default:
						// For any other view that was clicked, show this generic line. This case
						// should never happen but in case it does the user can see that this is an
						// help window
						builder.setTitle(R.string.settings_hint18);
						builder.setMessage(R.string.settings_hint18);
						break;
				}
				break;
			}
			case 2: {
				switch (view) {
					case R.id.help_water_meter_control:
						if (settings != 1) {
							builder.setTitle(R.string.feature_help_hint13);
							builder.setMessage(R.string.feature_help_hint14);
						} else {
							builder.setTitle(R.string.feature_help_hint13);
							builder.setMessage(R.string.feature_help_hint15);
						}
						break;
					case R.id.help_daily_amount_control:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(R.string.feature_help_hint16);
						break;
					case R.id.help_constant_flow_control:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(R.string.feature_help_hint17);
						break;
					case R.id.help_constant_stop_flow_control:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(R.string.feature_help_hint18);
						break;
					default:
						// For any other view that was clicked, show this generic line. This case
						// should never happen but in case it does the user can see that this is an
						// help window
						builder.setTitle(R.string.settings_hint18);
						builder.setMessage(R.string.settings_hint18);
						break;
				}
				break;
			}
			case 3: {
				// One title is shared by all binary output texts, including the "-" fallback.
				builder.setTitle(R.string.feature_binary_output_title);

				// The sun switch help needs additional information for a PS2-1800 controller
				switch (view) {
					case R.id.help_pump_speed_activate:
						builder.setMessage(R.string.feature_help_hint26);
						break;
					case R.id.help_sun_switch_activate:
						// The power pack hint is only shown for PS2-1800 controllers
						if (pumpDatabase != null) {
							if (pumpDatabase.getPumpController().contains("PS2-1800")) {
								// Items are numbered (1) and (2) with a tab, and the power pack
								// item is added only for a PS2-1800.
								builder.setMessage("(1)" + "\t" + getString(R.string.feature_hint3) + "\n\n" +
										"(2)" + "\t" + getString(R.string.feature_hint4) + "\n");
							} else {
								builder.setMessage("(1)" + "\t" + getString(R.string.feature_hint3));
							}
						} else {
							builder.setMessage("(1)" + "\t" + getString(R.string.feature_hint3));
						}
						break;
					case R.id.help_sun_switch_option1:
						builder.setMessage(getString(R.string.feature_hint5));
						break;
					case R.id.help_power_pack_activate:
						builder.setMessage(getString(R.string.feature_hint6));
						break;
					case R.id.help_source_low_activate:
						builder.setMessage(R.string.feature_help_hint28);
						break;
					case R.id.help_tank_full_activate:
						builder.setMessage(R.string.feature_help_hint29);
						break;
					default:
						// For any other view that was clicked, show this generic line. This case
						// should never happen but in case it does the user can see that this is an
						// help window
						builder.setMessage("-");
						break;
				}
				break;
			}
			default: {
				// For any other view that was clicked, show this generic line. This case should
				// never happen but in case it does the user can see that this is an help window
				builder.setTitle(R.string.settings_hint18);
				builder.setMessage(R.string.settings_hint18);
				break;
			}
		}

		// The dialog can be dismissed with back; OK only closes it.
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
			// do nothing
		});

		// Show the correct hint
		DialogHelper.showDialogWithCheck(PumpFeaturesPS2.this, builder.create());
	}

	/**
	 * Cancel the pressureSensor control settings and return to overview
	 */
	@Override
	public void onBackPressed() {
		// Back goes through cancelSystem, which unregisters the receivers and finishes without a
		// result. The superclass method is not called.
		cancelSystem();
	}

	/**
	 * This function will enable the buttons for level control according to the currently selected feature list
	 */
	private void checkFeatureList() {

		// If a pressure sensor is present, enable the level control widgets
		if (deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()) {

			level_checkbox.setClickable(true);

			level_input_source_1.setClickable(true);
			level_input_source_2.setClickable(true);
			level_input_source_combine.setClickable(true);

			// Buttons go through BaseUtils.enableButton, while the value fields are only made
			// clickable.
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
	}
}
