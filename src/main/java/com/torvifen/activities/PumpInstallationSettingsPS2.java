/*
 * Lets the user edit the installation settings of one pump controller and sends them back to the
 * screen that launched it. onCreate first checks that launch extras and a DeviceSettings bundle
 * exist. It keeps copies of both, binds every view, and calls loadControls, which fills each
 * control from the shared deviceSettings object and attaches its listener. From then on,
 * focus-loss, check and spinner listeners validate each entry and write it straight into
 * deviceSettings, clearing dependent control and constant-value settings when a sensor type
 * changes. Save returns a CHANGE_SETTINGS result with the extras, Cancel or Back normally discards
 * through the saved bundle, and a factory reset returns RESET_DATAMODULE. Two broadcast receivers
 * follow the online state and the live irradiation value until one of these exits unregisters
 * them.
 */
package com.torvifen.activities;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.torvifen.base.utils.AppUpdate;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Extensions;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.Output.ValueType;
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

import static com.torvifen.base.utils.Output.ValueType.LENGTH_HEAD;
import static com.torvifen.base.utils.Output.ValueType.WATTPERSQM;

/**
 * Settings screen for a pump installation. Each focus-loss listener below checks the edited text,
 * writes the accepted value into deviceSettings, and on any exception puts the stored value back
 * into the field.
 *
 * Settings screen for sun switch, sun sensor serial and flow meter. Every listener writes into
 * deviceSettings at once and toggles the matching rows, so deviceSettings, output and all views
 * must be set before any listener can fire.
 *
 * Activity for installation settings. Each listener validates an edited field and writes it into
 * deviceSettings when the field loses focus or a box is toggled.
 *
 * Settings screen for one pump installation. It loads values from the launch extras and
 * DeviceSettings, follows the online state through broadcasts, and saves or cancels from the two
 * buttons.
 *
 * Activity section for analog input 1 of PS2 installation settings. It loads the sensor type,
 * measuring range, offset and factor into views and writes toggles straight into deviceSettings.
 *
 * This activity edits analog input 2 and the interval settings of a PS2 device, writing changes
 * into deviceSettings. Which sensor modes are offered depends on the firmware version.
 *
 * Screen for analog input 2 settings. Each type handler sets the DeviceSettings flag for its own
 * sensor type and clears the other input-2 type flags, so at most one type flag stays set. It also
 * shows or hides the matching input rows.
 *
 * Activity for the installation settings of a pump. The analog input 1 spinner drives both the
 * visible rows and the DeviceSettings sensor flags.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    //Helper Elements
    private static final String TAG = "PumpInstallationSettingsPS2";

    /**
     * Working settings object taken from DeviceSettings.getInstance(). Every listener writes into
     * it as soon as a value is accepted, so it holds the edits before Save is pressed.
     * cancelSystem builds a new DeviceSettings from originalDeviceSettings to discard them.
     */
    private DeviceSettings deviceSettings;
    /**
     * Copy of the device settings bundle, taken in onCreate before any control is loaded or any
     * listener can write. cancelSystem passes it to the DeviceSettings constructor when the edits
     * are discarded.
     */
    Bundle originalDeviceSettings = new Bundle();
    /**
     * Copy of the launch extras. When an onlineStatus broadcast reports offline, extras is rebuilt
     * from this copy and every control is reloaded. This drops values such as synchronizeTime that
     * the listeners wrote in the meantime.
     */
    Bundle originalExtras = new Bundle();

    /**
     * The "settings" preferences. Their settingsUseUsUnits flag selects the unit system passed to
     * Output, and the temperature paths read it directly to decide between Celsius and Fahrenheit.
     */
    private SharedPreferences settings;
    /**
     * Supplies the per-state pump rights flags that loadController and loadPumps check before
     * listing a controller or pump unit.
     */
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Profile of the selected pump, fetched again whenever the pump number may have changed. It
     * supplies the lift limits, the pump unit whose prefix decides the lower lift rule, the
     * controller name and the maximum speed. It is null when the pump number has no profile.
     */
    private PumpDatabase pumpDatabase;
    // Units: Variable for displaying correct data in the right units.
    private Output output;

    //Layout Elements
    private EditText nameText;
    /**
     * Text fields bound in onCreate. Each gets its value and its focus-loss listener in one of the
     * load methods, and that listener validates the text and stores it into deviceSettings only
     * when the field loses focus.
     */
    private EditText tdhText;
    private EditText cableLengthText;
    private EditText irrLimitEt;
    private EditText analogInput1Text;
    private EditText analogInput2Text;
    private EditText analogInput1TextMin;
    private EditText analogInput2TextMin;
    private EditText analogInput1FactorValueEt;
    private EditText analogInput2FactorValueEt;
    private EditText analogInput1OffsetValueEt;
    private EditText analogInput2OffsetValueEt;
    private EditText sunSensorSerialNo;
    private EditText flowText;
    /**
     * Shows the pump clock. The runnable started in loadTimeSync updates it once a second from
     * cal.
     */
    private TextView clockText;
    private TextView serialText;
    private TextView firmwareText;
    private TextView firmwareMpptText;
    private TextView tdhUnit;
    /**
     * When the head value row is hidden, this hint tells whether the head is calculated (pump type
     * or flow meter) or measured (a TDH override on either analog input).
     */
    private TextView tdhTypeHintText;
    private TextView cableLengthUnit;
    private TextView analogInput1Unit;
    private TextView analogInput2Unit;
    private TextView analogInput1UnitMin;
    private TextView analogInput2UnitMin;
    private TextView flowUnit;
    /**
     * Receives the live irradiation through setIrradiationValue whenever an actualData broadcast
     * arrives.
     */
    private TextView actualIrr1Tv;
    /**
     * Factory reset trigger. setOnlineStatus makes it clickable only while online, and
     * loadLeasingModeEnabled disables and greys it while leasing mode is on.
     */
    private TextView resetButton;
    private TextView analogInput1OffsetUnitTv;
    private TextView analogInput2OffsetUnitTv;
    // Profile View Components
    private Spinner pumpSpinner;
    /**
     * Controller choice. It is enabled only for demo pump value 3. After its first selection
     * callback, each new selection rebuilds the pump list.
     */
    private Spinner controllerSpinner;
    /**
     * Sensor type for input 1. Its items are built in loadAnalogInput1 and grow with the firmware
     * version, and AnalogInput1OnItemSelectedListener maps each position to a type, so both places
     * must keep the same order.
     */
    private Spinner analogInput1Spinner;
    private Spinner analogInput2Spinner;
    private Spinner cableSizeSpinner;
    /**
     * Sample interval. Positions 0 to 6 correspond to the stored values 1 to 7 in loadRate and
     * IntervalOnItemSelectedListener.
     */
    private Spinner intervalSpinner;
    /**
     * Its state is copied into extras under synchronizeTime and nowhere else on this screen.
     */
    private CheckBox timeCheck;
    private CheckBox batModeCheckbox;
    private CheckBox batModeHighRunCheckbox;
    private CheckBox tankFullCheckbox;
    private CheckBox stopFalseFlowCheckbox;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox overrideTdh2Cb;
    private CheckBox sunswitchCheckbox;
    private CheckBox flowCheckbox;
    private CheckBox flowChangeCheckbox;
    private CheckBox analogInput1Checkbox;
    private CheckBox analogInput2Checkbox;
    private CheckBox analogInput1CompensationCheckbox;
    private CheckBox analogInput2CompensationCheckbox;
    private CheckBox analogInput1mAErrorActiveCb;
    private CheckBox analogInput2mAErrorActiveCb;
    /**
     * Any change to this box, checked or unchecked, leaves for the leasing mode configuration
     * screen through startAssetProtectionMode.
     */
    private CheckBox leasingModeCheckbox;
    /**
     * Rows of the two analog input blocks. The load methods, the checkbox listeners and the
     * spinner listeners show or hide them by sensor type, by firmware version and by whether
     * minimum ranges exist (above firmware 1.7).
     */
    private LinearLayout analogInput1LabelLine;
    private LinearLayout analogInput2LabelLine;
    private LinearLayout analogInput1LabelLineMin;
    private LinearLayout analogInput2LabelLineMin;
    private LinearLayout analogInput1ValueLine;
    private LinearLayout analogInput2ValueLine;
    private LinearLayout analogInput1ValueLineMin;
    private LinearLayout analogInput2ValueLineMin;
    private LinearLayout analogInput1OverrideTdhLl;
    private LinearLayout analogInput1SpinnerLine;
    private LinearLayout analogInput2SpinnerLine;
    private LinearLayout analogInput1SpinnerTitle;
    private LinearLayout analogInput2SpinnerTitle;
    private LinearLayout analogInput1OffsetLayoutLl; // Offset
    private LinearLayout analogInput2OffsetLayout;
    private LinearLayout analogInput1FactorLayoutLl; // Faktor
    private LinearLayout analogInput2FactorLl;
    private LinearLayout analogInput1FactorLabelLineLl; // Faktor
    private LinearLayout analogInput2FactorLabelLl;
    private LinearLayout analogInput1mAErrorActiveLl;
    private LinearLayout analogInput2mAErrorActiveLl;
    private LinearLayout analogInput2OverrideTdhLl;
    private LinearLayout actIrr1ValueLl;
    private LinearLayout flowValueSwapUnitLl;
    private LinearLayout flowLabelLine;
    private LinearLayout flowValueLine;
    private LinearLayout stopFalseFlowLayout;
    private LinearLayout batModeHighRunLayout;
    private LinearLayout leasingModeLayout;
    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    /**
     * The whole reset row and the reset text share ResetClickListener, so a tap on either opens
     * the reset dialog.
     */
    private LinearLayout resetButtonLl;
    private LinearLayout irrLimitLabelLine1Ll;
    private LinearLayout irrLimitLabelLine2Ll;
    private LinearLayout irrLimitValueLine1Ll;

    private Button saveButton;
    private Button cancelButton;

    /**
     * Launch extras, also used as the result payload. Listeners write synchronizeTime and
     * onlineStatus into it, and it is passed on unchanged to the leasing screen, a restarted copy
     * of this screen, and the save and reset results.
     */
    private Bundle extras;

    //General Elements
    private boolean controllerActive = false;
    /**
     * Like controllerActive above, this skips the first selection callback of its spinner, which
     * is the one made for the initial selection during loading. Without it, loading the screen
     * would run loadLift(0) and recompute the head from the text field instead of keeping the
     * stored head.
     */
    private boolean pumpActive = false;
    /**
     * True when the launching intent asked for a time sync (and the pump is not a demo). It makes
     * Cancel save instead.
     * Read by the back-button handler: unless this is true, back discards the changes.
     */
    private boolean mustSave = false;

    /**
     * Running clock behind clockText. loadTimeSync sets it to the phone time plus the pump's
     * offset, and each tick of the runnable adds one second.
     */
    private final Calendar cal = new GregorianCalendar();

    /**
     * Main-looper handler that drives the clock. Its callbacks are cleared before each restart in
     * loadTimeSync and in onDestroy, so reloading the controls does not add a second ticking
     * runnable.
     */
    private final Handler clockHandler = new Handler(Looper.getMainLooper());

    /**
     * Help text code for input 1, read by onAnalogInputHelpClick. It uses the same codes as
     * analogInput2MsgType, and its start value 0 selects the plain pressure help until a load or
     * listener sets another code.
     */
    private int analogInput1MsgType = 0;
    /**
     * This stores the help text type chosen when the input is loaded, as listed in
     * loadAnalogInput2.
     * Message type for the chosen input-2 type. It does not follow spinner order: 0 pressure, 1
     * pressure with TDH override, 2 water level, 3 none, 4 speed poti, 5 temperature, 6 absolute
     * pressure, 7 absolute level.
     */
    private int analogInput2MsgType;

    /**
     * Upper limit for input 1 in all three branches. It starts at 0, so until it is assigned, any
     * positive entry is clamped down to 0.
     * Upper limits for the measuring range of input 1 and input 2. They stay 0.0 until onCreate
     * sets them from the device class and sensor flags.
     */
    private double maxPressureRangeInput1 = 0;
    private double maxPressureRangeInput2 = 0;

    /**
     * Label above the range fields of input 1. The absolute sensor types switch it to the text
     * without a maximum, and the level, pressure and temperature types set the normal measuring
     * range text.
     */
    private TextView profileMeasureRange1;
    private TextView profileMeasureRange2;

    /**
     * One builder reused for the update dialog from setOnlineStatus and for the unknown-installer
     * request in onActivityResult.
     */
    private AlertDialog.Builder builderUpdate;

    /**
     * Cleans the pump name when the field loses focus. Non-ASCII characters are stripped, an empty
     * result falls back to the stored name, and the name is cut to 30 characters before it is
     * stored. For example, "Pümpe Nord" becomes "Pmpe Nord".
     */
    View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // \p{ASCII} covers code points 0 to 127. Characters outside it, such as
                    // umlauts or emoji, are removed rather than replaced, so the name can get
                    // shorter.
                    nameText.setText(nameText.getText().toString().replaceAll("[^\\p{ASCII}]", ""));
                    // A name that is empty after stripping, for example one made only of non-ASCII
                    // characters, is replaced by the stored name instead of being saved empty.
                    if (nameText.getText().length() <= 0) {
                        nameText.setText(deviceSettings.getPumpName());
                    }
                    // A name of 30 or more characters keeps its first 30. For example, a
                    // 35-character name loses its last five characters.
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
     * Battery mode controls the high-run option. Turning battery mode on only shows the high-run
     * row. Turning it off hides the row and clears both the box and the high-run flag, so high run
     * cannot stay set without battery mode.
     */
    CompoundButton.OnCheckedChangeListener batModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setBatteryModeFlag(isChecked);
            if (isChecked) {
                batModeHighRunLayout.setVisibility(View.VISIBLE);
            } else {
                batModeHighRunLayout.setVisibility(View.GONE);
                // Unchecking a checked box also runs batModeHighRunOnCheckedChangeListener, which
                // writes false. The explicit setter below still writes false when the box was
                // already unchecked and no change event fires.
                batModeHighRunCheckbox.setChecked(false);
                deviceSettings.setBatteryModeHighRunFlag(false);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener batModeHighRunOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setBatteryModeHighRunFlag(isChecked);
        }
    };

    /**
     * The box state is copied into the tank-full delay flag with no validation and no effect on
     * other controls.
     */
    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setTankFullDelayFlag(isChecked);
        }
    };

    /**
     * The box state is copied into the stop-on-false-flow flag. flowOnCheckedChangeListener clears
     * both the box and this flag when the flow meter is turned off.
     */
    CompoundButton.OnCheckedChangeListener stopFalseFlowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setStopFalseFlowPreventionFlag(isChecked);
        }
    };

    /**
     * Validates the head (TDH) entry when the field loses focus. Each check converts the typed
     * text with output.convertValue(..., LENGTH_HEAD, true) and compares the result with limits
     * from pumpDatabase. Each violation rewrites the text with the limit, and the final text is
     * converted once more and stored. A parse failure anywhere restores the stored head.
     */
    View.OnFocusChangeListener liftOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // These defaults apply only without a pump profile. In that case pumpUnit
                    // stays empty, so the prefix lookup below runs substring(0, -1), which throws,
                    // and the catch restores the stored head.
                    int maxLiftFeet = 10;
                    int minLiftFeet = 0;
                    String pumpUnit = "";
                    if (pumpDatabase != null) {
                        maxLiftFeet = pumpDatabase.getMaxLift();
                        minLiftFeet = pumpDatabase.getMinLift();
                        pumpUnit = pumpDatabase.getPumpUnit();
                    }

                    // An emptied field is refilled with the stored head before any parsing, so
                    // clearing the field keeps the previous value.
                    if (tdhText.getText().length() <= 0) {
                        tdhText.setText(output.outputString(deviceSettings.getTDHValue(), LENGTH_HEAD, true, false));
                    }

                    // The upper clamp comes first. For example, a converted 250 against a maximum
                    // lift of 200 is replaced by 200 before the lower checks run.
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), LENGTH_HEAD, true) > maxLiftFeet) {
                        tdhText.setText(output.outputString(maxLiftFeet, LENGTH_HEAD, true, false));
                    }

                    // The lower lift limit depends on the pump type prefix
                    if (pumpUnit.substring(0, pumpUnit.indexOf("-")).equals("C")) {
                        // For pump units with prefix "C", a profile minimum below 20 is relaxed to
                        // 1. With a profile minimum of 12, any head from 1 up passes, while a
                        // minimum of 25 stays 25.
                        if (minLiftFeet < 20) {
                            minLiftFeet = 1;
                        }
                        if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), LENGTH_HEAD, true) < minLiftFeet) {
                            tdhText.setText(output.outputString(minLiftFeet, LENGTH_HEAD, true, false));
                        }

                    } else if (pumpUnit.substring(0, pumpUnit.indexOf("-")).equals("CS")) {
                        // For prefix "CS", the profile minimum applies unchanged, with no
                        // relaxation.
                        if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), LENGTH_HEAD, true) < minLiftFeet) {
                            tdhText.setText(output.outputString(minLiftFeet, LENGTH_HEAD, true, false));
                        }
                    } else {
                        // Other prefixes get 20 below the profile minimum. A minimum of 35 accepts
                        // heads down to 15. A minimum of 12 would give -8, so the full minimum of
                        // 12 applies instead.
                        int reducedMinLiftFeet = minLiftFeet - 20;
                        if (reducedMinLiftFeet >= 0) {
                            if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), LENGTH_HEAD, true) < reducedMinLiftFeet) {
                                tdhText.setText(output.outputString(reducedMinLiftFeet, LENGTH_HEAD, true, false));
                            }
                        } else {
                            if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), LENGTH_HEAD, true) < minLiftFeet) {
                                tdhText.setText(output.outputString(minLiftFeet, LENGTH_HEAD, true, false));
                            }
                        }
                    }

                    // Whichever prefix rule ran, a head below 1 is raised to 1 before storing.
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), LENGTH_HEAD, true) < 1) {
                        tdhText.setText(output.outputString(1, LENGTH_HEAD, true, false));
                    }

                    // The stored head is the converted value of the final text, not the raw entry,
                    // so with US units the entry is converted before it reaches deviceSettings.
                    deviceSettings.setTDHValue(output.convertValue(Double.parseDouble(tdhText.getText().toString()), LENGTH_HEAD, true));

                } catch (Exception e) {
                    tdhText.setText(output.outputString(deviceSettings.getTDHValue(), LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Same pattern as the head field but with fixed bounds. The converted cable length is clamped
     * to 1 through 10000 and stored as a whole number, and a parse failure restores the stored
     * length.
     */
    View.OnFocusChangeListener cableOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {

                    if (cableLengthText.getText().length() <= 0) {
                        cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), LENGTH_HEAD, true) > 10000) {
                        cableLengthText.setText(output.outputString(10000, LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), LENGTH_HEAD, true) < 1) {
                        cableLengthText.setText(output.outputString(1, LENGTH_HEAD, true, false));
                    }

                    // The int cast truncates after conversion. A converted 12.8 is stored as 12,
                    // while the text keeps the decimals that were typed.
                    deviceSettings.setCableLengthValue((int) output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), LENGTH_HEAD, true));

                } catch (Exception e) {
                    cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Validates the sun switch irradiation limit. The converted value is clamped to 50 through
     * 1000, the text is replaced by the string from BaseUtils.getRoundedUpToTenStepsValue, and
     * that text is converted and stored as an int. An entry with a decimal point, such as 123.5,
     * fails Integer.parseInt and restores the stored limit.
     */
    View.OnFocusChangeListener irrOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {

                    if (irrLimitEt.getText().length() <= 0) {
                        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), WATTPERSQM, true) > 1000) {
                        irrLimitEt.setText(output.outputString(1000, WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), WATTPERSQM, true) < 50) {
                        irrLimitEt.setText(output.outputString(50, WATTPERSQM, true, false));
                    }

                    // The rounding helper takes the clamped text as an int and returns a string
                    // that replaces the text. The stored limit is converted from that returned
                    // string, so what the field shows and what is stored come from the same value.
                    String irrlimit = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                    irrLimitEt.setText(irrlimit);

                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), WATTPERSQM, true));

                } catch (Exception e) {
                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Sun switch toggle used for most controllers, as chosen in loadIrradiation. Checking sets sun
     * switch setting 1, shows the four limit rows, and re-validates the stored limit with the same
     * clamp and rounding as irrOnFocusChangeListener. Unchecking sets setting 0 and hides the
     * rows.
     */
    CompoundButton.OnCheckedChangeListener SunSwitchOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                deviceSettings.setSunswitchSettings(1);
                // Turning the sun switch on through this listener also clears the SmartPSU sun
                // control flag, so both cannot be on together after this path.
                deviceSettings.setSmartPSUSunControlFlag(false);
                irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
                actIrr1ValueLl.setVisibility(View.VISIBLE);
                irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
                irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
                // The stored limit is written to the field with ValueType.NONE and then read back
                // as WATTPERSQM for the clamp, so the limit checks run on the stored number
                // itself.
                irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));
                if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 1000) {
                    irrLimitEt.setText(output.outputString(1000, Output.ValueType.WATTPERSQM, true, false));
                }
                if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50) {
                    irrLimitEt.setText(output.outputString(50, Output.ValueType.WATTPERSQM, true, false));
                }
                String roundedValue = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                irrLimitEt.setText(roundedValue);

                deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()),
                        Output.ValueType.WATTPERSQM, true));
            } else {
                deviceSettings.setSunswitchSettings(0);
                irrLimitLabelLine1Ll.setVisibility(View.GONE);
                actIrr1ValueLl.setVisibility(View.GONE);
                irrLimitLabelLine2Ll.setVisibility(View.GONE);
                irrLimitValueLine1Ll.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Confirming variant of the sun switch toggle, used for the controllers named in
     * loadIrradiation. Checking opens a non-cancelable hint, and the setting is applied only when
     * OK is pressed. Cancel unchecks the box, which runs this listener again with false and stores
     * setting 0. While the dialog is open, the box is checked but deviceSettings is unchanged.
     */
    CompoundButton.OnCheckedChangeListener SunSwitchOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                alertDialogBuilder.setTitle(getString(R.string.profile_sunswitch));
                alertDialogBuilder.setMessage(getString(R.string.feature_hint9));
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder
                        .setPositiveButton(R.string.button_ok,
                                (dialog, id) -> {
                                    // The box is already checked at this point. setChecked(true)
                                    // causes no change event, so this listener does not run again.
                                    sunswitchCheckbox.setChecked(true);
                                    deviceSettings.setSunswitchSettings(1);
                                    deviceSettings.setSmartPSUSunControlFlag(false);
                                    irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
                                    actIrr1ValueLl.setVisibility(View.VISIBLE);
                                    irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
                                    irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
                                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));
                                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 1000) {
                                        irrLimitEt.setText(output.outputString(1000, Output.ValueType.WATTPERSQM, true, false));
                                    }
                                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50) {
                                        irrLimitEt.setText(output.outputString(50, Output.ValueType.WATTPERSQM, true, false));
                                    }
                                    String roundedValue = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                                    irrLimitEt.setText(roundedValue);

                                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()),
                                            Output.ValueType.WATTPERSQM, true));
                                });
                alertDialogBuilder
                        .setNegativeButton(R.string.button_cancel,
                                (dialog, id) -> {
                                    sunswitchCheckbox.setChecked(false);
                                });


                AlertDialog alertDialog = alertDialogBuilder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
            } else {
                deviceSettings.setSunswitchSettings(0);
                irrLimitLabelLine1Ll.setVisibility(View.GONE);
                actIrr1ValueLl.setVisibility(View.GONE);
                irrLimitLabelLine2Ll.setVisibility(View.GONE);
                irrLimitValueLine1Ll.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Stores the sun sensor serial number and a modifier derived from it. An empty field stores
     * serial 0. A non-numeric entry, or one too large for an int, throws and resets the field, the
     * serial and the modifier to empty and 0.
     */
    View.OnFocusChangeListener sunSensorSerialNoOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    String serialNo = sunSensorSerialNo.getText().toString();

                    if (serialNo.equals("")) {
                        deviceSettings.setSunSensorSerialId(0);

                    } else {
                        deviceSettings.setSunSensorSerialId(Integer.parseInt(serialNo));
                    }

                    // Only 8-character serials give a modifier: the eighth digit times ten plus
                    // the fifth digit. For serial 12345678 that is 8 * 10 + 5 = 85. Any other
                    // length stores modifier 0.
                    if (serialNo.length() == 8) {
                        int lastDigits = Integer.parseInt(serialNo.substring(7, 8));
                        int middleDigit = Integer.parseInt(serialNo.substring(4, 5));
                        int result = lastDigits * 10 + middleDigit;

                        deviceSettings.setSunSensorModifierValue(result);
                    } else {
                        deviceSettings.setSunSensorModifierValue(0);
                    }
                } catch (Exception e) {
                    sunSensorSerialNo.setText("");
                    deviceSettings.setSunSensorModifierValue(0);
                    deviceSettings.setSunSensorSerialId(0);
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Flow meter toggle. After storing the flag, it recomputes whether the head entry or a
     * calculated or measured hint is shown, then shows or hides the flow rows. Turning the meter
     * off also clears the amount control modes, constant value modes and false-flow protection
     * that depend on it.
     */
    CompoundButton.OnCheckedChangeListener flowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setFlowMeterFlag(isChecked);

            try {
                // The pump type is the part of the selected pump name before the first '-'. The
                // HR, AHR, AHRE, HRE, SHRE and BOOST types hide the head entry. A null selection
                // is caught and logged, and the flow and override checks below still run.
                if (pumpSpinner.getSelectedItem().toString()
                        .substring(0, pumpSpinner.getSelectedItem().toString()
                                .indexOf("-"))
                        .equals("HR")
                        || pumpSpinner.getSelectedItem().toString()
                        .substring(
                                0,
                                pumpSpinner.getSelectedItem().toString()
                                        .indexOf("-")).equals("AHR")
                        || pumpSpinner.getSelectedItem().toString()
                        .substring(
                                0,
                                pumpSpinner.getSelectedItem().toString()
                                        .indexOf("-")).equals("AHRE")
                        || pumpSpinner.getSelectedItem().toString()
                        .substring(
                                0,
                                pumpSpinner.getSelectedItem().toString()
                                        .indexOf("-")).equals("HRE")
                        || pumpSpinner.getSelectedItem().toString()
                        .substring(
                                0,
                                pumpSpinner.getSelectedItem().toString()
                                        .indexOf("-")).equals("SHRE")
                        || pumpSpinner.getSelectedItem().toString()
                        .substring(
                                0,
                                pumpSpinner.getSelectedItem().toString()
                                        .indexOf("-")).equals("BOOST")) {
                    tdhValueLine.setVisibility(View.GONE);
                    tdhTypeHintText.setText(getString(R.string.actual_calculated));
                } else {
                    tdhValueLine.setVisibility(View.VISIBLE);
                    tdhTypeHintLine.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

            // Three checks decide the head row, and later ones override earlier ones: pump type,
            // then flow meter (calculated), then a TDH override on either input (measured). For
            // example, a flow meter pump with an input 1 override ends with the measured hint.
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag()
                    || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            if (isChecked) {
                flowLabelLine.setVisibility(View.VISIBLE);
                flowValueLine.setVisibility(View.VISIBLE);
                flowValueSwapUnitLl.setVisibility(View.VISIBLE);
                stopFalseFlowLayout.setVisibility(View.VISIBLE);
            } else {
                flowLabelLine.setVisibility(View.GONE);
                flowValueLine.setVisibility(View.GONE);
                flowValueSwapUnitLl.setVisibility(View.GONE);

                // Reset amount control settings 1 and 2.
                if (deviceSettings.getAmountControlSetting() == 1
                        || deviceSettings.getAmountControlSetting() == 2) {
                    // Only amount control values 1 and 2 are reset to 0 here. Any other amount
                    // control value stays when the meter is switched off.
                    deviceSettings.setAmountControlSetting(0);
                }

                //If constant flow or constant stop flow is active with the binary flow source, then deactivate.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                    // Firmware above 1.38 uses CONSTANT_FLOW_EVO_1. Older firmware has separate
                    // constant flow and constant stop flow modes. In both cases the mode is
                    // cleared only when its source is the binary flow input, so a constant flow
                    // fed from another source stays.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() &&
                            deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                } else {
                    if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() ||
                            deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) &&
                            deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }

                //if flow is disabled, the stop on false flow prevention is no longer available
                stopFalseFlowLayout.setVisibility(View.GONE);
                // Unchecking a checked box also runs stopFalseFlowOnCheckedChangeListener. The
                // setter below still writes false when the box was already unchecked.
                stopFalseFlowCheckbox.setChecked(false);
                deviceSettings.setStopFalseFlowPreventionFlag(false);
            }
            // When the flow field can take focus, the field that had it loses focus first and runs
            // its own validation.
            flowText.requestFocus();
        }
    };

    /**
     * Switches the flow unit label to the other unit system without changing the stored pulse
     * value. When checked, output.unitSetting is flipped, the label is rendered, and the setting
     * is flipped back, so Output keeps its unit system. When unchecked, no flip happens and the
     * normal label is shown.
     */
    CompoundButton.OnCheckedChangeListener flowChangeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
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
            // The label is rendered with value 0 and the flags false, true, the same form used for
            // every unit label on this screen.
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
     * Validates the flow meter pulse value. The converted value is clamped to 1 through 100000000,
     * written back through the same conversion, and stored as an int. The field works in the
     * current unit even when the swap box is set, and startSavingData converts the stored value at
     * save time.
     */
    View.OnFocusChangeListener sequenceOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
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
                    // Converting and formatting the value again makes the text show what will be
                    // stored, so the stored int and the visible text come from the same number.
                    flowText.setText(output.outputString(output.convertValue(Double.parseDouble(flowText.getText().toString()),
                            Output.ValueType.PULSE_SEQUENCE, true), Output.ValueType.PULSE_SEQUENCE, true, false));


                    deviceSettings.setFlowMeterRange((int) output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true));

                } catch (Exception e) {
                    flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);

                }
            }
        }
    };

    /**
     * Density factor for input 1, kept as a whole number from 400 to 10000. Commas are removed
     * before parsing, so 1,200 reads as 1200. An entry with a decimal point throws and restores
     * the stored factor.
     */
    View.OnFocusChangeListener analogInput1FactorOnFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
            {
                try
                {
                    if (analogInput1FactorValueEt.getText().length() <= 0)
                    {
                        // An empty field starts at 400, the lowest factor the checks below accept.
                        analogInput1FactorValueEt.setText("400");
                    }
                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) < 400)
                    {
                        analogInput1FactorValueEt.setText(String.valueOf(1000));
                    }
                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) > 10000)
                    {
                        analogInput1FactorValueEt.setText(String.valueOf(10000));
                    }
                    // Writing the parsed number back drops any removed commas and leading zeros.
                    // For example, 0800 is shown and stored as 800.
                    analogInput1FactorValueEt.setText(String.valueOf(Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", ""))));
                    deviceSettings.setDMAnalogInput1Factor(Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")));
                }
                catch (Exception e)
                {
                    analogInput1FactorValueEt.setText(String.valueOf((int) deviceSettings.getDMAnalogInput1Factor()));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * The box state is copied into the atmospheric compensation flag of input 1. loadAnalogInput1
     * enables the box only when deviceSettings reports compensation as possible.
     */
    CompoundButton.OnCheckedChangeListener compensation1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            deviceSettings.setAtmosphericInput1Flag(isChecked);
        }
    };

    /**
     * The box state is copied into the mA error flag of input 1. The box is shown only from
     * firmware 1.8 on, through showAnalogInput1mAErrorActiveWithVersionCheck.
     */
    CompoundButton.OnCheckedChangeListener analogInput1MaErrorActiveChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            deviceSettings.setAnalog1MaErrorActiveFlag(isChecked);
        }
    };

    /**
     * Input 2 counterpart of the mA error listener above, with the same firmware rule through
     * showAnalogInput2mAErrorActiveWithVersionCheck.
     */
    CompoundButton.OnCheckedChangeListener analogInput2MaErrorActiveChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            deviceSettings.setAnalog2MaErrorActiveFlag(isChecked);
        }
    };

    /**
     * TDH override by input 1. While this box is checked, the input 2 override box is disabled and
     * greyed; unchecking re-enables it, so at most one override box can be checked from the
     * screen. The help code becomes 1 with the override and 0 without, and the head row is
     * recomputed.
     */
    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            deviceSettings.setPressureTDHOverrideFlag(isChecked);

            if (isChecked)
            {
                analogInput1MsgType = 1;

                overrideTdh2Cb.setEnabled(false);
                overrideTdh2Cb.setTextColor(Color.GRAY);
            }
            else
            {
                analogInput1MsgType = 0;

                overrideTdh2Cb.setEnabled(true);
                overrideTdh2Cb.setTextColor(Color.BLACK);
            }

            // The pump type check runs first and the override check last, so a checked override
            // ends with the measured hint shown whatever the pump type.
            if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR")
            || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR")
            || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")
            || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")
            || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")
            || pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST"))
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            else
            {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }

            if (deviceSettings.isFlowMeterFlag())
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2())
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }
    };

    /**
     * Level offset for input 1 in WATER_LEVEL units. The converted value is clamped to -1000
     * through 1000, the field shows the reformatted value, and the same value is stored. An empty
     * field counts as 0.
     */
    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener1 = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
            {
                try
                {
                    if (analogInput1OffsetValueEt.getText().length() <= 0)
                    {
                        analogInput1OffsetValueEt.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000.0)
                    {
                        analogInput1OffsetValueEt.setText(output.outputString(1000.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000.0)
                    {
                        analogInput1OffsetValueEt.setText(output.outputString(-1000.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    analogInput1OffsetValueEt.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                    deviceSettings.setDMAnalogInput1Offset(output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                }
                catch (Exception e)
                {
                    analogInput1OffsetValueEt.setText(output.outputString(deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Turns analog input 1 on or off. Checking shows the type spinner and range rows, the minimum
     * rows above firmware 1.7, the factor rows from 1.44, the override row, and the mA error row
     * from 1.8. Unchecking opens a confirmation: OK resets input 1's type, range, control source,
     * constant value and sensor flags, and Cancel checks the box again, which runs this listener
     * with true.
     */
    CompoundButton.OnCheckedChangeListener analogInput1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The flag is written before the dialog, so while the dialog is open deviceSettings
            // already shows input 1's pressure sensor as off.
            deviceSettings.setPressureSensorFlag(isChecked);

            if (isChecked)
            {
                analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput1SpinnerLine.setVisibility(View.VISIBLE);
                analogInput1ValueLine.setVisibility(View.VISIBLE);
                analogInput1LabelLine.setVisibility(View.VISIBLE);
                if (checkIfMinMeasuringRangeMustBeShown())
                {
                    analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                    analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                }
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44)
                {
                    analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                    analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                }
                analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                overrideTdh1Checkbox.setVisibility(View.VISIBLE);
                showAnalogInput1mAErrorActiveWithVersionCheck();
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                builder.setTitle(getString(R.string.profile_analog_input_config_title));
                builder.setMessage(getString(R.string.profile_hint_message4));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1Spinner.setSelection(0);
                    analogInput1SpinnerTitle.setVisibility(View.GONE);
                    analogInput1SpinnerLine.setVisibility(View.GONE);
                    analogInput1ValueLine.setVisibility(View.GONE);
                    analogInput1LabelLine.setVisibility(View.GONE);
                    analogInput1LabelLineMin.setVisibility(View.GONE);
                    analogInput1ValueLineMin.setVisibility(View.GONE);
                    analogInput1FactorLabelLineLl.setVisibility(View.GONE);
                    analogInput1FactorLayoutLl.setVisibility(View.GONE);
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    analogInput1mAErrorActiveLl.setVisibility(View.GONE);
                    analogInput1mAErrorActiveCb.setVisibility(View.GONE);

                    //if off, reset the range to neutral values
                    analogInput1TextMin.setText("0.0");
                    // The fields show a 0.0 to 10.0 range while both stored ends become 0.0.
                    // loadAnalogInput1 treats a range with both ends at 0 or below as unset and
                    // shows its own defaults.
                    analogInput1Text.setText("10.0");
                    deviceSettings.setDMAnalogInput1RangeMin(0.0);
                    deviceSettings.setDMAnalogInput1Range(0.0);

                    // Above firmware 1.38, input 1's control flag and source are cleared
                    // unconditionally. At 1.38 and below, the control 1 slot can also hold input 2
                    // (see the input 2 checkbox), so it is cleared only when its source is not
                    // input 2.
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38)
                    {
                        // clear the WLM source
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    }
                    else if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_2.ordinal())
                    {
                        // older versions: clear the WLM source only if it is not input 2
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    }

                    //clear constant value setting, speedpot, temperature input and pressure/level sensors
                    if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()
                    || deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())
                    {
                    }
                    else
                    {
                        // The empty branch keeps a constant value fed from input 2 or from the
                        // binary flow input. Every other source, including input 1, is reset to no
                        // setting and no source.
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                    // All type flags of input 1 are cleared, so a reload finds no active type and
                    // shows the input as off.
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);

                    // clear mA error flag
                    deviceSettings.setAnalog1MaErrorActiveFlag(false);
                });
                builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                    analogInput1Checkbox.setChecked(true);
                });
                final AlertDialog dialog = builder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, dialog);
            }

            // Focus moves to the range field after the toggle. If a field had focus, it runs its
            // focus-loss validation before the user continues.
            analogInput1Text.requestFocus();
        }
    };

    /**
     * Device classes 3 and 4 allow 6553.5 on an input in a level or temperature mode and 655.3 in
     * a pressure mode; every other class allows 100 on both. The range fields read the limits
     * from the input modes as they stand.
     */
    private void setMaxPressureRanges() {
        //Set the maximum pressure range
        if (deviceSettings.getDeviceClass() == 3
                || deviceSettings.getDeviceClass() == 4) {
            //Pressure range input 1
            if (deviceSettings.isPressureWLMFlag() || deviceSettings.isTempSensor1Flag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                maxPressureRangeInput1 = 6553.5;
            } else {
                maxPressureRangeInput1 = 655.3;
            }

            //Pressure range input 2
            if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isTempSensor2Flag() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                maxPressureRangeInput2 = 6553.5;
            } else {
                maxPressureRangeInput2 = 655.3;
            }
        } else {
            maxPressureRangeInput1 = 100;
            maxPressureRangeInput2 = 100;
        }
    }

    /**
     * Validates the upper measuring range of input 1 by sensor type. Level types use WATER_LEVEL,
     * temperature uses the typed number with Fahrenheit handling, and all other types use
     * PRESSURE_PRECISE. setMaxPressureRanges runs on every focus change, gained or lost, so the
     * limit follows the current type flags.
     */
    View.OnFocusChangeListener analogInput1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            setMaxPressureRanges();
            if(!hasFocus) {
                try {
                    double currentValue;

                    if(deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()){
                        // The value is parsed before the empty check below, so an emptied field
                        // throws here and the catch restores the stored range.
                        double calcCurrentValue = output.convertValue(Double.parseDouble(
                        analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true);

                        if(analogInput1Text.getText().length()<=0){
                            if(deviceSettings.isAbsoluteLevelSensor1Flag()) {
                                if(deviceSettings.getDMAnalogInput1Range() <= 0) {
                                    analogInput1Text.setText(output.outputString(25, Output.ValueType.WATER_LEVEL, true, false));
                                }else{
                                    analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(),
                                            Output.ValueType.WATER_LEVEL, true, false));
                                }
                            }else{
                                analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(),
                                        Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }

                        // Only an upper clamp applies. With device class 3 and a level type the
                        // limit is 6553.5, so a converted 7000 is shown and stored as 6553.5.
                        if(calcCurrentValue > maxPressureRangeInput1){
                            calcCurrentValue = maxPressureRangeInput1;
                        }
                        analogInput1Text.setText(output.outputString(calcCurrentValue, Output.ValueType.WATER_LEVEL, true, false));
                        deviceSettings.setDMAnalogInput1Range(calcCurrentValue);
                    }else {

                        if(deviceSettings.isTempSensor1Flag()) {
                            // Temperature ranges do not go through Output. The typed number is
                            // parsed directly after commas are removed.
                            currentValue = Double.parseDouble(analogInput1Text.getText().toString().replace(",", ""));
                            // A value of 0 or below is replaced by the freezing point of the
                            // active scale: 32 with US units, 0 otherwise. For example, a typed -5
                            // becomes 0 in Celsius or 32 in Fahrenheit.
                            if(currentValue<=0){
                                if(settings.getBoolean("settingsUseUsUnits", false)){
                                    currentValue = 32;
                                }else{
                                    currentValue = 0;
                                }
                            }
                            // The clamp compares the typed number with the limit before any
                            // conversion. With US units and a limit of 100, a typed 200 is shown
                            // as 100.0 and stored as (100 - 32) / 1.8, about 37.8.
                            if(currentValue > maxPressureRangeInput1){
                                analogInput1Text.setText(Constant.ONE_DECIMAL.format(maxPressureRangeInput1));
                            }else{
                                analogInput1Text.setText(Constant.ONE_DECIMAL.format(currentValue));
                            }

                            // US units are entered in Fahrenheit and stored in Celsius
                            if(settings.getBoolean("settingsUseUsUnits", false)) {
                                // For example, 212 typed with US units is stored as (212 - 32) /
                                // 1.8 = 100.
                                deviceSettings.setDMAnalogInput1Range((Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")) - 32) / 1.8);
                            }else{
                                deviceSettings.setDMAnalogInput1Range(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")));
                            }
                        }else{

                            // In the pressure path, an emptied field is refilled from the stored
                            // range before parsing, so clearing the field keeps the old value.
                            if(analogInput1Text.getText().length()<=0){
                                analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(),
                                        Output.ValueType.PRESSURE_PRECISE, true, false));
                            }

                            double calcCurrentValueTemp = output.convertValue(Double.parseDouble(
                            analogInput1Text.getText().toString().replace(",","")),
                                    Output.ValueType.PRESSURE_PRECISE, true);

                            // A value over the limit is replaced by the limit in the text. The
                            // final conversion reads that replaced text, so the stored value
                            // equals the limit.
                            if(calcCurrentValueTemp > maxPressureRangeInput1){
                                analogInput1Text.setText(output.outputString(maxPressureRangeInput1,
                                        Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(
                            analogInput1Text.getText().toString().replace(",","")),
                                    Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true));
                        }
                    }
                } catch (Exception e) {
                    analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Same type-based checks as the upper range, writing DMAnalogInput1RangeMin. Only an upper
     * clamp applies here. Whether the minimum is below the maximum is checked only when saving, in
     * saveSettings.
     */
    View.OnFocusChangeListener analogInput1OnFocusChangeListenerMin = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            setMaxPressureRanges();
            if(!hasFocus) {
                try {
                    if(deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()){
                        double calcCurrentValue = output.convertValue(Double.parseDouble(
                        analogInput1TextMin.getText().toString()), Output.ValueType.WATER_LEVEL, true);

                        if(analogInput1TextMin.getText().length()<=0){
                            analogInput1TextMin.setText(output.outputString(deviceSettings.getDMAnalogInput1RangeMin(),
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // The minimum is clamped to the same limit as the maximum. For example, a
                        // converted 700 with the pressure limit 655.3 is stored as 655.3.
                        if(calcCurrentValue > maxPressureRangeInput1){
                            calcCurrentValue = maxPressureRangeInput1;
                        }
                        analogInput1TextMin.setText(output.outputString(calcCurrentValue, Output.ValueType.WATER_LEVEL, true, false));
                        deviceSettings.setDMAnalogInput1RangeMin(calcCurrentValue);
                    }else {

                        if(deviceSettings.isTempSensor1Flag()) {
                            double currentValue = Double.parseDouble(analogInput1TextMin.getText().toString().replace(",", ""));
                            if(currentValue<=0){
                                if(settings.getBoolean("settingsUseUsUnits", false)){
                                    currentValue = 32;
                                }else{
                                    currentValue = 0;
                                }
                            }
                            if(currentValue > maxPressureRangeInput1){
                                analogInput1TextMin.setText(Constant.ONE_DECIMAL.format(maxPressureRangeInput1));
                            }else{
                                analogInput1TextMin.setText(Constant.ONE_DECIMAL.format(currentValue));
                            }

                            if(settings.getBoolean("settingsUseUsUnits", false)) {
                                deviceSettings.setDMAnalogInput1RangeMin((Double.parseDouble(analogInput1TextMin.getText().toString().replace(",", "")) - 32) / 1.8);
                            }else{
                                deviceSettings.setDMAnalogInput1RangeMin(Double.parseDouble(analogInput1TextMin.getText().toString().replace(",", "")));
                            }
                        }else{
                            // In the pressure path the value is parsed before the empty check as
                            // well, so an emptied minimum ends in the catch, which restores the
                            // stored minimum.
                            double calcCurrentValueTemp = output.convertValue(Double.parseDouble(
                            analogInput1TextMin.getText().toString().replace(",","")),
                                    Output.ValueType.PRESSURE_PRECISE, true);

                            if(analogInput1TextMin.getText().length()<=0){
                                analogInput1TextMin.setText(output.outputString(deviceSettings.getDMAnalogInput1RangeMin(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            if(calcCurrentValueTemp > maxPressureRangeInput1){
                                calcCurrentValueTemp = maxPressureRangeInput1;
                            }
                            analogInput1TextMin.setText(output.outputString(calcCurrentValueTemp, Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setDMAnalogInput1RangeMin(calcCurrentValueTemp);
                        }
                    }
                } catch (Exception e) {
                    analogInput1TextMin.setText(output.outputString(deviceSettings.getDMAnalogInput1RangeMin(),
                                    Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Input 2 counterpart of the input 1 factor listener. An empty field becomes 400, the stored
     * factor stays a whole number from 400 to 10000, commas are removed, and a non-integer entry
     * restores the stored factor.
     */
    View.OnFocusChangeListener analogInput2FactorOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                try {

                    if(analogInput2FactorValueEt.getText().length()<=0){
                        analogInput2FactorValueEt.setText("400");
                    }
                    if(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", ""))<400){
                        analogInput2FactorValueEt.setText("1000");
                    }
                    if(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", ""))>10000){
                        analogInput2FactorValueEt.setText("10000");
                    }
                    analogInput2FactorValueEt.setText(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",",""))+"");
                    deviceSettings.setDMAnalogInput2Factor(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",","")));
                } catch (Exception e) {
                    analogInput2FactorValueEt.setText((int)deviceSettings.getDMAnalogInput2Factor()+"");
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * The compensation box writes the atmospheric flag for input 2 straight through with no
     * validation.
     * This writes the atmospheric compensation flag straight into deviceSettings on every change.
     */
    CompoundButton.OnCheckedChangeListener compensation2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput2Flag(isChecked);
        }
    };

    /**
     * TDH override by input 2, the counterpart of overrideTDHOnCheckedChangeListener1. Checking
     * disables and greys the input 1 override box and sets input 2's help code to 1. The head row
     * uses the same order of checks, with the pump type test written in negated form.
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
            !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {

                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            } else {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            if(deviceSettings.isFlowMeterFlag()){
                //Flow meter present: hide TDH value and show the calculated hint
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if(deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()){
                //TDH override: hide TDH value and show the measured hint
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }
    };

    /**
     * Level offset for input 2, clamped to -1000 through 1000 after conversion like input 1's
     * offset, and stored as DMAnalogInput2Offset. An empty field counts as 0.
     */
    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener2 = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                try {

                    if(analogInput2OffsetValueEt.getText().length()<=0){
                        analogInput2OffsetValueEt.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    if(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true)>1000){
                        analogInput2OffsetValueEt.setText(output.outputString(1000, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    if(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true)<-1000){
                        analogInput2OffsetValueEt.setText(output.outputString(-1000, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    analogInput2OffsetValueEt.setText(output.outputString(output.convertValue(Double.parseDouble(
                    analogInput2OffsetValueEt.getText().toString()),Output.ValueType.WATER_LEVEL, true),
                            Output.ValueType.WATER_LEVEL, true, false));
                    deviceSettings.setDMAnalogInput2Offset(output.convertValue(Double.parseDouble(
                    analogInput2OffsetValueEt.getText().toString()),Output.ValueType.WATER_LEVEL, true));
                } catch (Exception e) {
                    analogInput2OffsetValueEt.setText(output.outputString(deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Turns analog input 2 on or off, like analogInput1OnCheckedChangeListener. The mA error row
     * is shown first when checking and hidden as soon as the box is unchecked, before the dialog
     * is answered. If Cancel checks the box again, the row comes back through the checked path.
     */
    CompoundButton.OnCheckedChangeListener analogInput2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPressureSensor2Flag(isChecked);
            if (isChecked) {
                showAnalogInput2mAErrorActiveWithVersionCheck();
                analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput2SpinnerLine.setVisibility(View.VISIBLE);
                analogInput2ValueLine.setVisibility(View.VISIBLE);
                analogInput2LabelLine.setVisibility(View.VISIBLE);
                if(checkIfMinMeasuringRangeMustBeShown()){
                    analogInput2LabelLineMin.setVisibility(View.VISIBLE);
                    analogInput2ValueLineMin.setVisibility(View.VISIBLE);
                }
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                    analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                    analogInput2FactorLl.setVisibility(View.VISIBLE);
                }
                analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
                overrideTdh2Cb.setVisibility(View.VISIBLE);
            } else {
                analogInput2mAErrorActiveLl.setVisibility(View.GONE);
                analogInput2mAErrorActiveCb.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                builder.setTitle(getString(R.string.profile_analog_input_config_title));
                builder.setMessage(getString(R.string.profile_hint_message4));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, (dialogInterface, which) -> {
                    deviceSettings.setPressureTDHOverrideFlag2(false);
                    deviceSettings.setPressureWLMFlag2(false);
                    analogInput2Spinner.setSelection(0);
                    analogInput2SpinnerTitle.setVisibility(View.GONE);
                    analogInput2SpinnerLine.setVisibility(View.GONE);
                    analogInput2ValueLine.setVisibility(View.GONE);
                    analogInput2LabelLine.setVisibility(View.GONE);
                    analogInput2LabelLineMin.setVisibility(View.GONE);
                    analogInput2ValueLineMin.setVisibility(View.GONE);
                    analogInput2FactorLabelLl.setVisibility(View.GONE);
                    analogInput2FactorLl.setVisibility(View.GONE);
                    analogInput2OffsetLayout.setVisibility(View.GONE);
                    analogInput2OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh2Cb.setVisibility(View.GONE);
                    analogInput2TextMin.setText("0.0");
                    analogInput2Text.setText("10.0");
                    deviceSettings.setDMAnalogInput2RangeMin(0.0);
                    deviceSettings.setDMAnalogInput2Range(0.0);
                    // Above firmware 1.38 only the control 2 flag is cleared. At 1.38 and below,
                    // input 2 shares the control 1 slot, which is cleared only when its source is
                    // not input 1.
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38)
                        deviceSettings.setPressureInputControl2Flag(false);
                    else {
                        if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_1.ordinal()) {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        }
                    }

                    // A constant value fed from input 1 or from the binary flow input stays. Every
                    // other source is reset to no setting and no source.
                    if (deviceSettings.getConstantValueSource() != Global.source.INPUT_1.ordinal() && deviceSettings.getConstantValueSource() != Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                    deviceSettings.setSpeedPoti2Flag(false);
                    deviceSettings.setTempSensor2Flag(false);
                    deviceSettings.setAbsolutePressureSensor2Flag(false);
                    deviceSettings.setAbsoluteLevelSensor2Flag(false);
                    deviceSettings.setAnalog2MaErrorActiveFlag(false);
                });
                builder.setNegativeButton(R.string.button_cancel, (dialogInterface, which) -> {
                    analogInput2Checkbox.setChecked(true);
                });
                AlertDialog dialog = builder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, dialog);
            }
            analogInput2Text.requestFocus();
        }
    };

    /**
     * Input 2 counterpart of analogInput1OnFocusChangeListener, limited by maxPressureRangeInput2.
     * The level, temperature and pressure paths follow the same rules as input 1.
     */
    View.OnFocusChangeListener analogInput2OnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            setMaxPressureRanges();
            if (!hasFocus) {
                try {
                    if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                        // The value is parsed before the empty check, as for input 1, so an
                        // emptied field goes to the catch and the stored range is restored.
                        double input = output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true);
                        if (analogInput2Text.getText().length() <= 0) {
                            if (deviceSettings.isAbsoluteLevelSensor2Flag()) {
                                if (deviceSettings.getDMAnalogInput1Range() <= 0)
                                    analogInput2Text.setText(output.outputString(25.0, Output.ValueType.WATER_LEVEL, true, false));
                                else
                                    analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.WATER_LEVEL, true, false));
                            } else
                                analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (input > maxPressureRangeInput2)
                            input = maxPressureRangeInput2;

                        analogInput2Text.setText(output.outputString(input, Output.ValueType.WATER_LEVEL, true, false));

                        deviceSettings.setDMAnalogInput2Range(input);
                    } else if (deviceSettings.isTempSensor2Flag()) {
                        // A value of 0 or below becomes 32 with US units or 0 otherwise, then the
                        // clamp and the Fahrenheit conversion below apply. For example, 50 typed
                        // with US units stores (50 - 32) / 1.8 = 10.
                        double tempInput = Double.parseDouble(analogInput2Text.getText().toString().replace(",", ""));
                        if (tempInput <= 0)
                            tempInput = settings.getBoolean("settingsUseUsUnits", false) ? 32 : 0;

                        if (tempInput > maxPressureRangeInput2)
                            analogInput2Text.setText(Constant.ONE_DECIMAL.format(maxPressureRangeInput2));
                        else
                            analogInput2Text.setText(Constant.ONE_DECIMAL.format(tempInput));

                        // the stored range is taken from the (possibly clamped) text
                        if (settings.getBoolean("settingsUseUsUnits", false))
                            deviceSettings.setDMAnalogInput2Range((Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")) - 32) / 1.8);
                        else
                            deviceSettings.setDMAnalogInput2Range(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")));
                    } else {
                        if (analogInput2Text.getText().length() <= 0)
                            analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));

                        // An out-of-range pressure is replaced by the limit in the text, and the
                        // next two lines convert that text, so the stored range equals the limit.
                        if (output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureRangeInput2)
                            analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.PRESSURE_PRECISE, true, false));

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
     * Lower end of input 2's range. Each path clamps only from above and stores
     * DMAnalogInput2RangeMin. saveSettings later checks that it does not exceed the maximum.
     */
    View.OnFocusChangeListener analogInput2OnFocusChangeListenerMin = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            setMaxPressureRanges();
            if (!hasFocus) {
                try {
                    if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                        double input = output.convertValue(Double.parseDouble(analogInput2TextMin.getText().toString()), Output.ValueType.WATER_LEVEL, true);
                        if (analogInput2TextMin.getText().length() <= 0)
                            analogInput2TextMin.setText(output.outputString(deviceSettings.getDMAnalogInput2RangeMin(), Output.ValueType.WATER_LEVEL, true, false));

                        if (input > maxPressureRangeInput2)
                            input = maxPressureRangeInput2;

                        analogInput2TextMin.setText(output.outputString(input, Output.ValueType.WATER_LEVEL, true, false));

                        deviceSettings.setDMAnalogInput2RangeMin(input);
                    } else if (deviceSettings.isTempSensor2Flag()) {
                        double tempInput = Double.parseDouble(analogInput2TextMin.getText().toString().replace(",", ""));
                        if (tempInput <= 0)
                            tempInput = settings.getBoolean("settingsUseUsUnits", false) ? 32 : 0;

                        if (tempInput > maxPressureRangeInput2)
                            analogInput2TextMin.setText(Constant.ONE_DECIMAL.format(maxPressureRangeInput2));
                        else
                            analogInput2TextMin.setText(Constant.ONE_DECIMAL.format(tempInput));

                        if (settings.getBoolean("settingsUseUsUnits", false))
                            deviceSettings.setDMAnalogInput2RangeMin((Double.parseDouble(analogInput2TextMin.getText().toString().replace(",", "")) - 32) / 1.8);
                        else
                            deviceSettings.setDMAnalogInput2RangeMin(Double.parseDouble(analogInput2TextMin.getText().toString().replace(",", "")));
                    } else {
                        double input = output.convertValue(Double.parseDouble(analogInput2TextMin.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true);
                        if (analogInput2TextMin.getText().length() <= 0)
                            analogInput2TextMin.setText(output.outputString(deviceSettings.getDMAnalogInput2RangeMin(), Output.ValueType.PRESSURE_PRECISE, true, false));

                        if (input > maxPressureRangeInput2)
                            input = maxPressureRangeInput2;

                        analogInput2TextMin.setText(output.outputString(input, Output.ValueType.PRESSURE_PRECISE, true, false));

                        deviceSettings.setDMAnalogInput2RangeMin(input);
                    }
                } catch (Exception e) {
                    analogInput2TextMin.setText(output.outputString(deviceSettings.getDMAnalogInput2RangeMin(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    //changeListener
    CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // The box only records the choice in extras. No time is sent from here; the value goes
        // back in the extras of the save result.
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            extras.putBoolean("synchronizeTime", isChecked);
        }
    };

    /**
     * Any toggle, on or off, leaves for the leasing configuration. The box state itself is not
     * stored here.
     */
    CompoundButton.OnCheckedChangeListener leasingModeOnCheckedChangeListener = (buttonView, isChecked) -> {
        startAssetProtectionMode();
    };

    /**
     * Clears focus from every text field so that each focus-loss listener validates and stores its
     * pending entry. Focus then moves to the Save button before saving. Without this step, a value
     * still being typed would not reach deviceSettings.
     */
    private final View.OnClickListener SaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Clear all focus
            analogInput1TextMin.clearFocus();
            analogInput1Text.clearFocus();
            analogInput2TextMin.clearFocus();
            analogInput2Text.clearFocus();
            nameText.clearFocus();
            tdhText.clearFocus();
            cableLengthText.clearFocus();
            sunSensorSerialNo.clearFocus();
            irrLimitEt.clearFocus();
            flowText.clearFocus();
            analogInput1OffsetValueEt.clearFocus();
            analogInput1FactorValueEt.clearFocus();
            analogInput2OffsetValueEt.clearFocus();
            analogInput2FactorValueEt.clearFocus();
            saveButton.requestFocus();

            //Save Settings
            saveSettings();
        }
    };

    /**
     * Cancel saves instead of discarding when a time sync was requested at launch (mustSave) and
     * the pump is online. In every other case the edits are discarded through cancelSystem.
     */
    private final View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mustSave && extras.getBoolean("onlineStatus")) {
                saveSettings();
            } else {
                cancelSystem();
            }
        }
    };

    /**
     * Both the reset text and its row use this listener. askForReset decides, from the demo state,
     * whether a reset can go ahead.
     */
    private final View.OnClickListener ResetClickListener = view -> askForReset();

    /**
     * Handles onlineStatus broadcasts. Going offline rebuilds extras from the launch copy and
     * reloads every control from deviceSettings, then setOnlineStatus updates the buttons and the
     * name field. An intent without extras is logged and otherwise ignored.
     */
    private final BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                    // A new Bundle built from originalExtras, so later writes to extras leave the
                    // launch copy unchanged for the next offline event.
                    extras = new Bundle(originalExtras);
                    loadControls();
                }
                setOnlineStatus(intent.getExtras().getBoolean("onlineStatus"));
            } catch (NullPointerException np) {
                Log.e(TAG, "Exception: " + np.getMessage(), np);
            }
        }
    };

    private final BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The irradiation arrives as a double and the int cast truncates toward zero, e.g.
            // 512.9 becomes 512. An intent without extras throws here, since nothing catches it.
            // The irradiation value arrives as a double and is truncated to an int. The broadcast
            // must carry extras.
            setIrradiationValue((int) Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation"));
        }
    };

    /**
     * Order matters here. The extras and settings copies are taken first, the receivers and Output
     * are set up, the views are bound, the demo and time-sync rules set mustSave, setOnlineStatus
     * adjusts the buttons, and loadControls fills the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pump_installation_settings_ps2);

        // Without launch extras or a loaded settings bundle there is nothing to edit, so the app
        // is restarted and setup stops here.
        extras = getIntent().getExtras();
        if (extras == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
            return;
        }
        // Copy of the extras taken before any listener writes synchronizeTime or onlineStatus into
        // them.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
            return;
        }
        if (deviceSettings.getDeviceSettingBundle() == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
            return;
        }
        // Copy of the settings bundle taken before any load method or listener can write into
        // deviceSettings. cancelSystem hands it to the DeviceSettings constructor.
        originalDeviceSettings = new Bundle();
        if (deviceSettings.getDeviceSettingBundle() != null) {
            originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());
        }

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this.getApplicationContext());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onlineStatus");
        // RECEIVER_NOT_EXPORTED limits the onlineStatus broadcast to senders inside this app.
        ContextCompat.registerReceiver(this, connectStateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        settings = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Output is created before any load method runs, because every numeric field and unit
        // label is formatted through it.
        output = new Output(settings.getBoolean("settingsUseUsUnits", false), true);

        final TextView titleTv = this.findViewById(R.id.title_tv);
        final TextView titleAddTv = this.findViewById(R.id.title_add_tv);
        titleTv.setText(deviceSettings.getPumpName());
        // The subtitle joins controller, pump type and pump from the profile, and stays empty when
        // the pump number has no profile.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            titleAddTv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            titleAddTv.setText("");
        }
        nameText = this.findViewById(R.id.name_value);
        controllerSpinner = this.findViewById(R.id.controller_value);
        pumpSpinner = this.findViewById(R.id.pump_value);

        batModeHighRunLayout = this.findViewById(R.id.batModeHighRunLayout);
        batModeCheckbox = this.findViewById(R.id.batmode_checkbox);
        batModeHighRunCheckbox = this.findViewById(R.id.batmodeHighRun_checkbox);
        tankFullCheckbox = this.findViewById(R.id.tankfull_checkbox);

        stopFalseFlowLayout = this.findViewById(R.id.stopFalseFlowLayout);
        stopFalseFlowCheckbox = this.findViewById(R.id.stopFalseFlow_checkbox);

        leasingModeLayout = this.findViewById(R.id.leasingModeLayout);
        leasingModeCheckbox = this.findViewById(R.id.leasingModeCheckbox);

        profileMeasureRange1 = this.findViewById(R.id.profileMeasureRange1);
        profileMeasureRange2 = this.findViewById(R.id.profileMeasureRange2);

        sunswitchCheckbox = this.findViewById(R.id.sunswitch_check);
        irrLimitEt = this.findViewById(R.id.irr_limit_et);
        actualIrr1Tv = this.findViewById(R.id.Act_Irr_1_value);

        irrLimitLabelLine1Ll = this.findViewById(R.id.IrrLimitLabelLine1);
        actIrr1ValueLl = this.findViewById(R.id.Act_Irr_1_value_layout);

        irrLimitLabelLine2Ll = this.findViewById(R.id.IrrLimitLabelLine2);
        irrLimitValueLine1Ll = this.findViewById(R.id.IrrLimitValueLine1);

        sunSensorSerialNo = this.findViewById(R.id.sun_sensor_serial_no);
        Button sunSensorScanButton = findViewById(R.id.sun_sensor_scan_button);
        BaseUtils.enableButton(this, sunSensorScanButton);

        IntentFilter intentFilterActualData = new IntentFilter();
        intentFilterActualData.addAction("actualData");
        // Registered in onCreate, so irradiation updates reach actualIrr1Tv until save, cancel,
        // reset, leasing mode or onDestroy unregisters the receiver.
        ContextCompat.registerReceiver(this, actualDataReceiver, intentFilterActualData, ContextCompat.RECEIVER_NOT_EXPORTED);

        tdhValueLine = this.findViewById(R.id.TdhValueLine);
        tdhText = this.findViewById(R.id.tdh_value);
        tdhUnit = this.findViewById(R.id.tdh_unit);
        tdhTypeHintLine = this.findViewById(R.id.TdhTypeHintLine);
        tdhTypeHintText = this.findViewById(R.id.tdh_type_hint);
        cableLengthText = this.findViewById(R.id.cable_length_value);
        cableLengthUnit = this.findViewById(R.id.cable_length_unit);
        cableSizeSpinner = this.findViewById(R.id.cable_size_value);
        flowCheckbox = this.findViewById(R.id.flow_check);
        flowText = this.findViewById(R.id.pulse_value);
        flowUnit = this.findViewById(R.id.flow_unit);
        flowChangeCheckbox = this.findViewById(R.id.flow_unit_check);
        flowLabelLine = this.findViewById(R.id.flow_label_line);
        flowValueLine = this.findViewById(R.id.flow_value_line);
        flowValueSwapUnitLl = this.findViewById(R.id.flow_value_swap_unit);
        analogInput1Checkbox = this.findViewById(R.id.analog_input_1_checkbox);
        analogInput1Text = this.findViewById(R.id.analog_input_1_value);
        analogInput1TextMin = this.findViewById(R.id.analog_input_1_value_min);
        analogInput1Unit = this.findViewById(R.id.analog_input_1_unit);
        analogInput1UnitMin = this.findViewById(R.id.analog_input_1_unit_min);
        analogInput1Spinner = this.findViewById(R.id.analog_input_1_spinner);
        analogInput1SpinnerTitle = this.findViewById(R.id.analog_input_1_spinner_title);
        analogInput1SpinnerLine = this.findViewById(R.id.analog_input_1_spinner_line);
        analogInput1LabelLine = this.findViewById(R.id.analog_input_1_label_line);
        analogInput1ValueLine = this.findViewById(R.id.analog_input_1_detail_layout);
        analogInput1LabelLineMin = this.findViewById(R.id.analog_input_1_label_line_min);
        analogInput1ValueLineMin = this.findViewById(R.id.analog_input_1_detail_layout_min);

        analogInput1OffsetLayoutLl = this.findViewById(R.id.analog_input_1_offset_layout);
        analogInput1OffsetValueEt = this.findViewById(R.id.analog_input_1_offset_value);
        analogInput1OffsetUnitTv = this.findViewById(R.id.analog_input_1_offset_unit);

        analogInput1OverrideTdhLl = this.findViewById(R.id.analog_input_1_override_tdh);
        overrideTdh1Checkbox = this.findViewById(R.id.override_tdh_1_checkbox);

        analogInput1mAErrorActiveLl = this.findViewById(R.id.analog_input_1_ma_error_active_ll);
        analogInput1mAErrorActiveCb = this.findViewById(R.id.analog_input_1_ma_error_active_checkbox);

        analogInput1CompensationCheckbox = this.findViewById(R.id.compensation_input_1_checkbox);
        analogInput1FactorLabelLineLl = this.findViewById(R.id.analog_input_1_factor_label_line);
        analogInput1FactorLayoutLl = this.findViewById(R.id.analog_input_1_factor_layout);
        analogInput1FactorValueEt = this.findViewById(R.id.analog_input_1_factor_value);

        analogInput2Checkbox = this.findViewById(R.id.analog_input_2_checkbox);
        analogInput2Text = this.findViewById(R.id.analog_input_2_value);
        analogInput2TextMin = this.findViewById(R.id.analog_input_2_value_min);
        analogInput2Unit = this.findViewById(R.id.analog_input_2_unit);
        analogInput2UnitMin = this.findViewById(R.id.analog_input_2_unit_min);
        analogInput2Spinner = this.findViewById(R.id.analog_input_2_spinner);
        analogInput2SpinnerTitle = this.findViewById(R.id.analog_input_2_spinner_title);
        analogInput2SpinnerLine = this.findViewById(R.id.analog_input_2_spinner_line);
        analogInput2LabelLine = this.findViewById(R.id.analog_input_2_label_line);
        analogInput2ValueLine = this.findViewById(R.id.analog_input_2_detail_layout);
        analogInput2LabelLineMin = this.findViewById(R.id.analog_input_2_label_line_min);
        analogInput2ValueLineMin = this.findViewById(R.id.analog_input_2_detail_layout_min);

        analogInput2OffsetLayout = this.findViewById(R.id.analog_input_2_offset_layout);
        analogInput2OffsetValueEt = this.findViewById(R.id.analog_input_2_offset_value);
        analogInput2OffsetUnitTv = this.findViewById(R.id.analog_input_2_offset_unit);

        analogInput2OverrideTdhLl = this.findViewById(R.id.analog_input_2_override_tdh);
        overrideTdh2Cb = this.findViewById(R.id.override_tdh_2_checkbox);

        analogInput2mAErrorActiveLl = this.findViewById(R.id.analog_input_2_ma_error_active_ll);
        analogInput2mAErrorActiveCb = this.findViewById(R.id.analog_input_2_ma_error_active_checkbox);

        analogInput2CompensationCheckbox = this.findViewById(R.id.compensation_input_2_checkbox);
        analogInput2FactorLabelLl = this.findViewById(R.id.analog_input_2_factor_label_line);
        analogInput2FactorLl = this.findViewById(R.id.analog_input_2_factor_layout);
        analogInput2FactorValueEt = this.findViewById(R.id.analog_input_2_factor_value);

        intervalSpinner = this.findViewById(R.id.sample_rate_value);
        clockText = this.findViewById(R.id.time_value);
        timeCheck = this.findViewById(R.id.time_check);
        resetButtonLl = this.findViewById(R.id.reset_button_layout);
        resetButton = this.findViewById(R.id.reset_button);
        // Both views get the same listener, so the whole row acts as the reset button.
        resetButtonLl.setOnClickListener(ResetClickListener);
        resetButton.setOnClickListener(ResetClickListener);

        firmwareText = this.findViewById(R.id.firmware_value);
        serialText = this.findViewById(R.id.serial_value);
        firmwareMpptText = this.findViewById(R.id.firmware_psk2_value);

        saveButton = this.findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(this, saveButton);
        cancelButton = this.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        builderUpdate = new AlertDialog.Builder(this);

        //Hide the minimum measuring range when it is not needed
        if (!checkIfMinMeasuringRangeMustBeShown()) {
            // Firmware 1.7 and below has no minimum range, so all four minimum rows start hidden.
            // The load methods and listeners show them only when
            // checkIfMinMeasuringRangeMustBeShown passes.
            analogInput1LabelLineMin.setVisibility(View.GONE);
            analogInput1ValueLineMin.setVisibility(View.GONE);
            analogInput2LabelLineMin.setVisibility(View.GONE);
            analogInput2ValueLineMin.setVisibility(View.GONE);
        }

        // Demo pump value 3 sets timeDifference to 1, turns time sync off and clears mustSave, so
        // Cancel discards. Otherwise a time sync requested at launch sets mustSave, and Cancel and
        // Back save while online.
        if (extras.getInt("pump_is_demo_pump", 0) == 3) {
            extras.putInt("timeDifference", 1);
            extras.putBoolean("synchronizeTime", false);
            mustSave = false;
            BaseUtils.enableButton(this, cancelButton);
            BaseUtils.enableButton(this, saveButton);
        } else if (extras.getBoolean("synchronizeTime")) {
            mustSave = true;
        }

        // Runs before loadControls. It writes onlineStatus into extras, and loadLeasingModeEnabled
        // reads that value to enable the leasing box.
        setOnlineStatus(extras.getBoolean("onlineStatus"));
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // Most load methods set the value before attaching the listener. loadFlow,
        // loadAnalogInput1, loadAnalogInput2, loadCableSize, loadRate and loadTimeSync attach
        // first, so their listeners can run during loading and apply their side effects to
        // deviceSettings.
        loadControls();

        // Focus starts on the name field, then the view scrolls to the top. The posted fullScroll
        // runs after onCreate returns, once the views are laid out.
        nameText.requestFocus();
        ScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.smoothScrollTo(0, 0);
        findViewById(R.id.scroll_view).post(() -> {
            ScrollView sv = findViewById(R.id.scroll_view);
            sv.fullScroll(View.FOCUS_UP);
        });
    }

    /**************************************************************************************************************
     ************************************** Adapter Events  ********************************************************
     *************************************************************************************************************/

    public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Stores the size that Output maps to the selected position. loadCableSize uses
         * getCableSizePosition for the reverse mapping, so both must use the same order.
         */
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            deviceSettings.setCableSizeValue(output.getCableSize(position));
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Fills every control from deviceSettings in a fixed order. loadController must come before
     * loadPumps, which reads the selected controller. loadLift must come before loadCableLength,
     * which falls back to the head plus 10.
     */
    private void loadControls() {
        loadName(deviceSettings.getPumpName());
        loadController(deviceSettings.getPumpNo());
        loadPumps(deviceSettings.getPumpNo(), false);
        loadBatteryMode(deviceSettings.isBatteryModeFlag());
        loadBatModeHighRun(deviceSettings.isBatteryModeHighRunFlag());
        loadTankFull(deviceSettings.isTankFullDelayFlag());
        loadStopFalseFlowPrevention(deviceSettings.isStopFalseFlowPreventionFlag());
        // loadIrradiation picks its sun switch listener from pumpDatabase, which loadPumps has
        // just set for the stored pump number.
        loadIrradiation(deviceSettings.getSunswitchSettings(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunSensorSerialId());
        loadLift((int) deviceSettings.getTDHValue());
        loadCableLength(deviceSettings.getCableLengthValue());
        loadCableSize(deviceSettings.getCableSizeValue());
        loadFlow(deviceSettings.isFlowMeterFlag(), (int) deviceSettings.getFlowMeterRange(), deviceSettings.isFlowMeterSwapUnitFlag());
        loadAnalogInput1(deviceSettings.isPressureSensorFlag(), deviceSettings.getDMAnalogInput1Range(), deviceSettings.getDMAnalogInput1RangeMin(), deviceSettings.isPressureTDHOverrideFlag(), deviceSettings.isAnalog1MaErrorActiveFlag(), deviceSettings.isPressureWLMFlag(), deviceSettings.getDMAnalogInput1Offset(), deviceSettings.isSpeedPoti1Flag(), deviceSettings.isTempSensor1Flag(), deviceSettings.isAbsolutePressureSensor1Flag(), deviceSettings.isAbsoluteLevelSensor1Flag());
        loadAnalogInput2(deviceSettings.isPressureSensor2Flag(), deviceSettings.getDMAnalogInput2Range(), deviceSettings.getDMAnalogInput2RangeMin(), deviceSettings.isPressureTDHOverrideFlag2(), deviceSettings.isAnalog2MaErrorActiveFlag(), deviceSettings.isPressureWLMFlag2(), deviceSettings.getDMAnalogInput2Offset(), deviceSettings.isSpeedPoti2Flag(), deviceSettings.isTempSensor2Flag(), deviceSettings.isAbsolutePressureSensor2Flag(), deviceSettings.isAbsoluteLevelSensor2Flag());
        loadRate(deviceSettings.getSampleRateValue());
        // The time offset and sync choice come from extras, not from deviceSettings.
        loadTimeSync(extras.getInt("timeDifference"), extras.getBoolean("synchronizeTime"));
        loadInfo(deviceSettings.getDMSoftwareVersion(), "" + deviceSettings.getPumpId(), deviceSettings.getPumpSoftwareVersion());
        loadLeasingModeEnabled(deviceSettings.isLeasingModeEnabled(), deviceSettings.getLeasingModeValue());
    }

    /**
     * Records the online state in extras and adjusts the controls. Offline disables Save, enables
     * Cancel and clears mustSave, so Cancel and Back discard. Online enables Save unless an update
     * has to be offered first.
     */
    private void setOnlineStatus(boolean onlineStatus) {
        extras.putBoolean("onlineStatus", onlineStatus);

        if (onlineStatus) {
            // The counter is truncated before the test. A counter of 2.0 offers the update,
            // disables Save and clears mustSave, while 1.9 becomes 1 and does not. Demo pump 3
            // never gets the update dialog.
            if ((int) deviceSettings.getInternalAppVersionCounter() > 1 && extras.getInt("pump_is_demo_pump", 0) != 3) {
                mustSave = false;
                BaseUtils.showUpdateAvailableDialog(builderUpdate, this, false);
                BaseUtils.disableButton(this, saveButton);
            } else {
                BaseUtils.enableButton(this, saveButton);
            }
        } else {
            BaseUtils.disableButton(this, saveButton);
        }

        // Only the name field and the reset button follow the online status. The other inputs are
        // enabled either way, the controller choice only for demo pump 3 as in loadController.
        nameText.setEnabled(onlineStatus);
        controllerSpinner.setEnabled(extras.getInt("pump_is_demo_pump", 0) == 3);
        pumpSpinner.setEnabled(true);
        tdhText.setEnabled(true);
        cableLengthText.setEnabled(true);
        cableSizeSpinner.setEnabled(true);
        irrLimitEt.setEnabled(true);
        flowCheckbox.setEnabled(true);
        flowText.setEnabled(true);
        flowChangeCheckbox.setEnabled(true);
        analogInput1Checkbox.setEnabled(true);
        analogInput2Checkbox.setEnabled(true);
        analogInput1Text.setEnabled(true);
        analogInput1TextMin.setEnabled(true);
        analogInput2Text.setEnabled(true);
        analogInput2TextMin.setEnabled(true);
        intervalSpinner.setEnabled(true);
        timeCheck.setEnabled(true);

        resetButton.setClickable(onlineStatus);
        resetButtonLl.setClickable(onlineStatus);

        if (!onlineStatus) {
            BaseUtils.enableButton(this, cancelButton);
            mustSave = false;
        }
    }

    private void setIrradiationValue(int value) {
        actualIrr1Tv.setText(" " + value);
    }

    //Set value and listener for name EditText
    private void loadName(String pumpName) {

        nameText.setText(pumpName);
        nameText.setOnFocusChangeListener(nameOnFocusChangeListener);

    }

    //Set value and listener for controller spinner
    private void loadController(int pumpType) {

        // Builds the controller list from the pump database. Each controller appears once, and
        // only if its state is 0 to 3 or the user holds the rights flag for that state. Its
        // database class must also match this device: class 3 for device class 3, class 2 for
        // device class 4, and class 0 or 1 for device class 2.
        ArrayList<String> controllerList = new ArrayList<>();
        // The lists are read as parallel columns indexed by i, and the arrays are sized from the
        // number of pump numbers.
        int numberOfPumps = PumpDatabases.getPumpNumbers().size();
        String[] arrayPumpController = PumpDatabases.getPumpControllers().toArray(new String[numberOfPumps]);
        String[] arrayPumpState = PumpDatabases.getPumpStates().toArray(new String[numberOfPumps]);
        String[] arrayDeviceClass = PumpDatabases.getDeviceClass().toArray(new String[numberOfPumps]);

        for (int i = 0; i < arrayPumpController.length; i++) {
            if (!controllerList.contains(arrayPumpController[i])) {
                // Rights flags are indexed from state 11. State 14 reads index 3, and any state up
                // to 11 reads index 0, for example state 5 gives max(5, 11) - 11 = 0.
                if (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(arrayPumpState[i]), 11) - 11], false) || arrayPumpState[i].equalsIgnoreCase("0")
                        || arrayPumpState[i].equalsIgnoreCase("1") || arrayPumpState[i].equalsIgnoreCase("2") || arrayPumpState[i].equalsIgnoreCase("3")) {

                    if (arrayDeviceClass[i].equals("3") && deviceSettings.getDeviceClass() == 3) controllerList.add(arrayPumpController[i]);
                    if (arrayDeviceClass[i].equals("2") && deviceSettings.getDeviceClass() == 4) controllerList.add(arrayPumpController[i]);
                    if ((arrayDeviceClass[i].equals("0") || arrayDeviceClass[i].equals("1")) && deviceSettings.getDeviceClass() == 2) controllerList.add(arrayPumpController[i]);
                }
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(PumpInstallationSettingsPS2.this, R.layout.spinner_item_style, controllerList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        controllerSpinner.setAdapter(dataAdapter);
        controllerSpinner.setOnItemSelectedListener(new ControllerOnItemSelectedListener());

        pumpDatabase = PumpDatabases.getProfile(pumpType);
        // If the stored pump's controller is not in the filtered list, the position is -1 and the
        // saving warning appears. Its OK leaves through cancelSystem.
        int spinnerPosition = dataAdapter.getPosition(pumpDatabase != null ? pumpDatabase.getPumpController() : "");
        if (spinnerPosition == -1) {
            showSavingWarning();
        }
        controllerSpinner.setSelection(spinnerPosition);
        controllerSpinner.setVerticalScrollBarEnabled(true);

        // The corrupt-settings hint is informational only; its OK only closes it.
        if (extras.getBoolean("pump_settings_corrupt")) {
            showSavingSettingsHint();
        }

        // Only demo pump value 3 unlocks the controller choice.
        controllerSpinner.setEnabled(extras.getInt("pump_is_demo_pump", 0) == 3 ? true : false);
    }

    //Set value and listener for pump spinner
    private void loadPumps(Integer pumpType, boolean systemCall) {

        // Lists the pump units of the selected controller that pass the same state and rights
        // filter as loadController, then selects the unit of pumpType. systemCall is true when a
        // controller change caused the call, which suppresses the saving warning if the old pump
        // is not in the new list.
        ArrayList<String> pumpList = new ArrayList<>();
        String[] arrayPumpUnit = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
        String[] arrayPumpController = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
        String[] arrayPumpState = PumpDatabases.getPumpStates().toArray(new String[PumpDatabases.getPumpStates().size()]);
        String selectedController = null;

        // With no controller selected, reading the selection throws. Then pumpType becomes 1 and
        // the first controller is selected, if the list has any.
        try {
            selectedController = controllerSpinner.getSelectedItem().toString();
        } catch (Exception e) {
            pumpType = 1;
            if (controllerSpinner.getAdapter().getCount() > 0) {
                controllerSpinner.setSelection(0);
                selectedController = controllerSpinner.getSelectedItem().toString();
            }
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        for (int i = 0; i < arrayPumpUnit.length; i++) {
            if (arrayPumpController[i].equals(selectedController) && (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(arrayPumpState[i]), 11) - 11], false)
                    || arrayPumpState[i].equalsIgnoreCase("0") || arrayPumpState[i].equalsIgnoreCase("1") || arrayPumpState[i].equalsIgnoreCase("2")
                    || arrayPumpState[i].equalsIgnoreCase("3"))) {
                pumpList.add(arrayPumpUnit[i]);
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(PumpInstallationSettingsPS2.this, R.layout.spinner_item_style, pumpList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pumpSpinner.setAdapter(dataAdapter);
        pumpSpinner.setOnItemSelectedListener(new PumpOnItemSelectedListener());

        pumpDatabase = PumpDatabases.getProfile(pumpType);
        // Position of the stored pump's unit in the new list, or -1 when it is not listed.
        int j = dataAdapter.getPosition(pumpDatabase != null ? pumpDatabase.getPumpUnit() : "");
        if (j == -1 && !systemCall) {
            showSavingWarning();
        }
        pumpSpinner.setSelection(j);
        pumpSpinner.invalidate();

    }

    /**
     * The high-run row is shown or hidden from the loaded flag before the box is set. The listener
     * is attached afterwards, so loading writes nothing back.
     */
    private void loadBatteryMode(boolean batOnOff) {
        if (batOnOff) {
            batModeHighRunLayout.setVisibility(View.VISIBLE);
        } else {
            batModeHighRunLayout.setVisibility(View.GONE);
        }
        batModeCheckbox.setChecked(batOnOff);
        batModeCheckbox.setOnCheckedChangeListener(batModeOnCheckedChangeListener);
    }

    /**
     * The load methods for high run, tank full and false flow follow one pattern: set the box from
     * the stored flag, then attach the listener, so loading causes no write.
     */
    private void loadBatModeHighRun(boolean highRun) {
        batModeHighRunCheckbox.setChecked(highRun);
        batModeHighRunCheckbox.setOnCheckedChangeListener(batModeHighRunOnCheckedChangeListener);
    }

    private void loadTankFull(boolean flag) {
        tankFullCheckbox.setChecked(flag);
        tankFullCheckbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }

    private void loadStopFalseFlowPrevention(boolean flag) {
        stopFalseFlowCheckbox.setChecked(flag);
        stopFalseFlowCheckbox.setOnCheckedChangeListener(stopFalseFlowOnCheckedChangeListener);
    }

    //Set a value for the lift field
    private void loadLift(Integer lift) {

        tdhUnit.setText(output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true));

        // Head limits used only when no pump profile is loaded.
        int pumpMinHead = 2;
        int pumpMaxHead = 10;

        if (pumpDatabase != null) {
            //Get min lift out of the Database
            pumpMinHead = pumpDatabase.getMinLift();
            //Get max lift out of the Database
            pumpMaxHead = pumpDatabase.getMaxLift();
        }

        // A stored lift of 0 means the value comes from the current text instead. Decimals are cut
        // off and the result is clamped, e.g. "1.7" gives 1, which is below a minimum of 2, so 2
        // is stored. Text already in range is converted to metres and stored.
        if (lift == 0) {

            if (tdhText.getText().toString().equalsIgnoreCase("")) {
                tdhText.setText("0");
            }
            if (tdhText.getText().toString().contains(".")) {
                tdhText.setText(tdhText.getText().toString().substring(0, tdhText.getText().toString().indexOf(".")));
            }

            // parseDouble throws if the text is not a plain number, such as "-" or a value with a
            // comma.
            int typedLift = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);
            if (typedLift < pumpMinHead) {
                tdhText.setText(output.outputString(pumpMinHead, Output.ValueType.LENGTH_HEAD, true, false));
                lift = pumpMinHead;
            } else if (typedLift > pumpMaxHead) {
                tdhText.setText(output.outputString(pumpMaxHead, Output.ValueType.LENGTH_HEAD, true, false));
                lift = pumpMaxHead;
            } else {
                lift = typedLift;
            }
        } else {
            // A non-zero stored head is shown as it is and stored again unchanged.
            tdhText.setText(output.outputString(lift, Output.ValueType.LENGTH_HEAD, true, false));
        }

        // Both branches end here. When PumpOnItemSelectedListener calls loadLift(0) after a pump
        // change, the clamped head reaches deviceSettings at once.
        deviceSettings.setTDHValue(lift);
        tdhText.invalidate();
        tdhText.setOnFocusChangeListener(liftOnFocusChangeListener);
    }

    //Set a value for the cable length field
    private void loadCableLength(Integer cabLength) {
        cableLengthUnit.setText(output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true));
        // A stored length of 0 defaults to the converted head plus 10. If the head converts to 40,
        // the cable length becomes 50.
        if (cabLength == 0) {
            cabLength = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) + 10;
        }
        cableLengthText.setText(output.outputString(cabLength, Output.ValueType.LENGTH_HEAD, true, false));
        deviceSettings.setCableLengthValue(cabLength);
        cableLengthText.setOnFocusChangeListener(cableOnFocusChangeListener);
    }

    //Set value and listener for cable size spinner
    private void loadCableSize(Integer cableSize) {
        // The listener is attached before the adapter and the selection, so selecting the loaded
        // position can run it and store the mapped size again.
        cableSizeSpinner.setOnItemSelectedListener(new cableSizeOnItemSelectedListener());

        ArrayList<String> sizeList = new ArrayList<>();
        Collections.addAll(sizeList, output.cableSizeName);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(PumpInstallationSettingsPS2.this, R.layout.spinner_item_style, sizeList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cableSizeSpinner.setAdapter(dataAdapter);
        int position = output.getCableSizePosition(cableSize);
        cableSizeSpinner.setSelection(position);
    }

    //Set value and all listeners for irradiation sensor
    private void loadIrradiation(Integer state, Integer irrLimit, Integer irrSerialNo) {

        //Status info 1 = enabled 0 = disabled

        //Set checkbox checked or not
        if (state == 1) {
            // The box is set before either sun switch listener is attached, so loading runs
            // neither. State 1 counts as on, and any other value, including 2, as off.
            sunswitchCheckbox.setChecked(true);
            irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
            actIrr1ValueLl.setVisibility(View.VISIBLE);
            irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
            irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
        } else {
            sunswitchCheckbox.setChecked(false);
            irrLimitLabelLine1Ll.setVisibility(View.GONE);
            actIrr1ValueLl.setVisibility(View.GONE);
            irrLimitLabelLine2Ll.setVisibility(View.GONE);
            irrLimitValueLine1Ll.setVisibility(View.GONE);
        }

        //Set EditText limit
        irrLimitEt.setText(output.outputString(irrLimit, Output.ValueType.NONE, true, false));

        irrLimitEt.setOnFocusChangeListener(irrOnFocusChangeListener);

        if (pumpDatabase != null) {
            // The immediate listener is used unless the controller name contains PS2-1800 or
            // PS2-600, or Extensions.isPsTwo4000Energy is true and the sun switch setting is 2;
            // those cases get the confirming listener. Without a profile, the immediate listener
            // is used.
            boolean ps2_4000Energy = Extensions.isPsTwo4000Energy(pumpDatabase);
            Log.i(TAG, "loadIrradiation: isPS2_4000Energy: " + ps2_4000Energy);

            //Choose the sun switch listener depending on the controller type
            if (!pumpDatabase.getPumpController().contains("PS2-1800") && !pumpDatabase.getPumpController().contains("PS2-600") && (!ps2_4000Energy || deviceSettings.getSunswitchSettings() != 2)) {
                sunswitchCheckbox.setOnCheckedChangeListener(SunSwitchOnCheckedChangeListener1);
            } else {
                sunswitchCheckbox.setOnCheckedChangeListener(SunSwitchOnCheckedChangeListener2);
            }
        } else {
            sunswitchCheckbox.setOnCheckedChangeListener(SunSwitchOnCheckedChangeListener1);
        }

        //Set irradiation sensor serial id
        if (irrSerialNo == 0) {
            sunSensorSerialNo.setText("");
        } else {
            sunSensorSerialNo.setText("" + irrSerialNo);
        }
        sunSensorSerialNo.setOnFocusChangeListener(sunSensorSerialNoOnFocusChangeListener);
    }

    //Set value and all listeners for flow meter
    private void loadFlow(boolean activeFlow, Integer flowValue, boolean actUnit) {

        flowUnit.setText(output.outputString(0, Output.ValueType.PULSE_SEQUENCE, false, true));

        if (actUnit) {
            // Temporarily swap the unit setting to show the alternative unit label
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

        // Both flow listeners are attached before setChecked. When the loaded state differs from
        // the box's current state, they run during loading: the swap listener redraws the label,
        // and the flow listener repeats its side effects, such as clearing amount control modes 1
        // and 2 when loaded off.
        flowChangeCheckbox.setOnCheckedChangeListener(flowChangeOnCheckedChangeListener);
        flowChangeCheckbox.setChecked(actUnit);

        flowCheckbox.setOnCheckedChangeListener(flowOnCheckedChangeListener);
        flowCheckbox.setChecked(activeFlow);
        if (activeFlow) {
            flowLabelLine.setVisibility(View.VISIBLE);
            flowValueLine.setVisibility(View.VISIBLE);
            flowValueSwapUnitLl.setVisibility(View.VISIBLE);
            stopFalseFlowLayout.setVisibility(View.VISIBLE);
        } else {
            flowLabelLine.setVisibility(View.GONE);
            flowValueLine.setVisibility(View.GONE);
            flowValueSwapUnitLl.setVisibility(View.GONE);
            stopFalseFlowLayout.setVisibility(View.GONE);
        }

        // A stored range of 0 or below is replaced by 10000, both in the field and in
        // deviceSettings.
        if (flowValue <= 0) {
            flowText.setText(output.outputString(10000, Output.ValueType.PULSE_SEQUENCE, true, false));
            flowUnit.setText(output.outputString(0, Output.ValueType.PULSE_SEQUENCE, false, true));
            deviceSettings.setFlowMeterRange(10000);
        } else {
            flowText.setText(output.outputString(flowValue, Output.ValueType.PULSE_SEQUENCE, true, false));
            // With the swap flag set, the shown number is scaled to the other unit: 3.785411784
            // times the stored value when unitSetting is 1, 0.2641720524 times otherwise. For
            // example, a stored 1000 is passed to outputString as 3785.411784.
            if (actUnit) {
                if (output.unitSetting == 1) {
                    flowText.setText(output.outputString(3.785411784 * flowValue.doubleValue(), Output.ValueType.PULSE_SEQUENCE, true, false));
                } else {
                    flowText.setText(output.outputString(0.2641720524 * flowValue.doubleValue(), Output.ValueType.PULSE_SEQUENCE, true, false));
                }
            }
        }

        flowText.invalidate();
        flowText.setOnFocusChangeListener(sequenceOnFocusChangeListener);
    }

    /**
     * Rebuilds the input 1 type spinner for the firmware version, then restores the type, the
     * rows, the range texts and the listeners from the stored flags. Types the firmware cannot
     * offer are forced false here, so they neither check the box nor choose a branch. Branches are
     * tried in the order level, pressure, speed, temperature, absolute pressure, absolute level,
     * none, and each sets analogInput1MsgType.
     */
    private void loadAnalogInput1(boolean pressureSensor1, double analogInput1Value, double analogInput1ValueMin, boolean overrideTDH1,
                                  boolean analogInput1mAErrorActive, boolean level1Sensor, double offsetValue1, boolean speedSensor1, boolean temperatureSensor1,
                                  boolean absolutePressureSensor1, boolean absoluteLevelSensor1) {
        ArrayList<String> spinnerItems = new ArrayList<>();
        spinnerItems.add(this.getString(R.string.profile_pressure_sensor));
        spinnerItems.add(this.getString(R.string.profile_level_sensor));
        // Items are added in a fixed order that AnalogInput1OnItemSelectedListener relies on: 0
        // pressure, 1 level, 2 speed from 1.44, 3 temperature from 1.61, 4 absolute level from
        // 1.78 when the device has that flag or can compensate.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
            spinnerItems.add(this.getString(R.string.profile_speed_sensor));
        } else
            speedSensor1 = false;
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.61) {
            spinnerItems.add(this.getString(R.string.temp_sensor));
        } else
            temperatureSensor1 = false;
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.78) {
            if (deviceSettings.isAbsoluteLevelSensor1Flag() || deviceSettings.isAtmosphericPossibleFlag()) {
                spinnerItems.add(this.getString(R.string.profile_absolute_level_sensor));
            } else {
                absolutePressureSensor1 = false;
                absoluteLevelSensor1 = false;
            }
        } else {
            absolutePressureSensor1 = false;
            absoluteLevelSensor1 = false;
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, spinnerItems);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.analogInput1Spinner.setAdapter(spinnerArrayAdapter);

        // The listener is attached before setChecked. When the box state changes during loading,
        // analogInput1OnCheckedChangeListener runs, writes the pressure sensor flag, and opens its
        // confirmation dialog if the box turns off.
        analogInput1Checkbox.setOnCheckedChangeListener(this.analogInput1OnCheckedChangeListener);
        this.analogInput1Checkbox.setChecked(pressureSensor1 || speedSensor1 || temperatureSensor1 || absoluteLevelSensor1 || absolutePressureSensor1);
        analogInput1mAErrorActiveCb.setChecked(analogInput1mAErrorActive);
        analogInput1mAErrorActiveCb.setOnCheckedChangeListener(analogInput1MaErrorActiveChangeListener);
        if (level1Sensor) {
            analogInput1Spinner.setSelection(1);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            if (this.checkIfMinMeasuringRangeMustBeShown()) {
                analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                profileMeasureRange1.setText(this.getString(R.string.profile_measure_range));
            }

            analogInput1OffsetLayoutLl.setVisibility(View.VISIBLE);
            analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
            analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);

            this.showAnalogInput1mAErrorActiveWithVersionCheck();

            analogInput1MsgType = 2;
        } else if (pressureSensor1) {
            analogInput1Spinner.setSelection(0);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);

            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            if (this.checkIfMinMeasuringRangeMustBeShown()) {
                analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                profileMeasureRange1.setText(this.getString(R.string.profile_measure_range));
            }

            analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
            analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
            analogInput1OffsetLayoutLl.setVisibility(View.GONE);
            analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
            overrideTdh1Checkbox.setVisibility(View.VISIBLE);

            this.showAnalogInput1mAErrorActiveWithVersionCheck();

            analogInput1MsgType = 0;
            if (overrideTDH1) {
                overrideTdh1Checkbox.setChecked(true);
                analogInput1MsgType = 1;
            } else {
                if (deviceSettings.isPressureTDHOverrideFlag2()) {
                    overrideTdh1Checkbox.setEnabled(false);
                    overrideTdh1Checkbox.setTextColor(Color.GRAY);
                }
            }
        } else if (speedSensor1) {
            analogInput1Spinner.setSelection(2);

            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);

            analogInput1LabelLine.setVisibility(View.GONE);
            analogInput1ValueLine.setVisibility(View.GONE);
            analogInput1LabelLineMin.setVisibility(View.GONE);
            analogInput1ValueLineMin.setVisibility(View.GONE);

            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
            analogInput1FactorLayoutLl.setVisibility(View.GONE);

            analogInput1OffsetLayoutLl.setVisibility(View.GONE);

            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);
            analogInput1mAErrorActiveLl.setVisibility(View.GONE);
            analogInput1mAErrorActiveCb.setVisibility(View.GONE);

            analogInput1MsgType = 4;
        } else if (temperatureSensor1) {
            analogInput1Spinner.setSelection(3);

            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);

            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            if (this.checkIfMinMeasuringRangeMustBeShown()) {
                analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                profileMeasureRange1.setText(this.getString(R.string.profile_measure_range));
            }

            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
            analogInput1FactorLayoutLl.setVisibility(View.GONE);

            analogInput1OffsetLayoutLl.setVisibility(View.GONE);

            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);

            this.showAnalogInput1mAErrorActiveWithVersionCheck();
            analogInput1MsgType = 5;
        } else if (absolutePressureSensor1) {
            analogInput1MsgType = 6;
        } else if (absoluteLevelSensor1) {
            analogInput1Spinner.setSelection(4);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            // For absolute level, the minimum rows are hidden and the label switches to the text
            // without a maximum, but only on firmware that has minimum ranges.
            if (this.checkIfMinMeasuringRangeMustBeShown()) {
                analogInput1LabelLineMin.setVisibility(View.GONE);
                analogInput1ValueLineMin.setVisibility(View.GONE);
                profileMeasureRange1.setText(this.getString(R.string.profile_measure_range_ohne_max));
            }

            analogInput1OffsetLayoutLl.setVisibility(View.VISIBLE);
            analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
            analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);

            this.showAnalogInput1mAErrorActiveWithVersionCheck();
            analogInput1MsgType = 7;
        } else {
            analogInput1Spinner.setSelection(0);
            analogInput1SpinnerTitle.setVisibility(View.GONE);
            analogInput1SpinnerLine.setVisibility(View.GONE);

            analogInput1LabelLine.setVisibility(View.GONE);
            analogInput1ValueLine.setVisibility(View.GONE);
            analogInput1LabelLineMin.setVisibility(View.GONE);
            analogInput1ValueLineMin.setVisibility(View.GONE);

            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
            analogInput1FactorLayoutLl.setVisibility(View.GONE);

            analogInput1OffsetLayoutLl.setVisibility(View.GONE);

            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);
            analogInput1mAErrorActiveLl.setVisibility(View.GONE);
            analogInput1mAErrorActiveCb.setVisibility(View.GONE);
            analogInput1MsgType = 3;
        }

        // The outer if has no braces, so the first else pairs with the inner level test and the
        // last else with the outer one. A range with both ends at 0 or below counts as unset and
        // shows defaults: 10.0 with minimum 0.0 for pressure, 25.0 for absolute level, and for
        // temperature the stored values converted as usual.
        if (!(analogInput1Value <= 0.0 && analogInput1ValueMin <= 0.0))
            if (!level1Sensor && !absoluteLevelSensor1) {
                if (temperatureSensor1) {
                    if (settings.getBoolean("settingsUseUsUnits", false)) {
                        // With US units the stored Celsius value is shown as Fahrenheit, times 1.8
                        // plus 32. For example, 40.0 is shown as 104.0.
                        analogInput1Text.setText(Constant.ONE_DECIMAL.format(analogInput1Value * 1.8 + 32));
                        if (this.checkIfMinMeasuringRangeMustBeShown()) {
                            analogInput1TextMin.setText(Constant.ONE_DECIMAL.format(analogInput1ValueMin * 1.8 + 32));
                        }
                    } else {
                        analogInput1Text.setText(Constant.ONE_DECIMAL.format(analogInput1Value));
                        if (this.checkIfMinMeasuringRangeMustBeShown()) {
                            analogInput1TextMin.setText(Constant.ONE_DECIMAL.format(analogInput1ValueMin));
                        }
                    }
                    analogInput1Unit.setText(this.output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true));
                    analogInput1UnitMin.setText(this.output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true));
                } else {
                    analogInput1Text.setText(this.output.outputString(analogInput1Value, Output.ValueType.PRESSURE_PRECISE, true, false));
                    analogInput1Unit.setText(this.output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    if (this.checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1TextMin.setText(this.output.outputString(analogInput1ValueMin, Output.ValueType.PRESSURE_PRECISE, true, false));
                        analogInput1UnitMin.setText(this.output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    }
                }
            } else {
                analogInput1Text.setText(this.output.outputString(analogInput1Value, Output.ValueType.WATER_LEVEL, true, false));
                analogInput1Unit.setText(this.output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                if (this.checkIfMinMeasuringRangeMustBeShown()) {
                    analogInput1TextMin.setText(this.output.outputString(analogInput1ValueMin, Output.ValueType.WATER_LEVEL, true, false));
                    analogInput1UnitMin.setText(this.output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                }
            }
        else {
            if (temperatureSensor1) {
                if (settings.getBoolean("settingsUseUsUnits", false)) {
                    analogInput1Text.setText(Constant.ONE_DECIMAL.format(analogInput1Value * 1.8 + 32));
                    if (this.checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1TextMin.setText(Constant.ONE_DECIMAL.format(analogInput1ValueMin * 1.8 + 32));
                    }
                } else {
                    analogInput1Text.setText(Constant.ONE_DECIMAL.format(analogInput1Value));
                    if (this.checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1TextMin.setText(Constant.ONE_DECIMAL.format(analogInput1ValueMin));
                    }
                }
            } else if (absoluteLevelSensor1) {
                analogInput1Text.setText(this.output.outputString(25.0, Output.ValueType.WATER_LEVEL, true, false));
            } else {
                analogInput1Text.setText(this.output.outputString(10.0, Output.ValueType.PRESSURE_PRECISE, true, false));
                if (this.checkIfMinMeasuringRangeMustBeShown()) {
                    analogInput1TextMin.setText(this.output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, true, false));
                }
            }
        }
        // The offset field and its unit are set for every type, even while the offset row is
        // hidden, so switching to a level type shows the stored offset at once.
        analogInput1OffsetValueEt.setText(this.output.outputString(offsetValue1, Output.ValueType.WATER_LEVEL, true, false));
        analogInput1OffsetValueEt.invalidate();
        analogInput1OffsetValueEt.setOnFocusChangeListener(this.wlmOffsetOnFocusChangeListener1);
        analogInput1OffsetUnitTv.setText(this.output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        analogInput1Text.invalidate();
        analogInput1Text.setOnFocusChangeListener(this.analogInput1OnFocusChangeListener);
        if (this.checkIfMinMeasuringRangeMustBeShown()) {
            analogInput1TextMin.setOnFocusChangeListener(analogInput1OnFocusChangeListenerMin);
            analogInput1TextMin.invalidate();
        }
        analogInput1Spinner.setOnItemSelectedListener(new AnalogInput1OnItemSelectedListener());
        overrideTdh1Checkbox.setOnCheckedChangeListener(this.overrideTDHOnCheckedChangeListener1);

        // Compensation is offered only when the device reports it as possible. A disabled box
        // still shows the stored flag.
        if (deviceSettings.isAtmosphericPossibleFlag()) {
            analogInput1CompensationCheckbox.setEnabled(true);
            analogInput1CompensationCheckbox.setTextColor(Color.BLACK);
        } else {
            analogInput1CompensationCheckbox.setEnabled(false);
            analogInput1CompensationCheckbox.setTextColor(Color.GRAY);
        }
        analogInput1CompensationCheckbox.setChecked(deviceSettings.isAtmosphericInput1Flag());
        analogInput1CompensationCheckbox.setOnCheckedChangeListener(this.compensation1OnCheckedChangeListener);

        analogInput1FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput1Factor());
        analogInput1FactorValueEt.invalidate();
        analogInput1FactorValueEt.setOnFocusChangeListener(this.analogInput1FactorOnFocusChangeListener);

        // Firmware below 1.44 hides the factor rows again, whichever branch above showed them.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 1.44) {
            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
            analogInput1FactorLayoutLl.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the density factor explanation in a cancelable dialog whose OK only closes it.
     */
    public void onAnalogInputFactorHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_wlm_factor)
                .setMessage(R.string.profile_density_factor_explanation)
                .setCancelable(true)
                .setPositiveButton(R.string.button_ok, (dialog, id) -> {
                });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void onAnalogInputHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The help text follows analogInput1MsgType. Code 3 and any unlisted code share the
        // help_wlm_msg4 text under the first pressure title.
        switch (analogInput1MsgType) {
            case 0:
                builder.setTitle(R.string.help_wlm_title1)
                        .setMessage(R.string.help_wlm_msg1);
                break;
            case 1:
                builder.setTitle(R.string.help_wlm_title2)
                        .setMessage(R.string.help_wlm_msg2);
                break;
            case 2:
                builder.setTitle(R.string.help_wlm_title3)
                        .setMessage(R.string.help_wlm_msg3);
                break;
            case 4:
                builder.setTitle(R.string.profile_speed_sensor)
                        .setMessage(R.string.profile_speed_sensor_hint4);
                break;
            case 5:
                builder.setTitle(this.getString(R.string.temp_sensor))
                        .setMessage(R.string.temp_sensor_explanation);
                break;
            case 6:
                builder.setTitle(this.getString(R.string.profile_absolute_pressure_sensor))
                        .setMessage(R.string.profile_absolute_pressure_sensor_explanation);
                break;
            case 7:
                builder.setTitle(this.getString(R.string.profile_absolute_level_sensor))
                        .setMessage(R.string.profile_absolute_level_sensor_explanation);
                break;
            case 3:
            default:
                builder.setTitle(R.string.help_wlm_title1)
                        .setMessage(R.string.help_wlm_msg4);
                break;
        }
        builder.setCancelable(true)
                .setPositiveButton(R.string.button_ok, (dialog, id) -> {
                });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

	/**
	 * Input 2 counterpart of loadAnalogInput1, with the same firmware rules, branch order and
	 * unset-range defaults. It sets analogInput2MsgType instead of analogInput1MsgType and uses
	 * the input 2 views and listeners.
	 */
	private void loadAnalogInput2(boolean analog2Active, double analogInput2MeasuringRange, double analogInput2MeasuringRangeMin, boolean analogInput2OverrideTDH,
			boolean analogInput2MAErrorActive, boolean analog2WlmActive, double analogInput2Offset, boolean analog2SpeedActive, boolean analog2TemperatureActive,
			boolean analog2AbsolutePressureActive, boolean analog2AbsoluteLevelActive) {
		ArrayList<String> wlmValuesList = new ArrayList<String>();
		wlmValuesList.add(getString(R.string.profile_pressure_sensor));
		wlmValuesList.add(getString(R.string.profile_level_sensor));
		if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
			wlmValuesList.add(getString(R.string.profile_speed_sensor));
		} else {
			analog2SpeedActive = false;
		}
		if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.61) {
			wlmValuesList.add(getString(R.string.temp_sensor));
		} else {
			analog2TemperatureActive = false;
		}
		// The firmware and device tests for absolute level are combined into one condition here.
		// Failing either clears both absolute flags locally, as in loadAnalogInput1.
		if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.78 && (deviceSettings.isAbsoluteLevelSensor2Flag() || deviceSettings.isAtmosphericPossibleFlag())) {
			wlmValuesList.add(getString(R.string.profile_absolute_level_sensor));
		} else {
			analog2AbsolutePressureActive = false;
			analog2AbsoluteLevelActive = false;
		}
		ArrayAdapter<String> wlmAnalogInput2Adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, wlmValuesList);
		wlmAnalogInput2Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		analogInput2Spinner.setAdapter(wlmAnalogInput2Adapter);

		analogInput2Checkbox.setOnCheckedChangeListener(analogInput2OnCheckedChangeListener);
		analogInput2Checkbox.setChecked(analog2Active || analog2SpeedActive || analog2TemperatureActive || analog2AbsoluteLevelActive);
		analogInput2mAErrorActiveCb.setChecked(analogInput2MAErrorActive);
		analogInput2mAErrorActiveCb.setOnCheckedChangeListener(analogInput2MaErrorActiveChangeListener);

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
		// Here the unset case comes first. Both range ends at 0 or below show the defaults, and
		// any set value is shown in the unit of the active type.
		if((analogInput2MeasuringRange <= 0) && (analogInput2MeasuringRangeMin <= 0)) {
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
		analogInput2CompensationCheckbox.setChecked(deviceSettings.isAtmosphericInput2Flag());

		analogInput2CompensationCheckbox.setOnCheckedChangeListener(compensation2OnCheckedChangeListener);

		analogInput2FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput2Factor());
		analogInput2FactorValueEt.invalidate();
		analogInput2FactorValueEt.setOnFocusChangeListener(analogInput2FactorOnFocusChangeListener);
		if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 1.44) {
			analogInput2FactorLabelLl.setVisibility(View.GONE);
			analogInput2FactorLl.setVisibility(View.GONE);
		}
	}

	/**
	 * mA error settings exist from firmware 1.8 on. The version string is compared as a double, so
	 * "1.78" hides them and "1.80" shows them.
	 */
	private boolean isAnalogInputMaErrorActiveVersion() {
		return Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.8;
	}

	/**
	 * Used by the load methods and spinner cases, so each path that shows input 1's mA error row
	 * hides it again on firmware below 1.8.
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
	 * Help for input 2, chosen by analogInput2MsgType with the same codes and texts as
	 * onAnalogInputHelpClick.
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
		builder.setPositiveButton(R.string.button_ok, (arg0, arg1) -> {});
		AlertDialog alert = builder.create();
		DialogHelper.showDialogWithCheck(this, alert);
	}

	/**
	 * Seven interval choices. Stored values 1 to 7 select positions 0 to 6, and any other value
	 * falls back to position 3, which IntervalOnItemSelectedListener stores as 4 when its
	 * selection callback runs.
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

    /**
     * Sets the sync box, warns about a pump clock that is off, and starts the clock display. The
     * warning is skipped in leasing modes 1 and 2. Otherwise it appears when the time is flagged
     * corrupt or the difference is more than 900 seconds either way, for example 901 or -901.
     */
    private void loadTimeSync(Integer deltaTimeSec, boolean sync) {
        timeCheck.setOnCheckedChangeListener(timeOnCheckedChangeListener);
        timeCheck.setChecked(sync);

        boolean leasingMode = false;
        boolean timeCorrupt = extras.getBoolean("time_corrupt");

        final int leasingModeValue = this.deviceSettings.getLeasingModeValue();
        if(leasingModeValue == 1 || leasingModeValue == 2){
            leasingMode = true;
        }

        // if leasing mode not enabled, then check time diff
        if(!leasingMode){
            // Reads the same extras key as the deltaTimeSec argument, so both hold the same
            // difference.
            int deltaTime = extras.getInt("timeDifference");
            if(timeCorrupt || (deltaTime > 900) || (deltaTime < -900)){
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(R.string.profile_time_corrupt_title);
                builder2.setMessage(R.string.profile_time_corrupt_msg);
                builder2.setCancelable(false);
                builder2.setPositiveButton(R.string.button_ok, (dialog1, which) -> {

                });
                DialogHelper.showDialogWithCheck(this, builder2.create());

            }
        }


        // Start clock
        clockHandler.removeCallbacksAndMessages(null);
        // The removal just above matters because loadControls runs again after going offline.
        // Without it, each call would add one more ticking runnable.
        final Handler handler = clockHandler;

        final Runnable clockRunnable = new Runnable() {
            @Override
            public void run() {
                clockText.setText(cal.getTime().toLocaleString());
                cal.add(Calendar.SECOND, 1);
                // Each run posts itself again, so the clock keeps ticking until the handler's
                // callbacks are cleared.
                handler.postDelayed(this, 1000);
            }
        };
        cal.setTimeInMillis(new Date().getTime());
        // The clock starts at the phone time plus the pump's offset plus 6 seconds, and the first
        // tick comes one second later. An offset of -30 shows a time 24 seconds behind the phone.
        cal.add(Calendar.SECOND, deltaTimeSec + 6);

        handler.postDelayed(clockRunnable, 1000);
    }

    /**
     * Non-cancelable warning whose only button leaves through cancelSystem and discards the edits.
     */
    private void showSavingWarning() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.profile_alert_message1);
        builder.setMessage(getString(R.string.profile_alert_message2));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            cancelSystem();
        });

        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * Non-cancelable notice for settings marked corrupt; OK only closes it.
     */
    private void showSavingSettingsHint() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.profile_alert_message1);
        builder.setMessage(R.string.profile_hint_message1);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

        });

        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    private void loadInfo(String firmware, String serial, String firmwareMppt) {
        firmwareText.setText(firmware);
        serialText.setText(serial);
        firmwareMpptText.setText(firmwareMppt);
    }

    /**
     * Leasing values 1 and 2 count as on. In that case the box is checked, and time sync and
     * factory reset are disabled. The listener is attached after setChecked, so loading does not
     * leave for the leasing screen, and the box is usable only while online.
     */
    private void loadLeasingModeEnabled(boolean showLeasingMode, int leasingModeValue){

        if(showLeasingMode){
            this.leasingModeLayout.setVisibility(View.VISIBLE);
        }else{
            this.leasingModeLayout.setVisibility(View.GONE);
        }

        boolean leasingModeOn = leasingModeValue == 1 || leasingModeValue == 2 ;
        if(leasingModeOn){
            this.leasingModeCheckbox.setChecked(true);
            this.timeCheck.setEnabled(false);
            this.resetButton.setEnabled(false);
            this.resetButtonLl.setEnabled(false); //PS2 disable reset on screen
            this.resetButton.setTextColor(Color.GRAY);
        }else{
            this.leasingModeCheckbox.setChecked(false);
            this.timeCheck.setEnabled(true);
            this.resetButton.setEnabled(true);
            this.resetButtonLl.setEnabled(true); //PS2 enable reset on screen
            this.resetButton.setTextColor(Color.BLACK);
        }

        leasingModeCheckbox.setOnCheckedChangeListener(leasingModeOnCheckedChangeListener);
        this.leasingModeCheckbox.setEnabled(extras.getBoolean("onlineStatus"));
    }

    /**
     * Unregisters both receivers before the leasing screen opens. An IllegalArgumentException from
     * a receiver that is already unregistered is logged. leasingCodeDashboard is set false in the
     * extras passed on.
     */
    private void startAssetProtectionMode(){
        // PS2 APM, extras needs to be sent over
        try {
            if (this.connectStateReceiver != null) this.unregisterReceiver(this.connectStateReceiver);
            if (this.actualDataReceiver != null) this.unregisterReceiver(this.actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        extras.putBoolean("leasingCodeDashboard", false);
        Intent PS2apm = new Intent(this, LeasingModeConfig.class);
        PS2apm.putExtras(extras);
        // The request code is the LEASING_MODE ordinal, and onActivityResult maps it back through
        // Global.connectionCode.values().
        startActivityForResult(PS2apm, Global.connectionCode.LEASING_MODE.ordinal());

    }

    //**********************************************************************************************
    // Handle response on Intent request
    //**********************************************************************************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes are Global.connectionCode ordinals and are mapped back by index.
        switch (Global.connectionCode.values()[requestCode]) {
            case LEASING_MODE:
                // Finish current activity and start setting activity again
                PumpInstallationSettingsPS2.this.finish();
                // The restarted screen gets the current extras, with onlineStatus and
                // synchronizeTime as last written here.
                final Intent PS2apm = new Intent(PumpInstallationSettingsPS2.this, PumpInstallationSettingsPS2.class);

                PS2apm.putExtras(extras);
                PumpInstallationSettingsPS2.this.startActivity(PS2apm);
                break;
            case BARCODE_RESULT:
                try {
                    // A scan result replaces the serial field and takes focus there, so
                    // sunSensorSerialNoOnFocusChangeListener validates and stores it once focus
                    // moves on.
                    String s = Objects.requireNonNull(data.getExtras()).getString("barcode_result");
                    sunSensorSerialNo.setText(s);
                    sunSensorSerialNo.requestFocus();
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
                break;
            case UNKNOWN_SOURCE_APP_INSTALLER_ACTIVATED:
                // After returning from the unknown-sources settings, the update dialog opens only
                // if such installs are now allowed. Otherwise the request dialog is shown again.
                if (!BaseUtils.isInstallUnknownSourceEnabled(this)) {
                    BaseUtils.requireUnknownInstaller(this.builderUpdate, this);
                } else AppUpdate.getInstance().showUpdateDialog(this);

                break;
        }
    }

    /**************************************************************************************************************
     *************************************** Event Handling ********************************************************
     *************************************************************************************************************/

    private void saveSettings() {
        // Checks the order of the range ends before saving, but only on firmware that has minimum
        // ranges. Input 1 is checked before input 2. An inverted range, such as minimum 5.0 with
        // maximum 2.0, shows a warning and nothing is saved. Equal ends pass.
        if (!checkIfMinMeasuringRangeMustBeShown()) {
            // continue - no min/max range check
            startSavingData();
        }
        else {
            if (deviceSettings.getDMAnalogInput1RangeMin() > deviceSettings.getDMAnalogInput1Range()) {
                showWarningDialogIfMinRangeGreaterThanMaxRange(true); // true -> showDialog for Analog Input 1
            }
            else if (deviceSettings.getDMAnalogInput2RangeMin() > deviceSettings.getDMAnalogInput2Range()) {
                showWarningDialogIfMinRangeGreaterThanMaxRange(false); // false -> showDialog for Analog Input 2
            }
            else {
                startSavingData();
            }
        }
    }

    /**
     * Finalizes deviceSettings and returns it in the result. It adjusts the speed limit, clears
     * the switch-off reset trigger, sets the app version counter to 1, unregisters both receivers,
     * converts a swapped flow value, and finishes with CHANGE_SETTINGS.
     */
    private void startSavingData() {
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        boolean sl = deviceSettings.isSpeedLimitFlag();
        boolean po = deviceSettings.isPumpOffFlag();
        // Unless the speed limit is on and pump-off is off, the limit is reset to the pump's
        // maximum speed. With the limit on, only device class 4 clamps it. For example, a limit of
        // 3500 against a maximum of 3000 becomes 3000 for class 4 and stays 3500 for other
        // classes.
        if (sl && !po) {
            if (deviceSettings.getDeviceClass() == 4) {
                if (deviceSettings.getSpeedLimitValue() > pumpDatabase.getMaxSpeed()) {
                    deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
                }
            }
        } else {
            deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
        }
        deviceSettings.setCurrentSwitchOffResetTrigger(false);
        // A counter of 1.0 does not pass the above-1 test in setOnlineStatus.
        deviceSettings.setInternalAppVersionCounter(1.0);
        try {
            if (this.connectStateReceiver != null) this.unregisterReceiver(this.connectStateReceiver);
            if (this.actualDataReceiver != null) this.unregisterReceiver(this.actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        // A field that still has focus is cleared so its validation stores the value before the
        // flow conversion below reads deviceSettings.
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
        }

        Intent changeProfile = new Intent();
        // With the swap flag, the flow value is scaled and rounded half up. unitSetting 1
        // multiplies by 0.2641720524, otherwise by 3.785411784. For example, 3785 becomes
        // (int)(3785 * 0.2641720524 + 0.5) = 1000.
        if (deviceSettings.isFlowMeterSwapUnitFlag()) {
            if (output.unitSetting == 1) {
                //Change from litres to gallons
                deviceSettings.setFlowMeterRange((int) (deviceSettings.getFlowMeterRange() * 0.2641720524 + 0.5));
            } else {
                //Change from gallons to litres
                deviceSettings.setFlowMeterRange((int) (deviceSettings.getFlowMeterRange() * 3.785411784 + 0.5));
            }
        }
        changeProfile.putExtras(extras);
        // The result code is the CHANGE_SETTINGS ordinal, and the result carries the extras,
        // including onlineStatus and synchronizeTime.
        this.setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), changeProfile);
        finish();    // Finish activity
    }

    private void cancelSystem() {
        // Builds a DeviceSettings from the bundle copied in onCreate. The new object is not kept
        // here, so any restoring happens inside that constructor. No result is set before
        // finishing.
        new DeviceSettings(originalDeviceSettings);
        // Unregister receivers
        try {
            if (this.connectStateReceiver != null) this.unregisterReceiver(this.connectStateReceiver);
            if (this.actualDataReceiver != null) this.unregisterReceiver(this.actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        finish();
    }

    /**
     * Any nonzero demo value gets only an information dialog. A real pump gets a non-cancelable
     * confirmation whose OK starts resetDataModule.
     */
    private void askForReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_Factory_reset_1);

        // Display warning if user is using demo pump
        if (extras.getInt("pump_is_demo_pump", 0) != 0) {
            builder.setMessage(R.string.profile_Factory_reset_3);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

            });
        } else {
            builder.setMessage(R.string.profile_Factory_reset_2);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                resetDataModule();
            });
            builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {

            });
        }
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * Unregisters both receivers, returns the RESET_DATAMODULE ordinal as the result with the
     * extras, and finishes, so the launching screen carries out the reset.
     */
    private void resetDataModule() {

        if (this.connectStateReceiver != null) this.unregisterReceiver(this.connectStateReceiver);
        if (this.actualDataReceiver != null) this.unregisterReceiver(this.actualDataReceiver);
        Intent changeProfile = new Intent();
        changeProfile.putExtras(extras);
        this.setResult(Global.connectionCode.RESET_DATAMODULE.ordinal(), changeProfile);
        finish();
    }

    /**
     * The help handlers from here on share one pattern: a cancelable dialog with a title, a
     * message and an OK button that only closes it.
     */
    public void onSunSwitchHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_sunswitch));
        builder.setMessage(getString(R.string.profile_sunswitchhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * The serial number hint uses the sun switch title as well.
     */
    public void onSunSensorSNHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_sunswitch));
        builder.setMessage(getString(R.string.profile_sunsensor_serial_no_hint));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void onMaErrorActiveHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_ma_error_active));
        builder.setMessage(getString(R.string.profile_ma_error_active_hint));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void onBatModeHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_batterymode));
        builder.setMessage(getString(R.string.profile_batterymodehelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void onBatModeHighRunHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_batt_high_run));
        builder.setMessage(getString(R.string.profile_hint_message2));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void onTankFullDelayHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_tankfulldelay));
        builder.setMessage(getString(R.string.profile_tankfulldelayhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void onStopFalseFlowHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_stop_false_flow));
        builder.setMessage(getString(R.string.profile_hint_message3));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void onLeasingModeHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.leasing_apm_info_title));
        builder.setMessage(getString(R.string.installation_settings_apm_info_message));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void onSyncTimeHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_sync_clock));
        builder.setMessage(getString(R.string.profile_sync_clockhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    //**********************************************************************************************
    // Handle "Back" hardware button
    //**********************************************************************************************
    @Override
    public void onBackPressed() {
        // Back follows the same rule as Cancel. A NullPointerException, such as extras being null
        // after onCreate returned early, is logged instead of closing the app.
        try {
            if (this.mustSave && this.extras.getBoolean("onlineStatus")) {
                saveSettings();
            } else {
                cancelSystem();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the clock so the handler no longer posts to a finished activity. Each receiver is
        // unregistered in its own try block, so one that is already gone does not stop the other.
        clockHandler.removeCallbacksAndMessages(null);
        // The receivers may already be unregistered by save, cancel, reset or asset protection.
        try {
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

    /**
     * Scanning starts only after the camera permission check reports access.
     */
    public void onScanClick(View view) {
        checkCameraPermission();
    }

    /**
     * The scanner's answer comes back through onActivityResult as BARCODE_RESULT, with the text
     * under barcode_result.
     */
    private void startScan() {
        Intent it = new Intent(PumpInstallationSettingsPS2.this, CaptureActivity.class);
        startActivityForResult(it, Global.connectionCode.BARCODE_RESULT.ordinal());
    }

    // PERMISSIONS
    //**********************************************************************************************
    // Check camera permission
    //**********************************************************************************************
    private void checkCameraPermission() {
        // Each permission state maps to its own PermissionHelper dialog. Only the granted state
        // starts scanning right away.
        PermissionHelper.checkPermission(this, Manifest.permission.CAMERA, "", new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                startScan();
            }

            @Override
            public void onNeedPermission() {
                PermissionHelper.showDialogRequestPermission(PumpInstallationSettingsPS2.this, Manifest.permission.CAMERA, "");
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                PermissionHelper.showDialogRequestPermissionAgain(PumpInstallationSettingsPS2.this, Manifest.permission.CAMERA, "");
            }

            @Override
            public void onPermissionDisabled() {
                PermissionHelper.showDialogPermissionDenied(PumpInstallationSettingsPS2.this, Manifest.permission.CAMERA, "");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // For request code 3, scanning starts when the first result is granted. An empty
            // result array, as when the request was cancelled, does nothing.
            case 3: {
                Log.d(TAG, "onRequestPermissionsResult: " + Arrays.toString(permissions));
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: REQUEST_CODE_CAMERA granted");
                    startScan();
                }
            }
            break;
        }
    }

    /**
     * check data module software version
     * @return : true if version > 1.7, otherwise false
     */
    private boolean checkIfMinMeasuringRangeMustBeShown() {
        // The version string is compared as a double. "1.8" gives 1.8 and shows the minimum rows,
        // while "1.70" gives 1.7 and hides them.
        String irradiationVersion = deviceSettings.getDMSoftwareVersion();

        if (Double.parseDouble(irradiationVersion) > 1.7)
            return true;
        else
            return false;
    }

    /**
     * The titles and message are fixed English strings, not resources. The dialog only closes,
     * leaving the user on the screen to change the range.
     */
    private void showWarningDialogIfMinRangeGreaterThanMaxRange(boolean input1){
        AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
        if (input1){
            builder.setTitle("Analog Input 1: Measuring range min/max Error");
        }
        else {
            builder.setTitle("Analog Input 2: Measuring range min/max Error");
        }
        builder.setMessage("Please check the measuring range min/max. Measuring range max must be greater than the min.");

        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            //do nothing
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * Applies a new pump choice. It recomputes the head row with the usual order of checks, then,
     * after the first callback, finds the pump number for the selected controller and unit, stores
     * it, reloads the profile and recalculates the head with loadLift(0).
     */
    public class PumpOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String pumpName = pumpSpinner.getSelectedItem().toString();

            if ((pumpName.substring(0, pumpName.indexOf("-")).equals("HR"))
                    || (pumpName.substring(0, pumpName.indexOf("-")).equals("AHR"))
                    || (pumpName.substring(0, pumpName.indexOf("-")).equals("AHRE"))
                    || (pumpName.substring(0, pumpName.indexOf("-")).equals("HRE"))
                    || (pumpName.substring(0, pumpName.indexOf("-")).equals("SHRE"))
                    || (pumpName.substring(0, pumpName.indexOf("-")).equals("BOOST"))) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            else {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
                // For types that show the head field, focus moves there so the new pump's limits
                // are checked when focus leaves it.
                tdhText.requestFocus();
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

            if(pumpActive) {
                // pumpNo stays 1 when no database row matches both the selected controller and the
                // pump unit.
                int pumpNo = 1;
                String[] controllerStringArray = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
                String[] pumpUnitStringArray = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
                String[] pumpNumberStringArray = PumpDatabases.getPumpNumbers().toArray(new String[PumpDatabases.getPumpNumbers().size()]);

                for(int i=0; i<pumpNumberStringArray.length; i++){
                    if(controllerSpinner.getSelectedItem().toString().equals(controllerStringArray[i])
                            && pumpName.equals(pumpUnitStringArray[i])){
                        pumpNo = Integer.parseInt(pumpNumberStringArray[i]);
                        break;
                    }
                }

                deviceSettings.setPumpNo(pumpNo);
                pumpDatabase = PumpDatabases.getProfile(pumpNo);
                // loadLift(0) takes the head from the current text and clamps it to the new pump's
                // limits. For example, 12 against a new minimum of 20 becomes 20.
                loadLift(0); //set the Lift value for the selected pump
            }
            else{
                pumpActive = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public class IntervalOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position plus one is stored. A position outside 0 to 6 stores nothing.
            switch(position) {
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

    public class ControllerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Brings the sun switch rows back in line with the box. After the first callback, it
            // rebuilds the pump list for the new controller with systemCall true, so a pump
            // missing from the new list shows no warning.
            if (sunswitchCheckbox.isChecked()) {
                irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
                actIrr1ValueLl.setVisibility(View.VISIBLE);
                irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
                irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
            } else {
                irrLimitLabelLine1Ll.setVisibility(View.GONE);
                actIrr1ValueLl.setVisibility(View.GONE);
                irrLimitLabelLine2Ll.setVisibility(View.GONE);
                irrLimitValueLine1Ll.setVisibility(View.GONE);
            }

            if(controllerActive) {
                loadPumps(deviceSettings.getPumpNo(), true);
            }
            else{
                controllerActive = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public class AnalogInput2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // After the type handler runs, the head row is recomputed, because a type change can
            // clear the input 2 TDH override.
            switch (position) {

                case 0: // AnalogInput2_Pressure
                    handleAnalogInput2Pressure();
                    break;
                case 1: // AnalogInput2_WaterLevel
                    handleAnalogInput2WaterLevel();
                    break;
                case 2: // AnalogInput2_SpeedPoti
                    handleAnalogInput2SpeedPoti();
                    break;
                case 3: // AnalogInput2_Temperature
                    handleAnalogInput2Temperature();
                    break;
                case 4: // AnalogInput2_AbsoluteLevel
                    handleAnalogInput2AbsoluteLevel();
                    break;
                case 5: // AnalogInput2_AbsolutePressure
                    handleAnalogInput2AbsolutePressure();
                    break;
                default: // AnalogInput2_None
                    handleAnalogInput2None();
                    break;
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

        /**
         * Clears every input 2 type flag, the TDH override and the mA error flag, and puts
         * pressure units on both labels.
         */
        private void handleAnalogInput2None() {
            analogInput2mAErrorActiveLl.setVisibility(View.GONE);
            analogInput2mAErrorActiveCb.setVisibility(View.GONE);
            deviceSettings.setAnalog2MaErrorActiveFlag(false);
            deviceSettings.setTempSensor2Flag(false);
            deviceSettings.setSpeedPoti2Flag(false);
            deviceSettings.setAbsoluteLevelSensor2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(false);
            analogInput2OffsetLayout.setVisibility(View.GONE);
            deviceSettings.setPressureSensor2Flag(false);
            deviceSettings.setPressureTDHOverrideFlag2(false);
            deviceSettings.setPressureWLMFlag2(false);

            analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            analogInput2UnitMin.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            analogInput2MsgType = 3;
        }

        /**
         * Switching to level from another type shows a hint and drops pressure control tied to
         * input 2. Above firmware 1.38 that is the control 2 flag and any CONSTANT_PRESSURE_EVO_1
         * mode, whatever its source. At 1.38 and below it is the shared control 1 slot and the
         * constant or constant stop pressure modes.
         */
        private void handleAnalogInput2WaterLevel() {
            showAnalogInput2mAErrorActiveWithVersionCheck();
            deviceSettings.setTempSensor2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(false);
            deviceSettings.setAbsoluteLevelSensor2Flag(false);
            deviceSettings.setSpeedPoti2Flag(false);
            if (!deviceSettings.isPressureWLMFlag2()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                adb.setTitle(getString(R.string.profile_analog_input_config_title));
                adb.setMessage(getString(R.string.profile_hint_message4));
                adb.setCancelable(true);
                adb.setPositiveButton(R.string.button_ok, (dialog, which) -> {});
                AlertDialog alert = adb.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alert);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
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

            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);
            if (checkIfMinMeasuringRangeMustBeShown()) {
                analogInput2LabelLineMin.setVisibility(View.VISIBLE);
                analogInput2ValueLineMin.setVisibility(View.VISIBLE);
            }

            analogInput2OffsetLayout.setVisibility(View.VISIBLE);
            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                analogInput2FactorLl.setVisibility(View.VISIBLE);
            }

            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);
            // Level on input 2 has no TDH override, so the input 1 override box is enabled again
            // if input 2's override had disabled it.
            if (!overrideTdh1Checkbox.isEnabled()) {
                overrideTdh1Checkbox.setEnabled(true);
                overrideTdh1Checkbox.setTextColor(Color.BLACK);
            }

            deviceSettings.setPressureSensor2Flag(false);
            deviceSettings.setPressureTDHOverrideFlag2(false);
            deviceSettings.setPressureWLMFlag2(true);

            analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
            analogInput2UnitMin.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
            analogInput2MsgType = 2;
            analogInput2Text.requestFocus();
        }

        /**
         * Only one input can be the speed potentiometer. If input 1 already is, a dialog explains
         * it, its OK resets this spinner to pressure, and the return leaves every flag unchanged.
         * Otherwise a hint appears on first selection, and speed limit, minimum speed check,
         * pump-off and UART activation are switched off before the speed flag is set.
         */
        private void handleAnalogInput2SpeedPoti() {
            analogInput2mAErrorActiveLl.setVisibility(View.GONE);
            analogInput2mAErrorActiveCb.setVisibility(View.GONE);
            deviceSettings.setAnalog2MaErrorActiveFlag(false);
            if (deviceSettings.isSpeedPoti1Flag()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                adb.setTitle(getString(R.string.profile_analog_input_config_title));
                adb.setMessage(getString(R.string.profile_speed_sensor_hint1));
                adb.setCancelable(false);
                adb.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    analogInput2Spinner.setSelection(0);
                });
                AlertDialog alert = adb.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alert);
                return;
            }

            if (!deviceSettings.isSpeedPoti2Flag()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                adb.setTitle(getString(R.string.profile_analog_input_config_title));
                adb.setMessage(getString(R.string.profile_speed_sensor_hint2));
                adb.setCancelable(false);
                adb.setPositiveButton(R.string.button_ok, (dialog, which) -> {});
                AlertDialog alert = adb.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alert);
            }

            deviceSettings.setSpeedLimitFlag(false);
            deviceSettings.setMinSpeedCheckFlag(false);
            deviceSettings.setPumpOffFlag(false);
            deviceSettings.setActivateUartFlag(false);
            // Pressure control and the EVO constant pressure mode are dropped only when input 2
            // was a pressure sensor.
            if (deviceSettings.isPressureSensor2Flag()) {
                deviceSettings.setPressureInputControl2Flag(false);
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                }
            }

            deviceSettings.setTempSensor2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(false);
            deviceSettings.setAbsoluteLevelSensor2Flag(false);
            deviceSettings.setSpeedPoti2Flag(true);
            deviceSettings.setPressureSensor2Flag(false);
            deviceSettings.setPressureTDHOverrideFlag2(false);
            deviceSettings.setPressureWLMFlag2(false);

            analogInput2LabelLine.setVisibility(View.GONE);
            analogInput2ValueLine.setVisibility(View.GONE);

            analogInput2LabelLineMin.setVisibility(View.GONE);
            analogInput2ValueLineMin.setVisibility(View.GONE);

            analogInput2FactorLabelLl.setVisibility(View.GONE);
            analogInput2FactorLl.setVisibility(View.GONE);

            analogInput2OffsetLayout.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);
            analogInput2MsgType = 4;
        }

        /**
         * Switching to temperature drops pressure control and the EVO constant pressure mode only
         * when input 2 was a pressure sensor, then sets the temperature flag and temperature
         * units.
         */
        private void handleAnalogInput2Temperature() {
            showAnalogInput2mAErrorActiveWithVersionCheck();
            if (deviceSettings.isPressureSensor2Flag()) {
                deviceSettings.setPressureInputControl2Flag(false);
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                }
            }


            deviceSettings.setTempSensor2Flag(true);
            deviceSettings.setSpeedPoti2Flag(false);
            deviceSettings.setPressureSensor2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(false);
            deviceSettings.setAbsoluteLevelSensor2Flag(false);
            deviceSettings.setPressureTDHOverrideFlag2(false);
            deviceSettings.setPressureWLMFlag2(false);

            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);

            if (checkIfMinMeasuringRangeMustBeShown()) {
                analogInput2LabelLineMin.setVisibility(View.VISIBLE);
                analogInput2ValueLineMin.setVisibility(View.VISIBLE);
            }

            analogInput2UnitMin.setText(output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true));
            analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true));


            analogInput2FactorLabelLl.setVisibility(View.GONE);
            analogInput2FactorLl.setVisibility(View.GONE);

            analogInput2OffsetLayout.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);

            analogInput2MsgType = 5;
        }

        /**
         * Sets absolute pressure on input 2. The minimum rows are hidden, and the label switches
         * to the text without a maximum on firmware with minimum ranges.
         */
        private void handleAnalogInput2AbsolutePressure() {
            showAnalogInput2mAErrorActiveWithVersionCheck();
            deviceSettings.setTempSensor2Flag(false);
            deviceSettings.setSpeedPoti2Flag(false);

            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);
            if (checkIfMinMeasuringRangeMustBeShown()) {
                analogInput2LabelLineMin.setVisibility(View.GONE);
                analogInput2ValueLineMin.setVisibility(View.GONE);
                profileMeasureRange2.setText(getString(R.string.profile_measure_range_ohne_max));
            }

            // For absolute types on input 2, the factor rows appear from firmware 1.78, whereas
            // pressure and level show them from 1.44.
            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.78) {
                analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                analogInput2FactorLl.setVisibility(View.VISIBLE);
            }

            analogInput2OffsetLayout.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);

            deviceSettings.setPressureSensor2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(true);
            deviceSettings.setAbsoluteLevelSensor2Flag(false);
            deviceSettings.setPressureWLMFlag2(false);

            analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            analogInput2UnitMin.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            analogInput2Text.requestFocus();
            analogInput2MsgType = 6;
        }

        /**
         * The first switch to absolute level offers to set up level control on input 2 with
         * default switch points: 0.5 and 0.8, or 1.640 and 2.620 when unitSetting is 1, each
         * passed through convertValue. The type flag is set right away, whatever the dialog
         * answer.
         */
        private void handleAnalogInput2AbsoluteLevel() {
            showAnalogInput2mAErrorActiveWithVersionCheck();

            deviceSettings.setTempSensor2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(false);
            deviceSettings.setSpeedPoti2Flag(false);

            if (!deviceSettings.isAbsoluteLevelSensor2Flag()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                adb.setTitle(getString(R.string.profile_analog_input_config_title));
                adb.setMessage(getString(R.string.profile_hint_message5));
                adb.setCancelable(true);
                adb.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    deviceSettings.setPressureInputControl2Flag(true);
                    boolean isUnitFeet = output.unitSetting == 1;
                    if (isUnitFeet) {
                        deviceSettings.setPressureInputControl2Value1(output.convertValue(1.640, Output.ValueType.WATER_LEVEL, true));
                        deviceSettings.setPressureInputControl2Value2(output.convertValue(2.620, Output.ValueType.WATER_LEVEL, true));
                    } else {
                        deviceSettings.setPressureInputControl2Value1(output.convertValue(0.5, Output.ValueType.WATER_LEVEL, true));
                        deviceSettings.setPressureInputControl2Value2(output.convertValue(0.8, Output.ValueType.WATER_LEVEL, true));
                    }
                    deviceSettings.setPressureControl2Delay(0);
                    deviceSettings.setPressureSwitchControl2Flag(false);
                    analogInput2TextMin.setText("0.0");
                    analogInput2Text.setText(output.outputString(25.0, Output.ValueType.WATER_LEVEL, true, false));
                    deviceSettings.setDMAnalogInput2RangeMin(0.0);

                });
                AlertDialog alert = adb.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alert);

            }

            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);
            if (checkIfMinMeasuringRangeMustBeShown()) {
                analogInput2LabelLineMin.setVisibility(View.GONE);
                analogInput2ValueLineMin.setVisibility(View.GONE);
                profileMeasureRange2.setText(getString(R.string.profile_measure_range_ohne_max));
            }


            analogInput2OffsetLayout.setVisibility(View.VISIBLE);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.78) {
                analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                analogInput2FactorLl.setVisibility(View.VISIBLE);
            }

            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);


            overrideTdh1Checkbox.setVisibility(View.GONE);
            // A stored range of 0 or below shows 25 in level units. The stored range changes only
            // when the field is validated.
            if (deviceSettings.getDMAnalogInput2Range() <= 0.0) {
                analogInput2Text.setText(output.outputString(25.0, Output.ValueType.WATER_LEVEL, true, false));
            }
            deviceSettings.setPressureSensor2Flag(false);
            deviceSettings.setPressureTDHOverrideFlag2(false);
            deviceSettings.setPressureWLMFlag2(false);
            deviceSettings.setAbsoluteLevelSensor2Flag(true);

            analogInput2UnitMin.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
            analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
            analogInput2Text.requestFocus();
            analogInput2MsgType = 7;
        }

        /**
         * Leaving a level type drops the matching control and constant pressure settings by
         * firmware version. The override box then reflects the stored input 2 override and is
         * greyed out while input 1 overrides.
         */
        private void handleAnalogInput2Pressure() {
            showAnalogInput2mAErrorActiveWithVersionCheck();

            deviceSettings.setTempSensor2Flag(false);
            deviceSettings.setSpeedPoti2Flag(false);
            deviceSettings.setAbsolutePressureSensor2Flag(false);
            if (deviceSettings.isPressureWLMFlag2() || deviceSettings.isAbsoluteLevelSensor2Flag()) {
                if (!((Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38))) {
                    deviceSettings.setPressureInputControl1Flag(false);
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                            deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }

                } else {
                    deviceSettings.setPressureInputControl2Flag(false);
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }
            }
            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);

            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                analogInput2FactorLl.setVisibility(View.VISIBLE);
            }

            analogInput2OffsetLayout.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
            overrideTdh2Cb.setVisibility(View.VISIBLE);
            analogInput2MsgType = 0;

            if (deviceSettings.isPressureTDHOverrideFlag2()) {
                analogInput2MsgType = 1;
                // Changing the box state runs overrideTDHOnCheckedChangeListener2, which writes
                // the same flag and enables or disables the input 1 override box.
                overrideTdh2Cb.setChecked(true);
            } else {
                overrideTdh2Cb.setChecked(false);
            }

            if (deviceSettings.isPressureTDHOverrideFlag()) {
                overrideTdh2Cb.setEnabled(false);
                overrideTdh2Cb.setTextColor(Color.GRAY);
            }

            deviceSettings.setPressureSensor2Flag(true);
            deviceSettings.setPressureWLMFlag2(false);
            deviceSettings.setAbsoluteLevelSensor2Flag(false);

            analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            analogInput2UnitMin.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

            if (checkIfMinMeasuringRangeMustBeShown()) {
                analogInput2LabelLineMin.setVisibility(View.VISIBLE);
                analogInput2ValueLineMin.setVisibility(View.VISIBLE);
            }
            analogInput2Text.requestFocus();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public class AnalogInput1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the list built in loadAnalogInput1: 0 pressure, 1 level, 2 speed, 3
            // temperature, 4 absolute level. Case 5 sets absolute pressure, and any other position
            // turns the input type off.
            switch (position) {
                case 0: // Pressure sensor
                    showAnalogInput1mAErrorActiveWithVersionCheck();
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setSpeedPoti1Flag(false);
                    if (deviceSettings.isPressureWLMFlag() || deviceSettings.isAbsoluteLevelSensor1Flag()) {
                        // Leaving a level type clears control 1 and its source, plus the constant
                        // pressure mode for the firmware: CONSTANT_PRESSURE_EVO_1 above 1.38,
                        // constant or constant stop pressure at 1.38 and below.
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }
                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                        analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                    overrideTdh1Checkbox.setVisibility(View.VISIBLE);
                    analogInput1MsgType = 0;
                    // The override box shows the stored input 1 override and is greyed out while
                    // input 2 overrides.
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
                    if (checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                        analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                    }
                    deviceSettings.setPressureSensorFlag(true);
                    deviceSettings.setPressureWLMFlag(false);
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1UnitMin.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1Text.requestFocus();
                    break;
                case 1: // WLM
                    showAnalogInput1mAErrorActiveWithVersionCheck();
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    // The hint and the clearing of control 1 and constant pressure run only when
                    // level was not already selected. Choosing level again leaves those settings
                    // alone.
                    if (!deviceSettings.isPressureWLMFlag()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                        alert.setTitle(getString(R.string.profile_analog_input_config_title));
                        alert.setMessage(getString(R.string.profile_hint_message4));
                        alert.setCancelable(false);
                        alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {});
                        AlertDialog alertDialog = alert.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }
                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    if (checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                        analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                    }
                    analogInput1OffsetLayoutLl.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                        analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    // Level on input 1 has no TDH override, so the input 2 override box is enabled
                    // again if it was disabled.
                    if (!overrideTdh2Cb.isEnabled()) {
                        overrideTdh2Cb.setEnabled(true);
                        overrideTdh2Cb.setTextColor(Color.BLACK);
                    }
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(true);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1UnitMin.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1MsgType = 2;
                    analogInput1Text.requestFocus();
                    break;
                case 2: // Speed poti
                    analogInput1mAErrorActiveLl.setVisibility(View.GONE);
                    analogInput1mAErrorActiveCb.setVisibility(View.GONE);
                    deviceSettings.setAnalog1MaErrorActiveFlag(false);
                    // If input 2 already uses the speed potentiometer, input 1 cannot. The
                    // dialog's OK resets this spinner to pressure, and no flag is changed.
                    if (deviceSettings.isSpeedPoti2Flag()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                        alert.setTitle(getString(R.string.profile_analog_input_config_title));
                        alert.setMessage(getString(R.string.profile_speed_sensor_hint1));
                        alert.setCancelable(false);
                        alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                            // Set back Selection
                            analogInput1Spinner.setSelection(0);
                        });
                        AlertDialog alertDialog = alert.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
                    } else  {
                        if (!deviceSettings.isSpeedPoti1Flag()) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                            alert.setTitle(getString(R.string.profile_analog_input_config_title));
                            alert.setMessage(getString(R.string.profile_speed_sensor_hint2));
                            alert.setCancelable(false);
                            alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {});
                            AlertDialog alertDialog = alert.create();
                            DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
                        }
                        // Selecting the potentiometer switches off speed limit, pump-off, UART
                        // activation and the minimum speed check.
                        deviceSettings.setSpeedLimitFlag(false);
                        deviceSettings.setPumpOffFlag(false);
                        deviceSettings.setActivateUartFlag(false);
                        deviceSettings.setMinSpeedCheckFlag(false);
                        if (deviceSettings.isPressureSensorFlag()) {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                        deviceSettings.setTempSensor1Flag(false);
                        deviceSettings.setSpeedPoti1Flag(true);
                        deviceSettings.setPressureSensorFlag(false);
                        deviceSettings.setPressureTDHOverrideFlag(false);
                        deviceSettings.setPressureWLMFlag(false);
                        deviceSettings.setAbsoluteLevelSensor1Flag(false);
                        deviceSettings.setAbsolutePressureSensor1Flag(false);
                        analogInput1LabelLine.setVisibility(View.GONE);
                        analogInput1ValueLine.setVisibility(View.GONE);
                        analogInput1LabelLineMin.setVisibility(View.GONE);
                        analogInput1ValueLineMin.setVisibility(View.GONE);
                        analogInput1FactorLabelLineLl.setVisibility(View.GONE);
                        analogInput1FactorLayoutLl.setVisibility(View.GONE);
                        analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                        analogInput1OverrideTdhLl.setVisibility(View.GONE);
                        overrideTdh1Checkbox.setVisibility(View.GONE);
                        analogInput1MsgType = 4;
                    }
                    break;
                case 3: // Temp Sensor
                    showAnalogInput1mAErrorActiveWithVersionCheck();
                    // Only a former pressure type drops control 1, its source and an EVO constant
                    // pressure mode before temperature is set.
                    if (deviceSettings.isPressureSensorFlag()) {
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        }
                    }
                    deviceSettings.setTempSensor1Flag(true);
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1MsgType = 5;
                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    if (checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                        analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                    }
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true));
                    analogInput1UnitMin.setText(output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true));
                    analogInput1FactorLabelLineLl.setVisibility(View.GONE);
                    analogInput1FactorLayoutLl.setVisibility(View.GONE);
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    break;
                case 4: // water level
                    showAnalogInput1mAErrorActiveWithVersionCheck();
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    // On first selection, OK sets up level control on input 1 with input 1 as its
                    // source and default switch points. It also resets the minimum range to 0.0
                    // and shows 25 as the range, which is stored when the field is validated.
                    if (!deviceSettings.isAbsoluteLevelSensor1Flag()) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                        alert.setTitle(getString(R.string.profile_analog_input_config_title));
                        alert.setMessage(getString(R.string.profile_hint_message5));
                        alert.setCancelable(false);
                        alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                            deviceSettings.setPressureInputControl1Flag(true);
                            deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                            if (output.unitSetting == 1) {
                                deviceSettings.setPressureInputControl1Value1(output.convertValue(1.64, Output.ValueType.WATER_LEVEL, true));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(2.62, Output.ValueType.WATER_LEVEL, true));
                            } else {
                                deviceSettings.setPressureInputControl1Value1(output.convertValue(0.5, Output.ValueType.WATER_LEVEL, true));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(0.8, Output.ValueType.WATER_LEVEL, true));
                            }
                            deviceSettings.setPressureControl1Delay(0);
                            deviceSettings.setPressureSwitchControl1Flag(false);
                            analogInput1TextMin.setText("0.0");
                            if (output != null) {
                                analogInput1Text.setText(output.outputString(25.0, Output.ValueType.WATER_LEVEL, true, false));
                            }
                            deviceSettings.setDMAnalogInput1RangeMin(0.0);
                        });
                        AlertDialog alertDialog = alert.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
                    }
                    deviceSettings.setAbsoluteLevelSensor1Flag(true);
                    analogInput1MsgType = 7;
                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    analogInput1OffsetLayoutLl.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                        analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    if (checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1LabelLineMin.setVisibility(View.GONE);
                        analogInput1ValueLineMin.setVisibility(View.GONE);
                        profileMeasureRange1.setText(getString(R.string.profile_measure_range_ohne_max));
                    }
                    // A stored range of 0 or below shows 25 in level units without changing the
                    // stored value.
                    if (deviceSettings.getDMAnalogInput1Range() <= 0.0) {
                        analogInput1Text.setText(output.outputString(25.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1UnitMin.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1Text.requestFocus();
                    break;
                case 5: // Absolute pressure sensor
                    showAnalogInput1mAErrorActiveWithVersionCheck();
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(true);
                    analogInput1MsgType = 6;
                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                        analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1UnitMin.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1TextMin.requestFocus();
                    if (checkIfMinMeasuringRangeMustBeShown()) {
                        analogInput1LabelLineMin.setVisibility(View.GONE);
                        analogInput1ValueLineMin.setVisibility(View.GONE);
                        profileMeasureRange1.setText(getString(R.string.profile_measure_range_ohne_max));
                    }
                    analogInput1Text.requestFocus();
                    break;
                default: // Off
                    // Off clears every input 1 type flag, the TDH override and the mA error flag,
                    // and puts pressure units on both labels.
                    analogInput1mAErrorActiveLl.setVisibility(View.GONE);
                    analogInput1mAErrorActiveCb.setVisibility(View.GONE);
                    deviceSettings.setAnalog1MaErrorActiveFlag(false);
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1UnitMin.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1MsgType = 3;
                    break;
            }
            // Show or Hide TDH Values
            if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                // Same order of checks as the other listeners: pump type first, then flow meter,
                // then any TDH override, with the last matching check deciding the hint.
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
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
