/*
 * Derives one hex string that identifies an issuer from the two hashes in an OCSP CertID. The hex
 * forms of the issuer name hash and the issuer key hash are joined as text. The joined text is
 * hashed again with the CertID's own algorithm through the BC provider and returned as lowercase
 * hex. The CertificateID overload only extracts and hex-encodes those parts, then delegates.
 */
package com.ralvalor.pki.ocsp.core.ocsp.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.jcajce.util.MessageDigestUtils;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ralvalor.pki.ocsp.core.Constants;

/**
 * @Description bouncycastle调用
 */
public class CalcIssuerIdHashUtil {

    private static Logger logger = LoggerFactory.getLogger(CalcIssuerIdHashUtil.class);

    /**
     * 计算签发者标识的hash值
     * @param hashAlgorithm
     * @param issuerNameHash
     * @param issuerPubkeyHash
     * @return
     */
    public static String calcIssuerIdHash(ASN1ObjectIdentifier hashAlgorithm, String issuerNameHash, String issuerPubkeyHash) {
        String issuerIdHash = null;
        // Turns the OID into a JCA digest name; for example, the SHA-256 OID gives "SHA-256".
        String digestName = MessageDigestUtils.getDigestName(hashAlgorithm);
        try {
            // Needs the BC provider to be registered, which happens when CertUtils is loaded.
            MessageDigest md = MessageDigest.getInstance(digestName, Constants.PROVIDER);
            // Hashes text, not raw bytes: for example, name hash "ab12" and key hash "cd34" give
            // the input "ab12cd34".
            byte[] digest = md.digest((issuerNameHash+issuerPubkeyHash).getBytes());
            issuerIdHash = Strings.fromByteArray(Hex.encode(digest));
        } catch (NoSuchProviderException | NoSuchAlgorithmException e) {
            // A missing algorithm or provider is only logged, and the method then returns null, so
            // callers must handle a null result.
            logger.error("hash计算错误，",e);
        }
        return issuerIdHash;
    }

    /**
     * 计算OCSP证书标识（CertID）中签发者标识的hash值
     * @param certId
     * @return
     */
    public static String calcIssuerIdHash(CertificateID certId) {
        return calcIssuerIdHash(certId.getHashAlgOID(), Hex.toHexString(certId.getIssuerNameHash()),
                Hex.toHexString(certId.getIssuerKeyHash()));
    }
}
