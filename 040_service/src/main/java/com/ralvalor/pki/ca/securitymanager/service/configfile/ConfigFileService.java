/*
 * Defines the contract for the CA's persisted configuration. Callers read, save, encrypt and
 * decrypt a whole Config object, and each section has its own save and get pair: PIN ciphertext
 * beans, key algorithm, directory server, OCSP, key management, HSM alias and archive settings.
 * Named configuration files move as ConfigFileVO for query and update. Initialization progress is
 * also kept here: callers read the current step, check whether a given step may go ahead, ask
 * whether initialization has finished, and can reset the configuration. In this document
 * CaServerPwdUtil reads getConfigInfo and writes the server PIN sections through this interface.
 */
package com.ralvalor.pki.ca.securitymanager.service.configfile;

import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.configBasic.bean.ArchiveConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.HsmCertNameBean;
import com.ralvalor.pki.ca.core.configBasic.bean.KmConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.OcspConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.XdjaKmConfigBean;
import com.ralvalor.pki.ca.core.vo.ConfigFileVO;

public interface ConfigFileService {

    /**
     * 更新配置文件
     */
    void updateConfigFile(ConfigFileVO configFileVO);

    /**
     * 查询配置文件
     */
    ConfigFileVO queryConfigFileByName(String fileName);

    /**
     * 读配置文件
     */
    Config getConfigInfo();

    /**
     * 查询当前初始化到的步骤
     * @return -1 表示初始化完成了，异常的话 为-2
     */
    int getCurrInitStep();

    /**
     * 验证当前初始化步骤，如果可以进行下一步操作，则返回ture
     */
    boolean verifyCurInitStep(int currentStep);

    /**
     * Stores a complete Config as given and is the write side of getConfigInfo. encryptConfig is
     * the variant that encrypts sections before they are persisted.
     */
    void saveConfigInfo(Config config);

    /**
     * 保存配置文件中的PIN码密文信息对象
     */
    void saveCaPwdConfig(CaPwdBean caPwdBean);

    /**
     * 保存配置文件中的旧PIN码密文信息
     */
    void saveOldCaPwdConfig(CaPwdBean oldCaPwdBean);

    /**
     * 保存密钥算法类型
     */
    void saveKeyAlg(Integer keyAlg);

    /**
     * 获取密钥算法类型
     */
    Integer getKeyAlg();

    /**
     * 获取当前CA PIN码加密集合map中的参数
     */
    CaPwdBean getCaPwdBean();

    /**
     * 获取旧证书密码
     */
    CaPwdBean getOldCaPwdBean();

    /**
     * 获取CA签名证书PIN码信息对象
     */
    CaPwdBean getCaServerPwdConfig();

    /**
     * 保存CA签名证书PIN码信息对象
     */
    void saveCaServerPwdConfig(CaPwdBean caServerPwdConfig);

    /**
     * 保存RSA算法的Server证书信息
     */
    void saveCaRSAServerPwdConfig(CaSoftServerPwdBean caSoftServerPwdBean);

    /**
     * 获取RSA算法的Server证书信息
     */
    CaSoftServerPwdBean getCaRSAServerPwdConfig();

    /**
     * 保存目录服务器配置信息
     */
    void saveDirServerConfig(DirServerConfigBean dirServerConfigBean);

    /**
     * 获取目录服务器配置信息
     */
    DirServerConfigBean getDirServerConfig();

    /**
     * 保存ocsp参数
     */
    void saveOcspConfig(OcspConfigBean ocspConfig);

    /**
     * 获取ocsp参数
     */
    OcspConfigBean getOcspConfig();

    /**
     * 删除配置文件
     */
    void resetConfig();

    /**
     * 系统初始化工作是否已经完成
     * @return 自检完成，返回true,没有完成，返回false
     */
    boolean verifySystemInitIsOK();

    /**
     * 保存密钥管理服务的相关信息
     */
    public void saveKmConfig(KmConfigBean kmConfig);

    /**
     * 获取密钥管理服务的相关信息
     */
    KmConfigBean getKmConfig();

    /**
     * 保存初始化过程中密钥管理服务相关信息
     */
    public void saveTmpKmConfig(KmConfigBean tmpKmConfig);

    /**
     * 获取初始化过程中密钥管理服务相关信息
     */
    KmConfigBean getTmpKmConfig();

    /**
     * 获取加密机别名
     * @return HsmCertNameBean
     */
    HsmCertNameBean getHsmConfig();

    /**
     * 保存加密机别名
     */
    void saveHsmConfig(HsmCertNameBean hsmCertNameBean);

    /**
     * 获取密钥加密公钥
     */
    XdjaKmConfigBean getXdjaKmConfigBean();

    /**
     * 保存密钥加密公钥
     */
    void saveXdjaKmConfigBean(XdjaKmConfigBean xdjaKmConfigBean);

    /**
     * 保存归档服务器的相关信息
     */
    void saveArchiveConfig(ArchiveConfigBean archiveConfig);

    /**
     * 获取归档服务器的相关信息
     */
    ArchiveConfigBean getArchiveConfig();

    /**
     * 保存密码密钥系统相关参数
     * @param kmType 密码密钥服务的类型
     */
    void saveKmSystemType(int kmType);

    /**
     * 获取密码密钥系统相关参数
     * @return 密码密钥服务的类型
     */
    Integer getKmSystemType();

    /**
     * 将config对象中的各个部分进行加密，然后与未加密的部分组合成json字符串持久化到config.json文件中。
     * @param config 此config对象中除了加密的字段外，其他都不需要set值。这样在持久化的时候会自动将json串中的null值忽略
     */
    void encryptConfig(Config config);

    /**
     * 将json串解析成config对象，并对各个部分进行解密
     */
    void decryotConfig(Config config);
}
