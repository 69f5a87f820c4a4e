/*
 * Describes one certificate authority for customer user certificates as returned to a caller: its
 * id, name, type code, key algorithm code, subject DN and signature algorithm. All fields are
 * nullable wrapper types or strings with plain accessors, and toString prints each one.
 */
package com.ralvalor.pki.ra.service.manager.customer.bean;

public class CustomerUserCaResp {

    /** ID */
    private Long userCaId;

    /** 证书颁发机构名字 */
    private String userCaName;

    /** caType */
    private Integer caType;

    /** 密钥算法 */
    private Integer keyAlg;

    /** DN */
    private String subjectDn;

    /** 签名算法 */
    private String signAlg;

    public Long getUserCaId() {
        return userCaId;
    }

    public void setUserCaId(Long userCaId) {
        this.userCaId = userCaId;
    }

    public String getUserCaName() {
        return userCaName;
    }

    public void setUserCaName(String userCaName) {
        this.userCaName = userCaName;
    }

    /**
     * An Integer code that is null when unset. Like keyAlg it is a number, while signAlg is text,
     * so the two algorithm fields use different forms.
     */
    public Integer getCaType() {
        return caType;
    }

    public void setCaType(Integer caType) {
        this.caType = caType;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    @Override
    public String toString() {
        return "CustomerUserCaResp{" +
                "userCaId=" + userCaId +
                ", userCaName='" + userCaName + '\'' +
                ", caType=" + caType +
                ", keyAlg=" + keyAlg +
                ", subjectDn='" + subjectDn + '\'' +
                ", signAlg='" + signAlg + '\'' +
                '}';
    }
}
