/*
 * Pairs a hash algorithm with an 8-byte digest. Parsing reads the algorithm, then exactly 8 bytes
 * from what it left, and keeps the rest as the goal.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.OctetString;
import com.ralvalor.pki.oer.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * CertificateDigest ::= SEQUENCE {
 *     algorithm HashAlgorithm,
 *     digest HashedId8
 * }
 * </pre>
 */
public class CertificateDigest extends Sequence {

    private HashAlgorithm hashAlgorithm;
    private HashedId8 hashedId8;

    public CertificateDigest() {
        super(false, false);
    }

    public static CertificateDigest getInstance(byte[] content) throws Exception {
        CertificateDigest certificateDigest = new CertificateDigest();
        HashAlgorithm hashAlgorithm = HashAlgorithm.getInstance(content);
        // The digest has a fixed size of 8, so no length prefix is read; it is rewrapped as a
        // HashedId8 so that encoding uses the same fixed length.
        OctetString digest = OctetString.getInstance(hashAlgorithm.getGoal(), 8);
        certificateDigest.setHashAlgorithm(hashAlgorithm);
        certificateDigest.setHashedId8(new HashedId8(digest.getString()));
        certificateDigest.setGoal(digest.getGoal());
        return certificateDigest;
    }

    public void setHashAlgorithm(HashAlgorithm hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public void setHashedId8(HashedId8 hashedId8) {
        this.hashedId8 = hashedId8;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(hashAlgorithm);
        values.add(hashedId8);
        return values;
    }
}
