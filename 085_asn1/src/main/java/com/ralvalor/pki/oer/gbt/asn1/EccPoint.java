/*
 * Decodes and encodes a five-way choice for a curve point. The first byte is 0x80 plus the choice
 * index: 0 is x-only, 1 is fill, 2 and 3 are the two compressed forms (each 32 bytes), and 4 is an
 * Uncompressed value parsed by its own class. Each branch stores the chosen member and sets the
 * remaining bytes as goal. The fill, compressed and uncompressed setters record their index with
 * addIndex, and getChoiceValues lists the members in index order.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.Choice;
import com.ralvalor.pki.oer.base.Null;
import com.ralvalor.pki.oer.base.OctetString;

import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.util.BigIntegers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EccPoint extends Choice {
    private static Logger logger = LoggerFactory.getLogger(EccPoint.class);
    private OctetString xOnly;
    private Null fill;
    private OctetString compressedY0;
    private OctetString compressedY1;
    private Uncompressed uncompressed;

    public OctetString getxOnly() {
        return xOnly;
    }

    public static EccPoint getInstance(byte[] content) throws Exception {
        EccPoint eccPoint = new EccPoint();
        // Only the tag byte decides the branch; for example, 0x82 gives 130 - 128 = 2, the
        // compressedY0 case.
        BigInteger head = BigIntegers.fromUnsignedByteArray(content, 0, 1);
        if (head.intValue() - 0b1000_0000 == 0) {
            // The coordinate is a fixed 32 bytes at offsets 1 to 32; input shorter than 33 bytes
            // makes the copy throw.
            byte[] xOnly = new byte[32];
            System.arraycopy(content, 1, xOnly, 0, xOnly.length);
            // The rest starts at offset 33: one tag byte plus 32.
            byte[] remained = new byte[content.length - xOnly.length - 1];
            System.arraycopy(content, xOnly.length + 1, remained, 0, remained.length);
            eccPoint.setxOnly(xOnly);
            eccPoint.setGoal(remained);
        } else if (head.intValue() - 0b1000_0000 == 1) {
            eccPoint.setFill(new Null());
            // fill has no content; only the tag byte is consumed
            byte[] remained = new byte[content.length - 1];
            System.arraycopy(content, 1, remained, 0, remained.length);
            eccPoint.setGoal(remained);
        } else if (head.intValue() - 0b1000_0000 == 2) {
            byte[] compressedY0 = new byte[32];
            System.arraycopy(content, 1, compressedY0, 0, compressedY0.length);
            byte[] remained = new byte[content.length - compressedY0.length - 1];
            System.arraycopy(content, compressedY0.length + 1, remained, 0, remained.length);
            eccPoint.setCompressedY0(compressedY0);
            eccPoint.setGoal(remained);
        } else if (head.intValue() - 0b1000_0000 == 3) {
            byte[] compressedY1 = new byte[32];
            System.arraycopy(content, 1, compressedY1, 0, compressedY1.length);
            byte[] remained = new byte[content.length - compressedY1.length - 1];
            System.arraycopy(content, compressedY1.length + 1, remained, 0, remained.length);
            eccPoint.setCompressedY1(compressedY1);
            eccPoint.setGoal(remained);
        } else if (head.intValue() - 0b1000_0000 == 4) {
            // Strip only the tag; Uncompressed parses its own fields and reports its leftover
            // through getGoal.
            byte[] subContent = new byte[content.length - 1];
            System.arraycopy(content, 1, subContent, 0, subContent.length);
            content = subContent;
            Uncompressed uncompressed = Uncompressed.getInstance(content);
            eccPoint.setGoal(uncompressed.getGoal());
            eccPoint.setUncompressed(uncompressed);
        } else {
            logger.error("EccPoint choice is error " + head.intValue());
            throw new Exception("unsupported eccpoint type " + head.intValue());
        }
        return eccPoint;

    }

    public void setxOnly(OctetString xOnly) {
        this.xOnly = xOnly;
    }

    /**
     * Wraps raw bytes with length 32, the size getInstance reads for this form.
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
        // Index 1 matches the fill position in getChoiceValues.
        addIndex(1);
        this.fill = fill;
    }

    public OctetString getCompressedY0() {
        return compressedY0;
    }

    public void setCompressedY0(OctetString compressedY0) {
        addIndex(2);
        this.compressedY0 = compressedY0;
    }

    /**
     * Records index 2 like the OctetString overload, then wraps the bytes with length 32.
     */
    public void setCompressedY0(byte[] compressedY0) {
        addIndex(2);
        this.compressedY0 = new OctetString();
        this.compressedY0.setString(compressedY0);
        this.compressedY0.setLength(32);

    }

    public OctetString getCompressedY1() {
        return compressedY1;
    }

    public void setCompressedY1(OctetString compressedY1) {
        addIndex(3);
        this.compressedY1 = compressedY1;
    }

    public void setCompressedY1(byte[] compressedY1) {
        addIndex(3);
        this.compressedY1 = new OctetString();
        this.compressedY1.setString(compressedY1);
        this.compressedY1.setLength(32);
    }

    public Uncompressed getUncompressed() {
        return uncompressed;
    }

    public void setUncompressed(Uncompressed uncompressed) {
        addIndex(4);
        this.uncompressed = uncompressed;
    }

    @Override
    public Vector getChoiceValues() {
        Vector values = new Vector();
        values.add(xOnly);
        values.add(fill);
        values.add(compressedY0);
        values.add(compressedY1);
        values.add(uncompressed);
        return values;
    }
}
