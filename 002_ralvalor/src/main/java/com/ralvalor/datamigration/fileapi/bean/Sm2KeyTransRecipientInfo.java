package com.ralvalor.datamigration.fileapi.bean;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 *      KeyTransRecipientInfo::=SEQUENCE
 *     {
 *     version                      Version,
 *     rid                          RecipientIdentifier,
 *     keyEncryptionAlgorithm       KeyEncryptionAlgorithmIdentifier,
 *     encryptedKey                 EncryptedKey
 *     }
 * </pre>
 * Encodes in the order of the CMS KeyTransRecipientInfo, so it is read back with
 * KeyTransRecipientInfo.getInstance.
 */
public class Sm2KeyTransRecipientInfo extends ASN1Object {
    private ASN1Integer version ; // 版本
    private RecipientIdentifier rid ; // 接收者证书标识
    private AlgorithmIdentifier keyEncryptionAlgorithm ; // 密钥加密算法
    private ASN1OctetString encryptedKey ; // 加密的密钥

    /**
     * The version is 0, as for a recipient named by issuer and serial number.
     */
    public Sm2KeyTransRecipientInfo(RecipientIdentifier rid, AlgorithmIdentifier keyEncryptionAlgorithm, ASN1OctetString encryptedKey) {
        this.version = new ASN1Integer(0) ;
        this.rid = rid ;
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm ;
        this.encryptedKey = encryptedKey ;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector() ;
        vector.add(version) ;
        vector.add(rid) ;
        vector.add(keyEncryptionAlgorithm) ;
        vector.add(encryptedKey) ;
        return new DERSequence(vector) ;
    }
}
