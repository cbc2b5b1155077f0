package com.torvifen.activities;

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
import java.util.ArrayList;
import java.util.UUID;

/**
 * Service for Bluetooth communication
 */
public class Bluetooth extends Service {
    private static final String TAG = "Bluetooth";
    /**
     * This is the standard Serial Port Profile UUID used for RFCOMM connections.
     */
    private static final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static int deviceClass = 0;
    private final IBinder mBinder = new LocalBinder();
    // Member field
    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler;
    private ConnectThread mConnectThread;
    private DataThread mDataThread;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private Database db = null;
    private DeviceSettings deviceSettings;
    private Bundle extras;
    private String sTimestamp = "";
    private BluetoothSocket bluetoothSocket = null;
    private ProtocolInputStreamV2 protocolInputStreamV2;
    private ProtocolOutputStreamV2 protocolOutputStreamV2;
    private boolean stopDownloadStoredData = false;

    @Override
    public IBinder onBind(Intent intent) {
        // extras and deviceSettings come from the binding intent, and DataThread reads both of
        // them, so the service must be bound before a connection is made.
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        extras = intent.getExtras();
        deviceSettings = new DeviceSettings(extras);

        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Service state DESTROYED");
    }

    /**
     * Initialize the Bluetooth services
     */
    public void initialize(Handler handler) {
        SecurityUtils.initS();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
        db = Global.getDb(getApplicationContext());
    }

    /**
     * Starts ConnectThread to initiate connection with the given device
     */
    public synchronized void connect(BluetoothDevice device) {
        // Cancelling the old threads first keeps at most one connect attempt and one data thread
        // alive.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mDataThread != null) {
            mDataThread.cancel();
            mDataThread = null;
        }

        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    /**
     * Called when connection is established/successful and starts DataThread
     * to send and read from InputStream
     */
    public synchronized void connected() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // The data thread is started before CONNECTED is posted, so a handler that reacts by
        // calling send() finds it in place.
        startDataThread();

        // mHandler is set only by initialize(), which must run before a connection completes.
        mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(),
                Global.statusMessage.CONNECTED.ordinal(), -1)
                .sendToTarget();
    }

    private void startDataThread() {
        if (mDataThread != null) {
            mDataThread.cancel();
            mDataThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        if (bluetoothSocket != null) {
            mDataThread = new DataThread(bluetoothSocket);
            mDataThread.start();
        } else {
            // Without a socket no data thread runs, and send() then drops all data.
            Log.w(TAG, "startDataThread: bluetoothSocket is null");
        }
    }

    /**
     * Sends byte data via Bluetooth
     *
     * @param buffer the data to be transmitted
     */
    public void send(byte[] buffer) {
        DataThread thread;
        synchronized (this) {
            // If no data thread exists, the data is dropped without notice.
            if (mDataThread == null) return;
            thread = mDataThread;
        }
        // The reference is copied under the lock and written outside it, so a blocking write does
        // not hold the service monitor that connect() and stop() need.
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
        // As in send(), the write runs outside the lock.
        thread.write_BL(buffer);
    }

    /**
     * Stop all Bluetooth threads
     */
    public synchronized void stop() {
        // Exceptions from cancel() are caught and logged, so stop() never throws.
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

    private boolean checkPasswordDialog() {
        // A missing MAC address becomes the text "null" through String.valueOf. The value is
        // escaped with sqlEscapeString before it goes into the query.
        int pumpID = db.queryDeviceId("connectionsV2", "pumpId",
                "BTMacAddress", DatabaseUtils.sqlEscapeString(String.valueOf(extras.getString("BTMacAddress"))));

        boolean isCurrentPasswordValid = db.queryWhiteListExisting(pumpID, deviceSettings.getDeviceClass());

        boolean isSuperUser = sharedPreferencesHelper.getBoolean("superUser", false);

        // This local variable shadows the static deviceClass field.
        int deviceClass = deviceSettings.getDeviceClass();
        boolean isSolarOrBattery = deviceClass == 3 || deviceClass == 4;

        // This returns true only for device classes 3 and 4 that have no whitelist entry and no
        // superUser flag.
        return !isCurrentPasswordValid && !isSuperUser && isSolarOrBattery;
    }

    public void setStopDownloadStoredData(boolean stopDownloadStoredData) {
        this.stopDownloadStoredData = stopDownloadStoredData;
    }

    public void setLastDataSetListener(Database.LastDataSetListener listener) {
        // This may be called before initialize(), so the database is fetched here if it is still
        // missing.
        if (db == null) {
            db = Global.getDb(getApplicationContext());
        }

        // A null listener leaves any earlier listener in place.
        if (listener != null) {
            db.setLastDataSetListener(listener);
        }
    }

    /**
     * DataThread class is used to read from the InputStream and write to the OutputStream.
     */
    private class DataThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final OutputStream mmOutputStream;
        private final InputStream mmInputStream;
        HandlerThread saveThread = null;
        Looper mLooper = null;
        SaveHandler mySaveHandler = null;
        private PumpData pumpData = new PumpData();
        private byte timeStamp0, timeStamp1, timeStamp2;
        private byte[] rawData;                 // array for received raw data
        private Double speedFactor;
        private Double voltageFactor;
        private Double currentFactor;
        private Double currentOffset;
        private int rawDataCount = 0;
        private int keyPointer = 0;
        private Boolean receiveData = false;
        private int totalHistorical = 0;
        private Boolean dataRequested = false;
        /**
         * The array is sized so that PARABOL_C, the highest index written in getParams, is the
         * last slot.
         */
        private Double[] flowCoefficients = new Double[Global.coefficients.PARABOL_C.ordinal() + 1];
        private Byte inputCommand = 0x00;
        private ArrayList<byte[]> historicalHourData = new ArrayList<>();
        private int dataSetsPerSecond = 0;
        private int elapsedSeconds = 0;

        private int sentDatasets = 0;

        DataThread(BluetoothSocket socket) {
            mmSocket = socket;
            OutputStream tmpOut = null;
            InputStream tmpIn = null;

            try {
                tmpOut = socket.getOutputStream();

                // Get the input stream from the socket.
                tmpIn = socket.getInputStream();
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

            // If getting a stream fails, the matching field stays null.
            mmOutputStream = tmpOut;
            mmInputStream = tmpIn;

            // Each new data thread resets synchronizeTime in the shared extras.
            extras.putBoolean("synchronizeTime", false);
            showNotification();
        }

        private void showNotification() {
            final String channelId = "PumpScanner Notification Channel ID";
            // A missing connectToPump flag counts as true for the name here. Below, getBoolean
            // without a default returns false, so the same missing flag opens CommDashboard.
            String name = extras.getBoolean("connectToPump", true) ? deviceSettings.getPumpName()
                    : extras.getString("commName");
            String title = getString(R.string.notification_title_bt_connected);
            String text = getString(R.string.bluetooth_hint2) + " " + name;

            Intent notifyIntent = null;
            if (extras.getBoolean("connectToPump")) {
                notifyIntent = new Intent(Bluetooth.this, Dashboard.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            } else {
                notifyIntent = new Intent(Bluetooth.this, CommDashboard.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            // Android 12 and later require a mutability flag on PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getActivity(Bluetooth.this, 0,
                    notifyIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channels exist only from Android 8 on. Creating a channel with an existing ID only
            // updates it, so repeating this for each connection has no further effect.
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

            // This makes the service a foreground service so it keeps running with the connection.
            // The notification ID must be non-zero.
            startForeground(1, notification);
        }

        void getParams() {
            // receiveData stays false unless pumpNo is non-zero and a profile exists for it. In
            // that case the factors keep their earlier values, which are null in a new thread.
            receiveData = false;
            if (deviceSettings.getPumpNo() != 0) {
                PumpDatabase profile = PumpDatabases.getProfile(deviceSettings.getPumpNo());

                if (profile != null) {
                    // PSK2 and PSK2A pumps use a speed factor of 0.5, and all others use 20.0.
                    speedFactor = profile.getAppendedPump() == Global.appendedPump.PSK2.ordinal() ||
                            profile.getAppendedPump() == Global.appendedPump.PSK2A.ordinal() ?
                            0.5 :
                            20.0;
                    voltageFactor = profile.getVoltageFactor();
                    currentFactor = profile.getCurrentFactor();
                    currentOffset = profile.getCurrentOffset();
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
                    flowCoefficients[Global.coefficients.PARABOL_A.ordinal()] = flowCoefficients[Global.coefficients.CORR_FACTOR.ordinal()];
                    // The vertex of A·x² + B·x lies at -B/(2A) = (max + min)/2, halfway between
                    // the lifts. For example, A = 1, max = 10 and min = 2 give B = -12 and C =
                    // (144/4 - 4 + 24)/2 = 28. A correction factor of 0 makes C infinite or NaN,
                    // because Double division does not throw.
                    flowCoefficients[Global.coefficients.PARABOL_B.ordinal()] = (-1) * flowCoefficients[Global.coefficients.PARABOL_A.ordinal()] *
                            (profile.getMaxLift() + profile.getMinLift());
                    flowCoefficients[Global.coefficients.PARABOL_C.ordinal()] = (Math.pow(flowCoefficients[Global.coefficients.PARABOL_B.ordinal()], 2) /
                            (4 * flowCoefficients[Global.coefficients.PARABOL_A.ordinal()])
                            - flowCoefficients[Global.coefficients.PARABOL_A.ordinal()] * Math.pow(profile.getMinLift(), 2)
                            - flowCoefficients[Global.coefficients.PARABOL_B.ordinal()] * profile.getMinLift()) / 2;

                    receiveData = true;
                }
            }
        }

        public void run() {
            // Version 0/1 data is read in chunks of up to 17 bytes. At end of stream the stream
            // read returns -1, and that value is passed on unchanged.
            byte[] buffer = new byte[17];
            int iTemp = 0;
            int iProTypeByte = 0;

            final int HEADER_PART_LENGTH = 2;

            try {
                while (true) {
                    if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                        // read bytes
                        int length = mmInputStream.read(buffer);
                        read(buffer, length);
                    } else if (deviceSettings.getProtocolVersion() == 2) {
                        // DataInputStream adds no buffering, so wrapping the socket stream again
                        // on each pass drops no bytes.
                        DataInputStream in = new DataInputStream(mmInputStream);
                        byte[] bExtendedTypeByte;
                        bExtendedTypeByte = new byte[1024];
                        iTemp = 0;

                        in.readFully(bExtendedTypeByte, iTemp, 1); /* read first PT as 1 Byte */
                        // Java bytes are signed, so the first byte is made unsigned before it is
                        // compared with 0x81. Any first byte other than 0x01 or 0x81 switches the
                        // protocol to version 1. For 0x7B and 0x74 the byte goes to the handler as
                        // PROGRAMMING and the loop restarts. Other values are still parsed as a
                        // version 2 header in this pass, and only the next pass takes the version
                        // 0/1 path.
                        if (bExtendedTypeByte[iTemp] != 0x01 && SecurityUtils.handleUnsigned(bExtendedTypeByte[iTemp]).intValue() != 0x81) {
                            deviceSettings.setProtocolVersion(1);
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
                        // Bytes 1 to 4 of the header are all read so the stream stays aligned, but
                        // bytes 3 and 4 are not used here.
                        in.readFully(bExtendedTypeByte, iTemp, 4);
                        iProTypeByte = SecurityUtils.handleUnsigned(bExtendedTypeByte[iTemp]).intValue() * 256 +
                                SecurityUtils.handleUnsigned(bExtendedTypeByte[iTemp + 1]).intValue();
                        iTemp += 4;

                        // Read length of payload
                        in.readFully(bExtendedTypeByte, iTemp, HEADER_PART_LENGTH);
                        // The payload size is the 16-bit big-endian length field minus 2. For
                        // example, bytes 0x00 0x12 give 18 - 2 = 16 payload bytes, and the 2 CRC
                        // bytes are read separately after them.
                        int iPayloadLength = SecurityUtils.handleUnsigned(bExtendedTypeByte[iTemp]).intValue() * 256 +
                                SecurityUtils.handleUnsigned(bExtendedTypeByte[iTemp + 1]).intValue() - 2;

                        // Read payload
                        byte[] bPayload = new byte[iPayloadLength];
                        // readFully blocks until every byte has arrived. If the stream ends first
                        // it throws EOFException, an IOException, which is reported as LOST.
                        in.readFully(bPayload, 0, iPayloadLength);

                        // Read CRC and compare with calculated one
                        byte[] bCRC = new byte[HEADER_PART_LENGTH];
                        in.readFully(bCRC, 0, HEADER_PART_LENGTH);
                        // The received CRC is little-endian, so bytes 0x34 0x12 give 0x1234. The
                        // calculated CRC covers the payload only, not the header.
                        int iCRC_temp = SecurityUtils.handleUnsigned(bCRC[1]).intValue() * 256 + SecurityUtils.handleUnsigned(bCRC[0]).intValue();
                        int iCRC_calc = SecurityUtils.generateCRC16(bPayload);
                        if (iCRC_temp == iCRC_calc) {
                            switch (iProTypeByte) {
                                case 0x24:  { // Historical Data
                                    bPayload = SecurityUtils.messageAESDecryption(0x24, bPayload);
                                    if (bPayload != null) {
                                        // Historical frames (0x24 here, 0x4A below) only
                                        // accumulate here. They go to the save thread when a flash
                                        // data frame arrives, and null decryption results are
                                        // dropped.
                                        historicalHourData.add(bPayload);
                                    }
                                    break;
                                }
                                case 0x26:  { // PSK2A Flash Data
                                    bPayload = SecurityUtils.messageAESDecryption(0x26, bPayload);
                                    if (bPayload != null) {
                                        PumpData pumpData = getPSK2AFlashData(bPayload);
                                        mHandler.obtainMessage(Global.messageCode.ACTUAL.ordinal(), -1, -1, pumpData).sendToTarget();

                                        // This flush ignores stopDownloadStoredData, unlike
                                        // sendHistoricalHourData, which handles 0x4C frames.
                                        if (historicalHourData.size() > 0) {
                                            mySaveHandler.obtainMessage(-1, -1, -1, historicalHourData).sendToTarget();
                                            // A fresh list replaces the handed-off one, so the
                                            // save thread keeps sole use of the old list and later
                                            // frames never change it.
                                            historicalHourData = new ArrayList<>();
                                        }
                                    }
                                    break;
                                }
                                case 0x27:  { // Running Time Data
                                    getRunningTimeData(SecurityUtils.messageAESDecryption(0x27, bPayload));
                                    break;
                                }
                                case 0x28:  { // DM Installation Settings
                                    getDMInstallationSettings(SecurityUtils.messageAESDecryption(0x28, bPayload));
                                    break;
                                }
                                case 0x2B:  { // Feedback
                                    getFeedback(bPayload);
                                    break;
                                }
                                case 0x2D:
                                case 0x4D:  { // Errorlist
                                    getErrorList(bPayload);
                                    break;
                                }
                                case 0x2E:  { // Communicator Settings
                                    getCommSettings(SecurityUtils.messageAESDecryption(0x2E, bPayload));
                                    break;
                                }
                                case 0x2F:   // General Acknowledgment
                                    getAcknowledgment(bPayload);
                                    break;
                                case 0x30:  // Error Debug
                                    getErrorDebug(bPayload);
                                    break;
                                case 0x31:  { // Communicator Status
                                    getCommStatus(SecurityUtils.messageAESDecryption(0x31, bPayload));
                                    break;
                                }
                                case 0x32:   // Communicator Actual
                                    getCommActual(SecurityUtils.messageAESDecryption(0x32, bPayload));
                                    break;
                                case 0x35:   // Sim Card ID
                                    getSIMID(SecurityUtils.messageAESDecryption(0x35, bPayload));
                                    break;
                                case 0x36:   // Bluetooth
                                    getBluetoothInfo(bPayload);
                                    break;
                                case 0x37:   // RSSI
                                    getCommRSSI(bPayload);
                                    break;
                                case 0x41:  { // PS2 Installation Settings
                                    getPS2InstallationSettings(SecurityUtils.messageAESDecryption(0x41, bPayload));
                                    break;
                                }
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
                                        PumpData pumpData = getPS2FlashData(bPayload);
                                        mHandler.obtainMessage(Global.messageCode.ACTUAL.ordinal(), -1, -1, pumpData).sendToTarget();

                                        sendHistoricalHourData();
                                    }
                                    break;
                                }
                                case 0x55: { // Communication APN Settings
                                    getCommAPNSettings(SecurityUtils.messageAESDecryption(0x55, bPayload));
                                    break;
                                }
                                case 0x5B: // Password information
                                    getPWInformation(SecurityUtils.messageAESDecryption(0x5B, bPayload));
                                    break;
                                case 0x6A: { // Leasing codes
                                    getLeasingCodeResult(SecurityUtils.messageAESDecryption(0x6A, bPayload));
                                    break;
                                }
                            }
                        } else {
                            // A CRC mismatch reports LOST but does not end the loop, so reading
                            // continues with the next frame.
                            Log.e(TAG, "CRC error at msg: " + iProTypeByte + ". CRC_trans: " + iCRC_temp + "  CRC_calc: " + iCRC_calc);
                            mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.LOST.ordinal(), -1).sendToTarget();
                        }
                    }
                }
            } catch (IOException e) {
                // Only I/O failures report LOST. Any other exception is logged, and the thread
                // then ends without notifying the handler.
                mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.LOST.ordinal(), -1).sendToTarget();
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        private void sendHistoricalHourData() {
            // Nothing is sent while stopDownloadStoredData is set. The collected hours stay in the
            // list and go out with the first flush after the flag is cleared.
            if (historicalHourData.size() > 0 && !stopDownloadStoredData) {
                mySaveHandler.obtainMessage(-1, -1, -1, (Object)historicalHourData).sendToTarget();
                historicalHourData = new ArrayList<>();
            }
        }

    }

    public class LocalBinder extends Binder {
        public Bluetooth getService() { return Bluetooth.this; }
    }

}
