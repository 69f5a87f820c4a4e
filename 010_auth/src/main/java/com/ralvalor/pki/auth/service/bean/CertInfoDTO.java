/*
 * Holds what the signature check needs from an admin certificate: serial, subject, algorithms,
 * status, the encoded certificate and its public key. Each is set field by field, with no
 * cross-checks between them.
 */
package com.ralvalor.pki.auth.service.bean;

import java.security.PublicKey;

/**
 * @Description: 管理员证书信息（审计验签用）
 */
public class CertInfoDTO {

    /** 证书序列号 */
    private String sn;

    /** 证书主题 */
    private String subject;

    /** 签名算法 */
    private String signAlg;

    /** 密钥算法，取值见KeyAlgEnum */
    private int keyAlg;

    /** 证书状态，取值见CertStatusEnum */
    private int status;

    /** 证书 Base64 */
    private String data;

    /** 证书公钥 */
    private PublicKey publicKey;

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

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public int getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(int keyAlg) {
        this.keyAlg = keyAlg;
    }

    /**
     * status is a primitive int, so an unset status reads 0, which is not the value 1 that
     * CertStatusEnum.NORMAL carries.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * The public key is set apart from data, so nothing here ensures it matches the encoded
     * certificate.
     */
    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }
}
