/*
 * Holds an ASN.1 structure of four values in fixed order: a hash algorithm identifier, an
 * enterprise name as a GeneralName, an octet string of the enterprise public key hash, and a
 * certificate serial number. An instance is built from those values, from plain Java values
 * converted into their ASN.1 types, or by parsing a sequence through getInstance. toASN1Primitive
 * writes the fields out as a DER sequence in the same order the parsing constructor reads them, so
 * encoding and parsing use one layout.
 */
package com.ralvalor.pki.ca.certmanager.ans1.request.bean;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;

/**
 * 
 * 企业名称ASN1实体类
 * 
 *
 */
public class EntName extends ASN1Object 
{
    /** 散列算法 */
    private AlgorithmIdentifier hashAlgorithm;

    /** 企业名称 */
    private GeneralName entName;

    /** 企业公钥散列值 */
    private DEROctetString entPubKeyHash;

    /** 证书序列号 */
    private ASN1Integer serialNumber;

    /**
     * Unwraps an explicitly tagged sequence and then parses it as getInstance(Object) does.
     */
    public static EntName getInstance(ASN1TaggedObject obj)
    {
        return getInstance(ASN1Sequence.getInstance(obj, true));
    }

    public static EntName getInstance(Object obj)
    {
        // Returns an existing EntName unchanged; any other non-null value must convert to a
        // sequence, and null is rejected.
        if (obj instanceof EntName)
        {
            return (EntName) obj;
        }
        if (obj != null)
        {
            return new EntName(ASN1Sequence.getInstance(obj));
        }
        throw new IllegalArgumentException("obj is null");
    }

    public EntName(AlgorithmIdentifier hashAlgorithm, GeneralName entName, DEROctetString entPubKeyHash,
            ASN1Integer serialNumber)
    {
        this.hashAlgorithm = hashAlgorithm;
        this.entName = entName;
        this.entPubKeyHash = entPubKeyHash;
        this.serialNumber = serialNumber;
    }

    public EntName(String hashAlgorithmOID, String entName, byte[] entPubKeyHash, BigInteger serialNumber)
    {
        // The OID string becomes an algorithm identifier with no parameters, and the name string
        // is parsed as an X.500 distinguished name, so a malformed string fails here.
        this.hashAlgorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier(hashAlgorithmOID));
        this.entName = new GeneralName(new X500Name(entName));
        this.entPubKeyHash = new DEROctetString(entPubKeyHash);
        this.serialNumber = new ASN1Integer(serialNumber);
    }

    public EntName(ASN1Sequence seq)
    {
        // Exactly four elements are required, and the position of each element fixes its meaning.
        if (seq.size() != 4)
        {
            throw new IllegalArgumentException("wrong size for EntName");
        }
        this.hashAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        this.entName = GeneralName.getInstance(seq.getObjectAt(1));
        this.entPubKeyHash = (DEROctetString) DEROctetString.getInstance(seq.getObjectAt(2));
        this.serialNumber = ASN1Integer.getInstance(seq.getObjectAt(3));
    }

    public AlgorithmIdentifier getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    public GeneralName getEntName()
    {
        return entName;
    }

    public DEROctetString getEntPubKeyHash()
    {
        return entPubKeyHash;
    }

    public ASN1Integer getSerialNumber()
    {
        return serialNumber;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(hashAlgorithm);
        v.add(entName);
        v.add(entPubKeyHash);
        v.add(serialNumber);
        return new DERSequence(v);
    }
}
