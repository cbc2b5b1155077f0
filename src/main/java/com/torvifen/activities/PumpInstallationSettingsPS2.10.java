package com.torvifen.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.AppUpdate;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.zxing.activity.CaptureActivity;

import de.lorentz.pumpscanner.R;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

public class PumpInstallationSettingsPS2 extends AppCompatActivity {
    Bundle originalDeviceSettings = new Bundle();
    private static final String TAG;

    private AlertDialog.Builder     builderUpdate;
    private Output                  output;
    private Bundle                  extras;
    private TextView                firmwareText, serialText, firmwareMpptText;


    private PumpDatabase            pumpDatabase;
    private CheckBox                timeCheck;

    /**
     * Read by the back-button handler: unless this is true, back discards the changes.
     */
    private boolean                 mustSave                                    = false;
    private final Calendar          cal                                         = new GregorianCalendar();
    private TextView                clockText;
    private TextView                resetButton;
    private EditText                sunSensorSerialNo;

    private CheckBox                leasingModeCheckbox;
    private LinearLayout            leasingModeLayout;
    private DeviceSettings          deviceSettings;
    private LinearLayout            resetButtonLl;

    //changeListener
    CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton b, boolean onOff) {
            extras.putBoolean("synchronizeTime", onOff);
        }
    };
    CompoundButton.OnCheckedChangeListener leasingModeOnCheckedChangeListener = (b, onOff) -> {
        startAssetProtectionMode();

    };
    private final BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent updateIntent) {
            // The irradiation value arrives as a double and is truncated to an int. The broadcast
            // must carry extras.
            PumpInstallationSettingsPS2.this.setIrradiationValue((int) Objects.requireNonNull(updateIntent.getExtras()).getDouble("actualIrradiation"));

        }
    };

    private void loadTimeSync(Integer deltaTimeSec, boolean sync) {
        // The listener is attached before setChecked, so the initial sync state is written to
        // extras whenever it differs from the checkbox's current state.
        timeCheck.setOnCheckedChangeListener(timeOnCheckedChangeListener);
        timeCheck.setChecked(sync);

        boolean leasingMode = false;
        boolean timeCorrupt = extras.getBoolean("time_corrupt");

        final int leasingModeValue = this.deviceSettings.getLeasingModeValue();
        // Leasing mode counts as active only for values 1 and 2.
        if(leasingModeValue == 1 || leasingModeValue == 2){
            leasingMode = true;
        }

        // if leasing mode not enabled, then check time diff
        if(!leasingMode){
            int deltaTime = extras.getInt("timeDifference");
            // Shows the warning when the device reports a corrupt time or the offset exceeds 900 s
            // (15 min) either way. Exactly ±900 does not trigger it.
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
        final Handler handler = new Handler(Looper.getMainLooper());

        // Runs on the main looper so it can update clockText. It re-posts itself every second for
        // as long as the handler holds it.
        final Runnable clockRunnable = new Runnable() {
            @Override
            public void run() {
                clockText.setText(cal.getTime().toLocaleString());
                cal.add(Calendar.SECOND, 1);
                handler.postDelayed(this, 1000);
            }
        };
        cal.setTimeInMillis(new Date().getTime());
        // The displayed clock starts at the phone time plus the device offset plus 6 seconds. It
        // then advances by one second per tick and is never resynchronised with the phone clock.
        cal.add(Calendar.SECOND, deltaTimeSec + 6);

        handler.postDelayed(clockRunnable, 1000);
    }

    private void showSavingWarning() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.profile_alert_message1);
        builder.setMessage(getString(R.string.profile_alert_message2));
        builder.setCancelable(false);
        // OK is the only choice here, and it always leaves the screen without saving.
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
            cancelSystem();
        });

        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    private void showSavingSettingsHint() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.profile_alert_message1);
        builder.setMessage(R.string.profile_hint_message1);
        builder.setCancelable(false);
        // Information only; OK just closes the dialog.
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

        });

        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    private void loadInfo(String firmware, String serial, String firmwareMppt) {
        firmwareText.setText(firmware);
        serialText.setText(serial);
        firmwareMpptText.setText(firmwareMppt);
    }

    private void loadLeasingModeEnabled(boolean showLeasingMode, int leasingModeValue){

        if(showLeasingMode){
            this.leasingModeLayout.setVisibility(View.VISIBLE);
        }else{
            this.leasingModeLayout.setVisibility(View.GONE);
        }

        boolean leasingModeOn = leasingModeValue == 1 || leasingModeValue == 2 ;
        // While leasing mode is active, time sync and factory reset are disabled. Both the button
        // and its surrounding layout are toggled.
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

        // The listener is attached only after the checkbox state is set from the device value, so
        // this initial setChecked does not open the asset protection screen.
        leasingModeCheckbox.setOnCheckedChangeListener(leasingModeOnCheckedChangeListener);
        // The leasing mode checkbox can be changed only while the device is online.
        this.leasingModeCheckbox.setEnabled(extras.getBoolean("onlineStatus"));
    }

    private void startAssetProtectionMode(){
        // PS2 APM, extras needs to be sent over
        try {
            // Receivers are released before leaving. Unregistering one that is not registered
            // throws IllegalArgumentException, which is only logged.
            if (this.connectStateReceiver != null) this.unregisterReceiver(this.connectStateReceiver);
            if (this.actualDataReceiver != null) this.unregisterReceiver(this.actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        // The asset protection screen receives all of this screen's extras, with this flag
        // cleared.
        extras.putBoolean("leasingCodeDashboard", false);
        Intent PS2apm = new Intent(this, LeasingModeConfig.class);
        PS2apm.putExtras(extras);
        startActivityForResult(PS2apm, Global.connectionCode.LEASING_MODE.ordinal());

    }
    //**********************************************************************************************
    // Handle response on Intent request
    //**********************************************************************************************
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is used as an index into the enum, so it must be a valid connectionCode
        // ordinal or this throws. Codes without a case are ignored.
        switch (Global.connectionCode.values()[requestCode]) {
            case LEASING_MODE:
                // Finish current activity and start setting activity again
                PumpInstallationSettingsPS2.this.finish();
                final Intent PS2apm = new Intent(PumpInstallationSettingsPS2.this, PumpInstallationSettingsPS2.class);

                PS2apm.putExtras(extras);
                PumpInstallationSettingsPS2.this.startActivity(PS2apm);
                break;
            case BARCODE_RESULT:
                try {
                    // A cancelled scan can return without data or extras. The resulting exception
                    // is logged, and the serial field keeps its previous text.
                    String s = Objects.requireNonNull(data.getExtras()).getString("barcode_result");
                    sunSensorSerialNo.setText(s);
                    sunSensorSerialNo.requestFocus();
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
                break;
            case UNKNOWN_SOURCE_APP_INSTALLER_ACTIVATED:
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
        // The min/max range check only applies when the data module software version is above 1.7.
        if (!checkIfMinMeasuringRangeMustBeShown()) {
            // continue - no min/max range check
            startSavingData();
        }
        else {
            // Input 1 is checked first, so only one dialog appears per attempt. Saving stays
            // blocked while either min exceeds its max. Equal min and max pass.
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

    private void startSavingData() {
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        boolean sl = deviceSettings.isSpeedLimitFlag();
        boolean po = deviceSettings.isPumpOffFlag();
        // The user's speed limit is kept only when the limit flag is set and pump-off is not. For
        // device class 4 it is still capped at the profile's max speed. In every other case it is
        // reset to the max speed.
        if (sl && !po) {
            if (deviceSettings.getDeviceClass() == 4) {
                if (deviceSettings.getSpeedLimitValue() > pumpDatabase.getMaxSpeed()) {
                    deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
                }
            }
        } else {
            deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
        }
        // The reset trigger is always cleared before the settings are handed back.
        deviceSettings.setCurrentSwitchOffResetTrigger(false);
        deviceSettings.setInternalAppVersionCounter(1.0);
        try {
            if (this.connectStateReceiver != null) this.unregisterReceiver(this.connectStateReceiver);
            if (this.actualDataReceiver != null) this.unregisterReceiver(this.actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        this.firmwareText.requestFocus();

        Intent changeProfile = new Intent();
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
        // The caller receives the extras together with the CHANGE_SETTINGS result code.
        this.setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), changeProfile);
        finish();    // Finish activity
    }

    private void cancelSystem() {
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
            // Not cancelable, so the user must pick OK (reset) or Cancel explicitly.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                resetDataModule();
            });
            builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {

            });
        }
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    private void resetDataModule() {

        if (this.connectStateReceiver != null) this.unregisterReceiver(this.connectStateReceiver);
        if (this.actualDataReceiver != null) this.unregisterReceiver(this.actualDataReceiver);
        Intent changeProfile = new Intent();
        changeProfile.putExtras(extras);
        // Unlike the other exit paths, these unregister calls are not wrapped in a catch block.
        this.setResult(Global.connectionCode.RESET_DATAMODULE.ordinal(), changeProfile);
        finish();
    }

    /**************************************************************************************************************
     ************************************** Adapter Events  ********************************************************
     *************************************************************************************************************/
    public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
            // The spinner position is mapped to a cable size value through output, so the spinner
            // order must match that mapping.
            deviceSettings.setCableSizeValue(output.getCableSize(pos));
        }

        public void onNothingSelected(AdapterView<?> adapter) {

        }
    }

    public void onSunSwitchHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_sunswitch));
        builder.setMessage(getString(R.string.profile_sunswitchhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {

        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }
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
        try {
            // Changes are sent only when something must be saved and the device is online.
            // Offline, back always discards. A missing extras bundle is caught and only logged.
            if (this.mustSave && this.extras.getBoolean("onlineStatus")) {
                saveSettings();
            } else {
                cancelSystem();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    public void onScanClick(View view) {
        checkCameraPermission();
    }

    private void startScan() {
        Intent it = new Intent(PumpInstallationSettingsPS2.this, CaptureActivity.class);
        // The scanned text comes back in onActivityResult under BARCODE_RESULT.
        startActivityForResult(it, Global.connectionCode.BARCODE_RESULT.ordinal());
    }

    // PERMISSIONS
    //**********************************************************************************************
    // Check camera permission
    //**********************************************************************************************
    private void checkCameraPermission() {
        // Starts the scanner directly when camera permission is already granted. Otherwise the
        // matching permission dialog is shown.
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

            // Only this request code is handled; its log line names it as the camera request. An
            // empty result array means the request was cancelled, so no scan starts.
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
        String irradiationVersion = deviceSettings.getDMSoftwareVersion();

        // Compared as a number: "1.8" gives true, "1.7" gives false. A version string that is not
        // numeric throws NumberFormatException.
        if (Double.parseDouble(irradiationVersion) > 1.7)
            return true;
        else
            return false;
    }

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

}
