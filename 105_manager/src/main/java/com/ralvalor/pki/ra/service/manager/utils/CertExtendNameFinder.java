/*
 * Turns certificate extension OIDs into Chinese display names for showing a certificate's
 * extensions. The static initializer fills a HashMap once, with the standard X.509 extension OIDs
 * from BouncyCastle's Extension class and five SM2Extensions identifiers, and getExtendName only
 * reads it. Any OID not in the map is shown as its dotted-decimal string instead, so a lookup with
 * a non-null OID never returns null.
 */
package com.ralvalor.pki.ra.service.manager.utils;

import com.ralvalor.pki.ra.core.util.cert.SM2Extensions;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;

/**
 * 证书扩展项OID与展示名称的对应
 */
public class CertExtendNameFinder {

    /**
     * Keys match by OID value through ASN1ObjectIdentifier equality, so an OID parsed from a
     * certificate finds the same entry as the constant used here.
     */
    private static final Map<ASN1ObjectIdentifier, String> EXTEND_NAMES = new HashMap<ASN1ObjectIdentifier, String>();

    static {
        EXTEND_NAMES.put(Extension.authorityKeyIdentifier, "颁发机构密钥标识符");
        EXTEND_NAMES.put(Extension.subjectKeyIdentifier, "使用者密钥标识符");
        EXTEND_NAMES.put(Extension.privateKeyUsagePeriod, "私钥使用期");
        EXTEND_NAMES.put(Extension.certificatePolicies, "证书策略");
        EXTEND_NAMES.put(Extension.policyMappings, "策略映射");
        EXTEND_NAMES.put(Extension.subjectAlternativeName, "使用者可选名称");
        EXTEND_NAMES.put(Extension.issuerAlternativeName, "颁发者可选名称");
        EXTEND_NAMES.put(Extension.subjectDirectoryAttributes, "使用者目录属性");
        EXTEND_NAMES.put(Extension.basicConstraints, "基本约束");
        EXTEND_NAMES.put(Extension.nameConstraints, "名称约束");
        EXTEND_NAMES.put(Extension.policyConstraints, "策略约束");
        EXTEND_NAMES.put(Extension.cRLDistributionPoints, "CRL分发点");
        EXTEND_NAMES.put(Extension.freshestCRL, "最新CRL");
        EXTEND_NAMES.put(Extension.inhibitAnyPolicy, "禁止任意策略");
        EXTEND_NAMES.put(Extension.authorityInfoAccess, "颁发机构信息访问");
        EXTEND_NAMES.put(Extension.subjectInfoAccess, "使用者信息访问");
        EXTEND_NAMES.put(SM2Extensions.identifyCode, "个人身份标识码");
        EXTEND_NAMES.put(SM2Extensions.insuranceNumber, "个人社会保险号");
        EXTEND_NAMES.put(SM2Extensions.iCRegistrationNumber, "企业工商注册号");
        EXTEND_NAMES.put(SM2Extensions.organizationCode, "企业组织机构代码");
        EXTEND_NAMES.put(SM2Extensions.taxationNumber, "企业税号");
    }

    /**
     * 未知扩展项返回OID本身
     */
    public static String getExtendName(ASN1ObjectIdentifier oid) {
        // A missing entry yields null, and the next line then returns the OID's own id text, so an
        // unlisted extension is shown by its number.
        String name = EXTEND_NAMES.get(oid);
        return name != null ? name : oid.getId();
    }
}
