/*
 * Two recipient kinds with ids 0 and 1, kept in the public id field.
 */
package com.ralvalor.pki.itsca.oer.app.bean;

public enum PKRecipientInfoType {
    /**
     * 证书加密
     */
    CERT_RECIPINFO(0),
    /**
     * 签名证书加密
     */
    SIGNEDDATA_RECIPINFO(1),
    ;

    public int id;

    PKRecipientInfoType(int id) {
        this.id = id;
    }

}
