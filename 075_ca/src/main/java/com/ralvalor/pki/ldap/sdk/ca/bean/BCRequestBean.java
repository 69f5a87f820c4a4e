/*
 * Holds the inputs for a request signed with an in-memory CA key pair: the CA certificate chain,
 * the key pair, a hash algorithm name, the LDAP and OCSP URLs with their certificate lists, and an
 * HTTP or HTTPS request type. Every field starts null. Each setter stores the reference it is
 * given without copying it, so lists passed in stay shared with the caller, and later changes to
 * them show through the getters.
 */
package com.ralvalor.pki.ldap.sdk.ca.bean;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.List;

public class BCRequestBean {
	private List<X509Certificate> caCerts; // CA证书链
	/**
	 * The whole KeyPair is kept, so the private key stays reachable for as long as this object is
	 * referenced.
	 */
	private KeyPair cakeyPair; // CA的KeyPair
	private String hashAlgorithm; // Hash算法名
	private String ldapUrl; // ldapUrl 路径
	private String ocspUrl; // ocspUrl 路径
	private List<X509Certificate> ldapSignCerts; // ldap 服务证书
	private List<X509Certificate> ocspSignCerts; // ocsp 签名证书
	/**
	 * Null until set; nothing here picks HTTP or HTTPS by default.
	 */
	private RequestType requestType;

	public List<X509Certificate> getCaCerts() {
		return caCerts;
	}

	public void setCaCerts(List<X509Certificate> caCerts) {
		this.caCerts = caCerts;
	}

	public KeyPair getCakeyPair() {
		return cakeyPair;
	}

	public void setCakeyPair(KeyPair cakeyPair) {
		this.cakeyPair = cakeyPair;
	}

	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	public void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public String getLdapUrl() {
		return ldapUrl;
	}

	public void setLdapUrl(String ldapUrl) {
		this.ldapUrl = ldapUrl;
	}

	public String getOcspUrl() {
		return ocspUrl;
	}

	public void setOcspUrl(String ocspUrl) {
		this.ocspUrl = ocspUrl;
	}

	public List<X509Certificate> getLdapSignCerts() {
		return ldapSignCerts;
	}

	public void setLdapSignCerts(List<X509Certificate> ldapSignCerts) {
		this.ldapSignCerts = ldapSignCerts;
	}

	public List<X509Certificate> getOcspSignCerts() {
		return ocspSignCerts;
	}

	public void setOcspSignCerts(List<X509Certificate> ocspSignCerts) {
		this.ocspSignCerts = ocspSignCerts;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}
}
