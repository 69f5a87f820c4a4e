/*
 * Status constants whose encode gives the INTEGER placed in the status field of CertStatus.
 */
package com.ralvalor.pki.issue;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * 发布的证书状态，取值与OCSP响应的证书状态相同
 */
public enum TBSIssueCRLStatus {

    /**
     * 有效
     */
    VALID(0),

    /**
     * 注销
     */
    INVALID(1),

    /**
     * 未知
     */
    UNKNOWN(2);

    private TBSIssueCRLStatus(int type) {
        this.type = type;
    }

    private int type;

    public ASN1Integer encode() {
        // For example, VALID encodes as 0, INVALID as 1 and UNKNOWN as 2.
        return new ASN1Integer(this.type);
    }
}
