/*
 * Collects the dotted OID strings of the SHA-1, SHA-256 and SM3 digest algorithms, in that order,
 * into a public mutable list. The list is filled once in the static initializer, so a caller can
 * test an algorithm OID string with contains().
 */
package com.ralvalor.pki.ocsp.core.enums;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/***
 * @Description 摘要算法object id枚举类
 */
public class DigestObjectIdentifiers {

    static ASN1ObjectIdentifier sha1 = new ASN1ObjectIdentifier("1.3.14.3.2.26");
    static ASN1ObjectIdentifier sha256 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1");
    static ASN1ObjectIdentifier sm3 =new ASN1ObjectIdentifier("1.2.156.10197.1.401");

    //摘要算法集合
    public static List<String> DIGEST_COLLECTION= new ArrayList<>();

    static{
        DIGEST_COLLECTION.add(sha1.getId());
        DIGEST_COLLECTION.add(sha256.getId());
        DIGEST_COLLECTION.add(sm3.getId());
    }

}
