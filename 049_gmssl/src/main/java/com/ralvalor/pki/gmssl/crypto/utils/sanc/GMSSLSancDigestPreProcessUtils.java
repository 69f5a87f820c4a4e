/*
 * Computes the value a signing device receives in place of the raw message. For SM2, sm3Digest
 * hashes Z first and then the data with SM3, where getZ derives Z from the user ID, the curve
 * parameters and the public key point. For RSA, sha1Digest and sha256Digest hash the data and wrap
 * the result in a DER DigestInfo with NULL parameters. All paths share doFinal to read out a
 * digest.
 */
package com.ralvalor.pki.gmssl.crypto.utils.sanc;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;

import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

/**
 * 三未密码机签名前的摘要预处理：密码机只对预处理结果做私钥运算。
 * SM2 为 SM3(Z || M)，Z 由用户ID（空时为默认ID 1234567812345678）和公钥计算；RSA 为 PKCS#1 的 DigestInfo。
 */
public class GMSSLSancDigestPreProcessUtils {

    /**
     * Used only when the caller passes a null userId. The 16 ASCII digits give 16 bytes, so ENTL
     * becomes 128.
     */
    private static final byte[] DEFAULT_USER_ID = "1234567812345678".getBytes();

    public static byte[] sm3Digest(PublicKey publicKey, byte[] data, byte[] userId) throws Exception {
        // The key must be convertible to EC public key parameters, or the cast fails.
        ECPublicKeyParameters keyParameters = (ECPublicKeyParameters) GMSSLX509Utils.convertECPublicKeyParameters(publicKey);
        // Only null selects the default ID. An empty array is used as given, with ENTL 0.
        byte[] z = getZ(keyParameters, userId == null ? DEFAULT_USER_ID : userId);
        SM3Digest digest = new SM3Digest();
        // Z must be hashed before the message, because reversing the order gives a different
        // digest.
        digest.update(z, 0, z.length);
        digest.update(data, 0, data.length);
        return doFinal(digest);
    }

    public static byte[] sha1Digest(byte[] data) throws Exception {
        return digestInfo(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE), new SHA1Digest(), data);
    }

    public static byte[] sha256Digest(byte[] data) throws Exception {
        return digestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), new SHA256Digest(), data);
    }

    private static byte[] digestInfo(AlgorithmIdentifier algorithmIdentifier, Digest digest, byte[] data) throws Exception {
        digest.update(data, 0, data.length);
        // The DER output is SEQUENCE { AlgorithmIdentifier, OCTET STRING digest }. It is 35 bytes
        // long for SHA-1 and 51 bytes long for SHA-256.
        return new DigestInfo(algorithmIdentifier, doFinal(digest)).getEncoded(ASN1Encoding.DER);
    }

    /**
     * Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA)
     */
    private static byte[] getZ(ECPublicKeyParameters keyParameters, byte[] userId) {
        SM3Digest digest = new SM3Digest();
        // ENTL is the ID length in bits, written as two big-endian bytes. The 16-byte default
        // gives 128, which is written as 0x00 then 0x80. An ID of 8192 bytes or more would not fit
        // in 16 bits, and its high bits would be lost.
        int entl = userId.length * 8;
        digest.update((byte) (entl >> 8 & 0xFF));
        digest.update((byte) (entl & 0xFF));
        digest.update(userId, 0, userId.length);
        // getEncoded writes each field element at the field's full size, which is 32 bytes for a
        // 256-bit curve, so leading zeros are kept.
        addFieldElement(digest, keyParameters.getParameters().getCurve().getA().getEncoded());
        addFieldElement(digest, keyParameters.getParameters().getCurve().getB().getEncoded());
        // normalize is needed because getAffineXCoord and getAffineYCoord only work on points in
        // normal form.
        ECPoint g = keyParameters.getParameters().getG().normalize();
        addFieldElement(digest, g.getAffineXCoord().getEncoded());
        addFieldElement(digest, g.getAffineYCoord().getEncoded());
        ECPoint q = keyParameters.getQ().normalize();
        addFieldElement(digest, q.getAffineXCoord().getEncoded());
        addFieldElement(digest, q.getAffineYCoord().getEncoded());
        return doFinal(digest);
    }

    private static void addFieldElement(Digest digest, byte[] element) {
        digest.update(element, 0, element.length);
    }

    private static byte[] doFinal(Digest digest) {
        // The output array is sized by the digest: 32 bytes for SM3 and SHA-256, 20 bytes for
        // SHA-1. doFinal also resets the digest.
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
