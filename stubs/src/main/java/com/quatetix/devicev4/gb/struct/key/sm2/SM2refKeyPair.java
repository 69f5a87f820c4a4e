// Stand-in for the Sanc (quatetix devicev4) HSM SDK SM2 key pair structure.
package com.quatetix.devicev4.gb.struct.key.sm2;

public class SM2refKeyPair {

    private final SM2refPublicKey publicKey;
    private final SM2refPrivateKey privateKey;

    public SM2refKeyPair(SM2refPublicKey publicKey, SM2refPrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public SM2refPublicKey getPublicKey() {
        return publicKey;
    }

    public SM2refPrivateKey getPrivateKey() {
        return privateKey;
    }
}
