/*
 * Caches the RA's runtime settings, certificates and keys in static fields shared by the whole
 * process. Each getter returns its field once it holds a loaded value, and otherwise loads it from
 * the Config object, a certificate file under PathConstants, or the server key store, stores it
 * and returns it. Setters for config-backed values write both Config and the field, while setters
 * for certificates and keys change only the field. setConfig or clear() must run before any getter
 * that falls back to config, and clear() resets every field so later calls reload from a fresh
 * Config.
 */
package com.ralvalor.pki.ra.core.common;

import com.ralvalor.pki.ra.core.config.ArchiveConfigBean;
import com.ralvalor.pki.ra.core.config.CaServerConf;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.config.RaServerConfig;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.core.util.cert.KeyStoreUtils;
import com.ralvalor.pki.ra.core.util.file.FileUtils;

import java.io.File;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonVariable {

    private static Logger logger = LoggerFactory.getLogger(CommonVariable.class);
    /**
     * ra系统配置文件
     */
    private static Config config;

    //ca服务端ip
    private static String caServiceIp;

    //ca服务端端口
    private static int caServicePort;

    //CA服务器证书
    private static X509Certificate caServiceCert;

    //私钥密码机keyIndex
    private static int keyIndex;

    //密码机keyPwd
    private static String keyPwd;

    //RA证书序列号，十六进制,用于签名使用
    private static String raSingSn;

    //ra服务端证书
    private static X509Certificate raServiceCert;

    //ra签名私钥
    private static byte[] raSignPriKey;

    //ra加密私钥
    private static PrivateKey raEncPriKey;

    //ra加密公钥
    private static PublicKey raEncPublicKey;

    //ca根证书
    private static X509Certificate[] superCaCerts;

    //ca 信任证书链
    private static List<X509Certificate> trustCaCerts;

    //系统密钥算法名称
    private static String keyAlgName;

    //系统签名算法名称
    private static String sigAlgName;

    //是否使用密码机
    private static Integer isHsm;

    //ra-baseDn
    private static String raBaseDn;

    //是否要加密
    private static Integer isEncrypt;

    //归档配置
    private static ArchiveConfigBean archiveConfigBean;

    //加密算法私钥
    private static String EncryptKey;

    //加密密钥索引
    private static int encryptKeyIndex;

    /**
     * 获取密码机的加密私钥索引号
     *
     * @return
     */
    public static int getEncryptKeyIndex() {
        // Zero marks the index as not yet loaded, so a configured index of 0 is fetched from
        // config again on every call.
        if (0 != encryptKeyIndex) {
            logger.debug("从缓存获取encryptKeyIndex=============== " + encryptKeyIndex);
            return encryptKeyIndex;
        }
        // Dereferences config, so setConfig or clear() must have run first; a null config throws
        // NullPointerException here.
        encryptKeyIndex = config.getEncryptKeyIndex();
        logger.debug("从配置中获取加密秘钥索引放入缓存：" + encryptKeyIndex);
        return encryptKeyIndex;
    }

    /**
     * 设置密码机的加密私钥索引号
     *
     * @param encryptKeyIndex
     */
    public static void setEncryptKeyIndex(int encryptKeyIndex) {
        // This writes both the cache and config, so the two agree; clear() resets both.
        CommonVariable.encryptKeyIndex = encryptKeyIndex;
        config.setEncryptKeyIndex(encryptKeyIndex);
    }

    /**
     * 获取密钥加密密钥
     *
     * @return
     */
    public static String getEncryptKey() {
        // A null or blank field means not loaded; a failed load below leaves it blank, so the next
        // call retries.
        if (StringUtils.isNotBlank(EncryptKey)) {
            logger.debug("从缓存中获取加密秘钥");
            return EncryptKey;
        }
        try {
            // The config value passes through HsmUtils.getDecryptKey before it is cached, while
            // setEncryptKey stores the output of HsmUtils.getEncryptKey in config, so config and
            // cache hold the two forms of the key.
            EncryptKey = HsmUtils.getDecryptKey(config.getEncryptKey());
        } catch (Exception e) {
            logger.error("从配置中获取加密秘钥放入缓存异常", e);
            return null;
        }
        logger.debug("从配置中获取加密秘钥放入缓存");
        return EncryptKey;
    }

    /**
     * 保存密钥加密密钥
     */
    public static void setEncryptKey(String encryptKey) {
        // The cache is set before the conversion, so if HsmUtils.getEncryptKey throws, the cache
        // holds the new key while config keeps its previous value.
        EncryptKey = encryptKey;

        try {
            String decryptKey = HsmUtils.getEncryptKey(encryptKey);
            config.setEncryptKey(decryptKey);
        } catch (Exception e) {
            logger.error("从配置中获取加密秘钥放入缓存异常", e);
        }

    }

    /**
     * 获取ra配置文件信息
     *
     * @return
     */
    public static Config getConfig() {
        return config;
    }

    /**
     * 设置ra配置文件信息
     *
     * @param config
     */
    public static void setConfig(Config config) {
        // Every getter that falls back to config reads this object, so it must be set before the
        // first of those calls.
        CommonVariable.config = config;
    }

    /**
     * 是否要加密
     */
    public static Integer getIsEncrypt() {
        // Derived from config: a blank encryption key gives DATA_NOT_ENCRYPTION_0, otherwise
        // DATA_IS_ENCRYPTION_1. Once set, later config changes are not seen until clear().
        if (null != isEncrypt) {
            logger.debug("从缓存中获取是否需要加密数据：" + isEncrypt);
            return isEncrypt;
        }

        // 配置中密钥加密密钥 为NULL，数据不需要加密
        if (StringUtils.isBlank(config.getEncryptKey())) {
            isEncrypt = Constants.DATA_NOT_ENCRYPTION_0;
        } else {
            isEncrypt = Constants.DATA_IS_ENCRYPTION_1;
        }

        logger.debug("从配置中获取是否需要加密数据放入缓存：" + isEncrypt);
        return isEncrypt;
    }

    /**
     * 是否要加密
     */
    public static void setIsEncrypt(Integer isEncrypt) {
        // Only the cached flag changes; config's encryption key is untouched, so clear()
        // re-derives the flag from config.
        CommonVariable.isEncrypt = isEncrypt;
    }

    /**
     * 获取ra-baseDn
     *
     * @return
     */
    public static String getRaBaseDn() {
        // A blank base DN is treated as not loaded and is read from config on each such call.
        if (StringUtils.isNotBlank(raBaseDn)) {
            logger.info("从缓存中获取系统baseDn=============== " + raBaseDn);
            return raBaseDn;
        }
        logger.info("读取ra系统配置文件");
        raBaseDn = config.getRaBaseDn();
        return raBaseDn;
    }

    /**
     * 设置ra-baseDn
     *
     * @param raBaseDn
     */
    public static void setRaBaseDn(String raBaseDn) {
        // Config is written before the cache, so both hold the same DN once this returns.
        config.setRaBaseDn(raBaseDn);
        CommonVariable.raBaseDn = raBaseDn;
    }

    /**
     * 设置ra-ishsm
     *
     * @param isHsm
     */
    public static void setIsHsm(Integer isHsm) {
        // Writes config and the cache; getIsHsm then returns this value without reading config.
        config.setIsHsm(isHsm);
        CommonVariable.isHsm = isHsm;
    }


    /**
     * @Description: TODO 获取caip
     */
    public static String getCaServiceIp() {

        // Assumes config already holds a CaServerConf; the setters below create one when it is
        // absent.
        if (StringUtils.isNotBlank(caServiceIp)) {
            return caServiceIp;
        }
        logger.info("读取ra系统配置文件");
        caServiceIp = config.getCaServerConf().getCaServerIp();
        return caServiceIp;
    }

    /**
     * @Description: TODO 设置caip
     */
    public static void setCaServiceIp(String caServiceIp) {

        // A fresh CaServerConf is created when config has none, so the IP can be set on an empty
        // config; it is then put back into config.
        CaServerConf caServerConf = config.getCaServerConf();
        if (null == caServerConf) {
            caServerConf = new CaServerConf();
        }
        caServerConf.setCaServerIp(caServiceIp);
        config.setCaServerConf(caServerConf);
        CommonVariable.caServiceIp = caServiceIp;
    }

    /**
     * @Description: TODO 获取ca 服务端口
     */
    public static int getCaServicePort() {

        // Zero means not loaded; the port from config goes through Integer.valueOf and is cached,
        // so a configured port of 0 would be read again each time.
        if (0 != caServicePort) {
            return caServicePort;
        }
        logger.info("读取ra系统配置文件");
        caServicePort = Integer.valueOf(config.getCaServerConf().getCaServerPort());
        return caServicePort;
    }

    /**
     * @Description: TODO 设置ca 服务端口
     */
    public static void setCaServicePort(int caServicePort) {

        CaServerConf caServerConf = config.getCaServerConf();
        if (null == caServerConf) {
            caServerConf = new CaServerConf();
        }
        caServerConf.setCaServerPort(caServicePort);
        config.setCaServerConf(caServerConf);
        CommonVariable.caServicePort = caServicePort;
    }

    /**
     * @Description: TODO 获取ca 服务端证书
     */
    public static X509Certificate getCaServiceCert() {

        // Unlike the config-backed values, this certificate is read from its file on first use.
        if (null != caServiceCert) {
            return caServiceCert;
        }

        // Blank file content returns null without caching, so each later call reads the file again
        // until it has content.
        String confInfo = FileUtils.readByLines(PathConstants.CA_SERVICE_CERT_FILE_PATH);
        if (StringUtils.isBlank(confInfo)) {
            return null;
        }
        // If parsing yields null, the field stays null and the file is parsed again on the next
        // call.
        X509Certificate caCert = CertUtils.getCertFromStr(confInfo);
        caServiceCert = caCert;
        return caServiceCert;
    }

    /**
     * @Description: TODO 设置ca 服务端证书
     */
    public static void setCaServiceCert(X509Certificate caServiceCert) {
        // Only the cache changes; the certificate file is not rewritten, and after clear() the
        // getter reads the file again.
        CommonVariable.caServiceCert = caServiceCert;
    }

    /**
     * @Description: TODO 获取ra 服务端证书
     */
    public static X509Certificate getRaServiceCert() {

        if (null != CommonVariable.raServiceCert) {
            return CommonVariable.raServiceCert;
        }

        // getRaSingSn parses this same file but keeps its own cache, so loading one does not load
        // the other.
        String confInfo = FileUtils.readByLines(PathConstants.RA_SERVICE_CERT_FILE_PATH);
        if (StringUtils.isBlank(confInfo)) {
            return null;
        }
        X509Certificate raServiceCert = CertUtils.getCertFromStr(confInfo);
        CommonVariable.raServiceCert = raServiceCert;
        return raServiceCert;
    }

    /**
     * @Description: TODO 获取密码机的私钥索引号
     */
    public static int getKeyIndex() {

        // Zero means not loaded, as in getEncryptKeyIndex.
        if (0 != keyIndex) {

            logger.debug("从缓存获取keyIndex=============== " + keyIndex);
            return keyIndex;
        }
        // Requires a RaServerConfig in config; setKeyIndex creates one when it is missing.
        keyIndex = config.getRaServerConfig().getKeyIndex();
        logger.info("从配置获取keyIndex放入缓存=============== " + keyIndex);
        return keyIndex;
    }

    /**
     * @Description: TODO 设置密码机的私钥索引号
     */
    public static void setKeyIndex(int keyIndex) {

        RaServerConfig raServerConfig = config.getRaServerConfig();
        if (null == raServerConfig) {
            raServerConfig = new RaServerConfig();
        }
        raServerConfig.setKeyIndex(keyIndex);
        config.setRaServerConfig(raServerConfig);
        CommonVariable.keyIndex = keyIndex;
    }

    /**
     * @Description: TODO 获取密码机的密码
     */
    public static String getKeyPwd() {

        // A blank cache triggers a reload; a failed decrypt returns null and leaves the cache
        // blank, so the next call retries.
        if (StringUtils.isNotBlank(keyPwd)) {
            logger.debug("从缓存获取keyPwd===============");
            return keyPwd;
        }

        // The stored password passes through HsmUtils.getDecrypt before caching; setKeyPwd stores
        // it through HsmUtils.getEncrypt when an encryption key is configured.
        String priKeyPwd = config.getRaServerConfig().getPriKeyPwd();
        try {
            keyPwd = HsmUtils.getDecrypt(priKeyPwd);
        } catch (Exception e) {
            logger.error("从配置获取keyPwd放入缓存异常", e);
            return null;
        }

        logger.info("从配置获取keyPwd放入缓存===============");

        return keyPwd;
    }

    /**
     * @Description: TODO 设置密码机的密码
     */
    public static void setKeyPwd(String keyPwd) {

        // The cache always takes the new password. Config takes it encrypted when an encryption key
        // is configured, else as it is, the form getDecrypt then returns unchanged. If
        // HsmUtils.getEncrypt throws, the stored password becomes null.
        CommonVariable.keyPwd = keyPwd;

        // 若需要加密 将数据加密后再存储
        if (StringUtils.isNotBlank(config.getEncryptKey())) {
            RaServerConfig raServerConfig = config.getRaServerConfig();
            if (null == raServerConfig) {
                raServerConfig = new RaServerConfig();
            }
            String decryptKeyPwd = null;
            try {
                decryptKeyPwd = HsmUtils.getEncrypt(keyPwd);
            } catch (Exception e) {
                logger.error("从配置获取keyPwd放入缓存异常", e);
            }
            raServerConfig.setPriKeyPwd(decryptKeyPwd);
            config.setRaServerConfig(raServerConfig);
        } else if (null != config.getRaServerConfig()) {
            config.getRaServerConfig().setPriKeyPwd(keyPwd);
        }

    }

    /**
     * @Description: TODO 设置RA证书序列号
     */
    public static void setRaSingSn(String raSingSn) {

        // Cache only; the getter returns this value until clear(), without reading the certificate
        // file.
        CommonVariable.raSingSn = raSingSn;
    }

    /**
     * @Description: TODO 获取RA证书序列号
     */
    public static String getRaSingSn() {

        if (StringUtils.isNotBlank(raSingSn)) {
            logger.info("从缓存获取raSingSn===============");
            return raSingSn;
        }
        logger.info("开始获取raSingSn=====================");
        // Reads and parses the RA certificate file directly rather than through getRaServiceCert,
        // so raServiceCert stays unloaded.
        String confInfo = FileUtils.readByLines(PathConstants.RA_SERVICE_CERT_FILE_PATH);
        if (StringUtils.isBlank(confInfo)) {
            return null;
        }
        X509Certificate raServiceCert = CertUtils.getCertFromStr(confInfo);
        // BigInteger.toString(16) gives lowercase hex with no leading zeros for a positive serial,
        // e.g. serial 255 becomes "ff" and 4096 becomes "1000".
        raSingSn = raServiceCert.getSerialNumber().toString(16);

        logger.info("获取RA的签名证书sn信息：" + raSingSn);

        return raSingSn;
    }

    /**
     * @Description: TODO 设置RA私钥
     */
    public static void setRaSignPriKey(byte[] raSignPriKey) {

        CommonVariable.raSignPriKey = raSignPriKey;
    }

    /**
     * @Description: TODO 获取RA私钥
     */
    public static byte[] getRaSignPriKey() {
        // Cached as encoded bytes rather than a PrivateKey, and the same array is returned each
        // time, so a caller that changes it changes the cache.
        if (raSignPriKey != null) {
            logger.info("从缓存获取RaSignPriKey===============");
            return raSignPriKey;
        }
        PrivateKey privateKey = null;
        logger.info("开始获取RaSignPriKey===============");
        try {
            // The first argument is true here and false in getRaEncPriKey; it is the only
            // difference between the two reads of the same folder.
            privateKey = KeyStoreUtils.readServerPrivateKey(true, PathConstants.SOFT_ALG_FOLDER_PATH, false);
        } catch (Exception e) {
            logger.error("从JKS文件中获取RA服务器签名私钥异常", e);
            // On failure null is returned and nothing is cached, so the key store is read again on
            // the next call.
            return null;
        }
        raSignPriKey = privateKey.getEncoded();
        logger.info("成功获取RaSignPriKey===============");
        return raSignPriKey;

    }

    /**
     * @Description: TODO 获取ra加密私钥
     */
    public static PrivateKey getRaEncPriKey() {
        // Held as a PrivateKey object, unlike the signing key, and loaded lazily from the same
        // key-store folder.
        if (null != raEncPriKey) {
            return raEncPriKey;
        }
        PrivateKey encPriKey = null;
        try {
            encPriKey = KeyStoreUtils.readServerPrivateKey(false, PathConstants.SOFT_ALG_FOLDER_PATH, false);
        } catch (Exception e) {
            logger.error("从JKS文件中获取RA服务器加密私钥异常", e);
            return null;
        }
        raEncPriKey = encPriKey;
        return raEncPriKey;
    }

    /**
     * @Description: TODO 设置ra加密私钥
     */
    public static void setRaEncPriKey(PrivateKey raEncPriKey) {
        CommonVariable.raEncPriKey = raEncPriKey;
    }

    /**
     * @Description: TODO 获取ra加密公钥
     */
    public static PublicKey getRaEncPublicKey() {
        if (null != raEncPublicKey) {
            return raEncPublicKey;
        }
        PublicKey encPublicKey = null;
        try {
            // Cached separately from the private key. clear() resets both.
            encPublicKey = KeyStoreUtils.readServerPublicKey(false, PathConstants.SOFT_ALG_FOLDER_PATH);
        } catch (Exception e) {
            // A failed read returns null without caching, so the next call retries.
            logger.error("从JKS文件中获取RA服务器加密私钥异常", e);
            return null;
        }
        raEncPublicKey = encPublicKey;
        return raEncPublicKey;
    }

    /**
     * @Description: TODO 设置ra的加密公钥
     */
    public static void setRaEncPublicKey(PublicKey raEncPublicKey) {
        CommonVariable.raEncPublicKey = raEncPublicKey;
    }

    /**
     * @Description: TODO 获取信任ca链
     */
    public static List<X509Certificate> getTrustCaCerts() {

        // An empty list counts as not loaded, so a chain that resolved to no certificates is read
        // from the file again on each call.
        if (CollectionUtils.isNotEmpty(trustCaCerts)) {
            logger.info("开始从缓存中获取信任CA证书链集合 " + trustCaCerts.size());
            return trustCaCerts;
        }

        logger.info("开始获取CA信任链证书=====================");
        byte[] trustCert = FileUtils.readByBinary(PathConstants.CA_TRUST_SERVICE_CERT_FILE_PATH);
        try {
            // If resolveCertChain throws, the field keeps its earlier value, null after clear(),
            // and that value is returned.
            trustCaCerts = SignedDataUtils.resolveCertChain(trustCert);
            logger.info("成功获取CA信任链证书==================" + trustCaCerts.size());
        } catch (Exception e) {
            logger.error("转换证书链异常", e);
        }
        return trustCaCerts;
    }

    /**
     * @Description: TODO 设置信任ca链
     */
    public static void setTrustCaCerts(List<X509Certificate> trustCaCerts) {

        // Cache only; the trust-chain file is not rewritten.
        CommonVariable.trustCaCerts = trustCaCerts;
    }

    /**
     * @Description: TODO 获取所有ca服务端证书
     */
    public static X509Certificate[] getSuperCaCerts() {

        // Any non-null array counts as loaded, even an empty one, so a folder with no parsable
        // certificates is not scanned again until clear().
        if (null != superCaCerts) {
            logger.debug("从缓存中获取所有CA证书");
            return superCaCerts;
        }

        logger.info("开始获取所有CA证书=====================");
        List<X509Certificate> caCertList = new ArrayList<>();

        File file1 = new File(PathConstants.SUPER_CA_CERTS_FILE_PATH);
        // A missing folder returns null without caching, so each call checks for it again.
        if (!file1.exists()) {
            return null;
        }
        // If the path is not a directory, listFiles returns null, the loop throws, the catch logs
        // it and an empty array is cached.
        File[] flies = file1.listFiles();
        try {
            // Each file must hold one certificate. Array order follows File.listFiles(), which the
            // JDK does not guarantee. A file that does not parse gives null and is skipped; the
            // other certificates are kept.
            for (File f : flies) {
                String read = FileUtils.read(f.toString());
                X509Certificate caCert = CertUtils.getCertFromStr(read);
                if (null != caCert) {
                    caCertList.add(caCert);
                }
                logger.info("CA证书文件名：" + f.getName());
            }
        } catch (Exception e) {
            // An exception stops the scan, but certificates added before it are still copied into
            // the cached array below.
            logger.error("获取所有CA证书异常", e);
        }

        // Copies the list into an array of the same length, keeping the listing order.
        int length = caCertList.size();
        X509Certificate[] superCaCerts = new X509Certificate[length];
        for (int i = 0; i < caCertList.size(); i++) {
            superCaCerts[i] = caCertList.get(i);
        }
        CommonVariable.superCaCerts = superCaCerts;

        logger.info("成功获取所有CA证书==================");


        return superCaCerts;

    }

    /**
     * @Description: TODO 设置所有ca证书
     */
    public static void setCaCerts(X509Certificate[] superCaCerts) {
        // Sets the same field getSuperCaCerts fills; only the cache changes.
        CommonVariable.superCaCerts = superCaCerts;
    }

    /**
     * 系统密钥算法-名称
     *
     * @return
     */
    public static String getKeyAlgName() {
        // Blank means not loaded; the algorithm name is then read from config and cached.
        if (StringUtils.isNotBlank(keyAlgName)) {
            logger.info("从缓存获取系统【秘钥算法】=====================keyAlgName:" + keyAlgName);
            return keyAlgName;
        }

        logger.info("读取ra系统配置文件");
        keyAlgName = config.getKeyAlgName();

        logger.info("从系统配置文件中获取系统【秘钥算法】=====================keyAlgName;" + keyAlgName);
        return keyAlgName;
    }

    /**
     * 系统密钥算法-设置
     *
     * @param keyAlgName
     */
    public static void setKeyAlgName(String keyAlgName) {
        // Writes config first, then the cache, so the getter returns this name without reading
        // config.
        config.setKeyAlgName(keyAlgName);
        CommonVariable.keyAlgName = keyAlgName;
    }

    /**
     * 系统签名算法-名称
     *
     * @return
     */
    public static String getSigAlgName() {
        // Same lazy rule as getKeyAlgName: blank means the name is read from config.
        if (StringUtils.isNotBlank(sigAlgName)) {
            logger.debug("从缓存获取系统【签名算法】=====================sigAlgName;" + sigAlgName);
            return sigAlgName;
        }
        logger.info("读取ra系统配置文件");
        sigAlgName = config.getSigAlgName();

        logger.info("从系统配置文件中获取系统【签名算法】=====================sigAlgName;" + sigAlgName);
        return sigAlgName;
    }

    /**
     * 系统签名算法-设置
     *
     * @param sigAlgName
     */
    public static void setSigAlgName(String sigAlgName) {
        config.setSigAlgName(sigAlgName);
        CommonVariable.sigAlgName = sigAlgName;
    }

    /**
     * 是否使用密码机
     */
    public static Integer getIsHsm() {
        // Null means not loaded; if config also returns null, config is read again on each call.
        if (null != isHsm) {
            logger.debug("从缓存中获取是否有配置密码机：" + isHsm);
            return isHsm;
        }
        isHsm = config.getIsHsm();
        logger.debug("从配置中获取是否有配置密码机放入缓存：" + isHsm);
        return isHsm;
    }

    /**
     * Lazily caches the archive settings from config; any non-null bean counts as loaded.
     */
    public static ArchiveConfigBean getArchiveConfig() {
        if (null != archiveConfigBean) {
            logger.debug("从缓存中获取系统archiveConfigBean=============== " + archiveConfigBean.toString());
            return archiveConfigBean;
        }

        logger.debug("读取ra系统配置文件");
        archiveConfigBean = config.getArchiveConfigBean();
        return archiveConfigBean;
    }

    /**
     * Puts the bean into config and the cache, so both return it until clear() replaces config.
     */
    public static void setArchiveConfig(ArchiveConfigBean archiveConfigBean) {
        config.setArchiveConfigBean(archiveConfigBean);
        CommonVariable.archiveConfigBean = archiveConfigBean;
    }


    /**
     * 清除缓存
     */
    public static void clear() {
        // Config is replaced last, by Config.getConfigInit().
        caServiceCert = null;
        // Each field goes back to its not-loaded marker, null for objects and 0 for ints, so the
        // next getter call reloads it.
        caServiceIp = null;
        keyIndex = 0;
        keyPwd = null;
        caServicePort = 0;
        raSingSn = null;
        superCaCerts = null;
        keyAlgName = null;
        sigAlgName = null;
        raSignPriKey = null;
        raEncPriKey = null;
        trustCaCerts = null;
        raServiceCert = null;
        isHsm = null;
        archiveConfigBean = null;
        isEncrypt = null;
        EncryptKey = null;
        encryptKeyIndex = 0;
        raEncPublicKey = null;
        // The getters reload from this new Config on their next call; nothing is loaded eagerly
        // here.
        config = Config.getConfigInit();
        logger.info("缓存清理结束===================");
    }
}
