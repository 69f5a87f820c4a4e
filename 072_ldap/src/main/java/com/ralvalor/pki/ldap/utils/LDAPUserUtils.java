/*
 * Fetches certificates, revocation lists and cross-certificate pairs from an LDAP directory entry
 * named by an LDAP URL, and reads the URLs that point to such entries out of certificate and CRL
 * extensions. Every fetch goes through search, which reads one entry's attributes, and then
 * decodes the values of the attribute whose id matches a binary attribute name. Decoding uses one
 * shared Bouncy Castle X.509 CertificateFactory that the static initializer sets up before any
 * method runs. The extension readers return the first suitable URI as a string and throw when none
 * is present, so their result can be fed straight back into the search methods.
 */
package com.ralvalor.pki.ldap.utils;

import com.sun.jndi.ldap.LdapURL;
import com.ralvalor.pki.gmssl.asn1.x509.SubjectInformationAccess;
import com.ralvalor.pki.ldap.X509Utils;

import java.io.ByteArrayInputStream;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.TBSCertList;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.provider.X509CertPairParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.DefaultDirObjectFactory;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.query.LdapQueryBuilder;
import org.springframework.ldap.query.SearchScope;

import sun.security.provider.certpath.X509CertificatePair;

public class LDAPUserUtils {

    /**
     * Shared by every parsing method. It is created once in the static block below and only
     * assigned there.
     */
    private static CertificateFactory certificateFactory;

    private static Logger logger = LoggerFactory.getLogger(LDAPUserUtils.class);

    static {
        // The provider is registered only when none is present under the name "BC". It has to
        // happen before the factory lookup, because getInstance with provider "BC" fails when no
        // such provider is registered.
        if(Security.getProvider("BC") == null){
            Security.addProvider(new BouncyCastleProvider());
        }
        try {
            certificateFactory = CertificateFactory.getInstance("X.509", "BC");
        } catch (CertificateException | NoSuchProviderException e) {
            logger.error("获取证书工厂对象异常", e);
        }
    }
    
    /**
     * @param url    (String) LDAP 地址
     * @return Attributes
     */
    private static Attributes search(String url) throws Exception {
        LdapURL ldapURL = new LdapURL(url);
        String[] attrs = ldapURL.getAttributes() == null ? null : ldapURL.getAttributes().split(",");

        LdapContextSource lcs = new LdapContextSource();
        // Only the host and port go into the context source. The DN is applied below as the search
        // base.
        lcs.setUrl("ldap://" + ldapURL.getHost() + ":" + ldapURL.getPort());
        lcs.setDirObjectFactory(DefaultDirObjectFactory.class);
        // The context source must be initialized before an LdapTemplate is built from it.
        lcs.afterPropertiesSet();
        LdapTemplate ldapTemplate;
        try{
            ldapTemplate = new LdapTemplate(lcs);
            logger.info("连接服务器成功，开始查询相关内容");
        } catch (Exception e){
            logger.error("不能连接到服务器", e);
            throw new Exception("不能连接到服务器", e);
        }

        // OBJECT scope with the filter "(objectClass=*)" reads only the entry at the DN itself, so
        // at most one result is possible. The mapper returns that entry's raw attributes.
        Attributes attributes = ldapTemplate.searchForObject(LdapQueryBuilder.query()
                .base(ldapURL.getDN())
                .searchScope(SearchScope.OBJECT)
                .attributes(attrs)
                .filter("(objectClass=*)"), new ContextMapper<Attributes>() {
            @Override
            public Attributes mapFromContext(Object ctx) {
                return ((DirContextAdapter)ctx).getAttributes();
            }
        });

        return attributes;
    }

    /**
     * 根据URL查询证书
     * @param isCA 是否是CA证书
     */
    public static List<X509Certificate> searchCert(String url, boolean isCA) throws Exception {

        String attributeName;
        // Both names carry the ";binary" option so that the directory returns DER bytes, which are
        // cast to byte[] below.
        if (isCA){
           attributeName = "cACertificate;binary";
        }else{
            attributeName = "userCertificate;binary";
        }

        Attributes attributes = search(url);

        List<X509Certificate> certificates = new ArrayList<>();

        NamingEnumeration<String> iDs = attributes.getIDs();

        // Attribute ids are compared without regard to case. The result is an empty list when the
        // entry lacks the attribute.
        while (iDs.hasMore()){
            String id = iDs.next();
            if (id.equalsIgnoreCase(attributeName)){
                NamingEnumeration<?> all = attributes.get(id).getAll();
                while (all.hasMore()){
                    // Each value of a multi-valued attribute is decoded as one DER certificate.
                    X509Certificate certificate = (X509Certificate)certificateFactory.generateCertificate(new ByteArrayInputStream((byte[]) all.next()));
                    certificates.add(certificate);
                }
            }
        }

        return certificates;
    }

    /**
     * flag is the attribute id to read. The method returns the first value that the shared factory
     * turns into a non-null CRL.
     */
    public static X509CRL searchX509CRL(Attributes attributes, String flag) throws Exception {

        NamingEnumeration<String> iDs = attributes.getIDs();

        X509CRL x509CRL = null;
        while (iDs.hasMore()){
            String id = iDs.next();
            if(id.equalsIgnoreCase(flag)){
                NamingEnumeration<?> all = attributes.get(id).getAll();
                while(all.hasMore()){
                    x509CRL = (X509CRL)certificateFactory.generateCRL(new ByteArrayInputStream((byte[])all.next()));
                    // A null result moves on to the next value. The method returns as soon as it
                    // finds a CRL, so any later values are never parsed.
                    if (null != x509CRL){
                        return x509CRL;
                    }
                }
            }
        }

        // Reached when the entry has no attribute with this id, or when none of its values yields
        // a CRL.
        logger.error("没有查到相关 {} ", flag);
        throw new Exception(String.format("没有查到相关 %s", flag));
    }

    /**
     * The CRL, delta and authority revocation-list lookups below differ only in the attribute id
     * they pass.
     */
    public static X509CRL searchCRL(String url) throws Exception {

        Attributes attributes = search(url);

        return searchX509CRL(attributes, "certificateRevocationList;binary");
    }

    public static X509CRL searchDRL(String url) throws Exception {
        Attributes attributes = search(url);

        return searchX509CRL(attributes, "deltaRevocationList;binary");
    }

    public static X509CRL searchARL(String url) throws Exception {
        Attributes attributes = search(url);

        return searchX509CRL(attributes, "authorityRevocationList;binary");
    }


    public static List<X509CertificatePair> searchCrossCert(String url) throws Exception {

        Attributes attributes = search(url);

        List<X509CertificatePair> pairs = new ArrayList<>();

        NamingEnumeration<String> iDs = attributes.getIDs();
        while (iDs.hasMore()){
            String id = iDs.next();
            if (id.equalsIgnoreCase("crossCertificatePair;binary")){
                NamingEnumeration<?> all = attributes.get(id).getAll();
                while (all.hasMore()){
                    // A new parser is made for each value, and engineRead takes one pair from that
                    // value's bytes.
                    X509CertPairParser pairParser = new X509CertPairParser();
                    pairParser.engineInit(new ByteArrayInputStream((byte[])all.next()));
                    // The Bouncy Castle pair is converted by X509Utils into the pair type that
                    // this method returns.
                    X509CertificatePair pair = X509Utils.convertCertificatePair((org.bouncycastle.x509.X509CertificatePair)pairParser.engineRead());
                    pairs.add(pair);
                }
            }
        }
        return pairs;
    }

    public static String getSubjectURLWithCert(X509Certificate certificate) throws Exception {
        // The extensions are taken from the decoded to-be-signed part of the certificate. The
        // Subject Information Access entry whose access method equals the given OID supplies the
        // URL.
        TBSCertificate tbs = TBSCertificate.getInstance(certificate.getTBSCertificate());
        Extensions extensions = tbs.getExtensions();
        return subjectCertCommon(extensions, "1.3.6.1.5.5.7.48.5");
    }

    public static String getIssueURLWithCert(X509Certificate certificate) throws Exception {
        TBSCertificate tbs = TBSCertificate.getInstance(certificate.getTBSCertificate());
        Extensions extensions = tbs.getExtensions();
        // Looks for the caIssuers access method in the Authority Information Access extension.
        return issueCertCommon(extensions, AccessDescription.id_ad_caIssuers.getId());
    }

    public static String getCRLURLWithCert(X509Certificate certificate) throws  Exception {
        // getExtensionValue returns null when the extension is absent. Otherwise it returns the
        // value still wrapped in an OCTET STRING, which CrlCommon unwraps.
        byte[] extensionValue = certificate.getExtensionValue(Extension.cRLDistributionPoints.getId());
        if (logger.isDebugEnabled()){
            logger.debug("开始查询证书中cRLDistributionPoints扩展项");
        }
        return CrlCommon(extensionValue);
    }

    public static String getDRLURLWithCert(X509Certificate certificate) throws Exception {
        // freshestCRL is laid out the same way as cRLDistributionPoints, so the same parser serves
        // both.
        byte[] extensionValue = certificate.getExtensionValue(Extension.freshestCRL.getId());
        if (logger.isDebugEnabled()){
            logger.debug("开始查询证书中freshestCRL扩展项");
        }
        return CrlCommon(extensionValue);
    }

    public static String getIssueURLWithCRL(X509CRL crl) throws Exception {
        // Reads the caIssuers URL from the CRL's own Authority Information Access extension, using
        // the same lookup as certificates.
        TBSCertList tbs = TBSCertList.getInstance(crl.getTBSCertList());
        Extensions extensions = tbs.getExtensions();
        return issueCertCommon(extensions, AccessDescription.id_ad_caIssuers.getId());
    }

    private static String CrlCommon(byte[] extensionValue) throws Exception {
        // The extension is absent from the certificate
        if (extensionValue == null) {
            logger.error("这个证书没有相关扩展项");
            throw new Exception("this cert is not contains cRLDistributionPoints");
        }
        // parseExtensionValue strips the OCTET STRING wrapper before the bytes are read as a
        // distribution-point list.
        CRLDistPoint crlDistPoint = CRLDistPoint.getInstance(JcaX509ExtensionUtils.parseExtensionValue(extensionValue));
        DistributionPoint[] distributionPoints = crlDistPoint.getDistributionPoints();
        for (DistributionPoint distributionPoint : distributionPoints) {
            DistributionPointName distributionPointName = distributionPoint.getDistributionPoint();
            // Points without a name, or named relative to the CRL issuer, are skipped. Only a full
            // GeneralNames list can contain a URI.
            if (distributionPointName == null || distributionPointName.getType() != DistributionPointName.FULL_NAME) {
                continue;
            }
            GeneralNames generalNames = GeneralNames.getInstance(distributionPointName.getName().toASN1Primitive());
            GeneralName[] names = generalNames.getNames();
            for (GeneralName generalName : names) {
                // The first URI wins. For example, if point one is relative and point two lists a
                // directory name and then a URI, that URI is returned.
                if (generalName.getTagNo() == GeneralName.uniformResourceIdentifier) {
                    DERIA5String ia5String = DERIA5String.getInstance(generalName.getName());
                    // The IA5 octets are decoded as UTF-8, which gives the same result for ASCII
                    // URLs.
                    return new String(ia5String.getOctets(), "utf-8");
                }
            }
        }

        logger.error("这个证书没有相关扩展项");
        throw new Exception("this cert is not contains cRLDistributionPoints");
    }

    private static String issueCertCommon(Extensions extensions, String id) throws Exception {
        AuthorityInformationAccess access = AuthorityInformationAccess.fromExtensions(extensions);
        // A missing extension becomes an empty array, so control falls straight through to the
        // exception below.
        AccessDescription[] descs = access == null ? new AccessDescription[0] : access.getAccessDescriptions();

        for (AccessDescription desc : descs){
            if (desc.getAccessMethod().getId().equalsIgnoreCase(id)){
                // The location is expected to be a URI. A location of another GeneralName type,
                // such as a directory name, is not an IA5 string, and DERIA5String.getInstance
                // rejects it.
                GeneralName generalName = GeneralName.getInstance(desc.getAccessLocation());
                DERIA5String ia5String = DERIA5String.getInstance(generalName.getName());
                return new String(ia5String.getOctets(), "utf-8");
            }
        }
        logger.error("这个证书没有Authority Information Access扩展项");
        throw new Exception("this cert is not contains Authority Information Access");
    }

    private static String subjectCertCommon(Extensions extensions, String id) throws Exception {
        SubjectInformationAccess access = SubjectInformationAccess.fromExtensions(extensions);
        // Works like issueCertCommon but reads the Subject Information Access extension. A missing
        // extension ends in the exception below.
        AccessDescription[] descs = access == null ? new AccessDescription[0] : access.getAccessDescriptions();

        for (AccessDescription desc : descs){
            // Returns the first access description whose method OID matches, ignoring case. Any
            // later matches are never read.
            if (desc.getAccessMethod().getId().equalsIgnoreCase(id)){
                GeneralName generalName = GeneralName.getInstance(desc.getAccessLocation());
                DERIA5String ia5String = DERIA5String.getInstance(generalName.getName());
                return new String(ia5String.getOctets(), "utf-8");
            }
        }
        logger.error("这个证书没有Subject Information Accesss扩展项");
        throw new Exception("this cert is not contains Subject Information Access");
    }
}
