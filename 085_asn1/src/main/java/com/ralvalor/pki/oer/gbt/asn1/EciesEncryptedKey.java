/*
 * Decodes and encodes a fixed sequence of an EccCurve, a point v, a 16-byte c and a 32-byte t.
 * getInstance hands the input to EccCurve and then EccPoint, each returning its leftover through
 * getGoal, and then slices c and t itself. There is no presence header because the sequence has no
 * optional members.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.OctetString;
import com.ralvalor.pki.oer.base.Sequence;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EciesEncryptedKey extends Sequence {

    private static Logger logger = LoggerFactory.getLogger(EciesEncryptedKey.class);

    private EccCurve eccCurve;
    private EccPoint v;
    private OctetString c;
    private OctetString t;

    public EciesEncryptedKey() {
        super(false, false);
    }

    public static EciesEncryptedKey getInstance(byte[] content) throws Exception {
        EciesEncryptedKey eciesEncryptedKey = new EciesEncryptedKey();
        EccCurve eccCurve = EccCurve.getInstance(content);
        content = eccCurve.getGoal();
        eciesEncryptedKey.setEccCurve(eccCurve);
        EccPoint v = EccPoint.getInstance(content);
        eciesEncryptedKey.setV(v);
        content = v.getGoal();
        // c is the first 16 bytes after the point and t the next 32; fewer than 48 bytes left
        // makes a copy throw.
        OctetString c = new OctetString();
        byte[] subC = new byte[16];
        System.arraycopy(content, 0, subC, 0, subC.length);
        c.setLength(16);
        c.setString(subC);
        eciesEncryptedKey.setC(c);
        OctetString t = new OctetString();
        byte[] subT = new byte[32];
        System.arraycopy(content, 16, subT, 0, subT.length);
        t.setLength(32);
        t.setString(subT);
        eciesEncryptedKey.setT(t);
        // The leftover after 16 + 32 = 48 bytes becomes the goal for an enclosing parser.
        byte[] remianed = new byte[content.length - subT.length - subC.length];
        System.arraycopy(content, subT.length + subC.length, remianed, 0, remianed.length);
        eciesEncryptedKey.setGoal(remianed);
        return eciesEncryptedKey;
    }

    public EccCurve getEccCurve() {
        return eccCurve;
    }

    public void setEccCurve(EccCurve eccCurve) {
        this.eccCurve = eccCurve;
    }

    public EccPoint getV() {
        return v;
    }

    public void setV(EccPoint v) {
        this.v = v;
    }

    public OctetString getC() {
        return c;
    }

    public void setC(OctetString c) {
        this.c = c;
    }

    public OctetString getT() {
        return t;
    }

    public void setT(OctetString t) {
        this.t = t;
    }

    /**
     * The byte-array overloads fix the lengths at 16 and 32, matching what getInstance reads.
     */
    public void setC(byte[] content) {
        this.c = new OctetString();
        this.c.setLength(16);
        this.c.setString(content);
    }

    public void setT(byte[] content) {
        this.t = new OctetString();
        this.t.setLength(32);
        this.t.setString(content);
    }

    @Override
    public Vector getSequenceValues() {
        // Order matches getInstance: curve, v, c, t.
        Vector values = new Vector();
        values.add(eccCurve);
        values.add(v);
        values.add(c);
        values.add(t);
        return values;
    }
}
