/*
 * Request body that adds up to three optional lists to the TBSIssue header: certificates,
 * certificate statuses and CRLs. Each list is kept as a raw ASN1Sequence inside an explicit
 * context tag, numbered 0, 1 and 2. Parsing reads the tagged elements that follow the header, and
 * encoding appends them after getVector in tag order. Each getter decodes its stored sequence into
 * a new typed array on every call.
 */
package com.ralvalor.pki.asn1.issue;

import com.ralvalor.pki.ldap.X509Utils;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.Certificate;

public class TBSIssueRequest extends TBSIssue{

    /**
     * Each list field stays null when its tagged element is absent, and nothing is emitted for it.
     */
    ASN1Sequence cert;

    ASN1Sequence certStatus;

    ASN1Sequence mCRL;

    /**
     * Returns the argument itself if it is already this type, parses it otherwise, and returns
     * null for null. A value that is not a sequence makes ASN1Sequence.getInstance throw.
     */
    public static TBSIssueRequest getInstance(
            Object  obj)
    {
        if (obj instanceof TBSIssueRequest)
        {
            return (TBSIssueRequest)obj;
        }
        else if (obj != null)
        {
            return new TBSIssueRequest(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public TBSIssueRequest(ASN1Sequence exs) {
        super(exs);
        while (enumeration.hasMoreElements()) {
            // Every element after the time must be tagged, or the cast throws ClassCastException.
            ASN1TaggedObject tObj = (ASN1TaggedObject) enumeration.nextElement();
            // Unknown tag numbers are skipped. A repeated tag overwrites the earlier value.
            switch (tObj.getTagNo()) {
                case 0:
                    this.cert = ASN1Sequence.getInstance(tObj, true);
                    break;
                case 1:
                    this.certStatus = ASN1Sequence.getInstance(tObj, true);
                    break;
                case 2:
                    this.mCRL = ASN1Sequence.getInstance(tObj, true);
                    break;
            }
        }
    }

    public TBSIssueRequest(ASN1Integer type, ASN1OctetString transNonce, ASN1Integer number,
                           ASN1GeneralizedTime time, Certificate[] cert, CertStatus[] certStatus,
                           ASN1CRL[] mCRL) {
        super(type, transNonce, number, time);
        this.cert = X509Utils.toSequence(cert);
        this.certStatus = X509Utils.toSequence(certStatus);
        this.mCRL = X509Utils.toSequence(mCRL);
    }

    /**
     * Returns null when the list is absent and an empty array when the list is present but empty.
     */
    public Certificate[] getCert() {
        if (cert == null)
            return null;
        Certificate[] results = new Certificate[cert.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = Certificate.getInstance(cert.getObjectAt(i));
        }
        return results;
    }

    public CertStatus[] getCertStatus() {
        if (certStatus == null)
            return null;
        CertStatus[] results = new CertStatus[certStatus.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = CertStatus.getInstance(certStatus.getObjectAt(i));
        }
        return results;
    }

    public ASN1CRL[] getmCRL() {
        if (mCRL == null)
            return null;
        ASN1CRL[] results = new ASN1CRL[mCRL.size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = ASN1CRL.getInstance(mCRL.getObjectAt(i));
        }
        return results;
    }

    /**
     * Tags are added in the order 0, 1, 2 after the header, which matches what the parsing
     * constructor expects.
     */
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector asn=getVector();
        addOptional(asn,0,this.cert);
        addOptional(asn,1,this.certStatus);
        addOptional(asn,2,this.mCRL);
        return new DERSequence(asn);
    }


    private void addOptional(ASN1EncodableVector v, int tagNo, ASN1Encodable obj)
    {
        if (obj != null)
        {
            // Explicit tagging (true) wraps the whole sequence. This matches getInstance(tObj,
            // true) in the parser.
            v.add(new DERTaggedObject(true, tagNo, obj));
        }
    }
}
