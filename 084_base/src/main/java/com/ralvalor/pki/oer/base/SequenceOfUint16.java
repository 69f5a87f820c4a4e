/*
 * Decodes an OER sequence of Uint16 values with the same layout as the other sequence parsers: a
 * byte giving the count field's size, then the count, then each element parsed from the tail left
 * by the one before. Elements are kept in the inherited objects vector for encoding and in the
 * getUint16s list.
 */
package com.ralvalor.pki.oer.base;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.BigIntegers;

public class SequenceOfUint16 extends SequenceOf {

    public void addUint16(Uint16 uint16) {
        super.addOERObject(uint16);
    }

    private List<Uint16> uint16s = new ArrayList<>();

    public List<Uint16> getUint16s() {
        return uint16s;
    }

    public void setUint16s(Uint16 uint16) {
        this.uint16s.add(uint16);
    }

    public static SequenceOfUint16 getInstance(byte[] data) throws Exception {

        // For example, 0x01 0x02 reads a one-byte count of two values, and the elements start at
        // index 2.
        BigInteger len = BigIntegers.fromUnsignedByteArray(data, 0, 1);
        BigInteger length = BigIntegers.fromUnsignedByteArray(data, 1, len.intValue());

        // 跳过长度字节个数和数量字段
        byte[] goal = new byte[data.length - 1 - len.intValue()];
        System.arraycopy(data, 1 + len.intValue(), goal, 0, goal.length);
        if (length.compareTo(BigInteger.valueOf(goal.length)) > 0) {
            throw new Exception("oer sequence quantity " + length + " exceeds available data " + goal.length);
        }
        SequenceOfUint16 sequenceOfUint16 = new SequenceOfUint16();

        for (int i = 0; i < length.intValue(); i++) {
            Uint16 instance = Uint16.getInstance(goal);
            goal = instance.getGoal();
            sequenceOfUint16.addUint16(instance);
            sequenceOfUint16.setUint16s(instance);
        }
        sequenceOfUint16.setGoal(goal);
        return sequenceOfUint16;
    }


}
