/*
 * Describes a recipient by hash algorithm, 8-byte identifier and encrypted key. Parsing chains the
 * three in that order, each on the bytes the previous one left, and the key's remainder becomes
 * the goal. Encoding emits them in the same order.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.OctetString;
import com.ralvalor.pki.oer.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * PKRecipientInfo ::= SEQUENCE {
 *     hashAlg HashAlgorithm,
 *     recipientId HashedId8,
 *     kek EciesEncryptedKey
 * }
 * </pre>
 */
public class PKRecipientInfo extends Sequence {

    private HashAlgorithm hashAlg;
    private HashedId8 recipientId;
    private EciesEncryptedKey kek;

    public PKRecipientInfo() {
        super(false, false);
    }

    public static PKRecipientInfo getInstance(byte[] content) throws Exception {
        PKRecipientInfo pkRecipientInfo = new PKRecipientInfo();
        HashAlgorithm hashAlg = HashAlgorithm.getInstance(content);
        // Reads exactly 8 bytes with no length prefix, then rewraps them as a HashedId8 so that
        // encoding keeps that fixed size.
        OctetString recipientId = OctetString.getInstance(hashAlg.getGoal(), 8);
        EciesEncryptedKey kek = EciesEncryptedKey.getInstance(recipientId.getGoal());
        pkRecipientInfo.setHashAlg(hashAlg);
        pkRecipientInfo.setRecipientId(new HashedId8(recipientId.getString()));
        pkRecipientInfo.setKek(kek);
        pkRecipientInfo.setGoal(kek.getGoal());
        return pkRecipientInfo;
    }

    public void setHashAlg(HashAlgorithm hashAlg) {
        this.hashAlg = hashAlg;
    }

    public void setRecipientId(HashedId8 recipientId) {
        this.recipientId = recipientId;
    }

    /**
     * Gives access to the encrypted key, the only part of this class with a getter.
     */
    public EciesEncryptedKey getKek() {
        return kek;
    }

    public void setKek(EciesEncryptedKey kek) {
        this.kek = kek;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(hashAlg);
        values.add(recipientId);
        values.add(kek);
        return values;
    }
}
