package com.ralvalor.pki.gmssl.sdf;

import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdAead;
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
 * 安全设备的统一接口
 *
 * 支持国密和常用算法接口
 */
public interface SdfSDK  {

    /**
     * 初始化
     *
     * @throws SdfSDKException
     */
    void init() throws SdfSDKException;

    /**
     * 释放已连接的设备
     *
     * @throws SdfSDKException
     */
    void release() throws SdfSDKException;

    /**
     * 生成随机数
     * 密码设备生成随机数
     *
     * @param length                生成随机数的长度
     *
     * @return
     * @throws SdfSDKException
     */
    byte[] generateRandom(int length) throws SdfSDKException;

    /**
     * 生成外部 SM2 密钥对
     *
     * @return
     * @throws SdfSDKException
     */
    SdfECCKeyPair generateKeyPairEcc() throws SdfSDKException;

    /**
     * 生成指定曲线的外部密钥对
     *
     * @param algId                 曲线算法标识，如 AlgId.SGD_ECC_NISTP256
     *
     * @return
     * @throws SdfSDKException
     */
    SdfECCKeyPair generateKeyPairEcc(int algId) throws SdfSDKException;

    /**
     * 生成指定曲线和长度的外部密钥对（坐标可超过 32 字节，如 P-384、P-521）
     *
     * @param algId                 曲线算法标识
     * @param bits                  密钥位数
     * @return
     * @throws SdfSDKException
     */
    SdfECCKeyPair generateKeyPairEccEx(int algId, int bits) throws SdfSDKException;

    /**
     * 获取密钥的访问权限
     *
     * @param keyIndex              密钥索引
     * @param password              密钥的访问口令
     * @return
     * @throws SdfSDKException
     */
    boolean checkPrivateKeyAccessRight(int keyIndex, byte[] password) throws SdfSDKException;

    /**
     * 内部 SM2 签名
     *
     * @param keyIndex                       密钥索引
     * @param password
     * @param data
     *
     * @return ECC 签名数据
     */
    SdfECCSignature internalSignECC(int keyIndex, byte[] password, byte[] data) throws SdfSDKException;

    /**
     * 获取内部 SM2 签名密钥对中的公钥
     *
     * @param keyIndex                       密钥索引
     *
     * @return
     * @throws SdfSDKException
     */
    SdfECCPublicKey exportSignPublicKeyEcc(int keyIndex) throws SdfSDKException;

    /**
     * 获取内部签名密钥对中的公钥（坐标可超过 32 字节，如 P-384、P-521）
     *
     * @param keyIndex                       密钥索引
     * @return
     * @throws SdfSDKException
     */
    SdfECCPublicKey exportSignPublicKeyEccEx(int keyIndex) throws SdfSDKException;

    /**
     * SM2 验签
     *
     * @param publicKey                       公钥
     * @param dataUse                         原数据，用于操作权限验证
     * @param eccSignature                    签名数据
     */
    void externalVerifyECC(SdfECCPublicKey publicKey, byte[] dataUse, SdfECCSignature eccSignature) throws SdfSDKException;

    /**
     * Same verification with an extra user ID string. In SM2 the signer's ID enters the digest, so
     * it must match the ID used at signing. Otherwise a genuine signature fails to verify. The
     * method returns void, so callers learn of a rejected signature only through SdfSDKException.
     */
    void externalVerifyECC(SdfECCPublicKey publicKey, byte[] dataUse, SdfECCSignature eccSignature, String userId) throws SdfSDKException;

    /**
     * 获取内部 SM2 加密密钥的公钥
     *
     * @param keyIndex                       密钥索引
     *
     * @return
     * @throws SdfSDKException
     */
    SdfECCPublicKey exportEncPublicKeyEcc(int keyIndex) throws SdfSDKException;

    /**
     * 获取内部加密密钥对中的公钥（坐标可超过 32 字节，如 P-384、P-521）
     *
     * @param keyIndex                       密钥索引
     * @return
     * @throws SdfSDKException
     */
    SdfECCPublicKey exportEncPublicKeyEccEx(int keyIndex) throws SdfSDKException;

    /**
     * SM2 外部公钥单加密
     *
     * @param publicKey                     公钥
     * @param data                          需要加密的原数据
     *
     * @return SM2密文数据
     * @throws SdfSDKException
     */
    SdfECCCipher externalEncryptECC(SdfECCPublicKey publicKey, byte[] data) throws SdfSDKException;

    /**
     * Same encryption, with an algorithm name string passed alongside the key and data. The
     * two-argument form carries no name.
     */
    SdfECCCipher externalEncryptECC(SdfECCPublicKey publicKey, byte[] data, String sm2AlgName) throws SdfSDKException;

    /**
     * SM2 内部私钥单解密
     *
     *
     * @param keyIndex                      密钥索引
     * @param priUseScene                   私钥使用场景
     * @param priUseType                    私钥使用类型
     * @param eccCipher                     SM2密文数据
     * @return
     * @throws SdfSDKException
     */
    byte[] internalDecryptECC(int keyIndex, byte[] priUseScene, int priUseType, SdfECCCipher eccCipher) throws SdfSDKException;

    /**
     * Same decryption with an extra algorithm name string. keyIndex, priUseScene, priUseType and
     * eccCipher mean the same as in the four-argument form.
     */
    byte[] internalDecryptECC(int keyIndex, byte[] priUseScene, int priUseType, SdfECCCipher eccCipher, String signAlg)throws SdfSDKException;

    /**
     * 生成对称密钥,使用外部公钥进行加密
     *
     *
     * @param publicKey                     公钥
     * @return                              对称密钥的密文数据
     * @throws SdfSDKException
     */
    SdfECCCipher generateKeyWithEpkEcc(SdfECCPublicKey publicKey) throws SdfSDKException;

    /**
     * Same key generation, but returns the device key handle instead of the SdfECCCipher. encrypt,
     * decrypt, encryptAead, decryptAead and destroyKey all take a long[] handle, so the key can be
     * used and later destroyed through those calls. destroyKey is this interface's call for
     * releasing such a handle.
     */
    long[] generateKeyWithEpkEccHandle(SdfECCPublicKey publicKey) throws SdfSDKException;

    /**
     * Same generation, but returns an SdfSymmetricKeyHandle object rather than a bare long[]
     * handle.
     */
    SdfSymmetricKeyHandle generateKeyWithEpkEccKeyHandle(SdfECCPublicKey publicKey) throws SdfSDKException;

    /**
     * 私钥解密封装对称密钥
     *
     * @param keyIndex                  密钥索引
     * @param priUseScene               私钥使用场景
     * @param eccCipher                 对称密钥的密文数据
     * @return
     * @throws SdfSDKException
     */
    long[] importKeyWithIskEcc(int keyIndex, byte[] priUseScene, SdfECCCipher eccCipher) throws SdfSDKException;

    /**
     * 将对称密钥导入到加密设备，以供后续使用
     *
     * @param key
     * @return handle, 对称密钥在密码设备中的句柄
     * @throws SdfSDKException
     */
    long[] importKey(byte[] key) throws SdfSDKException;

    /**
     * 对称加密数据
     *
     * @param keyHandle         密钥句柄
     * @param symAlgId          对称加密算法
     * @param iv                初始化向量
     * @param data              需要加密的原数据
     * @return                  加密后数据
     * @throws SdfSDKException
     */
    byte[] encrypt(long[] keyHandle, SdfAlgIdSymmetric symAlgId, byte[] iv, byte[] data) throws SdfSDKException;

    /**
     * 对称解密数据
     *
     * @param keyHandle
     * @param symAlgId          对称解密算法
     * @param iv                初始化向量
     * @param data              需要解密的密文数据
     * @return
     * @throws SdfSDKException
     */
    byte[] decrypt(long[] keyHandle, SdfAlgIdSymmetric symAlgId, byte[] iv, byte[] data) throws SdfSDKException;

    /**
     * 销毁密钥
     *
     * @param keyHandle
     * @throws SdfSDKException
     */
    void destroyKey(long[] keyHandle) throws SdfSDKException;

    /**
     * 哈希初始化
     *
     * @param algId        哈希算法
     * @throws SdfSDKException
     */
    void hashInit(SdfAlgIdHash algId) throws SdfSDKException;
    /**
     * Follows the same order as the one-argument form: one hashInit, any number of hashUpdate
     * calls, then hashFinal. The user ID and public key feed the SM2 preprocessing that hashes
     * them ahead of the message. Both must therefore belong to the signer whose signature is being
     * checked.
     */
    void hashInit(SdfAlgIdHash algId, byte[] userId, SdfECCPublicKey publicKey) throws SdfSDKException;

    /**
     * 哈希更新
     *
     * @param data
     * @throws SdfSDKException
     */
    void hashUpdate(byte[] data) throws SdfSDKException;

    /**
     * 哈希结束
     *
     * @param hashLength   哈希结果长度，如 SM3 为 32
     * @return 哈希后的数据
     * @throws SdfSDKException
     */
    byte[] hashFinal(int hashLength) throws SdfSDKException;

    /**
     * SM3 哈希结束，输出 32 字节
     *
     * @return 哈希后的数据
     * @throws SdfSDKException
     */
    byte[] hashFinal() throws SdfSDKException;

    /**
     * 计算MAC
     *
     * @param algId        哈希算法
     * @throws SdfSDKException
     */
    void calculateMac(int algId) throws SdfSDKException;

    /**
     * 国密HMAC计算
     *
     * 目前只实现了国密 SM3HMAC算法
     *
     * @param key
     * @param data
     * @return
     * @throws SdfSDKException
     */
    byte[] sm3Hmac(byte[] key, byte[] data) throws SdfSDKException;

    /**
     * 导出内部用于签名的RSA公钥
     *
     * @param keyIndex                    密钥索引
     * @return
     * @throws SdfSDKException
     */
    SdfRSAPublicKey exportSignPublicKeyRsa(int keyIndex) throws SdfSDKException;

    /**
     * 导出内部用于加密的RSA公钥
     *
     * @param keyIndex                    密钥索引
     * @return
     * @throws SdfSDKException
     */
    SdfRSAPublicKey exportEncPublicKeyRsa(int keyIndex) throws SdfSDKException;

    /**
     * 生成RSA密钥对
     *
     * @param algId                       密钥对长度
     * @return
     * @throws SdfSDKException
     */
    SdfRsaKeyPair generateKeyPairRsa(int algId) throws SdfSDKException;

    /**
     * 外部公钥运算
     *
     * @param publicKey                  公钥
     * @param data                       原数据
     * @return
     * @throws SdfSDKException
     */
    byte[] externalPublicKeyOperationRsa(SdfRSAPublicKey publicKey, byte[] data) throws SdfSDKException;

    /**
     * 内部私钥运算
     *
     * @param keyIndex                    密钥索引
     * @param priUseScene                 私钥使用场景
     * @param data
     * @return
     * @throws SdfSDKException
     */
    byte[] internalPrivateKeyOperationRsa(int keyIndex, byte[] priUseScene, byte[] data) throws SdfSDKException;




    /**
     * 加密数据，包括AEAD模式
     *
     * @param keyHandle             密钥句柄
     * @param symAlgId              对称加密算法
     * @param iv_len                初始化向量长度
     * @param iv                    初始化向量
     * @param aad                   附加身份数据
     * @param data                  加密数据
     * @return                      加密后数据
     * @throws SdfSDKException
     */
    byte[] encryptAead(long[] keyHandle, SdfAlgIdAead symAlgId, int iv_len, byte[] iv, byte[] aad, byte[] data) throws SdfSDKException;


    /**
     * 解密数据，包括AEAD模式
     *
     * @param keyHandle             密钥句柄
     * @param symAlgId              对称加密算法
     * @param iv_len                初始化向量长度
     * @param iv                    初始化向量
     * @param aad                   附加身份数据
     * @param data                  解密数据
     * @return                      解密后数据
     * @throws SdfSDKException
     */
    byte[] decryptAead(long[] keyHandle, SdfAlgIdAead symAlgId, int iv_len, byte[] iv, byte[] aad, byte[] data) throws SdfSDKException;


    /**
     * 利用 KEK 导入密钥
     *
     * @param symAlgId      对称加密算法
     * @param keyIndex      密钥索引
     * @param epk           KEK加密的密钥
     * @return              密钥句柄
     * @throws SdfSDKException
     */
    long[] importKeyWithKek(SdfAlgIdSymmetric symAlgId, int keyIndex, byte[] epk) throws SdfSDKException;



    /**
     * 生成对称密钥,使用外部公钥进行加密
     *
     *
     * @param publicKey                     公钥
     * @return                              对称密钥的密文数据
     * @throws SdfSDKException
     */
    byte[] generateKeyWithEpkRsa(SdfRSAPublicKey publicKey) throws SdfSDKException;

    /**
     * RSA counterpart of generateKeyWithEpkEccHandle. It returns the long[] handle that encrypt,
     * decrypt and destroyKey take, instead of the encrypted key bytes from generateKeyWithEpkRsa.
     */
    long[] generateKeyWithEpkRsaHandle(SdfRSAPublicKey publicKey) throws SdfSDKException;

    /**
     * RSA counterpart of generateKeyWithEpkEccKeyHandle, returning an SdfSymmetricKeyHandle
     * object.
     */
    SdfSymmetricKeyHandle generateKeyWithEpkRsaKeyHandle(SdfRSAPublicKey publicKey) throws SdfSDKException;


    /**
     * 私钥解密封装对称密钥
     *
     * @param keyIndex                  密钥索引
     * @param priUseScene               私钥使用场景
     * @param encKey                    对称密钥的密文数据
     * @return
     * @throws SdfSDKException
     */
    long[] importKeyWithIskRsa(int keyIndex, byte[] priUseScene, byte[] encKey) throws SdfSDKException;

    /**
     * 利用 KEK 导出密钥
     *
     * @param algId         对称加密算法标识，如 SdfAlgIdSymmetric.SGD_SM4_ECB.getId()
     * @param keyIndex      KEK 密钥索引
     * @return              KEK加密的密钥
     * @throws SdfSDKException
     */
    byte[] generateKeyWithKek(int algId, int keyIndex) throws SdfSDKException;
}
