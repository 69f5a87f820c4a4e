/*
 * Holds the inputs for a request whose CA private key is addressed by index and password: the CA
 * chain, the key index and password, an SdfCryptoType, a hash algorithm name, and the LDAP and
 * OCSP URLs with their certificate lists. It has the same fields as SWXAHsmRequestBean except that
 * the algorithm is a typed SdfCryptoType rather than a string code. Like that class, it keeps
 * every reference it is given without copying.
 */
package com.ralvalor.pki.ldap.sdk.ca.bean;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;

import java.security.cert.X509Certificate;
import java.util.List;

public class YunHsmRequestBean {
    private List<X509Certificate> caCerts; // CA证书链
    /**
     * Defaults to 0 when never set, so a missing index cannot be told apart from index 0.
     */
    private int privateKeyIndex;	// 私钥索引
    /**
     * Held as an immutable String, so the password stays reachable for as long as this object is.
     */
    private String privateKeyPassword;	// 访问私钥的口令
    private SdfCryptoType sdfCryptoType;	// 加密机私钥算法类型
    private String hashAlgorithm; // hash算法名
    private String ldapUrl; // ldapUrl 路径
    private String ocspUrl; // ocspUrl 路径
    private List<X509Certificate> ldapSignCerts; // ldap 服务证书列表
    /**
     * Null until set; the getter returns this same list, so edits made through it change the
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

    public SdfCryptoType getSdfCryptoType() {
        return sdfCryptoType;
    }

    public void setSdfCryptoType(SdfCryptoType sdfCryptoType) {
        this.sdfCryptoType = sdfCryptoType;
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
