/*
 * Decodes and holds an elliptic-curve point in one of five forms: an x coordinate only, a NULL
 * fill, either compressed form, or an uncompressed point. getInstance reads one tag byte, picks
 * the alternative from it, copies the fixed 32 bytes or delegates to Uncompressed, and stores the
 * remaining input with setGoal. Setters for fill, compressedY0, compressedY1 and uncompressed
 * record the chosen alternative with addIndex. getChoiceValues lists every alternative in tag
 * order for the Choice base.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.Choice;
import com.ralvalor.pki.itsca.oer.asn1.base.Null;
import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;
import com.ralvalor.pki.itsca.oer.utils.ByteArrayUtils;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *<pre>
 * EccPoint ::= CHOICE {
 *      xOnly OCTET STRING (SIZE(0..32)),
 *      fill NULL,
 *      compressedY0 OCTET STRING (SIZE(0..32)),
 *      compressedY1 OCTET STRING (SIZE(0..32)),
 *      uncompressed Uncompressed,
 *      ...
 * }
 *</pre>
 */
public class EccPoint extends Choice {
    private static Logger logger = LoggerFactory.getLogger(EccPoint.class);

    /**
     * Decoding sets exactly one of these five fields, and leaves the others null.
     */
    private OctetString xOnly;
    private Null fill;
    private OctetString compressedY0;
    private OctetString compressedY1;
    private Uncompressed uncompressed;


    public OctetString getxOnly() {
        return xOnly;
    }

    public EccPoint(){

    }

    public static EccPoint getInstance(byte[] sourceData) throws Exception {
        ByteArrayUtils.printHexBinary(logger, "EccPoint start data ", sourceData);

        // EccPoint
        EccPoint obj = new EccPoint();

        // 类型
        BigInteger bigIntegerType = BigIntegers.fromUnsignedByteArray(sourceData, 0, 1);
        // The tag is read unsigned and its offset from 0x80 selects the alternative: 0x80 xOnly,
        // 0x81 fill, 0x82 compressedY0, 0x83 compressedY1, 0x84 uncompressed.
        if ((bigIntegerType.intValue()-128) == 0) {// xOnly
            // 重用
            byte[] reuseByteArray = null;

            // xOnly 32
            byte[] buffer = new byte[32];
            // Takes a fixed 32 bytes after the tag, so the goal starts 33 bytes in; a 40-byte
            // input leaves 7.
            System.arraycopy(sourceData, 1, buffer, 0, buffer.length);
            ByteArrayUtils.printHexBinary(logger, "EccPoint xOnly data ", buffer);
            reuseByteArray = buffer;

            // 剩下的数据
            buffer = new byte[sourceData.length - 1 - reuseByteArray.length];
            System.arraycopy(sourceData, 1 + reuseByteArray.length, buffer, 0, buffer.length);

            obj.setxOnly(reuseByteArray);
            obj.setGoal(buffer);
        } else if ((bigIntegerType.intValue()-128) == 1 ) {// fill
            logger.debug("EccPoint choice fill");
            Null fill = new Null();
            obj.setFill(fill);

            // 剩下的数据，跳过选项字节
            byte[] buffer = new byte[sourceData.length - 1];
            System.arraycopy(sourceData, 1, buffer, 0, buffer.length);
            obj.setGoal(buffer);
        } else if ((bigIntegerType.intValue()-128) == 2 ) {// compressedY0
            // 重用
            byte[] reuseByteArray = null;

            // compressedY0 32
            byte[] buffer = new byte[32];
            // The same 32-byte copy as xOnly; fewer than 32 bytes after the tag makes arraycopy
            // throw.
            System.arraycopy(sourceData, 1, buffer, 0, buffer.length);
            ByteArrayUtils.printHexBinary(logger, "EccPoint compressedY0 data ", buffer);
            reuseByteArray = buffer;

            // 剩下的数据
            buffer = new byte[sourceData.length - 1 - reuseByteArray.length];
            System.arraycopy(sourceData, 1 + reuseByteArray.length, buffer, 0, buffer.length);

            obj.setCompressedY0(reuseByteArray);
            obj.setGoal(buffer);
        }else if ((bigIntegerType.intValue()-128) == 3 ) {// compressedY1
            // 重用
            byte[] reuseByteArray = null;

            // compressedY1 32
            byte[] buffer = new byte[32];
            System.arraycopy(sourceData, 1, buffer, 0, buffer.length);
            ByteArrayUtils.printHexBinary(logger, "EccPoint compressedY1 data ", buffer);
            reuseByteArray = buffer;

            // 剩下的数据
            buffer = new byte[sourceData.length - 1 - reuseByteArray.length];
            System.arraycopy(sourceData, 1 + reuseByteArray.length, buffer, 0, buffer.length);

            obj.setCompressedY1(reuseByteArray);
            obj.setGoal(buffer);
        } else if ((bigIntegerType.intValue()-128) == 4 ) {// uncompressed

            // 剩下的数据
            byte[] buffer = new byte[sourceData.length - 1];
            System.arraycopy(sourceData, 1, buffer, 0, buffer.length);

            sourceData = buffer;
            // Uncompressed
            Uncompressed uncompressed = Uncompressed.getInstance(sourceData);
            ByteArrayUtils.printHexBinary(logger, "EccPoint Uncompressed data ", uncompressed.getEncode());

            obj.setGoal(uncompressed.getGoal());
            obj.setUncompressed(uncompressed);
        } else {
            logger.error("EccPoint choice is error " + bigIntegerType.intValue());
            throw new Exception("不支持的类型");
        }
        ByteArrayUtils.printHexBinary(logger, "EccPoint lave data ", obj.getGoal());
        return obj;
    }

    public void setxOnly(OctetString xOnly) {
        this.xOnly = xOnly;
    }

    /**
     * Fixes the length at 32 before storing the bytes.
     */
    public void setxOnly(byte[] xOnly) {
        this.xOnly = new OctetString();
        this.xOnly.setLength(32);
        this.xOnly.setString(xOnly);
    }

    public Null getFill() {
        return fill;
    }

    public void setFill(Null fill) {
        addIndex(1);//设置选项下标
        this.fill = fill;
    }

    public OctetString getCompressedY0() {
        return compressedY0;
    }

    public void setCompressedY0(OctetString compressedY0) {
        addIndex(2);//设置选项下标
        this.compressedY0 = compressedY0;
    }
    /**
     * Records alternative 2, then wraps the bytes in an OctetString of length 32; setCompressedY1
     * does the same with alternative 3.
     */
    public void setCompressedY0(byte[] compressedY0) {
        addIndex(2);//设置选项下标
        this.compressedY0 = new OctetString();
        this.compressedY0.setString(compressedY0);
        this.compressedY0.setLength(32);
    }

    public OctetString getCompressedY1() {
        return compressedY1;
    }

    public void setCompressedY1(OctetString compressedY1) {
        addIndex(3);//设置选项下标
        this.compressedY1 = compressedY1;
    }
    public void setCompressedY1(byte[] compressedY1) {
        addIndex(3);//设置选项下标
        this.compressedY1 = new OctetString();
        this.compressedY1.setString(compressedY1);
        this.compressedY1.setLength(32);
    }

    public Uncompressed getUncompressed() {
        return uncompressed;
    }

    public void setUncompressed(Uncompressed uncompressed) {
        addIndex(4);//设置选项下标
        this.uncompressed = uncompressed;
    }

    @Override
    public Vector getChoiceValues() {
        Vector v = new Vector();
        v.add(xOnly);
        v.add(fill);
        v.add(compressedY0);
        v.add(compressedY1);
        v.add(uncompressed);
        return v;
    }
}
