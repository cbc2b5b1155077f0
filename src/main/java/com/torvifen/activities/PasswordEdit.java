/*
 * Takes a new password twice for the group picked in PasswordConfig and sends it to the device as
 * one encrypted 0x5B message. onCreate reads the group ordinal from shared preferences, titles the
 * screen for it, and builds the protocol stream from the forwarded extras. Save runs
 * validateFields, which returns the first failing check as a code. A nonzero code goes to
 * showHint; success either sends through savePassword or, for demo values 3 and 4, just closes.
 */
package com.torvifen.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;

public class PasswordEdit extends AppCompatActivity {

    private static final String TAG = "PasswordEdit";

    private Bundle extras;
    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    private DeviceSettings deviceSettings;
    private EditText newPasswordEditText, confirmPasswordEditText;
    /**
     * Group ordinal from preferences. It is written in clear into command byte 4.
     */
    private int editedType = 0;

    /**
     * These are final ints initialized with literals, so they are constant expressions and can
     * serve as case labels in showHint even though they are not static.
     */
    private final int VALIDATION_SUCCESS = 0;
    private final int NEW_PASSWORD_EMPTY = 1;
    private final int CONFIRM_PASSWORD_EMPTY = 2;
    private final int NEW_PASSWORD_TOO_LONG = 3;
    private final int CONFIRM_PASSWORD_TOO_LONG = 4;
    private final int PASSWORD_NOT_IDENTICAL = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_edit);

        extras = getIntent().getExtras();
        Bluetooth mService = Dashboard.getService();

        protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);
        deviceSettings = DeviceSettings.getInstance();
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        TextView titleTextView = findViewById(R.id.title_add_tv);
        titleTextView.setText("3.65");

        TextView passwordTypeTitleTextView = findViewById(R.id.password_type_title_tv);
        newPasswordEditText = findViewById(R.id.new_password_et);
        confirmPasswordEditText = findViewById(R.id.confirm_password_et);

        // With no stored value this falls back to the GUEST ordinal.
        editedType = sharedPreferencesHelper.getInt("settings_pump_pw_edit_type", Global.password_group.GUEST.ordinal());
        // A value outside 0-2 leaves the layout's own title text.
        switch (editedType) {
            case 0:
                passwordTypeTitleTextView.setText(getString(R.string.password_hint3));
                break;
            case 1:
                passwordTypeTitleTextView.setText(getString(R.string.password_hint4));
                break;
            case 2:
                passwordTypeTitleTextView.setText(getString(R.string.password_hint5));
                break;

        }

        // Header Definition with Cancel and Save Button
        Button cancel_Button = findViewById(R.id.cancel_button);
        cancel_Button.setOnClickListener(cancelOnClickListener);

        Button save_Button = findViewById(R.id.save_button);
        save_Button.setOnClickListener(saveOnClickListener);

        BaseUtils.enableButton(this, cancel_Button);
        BaseUtils.enableButton(this, save_Button);

        cancel_Button.requestFocus();
    }

    private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener saveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any exception is only logged, so the screen stays open with its input kept.
            try {
                // Validate all fields
                int validationResult = validateFields();
                if (validationResult == VALIDATION_SUCCESS) {
                    // Demo values 3 and 4 close the screen without sending anything.
                    if (PasswordEdit.this.extras.getInt("pump_is_demo_pump", 0) != 3 && PasswordEdit.this.extras.getInt("pump_is_demo_pump", 0) != 4) {
                        savePassword();
                    } else {
                        finish();
                    }

                } else {
                    showHint(validationResult);
                }

            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Function to check if all fields are filled correct
     *
     * @return 0 = all ok <> 0 = die int-Zahl zeigt eine Ausnahme (fehlerfeld)
     */
    private int validateFields() {
        // Checks run in order and the first failure wins, focusing the field it names. For
        // example, a 31-character new password with an empty confirmation returns 2, because
        // emptiness is tested before length. Only the exact empty string counts as empty; spaces
        // count as content.
        if (newPasswordEditText.getText().toString().equalsIgnoreCase("")) {
            newPasswordEditText.requestFocus();
            return NEW_PASSWORD_EMPTY;
        } else if (confirmPasswordEditText.getText().toString().equalsIgnoreCase("")) {
            confirmPasswordEditText.requestFocus();
            return CONFIRM_PASSWORD_EMPTY;
        } else if (newPasswordEditText.getText().toString().length() > 30) {
            newPasswordEditText.requestFocus();
            return NEW_PASSWORD_TOO_LONG;
        } else if (confirmPasswordEditText.getText().toString().length() > 30) {
            confirmPasswordEditText.requestFocus();
            return CONFIRM_PASSWORD_TOO_LONG;
        } else if (!confirmPasswordEditText.getText().toString().equals(newPasswordEditText.getText().toString())) {
            confirmPasswordEditText.requestFocus();
            return PASSWORD_NOT_IDENTICAL;
        }

        return VALIDATION_SUCCESS;
    }

    private void savePassword() {
        // Same layout as in PasswordConfig. Here byte 4 is always 1, so saving a password also
        // sends protection as on.
        byte[] uncrypted = new byte[36];

        uncrypted[0] = deviceSettings.getkeyId()[0];
        uncrypted[1] = deviceSettings.getkeyId()[1];
        uncrypted[2] = deviceSettings.getkeyId()[2];
        uncrypted[3] = deviceSettings.getkeyId()[3];
        uncrypted[4] = 0x01;

        // After validation this equals the new-password text, so reading either field gives the
        // same bytes.
        String string = confirmPasswordEditText.getText().toString();
        // At most 31 characters are copied, one byte each (the char's low 8 bits, as the login
        // check encodes it), and unused bytes keep the array's zero fill. For example, "abc"
        // fills indices 5-7 and leaves 8-35 as 0.
        for (int i = 0; i < string.length() && i < 31; i++) {
            uncrypted[i + 5] = (byte) string.charAt(i);
        }

        try {
            byte[] crypted = SecurityUtils.messageAESEncryption(uncrypted);
            byte[] command = new byte[37];

            System.arraycopy(crypted, 0, command, 0, 4);    // keyID
            command[4] = (byte) editedType; // passwordType (admin,user,guest)
            System.arraycopy(crypted, 4, command, 5, 32); // new password

            protocolOutputStreamV2.sendLongMessageBluetooth(0x5B, SecurityUtils.appendCRC16(command));
            // Reached only when encryption and the send return normally; otherwise the catch logs
            // and the screen stays open.
            finish();

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    private void showHint(int validationResult) {
        AlertDialog.Builder alert = new AlertDialog.Builder(PasswordEdit.this);

        alert.setTitle(getString(R.string.password_hint6));

        // Fehlermeldung abhaengig von validationResult
        switch (validationResult) {
            case NEW_PASSWORD_EMPTY:
            case CONFIRM_PASSWORD_EMPTY:
                alert.setMessage(getString(R.string.password_hint7));
                break;
            case NEW_PASSWORD_TOO_LONG:
            case CONFIRM_PASSWORD_TOO_LONG:
                alert.setMessage(getString(R.string.password_hint8));
                break;
            case PASSWORD_NOT_IDENTICAL:
                alert.setMessage(getString(R.string.password_hint9));
                break;
            default:
                alert.setMessage(R.string.siteinfo_hint4);
                break;
        }

        alert.setCancelable(true);
        // The empty handler means OK only closes the dialog; input and focus stay as
        // validateFields left them.
        alert.setPositiveButton(R.string.button_ok, (dialog, which) -> {
        });


        AlertDialog alertDialog = alert.create();
        DialogHelper.showDialogWithCheck(PasswordEdit.this, alertDialog);
    }
}
