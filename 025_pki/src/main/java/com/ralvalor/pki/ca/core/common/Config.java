/*
 * Holds the CA's persisted settings: the initialization step, the directory, OCSP, KM, HSM and
 * archive beans, the password beans, the key algorithm and the configuration encryption key with
 * its index. getConfig turns a JSON file into an instance through FileUtils.read and JsonMapper.
 * saveConfig serializes the whole instance and hands it to FileUtils.save for the same kind of
 * path. A caller that wants to change one setting therefore has to load the full object, modify it
 * and save it again; ConfigUtil does exactly this for each field it updates.
 */
package com.ralvalor.pki.ca.core.common;

import com.ralvalor.pki.ca.core.configBasic.bean.ArchiveConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.HsmCertNameBean;
import com.ralvalor.pki.ca.core.configBasic.bean.KmConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.OcspConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.XdjaKmConfigBean;
import com.ralvalor.pki.ca.core.util.FileUtils;
import com.ralvalor.pki.ca.core.util.json.JsonMapper;

import org.apache.commons.lang3.StringUtils;

public class Config {

    /**
     * ConfigUtil treats a value above 11 as a finished initialization, checks requests against the
     * exact stored value, and resetConfig sets it back to 0.
     */
    private int initStep; // 系统初始化步骤

    private DirServerConfigBean dirServerConfig; // 目录服务配置信息

    private CaPwdBean caPwdConfig; // CA口令

    private CaPwdBean caServerPwdConfig; // CA服务口令

    private OcspConfigBean ocspConfig; // OCSP服务配置信息

    private KmConfigBean kmConfigBean;
    //km配置临时信息
    private KmConfigBean kmTmpConfigBean;

    private HsmCertNameBean hsmCertNameBean; // 加密机配置信息

    private CaPwdBean oldCaPwdBean; // 密钥同步，老CA口令

    /**
     * Stored through ConfigUtil.saveKeyAlg and read back by ConfigUtil.getKeyAlg; because it is an
     * Integer, it stays null in a Config that never had it set, such as the one written by
     * resetConfig.
     */
    private Integer keyAlg; // 密钥算法

    private String kmUrl;
    private String kmPort;
    private XdjaKmConfigBean xdjaKmConfigBean;

    //自定义的km System类型
    private int kmSystemType;


    public int getKmSystemType() {
        return kmSystemType;
    }

    public void setKmSystemType(int kmSystemType) {
        this.kmSystemType = kmSystemType;
    }

    //只将CA自己的归档信息放入config中
    private ArchiveConfigBean archiveConfig;
    //是否需要导入license文件
    private Integer needLicense;
    //配置信息加密密钥（SM4）
    private String encryptKey;
    //配置信息加密密钥索引
    private Integer encryptKeyIndex;

    public int getInitStep() {
        return initStep;
    }

    public void setInitStep(int initStep) {
        this.initStep = initStep;
    }

    @Override
    public String toString() {
        // Prints only initStep, so logging a Config does not output the password beans, the
        // encryption key or any other bean.
        return "Config [initStep=" + initStep + "]";
    }

    /**
     * 获取config信息
     * @param path 文件路径
     * @return 读取或解析失败时返回null
     */
    public static Config getConfig(String path) {
        // A blank path returns null before any file access. That is the same result as an empty
        // file or a read or parse failure, so callers cannot tell these cases apart and must check
        // for null.
        if (StringUtils.isBlank(path)) {
            return null;
        }

        JsonMapper mapper = JsonMapper.alwaysMapper();
        Config config = null;
        try {
            String content = FileUtils.read(path);
            if (StringUtils.isBlank(content)) {
                return null;
            }
            config = mapper.fromJson(content, Config.class);
        } catch (Exception e) {
            // 读取或解析失败时返回null
        }
        return config;
    }

    /**
     * 保存config信息
     * @param config
     * @param path 文件路径
     */
    public static void saveConfig(Config config, String path) throws Exception{
        // Null is rejected before serialization, so nothing is written for a null config.
        if (null == config) {
            throw new IllegalArgumentException("配置文件不能null");
        }
        JsonMapper mapper = JsonMapper.alwaysMapper();
        // The content comes only from this instance; nothing is merged with what the file
        // currently holds.
        String content = mapper.toJson(config);
        FileUtils.save(content, path);
    }

    public DirServerConfigBean getDirServerConfig() {
        return dirServerConfig;
    }

    public void setDirServerConfig(DirServerConfigBean dirServerConfig) {
        this.dirServerConfig = dirServerConfig;
    }

    public CaPwdBean getCaPwdConfig() {
        return caPwdConfig;
    }

    public void setCaPwdConfig(CaPwdBean caPwdConfig) {
        this.caPwdConfig = caPwdConfig;
    }

    public CaPwdBean getCaServerPwdConfig() {
        return caServerPwdConfig;
    }

    public void setCaServerPwdConfig(CaPwdBean caServerPwdConfig) {
        this.caServerPwdConfig = caServerPwdConfig;
    }

    public OcspConfigBean getOcspConfig() {
        return ocspConfig;
    }

    public void setOcspConfig(OcspConfigBean ocspConfig) {
        this.ocspConfig = ocspConfig;
    }

    public KmConfigBean getKmConfigBean() {
        return kmConfigBean;
    }

    public void setKmConfigBean(KmConfigBean kmConfigBean) {
        this.kmConfigBean = kmConfigBean;
    }

    public KmConfigBean getKmTmpConfigBean() {
        return kmTmpConfigBean;
    }

    public void setKmTmpConfigBean(KmConfigBean kmTmpConfigBean) {
        this.kmTmpConfigBean = kmTmpConfigBean;
    }

    public HsmCertNameBean getHsmCertNameBean() {
        return hsmCertNameBean;
    }

    public void setHsmCertNameBean(HsmCertNameBean hsmCertNameBean) {
        this.hsmCertNameBean = hsmCertNameBean;
    }

    public CaPwdBean getOldCaPwdBean() {
        return oldCaPwdBean;
    }

    public void setOldCaPwdBean(CaPwdBean oldCaPwdBean) {
        this.oldCaPwdBean = oldCaPwdBean;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public CaSoftServerPwdBean getCaSoftServerPwdBean() {
        return caSoftServerPwdBean;
    }

    public String getKmUrl() {
        return kmUrl;
    }

    public void setKmUrl(String kmUrl) {
        this.kmUrl = kmUrl;
    }

    public String getKmPort() {
        return kmPort;
    }

    public void setKmPort(String kmPort) {
        this.kmPort = kmPort;
    }

    public void setCaSoftServerPwdBean(CaSoftServerPwdBean caSoftServerPwdBean) {
        this.caSoftServerPwdBean = caSoftServerPwdBean;
    }

    /**
     * Holds the soft RSA CA service password bean written by ConfigUtil.saveCaRSAServerPwdConfig;
     * it is declared below its accessors, which Java permits for fields.
     */
    private CaSoftServerPwdBean caSoftServerPwdBean; // RSA CA服务口令

    public XdjaKmConfigBean getXdjaKmConfigBean() {
        return xdjaKmConfigBean;
    }

    public void setXdjaKmConfigBean(XdjaKmConfigBean xdjaKmConfigBean) {
        this.xdjaKmConfigBean = xdjaKmConfigBean;
    }

    public ArchiveConfigBean getArchiveConfig() {
        return archiveConfig;
    }

    public void setArchiveConfig(ArchiveConfigBean archiveConfig) {
        this.archiveConfig = archiveConfig;
    }

    public Integer getNeedLicense() {
        return needLicense;
    }

    public void setNeedLicense(Integer needLicense) {
        this.needLicense = needLicense;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public Integer getEncryptKeyIndex() {
        return encryptKeyIndex;
    }

    public void setEncryptKeyIndex(Integer encryptKeyIndex) {
        this.encryptKeyIndex = encryptKeyIndex;
    }
}
