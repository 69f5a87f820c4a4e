/*
 * RSA key sizes in bits, each exposed through the public value field.
 */
package com.ralvalor.pki.ca.core.ca.util.gm.cert;

public enum RsaLengthEnum {
    RSA_1024(1024), RSA_2048(2048);

    public int value;

    RsaLengthEnum(int value) {
        this.value = value;
    }
}
