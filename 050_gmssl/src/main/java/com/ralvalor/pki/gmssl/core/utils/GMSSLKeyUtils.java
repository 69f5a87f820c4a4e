package com.ralvalor.pki.gmssl.core.utils;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.KeyGenerator;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * KeyGenerator 产生密钥工具
 */
public class GMSSLKeyUtils {

    static {
        // 添加BC安全库支持
        if (Security.getProvider("BC") == null) {
            // Registers BouncyCastle once per JVM; the "BC" lookup in generateKey needs it.
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 生成Key
     *
     * @param keyBitSize 加密算法密钥长度
     * @param algorithm  加密算法
     * @return javax.crypto.SecretKey
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    public static Key generateKey(int keyBitSize, String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException {
        // A null random makes the other overload create a new SecureRandom for each key.
        return generateKey(keyBitSize, algorithm, null);
    }

    /**
     * 生成Key
     *
     * @param keyBitSize   加密算法密钥长度
     * @param algorithm    加密算法
     * @param secureRandom 随机数
     * @return javax.crypto.SecretKey
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    public static Key generateKey(int keyBitSize, String algorithm, SecureRandom secureRandom) throws NoSuchAlgorithmException, NoSuchProviderException {
        // algorithm must be a KeyGenerator name known to BC, or NoSuchAlgorithmException is
        // thrown.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithm, "BC");
        if (secureRandom == null) {
            secureRandom = new SecureRandom();
        }
        // keyBitSize must be a size the algorithm accepts, or init throws
        // InvalidParameterException.
        keyGenerator.init(keyBitSize, secureRandom);
        return keyGenerator.generateKey();
    }
    
}
