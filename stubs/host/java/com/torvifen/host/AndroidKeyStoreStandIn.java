/*
 * Stand-in for Android's "AndroidKeyStore" JCA provider, which the device has and Robolectric
 * lacks: KeyStore "AndroidKeyStore" and KeyPairGenerator "RSA" as KeyStoreHelper uses them, with
 * one software RSA key pair per alias, kept in memory for the process (no hardware, no checks of
 * purposes or paddings). As on a device, each install of the app has its own key store: Robolectric
 * makes a new install (new Application, empty app data) for each test in the same process.
 */
package com.torvifen.host;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreStandIn extends Provider {

    public static final String NAME = "AndroidKeyStore";

    private static final int DEFAULT_KEY_SIZE = 2048;

    /** The key pairs by alias, for each install (Application) of the app. */
    private static final Map<Object, Map<String, KeyPair>> STORES = Collections.synchronizedMap(new WeakHashMap<>());

    public AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "Stand-in for the Android key store (software RSA keys in memory)");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /**
     * Registers the provider once. A provider of that name from another class loader (an earlier
     * Robolectric sandbox) is replaced.
     */
    public static synchronized void install() {
        Provider registered = Security.getProvider(NAME);
        if (registered != null && registered.getClass() == AndroidKeyStoreStandIn.class) {
            return;
        }
        if (registered != null) {
            Security.removeProvider(NAME);
        }
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    /**
     * The key store of the running install. A key pair left by an earlier test would not match the
     * wrapped key that KeyStoreHelper keeps in the (new, empty) preferences of the next one.
     */
    private static Map<String, KeyPair> keyPairs() {
        return STORES.computeIfAbsent(RuntimeEnvironment.getApplication(), install -> new ConcurrentHashMap<>());
    }

    /** KeyStore "AndroidKeyStore": the key pairs, read-only apart from deleting. */
    public static final class Store extends KeyStoreSpi {

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the Android key store is not stored to a stream");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair keyPair = keyPairs().get(alias);
            return keyPair != null ? keyPair.getPrivate() : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate != null ? new Certificate[]{certificate} : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair keyPair = keyPairs().get(alias);
            return keyPair != null ? new PublicKeyCertificate(keyPair.getPublic()) : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return keyPairs().containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys come from the KeyPairGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys come from the KeyPairGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("keys come from the KeyPairGenerator");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keyPairs().remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keyPairs().keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keyPairs().containsKey(alias);
        }

        @Override
        public int engineSize() {
            return keyPairs().size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keyPairs().containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, KeyPair> entry : keyPairs().entrySet()) {
                if (entry.getValue().getPublic().equals(cert.getPublicKey())) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    /**
     * KeyPairGenerator "RSA" of this provider: takes the alias (and key size) from a
     * KeyGenParameterSpec or KeyPairGeneratorSpec and keeps the new pair under that alias.
     */
    public static final class Generator extends KeyPairGeneratorSpi {

        private String alias;
        private int keySize = DEFAULT_KEY_SIZE;
        private SecureRandom random;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw new IllegalArgumentException("the Android key store needs a spec with an alias");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (params instanceof KeyGenParameterSpec) {
                KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
                alias = spec.getKeystoreAlias();
                keySize = spec.getKeySize() > 0 ? spec.getKeySize() : DEFAULT_KEY_SIZE;
            } else if (params instanceof KeyPairGeneratorSpec) {
                KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
                alias = spec.getKeystoreAlias();
                keySize = spec.getKeySize() > 0 ? spec.getKeySize() : DEFAULT_KEY_SIZE;
            } else {
                throw new InvalidAlgorithmParameterException("unsupported spec: " + params);
            }
            this.random = random;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) {
                throw new IllegalStateException("not initialized");
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                if (random != null) {
                    generator.initialize(keySize, random);
                } else {
                    generator.initialize(keySize);
                }
                KeyPair keyPair = generator.generateKeyPair();
                keyPairs().put(alias, keyPair);
                return keyPair;
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The certificate of an entry: only its public key is real. */
    private static final class PublicKeyCertificate extends Certificate {

        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException("stand-in certificate");
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            throw new UnsupportedOperationException("stand-in certificate");
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }

        @Override
        public String toString() {
            return "stand-in certificate for " + publicKey.getAlgorithm() + " key";
        }
    }
}
