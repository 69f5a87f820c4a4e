/*
 * Declares configuration storage for a CA manager. Most members pair a save with a get over one
 * bean type: CA passwords, directory server, OCSP, KM, HSM and archive settings. It also loads,
 * saves and resets a whole Config, reads and checks an integer init step, and encrypts or decrypts
 * a Config.
 */
package com.ralvalor.pki.ca.manager.core.configfile;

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
     * 更新加密密钥
     * @param encKey
     */
    void updateEncryptKey(String encKey);

    void updateConfigFile(ConfigFileVO configFileVO);

    ConfigFileVO queryConfigFileByName(String configName);

    Config getConfigInfo();

    /**
     * 获取当前的初始化步骤
     * @return
     */
    int getCurrInitStep();

    /**
     * Takes the step as a primitive int and answers only true or false, while getCurrInitStep
     * returns the step itself.
     */
    boolean verifyCurInitStep(int step);

    void saveConfigInfo(Config config);

    void saveCaPwdConfig(CaPwdBean caPwdConfig);

    /**
     * Holds a second CaPwdBean beside the current one, so callers read the two passwords back
     * through separate getters.
     */
    void saveOldCaPwdConfig(CaPwdBean oldCaPwdConfig);

    void saveKeyAlg(Integer keyAlg);

    /**
     * Returns a boxed Integer while saveHsmConfig has no type parameter, so callers must allow for
     * null here and in getHsmType.
     */
    Integer getKeyAlg();

    CaPwdBean getCaPwdBean();

    CaPwdBean getOldCaPwdBean();

    CaPwdBean getCaServerPwdConfig();

    void saveCaServerPwdConfig(CaPwdBean caServerPwdConfig);

    /**
     * Uses CaSoftServerPwdBean, a different type from the CaPwdBean pair above, so the two server
     * password settings are not interchangeable.
     */
    void saveCaRSAServerPwdConfig(CaSoftServerPwdBean caServerPwdConfig);

    CaSoftServerPwdBean getCaRSAServerPwdConfig();

    void saveDirServerConfig(DirServerConfigBean dirServerConfigBean);

    DirServerConfigBean getDirServerConfig();

    void saveOcspConfig(OcspConfigBean ocspConfigBean);

    OcspConfigBean getOcspConfig();

    void resetConfig();

    boolean verifySystemInitIsOK();

    void saveKmConfig(KmConfigBean kmConfig);

    KmConfigBean getKmConfig();

    /**
     * Writes a separate temporary slot of the same KmConfigBean type, read back only through
     * getTmpKmConfig.
     */
    void saveTmpKmConfig(KmConfigBean kmConfig);

    KmConfigBean getTmpKmConfig();

    HsmCertNameBean getHsmConfig();

    Integer getHsmType();

    void saveHsmConfig(HsmCertNameBean hsmCertNameBean);

    XdjaKmConfigBean getXdjaKmConfigBean();

    void saveXdjaKmConfigBean(XdjaKmConfigBean xdjaKmConfigBean);

    void saveArchiveConfig(ArchiveConfigBean archiveConfigBean);

    ArchiveConfigBean getArchiveConfig();

    void saveKmSystemType(int type);

    /**
     * Saved as a primitive int but returned boxed, so the getter may yield null.
     */
    Integer getKmSystemType();

    /**
     * 对Config对象中的实现了加密注解的字段进行加密
     *
     * @param config
     */
    void encryptConfig(Config config);

    /**
     * 对Config对象中的实现了加密注解的字段进行解密
     *
     * @param config
     */
    void decryptConfig(Config config);

    /**
     * 生成加密信息并保存到数据库
     *
     * @param keyIndex
     * @param encryptKey
     */
    void saveEncryptInfo(Integer keyIndex, String encryptKey);

    /**
     * One boolean picks the direction, and the same String type goes in and out.
     */
    String buildEncOrDecDate(boolean isEnc, String date);
}
