/*
 * Turns a configured list of CRL extension entries into BouncyCastle Extension objects for a full
 * or delta CRL. changeExtensionFormat walks the entries in order and matches each entry's OID
 * against a fixed set of supported extensions. It builds each value from the CRL numbers, the
 * distribution URLs and the CA certificate held in the shared Constants.CA_INFO map. The public
 * helpers encode the authority key identifier, the issuer alternative name and a URI distribution
 * point name, and entries with any other OID are skipped.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlExtensionVO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.enums.CrlExtensionEnum;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaInfoVO;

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
import org.springframework.util.CollectionUtils;

/**
 * @Description:crl扩展项工具类
 */
public class CrlExtensionUtil {
    /**
     * The output follows input order, one Extension per matched entry, so a duplicated OID in the
     * input gives duplicated extensions; a null or empty input list returns an empty list. crlSn
     * is the number of this CRL, baseCrlSn is used only when isDelta is true, and isCaCrl chooses
     * which certificate kind the issuing distribution point is limited to.
     */
    public static List<Extension> changeExtensionFormat(List<CrlExtensionVO> crlExtensionVOList, Integer crlSn, Integer baseCrlSn,
                                                        String distCrlUrl, String distDrlUrl, Boolean isCaCrl, Boolean isDelta)
            throws NoSuchAlgorithmException, CertificateEncodingException, IOException,
            CertificateParsingException {
        Extension extension = null;
        Boolean isCritical = null;
        // The CA entry is looked up under the base algorithm type key, so the AKI and issuer
        // alternative name come from that CA's certificate.
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.BASE_ALG_TYPE);

        List<Extension> extensionList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(crlExtensionVOList)) {
            for (CrlExtensionVO item : crlExtensionVOList) {
                // 关键 -> true；非关键 -> false
                isCritical = item.getIsCritical().intValue() == CrlExtensionEnum.IS_CRITICAL.value;

                //授权密钥标识符
                if (item.getExtenOid().equals(Extension.authorityKeyIdentifier.getId())) {
                    // A null result means the CA certificate is absent, and the entry is then
                    // dropped rather than encoded.
                    extension = genAuthorityKeyIdentifier(isCritical, caInfoVO.getCaCert());
                    if (null != extension) {
                        extensionList.add(extension);
                    }
                }

                //颁发者别名
                if (item.getExtenOid().equals(Extension.issuerAlternativeName.getId())) {
                    // Dropped as well when the CA certificate has no subject alternative name to
                    // copy.
                    extension = genIssueAlternativeNameExtension(isCritical, caInfoVO.getCaCert());
                    if (null != extension) {
                        extensionList.add(extension);
                    }
                }

                // CRL序列号(CRL编号）
                if (item.getExtenOid().equals(Extension.cRLNumber.getId())) {
                    // Encodes crlSn as an ASN.1 INTEGER; for example crlSn 5 yields CRLNumber 5.
                    CRLNumber crlNumber = new CRLNumber(BigInteger.valueOf(crlSn.intValue()));
                    extension = new Extension(Extension.cRLNumber, isCritical, crlNumber.getEncoded());
                    extensionList.add(extension);
                }

                // 增量crl使用：基础CRL编号
                if (isDelta) {
                    // A delta CRL carries the number of the full CRL it extends; full CRLs ignore
                    // this entry.
                    if (item.getExtenOid().equals(Extension.deltaCRLIndicator.getId())) {
                        CRLNumber baseCrlNumber = new CRLNumber(BigInteger.valueOf(baseCrlSn.intValue()));
                        extension = new Extension(Extension.deltaCRLIndicator, isCritical, baseCrlNumber.getEncoded());
                        extensionList.add(extension);
                    }
                }

                //当前CRL分发点
                if (item.getExtenOid().equals(Extension.issuingDistributionPoint.getId()) && caInfoVO != null) {
                    DistributionPointName distributionPointName;
                    // A delta CRL advertises its own delta URL as the issuing point, and a full
                    // CRL advertises the full-CRL URL.
                    if (isDelta) {
                        distributionPointName = genDistributionPointName(distDrlUrl);
                    } else {
                        distributionPointName = genDistributionPointName(distCrlUrl);
                    }

                    // The flags are onlyContainsUserCerts, onlyContainsCACerts, no reason subset,
                    // not indirect, not attribute-only; isCaCrl true gives false/true, isCaCrl
                    // false gives true/false.
                    IssuingDistributionPoint distributionPoint = new IssuingDistributionPoint(distributionPointName,
                            !isCaCrl, isCaCrl, null, false, false);
                    extension = new Extension(Extension.issuingDistributionPoint, isCritical, distributionPoint.getEncoded());
                    extensionList.add(extension);
                }

                //最新CRL分发点（指向增量CRL）——完整CRL中使用
                if (!isDelta) {
                    // Only a full CRL gets freshestCRL, pointing readers to the delta CRL URL.
                    if (item.getExtenOid().equals(Extension.freshestCRL.getId())) {
                        DistributionPointName distributionPointName = genDistributionPointName(distDrlUrl);
                        // 构造DistributionPoint[]列表,CDP的点是必须要的
                        DistributionPoint[] points = new DistributionPoint[1];
                        // Reasons and CRL issuer are left null, so the point is identified by its
                        // name alone.
                        DistributionPoint point = new DistributionPoint(distributionPointName, null, null);
                        points[0] = point;
                        // 构造CRLDistPoint
                        CRLDistPoint crlDistPoint = new CRLDistPoint(points);
                        extension = new Extension(Extension.freshestCRL, isCritical, crlDistPoint.getEncoded());
                        extensionList.add(extension);
                    }
                }
            }
        }
        return extensionList;
    }

    /**
     * 生成extension对象
     */
    public static Extension genAuthorityKeyIdentifier(boolean isCritical, X509Certificate rootCert)
            throws NoSuchAlgorithmException, CertificateEncodingException, IOException {
        if (null != rootCert) {
            JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
            AuthorityKeyIdentifier authorityKeyIdentifier = extUtils.createAuthorityKeyIdentifier(rootCert);
            return new Extension(Extension.authorityKeyIdentifier, isCritical, authorityKeyIdentifier.getEncoded());
        }
        return null;
    }

    public static Extension genIssueAlternativeNameExtension(boolean isCritical, X509Certificate rootCert) throws
            IOException, CertificateParsingException {
        // getExtensionValue returns the extension value still wrapped in an OCTET STRING, which is
        // unwrapped before GeneralNames is parsed, so the CA's subject alternative names are
        // copied unchanged as issuer alternative names.
        if (null != rootCert && null != rootCert.getExtensionValue(Extension.subjectAlternativeName.getId())) {
            byte[] authority = rootCert.getExtensionValue(Extension.subjectAlternativeName.getId());
            GeneralNames generalNames = GeneralNames.getInstance(ASN1OctetString.getInstance(authority).getOctets());
            return new Extension(Extension.issuerAlternativeName, isCritical, generalNames.getEncoded());
        }
        return null;
    }

    /***
     * 功能描述:生成分发点信息
     * @param ldapUrl 分发点url
     * @return org.bouncycastle.asn1.x509.DistributionPointName
     */
    public static DistributionPointName genDistributionPointName(String ldapUrl) {
        // The URL bytes come from String.getBytes, which uses the platform default charset, and
        // are wrapped as a uniformResourceIdentifier GeneralName inside a fullName distribution
        // point.
        String distPoint = "";
        // A null URL is replaced with an empty string instead of throwing, so the resulting name
        // holds an empty URI.
        if (ldapUrl == null) {
            ldapUrl = distPoint;
        }
        /**
         * 封装成ASN1OctetString
         */
        DEROctetString instance = new DEROctetString(ldapUrl.getBytes());
        /**
         * 封装成GeneralName
         */
        GeneralName gn = new GeneralName(GeneralName.uniformResourceIdentifier, instance);
        /**
         * 再封装到GeneralNames
         */
        GeneralNames gns = new GeneralNames(gn);
        /**
         * 再封装到DistributionPointName
         */
        return new DistributionPointName(DistributionPointName.FULL_NAME, gns);
    }
}
