/*
 * Spring component that resolves file locations and scalar settings from the Spring Environment,
 * and reads and updates config.json through Config. The file path is the config.path property with
 * "config.json" appended. Every getter reloads the file from disk, so nothing is cached between
 * calls. Every save method follows the same read-modify-write order: load the full Config, replace
 * one section, then write the full object back, which keeps the other sections as they were. Two
 * static fields are filled by Spring through @Value setter methods when the component is created.
 */
package com.ralvalor.pki.ca.core.common;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.configBasic.bean.ArchiveConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.HsmCertNameBean;
import com.ralvalor.pki.ca.core.configBasic.bean.KmConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.OcspConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.XdjaKmConfigBean;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 读取config.json文件的工具类
 */
@Component
public class ConfigUtil {

    // 配置文件名
    private static final String CONFIG_JSON = "config.json";
    // 配置文件所在目录
    private static final String CONFIG_PATH = "config.path";

    //证书策略
    private static final String CERT_POLICY = "cert.policy";

    private static final String TOMCAT_PATH = "tomcat.path";

    private static final String TOMCAT_HTTPS_PORT = "https.port";

    private static final String CRYPT_DEVICE_TYPE = "crypt.device.type";
    
    //信封算法
    private static final String ENC_IS_KM = "enc.is.km"; 
    
    private static final String KM_NOT_SUPPORT_DN = "km.not.support.dn";
    //密钥服务对外数据支持格式（0.PKCS8格式 1.rowdata格式）
    private static final String SIGN_ALG_FORMAT_FLAG = "sign.alg.format.flag";
    
    /**
     * Static so that static code can read it, but it is only populated once Spring instantiates
     * this component and calls getSymmetryUseFile; before that it holds false.
     */
    public static boolean symmetry_use_file;

    @Value("${symmetry.useFile}")
    public void getSymmetryUseFile(String useFile) {
        // Only the exact string "1" yields true; "true", "01" or a blank value all give false.
        ConfigUtil.symmetry_use_file = "1".equals(useFile);
    }

    /**
     * 获取系统license添加路径
     */
    private static final String LICENSE_PATH = "license";
    
    /**
     * Stays null until Spring injects symmetry.oid through getSymmetryOid.
     */
    public static String symmetry_oid;
    
    @Value("${symmetry.oid}")
    public void getSymmetryOid(String oid) {
    	ConfigUtil.symmetry_oid = oid;
    }

    public static String getConfigPath(Environment env) {
        // Plain concatenation with no separator, so config.path must end with a path separator:
        // "/opt/ca/conf/" gives "/opt/ca/conf/config.json", while "/opt/ca/conf" gives
        // "/opt/ca/confconfig.json".
        return env.getProperty(CONFIG_PATH) + CONFIG_JSON;
    }

    /**
     * 获取配置文件所在目录（config.path）
     * @param env
     * @return
     */
    public static String getRootConfigPath(Environment env) {
        return env.getProperty(CONFIG_PATH);
    }

    /**
     * 获取系统license 绝对路径  config.path+ license ，结果将命名为config.path/license
     * @param env
     * @return
     */
    public static String getLicensePath(Environment env) {
        // Follows the same concatenation rule: with config.path "/opt/ca/conf/" the license path
        // is "/opt/ca/conf/license".
        return env.getProperty(CONFIG_PATH) + LICENSE_PATH;
    }

    /**
     * 获取证书策略（1-说明用一个证书，2-说明用2个证书）
     * @param env
     * @return
     */
    public static String getCertPolicy(Environment env) {
        return env.getProperty(CERT_POLICY);
    }

    /**
     * 获取配置文件内容
     * @param env
     * @return
     */
    public static Config getConfigInfo(Environment env) {
        // Reads and parses the file on every call. The result is null when the file is empty,
        // unreadable or unparsable, and the callers below that dereference it then throw
        // NullPointerException.
        Config cfg = Config.getConfig(ConfigUtil.getConfigPath(env));
        return cfg;
    }

    /**
     * 获取系统初始化步骤
     * @param env
     * @return
     */
    public static int getCurrInitStep(Environment env) {
        Config config = getConfigInfo(env);
        // A readable file without an initStep value yields 0, because the field is a primitive
        // int; a file that cannot be read throws NullPointerException here instead.
        return config.getInitStep();
    }

    /**
     * 校验当前请求与初始步骤是否对应
     * @param env
     * @param step
     * @return
     */
    public static boolean verifyCurInitStep(Environment env, int step) {
        Config config = getConfigInfo(env);
        // Tests for equality only, so a request for step 5 passes only while exactly 5 is stored,
        // not once the stored step has moved past it.
        return step == config.getInitStep();
    }

    /**
     * 保存配置文件
     * @param config
     * @param env
     * @throws Exception
     */
    public static void saveConfigInfo(Config config, Environment env) throws Exception {
        String path = getConfigPath(env);
        Config.saveConfig(config, path);
    }

    /**
     * 保存配置文件中的CA口令
     * @param env
     * @param caPwdBean
     * @throws Exception
     */
    public static void saveCaPwdConfig(Environment env, CaPwdBean caPwdBean) throws Exception {
        // The whole file is loaded first so that replacing the CA password keeps every other
        // section; saving a fresh Config at this point would erase them.
        Config config = getConfigInfo(env);
        config.setCaPwdConfig(caPwdBean);
        saveConfigInfo(config, env);
    }

    /**
     * 保存配置文件中的老CA口令
     * @param env
     * @param caPwdBean
     * @throws Exception
     */
    public static void saveOldCaPwdConfig(Environment env, CaPwdBean caPwdBean) throws Exception {
        Config config = getConfigInfo(env);
        config.setOldCaPwdBean(caPwdBean);
        saveConfigInfo(config, env);
    }

    /**
     * 保存配置文件中密钥算法
     * @param env
     */
    public static void saveKeyAlg(Environment env, Integer keyAlg) throws Exception {
        Config config = getConfigInfo(env);
        config.setKeyAlg(keyAlg);
        saveConfigInfo(config, env);
    }


    /**
     * 获取配置文件中密钥算法
     * @param env
     */
    public static Integer getKeyAlg(Environment env) throws Exception {
        Config config = getConfigInfo(env);
        return config.getKeyAlg();
    }

    /**
     * 获取配置文件中保存的CA口令
     * @param environment
     * @return
     */
    public static CaPwdBean getCaPwdBean(Environment environment) {
        Config config = getConfigInfo(environment);
        return config.getCaPwdConfig();
    }

    /**
     * 获取配置文件中保存的老CA口令
     * @param environment
     * @return
     */
    public static CaPwdBean getOldCaPwdBean(Environment environment) {
        Config config = getConfigInfo(environment);
        return config.getOldCaPwdBean();
    }

    /**
     * 获取配置文件中保存的CA服务口令
     * @param environment
     * @return
     */
    public static CaPwdBean getCaServerPwdConfig(Environment environment) throws Exception {
        Config config = getConfigInfo(environment);
        return config.getCaServerPwdConfig();
    }

    /**
     * 保存配置文件中的CA服务口令
     * @param environment
     * @param caPwdBean
     * @throws Exception
     */
    public static void saveCaServerPwdConfig(Environment environment, CaPwdBean caPwdBean) throws Exception {
        Config config = getConfigInfo(environment);
        config.setCaServerPwdConfig(caPwdBean);
        saveConfigInfo(config, environment);
    }

    /**
     * 保存配置文件中的软RSACA CA服务口令
     * @param environment
     * @param caSoftServerPwdBean
     * @throws Exception
     */
    public static void saveCaRSAServerPwdConfig(Environment environment, CaSoftServerPwdBean caSoftServerPwdBean) throws Exception {
        Config config = getConfigInfo(environment);
        config.setCaSoftServerPwdBean(caSoftServerPwdBean);
        saveConfigInfo(config, environment);
    }

    /**
     * 获取配置文件中的软RSACA CA服务口令
     * @param environment
     * @return
     * @throws Exception
     */
    public static CaSoftServerPwdBean getCaRSAServerPwdConfig(Environment environment) throws Exception {
        Config config = getConfigInfo(environment);
        return config.getCaSoftServerPwdBean();
    }

    /**
     * 保存目录服务配置
     * @param environment
     * @param dirServerConfigBean
     * @throws Exception
     */
    public static void saveDirServerConfig(Environment environment, DirServerConfigBean dirServerConfigBean) throws Exception {
        Config config = getConfigInfo(environment);
        // Values already stored for slaveURL and extranetHttpURL take precedence over the incoming
        // bean. A non-blank stored value overwrites the caller's value, so this method cannot
        // change those two once they are set. A blank stored value lets the incoming value
        // through.
        if (null != config.getDirServerConfig()){
            if (StringUtils.isNotBlank(config.getDirServerConfig().getSlaveURL())){
                // Writes into the caller's bean, so after the call that bean matches what was
                // saved.
                dirServerConfigBean.setSlaveURL(config.getDirServerConfig().getSlaveURL());
            }
            if (StringUtils.isNotBlank(config.getDirServerConfig().getExtranetHttpURL())){
                dirServerConfigBean.setExtranetHttpURL(config.getDirServerConfig().getExtranetHttpURL());
            }
        }
        config.setDirServerConfig(dirServerConfigBean);
        saveConfigInfo(config, environment);
    }

    /**
     * 获取目录服务配置文件
     * @param environment
     * @return
     */
    public static DirServerConfigBean getDirServerConfig(Environment environment) {
        Config config = getConfigInfo(environment);
        return config.getDirServerConfig();
    }

    /**
     * 保存OCSP服务配置信息
     * @param env
     * @param ocspConfigBean
     * @throws Exception
     */
    public static void saveOcspConfig(Environment env, OcspConfigBean ocspConfigBean) throws Exception {
        Config config = getConfigInfo(env);
        // Applies the same precedence rule to the OCSP network URL; the null check before && keeps
        // a missing OCSP section from being dereferenced.
        if(null != config.getOcspConfig() && StringUtils.isNotBlank(config.getOcspConfig().getNetworkURL())){
            ocspConfigBean.setNetworkURL(config.getOcspConfig().getNetworkURL());
        }
        config.setOcspConfig(ocspConfigBean);
        saveConfigInfo(config, env);
    }

    /**
     * 获取OCSP服务配置文件
     * @param environment
     * @return
     */
    public static OcspConfigBean getOcspConfig(Environment environment) {
        Config config = getConfigInfo(environment);
        return config.getOcspConfig();
    }

    /**
     * 系统重置，重置配置文件中的初始化步骤
     * @param env
     * @throws Exception
     */
    public static void resetConfig(Environment env) throws Exception{
        // Writes a brand-new Config instead of loading the existing one. Every other section,
        // including the password beans and the encryption key, is therefore dropped, and only
        // initStep 0 remains.
        Config config = new Config();
        config.setInitStep(0);
        Config.saveConfig(config, ConfigUtil.getConfigPath(env));
    }

    /**
     * 校验系统初始化是否完成
     * @param env
     * @return
     */
    public static boolean verifySystemInitIsOK(Environment env){
        int step = getCurrInitStep(env);
        //当前步骤大于11（所有初始化步骤已完成），则系统初始化成功
        if(11 < step) {
            return true;
        }
        return false;
    }

    /**
     * 获取tomcat路径
     * @param environment
     * @return
     */
    public static String getTomcatPath(Environment environment){
        return environment.getProperty(TOMCAT_PATH);
    }

    /**
     * 获取tomcat端口
     * @param environment
     * @return
     */
    public static Integer getTomcatHttpsPort(Environment environment){
        // Integer.valueOf throws NumberFormatException when https.port is absent (null) or not
        // numeric; getCryptDeviceType and getSignAlgFormatFlag follow the same rule for their
        // properties.
        return Integer.valueOf(environment.getProperty(TOMCAT_HTTPS_PORT));
    }

    /**
     * 保存km配置信息
     * @param environment
     * @param kmConfigBean
     */
    public static void saveKmConfig(Environment environment, KmConfigBean kmConfigBean) throws Exception {
        Config config = getConfigInfo(environment);
        config.setKmConfigBean(kmConfigBean);
        saveConfigInfo(config, environment);
    }

    /**
     * 获取km的配置信息
     * @param environment
     * @return
     */
    public static KmConfigBean getKmConfig(Environment environment) throws Exception {
        Config config = getConfigInfo(environment);
        return config.getKmConfigBean();
    }


    /**
     * 保存km临时配置信息
     * @param environment
     * @param kmConfigBean
     */
    public static void saveTmpKmConfig(Environment environment, KmConfigBean kmConfigBean) throws Exception {
        // Writes only the temporary KM slot; the KM configuration saved by saveKmConfig stays as
        // it was.
        Config config = getConfigInfo(environment);
        config.setKmTmpConfigBean(kmConfigBean);
        saveConfigInfo(config, environment);
    }

    /**
     * 获取km的临时配置信息
     * @param environment
     * @return
     */
    public static KmConfigBean getTmpKmConfig(Environment environment) throws Exception {
        Config config = getConfigInfo(environment);
        return config.getKmTmpConfigBean();
    }




    /**
     * 获取加密机连接配置
     * @param environment
     * @return
     */
    public static HsmCertNameBean getHsmConfig(Environment environment) throws Exception{
        Config config = getConfigInfo(environment);
        return config.getHsmCertNameBean();
    }

    /**
     * 保存加密机连接配置
     * @param environment
     * @param hsmCertNameBean
     */
    public static void saveHsmConfig(Environment environment, HsmCertNameBean hsmCertNameBean) throws Exception {
        Config config = getConfigInfo(environment);
        config.setHsmCertNameBean(hsmCertNameBean);
        saveConfigInfo(config, environment);
    }

    /**
     * 获取加密设备类型（1-加密机，2-KM）
     * @param environment
     * @return
     */
    public static Integer getCryptDeviceType(Environment environment){
        return Integer.valueOf(environment.getProperty(CRYPT_DEVICE_TYPE));
    }
    
    /**
     * 获取KMurl
     * @param environment
     * @return
     */
    public static String getKmUrl(Environment environment){
    	// Read from the km.url environment property, not from the kmUrl field held in config.json.
    	return environment.getProperty("km.url");
    }
    
    /**
     * 获取kmPort
     * @param environment
     * @return
     */
    public static String getkmPort(Environment environment){
    	return environment.getProperty("km.port");
    }
    
    /**
     * 信封算法是否使用km
     * true为使用km
     * @param environment
     * @return
     */
    public static boolean getEncIsKm(Environment environment){
    	
    	// The result comes from Constants.IS_KM, not from the environment argument or the
    	// enc.is.km property.
    	return Constants.IS_KM;
    }

    public static XdjaKmConfigBean getXdjaKmConfigBean(Environment environment) {
        Config config = getConfigInfo(environment);
        return config.getXdjaKmConfigBean();
    }

    public static void saveXdjaKmConfigBean(Environment environment, XdjaKmConfigBean xdjaKmConfigBean) throws Exception{
        Config config = getConfigInfo(environment);
        config.setXdjaKmConfigBean(xdjaKmConfigBean);
        saveConfigInfo(config, environment);
    }

    /**
     * 密钥服务对外数据支持格式（0.PKCS8格式 1.rowdata格式）
     * @return
     */
    public static Integer getSignAlgFormatFlag(Environment environment) {
        return Integer.valueOf(environment.getProperty(SIGN_ALG_FORMAT_FLAG));
    }
    
    public static String getKmNotSupportDn(Environment environment) {
        return environment.getProperty(KM_NOT_SUPPORT_DN);
    }

    /**
     * 保存归档配置，只保存CA证书的归档配置
     * @param env
     * @param archiveConfigBean 归档配置
     * @throws Exception
     */
    public static void saveArchiveConfig(Environment env, ArchiveConfigBean archiveConfigBean) throws Exception {
        // Replaces the whole archive section with the given bean; unlike the directory and OCSP
        // saves, no stored values are carried over.
        Config config = getConfigInfo(env);
        config.setArchiveConfig(archiveConfigBean);
        saveConfigInfo(config, env);
    }

    /**
     * 获取归档配置文件,只需获取CA证书的归档配置就行
     * @param env
     * @return
     */
    public static ArchiveConfigBean getArchiveConfig(Environment env) {
        Config config = getConfigInfo(env);
        return config.getArchiveConfig();
    }
}
