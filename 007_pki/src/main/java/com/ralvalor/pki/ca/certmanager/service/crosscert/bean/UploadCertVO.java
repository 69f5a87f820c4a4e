/*
 * Holds the details of an uploaded certificate as a plain Serializable bean: subject DN, serial
 * number, public key text, key-pair type code and raw certificate data. Unlike the apply bean it
 * has no toString, so logging it prints only the default object identity.
 */
package com.ralvalor.pki.ca.certmanager.service.crosscert.bean;

import java.io.Serializable;

public class UploadCertVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 证书主题dn
     */
    private String certDn;
    /**
     * 证书序列号
     */
    private String certSn;
    /**
     * 证书公钥
     */
    private String certPublicKey;
    /**
     * 密钥对类型
     */
    private Integer keyAlg;
    /**
     * 证书数据
     */
    private String certData;

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    public String getCertPublicKey() {
        return certPublicKey;
    }

    public void setCertPublicKey(String certPublicKey) {
        this.certPublicKey = certPublicKey;
    }

    public String getCertData() {
        return certData;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }

    /**
     * keyAlg is a boxed Integer, so it reads as null until set rather than defaulting to zero.
     */
    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }
}
