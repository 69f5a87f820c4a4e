/*
 * Decodes and holds an ECIES encrypted key: a curve identifier, an ephemeral EccPoint, a 16-byte c
 * and a 32-byte t. getInstance lets EccCurve and EccPoint parse their own bytes and return the
 * rest through getGoal. It then cuts c and t from fixed offsets and keeps what follows as the
 * goal. getSequenceValues lists the four fields in the same order, and none of them is optional.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;
import com.ralvalor.pki.itsca.oer.asn1.base.Sequence;
import com.ralvalor.pki.itsca.oer.utils.ByteArrayUtils;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *<pre>
 * EciesEncryptedKey ::= SEQUENCE {
 *      eccCurve EccCurve,
 *      v EccPoint,
 *      c OCTET STRING (SIZE (16)),
 *      t OCTET STRING (SIZE (32))
 * }
 *</pre>
 */
public class EciesEncryptedKey extends Sequence {
    private static Logger logger = LoggerFactory.getLogger(EciesEncryptedKey.class);

    private EccCurve eccCurve;
    private EccPoint v;
    private OctetString c;
    private OctetString t;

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
     * Builds a 16-length OctetString; setT does the same with length 32, matching the sizes
     * getInstance reads.
     */
    public void setC(byte[] c) {
        this.c = new OctetString();
        this.c.setLength(16);
        this.c.setString(c);
    }

    public void setT(byte[] t) {
        this.t = new OctetString();
        this.t.setLength(32);
        this.t.setString(t);
    }

    public EciesEncryptedKey(){
        super(false, false);
    }

    public static EciesEncryptedKey getInstance(byte[] sourceData) throws Exception {
        ByteArrayUtils.printHexBinary(logger, "EciesEncryptedKey start data ", sourceData);

        // EciesEncryptedKey
        EciesEncryptedKey obj = new EciesEncryptedKey();

        // EccCurve
        EccCurve eccCurve = EccCurve.getInstance(sourceData);
        ByteArrayUtils.printHexBinary(logger, "EciesEncryptedKey EccCurve data ", eccCurve.getEncode());

        // 剩下的部分，留下要再次处理
        sourceData = eccCurve.getGoal();

        // EciesEncryptedKey.eccCurve
        obj.setEccCurve(eccCurve);

        // v EccPoint
        EccPoint v = EccPoint.getInstance(sourceData);
        obj.setV(v);
        ByteArrayUtils.printHexBinary(logger, "EciesEncryptedKey v data", v.getEncode());

        // 剩下的部分，留下要再次处理
        sourceData = v.getGoal();

        // c
        OctetString c = new OctetString();
        byte[] buffer = new byte[16];
        // c is the 16 bytes right after the point, and t is the next 32, read from offset 16.
        System.arraycopy(sourceData, 0, buffer, 0, buffer.length);
        c.setLength(16);
        c.setString(buffer);
        obj.setC(c);
        ByteArrayUtils.printHexBinary(logger, "EciesEncryptedKey c data ", c.getEncode());

        // t
        OctetString t = new OctetString();
        buffer = new byte[32];
        System.arraycopy(sourceData, 16, buffer, 0, buffer.length);
        t.setLength(32);
        t.setString(buffer);
        ByteArrayUtils.printHexBinary(logger, "EciesEncryptedKey t data ", t.getEncode());

        obj.setT(t);

        // 剩下的部分，留下要再次处理
        buffer = new byte[sourceData.length - 32 - 16];
        // The goal is whatever follows the 48 bytes of c and t, e.g. 50 bytes after the point
        // leave 2; with fewer than 48, the copies above throw an index exception first.
        System.arraycopy(sourceData, 16 +32, buffer, 0, buffer.length);

        obj.setGoal(buffer);
        ByteArrayUtils.printHexBinary(logger, "EciesEncryptedKey lave data ", obj.getGoal());
        return obj;
    }

    @Override
    public Vector getSequenceValues() {
        Vector v = new Vector();

        v.add(this.eccCurve);
        v.add(this.v);
        v.add(this.c);
        v.add(this.t);
        return v;
    }
}
