/*
 * Encodes an int as a fixed number of big-endian two's complement bytes.
 */
package com.ralvalor.pki.itsca.oer.asn1.base;

import java.util.Vector;

/**
 * 定长整数，按补码大端编码为 length 个字节
 */
public class Int extends OERObject {

    private int value;

    private int length;

    public Int(int value, int length) {
        this.value = value;
        this.length = length;
    }

    public int getValue() {
        return value;
    }

    @Override
    public Vector getValues() {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // The shift is capped at 31, so bytes beyond the fourth repeat the sign. -1 with
            // length 6 gives six 0xFF, and 1 gives 00 00 00 00 00 01. Lengths below 4 drop the
            // high bytes.
            bytes[length - 1 - i] = (byte) (value >> Math.min(8 * i, 31));
        }
        Vector vector = new Vector();
        vector.add(bytes);
        return vector;
    }
}
