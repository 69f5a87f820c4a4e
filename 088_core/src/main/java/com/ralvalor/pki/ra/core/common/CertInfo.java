/*
 * Mutable holder for a key algorithm name and a key length, with plain getters and setters and no
 * validation.
 */
package com.ralvalor.pki.ra.core.common;

public class CertInfo {
    private String keyAlg;
    /**
     * Stays 0 until it is set.
     */
    private int keyLength;

    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }
}
