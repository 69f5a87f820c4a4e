package com.ralvalor.pki.ca.core.ca.util.gm;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * SM2证书扩展项
 */
public class SM2Extensions {
    // 身份标识码
    public static final ASN1ObjectIdentifier identifyCode = new ASN1ObjectIdentifier("1.2.156.10260.4.1.1").intern();
    // 保险号
    public static final ASN1ObjectIdentifier insuranceNumber = new ASN1ObjectIdentifier("1.2.156.10260.4.1.2").intern();
    // 工商登记代码
    public static final ASN1ObjectIdentifier iCRegistrationNumber = new ASN1ObjectIdentifier("1.2.156.10260.4.1.3").intern();
    // 组织机构代码
    public static final ASN1ObjectIdentifier organizationCode = new ASN1ObjectIdentifier("1.2.156.10260.4.1.4").intern();
    // 税务登记号
    public static final ASN1ObjectIdentifier taxationNumber = new ASN1ObjectIdentifier("1.2.156.10260.4.1.5").intern();
}
