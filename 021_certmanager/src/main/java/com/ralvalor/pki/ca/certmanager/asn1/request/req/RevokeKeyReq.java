/*
 * Wraps a single user certificate number as a one-element ASN.1 sequence for a key revocation
 * request; getInstance parses it and toASN1Primitive encodes it as a DER sequence.
 */
package com.ralvalor.pki.ca.certmanager.asn1.request.req;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;

/**
 *
 * 注销密钥请求
 *
 */
public class RevokeKeyReq extends ASN1Object {
    /** 用户证书证书号 */
    private ASN1Integer userCertNo;

    public static RevokeKeyReq getInstance(ASN1TaggedObject obj) {
        // Uses implicit tagging (false), so the tag stands in place of the sequence tag rather
        // than wrapping it.
        return getInstance(ASN1Sequence.getInstance(obj, false));
    }

    public static RevokeKeyReq getInstance(Object obj) {
        if ((obj instanceof RevokeKeyReq)) {
            return (RevokeKeyReq) obj;
        }
        if (obj != null)
        {
            return new RevokeKeyReq(ASN1Sequence.getInstance(obj));
        }
        throw new IllegalArgumentException("obj is null");
    }

    public RevokeKeyReq(ASN1Sequence sequence){
        // Any sequence without exactly one element is rejected, and that element must be an
        // integer.
        if (sequence.size() != 1) {
            throw new IllegalArgumentException(
                    "wrong size for CancelKeyReq");
        }
        this.userCertNo = ASN1Integer.getInstance(sequence.getObjectAt(0));
    }

    public RevokeKeyReq(ASN1Integer userCertNo) {
        this.userCertNo = userCertNo;
    }

    public RevokeKeyReq(BigInteger userCertNo) {
        this.userCertNo = new ASN1Integer(userCertNo);
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Produces the same one-element layout that the sequence constructor accepts.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(userCertNo);
        return new DERSequence(v);
    }
}
