/*
 * Shows a screen for editing a pump's timer and speed-limit options and writes each change
 * straight into the shared DeviceSettings instance. onCreate snapshots the incoming extras and the
 * settings bundle, fills the two spinners, and then loadControls/loadTimer/loadSpeed set the
 * widgets from the current settings. Spinner listeners, time-picker callbacks and a focus listener
 * on the speed field change the settings as the user edits. Save returns the extras with a
 * CHANGE_SETTINGS result. Cancel, back, and an offline broadcast rebuild the settings from the
 * snapshot. Editing is gated on an "onlineStatus" flag kept in extras.
 */
package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.base.utils.TimerPickerDialogFragment;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.List;

public class PumpOperations extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
	private static final String TAG = PumpOperations.class.getSimpleName();

	/**
	 * Shared settings object that every listener reads and changes in place; it is re-fetched
	 * after an offline broadcast restores the snapshot.
	 */
	private DeviceSettings deviceSettings;
	/**
	 * Copy of the settings bundle taken in onCreate before any edit; cancelSystem and the offline
	 * receiver rebuild DeviceSettings from it.
	 */
	Bundle originalDeviceSettings = new Bundle();
	private Bundle extras;
	/**
	 * Copy of the launch extras; the offline receiver swaps it back in as extras.
	 */
	Bundle originalExtras = new Bundle();

	private Spinner timerSpinner;
	private LinearLayout timer_label_line;
	private LinearLayout timer_value_line;
	private LinearLayout rttimer_value_line;
	private LinearLayout rttimer_label_line;
	private Button timer_on_value;
	private Button timer_off_value;
	private Button rt_timer_on_value;
	private Button rt_timer_off_value;
	private ImageView help_timer_choice;

	private Spinner speedSpinner;
	private LinearLayout speed_label_line;
	private LinearLayout speed_value_line;
	private EditText speed_value;
	private TextView speed_unit;
	private ImageView help_speed_choice;

	private Button saveButton;

	/**
	 * Hidden focus target: saveSystem moves focus here so the speed field loses focus and its
	 * listener clamps and stores the typed value first.
	 */
	private EditText dummytext;
	private PumpDatabase pumpDatabase;

	private final static int RUN_TIME_DIALOG = 0;
	private final static int PAUSE_TIME_DIALOG = 1;

	private final static int REALTIME_RUN_TIME_DIALOG = 2;
	private final static int REALTIME_PAUSE_TIME_DIALOG = 3;
	/**
	 * The four times below are the values shown on the timer buttons, each stored as
	 * first*60+second (for example 90 is 1 and 30); showFragmentDialog splits them to seed the
	 * picker.
	 */
	private int counterdownRunningTime;
	private int counterdownStopTime;
	private int realTimerRunningTime;
	private int realTimerStopTime;
	/**
	 * Index of the chosen timer mode (0 off, 1 countdown, 2 realtime), kept in step with
	 * timerSpinner and passed to showhelp to pick the help text.
	 */
	private int timerMsg = 0;

	/**
	 * Records which of the four picker dialogs is open, so onTimeSet knows which value the picked
	 * time belongs to.
	 */
	private int typeDialog;

	private Output output;

	/**
	 * Index of the chosen speed mode (0 off, 1 speed limit, 2 pump off), kept in step with
	 * speedSpinner for the help dialog.
	 */
	private int speedMsg = 0;

	private final static int HELPTIMERID = 0;
	private final static int HELPSPEEDID = 1;


	/*** Clamps the entered speed limit to the allowed range when the focus changes */
	View.OnFocusChangeListener speedOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Three sets of limits: PSK2/PSK2A profiles use Hz from 30 up to getMaxSpeedHz, other
			// profiles use rpm from getMinSetSpeed to getMaxSpeed, and with no profile the range
			// is fixed at 1000 to 3300.
			if (pumpDatabase != null) {
				if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
					double upperLimit = pumpDatabase.getMaxSpeedHz();
					// For example, with a max of 50 Hz an entry of 70 becomes min(70,50)=50, and
					// an entry of 10 becomes max(10,30)=30.
					double lowerLimit = 30;
					try {
						double sp = Double.parseDouble(speed_value.getText().toString());
						sp = Math.max(Math.min(sp, upperLimit), lowerLimit);

						speed_value.setText(output.outputString(sp, Output.ValueType.PSK2_SPEED, true, false));
						// The formatted text is parsed back, so the stored limit matches what the
						// field shows; if parsing either string throws, the catch redisplays the
						// stored limit clamped to the same range and leaves the setting as it was.
						deviceSettings.setSpeedLimitValue(Double.parseDouble(speed_value.getText().toString()));
					} catch (Exception e) {
						double speed = deviceSettings.getSpeedLimitValue();
						speed = Math.max(Math.min(speed, upperLimit), lowerLimit);

						speed_value.setText(output.outputString(speed, Output.ValueType.PSK2_SPEED, true, false));
						Log.e(TAG, "Exception: " + e.getMessage(), e);
					}
				} else {
					double upperLimit = pumpDatabase.getMaxSpeed();
					double lowerLimit = pumpDatabase.getMinSetSpeed();

					try {
						// Integer.parseInt rejects decimals, so "1500.5" goes to the catch and the
						// field shows the clamped stored value instead.
						double sp = Integer.parseInt(speed_value.getText().toString());
						sp = Math.max(Math.min(sp, upperLimit), lowerLimit);
						speed_value.setText(output.outputString(sp, Output.ValueType.ROTATIONAL_SPEED, true, false));

						deviceSettings.setSpeedLimitValue(Double.parseDouble(speed_value.getText().toString()));
					} catch (Exception e) {
						double speed = deviceSettings.getSpeedLimitValue();
						speed = Math.max(Math.min(speed, upperLimit), lowerLimit);

						speed_value.setText(output.outputString(speed, Output.ValueType.ROTATIONAL_SPEED, true, false));
						Log.e(TAG, "Exception: " + e.getMessage(), e);
					}
				}
			} else {
				// No profile is known, so a fixed rpm range applies: 5000 shows as 3300 and 500
				// shows as 1000.
				double upperLimit = 3300;
				double lowerLimit = 1000;

				try {
					double sp = Integer.parseInt(speed_value.getText().toString());
					sp = Math.max(Math.min(sp, upperLimit), lowerLimit);
					speed_value.setText(output.outputString(sp, Output.ValueType.ROTATIONAL_SPEED, true, false));

					deviceSettings.setSpeedLimitValue(Double.parseDouble(speed_value.getText().toString()));
				} catch (Exception e) {
					double speed = deviceSettings.getSpeedLimitValue();
					speed = Math.max(Math.min(speed, upperLimit), lowerLimit);

					speed_value.setText(output.outputString(speed, Output.ValueType.ROTATIONAL_SPEED, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};


	/**
	 * Before saving, a pump number of 0 is replaced by a default for device class 4, 3 or 2 (5000
	 * plus controller type 0, 500, or 1); other classes keep 0.
	 */
	private View.OnClickListener SaveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (deviceSettings.getPumpNo() == 0) {
				switch (deviceSettings.getDeviceClass()) {
					case 4:
						deviceSettings.setPumpNo(5000);
						deviceSettings.setControllerType(0);
						break;
					case 3:
						deviceSettings.setPumpNo(500);
						break;
					case 2:
						deviceSettings.setPumpNo(1);
						break;
				}
			}
			saveSystem();
		}
	};

	private View.OnClickListener CancelOnClickListener = v -> cancelSystem();

	private View.OnClickListener RunClickListener = v -> showFragmentDialog(RUN_TIME_DIALOG);

	private View.OnClickListener PauseClickListener = v -> showFragmentDialog(PAUSE_TIME_DIALOG);

	private View.OnClickListener rtRunClickListener = v -> showFragmentDialog(REALTIME_RUN_TIME_DIALOG);

	private View.OnClickListener rtPauseClickListener = v -> showFragmentDialog(REALTIME_PAUSE_TIME_DIALOG);


	/**
	 * The order matters: snapshots come first, so later edits can be undone; the views must be
	 * bound before setOnlineStatus, loadLists and loadControls use them; and the spinners get
	 * their adapters before loadControls selects positions.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pump_operations);

		extras = getIntent().getExtras();
		if (extras == null) {
			BaseUtils.restartAppWhenDataIsNull(this);
		}
		// putAll copies the entries, so later puts into extras by setOnlineStatus do not change
		// this snapshot.
		originalExtras.putAll(extras);
		deviceSettings = DeviceSettings.getInstance();
		if (deviceSettings == null) {
			BaseUtils.restartAppWhenDataIsNull(this);
		}
		if (deviceSettings.getDeviceSettingBundle() == null) {
			BaseUtils.restartAppWhenDataIsNull(this);
		}
		originalDeviceSettings = new Bundle();
		// Taken here, before any listener runs, so the bundle holds the settings exactly as the
		// screen received them.
		originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

		// Connection changes arrive as "onlineStatus" broadcasts. The receiver is unregistered in
		// saveSystem, cancelSystem and onDestroy.
		IntentFilter statuschange = new IntentFilter();
		statuschange.addAction("onlineStatus");
		ContextCompat.registerReceiver(this, connectStateReceiver, statuschange, ContextCompat.RECEIVER_NOT_EXPORTED);

		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
		boolean settingsUseUsUnits = sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false);
		// Formats speeds and time spans in US or metric units, depending on the stored preference.
		output = new Output(settingsUseUsUnits, true);

		// Set the Activity title
		TextView mainTitle = (TextView) findViewById(R.id.title_tv);
		TextView pumpTitle = (TextView) findViewById(R.id.title_add_tv);
		mainTitle.setText(deviceSettings.getPumpName());
		// The profile for the pump number decides the subtitle and, through loadSpeed and the
		// focus listener, the speed unit and limits; null means no profile, which triggers the
		// fixed fallbacks.
		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
		if (pumpDatabase != null) {
			pumpTitle.setText(
					pumpDatabase.getPumpController()
							+ " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
		} else {
			pumpTitle.setText("");
		}
		timerSpinner = (Spinner) findViewById(R.id.timerspinnerid);
		timer_label_line = (LinearLayout) findViewById(R.id.timer_label_line_layout);
		timer_value_line = (LinearLayout) findViewById(R.id.timer_value_line_layout);
		rttimer_label_line = (LinearLayout) findViewById(R.id.rttimer_labelline_layout);
		rttimer_value_line = (LinearLayout) findViewById(R.id.rttimer_valueline_layout);
		timer_on_value = (Button) findViewById(R.id.timer_on_value);

		BaseUtils.enableButton(this, timer_on_value);
		timer_off_value = (Button) findViewById(R.id.timer_off_value);
		BaseUtils.enableButton(this, timer_off_value);
		rt_timer_on_value = (Button) findViewById(R.id.rttimer_on_value);
		BaseUtils.enableButton(this, rt_timer_on_value);
		rt_timer_off_value = (Button) findViewById(R.id.rttimer_off_value);
		BaseUtils.enableButton(this, rt_timer_off_value);
		help_timer_choice = (ImageView) findViewById(R.id.help_timer_choice);

		speedSpinner = (Spinner) findViewById(R.id.speedspinnerid);
		speed_label_line = (LinearLayout) findViewById(R.id.speed_label_line);
		speed_value_line = (LinearLayout) findViewById(R.id.speed_value_line);
		speed_value = (EditText) findViewById(R.id.speed_value);
		speed_unit = (TextView) findViewById(R.id.speed_unit);
		help_speed_choice = (ImageView) findViewById(R.id.help_speed_choice);

		dummytext = (EditText) findViewById(R.id.dummytext);

		saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(SaveClickListener);
		BaseUtils.enableButton(this, saveButton);

		Button bt1 = (Button) findViewById(R.id.cancel_button);
		bt1.setOnClickListener(CancelOnClickListener);
		BaseUtils.enableButton(this, bt1);

		// Enables or disables Save from the launch flag and writes the flag back into extras,
		// where onTimeSet reads it later.
		setOnlineStatus(extras.getBoolean("onlineStatus"));

		// Reads the profile again just before loadControls, which uses it for the speed unit and
		// limits.
		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

		loadLists();
		loadControls();
	}


	/***
	 * Populate the spinners with correct information
	 */
	private void loadLists() {
		List<String> tlist = new ArrayList<String>();
		tlist.add(getString(R.string.operation_timer_choice0)); // Off
		tlist.add(getString(R.string.operation_timer_choice1)); // Countdown timer
		tlist.add(getString(R.string.operation_timer_choice2)); // Realtime timer

		ArrayAdapter<String> tdataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, tlist);
		tdataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		timerSpinner.setAdapter(tdataAdapter);

		List<String> slist = new ArrayList<String>();
		slist.add(getString(R.string.operation_speed_choice0)); // Off
		slist.add(getString(R.string.operation_speed_choice1)); // Speed limit
		slist.add(getString(R.string.operation_speed_choice2)); // Pump off

		ArrayAdapter<String> sdataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, slist);
		sdataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		speedSpinner.setAdapter(sdataAdapter);
	}

	/**
	 * Updates the controls with the current settings
	 */
	private void loadControls() {
		// One stored on/off pair is passed twice: split by /60 and %60 for the countdown fields
		// and again for the realtime fields. For example, 570 gives 9 and 30 to both.
		loadTimer(deviceSettings.isCountdownTimerFlag(),
				deviceSettings.getTimerOnValue() / 60,
				deviceSettings.getTimerOnValue() % 60,
				deviceSettings.getTimerOffValue() / 60,
				deviceSettings.getTimerOffValue() % 60,
				deviceSettings.isClockTimerFlag(),
				deviceSettings.getTimerOnValue() / 60,
				deviceSettings.getTimerOnValue() % 60,
				deviceSettings.getTimerOffValue() / 60,
				deviceSettings.getTimerOffValue() % 60);

		loadSpeed(deviceSettings.isSpeedLimitFlag(),
				deviceSettings.getSpeedLimitValue(),
				deviceSettings.isPumpOffFlag());
	}

	/***
	 * Sets the online status for the screen
	 *
	 * @param isOnline Flag to indicate if device is online
	 */
	private void setOnlineStatus(boolean isOnline) {
		// extras carries the flag to onTimeSet and, through saveSystem, back to the caller.
		extras.putBoolean("onlineStatus", isOnline);
		if (isOnline) {
			BaseUtils.enableButton(this, saveButton);
		} else {
			BaseUtils.disableButton(this, saveButton);
		}
	}

	/**
	 * Sets the timer spinner, row visibility and button texts from the given parts. Countdown
	 * takes precedence over realtime when both flags are set. The buttons of the mode that is not
	 * active show defaults (90 for countdown, 570 and 990 for realtime), so both sets of buttons
	 * always have a valid time to edit.
	 */
	private void loadTimer(Boolean countdownTimerFlag,
						   Integer countdownOnMinutes,
						   Integer countdownOnSeconds,
						   Integer countdownOffMinutes,
						   Integer countdownOffSeconds,
						   Boolean realTimerFlag,
						   Integer realTimeOnHour,
						   Integer realTimeOnMinute,
						   Integer realTimeOffHour,
						   Integer realTimeOffMinute) {

		// The spinner selection is set before the listener is attached at the end of the method,
		// and timerMsg follows the same index.
		if (countdownTimerFlag) {
			timerSpinner.setSelection(1);
			timerMsg = 1;
			timer_label_line.setVisibility(LinearLayout.VISIBLE);
			timer_value_line.setVisibility(LinearLayout.VISIBLE);
			rttimer_label_line.setVisibility(LinearLayout.GONE);
			rttimer_value_line.setVisibility(LinearLayout.GONE);
			help_timer_choice.setVisibility(ImageView.VISIBLE);
		} else if (realTimerFlag) {
			timerSpinner.setSelection(2);
			timerMsg = 2;
			timer_label_line.setVisibility(LinearLayout.GONE);
			timer_value_line.setVisibility(LinearLayout.GONE);
			rttimer_label_line.setVisibility(LinearLayout.VISIBLE);
			rttimer_value_line.setVisibility(LinearLayout.VISIBLE);
			help_timer_choice.setVisibility(ImageView.VISIBLE);
		} else {
			timerSpinner.setSelection(0);
			timerMsg = 0;
			timer_label_line.setVisibility(LinearLayout.GONE);
			timer_value_line.setVisibility(LinearLayout.GONE);
			rttimer_label_line.setVisibility(LinearLayout.GONE);
			rttimer_value_line.setVisibility(LinearLayout.GONE);
			help_timer_choice.setVisibility(ImageView.GONE);
		}

		// Caps each part at 23 or 59, matching the picker's hour and minute ranges; values below
		// zero are not changed here.
		if (countdownOnMinutes > 23) countdownOnMinutes = 23;
		if (countdownOnSeconds > 59) countdownOnSeconds = 59;
		if (countdownOffMinutes > 23) countdownOffMinutes = 23;
		if (countdownOffSeconds > 59) countdownOffSeconds = 59;
		if (realTimeOnHour > 23) realTimeOnHour = 23;
		if (realTimeOnMinute > 59) realTimeOnMinute = 59;
		if (realTimeOffHour > 23) realTimeOffHour = 23;
		if (realTimeOffMinute > 59) realTimeOffMinute = 59;

		timer_on_value.setOnClickListener(RunClickListener);
		timer_off_value.setOnClickListener(PauseClickListener);

		// A zero pair counts as unset and stores the 1*60+30 = 90 default. These checks test the
		// parameters, not the updated settings, so with a stored 0 the realtime checks below also
		// fire, and the settings end with 570 and 990.
		if (countdownOnMinutes == 0 && countdownOnSeconds == 0) {
			deviceSettings.setTimerOnValue(1 * 60 + 30);
		}

		if (countdownOffMinutes == 0 && countdownOffSeconds == 0) {
			deviceSettings.setTimerOffValue(1 * 60 + 30);
		}


		// When the clock timer is active the stored pair holds clock times, so the countdown
		// buttons show the 90 default instead.
		if (deviceSettings.isClockTimerFlag()) {
			counterdownRunningTime = 1 * 60 + 30;
			counterdownStopTime = 1 * 60 + 30;
		} else {
			counterdownRunningTime = deviceSettings.getTimerOnValue();
			counterdownStopTime = deviceSettings.getTimerOffValue();
		}

		timer_on_value.setText(output.outputString(counterdownRunningTime, Output.ValueType.TIME_SPAN, true, true));
		timer_off_value.setText(output.outputString(counterdownStopTime, Output.ValueType.TIME_SPAN, true, true));

		rt_timer_on_value.setOnClickListener(rtRunClickListener);
		rt_timer_off_value.setOnClickListener(rtPauseClickListener);

		// Realtime defaults are 9*60+30 = 570 and 16*60+30 = 990, written to the same on/off
		// values that the countdown uses.
		if (realTimeOnHour == 0 && realTimeOnMinute == 0) {
			deviceSettings.setTimerOnValue(9 * 60 + 30);
		}

		if (realTimeOffHour == 0 && realTimeOffMinute == 0) {
			deviceSettings.setTimerOffValue(16 * 60 + 30);
		}

		// When the countdown is active the stored pair holds countdown spans, so the realtime
		// buttons show the 570/990 defaults instead.
		if (deviceSettings.isCountdownTimerFlag()) {
			realTimerRunningTime = 9 * 60 + 30;
			realTimerStopTime = 16 * 60 + 30;
		} else {
			realTimerRunningTime = deviceSettings.getTimerOnValue();
			realTimerStopTime = deviceSettings.getTimerOffValue();
		}

		// Splits the value into its two parts and joins them with ':'; 570 shows as 9 and 30
		// formatted by Output.timeFormat.
		rt_timer_on_value.setText(Output.timeFormat.format((realTimerRunningTime / 60)) + ":"
				+ Output.timeFormat.format((realTimerRunningTime % 60)));
		rt_timer_off_value.setText(Output.timeFormat.format((realTimerStopTime / 60)) + ":"
				+ Output.timeFormat.format((realTimerStopTime % 60)));

		timerSpinner.setOnItemSelectedListener(new TimerOnItemSelectedListener());
	}

	/**
	 * Keeps the two timer flags mutually exclusive and shows only the rows for the chosen mode.
	 * Countdown and realtime both refresh their buttons from the shared stored on/off pair.
	 */
	public class TimerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			switch (position) {
				// Position 0 and any unexpected position turn both timer flags off.
				default:
					// No timer is active
					timer_label_line.setVisibility(LinearLayout.GONE);
					timer_value_line.setVisibility(LinearLayout.GONE);
					rttimer_label_line.setVisibility(LinearLayout.GONE);
					rttimer_value_line.setVisibility(LinearLayout.GONE);
					deviceSettings.setCountdownTimerFlag(false);
					deviceSettings.setClockTimerFlag(false);
					timerMsg = 0;
					help_timer_choice.setVisibility(ImageView.VISIBLE);
					break;
				case 1:
					timer_label_line.setVisibility(LinearLayout.VISIBLE);
					timer_value_line.setVisibility(LinearLayout.VISIBLE);
					rttimer_label_line.setVisibility(LinearLayout.GONE);
					rttimer_value_line.setVisibility(LinearLayout.GONE);
					deviceSettings.setCountdownTimerFlag(true);
					deviceSettings.setClockTimerFlag(false);
					timerMsg = 1;
					help_timer_choice.setVisibility(ImageView.VISIBLE);

					// Shows the stored pair as a time span, so a value from the other mode is
					// shown as it stands and is not reset to a default.
					timer_on_value.setText(output.outputString(deviceSettings.getTimerOnValue(), Output.ValueType.TIME_SPAN, true, true));
					timer_off_value.setText(output.outputString(deviceSettings.getTimerOffValue(), Output.ValueType.TIME_SPAN, true, true));
					break;
				case 2:
					timer_label_line.setVisibility(LinearLayout.GONE);
					timer_value_line.setVisibility(LinearLayout.GONE);
					rttimer_label_line.setVisibility(LinearLayout.VISIBLE);
					rttimer_value_line.setVisibility(LinearLayout.VISIBLE);
					deviceSettings.setCountdownTimerFlag(false);
					deviceSettings.setClockTimerFlag(true);
					timerMsg = 2;
					help_timer_choice.setVisibility(ImageView.VISIBLE);

					rt_timer_on_value.setText(Output.timeFormat.format((deviceSettings.getTimerOnValue() / 60)) + ":"
							+ Output.timeFormat.format((deviceSettings.getTimerOnValue() % 60)));
					rt_timer_off_value.setText(Output.timeFormat.format((deviceSettings.getTimerOffValue() / 60)) + ":"
							+ Output.timeFormat.format((deviceSettings.getTimerOffValue() % 60)));
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			timer_label_line.setVisibility(LinearLayout.GONE);
			timer_value_line.setVisibility(LinearLayout.GONE);
			rttimer_label_line.setVisibility(LinearLayout.GONE);
			rttimer_value_line.setVisibility(LinearLayout.GONE);
			deviceSettings.setCountdownTimerFlag(false);
			deviceSettings.setClockTimerFlag(false);
		}
	}


	/**
	 * Selects the speed mode (the speed limit takes precedence over pump off) and fills the speed
	 * field with the stored limit clamped to the profile's range. Only the PSK2 branch writes the
	 * clamped value back into the settings.
	 */
	private void loadSpeed(Boolean speedLimitFlag,
						   double SpeedLimitValue,
						   Boolean pumpOffFlag) {
		if (speedLimitFlag) {
			speedSpinner.setSelection(1);
			speedMsg = 1;
			speed_label_line.setVisibility(LinearLayout.VISIBLE);
			speed_value_line.setVisibility(LinearLayout.VISIBLE);
			help_speed_choice.setVisibility(ImageView.VISIBLE);
		} else {
			if (pumpOffFlag) {
				speedSpinner.setSelection(2);
				speedMsg = 2;
				speed_label_line.setVisibility(LinearLayout.GONE);
				speed_value_line.setVisibility(LinearLayout.GONE);
				help_speed_choice.setVisibility(ImageView.VISIBLE);
			} else {
				speedSpinner.setSelection(0);
				speedMsg = 0;
				speed_label_line.setVisibility(LinearLayout.GONE);
				speed_value_line.setVisibility(LinearLayout.GONE);
				help_speed_choice.setVisibility(ImageView.GONE);
			}
		}

		// Attached after setSelection so that the mode chosen here is handled by the listener in
		// the same way as a user choice.
		speedSpinner
				.setOnItemSelectedListener(new SpeedOnItemSelectedListener());

		if (pumpDatabase != null) {
			if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
				speed_unit.setText(getString(R.string.ps_special_charac_5)); // "Hz"
				double upperLimit = pumpDatabase.getMaxSpeedHz();
				// A stored 0 counts as unset and shows the upper limit; with a 50 Hz max, 0
				// becomes 50.
				double sp = SpeedLimitValue == 0.0d ? upperLimit : SpeedLimitValue;
				double lowerLimit = 30;

				speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);

				sp = Math.max(Math.min(sp, upperLimit), lowerLimit);
				speed_value.setText(output.outputString(sp, Output.ValueType.PSK2_SPEED, true, false));

				// Parses the formatted text so the stored Hz limit equals what is shown after
				// clamping.
				deviceSettings.setSpeedLimitValue(Double.parseDouble(speed_value.getText().toString()));
			} else {
				speed_unit.setText(getString(R.string.ps_special_charac_6)); // "rpm"
				double upperLimit = pumpDatabase.getMaxSpeed();
				double lowerLimit = pumpDatabase.getMinSetSpeed();
				// The cast truncates, so 1499.7 rpm is clamped as 1499.
				double sp = (int) SpeedLimitValue;

				speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);

				sp = Math.max(Math.min(sp, upperLimit), lowerLimit);
				speed_value.setText(output.outputString(sp, Output.ValueType.ROTATIONAL_SPEED, true, false));
			}
		} else {
			speed_unit.setText(getString(R.string.ps_special_charac_6)); // "rpm"
			// Same fixed 1000–3300 rpm range as the focus listener uses when there is no profile.
			double upperLimit = 3300;
			double lowerLimit = 1000;
			double sp = (int) SpeedLimitValue;

			speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);

			sp = Math.max(Math.min(sp, upperLimit), lowerLimit);
			speed_value.setText(output.outputString(sp, Output.ValueType.ROTATIONAL_SPEED, true, false));
		}
	}

	/**
	 * Maps spinner positions onto the speedLimit and pumpOff flags. Both non-limit modes reset the
	 * stored limit to the maximum for the profile. For a non-PSK2 profile with a device class
	 * other than 4, the limit is left as it was.
	 */
	public class SpeedOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			switch (position) {
				default:
					// speed limit and pump off are both off
					speed_label_line.setVisibility(LinearLayout.GONE);
					speed_value_line.setVisibility(LinearLayout.GONE);
					deviceSettings.setSpeedLimitFlag(false);
					// PSK2/PSK2A profiles reset to the Hz maximum, device class 4 resets to the
					// rpm maximum, and with no profile the reset value is 3300.
					if (pumpDatabase != null) {
						if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
							double upperLimit = pumpDatabase.getMaxSpeedHz();
							speed_value.setText(output.outputString(upperLimit, Output.ValueType.PSK2_SPEED, true, false));
							deviceSettings.setSpeedLimitValue(upperLimit);
						} else if (deviceSettings.getDeviceClass() == 4) {
							double upperLimit = pumpDatabase.getMaxSpeed();
							speed_value.setText(output.outputString(upperLimit, Output.ValueType.ROTATIONAL_SPEED, true, false));
							deviceSettings.setSpeedLimitValue(upperLimit);
						}
					} else {
						double upperLimit = 3300;
						speed_value.setText(output.outputString(upperLimit, Output.ValueType.ROTATIONAL_SPEED, true, false));
						deviceSettings.setSpeedLimitValue(upperLimit);
					}
					deviceSettings.setPumpOffFlag(false);
					speedMsg = 0;
					help_speed_choice.setVisibility(ImageView.VISIBLE);
					break;
				// Shows the speed field; its value is stored only when the field loses focus, or
				// via dummytext on save.
				case 1:
					speed_label_line.setVisibility(LinearLayout.VISIBLE);
					speed_value_line.setVisibility(LinearLayout.VISIBLE);
					deviceSettings.setSpeedLimitFlag(true);
					deviceSettings.setPumpOffFlag(false);
					speedMsg = 1;
					help_speed_choice.setVisibility(ImageView.VISIBLE);
					break;
				// Same reset as position 0, except that pumpOff is set to true.
				case 2:
					speed_label_line.setVisibility(LinearLayout.GONE);
					speed_value_line.setVisibility(LinearLayout.GONE);
					deviceSettings.setSpeedLimitFlag(false);
					if (pumpDatabase != null) {
						if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
							double upperLimit = pumpDatabase.getMaxSpeedHz();
							speed_value.setText(output.outputString(upperLimit, Output.ValueType.PSK2_SPEED, true, false));
							deviceSettings.setSpeedLimitValue(upperLimit);
						} else if (deviceSettings.getDeviceClass() == 4) {
							double upperLimit = pumpDatabase.getMaxSpeed();
							speed_value.setText(output.outputString(upperLimit, Output.ValueType.ROTATIONAL_SPEED, true, false));
							deviceSettings.setSpeedLimitValue(upperLimit);
						}
					} else {
						double upperLimit = 3300;
						speed_value.setText(output.outputString(upperLimit, Output.ValueType.ROTATIONAL_SPEED, true, false));
						deviceSettings.setSpeedLimitValue(upperLimit);
					}
					deviceSettings.setPumpOffFlag(true);
					speedMsg = 2;
					help_speed_choice.setVisibility(ImageView.VISIBLE);
					break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			speed_label_line.setVisibility(LinearLayout.GONE);
			speed_value_line.setVisibility(LinearLayout.GONE);
			deviceSettings.setSpeedLimitFlag(false);
			deviceSettings.setPumpOffFlag(false);
		}
	}

	/**
	 * Builds the picker for one of the four timer buttons from its current value, clamping the
	 * first part to 0–23 and the second to 0–59. For example, 570 opens at 9 and 30, and 1500
	 * opens at 23 and 0.
	 */
	private void showFragmentDialog(int id) {
		TimerPickerDialogFragment timerPickerDialogFragment = null;

		if (id == RUN_TIME_DIALOG) {
			timerPickerDialogFragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min(counterdownRunningTime / 60, 23), 0),
					Math.max(Math.min(counterdownRunningTime % 60, 59), 0), R.string.operation_run_time);
			// Recorded so that onTimeSet, which is shared by all four pickers, knows which value
			// to update.
			typeDialog = 0;
		}

		if (id == PAUSE_TIME_DIALOG) {
			timerPickerDialogFragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min(counterdownStopTime / 60, 23), 0),
					Math.max(Math.min(counterdownStopTime % 60, 59), 0), R.string.operation_pause_time);
			typeDialog = 1;
		}

		if (id == REALTIME_RUN_TIME_DIALOG) {
			timerPickerDialogFragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min(realTimerRunningTime / 60, 23), 0),
					Math.max(Math.min(realTimerRunningTime % 60, 59), 0), R.string.operation_rttimer_start);
			typeDialog = 2;
		}

		if (id == REALTIME_PAUSE_TIME_DIALOG) {
			timerPickerDialogFragment = TimerPickerDialogFragment.newInstance(Math.max(Math.min(realTimerStopTime / 60, 23), 0),
					Math.max(Math.min(realTimerStopTime % 60, 59), 0), R.string.operation_rttimer_stop);
			typeDialog = 3;
		}

		// The activity itself receives the chosen time through onTimeSet.
		timerPickerDialogFragment.setListener(this);
		timerPickerDialogFragment.show(getSupportFragmentManager(), null);
	}

	/**
	 * Stores the picked pair as hour*60+minute into the on or off value and onto the matching
	 * button. When offline, nothing is stored and loadTimer redraws the controls from the current
	 * settings, so the pick is discarded.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (typeDialog == 0) {
			// The online flag comes from extras, which setOnlineStatus keeps current.
			if (extras.getBoolean("onlineStatus")) {
				// Countdown spans have a floor: 0:01 for protocol version 2 and 0:03 otherwise.
				// For example, 0:00 becomes 1 or 3; a first part of 1 or more is not changed.
				if(deviceSettings.getProtocolVersion()==2) {
					if (hourOfDay == 0 && minute < 1) {
						minute = 1;
						view.setCurrentMinute(minute);
					}
				}else {
					if (hourOfDay == 0 && minute < 3) {
						minute = 3;
						view.setCurrentMinute(minute);
					}
				}
				// For example, a pick of 1 and 30 stores 90.
				deviceSettings.setTimerOnValue((hourOfDay) * 60 + (minute));
				counterdownRunningTime = (hourOfDay) * 60 + (minute);

				timer_on_value.setText(output.outputString((hourOfDay) * 60 + (minute), Output.ValueType.TIME_SPAN, true, true));
			} else {
				// Passing false for the realtime flag keeps this redraw in countdown mode or off.
				loadTimer(deviceSettings.isCountdownTimerFlag(),
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60,
						deviceSettings.getTimerOffValue() % 60,
						false,
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60,
						deviceSettings.getTimerOffValue() % 60);
			}
		}

		if (typeDialog == 1) {
			if (extras.getBoolean("onlineStatus")) {
				if(deviceSettings.getProtocolVersion()==2) {
					if (hourOfDay == 0 && minute < 1) {
						minute = 1;
						view.setCurrentMinute(minute);
					}
				}else {
					if (hourOfDay == 0 && minute < 3) {
						minute = 3;
						view.setCurrentMinute(minute);
					}
				}
					deviceSettings.setTimerOffValue((hourOfDay) * 60 + (minute));
					counterdownStopTime = (hourOfDay) * 60 + (minute);

				timer_off_value.setText(output.outputString((hourOfDay) * 60 + (minute), Output.ValueType.TIME_SPAN, true, true));
			} else {
				loadTimer(deviceSettings.isCountdownTimerFlag(),
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60,
						deviceSettings.getTimerOffValue() % 60,
						false,
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60,
						deviceSettings.getTimerOffValue() % 60);
			}
		}

		// Realtime picks have no floor; 9 and 30 store 570.
		if (typeDialog == 2) {
			if (extras.getBoolean("onlineStatus")) {
				deviceSettings.setTimerOnValue((hourOfDay) * 60 + (minute));
				realTimerRunningTime = (hourOfDay) * 60 + (minute);
				rt_timer_on_value.setText(Output.timeFormat.format((hourOfDay)) + ":"
						+ Output.timeFormat.format((minute)));
			} else {
				// Passing false for the countdown flag keeps the redraw in realtime mode or off.
				loadTimer(false,
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60,
						deviceSettings.getTimerOffValue() % 60,
						deviceSettings.isClockTimerFlag(),
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60,
						deviceSettings.getTimerOffValue() % 60);
			}
		}

		if (typeDialog == 3) {
			if (extras.getBoolean("onlineStatus")) {
				deviceSettings.setTimerOffValue((hourOfDay) * 60 + (minute));
				realTimerStopTime = (hourOfDay) * 60 + (minute);
				rt_timer_off_value.setText(Output.timeFormat.format((hourOfDay)) + ":"
						+ Output.timeFormat.format((minute)));
			} else {
				loadTimer(false,
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60,
						deviceSettings.getTimerOffValue() % 60,
						deviceSettings.isClockTimerFlag(),
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60,
						deviceSettings.getTimerOffValue() % 60);
			}
		}
	}

	/**
	 * Returns the edited state to the caller. DeviceSettings is already changed in place, and the
	 * result carries the extras, including onlineStatus.
	 */
	private void saveSystem() {
		// Taking focus away from speed_value runs its focus listener, which clamps the typed speed
		// and stores it before the result is set.
		dummytext.requestFocus();

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; onDestroy later unregisters again, and that second call lands in the catch.
		try {
			if (this.connectStateReceiver != null)
				this.unregisterReceiver(this.connectStateReceiver);
		} catch (java.lang.IllegalArgumentException iae) {
			Log.e(TAG, "Exception: " + iae.getMessage(), iae);
		}
		Intent returnIntent = new Intent();
		returnIntent.putExtras(extras);
		// The result code is the ordinal of CHANGE_SETTINGS, which the caller compares against.
		setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), returnIntent);
		PumpOperations.this.finish();
	}

	/**
	 * Leaves without calling setResult, after rebuilding the settings from the snapshot.
	 */
	private void cancelSystem() {
		// Constructs DeviceSettings from the bundle captured in onCreate; the new object is not
		// kept here, so any restoring happens through the constructor.
		new DeviceSettings(originalDeviceSettings);

		try {
			if (this.connectStateReceiver != null)
				this.unregisterReceiver(this.connectStateReceiver);
		} catch (java.lang.IllegalArgumentException iae) {
			Log.e(TAG, "Exception: " + iae.getMessage(), iae);
		}
		PumpOperations.this.finish();
	}

	/**
	 * Timer help: timerMsg selects which of the three texts is shown.
	 */
	public void OnTimerHelpClick(View view) {
		showhelp(HELPTIMERID, view.getId(), timerMsg);
	}

	public void OnSpeedHelpClick(View view) {
		showhelp(HELPSPEEDID, view.getId(), speedMsg);
	}

	// Display help information
	private void showhelp(int helpid, int viewId, int helpChoice) {
		// helpid picks the topic, helpChoice picks the text, and viewId must match that topic's
		// help icon; otherwise only the title set so far (or none) is used.
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		switch (helpid) {
			case HELPTIMERID:
				// Title and message both follow the timer mode: 0 (or anything unexpected) is off,
				// 1 is countdown, and 2 is realtime.
				if (viewId == R.id.help_timer_choice) {
					switch (helpChoice) {
						default:
							bld.setTitle(getString(R.string.operation_timer_choice0));
							bld.setMessage(R.string.help_timer_msg0);
							break;
						case 1:
							bld.setTitle(getString(R.string.operation_timer_choice1));
							bld.setMessage(R.string.help_timer_msg1);
							break;
						case 2:
							bld.setTitle(getString(R.string.operation_timer_choice2));
							bld.setMessage(R.string.help_timer_msg2);
							break;
					}
				}
				break;
			case HELPSPEEDID:
				// General speed title, replaced below only for the pump-off choice.
				bld.setTitle(R.string.help_speed_title);
				if (viewId == R.id.help_speed_choice) {
					switch (helpChoice) {
						default:
							bld.setMessage(R.string.help_speed_msg0);
							break;
						case 1:
							bld.setMessage(R.string.help_speed_msg1);
							break;
						case 2:
							bld.setTitle(R.string.help_speed_pump_off_title);
							bld.setMessage(R.string.help_speed_msg2);
							break;
					}
				}
				break;
			default:
				bld.setTitle(R.string.settings_hint18);
				bld.setMessage(R.string.settings_hint18);
		}
		// The OK button has an empty handler; it only closes the dialog.
		bld.setCancelable(true);
		bld.setPositiveButton(R.string.button_ok,
				(arg0, arg1) -> { // Continue
				});

		AlertDialog alert = bld.create();
		DialogHelper.showDialogWithCheck(this, alert);
	}

	/***
	 * The broadcast receiver for reacting to when the bluetooth device is disconnected
	 */
	private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reacts to "onlineStatus" broadcasts. Going offline discards the edits by restoring
			// the saved extras and settings and redrawing the controls. Every broadcast that
			// carries extras updates the Save button.
			Bundle statusBundle;
			boolean isOnline;
			try {
				if (intent != null) {
					statusBundle = intent.getExtras();
					if (statusBundle != null) {
						isOnline = statusBundle.getBoolean("onlineStatus");
						if (!isOnline) {
							extras = originalExtras;
							// A fresh copy is passed, so the snapshot stays available for later
							// broadcasts and for cancel; getInstance is then read again so this
							// screen uses the settings just rebuilt.
							new DeviceSettings(new Bundle(originalDeviceSettings));
							deviceSettings = DeviceSettings.getInstance();
							// Redraws both timer and speed controls from the restored settings.
							loadControls();
						}

						// Runs for both states: offline disables Save, and online re-enables it
						// and records the flag in extras.
						setOnlineStatus(isOnline);
					}
				}
			} catch (NullPointerException nex) {
				Log.e(TAG, "Exception: " + nex.getMessage(), nex);
			}
		}
	};

	/**
	 * Back behaves like Cancel, so edits are not returned.
	 */
	@Override
	public void onBackPressed() {
		cancelSystem();
	}

	@Override
	protected void onDestroy() {
		// Covers exits other than save or cancel; after those, the receiver is already
		// unregistered and the exception is caught and logged.
		try {
			if (this.connectStateReceiver != null)
				this.unregisterReceiver(this.connectStateReceiver);
		} catch (java.lang.IllegalArgumentException iae) {
			Log.e(TAG, "Exception: " + iae.getMessage(), iae);
		}
		super.onDestroy();
	}
}
