/*
 * Request body for issuing a user certificate. It names a template, identifies the user by card
 * type and number plus the combined doubleCode, and carries p10, with optional validity, keyType,
 * params and userType. The constraint annotations act only when a Bean Validation validator is run
 * on the object.
 */
package com.ralvalor.pki.vo.user;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

public class IssueUserCertVo {
	private static final long serialVersionUID = -93067034561908628L;
	@NotBlank
	private String templateName;
	private Integer cardType;
	@NotNull
	private String cardNo;
	@NotBlank
	private String doubleCode;
	@NotBlank
	private String p10;
	/**
	 * Integer rather than int, so an omitted validity or keyType stays null instead of becoming
	 * zero.
	 */
	private Integer validity;
	private Integer keyType;
	private String params;
	
	private Integer userType;

	public String getTemplateName() {
		return templateName;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public Integer getCardType() {
		return cardType;
	}

	public void setCardType(Integer cardType) {
		this.cardType = cardType;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getDoubleCode() {
		return doubleCode;
	}

	public void setDoubleCode(String doubleCode) {
		this.doubleCode = doubleCode;
	}

	public String getP10() {
		return p10;
	}

	public void setP10(String p10) {
		this.p10 = p10;
	}

	public Integer getValidity() {
		return validity;
	}

	public void setValidity(Integer validity) {
		this.validity = validity;
	}

	public Integer getKeyType() {
		return keyType;
	}

	public void setKeyType(Integer keyType) {
		this.keyType = keyType;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	/**
	 * userType is not printed. toString lists its fields by hand, so a new field must be added
	 * here to appear in the output.
	 */
	@Override
	public String toString() {
		return "IssueUserCertVo{" +
				"templateName='" + templateName + '\'' +
				", cardType=" + cardType +
				", cardNo='" + cardNo + '\'' +
				", doubleCode='" + doubleCode + '\'' +
				", p10='" + p10 + '\'' +
				", validity=" + validity +
				", keyType=" + keyType +
				", params='" + params + '\'' +
				'}';
	}
}
