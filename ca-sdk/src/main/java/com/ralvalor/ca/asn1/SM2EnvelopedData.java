/*
 * Holds the three parts of a GM/T 0010 digital envelope (version, recipient set and encrypted
 * content) and converts them to and from ASN.1. getInstance accepts an existing instance, a Base64
 * string, or any object that ASN1Sequence.getInstance can read. The private constructor walks that
 * sequence by position, and toASN1Primitive writes the fields back as a DER sequence.
 */
package com.ralvalor.ca.asn1;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.util.encoders.Base64;

/**
 * 数字信封（GM/T 0010 EnvelopedData）
 * <pre>
 * EnvelopedData ::= SEQUENCE {
 *     version Version,
 *     recipientInfos RecipientInfos,
 *     encryptedContentInfo EncryptedContentInfo }
 * </pre>
 * 解析时也接受CMS形式中可选的 [0] originatorInfo。
 */
public class SM2EnvelopedData extends ASN1Object {

    private ASN1Integer version;
    private ASN1Set recipientInfos;
    private EncryptedContentInfo encryptedContentInfo;

    public SM2EnvelopedData(ASN1Integer version, ASN1Set recipientInfos, EncryptedContentInfo encryptedContentInfo) {
        this.version = version;
        this.recipientInfos = recipientInfos;
        this.encryptedContentInfo = encryptedContentInfo;
    }

    /**
     * Reads elements strictly by position. If the element after version has a tagged-object
     * primitive, it is treated as the optional [0] originatorInfo and skipped, so the element
     * after it becomes recipientInfos. An untagged second element is used as recipientInfos
     * directly.
     */
    private SM2EnvelopedData(ASN1Sequence seq) {
        Enumeration<?> e = seq.getObjects();
        version = ASN1Integer.getInstance(e.nextElement());
        Object next = e.nextElement();
        if (((ASN1Encodable) next).toASN1Primitive() instanceof ASN1TaggedObject) {
            next = e.nextElement();
        }
        recipientInfos = ASN1Set.getInstance(next);
        encryptedContentInfo = EncryptedContentInfo.getInstance(e.nextElement());
    }

    /**
     * @param obj Base64编码的信封字符串、DER编码或ASN.1对象
     */
    public static SM2EnvelopedData getInstance(Object obj) {
        // An existing instance is returned unchanged. Strings are Base64-decoded before they are
        // parsed, other non-null objects go straight to ASN1Sequence.getInstance, and null yields
        // null.
        if (obj instanceof SM2EnvelopedData) {
            return (SM2EnvelopedData) obj;
        }
        if (obj instanceof String) {
            return new SM2EnvelopedData(ASN1Sequence.getInstance(Base64.decode((String) obj)));
        }
        if (obj != null) {
            return new SM2EnvelopedData(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public ASN1Integer getVersion() {
        return version;
    }

    public ASN1Set getRecipientInfos() {
        return recipientInfos;
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // Always writes exactly these three fields in DER, so an originatorInfo skipped during
        // parsing is not written back.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(recipientInfos);
        v.add(encryptedContentInfo);
        return new DERSequence(v);
    }
}
