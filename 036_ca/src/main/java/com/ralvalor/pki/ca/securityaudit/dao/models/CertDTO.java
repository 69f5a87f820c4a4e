/*
 * A serializable holder for one certificate's display data: subject DN, signature algorithm as a
 * raw value and a readable name, signing and encryption serial numbers, status as a code and a
 * text, and validity bounds. Instances are built empty and filled through setters. Nothing ties
 * the paired fields together, so whoever fills signAlg/signAlgStr and status/statusStr must keep
 * each pair consistent.
 */
package com.ralvalor.pki.ca.securityaudit.dao.models;

import java.io.Serializable;

public class CertDTO implements Serializable {
    /**
     * Fixed value, so serialized instances stay readable after recompiling as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = -93067034561908628L;
    private String certDn;
    // 签名算法
    private String signAlg;
    // 签名算法名称
    private String signAlgStr;
    // 签名序列号
    private String signSn;
    // 加密序列号
    private String encSn;
    // 证书状态
    private Integer status;
    // 证书状态
    private String statusStr;
    // 生效时间
    private String notBeforeTime;
    // 失效时间
    private String notAfterTime;

    public CertDTO() {
    }

    /**
     * Static accessor that exposes the serialization constant to other code.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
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

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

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
     * String fields are printed in quotes and the numeric status is not, so a null string shows as
     * 'null' while a null status shows as null.
     */
    @Override
    public String toString() {
        return "CertDTO{" +
                "certDn='" + certDn + '\'' +
                ", signAlg='" + signAlg + '\'' +
                ", signAlgStr='" + signAlgStr + '\'' +
                ", signSn='" + signSn + '\'' +
                ", encSn='" + encSn + '\'' +
                ", status=" + status +
                ", statusStr='" + statusStr + '\'' +
                ", notBeforeTime='" + notBeforeTime + '\'' +
                ", notAfterTime='" + notAfterTime + '\'' +
                '}';
    }
}
