/*
 * Builds encoded certificate chains from lists of X.509 certificates and parses certificates back
 * out of a stream, using the BC provider's X.509 CertificateFactory. Writing goes through
 * generateCertPath, with generateP7b and generateCrt fixing the encoding. Every read method ends
 * in readCertificatesFromCertPath, which recognises binary DER by its first byte and otherwise
 * treats the input as PEM text, adding PKCS7 armour where it is absent. The string constants name
 * encodings, keystore types and PEM markers.
 */
package com.ralvalor.pki.gmssl.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * @project: gmssl
 * @description: 证书路径工具类
 */
public class GMSSLCertPathUtils {

    static {
        //BC的provider
        if (Security.getProvider(GMSSLConstants.PROVIDER) == null) {
            // Registers Bouncy Castle at class load when no provider of that name exists, because
            // both CertificateFactory lookups ask for it by name.
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * PkiPath, PKCS7 and PEM are handed to CertPath.getEncoded as they are, while CRT is mapped to
     * PEM first.
     */
    public static final String CERT_PATH_ENCODING_PkiPath     = "PkiPath";
    public static final String CERT_PATH_ENCODING_PKCS12      = "PKCS12";
    public static final String CERT_PATH_ENCODING_PKCS7       = "PKCS7";
    public static final String CERT_PATH_ENCODING_CRT         = "CRT";
    public static final String CERT_PATH_ENCODING_PEM         = "PEM";

    public static final String KEYSTORE_TYPE_BKS                    = "BKS";
    public static final String KEYSTORE_TYPE_PKCS12                 = "PKCS12";
    public static final String KEYSTORE_TYPE_JKS                    = "JKS";


    /**
     * PKCS7
     */
    public static final String PKCS7_HEADER = "-----BEGIN PKCS7-----";
    public static final String PKCS7_FOOTER = "-----END PKCS7-----";
    public static final String CERTIFICATE_HEADER = "-----BEGIN CERTIFICATE-----";
    public static final String CERTIFICATE_FOOTER = "-----END CERTIFICATE-----";
    /**
     * The five-dash run that begins and ends every PEM armour line, used to tell whether armour is
     * already present.
     */
    public static final String PEM_FLAG = "-----";

    public static boolean checkSupportType(String encoding){
        // Matching ignores case; PKCS12 is defined above but not accepted here.
        return GMSSLCertPathUtils.CERT_PATH_ENCODING_PKCS7.equalsIgnoreCase(encoding)
                || GMSSLCertPathUtils.CERT_PATH_ENCODING_CRT.equalsIgnoreCase(encoding)
                || GMSSLCertPathUtils.CERT_PATH_ENCODING_PEM.equalsIgnoreCase(encoding)
                || GMSSLCertPathUtils.CERT_PATH_ENCODING_PkiPath.equalsIgnoreCase(encoding);
    }

    /**
     * 根据证书集合 生成证书路径
     * @param x509CertList 证书集合
     * @param encodingType 证书路径编码类型
     *                     PkiPath:
     *                     PEM:
     *                     PKCS7: pkcs7 p7c p7b
     *                     CRT:
     * @return 证书路径
     * @throws CertificateException
     * @throws NoSuchProviderException
     */
    public static byte[] generateCertPath(List<X509Certificate> x509CertList, String encodingType) throws CertificateException, NoSuchProviderException {
        if(CERT_PATH_ENCODING_CRT.equalsIgnoreCase(encodingType)){
            // CertPath has no CRT encoding, so a CRT request produces the PEM form and both names
            // yield the same bytes.
            encodingType = CERT_PATH_ENCODING_PEM;
        }
        CertificateFactory cf = CertificateFactory.getInstance("X.509", GMSSLConstants.PROVIDER);
        // Certificates keep their list order in the path.
        CertPath certPath = cf.generateCertPath(x509CertList);
        // An encoding name the provider does not support makes getEncoded throw
        // CertificateEncodingException.
        return certPath.getEncoded(encodingType);
    }

    /**
     * 根据证书集合 生成pkcs7证书链。
     * @param x509CertList 证书集合
     * @return 证书链
     * @throws CertificateException
     * @throws NoSuchProviderException
     */
    public static byte[] generateP7b(List<X509Certificate> x509CertList) throws CertificateException, NoSuchProviderException {
        return generateCertPath(x509CertList, CERT_PATH_ENCODING_PKCS7);
    }


    /**
     * 根据证书集合 生成crt证书链。
     * @param x509CertList 证书集合
     * @return 证书链
     * @throws CertificateException
     * @throws NoSuchProviderException
     */
    public static byte[] generateCrt(List<X509Certificate> x509CertList) throws CertificateException, NoSuchProviderException {
        return generateCertPath(x509CertList, CERT_PATH_ENCODING_PEM);
    }

    /**
     * 从inputStream中解析数字证书 证书链 （当inputstream中有多个证书时）
     * @param inputStream .crt中维护多个mime形式的证书
     * @return 证书集合
     * @throws CertificateException
     * @throws NoSuchProviderException
     * @throws IOException
     */
    public static List<X509Certificate> readCertificatesFromCrt(InputStream inputStream) throws CertificateException, NoSuchProviderException, IOException {
        return GMSSLCertPathUtils.readCertificatesFromCertPath(inputStream);
    }

    /**
     * 解析p7b ，p7c，pkcs7
     * @param inputStream 输入流
     * @return 证书集合
     * @throws CMSException
     * @throws CertificateException
     * @throws IOException
     */
    public static List<X509Certificate> readCertificatesFromP7b(InputStream inputStream) throws CMSException, CertificateException, IOException, NoSuchProviderException {
        // Delegates through readCertificatesFromCrt, so P7B, P7C, CRT and PEM input all reach the
        // same parser.
        return GMSSLCertPathUtils.readCertificatesFromCrt(inputStream);
    }

    /**
     * 从inputStream中解析数字证书 证书链 （当inputstream中有多个证书时）
     * @param inputStream 输入流
     * @return 证书集合
     * @throws CertificateException
     * @throws IOException
     */
    public static List<X509Certificate> readCertificatesFromCertPath(InputStream inputStream) throws CertificateException, NoSuchProviderException, IOException {
        // The whole stream is buffered in memory, so its first byte can be examined and the data
        // read again or rewritten as text.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GMSSLByteArrayUtils.copy(inputStream, outputStream);
        byte[] data = outputStream.toByteArray();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        try {
            List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
            CertificateFactory cf =  CertificateFactory.getInstance("X.509", GMSSLConstants.PROVIDER);
            // ByteArrayInputStream starts with its mark at position 0, so reset returns to the
            // start after peeking one byte; an empty input reads -1 here.
            int tag = byteArrayInputStream.read();
            byteArrayInputStream.reset();
            // Base64
            if (tag != 0x30) {
                // The bytes are decoded with the platform default charset and trimmed, so the
                // marker checks see the real first and last characters.
                String pem = new String(data).trim();
                if (!pem.startsWith(PEM_FLAG)) {
                    // Bare Base64 without armour is wrapped as PKCS7: a body alone becomes header,
                    // newline, body, newline, footer. Input already starting with dashes, such as
                    // a CERTIFICATE block, gets no header.
                    pem = PKCS7_HEADER + "\n" +pem;
                }
                if (!pem.endsWith(PEM_FLAG)) {
                    pem = pem + "\n" + PKCS7_FOOTER ;
                }

                byteArrayInputStream = new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8));
            }

            // generateCertificates returns every certificate found, whether the input holds a
            // PKCS7 bundle or several concatenated certificates.
            Collection<? extends Certificate> certificates = cf.generateCertificates(byteArrayInputStream);
            for (Certificate c : certificates) {
                certificateList.add((X509Certificate) c);
            }
            return certificateList;
        }finally {
            // All three streams are closed, including the caller's inputStream, so callers cannot
            // reuse it afterwards; for text input the one closed first is the rewrapped stream.
            byteArrayInputStream.close();
            outputStream.close();
            inputStream.close();
        }

    }

}
