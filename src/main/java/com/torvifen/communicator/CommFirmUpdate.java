/*
 * Shows a communicator's installed and latest firmware versions and lets the user choose to start
 * an update or cancel, handing the decision back to the calling screen as an activity result. In
 * demo mode all values are filled in locally; otherwise a background task shows a spinner while it
 * waits for a "commStatus" broadcast that supplies the installed version. The two receivers and
 * the task share the isReady flag: a status broadcast, an offline broadcast or a timeout ends the
 * wait. Binding to the Bluetooth service happens in onStart and ends in onStop, and the task sends
 * its request only once the binding is live.
 */
package com.torvifen.communicator;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;

import de.lorentz.pumpscanner.R;

public class CommFirmUpdate extends AppCompatActivity {
    private static final String TAG = CommFirmUpdate.class.getSimpleName();
    Bluetooth mService;
    /**
     * Written by the service connection callbacks and read by GetVersionTask on a worker thread,
     * so it is volatile to make the change visible to the loop.
     */
    volatile boolean mBound = false;
    /**
     * True only when bindService succeeded, so onStop unbinds exactly what onStart bound and never
     * unbinds twice.
     */
    private boolean mBindRequested = false;
    /**
     * Stop flag for the waiting loop in GetVersionTask, set by either receiver on the main thread
     * or by the loop's own timeout.
     */
    private volatile boolean isReady = false;
    /**
     * The launching intent's extras; the code adds to them and returns the same bundle in the
     * result intent.
     */
    private Bundle extras;
    private TextView firmwareActualText;
    private TextView firmwareLatestText;
    private Button updateButton;

    private final BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getExtras() != null) {
                    // getBoolean returns false when the key is absent, so an "onlineStatus"
                    // broadcast without that key also closes the screen.
                    if (!intent.getExtras().getBoolean("onlineStatus")) {
                        // Set before finishing so the background loop stops and its spinner is
                        // dismissed.
                        isReady = true;
                        finish();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                finish();
            }
        }
    };

    private final BroadcastReceiver commStatusReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                firmwareActualText.setText(extras.getString("commStatusFirmwareVersion"));
            }

            // Both labels must hold text that parses as a number, or the button keeps its state.
            // For example, "5.10" < "5.20" enables the update button, while an equal or higher
            // version disables it.
            try {
                if (Double.parseDouble(firmwareActualText.getText().toString()) < Double.parseDouble(firmwareLatestText.getText().toString())) {
                    BaseUtils.enableButton(context, updateButton);
                } else {
                    BaseUtils.disableButton(context, updateButton);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

            // Set even when parsing failed, so any "commStatus" broadcast ends the wait.
            isReady = true;
        }
    };

    private final View.OnClickListener updateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The demo flag decides which firmware name ends up in "filename_prog" for the caller.
            if (extras.getInt("comm_is_demo_comm", 0) == 1) {
                showUpdateConfirm("DemoComm");
            } else {
                showUpdateConfirm("Communicator");
            }

        }
    };
    private final ServiceConnection mConnection = new ServiceConnection() {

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

    private final View.OnClickListener cancelOnClickListener = view -> cancelSystem();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialization
        setContentView(R.layout.comm_firmupdate);
        extras = getIntent().getExtras();

        IntentFilter connectionIntent = new IntentFilter();
        connectionIntent.addAction("onlineStatus");
        ContextCompat.registerReceiver(this, connectStateReceiver, connectionIntent, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter commStatusIntent = new IntentFilter();
        commStatusIntent.addAction("commStatus");
        ContextCompat.registerReceiver(this, commStatusReceiver, commStatusIntent, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Set all necessary objects
        TextView title = findViewById(R.id.title_tv);
        TextView serial = findViewById(R.id.serial_value);
        firmwareActualText = findViewById(R.id.firmware_actual_value);
        firmwareLatestText = findViewById(R.id.firmware_latest_value);
        updateButton = findViewById(R.id.commUpdateButton);
        updateButton.setOnClickListener(updateOnClickListener);
        // Starts enabled; on a real device commStatusReceiver may disable it later, while demo
        // mode never runs the comparison and keeps it enabled.
        BaseUtils.enableButton(this, updateButton);
        Button button = findViewById(R.id.cancel_button);
        button.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, button);

        // Set Values
        title.setText(extras.getString("commName"));

        // Demo values are written into extras, not only into the views, so they travel back with
        // the result; installed and latest are both "5.20".
        if (extras.getInt("comm_is_demo_comm", 0) == 1) {
            extras.putString("commSerialNumber", "2012121212");
            extras.putString("commName", getString(R.string.com_demo_title));
            extras.putString("commStatusFirmwareVersion", "5.20");
            serial.setText(extras.getString("commSerialNumber"));
            title.setText(extras.getString("commName"));
            firmwareActualText.setText(extras.getString("commStatusFirmwareVersion"));
            firmwareLatestText.setText("5.20");

        } else {
            serial.setText(extras.getString("commName"));
            title.setText(extras.getString("commName"));
            // The latest version is a fixed value, so an update is offered only when the device
            // reports a lower number.
            firmwareLatestText.setText("5.20");
            // Runs on the thread-pool executor so the waiting loop does not block the main thread
            // or other serial AsyncTasks.
            new GetVersionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * The dialog cannot be dismissed by tapping outside; only its positive button starts the
     * update, and the negative button just closes it.
     */
    private void showUpdateConfirm(String firm) {
        // Build an alert dialog here that requests that the user confirm
        // the change
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.firm_title);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_update,
                (dialog, id) -> iniateUpdate(firm));
        builder.setNegativeButton(R.string.button_cancel,
                (dialog, id) -> {
                });
        builder.setMessage(R.string.firm_hint1);

        DialogHelper.showDialogWithCheck(this,builder.create());
    }

    /**
     * Uses the same result code as cancelSystem, so the caller tells the two apart only by
     * "filename_prog".
     */
    private void iniateUpdate(String firm) {
        extras.putString("filename_prog", firm);
        Intent intent = new Intent();
        intent.putExtras(extras);
        setResult(Global.connectionCode.PROGRAMM_FIRMWARE.ordinal(), intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectStateReceiver != null) {
            unregisterReceiver(connectStateReceiver);
        }
        if (commStatusReceiver != null) {
            unregisterReceiver(commStatusReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds only for a real, online communicator; demo or offline screens never talk to the
        // service.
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
    public void onBackPressed() {
        cancelSystem();
    }

    private void cancelSystem() {
        // Shutdown
        Intent intent = new Intent();
        // "NONE" in "filename_prog" tells the caller that no firmware should be programmed.
        extras.putString("filename_prog", "NONE");
        intent.putExtras(extras);
        setResult(Global.connectionCode.PROGRAMM_FIRMWARE.ordinal(), intent);
        finish();
    }

    private class GetVersionTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task is constructed, which happens in onCreate on the main thread, so the
         * dialog belongs to this activity.
         */
        ProgressDialog progressDialog = BaseUtils.buildSpinnerProgressDialog(CommFirmUpdate.this, getString(R.string.com_actual_checking), false);
        int count = 0;

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... arg0) {
            // For protocol versions 0 and 1 the request is sent once the service is bound; for V2
            // CommDashboard has already sent it. The loop waits for a broadcast or the timeout.
            boolean sent = false;

            while (!isReady) {
                // The request goes out at most once, and only after the binding is live and the
                // protocol version is 0 or 1; other versions only wait.
                if (!sent && mBound && (DeviceSettings.getInstance().getProtocolVersion() == 0 || DeviceSettings.getInstance().getProtocolVersion() == 1)) {
                    sent = true;
                    mService.send(new byte[]{(byte) 0xfe, (byte) 0x98});
                }
                // Checked before the increment: the flag is set when count reaches 21, and after
                // that pass's sleep the loop ends, giving 22 sleeps of 500 ms, roughly 11 seconds.
                if (count > 20) {
                    isReady = true;
                }
                count = count + 1;

                try {
                    // An interruption is only logged; the loop keeps polling until isReady is set.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread once the loop ends, whichever event set isReady.
            BaseUtils.dismissProgressDialog(CommFirmUpdate.this, progressDialog);
            super.onPostExecute(result);
        }

    }
}
