/*
 * Exercises SecurityUtils: setUp stores the first-start keys and only then calls initS, which the
 * message tests run after. Message encryption returns a frame of the input's length with the
 * four-byte key id left in clear, and decryption takes a command byte and that frame and returns
 * what follows the key id. The rest pins the CRC-16 appended to frames and the byte, hex and
 * bit-string conversions used for serials and timestamps. It also covers day counts per month,
 * decryption of a firmware image from a raw resource, and decryption of a Base64 white list
 * encrypted with the keystore's key and IV.
 */
package com.torvifen.base.utils;

import android.util.Base64;

import com.torvifen.FirstStartKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import de.lorentz.pumpscanner.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtilsTest {

    /**
     * The four-byte key id that leads each message; the encryption leaves these bytes as they are.
     */
    private static final byte[] KEY_ID = {0x11, 0x22, 0x33, 0x44};

    @Before
    public void setUp() throws Exception {
        FirstStartKeys.store();
        SecurityUtils.initS();
    }

    @Test
    public void messageSurvivesEncryptionAndDecryptionWithItsKeyId() {
        // the password message of PasswordEdit: key id, flag, password, zero fill (36 bytes)
        byte[] plain = new byte[36];
        // Layout: bytes 0 to 3 key id, byte 4 the flag, bytes 5 to 10 the password, bytes 11 to 35
        // left zero.
        System.arraycopy(KEY_ID, 0, plain, 0, 4);
        plain[4] = 0x01;
        System.arraycopy("secret".getBytes(StandardCharsets.US_ASCII), 0, plain, 5, 6);

        byte[] sent = SecurityUtils.messageAESEncryption(plain);

        assertEquals(36, sent.length);
        assertArrayEquals(KEY_ID, Arrays.copyOf(sent, 4));
        // Everything after the key id must differ from the plain bytes, so the payload really was
        // encrypted.
        assertFalse(Arrays.equals(Arrays.copyOfRange(plain, 4, 36), Arrays.copyOfRange(sent, 4, 36)));
        // Decryption with command 0x5B returns the 32 bytes after the key id, not the whole
        // 36-byte frame.
        assertArrayEquals(Arrays.copyOfRange(plain, 4, 36), SecurityUtils.messageAESDecryption(0x5B, sent));
    }

    @Test
    public void messageOfAnyLengthKeepsItsLength() {
        // the factory reset: key id and one byte
        byte[] reset = {0x11, 0x22, 0x33, 0x44, 1};
        // Five bytes is not a multiple of the 16-byte AES block, yet the frame comes back five
        // bytes long.
        byte[] sent = SecurityUtils.messageAESEncryption(reset);
        assertEquals(5, sent.length);
        assertArrayEquals(new byte[]{1}, SecurityUtils.messageAESDecryption(0x24, sent));
    }

    @Test
    public void messageThatCannotBeHandledGivesNull() {
        assertNull(SecurityUtils.messageAESEncryption(null));
        // Two bytes are fewer than the four-byte key id; both directions give null here rather
        // than throwing.
        assertNull(SecurityUtils.messageAESEncryption(new byte[]{1, 2}));
        assertNull(SecurityUtils.messageAESDecryption(0x26, new byte[]{1, 2}));
    }

    @Test
    public void crcOfAFrameMatchesWhatTheFrameReaderChecks() {
        byte[] payload = SecurityUtils.messageAESEncryption(new byte[]{0x11, 0x22, 0x33, 0x44, 7, 8, 9});
        byte[] sent = SecurityUtils.appendCRC16(payload);

        assertArrayEquals(payload, Arrays.copyOf(sent, payload.length));
        // as Bluetooth reads it: the two bytes after the payload, low byte first
        int received = SecurityUtils.handleUnsigned(sent[sent.length - 1]) * 256 + SecurityUtils.handleUnsigned(sent[sent.length - 2]);
        assertEquals(SecurityUtils.generateCRC16(payload), received);
    }

    @Test
    public void crcIsModbus() {
        // 0x4B37 is the published CRC-16/MODBUS check value for "123456789". With no input, the
        // initial value 0xFFFF comes back unchanged.
        assertEquals(0x4B37, SecurityUtils.generateCRC16("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0xFFFF, SecurityUtils.generateCRC16(new byte[0]));
    }

    @Test
    public void serialIsTwoDecimalDigitsPerByte() {
        // handleUnsignedSerial pads each byte to two decimal digits, so 12, 12, 1, 2 gives "12" +
        // "12" + "01" + "02".
        byte[] serial = {12, 12, 1, 2};
        String pumpId = "";
        for (byte b : serial) {
            pumpId += SecurityUtils.handleUnsignedSerial(b);
        }
        assertEquals("12120102", pumpId);
        // handleUnsigned reads the byte as unsigned, so 0xC8 is 200 and not -56.
        assertEquals(Integer.valueOf(200), SecurityUtils.handleUnsigned((byte) 0xC8));
    }

    @Test
    public void timestampDecodesFromItsBitStrings() {
        // 5C 8A 9B 2D: year 23, month 3, day 6, 09:44:45 (decoded as Bluetooth and Database do)
        byte[] stamp = {0x5C, (byte) 0x8A, (byte) 0x9B, 0x2D};
        // Each byte becomes eight bit characters, so fields that cross byte boundaries can be cut
        // out with substring and joined.
        String b0 = SecurityUtils.convertHexToBinary(SecurityUtils.byte2HexString(stamp[0]));
        String b1 = SecurityUtils.convertHexToBinary(SecurityUtils.byte2HexString(stamp[1]));
        String b2 = SecurityUtils.convertHexToBinary(SecurityUtils.byte2HexString(stamp[2]));
        String b3 = SecurityUtils.convertHexToBinary(SecurityUtils.byte2HexString(stamp[3]));

        // 0x5C is 01011100, and its top six bits, 010111, are 23.
        assertEquals(23, Integer.parseInt(b0.substring(0, 6), 2));
        // The month spans two bytes: the low two bits of byte 0 (00) and the top two of 0x8A =
        // 10001010 (10) give 0010 = 2, plus one is 3.
        assertEquals(3, 1 + Integer.parseInt(b0.substring(6, 8) + b1.substring(0, 2), 2));
        // The day is bits 2 to 6 of 10001010, which is 00101 = 5, plus one is 6.
        assertEquals(6, 1 + Integer.parseInt(b1.substring(2, 7), 2));
        assertEquals("0", b1.substring(7, 8));
        // 0x9B = 10011011 gives hour 1001 = 9. The minute joins 1011 with the top two bits of 0x2D
        // = 00101101 into 101100 = 44, and the last six bits, 101101, are 45 seconds.
        assertEquals(9, Integer.parseInt(b2.substring(0, 4), 2));
        assertEquals(44, Integer.parseInt(b2.substring(4, 8) + b3.substring(0, 2), 2));
        assertEquals(45, Integer.parseInt(b3.substring(2, 8), 2));
    }

    @Test
    public void hexAndBinaryKeepLeadingZeros() {
        assertEquals("05", SecurityUtils.byte2HexString((byte) 5));
        assertEquals("00000101", SecurityUtils.convertHexToBinary("05"));
        assertEquals("11001000", SecurityUtils.convertHexToBinary("c8"));
        // Only the first three bytes are converted, so 0x20 is left out. The hex comes out in
        // upper case, while convertHexToBinary also accepts lower-case "c8".
        assertEquals("0AFF10", SecurityUtils.bytes2HexString(new byte[]{0x0A, (byte) 0xFF, 0x10, 0x20}, 3));
    }

    @Test
    public void monthofDayKnowsLeapYears() {
        // the year argument is calendar year - 2010
        assertEquals(29, SecurityUtils.monthofDay(2024 - 2010, 2));
        assertEquals(28, SecurityUtils.monthofDay(2023 - 2010, 2));
        // 2100 is divisible by 4 but is a century not divisible by 400, so its February has 28
        // days.
        assertEquals(28, SecurityUtils.monthofDay(2100 - 2010, 2));
        assertEquals(30, SecurityUtils.monthofDay(2024 - 2010, 4));
        assertEquals(31, SecurityUtils.monthofDay(2024 - 2010, 12));
    }

    @Test
    public void firmwareImageDecryptsToItsOwnLength() throws Exception {
        byte[] encrypted;
        // The encrypted image is read whole from a raw resource packed with the app.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.e_v2_psk2a_fw)) {
            encrypted = in.readAllBytes();
        }
        byte[] image = SecurityUtils.firmwareAESDecryption(encrypted);
        // The decrypted image has exactly the encrypted length.
        assertEquals(encrypted.length, image.length);
        assertTrue(new String(image, StandardCharsets.ISO_8859_1).startsWith("PLACEHOLDER IMAGE e_v2_psk2a_fw"));
    }

    @Test
    public void whiteListFromTheServerDecrypts() throws Exception {
        // encrypted as the licence server does, with key A and IV Ab
        KeyStoreHelper keyStoreHelper = new KeyStoreHelper(RuntimeEnvironment.getApplication());
        // Each char of the key and IV strings maps to one byte under ISO-8859-1, so the cipher
        // gets the same bytes the strings hold.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(keyStoreHelper.getA().getBytes(StandardCharsets.ISO_8859_1), "AES"),
                new IvParameterSpec(keyStoreHelper.getAb().getBytes(StandardCharsets.ISO_8859_1)));
        String list = "0c0c010203010203040506070809101112;";
        // Base64.DEFAULT ends the text with a line break, and the assertion needs the decryption
        // to cope with it.
        String body = Base64.encodeToString(cipher.doFinal(list.getBytes(StandardCharsets.US_ASCII)), Base64.DEFAULT);

        assertEquals(list, SecurityUtils.whiteListAESDecryption(RuntimeEnvironment.getApplication(), body));
    }

    @Test(expected = Exception.class)
    public void whiteListThatIsNotOursThrows() throws Exception {
        // A body not encrypted with key A and IV Ab must make the decryption throw rather than
        // return text.
        SecurityUtils.whiteListAESDecryption(RuntimeEnvironment.getApplication(), "bm90IG91cnM=");
    }
}
