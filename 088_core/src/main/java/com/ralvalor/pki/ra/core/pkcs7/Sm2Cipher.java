package com.ralvalor.pki.ra.core.pkcs7;

import com.ralvalor.pki.gmssl.asn1.crypto.ASN1SM2Cipher;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * 保存 ASN.1 定义的 SM2 加密结果，由两个 Integer 和两个 OCTET STRING 组成（即 gmssl 的 {@link ASN1SM2Cipher}）。
 *
 *     SM2Cipher ::= SEQUENCE {
 *   	  xCoordinate   INTEGER,
 *   	  yCoordinate   INTEGER,
 *   	  hash          OCTET STRING,
 *   	  cipherText    OCTET STRING
 *     }
 */
public class Sm2Cipher extends ASN1SM2Cipher {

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
        super(sm2Asn1Sequence);
    }
}
