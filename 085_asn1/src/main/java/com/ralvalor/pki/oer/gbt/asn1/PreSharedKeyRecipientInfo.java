/*
 * Names a pre-shared key by its hash algorithm and its 8-byte hash. Parsing reads the algorithm,
 * then exactly 8 bytes from its remainder, and keeps the rest as the goal.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.OctetString;
import com.ralvalor.pki.oer.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * PreSharedKeyRecipientInfo ::= SEQUENCE {
 *     hashAlg HashAlgorithm,
 *     symKeyHash HashedId8
 * }
 * </pre>
 */
public class PreSharedKeyRecipientInfo extends Sequence {

    private HashAlgorithm hashAlg;
    private HashedId8 symKeyHash;

    public PreSharedKeyRecipientInfo() {
        super(false, false);
    }

    public static PreSharedKeyRecipientInfo getInstance(byte[] content) throws Exception {
        PreSharedKeyRecipientInfo preSharedKeyRecipientInfo = new PreSharedKeyRecipientInfo();
        HashAlgorithm hashAlg = HashAlgorithm.getInstance(content);
        // A size of 8 means no length prefix is read; the bytes are rewrapped as a HashedId8 so
        // that encoding keeps the fixed size.
        OctetString symKeyHash = OctetString.getInstance(hashAlg.getGoal(), 8);
        preSharedKeyRecipientInfo.setHashAlg(hashAlg);
        preSharedKeyRecipientInfo.setSmyKeyHash(new HashedId8(symKeyHash.getString()));
        preSharedKeyRecipientInfo.setGoal(symKeyHash.getGoal());
        return preSharedKeyRecipientInfo;
    }

    public void setHashAlg(HashAlgorithm hashAlg) {
        this.hashAlg = hashAlg;
    }

    public void setSmyKeyHash(HashedId8 symKeyHash) {
        this.symKeyHash = symKeyHash;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        // The order matches parsing: algorithm first, then the hash.
        values.add(hashAlg);
        values.add(symKeyHash);
        return values;
    }
}
