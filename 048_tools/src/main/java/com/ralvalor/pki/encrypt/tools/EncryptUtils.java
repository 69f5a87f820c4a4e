/*
 * Encrypts a string with SM4 under a key derived from a fixed secret and prints the Base64
 * ciphertext to standard output. The static block registers the Bouncy Castle provider that
 * encryptWithSM4 requests by name.
 */
package com.ralvalor.pki.encrypt.tools;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *加密数据工具类
 */
public class EncryptUtils {

    private static Logger logger = LoggerFactory.getLogger(EncryptUtils.class);

    static{
        // Skips registration when another class has already added the provider.
        if(Security.getProvider(BouncyCastleProvider.PROVIDER_NAME)==null){
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
    *@Description 对数据进行SM4加密
    * 加密结果以Base64编码输出到标准输出
    * @param sourceData
    */
    public static void encryptWithSM4( String sourceData) throws Exception {
        String SAFE_SECRET_STRING = "REPLACE_WITH_SECRET";
        String PADDING_NAME = "SM4/ECB/PKCS5Padding";
        String SM4_ALGORITHM = "SM4";

        SM3Digest sm3Digest = new SM3Digest();
        sm3Digest.update(SAFE_SECRET_STRING.getBytes(), 0, SAFE_SECRET_STRING.getBytes().length);
        // SM3 gives a 32-byte digest.
        byte[] digest = new byte[sm3Digest.getDigestSize()];
        sm3Digest.doFinal(digest, 0);

        // 取摘要Base64编码的前6位和后10位拼成16字节的SM4密钥
        String encodedDigest = Base64.toBase64String(digest);
        // 32 bytes encode to 44 Base64 characters; the first 6 plus the last 10 give 16 ASCII
        // characters, the 16-byte key SM4 requires.
        String password = encodedDigest.substring(0, 6) + encodedDigest.substring(encodedDigest.length()-10);

        Cipher cipher = Cipher.getInstance(PADDING_NAME, BouncyCastleProvider.PROVIDER_NAME);
        Key secretKey = new SecretKeySpec(password.getBytes(), SM4_ALGORITHM);

        String srcData = sourceData;
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // PKCS5 padding rounds up to whole 16-byte blocks: 5 input bytes give 16, and 16 give 32.
        byte[] encryptDataBytes = cipher.doFinal(srcData.getBytes());
        String encryptData = Base64.toBase64String(encryptDataBytes);

        System.out.println(encryptData);
    }

}
