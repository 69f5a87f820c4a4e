/*
 * Builds the BouncyCastle X.509 extensions for a CRL from the extension entries of a CRL template.
 * changeExtensionFormat looks up the issuing CA in the shared Constants.CA_INFO map, then compares
 * each entry's OID with six known CRL extensions and appends the matching built extension; entries
 * matching none are skipped. The three helpers derive an authority key identifier from the CA
 * certificate, copy that certificate's subject alternative names into an issuer alternative name,
 * and wrap a URL as a full-name distribution point.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlExtensionVO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.enums.CrlExtensionEnum;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.util.CollectionUtils;

public class CrlExtensionUtil {
    /**
     * isCaCrl and isDelta are unboxed in conditions, so they must be non-null; crlSn must be
     * non-null whenever a CRL number entry is present, and baseCrlSn whenever a delta indicator
     * entry is present on a delta CRL.
     */
    public static List<Extension> changeExtensionFormat(List<CrlExtensionVO> crlExtensionVOList, Integer crlSn, Integer baseCrlSn,  String distCrlUrl, String distDrlUrl, Long caId, Boolean isCaCrl, Boolean isDelta)
                                            throws NoSuchAlgorithmException, CertificateEncodingException, IOException, CertificateParsingException{
        Extension extension = null;
        List<Extension> extensionList = null;
        Boolean isCritical = null;
        IssueCaBaseInfo issueCaBaseInfo = null;
        CaInfoVO adminCaInfo = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // For any CA but the admin one, the issuer details come straight from the shared map; the
        // admin entry is held as a CaInfoVO, so an IssueCaBaseInfo is built from it below.
        if(caId != Constants.ADMIN_CA_ID){
            issueCaBaseInfo = (IssueCaBaseInfo) Constants.CA_INFO.get(caId);
        }else {
            // Properties with matching names are copied first, then id, private key, key index,
            // key PIN, certificate and signing algorithm are set from the admin CA's differently
            // named sources.
            issueCaBaseInfo = new IssueCaBaseInfo();
            BeanUtils.copyProperties(adminCaInfo,issueCaBaseInfo);
            issueCaBaseInfo.setId(caId);
            issueCaBaseInfo.setPrivateKey(adminCaInfo.getRootPrivateKey());
            issueCaBaseInfo.setKeyIndex(adminCaInfo.getCaPwdBean().getKeyIndex());
            issueCaBaseInfo.setKeyPwd(adminCaInfo.getCaPwdBean().getPrivateKeyPin());
            issueCaBaseInfo.setCert(adminCaInfo.getCaCert());
            issueCaBaseInfo.setSignAlg(Integer.valueOf(adminCaInfo.getSignAlg()));
        }

        // The result is never null; it stays empty when the template has no entries.
        extensionList = new ArrayList<>();
        if(!CollectionUtils.isEmpty(crlExtensionVOList)){
          for(CrlExtensionVO item : crlExtensionVOList){
            // Critical only when the entry's flag equals the IS_CRITICAL value; any other value
            // makes the extension non-critical.
            isCritical = (item.getIsCritical().intValue() == CrlExtensionEnum.IS_CRITICAL.getValue());
            if(item.getExtenOid().equals(Extension.authorityKeyIdentifier.getId())){
                // A null CA certificate yields null, and then nothing is added.
                extension = genAuthorityKeyIdentifier(isCritical, issueCaBaseInfo.getCert());
                if(null != extension){
                    extensionList.add(extension);
                }
            }
            if(item.getExtenOid().equals(org.bouncycastle.asn1.x509.Extension.issuerAlternativeName.getId()))
            {
                // Skipped when the CA info or its certificate is missing, or when the certificate
                // has no subject alternative name.
                extension = (null == issueCaBaseInfo || null == issueCaBaseInfo.getCert()) ? null : genIssueAlternativeNameExtension(isCritical, issueCaBaseInfo.getCert());
                if(null != extension){
                    extensionList.add(extension);
                }
            }
            if(item.getExtenOid().equals(org.bouncycastle.asn1.x509.Extension.cRLNumber.getId()))
            {
                // For example, crlSn 42 becomes a CRL number extension holding the ASN.1 INTEGER
                // 42.
                CRLNumber crlNumber = new CRLNumber(BigInteger.valueOf(crlSn));
                extension = new Extension(org.bouncycastle.asn1.x509.Extension.cRLNumber, isCritical, crlNumber.getEncoded());
                extensionList.add(extension);
            }
            // Only delta CRLs carry this, and its value is the base CRL's number, for example
            // baseCrlSn 40 on a delta whose own crlSn is 42.
            if(isDelta && item.getExtenOid().equals(Extension.deltaCRLIndicator.getId())){
                CRLNumber baseCrlNumber = new CRLNumber(BigInteger.valueOf(baseCrlSn));
                extension = new Extension(Extension.deltaCRLIndicator, isCritical, baseCrlNumber.getEncoded());
                extensionList.add(extension);
            }

            if(item.getExtenOid().equals(Extension.issuingDistributionPoint.getId()) && issueCaBaseInfo != null){
                // A delta CRL names the delta URL as its distribution point, a full CRL names the
                // full CRL URL.
                DistributionPointName distributionPointName = genDistributionPointName(isDelta ? distDrlUrl : distCrlUrl);
                // Exactly one scope flag is set: a CA CRL claims to hold only CA certificates, any
                // other only user certificates; no reason subset, not indirect, no attribute
                // certificates.
                IssuingDistributionPoint distributionPoint = new IssuingDistributionPoint(distributionPointName, !isCaCrl, isCaCrl, null, false, false);
                 extension = new Extension(Extension.issuingDistributionPoint, isCritical, distributionPoint.getEncoded());
                extensionList.add(extension);
            }

            // Only full CRLs get a freshest-CRL pointer, and it names the delta CRL URL so that
            // readers can find newer revocations.
            if(!isDelta && item.getExtenOid().equals(Extension.freshestCRL.getId())){
                DistributionPointName distributionPointName = genDistributionPointName(distDrlUrl);
                DistributionPoint [] points = { new DistributionPoint(distributionPointName, null, null) };
                CRLDistPoint crlDistPoint = new CRLDistPoint(points);
                extension = new Extension(Extension.freshestCRL, isCritical, crlDistPoint.getEncoded());
                extensionList.add(extension);
            }
          }
        }

        return extensionList;
    }

    /**
     * Returns null when no certificate is given; otherwise BouncyCastle derives the identifier
     * from the CA certificate.
     */
    public static Extension genAuthorityKeyIdentifier(boolean isCritical, X509Certificate rootCert) throws NoSuchAlgorithmException,
            CertificateEncodingException, IOException {
        if(null != rootCert){
            JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
            AuthorityKeyIdentifier authorityKeyIdentifier = extUtils.createAuthorityKeyIdentifier(rootCert);
            return new Extension
                    (Extension.authorityKeyIdentifier, isCritical, authorityKeyIdentifier.getEncoded());
        }
        return null;
    }

    public static Extension genIssueAlternativeNameExtension(boolean isCritical, X509Certificate rootCert) throws IOException, CertificateParsingException {

        // getExtensionValue returns the DER OCTET STRING wrapping the extension value, so it is
        // unwrapped before parsing GeneralNames; the certificate itself must be non-null.
        if(null != rootCert.getExtensionValue(Extension.subjectAlternativeName.getId())){
            byte[] authority = rootCert.getExtensionValue(Extension.subjectAlternativeName.getId());
            GeneralNames generalNames = GeneralNames.getInstance(ASN1OctetString.getInstance(authority).getOctets());
            return new Extension(Extension.issuerAlternativeName, isCritical, generalNames.getEncoded());
        }
        return null;

    }

    /**
     * A null URL becomes an empty one; the URL bytes, in the platform default charset, become the
     * single URI name of a full-name distribution point.
     */
    public static DistributionPointName genDistributionPointName(String ldapUrl) {
        if(ldapUrl == null){
            ldapUrl = "";
        }
        DEROctetString instance = new DEROctetString(ldapUrl.getBytes());
        GeneralName gn = new GeneralName(GeneralName.uniformResourceIdentifier, instance);
        GeneralNames gns = new GeneralNames(gn);
        return new DistributionPointName(DistributionPointName.FULL_NAME, gns);
    }
}
