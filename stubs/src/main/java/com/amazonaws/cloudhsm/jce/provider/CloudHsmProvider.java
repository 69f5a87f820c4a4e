// Stand-in for the AWS CloudHSM JCE provider ("CloudHSM"). There is no cloud HSM here: keys live
// in this JVM's memory, found by their label, and every operation runs in BouncyCastle. A label
// looked up and absent gets a new key of the asked type, kept for the JVM, as the HSM's
// administrator would have made it: AES 256 bits; EC a P-256 pair whose public half takes that
// label and private half the next one (public label = private label - 1, numeric labels only).
// As with the provider's implicit login, operations need the HSM_USER and HSM_PASSWORD system
// properties set; without them they fail with AuthenticationException (UNAUTHENTICATED).
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationException;
import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderInitializationException;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CloudHsmProvider extends Provider {

    public static final String PROVIDER_NAME = "CloudHSM";

    static final Provider BC = new BouncyCastleProvider();

    private static final Map<String, List<Key>> KEYS = new ConcurrentHashMap<>();

    public CloudHsmProvider() throws ProviderInitializationException {
        super(PROVIDER_NAME, 1.0, "software stand-in for the AWS CloudHSM JCE provider");
        putService(new SpiService(this, "KeyPairGenerator", "EC", EcKeyPairGeneratorSpi::new));
        putService(new SpiService(this, "KeyGenerator", "AES", AesKeyGeneratorSpi::new));
        putService(new SpiService(this, "KeyFactory", "EC", EcKeyFactorySpi::new));
        putService(new SpiService(this, "SecretKeyFactory", "AES", AesSecretKeyFactorySpi::new));
        for (String algorithm : new String[]{"SHA1withECDSA", "SHA224withECDSA", "SHA256withECDSA", "SHA384withECDSA",
                "SHA512withECDSA"}) {
            putService(new SpiService(this, "Signature", algorithm, () -> new DelegatingSignatureSpi(algorithm)));
        }
    }

    static void checkLogin() {
        if (System.getProperty("HSM_USER", "").isEmpty() || System.getProperty("HSM_PASSWORD", "").isEmpty()) {
            throw new AuthenticationException("no HSM_USER / HSM_PASSWORD login", AuthenticationExceptionCause.UNAUTHENTICATED);
        }
    }

    static void store(String label, Key key) {
        if (label != null) {
            KEYS.computeIfAbsent(label, l -> new CopyOnWriteArrayList<>()).add(key);
        }
    }

    static synchronized Key find(String label, KeyType keyType) {
        for (Key key : KEYS.getOrDefault(label, new CopyOnWriteArrayList<>())) {
            if (keyType == null || keyType.name().equals(typeOf(key))) {
                return key;
            }
        }
        if (keyType == KeyType.AES) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            Key key = new SecretKeySpec(bytes, "AES");
            store(label, key);
            return key;
        }
        if (keyType == KeyType.EC && label.matches("\\d+")) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair keyPair = generator.generateKeyPair();
                store(label, keyPair.getPublic());
                store(String.valueOf(Long.parseLong(label) + 1), keyPair.getPrivate());
                return keyPair.getPublic();
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
        }
        return null;
    }

    private static String typeOf(Key key) {
        return "AES".equalsIgnoreCase(key.getAlgorithm()) ? "AES" : "EC";
    }

    private static final class SpiService extends Provider.Service {

        private final Supplier<Object> spi;

        SpiService(Provider provider, String type, String algorithm, Supplier<Object> spi) {
            super(provider, type, algorithm, CloudHsmProvider.class.getName() + "$" + type, null, null);
            this.spi = spi;
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            return spi.get();
        }
    }
}
