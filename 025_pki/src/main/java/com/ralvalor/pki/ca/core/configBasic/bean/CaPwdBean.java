/*
 * Pairs a private key index with the PIN that unlocks it. The two-argument constructor sets both,
 * and the no-argument one leaves both null for filling through setters.
 */
package com.ralvalor.pki.ca.core.configBasic.bean;

import java.io.Serializable;

/**
 * CA口令配置：密钥索引与私钥访问口令
 */
public class CaPwdBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer keyIndex; // 私钥索引
    private String privateKeyPin; // 私钥访问口令

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getPrivateKeyPin() {
        return privateKeyPin;
    }

    public void setPrivateKeyPin(String privateKeyPin) {
        this.privateKeyPin = privateKeyPin;
    }

    public CaPwdBean() {
    }

    public CaPwdBean(Integer keyIndex, String privateKeyPin) {
        this.keyIndex = keyIndex;
        this.privateKeyPin = privateKeyPin;
    }

}
