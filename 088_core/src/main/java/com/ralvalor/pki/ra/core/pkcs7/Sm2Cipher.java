package com.ralvalor.pki.ra.core.pkcs7;

import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * 保存 ASN.1 定义的 SM2 加密结果，由两个 Integer 和两个 OCTET STRING 组成。
 *
 *     SM2Cipher ::= SEQUENCE {
 *   	  xCoordinate   INTEGER,
 *   	  yCoordinate   INTEGER,
 *   	  hash          OCTET STRING,
 *   	  cipherText    OCTET STRING
 *     }
 */
public class Sm2Cipher extends ASN1Object {

    private ASN1Integer xCoordinate;
    private ASN1Integer yCoordinate;
    private ASN1OctetString hash;
    private ASN1OctetString cipherText;

    public static Sm2Cipher getInstance(Object obj) {
        if (obj instanceof Sm2Cipher) {
            return (Sm2Cipher) obj;
        }
        if (obj != null) {
            return new Sm2Cipher(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public Sm2Cipher(ASN1Sequence sm2Asn1Sequence) {
        Enumeration<?> e = sm2Asn1Sequence.getObjects();
        xCoordinate = ASN1Integer.getInstance(e.nextElement());
        yCoordinate = ASN1Integer.getInstance(e.nextElement());
        hash = ASN1OctetString.getInstance(e.nextElement());
        cipherText = ASN1OctetString.getInstance(e.nextElement());
    }

    public BigInteger getxCoordinate() {
        return xCoordinate.getPositiveValue();
    }

    public BigInteger getyCoordinate() {
        return yCoordinate.getPositiveValue();
    }

    public byte[] getHash() {
        return hash.getOctets();
    }

    public byte[] getCipherText() {
        return cipherText.getOctets();
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(xCoordinate);
        v.add(yCoordinate);
        v.add(hash);
        v.add(cipherText);
        return new DERSequence(v);
    }
}
