/*
 * Recovers the symmetric key from an EciesEncryptedKey with the recipient's private key, undoing
 * KekBuilder. For SM2 it rebuilds the C1||C2||C3 ciphertext and decrypts it in software or on the
 * crypto device. For other curves it recomputes the ECDH-derived keys, checks the tag and XORs c
 * back.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLHsmKeyStoreUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.oer.core.BCUtils;
import com.ralvalor.pki.oer.gbt.asn1.EccCurve;
import com.ralvalor.pki.oer.gbt.asn1.EciesEncryptedKey;
import com.ralvalor.pki.oer.gbt.asn1.utils.bean.OEREccPoint;

import java.security.PrivateKey;

import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.util.Arrays;

/**
 * 使用接收者私钥从 EciesEncryptedKey 中还原对称密钥，与 KekBuilder 对应
 */
public class KekResolveUtils {

    /**
     * @param kek        被保护的对称密钥
     * @param privateKey 接收者私钥；SdfPrivateKey 时由密码机按索引解密
     * @return 对称密钥
     */
    public static byte[] getPlain(EciesEncryptedKey kek, PrivateKey privateKey) throws Exception {
        OEREccPoint v = EccPointHolder.build(kek.getV().getEncode(), kek.getEccCurve());
        if (v == null) {
            throw new Exception("kek v has no point value");
        }
        byte[] c = kek.getC().getString();
        byte[] t = kek.getT().getString();
        if (kek.getEccCurve().readValue().getIndex() == EccCurve.SGD_SM2.getIndex()) {
            // C1 || C2 || C3
            byte[] cipher = Arrays.concatenate(((BCECPublicKey) v.getPublicKey()).getQ().getEncoded(false), c, t);
            // A device key is used only through its index and password; decryption runs on the
            // device.
            if (privateKey instanceof SdfPrivateKey) {
                SdfPrivateKey sdfPrivateKey = (SdfPrivateKey) privateKey;
                return GMSSLSM2EncryptUtils.decryptBySdf(SdfCryptoType.YUNHSM, sdfPrivateKey.getIndex(),
                        new String(sdfPrivateKey.getPassword()), cipher, 0, cipher.length);
            }
            ECPrivateKeyParameters keyParameters = (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(privateKey);
            return BCUtils.sm2DecryptByBC(keyParameters, cipher, 0, cipher.length);
        }
        // When this check fails, the method throws before any key derivation is attempted.
        if (privateKey instanceof SdfPrivateKey) {
            // 密码机不做 NIST 的密钥协商；联动服务器下密钥按索引取自下发的密钥库
            if (!GMSSLPkiCryptoInit.isHsmServer()) {
                throw new Exception("unsupported kek curve for hsm key " + kek.getEccCurve().readValue());
            }
            privateKey = GMSSLHsmKeyStoreUtils.getAsymKey(((SdfPrivateKey) privateKey).getIndex(), true).getPrivateKey();
        }
        ECPrivateKeyParameters keyParameters = (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(privateKey);
        // The recipient private key combined with the sender's ephemeral point v yields the same
        // shared value KekBuilder used, and so the same two keys.
        byte[][] keys = KekBuilder.deriveKeys(keyParameters, (ECKeyParameters) ECUtil.generatePublicKeyParameter(v.getPublicKey()));
        // The tag is checked before the XOR, so a changed c or t is refused rather than producing
        // a wrong key. The constant-time comparison does not stop at the first differing byte.
        if (!Arrays.constantTimeAreEqual(KekBuilder.mac(keys[1], c), t)) {
            throw new Exception("kek tag check failed");
        }
        return KekBuilder.xor(c, keys[0]);
    }
}
