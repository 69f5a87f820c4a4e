/*
 * Encodes a 64-bit time value as 8 unsigned big-endian bytes. The value is stored as given and is
 * converted only when `getValues` is called.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.OERObject;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * Time64 ::= Uint64，编码为 8 个字节（大端）
 */
public class Time64 extends OERObject {

    private long time;

    public Time64(long time) {
        this.time = time;
    }

    @Override
    public Vector getValues() {
        Vector vector = new Vector();
        // A time of 1 becomes seven zero bytes followed by `01`.
        vector.add(BigIntegers.asUnsignedByteArray(8, BigInteger.valueOf(time)));
        return vector;
    }
}
