/*
 * Stored codes for a lone certificate, or for the signing or the encryption certificate of a pair.
 */
package com.ralvalor.pki.common.enums;

/**
 * 证书类型：1-单证书；2-签名证书；3-加密证书
 */
public enum UserCertTypeEnum {

    SINGLE_CERT(1),
    SIGN_CERT(2),
    ENC_CERT(3);

    public final int type;

    UserCertTypeEnum(int type) {
        this.type = type;
    }
}
