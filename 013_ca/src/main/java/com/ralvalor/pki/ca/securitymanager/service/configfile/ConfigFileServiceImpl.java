/*
 * Keeps the system configuration as one JSON document in the CONFIG_JSON row reached through
 * ConfigFileDao, and gives typed read and write access to its parts. Reads through
 * queryConfigFileByName, getConfigFile and getConfigInfo decrypt the stored PINs and passwords and
 * unwrap the data key, while getConfigNoDecrypt parses the stored JSON as is for fields that are
 * never encrypted. Every save follows one read-modify-write path: load the decrypted config,
 * replace one part, serialise it, and pass it to updateConfigFile, which re-encrypts through
 * encryptConfig before the DAO update. The data key sits in encryptKey, wrapped under the admin
 * CA's encryption certificate unless the crypto device type is the XDJA HSM, where it is used
 * together with encryptKeyIndex.
 */
package com.ralvalor.pki.ca.securitymanager.service.configfile;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.configBasic.bean.ArchiveConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.HsmCertNameBean;
import com.ralvalor.pki.ca.core.configBasic.bean.KmConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.OcspConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.XdjaKmConfigBean;
import com.ralvalor.pki.ca.core.enums.HsmInfoEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.json.JSONException;
import com.ralvalor.pki.ca.core.util.json.JsonMapper;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.ConfigFileVO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.securitymanager.dao.ConfigFileDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.ConfigFileDO;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSymmetricKeyParameters;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4ECBEncryptUtils;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigFileServiceImpl implements ConfigFileService {

    private static final Logger logger = LoggerFactory.getLogger(ConfigFileServiceImpl.class);

    /**
     * Reads and updates the stored config rows; all methods except queryConfigFileByName and
     * updateConfigFile work on the CONFIG_JSON row.
     */
    @Autowired
    ConfigFileDao configFileDao;
    /**
     * Wraps and unwraps the data key with public and private keys, and does the SM4 encryption of
     * values when the device type is not the XDJA HSM.
     */
    @Autowired
    private HsmManager hsmService;

    /**
     * Returns null when no row has this name; otherwise a VO whose fileValue has been decrypted,
     * so its encryptKey is the plain data key in Base64 and its PINs are plaintext.
     */
    public ConfigFileVO queryConfigFileByName(String fileName) {
        try {
            ConfigFileDO configFileDO = configFileDao.getConfigFileByName(fileName);
            if(configFileDO==null){
                return null;
            }
            ConfigFileVO vo = new ConfigFileVO();
            // Spring copies the properties the two types share by name, so the VO keeps the row's
            // other properties and can later be handed back to updateConfigFile.
            BeanUtils.copyProperties(configFileDO,vo);
            Config config = JsonMapper.alwaysMapper().fromJson(vo.getFileValue(), Config.class);
            // Decrypts in place before re-serialising, so the returned JSON is the form
            // updateConfigFile expects to receive and encrypt again.
            decryptConfig(config);
            vo.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            return vo;
        } catch (Exception e) {
            throw new ServiceException("根据文件名获取配置文件信息失败", e);
        }
    }

    /**
     * Writes encryptKey straight into the stored JSON without decrypting or re-encrypting
     * anything, so existing PIN ciphertexts stay as they were and the value must already be in the
     * form decryptConfig expects on disk. A missing row makes getFileValue throw, which surfaces
     * as ServiceException.
     */
    public void updateEncryptKey(String encryptKey) {
        try {
            ConfigFileDO configFileDO = configFileDao.getConfigFileByName(ConfigFileDO.ConfigFileEnum.CONFIG_JSON.getFileName());
            Config config = JsonMapper.alwaysMapper().fromJson(configFileDO.getFileValue(), Config.class);
            config.setEncryptKey(encryptKey);
            configFileDO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            configFileDao.update(configFileDO);
        } catch (Exception e) {
            throw new ServiceException("更新配置文件信息失败", e);
        }
    }

    /**
     * Counterpart of queryConfigFileByName: it takes the decrypted form (plain Base64 key,
     * plaintext PINs) and stores the encrypted form. Passing JSON that is already encrypted would
     * wrap the key and encrypt the PINs a second time, because encryptConfig converts whatever it
     * is given.
     */
    public void updateConfigFile(ConfigFileVO configFile) {
        try {
            ConfigFileDO configFileDO = new ConfigFileDO();
            BeanUtils.copyProperties(configFile,configFileDO);
            configFileDO.setGmtModified(new Date());
            Config config = JsonMapper.alwaysMapper().fromJson(configFileDO.getFileValue(), Config.class);
            encryptConfig(config);
            configFileDO.setFileValue(JsonMapper.nonNullMapper().toJson(config));
            configFileDao.update(configFileDO);
        } catch (Exception e) {
            throw new ServiceException("更新配置文件信息失败", e);
        }
    }

    /**
     * 根据文件名获取配置文件信息
     * @return
     */
    @Override
    public Config getConfigInfo() {
        try {
            // Returns the decrypted config, with plaintext PINs and the unwrapped key in
            // encryptKey; getConfigNoDecrypt is the raw counterpart.
            ConfigFileVO configFileVO = getConfigFile();
            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            return config;
        } catch (final Exception e) {
            logger.error("根据文件名获取配置文件信息失败", e);
            throw new ServiceException("根据文件名获取配置文件信息失败", e);
        }
    }

    /**
     * 获取当前配置t的操作步骤
     * @return
     */
    @Override
    public int getCurrInitStep() {
        try {
            // Reads without decrypting because initStep is never converted by formatConfig, so no
            // CA private key read or HSM call is made here.
            Config config = getConfigNoDecrypt();
            return config.getInitStep();
        } catch (final Exception e) {
            logger.error("获取当前初始化步骤数失败", e);
            throw new ServiceException("获取当前初始化步骤数失败", e);
        }
    }

    /**
     * 验证当前操作步骤是否正确
     * @return
     */
    @Override
    public boolean verifyCurInitStep(int step) {
        try {
            Config config = getConfigNoDecrypt();
            // Example: with initStep 3 stored, verifyCurInitStep(3) is true and
            // verifyCurInitStep(4) is false.
            return step == config.getInitStep();
        } catch (final Exception e) {
            logger.error("判断操作步骤是否正确失败", e);
            throw new ServiceException("判断操作步骤是否正确失败", e);
        }
    }

    /**
     * 保存配置文件信息
     *
     * @param config
     */
    @Override
    public void saveConfigInfo(Config config) {
        try {
            // Loaded only for the row's other properties; its fileValue is replaced wholesale, so
            // the caller's config must carry plaintext PINs and the unwrapped encryptKey, since
            // updateConfigFile encrypts from that.
            ConfigFileVO configFileVO = queryConfigFileByName(ConfigFileDO.ConfigFileEnum.CONFIG_JSON.getFileName());
            if (configFileVO == null) {
                logger.error("配置文件{}不正确", ConfigFileDO.ConfigFileEnum.CONFIG_JSON.getFileName());
                throw new ServiceException("配置文件不正确");
            }
            String fileValue = JsonMapper.alwaysMapper().toJson(config);
            configFileVO.setFileValue(fileValue);
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存配置文件信息失败", e);
            throw new ServiceException("保存配置文件信息失败", e);
        }
    }

    /**
     * Turns the decrypted form into the stored form, in place. A blank encryptKey means encryption
     * is off and nothing changes. Otherwise the key is Base64-decoded first, so the PINs are
     * encrypted with the plain key even after encryptKey itself is replaced by the wrapped value.
     */
    public void encryptConfig(Config config){
        try {
            if(StringUtils.isBlank(config.getEncryptKey())){
                logger.debug("当前系统数据无需加密！");
                return;
            }
            byte[] key = Base64.decode(config.getEncryptKey());
            // The data key is wrapped with the admin CA encryption certificate's public key only
            // when the device type is not the XDJA HSM; for the XDJA HSM encryptKey is stored
            // unchanged.
            if(Constants.CRYPT_DEVICE_TYPE!=Constants.CRYPT_DEVICE_XDJA_HSM){
                // Needs CA_INFO to hold the admin CA entry already; a missing entry makes the next
                // line throw, reported as ServiceException.
                CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
                PublicKey publicKey = caInfoVO.getCaSoftServerPwdBean().getEncCert().getPublicKey();
                byte[] encKey = hsmService.publicKeyEncryptDate(caInfoVO.getKeyAlg(),publicKey,key);
                config.setEncryptKey(Base64.toBase64String(encKey));
            }
            // Must run with the plain key captured above, not with the wrapped value now in
            // encryptKey.
            formatConfig(config,true,key);
        } catch (Exception e) {
            logger.error("加密配置信息失败",e);
            throw new ServiceException("加密配置信息失败",e);
        }
    }

    /**
     * Reverse of encryptConfig, also in place. The key path is chosen from the config's own
     * HsmCertNameBean hsmType, whereas formatDate chooses its cipher from
     * Constants.CRYPT_DEVICE_TYPE.
     */
    public void decryptConfig(Config config){
        try {
            if(StringUtils.isBlank(config.getEncryptKey())){
                logger.debug("当前系统数据无需解密！");
                return;
            }
            byte[] key = null;
            // A present HsmCertNameBean must have hsmType set, since intValue is called on it; a
            // null there fails the whole decrypt as ServiceException.
            if(config.getHsmCertNameBean() != null &&
                    (HsmInfoEnum.XDJA_HSM.getHsmType().intValue() == config.getHsmCertNameBean().getHsmType().intValue())){
                key = Base64.decode(config.getEncryptKey());
            } else {
                // Unwraps with the CA server private key read by CertUtil and writes the plain key
                // back into encryptKey, which is why decrypted JSON carries the plain key and
                // encryptConfig must wrap it again.
                PrivateKey privateKey = CertUtil.readCaServerPrivateKey(false);
                byte[] encryptKeyBase64 = Base64.decode(config.getEncryptKey());
                CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
                key = hsmService.privateKeyDecryptDate(caInfoVO.getKeyAlg(),privateKey,encryptKeyBase64);
                config.setEncryptKey(Base64.toBase64String(key));
            }
            formatConfig(config,false,key);
        } catch (Exception e) {
            logger.error("解密配置信息失败",e);
            throw new ServiceException("解密配置信息失败",e);
        }
    }

    @Override
    public void saveEncryptInfo(Integer keyIndex, String encryptKey) {
        ConfigFileVO configFileVO = getConfigFile();
        try {
            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            config.setEncryptKey(encryptKey);
            config.setEncryptKeyIndex(keyIndex);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
        } catch (Exception e) {
            throw new ServiceException("保存加密密钥信息失败", e);
        }
        updateConfigFile(configFileVO);
    }

    /**
     * 格式化配置中的password
     *
     * @param config
     * @param isEnc
     * @param encKey
     * @throws Exception
     */
    private void formatConfig(Config config,boolean isEnc,byte[] encKey) throws Exception {
        // Only these fields are converted: the three HSM passwords and the privateKeyPin of the
        // CA, old CA, CA server and KM beans. Other parts, such as the temporary KM, XDJA KM and
        // CA soft-server settings, pass through unchanged. Blank or absent values are skipped, so
        // they stay blank in either direction.
        if(config.getHsmCertNameBean()!=null){
            if(StringUtils.isNoneBlank(config.getHsmCertNameBean().getSignCertPwd())){
                config.getHsmCertNameBean().setSignCertPwd(formatDate(isEnc,encKey,config.getEncryptKeyIndex(),config.getHsmCertNameBean().getSignCertPwd()));
            }
            if(StringUtils.isNoneBlank(config.getHsmCertNameBean().getEncCertPwd())){
                config.getHsmCertNameBean().setEncCertPwd(formatDate(isEnc,encKey,config.getEncryptKeyIndex(),config.getHsmCertNameBean().getEncCertPwd()));
            }
            if(StringUtils.isNoneBlank(config.getHsmCertNameBean().getAccessPwd())){
                config.getHsmCertNameBean().setAccessPwd(formatDate(isEnc,encKey,config.getEncryptKeyIndex(),config.getHsmCertNameBean().getAccessPwd()));
            }
        }
        if(config.getCaPwdConfig()!=null&&StringUtils.isNoneBlank(config.getCaPwdConfig().getPrivateKeyPin())){
            config.getCaPwdConfig().setPrivateKeyPin(formatDate(isEnc,encKey,config.getEncryptKeyIndex(),config.getCaPwdConfig().getPrivateKeyPin()));
        }
        if(config.getOldCaPwdBean()!=null&&StringUtils.isNoneBlank(config.getOldCaPwdBean().getPrivateKeyPin())){
            config.getOldCaPwdBean().setPrivateKeyPin(formatDate(isEnc,encKey,config.getEncryptKeyIndex(),config.getOldCaPwdBean().getPrivateKeyPin()));
        }
        if(config.getCaServerPwdConfig()!=null&&StringUtils.isNoneBlank(config.getCaServerPwdConfig().getPrivateKeyPin())){
            config.getCaServerPwdConfig().setPrivateKeyPin(formatDate(isEnc,encKey,config.getEncryptKeyIndex(),config.getCaServerPwdConfig().getPrivateKeyPin()));
        }
        if(config.getKmConfigBean()!=null&&StringUtils.isNoneBlank(config.getKmConfigBean().getPrivateKeyPin())){
            config.getKmConfigBean().setPrivateKeyPin(formatDate(isEnc,encKey,config.getEncryptKeyIndex(),config.getKmConfigBean().getPrivateKeyPin()));
        }
    }

    /**
     * Converts one string; ciphertext is Base64 text on both paths. getBytes() and new String use
     * the platform default charset, so non-ASCII values round-trip only when both ends run with
     * the same default.
     */
    private String formatDate(boolean isEnc,byte[] encKey,Integer encKeyIndex,String date) throws Exception {
        if(isEnc){
            // The XDJA HSM path passes encKeyIndex to the KEK-based SM4-ECB call with PKCS7
            // padding; other device types use hsmService's SM4 with the key alone.
            if(Constants.CRYPT_DEVICE_TYPE==Constants.CRYPT_DEVICE_XDJA_HSM){
                byte[] encByte = GMSSLSM4ECBEncryptUtils.encryptWithKek(encKey,encKeyIndex, SdfAlgIdSymmetric.SGD_SM4_ECB, date.getBytes(),
                        SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
                return Base64.toBase64String(encByte);
            }
            return Base64.toBase64String(hsmService.sm4EncryptDate(encKey,date.getBytes()));
        }
        // Decryption picks its path from the same constant, so a value must be decrypted under the
        // device type that encrypted it.
        if(Constants.CRYPT_DEVICE_TYPE==Constants.CRYPT_DEVICE_XDJA_HSM){
            byte[] encByte = GMSSLSM4ECBEncryptUtils.decryptWithKek(encKey,encKeyIndex, SdfAlgIdSymmetric.SGD_SM4_ECB, Base64.decode(date),
                    SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
            return new String(encByte);
        }
        return new String(hsmService.sm4DecryptDate(encKey,Base64.decode(date)));
    }

    @Override
    public void saveCaPwdConfig(CaPwdBean caPwdBean) {
        try {
            ConfigFileVO configFileVO = getConfigFile();

            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            config.setCaPwdConfig(caPwdBean);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存CA密钥信息失败", e);
            throw new ServiceException("保存CA密钥信息失败", e);
        }
    }

    @Override
    public void saveOldCaPwdConfig(CaPwdBean caPwdBean) {
        try {
            ConfigFileVO configFileVO = getConfigFile();

            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            config.setOldCaPwdBean(caPwdBean);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存旧CA密钥信息失败", e);
            throw new ServiceException("保存旧CA密钥信息失败", e);
        }
    }

    /**
     * keyAlg is never encrypted, but the write still runs the full decrypt and encrypt cycle, so
     * the data key must be usable.
     */
    public void saveKeyAlg(Integer keyAlg) {
        try {
            ConfigFileVO configFileVO = getConfigFile();
            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            config.setKeyAlg(keyAlg);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存本系统使用的密钥算法失败", e);
            throw new ServiceException("保存本系统使用的密钥算法失败", e);
        }
    }


    /**
     * Raw read, since keyAlg is not a converted field.
     */
    public Integer getKeyAlg() {
        try {
            Config config = getConfigNoDecrypt();
            return config.getKeyAlg();
        } catch (Exception e) {
            logger.error("获取本系统使用的密钥算法失败", e);
            throw new ServiceException("获取本系统使用的密钥算法失败", e);
        }
    }

    /**
     * The returned privateKeyPin is already decrypted.
     */
    public CaPwdBean getCaPwdBean() {
        try {
            Config config = getConfigInfo();
            return config.getCaPwdConfig();
        } catch (Exception e) {
            logger.error("获取CA密钥hsm信息失败", e);
            throw new ServiceException("获取CA密钥hsm信息失败", e);
        }
    }

    /**
     * Returns the old-CA bean with its privateKeyPin decrypted.
     */
    public CaPwdBean getOldCaPwdBean() {
        try {
            Config config = getConfigInfo();
            return config.getOldCaPwdBean();
        } catch (Exception e) {
            logger.error("获取旧密钥信息失败", e);
            throw new ServiceException("获取旧密钥信息失败", e);
        }
    }

    /**
     * Returns the CA server bean with its privateKeyPin decrypted.
     */
    public CaPwdBean getCaServerPwdConfig() {
        try {
            Config config = getConfigInfo();
            return config.getCaServerPwdConfig();
        } catch (Exception e) {
            logger.error("获取CA当前服务器证书密钥配置信息失败", e);
            throw new ServiceException("获取CA当前服务器证书密钥配置信息失败", e);
        }
    }

    /**
     * privateKeyPin is taken as plaintext and encrypted on write.
     */
    public void saveCaServerPwdConfig(CaPwdBean caPwdBean) {
        try {
            ConfigFileVO configFileVO = getConfigFile();
            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            config.setCaServerPwdConfig(caPwdBean);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存CA当前服务器证书密钥配置信息失败", e);
            throw new ServiceException("保存CA当前服务器证书密钥配置信息失败", e);
        }
    }

    /**
     * CaSoftServerPwdBean is not among the fields formatConfig converts, so it is stored as given.
     */
    public void saveCaRSAServerPwdConfig(CaSoftServerPwdBean caSoftServerPwdBean) {
        try {
            ConfigFileVO configFileVO = getConfigFile();
            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            config.setCaSoftServerPwdBean(caSoftServerPwdBean);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存CA当前RSA服务器证书密钥配置信息失败", e);
            throw new ServiceException("保存CA当前RSA服务器证书密钥配置信息失败", e);
        }
    }

    @Override
    public CaSoftServerPwdBean getCaRSAServerPwdConfig() {
        try {
            Config config = getConfigInfo();
            return config.getCaSoftServerPwdBean();
        } catch (Exception e) {
            logger.error("获取CA当前RSA服务器证书密钥配置信息失败", e);
            throw new ServiceException("获取CA当前RSA服务器证书密钥配置信息失败", e);
        }
    }

    /**
     * Existing non-blank slaveURL and extranetHttpURL override the incoming bean's values, so this
     * method cannot change or clear them. Example: stored slaveURL non-blank, caller sends
     * another; the stored one is kept. The caller's bean object is modified.
     */
    public void saveDirServerConfig(DirServerConfigBean dirServerConfigBean) {
        try {
            ConfigFileVO configFileVO = getConfigFile();

            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            if(null!=config.getDirServerConfig()) {
                if(StringUtils.isNotBlank(config.getDirServerConfig().getSlaveURL())) {
                    dirServerConfigBean.setSlaveURL(config.getDirServerConfig().getSlaveURL());
                }
                if(StringUtils.isNotBlank(config.getDirServerConfig().getExtranetHttpURL())) {
                    dirServerConfigBean.setExtranetHttpURL(config.getDirServerConfig().getExtranetHttpURL());
                }
            }
            config.setDirServerConfig(dirServerConfigBean);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存LDAP服务器配置失败", e);
            throw new ServiceException("保存LDAP服务器配置失败", e);
        }
    }

    @Override
    public DirServerConfigBean getDirServerConfig() {
        try {
            Config config = getConfigNoDecrypt();
            return config.getDirServerConfig();
        } catch (Exception e) {
            logger.error("读取ldap配置信息失败", e);
            throw new ServiceException("读取ldap配置信息失败", e);
        }
    }

    @Override
    public void saveOcspConfig(OcspConfigBean ocspConfigBean) {
        try {
            ConfigFileVO configFileVO = getConfigFile();

            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            if(null!=config.getOcspConfig()&&StringUtils.isNotBlank(config.getOcspConfig().getNetworkURL())) {
                    ocspConfigBean.setNetworkURL(config.getOcspConfig().getNetworkURL());
            }
            config.setOcspConfig(ocspConfigBean);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存OCSP信息失败", e);
            throw new ServiceException("保存OCSP信息失败", e);
        }
    }

    @Override
    public OcspConfigBean getOcspConfig() {
        try {
            Config config = getConfigNoDecrypt();
            return config.getOcspConfig();
        } catch (Exception e) {
            logger.error("获取OCSP配置信息失败", e);
            throw new ServiceException("获取OCSP配置信息失败", e);
        }
    }

    @Override
    public void resetConfig() {
        try {
            // A fresh Config has no encryptKey, so updateConfigFile stores it unencrypted. Every
            // other setting is dropped, except needLicense: the licence check stays after a reset.
            ConfigFileVO configFileVO = getConfigFile();
            Config config = new Config();
            // Step 0 makes verifySystemInitIsOK return false after the reset.
            config.setInitStep(0);
            config.setNeedLicense(JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class).getNeedLicense());
            configFileVO.setFileValue(JsonMapper.nonNullMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("将config恢复出厂设置失败", e);
            throw new ServiceException("将config恢复出厂设置失败", e);
        }
    }

    @Override
    public boolean verifySystemInitIsOK() {
        try {
            int step = getCurrInitStep();
            // initialisation is complete only once the step is past 8
            if(8>=step){
                return false;
            }
            // Example: a stored initStep of 9 gives true; 8, or the 0 written by resetConfig,
            // gives false.
            return true;
        } catch (final Exception e) {
            logger.error("判断系统是否初始化完成失败", e);
            throw new ServiceException("判断系统是否初始化完成失败", e);
        }
    }

    @Override
    public void saveKmConfig(KmConfigBean kmConfigBean) {
        try {
            ConfigFileVO configFileVO = getConfigFile();

            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            config.setKmConfigBean(kmConfigBean);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存Km配置信息失败", e);
            throw new ServiceException("保存Km配置信息失败", e);
        }
    }

    @Override
    public KmConfigBean getKmConfig() {
        try {
            Config config = getConfigInfo();
            return config.getKmConfigBean();
        } catch (Exception e) {
            logger.error("获取Km配置信息失败", e);
            throw new ServiceException("获取Km配置信息失败", e);
        }
    }

    @Override
    public void saveTmpKmConfig(KmConfigBean kmConfigBean) {
        try {
            ConfigFileVO configFileVO = getConfigFile();

            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            config.setKmTmpConfigBean(kmConfigBean);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存临时Km配置信息失败", e);
            throw new ServiceException("保存临时Km配置信息失败", e);
        }
    }

    /**
     * Returned as stored, since formatConfig does not convert the temporary KM bean.
     */
    public KmConfigBean getTmpKmConfig() {
        try {
            Config config = getConfigInfo();
            return config.getKmTmpConfigBean();
        } catch (Exception e) {
            logger.error("获取临时Km配置信息失败", e);
            throw new ServiceException("获取临时Km配置信息失败", e);
        }
    }

    /**
     * Returns the HSM bean with its sign, enc and access passwords decrypted.
     */
    public HsmCertNameBean getHsmConfig() {
        try {
            Config config = getConfigInfo();
            return config.getHsmCertNameBean();
        } catch (Exception e) {
            logger.error("获取hsm配置信息失败", e);
            throw new ServiceException("获取hsm配置信息失败", e);
        }
    }

    @Override
    public Integer getHsmType() {
        try {
            Config config = getConfigNoDecrypt();
            if(config.getHsmCertNameBean()==null||config.getHsmCertNameBean().getHsmType()==null){
                return null;
            }
            return config.getHsmCertNameBean().getHsmType();
        } catch (Exception e) {
            throw new ServiceException("根据文件名获取配置文件信息失败", e);
        }
    }

    /**
     * Replacing this bean also changes which key path decryptConfig takes on the next read,
     * because it branches on this bean's hsmType; its three passwords are encrypted on write.
     */
    public void saveHsmConfig(HsmCertNameBean hsmCertNameBean) {
        try {
            ConfigFileVO configFileVO = getConfigFile();
            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            config.setHsmCertNameBean(hsmCertNameBean);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存hsm配置信息失败", e);
            throw new ServiceException("保存hsm配置信息失败", e);
        }
    }

    @Override
    public XdjaKmConfigBean getXdjaKmConfigBean() {
        try {
            Config config = getConfigInfo();
            return config.getXdjaKmConfigBean();
        } catch (Exception e) {
            logger.error("获取获取示例厂商KM配置信息失败", e);
            throw new ServiceException("获取获取示例厂商KM配置信息失败", e);
        }

    }

    @Override
    public void saveXdjaKmConfigBean(XdjaKmConfigBean xdjaKmConfigBean) {
        try {
            ConfigFileVO configFileVO = getConfigFile();
            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(),Config.class);
            config.setXdjaKmConfigBean(xdjaKmConfigBean);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (final Exception e) {
            logger.error("保存示例厂商KM配置信息失败", e);
            throw new ServiceException("保存示例厂商KM配置信息失败", e);
        }
    }

    /**
     * 保存审计参数配置
     * @param archiveConfigBean
     */
    @Override
    public void saveArchiveConfig(ArchiveConfigBean archiveConfigBean) {
        try {

            // The archive settings are not converted by formatConfig and are stored as given.
            ConfigFileVO configFileVO = getConfigFile();
            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            config.setArchiveConfig(archiveConfigBean);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存审计参数配置失败", e);
            throw new ServiceException("保存审计参数配置失败", e);
        }
    }

    /**
     * 获取审计参数配置
     * @return
     */
    @Override
    public ArchiveConfigBean getArchiveConfig(){
        try {
            // Full decrypted load, though the archive part itself is never converted.
            final Config config = getConfigInfo();
            return config.getArchiveConfig();

        } catch (Exception e) {
            logger.error("获取审计参数配置失败", e);
            throw new ServiceException("获取审计参数配置失败", e);
        }
    }

    @Override
    public void saveKmSystemType(int kmSystemType) {
        try {
            // kmSystemType is not converted, but the save still runs the full decrypt and encrypt
            // cycle.
            ConfigFileVO configFileVO = getConfigFile();
            Config config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
            config.setKmSystemType(kmSystemType);
            configFileVO.setFileValue(JsonMapper.alwaysMapper().toJson(config));
            updateConfigFile(configFileVO);
        } catch (Exception e) {
            logger.error("保存km系统类型失败", e);
            throw new ServiceException("保存km系统类型失败", e);
        }
    }

    @Override
    public Integer getKmSystemType() {
        try {
            // Raw read, since kmSystemType is not a converted field.
            Config config = getConfigNoDecrypt();
            return config.getKmSystemType();
        } catch (Exception e) {
            logger.error("获取km系统类型失败", e);
            throw new ServiceException("获取km系统类型失败", e);
        }
    }

    /**
     * Decrypted load of the CONFIG_JSON row; unlike queryConfigFileByName it throws
     * ServiceException instead of returning null.
     */
    private ConfigFileVO getConfigFile(){
        ConfigFileVO configFileVO = queryConfigFileByName(ConfigFileDO.ConfigFileEnum.CONFIG_JSON.getFileName());
        if(configFileVO==null){
            logger.error("配置文件{}不正确",ConfigFileDO.ConfigFileEnum.CONFIG_JSON.getFileName());
            throw new ServiceException("配置文件不正确");
        }
        return configFileVO;
    }

    /**
     * Raw parse: PINs stay encrypted and encryptKey stays in its stored form, so use it only for
     * fields formatConfig does not touch. JSONException is left to callers, each of which wraps
     * it.
     */
    private Config getConfigNoDecrypt() throws JSONException {
        ConfigFileDO configFileDO = configFileDao.getConfigFileByName(ConfigFileDO.ConfigFileEnum.CONFIG_JSON.getFileName());
        if(configFileDO==null){
            logger.error("配置文件{}不正确",ConfigFileDO.ConfigFileEnum.CONFIG_JSON.getFileName());
            throw new ServiceException("配置文件不正确");
        }
        Config config = JsonMapper.alwaysMapper().fromJson(configFileDO.getFileValue(), Config.class);
        return config;
    }

    @Override
    public String buildEncOrDecDate(boolean isEnc,String date){
        if(StringUtils.isBlank(date)){
            return date;
        }
        // Loads the decrypted config to get the unwrapped data key from encryptKey; when the
        // device type is not the XDJA HSM the stored value is the wrapped key.
        ConfigFileVO configFileVO = queryConfigFileByName(ConfigFileDO.ConfigFileEnum.CONFIG_JSON.getFileName());
        if(configFileVO==null){
            logger.error("配置文件{}不正确",ConfigFileDO.ConfigFileEnum.CONFIG_JSON.getFileName());
            throw new ServiceException("配置文件不正确");
        }

        Config config;
        try {
            config = JsonMapper.alwaysMapper().fromJson(configFileVO.getFileValue(), Config.class);
        } catch (Exception e) {
            throw new ServiceException("解析配置文件失败", e);
        }
        if(StringUtils.isBlank(config.getEncryptKey())){
            logger.debug("当前系统数据无需加密！");
            return date;
        }
        try {
            // Same branches as formatDate, with the key index from the config, so a value
            // encrypted here decrypts there and the reverse.
            byte[] encKey = Base64.decode(config.getEncryptKey());
            if(isEnc){
                if(Constants.CRYPT_DEVICE_TYPE==Constants.CRYPT_DEVICE_XDJA_HSM){
                    byte[] encByte = GMSSLSM4ECBEncryptUtils.encryptWithKek(encKey,config.getEncryptKeyIndex(), SdfAlgIdSymmetric.SGD_SM4_ECB, date.getBytes(),
                            SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
                    return Base64.toBase64String(encByte);
                }
                return Base64.toBase64String(hsmService.sm4EncryptDate(encKey,date.getBytes()));
            }
            if(Constants.CRYPT_DEVICE_TYPE==Constants.CRYPT_DEVICE_XDJA_HSM){
                byte[] encByte = GMSSLSM4ECBEncryptUtils.decryptWithKek(encKey,config.getEncryptKeyIndex(), SdfAlgIdSymmetric.SGD_SM4_ECB, Base64.decode(date),
                        SdfSymmetricKeyParameters.PaddingType.PKCS7Padding);
                return new String(encByte);
            }
            return new String(hsmService.sm4DecryptDate(encKey,Base64.decode(date)));
        } catch (Exception e) {
            logger.error("加密解密数据信息失败",e);
            throw new ServiceException("加密解密数据信息失败",e);
        }
    }

}
