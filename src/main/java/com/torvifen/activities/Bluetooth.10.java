package com.torvifen.activities;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.messages.PumpData;
import com.torvifen.v2protocol.ProtocolOutputStreamV2;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

public class Bluetooth extends Service {

    private static final String TAG;

    private Database db = null;
    private DeviceSettings deviceSettings;

    private static final UUID SerialPortServiceClass_UUID;

    //timeStamp value.>>>Only for historical data<<<
    private String sTimestamp = "";

    private ConnectThread mConnectThread;
    private BluetoothSocket bluetoothSocket = null;

    private BluetoothAdapter mBluetoothAdapter;
    private ProtocolOutputStreamV2 protocolOutputStreamV2;

    private static int deviceClass;
    private Handler mHandler;

    private Bundle extras;

    private boolean stopDownloadStoredData = false;

    /**
     * This thread runs during a connection with a remote device. It handles all incoming and outgoing transmissions.
     */
    private class DataThread extends Thread {

        private final BluetoothSocket mmSocket;
        private final InputStream mmInputStream;
        private final OutputStream mmOutputStream;
        private ArrayList<byte[]> historicalHourData;
        private byte[] rawData;
        private byte timeStamp0, timeStamp1, timeStamp2;
        Looper mLooper;
        SaveHandler mySaveHandler;

        private void saveData() {
            // All three zero means no hour has started yet, so there is nothing to flush.
            // Otherwise the finished hour goes to the save handler and a fresh list begins.
            if ((timeStamp0 != 0) || (timeStamp1 != 0) || (timeStamp2 != 0)) {
                mySaveHandler.obtainMessage(-1, -1, -1, historicalHourData).sendToTarget();
                historicalHourData = new ArrayList<>();
            }
            // The first three bytes of the current record mark the hour now being collected.
            timeStamp0 = rawData[0];
            timeStamp1 = rawData[1];
            timeStamp2 = rawData[2];
        }

        private void requestData() {
            // Runs first so sTimestamp matches the request being sent.
            buildTimestamp();
            // Frame: 254, command 1, four timestamp bytes, 254.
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

                    // With protocol 0 or 1, records are kept only when a profile exists; with a
                    // null profile the whole package is dropped.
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
                        // With other protocols, class 3 drops records above 950, class 4 keeps
                        // all, and any other class keeps none.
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
                    db.insertHistoricalData(extras.getString("BTMacAddress"), pumpData, sTimestamp);
                    Log.d(TAG, "historical: package saved");
                } else {
                    Log.w(TAG, "historicalpackage is invalid, < 0");
                }
                // Sent even when nothing was saved, so the device moves on to the next package.
                confirmData();
            }
        }

        private void buildTimestamp() {
            DecimalFormat doubleDigitFormat = new DecimalFormat("00");
            // The byte cast keeps only the low 8 bits, so %02X always yields two hex digits, even
            // for values above 127.
            String timeStamp0 = String.format("%02X", (byte) extras.getInt("timeStamp0"));
            String timeStamp1 = String.format("%02X", (byte) extras.getInt("timeStamp1"));
            String timeStamp2 = String.format("%02X", (byte) extras.getInt("timeStamp2"));
            String timeStamp3 = String.format("%02X", (byte) extras.getInt("timeStamp3"));

            // The substring indexes assume each byte becomes an 8-character binary string. Layout:
            // byte 0 holds the year in bits 0-5 and the month's high bits in 6-7; byte 1 holds the
            // month's low bits in 0-1, the day in 2-6 and an afternoon flag in 7; byte 2 holds the
            // hour in 0-3 and the minute's high bits in 4-7; byte 3 holds the minute's low bits in
            // 0-1 and the seconds in 2-7.
            int year = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp0).substring(0, 6), 2);
            // Month and day are stored zero-based. For bytes 5C 4A 3A 1E this gives year 23, month
            // 2, day 6, 03:40:30.
            int month = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp0).substring(6, 8) + SecurityUtils.convertHexToBinary(timeStamp1).substring(0, 2), 2) + 1;
            int day = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp1).substring(2, 7), 2) + 1;
            int hour = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp2).substring(0, 4), 2);
            int isTimeOfDay = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp1).substring(7, 8));
            if (isTimeOfDay == 1) {
                hour += 12;
            }
            int minute = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp2).substring(4, 8) + SecurityUtils.convertHexToBinary(timeStamp3).substring(0, 2), 2);
            int seconds = Integer.parseInt(SecurityUtils.convertHexToBinary(timeStamp3).substring(2, 8), 2);

            // The stored year is the raw offset (23), while the log line adds 2000.
            sTimestamp = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + seconds;
            Log.i(TAG, "Build timestamp " + (year + 2000) + "/" + month + "/" + day + " " + hour + ":" + doubleDigitFormat.format(minute) + ":" + doubleDigitFormat.format(seconds));
        }

        private void confirmData() {
            Log.w("historical", "Confirmation sent");

            // Protocol 0/1 confirms with the frame 254, 2, 254; later protocols use short message
            // 22.
            if ((deviceSettings.getProtocolVersion() == 0) || (deviceSettings.getProtocolVersion() == 1)) {
                write(new byte[]{(byte) 254, 2, (byte) 254});
            } else {
                // Once the stop flag is set, no confirmation goes out, so the device sends no
                // further stored data.
                if (!stopDownloadStoredData) {
                    protocolOutputStreamV2.sendShortMessageBluetooth(22);
                }
            }
        }

        public DataThread(BluetoothSocket btSocket) {
            mmSocket = btSocket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            DataThread.this.setName("DataThread");

            try {
                tmpIn = mmSocket.getInputStream();
                tmpOut = mmSocket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "I/O Exception: " + e.getMessage(), e);
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

            // Both streams stay null if getting them failed; write then throws
            // NullPointerException.
            mmInputStream = tmpIn;
            mmOutputStream = tmpOut;

            if (mmSocket != null) {
                Log.d(TAG, "connected");
            } else {
                Log.e(TAG, "not connected");
            }
        }

        /**
         * Write to the connected OutStream.
         *
         * @param bytes The bytes to write
         */
        public void write(byte[] bytes) {
            try {
                // Write errors are ignored; the 50 ms pause runs either way and spaces consecutive
                // frames.
                mmOutputStream.write(bytes, 0, bytes.length);
            } catch (IOException e) {
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }

            // Needs at least two bytes. Command 0x0A also triggers getParams.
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
                // Any partial hour still collected is handed to the save handler before the looper
                // is stopped. An exception from any close skips these steps.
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

        ConnectThread(BluetoothDevice device) {
            BluetoothSocket btSocket = null;
            try {
                // On failure the socket stays null; connect() then throws, which is reported as
                // FAILED.
                btSocket = device.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            Bluetooth.this.bluetoothSocket = btSocket;
        }

        public void run() {
            setName("ConnectThread");

            // Cancel discovery
            if (mBluetoothAdapter != null) {
                // Discovery is cancelled first because it slows down connect().
                mBluetoothAdapter.cancelDiscovery();
            } else {
                Log.e(TAG, "Device does not support Bluetooth");
            }
            try {
                // Blocks until connected or failed; closing the socket from cancel() makes it
                // throw.
                bluetoothSocket.connect();
            } catch (Exception e) {
                mHandler.obtainMessage(Global.messageCode.CONNECTION.ordinal(), Global.statusMessage.FAILED.ordinal(), -1, null).sendToTarget();
                try {
                    bluetoothSocket.close();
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
                bluetoothSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    }

}
