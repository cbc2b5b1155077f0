/*
 * Lets the user turn the device's password protection on or off and open the editor for each of
 * the three password groups. onCreate builds the protocol stream from the intent extras. It then
 * sets the switch and rows from the shared DeviceSettings flag and hides rows by role or stored
 * password type. Flipping the switch by hand asks for confirmation. After OK, the flag and widgets
 * change first, then three encrypted 0x5B messages reset the admin, user and guest passwords to
 * fixed defaults. The non-exported "passwordConfig" broadcast redraws the widgets from the flag,
 * and the same receiver is called directly to roll back a failed send.
 */
package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;

public class PasswordConfig extends AppCompatActivity {

    private static final String TAG = "PasswordConfig";
    /**
     * Defaults written for each group whenever protection is toggled. Their lengths 5, 4 and 5 are
     * repeated as bounds in the copy loops below, so changing a string also means changing its
     * bound.
     */
    private static final String ADMIN_DEFAULT = "Admin";
    private static final String USER_DEFAULT = "User";
    private static final String GUEST_DEFAULT = "Guest";

    /**
     * Forwarded unchanged to PasswordEdit, and read for pump_is_demo_pump, where the values 3 and
     * 4 are handled alike.
     */
    private Bundle extras;
    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    private DeviceSettings deviceSettings;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private SwitchCompat passwordSwitch;
    private TextView adminPasswordTextView, userPasswordTextView, guestPasswordTextView;
    private LinearLayout adminPasswordLinearLayout, userPasswordLinearLayout, guestPasswordLinearLayout;
    /**
     * The first color marks rows that can be edited; the second marks rows disabled while
     * protection is off.
     */
    private int colorLorentzBlue, colorLorentzGrey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_config);

        colorLorentzBlue = Color.parseColor("#0087CD");
        colorLorentzGrey = Color.parseColor("#808080");

        extras = getIntent().getExtras();
        // The stream wraps Dashboard's current service together with the extras, and every message
        // from this screen goes through it.
        Bluetooth mService = Dashboard.getService();
        protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);
        deviceSettings = DeviceSettings.getInstance();
        // Runs before the dialog can reach messageAESEncryption, which is the only encryption call
        // made here.
        SecurityUtils.initS();

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        TextView titleTextView = findViewById(R.id.title_add_tv);
        titleTextView.setText("3.65");

        adminPasswordLinearLayout = findViewById(R.id.admin_password_ll);
        adminPasswordLinearLayout.setOnClickListener(newPasswordEditOnClickListener);

        adminPasswordTextView = findViewById(R.id.admin_password_tv);
        adminPasswordTextView.setOnClickListener(newPasswordEditOnClickListener);

        userPasswordLinearLayout = findViewById(R.id.user_password_ll);
        userPasswordLinearLayout.setOnClickListener(newPasswordEditOnClickListener);

        userPasswordTextView = findViewById(R.id.user_password_tv);
        userPasswordTextView.setOnClickListener(newPasswordEditOnClickListener);

        guestPasswordLinearLayout = findViewById(R.id.guest_password_ll);
        guestPasswordLinearLayout.setOnClickListener(newPasswordEditOnClickListener);

        guestPasswordTextView = findViewById(R.id.guest_password_tv);
        guestPasswordTextView.setOnClickListener(newPasswordEditOnClickListener);

        passwordSwitch = findViewById(R.id.password_switch);
        // The listener is attached before the setChecked calls below, so those calls reach it; its
        // isPressed guard keeps them from opening the dialog.
        passwordSwitch.setOnCheckedChangeListener(onCheckListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("passwordConfig");
        // Registered not exported, so only broadcasts from inside the app reach it; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, passwordReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);

        BaseUtils.enableButton(this, backButton);

        backButton.requestFocus();

        // Protection counts as on when the flag is set or the demo value is 3 or 4. For example,
        // flag false with value 3 takes the else branch: the switch shows on and all three rows
        // are clickable in the first color.
        if (!deviceSettings.isPasswordActiveFlag() && extras.getInt("pump_is_demo_pump", 0) != 3 && extras.getInt("pump_is_demo_pump", 0) != 4) {
            passwordSwitch.setChecked(false);
            adminPasswordLinearLayout.setClickable(false);
            adminPasswordTextView.setTextColor(colorLorentzGrey);
            adminPasswordTextView.setClickable(false);
            userPasswordLinearLayout.setClickable(false);
            userPasswordTextView.setTextColor(colorLorentzGrey);
            userPasswordTextView.setClickable(false);
            guestPasswordLinearLayout.setClickable(false);
            guestPasswordTextView.setTextColor(colorLorentzGrey);
            guestPasswordTextView.setClickable(false);

        } else {
            passwordSwitch.setChecked(true);
            adminPasswordLinearLayout.setClickable(true);
            adminPasswordTextView.setClickable(true);
            adminPasswordTextView.setTextColor(colorLorentzBlue);
            userPasswordLinearLayout.setClickable(true);
            userPasswordTextView.setClickable(true);
            userPasswordTextView.setTextColor(colorLorentzBlue);
            guestPasswordLinearLayout.setClickable(true);
            guestPasswordTextView.setClickable(true);
            guestPasswordTextView.setTextColor(colorLorentzBlue);
        }

        // Whitelisted settings hide rows by user role. This branch only hides rows, so anything
        // not hidden keeps the visibility the layout gives it.
        if (sharedPreferencesHelper.getBoolean("settings_in_whitelist", false)) {
            // A missing role defaults to 5, which is the most restricted case below.
            int userRole = sharedPreferencesHelper.getInt("userRole", 5);

            // Role 5 leaves only the guest row; role 6 leaves the user and guest rows. Any other
            // role changes nothing.
            switch (userRole) {
                case 5:
                    passwordSwitch.setVisibility(View.GONE);
                    adminPasswordLinearLayout.setVisibility(View.GONE);
                    userPasswordLinearLayout.setVisibility(View.GONE);
                    break;

                case 6:
                    passwordSwitch.setVisibility(View.GONE);
                    adminPasswordLinearLayout.setVisibility(View.GONE);

                    break;
            }

        } else {
            // Outside the whitelist, the stored password type decides, with GUEST as the default
            // when none is stored, so such a case shows only the guest row. A value matching none
            // of the three ordinals leaves visibility untouched.
            if (sharedPreferencesHelper.getInt("settings_pump_pw_type", Global.password_group.GUEST.ordinal()) == Global.password_group.ADMIN.ordinal()) {
                passwordSwitch.setVisibility(View.VISIBLE);
                adminPasswordLinearLayout.setVisibility(View.VISIBLE);
                userPasswordLinearLayout.setVisibility(View.VISIBLE);
                guestPasswordLinearLayout.setVisibility(View.VISIBLE);

            } else if (sharedPreferencesHelper.getInt("settings_pump_pw_type", Global.password_group.GUEST.ordinal()) == Global.password_group.USER.ordinal()) {
                passwordSwitch.setVisibility(View.GONE);
                adminPasswordLinearLayout.setVisibility(View.GONE);
                userPasswordLinearLayout.setVisibility(View.VISIBLE);
                guestPasswordLinearLayout.setVisibility(View.VISIBLE);

            } else if (sharedPreferencesHelper.getInt("settings_pump_pw_type", Global.password_group.GUEST.ordinal()) == Global.password_group.GUEST.ordinal()) {
                passwordSwitch.setVisibility(View.GONE);
                adminPasswordLinearLayout.setVisibility(View.GONE);
                userPasswordLinearLayout.setVisibility(View.GONE);
                guestPasswordLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The same listener serves each row and its text view, so a tap anywhere on a row maps to the
     * same group. Rows set unclickable while protection is off never reach it.
     */
    private final View.OnClickListener newPasswordEditOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.admin_password_ll:
                case R.id.admin_password_tv:
                    startPasswordEdit(Global.password_group.ADMIN.ordinal());
                    break;

                case R.id.guest_password_ll:
                case R.id.guest_password_tv:
                    startPasswordEdit(Global.password_group.GUEST.ordinal());
                    break;

                case R.id.user_password_ll:
                case R.id.user_password_tv:
                    startPasswordEdit(Global.password_group.USER.ordinal());
                    break;
            }
        }
    };

    /**
     * The group travels through the shared-preferences key settings_pump_pw_edit_type, not the
     * intent. The extras are copied so PasswordEdit can build its own stream and make the same
     * demo check.
     */
    private void startPasswordEdit(int type) {
        Intent newIntent = new Intent(this, PasswordEdit.class);

        sharedPreferencesHelper.putInt("settings_pump_pw_edit_type", type);
        newIntent.putExtras(extras);
        startActivity(newIntent);
    }

    private final View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private final CompoundButton.OnCheckedChangeListener onCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // setChecked calls from onCreate, the receiver and the Cancel button also fire this
            // listener. Without this guard, each programmatic restore would open another dialog.
            if (!buttonView.isPressed()) return;

            // show info dialog
            AlertDialog.Builder alert = new AlertDialog.Builder(PasswordConfig.this);

            alert.setTitle(getString(R.string.password_config));
            // Back or an outside tap cannot dismiss it, so Cancel is the only way out without
            // sending. Cancel is also what puts the switch back.
            alert.setCancelable(false);

            if (isChecked) {
                alert.setMessage(getString(R.string.password_hint2));
            } else {
                alert.setMessage(getString(R.string.password_hint1));
            }

            alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Plain block of 36 bytes: the key id in 0-3, the protection flag in 4 and the
                    // password in 5-35, zero padded. The one array is reused for all three groups.
                    byte[] uncrypted = new byte[36];
                    // flag to enable/disable the following passwords:
                    if (isChecked) {
                        deviceSettings.setPasswordActiveFlag(true);
                        adminPasswordLinearLayout.setClickable(true);
                        adminPasswordTextView.setClickable(true);
                        adminPasswordTextView.setTextColor(colorLorentzBlue);
                        userPasswordLinearLayout.setClickable(true);
                        userPasswordTextView.setClickable(true);
                        userPasswordTextView.setTextColor(colorLorentzBlue);
                        guestPasswordLinearLayout.setClickable(true);
                        guestPasswordTextView.setClickable(true);
                        guestPasswordTextView.setTextColor(colorLorentzBlue);
                        // Byte 4 is set once here and stays the same in all three messages sent
                        // below.
                        uncrypted[4] = 0x01;

                    } else {
                        // Password protection off
                        deviceSettings.setPasswordActiveFlag(false);
                        adminPasswordLinearLayout.setClickable(false);
                        adminPasswordTextView.setTextColor(colorLorentzGrey);
                        adminPasswordTextView.setClickable(false);
                        userPasswordLinearLayout.setClickable(false);
                        userPasswordTextView.setTextColor(colorLorentzGrey);
                        userPasswordTextView.setClickable(false);
                        guestPasswordLinearLayout.setClickable(false);
                        guestPasswordTextView.setTextColor(colorLorentzGrey);
                        guestPasswordTextView.setClickable(false);
                        uncrypted[4] = 0x00;
                    }

                    // The flag and the widgets are already updated before this block, so an
                    // exception here reverts them and informs the user (a demo pump's stay).
                    try {
                        byte[] crypted;
                        byte[] command = new byte[37];
                        // The key id is copied once; the three loops below never touch indices
                        // 0-4.
                        uncrypted[0] = deviceSettings.getkeyId()[0];
                        uncrypted[1] = deviceSettings.getkeyId()[1];
                        uncrypted[2] = deviceSettings.getkeyId()[2];
                        uncrypted[3] = deviceSettings.getkeyId()[3];

                        // default password ADMIN
                        for (int i = 0; i < 31; i++) {
                            if (i < 5) {
                                uncrypted[i + 5] = ADMIN_DEFAULT.getBytes()[i];
                            } else {
                                uncrypted[i + 5] = 0x00;
                            }
                        }

                        // SEND DEFAULT ADMIN PASSWORD
                        crypted = SecurityUtils.messageAESEncryption(uncrypted);

                        // The command is 37 bytes: four encrypted bytes, then the group ordinal in
                        // clear at index 4, then the next 32 encrypted bytes. The CRC is appended
                        // to all of it.
                        System.arraycopy(crypted, 0, command, 0, 4);        // keyID
                        command[4] = (byte) Global.password_group.ADMIN.ordinal();    // password group
                        System.arraycopy(crypted, 4, command, 5, 32);

                        // Sends run in the order admin, user, guest. An exception stops the
                        // remaining sends and jumps to the catch, with the flag and widgets
                        // already switched.
                        protocolOutputStreamV2.sendLongMessageBluetooth(0x5B, SecurityUtils.appendCRC16(command));

                        // default password for USER
                        for (int i = 0; i < 31; i++) {
                            if (i < 4) {
                                uncrypted[i + 5] = USER_DEFAULT.getBytes()[i];
                            } else {
                                uncrypted[i + 5] = 0x00;
                            }
                        }

                        crypted = SecurityUtils.messageAESEncryption(uncrypted);

                        System.arraycopy(crypted, 0, command, 0, 4);        // keyID
                        command[4] = (byte) Global.password_group.USER.ordinal();     // password group
                        System.arraycopy(crypted, 4, command, 5, 32);

                        protocolOutputStreamV2.sendLongMessageBluetooth(0x5B, SecurityUtils.appendCRC16(command));

                        // default password for GUEST
                        for (int i = 0; i < 31; i++) {
                            // "Guest" is five characters like "Admin", so it writes indices 5-9
                            // and zeros 10-35.
                            if (i < 5) {
                                uncrypted[i + 5] = GUEST_DEFAULT.getBytes()[i];
                            } else {
                                uncrypted[i + 5] = 0x00;
                            }
                        }

                        crypted = SecurityUtils.messageAESEncryption(uncrypted);

                        System.arraycopy(crypted, 0, command, 0, 4);        // keyID
                        command[4] = (byte) Global.password_group.GUEST.ordinal();        // password group
                        System.arraycopy(crypted, 4, command, 5, 32);

                        // The guest message reuses the same command array. Every byte 0-36 is
                        // overwritten each time, so nothing from the user message survives.
                        protocolOutputStreamV2.sendLongMessageBluetooth(0x5B, SecurityUtils.appendCRC16(command));

                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                        // a demo pump has no link to send on: it keeps the new state
                        if (extras.getInt("pump_is_demo_pump", 0) != 3 && extras.getInt("pump_is_demo_pump", 0) != 4) {
                            // Only the flag is reverted here; the widgets follow from it in the
                            // next call.
                            deviceSettings.setPasswordActiveFlag(!isChecked);
                            // onReceive ignores both of its arguments and reads only the flag, so
                            // a null intent works. Its setChecked is not a press, so no new dialog
                            // opens.
                            passwordReceiver.onReceive(PasswordConfig.this, null);
                            Toast.makeText(PasswordConfig.this, getString(R.string.password_config) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            // Only OK changes the flag and widgets, so Cancel just flips the switch back. The
            // isPressed guard stops that flip from reopening the dialog.
            alert.setNegativeButton(R.string.button_cancel, (dialog, whichButton) -> passwordSwitch.setChecked(!isChecked));
            AlertDialog alertDialog = alert.create();
            DialogHelper.showDialogWithCheck(PasswordConfig.this, alertDialog);
        }
    };

    /**
     * Sets the switch and all three rows from the DeviceSettings flag alone. The same code serves
     * real broadcasts and the direct rollback call after a failed send.
     */
    private final BroadcastReceiver passwordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (deviceSettings.isPasswordActiveFlag()) {
                passwordSwitch.setChecked(true);
                adminPasswordLinearLayout.setClickable(true);
                adminPasswordTextView.setClickable(true);
                adminPasswordTextView.setTextColor(colorLorentzBlue);
                userPasswordLinearLayout.setClickable(true);
                userPasswordTextView.setClickable(true);
                userPasswordTextView.setTextColor(colorLorentzBlue);
                guestPasswordLinearLayout.setClickable(true);
                guestPasswordTextView.setClickable(true);
                guestPasswordTextView.setTextColor(colorLorentzBlue);

            } else {
                passwordSwitch.setChecked(false);
                adminPasswordLinearLayout.setClickable(false);
                adminPasswordTextView.setTextColor(colorLorentzGrey);
                adminPasswordTextView.setClickable(false);
                userPasswordLinearLayout.setClickable(false);
                userPasswordTextView.setTextColor(colorLorentzGrey);
                userPasswordTextView.setClickable(false);
                guestPasswordLinearLayout.setClickable(false);
                guestPasswordTextView.setTextColor(colorLorentzGrey);
                guestPasswordTextView.setClickable(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if (passwordReceiver != null) unregisterReceiver(passwordReceiver);
    }
}
