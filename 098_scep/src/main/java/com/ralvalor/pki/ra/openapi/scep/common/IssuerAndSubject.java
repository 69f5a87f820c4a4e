/*
 * Holds an issuer and a subject X.500 name and converts them to and from a two-element ASN.1
 * sequence, with the issuer first. getInstance returns an existing instance unchanged, returns
 * null for null, and otherwise parses anything ASN1Sequence.getInstance accepts. toASN1Primitive
 * writes the two names back as DER in the same order.
 */
package com.ralvalor.pki.ra.openapi.scep.common;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * IssuerAndSubject ::= SEQENCE{
 * issuer Name,
 * subject Name}
 */
public class IssuerAndSubject extends ASN1Object {
    private X500Name issuerName;
    private X500Name subjectName;

    public IssuerAndSubject(X500Name issuerName, X500Name subjectName) {
        this.issuerName = issuerName;
        this.subjectName = subjectName;
    }

    public static IssuerAndSubject getInstance(Object obj) {
        if (obj instanceof IssuerAndSubject) {
            return (IssuerAndSubject)obj;
        } else {
            return obj != null ? new IssuerAndSubject(ASN1Sequence.getInstance(obj)) : null;
        }
    }

    /**
     * Reads element 0 as the issuer and element 1 as the subject. Any extra elements are ignored,
     * and a shorter sequence throws when the missing element is read.
     */
    public IssuerAndSubject(ASN1Sequence seq) {
        this.issuerName = X500Name.getInstance(seq.getObjectAt(0));
        this.subjectName = X500Name.getInstance(seq.getObjectAt(1));
    }

    public X500Name getIssuerName() {
        return issuerName;
    }

    public X500Name getSubjectName() {
        return subjectName;
    }

    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.issuerName);
        v.add(this.subjectName);
        return new DERSequence(v);
    }
}
