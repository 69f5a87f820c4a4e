/*
 * Carries the settings used when a CA certificate is issued: record id and status, issuer and
 * subject DNs, where the key lives (keyIndex plus keyPwd, or in-memory key objects), key size and
 * algorithm codes, and the resulting certificate and chain. The accessors are plain pass-through
 * methods with no validation. toString masks keyPwd and prints the other fields as they are.
 */
package com.ralvalor.pki.ca.core.vo;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * 签发ca基础信息
 */
public class IssueCaBaseInfo implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized instances readable across compatible edits.
     * Every non-null field must be serializable for writing to succeed.
     */
    private static final long serialVersionUID = 1L;

    private Long id;

    private Integer status;

    private String issue;

    /**
     * 使用者dn
     */
    private String subject;


    /**
     * 密钥索引
     */
    private Integer keyIndex;

    /**
     * 密钥口令
     */
    private String keyPwd;

    /**
     * 密钥长度
     */
    private Integer privateKeySize;
    /**
     * 公钥算法
     */
    private Integer publicKeyAlg;


    /**
     * caId is held separately from id, and this class does not derive one from the other. Callers
     * decide which identifier they mean.
     */
    private Long caId;

    private String sn;

    /**
     * Unlike CaInfoVO's String signAlg, this is a numeric code.
     */
    private Integer signAlg;

    /**
     * cert is not part of the toString output, though certChain is.
     */
    private X509Certificate cert;

    private String certChain;

    /**
     * tempPrivateKey and privateKey are independent slots. Nothing here chooses between them, so
     * the caller decides which key signs.
     */
    private PrivateKey tempPrivateKey;

    private PrivateKey privateKey;

    private PublicKey publicKey;

    private String userCaName;

    /**
     * This primitive int defaults to 0 when never set, so a 0 here cannot be told apart from "not
     * provided". Assigning a null Integer to it throws NullPointerException through auto-unboxing.
     */
    private int caCertPublishType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getKeyPwd() {
        return keyPwd;
    }

    public void setKeyPwd(String keyPwd) {
        this.keyPwd = keyPwd;
    }

    public Integer getPrivateKeySize() {
        return privateKeySize;
    }

    public void setPrivateKeySize(Integer privateKeySize) {
        this.privateKeySize = privateKeySize;
    }

    public Integer getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(Integer publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(Integer signAlg) {
        this.signAlg = signAlg;
    }

    public X509Certificate getCert() {
        return cert;
    }

    public void setCert(X509Certificate cert) {
        this.cert = cert;
    }

    public String getCertChain() {
        return certChain;
    }

    public void setCertChain(String certChain) {
        this.certChain = certChain;
    }

    public PrivateKey getTempPrivateKey() {
        return tempPrivateKey;
    }

    public void setTempPrivateKey(PrivateKey tempPrivateKey) {
        this.tempPrivateKey = tempPrivateKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public String getUserCaName() {
        return userCaName;
    }

    public void setUserCaName(String userCaName) {
        this.userCaName = userCaName;
    }

    public int getCaCertPublishType() {
        return caCertPublishType;
    }

    public void setCaCertPublishType(int caCertPublishType) {
        this.caCertPublishType = caCertPublishType;
    }

    /**
     * keyPwd prints as "null" when absent and as '******' in quotes when present, which shows
     * presence without revealing the length.
     */
    @Override
    public String toString() {
        return "IssueCaBaseInfo{" +
                "id=" + id +
                ", status=" + status +
                ", issue='" + issue + '\'' +
                ", subject='" + subject + '\'' +
                ", keyIndex=" + keyIndex +
                ", keyPwd=" + (keyPwd == null ? "null" : "'******'") +
                ", privateKeySize=" + privateKeySize +
                ", publicKeyAlg=" + publicKeyAlg +
                ", caId=" + caId +
                ", sn='" + sn + '\'' +
                ", signAlg=" + signAlg +
                ", certChain='" + certChain + '\'' +
                ", tempPrivateKey=" + tempPrivateKey +
                ", privateKey=" + privateKey +
                ", publicKey=" + publicKey +
                ", userCaName='" + userCaName + '\'' +
                ", caCertPublishType=" + caCertPublishType +
                '}';
    }
}
