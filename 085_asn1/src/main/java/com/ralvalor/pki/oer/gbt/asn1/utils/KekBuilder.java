/*
 * Wraps a 16-byte symmetric key for a recipient's EC public key, producing the v, c and t fields
 * of an EciesEncryptedKey. The key's curve picks the method. For SM2, the library's SM2 encryption
 * output is split into its three parts. For any other curve, a fresh ephemeral pair is made and
 * ECDH plus KDF2 with SHA-256 gives an XOR key and a MAC key; the tag is an HMAC-SHA256 over c.
 * deriveKeys, mac and xor are package-visible, so KekResolveUtils repeats the same steps on the
 * receiving side.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.oer.core.BCUtils;
import com.ralvalor.pki.oer.core.ByteArrayUtils;
import com.ralvalor.pki.oer.gbt.asn1.EccCurve;
import com.ralvalor.pki.oer.gbt.asn1.EccPoint;
import com.ralvalor.pki.oer.gbt.asn1.EciesEncryptedKey;
import com.ralvalor.pki.oer.gbt.asn1.Uncompressed;
import com.ralvalor.pki.oer.gbt.asn1.utils.enums.EccCurveTypeEnum;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.custom.gm.SM2P256V1Curve;

/**
 * 使用接收者公钥保护对称密钥，生成 EciesEncryptedKey
 * <ul>
 * <li>SM2：SM2 公钥加密，v 为 C1，c 为 C2，t 为 C3</li>
 * <li>NIST P-256：ECIES，v 为临时公钥，KDF2(SHA-256) 派生 16 字节异或密钥与 32 字节 MAC 密钥，
 * c 为对称密钥异或结果，t 为 c 的 HMAC-SHA256</li>
 * </ul>
 */
public class KekBuilder {

    /** 对称密钥长度 */
    static final int KEY_LENGTH = 16;

    /** MAC 密钥及 t 的长度 */
    static final int MAC_LENGTH = 32;

    public static EciesEncryptedKey build(EccPoint publicKey, byte[] key, EccCurveTypeEnum eccCurveTypeEnum) throws Exception {
        // The curve enum tells EccPointHolder how to read the point bytes before the JCA key is
        // handed to the main overload.
        return build(EccPointHolder.build(publicKey.getEncode(), eccCurveTypeEnum).getPublicKey(), key);
    }

    /**
     * @param publicKey 接收者公钥，按其曲线选择算法
     * @param key       16 字节对称密钥
     */
    public static EciesEncryptedKey build(PublicKey publicKey, byte[] key) throws Exception {
        // Checked first because the 16-byte C2 slice and the XOR with the 16-byte derived key both
        // assume exactly KEY_LENGTH bytes.
        if (key.length != KEY_LENGTH) {
            throw new Exception("kek key length must be " + KEY_LENGTH + ", got " + key.length);
        }
        ECPublicKeyParameters keyParameters = (ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(publicKey);
        EciesEncryptedKey kek = new EciesEncryptedKey();
        // publicKey must be a Bouncy Castle EC key, or this cast throws ClassCastException.
        if (((BCECPublicKey) publicKey).getParameters().getCurve() instanceof SM2P256V1Curve) {
            // C1(65) || C2(16) || C3(32)
            byte[] cipher = BCUtils.sm2EncryptByBC(keyParameters, new SecureRandom(), key, 0, key.length);
            // The split relies on the output being C1||C2||C3 with a 65-byte uncompressed C1
            // (0x04, x, y). For a 16-byte key that is 65+16+32 = 113 bytes, with C2 at offset 65
            // and C3 at offset 81.
            byte[] c1 = new byte[65];
            System.arraycopy(cipher, 0, c1, 0, c1.length);
            byte[] c2 = new byte[KEY_LENGTH];
            System.arraycopy(cipher, c1.length, c2, 0, c2.length);
            byte[] c3 = new byte[MAC_LENGTH];
            System.arraycopy(cipher, c1.length + c2.length, c3, 0, c3.length);
            kek.setEccCurve(new EccCurve(EccCurve.SGD_SM2));
            // C1 is decoded back into a point on the recipient's curve so it can be stored as
            // separate x and y coordinates.
            kek.setV(buildEccPoint(keyParameters.getParameters().getCurve().decodePoint(c1)));
            kek.setC(c2);
            kek.setT(c3);
        } else {
            // A new ephemeral pair per call makes v and the derived keys differ every time, even
            // for the same recipient and key.
            ECKeyPairGenerator generator = new ECKeyPairGenerator();
            generator.init(new ECKeyGenerationParameters(keyParameters.getParameters(), new SecureRandom()));
            AsymmetricCipherKeyPair ephemeral = generator.generateKeyPair();
            byte[][] keys = deriveKeys((ECPrivateKeyParameters) ephemeral.getPrivate(), keyParameters);
            byte[] c = xor(key, keys[0]);
            kek.setEccCurve(new EccCurve(EccCurve.NIST_P_256));
            kek.setV(buildEccPoint(((ECPublicKeyParameters) ephemeral.getPublic()).getQ()));
            kek.setC(c);
            kek.setT(mac(keys[1], c));
        }
        return kek;
    }

    /**
     * The point is normalized to affine form before x and y are read, because a projective point's
     * raw coordinates are not its affine ones.
     */
    private static EccPoint buildEccPoint(ECPoint point) {
        ECPoint normalized = point.normalize();
        Uncompressed uncompressed = new Uncompressed();
        uncompressed.setX(normalized.getAffineXCoord().getEncoded());
        uncompressed.setY(normalized.getAffineYCoord().getEncoded());
        EccPoint eccPoint = new EccPoint();
        eccPoint.setUncompressed(uncompressed);
        return eccPoint;
    }

    /**
     * ECDH 共享值经 KDF2(SHA-256) 派生出异或密钥与 MAC 密钥
     */
    static byte[][] deriveKeys(ECPrivateKeyParameters privateKey, ECKeyParameters publicKey) {
        // Called with (ephemeral private, recipient public) when wrapping and with (recipient
        // private, v) when unwrapping. ECDH gives the same shared value z both ways, so both sides
        // derive identical keys.
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(privateKey);
        BigInteger z = agreement.calculateAgreement((ECPublicKeyParameters) publicKey);
        KDF2BytesGenerator kdf = new KDF2BytesGenerator(new SHA256Digest());
        // KDF2 runs with empty shared info. Its 48 output bytes are split into bytes 0-15 for the
        // XOR key and bytes 16-47 for the MAC key.
        kdf.init(new KDFParameters(ByteArrayUtils.changeByteArrayLength(z), new byte[0]));
        byte[] out = new byte[KEY_LENGTH + MAC_LENGTH];
        kdf.generateBytes(out, 0, out.length);
        byte[] k1 = new byte[KEY_LENGTH];
        byte[] k2 = new byte[MAC_LENGTH];
        System.arraycopy(out, 0, k1, 0, k1.length);
        System.arraycopy(out, k1.length, k2, 0, k2.length);
        return new byte[][]{k1, k2};
    }

    static byte[] mac(byte[] macKey, byte[] data) {
        HMac hMac = new HMac(new SHA256Digest());
        hMac.init(new KeyParameter(macKey));
        hMac.update(data, 0, data.length);
        // HMAC-SHA256 yields 32 bytes, matching MAC_LENGTH and so the length of t.
        byte[] out = new byte[hMac.getMacSize()];
        hMac.doFinal(out, 0);
        return out;
    }

    static byte[] xor(byte[] a, byte[] b) {
        // The output has a's length, and b is read at the same indexes, so b must be at least as
        // long as a; here both are 16 bytes.
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i]);
        }
        return out;
    }
}
