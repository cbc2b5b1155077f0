/*
 * Shows a device's error values in forty labels and a growing list of GSM error codes, and lets
 * the user request or reset them over the Bluetooth service obtained from CommDashboard. onCreate
 * binds the views and registers three app-local broadcast receivers, which onDestroy unregisters.
 * A request, or a reset after a confirming dialog, goes out as a two-byte raw command for protocol
 * versions 0 and 1, and otherwise as a numbered short message through ProtocolOutputStreamV2.
 * Replies come back as "errorList" and "gsmErrorCodeList" broadcasts, and an offline
 * "onlineStatus" broadcast closes the screen. With the extra comm_is_demo_comm equal to 1, nothing
 * is sent and random numbers fill the labels.
 */
package com.torvifen.communicator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;

import java.util.Objects;
import java.util.Random;

public class CommDebugView extends AppCompatActivity {
    private static final String TAG = "CommDebugView";

    /**
     * Connection for the legacy raw commands; it can be null, and both legacy send paths check for
     * that before sending.
     */
    private Bluetooth mService;
    /**
     * Sends protocol-version-2 messages; it is built once in onCreate from the same service
     * reference and intent extras.
     */
    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    /**
     * Settings singleton whose protocol version is read on every request and reset to choose the
     * wire format.
     */
    private DeviceSettings deviceSettings;

    /**
     * Intent extras of this activity; read for the demo flag on each request and reset, and handed
     * to ProtocolOutputStreamV2.
     */
    private Bundle extras;
    /**
     * Labels for the values under the broadcast keys error1 to error40; errorListReceiver fills
     * all forty, a demo request only the first twenty.
     */
    private TextView errorLabel1;
    private TextView errorLabel2;
    private TextView errorLabel3;
    private TextView errorLabel4;
    private TextView errorLabel5;
    private TextView errorLabel6;
    private TextView errorLabel7;
    private TextView errorLabel8;
    private TextView errorLabel9;
    private TextView errorLabel10;
    private TextView errorLabel11;
    private TextView errorLabel12;
    private TextView errorLabel13;
    private TextView errorLabel14;
    private TextView errorLabel15;
    private TextView errorLabel16;
    private TextView errorLabel17;
    private TextView errorLabel18;
    private TextView errorLabel19;
    private TextView errorLabel20;
    private TextView errorLabel21;
    private TextView errorLabel22;
    private TextView errorLabel23;
    private TextView errorLabel24;
    private TextView errorLabel25;
    private TextView errorLabel26;
    private TextView errorLabel27;
    private TextView errorLabel28;
    private TextView errorLabel29;
    private TextView errorLabel30;
    private TextView errorLabel31;
    private TextView errorLabel32;
    private TextView errorLabel33;
    private TextView errorLabel34;
    private TextView errorLabel35;
    private TextView errorLabel36;
    private TextView errorLabel37;
    private TextView errorLabel38;
    private TextView errorLabel39;
    private TextView errorLabel40;

    /**
     * Collects one line per GSM error code broadcast; it is emptied when a reset command goes out,
     * but not on a request.
     */
    private TextView gsmErrorCodeList;

    /**
     * Two-byte buffer shared by request and reset; each overwrites both bytes right before
     * sending, so one command never carries bytes left over from the other.
     */
    byte[] requestErrorListByte = new byte[2];

    /**
     * Static, so it is shared by every instance of this screen and survives recreation; a sent
     * request sets it to 0, and each GSM broadcast numbers its row with it.
     */
    private static int requestGsmErrorCodeCounter;

    /**
     * The service and extras are read before ProtocolOutputStreamV2 is built because its
     * constructor takes both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_debug_view);

        extras = getIntent().getExtras();
        // Can be null when no connection exists; the legacy branches check for that, while
        // ProtocolOutputStreamV2 receives the reference as it is.
        mService = CommDashboard.getService();

        deviceSettings = DeviceSettings.getInstance();

        protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);

        // Each errorN_value view id in comm_debug_view maps onto the matching label field, one to
        // one.
        errorLabel1 = findViewById(R.id.error1_value);
        errorLabel2 = findViewById(R.id.error2_value);
        errorLabel3 = findViewById(R.id.error3_value);
        errorLabel4 = findViewById(R.id.error4_value);
        errorLabel5 = findViewById(R.id.error5_value);
        errorLabel6 = findViewById(R.id.error6_value);
        errorLabel7 = findViewById(R.id.error7_value);
        errorLabel8 = findViewById(R.id.error8_value);
        errorLabel9 = findViewById(R.id.error9_value);
        errorLabel10 = findViewById(R.id.error10_value);
        errorLabel11 = findViewById(R.id.error11_value);
        errorLabel12 = findViewById(R.id.error12_value);
        errorLabel13 = findViewById(R.id.error13_value);
        errorLabel14 = findViewById(R.id.error14_value);
        errorLabel15 = findViewById(R.id.error15_value);
        errorLabel16 = findViewById(R.id.error16_value);
        errorLabel17 = findViewById(R.id.error17_value);
        errorLabel18 = findViewById(R.id.error18_value);
        errorLabel19 = findViewById(R.id.error19_value);
        errorLabel20 = findViewById(R.id.error20_value);
        errorLabel21 = findViewById(R.id.error21_value);
        errorLabel22 = findViewById(R.id.error22_value);
        errorLabel23 = findViewById(R.id.error23_value);
        errorLabel24 = findViewById(R.id.error24_value);
        errorLabel25 = findViewById(R.id.error25_value);
        errorLabel26 = findViewById(R.id.error26_value);
        errorLabel27 = findViewById(R.id.error27_value);
        errorLabel28 = findViewById(R.id.error28_value);
        errorLabel29 = findViewById(R.id.error29_value);
        errorLabel30 = findViewById(R.id.error30_value);
        errorLabel31 = findViewById(R.id.error31_value);
        errorLabel32 = findViewById(R.id.error32_value);
        errorLabel33 = findViewById(R.id.error33_value);
        errorLabel34 = findViewById(R.id.error34_value);
        errorLabel35 = findViewById(R.id.error35_value);
        errorLabel36 = findViewById(R.id.error36_value);
        errorLabel37 = findViewById(R.id.error37_value);
        errorLabel38 = findViewById(R.id.error38_value);
        errorLabel39 = findViewById(R.id.error39_value);
        errorLabel40 = findViewById(R.id.error40_value);

        Button requestButton = findViewById(R.id.RequestButton);
        requestButton.setOnClickListener(requestButtonOnClickListener);
        BaseUtils.enableButton(this, requestButton);

        Button resetButton = findViewById(R.id.ResetButton);
        resetButton.setOnClickListener(resetButtonOnClickListener);
        BaseUtils.enableButton(this, resetButton);

        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        gsmErrorCodeList = findViewById(R.id.gsm_error_code_list);

        IntentFilter ncsFilter = new IntentFilter();
        ncsFilter.addAction("onlineStatus");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action, so only broadcasts
        // sent from within the app reach the receiver.
        ContextCompat.registerReceiver(this, connectStateReceiver, ncsFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter elFilter = new IntentFilter();
        elFilter.addAction("errorList");
        ContextCompat.registerReceiver(this, errorListReceiver, elFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter gecFilter = new IntentFilter();
        gecFilter.addAction("gsmErrorCodeList");
        // This check matches the one in onDestroy, so registering and unregistering this receiver
        // stay paired.
        if(gsmErrorCodeListReceiver != null) {
            ContextCompat.registerReceiver(this, gsmErrorCodeListReceiver, gecFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Demo mode stores random values from 0 to 99 under the keys error1 to error20 in the
        // activity's extras bundle.
        if (extras.getInt("comm_is_demo_comm", 0) == 1) {
            Random r = new Random();
            extras.putInt("error1", r.nextInt(100));
            extras.putInt("error2", r.nextInt(100));
            extras.putInt("error3", r.nextInt(100));
            extras.putInt("error4", r.nextInt(100));
            extras.putInt("error5", r.nextInt(100));
            extras.putInt("error6", r.nextInt(100));
            extras.putInt("error7", r.nextInt(100));
            extras.putInt("error8", r.nextInt(100));
            extras.putInt("error9", r.nextInt(100));
            extras.putInt("error10", r.nextInt(100));
            extras.putInt("error11", r.nextInt(100));
            extras.putInt("error12", r.nextInt(100));
            extras.putInt("error13", r.nextInt(100));
            extras.putInt("error14", r.nextInt(100));
            extras.putInt("error15", r.nextInt(100));
            extras.putInt("error16", r.nextInt(100));
            extras.putInt("error17", r.nextInt(100));
            extras.putInt("error18", r.nextInt(100));
            extras.putInt("error19", r.nextInt(100));
            extras.putInt("error20", r.nextInt(100));
        }
    }

    /**
     * These listener fields are set when the instance is constructed, before onCreate runs, so
     * they already exist when the buttons are wired to them.
     */
    private View.OnClickListener requestButtonOnClickListener = (v) -> iniate_request();
    private View.OnClickListener resetButtonOnClickListener = (v) -> getReset();
    private View.OnClickListener cancelOnClickListener = (v) -> finish();

    /**
     * Only asks for confirmation. The positive button runs iniate_reset, the negative one closes
     * the dialog with no action, and setCancelable(false) stops back presses or outside taps from
     * dismissing it without a choice.
     */
    private void getReset() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.error_reset_title);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.button_error_reset, (dialog, whichButton) -> iniate_reset());
        alert.setNegativeButton(R.string.button_cancel, (dialog, whichButton) -> {
        });
        alert.setMessage(R.string.error_hint2);
        DialogHelper.showDialogWithCheck(this, alert.create());
    }

    /**
     * In demo mode this fills labels 1 to 20 locally with random values from 0 to 99 and sends
     * nothing. Otherwise it only sends the request, and errorListReceiver later shows the answer.
     */
    private void iniate_request() {
        if (extras.getInt("comm_is_demo_comm", 0) == 1) {
            Random r = new Random();

            errorLabel1.setText(String.valueOf(r.nextInt(100)));
            errorLabel2.setText(String.valueOf(r.nextInt(100)));
            errorLabel3.setText(String.valueOf(r.nextInt(100)));
            errorLabel4.setText(String.valueOf(r.nextInt(100)));
            errorLabel5.setText(String.valueOf(r.nextInt(100)));
            errorLabel6.setText(String.valueOf(r.nextInt(100)));
            errorLabel7.setText(String.valueOf(r.nextInt(100)));
            errorLabel8.setText(String.valueOf(r.nextInt(100)));
            errorLabel9.setText(String.valueOf(r.nextInt(100)));
            errorLabel10.setText(String.valueOf(r.nextInt(100)));
            errorLabel11.setText(String.valueOf(r.nextInt(100)));
            errorLabel12.setText(String.valueOf(r.nextInt(100)));
            errorLabel13.setText(String.valueOf(r.nextInt(100)));
            errorLabel14.setText(String.valueOf(r.nextInt(100)));
            errorLabel15.setText(String.valueOf(r.nextInt(100)));
            errorLabel16.setText(String.valueOf(r.nextInt(100)));
            errorLabel17.setText(String.valueOf(r.nextInt(100)));
            errorLabel18.setText(String.valueOf(r.nextInt(100)));
            errorLabel19.setText(String.valueOf(r.nextInt(100)));
            errorLabel20.setText(String.valueOf(r.nextInt(100)));
        }
        else {
            // Protocol versions 0 and 1 take the raw two-byte command, and any other version takes
            // the V2 short message.
            if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                // Legacy protocol: raw request-error-list command
                requestErrorListByte[0] = (byte) 0xFE;
                requestErrorListByte[1] = (byte) 0xAF;
                if (mService != null) {
                    mService.send(requestErrorListByte);
                    // The counter is cleared only once a command has gone out, so rows of the
                    // coming answer restart at Row.1; the text view keeps its old lines, and new
                    // rows are appended below them.
                    requestGsmErrorCodeCounter = 0;
                }
            }
            else {
                // The V2 path sends short message 29 and clears the counter with no service check
                // at this level.
                protocolOutputStreamV2.sendShortMessageBluetooth(29);
                requestGsmErrorCodeCounter = 0;
            }
            // This log line is written in both branches, also when a legacy send was skipped
            // because the service was null.
            Log.i(TAG, "Request Error List Message is sent.");
        }
    }

    /**
     * On the legacy path with a null service the method returns early, so neither the labels nor
     * the GSM list change.
     */
    private void iniate_reset() {
        // Only a real connection sends the reset command. The forty labels are set to "-"
        // afterwards in demo mode and whenever a reset command was sent.
        if (extras.getInt("comm_is_demo_comm", 0) == 0) {
            if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                // Legacy protocol: raw reset-error-list command
                requestErrorListByte[0] = (byte) 0xFE;
                requestErrorListByte[1] = (byte) 0xB1;
                if (mService != null) {
                    mService.send(requestErrorListByte);
                    // The GSM list is emptied only after the reset command has been handed to the
                    // service.
                    gsmErrorCodeList.setText("");
                }
                else {
                    return;
                }
            }
            else {
                // The V2 path sends short message 16 and empties the GSM list at once, without
                // waiting for any reply.
                protocolOutputStreamV2.sendShortMessageBluetooth(16);
                gsmErrorCodeList.setText("");
            }
            Log.i(TAG, "Reset Error List Message is sent.");
        }

        // The placeholder "-" differs from any number errorListReceiver writes, so the labels show
        // no value rather than 0 until the next list arrives.
        errorLabel1.setText("-");
        errorLabel2.setText("-");
        errorLabel3.setText("-");
        errorLabel4.setText("-");
        errorLabel5.setText("-");
        errorLabel6.setText("-");
        errorLabel7.setText("-");
        errorLabel8.setText("-");
        errorLabel9.setText("-");
        errorLabel10.setText("-");
        errorLabel11.setText("-");
        errorLabel12.setText("-");
        errorLabel13.setText("-");
        errorLabel14.setText("-");
        errorLabel15.setText("-");
        errorLabel16.setText("-");
        errorLabel17.setText("-");
        errorLabel18.setText("-");
        errorLabel19.setText("-");
        errorLabel20.setText("-");
        errorLabel21.setText("-");
        errorLabel22.setText("-");
        errorLabel23.setText("-");
        errorLabel24.setText("-");
        errorLabel25.setText("-");
        errorLabel26.setText("-");
        errorLabel27.setText("-");
        errorLabel28.setText("-");
        errorLabel29.setText("-");
        errorLabel30.setText("-");
        errorLabel31.setText("-");
        errorLabel32.setText("-");
        errorLabel33.setText("-");
        errorLabel34.setText("-");
        errorLabel35.setText("-");
        errorLabel36.setText("-");
        errorLabel37.setText("-");
        errorLabel38.setText("-");
        errorLabel39.setText("-");
        errorLabel40.setText("-");
    }

    /*
     * Get the broadcast notification if the online status changes and close the screen
     * if we are offline now
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        // Example: a broadcast without the onlineStatus key reads as false through getBoolean's
        // default and closes the screen. Null extras make requireNonNull throw, and the catch
        // block closes the screen as well.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!Objects.requireNonNull(intent.getExtras()).getBoolean("onlineStatus")) {
                    CommDebugView.this.finish();
                }
            }
            catch (Exception ex) {
                Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                CommDebugView.this.finish();
            }
        }
    };

    /**
     * Writes all forty labels on each broadcast. A key missing from the broadcast shows as 0,
     * because Bundle.getInt defaults to 0; for example, a list carrying only error1 to error20
     * shows 0 in labels 21 to 40.
     */
    private BroadcastReceiver errorListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only this first lookup checks for null extras, so a null bundle throws here before
            // any label changes.
            errorLabel1.setText("" + Objects.requireNonNull(intent.getExtras()).getInt("error1"));
            errorLabel2.setText("" + intent.getExtras().getInt("error2"));
            errorLabel3.setText("" + intent.getExtras().getInt("error3"));
            errorLabel4.setText("" + intent.getExtras().getInt("error4"));
            errorLabel5.setText("" + intent.getExtras().getInt("error5"));
            errorLabel6.setText("" + intent.getExtras().getInt("error6"));
            errorLabel7.setText("" + intent.getExtras().getInt("error7"));
            errorLabel8.setText("" + intent.getExtras().getInt("error8"));
            errorLabel9.setText("" + intent.getExtras().getInt("error9"));
            errorLabel10.setText("" + intent.getExtras().getInt("error10"));
            errorLabel11.setText("" + intent.getExtras().getInt("error11"));
            errorLabel12.setText("" + intent.getExtras().getInt("error12"));
            errorLabel13.setText("" + intent.getExtras().getInt("error13"));
            errorLabel14.setText("" + intent.getExtras().getInt("error14"));
            errorLabel15.setText("" + intent.getExtras().getInt("error15"));
            errorLabel16.setText("" + intent.getExtras().getInt("error16"));
            errorLabel17.setText("" + intent.getExtras().getInt("error17"));
            errorLabel18.setText("" + intent.getExtras().getInt("error18"));
            errorLabel19.setText("" + intent.getExtras().getInt("error19"));
            errorLabel20.setText("" + intent.getExtras().getInt("error20"));
            errorLabel21.setText("" + intent.getExtras().getInt("error21"));
            errorLabel22.setText("" + intent.getExtras().getInt("error22"));
            errorLabel23.setText("" + intent.getExtras().getInt("error23"));
            errorLabel24.setText("" + intent.getExtras().getInt("error24"));
            errorLabel25.setText("" + intent.getExtras().getInt("error25"));
            errorLabel26.setText("" + intent.getExtras().getInt("error26"));
            errorLabel27.setText("" + intent.getExtras().getInt("error27"));
            errorLabel28.setText("" + intent.getExtras().getInt("error28"));
            errorLabel29.setText("" + intent.getExtras().getInt("error29"));
            errorLabel30.setText("" + intent.getExtras().getInt("error30"));
            errorLabel31.setText("" + intent.getExtras().getInt("error31"));
            errorLabel32.setText("" + intent.getExtras().getInt("error32"));
            errorLabel33.setText("" + intent.getExtras().getInt("error33"));
            errorLabel34.setText("" + intent.getExtras().getInt("error34"));
            errorLabel35.setText("" + intent.getExtras().getInt("error35"));
            errorLabel36.setText("" + intent.getExtras().getInt("error36"));
            errorLabel37.setText("" + intent.getExtras().getInt("error37"));
            errorLabel38.setText("" + intent.getExtras().getInt("error38"));
            errorLabel39.setText("" + intent.getExtras().getInt("error39"));
            errorLabel40.setText("" + intent.getExtras().getInt("error40"));

        }
    };

    private BroadcastReceiver gsmErrorCodeListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The counter is raised before appending, so the first broadcast after a request is
            // Row.1. Example: three broadcasts append Row.1, Row.2 and Row.3, each followed by a
            // timestamp and a code separated by three spaces.
            requestGsmErrorCodeCounter++;

            gsmErrorCodeList.append("Row." + requestGsmErrorCodeCounter + "   ");
            // A missing timestamp or code shows as the text "null", since string concatenation
            // renders a null reference that way.
            gsmErrorCodeList.append(Objects.requireNonNull(intent.getExtras()).getString("gsmErrorCodeTimeStamp") + "   " +  intent.getExtras().getString("gsmErrorCode") + "\n");
        }
    };

    /**
     * Unregisters the three receivers from onCreate, so no broadcast reaches the views of a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (connectStateReceiver != null) {
            unregisterReceiver(connectStateReceiver);
        }

        if (errorListReceiver != null) {
            unregisterReceiver(errorListReceiver);
        }

        if(gsmErrorCodeListReceiver != null) {
            unregisterReceiver(gsmErrorCodeListReceiver);
        }
    }

}
