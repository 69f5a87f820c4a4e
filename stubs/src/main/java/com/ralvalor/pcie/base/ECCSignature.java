/*
 * Stand-in for the PCIe crypto card SDK bean com.ralvalor.pcie.base.ECCSignature (vendor JNI library, not
 * available here). Coordinates and keys sit at the head of 64-byte buffers, zeros at the foot.
 */
package com.ralvalor.pcie.base;

public class ECCSignature {
    private byte[] r;
    private byte[] s;

    public ECCSignature() {
        this(new byte[64], new byte[64]);
    }

    public ECCSignature(byte[] r, byte[] s) {
        this.r = r;
        this.s = s;
    }

    public byte[] getR() {
        return r;
    }

    public byte[] getS() {
        return s;
    }

    public void setR(byte[] r) {
        this.r = r;
    }

    public void setS(byte[] s) {
        this.s = s;
    }
}
