package com.torvifen.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.zxing.activity.CaptureActivity;

import de.lorentz.pumpscanner.R;
import java.util.Arrays;

public class PumpInstallationSettingsPSK2A extends AppCompatActivity {
    private final static String TAG;

    private Output output;
    private DeviceSettings deviceSettings;

    private Bundle extras;

    private int analogInput2MsgType;

    private LinearLayout analogInput2OffsetLl;
    private LinearLayout analogInput2FactorLabelLl;
    private LinearLayout analogInput2FactorLl;
    private LinearLayout analogInput2OverrideTdhLl;
    private EditText analogInput2Text;
    private TextView analogInput2Unit;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox overrideTdh2Checkbox;
    private Spinner pumpSpinner;

    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;

    /**
     * Set when settings have changed and must be written back when leaving the screen.
     */
    private boolean mustSave = false;

    /**
     * Each help handler shows a cancelable dialog whose single OK button only dismisses it.
     */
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
            // Settings are saved only when there are pending changes and the device is online;
            // otherwise the edit is cancelled. A NullPointerException, for example from missing
            // extras, is only logged, so neither save nor cancel completes.
            if (mustSave && extras.getBoolean("onlineStatus")) saveSystem();
            else cancelSystem();
        } catch (NullPointerException npe) {
            Log.e(TAG, "Exception: " + npe.getMessage(), npe);
        }
    }

    public class analogInput2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

        /**
         * Runs both on user selection and when the spinner first reports its initial position, so
         * this is also where the visible rows get their starting state.
         */
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            // 0: pressure sensor, 1: water level measurement, anything else: input disabled
            switch (position) {
                case 1:
                    // This runs only when the input actually switches into water-level mode, so
                    // picking the same mode again shows no dialog. Pressure control that used this
                    // input is switched off, and any constant-value mode that depended on it is
                    // reset to NONE with no source.
                    if (!deviceSettings.isPressureWLMFlag2()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
                        builder.setTitle(getString(R.string.profile_analog_input_config_title));
                        builder.setMessage(getString(R.string.profile_hint_message4));
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.button_ok, (dialog, which) -> {});
                        AlertDialog alert = builder.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, alert);

                        // The version string is parsed as a decimal number, so "4.28" counts as
                        // newer than 4.27 but not yet 4.33. A non-numeric version makes
                        // parseDouble throw a NumberFormatException.
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                            // Above 4.27, pressure control uses input control 2 and the EVO
                            // constant-pressure mode. At 4.27 or below, it uses input control 1
                            // with its own source and the older constant-pressure or stop-pressure
                            // modes.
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

                    // The offset row applies only to water-level readings; the pressure and
                    // disabled cases hide it.
                    analogInput2OffsetLl.setVisibility(View.VISIBLE);

                    // Factor fields are shown only from device software 4.33 on.
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                        analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                        analogInput2FactorLl.setVisibility(View.VISIBLE);
                    }

                    // In water-level mode this input cannot override TDH. Its override row is
                    // hidden, the flag is cleared, and the first input's override checkbox is made
                    // usable again.
                    analogInput2OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh2Checkbox.setVisibility(View.GONE);
                    if (!overrideTdh1Checkbox.isEnabled()) {
                        overrideTdh1Checkbox.setEnabled(true);
                        overrideTdh1Checkbox.setTextColor(Color.BLACK);
                    }

                    deviceSettings.setPressureSensor2Flag(true);
                    deviceSettings.setPressureTDHOverrideFlag2(false);
                    deviceSettings.setPressureWLMFlag2(true);
                    analogInput2Unit.setText(output.outputString(0d, Output.ValueType.WATER_LEVEL, false, true));

                    // The message type records the input's mode: 0 is pressure, 1 is pressure with
                    // TDH override, 2 is water level and 3 is disabled.
                    analogInput2MsgType = 2;

                    analogInput2Text.requestFocus();
                    break;

                case 0:
                    // This mirrors the water-level case. Leaving water-level mode for pressure
                    // also clears pressure control and any constant-value mode that depended on
                    // it.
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
                    // Restores the checkbox and message type from the stored flag, so reselecting
                    // pressure keeps a previously chosen TDH override.
                    if (deviceSettings.isPressureTDHOverrideFlag2()) {
                        analogInput2MsgType = 1;
                        overrideTdh2Checkbox.setChecked(true);
                    } else {
                        overrideTdh2Checkbox.setChecked(false);
                    }
                    // Only one input may override TDH. While input 1 holds the override, the
                    // checkbox for input 2 is greyed out and disabled.
                    if (deviceSettings.isPressureTDHOverrideFlag()) {
                        overrideTdh2Checkbox.setEnabled(false);
                        overrideTdh2Checkbox.setTextColor(Color.GRAY);
                    }

                    deviceSettings.setPressureSensor2Flag(true);
                    deviceSettings.setPressureWLMFlag2(false);
                    analogInput2Unit.setText(output.outputString(0d, Output.ValueType.PRESSURE_PRECISE, false, true));

                    analogInput2Text.requestFocus();
                    break;

                // Any position other than 0 or 1 disables the input and clears all of its
                // pressure, override and water-level flags.
                default:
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
                // The pump type is the text before the first "-" in the selected name, so every
                // entry must contain a hyphen or substring throws. For example, "HR-14" gives
                // "HR", which shows the hint line.
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            } else {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            // These checks run after the pump-type check and take precedence over it. A flow meter
            // forces the calculated hint, and an input-2 TDH override, checked last, forces the
            // measured hint.
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }
    }

    public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            // The spinner position is mapped to the device's cable size value by Output.
            deviceSettings.setCableSizeValue(output.getCableSize(position));
        }
    }

    /**
     * Scanning starts only after the camera permission check. When permission is already granted
     * the scanner opens at once; otherwise a dialog explains or requests it, and a grant is
     * handled in onRequestPermissionsResult.
     */
    public void onScanClick(View view) {
        checkCameraPermission();
    }

    private void startScan() {
        Intent openCameraIntent = new Intent(PumpInstallationSettingsPSK2A.this, CaptureActivity.class);
        // The scan result comes back through onActivityResult with the BARCODE_RESULT ordinal as
        // its request code.
        startActivityForResult(openCameraIntent, Global.connectionCode.BARCODE_RESULT.ordinal());
    }

    private void checkCameraPermission() {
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
            // An empty result array means the request was interrupted; it is treated as not
            // granted and no scan starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult: REQUEST_CODE_CAMERA granted");
                startScan();
            }
        }
    }
}
