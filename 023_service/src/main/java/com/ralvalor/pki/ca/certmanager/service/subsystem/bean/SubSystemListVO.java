/*
 * Describes one subsystem row: id, certificate subject, signing and encryption serials,
 * application type and status each as a code with display text, a key algorithm code, and validity
 * times as strings. The bean is mutable and does no mapping itself. Unlike type and status, keyAlg
 * has no matching description field.
 */
package com.ralvalor.pki.ca.certmanager.service.subsystem.bean;

import java.io.Serializable;

/**
 * 子系统列表项
 */
public class SubSystemListVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id; // 主键
    /**
     * Spelled certDN, so its accessors are getCertDN and setCertDN. SubSystemVO uses certDn, so
     * copying between the two by property name will not match this field.
     */
    private String certDN; // 证书主题
    private String signSn; // 签名证书序列号
    private String encSn; // 加密证书序列号
    private Integer deviceType; // 应用类型
    private String deviceTypeStr; // 应用类型描述
    private Integer status; // 应用状态
    private String statusStr; // 应用状态描述
    /**
     * Boxed code only; any readable algorithm name must be produced by the caller.
     */
    private Integer keyAlg; // 公钥算法
    /**
     * Both validity times are text, so their format is set where the bean is filled.
     */
    private String notBeforeTime; // 生效时间
    private String notAfterTime; // 失效时间

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCertDN() {
        return certDN;
    }

    public void setCertDN(String certDN) {
        this.certDN = certDN;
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

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceTypeStr() {
        return deviceTypeStr;
    }

    public void setDeviceTypeStr(String deviceTypeStr) {
        this.deviceTypeStr = deviceTypeStr;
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

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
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
