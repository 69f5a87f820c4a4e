/*
 * Carries one user-certificate request from the open API: the applicant's name and ID number, the
 * p10 value, a validity window and a template number. It is a plain mutable bean with no checks,
 * and every field stays null until it is set.
 */
package com.ralvalor.pki.ca.openapi.api.yc.bean;

public class UserCertReq {

    private String username;

    private String idNum;

    private String p10;

    /**
     * Held as text; no date format is enforced here, so parsing both bounds is left to whoever
     * reads them.
     */
    private String notBefore;

    private String notAfter;

    private String tempNo;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }
}
