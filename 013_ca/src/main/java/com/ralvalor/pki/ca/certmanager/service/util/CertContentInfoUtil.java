/*
 * Turns an X509Certificate into maps of display strings. getCertContentInfo puts the basic fields
 * (version, serial, signature algorithm, issuer, subject, validity, public key, unique IDs) into a
 * top-level map. When the certificate has extensions, it calls one private reader per extension;
 * each reader looks the extension up, formats it as a string and puts it into the shared
 * extendsInfo map under the name CertExtendNameFinder gives, usually adding nothing when the
 * extension is absent. Configured custom extension OIDs are decoded last through
 * convertExtenValueByEncodeType. The only injected state is the Spring Environment that supplies
 * labels for extended key usages.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import com.ralvalor.pki.ca.certmanager.dao.models.CustomizeExtensionDO;
import com.ralvalor.pki.ca.core.ca.util.gm.IdentifyCode;
import com.ralvalor.pki.ca.core.ca.util.gm.SM2Extensions;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.CertExtendNameFinder;
import com.ralvalor.pki.ca.core.common.GeneralNameFinder;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.gmssl.asn1.x509.SubjectInformationAccess;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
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
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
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
import org.bouncycastle.asn1.x509.PKIXNameConstraintValidator;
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
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * A Spring bean. env is set only by injection and is read when extended key usages are labelled,
 * so getCertContentInfo should be called on the container-managed instance.
 * convertExtenValueByEncodeType is static and needs no instance.
 */
@Component
public class CertContentInfoUtil {
    /**
     * An instance logger. The readers use it for debug output of decoded values and to log date or
     * name conversion errors that they swallow.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Label used when the signature OID is SM2-with-SM3, in place of whatever name the provider
     * reports for that OID.
     */
    public static final String SIGN_ALG_NAME_SM3WITHSM2 = "SM3WithSM2";
    /**
     * Source of the "extendedkeyusage_<oid>" properties that getExtendedKeyUsages uses to turn
     * OIDs into readable labels.
     */
    @Autowired
    private Environment env;

    static {
        // Registers the Bouncy Castle provider once, when the class loads. Security.addProvider
        // leaves the provider list unchanged if a provider with the same name is already
        // installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Returns two levels of maps. Basic fields sit at the top level, the standard and SM2
     * extensions sit in a nested "extendsInfo" map, and "customizeExtendsInfo" is added only when
     * custom definitions are supplied and the certificate has extensions. Each reader writes its
     * own key directly into extendsInfo and returns nothing. Parsing exceptions that the readers
     * do not catch propagate to the caller.
     */
    public Map<String, Object> getCertContentInfo(X509Certificate certificate, List<CustomizeExtensionDO> allUsedCustomizeExten) throws Exception {
        // Top-level result. Every value here is a String except the two nested maps.
        Map<String, Object> certContentInfo = new HashMap<>();
        // Shared by all extension readers. It is filled only when the certificate has an
        // extensions block.
        Map<String, Object> extendsInfo = new HashMap<>();

        // A new formatter is created on every call because SimpleDateFormat keeps mutable state.
        // Validity dates are rendered in the JVM default time zone with 24-hour clock times.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //版本
        int version = certificate.getVersion();
        // getVersion returns 1, 2 or 3 for X.509 v1 to v3, so a v3 certificate is shown as "V3".
        certContentInfo.put("version", "V" + String.valueOf(version));
        //序列号
        String serialNumber = certificate.getSerialNumber().toString(16);
        // The serial is shown in lowercase hex without leading zeros: a serial of 255 becomes
        // "ff".
        certContentInfo.put("sn", serialNumber);
        //签名算法
        String sigAlgName = certificate.getSigAlgName();
        String sigAlgOID = certificate.getSigAlgOID();
        // The GM SM2-with-SM3 OID is compared against the certificate's signature OID as a dotted
        // string.
        String sm3withsm2OID = GMObjectIdentifiers.sm2sign_with_sm3.getId();
        // SM2-with-SM3 gets the fixed label. Every other algorithm name reported by the
        // certificate is passed through SignAlgTypeEnum.getViewAlgValue for display.
        if (sigAlgOID.equals(sm3withsm2OID)) {
            sigAlgName = SIGN_ALG_NAME_SM3WITHSM2;
        } else {
            sigAlgName = SignAlgTypeEnum.getViewAlgValue(certificate.getSigAlgName());
        }
        certContentInfo.put("sigAlgName", sigAlgName);
        //颁发者
        String issuerDN = CertUtil.getIssuerByX509Cert(certificate);
        // Issuer and subject strings come from CertUtil, so their format is whatever that helper
        // produces.
        certContentInfo.put("issuer", issuerDN);
        //使用者（主题）
        String subjectname = CertUtil.getSubjectByX509Cert(certificate);
        certContentInfo.put("subject", subjectname);
        //有效期自
        String notBefore = simpleDateFormat.format(certificate.getNotBefore());
        certContentInfo.put("notbefore", notBefore);
        //有效期至
        String notAfter = simpleDateFormat.format(certificate.getNotAfter());
        certContentInfo.put("notafter", notAfter);
        //公钥算法及公钥值
        SubjectPublicKeyInfo subPubKeyInfo = SubjectPublicKeyInfo.getInstance(certificate.getPublicKey().getEncoded());
        // Re-parses the encoded public key and hex-encodes the DER of the whole
        // SubjectPublicKeyInfo. The value therefore contains the algorithm identifier as well as
        // the key bits.
        certContentInfo.put("subjectPublicKeyInfo", Strings.fromByteArray(Hex.encode(subPubKeyInfo.getEncoded())));

        //颁发者 唯一标识
        boolean[] issuerUniqueID = certificate.getIssuerUniqueID();
        // Unique IDs are optional fields and are null when absent. A present ID is packed into a
        // DERBitString by booleanToBitString and shown through its toString.
        if (null != issuerUniqueID) {
            certContentInfo.put("issueUniqueId", booleanToBitString(issuerUniqueID).toString());
        }
        //主体 唯一标识
        boolean[] subjectUniqueID = certificate.getSubjectUniqueID();
        if (null != subjectUniqueID) {
            certContentInfo.put("subjectUniqueId", booleanToBitString(subjectUniqueID).toString());
        }
        // Extensions are read through the Bouncy Castle holder, which works from the certificate's
        // encoding. getExtensions is null for a certificate without an extensions block, and
        // extendsInfo then stays empty.
        X509CertificateHolder certificateHoder = new JcaX509CertificateHolder(certificate);
        Extensions extensions = certificateHoder.getExtensions();
        if (null != extensions) {
            //AuthorityKeyIdentifier 机构密钥标识
            getAuthorityKeyIdentifier(extendsInfo, extensions);
            //subject密钥标识
            getSubjectKeyIdentifier(extendsInfo, extensions);
            //密钥用法
            List<String> usages = getKeyUsage(certificate.getKeyUsage());
            // getKeyUsage and getExtendedKeyUsages return null when the certificate lacks the
            // extension, so no entry is added. Lists are stored through List.toString, for example
            // "[digitalSignature, keyCertSign]".
            if (null != usages) {
                extendsInfo.put("keyUsage", usages.toString());
            }
            //增强性密钥用法
            List<String> extendedKeyUsages = getExtendedKeyUsages(certificate.getExtendedKeyUsage());
            if (null != extendedKeyUsages) {
                extendsInfo.put("extendedKeyUsage", extendedKeyUsages.toString());
            }
            //私钥使用期
            getPrivateKeyUsagePeriod(extendsInfo, extensions);
            //证书策略
            getcertificatePolicies(extendsInfo, extensions);
            //策略映射
            getPolicyMapping(extendsInfo, extensions);
            //使用者别名
            getSubjectAltName(extendsInfo, certificate);
            //使用者目录属性
            getSubjectDirectoryAttributes(extendsInfo, extensions);
            //颁发者别名
            getIssuerAltName(extendsInfo, certificate);
            //基本限制
            getBasicConstraints(extendsInfo, extensions);
            // 名称限制
            getNameConstraints(extendsInfo, extensions);
            // 策略限制
            getPolicyConstraints(extendsInfo, extensions);
            // 阻止的是否是任何策略
            getInhibitAnyPolicy(extendsInfo, extensions);
            // CRL 分发点
            getCRLDistPoint(extendsInfo, extensions);
            // 最新 CRL
            getFreshestCRL(extendsInfo, extensions);
            //权限信息查看
            getAuthorityInfoAccess(extendsInfo, extensions);
            //使用者信息访问
            getSubjectInformationAccess(extendsInfo, extensions);
            //主体标识符 <identify-code>
            getIdentifyCode(extendsInfo, extensions);
            //社会保险号
            getInsuranceNumber(extendsInfo, extensions);
            //IC卡注册号
            getICRegistrationNumber(extendsInfo, extensions);
            //组织机构代码
            getOrganizationCode(extendsInfo, extensions);
            //税务登记号
            getTaxationNumber(extendsInfo, extensions);
        }
        // Always stored, even as an empty map when the certificate has no extensions.
        certContentInfo.put("extendsInfo", extendsInfo);
        //用户自定义扩展项数据
        if (allUsedCustomizeExten != null && allUsedCustomizeExten.size() != 0 && null != extensions) {
            Map<String, Object> customizeExtendsInfo = new HashMap<>();
            // Every extension OID in the certificate is checked against every definition, ignoring
            // case. Each match decodes the extension's value octets with that definition's
            // encodeType and stores the result under the definition's display name. Two
            // definitions sharing an OID therefore both appear, and two definitions sharing a
            // display name keep the one matched last.
            Enumeration oids = extensions.oids();
            while (oids.hasMoreElements()) {
                String oid = ((ASN1ObjectIdentifier) oids.nextElement()).getId();
                for (CustomizeExtensionDO customizeExtensionDO : allUsedCustomizeExten) {
                    if (oid.equalsIgnoreCase(customizeExtensionDO.getCustomizeExtenOid())) {
                        // 获取扩展项对应的octets
                        byte[] octets = extensions.getExtension(new ASN1ObjectIdentifier(oid)).getExtnValue().getOctets();
                        // 根据encodeType 构造字符串
                        String extenValue = convertExtenValueByEncodeType(customizeExtensionDO.getEncodeType(), octets);
                        // 封装到map中以displayName为key ， value为字符串
                        customizeExtendsInfo.put(customizeExtensionDO.getCustomizeExtenName(), extenValue);
                    }
                }
            }
            // Stored even when no OID matched, which gives an empty map.
            certContentInfo.put("customizeExtendsInfo", customizeExtendsInfo);
        }
        return certContentInfo;
    }

    /**
     * 根据编码类型 构造 字符串
     */
    public static String convertExtenValueByEncodeType(int encodeType, byte[] parsedValue) throws IOException {
        // Stays null for an encodeType outside 1 to 6, so the caller then stores a null value for
        // that display name.
        String encodeValue = null;
        // Codes are 1 printable string, 2 IA5 string, 3 boolean, 4 integer, 5 UTF-8 string and 6
        // bit string. The string cases turn the raw octets into text with the platform default
        // charset (UTF-8 for case 5) and trim surrounding whitespace.
        switch (encodeType) {
            case 1:
                encodeValue = new DERPrintableString(new String(parsedValue)).toString().trim();
                break;
            case 2:
                encodeValue = new DERIA5String(new String(parsedValue)).toString().trim();
                break;
            case 3:
                // Only an exact match with this three-byte array is shown as true. Any other
                // content, including an empty array, is shown as false.
                byte[] trueByte = {1, 1, -1};
                if (Arrays.equals(trueByte, parsedValue)) {
                    encodeValue = ASN1Boolean.getInstance(true).toString().trim();
                } else {
                    encodeValue = ASN1Boolean.getInstance(false).toString().trim();
                }
                break;
            case 4:
                // The bytes are read as a two's-complement integer. Its DER encoding (tag, length
                // and content bytes) is then made into a String with the default charset and
                // trimmed.
                DERInteger derInteger = new DERInteger(parsedValue);
                encodeValue = new String(derInteger.getEncoded()).trim();
                break;
            case 5:
                encodeValue = new DERUTF8String(new String(parsedValue, "UTF-8")).getString().trim();
                break;
            case 6:
                // A bit string built from a plain byte array has no unused bits, so getOctets
                // returns the same bytes. Code 6 therefore shows the octets in Base64.
                encodeValue = Base64.toBase64String(new DERBitString(parsedValue).getOctets());
                break;
            default:
                break;
        }
        return encodeValue;
    }

    /**
     * 获取AuthorityKeyIdentifier
     */
    private void getAuthorityKeyIdentifier(Map<String, Object> extendsInfo, Extensions extensions) {
        // fromExtensions returns null when the extension is absent, and nothing is stored. Parts
        // are collected in the order KeyID, Certificate Issuer, Certificate SerialNumber, each
        // only when present, and stored through List.toString, for example "[KeyID=0a1b,
        // Certificate SerialNumber=1f]".
        AuthorityKeyIdentifier authorityKeyIdentifier = AuthorityKeyIdentifier.fromExtensions(extensions);
        if (null != authorityKeyIdentifier) {
            List<String> authorityKeyIdentifierList = new ArrayList<>();
            String extendName = CertExtendNameFinder.getExtendName(Extension.authorityKeyIdentifier);
            //keyId
            if (null != authorityKeyIdentifier.getKeyIdentifier()) {
                // The key identifier bytes are shown as lowercase hex.
                authorityKeyIdentifierList.add("KeyID=" + Strings.fromByteArray(Hex.encode(authorityKeyIdentifier.getKeyIdentifier())));
            }
            //授权证书方名称
            GeneralNames authorityCertIssuer = authorityKeyIdentifier.getAuthorityCertIssuer();
            if (null != authorityCertIssuer) {
                GeneralName[] names = authorityCertIssuer.getNames();
                StringBuffer stringbuffer = new StringBuffer();
                // Each issuer name is treated as a directory name. DnUtil turns it into an
                // X500Name, which is re-encoded into an X500Principal so that getName yields its
                // RFC 2253 string, prefixed with the GeneralNameFinder label for the name's tag.
                for (GeneralName gneralname : names) {
                    Integer tag = gneralname.getTagNo();
                    ASN1Encodable name = gneralname.getName();
                    X500Name x500Name = DnUtil.getRFC4519X500Name(name);
                    X500Principal x500Principal = null;
                    try {
                        x500Principal = new X500Principal(x500Name.getEncoded());
                    } catch (IOException e) {
                        logger.error("x500Principal转换异常，", e);
                    }
                    String generalName = GeneralNameFinder.getGeneralName(tag);
                    stringbuffer.append(generalName + "=" + x500Principal.getName() + ",");
                }
                // Every name appends a trailing comma, so the last comma is removed before
                // DnUtil.deCodeDn processes the joined text. With two names the buffer "a=X,a=Y,"
                // becomes "a=X,a=Y".
                authorityKeyIdentifierList.add("Certificate Issuer:" + DnUtil.deCodeDn(stringbuffer.deleteCharAt(stringbuffer.length() - 1).toString()));
            }
            //颁发者证书序列号
            if (null != authorityKeyIdentifier.getAuthorityCertSerialNumber()) {
                BigInteger authorityCertSerialNumber = authorityKeyIdentifier.getAuthorityCertSerialNumber();
                // The issuer certificate serial is shown in hex, matching the top-level "sn"
                // format.
                authorityKeyIdentifierList.add("Certificate SerialNumber=" + authorityCertSerialNumber.toString(16));
            }
            extendsInfo.put(extendName, authorityKeyIdentifierList.toString());
        }
    }

    /**
     * SubjectKeyIdentifier扩展
     */
    private void getSubjectKeyIdentifier(Map<String, Object> extendsInfo, Extensions extensions) {
        // Stored only when present. The key identifier bytes are shown as lowercase hex, the same
        // form as KeyID in the authority key identifier.
        SubjectKeyIdentifier subjectKeyIdentifier = SubjectKeyIdentifier.fromExtensions(extensions);
        if (null != subjectKeyIdentifier) {
            String extendName = CertExtendNameFinder.getExtendName(Extension.subjectKeyIdentifier);
            logger.debug("subjectKeyIdentifier:{}", Strings.fromByteArray(Hex.encode(subjectKeyIdentifier.getKeyIdentifier())));
            extendsInfo.put(extendName, Strings.fromByteArray(Hex.encode(subjectKeyIdentifier.getKeyIdentifier())));
        }
    }

    /**
     * 私钥使用期扩展
     */
    private void getPrivateKeyUsagePeriod(Map<String, Object> extendsInfo, Extensions extensions) {
        // The display name is looked up first. Nothing is stored when getExtensionParsedValue
        // returns null because the extension is absent.
        String extendName = CertExtendNameFinder.getExtendName(Extension.privateKeyUsagePeriod);
        ASN1Encodable extvalue = extensions.getExtensionParsedValue(Extension.privateKeyUsagePeriod);
        PrivateKeyUsagePeriod privateKeyUsagePeriod = null;
        if (extvalue != null) {
            privateKeyUsagePeriod = PrivateKeyUsagePeriod.getInstance(extvalue);
            // Unlike the validity dates, this period uses a Chinese year-month-day pattern and is
            // embedded in a Chinese sentence.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            try {
                // Either bound may be absent, and an absent bound becomes an empty string. A
                // period with only notAfter therefore reads "私钥使用周期从  到 <time>".
                String notBefore = privateKeyUsagePeriod.getNotBefore() == null ? "" : simpleDateFormat.format(privateKeyUsagePeriod.getNotBefore().getDate());
                String notAfter = privateKeyUsagePeriod.getNotAfter() == null ? "" : simpleDateFormat.format(privateKeyUsagePeriod.getNotAfter().getDate());
                String privkeyPeriod = "私钥使用周期从  " + notBefore + "到 " + notAfter;
                logger.debug(privkeyPeriod);
                extendsInfo.put(extendName, privkeyPeriod);
            } catch (ParseException e) {
                // A malformed GeneralizedTime is only logged, and the extension is left out of the
                // result.
                logger.error("时间格式转换异常，", e);
            }
        }
    }

    /**
     * 证书策略及限定扩展
     */
    private void getcertificatePolicies(Map<String, Object> extendsInfo, Extensions extensions) {
        CertificatePolicies certificatePolicies = CertificatePolicies.fromExtensions(extensions);
        if (null != certificatePolicies) {
            // For each policy the text is "Policy Identifier=<oid>". When qualifiers exist it is
            // followed by "\r\n [", each "Policy Qualifier Info:..." joined by ", ", then "]
            // \r\n". A policy without qualifiers adds no line break, so the next "Policy
            // Identifier=" follows it directly.
            StringBuffer stbuf = new StringBuffer();
            String extendName = CertExtendNameFinder.getExtendName(Extension.certificatePolicies);
            PolicyInformation[] policyInformations = certificatePolicies.getPolicyInformation();
            for (PolicyInformation policyInformation : policyInformations) {
                stbuf.append("Policy Identifier=");
                ASN1ObjectIdentifier policyIdentifier = policyInformation.getPolicyIdentifier();
                stbuf.append(policyIdentifier.toString());
                ASN1Sequence policyQualifiers = policyInformation.getPolicyQualifiers();
                if (null != policyQualifiers) {
                    stbuf.append("\r\n [");
                    String prefix = ", ";
                    for (int i = 0; i < policyQualifiers.size(); i++) {
                        stbuf.append("Policy Qualifier Info:");
                        ASN1Encodable policyQualifier = policyQualifiers.getObjectAt(i);
                        PolicyQualifierInfo policyQualifierInfo = PolicyQualifierInfo.getInstance(policyQualifier);
                        ASN1ObjectIdentifier policyQualifierId = policyQualifierInfo.getPolicyQualifierId();
                        ASN1Encodable qualifier = policyQualifierInfo.getQualifier();
                        // Only CPS and user-notice qualifiers are described, with the qualifier
                        // printed through its ASN.1 toString. Any other qualifier id leaves just
                        // "Policy Qualifier Info:" before the separator.
                        if (null != policyQualifierId) {
                            if (PolicyQualifierId.id_qt_cps.equals(policyQualifierId)) {
                                stbuf.append("Policy Qualifier Id=CPS");
                                if (null != qualifier) {
                                    stbuf.append(",Qualifier:");
                                    stbuf.append(qualifier.toString());
                                }
                            } else if (PolicyQualifierId.id_qt_unotice.equals(policyQualifierId)) {
                                stbuf.append("Policy Qualifier Id=UNOTICE");
                                if (null != qualifier) {
                                    stbuf.append(",Qualifier:Notice Text=");
                                    stbuf.append(qualifier.toString());
                                }
                            }
                        }
                        stbuf.append(prefix);
                    }
                    // Deletes the character at length minus two, which is the comma of the final
                    // ", ". Its space stays, so the list ends "...X ]".
                    stbuf.deleteCharAt(stbuf.length() - prefix.length());
                    stbuf.append("]");
                    stbuf.append(" \r\n");
                }
            }
            extendsInfo.put(extendName, stbuf.toString());
        }
    }

    /**
     * 策略映射扩展
     */
    private void getPolicyMapping(Map<String, Object> extendsInfo, Extensions extensions) {
        ASN1Encodable extensionParsedValue = extensions.getExtensionParsedValue(Extension.policyMappings);
        // getInstance gives null when the extension is absent, and the reader does nothing.
        PolicyMappings policyMappings = PolicyMappings.getInstance(extensionParsedValue);
        if (null != policyMappings) {
            ASN1Primitive policyMappingsPrimitive = policyMappings.toASN1Primitive();
            if (policyMappingsPrimitive instanceof ASN1Sequence) {
                ASN1Sequence asn1Sequence = (ASN1Sequence) policyMappingsPrimitive;
                if (null != asn1Sequence) {
                    String extendName = CertExtendNameFinder.getExtendName(Extension.policyMappings);
                    List<Map<String, String>> policyMappList = new ArrayList<>();
                    for (int i = 0; i < asn1Sequence.size(); i++) {
                        ASN1Encodable asn1enable = asn1Sequence.getObjectAt(i);
                        ASN1Primitive asn1Primitive = asn1enable.toASN1Primitive();
                        // Each mapping element that is a DLSequence becomes a map of its first
                        // element (the issuer domain policy OID) and its second (the subject
                        // domain policy OID). Other element types are skipped. The result is shown
                        // through List and HashMap toString, so the key order inside each map is
                        // not fixed.
                        if (asn1Primitive instanceof DLSequence) {
                            Map<String, String> parm = new HashMap<String, String>();
                            ASN1Sequence policyMappingsSequence = (ASN1Sequence) asn1Primitive;
                            parm.put("Issuer Domain", policyMappingsSequence.getObjectAt(0).toASN1Primitive().toString());
                            parm.put("Subject Domain", policyMappingsSequence.getObjectAt(1).toASN1Primitive().toString());
                            policyMappList.add(parm);
                        }
                    }
                    extendsInfo.put(extendName, policyMappList.toString());
                }
            }
        }
    }

    /**
     * (使用者别名扩展)
     */
    private void getSubjectAltName(Map<String, Object> extendsInfo, X509Certificate certificate) throws CertificateParsingException {
        // getSubjectAlternativeNames returns null when the extension is absent, and an empty
        // collection is skipped too. Each entry is a two-element list of name type and value,
        // formatted by getGeneralNameList.
        Collection<List<?>> subjectAlternativeNames = certificate.getSubjectAlternativeNames();
        if (null != subjectAlternativeNames && !subjectAlternativeNames.isEmpty()) {
            String extendName = CertExtendNameFinder.getExtendName(Extension.subjectAlternativeName);
            List<String> subjectAltNameList = getGeneralNameList(subjectAlternativeNames);
            extendsInfo.put(extendName, subjectAltNameList.toString());
        }
    }

    /**
     * (使用者目录属性扩展)
     */
    private void getSubjectDirectoryAttributes(Map<String, Object> extendsInfo, Extensions extensions) throws UnsupportedEncodingException {
        ASN1Encodable extensionParsedValue = extensions.getExtensionParsedValue(Extension.subjectDirectoryAttributes);
        // getInstance gives null for an absent extension, and nothing is stored then.
        SubjectDirectoryAttributes subjectDirectoryAttributes = SubjectDirectoryAttributes.getInstance(extensionParsedValue);
        if (null != subjectDirectoryAttributes) {
            Vector attributes = subjectDirectoryAttributes.getAttributes();
            // Only the first value in each attribute's set is shown. Entries are joined with ", "
            // inside brackets, for example "[dateOfBirth=<date>, Title=<text>]".
            if (!attributes.isEmpty()) {
                String extendName = CertExtendNameFinder.getExtendName(Extension.subjectDirectoryAttributes);
                StringBuffer strbf = new StringBuffer();
                String prefix = ", ";
                strbf.append("[");
                for (int i = 0; i < attributes.size(); i++) {
                    Attribute attribute = (Attribute) attributes.get(i);
                    ASN1Set set = attribute.getAttrValues();
                    String attributeId = attribute.getAttrType().getId();
                    if (attributeId.equals(BCStyle.DATE_OF_BIRTH.getId())) {
                        // dateOfBirth values are read as GeneralizedTime and formatted by
                        // DateTimeUtil.dateToWebStr. An unparsable value is logged and that
                        // attribute is skipped through continue.
                        ASN1GeneralizedTime time = ASN1GeneralizedTime.getInstance(set.getObjectAt(0));
                        Date date = null;
                        try {
                            date = time.getDate();
                        } catch (ParseException e) {
                            logger.error("gmt时间格式转换异常，", e);
                            continue;
                        }
                        String dateStr = DateTimeUtil.dateToWebStr(date);
                        strbf.append("dateOfBirth=" + dateStr + prefix);
                    } else if (attributeId.equals(BCStyle.T.getId())) {
                        ASN1Encodable aSN1Encodable = set.getObjectAt(0);
                        ASN1OctetString octeString = null;
                        String tile = null;
                        // Title accepts an octet string decoded as UTF-8, or a PrintableString.
                        // With any other value type, tile stays null and the entry prints as
                        // "Title=null".
                        if (aSN1Encodable instanceof DEROctetString) {
                            octeString = DEROctetString.getInstance(aSN1Encodable);
                            tile = new String(octeString.getOctets(), "UTF-8");
                        } else if (aSN1Encodable instanceof DERPrintableString) {
                            DERPrintableString dERPrintableString = DERPrintableString.getInstance(aSN1Encodable);
                            tile = dERPrintableString.toString();
                        }
                        strbf.append("Title=" + tile + prefix);
                    } else {
                        ASN1Encodable aSN1Encodable = set.getObjectAt(0);
                        ASN1OctetString octeString = null;
                        String value = null;
                        if (aSN1Encodable instanceof DEROctetString) {
                            octeString = DEROctetString.getInstance(aSN1Encodable);
                            value = new String(octeString.getOctets(), "UTF-8");
                        } else if (aSN1Encodable instanceof DERPrintableString) {
                            DERPrintableString dERPrintableString = DERPrintableString.getInstance(aSN1Encodable);
                            value = dERPrintableString.toString();
                        }
                        // Every other attribute is labelled with BCStyle's display name for its
                        // OID and accepts the same two value types as Title.
                        String oidToDisplayName = BCStyle.INSTANCE.oidToDisplayName(attribute.getAttrType());
                        strbf.append(oidToDisplayName + "=" + value + prefix);
                    }
                }
                // The same separator trim as in getcertificatePolicies: the comma is removed and
                // its space stays before "]".
                strbf.deleteCharAt(strbf.length() - prefix.length());
                strbf.append("]");
                extendsInfo.put(extendName, strbf.toString());
            }
        }
    }

    /**
     * Works like getSubjectAltName, but for the issuer alternative name extension, and it shares
     * getGeneralNameList for formatting.
     */
    private void getIssuerAltName(Map<String, Object> extendsInfo, X509Certificate certificate) throws CertificateParsingException {
        Collection<List<?>> issuerAlternativeNames = certificate.getIssuerAlternativeNames();
        if (null != issuerAlternativeNames && !issuerAlternativeNames.isEmpty()) {
            String extendName = CertExtendNameFinder.getExtendName(Extension.issuerAlternativeName);
            List<String> issuerAltNameList = getGeneralNameList(issuerAlternativeNames);
            extendsInfo.put(extendName, issuerAltNameList.toString());
        }
    }

    /**
     * 基本限制扩展
     */
    private void getBasicConstraints(Map<String, Object> extendsInfo, Extensions extensions) {
        // Produces, for example, "Subject Type=CA, Path Length Constraint= 0". A missing path
        // length shows "None", and a certificate whose cA flag is false shows "End Entity".
        BasicConstraints basicConstraints = BasicConstraints.fromExtensions(extensions);
        if (null != basicConstraints) {
            String extendName = CertExtendNameFinder.getExtendName(Extension.basicConstraints);
            boolean isCa = basicConstraints.isCA();
            StringBuffer strbuf = new StringBuffer();
            strbuf.append("Subject Type=");
            strbuf.append(isCa ? "CA" : "End Entity");
            strbuf.append(", ");
            strbuf.append("Path Length Constraint= ");
            strbuf.append(null != basicConstraints.getPathLenConstraint() ? basicConstraints.getPathLenConstraint().toString() : "None");
            extendsInfo.put(extendName, strbuf.toString());
        }
    }

    /**
     * CRL分发点扩展
     */
    private void getCRLDistPoint(Map<String, Object> extendsInfo, Extensions extensions) throws UnsupportedEncodingException {
        // Unlike most readers, an absent extension still creates an entry holding an empty string,
        // through the else branch. A present extension with no distribution points adds nothing.
        ASN1Encodable extvalue = extensions.getExtensionParsedValue(Extension.cRLDistributionPoints);
        CRLDistPoint cRLDistPoint = CRLDistPoint.getInstance(extvalue);
        String extendName = CertExtendNameFinder.getExtendName(Extension.cRLDistributionPoints);
        if (null != cRLDistPoint) {
            DistributionPoint[] distributionPoints = cRLDistPoint.getDistributionPoints();
            if (null != distributionPoints && distributionPoints.length > 0) {
                List<String> CRLDistPointList = new ArrayList<>();
                for (DistributionPoint distributionPoint : distributionPoints) {
                    StringBuffer parmap = new StringBuffer();
                    String CRLDistPointKey = "";
                    String CRLDistPointValue = "";
                    // Each distribution point becomes "<kind>:<names>". Only the full-name form
                    // holds GeneralNames, so a name relative to the CRL issuer yields
                    // "nameRelativeToCRLIssuer:" with an empty value.
                    DistributionPointName distributionPointName = distributionPoint.getDistributionPoint();
                    int type = distributionPointName.getType();
                    ASN1Encodable distributionPointNameEncodable = distributionPointName.getName();
                    if (distributionPointNameEncodable instanceof GeneralNames) {
                        GeneralNames generalNames = (GeneralNames) distributionPointNameEncodable;
                        GeneralName[] names = generalNames.getNames();
                        for (GeneralName name : names) {
                            String generalName = GeneralNameFinder.getGeneralName(name.getTagNo());
                            // IA5String names, such as URIs, are decoded from their octets as
                            // UTF-8. Other name types use their ASN.1 toString.
                            String location = name.getName() instanceof DERIA5String ? new String(((DERIA5String) name.getName()).getOctets(), "UTF-8") : name.getName().toString();
                            // Each name of a full-name distribution point is appended, separated
                            // by commas.
                            CRLDistPointValue += (CRLDistPointValue.isEmpty() ? "" : ",") + generalName + "=" + location;
                        }
                    }
                    // Two full names give "Full Name:<label>=<loc1>,<label>=<loc2>". Distribution
                    // points are then listed through List.toString.
                    if (type == DistributionPointName.FULL_NAME) {
                        CRLDistPointKey = "Full Name";
                    } else if (type == DistributionPointName.NAME_RELATIVE_TO_CRL_ISSUER) {
                        CRLDistPointKey = "nameRelativeToCRLIssuer";
                    }
                    parmap.append(CRLDistPointKey).append(":").append(CRLDistPointValue);
                    CRLDistPointList.add(parmap.toString());
                }
                extendsInfo.put(extendName, CRLDistPointList.toString());
            }
        } else {
            extendsInfo.put(extendName, "");
        }
    }

    /**
     * Freshest CRL扩展
     */
    private void getFreshestCRL(Map<String, Object> extendsInfo, Extensions extensions) throws UnsupportedEncodingException {
        // Same format as getCRLDistPoint, including the empty entry when the extension is absent.
        // The difference is that every full name is cast to DERIA5String, so each name is expected
        // to be an IA5String form such as a URI.
        ASN1Encodable extvalue = extensions.getExtensionParsedValue(Extension.freshestCRL);
        String extendName = CertExtendNameFinder.getExtendName(Extension.freshestCRL);
        CRLDistPoint cRLDistPoint = CRLDistPoint.getInstance(extvalue);
        if (null != cRLDistPoint) {
            DistributionPoint[] distributionPoints = cRLDistPoint.getDistributionPoints();
            if (null != distributionPoints && distributionPoints.length > 0) {
                List<String> CRLDistPointList = new ArrayList<>();
                for (DistributionPoint distributionPoint : distributionPoints) {
                    StringBuffer parmap = new StringBuffer();
                    String CRLDistPointKey = "";
                    String CRLDistPointValue = "";
                    DistributionPointName distributionPointName = distributionPoint.getDistributionPoint();
                    int type = distributionPointName.getType();
                    ASN1Encodable distributionPointNameEncodable = distributionPointName.getName();
                    if (distributionPointNameEncodable instanceof GeneralNames) {
                        GeneralNames generalNames = (GeneralNames) distributionPointNameEncodable;
                        GeneralName[] names = generalNames.getNames();
                        for (GeneralName name : names) {
                            String generalName = GeneralNameFinder.getGeneralName(name.getTagNo());
                            DERIA5String dERIA5String = (DERIA5String) name.getName();
                            // Each name is appended, separated by commas, as in getCRLDistPoint.
                            CRLDistPointValue += (CRLDistPointValue.isEmpty() ? "" : ",") + generalName + "=" + new String(dERIA5String.getOctets(), "UTF-8");
                        }
                    }
                    if (type == DistributionPointName.FULL_NAME) {
                        CRLDistPointKey = "Full Name";
                    } else if (type == DistributionPointName.NAME_RELATIVE_TO_CRL_ISSUER) {
                        CRLDistPointKey = "nameRelativeToCRLIssuer";
                    }
                    parmap.append(CRLDistPointKey).append(":").append(CRLDistPointValue);
                    CRLDistPointList.add(parmap.toString());
                }
                extendsInfo.put(extendName, CRLDistPointList.toString());
            }
        } else {
            extendsInfo.put(extendName, "");
        }
    }

    /**
     * 权限信息查看扩展
     */
    private void getAuthorityInfoAccess(Map<String, Object> extendsInfo, Extensions extensions) throws UnsupportedEncodingException {
        // Builds one map per access description: "Access Method" is the OID in dotted form, and
        // "Access Location" is the IA5String octets decoded as UTF-8, with no name-type label. The
        // list is stored through List.toString.
        AuthorityInformationAccess authorityInformationAccess = AuthorityInformationAccess.fromExtensions(extensions);
        if (null != authorityInformationAccess) {
            AccessDescription[] accessDescriptions = authorityInformationAccess.getAccessDescriptions();
            if (null != accessDescriptions && accessDescriptions.length > 0) {
                String extendName = CertExtendNameFinder.getExtendName(Extension.authorityInfoAccess);
                List<Map<String, Object>> authorityInfoAccessList = new ArrayList<>();
                for (AccessDescription accessDescription : accessDescriptions) {
                    Map<String, Object> authorityInfoMap = new HashMap<>();
                    ASN1ObjectIdentifier accessMethod = accessDescription.getAccessMethod();
                    authorityInfoMap.put("Access Method", accessMethod.toString());
                    GeneralName accessLocation = accessDescription.getAccessLocation();
                    // The location is expected to be an IA5String-valued name such as a URI.
                    DERIA5String dERIA5String = (DERIA5String) accessLocation.getName();
                    authorityInfoMap.put("Access Location", new String(dERIA5String.getOctets(), "UTF-8"));
                    authorityInfoAccessList.add(authorityInfoMap);
                }
                extendsInfo.put(extendName, authorityInfoAccessList.toString());
            }
        }
    }

    /**
     * 使用者信息访问扩展
     */
    private void getSubjectInformationAccess(Map<String, Object> extendsInfo, Extensions extensions) throws UnsupportedEncodingException {
        // Same as getAuthorityInfoAccess, but for the subject information access extension. The
        // location is prefixed with the GeneralNameFinder label for its tag, as in
        // "<label>=<location>".
        SubjectInformationAccess subjectInformationAccess = SubjectInformationAccess.fromExtensions(extensions);
        if (null != subjectInformationAccess) {
            AccessDescription[] accessDescriptions = subjectInformationAccess.getAccessDescriptions();
            if (null != accessDescriptions && accessDescriptions.length > 0) {
                String extendName = CertExtendNameFinder.getExtendName(Extension.subjectInfoAccess);
                List<Map<String, Object>> authorityInfoAccessList = new ArrayList<>();
                for (AccessDescription accessDescription : accessDescriptions) {
                    Map<String, Object> authorityInfoMap = new HashMap<>();
                    ASN1ObjectIdentifier accessMethod = accessDescription.getAccessMethod();
                    authorityInfoMap.put("Access Method", accessMethod.toString());
                    GeneralName accessLocation = accessDescription.getAccessLocation();
                    String generalName = GeneralNameFinder.getGeneralName(accessLocation.getTagNo());
                    DERIA5String dERIA5String = (DERIA5String) accessLocation.getName();
                    authorityInfoMap.put("Access Location", generalName + "=" + new String(dERIA5String.getOctets(), "UTF-8"));
                    authorityInfoAccessList.add(authorityInfoMap);
                }
                extendsInfo.put(extendName, authorityInfoAccessList.toString());
            }
        }
    }

    /**
     * 名称限制扩展
     */
    private void getNameConstraints(Map<String, Object> extendsInfo, Extensions extensions) {
        ASN1Encodable extvalue = extensions.getExtensionParsedValue(Extension.nameConstraints);
        NameConstraints nameConstraints = NameConstraints.getInstance(extvalue);
        if (null != nameConstraints) {
            String extendName = CertExtendNameFinder.getExtendName(Extension.nameConstraints);
            // The constraints are loaded into a PKIXNameConstraintValidator only so its toString
            // can render the permitted and excluded subtrees. Nothing is validated against them
            // here.
            PKIXNameConstraintValidator validator = new PKIXNameConstraintValidator();
            GeneralSubtree[] excludedSubtrees = nameConstraints.getExcludedSubtrees();
            GeneralSubtree[] permittedSubtrees = nameConstraints.getPermittedSubtrees();
            // Permitted subtrees are set in a single intersect call, and excluded subtrees are
            // added one at a time; a side that is missing is left unset.
            if (permittedSubtrees != null)
                validator.intersectPermittedSubtree(permittedSubtrees);
            if (excludedSubtrees != null) {
                for (GeneralSubtree subtree : excludedSubtrees) {
                    validator.addExcludedSubtree(subtree);
                }
            }
            extendsInfo.put(extendName, validator.toString());
        }
    }

    /**
     * 策略限制扩展
     */
    private void getPolicyConstraints(Map<String, Object> extendsInfo, Extensions extensions) {
        PolicyConstraints policyConstraints = PolicyConstraints.fromExtensions(extensions);
        if (null != policyConstraints) {
            String extendName = CertExtendNameFinder.getExtendName(Extension.policyConstraints);
            List<String> policyConstraintStr = new ArrayList<>();
            // Both skip counts are optional and shown in hex, so 10 becomes
            // "inhibitPolicyMapping=a". With neither present the stored value is "[]".
            BigInteger inhibitPolicyMapping = policyConstraints.getInhibitPolicyMapping();
            BigInteger requireExplicitPolicyMapping = policyConstraints.getRequireExplicitPolicyMapping();
            if (null != inhibitPolicyMapping) {
                policyConstraintStr.add("inhibitPolicyMapping=" + inhibitPolicyMapping.toString(16));
            }
            if (null != requireExplicitPolicyMapping) {
                policyConstraintStr.add("requireExplicitPolicy=" + requireExplicitPolicyMapping.toString(16));
            }
            extendsInfo.put(extendName, policyConstraintStr.toString());
        }
    }

    /**
     * 阻止的是否是任何策略扩展
     */
    private void getInhibitAnyPolicy(Map<String, Object> extendsInfo, Extensions extensions) {
        Extension inhibitAnyPolicyExtens = extensions.getExtension(Extension.inhibitAnyPolicy);
        if (null != inhibitAnyPolicyExtens) {
            String extendName = CertExtendNameFinder.getExtendName(Extension.inhibitAnyPolicy);
            // The skip count is read as an int, and a negative value is shown as "0".
            int extValue = ASN1Integer.getInstance(inhibitAnyPolicyExtens.getParsedValue()).getValue().intValue();
            extendsInfo.put(extendName, extValue < 0 ? "0" : String.valueOf(extValue));
        }
    }

    /**
     * 主体标识符扩展
     */
    private void getIdentifyCode(Map<String, Object> extendsInfo, Extensions extensions) {
        // Decodes the SM2 identify-code extension. IdentifyCodeEnum turns its type into a
        // description that becomes the map key, with the code as the value. The result is stored
        // as a one-element list string such as "[{<desc>=<code>}]".
        Extension extvalue = extensions.getExtension(SM2Extensions.identifyCode);
        if (null != extvalue) {
            String extendName = CertExtendNameFinder.getExtendName(SM2Extensions.identifyCode);
            ASN1Encodable parsedValue = extvalue.getParsedValue();
            IdentifyCode identifyCode = IdentifyCode.getInstance(parsedValue);
            Map<String, String> map = new HashMap<String, String>();
            map.put(IdentifyCodeEnum.convert(identifyCode.getType()).desc, identifyCode.getIdentifyCode().toString());
            List<Map<String, String>> identifyCodeList = new ArrayList<>();
            identifyCodeList.add(map);
            extendsInfo.put(extendName, identifyCodeList.toString());
        }
    }

    /**
     * 社会保险号
     */
    private void getInsuranceNumber(Map<String, Object> extendsInfo, Extensions extensions) {
        // Extension.toASN1Primitive gives the sequence (OID, optional critical flag, value), so
        // the last element is the extension's value octet string. Its raw bytes are shown one
        // character per byte, without further ASN.1 decoding. getICRegistrationNumber,
        // getOrganizationCode and getTaxationNumber follow the same steps.
        ASN1Encodable extvalue = extensions.getExtension(SM2Extensions.insuranceNumber);
        if (null != extvalue) {
            String extendName = CertExtendNameFinder.getExtendName(SM2Extensions.insuranceNumber);
            ASN1Primitive asn1Primitive = extvalue.toASN1Primitive();
            if (asn1Primitive instanceof DERSequence) {
                ASN1Sequence asn1Sequence = (ASN1Sequence) asn1Primitive;
                DEROctetString derOctetString = (DEROctetString) asn1Sequence.getObjectAt(asn1Sequence.size() - 1);
                logger.debug("InsuranceNumber:{}", Strings.fromByteArray(derOctetString.getOctets()));
                extendsInfo.put(extendName, Strings.fromByteArray(derOctetString.getOctets()));
            }
        }
    }

    /**
     * IC卡注册号
     */
    private void getICRegistrationNumber(Map<String, Object> extendsInfo, Extensions extensions) {
        // Same steps as getInsuranceNumber, applied to the IC card registration number extension.
        ASN1Encodable extvalue = extensions.getExtension(SM2Extensions.iCRegistrationNumber);
        if (null != extvalue) {
            String extendName = CertExtendNameFinder.getExtendName(SM2Extensions.iCRegistrationNumber);
            ASN1Primitive asn1Primitive = extvalue.toASN1Primitive();
            if (asn1Primitive instanceof DERSequence) {
                ASN1Sequence asn1Sequence = (ASN1Sequence) asn1Primitive;
                DEROctetString derOctetString = (DEROctetString) asn1Sequence.getObjectAt(asn1Sequence.size() - 1);
                logger.debug("ICRegistrationNumber:{}", Strings.fromByteArray(derOctetString.getOctets()));
                extendsInfo.put(extendName, Strings.fromByteArray(derOctetString.getOctets()));
            }
        }
    }

    /**
     * 组织机构代码
     */
    private void getOrganizationCode(Map<String, Object> extendsInfo, Extensions extensions) {
        // Same steps as getInsuranceNumber, applied to the organization code extension.
        ASN1Encodable extvalue = extensions.getExtension(SM2Extensions.organizationCode);
        if (null != extvalue) {
            String extendName = CertExtendNameFinder.getExtendName(SM2Extensions.organizationCode);
            ASN1Primitive asn1Primitive = extvalue.toASN1Primitive();
            if (asn1Primitive instanceof DERSequence) {
                ASN1Sequence asn1Sequence = (ASN1Sequence) asn1Primitive;
                DEROctetString derOctetString = (DEROctetString) asn1Sequence.getObjectAt(asn1Sequence.size() - 1);
                logger.debug("OrganizationCode:{}", Strings.fromByteArray(derOctetString.getOctets()));
                extendsInfo.put(extendName, Strings.fromByteArray(derOctetString.getOctets()));
            }
        }
    }

    /**
     * 税务登记号
     */
    private void getTaxationNumber(Map<String, Object> extendsInfo, Extensions extensions) {
        // Same steps as getInsuranceNumber, applied to the taxation number extension.
        ASN1Encodable extvalue = extensions.getExtension(SM2Extensions.taxationNumber);
        if (null != extvalue) {
            String extendName = CertExtendNameFinder.getExtendName(SM2Extensions.taxationNumber);
            ASN1Primitive asn1Primitive = extvalue.toASN1Primitive();
            if (asn1Primitive instanceof DERSequence) {
                ASN1Sequence asn1Sequence = (ASN1Sequence) asn1Primitive;
                DEROctetString derOctetString = (DEROctetString) asn1Sequence.getObjectAt(asn1Sequence.size() - 1);
                logger.debug("TaxationNumber:{}", Strings.fromByteArray(derOctetString.getOctets()));
                extendsInfo.put(extendName, Strings.fromByteArray(derOctetString.getOctets()));
            }
        }
    }

    /**
     * 封装颁发者别名与使用者别名
     */
    private List<String> getGeneralNameList(Collection<List<?>> alternativeNames) {
        // Shared by getSubjectAltName and getIssuerAltName. Output order follows the certificate's
        // order of names.
        List<String> altNameList = new ArrayList<>();
        for (List<?> alternativeName : alternativeNames) {
            // Element 0 of each entry is the Integer name type and element 1 is its value. The
            // value's toString goes through DnUtil.deCodeDn and is prefixed with the
            // GeneralNameFinder label, giving "<label>=<value>".
            Integer tag = (Integer) alternativeName.get(0);
            String generalName = GeneralNameFinder.getGeneralName(tag);
            Object value = alternativeName.get(1);
            value = DnUtil.deCodeDn(value.toString());
            altNameList.add(generalName + "=" + value);
        }
        return altNameList;
    }

    /**
     * Indexes 0 to 8 follow the X.509 KeyUsage bit order. A null array, which means the extension
     * is absent, returns null so the caller stores nothing. For example, bits 0 and 5 set give
     * [digitalSignature, keyCertSign].
     */
    private List<String> getKeyUsage(boolean[] keyUsages) {
        if (null == keyUsages) {
            return null;
        }
        List<String> usages = new ArrayList<>();
        if (keyUsages[0]) {
            usages.add("digitalSignature");
        }
        if (keyUsages[1]) {
            usages.add("nonRepudiation");
        }
        if (keyUsages[2]) {
            usages.add("keyEncipherment");
        }
        if (keyUsages[3]) {
            usages.add("dataEncipherment");
        }
        if (keyUsages[4]) {
            usages.add("keyAgreement");
        }
        if (keyUsages[5]) {
            usages.add("keyCertSign");
        }
        if (keyUsages[6]) {
            usages.add("cRLSign");
        }
        if (keyUsages[7]) {
            usages.add("encipherOnly");
        }
        if (keyUsages[8]) {
            usages.add("decipherOnly");
        }
        return usages;
    }

    /**
     * 扩展key用法
     */
    private List<String> getExtendedKeyUsages(List<String> extendedKeyUsage) {
        // A null input, which means the extension is absent, returns null so the caller stores
        // nothing.
        if (null == extendedKeyUsage) {
            return null;
        }
        List<String> extendUsagesList = new ArrayList<>();
        for (String extendKeyUsage : extendedKeyUsage) {
            // Each OID is looked up as the property "extendedkeyusage_<oid>"; for "1.2.3" the key
            // is "extendedkeyusage_1.2.3". Without such a property the raw OID is kept. Output
            // order follows the certificate.
            String property = "extendedkeyusage_" + extendKeyUsage;
            String extendUsage = env.getProperty(property);
            extendUsagesList.add(extendUsage == null ? extendKeyUsage : extendUsage);
        }
        return extendUsagesList;
    }

    /**
     * 将boolean[] 转化为 DERBitString
     */
    private DERBitString booleanToBitString(boolean[] id) {
        // Allocates (length + 7) / 8 bytes, rounding up, so 10 flags need 2 bytes.
        byte[] bytes = new byte[(id.length + 7) / 8];

        for (int i = 0; i != id.length; i++) {
            // Packs the flags most-significant bit first: flag i sets bit 7 - i%8 of byte i/8.
            bytes[i / 8] |= id[i] ? (1 << ((7 - (i % 8)))) : 0;
        }

        // The last byte's unused low bits are declared as padding. For {true, false, true} there
        // is one byte 0xA0 (bits 7 and 5 set) and pad is 3, so 5 bits are unused. A length that is
        // a multiple of 8 needs no padding.
        int pad = id.length % 8;

        if (pad == 0) {
            return new DERBitString(bytes);
        } else {
            return new DERBitString(bytes, 8 - pad);
        }
    }


}
