/*
 * Holds the inputs for a request whose CA private key is addressed by index and password rather
 * than carried as a key pair. It has the CA chain, the key index and password, a string algorithm
 * code, a hash algorithm name, and the LDAP and OCSP URLs with their certificate lists. Setters
 * keep the given references without copying them, so the certificate lists stay shared with the
 * caller.
 */
package com.ralvalor.pki.ldap.sdk.ca.bean;

import java.security.cert.X509Certificate;
import java.util.List;

public class SWXAHsmRequestBean {
    private List<X509Certificate> caCerts;// 证书链
    /**
     * A primitive int, so an index that was never set reads as 0 rather than null, and callers
     * cannot tell "not set" apart from index 0.
     */
    private int privateKeyIndex;	// 私钥索引
    private String privateKeyPassword;	// 访问私钥的口令
    /**
     * Kept as a plain string, unlike the typed SdfCryptoType used by YunHsmRequestBean, so nothing
     * checks its value when it is set.
     */
    private String sdfCryptoCode;	// 加密机私钥算法code标识
    private String hashAlgorithm; // hash算法名
    private String ldapUrl; // ldapUrl 路径
    private String ocspUrl; // ocspUrl 路径
    private List<X509Certificate> ldapSignCerts; // ldap 服务证书列表
    /**
     * Null until set; the getter hands back this same list, so edits made through it change the
     * stored state.
     */
    private List<X509Certificate> ocspSignCerts; // ocsp 签名证书列表

    public List<X509Certificate> getCaCerts() {
        return caCerts;
    }

    public void setCaCerts(List<X509Certificate> caCerts) {
        this.caCerts = caCerts;
    }

    public int getPrivateKeyIndex() {
        return privateKeyIndex;
    }

    public void setPrivateKeyIndex(int privateKeyIndex) {
        this.privateKeyIndex = privateKeyIndex;
    }

    public String getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    public void setPrivateKeyPassword(String privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
    }

    public String getSdfCryptoCode() {
        return sdfCryptoCode;
    }

    public void setSdfCryptoCode(String sdfCryptoCode) {
        this.sdfCryptoCode = sdfCryptoCode;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public String getLdapUrl() {
        return ldapUrl;
    }

    public void setLdapUrl(String ldapUrl) {
        this.ldapUrl = ldapUrl;
    }

    public String getOcspUrl() {
        return ocspUrl;
    }

    public void setOcspUrl(String ocspUrl) {
        this.ocspUrl = ocspUrl;
    }

    public List<X509Certificate> getLdapSignCerts() {
        return ldapSignCerts;
    }

    public void setLdapSignCerts(List<X509Certificate> ldapSignCerts) {
        this.ldapSignCerts = ldapSignCerts;
    }

    public List<X509Certificate> getOcspSignCerts() {
        return ocspSignCerts;
    }

    public void setOcspSignCerts(List<X509Certificate> ocspSignCerts) {
        this.ocspSignCerts = ocspSignCerts;
    }
}
