/*
 * Carries certificate fields (subject DN, serial number, signature algorithm, status and validity
 * bounds) with getters, setters and a toString that prints every field. The validity times arrive
 * already as strings, so any date formatting happens before the setters are called.
 */
package com.ralvalor.pki.ca.securitymanager.dao.dto;

public class CaCertDTO {

    private String certDn;

    private String sn;

    private String signAlg;

    /**
     * signAlgStr sits beside signAlg and statusStr beside status; the class never derives one from
     * the other, so the caller must set both fields of each pair.
     */
    private String signAlgStr;

    private Integer status;

    private String statusStr;

    /**
     * Held as String rather than Date, unlike the DATETIME columns in CaCertDO, so the text format
     * is whatever the code filling this object chose.
     */
    private String notBeforeTime;

    private String notAfterTime;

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

    @Override
    public String toString() {
        return "CaCertDTO{" +
                "certDn='" + certDn + '\'' +
                ", sn='" + sn + '\'' +
                ", signAlg='" + signAlg + '\'' +
                ", signAlgStr='" + signAlgStr + '\'' +
                ", status=" + status +
                ", statusStr='" + statusStr + '\'' +
                ", notBeforeTime='" + notBeforeTime + '\'' +
                ", notAfterTime='" + notAfterTime + '\'' +
                '}';
    }
}
