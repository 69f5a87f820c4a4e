/*
 * Models a four-field recipient SEQUENCE of version, key index, key-encryption algorithm and
 * encrypted key. The first constructor builds one from plain Java values. The second reads a
 * parsed sequence by position, matching the order toASN1Primitive writes. Getters hand the
 * encrypted key bytes and the algorithm identifier to the decryption side.
 */
package com.ralvalor.datamigration.fileapi.bean;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 *      XdRecipientInfo::=SEQUENCE
 *     {
 *     version                      CmsVersion,
 *     keyIndex                     OCTET STRING,
 *     keyEncryptionAlgorithm       KeyEncryptionAlgorithmIdentifier,
 *     encryptedKey                 EncryptedKey
 *     }
 * </pre>
 */
public class XdRecipientInfo extends ASN1Object {

    private ASN1Integer version ; // 版本
    private ASN1OctetString keyIndex ; // 密钥索引
    private AlgorithmIdentifier keyEncryptionAlgorithm ; // 密钥加密算法
    private ASN1OctetString encryptedKey ; // 加密的密钥

    /**
     * keyIndex is turned into bytes with the platform default charset, and the algorithm
     * identifier carries only the OID with no parameters field.
     */
    public XdRecipientInfo(int version, String keyIndex, String encryptedKeyAlgOid, byte[] encryptedKey) {
        this.version = new ASN1Integer(version) ;
        this.keyIndex = new DEROctetString(keyIndex.getBytes()) ;
        this.keyEncryptionAlgorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier(encryptedKeyAlgOid)) ;
        this.encryptedKey = new DEROctetString(encryptedKey) ;
    }

    /**
     * Expects exactly this order: 0 integer, 1 octet string, 2 algorithm identifier, 3 octet
     * string. A wrong type at any index makes getInstance throw.
     */
    public XdRecipientInfo(ASN1Sequence asn1Sequence) {
        this.version = ASN1Integer.getInstance(asn1Sequence.getObjectAt(0)) ;
        this.keyIndex = ASN1OctetString.getInstance(asn1Sequence.getObjectAt(1)) ;
        this.keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(asn1Sequence.getObjectAt(2)) ;
        this.encryptedKey = ASN1OctetString.getInstance(asn1Sequence.getObjectAt(3)) ;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector vector = new ASN1EncodableVector() ;
        vector.add(version) ;
        vector.add(keyIndex) ;
        vector.add(keyEncryptionAlgorithm) ;
        vector.add(encryptedKey) ;
        return new DERSequence(vector) ;
    }

    /**
     * Returns the octets of the stored DER octet string, which is the wrapped session key.
     */
    public byte[] getEncryptedKey() {
        return encryptedKey.getOctets();
    }

    public AlgorithmIdentifier getKeyEncryptionAlgorithm() {
        return keyEncryptionAlgorithm;
    }

}
