/*
 * Offers a communicator's maintenance actions: open antenna adjustment, trigger an immediate
 * sample, trigger a rescan, or go back. Sample and rescan first pass through a confirmation dialog
 * and, if confirmed, close the screen with a result code naming the command and the original
 * extras. Antenna adjustment opens CommAntenna for a result, and this screen closes as well if
 * that screen reports the connection lost. As in the firmware screen, an offline broadcast closes
 * the activity, and the Bluetooth service is bound in onStart and unbound in onStop only for real,
 * online devices.
 */
package com.torvifen.communicator;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;

import de.lorentz.pumpscanner.R;

import java.util.Objects;

public class CommOperations extends AppCompatActivity {
    private static final String TAG = CommOperations.class.getSimpleName();
    Bluetooth mService;
    /**
     * Set only by the service connection callbacks and cleared again in onStop.
     */
    boolean mBound = false;
    /**
     * Records a successful bindService, so onStop unbinds only after a bind that actually
     * happened.
     */
    private boolean mBindRequested = false;
    private Bundle extras;
    /**
     * Both buttons share showWarning, which branches on the clicked view's id to choose title,
     * text and command.
     */
    private final View.OnClickListener sampleOnClickListener = this::showWarning;
    private final View.OnClickListener rescanOnClickListener = this::showWarning;
    private final View.OnClickListener antennaOnClickListener = view -> showAntennaAdjust();
    private View.OnClickListener backOnClickListener = view -> finish();
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to the Bluetooth service, cast the IBinder and get the service instance
            Bluetooth.LocalBinder binder = (Bluetooth.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // requireNonNull throws when the broadcast has no extras; the catch then closes
                // the screen as well, as does a false or missing "onlineStatus".
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialization
        setContentView(R.layout.comm_operations);
        extras = getIntent().getExtras();

        // Get Components
        TextView title = findViewById(R.id.title_tv);

        IntentFilter connectionIntent = new IntentFilter();
        connectionIntent.addAction("onlineStatus");
        registerReceiver(connectStateReceiver, connectionIntent);

        Button button = findViewById(R.id.antenna_adjust_button);
        button.setOnClickListener(antennaOnClickListener);
        BaseUtils.enableButton(this, button);
        button = findViewById(R.id.trigger_sampling_button);
        button.setOnClickListener(sampleOnClickListener);
        BaseUtils.enableButton(this, button);
        button = findViewById(R.id.trigger_rescan_button);
        button.setOnClickListener(rescanOnClickListener);
        BaseUtils.enableButton(this, button);
        button = findViewById(R.id.back_button);
        button.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, button);

        // Set all necessary values
        title.setText(extras.getString("commName"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds only when the device is not a demo and was online when the screen opened.
        if (extras.getInt("comm_is_demo_comm", 0) == 0 && extras.getBoolean("onlineStatus")) {
            // Bind to Bluetooth Service
            Intent intent = new Intent(this, Bluetooth.class);
            mBindRequested = this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unbind from the service
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
            mBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectStateReceiver != null) {
            unregisterReceiver(connectStateReceiver);
        }
    }

    /**
     * Picks the help title and text by the id of the clicked view; any other id yields a dialog
     * with only an OK button and no text.
     */
    public void onHelpClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (view.getId()) {
            case R.id.help_antenna_adjust: {
                builder.setTitle(getString(R.string.com_rout_ant_title));
                builder.setMessage(getString(R.string.com_rout_ant_text));
                break;
            }
            case R.id.help_immediate_sample: {
                builder.setTitle(getString(R.string.com_com_help1));
                builder.setMessage(getString(R.string.com_com_help2));
                break;
            }
            case R.id.help_rescan: {
                builder.setTitle(getString(R.string.com_com_help3));
                builder.setMessage(getString(R.string.com_com_help4));
                break;
            }
        }
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok,
                (dialog, id) -> {
                });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    private void showWarning(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (v.getId()) {

            case R.id.trigger_sampling_button: {
                builder.setTitle(getString(R.string.com_com_help1));
                // getInt returns 0 for a missing key, so an absent "commGsmTrouble" counts as no
                // trouble.
                if (extras.getInt("commGsmTrouble") == 0) {
                    builder.setMessage(getString(R.string.com_com_help6));
                    builder.setPositiveButton(R.string.button_ok,
                            (dialog, id) -> startCommand(R.id.trigger_sampling_button));
                } else {
                    // With network trouble no positive button is added, so the dialog only
                    // explains and can be cancelled.
                    builder.setMessage(getString(R.string.com_network_settings6));
                }
                break;
            }
            case R.id.trigger_rescan_button: {
                builder.setTitle(getString(R.string.com_com_help3));
                if (extras.getInt("commGsmTrouble") == 0) {
                    builder.setMessage(getString(R.string.com_com_help7));
                } else {
                    builder.setMessage(getString(R.string.com_network_settings7));
                }
                // Unlike sampling, rescan is always offered; network trouble only changes the
                // message.
                builder.setPositiveButton(R.string.button_ok,
                        (dialog, id) -> startCommand(R.id.trigger_rescan_button));
                break;
            }
        }
        // Not cancellable, so the user must pick a button; Cancel does nothing beyond closing the
        // dialog.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.button_cancel,
                (dialog, id) -> {
                });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * Each command returns the unchanged extras with a distinct result code, so the caller learns
     * which command was confirmed; an unmatched id sets no result and keeps the screen open.
     */
    private void startCommand(int id) {
        Intent intent = new Intent();
        switch (id) {
            case R.id.trigger_sampling_button: {
                intent.putExtras(extras);
                setResult(Global.connectionCode.COMM_IMMEDIATE_SAMPLE.ordinal(), intent);
                finish();
                break;
            }
            case R.id.trigger_rescan_button: {
                intent.putExtras(extras);
                setResult(Global.connectionCode.COMM_RESCAN.ordinal(), intent);
                finish();
                break;
            }
        }
    }

    private void showAntennaAdjust() {
        // Start Rout Antenna
        Intent i = new Intent(this, CommAntenna.class);

        // Pass Data
        i.putExtras(extras);

        // Start Antenna Activity
        startActivityForResult(i, Global.connectionCode.COMM_ANTENNA.ordinal());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Both codes are used as indexes into connectionCode.values(), so they must lie within the
        // enum's range; only a lost connection reported by the antenna screen closes this one.
        if (Global.connectionCode.values()[requestCode] == Global.connectionCode.COMM_ANTENNA && Global.connectionCode.values()[resultCode] == Global.connectionCode.COMM_LOST) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes without setting a result, so the caller gets the platform's default cancelled
        // result instead of a command code.
        finish();
    }
}
