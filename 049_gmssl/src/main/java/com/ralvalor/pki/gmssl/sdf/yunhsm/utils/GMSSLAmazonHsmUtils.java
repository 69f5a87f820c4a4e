/*
 * Configures the Amazon CloudHSM JCE client on the host by running its configure-jce tool through
 * sudo, and checks whether given credentials can log in. The three-argument testConnect backs up
 * cloudhsm-jce.cfg, points the client at the new address, puts the credentials in the HSM_USER and
 * HSM_PASSWORD system properties, and registers CloudHsmProvider if it is absent. It counts a
 * successful AES key generation as a working login. Its finally block calls resetConfig to restore
 * the backed-up file and the earlier properties. initAmazonHsmConfigAndTestConnect runs that test
 * first and only on success applies the address and credentials for good.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm.utils;

import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationException;
import com.amazonaws.cloudhsm.jce.jni.exception.AuthenticationExceptionCause;
import com.amazonaws.cloudhsm.jce.jni.exception.ProviderInitializationException;
import com.amazonaws.cloudhsm.jce.provider.CloudHsmProvider;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttribute;
import com.amazonaws.cloudhsm.jce.provider.attributes.KeyAttributesMap;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRandomUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmExceptionEnum;

import java.io.File;
import java.io.IOException;
import java.security.Key;
import java.security.Security;

import javax.crypto.KeyGenerator;
import javax.security.auth.login.LoginException;

import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Title: GMSSLAmazonHsmUtils
 */
public class GMSSLAmazonHsmUtils {
    private static Logger logger = LoggerFactory.getLogger(GMSSLAmazonHsmUtils.class);
    private static final String CONFIG_PATH = File.separator + "conf";
    private static final String CONFIG_TEST_PATH = File.separator + "confTest";
    private static final String HSM_CONFIG_PATH = CONFIG_PATH + File.separator + "hsm";
    private static String CONFIG_INI_NAME = "DJHsmAPI.ini";

    /**
     * 测试连通性后配置并初始化亚马逊云密码机
     *
     * @param ip       密码机地址
     * @param userName 用户名
     * @param password 密码
     * @return 测试或初始化结果
     * @throws IOException
     * @throws InterruptedException
     * @throws ProviderInitializationException
     * @throws LoginException
     */
    public static YunHsmExceptionEnum initAmazonHsmConfigAndTestConnect(String ip, String userName, String password) throws IOException, InterruptedException,
             ProviderInitializationException, LoginException {
        YunHsmExceptionEnum yunHsmExceptionEnum = testConnect(ip, userName, password);
        // Any non-NORMAL result is returned as is, and by then testConnect has already restored
        // the previous configuration.
        if (yunHsmExceptionEnum != YunHsmExceptionEnum.NORMAL){
            return yunHsmExceptionEnum;
        }
        logger.info("初始化密码机");
        // The array form of exec passes the address as one argument, with no shell word splitting.
        String[] cmd = {"sudo", "/opt/cloudhsm/bin/configure-jce", "-a", ip};
        logger.info("执行命令连接密码机{}", String.join(" ", cmd));
        Process process = Runtime.getRuntime().exec(cmd);
        // Waits for the tool to finish so the rewritten configuration exists before the provider
        // instance is initialized below.
        process.waitFor();
        logger.info("执行命令连接密码机完毕");
        // These are set again here because testConnect's finally block reverted them to their
        // earlier values.
        System.setProperty("HSM_USER", userName);
        System.setProperty("HSM_PASSWORD", password);
        GMSSLPkiCryptoInit.getAmazonHsmInstance(userName, password);
        return YunHsmExceptionEnum.NORMAL;
    }

    /**
     * 备份当前配置，用给定参数测试连通性，最后恢复原配置
     */
    public static YunHsmExceptionEnum testConnect(String ip, String userName, String password) throws IOException, InterruptedException {
        // Earlier values are saved for restoring in finally; if none were set, they are restored
        // as empty strings rather than cleared.
        String HSM_USER = System.getProperty("HSM_USER", "");
        String HSM_PASSWORD = System.getProperty("HSM_PASSWORD", "");
        try {
            // The backup must be taken before configure-jce overwrites the file, because
            // resetConfig moves this .bak copy back.
            String bakCmd = "sudo cp /opt/cloudhsm/etc/cloudhsm-jce.cfg /opt/cloudhsm/etc/cloudhsm-jce.cfg.bak";
            logger.info("备份密码机信息{}", bakCmd);
            Process process = Runtime.getRuntime().exec(bakCmd);
            process.waitFor();
            logger.info("备份密码机信息完毕");
            String[] cmd = {"sudo", "/opt/cloudhsm/bin/configure-jce", "-a", ip};
            logger.info("执行命令连接密码机{}", String.join(" ", cmd));
            Process linkProcess = Runtime.getRuntime().exec(cmd);
            linkProcess.waitFor();
            logger.info("执行命令连接密码机完毕");
            System.setProperty("HSM_USER", userName);
            System.setProperty("HSM_PASSWORD", password);
            // Registering only when absent keeps a single CloudHSM provider installed across
            // repeated tests.
            if (Security.getProvider("CloudHSM") == null) {
                Security.addProvider(new CloudHsmProvider());
            }
            Key aesKey = null;
            try{
                KeyAttributesMap aesSpec = new KeyAttributesMap();
                aesSpec.put(KeyAttribute.LABEL, "Implicit Java Properties Login Key");
                aesSpec.put(KeyAttribute.SIZE, 256);
                // Generating a key on the device makes the provider log in with the HSM_USER and
                // HSM_PASSWORD properties set above, so success shows that both the address and
                // the credentials work.
                KeyGenerator keyGen = KeyGenerator.getInstance("AES", "CloudHSM");
                keyGen.init(aesSpec);
                aesKey = keyGen.generateKey();
            } catch (AuthenticationException e){
                AuthenticationExceptionCause cause = e.getCloudHsmExceptionCause();
                if (cause == AuthenticationExceptionCause.UNAUTHENTICATED) {
                    logger.error("Provider is not authenticated");
                }
                logger.error("test connect failed",e);
                return YunHsmExceptionEnum.CONNECT_HSM_ERROR;
            }

            if (aesKey!=null){
                logger.info("Login successful!");
                return YunHsmExceptionEnum.NORMAL;
            }
            logger.error("配置密码机测试连通性失败");
            return YunHsmExceptionEnum.CONNECT_HSM_ERROR;
        } catch (Exception e) {
            logger.error("配置密码机测试连通性失败", e);
            return YunHsmExceptionEnum.CONNECT_HSM_ERROR;
        } finally {
            // Runs after every return above, so the file and properties always revert; if
            // resetConfig throws, its exception replaces the returned value.
            logger.info("开始恢复密码机环境变量");
            resetConfig(HSM_USER, HSM_PASSWORD);
            logger.info("恢复密码机环境变量完毕");
        }
    }

    public static void resetConfig(String userName, String password) throws IOException, InterruptedException {
        // mv uses up the backup, so each testConnect call makes a fresh copy.
        String bakCmd = "sudo mv /opt/cloudhsm/etc/cloudhsm-jce.cfg.bak /opt/cloudhsm/etc/cloudhsm-jce.cfg";
        logger.info("恢复备份密码机信息{}", bakCmd);
        Process process = Runtime.getRuntime().exec(bakCmd);
        process.waitFor();
        logger.info("恢复备份密码机信息完毕");
        System.setProperty("HSM_USER", userName);
        System.setProperty("HSM_PASSWORD", password);
        logger.info("恢复备份密码机环境变量完毕");
    }

    /**
     * Checks the device that is already configured by asking GMSSLRandomUtils for 16 random bytes;
     * only an array of exactly 16 bytes counts as NORMAL.
     */
    public static YunHsmExceptionEnum testConnect() {
        try {
            byte[] random = GMSSLRandomUtils.generateRandom(16);
            logger.info("通过密码机生成随机来测试密码机连通性：{}",Hex.toHexString(random));
            if (random.length == 16){
                return YunHsmExceptionEnum.NORMAL;
            }
        } catch (Exception e) {
            logger.error("测试连通性失败：", e);
            return YunHsmExceptionEnum.CONNECT_HSM_ERROR;
        }
        // Reached when random generation returns without error but with a length other than 16.
        logger.info("通过密码机生成随机数失败");
        return YunHsmExceptionEnum.CONNECT_HSM_ERROR;
    }
}
