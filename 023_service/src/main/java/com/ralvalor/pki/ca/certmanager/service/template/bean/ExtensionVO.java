/*
 * Holds one certificate-template extension entry as a serializable bean, for Bean Validation to
 * check: the OID must be non-empty, and the criticality flag must be present and within 1 to 2.
 */
package com.ralvalor.pki.ca.certmanager.service.template.bean;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.Range;

/**
 * 类描述：证书模板扩展项vo
 */
public class ExtensionVO implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@NotEmpty
	private String	extnId;	//证书扩展项Oid
	
	private String	name;		//证书扩展项名称
	
	//证书扩展项是否可以编辑  1: 是  2: 否
	@NotNull
	@Range(min = 1, max = 2)
	private Integer	isCritical;
	
	private String	value;		//udp字段描述
	
	/**
	 * Has no validation constraint, so it can be null or any integer.
	 */
	private Integer isInput;//扩展项是否可选   1 可选 2 不可选
	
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

	@Override
	public String toString() {
		return "ExtensionVO [extnId=" + extnId + ", name=" + name + ", isCritical=" + isCritical + ", value=" + value + ", isInput=" + isInput + "]";
	}
	
	/**
	 * Gives names to the isInput codes. isInput stays an Integer, so callers compare getIsInput()
	 * with getValue(), e.g. YES gives 1.
	 */
	public enum ExtensionInputEnum {
		YES(1), NO(2);
		
		public int value;
		
		ExtensionInputEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
