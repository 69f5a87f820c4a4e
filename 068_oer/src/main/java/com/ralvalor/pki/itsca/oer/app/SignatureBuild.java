/*
 * Produces an SM2 signature over a byte array and packs its r and s halves into an OER Signature
 * tagged with the SM2 curve. A key of type SdfPrivateKey is signed through the GMSSL SDF utility
 * using its index, its password and the fixed user ID bytes "China". Any other key is signed
 * through BC. Both paths give a DER signature, which is split into r and s before the Signature is
 * filled.
 */
package com.ralvalor.pki.itsca.oer.app;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.itsca.oer.asn1.EccCurve;
import com.ralvalor.pki.itsca.oer.asn1.Signature;
import com.ralvalor.pki.itsca.oer.utils.BCUtils;

import java.security.PrivateKey;

/**
 * SM2 签名，生成 OER 的 Signature（r、s）
 */
public class SignatureBuild {

    /**
     * 密码机私钥按索引与口令、以 "China" 为用户ID签名，其余私钥由 BC 签名
     *
     * @param privateKey 签名私钥
     * @param data       待签数据
     * @return Signature
     */
    public static Signature build(PrivateKey privateKey, byte[] data) throws Exception {
        byte[] r, s;
        try {
            byte[] sign;
            if (privateKey instanceof SdfPrivateKey) {
                sign = GMSSLSM2SignUtils.signBySdfWithUserId(
                        SdfCryptoType.YUNHSM,
                        ((SdfPrivateKey) privateKey).getIndex(),
                        new String(((SdfPrivateKey) privateKey).getPassword()),
                        "China".getBytes(),
                        data);
            } else {
                sign = BCUtils.sm2SignByBC(privateKey, data);
            }
            // sm2SignDerDecode returns the two integers as byte arrays, with r at index 0 and s at
            // index 1.
            byte[][] derDecode = BCUtils.sm2SignDerDecode(sign);
            r = derDecode[0];
            s = derDecode[1];
        } catch (Exception e) {
            // A failure from either signer or the decoder is rethrown wrapped in a plain Exception
            // that keeps the original as its cause.
            throw new Exception(e);
        }

        Signature signature = new Signature();
        // The curve is always set to SM2, whichever signer was used.
        signature.setEccCurve(new EccCurve(EccCurve.SGD_SM2));
        signature.setR(r);
        signature.setS(s);
        return signature;
    }
}
