/*
 * Represents a version-2 certificate as a sequence of issuer identifier, to-be-signed body and
 * signature. Decoding checks the leading version byte, then parses the three parts in order. Each
 * part starts where the previous part's goal ends, and the final leftover bytes become this
 * object's goal. Encoding writes the constant version followed by the three parts.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * Certificate ::= SEQUENCE {
 *     version Uint8 (2),
 *     issuerId IssuerId,
 *     tbs TbsCert,
 *     signature Signature
 * }
 * </pre>
 */
public class Certificate extends Sequence {

    /**
     * This is the only version accepted on decode and the value always written on encode.
     */
    private static final int VERSION = 2;

    private IssuerId issuerId;
    private TbsCert tbsCert;
    private Signature signature;

    public Certificate() {
        super(false, false);
    }

    public static Certificate getInstance(byte[] content) throws Exception {
        BigInteger version = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        if (version.intValue() != VERSION) {
            throw new Exception("unsupported Certificate version " + version.intValue());
        }
        byte[] subContent = new byte[content.length - 1];
        System.arraycopy(content, 1, subContent, 0, subContent.length);
        Certificate certificate = new Certificate();
        // Each parser consumes its own bytes and exposes the remainder through getGoal, so this
        // chain must follow the field order exactly.
        IssuerId issuerId = IssuerId.getInstance(subContent);
        TbsCert tbsCert = TbsCert.getInstance(issuerId.getGoal());
        Signature signature = Signature.getInstance(tbsCert.getGoal());
        certificate.setIssuerId(issuerId);
        certificate.setTbsCert(tbsCert);
        certificate.setSignature(signature);
        // Any bytes after the signature are kept as the goal rather than rejected.
        certificate.setGoal(signature.getGoal());
        return certificate;
    }

    public void setIssuerId(IssuerId issuerId) {
        this.issuerId = issuerId;
    }

    public TbsCert getTbsCert() {
        return tbsCert;
    }

    public void setTbsCert(TbsCert tbsCert) {
        this.tbsCert = tbsCert;
    }

    public Signature getSignature() {
        return signature;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        // The version goes in as a plain int, not as a wrapped ASN.1 type.
        values.add(VERSION);
        values.add(issuerId);
        values.add(tbsCert);
        values.add(signature);
        return values;
    }
}
