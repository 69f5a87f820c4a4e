/*
 * Decodes and holds the recipient list. Decoding reads a width byte and then a count of that
 * width, and rejects counts above the remaining byte total. It then parses that many
 * `RecipientInfo` entries in a chain, each starting where the last one stopped. The final leftover
 * bytes become this object's goal. `getRecipientInfos` exposes the entries that decoding or
 * `addRecipientInfo` placed in the inherited list.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.SequenceOf;

import java.math.BigInteger;
import java.util.List;

import org.bouncycastle.util.BigIntegers;

/**
 * SequenceOfRecipientInfo ::= SEQUENCE OF RecipientInfo
 */
public class SequenceOfRecipientInfo extends SequenceOf {

    public void addRecipientInfo(RecipientInfo recipientInfo) {
        super.addOERObject(recipientInfo);
    }

    public List getRecipientInfos() {
        // Returns the inherited list field itself, not a copy, so any change a caller makes to it
        // changes this sequence.
        return objects;
    }

    public static SequenceOfRecipientInfo getInstance(byte[] data) throws Exception {
        // 首字节为数量字段的字节数，其后为数量
        BigInteger len = BigIntegers.fromUnsignedByteArray(data, 0, 1);
        // For `01 01 ...`, there is one recipient, and its bytes start at offset 2.
        BigInteger length = BigIntegers.fromUnsignedByteArray(data, 1, len.intValue());
        byte[] goal = new byte[data.length - 1 - len.intValue()];
        System.arraycopy(data, 1 + len.intValue(), goal, 0, goal.length);
        // A count of 5 with only 4 bytes left, for example, is rejected here rather than failing
        // partway through the loop.
        if (length.compareTo(BigInteger.valueOf(goal.length)) > 0) {
            throw new Exception("oer sequence quantity " + length + " exceeds available data " + goal.length);
        }
        SequenceOfRecipientInfo sequenceOfRecipientInfo = new SequenceOfRecipientInfo();
        for (int i = 0; i < length.intValue(); i++) {
            RecipientInfo recipientInfo = RecipientInfo.getInstance(goal);
            // Moves the cursor forward by one recipient, so the next loop pass and the final
            // `setGoal` see only the unread bytes.
            goal = recipientInfo.getGoal();
            sequenceOfRecipientInfo.addRecipientInfo(recipientInfo);
        }
        sequenceOfRecipientInfo.setGoal(goal);
        return sequenceOfRecipientInfo;
    }
}
