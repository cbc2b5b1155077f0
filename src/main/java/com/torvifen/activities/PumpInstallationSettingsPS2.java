package com.torvifen.activities;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static com.torvifen.base.utils.Output.ValueType.LENGTH_HEAD;
import static com.torvifen.base.utils.Output.ValueType.WATTPERSQM;

/**
 * Settings screen for a pump installation. Each focus-loss listener below checks the edited text,
 * writes the accepted value into deviceSettings, and on any exception puts the stored value back
 * into the field.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    private static final String TAG;

    private DeviceSettings deviceSettings;
    Bundle originalDeviceSettings = new Bundle();
    Bundle originalExtras = new Bundle();

    private SharedPreferences settings;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private PumpDatabase pumpDatabase;
    private Output output;

    private EditText nameText;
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
    private TextView clockText;
    private TextView serialText;
    private TextView firmwareText;
    private TextView firmwareMpptText;
    private TextView tdhUnit;
    private TextView tdhTypeHintText;
    private TextView cableLengthUnit;
    private TextView analogInput1Unit;
    private TextView analogInput2Unit;
    private TextView analogInput1UnitMin;
    private TextView analogInput2UnitMin;
    private TextView flowUnit;
    private TextView actualIrr1Tv;
    private TextView resetButton;
    private TextView analogInput1OffsetUnitTv;
    private TextView analogInput2OffsetUnitTv;
    private Spinner pumpSpinner;
    private Spinner controllerSpinner;
    private Spinner analogInput1Spinner;
    private Spinner analogInput2Spinner;
    private Spinner cableSizeSpinner;
    private Spinner intervalSpinner;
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
    private CheckBox leasingModeCheckbox;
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
    private LinearLayout analogInput1OffsetLayoutLl;
    private LinearLayout analogInput2OffsetLayout;
    private LinearLayout analogInput1FactorLayoutLl;
    private LinearLayout analogInput2FactorLl;
    private LinearLayout analogInput1FactorLabelLineLl;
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
    private LinearLayout resetButtonLl;
    private LinearLayout irrLimitLabelLine1Ll;
    private LinearLayout irrLimitLabelLine2Ll;
    private LinearLayout irrLimitValueLine1Ll;

    private Button saveButton;
    private Button cancelButton;

    private Bundle extras;

    private boolean controllerActive = false;
    private boolean pumpActive = false;
    private boolean mustSave = false;

    private final Calendar cal = new GregorianCalendar();

    private int analogInput1MsgType;
    private int analogInput2MsgType;

    private double maxPressureRangeInput1 = 0;
    private double maxPressureRangeInput2 = 0;

    private TextView profileMeasureRange1;
    private TextView profileMeasureRange2;

    private AlertDialog.Builder builderUpdate;

    View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs only when the field loses focus, so partial input is never checked or stored
            // while the user is typing.
            if (!hasFocus) {
                try {
                    // Non-ASCII characters are removed before the length checks, so the empty and
                    // 30-character rules apply to the cleaned text.
                    nameText.setText(nameText.getText().toString().replaceAll("[^\\p{ASCII}]", ""));
                    // If the name is empty after cleaning, the current stored name is restored
                    // instead of saving a blank.
                    if (nameText.getText().length() <= 0) {
                        nameText.setText(deviceSettings.getPumpName());
                    }
                    // Names are capped at 30 characters. A 35-character entry keeps its first 30.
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

    CompoundButton.OnCheckedChangeListener batModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setBatteryModeFlag(isChecked);
            // High-run is only offered while battery mode is on.
            if (isChecked) {
                batModeHighRunLayout.setVisibility(View.VISIBLE);
            } else {
                // Turning battery mode off also clears the high-run checkbox and its flag, so
                // high-run can never stay set without battery mode.
                batModeHighRunLayout.setVisibility(View.GONE);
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

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setTankFullDelayFlag(isChecked);
        }
    };

    CompoundButton.OnCheckedChangeListener stopFalseFlowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setStopFalseFlowPreventionFlag(isChecked);
        }
    };

    View.OnFocusChangeListener liftOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // These defaults apply only when pumpDatabase is null. Otherwise the lift
                    // limits and unit come from the pump database.
                    int maxLiftFeet = 10;
                    int minLiftFeet = 0;
                    String pumpUnit = "";
                    if (pumpDatabase != null) {
                        maxLiftFeet = pumpDatabase.getMaxLift();
                        minLiftFeet = pumpDatabase.getMinLift();
                        pumpUnit = pumpDatabase.getPumpUnit();
                    }

                    // An empty field is refilled from the stored value first, so the parses below
                    // never see an empty string.
                    if (tdhText.getText().length() <= 0) {
                        tdhText.setText(output.outputString(deviceSettings.getTDHValue(), LENGTH_HEAD, true, false));
                    }

                    // Limits are compared after convertValue has turned the displayed number into
                    // the unit the limits use. The field is then set from the limit, converted
                    // back for display.
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), LENGTH_HEAD, true) > maxLiftFeet) {
                        tdhText.setText(output.outputString(maxLiftFeet, LENGTH_HEAD, true, false));
                    }

                    // The lower lift limit depends on the pump type prefix
                    if (pumpUnit.substring(0, pumpUnit.indexOf("-")).equals("C")) {
                        // For the "C" prefix, a minimum below 20 is replaced by 1. For example, a
                        // minimum of 12 becomes 1, while a minimum of 25 stays 25.
                        if (minLiftFeet < 20) {
                            minLiftFeet = 1;
                        }
                        if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), LENGTH_HEAD, true) < minLiftFeet) {
                            tdhText.setText(output.outputString(minLiftFeet, LENGTH_HEAD, true, false));
                        }

                    } else if (pumpUnit.substring(0, pumpUnit.indexOf("-")).equals("CS")) {
                        if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), LENGTH_HEAD, true) < minLiftFeet) {
                            tdhText.setText(output.outputString(minLiftFeet, LENGTH_HEAD, true, false));
                        }
                    } else {
                        // For other prefixes, the floor is 20 below the minimum if that is not
                        // negative. A minimum of 35 gives 15, and a minimum of 12 keeps 12.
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

                    // This absolute floor of 1 is checked after the type-specific rules, so no
                    // rule can leave the lift below 1.
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), LENGTH_HEAD, true) < 1) {
                        tdhText.setText(output.outputString(1, LENGTH_HEAD, true, false));
                    }

                    // The stored value comes from the final clamped text, again converted from
                    // display units.
                    deviceSettings.setTDHValue(output.convertValue(Double.parseDouble(tdhText.getText().toString()), LENGTH_HEAD, true));

                } catch (Exception e) {
                    tdhText.setText(output.outputString(deviceSettings.getTDHValue(), LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener cableOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {

                    // As with lift, an empty field is first refilled from the stored cable length.
                    if (cableLengthText.getText().length() <= 0) {
                        cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), LENGTH_HEAD, true, false));
                    }
                    // Cable length is kept between 1 and 10000 in the converted unit. The upper
                    // bound is checked first.
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), LENGTH_HEAD, true) > 10000) {
                        cableLengthText.setText(output.outputString(10000, LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), LENGTH_HEAD, true) < 1) {
                        cableLengthText.setText(output.outputString(1, LENGTH_HEAD, true, false));
                    }

                    // The cast to int drops any fraction, so 12.9 is stored as 12.
                    deviceSettings.setCableLengthValue((int) output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), LENGTH_HEAD, true));

                } catch (Exception e) {
                    cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener irrOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {

                    // As with lift, an empty field is first refilled from the stored limit.
                    if (irrLimitEt.getText().length() <= 0) {
                        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), WATTPERSQM, true, false));
                    }
                    // The irradiance limit is kept between 50 and 1000 in the converted unit,
                    // before rounding.
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), WATTPERSQM, true) > 1000) {
                        irrLimitEt.setText(output.outputString(1000, WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), WATTPERSQM, true) < 50) {
                        irrLimitEt.setText(output.outputString(50, WATTPERSQM, true, false));
                    }

                    // The displayed text is parsed as a whole number. A decimal entry such as
                    // "120.5" makes Integer.parseInt throw, and the catch restores the stored
                    // limit. The rounding is applied to the displayed value, not the converted
                    // one.
                    String irrlimit = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                    irrLimitEt.setText(irrlimit);

                    // The field already shows the rounded value, so the stored limit matches what
                    // the user sees after conversion.
                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), WATTPERSQM, true));

                } catch (Exception e) {
                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

}
