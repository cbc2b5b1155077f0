/*
 * Lets the user edit a pump's operating settings and writes each edit straight into the shared
 * DeviceSettings instance. The settings cover timer mode and times, pump-off, UART activation,
 * max/min speed, current limit and current switch-off. onCreate copies the settings bundle and
 * intent extras, looks up the pump profile and binds views. It then runs loadLists before
 * loadControls, which pushes stored values into the widgets and attaches the checkbox, focus and
 * picker listeners. Those listeners clamp input to fixed or profile-based ranges and keep
 * pump-off, UART and speed settings mutually exclusive. Save returns the extras with a
 * CHANGE_SETTINGS result; cancel or back passes the copied bundle to a new DeviceSettings, and an
 * "onlineStatus" broadcast receiver gates the save button and timer edits.
 */
package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.base.utils.AppUpdate;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.base.utils.TimerPickerDialogFragment;
import com.torvifen.base.views.PreventTouchLinearLayout;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements OnTimeSetListener so TimerPickerDialogFragment reports the picked time back through
 * onTimeSet; which value it belongs to is decided by typeDialog.
 */
public class PumpOperationsPS2 extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
	private static final String TAG = PumpOperationsPS2.class.getSimpleName();

	/**
	 * Help ids that select the text built in showhelp; the OnXxxHelpClick handlers pass these
	 * values as plain numbers, so the two must stay in step.
	 */
	private static final int HELPTIMERID = 0;
	private static final int HELPPUMPOFFID = 1;
	private static final int HELPSPEEDID = 2;
	private static final int HELPMAXSPEEDID = 3;
	private static final int HELPMINSPEEDID = 4;
	private static final int HELPCURRENTID = 5;
	private static final int HELPACTIVATEUARTID = 6;
	/**
	 * Stored in typeDialog by showFragmentDialog; the values equal the ids the four timer click
	 * listeners pass, 0 to 3.
	 */
	private static final int RUN_TIME_DIALOG = 0;
	private static final int PAUSE_TIME_DIALOG = 1;
	private static final int REALTIME_RUN_TIME_DIALOG = 2;
	private static final int REALTIME_PAUSE_TIME_DIALOG = 3;

	/**
	 * Shared settings object that every listener mutates directly, so edits are live before save,
	 * and cancel has to restore from originalDeviceSettings.
	 */
	private DeviceSettings deviceSettings;
	private Output output;
	private PumpDatabase pumpDatabase;

	private AlertDialog.Builder builderUpdate;
	/**
	 * Intent extras; setOnlineStatus rewrites its "onlineStatus" key, onTimeSet reads it, and
	 * saveSystem returns it as the result data.
	 */
	private Bundle extras;
	private Spinner timerSpinner;
	/**
	 * Countdown run and pause values packed as first picker field * 60 + second field; for
	 * example, 1 and 30 give 90.
	 */
	private int counterdownRunningTime, counterdownStopTime;
	/**
	 * Clock timer start and stop as hours * 60 + minutes; for example, 570 is shown as 9 and 30.
	 */
	private int realTimerRunningTime, realTimerStopTime;
	private Button timer_on_value, timer_off_value;
	private Button rttimer_on_value, rttimer_off_value;
	private LinearLayout timer_label_line, rttimer_label_line, timer_value_line, rttimer_value_line;
	private CheckBox pump_off_checkbox, speed_settings_checkbox, max_speed_checkbox, min_speed_checkbox, current_limit_checkbox, activate_uart_checkbox;
	private PreventTouchLinearLayout roleConSpeedView;
	private LinearLayout max_speed_layout, min_speed_layout, current_limit_value_layout, min_speed_waiting_valueLine, max_speed_value_layout;
	private LinearLayout min_speed_value_layout, currentLimitLl, overshootToleranceLl;
	/**
	 * Written by showFragmentDialog just before the picker opens and read in onTimeSet to route
	 * the result.
	 */
	private int typeDialog;
	/**
	 * Mirrors the spinner position (0, 1 or 2) so the timer help dialog shows text for the
	 * selected mode.
	 */
	private int timerMsg = 0;
	private EditText set_current_limit_value, currentLimitStopEt, overshootToleranceEt;
	private EditText set_max_speed_value, set_min_speed_value, min_speed_waiting_value;
	private ImageView help_timer_choice;
	/**
	 * saveSystem moves focus here so the field being edited loses focus and its focus listener
	 * commits the typed value first.
	 */
	private EditText dummytext;
	private Button saveButton;
	private CheckBox currentLimitStopCb;
	private CheckBox automaticPumpRestartCb;
	/**
	 * Copy of the settings bundle taken in onCreate before any listener runs; cancelSystem hands
	 * it to a new DeviceSettings.
	 */
	Bundle originalDeviceSettings = new Bundle();
	/**
	 * Copy of the starting extras; the receiver points extras back at it when the pump goes
	 * offline.
	 */
	Bundle originalExtras = new Bundle();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pump_operations_ps2);

		extras = getIntent().getExtras();

		// Missing extras, settings or settings bundle are each handed to
		// BaseUtils.restartAppWhenDataIsNull.
		if (extras == null) {
			BaseUtils.restartAppWhenDataIsNull(this);
		}
		// putAll copies the entries, so later putBoolean calls on extras do not show up in this
		// copy.
		originalExtras.putAll(extras);

		deviceSettings = DeviceSettings.getInstance();

		if (deviceSettings == null) {
			BaseUtils.restartAppWhenDataIsNull(this);
		}

		if (deviceSettings.getDeviceSettingBundle() == null) {
			BaseUtils.restartAppWhenDataIsNull(this);
		}

		originalDeviceSettings = new Bundle();
		Bundle bundle = deviceSettings.getDeviceSettingBundle();
		if (bundle != null) {
			originalDeviceSettings.putAll(bundle);
		}

		// Listens for "onlineStatus" broadcasts; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onlineStatus");
		// Stays registered until saveSystem, cancelSystem or onDestroy unregisters it.
		ContextCompat.registerReceiver(this, connectStateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
		// The first Output argument comes from the "settingsUseUsUnits" preference and defaults to
		// false when unset.
		output = new Output(sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false), true);

		TextView title_tv = findViewById(R.id.title_tv);
		TextView title_add_tv = findViewById(R.id.title_add_tv);

		title_tv.setText(deviceSettings.getPumpName());
		// A null profile means the speed code falls back to fixed 1000–3300 bounds and the current
		// switch-off controls stay hidden.
		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
		if (pumpDatabase != null) {
			title_add_tv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
		} else {
			title_add_tv.setText("");
		}
		// Plain view binding; the four timer buttons and the save and cancel buttons get their
		// enabled look from BaseUtils.enableButton.
		roleConSpeedView = findViewById(R.id.role_con_speed_view);
		timerSpinner = findViewById(R.id.timerspinnerid);
		timer_label_line = findViewById(R.id.timer_label_line_layout);
		timer_value_line = findViewById(R.id.timer_value_line_layout);
		rttimer_label_line = findViewById(R.id.rttimer_labelline_layout);
		rttimer_value_line = findViewById(R.id.rttimer_valueline_layout);
		timer_on_value = findViewById(R.id.timer_on_value);
		BaseUtils.enableButton(this, timer_on_value);
		timer_off_value = findViewById(R.id.timer_off_value);
		BaseUtils.enableButton(this, timer_off_value);
		rttimer_on_value = findViewById(R.id.rttimer_on_value);
		BaseUtils.enableButton(this, rttimer_on_value);
		rttimer_off_value = findViewById(R.id.rttimer_off_value);
		BaseUtils.enableButton(this, rttimer_off_value);
		help_timer_choice = findViewById(R.id.help_timer_choice);
		pump_off_checkbox = findViewById(R.id.pump_off_checkbox);
		speed_settings_checkbox = findViewById(R.id.speed_settings_checkbox);
		activate_uart_checkbox = findViewById(R.id.activate_uart_checkbox);

		max_speed_checkbox = findViewById(R.id.max_speed_checkbox);
		max_speed_layout = findViewById(R.id.max_speed_layout);
		max_speed_value_layout = findViewById(R.id.max_speed_value_layout);
		set_max_speed_value = findViewById(R.id.set_max_speed_value);

		min_speed_checkbox = findViewById(R.id.min_speed_checkbox);
		min_speed_layout = findViewById(R.id.min_speed_layout);
		min_speed_value_layout = findViewById(R.id.min_speed_value_layout);
		set_min_speed_value = findViewById(R.id.set_min_speed_value);
		min_speed_waiting_valueLine = findViewById(R.id.min_speed_waiting_valueLine);
		min_speed_waiting_value = findViewById(R.id.min_speed_waiting_value);

		current_limit_checkbox = findViewById(R.id.current_limit_checkbox);
		current_limit_value_layout = findViewById(R.id.current_limit_value_layout);
		set_current_limit_value = findViewById(R.id.set_current_limit_value);
		currentLimitStopCb = findViewById(R.id.currentLimitStopCb);
		currentLimitLl = findViewById(R.id.currentLimitLl);
		overshootToleranceLl = findViewById(R.id.overshootToleranceLl);
		automaticPumpRestartCb = findViewById(R.id.automaticPumpRestartCb);
		currentLimitStopEt = findViewById(R.id.currentLimitStopEt);
		overshootToleranceEt = findViewById(R.id.overshootToleranceEt);

		dummytext = findViewById(R.id.dummytext);
		builderUpdate = new AlertDialog.Builder(this);

		saveButton = findViewById(R.id.save_button);
		saveButton.setOnClickListener(saveClickListener);
		BaseUtils.enableButton(this, saveButton);

		Button cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(cancelOnClickListener);
		BaseUtils.enableButton(this, cancelButton);

		// Applied before the controls load, so the save button already reflects the incoming
		// status.
		setOnlineStatus(extras.getBoolean("onlineStatus"));

		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

		// loadLists must run first: loadTimer selects spinner positions 0–2, which only exist once
		// the adapter is set.
		loadLists();
		loadControls();

	}

	/**
	 * Builds the three spinner entries; position 0 clears both timer flags, 1 sets the countdown
	 * flag and 2 sets the clock flag, as handled in TimerOnItemSelectedListener.
	 */
	private void loadLists() {
		ArrayList<String> timerChoice3 = new ArrayList<>();
		timerChoice3.add(getString(R.string.operation_timer_choice0));
		timerChoice3.add(getString(R.string.operation_timer_choice1));
		timerChoice3.add(getString(R.string.operation_timer_choice2));

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, timerChoice3);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timerSpinner.setAdapter(spinnerArrayAdapter);
	}

	/**
	 * Both timer groups receive the same on and off values, split with / 60 and % 60; for example,
	 * 570 becomes 9 and 30. The device keeps one on/off pair for both modes.
	 */
	private void loadControls() {
		loadTimer(deviceSettings.isCountdownTimerFlag(), deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
				deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60,
				deviceSettings.isClockTimerFlag(), deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
				deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60);
		loadPumpOff(deviceSettings.isPumpOffFlag());
		loadActivateUart(deviceSettings.isActivateUartFlag());
		loadSpeed(deviceSettings.isSpeedLimitFlag(), deviceSettings.getSpeedLimitValue(), deviceSettings.isMinSpeedCheckFlag(), deviceSettings.getMinSpeedValue(), deviceSettings.getMinSpeedWaitingTime());
		loadCurrentLimit(deviceSettings.isCurrentLimitFlag(), deviceSettings.getCurrentLimitValue());
		loadCurrentLimitStop(deviceSettings.isCurrentSwitchOffActive(), deviceSettings.getCurrentSwitchOffValue(), deviceSettings.isReleaseCurrentSwitchOffLockFlag(), deviceSettings.getCurrentSwitchOffToleranceTime());
	}

	/**
	 * Stores the status in extras so onTimeSet and the result intent see it. Save is enabled only
	 * when online and either the version counter is at most 1 or pump_is_demo_pump equals 3;
	 * offline always disables it.
	 */
	private void setOnlineStatus(boolean onlineStatus) {
		extras.putBoolean("onlineStatus", onlineStatus);
		if (onlineStatus) {
			if ((int) deviceSettings.getInternalAppVersionCounter() > 1 && extras.getInt("pump_is_demo_pump",0) != 3) {
				// if onlineStatus is true && appVersionCounter > 1 && pump is not demo-pump
				BaseUtils.showUpdateAvailableDialog(builderUpdate, this, false);
				BaseUtils.disableButton(this, saveButton);
			} else {
				BaseUtils.enableButton(this, saveButton);
			}

		} else {
			BaseUtils.disableButton(this, saveButton);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Global.connectionCode code = Global.connectionCode.values()[requestCode];
		switch (code) {
			// After returning from the unknown-sources setting: still off, ask again; on, show the
			// update dialog.
			case UNKNOWN_SOURCE_APP_INSTALLER_ACTIVATED:
				if (!BaseUtils.isInstallUnknownSourceEnabled(this)) {
					BaseUtils.requireUnknownInstaller(builderUpdate, this);
				} else {
					AppUpdate.getInstance().showUpdateDialog(this);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Picks the spinner position and visible rows from the flags, clamps the split fields, fills
	 * defaults for zero times, sets the button texts and attaches the spinner listener last.
	 */
	private void loadTimer(Boolean timerFlag, Integer timerRunMinutes, Integer timerRunSeconds, Integer timerStopMinutes, Integer timerStopSeconds,
	                       Boolean rtTimerFlag, Integer rtTimerRunHours, Integer rtTimerRunMinutes, Integer rtTimerStopHours, Integer rtTimerStopMinutes) {

		// The countdown flag is tested first, so if both flags are set the spinner shows position
		// 1.
		if (timerFlag) {
			timerSpinner.setSelection(1);
			timerMsg = 1;
			timer_label_line.setVisibility(View.VISIBLE);
			timer_value_line.setVisibility(View.VISIBLE);
			rttimer_label_line.setVisibility(View.GONE);
			rttimer_value_line.setVisibility(View.GONE);
			help_timer_choice.setVisibility(View.VISIBLE);
		} else {
			if (rtTimerFlag) {
				timerSpinner.setSelection(2);
				timerMsg = 2;
				timer_label_line.setVisibility(View.GONE);
				timer_value_line.setVisibility(View.GONE);
				rttimer_label_line.setVisibility(View.VISIBLE);
				rttimer_value_line.setVisibility(View.VISIBLE);
				help_timer_choice.setVisibility(View.VISIBLE);
			} else {
				timerSpinner.setSelection(0);
				timerMsg = 0;
				timer_label_line.setVisibility(View.GONE);
				timer_value_line.setVisibility(View.GONE);
				rttimer_label_line.setVisibility(View.GONE);
				rttimer_value_line.setVisibility(View.GONE);
				help_timer_choice.setVisibility(View.GONE);
			}
		}

		// Caps the first fields at 23 and the second at 59, the picker's ranges. The capped locals
		// feed only the zero checks below; the button texts are read back from deviceSettings.
		if (timerRunMinutes > 23) {
			timerRunMinutes = 23;
		}
		if (timerRunSeconds > 59) {
			timerRunSeconds = 59;
		}
		if (timerStopMinutes > 23) {
			timerStopMinutes = 23;
		}
		if (timerStopSeconds > 59) {
			timerStopSeconds = 59;
		}
		if (rtTimerRunHours > 23) {
			rtTimerRunHours = 23;
		}
		if (rtTimerRunMinutes > 59) {
			rtTimerRunMinutes = 59;
		}
		if (rtTimerStopHours > 23) {
			rtTimerStopHours = 23;
		}
		if (rtTimerStopMinutes > 59) {
			rtTimerStopMinutes = 59;
		}

		timer_on_value.setOnClickListener(runClickListener);
		timer_off_value.setOnClickListener(pauseClickListener);
		// A zero run or pause time is replaced by 90 in the settings; for example, 0 and 0 give
		// 90, which the button below then shows.
		if (timerRunMinutes == 0 && timerRunSeconds == 0) {
			deviceSettings.setTimerOnValue(90);
		}
		if (timerStopMinutes == 0 && timerStopSeconds == 0) {
			deviceSettings.setTimerOffValue(90);
		}
		// With the clock timer active, the shared values hold clock times, so the countdown
		// buttons show the 90 default instead.
		if (deviceSettings.isClockTimerFlag()) {
			counterdownRunningTime = 90;
			counterdownStopTime = 90;
		} else {
			counterdownRunningTime = deviceSettings.getTimerOnValue();
			counterdownStopTime = deviceSettings.getTimerOffValue();
		}
		timer_on_value.setText(output.outputString(counterdownRunningTime, Output.ValueType.TIME_SPAN, true, true));
		timer_off_value.setText(output.outputString(counterdownStopTime, Output.ValueType.TIME_SPAN, true, true));

		rttimer_on_value.setOnClickListener(rtRunClickListener);
		rttimer_off_value.setOnClickListener(rtPauseClickListener);
		// Zero clock times become 570 (9 and 30) and 990 (16 and 30). These writes run after the
		// countdown defaults: a stored 0 on-value is first set to 90, read into
		// counterdownRunningTime, then overwritten with 570.
		if (rtTimerRunHours == 0 && rtTimerRunMinutes == 0) {
			deviceSettings.setTimerOnValue(9 * 60 + 30);
		}
		if (rtTimerStopHours == 0 && rtTimerStopMinutes == 0) {
			deviceSettings.setTimerOffValue(16 * 60 + 30);
		}
		// With the countdown active, the clock buttons show the 570 and 990 defaults rather than
		// the countdown values.
		if (deviceSettings.isCountdownTimerFlag()) {
			realTimerRunningTime = 9 * 60 + 30;
			realTimerStopTime = 16 * 60 + 30;
		} else {
			realTimerRunningTime = deviceSettings.getTimerOnValue();
			realTimerStopTime = deviceSettings.getTimerOffValue();
		}
		// Shown as hours:minutes through Output.timeFormat; for example, 990 gives 16 and 30.
		rttimer_on_value.setText(Output.timeFormat.format(realTimerRunningTime / 60) + ":" + Output.timeFormat.format(realTimerRunningTime % 60));
		rttimer_off_value.setText(Output.timeFormat.format(realTimerStopTime / 60) + ":" + Output.timeFormat.format(realTimerStopTime % 60));

		timerSpinner.setOnItemSelectedListener(new TimerOnItemSelectedListener());
	}

	/**
	 * When either speed poti flag is set, the pump-off box is disabled and greyed, and
	 * roleConSpeedView blocks touches and shows the speed-sensor hint. Returning false leaves the
	 * touch event unconsumed.
	 */
	private void loadPumpOff(Boolean pumpOff) {

		if (deviceSettings.isSpeedPoti1Flag() || deviceSettings.isSpeedPoti2Flag()) {
			pump_off_checkbox.setEnabled(false);
			pump_off_checkbox.setTextColor(Color.GRAY);
			roleConSpeedView.setPreventTouch(true);
			roleConSpeedView.setOnTouchListener((v, event) -> {
				DialogHelper.showDialog(PumpOperationsPS2.this, getString(R.string.profile_speed_sensor), getString(R.string.profile_speed_sensor_hint3), false, true, null);
				return false;
			});
		} else {
			pump_off_checkbox.setEnabled(true);
			pump_off_checkbox.setTextColor(Color.BLACK);
			roleConSpeedView.setPreventTouch(false);
			roleConSpeedView.setOnTouchListener(null);
		}

		// On the first load no listener is attached yet, so this does not fire the handler; on
		// reloads from the receiver, the handler attached earlier does fire.
		pump_off_checkbox.setChecked(pumpOff);

		pump_off_checkbox.setOnCheckedChangeListener(pumpOffCheckedChangeListener);

	}

	/**
	 * The UART box follows the same poti rule as pump-off, but without the touch-blocking overlay.
	 */
	private void loadActivateUart(Boolean activateUart) {

		if (deviceSettings.isSpeedPoti1Flag() || deviceSettings.isSpeedPoti2Flag()) {
			activate_uart_checkbox.setEnabled(false);
			activate_uart_checkbox.setTextColor(Color.GRAY);
		} else {
			activate_uart_checkbox.setEnabled(true);
			activate_uart_checkbox.setTextColor(Color.BLACK);
		}

		activate_uart_checkbox.setChecked(activateUart);

		activate_uart_checkbox.setOnCheckedChangeListener(activateUartCheckedChangeListener);
	}

	private void loadSpeed(boolean speedLimitFlag, double speedLimitValue, boolean minSpeedCheckFlag, double minSpeedValue, double minSpeedWaitingTime) {

		if (deviceSettings.isSpeedPoti1Flag() || deviceSettings.isSpeedPoti2Flag()) {
			speed_settings_checkbox.setEnabled(false);
			speed_settings_checkbox.setTextColor(Color.GRAY);
		} else {
			speed_settings_checkbox.setEnabled(true);
			speed_settings_checkbox.setTextColor(Color.BLACK);
		}

		// The speed settings box is only ever set to checked here; when both limit flags are off,
		// it keeps whatever state it had.
		if (!speedLimitFlag && !minSpeedCheckFlag) {
			max_speed_layout.setVisibility(View.GONE);
			min_speed_layout.setVisibility(View.GONE);
		} else {
			speed_settings_checkbox.setChecked(true);
			max_speed_layout.setVisibility(View.VISIBLE);
			min_speed_layout.setVisibility(View.VISIBLE);
		}

		if (speedLimitFlag) {
			max_speed_checkbox.setChecked(true);
			max_speed_value_layout.setVisibility(View.VISIBLE);
		} else {
			max_speed_checkbox.setChecked(false);
			max_speed_value_layout.setVisibility(View.GONE);
		}

		if (minSpeedCheckFlag) {
			min_speed_checkbox.setChecked(true);
			min_speed_value_layout.setVisibility(View.VISIBLE);
			min_speed_waiting_valueLine.setVisibility(View.VISIBLE);
		} else {
			min_speed_checkbox.setChecked(false);
			min_speed_value_layout.setVisibility(View.GONE);
			min_speed_waiting_valueLine.setVisibility(View.GONE);
		}
		// The waiting time is truncated for display; for example, 2.7 shows as "2".
		min_speed_waiting_value.setText("" + (int) minSpeedWaitingTime);

		speed_settings_checkbox.setOnCheckedChangeListener(speedSettingsCheckedChangeListener);

		max_speed_checkbox.setOnCheckedChangeListener(maxSpeedCheckedChangeListener);

		min_speed_checkbox.setOnCheckedChangeListener(minSpeedOnCheckedChangeListener);

		min_speed_waiting_value.setOnFocusChangeListener(minSpeedWaitingTimeOnFocusChangeListener);

		// With a profile, the max field shows the limit clamped to [minSetSpeed, maxSpeed]; for
		// example, 3500 with max 3000 shows 3000. The min field is capped by the current limit,
		// then raised to minSetSpeed.
		if (pumpDatabase != null) {
			double minSetSpeed = pumpDatabase.getMinSetSpeed();
			double maxSpeed = pumpDatabase.getMaxSpeed();
			set_max_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
			set_min_speed_value.setOnFocusChangeListener(minSpeedValueOnFocusChangeListener);
			set_max_speed_value.setText(output.outputString(Math.max(Math.min((int) speedLimitValue, maxSpeed), minSetSpeed), Output.ValueType.ROTATIONAL_SPEED, true, false));
			set_min_speed_value.setText(output.outputString(Math.max(Math.min((int) minSpeedValue, (int) speedLimitValue), minSetSpeed), Output.ValueType.ROTATIONAL_SPEED, true, false));
		} else {
			// Without a profile, both fields are clamped to 1000–3300; for example, a stored
			// minimum of 800 shows 1000.
			set_max_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
			set_min_speed_value.setOnFocusChangeListener(minSpeedValueOnFocusChangeListener);
			set_max_speed_value.setText(output.outputString(Math.max(Math.min((int) speedLimitValue, 3300.0), 1000.0), Output.ValueType.ROTATIONAL_SPEED, true, false));
			set_min_speed_value.setText(output.outputString(Math.max(Math.min((int) minSpeedValue, 3300.0), 1000.0), Output.ValueType.ROTATIONAL_SPEED, true, false));
		}
	}

	private void loadCurrentLimit(boolean maxCurrentLimitFlag, double maxCurrentLimitValue) {

		if (maxCurrentLimitFlag) {
			current_limit_checkbox.setChecked(true);
			current_limit_value_layout.setVisibility(View.VISIBLE);
		} else {
			current_limit_checkbox.setChecked(false);
			current_limit_value_layout.setVisibility(View.GONE);
		}
		// Shown as the double's string form; for example, 5 appears as "5.0".
		set_current_limit_value.setText("" + maxCurrentLimitValue);

		current_limit_checkbox.setOnCheckedChangeListener(currentLimitOnCheckedChangeListener);

		set_current_limit_value.setOnFocusChangeListener(maxCurrentLimitValueOnFocusChangeListener);
	}

	/**
	 * The switch-off controls appear only when the profile's appended pump equals the PS2 ordinal
	 * and the DM software version parses to at least 1.61. For example, "1.7" passes and "1.6"
	 * does not; otherwise all four controls are hidden.
	 */
	private void loadCurrentLimitStop(boolean currentSwitchOffActive, double currentSwitchOffValue, boolean releaseCurrentSwitchOffLock, int currentSwitchOffToleranceTime) {
		if (pumpDatabase != null) {
			if (pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal() && Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.61) {
				if (currentSwitchOffActive) {
					currentLimitStopCb.setChecked(true);
					currentLimitLl.setVisibility(View.VISIBLE);
					overshootToleranceLl.setVisibility(View.VISIBLE);
					automaticPumpRestartCb.setVisibility(View.VISIBLE);
				} else {
					currentLimitStopCb.setChecked(false);
					currentLimitLl.setVisibility(View.GONE);
					overshootToleranceLl.setVisibility(View.GONE);
					automaticPumpRestartCb.setVisibility(View.GONE);
				}

				// A stored value of 0 is shown as the profile's current offset, but that value
				// only reaches the settings once the field loses focus.
				if (currentSwitchOffValue == 0) {
					currentLimitStopEt.setText("" + pumpDatabase.getCurrentOffset());
				} else {
					currentLimitStopEt.setText("" + currentSwitchOffValue);
				}

				overshootToleranceEt.setText("" + currentSwitchOffToleranceTime);

				automaticPumpRestartCb.setChecked(releaseCurrentSwitchOffLock);

				// These listeners are attached only in this branch, so hidden controls never write
				// settings.
				currentLimitStopCb.setOnCheckedChangeListener(currentLimitStopOnCheckedChangeListener);

				automaticPumpRestartCb.setOnCheckedChangeListener(automaticPumpRestartOnCheckedChangeListener);

				currentLimitStopEt.setOnFocusChangeListener(currentLimitStopOnFocusChangeListener);

				overshootToleranceEt.setOnFocusChangeListener(overshootToleranceOnFocusChangeListener);
			} else {
				currentLimitStopCb.setVisibility(View.GONE);
				currentLimitLl.setVisibility(View.GONE);
				overshootToleranceLl.setVisibility(View.GONE);
				automaticPumpRestartCb.setVisibility(View.GONE);
			}
		} else {
			currentLimitStopCb.setVisibility(View.GONE);
			currentLimitLl.setVisibility(View.GONE);
			overshootToleranceLl.setVisibility(View.GONE);
			automaticPumpRestartCb.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps ids 0–3 to a value and a dialog type, split into picker fields clamped to 0–23 and
	 * 0–59; for example, 90 opens as 1 and 30. Only the four timer click listeners call it.
	 */
	private void showFragmentDialog(int id) {
		TimerPickerDialogFragment fragment = null;
		if (id == 0) {
			fragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min((counterdownRunningTime / 60), 23), 0),
					Math.max(Math.min((counterdownRunningTime % 60), 59), 0), R.string.operation_run_time);
			typeDialog = RUN_TIME_DIALOG;
		}
		if (id == 1) {
			fragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min((counterdownStopTime / 60), 23), 0),
					Math.max(Math.min((counterdownStopTime % 60), 59), 0), R.string.operation_pause_time);
			typeDialog = PAUSE_TIME_DIALOG;
		}
		if (id == 2) {
			fragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min((realTimerRunningTime / 60), 23), 0),
					Math.max(Math.min((realTimerRunningTime % 60), 59), 0), R.string.operation_rttimer_start);
			typeDialog = REALTIME_RUN_TIME_DIALOG;
		}
		if (id == 3) {
			fragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min((realTimerStopTime / 60), 23), 0),
					Math.max(Math.min((realTimerStopTime % 60), 59), 0), R.string.operation_rttimer_stop);
			typeDialog = REALTIME_PAUSE_TIME_DIALOG;
		}
		// typeDialog is already set when the fragment shows, so onTimeSet knows which value the
		// result belongs to.
		fragment.setListener(this);
		fragment.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
		if (typeDialog == RUN_TIME_DIALOG) {
			if (extras.getBoolean("onlineStatus")) {
				// the minimum running time depends on the protocol version
				if (deviceSettings.getProtocolVersion() == 2) {
					// For example, on protocol 2 a pick of 0 and 0 is raised to 0 and 1 and stored
					// as 1; on other protocols the minimum is 3. setCurrentMinute also moves the
					// picker to the raised value.
					if (hourOfDay == 0 && minute < 1) {
						minute = 1;
						timePicker.setCurrentMinute(minute);
					}
				} else {
					if (hourOfDay == 0 && minute < 3) {
						minute = 3;
						timePicker.setCurrentMinute(minute);
					}
				}
				// Packs the fields the same way loadTimer splits them; for example, 1 and 30 give
				// 90.
				int timerOnValue = hourOfDay * 60 + minute;
				deviceSettings.setTimerOnValue(timerOnValue);
				counterdownRunningTime = timerOnValue;
				timer_on_value.setText(output.outputString(timerOnValue, Output.ValueType.TIME_SPAN, true, true));
			} else {
				// Passing false as the clock flag means the spinner goes to position 0 unless the
				// countdown flag is set.
				loadTimer(deviceSettings.isCountdownTimerFlag(), deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60,
						false, deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60); // no online connection
			}
		}
		if (typeDialog == PAUSE_TIME_DIALOG) {
			if (extras.getBoolean("onlineStatus")) {
				if (deviceSettings.getProtocolVersion() == 2) {
					if (hourOfDay == 0 && minute < 1) {
						minute = 1;
						timePicker.setCurrentMinute(minute);
					}
				} else {
					// The pause time uses the same protocol-dependent minimum as the run time.
					if (hourOfDay == 0 && minute < 3) {
						minute = 3;
						timePicker.setCurrentMinute(minute);
					}

				}
				int timerOffValue = hourOfDay * 60 + minute;
				deviceSettings.setTimerOffValue(timerOffValue);
				counterdownStopTime = timerOffValue;
				timer_off_value.setText(output.outputString(timerOffValue, Output.ValueType.TIME_SPAN, true, true));
			} else {
				loadTimer(deviceSettings.isCountdownTimerFlag(), deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60,
						false, deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60); // no online connection
			}
		}

		if (typeDialog == REALTIME_RUN_TIME_DIALOG) {
			if (extras.getBoolean("onlineStatus")) {
				// Clock times have no minimum; for example, 16 and 30 are stored as 990.
				deviceSettings.setTimerOnValue(hourOfDay * 60 + minute);
				realTimerRunningTime = hourOfDay * 60 + minute;
				rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
			} else {
				// Passing false as the countdown flag lets the clock flag alone choose between
				// positions 2 and 0.
				loadTimer(false, deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60,
						deviceSettings.isClockTimerFlag(), deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60); // no online connection
			}
		}

		if (typeDialog == REALTIME_PAUSE_TIME_DIALOG) {
			if (extras.getBoolean("onlineStatus")) {
				deviceSettings.setTimerOffValue(hourOfDay * 60 + minute);
				realTimerStopTime = hourOfDay * 60 + minute;
				rttimer_off_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
			} else {
				loadTimer(false, deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60,
						deviceSettings.isClockTimerFlag(), deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60); // no online connection
			}
		}
	}

	private final View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A pump number of 0 gets a default per device class: 2 gives 1, 3 gives 500, and 4
			// gives 5000 with controller type 0. Other classes keep 0.
			if (deviceSettings.getPumpNo() == 0) {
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
					default:
						break;
				}
			}
			saveSystem();
		}
	};

	private final View.OnClickListener cancelOnClickListener = view -> cancelSystem();

	/**
	 * Each timer button opens the picker with the id matching its dialog-type constant.
	 */
	private final View.OnClickListener runClickListener = view -> showFragmentDialog(0);

	private final View.OnClickListener pauseClickListener = view -> showFragmentDialog(1);

	private final View.OnClickListener rtRunClickListener = view -> showFragmentDialog(2);

	private final View.OnClickListener rtPauseClickListener = view -> showFragmentDialog(3);

	/**
	 * Pump-off, UART and speed settings exclude each other, and checking one unchecks the others.
	 * An unchecking only fires their listeners if they were checked, so clearing speed settings
	 * cascades to the max/min boxes and their flags.
	 */
	CompoundButton.OnCheckedChangeListener pumpOffCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setPumpOffFlag(isChecked);
			if (isChecked) {
				speed_settings_checkbox.setChecked(false);
				activate_uart_checkbox.setChecked(false);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener activateUartCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setActivateUartFlag(isChecked);
			if (isChecked) {
				pump_off_checkbox.setChecked(false);
				speed_settings_checkbox.setChecked(false);
			}
		}
	};

	/**
	 * Writes no flag itself; unchecking clears the max and min boxes, whose listeners clear the
	 * real flags.
	 */
	CompoundButton.OnCheckedChangeListener speedSettingsCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				pump_off_checkbox.setChecked(false);
				activate_uart_checkbox.setChecked(false);
				max_speed_layout.setVisibility(View.VISIBLE);
				min_speed_layout.setVisibility(View.VISIBLE);
			} else {
				max_speed_layout.setVisibility(View.GONE);
				min_speed_layout.setVisibility(View.GONE);
				max_speed_checkbox.setChecked(false);
				min_speed_checkbox.setChecked(false);
			}
		}
	};

	/**
	 * Checking also clears pump-off and focuses the value field. Unchecking resets the limit to
	 * the profile's max speed, or 3300 without a profile.
	 */
	CompoundButton.OnCheckedChangeListener maxSpeedCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setSpeedLimitFlag(isChecked);
			if (isChecked) {
				pump_off_checkbox.setChecked(false);
				max_speed_value_layout.setVisibility(View.VISIBLE);
				set_max_speed_value.requestFocus();
			} else {
				max_speed_value_layout.setVisibility(View.GONE);
				// use the max speed of the pump profile if one is available
				if (pumpDatabase != null) {
					deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
				} else {
					deviceSettings.setSpeedLimitValue(3300);
				}
			}
		}
	};

	/**
	 * Checking clears pump-off and shows both the value and waiting-time rows; unchecking only
	 * hides them.
	 */
	CompoundButton.OnCheckedChangeListener minSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setMinSpeedCheckFlag(isChecked);
			if (isChecked) {
				pump_off_checkbox.setChecked(false);
				min_speed_value_layout.setVisibility(View.VISIBLE);
				min_speed_waiting_valueLine.setVisibility(View.VISIBLE);
				set_min_speed_value.requestFocus();
			} else {
				min_speed_value_layout.setVisibility(View.GONE);
				min_speed_waiting_valueLine.setVisibility(View.GONE);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener currentLimitOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				deviceSettings.setCurrentLimitFlag(true);
				current_limit_value_layout.setVisibility(View.VISIBLE);
				set_current_limit_value.requestFocus();
			} else {
				deviceSettings.setCurrentLimitFlag(false);
				current_limit_value_layout.setVisibility(View.GONE);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener currentLimitStopOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				deviceSettings.setCurrentSwitchOffActive(true);
				currentLimitLl.setVisibility(View.VISIBLE);
				overshootToleranceLl.setVisibility(View.VISIBLE);
				automaticPumpRestartCb.setVisibility(View.VISIBLE);
			} else {
				deviceSettings.setCurrentSwitchOffActive(false);
				currentLimitLl.setVisibility(View.GONE);
				overshootToleranceLl.setVisibility(View.GONE);
				automaticPumpRestartCb.setVisibility(View.GONE);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener automaticPumpRestartOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setReleaseCurrentSwitchOffLockFlag(isChecked);
		}
	};

	/**
	 * Runs on both gaining and losing focus, since hasFocus is not checked. The text is parsed as
	 * an int, clamped and written back, and the stored limit is parsed from that new text.
	 */
	View.OnFocusChangeListener speedOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (pumpDatabase != null) {
				double minSetSpeed = pumpDatabase.getMinSetSpeed();
				double maxSpeed = pumpDatabase.getMaxSpeed();
				try {
					double localMinSpeed = minSetSpeed;
					// The lower bound rises by 200 while the min check is on. For example, with
					// minSetSpeed 900 and maxSpeed 3000, entering 1000 gives 1100, and a stored
					// minimum of 1000 is then lowered to 900.
					if (deviceSettings.isMinSpeedCheckFlag()) {
						localMinSpeed += 200;
					}
					set_max_speed_value.setText(output.outputString(Math.max(Math.min(Integer.parseInt(set_max_speed_value.getText().toString()), maxSpeed), localMinSpeed), Output.ValueType.ROTATIONAL_SPEED, true, false));
					deviceSettings.setSpeedLimitValue(Double.parseDouble(set_max_speed_value.getText().toString()));
					if (deviceSettings.getMinSpeedValue() > deviceSettings.getSpeedLimitValue() - 200) {
						set_min_speed_value.setText(output.outputString(deviceSettings.getSpeedLimitValue() - 200, Output.ValueType.ROTATIONAL_SPEED, true, false));
						deviceSettings.setMinSpeedValue(deviceSettings.getSpeedLimitValue() - 200);
					}
				} catch (Exception e) {
					// Non-integer or empty text makes parseInt throw; the field is restored from
					// the stored limit, clamped to the profile range.
					double localSpeedLimitValue = deviceSettings.getSpeedLimitValue();
					set_max_speed_value.setText(output.outputString(Math.max(Math.min(localSpeedLimitValue, maxSpeed), minSetSpeed), Output.ValueType.ROTATIONAL_SPEED, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			} else {
				//No Pump Selected
				try {
					set_max_speed_value.setText(output.outputString(Math.max(Math.min(Integer.parseInt(set_max_speed_value.getText().toString()), 3300.0), 1000.0), Output.ValueType.ROTATIONAL_SPEED, true, false));
					deviceSettings.setSpeedLimitValue(Double.parseDouble(set_max_speed_value.getText().toString()));
				} catch (Exception e) {
					double localSpeedLimitValue = deviceSettings.getSpeedLimitValue();
					set_max_speed_value.setText(output.outputString(Math.max(Math.min(localSpeedLimitValue, 3300.0), 1000.0), Output.ValueType.ROTATIONAL_SPEED, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	View.OnFocusChangeListener minSpeedValueOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (pumpDatabase != null) {
				double minSetSpeed = pumpDatabase.getMinSetSpeed();
				double maxSpeed = pumpDatabase.getMaxSpeed();

				// With the speed limit on, the upper bound is limit − 200; for example, limit 3000
				// caps an entry of 2900 at 2800.
				if (deviceSettings.isSpeedLimitFlag()) {
					maxSpeed = deviceSettings.getSpeedLimitValue() - 200;
				}
				try {
					set_min_speed_value.setText(output.outputString(Math.max(Math.min(Integer.parseInt(set_min_speed_value.getText().toString()), maxSpeed), minSetSpeed), Output.ValueType.ROTATIONAL_SPEED, true, false));
					deviceSettings.setMinSpeedValue(Double.parseDouble(set_min_speed_value.getText().toString()));
					// Applies only when minSetSpeed exceeds limit − 200. For example, with limit
					// 1000 and minSetSpeed 900 the clamp gives 900, so the limit is raised to
					// 1100.
					if (deviceSettings.isSpeedLimitFlag()) {
						if (deviceSettings.getMinSpeedValue() > deviceSettings.getSpeedLimitValue() - 200) {
							set_max_speed_value.setText(output.outputString(deviceSettings.getMinSpeedValue() + 200, Output.ValueType.ROTATIONAL_SPEED, true, false));
							deviceSettings.setSpeedLimitValue(deviceSettings.getMinSpeedValue() + 200);
						}
					}
				} catch (Exception e) {
					// Unparsable text restores the stored minimum within the same bounds.
					double localMinSpeedValue = deviceSettings.getMinSpeedValue();
					set_min_speed_value.setText(output.outputString(Math.max(Math.min(localMinSpeedValue, maxSpeed), minSetSpeed), Output.ValueType.ROTATIONAL_SPEED, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			} else {
				//No Pump Selected
				try {
					set_min_speed_value.setText(output.outputString(Math.max(Math.min(Integer.parseInt(set_min_speed_value.getText().toString()), 3300.0), 1000.0), Output.ValueType.ROTATIONAL_SPEED, true, false));
					deviceSettings.setMinSpeedValue(Double.parseDouble(set_min_speed_value.getText().toString()));
				} catch (Exception e) {
					double localMinSpeedValue = deviceSettings.getMinSpeedValue();
					set_min_speed_value.setText(output.outputString(Math.max(Math.min(localMinSpeedValue, 3300.0), 1000.0), Output.ValueType.ROTATIONAL_SPEED, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	View.OnFocusChangeListener minSpeedWaitingTimeOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			try {
				min_speed_waiting_value.setText("" + Math.max(Math.min(Integer.parseInt(min_speed_waiting_value.getText().toString()), 255), 1));
				deviceSettings.setMinSpeedWaitingTime(Double.parseDouble(min_speed_waiting_value.getText().toString()));
			} catch (Exception e) {
				min_speed_waiting_value.setText("" + 2);
				deviceSettings.setMinSpeedWaitingTime(2);
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};

	View.OnFocusChangeListener maxCurrentLimitValueOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			try {
				set_current_limit_value.setText("" + Math.max(Math.min(Double.parseDouble(set_current_limit_value.getText().toString()), 25.5), 0.0));
				deviceSettings.setCurrentLimitValue(Double.parseDouble(set_current_limit_value.getText().toString()));
			} catch (Exception e) {
				set_current_limit_value.setText("" + 0);
				deviceSettings.setCurrentLimitValue(0);
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};


	View.OnFocusChangeListener currentLimitStopOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			try {
				currentLimitStopEt.setText("" + Math.max(Math.min(Double.parseDouble(currentLimitStopEt.getText().toString()), 25.5), 0.1));
				deviceSettings.setCurrentSwitchOffValue(Double.parseDouble(currentLimitStopEt.getText().toString()));
			} catch (Exception e) {
				currentLimitStopEt.setText("" + 0.1);
				deviceSettings.setCurrentSwitchOffValue(0.1);
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};

	View.OnFocusChangeListener overshootToleranceOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			try {
				overshootToleranceEt.setText("" + Math.max(Math.min(Integer.parseInt(overshootToleranceEt.getText().toString()), 255), 0));
				deviceSettings.setCurrentSwitchOffToleranceTime(Integer.parseInt(overshootToleranceEt.getText().toString()));
			} catch (Exception e) {
				overshootToleranceEt.setText("" + 0);
				deviceSettings.setCurrentSwitchOffToleranceTime(0);
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};

	/**
	 * Keeps the timer flags, visible rows and timerMsg in step with the spinner position; it is
	 * attached at the end of loadTimer.
	 */
	public class TimerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public TimerOnItemSelectedListener() {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent,
		                           View view, int pos, long id) {

			switch (pos) {
				case 0:
					timer_label_line.setVisibility(View.GONE);
					timer_value_line.setVisibility(View.GONE);
					rttimer_label_line.setVisibility(View.GONE);
					rttimer_value_line.setVisibility(View.GONE);
					deviceSettings.setCountdownTimerFlag(false);
					deviceSettings.setClockTimerFlag(false);
					timerMsg = 0;
					help_timer_choice.setVisibility(View.VISIBLE);
					break;
				// Refreshes the countdown buttons from the raw stored values, without loadTimer's
				// defaults, because the shared values may still hold clock times.
				case 1:
					timer_label_line.setVisibility(View.VISIBLE);
					timer_value_line.setVisibility(View.VISIBLE);
					rttimer_label_line.setVisibility(View.GONE);
					rttimer_value_line.setVisibility(View.GONE);
					deviceSettings.setCountdownTimerFlag(true);
					deviceSettings.setClockTimerFlag(false);
					timerMsg = 1;
					help_timer_choice.setVisibility(View.VISIBLE);
					timer_on_value.setText(output.outputString(deviceSettings.getTimerOnValue(), Output.ValueType.TIME_SPAN, true, true));
					timer_off_value.setText(output.outputString(deviceSettings.getTimerOffValue(), Output.ValueType.TIME_SPAN, true, true));
					break;
				// Refreshes the clock buttons as hours:minutes from the same shared values.
				case 2:
					timer_label_line.setVisibility(View.GONE);
					timer_value_line.setVisibility(View.GONE);
					rttimer_label_line.setVisibility(View.VISIBLE);
					rttimer_value_line.setVisibility(View.VISIBLE);
					deviceSettings.setCountdownTimerFlag(false);
					deviceSettings.setClockTimerFlag(true);
					timerMsg = 2;
					help_timer_choice.setVisibility(View.VISIBLE);
					rttimer_on_value.setText(Output.timeFormat.format((deviceSettings.getTimerOnValue() / 60)) + ":" +
							Output.timeFormat.format(deviceSettings.getTimerOnValue() % 60));
					rttimer_off_value.setText(Output.timeFormat.format((deviceSettings.getTimerOffValue() / 60)) + ":" +
							Output.timeFormat.format(deviceSettings.getTimerOffValue() % 60));
					break;
				default:
					timer_label_line.setVisibility(View.GONE);
					timer_value_line.setVisibility(View.GONE);
					rttimer_label_line.setVisibility(View.GONE);
					rttimer_value_line.setVisibility(View.GONE);
					deviceSettings.setCountdownTimerFlag(false);
					deviceSettings.setClockTimerFlag(false);
					timerMsg = 0;
					help_timer_choice.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			timer_label_line.setVisibility(View.GONE);
			timer_value_line.setVisibility(View.GONE);
			rttimer_label_line.setVisibility(View.GONE);
			rttimer_value_line.setVisibility(View.GONE);
			deviceSettings.setCountdownTimerFlag(false);
			deviceSettings.setClockTimerFlag(false);
		}
	}

	/**
	 * Moves focus first so the focused field's listener commits its value before the result is
	 * built. It then resets the switch-off trigger and version counter and returns the extras.
	 */
	private void saveSystem() {
		dummytext.requestFocus();
		deviceSettings.setCurrentSwitchOffResetTrigger(false);
		deviceSettings.setInternalAppVersionCounter(1);
		try {
			// onDestroy unregisters again afterwards; Android throws IllegalArgumentException for
			// a receiver that is not registered, which is why each call is wrapped.
			if (connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
		Intent data = new Intent();
		data.putExtras(extras);
		setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), data);
		finish();
	}

	private void cancelSystem() {
		// Builds a DeviceSettings from the bundle copied in onCreate. No setResult is called, so
		// the caller receives the default RESULT_CANCELED.
		new DeviceSettings(originalDeviceSettings);
		try {
			if (connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
		finish();
	}
	
	/**
	 * Public View-taking help handlers; each passes its help id as a literal, and only the timer
	 * one forwards timerMsg.
	 */
	public void OnTimerHelpClick(View view) {
		showhelp(0, view.getId(), timerMsg);
	}

	public void OnPumpOffHelpClick(View view) {
		showhelp(1, view.getId(), 0);
	}

	public void OnActivateUartHelpClick(View view) {
		showhelp(6, view.getId(), 0);
	}

	public void OnSpeedHelpClick(View view) {
		showhelp(2, view.getId(), 0);
	}

	public void OnMaxSpeedHelpClick(View view) {
		showhelp(3, view.getId(), 0);
	}

	public void OnMinSpeedHelpClick(View view) {
		showhelp(4, view.getId(), 0);
	}

	public void OnCurrentLimitHelpClick(View view) {
		showhelp(5, view.getId(), 0);
	}

	/**
	 * The timerMsg parameter shadows the field. Timer help only gets a title and message when the
	 * click came from help_timer_choice, and the current-limit message only from
	 * help_current_limit_choice.
	 */
	private void showhelp(int helpid, int clickid, int timerMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (helpid) {
			case (HELPTIMERID):
				if (clickid == R.id.help_timer_choice) {
					switch (timerMsg) {
						case 1:
							builder.setTitle(getString(R.string.operation_timer_choice1));
							builder.setMessage(R.string.help_timer_msg1);
							break;
						case 2:
							builder.setTitle(getString(R.string.operation_timer_choice2));
							builder.setMessage(R.string.help_timer_msg2);
							break;
						default:
							builder.setTitle(getString(R.string.operation_timer_choice0));
							builder.setMessage(R.string.help_timer_msg0);
							break;
					}
				}
				break;
			case (HELPPUMPOFFID):
				builder.setTitle(R.string.help_speed_pump_off_title);
				builder.setMessage(R.string.help_speed_msg2);
				break;
			case (HELPACTIVATEUARTID):
				builder.setTitle(R.string.operation_hr_test_1);
				builder.setMessage(R.string.operation_hr_test_2);
				break;
			case (HELPSPEEDID):
				builder.setTitle(R.string.help_speed_title);
				builder.setMessage(R.string.operation_speed_limit_hint);
				break;
			case (HELPMAXSPEEDID):
				builder.setTitle(R.string.help_speed_title);
				builder.setMessage(R.string.help_speed_msg1);
				break;
			case (HELPMINSPEEDID):
				builder.setTitle(R.string.help_speed_title);
				builder.setMessage(R.string.operation_speed_min_limit_hint);
				break;
			case (HELPCURRENTID):
				builder.setTitle(R.string.operation_current_limit);
				if (clickid == R.id.help_current_limit_choice) {
					builder.setMessage(R.string.operation_current_limit_hint);
				}
				break;
			default:
				builder.setTitle(R.string.settings_hint18);
				builder.setMessage(R.string.settings_hint18);
				break;
		}
		builder.setCancelable(true);
		// The OK button has an empty handler; the dialog's default button behaviour dismisses it.
		builder.setPositiveButton(R.string.button_ok, (dialog, id) -> {
		});
		AlertDialog alert = builder.create();
		DialogHelper.showDialogWithCheck(this, alert);
	}

	/**
	 * Going offline resets extras to the starting copy and reloads the controls from
	 * deviceSettings. Because extras then points at that copy, setOnlineStatus writes into it too,
	 * and missing extras are only logged.
	 */
	private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				boolean onlineStatus = Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus");
				if (!onlineStatus) {
					extras = originalExtras;
					loadControls();
				}
				setOnlineStatus(intent.getExtras().getBoolean("onlineStatus"));
			} catch (NullPointerException e) {
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};

	@Override
	public void onBackPressed() {
		cancelSystem();
	}

	@Override
	protected void onDestroy() {
		try {
			if (connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
		super.onDestroy();
	}

}
