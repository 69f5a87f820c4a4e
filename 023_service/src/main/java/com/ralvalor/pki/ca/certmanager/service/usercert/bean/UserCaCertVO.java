/*
 * Describes one user certificate row in a list: the owning CA as id and name, the RA and template
 * names, subject, signing and encryption serials, type and key-algorithm codes, status as code
 * plus text, and operation and validity times as strings. It is a plain mutable bean. Only status
 * has a description field beside its code, so type and keyAlg reach the reader as raw numbers.
 */
package com.ralvalor.pki.ca.certmanager.service.usercert.bean;

import java.io.Serializable;

/**
 * 用户证书列表项
 */
public class UserCaCertVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long caId; // CA标识
    private String userCA; // 所属CA
    /**
     * The RA and template are held by name only, not by id, so this row cannot be used to look
     * either of them up by id.
     */
    private String raName; // RA名称
    private String templateName; // 模板名称
    private String certDn; // 证书主题
    /**
     * Separate serials for the signing and encryption certificates; either can be null if only one
     * is set.
     */
    private String signSn; // 签名证书序列号
    private String encSn; // 加密证书序列号
    /**
     * Boxed, so type and keyAlg may be null; unboxing either without a check throws
     * NullPointerException.
     */
    private Integer type; // 证书类型
    private Integer keyAlg; // 密钥算法
    private Integer status; // 证书状态
    private String statusStr; // 证书状态描述
    /**
     * Kept as text like the validity times below; the format of all three is fixed where the bean
     * is filled.
     */
    private String operatorTime; // 操作时间
    private String notBeforeTime; // 生效时间
    private String notAfterTime; // 失效时间

    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
    }

    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }

    public String getRaName() {
        return raName;
    }

    public void setRaName(String raName) {
        this.raName = raName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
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

    public String getOperatorTime() {
        return operatorTime;
    }

    public void setOperatorTime(String operatorTime) {
        this.operatorTime = operatorTime;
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
