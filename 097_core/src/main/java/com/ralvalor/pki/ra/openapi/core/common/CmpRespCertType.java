/*
 * Enumerates four kinds of certificate content a generated-cert response may carry, each pairing
 * an int code with a description.
 */
package com.ralvalor.pki.ra.openapi.core.common;

public enum CmpRespCertType {

    GEN_CERT_RESPONSE_SIGN_CERT_1(1, "只包含明文签名证书"),
    GEN_CERT_RESPONSE_ENC_CERT_AND_ENC_PRI_KEY_2(2, "包含明文加密证书 和 加密私钥信封"),
    GEN_CERT_RESPONSE_ENC_CERT_3(3, "只包含明文加密证书"),
    GEN_CERT_RESPONSE_ENC_ENC_CERT_4(4, "只包含密文加密证书");

    /**
     * Both fields are public and non-final, so callers read or reassign them directly.
     */
    public int value;
    public String desc;

    CmpRespCertType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }
}
