/*
 * Describes one certificate extension: OID, display name, critical flag, value and whether the
 * user entered it. Validation requires a non-empty extnId and an isCritical of 1 or 2.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.Range;

public class ExtensionVO implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * YES is 1 and NO is 2, the same codes the isInput field uses. isInput is an Integer, so
	 * compare it against getValue() rather than against the constant itself.
	 */
	public enum ExtensionInputEnum {
		YES(1), NO(2);
		public int value;

		private ExtensionInputEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
		
	}
	
	//证书扩展项标识OID 
	@NotEmpty
	private String extnId;
	//证书扩展项名称  
	private String name;
	//是否关键项    1 关键   2 非关键 
	@NotNull
	@Range(min=1,max=2)
	private Integer isCritical; 
	//证书扩展项的值
	private String value;
	//用户是否输入 1输入 2未输入
	private Integer isInput;
	
	public String getExtnId() {
		return extnId;
	}
	public void setExtnId(String extnId) {
		this.extnId = extnId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Under validation, isCritical must be non-null and within 1 to 2 inclusive, so 0 or 3 fails.
	 * Without a validator, any Integer can be stored.
	 */
	public Integer getIsCritical() {
		return isCritical;
	}
	public void setIsCritical(Integer isCritical) {
		this.isCritical = isCritical;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public Integer getIsInput() {
		return isInput;
	}
	public void setIsInput(Integer isInput) {
		this.isInput = isInput;
	}
	
	
	/**
	 * Lists all five fields in declaration order, with nulls printed as "null".
	 */
	@Override
	public String toString() {
		return "ExtensionVO [extnId=" + extnId + ", name=" + name + ", isCritical=" + isCritical + ", value=" + value
				+ ", isInput=" + isInput + "]";
	}
	
}
