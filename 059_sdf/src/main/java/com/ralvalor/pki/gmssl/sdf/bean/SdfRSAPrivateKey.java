/*
 * Holds an RSA private key's parts as byte arrays taken from the device: bits, modulus m,
 * exponents e and d, and the CRT values. Nothing is copied or checked, so each getter returns the
 * stored array.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

/**
 * RSA 私钥：prime 为两个素数，pexp 为两个 CRT 指数，coef 为 CRT 系数
 */
public class SdfRSAPrivateKey {

    private int bits;
    private byte[] m;
    private byte[] e;
    private byte[] d;
    /**
     * Two-element outer arrays, one entry per prime, matching the layout of the card's
     * RSAPrivateKey structure.
     */
    private byte[][] prime;
    private byte[][] pexp;
    private byte[] coef;

    public SdfRSAPrivateKey(int bits, byte[] m, byte[] e, byte[] d, byte[][] prime, byte[][] pexp, byte[] coef) {
        this.bits = bits;
        this.m = m;
        this.e = e;
        this.d = d;
        this.prime = prime;
        this.pexp = pexp;
        this.coef = coef;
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

    public byte[] getD() {
        return d;
    }

    public byte[][] getPrime() {
        return prime;
    }

    public byte[][] getPexp() {
        return pexp;
    }

    public byte[] getCoef() {
        return coef;
    }
}
