/*
 * Sets up and checks the connection settings of a yunhsmsdk installation. It rewrites the JSON
 * file conf/yunhsmsdk.conf with a host, port and PFX passwords, checks a signing PFX, an
 * encryption PFX and a trust chain and stores them in the same folder, then tries a connection
 * through YunhsmSdfSDK. Overloads without an install path resolve it with getYunHsmPath, and
 * path-based overloads open the files as streams, so the configuring variants all reach the
 * private testConnect with an isReset flag. That method keeps a fixed order: writeConf copies conf
 * to confBak, storeCert checks and writes the certificates, testConnectWithConf connects, and
 * resetYunHsm restores conf from confBak on failure or when only a test was asked for. Results
 * come back as YunHsmExceptionEnum values, where NORMAL means success.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm.utils;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.gmssl.core.utils.GMSSLCertPathUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLFileUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLHttpUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.keystore.utils.GMSSLKeyStoreUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDK;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmConnectionProviderImpl;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLX500NameUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmExceptionEnum;
import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmInfoEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no configuration in fields: everything read or written lives in files under the install
 * path, so concurrent calls on the same installation share those files.
 */
public class GMSSLYunHsmUtils {
    private static Logger logger = LoggerFactory.getLogger(GMSSLYunHsmUtils.class);
    static {
        // Registers Bouncy Castle under the name BC, which storeCert needs for
        // KeyStore.getInstance("pkcs12", "BC"); the null check stops it from being added a second
        // time.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 初始化并测试密码机配置文件是否可以连接
     */
    public static YunHsmExceptionEnum initYunHsmConfigAndTestConnect (String ip, int port, String signPfxPassword, String encPfxPassword,
                                                                      String signPfxPath, String encPfxPath, String trustP7bPath) throws Exception {
        //获取密码机安装路径
        String yunHsmPath = getYunHsmPath();
        // Delegates with the directory chosen by getYunHsmPath; see that method for the per-OS
        // choice.
        return initYunHsmConfigAndTestConnect(yunHsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxPath, encPfxPath, trustP7bPath);
    }

    /**
     * 初始化并测试密码机配置文件是否可以连接
     */
    public static YunHsmExceptionEnum initYunHsmConfigAndTestConnect (String yunhsmPath, String ip, int port, String signPfxPassword, String encPfxPassword,
                                                                      String signPfxPath, String encPfxPath, String trustP7bPath) throws Exception {
        // All three files are opened here, before anything under the install path is touched, so a
        // path to a missing file throws FileNotFoundException and leaves the current configuration
        // as it was.
        File signPfx = new File(signPfxPath);
        FileInputStream signPfxStream = new FileInputStream(signPfx);
        File encPfx = new File(encPfxPath);
        FileInputStream encPfxStream = new FileInputStream(encPfx);

        File trustP7b = new File(trustP7bPath);
        FileInputStream trustP7bStream = new FileInputStream(trustP7b);
        return initYunHsmConfigAndTestConnect(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxStream, encPfxStream, trustP7bStream);
    }


    /**
     * 初始化并测试密码机配置文件是否可以连接
     */
    public static YunHsmExceptionEnum initYunHsmConfigAndTestConnect (String ip, int port, String signPfxPassword, String encPfxPassword,
                                                                      FileInputStream signPfxStream, FileInputStream encPfxStream, FileInputStream trustP7bStream) throws Exception {

        //获取密码机安装路径
        String yunHsmPath = getYunHsmPath();

        return initYunHsmConfigAndTestConnect(yunHsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxStream, encPfxStream, trustP7bStream);
    }

    /**
     * 初始化并测试密码机配置文件是否可以连接
     */
    public static YunHsmExceptionEnum initYunHsmConfigAndTestConnect (String yunhsmPath, String ip, int port, String signPfxPassword, String encPfxPassword,
                                                                      FileInputStream signPfxStream, FileInputStream encPfxStream, FileInputStream trustP7bStream) throws Exception {

        // Each supplied stream is read fully into memory. A null stream stays null, which means
        // the certificate already named in the current config is kept: writeConf leaves its path
        // alone and storeCert reloads that file.
        InputStream signTestInput = null;
        InputStream encTestInput = null;
        InputStream trustTestInput = null;
        if (signPfxStream != null) {
            ByteArrayOutputStream signByteOut = new ByteArrayOutputStream();
            IOUtils.copy(signPfxStream, signByteOut);
            signTestInput = new ByteArrayInputStream(signByteOut.toByteArray());
        }

        if (encPfxStream != null) {
            ByteArrayOutputStream encByteOut = new ByteArrayOutputStream();
            IOUtils.copy(encPfxStream, encByteOut);
            encTestInput = new ByteArrayInputStream(encByteOut.toByteArray());
        }

        if (trustP7bStream != null) {
            ByteArrayOutputStream trustByteOut = new ByteArrayOutputStream();
            IOUtils.copy(trustP7bStream, trustByteOut);
            trustTestInput = new ByteArrayInputStream(trustByteOut.toByteArray());
        }
        // isReset is false, so on success the rewritten conf folder stays as the active
        // configuration; on a non-NORMAL result testConnect has already put the previous folder
        // back from confBak.
        YunHsmExceptionEnum yunHsmExceptionEnum = testConnect(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, signTestInput, encTestInput, trustTestInput, false);
        // Only a NORMAL result reaches the pool reopen below; any other code is returned with the
        // connection pool untouched.
        if (!YunHsmExceptionEnum.NORMAL.equals(yunHsmExceptionEnum)) {
            return yunHsmExceptionEnum;
        } else {
            //刷新连接池
            HsmConnectionProviderImpl.getInstance().reopen();
            logger.info("初始化配置文件成功");
            return yunHsmExceptionEnum;
        }
    }

    /**
     * 初始化并测试密码机配置文件是否可以连接
     */
    public static YunHsmExceptionEnum testConnect (String ip, int port, String signPfxPassword, String encPfxPassword,
                                                   FileInputStream signPfxStream, FileInputStream encPfxStream, FileInputStream trustP7bStream) throws Exception {
        //获取密码机安装路径
        String yunhsmPath = getYunHsmPath();
        // Resolves to the public InputStream overload, which passes isReset true, so this only
        // tests the new settings and then puts the previous configuration back.
        return testConnect(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxStream, encPfxStream, trustP7bStream);
    }

    /**
     * 初始化密码机配置文件
     */
    public static YunHsmExceptionEnum testConnect (String ip, int port, String signPfxPassword, String encPfxPassword,
                                                   String signPfxPath, String encPfxPath, String trustP7bPath) throws Exception {
        //获取密码机安装路径
        String yunhsmPath = getYunHsmPath();
        return testConnect(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxPath, encPfxPath, trustP7bPath);
    }


    /**
     * 初始化密码机配置文件
     */
    public static YunHsmExceptionEnum testConnect (String yunhsmPath, String ip, int port, String signPfxPassword, String encPfxPassword,
                                                   String signPfxPath, String encPfxPath, String trustP7bPath) throws Exception {
        // Unlike the stream overloads, null is not accepted here: new File with a null path throws
        // NullPointerException before anything is written.
        File signPfx = new File(signPfxPath);
        FileInputStream signPfxStream = new FileInputStream(signPfx);
        File encPfx = new File(encPfxPath);
        FileInputStream encPfxStream = new FileInputStream(encPfx);

        File trustP7b = new File(trustP7bPath);
        FileInputStream trustP7bStream = new FileInputStream(trustP7b);
        return testConnect(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxStream, encPfxStream, trustP7bStream);
    }


    /**
     * 初始化密码机配置文件
     */
    public static YunHsmExceptionEnum testConnect (String yunhsmPath, String ip, int port, String signPfxPassword, String encPfxPassword,
                                                   InputStream signPfxStream, InputStream encPfxStream, InputStream trustP7bStream) throws Exception {

        // Public test-only entry: isReset true means the previous conf folder is restored after
        // the checks, whether they pass or fail.
        return testConnect(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxStream, encPfxStream, trustP7bStream, true);
    }

    /**
     * 初始化密码机配置文件
     *
     * @param isReset        进行测试连接是否需要重置配置文件
     */
    private static YunHsmExceptionEnum testConnect (String yunhsmPath, String ip, int port, String signPfxPassword, String encPfxPassword,
                                                    InputStream signPfxStream, InputStream encPfxStream, InputStream trustP7bStream, boolean isReset) throws Exception {

        //配置文件路径
        String conf = yunhsmPath + File.separator + "conf" + File.separator;
        //写入配置文件
        writeConf(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, conf, signPfxStream, encPfxStream, trustP7bStream);
        //保存证书文件
        YunHsmExceptionEnum checkCert;
        // By now writeConf has backed conf up to confBak and written the new yunhsmsdk.conf, so an
        // exception from storeCert restores the backup before it is rethrown to the caller.
        try {
            checkCert = storeCert(signPfxPassword, encPfxPassword, signPfxStream, encPfxStream, trustP7bStream, yunhsmPath, conf);
        } catch (Exception e) {
            resetYunHsm(yunhsmPath);
            throw e;
        }
        // A failed check (password, key usage or chain) is returned as its code, not thrown, after
        // resetYunHsm discards the rewritten yunhsmsdk.conf.
        if (!YunHsmExceptionEnum.NORMAL.equals(checkCert)) {
            logger.info("配置文件校验失败 {}", checkCert);
            //初始化配置文件
            resetYunHsm(yunhsmPath);
            return checkCert;
        }

        //测试连接断开  重置配置文件
        YunHsmExceptionEnum yunHsmExceptionEnum = testConnectWithConf(ip, port, conf);

        // The connection test reads the freshly written conf folder, not the SDK's default
        // configuration.
        if (!YunHsmExceptionEnum.NORMAL.equals(yunHsmExceptionEnum)) {
            //初始化配置文件
            resetYunHsm(yunhsmPath);
            return yunHsmExceptionEnum;
        }
        // With isReset false, a passing test keeps the new conf folder in place.
        if (isReset) {
            //初始化配置文件
            resetYunHsm(yunhsmPath);
        }

        return yunHsmExceptionEnum;
    }

    /**
     * 测试连接密码机
     *
     * @param host 密码机ip
     * @param port 密码机端口
     */
    public static YunHsmExceptionEnum testConnect (String host, int port) {
        // The TCP reachability probe runs first, so an unreachable host gives TELNET_PORT_FAILURE
        // without touching the SDK; the SDK test itself uses its default configuration. Only
        // SdfSDKException maps to OPEN_DEVICE_IS_FAILURE, and unchecked exceptions propagate.
        try {
            logger.debug("开始测试链接 配置文件路径 host={} port={}", host, port);
            if (!GMSSLHttpUtils.isHostConnectivity(host, port)) {
                return  YunHsmExceptionEnum.TELNET_PORT_FAILURE;
            }
            YunhsmSdfSDK sdfSDK = new YunhsmSdfSDK();
            sdfSDK.init();
            sdfSDK.testConnect();
            sdfSDK.release();
            logger.info("测试链接成功 host={} port={}", host, port);
        } catch (SdfSDKException e) {
            logger.error("测试链接失败，打开设备失败", e);
            return YunHsmExceptionEnum.OPEN_DEVICE_IS_FAILURE;
        }
        return YunHsmExceptionEnum.NORMAL;
    }

    /**
     * 测试连接密码机
     *
     * @param host     密码机ip
     * @param port     密码机端口
     * @param confPath 配置文件路径
     */
    public static YunHsmExceptionEnum testConnectWithConf (String host, int port, String confPath) {
        // Accepts confPath with or without a trailing separator; for example, on Linux
        // /usr/local/yunhsmsdk/conf and /usr/local/yunhsmsdk/conf/ both become
        // /usr/local/yunhsmsdk/conf/yunhsmsdk.conf.
        if (!confPath.endsWith(File.separator)) {
            confPath += File.separator;
        }
        confPath = confPath + "yunhsmsdk.conf";
        try {
            logger.debug("开始测试链接 配置文件路径 host={} port={} confPath={}", host, port, confPath);
            if (!GMSSLHttpUtils.isHostConnectivity(host, port)) {
                return YunHsmExceptionEnum.TELNET_PORT_FAILURE;
            }
            // Host and port serve only the reachability probe and the logs; the SDK call receives
            // just the file path, so it connects to whatever address that file names.
            YunhsmSdfSDK sdfSDK = new YunhsmSdfSDK();
            sdfSDK.init();
            sdfSDK.testConnect(confPath);
            sdfSDK.release();
            logger.info("测试链接成功 host={} port={} confPath={}", host, port, confPath);
        } catch (SdfSDKException e) {
            logger.error("测试链接失败，打开设备失败，host={} port={} confPath={}", host, port, confPath, e);
            return YunHsmExceptionEnum.OPEN_DEVICE_IS_FAILURE;
        }
        return YunHsmExceptionEnum.NORMAL;
    }


    /**
     * 测试连接密码机
     */
    public static boolean testConnect () {
        // Unlike the overloads above, no reachability probe runs first, and failure is reported as
        // false rather than as an enum code.
        try {
            YunhsmSdfSDK sdfSDK = new YunhsmSdfSDK();
            sdfSDK.init();
            sdfSDK.testConnect();
            sdfSDK.release();
            logger.info("测试链接成功");
        } catch (SdfSDKException e) {
            logger.error("测试链接失败，打开设备失败", e);
            return false;
        }
        return true;
    }


    /**
     * 初始化配置文件
     */
    public static void resetYunHsm () throws IOException {
        String yunHsmPath = getYunHsmPath();
        resetYunHsm(yunHsmPath);
    }

    /**
     * 初始化配置文件
     */
    public static void resetYunHsm (String yunhsmPath) throws IOException {
        // The restore order matters: conf is deleted and recreated, confBak is copied into it, and
        // only then is confBak deleted, so the backup survives until the copy has run.
        String bakPath = yunhsmPath + File.separator + "confBak" + File.separator;
        String sourcePath = yunhsmPath + File.separator + "conf" + File.separator;

        File bakfile = new File(bakPath);
        // Without confBak there is nothing to restore, so conf is left as it is, for example when
        // writeConf has not run since the last reset.
        if (!bakfile.exists()) {
            logger.info("密码机未进行任何配置，无需初始化");
            return;
        }

        // 删除原有配置文件
        GMSSLFileUtils.deleteDirectory(sourcePath);
        // 新建配置文件目录
        File file = new File(sourcePath);
        // mkdir creates only the conf folder itself, so the install directory must already exist.
        file.mkdir();
        // 拷贝备份文件到配置文件目录
        GMSSLFileUtils.copyDir(bakPath, sourcePath);

        //删除备份文件
        GMSSLFileUtils.deleteDirectory(bakPath);

        logger.info("密码机初始化成功");
    }

    /**
     * Reads the configuration of the installation chosen by getYunHsmPath.
     */
    public static YunHsmInfoEntry getYunHsmInfo () throws IOException {
        //获取密码机安装路径
        String yunHsmPath = getYunHsmPath();
        return getYunHsmInfo(yunHsmPath);
    }

    /**
     * Reads conf/yunhsmsdk.conf as JSON. A missing file throws IOException, and absent
     * Certificate, SoftCert, hsm or ssl sections are not handled.
     */
    public static YunHsmInfoEntry getYunHsmInfo (String yunhsmPath) throws IOException {

        String confPath = yunhsmPath + File.separator + "conf" + File.separator + "yunhsmsdk.conf";

        YunHsmInfoEntry yunHsmInfoEntry = new YunHsmInfoEntry();
        File file = new File(confPath);
        String jsonString = FileUtils.readFileToString(file, "UTF-8");
        JSONObject dataJson = JSONObject.parseObject(jsonString);
        //证书部分
        JSONObject certificate = dataJson.getJSONObject("Certificate");
        //软证书部分
        JSONObject softCert = certificate.getJSONObject("SoftCert");
        //签名证书
        JSONObject signatureCertificate = softCert.getJSONObject("SignatureCertificate");
        yunHsmInfoEntry.setSignCertPassword(signatureCertificate.getString("pin"));
        String signCertName = signatureCertificate.getString("file");
        // Keeps the file name from the first occurrence of sign onward; for example,
        // /usr/local/yunhsmsdk/conf/sign.pfx gives sign.pfx. A path without sign makes indexOf
        // return -1, and substring then throws.
        yunHsmInfoEntry.setSignCertName(signCertName.substring(signCertName.indexOf("sign")));
        //加密证书
        JSONObject encryptCertificate = softCert.getJSONObject("EncryptCertificate");
        yunHsmInfoEntry.setEncCertPassword(encryptCertificate.getString("pin"));
        String encCertName = encryptCertificate.getString("file");
        // Same rule with enc; for example, .../conf/enc.pfx gives enc.pfx.
        yunHsmInfoEntry.setEncCertName(encCertName.substring(encCertName.indexOf("enc")));

        JSONObject hsm = dataJson.getJSONObject("hsm");
        yunHsmInfoEntry.setServerIp(hsm.getString("ip"));
        // writeConf stores the port as a JSON number, so it is read back through its string form
        // and parsed.
        yunHsmInfoEntry.setServerPort(Integer.valueOf(hsm.getString("port")));

        JSONObject ssl = dataJson.getJSONObject("ssl");
        String caCertName = ssl.getString("CertificatePath");
        // Same rule with trust; for example, .../conf/trust_chain.p7b gives trust_chain.p7b.
        yunHsmInfoEntry.setCaCertName(caCertName.substring(caCertName.indexOf("trust")));

        // The device type is a fixed label and is not read from the file.
        yunHsmInfoEntry.setYunHsmType("示例科技服务器密码机");

        return yunHsmInfoEntry;
    }

    private static void deleteConDir (String yunHsmPath) {
        File confDir = new File(yunHsmPath + File.separator + "conf");
        //如果存在conf目录移除
        if (confDir.exists()) {
            GMSSLFileUtils.deleteDirectory(yunHsmPath + File.separator + "conf");
        }
        confDir.mkdir();
    }

    /**
     * 获取密码机安装路径
     */
    private static String getYunHsmPath () {
        // On Windows the Program Files (x86) folder wins if it exists; otherwise the plain Program
        // Files path is returned without checking it. Any other OS uses /usr/local/yunhsmsdk.
        String os = System.getProperty("os.name");
        String yunhsmPath;
        if (os.startsWith("Windows")) {
            yunhsmPath = "C:\\Program Files (x86)\\yunhsmsdk";
            File file = new File(yunhsmPath);
            if (!file.exists()) {
                yunhsmPath = "C:\\Program Files\\yunhsmsdk";
            }
        } else {
            yunhsmPath = "/usr/local/yunhsmsdk";
        }
        return yunhsmPath;
    }

    /**
     * Copies conf into confBak; writeConf reads its template from this copy, and resetYunHsm later
     * restores conf from it.
     */
    private static void backUpConf (String path) throws IOException {
        //备份文件路径
        String bakPath = path + File.separator + "confBak" + File.separator;
        //原文件路径
        String sourcePath = path + File.separator + "conf" + File.separator;

        logger.info("confFile 备份成功");

        GMSSLFileUtils.copyDir(sourcePath, bakPath);

        logger.info("备份成功");
    }

    /**
     * 校验并保存证书到密码机目录
     */
    private static YunHsmExceptionEnum storeCert (String signPfxPassword, String encPfxPassword,
                                                  InputStream signPfxStream, InputStream encPfxStream,
                                                  InputStream trustP7bStream, String yunHsmPath, String writeConfPath) throws Exception {

        // This reads the yunhsmsdk.conf that writeConf has just written, so for null streams the
        // file names come from paths carried over from the previous config.
        YunHsmInfoEntry yunHsmInfo = getYunHsmInfo(yunHsmPath);
        // A null stream falls back to the file already in conf, so callers can replace only some
        // of the three files.
        if (signPfxStream == null) {
            String signCertName = yunHsmInfo.getSignCertName();
            File signPfx = new File(yunHsmPath + File.separator + "conf" + File.separator + signCertName);
            signPfxStream = new FileInputStream(signPfx);
        }
        if (encPfxStream == null) {
            String encCertName = yunHsmInfo.getEncCertName();
            File signPfx = new File(yunHsmPath + File.separator + "conf" + File.separator + encCertName);
            encPfxStream = new FileInputStream(signPfx);
        }
        if (trustP7bStream == null) {
            String caCertName = yunHsmInfo.getCaCertName();
            File trustP7b = new File(yunHsmPath + File.separator + "conf" + File.separator + caCertName);
            trustP7bStream = new FileInputStream(trustP7b);
        }
        KeyStore signKse;
        KeyStore encKse;
        List<X509Certificate> trustList;

        // Each source is read once into a byte array. The PFX bytes are parsed twice, as a
        // KeyStore and as a certificate list, and the trust bytes are parsed and then written out,
        // while a stream can be consumed only once.
        ByteArrayOutputStream signByteOut = new ByteArrayOutputStream();
        IOUtils.copy(signPfxStream, signByteOut);
        ByteArrayOutputStream encByteOut = new ByteArrayOutputStream();
        IOUtils.copy(encPfxStream, encByteOut);

        ByteArrayOutputStream trustByteOut = new ByteArrayOutputStream();
        IOUtils.copy(trustP7bStream, trustByteOut);

        //测试证书解密密码是否正确
        try {
            // Opening the PFX with its password is the password check, so any failure, including a
            // corrupt file, is reported as SIGN_PASSWORD_IS_ERROR.
            InputStream si = new ByteArrayInputStream(signByteOut.toByteArray());
            signKse = KeyStore.getInstance("pkcs12", "BC");
            signKse.load(si, signPfxPassword.toCharArray());
            logger.info("签名PFX 解析成功");
        } catch (Exception e) {
            logger.error("签名证书保护口令不能打开加密证书", e);
            return YunHsmExceptionEnum.SIGN_PASSWORD_IS_ERROR;
        }
        try {
            // Same check for the encryption PFX; any failure maps to ENC_PASSWORD_IS_ERROR.
            InputStream ei = new ByteArrayInputStream(encByteOut.toByteArray());
            // 转换为java keyStore 对象
            encKse = KeyStore.getInstance("pkcs12", "BC");
            encKse.load(ei, encPfxPassword.toCharArray());
            logger.info("加密PFX 解析成功");
        } catch (Exception e) {
            logger.error("加密证书保护口令不能打开加密证书", e);
            return YunHsmExceptionEnum.ENC_PASSWORD_IS_ERROR;
        }

        try {
            // trustList holds the certificates that each end-entity certificate below is verified
            // against.
            InputStream ti = new ByteArrayInputStream(trustByteOut.toByteArray());
            trustList = GMSSLCertPathUtils.readCertificatesFromP7b(ti);
        } catch (Exception e) {
            logger.error("解析密码机CA证书链失败", e);
            return YunHsmExceptionEnum.OPEN_TRAIN_CERT_P7b_IS_ERROR;
        }

        //校验签名证书用途及签名证书对应证书链
        InputStream si = new ByteArrayInputStream(signByteOut.toByteArray());
        // Certificates accepted by isCACertificate are skipped, so only end-entity certificates
        // are checked, and an empty list passes.
        List<X509Certificate> signList = GMSSLX509Utils.readCertificatesFromP12(si, signPfxPassword.toCharArray());

        for (int i = 0; i < signList.size(); i++) {
            X509Certificate certificate = signList.get(i);
            if (!GMSSLX509Utils.isCACertificate(certificate)) {
                //校验签名证书密钥用途
                boolean[] signKeyUsage = new boolean[]{true, true, false, false, false, false, false, false, false};
                boolean[] keyUsage = certificate.getKeyUsage();
                // Arrays.equals needs the same length and every bit equal; a certificate without a
                // KeyUsage extension gives null from getKeyUsage and fails here.
                if (!Arrays.equals(signKeyUsage, keyUsage)) {
                    logger.error("签名证书密钥用途错误，应为 {}, 配置文件为 {}", signKeyUsage, keyUsage);
                    return YunHsmExceptionEnum.SIGN_CERT_KEY_USAGE_IS_ERROR;
                }
                //验签证书
                if (!GMSSLX509Utils.verifyCert(certificate, trustList)) {
                    logger.error("第 {} 个签名证书 {} 验签失败", i, GMSSLX500NameUtils.getRFCStyleSubjectDN(certificate));
                    return YunHsmExceptionEnum.SIGN_CERT_VERIFY_IS_ERROR;
                }
            }

        }
        logger.info("签名证书验签全部通过");
        //校验加密证书用途及加密证书对应证书链
        InputStream ei = new ByteArrayInputStream(encByteOut.toByteArray());
        List<X509Certificate> encList = GMSSLX509Utils.readCertificatesFromP12(ei, encPfxPassword.toCharArray());
        for (int i = 0; i < encList.size(); i++) {
            X509Certificate certificate = encList.get(i);
            if (!GMSSLX509Utils.isCACertificate(certificate)) {
                // An encryption certificate must carry exactly keyEncipherment, dataEncipherment
                // and keyAgreement (indexes 2 to 4), and no other bit.
                boolean[] encKeyUsage = new boolean[]{false, false, true, true, true, false, false, false, false};
                boolean[] keyUsage = certificate.getKeyUsage();
                if (!Arrays.equals(encKeyUsage, keyUsage)) {
                    logger.error("加密证书密钥用途错误，应为 {}, 配置文件为 {}", encKeyUsage, keyUsage);
                    return YunHsmExceptionEnum.ENC_CERT_KEY_USAGE_IS_ERROR;
                }
                //验签证书
                if (!GMSSLX509Utils.verifyCert(encList.get(i), trustList)) {
                    logger.error("第 {} 个加密证书 {} 验签失败", i, GMSSLX500NameUtils.getRFCStyleSubjectDN(certificate));
                    return YunHsmExceptionEnum.ENC_CERT_VERIFY_IS_ERROR;
                }
            }
        }
        logger.info("加密证书验签全部通过");
        //写入文件
        File cp = new File(writeConfPath);
        if (!cp.exists()) {
            cp.mkdirs();
        }

        // These base names and trust_chain.p7b line up with the sign.pfx, enc.pfx and
        // trust_chain.p7b paths that writeConf puts into yunhsmsdk.conf.
        String sign = "sign";
        String enc = "enc";
        String trust = "trust_chain.p7b";

        // The KeyStores loaded during the password checks are saved here, so a PFX that came from
        // the existing file is saved again under the standard name.
        GMSSLKeyStoreUtils.saveGMSSLPfx(signKse, signPfxPassword, writeConfPath, sign);
        GMSSLKeyStoreUtils.saveGMSSLPfx(encKse, encPfxPassword, writeConfPath, enc);
        InputStream ti = new ByteArrayInputStream(trustByteOut.toByteArray());
        GMSSLFileUtils.copyFile(ti, writeConfPath + File.separator + trust);

        logger.info("签名PFX、加密PFX、信任证书链 {} 写入 {} 成功", trust, writeConfPath);

        return YunHsmExceptionEnum.NORMAL;
    }

    /**
     * 写密码机配置文件
     */
    private static void writeConf (String yunhsmPath, String ip, int port, String signPfxPassword,
                                   String encPfxPassword, String writePath, InputStream signPfxStream,
                                   InputStream encPfxStream, InputStream trustP7bStream) throws IOException {

        //备份配置文件
        backUpConf(yunhsmPath);
        //获取OS系统
        String os = System.getProperty("os.name");
        //备份文件路径
        String resourcePath = yunhsmPath + File.separator + "confBak" + File.separator + "yunhsmsdk.conf";
        //写入的配置文件路径
        String confPath = writePath + File.separator + "yunhsmsdk.conf";

        BufferedReader br = new BufferedReader(new FileReader(resourcePath));

        // The template is the confBak copy that backUpConf has just made, so every key not changed
        // below keeps the value from the configuration that was active before this call.
        File file = new File(resourcePath);
        String jsonString = FileUtils.readFileToString(file, "UTF-8");
        JSONObject dataJson = JSONObject.parseObject(jsonString);
        //证书部分
        JSONObject certificate = dataJson.getJSONObject("Certificate");
        //软证书部分
        JSONObject softCert = certificate.getJSONObject("SoftCert");
        //签名证书
        JSONObject signatureCertificate = softCert.getJSONObject("SignatureCertificate");
        // Each PFX password goes under pin, which is the key getYunHsmInfo reads back.
        signatureCertificate.put("pin", signPfxPassword);
        //加密证书
        JSONObject encryptCertificate = softCert.getJSONObject("EncryptCertificate");
        encryptCertificate.put("pin", encPfxPassword);

        JSONObject hsm = dataJson.getJSONObject("hsm");
        hsm.put("ip", ip);
        // The port is stored as a JSON number; getYunHsmInfo converts it back through its string
        // form.
        hsm.put("port", port);

        JSONObject ssl = dataJson.getJSONObject("ssl");
        // File paths are replaced only for certificates the caller supplied. A null stream keeps
        // the template's path, which storeCert then uses to find the existing file, and the
        // separator written matches the OS.
        if (os.startsWith("Windows")) {
            //证书文件路径
            if (signPfxStream != null) {
                signatureCertificate.put("file", writePath + "\\sign.pfx");
            }
            if (encPfxStream != null) {
                encryptCertificate.put("file", writePath + "\\enc.pfx");
            }
            if (trustP7bStream != null) {
                ssl.put("CertificatePath", writePath + "\\trust_chain.p7b");
            }
        } else {
            //证书文件路径
            if (signPfxStream != null) {
                signatureCertificate.put("file", writePath + "/sign.pfx");
            }
            if (encPfxStream != null) {
                encryptCertificate.put("file", writePath + "/enc.pfx");
            }
            if (trustP7bStream != null) {
                ssl.put("CertificatePath", writePath + "/trust_chain.p7b");
            }
        }

        //修改后的配置文件字符串
        String ws = dataJson.toString();
        // The whole file is replaced with the re-serialised JSON, passed through formatJson for
        // indented output.
        BufferedWriter bw = new BufferedWriter(new FileWriter(confPath));
        String s = formatJson(ws);
        bw.write(s);
        bw.flush();
        br.close();
        bw.close();

        logger.info("配置文件写入 {} 成功", writePath);
    }

    /**
     * 把json字符串格式化为便于阅读的格式
     *
     * @param jsonStr 需要格式化的json串
     * @return 格式化后的json串
     */
    public static String formatJson (String jsonStr) {
        // Null and empty input give "". Characters inside string values (between unescaped
        // quotes) are copied as they are; braces, brackets and commas outside them break lines.
        // Existing whitespace is kept. Example: {"a":1,"b":[2]} becomes
        // {\n\t"a":1,\n\t"b":[\n\t\t2\n\t]\n}.
        if (null == jsonStr || "".equals(jsonStr))
            return "";
        StringBuilder sb = new StringBuilder();
        // last holds the previous character, so a comma right after a backslash is not followed by
        // a line break.
        char last = '\0';
        char current = '\0';
        int indent = 0;
        boolean inString = false;
        // escaped is true only for the character right after an unescaped backslash inside a
        // string. So in "a\"b" the middle quote does not end the string, while a quote after a
        // doubled backslash does.
        boolean escaped = false;
        for (int i = 0; i < jsonStr.length(); i++) {
            last = current;
            current = jsonStr.charAt(i);
            if (current == '"' && !escaped) {
                inString = !inString;
            }
            escaped = inString && !escaped && current == '\\';
            // Both quotes of a string take this branch: the opening one because inString has just
            // turned true, the closing one because current is the quote. So quotes and string
            // contents are copied without line breaks.
            if (inString || current == '"') {
                sb.append(current);
                continue;
            }
            switch (current) {
                // An opening bracket is emitted, followed by a line break and one more tab for its
                // contents.
                case '{':
                case '[':
                    sb.append(current);
                    sb.append('\n');
                    indent++;
                    addIndentBlank(sb, indent);
                    break;
                // A closing bracket goes on its own line, one level shallower. On unbalanced input
                // indent can drop below zero, and addIndentBlank then adds no tabs.
                case '}':
                case ']':
                    sb.append('\n');
                    indent--;
                    addIndentBlank(sb, indent);
                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);
                    if (last != '\\') {
                        sb.append('\n');
                        addIndentBlank(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * Appends one tab per level; zero or a negative indent appends nothing.
     */
    private static void addIndentBlank (StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }


}
