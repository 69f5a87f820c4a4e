/*
 * Describes one subordinate CA certificate row: the CA id and name, the owning CA name, subject,
 * serial, status as a code plus display text, and validity times as strings. It holds no id of its
 * own apart from caId and derives nothing. Each field is set independently.
 */
package com.ralvalor.pki.ca.certmanager.service.subca.bean;

import java.io.Serializable;

/**
 * 下级CA证书列表项
 */
public class SubCaCertVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long caId; // CA标识
    private String name; // 下级CA名称
    private String userCA; // 所属CA
    private String certDn; // 证书主题
    private String sn; // 证书序列号
    private Integer status; // 证书状态
    /**
     * Not derived from status; it keeps whatever text is set, so the two can disagree if only one
     * is updated.
     */
    private String statusStr; // 证书状态描述
    /**
     * Stored as text, so the format of both times is set where the bean is filled.
     */
    private String notBeforeTime; // 生效时间
    private String notAfterTime; // 失效时间

    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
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
}
