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
     * @param signCertInput 签名证书
     * @param signCertInputPwd 签名证书密码
     * @param encCertInput 加密证书
     * @param encCertInputPwd 加密证书密码
     * @param keyInput 密钥
     * @return
     */
    boolean testHsmConnect(String ip, Integer port, InputStream signCertInput, String signCertInputPwd, InputStream encCertInput, String encCertInputPwd, InputStream keyInput);

    /**
     * 初始化密码机，并生成证书
     * @param subjectDn              生成的证书主题名称
     * @param serialNumber           生成证书的序列号
     * @param notBefore              证书生效时间
     * @param notAfter               证书失效时间
     * @param caInfo              密码机索引值
     * @param publicKey              用来生成证书的公钥，证书的主体
     * @return
     */
    X509Certificate genX509Certificate(String subjectDn, BigInteger serialNumber,
                                              Date notBefore, Date notAfter,
                                              CaInfoVO caInfo, IssueCaBaseInfo issuerRDN,
                                              PublicKey publicKey, List<Extension> extensions,
                                              String signatureAlgorithm);

    /**
     * 初始化密码机，并生成证书，返回error
     * @param subjectDn              生成的证书主题名称
     * @param serialNumber           生成证书的序列号
     * @param notBefore              证书生效时间
     * @param notAfter               证书失效时间
     * @param caInfo              密码机索引值
     * @param publicKey              用来生成证书的公钥，证书的主体
     * @return
     */
    Result genX509CertificateV2(String subjectDn, BigInteger serialNumber,
                                       Date notBefore, Date notAfter,
                                       CaInfoVO caInfo, IssueCaBaseInfo issuerRDN,
                                       PublicKey publicKey, List<Extension> extensions,
                                       String signatureAlgorithm);

    /**
     * 初始化密码机，并生成证书
     * @param subjectDn              生成的证书主题名称
     * @param serialNumber           生成证书的序列号
     * @param notBefore              证书生效时间
     * @param notAfter               证书失效时间
     * @param issuerRDN              证书颁发者的RDN
     * @return
     */
    X509Certificate genRootX509Certificate(String subjectDn, BigInteger serialNumber,
                                           Date notBefore, Date notAfter,
                                           PublicKey publicKey, IssueCaBaseInfo issuerRDN,
                                           List<Extension> extensions, String signatureAlgorithm);

    /**
     * 生成P10
     *
     * @param keyIndex 密码机索引值
     * @return
     * @throws NamingException
     * @throws NoSuchProviderException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     */
    PKCS10CertificationRequest genP10(P10VO p10Vo, Integer keyIndex) throws NamingException, NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException;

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
     * @param cryptDeviceType 密码机类型
     * @param cryptDeviceIndex 设备索引值
     * @param keyIndex 密钥索引值
     * @param signAlg 签名算法
     * @param usage 公私钥使用类型
     * @param userCaId 用户CA的id
     * @return PublicKey
     */
    PublicKey getSignPublicKeyByCryptyDevice(Integer cryptDeviceType, Integer cryptDeviceIndex,
                                                    Integer keyIndex, Integer signAlg, int usage,
                                                    Long userCaId);

    /**
     * Encryption counterpart of getSignPublicKeyByCryptyDevice. It takes no signAlg, usage or
     * userCaId, so the key is chosen only by device type, device index, key index and keyPwd.
     */
    PublicKey getEncPublicKeyByCryptyDevice(Integer cryptDeviceType,Integer cryptDeviceIndex,
                                                   Integer keyIndex,Integer keyPwd);

    /**
     * 使用密码机生成信任链下级ca证书的公私钥对，保存公钥，私钥加密后保存到数据库
     * @param cryptDeviceType   密码机类型
     * @param cryptDeviceIndex  密码机索引值
     * @param keyPwd    私钥密码
     * @param signAlg   签名和签名算法标识
     * @param usage     公私钥使用类型
     * @return
     */
    Result genUserCaPublicKeyByCryptyDevice(Integer cryptDeviceType, Integer cryptDeviceIndex, Integer keyPwd, Long signAlg, Boolean usage);


    /**
     * 通过密码机获取公钥
     *
     * @param cryptDeviceIndex
     * @param keyIndex
     * @return
     */
    PublicKey getSignPublicKeyByHsm(Integer cryptDeviceIndex, Integer keyIndex);


    /**
     * Encryption counterpart of getSignPublicKeyByHsm. It takes the same two indices and no device
     * type.
     */
    PublicKey getEncPublicKeyByHsm(Integer cryptDeviceIndex, Integer keyIndex);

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
     * @param certVsersion 版本编号
     * @param sigAlg 算法标识
     * @param issueCaPublicKey 要验证签名的公钥
     * @param beSignedData 被签名数据
     * @param signature 签名数据
     * @return 返回验签结果
     */
    boolean verifySign(int certVsersion, int sigAlg,
                              PublicKey issueCaPublicKey, byte[] beSignedData,
                              byte[] signature);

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
     * @param signCertFile
     * @param encCertFile
     * @param keyFile
     * @return
     */
    Result testAndSaveHsmConfig(HsmCertNameBean hsmCertNameBean, FileInputStream signCertFile, FileInputStream encCertFile, FileInputStream keyFile);

    /**
     * 获取密码机配置信息
     * @return
     */
    Result getHsmConfig();

    /**
     * 密码机连接测试
     * @param hsmCertNameBean 密码机信息
     * @param signCertFile 签名证书
     * @param encCertFile 加密证书
     * @param keyFile 密钥文件
     * @return
     */
    Result testHsmConfig(HsmCertNameBean hsmCertNameBean, FileInputStream signCertFile, FileInputStream encCertFile, FileInputStream keyFile);


    /**
     * usage is a boxed Boolean, so callers can pass null, and what null selects depends on the
     * implementation. In getCaServerPrivateKey of this interface, true marks the signing key and
     * false the encryption key.
     */
    PublicKey getPublicKey(Integer cryptDeviceType, Integer cryptDeviceIndex, Integer keyIndex, Boolean usage);

    /**
     * 生成用户CA证书密钥
     * @param userCaId
     * @param cryptDeviceType
     * @param signAlg
     * @param usage
     * @return
     */
    PublicKey genUserCaPublicKeyByBc(Long userCaId, Integer cryptDeviceType, Integer signAlg, Boolean usage);


    /**
     * 密码私钥签名
     *
     * @param cryptDeviceIndex 密码机索引值
     * @param keyIndex         密钥索引值
     * @param dataStr          待签名字符串数据
     * @param keyPwd           密钥密码
     * @return 签名后的字符串
     */
    String signDataByHsm(Integer cryptDeviceIndex, Integer keyIndex, String dataStr, String keyPwd);


    /**
     * 通过密码机验签
     *
     * @param signatureAlg
     * @param data
     * @param signatureData
     * @return
     */
    boolean verifySignByHsm(Integer keyIndex, Integer signatureAlg,
                                   String data, String signatureData);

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
     * @param cryptDeviceType 密码机类型
     * @param cryptDeviceIndex 密码机索引值
     * @param keyIndex 密码盒密码索引值
     * @return PublicKey
     */
    PublicKey getCaEncServerPwd(Integer cryptDeviceType,Integer cryptDeviceIndex,Integer keyIndex);

    /**
     * 获取签名公钥
     *
     * @param cryptDeviceType 密码机类型
     * @param cryptDeviceIndex 密码机索引值
     * @param keyIndex 密码盒密码索引值
     * @return PublicKey
     */
    PublicKey getCaSignServerPwd(Integer cryptDeviceType,Integer cryptDeviceIndex,Integer keyIndex);


    /**
     * 获取CA服务证书的公私钥
     *
     * @param cryptDeviceType  密码设备类型
     * @param cryptDeviceIndex 密码设备索引值
     * @param keyPwd 密钥密码
     * @param isSign 是否是签名密钥
     * @return
     */
    KeyPair getCaServerCertKeyPair(Integer cryptDeviceType, Integer cryptDeviceIndex, Integer keyPwd, boolean isSign);




    /**
     * 使用HSM对CA自己的密钥加密
     *
     * @param cryptDeviceType 密码机类型
     * @param publicKey 公钥
     * @param data 数据
     * @return byte[] 返回加密后的byte[]
     */
    byte[] publicKeyEncryptDate(Integer cryptDeviceType, PublicKey publicKey, byte[] data);

    /**
     * 使用硬件进行解密
     *
     * @param cryptDeviceType 密码机类型
     * @param privateKey 私钥
     * @param data 待解除的数据
     * @return byte[] 返回解密后的byte[]
     */
    byte[] privateKeyDecryptDate(Integer cryptDeviceType, PrivateKey privateKey, byte[] data);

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
     * @param usage 公私钥使用类型，true：签名用、false：加密用
     * @return
     */
    PrivateKey getCaServerPrivateKey(boolean usage);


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
     * @param issueCaInfo
     * @param signAlg
     * @param caCertificate
     */
    String getSignatureBySignAlg(CaInfoVO issueCaInfo, String signAlg, String caCertificate);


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
     * @param certPrivateKeyId 用户CA的公私钥对id
     * @param keyPwd 密码
     * @return PrivateKey
     */
    PrivateKey getUserCaCertPrivateKey(Integer certPrivateKeyId, Long keyPwd);

}
