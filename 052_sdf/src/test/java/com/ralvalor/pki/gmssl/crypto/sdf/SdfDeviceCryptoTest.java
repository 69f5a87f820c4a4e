/*
 * Runs each engine against both the PCIE and DONGJIN device types and checks its output against
 * software results from BouncyCastle. The checks cover SM2 key generation, signing, verification
 * and encryption, the SM4 and SM1 block ciphers, and SM3 digests including saved-state copies. A
 * one-time setup writes a device configuration tree under a temporary catalina.home before any
 * engine is built. Helpers supply the software reference values and a shared single-block
 * encrypt-then-decrypt round trip.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdHash;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.sdf.pcie.PcieSdfSDK;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Memoable;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.slf4j.LoggerFactory;

/**
 * 052 engines over the PCIe card and the DongJin HSM, both served by the stand-ins in stubs/.
 */
class SdfDeviceCryptoTest {

    /**
     * Key index used by the sign, encrypt and decrypt tests; the wrong-password test uses index 2
     * instead.
     */
    private static final int INDEX = 1;
    private static final String PASSWORD = "12345678";
    /**
     * 32 bytes long, which is two SM4 blocks; the single-block tests use only the first 16.
     */
    private static final byte[] DATA = "message digest 0123456789abcdef!".getBytes();
    /**
     * Curve parameters used to recompute public keys and to verify with BouncyCastle.
     */
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

    @BeforeAll
    static void deviceConfig() throws Exception {
        // Each run gets a fresh directory, and catalina.home is pointed at it so that the device
        // configuration paths resolve inside it.
        Path home = Files.createTempDirectory("sdf-home");
        Path ini = home.resolve("conf/hsm/conf/DJHsmAPI.ini");
        Files.createDirectories(ini.getParent());
        Files.write(ini, "[HSM]\n".getBytes());
        Files.write(home.resolve("conf/hsm.conf"), "4-2-1".getBytes());
        System.setProperty("catalina.home", home.toString());
        home.toFile().deleteOnExit();
    }

    @ParameterizedTest
    @EnumSource(value = SdfCryptoType.class, names = {"PCIE", "DONGJIN"})
    void sm2KeyPairIsGeneratedOnDevice(SdfCryptoType type) throws Exception {
        KeyPair keyPair = new SdfECKey(type).generateKeyPair();

        // Recomputes Q = d·G from the private scalar; matching coordinates show the device
        // returned a consistent pair.
        BigInteger d = ((ECPrivateKey) keyPair.getPrivate()).getS();
        ECPoint q = SM2.getG().multiply(d).normalize();
        assertEquals(q.getAffineXCoord().toBigInteger(), ((ECPublicKey) keyPair.getPublic()).getW().getAffineX());
        assertEquals(q.getAffineYCoord().toBigInteger(), ((ECPublicKey) keyPair.getPublic()).getW().getAffineY());
    }

    @ParameterizedTest
    @EnumSource(value = SdfCryptoType.class, names = {"PCIE", "DONGJIN"})
    void sm2SignatureVerifiesOnDeviceAndWithBouncyCastle(SdfCryptoType type) throws Exception {
        // Public half of the key at INDEX, read from the device for both verifiers.
        ECPublicKey publicKey = (ECPublicKey) new SdfECKey(type).exportSignPublicKey(INDEX);

        // Signs with the software digest path, while verify below hashes on the device through
        // SdfECSigner, so both paths must agree on the Z value.
        SdfEcSignerWithSoftDigest signer = new SdfEcSignerWithSoftDigest(type);
        signer.init(true, new SdfECKeyParameters(new SdfPrivateKey(INDEX, PASSWORD)));
        signer.update(DATA, 0, DATA.length);
        byte[] signature = signer.generateSignature();

        assertTrue(verify(type, publicKey, DATA, signature));
        // The same signature over different data must fail.
        assertFalse(verify(type, publicKey, "other data".getBytes(), signature));

        // BouncyCastle's SM2Signer with no ID parameter applies its default user ID, so this
        // checks that the device side hashed with that same default.
        SM2Signer bcSigner = new SM2Signer();
        bcSigner.init(false, new ECPublicKeyParameters(SM2.getCurve().createPoint(publicKey.getW().getAffineX(),
                publicKey.getW().getAffineY()), new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN())));
        bcSigner.update(DATA, 0, DATA.length);
        assertTrue(bcSigner.verifySignature(signature));
    }

    private static boolean verify(SdfCryptoType type, ECPublicKey publicKey, byte[] data, byte[] signature) throws Exception {
        // A fresh verifier for each call, so no digest state carries over between the two checks.
        SdfECSigner verifier = new SdfECSigner(type);
        verifier.init(false, new SdfECKeyParameters(publicKey));
        verifier.update(data, 0, data.length);
        return verifier.verifySignature(signature);
    }

    @ParameterizedTest
    @EnumSource(value = SdfCryptoType.class, names = {"PCIE", "DONGJIN"})
    void signingWithWrongPasswordIsRefused(SdfCryptoType type) throws Exception {
        SdfEcSignerWithSoftDigest signer = new SdfEcSignerWithSoftDigest(type);
        // Signing first with the right password shows that index 2 is usable, so the later failure
        // comes from the password alone.
        signer.init(true, new SdfECKeyParameters(new SdfPrivateKey(INDEX + 1, PASSWORD)));
        signer.update(DATA, 0, DATA.length);
        signer.generateSignature();

        // Calling init again on the same signer resets it for the second message.
        signer.init(true, new SdfECKeyParameters(new SdfPrivateKey(INDEX + 1, "wrong")));
        signer.update(DATA, 0, DATA.length);
        assertThrows(SdfSDKException.class, signer::generateSignature);
    }

    @ParameterizedTest
    @EnumSource(value = SdfCryptoType.class, names = {"PCIE", "DONGJIN"})
    void sm2EncryptDecryptRoundTrip(SdfCryptoType type) throws Exception {
        ECPublicKey publicKey = (ECPublicKey) new SdfECKey(type).exportEncryptPublicKey(INDEX);

        SdfSM2Engine encryptor = new SdfSM2Engine(type);
        encryptor.init(true, new SdfECKeyParameters(publicKey));
        byte[] cipher = encryptor.processBlock(DATA, 0, DATA.length);
        // An SM2 ciphertext here is a 65-byte uncompressed point, the 32-byte data part and a
        // 32-byte SM3 hash: 65 + 32 + 32 = 129 bytes.
        assertEquals(65 + DATA.length + 32, cipher.length);

        SdfSM2Engine decryptor = new SdfSM2Engine(type);
        decryptor.init(false, new SdfECKeyParameters(new SdfPrivateKey(INDEX, PASSWORD)));
        assertArrayEquals(DATA, decryptor.processBlock(cipher, 0, cipher.length));

        // Byte 70 lies past the 65-byte point, so the point still parses and only the hash check
        // fails.
        cipher[70] ^= 1;
        // decrypt signals that failure with an empty array rather than an exception.
        assertArrayEquals(new byte[0], decryptor.decrypt(cipher));
    }

    @ParameterizedTest
    @EnumSource(value = SdfCryptoType.class, names = {"PCIE", "DONGJIN"})
    void sm4EcbAndCbcMatchSoftwareSm4(SdfCryptoType type) throws Exception {
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        byte[] iv = Hex.decode("000102030405060708090a0b0c0d0e0f");
        // 40 bytes, so PKCS7 padding adds 8 and each mode yields 48 bytes, three blocks.
        byte[] data = "sm4 data that spans more than two blocks".getBytes();

        // ECB takes no IV, so the helper passes the key parameters without wrapping them in
        // ParametersWithIV.
        byte[] ecb = sm4(type, true, SdfAlgIdSymmetric.SGD_SM4_ECB, key, null, data);
        assertArrayEquals(soft(new SM4Engine(), new KeyParameter(key), data), ecb);
        assertArrayEquals(data, sm4(type, false, SdfAlgIdSymmetric.SGD_SM4_ECB, key, null, ecb));

        byte[] cbc = sm4(type, true, SdfAlgIdSymmetric.SGD_SM4_CBC, key, iv, data);
        assertArrayEquals(soft(new CBCBlockCipher(new SM4Engine()), new ParametersWithIV(new KeyParameter(key), iv), data), cbc);
        assertArrayEquals(data, sm4(type, false, SdfAlgIdSymmetric.SGD_SM4_CBC, key, iv, cbc));

        // One raw block through SdfSM4Engine must equal the first ECB block, because ECB encrypts
        // each block on its own.
        SdfSM4Engine engine = new SdfSM4Engine(type);
        engine.init(true, new KeyParameter(key));
        byte[] block = new byte[16];
        engine.processBlock(data, 0, block, 0);
        engine.release();
        assertArrayEquals(Arrays.copyOf(ecb, 16), block);
    }

    @ParameterizedTest
    @EnumSource(value = SdfCryptoType.class, names = {"PCIE", "DONGJIN"})
    void sm4CbcOverFourKilobytesCanRunTwice(SdfCryptoType type) throws Exception {
        byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
        byte[] iv = Hex.decode("000102030405060708090a0b0c0d0e0f");
        // 5000 zero bytes, more than 4096, which PKCS7 pads to 5008.
        byte[] data = new byte[5000];
        byte[] expected = soft(new CBCBlockCipher(new SM4Engine()), new ParametersWithIV(new KeyParameter(key), iv), data);

        SdfSymmetricCipher cipher = new SdfSymmetricCipher(type);
        cipher.init(true, new ParametersWithIV(new SdfSymmetricKeyParameters(SdfSymmetricKeyParameters.PaddingType.PKCS7Padding,
                SdfAlgIdSymmetric.SGD_SM4_CBC, key), iv));
        // Two doFinal calls on one cipher must give the same output, so each call has to start
        // again from the key and IV set in init.
        assertArrayEquals(expected, cipher.doFinal(data));
        assertArrayEquals(expected, cipher.doFinal(data));
        cipher.release();
    }

    @ParameterizedTest
    @EnumSource(value = SdfCryptoType.class, names = {"PCIE", "DONGJIN"})
    void sm1AndSm4BlocksLogNoPlaintext(SdfCryptoType type) throws Exception {
        // Captures every event logged under the engines' package, whichever class logs it.
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        Logger logger = (Logger) LoggerFactory.getLogger(SdfSM4Engine.class.getPackage().getName());
        logger.addAppender(appender);
        SdfSM1Engine sm1 = new SdfSM1Engine(type);
        SdfSM4Engine sm4 = new SdfSM4Engine(type);
        try {
            assertArrayEquals(Arrays.copyOf(DATA, 16), encryptAndDecryptBlock(sm1));
            assertArrayEquals(Arrays.copyOf(DATA, 16), encryptAndDecryptBlock(sm4));
        } finally {
            logger.detachAppender(appender);
            sm1.release();
            sm4.release();
        }
        // A non-empty log shows the engines did log during the round trips, so the check below is
        // not empty.
        assertFalse(appender.list.isEmpty());
        for (ILoggingEvent event : appender.list) {
            // Hex.toHexString gives lower-case hex of the first plaintext block, and no message
            // may contain it.
            assertFalse(event.getFormattedMessage().contains(Hex.toHexString(DATA, 0, 16)), event.getFormattedMessage());
        }
    }

    /**
     * Initialises the same engine again for decryption, so the result must equal the first 16
     * bytes of DATA.
     */
    private static byte[] encryptAndDecryptBlock(BlockCipher engine) {
        KeyParameter key = new KeyParameter(Hex.decode("0123456789abcdeffedcba9876543210"));
        byte[] cipher = new byte[16];
        byte[] plain = new byte[16];
        engine.init(true, key);
        engine.processBlock(DATA, 0, cipher, 0);
        engine.init(false, key);
        engine.processBlock(cipher, 0, plain, 0);
        return plain;
    }

    private static byte[] sm4(SdfCryptoType type, boolean encrypt, SdfAlgIdSymmetric alg, byte[] key, byte[] iv, byte[] data) throws Exception {
        SdfSymmetricCipher cipher = new SdfSymmetricCipher(type);
        SdfSymmetricKeyParameters params = new SdfSymmetricKeyParameters(SdfSymmetricKeyParameters.PaddingType.PKCS7Padding, alg, key);
        // Clones the IV so that any change the cipher makes to the array cannot reach the caller's
        // iv, which is reused for the decrypt call.
        cipher.init(encrypt, iv == null ? params : new ParametersWithIV(params, iv.clone()));
        byte[] out = cipher.doFinal(data);
        cipher.release();
        return out;
    }

    private static byte[] softSm3(byte[] data) {
        SM3Digest soft = new SM3Digest();
        soft.update(data, 0, data.length);
        byte[] expected = new byte[32];
        soft.doFinal(expected, 0);
        return expected;
    }

    /**
     * Software reference: PaddedBufferedBlockCipher pads with PKCS7 by default, and this helper
     * always encrypts.
     */
    private static byte[] soft(org.bouncycastle.crypto.BlockCipher engine, org.bouncycastle.crypto.CipherParameters params, byte[] data) throws Exception {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(engine);
        cipher.init(true, params);
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        length += cipher.doFinal(out, length);
        // getOutputSize can overstate the size, so the result is trimmed to the bytes actually
        // written.
        return Arrays.copyOf(out, length);
    }

    @ParameterizedTest
    @EnumSource(value = SdfCryptoType.class, names = {"PCIE", "DONGJIN"})
    void sm3DigestMatchesSoftwareSm3(SdfCryptoType type) throws Exception {
        SdfSM3Digest digest = new SdfSM3Digest(type);
        digest.update(DATA, 0, DATA.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        assertArrayEquals(softSm3(DATA), out);
    }

    @ParameterizedTest
    @EnumSource(value = SdfCryptoType.class, names = {"PCIE", "DONGJIN"})
    void sm3DigestResetToSavedStateGoesOnFromThatState(SdfCryptoType type) throws Exception {
        SdfSM3Digest digest = new SdfSM3Digest(type);
        // After 10 bytes the state is saved. The next 5 bytes are then discarded by reset(saved),
        // and feeding bytes 10 onward must give the digest of all of DATA.
        digest.update(DATA, 0, 10);
        Memoable saved = digest.copy();
        digest.update(DATA, 10, 5);
        digest.reset(saved);
        digest.update(DATA, 10, DATA.length - 10);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        assertArrayEquals(softSm3(DATA), out);
    }

    @Test
    void sm3DigestResetToSavedStateReleasesItsDevice() throws Exception {
        boolean[] released = {false};
        // The subclass records whether release reaches the device passed to the constructor.
        SdfSM3Digest digest = new SdfSM3Digest(new PcieSdfSDK() {
            @Override
            public void release() throws SdfSDKException {
                released[0] = true;
                super.release();
            }
        });
        digest.update(DATA, 0, 10);
        // Copy, reset to the copy, then release both; the device passed in must have been released
        // at least once.
        SdfSM3Digest saved = (SdfSM3Digest) digest.copy();
        digest.reset(saved);
        saved.release();
        digest.release();
        assertTrue(released[0]);
    }

    @ParameterizedTest
    @EnumSource(value = SdfCryptoType.class, names = {"PCIE", "DONGJIN"})
    void baseDigestOfEmptyInputMatchesSoftwareSm3(SdfCryptoType type) throws Exception {
        // A minimal digest over SdfBaseDigest with an SM3 init; copy and reset(Memoable) are
        // stubbed because this test never calls them.
        SdfBaseDigest digest = new SdfBaseDigest(type) {
            @Override
            protected void init() throws SdfSDKException {
                sdfSDK.hashInit(SdfAlgIdHash.SGD_SM3);
            }

            @Override
            public String getAlgorithmName() {
                return "SM3";
            }

            @Override
            public int getDigestSize() {
                return 32;
            }

            @Override
            public int getByteLength() {
                return 64;
            }

            @Override
            public Memoable copy() {
                return null;
            }

            @Override
            public void reset(Memoable other) {
            }
        };
        byte[] out = new byte[32];
        // doFinal with no update must still produce SM3 of the empty message.
        digest.doFinal(out, 0);

        byte[] expected = new byte[32];
        // A fresh SM3Digest finalised without input is the empty-message reference.
        new SM3Digest().doFinal(expected, 0);
        assertArrayEquals(expected, out);
    }
}
