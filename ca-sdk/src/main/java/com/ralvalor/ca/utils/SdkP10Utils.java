/*
 * Parses Base64 PKCS#10 certificate requests with BouncyCastle to extract the public key,
 * signature value or subject DN, and reverses the RDN order of an X500Name. The public key path
 * reuses SdkCertUtils.toPublicKey, so both RSA and EC keys are handled.
 */
package com.ralvalor.ca.utils;

import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;

/**
 * P10（PKCS#10证书请求）工具
 */
public class SdkP10Utils {

    /**
     * 从Base64编码的P10中取公钥
     */
    public static PublicKey p10ToPublicKey(String base64P10) throws Exception {
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.decode(base64P10));
        return SdkCertUtils.toPublicKey(request.getSubjectPublicKeyInfo());
    }

    /**
     * 从Base64编码的P10中取签名值（Base64）
     */
    public static String p10ToSignValue(String base64P10) {
        PKCS10CertificationRequest request;
        try {
            request = new PKCS10CertificationRequest(Base64.decode(base64P10));
        } catch (Exception e) {
            // Any decode or parse failure returns null instead of throwing, unlike the other
            // extractors in this class.
            return null;
        }
        return Base64.toBase64String(request.getSignature());
    }

    /**
     * 从Base64编码的P10中取主题DN；可带PEM头尾（-----BEGIN ...-----），内容不是P10时抛IOException
     */
    public static String p10ToCertDn(String base64P10) throws IOException {
        // Removing the PEM armour lines, such as the BEGIN and END markers, leaves only the Base64
        // body. The BouncyCastle decoder skips whitespace, so the remaining line breaks do no
        // harm.
        String body = base64P10.replaceAll("-----[A-Z0-9 ]+-----", "");
        byte[] der;
        try {
            der = Base64.decode(body);
        } catch (RuntimeException e) {
            // Runtime decoder errors are wrapped, so callers only have to handle IOException.
            throw new IOException("P10不是有效的Base64编码", e);
        }
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(der);
        return request.getSubject().toString();
    }

    /**
     * 将DN的RDN顺序倒转，例如 "CN=a,O=b,C=CN" 变为 "C=CN,O=b,CN=a"
     */
    public static String reverseDnSeq(X500Name name) {
        RDN[] rdns = name.getRDNs();
        RDN[] reversed = new RDN[rdns.length];
        for (int i = 0; i < rdns.length; i++) {
            // Each slot takes its mirror from the end; for example, with three RDNs, index 0
            // receives index 2.
            reversed[i] = rdns[rdns.length - 1 - i];
        }
        // BCStyle renders the reversed RDNs with short attribute names such as CN and O.
        return new X500Name(BCStyle.INSTANCE, reversed).toString();
    }
}
