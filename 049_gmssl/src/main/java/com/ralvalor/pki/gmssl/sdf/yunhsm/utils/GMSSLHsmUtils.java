/*
 * Configures and checks the link to a networked hardware security module through an external
 * Python script. The script writes a JSON configuration under a base directory derived from
 * catalina.home. A candidate ip, port and machine model are first written to a scratch confTest
 * directory and tested. Only if that test passes is the live conf directory copied to confBak,
 * rewritten and retested, and the connection pool reopened; if that stage throws, conf is restored
 * from confBak. Each script call runs as a child process, and its exit code or printed output is
 * read back.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm.utils;

import com.ralvalor.pki.gmssl.core.utils.GMSSLFileUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDKUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmConnectionProviderImpl;
import com.ralvalor.pki.gmssl.x509.utils.bean.HsmInfoEntry;
import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmExceptionEnum;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.file.Files;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GMSSLHsmUtils {
    private static Logger logger = LoggerFactory.getLogger(GMSSLHsmUtils.class);
    /**
     * The script's first argument selects the action: 1 prepares a directory, 3 writes the device
     * settings, 4 prints the current settings.
     */
    private final static String PYTHON_PATH = "/usr/local/xdsdfjni/parseconf.py";
    private final static String CONFIG_PATH = File.separator+"conf";
    private final static String CONFIG_TEST_PATH = File.separator+"confTest";
    private final static String CONFIG_BAK_PATH = File.separator+"confBak";
    private final static String HSM_CONFIG_PATH = File.separator+"conf"+File.separator+"hsm";
    /**
     * Resolved inside a conf or confTest directory, e.g. base/confTest/etc/xdsdfjni.json.
     */
    private static String JSON_PATH = File.separator+"etc"+File.separator+"xdsdfjni.json";

    static {
        // Registers Bouncy Castle once, when no provider named BC is installed yet.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 初始化云HSM配置，需要先测试连通性
     * 0.加载函数库，在项目中新建hsm文件夹，先用测试配置测试连通性
     * 1.备份原配置，将新的配置文件生成至hsm文件夹中
     * 2.使用新配置再次测试并重新初始化连接池
     */
    public static YunHsmExceptionEnum initYunHsmConfigAndTestConnect(String ip , int port , String encryptionMachineModel){
        // Every failure path returns OPEN_DEVICE_IS_FAILURE; exceptions are logged and never reach
        // the caller.
        try{
            //自动加载函数库
            GMSSLPkiCryptoInit.getHsmInstance();
            String hsmConfigPath = getBaseConfPath();

            File file = new File(hsmConfigPath);
            if(!file.exists()) Files.createDirectories(file.toPath());
            // The candidate settings are tried in confTest first, so a failing address never
            // touches the live conf directory.
            YunHsmExceptionEnum yunHsmExceptionEnum = testConnect(ip, port, encryptionMachineModel);
            if(yunHsmExceptionEnum!=YunHsmExceptionEnum.NORMAL) return yunHsmExceptionEnum;
            /*************测试连通性通过后，开始重新修改配置文件************/
            bakConfigFile(hsmConfigPath);
            // The backup made just above must exist before conf is rewritten, because the catch
            // below restores conf from confBak.
            try{
                //初始环境变量
                addPathByPython(hsmConfigPath,false);
                //修改配置文件
                changeConfigByPython(hsmConfigPath,ip,port,encryptionMachineModel,false);
                //1.再测试一次使用新配置是否能通
                YunhsmSdfSDKUtils.testConnection(hsmConfigPath+CONFIG_PATH+JSON_PATH, true);
                //2.重新初始化连接池
                HsmConnectionProviderImpl.getInstance().reopen();
                return YunHsmExceptionEnum.NORMAL;
            }catch (Exception e ){
                logger.error("使用新的配置文件测试连通性失败，",e);
                // Puts conf back from confBak so the settings that just failed do not stay live;
                // an exception thrown here falls to the outer handler.
                resetHsm(hsmConfigPath);
                return YunHsmExceptionEnum.OPEN_DEVICE_IS_FAILURE;
            }
        }catch(Exception e){
            logger.error("配置密码机测试连通性失败",e);
        }
        return YunHsmExceptionEnum.OPEN_DEVICE_IS_FAILURE;
    }

    /**
     * 使用测试配置测试连通性
     */
    public static YunHsmExceptionEnum testConnect(String ip , int port , String encryptionMachineModel){
        try{
            //自动加载函数库
            GMSSLPkiCryptoInit.getHsmInstance();
            // The old confTest directory is deleted next, so this test never reads settings left
            // by an earlier attempt.
            String hsmConfigPath = getBaseConfPath();
            //删除原有的confTest目录
            GMSSLFileUtils.deleteDirectory(hsmConfigPath+ File.separator+CONFIG_TEST_PATH);
            //1. 初始环境变量
            addPathByPython(hsmConfigPath,true);
            //2. 修改配置文件
            changeConfigByPython(hsmConfigPath,ip,port,encryptionMachineModel,true);
            //3. 测试云HSM连接
            YunhsmSdfSDKUtils.testConnection(hsmConfigPath+CONFIG_TEST_PATH+JSON_PATH, true);
            return YunHsmExceptionEnum.NORMAL;
        }catch(Exception e){
            logger.error("测试连通性失败",e);
        }
        return YunHsmExceptionEnum.OPEN_DEVICE_IS_FAILURE;
    }

    /**
     * 使用当前conf配置测试连通性
     */
    public static YunHsmExceptionEnum testConnect(){
        try{
            //自动加载函数库
            GMSSLPkiCryptoInit.getHsmInstance();
            // Tests the live conf settings as they stand, without running the script.
            YunhsmSdfSDKUtils.testConnection(getBaseConfPath()+CONFIG_PATH+JSON_PATH, true);
            return YunHsmExceptionEnum.NORMAL;
        }catch (Exception e){
            logger.error("测试连通性失败",e);
            return YunHsmExceptionEnum.OPEN_DEVICE_IS_FAILURE;
        }
    }

    /**
     * 获取当前远程参数配置
     */
    public static HsmInfoEntry getConfigInfo() throws Exception {
        // Runs action 4 on the live conf directory and expects space-separated output whose second
        // and third tokens are the ip and port. Fewer tokens raise ArrayIndexOutOfBoundsException;
        // a non-numeric port raises NumberFormatException.
        String sh = "python2.7 "+PYTHON_PATH+" 4 "+GMSSLHsmUtils.getConfPath(false);
        logger.debug("get env sh info is : {}",sh);
        String pythonPrint = runShAndGetPrint(sh);
        String[] s = pythonPrint.split(" ");
        HsmInfoEntry hsmInfoEntry = new HsmInfoEntry();
        hsmInfoEntry.setIp(s[1]);
        hsmInfoEntry.setPort(Integer.valueOf(s[2]));
        return hsmInfoEntry;
    }


    /**
     * 获取配置文件目录
     */
    public static String getConfPath(boolean isTest){
        // Result is base plus /confTest or /conf, with no trailing separator.
        String hsmConfigPath = GMSSLHsmUtils.getBaseConfPath();
        String confPath;
        if(isTest){
            confPath = hsmConfigPath+CONFIG_TEST_PATH;
        }else{
            confPath = hsmConfigPath+CONFIG_PATH;
        }
        return confPath;
    }

    private static String getBaseConfPath(){
        //以tomcat目录为基准
        String tomcatPath = System.getProperty("catalina.home");
        // Falls back to a fixed directory when catalina.home is unset or contains Temp; otherwise,
        // e.g., catalina.home=/opt/tomcat gives /opt/tomcat/conf/hsm.
        if(null==tomcatPath || tomcatPath.contains("Temp")) tomcatPath = "/home/xdja/aliyun";
        return tomcatPath + HSM_CONFIG_PATH ;
    }

    /**
     * 用confBak中的备份恢复conf配置文件
     */
    private static void resetHsm(String hsmConfigPath)throws Exception {
        File file = new File(hsmConfigPath+CONFIG_PATH);
        // Nothing happens when conf is missing. conf is deleted before copying, so files absent
        // from the backup do not survive the restore.
        if(file.isDirectory() && file.exists()){
            GMSSLFileUtils.deleteDirectory(hsmConfigPath + CONFIG_PATH);
            GMSSLFileUtils.copyDir(hsmConfigPath+CONFIG_BAK_PATH , hsmConfigPath+CONFIG_PATH);
        }
    }

    /**
     * 将原本的配置文件备份在confBak中
     */
    private static void bakConfigFile(String hsmConfigPath)throws Exception {
        File file = new File(hsmConfigPath+CONFIG_PATH);
        // Only an existing conf directory is backed up; otherwise confBak is left as it is.
        if(file.isDirectory()&& file.exists()){
            GMSSLFileUtils.copyDir(hsmConfigPath+CONFIG_PATH, hsmConfigPath+CONFIG_BAK_PATH);
        }
    }

    /**
     * 使用python去改配置文件
     */
    private static void changeConfigByPython(String hsmConfigPath,String ip ,int port , String encryptionMachineModel,boolean isTestConf){
        String path;
        if(isTestConf){
            path = hsmConfigPath + File.separator+CONFIG_TEST_PATH;
        }else{
            path = hsmConfigPath + File.separator+CONFIG_PATH;
        }
        // Arguments go as an array, so no shell splits them; the order is action, directory,
        // machine model, ip, port.
        String[] cmd = new String[]{"python2.7", PYTHON_PATH, "3",
                path,
                String.valueOf(encryptionMachineModel),
                String.valueOf(ip),
                String.valueOf(port)};
        logger.debug("change env sh info is : {}",String.join(" ", cmd));
        // A non-zero exit code or a launch failure becomes IllegalStateException, which the public
        // callers turn into OPEN_DEVICE_IS_FAILURE.
        if(!run(cmd)) throw new IllegalStateException(String.join(" ", cmd)+" run is failed");

    }

    /**
     * 创建配置目录并使用python初始化环境
     */
    private static void addPathByPython(String hsmConfigPath,boolean isTestConf) throws IOException {
        String path;
        if(isTestConf){
            path = hsmConfigPath + File.separator + CONFIG_TEST_PATH+ File.separator;
        }else{
            path = hsmConfigPath + File.separator + CONFIG_PATH+ File.separator;
        }
        File file = new File(path);
        // The directory, with its trailing separator, is created before the script receives it.
        if(!file.exists()) Files.createDirectories(file.toPath());
        String[] cmd = new String[]{"python2.7", PYTHON_PATH, "1", path};
        logger.debug("add env sh info is : {}",String.join(" ", cmd));
        // The result is ignored, so a failing action 1 only shows up when the later write or
        // connection test fails.
        run(cmd);
    }

    /**
     * 以参数数组方式运行脚本
     */
    private static boolean run(String[] cmd){
        Runtime rt = Runtime.getRuntime();
        Process ps = null;
        try {
            ps = rt.exec(cmd);
            final InputStream is = ps.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // Blocks until the child exits; only exit code 0 counts as success. The output stream
            // is closed without being read.
            int exitCode = ps.waitFor();
            is.close();
            reader.close();
            ps.destroy();
            logger.debug("=================完成=================");
            return exitCode == 0;
        } catch (Exception e) {
            logger.error(String.join(" ", cmd)+" run is error ",e);
            return false;
        }
    }

    /**
     * 运行sh脚本
     */
    private static boolean run(String sh){
        Runtime rt = Runtime.getRuntime();
        Process ps = null;
        try {
            ps = rt.exec(sh);
            final InputStream is = ps.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // Returns true whenever the process starts and is waited for, whatever its exit code.
            ps.waitFor();
            is.close();
            reader.close();
            ps.destroy();
            logger.debug("=================完成=================");
            return true;
        } catch (Exception e) {
            logger.error(sh+" run is error ",e);
            return false;
        }
    }

    /**
     * 运行sh脚本，并且得到打印的结果
     */
    private static String runShAndGetPrint(String sh) throws Exception {
        Runtime rt = Runtime.getRuntime();
        Process ps = null;
        try {
            ps = rt.exec(sh);
            final InputStream is = ps.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            ps.waitFor();
            LineNumberReader input = new LineNumberReader(reader);
            String line;
            String output = "";
            while((line = input.readLine()) != null) {
                // Lines are joined with no separator, so printed lines "a b" and "c" become "a
                // bc".
                output=output + line;
            }
            is.close();
            reader.close();
            ps.destroy();
            logger.debug("=================完成=================");
            return output;
        } catch (Exception e) {
            logger.error(sh+" run is error ",e);
            // Wraps the cause so callers receive a checked Exception.
            throw new Exception(e);
        }
    }
}
