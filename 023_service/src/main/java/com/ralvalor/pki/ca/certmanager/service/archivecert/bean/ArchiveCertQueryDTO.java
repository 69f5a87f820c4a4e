/*
 * Carries the filters and paging values for an archived-certificate search as a plain mutable
 * bean. It does no validation, so whatever the caller sets is passed on unchanged.
 */
package com.ralvalor.pki.ca.certmanager.service.archivecert.bean;

import java.io.Serializable;

/**
 * 归档证书查询条件
 */
public class ArchiveCertQueryDTO implements Serializable {

    /**
     * Fixed serialization id. Adding fields keeps older serialized forms readable, but changing
     * this value makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String subject; // 证书主题
    private String sn; // 证书序列号
    private Long caId; // CA标识
    /**
     * Primitive int, so an unset page number reads as 0 rather than null.
     */
    private int pageNo; // 第几页
    private int pageSize; // 每页多少条

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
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

    public ArchiveCertQueryDTO() {
    }

    /**
     * Leaves caId null, so it must be set through setCaId when a CA filter is needed.
     */
    public ArchiveCertQueryDTO(String subject, String sn, int pageNo, int pageSize) {
        this.subject = subject;
        this.sn = sn;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

}
