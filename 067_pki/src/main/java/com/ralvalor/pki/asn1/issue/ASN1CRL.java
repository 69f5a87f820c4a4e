/*
 * Pairs a CertificateList with a province number, a segment and a CRL number, plus an optional
 * base number for a delta CRL. Parsing reads the DER sequence by position and encoding writes it
 * back in the same order. The delta number is the only optional element and is recognised solely
 * by being a tagged object. toASN1Primitive writes it as explicit [0] only when it is non-null, so
 * parse and encode round-trip.
 */
package com.ralvalor.pki.asn1.issue;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.CertificateList;

/**
 * 发布的吊销列表及其分域信息
 * <pre>
 * ASN1CRL ::= SEQUENCE {
 *     stateOrProvinceNum      INTEGER,
 *     crlSegment              INTEGER,
 *     cRLNumber               INTEGER,
 *     deltaCRLNumber      [0] EXPLICIT INTEGER OPTIONAL,
 *     crl                     CertificateList }
 * </pre>
 */
public class ASN1CRL extends ASN1Object {

    ASN1Integer stateOrProvinceNum;

    ASN1Integer crlSegment;

    ASN1Integer cRLNumber;

    /**
     * Null when the encoding had no [0] element; the only field that may be absent.
     */
    ASN1Integer deltaCRLNumber;

    CertificateList certificateList;

    public static ASN1CRL getInstance(
            Object  obj)
    {
        if (obj instanceof ASN1CRL)
        {
            return (ASN1CRL)obj;
        }
        else if (obj != null)
        {
            return new ASN1CRL(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    /**
     * Reads elements strictly in order. With four elements, the fourth is taken as the
     * CertificateList. With five, the tagged fourth is the delta number and the fifth the
     * CertificateList.
     */
    private ASN1CRL(ASN1Sequence seq) {
        Enumeration enumeration = seq.getObjects();
        this.stateOrProvinceNum = ASN1Integer.getInstance(enumeration.nextElement());
        this.crlSegment = ASN1Integer.getInstance(enumeration.nextElement());
        this.cRLNumber = ASN1Integer.getInstance(enumeration.nextElement());
        Object next = enumeration.nextElement();
        if (next instanceof ASN1TaggedObject) {
            // true selects explicit tagging, matching DERTaggedObject(true, 0, ...) in
            // toASN1Primitive. The tag number itself is not checked.
            this.deltaCRLNumber = ASN1Integer.getInstance((ASN1TaggedObject) next, true);
            next = enumeration.nextElement();
        }
        // next is either the fourth element or, after a tagged delta number, the fifth.
        this.certificateList = CertificateList.getInstance(next);
    }

    /**
     * @param deltaCRLNumber 增量CRL所基于的全量CRL编号，不是增量CRL时为null
     */
    public ASN1CRL(ASN1Integer stateOrProvinceNum, ASN1Integer crlSegment, ASN1Integer cRLNumber,
                   ASN1Integer deltaCRLNumber, CertificateList certificateList) {
        this.stateOrProvinceNum = stateOrProvinceNum;
        this.crlSegment = crlSegment;
        this.cRLNumber = cRLNumber;
        this.deltaCRLNumber = deltaCRLNumber;
        this.certificateList = certificateList;
    }

    public ASN1Integer getStateOrProvinceNum() {
        return stateOrProvinceNum;
    }

    public ASN1Integer getCRLSegment() {
        return crlSegment;
    }

    public CertificateList getCertificateList() {
        return certificateList;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(stateOrProvinceNum);
        vector.add(crlSegment);
        vector.add(cRLNumber);
        if (deltaCRLNumber != null) {
            // Written only when present, as explicit tag 0, so it sits between cRLNumber and the
            // CRL exactly as parsing expects.
            vector.add(new DERTaggedObject(true, 0, deltaCRLNumber));
        }
        vector.add(certificateList);
        return new DERSequence(vector);
    }
}
