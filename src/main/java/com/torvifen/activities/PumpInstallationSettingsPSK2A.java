package com.torvifen.activities;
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
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Installation settings screen. Each field listener validates its input and writes it straight
 * into deviceSettings when the field loses focus or is toggled.
 */
public class PumpInstallationSettingsPSK2A extends AppCompatActivity {
    private static final String TAG = PumpInstallationSettingsPSK2A.class.getSimpleName();

    Bundle originalDeviceSettings = new Bundle();
    Bundle originalExtras = new Bundle();

    private Output output;

    private Bundle extras;

    private EditText flowText;
    private EditText analogInput1Text;
    private EditText analogInput1FactorValueEt;
    private CheckBox analogInput1CompensationCheckbox;
    private EditText analogInput1_offset_value;
    private EditText analogInput2Text;
    private EditText analogInput2FactorValueEt;
    private CheckBox analogInput2CompensationCheckbox;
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
    private boolean controllerActive = false;
    private boolean pumpActive = false;
    private boolean mustSave = false;
    private Calendar cal = new GregorianCalendar();

    private double maxPressureRangeInput1 = 0.0;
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
     * On focus loss, the cable length is checked and stored as a whole number. An empty field
     * falls back to the stored value. Any parse failure restores the stored value and logs the
     * error.
     */
    View.OnFocusChangeListener cableOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (cableLengthText.getText().length() <= 0) {
                        cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    // The 10000 and 1 bounds apply to the converted value, not the raw text. Each
                    // limit is written back through outputString so the field shows it in display
                    // form.
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > 10000.0) {
                        cableLengthText.setText(output.outputString(10000.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1.0) {
                        cableLengthText.setText(output.outputString(1.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    // The cast truncates, so a converted length of 12.9 is stored as 12.
                    deviceSettings.setCableLengthValue((int) output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));
                } catch (Exception ex) {
                    cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };
    /**
     * On focus loss, the sun switch irradiance limit is checked and stored. Empty input restores
     * the stored value. The value is clamped to 50..1000 in converted units, then rounded up in
     * steps of ten.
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
                    // Integer.parseInt rejects decimal text, so such input ends in the catch and
                    // restores the stored limit. The rounding runs after clamping, so a 995 within
                    // bounds may be rounded to a value above 1000.
                    String irrValue = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                    irrLimitEt.setText(irrValue);
                    // The cast stores the limit as an int.
                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true));

                } catch (Exception ex) {
                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };
    /**
     * This flag is written straight into deviceSettings on every toggle, with no check.
     */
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
     * The sun switch setting is 1 when checked and 0 when cleared. The irradiance rows are shown
     * only while it is on.
     */
    CompoundButton.OnCheckedChangeListener SunsSwitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            if(isChecked){
                deviceSettings.setSunswitchSettings(1);
                // Smart start and speed control are cleared only when neither the permanent nor
                // the timer smart PSU mode is set. Sun control is always cleared, since it takes
                // the same role as the sun switch.
                if(!deviceSettings.isSmartPSUPermanentlyOnFlag() && !deviceSettings.isSmartPSUTimerControlFlag()){
                    deviceSettings.setPSUSmartStartControlFlag(false);
                    deviceSettings.setPSUSpeedControlFlag(false);
                }
                deviceSettings.setSmartPSUSunControlFlag(false);
                IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                ActualIrr1valueLl.setVisibility(View.VISIBLE);
                IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                IrrLimitValueLine1.setVisibility(View.VISIBLE);
                // The stored limit is reloaded and run through the same clamp and rounding as the
                // focus listener. This keeps the value sent on enabling within 50..1000.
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
                // The stored limit value is left untouched when the switch is turned off.
                deviceSettings.setSunswitchSettings(0);
                IrrLimitLabelLine1.setVisibility(View.GONE);
                ActualIrr1valueLl.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
            }
        }
    };
    View.OnFocusChangeListener liftOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // These defaults apply only when pumpDatabase is null. The maximum is then 10
                    // in converted units.
                    int maxLiftNow = 10;
                    int minLiftNow = 0;
                    String pumpUnit = "";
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
                    // pumpUnit must contain "-". With no database, pumpUnit stays "", indexOf
                    // returns -1 and substring throws. The catch then restores the stored TDH,
                    // dropping the maximum clamp already applied.
                    if (pumpUnit.substring(0, pumpUnit.indexOf("-")).equals("C")) {
                        // for this pump type a minimum lift below 20 is lowered to 1
                        if (minLiftNow < 20) {
                            // For example, a minimum of 15 becomes 1, while a minimum of 25 stays
                            // 25.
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
                        // For example, a minimum of 30 allows 10. A minimum of 12 gives -8, so 12
                        // itself is used.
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

                    // Unlike cable length, TDH is stored as a double without truncation. This runs
                    // only after the maximum, type-specific minimum and floor of 1 have all been
                    // applied in that order.
                    deviceSettings.setTDHValue(output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));
                } catch (Exception ex) {
                    tdhText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };
    /**
     * On focus loss, the pump name is checked and stored: ASCII only, non-empty, at most 30
     * characters.
     */
    View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // Stripping runs before the empty check. A name made only of non-ASCII
                    // characters therefore falls back to the stored name.
                    nameText.setText(nameText.getText().toString().replaceAll("[^\\p{ASCII}]", ""));
                    if (nameText.getText().length() <= 0) {
                        nameText.setText(deviceSettings.getPumpName());
                    }
                    //maximum 30 character name
                    if (nameText.getText().toString().length() >= 30) {
                        // At exactly 30 characters this substring changes nothing. Longer names
                        // keep their first 30.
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
}
