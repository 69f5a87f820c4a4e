/*
 * Carries the result of an RA login: the admin type, the signing certificate status, and the
 * signing and encryption certificate data as strings. Its two class-wide defaults are public
 * static fields that can also be read and replaced through static accessors.
 */
package com.ralvalor.pki.ca.openapi.service.v1.bean;

public class RALoginResp {

    /**
     * This field is public and non-final, so any class can reassign it directly or through the
     * setter, and the new value is shared by all code that reads it.
     */
    public static Integer DEFULT_ADMINTYPE = 0;
    //可直接使用签名证书认证通过
    public static Integer DEFULT_CERTSTATUS = 0;

    //RA用户类型 -1：超级管理员 1:系统管理员(可以进行证书的吊销操作) 2:安全管理员(用户管理，证书管理)
    private Integer adminType;
    //默认为0：可认证通过并签发证书 1：认证通过，待激活 ，可签发证书 2：认证失败，证书过期，禁用等，不可使用证书，但可进行登出操作
    private Integer signCertStatus;

    /**
     * Signing certificate content is held as a String, and this class applies no encoding or
     * validation to it.
     */
    private String signCertData;

    private String encCertData;

    public static Integer getDEFULT_ADMINTYPE() {
        return DEFULT_ADMINTYPE;
    }

    /**
     * Replaces the class-wide default rather than a per-instance value, so every later reader of
     * DEFULT_ADMINTYPE sees the change.
     */
    public static void setDEFULT_ADMINTYPE(Integer DEFULT_ADMINTYPE) {
        RALoginResp.DEFULT_ADMINTYPE = DEFULT_ADMINTYPE;
    }

    public static Integer getDEFULT_CERTSTATUS() {
        return DEFULT_CERTSTATUS;
    }

    public static void setDEFULT_CERTSTATUS(Integer DEFULT_CERTSTATUS) {
        RALoginResp.DEFULT_CERTSTATUS = DEFULT_CERTSTATUS;
    }

    public Integer getAdminType() {
        return adminType;
    }

    public void setAdminType(Integer adminType) {
        this.adminType = adminType;
    }

    /**
     * Returns null until it is set, because the field has no initializer and is never filled from
     * DEFULT_CERTSTATUS.
     */
    public Integer getSignCertStatus() {
        return signCertStatus;
    }

    public void setSignCertStatus(Integer signCertStatus) {
        this.signCertStatus = signCertStatus;
    }

    public String getSignCertData() {
        return signCertData;
    }

    public void setSignCertData(String signCertData) {
        this.signCertData = signCertData;
    }

    public String getEncCertData() {
        return encCertData;
    }

    public void setEncCertData(String encCertData) {
        this.encCertData = encCertData;
    }

}
