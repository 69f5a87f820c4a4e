/*
 * Holds an ECC signature as a curve identifier and two fixed 32-byte values r and s. getInstance
 * parses EccCurve first, then r and s as 32-byte octet strings from the bytes that remain, and
 * passes the leftover to setGoal. The setters rewrap raw bytes in new 32-byte OctetStrings, and
 * getSequenceValues emits curve, r, s in that order.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;
import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;

import java.util.Vector;

/**
 * <pre>
 * Signature ::= SEQUENCE {
 *     curve EccCurve,
 *     r OCTET STRING (SIZE(32)),
 *     s OCTET STRING (SIZE(32))
 * }
 * </pre>
 */
public class Signature extends Sequence {

    private EccCurve eccCurve;
    private OctetString r;
    private OctetString s;

    public Signature() {
        super(false, false);
    }

    public static Signature getInstance(byte[] content) throws Exception {
        Signature signature = new Signature();
        EccCurve eccCurve = EccCurve.getInstance(content);
        // The fixed size of 32 means no length prefix is read here; r is simply the next 32 bytes
        // after the curve field.
        OctetString r = OctetString.getInstance(eccCurve.getGoal(), 32);
        OctetString s = OctetString.getInstance(r.getGoal(), 32);
        signature.setEccCurve(eccCurve);
        signature.setR(r.getString());
        signature.setS(s.getString());
        signature.setGoal(s.getGoal());
        return signature;
    }

    public void setEccCurve(EccCurve eccCurve) {
        this.eccCurve = eccCurve;
    }

    public OctetString getR() {
        return r;
    }

    public void setR(byte[] r) {
        // A fresh OctetString is created on each call, so an object returned earlier by getR is
        // not changed by a later setR.
        this.r = new OctetString(32);
        this.r.setString(r);
    }

    public OctetString getS() {
        return s;
    }

    public void setS(byte[] s) {
        this.s = new OctetString(32);
        this.s.setString(s);
    }

    @Override
    public Vector getSequenceValues() {
        Vector values = new Vector();
        values.add(eccCurve);
        values.add(r);
        values.add(s);
        return values;
    }
}
