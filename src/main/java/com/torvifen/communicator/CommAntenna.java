/*
 * Shows the live signal strength of a communicator's serving cell and up to six neighbour cells,
 * and plays a looping tone whose pace follows that strength. For a real device that is online,
 * onStart binds to the Bluetooth service and starts actualRSSITask, which sends a request about
 * once a second; values arrive as "commRSSI" broadcasts that commRSSIReceiver copies into fields
 * before changeView runs on the UI thread. In demo mode simulateRSSITask fills the same fields
 * with random values and calls changeView itself. The sendRequest flag, the media players and the
 * binding are shared with the lifecycle: onStop clears and releases them, and onStart sets them up
 * again. An "onlineStatus" broadcast of false closes the screen with a result code built from the
 * launch extras.
 */
package com.torvifen.communicator;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.torvifen.activities.Bluetooth;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

@SuppressLint("SetTextI18n")
public class CommAntenna extends AppCompatActivity {
    private static final String TAG = "CommAntenna";

    /**
     * Strength values of neighbour cells 1 to 6; the serving cell's value is kept in
     * antennaActualPercentage instead, while its id is commCellId0.
     */
    private int commRSSI1, commRSSI2, commRSSI3, commRSSI4, commRSSI5, commRSSI6;
    private int commCellId0, commCellId1, commCellId2, commCellId3, commCellId4, commCellId5, commCellId6;
    private TextView cellRSSI0, cellRSSI1, cellRSSI2, cellRSSI3, cellRSSI4, cellRSSI5, cellRSSI6, bestValue, latestValue;
    private TextView cellID0, cellID1, cellID2, cellID3, cellID4, cellID5, cellID6;
    private ImageView expandCollapse, antennaSound;
    /**
     * Six rows and six separators for neighbour cells 1 to 6, so index i belongs to cell i + 1;
     * the expand/collapse listener always shows or hides a row and its separator together.
     */
    private ArrayList<LinearLayout> cellLayout = new ArrayList<>();
    private ArrayList<ImageView> listSeparator = new ArrayList<>();

    /**
     * Set in onServiceConnected; mBound is volatile because actualRSSITask reads it on a
     * background thread while the service callbacks write it on the main thread.
     */
    Bluetooth mService;
    volatile boolean mBound = false;
    /**
     * True only when bindService succeeded, so onStop calls unbindService only for a binding that
     * was actually requested.
     */
    private boolean mBindRequested = false;
    /**
     * sendRequest keeps both background loops running until onStop clears it; isPlay is true while
     * the tone is on; doExpand is true when the next click on the arrow should show the neighbour
     * rows.
     */
    private boolean sendRequest = true, isPlay = true, doExpand = true;
    /**
     * antennaActualPercentage is the latest serving-cell strength (0 to 99 in practice, see the
     * receiver and demo task); best is the highest value shown in the best label; progressCount
     * counts filled history columns and stops growing at 60.
     */
    private int antennaActualPercentage, best, progressCount = 0;
    /**
     * Launch extras, also written to: connectStateReceiver stores onlineStatus false here so
     * setReturnResult reports a lost connection.
     */
    private Bundle extras;
    private DeviceSettings deviceSettings;

    /**
     * Created in onServiceConnected and used only for protocol versions other than 0 and 1.
     */
    private ProtocolOutputStreamV2 protocolOutputStreamV2;

    /**
     * Ten bars; bar i is lit when i is at most antennaActualPercentage / 10.
     */
    ArrayList<ImageView> signalBar = new ArrayList<>();
    /**
     * Sixty columns of history, one per update; index 0 is the oldest once the history scrolls.
     */
    private ArrayList<ProgressBar> antennaPercentage = new ArrayList<>();

    /**
     * Three looping tones, created by initMediaPlayer and released and set to null in onStop;
     * playSound keeps at most one of them playing.
     */
    private MediaPlayer soundSlow, soundMiddle, soundFast;

    /**
     * Closes the screen when the device goes offline. With no extras it finishes without setting a
     * result; with onlineStatus false it first records the state and sets the result.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            if (intent.getExtras() == null) {
                finish();
            } else {
                // Close Activity if connection to device will be lost
                boolean status = intent.getExtras().getBoolean("onlineStatus");
                if (!status) {
                    // setReturnResult reads onlineStatus from extras, so writing false before
                    // calling it makes the result COMM_LOST instead of CONNECT_BT.
                    extras.putBoolean("onlineStatus", false);
                    setReturnResult();
                    finish();
                }
            }
        }
    };

    /**
     * Copies one set of serving and neighbour cell values from a "commRSSI" broadcast into fields,
     * then schedules a redraw.
     */
    private BroadcastReceiver commRSSIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @Nullable Intent intent) {
            Bundle receivedExtras = intent.getExtras();
            if (receivedExtras != null) {
                antennaActualPercentage = receivedExtras.getInt("commRSSI0");
                // Values of 99 and above are shown as 0, which keeps antennaActualPercentage / 10
                // at most 9 so changeView never indexes past the tenth signal bar; e.g. 99 becomes
                // 0 and lights only the first bar.
                if (antennaActualPercentage >= 99) {
                    antennaActualPercentage = 0;
                }

                // best is raised here only while the 60-column history is still filling; after
                // that changeView recomputes it as the maximum of the visible window on every
                // update.
                if (antennaActualPercentage > best && progressCount < 60) {
                    best = antennaActualPercentage;
                }

                commRSSI1 = receivedExtras.getInt("commRSSI1");
                commRSSI2 = receivedExtras.getInt("commRSSI2");
                commRSSI3 = receivedExtras.getInt("commRSSI3");
                commRSSI4 = receivedExtras.getInt("commRSSI4");
                commRSSI5 = receivedExtras.getInt("commRSSI5");
                commRSSI6 = receivedExtras.getInt("commRSSI6");

                commCellId0 = receivedExtras.getInt("commCellID0");
                commCellId1 = receivedExtras.getInt("commCellID1");
                commCellId2 = receivedExtras.getInt("commCellID2");
                commCellId3 = receivedExtras.getInt("commCellID3");
                commCellId4 = receivedExtras.getInt("commCellID4");
                commCellId5 = receivedExtras.getInt("commCellID5");
                commCellId6 = receivedExtras.getInt("commCellID6");

                // Hides the expand/collapse arrow when cell 1 reports a strength of 1 or 2
                // together with id 0; no code in this class makes the arrow visible again.
                if ((commRSSI1 == 2 || commRSSI1 == 1) && commCellId1 == 0)
                    expandCollapse.setVisibility(View.GONE);

                // changeViewTask does no background work; it exists so changeView runs in
                // onPostExecute, which AsyncTask calls on the UI thread.
                new changeViewTask(CommAntenna.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Log.w(TAG, "onReceive: bundle receivedExtras are null");
            }
        }
    };

    /**
     * Receives the service instance when the bind from onStart completes; actualRSSITask sends
     * nothing until this has set mBound.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the Bluetooth service, cast the IBinder and get the service instance
            Bluetooth.LocalBinder binder = (Bluetooth.LocalBinder) service;
            mService = binder.getService();
            // The output stream is created before mBound is set to true, so the polling loop never
            // sees mBound true while protocolOutputStreamV2 is still null.
            protocolOutputStreamV2 = new ProtocolOutputStreamV2(mService, extras);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing mBound makes the polling loop stop sending but keep running until
            // sendRequest is cleared.
            mBound = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_antenna);

        //Receive intent extras
        Intent intent = getIntent();
        // onStart, setReturnResult and the title line below dereference extras, so this screen
        // must be launched with extras.
        extras = intent.getExtras();

        // Shared settings object; actualRSSITask reads the protocol version from it to choose the
        // request format.
        deviceSettings = DeviceSettings.getInstance();

        //Define ui elements
        TextView title = findViewById(R.id.title_tv);

        bestValue = findViewById(R.id.comm_antenna_best_value);
        latestValue = findViewById(R.id.comm_antenna_latest_value);

        expandCollapse = findViewById(R.id.expand_collapse);
        expandCollapse.setOnClickListener(expandCollapseOnClickListener);

        // Order of these six rows must match the neighbour cell numbers, because the
        // expand/collapse listener toggles them by index 0 to 5.
        LinearLayout cell_1 = findViewById(R.id.cell_1);
        LinearLayout cell_2 = findViewById(R.id.cell_2);
        LinearLayout cell_3 = findViewById(R.id.cell_3);
        LinearLayout cell_4 = findViewById(R.id.cell_4);
        LinearLayout cell_5 = findViewById(R.id.cell_5);
        LinearLayout cell_6 = findViewById(R.id.cell_6);

        cellLayout.add(cell_1);
        cellLayout.add(cell_2);
        cellLayout.add(cell_3);
        cellLayout.add(cell_4);
        cellLayout.add(cell_5);
        cellLayout.add(cell_6);

        ImageView separator_1 = findViewById(R.id.list_separator_1);
        ImageView separator_2 = findViewById(R.id.list_separator_2);
        ImageView separator_3 = findViewById(R.id.list_separator_3);
        ImageView separator_4 = findViewById(R.id.list_separator_4);
        ImageView separator_5 = findViewById(R.id.list_separator_5);
        ImageView separator_6 = findViewById(R.id.list_separator_6);

        listSeparator.add(separator_1);
        listSeparator.add(separator_2);
        listSeparator.add(separator_3);
        listSeparator.add(separator_4);
        listSeparator.add(separator_5);
        listSeparator.add(separator_6);

        // The cell 0 views show the serving cell, fed from antennaActualPercentage and
        // commCellId0.
        cellRSSI0 = findViewById(R.id.cell_0_rssi);
        cellRSSI1 = findViewById(R.id.cell_1_rssi);
        cellRSSI2 = findViewById(R.id.cell_2_rssi);
        cellRSSI3 = findViewById(R.id.cell_3_rssi);
        cellRSSI4 = findViewById(R.id.cell_4_rssi);
        cellRSSI5 = findViewById(R.id.cell_5_rssi);
        cellRSSI6 = findViewById(R.id.cell_6_rssi);

        cellID0 = findViewById(R.id.cell_0_id);
        cellID1 = findViewById(R.id.cell_1_id);
        cellID2 = findViewById(R.id.cell_2_id);
        cellID3 = findViewById(R.id.cell_3_id);
        cellID4 = findViewById(R.id.cell_4_id);
        cellID5 = findViewById(R.id.cell_5_id);
        cellID6 = findViewById(R.id.cell_6_id);

        // Added to signalBar in order, so index 0 is the leftmost bar that changeView always
        // colours red when lit.
        ImageView signalBar1 = findViewById(R.id.antenna_actual_1);
        ImageView signalBar2 = findViewById(R.id.antenna_actual_2);
        ImageView signalBar3 = findViewById(R.id.antenna_actual_3);
        ImageView signalBar4 = findViewById(R.id.antenna_actual_4);
        ImageView signalBar5 = findViewById(R.id.antenna_actual_5);
        ImageView signalBar6 = findViewById(R.id.antenna_actual_6);
        ImageView signalBar7 = findViewById(R.id.antenna_actual_7);
        ImageView signalBar8 = findViewById(R.id.antenna_actual_8);
        ImageView signalBar9 = findViewById(R.id.antenna_actual_9);
        ImageView signalBar10 = findViewById(R.id.antenna_actual_10);

        signalBar.add(signalBar1);
        signalBar.add(signalBar2);
        signalBar.add(signalBar3);
        signalBar.add(signalBar4);
        signalBar.add(signalBar5);
        signalBar.add(signalBar6);
        signalBar.add(signalBar7);
        signalBar.add(signalBar8);
        signalBar.add(signalBar9);
        signalBar.add(signalBar10);

        // Added to antennaPercentage in order; changeView fills index 0 first and later shifts
        // values toward index 0.
        ProgressBar progress1 = findViewById(R.id.antenna_progress_1);
        ProgressBar progress2 = findViewById(R.id.antenna_progress_2);
        ProgressBar progress3 = findViewById(R.id.antenna_progress_3);
        ProgressBar progress4 = findViewById(R.id.antenna_progress_4);
        ProgressBar progress5 = findViewById(R.id.antenna_progress_5);
        ProgressBar progress6 = findViewById(R.id.antenna_progress_6);
        ProgressBar progress7 = findViewById(R.id.antenna_progress_7);
        ProgressBar progress8 = findViewById(R.id.antenna_progress_8);
        ProgressBar progress9 = findViewById(R.id.antenna_progress_9);
        ProgressBar progress10 = findViewById(R.id.antenna_progress_10);
        ProgressBar progress11 = findViewById(R.id.antenna_progress_11);
        ProgressBar progress12 = findViewById(R.id.antenna_progress_12);
        ProgressBar progress13 = findViewById(R.id.antenna_progress_13);
        ProgressBar progress14 = findViewById(R.id.antenna_progress_14);
        ProgressBar progress15 = findViewById(R.id.antenna_progress_15);
        ProgressBar progress16 = findViewById(R.id.antenna_progress_16);
        ProgressBar progress17 = findViewById(R.id.antenna_progress_17);
        ProgressBar progress18 = findViewById(R.id.antenna_progress_18);
        ProgressBar progress19 = findViewById(R.id.antenna_progress_19);
        ProgressBar progress20 = findViewById(R.id.antenna_progress_20);
        ProgressBar progress21 = findViewById(R.id.antenna_progress_21);
        ProgressBar progress22 = findViewById(R.id.antenna_progress_22);
        ProgressBar progress23 = findViewById(R.id.antenna_progress_23);
        ProgressBar progress24 = findViewById(R.id.antenna_progress_24);
        ProgressBar progress25 = findViewById(R.id.antenna_progress_25);
        ProgressBar progress26 = findViewById(R.id.antenna_progress_26);
        ProgressBar progress27 = findViewById(R.id.antenna_progress_27);
        ProgressBar progress28 = findViewById(R.id.antenna_progress_28);
        ProgressBar progress29 = findViewById(R.id.antenna_progress_29);
        ProgressBar progress30 = findViewById(R.id.antenna_progress_30);
        ProgressBar progress31 = findViewById(R.id.antenna_progress_31);
        ProgressBar progress32 = findViewById(R.id.antenna_progress_32);
        ProgressBar progress33 = findViewById(R.id.antenna_progress_33);
        ProgressBar progress34 = findViewById(R.id.antenna_progress_34);
        ProgressBar progress35 = findViewById(R.id.antenna_progress_35);
        ProgressBar progress36 = findViewById(R.id.antenna_progress_36);
        ProgressBar progress37 = findViewById(R.id.antenna_progress_37);
        ProgressBar progress38 = findViewById(R.id.antenna_progress_38);
        ProgressBar progress39 = findViewById(R.id.antenna_progress_39);
        ProgressBar progress40 = findViewById(R.id.antenna_progress_40);
        ProgressBar progress41 = findViewById(R.id.antenna_progress_41);
        ProgressBar progress42 = findViewById(R.id.antenna_progress_42);
        ProgressBar progress43 = findViewById(R.id.antenna_progress_43);
        ProgressBar progress44 = findViewById(R.id.antenna_progress_44);
        ProgressBar progress45 = findViewById(R.id.antenna_progress_45);
        ProgressBar progress46 = findViewById(R.id.antenna_progress_46);
        ProgressBar progress47 = findViewById(R.id.antenna_progress_47);
        ProgressBar progress48 = findViewById(R.id.antenna_progress_48);
        ProgressBar progress49 = findViewById(R.id.antenna_progress_49);
        ProgressBar progress50 = findViewById(R.id.antenna_progress_50);
        ProgressBar progress51 = findViewById(R.id.antenna_progress_51);
        ProgressBar progress52 = findViewById(R.id.antenna_progress_52);
        ProgressBar progress53 = findViewById(R.id.antenna_progress_53);
        ProgressBar progress54 = findViewById(R.id.antenna_progress_54);
        ProgressBar progress55 = findViewById(R.id.antenna_progress_55);
        ProgressBar progress56 = findViewById(R.id.antenna_progress_56);
        ProgressBar progress57 = findViewById(R.id.antenna_progress_57);
        ProgressBar progress58 = findViewById(R.id.antenna_progress_58);
        ProgressBar progress59 = findViewById(R.id.antenna_progress_59);
        ProgressBar progress60 = findViewById(R.id.antenna_progress_60);

        antennaPercentage.add(progress1);
        antennaPercentage.add(progress2);
        antennaPercentage.add(progress3);
        antennaPercentage.add(progress4);
        antennaPercentage.add(progress5);
        antennaPercentage.add(progress6);
        antennaPercentage.add(progress7);
        antennaPercentage.add(progress8);
        antennaPercentage.add(progress9);
        antennaPercentage.add(progress10);
        antennaPercentage.add(progress11);
        antennaPercentage.add(progress12);
        antennaPercentage.add(progress13);
        antennaPercentage.add(progress14);
        antennaPercentage.add(progress15);
        antennaPercentage.add(progress16);
        antennaPercentage.add(progress17);
        antennaPercentage.add(progress18);
        antennaPercentage.add(progress19);
        antennaPercentage.add(progress20);
        antennaPercentage.add(progress21);
        antennaPercentage.add(progress22);
        antennaPercentage.add(progress23);
        antennaPercentage.add(progress24);
        antennaPercentage.add(progress25);
        antennaPercentage.add(progress26);
        antennaPercentage.add(progress27);
        antennaPercentage.add(progress28);
        antennaPercentage.add(progress29);
        antennaPercentage.add(progress30);
        antennaPercentage.add(progress31);
        antennaPercentage.add(progress32);
        antennaPercentage.add(progress33);
        antennaPercentage.add(progress34);
        antennaPercentage.add(progress35);
        antennaPercentage.add(progress36);
        antennaPercentage.add(progress37);
        antennaPercentage.add(progress38);
        antennaPercentage.add(progress39);
        antennaPercentage.add(progress40);
        antennaPercentage.add(progress41);
        antennaPercentage.add(progress42);
        antennaPercentage.add(progress43);
        antennaPercentage.add(progress44);
        antennaPercentage.add(progress45);
        antennaPercentage.add(progress46);
        antennaPercentage.add(progress47);
        antennaPercentage.add(progress48);
        antennaPercentage.add(progress49);
        antennaPercentage.add(progress50);
        antennaPercentage.add(progress51);
        antennaPercentage.add(progress52);
        antennaPercentage.add(progress53);
        antennaPercentage.add(progress54);
        antennaPercentage.add(progress55);
        antennaPercentage.add(progress56);
        antennaPercentage.add(progress57);
        antennaPercentage.add(progress58);
        antennaPercentage.add(progress59);
        antennaPercentage.add(progress60);

        // Connection state BroadcastReceiver
        IntentFilter actionConnectStateCommNfc = new IntentFilter();
        actionConnectStateCommNfc.addAction("onlineStatus");
        // Registered in onCreate and unregistered in onDestroy; RECEIVER_NOT_EXPORTED keeps other
        // apps' broadcasts from reaching it.
        ContextCompat.registerReceiver(this, connectStateReceiver, actionConnectStateCommNfc, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Communication BroadcastReceiver
        IntentFilter actionCommRSSI = new IntentFilter();
        actionCommRSSI.addAction("commRSSI");
        ContextCompat.registerReceiver(this, commRSSIReceiver, actionCommRSSI, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Click on back button
        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);

        antennaSound = findViewById(R.id.antenna_sound);
        antennaSound.setOnClickListener(soundOnClickListener);

        // Called again in onStart; the null checks mean a player is only created when onStop has
        // released it or it was never made.
        initMediaPlayer();

        //Set communicator name as title
        title.setText(extras.getString("commName"));
    }

    /**
     * Creates each tone player only if it is null and sets it to loop, so repeated calls in
     * onCreate and onStart never create a second player.
     */
    private void initMediaPlayer() {
        if (soundSlow == null) {
            soundSlow = MediaPlayer.create(this, R.raw.pace_slow);
            soundSlow.setLooping(true);
        }
        if (soundMiddle == null) {
            soundMiddle = MediaPlayer.create(this, R.raw.pace_middle);
            soundMiddle.setLooping(true);
        }
        if (soundFast == null) {
            soundFast = MediaPlayer.create(this, R.raw.pace_fast);
            soundFast.setLooping(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A missing comm_is_demo_comm counts as 0, a real device; binding and polling start only
        // if that device was online at launch.
        if (extras.getInt("comm_is_demo_comm", 0) == 0) {
            if (extras.getBoolean("onlineStatus")) {
                // Bind to Bluetooth Service
                Intent intent = new Intent(this, Bluetooth.class);
                mBindRequested = bindService(intent, mConnection, BIND_AUTO_CREATE);
                // Started right away; the loop idles until the service connection sets mBound.
                new actualRSSITask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // Demo mode needs no service; the simulated values drive changeView directly.
        if (extras.getInt("comm_is_demo_comm", 0) == 1) {
            new simulateRSSITask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Recreates the players that onStop released, so tones work again after the screen returns
        // to the foreground.
        initMediaPlayer();
    }

    /**
     * Polling loop: about once a second, while sendRequest is set and the service is bound, sends
     * a request whose format depends on the protocol version. It ends when onStop clears
     * sendRequest.
     */
    @SuppressLint("StaticFieldLeak")
    private static class actualRSSITask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<CommAntenna> commAntennaWeakReference;

        actualRSSITask(CommAntenna activity) {
            commAntennaWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            CommAntenna commAntenna = commAntennaWeakReference.get();
            if (commAntenna != null) {
                byte[] request;

                while (commAntenna.sendRequest) {
                    if (commAntenna.mBound) {
                        // Protocol versions 0 and 1 get a raw two-byte request through the
                        // service; any other version goes through protocolOutputStreamV2 as short
                        // message 32.
                        if (commAntenna.deviceSettings.getProtocolVersion() == 0 || commAntenna.deviceSettings.getProtocolVersion() == 1) {
                            request = new byte[]{-2, -91};
                            commAntenna.mService.send(request);
                        } else {
                            commAntenna.protocolOutputStreamV2.sendShortMessageBluetooth(32);
                        }
                    }

                    // The one-second sleep sets the request rate; an interrupt is only logged and
                    // the loop goes on.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }
            return null;
        }

        /**
         * Sets sendRequest back to true after the loop ended, so the task started by the next
         * onStart can loop again.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            CommAntenna commAntenna = commAntennaWeakReference.get();
            if (commAntenna != null) {
                commAntenna.sendRequest = true;
                super.onPostExecute(aVoid);
            }
        }
    }

    /**
     * Runs changeView on the UI thread through onPostExecute, as long as the activity is still
     * reachable.
     */
    @SuppressLint("StaticFieldLeak")
    private static class changeViewTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<CommAntenna> commAntennaWeakReference;

        changeViewTask(CommAntenna activity) {
            commAntennaWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            CommAntenna commAntenna = commAntennaWeakReference.get();
            if (commAntenna != null) {
                commAntenna.changeView();
            }
        }
    }

    /**
     * Demo loop: once a second it updates the fields with random strengths and fixed cell ids and
     * redraws, until sendRequest is cleared.
     */
    @SuppressLint("StaticFieldLeak")
    private static class simulateRSSITask extends AsyncTask<Void, Void, Void> {
        private int duration = 0; // Remaining ticks before new random values are drawn
        private final WeakReference<CommAntenna> commAntennaWeakReference;

        simulateRSSITask(CommAntenna activity) {
            commAntennaWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            CommAntenna commAntenna = commAntennaWeakReference.get();
            if (commAntenna != null) {
                Random random;

                while (commAntenna.sendRequest) {
                    random = new Random();
                    // A draw happens only when duration has run down. A draw of d from nextInt(7)
                    // keeps the values for max(d, 1) ticks, e.g. 3 gives draw, 2, 1, 0, then a new
                    // draw on the fourth tick; 0 falls to -1 and redraws on the next tick. Values
                    // so last 1 to 6 seconds.
                    if (duration <= 0) {
                        duration = random.nextInt(7);

                        // nextInt(100) yields 0 to 99, so antennaActualPercentage / 10 stays at
                        // most 9, the last signal bar index.
                        commAntenna.antennaActualPercentage = random.nextInt(100);
                        commAntenna.commRSSI1 = random.nextInt(100);
                        commAntenna.commRSSI2 = random.nextInt(100);
                        commAntenna.commRSSI3 = random.nextInt(100);
                        commAntenna.commRSSI4 = random.nextInt(100);
                        commAntenna.commRSSI5 = random.nextInt(100);
                        commAntenna.commRSSI6 = random.nextInt(100);
                    }
                    duration--;

                    // Set static Cell ID for the demo code
                    commAntenna.commCellId0 = 100000000;
                    commAntenna.commCellId1 = 111111111;
                    commAntenna.commCellId2 = 222222222;
                    commAntenna.commCellId3 = 333333333;
                    commAntenna.commCellId4 = 444444444;
                    commAntenna.commCellId5 = 555555555;
                    commAntenna.commCellId6 = 666666666;

                    // Unlike the receiver, best is raised here even after the history is full, but
                    // changeView then overwrites it with the window maximum.
                    if (commAntenna.antennaActualPercentage > commAntenna.best) {
                        commAntenna.best = commAntenna.antennaActualPercentage;
                    }

                    // Fields are written on this background thread, but changeView touches views,
                    // so it is posted to the UI thread.
                    commAntenna.runOnUiThread(commAntenna::changeView);

                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            CommAntenna commAntenna = commAntennaWeakReference.get();
            if (commAntenna != null) {
                commAntenna.sendRequest = true;
                super.onPostExecute(aVoid);
            }
        }
    }

    /**
     * Sets the result before finishing, as the system back handler below does too.
     */
    private OnClickListener backOnClickListener = v -> {
        setReturnResult();
        finish();
    };

    /**
     * Toggles the tone. Muting pauses whichever player is running and shows the mute icon;
     * unmuting restarts the tone that fits the current strength, using the same thresholds as
     * changeView.
     */
    private OnClickListener soundOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPlay) {
                isPlay = false;
                antennaSound.setImageResource(R.drawable.mute);

                if (soundSlow.isPlaying()) {
                    soundSlow.pause();
                }

                if (soundMiddle.isPlaying()) {
                    soundMiddle.pause();
                }

                if (soundFast.isPlaying()) {
                    soundFast.pause();
                }
            } else {
                isPlay = true;
                antennaSound.setImageResource(R.drawable.loud);

                // Below 20 gives the slow tone, 20 to 59 the middle one, 60 and up the fast one;
                // e.g. 45 selects the middle tone.
                if (antennaActualPercentage < 20) {
                    playSound(0);
                } else if (antennaActualPercentage >= 20 && antennaActualPercentage < 60) {
                    playSound(1);
                } else if (antennaActualPercentage >= 60) {
                    playSound(2);
                }
            }
        }
    };

    /**
     * Shows or hides all six neighbour rows and separators at once and swaps the arrow icon;
     * doExpand flips each click so the next click does the opposite.
     */
    private OnClickListener expandCollapseOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (doExpand) {
                expandCollapse.setImageResource(R.drawable.collapse);
                for (int i = 0; i < 6; i++) {
                    cellLayout.get(i).setVisibility(View.VISIBLE);
                    listSeparator.get(i).setVisibility(View.VISIBLE);
                }
                doExpand = false;
            } else {
                expandCollapse.setImageResource(R.drawable.expand);
                for (int i = 0; i < 6; i++) {
                    cellLayout.get(i).setVisibility(View.GONE);
                    listSeparator.get(i).setVisibility(View.GONE);
                }
                doExpand = true;
            }
        }
    };

    /**
     * Result code is the ordinal of a connectionCode value: COMM_LOST when extras say offline,
     * otherwise CONNECT_BT.
     */
    private void setReturnResult() {
        if (!extras.getBoolean("onlineStatus")) {
            setResult(Global.connectionCode.COMM_LOST.ordinal());
        } else {
            setResult(Global.connectionCode.CONNECT_BT.ordinal());
        }
    }

    /**
     * Writes one row. Strength and id both 0, or strength 99 or more, print "-" for both;
     * otherwise e.g. strength 45 and id 1234 give the rssi label with ": 45 %" and the id label
     * with ": 1234".
     */
    private void changeViewValue(TextView cellRSSI, int commRSSI, TextView cellID, int commCellId) {
        if ((commRSSI == 0 && commCellId == 0) || commRSSI >= 99) {
            cellRSSI.setText(getString(R.string.com_ant_rssi) + ": -");
            cellID.setText(getString(R.string.com_ant_id) + ": -");
        } else {
            cellRSSI.setText(getString(R.string.com_ant_rssi) + ": " + commRSSI + " %");
            cellID.setText(getString(R.string.com_ant_id) + ": " + commCellId);
        }
    }

    /**
     * Redraws everything from the fields: best and latest labels, seven cell rows, ten signal
     * bars, one history column, then the tone. It must run on the UI thread.
     */
    private void changeView() {

        // Once the history is full the best label is instead updated after the window maximum is
        // recomputed below.
        if (progressCount < 60) {
            bestValue.setText(best + " %");
        }

        latestValue.setText(antennaActualPercentage + " %");

        changeViewValue(cellRSSI0, antennaActualPercentage, cellID0, commCellId0);
        changeViewValue(cellRSSI1, commRSSI1, cellID1, commCellId1);
        changeViewValue(cellRSSI2, commRSSI2, cellID2, commCellId2);
        changeViewValue(cellRSSI3, commRSSI3, cellID3, commCellId3);
        changeViewValue(cellRSSI4, commRSSI4, cellID4, commCellId4);
        changeViewValue(cellRSSI5, commRSSI5, cellID5, commCellId5);
        changeViewValue(cellRSSI6, commRSSI6, cellID6, commCellId6);

        // One lit bar per started ten percent plus bar 0, e.g. 57 gives 5: bars 0 to 2 red, 3 to 5
        // green, 6 to 9 gray; 25 gives 2: bars 0 to 2 red, the rest gray. A value of 100 or more
        // would index an eleventh bar, so callers keep it at 99 or below.
        int transmittedPoints = antennaActualPercentage / 10;

        if (transmittedPoints >= 3) {
            for (int i = 0; i <= transmittedPoints; i++) {
                if (i < 3) {
                    signalBar.get(i).setImageResource(R.drawable.signal_red);
                } else {
                    signalBar.get(i).setImageResource(R.drawable.signal_green);
                }
            }
        } else {
            for (int i = 0; i <= transmittedPoints; i++) {
                signalBar.get(i).setImageResource(R.drawable.signal_red);
            }
        }

        // Grays out bars above the lit ones so a falling value clears bars lit by the previous
        // update.
        for (int i = transmittedPoints + 1; i < 10; i++) {
            signalBar.get(i).setImageResource(R.drawable.signal_gray);
        }

        // With all 60 columns filled the history scrolls left: each column takes its right
        // neighbour's value and the newest goes into column 59. Column i + 1 is read before it is
        // overwritten, so best ends as the maximum of the new window.
        if (progressCount >= 60) {
            best = antennaActualPercentage;
            for (int i = 0; i < 59; i++) {
                antennaPercentage.get(i).setProgress(antennaPercentage.get(i + 1).getProgress());

                if (best < antennaPercentage.get(i + 1).getProgress()) {
                    best = antennaPercentage.get(i + 1).getProgress();
                }
            }
            antennaPercentage.get(59).setProgress(antennaActualPercentage);
            bestValue.setText(best + " %");
        } else {
            antennaPercentage.get(progressCount).setMax(100);
            antennaPercentage.get(progressCount).setProgress(antennaActualPercentage);
            antennaPercentage.get(progressCount).setVisibility(View.VISIBLE);
            progressCount++;
        }
        // Called on every update; playSound leaves the tone alone when the right one is already
        // playing, so only a change of band restarts a tone.
        if (isPlay) {
            if (antennaActualPercentage < 20) {
                playSound(0);
            } else if (antennaActualPercentage >= 20 && antennaActualPercentage < 60) {
                playSound(1);
            } else if (antennaActualPercentage >= 60) {
                playSound(2);
            }
        }
    }

    /**
     * Starts tone 0 (slow), 1 (middle) or 2 (fast) from its start when nothing plays; keeps it
     * when it already plays; otherwise pauses the playing tone and restarts the requested one, so
     * at most one tone plays. Any other value does nothing.
     */
    private void playSound(int sound) {

        // The players are null between onStop and the next onStart, so calls in that window return
        // early.
        if (soundSlow == null || soundMiddle == null || soundFast == null) {
            Log.w(TAG, "playSound: sounds are null");
            return;
        }

        switch (sound) {
            case 0:
                if (!soundSlow.isPlaying() && !soundMiddle.isPlaying() && !soundFast.isPlaying()) {
                    soundSlow.seekTo(0);
                    soundSlow.start();
                } else {
                    if (soundSlow.isPlaying()) {
                        Log.i(TAG, "playSound: soundSlow.isPlaying()");
                    } else {
                        if (soundMiddle.isPlaying()) {
                            soundMiddle.pause();
                            soundSlow.seekTo(0);
                            soundSlow.start();
                        } else {
                            if (soundFast.isPlaying()) {
                                soundFast.pause();
                                soundSlow.seekTo(0);
                                soundSlow.start();
                            }
                        }
                    }
                }
                break;
            case 1:
                if (!soundSlow.isPlaying() && !soundMiddle.isPlaying() && !soundFast.isPlaying()) {
                    soundMiddle.seekTo(0);
                    soundMiddle.start();
                } else {
                    if (soundMiddle.isPlaying()) {
                        Log.i(TAG, "playSound: soundMiddle.isPlaying()");
                    } else {
                        if (soundSlow.isPlaying()) {
                            soundSlow.pause();
                            soundMiddle.seekTo(0);
                            soundMiddle.start();
                        } else {
                            if (soundFast.isPlaying()) {
                                soundFast.pause();
                                soundMiddle.seekTo(0);
                                soundMiddle.start();
                            }
                        }
                    }
                }
                break;
            case 2:
                if (!soundSlow.isPlaying() && !soundMiddle.isPlaying() && !soundFast.isPlaying()) {
                    soundFast.seekTo(0);
                    soundFast.start();
                } else {
                    if (soundFast.isPlaying()) {
                        Log.i(TAG, "playSound: soundFast.isPlaying()");
                    } else {
                        if (soundMiddle.isPlaying()) {
                            soundMiddle.pause();
                            soundFast.seekTo(0);
                            soundFast.start();
                        } else {
                            if (soundSlow.isPlaying()) {
                                soundSlow.pause();
                                soundFast.seekTo(0);
                                soundFast.start();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Unregisters the two receivers registered in onCreate, matching that registration to the
     * activity's whole lifetime.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Remove BroadcastReceiver, if stop the activity
        if (connectStateReceiver != null) {
            unregisterReceiver(connectStateReceiver);
        }
        if (commRSSIReceiver != null) {
            unregisterReceiver(commRSSIReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbind only after a bind was requested, since onStart binds only for a real device that
        // is online; the service may not have connected yet.
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
            mBound = false;
        }
        // Clearing sendRequest ends both background loops within about one second; their
        // onPostExecute sets it back to true.
        sendRequest = false;

        // Releasing and nulling each player lets initMediaPlayer in onStart create a new one, and
        // makes playSound return early until then.
        soundSlow.release();
        soundSlow = null;

        soundMiddle.release();
        soundMiddle = null;

        soundFast.release();
        soundFast = null;
    }

    /**
     * The result must be set before super finishes the activity, or the caller would not receive
     * it.
     */
    @Override
    public void onBackPressed() {
        setReturnResult();
        super.onBackPressed();
    }
}
