/*
 * Verifies an OER signature, held as separate r and s values, against a public key, choosing SM2
 * or SHA256withECDSA verification from the key's curve.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils;

import com.ralvalor.pki.oer.core.BCUtils;
import com.ralvalor.pki.oer.gbt.asn1.Signature;

import java.security.PublicKey;

import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.custom.gm.SM2P256V1Curve;

/**
 * 验证 OER 签名（r、s）
 */
public class SignatureVerify {

    /**
     * SM2 公钥按带用户ID的 SM2 验签，其余按 SHA256withECDSA 验签（与 SignatureBuilder 对应）
     *
     * @param publicKey 验签公钥
     * @param data      原文
     * @param sign      签名
     * @return 验签结果
     */
    public static boolean verify(PublicKey publicKey, byte[] data, Signature sign) throws Exception {
        // r and s are DER-encoded once, and that same encoding goes to whichever verifier runs.
        byte[] derSign = BCUtils.sm2SignDerEncode(sign.getR().getString(), sign.getS().getString());
        // The key must be a Bouncy Castle EC key for this cast to succeed.
        if (((BCECPublicKey) publicKey).getParameters().getCurve() instanceof SM2P256V1Curve) {
            return BCUtils.sm2VerifyByBC(publicKey, data, derSign);
        }
        // Requires the Bouncy Castle provider to be registered; otherwise getInstance throws.
        java.security.Signature verifier = java.security.Signature.getInstance("SHA256withECDSA", BouncyCastleProvider.PROVIDER_NAME);
        verifier.initVerify(publicKey);
        verifier.update(data);
        return verifier.verify(derSign);
    }
}
