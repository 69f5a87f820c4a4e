/*
 * Renders a certificate's subject or issuer DN as a string by re-parsing its encoded X500Principal
 * with RFC4519Style, so attribute names follow that style rather than the JDK's own DN text.
 */
package com.ralvalor.pki.gmssl.x509.utils;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;

/**
 * 证书 DN 按 RFC 4519 样式输出，与 GMSSLCertUtils 解析 DN 的样式一致
 */
public class GMSSLX500NameUtils {

    public static String getRFCStyleSubjectDN(X509Certificate certificate) {
        return X500Name.getInstance(RFC4519Style.INSTANCE, certificate.getSubjectX500Principal().getEncoded()).toString();
    }

    public static String getRFCStyleIssuerDN(X509Certificate certificate) {
        return X500Name.getInstance(RFC4519Style.INSTANCE, certificate.getIssuerX500Principal().getEncoded()).toString();
    }
}
