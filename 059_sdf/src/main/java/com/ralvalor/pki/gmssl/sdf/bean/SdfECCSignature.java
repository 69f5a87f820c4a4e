/*
 * Holds an ECC signature's r and s byte arrays as given, without copying.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

/**
 * ECC 签名值 r、s
 */
public class SdfECCSignature {

    private byte[] r;
    private byte[] s;

    public SdfECCSignature(byte[] r, byte[] s) {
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
