/*
 * Encrypts a 16-byte symmetric key to a recipient's SM2 public key with BC and reshapes the
 * ciphertext into an EciesEncryptedKey. The EccPoint overload first turns the OER point into a
 * Java PublicKey, then delegates. The BC output is cut at fixed offsets into C1, C2 and C3. C1 is
 * decoded as a curve point and stored as uncompressed x and y, C2 becomes c and C3 becomes t.
 */
package com.ralvalor.pki.itsca.oer.app.data;

import com.ralvalor.pki.itsca.oer.asn1.EccCurve;
import com.ralvalor.pki.itsca.oer.asn1.EccPoint;
import com.ralvalor.pki.itsca.oer.asn1.EciesEncryptedKey;
import com.ralvalor.pki.itsca.oer.asn1.Uncompressed;
import com.ralvalor.pki.itsca.oer.cert.EccPointHolder;
import com.ralvalor.pki.itsca.oer.utils.BCUtils;
import com.ralvalor.pki.itsca.oer.utils.X509Utils;

import java.security.PublicKey;
import java.security.SecureRandom;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

/**
 * 使用接收者的 SM2 公钥加密对称密钥，生成 EciesEncryptedKey：v 为 C1，c 为 C2，t 为 C3
 */
public class KekBuilder {

    public static EciesEncryptedKey build(EccPoint publicKey, byte[] key) throws Exception {
        return build(EccPointHolder.build(publicKey.getEncode()).getPublicKey(), key);
    }

    /**
     * @param publicKey 接收者公钥
     * @param key       16 字节对称密钥
     */
    public static EciesEncryptedKey build(PublicKey publicKey, byte[] key) throws Exception {
        // The fixed slice sizes below depend on this check. In SM2, C2 is exactly as long as the
        // plaintext, so any other key length would shift C3 out of place.
        if (key.length != 16) {
            throw new Exception("kek key length must be 16, got " + key.length);
        }
        ECPublicKeyParameters keyParameters = (ECPublicKeyParameters) X509Utils.convertECPublicKeyParameters(publicKey);
        // C1(65) || C2(16) || C3(32)
        byte[] cipher = BCUtils.sm2EncryptByBC(keyParameters, new SecureRandom(), key, 0, key.length);
        // 65 bytes is an uncompressed point: a one-byte prefix plus 32-byte x and 32-byte y. The
        // slices start at offsets 0, 65 and 81, for 113 bytes in all.
        byte[] c1 = new byte[65];
        System.arraycopy(cipher, 0, c1, 0, c1.length);
        byte[] c2 = new byte[16];
        System.arraycopy(cipher, c1.length, c2, 0, c2.length);
        byte[] c3 = new byte[32];
        System.arraycopy(cipher, c1.length + c2.length, c3, 0, c3.length);

        // normalize() puts the point in affine form, so its affine x and y coordinates can be
        // read.
        ECPoint point = keyParameters.getParameters().getCurve().decodePoint(c1).normalize();
        Uncompressed uncompressed = new Uncompressed();
        // Each coordinate is encoded at the curve's field size, which is 32 bytes for SM2.
        uncompressed.setX(point.getAffineXCoord().getEncoded());
        uncompressed.setY(point.getAffineYCoord().getEncoded());
        EccPoint v = new EccPoint();
        v.setUncompressed(uncompressed);

        EciesEncryptedKey kek = new EciesEncryptedKey();
        kek.setEccCurve(new EccCurve(EccCurve.SGD_SM2));
        kek.setV(v);
        kek.setC(c2);
        kek.setT(c3);
        return kek;
    }
}
