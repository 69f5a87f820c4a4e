/*
 * Reads and writes the AppUserInfo ASN.1 structure. It has two entry points: decoding an existing
 * sequence, or building from Java values (big integer, public key, dates, strings).
 * toASN1Primitive then writes the DER form in schema order. Optional fields are held as null when
 * absent and are left out of the encoding, so a decoded value re-encodes with the same fields
 * present.
 */
package com.ralvalor.pki.ca.certmanager.ans1.request.bean;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * 密钥受益人信息
 * <pre>
 * AppUserInfo ::= SEQUENCE {
 *     userCertNo   INTEGER,
 *     userPubKey   SubjectPublicKeyInfo,
 *     notBefore    GeneralizedTime,
 *     notAfter     GeneralizedTime,
 *     userName     [0] IMPLICIT OCTET STRING OPTIONAL,
 *     dsCode       [1] IMPLICIT OCTET STRING OPTIONAL,
 *     extendInfo   [2] IMPLICIT OCTET STRING OPTIONAL }
 * </pre>
 */
public class AppUserInfo extends ASN1Object {
    /** 用户加密证书证书号 */
    private ASN1Integer userCertNo;
    /** 用户签名证书公钥，KM用其保护返回的私钥 */
    private SubjectPublicKeyInfo userPubKey;
    private ASN1GeneralizedTime notBefore;
    private ASN1GeneralizedTime notAfter;
    private DEROctetString userName;
    private DEROctetString dsCode;
    private DEROctetString extendInfo;

    /**
     * Returns the argument itself when it is already an AppUserInfo. Otherwise
     * ASN1Sequence.getInstance must be able to turn it into a sequence, or it throws.
     */
    public static AppUserInfo getInstance(Object obj) {
        if (obj instanceof AppUserInfo) {
            return (AppUserInfo) obj;
        }
        return new AppUserInfo(ASN1Sequence.getInstance(obj));
    }

    /**
     * The four mandatory fields are read by position with no size check, so a sequence with fewer
     * than four elements fails at getObjectAt.
     */
    public AppUserInfo(ASN1Sequence sequence) {
        this.userCertNo = ASN1Integer.getInstance(sequence.getObjectAt(0));
        this.userPubKey = SubjectPublicKeyInfo.getInstance(sequence.getObjectAt(1));
        this.notBefore = ASN1GeneralizedTime.getInstance(sequence.getObjectAt(2));
        this.notAfter = ASN1GeneralizedTime.getInstance(sequence.getObjectAt(3));
        // Optional elements are matched by tag number, not position, so [0], [1] and [2] are
        // accepted in any order. A repeated tag keeps the last value. A tag other than 0 to 2 is
        // read but then dropped.
        for (int i = 4; i < sequence.size(); i++) {
            ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(sequence.getObjectAt(i));
            // The false argument reads the tag as implicit, which matches the IMPLICIT OCTET
            // STRING in the schema.
            DEROctetString value = (DEROctetString) DEROctetString.getInstance(tagged, false);
            if (tagged.getTagNo() == 0) {
                this.userName = value;
            } else if (tagged.getTagNo() == 1) {
                this.dsCode = value;
            } else if (tagged.getTagNo() == 2) {
                this.extendInfo = value;
            }
        }
    }

    /**
     * Throws IOException when userPubKey's encoded bytes cannot be parsed as ASN.1.
     */
    public AppUserInfo(BigInteger userCertNo, PublicKey userPubKey, Date notBefore, Date notAfter, String userName,
                       String dsCode, String extendInfo) throws IOException {
        this.userCertNo = new ASN1Integer(userCertNo);
        // Re-parses the key's encoded form into a SubjectPublicKeyInfo so that it is embedded as a
        // structure, not as raw bytes.
        this.userPubKey = SubjectPublicKeyInfo.getInstance(ASN1Primitive.fromByteArray(userPubKey.getEncoded()));
        this.notBefore = new DERGeneralizedTime(notBefore);
        this.notAfter = new DERGeneralizedTime(notAfter);
        this.userName = octets(userName);
        this.dsCode = octets(dsCode);
        this.extendInfo = octets(extendInfo);
    }

    private static DEROctetString octets(String value) {
        // Null gives null, so the field is omitted. An empty string gives a zero-length octet
        // string, which is still written as present.
        return null == value ? null : new DEROctetString(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(userCertNo);
        v.add(userPubKey);
        v.add(notBefore);
        v.add(notAfter);
        if (null != userName) {
            // The false flag writes implicit tags, mirroring the decode. Present fields always
            // come out in tag order 0, 1, 2.
            v.add(new DERTaggedObject(false, 0, userName));
        }
        if (null != dsCode) {
            v.add(new DERTaggedObject(false, 1, dsCode));
        }
        if (null != extendInfo) {
            v.add(new DERTaggedObject(false, 2, extendInfo));
        }
        return new DERSequence(v);
    }
}
