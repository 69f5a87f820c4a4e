/*
 * Carries the parameters of a certificate download: serial number, key type, certificate type, an
 * optional file name, a flag for an unencrypted ZIP export, and an id and timestamp tag used for
 * cross certificates.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import java.io.Serializable;

import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.Range;

/**
 * 申请人证书(公钥证书)下载时传递参数
 */
public class DownloadCertVO implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 证书序列号
	 */
	@NotBlank
	@Size(max =16)
	private String sn;
	/**
	 * 密钥类型
	 */
	@Range(min = 1L, max = 3L)
	private int keyAlg;
	/**
	 * 证书类型，管理员证书和服务器证书是单证，自然人和机构是双证，证书类型标记是为了下载证书文件名使用
	 */
	@Range(min = 1L, max = 7L)
	private int type;

	/**
	 * 自定义文件名
	 */
	private String fileName;

	/**
	 * 是否只按照类型导出ZIP包（不加密）,默认否，适用与自然人、和机构
	 */
	private boolean isNotEncData;

	/**
	 * 交叉证书主键
	 */
	private Long id;

	/**
	 * 交叉证书时间戳标志
	 */
	private String currentTimeTag;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getKeyAlg() {
		return keyAlg;
	}

	public void setKeyAlg(int keyAlg) {
		this.keyAlg = keyAlg;
	}

	/**
	 * The validation annotation limits type to 1 to 7, the same range as the CertTypeEnum codes;
	 * those bounds apply only where a validator checks the object, since this setter stores any
	 * int.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isNotEncData() {
		return isNotEncData;
	}

	public void setNotEncData(boolean notEncData) {
		isNotEncData = notEncData;
	}

	/**
	 * Prints sn, keyAlg, type and fileName only; the export flag, id and timestamp tag do not
	 * appear.
	 */
	@Override
	public String toString() {
		return "DownloadCertVO [sn=" + sn + ", keyAlg=" + keyAlg + ", type=" + type
				+", fileName=" + fileName + "]";
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCurrentTimeTag() {
		return currentTimeTag;
	}

	public void setCurrentTimeTag(String currentTimeTag) {
		this.currentTimeTag = currentTimeTag;
	}
}
