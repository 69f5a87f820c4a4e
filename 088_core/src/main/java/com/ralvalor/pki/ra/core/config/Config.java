/*
 * Holds every system setting as a single mutable bean that is stored as a JSON file: getConfig
 * reads and parses the file, saveConfig serializes and writes it, and getConfigInit builds a
 * default instance for when no file exists yet. Nested beans (CA server, RA server, archive
 * settings, AWS HSM settings) are plain objects serialized inside the same JSON document. Callers
 * are expected to check getConfig's result for null, since every load failure collapses to null
 * rather than an exception. The toString output masks the secret values so the object can be
 * logged.
 */
package com.ralvalor.pki.ra.core.config;

import com.ralvalor.pki.ra.core.util.file.FileUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 系统设置的所有配置项
 *
 */
public class Config {

	/**
	 * 设置的初始化步骤（第几步）
	 */
	private int initStep;

	/**
	 * 初始化标志
	 */
	private int isInit;

	/**
	 * 系统重启标志
	 */
	private int isReboot;

	/**
	 * 是否使用密码机
	 */
	private Integer isHsm;

	/**
	 * 密钥算法名称
	 */
	private String keyAlgName;

	/**
	 * 签名算法
	 */
	private String sigAlgName;

	/**
	 * CASERVER配置信息
	 */
	private CaServerConf caServerConf;

	/**
	 * raServerConfig配置信息
	 */
	private RaServerConfig raServerConfig;

	/**
	 * RA架构baseDN
	 */
	private String raBaseDn;

	/**
	 * 默认容器名
	 */
	private String defaultContainer;

    /**
     * 归档配置信息
     *
     */
    private ArchiveConfigBean archiveConfigBean;

    /**
     * 加密密钥序号
     */
    private int encryptKeyIndex;

    /**
     * 加密密钥
     */
    private String encryptKey;

    /**
     * SCEP证书模板序号
     */
    private String scepTempNo;

    /**
     * AWS CloudHSM 配置（isHsm 为 4 时使用）
     */
    private AwsHsmConf awsHsmConf;

    public AwsHsmConf getAwsHsmConf() {
        return awsHsmConf;
    }

    public void setAwsHsmConf(AwsHsmConf awsHsmConf) {
        this.awsHsmConf = awsHsmConf;
    }

    public String getScepTempNo() {
        return scepTempNo;
    }

    public void setScepTempNo(String scepTempNo) {
        this.scepTempNo = scepTempNo;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public int getEncryptKeyIndex() {
        return encryptKeyIndex;
    }

    public void setEncryptKeyIndex(int encryptKeyIndex) {
        this.encryptKeyIndex = encryptKeyIndex;
    }

    public String getDefaultContainer() {
        return defaultContainer;
    }

    public void setDefaultContainer(String defaultContainer) {
        this.defaultContainer = defaultContainer;
    }

    public String getRaBaseDn() {
        return raBaseDn;
    }

    public void setRaBaseDn(String raBaseDn) {
        this.raBaseDn = raBaseDn;
    }

    public int getInitStep() {
        return initStep;
    }

    public void setInitStep(int initStep) {
        this.initStep = initStep;
    }

    public int getIsInit() {
        return isInit;
    }

    public void setIsInit(int isInit) {
        this.isInit = isInit;
    }

    public int getIsReboot() {
        return isReboot;
    }

    public void setIsReboot(int isReboot) {
        this.isReboot = isReboot;
    }

    /**
     * Unlike the other flags this is a boxed Integer, so it stays null when absent from the JSON
     * or left unset by getConfigInit, and unboxing it without a check throws NullPointerException.
     */
    public Integer getIsHsm() {
        return isHsm;
    }

    public void setIsHsm(Integer isHsm) {
        this.isHsm = isHsm;
    }

    public CaServerConf getCaServerConf() {
        return caServerConf;
    }

    public void setCaServerConf(CaServerConf caServerConf) {
        this.caServerConf = caServerConf;
    }

    public RaServerConfig getRaServerConfig() {
        return raServerConfig;
    }

    public void setRaServerConfig(RaServerConfig raServerConfig) {
        this.raServerConfig = raServerConfig;
    }

    public String getKeyAlgName() {
        return keyAlgName;
    }

    public void setKeyAlgName(String keyAlgName) {
        this.keyAlgName = keyAlgName;
    }

    public String getSigAlgName() {
        return sigAlgName;
    }

    public void setSigAlgName(String sigAlgName) {
        this.sigAlgName = sigAlgName;
    }

    public ArchiveConfigBean getArchiveConfigBean() {
        return archiveConfigBean;
    }

    public void setArchiveConfigBean(ArchiveConfigBean archiveConfigBean) {
        this.archiveConfigBean = archiveConfigBean;
    }

    /**
     * encryptKey prints as null when unset and as ****** otherwise, and the embedded
     * RaServerConfig masks its own key password the same way, so the secret values stay out of
     * this output.
     */
    @Override
    public String toString() {
        return "Config{" +
                "initStep=" + initStep +
                ", isInit=" + isInit +
                ", isReboot=" + isReboot +
                ", isHsm=" + isHsm +
                ", keyAlgName='" + keyAlgName + '\'' +
                ", sigAlgName='" + sigAlgName + '\'' +
                ", caServerConf=" + caServerConf +
                ", raServerConfig=" + raServerConfig +
                ", raBaseDn='" + raBaseDn + '\'' +
                ", defaultContainer='" + defaultContainer + '\'' +
                ", archiveConfigBean=" + archiveConfigBean +
                ", encryptKeyIndex=" + encryptKeyIndex +
                ", encryptKey='" + (encryptKey == null ? null : "******") + '\'' +
                '}';
    }

    /**
     * Pre-creates the caServerConf, raServerConfig and archiveConfigBean objects, so that callers
     * can set nested fields without null checks. Strings are empty except defaultContainer, which
     * is "0", and the int counters are 0. isHsm, scepTempNo and awsHsmConf are left null.
     */
    public static Config getConfigInit(){
        Config config = new Config();
        CaServerConf caServerConf = new CaServerConf();
        config.setCaServerConf(caServerConf);
        RaServerConfig raServerConfig = new RaServerConfig();
        config.setRaServerConfig(raServerConfig);
        ArchiveConfigBean archiveConfigBean = new ArchiveConfigBean();
        config.setArchiveConfigBean(archiveConfigBean);
        config.setDefaultContainer("0");
        config.setRaBaseDn("");
        config.setKeyAlgName("");
        config.setSigAlgName("");
        config.setInitStep(0);
        config.setIsReboot(0);
        config.setIsInit(0);
        config.setEncryptKeyIndex(0);
        config.setEncryptKey("");
        return config;
    }

    /**
     * Returns null for a blank path, for a file whose content is blank, and for any exception from
     * reading or parsing. A missing file and malformed JSON therefore look the same to the caller.
     */
    public static Config getConfig(String path) {
        if(StringUtils.isBlank(path))
            return null;

        try {
            String s = FileUtils.read(path);
            if(StringUtils.isBlank(s))
                return null;
            return JsonUtils.json2Object(s, Config.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null config is rejected before anything is written. Errors from serialization or from
     * writing the file reach the caller as exceptions, unlike getConfig, which swallows them.
     */
    public static void saveConfig(final Config config, String path) throws Exception {
        if(null == config)
            throw new IllegalArgumentException("配置文件不能null");
        FileUtils.saveFile(JsonUtils.object2Json(config), path);
    }

    /**
     * Builds the same defaults as getConfigInit, except that the two encryptKey fields are left
     * untouched, then prints them as JSON. It then parses a fixed JSON string back into a Config
     * and prints one field.
     */
    public static void test() throws Exception {
        Config config = new Config();
        CaServerConf caServerConf = new CaServerConf();
        config.setCaServerConf(caServerConf);
        RaServerConfig raServerConfig = new RaServerConfig();
        config.setRaServerConfig(raServerConfig);
        ArchiveConfigBean archiveConfigBean = new ArchiveConfigBean();
        config.setArchiveConfigBean(archiveConfigBean);
        config.setDefaultContainer("0");
        config.setRaBaseDn("");
        config.setKeyAlgName("");
        config.setSigAlgName("");
        config.setInitStep(0);
        config.setIsReboot(0);
        config.setIsInit(0);
        System.out.println(JsonUtils.object2Json(config));

        // The string has no encryptKeyIndex key, so the parsed object keeps the int default and
        // the line below prints 0.
        String json = "{\"archiveConfigBean\":{\"autoArchiveCron\":\"0 0 21 null * ?\"},\"caServerConf\":{\"caServerPort\":0},\"defaultContainer\":\"0\",\"initStep\":0,\"isInit\":0,\"isReboot\":0,\"keyAlgName\":\"\",\"raBaseDn\":\"\",\"raServerConfig\":{\"keyIndex\":0},\"sigAlgName\":\"\"}";
        config = JsonUtils.json2Object(json, Config.class);
        System.out.println(config.getEncryptKeyIndex());
    }
}
