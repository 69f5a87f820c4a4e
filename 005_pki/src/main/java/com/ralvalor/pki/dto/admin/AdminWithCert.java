/*
 * Holds one result of a query that pairs an administrator record with one of its certificates,
 * giving ids, name, serial number, status, subject DN, certificate name and validity window. It is
 * a plain mutable bean with no validation. The setters store the Date objects by reference and the
 * getters return that same reference, so changing a returned Date also changes this object.
 */
package com.ralvalor.pki.dto.admin;

import java.util.Date;

/**
 * 绑定关系查询DTO
 * 
 */
public class AdminWithCert {
    /**绑定id*/
    private String adminId;
    /**数据的名称*/
    private String adminName;
    /**证书id集合*/
    private String adminCertId;
    /**证书的序列号*/
    private String sn;
    /**证书状态*/
    private Integer status;
    /**证书主体的dn*/
    private String certDn;
    //证书名
    private String certName;

    /**有效期的开始时间*/
    private Date notBeforeTime;
    /**有效期的终止时间*/
    private Date notAfterTime;

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getAdminCertId() {
        return adminCertId;
    }

    public void setAdminCertId(String adminCertId) {
        this.adminCertId = adminCertId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }


    /**
     * Status is a raw Integer code; unlike UserWithCertDTO, no text form is carried alongside it,
     * so any mapping to a label happens elsewhere.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getNotBeforeTime() {
        return notBeforeTime;
    }

    public void setNotBeforeTime(Date notBeforeTime) {
        this.notBeforeTime = notBeforeTime;
    }

    public Date getNotAfterTime() {
        return notAfterTime;
    }

    public void setNotAfterTime(Date notAfterTime) {
        this.notAfterTime = notAfterTime;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getCertName() {
        return certName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }
}
