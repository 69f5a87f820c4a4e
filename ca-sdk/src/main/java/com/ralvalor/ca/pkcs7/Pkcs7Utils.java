/*
 * Converts between Base64-encoded PKCS#7 certificate bundles and lists of certificates.
 * resolveCertChain has an X.509 CertificateFactory read every certificate from the decoded bytes.
 * buildCertChain wraps DER certificates in a SignedData that has no signers or digests, which
 * CmpApi uses to return the CA's extra certificates to callers.
 */
package com.ralvalor.ca.pkcs7;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * PKCS#7 证书链（p7b）工具
 */
public class Pkcs7Utils {

    /**
     * 解析Base64编码的p7b证书链，证书按p7b中的顺序返回
     *
     * @param p7b Base64编码的p7b
     * @return 证书列表
     */
    public static List<X509Certificate> resolveCertChain(String p7b) throws CertificateException {
        // A fresh provider instance is passed in directly, so it does not need to be registered
        // globally. generateCertificates reads the decoded PKCS#7 structure and returns the
        // certificates it contains.
        CertificateFactory factory = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());
        Collection<? extends java.security.cert.Certificate> certs =
                factory.generateCertificates(new ByteArrayInputStream(Base64.decode(p7b)));
        List<X509Certificate> list = new ArrayList<X509Certificate>();
        for (java.security.cert.Certificate cert : certs) {
            // The cast holds because the factory was requested for X.509.
            list.add((X509Certificate) cert);
        }
        return list;
    }

    /**
     * 把证书组装为Base64编码的p7b（只含证书的SignedData）
     *
     * @param certs DER编码的证书
     * @return Base64编码的p7b
     */
    public static String buildCertChain(List<Certificate> certs) throws Exception {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (Certificate cert : certs) {
            v.add(cert);
        }
        // The digest algorithm and signer info sets are empty, the encapsulated content has the
        // data type and no content, and CRLs are null, so only the certificate set carries
        // information.
        SignedData signedData = new SignedData(new DERSet(), new ContentInfo(CMSObjectIdentifiers.data, null),
                new DERSet(v), null, new DERSet());
        ContentInfo contentInfo = new ContentInfo(CMSObjectIdentifiers.signedData, signedData);
        // DER encoding makes the output deterministic for a given certificate list, and the result
        // is returned as Base64 text.
        return Base64.toBase64String(contentInfo.getEncoded("DER"));
    }
}
