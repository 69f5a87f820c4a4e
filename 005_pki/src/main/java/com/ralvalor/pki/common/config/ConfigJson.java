/*
 * Keeps system settings in config.json under the config path: initialization progress, the
 * authority switch, key login, CA details, CRL publishing and reporting, container and log level.
 * Each static helper reads the whole file, changes one value and writes it all back, under the
 * class lock, and field initializers give defaults when the file or a key is missing.
 */
package com.ralvalor.pki.common.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ralvalor.pki.common.enums.CamsInitStepEnum;
import com.ralvalor.pki.common.enums.IsOrNotEnum;
import com.ralvalor.pki.common.enums.SwitchEnum;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统配置文件 config.json（位于 ConfigConstant.config_path）：初始化进度、CA基本信息、CRL及其它系统设置
 */
public class ConfigJson {

    /**
     * Resolved against ConfigConstant.config_path, so that path must be set before any read or
     * write.
     */
    private static final String FILE_NAME = "config.json";

    /** 初始化步骤 */
    private int initStep = CamsInitStepEnum.DB_SETUP.step;

    /** 初始化是否完成 */
    private int initComplete = IsOrNotEnum.NOT.value;

    /** rpc鉴权开关 */
    private int switchAuthority = SwitchEnum.ON.value;

    /** 是否使用KEY登录 */
    private int isKey = IsOrNotEnum.IS.value;

    /** CA类型：1-根CA；2-子CA */
    private Integer caType;

    /** CA名称 */
    private String caName;

    /** 密码模块 */
    private Integer cryptModule;

    /** CRL发布配置 */
    private CrlConf crlConf = new CrlConf();

    /** CRL上报节点 */
    private List<ReportCrlConf> reportCrlConf = new ArrayList<>();

    /** 用户UK签发容器 */
    private String containerConf;

    /** 运行日志级别 */
    private Integer logLevelConf = 2;

    /**
     * A missing file gives a fresh default object rather than an error; keys absent from the file
     * keep the initializer defaults. An IOException becomes an unchecked IllegalStateException.
     */
    public static synchronized ConfigJson read() {
        File file = new File(ConfigConstant.config_path, FILE_NAME);
        if (!file.exists()) {
            return new ConfigJson();
        }
        try {
            return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                    ConfigJson.class);
        } catch (IOException e) {
            throw new IllegalStateException("读取配置文件失败:" + file, e);
        }
    }

    /**
     * Creates the directory if needed, then overwrites the whole file as pretty-printed JSON; on
     * failure the IOException becomes an IllegalStateException.
     */
    public static synchronized void write(ConfigJson configJson) {
        File file = new File(ConfigConstant.config_path, FILE_NAME);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), JSON.toJSONString(configJson, SerializerFeature.PrettyFormat)
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("写入配置文件失败:" + file, e);
        }
    }

    /**
     * Reads the file on every call; nothing is cached.
     */
    public static int readInitStep() {
        return read().getInitStep();
    }

    /**
     * Read, change and write all run under the class lock, and read and write re-enter it, so two
     * such updates cannot overwrite each other. Code that calls read, a setter and write
     * separately lacks this protection.
     */
    public static synchronized void writeInitStep(int initStep) {
        ConfigJson configJson = read();
        configJson.setInitStep(initStep);
        write(configJson);
    }

    public static int readInitComplete() {
        return read().getInitComplete();
    }

    /**
     * The same read-change-write pattern as writeInitStep.
     */
    public static synchronized void writeInitComplete(int initComplete) {
        ConfigJson configJson = read();
        configJson.setInitComplete(initComplete);
        write(configJson);
    }

    /**
     * No matching writer exists here; changing this value means read, set and write.
     */
    public static int readSwitchAuthority() {
        return read().getSwitchAuthority();
    }

    /**
     * fastjson maps JSON keys through these getters and setters, so renaming one changes the key
     * in config.json and older files stop loading that value.
     */
    public int getInitStep() {
        return initStep;
    }

    public void setInitStep(int initStep) {
        this.initStep = initStep;
    }

    public int getInitComplete() {
        return initComplete;
    }

    public void setInitComplete(int initComplete) {
        this.initComplete = initComplete;
    }

    public int getSwitchAuthority() {
        return switchAuthority;
    }

    public void setSwitchAuthority(int switchAuthority) {
        this.switchAuthority = switchAuthority;
    }

    public int getIsKey() {
        return isKey;
    }

    public void setIsKey(int isKey) {
        this.isKey = isKey;
    }

    public Integer getCaType() {
        return caType;
    }

    public void setCaType(Integer caType) {
        this.caType = caType;
    }

    public String getCaName() {
        return caName;
    }

    public void setCaName(String caName) {
        this.caName = caName;
    }

    public Integer getCryptModule() {
        return cryptModule;
    }

    public void setCryptModule(Integer cryptModule) {
        this.cryptModule = cryptModule;
    }

    public CrlConf getCrlConf() {
        return crlConf;
    }

    public void setCrlConf(CrlConf crlConf) {
        this.crlConf = crlConf;
    }

    public List<ReportCrlConf> getReportCrlConf() {
        return reportCrlConf;
    }

    /**
     * If the file holds null, this list becomes null instead of the empty default.
     */
    public void setReportCrlConf(List<ReportCrlConf> reportCrlConf) {
        this.reportCrlConf = reportCrlConf;
    }

    public String getContainerConf() {
        return containerConf;
    }

    public void setContainerConf(String containerConf) {
        this.containerConf = containerConf;
    }

    public Integer getLogLevelConf() {
        return logLevelConf;
    }

    /**
     * Default is 2.
     */
    public void setLogLevelConf(Integer logLevelConf) {
        this.logLevelConf = logLevelConf;
    }

    /**
     * CRL发布配置：每个CRL分片包含的证书数，发布周期（分钟）
     */
    public static class CrlConf {

        /**
         * Default is 1000 certificates per CRL part.
         */
        private Long crlCertNum = 1000L;

        /**
         * Default is 1440 minutes, one day.
         */
        private Long crlPublishCycle = 1440L;

        public Long getCrlCertNum() {
            return crlCertNum;
        }

        public void setCrlCertNum(Long crlCertNum) {
            this.crlCertNum = crlCertNum;
        }

        public Long getCrlPublishCycle() {
            return crlPublishCycle;
        }

        public void setCrlPublishCycle(Long crlPublishCycle) {
            this.crlPublishCycle = crlPublishCycle;
        }
    }

    /**
     * CRL上报节点：节点标识及名称
     */
    public static class ReportCrlConf {

        private String nodeUUID;

        private String nodeName;

        public String getNodeUUID() {
            return nodeUUID;
        }

        /**
         * Identifies a node the CRL is reported to; nodeName is its display name.
         */
        public void setNodeUUID(String nodeUUID) {
            this.nodeUUID = nodeUUID;
        }

        public String getNodeName() {
            return nodeName;
        }

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }
    }
}
