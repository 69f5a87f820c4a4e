// Stand-in for the Sanc (quatetix devicev4) HSM SDK SM2 signature structure (32-byte r, s).
package com.quatetix.devicev4.gb.struct.key.sm2;

public class SM2refSignature {

    private final byte[] r;
    private final byte[] s;

    public SM2refSignature(byte[] r, byte[] s) {
        this.r = r;
        this.s = s;
    }

    public byte[] getR() {
        return r;
    }

    public byte[] getS() {
        return s;
    }
}
