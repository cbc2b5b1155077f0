package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;
import java.util.Objects;

/**
 * Settings for the installation of the pump control
 */
public class PumpInstallationSettingsPSK2A extends AppCompatActivity
{
    private final static String TAG = PumpInstallationSettingsPSK2A.class.getSimpleName();

    private Output output;

    /**
     * Android View objects
     */

    private EditText analogInput2OffsetValueEt;
    private EditText analogInput2Text;

    private Spinner analogInput2Spinner;
    private CheckBox analogInput2Checkbox;
    private CheckBox overrideTdh2Checkbox;

    private LinearLayout analogInput2SpinnerTitle;
    private LinearLayout analogInput2SpinnerLine;
    private LinearLayout analogInput2ValueLine;
    private LinearLayout analogInput2LabelLine;
    private LinearLayout analogInput2FactorLabelLl;
    private LinearLayout analogInput2FactorLl;
    private LinearLayout analogInput2OffsetLl;
    private LinearLayout analogInput2OverrideTdhLl;

    private DeviceSettings deviceSettings;
    private Bundle extras;

    Bundle originalExtras = new Bundle();
    private boolean mustSave = false;

    /**
     * Global double values
     */
    private double maxPressureRangeInput2 = 0;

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
                    // An empty field is first filled with a formatted zero, so the parse below
                    // gets a number instead of throwing on an empty string.
                    if (analogInput2OffsetValueEt.getText().length() <= 0)
                        analogInput2OffsetValueEt.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, true, false));
                    // The offset is limited to the range -1000 to 1000 after conversion, so an
                    // entry of 1500 is replaced by the formatted 1000 and -2000 by the formatted
                    // -1000.
                    if (output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000)
                        analogInput2OffsetValueEt.setText(output.outputString(1000, Output.ValueType.WATER_LEVEL, true, false));
                    if (output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000)
                        analogInput2OffsetValueEt.setText(output.outputString(-1000, Output.ValueType.WATER_LEVEL, true, false));

                    // The value is converted and formatted once more so the field shows it in the
                    // same format as the output helper produces.
                    analogInput2OffsetValueEt.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                    // Only a value that parsed and passed the limits reaches the device settings.
                    deviceSettings.setDMAnalogInput2Offset(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                }
                catch (Exception e)
                {
                    // Any parse failure puts back the last stored offset, so the device settings
                    // keep their previous value.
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
                // The sensor flag is already cleared above, but the dependent settings are only
                // reset once the user confirms with OK. Cancel checks the box again, which runs
                // this listener with true and sets the flag back.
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

                    // From software version 4.28 on, input 2 has its own pressure control flag to
                    // clear. Older versions instead reset pressure control 1 unless its source is
                    // input 1.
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
            // Moving the focus here makes a field that is still focused lose it, so its focus
            // listener runs.
            analogInput2Text.requestFocus();
        }
    };

    /**
     * Reset button onClickListener
     */
    private final View.OnClickListener resetClickListener = view -> askForReset();

    /**
     * onFocusChanged listeners
     */

    View.OnFocusChangeListener analogInput2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // check wlm flag of input 2
                    if (deviceSettings.isPressureWLMFlag2()) {
                        if (analogInput2Text.getText().length() <= 0)
                            analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.WATER_LEVEL, true, false));
                        // The range has an upper limit of maxPressureRangeInput2 and no lower
                        // limit; a larger entry is replaced by the maximum.
                        if (output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) > (maxPressureRangeInput2))
                            analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.WATER_LEVEL, true, false));

                        // Damit es ordentlich aussieht, nochmal durch umrechnen
                        analogInput2Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                        deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                    } else {
                        // An empty field falls back to the stored range, so clearing the field
                        // keeps the current value.
                        if (analogInput2Text.getText().length() <= 0)
                            analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        // Commas are removed before parsing in pressure mode, so an entry of 1,000
                        // is read as 1000. The water level branch does not remove them.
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
            // The choice is kept in the extras under synchronizeTime.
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
            // A pump number of 0 is replaced with 500 before saving.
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
            // Leaving with pending changes saves them only while the device is online. Otherwise
            // the changes are discarded.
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
            try
            {
                // Reset layout and variables on loss of connection
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus"))
                {
                    // When the connection is lost, the extras go back to the bundle kept at start,
                    // and the controls are reloaded from it.
                    extras = originalExtras;

                    loadControls();
                }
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
            // The irradiation is truncated to an int, so 812.7 becomes 812. Missing extras throw
            // here, and this receiver does not catch the exception.
            setIrradiationValue((int) Objects.requireNonNull(intent.getExtras()).getDouble("actualIrradiation"));
        }
    };
}
