// Stand-in for the mini-PCIe (XKF) card SDK's utility class: random numbers, SM2 keys held in
// card files, SM2 sign/verify/encrypt/decrypt, SM1/SM4/SM3 and certificate files, all run in
// software (BouncyCastle) on the SoftCard, whose files outlive the JVM (see SoftCard). Private key
// use and writes need the card PIN.
package com.ralvalor.SafeKey.utils;

import com.ralvalor.SafeKey.JNIAPI;
import com.ralvalor.SafeKey.MiniPcieFile;
import com.ralvalor.SafeKey.SoftCard;
import com.ralvalor.SafeKey.Sm2PrivateKey;
import com.ralvalor.SafeKey.Sm2PublicKey;
import com.ralvalor.SafeKey.XkfApiCode;
import com.ralvalor.SafeKey.utils.pool.MiniPcieConnectionPool;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;

public final class MiniPcieXKFUtils {

    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());

    private MiniPcieXKFUtils() {
    }

    private static SoftCard card() {
        return SoftCard.getCard();
    }

    public static byte[] generateRandom(int length) throws Exception {
        byte[] out = new byte[length];
        int ret = new JNIAPI().GenRandom(MiniPcieConnectionPool.getInstance().getHandle(), length, out);
        checkRet("GenRandom", ret);
        return out;
    }

    public static boolean verifyPin(byte[] pin) {
        return card().checkPin(pin);
    }

    public static KeyPair generateSm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    public static boolean generateSm2KeyPairInContent(byte[] publicKeyId, byte[] privateKeyId) throws Exception {
        KeyPair keyPair = generateSm2KeyPair();
        Sm2PublicKey publicKey = new Sm2PublicKey(keyPair.getPublic());
        card().write(publicKeyId, Arrays.concatenate(publicKey.x, publicKey.y));
        card().write(privateKeyId, new Sm2PrivateKey(keyPair.getPrivate()).d);
        return true;
    }

    /** Creates a zero-filled card file of the given size; a file that already exists is kept as it is. */
    public static boolean createFile(byte[] fileId, int size, String pin) {
        if (!verifyPin(pin.getBytes())) {
            return false;
        }
        if (card().read(fileId) == null) {
            card().write(fileId, new byte[size]);
        }
        return true;
    }

    public static boolean writeSm2PublicKey(byte[] fileId, String pin, Sm2PublicKey publicKey) {
        return writeFile(fileId, pin, Arrays.concatenate(publicKey.x, publicKey.y));
    }

    public static boolean writeSm2PrivateKey(byte[] fileId, String pin, Sm2PrivateKey privateKey) {
        return writeFile(fileId, pin, privateKey.d);
    }

    public static Sm2PublicKey readSm2PublicKey(byte[] fileId) throws Exception {
        byte[] content = readFile(fileId);
        return new Sm2PublicKey(Arrays.copyOfRange(content, 0, 32), Arrays.copyOfRange(content, 32, 64));
    }

    public static boolean writeCert(byte[] cert, byte[] fileId, String pin) {
        return writeFile(fileId, pin, cert);
    }

    public static byte[] readCert(byte[] fileId) throws Exception {
        return readFile(fileId);
    }

    public static MiniPcieFile getFileInfo(byte[] fileId) throws Exception {
        return new MiniPcieFile(fileId, readFile(fileId).length);
    }

    /** SM3withSM2 signature (SM3 with the default user id, DER encoded) made inside the card. */
    public static byte[] sm2SignWithInternalHash(byte[] data, byte[] publicKeyId, byte[] privateKeyId, String pin) throws Exception {
        readFile(publicKeyId);
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(privateKey(privateKeyId, pin)));
        signer.update(data, 0, data.length);
        return signer.generateSignature();
    }

    public static boolean sm2VerifyWithInternalHash(byte[] data, byte[] sign, Sm2PublicKey publicKey) {
        SM2Signer signer = new SM2Signer();
        signer.init(false, publicKey(publicKey));
        signer.update(data, 0, data.length);
        return signer.verifySignature(sign);
    }

    /** @return 04 || C1 || C2 || C3 */
    public static byte[] sm2Encrypt(byte[] data, Sm2PublicKey publicKey) throws Exception {
        SM2Engine engine = new SM2Engine();
        engine.init(true, new ParametersWithRandom(publicKey(publicKey)));
        return engine.processBlock(data, 0, data.length);
    }

    public static byte[] sm2Decrypt(byte[] cipher, byte[] privateKeyId, String pin) throws Exception {
        SM2Engine engine = new SM2Engine();
        engine.init(false, privateKey(privateKeyId, pin));
        return engine.processBlock(cipher, 0, cipher.length);
    }

    /** @param mode 1 encrypts, 0 decrypts; iv null for ECB. The card runs SM4 for SM1 (see SoftCard). */
    public static byte[] sm1(byte[] key, byte[] data, int mode, byte[] iv) throws Exception {
        byte[] out = new byte[data.length];
        int ret = new JNIAPI().SM1KEY(MiniPcieConnectionPool.getInstance().getHandle(), key, data, data.length, mode, out,
                iv == null ? null : iv.clone());
        checkRet("SM1KEY", ret);
        return out;
    }

    /** @param mode 1 encrypts, 0 decrypts; iv null for ECB */
    public static byte[] sm4(byte[] key, byte[] data, int mode, byte[] iv) {
        return card().blockCipher(key, data, mode == 1, iv == null ? null : iv.clone());
    }

    public static byte[] sm3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    private static boolean writeFile(byte[] fileId, String pin, byte[] content) {
        if (!verifyPin(pin.getBytes())) {
            return false;
        }
        card().write(fileId, content);
        return true;
    }

    private static byte[] readFile(byte[] fileId) throws Exception {
        byte[] content = card().read(fileId);
        if (content == null) {
            throw new Exception("mini pcie card file " + org.bouncycastle.util.encoders.Hex.toHexString(fileId) + " not found");
        }
        return content;
    }

    private static ECPrivateKeyParameters privateKey(byte[] fileId, String pin) throws Exception {
        if (pin == null || !verifyPin(pin.getBytes())) {
            throw new Exception("mini pcie card pin error");
        }
        return new ECPrivateKeyParameters(new BigInteger(1, readFile(fileId)), DOMAIN);
    }

    private static ECPublicKeyParameters publicKey(Sm2PublicKey publicKey) {
        return new ECPublicKeyParameters(DOMAIN.getCurve().createPoint(new BigInteger(1, publicKey.x),
                new BigInteger(1, publicKey.y)), DOMAIN);
    }

    private static void checkRet(String function, int ret) throws Exception {
        if (ret != XkfApiCode.SUCCESS) {
            throw new Exception(function + " failed: " + XkfApiCode.getErrorMessage(ret));
        }
    }
}
