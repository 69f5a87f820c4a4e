/*
 * Decodes an OER sequence of octet strings: the first byte gives how many bytes the count field
 * takes, those bytes give the element count, and each element is parsed from the bytes left by the
 * one before. Each element goes both into the inherited objects vector, which getValues encodes,
 * and into the getOctetStrings list.
 */
package com.ralvalor.pki.oer.base;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.BigIntegers;

public class SequenceOfOctetString extends SequenceOf {

    public void addOctetString(OctetString octetString) {
        super.addOERObject(octetString);
    }

    private List<OctetString> octetStrings = new ArrayList<>();

    public List<OctetString> getOctetStrings() {
        return octetStrings;
    }

    public void setOctetStrings(OctetString octetString) {
        this.octetStrings.add(octetString);
    }

    public static SequenceOfOctetString getInstance(byte[] data) throws Exception {

        BigInteger len = BigIntegers.fromUnsignedByteArray(data, 0, 1);
        BigInteger length = BigIntegers.fromUnsignedByteArray(data, 1, len.intValue());

        // 跳过长度字节个数和数量字段
        byte[] goal = new byte[data.length - 1 - len.intValue()];
        System.arraycopy(data, 1 + len.intValue(), goal, 0, goal.length);
        if (length.compareTo(BigInteger.valueOf(goal.length)) > 0) {
            throw new Exception("oer sequence quantity " + length + " exceeds available data " + goal.length);
        }
        SequenceOfOctetString sequenceOfOctetString = new SequenceOfOctetString();

        for (int i = 0; i < length.intValue(); i++) {
            OctetString instance = OctetString.getInstance(goal);
            // The unread tail of each parse feeds the next element; whatever remains after the
            // last element becomes this object's goal.
            goal = instance.getGoal();
            sequenceOfOctetString.addOctetString(instance);
            sequenceOfOctetString.setOctetStrings(instance);
        }
        sequenceOfOctetString.setGoal(goal);
        return sequenceOfOctetString;
    }


}
