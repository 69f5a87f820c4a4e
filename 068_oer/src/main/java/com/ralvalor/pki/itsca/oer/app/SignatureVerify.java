/*
 * Checks an OER Signature by rebuilding a DER SM2 signature from its r and s bytes and verifying
 * it over the data with BC; the Signature's curve field is not read.
 */
package com.ralvalor.pki.itsca.oer.app;

import com.ralvalor.pki.itsca.oer.asn1.Signature;
import com.ralvalor.pki.itsca.oer.utils.BCUtils;

import java.security.PublicKey;

/**
 * 验证 OER 的 SM2 签名（r、s），与 SignatureBuild 对应
 */
public class SignatureVerify {

    public static boolean verify(PublicKey publicKey, byte[] data, Signature sign) throws Exception {
        byte[] derSign = BCUtils.sm2SignDerEncode(sign.getR().getString(), sign.getS().getString());
        return BCUtils.sm2VerifyByBC(publicKey, data, derSign);
    }
}
