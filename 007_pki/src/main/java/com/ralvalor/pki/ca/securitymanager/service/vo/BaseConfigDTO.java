/*
 * Carries the CA's base configuration: CA type, base DN and key algorithm as strings, the
 * encryption-key source, sub-server status, license information and the CA certificate publish
 * type. It is a mutable serializable bean with no validation, so every field stays null until set.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

public class BaseConfigDTO implements Serializable {

	/**
	 * Fixed serial version. Changing it stops previously serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -1508374330835838763L;

	private String caType;
	private String baseDn;
	/**
	 * Here the key algorithm is a String, whereas CertIssueInfoVO holds keyAlg as an Integer code,
	 * so values need converting when moving between the two.
	 */
	private String keyAlg;
	private Integer encKeySource;
	private SubServerStatus subServerStatus;
	private LicenseVO licenseInfo;
	/**
	 * CA证书是否要手动发布
	 */
	private Integer caCertPublishType;


	/**
	 * A static accessor for the serialization constant, not a property of each instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getCaType() {
		return caType;
	}

	public void setCaType(String caType) {
		this.caType = caType;
	}

	public String getBaseDn() {
		return baseDn;
	}

	public void setBaseDn(String baseDn) {
		this.baseDn = baseDn;
	}

	public SubServerStatus getSubServerStatus() {
		return subServerStatus;
	}

	public void setSubServerStatus(SubServerStatus subServerStatus) {
		this.subServerStatus = subServerStatus;
	}

	public String getKeyAlg() {
		return keyAlg;
	}

	public void setKeyAlg(String keyAlg) {
		this.keyAlg = keyAlg;
	}

	public LicenseVO getLicenseInfo() {
		return licenseInfo;
	}

	public void setLicenseInfo(LicenseVO licenseInfo) {
		this.licenseInfo = licenseInfo;
	}

	public Integer getEncKeySource() {
		return encKeySource;
	}

	public void setEncKeySource(Integer encKeySource) {
		this.encKeySource = encKeySource;
	}

	public Integer getCaCertPublishType() {
		return caCertPublishType;
	}

	public void setCaCertPublishType(Integer caCertPublishType) {
		this.caCertPublishType = caCertPublishType;
	}

	@Override
	public String toString() {
		// Renders every field. The nested SubServerStatus and LicenseVO appear through their own
		// toString, and null fields print as "null".
		return "BaseConfigDTO{" +
				"caType='" + caType + '\'' +
				", baseDn='" + baseDn + '\'' +
				", keyAlg='" + keyAlg + '\'' +
				", encKeySource=" + encKeySource +
				", subServerStatus=" + subServerStatus +
				", licenseInfo=" + licenseInfo +
				", caCertPublishType=" + caCertPublishType +
				'}';
	}
}
