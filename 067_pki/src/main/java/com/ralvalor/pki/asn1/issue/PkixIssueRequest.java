/*
 * Request form of PkixIssue. getInstance parses a three-element sequence, typing the first element
 * as TBSIssueRequest, and passes all three parts to the PkixIssue constructor. The class adds no
 * fields or overrides, so encoding and signature handling are inherited from PkixIssue.
 */
package com.ralvalor.pki.asn1.issue;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ocsp.Signature;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * 发布请求：SEQUENCE { tbsIssueRequest, signatureAlgorithm, signature }
 */
public class PkixIssueRequest extends PkixIssue {

    public static PkixIssueRequest getInstance(
            Object  obj)
    {
        if (obj instanceof PkixIssueRequest)
        {
            return (PkixIssueRequest)obj;
        }
        else if (obj != null)
        {
            ASN1Sequence seq = ASN1Sequence.getInstance(obj);
            // Typing element 0 as TBSIssueRequest is what lets callers cast getTBSIssue() back to
            // TBSIssueRequest.
            return new PkixIssueRequest(TBSIssueRequest.getInstance(seq.getObjectAt(0)),
                    AlgorithmIdentifier.getInstance(seq.getObjectAt(1)),
                    Signature.getInstance(seq.getObjectAt(2)));
        }
        return null;
    }

    public PkixIssueRequest(TBSIssueRequest tbsIssueRequest, AlgorithmIdentifier signatureAlgorithm, Signature signature) {
        super(tbsIssueRequest, signatureAlgorithm, signature);
    }
}
