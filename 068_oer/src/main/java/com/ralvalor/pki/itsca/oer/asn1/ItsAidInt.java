/*
 * Encodes an application identifier as a minimal-width integer behind a one-byte length. The
 * constructor picks the smallest byte count that holds the value, with a minimum of one. Decoding
 * reads the length byte and accepts only 1 to 4. It then reads that many big-endian bytes and
 * keeps the rest as the goal.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Int;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * ItsAid ::= INTEGER (0..MAX)
 * <p>
 * 编码为长度前缀加最少字节的无符号大端值，如 40961 编码为 02 A0 01
 */
public class ItsAidInt extends Int {

    public ItsAidInt(int itsAid) {
        // For 40961, bitLength is 16, so (16+7)/8 gives 2 bytes. For 0, bitLength is 0, and max
        // forces the width to 1.
        super(itsAid, Math.max(1, (BigInteger.valueOf(itsAid).bitLength() + 7) / 8));
    }

    public static ItsAidInt getInstance(byte[] content) throws Exception {
        int length = BigIntegers.fromUnsignedByteArray(content, 0, 1).intValue();
        // A length larger than the bytes left after the length byte throws, as does 0 or anything
        // above 4.
        if (length < 1 || length > 4 || length > content.length - 1) {
            throw new Exception("oer ItsAid length " + length + " is invalid");
        }
        ItsAidInt itsAidInt = new ItsAidInt(BigIntegers.fromUnsignedByteArray(content, 1, length).intValue());
        byte[] remained = new byte[content.length - 1 - length];
        System.arraycopy(content, 1 + length, remained, 0, remained.length);
        itsAidInt.setGoal(remained);
        return itsAidInt;
    }

    @Override
    public Vector getValues() {
        Vector values = super.getValues();
        // The length prefix is recomputed from the actual encoded value bytes every time the
        // values are produced.
        setLengthPrefix(((byte[]) values.get(0)).length);
        return values;
    }
}
