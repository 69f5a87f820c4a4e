/*
 * Holds the revoke response body carried under Respond's tag 2: an ASN.1 SEQUENCE with a single
 * INTEGER certificate number, decoded by position and re-encoded in the same shape.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.ca;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * @ClassName RevokeKeyRespond
 */
public class RevokeKeyRespond extends ASN1Object {

    private ASN1Integer userCertNo;


    /**
     * A sequence of any length other than one is rejected, so extra trailing elements are not
     * silently ignored.
     */
    public RevokeKeyRespond(ASN1Sequence asn1Sequence) {
        if (asn1Sequence.size() != 1) {
            throw new IllegalArgumentException("the size for RevokeKeyRespond is wrong!");
        }

        this.userCertNo = ASN1Integer.getInstance(asn1Sequence.getObjectAt(0));
    }

    /**
     * Returns an existing instance unchanged, builds one from any other non-null sequence form,
     * and throws on null.
     */
    public static RevokeKeyRespond getInstance(Object obj) {
        if (obj instanceof RevokeKeyRespond) {
            return (RevokeKeyRespond) obj;
        }

        if (null != obj) {
            return new RevokeKeyRespond(ASN1Sequence.getInstance(obj));
        }

        throw new IllegalArgumentException("obj is null!");
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        asn1EncodableVector.add(userCertNo);
        return new DERSequence(asn1EncodableVector);
    }

    public ASN1Integer getUserCertNo() {
        return userCertNo;
    }
}
