/*
 * Static helpers that give issue messages their current time as a GeneralizedTime and a fresh
 * 16-byte random nonce; the class cannot be instantiated.
 */
package com.ralvalor.pki.issue;

import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * 发布请求/响应的随机数与时间
 */
public class PkixIssueUtils {

    private PkixIssueUtils() {
    }

    /**
     * 当前时间
     */
    public static ASN1GeneralizedTime generateTime() {
        return new ASN1GeneralizedTime(new Date());
    }

    /**
     * 16字节随机数，响应原样带回，用于把响应和请求对应起来
     */
    public static ASN1OctetString generateTransNonce() {
        byte[] nonce = new byte[16];
        // 16 bytes give 128 random bits, so two requests sharing a nonce by chance is negligible.
        new SecureRandom().nextBytes(nonce);
        return new DEROctetString(nonce);
    }
}
