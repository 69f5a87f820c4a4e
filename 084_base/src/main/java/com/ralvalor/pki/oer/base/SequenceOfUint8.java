/*
 * Decodes an OER sequence of Uint8 values: a byte giving the size of the count field, the count
 * itself, then the elements, each parsed by Uint8.getInstance from the tail the previous one left.
 * Parsed values are kept both in the inherited objects vector, which getValues encodes, and in the
 * getUint8s list.
 */
package com.ralvalor.pki.oer.base;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.BigIntegers;

public class SequenceOfUint8 extends SequenceOf {

    public void addUint8(Uint8 uint8) {
        super.addOERObject(uint8);
    }

    private List<Uint8> uint8s = new ArrayList<>();

    public List<Uint8> getUint8s() {
        return uint8s;
    }

    public void setUint8s(Uint8 uint8) {
        this.uint8s.add(uint8);
    }

    public static SequenceOfUint8 getInstance(byte[] data) throws Exception {

        BigInteger len = BigIntegers.fromUnsignedByteArray(data, 0, 1);
        BigInteger length = BigIntegers.fromUnsignedByteArray(data, 1, len.intValue());

        // 跳过长度字节个数和数量字段
        byte[] goal = new byte[data.length - 1 - len.intValue()];
        System.arraycopy(data, 1 + len.intValue(), goal, 0, goal.length);
        // A count larger than the bytes left after the count field is rejected before any element
        // is parsed.
        if (length.compareTo(BigInteger.valueOf(goal.length)) > 0) {
            throw new Exception("oer sequence quantity " + length + " exceeds available data " + goal.length);
        }
        SequenceOfUint8 sequenceOfUint8 = new SequenceOfUint8();

        for (int i = 0; i < length.intValue(); i++) {
            Uint8 instance = Uint8.getInstance(goal);
            goal = instance.getGoal();
            sequenceOfUint8.addUint8(instance);
            sequenceOfUint8.setUint8s(instance);
        }
        sequenceOfUint8.setGoal(goal);
        return sequenceOfUint8;
    }


}
