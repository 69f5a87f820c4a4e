/*
 * Describes one RA certificate row: the RA's id and name, subject, signing and encryption serials,
 * status and certificate type each as a code plus display text, and validity times as strings. It
 * is a plain mutable bean, and nothing ties a code to its text. Whoever fills it must set both
 * together.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import java.io.Serializable;

/**
 * RA证书列表项
 */
public class RACertListVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id; // 主键
    private String name; // RA名称
    private String certDn; // 证书主题
    /**
     * Signing and encryption serials are separate fields; either may be null when only one is set.
     */
    private String signSn; // 签名证书序列号
    private String encSn; // 加密证书序列号
    private Integer status; // 证书状态
    private String statusStr; // 证书状态描述
    /**
     * Boxed, so an unset type is null; reading it into an int without a check throws
     * NullPointerException.
     */
    private Integer certType; // 证书类型
    private String certTypeStr; // 证书类型描述
    /**
     * Kept as text, so the date format is decided where the bean is filled.
     */
    private String notBeforeTime; // 生效时间
    private String notAfterTime; // 失效时间

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public Integer getCertType() {
        return certType;
    }

    public void setCertType(Integer certType) {
        this.certType = certType;
    }

    public String getCertTypeStr() {
        return certTypeStr;
    }

    public void setCertTypeStr(String certTypeStr) {
        this.certTypeStr = certTypeStr;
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
