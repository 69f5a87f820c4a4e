/*
 * Describes one third-party application's certificates as a single row: one DN with separate
 * serial numbers for the signing and encryption certificates, plus the signing algorithm, a status
 * and a validity window. Every field starts null and is filled only through its setter.
 */
package com.ralvalor.pki.vo.thirdApp;

/**
 * 第三方应用的部分证书信息
 */
public class ThirdAppCertVO {
    private String dn;
    private String signCertSn;
    private String encCertSn;
    private String signAlgName;
    /**
     * Status is an Integer code and statusStr holds its text form. They are set separately and
     * never checked against each other.
     */
    private Integer status;
    private String statusStr;
    /**
     * Validity bounds are strings in whatever format the caller supplies. Nothing here parses or
     * compares them.
     */
    private String beforeTime;
    private String afterTime;

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getSignCertSn() {
        return signCertSn;
    }

    public void setSignCertSn(String signCertSn) {
        this.signCertSn = signCertSn;
    }

    public String getEncCertSn() {
        return encCertSn;
    }

    public void setEncCertSn(String encCertSn) {
        this.encCertSn = encCertSn;
    }

    public String getSignAlgName() {
        return signAlgName;
    }

    public void setSignAlgName(String signAlgName) {
        this.signAlgName = signAlgName;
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

    public String getBeforeTime() {
        return beforeTime;
    }

    public void setBeforeTime(String beforeTime) {
        this.beforeTime = beforeTime;
    }

    public String getAfterTime() {
        return afterTime;
    }

    public void setAfterTime(String afterTime) {
        this.afterTime = afterTime;
    }

    /**
     * String fields are quoted but status is printed bare, so a null status appears as null
     * without quotes.
     */
    @Override
    public String toString() {
        return "ThirdAppCertVO{" +
                "dn='" + dn + '\'' +
                ", signCertSn='" + signCertSn + '\'' +
                ", encCertSn='" + encCertSn + '\'' +
                ", signAlgName='" + signAlgName + '\'' +
                ", status=" + status +
                ", statusStr='" + statusStr + '\'' +
                ", beforeTime='" + beforeTime + '\'' +
                ", afterTime='" + afterTime + '\'' +
                '}';
    }
}
