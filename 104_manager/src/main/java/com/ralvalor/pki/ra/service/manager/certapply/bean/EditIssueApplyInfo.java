/*
 * Collects the settings of an issuance application that can be edited, as a bean with unchecked
 * getters and setters. Its boxed Integer fields stay null when no value is supplied, so readers
 * must check them before unboxing.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import java.util.List;

/**
 * 修改签发申请信息
 */
public class EditIssueApplyInfo {

    /**
     * 证书模板编号
     */
    private String tempNo;

    /**
     * 证书主题
     */
    private String certDn;

    /**
     * 证书有效期（天）
     */
    private Integer certValidity;

    /**
     * 密钥长度
     */
    private Integer privateKeyLength;

    /**
     * 签名算法
     */
    private String signAlg;

    /**
     * 申请原因
     */
    private String applyReason;

    /**
     * 扩展项
     */
    private List<Extension> extensionList;

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    /**
     * Null when unset; unboxing it to an int then throws a NullPointerException.
     */
    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    /**
     * Returns the stored list itself rather than a copy, so any change a caller makes to it shows
     * up in this object.
     */
    public List<Extension> getExtensionList() {
        return extensionList;
    }

    public void setExtensionList(List<Extension> extensionList) {
        this.extensionList = extensionList;
    }
}
