/*
 * Parses a point as two signed 32-bit big-endian integers, latitude in the first four bytes and
 * longitude in the next four, and lists them in that order for encoding. getInstance checks for at
 * least eight bytes, builds the coordinates with readInt32 and copies everything after byte eight
 * into goal.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.util.Vector;

import org.bouncycastle.util.Arrays;

/**
 * <pre>
 * TwoDLocation ::= SEQUENCE {
 *     latitude Latitude,
 *     longitude Longitude
 * }
 * </pre>
 */
public class TwoDLocation extends Sequence {

    private Latitude latitude;
    private Longitude longitude;

    public TwoDLocation() {
        super(false, false);
    }

    public static TwoDLocation getInstance(byte[] content) throws Exception {
        if (content.length < 8) {
            throw new Exception("oer TwoDLocation needs 8 bytes, got " + content.length);
        }
        TwoDLocation twoDLocation = new TwoDLocation();
        twoDLocation.setLatitude(new Latitude(readInt32(content, 0)));
        twoDLocation.setLongitude(new Longitude(readInt32(content, 4)));
        // Example: twelve input bytes give an eight-byte point and a four-byte goal.
        twoDLocation.setGoal(Arrays.copyOfRange(content, 8, content.length));
        return twoDLocation;
    }

    /**
     * Each byte is masked with 0xFF before shifting so sign extension cannot spread into other
     * bits; the top byte's high bit becomes the int's sign, so FF FF FF FF reads as -1.
     */
    private static int readInt32(byte[] content, int offset) {
        return ((content[offset] & 0xFF) << 24) | ((content[offset + 1] & 0xFF) << 16)
                | ((content[offset + 2] & 0xFF) << 8) | (content[offset + 3] & 0xFF);
    }

    public void setLatitude(Latitude latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Longitude longitude) {
        this.longitude = longitude;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(latitude);
        values.add(longitude);
        return values;
    }
}
