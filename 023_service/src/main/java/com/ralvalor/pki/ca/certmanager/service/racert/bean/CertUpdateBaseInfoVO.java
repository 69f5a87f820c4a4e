/*
 * Collects the base information shown when a certificate is updated: base and certificate DN, key
 * and signature algorithms with their string forms, key length, validity period, remaining days
 * and the maximum validity allowed for the update. Each validity bound is kept twice, as a Date
 * and as a string; the string getters derive their result from the Date when one is set and fall
 * back to the stored string only otherwise. toString reads the string fields directly rather than
 * through those getters.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * @Title：证书的基础信息VO
 */
public class CertUpdateBaseInfoVO implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 基础DN
     */
    private String baseDn;

    /**
     * 证书Dn
     */
    private String certDn;

    /**
     * 密钥算法
     */
    private int keyAlg;

    /**
     * 密钥算法字符串形式
     */
    private String keyAlgStr;

    /**
     * 签名算法
     */
    private String signAlg;

    /**
     * 签名算法字符串形式
     */
    private String signAlgStr;

    /**
     * 算法长度
     */
    private int keyAlgLength;

    /**
     * 生效开始时间
     */
    private Date beforeTime;

    /**
     * 生效开始时间
     */
    private String notBeforeTime;

    /**
     * 生效结束时间
     */
    private Date afterTime;

    /**
     * 生效结束时间
     */
    private String notAfterTime;

    /**
     * 剩余天数
     */
    private Long remainingTime;

    /**
     * 支持的更新的最大有效期
     */
    private Long maxValidity;

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public int getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(int keyAlg) {
        this.keyAlg = keyAlg;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public int getKeyAlgLength() {
        return keyAlgLength;
    }

    public void setKeyAlgLength(int keyAlgLength) {
        this.keyAlgLength = keyAlgLength;
    }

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

    public String getKeyAlgStr() {
        return keyAlgStr;
    }

    public void setKeyAlgStr(String keyAlgStr) {
        this.keyAlgStr = keyAlgStr;
    }

    public String getSignAlgStr() {
        return signAlgStr;
    }

    public void setSignAlgStr(String signAlgStr) {
        this.signAlgStr = signAlgStr;
    }

    public String getNotBeforeTime() {
        // The Date wins: if beforeTime is set, a string stored through setNotBeforeTime is ignored
        // and the date formatted by DateTimeUtil.dateToWebStr is returned; only when beforeTime is
        // null does the stored string come back, which may itself be null.
        if (null != this.beforeTime) {
            return DateTimeUtil.dateToWebStr(this.beforeTime);
        } else {
            return notBeforeTime;
        }
    }

    public void setNotBeforeTime(String notBeforeTime) {
        this.notBeforeTime = notBeforeTime;
    }

    public String getNotAfterTime() {
        // Same rule as the start time: a non-null afterTime is formatted on each call, otherwise
        // the string from setNotAfterTime is returned unchanged.
        if (null != this.afterTime) {
            return DateTimeUtil.dateToWebStr(this.afterTime);
        } else {
            return notAfterTime;
        }
    }

    public void setNotAfterTime(String notAfterTime) {
        this.notAfterTime = notAfterTime;
    }

    public Long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(Long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    @Override
    public String toString() {
        // Uses the raw notBeforeTime and notAfterTime fields, so when only the Date fields were
        // set these print as null even though the getters return formatted dates.
        return "CertUpdateBaseInfoVO[baseDn=" + baseDn + ",certDn=" + certDn + ",keyAlgStr=" + keyAlgStr + ",signAlgStr=" + signAlgStr
                + ",keyAlgLength=" + keyAlgLength + ",notBeforeTime=" + notBeforeTime + ",notAfterTime=" + notAfterTime
                + ",remainingTime=" + remainingTime + ",maxValidity=" + maxValidity + "]";
    }
}
