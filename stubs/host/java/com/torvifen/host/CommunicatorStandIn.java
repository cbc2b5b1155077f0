/*
 * Stand-in for the communicator device (the data logger at a pump site): it answers the app's ping
 * with its key id (the reply that tells a communicator from a pump), then the protocol V2 requests
 * with the byte layouts that Bluetooth.DataThread's parsers read (status, actual values, settings,
 * APN, RSSI, Bluetooth counters, SIM id), encoded from the values it holds, and keeps the settings
 * and APN that the app sends encrypted. Its ciphers are SecurityUtils' with this project's keys.
 */
package com.torvifen.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommunicatorStandIn extends SppDeviceStandIn {

    /** The key id it tells the app in the ping reply (which holds no 0xFF: the app would take it for a V1 record). */
    private static final byte[] KEY_ID = {0x4C, 0x31, 0x07, 0x5E};

    // status
    public volatile int hardwareVersion = 4;
    public volatile String firmwareVersion = "5.20";
    /** 0 no SIM, 1 a wrong SIM, 2 the right SIM. */
    public volatile int simStatus = 2;
    /** 1 the production server, higher the test server. */
    public volatile int serverAddress = 1;
    public volatile int networkSignal = 72;
    public volatile int mobileCountryCode = 262;
    public volatile int mobileNetworkCode = 3;
    public volatile int localAreaCode = 4660;
    public volatile int cellId = 46227;
    /** 1 network only, 2 network and server. */
    public volatile int connection = 2;
    /** Serial numbers (8 digits) of the paired pumps. */
    public volatile String[] pumps = {"20123456", "20654321"};

    // actual values
    public volatile double openCircuitVoltage = 21.5;
    public volatile double inputVoltage = 13.2;
    /** Raw battery voltage byte: 118 is empty, each step above is 10 %. */
    public volatile int batteryVoltage = 126;
    public volatile double chargeVoltage = 13.8;
    public volatile double shortCircuitCurrent = 1.5;
    public volatile int irradiation = 850;
    public volatile int deviceTemperature = 25;
    /** Seconds to the next sample. */
    public volatile int countDown = 342;

    // Bluetooth counters per paired pump
    public volatile int[] successfulConnections = {190, 70};
    public volatile int[] totalConnections = {200, 100};

    public volatile String simId = "89492100329510782177";
    public volatile int[] rssi = {64, 30, 0, 0, 0, 0, 0};
    public volatile int[] rssiCellIds = {46227, 46228, 0, 0, 0, 0, 0};

    // settings, kept as the app sends them
    public volatile String name = "Well field 3";
    public volatile int sampleRate = 15;
    public volatile int mcc = 0;
    public volatile int mnc = 0;
    public volatile boolean retry = false;
    public volatile boolean apnOption = true;
    public volatile int retryValue = 60;
    public volatile int sessionLimit = 0;
    public volatile String apn = "web.example";

    /** Whether it refuses the firmware blocks that it is sent (NAK) instead of taking them (ACK). */
    public volatile boolean refusesBlocks = false;

    /** The ids of every message received, in order. */
    public final List<Integer> received = new CopyOnWriteArrayList<>();

    public CommunicatorStandIn(String address, String name) {
        super(address, name);
    }

    @Override
    protected void serve(InputStream fromApp, OutputStream toApp) throws IOException {
        Message message;
        while ((message = readMessage(fromApp)) != null) {
            received.add(message.id);
            switch (message.id) {
                case 4: // ping: the key id, as the first bytes of a feedback payload
                    byte[] reply = new byte[16];
                    System.arraycopy(KEY_ID, 0, reply, 0, 4);
                    writeMessage(toApp, 0x2B, reply);
                    break;
                case 28:
                    writeMessage(toApp, 0x2E, encrypted(KEY_ID, settings()));
                    break;
                case 30:
                    writeMessage(toApp, 0x32, encrypted(KEY_ID, actual()));
                    break;
                case 31:
                    writeMessage(toApp, 0x31, encrypted(KEY_ID, status()));
                    break;
                case 32:
                    writeMessage(toApp, 0x37, rssi());
                    break;
                case 33:
                    writeMessage(toApp, 0x36, bluetoothInfo());
                    break;
                case 34:
                    writeMessage(toApp, 0x35, encrypted(KEY_ID, simIdentity()));
                    break;
                case 86:
                    writeMessage(toApp, 0x55, encrypted(KEY_ID, apnSettings()));
                    break;
                case 46:
                    keepSettings(decrypted(46, message.payload));
                    break;
                case 85:
                    keepApn(decrypted(85, message.payload));
                    break;
                case 57: // a firmware block: a general acknowledgment, ASCII ACK or NAK, of message 57
                    byte[] acknowledgment = new byte[12];
                    acknowledgment[9] = (byte) (refusesBlocks ? 21 : 6);
                    acknowledgment[11] = 57;
                    writeMessage(toApp, 0x2F, acknowledgment);
                    break;
                default: // 1 heartbeat, 12 sample, 13 rescan, 15 leave, 17 update complete: nothing to answer
                    break;
            }
        }
    }

    private byte[] status() {
        byte[] data = new byte[26 + 6 * 8];
        data[5] = (byte) hardwareVersion;
        String[] version = firmwareVersion.split("\\.");
        data[6] = (byte) Integer.parseInt(version[0]);
        data[7] = (byte) Integer.parseInt(version[1]);
        data[8] = (byte) simStatus;
        data[9] = (byte) serverAddress;
        nibbles(data, 10, cellId);
        data[14] = (byte) networkSignal;
        data[15] = (byte) (mobileCountryCode / 100);
        data[16] = (byte) (mobileCountryCode % 100);
        data[17] = (byte) (mobileNetworkCode / 100);
        data[18] = (byte) (mobileNetworkCode % 100);
        nibbles(data, 19, localAreaCode);
        data[23] = (byte) connection;
        data[24] = (byte) pumps.length;
        for (int i = 0; i < pumps.length; i++) {
            digitPairs(data, 26 + 6 * i, pumps[i]);
        }
        return data;
    }

    private byte[] actual() {
        byte[] data = new byte[14];
        data[5] = (byte) Math.round(openCircuitVoltage * 10);
        data[6] = (byte) Math.round(inputVoltage * 10);
        data[7] = (byte) batteryVoltage;
        data[8] = (byte) Math.round(chargeVoltage * 10);
        data[9] = (byte) Math.round(shortCircuitCurrent * 100);
        data[10] = (byte) (irradiation / 10);
        data[11] = (byte) (deviceTemperature + 40);
        data[12] = (byte) (countDown % 256);
        data[13] = (byte) (countDown / 256);
        return data;
    }

    private byte[] bluetoothInfo() {
        byte[] data = new byte[32];
        for (int i = 0; i < successfulConnections.length; i++) {
            data[4 * i] = (byte) successfulConnections[i];
            data[4 * i + 1] = (byte) (successfulConnections[i] >> 8);
            data[4 * i + 2] = (byte) totalConnections[i];
            data[4 * i + 3] = (byte) (totalConnections[i] >> 8);
        }
        return data;
    }

    private byte[] simIdentity() {
        byte[] data = new byte[15];
        digitPairs(data, 5, simId);
        return data;
    }

    private byte[] rssi() {
        byte[] data = new byte[35];
        for (int i = 0; i < 7; i++) {
            data[5 * i] = (byte) rssi[i];
            nibbles(data, 5 * i + 1, rssiCellIds[i]);
        }
        return data;
    }

    private byte[] settings() {
        byte[] data = new byte[48];
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, data, 5, Math.min(text.length, 30));
        data[35] = (byte) sampleRate;
        data[36] = (byte) (mcc >> 8);
        data[37] = (byte) mcc;
        data[38] = (byte) (mnc >> 8);
        data[39] = (byte) mnc;
        data[40] = (byte) ((retry ? 1 : 0) + (apnOption ? 2 : 0));
        data[41] = (byte) retryValue;
        data[42] = (byte) (retryValue >> 8);
        data[43] = (byte) sessionLimit;
        data[44] = (byte) (sessionLimit >> 8);
        return data;
    }

    private byte[] apnSettings() {
        byte[] data = new byte[112];
        byte[] text = apn.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, data, 5, Math.min(text.length, 99));
        return data;
    }

    /** The settings block of message 46: the layout of the settings it sends (0x2E). */
    private void keepSettings(byte[] data) {
        if (data == null) return;
        name = text(data, 5, 30);
        sampleRate = data[35] & 0xFF;
        mcc = (data[36] & 0xFF) * 256 + (data[37] & 0xFF);
        mnc = (data[38] & 0xFF) * 256 + (data[39] & 0xFF);
        retry = (data[40] & 1) != 0;
        apnOption = (data[40] & 2) != 0;
        retryValue = (data[41] & 0xFF) + (data[42] & 0xFF) * 256;
        sessionLimit = (data[43] & 0xFF) + (data[44] & 0xFF) * 256;
    }

    private void keepApn(byte[] data) {
        if (data == null) return;
        apn = text(data, 5, 99);
    }

    private static String text(byte[] data, int from, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < from + length; i++) {
            if (data[i] != 0) text.append((char) data[i]);
        }
        return text.toString();
    }

    /** A number as four bytes weighted 4096, 256, 16, 1, as the app adds them up. */
    private static void nibbles(byte[] data, int at, int value) {
        data[at] = (byte) (value / 4096);
        data[at + 1] = (byte) (value % 4096 / 256);
        data[at + 2] = (byte) (value % 256 / 16);
        data[at + 3] = (byte) (value % 16);
    }

    /** Digits as one byte per pair, as the app prints them back ("%02d" per byte). */
    private static void digitPairs(byte[] data, int at, String digits) {
        for (int i = 0; i < digits.length() / 2; i++) {
            data[at + i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2));
        }
    }
}
