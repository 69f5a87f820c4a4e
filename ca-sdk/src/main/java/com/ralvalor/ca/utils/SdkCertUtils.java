/*
 * Converts certificate and public-key encodings into JCA objects through one shared BouncyCastle
 * provider instance. DER certificates become X509Certificate, Base64 raw elliptic-curve points
 * become public keys on a named curve, and SubjectPublicKeyInfo structures become RSA or EC keys.
 * toSubjectPublicKeyInfo chains these pieces: it first tries the bytes as a DER
 * SubjectPublicKeyInfo and otherwise falls back to the SM2 raw-point path.
 */
package com.ralvalor.ca.utils;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Base64;

/**
 * 证书和公钥转换工具
 */
public class SdkCertUtils {

    /**
     * The provider object is passed directly to each getInstance call, so it does not need to be
     * registered with Security first.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    /**
     * DER编码的证书转为X509Certificate
     */
    public static X509Certificate convertDerCertToCert(byte[] derCert) throws CertificateException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509", BC);
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(derCert));
    }

    /**
     * 证书主题DN字符串
     */
    public static String getSubjectByX509Cert(X509Certificate cert) {
        return X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).toString();
    }

    /**
     * SM2裸公钥（Base64编码的 04||X||Y 或 X||Y）转为公钥
     */
    public static PublicKey convertSM2PublicKey(String publicKey) throws Exception {
        return convertECPublicKey(publicKey, "sm2p256v1");
    }

    /**
     * 椭圆曲线裸公钥（Base64编码的 04||X||Y 或 X||Y）转为指定曲线上的公钥
     */
    public static PublicKey convertECPublicKey(String publicKey, String curveName) throws Exception {
        byte[] raw = Base64.decode(publicKey);
        ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(curveName);
        ECPoint point;
        // An even length is read as bare X||Y halves, for example 64 bytes split into a 32-byte X
        // and a 32-byte Y. An odd length such as 65 goes to decodePoint, which expects a prefixed
        // encoding like 04||X||Y.
        if (raw.length % 2 == 0) {
            int len = raw.length / 2;
            byte[] x = new byte[len];
            byte[] y = new byte[len];
            System.arraycopy(raw, 0, x, 0, len);
            System.arraycopy(raw, len, y, 0, len);
            // Signum 1 keeps each coordinate positive even when its top bit is set.
            point = spec.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y));
        } else {
            point = spec.getCurve().decodePoint(raw);
        }
        return KeyFactory.getInstance("EC", BC).generatePublic(new ECPublicKeySpec(point, spec));
    }

    /**
     * SubjectPublicKeyInfo 转为公钥（RSA或椭圆曲线）
     */
    public static PublicKey toPublicKey(SubjectPublicKeyInfo info) throws Exception {
        // Any algorithm OID other than id-ecPublicKey is handed to the RSA KeyFactory.
        String alg = X9ObjectIdentifiers.id_ecPublicKey.equals(info.getAlgorithm().getAlgorithm()) ? "EC" : "RSA";
        return KeyFactory.getInstance(alg, BC).generatePublic(new X509EncodedKeySpec(info.getEncoded()));
    }

    /**
     * Base64编码的公钥转为 SubjectPublicKeyInfo：DER编码的 SubjectPublicKeyInfo 原样使用，
     * 其余按SM2裸公钥（UKey导出的形式）转换
     */
    public static SubjectPublicKeyInfo toSubjectPublicKeyInfo(String publicKey) throws Exception {
        byte[] der = Base64.decode(publicKey);
        // If the decoded bytes do not parse as an ASN.1 sequence, the exception is swallowed and
        // the same Base64 string is read again as a raw SM2 point. Errors from that second attempt
        // propagate to the caller.
        try {
            return SubjectPublicKeyInfo.getInstance(ASN1Sequence.getInstance(der));
        } catch (Exception e) {
            return SubjectPublicKeyInfo.getInstance(convertSM2PublicKey(publicKey).getEncoded());
        }
    }
}
