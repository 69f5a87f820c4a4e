/*
 * Decodes a validity period as two consecutive four-byte unsigned values, start then end, each
 * wrapped in a Time32. getInstance loads the input into the base class with fromByteArray, then
 * pulls four bytes at a time with readBytes, so the order of the two reads decides which value is
 * the start. getSequenceValues emits them in that same order.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * TimeStartAndEnd ::= SEQUENCE {
 *     startValidity Time32,
 *     endValidity Time32
 * }
 * </pre>
 */
public class TimeStartAndEnd extends Sequence {

    private Time32 startValidity;
    private Time32 endValidity;

    public TimeStartAndEnd() {
        super(false, false);
    }

    public static TimeStartAndEnd getInstance(byte[] content) throws Exception {
        TimeStartAndEnd timeStartAndEnd = new TimeStartAndEnd();
        // readBytes leaves the unread bytes in goal.
        timeStartAndEnd.fromByteArray(content);
        // Input 00 00 00 0A 00 00 00 14 gives a start of 10 and an end of 20.
        timeStartAndEnd.setStartValidity(new Time32(BigIntegers.fromUnsignedByteArray(timeStartAndEnd.readBytes(4)).longValue()));
        // Four unsigned bytes reach up to 4294967295, which needs a long rather than an int, hence
        // longValue.
        timeStartAndEnd.setEndValidity(new Time32(BigIntegers.fromUnsignedByteArray(timeStartAndEnd.readBytes(4)).longValue()));
        return timeStartAndEnd;
    }

    public Time32 getStartValidity() {
        return startValidity;
    }

    public void setStartValidity(Time32 startValidity) {
        this.startValidity = startValidity;
    }

    public Time32 getEndValidity() {
        return endValidity;
    }

    public void setEndValidity(Time32 endValidity) {
        this.endValidity = endValidity;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(startValidity);
        values.add(endValidity);
        return values;
    }
}
