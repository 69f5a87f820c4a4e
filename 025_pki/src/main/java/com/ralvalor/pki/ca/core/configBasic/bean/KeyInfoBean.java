/*
 * Describes a CA key: the CaPwdBean naming its key index and PIN, numeric algorithm and size
 * codes, and the public key itself. Every field is nullable and set independently. The nested
 * CaPwdBean is held by reference, so changes made through the object returned by getCaPwdBean show
 * up here.
 */
package com.ralvalor.pki.ca.core.configBasic.bean;

import java.io.Serializable;
import java.security.PublicKey;

/**
 * CA密钥信息
 */
public class KeyInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private CaPwdBean caPwdBean;
    private Integer keyAlg; // 密钥算法
    private Integer keySize; // 密钥长度
    private PublicKey publicKey;

    public CaPwdBean getCaPwdBean() {
        return caPwdBean;
    }

    public void setCaPwdBean(CaPwdBean caPwdBean) {
        this.caPwdBean = caPwdBean;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public Integer getKeySize() {
        return keySize;
    }

    public void setKeySize(Integer keySize) {
        this.keySize = keySize;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }
}
