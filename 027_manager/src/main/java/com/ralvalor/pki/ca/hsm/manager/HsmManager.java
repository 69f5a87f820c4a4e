package com.ralvalor.pki.ca.hsm.manager;

import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.HsmCertNameBean;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.core.vo.P10VO;
import com.ralvalor.pki.ca.hsm.manager.bean.UserSubCaP10ReqDTO;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.naming.NamingException;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * Contract for device-backed key, certificate and signature operations. Most methods pick a device
 * by cryptDeviceType and cryptDeviceIndex, some by keyIndex alone, and a few take a caller-held
 * PrivateKey or PublicKey instead. genX509Certificate returns the certificate itself, while
 * genX509CertificateV2 wraps the outcome in a Result so the caller can read an error.
 */
public interface HsmManager {

    /**
     * 使用数字证书验证签名（默认算法）
     * 本方法不作为所有的证书验签的通用方法，而是只用于特殊情况下，完全使用默认算法来验签
     * @param alg
     * @param publicKey
     * @param data
     * @param signatureData
     * @return
     */
    boolean verifySignByBcDefaultAlg(Integer alg, PublicKey publicKey, String data, String signatureData);

    /**
     * 测试密码机连接,测试完成后清除证书名称
     *
     * @param ip IP
     * @param port 端口
     * @param signCert 签名证书
     * @param signCertPwd 签名证书密码
     * @param encCert 加密证书
     * @param encCertPwd 加密证书密码
     * @param hsmCaChain
     * @return
     */
    boolean testHsmConnect(String ip, Integer port, InputStream signCert, String signCertPwd, InputStream encCert, String encCertPwd, InputStream hsmCaChain);

    /**
     * 初始化密码机，并生成证书
     * @param subject              生成的证书主题名称
     * @param sn           生成证书的序列号
     * @param notBefore              证书生效时间
     * @param notAfter               证书失效时间
     * @param caInfoVO              密码机索引值
     * @param publicKey              用来生成证书的公钥，证书的主体
     * @return
     */
    X509Certificate genX509Certificate(String subject, BigInteger sn,
                                              Date notBefore, Date notAfter,
                                              CaInfoVO caInfoVO, IssueCaBaseInfo issueCaBaseInfo,
                                              PublicKey publicKey, List<Extension> extensions,
                                              String signAlg);

    /**
     * 初始化密码机，并生成证书，返回error
     * @param subject              生成的证书主题名称
     * @param sn           生成证书的序列号
     * @param notBefore              证书生效时间
     * @param notAfter               证书失效时间
     * @param caInfoVO              密码机索引值
     * @param publicKey              用来生成证书的公钥，证书的主体
     * @return
     */
    Result genX509CertificateV2(String subject, BigInteger sn,
                                       Date notBefore, Date notAfter,
                                       CaInfoVO caInfoVO, IssueCaBaseInfo issueCaBaseInfo,
                                       PublicKey publicKey, List<Extension> extensions,
                                       String signAlg);

    /**
     * 初始化密码机，并生成证书
     * @param dn              生成的证书主题名称
     * @param sn           生成证书的序列号
     * @param notBefore              证书生效时间
     * @param notAfter               证书失效时间
     * @param issueCaBaseInfo
     * @return
     */
    X509Certificate genRootX509Certificate(String dn, BigInteger sn,
                                           Date notBefore, Date notAfter,
                                           PublicKey publicKey, IssueCaBaseInfo issueCaBaseInfo,
                                           List<Extension> extensions, String signAlg);

    /**
     * 生成P10
     *
     * @param type
     * @return
     * @throws NamingException
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     */
    PKCS10CertificationRequest genP10(P10VO createP10VO, Integer type) throws NamingException, NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException;

    /**
     * 生成建议信息（上级CA恢复用户数据时使用的p10请求）
     *
     * @param reqDto 秘钥更新请求参数实体
     * @param userCaId 下级CA证书id
     * @param updateKey 标识是密钥更新还是证书更新
     * @return result
     * @throws NamingException
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     */
    Result genOrUpdateSubUserCaP10(UserSubCaP10ReqDTO reqDto, Long userCaId,
                                          boolean updateKey) throws NamingException, NoSuchProviderException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException;

    /**
     * 1.先恢复缓存 避免硬件变化时 不能获取密码机信息
     * 2.硬件配置相关
     * 3.切换密码机
     **/
    void recoverHsm();


    /**
     * 通过密码机获取公钥:验签专用
     *
     * @param keyIndex
     * @param type
     * @param keyAlg 密钥索引值
     * @param keySize
     * @param caType
     * @param caId 用户CA的id
     * @return PublicKey
     */
    PublicKey getSignPublicKeyByCryptyDevice(Integer keyIndex, Integer type,
                                                    Integer keyAlg, Integer keySize, int caType,
                                                    Long caId);

    /**
     * Encryption counterpart of getSignPublicKeyByCryptyDevice. It takes no signAlg, usage or
     * userCaId, so the key is chosen only by device type, device index, key index and keyPwd.
     */
    PublicKey getEncPublicKeyByCryptyDevice(Integer keyIndex,Integer type,
                                                   Integer keyAlg,Integer keySize);

    /**
     * 使用密码机生成信任链下级ca证书的公私钥对，保存公钥，私钥加密后保存到数据库
     * @param keyIndex
     * @param keyAlg
     * @param keySize    私钥密码
     * @param caId
     * @param isOperationUpdate
     * @return
     */
    Result genUserCaPublicKeyByCryptyDevice(Integer keyIndex, Integer keyAlg, Integer keySize, Long caId, Boolean isOperationUpdate);


    /**
     * 通过密码机获取公钥
     *
     * @param keyIndex
     * @param alg
     * @return
     */
    PublicKey getSignPublicKeyByHsm(Integer keyIndex, Integer alg);


    /**
     * Encryption counterpart of getSignPublicKeyByHsm. It takes the same two indices and no device
     * type.
     */
    PublicKey getEncPublicKeyByHsm(Integer keyIndex, Integer alg);

    /**
     * 生成随机数
     *
     * @param radomLength 随机数长度
     * @return 获取到数据的字符串
     */
    String generateRandom(int radomLength);



    /**
     * 验签
     *
     * @param keyAlg
     * @param degistAlg 算法标识
     * @param publicKey 要验证签名的公钥
     * @param sourceData 被签名数据
     * @param signData
     * @return 返回验签结果
     */
    boolean verifySign(int keyAlg, int degistAlg,
                              PublicKey publicKey, byte[] sourceData,
                              byte[] signData);

    /**
     * 摘要
     *
     * @param data 待摘要的数据
     * @return byte[] 摘要后的数据
     */
    byte[] digest(byte[] data);

    /**
     *  验签
     *  (返回String)
     * @param alg   算法标识
     * @param publicKey 公钥
     * @param data 待验签的数据
     * @param signatureData 签名后的数据
     * @return boolean
     */
    boolean verifySignByDefaultHash(Integer alg, CaInfoVO caInfo, PublicKey publicKey,
                                           String data, String signatureData);


    /**
     * 测试密码机链接，保存密码设备连接配置
     * @param hsmCertNameBean
     * @param signCert
     * @param encCert
     * @param hsmCaChain
     * @return
     */
    Result testAndSaveHsmConfig(HsmCertNameBean hsmCertNameBean, FileInputStream signCert, FileInputStream encCert, FileInputStream hsmCaChain);

    /**
     * 获取密码机配置信息
     * @return
     */
    Result getHsmConfig();

    /**
     * 密码机连接测试
     * @param hsmCertNameBean 密码机信息
     * @param signCert 签名证书
     * @param encCert 加密证书
     * @param hsmCaCert
     * @return
     */
    Result testHsmConfig(HsmCertNameBean hsmCertNameBean, FileInputStream signCert, FileInputStream encCert, FileInputStream hsmCaCert);


    /**
     * usage is a boxed Boolean, so callers can pass null, and what null selects depends on the
     * implementation. In getCaServerPrivateKey of this interface, true marks the signing key and
     * false the encryption key.
     */
    PublicKey getPublicKey(Integer keyAlg, Integer keySize, Integer type, Boolean isSign);

    /**
     * 生成用户CA证书密钥
     * @param caId
     * @param keyAlg
     * @param keySize
     * @param isOperationUpdate
     * @return
     */
    PublicKey genUserCaPublicKeyByBc(Long caId, Integer keyAlg, Integer keySize, Boolean isOperationUpdate);


    /**
     * 密码私钥签名
     *
     * @param alg
     * @param keyIndex         密钥索引值
     * @param privateKeyPin
     * @param data
     * @return 签名后的字符串
     */
    String signDataByHsm(Integer alg, Integer keyIndex, String privateKeyPin, String data);


    /**
     * 通过密码机验签
     *
     * @param keyIndex
     * @param data
     * @param sign
     * @return
     */
    boolean verifySignByHsm(Integer alg, Integer keyIndex,
                                   String data, String sign);

    /**
     * Matches verifySignByDefaultHash, which takes the same alg and caInfo. The returned String
     * has the type that method accepts as signatureData.
     */
    String signDataByDefaultHash(Integer alg,CaInfoVO caInfo,String data);

    /**
     * Signs with a PrivateKey held by the caller rather than a key addressed by device and key
     * index. The result is a String, like the signatureData that verifySignByBcDefaultAlg takes.
     */
    String signDataByBC(Integer signedAlg, PrivateKey privateKey, String srcData);

    /**
     * 密码机获得PublicKey
     * @param alg
     * @param keySize
     * @param keyIndex 密码盒密码索引值
     * @return PublicKey
     */
    PublicKey getCaEncServerPwd(Integer alg,Integer keySize,Integer keyIndex);

    /**
     * 获取签名公钥
     *
     * @param alg
     * @param keySize
     * @param keyIndex 密码盒密码索引值
     * @return PublicKey
     */
    PublicKey getCaSignServerPwd(Integer alg,Integer keySize,Integer keyIndex);


    /**
     * 获取CA服务证书的公私钥
     *
     * @param alg
     * @param keySize
     * @param keyIndex 密钥密码
     * @param isSign 是否是签名密钥
     * @return
     */
    KeyPair getCaServerCertKeyPair(Integer alg, Integer keySize, Integer keyIndex, boolean isSign);




    /**
     * 使用HSM对CA自己的密钥加密
     *
     * @param keyAlg
     * @param publicKey 公钥
     * @param data 数据
     * @return byte[] 返回加密后的byte[]
     */
    byte[] publicKeyEncryptDate(Integer keyAlg, PublicKey publicKey, byte[] data);

    /**
     * 使用硬件进行解密
     *
     * @param keyAlg
     * @param privateKey 私钥
     * @param data 待解除的数据
     * @return byte[] 返回解密后的byte[]
     */
    byte[] privateKeyDecryptDate(Integer keyAlg, PrivateKey privateKey, byte[] data);

    /**
     * 使用SM4进行加密
     *
     * @return
     */
    byte[] sm4EncryptDate(byte[] key,byte[] data);

    /**
     * SM4解密
     *
     * @param key
     * @param data
     * @return
     */
    byte[] sm4DecryptDate(byte[] key, byte[] data);




    /**
     * 获取RootCA私钥
     *
     * @return PrivateKey
     */
    PrivateKey getRootPrivateKey();

    /**
     * 获取CA服务私钥
     * @param isSign
     * @return
     */
    PrivateKey getCaServerPrivateKey(boolean isSign);


    /**
     * 保存RootCA私钥（DB）
     *
     * @param rootCertificate   根证书公钥
     * @param rootPrivateKey    根私钥
     * @return void
     */
    void saveRootPrivateKey(X509Certificate rootCertificate, PrivateKey rootPrivateKey);


    /**
     * 保存服务私钥（db）
     *
     * @param serverSignCertificate 服务签名证书
     * @param serverSignPrivateKey  服务签名私钥
     * @param serverEncCertificate  服务加密证书
     * @param serverEncPrivateKey   服务加密私钥
     * @return
     */
    void saveCaServerPrivateKey(X509Certificate serverSignCertificate,
                                       PrivateKey serverSignPrivateKey,
                                       X509Certificate serverEncCertificate,
                                       PrivateKey serverEncPrivateKey);

    /**
     * 按签名算法获取签名
     *
     * @param caInfoVO
     * @param baseSource64
     * @param signAlg
     */
    String getSignatureBySignAlg(CaInfoVO caInfoVO, String baseSource64, String signAlg);


    /**
     * 保存用户CA的公私钥对
     *
     * @param userCaId 用户CA的id
     * @param certificate 用户CA证书
     * @param privateKey 用户CA的私钥
     */
    void saveUserCaCertPrivateKey(Long userCaId, X509Certificate certificate, PrivateKey privateKey);


    /**
     * 获取用户CA的私钥
     *
     * @param signAlg
     * @param caId
     * @return PrivateKey
     */
    PrivateKey getUserCaCertPrivateKey(Integer signAlg, Long caId);

}
