/*
 * Holds the configuration of one CRL template, both nested in CrlTemplateExtensionVO and as a full
 * record with status, deletion flag, bound-certificate count and timestamps. Validation splits
 * into two sets. Constraints tagged with the SaveCrlTemplate group run only when that group is
 * validated. Ungrouped ones belong to the Default group: issuerDn non-empty, crlPeriod and
 * drlPeriod at least 1, queryType within 1..2, and description up to 250. Which rules apply
 * therefore depends on the groups the caller validates with.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.bean;

import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.group.SaveCrlTemplate;

import java.io.Serializable;
import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.Range;

/**
 * 【CRL 模板配置项】
 */
public class CrlTemplateVO implements Serializable {

    /**
     * Boxed Long, so it may be null; no constraint in either group requires it.
     */
    private Long id;

    /**
     * CrlTempName，模板名称
     */
    private String crlTempName;

    /**
     * 签发DN
     */
    @NotEmpty
    private String issuerDn;

    /**
     * 最大证书数
     */
    @NotNull(groups = SaveCrlTemplate.class)
    private Long crlMaxCertNumber;

    /**
     * 生成周期
     */
    @NotNull(groups = SaveCrlTemplate.class)
    @Range(min = 1)
    private Integer crlPeriod;

    /**
     * deltaCrl生成周期
     * */
    @Range(min = 1)
    private Integer drlPeriod;

    /**
     * 签名算法
     */
    @NotNull(groups = SaveCrlTemplate.class)
    private String crlSignAlg;

    /**
     * 签名算法名称
     */
    private String crlSignAlgName;

    /**
     * 查询类型
     * 1-onlyRL
     * 2-具体URL
     */
    @NotNull(groups = SaveCrlTemplate.class)
    @Range(min = 1, max = 2)
    private Integer queryType;

    /**
     * 模版状态 1-正常, 2-禁用
     */
    private Integer crlStatus;

    /**
     * 模板描述
     */
    @Size(max = 250)
    private String crlTempDesc;


    /**
     * 是否删除
     */
    private boolean isDelete;

    /**
     * 被绑定证书数
     */
    private Integer certCount;


    /**
     * 创建时间
     */

    private Date gmtCreate;

    /**
     * Paired with gmtCreate; unlike the listing row, no string form is kept here.
     */
    private Date gmtModified;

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

    public Long getCrlMaxCertNumber() {
        return crlMaxCertNumber;
    }

    public void setCrlMaxCertNumber(Long crlMaxCertNumber) {
        this.crlMaxCertNumber = crlMaxCertNumber;
    }

    public Integer getCrlPeriod() {
        return crlPeriod;
    }

    public void setCrlPeriod(Integer crlPeriod) {
        this.crlPeriod = crlPeriod;
    }

    public Integer getDrlPeriod() {
        return drlPeriod;
    }

    public void setDrlPeriod(Integer drlPeriod) {
        this.drlPeriod = drlPeriod;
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

    public String getCrlTempDesc() {
        return crlTempDesc;
    }

    public void setCrlTempDesc(String crlTempDesc) {
        this.crlTempDesc = crlTempDesc;
    }

    /**
     * Follows the JavaBeans boolean pattern, so bean tools see this property as delete, not
     * isDelete.
     */
    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    /**
     * Boxed, so it may be null when not loaded.
     */
    public Integer getCertCount() {
        return certCount;
    }

    public void setCertCount(Integer certCount) {
        this.certCount = certCount;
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
     * Display name that accompanies the crlSignAlg code; it carries no constraint.
     */
    public String getCrlSignAlgName() {
        return crlSignAlgName;
    }

    public void setCrlSignAlgName(String crlSignAlgName) {
        this.crlSignAlgName = crlSignAlgName;
    }
}
