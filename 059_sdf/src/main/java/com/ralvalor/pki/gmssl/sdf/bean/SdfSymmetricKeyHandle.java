package com.ralvalor.pki.gmssl.sdf.bean;

/**
 * Holds both results of generateKeyWithEpkEccKeyHandle.
 */
public class SdfSymmetricKeyHandle {

    private SdfECCCipher cipherKey;
    private long[] handle;

    /**
     * Stores both references as given, without copies or null checks.
     */
    public SdfSymmetricKeyHandle(SdfECCCipher cipherKey, long[] handle) {
        this.cipherKey = cipherKey;
        this.handle = handle;
    }

    public SdfECCCipher getCipherKey() {
        return cipherKey;
    }

    public long[] getHandle() {
        return handle;
    }
}
