/*
 * Encodes an unsigned 64-bit integer as eight big-endian bytes.
 */
package com.ralvalor.pki.itsca.oer.asn1.base;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * Uint64 ::= INTEGER (0..18446744073709551615)，编码为八个字节（大端）
 */
public class Uint64 extends OERObject {

    private long value;

    public Uint64(long value) throws IOException {
        // A Java long is signed, so only 0 through Long.MAX_VALUE can be held; the upper half of
        // the type's range cannot be built.
        if (value < 0) {
            throw new IOException("uint64 value out of range " + value);
        }
        this.value = value;
    }

    @Override
    public Vector getValues() {
        Vector vector = new Vector();
        // The value is left-padded with zeros to exactly 8 bytes. For example, 1 becomes seven 00
        // bytes followed by 01.
        vector.add(BigIntegers.asUnsignedByteArray(8, BigInteger.valueOf(value)));
        return vector;
    }
}
