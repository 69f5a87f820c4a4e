/*
 * Sets up and checks the connection to a Sanc crypto machine. testConnect first checks that the
 * port answers, then writes ip, port and password as a properties file at the test or production
 * config path. It then opens the device from that file and counts the check as passed only when 16
 * random bytes come back. initConfigAndTestConnect runs the test path first and writes the
 * production file only once that passes.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm.utils;

import com.quatetix.devicev4.crypto_hsm.sds.CMDCrypto;
import com.ralvalor.pki.gmssl.core.utils.GMSSLHttpUtils;
import com.ralvalor.pki.gmssl.crypto.utils.sanc.GMSSLSancConnectionUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmExceptionEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 三未密码机配置与连通性测试。配置文件位置见 GMSSLSancConnectionUtils.getConfigPath：
 * 测试配置写入 confTest，正式配置写入 conf。
 */
public class GMSSLSancHsmUtils {
    private static Logger logger = LoggerFactory.getLogger(GMSSLSancHsmUtils.class);

    /**
     * 先用测试配置测试连通性，通过后（isTest 为 false 时）写入正式配置并再次测试
     */
    public static YunHsmExceptionEnum initConfigAndTestConnect(String ip, int port, String password, boolean isTest) {
        YunHsmExceptionEnum yunHsmExceptionEnum = testConnect(ip, port, password, true);
        // A failed test-path check, or a test-only request, returns here, so the production file
        // is never written from a failing configuration.
        if (yunHsmExceptionEnum != YunHsmExceptionEnum.NORMAL || isTest) {
            return yunHsmExceptionEnum;
        }
        return testConnect(ip, port, password, false);
    }

    /**
     * 检查端口连通，写入配置文件，再用该配置打开密码机并取随机数
     */
    public static YunHsmExceptionEnum testConnect(String ip, int port, String password, boolean isTest) {
        // An unreachable port is reported before any file is written.
        if (!GMSSLHttpUtils.isHostConnectivity(ip, port)) {
            return YunHsmExceptionEnum.TELNET_PORT_FAILURE;
        }
        try {
            String configPath = GMSSLSancConnectionUtils.getConfigPath(isTest);
            writeConfig(configPath, ip, port, password);
            byte[] random = new CMDCrypto(configPath).generateRandom(16);
            if (random.length == 16) {
                return YunHsmExceptionEnum.NORMAL;
            }
        } catch (Exception e) {
            logger.error("测试三未密码机连通性失败", e);
        }
        // Both exceptions and random results of the wrong length end here as
        // OPEN_DEVICE_IS_FAILURE.
        return YunHsmExceptionEnum.OPEN_DEVICE_IS_FAILURE;
    }

    /**
     * 使用当前连接取16字节随机数测试连通性
     */
    public static YunHsmExceptionEnum testConnect() {
        try {
            byte[] random = GMSSLSancConnectionUtils.getCryptConnection().generateRandom(16);
            if (random.length == 16) {
                return YunHsmExceptionEnum.NORMAL;
            }
        } catch (Exception e) {
            logger.error("测试三未密码机连通性失败", e);
        }
        // Unlike the configured check, failure of the current connection is reported as
        // CONNECT_HSM_ERROR.
        return YunHsmExceptionEnum.CONNECT_HSM_ERROR;
    }

    private static void writeConfig(String configPath, String ip, int port, String password) throws Exception {
        File file = new File(configPath);
        // Creates missing parent directories so the first write into a fresh config folder
        // succeeds.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Properties properties = new Properties();
        properties.setProperty("ip", ip);
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("password", password);
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "sanc hsm");
        }
    }
}
