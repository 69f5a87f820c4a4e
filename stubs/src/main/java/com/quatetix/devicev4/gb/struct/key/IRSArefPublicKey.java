// Stand-in for the Sanc (quatetix devicev4) HSM SDK RSA public key structure.
package com.quatetix.devicev4.gb.struct.key;

public class IRSArefPublicKey {

    private final int bits;
    private final byte[] m;
    private final byte[] e;

    public IRSArefPublicKey(int bits, byte[] m, byte[] e) {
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
}
