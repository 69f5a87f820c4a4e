/*
 * Serializable pair of values read and written through plain getters and setters: a boxed key
 * index, which may be null, and a private key PIN string.
 */
package com.ralvalor.pki.ca.core.common;

import java.io.Serializable;

/**
 * 请求加密机时的相关参数
 */
public class HSMParamsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    // 索引
    private Integer keyIndex;

    // 密钥口令
    private String privateKeyPin;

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
}
