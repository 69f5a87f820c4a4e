// Stand-in for the Sanc (quatetix devicev4) HSM SDK SM2 cipher structure: C1 point (x, y),
// C2 cipher text c and C3 hash m.
package com.quatetix.devicev4.gb.struct.key.sm2;

import org.bouncycastle.util.encoders.Hex;

public class SM2refCipher {

    private final byte[] x;
    private final byte[] y;
    private final byte[] c;
    private final byte[] m;

    public SM2refCipher(byte[] x, byte[] y, byte[] c, byte[] m) {
        this.x = x;
        this.y = y;
        this.c = c;
        this.m = m;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public byte[] getC() {
        return c;
    }

    public byte[] getM() {
        return m;
    }

    @Override
    public String toString() {
        return "SM2refCipher{x=" + Hex.toHexString(x) + ", y=" + Hex.toHexString(y)
                + ", c=" + Hex.toHexString(c) + ", m=" + Hex.toHexString(m) + "}";
    }
}
