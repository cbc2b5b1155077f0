/*
 * Encrypts and decrypts strings with an AES-GCM key. That key is stored in private
 * SharedPreferences after being wrapped with an RSA key pair, which lives in the Android Keystore
 * under a fixed alias. On first use, detected by the alias being absent, the constructor creates
 * the key pair, a random 16-byte AES key and a 12-byte IV. Each encrypt or decrypt call rereads
 * the wrapped key and the IV from preferences and unwraps the key with the private RSA key. On top
 * of this, named values are kept encrypted under fixed preference keys, and an int flag records an
 * initialisation version.
 */
package com.torvifen.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Keystore wrapper.
 *
 * Usage as
 * String encrypted = keyStoreHelper.encrypt("my_text"); //encrypted text
 * String decrypted = keyStoreHelper.decrypt(encrypted); // decrypted text
 */
public class KeyStoreHelper {

    private final static String TAG = KeyStoreHelper.class.getSimpleName();
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final String KEYSTORE_ALIAS = "KEYSTORE_PUMPSCANNER";
    /**
     * This padding must match the encryption padding allowed at key pair generation, or the
     * keystore rejects the cipher init.
     */
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    /**
     * Without padding, the GCM ciphertext is the plaintext length plus a 16-byte authentication
     * tag.
     */
    private static final String AES_MODE = "AES/GCM/NoPadding";
    private static final String PREF_KEY_AES = "PREF_KEY_AES";
    private static final String PREF_KEY_IV = "PREF_KEY_IV";
    private static final String SHARED_PREF_NAME = "KEYSTORE_SETTING";
    private static final String PREF_INIT_ABC = "init_abc";
    /**
     * initAbc is true only when the stored flag equals this value. Raising it makes existing
     * installs report false until saveInitAbcVersionToSharedPreferences runs again.
     */
    private static final int INIT_ABC_VERSION = 1;

    /**
     * Preference keys for the stored values. Each holds the Base64 text returned by encrypt, not
     * raw bytes.
     */
    private static String PREF_A = "A";
    private static String PREF_AB = "AB";
    private static String PREF_C = "C";
    private static String PREF_CD = "Cd";
    private static String PREF_E = "E";
    private static String PREF_EF = "Ef";

    /**
     * Holds the wrapped AES key, the IV, the encrypted values and the init flag.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Only the RSA key pair under KEYSTORE_ALIAS is read from this keystore.
     */
    private KeyStore keyStore;

    /**
     * Whether keys are generated depends only on whether the alias is present; if it exists, the
     * stored AES key and IV are reused as they are. The RSA pair must be generated before
     * genAESKey, because the AES key is wrapped with that pair's public key. Any exception is only
     * logged, so construction itself never throws.
     */
    public KeyStoreHelper(Context context) {
        try {
            sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(null);
            if (!keyStore.containsAlias(KEYSTORE_ALIAS)) {
                // Overwrites any IV left from earlier keys; genAESKey then stores a fresh one.
                setIV("");
                genKeyStoreKey(context);
                genAESKey();
            }
        } catch (Exception e) {
            Log.e("KeyStoreHelper ", "Exception: " + e.getMessage(), e);
        }
    }

    private void setIV(String value) {
        putString(PREF_KEY_IV, value);
    }

    private byte[] getIV() {
        return Base64.decode(getString(PREF_KEY_IV), Base64.DEFAULT);
    }

    private void setAESKey(String value) {
        putString(PREF_KEY_AES, value);
    }

    /**
     * Unwraps the stored key with the private RSA key on every call, giving back the 16 bytes made
     * in genAESKey.
     */
    private SecretKeySpec getAESKey() throws Exception {
        byte[] decrypted = decryptRSA(getString(PREF_KEY_AES));
        return new SecretKeySpec(decrypted, AES_MODE);
    }

    private String getString(String prefKey) {
        return sharedPreferences.getString(prefKey, "");
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a
     * getString right after sees the new value.
     */
    private void putString(String prefKey, String value) {
        sharedPreferences.edit().putString(prefKey, value).apply();
    }

    private int getInt(String prefKey, int defaultValue) {
        return sharedPreferences.getInt(prefKey, defaultValue);
    }

    private void putInt(String prefKey, int value) {
        sharedPreferences.edit().putInt(prefKey, value).apply();
    }

    private void genKeyStoreKey(Context context) throws Exception {
        generateRSAKey_AboveApi23();
    }

    /**
     * Creates the pair inside AndroidKeyStore, allowed only to encrypt and decrypt with PKCS1
     * padding. decryptRSA later fetches the private key from the keystore by alias.
     */
    private void generateRSAKey_AboveApi23() throws Exception {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER);
        keyPairGenerator.initialize(
                new KeyGenParameterSpec.Builder(
                        KEYSTORE_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build()
        );
        keyPairGenerator.generateKeyPair();
    }

    @SuppressWarnings("deprecation")
    private void generateRSAKey_BelowApi23(Context context) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 30);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(KEYSTORE_ALIAS)
                .setSubject(new X500Principal("CN=" + KEYSTORE_ALIAS))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", KEYSTORE_PROVIDER);
        keyPairGenerator.initialize(spec);
        keyPairGenerator.generateKeyPair();
    }

    /**
     * Returns Base64 ciphertext, or an empty string if any step fails; the exception is only
     * logged at debug level.
     */
    public String encrypt(String str) {
        try {
            return encryptAES(str);
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
            return "";
        }
    }

    /**
     * Returns an empty string on any failure. For example, input not made with the current key and
     * IV fails the GCM tag check and throws inside decryptAES.
     */
    public String decrypt(String str) {
        try {
            return decryptAES(str);
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
            return "";
        }
    }

    /**
     * Wraps the raw AES key bytes with the public key of the keystore certificate. Sixteen bytes
     * fit in a single PKCS1 RSA block.
     */
    private String encryptRSA(byte[] aesKeySpec) throws Exception {
        PublicKey publicKey = keyStore.getCertificate(KEYSTORE_ALIAS).getPublicKey();
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encryptedKey = cipher.doFinal(aesKeySpec);
        return Base64.encodeToString(encryptedKey, Base64.DEFAULT);
    }

    /**
     * Reverses encryptRSA. AndroidKeyStore entries are fetched with a null password.
     */
    private byte[] decryptRSA(String str) throws Exception {
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(KEYSTORE_ALIAS, null);
        Cipher output = Cipher.getInstance(RSA_MODE);
        output.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] encryptedKeyBytes = Base64.decode(str, Base64.DEFAULT);
        return output.doFinal(encryptedKeyBytes);
    }

    /**
     * The 16 random bytes make the cipher AES-128, and the IV is 12 bytes. The IV is stored as
     * plain Base64; only the key is wrapped with RSA before saving.
     */
    private void genAESKey() throws Exception {
        byte[] AES_KEY = new byte[16];
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.nextBytes(AES_KEY);
        setIV(Base64.encodeToString(secureRandom.generateSeed(12), Base64.DEFAULT));
        setAESKey(encryptRSA(AES_KEY));
    }

    // AES
    private String encryptAES(String textToEncrypt) throws Exception {
        // getBytes() here and new String(...) in decryptAES both use the platform default charset,
        // so text round-trips only while both sides share that default.
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, getAESKey(), new IvParameterSpec(getIV()));
        byte[] byteCipherText = cipher.doFinal(textToEncrypt.getBytes());
        return Base64.encodeToString(byteCipherText, Base64.DEFAULT);
    }

    private String decryptAES(String cipherText) throws Exception {
        byte[] byteCipherText = Base64.decode(cipherText.getBytes(), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, getAESKey(), new IvParameterSpec(getIV()));
        return new String(cipher.doFinal(byteCipherText));
    }

    private void saveString(String sharedPrefKey, byte[] value) {
        putString(sharedPrefKey, encrypt(new String(value, StandardCharsets.ISO_8859_1)));
    }

    /**
     * Inverse of saveString. A missing key or a failed decrypt yields an empty string and so a
     * zero-length array.
     */
    private byte[] getBytes(String sharedPrefKey) {
        return decrypt(getString(sharedPrefKey)).getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * An absent flag reads as -1 and gives false.
     */
    public boolean initAbc() {
        return getInt(PREF_INIT_ABC, -1) == INIT_ABC_VERSION;
    }

    public void saveInitAbcVersionToSharedPreferences() {
        putInt(PREF_INIT_ABC, INIT_ABC_VERSION);
    }

    /**
     * Returns the decrypted text, not bytes, so bytes saved with setA come back as their
     * ISO-8859-1 characters. getAb works the same way.
     */
    public String getA() {
        return decrypt(getString(PREF_A));
    }

    public void setA(byte[] secretPart) {
        saveString(PREF_A, secretPart);
    }

    public String getAb() {
        return decrypt(getString(PREF_AB));
    }

    public void setAb(byte[] secretPart) {
        saveString(PREF_AB, secretPart);
    }

    /**
     * C, Cd, E and Ef are written through saveString and read through getBytes, so these values
     * round-trip as byte arrays.
     */
    public byte[] getC() {
        return getBytes(PREF_C);
    }

    public void setC(byte[] secretPart) {
        saveString(PREF_C, secretPart);
    }

    public byte[] getCd() {
        return getBytes(PREF_CD);
    }

    public void setCd(byte[] secretPart) {
        saveString(PREF_CD, secretPart);
    }

    public byte[] getE() {
        return getBytes(PREF_E);
    }

    public void setE(byte[] secretPart) {
        saveString(PREF_E, secretPart);
    }

    public byte[] getEf() {
        return getBytes(PREF_EF);
    }

    public void setEf(byte[] secretPart) {
        saveString(PREF_EF, secretPart);
    }
}
