/*
 * Reads and resets a list of forty error values over the service returned by
 * Dashboard.getService(). onCreate binds the forty value labels and reveals ten extra rows for
 * device classes 3 and 4. It also wires the buttons and registers two broadcast receivers, which
 * onDestroy unregisters. A request sends a query, and the answer arrives later through the
 * errorList broadcast, whose forty int extras fill the labels. A reset, after a confirmation
 * dialog, sends a reset message and blanks the labels. The protocol version in DeviceSettings
 * picks a raw three-byte frame or a ProtocolOutputStreamV2 short message, and an offline broadcast
 * closes the screen.
 */
package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;

import java.util.Objects;

public class DebugView extends AppCompatActivity {


    private static final String TAG = DebugView.class.getSimpleName();

    /**
     * Shared service from Dashboard. It may be null, which the raw-frame branches of the request
     * and reset check before sending.
     */
    private Bluetooth mService = null;
    /**
     * Singleton settings that are read again on every send, so the protocol version in effect when
     * the button is tapped decides which path is used.
     */
    private DeviceSettings deviceSettings;

    /**
     * Built in onCreate from the service and the extras of the starting intent; it is used only
     * when the protocol version is neither 0 nor 1.
     */
    private ProtocolOutputStreamV2 protocolOutputStreamV2;

    /**
     * One label per error value. Labels 1 to 40 are filled from the extras error1 to error40 and
     * set back to a dash on reset.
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
     * Three-byte frame buffer shared by the request and the reset. Each writes all three bytes
     * before sending, so the other one's contents never reach a frame.
     */
    byte[] sendRequestErrorListByteArray = new byte[3];


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_view);

        Bundle allPumpDataBundle = this.getIntent().getExtras();
        // The service is fetched before ProtocolOutputStreamV2 is built so that the same instance
        // is handed to it.
        this.mService = Dashboard.getService();
        this.protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, allPumpDataBundle);
        deviceSettings = DeviceSettings.getInstance();

        // textviews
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

        LinearLayout ll_errorlist1 = findViewById(R.id.extra_error_layout1);
        LinearLayout ll_errorlist2 = findViewById(R.id.extra_error_layout2);
        LinearLayout ll_errorlist3 = findViewById(R.id.extra_error_layout3);
        LinearLayout ll_errorlist4 = findViewById(R.id.extra_error_layout4);
        LinearLayout ll_errorlist5 = findViewById(R.id.extra_error_layout5);
        LinearLayout ll_errorlist6 = findViewById(R.id.extra_error_layout6);
        LinearLayout ll_errorlist7 = findViewById(R.id.extra_error_layout7);
        LinearLayout ll_errorlist8 = findViewById(R.id.extra_error_layout8);
        LinearLayout ll_errorlist9 = findViewById(R.id.extra_error_layout9);
        LinearLayout ll_errorlist10 = findViewById(R.id.extra_error_layout10);

        ImageView iv_errorlist1 = findViewById(R.id.extra_listSeparator1);
        ImageView iv_errorlist2 = findViewById(R.id.extra_listSeparator2);
        ImageView iv_errorlist3 = findViewById(R.id.extra_listSeparator3);
        ImageView iv_errorlist4 = findViewById(R.id.extra_listSeparator4);
        ImageView iv_errorlist5 = findViewById(R.id.extra_listSeparator5);
        ImageView iv_errorlist6 = findViewById(R.id.extra_listSeparator6);
        ImageView iv_errorlist7 = findViewById(R.id.extra_listSeparator7);
        ImageView iv_errorlist8 = findViewById(R.id.extra_listSeparator8);
        ImageView iv_errorlist9 = findViewById(R.id.extra_listSeparator9);
        ImageView iv_errorlist10 = findViewById(R.id.extra_listSeparator10);

        // device classes 3 and 4 have the extended error list
        if (deviceSettings.getDeviceClass() == 3 || deviceSettings.getDeviceClass() == 4) {

            // The ten extra rows and their separators are only ever made visible here; for other
            // device classes they keep the visibility set in the layout.
            ll_errorlist1.setVisibility(View.VISIBLE);
            ll_errorlist2.setVisibility(View.VISIBLE);
            ll_errorlist3.setVisibility(View.VISIBLE);
            ll_errorlist4.setVisibility(View.VISIBLE);
            ll_errorlist5.setVisibility(View.VISIBLE);
            ll_errorlist6.setVisibility(View.VISIBLE);
            ll_errorlist7.setVisibility(View.VISIBLE);
            ll_errorlist8.setVisibility(View.VISIBLE);
            ll_errorlist9.setVisibility(View.VISIBLE);
            ll_errorlist10.setVisibility(View.VISIBLE);

            iv_errorlist1.setVisibility(View.VISIBLE);
            iv_errorlist2.setVisibility(View.VISIBLE);
            iv_errorlist3.setVisibility(View.VISIBLE);
            iv_errorlist4.setVisibility(View.VISIBLE);
            iv_errorlist5.setVisibility(View.VISIBLE);
            iv_errorlist6.setVisibility(View.VISIBLE);
            iv_errorlist7.setVisibility(View.VISIBLE);
            iv_errorlist8.setVisibility(View.VISIBLE);
            iv_errorlist9.setVisibility(View.VISIBLE);
            iv_errorlist10.setVisibility(View.VISIBLE);
        }


        Button requestButton = findViewById(R.id.RequestButton);
        requestButton.setOnClickListener(requestButtonOnClickListener);
        BaseUtils.enableButton(this, requestButton);

        Button resetButton = findViewById(R.id.ResetButton);
        resetButton.setOnClickListener(resetButtonOnClickListener);
        BaseUtils.enableButton(this, resetButton);

        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(cancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        IntentFilter filter0 = new IntentFilter();
        filter0.addAction("onlineStatus");
        // Registered as not exported, so only broadcasts from this app reach the receiver; the
        // matching unregister is in onDestroy.
        ContextCompat.registerReceiver(this, connectStateReceiver, filter0, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("errorList");
        ContextCompat.registerReceiver(this, errorListReceiver, filter1, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    private void getConfirmation() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.error_request_title);
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(R.string.button_error_request, (dialog, which) -> iniate_request());
        alertDialog.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
        });

        alertDialog.setMessage(R.string.error_hint1);
        DialogHelper.showDialogWithCheck(this, alertDialog.create());
    }

    /**
     * Shows a non-cancelable dialog, so the user must pick a button. Only the positive button runs
     * iniate_reset; the negative one just dismisses. DialogHelper.showDialogWithCheck does the
     * actual showing.
     */
    private void getReset() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.error_reset_title);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.button_error_reset, (dialog, which) -> iniate_reset());
        alertDialog.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
        });

        alertDialog.setMessage(R.string.error_hint2);
        DialogHelper.showDialogWithCheck(this, alertDialog.create());
    }

    /**
     * Sends the error-list query only. The reply is not read here; it arrives later through
     * errorListReceiver.
     */
    private void iniate_request() {

        // protocol versions 0 and 1 use the raw serial message
        if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {

            // All three bytes are written because iniate_reset fills the same buffer with a
            // different middle byte.
            sendRequestErrorListByteArray[0] = -2;
            sendRequestErrorListByteArray[1] = -126;
            sendRequestErrorListByteArray[2] = -2;

            // With no service the frame is skipped, yet the log line below is still written.
            if (mService != null) mService.send(sendRequestErrorListByteArray);

        } else {
            // Any exception from the V2 send is logged and swallowed, so a failed request leaves
            // the labels as they were.
            try {
                // The number is passed unchanged to ProtocolOutputStreamV2; the reset uses 16 on
                // the same path.
                protocolOutputStreamV2.sendShortMessageBluetooth(29);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        Log.i("request error list ", "Request Error List Message is sent");

    }

    /**
     * Sends the reset, then clears every label to a dash locally. It does not wait for a reply,
     * and it clears the labels even when the service is null or the send throws.
     */
    private void iniate_reset() {

        // protocol versions 0 and 1 use the raw serial message
        if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {

            // Same frame layout as the request; only the middle byte differs.
            sendRequestErrorListByteArray[0] = -2;
            sendRequestErrorListByteArray[1] = -125;
            sendRequestErrorListByteArray[2] = -2;

            // Unlike the request path, the log line here is written only when the service exists.
            if (mService != null) {
                mService.send(sendRequestErrorListByteArray);
                Log.i("reset error list ", "Rest Error List Message is sent");
            }

        } else {

            try {
                protocolOutputStreamV2.sendShortMessageBluetooth(16);
                Log.i("reset error list ", "Rest Error List Message is sent");
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        // Each dash marks a value as unknown until the next errorList broadcast fills the labels
        // again.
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

    /**
     * The request button calls the send method directly; the reset button asks for confirmation
     * first.
     */
    private final View.OnClickListener requestButtonOnClickListener = v -> iniate_request();
    private final View.OnClickListener resetButtonOnClickListener = v -> getReset();

    /**
     * Cancel only closes the screen; onDestroy then unregisters both receivers.
     */
    private final View.OnClickListener cancelOnClickListener = v -> finish();

    /**
     * Closes the screen when the connection goes offline. A broadcast without extras makes
     * requireNonNull throw, and the catch also finishes, so a malformed broadcast closes the
     * screen too.
     */
    private final BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                Bundle bundle = Objects.requireNonNull(intent.getExtras());
                boolean onlineStatus = bundle.getBoolean("onlineStatus");

                // A missing onlineStatus key reads as false and also finishes; only an explicit
                // true keeps the screen open.
                if (!onlineStatus) {
                    finish();
                }

            } catch (Exception e) {
                finish();
            }
        }
    };

    /**
     * Fills the forty labels from the int extras error1 to error40 of the errorList broadcast. A
     * missing key reads as 0 and is shown as 0, not as the dash used after a reset. The receiver
     * is registered without a handler, so it runs on the main thread and can set the labels
     * directly.
     */
    private final BroadcastReceiver errorListReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Without extras nothing is updated, and the previous values stay on screen.
            if (bundle == null) {
                Log.w(TAG, "onReceive: bundle is null");
                return;
            }

            // Prefixing the empty string turns the int into text; passing the int alone to setText
            // would treat it as a string resource id.
            errorLabel1.setText("" + bundle.getInt("error1"));
            errorLabel2.setText("" + bundle.getInt("error2"));
            errorLabel3.setText("" + bundle.getInt("error3"));
            errorLabel4.setText("" + bundle.getInt("error4"));
            errorLabel5.setText("" + bundle.getInt("error5"));
            errorLabel6.setText("" + bundle.getInt("error6"));
            errorLabel7.setText("" + bundle.getInt("error7"));
            errorLabel8.setText("" + bundle.getInt("error8"));
            errorLabel9.setText("" + bundle.getInt("error9"));
            errorLabel10.setText("" + bundle.getInt("error10"));
            errorLabel11.setText("" + bundle.getInt("error11"));
            errorLabel12.setText("" + bundle.getInt("error12"));
            errorLabel13.setText("" + bundle.getInt("error13"));
            errorLabel14.setText("" + bundle.getInt("error14"));
            errorLabel15.setText("" + bundle.getInt("error15"));
            errorLabel16.setText("" + bundle.getInt("error16"));
            errorLabel17.setText("" + bundle.getInt("error17"));
            errorLabel18.setText("" + bundle.getInt("error18"));
            errorLabel19.setText("" + bundle.getInt("error19"));
            errorLabel20.setText("" + bundle.getInt("error20"));
            errorLabel21.setText("" + bundle.getInt("error21"));
            errorLabel22.setText("" + bundle.getInt("error22"));
            errorLabel23.setText("" + bundle.getInt("error23"));
            errorLabel24.setText("" + bundle.getInt("error24"));
            errorLabel25.setText("" + bundle.getInt("error25"));
            errorLabel26.setText("" + bundle.getInt("error26"));
            errorLabel27.setText("" + bundle.getInt("error27"));
            errorLabel28.setText("" + bundle.getInt("error28"));
            errorLabel29.setText("" + bundle.getInt("error29"));
            errorLabel30.setText("" + bundle.getInt("error30"));
            errorLabel31.setText("" + bundle.getInt("error31"));
            errorLabel32.setText("" + bundle.getInt("error32"));
            errorLabel33.setText("" + bundle.getInt("error33"));
            errorLabel34.setText("" + bundle.getInt("error34"));
            errorLabel35.setText("" + bundle.getInt("error35"));
            errorLabel36.setText("" + bundle.getInt("error36"));
            errorLabel37.setText("" + bundle.getInt("error37"));
            errorLabel38.setText("" + bundle.getInt("error38"));
            errorLabel39.setText("" + bundle.getInt("error39"));
            errorLabel40.setText("" + bundle.getInt("error40"));

        }
    };


    /**
     * Both receivers are unregistered here to match their registration in onCreate. Unregistering
     * a receiver that was never registered throws IllegalArgumentException, so the two places must
     * stay paired.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectStateReceiver);
        unregisterReceiver(errorListReceiver);
    }
}
