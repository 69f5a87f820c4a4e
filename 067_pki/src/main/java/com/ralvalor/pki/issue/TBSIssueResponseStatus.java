/*
 * Two-way mapping between the response status constants and the INTEGER in TBSIssueResponse:
 * encode writes the number and decode reads it back.
 */
package com.ralvalor.pki.issue;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * 发布响应中的处理状态
 */
public enum TBSIssueResponseStatus {

    /**
     * 处理成功
     */
    Normal(0),

    /**
     * 处理失败
     */
    Error(1);

    private TBSIssueResponseStatus(int type) {
        this.type = type;
    }

    private int type;

    public int getType() {
        return type;
    }

    public ASN1Integer encode() {
        return new ASN1Integer(this.type);
    }

    public static TBSIssueResponseStatus decode(ASN1Integer t) throws Exception {
        // Any value other than 0 or 1 falls out of the switch to the exception; for example, 2
        // throws "unknown response status".
        switch (t.getValue().intValue()) {
            case 0 : return Normal;
            case 1 : return Error;
        }
        throw new Exception("unknown response status");
    }
}
