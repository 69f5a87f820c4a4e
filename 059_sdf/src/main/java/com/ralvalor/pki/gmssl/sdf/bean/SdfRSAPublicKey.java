/*
 * Holds an RSA public key as bit length plus unsigned big-endian modulus and exponent. getInstance
 * builds it from a JCE RSAPublicKey, and PcieSdfSDK also fills it from the card's structures.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.util.BigIntegers;

/**
 * RSA 公钥：bits 为模长位数，m 为模数，e 为公钥指数（无符号大端）
 */
public class SdfRSAPublicKey {

    private int bits;
    private byte[] m;
    private byte[] e;

    public SdfRSAPublicKey(int bits, byte[] m, byte[] e) {
        this.bits = bits;
        this.m = m;
        this.e = e;
    }

    public static SdfRSAPublicKey getInstance(RSAPublicKey publicKey) {
        // bits is the modulus bit length, e.g. 2048. asUnsignedByteArray drops the sign byte that
        // toByteArray would add, so a 2048-bit modulus gives exactly 256 bytes and e = 65537 gives
        // 3 bytes.
        return new SdfRSAPublicKey(publicKey.getModulus().bitLength(),
                BigIntegers.asUnsignedByteArray(publicKey.getModulus()),
                BigIntegers.asUnsignedByteArray(publicKey.getPublicExponent()));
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
