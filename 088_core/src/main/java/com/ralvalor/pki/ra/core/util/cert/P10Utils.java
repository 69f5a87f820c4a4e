/*
 * Builds and reads PKCS#10 certificate requests with Bouncy Castle. createP10ByAlgType signs a new
 * request for a subject and public key. p10ToPublicKey and verifyP10Info both pass their text
 * through unFormatP10, Base64-decode the result and parse it. The static block registers the BC
 * provider when the class loads, and the "BC" lookup in p10ToPublicKey depends on that. Parse
 * failures inside the try blocks come back as null or false instead of being thrown.
 */
package com.ralvalor.pki.ra.core.util.cert;

import com.ralvalor.pki.ra.core.util.file.FileUtils;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: P10封装</p>
 *
 */
public class P10Utils {
    private Logger logger = LoggerFactory.getLogger(getClass());
    static{
        //增加BC标准证书库
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     *    取消P10证书的头信息和换行
     * @param P10
     * @return
     */
    private static String unFormatP10(String P10){
        // Removes the PEM header and tail, then every CR, LF and space, so the text "-----BEGIN
        // CERTIFICATE REQUEST-----\nAB CD\n-----END CERTIFICATE REQUEST-----" becomes "ABCD",
        // ready for Base64 decoding.
        final String P10_HEAD = "-----BEGIN CERTIFICATE REQUEST-----";
        final String P10_TAIL = "-----END CERTIFICATE REQUEST-----";
        P10 = P10.replace(P10_HEAD, "");
        P10 = P10.replace(P10_TAIL, "");
        P10 = P10.replaceAll("\r", "");
        P10 = P10.replaceAll("\n", "");
        P10 = P10.replaceAll(" ", "");
        return P10;
    }

    /**
     *    根据传入的主题名称，公钥，私钥，签名算法生成P10
     */
    public static PKCS10CertificationRequest createP10ByAlgType(X500Name subject, PublicKey publicKey,
                                                                PrivateKey privateKey, String alg){
        try {
            PKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(subject, publicKey);
            // alg must be a JCA signature name that matches the private key's type, for example
            // SHA256withRSA for an RSA key; any failure here or in building is wrapped in the
            // RuntimeException below.
            ContentSigner signerBuilder = new JcaContentSignerBuilder(alg).setProvider(new BouncyCastleProvider()).build(privateKey);
            PKCS10CertificationRequest pkcs10CertificationRequest = csrBuilder.build(signerBuilder);//认证申请对象
            return pkcs10CertificationRequest;
        } catch (Exception e) {
            throw new RuntimeException("生成P10出现异常",e);
        }
    }

    /**
     *  根据传入的P10信息，解析P10，并提取公钥
     */
    public static PublicKey p10ToPublicKey(String p10){
        String p10Value = unFormatP10(p10);
        byte[] bsCert = Base64.decode(p10Value);
        PKCS10CertificationRequest re = null;
        try {
            re = new PKCS10CertificationRequest(bsCert);
            // Looking the provider up by the name "BC" works because the static initializer
            // registered it.
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
            return converter.getPublicKey(re.getSubjectPublicKeyInfo());

        } catch (Exception e) {
            // Callers get null for an unparsable request and must check for it.
            return null;
        }
    }

    public static boolean verifyP10Info(String P10){
        String P10value = unFormatP10(P10);
        byte[] keytemp = null;
        try {
            keytemp = Base64.decode(P10value);
            // The older jce request class is used only to test parsing; the object is discarded,
            // so true means the bytes parsed as a request.
            new org.bouncycastle.jce.PKCS10CertificationRequest(keytemp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a request file from a fixed local path and extracts its key, discarding the result.
     */
    public static void main(String[] args){
        String s = FileUtils.readByBytes("F:\\cert\\CertReq.p10");
        P10Utils.p10ToPublicKey(s);
    }
}
