/*
 * Loads a client certificate and private key from a PKCS#12 file, classifies the public key as RSA
 * or SM2, and signs text with the matching algorithm. The static block registers the BouncyCastle
 * provider, which every keystore and signature lookup here requests by name. Each load reopens the
 * file, and any failure is rethrown as SdkException.
 */
package com.ralvalor.pki.cams.util;

import com.ralvalor.pki.cams.core.KeyAlgEnum;
import com.ralvalor.pki.cams.exception.SdkException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * 客户端证书工具：读取PKCS#12中的证书及私钥，判断密钥算法，签名（BouncyCastle）
 */
public class CertUtils {

    static {
        // The check skips registration when another class has already added the provider.
        if (null == Security.getProvider(BouncyCastleProvider.PROVIDER_NAME)) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static X509Certificate getCertFromP12File(String path, String password) {
        try {
            KeyStore keyStore = loadP12(path, password);
            // Only the first alias is read, so in a file with several entries the certificate
            // returned is the one under whichever alias the keystore lists first.
            return (X509Certificate) keyStore.getCertificate(keyStore.aliases().nextElement());
        } catch (Exception e) {
            throw new SdkException("读取证书失败:" + path, e);
        }
    }

    public static PrivateKey getPrivateKeyByP12File(String path, String password) {
        try {
            KeyStore keyStore = loadP12(path, password);
            // The keystore password is also used as the password for the key entry.
            return (PrivateKey) keyStore.getKey(keyStore.aliases().nextElement(), password.toCharArray());
        } catch (Exception e) {
            throw new SdkException("读取私钥失败:" + path, e);
        }
    }

    public static PublicKey getPublicKeyByX509Cert(X509Certificate cert) {
        return cert.getPublicKey();
    }

    /**
     * 公钥算法，见 KeyAlgEnum
     */
    public static int getCertKeyAlg(PublicKey publicKey) {
        // Any key that is not an RSAPublicKey is reported as SM2.
        return publicKey instanceof RSAPublicKey ? KeyAlgEnum.RSA.type : KeyAlgEnum.SM2.type;
    }

    /**
     * 对数据签名，返回Base64编码的签名值
     */
    public static String signByBc(PrivateKey privateKey, String data, int algType) {
        try {
            Signature signature = Signature.getInstance(KeyAlgEnum.getSignAlgNameByAlgType(algType),
                    BouncyCastleProvider.PROVIDER_NAME);
            signature.initSign(privateKey);
            // The text is signed as its UTF-8 bytes, so a verifier must encode it the same way.
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.toBase64String(signature.sign());
        } catch (Exception e) {
            throw new SdkException("签名失败", e);
        }
    }

    private static KeyStore loadP12(String path, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", BouncyCastleProvider.PROVIDER_NAME);
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password.toCharArray());
        }
        return keyStore;
    }
}
