package com.torvifen.base.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.torvifen.application.LorentzApplication;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Byte conversions, CRC16 and the AES ciphers of the app.
 *
 * The keys are the six 16-byte parts that NewEntryView fetches from the native library on first
 * start and stores through KeyStoreHelper:
 * A = key and Ab = IV of the white list (whiteListAESDecryption: Base64 text of
 * AES/CBC/PKCS5Padding ciphertext);
 * C = key and Cd = IV of the firmware and data files in res/raw (firmwareAESDecryption:
 * AES/CTR/NoPadding, so the result is as long as the file);
 * E = key and Ef = IV of the Bluetooth protocol V2 messages (messageAESEncryption and
 * messageAESDecryption: the 4-byte key id stays in clear, the bytes after it are AES/CTR/NoPadding,
 * so a message keeps its length whatever it is).
 *
 * The CRC16 is CRC-16/MODBUS (polynomial 0x8005 reflected, init 0xFFFF, no final xor), sent low
 * byte first after the payload.
 */
public class SecurityUtils {

    private static final String TAG = SecurityUtils.class.getSimpleName();

    private static final String AES = "AES";
    private static final String CTR_MODE = "AES/CTR/NoPadding";
    private static final String WHITE_LIST_MODE = "AES/CBC/PKCS5Padding";
    private static final int PART_LENGTH = 16;
    private static final int KEY_ID_LENGTH = 4;

    /**
     * Set together by initS once all four parts are readable, and never changed afterwards.
     */
    private static SecretKeySpec firmwareKey, messageKey;
    private static IvParameterSpec firmwareIv, messageIv;

    private SecurityUtils() {
    }

    /**
     * Loads the firmware and message keys from the key store. Calls after a successful load do
     * nothing. Key parts that are missing (NewEntryView has not stored them yet) leave the keys
     * unset, so a later call tries again; the ciphers below call it themselves.
     */
    public static synchronized void initS() {
        if (firmwareKey != null && messageKey != null) {
            return;
        }
        Context context = LorentzApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "initS: no application context yet");
            return;
        }
        KeyStoreHelper keyStoreHelper = new KeyStoreHelper(context);
        byte[] c = keyStoreHelper.getC();
        byte[] cd = keyStoreHelper.getCd();
        byte[] e = keyStoreHelper.getE();
        byte[] ef = keyStoreHelper.getEf();
        if (!isPart(c) || !isPart(cd) || !isPart(e) || !isPart(ef)) {
            Log.e(TAG, "initS: the key material is not set up");
            return;
        }
        firmwareIv = new IvParameterSpec(cd);
        firmwareKey = new SecretKeySpec(c, AES);
        messageIv = new IvParameterSpec(ef);
        messageKey = new SecretKeySpec(e, AES);
    }

    private static boolean isPart(byte[] part) {
        return part != null && part.length == PART_LENGTH;
    }

    /**
     * Unsigned value of a byte, 0 to 255, e.g. (byte) 0xC8 gives 200.
     */
    public static Integer handleUnsigned(byte b) {
        return b & 0xFF;
    }

    /**
     * Unsigned value of a byte as two decimal digits, e.g. 3 gives "03" and 12 gives "12". Serial
     * numbers are one call per byte, concatenated.
     */
    public static String handleUnsignedSerial(byte b) {
        return String.format(Locale.US, "%02d", b & 0xFF);
    }

    /**
     * Two upper-case hex digits, e.g. (byte) 0x5A gives "5A".
     */
    public static String byte2HexString(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /**
     * The first length bytes as hex without separator, two digits per byte.
     */
    public static String bytes2HexString(byte[] data, int length) {
        StringBuilder hex = new StringBuilder(2 * length);
        for (int i = 0; i < length; i++) {
            hex.append(byte2HexString(data[i]));
        }
        return hex.toString();
    }

    /**
     * Binary digits of a hex string, most significant bit first and four per hex digit, so "5A"
     * gives "01011010" and "05" gives "00000101".
     */
    public static String convertHexToBinary(String hex) {
        StringBuilder binary = new StringBuilder(Integer.toBinaryString(Integer.parseInt(hex, 16)));
        while (binary.length() < 4 * hex.length()) {
            binary.insert(0, '0');
        }
        return binary.toString();
    }

    /**
     * CRC-16/MODBUS of the whole array, 0 to 0xFFFF. "123456789" gives 0x4B37.
     */
    public static int generateCRC16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >>> 1) ^ 0xA001;
                } else {
                    crc >>>= 1;
                }
            }
        }
        return crc;
    }

    /**
     * The data followed by its CRC16, low byte first, as the frame readers check it.
     */
    public static byte[] appendCRC16(byte[] data) {
        int crc = generateCRC16(data);
        byte[] result = new byte[data.length + 2];
        System.arraycopy(data, 0, result, 0, data.length);
        result[data.length] = (byte) (crc & 0xFF);
        result[data.length + 1] = (byte) (crc >> 8);
        return result;
    }

    /**
     * Encrypts a protocol V2 message whose first 4 bytes are the pump's key id. The key id stays
     * in clear and the rest is encrypted; the result is as long as the message.
     *
     * @return the encrypted message, or null if it cannot be encrypted (no key material, a null
     * or too short message)
     */
    public static byte[] messageAESEncryption(byte[] message) {
        try {
            byte[] result = new byte[message.length];
            System.arraycopy(message, 0, result, 0, KEY_ID_LENGTH);
            messageCipher(Cipher.ENCRYPT_MODE).doFinal(message, KEY_ID_LENGTH, message.length - KEY_ID_LENGTH, result, KEY_ID_LENGTH);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "messageAESEncryption: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Decrypts the payload of a received protocol V2 message: the 4-byte key id in clear, then
     * the encrypted data.
     *
     * @param messageId the message type, for the log only
     * @return the plain data without the key id, or null if it cannot be decrypted
     */
    public static byte[] messageAESDecryption(int messageId, byte[] payload) {
        try {
            return messageCipher(Cipher.DECRYPT_MODE).doFinal(payload, KEY_ID_LENGTH, payload.length - KEY_ID_LENGTH);
        } catch (Exception e) {
            Log.e(TAG, "messageAESDecryption: message 0x" + Integer.toHexString(messageId) + ": " + e.getMessage(), e);
            return null;
        }
    }

    private static Cipher messageCipher(int mode) throws GeneralSecurityException {
        initS();
        if (messageKey == null) {
            throw new GeneralSecurityException("no message key");
        }
        Cipher cipher = Cipher.getInstance(CTR_MODE);
        cipher.init(mode, messageKey, messageIv);
        return cipher;
    }

    /**
     * Decrypts a bundled firmware image or data file (res/raw/e_*). The result is as long as the
     * input.
     *
     * @throws GeneralSecurityException without key material
     */
    public static byte[] firmwareAESDecryption(byte[] encrypted) throws GeneralSecurityException {
        initS();
        if (firmwareKey == null) {
            throw new GeneralSecurityException("no firmware key");
        }
        Cipher cipher = Cipher.getInstance(CTR_MODE);
        cipher.init(Cipher.DECRYPT_MODE, firmwareKey, firmwareIv);
        return cipher.doFinal(encrypted);
    }

    /**
     * Decrypts the white list as the licence server sends it: Base64 text of the AES/CBC
     * ciphertext.
     *
     * @return the plain list, ';'-separated hex entries
     * @throws GeneralSecurityException without key material or for text that does not decrypt
     * @throws IllegalArgumentException for text that is not Base64
     */
    public static String whiteListAESDecryption(Context context, String encrypted) throws GeneralSecurityException {
        KeyStoreHelper keyStoreHelper = new KeyStoreHelper(context);
        byte[] key = keyStoreHelper.getA().getBytes(StandardCharsets.ISO_8859_1);
        byte[] iv = keyStoreHelper.getAb().getBytes(StandardCharsets.ISO_8859_1);
        if (!isPart(key) || !isPart(iv)) {
            throw new GeneralSecurityException("no white list key");
        }
        Cipher cipher = Cipher.getInstance(WHITE_LIST_MODE);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, AES), new IvParameterSpec(iv));
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /**
     * Number of days of a month.
     *
     * @param year  the year as the charts keep it, calendar year - 2010
     * @param month 1 to 12
     */
    public static int monthofDay(int year, int month) {
        switch (month) {
            case 2:
                return new GregorianCalendar().isLeapYear(year + 2010) ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }
}
