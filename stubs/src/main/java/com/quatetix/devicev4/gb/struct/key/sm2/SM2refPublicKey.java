// Stand-in for the Sanc (quatetix devicev4) HSM SDK SM2 public key structure (32-byte x, y).
package com.quatetix.devicev4.gb.struct.key.sm2;

public class SM2refPublicKey {

    private final byte[] x;
    private final byte[] y;

    public SM2refPublicKey(byte[] x, byte[] y) {
        this.x = x;
        this.y = y;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }
}
