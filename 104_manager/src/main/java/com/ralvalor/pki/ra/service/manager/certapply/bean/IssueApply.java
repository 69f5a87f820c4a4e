/*
 * Carries an issuance request from a business system. It identifies the user by type and license,
 * chooses a template along with key and signature settings, and lists extensions and a reason. It
 * is a mutable bean with no validation, and every property is boxed or a reference, so each starts
 * as null.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import java.util.List;
/**
 * 证书签发申请
 */
public class IssueApply {

    private Integer certValidity;

    /**
     * A text flag for the requesting system; the display beans keep a separate systemName beside
     * it.
     */
    private String systemFlag;

    private Integer userType;

    private Integer licenseType;

    /**
     * The license number as submitted; EncryptUserInfo.getEncryptString is the helper that turns
     * such numbers into their stored form.
     */
    private String licenseNumber;

    private String tempNo;

    private Integer privateKeyLength;

    private String signAlg;

    private String certDn;

    /**
     * Stored by reference with no copy. Both null and an empty list are possible, and nothing here
     * treats them alike.
     */
    private List<Extension> extensionList;

    private String applyReason;

    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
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

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public List<Extension> getExtensionList() {
        return extensionList;
    }

    public void setExtensionList(List<Extension> extensionList) {
        this.extensionList = extensionList;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }
}
