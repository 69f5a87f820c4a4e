/*
 * Mutable bean holding the string fields that identify a certificate for status lookup: a hash
 * algorithm name, issuer name and public-key hashes, an issuer id hash and the serial number.
 * Getters and setters store and return references with no checks, so any field may be null, and
 * toString prints all five fields.
 */
package com.ralvalor.pki.ocsp.certmanager.service.model;

public class CertId {

	private String issuerIdHash;
	/**
	 * The field, getter and setter all use the spelling hashAlogorithm, so anything that maps by
	 * property name must use that spelling too.
	 */
	private String hashAlogorithm;
	private String issuerNameHash;

	private String issuerPubkeyHash;
	private String certSn;//待校验的证书申请者密钥持有者公钥证书序列编号

	public String getIssuerIdHash() {
		return issuerIdHash;
	}

	public void setIssuerIdHash(String issuerIdHash) {
		this.issuerIdHash = issuerIdHash;
	}



	public String getHashAlogorithm() {
		return hashAlogorithm;
	}

	public void setHashAlogorithm(String hashAlogorithm) {
		this.hashAlogorithm = hashAlogorithm;
	}

	public String getIssuerNameHash() {
		return issuerNameHash;
	}

	public void setIssuerNameHash(String issuerNameHash) {
		this.issuerNameHash = issuerNameHash;
	}

	public String getIssuerPubkeyHash() {
		return issuerPubkeyHash;
	}

	public void setIssuerPubkeyHash(String issuerPubkeyHash) {
		this.issuerPubkeyHash = issuerPubkeyHash;
	}
	
	public String getCertSn() {
		return certSn;
	}

	public void setCertSn(String certSn) {
		this.certSn = certSn;
	}
	@Override
	public String toString() {
		return "CertId [issuerIdHash=" + issuerIdHash + ", hashAlogorithm=" + hashAlogorithm + ", issuerNameHash="
				+ issuerNameHash + ", issuerPubkeyHash=" + issuerPubkeyHash + ", certSn=" + certSn + "]";
	}
	
}
