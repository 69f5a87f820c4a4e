/*
 * Six-field certificate status record: a CertID, validity bounds, a status code, a status time and
 * a reason. getInstance reads the fields by fixed position 0 to 5 and toASN1Primitive writes them
 * in the same order, so every field is mandatory. The constructor stores the references as given.
 */
package com.ralvalor.pki.asn1.issue;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.x509.CRLReason;

/**
 * 发布的证书状态
 * <pre>
 * CertStatus ::= SEQUENCE {
 *     certID        CertID,              -- 与OCSP请求中的CertID相同
 *     notBefore     GeneralizedTime,
 *     notAfter      GeneralizedTime,
 *     status        INTEGER,             -- 0 有效, 1 注销, 2 未知
 *     statusTime    GeneralizedTime,
 *     reason        CRLReason }
 * </pre>
 */
public class CertStatus extends ASN1Object {

    /**
     * The OCSP CertID structure; the tests read the certificate serial back out of it.
     */
    CertID certID;

    ASN1GeneralizedTime notBefore;

    ASN1GeneralizedTime notAfter;

    /**
     * Raw integer; TBSIssueCRLStatus.encode produces these values.
     */
    ASN1Integer status;

    ASN1GeneralizedTime statusTime;

    /**
     * CRLReason enumerated value; TBSIssueCRLReason uses the same numbers.
     */
    CRLReason reason;

    public static CertStatus getInstance(
            Object  obj)
    {
        if (obj instanceof CertStatus)
        {
            return (CertStatus)obj;
        }
        else if (obj != null)
        {
            // Fields are taken by fixed index, so elements after the sixth are ignored.
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            return new CertStatus(CertID.getInstance(seq.getObjectAt(0)),
                    ASN1GeneralizedTime.getInstance(seq.getObjectAt(1)),
                    ASN1GeneralizedTime.getInstance(seq.getObjectAt(2)),
                    ASN1Integer.getInstance(seq.getObjectAt(3)),
                    ASN1GeneralizedTime.getInstance(seq.getObjectAt(4)),
                    CRLReason.getInstance(seq.getObjectAt(5)));
        }
        return null;
    }

    public CertStatus(CertID certID, ASN1GeneralizedTime notBefore, ASN1GeneralizedTime notAfter,
                      ASN1Integer status, ASN1GeneralizedTime statusTime, CRLReason reason) {
        this.certID = certID;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.status = status;
        this.statusTime = statusTime;
        this.reason = reason;
    }

    public CertID getCertID() {
        return certID;
    }

    public ASN1GeneralizedTime getNotBefore() {
        return notBefore;
    }

    public ASN1GeneralizedTime getNotAfter() {
        return notAfter;
    }

    public ASN1Integer getStatus() {
        return status;
    }

    public ASN1GeneralizedTime getStatusTime() {
        return statusTime;
    }

    public CRLReason getReason() {
        return reason;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Order must mirror the indexes used in getInstance, or a decoded value would land in the
        // wrong fields.
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(certID);
        vector.add(notBefore);
        vector.add(notAfter);
        vector.add(status);
        vector.add(statusTime);
        vector.add(reason);
        return new DERSequence(vector);
    }
}
