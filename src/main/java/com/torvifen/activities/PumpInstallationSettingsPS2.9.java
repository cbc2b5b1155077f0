package com.torvifen.activities;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.Output.ValueType;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;

/**
 * This activity edits analog input 2 and the interval settings of a PS2 device, writing changes
 * into deviceSettings. Which sensor modes are offered depends on the firmware version.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {

	private SharedPreferences settings;
	private DeviceSettings deviceSettings;

	private CheckBox analogInput1mAErrorActiveCb;
	private LinearLayout analogInput1mAErrorActiveLl;

	private LinearLayout analogInput2SpinnerTitle;
	private LinearLayout analogInput2SpinnerLine;
	private LinearLayout analogInput2LabelLine;
	private LinearLayout analogInput2ValueLine;
	private LinearLayout analogInput2LabelLineMin;
	private LinearLayout analogInput2ValueLineMin;
	private TextView profileMeasureRange2;
	private EditText analogInput2Text;
	private EditText analogInput2TextMin;
	private TextView analogInput2Unit;
	private TextView analogInput2UnitMin;
	private Spinner analogInput2Spinner;
	private CheckBox analogInput2Checkbox;
	private CheckBox analogInput2CompensationCheckbox;
	private LinearLayout analogInput2OverrideTdhLl;
	private CheckBox overrideTdh2Cb;
	private CheckBox analogInput2mAErrorActiveCb;
	private LinearLayout analogInput2mAErrorActiveLl;

	private LinearLayout analogInput2FactorLabelLl;

	private LinearLayout analogInput2FactorLl;
	private EditText analogInput2FactorValueEt;
	private LinearLayout analogInput2OffsetLayout;
	private TextView analogInput2OffsetUnitTv;
	private EditText analogInput2OffsetValueEt;
	private Output output;

	private Spinner intervalSpinner;

	/**
	 * This stores the help text type chosen when the input is loaded, as listed in
	 * loadAnalogInput2.
	 */
	private int analogInput2MsgType;

	/**
	 * This writes the mA error flag straight into deviceSettings on every change.
	 */
	CompoundButton.OnCheckedChangeListener analogInput2MaErrorActiveChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setAnalog2MaErrorActiveFlag(isChecked);
		}
	};

	/**
	 * This writes the atmospheric compensation flag straight into deviceSettings on every change.
	 */
	CompoundButton.OnCheckedChangeListener compensation2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setAtmosphericInput2Flag(isChecked);
		}
	};

	private void loadAnalogInput2(boolean analog2Active, double analogInput2MeasuringRange, double analogInput2MeasuringRangeMin, boolean analogInput2OverrideTDH,
			boolean analogInput2MAErrorActive, boolean analog2WlmActive, double analogInput2Offset, boolean analog2SpeedActive, boolean analog2TemperatureActive,
			boolean analog2AbsolutePressureActive, boolean analog2AbsoluteLevelActive) {
		ArrayList<String> wlmValuesList = new ArrayList<String>();
		wlmValuesList.add(getString(R.string.profile_pressure_sensor));
		wlmValuesList.add(getString(R.string.profile_level_sensor));
		// The version string is compared as a decimal number, so "1.8" (1.80) counts as newer than
		// "1.78", while "1.10" (1.1) counts as older than "1.44". A null or non-numeric version
		// throws here.
		if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
			wlmValuesList.add(getString(R.string.profile_speed_sensor));
		} else {
			// Clearing the local flag keeps the branch chain and the input checkbox below from
			// choosing spinner position 2 when no speed entry was added.
			analog2SpeedActive = false;
		}
		if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.61) {
			wlmValuesList.add(getString(R.string.temp_sensor));
		} else {
			// Cleared for the same reason, because position 3 exists only when the temperature
			// entry was added.
			analog2TemperatureActive = false;
		}
		// The absolute level entry needs firmware 1.78 or later and either the absolute level flag
		// or the atmospheric flag. Without it, both absolute modes are forced off.
		if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.78 && (deviceSettings.isAbsoluteLevelSensor2Flag() || deviceSettings.isAtmosphericPossibleFlag())) {
			wlmValuesList.add(getString(R.string.profile_absolute_level_sensor));
		} else {
			analog2AbsolutePressureActive = false;
			analog2AbsoluteLevelActive = false;
		}
		// Spinner positions depend on this build order: 0 pressure, 1 level, 2 speed, 3
		// temperature, 4 absolute level. The setSelection calls below rely on these indices.
		ArrayAdapter<String> wlmAnalogInput2Adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, wlmValuesList);
		wlmAnalogInput2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		analogInput2Spinner.setAdapter(wlmAnalogInput2Adapter);

		// The listener is attached before setChecked, so the initial check state also reaches it.
		analogInput2Checkbox.setOnCheckedChangeListener(analogInput2OnCheckedChangeListener);
		// The input counts as active in any of these modes. The absolute pressure flag is not part
		// of this test.
		analogInput2Checkbox.setChecked(analog2Active || analog2SpeedActive || analog2TemperatureActive || analog2AbsoluteLevelActive);
		analogInput2mAErrorActiveCb.setChecked(analogInput2MAErrorActive);
		// This listener is attached after setChecked, unlike the input checkbox, so loading the
		// value does not write it back to deviceSettings.
		analogInput2mAErrorActiveCb.setOnCheckedChangeListener(analogInput2MaErrorActiveChangeListener);

		// Level is tested before pressure, so if both flags are set, the level mode wins.
		if(analog2WlmActive) {
			analogInput2Spinner.setSelection(1);
			analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
			analogInput2SpinnerLine.setVisibility(View.VISIBLE);
			analogInput2LabelLine.setVisibility(View.VISIBLE);
			analogInput2ValueLine.setVisibility(View.VISIBLE);
			if(checkIfMinMeasuringRangeMustBeShown()) {
				analogInput2LabelLineMin.setVisibility(View.VISIBLE);
				analogInput2ValueLineMin.setVisibility(View.VISIBLE);
				profileMeasureRange2.setText(getString(R.string.profile_measure_range));
			}
			analogInput2OffsetLayout.setVisibility(View.VISIBLE);

			analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
			analogInput2FactorLl.setVisibility(View.VISIBLE);

			analogInput2OverrideTdhLl.setVisibility(View.GONE);
			overrideTdh2Cb.setVisibility(View.GONE);
			showAnalogInput2mAErrorActiveWithVersionCheck();
			// analogInput2MsgType selects the help text in onAnalogInputHelpClick2: 0 pressure, 1
			// pressure with TDH override, 2 level, 3 none, 4 speed, 5 temperature, 6 absolute
			// pressure, 7 absolute level.
			analogInput2MsgType = 2;
		} else if(analog2Active) {
			analogInput2Spinner.setSelection(0);
			analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
			analogInput2SpinnerLine.setVisibility(View.VISIBLE);
			analogInput2LabelLine.setVisibility(View.VISIBLE);
			analogInput2ValueLine.setVisibility(View.VISIBLE);
			if(checkIfMinMeasuringRangeMustBeShown()) {
				analogInput2LabelLineMin.setVisibility(View.VISIBLE);
				analogInput2ValueLineMin.setVisibility(View.VISIBLE);
				profileMeasureRange2.setText(getString(R.string.profile_measure_range));
			}

			analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
			analogInput2FactorLl.setVisibility(View.VISIBLE);

			analogInput2OffsetLayout.setVisibility(View.GONE);
			analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
			overrideTdh2Cb.setVisibility(View.VISIBLE);
			showAnalogInput2mAErrorActiveWithVersionCheck();
			analogInput2MsgType = 0;

			// When this input overrides TDH, the box is shown checked and the help text switches
			// to type 1. Otherwise, if deviceSettings already reports a pressure TDH override, the
			// box is greyed out and cannot be ticked.
			if(analogInput2OverrideTDH) {
				overrideTdh2Cb.setChecked(true);
				analogInput2MsgType = 1;
			} else if(deviceSettings.isPressureTDHOverrideFlag()) {
				overrideTdh2Cb.setEnabled(false);
				overrideTdh2Cb.setTextColor(Color.GRAY);
			}
		} else if(analog2SpeedActive) {
			analogInput2Spinner.setSelection(2);
			analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
			analogInput2SpinnerLine.setVisibility(View.VISIBLE);
			analogInput2LabelLine.setVisibility(View.GONE);
			analogInput2ValueLine.setVisibility(View.GONE);
			analogInput2LabelLineMin.setVisibility(View.GONE);
			analogInput2ValueLineMin.setVisibility(View.GONE);
			analogInput2FactorLabelLl.setVisibility(View.GONE);
			analogInput2FactorLl.setVisibility(View.GONE);
			analogInput2OffsetLayout.setVisibility(View.GONE);
			analogInput2OverrideTdhLl.setVisibility(View.GONE);
			overrideTdh2Cb.setVisibility(View.GONE);
			analogInput2mAErrorActiveLl.setVisibility(View.GONE);
			analogInput2mAErrorActiveCb.setVisibility(View.GONE);

			analogInput2MsgType = 4;

		} else if(analog2TemperatureActive) {
			analogInput2Spinner.setSelection(3);
			analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
			analogInput2SpinnerLine.setVisibility(View.VISIBLE);
			analogInput2LabelLine.setVisibility(View.VISIBLE);
			analogInput2ValueLine.setVisibility(View.VISIBLE);
			if(checkIfMinMeasuringRangeMustBeShown()) {
				analogInput2LabelLineMin.setVisibility(View.VISIBLE);
				analogInput2ValueLineMin.setVisibility(View.VISIBLE);
				profileMeasureRange2.setText(getString(R.string.profile_measure_range));
			}
			analogInput2FactorLabelLl.setVisibility(View.GONE);
			analogInput2FactorLl.setVisibility(View.GONE);
			analogInput2OffsetLayout.setVisibility(View.GONE);
			analogInput2OverrideTdhLl.setVisibility(View.GONE);
			overrideTdh2Cb.setVisibility(View.GONE);
			showAnalogInput2mAErrorActiveWithVersionCheck();

			analogInput2MsgType = 5;

		} else if(analog2AbsolutePressureActive) {
			analogInput2MsgType = 6;
		} else if(analog2AbsoluteLevelActive) {
			analogInput2Spinner.setSelection(4);
			analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
			analogInput2SpinnerLine.setVisibility(View.VISIBLE);
			analogInput2LabelLine.setVisibility(View.VISIBLE);
			analogInput2ValueLine.setVisibility(View.VISIBLE);
			// The absolute level mode hides the minimum range row and uses the label without a
			// maximum.
			if(checkIfMinMeasuringRangeMustBeShown()) {
				analogInput2LabelLineMin.setVisibility(View.GONE);
				analogInput2ValueLineMin.setVisibility(View.GONE);
				profileMeasureRange2.setText(getString(R.string.profile_measure_range_ohne_max));
			}
			analogInput2OffsetLayout.setVisibility(View.VISIBLE);

			analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
			analogInput2FactorLl.setVisibility(View.VISIBLE);

			analogInput2OverrideTdhLl.setVisibility(View.GONE);
			overrideTdh2Cb.setVisibility(View.GONE);
			showAnalogInput2mAErrorActiveWithVersionCheck();
			analogInput2MsgType = 7;
		} else {
			analogInput2Spinner.setSelection(0);
			analogInput2SpinnerTitle.setVisibility(View.GONE);
			analogInput2SpinnerLine.setVisibility(View.GONE);
			analogInput2LabelLine.setVisibility(View.GONE);
			analogInput2ValueLine.setVisibility(View.GONE);
			analogInput2LabelLineMin.setVisibility(View.GONE);
			analogInput2ValueLineMin.setVisibility(View.GONE);
			analogInput2FactorLabelLl.setVisibility(View.GONE);
			analogInput2FactorLl.setVisibility(View.GONE);
			analogInput2OffsetLayout.setVisibility(View.GONE);
			analogInput2OverrideTdhLl.setVisibility(View.GONE);
			overrideTdh2Cb.setVisibility(View.GONE);
			analogInput2mAErrorActiveLl.setVisibility(View.GONE);
			analogInput2mAErrorActiveCb.setVisibility(View.GONE);

			analogInput2MsgType = 3;

		}
		// A range of zero or below on both ends is treated as unset. Pressure then shows 10 and 0,
		// and absolute level shows 25. Temperature still shows the stored values.
		if((analogInput2MeasuringRange <= 0) && (analogInput2MeasuringRangeMin <= 0)) {
			if(analog2TemperatureActive) {
				if(settings.getBoolean("settingsUseUsUnits", false)) {
					// Celsius to Fahrenheit, for example -20 becomes -4.0 and 0 becomes 32.0.
					analogInput2Text.setText(Constant.ONE_DECIMAL.format(analogInput2MeasuringRange * 1.8 + 32.0));
					if(checkIfMinMeasuringRangeMustBeShown()) {
						analogInput2TextMin.setText(Constant.ONE_DECIMAL.format(analogInput2MeasuringRangeMin * 1.8 + 32.0));
					}
				} else {
					analogInput2Text.setText(Constant.ONE_DECIMAL.format(analogInput2MeasuringRange));
					if(checkIfMinMeasuringRangeMustBeShown()) {
						analogInput2TextMin.setText(Constant.ONE_DECIMAL.format(analogInput2MeasuringRangeMin));
					}
				}
			} else {
				if(analog2AbsoluteLevelActive) {
					analogInput2Text.setText(output.outputString(25, ValueType.WATER_LEVEL, true, false));
				} else {
					analogInput2Text.setText(output.outputString(10, ValueType.PRESSURE_PRECISE, true, false));
					if(checkIfMinMeasuringRangeMustBeShown()) {
						analogInput2TextMin.setText(output.outputString(0, ValueType.PRESSURE_PRECISE, true, false));
					}
				}
			}
		} else {
			if(analog2WlmActive || analog2AbsoluteLevelActive) {
				analogInput2Text.setText(output.outputString(analogInput2MeasuringRange, ValueType.WATER_LEVEL, true, false));
				// The value 0 and the swapped flags are used only to get the unit text for the
				// label.
				analogInput2Unit.setText(output.outputString(0, ValueType.WATER_LEVEL, false, true));
				if(checkIfMinMeasuringRangeMustBeShown()) {
					analogInput2TextMin.setText(output.outputString(analogInput2MeasuringRangeMin, ValueType.WATER_LEVEL, true, false));
					analogInput2UnitMin.setText(output.outputString(0, ValueType.WATER_LEVEL, false, true));
				}
			} else {
				if(analog2TemperatureActive) {

					if(settings.getBoolean("settingsUseUsUnits", false)) {
						analogInput2Text.setText(Constant.ONE_DECIMAL.format(analogInput2MeasuringRange * 1.8 + 32.0));
						if(checkIfMinMeasuringRangeMustBeShown()) {
							analogInput2TextMin.setText(Constant.ONE_DECIMAL.format(analogInput2MeasuringRangeMin * 1.8 + 32.0));
						}
					} else {
						analogInput2Text.setText(Constant.ONE_DECIMAL.format(analogInput2MeasuringRange));
						if(checkIfMinMeasuringRangeMustBeShown()) {
							analogInput2TextMin.setText(Constant.ONE_DECIMAL.format(analogInput2MeasuringRangeMin));
						}
					}

					analogInput2Unit.setText(output.outputString(0, ValueType.TEMPERATURE, false, true));
					if(checkIfMinMeasuringRangeMustBeShown()) {
						analogInput2UnitMin.setText(output.outputString(0, ValueType.TEMPERATURE, false, true));
					}
				} else {
					analogInput2Text.setText(output.outputString(analogInput2MeasuringRange, ValueType.PRESSURE_PRECISE, true, false));
					analogInput2Unit.setText(output.outputString(0, ValueType.PRESSURE_PRECISE, false, true));
					if(checkIfMinMeasuringRangeMustBeShown()) {
						analogInput2UnitMin.setText(output.outputString(0, ValueType.PRESSURE_PRECISE, false, true));
						analogInput2TextMin.setText(output.outputString(analogInput2MeasuringRangeMin, ValueType.PRESSURE_PRECISE, true, false));
					}
				}
			}
		}
		// The offset is always filled as a water level, whatever mode is active. Its row is
		// visible only in the level and absolute level modes.
		analogInput2OffsetValueEt.setText(output.outputString(analogInput2Offset, ValueType.WATER_LEVEL, true, false));
		analogInput2OffsetValueEt.invalidate();
		analogInput2OffsetValueEt.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener2);
		analogInput2OffsetUnitTv.setText(output.outputString(0, ValueType.WATER_LEVEL, false, true));

		analogInput2Text.invalidate();
		analogInput2Text.setOnFocusChangeListener(analogInput2OnFocusChangeListener);
		if(checkIfMinMeasuringRangeMustBeShown()) {
			analogInput2TextMin.invalidate();
			analogInput2TextMin.setOnFocusChangeListener(analogInput2OnFocusChangeListenerMin);
		}
		analogInput2Spinner.setOnItemSelectedListener(new AnalogInput2OnItemSelectedListener());
		overrideTdh2Cb.setOnCheckedChangeListener(overrideTDHOnCheckedChangeListener2);

		if(deviceSettings.isAtmosphericPossibleFlag()) {
			analogInput2CompensationCheckbox.setEnabled(true);
			analogInput2CompensationCheckbox.setTextColor(Color.BLACK);
		} else {
			analogInput2CompensationCheckbox.setEnabled(false);
			analogInput2CompensationCheckbox.setTextColor(Color.GRAY);
		}
		// The box is checked before its listener is attached, so loading does not call
		// setAtmosphericInput2Flag.
		analogInput2CompensationCheckbox.setChecked(deviceSettings.isAtmosphericInput2Flag());

		analogInput2CompensationCheckbox.setOnCheckedChangeListener(compensation2OnCheckedChangeListener);

		// The cast truncates the factor, so 2.7 shows as "2".
		analogInput2FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput2Factor());
		analogInput2FactorValueEt.invalidate();
		analogInput2FactorValueEt.setOnFocusChangeListener(analogInput2FactorOnFocusChangeListener);
		// This must run after the mode branches, because the pressure, level and absolute level
		// branches make the factor rows visible even on firmware older than 1.44.
		if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 1.44) {
			analogInput2FactorLabelLl.setVisibility(View.GONE);
			analogInput2FactorLl.setVisibility(View.GONE);
		}
	}

	private boolean isAnalogInputMaErrorActiveVersion() {
		// 1.8 is compared as 1.80, so firmware "1.78" is below this threshold and "1.8" meets it.
		return Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.8;
	}

	/**
	 * This shows or hides both the row and the checkbox for input 1 together, based on firmware.
	 */
	private void showAnalogInput1mAErrorActiveWithVersionCheck() {
		if(isAnalogInputMaErrorActiveVersion()) {
			analogInput1mAErrorActiveLl.setVisibility(View.VISIBLE);
			analogInput1mAErrorActiveCb.setVisibility(View.VISIBLE);
		} else {
			analogInput1mAErrorActiveLl.setVisibility(View.GONE);
			analogInput1mAErrorActiveCb.setVisibility(View.GONE);
		}
	}

	/**
	 * Only modes that keep the mA error option call this. The speed mode and the inactive state
	 * hide it unconditionally.
	 */
	private void showAnalogInput2mAErrorActiveWithVersionCheck() {
		if(isAnalogInputMaErrorActiveVersion()) {
			analogInput2mAErrorActiveLl.setVisibility(View.VISIBLE);
			analogInput2mAErrorActiveCb.setVisibility(View.VISIBLE);
		} else {
			analogInput2mAErrorActiveLl.setVisibility(View.GONE);
			analogInput2mAErrorActiveCb.setVisibility(View.GONE);
		}
	}

	/**
	 * Unknown types fall back to the same title and message as type 3.
	 */
	public void onAnalogInputHelpClick2(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch(analogInput2MsgType) {
			case 0:
				//Druck
				builder.setTitle(R.string.help_wlm_title1);
				builder.setMessage(R.string.help_wlm_msg1);
				break;
			case 1:
				//Druck TDH Override
				builder.setTitle(R.string.help_wlm_title2);
				builder.setMessage(R.string.help_wlm_msg2);
				break;
			case 2:
				//Wasserstand
				builder.setTitle(R.string.help_wlm_title3);
				builder.setMessage(R.string.help_wlm_msg3);
				break;
			case 3:
				//Nicht
				builder.setTitle(R.string.help_wlm_title1);
				builder.setMessage(R.string.help_wlm_msg4);
				break;
			case 4:
				//Geschwindigkeit
				builder.setTitle(R.string.profile_speed_sensor);
				builder.setMessage(R.string.profile_speed_sensor_hint4);
				break;
			case 5:
				//Temperatur
				builder.setTitle(getString(R.string.temp_sensor));
				builder.setMessage(R.string.temp_sensor_explanation);
				break;
			case 6:
				//Absoluter Drucksensor
				builder.setTitle(getString(R.string.profile_absolute_pressure_sensor));
				builder.setMessage(R.string.profile_absolute_pressure_sensor_explanation);
				break;
			case 7:
				//Absoluter Pegelsensor
				builder.setTitle(getString(R.string.profile_absolute_level_sensor));
				builder.setMessage(R.string.profile_absolute_level_sensor_explanation);
				break;
			default:
				builder.setTitle(R.string.help_wlm_title1);
				builder.setMessage(R.string.help_wlm_msg4);
				break;
		}
		builder.setCancelable(true);
		// The empty handler only lets the button close the dialog.
		builder.setPositiveButton(R.string.button_ok, (arg0, arg1) -> {});
		AlertDialog alert = builder.create();
		DialogHelper.showDialogWithCheck(this, alert);
	}

	/**
	 * Rate values 1 to 7 map to spinner positions 0 to 6. Any other value, including 0, selects
	 * position 3. A null rate throws when the switch unboxes it.
	 */
	private void loadRate(Integer rate) {
		ArrayList<String> rateValuesList = new ArrayList<String>();
		rateValuesList.add(getString(R.string.profile_rate_hint1));
		rateValuesList.add(getString(R.string.profile_rate_hint2));
		rateValuesList.add(getString(R.string.profile_rate_hint3));
		rateValuesList.add(getString(R.string.profile_rate_hint4));
		rateValuesList.add(getString(R.string.profile_rate_hint5));
		rateValuesList.add(getString(R.string.profile_rate_hint6));
		rateValuesList.add(getString(R.string.profile_rate_hint7));
		ArrayAdapter<String> rateAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, rateValuesList);
		rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The seven entries must stay in the order of the rate values, because the switch maps by
		// position.
		intervalSpinner.setAdapter(rateAdapter);
		intervalSpinner.setOnItemSelectedListener(new IntervalOnItemSelectedListener());

		switch(rate){
			case 1:
				intervalSpinner.setSelection(0);
				break;
			case 2:
				intervalSpinner.setSelection(1);
				break;
			case 3:
				intervalSpinner.setSelection(2);
				break;
			case 4:
				intervalSpinner.setSelection(3);
				break;
			case 5:
				intervalSpinner.setSelection(4);
				break;
			case 6:
				intervalSpinner.setSelection(5);
				break;
			case 7:
				intervalSpinner.setSelection(6);
				break;
			default:
				intervalSpinner.setSelection(3);
				break;
		}
	}

}
