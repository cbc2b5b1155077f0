/*
 * Runs a bound service that opens an RFCOMM link to one device, reads its bytes on a DataThread
 * and posts decoded values to the Handler given to initialize. The expected order is onBind, which
 * stores the intent extras and builds deviceSettings, then initialize, then connect, whose
 * ConnectThread connects the socket and calls connected to start the DataThread. Protocol versions
 * 0 and 1 are split into frames byte by byte, while version 2 arrives as typed, length-prefixed,
 * CRC-checked messages, most of them decrypted before parsing. Parsers share extras,
 * deviceSettings and mHandler, and stored history is batched to a SaveHandler thread that writes
 * it to the database and asks for the next batch.
 */
package com.torvifen.activities;

import static com.torvifen.base.utils.SecurityUtils.handleUnsigned;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.communicator.CommDashboard;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;
import com.torvifen.v2protocol.ProtocolInputStreamV2;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;

import de.lorentz.pumpscanner.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Service for Bluetooth communication
 *
 * Service that parses the byte stream from the pump or COMM device into frames and passes the
 * decoded results to mHandler.
 *
 * Service that runs the bluetooth communication between the pump and the phone.
 */
public class Bluetooth extends Service {
    // Log tag
    private static final String TAG = "Bluetooth";
    /**
     * Service record UUID handed to createInsecureRfcommSocketToServiceRecord in ConnectThread;
     * the remote device must offer the same record or the later connect call fails and FAILED is
     * posted.
     */
    private static final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Flag for the 24-byte ping reply in read: set to 1 when a 0x01 byte arrives while the
     * "pingCOMM" preference is true, and back to 0 once the reply is complete. Being static, it is
     * not reset when a new DataThread starts. checkPasswordDialog declares a local of the same
     * name, so it reads deviceSettings instead of this field.
     */
    private static int deviceClass = 0;
    /**
     * Returned from every onBind; clients cast it to LocalBinder and call getService to reach this
     * instance directly, so all calls stay in-process.
     */
    private final IBinder mBinder = new LocalBinder();
    // Member field
    private BluetoothAdapter mBluetoothAdapter;
    // Global objects
    private Handler mHandler;
    /**
     * Both thread references are replaced or cleared only inside synchronized methods or blocks
     * locked on this service, so connect, connected, stop, send and sendBootloader see a
     * consistent pair.
     */
    private ConnectThread mConnectThread;
    private DataThread mDataThread;
    // Shared Preferences Helper
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Null until initialize or setLastDataSetListener fetches it; checkPasswordDialog and
     * SaveHandler use it without a null check, so one of those must run first.
     */
    private Database db = null;
    // The pump settings
    private DeviceSettings deviceSettings;
    /**
     * Every parse method writes into this one bundle and posts it as the message object, so keys
     * set for one message are not removed by the methods here and still appear in later messages.
     *
     * Every parser in DataThread writes into this one bundle and hands the same instance to
     * mHandler. Nothing shown clears it, so keys set for an earlier frame are still present in
     * later messages.
     */
    private Bundle extras;
    //timeStamp value.>>>Only for historical data<<<
    private String sTimestamp = "";
    /**
     * Set by the ConnectThread constructor before the socket is connected and read by
     * startDataThread. It holds the last created socket, which is null when creating it threw.
     */
    private BluetoothSocket bluetoothSocket = null;
    /**
     * Both protocol objects come from their getInstance singletons: the input one in the
     * installation-settings parsers, the output one in requestSettings. Later version 2 sends such
     * as confirmData and the download requests use this field, so they rely on requestSettings
     * having run first in the same connection.
     */
    private ProtocolInputStreamV2 protocolInputStreamV2;
    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    /**
     * Written by the UI through setStopDownloadStoredData and read on the reader thread in
     * sendHistoricalHourData and on the save thread in confirmData. When true,
     * sendHistoricalHourData keeps batches in the list and confirmData sends no version 2
     * confirmation.
     */
    private boolean stopDownloadStoredData = false;

    /**
     * Prepares the state every other method reads: preferences, the extras bundle and
     * deviceSettings built from it. Binding must therefore happen before initialize or connect;
     * the bundle stored here is later written by the parsers and posted to mHandler.
     */
    @Override
    public IBinder onBind(Intent intent) {
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // The bundle returned here becomes the shared extras that each DataThread parser adds keys
        // to and sends as the message object.
        extras = intent.getExtras();
        deviceSettings = new DeviceSettings(extras);

        return mBinder;
    }

    /**
     * Only logs. stop() is the only method here that cancels both the connect and the data thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service state DESTROYED");
    }

    /**
     * Initialize the Bluetooth services
     */
    public void initialize(Handler handler) {
        // Runs first on each initialize, before the handler or adapter are set and before connect
        // can start any thread that calls SecurityUtils.
        SecurityUtils.initS();

        // getDefaultAdapter returns null on hardware without Bluetooth; ConnectThread.run checks
        // for that and logs before trying to connect anyway.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Every decoded frame, status change and error is posted to this handler, so it must be
        // set before connect starts any thread.
        mHandler = handler;
        db = Global.getDb(getApplicationContext());
    }

    /**
     * Starts ConnectThread to initiate connection with the given device
     */
    public synchronized void connect(BluetoothDevice device) {
        // An earlier attempt is cancelled first: closing its socket makes its pending connect
        // throw, which posts FAILED for that old attempt.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        // An existing data link is torn down too, which closes its streams and socket and ends its
        // read loop with a LOST message.
        if (mDataThread != null) {
            mDataThread.cancel();
            mDataThread = null;
        }

        // The constructor runs here on the caller's thread and stores the new socket in
        // bluetoothSocket before the thread starts, so startDataThread later picks up this socket.
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    /**
     * Called when connection is established/successful and starts DataThread
     * to send and read from InputStream
     */
    public synchronized void connected() {
        // ConnectThread.run clears mConnectThread before calling here, so on the normal path this
        // branch is skipped and the socket that just connected is not closed.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // The DataThread exists before CONNECTED is posted, so the handler can send as soon as it
        // receives the message.
        startDataThread();

        // arg1 carries the status ordinal and arg2 is unused (-1); the same CONNECTION code also
        // carries FAILED, LOST and the password states posted elsewhere.
        mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(),
                Global.statusMessage.CONNECTED.ordinal(), -1)
                .sendToTarget();
    }

    private void startDataThread() {
        // Replacing a running DataThread closes its streams first, so two threads never read the
        // same socket.
        if (mDataThread != null) {
            mDataThread.cancel();
            mDataThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        if (bluetoothSocket != null) {
            // The DataThread constructor also builds the foreground notification and resets
            // "synchronizeTime", so both happen on the calling thread before run starts.
            mDataThread = new DataThread(bluetoothSocket);
            mDataThread.start();
        } else {
            // With no socket nothing is started, and send and sendBootloader then do nothing
            // because mDataThread stays null.
            Log.w(TAG, "startDataThread: bluetoothSocket is null");
        }
    }

    /**
     * Sends byte data via Bluetooth
     *
     * @param buffer the data to be transmitted
     */
    public void send(byte[] buffer) {
        // The thread reference is read under the lock but the write runs outside it, so a slow
        // write and its 50 ms pause do not block connect or stop. Without a DataThread the data is
        // dropped without notice.
        DataThread thread;
        synchronized (this) {
            if (mDataThread == null) return;
            thread = mDataThread;
        }
        // write also reloads the pump parameters when the second byte is 0x0A, so buffer must hold
        // at least two bytes.
        thread.write(buffer);
    }

    /**
     * Sends bootloader data via Bluetooth
     *
     * @param buffer the data to be transmitted
     */
    public void sendBootloader(byte[] buffer) {
        DataThread thread;
        synchronized (this) {
            if (mDataThread == null) return;
            thread = mDataThread;
        }
        // write_BL has the same 50 ms pause but no parameter reload, so any array length is
        // accepted.
        thread.write_BL(buffer);
    }

    /**
     * Stop all Bluetooth threads
     */
    public synchronized void stop() {
        // Cancelling the data thread closes its socket, which makes its blocked read fail and post
        // LOST from the reader thread after stop returns.
        try {
            if (mConnectThread != null) {
                mConnectThread.cancel();
                mConnectThread = null;
            }

            if (mDataThread != null) {
                mDataThread.cancel();
                mDataThread = null;
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Returns true only when all three hold: the pump found by this MAC has no whitelist entry for
     * the device class, the user is not marked superUser, and the class is 3 or 4. For example
     * class 4, no whitelist entry and superUser false gives true, which makes the settings parsers
     * post password states instead of SETTINGS.
     */
    private boolean checkPasswordDialog() {
        // String.valueOf turns an absent MAC into the text "null"; the value is quoted by
        // sqlEscapeString before being matched against BTMacAddress.
        int pumpID = db.queryDeviceId("connectionsV2", "pumpId",
                "BTMacAddress", DatabaseUtils.sqlEscapeString(String.valueOf(extras.getString("BTMacAddress"))));

        // The whitelist is checked per device class, so one pump id can be allowed for one class
        // and not for another.
        boolean isCurrentPasswordValid = db.queryWhiteListExisting(pumpID, deviceSettings.getDeviceClass());

        boolean isSuperUser = sharedPreferencesHelper.getBoolean("superUser", false);

        // This local hides the static deviceClass field and holds the class from the device
        // settings, not the ping state.
        int deviceClass = deviceSettings.getDeviceClass();
        boolean isSolarOrBattery = deviceClass == 3 || deviceClass == 4;

        return !isCurrentPasswordValid && !isSuperUser && isSolarOrBattery;
    }

    /**
     * Only stores the flag; it takes effect at the next batch hand-off or confirmation.
     */
    public void setStopDownloadStoredData(boolean stopDownloadStoredData) {
        this.stopDownloadStoredData = stopDownloadStoredData;
    }

    public void setLastDataSetListener(Database.LastDataSetListener listener) {
        // Fetches the database itself so a listener can be set before initialize has run.
        if (db == null) {
            db = Global.getDb(getApplicationContext());
        }

        // A null listener is ignored rather than passed on, so this method cannot clear a listener
        // that is already set.
        if (listener != null) {
            db.setLastDataSetListener(listener);
        }
    }

    // This class takes care of the input data
    // Parses incoming device messages, handles the password check and reports settings,
    // running time and communication values
    // Unpacks the raw status, settings, APN, acknowledgment and RSSI messages into the extras
    // bundle and posts them to the handler.
    /**
     * DataThread class is used to read from the InputStream and write to the OutputStream.
     *
     * Keeps scale factors and download counters across packets, so each decode depends on the ones
     * before it.
     *
     * Each parser reads fixed offsets from rcv without checking its length. A short array throws
     * ArrayIndexOutOfBoundsException partway through, leaving the keys already written in extras
     * and sending no message.
     *
     * This thread runs during a connection with a remote device. It handles all incoming and outgoing transmissions.
     */
    private class DataThread extends Thread {
        /**
         * The socket and both streams are fixed for the thread's life; cancel closes all three.
         */
        private final BluetoothSocket mmSocket;
        private final OutputStream mmOutputStream;
        private final InputStream mmInputStream;
        /**
         * The save thread, its looper and its handler are created together at most once per
         * DataThread, in whichever settings path first sets dataRequested. They stay null until
         * then, and cancel quits the looper.
         */
        HandlerThread saveThread = null;
        Looper mLooper = null;
        SaveHandler mySaveHandler = null;
        /**
         * Reused only by the protocol 0/1 path in read; the version 2 cases use locals of the same
         * name.
         */
        private PumpData pumpData = new PumpData();
        /**
         * First three bytes of the stored frame that began the current batch; saveData compares
         * new frames against these to decide when a batch ends.
         */
        private byte timeStamp0, timeStamp1, timeStamp2;
        /**
         * Buffer for the frame being collected in read. Each start byte allocates a fresh array of
         * that frame's size, so arrays already added to historicalHourData are never overwritten.
         */
        private byte[] rawData;                 // array for received raw data
        /**
         * Scale factors from the pump profile, null until getParams finds one. getPumpFlashDataV1
         * unboxes them, which is why read decodes pump frames only while receiveData is true.
         */
        private Double speedFactor;
        private Double voltageFactor;
        private Double currentFactor;
        private Double currentOffset;
        /**
         * Bytes of the current frame seen so far; each fixed-length frame is decoded when this
         * reaches its size and is then reset to 0.
         */
        private int rawDataCount = 0;
        /**
         * Write position in the 24-byte ping reply; the key id is taken from its bytes 6 to 9 once
         * all 24 bytes are in.
         */
        private int keyPointer = 0;
        /**
         * True only after getParams loaded a profile; gates decoding of protocol 0/1 pump frames.
         */
        private Boolean receiveData = false;
        /**
         * Largest remaining-record count seen during the download, used as the 100 % reference for
         * progress. It only grows, so a count that rises mid-download raises the reference as
         * well.
         */
        private int totalHistorical = 0;
        /**
         * Set once the history download has been requested. It blocks a second request on later
         * settings messages and makes the decoders track the remaining count and elapsed calls.
         */
        private Boolean dataRequested = false;
        /**
         * Indexed by Global.coefficients ordinals and sized PARABOL_C + 1, so PARABOL_C must stay
         * the highest ordinal used. Entries stay null until getParams fills them; flowCalcManually
         * returns 0 while C_MQ is null and no profile exists.
         */
        private Double[] flowCoefficients = new Double[Global.coefficients.PARABOL_C.ordinal() + 1];
        /**
         * State of the byte parser in read: 0xFE means between frames, 0xFF a pump data frame,
         * 0x01 a ping reply, and any other value is the command byte of the frame being gathered.
         */
        private Byte inputCommand = 0x00;
        /**
         * Records waiting to be saved: decrypted payloads in version 2, raw 16-byte frames in
         * versions 0/1. After each hand-off the field gets a new list instead of clearing the old
         * one, because the save thread still reads the posted list.
         */
        private ArrayList<byte[]> historicalHourData = new ArrayList<>();
        /**
         * Running estimate of records transferred per counted call; averaged with each new
         * measurement and used for remainingTime.
         */
        private int dataSetsPerSecond = 0;
        /**
         * Counts live frames decoded while dataRequested is true; the transferred count is divided
         * by it to get dataSetsPerSecond.
         */
        private int elapsedSeconds = 0;

        /**
         * Stored frames received since the last live frame; logged with each live frame and then
         * reset.
         */
        private int sentDatasets = 0;
        /**
         * Read once at construction; SaveHandler stores every batch under this address.
         */
        private final String btMacAddress;

        /**
         * Runs on the thread calling connected or startDataThread, not on the new thread. Failures
         * getting the streams are only logged, so later writes and cancel may meet null streams.
         */
        DataThread(BluetoothSocket socket) {
            mmSocket = socket;
            OutputStream tmpOut = null;
            InputStream tmpIn = null;
            // DataThread.this is the thread being built, so the name goes to the reader thread,
            // not to the caller.
            DataThread.this.setName("DataThread");
            // Read from the shared extras at construction, so a later change to "BTMacAddress"
            // does not move saved history to another key.
            btMacAddress = extras.getString("BTMacAddress");

            try {
                tmpOut = socket.getOutputStream();

                // Get the input stream from the socket.
                tmpIn = socket.getInputStream();
            } catch (IOException e) {
                Log.e(TAG, "I/O Exception: " + e.getMessage(), e);
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

            // If getting a stream fails, the matching field stays null.
            // Both streams stay null if getting them failed; write then throws
            // NullPointerException.
            mmOutputStream = tmpOut;
            mmInputStream = tmpIn;

            if (mmSocket != null) {
                Log.d(TAG, "connected");
            } else {
                Log.e(TAG, "not connected");
            }

            // Cleared for each new link so the settings parsers may start the history download;
            // they skip it while this flag is true.
            extras.putBoolean("synchronizeTime", false);
            // Puts the service in the foreground while the link exists; cancel removes the
            // notification with stopForeground(true).
            showNotification();
        }

        private void showNotification() {
            final String channelId = "PumpScanner Notification Channel ID";
            // The title follows "connectToPump", taken as true when absent: the pump name from
            // deviceSettings, otherwise "commName" from extras.
            String name = extras.getBoolean("connectToPump", true) ? deviceSettings.getPumpName()
                    : extras.getString("commName");
            String title = getString(R.string.notification_title_bt_connected);
            String text = getString(R.string.bluetooth_hint2) + " " + name;

            Intent notifyIntent = null;
            // The tap target follows the same flag: pump links open Dashboard, other links
            // CommDashboard, both reusing an existing top instance through CLEAR_TOP and
            // SINGLE_TOP.
            if (extras.getBoolean("connectToPump")) {
                notifyIntent = new Intent(Bluetooth.this, Dashboard.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                notifyIntent = new Intent(Bluetooth.this, CommDashboard.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            // Recent Android versions require PendingIntents to state mutability, hence
            // FLAG_IMMUTABLE.
            PendingIntent pendingIntent = PendingIntent.getActivity(Bluetooth.this, 0,
                    notifyIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channels exist only from Android 8; creating one that already exists with the same
            // id changes nothing, so repeating it on every connection has no further effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // Android 8+
                NotificationChannel chan = new NotificationChannel(channelId, "PumpScanner Notification Channel",
                        NotificationManager.IMPORTANCE_DEFAULT);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(chan);
                }
            }

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(R.drawable.notification_bt_connected)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .build();

            // Uses notification id 1; each new DataThread posts again with the same id, replacing
            // the earlier text.
            startForeground(1, notification);
        }

        /**
         * Loads scale factors and flow coefficients for the current pump number from
         * PumpDatabases. receiveData is cleared first, so a pump number of 0 or one without a
         * profile leaves protocol 0/1 decoding off and the old factors in place.
         */
        void getParams() {
            receiveData = false;
            // Pump number 0 means no pump is known yet, so no profile is looked up.
            if (deviceSettings.getPumpNo() != 0) {
                PumpDatabase profile = PumpDatabases.getProfile(deviceSettings.getPumpNo());

                if (profile != null) {
                    // PSK2 and PSK2A speed bytes are multiplied by 0.5, all others by 20; raw 200
                    // becomes 100 or 4000.
                    speedFactor = profile.getAppendedPump() == Global.appendedPump.PSK2.ordinal() ||
                            profile.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() ?
                            0.5 :
                            20.0;
                    voltageFactor = profile.getVoltageFactor();
                    // Voltage and current factors and the current offset come straight from the
                    // profile and scale bytes 8 and 9 of a pump frame.
                    currentFactor = profile.getCurrentFactor();
                    currentOffset = profile.getCurrentOffset();
                    // The model coefficients are copied by ordinal; flowCalcManually and the head
                    // formulas read them back the same way.
                    flowCoefficients[Global.coefficients.A_MQ.ordinal()] = profile.getMaq();
                    flowCoefficients[Global.coefficients.A_NQ.ordinal()] = profile.getNaq();
                    flowCoefficients[Global.coefficients.B_MQ.ordinal()] = profile.getMbq();
                    flowCoefficients[Global.coefficients.B_NQ.ordinal()] = profile.getNbq();
                    flowCoefficients[Global.coefficients.C_MQ.ordinal()] = profile.getMcq();
                    flowCoefficients[Global.coefficients.C_NQ.ordinal()] = profile.getNcq();
                    flowCoefficients[Global.coefficients.D_MQ.ordinal()] = profile.getMdq();
                    flowCoefficients[Global.coefficients.D_NQ.ordinal()] = profile.getNdq();
                    flowCoefficients[Global.coefficients.B_MI.ordinal()] = profile.getMbi();
                    flowCoefficients[Global.coefficients.B_NI.ordinal()] = profile.getNbi();
                    flowCoefficients[Global.coefficients.C_MI.ordinal()] = profile.getMci();
                    flowCoefficients[Global.coefficients.C_NI.ordinal()] = profile.getNci();
                    flowCoefficients[Global.coefficients.CORR_FACTOR.ordinal()] = profile.getCorrFactor();
                    // The correction parabola reuses the correction factor as its quadratic
                    // coefficient A.
                    flowCoefficients[Global.coefficients.PARABOL_A.ordinal()] = flowCoefficients[Global.coefficients.CORR_FACTOR.ordinal()];
                    // B = -A * (maxLift + minLift), so the vertex at -B / 2A lies midway between
                    // the two lifts. With A = 0.01, minLift 10 and maxLift 50, B = -0.6 and the
                    // vertex is at 30.
                    flowCoefficients[Global.coefficients.PARABOL_B.ordinal()] = (-1) * flowCoefficients[Global.coefficients.PARABOL_A.ordinal()] *
                            (profile.getMaxLift() + profile.getMinLift());
                    // C = (B² / (4A) - A * minLift² - B * minLift) / 2. Continuing the example: (9
                    // - 1 + 6) / 2 = 7. When the correction factor is 0, A and B are 0 and C
                    // becomes NaN, but flowCalcManually reads the parabola only when that factor
                    // is nonzero.
                    flowCoefficients[Global.coefficients.PARABOL_C.ordinal()] = (Math.pow(flowCoefficients[Global.coefficients.PARABOL_B.ordinal()], 2) /
                            (4 * flowCoefficients[Global.coefficients.PARABOL_A.ordinal()])
                            - flowCoefficients[Global.coefficients.PARABOL_A.ordinal()] * Math.pow(profile.getMinLift(), 2)
                            - flowCoefficients[Global.coefficients.PARABOL_B.ordinal()] * profile.getMinLift()) / 2;

                    // Set only after every factor and coefficient has been assigned.
                    receiveData = true;
                }
            }
        }

        /**
         * Loops until the stream fails, reading either raw bytes for versions 0/1 or whole framed
         * messages for version 2. The version is read again on every pass, so a switch made while
         * parsing takes effect on the next read.
         */
        public void run() {
            // Protocol 0/1 reads take up to 17 bytes at a time; a frame may span several reads
            // because read keeps its state in fields.
            byte[] buffer = new byte[17];
            int iTemp = 0;
            int iProTypeByte = 0;

            // Size of the version 2 length field and of its CRC field.
            final int HEADER_PART_LENGTH = 2;

            try {
                while (true) {
                    if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                        // read bytes
                        int length = mmInputStream.read(buffer);
                        // Only the bytes actually read are parsed; length may be smaller than the
                        // buffer.
                        read(buffer, length);
                    } else if (deviceSettings.getProtocolVersion() == 2) {
                        // A fresh DataInputStream each pass wraps the same socket stream;
                        // DataInputStream keeps no read-ahead of its own, so no bytes are lost
                        // between passes.
                        DataInputStream in = new DataInputStream(mmInputStream);
                        byte[] bExtendedTypeByte;
                        // Scratch buffer for the seven header bytes; only indexes 0 to 6 are used.
                        bExtendedTypeByte = new byte[1024];
                        iTemp = 0;

                        in.readFully(bExtendedTypeByte, iTemp, 1); /* read first PT as 1 Byte */
                        // A first byte other than 0x01 or 0x81 switches to the byte parser for the
                        // next pass. 0x7B and 0x74 are forwarded as PROGRAMMING and skip the rest
                        // of the pass; any other byte still falls through and is taken as the
                        // start of a version 2 header below.
                        if (bExtendedTypeByte[iTemp] != 0x01 && SecurityUtils.handleUnsigned(bExtendedTypeByte[iTemp]).intValue() != 0x81) {
                            deviceSettings.setProtocolVersion(1);
                            // Programming answers arrive as single bytes, so they are passed on
                            // without framing.
                            if (bExtendedTypeByte[iTemp] == 0x7B) {
                                mHandler.obtainMessage(Global.messageCode.PROGRAMMING.ordinal(), -1, -1, bExtendedTypeByte[iTemp]).sendToTarget();
                                continue;
                            } else if (bExtendedTypeByte[iTemp] == 0x74) {
                                mHandler.obtainMessage(Global.messageCode.PROGRAMMING.ordinal(), -1, -1, bExtendedTypeByte[iTemp]).sendToTarget();
                                continue;
                            }
                        }

                        // Read the rest of the header; bytes 1 and 2 hold the message type
                        iTemp++;
                        // Header bytes 1 to 4; bytes 1 and 2 give the message type high byte
                        // first, so 0x00 0x4C selects case 0x4C.
                        in.readFully(bExtendedTypeByte, iTemp, 4);
                        iProTypeByte = SecurityUtils.handleUnsigned(bExtendedTypeByte[iTemp]).intValue() * 256 +
                                SecurityUtils.handleUnsigned(bExtendedTypeByte[iTemp + 1]).intValue();
                        // Bytes 3 and 4 are read only to move past them.
                        iTemp += 4;

                        // Read length of payload
                        in.readFully(bExtendedTypeByte, iTemp, HEADER_PART_LENGTH);
                        // The length field counts the payload plus the two CRC bytes, hence the
                        // -2: a field of 0x00 0x35 means 53 - 2 = 51 payload bytes. A field below
                        // 2 makes the array size negative; that exception ends the loop through
                        // the general catch and LOST is posted.
                        int iPayloadLength = SecurityUtils.handleUnsigned(bExtendedTypeByte[iTemp]).intValue() * 256 +
                                SecurityUtils.handleUnsigned(bExtendedTypeByte[iTemp + 1]).intValue() - 2;

                        // Read payload
                        byte[] bPayload = new byte[iPayloadLength];
                        // readFully blocks until every byte arrives; end of stream throws
                        // EOFException, an IOException, which posts LOST.
                        in.readFully(bPayload, 0, iPayloadLength);

                        // Read CRC and compare with calculated one
                        byte[] bCRC = new byte[HEADER_PART_LENGTH];
                        in.readFully(bCRC, 0, HEADER_PART_LENGTH);
                        // The CRC is sent low byte first: 0x34 then 0x12 gives 0x1234. It is
                        // computed over the payload only, before any decryption.
                        int iCRC_temp = SecurityUtils.handleUnsigned(bCRC[1]).intValue() * 256 + SecurityUtils.handleUnsigned(bCRC[0]).intValue();
                        int iCRC_calc = SecurityUtils.generateCRC16(bPayload);
                        // On a match the payload is routed by type; types without a case are
                        // consumed and ignored.
                        if (iCRC_temp == iCRC_calc) {
                            switch (iProTypeByte) {
                                // Stored records are only collected here; they are handed to the
                                // save thread when the next 0x26 live frame arrives.
                                case 0x24:  { // Historical Data
                                    // The type code is passed to the decryption; a null result
                                    // drops the payload.
                                    bPayload = SecurityUtils.messageAESDecryption(0x24, bPayload);
                                    if (bPayload != null) {
                                        historicalHourData.add(bPayload);
                                    }
                                    break;
                                }
                                case 0x26:  { // PSK2A Flash Data
                                    bPayload = SecurityUtils.messageAESDecryption(0x26, bPayload);
                                    if (bPayload != null) {
                                        // This local hides the pumpData field; the decoded value
                                        // goes straight to the UI as an ACTUAL message.
                                        PumpData pumpData = getPSK2AFlashData(bPayload);
                                        mHandler.obtainMessage(Global.messageCode.ACTUAL.ordinal(), -1, -1, pumpData).sendToTarget();

                                        // Hands the batch over without checking
                                        // stopDownloadStoredData, unlike the 0x4C path, which goes
                                        // through sendHistoricalHourData.
                                        if (historicalHourData.size() > 0) {
                                            mySaveHandler.obtainMessage(-1, -1, -1, historicalHourData).sendToTarget();
                                            historicalHourData = new ArrayList<>();
                                        }
                                    }
                                    break;
                                }
                                // Running-time values are posted as RUNNING_TIME_MESSAGE with the
                                // shared bundle.
                                case 0x27:  { // Running Time Data
                                    bPayload = SecurityUtils.messageAESDecryption(0x27, bPayload);
                                    if (bPayload != null) {
                                        getRunningTimeData(bPayload);
                                    }
                                    break;
                                }
                                case 0x28:  { // DM Installation Settings
                                    bPayload = SecurityUtils.messageAESDecryption(0x28, bPayload);
                                    if (bPayload != null) {
                                        getDMInstallationSettings(bPayload);
                                    }
                                    break;
                                }
                                // Feedback, error list, acknowledgment, error debug, Bluetooth
                                // info and RSSI payloads are parsed without decryption.
                                case 0x2B:  { // Feedback
                                    getFeedback(bPayload);
                                    break;
                                }
                                // Both types share one parser; getErrorList needs at least 40
                                // bytes and reads 40 values when 80 or more arrive.
                                case 0x2D:
                                case 0x4D:  { // Errorlist
                                    getErrorList(bPayload);
                                    break;
                                }
                                case 0x2E:  { // Communicator Settings
                                    bPayload = SecurityUtils.messageAESDecryption(0x2E, bPayload);
                                    if (bPayload != null) {
                                        getCommSettings(bPayload);
                                    }
                                    break;
                                }
                                // getAcknowledgment reads payload bytes 9 and 11 directly, so the
                                // payload must be at least 12 bytes long.
                                case 0x2F:   // General Acknowledgment
                                    getAcknowledgment(bPayload);
                                    break;
                                case 0x30:  // Error Debug
                                    getErrorDebug(bPayload);
                                    break;
                                case 0x31:  { // Communicator Status
                                    bPayload = SecurityUtils.messageAESDecryption(0x31, bPayload);
                                    if (bPayload != null) {
                                        getCommStatus(bPayload);
                                    }
                                    break;
                                }
                                case 0x32:   // Communicator Actual
                                    bPayload = SecurityUtils.messageAESDecryption(0x32, bPayload);
                                    if (bPayload != null) {
                                        getCommActual(bPayload);
                                    }
                                    break;
                                case 0x35:   // Sim Card ID
                                    bPayload = SecurityUtils.messageAESDecryption(0x35, bPayload);
                                    if (bPayload != null) {
                                        getSIMID(bPayload);
                                    }
                                    break;
                                case 0x36:   // Bluetooth
                                    getBluetoothInfo(bPayload);
                                    break;
                                case 0x37:   // RSSI
                                    getCommRSSI(bPayload);
                                    break;
                                case 0x41:  { // PS2 Installation Settings
                                    bPayload = SecurityUtils.messageAESDecryption(0x41, bPayload);
                                    if (bPayload != null) {
                                        getPS2InstallationSettings(bPayload);
                                    }
                                    break;
                                }
                                // Second stored-record type, handled like 0x24; its records are
                                // flushed by the 0x4C live frame.
                                case 0x4A:  { // Historical Data
                                    bPayload = SecurityUtils.messageAESDecryption(0x4A, bPayload);

                                    if (bPayload != null) {
                                        historicalHourData.add(bPayload);
                                    }
                                    break;
                                }
                                case 0x4C:  { // PS2 Real Time Flash Data
                                    bPayload = SecurityUtils.messageAESDecryption(0x4C, bPayload);
                                    if (bPayload != null) {
                                        // PS2 live frame: decoded and posted, then the batch is
                                        // handed on only if the stop flag is not set.
                                        PumpData pumpData = getPS2FlashData(bPayload);
                                        mHandler.obtainMessage(Global.messageCode.ACTUAL.ordinal(), -1, -1, pumpData).sendToTarget();

                                        sendHistoricalHourData();
                                    }
                                    break;
                                }
                                case 0x55: { // Communication APN Settings
                                    bPayload = SecurityUtils.messageAESDecryption(0x55, bPayload);
                                    if (bPayload != null) {
                                        getCommAPNSettings(bPayload);
                                    }
                                    break;
                                }
                                case 0x5B: // Password information
                                    bPayload = SecurityUtils.messageAESDecryption(0x5B, bPayload);
                                    if (bPayload != null) {
                                        getPWInformation(bPayload);
                                    }
                                    break;
                                case 0x6A: { // Leasing codes
                                    // The decryption result goes in unchecked;
                                    // getLeasingCodeResult itself returns on null or fewer than
                                    // two bytes.
                                    getLeasingCodeResult(SecurityUtils.messageAESDecryption(0x6A, bPayload));
                                    break;
                                }
                            }
                        } else {
                            // The whole frame has already been consumed, so the stream stays
                            // aligned and the loop goes on after reporting LOST; the frame itself
                            // is discarded.
                            Log.e(TAG, "CRC error at msg: " + iProTypeByte + ". CRC_trans: " + iCRC_temp + "  CRC_calc: " + iCRC_calc);
                            mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.LOST.ordinal(), -1).sendToTarget();
                        }
                    }
                }
            } catch (IOException e) {
                // I/O failures report LOST. Any other exception is logged and also reported as
                // LOST before the thread ends.
                mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.LOST.ordinal(), -1).sendToTarget();
            } catch (Exception e) {
                // Any runtime failure in a parser, such as an index past a short payload, ends
                // this thread after the LOST message.
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.LOST.ordinal(), -1).sendToTarget();
            }
        }

        /**
         * Posts the collected batch to the save thread unless the download was stopped; in that
         * case records keep piling up in the list until the flag is cleared or cancel flushes
         * them.
         */
        private void sendHistoricalHourData() {
            if (historicalHourData.size() > 0 && !stopDownloadStoredData) {
                // The cast to Object picks the obtainMessage overload with an object argument; the
                // list becomes msg.obj, and the new list below keeps the reader from adding to it.
                mySaveHandler.obtainMessage(-1, -1, -1, (Object)historicalHourData).sendToTarget();
                historicalHourData = new ArrayList<>();
            }
        }

        // DataThread Reader
        public void read(byte[] pBuffer, int pLength) {

            // Feeds each byte through a state machine held in inputCommand, rawData, rawDataCount
            // and keyPointer, so a frame may span calls. 0xFF opens a 16-byte pump frame, 0xFE
            // closes a variable pump command, 0x01 with the ping preference opens the 24-byte ping
            // reply, and the command bytes 0x97 to 0xB0 tested below open fixed-size frames only
            // while the parser is idle. After each byte a complete pump frame is decoded below the
            // labelled block.
            for (int i=0; i<pLength; i++) {

                // Split the incoming bytes into command frames
                parse:
                {
                    // Inside a ping reply 0xFE is ordinary data; only outside one does 0xFE end a
                    // frame.
                    if (pBuffer[i] == (byte)0xFE) {
                        if (deviceClass == 1) {
                            // Ping reply bytes are stored until 24 are in; the bound check keeps
                            // extra bytes out of the buffer.
                            if (inputCommand.byteValue() == 0x01) {
                                if (keyPointer < rawData.length) {
                                    rawData[keyPointer++] = pBuffer[i];
                                }
                                // A complete reply yields the key id, switches to protocol 2 so
                                // run reads framed messages from the next pass, and resets every
                                // parser counter including the static deviceClass.
                                if (keyPointer == 24) {
                                    Log.i(TAG, "Ping COMM successfully");

                                    // Bytes 6 to 9 of the reply are copied into a new array, so
                                    // the reply buffer can be reused.
                                    byte[] KeyID = new byte[4];
                                    KeyID[0] = rawData[6];
                                    KeyID[1] = rawData[7];
                                    KeyID[2] = rawData[8];
                                    KeyID[3] = rawData[9];
                                    deviceSettings.setKeyId(KeyID);

                                    deviceSettings.setProtocolVersion(2);
                                    inputCommand = (byte) 0xFE;
                                    keyPointer = 0;
                                    rawDataCount = 0;
                                    deviceClass = 0;
                                }
                            }
                        } else {
                            // Any frame end outside a ping reply clears the ping preference and
                            // forces protocol 1.
                            sharedPreferencesHelper.putBoolean("pingCOMM", false);
                            deviceSettings.setProtocolVersion(1);

                            // A start byte ends the previous pump frame
                            if (inputCommand != null && inputCommand.byteValue() != (byte) 0xFE) {
                                // A frame begun with a command byte right after 0xFE ends here:
                                // 0x0A is decoded as settings, 0x84 as an error list, and 0x64
                                // decodes nothing. The buffer is always 83 bytes, so getSettings'
                                // length check passes however many bytes came; unfilled entries
                                // stay 0.
                                if (inputCommand.byteValue() == 0x0A) {
                                    getSettings(rawData);
                                } else if (inputCommand.byteValue() == (byte)0x84) {
                                    getErrorList(rawData);
                                } else if (inputCommand.byteValue() == 0x64) {
                                    for (byte b : rawData) {
                                    }
                                }
                            }
                            inputCommand = (byte) 0xFE;
                        }
                    } else if (pBuffer[i] == (byte)0xFF)  {
                        // 0xFF opens a 16-byte pump data frame; it also clears the ping preference
                        // and forces protocol 1.
                        sharedPreferencesHelper.putBoolean("pingCOMM", false);
                        deviceSettings.setProtocolVersion(1);
                        // Each pump frame gets a fresh array, which is what lets stored frames be
                        // kept by reference.
                        rawData = new byte[16];
                        rawDataCount = 0;
                        inputCommand = pBuffer[i];
                    } else {
                        // Programming responses are passed on to the handler
                        if (pBuffer[i] == 0x7B) {
                            // These four values go to the UI for every matching byte that is not
                            // 0xFE or 0xFF, even bytes that are data inside a frame, and the byte
                            // is then parsed as usual.
                            mHandler.obtainMessage(Global.messageCode.PROGRAMMING.ordinal(), -1, -1, pBuffer[i]).sendToTarget();
                        }
                        if (pBuffer[i] == 0x74) {
                            mHandler.obtainMessage(Global.messageCode.PROGRAMMING.ordinal(), -1, -1, pBuffer[i]).sendToTarget();
                        }
                        if (pBuffer[i] == 0x06) {
                            mHandler.obtainMessage(Global.messageCode.PROGRAMMING.ordinal(), -1, -1, pBuffer[i]).sendToTarget();
                        }
                        if (pBuffer[i] == 0x15) {
                            mHandler.obtainMessage(Global.messageCode.PROGRAMMING.ordinal(), -1, -1, pBuffer[i]).sendToTarget();
                        }

                        // A 0x01 while the ping preference is set starts the 24-byte reply; the
                        // preference is cleared at once, so only the first such byte counts.
                        if (pBuffer[i] == 0x01 && sharedPreferencesHelper.getBoolean("pingCOMM", false)) {
                            sharedPreferencesHelper.putBoolean("pingCOMM", false);
                            deviceClass = 1;
                            inputCommand = (byte) 0x01;
                            rawData = new byte[24];
                            keyPointer = 0;
                        } else {
                            // Collects ping reply bytes other than 0xFE, which the first branch
                            // handles.
                            if (inputCommand.byteValue() == 0x01) {
                                if (keyPointer < rawData.length) {
                                    rawData[keyPointer++] = pBuffer[i];
                                }
                                // Same completion as in the 0xFE branch; break parse skips the
                                // frame-start checks for this byte while the pump frame check
                                // after the block still runs.
                                if (deviceClass == 1 && keyPointer == 24) {
                                    Log.i(TAG, "Ping COMM successfully");

                                    byte[] KeyID = new byte[4];
                                    KeyID[0] = rawData[6];
                                    KeyID[1] = rawData[7];
                                    KeyID[2] = rawData[8];
                                    KeyID[3] = rawData[9];
                                    deviceSettings.setKeyId(KeyID);

                                    deviceSettings.setProtocolVersion(2);
                                    inputCommand = (byte) 0xFE;
                                    keyPointer = 0;
                                    rawDataCount = 0;
                                    deviceClass = 0;
                                    break parse;
                                }
                            }

                            // Each fixed-size frame follows one pattern: its command byte opens it
                            // only when the parser is idle (0xFE) and allocates a buffer of its
                            // size, later bytes fill the buffer, and the last one calls the
                            // decoder and returns to idle. 0x97 frames carry 20 bytes.
                            if (pBuffer[i] == (byte) 0x97 && inputCommand.byteValue() == (byte) 0xFE) {
                                inputCommand = pBuffer[i];
                                rawData = new byte[20];
                                rawDataCount = 0;
                            } else {
                                // Bytes are stored without a bound check; the frame closes exactly
                                // at 20, so the index never passes the buffer.
                                if (inputCommand.byteValue() == (byte) 0x97) {
                                    rawData[rawDataCount++] = pBuffer[i];
                                    if (rawDataCount == 20) {
                                        getCommActual(rawData);
                                        inputCommand = (byte) 0xFE;
                                        rawDataCount = 0;
                                    }
                                }

                                // 0x99 frames carry 73 bytes and feed three decoders in turn, each
                                // posting its own message.
                                if (pBuffer[i] == (byte) 0x99 && inputCommand.byteValue() == (byte) 0xFE) {
                                    inputCommand = pBuffer[i];
                                    rawData = new byte[73];
                                    rawDataCount = 0;
                                } else {
                                    if (inputCommand.byteValue() == (byte) 0x99) {
                                        rawData[rawDataCount++] = pBuffer[i];
                                        if (rawDataCount == 73) {
                                            // read runs only for versions 0 and 1, so these
                                            // decoders take their older offsets here.
                                            getCommStatus(rawData);
                                            getServerAddress(rawData);
                                            getSIMID(rawData);
                                            inputCommand = (byte) 0xFE;
                                            rawDataCount = 0;
                                        }
                                    }

                                    // 0x9D opens an 11-byte settings frame.
                                    if (pBuffer[i] == (byte) 0x9D && inputCommand.byteValue() == (byte) 0xFE) {
                                        inputCommand = pBuffer[i];
                                        rawData = new byte[11];
                                        rawDataCount = 0;
                                    } else {
                                        if (inputCommand.byteValue() == (byte) 0x9D) {
                                            rawData[rawDataCount++] = pBuffer[i];
                                            if (rawDataCount == 11) {
                                                getCommSettings(rawData);
                                                inputCommand = (byte) 0xFE;
                                                rawDataCount = 0;
                                            }
                                        }

                                        // 0xA6 opens a 35-byte RSSI frame: seven cells of five
                                        // bytes each.
                                        if (pBuffer[i] == (byte) 0xA6 && inputCommand.byteValue() == (byte) 0xFE) {
                                            inputCommand = pBuffer[i];
                                            rawData = new byte[35];
                                            rawDataCount = 0;
                                        } else {
                                            if (inputCommand.byteValue() == (byte) 0xA6) {
                                                rawData[rawDataCount++] = pBuffer[i];
                                                if (rawDataCount == 35) {
                                                    getCommRSSI(rawData);
                                                    inputCommand = (byte) 0xFE;
                                                    rawDataCount = 0;
                                                }
                                            }

                                            // 0xB0 opens a 40-byte error debug frame; with exactly
                                            // 40 bytes getErrorDebug decodes only its first 20
                                            // values.
                                            if (pBuffer[i] == (byte) 0xB0 && inputCommand.byteValue() == (byte) 0xFE) {
                                                inputCommand = pBuffer[i];
                                                rawData = new byte[40];
                                                rawDataCount = 0;
                                            } else {
                                                if (inputCommand.byteValue() == (byte) 0xB0) {
                                                    rawData[rawDataCount++] = pBuffer[i];
                                                    if (rawDataCount == 40) {
                                                        getErrorDebug(rawData);
                                                        inputCommand = (byte) 0xFE;
                                                        rawDataCount = 0;
                                                    }
                                                }

                                                // 0xAE opens a 16-byte GSM error record.
                                                if (pBuffer[i] == (byte) 0xAE && inputCommand.byteValue() == (byte) 0xFE) {
                                                    inputCommand = pBuffer[i];
                                                    rawData = new byte[16];
                                                    rawDataCount = 0;
                                                } else {
                                                    if (inputCommand.byteValue() == (byte) 0xAE) {
                                                        rawData[rawDataCount++] = pBuffer[i];
                                                        if (rawDataCount == 16) {
                                                            getGSMErrorCodeList(rawData);
                                                            inputCommand = (byte) 0xFE;
                                                            rawDataCount = 0;
                                                        }
                                                    }

                                                    // 0xA8 opens a 40-byte onsite status frame.
                                                    if (pBuffer[i] == (byte) 0xA8 && inputCommand.byteValue() == (byte) 0xFE) {
                                                        inputCommand = pBuffer[i];
                                                        rawData = new byte[40];
                                                        rawDataCount = 0;
                                                    } else {
                                                        if (inputCommand.byteValue() == (byte) 0xA8) {
                                                            rawData[rawDataCount++] = pBuffer[i];
                                                            if (rawDataCount == 40) {
                                                                getOnsiteStatus(rawData);
                                                                inputCommand = (byte) 0xFE;
                                                                rawDataCount = 0;
                                                            }
                                                        }

                                                        // 0xA2 and 0xA3 frames carry one byte naming what
                                                        // was acknowledged or refused.
                                                        if (pBuffer[i] == (byte) 0xA2 && inputCommand.byteValue() == (byte) 0xFE) {
                                                            inputCommand = pBuffer[i];
                                                            rawData = new byte[1];
                                                            rawDataCount = 0;
                                                        } else {
                                                            if (inputCommand.byteValue() == (byte) 0xA2) {
                                                                rawData[rawDataCount++] = pBuffer[i];
                                                                if (rawDataCount == 1) {
                                                                    getACKInfo(rawData);
                                                                    inputCommand = (byte) 0xFE;
                                                                    rawDataCount = 0;
                                                                }
                                                            }

                                                            if (pBuffer[i] == (byte) 0xA3 && inputCommand.byteValue() == (byte) 0xFE) {
                                                                inputCommand = pBuffer[i];
                                                                rawData = new byte[1];
                                                                rawDataCount = 0;
                                                            } else {
                                                                if (inputCommand.byteValue() == (byte) 0xA3) {
                                                                    rawData[rawDataCount++] = pBuffer[i];
                                                                    if (rawDataCount == 1) {
                                                                        getNAKInfo(rawData);
                                                                        inputCommand = (byte) 0xFE;
                                                                        rawDataCount = 0;
                                                                    }
                                                                }

                                                                // Any other byte seen while idle on a pump link
                                                                // becomes the command byte of a variable-length pump
                                                                // frame, such as 0x0A settings, which runs until the
                                                                // next 0xFE. On other links idle bytes that open no
                                                                // frame are ignored.
                                                                if (inputCommand.byteValue() == (byte) 0xFE && inputCommand != null && extras.getBoolean("connectToPump", true)) {
                                                                    rawData = new byte[83];
                                                                    // Clean receive data array before starting to receive new data
                                                                    rawDataCount = 0;
                                                                    inputCommand = pBuffer[i];
                                                                } else {
                                                                    // Bytes past the end of the buffer are not stored,
                                                                    // but the count still rises.
                                                                    if (rawData != null && rawDataCount < rawData.length && extras.getBoolean("connectToPump", true)) {
                                                                        rawData[rawDataCount] = pBuffer[i];
                                                                    }
                                                                    // The count runs on past the buffer, so the pump
                                                                    // frame check below still sees 16 or more.
                                                                    if (extras.getBoolean("connectToPump", true)) {
                                                                        rawDataCount++;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                /*
                 * Decode a received pump data frame
                 */
                if (rawDataCount >= 16 && rawData != null && inputCommand.byteValue() == (byte) 0xFF && extras.getBoolean("connectToPump", true) && receiveData) {
                    // First byte 0 marks a live frame whose bytes 1 to 3 give the remaining record
                    // count; any other first byte is a stored record with its own timestamp.
                    if (rawData[0] == (byte)0) {
                        // The field is replaced rather than updated, so an object already posted
                        // to the UI is not changed later.
                        pumpData = new PumpData();
                        pumpData = getPumpFlashDataV1(rawData);

                        // Once progress reaches 1000 the last partial batch is flushed, because no
                        // further hour change will trigger it.
                        if (pumpData.historicalProgress == 1000 && historicalHourData.size() > 0) {
                            saveData();
                        }
                        // Every live frame goes to the UI, including frames that only report
                        // download progress.
                        mHandler.obtainMessage(Global.messageCode.ACTUAL.ordinal(), -1, -1, pumpData).sendToTarget();
                        Log.i(TAG, "actual " + pumpData.historicalProgress + "% " + sentDatasets + "/s +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                        sentDatasets = 0;
                    } else {
                        // Historical data set: save the collected data when its time stamp changes
                        if (timeStamp0 != rawData[0] || timeStamp1 != rawData[1] || (timeStamp2 & 0xF0) != (rawData[2] & 0xF0)){
                            saveData();
                        }
                        // The array is stored by reference; the next 0xFF allocates a new one, so
                        // it is not overwritten.
                        historicalHourData.add(rawData);
                        // Counts stored frames for the log line printed with the next live frame.
                        sentDatasets++;
                    }
                }

            }

        }

        /**
         * Decodes a pump flash data packet into a PumpData value.
         */
        private PumpData getPumpFlashDataV1(byte[] data) {
            // Decodes one 16-byte protocol 0/1 pump frame, live or stored. It needs the factors
            // from getParams, updates the download counters for live frames, and derives motor
            // current, cable loss, head and flow in that order, since each step uses the earlier
            // results.
            PumpData pumpData = new PumpData();
            int pumpNo = deviceSettings.getPumpNo();
            PumpDatabase pumpDatabaseObj = PumpDatabases.getProfile(pumpNo);
            // Profiles whose states string is "15" get no modelled flow further down unless the
            // pump number is 0xC1.
            boolean converterTest = pumpNo != 0 &&
                    pumpDatabaseObj != null &&
                    pumpDatabaseObj.getStates().equalsIgnoreCase("15");

            pumpData.timeStamp0 = data[0];
            pumpData.timeStamp1 = data[1];
            pumpData.timeStamp2 = data[2];
            pumpData.timeStamp3 = data[3];

            //Convert byte values to hex strings
            String pumpTimeStamp0 = SecurityUtils.byte2HexString(data[0]);
            String pumpTimeStamp1 = SecurityUtils.byte2HexString(data[1]);
            String pumpTimeStamp2 = SecurityUtils.byte2HexString(data[2]);
            String pumpTimeStamp3 = SecurityUtils.byte2HexString(data[3]);

            //Convert hex strings to binary string and combine into timestamp
            if (pumpData.timeStamp0 != 0x00) {
                // Timestamp layout, reading each byte's 8-character binary string from its top
                // bit: byte 0 bits 7-2 year; byte 0 bits 1-0 with byte 1 bits 7-6 month minus 1;
                // byte 1 bits 5-1 day minus 1; byte 1 bit 0 adds 12 hours; byte 2 high nibble
                // hour; byte 2 low nibble with byte 3 bits 7-6 minute; byte 3 bits 5-0 second.
                // Byte 2 = 0x93 gives hour 9 and minute high bits 0011.
                pumpData.year = Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp0).substring(0, 6), 2);
                pumpData.month = 1 + Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp0).substring(6, 8)
                        + SecurityUtils.convertHexToBinary(pumpTimeStamp1).substring(0, 2), 2);
                pumpData.day = 1 + Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp1).substring(2, 7), 2);
                pumpData.hour = Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp2).substring(0, 4), 2);

                // The half-day bit turns the 4-bit hour into a 0 to 23 value.
                if (Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp1).substring(7, 8), 2) == 1) {
                    pumpData.hour = pumpData.hour + 12;
                }

                pumpData.minute = Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp2).substring(4, 8)
                        + SecurityUtils.convertHexToBinary(pumpTimeStamp3).substring(0, 2), 2);
                pumpData.second = Integer.parseInt(SecurityUtils.convertHexToBinary(pumpTimeStamp3).substring(2, 8), 2);
                // Stored records carry no progress, so both counters stay 0.
                pumpData.historicalProgress = 0;
                pumpData.totalDatasets = 0;
            } else {
                pumpData.year = 0;
                pumpData.month = 0;
                pumpData.day = 0;
                pumpData.hour = 0;
                pumpData.minute = 0;
                pumpData.second = 0;

                // With byte 0 zero, nonzero bytes 1 to 3 hold the records still to send; all three
                // zero means the download is over.
                if (pumpData.timeStamp1 != 0x00 || pumpData.timeStamp2 != 0x00 || pumpData.timeStamp3 != 0x00) {
                    int units;
                    // The byte layout of the count depends on the DM software version string
                    // parsed as a decimal.
                    double dm_version = Double.parseDouble(deviceSettings.getDMSoftwareVersion());

                    if (dm_version >= 2) {
                        // 24-bit little-endian count divided by 16: bytes 0x00 0x10 0x00 give 4096
                        // / 16 = 256.
                        units = (int) (((double) SecurityUtils.handleUnsigned(data[1]).intValue()) + ((double) SecurityUtils.handleUnsigned(data[2]).intValue()) * Math.pow(2, 8) + ((double) SecurityUtils.handleUnsigned(data[3]).intValue()) * Math.pow(2, 16));
                        units = (int) (units / 16.0);
                    } else {
                        if (SecurityUtils.handleUnsigned(data[3]).intValue() >= 128) {
                            // For versions below 2 with the top bit of byte 3 set, that bit is
                            // moved: byte 2 gains 128 and byte 3 loses 128. Bytes 0, 0, 0x80 give
                            // 128 * 256 = 32768, then 2048.
                            units = (int) (((double) SecurityUtils.handleUnsigned(data[1]).intValue()) + ((double) SecurityUtils.handleUnsigned(data[2]).intValue() + 128) * Math.pow(2, 8) + ((double) SecurityUtils.handleUnsigned(data[3]).intValue() - 128) * Math.pow(2, 16));
                            units = (int) (units / 16.0);
                        } else {
                            units = (int) (((double) SecurityUtils.handleUnsigned(data[1]).intValue()) + ((double) SecurityUtils.handleUnsigned(data[2]).intValue()) * Math.pow(2, 8) + ((double) SecurityUtils.handleUnsigned(data[3]).intValue()) * Math.pow(2, 16));
                            units = (int) (units / 16.0);
                        }
                    }

                    // Counters advance only after the request; before it the reference stays 0 and
                    // progress comes out 0.
                    if (dataRequested) {
                        // The reference only grows, so it ends up as the largest count seen since
                        // the request.
                        this.totalHistorical = Math.max(units, this.totalHistorical);

                        if (pumpData.historicalProgress < 1000) {
                            elapsedSeconds++;
                        }
                    }

                    // Progress in tenths of a percent: with 1000 records as reference and 250
                    // left, 1000 - 250 = 750. The ratio is clamped to 0..1, and a reference of 0
                    // gives 0.
                    pumpData.historicalProgress = (int) (1000.0 - Math.max(Math.min(units / (this.totalHistorical + 0.0), 1), 0) * 1000);
                    pumpData.totalDatasets = this.totalHistorical;

                    if (elapsedSeconds > 0) {
                        // The first rate is transferred records over counted calls; later rates
                        // average the old rate with the new measurement. Reference 1000, 780 left
                        // after 10 calls: (1000 - 780) / 10 = 22, so remainingTime = 780 / 22 =
                        // 35.
                        if (dataSetsPerSecond == 0) {
                            dataSetsPerSecond = (this.totalHistorical - units) / elapsedSeconds;
                        } else {
                            dataSetsPerSecond = (int) (((double) dataSetsPerSecond + Math.floor((this.totalHistorical - units) / elapsedSeconds)) / 2.0);
                        }

                        // A rate of 0 leaves remainingTime at its default instead of dividing by
                        // zero.
                        if (dataSetsPerSecond > 0) {
                            pumpData.remainingTime = (int) (( (double) units) / dataSetsPerSecond);
                        }
                    } else {
                        // Before any call is counted, the count is divided by a fixed 220.
                        pumpData.remainingTime = (int) (((double) units) / 220);
                    }
                } else {
                    // End of historical data
                    if (dataRequested) {
                        // All count bytes zero: progress is complete only if a download was
                        // requested.
                        pumpData.historicalProgress = 1000;
                        pumpData.totalDatasets = this.totalHistorical;
                    } else {
                        pumpData.historicalProgress = 0;
                        pumpData.totalDatasets = 0;
                    }
                }
            }

            // Hex string of the 16 bytes: characters 2k and 2k+1 hold byte k, so 8-10 is byte 4
            // (speed), 10-12 byte 5 (flow mantissa), 12-14 byte 6 (status), 14-16 byte 7 (timer),
            // 16-18 byte 8 (voltage), 18-20 byte 9 (current), 22-24 byte 11, 24-26 byte 12, 26-28
            // byte 13, 28-30 byte 14 and 30-32 byte 15.
            String dataString = SecurityUtils.bytes2HexString(data, 16);

            String hexString2 = dataString.substring(12, 14);
            String hexString3 = dataString.substring(26, 28);
            String hexString4 = dataString.substring(28, 30);

            // Speed is one byte times speedFactor, so its resolution is 0.5 or 20.
            pumpData.motorSpeed = Integer.valueOf(dataString.substring(8, 10), 16) * speedFactor;
            // Byte 6, low bit first: bit 0 systemOn, bit 1 pumpOn, bit 2 tankFull, bit 3
            // sourceLow, bit 4 overloadCurrent; bits 5 to 7 are the flow exponent read further
            // down.
            pumpData.systemOn = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString2).substring(7, 8), 2);
            pumpData.overloadCurrent = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString2).substring(3, 4), 2);
            pumpData.sourceLow = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString2).substring(4, 5), 2);
            pumpData.tankFull = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString2).substring(5, 6), 2);
            pumpData.pumpOn = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString2).substring(6, 7), 2);

            // Old PS pumps count as running when systemOn is set and speed reaches the
            // controller's threshold (200 for PS150, 750 for PS200, 900 otherwise). This only ever
            // sets pumpOn to 1; otherwise the flag from byte 6 stays.
            if ((pumpNo != 0 && pumpDatabaseObj != null && pumpDatabaseObj.getAppendedPump() == Global.appendedPump.OLD_PS.ordinal())) {
              switch (pumpDatabaseObj.getPumpController()) {
                    case "PS150":
                        if (pumpData.motorSpeed >= 200
                                && pumpData.systemOn == 1) {

                            pumpData.pumpOn = 1;
                        }
                        break;

                    case "PS200":
                        if (pumpData.motorSpeed >= 750
                                && pumpData.systemOn == 1) {

                            pumpData.pumpOn = 1;
                        }
                        break;

                    default:
                        if (pumpData.motorSpeed >= 900
                                && pumpData.systemOn == 1) {

                            pumpData.pumpOn = 1;
                        }
                        break;
                }
            }

            // Byte 14: the top bit is the irradiation limit flag and the low 7 bits the
            // irradiation, which is why 128 is taken off below when the top bit is set.
            pumpData.irrlimit = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString4).substring(0, 1), 2);
            // Byte 13: top bit overload temperature, low 7 bits PCB temperature plus 40; 0x9E
            // gives flag 1 and 30 - 40 = -10.
            pumpData.overloadTemperature = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString3).substring(0, 1), 2);

            // Raw byte 8 times the profile's voltage factor.
            pumpData.inputVoltage = Integer.valueOf(dataString.substring(16, 18), 16) * voltageFactor;

            // The current offset is added only from speed 100 upward, so a standing motor shows
            // the plain scaled current.
            if (pumpData.motorSpeed >= 100) {
                pumpData.inputCurrent = Integer.valueOf(dataString.substring(18, 20), 16) * currentFactor + currentOffset;
            } else {
                pumpData.inputCurrent = Integer.valueOf(dataString.substring(18, 20), 16) * currentFactor;
            }

            pumpData.actIrradiation = (double) Float.valueOf(Integer.valueOf(dataString.substring(28, 30), 16));

            if (pumpData.actIrradiation >= 128) {
                pumpData.actIrradiation = pumpData.actIrradiation - 128;
            }

            // Cooling temperature is sent with an offset of 20: raw 45 is 25.
            pumpData.coolTemperature = (double) Float.valueOf(Integer.valueOf(dataString.substring(22, 24), 16)) - 20;
            pumpData.revolutions = (double) Float.valueOf(Integer.valueOf(dataString.substring(24, 26), 16));
            pumpData.pcbTemperature = (double) (Integer.parseInt(SecurityUtils.convertHexToBinary(hexString3).substring(1, 8), 2) - 40);

            double rpmPotiPosition;
            // The poti position also comes from byte 14; values from 252 up count as full scale so
            // the percentage can reach 100.
            rpmPotiPosition = Float.valueOf(Integer.valueOf(dataString.substring(28, 30), 16));

            if (rpmPotiPosition >= 252) {
                rpmPotiPosition = 255;
            }

            // Position as a percentage of 255: raw 128 gives about 50.2.
            pumpData.rpmPotiPosition = ((rpmPotiPosition / 255) * 100);

            int timerSetting = Integer.valueOf(dataString.substring(14, 16), 16);

            // Timer codes: 1 and 10 are seconds, codes above 100 are minutes after taking off 100
            // (130 gives 30 minutes = 1800 s); unknown codes give 60 s.
            switch (timerSetting) {
                case 1:
                    pumpData.timeInterval = 1;
                    break;

                case 10:
                    pumpData.timeInterval = 10;
                    break;

                case 101:
                    pumpData.timeInterval = 1 * 60;
                    break;

                case 110:
                    pumpData.timeInterval = 10 * 60;
                    break;

                case 105:
                    pumpData.timeInterval = 5 * 60;
                    break;

                case 130:
                    pumpData.timeInterval = 30 * 60;
                    break;

                case 160:
                    pumpData.timeInterval = 60 * 60;
                    break;

                default:
                    pumpData.timeInterval = 1 * 60;
                    break;
            }

            // The poti variable is reused for byte 15, the PWM value, which feeds the non-PSK2
            // motor current below.
            rpmPotiPosition = Float.valueOf(Integer.valueOf(dataString.substring(30, 32), 16));
            // PWM is stored raw, 0 to 255.
            pumpData.pwm = Integer.valueOf(dataString.substring(30, 32), 16);

            // The flow meter period is mantissa byte 5 times ten to the 3-bit exponent from byte
            // 6: mantissa 12 with exponent 1 gives 120.
            double minVal = Float.valueOf(Integer.valueOf(dataString.substring(10, 12), 16));
            double exp = Integer.parseInt(SecurityUtils.convertHexToBinary(hexString2).substring(0, 3), 2);

            pumpData.motorCurrent = 0.0;

            // Motor current needs a profile; without one it stays 0.
            if (pumpDatabaseObj != null) {
                // PSK2 motor current by power balance. Characteristic types 0 to 5 pick a winding
                // constant (538, 566, 589) and a base frequency f (50 for even, 60 for odd types).
                // Below speed f * voltage / constant the transform is speed * 380 / f, else
                // voltage * 380 / constant, with types 0 and 1 dividing by 535. Current = voltage
                // * current * 0.85 / (transform * 1.73); unknown types leave 0.
                if (pumpDatabaseObj.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                    double inputWinding = 0;
                    switch (deviceSettings.getMotorCharacteristicType()) {
                        case 0: {
                            inputWinding = 538;

                            double windingTransform;

                            // Example type 0, 500 V, 4 A, speed 40: the threshold is 50 * 500 /
                            // 538 ≈ 46.5, so transform = 40 * 380 / 50 = 304 and current = 1700 /
                            // 525.9 ≈ 3.23.
                            if (pumpData.motorSpeed < (50 * pumpData.inputVoltage) / inputWinding) {
                                windingTransform = pumpData.motorSpeed * 380 / 50;
                            } else {
                                windingTransform = pumpData.inputVoltage * 380 / 535;
                            }

                            if (windingTransform > 0) {
                                pumpData.motorCurrent = (pumpData.inputVoltage * pumpData.inputCurrent * 0.85) / (windingTransform * 1.73);
                            }
                        }
                        break;

                        case 1: {
                            inputWinding = 538;

                            double windingTransform;

                            if (pumpData.motorSpeed < (60 * pumpData.inputVoltage) / inputWinding) {
                                windingTransform = pumpData.motorSpeed * 380 / 60;
                            } else {
                                windingTransform = pumpData.inputVoltage * 380 / 535;
                            }

                            if (windingTransform > 0) {
                                pumpData.motorCurrent = (pumpData.inputVoltage * pumpData.inputCurrent * 0.85) / (windingTransform * 1.73);
                            }
                        }
                        break;

                        case 2: {
                            inputWinding = 566;

                            double windingTransform;

                            if (pumpData.motorSpeed < (50 * pumpData.inputVoltage) / inputWinding) {
                                windingTransform = pumpData.motorSpeed * 380 / 50;
                            } else {
                                windingTransform = pumpData.inputVoltage * 380 / inputWinding;
                            }

                            if (windingTransform > 0) {
                                pumpData.motorCurrent = (pumpData.inputVoltage * pumpData.inputCurrent * 0.85) / (windingTransform * 1.73);
                            }
                        }
                        break;

                        case 3: {
                            inputWinding = 566;

                            double windingTransform;

                            if (pumpData.motorSpeed < (60 * pumpData.inputVoltage) / inputWinding) {
                                windingTransform = pumpData.motorSpeed * 380 / 60;
                            } else {
                                windingTransform = pumpData.inputVoltage * 380 / inputWinding;
                            }

                            if (windingTransform > 0) {
                                pumpData.motorCurrent = (pumpData.inputVoltage * pumpData.inputCurrent * 0.85) / (windingTransform * 1.73);
                            }
                        }
                        break;

                        case 4: {
                            inputWinding = 589;

                            double windingTransform;

                            if (pumpData.motorSpeed < (50 * pumpData.inputVoltage) / inputWinding) {
                                windingTransform = pumpData.motorSpeed * 380 / 50;
                            } else {
                                windingTransform = pumpData.inputVoltage * 380 / inputWinding;
                            }

                            if (windingTransform > 0) {
                                pumpData.motorCurrent = (pumpData.inputVoltage * pumpData.inputCurrent * 0.85) / (windingTransform * 1.73);
                            }
                        }
                        break;

                        case 5: {
                            inputWinding = 589;

                            double windingTransform;

                            if (pumpData.motorSpeed < (60 * pumpData.inputVoltage) / inputWinding) {
                                windingTransform = pumpData.motorSpeed * 380 / 60;
                            } else {
                                windingTransform = pumpData.inputVoltage * 380 / inputWinding;
                            }

                            if (windingTransform > 0) {
                                pumpData.motorCurrent = (pumpData.inputVoltage * pumpData.inputCurrent * 0.85) / (windingTransform * 1.73);
                            }
                        }
                        break;
                    }

                    // Below speed 1 the motor counts as stopped and the current is forced to 0,
                    // whatever the formula gave.
                    if (pumpData.motorSpeed < 1.0) {
                        pumpData.motorCurrent = 0.0;
                    }
                } else {
                    // Other pumps: the PWM byte is scaled to 0..105 % and capped at 100, and input
                    // current is divided by that fraction. PWM 128 gives 52.7 %, so 2 A becomes
                    // 3.8 A; PWM 243 or more gives the input current itself.
                    rpmPotiPosition = (rpmPotiPosition / 255) * 105;

                    if (Math.min(rpmPotiPosition, 100) == 0) {
                        pumpData.motorCurrent = 0.0;
                    } else {
                        pumpData.motorCurrent = (pumpData.inputCurrent / (Math.min(rpmPotiPosition, 100) / 100));
                    }
                }
            }

            // No input power means no loss, and the branches below never divide by zero.
            if (pumpData.inputCurrent * pumpData.inputVoltage == 0) {
                pumpData.cableLoss = 0.0;
            } else if (pumpDatabaseObj != null) {
                if (pumpDatabaseObj.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                    // PSK2 loss in watts is 3 * length * I² / (size * 5.7), then expressed as a
                    // percentage of input power; unlike the branch below it is not capped at 100.
                    pumpData.cableLoss = (3.0 * deviceSettings.getCableLengthValue() * pumpData.motorCurrent * pumpData.motorCurrent) / (deviceSettings.getCableSizeValue() * 5.7);
                    pumpData.cableLoss = (pumpData.cableLoss * 100) / (pumpData.inputCurrent * pumpData.inputVoltage);
                } else {
                    // Other pumps: I² * length * 2 * 0.01786 / (size / 10) as a percentage of
                    // input power, capped at 100. With 5 A, length 50, size 25 and 1000 W input:
                    // 44.65 / 2.5 = 17.86 W, which is 1.79 %.
                    pumpData.cableLoss = Math.min((Math.pow(pumpData.motorCurrent, 2.0) * deviceSettings.getCableLengthValue() * 2.0 * 0.01786) / (deviceSettings.getCableSizeValue() / 10.0) * 100 / (pumpData.inputCurrent * pumpData.inputVoltage), 100);
                }
            } else {
                pumpData.cableLoss = 0.0;
            }

            // Flow and head start at 0 and are overwritten by whichever rule below applies.
            pumpData.flowRate = 0.0;
            pumpData.totalDynamicHead = 0.0;

            if (pumpDatabaseObj != null && deviceSettings.isFlowMeterFlag()) {
                double flowMeterPulses = minVal * Math.pow(10.0, exp);

                if (flowMeterPulses > 0) {
                    // Flow = range / 10000 * 36000 / period: range 10000 and period 120 give 300.
                    pumpData.flowRate = (deviceSettings.getFlowMeterRange() / 10000.0) * 36000.0 / flowMeterPulses;

                    // For pumps outside the HR, AHR, AHRE, HRE, SHRE and BOOST types, head is
                    // found by bisection so that the modelled flow matches the measured one.
                    if (!pumpDatabaseObj.getPumpType().equals("HR")
                            && !pumpDatabaseObj.getPumpType().equals("AHR")
                            && !pumpDatabaseObj.getPumpType().equals("AHRE")
                            && !pumpDatabaseObj.getPumpType().equals("HRE")
                            && !pumpDatabaseObj.getPumpType().equals("SHRE")
                            && !pumpDatabaseObj.getPumpType().equals("BOOST")) {
                            /*	BISECTION METHOD */

                        double lowerBracket = 0;
                        double upperBracket = 0;

                        // With pump number 0 both bounds stay 0 and the resulting head is 0.
                        if (pumpNo != 0) {
                            lowerBracket = (double) pumpDatabaseObj.getMinLift();
                            upperBracket = (double) pumpDatabaseObj.getMaxLift();
                        }

                        final int MAXCOUNT = 20;

                        // Each step keeps one half: if the modelled flow at mid is below the
                        // measured flow the lower bound rises, otherwise the upper bound falls.
                        // After 20 halvings a 0 to 100 interval is about 0.0001 wide. cableLoss
                        // must already be final, since every evaluation uses it.
                        double mid = (lowerBracket + upperBracket) * 0.5;
                        double funcMid = flowCalcManually(mid, pumpData.inputVoltage, pumpData.inputCurrent, pumpData.cableLoss);
                        int i = 0;

                        while (i < MAXCOUNT) {
                            if (funcMid < pumpData.flowRate) {
                                lowerBracket = mid;
                            } else {
                                upperBracket = mid;
                            }

                            mid = (lowerBracket + upperBracket) * 0.5;
                            funcMid = flowCalcManually(mid, pumpData.inputVoltage, pumpData.inputCurrent, pumpData.cableLoss);
                            i++;
                        }

                        // The final midpoint is taken as the head.
                        pumpData.totalDynamicHead = mid;
                    }
                } else {
                    pumpData.flowRate = 0.0;
                    pumpData.totalDynamicHead = 0.0;
                }
            }

            if (pumpDatabaseObj != null) {
                // For these types head comes from a linear motor current relation: divisor = B_MI
                // * P + C_MI with P the input power less cable loss, head = (motor current - B_NI
                // * P - C_NI) / divisor, clipped at 0.
                if (pumpDatabaseObj.getPumpType().equals("HR")
                        || pumpDatabaseObj.getPumpType().equals("AHR")
                        || pumpDatabaseObj.getPumpType().equals("AHRE")
                        || pumpDatabaseObj.getPumpType().equals("HRE")
                        || pumpDatabaseObj.getPumpType().equals("SHRE")
                        || pumpDatabaseObj.getPumpType().equals("BOOST")) {

                    double delta = (pumpData.inputCurrent * pumpData.inputVoltage) * (1.0 - pumpData.cableLoss / 100);
                    delta = flowCoefficients[Global.coefficients.B_MI.ordinal()] *
                            delta + flowCoefficients[Global.coefficients.C_MI.ordinal()];

                    // A zero divisor gives head 0 instead of an infinite value.
                    if (delta == 0.0) {
                        pumpData.totalDynamicHead = 0.0;
                    } else {
                        double headDelta = pumpData.motorCurrent -
                                flowCoefficients[Global.coefficients.B_NI.ordinal()] *
                                        ((pumpData.inputCurrent * pumpData.inputVoltage) *
                                        (1.0 - pumpData.cableLoss / 100));

                        headDelta = headDelta - flowCoefficients[Global.coefficients.C_NI.ordinal()];

                        pumpData.totalDynamicHead = Math.max(headDelta / delta, 0.0);
                    }
                } else if (!deviceSettings.isFlowMeterFlag()) {
                    // Without a flow meter, other pump types take head from the configured TDH
                    // value.
                    pumpData.totalDynamicHead = deviceSettings.getTDHValue();
                }
            }

            pumpData.pressure = 0.0;
            pumpData.analogInputValue1 = 0.0;
            pumpData.analogInputSettings1 = 0;
            pumpData.analogInputSettings2 = 0;

            if (deviceSettings.isPressureSensorFlag()) {
                // Pressure = byte 10 / 250 times the analog range: raw 125 with range 10 gives 5.
                // With the TDH override the head becomes pressure * 10, replacing the value above;
                // a water level meter setting multiplies the reading by 10 instead.
                pumpData.pressure = ((((double) SecurityUtils.handleUnsigned(data[10]).intValue()) / 250) * deviceSettings.getDMAnalogInput1Range());

                if (deviceSettings.isPressureTDHOverrideFlag()) {
                    pumpData.totalDynamicHead = pumpData.pressure * 10;
                } else if (deviceSettings.isPressureWLMFlag()) {
                    pumpData.pressure = pumpData.pressure * 10;
                }
            } else {
                pumpData.pressure = 0.0;
            }

            if (!deviceSettings.isFlowMeterFlag()) {
                // Flow is modelled from head only without a flow meter; a standing motor gives 0.
                if (!converterTest || pumpNo == 0xC1) {
                    if (pumpData.motorSpeed > 0) {
                        pumpData.flowRate = flowCalcManually(pumpData.totalDynamicHead, pumpData.inputVoltage, pumpData.inputCurrent, pumpData.cableLoss);
                    } else {
                        pumpData.flowRate = 0.0;
                    }
                } else {
                    pumpData.flowRate = 0.0;
                }
            }

            // Old PS pumps reported off have all running values zeroed, even when the bytes above
            // gave nonzero readings.
            if (pumpDatabaseObj != null &&
                    pumpDatabaseObj.getAppendedPump() == Global.appendedPump.OLD_PS.ordinal() && pumpData.pumpOn == 0) {
                pumpData.inputCurrent = 0.0;
                pumpData.flowRate = 0.0;
                pumpData.motorSpeed = 0.0;
                pumpData.motorCurrent = 0.0;
                pumpData.cableLoss = 0.0;
            }

            return pumpData;
        }

        /**
         * Decodes a decrypted version 2 DM frame of at least 51 bytes, live or stored, into
         * PumpData. Multi-byte values are little-endian; the download counters are shared with the
         * other decoders and with the save thread, which calls this method for stored records.
         */
        private PumpData getPSK2AFlashData(byte[] response) {
            PumpData data = new PumpData();

            double tmpFlow = 0, tmpPressure = 0;

            int motorNo = deviceSettings.getPumpNo();
            PumpDatabase pumpProfile = PumpDatabases.getProfile(motorNo);
            // Same "15" states check as the protocol 1 decoder; such profiles get no modelled
            // flow.
            boolean solar_system = (motorNo != 0 && pumpProfile != null && pumpProfile.getStates().equalsIgnoreCase("15"));

            // Time stamp and data sets
            data.timeStamp0 = response[0];
            data.timeStamp1 = response[1];
            data.timeStamp2 = response[2];
            data.timeStamp3 = response[3];

            String timeStamp0 = SecurityUtils.byte2HexString(response[0]);
            String timeStamp1 = SecurityUtils.byte2HexString(response[1]);
            String timeStamp2 = SecurityUtils.byte2HexString(response[2]);
            String timeStamp3 = SecurityUtils.byte2HexString(response[3]);

            // Same timestamp bit layout as the protocol 1 decoder.
            if (data.timeStamp0 != 0) {
                data.year = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp0).substring(0, 6), 2);
                data.month = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp0).substring(6, 8) + SecurityUtils.convertHexToBinary(timeStamp1).substring(0, 2), 2) + 1;
                data.day = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp1).substring(2, 7), 2) + 1;
                data.hour = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp2).substring(0, 4), 2);
                if (Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp1).substring(7, 8), 2) == 1) {
                    data.hour += 12;
                }
                data.minute = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp2).substring(4, 8) + SecurityUtils.convertHexToBinary(timeStamp3).substring(0, 2), 2);
                data.second = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp3).substring(2, 8), 2);

                data.historicalProgress = 0;
                data.totalDatasets = 0;
            } else {

                data.year = 0;
                data.month = 0;
                data.day = 0;
                data.hour = 0;
                data.minute = 0;
                data.second = 0;

                // All count bytes zero mark the end of the download, complete only if it was
                // requested.
                if (data.timeStamp1 == 0 && data.timeStamp2 == 0 && data.timeStamp3 == 0) {
                    if (dataRequested) {
                        data.historicalProgress = 1000;
                        data.totalDatasets = totalHistorical;
                    } else {
                        data.historicalProgress = 0;
                        data.totalDatasets = 0;
                    }
                } else {
                    // Remaining records: the 24-bit little-endian count divided by 64, truncated
                    // below, plus records received but not yet handed to the save thread. Bytes
                    // 0x00 0x40 0x00 give 16384 / 64 = 256.
                    double dataSets = (SecurityUtils.handleUnsigned(response[1]) + SecurityUtils.handleUnsigned(response[2]) * Math.pow(2, 8) + SecurityUtils.handleUnsigned(response[3]) * Math.pow(2, 16)) / 64d;
                    int datasetsLeft = (int) dataSets + historicalHourData.size();
                    if (dataRequested) {
                        totalHistorical = Math.max(datasetsLeft, totalHistorical);
                        if (data.historicalProgress < 1000) {
                            elapsedSeconds++;
                        }
                    }
                    // Progress in tenths of a percent, clamped as in the protocol 1 decoder.
                    data.historicalProgress = (int) (1000 - 1000 * Math.max(Math.min(datasetsLeft / (totalHistorical + 0.0), 1.0), 0.0));
                    // currentDatasets is set only for live frames that still report a count.
                    data.currentDatasets = datasetsLeft;
                    data.totalDatasets = totalHistorical;
                    if (elapsedSeconds > 0) {
                        if (dataSetsPerSecond == 0) {
                            // Integer rate estimate; the second form averages the previous rate
                            // with the newest, e.g. (20 + 30) / 2 = 25.
                            dataSetsPerSecond = (totalHistorical - datasetsLeft) / elapsedSeconds;
                        } else {
                            dataSetsPerSecond = (dataSetsPerSecond + (totalHistorical - datasetsLeft) / elapsedSeconds) / 2;
                        }

                        if (dataSetsPerSecond > 0) {
                            data.remainingTime = datasetsLeft / dataSetsPerSecond;
                        }
                    } else {
                        // Before any call is counted, the count is divided by a fixed 220.
                        data.remainingTime = datasetsLeft / 220;
                    }
                }
            }

            // Status messages byte 28
            String byteString28 = SecurityUtils.byte2HexString(response[28]);
            // Byte 28, low bit first: systemOn, pumpOn, sourceLow, tankFull, binary output, PSU
            // IGBT closed, IGBT close request, water detection.
            data.systemOn = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(7, 8), 2);
            data.pumpOn = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(6, 7), 2);
            data.sourceLow = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(5, 6), 2);
            data.tankFull = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(4, 5), 2);
            data.binaryOutputActive = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(3, 4), 2);
            data.psuIgbtClosed = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(2, 3), 2);
            data.psuIgbtCloseRequest = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(1, 2), 2);
            data.waterDetection = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString28).substring(0, 1), 2);
            // pump off reason byte1, BT byte 29
            String byteString29 = SecurityUtils.byte2HexString(response[29]);
            // Bytes 29 to 33, 44 and 45 are kept whole as well as split into flags.
            data.pumpOffReason1 = SecurityUtils.handleUnsigned(response[29]);
            data.timerControl = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(7, 8), 2);
            data.irrlimit = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(6, 7), 2);
            data.pumpscannerSpeedControl = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(5, 6), 2);
            data.pressureControl = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(4, 5), 2);
            data.minSpeedWaitFlag = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(3, 4), 2);
            data.psuHandling = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(2, 3), 2);
            data.amountControl = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(1, 2), 2);
            data.constantValueStop = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString29).substring(0, 1), 2);
            // pump off reason byte2, BT byte 30
            String byteString30 = SecurityUtils.byte2HexString(response[30]);
            data.pumpOffReason2 = SecurityUtils.handleUnsigned(response[30]);
            data.creditModeControl = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString30).substring(7, 8), 2);
            data.psuIrrlimit = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString30).substring(6, 7), 2);
            // error byte 1, BT byte 31
            String byteString31 = SecurityUtils.byte2HexString(response[31]);
            data.errorByte1 = SecurityUtils.handleUnsigned(response[31]);
            data.overloadTemperature = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(7, 8), 2);
            data.analogInput1outRange = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(6, 7), 2);
            data.analogInput2outRange = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(5, 6), 2);
            data.BluetoothCommError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(4, 5), 2);
            data.internalCommErrorMppt = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(3, 4), 2);
            data.internalCommErrorPsu = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(2, 3), 2);
            data.psuPermanentlyOff = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString31).substring(1, 2), 2);

            // error byte 2, BT byte 32
            String byteString32 = SecurityUtils.byte2HexString(response[32]);
            data.errorByte2 = SecurityUtils.handleUnsigned(response[32]);
            data.psuPhaseMissing = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(7, 8), 2);
            data.psuOverTempShutDown = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(6, 7), 2);
            data.psuWeakGrid = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(5, 6), 2);
            data.psuChargingFailed = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(4, 5), 2);
            data.psuUartCrcFailed = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(3, 4), 2);
            data.psuUartNoComm = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(2, 3), 2);
            data.psuIntTempSensor = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(1, 2), 2);
            data.psuExtTempSensor = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString32).substring(0, 1), 2);

            // error byte 3, BT byte 33
            String byteString33 = SecurityUtils.byte2HexString(response[33]);
            data.errorByte3 = SecurityUtils.handleUnsigned(response[33]);
            data.mpptOverTemp = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(7, 8), 2);
            data.mpptTempSensorError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(6, 7), 2);
            data.mpptLedCommError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(5, 6), 2);
            data.mpptWrongVoltage = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(4, 5), 2);
            data.mpptOverCurrent = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(2, 3), 2);
            data.igbtOvertemp = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(1, 2), 2);
            data.igbtOverCurrent = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString33).substring(0, 1), 2);

            // error byte 4, BT byte 44
            String byteString44 = SecurityUtils.byte2HexString(response[44]);
            data.errorByte4 = SecurityUtils.handleUnsigned(response[44]);
            data.acCurrentSensorFault = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(7, 8), 2);
            data.intPowerSupplyFault = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(6, 7), 2);
            data.mpptOverCurrentShutDown = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(5, 6), 2);
            data.voltageMeasurementMismatch = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(4, 5), 2);
            data.pwmOverCurrentShutDown = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(3, 4), 2);
            data.analogInput1outRangeHint = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(1, 2), 2);
            data.analogInput2outRangeHint = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString44).substring(0, 1), 2);

            // error byte 5, BT byte 45
            String byteString45 = SecurityUtils.byte2HexString(response[45]);
            data.errorByte5 = SecurityUtils.handleUnsigned(response[45]);
            data.intFanError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(7, 8), 2);
            data.extFanError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(6, 7), 2);
            data.dcCurrentSensorError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(5, 6), 2);
            data.powerStageError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(4, 5), 2);
            data.pwmCommError = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(3, 4), 2);
            data.pwmBoardFault = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(2, 3), 2);
            data.motorPhaseDisconnected = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(1, 2), 2);
            data.risoLow = Integer.parseInt(SecurityUtils.convertHexToBinary(byteString45).substring(0, 1), 2);

            // PWM temperature
            data.pwmTemp = (double) (SecurityUtils.handleUnsigned(response[46]) - 50);

            // Time interval:
            switch (SecurityUtils.handleUnsigned(response[7])) {
                // Interval codes: 1 gives 1 s, 2 gives 10 s, 3 gives 60 s, 5 gives 600 s, 6 gives
                // 1800 s, 7 gives 3600 s; 4 and any other code fall to 300 s.
                case 1:
                    data.timeInterval = 1;
                    break;
                case 2:
                    data.timeInterval = 10;
                    break;
                case 3:
                    data.timeInterval = 60;
                    break;
                case 5:
                    data.timeInterval = 60 * 10;
                    break;
                case 6:
                    data.timeInterval = 60 * 30;
                    break;
                case 7:
                    data.timeInterval = 60 * 60;
                    break;
                default:
                    data.timeInterval = 60 * 5;
                    break;
            }

            // Input voltage, BT byte 13,12
            data.inputVoltage = (SecurityUtils.handleUnsigned(response[13]) * 256 + SecurityUtils.handleUnsigned(response[12])) * 0.1;
            // Input current, BT byte 15,14
            data.inputCurrent = (SecurityUtils.handleUnsigned(response[15]) * 256 + SecurityUtils.handleUnsigned(response[14])) * 0.01;
            // Motor speed, BT byte 17,16
            data.motorSpeed = (SecurityUtils.handleUnsigned(response[17]) * 256 + SecurityUtils.handleUnsigned(response[16])) * 0.01;
            // PCB temperature, BT byte 18
            data.pcbTemperature = (double) (SecurityUtils.handleUnsigned(response[18]) - 40);
            // Cool temperature, BT byte 19
            data.coolTemperature = SecurityUtils.handleUnsigned(response[19]) - 20.0;
            // Actual irradiation, BT byte 24
            data.actIrradiation = (double) SecurityUtils.handleUnsigned(response[24]);
            // Human machine interface values
            data.rpmPotiPosition = 0.0; // Rpm Poti
            data.pwm = 0; // PWM
            // Flow rate
            int flowRateControl = SecurityUtils.handleUnsigned(response[25]);
            int flowRateRange = SecurityUtils.handleUnsigned(response[26]);
            // Pump revolutions, BT byte 27
            data.revolutions = (double) SecurityUtils.handleUnsigned(response[27]);
            // PSU cool temperature, BT byte 34
            data.psuCoolTemp = (double) (SecurityUtils.handleUnsigned(response[34]) - 20);
            //PSU volt
            data.psuVoltL1 = SecurityUtils.handleUnsigned(response[35]) + 50.0;
            // Phase voltages carry an offset of 50; raw 0, which gives exactly 50, is shown as 0.
            // Raw 180 is 230.
            data.psuVoltL2 = SecurityUtils.handleUnsigned(response[36]) + 50.0;
            data.psuVoltL3 = SecurityUtils.handleUnsigned(response[37]) + 50.0;

            if (data.psuVoltL1 == 50) {
                data.psuVoltL1 = 0.0;
            }
            if (data.psuVoltL2 == 50) {
                data.psuVoltL2 = 0.0;
            }
            if (data.psuVoltL3 == 50) {
                data.psuVoltL3 = 0.0;
            }
            // PSU frequency, BT byte 38
            data.psuGridFreq = (double) SecurityUtils.handleUnsigned(response[38]);
            // Grid frequency is 20 + raw / 5 when nonzero: raw 150 gives 50.
            if (data.psuGridFreq > 0) {
                data.psuGridFreq = 20 + data.psuGridFreq / 5;
            }
            // PSU pcb temperature, BT byte 39
            data.psuPcbTemp = (double) (SecurityUtils.handleUnsigned(response[39]) - 40);
            //credit left
            data.creditLeft = (double) (SecurityUtils.handleUnsigned(response[41]) * 256 + SecurityUtils.handleUnsigned(response[40]));
            // atmospheric pressure
            data.atmoPressure = (SecurityUtils.handleUnsigned(response[43]) * 256 + SecurityUtils.handleUnsigned(response[42])) / 10d;

            // Unlike the protocol 1 decoder, the power-balance motor current here applies to any
            // pump with a profile, not only PSK2.
            data.motorCurrent = 0d;
            if (pumpProfile != null) {
                double voltCos, rotations;

                // Reference value depending on the motor characteristic type; unknown types give no motor current
                switch (deviceSettings.getMotorCharacteristicType()) {
                    // Same constants and rule as the protocol 1 PSK2 branch, including the 535
                    // divisor for types 0 and 1; any other type leaves rotations 0 and so no
                    // current.
                    case 5:
                        voltCos = 589;
                        if (data.motorSpeed < (data.inputVoltage*60/voltCos))
                            rotations = data.motorSpeed*380/60;
                        else rotations = data.inputVoltage*380/voltCos;
                        break;
                    case 4:
                        voltCos = 589;
                        if (data.motorSpeed < (data.inputVoltage*50/voltCos))
                            rotations = data.motorSpeed*380/50;
                        else rotations = data.inputVoltage*380/voltCos;
                        break;
                    case 3:
                        voltCos = 566;
                        if (data.motorSpeed < (data.inputVoltage*60/voltCos))
                            rotations = data.motorSpeed*380/60;
                        else rotations = data.inputVoltage*380/voltCos;
                        break;
                    case 2:
                        voltCos = 566;
                        if (data.motorSpeed < (data.inputVoltage*50/voltCos))
                            rotations = data.motorSpeed*380/50;
                        else rotations = data.inputVoltage*380/voltCos;
                        break;
                    case 1:
                        voltCos = 538;
                        if (data.motorSpeed < (data.inputVoltage*60/voltCos))
                            rotations = data.motorSpeed*380/60;
                        else rotations = data.inputVoltage*380/535;
                        break;
                    case 0:
                        voltCos = 538;
                        if (data.motorSpeed < (data.inputVoltage*50/voltCos))
                            rotations = data.motorSpeed*380/50;
                        else rotations = data.inputVoltage*380/535;
                        break;
                    default:
                        rotations = 0.0;
                }
                if (rotations > 0) {
                    data.motorCurrent = data.inputVoltage * data.inputCurrent * 0.85 / (1.73 * rotations);
                }
                if (data.motorSpeed < 1) {
                    data.motorCurrent = 0.0;
                }
            }

            // Cable loss here always uses the PSK2 formula and is not capped.
            data.cableLoss = 0d;
            if ((data.inputCurrent * data.inputVoltage) == 0d) {
                data.cableLoss = 0d;
            } else {
                if (pumpProfile != null) {
                    // Loss = 3 * length * I² / (5.7 * size), then as a percentage of input power.
                    data.cableLoss = 3d * deviceSettings.getCableLengthValue() * data.motorCurrent * data.motorCurrent / (5.7d * deviceSettings.getCableSizeValue());
                    data.cableLoss = 100d * data.cableLoss / (data.inputCurrent * data.inputVoltage);
                }
            }

            data.flowRate = 0.0;
            data.totalDynamicHead = 0.0;
            // Flow rate from the flow meter
            if ((pumpProfile != null && deviceSettings.isFlowMeterFlag() )) {
                // Period = byte 25 × 10^byte 26, the same layout as the PS2 frame; 12 and 1 give
                // 120.
                tmpFlow = Math.pow(10, flowRateRange) * flowRateControl;
                if (tmpFlow > 0) {
                    // Converting the flow meter value to a flow rate according to the flow meter range
                    data.flowRate = 36000 * (deviceSettings.getFlowMeterRange() / 10000.0) / tmpFlow;
                    // Same 20-step bisection between minimum and maximum lift as in the protocol 1
                    // decoder.
                    if (!(pumpProfile.getPumpType().equals("HR") || pumpProfile.getPumpType().equals("AHR") || pumpProfile.getPumpType().equals("AHRE") ||
                            pumpProfile.getPumpType().equals("HRE") || pumpProfile.getPumpType().equals("SHRE") || pumpProfile.getPumpType().equals("BOOST"))) {
                        // Calculation of total dynamic head according to pump characteristics by binary search
                        double upperBound = (motorNo != 0) ? (pumpProfile.getMaxLift()) : (0d);
                        double lowerBound = (motorNo != 0) ? (pumpProfile.getMinLift()) : (0d);
                        double centre = 0.5 * (lowerBound + upperBound);
                        double flow = flowCalcManually(centre, data.inputVoltage, data.inputCurrent, data.cableLoss);
                        for (int i = 0; i < 20; i++) {
                            if (flow < data.flowRate) {
                                lowerBound = centre;
                            } else {
                                upperBound = centre;
                            }
                            centre = 0.5 * (lowerBound + upperBound);
                            flow = flowCalcManually(centre, data.inputVoltage, data.inputCurrent, data.cableLoss);
                        }
                        data.totalDynamicHead = centre;
                    }
                } else {
                    data.flowRate = 0.0;
                    data.totalDynamicHead = 0.0;
                }
            }

            if (pumpProfile != null) {
                // HR, AHR, AHRE, HRE, SHRE and BOOST pumps: head derived from the flow coefficients
                if (pumpProfile.getPumpType().equals("HR") || pumpProfile.getPumpType().equals("AHR") ||
                        pumpProfile.getPumpType().equals("AHRE") || pumpProfile.getPumpType().equals("HRE") ||
                        pumpProfile.getPumpType().equals("SHRE") || pumpProfile.getPumpType().equals("BOOST")) {
                    // Same linear head relation as the protocol 1 decoder for these pump types.
                    double pwr = data.inputCurrent * data.inputVoltage * (1 - data.cableLoss / 100);
                    double dpr = flowCoefficients[Global.coefficients.B_MI.ordinal()] * pwr + flowCoefficients[Global.coefficients.C_MI.ordinal()];
                    if (dpr == 0.0) {
                        data.totalDynamicHead = 0.0;
                    } else {
                        data.totalDynamicHead = Math.max((data.motorCurrent - flowCoefficients[Global.coefficients.B_NI.ordinal()] * pwr - flowCoefficients[Global.coefficients.C_NI.ordinal()]) / dpr, 0d);
                    }
                }
                else {
                    // Without a flow meter other types take the configured TDH.
                    if (deviceSettings.isFlowMeterFlag() == false) {
                        data.totalDynamicHead = deviceSettings.getTDHValue();
                    }
                }
            }


            //Input voltage sensors, BT byte 20, 21, 22, 23
            data.pressure = 0.0;
            data.analogInputValue1 = 0.0;
            data.analogInputValue2 = 0.0;
            data.analogInputSettings1 = 0;
            data.analogInputSettings2 = 0;

            //analogInput 1 measurement
            tmpPressure = SecurityUtils.handleUnsigned(response[21]) * 256 + SecurityUtils.handleUnsigned(response[20]);

            // Settings bytes 5 and 6 decide each input's unit: a water level meter in tenths of a
            // meter, anything else in hundredths of a bar. A TDH sensor overrides the head
            // computed above with bar * 10, so a TDH sensor on input 2 wins over input 1. Raw 500
            // gives 50 m or 5 bar.
            data.analogInputSettings1 = SecurityUtils.handleUnsigned(response[5]);

                if (data.analogInputSettings1 == Global.analogInputSettings.WLM.ordinal()) {
                    data.analogInputValue1 = tmpPressure / 10; // unit : m
                } else if (data.analogInputSettings1 == Global.analogInputSettings.SENSOR_TDH.ordinal()) {
                    data.analogInputValue1 = tmpPressure / 100; // unit : bar
                    data.totalDynamicHead = 10 * data.analogInputValue1; // unit : m
                } else {// PRESSURE_SENSOR
                    data.analogInputValue1 = tmpPressure / 100; // unit : bar
                }

                //analogInput 2 measurement, in case of pressure sensor, bar value, in case of WLM meter value
                tmpPressure = SecurityUtils.handleUnsigned(response[23]) * 256 + SecurityUtils.handleUnsigned(response[22]);

                data.analogInputSettings2 = SecurityUtils.handleUnsigned(response[6]);

                if (data.analogInputSettings2 == Global.analogInputSettings.WLM.ordinal()) {
                    data.analogInputValue2 = tmpPressure / 10; // unit : m
                } else if (data.analogInputSettings2 == Global.analogInputSettings.SENSOR_TDH.ordinal()) {
                    data.analogInputValue2 = tmpPressure / 100; // unit : bar
                    data.totalDynamicHead = 10 * data.analogInputValue2; // unit : m
                } else {// PRESSURE_SENSOR
                    data.analogInputValue2 = tmpPressure / 100; // unit : bar
                }

            // The differential value is computed only when both inputs are pressure sensors and
            // neither is a level meter, or when both are level meters, with offsets added. The
            // constant-value block runs after the pressure-control block and overwrites its result
            // when both apply. The source index must fit Global.source, or values()[...] throws
            // ArrayIndexOutOfBoundsException.
            data.differentialValue = 0.0;
            // Both analogInputs are sensors
            if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                //Calculation of pressure control value
                if (deviceSettings.isPressureInputControl1Flag()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1_MINUS_2:
                            data.differentialValue = data.analogInputValue1 - data.analogInputValue2;
                            break;
                        case INPUT_2_MINUS_1:
                            data.differentialValue = data.analogInputValue2 - data.analogInputValue1;
                            break;
                        case INPUT_1_PLUS_2:
                            data.differentialValue = data.analogInputValue1 + data.analogInputValue2;
                            break;
                        default:
                            break;
                    }
                }

                // Calculation of the constant pressure value
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                        case INPUT_1_MINUS_2:
                            data.differentialValue = data.analogInputValue1 - data.analogInputValue2;
                            break;
                        case INPUT_2_MINUS_1:
                            data.differentialValue = data.analogInputValue2 - data.analogInputValue1;
                            break;
                        case INPUT_1_PLUS_2:
                            data.differentialValue = data.analogInputValue1 + data.analogInputValue2;
                            break;
                        default:
                            break;
                    }
                }
            } else if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {

                //Calculation of pressure control variable
                if (deviceSettings.isPressureInputControl1Flag()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1_MINUS_2:
                            // Level meters get each input's configured offset before subtracting
                            // or adding.
                            data.differentialValue = data.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() - data.analogInputValue2 - deviceSettings.getDMAnalogInput2Offset();
                            break;
                        case INPUT_2_MINUS_1:
                            data.differentialValue = data.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset() - data.analogInputValue1 - deviceSettings.getDMAnalogInput1Offset();
                            break;
                        case INPUT_1_PLUS_2:
                            data.differentialValue = data.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() + data.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset();
                            break;
                        default:
                            break;
                    }
                }

                // Calculation of constant pressure value
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                        case INPUT_1_MINUS_2:
                            data.differentialValue = data.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() - data.analogInputValue2 - deviceSettings.getDMAnalogInput2Offset();
                            break;
                        case INPUT_2_MINUS_1:
                            data.differentialValue = data.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset() - data.analogInputValue1 - deviceSettings.getDMAnalogInput1Offset();
                            break;
                        case INPUT_1_PLUS_2:
                            data.differentialValue = data.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() + data.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset();
                            break;
                        default:
                            break;
                    }
                }
            }

            // Flow is modelled from head only without a flow meter and only for profiles without
            // the "15" states.
            if (!(deviceSettings.isFlowMeterFlag())) {

                if (!solar_system) {
                    // Determination of pump delivery rate from total dynamic head according to pump characteristic
                    if (data.motorSpeed > 0) {
                        data.flowRate = flowCalcManually(data.totalDynamicHead, data.inputVoltage, data.inputCurrent, data.cableLoss);
                    } else data.flowRate = 0.0;
                }
                else {
                    data.flowRate = 0.0;
                }
            }
            // Leasing time left in seconds
            data.leasingTimeLeftInSecond = (response[50] & 0xFF) << 24 | (response[49] & 0xFF) << 16 | (response[48] & 0xFF) << 8 | (response[47] & 0xFF);

            return data;
        }

        // Decodes a PS2 status frame into PumpData.
        private PumpData getPS2FlashData(byte[] responseBytes) {
            // Decodes a decrypted PS2 frame of at least 42 bytes. It differs from the DM decoder
            // in layout: speed is an unscaled 16-bit value, motor current comes from the PWM byte,
            // analog inputs sit at bytes 19 to 22, and the pump-on and pump-off rules follow the
            // PS2 appended-pump type.
            int boostInTheBeginning = 0;
            PumpData pumpData = new PumpData();
            int pumpNo = deviceSettings.getPumpNo();
            PumpDatabase currPump = PumpDatabases.getProfile(pumpNo);

            if(pumpNo != 0 && currPump != null) {
                if(currPump.getStates().equalsIgnoreCase("15")) {
                    // A "15" states profile sets this flag, which later forces modelled flow to 0.
                    boostInTheBeginning = 1;
                }
            }

            pumpData.timeStamp0 = responseBytes[0];
            pumpData.timeStamp1 = responseBytes[1];
            pumpData.timeStamp2 = responseBytes[2];
            pumpData.timeStamp3 = responseBytes[3];

            String str_timeStamp0 = SecurityUtils.byte2HexString(responseBytes[0]);
            String str_timeStamp1 = SecurityUtils.byte2HexString(responseBytes[1]);
            String str_timeStamp2 = SecurityUtils.byte2HexString(responseBytes[2]);
            String str_timeStamp3 = SecurityUtils.byte2HexString(responseBytes[3]);

            // Same timestamp layout as the other decoders, spelled out field by field here.
            if(pumpData.timeStamp0 != 0) {
                // Year: 6 most significant bits of timeStamp 0:
                pumpData.year = Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp0).substring(0,6), 2);
                // Month: 2 least significant bits of timeStamp 0 and the 2 most significant bits of timeStamp1:
                pumpData.month = Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp0).substring(6,8)
                        + SecurityUtils.convertHexToBinary(str_timeStamp1).substring(0,2), 2) + 1;
                // Day: bits 2 to 6 of timeStamp1:
                pumpData.day = Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp1).substring(2,7), 2) + 1;
                // Hour: 4 most significant bits of timeStamp 2:
                pumpData.hour = Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp2).substring(0,4), 2);
                // AM/PM bit: when set, 12 hours are added
                if(Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp1).substring(7,8), 2) == 1) {
                    pumpData.hour += 12;
                }
                // Minutes: 4 last bits of timestamp2 and 2 first bits of timestamp3:
                pumpData.minute = Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp2).substring(4,8)
                        + SecurityUtils.convertHexToBinary(str_timeStamp3).substring(0,2), 2);
                // Seconds: 6 last bits of timestamp3:
                pumpData.second = Integer.parseInt(SecurityUtils.convertHexToBinary(str_timeStamp3).substring(2,8), 2);

                pumpData.historicalProgress = 0;
                pumpData.totalDatasets = 0;
            }
            else {    //timestamp <day,month,year> is <0,0,0> : historic data
                pumpData.year = 0;
                pumpData.month = 0;
                pumpData.day = 0;
                pumpData.hour = 0;
                pumpData.minute = 0;
                pumpData.second = 0;
                // All count bytes zero mark the end of the download.
                if(pumpData.timeStamp1 == 0 && pumpData.timeStamp2 == 0 && pumpData.timeStamp3 == 0) {
                    if(dataRequested == true) {   // historic data with no datasets left
                        pumpData.historicalProgress = 1000;
                        pumpData.totalDatasets = totalHistorical;
                    } else {
                        pumpData.historicalProgress = 0;
                        pumpData.totalDatasets = 0;
                    }
                }
                else {      // historic data
                    // Remaining records: the 24-bit count divided by 64 and truncated, plus
                    // records not yet handed to the save thread.
                    int currentDatasets = (int)((SecurityUtils.handleUnsigned(responseBytes[1]) + (SecurityUtils.handleUnsigned(responseBytes[2]) * Math.pow(2, 8)) + (SecurityUtils.handleUnsigned(responseBytes[3])  * Math.pow(2, 16))) / 64 ) + historicalHourData.size();
                    if(dataRequested == true) {
                        totalHistorical = Math.max(currentDatasets, totalHistorical);
                        if(pumpData.historicalProgress < 1000) {
                            elapsedSeconds++;
                        }
                    }
                    // Same clamped progress and rate estimate as the DM decoder.
                    pumpData.historicalProgress = (int)(1000 - Math.max(Math.min(currentDatasets/(totalHistorical+0.), 1), 0.) * 1000.);
                    pumpData.currentDatasets = currentDatasets;
                    pumpData.totalDatasets = totalHistorical;
                    // estimate the remaining time from the average transfer rate
                    if(elapsedSeconds > 0) {
                        if(dataSetsPerSecond == 0) {
                            dataSetsPerSecond = (totalHistorical - currentDatasets) / elapsedSeconds;
                        } else {
                            dataSetsPerSecond = (dataSetsPerSecond + (totalHistorical - currentDatasets) / elapsedSeconds) / 2;
                        }
                        if(dataSetsPerSecond > 0) {
                            pumpData.remainingTime = currentDatasets / dataSetsPerSecond;
                        }
                    } else {
                        pumpData.remainingTime = currentDatasets / 220;
                    }
                }
            }
            String str_byte28 =  SecurityUtils.byte2HexString(responseBytes[28]);


            // Byte 28, low bit first: systemOn, pumpOn, sourceLow, tankFull (also copied to
            // tankFullDelay), overloadCurrent, binary output, water detection; the top bit is not
            // read.
            pumpData.systemOn         =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(7,8), 2);
            pumpData.pumpOn           =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(6,7), 2);
            pumpData.sourceLow        =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(5,6), 2);
            pumpData.tankFull         =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(4,5), 2);
            pumpData.tankFullDelay    =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(4,5), 2);
            pumpData.overloadCurrent  =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(3,4), 2);
            pumpData.binaryOutputActive    =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(2,3), 2);
            pumpData.waterDetection        =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte28).substring(1,2), 2);

            String str_byte29 =  SecurityUtils.byte2HexString(responseBytes[29]);
            pumpData.pumpOffReason1   = SecurityUtils.handleUnsigned(responseBytes[29]); // pump off reason byte: 1
            // Byte 29, low bit first: timer, irradiation limit, speed control, pressure control,
            // amount, constant value stop, credit mode, battery mode; the order differs from the
            // DM frame.
            pumpData.timerControl              = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(7,8),2);
            pumpData.irrlimit                  = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(6,7),2);
            pumpData.pumpscannerSpeedControl   = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(5,6),2);
            pumpData.pressureControl           = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(4,5),2);
            pumpData.amountControl             = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(3,4),2);
            pumpData.constantValueStop         = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(2,3),2);
            pumpData.creditModeControl         = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(1,2),2);
            pumpData.batteryModeControl        = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte29).substring(0,1),2);

            String str_byte30 =  SecurityUtils.byte2HexString(responseBytes[30]);
            pumpData.pumpOffReason2 = SecurityUtils.handleUnsigned(responseBytes[30]);   // pump off reason byte: 2
            pumpData.minSpeedWaitFlag        =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte30).substring(7,8),2);
            pumpData.leasingModeFlag         =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte30).substring(6,7),2);
            pumpData.permCurrentSwitchOff    =  Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte30).substring(5,6),2);

            String str_byte31 =  SecurityUtils.byte2HexString(responseBytes[31]);
            pumpData.errorByte1 = SecurityUtils.handleUnsigned(responseBytes[31]);  // Error byte: 1
            pumpData.overloadTemperature           = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(7,8),2);
            pumpData.analogInput1outRange          = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(6,7),2);
            pumpData.analogInput2outRange          = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(5,6),2);
            pumpData.irradiationOutRange           = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(4,5),2);
            pumpData.BluetoothCommError          = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(3,4),2);
            pumpData.internalCommErrorMppt         = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(2,3),2);
            pumpData.highVoltage                   = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(1,2),2);
            pumpData.shortCircuitMotorCable        = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte31).substring(0,1),2);

            String str_byte32 =  SecurityUtils.byte2HexString(responseBytes[32]);
            pumpData.errorByte2          =  SecurityUtils.handleUnsigned(responseBytes[32]);  // Error byte: 2
            pumpData.commutationLost                = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte32).substring(7,8),2);
            pumpData.mpptLedCommError              = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte32).substring(6,7),2);
            pumpData.analogInput1outRangeHint      = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte32).substring(5,6),2);
            pumpData.analogInput2outRangeHint      = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte32).substring(4,5),2);
            pumpData.barometricSensorError         = Integer.parseInt(SecurityUtils.convertHexToBinary(str_byte32).substring(3,4),2);

            pumpData.errorByte3 = SecurityUtils.handleUnsigned(responseBytes[33]);
            // Credit and atmospheric pressure are 16-bit little-endian; pressure is in tenths, so
            // raw 10132 gives 1013.2.
            pumpData.creditLeft = (double) (SecurityUtils.handleUnsigned(responseBytes[35]) * 256 + SecurityUtils.handleUnsigned(responseBytes[34])); //Credit Left
            pumpData.atmoPressure = (SecurityUtils.handleUnsigned(responseBytes[37]) * 256 + SecurityUtils.handleUnsigned(responseBytes[36])) / 10.; //Atmo-pressure

            // Same interval codes as the DM decoder.
            switch (SecurityUtils.handleUnsigned(responseBytes[7])) {
                case 1: pumpData.timeInterval = 1;
                    break;
                case 2: pumpData.timeInterval = 10;
                    break;
                case 3: pumpData.timeInterval = 60;
                    break;
                case 5: pumpData.timeInterval = 10*60;
                    break;
                case 6: pumpData.timeInterval = 30*60;
                    break;
                case 7: pumpData.timeInterval = 60*60;
                    break;
                default: pumpData.timeInterval = 5*60;
            }

            // Voltage and current are scaled by 0.1 and 0.01.
            pumpData.inputVoltage = (0.1 * (SecurityUtils.handleUnsigned(responseBytes[13]) * 256 + SecurityUtils.handleUnsigned(responseBytes[12])));
            pumpData.inputCurrent = (0.01 * (SecurityUtils.handleUnsigned(responseBytes[15]) * 256 + SecurityUtils.handleUnsigned(responseBytes[14])));
            // Speed is the 16-bit little-endian value without scaling: 0xDC 0x05 gives 1500.
            pumpData.motorSpeed = (double) (SecurityUtils.handleUnsigned(responseBytes[17]) * 256 + SecurityUtils.handleUnsigned(responseBytes[16]));

            //appended RPM control
            if(pumpNo != 0 && currPump != null) {
                // PS2 appended pumps use the same speed thresholds as old PS pumps to set pumpOn.
                if (currPump.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {

                    switch (currPump.getPumpController()) {

                        case "PS150":
                            if (pumpData.motorSpeed >= 200 && pumpData.systemOn == 1) {
                                pumpData.pumpOn = 1;
                            }

                            break;
                        case "PS200":
                            if (pumpData.motorSpeed >= 750 && pumpData.systemOn == 1) {
                                pumpData.pumpOn = 1;
                            }

                            break;
                        default:
                            if (pumpData.motorSpeed >= 900 && pumpData.systemOn == 1) {
                                pumpData.pumpOn = 1;
                            }
                            break;
                    }
                }
            }

            pumpData.pcbTemperature = (double) (SecurityUtils.handleUnsigned(responseBytes[18]) - 40);
            // Irradiation is byte 23 as sent.
            pumpData.actIrradiation = (double) SecurityUtils.handleUnsigned(responseBytes[23]).intValue();

            pumpData.rpmPotiPosition = 0.;

            int pwmbyte =  SecurityUtils.handleUnsigned(responseBytes[24]);
            pumpData.pwm = SecurityUtils.handleUnsigned(responseBytes[24]);
            int flowMantisse = SecurityUtils.handleUnsigned(responseBytes[25]);
            int flowExponent = SecurityUtils.handleUnsigned(responseBytes[26]);

            pumpData.motorCurrent = 0.;
            // Motor current = input current * 255 / PWM byte: 3 A at PWM 170 gives 4.5 A; PWM 0
            // gives 0.
            if(currPump != null) {
                if (pwmbyte == 0)
                    pumpData.motorCurrent = 0.;
                else
                    pumpData.motorCurrent = (pumpData.inputCurrent*255d/(double)pwmbyte);     //motor Current = inverter Current * 255/pwmbyte
            }

            // Revolutions are byte 27 as sent.
            pumpData.revolutions = (double) SecurityUtils.handleUnsigned(responseBytes[27]).intValue();  // Revolutions

            // cable loss (percent of input power)
            pumpData.cableLoss = 0.;
            if(pumpData.inputCurrent * pumpData.inputVoltage == 0) pumpData.cableLoss = 0.;
            else {
                if(currPump != null) {
                    // Same capped loss formula as non-PSK2 pumps in the protocol 1 decoder.
                    pumpData.cableLoss = (Math.min( Math.pow(pumpData.motorCurrent.doubleValue(), 2.0) *
                            deviceSettings.getCableLengthValue() * 2 * 0.01786 / (deviceSettings.getCableSizeValue() / 10.) * 100. /
                            (pumpData.inputCurrent.doubleValue() * pumpData.inputVoltage.doubleValue()), 100.));
                }
            }

            pumpData.flowRate = 0.;
            pumpData.totalDynamicHead = 0.;
            if(currPump != null) {
                if (deviceSettings.isFlowMeterFlag()) {  //Flowcontrol with Flowsensor
                    // Period = mantissa byte 25 × 10^exponent byte 26; flow and bisection then
                    // match the DM decoder.
                    double flowPeriodDouble = flowMantisse * Math.pow(10., flowExponent);
                    if (flowPeriodDouble > 0) {
                        pumpData.flowRate = deviceSettings.getFlowMeterRange() / 10000. * 36000. / flowPeriodDouble;

                        //calc TDH:
                        if (!currPump.getPumpType().equals("HR") && !currPump.getPumpType().equals("AHR") && !currPump.getPumpType().equals("AHRE") &&
                                !currPump.getPumpType().equals("HRE") && !currPump.getPumpType().equals("SHRE") && !currPump.getPumpType().equals("BOOST")) {
                            // TDH from the measured flow rate
                            double Hmax=0;
                            double Hmin=0;

                            if (pumpNo != 0) {
                                Hmin = currPump.getMinLift();
                                Hmax = currPump.getMaxLift();
                            }

                            // Bisection starts at the middle of the lift range; with pump number 0
                            // both bounds are 0.
                            double H=(Hmax+Hmin)*0.5;

                            double qA = flowCalcManually(H, pumpData.inputVoltage,pumpData.inputCurrent,pumpData.cableLoss);
                            double qM = pumpData.flowRate;

                            // bisection on the head until the calculated flow matches the measured flow
                            for (int i = 0; i<20; i++)
                            {
                                if (qA<qM) Hmin=H;
                                else Hmax=H;

                                H=(Hmax+Hmin)*0.5;
                                qA = flowCalcManually(H, pumpData.inputVoltage,pumpData.inputCurrent,pumpData.cableLoss);
                            }

                            pumpData.totalDynamicHead = H;
                        }
                    } else {   //flow rate 0
                        pumpData.flowRate = 0.;
                        pumpData.totalDynamicHead = 0.;
                    }
                }
            }

            // TDH from the pump coefficients or from the settings
            if (currPump != null) {
                // Same linear head relation as the other decoders; without a flow meter other
                // types take the configured TDH.
                if (currPump.getPumpType().equals("HR") || currPump.getPumpType().equals("AHR") || currPump.getPumpType().equals("AHRE") ||
                        currPump.getPumpType().equals("HRE") || currPump.getPumpType().equals("SHRE") || currPump.getPumpType().equals("BOOST")) {
                    double eta = ((double) flowCoefficients[Global.coefficients.B_MI.ordinal()] * (pumpData.inputCurrent * pumpData.inputVoltage * (1 - pumpData.cableLoss / 100.)) + (double) flowCoefficients[Global.coefficients.C_MI.ordinal()]);
                    // A zero divisor gives head 0.
                    if(eta == 0) pumpData.totalDynamicHead = 0.;
                    else pumpData.totalDynamicHead = Math.max((pumpData.motorCurrent -
                            (double) flowCoefficients[Global.coefficients.B_NI.ordinal()] *
                                    (pumpData.inputCurrent * pumpData.inputVoltage * (1 - pumpData.cableLoss / 100.)) -
                            (double) flowCoefficients[Global.coefficients.C_NI.ordinal()]) / eta, 0);
                } else {
                    if (!deviceSettings.isFlowMeterFlag())
                        pumpData.totalDynamicHead = deviceSettings.getTDHValue();
                }
            }

            pumpData.pressure = 0.;
            pumpData.analogInputValue1 = 0.;
            pumpData.analogInputValue2 = 0.;
            pumpData.analogInputSettings1 = 0;
            pumpData.analogInputSettings2 = 0;

            // Input 1 is bytes 19-20 little-endian. Level meters, by setting byte or absolute
            // level flag, and temperature sensors are in tenths, everything else in hundredths. A
            // TDH sensor replaces the head with value * 10, and input 2's TDH sensor wins if both
            // are set.
            double thisAnalogInputValue = SecurityUtils.handleUnsigned(responseBytes[20]) * 256 + SecurityUtils.handleUnsigned(responseBytes[19]);
            pumpData.analogInputSettings1 = SecurityUtils.handleUnsigned(responseBytes[5]);
            if(pumpData.analogInputSettings1 ==(Global.analogInputSettings.WLM.ordinal()) ||deviceSettings.isAbsoluteLevelSensor1Flag()){   //level
                pumpData.analogInputValue1 = thisAnalogInputValue / 10.;
            }else if(pumpData.analogInputSettings1 == Global.analogInputSettings.SENSOR_TDH.ordinal()){
                pumpData.analogInputValue1 = thisAnalogInputValue / 100.;
                pumpData.totalDynamicHead = (pumpData.analogInputValue1 *10.);
            }else if(deviceSettings.isTempSensor1Flag()) {
                pumpData.analogInputValue1 = thisAnalogInputValue / 10.;
            } else {
                pumpData.analogInputValue1 = thisAnalogInputValue / 100.;
            }

            
            thisAnalogInputValue = SecurityUtils.handleUnsigned(responseBytes[22]) * 256 + SecurityUtils.handleUnsigned(responseBytes[21]);
            pumpData.analogInputSettings2 = SecurityUtils.handleUnsigned(responseBytes[6]);
            // Input 2 is bytes 21-22 with the same rules and settings byte 6.
            if(pumpData.analogInputSettings2 == Global.analogInputSettings.WLM.ordinal()|| deviceSettings.isAbsoluteLevelSensor2Flag()){   //level
                pumpData.analogInputValue2 = thisAnalogInputValue / 10.;
            }else if(pumpData.analogInputSettings2 == Global.analogInputSettings.SENSOR_TDH.ordinal()){
                pumpData.analogInputValue2 = thisAnalogInputValue / 100.;
                pumpData.totalDynamicHead = (pumpData.analogInputValue2 *10.);

            }else if(deviceSettings.isTempSensor2Flag()) {
                pumpData.analogInputValue2 = thisAnalogInputValue / 10.;
            }else{
                pumpData.analogInputValue2 = thisAnalogInputValue / 100.;

            }

            pumpData.differentialValue = 0.;
            // Pressure case: each input is a relative or absolute pressure sensor, and a sensor
            // counts as a level meter only when both its WLM and absolute level flags are set. The
            // level case below needs all six flags.
            if( ((deviceSettings.isPressureSensorFlag() || deviceSettings.isAbsolutePressureSensor1Flag()) && (deviceSettings.isPressureSensor2Flag() || deviceSettings.isAbsolutePressureSensor2Flag())) &&     //pressure sensors
                    (!deviceSettings.isPressureWLMFlag() || !deviceSettings.isAbsoluteLevelSensor1Flag()) &&    //sensor 1 not WLM
                    (!deviceSettings.isPressureWLMFlag2() || !deviceSettings.isAbsoluteLevelSensor2Flag())) {      //sensor 2 not WLM

                if (deviceSettings.isPressureInputControl1Flag()) { //pressure control source
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {

                        case INPUT_1_MINUS_2:   //Pressure control source:Sensor 1 minus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 - pumpData.analogInputValue2;
                            break;
                        case INPUT_2_MINUS_1:   //Pressure control source:Sensor 2 minus Sensor 1
                            pumpData.differentialValue = pumpData.analogInputValue2 - pumpData.analogInputValue1;
                            break;
                        case INPUT_1_PLUS_2: //Pressure control source:Sensor 1 plus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 + pumpData.analogInputValue2;
                            break;
                    }
                }

                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() ||
                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {

                        case INPUT_1_MINUS_2:   //constValueSource: Sensor 1 minus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 - pumpData.analogInputValue2;
                            break;
                        case INPUT_2_MINUS_1:   //constValueSource: Sensor 2 minus Sensor 1
                            pumpData.differentialValue = pumpData.analogInputValue2 - pumpData.analogInputValue1;
                            break;
                        case INPUT_1_PLUS_2:   //constValueSource:  Sensor 1 plus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 + pumpData.analogInputValue2;
                            break;
                    }
                }

            } else if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() &&
                    deviceSettings.isAbsoluteLevelSensor1Flag() && deviceSettings.isAbsoluteLevelSensor2Flag() &&
                    deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {   //both sensors WLM

                if (deviceSettings.isPressureInputControl1Flag()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {

                        case INPUT_1_MINUS_2:   //Pressure control source:Sensor 1 minus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() - pumpData.analogInputValue2 - deviceSettings.getDMAnalogInput2Offset();
                            break;
                        case INPUT_2_MINUS_1:   //Pressure control source:Sensor 2 minus Sensor 1
                            pumpData.differentialValue = pumpData.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset() - pumpData.analogInputValue1 - deviceSettings.getDMAnalogInput1Offset();
                            break;
                        case INPUT_1_PLUS_2: //Pressure control source:Sensor 1 plus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() + pumpData.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset();
                            break;
                    }
                }

                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() ||
                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {

                        case INPUT_1_MINUS_2:   //constValueSource: Sensor 1 minus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() - pumpData.analogInputValue2 - deviceSettings.getDMAnalogInput2Offset();
                            break;
                        case INPUT_2_MINUS_1:   //constValueSource: Sensor 2 minus Sensor 1
                            pumpData.differentialValue = pumpData.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset() - pumpData.analogInputValue1 - deviceSettings.getDMAnalogInput1Offset();
                            break;
                        case INPUT_1_PLUS_2:   //constValueSource:  Sensor 1 plus Sensor 2
                            pumpData.differentialValue = pumpData.analogInputValue1 + deviceSettings.getDMAnalogInput1Offset() + pumpData.analogInputValue2 + deviceSettings.getDMAnalogInput2Offset();
                            break;
                    }
                }
            }


            // Modelled flow only without a flow meter, only for profiles without "15" states and
            // only while the motor turns.
            if (!deviceSettings.isFlowMeterFlag()) {
                if(boostInTheBeginning == 0) {
                    if (pumpData.motorSpeed > 0) {
                        pumpData.flowRate = flowCalcManually(pumpData.totalDynamicHead,
                                pumpData.inputVoltage, pumpData.inputCurrent, pumpData.cableLoss);
                    } else {
                        pumpData.flowRate = 0.;
                    }
                }
                else {
                        pumpData.flowRate = 0.;
                }
            }


            if (currPump != null) {
                if(currPump.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {
                    // A PS2 pump reported off has its running values zeroed; flow is kept only
                    // when stop false flow prevention is set.
                    if(pumpData.pumpOn == 0) {
                        pumpData.inputCurrent = 0.; //input current
                        if(!deviceSettings.isStopFalseFlowPreventionFlag()){
                            pumpData.flowRate = 0.;
                        }
                        pumpData.motorSpeed = 0.;
                        pumpData.motorCurrent = 0.;
                        pumpData.cableLoss = 0.;
                    }
                }
            }


            // Leasing time is 32-bit little-endian in bytes 38 to 41; each byte is masked with
            // 0xFF before shifting so sign bits do not spread.
            long timestamp = (responseBytes[41] & 0xff) << 24 | ((responseBytes[40] & 0xff) << 16) |
                    ((responseBytes[39] & 0xff) << 8) | (responseBytes[38] & 0xff);

            // The cast keeps the 32 bits as a signed int.
            pumpData.leasingTimeLeftInSecond = (int)timestamp; //leasing time left in second


            return pumpData;
        }

        /**
         * Sends the request for installation settings once the ping feedback arrives: short
         * message 26 for device class 3 and 69 for class 4, nothing for other classes. This is
         * also where protocolOutputStreamV2 is first set, which later sends depend on.
         */
        private void requestSettings() {

            Log.i(TAG, "requestSettings: ");
            // REQUEST SETTINGS FOR DEVICE
            try {
                // The output singleton is fetched on every call and kept in the service field for
                // later sends.
                protocolOutputStreamV2 = ProtocolOutputStreamV2.getInstance();
                switch (deviceSettings.getDeviceClass()) {
                    case 3:
                        protocolOutputStreamV2.sendShortMessageBluetooth(26);
                        break;
                    case 4:
                        protocolOutputStreamV2.sendShortMessageBluetooth(69);
                        break;
                    default:
                        break;
                }
                Log.i(TAG, "Request for settings message is sent");
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

            // A ProtocolInputStreamV2 is built with the shared extras but not kept; any effect
            // lies in its constructor, and the parsers later use getInstance.
            new ProtocolInputStreamV2(extras);
        }

        /**
         * Models flow for head vi, voltage astd, current b and cable loss eps in percent, using
         * the coefficients from getParams. Net power P = b * astd * (1 - eps / 100); result =
         * max((q1 * P² + q2 * P + C_MQ * vi + C_NQ - D_NQ * D_MQ^vi * e^(-corr * P)) * CORR, 0).
         * HR-style pumps use terms exponential in vi and an optional parabola CORR; others use
         * terms linear in vi.
         */
        private double flowCalcManually (double vi, double astd, double b, double eps){

            double flowMatrix;
            double flowMatrix2;
            double CORR = 1;
            double ETA_L = 1;

            // HR, AHR, AHRE, HRE, SHRE and BOOST pumps use exponential fits with an optional parabolic correction
            PumpDatabase ips = PumpDatabases.getProfile(deviceSettings.getPumpNo());
            if (ips != null) {
                if ((ips.getPumpType().equals("HR") ||
                        ips.getPumpType().equals("AHR") ||
                        ips.getPumpType().equals("AHRE") ||
                        ips.getPumpType().equals("HRE") ||
                        ips.getPumpType().equals("SHRE") ||
                        ips.getPumpType().equals("BOOST"))) {
                    // q1 = -A_NQ * A_MQ^vi and q2 = B_NQ * B_MQ^vi, so both change geometrically
                    // with head.
                    flowMatrix = -flowCoefficients[Global.coefficients.A_NQ.ordinal()] * Math.pow(flowCoefficients[Global.coefficients.A_MQ.ordinal()], vi);
                    flowMatrix2 = flowCoefficients[Global.coefficients.B_NQ.ordinal()] * Math.pow(flowCoefficients[Global.coefficients.B_MQ.ordinal()], vi);


                    if (flowCoefficients[Global.coefficients.CORR_FACTOR.ordinal()] != 0) {
                        // CORR = A vi² + B vi + C + 1 from the parabola built in getParams. With A
                        // 0.01, B -0.6 and C 7 it is 3 at vi = 10 and -1 at vi = 30, where a
                        // positive bracket then gives 0 through the outer max.
                        CORR = flowCoefficients[Global.coefficients.PARABOL_A.ordinal()] * Math.pow(vi, 2) + 1
                                + flowCoefficients[Global.coefficients.PARABOL_B.ordinal()] * vi
                                + flowCoefficients[Global.coefficients.PARABOL_C.ordinal()];
                    }

                } else {
                    // q1 = A_MQ * vi + A_NQ and q2 = B_MQ * vi + B_NQ.
                    flowMatrix = (flowCoefficients[Global.coefficients.A_MQ.ordinal()] * vi) + flowCoefficients[Global.coefficients.A_NQ.ordinal()];
                    flowMatrix2 = (flowCoefficients[Global.coefficients.B_MQ.ordinal()] * vi) + flowCoefficients[Global.coefficients.B_NQ.ordinal()];
                }
            } else {
                // Without a profile only the constant terms remain; if getParams never filled the
                // coefficients the method returns 0 before unboxing them.
                flowMatrix = 0;
                flowMatrix2 = 0;
                // Coefficients are unset until getParams has found a profile, so there is no flow.
                if (flowCoefficients[Global.coefficients.C_MQ.ordinal()] == null) {
                    return 0;
                }
            }
            // Example: 250 V, 4 A and 5 % loss give P = 1000 * 0.95 = 950.
            ETA_L = b * astd * (1- (eps/100));
            return Math.max(((flowMatrix * Math.pow(ETA_L,2)) + (flowMatrix2 * ETA_L) +  (flowCoefficients[Global.coefficients.C_MQ.ordinal()] * vi + flowCoefficients[Global.coefficients.C_NQ.ordinal()]) - (flowCoefficients[Global.coefficients.D_NQ.ordinal()] * Math.pow(flowCoefficients[Global.coefficients.D_MQ.ordinal()],vi) * Math.exp(-flowCoefficients[Global.coefficients.CORR_FACTOR.ordinal()]*ETA_L))) * CORR, 0);
        }


        /**
         * Handles decrypted DM installation settings: the input singleton stores them, getParams
         * reloads the profile, then the DM software version decides between a password dialog, a
         * password state or the SETTINGS message. Only the last path may start the history
         * download.
         */
        private void getDMInstallationSettings(byte[] byteData) {
            //When the device is a DM
            protocolInputStreamV2 = ProtocolInputStreamV2.getInstance();
            protocolInputStreamV2.setDMInstallationSettings(byteData);

            // This local bundle from the protocol input object hides the shared extras field, so
            // SETTINGS carries that bundle and "synchronizeTime" is read from it.
            Bundle extras = protocolInputStreamV2.getExtras();
            getParams();

            // Version strings are compared as decimal numbers; from 4.3 up the dialog path is
            // always taken.
            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.3) {       //version check : handling if Password is available / available and not activated

                // The raw decrypted payload is the message object here, not a bundle.
                mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_DIALOG.ordinal(), -1, byteData).sendToTarget();

            } else if (checkPasswordDialog()) {
                // Above 4.16 and below 4.3 a user who needs a password gets the not-ready state
                // with the "time_corrupt" flag; older versions get the deactivated state.
                if( Double.parseDouble(deviceSettings.getDMSoftwareVersion())  > 4.16){
                    mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_NOT_READY.ordinal(), -1, extras.getBoolean("time_corrupt")).sendToTarget();
                }else{
                    mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_DEACTIVE.ordinal(), -1, null).sendToTarget();
                }
            } else {
                // SETTINGS carries the protocol object's bundle.
                mHandler.obtainMessage(Global.messageCode.SETTINGS.ordinal(), -1, -1, extras).sendToTarget();


                // Process Data for saving if pump is known
                if (deviceSettings.getPumpNo() != 0 && (!extras.getBoolean("synchronizeTime")) && !dataRequested) {
                    // The save thread must exist before the request goes out, because the first
                    // batch can arrive right after it.
                    saveThread = new HandlerThread("mySaveThread");
                    saveThread.start();

                    mLooper = saveThread.getLooper();
                    mySaveHandler = new SaveHandler(mLooper);

                    // build a timestamp for everything at the moment of the request
                    buildTimestamp();
                    try {
                        // Message 23 asks a DM for its stored data; dataRequested is set even if
                        // the send threw, so no second attempt follows.
                        protocolOutputStreamV2.sendShortMessageBluetooth(23);

                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                    dataRequested = true;
                }
            }
        }

        /**
         * Same flow as the DM handler with a 1.41 version threshold, a single password state and
         * request message 73.
         */
        private void getPS2InstallationSettings(byte[] byteData) {
            //When the device is an PS2
            protocolInputStreamV2 = ProtocolInputStreamV2.getInstance();
            protocolInputStreamV2.setPS2InstallationSettings(byteData);

            Bundle extras = protocolInputStreamV2.getExtras();
            getParams();

            // At or above 1.41 the dialog path is taken with the raw payload.
            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.41) {
                mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_DIALOG.ordinal(), -1, byteData).sendToTarget();

            } else if (checkPasswordDialog()) {
                // Below 1.41 a user who needs a password gets the not-ready state with the
                // "time_corrupt" flag.
                mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_NOT_READY.ordinal(), -1, extras.getBoolean("time_corrupt")).sendToTarget();
            } else {

                mHandler.obtainMessage(Global.messageCode.SETTINGS.ordinal(), -1, -1, extras).sendToTarget();

                // Process Data for saving if pump is known
                if (deviceSettings.getPumpNo() != 0 && !extras.getBoolean("synchronizeTime") && !dataRequested) {
                    saveThread = new HandlerThread("mySaveThread");
                    saveThread.start();

                    mLooper = saveThread.getLooper();
                    mySaveHandler = new SaveHandler(mLooper);

                    // build a timestamp for everything at the moment of the request
                    buildTimestamp();
                    try {
                        protocolOutputStreamV2.sendShortMessageBluetooth(73);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception: " + e.getMessage(), e);
                    }
                    dataRequested = true;
                }
            }
        }

        /**
         * Running-time values: two little-endian floats at bytes 5-8 and 9-12, then byte 13 as a
         * signed value in tenths, so 0xFB gives -0.5.
         */
        private void getRunningTimeData(byte[] bData){

            byte[] error = {bData[5], bData[6], bData[7], bData[8]};
            // Little-endian float: bytes 00 00 80 3F give 1.0.
            extras.putFloat("actualPidError", ByteBuffer.wrap(error).order(ByteOrder.LITTLE_ENDIAN).getFloat());
            byte[] errorSum = {bData[9], bData[10], bData[11], bData[12]};
            extras.putFloat("actualPidErrorSum", ByteBuffer.wrap(errorSum).order(ByteOrder.LITTLE_ENDIAN).getFloat());
            extras.putDouble("actualPidOutput", bData[13] / 10d);
            // The values are added to the shared bundle, so the message also carries all earlier
            // keys.
            mHandler.obtainMessage(Global.messageCode.RUNNING_TIME_MESSAGE.ordinal(), -1, -1, extras).sendToTarget();
        }
        private void getFeedback(byte[] byteData) {
            //Pkg Feedback
            if (byteData[0] == 6 && (byteData[2] == 2 || byteData[2] == 71)) {
                // Feedback with byte 0 = 6 and byte 2 = 2 or 71 answers the ping: bytes 5 to 8
                // become the key id and the settings request follows.
                Log.i(TAG, "Ping device successfully");
                byte[] key = {byteData[5], byteData[6], byteData[7], byteData[8]};
                deviceSettings.setKeyId(key);
                // requestSettings also sets protocolOutputStreamV2, so every later version 2 send
                // depends on this feedback having arrived.
                requestSettings();                                                          // Request system setting now

            } else if (byteData[0] == 6 && byteData[2] == 5) {
                Log.i(TAG, "Received program DM V2 feedback");
                // Byte 2 = 5 for a DM or 9 for a PS2 posts PUMP_STOP_READY; other feedback is
                // ignored.
                mHandler.obtainMessage(Global.messageCode.PUMP_STOP_READY.ordinal(), -1, -1, extras).sendToTarget();

            } else if (byteData[0] == 6 && byteData[2] == 9) {
                Log.i(TAG, "Received program PS2 feedback");
                mHandler.obtainMessage(Global.messageCode.PUMP_STOP_READY.ordinal(), -1, -1, extras).sendToTarget();
            }
        }

        /**
         * Handles the decrypted password information: byte 1 says whether a password is active and
         * bytes 2 to 32 hold it. Depending on checkPasswordDialog the link is accepted, refused or
         * left waiting, and an accepted link posts SETTINGS and may start the history download.
         */
        private void getPWInformation(byte[] byteData) {

            boolean pressCancel = false;                                                  // true when the connection may go on to the settings

            // byte 1 tells whether the password is activated on the device
            if (byteData[1] == 0x00) {
                deviceSettings.setPasswordActiveFlag(false);
                // No password on the device: if the user would need one anyway, the deactivated
                // state is posted and nothing proceeds; otherwise the link is accepted.
                if (checkPasswordDialog()) {
                    mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_DEACTIVE.ordinal(), -1, null).sendToTarget();
                } else {
                    pressCancel = true;
                }

            } else {
                // Password active: the outcome depends on whether this user must enter it.
                deviceSettings.setPasswordActiveFlag(true);

                if(checkPasswordDialog()){
                    //password compare
                    String cancelledPasswordText = sharedPreferencesHelper.getString("settings_pump_pw", "");
                    // The stored password is cut to its first 31 characters, each cast to one
                    // byte, and padded with zeros: "abc" gives 'a', 'b', 'c' and 28 zero bytes.
                    // Characters above 255 lose their high bits in the cast.
                    byte[] password = new byte[31];
                    //fill byte array password with information
                    for (int i = 0; i < 31; i++) {
                        if(i<cancelledPasswordText.length()){
                            password[i] = (byte)cancelledPasswordText.charAt(i);
                        }else {
                            password[i] = 0x00;
                        }
                    }

                    //compare password with information from pump
                    boolean requestDataCorrect = true;
                    // All 31 bytes must match payload bytes 2 to 32; the first difference refuses
                    // the link.
                    for (int i = 0; i < 31; i++) {
                        //compare every single element
                        if (!(password[i] == byteData[2 + i])) {         //compare password input with password from pump
                            requestDataCorrect = false;
                            break;
                        }
                    }
                    //if all elements equal true is correct password
                    if (requestDataCorrect) {
                        mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_CORRECT.ordinal(), -1, null).sendToTarget();
                        pressCancel = true;
                    } else {
                        mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.REFUSED.ordinal(), -1, null).sendToTarget();
                    }

                } else {
                    // Users who pass checkPasswordDialog are accepted without comparing.
                    mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.PASSWORD_CORRECT.ordinal(), -1, null).sendToTarget();
                    pressCancel = true;
                }

            }

            // Accepted links post SETTINGS with the shared bundle and start the download once, if
            // the pump is known and no time sync is pending.
            if (pressCancel) {
                // sucessful connection : show information build up the settings menu
                mHandler.obtainMessage(Global.messageCode.SETTINGS.ordinal(), -1, -1, extras).sendToTarget();

                // check if pump is known (Pump No !=0 )
                if (deviceSettings.getPumpNo() != 0 && !extras.getBoolean("synchronizeTime") && !dataRequested) {
                    // Save Data if pump is known
                    saveThread = new HandlerThread("mySaveThread");
                    // Same save-thread setup as the settings handlers; the request depends on the
                    // device class, 23 for class 3 and 73 for class 4.
                    saveThread.start();
                    mLooper = saveThread.getLooper();
                    mySaveHandler = new SaveHandler(mLooper);                  // Instanz Handler  (mit Looper Parameter)

                    // build a timestamp for everything at the moment of the request
                    buildTimestamp();


                    //// SEND NECESSARY INFORMATION to DEVICE////
                    if (deviceSettings.getDeviceClass() == 3) {                              // request variables for DM
                        try {
                            protocolOutputStreamV2.sendShortMessageBluetooth(23);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception: " + e.getMessage(), e);
                        }
                    } else if (deviceSettings.getDeviceClass() == 4) {                      // request variable for PS2
                        try {
                            protocolOutputStreamV2.sendShortMessageBluetooth(73);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception: " + e.getMessage(), e);
                        }
                    }
                    dataRequested = true;

                }
            }
        }

        /**
         * Decodes live values of a communication device in two layouts: versions 0/1 use the
         * 20-byte 0x97 frame from read, version 2 the decrypted 0x32 payload with values from byte
         * 5 and a computed battery percent. Voltages are in tenths and currents in hundredths.
         */
        private void getCommActual(byte[] byteData) {

            int batteryPercent;

            if(deviceSettings.getProtocolVersion()==0 || deviceSettings.getProtocolVersion() == 1) {
                // Older layout, bytes 0 to 19 except 8 and 9; the battery status byte is passed
                // through unchanged.
                extras.putDouble("commActualOpenCircuitVoltage", SecurityUtils.handleUnsigned(byteData[0]).intValue() / 10d);
                extras.putDouble("commActualInputVoltage", SecurityUtils.handleUnsigned(byteData[1]).intValue() / 10d);
                extras.putDouble("commActualShortCircuitCurrent", SecurityUtils.handleUnsigned(byteData[2]).intValue() / 100d);
                extras.putInt("commActualBatteryStatus", SecurityUtils.handleUnsigned(byteData[3]));
                // Temperatures are sent with an offset of 40: raw 65 is 25.
                extras.putInt("commActualDeviceTemperature", SecurityUtils.handleUnsigned(byteData[4]).intValue() - 40);
                extras.putDouble("commActualDischargeVoltage", SecurityUtils.handleUnsigned(byteData[5]).intValue() / 10d);
                extras.putDouble("commActualChargeVoltage", SecurityUtils.handleUnsigned(byteData[6]).intValue() / 10d);
                // Irradiation is sent in tens: raw 85 is 850.
                extras.putInt("commActualIrradiation", SecurityUtils.handleUnsigned(byteData[7]).intValue() * 10);
                extras.putDouble("commActualSampleCounter1", SecurityUtils.handleUnsigned(byteData[10]).intValue());
                extras.putDouble("commActualSampleCounter2", SecurityUtils.handleUnsigned(byteData[11]).intValue());

                // The eight per-slot signal values exist only in the older layout.
                extras.putInt("commAcutualRSSIBT1", SecurityUtils.handleUnsigned(byteData[12]));
                extras.putInt("commAcutualRSSIBT2", SecurityUtils.handleUnsigned(byteData[13]));
                extras.putInt("commAcutualRSSIBT3", SecurityUtils.handleUnsigned(byteData[14]));
                extras.putInt("commAcutualRSSIBT4", SecurityUtils.handleUnsigned(byteData[15]));
                extras.putInt("commAcutualRSSIBT5", SecurityUtils.handleUnsigned(byteData[16]));
                extras.putInt("commAcutualRSSIBT6", SecurityUtils.handleUnsigned(byteData[17]));
                extras.putInt("commAcutualRSSIBT7", SecurityUtils.handleUnsigned(byteData[18]));
                extras.putInt("commAcutualRSSIBT8", SecurityUtils.handleUnsigned(byteData[19]));
            } else {
                extras.putDouble("commActualOpenCircuitVoltage", SecurityUtils.handleUnsigned(byteData[5]).intValue() / 10d);
                extras.putDouble("commActualInputVoltage", SecurityUtils.handleUnsigned(byteData[6]).intValue() / 10d);
                extras.putDouble("commActualShortCircuitCurrent", SecurityUtils.handleUnsigned(byteData[9]).intValue() / 100d);
                extras.putInt("commActualDeviceTemperature", SecurityUtils.handleUnsigned(byteData[11]).intValue() - 40);

                // Calculate battery charge status
                if (SecurityUtils.handleUnsigned(byteData[7]).intValue() < 118) {
                    batteryPercent = 0;
                } else {
                    batteryPercent = (SecurityUtils.handleUnsigned(byteData[7]).intValue() - 118) * 10;
                    if (batteryPercent >= 100) {
                        batteryPercent = 100;
                    }
                }
                extras.putInt("commActualBatteryStatus", batteryPercent);
                extras.putDouble("commActualDischargeVoltage", SecurityUtils.handleUnsigned(byteData[7]).intValue() / 10d);
                extras.putDouble("commActualChargeVoltage", SecurityUtils.handleUnsigned(byteData[8]).intValue() / 10d);
                extras.putInt("commActualIrradiation", SecurityUtils.handleUnsigned(byteData[10]).intValue() * 10);
                extras.putDouble("commActualSampleCounter1", SecurityUtils.handleUnsigned(byteData[13]).intValue());
                extras.putDouble("commActualSampleCounter2", SecurityUtils.handleUnsigned(byteData[12]).intValue());
            }


            mHandler.obtainMessage(Global.messageCode.COMM_ACTUAL.ordinal(), -1, -1, extras).sendToTarget();
        }

		private void getCommStatus(byte[] bs) {

			// Protocol versions 0 and 1 use the older status layout
			if (deviceSettings.getProtocolVersion() != 0 && deviceSettings.getProtocolVersion() != 1) {

				extras.putInt("commStatusHardwareVersion", (int) SecurityUtils.handleUnsigned(bs[5]));
				extras.putString("commStatusFirmwareVersion", SecurityUtils.handleUnsigned(bs[6]) + "." + SecurityUtils.handleUnsigned(bs[7]));

				extras.putInt("commStatusNetworkSignal", (int) SecurityUtils.handleUnsigned(bs[14]));
				extras.putInt("commStatusMobileCountryCode", SecurityUtils.handleUnsigned(bs[15]) * 100 + SecurityUtils.handleUnsigned(bs[16]));
				extras.putInt("commStatusMobileNetworkCode", SecurityUtils.handleUnsigned(bs[17]) * 100 + SecurityUtils.handleUnsigned(bs[18]));
				extras.putInt("commStatusLocalAreaCode", SecurityUtils.handleUnsigned(bs[19]) * 4096 + SecurityUtils.handleUnsigned(bs[20]) * 256 + SecurityUtils.handleUnsigned(bs[21]) * 16
						+ SecurityUtils.handleUnsigned(bs[22]));
				
				int size = SecurityUtils.handleUnsigned(bs[24]);
				if (size > 8)
					size = 8;
				extras.putInt("commStatusPairedDevices", size);
				
				if (size > 0) {
					extras.putString("commPump1", SecurityUtils.handleUnsignedSerial(bs[26]) + SecurityUtils.handleUnsignedSerial(bs[27]) + SecurityUtils.handleUnsignedSerial(bs[28]) + SecurityUtils.handleUnsignedSerial(bs[29]));
					if (size > 1) {
						extras.putString("commPump2", SecurityUtils.handleUnsignedSerial(bs[32]) + SecurityUtils.handleUnsignedSerial(bs[33]) + SecurityUtils.handleUnsignedSerial(bs[34]) + SecurityUtils.handleUnsignedSerial(bs[35]));
						if (size > 2) {
							extras.putString("commPump3", SecurityUtils.handleUnsignedSerial(bs[38]) + SecurityUtils.handleUnsignedSerial(bs[39]) + SecurityUtils.handleUnsignedSerial(bs[40]) + SecurityUtils.handleUnsignedSerial(bs[41]));
							if (size > 3) {
								extras.putString("commPump4", SecurityUtils.handleUnsignedSerial(bs[44]) + SecurityUtils.handleUnsignedSerial(bs[45]) + SecurityUtils.handleUnsignedSerial(bs[46]) + SecurityUtils.handleUnsignedSerial(bs[47]));
								if (size > 4) {
									extras.putString("commPump5", SecurityUtils.handleUnsignedSerial(bs[50]) + SecurityUtils.handleUnsignedSerial(bs[51]) + SecurityUtils.handleUnsignedSerial(bs[52]) + SecurityUtils.handleUnsignedSerial(bs[53]));
									if (size > 5) {
										extras.putString("commPump6", SecurityUtils.handleUnsignedSerial(bs[56]) + SecurityUtils.handleUnsignedSerial(bs[57]) + SecurityUtils.handleUnsignedSerial(bs[58]) + SecurityUtils.handleUnsignedSerial(bs[59]));
										if (size > 6) {
											extras.putString("commPump7", SecurityUtils.handleUnsignedSerial(bs[62]) + SecurityUtils.handleUnsignedSerial(bs[63]) + SecurityUtils.handleUnsignedSerial(bs[64]) + SecurityUtils.handleUnsignedSerial(bs[65]));
											if (size > 7)
												extras.putString("commPump8", SecurityUtils.handleUnsignedSerial(bs[68]) + SecurityUtils.handleUnsignedSerial(bs[69]) + SecurityUtils.handleUnsignedSerial(bs[70]) + SecurityUtils.handleUnsignedSerial(bs[71]));
										}
									}
								}
							}
						}
					}
				}

				int result = SecurityUtils.handleUnsigned(bs[23]);
				
				if (result == 1) {
					extras.putInt("commOnsiteNetworkConnection", 1);
					extras.putInt("commOnsiteServerConnection", 0);
					extras.putInt("commStatusCellID", SecurityUtils.handleUnsigned(bs[10]) * 4096 + SecurityUtils.handleUnsigned(bs[11]) * 256 + SecurityUtils.handleUnsigned(bs[12]) * 16 + SecurityUtils.handleUnsigned(bs[13]));
				} else if (result == 2) {
					extras.putInt("commOnsiteNetworkConnection", 1);
					extras.putInt("commOnsiteServerConnection", 1);
					extras.putInt("commStatusCellID", SecurityUtils.handleUnsigned(bs[10]) * 4096 + SecurityUtils.handleUnsigned(bs[11]) * 256 + SecurityUtils.handleUnsigned(bs[12]) * 16 + SecurityUtils.handleUnsigned(bs[13]));
				} else if (result == 3) {
					extras.putInt("commOnsiteNetworkConnection", 1);
					extras.putInt("commOnsiteServerConnection", 0);
					extras.putInt("commStatusCellID", SecurityUtils.handleUnsigned(bs[10]) * 256 * 256 * 256 + SecurityUtils.handleUnsigned(bs[11]) * 256 * 256 + SecurityUtils.handleUnsigned(bs[12]) * 256 + SecurityUtils.handleUnsigned(bs[13]));
				} else if (result == 4) {
					extras.putInt("commOnsiteNetworkConnection", 1);
					extras.putInt("commOnsiteServerConnection", 1);
					extras.putInt("commStatusCellID", SecurityUtils.handleUnsigned(bs[10]) * 256 * 256 * 256 + SecurityUtils.handleUnsigned(bs[11]) * 256 * 256 + SecurityUtils.handleUnsigned(bs[12]) * 256 + SecurityUtils.handleUnsigned(bs[13]));
				} else {
					extras.putInt("commOnsiteNetworkConnection", 0);
					extras.putInt("commOnsiteServerConnection", 0);
					extras.putInt("commStatusCellID", SecurityUtils.handleUnsigned(bs[10]) * 4096 + SecurityUtils.handleUnsigned(bs[11]) * 256 + SecurityUtils.handleUnsigned(bs[12]) * 16 + SecurityUtils.handleUnsigned(bs[13]));
				}
				
				int simstatus = SecurityUtils.handleUnsigned(bs[8]);
				if (simstatus == 0) {
					extras.putInt("commOnsiteSIMInserted", 0);
				} else {
					extras.putInt("commOnsiteSIMInserted", 1);
					if (simstatus == 1) {
						extras.putInt("commOnsiteCorrectSIM", 0);
					} else {
						extras.putInt("commOnsiteCorrectSIM", 1);
					}
				}
				getServerAddress(bs);

			} else {
			
				extras.putString("commStatusFirmwareVersion", SecurityUtils.handleUnsigned(bs[0]) + "." + SecurityUtils.handleUnsigned(bs[1]));
				extras.putInt("commStatusHardwareVersion", (int) SecurityUtils.handleUnsigned(bs[2]));
 
				extras.putInt("commStatusNetworkSignal", (int) SecurityUtils.handleUnsigned(bs[3]));
				extras.putInt("commStatusMobileCountryCode", SecurityUtils.handleUnsigned(bs[4]) * 100 + SecurityUtils.handleUnsigned(bs[5]));
				extras.putInt("commStatusMobileNetworkCode", SecurityUtils.handleUnsigned(bs[17]) * 100 + SecurityUtils.handleUnsigned(bs[6]));
				extras.putInt("commStatusLocalAreaCode", SecurityUtils.handleUnsigned(bs[7]) * 4096 + SecurityUtils.handleUnsigned(bs[8]) * 256 + SecurityUtils.handleUnsigned(bs[9]) * 16 + SecurityUtils.handleUnsigned(bs[10]));
				extras.putInt("commStatusCellID", SecurityUtils.handleUnsigned(bs[11]) * 4096 + SecurityUtils.handleUnsigned(bs[12]) * 256 + SecurityUtils.handleUnsigned(bs[13]) * 16 + SecurityUtils.handleUnsigned(bs[14]));
				int piezos = SecurityUtils.handleUnsigned(bs[15]);
				if (piezos > 8)
					piezos = 8;
				extras.putInt("commStatusPairedDevices", piezos);
				extras.putInt("commStatusNetworkMode", SecurityUtils.handleUnsigned(bs[18]));
				extras.putInt("commSettingsSampleRate", SecurityUtils.handleUnsigned(bs[20]));
				extras.putInt("commSettingsSolarMode", SecurityUtils.handleUnsigned(bs[21]));
				extras.putInt("commSettigsLiveModeSeconds", SecurityUtils.handleUnsigned(bs[22]));
				extras.putString("commPump1", SecurityUtils.handleUnsignedSerial(bs[30]) + SecurityUtils.handleUnsignedSerial(bs[31]) + SecurityUtils.handleUnsignedSerial(bs[32]) + SecurityUtils.handleUnsignedSerial(bs[33]));
				extras.putString("commPump2", SecurityUtils.handleUnsignedSerial(bs[34]) + SecurityUtils.handleUnsignedSerial(bs[35]) + SecurityUtils.handleUnsignedSerial(bs[36]) + SecurityUtils.handleUnsignedSerial(bs[37]));
				extras.putString("commPump3", SecurityUtils.handleUnsignedSerial(bs[38]) + SecurityUtils.handleUnsignedSerial(bs[39]) + SecurityUtils.handleUnsignedSerial(bs[40]) + SecurityUtils.handleUnsignedSerial(bs[41]));
				extras.putString("commPump4", SecurityUtils.handleUnsignedSerial(bs[42]) + SecurityUtils.handleUnsignedSerial(bs[43]) + SecurityUtils.handleUnsignedSerial(bs[44]) + SecurityUtils.handleUnsignedSerial(bs[45]));
				extras.putString("commPump5", SecurityUtils.handleUnsignedSerial(bs[46]) + SecurityUtils.handleUnsignedSerial(bs[47]) + SecurityUtils.handleUnsignedSerial(bs[48]) + SecurityUtils.handleUnsignedSerial(bs[49]));
				extras.putString("commPump6", SecurityUtils.handleUnsignedSerial(bs[50]) + SecurityUtils.handleUnsignedSerial(bs[51]) + SecurityUtils.handleUnsignedSerial(bs[52]) + SecurityUtils.handleUnsignedSerial(bs[53]));
				extras.putString("commPump7", SecurityUtils.handleUnsignedSerial(bs[54]) + SecurityUtils.handleUnsignedSerial(bs[55]) + SecurityUtils.handleUnsignedSerial(bs[56]) + SecurityUtils.handleUnsignedSerial(bs[57]));
				extras.putString("commPump8", SecurityUtils.handleUnsignedSerial(bs[58]) + SecurityUtils.handleUnsignedSerial(bs[59]) + SecurityUtils.handleUnsignedSerial(bs[60]) + SecurityUtils.handleUnsignedSerial(bs[61]));
			
			}

			// Post extras to mHandler
			Message msg = mHandler.obtainMessage(Global.messageCode.COMM_STATUS.ordinal(), -1, -1, extras);
			msg.sendToTarget();

		}

		private void getCommSettings(byte[] bs) {

			// Protocol versions 0 and 1 use the older settings layout
			if (deviceSettings.getProtocolVersion() != 0 && deviceSettings.getProtocolVersion() != 1) {

				StringBuilder param = new StringBuilder();
				for (int i = 5; i < 35; i++) {
					if (bs[i] != 0)
						param.append((char) bs[i]);
				}
				if (!param.toString().equals(""))
					extras.putString("V2CommName", param.toString());

				extras.putInt("V2CommSampleRate", (int) SecurityUtils.handleUnsigned(bs[35]));
				extras.putInt("V2CommMcc", SecurityUtils.handleUnsigned(bs[36]) * 256 + SecurityUtils.handleUnsigned(bs[37]));
				extras.putInt("V2CommMnc", SecurityUtils.handleUnsigned(bs[38]) * 256 + SecurityUtils.handleUnsigned(bs[39]));
				extras.putBoolean("V2CommRetrySettings", (SecurityUtils.handleUnsigned(bs[40]) & 0x01) != 0);
				extras.putBoolean("V2CommAPNOption", (SecurityUtils.handleUnsigned(bs[40]) & 0x02) != 0);
				extras.putInt("V2CommRetryValue", SecurityUtils.handleUnsigned(bs[42]) * 256 + SecurityUtils.handleUnsigned(bs[41]));
				extras.putInt("V2CommSessionLimit", SecurityUtils.handleUnsigned(bs[44]) * 256 + SecurityUtils.handleUnsigned(bs[43]));

			} else {

				extras.putInt("commSettingsSampleRate", (int) SecurityUtils.handleUnsigned(bs[0]));
				extras.putInt("commSettingsSolarMode", SecurityUtils.handleUnsigned(bs[1]));
				extras.putInt("commSettigsLiveModeSeconds", SecurityUtils.handleUnsigned(bs[2]));
				extras.putInt("commGsmTrouble", SecurityUtils.handleUnsigned(bs[10]));
			
			}

			// Post extras to mHandler
			Message msg = mHandler.obtainMessage(Global.messageCode.COMM_SETTINGS.ordinal(), -1, -1, extras);
			msg.sendToTarget();

		}

		private void getCommAPNSettings(byte[] bs) {

			StringBuilder param = new StringBuilder();
			for (int i = 5; i < 104; i++) {
				if (bs[i] != 0)
					param.append((char) bs[i]);
			}

			extras.putString("V2CommAPNValue", param.toString());

			// Post extras to mHandler
			Message msg = mHandler.obtainMessage(Global.messageCode.COMM_APN_SETTINGS.ordinal(), -1, -1, extras);
			msg.sendToTarget();
		}

		private void getAcknowledgment(byte[] bs) {


			if (bs[9] == 6 && bs[11] == 57) {
				// ACK received: post extras to mHandler
				Message msg = mHandler.obtainMessage(Global.messageCode.COMM_ACK.ordinal(), -1, -1, extras);
				msg.sendToTarget();
			} else if (bs[9] == 21) { // We receive a NAK 
				// Post extras to mHandler
				Message msg = mHandler.obtainMessage(Global.messageCode.COMM_NAK.ordinal(), -1, -1, extras);
				msg.sendToTarget();
				
			}
			

		}

		private void getCommRSSI(byte[] bs) {

			extras.putInt("commCellID1", (int) SecurityUtils.handleUnsigned(bs[6]) * 4096 + (int) SecurityUtils.handleUnsigned(bs[7]) * 256 + (int) SecurityUtils.handleUnsigned(bs[8]) * 16 + (int) SecurityUtils.handleUnsigned(bs[9]));

				if (SecurityUtils.handleUnsigned(bs[5]) == 2 && extras.getInt("commCellID1") == 0) {
				int address = SecurityUtils.handleUnsigned(bs[1]) * 256 * 256 * 256 + SecurityUtils.handleUnsigned(bs[2]) * 256 * 256 + SecurityUtils.handleUnsigned(bs[3]) * 256 + SecurityUtils.handleUnsigned(bs[4]);
				extras.putInt("commCellID0", address);
			} else {
				extras.putInt("commCellID0", SecurityUtils.handleUnsigned(bs[1]) * 4096 + SecurityUtils.handleUnsigned(bs[2]) * 256 + SecurityUtils.handleUnsigned(bs[3]) * 16 + SecurityUtils.handleUnsigned(bs[4]));
			}

			extras.putInt("commRSSI0", (int) SecurityUtils.handleUnsigned(bs[0]));
			extras.putInt("commRSSI1", (int) SecurityUtils.handleUnsigned(bs[5]));
			extras.putInt("commRSSI2", (int) SecurityUtils.handleUnsigned(bs[10]));
			extras.putInt("commRSSI3", (int) SecurityUtils.handleUnsigned(bs[15]));
			extras.putInt("commRSSI4", (int) SecurityUtils.handleUnsigned(bs[20]));
			extras.putInt("commRSSI5", (int) SecurityUtils.handleUnsigned(bs[25]));
			extras.putInt("commRSSI6", (int) SecurityUtils.handleUnsigned(bs[30]));
			extras.putInt("commCellID2", SecurityUtils.handleUnsigned(bs[11]) * 4096 + SecurityUtils.handleUnsigned(bs[12]) * 256 + SecurityUtils.handleUnsigned(bs[13]) * 16 + SecurityUtils.handleUnsigned(bs[14]));
			extras.putInt("commCellID3", SecurityUtils.handleUnsigned(bs[16]) * 4096 + SecurityUtils.handleUnsigned(bs[17]) * 256 + SecurityUtils.handleUnsigned(bs[18]) * 16 + SecurityUtils.handleUnsigned(bs[19]));
			extras.putInt("commCellID4", SecurityUtils.handleUnsigned(bs[21]) * 4096 + SecurityUtils.handleUnsigned(bs[22]) * 256 + SecurityUtils.handleUnsigned(bs[23]) * 16 + SecurityUtils.handleUnsigned(bs[24]));
			extras.putInt("commCellID5", SecurityUtils.handleUnsigned(bs[26]) * 4096 + SecurityUtils.handleUnsigned(bs[27]) * 256 + SecurityUtils.handleUnsigned(bs[28]) * 16 + SecurityUtils.handleUnsigned(bs[29]));
			extras.putInt("commCellID6", SecurityUtils.handleUnsigned(bs[31]) * 4096 + SecurityUtils.handleUnsigned(bs[32]) * 256 + SecurityUtils.handleUnsigned(bs[33]) * 16 + SecurityUtils.handleUnsigned(bs[34]));

			// Post extras to mHandler
			Message msg = mHandler.obtainMessage(Global.messageCode.COMM_RSSI.ordinal(), -1, -1, extras);
			msg.sendToTarget();
		}

        /**
         * Puts all the error codes in the bundle and sends it to the handler.
         *
         * @param rcv received data.
         */
        private void getErrorDebug(byte[] rcv)
        {
            extras.putInt("error1", SecurityUtils.handleUnsigned(rcv[0]) * 256 + SecurityUtils.handleUnsigned(rcv[1]));
            extras.putInt("error2", SecurityUtils.handleUnsigned(rcv[2]) * 256 + SecurityUtils.handleUnsigned(rcv[3]));
            extras.putInt("error3", SecurityUtils.handleUnsigned(rcv[4]) * 256 + SecurityUtils.handleUnsigned(rcv[5]));
            extras.putInt("error4", SecurityUtils.handleUnsigned(rcv[6]) * 256 + SecurityUtils.handleUnsigned(rcv[7]));
            extras.putInt("error5", SecurityUtils.handleUnsigned(rcv[8]) * 256 + SecurityUtils.handleUnsigned(rcv[9]));
            extras.putInt("error6", SecurityUtils.handleUnsigned(rcv[10]) * 256 + SecurityUtils.handleUnsigned(rcv[11]));
            extras.putInt("error7", SecurityUtils.handleUnsigned(rcv[12]) * 256 + SecurityUtils.handleUnsigned(rcv[13]));
            extras.putInt("error8", SecurityUtils.handleUnsigned(rcv[14]) * 256 + SecurityUtils.handleUnsigned(rcv[15]));
            extras.putInt("error9", SecurityUtils.handleUnsigned(rcv[16]) * 256 + SecurityUtils.handleUnsigned(rcv[17]));
            extras.putInt("error10", SecurityUtils.handleUnsigned(rcv[18]) * 256 + SecurityUtils.handleUnsigned(rcv[19]));
            extras.putInt("error11", SecurityUtils.handleUnsigned(rcv[20]) * 256 + SecurityUtils.handleUnsigned(rcv[21]));
            extras.putInt("error12", SecurityUtils.handleUnsigned(rcv[22]) * 256 + SecurityUtils.handleUnsigned(rcv[23]));
            extras.putInt("error13", SecurityUtils.handleUnsigned(rcv[24]) * 256 + SecurityUtils.handleUnsigned(rcv[25]));
            extras.putInt("error14", SecurityUtils.handleUnsigned(rcv[26]) * 256 + SecurityUtils.handleUnsigned(rcv[27]));
            extras.putInt("error15", SecurityUtils.handleUnsigned(rcv[28]) * 256 + SecurityUtils.handleUnsigned(rcv[29]));
            extras.putInt("error16", SecurityUtils.handleUnsigned(rcv[30]) * 256 + SecurityUtils.handleUnsigned(rcv[31]));
            extras.putInt("error17", SecurityUtils.handleUnsigned(rcv[32]) * 256 + SecurityUtils.handleUnsigned(rcv[33]));
            extras.putInt("error18", SecurityUtils.handleUnsigned(rcv[34]) * 256 + SecurityUtils.handleUnsigned(rcv[35]));
            extras.putInt("error19", SecurityUtils.handleUnsigned(rcv[36]) * 256 + SecurityUtils.handleUnsigned(rcv[37]));
            extras.putInt("error20", SecurityUtils.handleUnsigned(rcv[38]) * 256 + SecurityUtils.handleUnsigned(rcv[39]));

            if(10 + 30 < rcv.length)
            {
                extras.putInt("error21", SecurityUtils.handleUnsigned(rcv[10+31]) + SecurityUtils.handleUnsigned(rcv[10+30]) * 256);
                extras.putInt("error22", SecurityUtils.handleUnsigned(rcv[10+33]) + SecurityUtils.handleUnsigned(rcv[10+32]) * 256);
                extras.putInt("error23", SecurityUtils.handleUnsigned(rcv[10+35]) + SecurityUtils.handleUnsigned(rcv[10+34]) * 256);
                extras.putInt("error24", SecurityUtils.handleUnsigned(rcv[10+37]) + SecurityUtils.handleUnsigned(rcv[10+36]) * 256);
                extras.putInt("error25", SecurityUtils.handleUnsigned(rcv[10+39]) + SecurityUtils.handleUnsigned(rcv[10+38]) * 256);
                extras.putInt("error26", SecurityUtils.handleUnsigned(rcv[10+41]) + SecurityUtils.handleUnsigned(rcv[10+40]) * 256);
                extras.putInt("error27", SecurityUtils.handleUnsigned(rcv[10+43]) + SecurityUtils.handleUnsigned(rcv[10 + 42]) * 256);
                extras.putInt("error28", SecurityUtils.handleUnsigned(rcv[10+ 47]) + SecurityUtils.handleUnsigned(rcv[10+46]) * 256 +
                        SecurityUtils.handleUnsigned(rcv[10+45]) * 65536 + SecurityUtils.handleUnsigned(rcv[10+44]) * 16777216);
                extras.putInt("error29", 0);
                extras.putInt("error30", SecurityUtils.handleUnsigned(rcv[10+49]) + SecurityUtils.handleUnsigned(rcv[10+48]) * 256);
                extras.putInt("error31", SecurityUtils.handleUnsigned(rcv[10+51]) + SecurityUtils.handleUnsigned(rcv[10+50]) * 256);
                extras.putInt("error32", SecurityUtils.handleUnsigned(rcv[10+53]) + SecurityUtils.handleUnsigned(rcv[10+52]) * 256);
                extras.putInt("error33", SecurityUtils.handleUnsigned(rcv[10+55]) + SecurityUtils.handleUnsigned(rcv[10+54]) * 256);
                extras.putInt("error34", SecurityUtils.handleUnsigned(rcv[10+57]) + SecurityUtils.handleUnsigned(rcv[10+56]) * 256);
                extras.putInt("error35", SecurityUtils.handleUnsigned(rcv[10+59]) + SecurityUtils.handleUnsigned(rcv[10+58]) * 256);
                extras.putInt("error36", SecurityUtils.handleUnsigned(rcv[10+61]) + SecurityUtils.handleUnsigned(rcv[10+60]) * 256);
                extras.putInt("error37", SecurityUtils.handleUnsigned(rcv[10+63]) + SecurityUtils.handleUnsigned(rcv[10+62]) * 256);
                extras.putInt("error38", SecurityUtils.handleUnsigned(rcv[10+65]) + SecurityUtils.handleUnsigned(rcv[10+64]) * 256);
                extras.putInt("error39", SecurityUtils.handleUnsigned(rcv[10+67]) + SecurityUtils.handleUnsigned(rcv[10+66]) * 256);
                extras.putInt("error40", SecurityUtils.handleUnsigned(rcv[10+69]) + SecurityUtils.handleUnsigned(rcv[10+68]) * 256);
            }

            mHandler.obtainMessage(Global.messageCode.ERRORLIST.ordinal(), -1, -1, extras).sendToTarget();
        }

        /**
         * Processes GSM error codes and sends them to the handler.
         *
         * @param rcv received data.
         */
        private void getGSMErrorCodeList(byte[] rcv)
        {
            String errorCode;
            String timeStamp;

            boolean IS_CME = ((int)rcv[15] == 0x01);

            // Bytes 5-15: 0x00/0x01 become spaces, 0xFF becomes '!'
            for (int i=5; i<16; i++) {
                switch (rcv[i]) {
                    case 0x00: case 0x01:
                        rcv[i]=0x20;
                        break;

                    case (byte) 0xFF:
                        rcv[i]=0x21;
                        break;
                }
            }

            // Bytes 5-15 -> 11 byte information
            byte[] content = new byte[11];
            System.arraycopy(rcv, 5, content, 0, 11);

            if (IS_CME) {
                errorCode = "CME ERROR: " + new String(content);
            } else {
                errorCode = "CEER ERROR: " + new String(content);
            }

            // Bytes 0-4 -> Year Month Day Hour Minute
            if (rcv[0] != 0x00) {
                timeStamp = (int)SecurityUtils.handleUnsigned(rcv[0]) + 2000 +
                        "-" + String.format(Locale.ENGLISH, "%02d", SecurityUtils.handleUnsigned(rcv[1])) +
                        "-" + String.format(Locale.ENGLISH, "%02d", SecurityUtils.handleUnsigned(rcv[2])) +
                        " " + String.format(Locale.ENGLISH, "%02d", SecurityUtils.handleUnsigned(rcv[3])) +
                        ":" + String.format(Locale.ENGLISH, "%02d", SecurityUtils.handleUnsigned(rcv[4]));
            }
            else {
                timeStamp = "Invalid TimeStamp";
            }

            extras.putString("gsmErrorCode", errorCode);
            extras.putString("gsmErrorCodeTimeStamp", timeStamp);
            mHandler.obtainMessage(Global.messageCode.GSM_ERROR_CODE_LIST.ordinal(), -1, -1, extras).sendToTarget();
        }

        /**
         * Retrieves the corresponding variables and information on the onsite status,
         * sending them to the handler along with their values.
         *
         * @param rcv received data.
         */
        private void getOnsiteStatus(byte[] rcv)
        {
            extras.putInt("commOnsiteNetworkConnection", SecurityUtils.handleUnsigned(rcv[0]));
            extras.putInt("commStatusNetworkSignal", SecurityUtils.handleUnsigned(rcv[1]));
            extras.putInt("commOnsiteServerConnection", SecurityUtils.handleUnsigned(rcv[2]));
            extras.putInt("commOnsiteSIMInserted", SecurityUtils.handleUnsigned(rcv[3]));
            extras.putInt("commOnsiteCorrectSIM", SecurityUtils.handleUnsigned(rcv[4]));
            extras.putDouble("commActualOpenCircuitVoltage", SecurityUtils.handleUnsigned(rcv[5]));
            extras.putInt("commActualBatteryStatus", SecurityUtils.handleUnsigned(rcv[6]));
            extras.putInt("commActualDeviceTemperature",SecurityUtils.handleUnsigned(rcv[7]) - 40);
            extras.putInt("commOnsiteSuccessfulConnection1", SecurityUtils.handleUnsigned(rcv[8]) * 256 + SecurityUtils.handleUnsigned(rcv[9]));
            extras.putInt("commOnsiteTotalConnection1", SecurityUtils.handleUnsigned(rcv[10]) * 256 + SecurityUtils.handleUnsigned(rcv[11]));
            extras.putInt("commOnsiteSuccessfulConnection2", SecurityUtils.handleUnsigned(rcv[12]) * 256 + SecurityUtils.handleUnsigned(rcv[13]));
            extras.putInt("commOnsiteTotalConnection2", SecurityUtils.handleUnsigned(rcv[14]) * 256 + SecurityUtils.handleUnsigned(rcv[15]));
            extras.putInt("commOnsiteSuccessfulConnection3", SecurityUtils.handleUnsigned(rcv[16]) * 256 + SecurityUtils.handleUnsigned(rcv[17]));
            extras.putInt("commOnsiteTotalConnection3", SecurityUtils.handleUnsigned(rcv[18]) * 256 + SecurityUtils.handleUnsigned(rcv[19]));
            extras.putInt("commOnsiteSuccessfulConnection4", SecurityUtils.handleUnsigned(rcv[20]) * 256 + SecurityUtils.handleUnsigned(rcv[21]));
            extras.putInt("commOnsiteTotalConnection4", SecurityUtils.handleUnsigned(rcv[22]) * 256 + SecurityUtils.handleUnsigned(rcv[23]));
            extras.putInt("commOnsiteSuccessfulConnection5", SecurityUtils.handleUnsigned(rcv[24]) * 256 + SecurityUtils.handleUnsigned(rcv[25]));
            extras.putInt("commOnsiteTotalConnection5", SecurityUtils.handleUnsigned(rcv[26]) * 256 + SecurityUtils.handleUnsigned(rcv[27]));
            extras.putInt("commOnsiteSuccessfulConnection6", SecurityUtils.handleUnsigned(rcv[28]) * 256 + SecurityUtils.handleUnsigned(rcv[29]));
            extras.putInt("commOnsiteTotalConnection6", SecurityUtils.handleUnsigned(rcv[30]) * 256 + SecurityUtils.handleUnsigned(rcv[31]));
            extras.putInt("commOnsiteSuccessfulConnection7", SecurityUtils.handleUnsigned(rcv[32]) * 256 + SecurityUtils.handleUnsigned(rcv[33]));
            extras.putInt("commOnsiteTotalConnection7", SecurityUtils.handleUnsigned(rcv[34]) * 256 + SecurityUtils.handleUnsigned(rcv[35]));
            extras.putInt("commOnsiteSuccessfulConnection8", SecurityUtils.handleUnsigned(rcv[36]) * 256 + SecurityUtils.handleUnsigned(rcv[37]));
            extras.putInt("commOnsiteTotalConnection8", SecurityUtils.handleUnsigned(rcv[38]) * 256 + SecurityUtils.handleUnsigned(rcv[39]));

            mHandler.obtainMessage(Global.messageCode.COMM_ONSITE.ordinal(), -1, -1, extras).sendToTarget();
        }

        /**
         * Retrieves the connection counters (low byte first) and sends them to the handler
         * along with their values.
         *
         * @param rcv received data.
         */
        private void getBluetoothInfo(byte[] rcv)
        {
            extras.putInt("commOnsiteSuccessfulConnection1", SecurityUtils.handleUnsigned(rcv[1]) * 256 + SecurityUtils.handleUnsigned(rcv[0]));
            extras.putInt("commOnsiteTotalConnection1", SecurityUtils.handleUnsigned(rcv[3]) * 256 + SecurityUtils.handleUnsigned(rcv[2]));
            extras.putInt("commOnsiteSuccessfulConnection2", SecurityUtils.handleUnsigned(rcv[5]) * 256 + SecurityUtils.handleUnsigned(rcv[4]));
            extras.putInt("commOnsiteTotalConnection2", SecurityUtils.handleUnsigned(rcv[7]) * 256 + SecurityUtils.handleUnsigned(rcv[6]));
            extras.putInt("commOnsiteSuccessfulConnection3", SecurityUtils.handleUnsigned(rcv[9]) * 256 + SecurityUtils.handleUnsigned(rcv[8]));
            extras.putInt("commOnsiteTotalConnection3", SecurityUtils.handleUnsigned(rcv[11]) * 256 + SecurityUtils.handleUnsigned(rcv[10]));
            extras.putInt("commOnsiteSuccessfulConnection4", SecurityUtils.handleUnsigned(rcv[13]) * 256 + SecurityUtils.handleUnsigned(rcv[12]));
            extras.putInt("commOnsiteTotalConnection4", SecurityUtils.handleUnsigned(rcv[15]) * 256 + SecurityUtils.handleUnsigned(rcv[14]));
            extras.putInt("commOnsiteSuccessfulConnection5", SecurityUtils.handleUnsigned(rcv[17]) * 256 + SecurityUtils.handleUnsigned(rcv[16]));
            extras.putInt("commOnsiteTotalConnection5", SecurityUtils.handleUnsigned(rcv[19]) * 256 + SecurityUtils.handleUnsigned(rcv[18]));
            extras.putInt("commOnsiteSuccessfulConnection6", SecurityUtils.handleUnsigned(rcv[21]) * 256 + SecurityUtils.handleUnsigned(rcv[20]));
            extras.putInt("commOnsiteTotalConnection6", SecurityUtils.handleUnsigned(rcv[23]) * 256 + SecurityUtils.handleUnsigned(rcv[22]));
            extras.putInt("commOnsiteSuccessfulConnection7", SecurityUtils.handleUnsigned(rcv[25]) * 256 + SecurityUtils.handleUnsigned(rcv[24]));
            extras.putInt("commOnsiteTotalConnection7", SecurityUtils.handleUnsigned(rcv[27]) * 256 + SecurityUtils.handleUnsigned(rcv[26]));
            extras.putInt("commOnsiteSuccessfulConnection8", SecurityUtils.handleUnsigned(rcv[29]) * 256 + SecurityUtils.handleUnsigned(rcv[28]));
            extras.putInt("commOnsiteTotalConnection8", SecurityUtils.handleUnsigned(rcv[31]) * 256 + SecurityUtils.handleUnsigned(rcv[30]));

            mHandler.obtainMessage(Global.messageCode.COMM_ONSITE.ordinal(), -1, -1, extras).sendToTarget();
        }

        private void getSIMID(byte[] rcv)
        {
            if (deviceSettings.getProtocolVersion() != 0x00 && deviceSettings.getProtocolVersion() != 0x01)
            {
                extras.putString("commSIMid", SecurityUtils.handleUnsignedSerial(rcv[5]) + SecurityUtils.handleUnsignedSerial(rcv[6])
                        + SecurityUtils.handleUnsignedSerial(rcv[7]) + SecurityUtils.handleUnsignedSerial(rcv[8])
                        + SecurityUtils.handleUnsignedSerial(rcv[9]) + SecurityUtils.handleUnsignedSerial(rcv[10])
                        + SecurityUtils.handleUnsignedSerial(rcv[11]) + SecurityUtils.handleUnsignedSerial(rcv[12])
                        + SecurityUtils.handleUnsignedSerial(rcv[13]) +SecurityUtils.handleUnsigned(rcv[14]));
            }
            else
            {
                extras.putString("commSIMid", SecurityUtils.handleUnsignedSerial(rcv[10+53]) + SecurityUtils.handleUnsignedSerial(rcv[10+54])
                        + SecurityUtils.handleUnsignedSerial(rcv[10+55]) + SecurityUtils.handleUnsignedSerial(rcv[10+56])
                        + SecurityUtils.handleUnsignedSerial(rcv[10+57]) + SecurityUtils.handleUnsignedSerial(rcv[10+58])
                        + SecurityUtils.handleUnsignedSerial(rcv[10+59]) + SecurityUtils.handleUnsignedSerial(rcv[10+60])
                        + SecurityUtils.handleUnsignedSerial(rcv[10+61]) +SecurityUtils.handleUnsigned(rcv[10+62]));
            }

            mHandler.obtainMessage(Global.messageCode.COMM_SIM.ordinal(), -1, -1, extras).sendToTarget();
        }

        private void getServerAddress(byte[] rcv)
        {
            if (deviceSettings.getProtocolVersion() != 0x00 && deviceSettings.getProtocolVersion() != 0x01)
            {
                extras.putInt("commServerAddress", SecurityUtils.handleUnsigned(rcv[9]));
            }
            else
            {
                extras.putInt("commServerAddress", SecurityUtils.handleUnsigned(rcv[10+52]));
            }
            mHandler.obtainMessage(Global.messageCode.COMM_SERVER.ordinal(), -1, -1, extras).sendToTarget();
        }

        private void getACKInfo(byte[] rcv)
        {
            if(rcv[0]== (byte) 0xA0)
            {
                mHandler.obtainMessage(Global.messageCode.COMM_ACK.ordinal(), -1, -1, extras).sendToTarget();
            }
            if(rcv[0]== (byte) 0xA4)
            {
                mHandler.obtainMessage(Global.messageCode.COMM_ACK.ordinal(), -1, -1, extras).sendToTarget();
            }
        }

        private void getNAKInfo(byte[] rcv)
        {
            if(rcv[0]== (byte) 0xA0)
            {
                mHandler.obtainMessage(Global.messageCode.COMM_NAK.ordinal(), -1, -1, extras).sendToTarget();
            }
            if(rcv[0]== (byte) 0xA4)
            {
                mHandler.obtainMessage(Global.messageCode.COMM_NAK.ordinal(), -1, -1, extras).sendToTarget();
            }
        }

        private void getErrorList(byte[] databuffer) {
            if (databuffer == null || databuffer.length < 40) {
                Log.w(TAG, "error list payload too short");
                return;
            }

            extras.putInt("error1", handleUnsigned(databuffer[0]) + handleUnsigned(databuffer[1])*256);
            extras.putInt("error2", handleUnsigned(databuffer[2]) + handleUnsigned(databuffer[3])*256);
            extras.putInt("error3", handleUnsigned(databuffer[4]) + handleUnsigned(databuffer[5])*256);
            extras.putInt("error4", handleUnsigned(databuffer[6]) + handleUnsigned(databuffer[7])*256);
            extras.putInt("error5", handleUnsigned(databuffer[8]) + handleUnsigned(databuffer[9])*256);
            extras.putInt("error6", handleUnsigned(databuffer[10]) + handleUnsigned(databuffer[11])*256);
            extras.putInt("error7", handleUnsigned(databuffer[12]) + handleUnsigned(databuffer[13])*256);
            extras.putInt("error8", handleUnsigned(databuffer[14]) + handleUnsigned(databuffer[15])*256);
            extras.putInt("error9", handleUnsigned(databuffer[16]) + handleUnsigned(databuffer[17])*256);
            extras.putInt("error10", handleUnsigned(databuffer[18]) + handleUnsigned(databuffer[19])*256);
            extras.putInt("error11", handleUnsigned(databuffer[20]) + handleUnsigned(databuffer[21])*256);
            extras.putInt("error12", handleUnsigned(databuffer[22]) + handleUnsigned(databuffer[23])*256);
            extras.putInt("error13", handleUnsigned(databuffer[24]) + handleUnsigned(databuffer[25])*256);
            extras.putInt("error14", handleUnsigned(databuffer[26]) + handleUnsigned(databuffer[27])*256);
            extras.putInt("error15", handleUnsigned(databuffer[28]) + handleUnsigned(databuffer[29])*256);
            extras.putInt("error16", handleUnsigned(databuffer[30]) + handleUnsigned(databuffer[31])*256);
            extras.putInt("error17", handleUnsigned(databuffer[32]) + handleUnsigned(databuffer[33])*256);
            extras.putInt("error18", handleUnsigned(databuffer[34]) + handleUnsigned(databuffer[35])*256);
            extras.putInt("error19", handleUnsigned(databuffer[36]) + handleUnsigned(databuffer[37])*256);
            extras.putInt("error20", handleUnsigned(databuffer[38]) + handleUnsigned(databuffer[39])*256);
            if (databuffer.length >= 80) {
                extras.putInt("error21", handleUnsigned(databuffer[40]) + handleUnsigned(databuffer[41])*256);
                extras.putInt("error22", handleUnsigned(databuffer[42]) + handleUnsigned(databuffer[43])*256);
                extras.putInt("error23", handleUnsigned(databuffer[44]) + handleUnsigned(databuffer[45])*256);
                extras.putInt("error24", handleUnsigned(databuffer[46]) + handleUnsigned(databuffer[47])*256);
                extras.putInt("error25", handleUnsigned(databuffer[48]) + handleUnsigned(databuffer[49])*256);
                extras.putInt("error26", handleUnsigned(databuffer[50]) + handleUnsigned(databuffer[51])*256);
                extras.putInt("error27", handleUnsigned(databuffer[52]) + handleUnsigned(databuffer[53])*256);
                extras.putInt("error28", handleUnsigned(databuffer[54]) + handleUnsigned(databuffer[55])*256);
                extras.putInt("error29", handleUnsigned(databuffer[56]) + handleUnsigned(databuffer[57])*256);
                extras.putInt("error30", handleUnsigned(databuffer[58]) + handleUnsigned(databuffer[59])*256);
                extras.putInt("error31", handleUnsigned(databuffer[60]) + handleUnsigned(databuffer[61])*256);
                extras.putInt("error32", handleUnsigned(databuffer[62]) + handleUnsigned(databuffer[63])*256);
                extras.putInt("error33", handleUnsigned(databuffer[64]) + handleUnsigned(databuffer[65])*256);
                extras.putInt("error34", handleUnsigned(databuffer[66]) + handleUnsigned(databuffer[67])*256);
                extras.putInt("error35", handleUnsigned(databuffer[68]) + handleUnsigned(databuffer[69])*256);
                extras.putInt("error36", handleUnsigned(databuffer[70]) + handleUnsigned(databuffer[71])*256);
                extras.putInt("error37", handleUnsigned(databuffer[72]) + handleUnsigned(databuffer[73])*256);
                extras.putInt("error38", handleUnsigned(databuffer[74]) + handleUnsigned(databuffer[75])*256);
                extras.putInt("error39", handleUnsigned(databuffer[76]) + handleUnsigned(databuffer[77])*256);
                extras.putInt("error40", handleUnsigned(databuffer[78]) + handleUnsigned(databuffer[79])*256);
            }
            mHandler.obtainMessage(Global.messageCode.ERRORLIST.ordinal(), -1, -1, extras).sendToTarget();
        }

        private void getLeasingCodeResult(byte[] databuffer) {
            if (databuffer == null || databuffer.length < 2) {
                Log.w(TAG, "leasing code payload too short");
                return;
            }
            extras.putInt("leasingCodeResultByte", handleUnsigned(databuffer[0]));
            extras.putInt("leasingContentofCodeByte", handleUnsigned(databuffer[1]));
            mHandler.obtainMessage(Global.messageCode.LEASING_CODE_RESULT.ordinal(), -1, -1, extras).sendToTarget();

        }

        private void getSettings(byte[] databuffer) {
            if (databuffer == null || databuffer.length < 83) {
                Log.w(TAG, "settings payload too short");
                return;
            }
            String pidString;
            pidString = "";
            DecimalFormat format2Digits = new DecimalFormat("00");
            // bits 5-7 of byte 75 hold the upper bits of the pump number
            int pumpNo = (databuffer[75] & 0b00100000) << 3
                    | (databuffer[75] & 0b10000000) << 3
                    | (databuffer[75] & 0b01000000) << 3
                    | handleUnsigned(databuffer[50]);
            deviceSettings.setPumpNo(pumpNo);
            PumpDatabase pumpDatabase = PumpDatabases.getProfile(pumpNo);
            pidString = format2Digits.format(databuffer[0]) + format2Digits.format(databuffer[1])
                    + format2Digits.format(databuffer[2]) + format2Digits.format(databuffer[3]);
            deviceSettings.setPumpId(Integer.parseInt(pidString));

            switch (handleUnsigned(databuffer[4])) {
                case 1:
                    deviceSettings.setSampleRateValue(1);
                    break;
                case 10:
                    deviceSettings.setSampleRateValue(2);
                    break;
                case 101:
                    deviceSettings.setSampleRateValue(3);
                    break;
                case 105:
                    deviceSettings.setSampleRateValue(4);
                    break;
                case 110:
                    deviceSettings.setSampleRateValue(5);
                    break;
                case 130:
                    deviceSettings.setSampleRateValue(6);
                    break;
                case 160:
                    deviceSettings.setSampleRateValue(7);
                    break;
                default:
                    deviceSettings.setSampleRateValue(4);
            }
            deviceSettings.setSpeedLimitFlag(databuffer[5] != 0);
            double speedLimitValue = handleUnsigned(databuffer[6]);
            if (pumpDatabase != null) {
                if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {  //for PSK2
                    speedLimitValue /= 2;
                } else {
                    if (speedLimitValue < 0) {
                        speedLimitValue += 256.0;
                    }
                    if (speedLimitValue == 253) {
                        speedLimitValue = 255;
                    }
                    double minSpeedValue = pumpDatabase.getMinSetSpeed();
                    double maxSpeedValue = pumpDatabase.getMaxSpeed();
                    speedLimitValue = Math.min((int) (speedLimitValue / 255 * (maxSpeedValue - minSpeedValue) + minSpeedValue), maxSpeedValue);
                    speedLimitValue = Math.max(speedLimitValue, minSpeedValue);
                }
            }

            deviceSettings.setSpeedLimitValue(speedLimitValue);

            deviceSettings.setCountdownTimerFlag(databuffer[7] != 0);
            deviceSettings.setDMSoftwareVersion(handleUnsigned(databuffer[12])
                    + "." + handleUnsigned(databuffer[13]));
            if (handleUnsigned(databuffer[14]) < 13) {
                extras.putBoolean("time_corrupt", true);
            } else {
                extras.putBoolean("time_corrupt", false);
            }

            if (pumpDatabase == null && pumpNo != 0) {
                deviceSettings.setPumpNo(0);
                extras.putBoolean("pump_settings_corrupt", true);
            } else {
                extras.putBoolean("pump_settings_corrupt", false);
            }

            Calendar cal = new GregorianCalendar(handleUnsigned(databuffer[14]) + 2000, handleUnsigned(databuffer[15]), handleUnsigned(databuffer[16]) + 1, handleUnsigned(databuffer[17]), handleUnsigned(databuffer[18]), handleUnsigned(databuffer[19]));
            Date date = new Date();
            int diff = (int) TimeUnit.MILLISECONDS.toSeconds(cal.getTime().getTime() - date.getTime());
            extras.putInt("timeDifference", diff);

            pidString = "";
            for (int i = 20; i <= 49; i++) {
                byte pidByte = databuffer[i];
                if (pidByte == 0) {
                    continue;
                }
                pidString += (char) pidByte;
            }

            if (!pidString.equals("")) {
                deviceSettings.setPumpName(pidString);
            }

            deviceSettings.setTDHValue(handleUnsigned(databuffer[51]) * 100 + handleUnsigned(databuffer[52]));
            deviceSettings.setCableLengthValue(handleUnsigned(databuffer[53]) * 100 + handleUnsigned(databuffer[54]));
            if (handleUnsigned(databuffer[55]) == 253) {
                deviceSettings.setCableSizeValue(336);
            } else {
                deviceSettings.setCableSizeValue(handleUnsigned(databuffer[55]));
            }
            deviceSettings.setFlowMeterFlag(databuffer[56] != 0);
            deviceSettings.setFlowMeterRange(Math.max(Math.min((handleUnsigned(databuffer[57])),99),0) + Math.max(Math.min((handleUnsigned(databuffer[58])),99),0) * 100 + Math.max(Math.min((handleUnsigned(databuffer[59])),99),0) * 10000 + Math.max(Math.min((handleUnsigned(databuffer[60])),99),0) * 1000000);
            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 1.45) {
                deviceSettings.setPressureSensorFlag(databuffer[61] != 0);
                deviceSettings.setDMAnalogInput1Range(handleUnsigned(databuffer[62]));
            } else {
                double analogRangeOld = handleUnsigned(databuffer[61]) * 256 + handleUnsigned(databuffer[62]);

                if (analogRangeOld < 32768) {
                    deviceSettings.setPressureSensorFlag(databuffer[61] != 0);
                    deviceSettings.setDMAnalogInput1Range(handleUnsigned(databuffer[62]));

                } else {
                    analogRangeOld -= 32768;
                    if (analogRangeOld < 16384) {
                        deviceSettings.setDMAnalogInput1Range(analogRangeOld / 10);
                        deviceSettings.setPressureSensorFlag(false);
                    } else {
                        deviceSettings.setDMAnalogInput1Range((analogRangeOld - 16384) / 10);
                        deviceSettings.setPressureSensorFlag(true);
                    }
                }


            }


            deviceSettings.setMotorCharacteristicType(handleUnsigned(databuffer[80]));
            deviceSettings.setDMAnalogInput1Offset(handleUnsigned(databuffer[81]) * 256.0 + handleUnsigned(databuffer[82]) - 1000.0);
            deviceSettings.setSunswitchLimitValue1(0);
            deviceSettings.setPumpSoftwareVersion("0.00");
            deviceSettings.setPumpOffFlag(false);
            deviceSettings.setPressureTDHOverrideFlag(false);
            deviceSettings.setFlowMeterSwapUnitFlag(false);
            if (Double.valueOf(deviceSettings.getDMSoftwareVersion()) >= 1.13) {
                deviceSettings.setSunswitchLimitValue1(handleUnsigned(databuffer[64]) * 10);
                deviceSettings.setPumpSoftwareVersion(handleUnsigned(databuffer[65]) + "." + handleUnsigned(databuffer[66]));
            }
            byte databyte;
            databyte = databuffer[67];
            deviceSettings.setPumpOffFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setPressureTDHOverrideFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setFlowMeterSwapUnitFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setPressureWLMFlag((databyte & 0b00000001) != 0);

            databyte >>= 1;
            deviceSettings.setSmartPSUPermanentlyOnFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setSmartPSUSunControlFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setSmartPSUTimerControlFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setPressureInputControl1Flag((databyte & 0b00000001) != 0);
            deviceSettings.setPressureInputControl1Value1(handleUnsigned(databuffer[68]) / 2.0);
            deviceSettings.setPressureInputControl1Value2(handleUnsigned(databuffer[69]) / 2.0);
            deviceSettings.setSunswitchLimitValue2(handleUnsigned(databuffer[70]) * 10);
            deviceSettings.setSmartPSURunningValue(handleUnsigned(databuffer[71]) * 60 + handleUnsigned(databuffer[72]));
            deviceSettings.setSmartPSUStopValue(handleUnsigned(databuffer[73]) * 60 + handleUnsigned(databuffer[74]));
            databyte = databuffer[75];
            deviceSettings.setClockTimerFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            if ((databyte & 0b00000001) != 0) {
                deviceSettings.setSunswitchSettings(1);
            } else {
                deviceSettings.setSunswitchSettings(0);
            }
            databyte >>= 1;
            deviceSettings.setPressureSwitchControl1Flag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setTankFullDelayFlag((databyte & 0b00000001) != 0);
            databyte >>= 1;
            deviceSettings.setBatteryModeFlag((databyte & 0b00000001) != 0);

            deviceSettings.setCountdownTimerFlag(databuffer[7] != 0);
            if (deviceSettings.isClockTimerFlag()) {
                deviceSettings.setTimerOnValue(handleUnsigned(databuffer[76]) * 60 + handleUnsigned(databuffer[77]));
                deviceSettings.setTimerOffValue(handleUnsigned(databuffer[78]) * 60 + handleUnsigned(databuffer[79]));
            } else if (deviceSettings.isCountdownTimerFlag()) {
                deviceSettings.setTimerOnValue(handleUnsigned(databuffer[8]) * 60 + handleUnsigned(databuffer[9]));
                deviceSettings.setTimerOffValue(handleUnsigned(databuffer[10]) * 60 + handleUnsigned(databuffer[11]));
            }


            getParams();

            if (deviceSettings.getPumpNo() != 0) {
                if (extras.getBoolean("synchronizeTime") == false) {
                    if (dataRequested == false) {
                        saveThread = new HandlerThread("mySaveThread");
                        saveThread.start();
                        mLooper = saveThread.getLooper();
                        mySaveHandler = new SaveHandler(mLooper);
                        requestData();
                        dataRequested = true;

                    }

                }

            }

            mHandler.obtainMessage(Global.messageCode.SETTINGS.ordinal(), -1, -1, extras).sendToTarget();
            Log.i(TAG, "receive settings: " + extras.toString());
        }

        private void saveData() {
            if ((timeStamp0 != 0) || (timeStamp1 != 0) || (timeStamp2 != 0)) {
                mySaveHandler.obtainMessage(-1, -1, -1, historicalHourData).sendToTarget();
                historicalHourData = new ArrayList<>();
            }
            timeStamp0 = rawData[0];
            timeStamp1 = rawData[1];
            timeStamp2 = rawData[2];
        }

        private void requestData() {
            buildTimestamp();
            write(new byte[]{(byte) 254, 1, (byte) extras.getInt("timeStamp0"), (byte) extras.getInt("timeStamp1"), (byte) extras.getInt("timeStamp2"),
                    (byte) extras.getInt("timeStamp3"), (byte) 254});
        }

        class SaveHandler extends Handler {
            SaveHandler(Looper looper) {
                super(looper);
            }

            public void handleMessage(Message msg) {
                Log.d("historical", "package arrived");
                PumpData package2;
                ArrayList<PumpData> pumpData = new ArrayList<>();
                ArrayList packageList = (ArrayList) msg.obj;
                PumpDatabase profile = PumpDatabases.getProfile(deviceSettings.getPumpNo());

                for (int i = 0; i < packageList.size(); i++) {
                    package2 = new PumpData();

                    if ((deviceSettings.getProtocolVersion() == 0) || (deviceSettings.getProtocolVersion() == 1)) {
                        package2 = getPumpFlashDataV1((byte[]) packageList.get(i));
                        if (profile != null) {
                            int deviceClass = deviceSettings.getDeviceClass();
                            int appendedPump = profile.getAppendedPump();
                            //os nejaucas ievelket PS vai PSK datus, ja neatbilsts izvelētajai konsolei
                            if (((!(package2.inputVoltage > 375.0) || deviceClass != 2 || appendedPump != Global.appendedPump.OLD_PS.ordinal())
                                    && (!(package2.inputVoltage > 950.0) || deviceClass != 2 || appendedPump != Global.appendedPump.PSK2.ordinal()))) {
                                pumpData.add(package2);
                            }
                        }

                    } else {
                        if (deviceSettings.getDeviceClass() == 3) {
                            package2 = getPSK2AFlashData((byte[]) packageList.get(i));
                            if (package2.inputVoltage <= 950.0) {
                                pumpData.add(package2);
                            }
                        } else {
                            if (deviceSettings.getDeviceClass() == 4) {
                                pumpData.add(getPS2FlashData((byte[]) packageList.get(i)));
                            }
                        }
                    }
                }

                if (pumpData.size() > 0) {
                    Log.d(TAG, "historical: package calculated");
                    db.insertHistoricalData(btMacAddress, pumpData, sTimestamp);
                    Log.d(TAG, "historical: package saved");
                } else {
                    Log.w(TAG, "historicalpackage is invalid, < 0");
                }
                confirmData();
            }
        }

        private void buildTimestamp() {
            DecimalFormat doubleDigitFormat = new DecimalFormat("00");
            String timeStamp0 = String.format("%02X", (byte) extras.getInt("timeStamp0"));
            String timeStamp1 = String.format("%02X", (byte) extras.getInt("timeStamp1"));
            String timeStamp2 = String.format("%02X", (byte) extras.getInt("timeStamp2"));
            String timeStamp3 = String.format("%02X", (byte) extras.getInt("timeStamp3"));

            int year = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp0).substring(0, 6), 2);
            int month = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp0).substring(6, 8) + SecurityUtils.convertHexToBinary(timeStamp1).substring(0, 2), 2) + 1;
            int day = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp1).substring(2, 7), 2) + 1;
            int hour = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp2).substring(0, 4), 2);
            int isTimeOfDay = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp1).substring(7, 8));
            if (isTimeOfDay == 1) {
                hour += 12;
            }
            int minute = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp2).substring(4, 8) + SecurityUtils.convertHexToBinary(timeStamp3).substring(0, 2), 2);
            int seconds = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp3).substring(2, 8), 2);

            sTimestamp = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + seconds;
            Log.i(TAG, "Build timestamp " + (year + 2000) + "/" + month + "/" + day + " " + hour + ":" + doubleDigitFormat.format(minute) + ":" + doubleDigitFormat.format(seconds));
        }

        private void confirmData() {
            Log.w("historical", "Confirmation sent");

            if ((deviceSettings.getProtocolVersion() == 0) || (deviceSettings.getProtocolVersion() == 1)) {
                write(new byte[]{(byte) 254, 2, (byte) 254});
            } else {
                if (!stopDownloadStoredData) {
                    protocolOutputStreamV2.sendShortMessageBluetooth(22);
                }
            }
        }

        /**
         * Write to the connected OutStream.
         *
         * @param bytes The bytes to write
         */
        public void write(byte[] bytes) {
            try {
                mmOutputStream.write(bytes, 0, bytes.length);
            } catch (IOException e) {
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }

            if (bytes[1] == (byte) 0x0A) {
                getParams();
            }
        }

        void write_BL(byte[] bytes) {
            // Sūta pieprasījumu
            try {
                mmOutputStream.write(bytes, 0, bytes.length);
            } catch (IOException e) {
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }
        }

        /**
         * Will cancel the listening socket, and cause the thread to finish.
         */
        public void cancel() {
            try {
                mmOutputStream.close();
                mmInputStream.close();
                mmSocket.close();

                stopForeground(true);
                if (historicalHourData.size() > 0) {
                    if ((deviceSettings.getProtocolVersion() == 0) || (deviceSettings.getProtocolVersion() == 1)) {
                        saveData();
                    } else {
                        mySaveHandler.obtainMessage(-1, -1, -1, historicalHourData).sendToTarget();
                        historicalHourData = new ArrayList<>();
                    }
                }

                mLooper.quit();
            } catch (IOException | NullPointerException e) {
            }
        }

    }

    /**
     * Opens the RFCOMM connection to a remote device and hands over to connected() once it succeeds.
     */
    private class ConnectThread extends Thread {
        private final BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            BluetoothSocket btSocket = null;
            try {
                btSocket = device.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            Bluetooth.this.bluetoothSocket = btSocket;
            mmSocket = btSocket;
        }

        public void run() {
            setName("ConnectThread");

            // Cancel discovery
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.cancelDiscovery();
            } else {
                Log.e(TAG, "Device does not support Bluetooth");
            }
            try {
                mmSocket.connect();
            } catch (Exception e) {
                mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.FAILED.ordinal(), -1, null).sendToTarget();
                try {
                    mmSocket.close();
                } catch (Exception e2) {
                    Log.e(TAG, "Exception: " + e2.getMessage(), e2);
                }
                return;
            }
            // reset the ConnectThread because we're done
            synchronized (Bluetooth.this) {
                mConnectThread = null;
            }

            connected();
        }

        public void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    }

    public class LocalBinder extends Binder {
        public Bluetooth getService() { return Bluetooth.this; }
    }

}
