/*
 * Holds an application identifier and an optional 64-bit generation time. Parsing reads a presence
 * byte, then the identifier, then the time only if the byte marks it present; each step works on
 * the remainder of the last. Encoding marks genTime as optional 7 when it is set.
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
 * HeaderInfo ::= SEQUENCE {
 *     itsAid ItsAid,
 *     genTime Time64 OPTIONAL
 * }
 * </pre>
 */
public class HeaderInfo extends Sequence {

    private ItsAidInt itsAid;
    private Time64 genTime;

    public HeaderInfo() {
        super(false, true);
    }

    public static HeaderInfo getInstance(byte[] content) throws Exception {
        HeaderInfo headerInfo = new HeaderInfo();
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        // Index 0 of this byte is what decides whether genTime is read, since it is the sole
        // optional field.
        List<Integer> indexes = BitByte.setBit(head.intValue()).readIndexes();
        byte[] goal = new byte[content.length - 1];
        System.arraycopy(content, 1, goal, 0, goal.length);
        ItsAidInt itsAid = ItsAidInt.getInstance(goal);
        headerInfo.setItsAid(itsAid);
        goal = itsAid.getGoal();
        if (indexes.contains(0)) {
            // Loads the remaining bytes into this object so readBytes can take the next 8 as an
            // unsigned big-endian time; the goal read afterward is taken as what follows the time.
            headerInfo.fromByteArray(goal);
            headerInfo.setGenTime(new Time64(BigIntegers.fromUnsignedByteArray(headerInfo.readBytes(8)).longValue()));
            goal = headerInfo.getGoal();
        }
        headerInfo.setGoal(goal);
        return headerInfo;
    }

    public void setItsAid(ItsAidInt itsAid) {
        this.itsAid = itsAid;
    }

    public void setGenTime(Time64 genTime) {
        this.genTime = genTime;
    }

    @Override
    public Vector getSequenceValues() {
        List<Integer> optionals = new ArrayList<>();
        if (genTime != null) {
            optionals.add(7);
        }
        if (optionals.size() > 0) {
            addOptional(optionals);
        }
        Vector values = new Vector();
        values.add(itsAid);
        values.add(genTime);
        return values;
    }
}
