/*
 * Edits the installation settings held in the shared DeviceSettings instance: pump name,
 * controller and pump unit, head, cable, sun switch and sun sensor, flow meter, two analog inputs,
 * sample rate, clock sync and leasing mode. onCreate copies the incoming extras and the settings
 * bundle, binds the views and calls loadControls, whose loaders fill the views and attach the
 * listeners. From then on each listener checks its field on focus loss, toggle or selection,
 * writes the result straight back into deviceSettings, and shows or hides the rows that depend on
 * it. Two broadcast receivers feed online status and live irradiation into the screen. The screen
 * closes through saveSystem (adjusts speed limits and the flow range, returns CHANGE_SETTINGS with
 * the extras), reset_DataModule (returns RESET_DATAMODULE) or cancelSystem (just finishes), and
 * each of these unregisters the receivers before finishing, as the leasing-mode path also does
 * before it hands over to another screen.
 */
package com.torvifen.activities;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.zxing.activity.CaptureActivity;
import de.lorentz.pumpscanner.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

/**
 * Installation settings screen. Each field listener validates its input and writes it straight
 * into deviceSettings when the field loses focus or is toggled.
 *
 * Screen for PSK2A installation settings. Each listener writes its edit straight into
 * deviceSettings and updates dependent views.
 *
 * Activity listeners that edit DeviceSettings for analog input settings. Users type values in
 * display units. Each value is converted with output.convertValue before it is stored or compared
 * with a limit.
 *
 * Settings for the installation of the pump control
 *
 * Settings screen for the installation values of a PSK2A pump. It edits deviceSettings and returns
 * to the caller through CHANGE_SETTINGS, RESET_DATAMODULE or a plain finish.
 *
 * Settings screen for a pump installation. Each spinner listener writes its choice straight into
 * deviceSettings and updates which input rows are visible.
 */
@SuppressWarnings("deprecation")
public class PumpInstallationSettingsPSK2A extends AppCompatActivity {
    private static final String TAG = PumpInstallationSettingsPSK2A.class.getSimpleName();

    /**
     * Snapshot of the settings bundle, filled in onCreate before any listener can run;
     * cancelSystem builds a DeviceSettings object from it.
     */
    Bundle originalDeviceSettings = new Bundle();
    /**
     * Copy of the intent extras as they arrived. When connectStateReceiver reports a lost
     * connection, extras is replaced by a fresh copy of this bundle, so anything written into
     * extras while online is dropped.
     */
    Bundle originalExtras = new Bundle();

    /**
     * Formats values for display and turns typed text back into stored units with convertValue;
     * built in onCreate from the "settingsUseUsUnits" preference. Its public unitSetting field is
     * flipped and flipped back by the flow-unit code, so a call made between those two flips sees
     * the other unit system.
     */
    private Output output;

    /**
     * The intent extras, changed in place (onlineStatus, synchronizeTime, timeDifference,
     * leasingCodeDashboard) and attached to every result or follow-up intent this screen sends, so
     * values written here travel on with it.
     */
    private Bundle extras;

    private EditText flowText;
    private EditText analogInput1Text;
    private EditText analogInput1FactorValueEt;
    private CheckBox analogInput1CompensationCheckbox;
    private EditText analogInput1_offset_value;
    private EditText analogInput2Text;
    private EditText analogInput2FactorValueEt;
    private CheckBox analogInput2CompensationCheckbox;

    /**
     * Android View objects
     */

    private EditText analogInput2OffsetValueEt;
    private EditText cableLengthText;
    private EditText nameText;
    private EditText tdhText;
    private EditText irrLimitEt;
    private EditText sunSensorSerialEt;
    private TextView flowUnit;
    private TextView analogInput1Unit;
    private TextView analogInput1_offset_unit;
    private TextView analogInput2Unit;
    private TextView analogInput2OffsetUnitTv;
    private TextView cableLengthUnit;
    private TextView tdhUnit;
    private LinearLayout flowLabelLine;
    private LinearLayout analogInput1FactorLl;
    private LinearLayout analogInput2FactorLl;
    private LinearLayout analogInput2OffsetLl;
    private LinearLayout leasingModeLayout;

    // Variables to store the activity views.
    private CheckBox leasingModeCheckbox;
    private LinearLayout stopFalseFlowLayout;
    private CheckBox stopFalseFlowCheckbox;
    private LinearLayout flowValueLine;
    private LinearLayout flowValueChangeUnit;

    private LinearLayout analogInput1SpinnerTitle;
    private LinearLayout analogInput1LabelLine;
    private LinearLayout analogInput1ValueLine;
    private LinearLayout analogInput1SpinnerLine;
    private LinearLayout analogInput2SpinnerTitle;
    private LinearLayout analogInput2LabelLine;
    private LinearLayout analogInput2ValueLine;
    private LinearLayout analogInput2SpinnerLine;

    private Spinner analogInput1Spinner;
    private Spinner analogInput2Spinner;

    /**
     * Chooses the help text shown by onAnalogInputHelpClick: 0 pressure sensor, 1 pressure sensor
     * overriding the head, 2 level sensor, 3 input off, matching the values the loaders and
     * listeners assign. analogInput2MsgType plays the same role for onAnalogInputHelpClick2.
     */
    private int analogInput1MsgType;
    private int analogInput2MsgType;

    private LinearLayout analogInput1_offset_layout;
    private CheckBox flowCheckbox;
    private CheckBox flowChangeCheckbox;
    private CheckBox analogInput1Checkbox;
    private CheckBox analogInput2Checkbox;
    private Spinner pumpSpinner;
    private Button cancelButton;
    private Button saveButton;
    private TextView clockText;
    private TextView serialText;
    private TextView firmwarePsk2Text;
    private TextView firmwareText;
    private TextView resetButton;
    private LinearLayout resetButtonLl;

    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;

    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;
    private LinearLayout ActualIrr1valueLl;
    private TextView ActIrr1Text;

    private CheckBox sunswitchCheckbox;
    private CheckBox tankFullCheckbox;
    private CheckBox timeCheck;

    private SharedPreferencesHelper sharedPreferencesHelper;
    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;
    /**
     * Stays false until the first ControllerOnItemSelectedListener call, which only sets it; that
     * skips the selection event raised while the controller spinner is loaded, so the pump list
     * already built by loadPumps is not rebuilt straight away.
     */
    private boolean controllerActive = false;
    /**
     * Same guard for PumpOnItemSelectedListener: the first pump selection only sets this flag, so
     * loading the screen neither changes the pump number nor reloads the head; later selections do
     * both.
     */
    private boolean pumpActive = false;

    /**
     * When true and extras say online, the cancel button and the back key call saveSystem instead
     * of cancelSystem. onCreate sets it when synchronizeTime arrives true on a non-demo pump, and
     * setOnlineStatus(false) clears it.
     */
    private boolean mustSave = false;
    /**
     * Clock shown in clockText; loadTimeSync seeds it with the current time plus the device time
     * difference, and the ticker adds one second per run.
     */
    private Calendar cal = new GregorianCalendar();
    /**
     * Runs the clock ticker; its queue is cleared before loadTimeSync starts a new ticker and
     * again in onDestroy.
     */
    private final Handler clockHandler = new Handler();

    /**
     * Upper limit for the input 1 range field in stored units, recomputed by setMaxPressureRanges
     * at the start of every focus change of that field.
     */
    private double maxPressureRangeInput1 = 0.0;

    /**
     * Global double values
     */
    private double maxPressureRangeInput2 = 0.0;
    private LinearLayout analogInput1OverrideTdhLl;
    private LinearLayout analogInput2OverrideTdhLl;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox overrideTdh2Checkbox;
    private LinearLayout analogInput1FactorLabelLl;
    private LinearLayout analogInput2FactorLabelLl;
    private LinearLayout pumpTypeLabelLl;
    private LinearLayout motorCharLabelLl;
    private LinearLayout pumpTypeLl;
    private LinearLayout motorCharLl;
    private Spinner pumpTypeSpinner;
    private Spinner motorCharSpinner;
    private Spinner controllerSpinner;
    private Spinner intervalSpinner;
    private Spinner cableSizeSpinner;

    /**
     * On focus loss an empty field is refilled from the stored cable length, the converted value
     * is clamped to 1..10000, and the result is stored as an int. For example, typing 20000 leaves
     * the field showing the formatted 10000 and stores 10000. Any failure, such as text that does
     * not parse, restores the field from the stored value instead of storing anything.
     */
    View.OnFocusChangeListener cableOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // Refilling from the stored value first lets the parse below succeed, so
                    // clearing the field and leaving it keeps the old length.
                    if (cableLengthText.getText().length() <= 0) {
                        cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    // The limits are checked after convertValue, so they hold in stored units
                    // whichever unit system the user sees; the replacement text is formatted back
                    // into display units.
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > 10000.0) {
                        cableLengthText.setText(output.outputString(10000.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1.0) {
                        cableLengthText.setText(output.outputString(1.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    // The int cast truncates, so a converted 12.9 is stored as 12 while the field
                    // may still show the fractional text.
                    deviceSettings.setCableLengthValue((int) output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));
                } catch (Exception ex) {
                    cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };
    /**
     * On focus loss the irradiation limit is refilled when empty, clamped to 50..1000 after
     * conversion, passed through BaseUtils.getRoundedUpToTenStepsValue, and stored as an int.
     * Parse failures restore the field from the stored limit.
     */
    View.OnFocusChangeListener IrrOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (irrLimitEt.getText().length() <= 0) {
                        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 1000.0) {
                        irrLimitEt.setText(output.outputString(1000.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50.0) {
                        irrLimitEt.setText(output.outputString(50.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    // Integer.parseInt accepts only whole numbers, so text such as "125.5" throws
                    // here and the catch puts back the stored limit; otherwise the helper's result
                    // replaces the text before the final conversion and store.
                    String irrValue = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                    irrLimitEt.setText(irrValue);
                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true));

                } catch (Exception ex) {
                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener tankfullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            deviceSettings.setTankFullDelayFlag(isChecked);
        }
    };

    CompoundButton.OnCheckedChangeListener stopFalseFlowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            deviceSettings.setStopFalseFlowPreventionFlag(isChecked);
        }
    };

    /**
     * Checking the sun switch sets setting 1, clears the smart PSU sun control flag and, unless
     * the smart PSU is set to permanently on or to timer control, also clears PSU smart start and
     * speed control; it then shows the irradiation rows and re-clamps the stored limit the way
     * IrrOnFocusChangeListener does. Unchecking sets 0 and hides the rows but leaves the stored
     * limit untouched, so checking again shows it again.
     */
    CompoundButton.OnCheckedChangeListener SunsSwitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            if(isChecked){
                deviceSettings.setSunswitchSettings(1);
                // Smart start and speed control are kept while the permanently-on or the timer
                // flag is set; only when both are false are they switched off together with the
                // sun control.
                if(!deviceSettings.isSmartPSUPermanentlyOnFlag() && !deviceSettings.isSmartPSUTimerControlFlag()){
                    deviceSettings.setPSUSmartStartControlFlag(false);
                    deviceSettings.setPSUSpeedControlFlag(false);
                }
                deviceSettings.setSmartPSUSunControlFlag(false);
                IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                ActualIrr1valueLl.setVisibility(View.VISIBLE);
                IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                IrrLimitValueLine1.setVisibility(View.VISIBLE);
                // The text starts from the stored limit, so a stored value outside 50..1000, for
                // example 30, is shown as 50 and written back as 50 as soon as the box is checked.
                irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));
                if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 1000.0) {
                    irrLimitEt.setText(output.outputString(1000.0, Output.ValueType.WATTPERSQM, true, false));
                }
                if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50.0) {
                    irrLimitEt.setText(output.outputString(50.0, Output.ValueType.WATTPERSQM, true, false));
                }
                String irrValue = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                irrLimitEt.setText(irrValue);
                deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true));
            } else {
                deviceSettings.setSunswitchSettings(0);
                IrrLimitLabelLine1.setVisibility(View.GONE);
                ActualIrr1valueLl.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
            }
        }
    };
    /**
     * On focus loss the head (TDH) is clamped to the pump profile's limits and stored as a double.
     * The upper bound is the profile's maximum lift; the lower bound depends on the pump unit
     * prefix before the first "-". Defaults of 0..10 apply only while no profile is loaded.
     */
    View.OnFocusChangeListener liftOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    int maxLiftNow = 10;
                    int minLiftNow = 0;
                    String pumpUnit = "";
                    // Without a profile pumpUnit stays empty, indexOf("-") returns -1 and the
                    // prefix substring below throws, so the catch restores the stored head instead
                    // of clamping against the defaults.
                    if (pumpDatabase != null) {
                        maxLiftNow = pumpDatabase.getMaxLift();
                        minLiftNow = pumpDatabase.getMinLift();
                        pumpUnit = pumpDatabase.getPumpUnit();
                    }
                    if (tdhText.getText().length() <= 0) {
                        tdhText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    double maxLiftValue = (double) maxLiftNow;
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > maxLiftValue) {
                        tdhText.setText(output.outputString(maxLiftValue, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    // Prefix "C": a profile minimum under 20 is replaced by 1, so with a minimum
                    // of 15 any value of at least 1 is accepted, while a minimum of 25 is kept as
                    // is.
                    if (pumpUnit.substring(0, pumpUnit.indexOf("-")).equals("C")) {
                        // for this pump type a minimum lift below 20 is lowered to 1
                        if (minLiftNow < 20) {
                            minLiftNow = 1;
                        }
                        if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < minLiftNow) {
                            tdhText.setText(output.outputString((double) minLiftNow, Output.ValueType.LENGTH_HEAD, true, false));
                        }
                    } else if (pumpUnit.substring(0, pumpUnit.indexOf("-")).equals("CS")) {
                        double minVal = (double) minLiftNow;
                        if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < minVal) {
                            tdhText.setText(output.outputString(minVal, Output.ValueType.LENGTH_HEAD, true, false));
                        }
                    } else {
                        // the minimum lift is reduced by 20 as long as it stays non-negative
                        int minval = minLiftNow - 20;
                        // Example: a minimum of 30 gives a floor of 10; a minimum of 12 gives -8,
                        // so the else branch uses 12 itself.
                        if (minval >= 0) {
                            if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < minval) {
                                tdhText.setText(output.outputString((double) minval, Output.ValueType.LENGTH_HEAD, true, false));
                            }
                        } else {
                            if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < minLiftNow) {
                                tdhText.setText(output.outputString((double) minLiftNow, Output.ValueType.LENGTH_HEAD, true, false));
                            }
                        }
                    }
                    // don't allow less than 1
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1.0) {
                        tdhText.setText(output.outputString(1.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // Unlike the cable length the head is stored as a double, so no truncation
                    // happens here.
                    deviceSettings.setTDHValue(output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));
                } catch (Exception ex) {
                    // Any exception, including the empty-prefix case above, restores the field
                    // from the stored head and logs the error.
                    tdhText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };
    /**
     * On focus loss the name is reduced to ASCII, an empty result falls back to the stored name,
     * text longer than 30 characters is cut to 30, and the result is stored.
     */
    View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // The regex removes every character outside 7-bit ASCII, so a name made only
                    // of such characters becomes empty and the next check restores the stored
                    // name.
                    nameText.setText(nameText.getText().toString().replaceAll("[^\\p{ASCII}]", ""));
                    if (nameText.getText().length() <= 0) {
                        nameText.setText(deviceSettings.getPumpName());
                    }
                    //maximum 30 character name
                    if (nameText.getText().toString().length() >= 30) {
                        nameText.setText(nameText.getText().toString().substring(0, 30));
                    }
                    deviceSettings.setPumpName(nameText.getText().toString());
                } catch (Exception ex) {

                    nameText.setText(deviceSettings.getPumpName());
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };

    /**
     * On focus loss the serial is parsed and stored, with an empty field storing 0. The modifier
     * is derived only from text of exactly eight characters and is 0 otherwise. Non-numeric text
     * clears the field and zeroes both serial and modifier.
     */
    View.OnFocusChangeListener sunSensorSerialNoOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    String serialId = sunSensorSerialEt.getText().toString();
                    if (serialId.equals("")) {
                        deviceSettings.setSunSensorSerialId(0);
                    } else {
                        deviceSettings.setSunSensorSerialId(Integer.parseInt(serialId));
                    }
                    // The modifier is built from the 8th and 5th digits of the serial number
                    if (serialId.length() == 8) {
                        // Example: serial "12345678" gives 8 * 10 + 5 = 85.
                        int modValue = Integer.parseInt(serialId.substring(7, 8)) * 10 + Integer.parseInt(serialId.substring(4, 5));
                        deviceSettings.setSunSensorModifierValue(modValue);
                    } else {
                        deviceSettings.setSunSensorModifierValue(0);
                    }
                } catch (Exception e) {
                    sunSensorSerialEt.setText("");
                    deviceSettings.setSunSensorModifierValue(0);
                    deviceSettings.setSunSensorSerialId(0);
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Toggling the flow meter stores the flag, recomputes how the head is shown, and shows or
     * hides the flow rows. Turning it off also resets amount control values 1 and 2 to 0, clears a
     * constant-flow setting whose source is the binary flow input, and unchecks stop-false-flow
     * prevention.
     */
    CompoundButton.OnCheckedChangeListener flowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setFlowMeterFlag(isChecked);

            try {
                // Pump units whose prefix is one of the six listed hide the head value line and
                // get the calculated hint text. A missing pump selection raises a
                // NullPointerException that is only logged, and the two checks below still run.
                if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                    tdhValueLine.setVisibility(View.GONE);
                    tdhTypeHintText.setText(getString(R.string.actual_calculated));
                } else {
                    tdhValueLine.setVisibility(View.VISIBLE);
                    tdhTypeHintLine.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            // These two checks run after the prefix test, so a flow meter forces the calculated
            // hint, and a head override on either input wins last with the measured hint.
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            if (isChecked) {
                flowLabelLine.setVisibility(View.VISIBLE);
                flowValueLine.setVisibility(View.VISIBLE);
                flowValueChangeUnit.setVisibility(View.VISIBLE);
                stopFalseFlowLayout.setVisibility(View.VISIBLE);
            } else {
                flowLabelLine.setVisibility(View.GONE);
                flowValueLine.setVisibility(View.GONE);
                flowValueChangeUnit.setVisibility(View.GONE);
                // Only values 1 and 2 are reset; other amount control values are kept.
                if (deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2) {
                    deviceSettings.setAmountControlSetting(0);
                }
                // The data module software version string is parsed as a number. Above 4.27, for
                // example "4.30", only CONSTANT_FLOW_EVO_1 is cleared; at 4.27 or below
                // CONSTANT_FLOW and CONSTANT_STOP_FLOW are cleared. In both branches only a
                // setting whose source is BINARY_FLOW is touched.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                    if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                } else {
                    if (((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()) || (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal())) && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
                // setChecked(false) fires stopFalseFlowOnCheckedChangeListener, which writes the
                // same false flag; the explicit write keeps the setting right when the box was
                // already unchecked and no event fires.
                stopFalseFlowLayout.setVisibility(View.GONE);
                stopFalseFlowCheckbox.setChecked(false);
                deviceSettings.setStopFalseFlowPreventionFlag(false);
            }
            // Moving focus to the range field makes whichever field held focus run its focus-loss
            // check.
            flowText.requestFocus();
        }
    };

    /**
     * Stores the swap-unit flag and relabels the flow unit. When checked, unitSetting is flipped
     * between 0 and 1 before the label is rendered and flipped back after, so the label shows the
     * other system; when unchecked neither flip happens and the label follows the user's setting.
     * Example: unitSetting 1 and the box checked render the label with 0, and unitSetting ends at
     * 1 again.
     */
    CompoundButton.OnCheckedChangeListener flowChangeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setFlowMeterSwapUnitFlag(isChecked);

            // Temporarily swap the unit setting to show the swapped flow unit, then swap it back
            if (output.unitSetting == 1) {
                if (isChecked) {
                    output.unitSetting = 0;
                }
            } else {
                if (isChecked) {
                    output.unitSetting = 1;
                }
            }
            // Called with value 0 and the last flag true, the same form every unit label on this
            // screen uses.
            flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));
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
     * On focus loss the flow meter range (pulse sequence) is refilled when empty, clamped to
     * 1..1E8 after conversion, reformatted, and stored as an int. Failures restore the field from
     * the stored range.
     */
    View.OnFocusChangeListener sequenceOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (flowText.getText().length() <= 0) {
                        flowText.setText(output.outputString((deviceSettings.getFlowMeterRange()), Output.ValueType.PULSE_SEQUENCE, true, false));

                    }
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) > 1E08) {
                        flowText.setText(output.outputString((1E08), Output.ValueType.PULSE_SEQUENCE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) < 1.0) {
                        flowText.setText(output.outputString((1.0), Output.ValueType.PULSE_SEQUENCE, true, false));
                    }
                    // Reformatting the converted value makes the field show the normalized text,
                    // so the value stored next is parsed from exactly what the user sees.
                    flowText.setText(output.outputString((output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true)), Output.ValueType.PULSE_SEQUENCE, true, false));
                    deviceSettings.setFlowMeterRange((int) (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true)));
                } catch (Exception e) {
                    flowText.setText(output.outputString((deviceSettings.getFlowMeterRange()), Output.ValueType.PULSE_SEQUENCE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * On focus loss the factor is refilled with 400 when empty, replaced by 1000 when below 400,
     * capped at 10000, and stored as an int. Commas are removed before every parse, so "1,500"
     * becomes 1500 and "12,000" becomes 10000, while "250" becomes 1000, not 400.
     */
    View.OnFocusChangeListener analogInput1FactorOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (analogInput1FactorValueEt.getText().length() <= 0) {
                        analogInput1FactorValueEt.setText("400");
                    }
                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) < 400) {
                        analogInput1FactorValueEt.setText("1000");
                    }
                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) > 10000) {
                        analogInput1FactorValueEt.setText("10000");
                    }
                    // Re-rendering the parsed int drops commas and leading zeros, so "0800" is
                    // shown as 800.
                    analogInput1FactorValueEt.setText("" + Integer.parseInt((analogInput1FactorValueEt.getText().toString()).replace(",", "")));
                    deviceSettings.setDMAnalogInput1Factor(Integer.parseInt((analogInput1FactorValueEt.getText().toString()).replace(",", "")));

                } catch (Exception e) {
                    // Text that still fails to parse, such as "12.5", restores the stored factor
                    // shown as an int.
                    analogInput1FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput1Factor());
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener compensation1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput1Flag(isChecked);
        }
    };

    /**
     * Stores the head override flag for input 1 and greys out input 2's override box while it is
     * set, so this screen lets only one input override the head at a time. It also sets the input
     * 1 help type and recomputes how the head is shown with the same three-step rule as the flow
     * listener.
     */
    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPressureTDHOverrideFlag(isChecked);

            if (isChecked) {
                analogInput1MsgType = 1;
                overrideTdh2Checkbox.setEnabled(false);
                overrideTdh2Checkbox.setTextColor(Color.GRAY);
            } else {
                analogInput1MsgType = 0;
                overrideTdh2Checkbox.setEnabled(true);
                overrideTdh2Checkbox.setTextColor(Color.BLACK);
            }

            // For the six listed prefixes the head value line is hidden and the hint line shown
            // with the calculated text; other pumps get the editable value line.
            if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            } else {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }

            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }
    };

    /**
     * On focus loss the level offset of input 1 is refilled with 0 when empty, clamped to
     * -1000..1000 after conversion, reformatted, and stored as a double; failures restore the
     * stored offset.
     */
    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener1 = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (analogInput1_offset_value.getText().length() <= 0) {
                        analogInput1_offset_value.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000) {
                        analogInput1_offset_value.setText(output.outputString(1000, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000) {
                        analogInput1_offset_value.setText(output.outputString(-1000, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    analogInput1_offset_value.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));

                    deviceSettings.setDMAnalogInput1Offset(output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                } catch (Exception ex) {
                    analogInput1_offset_value.setText(output.outputString(deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };

    /**
     * Checking input 1 shows its rows, the factor rows only for software 4.33 or later. Unchecking
     * stores false at once and asks for confirmation: OK clears the override and level flags,
     * resets the type spinner, hides every input 1 row and drops the pressure control and constant
     * value settings that depend on this input; Cancel checks the box again, which re-runs this
     * listener with true and restores the flag and rows.
     */
    CompoundButton.OnCheckedChangeListener analogInput1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPressureSensorFlag(isChecked);
            if (isChecked) {
                analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput1SpinnerLine.setVisibility(View.VISIBLE);
                analogInput1ValueLine.setVisibility(View.VISIBLE);
                analogInput1LabelLine.setVisibility(View.VISIBLE);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                    analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
                    analogInput1FactorLl.setVisibility(View.VISIBLE);
                }
                analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                overrideTdh1Checkbox.setVisibility(View.VISIBLE);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
                builder.setTitle(getString(R.string.profile_analog_input_config_title));
                builder.setMessage(getString(R.string.profile_hint_message4));
                // The dialog is not cancelable, so it ends only through OK or Cancel and the box
                // and the stored flag cannot be left disagreeing by dismissing it.
                builder.setCancelable(false);

                builder.setPositiveButton(R.string.button_ok, (dialogInterface, i) -> {
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1Spinner.setSelection(0);

                    analogInput1SpinnerTitle.setVisibility(View.GONE);
                    analogInput1SpinnerLine.setVisibility(View.GONE);
                    analogInput1ValueLine.setVisibility(View.GONE);
                    analogInput1LabelLine.setVisibility(View.GONE);
                    analogInput1FactorLabelLl.setVisibility(View.GONE);
                    analogInput1FactorLl.setVisibility(View.GONE);
                    analogInput1_offset_layout.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);

                    // Above 4.27 pressure control 1 is dropped unconditionally; at 4.27 or below
                    // it is kept when its source is input 2, which this change does not touch.
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                    } else {
                        // reset pressure control unless input 2 is its source
                        if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_2.ordinal()) {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        }
                    }
                    // reset constant value unless input 2 or binary flow is its source
                    if (deviceSettings.getConstantValueSource() != Global.source.INPUT_2.ordinal() && deviceSettings.getConstantValueSource() != Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                });

                // Re-checking fires this listener again with true, which writes the flag back and
                // shows the rows.
                builder.setNegativeButton(R.string.button_cancel, (dialogInterface, i) -> analogInput1Checkbox.setChecked(true));

                AlertDialog dialog = builder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, dialog);
            }
            // Moving focus here makes the field that held focus run its focus-loss check.
            analogInput1Text.requestFocus();
        }
    };

    /**
     * Sets the range limit of each input from its current mode, so the range fields check against
     * the mode as it stands.
     */
    private void setMaxPressureRanges() {
        // Device classes 3 and 4 allow 6553.5 in level mode and 655.3 in pressure mode, decided
        // per input; any other class allows 100 on both inputs. Example: class 4 with only input
        // 2's level flag set gives 655.3 for input 1 and 6553.5 for input 2.
        int deviceClass = deviceSettings.getDeviceClass();
        if (deviceClass != 3 && deviceClass != 4) {
            maxPressureRangeInput1 = 100.0;
            maxPressureRangeInput2 = 100.0;
        } else {
            if (deviceSettings.isPressureWLMFlag()) {
                maxPressureRangeInput1 = 6553.5;
            } else {
                maxPressureRangeInput1 = 655.3;
            }
            if (deviceSettings.isPressureWLMFlag2()) {
                maxPressureRangeInput2 = 6553.5;
            } else {
                maxPressureRangeInput2 = 655.3;
            }
        }
    }

    /**
     * The WLM flag selects the unit: water level if set, otherwise pressure. Either way the result
     * goes into DMAnalogInput1Range. The value is capped at maxPressureRangeInput1.
     */
    View.OnFocusChangeListener analogInput1OnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on every focus change, gain as well as loss, so the limit matches the current
            // level or pressure mode before any check.
            setMaxPressureRanges();
            if (!hasFocus) {
                try {
                    if (deviceSettings.isPressureWLMFlag()) {
                        if (analogInput1Text.getText().length() <= 0) {
                            analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // Only an upper bound is applied here, so zero or a negative value passes
                        // through unchanged.
                        if (output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxPressureRangeInput1) {
                            analogInput1Text.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.WATER_LEVEL, true, false));
                        }

                        analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                        // Input Range is used to store the water level max value
                        deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                    } else {
                        // The pressure branch removes commas before parsing, so grouped text such
                        // as "1,000" parses; the level branch does not, and such text falls to the
                        // catch.
                        if (analogInput1Text.getText().length() <= 0) {
                            analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureRangeInput1) {
                            analogInput1Text.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                        deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                } catch (Exception ex) {
                    analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };

    /**
     * Same rules as the input 1 factor: empty becomes 400, below 400 becomes 1000, above 10000
     * becomes 10000, commas are removed, and the int is stored as the input 2 factor.
     */
    View.OnFocusChangeListener analogInput2FactorOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (analogInput2FactorValueEt.getText().length() <= 0) {
                        analogInput2FactorValueEt.setText("400");
                    }

                    if (Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) < 400) {
                        analogInput2FactorValueEt.setText("1000");
                    }

                    if (Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) > 10000) {
                        analogInput2FactorValueEt.setText("10000");
                    }

                    analogInput2FactorValueEt.setText(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) + "");
                    deviceSettings.setDMAnalogInput2Factor(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")));
                } catch (Exception ex) {
                    analogInput2FactorValueEt.setText((int) deviceSettings.getDMAnalogInput2Factor() + "");
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener compensation2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput2Flag(isChecked);
        }
    };

    /**
     * Mirrors the input 1 override listener: stores input 2's override flag, greys out input 1's
     * override box while it is set, sets the input 2 help type, and recomputes the head display.
     * The prefix test is written as a negated conjunction with its branches swapped, which gives
     * the same visibility as the input 1 version.
     */
    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPressureTDHOverrideFlag2(isChecked);

            if (isChecked) {
                analogInput2MsgType = 1;
                overrideTdh1Checkbox.setEnabled(false);
                overrideTdh1Checkbox.setTextColor(Color.GRAY);
            } else {
                analogInput2MsgType = 0;
                overrideTdh1Checkbox.setEnabled(true);
                overrideTdh1Checkbox.setTextColor(Color.BLACK);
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

            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }


        }
    };

    /** onFocusChanged listener for different field values depending on WLM flag **/

    // WLM input 2 offset
    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener2 = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
            {
                try
                {
                    // Same rules as the input 1 offset: empty becomes 0, the converted value is
                    // clamped to -1000..1000, the field is reformatted, and the double is stored
                    // as the input 2 offset.
                    if (analogInput2OffsetValueEt.getText().length() <= 0)
                        analogInput2OffsetValueEt.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, true, false));
                    if (output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000)
                        analogInput2OffsetValueEt.setText(output.outputString(1000, Output.ValueType.WATER_LEVEL, true, false));
                    if (output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000)
                        analogInput2OffsetValueEt.setText(output.outputString(-1000, Output.ValueType.WATER_LEVEL, true, false));

                    analogInput2OffsetValueEt.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                    deviceSettings.setDMAnalogInput2Offset(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                }
                catch (Exception e)
                {
                    analogInput2OffsetValueEt.setText(output.outputString(deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Check box listener
     */
    // analogInput2 checkbox pressed
    CompoundButton.OnCheckedChangeListener analogInput2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        // Mirrors the input 1 checkbox listener: the flag is written at once, the factor rows
        // appear only for software 4.33 or later, and unchecking asks for confirmation whose
        // Cancel checks the box again and re-runs this listener.
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            deviceSettings.setPressureSensor2Flag(isChecked);

            if (isChecked)
            {
                analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput2SpinnerLine.setVisibility(View.VISIBLE);
                analogInput2ValueLine.setVisibility(View.VISIBLE);
                analogInput2LabelLine.setVisibility(View.VISIBLE);

                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33)
                {
                    analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                    analogInput2FactorLl.setVisibility(View.VISIBLE);
                }

                analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
                overrideTdh2Checkbox.setVisibility(View.VISIBLE);
            }
            else
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
                alertDialogBuilder.setTitle(getString(R.string.profile_analog_input_config_title));
                alertDialogBuilder.setMessage(getString(R.string.profile_hint_message4));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(R.string.button_ok, (arg0, arg1) ->
                {
                    deviceSettings.setPressureTDHOverrideFlag2(false);
                    deviceSettings.setPressureWLMFlag2(false);
                    analogInput2Spinner.setSelection(0);

                    analogInput2SpinnerTitle.setVisibility(View.GONE);
                    analogInput2SpinnerLine.setVisibility(View.GONE);
                    analogInput2ValueLine.setVisibility(View.GONE);
                    analogInput2LabelLine.setVisibility(View.GONE);
                    analogInput2FactorLabelLl.setVisibility(View.GONE);
                    analogInput2FactorLl.setVisibility(View.GONE);
                    analogInput2OffsetLl.setVisibility(View.GONE);
                    analogInput2OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh2Checkbox.setVisibility(View.GONE);

                    // Above 4.27 only pressure control 2 is switched off. At 4.27 or below
                    // pressure control 1 is switched off and its source cleared unless that source
                    // is input 1.
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27)
                    {
                        deviceSettings.setPressureInputControl2Flag(false);
                    }
                    else
                    {
                        // If pressure control does not use input 1, disable it
                        if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_1.ordinal())
                        {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        }
                    }

                    // If constant value uses neither input 1 nor binary flow as source
                    if (deviceSettings.getConstantValueSource() != Global.source.INPUT_1.ordinal() && deviceSettings.getConstantValueSource() != Global.source.BINARY_FLOW.ordinal())
                    {
                        // Disable it
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }

                });
                alertDialogBuilder.setNegativeButton(R.string.button_cancel, (arg0, arg1) -> analogInput2Checkbox.setChecked(true));
                AlertDialog alertDialog = alertDialogBuilder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, alertDialog);
            }
            analogInput2Text.requestFocus();
        }
    };

    /**
     * Both the reset text and its surrounding layout use this listener, so tapping either opens
     * the same confirmation.
     */
    private final View.OnClickListener resetClickListener = view -> askForReset();

    /**
     * onFocusChanged listeners
     */

    View.OnFocusChangeListener analogInput2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // As for input 1, the limit is refreshed on focus gain and loss; the value is capped
            // at maxPressureRangeInput2 with no lower bound, and only the pressure branch removes
            // commas before parsing.
            setMaxPressureRanges();
            if (!hasFocus) {
                try {
                    // check wlm flag of input 2
                    if (deviceSettings.isPressureWLMFlag2()) {
                        if (analogInput2Text.getText().length() <= 0)
                            analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.WATER_LEVEL, true, false));
                        if (output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) > (maxPressureRangeInput2))
                            analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.WATER_LEVEL, true, false));

                        // Damit es ordentlich aussieht, nochmal durch umrechnen
                        analogInput2Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                        deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                    } else {
                        if (analogInput2Text.getText().length() <= 0)
                            analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        if (output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true) > (maxPressureRangeInput2))
                            analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.PRESSURE_PRECISE, true, false));

                        // Damit es ordentlich aussieht, nochmal durch umrechnen
                        analogInput2Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                        deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                } catch (Exception e) {
                    analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Synchronize time listener
     */
    CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The choice lives only in extras, not in deviceSettings, and reaches the caller in
            // the result intent built by saveSystem or reset_DataModule.
            extras.putBoolean("synchronizeTime", isChecked);
        }
    };

    /**
     * Activate leasing mode
     */
    CompoundButton.OnCheckedChangeListener leasingModeOnCheckedChangeListener = (buttonView, isChecked) -> startAssetProtectionMode();

    /**
     * Save button onClickListener
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A pump number of 0 is replaced by 500; saveSystem repeats the same check, so the
            // replacement also happens when the save comes from the cancel button or the back key.
            if (deviceSettings.getPumpNo() == 0)
                deviceSettings.setPumpNo(500);

            saveSystem();
        }
    };

    /**
     * Cancel button onClickListener
     */
    private final View.OnClickListener cancelOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Example: opened online with synchronizeTime true on a non-demo pump, cancel still
            // saves and returns CHANGE_SETTINGS; once the connection drops, setOnlineStatus has
            // cleared mustSave and cancel just finishes.
            if (mustSave && extras.getBoolean("onlineStatus"))
                saveSystem();
            else
                cancelSystem();
        }
    };

    /**
     * Connection status listener
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A broadcast without extras makes requireNonNull throw a NullPointerException, which
            // is only logged, so neither the reset nor the status update happens.
            try
            {
                // Reset layout and variables on loss of connection
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus"))
                {
                    // When the connection is lost, the extras are reset to a copy of the bundle
                    // kept at start, and the controls are reloaded from it.
                    extras = new Bundle(originalExtras);

                    loadControls();
                }
                // Runs after the reset, so onlineStatus is written into the fresh copy of the
                // extras and the save button follows the new state.
                setOnlineStatus(intent.getExtras().getBoolean("onlineStatus"));
            }
            catch (NullPointerException e)
            {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Actual Data listener
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The irradiation arrives as a double and is truncated, so 812.7 is shown as " 812".
            setIrradiationValue((int) Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation"));
        }
    };

    //**********************************************************************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pump_installation_settings_psk2a);

        // A missing extras bundle, a missing DeviceSettings instance or a missing settings bundle
        // each restarts the app and returns before any view is bound, so no listener is set up
        // without its data.
        this.extras = getIntent().getExtras();
        if (this.extras == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
            return;
        }
        // Copied before setOnlineStatus or any listener writes into extras.
        originalExtras.putAll(extras);

        this.deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
            return;
        }
        Bundle devBundle = deviceSettings.getDeviceSettingBundle();
        if (devBundle == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
            return;
        }
        originalDeviceSettings = new Bundle();
        Bundle tmpB = deviceSettings.getDeviceSettingBundle();
        if (tmpB != null) {
            originalDeviceSettings.putAll(tmpB);
        }

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        IntentFilter mainIntentFilter = new IntentFilter();
        mainIntentFilter.addAction("onlineStatus");
        // Registered as not exported, so broadcasts from other apps do not reach it; the
        // "onlineStatus" action carries the connection state read by connectStateReceiver.
        ContextCompat.registerReceiver(this, connectStateReceiver, mainIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        final SharedPreferences preferences = getSharedPreferences("settings", 0);
        // The "settings" preference file decides whether Output starts in US units.
        output = new Output(preferences.getBoolean("settingsUseUsUnits", false), true);

        TextView headingText = findViewById(R.id.title_tv);
        TextView pumpNameText = findViewById(R.id.title_add_tv);
        headingText.setText(deviceSettings.getPumpName());

        // The header shows controller, pump type and pump of the current profile, and stays empty
        // without a profile.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            pumpNameText.setText(pumpDatabase.getPumpController()
                    + " " + pumpDatabase.getPumpType()
                    + "-" + pumpDatabase.getPump());
        } else {
            pumpNameText.setText("");
        }

        this.nameText = findViewById(R.id.name_value);

        this.controllerSpinner = findViewById(R.id.controller_value);
        this.pumpSpinner = findViewById(R.id.pump_value);

        this.motorCharLabelLl = findViewById(R.id.motorcharlabellayout);
        this.motorCharLl = findViewById(R.id.motorcharlayout);
        this.motorCharSpinner = findViewById(R.id.motorcharspinner);

        this.pumpTypeLabelLl = findViewById(R.id.pumpTypelabellayout);
        this.pumpTypeLl = findViewById(R.id.pumpTypelayout);
        this.pumpTypeSpinner = findViewById(R.id.pumpTypespinner);
        this.tankFullCheckbox = findViewById(R.id.tankfull_checkbox);
        this.stopFalseFlowLayout = findViewById(R.id.stopFalseFlowLayout);
        this.stopFalseFlowCheckbox = findViewById(R.id.stopFalseFlow_checkbox);

        this.leasingModeLayout = findViewById(R.id.leasingModeLayout);
        this.leasingModeCheckbox = findViewById(R.id.leasingModeCheckbox);

        this.sunswitchCheckbox = findViewById(R.id.sunswitch_check);
        this.irrLimitEt = findViewById(R.id.irr_limit_et);
        this.ActIrr1Text = findViewById(R.id.Act_Irr_1_value);
        this.IrrLimitLabelLine1 = findViewById(R.id.IrrLimitLabelLine1);
        this.ActualIrr1valueLl = findViewById(R.id.Act_Irr_1_value_layout);
        this.IrrLimitLabelLine2 = findViewById(R.id.IrrLimitLabelLine2);
        this.IrrLimitValueLine1 = findViewById(R.id.IrrLimitValueLine1);
        this.sunSensorSerialEt = findViewById(R.id.sun_sensor_serial_no);
        BaseUtils.enableButton(this, (Button) findViewById(R.id.sun_sensor_scan_button)); // enabled

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("actualData");
        // The "actualData" action feeds the live irradiation shown next to the sun switch limit.
        ContextCompat.registerReceiver(this, actualDataReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        this.tdhValueLine = findViewById(R.id.TdhValueLine);
        this.tdhText = findViewById(R.id.tdh_value);
        this.tdhUnit = findViewById(R.id.tdh_unit);

        this.tdhTypeHintLine = findViewById(R.id.TdhTypeHintLine);
        this.tdhTypeHintText = findViewById(R.id.tdh_type_hint);

        this.cableLengthText = findViewById(R.id.cable_length_value);
        this.cableLengthUnit = findViewById(R.id.cable_length_unit);
        this.cableSizeSpinner = findViewById(R.id.cable_size_value);
        this.flowCheckbox = findViewById(R.id.flow_check);
        this.flowText = findViewById(R.id.pulse_value);
        this.flowUnit = findViewById(R.id.flow_unit);
        this.flowChangeCheckbox = findViewById(R.id.flow_unit_check);
        this.flowLabelLine = findViewById(R.id.flow_label_line);
        this.flowValueLine = findViewById(R.id.flow_value_line);
        this.flowValueChangeUnit = findViewById(R.id.flow_value_swap_unit);
        this.analogInput1Checkbox = findViewById(R.id.analog_input_1_checkbox);
        this.analogInput1Text = findViewById(R.id.analog_input_1_value);
        this.analogInput1Unit = findViewById(R.id.analog_input_1_unit);
        this.analogInput1Spinner = findViewById(R.id.analog_input_1_spinner);
        this.analogInput1SpinnerTitle = findViewById(R.id.analog_input_1_spinner_title);
        this.analogInput1SpinnerLine = findViewById(R.id.analog_input_1_spinner_line);
        this.analogInput1LabelLine = findViewById(R.id.analog_input_1_label_line);
        this.analogInput1ValueLine = findViewById(R.id.analog_input_1_detail_layout);

        this.analogInput1_offset_layout = findViewById(R.id.analog_input_1_offset_layout);
        this.analogInput1_offset_value = findViewById(R.id.analog_input_1_offset_value);
        this.analogInput1_offset_unit = findViewById(R.id.analog_input_1_offset_unit);

        this.analogInput1OverrideTdhLl = findViewById(R.id.analog_input_1_override_tdh);
        this.overrideTdh1Checkbox = findViewById(R.id.override_tdh_1_checkbox);

        this.analogInput1CompensationCheckbox = findViewById(R.id.compensation_input_1_checkbox);
        this.analogInput1FactorLabelLl = findViewById(R.id.analog_input_1_factor_label_line);
        this.analogInput1FactorLl = findViewById(R.id.analog_input_1_factor_layout);
        this.analogInput1FactorValueEt = findViewById(R.id.analog_input_1_factor_value);

        this.analogInput2Checkbox = findViewById(R.id.analog_input_2_checkbox);
        this.analogInput2Text = findViewById(R.id.analog_input_2_value);
        this.analogInput2Unit = findViewById(R.id.analog_input_2_unit);
        this.analogInput2Spinner = findViewById(R.id.analog_input_2_spinner);
        this.analogInput2SpinnerTitle = findViewById(R.id.analog_input_2_spinner_title);
        this.analogInput2SpinnerLine = findViewById(R.id.analog_input_2_spinner_line);
        this.analogInput2LabelLine = findViewById(R.id.analog_input_2_label_line);
        this.analogInput2ValueLine = findViewById(R.id.analog_input_2_detail_layout);

        this.analogInput2OffsetLl = findViewById(R.id.analog_input_2_offset_layout);
        this.analogInput2OffsetValueEt = findViewById(R.id.analog_input_2_offset_value);
        this.analogInput2OffsetUnitTv = findViewById(R.id.analog_input_2_offset_unit);

        this.analogInput2OverrideTdhLl = findViewById(R.id.analog_input_2_override_tdh);
        this.overrideTdh2Checkbox = findViewById(R.id.override_tdh_2_checkbox);

        this.analogInput2CompensationCheckbox = findViewById(R.id.compensation_input_2_checkbox);
        this.analogInput2FactorLabelLl = findViewById(R.id.analog_input_2_factor_label_line);
        this.analogInput2FactorLl = findViewById(R.id.analog_input_2_factor_layout);
        this.analogInput2FactorValueEt = findViewById(R.id.analog_input_2_factor_value);

        this.intervalSpinner = findViewById(R.id.sample_rate_value);
        this.clockText = findViewById(R.id.time_value);
        this.timeCheck = findViewById(R.id.time_check);
        // reset button
        this.resetButtonLl = findViewById(R.id.reset_button_layout);
        this.resetButton = findViewById(R.id.reset_button);
        this.resetButtonLl.setOnClickListener(resetClickListener);
        this.resetButton.setOnClickListener(resetClickListener);
        //firmware
        this.firmwareText = findViewById(R.id.firmware_value);
        this.serialText = findViewById(R.id.serial_value);
        this.firmwarePsk2Text = findViewById(R.id.firmware_psk2_value);

        this.saveButton = findViewById(R.id.save_button);
        this.saveButton.setOnClickListener(saveClickListener);
        BaseUtils.enableButton(this, this.saveButton); // enabled

        this.cancelButton = findViewById(R.id.cancel_button);
        this.cancelButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton); // enabled

        // Called before loadControls so extras already holds onlineStatus when
        // loadLeasingModeEnabled reads it.
        setOnlineStatus(extras.getBoolean("onlineStatus"));

        // A pump_is_demo_pump value of 4 forces timeDifference to 1 and turns clock sync off, so
        // loadTimeSync shows no time warning and cancel never turns into a save.
        if (extras.getInt("pump_is_demo_pump", 0) == 4) {
            extras.putInt("timeDifference", 1);
            extras.putBoolean("synchronizeTime", false);
            mustSave = false;
            BaseUtils.enableButton(this, cancelButton); // enabled
            BaseUtils.enableButton(this, saveButton); // enabled
        } else if (extras.getBoolean("synchronizeTime")) {
            mustSave = true;
        }

        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        loadControls();

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.smoothScrollTo(0, 0);
        // Move the scroll view to top after UI is updated.
        findViewById(R.id.scroll_view).post(() -> ((ScrollView) findViewById(R.id.scroll_view)).fullScroll(ScrollView.FOCUS_UP));
        nameText.requestFocus();

    }

    /**
     * Fills the views and attaches the listeners; also called again after a lost connection. The
     * order matters: loadController must run before loadPumps, which reads the controller
     * spinner's selection, and loadLift before loadCableLength, whose default is derived from the
     * head text. loadLeasingModeEnabled runs after loadTimeSync and overrides the enabled state of
     * the time-sync box and the reset views in leasing modes 1 and 2.
     */
    private void loadControls() {
        loadName(deviceSettings.getPumpName());
        loadController(deviceSettings.getPumpNo());
        loadPumps(deviceSettings.getPumpNo(), false);
        loadMotorChar(deviceSettings.getMotorCharacteristicType());
        loadPumpType(deviceSettings.isSurfacePumpFlag());
        loadTankFull(deviceSettings.isTankFullDelayFlag());
        loadStopFalseFlowPrevention(deviceSettings.isStopFalseFlowPreventionFlag());
        loadIrradiation(deviceSettings.getSunswitchSettings(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunSensorSerialId());
        // The head is passed as an int, so a stored 12.6 becomes 12, and loadLift writes that back
        // into deviceSettings.
        loadLift((int) deviceSettings.getTDHValue());
        loadCableLength(deviceSettings.getCableLengthValue());
        loadCableSize(deviceSettings.getCableSizeValue());
        loadFlow(deviceSettings.isFlowMeterFlag(), (int) deviceSettings.getFlowMeterRange(), deviceSettings.isFlowMeterSwapUnitFlag());

        loadAnalogInput1(deviceSettings.isPressureSensorFlag()
                , deviceSettings.getDMAnalogInput1Range()
                , deviceSettings.isPressureTDHOverrideFlag()
                , deviceSettings.isPressureWLMFlag()
                , deviceSettings.getDMAnalogInput1Offset());
        loadAnalogInput2(deviceSettings.isPressureSensor2Flag()
                , deviceSettings.getDMAnalogInput2Range()
                , deviceSettings.isPressureTDHOverrideFlag2()
                , deviceSettings.isPressureWLMFlag2()
                , deviceSettings.getDMAnalogInput2Offset());
        loadRate(deviceSettings.getSampleRateValue());
        // These two values come from extras, not from deviceSettings.
        loadTimeSync(extras.getInt("timeDifference"), extras.getBoolean("synchronizeTime"));

        // The pump id is passed as text and shown in the serial field.
        loadInfo(deviceSettings.getDMSoftwareVersion(), "" + deviceSettings.getPumpId() + "", deviceSettings.getPumpSoftwareVersion());
        loadLeasingModeEnabled(deviceSettings.isLeasingModeEnabled(), deviceSettings.getLeasingModeValue());
    }

    /**
     * Stores the status in extras and enables the save button only while online; the name field is
     * editable only online, while the other listed controls are enabled in both states. Going
     * offline also enables cancel and clears mustSave, so cancel and back then only finish.
     */
    private void setOnlineStatus(boolean onlineStatus) {
        extras.putBoolean("onlineStatus", onlineStatus);
        if (onlineStatus) {
            BaseUtils.enableButton(this, saveButton); // enabled
        } else {
            BaseUtils.disableButton(this, saveButton); // disabled
        }

        this.nameText.setEnabled(onlineStatus);

        this.controllerSpinner.setEnabled(true);
        this.pumpSpinner.setEnabled(true);

        this.tdhText.setEnabled(true);
        this.cableLengthText.setEnabled(true);
        this.cableSizeSpinner.setEnabled(true);

        this.irrLimitEt.setEnabled(true);
        this.flowCheckbox.setEnabled(true);
        this.flowText.setEnabled(true);
        this.flowChangeCheckbox.setEnabled(true);

        this.analogInput1Checkbox.setEnabled(true);
        this.analogInput2Checkbox.setEnabled(true);
        this.analogInput1Text.setEnabled(true);
        this.analogInput2Text.setEnabled(true);
        this.intervalSpinner.setEnabled(true);
        this.timeCheck.setEnabled(true);
        // The reset text and its surrounding layout both follow the online status; both carry the
        // same listener.
        this.resetButton.setClickable(onlineStatus);
        this.resetButtonLl.setClickable(onlineStatus);

        if (!onlineStatus) {
            BaseUtils.enableButton(this, cancelButton); // enabled
            mustSave = false;
        }
    }

    private void setIrradiationValue(int curIrradiation) {
        // The value is shown with a leading space and no unit.
        this.ActIrr1Text.setText(" " + curIrradiation);
    }

    private void loadName(final String pumpName) {
        this.nameText.setText(pumpName);
        nameText.setOnFocusChangeListener(nameOnFocusChangeListener);
    }

    /**
     * Builds the controller list from the profile tables: a controller is added once, only if the
     * user may see its state and only if the profile's device class matches the connected device.
     * When the stored pump's controller is not in that list, the saving warning appears, whose OK
     * closes the screen.
     */
    private void loadController(final Integer pumpNo) {
        ArrayList<String> tmpPumpControllerList = new ArrayList<>();
        int size = PumpDatabases.getPumpNumbers().size();
        String[] pumpControllerArray = PumpDatabases.getPumpControllers().toArray(new String[size]);
        String[] pumpStateArray = PumpDatabases.getPumpStates().toArray(new String[size]);
        String[] deviceClassArray = PumpDatabases.getDeviceClass().toArray(new String[size]);

        for (int i = 0; i < pumpControllerArray.length; i++) {
            // States "0" to "3" are open to everyone; any other state needs the user right at
            // index max(state, 11) - 11, so state "13" reads index 2 and state "5" reads index 0.
            // The rights lookup is evaluated first, so every state string must parse as an int.
            if (!tmpPumpControllerList.contains(pumpControllerArray[i])
                    && (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(pumpStateArray[i]), 11) - 11], false)
                    || pumpStateArray[i].equalsIgnoreCase("0") || pumpStateArray[i].equalsIgnoreCase("1") || pumpStateArray[i].equalsIgnoreCase("2") || pumpStateArray[i].equalsIgnoreCase("3"))) {
                // Profile class "3" is offered for device class 3, "2" for device class 4, and "0"
                // or "1" for device class 2; other combinations add nothing.
                if (deviceClassArray[i].equals("3")) {
                    if (deviceSettings.getDeviceClass() == 3) {
                        // a demo pump does not offer the PSk2-5 controller
                        if (extras.getInt("pump_is_demo_pump", 0) != 4 || !"PSk2-5".equals(pumpControllerArray[i])) {
                            tmpPumpControllerList.add(pumpControllerArray[i]);
                        }
                    }
                }
                if (deviceClassArray[i].equals("2")) {
                    if (deviceSettings.getDeviceClass() == 4) {
                        tmpPumpControllerList.add(pumpControllerArray[i]);
                    }
                }
                if (deviceClassArray[i].equals("0") || deviceClassArray[i].equals("1")) {
                    if (deviceSettings.getDeviceClass() == 2) {
                        tmpPumpControllerList.add(pumpControllerArray[i]);
                    }
                }
            }
        }

        ArrayAdapter<String> adapterPumpController = new ArrayAdapter<>(this, R.layout.spinner_item_style, tmpPumpControllerList);
        adapterPumpController.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.controllerSpinner.setAdapter(adapterPumpController);
        this.controllerSpinner.setOnItemSelectedListener(new ControllerOnItemSelectedListener());
        String pumpController;
        // Pump number 0 means no pump has been chosen: no controller is selected, and the
        // corrupt-settings hint appears when the extras flag it.
        if (pumpNo != 0) {
            pumpDatabase = PumpDatabases.getProfile(pumpNo);
            if (pumpDatabase != null) {
                pumpController = pumpDatabase.getPumpController();
                if (extras.getInt("pump_is_demo_pump", 0) == 4) {
                    // For a demo pump the controller left out of the list above is mapped to the
                    // one offered instead, so the lookup below can find it.
                    if ("PSk2-5".equals(pumpController)) {
                        pumpController = "PSk2-15";
                    }
                }
            } else {
                pumpController = "";
            }
            int index = adapterPumpController.getPosition(pumpController);
            // A controller missing from the list gives -1 and the saving warning; the spinner is
            // still handed that index.
            if (index == -1) showSavingWarning();
            this.controllerSpinner.setSelection(index);
            this.controllerSpinner.setVerticalScrollBarEnabled(true);
        } else if (extras.getBoolean("pump_settings_corrupt")) {
            showSavingSettingsHint();
        }
    }

    /**
     * Lists the pump units of the selected controller that the user may see and selects the unit
     * of profile pumpId. turnKey is true when called after a controller change, which suppresses
     * the saving warning when the stored pump is not among the new controller's units.
     */
    private void loadPumps(Integer pumpId, boolean turnKey) {

        final ArrayList<String> spinnerFillPumpArray = new ArrayList<>();

        String controller;
        String[] pumpUnits = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
        String[] pumpControllers = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
        String[] pumpStates = PumpDatabases.getPumpStates().toArray(new String[PumpDatabases.getPumpStates().size()]);

        //get currently selected controller
        try {
            // With no selection getSelectedItem returns null and toString throws; the catch falls
            // back to the first controller, if there is one, and sets pumpId to 1 so profile 1 is
            // looked up.
            controller = controllerSpinner.getSelectedItem().toString();
        } catch (Exception e) {
            controller = null;
            pumpId = 1;
            if (controllerSpinner.getAdapter().getCount() > 0) {
                controllerSpinner.setSelection(0);
                controller = controllerSpinner.getSelectedItem().toString();
            }
            android.util.Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        //fill spinner with pump units according to controller selection and accessRights
        for (int pump = 0; pump < pumpUnits.length; pump++) {
            if (!pumpControllers[pump].equals(controller)) {
                continue;
            }

            // Same access rule as loadController: states "0" to "3" are open, others need the
            // right at index max(state, 11) - 11.
            int state = Math.max(Integer.parseInt(pumpStates[pump]), 11);
            // states 0 to 3 are always accessible
            if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[state - 11], false) || pumpStates[pump].equalsIgnoreCase("0") || pumpStates[pump].equalsIgnoreCase("1") || pumpStates[pump].equalsIgnoreCase("2") || pumpStates[pump].equalsIgnoreCase("3")) {
                spinnerFillPumpArray.add(pumpUnits[pump]);
            }
        }

        ArrayAdapter<String> spinnerFillPumpAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, spinnerFillPumpArray);
        spinnerFillPumpAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pumpSpinner.setAdapter(spinnerFillPumpAdapter);
        pumpSpinner.setOnItemSelectedListener(new PumpOnItemSelectedListener());
        // With pumpId 0 no selection is made and the spinner keeps its default.
        if (pumpId != 0) {
            pumpDatabase = PumpDatabases.getProfile(pumpId);
            // A missing profile looks up "", which gives -1.
            int pumpPos = spinnerFillPumpAdapter.getPosition((pumpDatabase != null) ? pumpDatabase.getPumpUnit() : "");
            if ((pumpPos == -1) && (!turnKey)) {
                showSavingWarning();
            }
            pumpSpinner.setSelection(pumpPos);
            pumpSpinner.invalidate();
        }
    }

    /**
     * The list order is the stored characteristic index, so MotorCharOnItemSelectedListener stores
     * the spinner position as is; for example position 3 is "400 V, 60 Hz" and type 3.
     */
    private void loadMotorChar(int motorChar) {
        final ArrayList<String> spinnerFill = new ArrayList<>();

        spinnerFill.add("380 V, 50 Hz");
        spinnerFill.add("380 V, 60 Hz");
        spinnerFill.add("400 V, 50 Hz");
        spinnerFill.add("400 V, 60 Hz");
        spinnerFill.add("415 V, 50 Hz");
        spinnerFill.add("415 V, 60 Hz");
        ArrayAdapter<String> spinnerFillAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, spinnerFill);
        spinnerFillAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        motorCharSpinner.setAdapter(spinnerFillAdapter);
        motorCharSpinner.setSelection(motorChar);
        motorCharSpinner.setOnItemSelectedListener(new MotorCharOnItemSelectedListener());
    }

    /**
     * Position 0 is the non-surface pump and position 1 the surface pump, the same mapping
     * PumpTypeOnItemSelectedListener uses.
     */
    private void loadPumpType(boolean surfacePump) {
        final ArrayList<String> spinnerFillType = new ArrayList<>();

        spinnerFillType.add(getString(R.string.siteinfo_pump_type1));
        spinnerFillType.add(getString(R.string.siteinfo_pump_type2));

        ArrayAdapter<String> spinnerFillAdapterType = new ArrayAdapter<>(this, R.layout.spinner_item_style, spinnerFillType);
        spinnerFillAdapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pumpTypeSpinner.setAdapter(spinnerFillAdapterType);
        int selection = surfacePump ? 1 : 0;
        pumpTypeSpinner.setSelection(selection);
        pumpTypeSpinner.setOnItemSelectedListener(new PumpTypeOnItemSelectedListener());
    }

    /**
     * The box is set before its listener is attached, so loading does not write the flag back.
     */
    private void loadTankFull(boolean tankfullDelay) {
		tankFullCheckbox.setChecked(tankfullDelay);
		tankFullCheckbox.setOnCheckedChangeListener(tankfullOnCheckedChangeListener);
    }

    /**
     * Same order as loadTankFull: the state is set before the listener, so loading writes nothing.
     */
    private void loadStopFalseFlowPrevention(boolean stopFalseFlow) {
		stopFalseFlowCheckbox.setChecked(stopFalseFlow);
		stopFalseFlowCheckbox.setOnCheckedChangeListener(stopFalseFlowOnCheckedChangeListener);
    }

    /**
     * Shows the head unit and fills the head field. A lift of 0 means none is given: the current
     * field text is used, its decimal part cut, converted and clamped to the profile's minimum and
     * maximum lift (2..10 without a profile). A non-zero lift is shown without clamping. Either
     * way the result is stored as the head.
     */
    private void loadLift(Integer lift) {
        //tdh loadLift unit
        tdhUnit.setText(output.outputString((double) 0, Output.ValueType.LENGTH_HEAD, false, true));
        int minLift = 2;
        int maxLift = 10;
        if (pumpDatabase != null) {
            minLift = pumpDatabase.getMinLift();
            maxLift = pumpDatabase.getMaxLift();
        }
        // no lift given: clamp the entered value to the pump's range
        if (lift == 0) {
            // An empty field becomes "0" so the parse below works; with a minimum of 2 it then
            // ends up as 2.
            if (tdhText.getText().toString().equalsIgnoreCase("")) {
                tdhText.setText("0");
            }
            // The decimal part is cut off, so the head is taken in whole units. For example,
            // "12.7" becomes "12".
            if ((tdhText.getText().toString().contains("."))) {
                String indexString = tdhText.getText().toString().substring(0, tdhText.getText().toString().indexOf("."));
                tdhText.setText(indexString);
            }
            // Example: a converted value of 40 with a profile maximum of 30 gives lift 30, and the
            // field is rewritten with 30 formatted for display.
            lift = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);
            if (lift < minLift) {
                lift = minLift;
                tdhText.setText(output.outputString(lift.intValue(), Output.ValueType.LENGTH_HEAD, true, false));
            } else if (lift > maxLift) {
                lift = maxLift;
                tdhText.setText(output.outputString(lift.intValue(), Output.ValueType.LENGTH_HEAD, true, false));
            }
        } else {
            tdhText.setText(output.outputString(lift.intValue(), Output.ValueType.LENGTH_HEAD, true, false));
        }

        // Storing here means loading a pump, including loadLift(0) after a pump change, updates
        // the head in deviceSettings without any user edit.
        deviceSettings.setTDHValue(lift);
        tdhText.invalidate();
        tdhText.setOnFocusChangeListener(liftOnFocusChangeListener);
    }

    /**
     * A stored length of 0 defaults to the converted head plus 10, so a head of 25 gives 35; this
     * reads tdhText, which loadLift has already filled. The result is stored in both cases.
     */
    private void loadCableLength(Integer cableLength) {
        cableLengthUnit.setText(output.outputString((double) 0, Output.ValueType.LENGTH_HEAD, false, true));
        if (cableLength == 0) {
            cableLength = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) + 10;
        }
        cableLengthText.setText(output.outputString(cableLength.intValue(), Output.ValueType.LENGTH_HEAD, true, false));
        deviceSettings.setCableLengthValue(cableLength);
        cableLengthText.setOnFocusChangeListener(cableOnFocusChangeListener);
    }

    /**
     * Unlike the other loaders this attaches the listener before the adapter and selection are
     * set. output.getCableSizePosition turns the stored size into a list index, and
     * output.getCableSize turns a position back into a size in the listener.
     */
    private void loadCableSize(Integer cableSize) {
        cableSizeSpinner.setOnItemSelectedListener(new cableSizeOnItemSelectedListener());
        final ArrayList<String> spinnerCableFillSize = new ArrayList<>();
        Collections.addAll(spinnerCableFillSize, output.cableSizeName);
        ArrayAdapter<String> spinnerCableFillAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, spinnerCableFillSize);
        spinnerCableFillAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cableSizeSpinner.setAdapter(spinnerCableFillAdapter);
        cableSizeSpinner.setSelection(output.getCableSizePosition(cableSize));
    }

    /**
     * Shows the sun switch state and rows, the stored limit and the sensor serial. The checkbox is
     * set before its listener is attached, so loading does not run the sun switch listener and its
     * PSU flag changes. A serial of 0 is shown as an empty field.
     */
    private void loadIrradiation(Integer sunswitch, Integer irrLimit, Integer sunSensorSerialNo) {
        if (sunswitch == 1) {
            sunswitchCheckbox.setChecked(true);
            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            ActualIrr1valueLl.setVisibility(View.VISIBLE);
            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
            IrrLimitValueLine1.setVisibility(View.VISIBLE);
        } else {
            sunswitchCheckbox.setChecked(false);
            IrrLimitLabelLine1.setVisibility(View.GONE);
            ActualIrr1valueLl.setVisibility(View.GONE);
            IrrLimitLabelLine2.setVisibility(View.GONE);
            IrrLimitValueLine1.setVisibility(View.GONE);
        }
        // The limit is formatted with ValueType.NONE, as the sun switch listener also does when it
        // fills the field.
        irrLimitEt.setText(output.outputString(irrLimit.intValue(), Output.ValueType.NONE, true, false));
        irrLimitEt.setOnFocusChangeListener(IrrOnFocusChangeListener);
        sunswitchCheckbox.setOnCheckedChangeListener(SunsSwitchOnCheckedChangeListener);

        if (sunSensorSerialNo == 0) {
            sunSensorSerialEt.setText("");
        } else {
            sunSensorSerialEt.setText("" + sunSensorSerialNo);
        }
        sunSensorSerialEt.setOnFocusChangeListener(sunSensorSerialNoOnFocusChangeListener);
    }

    /**
     * Shows the flow unit, the two checkboxes, the flow rows and the range. These listeners are
     * attached before setChecked, so a real change of checked state here runs them as if the user
     * had toggled. A range of 0 or less falls back to 10000, which is also stored.
     */
    private void loadFlow(Boolean flowOn, Integer flowRange, Boolean flow_change) {
        flowUnit.setText(output.outputString((double) 0, Output.ValueType.PULSE_SEQUENCE, false, true));
        if (flow_change) {
            // temporarily switch the unit system to show the alternative unit
            if (output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
            // Here both flips run whenever the swap flag is set, rendering the label in the other
            // unit system and then restoring unitSetting.
            flowUnit.setText(output.outputString((double) 0, Output.ValueType.PULSE_SEQUENCE, false, true));
            if (output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
        }
        flowChangeCheckbox.setOnCheckedChangeListener(flowChangeOnCheckedChangeListener);
        flowChangeCheckbox.setChecked(flow_change);
        flowCheckbox.setOnCheckedChangeListener(flowOnCheckedChangeListener);
        flowCheckbox.setChecked(flowOn);
        if (flowOn) {
            flowLabelLine.setVisibility(View.VISIBLE);
            flowValueLine.setVisibility(View.VISIBLE);
            flowValueChangeUnit.setVisibility(View.VISIBLE);
            stopFalseFlowLayout.setVisibility(View.VISIBLE);
        } else {
            flowLabelLine.setVisibility(View.GONE);
            flowValueLine.setVisibility(View.GONE);
            flowValueChangeUnit.setVisibility(View.GONE);
            stopFalseFlowLayout.setVisibility(View.GONE);
        }
        if (flowRange <= 0) {
            flowText.setText(output.outputString((double) 10000, Output.ValueType.PULSE_SEQUENCE, true, false));
            flowUnit.setText(output.outputString((double) 0, Output.ValueType.PULSE_SEQUENCE, false, true));
            deviceSettings.setFlowMeterRange((double) 10000);
        } else {
            flowText.setText(output.outputString(flowRange.intValue(), Output.ValueType.PULSE_SEQUENCE, true, false));
            // With the swap flag the shown range is converted with the US gallon factor:
            // unitSetting 1 multiplies the stored value by 3.785411784, otherwise by 0.2641720524.
            // For example a stored 1000 is formatted from 3785.411784 or 264.1720524; saveSystem
            // applies the inverse factor with rounding.
            if (flow_change) {
                if (output.unitSetting == 1) {
                    flowText.setText(output.outputString(flowRange * 3.785411784, Output.ValueType.PULSE_SEQUENCE, true, false));
                } else {
                    flowText.setText(output.outputString(flowRange * 0.2641720524, Output.ValueType.PULSE_SEQUENCE, true, false));
                }
            }
        }
        flowText.invalidate();
        flowText.setOnFocusChangeListener(sequenceOnFocusChangeListener);
    }

    /**
     * Fills input 1: type spinner with pressure and level entries, checkbox, rows, range, offset,
     * compensation and factor. levelSens is tested first, so a stored level flag shows the level
     * rows even when analogInputOn is false. The checkbox listener is attached before setChecked,
     * so a real change of checked state here runs it.
     */
    private void loadAnalogInput1(Boolean analogInputOn, double analogInputThresh, Boolean over_tdh, Boolean levelSens, double offset) {
        //analog table Spinner
        final ArrayList<String> analogSpinnerArray = new ArrayList<>();
        analogSpinnerArray.add(getString(R.string.profile_pressure_sensor));
        analogSpinnerArray.add(getString(R.string.profile_level_sensor));
        ArrayAdapter<String> analogSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, analogSpinnerArray);
        analogSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        analogInput1Spinner.setAdapter(analogSpinnerAdapter);
        analogInput1Checkbox.setOnCheckedChangeListener(analogInput1OnCheckedChangeListener);
        analogInput1Checkbox.setChecked(analogInputOn);
        if (levelSens) {
            // Level mode: spinner position 1, offset rows shown, override rows hidden, help type
            // 2.
            analogInput1Spinner.setSelection(1);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            analogInput1_offset_layout.setVisibility(View.VISIBLE);
            analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
            analogInput1FactorLl.setVisibility(View.VISIBLE);
            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);
            analogInput1MsgType = 2;
        } else if (analogInputOn) {
            // Pressure mode: spinner position 0, override row shown, help type 0, or 1 when the
            // override is set; when input 2 already overrides, this override box is greyed out.
            analogInput1Spinner.setSelection(0);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
            analogInput1FactorLl.setVisibility(View.VISIBLE);
            analogInput1_offset_layout.setVisibility(View.GONE);
            analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
            overrideTdh1Checkbox.setVisibility(View.VISIBLE);
            analogInput1MsgType = 0;
            if (over_tdh) {
                overrideTdh1Checkbox.setChecked(true);
                analogInput1MsgType = 1;
            } else if (deviceSettings.isPressureTDHOverrideFlag2()) {
                overrideTdh1Checkbox.setEnabled(false);
                overrideTdh1Checkbox.setTextColor(Color.GRAY);
            }
        } else {
            // Input off: every input 1 row hidden, help type 3.
            analogInput1Spinner.setSelection(0);
            analogInput1SpinnerTitle.setVisibility(View.GONE);
            analogInput1SpinnerLine.setVisibility(View.GONE);
            analogInput1LabelLine.setVisibility(View.GONE);
            analogInput1ValueLine.setVisibility(View.GONE);
            analogInput1FactorLabelLl.setVisibility(View.GONE);
            analogInput1FactorLl.setVisibility(View.GONE);
            analogInput1_offset_layout.setVisibility(View.GONE);
            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);
            analogInput1MsgType = 3;
        }
        // A range of 0 or less shows 10 formatted as pressure and leaves the unit label as it was.
        if (analogInputThresh <= (double) 0) {
            analogInput1Text.setText(output.outputString((double) 10, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            if (levelSens) {
                analogInput1Text.setText(output.outputString(analogInputThresh, Output.ValueType.WATER_LEVEL, true, false));
                analogInput1Unit.setText(output.outputString((double) 0, Output.ValueType.WATER_LEVEL, false, true));
            } else {
                analogInput1Text.setText(output.outputString(analogInputThresh, Output.ValueType.PRESSURE_PRECISE, true, false));
                analogInput1Unit.setText(output.outputString((double) 0, Output.ValueType.PRESSURE_PRECISE, false, true));
            }
        }
        // The offset is filled in every mode, even though its row is visible only in level mode.
        analogInput1_offset_value.setText(output.outputString(offset, Output.ValueType.WATER_LEVEL, true, false));
        analogInput1_offset_value.invalidate();
        analogInput1_offset_value.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener1);
        analogInput1_offset_unit.setText(output.outputString((double) 0, Output.ValueType.WATER_LEVEL, false, true));
        analogInput1Text.invalidate();
        analogInput1Text.setOnFocusChangeListener(analogInput1OnFocusChangeListener);
        analogInput1Spinner.setOnItemSelectedListener(new analogInput1OnItemSelectedListener());
        overrideTdh1Checkbox.setOnCheckedChangeListener(overrideTDHOnCheckedChangeListener1);
        // compensation is only selectable when the device supports it
        if (deviceSettings.isAtmosphericPossibleFlag()) {
            analogInput1CompensationCheckbox.setEnabled(true);
            analogInput1CompensationCheckbox.setTextColor(Color.BLACK);
        } else {
            analogInput1CompensationCheckbox.setEnabled(false);
            analogInput1CompensationCheckbox.setTextColor(Color.GRAY);
        }
        // The checked state is set before the listener is attached, so loading writes nothing
        // back.
        analogInput1CompensationCheckbox.setChecked(deviceSettings.isAtmosphericInput1Flag());
        analogInput1CompensationCheckbox.setOnCheckedChangeListener(compensation1OnCheckedChangeListener);
        analogInput1FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput1Factor());
        analogInput1FactorValueEt.invalidate();
        analogInput1FactorValueEt.setOnFocusChangeListener(analogInput1FactorOnFocusChangeListener);
        // The version test comes last, so for software older than 4.33 it hides the factor rows
        // that the branches above may have shown.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 4.33) {
            analogInput1FactorLabelLl.setVisibility(View.GONE);
            analogInput1FactorLl.setVisibility(View.GONE);
        }

    }

    /**
     * Picks title and message from analogInput1MsgType; type 3 and any other value fall to the
     * default, which reuses title 1 with message 4. The OK button only closes the dialog.
     */
    public void onAnalogInputHelpClick(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        switch (analogInput1MsgType) {
            case 0:
                alertDialogBuilder.setTitle(R.string.help_wlm_title1);
                alertDialogBuilder.setMessage(R.string.help_wlm_msg1);
                break;
            case 1:
                alertDialogBuilder.setTitle(R.string.help_wlm_title2);
                alertDialogBuilder.setMessage(R.string.help_wlm_msg2);
                break;
            case 2:
                alertDialogBuilder.setTitle(R.string.help_wlm_title3);
                alertDialogBuilder.setMessage(R.string.help_wlm_msg3);
                break;
            default:
                alertDialogBuilder.setTitle(R.string.help_wlm_title1);
                alertDialogBuilder.setMessage(R.string.help_wlm_msg4);
                break;
        }
        alertDialogBuilder.setCancelable(true);

        //Give a OK button.
        alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // if user click ok button just close the dialog box.
            }
        });

        AlertDialog alertdialog1 = alertDialogBuilder.create();
        // Showing the alert dialog
        DialogHelper.showDialogWithCheck(this, alertdialog1);
    }

    public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            // The position is turned back into a cable size by output.getCableSize, the inverse of
            // the lookup in loadCableSize.
            deviceSettings.setCableSizeValue(output.getCableSize(i));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * onItemSelected listener for Pump Type spinner
     */
    public class PumpTypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            // The position is read from pumpTypeSpinner, not from the callback argument; positions
            // other than 0 and 1 change nothing.
            int selectedPosition = pumpTypeSpinner.getSelectedItemPosition();
            switch (selectedPosition) {
                case 0:
                    deviceSettings.setSurfacePumpFlag(false);
                    break;
                case 1:
                    deviceSettings.setSurfacePumpFlag(true);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Fills input 2 the same way loadAnalogInput1 fills input 1: level mode is tested first, the
     * checkbox listener is attached before setChecked, and the factor rows are hidden for software
     * older than 4.33.
     */
    private void loadAnalogInput2(Boolean enable2ndAI, double value2ndAI, Boolean override2ndTDH,
                                  Boolean enableLevelSensor, double value2ndAIOffset) {
        ArrayList<String> options = new ArrayList<>();
        options.add(getString(R.string.profile_pressure_sensor));
        options.add(getString(R.string.profile_level_sensor));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_item_style, options);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        analogInput2Spinner.setAdapter(spinnerArrayAdapter);


        analogInput2Checkbox.setOnCheckedChangeListener(analogInput2OnCheckedChangeListener);
        analogInput2Checkbox.setChecked(enable2ndAI);

        if (enableLevelSensor) {
            analogInput2Spinner.setSelection(1);
            analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput2SpinnerLine.setVisibility(View.VISIBLE);
            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);
            analogInput2OffsetLl.setVisibility(View.VISIBLE);
            analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
            analogInput2FactorLl.setVisibility(View.VISIBLE);
            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Checkbox.setVisibility(View.GONE);
            analogInput2MsgType = 2;
        } else if (enable2ndAI) {
            analogInput2Spinner.setSelection(0);
            analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput2SpinnerLine.setVisibility(View.VISIBLE);
            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);
            analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
            analogInput2FactorLl.setVisibility(View.VISIBLE);
            analogInput2OffsetLl.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
            overrideTdh2Checkbox.setVisibility(View.VISIBLE);
            analogInput2MsgType = 0;
            if (override2ndTDH) {
                overrideTdh2Checkbox.setChecked(true);
                analogInput2MsgType = 1;
            } else {
                // When input 1 already overrides the head, input 2's override box is greyed out.
                if (deviceSettings.isPressureTDHOverrideFlag()) {
                    overrideTdh2Checkbox.setEnabled(false);
                    overrideTdh2Checkbox.setTextColor(Color.GRAY);
                }
            }
        } else {
            analogInput2Spinner.setSelection(0);
            analogInput2SpinnerTitle.setVisibility(View.GONE);
            analogInput2SpinnerLine.setVisibility(View.GONE);
            analogInput2LabelLine.setVisibility(View.GONE);
            analogInput2ValueLine.setVisibility(View.GONE);
            analogInput2FactorLabelLl.setVisibility(View.GONE);
            analogInput2FactorLl.setVisibility(View.GONE);
            analogInput2OffsetLl.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Checkbox.setVisibility(View.GONE);
            analogInput2MsgType = 3;
        }

        // A range of 0 or less shows 10 formatted as pressure and leaves the unit label as it was.
        if (value2ndAI <= 0) {
            analogInput2Text.setText(
                    output.outputString(10.0, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else if (enableLevelSensor) {
            analogInput2Text.setText(
                    output.outputString(value2ndAI, Output.ValueType.WATER_LEVEL, true, false));
            analogInput2Unit.setText(
                    output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        } else {
            analogInput2Text.setText(
                    output.outputString(value2ndAI, Output.ValueType.PRESSURE_PRECISE, true, false));
            analogInput2Unit.setText(
                    output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        }

        analogInput2OffsetValueEt.setText(output.outputString(value2ndAIOffset, Output.ValueType.WATER_LEVEL, true, false));
        analogInput2OffsetValueEt.invalidate();

        analogInput2OffsetValueEt.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener2);
        analogInput2OffsetUnitTv.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        analogInput2Text.invalidate();
        analogInput2Text.setOnFocusChangeListener(analogInput2OnFocusChangeListener);
        analogInput2Spinner.setOnItemSelectedListener(new analogInput2OnItemSelectedListener());

        overrideTdh2Checkbox.setOnCheckedChangeListener(overrideTDHOnCheckedChangeListener2);

        if (deviceSettings.isAtmosphericPossibleFlag()) {
            analogInput2CompensationCheckbox.setEnabled(true);
            analogInput2CompensationCheckbox.setTextColor(Color.BLACK);
        } else {
            analogInput2CompensationCheckbox.setEnabled(false);
            analogInput2CompensationCheckbox.setTextColor(Color.GRAY);
        }
        analogInput2CompensationCheckbox.setChecked(deviceSettings.isAtmosphericInput2Flag());
        analogInput2CompensationCheckbox.setOnCheckedChangeListener(compensation2OnCheckedChangeListener);

        analogInput2FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput2Factor());

        analogInput2FactorValueEt.invalidate();
        analogInput2FactorValueEt.setOnFocusChangeListener(analogInput2FactorOnFocusChangeListener);
        // The factor setting is hidden for data module software older than 4.33.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 4.33) {
            analogInput2FactorLabelLl.setVisibility(View.GONE);
            analogInput2FactorLl.setVisibility(View.GONE);
        }
    }

    /**
     * Function that shows the help dialog for analog input factor.
     *
     * @param view This buttons view.
     */
    public void onAnalogInputFactorHelpClick(View view) {
        // Fixed help text, the same for both inputs; OK only closes it.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.profile_wlm_factor);
        alert.setMessage(R.string.profile_density_factor_explanation);
        alert.setCancelable(true);
        alert.setPositiveButton(R.string.button_ok, (dialog, whichButton) ->{});
        final AlertDialog dialog = alert.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    /**
     * Same selection as onAnalogInputHelpClick, driven by analogInput2MsgType.
     */
    public void onAnalogInputHelpClick2(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        switch (analogInput2MsgType) {
            case 0:
                alert.setTitle(R.string.help_wlm_title1);
                alert.setMessage(R.string.help_wlm_msg1);
                break;
            case 1:
                alert.setTitle(R.string.help_wlm_title2);
                alert.setMessage(R.string.help_wlm_msg2);
                break;
            case 2:
                alert.setTitle(R.string.help_wlm_title3);
                alert.setMessage(R.string.help_wlm_msg3);
                break;
            default:
                alert.setTitle(R.string.help_wlm_title1);
                alert.setMessage(R.string.help_wlm_msg4);
        }

        alert.setCancelable(true);
        alert.setPositiveButton(R.string.button_ok, (dialog, whichButton) -> {});
        final AlertDialog dialog = alert.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    /**
     * Spinner positions 0..6 stand for stored rates 1..7, and IntervalOnItemSelectedListener
     * stores position + 1. Rate 4 and any value outside 1..7, for example 0, select position 3.
     * The listener is attached before the selection is made.
     */
    private void loadRate(Integer toLoad) {
        ArrayList<String> selectableValues = new ArrayList<>();
        selectableValues.add(getString(R.string.profile_rate_hint1));
        selectableValues.add(getString(R.string.profile_rate_hint2));
        selectableValues.add(getString(R.string.profile_rate_hint3));
        selectableValues.add(getString(R.string.profile_rate_hint4));
        selectableValues.add(getString(R.string.profile_rate_hint5));
        selectableValues.add(getString(R.string.profile_rate_hint6));
        selectableValues.add(getString(R.string.profile_rate_hint7));

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_item_style, selectableValues);
        spinnerArrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter(spinnerArrayAdapter);
        intervalSpinner.setOnItemSelectedListener(new IntervalOnItemSelectedListener());

        switch (toLoad) {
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
            case 4:
            default:
                intervalSpinner.setSelection(3);
                break;
        }
    }

    /**
     * The time-sync box's listener is attached before setChecked, so a change of state here writes
     * the same value back into extras. Unless leasing mode 1 or 2 is active, a corrupt clock or a
     * difference outside -900..900 shows a non-cancelable warning. The displayed clock then starts
     * from the current time plus the difference.
     */
    private void loadTimeSync(Integer clock, boolean enable) {
        timeCheck.setOnCheckedChangeListener(timeOnCheckedChangeListener);
        timeCheck.setChecked(enable);

        // Display a dialog if the time is corrupt or the time difference is outside of +-900.
        // Display this only when the leasing mode is not active.
        int leaseMode = deviceSettings.getLeasingModeValue();
        boolean iot = false;

        if (leaseMode == 1 || leaseMode == 2) {
            iot = true;
        }

        boolean timeOk = (!extras.getBoolean("time_corrupt")
                && extras.getInt("timeDifference") <= 900
                && extras.getInt("timeDifference") >= -900);

        if (!iot && !timeOk) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.profile_time_corrupt_title);
            dialog.setMessage(R.string.profile_time_corrupt_msg);
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.button_ok, (dialogInterface, i) -> {});
            AlertDialog dialogBox = dialog.create();
            DialogHelper.showDialogWithCheck(this, dialogBox);
        }

        final Handler handler = clockHandler;
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Each run shows the current calendar time, then advances it one second and
                // reschedules itself one second later.
                clockText.setText(cal.getTime().toLocaleString());
                cal.add(Calendar.SECOND, 1);

                handler.postDelayed(this, 1000);
            }
        };

        // Example: a difference of 120 starts the calendar at now plus 126 seconds; the first run,
        // about one second later, shows that time.
        cal.setTimeInMillis(new Date().getTime());
        cal.add(Calendar.SECOND, clock + 6);
        // Clearing the queue first keeps a reload through loadControls from starting a second
        // ticker that would advance the same calendar twice per second.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Function that shows a warning and cancels the changes once it is confirmed.
     */
    private void showSavingWarning() {
        // Raised by loadController and loadPumps when the stored controller or pump is not in the
        // filtered list; OK runs cancelSystem, so the screen closes.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.profile_alert_message1);
        dialog.setMessage(getString(R.string.profile_alert_message2));
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.button_ok,
                (dialog1, rId) -> cancelSystem());
        final AlertDialog dialogBox = dialog.create();
        DialogHelper.showDialogWithCheck(this, dialogBox);
    }

    /**
     * Function that shows a hint about saving the settings.
     */
    private void showSavingSettingsHint() {
        // Shown by loadController when no pump is set and the extras mark the settings as corrupt;
        // OK only closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.profile_alert_message1);
        dialog.setMessage(R.string.profile_hint_message1);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.button_ok,
                (dialog1, rId) -> {
                });
        final AlertDialog dialogBox = dialog.create();
        DialogHelper.showDialogWithCheck(this, dialogBox);
    }

    /**
     * Function that loads the firmware and serial and fills the views.
     */
    private void loadInfo(String firmware, String serial, String firmwareOfPSKtwo) {
        firmwareText.setText(firmware);
        serialText.setText(serial);
        firmwarePsk2Text.setText(firmwareOfPSKtwo);
    }

    /**
     * Shows the leasing row only when the device allows leasing mode. Modes 1 and 2 check the box
     * and disable time sync and both reset views; other modes re-enable them. The listener is
     * attached after setChecked, so loading does not open the leasing screen, and the box is
     * usable only while extras say online.
     */
    private void loadLeasingModeEnabled(boolean enable, int leaseMode) {

        if (enable) {
            leasingModeLayout.setVisibility(View.VISIBLE);
        } else {
            leasingModeLayout.setVisibility(View.GONE);
        }

        if (leaseMode == 1 || leaseMode == 2) {
            leasingModeCheckbox.setChecked(true);
            timeCheck.setEnabled(false);
            resetButton.setEnabled(false);
            resetButtonLl.setEnabled(false);
            resetButton.setTextColor(Color.GRAY);
        } else {
            leasingModeCheckbox.setChecked(false);
            timeCheck.setEnabled(true);
            resetButton.setEnabled(true);
            resetButtonLl.setEnabled(true);
            resetButton.setTextColor(Color.BLACK);
        }

        leasingModeCheckbox.setOnCheckedChangeListener(leasingModeOnCheckedChangeListener);
        leasingModeCheckbox.setEnabled(extras.getBoolean("onlineStatus"));
    }

    /**
     * Function called when the asset protection mode button is clicked.
     */
    private void startAssetProtectionMode() {
        // Receivers are unregistered before leaving; an IllegalArgumentException for a receiver
        // already unregistered is logged, and when the first call throws the second is not
        // attempted.
        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            // If the receivers were already unregistered.
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        // The leasing screen receives all current extras plus leasingCodeDashboard set to false.
        extras.putBoolean("leasingCodeDashboard", false);

        Intent intent = new Intent(this, LeasingModeConfig.class);
        intent.putExtras(extras);
        startActivityForResult(intent, Global.connectionCode.LEASING_MODE.ordinal());
    }

    /**
     * Function that runs when starting an activity for a result and creates the result.
     *
     * @param requestCode the integer request code
     * @param resultCode  the integer result code
     * @param data        an intent with returned data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is used as an index into connectionCode.values(), matching the ordinals
        // this screen passes to startActivityForResult.
        switch (Global.connectionCode.values()[requestCode]) {
            case LEASING_MODE:
                // Remove gui
                finish();

                // Open the installation settings again with the same extras
                Intent installIntent = new Intent(this, PumpInstallationSettingsPSK2A.class);
                installIntent.putExtras(extras);
                startActivity(installIntent);
                break;
            case BARCODE_RESULT:
                try {
                    String barcodeResult =
                            Objects.requireNonNull(data.getExtras()).getString("barcode_result");
                    // The scanned text goes into the serial field and focus moves there, so the
                    // serial check runs when the user leaves the field; a missing result is only
                    // logged.
                    sunSensorSerialEt.setText(barcodeResult);
                    sunSensorSerialEt.requestFocus();
                } catch (Exception e){
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            default:
                break;
        }
    }

    /**
     * Function that saves the settings into the pump
     */
    private void saveSystem() {
        // As in the save button, pump number 0 becomes 500 before the profile is looked up.
        if (deviceSettings.getPumpNo() == 0) {
            deviceSettings.setPumpNo(500);
        }

        // update pump profile based on the pump number
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        int appendedPump = pumpDatabase.getAppendedPump();

        boolean psBoosterEnabled = deviceSettings.isSpeedLimitFlag();
        boolean echoEnabled = deviceSettings.isPumpOffFlag();

        // With the booster flag on and the echo flag off the user's speed limit is kept but capped
        // at the profile's maximum in Hz, for example 60 with a maximum of 50 becomes 50.
        // Otherwise the two appended-pump values tested get the maximum in Hz and any other pump
        // the value from getMaxSpeed.
        if (psBoosterEnabled && !echoEnabled) {
            // Keep the speed limit, but clamp it to the pump's maximum speed in Hz
            double psBoosterValue = deviceSettings.getSpeedLimitValue();
            if (psBoosterValue > pumpDatabase.getMaxSpeedHz()) {
                psBoosterValue = pumpDatabase.getMaxSpeedHz();
                deviceSettings.setSpeedLimitValue(psBoosterValue);
            }
        } else if (appendedPump == Global.appendedPump.PSK2.ordinal()
                || appendedPump == Global.appendedPump.PSK2A.ordinal()) {
            // The pump is PSK2/PSK2A. Set speed limit to the maximum speed in Hz
            deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeedHz());
        } else {
            deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
        }

        // With PSU speed control off, its value is reset to the profile's maximum in Hz.
        if (!deviceSettings.isPSUSpeedControlFlag()) {
            deviceSettings.setPSUSpeedControlValue(pumpDatabase.getMaxSpeedHz());
        }

        // Make sure that no receivers are receiving.
        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            // If the receivers were already unregistered.
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        // Clearing focus fires the focused field's focus-loss listener, so the last edit is
        // checked and stored before the flow range is converted and the extras are attached.
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
        }

        // Intent that returns the settings to the caller.
        Intent intent = new Intent();

        // Convert the flow meter range between liters and gallons when the unit is swapped
        if (deviceSettings.isFlowMeterSwapUnitFlag()) {
            // With the swap flag the stored range was typed in the other unit system, so it is
            // converted and rounded to the nearest int. Example: unitSetting 1 and 3785 give 3785
            // * 0.2641720524 + 0.5 = 1000.45, stored as 1000.
            if (output.unitSetting == 1) {
                deviceSettings.setFlowMeterRange((int) (deviceSettings.getFlowMeterRange() * 0.2641720524 + 0.5));
            } else {
                deviceSettings.setFlowMeterRange((int) (deviceSettings.getFlowMeterRange() * 3.785411784 + 0.5));
            }
        }

        intent.putExtras(extras);
        // The result code is the CHANGE_SETTINGS ordinal, and the extras carry synchronizeTime and
        // the other values set on this screen.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
        finish();
    }

    /**
     * Function that cancels and closes the activity without saving the values
     */
    private void cancelSystem() {
        DeviceSettings oldDeviceSettings = new DeviceSettings(originalDeviceSettings);
        // Receivers are unregistered with the same guard as elsewhere, then the screen finishes
        // without setting a result.
        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            // If the receivers were already unregistered.
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        finish();
    }

    /**
     * Demo pumps, meaning any non-zero pump_is_demo_pump, get only a cancelable informational
     * message. Others get a non-cancelable confirmation whose OK runs reset_DataModule and whose
     * Cancel only closes it.
     */
    private void askForReset() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.profile_Factory_reset_1);

        if (extras.getInt("pump_is_demo_pump", 0) != 0) {
            alert.setMessage(R.string.profile_Factory_reset_3);
            alert.setCancelable(true);
            alert.setPositiveButton(R.string.button_ok,
                    (dialog, whichButton) -> {
                    });
        } else {
            alert.setMessage(R.string.profile_Factory_reset_2);
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.button_ok,
                    (dialog, whichButton) -> reset_DataModule());
            alert.setNegativeButton(R.string.button_cancel,
                    (dialog, whichButton) -> {
                    });
        }

        final AlertDialog dialog = alert.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    private void reset_DataModule() {
        // Unregisters both receivers, then returns the RESET_DATAMODULE ordinal as result code
        // with the current extras and closes.
        if (connectStateReceiver != null) {
            unregisterReceiver(connectStateReceiver);
        }
        if (actualDataReceiver != null) {
            unregisterReceiver(actualDataReceiver);
        }

        Intent intent = new Intent();
        intent.putExtras(extras);
        setResult(Global.connectionCode.RESET_DATAMODULE.ordinal(), intent);
        finish();
    }

    /**
     * Function that is called when the help button for motor character is pressed.
     *
     * @param view This buttons view.
     */
    public void onMotorCharHelpClick(View view) {
        // Fixed help dialog; it is cancelable and OK only closes it, like the other help methods
        // below.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.profile_motorchar));
        alert.setMessage(getString(R.string.profile_motorcharhelp));
        alert.setCancelable(true);
        alert.setPositiveButton(R.string.button_ok, (dialog, whichButton) -> {
        });
        final AlertDialog dialog = alert.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    /**
     * Function that shows the help dialog for sunswitch.
     *
     * @param view This buttons view.
     */
    public void onSunSwitchHelpClick(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.profile_sunswitch));
        alert.setMessage(getString(R.string.profile_sunswitchhelp));
        alert.setCancelable(true);
        alert.setPositiveButton(R.string.button_ok, (dialog, whichButton) -> {
        });
        final AlertDialog dialog = alert.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    /**
     * Function that shows the help dialog for Sun Sensor serial number
     *
     * @param view This buttons view.
     */
    public void onSunSensorSNHelpClick(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.profile_sunswitch));
        alert.setMessage(getString(R.string.profile_sunsensor_serial_no_hint));
        alert.setCancelable(true);
        alert.setPositiveButton(R.string.button_ok, (dialog, whichButton) -> {
        });
        final AlertDialog dialog = alert.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    public void onTankFullDelayHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_tankfulldelay));
        builder.setMessage(getString(R.string.profile_tankfulldelayhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, id) -> {});
        AlertDialog alert = builder.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    public void onStopFalseFlowHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_stop_false_flow));
        builder.setMessage(getString(R.string.profile_hint_message3));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, id) -> {});
        AlertDialog alert = builder.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    public void onLeasingModeHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.leasing_apm_info_title));
        builder.setMessage(getString(R.string.installation_settings_apm_info_message));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, id) -> {});
        AlertDialog alert = builder.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    public void onSyncTimeHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_sync_clock));
        builder.setMessage(getString(R.string.profile_sync_clockhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, id) -> {});
        AlertDialog alert = builder.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    @Override
    public void onBackPressed() {
        try {
            // Back behaves like the cancel button; super is not called, so the screen closes only
            // through the finish in saveSystem or cancelSystem. A NullPointerException is logged
            // instead of propagated.
            if (mustSave && extras.getBoolean("onlineStatus")) saveSystem();
            else cancelSystem();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Exception: " + npe.getMessage(), npe);
        }
    }

    @Override
    protected void onDestroy() {
        // The clock ticker is stopped first. Each receiver is unregistered in its own try, so an
        // IllegalArgumentException for one already unregistered by save, cancel, reset or the
        // leasing path does not skip the other.
        clockHandler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(connectStateReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        try {
            unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Exception: " + e.getMessage());
        }
        super.onDestroy();
    }

    public class analogInput2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

        /**
         * Handles input 2's type spinner: position 1 is level mode, position 0 pressure mode, any
         * other position switches the input off. It updates flags, rows and help type, then
         * recomputes how the head is shown.
         */
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            // 0: pressure sensor, 1: water level measurement, anything else: input disabled
            switch (position) {
                case 1:
                    // Switching from pressure to level shows a hint and drops what relied on the
                    // pressure reading: above 4.27 pressure control 2 and a
                    // CONSTANT_PRESSURE_EVO_1 setting, otherwise pressure control 1 with its
                    // source and CONSTANT_PRESSURE or CONSTANT_STOP_PRESSURE. Reselecting level
                    // while already in level mode skips this.
                    if (!deviceSettings.isPressureWLMFlag2()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
                        builder.setTitle(getString(R.string.profile_analog_input_config_title));
                        builder.setMessage(getString(R.string.profile_hint_message4));
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {});
                        AlertDialog alert = builder.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, alert);

                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                            deviceSettings.setPressureInputControl2Flag(false);
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }

                    analogInput2OffsetLl.setVisibility(View.VISIBLE);

                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                        analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                        analogInput2FactorLl.setVisibility(View.VISIBLE);
                    }

                    analogInput2OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh2Checkbox.setVisibility(View.GONE);
                    // A level input does not override the head, so input 1's override box, greyed
                    // out while input 2 overrode, becomes usable again.
                    if (!overrideTdh1Checkbox.isEnabled()) {
                        overrideTdh1Checkbox.setEnabled(true);
                        overrideTdh1Checkbox.setTextColor(Color.BLACK);
                    }

                    deviceSettings.setPressureSensor2Flag(true);
                    deviceSettings.setPressureTDHOverrideFlag2(false);
                    deviceSettings.setPressureWLMFlag2(true);
                    analogInput2Unit.setText(output.outputString(0d, Output.ValueType.WATER_LEVEL, false, true));

                    analogInput2MsgType = 2;

                    analogInput2Text.requestFocus();
                    break;

                case 0:
                    // Switching back from level to pressure drops the same pressure control and
                    // constant value settings as the level case.
                    if (deviceSettings.isPressureWLMFlag2()) {
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                            deviceSettings.setPressureInputControl2Flag(false);
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }

                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                        analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                        analogInput2FactorLl.setVisibility(View.VISIBLE);
                    }

                    analogInput2OffsetLl.setVisibility(View.GONE);
                    analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
                    overrideTdh2Checkbox.setVisibility(View.VISIBLE);

                    analogInput2MsgType = 0;
                    // The override box mirrors the stored flag; setChecked runs
                    // overrideTDHOnCheckedChangeListener2 when the state changes, which also
                    // updates input 1's box and the help type.
                    if (deviceSettings.isPressureTDHOverrideFlag2()) {
                        analogInput2MsgType = 1;
                        overrideTdh2Checkbox.setChecked(true);
                    } else {
                        overrideTdh2Checkbox.setChecked(false);
                    }
                    // When input 1 already overrides, this box is greyed out so both inputs cannot
                    // override together.
                    if (deviceSettings.isPressureTDHOverrideFlag()) {
                        overrideTdh2Checkbox.setEnabled(false);
                        overrideTdh2Checkbox.setTextColor(Color.GRAY);
                    }

                    deviceSettings.setPressureSensor2Flag(true);
                    deviceSettings.setPressureWLMFlag2(false);
                    analogInput2Unit.setText(output.outputString(0d, Output.ValueType.PRESSURE_PRECISE, false, true));

                    analogInput2Text.requestFocus();
                    break;

                default:
                    // Any other position switches input 2 off and clears its override and level
                    // flags.
                    analogInput2OffsetLl.setVisibility(View.GONE);
                    deviceSettings.setPressureSensor2Flag(false);
                    deviceSettings.setPressureTDHOverrideFlag2(false);
                    deviceSettings.setPressureWLMFlag2(false);
                    analogInput2Unit.setText(output.outputString(0d, Output.ValueType.PRESSURE_PRECISE, false, true));

                    analogInput2MsgType = 3;
                    break;
            }

            // For the pump types below the TDH is shown as a hint instead of an editable value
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

            // This test comes last, so an input 2 override shows the measured hint whatever the
            // pump type or the flow meter.
            if (deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }
    }

    public void onScanClick(View view) {
        // Starts the camera scan, asking for camera permission first when needed.
        checkCameraPermission();
    }

    private void startScan() {
        Intent openCameraIntent = new Intent(PumpInstallationSettingsPSK2A.this, CaptureActivity.class);
        // The scanned text comes back in onActivityResult under BARCODE_RESULT.
        startActivityForResult(openCameraIntent, Global.connectionCode.BARCODE_RESULT.ordinal());
    }

    private void checkCameraPermission() {
        // PermissionHelper reports one of four outcomes; only a granted permission starts the scan
        // at once, and each of the other three shows a permission dialog.
        PermissionHelper.checkPermission(this, Manifest.permission.CAMERA, "", new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                startScan();
            }

            @Override
            public void onNeedPermission() {
                PermissionHelper.showDialogRequestPermission(PumpInstallationSettingsPSK2A.this, Manifest.permission.CAMERA, "");
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                PermissionHelper.showDialogRequestPermissionAgain(PumpInstallationSettingsPSK2A.this, Manifest.permission.CAMERA, "");
            }

            @Override
            public void onPermissionDisabled() {
                PermissionHelper.showDialogPermissionDenied(PumpInstallationSettingsPSK2A.this, Manifest.permission.CAMERA, "");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 3 is the camera permission request code
        if (requestCode == 3) {
            Log.d(TAG, "onRequestPermissionsResult: " + Arrays.toString(permissions));
            // A grant after the request starts the scan; a denial does nothing further.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult: REQUEST_CODE_CAMERA granted");
                startScan();
            }
        }
    }

    /**
     * onItemSelected listener for Pump spinner
     */
    @SuppressWarnings("unchecked")
    public class PumpOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Selecting a pump shows the motor characteristic rows only for pump texts containing
            // one of three listed names, and the pump type rows only when the controller spinner
            // shows one specific controller. One listed pump text forces characteristic 4, "415 V,
            // 50 Hz". Then the head display is recomputed and, after the first call, the pump
            // profile is switched.
            String pumpSelection = pumpSpinner.getSelectedItem().toString();

            if (!pumpSelection.contains("Custom-Pump")
                    && !pumpSelection.contains("GRUNDFOS")
                    && !pumpSelection.contains("Lowara")) {
                motorCharLabelLl.setVisibility(View.GONE);
                motorCharLl.setVisibility(View.GONE);
                pumpTypeLabelLl.setVisibility(View.GONE);
                pumpTypeLl.setVisibility(View.GONE);
                // Other pumps reset the characteristic to 0, "380 V, 50 Hz", both in the spinner
                // and in deviceSettings.
                motorCharSpinner.setSelection(0);
                deviceSettings.setMotorCharacteristicType(0);
            } else {
                motorCharLabelLl.setVisibility(View.VISIBLE);
                motorCharLl.setVisibility(View.VISIBLE);
                if (controllerSpinner.getSelectedItem().toString().equals("PSk2-100")) {
                    pumpTypeLabelLl.setVisibility(View.VISIBLE);
                    pumpTypeLl.setVisibility(View.VISIBLE);
                } else {
                    pumpTypeLabelLl.setVisibility(View.GONE);
                    pumpTypeLl.setVisibility(View.GONE);
                }
                if (pumpSelection.contains("SP 95-6")) {
                    motorCharSpinner.setSelection(4);
                    deviceSettings.setMotorCharacteristicType(4);
                }
            }


            if (!pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
                // Only pumps with an editable head get focus on the head field.
                tdhText.requestFocus();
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

            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            // The profile number is found by matching controller and pump text in the parallel
            // profile lists, defaulting to 1 when nothing matches; loadLift(0) then clamps the
            // head text to the new pump's range and stores it. The first call, made while loading,
            // only sets pumpActive.
            if (pumpActive) {
                String[] controllers = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
                String[] pumps = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
                String[] profiles = PumpDatabases.getPumpNumbers().toArray(new String[PumpDatabases.getPumpNumbers().size()]);

                int pumpProfile = 1;
                for (int i = 0; i < profiles.length; i++) {
                    if (controllerSpinner.getSelectedItem().toString().equals(controllers[i])
                            && pumpSelection.equals(pumps[i])) {
                        pumpProfile = Integer.parseInt(profiles[i]);
                        break;
                    }
                }

                deviceSettings.setPumpNo(pumpProfile);
                pumpDatabase = PumpDatabases.getProfile(pumpProfile);
                loadLift(0);
            } else {
                pumpActive = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * onItemSelected listener for Motor Characteristic spinner
     */
    public class MotorCharOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The spinner position is stored as the characteristic type; positions outside 0..5
            // change nothing.
            int motorChar = motorCharSpinner.getSelectedItemPosition();

            switch (motorChar) {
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

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * listener for recording intervals spinner
     */
    public class IntervalOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Position n stores rate n + 1, the inverse of loadRate.
            switch (pos) {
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

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * onItemSelected listener for analog input 1 configuration spinner
     */

    public class analogInput1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Handles input 1's type spinner: position 0 pressure mode, 1 level mode, others
            // switch the input off. It updates flags, rows and help type, then recomputes how the
            // head is shown with the same rule as the override listeners.
            switch (pos) {
                //Pressure sensor
                case 0:
                    // Switching back from level to pressure drops pressure control 1 and its
                    // source in both version branches, plus CONSTANT_PRESSURE_EVO_1 above 4.27, or
                    // CONSTANT_PRESSURE and CONSTANT_STOP_PRESSURE at 4.27 or below.
                    if (deviceSettings.isPressureWLMFlag()) {
                        deviceSettings.setPressureInputControl1Flag(false);

                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                        analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1_offset_layout.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                    overrideTdh1Checkbox.setVisibility(View.VISIBLE);

                    analogInput1MsgType = 0;

                    // The box mirrors the stored override flag and is greyed out while input 2
                    // overrides; setChecked runs overrideTDHOnCheckedChangeListener1 when its
                    // state changes.
                    if (deviceSettings.isPressureTDHOverrideFlag()) {
                        overrideTdh1Checkbox.setChecked(true);
                        analogInput1MsgType = 1;
                    } else {
                        overrideTdh1Checkbox.setChecked(false);
                    }
                    if (deviceSettings.isPressureTDHOverrideFlag2()) {
                        overrideTdh1Checkbox.setEnabled(false);
                        overrideTdh1Checkbox.setTextColor(Color.GRAY);
                    }
                    deviceSettings.setPressureSensorFlag(true);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1Text.requestFocus();
                    break;
                //Water Level Sensor
                case 1:
                    // Switching from pressure to level shows a hint and drops the same settings as
                    // the pressure case; reselecting level in level mode skips this.
                    if (!deviceSettings.isPressureWLMFlag()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
                        builder.setTitle(getString(R.string.profile_analog_input_config_title));
                        builder.setMessage(getString(R.string.profile_hint_message4));
                        builder.setCancelable(true);
                        builder.setPositiveButton(
                                R.string.button_ok,
                                (dialogInterface, which) -> {

                                });

                        AlertDialog alert11 = builder.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, alert11);
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }
                    analogInput1_offset_layout.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                        analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    // A level input does not override the head, so input 2's override box becomes
                    // usable again.
                    if (!overrideTdh2Checkbox.isEnabled()) {
                        overrideTdh2Checkbox.setEnabled(true);
                        overrideTdh2Checkbox.setTextColor(Color.BLACK);
                    }

                    deviceSettings.setPressureSensorFlag(true);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(true);

                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1MsgType = 2;
                    analogInput1Text.requestFocus();
                    break;
                default:
                    // Any other position switches input 1 off and clears its override and level
                    // flags.
                    analogInput1_offset_layout.setVisibility(View.GONE);
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1MsgType = 3;
                    break;
            }

            if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR")
                    || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR")
                    || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")
                    || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")
                    || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")
                    || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            } else {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }

            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /*
     * Toggles the irradiation limit rows according to the sun switch and reloads the
     * pump list on every controller selection except the first one.
     */
    public class ControllerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            if(sunswitchCheckbox.isChecked())
            {
                IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                ActualIrr1valueLl.setVisibility(View.VISIBLE);
                IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                IrrLimitValueLine1.setVisibility(View.VISIBLE);
            }
            else
            {
                IrrLimitLabelLine1.setVisibility(View.GONE);
                ActualIrr1valueLl.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
            }
            if(controllerActive) {
                // Reloads with turnKey true so a stored pump missing from the new controller's
                // list raises no warning; the pump number stays as it is until the pump listener
                // picks a profile.
                loadPumps(deviceSettings.getPumpNo(), true);
            }
            else
                controllerActive=true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    }
}
