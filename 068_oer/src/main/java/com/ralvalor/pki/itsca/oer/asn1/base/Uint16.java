/*
 * Encodes an unsigned 16-bit integer as two big-endian bytes, with the range checked on
 * construction.
 */
package com.ralvalor.pki.itsca.oer.asn1.base;

import java.io.IOException;
import java.util.Vector;

/**
 * Uint16 ::= INTEGER (0..65535)，编码为两个字节（大端）
 */
public class Uint16 extends OERObject {

    private int value;

    public Uint16(int value) throws IOException {
        // For example, 65536 and -1 are both rejected here, so getValues never truncates.
        if (value < 0 || value > 0xFFFF) {
            throw new IOException("uint16 value out of range " + value);
        }
        this.value = value;
    }

    @Override
    public Vector getValues() {
        Vector vector = new Vector();
        // For example, 0x1234 encodes as 12 34.
        vector.add(new byte[]{(byte) (value >> 8), (byte) value});
        return vector;
    }
}
