/*
 * Loads X.509 certificates from files, raw bytes or PEM-style Base64 text and parses them with the
 * BouncyCastle provider. The algorithm checks and length and coordinate helpers all read the
 * certificate's public key. isRsa and isSm2 look only at the key's algorithm name, and
 * getPublicKeyLength uses them to pick its branch. The static block must run before any parse,
 * because the factory is looked up by the provider name "BC".
 */
package com.ralvalor.datamigration.fileapi.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class CertUtils {

    static {
        // Registers the provider only when none named "BC" exists, so loading this class
        // repeatedly does not add duplicates.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    // 证书头尾
    private static final String CERT_HEAD = "-----BEGIN CERTIFICATE-----";
    private static final String CERT_TAIL = "-----END CERTIFICATE-----";

    // 换行符
    private static final String CR = "\r";
    private static final String LF = "\n";

    /**
     * 加载证书
     *
     * @param path 证书路径
     */
    public static X509Certificate loadCert(String path) throws Exception {
        return convert2Certificate(FileUtils.readFile2Byte(path));
    }

    public static X509Certificate convert2Certificate(String cert) throws Exception {
        byte[] bytes = cert.getBytes();
        return convert2Certificate(bytes);
    }

    /**
     * 证书转换
     *
     * @param bytes 证书数据
     */
    public static X509Certificate convert2Certificate(byte[] bytes) throws Exception {
        // Any parse failure, including a wrong provider or malformed bytes, surfaces as a plain
        // Exception with the same fixed message. The stream is closed in every case.
        InputStream inStream = null;
        try {
            inStream = new ByteArrayInputStream(bytes);
            CertificateFactory factory = CertificateFactory.getInstance("X.509", "BC");
            X509Certificate x509Cert = (X509Certificate) factory.generateCertificate(inStream);
            if (x509Cert == null) {
                throw new Exception("parse certificate error");
            }
            return x509Cert;
        } catch (Exception e) {
            throw new Exception("parse certificate error");
        } finally {
            FileUtils.close(inStream);
        }
    }

    public static X509Certificate convert2Certificate(File certFile) throws Exception {
        return convert2Certificate(FileUtils.readFile2Byte(certFile));
    }


    /**
     * Base64证书转换
     *
     * @param base64Content Base64证书内容
     */
    public static X509Certificate base642Certificate(String base64Content) throws Exception {
        // Strips the PEM header and footer and all CR and LF characters so only Base64 text
        // remains. Other whitespace, such as spaces, is left in place for the decoder.
        base64Content = base64Content.replace(CERT_HEAD, "").replace(CERT_TAIL, "");
        base64Content = base64Content.replace(CR, "").replace(LF, "");
        byte[] bsCert = Base64.decode(base64Content);
        return convert2Certificate(bsCert);
    }

    /**
     * 获取公钥
     *
     * @param certificate 证书
     */
    public static PublicKey getPublicKey(X509Certificate certificate) {
        return certificate.getPublicKey();
    }

    /**
     * 判断证书的算法类型
     *
     * @param certificate 证书
     */
    public static boolean isRsa(X509Certificate certificate) {
        return isRsa(certificate.getPublicKey());
    }

    public static boolean isSm2(X509Certificate certificate) {
        return isSm2(certificate.getPublicKey());
    }

    public static boolean isRsa(PublicKey publicKey) {
        return "RSA".equals(publicKey.getAlgorithm());
    }

    public static boolean isSm2(PublicKey publicKey) {
        // Any key reporting the algorithm name EC counts here, whatever its curve.
        return "EC".equals(publicKey.getAlgorithm());
    }

    /**
     * 获取公钥长度
     *
     * @param certificate 证书
     */
    public static int getPublicKeyLength(X509Certificate certificate) {
        // For RSA the length is the digit count of the modulus in binary, which has no leading
        // zeros, so a 2048-bit modulus gives 2048. EC keys always return 256, and any other
        // algorithm throws.
        if (isRsa(certificate)) {
            return getBinaryRsaPublicKey(getPublicKey(certificate)).length();
        } else if (isSm2(certificate)) {
            return 256;
        } else {
            throw new UnsupportedOperationException("certificate is not support");
        }
    }

    /**
     * 获取公钥的二进制
     *
     * @param publicKey 公钥
     */
    public static String getBinaryRsaPublicKey(PublicKey publicKey) {
        RSAPublicKey rsa = (RSAPublicKey) publicKey;
        return rsa.getModulus().toString(2).toUpperCase();
    }

    /**
     * 获取SM2公钥坐标（十六进制，x#y）
     *
     * @param publicKey 公钥
     */
    public static String getSm2PublicKey(PublicKey publicKey) {
        ECPublicKey sm2 = (ECPublicKey) publicKey;
        // Hex output drops leading zeros, so a coordinate whose top byte is 0x0A prints with fewer
        // than 64 digits. The two values are joined by "#".
        return sm2.getW().getAffineX().toString(16) + "#" + sm2.getW().getAffineY().toString(16);
    }
}
