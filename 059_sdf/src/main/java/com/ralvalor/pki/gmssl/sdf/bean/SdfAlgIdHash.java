/*
 * Hash algorithm identifiers, each pairing a numeric id with a name and a digest length in bytes,
 * plus static converters between these constants, Bouncy Castle RSA signature OIDs, plain
 * algorithm names and digest AlgorithmIdentifiers. Each converter handles only the four SHA
 * constants and returns null for anything else, SGD_SM3 included, so callers must check the result
 * before use.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

/**
 * 杂凑算法标识
 */
public enum SdfAlgIdHash {
    /**
     * The third argument is the digest length in bytes; for example SHA-256 outputs 256 bits, so
     * it gets 32.
     */
    SGD_SM3( 0x00000001, "SGD_SM3", 32),
    SGD_SHA1(0x00000002, "SGD_SHA1", 20),
    SGD_SHA256(0x00000004, "SGD_SHA256", 32),
    SGD_SHA384( 0x00000011, "SGD_SHA384", 48),
    SGD_SHA512( 0x00000012, "SGD_SHA512", 64);
    /**
     * id
     */
    private int id;

    private String name;

    private int digestLength;

    SdfAlgIdHash(int id, String name, int digestLength) {
        this.id = id;
        this.name = name;
        this.digestLength = digestLength;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDigestLength() {
        return digestLength;
    }

    @Override
    public String toString() {
        return "SdfAlgIdSymmetric{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Compares dotted OID strings against the shaNWithRSAEncryption signature OIDs, so
     * 1.2.840.113549.1.1.11 yields SGD_SHA256. A bare digest OID such as id_sha256 matches none of
     * these and returns null, and a null aid throws NullPointerException.
     */
    public static SdfAlgIdHash converSdfAlgIdHash( ASN1ObjectIdentifier aid ){
        if( PKCSObjectIdentifiers.sha1WithRSAEncryption.getId().equalsIgnoreCase( aid.getId() ) ){
            return SGD_SHA1;
        } else if( PKCSObjectIdentifiers.sha256WithRSAEncryption.getId().equalsIgnoreCase( aid.getId() ) ){
            return SGD_SHA256;
        } else if( PKCSObjectIdentifiers.sha384WithRSAEncryption.getId().equalsIgnoreCase( aid.getId() ) ){
            return SGD_SHA384;
        } else if( PKCSObjectIdentifiers.sha512WithRSAEncryption.getId().equalsIgnoreCase( aid.getId() ) ){
            return SGD_SHA512;
        }
        return null;
    }

    /**
     * Matches case-insensitively, so "sha256" yields SGD_SHA256, while "SHA-256" or "SM3" yields
     * null. A null name also returns null, because the literal is the receiver of
     * equalsIgnoreCase.
     */
    public static SdfAlgIdHash convertSdfAlgIdHash( String algorithm ){
        if( "SHA1".equalsIgnoreCase(algorithm) ){
            return SGD_SHA1;
        } else if( "SHA256".equalsIgnoreCase(algorithm) ){
            return SGD_SHA256;
        } else if( "SHA384".equalsIgnoreCase(algorithm) ){
            return SGD_SHA384;
        } else if( "SHA512".equalsIgnoreCase(algorithm) ){
            return SGD_SHA512;
        }
        return null;
    }

    /**
     * Builds the digest AlgorithmIdentifier with an explicit DER NULL parameter. SHA1 uses the
     * X.509 OID and the others use NIST OIDs; SGD_SM3 or a null argument returns null.
     */
    public static AlgorithmIdentifier convertAlgorithmIdentifier(SdfAlgIdHash sdfAlgIdHash){
        if( sdfAlgIdHash == SGD_SHA1 ){
            return new AlgorithmIdentifier(X509ObjectIdentifiers.id_SHA1, DERNull.INSTANCE);
        } else if( sdfAlgIdHash == SGD_SHA256 ){
            return new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
        } else if( sdfAlgIdHash == SGD_SHA384 ){
            return new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha384, DERNull.INSTANCE);
        } else if( sdfAlgIdHash == SGD_SHA512 ){
            return new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha512, DERNull.INSTANCE);
        }
        return null;
    }

}
