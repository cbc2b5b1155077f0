/*
 * Shows the installed and latest firmware versions for the connected pump's data module and, where
 * fitted, its PSK2 or PSK2A add-on, and lets the user choose which to program. onCreate reads the
 * shared DeviceSettings singleton and the pump profile, then sets each program button through a
 * chain of enable and disable steps in which the last step to touch a button decides its state.
 * Program buttons open a confirmation whose Update choice calls initSave with a firmware name,
 * while back and Cancel call cancelSystem. Both return the launching extras under the
 * PROGRAMM_FIRMWARE result code, with filename_prog holding the name or "NONE".
 */
package com.torvifen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.FirmwareUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

// Activity for informing about the update process for firmware
public class FirmwareUpdate extends AppCompatActivity {
    private static final String TAG = "FirmwareUpdate";
    /**
     * Bundle from the launching intent. This activity writes filename_prog and
     * custom_firmware_psk2 into it and returns the whole bundle as its result, so any other keys
     * the caller set pass back unchanged.
     */
    private Bundle extras;
    private boolean onCheckCalledFirstTime;

    /**
     * Profile found by pump number, or else a fallback chosen by device class. It stays null when
     * neither applies, which is why the PSK checks below test for null.
     */
    private PumpDatabase pumpDatabase;
    private DeviceSettings deviceSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmupdate);

        extras = getIntent().getExtras();

        // Get the singleton of the device settings
        deviceSettings = DeviceSettings.getInstance();

        TextView pumpNameTV = findViewById(R.id.title_tv);
        TextView pumpNrTV = findViewById(R.id.title_add_tv);

        pumpNameTV.setText(deviceSettings.getPumpName());
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if(pumpDatabase != null){
            // The label reads controller, space, type, dash, pump. For example, values "A", "B"
            // and "C" give "A B-C".
            pumpNrTV.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-"
                    + pumpDatabase.getPump());
        } else {
            pumpNrTV.setText("");
        }

        // The fallback runs after the label is set, so the label stays empty while the fallback
        // profile still decides the PSK rows and buttons.
        if(pumpDatabase == null) {
            switch (deviceSettings.getDeviceClass()) {
                case 2:
                    pumpDatabase = PumpDatabases.getProfile(1);
                    break;
                case 3:
                    pumpDatabase = PumpDatabases.getProfile(500);
                    break;
                case 4:
                    pumpDatabase = PumpDatabases.getProfile(5000);
                    break;
                default:
                    break;
            }
        }

        Button programmBtn = findViewById(R.id.ProgramButton);
        programmBtn.setOnClickListener(this.programOnClickListener);
        if (deviceSettings == null) {
            deviceSettings = DeviceSettings.getInstance();
        }
        boolean isLeasingModeEnabled = deviceSettings.isLeasingModeEnabled();
        // Stays 0.0 when the module version is missing or empty. Otherwise the string is parsed as
        // a double, so "4.3" gives 4.3, and a non-numeric string throws NumberFormatException.
        double dataModuleSoftwareVersion = 0.0;
        if (deviceSettings.getDMSoftwareVersion() != null && !deviceSettings.getDMSoftwareVersion().isEmpty()) {
            dataModuleSoftwareVersion = Double.parseDouble(deviceSettings.getDMSoftwareVersion());
        } else {
            Log.e(TAG, "onCreate: deviceSettings.getDMSoftwareVersion() is null or isEmpty use default 0.0");
        }
        // First pass for the main button: leasing mode with a module version of 1.8 or higher
        // disables it. The later steps below can still change this.
        if (isLeasingModeEnabled && dataModuleSoftwareVersion >= 1.8) {
            BaseUtils.disableButton(this, programmBtn);
        } else {
            BaseUtils.enableButton(this, programmBtn);
        }

        Button pskprogrammBtn = findViewById(R.id.PskProgramButton);
        pskprogrammBtn.setOnClickListener(this.pskProgramOnClickListener);
        BaseUtils.enableButton(this, pskprogrammBtn);

        LinearLayout psk2VersionLine = findViewById(R.id.psk2_value_line);
        LinearLayout psk2LabelLine = findViewById(R.id.psk2_label_line);
        LinearLayout psk2ButtonValueLine = findViewById(R.id.psk2_ButtonValueLine);
        // The add-on rows appear only for PSK2 or PSK2A. The profile stores the add-on as an int
        // that is compared with the enum ordinal.
        if (pumpDatabase != null && (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() ||
                pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal())) {
            psk2VersionLine.setVisibility(View.VISIBLE);
            psk2LabelLine.setVisibility(View.VISIBLE);
            psk2ButtonValueLine.setVisibility(View.VISIBLE);
        } else {
            psk2VersionLine.setVisibility(View.GONE);
            psk2LabelLine.setVisibility(View.GONE);
            psk2ButtonValueLine.setVisibility(View.GONE);
        }

        Button changeLogBtn = findViewById(R.id.changelog_button);
        changeLogBtn.setOnClickListener(changeLogOnClickListener);
        BaseUtils.enableButton(this, changeLogBtn);

        Button cancelsystemBtn = findViewById(R.id.cancel_button);
        cancelsystemBtn.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancelsystemBtn);

        TextView textprogfirmware = findViewById(R.id.firmware_actual_value);
        TextView firmwareLatestTextView = findViewById(R.id.firmware_latest_value);
        TextView textserial = findViewById(R.id.serial_value);
        TextView textPskfirmware = findViewById(R.id.firmware_psk2_actual_value);
        TextView firmwarePskLatestTextView = findViewById(R.id.firmware_psk2_latest_value);

        // set software versions of data module and pump to 0.0 if they are null
        if(deviceSettings.getDMSoftwareVersion() == null)
            deviceSettings.setDMSoftwareVersion("0.0");
        // A missing pump version becomes "0.0", which parses below every PSK latest value used
        // below and so enables the PSK button. These defaults come after dataModuleSoftwareVersion
        // was computed and do not change it.
        if(deviceSettings.getPumpSoftwareVersion() == null)
            deviceSettings.setPumpSoftwareVersion("0.0");

        textserial.setText(deviceSettings.getPumpId() + "");
        textprogfirmware.setText(deviceSettings.getDMSoftwareVersion());
        // Picks the "latest" label by device class. Class 3 uses a fixed value, class 4 asks
        // FirmwareUtils for the hardware variant's version, and any other class uses a fixed value
        // and hides the changelog button.
        switch (deviceSettings.getDeviceClass()) {
            case 3:
                firmwareLatestTextView.setText("4.40");
                changeLogBtn.setVisibility(View.VISIBLE);
                // When the caller flags that no proper firmware is installed, the installed value
                // shows as 0.0 and an informational dialog explains it. Case 4 repeats the same
                // handling.
                if (extras.getBoolean("noProperFirmware")) {
                    textprogfirmware.setText("0.0");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(FirmwareUpdate.this);
                    alertDialog.setMessage(getString(R.string.firm_hint2));
                    alertDialog.setTitle(getString(R.string.firm_title))
                            .setPositiveButton("OK", null);
                    alertDialog.show();
                }
                break;
            case 4:
                String hardwareVariantVersion = deviceSettings.getPumpHardwareVersion();
                firmwareLatestTextView.setText(FirmwareUtils.getSoftwareStringForHardwareVariant(hardwareVariantVersion));
                changeLogBtn.setVisibility(View.VISIBLE);
                // no proper firmware installed: show 0.0 and a hint
                if (extras.getBoolean("noProperFirmware")) {
                    textprogfirmware.setText("0.0");
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(FirmwareUpdate.this);
                    alertDialog.setMessage(getString(R.string.firm_hint2));
                    alertDialog.setTitle(getString(R.string.firm_title))
                            .setPositiveButton("OK", null);
                    alertDialog.show();
                }
                break;
            default:
                firmwareLatestTextView.setText("2.27");
                changeLogBtn.setVisibility(View.GONE);
                break;
        }
        textPskfirmware.setText(deviceSettings.getPumpSoftwareVersion());

        // PSK2 example: with a pump version of "1.40", which is below 1.54, the button is enabled.
        // With "1.60" it is disabled, unless pump_is_demo_pump is 1 to 4, in which case it stays
        // enabled.
        if (pumpDatabase != null && pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
            firmwarePskLatestTextView.setText("1.54");
            if (Double.parseDouble(deviceSettings.getPumpSoftwareVersion()) < Double.parseDouble("1.54")) {
                BaseUtils.enableButton(this, pskprogrammBtn);
            } else if (extras.getInt("pump_is_demo_pump", 0) != 1
                    && extras.getInt("pump_is_demo_pump", 0) != 2
                    && extras.getInt("pump_is_demo_pump", 0) != 3
                    && extras.getInt("pump_is_demo_pump", 0) != 4) {
                BaseUtils.disableButton(this, pskprogrammBtn);
            } else if (extras.getInt("pump_is_demo_pump", 0) == 1
                    || extras.getInt("pump_is_demo_pump", 0) == 2
                    || extras.getInt("pump_is_demo_pump", 0) == 3
                    || extras.getInt("pump_is_demo_pump", 0) == 4) {
                BaseUtils.enableButton(this, pskprogrammBtn);
            }
        } else if (pumpDatabase != null && pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
            double latestPskSoftwareVersion = 0;
            // For PSK2A, the latest version depends on whether the controller type counts as high
            // power. The enable rule then matches the PSK2 branch using that value.
            if (Constant.isHighPowerControllerType(deviceSettings.getControllerType())) {
                firmwarePskLatestTextView.setText("3.16");
                latestPskSoftwareVersion = Double.parseDouble("3.16");
            } else {
                firmwarePskLatestTextView.setText("2.30");
                latestPskSoftwareVersion = Double.parseDouble("2.30");
            }

            if (Double.parseDouble(deviceSettings.getPumpSoftwareVersion()) < latestPskSoftwareVersion) {
                BaseUtils.enableButton(this, pskprogrammBtn);
            } else if (extras.getInt("pump_is_demo_pump", 0) != 1
                    && extras.getInt("pump_is_demo_pump", 0) != 2
                    && extras.getInt("pump_is_demo_pump", 0) != 3
                    && extras.getInt("pump_is_demo_pump", 0) != 4) {
                BaseUtils.disableButton(this, pskprogrammBtn);
            } else if (extras.getInt("pump_is_demo_pump", 0) == 1
                    || extras.getInt("pump_is_demo_pump", 0) == 2
                    || extras.getInt("pump_is_demo_pump", 0) == 3
                    || extras.getInt("pump_is_demo_pump", 0) == 4) {
                BaseUtils.enableButton(this, pskprogrammBtn);
            }
        }
        // always enable for demo pumps
        if (extras.getInt("pump_is_demo_pump", 0) == 1
                || extras.getInt("pump_is_demo_pump", 0) == 2
                || extras.getInt("pump_is_demo_pump", 0) == 3
                || extras.getInt("pump_is_demo_pump", 0) == 4) {
            BaseUtils.enableButton(this, programmBtn);
        } else if (!extras.getBoolean("noProperFirmware")) {
            BaseUtils.disableButton(this, programmBtn);
        }

        // This switch can only enable the main button for classes 2 to 4, when the module version
        // is below that class's latest. For example, class 3 at 4.30 is below 4.40 and is enabled.
        // Any other class is disabled here even for demo pumps.
        switch (deviceSettings.getDeviceClass()) {
            case 2:
                if (dataModuleSoftwareVersion < Double.parseDouble("2.27")) {
                    BaseUtils.enableButton(this, programmBtn);
                }
                break;
            case 3:
                if (dataModuleSoftwareVersion < Double.parseDouble("4.40")) {
                    BaseUtils.enableButton(this, programmBtn);
                }
                break;
            case 4:
                Log.i(TAG, "onCreate: dataModuleSoftwareVersion: " + dataModuleSoftwareVersion);
                String firmwareForHardwareVariantString = FirmwareUtils.getSoftwareStringForHardwareVariant(deviceSettings.getPumpHardwareVersion());
                Log.i(TAG, "onCreate: latestSoftwareVersionForVariantString: " + firmwareForHardwareVariantString);
                // version 1.69 is excluded from updating
                if (dataModuleSoftwareVersion < Double.parseDouble(firmwareForHardwareVariantString)
                        && dataModuleSoftwareVersion != Double.parseDouble("1.69")) {
                    BaseUtils.enableButton(this, programmBtn);
                }
                break;
            default:
                BaseUtils.disableButton(this, programmBtn);
                break;
        }

        // Disable updates for these PSK2 / PSK2A software version ranges
        if (pumpDatabase != null && pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
            if (Double.parseDouble(deviceSettings.getPumpSoftwareVersion()) >= 1.3
                    && Double.parseDouble(deviceSettings.getPumpSoftwareVersion()) <= 1.33) {
                BaseUtils.disableButton(this, pskprogrammBtn);
            }
        } else if (pumpDatabase != null && pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
            // Only PSK2A units check the data module range here, and a module version of 0.0
            // (missing) is not disabled by it.
            if (dataModuleSoftwareVersion > 0.0 && dataModuleSoftwareVersion <= 4.16) {
                BaseUtils.disableButton(this, programmBtn);
            }
            if (Double.parseDouble(deviceSettings.getPumpSoftwareVersion()) > 0.0
                    && Double.parseDouble(deviceSettings.getPumpSoftwareVersion()) <= 2.17) {
                BaseUtils.disableButton(this, pskprogrammBtn);
            }
        }

        // set filename and set extra to "none"
        extras.putString("filename_prog", "NONE");

        TextView textchoose = findViewById(R.id.choosetextid);

        // set psk2 software extras to "NONE"
        extras.putString("custom_firmware_psk2", "NONE");
    }

    /**
     * Is executed on back button press; abort with cancelSystem()
     */
    @Override
    public void onBackPressed() {
        cancelSystem();
    }

    /**
     * Shows confirmation parameter setting AlertDialog
     */
    private void getConfirmation(String filename) {
        // The dialog cannot be dismissed by back or an outside tap. Update passes filename to
        // initSave, and Cancel only closes the dialog and leaves this screen open.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FirmwareUpdate.this);
        alertDialog.setTitle(R.string.firm_title);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(R.string.button_update,
                (dialog, which) -> initSave(filename));

        alertDialog.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
        });
        alertDialog.setMessage(R.string.firm_hint1);
        DialogHelper.showDialogWithCheck(this, alertDialog.create());
    }

    /**
     * Resets the file extras and sets PROGRAMM_FIRMWARE as the result of this activity
     */
    private void cancelSystem() {
        // Returns the same result code as initSave. The caller can tell a cancel apart only by
        // filename_prog being "NONE".
        Intent returnIntent = new Intent();
        extras.putString("filename_prog", "NONE");
        extras.putString("custom_firmware_psk2", "NONE");
        returnIntent.putExtras(extras);
        setResult(Global.connectionCode.PROGRAMM_FIRMWARE.ordinal(), returnIntent);
        finish();
    }

    /**
     * Sets extras and sets PROGRAMM_FIRMWARE as the result of this activity
     *
     * @param filename Name of the file which is used by the firmware update
     */
    private void initSave(String filename) {
        // custom_firmware_psk2 keeps the "NONE" written in onCreate or by the PSK click handler.
        extras.putString("filename_prog", filename);
        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        setResult(Global.connectionCode.PROGRAMM_FIRMWARE.ordinal(), returnIntent);
        finish();
    }

    /**
     * Nothing to build: the layout has no file spinner and onCreate does not call this. The
     * program buttons offer the firmware by type ("PS2", "PSK2A", ...) and Dashboard opens the
     * image for it, for PS2 the one FirmwareUtils names for the hardware variant.
     */
    private void createFileSpinner() {
    }

    public class FileOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Clearing the selection resets filename_prog to "NONE", while choosing an item
            // changes nothing.
            extras.putString("filename_prog", "NONE");
        }
    }

    // -=================================== ONCLICK =========================================-

    CompoundButton.OnCheckedChangeListener spinnercheckboxOnCheckedChangeListener = (buttonView, isChecked) -> {
    };

    /**
     * OnClick for the program button
     */
    private final View.OnClickListener programOnClickListener = view -> {
        // Demo pumps, meaning pump_is_demo_pump from 1 to 4, always request "Demopump" whatever
        // their class. Other pumps get a name per device class, and an unknown class returns
        // "NONE" at once without a dialog.
        if (extras.getInt("pump_is_demo_pump", 0) == 1
                || extras.getInt("pump_is_demo_pump", 0) == 2
                || extras.getInt("pump_is_demo_pump", 0) == 3
                || extras.getInt("pump_is_demo_pump", 0) == 4) {
            getConfirmation("Demopump");
        } else {
            switch (deviceSettings.getDeviceClass()) {
                case 2:
                    getConfirmation("DataModule");
                    break;
                case 3:
                    getConfirmation("DataModuleV2");
                    break;
                case 4:
                    getConfirmation("PS2");
                    break;
                default:
                    cancelSystem();
                    break;
            }
        }
    };

    /**
     * OnClick for the PSK program button
     */
    private final View.OnClickListener pskProgramOnClickListener = view -> {
        // Demo pumps again request "Demopump". Otherwise PSK2 maps to "PSK2", and every other
        // add-on value maps to "PSK2A".
        if (extras.getInt("pump_is_demo_pump", 0) == 1
                || extras.getInt("pump_is_demo_pump", 0) == 2
                || extras.getInt("pump_is_demo_pump", 0) == 3
                || extras.getInt("pump_is_demo_pump", 0) == 4) {
            getConfirmation("Demopump");
        } else {
            extras.putString("custom_firmware_psk2", "NONE");

            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                getConfirmation("PSK2");
            } else {
                getConfirmation("PSK2A");
            }
        }
    };

    /**
     * OnClick for the Button Change Log
     */
    private final View.OnClickListener changeLogOnClickListener = view -> {
        // Class 2 and any unknown class open the dialog with empty text. Class 3 reads a fixed raw
        // changelog, and class 4 reads the resource that FirmwareUtils picks for the hardware
        // variant.
        String changeLogText = "";
        switch (deviceSettings.getDeviceClass()) {
            case 2:
                break;
            case 3:
                changeLogText = BaseUtils.getStringFromInputStream(getResources().openRawResource(R.raw.v2_psk2a_changelog));
                break;
            case 4:
                String hardwareVariantVersion = deviceSettings.getPumpHardwareVersion();
                Log.i(TAG, "foo: ChangeLogOnClickListener: hardwareVariantVersion: " + hardwareVariantVersion);
                int firmwareChangelogResourceIdForHardwareVariant = FirmwareUtils.getFirmwareChangelogResourceIdForHardwareVariant(hardwareVariantVersion);
                changeLogText = BaseUtils.getStringFromInputStream(getResources().openRawResource(firmwareChangelogResourceIdForHardwareVariant));
                break;
            default:
                break;
        }
        DialogHelper.showDialog(this,
                getString(R.string.firmware_log), changeLogText,
                false, true, null);
    };

    /**
     * OnClick for the button Cancel --> Does emulate a press on the back button
     */
    private final View.OnClickListener cancelOnClickListener = view -> cancelSystem();

}
