package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

/**
 * Settings screen for the installation values of a PSK2A pump. It edits deviceSettings and returns
 * to the caller through CHANGE_SETTINGS, RESET_DATAMODULE or a plain finish.
 */
public class PumpInstallationSettingsPSK2A extends AppCompatActivity {
    private static final String TAG;

    private DeviceSettings deviceSettings;

    Bundle originalDeviceSettings = new Bundle();

    private Output output;

    private PumpDatabase pumpDatabase;

    // Variables to store the activity views.
    private CheckBox leasingModeCheckbox;
    private TextView clockText, firmwareText, serialText, firmwarePsk2Text;

    private TextView resetButton;
    private LinearLayout resetButtonLl;
    private EditText sunSensorSerialEt;
    private Spinner intervalSpinner;

    private CheckBox analogInput2Checkbox, overrideTdh2Checkbox, analogInput2CompensationCheckbox, timeCheck;
    private EditText analogInput2FactorValueEt;
    private EditText analogInput2OffsetValueEt;
    private TextView analogInput2OffsetUnitTv;
    private LinearLayout analogInput2FactorLl, analogInput2FactorLabelLl;
    private LinearLayout analogInput2OverrideTdhLl;

    private EditText analogInput2Text;
    private TextView analogInput2Unit;
    private Spinner analogInput2Spinner;
    private LinearLayout analogInput2SpinnerTitle;
    private LinearLayout analogInput2SpinnerLine;
    private LinearLayout analogInput2LabelLine;
    private LinearLayout analogInput2ValueLine;
    private LinearLayout analogInput2OffsetLl;

    private int analogInput2MsgType;

    private LinearLayout leasingModeLayout;

    private Bundle extras;

    private Calendar cal = new GregorianCalendar();

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            Bundle extras = Objects.requireNonNull(intent.getExtras());
            // A missing "actualIrradiation" key reads as 0.0, and the cast truncates, e.g. 812.9
            // becomes 812. An intent without extras throws here.
            int actualIrradiation = (int) extras.getDouble("actualIrradiation");
            setIrradiationValue(actualIrradiation);
        }
    };

    private void loadAnalogInput2(Boolean enable2ndAI, double value2ndAI, Boolean override2ndTDH,
                                  Boolean enableLevelSensor, double value2ndAIOffset) {
        ArrayList<String> options = new ArrayList<>();
        options.add(getString(R.string.profile_pressure_sensor));
        options.add(getString(R.string.profile_level_sensor));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_item_style, options);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        analogInput2Spinner.setAdapter(spinnerArrayAdapter);


        // The listener is attached before setChecked, so loading a checked state runs the listener
        // just as a user tap would.
        analogInput2Checkbox.setOnCheckedChangeListener(analogInput2OnCheckedChangeListener);
        analogInput2Checkbox.setChecked(enable2ndAI);

        // The level sensor flag wins over enable2ndAI, and analogInput2MsgType records the chosen
        // mode: 2 level sensor, 0 pressure sensor, 1 pressure sensor with TDH override, 3 input
        // off. onAnalogInputHelpClick2 picks its text from this value.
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
                // The override listener is attached only further down, so this initial check does
                // not fire it.
                overrideTdh2Checkbox.setChecked(true);
                analogInput2MsgType = 1;
            } else {
                // With override off here but the device's pressure TDH override flag set, the
                // checkbox is disabled and cannot be switched on.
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

        // A value of zero or less shows 10.0 as a pressure default, and the unit label is left as
        // it was.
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
        // The compensation listener is attached after this call, so loading the stored flag does
        // not write it back.
        analogInput2CompensationCheckbox.setChecked(deviceSettings.isAtmosphericInput2Flag());
        analogInput2CompensationCheckbox.setOnCheckedChangeListener(compensation2OnCheckedChangeListener);

        // The int cast drops the fraction, e.g. a stored factor of 1.8 is shown as "1".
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
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.profile_wlm_factor);
        alert.setMessage(R.string.profile_density_factor_explanation);
        alert.setCancelable(true);
        alert.setPositiveButton(R.string.button_ok, (dialog, whichButton) ->{});
        final AlertDialog dialog = alert.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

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
            // Mode 3, and any unexpected value, uses the first title with the fourth message.
            default:
                alert.setTitle(R.string.help_wlm_title1);
                alert.setMessage(R.string.help_wlm_msg4);
        }

        alert.setCancelable(true);
        alert.setPositiveButton(R.string.button_ok, (dialog, whichButton) -> {});
        final AlertDialog dialog = alert.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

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

        // Maps stored values 1 to 7 onto spinner positions 0 to 6; 4 and any unknown value select
        // position 3.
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

    private void loadTimeSync(Integer clock, boolean enable) {
        timeCheck.setOnCheckedChangeListener(timeOnCheckedChangeListener);
        timeCheck.setChecked(enable);

        // Display a dialog if the time is corrupt or the time difference is outside of +-900.
        // Display this only when the leasing mode is not active.
        int leaseMode = deviceSettings.getLeasingModeValue();
        boolean iot = false;

        // Lease modes 1 and 2 count as active leasing; the time warning is suppressed for them.
        if (leaseMode == 1 || leaseMode == 2) {
            iot = true;
        }

        // A missing "time_corrupt" extra reads as false and a missing "timeDifference" as 0, so
        // both count as a valid time.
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

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                clockText.setText(cal.getTime().toLocaleString());
                cal.add(Calendar.SECOND, 1);

                // Reposts itself every second, so the clock keeps ticking for as long as the
                // handler runs; cal advances one second after each display.
                handler.postDelayed(this, 1000);
            }
        };

        cal.setTimeInMillis(new Date().getTime());
        // The displayed clock starts at the current phone time plus the device offset in clock,
        // plus 6 seconds; e.g. clock = 10 starts it 16 s ahead.
        cal.add(Calendar.SECOND, clock + 6);
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Function that shows a warning and cancels the changes once it is confirmed.
     */
    private void showSavingWarning() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.profile_alert_message1);
        dialog.setMessage(getString(R.string.profile_alert_message2));
        dialog.setCancelable(false);
        // The dialog cannot be dismissed and has only OK, so confirming always discards the
        // changes through cancelSystem.
        dialog.setPositiveButton(R.string.button_ok,
                (dialog1, rId) -> cancelSystem());
        final AlertDialog dialogBox = dialog.create();
        DialogHelper.showDialogWithCheck(this, dialogBox);
    }

    /**
     * Function that shows a hint about saving the settings.
     */
    private void showSavingSettingsHint() {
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

    private void loadLeasingModeEnabled(boolean enable, int leaseMode) {

        if (enable) {
            leasingModeLayout.setVisibility(View.VISIBLE);
        } else {
            leasingModeLayout.setVisibility(View.GONE);
        }

        // Leasing modes 1 and 2 lock time synchronisation and the factory reset.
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

        // The listener is attached after setChecked so that loading the state does not open
        // LeasingModeConfig; any later toggle opens it.
        leasingModeCheckbox.setOnCheckedChangeListener(leasingModeOnCheckedChangeListener);
        // The toggle is usable only when the "onlineStatus" extra is true; a missing extra
        // disables it.
        leasingModeCheckbox.setEnabled(extras.getBoolean("onlineStatus"));
    }

    CompoundButton.OnCheckedChangeListener leasingModeOnCheckedChangeListener =
            (buttonView, isChecked) -> startAssetProtectionMode();

    /**
     * Function called when the asset protection mode button is clicked.
     */
    private void startAssetProtectionMode() {
        // Receivers are unregistered before leaving, because this screen finishes and is started
        // again when LeasingModeConfig returns.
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

        // Tells LeasingModeConfig that it was not opened from the dashboard.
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
        // requestCode must be the ordinal of a Global.connectionCode value, or this index throws
        // ArrayIndexOutOfBoundsException.
        switch (Global.connectionCode.values()[requestCode]) {
            case LEASING_MODE:
                // Remove gui
                finish();

                // Open the installation settings again with the same extras
                Intent installIntent = new Intent(this, PumpInstallationSettingsPS2.class);
                installIntent.putExtras(extras);
                startActivity(installIntent);
                break;
            case BARCODE_RESULT:
                try {
                    // A null data intent or missing extras throws inside the try and is only
                    // logged, leaving the serial field unchanged.
                    String barcodeResult =
                            Objects.requireNonNull(data.getExtras()).getString("barcode_result");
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
        // Pump number 0 is replaced with 500 before the profile lookup below.
        if (deviceSettings.getPumpNo() == 0) {
            deviceSettings.setPumpNo(500);
        }

        // update pump profile based on the pump number
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        int appendedPump = pumpDatabase.getAppendedPump();

        boolean psBoosterEnabled = deviceSettings.isSpeedLimitFlag();
        boolean echoEnabled = deviceSettings.isPumpOffFlag();

        // The speed limit is kept only when the speed limit flag is on and the pump-off flag is
        // off, and it is then clamped, e.g. a limit of 70 with a 60 Hz maximum is stored as 60.
        if (psBoosterEnabled && !echoEnabled) {
            // Keep the speed limit, but clamp it to the pump's maximum speed in Hz
            int psBoosterValue = deviceSettings.getSpeedLimitValue();
            if (psBoosterValue > pumpDatabase.getMaxSpeedHz()) {
                psBoosterValue = pumpDatabase.getMaxSpeedHz();
                deviceSettings.setSpeedLimitValue(psBoosterValue);
            }
        } else if (appendedPump == Global.appendedPump.PSK2.ordinal()
                || appendedPump == Global.appendedPump.PSK2A.ordinal()) {
            // The pump is PSK2/PSK2A. Set speed limit to the maximum speed in Hz
            deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeedHz());
        } else {
            // All other pumps take getMaxSpeed rather than the Hz value.
            deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
        }

        // With PSU speed control off, its value is reset to the pump's maximum speed in Hz.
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
        firmwareText.requestFocus();

        // Intent that returns the settings to the caller.
        Intent intent = new Intent();

        // Convert the flow meter range between liters and gallons when the unit is swapped
        if (deviceSettings.isFlowMeterSwapUnitFlag()) {
            if (output.unitSetting == 1) {
                // Adding 0.5 before the int cast rounds half up for non-negative ranges, e.g. 1000
                // * 0.2641720524 + 0.5 = 264.67, stored as 264.
                deviceSettings.setFlowMeterRange((int) (deviceSettings.getFlowMeterRange() * 0.2641720524 + 0.5));
            } else {
                // Same rounding the other way, e.g. 100 * 3.785411784 + 0.5 = 379.04, stored as
                // 379.
                deviceSettings.setFlowMeterRange((int) (deviceSettings.getFlowMeterRange() * 3.785411784 + 0.5));
            }
        }

        intent.putExtras(extras);
        // The caller tells a save from a reset by this result code; the extras travel with it,
        // including the "synchronizeTime" choice.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
        finish();
    }

    /**
     * Function that cancels and closes the activity without saving the values
     */
    private void cancelSystem() {
        // No result is set before finish, so the caller receives the default cancelled result and
        // no changes are returned.
        DeviceSettings oldDeviceSettings = new DeviceSettings(originalDeviceSettings);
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

    private void askForReset() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.profile_Factory_reset_1);

        // Demo pumps only get an information message, and its OK does nothing; real pumps get a
        // non-cancelable confirmation that resets.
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
        if (connectStateReceiver != null) {
            unregisterReceiver(connectStateReceiver);
        }
        if (actualDataReceiver != null) {
            unregisterReceiver(actualDataReceiver);
        }

        Intent intent = new Intent();
        intent.putExtras(extras);
        // Hands the reset to the caller through the RESET_DATAMODULE result code with the
        // unchanged extras.
        setResult(Global.connectionCode.RESET_DATAMODULE.ordinal(), intent);
        finish();
    }

    /**
     * Function that is called when the help button for motor character is pressed.
     *
     * @param view This buttons view.
     */
    public void onMotorCharHelpClick(View view) {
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

    CompoundButton.OnCheckedChangeListener compensation2OnCheckedChangeListener = (buttonView, isChecked) -> {
        if (isChecked) {
            deviceSettings.setAtmosphericInput2Flag(true);
        } else {
            deviceSettings.setAtmosphericInput2Flag(false);
        }
    };

    CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = (buttonView, isChecked) -> {
        // Stored in extras so that saveSystem returns the choice to the caller.
        extras.putBoolean("synchronizeTime", isChecked);
    };

}
