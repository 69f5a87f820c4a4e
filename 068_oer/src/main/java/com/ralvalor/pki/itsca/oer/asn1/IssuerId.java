/*
 * Identifies a certificate's issuer, either as the certificate itself or by a certificate digest.
 * Decoding reads a tag byte. 0x80 selects self: it parses a Null from the rest and keeps all of
 * the rest as the goal. 0x81 parses a CertificateDigest and keeps that digest's leftover. Other
 * tags throw. Encoding lists both fields, of which decoding sets only one.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Choice;
import com.ralvalor.pki.itsca.oer.asn1.base.Null;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * IssuerId ::= CHOICE {
 *     self NULL,
 *     certificateDigest CertificateDigest,
 *     ...
 * }
 * </pre>
 */
public class IssuerId extends Choice {

    private Null self;
    private CertificateDigest certificateDigest;

    public static IssuerId getInstance(byte[] content) throws Exception {
        IssuerId issuerId = new IssuerId();
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        byte[] subContent = new byte[content.length - 1];
        System.arraycopy(content, 1, subContent, 0, subContent.length);
        // For self, the goal is set to the full remainder rather than taken from the Null, so
        // nothing after the tag is consumed.
        if (head.intValue() - 0x80 == 0) {
            issuerId.setSelf(Null.getInstance(subContent));
            issuerId.setGoal(subContent);
        } else if (head.intValue() - 0x80 == 1) {
            CertificateDigest certificateDigest = CertificateDigest.getInstance(subContent);
            issuerId.setCertificateDigest(certificateDigest);
            issuerId.setGoal(certificateDigest.getGoal());
        } else {
            throw new Exception("unsupported IssuerId type " + head.intValue());
        }
        return issuerId;
    }

    public void setSelf(Null self) {
        this.self = self;
    }

    public void setCertificateDigest(CertificateDigest certificateDigest) {
        // Index 1 marks the digest alternative for the Choice base.
        addIndex(1);
        this.certificateDigest = certificateDigest;
    }

    @Override
    public Vector getChoiceValues() {
        Vector values = new Vector();
        // Both slots are listed in alternative order, so the null one still takes its position.
        values.add(self);
        values.add(certificateDigest);
        return values;
    }
}
