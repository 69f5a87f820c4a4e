/*
 * Three SM4 cipher kinds, numbered 0 to 2 in id.
 */
package com.ralvalor.pki.itsca.oer.app.bean;

public enum SM4CipherType {
    SM4_CBC(0),
    SM4_CFB(1),
    SM4_OFB(2),
    ;
    public int id;

    SM4CipherType(int id) {
        this.id = id;
    }

}
