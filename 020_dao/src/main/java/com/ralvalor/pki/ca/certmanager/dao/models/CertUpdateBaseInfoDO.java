/*
 * Carries the common attributes used when updating a certificate: subject DN, key and signature
 * algorithms, key length, validity window and maximum validity. Unlike the table entities beside
 * it, it has no Nutz mapping annotations, so it is not persisted directly and serves only as a
 * serializable value holder.
 */
package com.ralvalor.pki.ca.certmanager.dao.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Description: 更新证书公共属性DTO
 *
 */
public class CertUpdateBaseInfoDO implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 证书的 subject
     */
    private String certDn;
    /**
     * 密钥算法
     */
    private Integer keyAlg;
    /**
     * 签名算法
     */
    private String signAlg;
    /**
     * 密钥算法长度
     */
    private  int keyAlgLength;
    /**
     * 有效期 前
     */
    private Date beforeTime;

    /**
     * 有效期 后
     */
    private Date afterTime;

    /**
     * 最大有效期
     */
    private Long maxValidity;

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    /**
     * keyAlgLength is a primitive int, so an unset length reads as 0 rather than null, unlike
     * keyAlg and maxValidity.
     */
    public int getKeyAlgLength() {
        return keyAlgLength;
    }

    public void setKeyAlgLength(int keyAlgLength) {
        this.keyAlgLength = keyAlgLength;
    }

    /**
     * beforeTime and afterTime bound the validity period; nothing here checks that beforeTime
     * comes before afterTime.
     */
    public Date getBeforeTime() {
        return beforeTime;
    }

    public void setBeforeTime(Date beforeTime) {
        this.beforeTime = beforeTime;
    }

    public Date getAfterTime() {
        return afterTime;
    }

    public void setAfterTime(Date afterTime) {
        this.afterTime = afterTime;
    }

    public Long getMaxValidity() {
        return maxValidity;
    }

    public void setMaxValidity(Long maxValidity) {
        this.maxValidity = maxValidity;
    }
}
