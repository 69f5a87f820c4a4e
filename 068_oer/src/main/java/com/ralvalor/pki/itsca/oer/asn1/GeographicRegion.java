/*
 * Decodes and encodes a region choice, and supports only the rectangular list. Decoding requires
 * the first byte to be 0x81, the tag for choice index 1. It parses the rest as a sequence of
 * rectangles and keeps their leftover bytes as the goal. Setting the rectangles registers choice
 * index 1 with the Choice base.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Choice;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;

/**
 * <pre>
 * GeographicRegion ::= CHOICE {
 *     circularRegion CircularRegion,
 *     rectangularRegion SequenceOfRectangularRegion,
 *     polygonalRegion PolygonalRegion,
 *     noConfiguredRegion NULL,
 *     ...
 * }
 * </pre>
 * 目前只支持矩形区域（0x81）
 */
public class GeographicRegion extends Choice {

    private SequenceOfRectangularRegion rectangularRegion;

    public static GeographicRegion getInstance(byte[] content) throws Exception {
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        // 0x80 marks a choice tag; subtracting it leaves the alternative index. So 0x80 for
        // circular, or 0x82 and 0x83, all throw here.
        if (head.intValue() - 0x80 != 1) {
            throw new Exception("unsupported GeographicRegion type " + head.intValue());
        }
        byte[] subContent = new byte[content.length - 1];
        System.arraycopy(content, 1, subContent, 0, subContent.length);
        SequenceOfRectangularRegion rectangularRegion = SequenceOfRectangularRegion.getInstance(subContent);
        GeographicRegion geographicRegion = new GeographicRegion();
        geographicRegion.setRectangularRegion(rectangularRegion);
        geographicRegion.setGoal(rectangularRegion.getGoal());
        return geographicRegion;
    }

    public void setRectangularRegion(SequenceOfRectangularRegion rectangularRegion) {
        // The choice index is recorded here, so an instance built without calling this setter has
        // no index set.
        addIndex(1);
        this.rectangularRegion = rectangularRegion;
    }

    @Override
    public Vector getChoiceValues() {
        Vector values = new Vector();
        // Only the rectangular region is listed as a choice value.
        values.add(rectangularRegion);
        return values;
    }
}
