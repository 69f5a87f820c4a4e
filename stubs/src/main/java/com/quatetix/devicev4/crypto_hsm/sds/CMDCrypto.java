// Stand-in for the Sanc (quatetix devicev4) HSM SDK crypto command class CMDCrypto. There is no
// Sanc device here: one in-memory software device serves every instance. Its SM2 and RSA keys are
// kept by (index, key type) and made with BouncyCastle the first time an index is used, as keys
// already provisioned on a device would be; all operations run in software on those keys.
package com.quatetix.devicev4.crypto_hsm.sds;

import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.gb.struct.key.IRSArefPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refCipher;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refKeyPair;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPrivateKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refPublicKey;
import com.quatetix.devicev4.gb.struct.key.sm2.SM2refSignature;
import com.ralvalor.pcie.SoftSdfCore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

public class CMDCrypto implements ISDSCrypto {

    private static final X9ECParameters SM2_X9 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_X9.getCurve(), SM2_X9.getG(),
            SM2_X9.getN(), SM2_X9.getH());
    private static final int RSA_BITS = 2048;
    private static final Map<String, AsymmetricCipherKeyPair> KEYS = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();

    public CMDCrypto() {
    }

    /**
     * Opens the device named by a configuration file holding ip, port and password lines.
     */
    public CMDCrypto(String configPath) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(configPath)) {
            properties.load(in);
        }
        for (String key : new String[]{"ip", "port", "password"}) {
            if (properties.getProperty(key) == null || properties.getProperty(key).trim().isEmpty()) {
                throw new IOException("sanc device config " + configPath + " has no " + key);
            }
        }
    }

    public SM2refKeyPair generateSM2KeyPair(int bits) {
        if (bits != 256) {
            throw new IllegalArgumentException("unsupported SM2 key bits " + bits);
        }
        AsymmetricCipherKeyPair keyPair = newSM2KeyPair();
        return new SM2refKeyPair(toRef((ECPublicKeyParameters) keyPair.getPublic()),
                new SM2refPrivateKey(BigIntegers.asUnsignedByteArray(32, ((ECPrivateKeyParameters) keyPair.getPrivate()).getD())));
    }

    @Override
    public byte[] generateRandom(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    @Override
    public SM2refPublicKey getSM2PublicKey(int index, int keyType) {
        return toRef((ECPublicKeyParameters) sm2Key(index, keyType).getPublic());
    }

    @Override
    public SM2refSignature sm2Sign(int index, int keyType, byte[] digest) {
        BigInteger[] rs = SoftSdfCore.sm2Sign(((ECPrivateKeyParameters) sm2Key(index, keyType).getPrivate()).getD(), digest, random);
        return new SM2refSignature(BigIntegers.asUnsignedByteArray(32, rs[0]), BigIntegers.asUnsignedByteArray(32, rs[1]));
    }

    @Override
    public boolean sm2Verify(SM2refPublicKey publicKey, byte[] digest, SM2refSignature signature) {
        return SoftSdfCore.sm2Verify(toPoint(publicKey), digest, new BigInteger(1, signature.getR()),
                new BigInteger(1, signature.getS()));
    }

    @Override
    public SM2refCipher sm2Encrypt(SM2refPublicKey publicKey, byte[] data) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine();
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(toPoint(publicKey), SM2_DOMAIN), random));
        byte[] out = engine.processBlock(data, 0, data.length);
        // out = 04 || x || y || C2 || C3
        return new SM2refCipher(Arrays.copyOfRange(out, 1, 33), Arrays.copyOfRange(out, 33, 65),
                Arrays.copyOfRange(out, 65, out.length - 32), Arrays.copyOfRange(out, out.length - 32, out.length));
    }

    @Override
    public byte[] sm2Decrypt(int index, int keyType, SM2refCipher cipher) throws InvalidCipherTextException {
        byte[] in = Arrays.concatenate(new byte[]{0x04}, Arrays.concatenate(cipher.getX(), cipher.getY()),
                Arrays.concatenate(cipher.getC(), cipher.getM()));
        SM2Engine engine = new SM2Engine();
        engine.init(false, sm2Key(index, keyType).getPrivate());
        return engine.processBlock(in, 0, in.length);
    }

    @Override
    public IRSArefPublicKey getRSAPublicKey(int index, int keyType) {
        RSAKeyParameters pub = (RSAKeyParameters) rsaKey(index, keyType).getPublic();
        return new IRSArefPublicKey(pub.getModulus().bitLength(), BigIntegers.asUnsignedByteArray(pub.getModulus()),
                BigIntegers.asUnsignedByteArray(pub.getExponent()));
    }

    @Override
    public byte[] rsaPrivateKeyOperation(int index, int keyType, byte[] data) {
        RSAKeyParameters pri = (RSAKeyParameters) rsaKey(index, keyType).getPrivate();
        return rsaRaw(data, pri.getExponent(), pri.getModulus());
    }

    @Override
    public byte[] rsaPublicKeyOperation(IRSArefPublicKey publicKey, byte[] data) {
        return rsaRaw(data, new BigInteger(1, publicKey.getE()), new BigInteger(1, publicKey.getM()));
    }

    private static byte[] rsaRaw(byte[] data, BigInteger exponent, BigInteger modulus) {
        BigInteger in = new BigInteger(1, data);
        if (in.compareTo(modulus) >= 0) {
            throw new IllegalArgumentException("rsa input larger than modulus");
        }
        return BigIntegers.asUnsignedByteArray((modulus.bitLength() + 7) / 8, in.modPow(exponent, modulus));
    }

    private AsymmetricCipherKeyPair sm2Key(int index, int keyType) {
        return KEYS.computeIfAbsent("sm2:" + index + ":" + keyType, k -> newSM2KeyPair());
    }

    private AsymmetricCipherKeyPair rsaKey(int index, int keyType) {
        return KEYS.computeIfAbsent("rsa:" + index + ":" + keyType, k -> {
            RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
            generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), random, RSA_BITS, 80));
            return generator.generateKeyPair();
        });
    }

    private AsymmetricCipherKeyPair newSM2KeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(SM2_DOMAIN, random));
        return generator.generateKeyPair();
    }

    private static SM2refPublicKey toRef(ECPublicKeyParameters publicKey) {
        ECPoint q = publicKey.getQ().normalize();
        return new SM2refPublicKey(q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded());
    }

    private static ECPoint toPoint(SM2refPublicKey publicKey) {
        return SM2_DOMAIN.getCurve().createPoint(new BigInteger(1, publicKey.getX()), new BigInteger(1, publicKey.getY()));
    }
}
