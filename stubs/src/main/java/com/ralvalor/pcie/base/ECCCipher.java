/*
 * Stand-in for the PCIe crypto card SDK bean com.ralvalor.pcie.base.ECCCipher (vendor JNI library, not
 * available here). Coordinates and keys sit at the head of 64-byte buffers, zeros at the foot.
 */
package com.ralvalor.pcie.base;

/**
 * x, y: C1; m: the 32-byte hash C3; c: the cipher C2 of length l
 */
public class ECCCipher {
    private byte[] x;
    private byte[] y;
    private byte[] m;
    private int l;
    private byte[] c;

    public ECCCipher() {
        this(new byte[64], new byte[64], new byte[32], 0, new byte[0]);
    }

    public ECCCipher(byte[] x, byte[] y, byte[] m, int l, byte[] c) {
        this.x = x;
        this.y = y;
        this.m = m;
        this.l = l;
        this.c = c;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public byte[] getM() {
        return m;
    }

    public int getL() {
        return l;
    }

    public byte[] getC() {
        return c;
    }

    public void setX(byte[] x) {
        this.x = x;
    }

    public void setY(byte[] y) {
        this.y = y;
    }

    public void setM(byte[] m) {
        this.m = m;
    }

    public void setL(int l) {
        this.l = l;
    }

    public void setC(byte[] c) {
        this.c = c;
    }
}
