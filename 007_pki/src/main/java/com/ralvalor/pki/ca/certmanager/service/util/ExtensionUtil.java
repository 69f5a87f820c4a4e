/*
 * Converts certificate-template extension settings, request-supplied attribute values and CA
 * publication data (CRL, delta-CRL, OCSP and certificate URLs, the CA certificate, the policy URI)
 * into Bouncy Castle X.509 Extension objects. changeExtensionFormat is the main entry point: it
 * walks the template entries, sends each one by OID to a matching gen* builder, collects the
 * non-null results and passes them through removeRepatExtension so each OID appears once.
 * updateExtension works on an existing extension list instead, rebuilding the URL-, key- and
 * subject-dependent extensions from fresh inputs and appending them at the end.
 * buildTemplateCustomizeExtensions and getExtensionValueByEncodeType handle user-defined OIDs by
 * encoding a string value as one of six ASN.1 forms chosen by a numeric type code. The class holds
 * no mutable state; every method is static and works only on its arguments.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.TemplateCustomizeExtensionVO;
import com.ralvalor.pki.ca.core.ca.util.gm.IdentifyCode;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.KeyUsageEnum;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.extension.util.ExtensionAttr;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.ExtensionVO;
import com.ralvalor.pki.gmssl.asn1.x509.SubjectInformationAccess;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLExtensionUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CertPolicyId;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyMappings;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.PrivateKeyUsagePeriod;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility holder with only static methods and a logger, so calls share no state with one another.
 */
public class ExtensionUtil {

    private static final Logger logger = LoggerFactory.getLogger(ExtensionUtil.class);


    /**
     * 基于模板扩展项内容，获取到证书模板中扩展项，并封装到Extension
     */
    public static List<Extension> changeExtensionFormat(List<ExtensionVO> extensionVOList, Map<String, ExtensionAttr> params,
                                                        PublicKey userPublicKey, String subjectDn,
                                                        LdapOcspUrlVO ldapOcspUrlVO, boolean isSign) throws Exception {
        // Reused across loop iterations; each branch overwrites it before testing for null, so a
        // null from one builder never leaks into another branch.
        Extension extension = null;
        List<Extension> extensionList = new ArrayList<>();
        // Every entry is tested against every OID branch below, in order, so the order of
        // extensions in the result follows the template order, not the order of the branches.
        for (int i = 0; i < extensionVOList.size(); i++) {
            ExtensionVO extensionVO = extensionVOList.get(i);
            int criticalFlag = extensionVO.getIsCritical();
            // Only a flag equal to ExtensionInputEnum.YES's value marks the extension critical;
            // any other number, including unexpected ones, gives a non-critical extension.
            boolean isCritical = criticalFlag == ExtensionVO.ExtensionInputEnum.YES.getValue();

            // isSign chooses which half of the "sign#encrypt" key-usage value is used, so one
            // template can serve both a signing and an encryption certificate.
            if (extensionVO.getExtnId().equals(Extension.keyUsage.getId())) {
                //密钥用法
                extension = genKeyUsageExtension(extensionVO, isCritical, isSign);
                if (null != extension) {
                    extensionList.add(extension);
                }
            }


            if (extensionVO.getExtnId().equals(Extension.basicConstraints.getId())) {//基本限制
                extension = genBasicConstraintsExtension(extensionVO, isCritical);
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            // The CRL URL comes from ldapOcspUrlVO, not from the template value; when that URL is
            // blank the template entry is skipped without any log message.
            if (extensionVO.getExtnId().equals(Extension.cRLDistributionPoints.getId())//cRLDistributionPoints 
            		&& StringUtils.isNotBlank(ldapOcspUrlVO.getCrlUrl())) {
                extension = genCRLDistributionPointsExtension(extensionVO, isCritical, ldapOcspUrlVO.getCrlUrl());
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            if (extensionVO.getExtnId().equals(Extension.authorityKeyIdentifier.getId())) {//授权密钥标识
                // Builds from the CA certificate, so this yields null, and adds nothing, when
                // ldapOcspUrlVO has no CA certificate.
                extension = genAuthorityKeyIdentifier(extensionVO, isCritical, ldapOcspUrlVO.getCaCert());
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            if (extensionVO.getExtnId().equals(Extension.subjectKeyIdentifier.getId())) {//使用者密钥标识
                // Always yields an extension when userPublicKey is usable; the template value is
                // ignored.
                extension = genSubjectKeyIdentifierExtension(extensionVO, isCritical, userPublicKey);
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            if (extensionVO.getExtnId().equals(Extension.extendedKeyUsage.getId())) {//扩展密钥用法
                extension = genExtKeyUsage(extensionVO, isCritical);
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            // Built when at least one of the OCSP URL or the CA certificate URL is set; the
            // builder then includes whichever of the two are present.
            if (extensionVO.getExtnId().equals(Extension.authorityInfoAccess.getId()) 
            		&& (StringUtils.isNotBlank(ldapOcspUrlVO.getOcspUrl()) || StringUtils.isNotBlank(ldapOcspUrlVO.getCaCertUrl()))) {//授权信息访问
                extension = genAuthorityInfoAccessExtension(extensionVO, isCritical, ldapOcspUrlVO);
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            // Same rule as the authority entry, but the second URL is the subject certificate URL
            // rather than the CA certificate URL.
            if (extensionVO.getExtnId().equals(Extension.subjectInfoAccess.getId())  
            		&& (StringUtils.isNotBlank(ldapOcspUrlVO.getOcspUrl()) || StringUtils.isNotBlank(ldapOcspUrlVO.getCertUrl()))) {
                //使用者信息访问
                extension = genSubjectInfoAccessExtension(extensionVO, isCritical, ldapOcspUrlVO);
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            // The delta-CRL URL fills a freshest-CRL distribution point; a blank URL skips the
            // entry.
            if (extensionVO.getExtnId().equals(Extension.freshestCRL.getId()) 
            		&& StringUtils.isNotBlank(ldapOcspUrlVO.getDrlUrl())) {//最新的 CRL
                extension = genFreshestCRLExtension(extensionVO, isCritical, ldapOcspUrlVO.getDrlUrl());
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            if (extensionVO.getExtnId().equals("1.2.156.10260.4.1.3")) {//工商注册号
                // params must contain an attribute for this OID, and its value must be non-null;
                // otherwise the calls below throw NullPointerException.
                ExtensionAttr extensionAttr = params.get("1.2.156.10260.4.1.3");
                extension = genIcregistrationNumber(extensionVO, isCritical, extensionAttr.getAttrValue());
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            if (extensionVO.getExtnId().equals("1.2.156.10260.4.1.2")) {//保险号
                ExtensionAttr extensionAttr = params.get("1.2.156.10260.4.1.2");
                extension = genInsuranceNumber(extensionVO, isCritical, extensionAttr.getAttrValue());
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            if (extensionVO.getExtnId().equals("1.2.156.10260.4.1.1")) {//身份识别号

                // The attribute type lists "#"-separated ID type codes and the value lists
                // "="-separated numbers; the two lists are matched by position.
                ExtensionAttr extensionAttr = params.get("1.2.156.10260.4.1.1");

                //居民身份证（默认0）
                String residenterCardNumber = "";
                //军官身份证（默认2）
                String militaryOfficerCardNumber = "";
                //护照（默认1）
                String passportNumber = "";

                String type = extensionAttr.getAttrType();
                // For example type "0#2" with value "A=B" gives residenterCardNumber "A" and
                // militaryOfficerCardNumber "B", while passportNumber stays "".
                String[] typeStrs = type.split("#");//0#1#2
                String value = extensionAttr.getAttrValue();
                // String.split drops trailing empty parts, so valueStrs must have at least as many
                // parts as typeStrs or the indexing below throws ArrayIndexOutOfBoundsException.
                String[] valueStrs = value.split("=");

                // A code that appears twice keeps the later value; codes other than 0, 1 and 2 are
                // ignored but still use up a value position.
                for (int n = 0; n < typeStrs.length; n++) {
                    if ("0".equals(typeStrs[n])) {
                        residenterCardNumber = valueStrs[n];
                    }
                    if ("2".equals(typeStrs[n])) {
                        militaryOfficerCardNumber = valueStrs[n];
                    }
                    if ("1".equals(typeStrs[n])) {
                        passportNumber = valueStrs[n];
                    }
                }

                // The empty strings left for missing types become absent components inside
                // genIdentifyCode.
                extension = genIdentifyCode(extensionVO, isCritical, residenterCardNumber, militaryOfficerCardNumber, passportNumber);
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            if (extensionVO.getExtnId().equals("1.2.156.10260.4.1.4")) {//组织机构号
                // A blank value skips the entry entirely, unlike the registration and insurance
                // branches, which encode whatever string they get.
                ExtensionAttr extensionAttr = params.get("1.2.156.10260.4.1.4");
                if (StringUtils.isNotBlank(extensionAttr.getAttrValue())) {
                    extensionList.add(genOrganizationCode(extensionVO, isCritical, extensionAttr.getAttrValue()));
                }
            }

            if (extensionVO.getExtnId().equals("1.2.156.10260.4.1.5")) {//纳税人识别号
                ExtensionAttr extensionAttr = params.get("1.2.156.10260.4.1.5");
                if (StringUtils.isNotBlank(extensionAttr.getAttrValue())) {
                    extensionList.add(genTaxationNumber(extensionVO, isCritical, extensionAttr.getAttrValue()));
                }
            }

            //颁发者备用名称
            if (extensionVO.getExtnId().equals(Extension.issuerAlternativeName.getId())) {
                // The subject-alternative-name attribute is passed as a fallback source, used only
                // when no CA certificate is available.
                extension = genIssueAlternativeNameExtension(extensionVO, isCritical, ldapOcspUrlVO.getCaCert(),
                		params.get(Extension.subjectAlternativeName.getId()));
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            //使用者备用名称
            if (extensionVO.getExtnId().equals(Extension.subjectAlternativeName.getId()) && null != params) {
                ExtensionAttr extensionAttr = params.get(extensionVO.getExtnId());
                if (null != extensionAttr) {
                    extension = genSubjectAltNameExtension(extensionVO, isCritical, extensionAttr);
                    if (null != extension) {
                        extensionList.add(extension);
                    }
                }
            }

            // Reads the OID pairs straight from the template value; no request data takes part.
            if (extensionVO.getExtnId().equals(Extension.policyMappings.getId())) {//策略映射
                extension = genPolicyMappings(extensionVO, isCritical);
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            // Each policy OID in the template gets the configured policy URI as its qualifier, so
            // a blank URI skips the entry.
            if (extensionVO.getExtnId().equals(Extension.certificatePolicies.getId())//证书策略 
            		&& StringUtils.isNotBlank(ldapOcspUrlVO.getCertPolicy())) {
                extension = genCertificatePoliciesExtension(extensionVO, isCritical, ldapOcspUrlVO.getCertPolicy());
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

            // genNameConstraints can return null; adding it directly is tolerated because
            // removeRepatExtension drops null entries.
            if (extensionVO.getExtnId().equals(Extension.nameConstraints.getId())) {//名称限制
                extensionList.add(genNameConstraints(extensionVO, isCritical));
            }

            if (extensionVO.getExtnId().equals(Extension.policyConstraints.getId())) {//策略限制
                extensionList.add(genPolicyConstraints(extensionVO, isCritical));
            }

            // Extended key usage matches both this branch and the earlier one, producing two equal
            // extensions; removeRepatExtension keeps only the first.
            if (extensionVO.getExtnId().equals(Extension.extendedKeyUsage.getId())) {
                extensionVO.getValue().split("#");
                extensionList.add(genExtKeyUsage(extensionVO, isCritical));
            }

            if (extensionVO.getExtnId().equals(Extension.privateKeyUsagePeriod.getId())) {//私钥使用期限
                ExtensionAttr extensionAttr = params.get(extensionVO.getExtnId());

                // The attribute value holds the start and end times joined by "=", each trimmed
                // and parsed by DateTimeUtil.strToDate.
                String value = extensionAttr.getAttrValue();//2019-11-08 12:12:12=2020-11-08 12:12:12
                String[] values = value.split("=");

                // Any value that does not split into exactly two parts is skipped without a log
                // message.
                if (values.length == 2) {
                    Date notBefore = DateTimeUtil.strToDate(values[0].trim());
                    Date endAfter = DateTimeUtil.strToDate(values[1].trim());
                    extensionList.add(genPrivateKeyUsagePeriodExtension(extensionVO, isCritical, notBefore, endAfter));
                }
            }

            // The template value must be a decimal number; Long.valueOf throws
            // NumberFormatException otherwise.
            if (extensionVO.getExtnId().equals(Extension.inhibitAnyPolicy.getId())) {//任何策略抑制 
                extensionList.add(genInhibitAnyPolicy(extensionVO, isCritical));
            }

            // Built from the common name in subjectDn rather than from the template value.
            if (extensionVO.getExtnId().equals(Extension.subjectDirectoryAttributes.getId())) {//主体目录属性
                extension = genSubjectDirectoryAttributesExtension(extensionVO, isCritical, subjectDn);
                if (null != extension) {
                    extensionList.add(extension);
                }
            }

        }
        // Deduplicates by OID, keeping the first extension of each OID in its original position.
        return removeRepatExtension(extensionList);
    }

    /**
     * Returns a new list and leaves the input unchanged; entries that are null, have no OID, or
     * have a blank OID string are dropped.
     */
    public static List<Extension> removeRepatExtension(List<Extension> extensionList) {

        List<Extension> result = new ArrayList<>();
        Map<String, Object> repeatMap = new HashMap<>();
        Iterator<Extension> it = extensionList.iterator();

        while (it.hasNext()) {
            Extension extensionVO = it.next();
            if (null != extensionVO && null != extensionVO.getExtnId()) {
                if (!StringUtils.isBlank(extensionVO.getExtnId().getId())) {
                    // Only the first extension seen for an OID is kept; later ones just overwrite
                    // the map entry, which serves only as a seen-set. For example keyUsage, EKU,
                    // EKU gives keyUsage, EKU.
                    if (null == repeatMap.get(extensionVO.getExtnId().getId())) {
                        result.add(extensionVO);
                    }
                    repeatMap.put(extensionVO.getExtnId().getId(), extensionVO);
                }
            }

        }
        return result;
    }

    /**
     * 封装 OID=2.5.29.46 最新的 CRL
     */
    private static Extension genFreshestCRLExtension(ExtensionVO extensionVO, boolean isCritical, String ladpUrl) throws IOException {
        // The distribution point carries only a full name (the URL); the reasons and CRL issuer
        // fields are left null, and the template entry adds nothing.
        DistributionPointName dpn = genDistributionPointName(ladpUrl);

        CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[]{new DistributionPoint(dpn, null, null)});
        return new Extension(Extension.freshestCRL, isCritical, crlDistPoint.getEncoded());
    }

    /**
     * Overload without a template entry, used by updateExtension, which rebuilds this extension
     * from an existing one's critical flag.
     */
    private static Extension genFreshestCRLExtension(boolean isCritical, String ladpUrl) throws IOException {
        DistributionPointName dpn = genDistributionPointName(ladpUrl);

        CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[]{new DistributionPoint(dpn, null, null)});
        return new Extension(Extension.freshestCRL, isCritical, crlDistPoint.getEncoded());
    }

    /**
     * 封装 OID=1.2.156.10260.4.1.3 工商注册号
     */
    private static Extension genIcregistrationNumber(ExtensionVO extensionVO, boolean isCritical, String icregistrationNumber) {

        // The extension value is the string's raw bytes in the platform default charset, not a
        // DER-wrapped string, so readers must not expect an ASN.1 type here.
        return new Extension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.3"), isCritical, icregistrationNumber.getBytes());

    }

    /**
     * 封装 OID=1.2.156.10260.4.1.2 保险号
     */
    private static Extension genInsuranceNumber(ExtensionVO extensionVO, boolean isCritical, String insuranceNumber) {

        // Raw default-charset bytes of the number, with the same non-DER layout as the
        // registration number.
        return new Extension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.2"), isCritical, insuranceNumber.getBytes());

    }

    /**
     * 封装 OID=1.2.156.10260.4.1.4 组织机构号
     */
    private static Extension genOrganizationCode(ExtensionVO extensionVO, boolean isCritical, String organizationCode) {

        // Raw default-charset bytes of the code; changeExtensionFormat only calls this for
        // non-blank values.
        return new Extension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.4"), isCritical, organizationCode.getBytes());

    }


    /**
     * 封装 OID=1.2.156.10260.4.1.5 纳税人识别号
     */
    private static Extension genTaxationNumber(ExtensionVO extensionVO, boolean isCritical, String taxationNumber) {

        // Raw default-charset bytes of the number; changeExtensionFormat only calls this for
        // non-blank values.
        return new Extension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.5"), isCritical, taxationNumber.getBytes());

    }


    /**
     * 封装 OID=1.2.156.10260.4.1.1 身份识别号
     *
     * @param residenterCardNumberStr      居民身份证
     * @param militaryOfficerCardNumberStr 军官身份证
     * @param passportNumberStr            护照
     */
    private static Extension genIdentifyCode(ExtensionVO extensionVO, boolean isCritical, String residenterCardNumberStr,
                                             String militaryOfficerCardNumberStr, String passportNumberStr) throws IOException {

        // Each component stays null when its input is blank, so IdentifyCode receives only the IDs
        // actually supplied.
        DERPrintableString residenterCardNumberObj = null;

        DERUTF8String militaryOfficerCardNumberObj = null;

        DERPrintableString passportNumberObj = null;

        if (StringUtils.isNotBlank(residenterCardNumberStr)) {
            // PrintableString for the resident card and passport numbers, but UTF8String for the
            // military officer number below; the ASN.1 types differ on purpose of the constructor
            // signature.
            residenterCardNumberObj = new DERPrintableString(residenterCardNumberStr);
        }
        if (StringUtils.isNotBlank(militaryOfficerCardNumberStr)) {
            militaryOfficerCardNumberObj = new DERUTF8String(militaryOfficerCardNumberStr);
        }
        if (StringUtils.isNotBlank(passportNumberStr)) {
            passportNumberObj = new DERPrintableString(passportNumberStr);
        }


        // The three values are passed in this fixed order, whatever order the types had in the
        // attribute.
        IdentifyCode identifyCode = new IdentifyCode(residenterCardNumberObj, militaryOfficerCardNumberObj, passportNumberObj);
        Extension extension = new Extension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.1"), isCritical, identifyCode.getEncoded());

        return extension;
    }

    /**
     * OID=2.5.29.15 密钥用法
     */
    public static Extension genKeyUsageExtension(ExtensionVO extensionVO, boolean isCritical, boolean isSign) throws IOException {
        // Returns null rather than throwing for a missing entry or a blank value, so callers just
        // skip the extension.
        if (null == extensionVO || StringUtils.isBlank(extensionVO.getValue())) {
            return null;
        }
        // A bare "#" means both halves are empty; without this check split would return an empty
        // array.
        if (extensionVO.getValue().equalsIgnoreCase("#")) {
            return null;
        }
        // Format is "signUsages#encryptUsages", each a comma-separated list of KeyUsageEnum
        // indexes; the half picked is OR-ed into one bit mask.
        String values = extensionVO.getValue();// 0#0,1,2,3
        String[] valueArrays = values.split("#");
        if (valueArrays.length > 0) {
            // Signing certificates read the first half. For example "0,5#2,3" with isSign true
            // gives getKeyUsage(0) | getKeyUsage(5).
            if (isSign) {
                String[] usageValues = valueArrays[0].split(",");
                // A value like "#2,3" leaves the first half empty, so a signing certificate falls
                // through to the debug log and gets no key usage.
                if (usageValues.length > 0 && StringUtils.isNotBlank(valueArrays[0])) {
                    // Each index goes through Integer.valueOf, so a non-numeric or space-padded
                    // entry throws NumberFormatException instead of being skipped.
                    int usageValue = KeyUsageEnum.getKeyUsage(Integer.valueOf(usageValues[0]));
                    for (int n = 1; n < usageValues.length; n++) {
                        usageValue = usageValue | (KeyUsageEnum.getKeyUsage(Integer.valueOf(usageValues[n])));
                    }
                    return new Extension(Extension.keyUsage, isCritical, new KeyUsage(usageValue).getEncoded());
                }
            } else {
                // Non-signing certificates need both halves; "0,1#" splits to one part because
                // trailing empties are dropped, and so yields null.
                if (valueArrays.length == 2) {
                    String[] usageValues = valueArrays[1].split(",");

                    // No blank check is made here, but the length-2 test already excludes an empty
                    // second half, since split would have dropped it.
                    int usageValue = KeyUsageEnum.getKeyUsage(Integer.valueOf(usageValues[0]));
                    for (int n = 1; n < usageValues.length; n++) {
                        usageValue = usageValue | (KeyUsageEnum.getKeyUsage(Integer.valueOf(usageValues[n])));
                    }
                    return new Extension(Extension.keyUsage, isCritical, new KeyUsage(usageValue).getEncoded());
                }
            }
        }
        // Reached whenever the chosen half is missing or empty; the extension is omitted and only
        // a debug message records it.
        logger.debug("证书模板中有oid={} name={} 的扩展项信息,但是模板中缺少必要的值，没有封装到证书中", extensionVO.getExtnId(), extensionVO.getName());
        return null;
    }


    /**
     * OID=2.5.29.19 基本限制
     */
    public static Extension genBasicConstraintsExtension(ExtensionVO extensionVO, boolean isCritical) throws IOException {

        // Format is "isCA#pathLength", the path length being optional.
        String values = extensionVO.getValue();
        // 1#5
        if (StringUtils.isNotBlank(values)) {
            String[] valueArray = values.split("#");
            if (valueArray.length > 0) {
                // The first part is compared with ExtensionInputEnum.YES's value; any other number
                // makes a non-CA constraint, and a non-numeric part throws.
                boolean isCA = Integer.valueOf(valueArray[0]) == ExtensionVO.ExtensionInputEnum.YES.getValue();

                BasicConstraints basicConstraints = null;
                if (isCA) {
                    // BasicConstraints(int) marks the subject as a CA and sets pathLenConstraint
                    // to that number.
                    if (valueArray.length == 2) {
                        int length = Integer.valueOf(valueArray[1]);
                        basicConstraints = new BasicConstraints(length);
                    } else {
                        // A CA flag without a length gives a CA with no path length limit.
                        basicConstraints = new BasicConstraints(true);
                    }
                } else {
                    // Any trailing path length is ignored for a non-CA certificate.
                    basicConstraints = new BasicConstraints(false);
                }
                return new Extension(Extension.basicConstraints, isCritical, basicConstraints.getEncoded());
            }
        }

        logger.debug("证书模板中有oid={} name={} 的扩展项信息,但是模板中缺少必要的值，没有封装到证书中", extensionVO.getExtnId(), extensionVO.getName());
        return null;

    }

    /**
     * OID=2.5.29.37
     * 扩展密钥用法
     */
    public static Extension genExtKeyUsage(ExtensionVO extensionVO, boolean isCritical) throws IOException {
        // The value is a "#"-separated list of dotted OIDs, each becoming a KeyPurposeId in the
        // same order; two OIDs give a two-element ExtendedKeyUsage.
        String values = extensionVO.getValue();
        if (StringUtils.isNotBlank(values)) {
            if (!values.equalsIgnoreCase("#")) {
                String[] oidValues = values.split("#");
                KeyPurposeId[] keyPurposeIds = new KeyPurposeId[oidValues.length];
                ASN1EncodableVector oids = new ASN1EncodableVector();
                for (int i = 0; i < oidValues.length; i++) {
                    // A part that is not a valid dotted OID, including an empty part between two
                    // "#", makes ASN1ObjectIdentifier throw IllegalArgumentException.
                    keyPurposeIds[i] = KeyPurposeId.getInstance(new ASN1ObjectIdentifier(oidValues[i]));
                }
                ExtendedKeyUsage extendedKeyUsage = new ExtendedKeyUsage(keyPurposeIds);
                return new Extension(Extension.extendedKeyUsage, isCritical, extendedKeyUsage.getEncoded());
            }
        }
        logger.debug("证书模板中有oid={} name={} 的扩展项信息,但是模板中缺少必要的值，没有封装到证书中", extensionVO.getExtnId(), extensionVO.getName());
        return null;
    }


    /**
     * OID=2.5.29.35 授权密钥标识
     *
     * @param extensionVO
     * @param isCritical
     * @param rootCert
     * @return
     * @throws NoSuchAlgorithmException
     * @throws CertificateEncodingException
     * @throws IOException
     */
    public static Extension genAuthorityKeyIdentifier(ExtensionVO extensionVO, boolean isCritical,
                                                      X509Certificate rootCert) throws NoSuchAlgorithmException, CertificateEncodingException, IOException {


        // JcaX509ExtensionUtils derives the identifier from the CA certificate, so without one no
        // extension can be built.
        if (null != rootCert) {

            // Constructing the utility can throw NoSuchAlgorithmException, as it needs a SHA-1
            // digest to hash keys.
            JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();

            AuthorityKeyIdentifier authorityKeyIdentifier = extUtils.createAuthorityKeyIdentifier(rootCert);
            return new Extension(Extension.authorityKeyIdentifier, isCritical, authorityKeyIdentifier.getEncoded());
        }

        // updateExtension passes a null template entry, so the log call is guarded to avoid a
        // NullPointerException there.
        if (null != extensionVO) {
            logger.debug("证书模板中有oid={} name={} 的扩展项信息,但是模板中缺少必要的值，没有封装到证书中", extensionVO.getExtnId(), extensionVO.getName());
        }
        return null;
    }

    /**
     * OID=1.3.6.1.5.5.7.1.1 授权信息访问
     *
     * @param extensionVO
     * @param isCritical
     * @param ldapOcspUrlVO
     * @return
     * @throws IOException
     */
    public static Extension genAuthorityInfoAccessExtension(ExtensionVO extensionVO, boolean isCritical,
                                                            LdapOcspUrlVO ldapOcspUrlVO) throws IOException {

        // Builds up to two access descriptions from ldapOcspUrlVO; the template entry is not read
        // and may be null, as updateExtension passes.
        AccessDescription accessDescriptionOcsp = null;
        AccessDescription accessDescriptionCa = null;
        if (StringUtils.isNotBlank(ldapOcspUrlVO.getOcspUrl())) {
            // The URL's default-charset bytes are wrapped in an OCTET STRING; GeneralName tags the
            // URI choice implicitly, so the encoded content is just those bytes.
            DEROctetString string = new DEROctetString(ldapOcspUrlVO.getOcspUrl().getBytes());
            accessDescriptionOcsp = new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, string));
        }


        if (StringUtils.isNotBlank(ldapOcspUrlVO.getCaCertUrl())) {
            DEROctetString string = new DEROctetString(ldapOcspUrlVO.getCaCertUrl().getBytes());
            accessDescriptionCa = new AccessDescription(AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier, string));
        }
        // The array is chosen in steps: the OCSP-only case, then the CA-only case, and finally
        // both, with OCSP always listed first.
        AccessDescription[] accessDescriptions = null;
        if (null != accessDescriptionOcsp) {
            accessDescriptions = new AccessDescription[]{accessDescriptionOcsp};
        }
        if (null != accessDescriptionCa) {
            accessDescriptions = new AccessDescription[]{accessDescriptionCa};
        }

        if (null != accessDescriptionOcsp && null != accessDescriptionCa) {
            accessDescriptions = new AccessDescription[]{accessDescriptionOcsp, accessDescriptionCa};
        }
        // With neither URL set the result is null, which updateExtension uses to drop the
        // extension entirely.
        if (null != accessDescriptions) {
            AuthorityInformationAccess issueInfo = new AuthorityInformationAccess(accessDescriptions);
            return new Extension(Extension.authorityInfoAccess, isCritical, issueInfo.getEncoded());
        }
        return null;
    }


    /**
     * OID=1.3.6.1.5.5.7.1.11 使用者信息访问
     *
     * @param extensionVO
     * @param isCritical
     * @param ldapOcspUrlVO
     * @return
     * @throws IOException
     */
    public static Extension genSubjectInfoAccessExtension(ExtensionVO extensionVO, boolean isCritical,
                                                           LdapOcspUrlVO ldapOcspUrlVO) throws IOException {


        // Same scheme as the authority builder, but the second entry uses the caRepository method
        // with the subject certificate URL; the template entry may be null here too.
        AccessDescription accessDescriptionOcsp = null;
        AccessDescription accessDescriptionCa = null;
        if (StringUtils.isNotBlank(ldapOcspUrlVO.getOcspUrl())) {
            DEROctetString string = new DEROctetString(ldapOcspUrlVO.getOcspUrl().getBytes());
            accessDescriptionOcsp = new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, string));
        }


        if (StringUtils.isNotBlank(ldapOcspUrlVO.getCertUrl())) {
            DEROctetString string = new DEROctetString(ldapOcspUrlVO.getCertUrl().getBytes());
            accessDescriptionCa = new AccessDescription(SubjectInformationAccess.id_ad_caRepository, new GeneralName(GeneralName.uniformResourceIdentifier, string));
        }
        AccessDescription[] accessDescriptions = null;
        if (null != accessDescriptionOcsp) {
            accessDescriptions = new AccessDescription[]{accessDescriptionOcsp};
        }
        if (null != accessDescriptionCa) {
            accessDescriptions = new AccessDescription[]{accessDescriptionCa};
        }
        // Both present gives OCSP first and the repository second; one present gives a one-element
        // array.
        if (null != accessDescriptionOcsp && null != accessDescriptionCa) {
            accessDescriptions = new AccessDescription[]{accessDescriptionOcsp, accessDescriptionCa};
        }

        // With neither URL set no extension is returned.
        if (null != accessDescriptions) {
            SubjectInformationAccess issueInfo = new SubjectInformationAccess(accessDescriptions);
            return new Extension(Extension.subjectInfoAccess, isCritical, issueInfo.getEncoded());
        }
        return null;
    }

    /**
     * OID=2.5.29.14 使用者密钥标识
     *
     * @param extensionVO
     * @param isCritical
     * @param publicKey
     * @return
     * @throws IOException
     */
    public static Extension genSubjectKeyIdentifierExtension(ExtensionVO extensionVO, boolean isCritical,
                                                             PublicKey publicKey) throws IOException, NoSuchAlgorithmException {

        // Bouncy Castle computes the identifier as a SHA-1 hash of the public key's bits, so the
        // same key always gives the same identifier; the template entry is unused.
        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
        SubjectKeyIdentifier subjectKeyIdentifier = extUtils.createSubjectKeyIdentifier(publicKey);
        return new Extension(Extension.subjectKeyIdentifier, isCritical, subjectKeyIdentifier.getEncoded());
    }


    /**
     * Overload without a template entry, used by updateExtension to rebuild the identifier for a
     * new public key.
     */
    public static Extension genSubjectKeyIdentifierExtension(boolean isCritical,
                                                             PublicKey publicKey) throws IOException, NoSuchAlgorithmException {

        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
        SubjectKeyIdentifier subjectKeyIdentifier = extUtils.createSubjectKeyIdentifier(publicKey);
        return new Extension(Extension.subjectKeyIdentifier, isCritical, subjectKeyIdentifier.getEncoded());
    }


    /**
     * OID=2.5.29.16 私钥使用期限
     *
     * @param extensionVO
     * @param isCritical
     * @param notBefore
     * @param notAfter
     * @return
     * @throws IOException
     */
    public static Extension genPrivateKeyUsagePeriodExtension(ExtensionVO extensionVO, boolean isCritical,
                                                              Date notBefore, Date notAfter) throws NoSuchAlgorithmException, IOException {
        // Both times are encoded as GeneralizedTime, the only time type this extension allows.
        DERGeneralizedTime keyNotBefore = new DERGeneralizedTime(notBefore);
        DERGeneralizedTime keyNotAfter = new DERGeneralizedTime(notAfter);
        // Implicit tags [0] and [1] mark notBefore and notAfter, matching the
        // PrivateKeyUsagePeriod sequence that getInstance parses next.
        DERTaggedObject taggedNotBefore = new DERTaggedObject(false, 0, keyNotBefore);
        DERTaggedObject taggedNotAfter = new DERTaggedObject(false, 1, keyNotAfter);
        ASN1EncodableVector periodVector = new ASN1EncodableVector();
        periodVector.add(taggedNotBefore);
        periodVector.add(taggedNotAfter);

        // Parsing back through getInstance checks that the hand-built sequence has the expected
        // tagged form before it is encoded.
        PrivateKeyUsagePeriod privateKeyUsagePeriod = PrivateKeyUsagePeriod.getInstance(new DERSequence(periodVector));
        return new Extension(Extension.privateKeyUsagePeriod, isCritical, privateKeyUsagePeriod.getEncoded());
    }


    /**
     * OID=2.5.29.17 使用者备用名称
     *
     * @param extensionVO
     * @param isCritical
     * @return
     * @throws IOException
     */
    public static Extension genSubjectAltNameExtension(ExtensionVO extensionVO, boolean isCritical,
                                                       ExtensionAttr extensionAttr) throws IOException, NamingException {
        // A null attribute, a blank or bare "#" value, or a blank or bare "#" type all give null
        // rather than an error.
        if (null != extensionAttr) {
            String value = extensionAttr.getAttrValue();
            if (StringUtils.isBlank(value)) {
                return null;
            }
            if (value.equalsIgnoreCase("#")) {
                return null;
            }
            String type = extensionAttr.getAttrType();
            if (StringUtils.isBlank(type)) {
                return null;
            }

            if (type.equalsIgnoreCase("#")) {
                return null;
            }

            // Types and values are parallel "#"-separated lists; the array length follows the
            // types, so values needs at least as many parts or indexing throws.
            String[] types = type.split("#");
            String[] values = value.split("#");
            GeneralName[] generalNameArray = new GeneralName[types.length];

            for (int n = 0; n < types.length; n++) {
                GeneralName generalName = null;
                //主体名称 ---> DN
                if (Integer.valueOf(types[n]) == 4) {
                    X500Name x500Name = DnUtil.getRFC4519X500Name(values[n]);

                    generalName = new GeneralName(x500Name);
                } else {
                    // Other types go to GeneralName(int, String); for example types "2#1" make the
                    // first value a dNSName and the second an rfc822Name, and a type that
                    // constructor does not accept throws IllegalArgumentException.
                    generalName = new GeneralName(Integer.valueOf(types[n]), values[n]);
                }
                generalNameArray[n] = generalName;

            }

            // Name order in the extension follows the attribute order.
            GeneralNames generalNames = new GeneralNames(generalNameArray);
            return new Extension(Extension.subjectAlternativeName, isCritical, generalNames.getEncoded());
        }
        return null;
    }


    /**
     * OID=2.5.29.18 颁发者备用名称
     *
     * @throws IOException
     * @throws NamingException
     */
    public static Extension genIssueAlternativeNameExtension(ExtensionVO extensionVO, boolean isCritical,
                                                             X509Certificate rootCert, ExtensionAttr subjectAlternativeName) throws IOException, NamingException {


        // With a CA certificate, its subject alternative names are copied as the issuer
        // alternative names of the new certificate.
        if (null != rootCert && null != rootCert.getExtensionValue(Extension.subjectAlternativeName.getId())) {
            byte[] authority = rootCert.getExtensionValue(Extension.subjectAlternativeName.getId());
            // getExtensionValue returns the extension value wrapped in a DER OCTET STRING, so it
            // is unwrapped once before parsing as GeneralNames.
            GeneralNames generalNames = GeneralNames.getInstance(ASN1OctetString.getInstance(authority).getOctets());
            return new Extension(Extension.issuerAlternativeName, isCritical, generalNames.getEncoded());
        }

        // Without a CA certificate, the subject-alternative-name attribute is reused as the
        // issuer's names.
        if (null == rootCert && null != subjectAlternativeName) {
            // The critical flag here only affects the temporary extension; the returned one uses
            // isCritical.
            Extension extension = ExtensionUtil.genSubjectAltNameExtension(null, false, subjectAlternativeName);
            if (null == extension) {
                return null;
            }

            // Unwraps the temporary extension's value and re-labels the same GeneralNames under
            // the issuer-alternative-name OID.
            GeneralNames generalNames = GeneralNames.getInstance(extension.getExtnValue().getOctets());
            return new Extension(Extension.issuerAlternativeName, isCritical, generalNames.getEncoded());
        }
        // A CA certificate without a subject alternative name extension ends here with null; the
        // attribute fallback is not used in that case.
        return null;
    }

    /**
     * 主体目录属性
     *
     * @param subjectDn
     * @return
     * @throws IOException
     * @throws NamingException
     */
    public static Extension genSubjectDirectoryAttributesExtension(ExtensionVO extensionVO, boolean isCritical, String subjectDn) throws IOException, NamingException {
        X500Name x500Name = DnUtil.getRFC4519X500Name(subjectDn);
        RDN[] rdns = x500Name.getRDNs(new ASN1ObjectIdentifier("2.5.4.3"));
        String cn = null;
        // When the DN has several CN RDNs, the last one in X500Name order wins; with none, cn
        // stays null when handed on.
        for (int i = 0; i < rdns.length; i++) {
            RDN rdn = rdns[i];
            AttributeTypeAndValue value = rdn.getFirst();
            // Only the first attribute of each RDN is read, so a multi-valued RDN contributes just
            // one value.
            cn = value.getValue().toString();
        }
        return GMSSLExtensionUtils.genSubjectDirectoryAttributesExtension(cn, isCritical);
    }


    /**
     * Overload without a template entry, used by updateExtension; the CN rule is the same.
     */
    public static Extension genSubjectDirectoryAttributesExtension(boolean isCritical, String subjectDn) throws IOException, NamingException {
        X500Name x500Name = DnUtil.getRFC4519X500Name(subjectDn);
        RDN[] rdns = x500Name.getRDNs(new ASN1ObjectIdentifier("2.5.4.3"));
        String cn = null;
        for (int i = 0; i < rdns.length; i++) {
            RDN rdn = rdns[i];
            AttributeTypeAndValue value = rdn.getFirst();
            cn = value.getValue().toString();
        }
        return GMSSLExtensionUtils.genSubjectDirectoryAttributesExtension(cn, isCritical);
    }
    
    /**
     * The template entry is ignored; the point holds only the given URL as its full name.
     */
    public static Extension genCRLDistributionPointsExtension(ExtensionVO extensionVO, boolean isCritical,
            String crlLdapUrl) throws IOException {

        DistributionPointName dpn = genDistributionPointName(crlLdapUrl);

        CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[]{new DistributionPoint(dpn, null, null)});
        return new Extension(Extension.cRLDistributionPoints, isCritical, crlDistPoint.getEncoded());
    }
    

    /**
     * OID=2.5.29.31 CRL 分发点
     *
     * @param isCritical
     * @param crlLdapUrl
     * @return
     * @throws IOException
     */
    public static Extension genCRLDistributionPointsExtension(boolean isCritical,
                                                              String crlLdapUrl) throws IOException {

        // Overload without a template entry, used by updateExtension when the CRL URL changes.
        DistributionPointName dpn = genDistributionPointName(crlLdapUrl);

        CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[]{new DistributionPoint(dpn, null, null)});
        return new Extension(Extension.cRLDistributionPoints, isCritical, crlDistPoint.getEncoded());
    }

    /**
     * Shared by the CRL and freshest-CRL builders; a null URL throws NullPointerException from
     * getBytes.
     */
    public static DistributionPointName genDistributionPointName(String ldapUrl) {

        // The URL's default-charset bytes go into an OCTET STRING that the implicit URI tag
        // re-tags, as in the access-description builders.
        DEROctetString instance = new DEROctetString(ldapUrl.getBytes());
        GeneralName gn = new GeneralName(GeneralName.uniformResourceIdentifier, instance);

        GeneralNames gns = new GeneralNames(gn);
        // Tag 0 selects the fullName choice of DistributionPointName, holding the single URI.
        DistributionPointName dpn = new DistributionPointName(0, gns);

        return dpn;
    }

    /**
     * OID=2.5.29.27 增量 CRL 指示符
     *
     * @param drlNumber
     * @return
     * @throws IOException
     */
    public static Extension genDRLExtension(int drlNumber) throws IOException {

        // Always critical regardless of any setting; the number given is encoded as the base CRL
        // number, so 7 becomes INTEGER 7.
        CRLNumber basecrlnum = new CRLNumber(BigInteger.valueOf(drlNumber));
        return new Extension(Extension.deltaCRLIndicator, true, basecrlnum.getEncoded());
    }

    /**
     * OID=2.5.29.33 策略映射
     *
     * @param extensionVO
     * @param isCritical
     * @return
     * @throws IOException
     */
    public static Extension genPolicyMappings(ExtensionVO extensionVO, boolean isCritical) throws IOException {

        // Format is "issuerOid#subjectOid" pairs joined by "||"; each pair fills the same index of
        // both arrays.
        String[] values = extensionVO.getValue().split("\\|\\|");

        CertPolicyId[] issuerDomainPolicy = new CertPolicyId[values.length];
        CertPolicyId[] subjectDomainPolicy = new CertPolicyId[values.length];
        for (int i = 0; i < values.length; i++) {
            String[] oids = values[i].split("#");
            // A pair that does not split into exactly two parts leaves both slots at that index
            // null.
            if (oids.length == 2) {
                issuerDomainPolicy[i] = CertPolicyId.getInstance(new ASN1ObjectIdentifier(oids[0]));
                subjectDomainPolicy[i] = CertPolicyId.getInstance(new ASN1ObjectIdentifier(oids[1]));
            }
        }

        // The two arrays are handed over as parallel lists of issuer and subject domain policies.
        PolicyMappings policyMappings = new PolicyMappings(issuerDomainPolicy, subjectDomainPolicy);
        return new Extension(Extension.policyMappings, isCritical, policyMappings.getEncoded());
    }


    /**
     * OID=2.5.29.32 证书策略
     *
     * @param extensionVO
     * @param isCritical
     * @param uri
     * @return
     * @throws IOException
     */
    public static Extension genCertificatePoliciesExtension(ExtensionVO extensionVO, boolean isCritical,
                                                            String uri) throws IOException {
        // A blank template value gives null; the URI itself is not checked here, as
        // changeExtensionFormat only calls this for a non-blank one.
        if (StringUtils.isNotBlank(extensionVO.getValue())) {
            // The value is a "#"-separated list of policy OIDs; "1.2.3#1.2.4" yields two
            // PolicyInformation entries, each with the same URI.
            String[] values = extensionVO.getValue().split("#");
            PolicyInformation[] policyInformations = new PolicyInformation[values.length];

            for (int i = 0; i < values.length; i++) {
                // PolicyQualifierInfo(String) builds a CPS-pointer qualifier holding the URI, and
                // the one-element sequence becomes that policy's qualifier list.
                PolicyQualifierInfo policyQualifierInfo = new PolicyQualifierInfo(uri);
                ASN1Sequence asn1Sequence = new DERSequence(policyQualifierInfo);
                PolicyInformation policyInformation = new PolicyInformation(new ASN1ObjectIdentifier(values[i]), asn1Sequence);
                policyInformations[i] = policyInformation;
            }
            // Policies appear in the template's order.
            CertificatePolicies gertificatePolicies = new CertificatePolicies(policyInformations);
            return new Extension(Extension.certificatePolicies, isCritical, gertificatePolicies.getEncoded());
        }
        return null;
    }


    /**
     * OID=2.5.29.30 名称限制
     *
     * @param extensionVO
     * @param isCritical
     * @return
     * @throws IOException
     */
    public static Extension genNameConstraints(ExtensionVO extensionVO, boolean isCritical) throws IOException {

        // The format is "permitted||excluded", each side being '|'-separated "type#Base64(value)".
        // Trailing empty parts are kept, so a value with nothing after "||" still has length 2
        // and yields an extension without excluded subtrees.
        String[] values = extensionVO.getValue().split("\\|\\|", -1);
        // Both stay null unless their half holds at least one usable entry, so NameConstraints
        // omits empty parts.
        GeneralSubtree[] excluded = null;
        GeneralSubtree[] permitted = null;
        // A value with no "||" has one part and yields null; more than one "||" gives more parts
        // and also null.
        if (values.length == 2) {
            String permit = values[0];
            if (StringUtils.isNotBlank(permit)) {

                String[] permitteds = values[0].split("\\|");
                List<GeneralSubtree> permittedList = new ArrayList<>();

                for (int i = 0; i < permitteds.length; i++) {
                    String[] key = permitteds[i].split("#");
                    // Types 0 and 5 are not built from a string and are skipped. Every subtree has
                    // minimum 0 and no maximum.
                    if (0 != Integer.valueOf(key[0]) && 5 != Integer.valueOf(key[0])) {
                        // The name part is Base64-decoded to a string in the platform default
                        // charset and, for permitted names only, trimmed before use.
                        String dnsName = new String(Base64.decode(key[1]));
                        // The type code picks the GeneralName choice, so the decoded text must
                        // suit GeneralName(int, String) for that type or it throws.
                        GeneralName generalName = new GeneralName(Integer.valueOf(key[0]), dnsName.trim());
                        permittedList.add(new GeneralSubtree(generalName, new BigInteger(String.valueOf(0)), null));
                    }
                }
                // An empty list becomes null so the permitted subtrees field is left out instead
                // of encoded empty.
                permitted = permittedList.isEmpty() ? null : permittedList.toArray(new GeneralSubtree[0]);
            }
            String noPermit = values[1];
            if (StringUtils.isNotBlank(noPermit)) {
                // Same "|"-separated "type#Base64" entries as the permitted half.
                String[] noPermitteds = values[1].split("\\|");
                List<GeneralSubtree> excludedList = new ArrayList<>();

                for (int i = 0; i < noPermitteds.length; i++) {
                    String[] key = noPermitteds[i].split("#");
                    if (0 != Integer.valueOf(key[0]) && 5 != Integer.valueOf(key[0])) {
                        String dnsName = new String(Base64.decode(key[1]));
                        // Excluded names are used as decoded, without the trim applied to
                        // permitted names.
                        GeneralName generalName = new GeneralName(Integer.valueOf(key[0]), dnsName);
                        excludedList.add(new GeneralSubtree(generalName, new BigInteger(String.valueOf(0)), null));
                    }
                }
                excluded = excludedList.isEmpty() ? null : excludedList.toArray(new GeneralSubtree[0]);
            }

            // When both halves are empty the extension still appears with neither subtree field
            // set.
            NameConstraints nameConstraints = new NameConstraints(permitted, excluded);
            return new Extension(Extension.nameConstraints, isCritical, nameConstraints.getEncoded());
        }

        return null;
    }

    /**
     * OID=2.5.29.36 策略限制
     *
     * 值格式：requireExplicitPolicy#inhibitPolicyMapping
     *
     * @param extensionVO
     * @param isCritical
     * @return
     * @throws IOException
     */
    public static Extension genPolicyConstraints(ExtensionVO extensionVO, boolean isCritical) throws IOException {

        // An empty value still splits to one empty part, and BigInteger then throws
        // NumberFormatException; values must be decimal numbers.
        String[] values = extensionVO.getValue().split("#");
        BigInteger requireExplicitPolicy = null;
        BigInteger inhibitPolicyMapping = null;
        // "3" sets requireExplicitPolicy 3 with inhibitPolicyMapping absent, while "3#0" sets
        // both; parts after the second are ignored.
        if (values.length >= 1) {
            requireExplicitPolicy = new BigInteger(values[0]);
        }
        if (values.length >= 2) {
            inhibitPolicyMapping = new BigInteger(values[1]);
        }

        // A null field is left out of the encoded sequence.
        PolicyConstraints policyConstraints = new PolicyConstraints(requireExplicitPolicy, inhibitPolicyMapping);
        return new Extension(Extension.policyConstraints, isCritical, policyConstraints.getEncoded());
    }

    /**
     * OID=2.5.29.54 任何策略抑制
     *
     * @param extensionVO
     * @param isCritical
     * @return
     */
    public static Extension genInhibitAnyPolicy(ExtensionVO extensionVO, boolean isCritical) throws IOException {

        // The template value is the decimal skipCerts count, so "0" encodes INTEGER 0; non-numeric
        // text throws NumberFormatException.
        ASN1Integer integer = new ASN1Integer(Long.valueOf(extensionVO.getValue()));
        return new Extension(Extension.inhibitAnyPolicy, isCritical, integer.getEncoded());
    }

    /**
     * Parses the decimal CRL number into a BigInteger; a non-numeric string throws
     * NumberFormatException, and an encoding failure is rethrown as IllegalArgumentException.
     */
    public static Extension genCrlNumber(boolean isCritical, String crlNumber) {
        try {
            return new Extension(Extension.cRLNumber, isCritical, new CRLNumber(new BigInteger(crlNumber)).getEncoded());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }


    public static List<Extension> updateExtension(List<Extension> extensions,
                                                  LdapOcspUrlVO ldapOcspUrlVO, String subjectDn, PublicKey userPublickey) throws Exception {
        // Mutates and returns the given list, which must therefore support Iterator.remove and
        // add; each matched extension is removed and a rebuilt one kept aside.
        Iterator<Extension> it = extensions.iterator();
        //crl
        Extension crlExtension = null;
        //最新的crl
        Extension drlExtension = null;
        //使用者密钥标识
        Extension subjectKeyExtension = null;
        //主体目录属性
        Extension subjectDirectory = null;
        //授权密钥标识
        Extension authorityKeyIdentifier = null;

        Extension subjectInfoAccessKeyIdentifer = null;
        Extension authorityInfoAccessKeyIdentifer = null;

        while (it.hasNext()) {
            Extension extension = it.next();
            // The CRL point is replaced only when a CRL URL is set; otherwise the existing
            // extension stays as it is.
            if (extension.getExtnId().getId().equals(Extension.cRLDistributionPoints.getId())
            		&& StringUtils.isNotBlank(ldapOcspUrlVO.getCrlUrl())) {
                // The rebuilt extension keeps the old one's critical flag.
                crlExtension = genCRLDistributionPointsExtension(extension.isCritical(), ldapOcspUrlVO.getCrlUrl());
                it.remove();
            }
            // Same rule for the freshest-CRL point and the delta-CRL URL.
            if (extension.getExtnId().getId().equals(Extension.freshestCRL.getId()) 
            		&& StringUtils.isNotBlank(ldapOcspUrlVO.getDrlUrl())) {
                drlExtension = genFreshestCRLExtension(extension.isCritical(), ldapOcspUrlVO.getDrlUrl());
                it.remove();
            }
            // The subject key identifier is always rebuilt from userPublickey, so a list copied
            // from another certificate gets the new key's identifier.
            if (extension.getExtnId().getId().equals(Extension.subjectKeyIdentifier.getId())) {
                subjectKeyExtension = genSubjectKeyIdentifierExtension(extension.isCritical(), userPublickey);
                it.remove();
            }
            // Always rebuilt from subjectDn's common name.
            if (extension.getExtnId().getId().equals(Extension.subjectDirectoryAttributes.getId())) {
                subjectDirectory = genSubjectDirectoryAttributesExtension(extension.isCritical(), subjectDn);
                it.remove();
            }
            // Passes a null template entry, which genAuthorityKeyIdentifier allows; with no CA
            // certificate it returns null and the old extension is simply gone.
            if (extension.getExtnId().getId().equals(Extension.authorityKeyIdentifier.getId())) {
                authorityKeyIdentifier = genAuthorityKeyIdentifier(null, extension.isCritical(), ldapOcspUrlVO.getCaCert());
                it.remove();
            }
            // Removed even when no URLs are set; the builder then returns null and the extension
            // disappears from the list.
            if (extension.getExtnId().getId().equals(Extension.subjectInfoAccess.getId())) {
                subjectInfoAccessKeyIdentifer = genSubjectInfoAccessExtension(null, extension.isCritical(), ldapOcspUrlVO);
                it.remove();
            }
            // Same as the subject entry: with neither OCSP nor CA certificate URL the extension is
            // dropped.
            if (extension.getExtnId().getId().equals(Extension.authorityInfoAccess.getId())) {
                authorityInfoAccessKeyIdentifer = genAuthorityInfoAccessExtension(null, extension.isCritical(), ldapOcspUrlVO);
                it.remove();
            }
        }
        // Rebuilt extensions are appended at the end in this fixed order, not at their old
        // positions; only non-null results are added.
        if (null != crlExtension) {
            extensions.add(crlExtension);
        }
        if (null != drlExtension) {
            extensions.add(drlExtension);
        }
        if (null != subjectKeyExtension) {
            extensions.add(subjectKeyExtension);
        }
        if (null != subjectDirectory) {
            extensions.add(subjectDirectory);
        }
        if (null != authorityKeyIdentifier) {
            extensions.add(authorityKeyIdentifier);
        }
        if (null != subjectInfoAccessKeyIdentifer) {
            extensions.add(subjectInfoAccessKeyIdentifer);
        }
        if (null != authorityInfoAccessKeyIdentifer) {
            extensions.add(authorityInfoAccessKeyIdentifer);
        }

        return extensions;
    }

    /**
     * 根据模板自定义扩展项生成扩展
     *
     * @param templateCustomizeExtensionVOList
     * @param extensionAttrs
     * @return
     */
    public static List<Extension> buildTemplateCustomizeExtensions(List<TemplateCustomizeExtensionVO> templateCustomizeExtensionVOList,
                                                                   Map<String, ExtensionAttr> extensionAttrs) throws CustomizeExtenException {

        // Builds one extension per template custom OID that has a matching attribute; entries
        // without one are skipped.
        List<Extension> extensionList = new ArrayList<>();

        for (TemplateCustomizeExtensionVO templateCustomizeExtensionVO : templateCustomizeExtensionVOList) {
            Extension extension = null;
            String customizeExtenOid = templateCustomizeExtensionVO.getCustomizeExtenOid();

            // The attribute map is keyed by the custom OID string, so the template OID and the
            // request key must match exactly.
            ExtensionAttr extensionAttr = extensionAttrs.get(customizeExtenOid);

            if (extensionAttr != null) {
                // The attribute type holds the encode type code; a non-numeric or null type throws
                // here before any value is read.
                Integer encodeType = Integer.valueOf(extensionAttr.getAttrType());
                String value = extensionAttr.getAttrValue();

                if (StringUtils.isNotBlank(value)) {
                    // For example code 5 with value "abc" gives the DER UTF8String of "abc" as the
                    // extension value.
                    byte[] extensionValueByEncodeType = getExtensionValueByEncodeType(encodeType, value);
                    // A critical flag of 0 means non-critical and any other number means critical;
                    // intern() lets equal OIDs share one cached instance.
                    extension = new Extension(new ASN1ObjectIdentifier(customizeExtenOid).intern(), (templateCustomizeExtensionVO.getIsCritical() == 0) ? false : true, extensionValueByEncodeType);
                } else {
                    // A blank value still produces the extension, with empty value bytes and no
                    // encoding step.
                    extension = new Extension(new ASN1ObjectIdentifier(customizeExtenOid).intern(), (templateCustomizeExtensionVO.getIsCritical() == 0) ? false : true, "".getBytes());
                }

                extensionList.add(extension);
            }
        }

        return extensionList;
    }

    /**
     * 根据编码类型获取扩展项值
     * @param encodeType
     * @param extensionValue
     * @return
     * @throws CustomizeExtenException
     */
    public static byte[] getExtensionValueByEncodeType(int encodeType, String extensionValue) throws CustomizeExtenException{
        // Stays null for a code outside 1 to 6, and that null is what the caller receives.
        byte[] encodeValue = null;
        try{
            switch (encodeType) {
                //可打印字符串
                case 1:
                    // The true argument makes Bouncy Castle check the characters; text outside the
                    // PrintableString set throws and is reported below.
                    encodeValue = new DERPrintableString(extensionValue, true).getEncoded();
                    break;
                //IA5String字符串
                case 2:
                    // Characters are checked against IA5 (ASCII); others throw and are reported
                    // below.
                    encodeValue = new DERIA5String(extensionValue, true).getEncoded();
                    break;
                //布尔值
                case 3:
                    // Only "true" or "false", in any letter case, are read as such; any other text
                    // encodes as BOOLEAN FALSE rather than failing.
                    if(("true".equalsIgnoreCase(extensionValue)) || ("false".equalsIgnoreCase(extensionValue))) {
                        encodeValue = ASN1Boolean.getInstance(("true".equalsIgnoreCase(extensionValue))).getEncoded();
                    }else {
                        encodeValue = ASN1Boolean.getInstance(false).getEncoded();
                    }
                    break;
                //大整数
                case 4:
                    // The value is read as a decimal number, so "1" encodes as INTEGER 1; text
                    // that is no number throws and is reported as CustomizeExtenException below.
                    encodeValue = new ASN1Integer(new BigInteger(extensionValue)).getEncoded();
                    break;
                //UTF8String编码
                case 5:
                    // Any text is accepted and encoded as UTF-8.
                    encodeValue = new DERUTF8String(extensionValue).getEncoded();
                    break;
                //Base64解码后的字节
                case 6:
                    // getOctets returns the Base64-decoded bytes themselves, not a DER BIT STRING,
                    // so the extension value is the raw decoded data.
                    encodeValue = new DERBitString(Base64.decode(extensionValue)).getOctets();
                    break;
                // Unknown codes fall through with a null result and no exception.
                default:
                    break;
            }
            return encodeValue;
        }catch (Exception e){
            logger.error("自定义扩展项类型异常", e);
            throw new CustomizeExtenException("自定义扩展项类型异常");
        }

    }
}
