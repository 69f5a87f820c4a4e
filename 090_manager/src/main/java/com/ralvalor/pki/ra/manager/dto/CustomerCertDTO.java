/*
 * Carries one certificate held by a customer system. It joins the system's id, business number and
 * name with the certificate's DN, both serials, status, validity dates, format and template id.
 * Unlike UserCertDO, which stores one certificate per row, this object holds the encryption and
 * signing serials of a pair together. The numeric fields are boxed, so null marks a value that was
 * never filled. The dates use java.util.Date rather than Timestamp.
 */
package com.ralvalor.pki.ra.manager.dto;

import java.util.Date;

public class CustomerCertDTO {

    private static final long serialVersionUID = 1L;

    /**
     * 自增主键.
     */
    private Long id;

    /**
     * 关联的系统id.
     */
    private Long customerSysId;

    /**
     * 关联的系统业务编号.
     */
    private String customerSysNumber;
    
    /**
     * 系统名称.
     */
    private String systemName;
    
    /**
     * 证书dn.
     */
    private String certDn;

    /**
     * 加密证书sn.
     */
    private String encCertSn;

    /**
     * 签名证书sn.
     */
    private String signCertSn;

    /**
     * 证书状态.
     */
    private Integer certStatus;

    /**
     * 证书生效时间.
     */
    private Date effectiveTime;

    /**
     * 证书失效时间.
     */
    private Date failureTime;
    /**
     * 证书格式.
     */
    private Integer certPatterm;

    /**
     * 证书模板id
     */
    private Long tempId;

    public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	/**
	 * The accessor names keep the field's spelling, so bean tools expose the property as
	 * "certPatterm".
	 */
	public Integer getCertPatterm() {
		return certPatterm;
	}

	public void setCertPatterm(Integer certPatterm) {
		this.certPatterm = certPatterm;
	}

	/**
	 * This is a static method returning the class constant, so it is not a bean property of
	 * instances.
	 */
	public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCustomerSysId() {
        return customerSysId;
    }

    public void setCustomerSysId(Long customerSysId) {
        this.customerSysId = customerSysId;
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

    /**
     * Returns null when no status was set. Code that unboxes this to int must check for null
     * first.
     */
    public Integer getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(Integer certStatus) {
        this.certStatus = certStatus;
    }

    public Date getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(Date effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public Date getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(Date failureTime) {
        this.failureTime = failureTime;
    }

    public Long getTempId() {
        return tempId;
    }

    public void setTempId(Long tempId) {
        this.tempId = tempId;
    }
}
