/*
 * Extends TBSIssue with one trailing INTEGER status. When parsing, the superclass consumes the
 * shared leading fields and this class takes the next element from the enumeration left positioned
 * after them. When encoding, status is appended to the vector from getVector, so status comes last
 * in both directions.
 */
package com.ralvalor.pki.asn1.issue;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * 发布响应的待签名部分：请求的 type、transNonce、number 原样带回，time 为响应时间，其后是处理状态
 */
public class TBSIssueResponse extends TBSIssue {

    ASN1Integer status;

    public static TBSIssueResponse getInstance(
            Object  obj)
    {
        if (obj instanceof TBSIssueResponse)
        {
            return (TBSIssueResponse)obj;
        }
        else if (obj != null)
        {
            return new TBSIssueResponse(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public TBSIssueResponse(ASN1Sequence exs) {
        super(exs);
        // Relies on the inherited enumeration stopping right after the superclass's own fields;
        // the next element must be the status.
        this.status = ASN1Integer.getInstance(enumeration.nextElement());
    }

    public TBSIssueResponse(ASN1Integer type, ASN1OctetString transNonce, ASN1Integer number,
                            ASN1GeneralizedTime time, ASN1Integer status) {
        super(type, transNonce, number, time);
        this.status = status;
    }

    public ASN1Integer getStatus() {
        return status;
    }

    public ASN1Primitive toASN1Primitive() {
        // getVector supplies the shared fields in their order, and status is appended last to
        // mirror parsing.
        ASN1EncodableVector asn = getVector();
        asn.add(this.status);
        return new DERSequence(asn);
    }
}
