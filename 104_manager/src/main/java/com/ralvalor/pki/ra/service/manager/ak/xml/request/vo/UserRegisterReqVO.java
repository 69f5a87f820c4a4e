/*
 * Carries the fields of a user-registration request on the AK XML interface as a mutable bean:
 * every property is a private field with a plain getter and setter, with no validation and no
 * defaults, so any property that is never set stays null.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.request.vo;
/**
 * AK接口用户注册请求
 */
public class UserRegisterReqVO {

    private String username;

    private String address;

    private String email;

    private String remark;

    /**
     * Held as a Long here, while the registration response bean carries its user identifier as a
     * String, so a value passed between the two has to be converted.
     */
    private Long userID;

    private String templateName;

    private String certDN;

    /**
     * Kept as free text; nothing here parses it or checks its range.
     */
    private String certValidLength;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getCertDN() {
        return certDN;
    }

    public void setCertDN(String certDN) {
        this.certDN = certDN;
    }

    public String getCertValidLength() {
        return certValidLength;
    }

    public void setCertValidLength(String certValidLength) {
        this.certValidLength = certValidLength;
    }
}
