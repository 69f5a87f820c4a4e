/*
 * Encodes a seconds count as a fixed 4-byte unsigned big-endian value. The value is kept as a
 * `long` and is only converted to bytes in `getValues`.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.OERObject;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * Time32 ::= Uint32，以 2004-01-01 00:00:00 UTC 起算的秒数，编码为 4 个字节（大端）
 */
public class Time32 extends OERObject {

    private long time;

    public Time32(long time) {
        this.time = time;
    }

    @Override
    public Vector getValues() {
        Vector vector = new Vector();
        // Pads to exactly 4 bytes. A time of 10, for example, becomes `00 00 00 0A`.
        vector.add(BigIntegers.asUnsignedByteArray(4, BigInteger.valueOf(time)));
        return vector;
    }
}
