package com.torvifen.activities;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

public class PumpInstallationSettingsPS2 extends AppCompatActivity
{
    private final static String TAG;

    private DeviceSettings deviceSettings;
    private Output output;

    private Spinner pumpSpinner;

    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox overrideTdh2Cb;
    private int analogInput1MsgType;

    private CheckBox analogInput1Checkbox;
    private Spinner analogInput1Spinner;
    private EditText analogInput1Text;
    private EditText analogInput1TextMin;
    private EditText analogInput1FactorValueEt;

    private LinearLayout analogInput1SpinnerTitle;
    private LinearLayout analogInput1SpinnerLine;
    private LinearLayout analogInput1ValueLine;
    private LinearLayout analogInput1LabelLine;
    private LinearLayout analogInput1LabelLineMin;
    private LinearLayout analogInput1ValueLineMin;

    private LinearLayout analogInput1FactorLabelLineLl;
    private LinearLayout analogInput1FactorLayoutLl;
    private LinearLayout analogInput1OverrideTdhLl;
    private LinearLayout analogInput1OffsetLayoutLl;
    private EditText analogInput1OffsetValueEt;
    private LinearLayout analogInput1mAErrorActiveLl;
    private CheckBox analogInput1mAErrorActiveCb;

    /**
     * The factor is committed only when the field loses focus. Edits that never leave the field
     * are not stored.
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
                    // An empty field becomes 400 before parsing. Commas are stripped at every
                    // parse.
                    if (analogInput1FactorValueEt.getText().length() <= 0)
                    {
                        analogInput1FactorValueEt.setText("400");
                    }
                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) < 400)
                    {
                        analogInput1FactorValueEt.setText(String.valueOf(1000));
                    }
                    // Values above 10000 are capped at 10000.
                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) > 10000)
                    {
                        analogInput1FactorValueEt.setText(String.valueOf(10000));
                    }
                    // The text is rewritten as a plain integer, e.g. "0400" becomes "400", and
                    // then stored.
                    analogInput1FactorValueEt.setText(String.valueOf(Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", ""))));
                    deviceSettings.setDMAnalogInput1Factor(Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")));
                }
                catch (Exception e)
                {
                    // Non-numeric or out-of-int-range text puts back the stored factor, and the
                    // stored value stays unchanged.
                    analogInput1FactorValueEt.setText(String.valueOf((int) deviceSettings.getDMAnalogInput1Factor()));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener compensation1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            deviceSettings.setAtmosphericInput1Flag(isChecked);
        }
    };
    CompoundButton.OnCheckedChangeListener analogInput1MaErrorActiveChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            deviceSettings.setAnalog1MaErrorActiveFlag(isChecked);
        }
    };
    CompoundButton.OnCheckedChangeListener analogInput2MaErrorActiveChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            deviceSettings.setAnalog2MaErrorActiveFlag(isChecked);
        }
    };

    /**
     * The TDH hint is recomputed on every toggle, because its text depends on the pump type, the
     * flow meter flag and both override flags.
     */
    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Only one input may override TDH at a time. Checking this box disables the input 2
            // override box, and unchecking enables it again.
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

            // The pump type is the text before the first "-" of the selected item, e.g. "HR" from
            // "HR-...", so every spinner entry must contain a "-". These six types show the
            // calculated-TDH hint instead of the value line.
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

            // These checks run in order and each can overwrite the one before. A flow meter forces
            // the calculated hint, and an active override on either input forces the measured hint
            // last, so measured always wins.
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
     * The offset is committed only when the field loses focus and is kept within -1000 to 1000
     * after conversion.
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
                    // An empty field becomes the output string for 0.0 before parsing.
                    if (analogInput1OffsetValueEt.getText().length() <= 0)
                    {
                        analogInput1OffsetValueEt.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    // The ±1000 limits are checked against the value after convertValue, not
                    // against the typed text. The replacement text is produced by outputString
                    // from the limit.
                    if (output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000.0)
                    {
                        analogInput1OffsetValueEt.setText(output.outputString(1000.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000.0)
                    {
                        analogInput1OffsetValueEt.setText(output.outputString(-1000.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    // The text is normalized through convertValue and outputString and then stored
                    // from that same normalized text.
                    analogInput1OffsetValueEt.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                    deviceSettings.setDMAnalogInput1Offset(output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                }
                catch (Exception e)
                {
                    // On an unparsable entry, the field shows the stored offset again and the
                    // stored value is kept.
                    analogInput1OffsetValueEt.setText(output.outputString(deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Turning input 1 off asks for confirmation first, then resets its range, sources, sensor
     * flags and mA error flag.
     */
    CompoundButton.OnCheckedChangeListener analogInput1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The flag is written before the user confirms. On OK it stays false and the dependent
            // settings are cleared. On Cancel, re-checking the box runs this listener again with
            // true, which sets the flag back and shows the rows.
            deviceSettings.setPressureSensorFlag(isChecked);

            if (isChecked)
            {
                analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput1SpinnerLine.setVisibility(View.VISIBLE);
                analogInput1ValueLine.setVisibility(View.VISIBLE);
                analogInput1LabelLine.setVisibility(View.VISIBLE);
                // The min range rows appear only when checkIfMinMeasuringRangeMustBeShown() allows
                // it. Otherwise they keep their current visibility.
                if (checkIfMinMeasuringRangeMustBeShown())
                {
                    analogInput1LabelLineMin.setVisibility(View.VISIBLE);
                    analogInput1ValueLineMin.setVisibility(View.VISIBLE);
                }
                // getDMSoftwareVersion() must parse as a number. Factor rows exist only from 1.44
                // on.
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
                // The dialog can only be closed through OK or Cancel, so the checkbox and the
                // settings never stay half changed.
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
                    analogInput1Text.setText("10.0");
                    deviceSettings.setDMAnalogInput1RangeMin(0.0);
                    deviceSettings.setDMAnalogInput1Range(0.0);

                    // From 1.38 on, the level source is always cleared. Older versions keep it
                    // when it points to input 2, because that source does not depend on input 1.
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
                        // The constant value source is reset only when it is neither input 2 nor
                        // binary flow. Those two sources stay as they were.
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                    deviceSettings.setSpeedPoti1Flag(false);
                    deviceSettings.setTempSensor1Flag(false);
                    deviceSettings.setAbsolutePressureSensor1Flag(false);
                    deviceSettings.setAbsoluteLevelSensor1Flag(false);

                    // clear mA error flag
                    deviceSettings.setAnalog1MaErrorActiveFlag(false);
                });
                builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                    // Re-checking the box runs the checked listener with true, which restores the
                    // flag and the visible rows.
                    analogInput1Checkbox.setChecked(true);
                });
                final AlertDialog dialog = builder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, dialog);
            }

            // Moving focus here ends focus on the previously focused field. If that field has a
            // focus-lost handler, such as the factor or offset field, the handler runs and commits
            // its value.
            analogInput1Text.requestFocus();
        }
    };
}
