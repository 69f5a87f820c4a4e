/*
 * Validates and installs the configuration that a server cipher-machine SDK reads from its install
 * directory, and checks that the SDK can connect with it. The public overloads find a default
 * install path or open the given files, then hand everything to the stream-based
 * initYunHsmConfigAndTestConnect. That method first does a trial run: storeCert checks the signing
 * and encryption PKCS#12 files and the trust chain and copies them into confTest, writeConf writes
 * a matching yunhsmsdk.conf there, and testConnectWithConf tries the SDK. Only if the trial
 * returns NORMAL are the same steps repeated against the live conf directory and the connection
 * provider reopened. The first writeConf copies conf into confBak once; later writes use that copy
 * as their template, and resetYunHsm restores it.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm.utils;

import com.alibaba.fastjson.JSONObject;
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
 * 服务器密码机 工具类
 */
public class GMSSLYunHsmUtils {

    private static Logger logger = LoggerFactory.getLogger(GMSSLYunHsmUtils.class);

    static {
        // Registers BouncyCastle under the name "BC" only when no provider has that name.
        // storeCert depends on this because it asks for KeyStore.getInstance("pkcs12","BC").
        if(Security.getProvider("BC")== null){
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 初始化密码机并测试连通性
     *
     * @param ip                密码机IP地址
     * @param port              密码机PORT端口号
     * @param signPfxPassword   签名保护口令
     * @param encPfxPassword    加密保护口令
     * @param signPfxPath       签名证书，SDK会对证书进行校验
     * @param encPfxPath        加密证书，SDK会对证书进行校验
     * @param trustP7bPath      密码机信任证书链
     */
    public static YunHsmExceptionEnum initYunHsmConfigAndTestConnect(String ip, int port, String signPfxPassword, String encPfxPassword,
                                                  String signPfxPath, String encPfxPath, String trustP7bPath) throws Exception {
        // The install path comes from getYunHsmPath and depends only on the OS, so this overload
        // differs from the next one only in where the path comes from.
        String yunHsmPath = getYunHsmPath();
        return initYunHsmConfigAndTestConnect(yunHsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxPath, encPfxPath, trustP7bPath);
    }

    /**
     * 初始化密码机并测试连通性
     * @param yunhsmPath        密码机安装路径
     * @param ip                密码机IP地址
     * @param port              密码机PORT端口号
     * @param signPfxPassword   签名证书保护口令
     * @param encPfxPassword    加密证书保护口令
     * @param signPfxPath       签名证书，SDK会对证书进行校验
     * @param encPfxPath        加密证书，SDK会对证书进行校验
     * @param trustP7bPath      密码机信任证书链
     */
    public static YunHsmExceptionEnum initYunHsmConfigAndTestConnect(String yunhsmPath, String ip, int port, String signPfxPassword, String encPfxPassword,
                                                  String signPfxPath, String encPfxPath, String trustP7bPath) throws Exception {
        // Opens all three files before anything is checked or written, so a wrong path throws
        // FileNotFoundException while conf and confTest are still untouched.
        File signPfx = new File(signPfxPath);
        FileInputStream signPfxStream = new FileInputStream(signPfx);
        File encPfx = new File(encPfxPath);
        FileInputStream encPfxStream = new FileInputStream(encPfx);
        File trustP7b = new File(trustP7bPath);
        FileInputStream trustP7bStream = new FileInputStream(trustP7b);
        return initYunHsmConfigAndTestConnect(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxStream, encPfxStream, trustP7bStream);
    }

    /**
     * 初始化密码机并测试连通性
     * 该方法使用默认的安装路径
     *
     * @param ip                密码机IP地址
     * @param port              密码机PORT端口号
     * @param signPfxPassword   签名证书保护口令
     * @param encPfxPassword    加密证书保护口令
     * @param signPfxStream     签名证书，SDK会对证书进行校验
     * @param encPfxStream      加密证书，SDK会对证书进行校验
     * @param trustP7bStream    密码机信任证书链
     * @return
     * @throws Exception
     */
    public static YunHsmExceptionEnum initYunHsmConfigAndTestConnect(String ip, int port, String signPfxPassword, String encPfxPassword,
                                                  FileInputStream signPfxStream, FileInputStream encPfxStream, FileInputStream trustP7bStream) throws Exception {
        // Same default-path lookup as the path-based overload, for callers that already hold
        // streams.
        String yunHsmPath = getYunHsmPath();
        return initYunHsmConfigAndTestConnect(yunHsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxStream, encPfxStream, trustP7bStream);
    }

    /**
     * 初始化密码机并测试连通性
     *
     * @param yunhsmPath        密码机安装路径
     * @param ip                密码机IP地址
     * @param port              密码机PORT端口号
     * @param signPfxPassword   签名证书保护口令
     * @param encPfxPassword    加密证书保护口令
     * @param signPfxStream     签名证书，SDK会对证书进行校验
     * @param encPfxStream      加密证书，SDK会对证书进行校验
     * @param trustP7bStream    密码机信任证书链
     * @return
     * @throws Exception
     */
    public static YunHsmExceptionEnum initYunHsmConfigAndTestConnect(String yunhsmPath, String ip, int port, String signPfxPassword, String encPfxPassword,
                                                  FileInputStream signPfxStream, FileInputStream encPfxStream, FileInputStream trustP7bStream) throws Exception {
        InputStream signTestInput = null;
        InputStream encTestInput = null;
        InputStream trustTestInput = null;
        InputStream signInput = null;
        InputStream encInput = null;
        InputStream trustInput = null;
        // 复制流对象，分别供测试连接和保存证书使用
        if(signPfxStream != null){
            ByteArrayOutputStream signByteOut = new ByteArrayOutputStream();
            IOUtils.copy(signPfxStream, signByteOut);
            signTestInput = new ByteArrayInputStream(signByteOut.toByteArray());
            signInput = new ByteArrayInputStream(signByteOut.toByteArray());
        }
        if(encPfxStream != null){
            ByteArrayOutputStream encByteOut = new ByteArrayOutputStream();
            IOUtils.copy(encPfxStream, encByteOut);
            encTestInput = new ByteArrayInputStream(encByteOut.toByteArray());
            encInput = new ByteArrayInputStream(encByteOut.toByteArray());
        }
        if(trustP7bStream != null){
            ByteArrayOutputStream trustByteOut = new ByteArrayOutputStream();
            IOUtils.copy(trustP7bStream, trustByteOut);
            trustTestInput = new ByteArrayInputStream(trustByteOut.toByteArray());
            trustInput = new ByteArrayInputStream(trustByteOut.toByteArray());
        }
        // Trial run against confTest; any result other than NORMAL is returned before the live
        // conf directory or its yunhsmsdk.conf is changed.
        YunHsmExceptionEnum yunHsmExceptionEnum = testConnect(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, signTestInput, encTestInput, trustTestInput);
        if(yunHsmExceptionEnum != YunHsmExceptionEnum.NORMAL){
            return yunHsmExceptionEnum;
        }
        String confPath = yunhsmPath + File.separator + "conf";
        // writeConf runs before storeCert, so the later getYunHsmInfo call inside storeCert reads
        // the conf just rewritten with the new pins and confPath file names.
        writeConf(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, confPath);
        YunHsmExceptionEnum checkCert = storeCert(signPfxPassword, encPfxPassword, signInput, encInput, trustInput, yunhsmPath, confPath);
        if(checkCert != YunHsmExceptionEnum.NORMAL){
            logger.info("配置文件校验失败 {}", checkCert);
            return checkCert;
        }
        // Reopens the connection provider singleton only after the new conf and certificate files
        // are in place, so reopened connections see the new settings.
        HsmConnectionProviderImpl.getInstance().reopen();
        logger.info("初始化配置文件成功");
        return YunHsmExceptionEnum.NORMAL;
    }

    /**
     * 测试连接性
     *
     * @param ip                密码机IP地址
     * @param port              密码机PORT端口号
     * @param signPfxPassword   签名证书保护口令
     * @param encPfxPassword    加密证书保护口令
     * @param signPfxStream     签名证书，SDK会对证书进行校验
     * @param encPfxStream      加密证书，SDK会对证书进行校验
     * @param trustP7bStream    密码机信任证书链
     */
    public static YunHsmExceptionEnum testConnect(String ip, int port, String signPfxPassword, String encPfxPassword,
                                    FileInputStream signPfxStream, FileInputStream encPfxStream, FileInputStream trustP7bStream) throws Exception {
        // Default install path, then the stream overload below.
        String yunhsmPath = getYunHsmPath();
        return testConnect(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxStream, encPfxStream, trustP7bStream);
    }

    /**
     * 测试连接性
     *
     * @param ip                密码机IP地址
     * @param port              密码机PORT端口号
     * @param signPfxPassword   签名证书保护口令
     * @param encPfxPassword    加密证书保护口令
     * @param signPfxPath       签名证书，SDK会对证书进行校验
     * @param encPfxPath        加密证书，SDK会对证书进行校验
     * @param trustP7bPath      密码机信任证书链
     */
    public static YunHsmExceptionEnum testConnect(String ip, int port, String signPfxPassword, String encPfxPassword,
                                    String signPfxPath, String encPfxPath, String trustP7bPath) throws Exception {
        // Default install path, then the path overload, which opens the files.
        String yunhsmPath = getYunHsmPath();
        return testConnect(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxPath, encPfxPath, trustP7bPath);
    }

    /**
     * 测试给定的参数是否能连接当前机器上的密码机
     * 如果该方法能正常运行，则代表着密码机对当前机器提供服务
     * @param yunhsmPath         密码机安装路径
     * @param ip                密码机服务器地址
     * @param port              密码机服务器端口号
     * @param signPfxPassword   签名证书保护口令
     * @param encPfxPassword    加密证书保护口令
     * @param signPfxPath       签名证书路径
     * @param encPfxPath        加密证书路径
     * @param trustP7bPath      证书链路径
     * @return
     * @throws Exception
     */
    public static YunHsmExceptionEnum testConnect(String yunhsmPath, String ip, int port, String signPfxPassword, String encPfxPassword,
                                    String signPfxPath, String encPfxPath, String trustP7bPath) throws Exception {
        // A missing file throws FileNotFoundException here, before confTest is created.
        File signPfx = new File(signPfxPath);
        FileInputStream signPfxStream = new FileInputStream(signPfx);
        File encPfx = new File(encPfxPath);
        FileInputStream encPfxStream = new FileInputStream(encPfx);
        File trustP7b = new File(trustP7bPath);
        FileInputStream trustP7bStream = new FileInputStream(trustP7b);
        return testConnect(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, signPfxStream, encPfxStream, trustP7bStream);
    }

    /**
     * 测试密码机连接性
     *
     * @param yunhsmPath        密码机安装路径
     * @param ip                密码机IP地址
     * @param port              密码机PORT端口号
     * @param signPfxPassword   签名证书保护口令
     * @param encPfxPassword    加密证书保护口令
     * @param signPfxStream     签名证书，SDK会对证书进行校验
     * @param encPfxStream      加密证书，SDK会对证书进行校验
     * @param trustP7bStream    密码机信任证书链
     */
    public static YunHsmExceptionEnum testConnect(String yunhsmPath, String ip, int port, String signPfxPassword, String encPfxPassword,
                                    InputStream signPfxStream, InputStream encPfxStream, InputStream trustP7bStream) throws Exception {
        // All trial output goes under confTest, so a failed check leaves the live conf directory
        // alone.
        String confTest = yunhsmPath + File.separator + "confTest" + File.separator;
        // Certificates and passwords are checked first; storeCert also creates confTest with
        // mkdirs, so writeConf can then write its yunhsmsdk.conf there.
        YunHsmExceptionEnum checkCert = storeCert(signPfxPassword, encPfxPassword, signPfxStream, encPfxStream, trustP7bStream, yunhsmPath, confTest);
        if(checkCert != YunHsmExceptionEnum.NORMAL){
            logger.info("配置文件校验失败 {}", checkCert);
            return checkCert;
        }
        writeConf(yunhsmPath, ip, port, signPfxPassword, encPfxPassword, confTest);
        // The connection test uses the conf just written into confTest, whose file entries point
        // at the certificates storeCert stored there.
        return testConnectWithConf(ip, port, confTest);
    }

    /**
     * 测试connect是否联通
     *
     * @param host ip地址
     * @param port 端口
     */
    public static YunHsmExceptionEnum testConnect(String host, int port) {
        // No conf path is passed to the SDK here, so host and port are used only for the
        // reachability check and the log lines. Only SdfSDKException is turned into
        // OPEN_DEVICE_IS_FAILURE; any other exception reaches the caller.
        try {
            logger.debug("开始测试链接 配置文件路径 host={} port={}", host, port);
            if (!GMSSLHttpUtils.isHostConnectivity(host, port)) {
                return YunHsmExceptionEnum.TELNET_PORT_FAILURE;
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
     * 测试connect是否联通
     *
     * @param host 密码机地址
     * @param port 密码机端口
     * @param confPath 配置文件路径
     */
    public static YunHsmExceptionEnum testConnectWithConf(String host, int port, String confPath){
        // confPath names a directory, and the SDK expects the conf file itself, so the file name
        // is appended here.
        confPath = confPath + File.separator + "yunhsmsdk.conf";
        try {
            logger.debug("开始测试链接 配置文件路径 host={} port={} confPath={}", host, port, confPath);
            // 先进行telnet测试
            if (!GMSSLHttpUtils.isHostConnectivity(host, port)) {
                return YunHsmExceptionEnum.TELNET_PORT_FAILURE;
            }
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
     * 测试已初始化的密码机连接性是否正常
     * @return
     */
    public static boolean testConnect() {
        // No reachability check is made; success means init, testConnect and release all ran on
        // the SDK without SdfSDKException.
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
     * 密码机初始化
     * @throws IOException
     */
    public static void resetYunHsm() throws IOException {
        String yunHsmPath = getYunHsmPath();
        resetYunHsm(yunHsmPath);
    }

    /**
     * 密码机初始化
     * @param yunhsmPath 密码机安装路径
     * @throws IOException
     */
    public static void resetYunHsm(String yunhsmPath) throws IOException {
        // confBak is the snapshot that backUpConf takes on the first writeConf. If it is absent,
        // nothing has been configured and the method returns without changes.
        String bakPath = yunhsmPath + File.separator + "confBak" + File.separator;
        String sourcePath = yunhsmPath + File.separator + "conf" + File.separator;
        File bakfile = new File(bakPath);
        if(!bakfile.exists()){
            logger.info("密码机未进行任何配置，无需初始化");
            return;
        }
        // conf is deleted and recreated empty before the copy, so files added by earlier setups,
        // such as sign_ and enc_ PFX files with other passwords, do not survive the restore.
        GMSSLFileUtils.deleteDirectory(sourcePath);
        File file = new File(sourcePath);
        file.mkdir();
        GMSSLFileUtils.copyDir(bakPath, sourcePath);
        // Removing confBak lets the next writeConf take a fresh snapshot of the restored conf.
        GMSSLFileUtils.deleteDirectory(bakPath);
        logger.info("密码机初始化成功");
    }

    /**
     * 获取服务器密码机信息
     * @return
     * @throws IOException
     */
    public static YunHsmInfoEntry getYunHsmInfo() throws IOException {
        String yunHsmPath = getYunHsmPath();
        return getYunHsmInfo(yunHsmPath);
    }

    /**
     * 获取服务器密码机信息
     * @param yunhsmPath  密码机安装路径
     * @return
     * @throws IOException
     */
    public static YunHsmInfoEntry getYunHsmInfo(String yunhsmPath) throws IOException {
        // Reads the live conf as JSON. The objects Certificate.SoftCert.SignatureCertificate,
        // Certificate.SoftCert.EncryptCertificate, hsm and ssl must all be present for the lookups
        // below to succeed.
        String confPath = yunhsmPath + File.separator + "conf" + File.separator + "yunhsmsdk.conf";
        YunHsmInfoEntry yunHsmInfoEntry = new YunHsmInfoEntry();
        File file = new File(confPath);
        String jsonString = FileUtils.readFileToString(file, "UTF-8");
        JSONObject dataJson = JSONObject.parseObject(jsonString);
        JSONObject certificate = dataJson.getJSONObject("Certificate");
        JSONObject softCert = certificate.getJSONObject("SoftCert");
        JSONObject signatureCertificate = softCert.getJSONObject("SignatureCertificate");
        yunHsmInfoEntry.setSignCertPassword(signatureCertificate.getString("pin"));
        String signCertName = signatureCertificate.getString("file");
        // Keeps the file name from the first "sign" on, for example
        // "/usr/local/yunhsmsdk/conf/sign_abc.pfx" gives "sign_abc.pfx". If "sign" does not occur,
        // indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        yunHsmInfoEntry.setSignCertName(signCertName.substring(signCertName.indexOf("sign")));
        JSONObject encryptCertificate = softCert.getJSONObject("EncryptCertificate");
        yunHsmInfoEntry.setEncCertPassword(encryptCertificate.getString("pin"));
        String encCertName = encryptCertificate.getString("file");
        // Same cut at "enc", for example ".../conf/enc_xyz.pfx" gives "enc_xyz.pfx", which
        // storeCert resolves under conf.
        yunHsmInfoEntry.setEncCertName(encCertName.substring(encCertName.indexOf("enc")));
        JSONObject hsm = dataJson.getJSONObject("hsm");
        yunHsmInfoEntry.setServerIp(hsm.getString("ip"));
        // writeConf stores the port as a number, and getString returns it as digits, so
        // Integer.valueOf parses it; a non-numeric value throws NumberFormatException.
        yunHsmInfoEntry.setServerPort(Integer.valueOf(hsm.getString("port")));
        JSONObject ssl = dataJson.getJSONObject("ssl");
        String caCertName = ssl.getString("CertificatePath");
        // The cut at "trust" gives "trust_chain.p7b" for paths written by writeConf.
        yunHsmInfoEntry.setCaCertName(caCertName.substring(caCertName.indexOf("trust")));
        // The type label is fixed and is not read from the conf.
        yunHsmInfoEntry.setYunHsmType("示例服务器密码机");
        return yunHsmInfoEntry;
    }

    /**
     * 删除conf文件夹
     *
     * @param yunHsmPath
     */
    private static void deleteConDir(String yunHsmPath) {
        // Leaves an empty conf directory whether or not one existed before.
        File confDir = new File(yunHsmPath + File.separator + "conf");
        if (confDir.exists()) {
            GMSSLFileUtils.deleteDirectory(yunHsmPath + File.separator + "conf");
        }
        confDir.mkdir();
    }

    /**
     * 获取密码机安装路径
     * @return
     */
    private static String getYunHsmPath() {
        // On Windows the x86 Program Files folder is used if it exists; otherwise the plain
        // Program Files path is returned without an existence check. Any other OS gets
        // /usr/local/yunhsmsdk.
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
     * 备份配置文件
     *
     * @param path
     * @throws IOException
     */
    private static void backUpConf(String path) throws IOException {
        // The snapshot is taken only once. If confBak already exists as a directory, nothing is
        // copied, so confBak keeps the conf from before the first setup.
        String bakPath = path + File.separator + "confBak" + File.separator;
        File bakFile = new File(bakPath);
        String sourcePath = path + File.separator + "conf" + File.separator;
        logger.info("confFile 备份成功");
        if (bakFile.exists() && bakFile.isDirectory()) {
            return;
        }
        GMSSLFileUtils.copyDir(sourcePath, bakPath);
        logger.info("备份成功");
    }

    /**
     * 根据口令解密PFX,分别存入到密码机安装目录下
     * 可以指定不同的保护口令存入相应的证书，存入的文件名为  sign_口令 / enc_口令
     *
     * @param signPfxPassword   签名密钥保护口令
     * @param encPfxPassword    加密密钥密钥保护口令
     * @param signPfxStream     签名密钥对
     * @param encPfxStream      加密密钥对
     * @param trustP7bStream    信任证书链，SDK将会对签名加密证书进行信任链验证
     */
    private static YunHsmExceptionEnum storeCert(String signPfxPassword, String encPfxPassword, InputStream signPfxStream, InputStream encPfxStream,
                                  InputStream trustP7bStream, String yunHsmPath, String writeConfPath) throws Exception {
        // The live conf is parsed even when all three streams are given, so conf/yunhsmsdk.conf
        // must exist and parse or an exception escapes. Null streams are replaced by the files
        // that conf names under conf.
        YunHsmInfoEntry yunHsmInfo = getYunHsmInfo(yunHsmPath);
        if(signPfxStream == null){
            String signCertName = yunHsmInfo.getSignCertName();
            File signPfx = new File(yunHsmPath + File.separator + "conf" + File.separator + signCertName);
            signPfxStream = new FileInputStream(signPfx);
        }
        if(encPfxStream == null){
            String encCertName = yunHsmInfo.getEncCertName();
            File signPfx = new File(yunHsmPath + File.separator + "conf" + File.separator + encCertName);
            encPfxStream = new FileInputStream(signPfx);
        }
        if(trustP7bStream == null){
            String caCertName = yunHsmInfo.getCaCertName();
            File trustP7b = new File(yunHsmPath + File.separator + "conf" + File.separator + caCertName);
            trustP7bStream = new FileInputStream(trustP7b);
        }
        // All three inputs are buffered because each PFX is parsed twice, as a KeyStore and then
        // for its certificates, and the trust chain is parsed and later written out.
        ByteArrayOutputStream signByteOut = new ByteArrayOutputStream();
        IOUtils.copy(signPfxStream, signByteOut);
        ByteArrayOutputStream encByteOut = new ByteArrayOutputStream();
        IOUtils.copy(encPfxStream, encByteOut);
        ByteArrayOutputStream trustByteOut = new ByteArrayOutputStream();
        IOUtils.copy(trustP7bStream, trustByteOut);
        KeyStore signKse ;
        try {
            InputStream si = new ByteArrayInputStream(signByteOut.toByteArray());
            //1、解析证书保护口令
            signKse = KeyStore.getInstance("pkcs12","BC");
            signKse.load(si,signPfxPassword.toCharArray());
            logger.info("签名PFX 解析成功");
        }catch (Exception e){
            logger.error("签名证书保护口令不能打开加密证书",e);
            return YunHsmExceptionEnum.SIGN_PASSWORD_IS_ERROR;
        }
        KeyStore encKse ;
        try{
            // Same check for the encryption PFX, mapped to ENC_PASSWORD_IS_ERROR.
            InputStream ei = new ByteArrayInputStream(encByteOut.toByteArray());
            //2、解析证书保护口令
            encKse = KeyStore.getInstance("pkcs12","BC");
            encKse.load(ei,encPfxPassword.toCharArray());
            logger.info("加密PFX 解析成功");
        }catch (Exception e){
            logger.error("加密证书保护口令不能打开加密证书",e);
            return YunHsmExceptionEnum.ENC_PASSWORD_IS_ERROR;
        }
        List<X509Certificate> trustList;
        // 获取信任链证书列表
        try {
            InputStream ti = new ByteArrayInputStream(trustByteOut.toByteArray());
            // Any parse error in the chain maps to OPEN_TRAIN_CERT_P7b_IS_ERROR before either
            // certificate list is checked.
            trustList = GMSSLX509Utils.getCertsByCertChain(ti);
        }catch (Exception e){
            logger.error("解析密码机CA证书链失败",e);
            return YunHsmExceptionEnum.OPEN_TRAIN_CERT_P7b_IS_ERROR;
        }
        // 判断签名加密证书是否正确
        InputStream si = new ByteArrayInputStream(signByteOut.toByteArray());
        // Every certificate in the signing PFX must pass both checks below; the loop returns on
        // the first failure and logs its index and subject.
        List<X509Certificate> signList = GMSSLX509Utils.readCertificatesFromP12(si, signPfxPassword.toCharArray());
        for (int i = 0;i<signList.size(); i++) {
            X509Certificate certificate = signList.get(i);
            // In X509Certificate.getKeyUsage, index 0 is digitalSignature and index 1 is
            // nonRepudiation. Arrays.equals needs the same length and every bit equal, so any
            // extra usage bit fails. A certificate without the extension gives null and fails too.
            boolean[] signKeyUsage = {true,true,false,false,false,false,false,false,false};
            boolean[] keyUsage = certificate.getKeyUsage();
            if(!Arrays.equals(signKeyUsage, keyUsage)){
                logger.error("签名证书密钥用途错误，应为 {}, 配置文件为 {}", signKeyUsage, keyUsage);
                return YunHsmExceptionEnum.SIGN_CERT_KEY_USAGE_IS_ERROR;
            }
            // The certificate must verify against the parsed trust list as
            // GMSSLX509Utils.verifyCert decides.
            if(!GMSSLX509Utils.verifyCert(certificate,trustList)){
                logger.error("第 {} 个签名证书 {} 验签失败", i, GMSSLX500NameUtils.getRFCStyleSubjectDN(certificate));
                return YunHsmExceptionEnum.SIGN_CERT_VERIFY_IS_ERROR;
            }
        }
        logger.info("签名证书验签全部通过");
        InputStream ei = new ByteArrayInputStream(encByteOut.toByteArray());
        List<X509Certificate> encList = GMSSLX509Utils.readCertificatesFromP12(ei, encPfxPassword.toCharArray());
        // Same two checks for every certificate in the encryption PFX.
        for (int i = 0; i<encList.size(); i++) {
            X509Certificate certificate = encList.get(i);
            // Indexes 2, 3 and 4 are keyEncipherment, dataEncipherment and keyAgreement; no
            // signing bit may be set.
            boolean[] signKeyUsage = {false,false,true,true,true,false,false,false,false};
            boolean[] keyUsage = certificate.getKeyUsage();
            if(!Arrays.equals(signKeyUsage, keyUsage)){
                logger.error("加密证书密钥用途错误，应为 {}, 配置文件为 {}", signKeyUsage, keyUsage);
                return YunHsmExceptionEnum.ENC_CERT_KEY_USAGE_IS_ERROR;
            }
            if(!GMSSLX509Utils.verifyCert(encList.get(i),trustList)){
                logger.error("第 {} 个加密证书 {} 验签失败", i, GMSSLX500NameUtils.getRFCStyleSubjectDN(certificate));
                return YunHsmExceptionEnum.ENC_CERT_VERIFY_IS_ERROR;
            }
        }
        logger.info("加密证书验签全部通过");
        // Creates confTest or conf, including missing parents, before any file is saved.
        File cp = new File(writeConfPath);
        if (!cp.exists()) {
            cp.mkdirs();
        }
        // The password becomes part of the file name, for example password "abc" gives
        // "sign_abc.pfx". writeConf builds the same names, so both must follow this pattern.
        String sign = "sign_" + signPfxPassword;
        String enc = "enc_" + encPfxPassword;
        String trust = "trust_chain.p7b";
        // Rejects a password whose file name resolves outside writeConfPath. For example "a/b"
        // gives "sign_a/b.pfx", whose parent is writeConfPath/sign_a, not writeConfPath.
        if (!isFileInDirectory(writeConfPath, sign + ".pfx")) {
            logger.error("签名证书保护口令不能作为文件名使用");
            return YunHsmExceptionEnum.SIGN_PASSWORD_IS_ERROR;
        }
        if (!isFileInDirectory(writeConfPath, enc + ".pfx")) {
            logger.error("加密证书保护口令不能作为文件名使用");
            return YunHsmExceptionEnum.ENC_PASSWORD_IS_ERROR;
        }
        //3、保存签名PFX
        GMSSLKeyStoreUtils.saveGMSSLPfx(signKse,signPfxPassword, writeConfPath,sign);
        //4、保存加密PFX
        GMSSLKeyStoreUtils.saveGMSSLPfx(encKse,encPfxPassword, writeConfPath,enc);
        //5、保存信任链
        InputStream ti = new ByteArrayInputStream(trustByteOut.toByteArray());
        // The trust chain is copied as raw bytes under the fixed name that writeConf puts in
        // ssl.CertificatePath.
        GMSSLFileUtils.copyFile(ti, writeConfPath + File.separator + trust);
        // 文件名中含有保护口令，不写入日志
        logger.info("签名PFX、加密PFX、信任证书链 {} 写入 {} 成功", trust, writeConfPath);
        return YunHsmExceptionEnum.NORMAL;
    }

    /**
     * 判断文件名是否直接位于指定目录下
     *
     * @param dirPath  目录
     * @param fileName 文件名
     */
    private static boolean isFileInDirectory(String dirPath, String fileName) throws IOException {
        // getCanonicalFile resolves "." and ".." and can throw IOException, so the parent
        // comparison is made on resolved paths.
        File dir = new File(dirPath).getCanonicalFile();
        File target = new File(dir, fileName).getCanonicalFile();
        return dir.equals(target.getParentFile());
    }

    /**
     * 写配置文件
     *
     * @param ip
     * @param port
     * @param signPfxPassword
     * @param encPfxPassword
     * @throws IOException
     */
    private static void writeConf(String yunhsmPath, String ip, int port, String signPfxPassword, String encPfxPassword, String writePath) throws IOException {
        // backUpConf must run first, because the template is always confBak/yunhsmsdk.conf. Every
        // write therefore starts from the settings saved before the first setup, not from the
        // current conf.
        backUpConf(yunhsmPath);
        String os = System.getProperty("os.name");
        String resourcePath = yunhsmPath + File.separator + "confBak" + File.separator + "yunhsmsdk.conf";
        String confPath = writePath + File.separator + "yunhsmsdk.conf";
        BufferedReader br = new BufferedReader(new FileReader(resourcePath));
        File file = new File(resourcePath);
        String jsonString = FileUtils.readFileToString(file, "UTF-8");
        JSONObject dataJson = JSONObject.parseObject(jsonString);
        JSONObject certificate = dataJson.getJSONObject("Certificate");
        JSONObject softCert = certificate.getJSONObject("SoftCert");
        JSONObject signatureCertificate = softCert.getJSONObject("SignatureCertificate");
        // Only the two pins, hsm.ip, hsm.port and the three file paths are replaced; every other
        // setting is copied from the template unchanged.
        signatureCertificate.put("pin", signPfxPassword);
        JSONObject encryptCertificate = softCert.getJSONObject("EncryptCertificate");
        encryptCertificate.put("pin", encPfxPassword);
        JSONObject hsm = dataJson.getJSONObject("hsm");
        hsm.put("ip", ip);
        // The port is stored as a JSON number; getYunHsmInfo reads it back through getString.
        hsm.put("port", port);
        JSONObject ssl = dataJson.getJSONObject("ssl");
        // These paths must match the names storeCert writes into the same directory:
        // sign_<password>.pfx, enc_<password>.pfx and trust_chain.p7b. Only the separator depends
        // on the OS.
        if (os.startsWith("Windows")) {
            signatureCertificate.put("file", writePath + "\\sign_" + signPfxPassword + ".pfx");
            encryptCertificate.put("file", writePath + "\\enc_" + encPfxPassword + ".pfx");
            ssl.put("CertificatePath", writePath + "\\trust_chain.p7b");
        } else {
            signatureCertificate.put("file", writePath + "/sign_" + signPfxPassword + ".pfx");
            encryptCertificate.put("file", writePath + "/enc_" + encPfxPassword + ".pfx");
            ssl.put("CertificatePath", writePath + "/trust_chain.p7b");
        }
        String ws = dataJson.toString();
        // FileWriter replaces any existing yunhsmsdk.conf in writePath.
        BufferedWriter bw = new BufferedWriter(new FileWriter(confPath));
        // The compact output of toString is indented one tab per nesting level before it is
        // written.
        String s = formatJson(ws);
        bw.write(s);
        bw.flush();
        br.close();
        bw.close();
        logger.info("配置文件写入 {} 成功", writePath);
    }

    /**
     * This indents JSON with tabs by scanning characters only. Characters inside string values
     * (between unescaped quotes) are copied as they are. For example, {"a":1,"b":[2]} becomes
     * "{", then "\t\"a\":1,", then "\t\"b\":[", then "\t\t2", then "\t]", then "}", one per line.
     * Null or empty input gives "".
     */
    public static String formatJson(String jsonStr) {
        if (null == jsonStr || "".equals(jsonStr)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // last holds the previous character; the comma case uses it.
        char last = '\0';
        char current = '\0';
        int indent = 0;
        boolean inString = false;
        boolean escaped = false;
        for (int i = 0; i < jsonStr.length(); i++) {
            last = current;
            current = jsonStr.charAt(i);
            // Only a quote that is not escaped opens or closes a string, so an escaped quote
            // inside a value leaves inString unchanged.
            if (current == '"' && !escaped) {
                inString = !inString;
            }
            // escaped is true only for a backslash inside a string that is not itself escaped. For
            // the value "a\\" the first backslash sets it and the second clears it, so the closing
            // quote still ends the string.
            escaped = inString && !escaped && current == '\\';
            // The closing quote also goes through here, because inString has already been switched
            // off when it is reached.
            if (inString || current == '"') {
                sb.append(current);
                continue;
            }
            switch (current) {
                // Opening brackets start a new line one level deeper.
                case '{':
                case '[':
                    sb.append(current);
                    sb.append('\n');
                    indent++;
                    addIndentBlank(sb, indent);
                    break;
                // Closing brackets go on their own line one level up. For example "{}" becomes
                // "{", a line with one tab, then "}".
                case '}':
                case ']':
                    sb.append('\n');
                    indent--;
                    addIndentBlank(sb, indent);
                    sb.append(current);
                    break;
                // A comma outside a string ends the line and indents the next one at the current
                // level.
                case ',':
                    sb.append(current);
                    // No line break is added when the previous character was a backslash.
                    if (last != '\\') {
                        sb.append('\n');
                        addIndentBlank(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
            }
        }

        return sb.toString();
    }

    /**
     * Appends one tab per level; an indent of zero or below appends nothing.
     */
    private static void addIndentBlank(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }
}
