/*
 * Holds the filters and paging values for a user-certificate query: RA name, subject DN, CA id,
 * serial number, status, page number and page size. Status starts at DEFAULT_CERT_STATUS, and
 * setStatus turns a null into that same value instead of storing it. toString prints every field,
 * for logging.
 */
package com.ralvalor.pki.ca.certmanager.service.usercert.bean;

import java.io.Serializable;

public class UserCertQueryVO implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * ra名称
     */
    private String raName;
    /**
     * 证书标识(主题)
     */
    private String certDn;

    /**
     * CA标识
     */
    private Long caId;
    /**
     * 证书序列号
     */
    private String sn;

    /**
     * 证书状态
     */
    private Integer status = DEFAULT_CERT_STATUS;

    /**
     * Default status of 1, used both as the starting value of status and as the replacement when
     * setStatus is given null.
     */
    static final int DEFAULT_CERT_STATUS  = 1;
    /**
     * 第几页
     */
    private int pageNo;

    /**
     * 每页多少条
     */
    private int pageSize;

    public String getRaName() {
        return raName;
    }

    public void setRaName(String raName) {
        this.raName = raName;
    }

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

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        // A null falls back to 1 rather than clearing the filter, so after setStatus(null) the
        // getter returns 1, not null.
        this.status = status == null ? DEFAULT_CERT_STATUS : status ;
    }

    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
    }

    @Override
    public String toString() {
        return "UserCertQueryVO{" +
                "raName='" + raName + '\'' +
                ", certDn='" + certDn + '\'' +
                ", caId=" + caId +
                ", sn='" + sn + '\'' +
                ", status=" + status +
                ", pageNo=" + pageNo +
                ", pageSize=" + pageSize +
                '}';
    }
}
