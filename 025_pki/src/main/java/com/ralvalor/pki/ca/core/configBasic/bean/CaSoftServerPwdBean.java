/*
 * Treats the file paths of the signing and encryption private keys as the persistent part, while
 * the loaded certificates and keys live only in memory. The four object fields are transient, so
 * Java serialization skips them, and @JsonIgnore on their accessors keeps Jackson from writing or
 * reading them. Only the two path strings travel either way. After any deserialization the
 * certificates and keys are null until the setters are called again.
 */
package com.ralvalor.pki.ca.core.configBasic.bean;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 软算法CA服务器证书与私钥：配置文件中只保存私钥文件路径，证书与私钥仅缓存在内存中
 */
public class CaSoftServerPwdBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String signPrivateKeyPath; // 签名私钥文件路径
    private String encPrivateKeyPath; // 加密私钥文件路径

    private transient X509Certificate signCert;
    private transient X509Certificate encCert;
    private transient PrivateKey signPrivateKey;
    private transient PrivateKey encPrivateKey;

    public String getSignPrivateKeyPath() {
        return signPrivateKeyPath;
    }

    public void setSignPrivateKeyPath(String signPrivateKeyPath) {
        this.signPrivateKeyPath = signPrivateKeyPath;
    }

    public String getEncPrivateKeyPath() {
        return encPrivateKeyPath;
    }

    public void setEncPrivateKeyPath(String encPrivateKeyPath) {
        this.encPrivateKeyPath = encPrivateKeyPath;
    }

    @JsonIgnore
    public X509Certificate getSignCert() {
        return signCert;
    }

    @JsonIgnore
    public void setSignCert(X509Certificate signCert) {
        this.signCert = signCert;
    }

    @JsonIgnore
    public X509Certificate getEncCert() {
        return encCert;
    }

    @JsonIgnore
    public void setEncCert(X509Certificate encCert) {
        this.encCert = encCert;
    }

    @JsonIgnore
    public PrivateKey getSignPrivateKey() {
        return signPrivateKey;
    }

    @JsonIgnore
    public void setSignPrivateKey(PrivateKey signPrivateKey) {
        this.signPrivateKey = signPrivateKey;
    }

    @JsonIgnore
    public PrivateKey getEncPrivateKey() {
        return encPrivateKey;
    }

    @JsonIgnore
    public void setEncPrivateKey(PrivateKey encPrivateKey) {
        this.encPrivateKey = encPrivateKey;
    }
}
