/*
 * Bundles a symmetric key's device handle with its wrapped form, from either the ECC or the RSA
 * constructor; each constructor sets only one of the two cipher fields, so the other getter
 * returns null.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

public class SdfSymmetricKeyHandle {

    private SdfECCCipher cipherKey;
    private byte[] rsaCipherKey;
    /**
     * Same long[] form that encrypt, decrypt and destroyKey take.
     */
    private long[] handle;

    public SdfSymmetricKeyHandle(SdfECCCipher cipherKey, long[] handle) {
        this.cipherKey = cipherKey;
        this.handle = handle;
    }

    /**
     * Result of generateKeyWithEpkRsaKeyHandle: the key encrypted with the RSA public key.
     */
    public SdfSymmetricKeyHandle(byte[] rsaCipherKey, long[] handle) {
        this.rsaCipherKey = rsaCipherKey;
        this.handle = handle;
    }

    public SdfECCCipher getCipherKey() {
        return cipherKey;
    }

    public byte[] getRsaCipherKey() {
        return rsaCipherKey;
    }

    public long[] getHandle() {
        return handle;
    }
}
