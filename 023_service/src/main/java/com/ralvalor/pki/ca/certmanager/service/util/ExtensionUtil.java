/*
 * Builds BouncyCastle X.509 certificate extensions from three sources: template entries
 * (ExtensionVO), request attributes keyed by OID (ExtensionAttr), and CA-side URLs plus the CA
 * certificate (LdapOcspUrlVO). changeExtensionFormat walks the template, sends each entry by OID
 * to a gen* method, and passes the collected list through removeRepatExtension so each OID appears
 * once. updateExtension later regenerates, in an existing list, the entries that depend on URLs,
 * the subject DN or keys, using the overloads that take no ExtensionVO. Template and request
 * values are compact strings split on '#', ',', '|', "||" or '='. buildTemplateCustomizeExtensions
 * and getExtensionValueByEncodeType encode administrator-defined OIDs as simple DER types, while
 * genDRLExtension and genCrlNumber serve CRL extensions.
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
import java.security.cert.CertificateParsingException;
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
import org.bouncycastle.asn1.DERBoolean;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERInteger;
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
 *   证书扩展项工具
 */
public class ExtensionUtil {
    /**
     * Used only when getExtensionValueByEncodeType fails to encode; the other failure messages in
     * this class go to standard output.
     */
    private static final Logger logger = LoggerFactory.getLogger(ExtensionUtil.class);

    /**
     * 将扩展项信息，组装到证书中
     * @param extensionVOList 证书模板中的扩展项信息
     * @param params 证书申请中提交的扩展项，需要扩展项的详细信息
     * @param userPublicKey
     * @param subjectDn
     * @param ldapOcspUrlVO ldap，ocsp,crl等信息
     * @param  isSign
     * @return 放入的证书的扩展项信息
     * @throws Exception
     */
    public static List<Extension> changeExtensionFormat(List<ExtensionVO> extensionVOList, Map<String,ExtensionAttr> params, PublicKey userPublicKey, String subjectDn, LdapOcspUrlVO ldapOcspUrlVO, boolean isSign) throws Exception {
        // Holds the latest branch result; every branch that tests it assigns it first, so a result
        // from an earlier template entry is never added again.
        Extension extension = null;
        List<Extension> extensionList = new ArrayList<Extension>();
        // Each template entry is tested against every known OID with independent ifs, so an
        // unrecognised OID adds nothing and the output follows template order.
        for (int i = 0; i < extensionVOList.size(); i++) {
            ExtensionVO extensionVO = extensionVOList.get(i);
            // 是否关键项
            int criticalFlag = extensionVO.getIsCritical();
            // Only the exact YES value marks the extension critical; any other stored number makes
            // it non-critical.
            boolean isCritical = (criticalFlag == ExtensionVO.ExtensionInputEnum.YES.value);
            // 密钥用法
            if(extensionVO.getExtnId().equals(Extension.keyUsage.getId())){
                // isSign decides which half of the template value is read; see
                // genKeyUsageExtension.
                extension = genKeyUsageExtension(extensionVO, isCritical,isSign);
                if(null!=extension){
                    extensionList.add(extension);
                }
            }
            //基本限制（CA）
            if(extensionVO.getExtnId().equals(Extension.basicConstraints.getId())){
                extension = genBasicConstraintsExtension(extensionVO,isCritical);
                if(null!=extension){
                    extensionList.add(extension);
                }
            }
            //CRL分发点
            if(extensionVO.getExtnId().equals(Extension.cRLDistributionPoints.getId())){
            	// With a CRL URL, one distribution point holding it as a full-name URI is encoded.
            	// Without one, the extension is still listed with an empty value so the OID stays
            	// present, and updateExtension replaces such an entry once it is given a non-blank
            	// CRL URL.
            	if(StringUtils.isNotBlank(ldapOcspUrlVO.getCrlUrl())){
                    extension = genCRLDistributionPointsExtension(extensionVO,isCritical,ldapOcspUrlVO.getCrlUrl());
                    if(null!=extension){
                        extensionList.add(extension);
                    }	
            	}else{
            		//未配置CRL地址时，放入空值
                    extension = new Extension(Extension.cRLDistributionPoints,isCritical,"".getBytes());
                    extensionList.add(extension);
            	}

            }
            //(颁发机构密钥标识符)
            if(extensionVO.getExtnId().equals(Extension.authorityKeyIdentifier.getId())){
                // The CA certificate comes from ldapOcspUrlVO; when it is null the generator
                // prints a message, returns null, and no authority key identifier is added.
                extension = genAuthorityKeyIdentifier(extensionVO,isCritical,ldapOcspUrlVO.getCaCert());
                if(null!=extension){
                    extensionList.add(extension);
                }
            }
            //使用者密钥标密符
            if(extensionVO.getExtnId().equals(Extension.subjectKeyIdentifier.getId())){
                // Built from the applicant's public key; the template value is not read.
                extension = genSubjectKeyIdentifierExtension(extensionVO, isCritical, userPublicKey);
                if(null!=extension){
                    extensionList.add(extension);
                }
            }
            //增强型密钥用法
            if(extensionVO.getExtnId().equals(Extension.extendedKeyUsage.getId())){
                // First of two branches on the extended key usage OID; the later one adds a second
                // copy that removeRepatExtension drops, because the first instance of an OID is
                // kept.
                extension = genExtKeyUsage(extensionVO,isCritical);
                if(null!=extension){
                    extensionList.add(extension);
                }
            }
            //颁发机构访问
            if(extensionVO.getExtnId().equals(Extension.authorityInfoAccess.getId())){
                // Built when at least one of the OCSP URL, the CA certificate URL or the backup CA
                // certificate URL is non-blank; otherwise a placeholder with an empty value keeps
                // the OID in the list.
                if(StringUtils.isNotBlank(ldapOcspUrlVO.getOcspUrl())||StringUtils.isNotBlank(ldapOcspUrlVO.getCaCertUrl())||StringUtils.isNotBlank(ldapOcspUrlVO.getCaCertUrlBackup())) {
                    extension = genAuthorityInfoAccessExtension(extensionVO, isCritical,ldapOcspUrlVO);
                    if (null != extension) {
                        extensionList.add(extension);
                    }
                }else {
                    extension = new Extension(Extension.authorityInfoAccess, isCritical, "".getBytes());
                    extensionList.add(extension);
                }
            }
            //使用者信息访问
            if(extensionVO.getExtnId().equals(Extension.subjectInfoAccess.getId())){
                // Subject information access uses the OCSP URL and the certificate URL, not the CA
                // certificate URLs that authority access uses.
                if(StringUtils.isNotBlank(ldapOcspUrlVO.getOcspUrl())||StringUtils.isNotBlank(ldapOcspUrlVO.getCertUrl())){
                    extension = genSubjectInfoAccessExtension(extensionVO,isCritical,ldapOcspUrlVO);
                    if(null!=extension){
                        extensionList.add(extension);
                    }
                }else{
                    extension = new Extension(Extension.subjectInfoAccess,isCritical,"".getBytes());
                    extensionList.add(extension);
                }

            }

            //最新DRL分发点
            if(extensionVO.getExtnId().equals(Extension.freshestCRL.getId())){
                // Same placeholder rule as the CRL branch, keyed on the delta CRL URL.
                if(StringUtils.isNotBlank(ldapOcspUrlVO.getDrlUrl())){
                    extension = genFreshestCRLExtension(extensionVO,isCritical,ldapOcspUrlVO.getDrlUrl());
                    if(null!=extension){
                        extensionList.add(extension);
                    }
                }else{
                    extension = new Extension(Extension.freshestCRL,isCritical,"".getBytes());
                    extensionList.add(extension);
                }
            }
            //统一社会信用代码
            if(extensionVO.getExtnId().equals("1.2.156.10260.4.1.3")){
                // params must not be null and must hold an attribute for this OID, or getAttrValue
                // throws NullPointerException. The value is stored as raw bytes and is not wrapped
                // in a DER string type.
                ExtensionAttr extensionAttr = params.get("1.2.156.10260.4.1.3");
                extension = genIcregistrationNumber(extensionVO, isCritical, extensionAttr.getAttrValue());
                if(null!=extension){
                    extensionList.add(extension);
                }
            }
            //自定义扩展项，保费信息扩展项
            if(extensionVO.getExtnId().equals("1.2.156.10260.4.1.2")){
                // Same precondition and raw-byte encoding as the preceding OID branch.
                ExtensionAttr extensionAttr = params.get("1.2.156.10260.4.1.2");
                extension = genInsuranceNumber(extensionVO, isCritical, extensionAttr.getAttrValue());
                if(null!=extension){
                    extensionList.add(extension);
                }
            }
            //自定义扩展项，身份证OID
            if(extensionVO.getExtnId().equals("1.2.156.10260.4.1.1")){
                // params must hold this OID; the attribute's type and value are parsed together
                // just below.
                ExtensionAttr extensionAttr = params.get("1.2.156.10260.4.1.1");
                //用户类型：
                // 0-中华人民共和国居民身份证件，1-中华人民共和国居民护照，
                // 2-中国人民解放军军官证件

                String residenterCardNumber = "";
                String militaryOfficerCardNumber = "";
                String passportNumber = "";

                String type = extensionAttr.getAttrType();
                String typeStrs[] = type.split("#");

                String value = extensionAttr.getAttrValue();
                String[] valueStrs = value.split("=");
                // attrType lists document kinds separated by '#', and attrValue lists numbers
                // separated by '=', paired by position. For type "0#2" and value "aaa=bbb", n=0
                // sets residenterCardNumber to "aaa" and n=1 sets militaryOfficerCardNumber to
                // "bbb", while passportNumber stays empty. Fewer values than types throws
                // ArrayIndexOutOfBoundsException.
                for(int n=0;n<typeStrs.length;n++){
                    if("0".equals(typeStrs[n])){
                        residenterCardNumber = valueStrs[n];
                    }
                    if("2".equals(typeStrs[n])){
                        militaryOfficerCardNumber = valueStrs[n];
                    }
                    if("1".equals(typeStrs[n])){
                        passportNumber = valueStrs[n];
                    }

                }
                // Kinds that were not supplied are passed as empty strings, which genIdentifyCode
                // turns into null fields.
                extension = genIdentifyCode(extensionVO,isCritical,residenterCardNumber,militaryOfficerCardNumber,passportNumber);
                if(null!=extension){
                    extensionList.add(extension);
                }
            }
            //自定义扩展项，工商组织代码
            if(extensionVO.getExtnId().equals("1.2.156.10260.4.1.4")){
                ExtensionAttr extensionAttr = params.get("1.2.156.10260.4.1.4");
                // A blank value skips the extension, but a missing attribute still throws, because
                // getAttrValue is called on null.
                if(StringUtils.isNotBlank(extensionAttr.getAttrValue())) {
                    extensionList.add(genOrganizationCode(extensionVO, isCritical, extensionAttr.getAttrValue()));
                }
            }
            //自定义扩展项，税务登记证号码
            if(extensionVO.getExtnId().equals("1.2.156.10260.4.1.5")){
                ExtensionAttr extensionAttr = params.get("1.2.156.10260.4.1.5");
                // Same blank-value skip as the organisation code branch.
                if(StringUtils.isNotBlank(extensionAttr.getAttrValue())) {
                    extensionList.add(genTaxationNumber(extensionVO, isCritical, extensionAttr.getAttrValue()));
                }
            }
            //颁发者备用名称
            if(extensionVO.getExtnId().equals(Extension.issuerAlternativeName.getId())){
                // The issuer alternative name is copied from the CA certificate, not taken from
                // the template or the request.
                extension = genIssueAlternativeNameExtension(extensionVO,isCritical,ldapOcspUrlVO.getCaCert());
                if(null!=extension){
                    extensionList.add(extension);
                }
            }
            //使用者备用名称
            if(extensionVO.getExtnId().equals(Extension.subjectAlternativeName.getId())){
                // The only request-attribute branch that tolerates a null params map or a missing
                // attribute; in either case it adds nothing and reports nothing.
                if(null != params) {
                    ExtensionAttr extensionAttr = params.get(extensionVO.getExtnId());
                    if(null != extensionAttr) {
                        extension = genSubjectAltNameExtension(extensionVO, isCritical,extensionAttr );
                        if(null!=extension){
                            extensionList.add(extension);
                        }
                    }
                }
            }
            //策略映射
            if(extensionVO.getExtnId().equals(Extension.policyMappings.getId())){
                // The template value must not be null, because genPolicyMappings splits it before
                // any check.
                extension = genPolicyMappings(extensionVO,isCritical);
                if(null!=extension){
                    extensionList.add(extension);
                }
            }
            // 证书策略，有几个证书策略就生成几个PolicyInformation
            if(extensionVO.getExtnId().equals(Extension.certificatePolicies.getId())){
            	// A blank certificate policy URI leaves the extension out entirely, with no
            	// placeholder, unlike the CRL and access branches.
            	if(StringUtils.isNotBlank(ldapOcspUrlVO.getCertPolicy())) {
                    extension = genCertificatePoliciesExtension(extensionVO, isCritical,ldapOcspUrlVO.getCertPolicy());
                    if (null != extension) {
                        extensionList.add(extension);
                    }
            	}
            }
            //名称限制
            if(extensionVO.getExtnId().equals(Extension.nameConstraints.getId())){
                // A null template value throws NullPointerException inside genNameConstraints.
                extension = genNameConstraints(extensionVO,isCritical);
                if(null!=extension){
                    extensionList.add(extension);
                }
            }
            // 策略限制
            if(extensionVO.getExtnId().equals(Extension.policyConstraints.getId())){
                // Added without a null check; genPolicyConstraints always returns an extension or
                // throws.
                extensionList.add(genPolicyConstraints(extensionVO,isCritical));
            }
            // 增强型密钥用法
            if(extensionVO.getExtnId().equals(Extension.extendedKeyUsage.getId())){
                String [] stringList = extensionVO.getValue().split("#");
                extension = genExtKeyUsage(extensionVO,isCritical);
                if(null!=extension){
                    extensionList.add(extension);
                }
            }
            /*
                私钥的使用期限
             */
            if(extensionVO.getExtnId().equals(Extension.privateKeyUsagePeriod.getId())){
            	// The attribute holds "start=end", and params must contain it. Only exactly two
            	// parts produce the extension; any other count skips it silently. Each part is
            	// trimmed before DateTimeUtil.strToDate parses it, so spaces around '=' are
            	// harmless.
            	ExtensionAttr extensionAttr = params.get(extensionVO.getExtnId());
                String value = extensionAttr.getAttrValue();
                String[] values = value.split("=");
            	if(values.length==2){
                    Date notBefore = DateTimeUtil.strToDate(values[0].trim());
                    Date endAfter = DateTimeUtil.strToDate(values[1].trim());
                    extensionList.add(genPrivateKeyUsagePeriodExtension(extensionVO,isCritical,notBefore,endAfter));
                }
            }
          //表示策略在中间证书和终端证书中是否适用
            if(extensionVO.getExtnId().equals(Extension.inhibitAnyPolicy.getId())){
                // A null or non-numeric template value throws NumberFormatException and aborts the
                // whole build.
                extensionList.add(genInhibitAnyPolicy(extensionVO,isCritical));
            }
            
            //主体目录属性
            if(extensionVO.getExtnId().equals(Extension.subjectDirectoryAttributes.getId())){
            	// The content comes from the subject DN, not from the template value.
            	extension = genSubjectDirectoryAttributesExtension(extensionVO, isCritical, subjectDn);
            	if(null!=extension){
                    extensionList.add(extension);
                }
            }
        }
        // Collapses duplicate OIDs, keeping the first occurrence in list order.
        return removeRepatExtension(extensionList);
    }

    /**
     *  去除重复的键
     * @param extensionList
     * @return
     */
    public static List<Extension> removeRepatExtension(List<Extension> extensionList){
        // Keeps extensions in input order and drops any later one whose OID was already seen. For
        // [keyUsage, EKU#1, EKU#2] the result is [keyUsage, EKU#1].
        List<Extension> result = new ArrayList<Extension>();
        Map<String,Object> repeatMap = new HashMap<String, Object>();
        Iterator<Extension> it = extensionList.iterator();
        while (it.hasNext()){
            Extension extensionVO = it.next();
            // 已经为空了，结束
            if(null == extensionVO||null == extensionVO.getExtnId()||StringUtils.isBlank(extensionVO.getExtnId().getId())){
                break;
            }
            // 是否重复
            if(null == repeatMap.get(extensionVO.getExtnId().getId())){
                result.add(extensionVO);
            }
            // Only the presence of the key is checked; the stored value is overwritten each time
            // and never read.
            repeatMap.put(extensionVO.getExtnId().getId(),extensionVO);
        }
        return result;
    }
    /**
     * 最新CRL分发点扩展，用来生成delta crl
     * @param extensionVO
     * @param isCritical
     * @param ladpUrl
     * @return
     * @throws IOException
     */
    private static Extension genFreshestCRLExtension(ExtensionVO extensionVO, boolean isCritical, String ladpUrl) throws IOException {
        // Encoded like the CRL distribution point: one point with only a full-name URI and no
        // reasons or CRL issuer.
        DistributionPointName dpn = genDistributionPointName(ladpUrl);
        CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[]{new DistributionPoint(dpn,null,null)});
        return new Extension(Extension.freshestCRL,isCritical,crlDistPoint.getEncoded());
    }

    /**
     * Variant without ExtensionVO, called by updateExtension.
     */
    private static Extension genFreshestCRLExtension(boolean isCritical, String ladpUrl) throws IOException {
        DistributionPointName dpn = genDistributionPointName(ladpUrl);
        CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[]{new DistributionPoint(dpn,null,null)});
        return new Extension(Extension.freshestCRL,isCritical,crlDistPoint.getEncoded());
    }
    /**
     * 统一社会信用代码
     * @param extensionVO
     * @param icregistrationNumber
     * @return
     */
    private static Extension genIcregistrationNumber(ExtensionVO extensionVO, boolean isCritical,String icregistrationNumber) {

        // getBytes uses the platform default charset, and the bytes are stored as the extension
        // value with no ASN.1 wrapper; extensionVO is not read.
        return new Extension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.3"), isCritical, icregistrationNumber.getBytes());
    }

    /**
     *  创建保费信息扩展项
     * @param extensionVO 扩展项信息
     * @param isCritical 是否关键项
     * @param insuranceNumber 保费信息
     * @return
     */
    private static Extension genInsuranceNumber(ExtensionVO extensionVO, boolean isCritical,String insuranceNumber) {

        // Same raw-byte encoding as genIcregistrationNumber, under its own OID.
        return new Extension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.2"), isCritical, insuranceNumber.getBytes());
    }

    /**
     *  工商组织代码
     * @param extensionVO 扩展项信息
     * @param isCritical 是否关键项
     * @param organizationCode 工商组织机构代码
     * @return
     */
    private static Extension genOrganizationCode(ExtensionVO extensionVO, boolean isCritical,String organizationCode) {

        // Same raw-byte encoding as the other custom OID generators.
        return new Extension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.4"), isCritical, organizationCode.getBytes());
    }

    /**
     *  税务登记证号码
     * @param extensionVO 扩展项信息
     * @param isCritical 是否关键项
     * @param taxationNumber 税务登记证号码
     * @return
     */
    private static Extension genTaxationNumber(ExtensionVO extensionVO, boolean isCritical,String taxationNumber) {

        // Same raw-byte encoding as the other custom OID generators.
        return new Extension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.5"), isCritical, taxationNumber.getBytes());
    }
    /**
     * 自定义扩展，证件号码
     * @param extensionVO
     * @param isCritical
     * @param residenterCardNumber
     * @param militaryOfficerCardNumber
     * @param passportNumber
     * @return
     * @throws IOException
     */
    private static Extension genIdentifyCode(ExtensionVO extensionVO, boolean isCritical, String residenterCardNumber, String militaryOfficerCardNumber, String passportNumber) throws IOException {
        // Each field stays null when its number is blank. The military officer number becomes a
        // UTF8String, while the other two become PrintableString.
        DERPrintableString residenterCardNumberObj=null;
        DERUTF8String militaryOfficerCardNumberObj=null;
        DERPrintableString passportNumberObj=null;
        if(StringUtils.isNotBlank(residenterCardNumber)){
            residenterCardNumberObj = new DERPrintableString(residenterCardNumber);
        }
        if(StringUtils.isNotBlank(militaryOfficerCardNumber)){
            militaryOfficerCardNumberObj = new DERUTF8String(militaryOfficerCardNumber);
        }
        if(StringUtils.isNotBlank(passportNumber)){
            passportNumberObj = new DERPrintableString(passportNumber);
        }

        IdentifyCode identifyCode = new IdentifyCode(residenterCardNumberObj,
                militaryOfficerCardNumberObj,passportNumberObj);

        // The extension value is IdentifyCode's encoding of the three fields; extensionVO is not
        // read.
        Extension extension = new Extension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.1"), isCritical, identifyCode.getEncoded());
        return extension;
    }

    /**
     *
     * @param extensionVO
     * @return
     * @throws IOException
     */
    public static Extension genKeyUsageExtension(ExtensionVO extensionVO, boolean isCritical, boolean isSign) throws IOException {
        // The value format is "signUsages#encUsages", each a comma list of codes passed to
        // KeyUsageEnum.getKeyUsage. A null entry, a blank value or a lone "#" returns null without
        // printing a message.
        if(null == extensionVO||StringUtils.isBlank(extensionVO.getValue())||extensionVO.getValue().equalsIgnoreCase("#")){
            return null;
        }
        String values = extensionVO.getValue();
        String[] valueArrays = values.split("#");
        if(valueArrays.length<=0){
        }else if(isSign == true){
        	// For a signing certificate only the first part is read, even when a second part
        	// exists.
        	String[] usageValues = valueArrays[0].split(",");
            if(usageValues.length<=0||StringUtils.isBlank(valueArrays[0])){
            }else {
            	 // The results are OR-ed together. For "1,3#2" with isSign, codes 1 and 3 give
            	 // getKeyUsage(1) | getKeyUsage(3). A non-numeric code throws
            	 // NumberFormatException.
            	 int usageValue = KeyUsageEnum.getKeyUsage(Integer.valueOf(usageValues[0]));
                 for(int n=1;n<usageValues.length;n++){
                     usageValue |= KeyUsageEnum.getKeyUsage(Integer.valueOf(usageValues[n]));
                 }
                return new Extension(Extension.keyUsage, isCritical, new KeyUsage(usageValue).getEncoded());
            }
        }else if(valueArrays.length==2){
            // An encryption certificate needs the second part. "1,3#2" gives getKeyUsage(2), while
            // "1,3#" splits to one part and falls through to the message and null. "#2" splits to
            // ["", "2"], so the encryption side works and the signing side finds its part blank.
            String[] usageValues = valueArrays[1].split(",");
            int usageValue = KeyUsageEnum.getKeyUsage(Integer.valueOf(usageValues[0]));
            for(int n=1;n<usageValues.length;n++){
                usageValue |= KeyUsageEnum.getKeyUsage(Integer.valueOf(usageValues[n]));
            }
            return new Extension(Extension.keyUsage,isCritical,new KeyUsage(usageValue).getEncoded());
        }
        // Reached when the required part is missing or blank; the message goes to standard output,
        // not to the logger.
        System.out.println("证书模板中有oid="+extensionVO.getExtnId()+",name="+extensionVO.getName()+"的扩展项信息,但是模板中缺少必要的值，没有封装到证书中。");

        return null;
    }

    /**
     *
     * @param extensionVO
     * @return
     * @throws IOException
     */
    public static Extension genBasicConstraintsExtension(ExtensionVO extensionVO, boolean isCritical) throws IOException {
        // The value format is "caFlag#pathLength", with the path length optional; a trailing '#'
        // is dropped by split and so counts as absent.
        String values = extensionVO.getValue();
        if(StringUtils.isNotBlank(values)){
            String[] valueArray = values.split("#");
            // A non-blank value splits to an empty array only when it consists solely of '#'
            // characters, such as "##", which then reaches the message.
            if(valueArray.length<=0)   {

            }else {
                // A first part equal to ExtensionInputEnum.YES.value with a second part 2 gives
                // BasicConstraints(2), a CA with path length 2. The flag alone gives a CA with no
                // length limit, and any other flag gives a non-CA. A non-numeric part throws
                // NumberFormatException.
                boolean isCA = (Integer.valueOf(valueArray[0]).intValue()==ExtensionVO.ExtensionInputEnum.YES.value);
                BasicConstraints basicConstraints = null;
                if(isCA){
                    if(valueArray.length == 2){
                        int length = Integer.valueOf(valueArray[1]);
                        basicConstraints = new BasicConstraints(length);
                    }else{
                        basicConstraints = new BasicConstraints(true);
                    }
                }else {
                    basicConstraints = new BasicConstraints(false);
                }

                return new Extension(Extension.basicConstraints,isCritical,basicConstraints.getEncoded());
            }
        }
        System.out.println("证书模板中有oid="+extensionVO.getExtnId()+",name="+extensionVO.getName()+"的扩展项信息,但是模板中缺少必要的值，没有封装到证书中。");
        return null;
    }

    /**
     *  输入的时候格式 为 usag1#usage2#usage3
     * @param extensionVO
     * @return
     */
    public static Extension genExtKeyUsage(ExtensionVO extensionVO, boolean isCritical) throws IOException {
        // The value is a '#'-separated list of purpose OIDs, each becoming one KeyPurposeId in
        // order. A malformed OID string makes ASN1ObjectIdentifier throw IllegalArgumentException.
        String values = extensionVO.getValue();
        if(StringUtils.isNotBlank(values)&&!values.equalsIgnoreCase("#")){

            String[] strs = values.split("#");
            KeyPurposeId[] kk = new KeyPurposeId[strs.length];
            ASN1EncodableVector vector1 = new ASN1EncodableVector();
            for(int i=0;i<strs.length;i++){
                kk[i] = KeyPurposeId.getInstance(new ASN1ObjectIdentifier(strs[i]));
            }
            ExtendedKeyUsage extendedKeyUsage = new ExtendedKeyUsage(kk);
            return new Extension(Extension.extendedKeyUsage,isCritical,extendedKeyUsage.getEncoded());
        }
        System.out.println("证书模板中有oid="+extensionVO.getExtnId()+",name="+extensionVO.getName()+"的扩展项信息,但是模板中缺少必要的值，没有封装到证书中。");
        return null;

    }


    /**
     *
     * @param extensionVO
     * @return
     * @throws IOException
     */
    public static Extension genAuthorityKeyIdentifier(ExtensionVO extensionVO,boolean isCritical,X509Certificate rootCert) throws NoSuchAlgorithmException, CertificateEncodingException, IOException {
        // The extensionVO check lets updateExtension pass null here, since extensionVO is used
        // only for the message.
        if(null == rootCert){
            if(null != extensionVO){
                System.out.println("证书模板中有oid="+extensionVO.getExtnId()+",name="+extensionVO.getName()+"的扩展项信息,但是模板中缺少必要的值，没有封装到证书中。");
            }
            return null;
        }
        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
        // JcaX509ExtensionUtils derives the identifier from the given CA certificate.
        AuthorityKeyIdentifier authorityKeyIdentifier = extUtils.createAuthorityKeyIdentifier(rootCert);

        return new Extension(Extension.authorityKeyIdentifier, isCritical, authorityKeyIdentifier.getEncoded());
    }

    /**
     *
     * @param extensionVO
     * @return
     * @throws IOException
     * 此处请求的ocsp和cacert是不同的uri
     */
    public static Extension genAuthorityInfoAccessExtension(ExtensionVO extensionVO, boolean isCritical,LdapOcspUrlVO  ldapOcspUrlVO) throws IOException {
        // Each configured URL becomes one access description: OCSP under id-ad-ocsp, and both CA
        // certificate URLs under id-ad-caIssuers. Each URL's bytes are wrapped in a DEROctetString
        // inside a uniformResourceIdentifier GeneralName.
        AccessDescription accessDescriptionOcsp = null;
        AccessDescription accessDescriptionCa = null;
        AccessDescription accessDescriptionCaBackup = null;
        if(StringUtils.isNotBlank(ldapOcspUrlVO.getOcspUrl())){
            DEROctetString string = new DEROctetString(ldapOcspUrlVO.getOcspUrl().getBytes());
            accessDescriptionOcsp = new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, string));
        }
        if(StringUtils.isNotBlank(ldapOcspUrlVO.getCaCertUrl())){
            DEROctetString string = new DEROctetString(ldapOcspUrlVO.getCaCertUrl().getBytes());
            accessDescriptionCa = new AccessDescription(AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier, string));
        }
        if(StringUtils.isNotBlank(ldapOcspUrlVO.getCaCertUrlBackup())){
            DEROctetString string = new DEROctetString(ldapOcspUrlVO.getCaCertUrlBackup().getBytes());
            accessDescriptionCaBackup = new AccessDescription(AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier, string));
        }
        AccessDescription[] accessDescriptions = null;
        // Later assignments overwrite earlier ones, so the final array holds every non-null
        // description in the order OCSP, CA, backup. With only OCSP and backup set, the first step
        // gives [ocsp], the backup step replaces it with [backup], and the OCSP-plus-backup step
        // leaves [ocsp, backup].
        if(null != accessDescriptionOcsp){
            accessDescriptions = new AccessDescription[]{accessDescriptionOcsp};
        }
        if(null != accessDescriptionCa){
            accessDescriptions = new AccessDescription[]{accessDescriptionCa};
        }
        if(null != accessDescriptionCaBackup){
            accessDescriptions = new AccessDescription[]{accessDescriptionCaBackup};
        }
        if(null != accessDescriptionOcsp && null != accessDescriptionCa ){
            accessDescriptions = new AccessDescription[]{accessDescriptionOcsp,accessDescriptionCa};
        }
        if(null != accessDescriptionOcsp && null != accessDescriptionCaBackup ){
            accessDescriptions = new AccessDescription[]{accessDescriptionOcsp,accessDescriptionCaBackup};
        }
        if(null != accessDescriptionCa && null != accessDescriptionCaBackup ){
            accessDescriptions = new AccessDescription[]{accessDescriptionCa,accessDescriptionCaBackup};
        }
        if(null != accessDescriptionOcsp && null != accessDescriptionCa && null != accessDescriptionCaBackup ){
            accessDescriptions = new AccessDescription[]{accessDescriptionOcsp,accessDescriptionCa,accessDescriptionCaBackup};
        }
        // With no URL set the method returns null. changeExtensionFormat calls it only after
        // checking that a URL exists, but in updateExtension a null result means the old entry is
        // removed and not replaced.
        if(null != accessDescriptions ){
            AuthorityInformationAccess issueInfo = new AuthorityInformationAccess(accessDescriptions);
            return new Extension(Extension.authorityInfoAccess,isCritical,issueInfo.getEncoded());
        }

        return null;
    }

    /**
     *
     * @param extensionVO
     * @return
     * @throws IOException
     */
    public static Extension genSubjectInfoAccessExtension(ExtensionVO extensionVO,boolean isCritical,LdapOcspUrlVO  ldapOcspUrlVO) throws IOException {
        // Same pattern as authority access with two sources: the OCSP URL under id-ad-ocsp and the
        // certificate URL under id-ad-caRepository. extensionVO is not read, so null is accepted.
        AccessDescription accessDescriptionOcsp = null;
        AccessDescription accessDescriptionCa = null;
        if(StringUtils.isNotBlank(ldapOcspUrlVO.getOcspUrl()))
        {
            DEROctetString string = new DEROctetString(ldapOcspUrlVO.getOcspUrl().getBytes());
            accessDescriptionOcsp = new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, string));
        }

        if(StringUtils.isNotBlank(ldapOcspUrlVO.getCertUrl()))
        {
            DEROctetString string = new DEROctetString(ldapOcspUrlVO.getCertUrl().getBytes());
            accessDescriptionCa = new AccessDescription(SubjectInformationAccess.id_ad_caRepository, new GeneralName(GeneralName.uniformResourceIdentifier, string));
        }

        AccessDescription[] accessDescriptions = null;
        if(null != accessDescriptionOcsp){
            accessDescriptions = new AccessDescription[]{accessDescriptionOcsp};
        }
        if(null != accessDescriptionCa){
            accessDescriptions = new AccessDescription[]{accessDescriptionCa};
        }
        // Both present gives [ocsp, certificate URL]; with one present the array holds only that
        // one, and with neither the method returns null.
        if(null != accessDescriptionOcsp && null != accessDescriptionCa ){
            accessDescriptions = new AccessDescription[]{accessDescriptionOcsp,accessDescriptionCa};
        }
        if(null != accessDescriptions ){
            SubjectInformationAccess issueInfo = new SubjectInformationAccess(accessDescriptions);
            return new Extension(Extension.subjectInfoAccess,isCritical,issueInfo.getEncoded());
        }

        return null;
    }


    /**
     * extensionVO is not read; JcaX509ExtensionUtils derives the identifier from the public key.
     */
    public static Extension genSubjectKeyIdentifierExtension(ExtensionVO extensionVO, boolean isCritical, PublicKey publicKey) throws IOException, NoSuchAlgorithmException {
        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();

        SubjectKeyIdentifier subjectKeyIdentifier = extUtils.createSubjectKeyIdentifier(publicKey);
        return  new Extension(Extension.subjectKeyIdentifier,isCritical,subjectKeyIdentifier.getEncoded());
    }



    /**
     * Overload without ExtensionVO, called by updateExtension.
     */
    public static Extension genSubjectKeyIdentifierExtension(boolean isCritical, PublicKey publicKey) throws IOException, NoSuchAlgorithmException {
        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();

        SubjectKeyIdentifier subjectKeyIdentifier = extUtils.createSubjectKeyIdentifier(publicKey);
        return  new Extension(Extension.subjectKeyIdentifier,isCritical,subjectKeyIdentifier.getEncoded());
    }


    /**
     *
     * @param extensionVO 扩展项VO
     * @param notBefore 开始时间
     * @param notAfter 结束时间
     * @return
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static Extension genPrivateKeyUsagePeriodExtension(ExtensionVO extensionVO, boolean isCritical, Date notBefore, Date notAfter) throws NoSuchAlgorithmException, IOException {

        DERGeneralizedTime keyNotBefore = new DERGeneralizedTime(notBefore);
        DERGeneralizedTime keyNotAfter = new DERGeneralizedTime(notAfter);

        // Both bounds are GeneralizedTime values with implicit tags, [0] for notBefore and [1] for
        // notAfter. PrivateKeyUsagePeriod.getInstance parses the hand-built sequence before it is
        // encoded again.
        DERTaggedObject atokeyNotBefore = new DERTaggedObject(false, 0, keyNotBefore);
        DERTaggedObject atokeyNotAfter = new DERTaggedObject(false, 1, keyNotAfter);

        ASN1EncodableVector periodVector = new ASN1EncodableVector();
        periodVector.add(atokeyNotBefore);
        periodVector.add(atokeyNotAfter);

        PrivateKeyUsagePeriod privateKeyUsagePeriod = PrivateKeyUsagePeriod.getInstance(
                new DERSequence(periodVector));
        return  new Extension(Extension.privateKeyUsagePeriod,isCritical,privateKeyUsagePeriod.getEncoded());
    }

    /**
     *
     * @param extensionVO
     * @param isCritical
     * @param extensionAttr
     * @return
     * @throws IOException
     * @throws NamingException
     */
    public static Extension genSubjectAltNameExtension(ExtensionVO extensionVO,boolean isCritical
            ,ExtensionAttr extensionAttr) throws IOException, NamingException {
        // A null attribute, or a blank or lone-"#" value or type, returns null.
        if(null == extensionAttr){
            return null;
        }
        String value = extensionAttr.getAttrValue();
        if(StringUtils.isBlank(value)||value.equalsIgnoreCase("#")){
            return null;
        }
        String type = extensionAttr.getAttrType();
        if(StringUtils.isBlank(type)||type.equalsIgnoreCase("#")){
            return null;
            
        }
        // Prints the raw value and type to standard output.
        System.out.println("value:"+value+",type:"+type);
        // Types and values are parallel '#' lists, and each type is a GeneralName tag number. For
        // type "2#4" the first value becomes a dNSName and the second is parsed as a DN by DnUtil.
        // Extra values are ignored; fewer values than types throws ArrayIndexOutOfBoundsException.
        String[] types = type.split("#");
        String[] values = value.split("#");
        GeneralName[] generalNameArray= new GeneralName[types.length];
        for(int n=0;n<types.length;n++){

            GeneralName generalName=null;
            if(Integer.valueOf(types[n]) == GeneralName.directoryName){
                X500Name x500Name = DnUtil.getRFC4519X500Name(values[n]);
                generalName = new GeneralName(x500Name);
            }else{
                // GeneralName(int, String) checks the string against the tag, so an iPAddress tag
                // with a malformed address throws IllegalArgumentException.
                generalName = new GeneralName(Integer.valueOf(types[n]), values[n]);
            }
            generalNameArray[n] = generalName;
        }

        GeneralNames generalNames = new GeneralNames(generalNameArray);
        return new  Extension(Extension.subjectAlternativeName, isCritical, generalNames.getEncoded());
    }

    /**
     *
     * @param extensionVO
     * @return
     * @throws IOException
     */
    public static Extension genIssueAlternativeNameExtension(ExtensionVO extensionVO, boolean isCritical, X509Certificate rootCert) throws IOException, CertificateParsingException {
        // The CA certificate's subject alternative name is copied as the issuer alternative name.
        // A CA without one, or a null rootCert, yields null. getExtensionValue returns
        // the extension wrapped in a DER OCTET STRING, hence the unwrap before parsing.
        if(null != rootCert && null != rootCert.getExtensionValue(Extension.subjectAlternativeName.getId())){
            byte[] authority = rootCert.getExtensionValue(Extension.subjectAlternativeName.getId());
            GeneralNames generalNames = GeneralNames.getInstance(ASN1OctetString.getInstance(authority).getOctets());
            return new   Extension(Extension.issuerAlternativeName, isCritical, generalNames.getEncoded());
        }
        return null;
    }

    /**
     *
     * 使用者目录属性，取dn中最后一个CN的值生成
     * @param extensionVO
     * @param isCritical
     * @param dn
     * @return
     * @throws IOException
     * @throws NamingException
     */
    public static Extension genSubjectDirectoryAttributesExtension(ExtensionVO extensionVO, boolean isCritical, String dn) throws IOException, NamingException {

        X500Name x500Name = DnUtil.getRFC4519X500Name(dn);
        RDN[] rdns = x500Name.getRDNs(new ASN1ObjectIdentifier("2.5.4.3"));
        String cn = null;
        for (int i = 0; i < rdns.length; i++) {
            RDN rdn = (RDN) rdns[i];
            AttributeTypeAndValue value = (AttributeTypeAndValue) rdn.getFirst();
            cn = value.getValue().toString();
        }
        
        return GMSSLExtensionUtils.genSubjectDirectoryAttributesExtension(cn, isCritical);
    }


    /**
     * Overload without ExtensionVO for updateExtension; it makes the same CN choice.
     */
    public static Extension genSubjectDirectoryAttributesExtension(boolean isCritical, String dn) throws IOException, NamingException {

        X500Name x500Name = DnUtil.getRFC4519X500Name(dn);
        RDN[] rdns = x500Name.getRDNs(new ASN1ObjectIdentifier("2.5.4.3"));
        String cn = null;
        for (int i = 0; i < rdns.length; i++) {
            RDN rdn = (RDN) rdns[i];
            AttributeTypeAndValue value = (AttributeTypeAndValue) rdn.getFirst();
            cn = value.getValue().toString();
        }
        
        return GMSSLExtensionUtils.genSubjectDirectoryAttributesExtension(cn, isCritical);
    }

    /**
     * CRL分发点
     * @param extensionVO
     * @param isCritical
     * @param crlLdapUrl
     * @return
     * @throws IOException
     */
    public static Extension genCRLDistributionPointsExtension(ExtensionVO extensionVO,boolean isCritical,String crlLdapUrl) throws IOException {
        // One distribution point with only a full-name URI; reasons and CRL issuer are left
        // absent.
        DistributionPointName dpn = genDistributionPointName(crlLdapUrl);
        CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[]{new DistributionPoint(dpn,null,null)});
        return new Extension(Extension.cRLDistributionPoints,isCritical,crlDistPoint.getEncoded());
    }
    /**
     * Overload without ExtensionVO for updateExtension.
     */
    public static Extension genCRLDistributionPointsExtension(boolean isCritical,String crlLdapUrl) throws IOException {
        DistributionPointName dpn = genDistributionPointName(crlLdapUrl);
        CRLDistPoint crlDistPoint = new CRLDistPoint(new DistributionPoint[]{new DistributionPoint(dpn,null,null)});
        return new Extension(Extension.cRLDistributionPoints,isCritical,crlDistPoint.getEncoded());
    }

    /**
     * 以URI生成分发点名称
     * @param ldapUrl
     * @return
     */
    public static DistributionPointName genDistributionPointName(String ldapUrl){
        // The URL is turned into bytes with the platform default charset, placed in a
        // DEROctetString under the uniformResourceIdentifier tag, and wrapped as the point's full
        // name.
        DEROctetString instance = new DEROctetString(ldapUrl.getBytes());
        GeneralName gn=new GeneralName(GeneralName.uniformResourceIdentifier, instance);
        GeneralNames gns=new GeneralNames(gn);
        return new DistributionPointName(DistributionPointName.FULL_NAME,gns);
    }

    /**
     * 增量CRL指示符
     * @param drlNumber
     * @return
     * @throws IOException
     */
    public static Extension genDRLExtension(int drlNumber) throws IOException {
        // Always critical. The int goes through BigInteger, so a negative input is encoded as a
        // negative number.
        CRLNumber basecrlnum = new CRLNumber(BigInteger.valueOf(drlNumber));
        return new Extension(Extension.deltaCRLIndicator,true,basecrlnum.getEncoded());
    }

    /**
     * 策略映射
     * @param extensionVO
     * @param isCritical
     * @return
     * @throws IOException
     */
    public static Extension genPolicyMappings(ExtensionVO extensionVO,boolean isCritical) throws IOException {
        // The value format is "issuerOid#subjectOid||issuerOid#subjectOid"; "a#b||c#d" gives two
        // mappings, a to b and c to d. A pair without exactly two parts leaves null at its index
        // in both arrays.
        String[] values = extensionVO.getValue().split("\\|\\|");
        CertPolicyId[] issuerDomainPolicy = new CertPolicyId[values.length];
        CertPolicyId[] subjectDomainPolicy = new CertPolicyId[values.length];
        for(int i=0;i<values.length;i++){
            String[] oids = values[i].split("#");
            if(oids.length==2){
                issuerDomainPolicy[i] = CertPolicyId.getInstance(new ASN1ObjectIdentifier(oids[0]));
                subjectDomainPolicy[i] = CertPolicyId.getInstance(new ASN1ObjectIdentifier(oids[1]));
            }
        }
        PolicyMappings policyMappings = new PolicyMappings(issuerDomainPolicy,subjectDomainPolicy);
        return  new Extension(Extension.policyMappings,isCritical,policyMappings.getEncoded());
    }

    /**
     * 证书策略
     * @param extensionVO
     * @param isCritical
     * @return
     * @throws IOException
     */
    public static Extension genCertificatePoliciesExtension(ExtensionVO extensionVO, boolean isCritical,String uri) throws IOException {

    	// A blank template value returns null; changeExtensionFormat has already skipped this call
    	// when the URI is blank.
    	if(StringUtils.isNotBlank(extensionVO.getValue())){
        String[] values = extensionVO.getValue().split("#");
        // 有几个oid构造几个PolicyInformation
        PolicyInformation[] policyInformations = new PolicyInformation[values.length];
        for(int i=0;i<values.length;i++){
            // Every policy gets one qualifier built from the same URI, which
            // PolicyQualifierInfo(String) encodes as a CPS pointer. The value "a#b" gives two
            // PolicyInformation entries sharing that URI.
            PolicyQualifierInfo policyQualifierInfo = new PolicyQualifierInfo(uri);
            ASN1Sequence asn1Sequence = new DERSequence(policyQualifierInfo);
            PolicyInformation policyInformation = new PolicyInformation(new ASN1ObjectIdentifier(values[i]),asn1Sequence);
            policyInformations[i] = policyInformation;
        }
        CertificatePolicies gertificatePolicies = new CertificatePolicies(policyInformations);
        return new Extension(Extension.certificatePolicies,isCritical,gertificatePolicies.getEncoded());
    }
    	return null;
    }

    /**
     * 名称限制
     * @param extensionVO
     * @param isCritical
     * @return
     * @throws IOException
     */
    public static Extension genNameConstraints(ExtensionVO extensionVO, boolean isCritical) throws IOException {
        // The value is permitted||excluded. Each side lists entries separated by '|', and each
        // entry is tag#base64Value, with the tag a GeneralName number. Subtrees get minimum 0 and
        // no maximum. Entries with tag 0 or 5 are skipped; a side left with no entries is omitted.
        // Permitted values are trimmed after decoding; excluded values are not.
        String[] values = extensionVO.getValue().split("\\|\\|", -1);
        GeneralSubtree[] excluded = null;
        GeneralSubtree[] permitted = null;
        // Trailing empty parts are kept, so a value with nothing after "||" still has two parts
        // and yields constraints without excluded subtrees.
        if(values.length==2){
            String permit = values[0];
            if(StringUtils.isNotBlank(permit)){
                String[] permitteds = values[0].split("\\|");
                List<GeneralSubtree> permittedList = new ArrayList<GeneralSubtree>();
                for(int i=0;i<permitteds.length;i++){
                    String[] key = permitteds[i].split("#");
                    // otherName(0) 和 ediPartyName(5) 暂不支持
                    if((0!=Integer.valueOf(key[0]))&&(5!= Integer.valueOf(key[0]))){
                        // Decoded bytes become a String with the platform default charset. A part
                        // with no '#' throws ArrayIndexOutOfBoundsException on key[1] unless its
                        // tag is skipped first.
                        String dnsName = new String(Base64.decode(key[1]));
                        GeneralName generalName = new GeneralName(Integer.valueOf(key[0]),dnsName.trim());
                        permittedList.add(new GeneralSubtree(generalName,new BigInteger(String.valueOf(0)),null));
                    }
                }
                permitted = permittedList.isEmpty() ? null : permittedList.toArray(new GeneralSubtree[0]);
            }
            String noPermit = values[1];
            if(StringUtils.isNotBlank(noPermit)){
                String[] noPermitteds = values[1].split("\\|");

                List<GeneralSubtree> excludedList = new ArrayList<GeneralSubtree>();
                for(int i=0;i<noPermitteds.length;i++){
                    String[] key = noPermitteds[i].split("#");
                    if((0!=Integer.valueOf(key[0]))&&(5!= Integer.valueOf(key[0]))){
                        String dnsName = new String(Base64.decode(key[1]));
                        GeneralName generalName = new GeneralName(Integer.valueOf(key[0]),dnsName);
                        excludedList.add(new GeneralSubtree(generalName,new BigInteger(String.valueOf(0)),null));
                    }
                }
                excluded = excludedList.isEmpty() ? null : excludedList.toArray(new GeneralSubtree[0]);
            }
            // Both sides may be null: "||" splits to two empty parts and still yields a
            // nameConstraints extension with no subtrees.
            NameConstraints nameConstraints = new NameConstraints(permitted,excluded);
            return new Extension(Extension.nameConstraints,isCritical,nameConstraints.getEncoded());
        }
        // Reached when the value has no "||" or has it more than once; "a||b||c" splits into three
        // parts and returns null.
        return null;
    }

    /**
     * 策略限制
     * @param extensionVO
     * @param isCritical
     * @return
     * @throws IOException
     */
    public static Extension genPolicyConstraints(ExtensionVO extensionVO, boolean isCritical) throws IOException {

        // The value format is "requireExplicitPolicy#inhibitPolicyMapping"; "0#1" gives 0 and 1. A
        // blank first part, as in "" or "#1", makes new BigInteger("") throw
        // NumberFormatException, so only the second number can be omitted, and only by leaving it
        // off.
        String[] values = extensionVO.getValue().split("#");
        BigInteger requireExplicitPolicy=null;
        BigInteger inhibitPolicyMapping=null;
        if(values.length>=1){
            requireExplicitPolicy = new BigInteger(values[0]);
        }
        if(values.length>=2){
            inhibitPolicyMapping = new BigInteger(values[1]);
        }
        PolicyConstraints policyConstraints = new PolicyConstraints(requireExplicitPolicy,inhibitPolicyMapping);
        return new Extension(Extension.policyConstraints,isCritical,policyConstraints.getEncoded());
    }

    /**
     * 表示策略在中间证书和终端证书中是否适用
     * @param extensionVO
     * @param isCritical
     * @return
     * @throws IOException
     */
    public static Extension genInhibitAnyPolicy(ExtensionVO extensionVO, boolean isCritical) throws IOException {
        // The value is the skip count; "0" encodes INTEGER 0. A null or non-numeric value throws
        // NumberFormatException.
        ASN1Integer integer = new ASN1Integer(Long.valueOf(extensionVO.getValue()));
        return new Extension(Extension.inhibitAnyPolicy,isCritical,integer.getEncoded());
    }

    /**
     * CRL版本号 证书扩展项不支持，crl扩展项支持，是crl的自增数字
     * @param isCritical
     * @param crlNumber
     * @return
     */
    public static Extension genCrlNumber(boolean isCritical, String crlNumber){

        try {
            // A non-numeric string throws NumberFormatException from BigInteger, which passes
            // through; only the encoding IOException is rethrown as IllegalStateException.
            return  new Extension(Extension.cRLNumber,isCritical,new CRLNumber(new BigInteger(crlNumber)).getEncoded());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * Manual check that prints one certificate policy extension built from a single OID and a URI.
     */
    public static void main(String[] args) throws IOException {
        ExtensionVO extensionVO = new ExtensionVO();
        extensionVO.setValue("2.16.156.112.115");
        Extension extension = genCertificatePoliciesExtension(extensionVO,true, "http://203.0.113.1/crl");
        System.out.println(extension.getExtnValue());
        System.out.println(extension);
    }

    /**
     * 重新替换CRL URL等信息，更新可能变化的扩展项
     * @param extensions 已经封装的扩展项
     * @param ldapOcspUrlVO ldap以及ocsp地址等信息
     * @param subjectDn 主题信息
     * @param  userPublickey 公钥
     * @return
     */
    public static List<Extension> updateExtension(List<Extension> extensions, LdapOcspUrlVO ldapOcspUrlVO, String subjectDn, PublicKey userPublickey) throws Exception {
        // The list is changed in place, so it must be mutable, and the same list is returned.
        // Matching entries are removed while iterating, and their regenerated forms are appended
        // at the end in a fixed order: CRL, delta CRL, subject key, directory attributes,
        // authority key, subject access, authority access.
        Iterator<Extension> it = extensions.iterator();

        Extension crlExtension = null;
        Extension drlExtension = null;
        Extension subjectKeyExtension = null;
        Extension subjectDirectory = null;
        Extension authorityKeyIdentifier = null;
        Extension subjectInfoAccessKeyIdentifer = null;
        Extension authorityInfoAccessKeyIdentifer = null;
        while (it.hasNext()){
            Extension extension = it.next();
            // With a blank CRL URL the old CRL entry stays where it was; only a non-blank URL
            // replaces it. The delta CRL entry follows the same rule.
            if(extension.getExtnId().getId().equals(Extension.cRLDistributionPoints.getId()) && StringUtils.isNotBlank(ldapOcspUrlVO.getCrlUrl())){
                crlExtension = genCRLDistributionPointsExtension(extension.isCritical(),ldapOcspUrlVO.getCrlUrl());
                it.remove();

            }
            if(extension.getExtnId().getId().equals(Extension.freshestCRL.getId()) && StringUtils.isNotBlank(ldapOcspUrlVO.getDrlUrl())){
                drlExtension = genFreshestCRLExtension(extension.isCritical(),ldapOcspUrlVO.getDrlUrl());
                it.remove();
            }
            // Entries with the remaining OIDs are always removed. When regeneration returns null,
            // for example with a null CA certificate or no access URLs, the entry disappears from
            // the list.
            if(extension.getExtnId().getId().equals(Extension.subjectKeyIdentifier.getId())){
                subjectKeyExtension = genSubjectKeyIdentifierExtension(extension.isCritical(),userPublickey);
                it.remove();
            }
            if(extension.getExtnId().getId().equals(Extension.subjectDirectoryAttributes.getId())){
                subjectDirectory = genSubjectDirectoryAttributesExtension(extension.isCritical(), subjectDn);
                it.remove();
            }
            if(extension.getExtnId().getId().equals(Extension.authorityKeyIdentifier.getId())){
                // null is passed as the ExtensionVO because genAuthorityKeyIdentifier reads it
                // only for its message, and only when the CA certificate is missing.
                authorityKeyIdentifier = genAuthorityKeyIdentifier(null,extension.isCritical(),ldapOcspUrlVO.getCaCert());
                it.remove();
            }
            if(extension.getExtnId().getId().equals(Extension.subjectInfoAccess.getId())){
                // If the list holds the same OID twice, both entries are removed and only one
                // regenerated entry is added back.
                subjectInfoAccessKeyIdentifer = genSubjectInfoAccessExtension(null,extension.isCritical(),ldapOcspUrlVO);
                it.remove();
            }
            if(extension.getExtnId().getId().equals(Extension.authorityInfoAccess.getId())){
                authorityInfoAccessKeyIdentifer = genAuthorityInfoAccessExtension(null,extension.isCritical(),ldapOcspUrlVO);
                it.remove();
            }
        }
        // Appending happens after the loop because adding to the list during iterator traversal
        // would throw ConcurrentModificationException on the next step.
        if(null != crlExtension){
            extensions.add(crlExtension);
        }
        if(null != drlExtension){
            extensions.add(drlExtension);
        }
        if(null != subjectKeyExtension){
            extensions.add(subjectKeyExtension);
        }
        if (null != subjectDirectory){
            extensions.add(subjectDirectory);
        }
        if (null != authorityKeyIdentifier){
            extensions.add(authorityKeyIdentifier);
        }
        if(null != subjectInfoAccessKeyIdentifer){
            extensions.add(subjectInfoAccessKeyIdentifer);
        }
        if(null != authorityInfoAccessKeyIdentifer){
            extensions.add(authorityInfoAccessKeyIdentifer);
        }
        return extensions;
    }

    /**
     * @param templateCustomizeExtensionVOList :模板自定义扩展项VO
     * @param extensionAttrs :申请的数据集合
     */
    public static List<Extension> buildTemplateCustomizeExtensions(List<TemplateCustomizeExtensionVO> templateCustomizeExtensionVOList, Map<String, ExtensionAttr> extensionAttrs) throws CustomizeExtenException {
        // For each template OID that has a matching request attribute, attrType gives the encode
        // type and attrValue the content; OIDs without an attribute are skipped. A non-numeric
        // attrType throws NumberFormatException, which is not wrapped.
        List<Extension> extensionList = new ArrayList<>();
        for (TemplateCustomizeExtensionVO   templateCustomizeExtensionVO: templateCustomizeExtensionVOList) {
            String customizeExtenOid = templateCustomizeExtensionVO.getCustomizeExtenOid();
            ExtensionAttr extensionAttr = extensionAttrs.get(customizeExtenOid);
            if(extensionAttr!=null){
                Integer encodeType = Integer.valueOf(extensionAttr.getAttrType());
                String value = extensionAttr.getAttrValue();
                byte[] extensionValueByEncodeType = getExtensionValueByEncodeType(encodeType, value);
                // intern shares one identifier instance for repeated OIDs. A stored criticality of
                // 0 means non-critical, and any other number means critical.
                Extension extension = new Extension(new ASN1ObjectIdentifier(customizeExtenOid).intern(),
                        templateCustomizeExtensionVO.getIsCritical()==0?false:true,
                        extensionValueByEncodeType);
                extensionList.add(extension);
            }
        }

        return  extensionList;
    }

    /**
     * 按编码类型对自定义扩展项的值进行编码
     * @param encodeType    编码类型
     * @param extensionValue    扩展项的值
     */
    public static  byte[]   getExtensionValueByEncodeType(int encodeType, String extensionValue) throws CustomizeExtenException {
        byte[] encodeValue = null;
        try {
            // Codes: 1 PrintableString, 2 IA5String, 3 BOOLEAN, 4 INTEGER, 5 and 6 UTF8String. Any
            // other code leaves encodeValue null, and null is returned.
            switch (encodeType){
                case 1:    //printable_string   可打印字符串
                    // The true flag makes BouncyCastle validate the characters. "a_b" fails
                    // because an underscore is not a PrintableString character, and the
                    // IllegalArgumentException becomes CustomizeExtenException in the catch.
                    encodeValue = new DERPrintableString(extensionValue,true).getEncoded();
                    break;
                case 2:   //IA5String    是一种7位的ASCII编码标准字符集，包括ASCII 码的128 个字符
                    // Validation rejects any character outside 7-bit ASCII, such as Chinese text.
                    encodeValue = new DERIA5String(extensionValue,true).getEncoded();
                    break;
                case 3:     //布尔类型，非true/false时按false处理
                    // Only "true", ignoring case, yields TRUE; "false", "yes" or null all yield
                    // FALSE.
                    encodeValue = new DERBoolean("true".equalsIgnoreCase(extensionValue)||("false".equalsIgnoreCase(extensionValue))?
                                    ("true".equalsIgnoreCase(extensionValue)?true:false):false).getEncoded();
                    break;
                case 4:  //整数
                    // Limited to the long range, so "9223372036854775808" throws
                    // NumberFormatException, which is then wrapped.
                    encodeValue = new DERInteger(Long.valueOf(extensionValue)).getEncoded();
                    break;
                case 5:
                case 6:  //UTF8String
                    encodeValue = new DERUTF8String(extensionValue).getEncoded();
                    break;
                default:
            }
            return  encodeValue;
        } catch (Exception e) {
            // The cause is logged here with its stack trace, because only a message is passed on
            // to CustomizeExtenException.
            logger.error("自定义扩展项类型异常", e);
            throw new CustomizeExtenException("自定义扩展项类型异常");
        }
    }
}
