/*
 * Holds an issue body, the algorithm identifier used to sign it and the signature, and encodes all
 * three as one DER SEQUENCE in that order. getSignatureInfo builds a separate byte string from
 * only the body and the algorithm, without the signature.
 */
package com.ralvalor.pki.asn1.issue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.Signature;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class PkixIssue extends ASN1Object {

    TBSIssue tbsIssue;

    AlgorithmIdentifier signatureAlgorithm;

    Signature signature;

    public PkixIssue(TBSIssue tbsIssue, AlgorithmIdentifier signatureAlgorithm, Signature signature) {
        this.tbsIssue = tbsIssue;
        this.signatureAlgorithm = signatureAlgorithm;
        this.signature = signature;
    }

    public TBSIssue getTBSIssue() {
        return tbsIssue;
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public Signature getSignature() {
        return signature;
    }

    /**
     * Writes the DER encoding of the body and then that of the algorithm identifier directly after
     * it, with no enclosing SEQUENCE. Encoding errors surface as IOException.
     */
    public byte[] getSignatureInfo() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(tbsIssue.getEncoded("DER"));
        output.write(signatureAlgorithm.getEncoded("DER"));
        return output.toByteArray();
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The order body, algorithm, signature fixes the field order in the encoded SEQUENCE.
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(tbsIssue);
        vector.add(signatureAlgorithm);
        vector.add(signature);
        return new DERSequence(vector);
    }
}
