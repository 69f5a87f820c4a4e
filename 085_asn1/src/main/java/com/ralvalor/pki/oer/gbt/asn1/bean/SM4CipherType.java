/*
 * SM4 cipher modes, each paired with its numeric id.
 */
package com.ralvalor.pki.oer.gbt.asn1.bean;

public enum SM4CipherType {

    SM4_CBC(0),

    SM4_CFB(1),

    SM4_OFB(2);

    public int id;

    SM4CipherType(int type){
        this.id = type;
    }

}
