/*
 * DER-encodes an SKF ECC public key as a SEQUENCE of bitLen followed by the X and Y coordinates as
 * OCTET STRINGs. The coordinate arrays are kept by reference and written without any length check
 * against bitLen.
 */
package com.ralvalor.pki.ra.openapi.core.skf.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * ASN.1 形式的 SKF ECC 公钥结构
 *
 *     EccPublicKeyBlob ::= SEQUENCE {
 *        bitLen        INTEGER,
 *        xCoordinate   OCTET STRING,
 *        yCoordinate   OCTET STRING
 *     }
 */
public class EccPublicKeyBlob extends ASN1Object {

    private int bitLen;
    private byte[] xCoordinate;
    private byte[] yCoordinate;

    public EccPublicKeyBlob(int bitLen, byte[] xCoordinate, byte[] yCoordinate) {
        this.bitLen = bitLen;
        this.xCoordinate = xCoordinate;
        this.yCoordinate = yCoordinate;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // The INTEGER comes first, matching the definition. Moving it would change the encoding a
        // decoder expects.
        v.add(new ASN1Integer(bitLen));
        v.add(new DEROctetString(xCoordinate));
        v.add(new DEROctetString(yCoordinate));
        return new DERSequence(v);
    }
}
