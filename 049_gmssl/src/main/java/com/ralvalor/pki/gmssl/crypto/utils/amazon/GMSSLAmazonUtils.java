package com.ralvalor.pki.gmssl.crypto.utils.amazon;

import com.amazonaws.cloudhsm.jce.jni.exception.AddAttributeException;
import com.amazonaws.cloudhsm.jce.provider.KeyStoreWithAttributes;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyType;
import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;

import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 针对亚马逊加密机的工具类
 */
public class GMSSLAmazonUtils {

    private static Logger logger = LoggerFactory.getLogger(GMSSLAmazonUtils.class);

    /**
     * 将EC公钥转换为CloudHSM提供者生成的公钥
     * @param hsmEcPublicKey 待转换的EC公钥
     * @return 转换后的公钥
     * @throws Exception 当转换时出现异常时会抛出异常
     */
    public static ECPublicKey convertHsmECPublicKey(ECPublicKey hsmEcPublicKey) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("EC", "CloudHSM");
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(hsmEcPublicKey.getW(), hsmEcPublicKey.getParams());
        return (ECPublicKey) keyFactory.generatePublic(ecPublicKeySpec);
    }

    /**
     * 将EC私钥转换为CloudHSM提供者生成的私钥
     * @param hsmEcPrivateKey 待转换的EC私钥
     * @return 转换后的私钥
     * @throws Exception 当转换时出现异常时会抛出异常
     */
    public static ECPrivateKey convertHsmECPrivateKey(ECPrivateKey hsmEcPrivateKey) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("EC", "CloudHSM");
        ECPrivateKeySpec ecPrivateKeySpec = new ECPrivateKeySpec(hsmEcPrivateKey.getS(), hsmEcPrivateKey.getParams());
        return (ECPrivateKey) keyFactory.generatePrivate(ecPrivateKeySpec);
    }

    /**
     * 按曲线名称转换NIST椭圆曲线公钥
     * @param nistPublicKey 外部公钥
     * @param curve 对应的参数名称
     * @return 转换后的公钥
     * @throws Exception 当转换时出现异常时会抛出异常
     */
    public static ECPublicKey convertNistPublicKey(PublicKey nistPublicKey, String curve) throws Exception {
        ECPublicKey ecPublicKey = (ECPublicKey) nistPublicKey;
        return (ECPublicKey) GMSSLECUtils.convertECPublicKey(ecPublicKey.getW().getAffineX(), ecPublicKey.getW().getAffineY(), curve);
    }

    /**
     * 按曲线名称转换NIST椭圆曲线私钥
     * @param nistPrivateKey nist私钥
     * @param curve 对应的参数名称
     * @return 转换后的私钥
     * @throws Exception 当转换时出现异常时会抛出异常
     */
    public static ECPrivateKey convertNistPrivateKey(PrivateKey nistPrivateKey, String curve) throws Exception {
        ECPrivateKey ecPrivateKey = (ECPrivateKey) nistPrivateKey;
        return (ECPrivateKey) GMSSLECUtils.convertPrivateKey(ecPrivateKey.getS(), curve);
    }

    /**
     * 根据密钥的label获取实际对应的公钥label
     * @param originLabel 原始密钥的label
     * @return 原始密钥对应的公钥label
     */
    public static String getRealPubLabel(int originLabel) {
        // 对应的公钥label为原始label-1
        return String.valueOf(originLabel - 1);
    }

    /**
     * 根据密钥的label获取实际对应的私钥label
     * @param originLabel 原始密钥的label
     * @return 原始密钥对应的私钥label
     */
    public static String getRealPriLabel(int originLabel) {
        return String.valueOf(originLabel);
    }

    /**
     * 根据label获取HSM中的EC私钥
     */
    public static PrivateKey getEcPrivateFromLabel(int label) throws UnrecoverableKeyException, CertificateException,
            IOException, NoSuchAlgorithmException, KeyStoreException, InvalidKeySpecException, AddAttributeException {
        String realPriLabel = getRealPriLabel(label);
        Key ecPrivateKey = getKeyByUsingAttributesMap(realPriLabel, KeyType.EC);
        return (PrivateKey)ecPrivateKey;
    }

    /**
     * 根据label获取keystore中的key
     * @param label The Label of the Key
     * @param keyType the type of the key
     * @return 查找到的key
     * @throws CertificateException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     * @throws AddAttributeException
     * @throws InvalidKeySpecException
     */
    public static Key getKeyByUsingAttributesMap(String label, KeyType keyType)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException, AddAttributeException, InvalidKeySpecException {
        KeyAttributesMap findSpec = new KeyAttributesMap();
        findSpec.put(KeyAttribute.LABEL, label);
        // Specify the key type as an optional search parameter
        if (keyType != null) {
            findSpec.put(KeyAttribute.KEY_TYPE, keyType);
        }
        KeyStoreWithAttributes keyStore;
        keyStore = KeyStoreWithAttributes.getInstance("CloudHSM");
        keyStore.load(null, null);
        return  keyStore.getKey(findSpec);
    }

    /**
     * 将AES密钥转化为HSM内部的AES密钥
     * @param key AES密钥数据
     * @return 转换后的密钥
     * @throws Exception 当转换时出现异常时会抛出异常
     */
    public static Key convertHsmAesKey(byte[] key) throws Exception {
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("AES", "CloudHSM");
        KeySpec keySpec = new SecretKeySpec(key, "AES");
        return secretKeyFactory.generateSecret(keySpec);
    }
}
