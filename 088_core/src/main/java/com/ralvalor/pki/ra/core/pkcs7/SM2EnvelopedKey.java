/*
 * Models a four-element ASN.1 SEQUENCE: an AlgorithmIdentifier, an Sm2Cipher and two BIT STRINGs,
 * in that order. toASN1Primitive writes them as a DER SEQUENCE, and the sequence constructor reads
 * them back by position. getInstance returns an existing instance as is and parses anything else
 * non-null. The no-argument constructor and the setters let callers fill the fields one at a time
 * before encoding.
 */
package com.ralvalor.pki.ra.core.pkcs7;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class SM2EnvelopedKey extends ASN1Object {

    private AlgorithmIdentifier symAlgID;
    private Sm2Cipher symEncryptedKey;
    private DERBitString Sm2PubicKey;
    private DERBitString Sm2EncryptedPrivateKey;

    public SM2EnvelopedKey() {
    }

    public SM2EnvelopedKey(AlgorithmIdentifier symAlgID, Sm2Cipher symEncryptedKey,
                           DERBitString sm2PubicKey, DERBitString sm2EncryptedPrivateKey) {
        super();
        this.symAlgID = symAlgID;
        this.symEncryptedKey = symEncryptedKey;
        Sm2PubicKey = sm2PubicKey;
        Sm2EncryptedPrivateKey = sm2EncryptedPrivateKey;
    }

    public SM2EnvelopedKey(ASN1Sequence seq) {
        // Exactly four elements are required. Any other count, including an empty sequence, is
        // rejected before any element is read.
        if (seq.size() != 4) {
            throw new IllegalArgumentException("length is error");
        }
        // Elements are read by index in the same order toASN1Primitive adds them, so the two
        // methods must change together or round-tripping breaks.
        this.symAlgID = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        this.symEncryptedKey = Sm2Cipher.getInstance(seq.getObjectAt(1));
        this.Sm2PubicKey = DERBitString.getInstance(seq.getObjectAt(2));
        this.Sm2EncryptedPrivateKey = DERBitString.getInstance(seq.getObjectAt(3));
    }

    public static SM2EnvelopedKey getInstance(Object o) {
        // Already-built instances are returned unchanged. Any other non-null object is converted
        // with ASN1Sequence.getInstance and then parsed, and null is rejected with an exception.
        if (o instanceof SM2EnvelopedKey) {
            return (SM2EnvelopedKey) o;
        }
        if (null != o) {
            return new SM2EnvelopedKey(ASN1Sequence.getInstance(o));
        }
        throw new IllegalArgumentException("the type is not match");
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The order added here is the wire order the sequence constructor expects: algorithm,
        // cipher, then the two bit strings.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.symAlgID);
        v.add(this.symEncryptedKey);
        v.add(this.Sm2PubicKey);
        v.add(this.Sm2EncryptedPrivateKey);
        return new DERSequence(v);
    }

    public AlgorithmIdentifier getSymAlgID() {
        return symAlgID;
    }

    public void setSymAlgID(AlgorithmIdentifier symAlgID) {
        this.symAlgID = symAlgID;
    }

    public Sm2Cipher getSymEncryptedKey() {
        return symEncryptedKey;
    }

    public void setSymEncryptedKey(Sm2Cipher symEncryptedKey) {
        this.symEncryptedKey = symEncryptedKey;
    }

    public DERBitString getSm2PubicKey() {
        return Sm2PubicKey;
    }

    public void setSm2PubicKey(DERBitString sm2PubicKey) {
        Sm2PubicKey = sm2PubicKey;
    }

    public DERBitString getSm2EncryptedPrivateKey() {
        return Sm2EncryptedPrivateKey;
    }

    public void setSm2EncryptedPrivateKey(DERBitString sm2EncryptedPrivateKey) {
        Sm2EncryptedPrivateKey = sm2EncryptedPrivateKey;
    }

}
