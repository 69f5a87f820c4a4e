/*
 * Row model for the CRL template list page. It carries the template's id and name, issuer DN,
 * signing algorithm code and display name, query type, binding status and issuing CA. Timestamps
 * are kept both as Date values and as preformatted strings for the page. It has no logic beyond
 * accessors and toString.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * crl列表显示
 */
public class CrlTemplateListVO implements Serializable {

	private Long id;
	/**
	 * 差量策略名称
	 */
    private String crlTempName;
    /**
     * 颁发者DN
     */
    private String issuerDn;
    /**
     * crl签名算法
     */
    private String crlSignAlg;
    /**
     * crl签名算法名称
     */
    private String crlSignAlgName;
    /**
     * crl查询方式，1 ldap，2 http
     */
    private Integer queryType;
    /**
     * CRL状态,0表示未关联，1表示已关联
     */
    private Integer crlStatus;
    /**
     * 颁发者CA
     */
    private Long caId;
    /**
     * 颁发者CA's name;
     */
    private String userCA;
    /**
     * 创建时间
     */
    private Date gmtCreate;
    /**
     * 修改时间
     */
    private Date gmtModified;
    /**
     * 页面需要的修改时间
     */
    private String gmtModifiedStr;
    /**
     * 页面需要的创建时间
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

	/**
	 * crlSignAlg holds the algorithm code, and crlSignAlgName carries the human-readable name
	 * shown on the page; the two are set independently.
	 */
	public String getCrlSignAlg() {
		return crlSignAlg;
	}

	public void setCrlSignAlg(String crlSignAlg) {
		this.crlSignAlg = crlSignAlg;
	}

	/**
	 * 1 means LDAP and 2 means HTTP; nothing in this class keeps other values out.
	 */
	public Integer getQueryType() {
		return queryType;
	}

	public void setQueryType(Integer queryType) {
		this.queryType = queryType;
	}

	/**
	 * 0 means no certificate is bound to the template yet, and 1 means certificates are bound.
	 */
	public Integer getCrlStatus() {
		return crlStatus;
	}

	public void setCrlStatus(Integer crlStatus) {
		this.crlStatus = crlStatus;
	}

	/**
	 * gmtCreate and gmtModified are the raw times. The Str fields are separate copies for display,
	 * so setting one form does not update the other.
	 */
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

	public void setGmtCreateStr(String gmtCreateStr) {
		this.gmtCreateStr = gmtCreateStr;
	}

	/**
	 * caId identifies the issuing CA, and userCA is its name for display.
	 */
	public Long getCaId() {
		return caId;
	}

	public void setCaId(Long caId) {
		this.caId = caId;
	}

	public String getUserCA() {
		return userCA;
	}

	public void setUserCA(String userCA) {
		this.userCA = userCA;
	}

	/**
	 * Prints every field, including both timestamp forms.
	 */
	@Override
	public String toString() {
		return "CrlTemplateListVO{" +
				"id=" + id +
				", crlTempName='" + crlTempName + '\'' +
				", issuerDn='" + issuerDn + '\'' +
				", crlSignAlg='" + crlSignAlg + '\'' +
				", crlSignAlgName='" + crlSignAlgName + '\'' +
				", queryType=" + queryType +
				", crlStatus=" + crlStatus +
				", caId=" + caId +
				", userCA='" + userCA + '\'' +
				", gmtCreate=" + gmtCreate +
				", gmtModified=" + gmtModified +
				", gmtModifiedStr='" + gmtModifiedStr + '\'' +
				", gmtCreateStr='" + gmtCreateStr + '\'' +
				'}';
	}
}
