/*
 * Stand-in for the PCIe crypto card SDK bean com.ralvalor.pcie.base.ECCPublicKey (vendor JNI library, not
 * available here). Coordinates and keys sit at the head of 64-byte buffers, zeros at the foot.
 */
package com.ralvalor.pcie.base;

public class ECCPublicKey {
    private int bits;
    private byte[] x;
    private byte[] y;

    public ECCPublicKey() {
        this(256, new byte[64], new byte[64]);
    }

    public ECCPublicKey(int bits, byte[] x, byte[] y) {
        this.bits = bits;
        this.x = x;
        this.y = y;
    }

    public int getBits() {
        return bits;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public void setX(byte[] x) {
        this.x = x;
    }

    public void setY(byte[] y) {
        this.y = y;
    }
}
