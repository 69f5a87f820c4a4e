package com.ralvalor.pki.gmssl.sdf;

import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdHash;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCCipher;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCKeyPair;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCSignature;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRSAPublicKey;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRsaKeyPair;
import com.ralvalor.pki.gmssl.sdf.bean.SdfSymmetricKeyHandle;

/**
 * 密码设备接口
 */
public interface SdfSDK {

    /**
     * 密码设备初始化
     *
     * @throws SdfSDKException
     */
    void init() throws SdfSDKException;

    /**
     * 密码设备释放相关资源
     *
     * @throws SdfSDKException
     */
    void release() throws SdfSDKException;

    /**
     * 生成随机数
     *
     * @param randomLength 随机数长度
     * @return
     * @throws SdfSDKException
     */
    byte[] generateRandom(int randomLength) throws SdfSDKException;

    /**
     * 生成签名密钥对
     *
     * @return
     * @throws SdfSDKException
     */
    SdfECCKeyPair generateKeyPairEcc() throws SdfSDKException;

    /**
     * 生成加密密钥对
     *
     * @return
     * @throws SdfSDKException
     */
    SdfECCKeyPair generateKeyPairEcc(int algId) throws SdfSDKException;

    /**
     * 获取对应idx的私钥访问权限
     *
     * @param idx   密钥索引
     * @param pwd   密钥访问权限密码
     * @return      验证结果
     * @throws SdfSDKException
     */
    boolean checkPrivateKeyAccessRight(int idx, byte[] pwd) throws SdfSDKException;

    /**
     * 使用指定密钥集中的对应的签名密钥，对 pucData 进行数字签名
     *
     * @param idx  密钥对索引
     * @param password 密钥访问权限密码
     * @param pucData 待签名数据 Hash
     * @return ecc 签名值
     * @throws SdfSDKException
     */
    SdfECCSignature internalSignECC(int idx, byte[] password, byte[] pucData) throws SdfSDKException;

    /**
     * 输出指定密钥结构中运算密钥对公钥明文
     *
     * @param idx 密钥对索引
     * @return SdfECCPublicKey ecc公钥明文
     * @throws SdfSDKException
     */
    SdfECCPublicKey exportSignPublicKeyEcc(int idx) throws SdfSDKException;

    /**
     * 外部验证ecc签名
     * @param pucPublicKey 公钥
     * @param pucData 原文
     * @param pucSignature 签名
     * @throws SdfSDKException
     */
    void externalVerifyECC(SdfECCPublicKey pucPublicKey, byte[] pucData, SdfECCSignature pucSignature) throws SdfSDKException;

    /**
     * Same check as the three-argument externalVerifyECC, but userId is also passed to the
     * verification. It reports failure only by throwing SdfSDKException, since there is no return
     * value.
     */
    void externalVerifyECC(SdfECCPublicKey pucPublicKey, byte[] pucData, SdfECCSignature pucSignature, String userId) throws SdfSDKException;

    /**
     * 输出指定密钥结构中加密密钥对公钥明文
     *
     * @param idx 密钥对索引
     * @return SdfECCPublicKey ecc公钥明文
     * @throws SdfSDKException
     */
    SdfECCPublicKey exportEncPublicKeyEcc(int idx) throws SdfSDKException;

    /**
     * 外部加密
     *
     * @param publicKey 公钥
     * @param data 原文
     * @return
     * @throws SdfSDKException
     */
    SdfECCCipher externalEncryptECC(SdfECCPublicKey publicKey, byte[] data) throws SdfSDKException;

    /**
     * Overload of externalEncryptECC that passes osca as an extra argument. The result is still an
     * SdfECCCipher, so it goes to internalDecryptECC like the plain form.
     */
    SdfECCCipher externalEncryptECC(SdfECCPublicKey publicKey, byte[] data, String osca) throws SdfSDKException;

    /**
     * 内部解密
     *
     * @param idx 密钥索引
     * @param pwd key
     * @param cipher 密文
     * @return 内部私钥解密结果
     * @throws SdfSDKException
     */
    byte[] internalDecryptECC(int idx, byte[] pwd, int pwdLen, SdfECCCipher cipher) throws SdfSDKException;

    /**
     * Overload of internalDecryptECC that passes osca as an extra argument. pwdLen is passed
     * separately from pwd, so the two must be kept consistent by the caller.
     */
    byte[] internalDecryptECC(int idx, byte[] pwd, int pwdLen, SdfECCCipher cipher, String osca) throws SdfSDKException;

    /**
     * 生成密钥并输出(生成会话密钥使用)
     *
     * @param publicKey 公钥
     * @return
     * @throws SdfSDKException
     */
    SdfECCCipher generateKeyWithEpkEcc(SdfECCPublicKey publicKey) throws SdfSDKException;

    /**
     * Returns only the long[] handle, without the SdfECCCipher that generateKeyWithEpkEcc gives.
     * Use generateKeyWithEpkEccKeyHandle when both are needed. The handle has the form encrypt,
     * decrypt and destroyKey take.
     */
    long[] generateKeyWithEpkEccHandle(SdfECCPublicKey publicKey) throws SdfSDKException;

    /**
     * 生成密钥并输出(生成会话密钥使用)
     *
     * @param publicKey 公钥
     * @return
     * @throws SdfSDKException
     */
    SdfSymmetricKeyHandle generateKeyWithEpkEccKeyHandle(SdfECCPublicKey publicKey) throws SdfSDKException;

    /**
     * Imports an SdfECCCipher using the key at idx, unlocked with password. It returns a long[]
     * handle in the form encrypt, decrypt and destroyKey take.
     */
    long[] importKeyWithIskEcc(int idx, byte[] password, SdfECCCipher out) throws SdfSDKException;

    /**
     * 导入会话密钥
     *
     * @param pwd 会话密钥
     * @return
     * @throws SdfSDKException
     */
    long[] importKey(byte[] pwd) throws SdfSDKException;

    /**
     * 数据加密
     *
     * @param hSessionKey sessionKey
     * @param data 数据
     * @return
     * @throws SdfSDKException
     */
    byte[] encrypt(long[] hSessionKey, SdfAlgIdSymmetric algId, byte[] iv, byte[] data) throws SdfSDKException;

    /**
     * Takes the same handle, algorithm and iv form as encrypt.
     */
    byte[] decrypt(long[] hSessionKey, SdfAlgIdSymmetric algId, byte[] iv, byte[] data) throws SdfSDKException;

    /**
     * 销毁密钥
     * @param key 密钥handle
     * @throws SdfSDKException
     */
    void destroyKey(long[] key) throws SdfSDKException;

    /**
     * 三步分析杂凑-第一步初始化
     *
     * @param algId 算法标识
     * @throws SdfSDKException
     */
    void hashInit(SdfAlgIdHash algId) throws SdfSDKException;

    /**
     * Overload of the first hashInit step that also passes pucID and publicKey. hashUpdate and
     * hashFinal still follow in that order.
     */
    void hashInit(SdfAlgIdHash algId, byte[] pucID, SdfECCPublicKey publicKey) throws SdfSDKException;

    /**
     * 三步分析杂凑-第二步养成
     *
     * @param data 待处理数据
     * @throws SdfSDKException
     */
    void hashUpdate(byte[] data) throws SdfSDKException;

    /**
     * 三步分析杂凑-第三步最终输出
     *
     * @param hashLen 数据长度
     * @return hash后的值
     * @throws SdfSDKException
     */
    byte[] hashFinal(int hashLen) throws SdfSDKException;

    /**
     * 计算 MAC
     * @param idx 密钥索引
     * @throws SdfSDKException
     */
    void calculateMac(int idx) throws SdfSDKException;

    /**
     * 使用sm3算法计算mac
     * @param key mac密钥
     * @param data 原文
     * @return mac
     * @throws SdfSDKException
     */
    byte[] sm3Hmac(byte[] key, byte[] data) throws SdfSDKException;

    /**
     * 导出签名密钥用于验签名
     * @param idx 密钥索引
     * @return
     * @throws SdfSDKException
     */
    SdfRSAPublicKey exportSignPublicKeyRsa(int idx) throws SdfSDKException;

    /**
     * 导出加密密钥用于加密
     * @param idx 密钥索引
     * @return
     * @throws SdfSDKException
     */
    SdfRSAPublicKey exportEncPublicKeyRsa(int idx) throws SdfSDKException;

    /**
     * 获取rsa密钥对
     * @param bits
     * @return
     * @throws SdfSDKException
     */
    SdfRsaKeyPair generateKeyPairRsa(int bits) throws SdfSDKException;

    /**
     * RSA公钥运算
     *
     * @param rsaPublicKey 公钥
     * @param ucPubKEnc 需要公钥加密（解密）的数据
     * @return
     * @throws SdfSDKException
     */
    byte[] externalPublicKeyOperationRsa(SdfRSAPublicKey rsaPublicKey, byte[] ucPubKEnc) throws SdfSDKException;

    /**
     * RSA私钥运算
     *
     * @param idx
     * @param password
     * @param ucPriKEnc 需要私钥加密（解密）的数据
     * @return
     * @throws SdfSDKException
     */
    byte[] internalPrivateKeyOperationRsa(int idx, byte[] password, byte[] ucPriKEnc) throws SdfSDKException;

    /**
     * 使用会话密钥进行 AEAD 加密
     * @param hSessionKey 已有的密钥
     * @param algorithmId 算法
     * @param mode 模式
     * @param iv iv值
     * @param data 原文
     * @return
     * @throws SdfSDKException
     */
    byte[] encryptAead(long[] hSessionKey, int algorithmId, int mode, byte[] iv, byte[] aad, byte[] data)
            throws SdfSDKException;

    /**
     * Mirror of encryptAead. The aad, mode and algorithmId given here go in as separate arguments.
     */
    byte[] decryptAead(long[] hSessionKey, int algorithmId, int mode, byte[] iv, byte[] aad, byte[] data)
            throws SdfSDKException;

}
