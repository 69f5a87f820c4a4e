/*
 * Decodes a CHOICE whose first byte is 0x80 plus an alternative index. Two indexes are supported:
 * 0 (self) and 2 (a certificate list). The Null constructor does not call addIndex, while the
 * certificate constructor records index 2 through addIndex. getChoiceValues offers both fields to
 * the Choice base, and getInstance fills only one of them.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Choice;
import com.ralvalor.pki.itsca.oer.asn1.base.Null;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * SignerInfo ::= CHOICE {
 *     self NULL,
 *     certificateDigestWithSM3 HashedId8,
 *     certificate SequenceOfCertificate,
 *     ...
 * }
 * </pre>
 * 支持 self 与 certificate 两种
 */
public class SignerInfo extends Choice {

    private Null self;
    private SequenceOfCertificate certificate;

    public SignerInfo(Null self) {
        this.self = self;
    }

    public SignerInfo(SequenceOfCertificate certificate) {
        addIndex(2);
        this.certificate = certificate;
    }

    public static SignerInfo getInstance(byte[] content) throws Exception {
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        byte[] subContent = new byte[content.length - 1];
        System.arraycopy(content, 1, subContent, 0, subContent.length);
        SignerInfo signerInfo;
        // Tag 0x80 selects self and 0x82 selects a certificate list; any other byte, such as 0x81
        // for the digest alternative, throws.
        if (head.intValue() - 0x80 == 0) {
            signerInfo = new SignerInfo(Null.getInstance(subContent));
            // For self, no bytes after the tag are consumed here, so the whole remainder becomes
            // goal.
            signerInfo.setGoal(subContent);
        } else if (head.intValue() - 0x80 == 2) {
            SequenceOfCertificate certificate = SequenceOfCertificate.getInstance(subContent);
            signerInfo = new SignerInfo(certificate);
            signerInfo.setGoal(certificate.getGoal());
        } else {
            throw new Exception("unsupported SignerInfo type " + head.intValue());
        }
        return signerInfo;
    }

    @Override
    public Vector getChoiceValues() {
        Vector values = new Vector();
        values.add(self);
        values.add(certificate);
        return values;
    }
}
