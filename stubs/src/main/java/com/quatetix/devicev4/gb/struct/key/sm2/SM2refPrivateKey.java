// Stand-in for the Sanc (quatetix devicev4) HSM SDK SM2 private key structure (32-byte d).
package com.quatetix.devicev4.gb.struct.key.sm2;

public class SM2refPrivateKey {

    private final byte[] d;

    public SM2refPrivateKey(byte[] d) {
        this.d = d;
    }

    public byte[] getD() {
        return d;
    }
}
