/*
 * Stand-in for the PCIe crypto card SDK bean com.ralvalor.pcie.base.RSAPublicKey (vendor JNI library, not
 * available here). Coordinates and keys sit at the head of 64-byte buffers, zeros at the foot.
 */
package com.ralvalor.pcie.base;

public class RSAPublicKey {
    private int bits;
    private byte[] m;
    private byte[] e;

    public RSAPublicKey() {
    }

    public RSAPublicKey(int bits, byte[] m, byte[] e) {
        this.bits = bits;
        this.m = m;
        this.e = e;
    }

    public int getBits() {
        return bits;
    }

    public byte[] getM() {
        return m;
    }

    public byte[] getE() {
        return e;
    }

    public void setBits(int bits) {
        this.bits = bits;
    }

    public void setM(byte[] m) {
        this.m = m;
    }

    public void setE(byte[] e) {
        this.e = e;
    }
}
