/*
 * Pairs each supported signature algorithm name with its ASN.1 OID, so code can go from an OID in
 * an algorithm identifier to a name that BouncyCastle's signature classes accept. The name is read
 * through getSigAlgName; the OID is used only by the reverse lookup.
 */
package com.ralvalor.pki.gmssl.x509.utils.bean;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.edec.EdECObjectIdentifiers;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * 签名算法：算法名称（BouncyCastle 可识别）与对应的 OID
 */
public enum GMSSLSignatureAlgorithm {

    SM3_WITH_SM2("SM3withSM2", GMObjectIdentifiers.sm2sign_with_sm3),
    SHA1_WITH_RSA("SHA1withRSA", PKCSObjectIdentifiers.sha1WithRSAEncryption),
    SHA256_WITH_RSA("SHA256withRSA", PKCSObjectIdentifiers.sha256WithRSAEncryption),
    SHA512_WITH_RSA("SHA512withRSA", PKCSObjectIdentifiers.sha512WithRSAEncryption),
    SHA256_WITH_ECDSA("SHA256withECDSA", X9ObjectIdentifiers.ecdsa_with_SHA256),
    SHA384_WITH_ECDSA("SHA384withECDSA", X9ObjectIdentifiers.ecdsa_with_SHA384),
    SHA512_WITH_ECDSA("SHA512withECDSA", X9ObjectIdentifiers.ecdsa_with_SHA512),
    ED25519("Ed25519", EdECObjectIdentifiers.id_Ed25519);

    private String sigAlgName;

    private ASN1ObjectIdentifier oid;

    GMSSLSignatureAlgorithm(String sigAlgName, ASN1ObjectIdentifier oid) {
        this.sigAlgName = sigAlgName;
        this.oid = oid;
    }

    public String getSigAlgName() {
        return sigAlgName;
    }

    /**
     * An OID none of the constants carries gives null, so callers must check the result.
     */
    public static GMSSLSignatureAlgorithm convertContentSignatureAlgorithm(ASN1ObjectIdentifier algorithm) {
        // Scans the eight constants in order; their OIDs are all distinct, so at most one matches,
        // for example ecdsa_with_SHA384 yields SHA384_WITH_ECDSA. A null argument matches none and
        // also gives null.
        for (GMSSLSignatureAlgorithm signatureAlgorithm : values()) {
            if (signatureAlgorithm.oid.equals(algorithm)) {
                return signatureAlgorithm;
            }
        }
        return null;
    }
}
