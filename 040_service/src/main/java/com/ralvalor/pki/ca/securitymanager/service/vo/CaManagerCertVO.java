/*
 * Carries a CA operator's certificate request data between layers: subject DN,
 * subjectPublicKeyInfo string, p10 string, a Long validity and an Integer validity type. No setter
 * checks its input, so any field may be null.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

/**
 * 
 * <p>Description: ca操作人员DTO类</p>
 */
public class CaManagerCertVO implements Serializable {
	private static final long serialVersionUID = 1L;
	//DN 
	private String dn;
	private String subjectPublicKeyInfo;
	private String p10;
	//证书有效期
	private Long validity;
	//有效期类型
	private Integer type;

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getSubjectPublicKeyInfo() {
		return subjectPublicKeyInfo;
	}

	public void setSubjectPublicKeyInfo(String subjectPublicKeyInfo) {
		this.subjectPublicKeyInfo = subjectPublicKeyInfo;
	}

	public String getP10() {
		return p10;
	}

	public void setP10(String p10) {
		this.p10 = p10;
	}

	public Long getValidity() {
		return validity;
	}

	public void setValidity(Long validity) {
		this.validity = validity;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * Builds one bracketed line from all five fields in the order dn, p10, subjectPublicKeyInfo,
	 * type, validity, which is not declaration order. Null fields print as "null".
	 */
	@Override
	public String toString() {
		return "[caManagerCertVO:dn=" + this.dn + ",p10= " +this.p10 +
				",subjectPublicKeyInfo= " + this.subjectPublicKeyInfo + ",type= " + this.type
				+ ",validity=" + this.validity +"]";
	}

}
