/*
 * Request body for saveCrlTemplate and updateCrlTemplate. It bundles the template settings in
 * crlConfig, an optional list of extensions, and the name, description and owning CA id, each
 * checked by Bean Validation.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.bean;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * CRL配置及其扩展项
 */
public class CrlTemplateExtensionVO implements Serializable {


	/**
	 * CRL配置
	 */
	@NotNull
	private CrlTemplateVO crlConfig;
	/**
	 * Carries no constraint, so the list may be null or empty.
	 */
	private List<CrlExtensionVO> crlExtension;
	/**
	 * The description is limited to 250 characters and may be omitted.
	 */
	@Size(max = 250)
	private String crlTempDesc;
	/**
	 * The name must be non-empty and at most 30 characters long.
	 */
	@NotEmpty
	@Size(max = 30)
	private String crlTempName;
	/**
	 * caId identifies the issuing CA and must be present.
	 */
	@NotNull
	private Long caId;

	public CrlTemplateVO getCrlConfig() {
		return crlConfig;
	}

	public void setCrlConfig(CrlTemplateVO crlConfig) {
		this.crlConfig = crlConfig;
	}

	public List<CrlExtensionVO> getCrlExtension() {
		return crlExtension;
	}

	public void setCrlExtension(List<CrlExtensionVO> crlExtension) {
		this.crlExtension = crlExtension;
	}

	public String getCrlTempDesc() {
		return crlTempDesc;
	}

	public void setCrlTempDesc(String crlTempDesc) {
		this.crlTempDesc = crlTempDesc;
	}

	public String getCrlTempName() {
		return crlTempName;
	}

	public void setCrlTempName(String crlTempName) {
		this.crlTempName = crlTempName;
	}

	public Long getCaId() {
		return caId;
	}

	public void setCaId(Long caId) {
		this.caId = caId;
	}

	@Override
	public String toString() {
		return "CrlTemplateExtensionVO{" +
				"crlConfig=" + crlConfig +
				", crlExtension=" + crlExtension +
				", crlTempDesc='" + crlTempDesc + '\'' +
				", crlTempName='" + crlTempName + '\'' +
				", caId=" + caId +
				'}';
	}
}
