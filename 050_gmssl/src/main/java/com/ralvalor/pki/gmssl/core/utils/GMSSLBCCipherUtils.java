/*
 * Wraps the JCA Cipher class, and every method asks for the provider named by
 * GMSSLConstants.PROVIDER. One pair does public-key encryption and decryption under a
 * transformation name such as RSA or ECIES; the others do AES in CBC or ECB mode with raw key
 * bytes. Each method builds and initialises a new Cipher and finishes with a single doFinal, so
 * calls share no cipher state and the data is handled in one piece.
 */
package com.ralvalor.pki.gmssl.core.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * @project: gmssl
 * @description: 数据加解密工具类
 */
public class GMSSLBCCipherUtils {

    static {
        //BC的provider
        if (Security.getProvider(GMSSLConstants.PROVIDER) == null) {
            // Adds the Bouncy Castle provider at class load only if no provider of that name is
            // present, since every method below requests it by name.
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Transformation strings in algorithm/mode/padding form for the symmetric methods. With the
     * NoPadding forms, the data must be a whole number of 16-byte AES blocks or doFinal throws
     * IllegalBlockSizeException.
     */
    public static final String AES_ECB_NoPadding    = "AES/ECB/NoPadding";
    public static final String AES_ECB_PKCS5Padding = "AES/ECB/PKCS5Padding";
    public static final String AES_ECB_PKCS7Padding = "AES/ECB/PKCS7Padding";
    public static final String AES_CBC_NOPADDING    = "AES/CBC/NoPadding";
    public static final String AES_CBC_PKCS5Padding = "AES/CBC/PKCS5Padding";
    public static final String AES_CBC_PKCS7Padding = "AES/CBC/PKCS7Padding";
    /**
     * Used with encryptData and decryptData, which take a public or private key rather than raw
     * key bytes.
     */
    public static final String ECIES                = "ECIES";

    /**
     * 进行数据RSA ECIES 加密
     * @param algorithm 算法 RSA ECIES
     * @param publicKey 公钥
     * @param data 加密的数据
     * @return 密文
     */
    public static byte[] encryptData(String algorithm, PublicKey publicKey, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher  cipher = Cipher.getInstance(algorithm, GMSSLConstants.PROVIDER);
        // No parameter spec is passed, so any scheme parameters come from the provider's defaults
        // for this transformation.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    /**
     * 进行RSA ECIES 的数据解密
     * @param algorithm 算法 RSA ECIES
     * @param privateKey 私钥
     * @param data 解密的数据
     * @return 明文
     */
    public static byte[] decryptData(String algorithm, PrivateKey privateKey, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(algorithm, GMSSLConstants.PROVIDER);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }

    /**
     * 对数据进行CBC模式对称加密
     * @param algorithm 算法
     * @param key 密钥
     * @param data 数据
     * @param initIV 初始向量
     * @return 密文
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static byte[] symmetricCBCEncrypt(String algorithm, byte[] key, byte[] data, byte[] initIV)
            throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(algorithm, GMSSLConstants.PROVIDER);
        // The key bytes are used as given: AES accepts 16, 24 or 32 bytes, and other lengths make
        // init throw InvalidKeyException.
        Key keySpec = new SecretKeySpec(key, algorithm);
        // CBC needs an IV exactly one block long, 16 bytes for AES, or init throws
        // InvalidAlgorithmParameterException. The decrypting side must pass the same IV or the
        // first block comes out wrong.
        IvParameterSpec ivSpec = new IvParameterSpec(initIV);
        cipher.init(Cipher.ENCRYPT_MODE,  keySpec, ivSpec);
        return cipher.doFinal(data);
    }
    public static byte[] symmetricECBEncrypt(String algorithm, byte[] key, byte[] data)
            throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(algorithm, GMSSLConstants.PROVIDER);
        Key keySpec = new SecretKeySpec(key, algorithm);
        // Only a key is supplied, with no IV, which matches the ECB transformations.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(data);
    }

    /**
     * 对数据进行CBC模式对称解密
     * @param algorithm 算法
     * @param key 密钥
     * @param data 数据
     * @param initIV 初始向量
     * @return 明文
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static byte[] symmetricCBCDecrypt(String algorithm, byte[] key, byte[] data, byte[] initIV)
            throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(algorithm, GMSSLConstants.PROVIDER);
        Key keySpec = new SecretKeySpec(key, algorithm);
        IvParameterSpec ivSpec = new IvParameterSpec(initIV);
        // With a padding transformation, a wrong key or IV usually shows up here as
        // BadPaddingException from doFinal.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(data);
    }
    public static byte[] symmetricECBDecrypt(String algorithm, byte[] key, byte[] data)
            throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(algorithm, GMSSLConstants.PROVIDER);
        Key keySpec = new SecretKeySpec(key, algorithm);
        // Mirrors symmetricECBEncrypt: the same transformation and key bytes must be used for the
        // data to round-trip.
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(data);
    }

}
