/*
 * Signs, verifies, encrypts and hashes strings through the Bouncy Castle provider, returning
 * Base64 text, and loads private keys from PEM or PKCS#12 files. The static block registers the
 * provider when the class loads, and every getInstance call that names "BC" depends on it. Input
 * strings become bytes with the platform default charset, so the signing side and the verifying
 * side must use the same charset.
 */
package com.ralvalor.pki.ra.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.util.Enumeration;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;

public class SignUtils {

    static {
        // 添加BC provider支持 
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Signs the bytes of source with the named algorithm and Base64-encodes the signature. Any
     * failure, such as an unknown algorithm name or a key that does not match it, is rethrown
     * wrapped in an unchecked RuntimeException.
     */
    public static String sign(String algName, PrivateKey key, String source) {
        try {
            java.security.Signature signature = java.security.Signature.getInstance(algName, "BC");
            signature.initSign(key);
            signature.update(source.getBytes());
            return new String(Base64.encode(signature.sign()));
        } catch (Exception e) {
            throw new RuntimeException("签名失败", e);
        }
    }

    /**
     * The counterpart of sign: the sign argument must be the Base64 text that sign returned, and
     * unlike sign, exceptions propagate unchanged.
     */
    public static boolean verify(String algName, PublicKey key, String source, String sign) throws Exception {
        java.security.Signature signature = java.security.Signature.getInstance(algName, "BC");
        signature.initVerify(key);
        signature.update(source.getBytes());
        return signature.verify(Base64.decode(sign.getBytes()));
    }


    /**
     * Encrypts all of source in a single doFinal call, with the algorithm string passed straight
     * to Cipher.getInstance.
     */
    public static String encryption(String algName, Key key, String source) throws Exception {
        Cipher cipher = Cipher.getInstance(algName, "BC");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] result =  cipher.doFinal(source.getBytes());
        return new String(Base64.encode(result));
    }

    /**
     * algId 1 selects SM3, 2 selects SHA-1 and 3 selects SHA-256. The output buffer is sized from
     * the digest, so SHA-1 gives 20 bytes (28 Base64 characters) and SM3 or SHA-256 give 32 bytes
     * (44 characters).
     */
    public static String hash(int algId, String source) throws Exception {
        Digest digest = null;
        switch (algId) {
            case 1:
                digest = new SM3Digest();
                break;
            case 2:
                digest = new SHA1Digest();
                break;
            case 3:
                digest = new SHA256Digest();
                break;
			default:
				break;
        }
        // Any other id leaves digest null and stops here.
        if (digest == null) {
            throw new RuntimeException("不支持的hash算法id:" + algId);
        }
        byte[] data = source.getBytes();
        digest.update(data, 0, data.length);
        byte[] result = new byte[digest.getDigestSize()];
        digest.doFinal(result, 0);
        return new String(Base64.encode(result));
    }

    public static PrivateKey getPrivateKey(String path, char[] password) throws Exception {
        // 首先判断文件是否存在
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException("文件不存在");
        }
        PEMParser pemParser = new PEMParser(new FileReader(path));
        Object object;
        try {
            // Only the first PEM object in the file is read, and the parser is closed even if
            // reading throws.
            object = pemParser.readObject();
        } finally {
            pemParser.close();
        }
        JcePEMDecryptorProviderBuilder jcePEMDecryptorProviderBuilder = new JcePEMDecryptorProviderBuilder();
        PEMDecryptorProvider decProv = jcePEMDecryptorProviderBuilder.build(password);
        JcaPEMKeyConverter jcaPEMKeyConverter = new JcaPEMKeyConverter().setProvider("BC");
        KeyPair kp;
        // An encrypted pair is decrypted with password, while an unencrypted pair never uses it;
        // any other object type fails the cast to PEMKeyPair.
        if (object instanceof PEMEncryptedKeyPair) {
            kp = jcaPEMKeyConverter.getKeyPair(((PEMEncryptedKeyPair) object).decryptKeyPair(decProv));
        } else {
            kp = jcaPEMKeyConverter.getKeyPair((PEMKeyPair) object);
        }
        return kp.getPrivate();
    }

    public static PrivateKey getPrivateKeyFromP12(String path, char[] password) throws Exception {
        // 首先判断文件是否存在
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException("文件不存在");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12", new BouncyCastleProvider());
        try (FileInputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        Enumeration<String> aliases = keyStore.aliases();
        PrivateKey key = null;
        // Each alias is read with the store password and overwrites key, so the key from the last
        // alias in the enumeration is returned, and an empty store returns null.
        while (aliases.hasMoreElements()) {
            String name = aliases.nextElement();
            Key k = keyStore.getKey(name, password);
            key = (PrivateKey) k;
        }
        return key;
    }
}
