/*
 * Describes one user CA certificate for display: CA type, certificate status, subject DN,
 * certificate id, CA name, serial, signature algorithm and the two validity bounds. It only holds
 * values set by the caller and does no checks or conversions of its own.
 */
package com.ralvalor.pki.ca.certmanager.service.userca.bean;

public class UserCaVO {
    /**
     * This is a primitive int, so an unset type reads as 0. certStatus below is boxed and stays
     * null until set.
     */
    private int caType;
    private Integer certStatus;
    private String subjectDn;
    private Long userCaCertId;
    private String userCaName;
    private String userCaSn;
    private String signAlg;
    /**
     * Both validity bounds are plain strings. Whatever code fills them chooses the format; nothing
     * here parses them or checks that notBeforeTime precedes notAfterTime.
     */
    private String notBeforeTime;
    private String notAfterTime;

    public int getCaType() {
        return caType;
    }

    public void setCaType(int caType) {
        this.caType = caType;
    }

    public Integer getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(Integer certStatus) {
        this.certStatus = certStatus;
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    public Long getUserCaCertId() {
        return userCaCertId;
    }

    public void setUserCaCertId(Long userCaCertId) {
        this.userCaCertId = userCaCertId;
    }

    public String getUserCaName() {
        return userCaName;
    }

    public void setUserCaName(String userCaName) {
        this.userCaName = userCaName;
    }

    public String getUserCaSn() {
        return userCaSn;
    }

    public void setUserCaSn(String userCaSn) {
        this.userCaSn = userCaSn;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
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
        // String fields are wrapped in quotes and numbers are not. So a null name renders as
        // userCaName='null', while a null certStatus renders as certStatus=null.
        return "UserCaVO{" +
                "caType=" + caType +
                ", certStatus=" + certStatus +
                ", subjectDn='" + subjectDn + '\'' +
                ", userCaCertId=" + userCaCertId +
                ", userCaName='" + userCaName + '\'' +
                ", userCaSn='" + userCaSn + '\'' +
                ", signAlg='" + signAlg + '\'' +
                ", notBeforeTime='" + notBeforeTime + '\'' +
                ", notAfterTime='" + notAfterTime + '\'' +
                '}';
    }
}
