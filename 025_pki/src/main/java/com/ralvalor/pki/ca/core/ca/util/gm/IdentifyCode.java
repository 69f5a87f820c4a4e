/*
 * Models an ASN.1 CHOICE of one identity number under context tag 0, 1 or 2, keeping the tag as
 * type and the inner string as identifyCode. The public constructor picks the value from Java
 * objects, and getInstance parses an encoded or ASN.1 form through the private tagged constructor.
 * toASN1Primitive writes the same pair back as an implicit tag, so parsing and encoding
 * round-trip.
 */
package com.ralvalor.pki.ca.core.ca.util.gm;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * 个人身份标识码扩展（1.2.156.10260.4.1.1）
 * <pre>
 * IdentifyCode ::= CHOICE {
 *     residenterCardNumber      [0] PrintableString,
 *     militaryOfficerCardNumber [1] UTF8String,
 *     passportNumber            [2] PrintableString }
 * </pre>
 */
public class IdentifyCode extends ASN1Object {

    public static final int RESIDENTER_CARD_NUMBER = 0;
    public static final int MILITARY_OFFICER_CARD_NUMBER = 1;
    public static final int PASSPORT_NUMBER = 2;

    private int type;

    private ASN1Encodable identifyCode;

    /**
     * 三个号码中取第一个非空的作为标识码
     */
    public IdentifyCode(DERPrintableString residenterCardNumber, DERUTF8String militaryOfficerCardNumber,
                        DERPrintableString passportNumber) {
        // The order of the checks sets precedence: when a resident card number is given, the other
        // two arguments are ignored even if they are non-null.
        if (null != residenterCardNumber) {
            this.type = RESIDENTER_CARD_NUMBER;
            this.identifyCode = residenterCardNumber;
        } else if (null != militaryOfficerCardNumber) {
            this.type = MILITARY_OFFICER_CARD_NUMBER;
            this.identifyCode = militaryOfficerCardNumber;
        } else if (null != passportNumber) {
            this.type = PASSPORT_NUMBER;
            this.identifyCode = passportNumber;
        } else {
            throw new IllegalArgumentException("身份标识码不能为空");
        }
    }

    private IdentifyCode(ASN1TaggedObject tagged) {
        // The tag number becomes the type. Implicit tagging (false) reads the content as the
        // string type that tag 1, or tag 0 or 2, calls for, and any other tag is rejected.
        this.type = tagged.getTagNo();
        if (MILITARY_OFFICER_CARD_NUMBER == type) {
            this.identifyCode = DERUTF8String.getInstance(tagged, false);
        } else if (RESIDENTER_CARD_NUMBER == type || PASSPORT_NUMBER == type) {
            this.identifyCode = DERPrintableString.getInstance(tagged, false);
        } else {
            throw new IllegalArgumentException("未知的身份标识码类型：" + type);
        }
    }

    /**
     * A null argument matches no branch and ends in IllegalArgumentException.
     */
    public static IdentifyCode getInstance(Object obj) {
        if (obj instanceof IdentifyCode) {
            return (IdentifyCode) obj;
        }
        if (obj instanceof ASN1Encodable) {
            return new IdentifyCode(ASN1TaggedObject.getInstance(((ASN1Encodable) obj).toASN1Primitive()));
        }
        if (obj instanceof byte[]) {
            return new IdentifyCode(ASN1TaggedObject.getInstance(obj));
        }
        throw new IllegalArgumentException("无法解析的身份标识码");
    }

    public int getType() {
        return type;
    }

    public ASN1Encodable getIdentifyCode() {
        return identifyCode;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Example: a passport-only value encodes as [2] IMPLICIT PrintableString, which the
        // private constructor reads back as type 2.
        return new DERTaggedObject(false, type, identifyCode);
    }
}
