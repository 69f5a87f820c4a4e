/*
 * Carries display data about the root CA certificate: two DN formats, the signature algorithm with
 * its string form, key length, validity start and end, remaining and maximum validity. The dates
 * are Strings, so whoever fills the object decides their format. The numeric fields are Integers
 * and may be null.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

/**
 * <p>Title:RootCaDetailDTO</p>
 */
public class RootCaDetailDTO implements Serializable {

    /**
     * The UID is fixed, so after fields are added or removed, Java serialization still attempts to
     * read older streams. Removed fields are skipped and new fields keep their default values.
     */
    private static final long serialVersionUID = -2511676078910512982L;

    /** X500Name的DN格式*/
    private String baseDn;

    /** 证书的DN格式*/
    private String certDn;

    /** 签名算法 */
    private String signAlg;

    /** 签名算法字符串值 */
    private String signAlgStr;

    /** 密钥长度 */
    private Integer keyAlgLength;

    /** 生效日期 */
    private String notBeforeTime;

    /** 失效日期 */
    private String notAfterTime;

    /** 剩余有效期 */
    private Integer remainingTime;

    /** 最大有效期 */
    private Integer maxValidity;

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getSignAlgStr() {
        return signAlgStr;
    }

    public void setSignAlgStr(String signAlgStr) {
        this.signAlgStr = signAlgStr;
    }

    public Integer getKeyAlgLength() {
        return keyAlgLength;
    }

    public void setKeyAlgLength(Integer keyAlgLength) {
        this.keyAlgLength = keyAlgLength;
    }

    /**
     * Holds the start date as text already formatted by the caller; this class does no parsing or
     * date arithmetic.
     */
    public String getNotBeforeTime() {
        return notBeforeTime;
    }

    public void setNotBeforeTime(String notBeforeTime) {
        this.notBeforeTime = notBeforeTime;
    }

    public String getNotAfterTime() {
        return notAfterTime;
    }

    public void setNotAfterTime(String notAfterTime) {
        this.notAfterTime = notAfterTime;
    }

    /**
     * Holds the remaining validity as a plain Integer supplied by the caller; it is not computed
     * from notAfterTime here.
     */
    public Integer getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(Integer remainingTime) {
        this.remainingTime = remainingTime;
    }

    public Integer getMaxValidity() {
        return maxValidity;
    }

    public void setMaxValidity(Integer maxValidity) {
        this.maxValidity = maxValidity;
    }

    /**
     * Prints all nine fields in declaration order, with nulls printed as "null".
     */
    @Override
    public String toString() {
        return "RootCaDetailDTO{" +
                "baseDn='" + baseDn + '\'' +
                ", certDn='" + certDn + '\'' +
                ", signAlg='" + signAlg + '\'' +
                ", signAlgStr='" + signAlgStr + '\'' +
                ", keyAlgLength=" + keyAlgLength +
                ", notBeforeTime='" + notBeforeTime + '\'' +
                ", notAfterTime='" + notAfterTime + '\'' +
                ", remainingTime='" + remainingTime + '\'' +
                ", maxValidity='" + maxValidity + '\'' +
                '}';
    }
}
