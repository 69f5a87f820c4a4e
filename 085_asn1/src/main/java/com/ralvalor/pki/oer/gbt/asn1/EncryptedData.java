/*
 * Holds the recipient list and the symmetric cipher text. Parsing reads the recipients first, then
 * the cipher text from the bytes they left, and keeps what follows the cipher text as the goal.
 * Encoding emits the two in the same order.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * EncryptedData ::= SEQUENCE {
 *     recipients SequenceOfRecipientInfo,
 *     cipherText SymmetricCipherText
 * }
 * </pre>
 */
public class EncryptedData extends Sequence {

    private SequenceOfRecipientInfo recipients;
    private SymmetricCipherText cipherText;

    public EncryptedData() {
        super(false, false);
    }

    public static EncryptedData getInstance(byte[] content) throws Exception {
        EncryptedData encryptedData = new EncryptedData();
        SequenceOfRecipientInfo recipients = SequenceOfRecipientInfo.getInstance(content);
        // The order is fixed by the sequence: reading the cipher text from content instead of from
        // the recipients' remainder would start at the wrong byte.
        SymmetricCipherText cipherText = SymmetricCipherText.getInstance(recipients.getGoal());
        encryptedData.setRecipients(recipients);
        encryptedData.setCipherText(cipherText);
        encryptedData.setGoal(cipherText.getGoal());
        return encryptedData;
    }

    public SequenceOfRecipientInfo getRecipients() {
        return recipients;
    }

    public void setRecipients(SequenceOfRecipientInfo recipients) {
        this.recipients = recipients;
    }

    public SymmetricCipherText getCipherText() {
        return cipherText;
    }

    public void setCipherText(SymmetricCipherText cipherText) {
        this.cipherText = cipherText;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(recipients);
        values.add(cipherText);
        return values;
    }
}
