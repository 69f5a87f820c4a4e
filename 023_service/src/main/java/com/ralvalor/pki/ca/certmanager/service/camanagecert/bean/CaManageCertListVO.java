/*
 * Holds one row of a CA administrator certificate list. Coded values (status, signature algorithm)
 * are paired with display strings, and validity times are kept as preformatted text. It is a
 * mutable bean with no logic. Each code and its description are separate fields, so whoever fills
 * the bean must set both to keep them in step.
 */
package com.ralvalor.pki.ca.certmanager.service.camanagecert.bean;

import java.io.Serializable;

/**
 * CA管理员证书列表项
 */
public class CaManageCertListVO implements Serializable {

    /**
     * Fixed serialization id; changing it breaks deserialization of previously serialized
     * instances.
     */
    private static final long serialVersionUID = 1L;

    private String certDn; // 证书主题
    private String signSn; // 签名证书序列号
    private String encSn; // 加密证书序列号
    /**
     * Boxed Integer, so an unset status stays null rather than 0, and unboxing it without a check
     * throws NullPointerException.
     */
    private Integer status; // 证书状态
    private String statusStr; // 证书状态描述
    private String signAlg; // 签名算法
    private String signAlgStr; // 签名算法描述
    /**
     * Both validity times are Strings, so their format is decided by whoever fills the bean, not
     * here.
     */
    private String notBeforeTime; // 生效时间
    private String notAfterTime; // 失效时间

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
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
}
