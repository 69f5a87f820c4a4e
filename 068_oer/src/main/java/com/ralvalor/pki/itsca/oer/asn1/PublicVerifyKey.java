/*
 * Describes a signature verification key as a curve followed by a point. Decoding reads the
 * one-byte curve, parses the point from the bytes after it and keeps the point's leftover as the
 * goal. Encoding lists curve, then point.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * PublicVerifyKey ::= SEQUENCE {
 *     eccCurve EccCurve,
 *     eccPoint EccPoint
 * }
 * </pre>
 */
public class PublicVerifyKey extends Sequence {

    private EccCurve eccCurve;
    private EccPoint eccPoint;

    public PublicVerifyKey() {
        super(false, false);
    }

    public static PublicVerifyKey getInstance(byte[] content) throws Exception {
        PublicVerifyKey publicVerifyKey = new PublicVerifyKey();
        // A curve byte outside 0 to 2 throws before the point is read.
        EccCurve eccCurve = EccCurve.getInstance(content);
        EccPoint eccPoint = EccPoint.getInstance(eccCurve.getGoal());
        publicVerifyKey.setEccCurve(eccCurve);
        publicVerifyKey.setEccPoint(eccPoint);
        publicVerifyKey.setGoal(eccPoint.getGoal());
        return publicVerifyKey;
    }

    public void setEccCurve(EccCurve eccCurve) {
        this.eccCurve = eccCurve;
    }

    public EccPoint getEccPoint() {
        return eccPoint;
    }

    public void setEccPoint(EccPoint eccPoint) {
        this.eccPoint = eccPoint;
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(eccCurve);
        values.add(eccPoint);
        return values;
    }
}
