/*
 * Stand-in for the pump device (a PS2, device class 4, a PSK2A data module, class 3, or a pump with
 * a data module V1, the PS1 family) at the far end of the Bluetooth SPP link, and the host's part
 * that connects it under Robolectric: pair() makes the adapter enabled and the device bonded and
 * switches it on; SppDeviceStandIn's shadows hand the app an RFCOMM socket whose streams lead to
 * the stand-in and report it in a scan.
 * It speaks protocol V2 as ProtocolOutputStreamV2, ProtocolInputStreamV2, Bluetooth.DataThread and
 * SecurityUtils define it (CRC16 and the message cipher are SecurityUtils' own), and answers from
 * the values it holds: ping -> feedback with its key id, settings request -> settings block,
 * settings write -> stored, actual request -> live frame, password group -> password block,
 * password write -> stored, error counters request -> counters, reset -> zero, stored data after a
 * time stamp -> its hour records newer than that, a batch at a time until the app has the last,
 * each batch closed by a live frame (which counts the records still to send), leasing code ->
 * result (issued codes are taken once), factory reset -> its settings back to a new pump's. Settings bytes it does not name are kept as last written.
 * Program request (5 data module V2, 9 PS2 with feedback; 7 PSK2A without) -> bootloader: it echoes
 * the magic byte once and NAKs for packet 1, then takes the 263-byte packets (01, then twice
 * number, inverse, 128 bytes, byte sum), ACKs a good one and keeps its bytes, NAKs a bad one, and
 * ACKs the closing 04, after which it holds the image and speaks protocol V2 again. V2 frames that
 * come between the packets (the app's heartbeat) are skipped.
 * A PS1 pump speaks protocol V1 (Bluetooth.DataThread.read, Dashboard.sendSettings): it sends its
 * settings frame (FE 0A, 83 bytes, FE) when the link opens, answers the data request (FE 01 time
 * FE) and each heartbeat (FE 14 FE) with a live frame (FF, 16 bytes), keeps the settings the app
 * writes (FE 0A ... FE) and takes the factory reset (FE 1E FE). V1 bytes never carry FE or FF inside a frame.
 */
package com.torvifen.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SecurityUtils;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PumpStandIn extends SppDeviceStandIn {

    /** Feedback (0x2B) codes in payload byte 0: ASCII ACK and NAK. */
    private static final int ACK = 6;
    private static final int NAK = 21;
    private static final int FEEDBACK = 0x2B;
    /** App: password group (plain, 1 byte). Pump: password block 0x5B. App: password write 0x5B. */
    private static final int PASSWORD_GROUP = 90;
    private static final int PASSWORD = 0x5B;
    /** Settings block after the key id; the app's settings message is 4 + 160 bytes. */
    private static final int SETTINGS_LENGTH = 160;
    private static final int NAME_LENGTH = 30;
    private static final int PASSWORD_LENGTH = 31;
    /** App: error counters request and reset; pump: the 40 counters, plain (0x2D data module, 0x4D PS2). */
    private static final int ERROR_LIST_REQUEST = 29;
    private static final int ERROR_LIST_RESET = 16;
    /** App: a leasing code (encrypted); pump: its result and content (encrypted). */
    private static final int LEASING_CODE = 105;
    private static final int LEASING_RESULT = 0x6A;
    /** App: factory reset (encrypted 1); V1: FE 1E FE. */
    private static final int FACTORY_RESET = 21;
    private static final int LEGACY_RESET = 0x1E;
    /** App: stored data after a time stamp (plain 2 and the four packed time bytes), batch received. */
    private static final int STORED_DATA_REQUEST = 35;
    private static final int STORED_DATA_RECEIVED = 22;
    /** Hour records per batch; the live frame after them hands the batch to the app's database. */
    private static final int STORED_BATCH = 4;
    /** App: start the bootloader of the data module V2, the PS2, the PSK2A. */
    private static final int PROGRAM_DM_V2 = 5;
    private static final int PROGRAM_PS2 = 9;
    private static final int PROGRAM_PSK2A = 7;
    /** Bootloader: packet start, end of transfer, and the magic bytes of the two image kinds. */
    private static final int SOH = 0x01;
    private static final int EOT = 0x04;
    private static final int MAGIC = 0x7B;
    private static final int MAGIC_PSK = 0x74;
    private static final int BLOCK = 128;
    /** V1: frame marks, the commands of the app, and the settings frame's length. */
    private static final int LEGACY_MARK = 0xFE;
    private static final int LEGACY_DATA = 0xFF;
    private static final int LEGACY_DATA_REQUEST = 0x01;
    private static final int LEGACY_SETTINGS = 0x0A;
    private static final int LEGACY_HEARTBEAT = 0x14;
    private static final int LEGACY_SETTINGS_LENGTH = 83;
    /** Bits 5, 6 and 7 of this V1 settings byte are the pump number's 256, 512 and 1024. */
    private static final int LEGACY_PUMP_NO_HIGH_BITS_AT = 75;

    /**
     * The two V2 pump families: message ids and where the values this stand-in names sit in the
     * settings block (ProtocolInputStreamV2, after the key id) and the live frame (getPSK2AFlashData
     * / getPS2FlashData). Offsets not listed are the same in both.
     */
    public enum Family {
        PSK2A(3, 2, 26, 0x28, 40, 23, 0x26, 51, 14, 44, 48, 70, 76, 100, 0.01),
        PS2(4, 71, 69, 0x41, 65, 73, 0x4C, 42, 11, 41, 44, 66, 72, 1, 1),
        /** Protocol V1: no V2 message ids; the offsets are those of the V1 settings frame. */
        PS1(2, -1, -1, -1, -1, -1, -1, 16, 20, 50, 51, 14, 6, 1, 1);

        public final int deviceClass, ping, settingsRequest, settingsReply, settingsWrite, actualRequest, actualReply;
        final int actualLength, nameAt, pumpNoAt, tdhAt, clockAt, speedLimitAt;
        /** Raw speed limit = value * speedLimitScale; motor speed = raw * motorSpeedUnit. */
        final double speedLimitScale, motorSpeedUnit;

        Family(int deviceClass, int ping, int settingsRequest, int settingsReply, int settingsWrite, int actualRequest,
               int actualReply, int actualLength, int nameAt, int pumpNoAt, int tdhAt, int clockAt, int speedLimitAt,
               double speedLimitScale, double motorSpeedUnit) {
            this.deviceClass = deviceClass;
            this.ping = ping;
            this.settingsRequest = settingsRequest;
            this.settingsReply = settingsReply;
            this.settingsWrite = settingsWrite;
            this.actualRequest = actualRequest;
            this.actualReply = actualReply;
            this.actualLength = actualLength;
            this.nameAt = nameAt;
            this.pumpNoAt = pumpNoAt;
            this.tdhAt = tdhAt;
            this.clockAt = clockAt;
            this.speedLimitAt = speedLimitAt;
            this.speedLimitScale = speedLimitScale;
            this.motorSpeedUnit = motorSpeedUnit;
        }
    }

    public final Family family;
    public final String address;
    /** The Bluetooth name a scan shows. */
    public final String bluetoothName;

    // Identity and versions (settings bytes 1..10), sent but never written by the app.
    public volatile int keyId = 0x5A17C3E9;
    public volatile int pumpId = 20123456;
    public volatile int hardwareVersion = 2;
    /** Data module / PS2 controller software, "major.minor"; the app asks for a password from 4.3 / 1.41. */
    public volatile String softwareVersion;
    public volatile String pumpSoftwareVersion;

    // Settings the app reads and writes.
    public volatile String pumpName;
    /** Profile number in res/raw/e_pumps: 5065 is a PS2, 529 a PSK2A. */
    public volatile int pumpNo;
    public volatile int tdh;
    /** Speed limit byte: 0 none, 1 speed limit, 2 pump off. */
    public volatile int speedMode;
    /** Speed limit as DeviceSettings holds it: rpm on a PS2; a PSK2A sends it times 100. */
    public volatile double speedLimit;
    /** The pump clock runs this far from the host's. */
    public volatile long clockOffsetMillis = 0;

    // Protection on, with the default passwords PasswordConfig sets, by Global.password_group
    // ordinal (ADMIN, USER, GUEST).
    public volatile boolean passwordActive = true;
    public final String[] passwords = {"Admin", "User", "Guest"};

    // Live values.
    public volatile double inputVoltage = 312.5;
    public volatile double inputCurrent = 4.25;
    /** rpm on a PS2; the PSK2A frame carries hundredths of the value. */
    public volatile double motorSpeed;
    public volatile int pcbTemperature = 38;
    public volatile boolean systemOn = true;
    public volatile boolean pumpOn = true;

    /** Stored hour records: one per hour back from the current one, of the live values above. */
    public volatile int storedHours = 24;
    /** The hours of the running download not sent yet, oldest first. */
    private final java.util.Deque<Calendar> pendingHours = new java.util.concurrent.ConcurrentLinkedDeque<>();

    /** Error counters, as DebugView lists them (error1 to error40). */
    public final int[] errorCounters = {3, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Leasing codes issued for this pump, with the content each applies (the result's second byte,
     * as LeasingCodeResultCreator reads it). A code is taken once; other codes are not valid.
     */
    public final Map<String, Integer> issuedLeasingCodes = new ConcurrentHashMap<>();
    private final Set<String> usedLeasingCodes = ConcurrentHashMap.newKeySet();
    /** The leasing codes the app sent, in order. */
    public final List<String> receivedLeasingCodes = new CopyOnWriteArrayList<>();

    /**
     * Time the pump and the link take to answer. Also keeps the app's request loop (a new request
     * on each live frame, after a 50 ms pause in DataThread.write) from running back to back.
     */
    public volatile long answerDelayMillis = 100;

    /** The pump is switched off during an update, after taking this many packets (0: never). */
    public volatile int switchOffAfterPackets;

    /** The settings block as last written; the named values above are laid over it when sent. */
    private byte[] settingsMemory;
    private volatile int garbleType = -1;
    /** The magic byte the bootloader waits for, 0 while it is not running. */
    private volatile int bootloaderMagic;
    private final java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();
    private volatile byte[] image;

    private PumpStandIn(Family family, String address, String bluetoothName) {
        super(address, bluetoothName);
        this.family = family;
        this.address = address;
        this.bluetoothName = bluetoothName;
        factoryDefaults();
        if (family == Family.PS1) {
            softwareVersion = "1.50";
            pumpSoftwareVersion = "1.20";
            motorSpeed = 2840;
            // one byte in the PS600 profile's steps of about 0.02 V
            inputVoltage = 2.5;
        } else if (family == Family.PS2) {
            softwareVersion = "1.80";
            pumpSoftwareVersion = "1.80";
            motorSpeed = 2850;
        } else {
            softwareVersion = "4.40";
            pumpSoftwareVersion = "2.30";
            motorSpeed = 48.5;
        }
    }

    /** The settings of a new pump, which a factory reset brings back. */
    private synchronized void factoryDefaults() {
        pumpName = bluetoothName;
        tdh = 40;
        speedMode = 1;
        settingsMemory = new byte[SETTINGS_LENGTH];
        if (family == Family.PS1) {
            pumpNo = 2;
            speedLimit = 2400;
            settingsMemory = new byte[LEGACY_SETTINGS_LENGTH];
            settingsMemory[4] = 105;
            settingsMemory[55] = 4;
            settingsMemory[81] = 0x03;
            settingsMemory[82] = (byte) 0xE8;
        } else if (family == Family.PS2) {
            pumpNo = 5065;
            speedLimit = 2400;
        } else {
            pumpNo = 529;
            speedLimit = 50;
        }
    }

    /** A PS2 stand-in; see {@link #pair(Family, String, String)}. */
    public static PumpStandIn pair(String address, String bluetoothName) {
        return pair(Family.PS2, address, bluetoothName);
    }

    /**
     * The host's part: Bluetooth on, the device bonded under its name and in range, and bound
     * services created as Android creates them (Robolectric only does so with
     * robolectric.bindRealServices). Needs SppDeviceStandIn's shadows in the Robolectric config.
     */
    public static PumpStandIn pair(Family family, String address, String bluetoothName) {
        System.setProperty("robolectric.bindRealServices", "true");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(bluetoothName);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        PumpStandIn pump = new PumpStandIn(family, address, bluetoothName);
        pump.switchOn();
        return pump;
    }

    /** The link drops (pump switched off or out of range); the pump stays paired. */
    public void disconnect() {
        dropLink();
    }

    /**
     * Ends the link and waits until both ends' link threads are gone, so that none answers into
     * the next test's app (its message keys would no longer match).
     */
    public void disconnectAndWait() throws InterruptedException {
        disconnect();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("PumpStandIn") || thread.getName().equals("DataThread")
                    || thread.getName().equals("ConnectThread")) {
                // the app's read notices a dropped link within about two seconds
                thread.join(5000);
            }
        }
    }

    /** One byte of the settings block the pump holds (the app's settings message without its key id). */
    public synchronized int settingsByte(int at) {
        return settingsMemory[at] & 0xFF;
    }

    /** The data of the last complete update, in packet order; null before one ends. */
    public byte[] image() {
        return image;
    }

    /** The next frame of this type goes out with a wrong CRC, as over a noisy link. */
    public void garbleNext(int type) {
        garbleType = type;
    }

    /** One link: the app's frames in, the answers out, until the app or the pump ends it. */
    @Override
    protected void serve(InputStream fromApp, OutputStream toApp) throws IOException {
        Session link = new Session(toApp);
        DataInputStream in = new DataInputStream(fromApp);
        if (family == Family.PS1) {
            legacy(link, in);
            return;
        }
        byte[] header = new byte[6];
        while (!dropped()) {
            int start = in.read();
            if (start < 0) {
                break;
            }
            if (bootloaderMagic != 0) {
                bootload(link, start, in);
                continue;
            }
            // 01 | id | 0D 0A | length | payload; anything else (bootloader bytes) is not understood.
            if (start != 0x01) {
                continue;
            }
            in.readFully(header);
            byte[] payload = new byte[(header[4] & 0xFF) << 8 | (header[5] & 0xFF)];
            in.readFully(payload);
            if (header[2] == 0x0D && header[3] == 0x0A) {
                link.pause(answerDelayMillis);
                answer(link, (header[0] & 0xFF) << 8 | (header[1] & 0xFF), payload);
            }
        }
    }

    // ---- protocol -------------------------------------------------------------------------

    private void answer(Session link, int id, byte[] payload) throws IOException {
        if (id == family.ping) {
            feedback(link, ACK, id);
        } else if (id == family.settingsRequest) {
            link.send(family.settingsReply, encrypt(settingsBlock()));
        } else if (id == family.settingsWrite) {
            byte[] plain = decrypt(id, payload, 0);
            if (plain != null && plain.length >= SETTINGS_LENGTH) {
                storeSettings(plain);
                feedback(link, ACK, id);
            } else {
                feedback(link, NAK, id);
            }
        } else if (id == family.actualRequest) {
            link.send(family.actualReply, encrypt(actualFrame()));
        } else if (id == PROGRAM_DM_V2 || id == PROGRAM_PS2) {
            feedback(link, ACK, id);
            startBootloader(MAGIC);
        } else if (id == PROGRAM_PSK2A) {
            startBootloader(MAGIC_PSK);
        } else if (id == PASSWORD_GROUP && payload.length == 1) {
            link.send(PASSWORD, encrypt(passwordBlock(payload[0])));
        } else if (id == PASSWORD && payload.length > 5) {
            // key id, group in clear, then the encrypted active flag and password
            int group = payload[4];
            byte[] plain = decrypt(id, payload, 1);
            if (plain != null && group >= 0 && group < passwords.length) {
                passwordActive = plain[0] != 0;
                passwords[group] = text(plain, 1, PASSWORD_LENGTH);
                feedback(link, ACK, id);
            } else {
                feedback(link, NAK, id);
            }
        } else if (id == ERROR_LIST_REQUEST) {
            byte[] counters = new byte[2 * errorCounters.length];
            for (int i = 0; i < errorCounters.length; i++) {
                little(counters, 2 * i, errorCounters[i]);
            }
            link.send(family == Family.PS2 ? 0x4D : 0x2D, counters);
        } else if (id == ERROR_LIST_RESET) {
            Arrays.fill(errorCounters, 0);
        } else if (id == STORED_DATA_REQUEST && payload.length == 5) {
            pendingHours.clear();
            Calendar hour = clock();
            hour.set(Calendar.MINUTE, 0);
            hour.set(Calendar.SECOND, 0);
            hour.set(Calendar.MILLISECOND, 0);
            hour.add(Calendar.HOUR_OF_DAY, 1 - storedHours);
            long after = after(payload);
            for (int i = 0; i < storedHours; i++, hour.add(Calendar.HOUR_OF_DAY, 1)) {
                if (hour.getTimeInMillis() > after) {
                    pendingHours.add((Calendar) hour.clone());
                }
            }
            sendStoredBatch(link);
        } else if (id == STORED_DATA_RECEIVED && !pendingHours.isEmpty()) {
            sendStoredBatch(link);
        } else if (id == FACTORY_RESET) {
            byte[] plain = decrypt(id, payload, 0);
            if (plain != null && plain.length > 0 && plain[0] == 1) {
                factoryDefaults();
            }
        } else if (id == LEASING_CODE) {
            byte[] plain = decrypt(id, payload, 0);
            if (plain != null) {
                String code = text(plain, 0, plain.length);
                receivedLeasingCodes.add(code);
                link.send(LEASING_RESULT, encrypt(leasingResult(code)));
            }
        }
        // Other messages (heartbeat, stored data) get no answer from this stand-in.
    }

    /** The next hour records (0x4A PS2, 0x24 PSK2A), then the live frame that ends the batch. */
    private void sendStoredBatch(Session link) throws IOException {
        for (int i = 0; i < STORED_BATCH && !pendingHours.isEmpty(); i++) {
            byte[] record = values();
            pack(record, pendingHours.poll());
            // time interval code 7: one record an hour
            record[7] = 7;
            link.send(family == Family.PS2 ? 0x4A : 0x24, encrypt(record));
        }
        link.send(family.actualReply, encrypt(actualFrame()));
    }

    /** The time the request's packed time bytes (after the 2) name; the beginning for zeros. */
    private static long after(byte[] request) {
        int b0 = request[1] & 0xFF, b1 = request[2] & 0xFF, b2 = request[3] & 0xFF, b3 = request[4] & 0xFF;
        if ((b0 | b1 | b2 | b3) == 0) {
            return Long.MIN_VALUE;
        }
        return new GregorianCalendar(2000 + (b0 >> 2), (b0 & 3) << 2 | b1 >> 6, (b1 >> 1 & 0x1F) + 1,
                (b2 >> 4) + (b1 & 1) * 12, (b2 & 0xF) << 2 | b3 >> 6, b3 & 0x3F).getTimeInMillis();
    }

    /** 1 and the code's content for an issued code, 3 for one used before, 2 for any other. */
    private byte[] leasingResult(String code) {
        Integer content = issuedLeasingCodes.remove(code);
        if (content != null) {
            usedLeasingCodes.add(code);
            return new byte[]{1, (byte) (int) content};
        }
        return new byte[]{(byte) (usedLeasingCodes.contains(code) ? 3 : 2), 0};
    }

    private synchronized void startBootloader(int magic) {
        received.reset();
        bootloaderMagic = magic;
    }

    /**
     * One bootloader byte from the app: the first magic byte is echoed and followed by the NAK that
     * asks for packet 1 (the repeats are ignored); a packet is checked and answered; 04 ends it.
     */
    private void bootload(Session link, int first, DataInputStream in) throws IOException {
        if (first == bootloaderMagic) {
            if (received.size() == 0 && !link.echoed) {
                link.echoed = true;
                link.sendRaw(first, NAK);
            }
        } else if (first == SOH) {
            byte[] packet = new byte[2 * (BLOCK + 3)];
            in.readFully(packet, 0, 2);
            if ((packet[0] & 0xFF) + (packet[1] & 0xFF) != 255) {
                // not a packet but a V2 frame (the app's heartbeat goes on while it programs): skipped
                byte[] header = new byte[4];
                in.readFully(header);
                in.readFully(new byte[(header[2] & 0xFF) << 8 | (header[3] & 0xFF)]);
                return;
            }
            in.readFully(packet, 2, packet.length - 2);
            int expected = received.size() / BLOCK + 1;
            if (validBlock(packet, 0, expected) && Arrays.equals(Arrays.copyOfRange(packet, 0, BLOCK + 3),
                    Arrays.copyOfRange(packet, BLOCK + 3, packet.length))) {
                received.write(packet, 2, BLOCK);
                if (received.size() / BLOCK == switchOffAfterPackets) {
                    dropLink();
                    return;
                }
                link.sendRaw(ACK);
            } else {
                link.sendRaw(NAK);
            }
        } else if (first == EOT) {
            image = received.toByteArray();
            bootloaderMagic = 0;
            link.echoed = false;
            link.sendRaw(ACK);
        }
    }

    /** Packet number (low byte) and its inverse, then 128 data bytes and their sum modulo 256. */
    private static boolean validBlock(byte[] b, int at, int number) {
        int sum = 0;
        for (int i = 0; i < BLOCK; i++) {
            sum += b[at + 2 + i] & 0xFF;
        }
        return (b[at] & 0xFF) == (number & 0xFF) && (b[at + 1] & 0xFF) == 255 - (number & 0xFF)
                && (b[at + 2 + BLOCK] & 0xFF) == (sum & 0xFF);
    }

    /** Feedback 0x2B: code, the message id (big endian), two spare bytes, the key id. */
    private void feedback(Session link, int code, int id) throws IOException {
        byte[] key = keyIdBytes();
        link.send(FEEDBACK, new byte[]{(byte) code, (byte) (id >> 8), (byte) id, 0, 0, key[0], key[1], key[2], key[3]});
    }

    private byte[] keyIdBytes() {
        int key = keyId;
        return new byte[]{(byte) (key >> 24), (byte) (key >> 16), (byte) (key >> 8), (byte) key};
    }

    /** Key id in clear, then the block encrypted, as SecurityUtils.messageAESDecryption reads it. */
    private byte[] encrypt(byte[] plain) throws IOException {
        byte[] encrypted = encrypted(keyIdBytes(), plain);
        if (encrypted == null) {
            throw new IOException("no message key");
        }
        return encrypted;
    }

    /**
     * An encrypted message as the app sends it: key id, skip bytes in clear, the encrypted rest,
     * CRC16 of all that. Null for a wrong CRC or key id.
     */
    private byte[] decrypt(int id, byte[] payload, int skip) {
        int length = payload.length - 2;
        if (length < 4 + skip) {
            return null;
        }
        byte[] signed = Arrays.copyOf(payload, length);
        int crc = (payload[length] & 0xFF) | (payload[length + 1] & 0xFF) << 8;
        if (crc != SecurityUtils.generateCRC16(signed) || !Arrays.equals(Arrays.copyOf(signed, 4), keyIdBytes())) {
            return null;
        }
        byte[] message = new byte[length - skip];
        System.arraycopy(signed, 0, message, 0, 4);
        System.arraycopy(signed, 4 + skip, message, 4, length - 4 - skip);
        return SecurityUtils.messageAESDecryption(id, message);
    }

    private synchronized byte[] settingsBlock() {
        byte[] b = settingsMemory.clone();
        String id = String.format("%08d", pumpId);
        for (int i = 0; i < 4; i++) {
            b[1 + i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2));
        }
        b[5] = (byte) hardwareVersion;
        version(b, 6, softwareVersion);
        b[8] = (byte) hardwareVersion;
        version(b, 9, pumpSoftwareVersion);
        byte[] name = pumpName.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < NAME_LENGTH; i++) {
            b[family.nameAt + i] = i < name.length ? name[i] : 0;
        }
        little(b, family.pumpNoAt, pumpNo);
        little(b, family.tdhAt, tdh);
        Calendar clock = clock();
        int at = family.clockAt;
        b[at] = (byte) clock.get(Calendar.SECOND);
        b[at + 1] = (byte) clock.get(Calendar.MINUTE);
        b[at + 2] = (byte) clock.get(Calendar.HOUR_OF_DAY);
        b[at + 3] = (byte) (clock.get(Calendar.DAY_OF_MONTH) - 1);
        b[at + 4] = (byte) clock.get(Calendar.MONTH);
        b[at + 5] = (byte) (clock.get(Calendar.YEAR) - 2000);
        b[family.speedLimitAt] = (byte) speedMode;
        little(b, family.speedLimitAt + 1, (int) Math.round(speedLimit * family.speedLimitScale));
        return b;
    }

    private synchronized void storeSettings(byte[] b) {
        settingsMemory = Arrays.copyOf(b, SETTINGS_LENGTH);
        pumpName = text(b, family.nameAt, NAME_LENGTH);
        pumpNo = unsigned(b, family.pumpNoAt);
        tdh = unsigned(b, family.tdhAt);
        speedMode = b[family.speedLimitAt];
        speedLimit = unsigned(b, family.speedLimitAt + 1) / family.speedLimitScale;
        int at = family.clockAt;
        // The app sends the time only when it synchronises the clock; otherwise the bytes are 0.
        if (b[at + 5] != 0) {
            Calendar sent = new GregorianCalendar(b[at + 5] + 2000, b[at + 4], b[at + 3] + 1, b[at + 2], b[at + 1], b[at]);
            clockOffsetMillis = sent.getTimeInMillis() - System.currentTimeMillis();
        }
    }

    /** Protocol V1: settings first, then a frame from the app (FE command bytes FE) and its answer. */
    private void legacy(Session link, DataInputStream in) throws IOException {
        link.sendRaw(LEGACY_MARK, LEGACY_SETTINGS);
        link.sendRaw(legacySettings());
        link.sendRaw(LEGACY_MARK);
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        while (!dropped()) {
            if (in.readUnsignedByte() != LEGACY_MARK) {
                continue;
            }
            int command = in.readUnsignedByte();
            body.reset();
            for (int b = in.readUnsignedByte(); b != LEGACY_MARK; b = in.readUnsignedByte()) {
                body.write(b);
            }
            link.pause(answerDelayMillis);
            if (command == LEGACY_SETTINGS && body.size() >= LEGACY_SETTINGS_LENGTH) {
                storeLegacySettings(body.toByteArray());
            } else if (command == LEGACY_RESET) {
                factoryDefaults();
            } else if (command == LEGACY_DATA_REQUEST || command == LEGACY_HEARTBEAT) {
                // no stored records: the first frame already says the history has ended
                link.sendRaw(LEGACY_DATA);
                link.sendRaw(legacyActualFrame());
            }
        }
    }

    /**
     * The V1 settings frame as Bluetooth.getSettings reads it: pump id digits 0..3, software
     * version 12/13, clock 14..19 (year after 2000, month and day from 0), name 20..49, pump number
     * 50, lift 51/52 (hundreds, rest), pump software 65/66; the rest as last written.
     */
    private synchronized byte[] legacySettings() {
        byte[] b = settingsMemory.clone();
        String id = String.format("%08d", pumpId);
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2));
        }
        version(b, 12, softwareVersion);
        Calendar clock = clock();
        b[14] = (byte) (clock.get(Calendar.YEAR) - 2000);
        b[15] = (byte) clock.get(Calendar.MONTH);
        b[16] = (byte) (clock.get(Calendar.DAY_OF_MONTH) - 1);
        b[17] = (byte) clock.get(Calendar.HOUR_OF_DAY);
        b[18] = (byte) clock.get(Calendar.MINUTE);
        b[19] = (byte) clock.get(Calendar.SECOND);
        byte[] name = pumpName.getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i < NAME_LENGTH; i++) {
            b[family.nameAt + i] = i < name.length ? name[i] : 0;
        }
        b[family.pumpNoAt] = (byte) pumpNo;
        b[LEGACY_PUMP_NO_HIGH_BITS_AT] = (byte) ((b[LEGACY_PUMP_NO_HIGH_BITS_AT] & 0x1F) | ((pumpNo >> 3) & 0xE0));
        b[family.tdhAt] = (byte) (tdh / 100);
        b[family.tdhAt + 1] = (byte) (tdh % 100);
        version(b, 65, pumpSoftwareVersion);
        return escape(b);
    }

    /**
     * The app's V1 settings message after FE 0A, laid out as the frame the pump sends. Its id,
     * version and clock bytes are zero unless the app sets the clock.
     */
    private synchronized void storeLegacySettings(byte[] sent) {
        byte[] b = Arrays.copyOf(sent, LEGACY_SETTINGS_LENGTH);
        if (b[14] != 0) {
            Calendar set = new GregorianCalendar(b[14] + 2000, b[15], b[16] + 1, b[17], b[18], b[19]);
            clockOffsetMillis = set.getTimeInMillis() - System.currentTimeMillis();
        }
        settingsMemory = b;
        pumpName = text(b, family.nameAt, NAME_LENGTH);
        pumpNo = (b[family.pumpNoAt] & 0xFF) | (b[LEGACY_PUMP_NO_HIGH_BITS_AT] & 0xE0) << 3;
        tdh = (b[family.tdhAt] & 0xFF) * 100 + (b[family.tdhAt + 1] & 0xFF);
    }

    /**
     * The V1 live frame: 0 in bytes 0..3 (no stored records left), motor speed 4, status bits 6,
     * voltage 8 and current 9 in the steps of the pump's profile, PCB temperature + 40 in 13.
     */
    private byte[] legacyActualFrame() {
        PumpDatabase profile = PumpDatabases.getProfile(pumpNo);
        byte[] f = new byte[16];
        boolean psk = profile.getAppendedPump() == Global.appendedPump.PSK2.ordinal()
                || profile.getAppendedPump() == Global.appendedPump.PSK2A.ordinal();
        f[4] = (byte) Math.round(motorSpeed / (psk ? 0.5 : 20.0));
        f[6] = (byte) ((systemOn ? 1 : 0) | (pumpOn ? 2 : 0));
        f[8] = (byte) Math.round(inputVoltage / profile.getVoltageFactor());
        f[9] = (byte) Math.round((inputCurrent - profile.getCurrentOffset()) / profile.getCurrentFactor());
        f[11] = 20;
        f[13] = (byte) (pcbTemperature + 40);
        return escape(f);
    }

    /** V1 frames can't carry their marks: FE and FF go out as FD, as the app sends them. */
    private static byte[] escape(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            if ((b[i] & 0xFF) >= LEGACY_MARK) {
                b[i] = (byte) 0xFD;
            }
        }
        return b;
    }

    /**
     * The live frame: no record time in byte 0, and in bytes 1..3 the count of stored records still
     * to send, times 64 (all zero: none left).
     */
    private byte[] actualFrame() {
        byte[] f = values();
        int left = pendingHours.size() * 64;
        f[1] = (byte) left;
        f[2] = (byte) (left >> 8);
        f[3] = (byte) (left >> 16);
        return f;
    }

    /** A record's packed time in bytes 0..3 (month and day from 0, the afternoon bit). */
    private static void pack(byte[] f, Calendar time) {
        int year = time.get(Calendar.YEAR) - 2000;
        int month = time.get(Calendar.MONTH);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);
        f[0] = (byte) (year << 2 | month >> 2);
        f[1] = (byte) ((month & 3) << 6 | (time.get(Calendar.DAY_OF_MONTH) - 1) << 1 | (hour >= 12 ? 1 : 0));
        f[2] = (byte) ((hour % 12) << 4 | minute >> 2);
        f[3] = (byte) ((minute & 3) << 6 | time.get(Calendar.SECOND));
    }

    /** Voltage, current, speed, temperature and status bits, as the live frame and a record carry them. */
    private byte[] values() {
        byte[] f = new byte[family.actualLength];
        little(f, 12, (int) Math.round(inputVoltage * 10));
        little(f, 14, (int) Math.round(inputCurrent * 100));
        little(f, 16, (int) Math.round(motorSpeed / family.motorSpeedUnit));
        f[18] = (byte) (pcbTemperature + 40);
        f[28] = (byte) ((systemOn ? 1 : 0) | (pumpOn ? 2 : 0));
        return f;
    }

    /** Group, active flag, the group's password padded with zeros, as getPWInformation reads it. */
    private byte[] passwordBlock(int group) {
        byte[] b = new byte[2 + PASSWORD_LENGTH];
        b[0] = (byte) group;
        b[1] = (byte) (passwordActive ? 1 : 0);
        if (group >= 0 && group < passwords.length) {
            byte[] password = passwords[group].getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(password, 0, b, 2, Math.min(password.length, PASSWORD_LENGTH));
        }
        return b;
    }

    private Calendar clock() {
        Calendar clock = Calendar.getInstance();
        clock.setTimeInMillis(System.currentTimeMillis() + clockOffsetMillis);
        return clock;
    }

    private static void version(byte[] b, int at, String version) {
        String[] parts = version.split("\\.");
        b[at] = (byte) Integer.parseInt(parts[0]);
        b[at + 1] = (byte) Integer.parseInt(parts[1]);
    }

    private static void little(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }

    private static int unsigned(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static String text(byte[] b, int at, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = at; i < at + length; i++) {
            if (b[i] != 0) {
                text.append((char) (b[i] & 0xFF));
            }
        }
        return text.toString();
    }

    // ---- link -----------------------------------------------------------------------------

    /** The pump's side of one link: what it writes to the app. */
    private final class Session {
        private final OutputStream toApp;
        /** The bootloader has echoed its magic byte on this link. */
        private boolean echoed;

        Session(OutputStream toApp) {
            this.toApp = toApp;
        }

        private void pause(long millis) throws InterruptedIOException {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }

        /** Device -> app frame, as SppDeviceStandIn writes it; a garbled one gets a wrong CRC. */
        synchronized void send(int type, byte[] payload) throws IOException {
            byte[] frame = frame(type, payload);
            if (garbleType == type) {
                garbleType = -1;
                frame[frame.length - 1] ^= 0x5A;
            }
            toApp.write(frame);
            toApp.flush();
        }

        /** Bootloader bytes go out as they are. */
        synchronized void sendRaw(int... bytes) throws IOException {
            for (int b : bytes) {
                toApp.write(b);
            }
            toApp.flush();
        }

        synchronized void sendRaw(byte[] bytes) throws IOException {
            toApp.write(bytes);
            toApp.flush();
        }
    }
}
