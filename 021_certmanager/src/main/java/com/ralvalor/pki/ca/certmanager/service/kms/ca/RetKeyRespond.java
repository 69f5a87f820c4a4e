/*
 * Holds one key response body as an ASN.1 SEQUENCE of three elements: a certificate number
 * INTEGER, a SubjectPublicKeyInfo and a SignedAndEnvelopedData. Respond uses it for both its tag 0
 * and tag 1 alternatives. The constructor reads the elements by position and toASN1Primitive
 * writes them back in the same order, so decoding and encoding round-trip.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.ca;

import com.ralvalor.pki.ca.core.km.SignedAndEnvelopedData;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * @ClassName RetKeyRespond
 *
 */
public class RetKeyRespond extends ASN1Object {

    private ASN1Integer userCertNo;
    private SubjectPublicKeyInfo retPubKey;
    private SignedAndEnvelopedData dataEnvelope;

    /**
     * Anything other than exactly three elements is rejected before any element is read; the
     * BouncyCastle getInstance calls then reject elements of the wrong type.
     */
    public RetKeyRespond(ASN1Sequence asn1Sequence) {

        if (asn1Sequence.size() != 3) {
            throw new IllegalArgumentException("the size of RetKeyRespond is wrong!");
        }

        this.userCertNo = ASN1Integer.getInstance(asn1Sequence.getObjectAt(0));
        this.retPubKey = SubjectPublicKeyInfo.getInstance(asn1Sequence.getObjectAt(1));
        this.dataEnvelope = SignedAndEnvelopedData.getInstance(asn1Sequence.getObjectAt(2));
    }

    /**
     * A null argument throws instead of returning null; ASN1Sequence.getInstance accepts either a
     * sequence object or its encoded bytes.
     */
    public static RetKeyRespond getInstance(Object obj) {
        if (obj instanceof RetKeyRespond) {
            return (RetKeyRespond) obj;
        }

        if (null != obj) {
            return new RetKeyRespond(ASN1Sequence.getInstance(obj));
        }

        throw new IllegalArgumentException("obj is null!");
    }

    @Override
    public ASN1Primitive toASN1Primitive() {

        ASN1EncodableVector asn1EncodableVector = new ASN1EncodableVector();
        asn1EncodableVector.add(userCertNo);
        asn1EncodableVector.add(retPubKey);
        asn1EncodableVector.add(dataEnvelope);
        return new DERSequence(asn1EncodableVector);
    }

    public ASN1Integer getUserCertNo() {
        return userCertNo;
    }

    public SubjectPublicKeyInfo getRetPubKey() {
        return retPubKey;
    }

    public SignedAndEnvelopedData getDataEnvelope() {
        return dataEnvelope;
    }
}
