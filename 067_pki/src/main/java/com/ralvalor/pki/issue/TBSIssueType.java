/*
 * Maps each issue type to a fixed integer code and converts it to and from an ASN.1 integer.
 * encode wraps the code, and decode switches on the integer's value.
 */
package com.ralvalor.pki.issue;

import org.bouncycastle.asn1.ASN1Integer;

public enum  TBSIssueType {

    /**
     * 更新根证书
     */
    UPDATE_ROOT_CERTIFICATE(0),

    /**
     * 发送证书
     */
    SEND_CERTIFICATE(1),

    /**
     * 发送CRL列表\增量列表
     */
    SEND_CRL(3),

    /**
     * 发送证书状态
     */
    SEND_CERTIFICATE_STATUS(4),

    /**
     * 发送交叉证书
     */
    SEND_CROSS_CERTIFICATE(8);


    private TBSIssueType(int type){
        this.type = type;
    }

    /**
     * 类型
     */
    private int type;

    public int getType() {
        return type;
    }

    public ASN1Integer encode(){
        return new ASN1Integer(this.type);
    }

    /**
     * Codes are not contiguous, so 2 and 5 through 7 fall through the switch. For example,
     * decoding 2 throws "unknown type".
     */
    public static TBSIssueType decode(ASN1Integer t) throws Exception{
        switch (t.getValue().intValue()) {
            case 0 : return UPDATE_ROOT_CERTIFICATE;
            case 1 : return SEND_CERTIFICATE;
            case 3 : return SEND_CRL;
            case 4 : return SEND_CERTIFICATE_STATUS;
            case 8 : return SEND_CROSS_CERTIFICATE;
        }
        throw new Exception("unknown type");
    }
}
