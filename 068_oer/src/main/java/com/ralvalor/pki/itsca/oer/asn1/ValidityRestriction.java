/*
 * Decodes and encodes a sequence that holds a validity period and an optional geographic region.
 * Decoding reads one preamble byte and parses the period from the bytes after it. It parses a
 * region from the period's leftover bytes only when the top preamble bit is set, then keeps
 * whatever is left as goal for the caller. Encoding sets the region's preamble bit when a region
 * is present and lists both fields.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.BitByte;
import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * ValidityRestriction ::= SEQUENCE {
 *     validityPeriod ValidityPeriod,
 *     region GeographicRegion OPTIONAL
 * }
 * </pre>
 */
public class ValidityRestriction extends Sequence {

    private ValidityPeriod validityPeriod;
    private GeographicRegion geographicRegion;

    public ValidityRestriction() {
        // The sequence is not extensible but has an optional field, so Sequence always writes a
        // preamble byte and bit 7 stays at 0x80.
        super(false, true);
    }

    public static ValidityRestriction getInstance(byte[] content) throws Exception {
        ValidityRestriction validityRestriction = new ValidityRestriction();
        // content must hold at least this preamble byte, because the field bytes are copied from
        // offset 1.
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        List<Integer> indexes = BitByte.setBit(head.intValue()).readIndexes();
        byte[] goal = new byte[content.length - 1];
        System.arraycopy(content, 1, goal, 0, goal.length);
        ValidityPeriod validityPeriod = ValidityPeriod.getInstance(goal);
        validityRestriction.setValidityPeriod(validityPeriod);
        goal = validityPeriod.getGoal();
        // Index 0 is the most significant bit, the same 0x80 that getSequenceValues sets through
        // bit 7. A preamble of 0x00 leaves the region null and the goal as the period left it.
        if (indexes.contains(0)) {
            GeographicRegion geographicRegion = GeographicRegion.getInstance(goal);
            validityRestriction.setGeographicRegion(geographicRegion);
            goal = geographicRegion.getGoal();
        }
        validityRestriction.setGoal(goal);
        return validityRestriction;
    }

    public void setValidityPeriod(ValidityPeriod validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public void setGeographicRegion(GeographicRegion geographicRegion) {
        this.geographicRegion = geographicRegion;
    }

    @Override
    public Vector getSequenceValues() {
        List<Integer> optionals = new ArrayList<>();
        if (geographicRegion != null) {
            optionals.add(7);
        }
        if (optionals.size() > 0) {
            addOptional(optionals);
        }
        Vector values = new Vector();
        values.add(validityPeriod);
        // A null region is still listed, but OERObject.getEncode skips null values, so nothing is
        // written for it.
        values.add(geographicRegion);
        return values;
    }
}
