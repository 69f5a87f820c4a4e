/*
 * Maps the two key usages, signing and encryption, to the integer codes 1 and 2.
 */
package com.ralvalor.pki.gmssl.crypto.utils.sanc;

public enum GMSSLSancKeyTypeEnum {
    SIGN(1),ENCRYPT(2)
    ;

    private  int keyType;

    GMSSLSancKeyTypeEnum(int keyType) {
        this.keyType = keyType;
    }

    public int getKeyType() {
        return keyType;
    }
}
