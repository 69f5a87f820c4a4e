/*
 * Declares the publishing operations a directory back end offers: resetting it around a root CA,
 * adding root-rollover, end-entity and cross certificates, and storing revocation lists by
 * segment, optionally under a state or province number.
 */
package com.ralvalor.pki.ldap.dao;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import sun.security.provider.certpath.X509CertificatePair;

public interface IDAO {
	public void init(X509Certificate rootCA) throws Exception;

	public void updateRootCACertificate(X509Certificate oldWithNew, X509Certificate newWithOld,
			X509Certificate newWithNew) throws Exception;

	public void sendCertificate(X509Certificate certificate) throws Exception;

	public void sendInvaildCertificateSN(String[] sns);

	public void sendCRL(int crlSegment, X509CRL crl) throws Exception;
	
	public void sendCRL(int stateOrProvinceNum, int crlSegment, X509CRL crl) throws Exception;

	public void sendCrossCertificate(X509CertificatePair pair) throws Exception;
}
