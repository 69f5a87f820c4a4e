/*
 * Reads certificates and revocation lists from a user directory through static lookups. Each
 * public method derives an LDAP URL from the given certificate or CRL with LDAPUserUtils, then
 * passes it to a matching search and returns that result. The issuer and sub-CA lookups share
 * searchIssue, which puts plain certificates and cross-certificate pairs into one map. The logger
 * is the only shared state, so calls need no particular order.
 */
package com.ralvalor.pki.ldap.sdk.user;

import com.ralvalor.pki.ldap.utils.LDAPUserUtils;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.provider.certpath.X509CertificatePair;

/**
 * <b>功能：</b>提供用户目录包的所有读取方法<br>
 */
public class LDAPUserTemplate {
	private static Logger logger = LoggerFactory.getLogger(LDAPUserTemplate.class);

	/**
	 * 根据用户证书，在用户目录里查询相应的CRL列表<br>
	 * 如果你在用户目录中维护的是CA证书的CRL，那么请使用searchArlByCACert查询<br>
	 */
	public static X509CRL searchCrlByUserCert(X509Certificate cert) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("----------------根据用户证书查询CRL---------------");
		}
		String url = LDAPUserUtils.getCRLURLWithCert(cert);
		return LDAPUserUtils.searchCRL(url);
	}

	/**
	 * 根据CA证书，在用户目录里查询相应的ARL列表
	 */
	public static X509CRL searchArlByCACert(X509Certificate cert) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("----------------根据CA证书查询ARL---------------");
		}
		// Derives the URL the same way as searchCrlByUserCert; only the search call differs, so
		// the entry at that URL is read as an ARL.
		String url = LDAPUserUtils.getCRLURLWithCert(cert);
		return LDAPUserUtils.searchARL(url);
	}


	/**
	 * 根据证书，在用户目录里查询相应吊销的设备列表
	 */
	public static X509CRL searchDrlByCert(X509Certificate cert) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("----------------根据证书查询DRL---------------");
		}
		// The DRL URL has its own derivation, unlike the CRL and ARL lookups.
		String url = LDAPUserUtils.getDRLURLWithCert(cert);
		return LDAPUserUtils.searchDRL(url);
	}

	/**
	 * 根据CA证书查询下级CA证书<br>
	 * 共有两类对象，一类是正向的 一类是交叉的，如果查询到数据，则认为证书下挂了下级CA证书
	 * 
	 * @return 包含正向证书列表 和 交叉证书对列表两种信息
	 */
	public static Map searchCASubCertByCACert(X509Certificate cert) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("----------------根据CA证书查询CA证书主体信息---------------");
		}
		String url = LDAPUserUtils.getSubjectURLWithCert(cert);
		return searchIssue(url);
	}

	/**
	 * 根据用户证书查询其主体下的用户证书列表
	 */
	public static List<X509Certificate> searchUserSubCertByCert(X509Certificate cert) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("----------------根据用户证书查询用户证书主体信息---------------");
		}
		String url = LDAPUserUtils.getSubjectURLWithCert(cert);
		// Passes false to searchCert, whereas searchIssue passes true.
		return LDAPUserUtils.searchCert(url, false);
	}

	/**
	 * 查询证书植入的授权机构的信息
	 * 
	 * @return 包含授权正向证书列表 和 授权交叉证书列表两种信息
	 */
	public static Map searchIssueCertByCert(X509Certificate cert) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("----------------根据证书查询证书授权机构信息---------------");
		}
		String url = LDAPUserUtils.getIssueURLWithCert(cert);
		return searchIssue(url);
	}

	/**
	 * 查询CRL植入的授权机构信息
	 * 
	 * @return 包含授权正向证书列表 和 授权交叉证书列表两种信息
	 */
	public static Map searchIssueCertByCRL(X509CRL crl) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("----------------根据CRL查询证书授权机构信息---------------");
		}
		String url = LDAPUserUtils.getIssueURLWithCRL(crl);
		return searchIssue(url);
	}
	
	/**
	 * Runs two searches on the same URL and returns a raw HashMap with the keys CACertificate (a
	 * List of X509Certificate) and CrossCertificatePair (a List of X509CertificatePair). Callers
	 * must use these exact strings and cast the values. An exception from either search
	 * propagates, so no partial map is returned.
	 */
	private static Map searchIssue(String url) throws Exception {
		List<X509Certificate> list_cert = LDAPUserUtils.searchCert(url, true);
		List<X509CertificatePair> crossList = LDAPUserUtils.searchCrossCert(url);
		Map map = new HashMap();
		map.put("CACertificate", list_cert);
		map.put("CrossCertificatePair", crossList);
		
		return map;
	}
}
