package com.ralvalor.pki.gmssl.core.utils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSABlindedEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.jcajce.util.DefaultJcaJceHelper;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.BigIntegers;

/**
 * RSA非对称算法方法集合
 */
public class GMSSLRSAUtils {

    public static final String RSA_ALGORITHM_NAME = "RSA";

    static {
        if (null == Security.getProvider("BC")) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 生成RSA密钥对
     *
     * @param keySize 密钥对长度（比如1024、2048等）
     * @return 密钥对
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     */
    public static KeyPair generateRSAKeyPair(int keySize) throws NoSuchProviderException, NoSuchAlgorithmException {
        KeyPairGenerator kpGen = KeyPairGenerator.getInstance(RSA_ALGORITHM_NAME, "BC");
        kpGen.initialize(keySize);
        return kpGen.generateKeyPair();
    }

    /**
     * 将SubjectPublicKeyInfo转换为RSA公钥（根据SubjectPublicKeyInfo中定义的算法确定）
     *
     * @param subjectPublicKeyInfo
     * @return
     * @throws IOException
     * @throws InvalidKeySpecException
     * @throws NoSuchAlgorithmException
     */
    public static PublicKey convertRSAPublicKey(SubjectPublicKeyInfo subjectPublicKeyInfo) throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
        KeyFactory keyFactory = new DefaultJcaJceHelper().createKeyFactory(subjectPublicKeyInfo.getAlgorithm().getAlgorithm().getId());
        return keyFactory.generatePublic(new X509EncodedKeySpec(subjectPublicKeyInfo.getEncoded()));
    }

    /**
     * 将公钥模数转换为RSA公钥（默认PublicExponent为0x10001）
     *
     * @param modulus
     * @return
     * @throws Exception
     */
    public static RSAPublicKey convertRSAPublicKey(byte[] modulus) throws Exception {
        return convertRSAPublicKey(BigIntegers.fromUnsignedByteArray(modulus), BigInteger.valueOf(65537L));
    }

    /**
     * 将公钥模数和指数转换为RSA公钥
     *
     * @param modulus
     * @param publicExponent
     * @return
     * @throws Exception
     */
    public static RSAPublicKey convertRSAPublicKey(byte[] modulus, byte[] publicExponent) throws Exception {
        return convertRSAPublicKey(BigIntegers.fromUnsignedByteArray(modulus), BigIntegers.fromUnsignedByteArray(publicExponent));
    }

    /**
     * 将公钥模数和指数转换为RSA公钥
     *
     * @param modulus
     * @param publicExponent
     * @return
     * @throws Exception
     */
    public static RSAPublicKey convertRSAPublicKey(BigInteger modulus, BigInteger publicExponent) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM_NAME, "BC");
        RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, publicExponent);
        return (RSAPublicKey) keyFactory.generatePublic(spec);
    }

    /**
     * 通过不带算法OID的PKCS8格式私钥构造RSA私钥
     *
     * @param encodeWithOutAlgID 不带算法OID的PKCS8格式私钥
     * @return
     * @throws Exception
     */
    public static RSAPrivateKey convertRSAPrivateKeyWithOutAlgID(byte[] encodeWithOutAlgID) throws Exception {
        // 生成RSA私钥
        KeyFactory keyFactory = KeyFactory.getInstance(PKCSObjectIdentifiers.rsaEncryption.getId(), "BC");
        RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encodeWithOutAlgID));
        return privateKey;
    }

    /**
     * 将各个RSA私钥组分转换为RSA私钥
     *
     * @param modulus                         模数
     * @param publicExponent                  公钥指数
     * @param privateExponent                 私钥指数
     * @param primesCRT                       Prime Factors因子CRT，第一个值是primeP，第二个值是primeQ
     * @param primeExponentsCRT               Prime Exponents因子CRT，第一个值是primeExponentP，第二个值是primeExponentQ
     * @param crtCoefficient                  CRT系数
     * @return
     * @throws Exception
     */
    public static RSAPrivateKey convertRSAPrivateKey(byte[] modulus, byte[] publicExponent, byte[] privateExponent, byte[][] primesCRT, byte[][] primeExponentsCRT, byte[] crtCoefficient) throws Exception {
        return convertRSAPrivateKey(
                BigIntegers.fromUnsignedByteArray(modulus)
                , BigIntegers.fromUnsignedByteArray(publicExponent)
                , BigIntegers.fromUnsignedByteArray(privateExponent)
                , BigIntegers.fromUnsignedByteArray(primesCRT[0])
                , BigIntegers.fromUnsignedByteArray(primesCRT[1])
                , BigIntegers.fromUnsignedByteArray(primeExponentsCRT[0])
                , BigIntegers.fromUnsignedByteArray(primeExponentsCRT[1])
                , BigIntegers.fromUnsignedByteArray(crtCoefficient)
        );
    }

    /**
     * 将各个RSA私钥组分转换为RSA私钥
     *
     * @param modulus         模数
     * @param publicExponent  公钥指数
     * @param privateExponent 私钥指数
     * @param primeP          P
     * @param primeQ          Q
     * @param primeExponentP  指数P
     * @param primeExponentQ  指数Q
     * @param crtCoefficient  CRT系数
     * @return
     * @throws Exception
     */
    public static RSAPrivateKey convertRSAPrivateKey(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent, BigInteger primeP, BigInteger primeQ, BigInteger primeExponentP, BigInteger primeExponentQ, BigInteger crtCoefficient) throws Exception {
        RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
        KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM_NAME, "BC");
        return (RSAPrivateKey) keyFactory.generatePrivate(spec);
    }

    /**
     * 生成RSA公钥参数对象
     *
     * @param publicKey RSA公钥
     * @return
     */
    public static RSAKeyParameters generatePublicKeyParameter(RSAPublicKey publicKey) {
        return new RSAKeyParameters(false, publicKey.getModulus(), publicKey.getPublicExponent());
    }

    /**
     * 生成RSA私钥参数对象
     *
     * @param privateKey RSA私钥
     * @return
     */
    public static RSAKeyParameters generatePrivateKeyParameter(RSAPrivateKey privateKey) {
        if (privateKey instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) privateKey;
            return new RSAPrivateCrtKeyParameters(crtKey.getModulus(), crtKey.getPublicExponent(), crtKey.getPrivateExponent(), crtKey.getPrimeP(), crtKey.getPrimeQ(), crtKey.getPrimeExponentP(), crtKey.getPrimeExponentQ(), crtKey.getCrtCoefficient());
        } else {
            return new RSAKeyParameters(true, privateKey.getModulus(), privateKey.getPrivateExponent());
        }
    }

    /**
     * 生成签名
     *
     * @param algorithm  算法名称
     * @param privateKey 私钥
     * @param data       原文
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws NoSuchProviderException
     */
    public static byte[] generateSignature(String algorithm, PrivateKey privateKey, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, NoSuchProviderException {
        return GMSSLBCSignUtils.generateSignature(algorithm, privateKey, data);
    }

    /**
     * 验证签名
     *
     * @param algorithm   算法名称
     * @param publicKey   公钥
     * @param data        原文
     * @param sourceSigne 签名
     * @return true: 签名验证通过，false: 验证不通过
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws NoSuchProviderException
     */
    public static boolean verifySignature(String algorithm, PublicKey publicKey, byte[] data, byte[] sourceSigne) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, NoSuchProviderException {
        return GMSSLBCSignUtils.verifySignature(algorithm, publicKey, data, sourceSigne);
    }

    /**
     * 使用RSA公钥加密
     *
     * @param publicKey 公钥
     * @param data      原文
     * @return
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static byte[] encryptData(PublicKey publicKey, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return GMSSLBCCipherUtils.encryptData(RSA_ALGORITHM_NAME, publicKey, data);
    }

    /**
     * 使用RSA公钥加密（填充方式：RSA/None/PKCS1Padding）
     *
     * @param publicKey 公钥
     * @param data      原文
     * @return
     * @throws InvalidCipherTextException
     */
    public static byte[] encryptDataPKCS1Padding(PublicKey publicKey, byte[] data) throws InvalidCipherTextException {
        RSAKeyParameters rsaKeyParameters = generatePublicKeyParameter((RSAPublicKey) publicKey);
        PKCS1Encoding cipher = new PKCS1Encoding(new RSABlindedEngine());
        cipher.init(true, rsaKeyParameters);
        return cipher.processBlock(data, 0, data.length);
    }

    /**
     * 使用RSA私钥解密
     *
     * @param privateKey RSA私钥
     * @param data       密文
     * @return
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static byte[] decryptData(PrivateKey privateKey, byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return GMSSLBCCipherUtils.decryptData(RSA_ALGORITHM_NAME, privateKey, data);
    }

    /**
     * 使用RSA私钥解密
     *
     * @param privateKey RSA私钥
     * @param data       密文
     * @return
     * @throws InvalidCipherTextException
     */
    public static byte[] decryptDataPKCS1Padding(PrivateKey privateKey, byte[] data) throws InvalidCipherTextException {
        RSAKeyParameters rsaKeyParameters = generatePrivateKeyParameter((RSAPrivateKey) privateKey);
        PKCS1Encoding cipher = new PKCS1Encoding(new RSABlindedEngine());
        cipher.init(false, rsaKeyParameters);
        return cipher.processBlock(data, 0, data.length);
    }

}
