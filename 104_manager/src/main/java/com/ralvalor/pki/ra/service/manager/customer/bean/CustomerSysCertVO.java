/*
 * Describes one certificate of a customer application system, as used for certificate queries: the
 * owning system number and name, the DN, separate signing and encryption serial numbers, the
 * validity times as strings, and the source, key pattern and type codes. Only customerSysNumber
 * and certDn carry @NotBlank, which takes effect only when a validator checks the bean. The first
 * nine fields have package access, so classes in this package can read and write them without
 * going through the accessors.
 */
package com.ralvalor.pki.ra.service.manager.customer.bean;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 客户应用系统证书查询VO
 */
public class CustomerSysCertVO {
    /**
     *预留 id
     */
    Long id;
    /**
     * 客户应用系统编号
     */
    @NotBlank
    String customerSysNumber;

    /**
     * 证书dn
     */
    @NotBlank
    String certDn;

    /**
     * 加密证书序列号
     */
    String encCertSn;

    /**
     * 签名证书序列号
     */
    String signCertSn;

    /**
     * 证书来源;
     *  1-------> 模版方式签发证书
     *  2-------> 自定义方式签发证书
     *  3-------> 导入
     */
    Integer certStatus;

    /**
     * 证书生效时间
     */
    String effectiveTime;

    /**
     * 证书失效时间
     */
    String failureTime;

    /**
     * A primitive boolean, so it reads false until set, whereas the Integer fields read null.
     */
    boolean outStatus;

    /** 10-RSA1024；11-RSA2048；12-RSA4096；20-SM2；30-ECC384 **/
    private Integer certPatterm;

    /** 客户系统名称*/
    private String systemName;

    /** 证书类型 **/
    private Integer sysCertType;

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    /**
     * The getter is spelled certPatterm, so bean-mapped or JSON property names derived from it use
     * that same spelling.
     */
    public Integer getCertPatterm() {
        return certPatterm;
    }

    public void setCertPatterm(Integer certPatterm) {
        this.certPatterm = certPatterm;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomerSysNumber() {
        return customerSysNumber;
    }

    public void setCustomerSysNumber(String customerSysNumber) {
        this.customerSysNumber = customerSysNumber;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getEncCertSn() {
        return encCertSn;
    }

    public void setEncCertSn(String encCertSn) {
        this.encCertSn = encCertSn;
    }

    public String getSignCertSn() {
        return signCertSn;
    }

    public void setSignCertSn(String signCertSn) {
        this.signCertSn = signCertSn;
    }

    public Integer getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(Integer certStatus) {
        this.certStatus = certStatus;
    }

    /**
     * Both validity bounds are stored as strings, so no date format is enforced here, and
     * comparing them requires the caller to parse them first.
     */
    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(String failureTime) {
        this.failureTime = failureTime;
    }

    public boolean isOutStatus() {
        return outStatus;
    }

    public void setOutStatus(boolean outStatus) {
        this.outStatus = outStatus;
    }

    public Integer getSysCertType() {
        return sysCertType;
    }

    public void setSysCertType(Integer sysCertType) {
        this.sysCertType = sysCertType;
    }
}
