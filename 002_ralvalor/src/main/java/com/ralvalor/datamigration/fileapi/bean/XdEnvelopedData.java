/*
 * Models a three-field enveloped-data SEQUENCE made of a version integer, a SET of recipient infos
 * and a CMS EncryptedContentInfo. It can be built from its parts, from raw DER bytes or from an
 * already parsed sequence. toASN1Primitive writes the fields in the same order the sequence
 * constructor reads them. getRecipientInfo and getEncryptedContentInfo expose the pieces that
 * decryption needs.
 */
package com.ralvalor.datamigration.fileapi.bean;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;

/**
 * <pre>
 *    EnveloedData::=SEQUENCE
 *     {
 *     version           CmsVersion
 *     recipientInfos    RecipientInfos
 *     eContentInfo      EncryptedContentInfo
 *     }
 * </pre>
 */
public class XdEnvelopedData extends ASN1Object{

    private ASN1Integer version ;
    private ASN1Set recipientInfos ;
    private EncryptedContentInfo encryptedContentInfo ;

    public XdEnvelopedData(int version, ASN1Set recipientInfos, EncryptedContentInfo encryptedContentInfo) {
        this.version = new ASN1Integer(version) ;
        this.recipientInfos = recipientInfos ;
        this.encryptedContentInfo = encryptedContentInfo ;
    }

    /**
     * Parses the bytes as an ASN.1 SEQUENCE and reads the fields by position. Input that is not a
     * sequence fails inside the BouncyCastle getInstance call.
     */
    public XdEnvelopedData(byte[] data) {
        this(ASN1Sequence.getInstance(data));
    }

    public XdEnvelopedData(ASN1Sequence asn1Sequence) {
        this.version = ASN1Integer.getInstance(asn1Sequence.getObjectAt(0));
        // Position matters: index 1 must be a SET and index 2 an EncryptedContentInfo, or
        // getInstance throws.
        this.recipientInfos = ASN1Set.getInstance(asn1Sequence.getObjectAt(1)) ;
        this.encryptedContentInfo = EncryptedContentInfo.getInstance(asn1Sequence.getObjectAt(2));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector() ;
        vector.add(version);
        vector.add(recipientInfos);
        vector.add(encryptedContentInfo) ;
        return new DERSequence(vector) ;
    }

    /**
     * Reads only the first element of the recipient set, so any further recipients are ignored. An
     * empty set makes getObjectAt fail.
     */
    public XdRecipientInfo getRecipientInfo() throws IOException {
        ASN1Sequence sequence = ASN1Sequence.getInstance(recipientInfos.getObjectAt(0).toASN1Primitive()) ;
        XdRecipientInfo xdRecipientInfo = new XdRecipientInfo(sequence) ;
        return xdRecipientInfo ;
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }
}
