/*
 * Stand-in for the PCIe crypto card SDK bean com.ralvalor.pcie.base.RSAPrivateKey (vendor JNI library, not
 * available here). Coordinates and keys sit at the head of 64-byte buffers, zeros at the foot.
 */
package com.ralvalor.pcie.base;

/**
 * prime: p and q; pexp: the two CRT exponents; coef: the CRT coefficient
 */
public class RSAPrivateKey {
    private int bits;
    private byte[] m;
    private byte[] e;
    private byte[] d;
    private byte[][] prime;
    private byte[][] pexp;
    private byte[] coef;

    public RSAPrivateKey() {
    }

    public RSAPrivateKey(int bits, byte[] m, byte[] e, byte[] d, byte[][] prime, byte[][] pexp, byte[] coef) {
        set(bits, m, e, d, prime, pexp, coef);
    }

    public void set(int bits, byte[] m, byte[] e, byte[] d, byte[][] prime, byte[][] pexp, byte[] coef) {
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
