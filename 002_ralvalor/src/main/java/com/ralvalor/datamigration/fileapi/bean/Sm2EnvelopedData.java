/*
 * Wraps an enveloped-data structure under an object identifier and converts it to and from a
 * two-element DER SEQUENCE of content type, then content. The constructor takes an XdEnvelopedData
 * and keeps only its ASN.1 form. getInstance parses in the other direction, and getContent hands
 * back the encoded content for the caller to decode further.
 */
package com.ralvalor.datamigration.fileapi.bean;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DLSequence;

public class Sm2EnvelopedData extends ASN1Object {
    ASN1ObjectIdentifier contentType;
    ASN1Encodable content;

    public Sm2EnvelopedData(){}

    public Sm2EnvelopedData(String contentType, com.ralvalor.datamigration.fileapi.bean.XdEnvelopedData envelopedData) {
        this.contentType = new ASN1ObjectIdentifier(contentType) ;
        this.content = envelopedData.toASN1Primitive() ;
    }

    /**
     * An instance method that overwrites this object's fields from the parsed sequence and returns
     * this. The fields hold element 0, cast to an OID, and element 1, read as a sequence.
     */
    public Sm2EnvelopedData getInstance(Object obj) {
        ASN1Sequence sequence = DERSequence.getInstance(obj) ;
        this.contentType = (ASN1ObjectIdentifier) sequence.getObjectAt(0);
        this.content = DLSequence.getInstance(sequence.getObjectAt(1)).toASN1Primitive() ;
        return this ;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The order is fixed so getInstance can read it back by position.
        ASN1EncodableVector vector = new ASN1EncodableVector() ;
        vector.add(contentType) ;
        vector.add(content) ;
        return new DERSequence(vector);
    }

    public ASN1Encodable getContent() {
        return content;
    }
}
