/*
 * Carries one sub-system entry for listing: certificate DN, signing and encryption serial numbers,
 * device type, status and validity dates. It has no Nutz table annotations, so it is not bound to
 * a table by this class. The date strings it returns are formatted from the Date fields on each
 * call.
 */
package com.ralvalor.pki.ca.certmanager.dao.models;

import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 子系统列表实体
 *
 */
public class SubSystemListDO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Plain value with no key annotation; its meaning depends on the query that fills it.
	 */
	private Long id;
	
	private String certDN;
	
	/**
	 * Serial number of the signing certificate, kept apart from encSn so each one can be shown on
	 * its own.
	 */
	private String signSn;
	
	private String encSn;

    private Integer deviceType;

	private Integer status;
	
	private String notBeforeTime;
	
	private String notAfterTime;

	private Date notBefore;
	
	private Date notAfter;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCertDN() {
		return certDN;
	}

	public void setCertDN(String certDN) {
		this.certDN = certDN;
	}

	public String getSignSn() {
		return signSn;
	}

	public void setSignSn(String signSn) {
		this.signSn = signSn;
	}

	public String getEncSn() {
		return encSn;
	}

	public void setEncSn(String encSn) {
		this.encSn = encSn;
	}

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * Formats notBefore through DateTimeUtil.dateToWebStr on each call, so the string follows the
	 * Date field; what a null date yields depends on that utility.
	 */
	public String getNotBeforeTime() {
		return DateTimeUtil.dateToWebStr(notBefore);
	}

	public void setNotBeforeTime(String notBeforeTime) {
		this.notBeforeTime = notBeforeTime;
	}

	/**
	 * Built the same way as getNotBeforeTime, but from notAfter.
	 */
	public String getNotAfterTime() {
		return DateTimeUtil.dateToWebStr(notAfter);
	}

	public void setNotAfterTime(String notAfterTime) {
		this.notAfterTime = notAfterTime;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}
}
