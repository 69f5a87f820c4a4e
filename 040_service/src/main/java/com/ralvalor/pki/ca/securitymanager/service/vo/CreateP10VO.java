/*
 * Holds the input for creating a p10 request. The key comes either from a CA key index with its
 * PIN, or from a caller-loaded key pair together with algName and sslDn. When a Bean Validation
 * validator runs, dn must be non-blank (not null, empty or only whitespace) and algLength must be
 * non-null. alg, keyIndex and the key fields carry no constraint, so a validated object can still
 * hold nulls there. The annotations have no effect on plain setter calls.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

/**
 * <p>Title:CreateP10VO</p>
 * <p>Description: 创建P10</p>
 */
public class CreateP10VO implements Serializable {
	private static final long serialVersionUID = 1L;
	// 证书主体Subject Name，ldap格式: CN=xxx,O=xxx,C=XXX
	@NotBlank
	private String dn;
	// 算法类型
	private Integer alg;
	// 算法长度
	@NotNull
	private Integer algLength;
	// CA对应的私钥ID
	private Integer keyIndex;
	// CA的私钥口令
	private String privateKeyPin;
	/**
	 * 自己载入密钥时 密钥对
	 */
	//公钥
	private PublicKey publicKey;
	// 私钥
	private PrivateKey privateKey;
	/**
	 * 自己载入密钥时 签名算法名
	 */
	private String algName;
	/**
	 * 自己载入密钥时 dn
	 */
	private String sslDn;

	public String getDn() {
		return dn;
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public Integer getAlg() {
		return alg;
	}

	public void setAlg(Integer alg) {
		this.alg = alg;
	}

	public Integer getAlgLength() {
		return algLength;
	}

	public void setAlgLength(Integer algLength) {
		this.algLength = algLength;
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

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public String getAlgName() {
		return algName;
	}

	public void setAlgName(String algName) {
		this.algName = algName;
	}

	public String getSslDn() {
		return sslDn;
	}

	public void setSslDn(String sslDn) {
		this.sslDn = sslDn;
	}

	/**
	 * Hides secrets in the output. The PIN prints as '****' when set. The private key prints only
	 * its getAlgorithm() name, for example "RSA", and stays null when unset. The public key prints
	 * through its own toString.
	 */
	@Override
	public String toString() {
		return "CreateP10VO{" +
				"dn='" + dn + '\'' +
				", alg=" + alg +
				", algLength=" + algLength +
				", keyIndex=" + keyIndex +
				", privateKeyPin=" + (privateKeyPin == null ? null : "'****'") +
				", publicKey=" + publicKey +
				", privateKey=" + (privateKey == null ? null : privateKey.getAlgorithm()) +
				",sslDn="+sslDn+'}';
	}
}
