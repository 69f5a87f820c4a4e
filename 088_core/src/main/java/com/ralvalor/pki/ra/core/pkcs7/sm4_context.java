/*
 * Holds a mode and a 32-element int array sk; the mode constants are SM4_ENCRYPT = 1 and
 * SM4_DECRYPT = 0.
 */
package com.ralvalor.pki.ra.core.pkcs7;

public class sm4_context {

    public static final int SM4_ENCRYPT = 1;
    public static final int SM4_DECRYPT = 0;

    int mode;
    int[] sk = new int[32];

}
