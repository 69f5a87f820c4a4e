/*
 * Names the request attributes used for signed requests, each with its key string and a Chinese
 * description.
 */
package com.ralvalor.pki.ra.core.commonenum;

public enum ReqAttributeEnum {
    SYSTEM_FLAG("systemFlag","第三方系统标识"),
    SING_VALUE("signValue","签名值"),
    TIMESTAMP("timestamp","时间戳"),
    SIGN_ALG("signAlg","签名算法"),
    SIGN_SN("signSn","签名证书sn");
    /**
     * Holds the exact attribute key string, such as "signValue", so renaming a constant does not
     * change the key that is looked up.
     */
    public String name;

    public String desc;

    ReqAttributeEnum(String name,String desc) {
        this.name = name;
        this.desc=desc;
    }
}
