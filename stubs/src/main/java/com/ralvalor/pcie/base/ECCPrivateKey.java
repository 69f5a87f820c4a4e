/*
 * Stand-in for the PCIe crypto card SDK bean com.ralvalor.pcie.base.ECCPrivateKey (vendor JNI library, not
 * available here). Coordinates and keys sit at the head of 64-byte buffers, zeros at the foot.
 */
package com.ralvalor.pcie.base;

public class ECCPrivateKey {
    private int bits;
    private byte[] k;

    public ECCPrivateKey() {
        this(256, new byte[64]);
    }

    public ECCPrivateKey(int bits, byte[] k) {
        this.bits = bits;
        this.k = k;
    }

    public int getBits() {
        return bits;
    }

    public byte[] getK() {
        return k;
    }

    public void setK(byte[] k) {
        this.k = k;
    }
}
