/*
 * Parses a counted list of `ItsAidInt` values. A leading byte gives how many bytes hold the
 * element count, and the count follows it. Elements are read one after another, each from the
 * previous element's goal. The bytes after the final element are stored as this list's goal, so
 * the field that follows can continue from there.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.SequenceOf;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

/**
 * SequenceOfItsAidList ::= SEQUENCE OF ItsAid
 */
public class SequenceOfItsAidList extends SequenceOf {

    public void addItsAid(ItsAidInt itsAid) {
        super.addOERObject(itsAid);
    }

    public static SequenceOfItsAidList getInstance(byte[] data) throws Exception {
        // 首字节为数量字段的字节数，其后为数量
        BigInteger len = BigIntegers.fromUnsignedByteArray(data, 0, 1);
        // With a width byte of 0, the count is read from zero bytes and is 0, which gives an empty
        // list. In that case the whole remainder after the width byte becomes the goal.
        BigInteger length = BigIntegers.fromUnsignedByteArray(data, 1, len.intValue());
        // Strips the width byte and the count bytes. For `02 00 05 ...`, the elements begin at
        // offset 3.
        byte[] goal = new byte[data.length - 1 - len.intValue()];
        System.arraycopy(data, 1 + len.intValue(), goal, 0, goal.length);
        // This guard rejects a count larger than the remaining bytes before the loop runs. It also
        // keeps the `intValue()` conversion in the loop exact.
        if (length.compareTo(BigInteger.valueOf(goal.length)) > 0) {
            throw new Exception("oer sequence quantity " + length + " exceeds available data " + goal.length);
        }
        SequenceOfItsAidList sequenceOfItsAidList = new SequenceOfItsAidList();
        for (int i = 0; i < length.intValue(); i++) {
            ItsAidInt itsAid = ItsAidInt.getInstance(goal);
            goal = itsAid.getGoal();
            sequenceOfItsAidList.addItsAid(itsAid);
        }
        sequenceOfItsAidList.setGoal(goal);
        return sequenceOfItsAidList;
    }
}
