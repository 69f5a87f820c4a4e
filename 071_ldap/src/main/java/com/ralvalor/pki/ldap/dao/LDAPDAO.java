/*
 * Publishes certificates, cross-certificate pairs and revocation lists into an LDAP directory
 * through one SpringLDAPConnect built at construction. Each entry's DN and cn come from the
 * certificate subject or the CRL issuer. Full CRLs and ARLs go to a node named crl<segment> or
 * arl<segment> under o=<issuer value>CRL or o=<issuer value>ARL, with an optional st=<number>
 * level in between. Delta lists get no node of their own: they are written to whichever stored CRL
 * or ARL carries the base number their delta indicator names, and rejected otherwise. init wipes
 * every entry, so calling it after publishing discards what was published.
 */
package com.ralvalor.pki.ldap.dao;

import com.ralvalor.pki.ldap.RFC4519StyleUpperCase;
import com.ralvalor.pki.ldap.X509Utils;
import com.ralvalor.pki.ldap.config.OpenLDAPConfiguration;
import com.ralvalor.pki.ldap.config.StoreDRLException;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.Extension;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import sun.security.provider.certpath.X509CertificatePair;

@Repository
public class LDAPDAO implements IDAO {
	private Logger logger = LoggerFactory.getLogger(LDAPDAO.class);

	/**
	 * Shared by every publish method and set only in the constructor, which ends the process
	 * rather than return with it unset.
	 */
	private SpringLDAPConnect ldapConnect;

	public LDAPDAO(@Autowired OpenLDAPConfiguration openLDAPConfiguration) {
		// Any failure while building the connection, including reading the configuration,
		// terminates the JVM instead of failing bean creation.
		try {
			this.ldapConnect = new SpringLDAPConnect(openLDAPConfiguration.getHost(), openLDAPConfiguration.getPort(),
					openLDAPConfiguration.getRootDn(), openLDAPConfiguration.getRootPassword(),
					openLDAPConfiguration.getContainerName());
		} catch (Exception e) {
			logger.error("构造LDAP连接服务失败", e);
			// 无法连接LDAP时退出程序
			System.exit(-1);
		}
	}

	public void init(X509Certificate rootCA) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("-----初始化服务器开始------");
		}
		// The wipe runs before the root is added, so the new root certificate is not deleted by
		// it.
		clear();
		addCertEntry(rootCA);
	}

	public void updateRootCACertificate(X509Certificate oldWithNew, X509Certificate newWithOld,
			X509Certificate newWithNew) throws Exception {
		// Each certificate goes through addCertEntry, so its CA status picks the entry type; if a
		// later one fails, the earlier ones are already written.
		addCertEntry(oldWithNew);
		addCertEntry(newWithOld);
		addCertEntry(newWithNew);
	}

	public void sendCertificate(X509Certificate certificate) throws Exception {
		addCertEntry(certificate);
	}

	public void sendInvaildCertificateSN(String[] sns) {
		// nothing
	}

	public void sendCRL(int crlSegment, X509CRL crl) throws Exception {
		logger.info("clrSegment {}", crlSegment);
		logger.info("发布的crl为 {}", crl);
		addCRLEntry(crlSegment, crl);
	}

	@Override
	public void sendCRL(int stateOrProvinceNum, int crlSegment, X509CRL crl) throws Exception {
		// Zero means no province level, so no st= component appears: (0, 2, crl) stores under
		// cn=crl2,o=..., while (11, 2, crl) stores under cn=crl2,st=11,o=....
		if (0 == stateOrProvinceNum) {
			this.sendCRL(crlSegment, crl);
		} else {
			logger.info("stateOrProvinceNum {}", stateOrProvinceNum);
			logger.info("clrSegment {}", crlSegment);
			logger.info("发布的crl为 {}", crl);
			addCRLEntry(stateOrProvinceNum, crlSegment, crl);
		}
	}

	public void sendCrossCertificate(X509CertificatePair pair) throws Exception {
		X509Certificate forward = pair.getForward();
		X509Certificate reserve = pair.getReverse();

		// Which halves of the pair are present picks one of four cases; a pair with neither half
		// is rejected with an exception.
		if (forward != null && reserve == null) {// 正交叉
			sendForwardCert(forward);
		} else if (forward == null && reserve != null) {// 反交叉
			sendReserveCert(reserve);
		} else if (forward != null && reserve != null) {// 正反交叉
			// With both halves, the encoded pair is stored as a single entry under the forward
			// certificate's subject, its cn read from an X500Name parsed in the upper-case RFC
			// 4519 style.
			String dn = X509Utils.getSubjectByX509Cert(forward);
			X500Name name = new X500Name(RFC4519StyleUpperCase.INSTANCE, dn);
			String cn = X509Utils.getCommonName(name);
			ldapConnect.addCrossCertEntry(dn, cn, pair.getEncoded());
		} else {
			logger.error("can't insert");
			throw new Exception("can't insert");
		}
	}

	private void sendReserveCert(X509Certificate reserve) throws Exception {
		// A reverse certificate is filed under its issuer DN, not its subject.
		String dn = X509Utils.getIssuerByX509Cert(reserve);
		String cn = X509Utils.getCommonName(dn);
		ldapConnect.addReserveCert(dn, cn, reserve);
	}

	private void sendForwardCert(X509Certificate forward) throws Exception {
		// A forward certificate is filed under its own subject DN.
		String dn = X509Utils.getSubjectByX509Cert(forward);
		String cn = X509Utils.getCommonName(dn);
		ldapConnect.addForwardCert(dn, cn, forward);
	}

	private void clear() {
		ldapConnect.deleteAll();
	}

	private void addCertEntry(X509Certificate certificate) throws Exception {
		// LdapName indexes RDNs from right to left, so size()-1 is the leftmost RDN, whose value
		// becomes cn: for CN=Alice,O=Org,C=CN that is Alice. A DN with no RDNs makes getRdn(-1)
		// throw.
		String dn = X509Utils.getSubjectByX509Cert(certificate);

		if (logger.isDebugEnabled()) {
			logger.debug("dn : {} ", dn);
		}

		LdapName ldapName = new LdapName(dn);
		Rdn endRdn = ldapName.getRdn(ldapName.size() - 1);
		String cn = (String) endRdn.getValue();
		// The same dn and cn go to either the CA entry or the user entry, as the certificate's CA
		// status decides.
		if (X509Utils.isCACertificate(certificate)) {
			ldapConnect.addCACertEntry(dn, cn, certificate.getEncoded());
		} else {
			ldapConnect.addUserCertEntry(dn, cn, certificate.getEncoded());
		}
	}

	private void addCRLEntry(int crlSegment, X509CRL crl) throws Exception {
		// Example: issuer CN=Root,O=Org and segment 3 give rdnString CN=Root. Removing it from the
		// issuer leaves ,O=Org, so the DN is cn=crl3,o=T(Root)CRL,O=Org, where T is
		// transformCommaInDNValues.
		String issuer = X509Utils.getIssuerByX509CRL(crl);
		LdapName ldapName = new LdapName(issuer);
		Rdn rdn = ldapName.getRdn(ldapName.size() - 1);
		String rdnString = rdn.toString();
		StringBuffer cn = new StringBuffer();
		StringBuffer dn = new StringBuffer();

		// ARL is tested before DRL, so a list that passes both checks is stored as an ARL.
		if (X509Utils.isARL(crl)) {
			cn.append("arl").append(crlSegment);
			dn.append("cn=").append(cn.toString()).append(",o=")
					.append(X509Utils.transformCommaInDNValues(rdn.getValue().toString())).append("ARL")
					.append(issuer.replace(rdnString, ""));
			if (logger.isDebugEnabled()) {
				logger.debug("开始向LDAP服务器中插入ARL");
			}
			ldapConnect.addARLEntry(dn.toString(), cn.toString(), crl.getEncoded());
		} else if (X509Utils.isDRL(crl)) {
			// Delta lists branch off here; addDRLEntry builds its own DNs from the same issuer.
			addDRLEntry(crlSegment, crl);
		} else {
			cn.append("crl").append(crlSegment);
			dn.append("cn=").append(cn.toString()).append(",o=")
					.append(X509Utils.transformCommaInDNValues(rdn.getValue().toString())).append("CRL")
					.append(issuer.replace(rdnString, ""));
			if (logger.isDebugEnabled()) {
				logger.debug("开始向LDAP服务器中插入CRL");
			}
			ldapConnect.addCRLEntry(dn.toString(), cn.toString(), crl.getEncoded());
		}
	}

	/**
	 * Same as the two-argument form but with st=<number> between cn and o; sendCRL routes a
	 * province number of zero to the other form.
	 */
	private void addCRLEntry(int stateOrProvinceNum, int crlSegment, X509CRL crl) throws Exception {
		String issuer = X509Utils.getIssuerByX509CRL(crl);
		LdapName ldapName = new LdapName(issuer);
		Rdn rdn = ldapName.getRdn(ldapName.size() - 1);
		String rdnString = rdn.toString();
		StringBuffer cn = new StringBuffer();
		StringBuffer dn = new StringBuffer();

		if(X509Utils.isARL(crl)){
			cn.append("arl").append(crlSegment);
			dn.append("cn=").append(cn.toString())
					.append(",st=").append(stateOrProvinceNum)
					.append(",o=")
					.append(X509Utils.transformCommaInDNValues(rdn.getValue().toString()))
					.append("ARL")
					.append(issuer.replace(rdnString,""));
			if(logger.isDebugEnabled()){
				logger.debug("开始向LDAP服务器中插入ARL");
			}

			ldapConnect.addARLEntry(dn.toString(), cn.toString(), crl.getEncoded());
		}else if(X509Utils.isDRL(crl)){
			addDRLEntry(stateOrProvinceNum, crlSegment, crl);
		}else {
			cn.append("crl").append(crlSegment);
			dn.append("cn=").append(cn.toString())
					.append(",st=").append(stateOrProvinceNum)
					.append(",o=")
					.append(X509Utils.transformCommaInDNValues(rdn.getValue().toString()))
					.append("CRL")
					.append(issuer.replace(rdnString,""));
			if(logger.isDebugEnabled()){
				logger.debug("开始向LDAP服务器中插入CRL");
			}
			ldapConnect.addCRLEntry(dn.toString(), cn.toString(), crl.getEncoded());
		}
	}

	/*
	* DRL先与该节点下对应的CRL比较，CRL不存在或不匹配时再与对应的ARL比较；
	* 匹配则存入对应节点，都不匹配或都不存在则报错
	* */
	private void addDRLEntry(int crlSegment, X509CRL crl) throws Exception {
		//定位到需要存储的节点(不知道是ARL还是CRL)
		String issuer = X509Utils.getIssuerByX509CRL(crl);
		// Uses the same leftmost-RDN split as addCRLEntry, so lookups hit exactly the nodes where
		// the full lists were stored.
		LdapName ldapName = new LdapName(issuer);
		Rdn rdn = ldapName.getRdn(ldapName.size() - 1);
		String rdnString = rdn.toString();
		StringBuffer cn = new StringBuffer();
		StringBuffer dn = new StringBuffer();

		//获取DRL对应的基础CRL的crlNumber
		byte[] deltaCRLIndicator = crl.getExtensionValue(Extension.deltaCRLIndicator.getId());
		// getExtensionValue returns the value wrapped in a DER OCTET STRING, so it is unwrapped
		// before the base CRL number is parsed; the DRL must carry the delta CRL indicator
		// extension.
		byte[] drlBaseOctet = DEROctetString.getInstance(deltaCRLIndicator).getOctets();
		CRLNumber baseCrlNumber = CRLNumber.getInstance(drlBaseOctet);

		//获取该节点的CRL
		cn.append("crl").append(crlSegment);
		dn.append("cn=").append(cn.toString())
				.append(",o=")
				.append(X509Utils.transformCommaInDNValues(rdn.getValue().toString()))
				.append("CRL")
				.append(issuer.replace(rdnString, ""));

		// Reads the full CRL already stored in that node from its binary attribute; null means
		// none has been published there.
		X509CRL getCrl = ldapConnect.searchCrlEntry(dn.toString(), "certificateRevocationList;binary");
		// status records why storing fails. It starts as nothing found, and a CRL mismatch sets
		// CRL_NOT_MATCH. An ARL mismatch then raises that to CRL_AND_ARL_NOT_MATCH or else sets
		// ARL_NOT_MATCH, while a missing ARL leaves it unchanged.
		StoreDRLException status = StoreDRLException.ARL_AND_CRL_NOT_FOUND;
		if (null == getCrl) {
			logger.info("get crl is null");
		} else {
			byte[] extensionValue = getCrl.getExtensionValue(Extension.cRLNumber.getId());
			byte[] octets = DEROctetString.getInstance(extensionValue).getOctets();
			CRLNumber crlInstance = CRLNumber.getInstance(octets);
			System.out.println(getCrl);
			System.out.println(crl);
			logger.info("crlInstance.getCRLNumber(). {} ", crlInstance.getCRLNumber());
			logger.info("baseCrlNumber.getCRLNumber(). {} ", baseCrlNumber.getCRLNumber());

			// BigInteger equals compares numeric values: a DRL with base number 5 matches a stored
			// CRL numbered 5 and is written into that CRL's node.
			if (crlInstance.getCRLNumber().equals(baseCrlNumber.getCRLNumber())) {
				if (logger.isDebugEnabled()) {
					logger.debug("开始向LDAP服务器中插入DRL");
				}
				ldapConnect.addDRLEntry(dn.toString(), cn.toString(), crl.getEncoded());
				return;
			}
			status = StoreDRLException.CRL_NOT_MATCH;

		}

		//获取该节点的ARL
		cn.setLength(0);
		// Both buffers are emptied so the ARL DN is not appended onto the CRL DN built above.
		dn.setLength(0);
		cn.append("arl").append(crlSegment);
		dn.append("cn=").append(cn.toString())
				.append(",o=")
				.append(X509Utils.transformCommaInDNValues(rdn.getValue().toString()))
				.append("ARL")
				.append(issuer.replace(rdnString, ""));
		// Reached only when the CRL was missing or did not match. Example: base 5, stored CRL 4
		// and stored ARL 5 put the DRL into the arl node.
		X509CRL getArl = ldapConnect.searchCrlEntry(dn.toString(), "authorityRevocationList;binary");
		if (null == getArl) {
			logger.info("get arl is null");
		} else {
			byte[] extensionValue = getArl.getExtensionValue(Extension.cRLNumber.getId());
			byte[] octets = DEROctetString.getInstance(extensionValue).getOctets();
			CRLNumber crlInstance = CRLNumber.getInstance(octets);

			if (crlInstance.getCRLNumber().equals(baseCrlNumber.getCRLNumber())) {
				if (logger.isDebugEnabled()) {
					logger.debug("开始向LDAP服务器中插入DRL");
				}
				ldapConnect.addDRLEntry(dn.toString(), cn.toString(), crl.getEncoded());
				return;
			}
			if(StoreDRLException.CRL_NOT_MATCH.equals(status)){
				status = StoreDRLException.CRL_AND_ARL_NOT_MATCH;
			}else {
				status = StoreDRLException.ARL_NOT_MATCH;
			}
		}
		logger.error(status.getDescription());
		// Reached only when no stored list matched, so the message says which lists were missing
		// or mismatched.
		throw new Exception(status.getDescription());
	}

	/**
	 * Matches the same way as the other addDRLEntry, but both lookup DNs include st=<number>, so
	 * only lists published for that province are compared.
	 */
	private void addDRLEntry(int stateOrProvinceNum, int crlSegment, X509CRL crl)throws Exception{
		//定位到需要存储的节点(不知道是ARL还是CRL)
		String issuer = X509Utils.getIssuerByX509CRL(crl);
		LdapName ldapName = new LdapName(issuer);
		Rdn rdn = ldapName.getRdn(ldapName.size() - 1);
		String rdnString = rdn.toString();
		StringBuffer cn = new StringBuffer();
		StringBuffer dn = new StringBuffer();

		//获取DRL对应的基础CRL的crlNumber
		byte[] deltaCRLIndicator = crl.getExtensionValue(Extension.deltaCRLIndicator.getId());
		byte[] drlBaseOctet = DEROctetString.getInstance(deltaCRLIndicator).getOctets();
		CRLNumber baseCrlNumber = CRLNumber.getInstance(drlBaseOctet);

		//获取该节点的CRL
		cn.append("crl").append(crlSegment);
		dn.append("cn=").append(cn.toString())
				.append(",st=")
				.append(stateOrProvinceNum)
				.append(",o=")
				.append(X509Utils.transformCommaInDNValues(rdn.getValue().toString()))
				.append("CRL")
				.append(issuer.replace(rdnString,""));

		X509CRL getCrl = ldapConnect.searchCrlEntry(dn.toString(), "certificateRevocationList;binary");
		StoreDRLException status = StoreDRLException.ARL_AND_CRL_NOT_FOUND;
		if(null == getCrl){
			logger.info("get crl is null");
		}else {
			byte[] extensionValue = getCrl.getExtensionValue(Extension.cRLNumber.getId());
			byte[] octets = DEROctetString.getInstance(extensionValue).getOctets();
			CRLNumber crlInstance = CRLNumber.getInstance(octets);
			System.out.println(getCrl);
			System.out.println(crl);
			logger.info("crlInstance.getCRLNumber(). {}", crlInstance.getCRLNumber());
			logger.info("baseCrlNumber.getCRLNumber(). {}", baseCrlNumber.getCRLNumber());

			if(crlInstance.getCRLNumber().equals(baseCrlNumber.getCRLNumber())) {
				if(logger.isDebugEnabled()){
					logger.debug("开始向LDAP服务器中插入DRL");
				}
				ldapConnect.addDRLEntry(dn.toString(),cn.toString(),crl.getEncoded());
				return;
			}
			status = StoreDRLException.CRL_NOT_MATCH;

		}

		//获取该节点的ARL
		cn.setLength(0);
		dn.setLength(0);
		cn.append("arl").append(crlSegment);
		dn.append("cn=").append(cn.toString())
				.append(",st=")
				.append(stateOrProvinceNum)
				.append(",o=")
				.append(X509Utils.transformCommaInDNValues(rdn.getValue().toString()))
				.append("ARL")
				.append(issuer.replace(rdnString, ""));
		// The fallback ARL lookup stays within the same province node as the CRL lookup.
		X509CRL getArl = ldapConnect.searchCrlEntry(dn.toString(), "authorityRevocationList;binary");
		if(null == getArl){
			logger.info("get arl is null");
		}else {
			byte[] extensionValue = getArl.getExtensionValue(Extension.cRLNumber.getId());
			byte[] octets = DEROctetString.getInstance(extensionValue).getOctets();
			CRLNumber crlInstance = CRLNumber.getInstance(octets);

			if(crlInstance.getCRLNumber().equals(baseCrlNumber.getCRLNumber())) {
				if(logger.isDebugEnabled()){
					logger.debug("开始向LDAP服务器中插入DRL");
				}
				ldapConnect.addDRLEntry(dn.toString(),cn.toString(),crl.getEncoded());
				return;
			}
			if(StoreDRLException.CRL_NOT_MATCH.equals(status)){
				status = StoreDRLException.CRL_AND_ARL_NOT_MATCH;
			}else {
				status = StoreDRLException.ARL_NOT_MATCH;
			}
		}
		// Fails with ARL_AND_CRL_NOT_FOUND when neither list exists under this province and
		// segment.
		logger.error(status.getDescription());
		throw new Exception(status.getDescription());
	}


}
