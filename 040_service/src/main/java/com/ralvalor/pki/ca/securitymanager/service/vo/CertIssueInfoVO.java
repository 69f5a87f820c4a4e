/*
 * Bundles the inputs of a certificate issue or revocation call: subject DN, the CA key index and
 * PIN, and an optional validity and subject alternative name. Setters store values unchecked.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import com.ralvalor.pki.ca.extension.util.ExtensionAttr;

import java.io.Serializable;

/**
 * <p>Title:CertIssueInfoVO</p>
 * <p>Description: CA口令DTO -- 证书签发、吊销时</p>
 */
public class CertIssueInfoVO implements Serializable{
	private static final long serialVersionUID = 1L;

	//	主体DN
	private String dn;
    //	CA对应的私钥ID
    private Integer keyIndex;
    //	CA的私钥口令
    private String privateKeyPin;
    //	证书有效期(可选)
    private Long validity;
    //	证书主体备用名称(可选)
    private ExtensionAttr subjectAlternativeName;

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public Integer getKeyIndex() {
		return keyIndex;
	}

	public void setKeyIndex(Integer keyIndex) {
		this.keyIndex = keyIndex;
	}

	public String getPrivateKeyPin() {
		return privateKeyPin;
	}

	public void setPrivateKeyPin(String privateKeyPin) {
		this.privateKeyPin = privateKeyPin;
	}

	public Long getValidity() {
		return validity;
	}

	public void setValidity(Long validity) {
		this.validity = validity;
	}

	public ExtensionAttr getSubjectAlternativeName() {
		return subjectAlternativeName;
	}

	public void setSubjectAlternativeName(ExtensionAttr subjectAlternativeName) {
		this.subjectAlternativeName = subjectAlternativeName;
	}

	/**
	 * Masks the PIN: a null PIN prints as null and any other value, for example "1234", prints as
	 * privateKeyPin='****'. The alternative name goes through its own toString inside single
	 * quotes.
	 */
	@Override
	public String toString() {
		return "CertIssueInfoVO{" +
				"dn='" + dn + '\'' +
				", keyIndex=" + keyIndex +
				", privateKeyPin=" + (privateKeyPin == null ? null : "'****'") +
				", validity=" + validity +
				", subjectAlternativeName='" + subjectAlternativeName + '\'' +
				'}';
	}
}
