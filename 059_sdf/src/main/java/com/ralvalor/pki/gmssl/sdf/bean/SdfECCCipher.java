/*
 * Holds an ECC ciphertext's parts as given, with no checks or copies; the getters return the
 * stored arrays themselves.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

/**
 * ECC 密文：x、y 为 C1 坐标，m 为杂凑值 C3，c 为密文 C2，l 为密文长度
 */
public class SdfECCCipher {

    private byte[] x;
    private byte[] y;
    private byte[] m;
    /**
     * l is stored apart from c, and PcieSdfSDK trims the card's C buffer to l bytes when it builds
     * this object.
     */
    private int l;
    private byte[] c;

    public SdfECCCipher(byte[] x, byte[] y, byte[] m, int l, byte[] c) {
        this.x = x;
        this.y = y;
        this.m = m;
        this.l = l;
        this.c = c;
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }

    public byte[] getM() {
        return m;
    }

    public int getL() {
        return l;
    }

    public byte[] getC() {
        return c;
    }
}
