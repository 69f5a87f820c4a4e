/*
 * Encodes and parses an extensible sequence of two optional lists of application identifiers.
 * Parsing reads the presence byte first, then each list that is present, in order. Each list is
 * read from the bytes the previous one left, and the final remainder is stored as the goal.
 * Encoding marks the fields that are present, then returns both values, including any that are
 * null.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.BitByte;
import com.ralvalor.pki.oer.base.Sequence;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * ATSubjectAttributes ::= SEQUENCE {
 *     itsAidList SequenceOfItsAidList OPTIONAL,
 *     itsAidSspList SequenceOfItsAidSspList OPTIONAL,
 *     ...
 * }
 * </pre>
 */
public class ATSubjectAttributes extends Sequence {

    private SequenceOfItsAidList itsAidList;
    private SequenceOfItsAidSspList itsAidSspList;

    public ATSubjectAttributes() {
        super(true, true);
    }

    public static ATSubjectAttributes getInstance(byte[] content) throws Exception {
        ATSubjectAttributes atSubjectAttributes = new ATSubjectAttributes();
        // The first byte is the presence bitmap: a head whose indexes are [1, 2] means both lists
        // follow, itsAidList first.
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        // 下标 0 为扩展位，1、2 依次为 itsAidList、itsAidSspList
        List<Integer> indexes = BitByte.setBit(head.intValue()).readIndexes();
        byte[] goal = new byte[content.length - 1];
        System.arraycopy(content, 1, goal, 0, goal.length);
        if (indexes.contains(1)) {
            atSubjectAttributes.itsAidList = SequenceOfItsAidList.getInstance(goal);
            goal = atSubjectAttributes.itsAidList.getGoal();
        }
        if (indexes.contains(2)) {
            atSubjectAttributes.itsAidSspList = SequenceOfItsAidSspList.getInstance(goal);
            goal = atSubjectAttributes.itsAidSspList.getGoal();
        }
        atSubjectAttributes.setGoal(goal);
        return atSubjectAttributes;
    }

    @Override
    public Vector getSequenceValues() {
        // Marks 7 for itsAidList and 6 for itsAidSspList, so with both set addOptional receives
        // [7, 6]; with neither set, addOptional is not called.
        List<Integer> optionals = new ArrayList<>();
        if (itsAidList != null) {
            optionals.add(7);
        }
        if (itsAidSspList != null) {
            optionals.add(6);
        }
        if (optionals.size() > 0) {
            addOptional(optionals);
        }
        Vector values = new Vector();
        values.add(itsAidList);
        values.add(itsAidSspList);
        return values;
    }
}
