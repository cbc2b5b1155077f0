/*
 * Lets the user edit a pump's pressure-input and PSU settings on one screen and returns the result
 * to the screen that started it. Each listener writes its edit straight into the shared
 * DeviceSettings instance when a field loses focus or a box or button changes. Copies of the
 * intent extras and of the settings bundle, taken in onCreate, back the offline and cancel paths.
 * onCreate finds the views, registers receivers for online status and live irradiation, fills the
 * spinner and calls loadControls, which fills every control and attaches the listeners. Save moves
 * focus away so the field being edited commits, unregisters the receivers and returns the extras;
 * cancel and back go through cancelSystem.
 */
package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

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
import java.util.Objects;

/**
 * This class provides access to all features of the selected pump.
 * 
 * The features are separated by various categories:<br>
 * - Pressure<br>
 * - PSU<br>
 */
public class PumpFeatures extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener
{
	private static final String TAG = "PumpFeatures";

	/**
	 * Shared settings object taken from DeviceSettings.getInstance(). Every listener reads and
	 * writes it directly, so there is no separate draft copy that save commits; whatever it holds
	 * when the screen closes is the edited state.
	 */
	private DeviceSettings deviceSettings;
	
	/** the data passed with the intent */
	private Bundle extras;

	/** the mode which provide the pressuremessage*/
	private int wlmMsg = 0;

	/** defines the helpfunction for the Water Level Message */
	private final static int HELP_WLM_ID = 0;

	/** defines the helpfunction for the PSU */
	private final static int HELP_PSU_ID = 1;

	/** defines the helpfunction for the Pump Control */
	private final static int HELP_PUMP_CONTROL_ID = 2;

	/** defines the helpfunction for the Amount Control */
	private final static int HELP_AMOUNT_ID = 3;
	
	/** create a copy of extras to reload the value when cancel is pressed */
	Bundle originalExtras  = new Bundle();

	/**
	 * Snapshot of the settings bundle, filled in onCreate once the instance and its bundle have
	 * been checked; cancelSystem hands it to the DeviceSettings constructor.
	 */
	Bundle originalDeviceSettings = new Bundle();

	/**
	 * Read twice: for settingsUseUsUnits when Output is built in onCreate, and for superUser in
	 * the spinner listener, which then re-enables the pressure controls.
	 */
	private SharedPreferencesHelper sharedPreferencesHelper;

	/**
	 * Built in onCreate from the settingsUseUsUnits preference, so every text shown and every
	 * value parsed back follows that setting. It must exist before loadControls runs, because all
	 * field texts and unit labels go through it.
	 */
	private Output output;
	
	/** the minimum input water level */
	private double minWaterLevelInput = 0.5;
	/** the minimum input pressure */
	private double minPressureInput = 0.1;
	/** the maximum input water level */
	private double maxWaterLevelInput = 126;
	/** the maximum input pressure */
	private double maxPressureInput = 12.6;
	
	/**
	 * Codes passed to showFragmentDialog and kept in typeDialog, so that onTimeSet knows which
	 * stored time, run or stop, the picked value belongs to.
	 */
	private final static int PSU_RUN_TIME_DIALOG = 1;
	private final static int PSU_PAUSE_TIME_DIALOG = 2;
	
	/**
	 * Spinner positions follow the order loadLists adds its strings: 0 is pressure, 1 TDH
	 * override, 2 water level.
	 */
	private Spinner pressure_spinner;
	private LinearLayout pressure_offset_layout;
	private EditText pressure_offset_value;
	private TextView pressure_offset_unit;
	private LinearLayout pressure_checkbox_layout;
	private CheckBox pressure_checkbox;
	private LinearLayout pressure_limit1_layout;
	private LinearLayout pressure_limit2_layout;	
	private Button pressure_limit1_button;
	private Button pressure_limit2_button;
	private EditText pressure_limit1_value;
	private EditText pressure_limit2_value;
	private TextView pressure_limit1_unit;
	private TextView pressure_limit2_unit;

	private CheckBox psu_always_checkbox;
	private CheckBox psu_timer_checkbox;
	private LinearLayout psu_timer_labelline;
	private LinearLayout psu_timer_valueline;	
	private Button psurttimer_on_value;
	private Button psurttimer_off_value;
	private Button saveButton;
	private CheckBox psu_sunswitch_checkbox;
	private EditText psu_ssw_limit1_value;
	private EditText psu_ssw_limit2_value;
	private LinearLayout psu_ssw_labelLine;
	private LinearLayout psu_ssw_valueLine;
	private LinearLayout ActIrrLine;
	private TextView ActIrr1Text;
	/**
	 * Focus target with no listener. saveSystem moves focus here so the field still being edited
	 * loses focus and its focus listener validates and stores the value before the result is
	 * built.
	 */
	private EditText dummyText;

	/**
	 * type of the dialog (run time or pause time)
	 */
	private int typeDialog;

	/**
	 * Showing the limit rows also refreshes their text from the stored values, scaled the way
	 * loadPressure scales them. The flag is written last, whichever way the box went, so
	 * unchecking only hides the rows and leaves the stored limits untouched.
	 */
	CompoundButton.OnCheckedChangeListener pressureCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked)
			{
				// Classes 3 and 4 display limits exactly as stored in both modes; other classes
				// store pressure at ten times the shown value.
				if (deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4)
				{
					if (deviceSettings.isPressureWLMFlag())
					{
						pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
						pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
					}
					else
					{
						pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE, true, false));
						pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE, true, false));
					}
				}
				else
				{
					if (deviceSettings.isPressureWLMFlag())
					{
						pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
						pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
					}
					else
					{
						// Divided by 10 for display, e.g. a stored 35 shows as 3.5; the limit
						// listeners multiply by 10 again when they store.
						pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1() / 10.0, Output.ValueType.PRESSURE, true, false));
						pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10.0, Output.ValueType.PRESSURE, true, false));
					}
				}

				pressure_limit1_layout.setVisibility(View.VISIBLE);
				pressure_limit2_layout.setVisibility(View.VISIBLE);
			}
			else
			{				
				pressure_limit1_layout.setVisibility(View.GONE);
				pressure_limit2_layout.setVisibility(View.GONE);
			}
			deviceSettings.setPressureInputControl1Flag(isChecked);
		}
	};

	/**
	 * Runs only when focus leaves the offset field. Empty text becomes 0, the value as converted
	 * by Output is clamped to -1000..1000, the text is rewritten and the value stored as the
	 * analog input 1 offset. If conversion leaves the number unchanged, typing 1500 shows and
	 * stores 1000. Text that Double.parseDouble rejects, such as "-" or "1,2", lands in the catch
	 * and the stored offset is shown again.
	 */
	View.OnFocusChangeListener wlmOffsetOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				try {
					if (pressure_offset_value.getText().length() <= 0) {
						pressure_offset_value.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, true, false));
					}
					if (output.convertValue(Double.parseDouble(pressure_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000.0) {
						pressure_offset_value.setText(output.outputString(1000.0, Output.ValueType.WATER_LEVEL, true, false));
					}
					if (output.convertValue(Double.parseDouble(pressure_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000.0) {
						pressure_offset_value.setText(output.outputString(-1000.0, Output.ValueType.WATER_LEVEL, true, false));
					}
					// Rewrites the text from the converted value so the field shows the same
					// number that the next line stores.
					pressure_offset_value.setText(output.outputString(output.convertValue(Double.parseDouble(pressure_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));

					deviceSettings.setDMAnalogInput1Offset(output.convertValue(Double.parseDouble(pressure_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
				} catch (Exception exc) {
					pressure_offset_value.setText(output.outputString(deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false));

					Log.e(TAG, "Exception: " + exc.getMessage(), exc);
				}
			}
		}
	};

	/**
	 * Validates limit 1 when its field loses focus, stores it, then keeps limit 2 on the correct
	 * side. The switch-control flag picks the side: set means limit 2 must not exceed limit 1,
	 * clear means it must not fall below it. A moved limit 2 is limit 1 minus or plus max(0.5, 20%
	 * of limit 1), clamped to 0..max; e.g. limit 1 = 4.0 gives 3.2 or 4.8, and limit 1 = 1.0 gives
	 * 0.5 or 1.5.
	 */
	View.OnFocusChangeListener wlmLimit1OnFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (!hasFocus)
			{
				// Initialised before the try because the catch block reads it; each branch sets
				// its own type before it parses anything.
				Output.ValueType valueType = Output.ValueType.WATER_LEVEL;
				try
				{
					if(deviceSettings.isPressureWLMFlag())
					{
						valueType = Output.ValueType.WATER_LEVEL;

						// Empty text falls back to the stored value so the parse below cannot fail
						// on an empty string.
						if (pressure_limit1_value.getText().length() <= 0)
						{
							pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), valueType, true, false));
						}

						// Bounds are checked on the converted value and an out-of-range entry is
						// replaced by the bound, e.g. 0.2 becomes 0.5 and anything above
						// maxWaterLevelInput becomes that maximum.
						if (output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) < minWaterLevelInput)
						{
							pressure_limit1_value.setText(output.outputString(minWaterLevelInput, valueType, true, false));
						}
						if (output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) > maxWaterLevelInput)
						{
							pressure_limit1_value.setText(output.outputString(maxWaterLevelInput, valueType, true, false));
						}
						deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true));

						// Both unit labels are refreshed from Output so they match the type this
						// branch just used.
						pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
						pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

						if (deviceSettings.isPressureSwitchControl1Flag())
						{
							if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
							{
								// In water-level mode limit 2 is derived from the typed text of
								// limit 1, passed through convertValue and formatted, then parsed
								// back from its own field for storage, so text and stored value
								// come from the same string.
								pressure_limit2_value.setText(output.outputString(
										 output.convertValue(
												Math.min(Math.max(Double.parseDouble(pressure_limit1_value.getText().toString())-Math.max(0.5, Double.parseDouble(pressure_limit1_value.getText().toString())*0.2),0),maxWaterLevelInput), valueType, true),
										 valueType, true, false));
								deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true));
							}
						}
						else
						{
							if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
							{
								pressure_limit2_value.setText(output.outputString(
										output.convertValue(
												Math.min(Math.max(Double.parseDouble(pressure_limit1_value.getText().toString())+Math.max(0.5, Double.parseDouble(pressure_limit1_value.getText().toString())*0.2),0),maxWaterLevelInput), valueType, true),
										valueType, true, false));
								deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true));
							}
						}
					}
					else
					{
						valueType = Output.ValueType.PRESSURE;
						// Classes 3 and 4 store pressure limits in display units, so the bounds
						// apply directly and limit 2 is derived from the stored values.
						if (deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4)
						{
							if (pressure_limit1_value.getText().length() <= 0)
							{
								pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), valueType, true, false));
							}

							if (output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) < minPressureInput)
							{
								pressure_limit1_value.setText(output.outputString(minPressureInput, valueType, true, false));
							}
							if (output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) > maxPressureInput)
							{
								pressure_limit1_value.setText(output.outputString(maxPressureInput, valueType, true, false));
							}
							deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true));

							pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
							pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

							if (deviceSettings.isPressureSwitchControl1Flag())
							{
								if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
								{
									// Example with the flag set: stored limit 1 = 5.0 and limit 2
									// = 6.0 gives 5.0 − max(0.5, 1.0) = 4.0, capped at
									// maxPressureInput.
									deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()-Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0),maxPressureInput));
									pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
								}
							}
							else
							{
								if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
								{
									deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()+Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0),maxPressureInput));
									pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
								}
							}
						}
						else
						{
							// Other classes store pressure at ten times the display value: the
							// empty-field fallback divides by 10, and the stored value below is
							// multiplied by 10, e.g. text 3.5 is stored as 35.
							if (pressure_limit1_value.getText().length() <= 0)
							{
								pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1() / 10, valueType, true, false));
							}

							if (output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) < minPressureInput)
							{
								pressure_limit1_value.setText(output.outputString(minPressureInput, valueType, true, false));
							}
							if (output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) > maxPressureInput)
							{
								pressure_limit1_value.setText(output.outputString(maxPressureInput, valueType, true, false));
							}
							deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) * 10);

							pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
							pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

							if (deviceSettings.isPressureSwitchControl1Flag())
							{
								if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
								{
									// The step is computed on the tenfold stored values and the
									// result is divided by 10 for display; e.g. stored 40 gives 40
									// − max(0.5, 8) = 32, shown as 3.2. The cap is
									// maxWaterLevelInput, which for these classes is 126, ten
									// times maxPressureInput.
									deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()-Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0),maxWaterLevelInput));
									pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10, valueType, true, false));
								}
							}
							else
							{
								if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
								{
									deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()+Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0),maxWaterLevelInput));
									pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10, valueType, true, false));
								}
							}
						}
					}
				}
				catch (Exception exc)
				{
					// On any failure the field shows the stored value again, divided by 10 only
					// for pressure on classes other than 3 and 4, matching how loadPressure
					// displays it.
					pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1() / ((valueType == Output.ValueType.PRESSURE && deviceSettings.getDeviceClass() != 3 && deviceSettings.getDeviceClass() != 4) ? 10.0 : 1.0), valueType, true, false));

					Log.e(TAG, "Exception: " + exc.getMessage(), exc);
				}
			}
		}
	};

	/**
	 * Mirrors the limit 1 listener for the second field. Empty text falls back to the stored limit
	 * 2, the converted value is clamped to the bounds of the current mode and stored (times 10 for
	 * pressure on classes other than 3 and 4), and then it is checked against limit 1 with the
	 * same side rule.
	 */
	View.OnFocusChangeListener wlmLimit2OnFocusChangeListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (!hasFocus)
			{
				Output.ValueType valueType = Output.ValueType.WATER_LEVEL;
				try
				{
					if(deviceSettings.isPressureWLMFlag())
					{
						valueType = Output.ValueType.WATER_LEVEL;

						if (pressure_limit2_value.getText().length() <= 0)
						{
							pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
						}

						if (output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) < minWaterLevelInput)
						{
							pressure_limit2_value.setText(output.outputString(minWaterLevelInput, valueType, true, false));
						}
						if (output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) > maxWaterLevelInput)
						{
							pressure_limit2_value.setText(output.outputString(maxWaterLevelInput, valueType, true, false));
						}
						deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true));

						pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
						pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

						// When limit 2 ends up on the wrong side of limit 1, the entry is
						// discarded and limit 2 is recomputed from limit 1 with the max(0.5, 20%)
						// step; e.g. with the flag set, limit 1 = 2.0 and limit 2 entered as 3.0,
						// limit 2 becomes 2.0 − 0.5 = 1.5.
						if (deviceSettings.isPressureSwitchControl1Flag())
						{
							if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
							{
								pressure_limit2_value.setText(output.outputString(
										output.convertValue(
												Math.min(Math.max(Double.parseDouble(pressure_limit1_value.getText().toString())-Math.max(0.5, Double.parseDouble(pressure_limit1_value.getText().toString())*0.2),0),maxWaterLevelInput), valueType, true),
										valueType, true, false));
								deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true));
							}
						}
						else
						{
							if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
							{
								pressure_limit2_value.setText(output.outputString(
										output.convertValue(
												Math.min(Math.max(Double.parseDouble(pressure_limit1_value.getText().toString())+Math.max(0.5, Double.parseDouble(pressure_limit1_value.getText().toString())*0.2),0),maxWaterLevelInput), valueType, true),
										valueType, true, false));
								deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true));
							}
						}
					}
					else
					{
						valueType = Output.ValueType.PRESSURE;
						// Classes 3 and 4 use pressure bounds and stored values directly; the
						// tenfold branch follows for the other classes.
						if (deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4)
						{
							if (pressure_limit2_value.getText().length() <= 0)
							{
								pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
							}

							if (output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) < minPressureInput)
							{
								pressure_limit2_value.setText(output.outputString(minPressureInput, valueType, true, false));
							}
							if (output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) > maxPressureInput)
							{
								pressure_limit2_value.setText(output.outputString(maxPressureInput, valueType, true, false));
							}
							deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true));

							pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
							pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

							if (deviceSettings.isPressureSwitchControl1Flag())
							{
								if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
								{
									deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()-Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0),maxPressureInput));
									pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
								}
							}
							else
							{
								if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
								{
									deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()+Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0),maxPressureInput));
									pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
								}
							}
						}
						else
						{
							if (pressure_limit2_value.getText().length() <= 0)
							{
								pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10, valueType, true, false));
							}

							if (output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) < minPressureInput)
							{
								pressure_limit2_value.setText(output.outputString(minPressureInput, valueType, true, false));
							}
							if (output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) > maxPressureInput)
							{
								pressure_limit2_value.setText(output.outputString(maxPressureInput, valueType, true, false));
							}
							// Stored at ten times the display value, like limit 1 in this branch.
							deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) * 10);

							pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
							pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

							if (deviceSettings.isPressureSwitchControl1Flag())
							{
								if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
								{
									deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()-Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0),maxWaterLevelInput));
									pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10, valueType, true, false));
								}
							}
							else
							{
								if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
								{
									deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()+Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0),maxWaterLevelInput));
									pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10, valueType, true, false));
								}
							}
						}
					}
				}
				catch (Exception exc)
				{
					// Restores the stored limit 2 with the same display scaling as the limit 1
					// catch block.
					pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / ((valueType == Output.ValueType.PRESSURE && deviceSettings.getDeviceClass() != 3 && deviceSettings.getDeviceClass() != 4) ? 10.0 : 1.0), valueType, true, false));

					Log.e(TAG, "Exception: " + exc.getMessage(), exc);
				}
			}
		}
	};
	
	/**
	 * Shared by both limit buttons: each click flips the switch-control flag and swaps the
	 * captions between below and above. Before the flip, if the stored limits would sit on the
	 * wrong side for the new direction, limit 2 is moved by max(0.5, 20% of limit 1), clamped to
	 * 0..max. This keeps the ordering that the focus listeners enforce true after the toggle.
	 */
	private final View.OnClickListener pressureLimitClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (deviceSettings.isPressureWLMFlag())
			{
				if (deviceSettings.isPressureSwitchControl1Flag())
				{					
					pressure_limit1_button.setText(getString(R.string.feature_pressure_below));
					pressure_limit2_button.setText(getString(R.string.feature_pressure_above));

					if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
					{
						// An empty limit 1 field is set to 0.0 so the parse cannot fail; limit 2
						// is then 0.0 + max(0.5, 0) = 0.5.
						if (pressure_limit1_value.getText().length() <= 0)
						{
							pressure_limit1_value.setText("0.0");
						}

						pressure_limit2_value.setText(output.outputString(
								output.convertValue(
										Math.min(Math.max(Double.parseDouble(pressure_limit1_value.getText().toString())+Math.max(0.5, 0.2*Double.parseDouble(pressure_limit1_value.getText().toString())),0),maxWaterLevelInput), Output.ValueType.WATER_LEVEL, true),
								Output.ValueType.WATER_LEVEL, true, false));
						deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
					}

					deviceSettings.setPressureSwitchControl1Flag(false);
				}
				else
				{					
					pressure_limit1_button.setText(getString(R.string.feature_pressure_above));
					pressure_limit2_button.setText(getString(R.string.feature_pressure_below));

					// Switching to the set direction needs limit 2 at or below limit 1, so only a
					// larger limit 2 is recomputed, e.g. limit 1 = 3.0 and limit 2 = 5.0 gives 3.0
					// − 0.6 = 2.4.
					if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
					{
						if (pressure_limit1_value.getText().length() <= 0)
						{
							pressure_limit1_value.setText("0.0");
						}

						pressure_limit2_value.setText(output.outputString(
								output.convertValue(
										Math.min(Math.max(Double.parseDouble(pressure_limit1_value.getText().toString())-Math.max(0.5, Double.parseDouble(pressure_limit1_value.getText().toString())*0.2),0),maxWaterLevelInput), Output.ValueType.WATER_LEVEL, true),
								Output.ValueType.WATER_LEVEL, true, false));
						deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
					}

					deviceSettings.setPressureSwitchControl1Flag(true);
				}
			}
			else
			{
				if (deviceSettings.isPressureSwitchControl1Flag())
				{					
					pressure_limit1_button.setText(getString(R.string.feature_pressure_below));
					pressure_limit2_button.setText(getString(R.string.feature_pressure_above));

					if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
					{
						// The step is computed on the stored value, so for classes other than 3
						// and 4 it works in tenfold units: stored 30 gives 30 + max(0.5, 6) = 36,
						// shown as 3.6. The display divisor depends on the class.
						deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()+Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0),maxWaterLevelInput));
						pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / ((deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4) ? 1.0 : 10.0), Output.ValueType.PRESSURE, true, false));
					}

					deviceSettings.setPressureSwitchControl1Flag(false);
				}
				else
				{					
					pressure_limit1_button.setText(getString(R.string.feature_pressure_above));
					pressure_limit2_button.setText(getString(R.string.feature_pressure_below));

					if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
					{
						// Classes 3 and 4 cap the result at maxPressureInput and show it as
						// stored; other classes cap at maxWaterLevelInput (126 there, ten times
						// 12.6) and show a tenth of it.
						if (deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4)
						{
							deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()-Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0),maxPressureInput));
							pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE, true, false));
						}
						else
						{
							deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()-Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2),0),maxWaterLevelInput));
							pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10, Output.ValueType.PRESSURE, true, false));
						}
					}

					deviceSettings.setPressureSwitchControl1Flag(true);
				}
			}
		}
	};

	/**
	 * Writes the flag, then unchecks the other two modes. Android runs their listeners on that
	 * change, which clear their flags and hide their rows, so turning always-on on leaves only
	 * that mode set.
	 */
	CompoundButton.OnCheckedChangeListener psualwaysOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			deviceSettings.setSmartPSUPermanentlyOnFlag(isChecked);
			if (isChecked)
			{
				psu_timer_checkbox.setChecked(false);
				psu_sunswitch_checkbox.setChecked(false);
			}
		}
	};

	/**
	 * Timer and sun control may both be on at once; each unchecks only the always-on box, whose
	 * listener then clears the permanent-on flag.
	 */
	CompoundButton.OnCheckedChangeListener psutimerOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			deviceSettings.setSmartPSUTimerControlFlag(isChecked);

			if (isChecked)
			{
				psu_timer_labelline.setVisibility(View.VISIBLE);
				psu_timer_valueline.setVisibility(View.VISIBLE);

				psu_always_checkbox.setChecked(false);
			}
			else
			{
				psu_timer_labelline.setVisibility(View.GONE);
				psu_timer_valueline.setVisibility(View.GONE);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener psusunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			deviceSettings.setSmartPSUSunControlFlag(isChecked);

			if (isChecked)
			{
				// The first sunswitch hint appears as a toast only when the old setting was 1 or
				// 2; in every case the setting is then forced to 0. Unchecking leaves the
				// sunswitch setting as it is.
				if ((deviceSettings.getSunswitchSettings() == 1) || (deviceSettings.getSunswitchSettings() == 2))
				{
					BaseUtils.showToast(PumpFeatures.this, getString(R.string.features_psu_sunswitch_hint1), Toast.LENGTH_LONG);
				}

				deviceSettings.setSunswitchSettings(0);
				ActIrrLine.setVisibility(View.VISIBLE);
				psu_ssw_labelLine.setVisibility(View.VISIBLE);
				psu_ssw_valueLine.setVisibility(View.VISIBLE);
				psu_always_checkbox.setChecked(false);
			}
			else
			{
				ActIrrLine.setVisibility(View.GONE);
				psu_ssw_labelLine.setVisibility(View.GONE);
				psu_ssw_valueLine.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * On focus loss, empty text falls back to the stored value, the converted value is clamped to
	 * 0..2500 and stored. If limit 1 is now below limit 2, limit 2 is pulled down to limit 1 −
	 * max(0.5, 20% of limit 1), floored at 0; e.g. limit 1 = 1000 with limit 2 = 1200 gives limit
	 * 2 = 800. Limit 2 thus stays at or below limit 1.
	 */
	View.OnFocusChangeListener psusswlimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (!hasFocus) {
				try {
					if (psu_ssw_limit1_value.getText().length() <= 0) {
						psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
					}

					if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500.0) {
						psu_ssw_limit1_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
					}
					if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0) {
						psu_ssw_limit1_value.setText(output.outputString(0, Output.ValueType.WATTPERSQM, true, false));
					}

					// The cast truncates toward zero, so a converted 120.9 is stored as 120.
					deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
					if (deviceSettings.getSunswitchLimitValue1() < deviceSettings.getSunswitchLimitValue2()) {
						psu_ssw_limit2_value.setText(output.outputString(output.convertValue((Math.max(Double.parseDouble(psu_ssw_limit1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(psu_ssw_limit1_value.getText().toString())*0.2), 0)), Output.ValueType.WATTPERSQM, true), Output.ValueType.WATTPERSQM, true, false));
						deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
					}
				} catch (Exception exc) {
					psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));

					Log.e(TAG, "Exception: " + exc.getMessage(), exc);
				}
			}
		}
	};

	/**
	 * Same clamping to 0..2500 as limit 1. If limit 2 then exceeds limit 1, it is set equal to
	 * limit 1's text instead of a step below it, e.g. limit 1 = 800 and an entered 900 gives 800.
	 */
	View.OnFocusChangeListener psusswlimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				try {
					if (psu_ssw_limit2_value.getText().length() <= 0) {
						psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));
					}

					if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500.0) {
						psu_ssw_limit2_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
					}
					if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0) {
						psu_ssw_limit2_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
					}

					deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
					if (deviceSettings.getSunswitchLimitValue2() > deviceSettings.getSunswitchLimitValue1()) {
						psu_ssw_limit2_value.setText(output.outputString(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true, false));
						deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
					}
				} catch (Exception exc) {
					psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));

					Log.e(TAG, "Exception: " + exc.getMessage(), exc);
				}
			}
		}
	};

	/**
	 * Switches between pressure, TDH override and water level mode.
	 */
	public class pressureOnItemSelectedListener implements AdapterView.OnItemSelectedListener
	{				
		/**
		 * Besides showing and hiding the rows for the chosen mode, this converts stored limits and
		 * the analog range between modes for classes 3 and 4, sets wlmMsg for the pressure help
		 * and resets the bounds the focus listeners use.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			switch (position)
			{
				case 0:
					pressure_offset_layout.setVisibility(View.GONE);
					// Without a pressure sensor the checkbox row keeps its current visibility, and
					// wlmMsg 3 below selects the no-sensor help text.
					if (deviceSettings.isPressureSensorFlag())
					{
						pressure_checkbox_layout.setVisibility(View.VISIBLE);
					}
					if (deviceSettings.isPressureInputControl1Flag())
					{
						pressure_checkbox.setChecked(true);

						pressure_limit1_layout.setVisibility(View.VISIBLE);
						pressure_limit2_layout.setVisibility(View.VISIBLE);
					}
					else
					{
						pressure_checkbox.setChecked(false);

						pressure_limit1_layout.setVisibility(View.GONE);
						pressure_limit2_layout.setVisibility(View.GONE);
					}
					// For classes 3 and 4, leaving water-level mode divides the limits and the
					// analog range by 10: a limit of 40 is shown and stored as 4.0, and a range of
					// 100 becomes 10. Testing the old WLM flag, which is cleared further down,
					// keeps a repeated selection from dividing twice.
					if (deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4)
					{
						if (deviceSettings.isPressureWLMFlag())
						{
							pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1()/10, Output.ValueType.PRESSURE, true, false));
							pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2()/10, Output.ValueType.PRESSURE, true, false));

							deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), Output.ValueType.PRESSURE, true));
							deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), Output.ValueType.PRESSURE, true));

							deviceSettings.setDMAnalogInput1Range(deviceSettings.getDMAnalogInput1Range() / 10);
						}
					}
					else
					{
						// Other classes keep one stored scale and change only the display:
						// pressure shows a tenth of the stored value.
						pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1()/10, Output.ValueType.PRESSURE, true, false));
						pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2()/10, Output.ValueType.PRESSURE, true, false));
					}
					pressure_limit1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE, false, true));
					pressure_limit2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE, false, true));

					deviceSettings.setPressureTDHOverrideFlag(false);
					deviceSettings.setPressureWLMFlag(false);
					if (deviceSettings.isPressureSensorFlag())
					{
						wlmMsg = 0;
					}
					else
					{
						wlmMsg = 3;
					}
					pressure_checkbox.setEnabled(true);
					pressure_offset_value.setEnabled(true);
					break;
				case 1:
					pressure_offset_layout.setVisibility(View.GONE);
					pressure_checkbox_layout.setVisibility(View.GONE);
					pressure_limit1_layout.setVisibility(View.GONE);
					pressure_limit2_layout.setVisibility(View.GONE);

					if (deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4)
					{
						if (deviceSettings.isPressureWLMFlag())
						{

							// TDH mode hides the limit rows, so for classes 3 and 4 only the
							// stored values and range are divided, not the field texts.
							deviceSettings.setPressureInputControl1Value1(deviceSettings.getPressureInputControl1Value1() / 10);
							deviceSettings.setPressureInputControl1Value2(deviceSettings.getPressureInputControl1Value2() / 10);

							deviceSettings.setDMAnalogInput1Range(deviceSettings.getDMAnalogInput1Range() / 10);
						}
					}
					deviceSettings.setPressureTDHOverrideFlag(true);
					deviceSettings.setPressureWLMFlag(false);
					// TDH mode clears the limit control flag directly; the checkbox itself is not
					// unchecked here, so its listener does not run.
					deviceSettings.setPressureInputControl1Flag(false);
					wlmMsg = 1;
					pressure_checkbox.setEnabled(true);
					pressure_offset_value.setEnabled(true);
					break;
				case 2:
					pressure_offset_layout.setVisibility(View.VISIBLE);
					pressure_checkbox_layout.setVisibility(View.VISIBLE);

					if (deviceSettings.isPressureInputControl1Flag())
					{
						pressure_checkbox.setChecked(true);

						pressure_limit1_layout.setVisibility(View.VISIBLE);
						pressure_limit2_layout.setVisibility(View.VISIBLE);
					}
					else
					{
						pressure_checkbox.setChecked(false);

						pressure_limit1_layout.setVisibility(View.GONE);
						pressure_limit2_layout.setVisibility(View.GONE);
					}

					// For classes 3 and 4, entering water-level mode from pressure multiplies
					// limits and range by 10, the inverse of position 0: 4.0 becomes 40 and a
					// range of 10 becomes 100. The old flag guards this the same way.
					if (deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4)
					{
						if (!deviceSettings.isPressureWLMFlag())
						{
							pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1()*10, Output.ValueType.WATER_LEVEL, true, false));
							pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2()*10, Output.ValueType.WATER_LEVEL, true, false));

							deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
							deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

							deviceSettings.setDMAnalogInput1Range(deviceSettings.getDMAnalogInput1Range() * 10);
						}
					}
					else
					{
						// Other classes show the stored value unchanged as water level, the same
						// number that pressure mode shows as a tenth.
						pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
						pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
					}
					pressure_limit1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
					pressure_limit2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

					deviceSettings.setPressureTDHOverrideFlag(false);
					deviceSettings.setPressureWLMFlag(true);
					wlmMsg = 2;
					break;
				default:
					pressure_offset_layout.setVisibility(View.GONE);
					pressure_checkbox_layout.setVisibility(View.GONE);
					pressure_limit1_layout.setVisibility(View.GONE);
					pressure_limit2_layout.setVisibility(View.GONE);
					deviceSettings.setPressureTDHOverrideFlag(false);
					deviceSettings.setPressureWLMFlag(false);
					wlmMsg = 3;
					pressure_checkbox.setEnabled(true);
					pressure_offset_value.setEnabled(true);

					break;
			}
			
			// The bounds used by the focus listeners are reset on every selection. Classes 3 and 4
			// take the analog range just updated above for both modes; other classes get the fixed
			// 126 and 12.6.
			if ((deviceSettings.getDeviceClass() == 3) || (deviceSettings.getDeviceClass() == 4))
			{
				maxWaterLevelInput = deviceSettings.getDMAnalogInput1Range();
				maxPressureInput = deviceSettings.getDMAnalogInput1Range();
			} else {
				maxWaterLevelInput = 126;
				maxPressureInput = 12.6;
			}
			
			// Controls are re-enabled for super users and for positions 0 and 1; for other users
			// in water-level mode they keep whatever enabled state they already had.
			if (sharedPreferencesHelper.getBoolean("superUser", false) || (pressure_spinner.getSelectedItemPosition() == 0) || (pressure_spinner.getSelectedItemPosition() == 1))
			{
				pressure_offset_value.setEnabled(true);
				pressure_checkbox.setClickable(true);
				BaseUtils.enableButton(PumpFeatures.this, pressure_limit1_button);
				BaseUtils.enableButton(PumpFeatures.this, pressure_limit2_button);
				pressure_limit1_value.setEnabled(true);
				pressure_limit2_value.setEnabled(true);			
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{			
		}
	}

	// handler for the BroadcastReceiver
	private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() 
	{
		/**
    		 * This method will be called from Android ones the
    		 * broadcast receiver receives an intent.
    		 */ 
	    	@Override  
	    	public void onReceive(Context context, Intent intent)
	    	{
	    		// A broadcast with onlineStatus false, or with the key missing, which reads as
	    		// false, points extras at the copy taken in onCreate and redraws the controls from
	    		// deviceSettings; setOnlineStatus then writes into that same copy. A broadcast
	    		// without extras throws NullPointerException, which is logged and ignored.
	    		try
	    		{
	    			if (!intent.getExtras().getBoolean("onlineStatus"))
	    			{
	    				extras = originalExtras;
	    				loadControls();
				}
				
	    			setOnlineStatus(intent.getExtras().getBoolean("onlineStatus"));
	    		}
	    		catch (NullPointerException exc)
	    		{
        			Log.e(TAG, "Exception: " + exc.getMessage(), exc);
	    		}
    		}
    	};

	private BroadcastReceiver actualDataReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive (Context context, Intent intent){
			// requireNonNull throws when the intent has no extras; a missing key reads as 0.0. The
			// cast truncates, so 812.7 is shown as 812.
			int actualIrradiation = (int)Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation");
			setIrradiationValue(actualIrradiation);
		}
	};
	
	/**
	 * Here the views of the selected pump are looked up,
	 * the receivers are registered and all controls
	 * are initialised and loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pump_features);

		// Every later step reads extras, including setOnlineStatus, onTimeSet and saveSystem,
		// which returns it.
		extras = this.getIntent().getExtras();
		if (extras == null)
		{
			BaseUtils.restartAppWhenDataIsNull(this);
		}

		// Copy kept so that the offline path of connectStateReceiver can fall back to the extras
		// as first received.
		originalExtras.putAll(extras); 
		
		deviceSettings = DeviceSettings.getInstance();
		if (deviceSettings == null)
		{
			BaseUtils.restartAppWhenDataIsNull(this);
		}
		
		if (deviceSettings.getDeviceSettingBundle() == null)
		{
			BaseUtils.restartAppWhenDataIsNull(this);
		}
		
		originalDeviceSettings = new Bundle();
		// putAll copies the current mappings into a new bundle, so later puts into the settings
		// bundle are not reflected in this snapshot.
		originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("onlineStatus");
		// RECEIVER_NOT_EXPORTED accepts this app's broadcasts only. The same receiver is
		// unregistered in saveSystem, cancelSystem and onDestroy.
		ContextCompat.registerReceiver(this, connectStateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
		boolean flag = sharedPreferencesHelper.getBoolean("settingsUseUsUnits", false);
		output = new Output(flag, true);

		// set the Title
		
		TextView topTitle = (TextView) findViewById(R.id.title_tv);
		TextView topAdd = (TextView) findViewById(R.id.title_add_tv);
		topTitle.setText(deviceSettings.getPumpName());
		// The subtitle is built from the pump profile and left empty when there is no profile for
		// this pump number.
		PumpDatabase pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
		if (pumpDatabase != null) {
			topAdd.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
		} else {
			topAdd.setText("");
		}
		
		// "find" all views
		pressure_spinner = (Spinner) findViewById(R.id.pressure_spinner);
		pressure_offset_layout = (LinearLayout) findViewById(R.id.pressure_offset_layout);
		pressure_offset_value = (EditText) findViewById(R.id.pressure_offset_value);
		pressure_offset_unit = (TextView) findViewById(R.id.pressure_offset_unit);
		pressure_checkbox_layout = (LinearLayout) findViewById(R.id.pressure_checkbox_layout);
		pressure_checkbox = (CheckBox) findViewById(R.id.pressure_checkbox);
		pressure_limit1_layout = (LinearLayout) findViewById(R.id.pressure_limit1_layout);
		pressure_limit2_layout = (LinearLayout) findViewById(R.id.pressure_limit2_layout);
		pressure_limit1_button = (Button) findViewById(R.id.pressure_limit1_button);
		BaseUtils.enableButton(this, pressure_limit1_button);
		pressure_limit2_button = (Button) findViewById(R.id.pressure_limit2_button);
		BaseUtils.enableButton(this, pressure_limit2_button);
		pressure_limit1_value = (EditText) findViewById(R.id.pressure_limit1_value);
		pressure_limit2_value = (EditText) findViewById(R.id.pressure_limit2_value);
		pressure_limit1_unit = (TextView) findViewById(R.id.pressure_limit1_unit);		
		pressure_limit2_unit = (TextView) findViewById(R.id.pressure_limit2_unit);

		psu_always_checkbox = (CheckBox) findViewById(R.id.psu_always_checkbox);
		psu_timer_checkbox = (CheckBox) findViewById(R.id.psu_timer_checkbox);
		psu_sunswitch_checkbox = (CheckBox) findViewById(R.id.psu_sunswitch_checkbox);
		psu_timer_labelline = (LinearLayout) findViewById(R.id.psu_timer_labelline);
		psu_timer_valueline = (LinearLayout) findViewById(R.id.psu_timer_valueline);
		ActIrrLine = (LinearLayout) findViewById(R.id.ActIrrLine);
		psu_ssw_labelLine = (LinearLayout) findViewById(R.id.psu_ssw_labelLine);
		psu_ssw_valueLine = (LinearLayout) findViewById(R.id.psu_ssw_valueLine);
		psurttimer_on_value = (Button) findViewById(R.id.psu_timer_on_value);
		BaseUtils.enableButton(this, psurttimer_on_value);
		psurttimer_off_value = (Button) findViewById(R.id.psu_timer_off_value);
		BaseUtils.enableButton(this, psurttimer_off_value);
		psu_ssw_limit1_value = (EditText) findViewById(R.id.psu_ssw_limit1_value);
		psu_ssw_limit2_value = (EditText) findViewById(R.id.psu_ssw_limit2_value);
		ActIrr1Text = (TextView) findViewById(R.id.Act_Irr_1_value);

		LinearLayout psu_view = findViewById(R.id.role_feat_psu_view);

		dummyText = (EditText) findViewById(R.id.dummytext);

		IntentFilter intentFilterActualData = new IntentFilter();
		intentFilterActualData.addAction("actualData");
		// Delivers live irradiation to setIrradiationValue, which writes it into the irradiation
		// line of the sunswitch section.
		ContextCompat.registerReceiver(this, actualDataReceiver, intentFilterActualData, ContextCompat.RECEIVER_NOT_EXPORTED);

		saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(SaveClickListener);
		BaseUtils.enableButton(this, saveButton);

		// Handle the cancel-Button
		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(CancelOnClickListener);
		BaseUtils.enableButton(this, cancelButton);


		// Must follow the lookup of saveButton above, because setOnlineStatus enables or disables
		// that button.
		setOnlineStatus(extras.getBoolean("onlineStatus"));
		
		// Initialise and load all the controls
		loadLists();
		// The spinner adapter from loadLists must be set first, because loadPressure selects a
		// spinner position by index.
		loadControls();
		
		// Runs after loadControls; the pressure fields and buttons are enabled only when the
		// device reports a pressure sensor.
		checkFeatureList();
		
		// hide the PSU view for old ps and ps2
		if (pumpDatabase != null) {
			// The PSU section stays visible only when a pump profile exists and its appended pump
			// is neither OLD_PS nor PS2.
			if ((pumpDatabase.getAppendedPump() == Global.appendedPump.OLD_PS.ordinal()) || (pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal()))
			{
				psu_view.setVisibility(View.GONE);
			}
		} else {
			psu_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the spinner with the pressure modes.
	 */
	private void loadLists()
	{		
		// The order of these three strings fixes the positions that loadPressure selects and
		// onItemSelected switches on.
		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.features_list_pressure));
		items.add(getString(R.string.features_list_tdh));
		items.add(getString(R.string.features_list_waterlevel));
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
		pressure_spinner.setAdapter(adapter);		
	}
	
	/**
	 * During the loop through the different categories
	 * every possible control will be initialised.
	 */
	private void loadControls()
	{
		// Reads everything from deviceSettings, not from extras, so the same call can redraw the
		// screen after the offline reset.
		loadPressure(deviceSettings.isPressureSensorFlag(), 
				     deviceSettings.isPressureTDHOverrideFlag(), 
				     deviceSettings.isPressureWLMFlag(), 
				     deviceSettings.isPressureInputControl1Flag(),
				     deviceSettings.getDMAnalogInput1Offset(), 
				     deviceSettings.getPressureInputControl1Value1(), 
				     deviceSettings.getPressureInputControl1Value2(),
				     deviceSettings.isPressureSwitchControl1Flag());
		
		// Stored run and stop times are minutes of the day split into hours and minutes, e.g. 570
		// gives 570 / 60 = 9 and 570 % 60 = 30.
		loadPsu (deviceSettings.isSmartPSUPermanentlyOnFlag(),
			 deviceSettings.isSmartPSUSunControlFlag(),
			 deviceSettings.isSmartPSUAmountFlag(),
			 deviceSettings.getSunswitchLimitValue1(),
			 deviceSettings.getSunswitchLimitValue2(),
			 deviceSettings.isSmartPSUTimerControlFlag(),
			 deviceSettings.getSmartPSURunningValue() / 60,
			 deviceSettings.getSmartPSURunningValue() % 60,
			 deviceSettings.getSmartPSUStopValue() / 60,
			 deviceSettings.getSmartPSUStopValue() % 60,
			 deviceSettings.isPSUSmartStartControlFlag(),
			 deviceSettings.getPSUSmartStartValue(),
			 deviceSettings.isPSUSpeedControlFlag(),
			 deviceSettings.getPSUSpeedControlValue());
	}

	private void setOnlineStatus(boolean onlineStatus)
	{
		// The status is kept in extras so that onTimeSet can check it and saveSystem returns it
		// with the rest of the extras.
		extras.putBoolean("onlineStatus", onlineStatus);

		if (onlineStatus)
		{
			BaseUtils.enableButton(this, saveButton);
		}
		else
		{
			BaseUtils.disableButton(this, saveButton);
		}
	}

	private void setIrradiationValue(int actualIrradiation)
	{
		ActIrr1Text.setText (" " + actualIrradiation);

	}

	/**
	 * Sets the spinner, rows, field texts, captions and listeners from the given values. The value
	 * type comes from the WLM flag in deviceSettings, which loadControls also passes in as
	 * pressureWLMFlag. On a repeat call from the offline path the checkbox listener is already
	 * attached, so setChecked below runs it too.
	 */
	private void loadPressure(boolean pressureSensor, boolean pressureTDHOverride, boolean pressureWLMFlag, 
			                  boolean pressureFeaturesFlag, double DMAnalogInput1Offset, 
			                  double pressureInputControl1Value1, double pressureInputControl1Value2, boolean pressureSwitchControl1Flag)
	{
		Output.ValueType valueType;
		if (deviceSettings.isPressureWLMFlag()) {
			valueType = Output.ValueType.WATER_LEVEL;
		} else {
			valueType = Output.ValueType.PRESSURE;
		}

		// Without a sensor, pressure mode is forced and touches on the spinner open the help
		// instead; returning true on ACTION_DOWN consumes the touch so the drop-down never opens.
		if (!pressureSensor)
		{
			pressure_spinner.setSelection(0);
			pressure_spinner.setClickable(false);
			
			pressure_offset_layout.setVisibility(View.GONE);
			pressure_checkbox_layout.setVisibility(View.GONE);
			pressure_limit1_layout.setVisibility(View.GONE);
			pressure_limit2_layout.setVisibility(View.GONE);
			
			pressure_spinner.setOnTouchListener(new View.OnTouchListener() 
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						showHelp(HELP_WLM_ID, view.getId(), 3);
						return true;
					}

					return false;
				}
			});
		}			
		else
		{
			if (pressureTDHOverride)
			{
				pressure_spinner.setClickable(true);
				
				pressure_spinner.setSelection(1);				
				
				// Clearing the touch listener undoes the help-only behaviour that an earlier
				// no-sensor load may have installed.
				pressure_spinner.setOnTouchListener(null);
				
				pressure_offset_layout.setVisibility(View.GONE);
				
				pressure_checkbox_layout.setVisibility(View.GONE);
				pressure_limit1_layout.setVisibility(View.GONE);
				pressure_limit2_layout.setVisibility(View.GONE);				
			}
			else
			{
				if (pressureWLMFlag)
                {
					pressure_spinner.setClickable(true);
					
					pressure_spinner.setSelection(2);
					
					pressure_spinner.setOnTouchListener(null);
					
					pressure_offset_layout.setVisibility(View.VISIBLE);
					
					pressure_checkbox_layout.setVisibility(View.VISIBLE);             
				}
				else
				{
					pressure_spinner.setClickable(true);
					
					pressure_spinner.setSelection(0);
								
					pressure_spinner.setOnTouchListener(null);
					
					pressure_offset_layout.setVisibility(View.GONE);
					
					pressure_checkbox_layout.setVisibility(View.VISIBLE);					
				}
			}
		}
			
		// This follows the mode branches, so the limit rows track the control flag even where a
		// branch above hid them.
		if (pressureFeaturesFlag)
		{
			pressure_checkbox.setChecked(true);

			pressure_limit1_layout.setVisibility(View.VISIBLE);
			pressure_limit2_layout.setVisibility(View.VISIBLE);								
		}	
		else
		{
			pressure_checkbox.setChecked(false);

			pressure_limit1_layout.setVisibility(View.GONE);
			pressure_limit2_layout.setVisibility(View.GONE);
		}	
		
		pressure_checkbox.setOnCheckedChangeListener(pressureCheckboxOnCheckedChangeListener);
		
		// The offset is always shown as a water level, whatever mode is selected.
		pressure_offset_value.setText(output.outputString(DMAnalogInput1Offset, Output.ValueType.WATER_LEVEL, true, false));
		pressure_offset_value.invalidate();
		pressure_offset_value.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener);
		pressure_offset_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
		
		// A negative stored limit shows a default instead: minWaterLevelInput (0.5) for limit 1
		// and 1.5 for limit 2, in the current value type. The stored value stays negative until a
		// listener writes it.
		if (pressureInputControl1Value1 < 0)
		{
			pressure_limit1_value.setText(output.outputString(minWaterLevelInput, valueType, true, false));
		}
		else
		{
			if (deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4)
			{
				pressure_limit1_value.setText(output.outputString(pressureInputControl1Value1, valueType, true, false));
			}
			else
			{
				if (deviceSettings.isPressureWLMFlag())
				{
					pressure_limit1_value.setText(output.outputString(pressureInputControl1Value1, valueType, true, false));
				}
				else
				{
					// Only pressure on classes other than 3 and 4 is stored tenfold, so only it is
					// divided here: stored 35 shows as 3.5.
					pressure_limit1_value.setText(output.outputString(pressureInputControl1Value1 / 10.0, valueType, true, false));
				}
			}
		}
		pressure_limit1_value.invalidate();
		pressure_limit1_value.setOnFocusChangeListener(wlmLimit1OnFocusChangeListener);
		pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
		
		if (pressureInputControl1Value2 < 0)
		{
			pressure_limit2_value.setText(output.outputString(1.5, valueType, true, false));
		}
		else
		{	
			if (deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4)
			{
				pressure_limit2_value.setText(output.outputString(pressureInputControl1Value2, valueType, true, false));
			}
			else
			{
				if (deviceSettings.isPressureWLMFlag())
				{
					pressure_limit2_value.setText(output.outputString(pressureInputControl1Value2, valueType, true, false));
				}
				else
				{
					pressure_limit2_value.setText(output.outputString(pressureInputControl1Value2 / 10.0, valueType, true, false));
				}
			}
		}
		pressure_limit2_value.invalidate();
		pressure_limit2_value.setOnFocusChangeListener(wlmLimit2OnFocusChangeListener);
		pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));
		
		// With the flag set, limit 1 is labelled above and limit 2 below, matching the ordering
		// the listeners keep (limit 2 not above limit 1).
		if (pressureSwitchControl1Flag)
		{
			pressure_limit1_button.setText(getString(R.string.feature_pressure_above));
			pressure_limit2_button.setText(getString(R.string.feature_pressure_below));
		}
		else
		{
			pressure_limit1_button.setText(getString(R.string.feature_pressure_below));
			pressure_limit2_button.setText(getString(R.string.feature_pressure_above));
		}
		
		pressure_limit1_button.setOnClickListener(pressureLimitClickListener);
		pressure_limit2_button.setOnClickListener(pressureLimitClickListener);
		
		pressure_spinner.setOnItemSelectedListener(new pressureOnItemSelectedListener());
	}

	/**
	 * Called from loadControls and from onTimeSet when offline. Visibility is reset first, then
	 * each flag is applied in turn: always-on, timer, sun. A later flag unchecks always-on again,
	 * so a stored combination shows the timed or sun mode.
	 */
	private void loadPsu (Boolean smartPSUPermanentlyOnFlag,
						  Boolean smartPSUSunControlFlag,
						  Boolean smartPSUAmountFlag,
						  Integer SunswitchLimitValue1,
						  Integer SunswitchLimitValue2,
						  Boolean smartPSUTimerControlFlag,
						  Integer smartPSURunningValueHours,
						  Integer smartPSURunningValueMinutes,
						  Integer smartPSUStopValueHours,
						  Integer smartPSUStopValueMinutes,
						  Boolean PSUSmartStartControlFlag,
						  Integer PSUSmartStartValue,
						  Boolean PSUSpeedControlFlag,
						  Double PSUSpeedControlValue)
	{
		// init values
		psu_timer_labelline.setVisibility(View.GONE);
		psu_timer_valueline.setVisibility(View.GONE);
		ActIrrLine.setVisibility(View.GONE);
		psu_ssw_labelLine.setVisibility(View.GONE);
		psu_ssw_valueLine.setVisibility(View.GONE);

		// On the first call no checkbox listener is attached yet, so these setChecked calls only
		// set state; on later calls the listeners attached at the end are in place and also update
		// the flags and rows.
		if (smartPSUPermanentlyOnFlag)
		{
			psu_always_checkbox.setChecked(true);
			psu_timer_checkbox.setChecked(false);
			psu_sunswitch_checkbox.setChecked(false);
			psu_timer_labelline.setVisibility(View.GONE);
			psu_timer_valueline.setVisibility(View.GONE);
			ActIrrLine.setVisibility(View.GONE);
			psu_ssw_labelLine.setVisibility(View.GONE);
			psu_ssw_valueLine.setVisibility(View.GONE);
		}

		if (smartPSUTimerControlFlag)
		{
			psu_always_checkbox.setChecked(false);
			psu_timer_checkbox.setChecked(true);
			psu_timer_labelline.setVisibility(View.VISIBLE);
			psu_timer_valueline.setVisibility(View.VISIBLE);
		}

		if (smartPSUSunControlFlag)
		{
			psu_always_checkbox.setChecked(false);
			psu_sunswitch_checkbox.setChecked(true);
			ActIrrLine.setVisibility(View.VISIBLE);
			psu_ssw_labelLine.setVisibility(View.VISIBLE);
			psu_ssw_valueLine.setVisibility(View.VISIBLE);
		}

		psu_ssw_limit1_value.setText(output.outputString(SunswitchLimitValue1, Output.ValueType.NONE, true, false));
		psu_ssw_limit2_value.setText(output.outputString(SunswitchLimitValue2, Output.ValueType.NONE, true, false));

		psurttimer_on_value.setOnClickListener(psuRunClickListener);
		psurttimer_off_value.setOnClickListener(psuPauseClickListener);
		psurttimer_on_value.setOnClickListener(psuRunClickListener);
		psurttimer_off_value.setOnClickListener(psuPauseClickListener);

		// default running time 09:30
		if ((smartPSURunningValueHours == 0) && (smartPSURunningValueMinutes == 0))
		{
			// 9 * 60 + 30 = 570 minutes, written only when both parts are 0, which means a stored
			// value of 0. The parameters are a snapshot, so the texts below read deviceSettings
			// again to pick up this default.
			deviceSettings.setSmartPSURunningValue(9 * 60 + 30);
		}

		// default stop time 16:30
		if ((smartPSUStopValueHours == 0) && (smartPSUStopValueMinutes == 0))
		{
			deviceSettings.setSmartPSUStopValue(16 * 60 + 30);
		}

		// Each part is formatted by Output.timeFormat, e.g. 990 minutes gives 990 / 60 = 16 and
		// 990 % 60 = 30.
		psurttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() / 60) + ":" + Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() % 60));
		psurttimer_off_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() / 60) + ":" + Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() % 60));
		// The listeners go on after the checkboxes and fields have been filled.
		psu_always_checkbox.setOnCheckedChangeListener(psualwaysOnCheckedChangeListener);
		psu_timer_checkbox.setOnCheckedChangeListener(psutimerOnCheckedChangeListener);
		psu_sunswitch_checkbox.setOnCheckedChangeListener(psusunswitchOnCheckedChangeListener);
		psu_ssw_limit1_value.setOnFocusChangeListener(psusswlimit1OnFocusChangeListener);
		psu_ssw_limit2_value.setOnFocusChangeListener(psusswlimit2OnFocusChangeListener);
	}

	/**
	 * show stop or run time dialog fragment
	 * 
	 * @param typeCode PSU_RUN_TIME_DIALOG or PSU_PAUSE_TIME_DIALOG
	 */
	private void showFragmentDialog(int typeCode)
	{
		// Hours are clamped to 0..23 and minutes to 0..59 before the picker opens, so a stored
		// 1500 minutes (25 h 0 min) opens at 23:00. typeDialog is set here for onTimeSet, which
		// this activity receives as the dialog's listener.
		TimerPickerDialogFragment alarmDialog = null;
		if (typeCode == PSU_RUN_TIME_DIALOG)
		{
			alarmDialog = TimerPickerDialogFragment.newInstance(Math.max(Math.min(deviceSettings.getSmartPSURunningValue() / 60, 23), 0), Math.max(Math.min(deviceSettings.getSmartPSURunningValue() % 60, 59), 0), R.string.operation_rttimer_start);
			typeDialog = PSU_RUN_TIME_DIALOG;
		}
		if (typeCode == PSU_PAUSE_TIME_DIALOG)
		{
			alarmDialog = TimerPickerDialogFragment.newInstance(Math.max(Math.min(deviceSettings.getSmartPSUStopValue() / 60, 23), 0), Math.max(Math.min(deviceSettings.getSmartPSUStopValue() % 60, 59), 0), R.string.operation_rttimer_stop);
			typeDialog = PSU_PAUSE_TIME_DIALOG;
		}

		alarmDialog.setListener(this);
		alarmDialog.show(getSupportFragmentManager(), null);
	}

	/**
	 * The picked time is stored as minutes of the day, e.g. 14:05 gives 14 * 60 + 5 = 845. When
	 * offline the pick is dropped and loadPsu redraws the PSU section from deviceSettings, so the
	 * button keeps the stored time.
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		// check which Dialog is selected and if the devicemode is online or not
		// if online then take over the value, if offline then reload the PSU controls

		if (typeDialog == PSU_RUN_TIME_DIALOG)
		{
			if (extras.getBoolean("onlineStatus"))
			{
				deviceSettings.setSmartPSURunningValue((hourOfDay * 60) + minute);
				psurttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
			} else {
				loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(),
						deviceSettings.isSmartPSUSunControlFlag(),
						deviceSettings.isSmartPSUAmountFlag(),
						deviceSettings.getSunswitchLimitValue1(),
						deviceSettings.getSunswitchLimitValue2(),
						deviceSettings.isSmartPSUTimerControlFlag(),
						deviceSettings.getSmartPSURunningValue() / 60,
						deviceSettings.getSmartPSURunningValue() % 60,
						deviceSettings.getSmartPSUStopValue() / 60,
						deviceSettings.getSmartPSUStopValue() % 60,
						deviceSettings.isPSUSmartStartControlFlag(),
						deviceSettings.getPSUSmartStartValue(),
						deviceSettings.isPSUSpeedControlFlag(),
						deviceSettings.getPSUSpeedControlValue());
			}
		}

		if (typeDialog == PSU_PAUSE_TIME_DIALOG)
		{
			if (extras.getBoolean("onlineStatus"))
			{
				deviceSettings.setSmartPSUStopValue((hourOfDay * 60) + minute);
				psurttimer_off_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
			} else {
				loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(),
						deviceSettings.isSmartPSUSunControlFlag(),
						deviceSettings.isSmartPSUAmountFlag(),
						deviceSettings.getSunswitchLimitValue1(),
						deviceSettings.getSunswitchLimitValue2(),
						deviceSettings.isSmartPSUTimerControlFlag(),
						deviceSettings.getSmartPSURunningValue() / 60,
						deviceSettings.getSmartPSURunningValue() % 60,
						deviceSettings.getSmartPSUStopValue() / 60,
						deviceSettings.getSmartPSUStopValue() % 60,
						deviceSettings.isPSUSmartStartControlFlag(),
						deviceSettings.getPSUSmartStartValue(),
						deviceSettings.isPSUSpeedControlFlag(),
						deviceSettings.getPSUSpeedControlValue());
			}
		}
	}
	
	/**
	 * This function will be called if the save button was pressed.
	 */
	private View.OnClickListener SaveClickListener = new View.OnClickListener()
    {
		public void onClick(View view) 
		{			
			// Classes other than 2, 3 and 4 keep pump number 0; class 4 also sets controller type
			// 0.
			if (deviceSettings.getPumpNo() == 0)
			{
				// no pump number set yet: choose one by device class
				switch (deviceSettings.getDeviceClass())
				{		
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
				}
			}
 
			// saveSystem commits the focused field before the result is built, so this must be the
			// last step of the click.
			saveSystem();
		}
    };
	
	/**
	 * This Functions will be called when the cancel button was pressed.
	 */
	private View.OnClickListener CancelOnClickListener = view -> cancelSystem();

	/**
	 * Both time buttons open the same picker; the code passed decides which stored time the pick
	 * edits.
	 */
	private View.OnClickListener psuPauseClickListener = view -> {
		showFragmentDialog(PSU_PAUSE_TIME_DIALOG);
	};

	private View.OnClickListener psuRunClickListener = view -> {
		showFragmentDialog(PSU_RUN_TIME_DIALOG);
	};
	
	private void saveSystem() {
		// close the keyboard
		// for this we have to set the focus to an other element which doesn't have action listener
		dummyText.requestFocus();

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the catch covers a receiver already removed.
		try
		{
			if (connectStateReceiver != null)
			{
				unregisterReceiver(connectStateReceiver);
			}

			if (actualDataReceiver != null)
			{
				unregisterReceiver(actualDataReceiver);
			}
		}
		catch (IllegalArgumentException exc)
		{
			Log.e(TAG, "Exception: " + exc.getMessage(), exc);
		}
		
		// return the changed settings to the caller
		Intent intent = new Intent();
		// The result carries extras, including onlineStatus; the edited settings themselves stay
		// in the shared deviceSettings.
		intent.putExtras(extras);
		// The result code is the ordinal of CHANGE_SETTINGS, not RESULT_OK.
		setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
		finish();
	}

	/**
	 * No setResult call here, so the caller receives the activity's default result,
	 * RESULT_CANCELED.
	 */
	private void cancelSystem() {
		// restore the settings as they were when the screen was opened
		new DeviceSettings(originalDeviceSettings);

		try
		{
			if (connectStateReceiver != null)
			{
				unregisterReceiver(connectStateReceiver);
			}

			if (actualDataReceiver != null)
			{
				unregisterReceiver(actualDataReceiver);
			}
		}
		catch (IllegalArgumentException exc)
		{
			Log.e(TAG, "Exception: " + exc.getMessage(), exc);
		}

		finish();
	}

	/**
	 * Method for the help button on Pressure.
	 * 
	 * @param view The View which was clicked.
	 */
	public void OnPressureHelpClick(View view)
	{
		// wlmMsg, set by the spinner listener, selects which pressure help text is shown.
		showHelp(HELP_WLM_ID, view.getId(), wlmMsg);
	}
	
	/**
	 * Method for the help button on PSU.
	 * 
	 * @param view The View which was clicked.
	 */
	public void OnPsuHelpClick(View view)
	{
		showHelp(HELP_PSU_ID, view.getId(), 0);
	}
	
	/**
	 * Method for the help button on Pump Control.
	 * 
	 * @param view The View which was clicked.
	 */
	public void OnPumpControlHelpClick(View view)
	{
		showHelp(HELP_PUMP_CONTROL_ID, view.getId(), 0);
	}
	
	/**
	 * Method for the help button on Amount Control.
	 * 
	 * @param view The View which was clicked.
	 */
	public void OnAmountControlHelpClick(View view)
	{
		showHelp(HELP_AMOUNT_ID, view.getId(), 0);
	}
	
	/**
	 * This method opens up a Dialog and shows
	 * the help information for the selected 
	 * category and control.
	 * 
	 * @param mode Defines the category of the help.
	 * @param id   the id of the view which needs the help
	 * @param msg The value depending the Message.  
	 */
	private void showHelp(int mode, int id, int msg)
	{
		// The builder is filled by category and view id; an id matched by no case in the
		// water-level category leaves the dialog without title or message. For the pressure-choice
		// help, msg 0 and any unlisted value give the first text, 1 the second, 2 the third, and 3
		// the text also shown on spinner touches without a sensor.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Prepare the help for the selected category and control.
		switch (mode)
		{
			case HELP_WLM_ID:
			{
				switch (id)
				{
					case R.id.help_pressure_choice:
					{
						switch (msg)
						{
							// default shares the branch with case 0, so any msg outside 0..3 falls
							// back to the first help text.
							default:
							case 0:
								builder.setTitle(R.string.help_wlm_title1);
								builder.setMessage(R.string.help_wlm_msg1);
								break;
							case 1:
								builder.setTitle(R.string.help_wlm_title2);
								builder.setMessage(R.string.help_wlm_msg2);
								break;
							case 2:	
								builder.setTitle(R.string.help_wlm_title3);
								builder.setMessage(R.string.help_wlm_msg3);
								break;
							case 3:
								builder.setTitle(R.string.help_wlm_title1);
								builder.setMessage(R.string.help_wlm_msg4);
								break;
						}
						break;
					}
					case R.id.help_pressure_control:
					{
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(getString(R.string.help_wlm_msg5));
						break;
					}
					case R.id.pressure_spinner:
					{
						builder.setTitle(R.string.help_wlm_title1);
						builder.setMessage(R.string.help_wlm_msg4);
						break;
					}
				}
				
				break;
			}
			case HELP_PSU_ID:
			{
				switch (id)
				{
					case R.id.help_psu_sunswitch:
					{
						builder.setTitle(R.string.help_psu_title3);
						builder.setMessage(R.string.help_psu_msg3);
						break;
					}
					case R.id.help_psu_timer:
					{
						builder.setTitle(R.string.help_psu_title2);
						builder.setMessage(R.string.help_psu_msg2);
						break;
					}
					default:
					{
						builder.setTitle(R.string.help_psu_title1);
						builder.setMessage(R.string.help_psu_msg1);
						break;
					}
				}
				
				break;
			}
			// Pump-control, amount and any unknown category share one dialog that uses
			// settings_hint18 for both title and message.
			case HELP_PUMP_CONTROL_ID:
			case HELP_AMOUNT_ID:
			default:
			{
				builder.setTitle(R.string.settings_hint18);
				builder.setMessage(R.string.settings_hint18);
				break;
			}
		}
		
		// initialise the Dialog
		builder.setCancelable(true);
		// The OK button has no action of its own; pressing it just closes the dialog.
		builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
			// do nothing
		});
		DialogHelper.showDialogWithCheck(PumpFeatures.this, builder.create());
	}
	
	/**
	 * Here we have to check which of the available controls
	 * of the pump are activated. The disabled field can't be modified.
	 */
	private void checkFeatureList()
	{
		// Only with a pressure sensor are the pressure fields and buttons enabled; the spinner
		// listener re-enables them on later selections.
		if(deviceSettings.isPressureSensorFlag())
		{
			pressure_offset_value.setEnabled(true);
			pressure_checkbox.setClickable(true);
			BaseUtils.enableButton(PumpFeatures.this, pressure_limit1_button);
			BaseUtils.enableButton(PumpFeatures.this, pressure_limit2_button);
			pressure_limit1_value.setEnabled(true);
			pressure_limit2_value.setEnabled(true);					
		}
		// The PSU controls are enabled with no condition.
		psu_always_checkbox.setClickable(true);
		psu_timer_checkbox.setClickable(true);
		psu_sunswitch_checkbox.setClickable(true);
		BaseUtils.enableButton(PumpFeatures.this, psurttimer_on_value);
		BaseUtils.enableButton(PumpFeatures.this, psurttimer_off_value);
		psu_ssw_limit1_value.setEnabled(true);
		psu_ssw_limit2_value.setEnabled(true);

	}

	@Override
	public void onBackPressed()
	{
		// Back behaves exactly like the cancel button.
		cancelSystem();
	}

	@Override
	protected void onDestroy()
	{
		// After save or cancel the receivers are already unregistered, so the first call throws;
		// the exception is logged at debug level and super.onDestroy still runs.
		try
		{
			unregisterReceiver(connectStateReceiver);
			unregisterReceiver(actualDataReceiver);
		}
		catch (IllegalArgumentException exc)
		{
			Log.d(TAG, "Receivers already unregistered: " + exc.getMessage());
		}
		super.onDestroy();
	}
}
