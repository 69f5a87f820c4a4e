/*
 * Maps certificate status reasons to their numeric codes and back, with decode matching by number.
 */
package com.ralvalor.pki.issue;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * 证书状态的原因，取值与 X.509 CRLReason 相同
 */
public enum TBSIssueCRLReason {

    /**
     * 未指定
     */
    UNSPECIFIED(0),

    /**
     * 密钥泄露
     */
    KEY_COMPROMISE(1),

    /**
     * CA泄露
     */
    CA_COMPROMISE(2),

    /**
     * 隶属关系改变
     */
    AFFILIATION_CHANGED(3),

    /**
     * 被取代
     */
    SUPERSEDED(4),

    /**
     * 停止使用
     */
    CESSATION_OF_OPERATION(5),

    /**
     * 证书冻结
     */
    CERTIFICATE_HOLD(6),

    /**
     * 从CRL中删除（解冻）
     */
    REMOVE_FROM_CRL(8),

    /**
     * 特权撤销
     */
    PRIVILEGE_WITHDRAWN(9),

    /**
     * 属性机构泄露
     */
    AA_COMPROMISE(10);

    private TBSIssueCRLReason(int type) {
        this.type = type;
    }

    private int type;

    public int getType() {
        return type;
    }

    /**
     * Linear search over the constants. There is no constant for 7, so 7 throws just like any
     * unlisted code, such as 11.
     */
    public static TBSIssueCRLReason decode(ASN1Integer t) throws Exception {
        for (TBSIssueCRLReason reason : values()) {
            if (reason.type == t.getValue().intValue()) {
                return reason;
            }
        }
        throw new Exception("unknown crl reason");
    }
}
