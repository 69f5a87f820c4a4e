/*
 * Holds one CRL extension as entered: its OID, its value and a 0/1 criticality flag, all checked
 * by Bean Validation annotations.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.bean;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.Range;

/**
 * CRL扩展项对象
 */
public class CrlExtensionVO implements Serializable {
	/**
	 * The no-argument constructor leaves all fields null.
	 */
	public CrlExtensionVO() {}
	
	public CrlExtensionVO(String extenOid, String extenValue, Integer isCritical){
		this.extenOid = extenOid;
		this.extenValue = extenValue;
		this.isCritical = isCritical;
	}

	/**
	 * extenOid must be non-empty, while extenValue has no constraint and may be null.
	 */
	@NotEmpty
	private String extenOid;
	private String extenValue;
	/**
	 * isCritical must be present and either 0 or 1, matching ExtensionInputEnum, where YES is 1
	 * and NO is 0.
	 */
	@NotNull
	@Range(min = 0, max = 1)
    private Integer isCritical;

	public String getExtenOid() {
		return extenOid;
	}

	public void setExtenOid(String extenOid) {
		this.extenOid = extenOid;
	}

	public String getExtenValue() {
		return extenValue;
	}

	public void setExtenValue(String extenValue) {
		this.extenValue = extenValue;
	}

	public Integer getIsCritical() {
		return isCritical;
	}

	public void setIsCritical(Integer isCritical) {
		this.isCritical = isCritical;
	}

	/**
	 * 是否关键扩展
	 */
	public enum ExtensionInputEnum {
		YES(1),
		NO(0);
		int value;
		ExtensionInputEnum(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
		public void setValue(int value) {
			this.value = value;
		}
	}
	
	
}
