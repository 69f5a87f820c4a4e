/*
 * Represents an uncompressed curve point as two 32-byte coordinates, x followed by y. getInstance
 * reads x as the first 32 bytes and y as the next 32, stores the parsed OctetStrings directly and
 * passes the rest on as goal. The setters instead wrap raw bytes in new fixed-size OctetStrings.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;
import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * Uncompressed ::= SEQUENCE {
 *     x OCTET STRING (SIZE(32)),
 *     y OCTET STRING (SIZE(32))
 * }
 * </pre>
 */
public class Uncompressed extends Sequence {

    private OctetString x;
    private OctetString y;

    public Uncompressed() {
        super(false, false);
    }

    public static Uncompressed getInstance(byte[] content) throws Exception {
        Uncompressed uncompressed = new Uncompressed();
        OctetString x = OctetString.getInstance(content, 32);
        // y is read from what x left, so a 64-byte input yields an empty goal.
        OctetString y = OctetString.getInstance(x.getGoal(), 32);
        uncompressed.x = x;
        uncompressed.y = y;
        uncompressed.setGoal(y.getGoal());
        return uncompressed;
    }

    public OctetString getX() {
        return x;
    }

    public void setX(byte[] x) {
        // Shorter coordinates are left-padded with zeros to 32 bytes.
        this.x = new OctetString(32);
        this.x.setString(x);
    }

    public OctetString getY() {
        return y;
    }

    public void setY(byte[] y) {
        // Same fixed size of 32 as x, so both coordinates encode to equal widths.
        this.y = new OctetString(32);
        this.y.setString(y);
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(x);
        values.add(y);
        return values;
    }
}
