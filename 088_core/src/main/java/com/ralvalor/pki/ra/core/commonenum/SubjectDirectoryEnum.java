/*
 * Ties numeric string tags "1" to "10" to BouncyCastle X.500 attribute identifiers and Chinese
 * labels for subject directory attributes. It resolves a tag to its identifier, and an identifier
 * back to its label. The two lookups make a round trip: a tag gives an ASN1ObjectIdentifier, and
 * that identifier gives the label of the same constant. Both lookups throw
 * IllegalArgumentException when nothing matches.
 */
package com.ralvalor.pki.ra.core.commonenum;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.style.BCStyle;

public enum SubjectDirectoryEnum {

    UNIQUE_IDENTIFIER("1", BCStyle.UNIQUE_IDENTIFIER, "唯一标识"),
    ORGANIZATION_IDENTIFIER("2", BCStyle.ORGANIZATION_IDENTIFIER, "组织标识"),
    GENDER("3", BCStyle.GENDER, "性别"),
    SURNAME("4", BCStyle.SURNAME, "姓氏"),
    NAME("5", BCStyle.NAME, "名字"),
    COUNTRY("6", BCStyle.C, "国籍"),
    COUNTRY_OF_CITIZENSHIP("7", BCStyle.COUNTRY_OF_RESIDENCE, "居住国"),
    PLACE_OF_BIRTH("8", BCStyle.PLACE_OF_BIRTH, "出生地"),
    DATE_OF_BIRTH("9", BCStyle.DATE_OF_BIRTH, "出生时间"),
    POSTAL_ADDRESS("10", BCStyle.POSTAL_ADDRESS, "邮寄地址"),
    ;

    SubjectDirectoryEnum(String tag, ASN1ObjectIdentifier asn1ObjectIdentifier,String name) {
        this.tag = tag;
        this.oid = asn1ObjectIdentifier;
        this.name = name;
    }

    /**
     * These fields are package-private with no getters, so code outside this package reaches them
     * only through the two static lookups.
     */
    String tag;
    ASN1ObjectIdentifier oid;
    String name;

    /**
     * Calls equals on the argument, so a null tag throws NullPointerException. A tag outside "1"
     * to "10", such as "11", throws IllegalArgumentException with the tag appended.
     */
    public static ASN1ObjectIdentifier getNameOidByTag(String tag) {
        for (SubjectDirectoryEnum type : SubjectDirectoryEnum.values()) {
            if (tag.equals(type.tag)) {
                return type.oid;
            }
        }
        throw new IllegalArgumentException("值对应的枚举值不存在" + tag);
    }

    /**
     * Compares dotted identifier strings from getId rather than object references, so any equal
     * identifier instance matches.
     */
    public static String getSubjectDirectoryNameByOid(ASN1ObjectIdentifier oid) {
        for (SubjectDirectoryEnum type : SubjectDirectoryEnum.values()) {
            if (oid.getId().equals(type.oid.getId())) {
                return type.name;
            }
        }
        throw new IllegalArgumentException("值对应的枚举值不存在" + oid.getId());
    }
}
