/*
 * Turns an X509Certificate into a map of display strings for showing certificate details.
 * getCertContentInfo first fills top-level keys (version, serial, signature algorithm, issuer,
 * subject, validity, public key, unique IDs), then builds a nested "extendsInfo" map by calling
 * one private helper per extension in a fixed order. Most helpers read their extension from the
 * Bouncy Castle Extensions of a JcaX509CertificateHolder; alternative names, key usage and
 * extended key usage come from the JDK certificate itself. Each helper leaves the map untouched
 * when its extension is absent and otherwise writes at most one string entry, keyed by the name
 * CertExtendNameFinder returns for the extension OID. Extended key usage labels are looked up in
 * the Spring Environment, so env must be injected before getCertContentInfo runs.
 */
package com.ralvalor.pki.ra.service.manager.utils;

import com.ralvalor.pki.gmssl.asn1.x509.SubjectInformationAccess;
import com.ralvalor.pki.ra.core.commonenum.SignAlgEnum;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.DnUtil;
import com.ralvalor.pki.ra.core.util.cert.IdentifyCode;
import com.ralvalor.pki.ra.core.util.cert.SM2Extensions;
import com.ralvalor.pki.ra.core.util.time.DateUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyMappings;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.PrivateKeyUsagePeriod;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 详解证书内容信息
 * 主要的基础证书部分，使用 X509Certificate 可直接获取；
 * 其中部分扩展信息需进一步处理，如：统一身份码、参保险种编号、工商注册号、组织机构代码、纳税人识别号 等
 **/

@Component
public class CertContentInfoUtil {
    /**
     * Per-instance logger; the helpers log each decoded extension value at info level and log
     * parse failures at error level instead of throwing.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Spring Environment used only by getExtendedKeyUsages to map extended key usage OIDs to
     * labels; it is set only when the instance comes from the Spring context.
     */
    @Autowired
    private Environment env;

    static{
        // Registers the Bouncy Castle provider once, when the class loads; Security.addProvider
        // does not add a second copy if a provider with that name is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**签名算法名称**/
    private static final String SIGN_ALGO_SM3WITHSM2 = "SM3WithSM2";
    private static final String SIGN_ALGO_SHA256WithECDSA = "sha256WithECDSA";
    private static final String SIGN_ALGO_SHA256WithRSA = "sha256WithRSA";
    private static final String SIGN_ALGO_SHA1WithRSA = "sha-1WithRSA";


    /**
     * function:获取证书内容信息
     * @param certificate
     * @return certMap 以Map存储的证书内容信息
     * @throws IOException
     * @throws CertificateException
     * @throws NoSuchProviderException
     */
    public Map<String,Object> getCertContentInfo(X509Certificate certificate) throws IOException, CertificateException, NoSuchProviderException {
        // Top-level result map; it collects the basic fields and, at the end, the nested extension
        // map under the key "extendsInfo".
        Map<String,Object> certContentInfo = new HashMap<>();
        // Collects one entry per extension that is present, filled by the helper calls below in
        // their call order.
        Map<String,Object> extendsInfo = new HashMap<>();
        // Created per call rather than shared, because SimpleDateFormat keeps internal state and
        // this bean can be called from several threads; it formats in the JVM's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        //基本信息
        int version = certificate.getVersion();
        // getVersion returns the version number (1, 2 or 3), so a v3 certificate gives "V3".
        certContentInfo.put("version","V" + String.valueOf(version));
        // Serial shown in lowercase hex without leading zeros, e.g. serial 255 becomes "ff".
        String serialNumber = certificate.getSerialNumber().toString(16);
        certContentInfo.put("sn", serialNumber);
        String signAlgOid = certificate.getSigAlgOID();
        // The signature algorithm OID is turned into a display name through SignAlgEnum.
        certContentInfo.put("sigAlgName", SignAlgEnum.findSignAlgName(signAlgOid));
        // Issuer and subject strings come from CertUtils, which takes the whole certificate.
        String issuerDN= CertUtils.getIssuerByX509Cert(certificate);  //证书颁发者
        certContentInfo.put("issuer", issuerDN);
        String subjectname=CertUtils.getSubjectByX509Cert(certificate);  //证书使用者
        certContentInfo.put("subject", subjectname);

        //有效期
        String notBefore = simpleDateFormat.format(certificate.getNotBefore());
        // Validity bounds use the "yyyy-MM-dd HH:mm:ss" pattern, e.g. "2020-01-31 08:00:00".
        certContentInfo.put("notbefore", notBefore);
        String notAfter = simpleDateFormat.format(certificate.getNotAfter());
        certContentInfo.put("notafter", notAfter);

        //主体公钥信息
        SubjectPublicKeyInfo subPubKeyInfo =SubjectPublicKeyInfo.getInstance(certificate.getPublicKey().getEncoded());
        // The public key encoding is parsed as SubjectPublicKeyInfo and re-encoded, then
        // hex-encoded; Strings.fromByteArray turns the ASCII hex bytes into a String, so an
        // encoding starting with bytes 0x30 0x59 gives "3059...".
        certContentInfo.put("subjectPublicKeyInfo",Strings.fromByteArray(Hex.encode(subPubKeyInfo.getEncoded())));

        //颁发者唯一标识符Issuer Unique ID
        boolean[] issuerUniqueID = certificate.getIssuerUniqueID();
        if(null != issuerUniqueID){
            // The unique-ID bit array is packed into a DER bit string via booleanToBitString, and
            // the Bouncy Castle string form of that bit string is stored; the key is written only
            // when the certificate carries the optional field.
            certContentInfo.put("issueUniqueId",booleanToBitString(issuerUniqueID).toString());
        }

        //使用者唯一标识符Subject Unique ID
        boolean[] subjectUniqueID = certificate.getSubjectUniqueID();
        if(null != subjectUniqueID){
            // Same conversion as for the issuer unique ID, under the key "subjectUniqueId".
            certContentInfo.put("subjectUniqueId",booleanToBitString(subjectUniqueID).toString());
        }

        logger.info("<<===========证书的扩展信息==============>>");
        // The JCA holder exposes the Bouncy Castle Extensions object that most helpers below read
        // from.
        X509CertificateHolder certificateHoder = new JcaX509CertificateHolder(certificate);
        Extensions extensions = certificateHoder.getExtensions();

        //授权密钥标识符
        getAuthorityKeyIdentifier(extendsInfo,extensions);
        //主题密钥标识符
        getSubjectKeyIdentifier(extendsInfo,extensions);
        //密钥用法
        List<String> usages = getKeyUsage(certificate.getKeyUsage());
        // getKeyUsage returns null when the certificate has no key usage extension, so the key is
        // then omitted; otherwise the list prints as e.g. "[digitalSignature, keyEncipherment]".
        if(null != usages){
            logger.info("usages : " + usages.toString());
            extendsInfo.put("keyUsage",usages.toString());
        }
        //增强型密钥用法
        List<String> extendedKeyUsages = getExtendedKeyUsages(certificate.getExtendedKeyUsage());
        // Omitted when the certificate has no extended key usage extension; entries are labels
        // from the Environment or the raw OID strings.
        if(null != extendedKeyUsages){
            logger.info("extendedKeyUsages :" + extendedKeyUsages.toString());
            extendsInfo.put("extendedKeyUsage",extendedKeyUsages.toString());
        }
        //私钥使用期
        getPrivateKeyUsagePeriod(extendsInfo,extensions);
        //证书策略
        getcertificatePolicies(extendsInfo,extensions);
        //策略映射
        getPolicyMapping(extendsInfo,extensions);
        //使用者可选名称
        getSubjectAltName(extendsInfo,certificate);
        //主体目录属性
        getSubjectDirectoryAttributes(extendsInfo,extensions);

        //颁发者可选名称
        getIssuerAltName(extendsInfo,certificate);
        //基本限制
        getBasicConstraints(extendsInfo,extensions);
        // 名称限制
        getNameConstraints(extendsInfo,extensions);
        //策略限制
        getPolicyConstraints(extendsInfo,extensions);
        //禁止任意策略
        getInhibitAnyPolicy(extendsInfo,extensions);
        //CRL分发点
        getCRLDistPoint(extendsInfo,extensions);

        //证书更新清单（Freshest CRL）
        getFreshestCRL(extendsInfo,extensions);

        //授权信息访问
        getAuthorityInfoAccess(extendsInfo,extensions);

        //使用者信息访问
        getSubjectInformationAccess(extendsInfo,extensions);

        //统一身份码
        getIdentifyCode(extendsInfo,extensions);
        //参保险种编号
        getInsuranceNumber(extendsInfo,extensions);
        //工商注册号
        getICRegistrationNumber(extendsInfo,extensions);
        //组织机构代码
        getOrganizationCode(extendsInfo,extensions);
        //纳税人识别号
        getTaxationNumber(extendsInfo,extensions);

        // The nested map is stored as an object, not a string, so callers get the per-extension
        // entries as a map.
        certContentInfo.put("extendsInfo",extendsInfo);

        // Every value in both maps is a String except "extendsInfo", which holds the nested map.
        return certContentInfo;

    }

    /**
     * function：获取授权密钥标识符Auth Key Identifier
     * @param extendsInfo
     * @param extensions
     */
    private void getAuthorityKeyIdentifier(Map<String,Object> extendsInfo,Extensions extensions){
        // fromExtensions returns null when the extension is absent, in which case nothing is
        // written.
        AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.fromExtensions(extensions);
        if(null != authorityKeyIdentifier) {
            //存储返回结果
            List<String> authorityKeyIdentifierList = new ArrayList<>();
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(Extension.authorityKeyIdentifier);
            //密钥标识符
            if(null != authorityKeyIdentifier.getKeyIdentifier()){
                // Key identifier bytes as lowercase hex, e.g. bytes 0x0a 0xff give "KeyID=0aff".
                authorityKeyIdentifierList.add("KeyID="+Strings.fromByteArray(Hex.encode(authorityKeyIdentifier.getKeyIdentifier())));
            }
            //颁发者名称
            GeneralNames authorityCertIssuer = authorityKeyIdentifier.getAuthorityCertIssuer();
            if(null != authorityCertIssuer){
                GeneralName[] names = authorityCertIssuer.getNames();
                // Accumulates "label=name," for every issuer general name; the final comma is
                // removed when the entry is added below.
                StringBuffer stringbuffer = new StringBuffer();
                for (GeneralName gneralname:names) {
                    Integer tag = gneralname.getTagNo();
                    ASN1Encodable name = gneralname.getName();
                    // Each name is converted to an X500Name through DnUtil and then to an
                    // X500Principal so that getName() returns it in RFC 2253 string form.
                    X500Name x500Name = DnUtil.getRFC4519X500Name(name);
                    X500Principal x500Principal = null;
                    try {
                        x500Principal = new X500Principal(x500Name.getEncoded());
                    } catch (IOException e) {
                        // An encoding failure is only logged; the loop still goes on to use
                        // x500Principal.
                        logger.error("x500Principal转换异常，",e);
                    }
                    // GeneralNameFinder maps the GeneralName tag number to the label written
                    // before the "=".
                    String generalName = GeneralNameFinder.getGeneralName(tag);
                    stringbuffer.append(generalName+"="+x500Principal.getName()+",");
                }
                // deleteCharAt drops the trailing comma left by the loop, so two names give
                // "Certificate Issuer:A=...,B=...".
                authorityKeyIdentifierList.add("Certificate Issuer:" +stringbuffer.deleteCharAt(stringbuffer.length() - 1).toString());
            }
            //颁发者证书序列号
            if(null != authorityKeyIdentifier.getAuthorityCertSerialNumber()){
                BigInteger authorityCertSerialNumber = authorityKeyIdentifier.getAuthorityCertSerialNumber();
                // The issuer certificate serial is written in hex, matching the format of the
                // top-level "sn" field.
                authorityKeyIdentifierList.add("Certificate SerialNumber="+authorityCertSerialNumber.toString(16));
            }
            logger.info("authorityKeyIdentifier: " + authorityKeyIdentifierList.toString() );
            // The list's toString gives one string such as "[KeyID=0aff, Certificate
            // SerialNumber=1f]", stored under the extension's display name.
            extendsInfo.put(extendName,authorityKeyIdentifierList.toString());
        }

    }

    /**
     * function：获取主题密钥标识符
     * @param extendsInfo
     * @param extensions
     */
    private void getSubjectKeyIdentifier(Map<String,Object> extendsInfo,Extensions extensions){
        //OID : 2.5.29.14
        SubjectKeyIdentifier subjectKeyIdentifier = SubjectKeyIdentifier.fromExtensions(extensions);
        // Written only when the subject key identifier extension is present.
        if(null != subjectKeyIdentifier){
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(Extension.subjectKeyIdentifier);
            logger.info("subjectKeyIdentifier"+Strings.fromByteArray(Hex.encode(subjectKeyIdentifier.getKeyIdentifier())));
            // Stored as lowercase hex of the raw identifier bytes, the same format as the KeyID
            // part of the authority key identifier.
            extendsInfo.put(extendName,Strings.fromByteArray(Hex.encode(subjectKeyIdentifier.getKeyIdentifier())));
        }
    }

    /**
     * function：获取私钥使用期
     * @param extendsInfo
     * @param extensions
     */
    private void getPrivateKeyUsagePeriod(Map<String,Object> extendsInfo,Extensions extensions){
        //OID : 2.5.29.16
        String extendName = CertExtendNameFinder.getExtendName(Extension.privateKeyUsagePeriod);
        // getExtensionParsedValue returns null when the extension is absent, which the next check
        // relies on.
        ASN1Encodable extvalue = extensions.getExtensionParsedValue(Extension.privateKeyUsagePeriod);
        PrivateKeyUsagePeriod privateKeyUsagePeriod = null;
        if(extvalue != null) {
            privateKeyUsagePeriod = PrivateKeyUsagePeriod.getInstance(extvalue);
            // This extension uses its own date pattern with Chinese year/month/day characters,
            // unlike the top-level validity fields.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            try {
                // Either bound of the period is optional; a missing one is shown as an empty
                // string instead of a date.
                String notBefore = privateKeyUsagePeriod.getNotBefore() == null ? "" : simpleDateFormat.format(privateKeyUsagePeriod.getNotBefore().getDate());
                String notAfter = privateKeyUsagePeriod.getNotAfter() == null ? "" : simpleDateFormat.format(privateKeyUsagePeriod.getNotAfter().getDate());
                // Result reads as "from <notBefore> to <notAfter>" in Chinese, with the empty
                // string standing in for an absent bound.
                String privkeyPeriod = "私钥使用周期从  "+ notBefore +"到 "+ notAfter ;
                logger.info(privkeyPeriod);
                extendsInfo.put(extendName,privkeyPeriod);
            } catch (ParseException e) {
                // A GeneralizedTime that cannot be parsed is logged and no entry is written for
                // this extension.
                logger.error("时间格式转换异常，",e);
            }
        }
    }

    /**
     * function：获取证书策略
     * @param extendsInfo
     * @param extensions
     * @throws IOException
     */
    private void getcertificatePolicies(Map<String,Object> extendsInfo,Extensions extensions) throws IOException {
        //OID : 2.5.29.32
        CertificatePolicies certificatePolicies = CertificatePolicies.fromExtensions(extensions);
        // Written only when the certificate policies extension is present.
        if(null != certificatePolicies) {
            // Concatenates, for every policy, "Policy Identifier=<oid>" followed, when it has
            // qualifiers, by a bracketed qualifier list and a CRLF; a policy without qualifiers
            // gets no separator after it.
            StringBuffer stbuf = new StringBuffer();
            String extendName = CertExtendNameFinder.getExtendName(Extension.certificatePolicies);
            PolicyInformation[] policyInformations = certificatePolicies.getPolicyInformation();
            for (PolicyInformation policyInformation: policyInformations) {
                stbuf.append("Policy Identifier=");
                ASN1ObjectIdentifier policyIdentifier = policyInformation.getPolicyIdentifier();
                //ASN1ObjectIdentifier 转换为字符串 调用toString方法（points）
                stbuf.append(policyIdentifier.toString());
                ASN1Sequence policyQualifiers = policyInformation.getPolicyQualifiers();
                if(null != policyQualifiers) {
                    stbuf.append("\r\n [");
                    // The ", " separator is appended after each qualifier and partly removed after
                    // the loop.
                    String prefix = ", ";
                    for (int i = 0; i < policyQualifiers.size(); i++) {
                        stbuf.append("Policy Qualifier Info:");
                        ASN1Encodable policyQualifier = policyQualifiers.getObjectAt(i);
                        // Each qualifier element is parsed as PolicyQualifierInfo, which holds the
                        // qualifier type OID and its value.
                        PolicyQualifierInfo policyQualifierInfo = PolicyQualifierInfo.getInstance(policyQualifier);
                        ASN1ObjectIdentifier policyQualifierId = policyQualifierInfo.getPolicyQualifierId();
                        ASN1Encodable qualifier = policyQualifierInfo.getQualifier();
                        if (null != policyQualifierId) {
                            // Only the CPS and user notice qualifier types get a label and value;
                            // any other type leaves just the "Policy Qualifier Info:" prefix.
                            if (PolicyQualifierId.id_qt_cps.equals(policyQualifierId)) {
                                stbuf.append("Policy Qualifier Id=CPS");
                                if(null != qualifier){
                                    stbuf.append(",Qualifier:");
                                    // The CPS qualifier value is written via its ASN.1 toString.
                                    stbuf.append(qualifier.toString());
                                }
                            } else if (PolicyQualifierId.id_qt_unotice.equals(policyQualifierId)) {
                                stbuf.append("Policy Qualifier Id=UNOTICE");
                                if(null != qualifier) {
                                    stbuf.append(",Qualifier:Notice Text=");
                                    // The user notice value is written via its ASN.1 toString,
                                    // i.e. the whole notice structure rather than only the
                                    // explicit text.
                                    stbuf.append(qualifier.toString());
                                }
                            }
                        }
                        stbuf.append(prefix);
                    }
                    // Deletes the character at length minus 2, which is the comma of the last ",
                    // "; the space stays, so one CPS qualifier ends as "...Qualifier:<value> ]".
                    stbuf.deleteCharAt(stbuf.length() - prefix.length());
                    stbuf.append("]");
                    stbuf.append(" \r\n");
                }
            }
            // Stored as a single string even when several policies are present.
            extendsInfo.put(extendName,stbuf.toString());
        }
    }

    /**
     * function：获取证书策略映射
     * @param extendsInfo
     * @param extensions
     * @throws IOException
     */
    private void getPolicyMapping(Map<String,Object> extendsInfo,Extensions extensions) throws IOException {
        //OID: 2.5.29.33
        ASN1Encodable extensionParsedValue = extensions.getExtensionParsedValue(Extension.policyMappings);
        // PolicyMappings.getInstance gives null for a null argument, so an absent extension skips
        // the whole method.
        PolicyMappings policyMappings = PolicyMappings.getInstance(extensionParsedValue);
        if(null != policyMappings){
            ASN1Primitive policyMappingsPrimitive = policyMappings.toASN1Primitive();
            // The mappings are read as a raw sequence of pairs rather than through typed
            // accessors.
            if(policyMappingsPrimitive instanceof ASN1Sequence){
                ASN1Sequence asn1Sequence = (ASN1Sequence) policyMappingsPrimitive;
                if(null != asn1Sequence){
                    //扩展名称
                    String extendName = CertExtendNameFinder.getExtendName(Extension.policyMappings);
                    List<Map<String,String>> policyMappList = new ArrayList<>();
                    for (int i=0;i<asn1Sequence.size();i++) {
                        ASN1Encodable asn1enable = asn1Sequence.getObjectAt(i);
                        ASN1Primitive asn1Primitive = asn1enable.toASN1Primitive();
                        // Only elements whose primitive is a DLSequence are read; other encodings
                        // of a pair are skipped without an entry.
                        if(asn1Primitive instanceof DLSequence){
                            Map<String,String> parm = new HashMap<>();
                            ASN1Sequence policyMappingsSequence = (ASN1Sequence)asn1Primitive;
                            // Element 0 of each pair is the issuer domain policy OID and element 1
                            // the subject domain policy OID, both printed as dotted strings.
                            parm.put("Issuer Domain",policyMappingsSequence.getObjectAt(0).toASN1Primitive().toString());
                            parm.put("Subject Domain",policyMappingsSequence.getObjectAt(1).toASN1Primitive().toString());
                            policyMappList.add(parm);
                        }
                    }
                    // Result prints as a list of maps such as "[{Issuer Domain=..., Subject
                    // Domain=...}]"; the key order within each map follows HashMap iteration.
                    extendsInfo.put(extendName,policyMappList.toString());
                }
            }
        }
    }

    /**
     * function：获取使用者可选名称
     * @param extendsInfo
     * @param certificate
     * @throws CertificateParsingException
     */
    private void getSubjectAltName(Map<String,Object> extendsInfo,X509Certificate certificate) throws CertificateParsingException {
        //OID : 2.5.29.17
        Collection<List<?>> subjectAlternativeNames = certificate.getSubjectAlternativeNames();
        // The JDK returns null when the extension is absent; the empty check also skips an
        // extension with no names.
        if(null != subjectAlternativeNames && !subjectAlternativeNames.isEmpty()) {
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(Extension.subjectAlternativeName);
            // Each JDK entry is a two-element list of tag and value, which getGeneralNameList
            // formats as "label=value".
            List<String> subjectAltNameList = getGeneralNameList(subjectAlternativeNames);
            extendsInfo.put(extendName,subjectAltNameList.toString());
        }
    }

    /**
     * function：获取主体目录属性
     * @param extendsInfo
     * @param extensions
     * @throws UnsupportedEncodingException
     */
    private void getSubjectDirectoryAttributes(Map<String,Object> extendsInfo,Extensions extensions) throws UnsupportedEncodingException {
        //OID : 2.5.29.9
        ASN1Encodable extensionParsedValue = extensions.getExtensionParsedValue(Extension.subjectDirectoryAttributes);
        // getInstance on a null parsed value gives null, so an absent extension writes nothing.
        SubjectDirectoryAttributes subjectDirectoryAttributes = SubjectDirectoryAttributes.getInstance(extensionParsedValue);
        if(null != subjectDirectoryAttributes) {
            Vector attributes = subjectDirectoryAttributes.getAttributes();
            // An extension with no attributes writes nothing, which also keeps the
            // trailing-separator deletion below from running on an empty buffer.
            if(!attributes.isEmpty()){
                //扩展名称
                String extendName = CertExtendNameFinder.getExtendName(Extension.subjectDirectoryAttributes);
                StringBuffer strbf = new StringBuffer();
                String prefix = ", ";
                strbf.append("[");
                // Only the first value in each attribute's value set is read; additional values
                // are ignored.
                for(int i=0;i<attributes.size();i++){
                    Attribute attribute = (Attribute)attributes.get(i);
                    //属性值子编码
                    ASN1Set set = attribute.getAttrValues();
                    //属性ID
                    String attributeId = attribute.getAttrType().getId();
                    // Attributes are matched by OID: date of birth is parsed as a GeneralizedTime,
                    // title and everything else are read as text.
                    if (attributeId.equals(BCStyle.DATE_OF_BIRTH.getId())) { // date of birth
                        ASN1GeneralizedTime time = ASN1GeneralizedTime.getInstance(set.getObjectAt(0));
                        Date date = null;
                        try {
                            date = time.getDate();
                        } catch (ParseException e) {
                            logger.error("gmt时间格式转换异常，",e);
                            // An unparsable date skips just this attribute; the others are still
                            // appended.
                            continue;
                        }
                        // The birth date is formatted with the same "yyyy-MM-dd HH:mm:ss" pattern
                        // as the certificate validity.
                        String dateStr = DateUtils.dateToString(date,"yyyy-MM-dd HH:mm:ss");
                        strbf.append("dateOfBirth="+dateStr+prefix);
                    } else if (attributeId.equals(BCStyle.T.getId())) { // title字段处理
                        ASN1Encodable aSN1Encodable = set.getObjectAt(0);
                        ASN1OctetString octeString =null;
                        String tile = null;
                        // An octet-string value is decoded as UTF-8 and a PrintableString uses its
                        // text; any other ASN.1 type leaves tile null.
                        if(aSN1Encodable instanceof DEROctetString){
                            octeString = DEROctetString.getInstance(aSN1Encodable);
                            tile = new String(octeString.getOctets(), "UTF-8");
                        }else if(aSN1Encodable instanceof DERPrintableString){
                            DERPrintableString dERPrintableString = DERPrintableString.getInstance(aSN1Encodable);
                            tile = dERPrintableString.toString();
                        }
                        strbf.append("Title="+tile+prefix);
                    }else{
                        // Same text extraction as for the title: an OCTET STRING is decoded as
                        // UTF-8, a PrintableString is used as-is, other types leave the value
                        // null.
                        ASN1Encodable aSN1Encodable = set.getObjectAt(0);
                        ASN1OctetString octeString =null;
                        String value = null;
                        if(aSN1Encodable instanceof DEROctetString){
                            octeString = DEROctetString.getInstance(aSN1Encodable);
                            value = new String(octeString.getOctets(), "UTF-8");
                        }else if(aSN1Encodable instanceof DERPrintableString){
                            DERPrintableString dERPrintableString = DERPrintableString.getInstance(aSN1Encodable);
                            value = dERPrintableString.toString();
                        }
                        // BCStyle gives the short display name for OIDs it knows, such as "CN" for
                        // the common name OID, and null for unknown ones.
                        String oidToDisplayName= BCStyle.INSTANCE.oidToDisplayName(attribute.getAttrType());
                        strbf.append(oidToDisplayName+"="+value+prefix);
                    }
                }
                // Removes the comma of the last ", " but keeps its space, so one attribute ends as
                // "[Title=x ]".
                strbf.deleteCharAt(strbf.length() - prefix.length());
                strbf.append("]");
                extendsInfo.put(extendName,strbf.toString());
            }
        }
    }

    /**
     * function：获取颁发者可选名称
     * @param extendsInfo
     * @param certificate
     * @throws CertificateParsingException
     */
    private void getIssuerAltName(Map<String,Object> extendsInfo,X509Certificate certificate) throws CertificateParsingException {
        //OID : 2.5.29.18
        Collection<List<?>> issuerAlternativeNames = certificate.getIssuerAlternativeNames();
        // Same handling as the subject alternative names: null or empty means no entry.
        if(null != issuerAlternativeNames && !issuerAlternativeNames.isEmpty()) {
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(Extension.issuerAlternativeName);
            // Reuses getGeneralNameList, so issuer and subject alternative names print in the same
            // "label=value" list format.
            List<String> issuerAltNameList = getGeneralNameList(issuerAlternativeNames);
            extendsInfo.put(extendName,issuerAltNameList.toString());
        }
    }

    /**
     * function：获取基本限制 ,Certificates,CA
     * @param extendsInfo
     * @param extensions
     */
    private void getBasicConstraints(Map<String,Object> extendsInfo,Extensions extensions){
        //OID : 2.5.29.19
        BasicConstraints basicConstraints = BasicConstraints.fromExtensions(extensions);
        // Written only when the basic constraints extension is present.
        if(null != basicConstraints) {
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(Extension.basicConstraints);
            //是否证书机构
            boolean isCa = basicConstraints.isCA();
            StringBuffer strbuf = new StringBuffer();
            // isCA selects between "CA" and "End Entity"; an absent cA flag in the encoding reads
            // as false, giving "End Entity".
            strbuf.append("Subject Type="+(isCa?"CA":"End Entity")+", ");
            //路径长度限制
            strbuf.append("Path Length Constraint="+(null != basicConstraints.getPathLenConstraint() ? basicConstraints.getPathLenConstraint().toString(16) : "None"));
            extendsInfo.put(extendName,strbuf.toString());
        }
    }

    /**
     * function:获取CRL分发点
     * @param extendsInfo
     * @param extensions
     * @throws UnsupportedEncodingException
     */
    private void getCRLDistPoint(Map<String,Object> extendsInfo,Extensions extensions) throws UnsupportedEncodingException {
        // getInstance on a null parsed value gives null, so a certificate without CRL distribution
        // points writes nothing.
        ASN1Encodable extvalue = extensions.getExtensionParsedValue(Extension.cRLDistributionPoints);
        CRLDistPoint cRLDistPoint = CRLDistPoint.getInstance(extvalue);
        if(null != cRLDistPoint){
            DistributionPoint[] distributionPoints =  cRLDistPoint.getDistributionPoints();
            // A present but empty list of distribution points also writes no entry.
            if(null != distributionPoints && distributionPoints.length>0){
                //扩展名称
                String extendName = CertExtendNameFinder.getExtendName(Extension.cRLDistributionPoints);
                List<String> CRLDistPointList = new ArrayList<>();
                for (DistributionPoint distributionPoint:distributionPoints) {
                    // One string per distribution point, shaped
                    // "<kind>:<label>=<location>,<label>=<location>".
                    StringBuffer parmap = new StringBuffer();
                    String CRLDistPointKey = "";
                    String CRLDistPointValue = "";

                    // The distribution point name is read and used without a null check.
                    DistributionPointName distributionPointName =  distributionPoint.getDistributionPoint();
                    //1 nameRelativeToCRLIssuer  0 fullName
                    int type = distributionPointName.getType();
                    // Only a fullName (type 0) holds GeneralNames; a relative name (type 1) fails
                    // the instanceof test, so its value part stays empty and the entry reads
                    // "nameRelativeToCRLIssuer:".
                    ASN1Encodable distributionPointNameEncodable = distributionPointName.getName();
                    if(distributionPointNameEncodable instanceof GeneralNames){
                        GeneralNames generalNames = (GeneralNames)distributionPointNameEncodable;
                        GeneralName[] names = generalNames.getNames();
                        for (GeneralName name:names) {
                            String generalName = GeneralNameFinder.getGeneralName(name.getTagNo());
                            // An IA5String value, such as a URI, is decoded from its bytes as
                            // UTF-8; any other name type falls back to its ASN.1 toString.
                            String location = name.getName() instanceof DERIA5String ? new String(((DERIA5String)name.getName()).getOctets(), "UTF-8") : name.getName().toString();
                            // Names after the first are joined with a comma; the isEmpty check
                            // keeps a comma from leading the value.
                            CRLDistPointValue += (CRLDistPointValue.isEmpty() ? "" : ",") + generalName +"="+ location;
                        }
                    }
                    if(type == 0){
                        CRLDistPointKey ="Full Name";
                    }else if(type == 1){
                        CRLDistPointKey = "nameRelativeToCRLIssuer";
                    }
                    // The kind label chosen from type is put in front of the joined names, e.g.
                    // "Full Name:<label>=<location>".
                    parmap.append(CRLDistPointKey).append(":").append(CRLDistPointValue);
                    CRLDistPointList.add(parmap.toString());
                }
                // The list of per-point strings is stored as one string, e.g. "[Full Name:...]".
                extendsInfo.put(extendName,CRLDistPointList.toString());
            }
        }
    }

    /**
     * function：获取证书更新清单：Freshest CRL
     * @param extendsInfo
     * @param extensions
     * @throws UnsupportedEncodingException
     */
    private void getFreshestCRL(Map<String,Object> extendsInfo,Extensions extensions) throws UnsupportedEncodingException {
        //OID : 2.5.29.46
        ASN1Encodable extvalue = extensions.getExtensionParsedValue(Extension.freshestCRL);
        // Freshest CRL uses the same DistributionPoint syntax, so it is parsed with CRLDistPoint
        // exactly like the CRL distribution points extension.
        CRLDistPoint cRLDistPoint = CRLDistPoint.getInstance(extvalue);
        if(null != cRLDistPoint){
            DistributionPoint[] distributionPoints =  cRLDistPoint.getDistributionPoints();
            // A missing extension or an empty list of points writes no entry.
            if(null != distributionPoints && distributionPoints.length>0){
                //扩展名称
                String extendName = CertExtendNameFinder.getExtendName(Extension.freshestCRL);
                List<String> CRLDistPointList = new ArrayList<>();
                for (DistributionPoint distributionPoint:distributionPoints) {
                    StringBuffer parmap = new StringBuffer();
                    String CRLDistPointKey = "";
                    String CRLDistPointValue = "";

                    DistributionPointName distributionPointName =  distributionPoint.getDistributionPoint();
                    //1 nameRelativeToCRLIssuer  0 fullName
                    int type = distributionPointName.getType();
                    ASN1Encodable distributionPointNameEncodable = distributionPointName.getName();
                    // As in getCRLDistPoint, only a fullName produces name text; a relative name
                    // leaves the value empty.
                    if(distributionPointNameEncodable instanceof GeneralNames){
                        GeneralNames generalNames = (GeneralNames)distributionPointNameEncodable;
                        GeneralName[] names = generalNames.getNames();
                        for (GeneralName name:names) {
                            String generalName = GeneralNameFinder.getGeneralName(name.getTagNo());
                            // Here every name value is cast straight to DERIA5String with no
                            // fallback, so a name of another ASN.1 type throws ClassCastException
                            // out of getCertContentInfo.
                            DERIA5String dERIA5String= (DERIA5String)name.getName();
                            // Names after the first are joined with a comma; the bytes are decoded
                            // as UTF-8.
                            CRLDistPointValue += (CRLDistPointValue.isEmpty() ? "" : ",") + generalName +"="+ new String(dERIA5String.getOctets(), "UTF-8");
                        }
                    }
                    // Type 0 is a full name and type 1 a name relative to the CRL issuer; the
                    // label is placed in front of the names.
                    if(type == 0){
                        CRLDistPointKey ="Full Name";
                    }else if(type == 1){
                        CRLDistPointKey = "nameRelativeToCRLIssuer";
                    }
                    parmap.append(CRLDistPointKey).append(":").append(CRLDistPointValue);
                    CRLDistPointList.add(parmap.toString());
                }
                // Stored in the same "[kind:label=location]" list format as the CRL distribution
                // points.
                extendsInfo.put(extendName,CRLDistPointList.toString());
            }
        }
    }

    /**
     * function：获取权威性信息访问
     * @param extendsInfo
     * @param extensions
     * @throws UnsupportedEncodingException
     */
    private void getAuthorityInfoAccess(Map<String,Object> extendsInfo,Extensions extensions) throws UnsupportedEncodingException {
        //OID : 1.3.6.1.5.5.7.1.1
        AuthorityInformationAccess authorityInformationAccess = AuthorityInformationAccess.fromExtensions(extensions);
        // fromExtensions returns null when the authority information access extension is absent.
        if(null != authorityInformationAccess){
            AccessDescription[] accessDescriptions =  authorityInformationAccess.getAccessDescriptions();
            // A present extension with no access descriptions writes no entry.
            if(null != accessDescriptions && accessDescriptions.length>0){
                //扩展名称
                String extendName = CertExtendNameFinder.getExtendName(Extension.authorityInfoAccess);
                List<Map<String,Object>> authorityInfoAccessList = new ArrayList<>();
                for (AccessDescription accessDescription:accessDescriptions) {
                    // One map per access description with the keys "Access Method" (the OID in
                    // dotted form) and "Access Location".
                    Map<String,Object> authorityInfoMap = new HashMap<>();
                    ASN1ObjectIdentifier accessMethod = accessDescription.getAccessMethod();
                    authorityInfoMap.put("Access Method",accessMethod.toString());
                    GeneralName accessLocation = accessDescription.getAccessLocation();
                    // The access location value is cast straight to DERIA5String, so only
                    // IA5String-valued names (URI, DNS name, email) can be read; any other type
                    // throws ClassCastException.
                    DERIA5String dERIA5String= (DERIA5String)accessLocation.getName();
                    // Unlike getSubjectInformationAccess, the location is written without a
                    // general-name label in front.
                    authorityInfoMap.put("Access Location",new String(dERIA5String.getOctets(), "UTF-8"));
                    authorityInfoAccessList.add(authorityInfoMap);
                }
                // Prints as a list of maps such as "[{Access Method=..., Access Location=...}]",
                // with key order set by HashMap.
                extendsInfo.put(extendName,authorityInfoAccessList.toString());
            }
        }
    }

    /**
     * function：获取使用者信息访问
     * @param extendsInfo
     * @param extensions
     * @throws UnsupportedEncodingException
     */
    private void getSubjectInformationAccess(Map<String,Object> extendsInfo,Extensions extensions) throws UnsupportedEncodingException {
        //OID : 1.3.6.1.5.5.7.1.11
        SubjectInformationAccess subjectInformationAccess = SubjectInformationAccess.fromExtensions(extensions);
        // SubjectInformationAccess comes from the project's gmssl ASN.1 package; null means the
        // extension is absent.
        if(null != subjectInformationAccess){
            AccessDescription[] accessDescriptions =  subjectInformationAccess.getAccessDescriptions();
            // A missing extension or an empty array of descriptions writes no entry.
            if(null != accessDescriptions && accessDescriptions.length>0){
                //扩展名称
                String extendName = CertExtendNameFinder.getExtendName(Extension.subjectInfoAccess);
                List<Map<String,Object>> authorityInfoAccessList = new ArrayList<>();
                for (AccessDescription accessDescription:accessDescriptions) {
                    Map<String,Object> authorityInfoMap = new HashMap<>();
                    ASN1ObjectIdentifier accessMethod = accessDescription.getAccessMethod();
                    authorityInfoMap.put("Access Method",accessMethod.toString());
                    GeneralName accessLocation = accessDescription.getAccessLocation();
                    // The location's tag is turned into a label through GeneralNameFinder and
                    // placed before the decoded text, e.g. "<label>=<location>".
                    String generalName = GeneralNameFinder.getGeneralName(accessLocation.getTagNo());
                   // Same IA5String precondition as the authority information access: any other
                   // name type throws ClassCastException.
                   DERIA5String dERIA5String= (DERIA5String)accessLocation.getName();
                    authorityInfoMap.put("Access Location",generalName + "=" +new String(dERIA5String.getOctets(), "UTF-8"));
                    authorityInfoAccessList.add(authorityInfoMap);
                }
                // Stored in the same list-of-maps string format as the authority information
                // access.
                extendsInfo.put(extendName,authorityInfoAccessList.toString());
            }
        }
    }

    /**
     * function：获取名称限制
     * @param extendsInfo
     * @param extensions
     */
    private void getNameConstraints(Map<String,Object> extendsInfo,Extensions extensions){
        //OID : 2.5.29.30
        ASN1Encodable extensionParsedValue = extensions.getExtensionParsedValue(Extension.nameConstraints);
        // getInstance on a null parsed value gives null, so without the extension nothing is
        // written.
        NameConstraints nameConstraints = NameConstraints.getInstance(extensionParsedValue);
        if(null != nameConstraints){
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(Extension.nameConstraints);
            StringBuffer strbuf = new StringBuffer();
            // Either subtree list may be absent; each one present adds its own section.
            GeneralSubtree[] permittedSubtrees = nameConstraints .getPermittedSubtrees();
            GeneralSubtree[] excludedSubtrees = nameConstraints .getExcludedSubtrees();
            // The permitted section comes first, as "Permitted:[<label>=<name>, ...]".
            if(null != permittedSubtrees && permittedSubtrees.length>0){
                strbuf.append("Permitted:");
                List<String> altNameList = new ArrayList<>();
                for (GeneralSubtree permitted:permittedSubtrees) {
                    GeneralName base = permitted.getBase();
                    String generalName = GeneralNameFinder.getGeneralName(base.getTagNo());
                    // Only the subtree base is printed; any minimum and maximum in the subtree are
                    // left out.
                    altNameList.add(generalName + "=" + base.getName());
                }
                strbuf.append(altNameList.toString());
            }
            if(null != excludedSubtrees && excludedSubtrees.length>0){
                // The "; " prefix is added even when no permitted section came before, so an
                // excluded-only extension gives "; Excluded:[...]".
                strbuf.append("; Excluded:");
                List<String> altNameList = new ArrayList<>();
                for (GeneralSubtree excluded:excludedSubtrees) {
                    GeneralName base = excluded.getBase();
                    String generalName = GeneralNameFinder.getGeneralName(base.getTagNo());
                    altNameList.add(generalName + "=" + base.getName());
                }
                strbuf.append(altNameList.toString());
            }
            // An extension that has neither list stores an empty string.
            extendsInfo.put(extendName,strbuf.toString());
        }
    }

    /**
     * function：获取策略限制
     * @param extendsInfo
     * @param extensions
     */
    private void getPolicyConstraints(Map<String,Object> extendsInfo,Extensions extensions){
        //OID : 2.5.29.36
        PolicyConstraints policyConstraints = PolicyConstraints.fromExtensions(extensions);
        // fromExtensions returns null when the policy constraints extension is absent.
        if(null != policyConstraints){
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(Extension.policyConstraints);
            List<String> policyConstraintStr = new ArrayList<>();
            //获取[inhibitPolicyMapping]
            BigInteger inhibitPolicyMapping = policyConstraints.getInhibitPolicyMapping();
            //获取 [requireExplicitPolicy]
            BigInteger requireExplicitPolicyMapping = policyConstraints.getRequireExplicitPolicyMapping();
            // Each optional skip count is added only if it is encoded, printed in hex, e.g. 16
            // shows as "10".
            if(null != inhibitPolicyMapping){
                policyConstraintStr.add("inhibitPolicyMapping="+inhibitPolicyMapping.toString(16));
            }
            if(null != requireExplicitPolicyMapping){
                policyConstraintStr.add("requireExplicitPolicy="+requireExplicitPolicyMapping.toString(16));
            }
            // If neither field is encoded the stored value is "[]".
            extendsInfo.put(extendName,policyConstraintStr.toString());
        }
    }

    /**
     * function：获取禁止任意策略
     * @param extendsInfo
     * @param extensions
     */
    private void getInhibitAnyPolicy(Map<String,Object> extendsInfo,Extensions extensions){
        //OID : 2.5.29.54
        Extension inhibitAnyPolicyExtens = extensions.getExtension(Extension.inhibitAnyPolicy);
        // Written only when the inhibit any-policy extension is present.
        if(null != inhibitAnyPolicyExtens) {
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(Extension.inhibitAnyPolicy);
            // The extension value is a single INTEGER skip count, narrowed to int for display.
            int extValue = ASN1Integer.getInstance(inhibitAnyPolicyExtens.getParsedValue()).getValue().intValue();
            // A negative count is shown as "0"; any other value is printed in decimal, unlike the
            // hex used in the other constraint fields.
            extendsInfo.put(extendName,extValue < 0 ? "0" : String.valueOf(extValue));
        }
    }


    /**
     * function：获取统一身份码
     * @param extendsInfo
     * @param extensions
     * @throws IOException
     */
    private void getIdentifyCode(Map<String,Object> extendsInfo,Extensions extensions) throws IOException {
        // Reads an SM2Extensions OID; SM2Extensions and IdentifyCode are project classes, and the
        // value is parsed through IdentifyCode.getInstance.
        Extension extvalue = extensions.getExtension(SM2Extensions.identifyCode);
        if(null != extvalue) {
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(SM2Extensions.identifyCode);
            ASN1Encodable parsedValue = extvalue.getParsedValue();
            IdentifyCode identifyCode = IdentifyCode.getInstance(parsedValue);
            Map<String,String> map = new HashMap<>();
            // The code type is turned into a label through IdentifyCodeEnum.convert(...).desc,
            // which becomes the map key; the code itself is the value.
            map.put(IdentifyCodeEnum.convert(identifyCode.getType()).desc,identifyCode.getIdentifyCode().toString());
            List<Map<String,String>> identifyCodeList  = new ArrayList<>();
            identifyCodeList.add(map);
            // Wrapped in a one-element list so the stored string has the form
            // "[{<label>=<code>}]".
            extendsInfo.put(extendName,identifyCodeList.toString());
        }
    }

    /**
     * function：获取参保险种编号
     * @param extendsInfo
     * @param extensions
     * @throws IOException
     */
    private void getInsuranceNumber(Map<String,Object> extendsInfo,Extensions extensions) throws IOException {
        // getExtension returns the whole Extension (OID, optional critical flag, value), not only
        // its value.
        ASN1Encodable extvalue = extensions.getExtension(SM2Extensions.insuranceNumber);
        if(null != extvalue) {
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(SM2Extensions.insuranceNumber);
            ASN1Primitive asn1Primitive = extvalue.toASN1Primitive();
            // The Extension's own encoding is a sequence; the instanceof test guards the cast on
            // the next line.
            if(asn1Primitive instanceof DERSequence){
                ASN1Sequence asn1Sequence = (ASN1Sequence)asn1Primitive;
                // The last element of that sequence is the extension's value OCTET STRING,
                // whichever way the critical flag is encoded.
                DEROctetString derOctetString = (DEROctetString)asn1Sequence.getObjectAt(asn1Sequence.size()-1);
                logger.info("InsuranceNumber:"+Strings.fromByteArray(derOctetString.getOctets()));
                // Strings.fromByteArray maps each byte of the value one-to-one to a character, so
                // the stored text is the value's raw encoded bytes read as characters.
                extendsInfo.put(extendName,Strings.fromByteArray(derOctetString.getOctets()));
            }
        }
    }


    /**
     * function:获取工商注册号
     * @param extendsInfo
     * @param extensions
     */
    private void getICRegistrationNumber(Map<String,Object> extendsInfo,Extensions extensions){
        // Same extraction as getInsuranceNumber, for the iCRegistrationNumber OID in
        // SM2Extensions.
        ASN1Encodable extvalue = extensions.getExtension(SM2Extensions.iCRegistrationNumber);
        if(null != extvalue) {
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(SM2Extensions.iCRegistrationNumber);
            ASN1Primitive asn1Primitive = extvalue.toASN1Primitive();
            if(asn1Primitive instanceof DERSequence){
                ASN1Sequence asn1Sequence = (ASN1Sequence)asn1Primitive;
                // The last sequence element is the extension value octet string, read the same way
                // for every project-specific number extension.
                DEROctetString derOctetString = (DEROctetString)asn1Sequence.getObjectAt(asn1Sequence.size()-1);
                logger.info("ICRegistrationNumber:"+Strings.fromByteArray(derOctetString.getOctets()));
                // Stored as the value bytes turned into characters one-to-one, as in
                // getInsuranceNumber.
                extendsInfo.put(extendName,Strings.fromByteArray(derOctetString.getOctets()));
            }
        }
    }

    /**
     * function：获取组织机构代码
     * @param extendsInfo
     * @param extensions
     */
    private void getOrganizationCode(Map<String,Object> extendsInfo,Extensions extensions){
        // Same extraction as getInsuranceNumber, for the organizationCode OID in SM2Extensions.
        ASN1Encodable extvalue = extensions.getExtension(SM2Extensions.organizationCode);
        if(null != extvalue) {
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(SM2Extensions.organizationCode);
            ASN1Primitive asn1Primitive = extvalue.toASN1Primitive();
            if(asn1Primitive instanceof DERSequence){
                ASN1Sequence asn1Sequence = (ASN1Sequence)asn1Primitive;
                // Takes the last element of the Extension sequence, which is the value octet
                // string whether or not a critical flag is present.
                DEROctetString derOctetString = (DEROctetString)asn1Sequence.getObjectAt(asn1Sequence.size()-1);
                logger.info("OrganizationCode:"+Strings.fromByteArray(derOctetString.getOctets()));
                // Stored as the value bytes turned into characters one-to-one.
                extendsInfo.put(extendName,Strings.fromByteArray(derOctetString.getOctets()));
            }
        }
    }


    /**
     * function：获取纳税人识别号
     * @param extendsInfo
     * @param extensions
     */
    private void getTaxationNumber(Map<String,Object> extendsInfo,Extensions extensions) {
        // Same extraction as getInsuranceNumber, for the taxationNumber OID in SM2Extensions.
        ASN1Encodable extvalue = extensions.getExtension(SM2Extensions.taxationNumber);
        if(null != extvalue) {
            //扩展名称
            String extendName = CertExtendNameFinder.getExtendName(SM2Extensions.taxationNumber);
            ASN1Primitive asn1Primitive = extvalue.toASN1Primitive();
            if(asn1Primitive instanceof DERSequence){
                ASN1Sequence asn1Sequence = (ASN1Sequence)asn1Primitive;
                // Takes the last element, which is the value octet string, so the optional
                // critical flag does not shift the index.
                DEROctetString derOctetString = (DEROctetString)asn1Sequence.getObjectAt(asn1Sequence.size()-1);
                logger.info("TaxationNumber:"+Strings.fromByteArray(derOctetString.getOctets()));
                // Stored as the value bytes turned into characters one-to-one.
                extendsInfo.put(extendName,Strings.fromByteArray(derOctetString.getOctets()));
            }
        }
    }

    /**
     * function:以List<String>形式存储获取的证书可选名称信息
     * @param alternativeNames 证书可选名称集合
     * @return  List<String> altNameList
     */
    private List<String> getGeneralNameList(Collection<List<?>> alternativeNames){
        // Shared by the subject and issuer alternative name helpers; the caller has already
        // checked that the collection is not null or empty.
        List<String> altNameList = new ArrayList<>();
        //扩展信息为数组，遍历
        for(List<?> alternativeName:alternativeNames) {
            // In the JDK format, element 0 of each entry is the Integer GeneralName tag and
            // element 1 the value.
            Integer tag = (Integer)alternativeName.get(0);
            //获取名称类型对应的描述
            String generalName = GeneralNameFinder.getGeneralName(tag);
            Object value = alternativeName.get(1);
            // The value is added through string concatenation, so a String value appears as its
            // text, e.g. "<label>=example.org" for a DNS name.
            altNameList.add(generalName + "=" + value);
        }
        return altNameList;
    }

    /**
     * Returns null rather than an empty list when the certificate has no key usage extension, and
     * the caller uses that to omit the key.
     */
    private List<String> getKeyUsage(boolean[] keyUsages){
        if(null == keyUsages){
           return null;
        }
        List<String> usages = new ArrayList<>();
        // Indexes 0 to 8 follow the bit order of the KeyUsage definition in RFC 5280, from
        // digitalSignature to decipherOnly; the array must have at least nine elements.
        if(keyUsages[0]){
            usages.add("digitalSignature");
        }
        if(keyUsages[1]){
            usages.add("nonRepudiation");
        }
        if(keyUsages[2]){
            usages.add("keyEncipherment");
        }
        if(keyUsages[3]){
            usages.add("dataEncipherment");
        }
        if(keyUsages[4]){
            usages.add("keyAgreement");
        }
        if(keyUsages[5]){
            usages.add("keyCertSign");
        }
        if(keyUsages[6]){
            usages.add("cRLSign");
        }
        if(keyUsages[7]){
            usages.add("encipherOnly");
        }
        if(keyUsages[8]){
            usages.add("decipherOnly");
        }
        // The result keeps the bit order, so a certificate with bits 0 and 2 set gives
        // [digitalSignature, keyEncipherment].
        return usages;
    }
    /**
     * Returns null when the extension is absent so the caller can omit the key; the input list
     * holds dotted OID strings.
     */
    private List<String> getExtendedKeyUsages(List<String> extendedKeyUsage){
        if(null == extendedKeyUsage){
            return null;
        }
        List<String> extendUsagesList = new ArrayList<>();
        for(String extendKeyUsage : extendedKeyUsage){
            // The property key is "extendedkeyusage_" followed by the OID string, so a label can
            // be configured per OID in the Spring environment.
            String property = "extendedkeyusage_"+ extendKeyUsage;
            String extendUsage = env.getProperty(property);
            // Falls back to the raw OID when no property is configured, so unknown usages still
            // show up.
            extendUsagesList.add(extendUsage == null ? extendKeyUsage : extendUsage);
        }
        return extendUsagesList;
    }
    /**
     * Packs a boolean array into a DER bit string with bit 0 as the most significant bit of the
     * first byte, matching the order the JDK uses for unique IDs.
     */
    private DERBitString booleanToBitString(
            boolean[] id)
    {
        // Rounds the byte count up: 10 bits need (10 + 7) / 8 = 2 bytes.
        byte[] bytes = new byte[(id.length + 7) / 8];

        for (int i = 0; i != id.length; i++)
        {
            // Bit i goes into byte i / 8 at mask 1 << (7 - i % 8); i = 0 sets 0x80 of byte 0 and i
            // = 9 sets 0x40 of byte 1.
            bytes[i / 8] |= (id[i]) ? (1 << ((7 - (i % 8)))) : 0;
        }

        // Counts the bits used in the last byte; 10 bits leave 10 % 8 = 2 bits there.
        int pad = id.length % 8;

        if (pad == 0)
        {
            // A multiple of eight bits fills every byte, so no pad bits are declared.
            return new DERBitString(bytes);
        }
        else
        {
            // Otherwise the unused low bits of the last byte are declared as padding: 10 bits give
            // 8 - 2 = 6 pad bits.
            return new DERBitString(bytes, 8 - pad);
        }
    }
}
