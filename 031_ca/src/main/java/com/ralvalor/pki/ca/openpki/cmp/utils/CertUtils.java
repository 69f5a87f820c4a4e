/*
 * Converts between the certificate and key forms that CMP messages use and the JCA types. Parsing
 * of certificate text is delegated to the core CertUtil.
 */
package com.ralvalor.pki.ca.openpki.cmp.utils;

import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * CMP消息中的证书和公钥转换
 */
public class CertUtils {

    private CertUtils() {
    }

    /**
     * PEM或Base64编码的证书转为X509Certificate，解析失败返回null
     */
    public static X509Certificate getCertFromStr(String str) {
        // Passes through to the core CertUtil unchanged, so any change to the accepted formats
        // belongs there.
        return CertUtil.getCertFromStr(str);
    }

    /**
     * 证书转为CMP证书数组
     */
    public static CMPCertificate[] getCMPCert(X509Certificate cert) throws CertificateEncodingException {
        // Re-parses the DER encoding into the ASN.1 Certificate that CMPCertificate wraps. The
        // array always holds exactly this one certificate.
        return new CMPCertificate[]{new CMPCertificate(Certificate.getInstance(cert.getEncoded()))};
    }

    /**
     * SubjectPublicKeyInfo转为公钥（SM2、ECC为EC公钥，其余为RSA公钥）
     */
    public static PublicKey getPublicKeyFromSubjectPublicKey(SubjectPublicKeyInfo keyInfo, String provider) throws Exception {
        // Only the id-ecPublicKey OID selects EC, and SM2 keys qualify because they carry that OID
        // with sm2p256v1 parameters. Every other OID goes to the RSA factory, which throws if the
        // key is not RSA.
        String alg = X9ObjectIdentifiers.id_ecPublicKey.equals(keyInfo.getAlgorithm().getAlgorithm()) ? "EC" : "RSA";
        // getEncoded yields the full DER SubjectPublicKeyInfo, which is the form
        // X509EncodedKeySpec expects.
        return KeyFactory.getInstance(alg, provider).generatePublic(new X509EncodedKeySpec(keyInfo.getEncoded()));
    }
}
