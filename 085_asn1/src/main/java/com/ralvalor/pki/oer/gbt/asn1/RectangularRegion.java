/*
 * Decodes and encodes a region bounded by two corner points. `getInstance` reads the north-west
 * corner, then reads the south-east corner from the bytes left after it. The leftover bytes after
 * both corners become this object's goal. `getSequenceValues` returns the two corners in that same
 * order for encoding.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * RectangularRegion ::= SEQUENCE {
 *     northWest TwoDLocation,
 *     southEast TwoDLocation
 * }
 * </pre>
 */
public class RectangularRegion extends Sequence {

    private TwoDLocation northWest;
    private TwoDLocation southEast;

    public RectangularRegion() {
        super(false, false);
    }

    /**
     * Each `TwoDLocation` takes exactly 8 bytes, so a region takes 16. With 20 input bytes, for
     * example, 4 bytes are left as the goal for the next field.
     */
    public static RectangularRegion getInstance(byte[] content) throws Exception {
        RectangularRegion rectangularRegion = new RectangularRegion();
        TwoDLocation northWest = TwoDLocation.getInstance(content);
        // Reads from the first corner's leftover bytes rather than from `content`, so the second
        // corner starts at byte 8.
        TwoDLocation southEast = TwoDLocation.getInstance(northWest.getGoal());
        rectangularRegion.setNorthWest(northWest);
        rectangularRegion.setSouthEast(southEast);
        rectangularRegion.setGoal(southEast.getGoal());
        return rectangularRegion;
    }

    public void setNorthWest(TwoDLocation northWest) {
        this.northWest = northWest;
    }

    public void setSouthEast(TwoDLocation southEast) {
        this.southEast = southEast;
    }

    /**
     * The order here must match the decode order in `getInstance`, or encoded regions would swap
     * their corners.
     */
    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(northWest);
        values.add(southEast);
        return values;
    }
}
