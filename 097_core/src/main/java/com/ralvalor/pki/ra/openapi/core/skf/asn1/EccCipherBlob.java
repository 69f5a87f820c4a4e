/*
 * DER-encodes the SKF ECC ciphertext fields as one SEQUENCE. The four byte arrays become OCTET
 * STRINGs and cipherLen becomes an INTEGER, written in the order declared. The arrays are stored
 * by reference, so a caller changing them before encoding changes the output.
 */
package com.ralvalor.pki.ra.openapi.core.skf.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * ASN.1 形式的 SKF ECC 密文结构
 *
 *     EccCipherBlob ::= SEQUENCE {
 *        xCoordinate   OCTET STRING,
 *        yCoordinate   OCTET STRING,
 *        hash          OCTET STRING,
 *        cipherLen     INTEGER,
 *        cipher        OCTET STRING
 *     }
 */
public class EccCipherBlob extends ASN1Object {

    private byte[] xCoordinate;
    private byte[] yCoordinate;
    private byte[] hash;
    private int cipherLen;
    private byte[] cipher;

    public EccCipherBlob(byte[] xCoordinate, byte[] yCoordinate, byte[] hash, int cipherLen, byte[] cipher) {
        this.xCoordinate = xCoordinate;
        this.yCoordinate = yCoordinate;
        this.hash = hash;
        this.cipherLen = cipherLen;
        this.cipher = cipher;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DEROctetString(xCoordinate));
        v.add(new DEROctetString(yCoordinate));
        v.add(new DEROctetString(hash));
        // cipherLen is written exactly as passed in. Nothing here compares it with cipher.length,
        // so the caller must keep the two consistent.
        v.add(new ASN1Integer(cipherLen));
        v.add(new DEROctetString(cipher));
        return new DERSequence(v);
    }
}
