/*
 * Decodes a counted list of certificates. A one-byte field gives the width of the count, then
 * comes the count itself. After that, each certificate is parsed from the previous one's leftover
 * bytes, and the bytes left after the last certificate become this list's goal. `addCertificate`
 * appends to the list inherited from `SequenceOf`, in decode order.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.SequenceOf;

import java.math.BigInteger;

import org.bouncycastle.util.BigIntegers;

/**
 * SequenceOfCertificate ::= SEQUENCE OF Certificate
 */
public class SequenceOfCertificate extends SequenceOf {

    public void addCertificate(Certificate certificate) {
        super.addOERObject(certificate);
    }

    public static SequenceOfCertificate getInstance(byte[] data) throws Exception {
        // 首字节为数量字段的字节数，其后为数量
        BigInteger len = BigIntegers.fromUnsignedByteArray(data, 0, 1);
        // For input `01 02 ...`, `len` is 1 and the count is the single byte `02`, so two
        // certificates follow from offset 2.
        BigInteger length = BigIntegers.fromUnsignedByteArray(data, 1, len.intValue());
        // If the input is shorter than the width byte plus the count bytes, this array allocation
        // or the read above throws before any certificate is parsed.
        byte[] goal = new byte[data.length - 1 - len.intValue()];
        System.arraycopy(data, 1 + len.intValue(), goal, 0, goal.length);
        // The count is rejected if it is larger than the bytes remaining. Because `goal.length` is
        // an `int`, passing this check also means `length.intValue()` below is exact.
        if (length.compareTo(BigInteger.valueOf(goal.length)) > 0) {
            throw new Exception("oer sequence quantity " + length + " exceeds available data " + goal.length);
        }
        SequenceOfCertificate sequenceOfCertificate = new SequenceOfCertificate();
        for (int i = 0; i < length.intValue(); i++) {
            Certificate certificate = Certificate.getInstance(goal);
            // Each certificate consumes its own bytes, so the next one starts where this one
            // ended.
            goal = certificate.getGoal();
            sequenceOfCertificate.addCertificate(certificate);
        }
        sequenceOfCertificate.setGoal(goal);
        return sequenceOfCertificate;
    }
}
