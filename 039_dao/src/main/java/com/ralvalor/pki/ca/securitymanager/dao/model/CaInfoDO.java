/*
 * Carries one combined row of CA fields (ID, base DN, type, key algorithm) together with the
 * fields of one of its certificates. The certificate fields are ID, certificate text, chain,
 * serial, subject, issuer, key details and signature algorithm. It has no Nutz table or column
 * annotations, so it maps no table itself and is filled by whatever query or code sets its
 * properties.
 */
package com.ralvalor.pki.ca.securitymanager.dao.model;

import java.io.Serializable;

/**
 * CA及其当前CA证书信息（ca与ca_cert关联查询结果）
 */
public class CaInfoDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long caId; // CA标识
    /**
     * Integer flag for the certificate row; this class defines no values for it.
     */
    private Integer isCurrent; // 是否当前证书
    private String baseDn; // BaseDN
    private Integer type; // CA类型
    /**
     * The CA's key algorithm code, kept apart from publicKeyAlg further down, which belongs to the
     * certificate.
     */
    private Integer keyAlg; // 密钥算法
    private Long certId; // CA证书ID
    /**
     * The certificate and its chain are kept as strings; this class does not fix their encoding.
     */
    private String cert; // CA证书
    private String certChain; // CA证书链
    private String sn; // 证书序列号
    private String subject; // 证书主题
    /**
     * Holds the issuer's name; the field and accessors use the spelling "issue".
     */
    private String issue; // 颁发者
    /**
     * Integer algorithm codes sit beside signAlg, which is held as a String, so the two kinds of
     * algorithm value cannot be compared directly.
     */
    private Integer publicKeyAlg; // 公钥算法
    private Integer privateKeySize; // 私钥长度
    private String signAlg; // 签名算法

    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
    }

    public Integer getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(Integer isCurrent) {
        this.isCurrent = isCurrent;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public Long getCertId() {
        return certId;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getCertChain() {
        return certChain;
    }

    public void setCertChain(String certChain) {
        this.certChain = certChain;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public Integer getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(Integer publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public Integer getPrivateKeySize() {
        return privateKeySize;
    }

    public void setPrivateKeySize(Integer privateKeySize) {
        this.privateKeySize = privateKeySize;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }
}
