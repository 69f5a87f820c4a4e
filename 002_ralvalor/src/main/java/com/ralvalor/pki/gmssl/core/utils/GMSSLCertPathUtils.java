/*
 * Builds and reads X.509 certificate chains through a CertificateFactory backed by the
 * BouncyCastle provider, which the static block registers when the class loads. Writing goes
 * through generateCertPath, which turns a certificate list into a CertPath and encodes it by name;
 * generateP7b and generateCrt are shortcuts with a fixed encoding. Reading goes through
 * readCertificatesFromCertPath, which the CRT and P7B readers reach by delegation, so the factory
 * alone decides how the input format is read.
 */
package com.ralvalor.pki.gmssl.core.utils;

import java.io.IOException;
import java.io.InputStream;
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

public class GMSSLCertPathUtils {

    public static final String CERT_PATH_ENCODING_PkiPath = "PkiPath";
    public static final String CERT_PATH_ENCODING_PKCS12 = "PKCS12";
    public static final String CERT_PATH_ENCODING_PKCS7 = "PKCS7";
    public static final String CERT_PATH_ENCODING_CRT = "CRT";
    public static final String CERT_PATH_ENCODING_PEM = "PEM";

    public static final String KEYSTORE_TYPE_BKS = "BKS";
    public static final String KEYSTORE_TYPE_PKCS12 = "PKCS12";
    public static final String KEYSTORE_TYPE_JKS = "JKS";

    static {
        // Registers BouncyCastle only when no provider named BC is present, so no duplicate is
        // added; the getInstance calls below name BC and would otherwise throw
        // NoSuchProviderException.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Case-insensitive check against four encoding names; PKCS12 is not among them, so it returns
     * false even though a PKCS12 constant is defined.
     */
    public static boolean checkSupportType(String type) {
        boolean bPkcs7 = "PKCS7".equalsIgnoreCase(type);
        boolean bX509 = "CRT".equalsIgnoreCase(type);
        boolean bPem = "PEM".equalsIgnoreCase(type);
        boolean bPkiPath = "PkiPath".equalsIgnoreCase(type);
        if (bPkcs7 || bX509 || bPem || bPkiPath) {
            return true;
        }
        return false;
    }

    public static byte[] generateCertPath(List<X509Certificate> certificates, String encoding) throws CertificateException, NoSuchProviderException {
        // CRT is not a CertPath encoding name, so it is encoded as PEM; other names pass through
        // unchanged, and an encoding the provider does not know makes getEncoded throw.
        if ("CRT".equalsIgnoreCase(encoding)) {
            encoding = "PEM";
        }
        // 产生证书链
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
        // The CertPath keeps the list order, so callers pass the chain in the order it should be
        // encoded.
        CertPath certPath = cf.generateCertPath(certificates);
        // 获得指定编码的字节表示
        return certPath.getEncoded(encoding);
    }

    /**
     * 生成p7b格式证书链
     */
    public static byte[] generateP7b(List<X509Certificate> certificates) throws CertificateException, NoSuchProviderException {
        // 使用P7b, 证书链中返回证书
        return generateCertPath(certificates, CERT_PATH_ENCODING_PKCS7);
    }

    /**
     * 生成crt格式证书链
     */
    public static byte[] generateCrt(List<X509Certificate> certificates) throws CertificateException, NoSuchProviderException {
        // 使用crt, 证书链中返回证书
        return generateCertPath(certificates, CERT_PATH_ENCODING_PEM);
    }

    public static List<X509Certificate> readCertificatesFromCrt(InputStream inputStream) throws CertificateException, NoSuchProviderException, IOException {
        return readCertificatesFromCertPath(inputStream);
    }

    public static List<X509Certificate> readCertificatesFromP7b(InputStream inputStream) throws CMSException, CertificateException, IOException, NoSuchProviderException {
        // Takes the same path as the CRT reader and ends in readCertificatesFromCertPath.
        return readCertificatesFromCrt(inputStream);
    }

    public static List<X509Certificate> readCertificatesFromCertPath(InputStream inputStream) throws CertificateException, NoSuchProviderException, IOException {
        List<X509Certificate> certificateList = new ArrayList<X509Certificate>();
        // 对指定类型的证书解析
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
        // 从输入流中读取全部证书
        Collection<? extends Certificate> certificates = cf.generateCertificates(inputStream);
        // 从集合中返回X509证书
        for (Certificate c : certificates) {
            // The factory was created for X.509, so each returned certificate is cast to
            // X509Certificate.
            X509Certificate x509Certificate = (X509Certificate) c;
            certificateList.add(x509Certificate);
        }

        // The stream is closed here, so callers must not read from it afterwards; if parsing
        // throws first, this line is skipped and the stream stays open.
        inputStream.close();
        return certificateList;
    }
}
