/*
 * Holds one row of a certificate template listing: the template's id, owning CA id and user CA
 * text, code, name, type, certificate scheme, signature algorithm, status, and the linked CRL
 * template's id and name. Fields are filled one by one through setters with no validation. The
 * class is Serializable, so instances can be passed or cached in serialized form.
 */
package com.ralvalor.pki.ca.certmanager.dao.dto;

import java.io.Serializable;

public class TemplateListDTO implements Serializable {

	/**
	 * Kept fixed so that deserialization matches on this number instead of a value computed from
	 * the class shape, which lets instances with added or removed fields still load.
	 */
	private static final long serialVersionUID = 1L;

	private Long id;

	/**
	 * 模板所属生效CA
	 */
	private Long caId;
	/**
	 * 用户CA
	 */
	private String userCA;

	/** 模板编码 */
	private String code;
	/**
	 * 模板名称
	 */
	private String name;
	
	/**
	 * 模板类型
	 */
	private Integer type;
    
	/**
	 * 证书体制
	 */
	private String certPatterm;

	/**
	 *签名算法
	 */
	private String signAlg;
	
	/** 模板状态	 */
	private Integer status;
	/** 所用CRL模板id	 */
	private Long crlTempId;
	/** 所用CRL模板名称	 */
	private String crlTempName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getCrlTempId() {
		return crlTempId;
	}

	public void setCrlTempId(Long crlTempId) {
		this.crlTempId = crlTempId;
	}
	public String getCrlTempName() {
		return crlTempName;
	}

	public void setCrlTempName(String crlTempName) {
		this.crlTempName = crlTempName;
	}

	public String getSignAlg() {
		return signAlg;
	}

	public void setSignAlg(String signAlg) {
		this.signAlg = signAlg;
	}

	public String getCertPatterm() {
		return certPatterm;
	}

	public void setCertPatterm(String certPatterm) {
		this.certPatterm = certPatterm;
	}

	public Integer getStatus(){
		return status;
	}
	
	public void setStatus(Integer status){
		this.status = status;
	}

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

	@Override
	public String toString() {
		// Lists fields in declaration order, not getter order. Numeric ids appear bare and text
		// fields are quoted, so a null userCA prints as userCA='null'.
		return "TemplateListDTO{" +
				"id=" + id +
				", caId=" + caId +
				", userCA='" + userCA + '\'' +
				", code='" + code + '\'' +
				", name='" + name + '\'' +
				", type=" + type +
				", certPatterm='" + certPatterm + '\'' +
				", signAlg='" + signAlg + '\'' +
				", status=" + status +
				", crlTempId=" + crlTempId +
				", crlTempName='" + crlTempName + '\'' +
				'}';
	}
}
