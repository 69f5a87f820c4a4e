/*
 * Holds one process-wide connection to the sanc device, built by CMDCrypto from a configuration
 * file path and handed out by getCryptConnection. init must run before any caller asks for the
 * connection, and a later init replaces it for every caller.
 */
package com.ralvalor.pki.gmssl.crypto.utils.sanc;

import com.quatetix.devicev4.api.ISDSCrypto;
import com.quatetix.devicev4.crypto_hsm.sds.CMDCrypto;

import java.io.File;

/**
 * 三未密码机连接。连接配置文件（ip、port、password）默认位于 catalina.home 下 conf/hsm/sanc/conf/sanc-hsm.conf，
 * 由 GMSSLSancHsmUtils 写入。
 */
public class GMSSLSancConnectionUtils {

    private static final String CONFIG_PATH = File.separator + "conf" + File.separator + "hsm" + File.separator + "sanc";

    private static final String CONFIG_NAME = "sanc-hsm.conf";

    private static ISDSCrypto cryptConnection;

    /**
     * 使用默认配置文件连接
     */
    public static void init() throws Exception {
        init(getConfigPath(false));
    }

    /**
     * 使用给定的配置文件连接；连接失败时保留原连接
     */
    public static synchronized void init(String configPath) throws Exception {
        cryptConnection = new CMDCrypto(configPath);
    }

    public static ISDSCrypto getCryptConnection() throws Exception {
        // Throws rather than returning null, so callers fail at once when init was never run or
        // never succeeded.
        if (cryptConnection == null) {
            throw new Exception("sanc hsm connection is not initialized");
        }
        return cryptConnection;
    }

    /**
     * @param isTest true 为测试配置（confTest），false 为正式配置（conf）
     */
    public static String getConfigPath(boolean isTest) {
        // Falls back to user.dir when catalina.home is unset; e.g. catalina.home /opt/tomcat gives
        // /opt/tomcat/conf/hsm/sanc/conf/sanc-hsm.conf with a '/' separator.
        String basePath = System.getProperty("catalina.home");
        if (basePath == null) {
            basePath = System.getProperty("user.dir");
        }
        return basePath + CONFIG_PATH + File.separator + (isTest ? "confTest" : "conf") + File.separator + CONFIG_NAME;
    }
}
