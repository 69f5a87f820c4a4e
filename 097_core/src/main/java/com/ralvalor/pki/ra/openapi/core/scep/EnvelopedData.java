/*
 * Wraps a recipient-info set and an encrypted content info, and DER-encodes them as the
 * three-field EnvelopedData SEQUENCE. The version is not stored; toASN1Primitive always writes 0
 * in front of the two given parts. The stored objects are kept by reference and encoded as they
 * are.
 */
package com.ralvalor.pki.ra.openapi.core.scep;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;

/**
 * PKCS#7 数字信封（SCEP pkcsPKIEnvelope）
 *
 *     EnvelopedData ::= SEQUENCE {
 *        version                INTEGER (0),
 *        recipientInfos         RecipientInfos,
 *        encryptedContentInfo   EncryptedContentInfo
 *     }
 */
public class EnvelopedData extends ASN1Object {

    private ASN1Set recipientInfos;
    private EncryptedContentInfo encryptedContentInfo;

    public EnvelopedData(ASN1Set recipientInfos, EncryptedContentInfo encryptedContentInfo) {
        this.recipientInfos = recipientInfos;
        this.encryptedContentInfo = encryptedContentInfo;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Field order must follow the ASN.1 definition, with version 0 first, or a decoder would
        // read the fields in the wrong positions.
        v.add(new ASN1Integer(0));
        v.add(recipientInfos);
        v.add(encryptedContentInfo);
        return new DERSequence(v);
    }
}
