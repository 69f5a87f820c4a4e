/*
 * Recipient kinds, each paired with the numeric id it carries.
 */
package com.ralvalor.pki.oer.gbt.asn1.bean;

public enum PKRecipientInfoType {
    // 证书
    CERT_RECIPINFO(0),
    // 签名数据
    SIGNEDDATA_RECIPINFO(1);

    public int id;

    PKRecipientInfoType(int id) {
        this.id = id;
    }
}
