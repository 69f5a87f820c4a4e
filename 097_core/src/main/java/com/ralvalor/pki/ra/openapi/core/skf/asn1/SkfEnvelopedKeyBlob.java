/*
 * DER-encodes the SKF enveloped key blob as a six-field SEQUENCE. It nests an EccPublicKeyBlob and
 * an EccCipherBlob, which encode themselves through their own toASN1Primitive when this sequence
 * is written. The version, bits and algorithm OID are written as given. The encrypted private key
 * bytes become an OCTET STRING.
 */
package com.ralvalor.pki.ra.openapi.core.skf.asn1;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * ASN.1 形式的 SKF 数字信封密钥结构
 *
 *     SkfEnvelopedKeyBlob ::= SEQUENCE {
 *        version            INTEGER,
 *        symmAlgID          OBJECT IDENTIFIER,
 *        bits               INTEGER,
 *        encryptedPrivKey   OCTET STRING,
 *        pubKey             EccPublicKeyBlob,
 *        eccCipherBlob      EccCipherBlob
 *     }
 */
public class SkfEnvelopedKeyBlob extends ASN1Object {

    private int version;
    private ASN1ObjectIdentifier symmAlgID;
    private int bits;
    private byte[] encryptedPrivKey;
    private EccPublicKeyBlob pubKey;
    private EccCipherBlob eccCipherBlob;

    public SkfEnvelopedKeyBlob(int version, ASN1ObjectIdentifier symmAlgID, int bits, byte[] encryptedPrivKey,
                               EccPublicKeyBlob pubKey, EccCipherBlob eccCipherBlob) {
        this.version = version;
        this.symmAlgID = symmAlgID;
        this.bits = bits;
        this.encryptedPrivKey = encryptedPrivKey;
        this.pubKey = pubKey;
        this.eccCipherBlob = eccCipherBlob;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(version));
        // The OID object is added directly, since it is already an ASN.1 type.
        v.add(symmAlgID);
        v.add(new ASN1Integer(bits));
        v.add(new DEROctetString(encryptedPrivKey));
        // The nested blobs go in as ASN.1 objects, so each becomes an inner SEQUENCE at these
        // positions.
        v.add(pubKey);
        v.add(eccCipherBlob);
        return new DERSequence(v);
    }
}
