/*
 * Holds the local directories and file names that backup and recovery use, plus the recovery
 * state, all in static fields so that code without a Spring reference can read them through static
 * getters. Spring fills the directory fields by calling each @Value setter when it creates the
 * ConfigUtils bean, so every directory getter returns null until that bean exists. The zip getters
 * return fixed names for the parts inside a backup package. The recovery status is shared between
 * threads through a volatile field.
 */
package com.ralvalor.pki.backup.util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 备份与恢复用到的路径、文件名与恢复状态。
 * 本机目录来自配置（Spring创建本bean时注入静态字段）：
 * config.path 系统配置目录；backup.conf.file 备份配置文件；backup.tomcat.conf.path Tomcat配置目录；
 * backup.hsm.{sanc,yun,ali}.conf.path 各密码机配置目录。
 */
@Component
public class ConfigUtils {

    /**
     * Property key that getSystemDatabaseType looks up in the Environment on each call, rather
     * than a value injected once.
     */
    private static final String SYSTEM_DATABASE_TYPE = "system.database.type";

    private static String sysConfPath;
    private static String backupConfJsonFile;
    private static String tomcatConfPath;
    private static String sancHsmConfPath;
    private static String yunHsmConfPath;
    private static String aliHsmConfPath;

    /**
     * 恢复状态 0-恢复中 1-恢复成功 2-恢复失败，未进行过恢复时为null
     */
    private static volatile Integer recoveryStatus;

    /**
     * Drops one trailing slash, so "/opt/ra/conf/" is stored as "/opt/ra/conf". The defaults below
     * splice the raw config.path, not this trimmed value, so they need config.path to end with a
     * separator, as in "/opt/ra/conf/" + "backup.json".
     */
    @Value("${config.path}")
    public void setSysConfPath(String confPath) {
        sysConfPath = confPath.endsWith("/") ? confPath.substring(0, confPath.length() - 1) : confPath;
    }

    /**
     * When backup.conf.file is unset, the file is backup.json directly inside config.path.
     */
    @Value("${backup.conf.file:${config.path}backup.json}")
    public void setBackupConfJsonFile(String file) {
        backupConfJsonFile = file;
    }

    /**
     * When backup.tomcat.conf.path is unset, the default is the conf folder under the
     * catalina.home property; if catalina.home is also unset, its empty default leaves the path as
     * "/conf".
     */
    @Value("${backup.tomcat.conf.path:${catalina.home:}/conf}")
    public void setTomcatConfPath(String path) {
        tomcatConfPath = path;
    }

    /**
     * Each of the three HSM directories defaults to its own folder (hsm/sanc, hsm/yun, hsm/ali)
     * under config.path and can be overridden separately.
     */
    @Value("${backup.hsm.sanc.conf.path:${config.path}hsm/sanc}")
    public void setSancHsmConfPath(String path) {
        sancHsmConfPath = path;
    }

    @Value("${backup.hsm.yun.conf.path:${config.path}hsm/yun}")
    public void setYunHsmConfPath(String path) {
        yunHsmConfPath = path;
    }

    @Value("${backup.hsm.ali.conf.path:${config.path}hsm/ali}")
    public void setAliHsmConfPath(String path) {
        aliHsmConfPath = path;
    }

    /**
     * 系统数据库类型 1-MySQL 2-SQLite
     */
    public static int getSystemDatabaseType(Environment env) {
        // The raw property is parsed on every call; a missing or non-numeric value throws
        // NumberFormatException.
        return Integer.valueOf(env.getProperty(SYSTEM_DATABASE_TYPE));
    }

    /**
     * The directory getters return whatever the setters stored, which is null before the bean has
     * been created.
     */
    public static String getSysConfPath() {
        return sysConfPath;
    }

    public static String getBackupConfJsonFile() {
        return backupConfJsonFile;
    }

    public static String getTomcatConfPath() {
        return tomcatConfPath;
    }

    public static String getSancHsmConfPath() {
        return sancHsmConfPath;
    }

    public static String getYunHsmConfPath() {
        return yunHsmConfPath;
    }

    public static String getAliHsmConfPath() {
        return aliHsmConfPath;
    }

    /**
     * 备份包内各目录名
     */
    public static String getZipSqlPath() {
        return "sql";
    }

    public static String getZipTomcatConfPath() {
        return "tomcatConf";
    }

    public static String getZipSysConfPath() {
        return "sysConf";
    }

    public static String getZipSancHsmConfPath() {
        return "sancHsmConf";
    }

    public static String getZipYunHsmConfPath() {
        return "yunHsmConf";
    }

    public static String getZipAliHsmConfPath() {
        return "aliHsmConf";
    }

    /**
     * 备份包内配置文件压缩包名
     */
    public static String getKeyBackupFile() {
        return "configFile.zip";
    }

    /**
     * 备份包内数据库压缩包名（恢复时按".sql.zip"后缀查找）
     */
    public static String getKeySqlFileKey() {
        return "data.sql.zip";
    }

    /**
     * 增量备份hash文件中记录所依赖全量备份包名的键
     */
    public static String getKeyTotalZipFileName() {
        return "totalZipFileName";
    }

    /**
     * 备份包内文件hash的json文件名
     */
    public static String getBackupFileHashJsonFile() {
        return "backupConfig.json";
    }

    public static Integer getRecoveryStatus() {
        return recoveryStatus;
    }

    /**
     * Any value is accepted, including null, which returns the state to "no recovery has run".
     */
    public static void setRecoveryStatus(Integer status) {
        recoveryStatus = status;
    }
}
