/*
 * Shows the pump settings held in the shared DeviceSettings instance for a connected controller,
 * lets the user edit them, and hands the result back to the calling activity through a result
 * code. onCreate takes copies of the launch extras and of the settings bundle, binds the views,
 * and then calls loadControls, which fills each control and attaches its listener. Focus-loss
 * listeners clamp typed numbers before storing them. Checkbox and spinner listeners write straight
 * into DeviceSettings and switch rows between visible and gone. The controller spinner rebuilds
 * the pump list, and a pump choice sets the pump number, the PumpDatabases profile and the head
 * limits. Save returns CHANGE_SETTINGS, reset returns RESET_DATAMODULE, and cancel finishes
 * without a result, while two receivers track online state and live irradiation.
 */
package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

/**
 * An application in which Profile settings for the actual pump controller can
 * be seen loaded from the device or changed, to store the modified settings
 * to the device
 */
public class PumpInstallationSettingsPS1 extends AppCompatActivity {

    /** Tag for logging */
    private static final String TAG = PumpInstallationSettingsPS1.class.getSimpleName();

    /**
     * Views bound with findViewById in onCreate. setOnlineStatus, loadControls and every listener
     * below dereference them, so none of them may run before that binding is done.
     */
    private TextView deviceFirmTitle;
    private EditText nameText;
    private Spinner controllerSpinner;
    private Spinner pumpSpinner;
    private LinearLayout motorCharLabelLl;
    private LinearLayout motorCharLl;
    private ImageView motorCharSeparatorIv;
    private Spinner motorCharSp;
    private CheckBox tankFullCb;
    private CheckBox sunswitchCb;
    /**
     * Layout row switched together with IrrSeparatorLine by the controller listener. It is visible
     * only when the selected controller name contains k2 or K2.
     */
    private LinearLayout IrrLimitCheckBox;
    private EditText IrrLimitText;
    private ImageView IrrSeparatorLine;
    /**
     * Receives the live irradiation from the actualData broadcast through setIrradiationValue.
     */
    private TextView ActIrr1Text;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;

    /**
     * Battery-mode row. ControllerOnItemSelectedListener hides it, together with its separator,
     * whenever a k2/K2 controller is selected.
     */
    private LinearLayout batteryModeLl;
    private CheckBox batteryModeCb;
    private ImageView BatModeSeparatorLine;
    private EditText tdhText;
    private TextView tdhUnit;
    private TextView tdhTypeHintText;
    /**
     * tdhValueLine (the editable head) and tdhTypeHintLine (a hint saying the head is calculated
     * or measured) are always updated as a pair. One is set VISIBLE and the other GONE, so exactly
     * one of them shows.
     */
    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    private EditText cableLengthText;
    private TextView cableLengthUnit;
    private Spinner cableSizeSpinner;
    private CheckBox flowCheckbox;
    private EditText flowText;
    private TextView flowUnit;
    private CheckBox flowChangeCheckbox;
    private LinearLayout flowLabelLine;
    private LinearLayout flowValueLine;
    private CheckBox pressureCheckbox;
    private EditText pressureText;
    private TextView pressureUnit;
    private LinearLayout pressureLabelLine;
    private LinearLayout pressureValueLine;
    private LinearLayout pressure2Layout;
    private CheckBox pressureCheckbox2;
    private EditText pressureText2;
    private TextView pressureUnit2;
    private LinearLayout pressureLabelLine2;
    private LinearLayout pressureValueLine2;
    /**
     * Shown only while the first pressure sensor is enabled. Checking it clears the WLM and
     * input-control-1 flags and switches the head row to the 'measured' hint.
     */
    private CheckBox pressureTdhOverride;
    private TextView pressureConnectHintTv;
    private TextView pressureConnectHint2Tv;
    private Spinner intervalSpinner;
    private EditText clockText;
    /**
     * Its state is mirrored into extras under synchronizeTime, which is how the time-sync choice
     * reaches the caller.
     */
    private CheckBox timeCheck;
    private Button resetButton;
    private Button saveButton;
    private Button cancelButton;
    private EditText firmwareText;
    private EditText serialText;
    private EditText firmwarePsk2Text;
    /**
     * This separator and the two psk2 update rows are shown only for controllers whose name
     * contains k2 or K2.
     */
    private ImageView Psk2SeparatorLine;
    private LinearLayout psk2UpdateLabel;
    private LinearLayout psk2UpdateValue;

    /**
     * Copy of the DeviceSettings bundle taken in onCreate before any listener can change it.
     * cancelSystem builds a DeviceSettings from it.
     */
    Bundle originalDeviceSettings = new Bundle();
    /**
     * Copy of the launch extras. When the device goes offline, connectStateReceiver replaces
     * extras with a fresh bundle made from this copy.
     */
    Bundle originalExtras = new Bundle();
    /**
     * Unit formatter built from the settingsUseUsUnits preference. Its public unitSetting is
     * flipped temporarily by the flow code to draw the other unit, so every flip has to be undone
     * before the method returns.
     */
    private Output output;
    private DeviceSettings deviceSettings;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private PumpDatabase pumpDatabase;
    /**
     * controllerActive and pumpActive swallow the first onItemSelected call of the controller and
     * pump spinners, which is the initial selection made during loading. Only later calls rebuild
     * the pump list or change the pump number.
     */
    private boolean controllerActive = false;
    private boolean pumpActive = false;
    /**
     * When true, cancel and back go through saveSystem instead of cancelSystem, as long as extras
     * still report online. onCreate sets it for a device with pump number 0 or a pending time
     * sync. A demo pump or going offline clears it, and nothing sets it again later.
     */
    private boolean mustSave = false;
    /**
     * Clock preview. loadTimeSync sets it to the phone time plus the device time difference, and
     * each tick of the ticker advances it by one second.
     */
    private Calendar cal = new GregorianCalendar();
    /**
     * Launch extras, changed in place (onlineStatus, synchronizeTime, and timeDifference for demo
     * pumps). saveSystem and resetDataModule return them as the result extras.
     */
    private Bundle extras;
    /**
     * Upper bound for both pressure inputs, set once in onCreate from the device class and the WLM
     * flag. Class 3 or 4 with WLM gives 6553.5, class 3 or 4 without WLM gives 655.3, and any
     * other class gives 100.
     */
    private double maxPressureRangeInput1 = 0;
    /**
     * Single handler for the clock ticker, so loadTimeSync and onDestroy can drop every pending
     * tick with removeCallbacksAndMessages(null).
     */
    private final Handler clockHandler = new Handler();

    /**
     * Runs only when the field loses focus. Non-ASCII characters are removed, an empty result
     * falls back to the stored pump name, and anything of 30 or more characters is cut to its
     * first 30, so the stored name is at most 30 characters. Example: "Well Süd" becomes "Well
     * Sd".
     */
    View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View arg0, boolean arg1) {
            if (!arg1) {
                try {
                    // Path or special character
                    nameText.setText(nameText.getText().toString().replaceAll("[^\\p{ASCII}]", ""));
                    if (nameText.getText().length() <= 0) {
                        nameText.setText(deviceSettings.getPumpName());
                    }
                    if (nameText.getText().toString().length() >= 30) {
                        nameText.setText(nameText.getText().toString().substring(0, 30));
                    }

                    deviceSettings.setPumpName(nameText.getText().toString());
                } catch (Exception e) {
                    nameText.setText(deviceSettings.getPumpName());
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Battery mode needs no range or visibility work, so the checkbox state is written straight
     * through.
     */
    CompoundButton.OnCheckedChangeListener batmodeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setBatteryModeFlag(isChecked);
        }
    };

    /**
     * Tank-full delay, like battery mode, is a plain flag with no dependent rows.
     */
    CompoundButton.OnCheckedChangeListener tankfullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setTankFullDelayFlag(isChecked);
        }
    };


    /**
     * On focus loss the typed head is run through convertValue(..., true) and clamped to
     * 1..maxLift, where maxLift is the profile's maximum, or 10 when no profile is loaded. A
     * clamped bound is written back to the field through outputString, and an empty field is first
     * refilled from the stored TDH. The lower bound here is 1, while loadLift uses the profile
     * minimum.
     */
    View.OnFocusChangeListener liftOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View arg0, boolean arg1) {
            if (!arg1) {
                try {
                    int maxLift = 10;

                    if (pumpDatabase != null) {
                        maxLift = pumpDatabase.getMaxLift();
                    }

                    if (tdhText.getText().length() <= 0) {
                        tdhText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // Example with a profile maxLift of 40: a converted value of 55 makes the
                    // field show outputString(40), and the next checks then store 40.
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > maxLift) {
                        tdhText.setText(output.outputString(maxLift, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1) {
                        tdhText.setText(output.outputString(1, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    deviceSettings.setTDHValue(output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));
                } catch (Exception e) {
                    tdhText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Same focus-loss pattern as the head field, with fixed bounds of 1..10000. The converted
     * value is cast to int when stored, so a converted 12.9 is stored as 12.
     */
    View.OnFocusChangeListener cableOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View arg0, boolean arg1) {
            if (!arg1) {
                try {
                    if (cableLengthText.getText().length() <= 0) {
                        cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > 10000) {
                        cableLengthText.setText(output.outputString(10000, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1) {
                        cableLengthText.setText(output.outputString(1, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    deviceSettings.setCableLengthValue((int) output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));
                } catch (Exception e) {
                    cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Clamps the irradiation limit to 150..550 after converting with the WATTPERSQM type and
     * stores it as an int. An empty field is first refilled from the stored limit, and a parse
     * failure restores it.
     */
    View.OnFocusChangeListener irrOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View arg0, boolean arg1) {
            if (!arg1) {
                try {
                    if (IrrLimitText.getText().length() <= 0) {
                        IrrLimitText.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(IrrLimitText.getText().toString()), Output.ValueType.WATTPERSQM, true) > 550) {
                        IrrLimitText.setText(output.outputString(550, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(IrrLimitText.getText().toString()), Output.ValueType.WATTPERSQM, true) < 150) {
                        IrrLimitText.setText(output.outputString(150, Output.ValueType.WATTPERSQM, true, false));
                    }
                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(IrrLimitText.getText().toString()), Output.ValueType.WATTPERSQM, true));
                } catch (Exception e) {
                    IrrLimitText.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Checking sets sunswitch setting 1, clears the smart PSU sun-control flag and shows the limit
     * rows. It also re-clamps the stored limit into 150..550, so an out-of-range stored value is
     * corrected as soon as the switch is turned on. Unchecking sets setting 0 and hides the rows
     * but keeps the stored limit.
     */
    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                deviceSettings.setSunswitchSettings(1);
                deviceSettings.setSmartPSUSunControlFlag(false);

                IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                IrrLimitValueLine1.setVisibility(View.VISIBLE);

                IrrLimitText.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));

                if (output.convertValue(Double.parseDouble(IrrLimitText.getText().toString()), Output.ValueType.WATTPERSQM, true) > 550) {
                    IrrLimitText.setText(output.outputString(550, Output.ValueType.WATTPERSQM, true, false));
                }
                if (output.convertValue(Double.parseDouble(IrrLimitText.getText().toString()), Output.ValueType.WATTPERSQM, true) < 150) {
                    IrrLimitText.setText(output.outputString(150, Output.ValueType.WATTPERSQM, true, false));
                }
                deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(IrrLimitText.getText().toString()), Output.ValueType.WATTPERSQM, true));

            } else {
                deviceSettings.setSunswitchSettings(0);

                IrrLimitLabelLine1.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Chooses the head row in three steps, and the later step wins. First, the pump item's prefix
     * before its first '-' picks the value row unless it is HR, AHR, AHRE, HRE, SHRE or BOOST,
     * which pick the 'calculated' hint. Next, an active flow meter forces 'calculated'. Last, an
     * active pressure TDH override forces 'measured'. Example: pump "HRE-05" with the override on
     * ends on 'measured'.
     */
    CompoundButton.OnCheckedChangeListener flowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setFlowMeterFlag(isChecked);
            if (!pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            } else {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            if (deviceSettings.isPressureTDHOverrideFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            // The flow label and value rows follow the checkbox. Focus then moves to flowText, so
            // the field focused before it loses focus and its listener stores its value.
            if (isChecked) {
                flowLabelLine.setVisibility(View.VISIBLE);
                flowValueLine.setVisibility(View.VISIBLE);
            } else {
                flowLabelLine.setVisibility(View.GONE);
                flowValueLine.setVisibility(View.GONE);
            }
            flowText.requestFocus();
        }
    };

    /**
     * Besides storing the swap flag, this draws the flow unit label in the other unit system. When
     * checked, the first block flips unitSetting, the label is drawn, and the second block flips
     * it back, so unitSetting ends where it began. Trace with unitSetting 0: first block gives 1,
     * label drawn with 1, second block gives 0. When unchecked neither block runs and the label
     * uses the current setting.
     */
    CompoundButton.OnCheckedChangeListener flowChangeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setFlowMeterSwapUnitFlag(isChecked);
            if (output.unitSetting == 1) {
                if (isChecked) {
                    output.unitSetting = 0;
                }
            } else {
                if (isChecked) {
                    output.unitSetting = 1;
                }
            }
            flowUnit.setText(output.outputString(0, Output.ValueType.PULSE_SEQUENCE, false, true));
            if (output.unitSetting == 1) {
                if (isChecked) {
                    output.unitSetting = 0;
                }
            } else {
                if (isChecked) {
                    output.unitSetting = 1;
                }
            }
            flowText.requestFocus();
        }
    };

    /**
     * Clamps the pulse value to 1..100000000 after conversion and stores it as an int. While the
     * swap flag is set, the field holds the swapped-unit value that loadFlow displayed, and
     * saveSystem converts the stored range back with the opposite factor.
     */
    View.OnFocusChangeListener sequenceOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View arg0, boolean arg1) {
            if (!arg1) {
                try {
                    if (flowText.getText().length() <= 0) {
                        flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) > 100000000) {
                        flowText.setText(output.outputString(100000000, Output.ValueType.PULSE_SEQUENCE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) < 1) {
                        flowText.setText(output.outputString(1, Output.ValueType.PULSE_SEQUENCE, true, false));
                    }
                    // Rewrites the field from its converted value, so the text shown is the
                    // formatted form of the number stored on the next line.
                    flowText.setText(output.outputString(output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true), Output.ValueType.PULSE_SEQUENCE, true, false));
                    deviceSettings.setFlowMeterRange((int) output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true));
                } catch (Exception e) {
                    flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Unchecking also clears the TDH override, WLM and input-control-1 flags. Unchecking
     * pressureTdhOverride fires its listener when that box was checked, which runs the head-row
     * rules again without the override.
     */
    CompoundButton.OnCheckedChangeListener pressureOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPressureSensorFlag(isChecked);
            if (isChecked) {
                pressureLabelLine.setVisibility(View.VISIBLE);
                pressureValueLine.setVisibility(View.VISIBLE);
                pressureConnectHintTv.setVisibility(View.VISIBLE);
                pressureTdhOverride.setVisibility(View.VISIBLE);
            } else {
                pressureLabelLine.setVisibility(View.GONE);
                pressureValueLine.setVisibility(View.GONE);
                pressureConnectHintTv.setVisibility(View.GONE);
                pressureTdhOverride.setVisibility(View.GONE);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setPressureInputControl1Flag(false);
                pressureTdhOverride.setChecked(false);
            }
            pressureText.requestFocus();
        }
    };

    /**
     * Classes 3 and 4 read the field as water level when the WLM flag is set and as pressure
     * otherwise, and only cap it at maxPressureRangeInput1. Other classes use pressure with bounds
     * of 1..maxPressureRangeInput1. The range is stored as a double, so nothing is truncated.
     * Example: a converted 0.5 becomes 1 on class 2 but stays 0.5 on class 3.
     */
    View.OnFocusChangeListener pressureOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View arg0, boolean arg1) {
            if (!arg1) {
                try {
                    if (deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4) {
                        if (deviceSettings.isPressureWLMFlag()) {
                            if (pressureText.getText().length() <= 0) {
                                pressureText.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressureText.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxPressureRangeInput1) {
                                pressureText.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.WATER_LEVEL, true, false));
                            }
                            pressureText.setText(output.outputString(output.convertValue(Double.parseDouble(pressureText.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(pressureText.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } else {
                            if (pressureText.getText().length() <= 0) {
                                pressureText.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.PRESSURE, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressureText.getText().toString()), Output.ValueType.PRESSURE, true) > maxPressureRangeInput1) {
                                pressureText.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.PRESSURE, true, false));
                            }
                            pressureText.setText(output.outputString(output.convertValue(Double.parseDouble(pressureText.getText().toString()), Output.ValueType.PRESSURE, true), Output.ValueType.PRESSURE, true, false));
                            deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(pressureText.getText().toString()), Output.ValueType.PRESSURE, true));
                        }
                    } else {
                        if (pressureText.getText().length() <= 0) {
                            pressureText.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.PRESSURE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressureText.getText().toString()), Output.ValueType.PRESSURE, true) > maxPressureRangeInput1) {
                            pressureText.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.PRESSURE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressureText.getText().toString()), Output.ValueType.PRESSURE, true) < 1) {
                            pressureText.setText(output.outputString(1, Output.ValueType.PRESSURE, true, false));
                        }
                        pressureText.setText(output.outputString(output.convertValue(Double.parseDouble(pressureText.getText().toString()), Output.ValueType.PRESSURE, true), Output.ValueType.PRESSURE, true, false));
                        deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(pressureText.getText().toString()), Output.ValueType.PRESSURE, true));
                    }
                } catch (Exception e) {
                    // The fallback picks the same value type as the branch that failed, so the
                    // restored text is formatted with the right unit.
                    pressureText.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), (deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4) && deviceSettings.isPressureWLMFlag() ? Output.ValueType.WATER_LEVEL : Output.ValueType.PRESSURE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Turning the override on clears the input-control-1 and WLM flags; turning it off leaves them
     * as they are. The visibility block repeats the three-step rule of the flow listener, so while
     * this flag is set the head row always ends on the 'measured' hint.
     */
    CompoundButton.OnCheckedChangeListener pressureTdhOverrideOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPressureTDHOverrideFlag(isChecked);
            if (isChecked) {
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureWLMFlag(false);
            }
            if (!pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            } else {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            if (deviceSettings.isPressureTDHOverrideFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }
    };

    /**
     * Attached only on class 4, by loadPressure2. It stores the second sensor flag and switches
     * the second label, value and hint rows with it.
     */
    CompoundButton.OnCheckedChangeListener pressureOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPressureSensor2Flag(isChecked);
            if (isChecked) {
                pressureLabelLine2.setVisibility(View.VISIBLE);
                pressureValueLine2.setVisibility(View.VISIBLE);
                pressureConnectHint2Tv.setVisibility(View.VISIBLE);
            } else {
                pressureLabelLine2.setVisibility(View.GONE);
                pressureValueLine2.setVisibility(View.GONE);
                pressureConnectHint2Tv.setVisibility(View.GONE);
            }
            pressureText2.requestFocus();
        }
    };

    /**
     * Same clamp as the first input on non-class-3/4 devices: 1..maxPressureRangeInput1 in
     * PRESSURE units, stored as a double. The upper bound is shared, so it follows the first
     * input's class and WLM setting.
     */
    View.OnFocusChangeListener pressureOnFocusChangeListener2 = new View.OnFocusChangeListener() {
        public void onFocusChange(View arg0, boolean arg1) {
            if (!arg1) {
                try {
                    if (pressureText2.getText().length() <= 0) {
                        pressureText2.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(pressureText2.getText().toString()), Output.ValueType.PRESSURE, true) > maxPressureRangeInput1) {
                        pressureText2.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.PRESSURE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(pressureText2.getText().toString()), Output.ValueType.PRESSURE, true) < 1) {
                        pressureText2.setText(output.outputString(1, Output.ValueType.PRESSURE, true, false));
                    }
                    pressureText2.setText(output.outputString(output.convertValue(Double.parseDouble(pressureText2.getText().toString()), Output.ValueType.PRESSURE, true), Output.ValueType.PRESSURE, true, false));
                    deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(pressureText2.getText().toString()), Output.ValueType.PRESSURE, true));
                } catch (Exception e) {
                    pressureText2.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Writes into extras, not DeviceSettings, because the time-sync choice goes back to the caller
     * in the result extras.
     */
    CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            extras.putBoolean("synchronizeTime", isChecked);
        }
    };

    /**
     * creates PumpInstallationSettingsPS1 and loads the device settings
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pump_installation_settings_ps1);

        // Without launch extras the app is restarted and onCreate returns before any view is
        // bound. The same happens below when DeviceSettings or its bundle is missing.
        extras = getIntent().getExtras();
        if (extras == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
            return;
        }
        // Copy used by connectStateReceiver to throw away changes made to extras when the device
        // goes offline.
        originalExtras.putAll(extras);

        // Shared settings object that every listener on this screen edits in place.
        deviceSettings = DeviceSettings.getInstance();

        // Restart the application when the device data is missing
        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
            return;
        }
        if (deviceSettings.getDeviceSettingBundle() == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
            return;
        }

        // Copy of the settings taken before loadControls attaches any listener. It is the state
        // cancelSystem goes back to.
        originalDeviceSettings = new Bundle();
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        if(deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4){
            if(deviceSettings.isPressureWLMFlag()) {
                maxPressureRangeInput1 = 6553.5;
            }else{
                maxPressureRangeInput1 = 655.3;
            }
        }else{
            maxPressureRangeInput1 = 100;
        }

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        // RECEIVER_NOT_EXPORTED limits both receivers to broadcasts sent from inside this app.
        // They are registered here and unregistered by save, cancel, reset and onDestroy.
        IntentFilter mConnectStateFilter = new IntentFilter();
        mConnectStateFilter.addAction("onlineStatus");
        ContextCompat.registerReceiver(this, connectStateReceiver, mConnectStateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        SharedPreferences activeSettings = getSharedPreferences("settings", 0);
        // The unit preference is read only here, so changing it while this screen is open has no
        // effect on it.
        output = new Output(activeSettings.getBoolean("settingsUseUsUnits", false), true);

        TextView pumpTitle = (TextView) findViewById(R.id.title_tv);
        TextView pumpTitleAdd = (TextView) findViewById(R.id.title_add_tv);
        pumpTitle.setText(deviceSettings.getPumpName());
        // The second title line joins controller, pump type and pump of the current profile. It is
        // empty when PumpDatabases has no profile for the pump number.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            pumpTitleAdd.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            pumpTitleAdd.setText("");
        }

        //Name
        nameText = (EditText) findViewById(R.id.name_value);

        //pump
        controllerSpinner = (Spinner) findViewById(R.id.controller_value);
        pumpSpinner = (Spinner) findViewById(R.id.pump_value);

        //motor characteristic
        motorCharLabelLl = (LinearLayout) findViewById(R.id.motorcharlabellayout);
        motorCharLl = (LinearLayout) findViewById(R.id.motorcharlayout);
        motorCharSeparatorIv = (ImageView) findViewById(R.id.motorcharseparator);
        motorCharSp = (Spinner) findViewById(R.id.motorcharspinner);

        //Battery Mode
        batteryModeLl = (LinearLayout) findViewById(R.id.BatModeLayout);
        batteryModeCb = (CheckBox) findViewById(R.id.batmode_checkbox);
        BatModeSeparatorLine = (ImageView) findViewById(R.id.BatModeSeparatorLine);

        //Tank Full
        tankFullCb = (CheckBox) findViewById(R.id.tankfull_checkbox);

        //Sunswitch
        sunswitchCb = (CheckBox) findViewById(R.id.sunswitch_check);
        IrrLimitCheckBox = (LinearLayout) findViewById(R.id.IrrLimitCheckBox);
        IrrLimitText = (EditText) findViewById(R.id.irr_limit_et);
        ActIrr1Text = (TextView) findViewById(R.id.Act_Irr_1_value);
        IrrLimitLabelLine1 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine1);
        IrrLimitLabelLine2 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine2);
        IrrLimitValueLine1 = (LinearLayout) findViewById(R.id.IrrLimitValueLine1);
        IrrSeparatorLine = (ImageView) findViewById(R.id.IrrLimitSeparatorLine);

        IntentFilter filter = new IntentFilter();
        filter.addAction("actualData");
        ContextCompat.registerReceiver(this, actualDataReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


        tdhValueLine = (LinearLayout) findViewById(R.id.TdhValueLine);
        // Pump Configuration
        tdhText = (EditText) findViewById(R.id.tdh_value);
        tdhUnit = (TextView) findViewById(R.id.tdh_unit);
        tdhTypeHintLine = (LinearLayout) findViewById(R.id.TdhTypeHintLine);
        tdhTypeHintText = (TextView) findViewById(R.id.tdh_type_hint);

        //Cable
        cableLengthText = (EditText) findViewById(R.id.cable_length_value);
        cableLengthUnit = (TextView) findViewById(R.id.cable_length_unit);
        cableSizeSpinner = (Spinner) findViewById(R.id.cable_size_value);

        //Flow
        flowCheckbox = (CheckBox) findViewById(R.id.flow_check);
        flowText = (EditText) findViewById(R.id.pulse_value);
        flowUnit = (TextView) findViewById(R.id.flow_unit);
        flowChangeCheckbox = (CheckBox) findViewById(R.id.flow_unit_check);
        flowLabelLine = (LinearLayout) findViewById(R.id.flow_label_line);
        flowValueLine = (LinearLayout) findViewById(R.id.flow_value_line);

        //Pressure
        pressureCheckbox = (CheckBox) findViewById(R.id.pressure_checkbox);
        pressureText = (EditText) findViewById(R.id.pressure_value);
        pressureUnit = (TextView) findViewById(R.id.pressure_unit);
        pressureLabelLine = (LinearLayout) findViewById(R.id.pressure_label_line);
        pressureValueLine = (LinearLayout) findViewById(R.id.pressure_value_line);

        //Pressure2
        pressure2Layout = (LinearLayout) findViewById(R.id.pressure2_layout);
        pressureCheckbox2 = (CheckBox) findViewById(R.id.pressure2_checkbox);
        pressureText2 = (EditText) findViewById(R.id.pressure2_value);
        pressureUnit2 = (TextView) findViewById(R.id.pressure2_unit);
        pressureLabelLine2 = (LinearLayout) findViewById(R.id.pressure2_label_line);
        pressureValueLine2 = (LinearLayout) findViewById(R.id.pressure2_value_line);

        pressureTdhOverride = (CheckBox) findViewById(R.id.pressure_tdh_override);
        pressureConnectHintTv = (TextView) findViewById(R.id.connect_hint_pressure);
        pressureConnectHint2Tv = (TextView) findViewById(R.id.connect_hint_pressure2);

        //Recordings
        intervalSpinner = (Spinner) findViewById(R.id.sample_rate_value);

        // Time
        clockText = (EditText) findViewById(R.id.time_value);
        timeCheck = (CheckBox) findViewById(R.id.time_check);

        // Reset
        resetButton = (Button) findViewById(R.id.reset_button);
        resetButton.setOnClickListener(resetClickListener);
        BaseUtils.enableButton(this, resetButton);

        // Information
        deviceFirmTitle = (TextView) findViewById(R.id.device_firm_title);
        firmwareText = (EditText) findViewById(R.id.firmware_value);
        serialText = (EditText) findViewById(R.id.serial_value);
        //New prom
        firmwarePsk2Text = (EditText) findViewById(R.id.firmware_psk2_value);
        Psk2SeparatorLine = (ImageView) findViewById(R.id.Psk2SeparatorLine);
        psk2UpdateLabel = (LinearLayout) findViewById(R.id.psk2_update_label);
        psk2UpdateValue = (LinearLayout) findViewById(R.id.psk2_update_value);

        // Save
        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveClickListener);

        // Cancel
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // Must run after every view above is bound, because it enables or disables the save, reset
        // and input controls.
        setOnlineStatus(extras.getBoolean("onlineStatus"));

        // A demo pump gets a time difference of 1 and no time sync. The clock warning in
        // loadTimeSync then appears only if time_corrupt is set, and cancel never saves.
        if (extras.getInt("pump_is_demo_pump", 0) == 1) {
            extras.putInt("timeDifference", 1);
            extras.putBoolean("synchronizeTime", false);
            mustSave = false;
            BaseUtils.enableButton(this, cancelButton);
            BaseUtils.enableButton(this, saveButton);
        } else {
            // A device with no pump number, or one whose clock is to be synchronised, has to be
            // written back. Cancel and back then save instead of discarding.
            if (deviceSettings.getPumpNo() == 0 || extras.getBoolean("synchronizeTime")) {
                mustSave = true;
            }
        }

        // Reloaded after the title lookup. loadController and loadPumps assign it again from the
        // selected pump.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // Pump number 0 means no pump is set, so sunswitch defaults to on with a limit of 300. The
        // checkbox is set before loadIrradiation attaches its listener, so only the explicit
        // setters here take effect, and loadIrradiation then draws from them.
        if (deviceSettings.getPumpNo() == 0) {
            sunswitchCb.setChecked(true);
            IrrLimitText.setText(output.outputString(300, Output.ValueType.WATTPERSQM, true, false));
            deviceSettings.setSunswitchSettings(1);
            deviceSettings.setSunswitchLimitValue1(300);
        }

        // Battery mode is always loaded as off, whatever the device reported.
        deviceSettings.setBatteryModeFlag(false);

        loadControls();

        ((ScrollView) findViewById(R.id.scroll_view)).smoothScrollTo(0, 0);
        // Posting waits until the pending layout pass has run, so fullScroll acts on the final
        // content height.
        findViewById(R.id.scroll_view).post(new Runnable() {
            public void run() {
                ((ScrollView) findViewById(R.id.scroll_view)).fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // With the name field focused first, the first move to another field stores the name
        // through its focus listener.
        nameText.requestFocus();
    }

    /**
     * void loadControls()
     * <p>
     * loads the profile information that was set by the customizer to the
     * screen.
     */
    private void loadControls() {
        // Order matters here. The controller list must exist before loadPumps reads its selection,
        // and loadLift must fill tdhText before loadCableLength derives a default length from it.
        loadName(deviceSettings.getPumpName());

        loadController(deviceSettings.getPumpNo());
        loadPumps(deviceSettings.getPumpNo(), false);

        loadMotorChar(deviceSettings.getMotorCharacteristicType());

        loadBatMode(deviceSettings.isBatteryModeFlag());
        loadTankFull(deviceSettings.isTankFullDelayFlag());
        loadIrradiation(deviceSettings.getSunswitchSettings(), deviceSettings.getSunswitchLimitValue1());
        // The head is passed as an int, so a stored head below 1 arrives as 0 and loadLift takes
        // the head from the field text instead.
        loadLift((int) deviceSettings.getTDHValue());
        loadCableLength(deviceSettings.getCableLengthValue());
        loadCableSize(deviceSettings.getCableSizeValue());

        loadFlow(deviceSettings.isFlowMeterFlag(), (int) deviceSettings.getFlowMeterRange(), deviceSettings.isFlowMeterSwapUnitFlag());
        loadPressure(deviceSettings.isPressureSensorFlag(), deviceSettings.getDMAnalogInput1Range(), deviceSettings.isPressureTDHOverrideFlag(), deviceSettings.isPressureWLMFlag());
        loadPressure2(deviceSettings.isPressureSensor2Flag(), deviceSettings.getDMAnalogInput2Range());

        loadRate(deviceSettings.getSampleRateValue());
        // Reads timeDifference and synchronizeTime from extras. After connectStateReceiver
        // restores extras, this shows the launch values again.
        loadTimeSync(extras.getInt("timeDifference"), extras.getBoolean("synchronizeTime"));
        loadInfo(deviceSettings.getDMSoftwareVersion(), deviceSettings.getPumpId() + "", deviceSettings.getPumpSoftwareVersion());
    }

    /**
     * void setOnlineStatus(boolean status)
     * <p>
     * enables or disables all the screen objects depending on online/offline
     * status
     */
    private void setOnlineStatus(boolean status) {
        // Stored in extras, so cancel, back and the returned result all see the latest state.
        extras.putBoolean("onlineStatus", status);

        if (status) {
            BaseUtils.enableButton(this, saveButton);
        } else {
            BaseUtils.disableButton(this, saveButton);
        }

        // Only the name field and the save and reset buttons follow the online state. The
        // controller spinner depends on device class alone, and the other inputs are always
        // enabled.
        nameText.setEnabled(status);
        controllerSpinner.setEnabled(deviceSettings.getDeviceClass() != 4);
        pumpSpinner.setEnabled(true);
        tdhText.setEnabled(true);
        cableLengthText.setEnabled(true);
        cableSizeSpinner.setEnabled(true);
        IrrLimitText.setEnabled(true);
        flowCheckbox.setEnabled(true);
        flowText.setEnabled(true);
        flowChangeCheckbox.setEnabled(true);
        pressureCheckbox.setEnabled(true);
        pressureText.setEnabled(true);
        intervalSpinner.setEnabled(true);
        timeCheck.setEnabled(true);

        if (status) {
            BaseUtils.enableButton(this, resetButton);
        } else {
            BaseUtils.disableButton(this, resetButton);
        }

        // Going offline clears mustSave, so cancel discards instead of trying to save.
        if (!status) {
            BaseUtils.enableButton(this, cancelButton);
            mustSave = false;
        }
    }

    private void setIrradiationValue(int irradiation) {
        // The receiver has already truncated the value. Example: 312.8 is shown as " 312".
        ActIrr1Text.setText(" " + irradiation);
    }

    /**
     * void loadName(String newName)
     * <p>
     * loads the data to the name control
     */

    private void loadName(String newName) {
        nameText.setText(newName);
        nameText.setOnFocusChangeListener(nameOnFocusChangeListener);
    }

    /**
     * void loadController(Integer pumpNo)
     * <p>
     * loads the data to the type of controller control
     */
    private void loadController(Integer pumpNo) {
        // Builds the distinct controller names allowed for this device's class. A table row
        // qualifies when its state is 0 to 3, or when the rights flag at
        // SETTINGS_PUMP_RIGHTS[max(state, 11) - 11] is set, so state 13 checks index 2 and every
        // state up to 11 checks index 0. Device class 3 lists rows of class "3", device class 4
        // rows of class "2", and device class 2 rows of class "0" or "1".
        ArrayList<String> allModels = new ArrayList<>();
        int size = PumpDatabases.getPumpNumbers().size();
        // The controller, state and class lists are read side by side by index, so they must have
        // the same length and order.
        final String[] pumpControllers = PumpDatabases.getPumpControllers().toArray(new String[size]);
        final String[] pumpStates = PumpDatabases.getPumpStates().toArray(new String[size]);
        final String[] deviceClass = PumpDatabases.getDeviceClass().toArray(new String[size]);

        for (int i = 0; i < pumpControllers.length; i++) {
            if (!allModels.contains(pumpControllers[i])) {
                if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(pumpStates[i]), 11) - 11], false) || pumpStates[i].equalsIgnoreCase("0") || pumpStates[i].equalsIgnoreCase("1") || pumpStates[i].equalsIgnoreCase("2") || pumpStates[i].equalsIgnoreCase("3")) {
                    if (deviceClass[i].equals("3") && deviceSettings.getDeviceClass() == 3) {
                        allModels.add(pumpControllers[i]);
                    }
                    if (deviceClass[i].equals("2") && deviceSettings.getDeviceClass() == 4) {
                        allModels.add(pumpControllers[i]);
                    }
                    if ((deviceClass[i].equals("0") || deviceClass[i].equals("1")) && deviceSettings.getDeviceClass() == 2) {
                        allModels.add(pumpControllers[i]);
                    }
                }
            }
        }

        ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, allModels);
        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        controllerSpinner.setAdapter(spinnerAdapter2);
        controllerSpinner.setOnItemSelectedListener(new ControllerOnItemSelectedListener());

        // For a set pump, the controller of its profile is selected. If that controller is not in
        // the filtered list, the position is -1 and the saving warning appears. With pump number 0
        // nothing is preselected, and the corrupt-settings hint appears when the caller flagged
        // it.
        if (pumpNo != 0) {
            pumpDatabase = PumpDatabases.getProfile(pumpNo);
            int spinnerPosition = spinnerAdapter2.getPosition(pumpDatabase != null ? pumpDatabase.getPumpController() : "");
            if (spinnerPosition == -1) {
                showSavingWarning();
            }
            controllerSpinner.setSelection(spinnerPosition);
            controllerSpinner.setVerticalScrollBarEnabled(true);
        } else {
            if (extras.getBoolean("pump_settings_corrupt")) {
                showSavingSettingsHint();
            }
        }
        // Class 4 devices cannot change controller; setOnlineStatus applies the same rule.
        if (deviceSettings.getDeviceClass() == 4) {
            controllerSpinner.setEnabled(false);
        }
    }

    /**
     * Shows the irradiation and PSK2 rows, and hides battery mode, only for controllers whose name
     * contains k2 or K2, then rebuilds the pump list. The first call is skipped through
     * controllerActive, because it reports the initial selection and loadControls loads the pumps
     * itself.
     */
    public class ControllerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String spinnerText = controllerSpinner.getSelectedItem().toString();

            if (spinnerText.contains("k2") || spinnerText.contains("K2")) {
                IrrSeparatorLine.setVisibility(View.VISIBLE);
                IrrLimitCheckBox.setVisibility(View.VISIBLE);
                // Inside the k2 section the limit rows still follow the sunswitch checkbox.
                if (sunswitchCb.isChecked()) {
                    IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                    IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                    IrrLimitValueLine1.setVisibility(View.VISIBLE);
                } else {
                    IrrLimitLabelLine1.setVisibility(View.GONE);
                    IrrLimitLabelLine2.setVisibility(View.GONE);
                    IrrLimitValueLine1.setVisibility(View.GONE);
                }
                // New prom
                Psk2SeparatorLine.setVisibility(View.VISIBLE);
                psk2UpdateLabel.setVisibility(View.VISIBLE);
                psk2UpdateValue.setVisibility(View.VISIBLE);
                batteryModeLl.setVisibility(View.GONE);
                BatModeSeparatorLine.setVisibility(View.GONE);
            } else {
                IrrSeparatorLine.setVisibility(View.GONE);
                IrrLimitCheckBox.setVisibility(View.GONE);
                IrrLimitLabelLine1.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
                // New prom
                Psk2SeparatorLine.setVisibility(View.GONE);
                psk2UpdateLabel.setVisibility(View.GONE);
                psk2UpdateValue.setVisibility(View.GONE);
            }
            if (PumpInstallationSettingsPS1.this.controllerActive) {
                // sleeping=true suppresses the saving warning, because the stored pump may not
                // belong to the controller just chosen.
                loadPumps(deviceSettings.getPumpNo(), true);
            } else {
                controllerActive = true;
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * void loadPumps(Integer pumpNo, boolean sleeping)
     * <p>
     * loads the pumps of the selected controller to the pump control
     */
    private void loadPumps(Integer pumpNo, boolean sleeping) {
        // Lists the pump units of the selected controller, using the same state and rights filter
        // as loadController. For a non-zero pump number it then selects the unit of that pump's
        // profile.
        ArrayList<String> allModels = new ArrayList<>();

        final String[] pumpUnits = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
        final String[] pumpControllers = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
        final String[] pumpStates = PumpDatabases.getPumpStates().toArray(new String[PumpDatabases.getPumpStates().size()]);

        String selectedController;
        // getSelectedItem returns null when nothing is selected, so toString throws. The catch
        // then selects the first controller and forces pump number 1. If the list is empty, the
        // controller stays null, no unit matches, and the pump list is empty.
        try {
            selectedController = controllerSpinner.getSelectedItem().toString();
        } catch (Exception e) {
            pumpNo = 1;
            if (controllerSpinner.getAdapter().getCount() > 0) {
                controllerSpinner.setSelection(0);
                selectedController = controllerSpinner.getSelectedItem().toString();
            } else {
                selectedController = null;
            }
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        for (int i = 0; i < pumpUnits.length; i++) {
            if (pumpControllers[i].equals(selectedController)) {
                if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(pumpStates[i]), 11) - 11], false) || pumpStates[i].equalsIgnoreCase("0") || pumpStates[i].equalsIgnoreCase("1") || pumpStates[i].equalsIgnoreCase("2") || pumpStates[i].equalsIgnoreCase("3")) {
                    allModels.add(pumpUnits[i]);
                }
            }
        }

        ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, allModels);
        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pumpSpinner.setAdapter(spinnerAdapter2);
        pumpSpinner.setOnItemSelectedListener(new PumpOnItemSelectedListener());

        // A position of -1 means the stored pump's unit is not in this list. The warning appears
        // only when this is not called from the controller listener.
        if (pumpNo != 0) {
            pumpDatabase = PumpDatabases.getProfile(pumpNo);
            int spinnerPosition = spinnerAdapter2.getPosition(pumpDatabase != null ? pumpDatabase.getPumpUnit() : "");

            if (spinnerPosition == -1 && !sleeping) {
                showSavingWarning();
            }

            pumpSpinner.setSelection(spinnerPosition);
            pumpSpinner.invalidate();
        }
    }

    /**
     * On each pump choice, sets the motor-characteristic and head-row visibility. After the
     * initial selection it also looks up the matching pump number and profile and re-clamps the
     * head.
     */
    public class PumpOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String spinnerText = pumpSpinner.getSelectedItem().toString();
            //Shows motor characteristic only for custom, GRUNDFOS and Lowara pumps
            if (spinnerText.contains("Custom-Pump") || spinnerText.contains("GRUNDFOS") || spinnerText.contains("Lowara")) {
                motorCharLabelLl.setVisibility(View.VISIBLE);
                motorCharLl.setVisibility(View.VISIBLE);
                motorCharSeparatorIv.setVisibility(View.VISIBLE);
                // One specific model string within those pumps forces characteristic 4, both on
                // the spinner and in deviceSettings.
                if (spinnerText.contains("SP 95-6")) {
                    motorCharSp.setSelection(4);
                    deviceSettings.setMotorCharacteristicType(4);
                }
            } else {
                motorCharLabelLl.setVisibility(View.GONE);
                motorCharLl.setVisibility(View.GONE);
                motorCharSeparatorIv.setVisibility(View.GONE);
                motorCharSp.setSelection(0);
                deviceSettings.setMotorCharacteristicType(0);
            }
            //Hides tdh input for HRE, HR, AHR, AHRE, BOOST, SHRE
            if (spinnerText.substring(0, spinnerText.indexOf("-")).equals("HR") || spinnerText.substring(0, spinnerText.indexOf("-")).equals("AHR") ||
                    spinnerText.substring(0, spinnerText.indexOf("-")).equals("AHRE") || spinnerText.substring(0, spinnerText.indexOf("-")).equals("HRE") ||
                    spinnerText.substring(0, spinnerText.indexOf("-")).equals("SHRE") || spinnerText.substring(0, spinnerText.indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            } else {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
                // Focus goes to the head field, so leaving it later runs
                // liftOnFocusChangeListener.
                tdhText.requestFocus();
            }
            // The flow meter and TDH override checks come after the type rule, so either one hides
            // the value row. The override comes last, so its 'measured' hint wins over
            // 'calculated'.
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            if (deviceSettings.isPressureTDHOverrideFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
            // After the initial selection, the pump number is found by scanning the table for the
            // first row that matches both the selected controller and the selected unit. k is
            // pushed past the end to leave the loop, and 1 is used when no row matches.
            // loadLift(0) then clamps the typed head to the new profile's limits.
            if (PumpInstallationSettingsPS1.this.pumpActive) {
                int thePumpNumber = 1;
                final String[] thePumpController = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
                final String[] pumpUnits = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
                final String[] thePumpNo = PumpDatabases.getPumpNumbers().toArray(new String[PumpDatabases.getPumpNumbers().size()]);

                for (int k = 0; k < thePumpNo.length; k++) {
                    if (controllerSpinner.getSelectedItem().toString().equals(thePumpController[k])) {
                        if (spinnerText.equals(pumpUnits[k])) {
                            thePumpNumber = Integer.parseInt(thePumpNo[k]);
                            k = thePumpNo.length + 1;
                        }
                    }
                }
                deviceSettings.setPumpNo(thePumpNumber);
                pumpDatabase = PumpDatabases.getProfile(thePumpNumber);
                loadLift(0);
            } else {
                PumpInstallationSettingsPS1.this.pumpActive = true;
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * void loadMotorChar(int value)
     * <p>
     * loads the data to the motor characteristic control
     */
    private void loadMotorChar(int value) {
        // Six fixed labels. The list index is the characteristic type stored in DeviceSettings, so
        // a stored 0..5 is used directly as the selection.
        ArrayList<String> allModels = new ArrayList<>();

        allModels.add("380 V, 50 Hz");
        allModels.add("380 V, 60 Hz");
        allModels.add("400 V, 50 Hz");
        allModels.add("400 V, 60 Hz");
        allModels.add("415 V, 50 Hz");
        allModels.add("415 V, 60 Hz");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, allModels);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        motorCharSp.setAdapter(spinnerAdapter);
        motorCharSp.setSelection(value);

        motorCharSp.setOnItemSelectedListener(new MotorCharOnItemSelectedListener());
    }

    /**
     * Maps the selected position to the same type number. With six items only 0..5 can arrive.
     */
    public class MotorCharOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (motorCharSp.getSelectedItemPosition()) {
                case 0:
                    deviceSettings.setMotorCharacteristicType(0);
                    break;
                case 1:
                    deviceSettings.setMotorCharacteristicType(1);
                    break;
                case 2:
                    deviceSettings.setMotorCharacteristicType(2);
                    break;
                case 3:
                    deviceSettings.setMotorCharacteristicType(3);
                    break;
                case 4:
                    deviceSettings.setMotorCharacteristicType(4);
                    break;
                case 5:
                    deviceSettings.setMotorCharacteristicType(5);
                    break;
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * void loadBatMode(boolean value)
     * <p>
     * loads the data to the battery mode selection control
     */
    private void loadBatMode(boolean value) {
        // setChecked runs before the listener is attached, so loading the value does not write it
        // back.
        batteryModeCb.setChecked(value);
        batteryModeCb.setOnCheckedChangeListener(batmodeOnCheckedChangeListener);
    }

    /**
     * void loadTankFull(boolean value)
     * <p>
     * loads the data to the tank full detection control
     */
    private void loadTankFull(boolean value) {
        tankFullCb.setChecked(value);
        tankFullCb.setOnCheckedChangeListener(tankfullOnCheckedChangeListener);
    }

    /**
     * void loadLift(Integer lift)
     * <p>
     * loads the data to the total dynamic head control
     */
    private void loadLift(Integer lift) {
        tdhUnit.setText(output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true));
        // Limits of 2 and 10 apply when no profile is loaded; otherwise the profile's limits are
        // used.
        int minLift = 2, maxLift = 10;

        if (pumpDatabase != null) {
            minLift = pumpDatabase.getMinLift();
            maxLift = pumpDatabase.getMaxLift();
        }
        // A lift of 0 means the head is taken from the field. An empty field counts as 0, any
        // fraction is cut at the first '.', and the value is converted and clamped to
        // minLift..maxLift. Example with limits 2..10, if convertValue leaves the number
        // unchanged: "0" gives 2, "7.8" gives 7, "15" gives 10.
        if (lift == 0) {
            if (tdhText.getText().toString().equalsIgnoreCase("")) {
                tdhText.setText("0");
            }
            if (tdhText.getText().toString().contains(".")) {
                tdhText.setText(tdhText.getText().toString().substring(0, tdhText.getText().toString().indexOf(".")));
            }
            int typedLift = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);
            if (typedLift < minLift) {
                tdhText.setText(output.outputString(minLift, Output.ValueType.LENGTH_HEAD, true, false));
                lift = minLift;
            } else if (typedLift > maxLift) {
                tdhText.setText(output.outputString(maxLift, Output.ValueType.LENGTH_HEAD, true, false));
                lift = maxLift;
            } else {
                lift = typedLift;
            }
        } else {
            // A non-zero head is displayed and stored as given, without clamping.
            tdhText.setText(output.outputString(lift, Output.ValueType.LENGTH_HEAD, true, false));
        }
        deviceSettings.setTDHValue(lift);
        tdhText.invalidate();
        tdhText.setOnFocusChangeListener(liftOnFocusChangeListener);
    }

    /**
     * void loadCableLength(Integer cableLength)
     * <p>
     * loads the data to the total cable length control
     */
    private void loadCableLength(Integer cableLength) {

        cableLengthUnit.setText(output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true));
        // Reads tdhText, so loadLift must have filled it first. Example: a converted head of 25
        // gives a default cable length of 35.
        if (cableLength == 0) {
            cableLength = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) + 10;    //at least tdh length + 10 m cable-length
        }
        cableLengthText.setText(output.outputString(cableLength, Output.ValueType.LENGTH_HEAD, true, false));
        deviceSettings.setCableLengthValue(cableLength);
        cableLengthText.setOnFocusChangeListener(cableOnFocusChangeListener);
    }

    /**
     * void loadCableSize(Integer cableSize)
     * <p>
     * loads the data to the cable size control
     */
    private void loadCableSize(Integer cableSize) {
        // The listener is attached before the adapter. Every selection event then stores
        // getCableSize(position), so the stored size becomes an entry of output's list.
        cableSizeSpinner.setOnItemSelectedListener(new cableSizeOnItemSelectedListener());
        ArrayList<String> allCableSizes = new ArrayList<>();
        Collections.addAll(allCableSizes, output.cableSizePS1Name);
        ArrayAdapter<String> spinnerAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, allCableSizes);
        spinnerAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cableSizeSpinner.setAdapter(spinnerAdapter1);
        cableSizeSpinner.setSelection(output.getCableSizePosition(cableSize));
    }

    public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            deviceSettings.setCableSizeValue(output.getCableSize(position));
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * void loadIrradiation(Integer sunswitch, Integer limit)
     * <p>
     * loads the data to the irradiation limit control
     */
    private void loadIrradiation(Integer sunswitch, Integer limit) {
        // Sunswitch setting 1 means on; any other value means off. The field is filled before the
        // listeners are attached, so loading runs neither the range clamp nor the switch side
        // effects, such as clearing the smart PSU sun-control flag.
        if (sunswitch == 1) {
            sunswitchCb.setChecked(true);
            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
            IrrLimitValueLine1.setVisibility(View.VISIBLE);
        } else {
            sunswitchCb.setChecked(false);
            IrrLimitLabelLine1.setVisibility(View.GONE);
            IrrLimitLabelLine2.setVisibility(View.GONE);
            IrrLimitValueLine1.setVisibility(View.GONE);
        }
        IrrLimitText.setText(output.outputString(limit, Output.ValueType.NONE, true, false));
        IrrLimitText.setOnFocusChangeListener(irrOnFocusChangeListener);
        sunswitchCb.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
    }

    /**
     * void loadFlow(Boolean flowMeter, Integer flowRange, Boolean swapUnit)
     * <p>
     * loads the data to the flow measurement control
     */
    private void loadFlow(Boolean flowMeter, Integer flowRange, Boolean swapUnit) {
        // The label is first drawn in the current unit system. With swapUnit it is drawn again
        // with unitSetting flipped and then flipped back, the same steps as in
        // flowChangeOnCheckedChangeListener.
        flowUnit.setText(output.outputString(0, Output.ValueType.PULSE_SEQUENCE, false, true));
        if (swapUnit) {
            if (output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
            flowUnit.setText(output.outputString(0, Output.ValueType.PULSE_SEQUENCE, false, true));
            if (output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
        }
        // Here the listeners are attached before setChecked, so a change of checked state runs
        // them. That updates the unit label, the head-row visibility and the focus on flowText.
        flowChangeCheckbox.setOnCheckedChangeListener(flowChangeOnCheckedChangeListener);
        flowChangeCheckbox.setChecked(swapUnit);
        flowCheckbox.setOnCheckedChangeListener(flowOnCheckedChangeListener);
        flowCheckbox.setChecked(flowMeter);
        if (flowMeter) {
            flowLabelLine.setVisibility(View.VISIBLE);
            flowValueLine.setVisibility(View.VISIBLE);
        } else {
            flowLabelLine.setVisibility(View.GONE);
            flowValueLine.setVisibility(View.GONE);
        }

        // A range of 0 or less is replaced by 10000, both on screen and in deviceSettings.
        if (flowRange <= 0) {
            flowText.setText(output.outputString(10000, Output.ValueType.PULSE_SEQUENCE, true, false));
            flowUnit.setText(output.outputString(0, Output.ValueType.PULSE_SEQUENCE, false, true));
            deviceSettings.setFlowMeterRange(10000.0);
        } else {
            flowText.setText(output.outputString(flowRange, Output.ValueType.PULSE_SEQUENCE, true, false));
            // With the unit swapped, the shown value is converted by one of two reciprocal factors
            // chosen by unitSetting, and saveSystem applies the other factor. Example: range 1000
            // with unitSetting 1 shows 3785.41.... If 3785 is stored, saving gives (int)(3785 ×
            // 0.2641720524 + 0.5) = 1000.
            if (swapUnit) {
                if (output.unitSetting == 1) {
                    flowText.setText(output.outputString(3.785411784 * flowRange.doubleValue(), Output.ValueType.PULSE_SEQUENCE, true, false));
                } else {
                    flowText.setText(output.outputString(0.2641720524 * flowRange.doubleValue(), Output.ValueType.PULSE_SEQUENCE, true, false));
                }
            }
        }
        flowText.invalidate();
        flowText.setOnFocusChangeListener(sequenceOnFocusChangeListener);
    }


    /**
     * void loadPressure(Boolean sensor, double range, Boolean tdhOverride, Boolean wlm)
     * <p>
     * loads the data to the pressure measurement control
     */
    private void loadPressure(Boolean sensor, double range, Boolean tdhOverride, Boolean wlm) {
        // Both listeners are attached before setChecked, so loading runs them whenever a checked
        // state actually changes. Unchecking the sensor that way also clears the override and WLM
        // flags.
        pressureCheckbox.setOnCheckedChangeListener(pressureOnCheckedChangeListener);
        pressureCheckbox.setChecked(sensor);
        pressureTdhOverride.setOnCheckedChangeListener(pressureTdhOverrideOnCheckedChangeListener);
        pressureTdhOverride.setChecked(tdhOverride);
        if (sensor) {
            pressureLabelLine.setVisibility(View.VISIBLE);
            pressureValueLine.setVisibility(View.VISIBLE);
            pressureConnectHintTv.setVisibility(View.VISIBLE);
            pressureTdhOverride.setVisibility(View.VISIBLE);
        } else {
            pressureLabelLine.setVisibility(View.GONE);
            pressureValueLine.setVisibility(View.GONE);
            pressureConnectHintTv.setVisibility(View.GONE);
            pressureTdhOverride.setVisibility(View.GONE);
        }

        // A range of 0 or less shows 10 but leaves deviceSettings unchanged. A value is stored
        // only when the field is edited and then left.
        if (range <= 0) {
            pressureText.setText(output.outputString(10, Output.ValueType.PRESSURE, true, false));
        } else {
            // Classes 3 and 4 show water level when WLM is set, the same type
            // pressureOnFocusChangeListener uses to read the field back.
            if(deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4) {
                if(wlm) {
                    pressureText.setText(output.outputString(range, Output.ValueType.WATER_LEVEL, true, false));
                    pressureUnit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
                }else{
                    pressureText.setText(output.outputString(range, Output.ValueType.PRESSURE, true, false));
                    pressureUnit.setText(output.outputString(0, Output.ValueType.PRESSURE, false, true));
                }
            }else {
                pressureText.setText(output.outputString(range, Output.ValueType.PRESSURE, true, false));
                pressureUnit.setText(output.outputString(0, Output.ValueType.PRESSURE, false, true));
            }
        }
        pressureText.invalidate();
        pressureText.setOnFocusChangeListener(pressureOnFocusChangeListener);
    }

    /**
     * void loadPressure2(Boolean sensor2, double range2)
     * <p>
     * loads the data to the second pressure measurement control (device
     * class 4 only)
     */
    private void loadPressure2(Boolean sensor2, double range2) {
        // Only class 4 shows the second sensor. For other classes the block is hidden and no
        // listeners are attached, so this screen never changes the second sensor flag or range on
        // them.
        if (deviceSettings.getDeviceClass() == 4) {
            pressure2Layout.setVisibility(View.VISIBLE);
            pressureCheckbox2.setOnCheckedChangeListener(pressureOnCheckedChangeListener2);
            pressureCheckbox2.setChecked(sensor2);
            if (sensor2) {
                pressureLabelLine2.setVisibility(View.VISIBLE);
                pressureValueLine2.setVisibility(View.VISIBLE);
                pressureConnectHint2Tv.setVisibility(View.VISIBLE);
            } else {
                pressureLabelLine2.setVisibility(View.GONE);
                pressureValueLine2.setVisibility(View.GONE);
                pressureConnectHint2Tv.setVisibility(View.GONE);
            }
            if (range2 <= 0) {
                pressureText2.setText(output.outputString(10, Output.ValueType.PRESSURE, true, false));
            } else {
                pressureText2.setText(output.outputString(range2, Output.ValueType.PRESSURE, true, false));
            }
            pressureUnit2.setText(output.outputString(0, Output.ValueType.PRESSURE, false, true));
            pressureText2.invalidate();
            pressureText2.setOnFocusChangeListener(pressureOnFocusChangeListener2);
        } else {
            pressure2Layout.setVisibility(View.GONE);
            pressureLabelLine2.setVisibility(View.GONE);
            pressureValueLine2.setVisibility(View.GONE);
        }
    }

    /**
     * void loadRate(Integer sampleRate)
     * <p>
     * loads the data to the recording rate control
     */
    private void loadRate(Integer sampleRate) {
        ArrayList<String> spinner3Array = new ArrayList<>();
        spinner3Array.add(getString(R.string.profile_rate_hint1));
        spinner3Array.add(getString(R.string.profile_rate_hint2));
        spinner3Array.add(getString(R.string.profile_rate_hint3));
        spinner3Array.add(getString(R.string.profile_rate_hint4));
        spinner3Array.add(getString(R.string.profile_rate_hint5));
        spinner3Array.add(getString(R.string.profile_rate_hint6));
        spinner3Array.add(getString(R.string.profile_rate_hint7));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinner3Array);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter(spinnerAdapter);
        intervalSpinner.setOnItemSelectedListener(new IntervalOnItemSelectedListener());


        // Stored rates 1..7 map to position rate-1, except that 4 and every unknown value fall to
        // position 3. IntervalOnItemSelectedListener maps back as position+1. Example: a stored 9
        // selects position 3 and is written back as 4 once the selection event arrives.
        switch (sampleRate) {
            case 1:
                intervalSpinner.setSelection(0);
                break;
            case 2:
                intervalSpinner.setSelection(1);
                break;
            case 3:
                intervalSpinner.setSelection(2);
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

    public class IntervalOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    deviceSettings.setSampleRateValue(1);
                    break;
                case 1:
                    deviceSettings.setSampleRateValue(2);
                    break;
                case 2:
                    deviceSettings.setSampleRateValue(3);
                    break;
                case 3:
                    deviceSettings.setSampleRateValue(4);
                    break;
                case 4:
                    deviceSettings.setSampleRateValue(5);
                    break;
                case 5:
                    deviceSettings.setSampleRateValue(6);
                    break;
                case 6:
                    deviceSettings.setSampleRateValue(7);
                    break;
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * void loadTimeSync(Integer profileTimeDifference, boolean synchronize)
     * <p>
     * loads the data to the time synchronize control
     */
    private void loadTimeSync(Integer profileTimeDifference, boolean synchronize) {
        // The ticker always posts to clockHandler, so the removal further down and in onDestroy
        // reaches every pending tick.
        final Handler handler = clockHandler;
        final Runnable clockTicker = new Runnable() {
            public void run() {
                clockText.setText(cal.getTime().toLocaleString());
                cal.add(Calendar.SECOND, 1);
                // It reschedules itself every second until loadTimeSync runs again or the
                // activity is destroyed, which remove the pending callbacks.
                handler.postDelayed(this, 1000);
            }
        };

        timeCheck.setOnCheckedChangeListener(timeOnCheckedChangeListener);
        timeCheck.setChecked(synchronize);

        clockText.setEnabled(false);
        // Warns when the caller flagged the time as corrupt, or when the difference is more than
        // 15 minutes either way, that is beyond ±900 seconds, the unit cal.add uses below.
        if (extras.getBoolean("time_corrupt") || extras.getInt("timeDifference") > 15 * 60 || extras.getInt("timeDifference") < -15 * 60) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.profile_time_corrupt_title);
            builder.setMessage(R.string.profile_time_corrupt_msg);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, (arg0,arg1) -> {});
            DialogHelper.showDialogWithCheck(this, builder.create());
        }

        // The preview is the phone time plus the device difference plus 6 seconds. Example: a
        // difference of -120 shows a clock 114 seconds behind the phone.
        cal.setTimeInMillis(new Date().getTime());
        cal.add(Calendar.SECOND, profileTimeDifference + 6);
        // Clearing pending callbacks first keeps a single ticker when loadControls runs again from
        // connectStateReceiver.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(clockTicker, 1000);
    }


    /**
     * void showSavingWarning()
     * <p>
     * gives out the warning that the stored pump settings could not be
     * loaded to the screen
     */
    private void showSavingWarning() {
        // The dialog cannot be cancelled, and its only button runs cancelSystem, which closes the
        // screen without setting a result.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_alert_message1);
        builder.setMessage(getString(R.string.profile_alert_message2));

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_save, (arg0,arg1) -> cancelSystem());
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * void showSavingSettingsHint()
     * <p>
     * gives out the hint that the pump settings of the device are corrupt
     */
    private void showSavingSettingsHint() {
        // Information only. Dismissing it leaves the screen open with pump number 0, which saving
        // later replaces with the class default.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_alert_message1);
        builder.setMessage(R.string.profile_hint_message1);

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, (arg0,arg1) -> {});
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * void loadInfo(String firmware, String serialValue, String firmwarePsk2)
     * <p>
     * loads the data for the device firmware to the screen
     */
    private void loadInfo(String firmware, String serialValue, String firmwarePsk2) {
        // All three fields are read-only. Class 4 titles the firmware row with profile_psk_firm,
        // and other classes with profile_dm_firm.
        firmwareText.setEnabled(false);
        firmwareText.setText(firmware);
        serialText.setEnabled(false);
        serialText.setText(serialValue);
        firmwarePsk2Text.setEnabled(false);
        firmwarePsk2Text.setText(firmwarePsk2);
        if(deviceSettings.getDeviceClass() == 4){
            deviceFirmTitle.setText(getResources().getString(R.string.profile_psk_firm));
        }else
            deviceFirmTitle.setText(getResources().getString(R.string.profile_dm_firm));
    }

    /**
     * Assigns a default pump number by device class when none is set: 1 for class 2, 500 for class
     * 3, and 5000 with controller type 0 for class 4. Other classes keep 0. It then saves.
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View view) {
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
                }
            }
            saveSystem();
        }
    };

    /**
     * saves the newly loaded settings to the device
     */
    private void saveSystem() {
        // Default pump number when no pump is set
        if (deviceSettings.getPumpNo() == 0) {
            // Same defaults as the save button, so cancel and back, which call this method
            // directly, also leave with a pump number.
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
            }
        }

        // Checking of speed limit
        int motorVersion ;

        // Profile of the final pump number; it supplies the motor version and the speed limits
        // below.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        motorVersion = pumpDatabase.getAppendedPump();
        boolean speedLimitSetting = deviceSettings.isSpeedLimitFlag();
        boolean pumpOff = deviceSettings.isPumpOffFlag();

        // With a speed limit active and the pump not off, PSK2 and PSK2A motors cap the limit at
        // the profile's Hz maximum. Other motors are capped at the profile maximum only on class
        // 4. Otherwise the limit is reset to the profile maximum in the unit that fits the motor.
        // Example: a PSK2 limit of 70 with a 60 Hz maximum is saved as 60.
        if (speedLimitSetting && !pumpOff) {
            //Check for PSK2 motor
            if (motorVersion == Global.appendedPump.PSK2.ordinal() || motorVersion == Global.appendedPump.PSK2A.ordinal()) {
                if (deviceSettings.getSpeedLimitValue() > pumpDatabase.getMaxSpeedHz()) {
                    deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeedHz());
                }
            } else {
                if (deviceSettings.getDeviceClass() == 4 && deviceSettings.getSpeedLimitValue() > pumpDatabase.getMaxSpeed()) {
                    deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
                }
            }
        } else {
            if (motorVersion == Global.appendedPump.PSK2.ordinal() || motorVersion == Global.appendedPump.PSK2A.ordinal()) {
                deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeedHz());
            } else {
                deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
            }
        }
        // On class 3, when PSU speed control is off, the PSU speed value is set to the profile's
        // Hz maximum.
        if (deviceSettings.getDeviceClass() == 3) {
            if (!deviceSettings.isPSUSpeedControlFlag()) {
                deviceSettings.setPSUSpeedControlValue(pumpDatabase.getMaxSpeedHz());
            }
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it lets the save go on.
        try {
            if (connectStateReceiver != null)
                unregisterReceiver(connectStateReceiver);

            if (actualDataReceiver != null)
                unregisterReceiver(actualDataReceiver);

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        // Clearing focus from whichever input was being edited makes that field's focus listener
        // clamp and commit its value to deviceSettings before the result is built.
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
        }
        Intent data = new Intent();

        // Converts the stored range back from the swapped unit using the factor that loadFlow did
        // not use. Adding 0.5 before the int cast rounds half up.
        if (deviceSettings.isFlowMeterSwapUnitFlag()) {
            if (output.unitSetting == 1) {
                deviceSettings.setFlowMeterRange((int) ((deviceSettings.getFlowMeterRange() * 0.2641720524) + 0.5));
            } else {
                deviceSettings.setFlowMeterRange((int) ((deviceSettings.getFlowMeterRange() * 3.785411784) + 0.5));
            }
        }

        // The extras are the launch extras plus the changes made here. The edited settings
        // themselves remain in the shared DeviceSettings instance.
        data.putExtras(extras);

        // The result code is the ordinal of CHANGE_SETTINGS, so reordering that enum changes the
        // code the caller receives.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), data);
        finish();
    }

    private final View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Saves instead of discarding when mustSave is set and the device is still online; the
            // mustSave field says when that holds.
            if (mustSave && extras.getBoolean("onlineStatus")) {
                saveSystem();
            } else {
                cancelSystem();
            }
        }
    };

    /**
     * void cancelSystem()
     * <p>
     * does not save.
     * <br>
     * If user doesn't want to save there is the possibility to give the
     * original data back to the Activity invoking this Activity.
     */
    private void cancelSystem() {
        // Builds a DeviceSettings from the copy taken in onCreate. This class keeps no reference
        // to it, so any effect comes from that constructor.
        new DeviceSettings(originalDeviceSettings);

        try {
            if (connectStateReceiver != null)
                unregisterReceiver(connectStateReceiver);

            if (actualDataReceiver != null)
                unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        // No setResult precedes finish, so the caller receives the default canceled result.
        finish();
    }

    /**
     * As the user is asking for a reset, this reset method is called.
     */
    private final View.OnClickListener resetClickListener = view -> askForReset();

    /**
     * The Alert Dialog shows up, asking the user if they are sure they want to
     * factory reset the device
     */
    private void askForReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_Factory_reset_1);
        // Demo pumps get an information message only. A real device needs explicit confirmation
        // before resetDataModule runs.
        if (extras.getInt("pump_is_demo_pump", 0) != 0) {
           builder.setMessage(R.string.profile_Factory_reset_3);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.button_ok, (arg0,arg1) -> {});

        } else {
            builder.setMessage(R.string.profile_Factory_reset_2);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, (arg0,arg1) -> resetDataModule());
            builder.setNegativeButton(R.string.button_cancel, (arg0,arg1) -> {});
        }
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * this method commands the reset
     */
    private void resetDataModule() {

        // Unregisters both receivers, returns the extras with the RESET_DATAMODULE ordinal as
        // result code, and closes. The reset itself is left to the caller.
        if (connectStateReceiver != null)
            unregisterReceiver(connectStateReceiver);

        if (actualDataReceiver != null)
            unregisterReceiver(actualDataReceiver);

        Intent data = new Intent();
        data.putExtras(extras);

        setResult(Global.connectionCode.RESET_DATAMODULE.ordinal(), data);
        finish();
    }

    // ================================================================================
    //  broadcast receivers
    // ================================================================================

    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Going offline throws away the changes made to extras and redraws all controls,
                // then the new online flag is applied either way. requireNonNull turns a broadcast
                // without extras into the NullPointerException caught below.
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                    extras = new Bundle(originalExtras);
                    loadControls();
                }
                setOnlineStatus(intent.getExtras().getBoolean("onlineStatus"));
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The irradiation arrives as a double and is cast to int before display, so 312.8 is
            // shown as 312.
            setIrradiationValue((int) Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation"));
        }
    };

    /**
     * help button for motor characteristic
     */
    public void onMotorCharHelpClick(View view) {
        // Each of the five help methods shows a cancelable dialog with a title and help text from
        // resources and one OK button; only the string pair differs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_motorchar));
        builder.setMessage(getString(R.string.profile_motorcharhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (arg0,arg1) -> {});
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * help button for sunswitch
     */
    public void onSunSwitchHelpClick(View view) {
        // Help text for the sunswitch option, whose row is shown only for k2/K2 controllers.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_sunswitch));
        builder.setMessage(getString(R.string.profile_sunswitchhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (arg0,arg1) -> {});
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * help button for battery mode
     */
    public void onBatModeHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_batterymode));
        builder.setMessage(getString(R.string.profile_batterymodehelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (arg0,arg1) -> {});
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * help button for tank full delay
     */
    public void onTankFullDelayHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_tankfulldelay));
        builder.setMessage(getString(R.string.profile_tankfulldelayhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (arg0,arg1) -> {});
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * help button for time synchronization
     */
    public void onSyncTimeHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_sync_clock));
        builder.setMessage(getString(R.string.profile_sync_clockhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (arg0,arg1) -> {});
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * Overrides the back button.
     */
    @Override
    public void onBackPressed() {
        try {
            // Same save-or-discard rule as the cancel button. super.onBackPressed is not called,
            // so the screen closes only through saveSystem or cancelSystem.
            if (mustSave && extras.getBoolean("onlineStatus")) {
                saveSystem();
            } else {
                cancelSystem();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the clock ticker so it no longer writes to clockText after destruction.
        clockHandler.removeCallbacksAndMessages(null);
        // The receivers may already be unregistered by save, cancel or reset.
        try {
            // Each receiver is unregistered in its own try, so a first receiver that is already
            // gone does not leave the second one registered.
            unregisterReceiver(connectStateReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        try {
            unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        super.onDestroy();
    }
}
