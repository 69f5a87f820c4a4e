/*
 * Carries one row of a paged CRL template listing: name, issuer DN, signature algorithm code and
 * display name, query type, status and timestamps. Unlike CrlTemplateVO, it declares no validation
 * constraints, so it serves as output only. Each timestamp exists twice, once as a Date and once
 * as a preformatted String. Nothing in the class derives one form from the other, so whoever fills
 * a row must set both forms to keep them in step.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * CrlTemplate page VO
 */
public class CrlTemplateListVO implements Serializable {

    /**
     * Template identifier; a boxed Long, so it is null until set.
     */
    private Long id;

    /**
     * CrlTempName，模板名称
     */
    private String crlTempName;

    /**
     * 签发DN
     */
    private String issuerDn;

    /**
     * 签名算法
     */
    private String crlSignAlg;

    /**
     * 签名算法Name
     */
    private String crlSignAlgName;

    /**
     * 查询类型
     * 1-onlyRL
     * 2-具体URL
     * */
    private Integer queryType;

    /**
     * 模版状态 1-正常, 2-禁用
     */
    private Integer crlStatus;

    /**
     * 创建时间
     */

    private Date gmtCreate;

    /**
     * Last-modified time as a Date; its text form is kept separately in gmtModifiedStr.
     */
    private Date gmtModified;

    /**
     * 字符串形式，便于前端交互
     */
    private String gmtModifiedStr;
    /**
     * Text form of gmtCreate, set only through setGmtCreateStr; it never changes when setGmtCreate
     * is called.
     */
    private String gmtCreateStr;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCrlTempName() {
        return crlTempName;
    }

    public void setCrlTempName(String crlTempName) {
        this.crlTempName = crlTempName;
    }

    public String getIssuerDn() {
        return issuerDn;
    }

    public void setIssuerDn(String issuerDn) {
        this.issuerDn = issuerDn;
    }

    public String getCrlSignAlg() {
        return crlSignAlg;
    }

    public void setCrlSignAlg(String crlSignAlg) {
        this.crlSignAlg = crlSignAlg;
    }

    public Integer getQueryType() {
        return queryType;
    }

    public void setQueryType(Integer queryType) {
        this.queryType = queryType;
    }

    public Integer getCrlStatus() {
        return crlStatus;
    }

    public void setCrlStatus(Integer crlStatus) {
        this.crlStatus = crlStatus;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    /**
     * Display name that accompanies the crlSignAlg code; the two are stored independently.
     */
    public String getCrlSignAlgName() {
        return crlSignAlgName;
    }

    public void setCrlSignAlgName(String crlSignAlgName) {
        this.crlSignAlgName = crlSignAlgName;
    }

    public String getGmtModifiedStr() {
        return gmtModifiedStr;
    }

    public void setGmtModifiedStr(String gmtModifiedStr) {
        this.gmtModifiedStr = gmtModifiedStr;
    }

    public String getGmtCreateStr() {
        return gmtCreateStr;
    }

    /**
     * Only this setter writes gmtCreateStr, so a row whose string was never set returns null here
     * even if it has a gmtCreate.
     */
    public void setGmtCreateStr(String gmtCreateStr) {
        this.gmtCreateStr = gmtCreateStr;
    }
}
