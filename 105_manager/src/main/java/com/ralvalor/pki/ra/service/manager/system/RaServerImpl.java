/*
 * Manages the RA server's own certificates: it builds a key-pair request package, then imports the
 * CA-issued signing chain and enveloped encryption certificate. Each import is checked against the
 * newest CA certificate, stored as two linked ra_cert rows, written to disk, used to open Tomcat's
 * HTTPS port, and recorded in config.json and in the shared CommonVariable state. The HSM path
 * runs only when CommonVariable reports HSM type 1 with SM2; every other setup uses software keys.
 * The software import depends on genRaServerCertP10 having run first, because it reads the
 * request, the encryption public key and both private keys from the temporary folder that method
 * fills.
 */
package com.ralvalor.pki.ra.service.manager.system;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSHA1DigestUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.tomcat.utils.GMSSLTomcatUtils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLP10Utils;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.config.RaServerConfig;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.cert.CertDnVerifyUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.DnUtil;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.core.util.cert.KeyStoreUtils;
import com.ralvalor.pki.ra.core.util.cert.KeyUtils;
import com.ralvalor.pki.ra.core.util.cert.P10Utils;
import com.ralvalor.pki.ra.core.util.cert.VerifyCert;
import com.ralvalor.pki.ra.core.util.file.FileUtils;
import com.ralvalor.pki.ra.core.util.file.HexUtils;
import com.ralvalor.pki.ra.core.util.file.ZipUtils;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.RaCertDO;
import com.ralvalor.pki.ra.manager.dto.RaServerCertDTO;
import com.ralvalor.pki.ra.service.manager.init.InitService;
import com.ralvalor.pki.ra.service.manager.init.bean.HsmResp;
import com.ralvalor.pki.ra.service.manager.utils.CertContentInfoUtil;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service; the DAOs, the content helper, the init-step service and the config-file service
 * are all injected, and the class holds no per-request state of its own.
 */
@Service
public class RaServerImpl implements RaServer {

    @Autowired
    CaCertDao caCertDao;
    @Autowired
    RaCertDao raCertDao;
    @Autowired
    CertContentInfoUtil certContentInfoUtil;
    @Autowired
    InitService initService;
    @Autowired
    SystemService systemService;

    /**
     * Read once when the bean is created; System.getProperty gives null if catalina.home is not
     * set, and that value is passed unchanged to the Tomcat HTTPS helpers.
     */
    private String tomcatPath = System.getProperty("catalina.home");


    /**
     * Kept as text and turned into a number only when HTTPS is enabled; a non-numeric value makes
     * Integer.parseInt throw, which is reported as START_TOMCAT_HTTPS.
     */
    @Value("${ra.system.https.port}")
    private String httpsPort;

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Re-imports RA server certificates after initialization has finished; always passes
     * SYSTEM_UPDATE_RA_TYPE, so the init step is never advanced here.
     */
    @Override
    public Result updateRaServerConfig(Integer keyIndex, String priKeyPwd, MultipartFile certChain, MultipartFile enc) {
        Result result = Result.success();
        // 未传入密钥索引和访问控制码时从配置文件读取，只传入其一则参数非法
        int keyDex = 0;
        String priPwd = null;
        // This condition decides the path; it matches the one used by initRaServerConfig and by
        // isUseHsmInfo's jump flag, so all three agree on when the HSM is used.
        if (1 == CommonVariable.getIsHsm().intValue() && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            try {
                Config config = systemService.getConfigFile("config.json");
                RaServerConfig raServerConfig = config.getRaServerConfig();
                // Key index and password must come together or not at all; for example keyIndex=5
                // with a blank password fails the outer test, passes the inner one, and returns
                // ILLEGAL_REQUEST_PARAMETER.
                if (keyIndex == null || StringUtils.isBlank(priKeyPwd)) {
                    if (keyIndex != null || !StringUtils.isBlank(priKeyPwd)) {
                        result.setError(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
                        return result;
                    }
                    // With neither value supplied, the stored index is used and the stored
                    // password is run through HsmUtils.getDecrypt, because the update path saves
                    // it through HsmUtils.cryptConfigRaPwd.
                    keyDex = raServerConfig.getKeyIndex();
                    priPwd = HsmUtils.getDecrypt(raServerConfig.getPriKeyPwd());
                } else {
                    keyDex = keyIndex;
                    priPwd = priKeyPwd;
                }
            } catch (Exception e) {
                logger.info("查询配置文件失败", e);
                result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
                return result;
            }
            result = raServerSaveByHsm(keyDex, priPwd, certChain, enc, Constants.SYSTEM_UPDATE_RA_TYPE);
            // Only the key index goes into the audit text; the password is masked. This runs on
            // the returned result whether the save succeeded or not.
            result.setLogContent("，密钥索引=" + keyDex + "，密钥访问控制码=" + "******");
        } else {
            byte[] signCertChainBytes = null;
            byte[] encEncCertBytes = null;
            try {
                // Both uploads are read fully into memory here; an IOException from either is
                // reported as an illegal parameter rather than a missing one.
                signCertChainBytes = certChain.getBytes();
                encEncCertBytes = enc.getBytes();
            } catch (IOException e) {
                logger.error("获取输入文件异常", e);
                result.setError(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
                return result;
            }
            if (signCertChainBytes == null || encEncCertBytes == null) {
                result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                return result;
            }
            CommonVariable.getRaEncPriKey();
            CommonVariable.getEncryptKey();
            // The original file names are passed along so the config file can record them. The
            // certificate bytes are handled separately.
            result = raServerSaveByBC(certChain.getOriginalFilename(), signCertChainBytes, enc.getOriginalFilename(), encEncCertBytes, Constants.SYSTEM_UPDATE_RA_TYPE);
        }
        return result;
    }

    @Override
    public Result initRaServerConfig(Integer keyIndex, String priKeyPwd, MultipartFile certChain, MultipartFile enc) {
        Result result = Result.success();
        Result stepResult = initService.getOperateStep();
        logger.info("当前初始化步骤为:{}",stepResult.getInfo());
        // equals compares boxed objects, so the stored info must be the Integer 2; a Long or a
        // String "2" would fail this check.
        if(!stepResult.getInfo().equals(2)){
            logger.info("初始化步骤数错误");
            result.setError(ErrorEnum.INIT_STEP_ERROR);
            return result;
        }
        if (1 == CommonVariable.getIsHsm().intValue() && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
            // Unlike the update method, the HSM branch takes the key index and password exactly as
            // given, with no fallback to config.json.
            result = raServerSaveByHsm(keyIndex, priKeyPwd, certChain, enc, Constants.INIT_UPDATE_RA_TYPE);
        } else {
            byte[] signCertChainBytes = null;
            byte[] encEncCertBytes = null;
            try {
                signCertChainBytes = certChain.getBytes();
                encEncCertBytes = enc.getBytes();
            } catch (IOException e) {
                logger.error("获取输入文件异常", e);
                result.setError(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
                return result;
            }
            if (signCertChainBytes == null || encEncCertBytes == null) {
                result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                return result;
            }
            // A literal true marks this as initialization: key files are read and written with
            // password protection, and the init step is advanced.
            result = raServerSaveByBC(certChain.getOriginalFilename(), signCertChainBytes, enc.getOriginalFilename(), encEncCertBytes,true);
        }
        return result;
    }

    @Override
    public Result getRaServerCertDetails(int type) {
        Result result = Result.success();
        //获取RA服务器证书
        RaServerCertDTO raCertInfo = null;
        try {
            raCertInfo = raCertDao.getNewRaCertInfo(type);
        } catch (Exception e) {
            logger.info("获取RA服务器证书为空", e);
            result.setError(ErrorEnum.GET_RA_SERVER_CERT_INFO_EMPTY);
            return result;
        }
        X509Certificate cert = CertUtils.getCertFromStr(raCertInfo.getCertInfo());
        //组装data数据内容
        Map<String, Object> certContentInfo = null;
        try {
            certContentInfo = certContentInfoUtil.getCertContentInfo(cert);
            //根据证书字节流得到证书指纹
            byte[] digest = GMSSLSHA1DigestUtils.digest(cert.getEncoded());
            String certFingerprint = HexUtils.bytesToHexString(digest);
            certContentInfo.put("certFingerprint", certFingerprint);
        } catch (Exception e) {
            logger.info("证书详情格式读取异常", e);
            result.setError(ErrorEnum.CERT_DETAIL_FORMAT_ERROR);
            return result;
        }
        result.setInfo(certContentInfo);
        return result;
    }

    @Override
    public Result getRaServerCertInfo() {
        Result result = Result.success();
        RaCertDO newRaCertInfo = null;
        try {
            newRaCertInfo = raCertDao.getNewRaCertInfo();
        } catch (Exception e) {
            logger.info("获取RA服务器最新签名证书失败", e);
            result.setError(ErrorEnum.GET_RA_SERVER_CERT_INFO_EMPTY);
            return result;
        }
        result.setInfo(newRaCertInfo);
        return result;
    }

    @Override
    public Result getRaServerConfigInfo() {
        Result result = Result.success();
        //获取RA服务器配置
        RaServerConfig raServerConfig = null;
        //读取配置文件
        try {
            Config config = systemService.getConfigFile("config.json");
            raServerConfig = config.getRaServerConfig();
        } catch (Exception e) {
            logger.info("读取配置文件错误", e);
            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            return result;
        }
        result.setInfo(raServerConfig);
        return result;
    }

    /**
     * Order of steps: check key access, load the CA cert, open the encryption-cert envelope in the
     * HSM, validate and split the chain, check issuer and signatures, compare the signing public
     * key with the HSM key, then insert the rows, save the file, open HTTPS, update config, and
     * update CommonVariable. Each failure returns at once with its own error.
     */
    private Result raServerSaveByHsm(Integer keyIndex, String priKeyPwd, MultipartFile certChain, MultipartFile enc, boolean initType) {
        logger.info("通过密码机验证并保存RA服务器信息 keyIndex:{} ", keyIndex);
        Result result = Result.success();
        boolean pwdBoolean = false;
        try {
            // An exception and a false result both mean the password does not open the key at this
            // index, so both map to RA_SERVER_PRIKEYPWD_ERROR.
            pwdBoolean = GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(keyIndex, priKeyPwd);
        } catch (Exception e) {
            logger.info("异常：密钥访问控制码错误", e);
            result.setError(ErrorEnum.RA_SERVER_PRIKEYPWD_ERROR);
            return result;
        }
        if (!pwdBoolean) {
            logger.info("密钥访问控制码错误");
            result.setError(ErrorEnum.RA_SERVER_PRIKEYPWD_ERROR);
            return result;
        }
        //获取ca证书
        CaCertDO newCaCertInfo = caCertDao.getNewCaCertInfo();
        if (newCaCertInfo == null) {
            logger.info("获取CA证书信息为空");
            result.setError(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
            return result;
        }
        X509Certificate caRootCert = CertUtils.getCertFromStr(newCaCertInfo.getCertInfo());

        String encCertB64String = null;
        X509Certificate encCert = null;
        //获取加密证书并解析信封获取明文
        try {
            // The uploaded encryption file is read as UTF-8 text and decrypted in the HSM with the
            // RA key at keyIndex; the result is the Base64 encryption certificate.
            encCertB64String = CertUtils.getEncCertByEnvelopDataByHsm(keyIndex, priKeyPwd, new String(enc.getBytes(), "UTF-8"));
            encCert = CertUtils.getCertFromStr(encCertB64String);
        } catch (Exception e) {
            logger.info("解析信封失败", e);
            result.setError(ErrorEnum.GET_RA_SERVER_ENC_CERT_ERROR);
            return result;
        }

        byte[] fileBytes = null;
        try {
            fileBytes = certChain.getBytes();
        } catch (Exception e) {
            logger.info("文件转换bytes异常");
            result.setError(ErrorEnum.FILE_TO_BYTES_ERROR);
            return result;
        }
        // The PKCS#7 bundle must pass VerifyCert before it is parsed; its own error is passed back
        // unchanged.
        Result verifyResult = VerifyCert.verifyP7bCertList(fileBytes);
        if (!verifyResult.isSuccess()) {
            result.setError(verifyResult.getError());
            return result;
        }

        List<X509Certificate> certs = null;
        X509Certificate signCert = null;
        try {
            certs = SignedDataUtils.resolveCertChain(fileBytes);
            // At least two certificates are required: the RA signing certificate first, then one
            // or more issuing certificates that Tomcat needs as the chain.
            if (certs.size() < 2) {
                logger.error("RA服务器证书链大小错误");
                result.setError(ErrorEnum.CONVERT_CERT_ERROR);
                return result;
            }
        } catch (Exception e) {
            logger.error("RA服务解析证书链异常", e);
            result.setError(ErrorEnum.CONVERT_CERT_ERROR);
            return result;
        }
        signCert = certs.get(0);
        if (logger.isDebugEnabled()) {
            logger.debug("RA的签名证书:{}", signCert);
        }
        //从证书链中去除签名证书
        certs.remove(0);

        String p7bContent = null;
        try {
            // The whole uploaded bundle, with the RA certificate still in it, is kept as Base64
            // for the signing row's cert_p7b column.
            p7bContent = Base64.toBase64String(fileBytes);
        } catch (Exception e) {
            logger.error("配置RA服务读取证书链base64值异常", e);
            result.setError(ErrorEnum.CERT_P7B_INFO_READ_ERROR);
            return result;
        }
        //验签
        try {
            String signDN = CertUtils.getIssuerByX509Cert(signCert);
            String encDN = CertUtils.getIssuerByX509Cert(encCert);
            String caDN = CertUtils.getSubjectByX509Cert(caRootCert);
            logger.info("signDN:{},encDN:{},caDN:{} ", signDN, encDN, caDN);
            // Both certificates must name the current CA's subject as issuer, compared as exact
            // strings, before any signature check runs.
            if (!signDN.equals(caDN) || !encDN.equals(caDN)) {
                logger.info("DN不一致：非当前CA签发的服务器证书");
                result.setError(ErrorEnum.CERT_P7B_VERIFY_ERROR);
                return result;
            }
            PublicKey publicKey = caRootCert.getPublicKey();
            // Both signatures are checked with the CA public key through the HSM; a failure on the
            // encryption certificate reports GET_RA_SERVER_ENC_CERT_ERROR instead of the chain
            // error.
            boolean signVerify = HsmUtils.verifyCertByYunHsm(signCert, publicKey);
            if (!signVerify) {
                logger.info("签名证书验签：非当前CA签发的服务器证书");
                result.setError(ErrorEnum.CERT_P7B_VERIFY_ERROR);
                return result;
            }
            boolean encVerify = HsmUtils.verifyCertByYunHsm(encCert, publicKey);
            if (!encVerify) {
                logger.info("加密证书验签：非当前CA签发的服务器证书");
                result.setError(ErrorEnum.GET_RA_SERVER_ENC_CERT_ERROR);
                return result;
            }
        } catch (Exception e) {
            logger.info("密码机异常", e);
            result.setError(ErrorEnum.CERT_P7B_VERIFY_ERROR);
            return result;
        }
        // 将证书转成pem格式
        String signCertPem = null;
        String encCertPem = null;
        try {
            signCertPem = CertUtils.writeObject(signCert);
            encCertPem = CertUtils.writeObject(encCert);
        } catch (Exception e) {
            logger.error("读取RA服务证书pem值异常", e);
            result.setError(ErrorEnum.READ_RA_SERVER_CERT_PEM_ERROR);
            return result;
        }
        //校验与申请时的公钥是否一致
        try {
            // Proves the issued signing certificate is for the HSM key at keyIndex by comparing
            // the Base64 of both encoded public keys. Only the signing key is compared on this
            // path.
            String stringPublicKey = org.bouncycastle.util.encoders.Base64.toBase64String(signCert.getPublicKey().getEncoded());
            PublicKey signPublicKey = null;
            try {
                // This inner catch comes first, so a bad index gets RA_SERVER_KEYINDEX_ERROR and
                // not the general public-key error.
                signPublicKey = GMSSLSM2KeyUtils.getSignPublicKeyByYunhsm(keyIndex);
            } catch (Exception e) {
                logger.error("密钥索引错误", e);
                result.setError(ErrorEnum.RA_SERVER_KEYINDEX_ERROR);
                return result;
            }
            String stringSignPublicKey = org.bouncycastle.util.encoders.Base64.toBase64String(signPublicKey.getEncoded());
            if (!stringPublicKey.equals(stringSignPublicKey)) {
                logger.info("证书中的公钥和申请时的公钥不一致");
                result.setError(ErrorEnum.CERT_PUB_KEY_NOT_SAME_REQ_PUB_KEY);
                return result;
            }

        } catch (Exception e) {
            logger.error("获取公钥异常", e);
            result.setError(ErrorEnum.GET_PUB_KEY_INFO_EXCEPTION);
            return result;
        }

        // 读取签名证书信息 -- 保存数据库 保存文件 启动tomcat
        RaCertDO raSignCertDO = new RaCertDO();
        RaCertDO raEncCertDO = new RaCertDO();

        //数据库中存在两张证书，用来关联
        long pairCertIndex = System.nanoTime();
        raSignCertDO.setPairCertIndex(pairCertIndex);
        // 数据库保存ca_cert id
        raSignCertDO.setCaCertId(newCaCertInfo.getId());
        // 数据库保存 cert_dn
        raSignCertDO.setCertDn(CertUtils.getSubjectByX509Cert(signCert));
        // 数据库保存 cert_sn
        raSignCertDO.setCertSn(signCert.getSerialNumber().toString(16).toLowerCase());
        // 数据库保存 公钥算法
        raSignCertDO.setPublicKeyAlg(signCert.getPublicKey().getAlgorithm());
        // 数据库保存 证书类型
        raSignCertDO.setCertType(2);

        try {
            // The certificate's public-key length is stored in the private-key-length column,
            // since both halves of a pair share one length.
            int publicKeyLength = CertUtils.getPublicKeyLength(signCert);
            //数据库保存私钥密钥长度
            raSignCertDO.setPrivateKeyLength(publicKeyLength);
        } catch (Exception e) {
            logger.error("获取证书公钥长度异常", e);
            result.setError(ErrorEnum.GET_CERT_PUBLIC_KEY_LENGTH_EXCEPTION);
            return result;
        }

        try {
            // 数据库保存 签名算法
            raSignCertDO.setSignAlg(signCert.getSigAlgName());
            //数据库保存hsm_key_index
            raSignCertDO.setHsmKeyIndex(keyIndex);
            // 数据库保存 cert_info
            raSignCertDO.setCertInfo(signCertPem);
            // 数据库保存 cert_p7b
            raSignCertDO.setCertP7b(p7bContent);
            // 数据库保存 创建和更新时间
            raSignCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
            raSignCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
            //将签名证书信息拷贝到加密证书信息中
            BeanUtils.copyProperties(raSignCertDO, raEncCertDO);
            raEncCertDO.setCertP7b(null);
            raEncCertDO.setCertDn(CertUtils.getSubjectByX509Cert(encCert));
            raEncCertDO.setCertSn(encCert.getSerialNumber().toString(16).toLowerCase());
            raEncCertDO.setCertType(3);
            raEncCertDO.setSignAlg(encCert.getSigAlgName());
            raEncCertDO.setCertInfo(encCertPem);

            // The signing row is inserted before the encryption row; an exception from either is
            // reported as INSERT_RA_CERT_INFO_ERROR.
            raCertDao.insertRaCertInfo(raSignCertDO);
            raCertDao.insertRaCertInfo(raEncCertDO);

        } catch (Exception e) {
            logger.error("RA服务器证书存ra_cert异常", e);
            result.setError(ErrorEnum.INSERT_RA_CERT_INFO_ERROR);
            return result;
        }

        //保存ra服务器证书--------签名证书
        try {
            // On the HSM path only the signing certificate PEM is written to disk, and this
            // happens after the database insert.
            FileUtils.saveFile(signCertPem, PathConstants.RA_SERVICE_CERT_FILE_PATH);
        } catch (Exception e) {
            logger.info("证书保存在指定路径中错误", e);
            result.setError(ErrorEnum.SAVE_RA_CERT_IS_ERROR);
            return result;
        }

        //启用https端口
        try {
            // Tomcat gets the issuing chain without the RA certificate, plus both RA certificates
            // and the HSM key index and password instead of private keys.
            GMSSLTomcatUtils.openHttpsPortByYunHsm(certs, signCert, encCert, keyIndex, priKeyPwd, tomcatPath, Integer.parseInt(httpsPort));
        } catch (Exception e) {
            logger.error("启用https异常", e);
            result.setError(ErrorEnum.START_TOMCAT_HTTPS);
            return result;
        }

        //修改初始化配置文件
        try {
            Config config = systemService.getConfigFile("config.json");
            // Initialization moves config.json to step 3, the step after the one
            // initRaServerConfig requires.
            if (initType) {
                config.setInitStep(3);
            }
            RaServerConfig raServerConfig = config.getRaServerConfig();
            if (null == raServerConfig) {
                raServerConfig = new RaServerConfig();
            }
            String signCertName = certChain.getOriginalFilename();
            // Keeps the text after the last backslash, so "C:\certs\ra.p7b" becomes "ra.p7b"; a
            // name with no backslash gives lastIndexOf -1, so substring(0) keeps it whole.
            raServerConfig.setSignCertName(signCertName.substring(signCertName.lastIndexOf("\\") + 1));
            String encCertName = enc.getOriginalFilename();
            raServerConfig.setEncCertName(encCertName.substring(encCertName.lastIndexOf("\\") + 1));
            // Key index 0 or a blank password leaves the stored index and password as they were;
            // the same test guards CommonVariable.setKeyPwd below.
            if (keyIndex != 0 && !StringUtils.isBlank(priKeyPwd)) {
                raServerConfig.setKeyIndex(keyIndex);
                raServerConfig.setPriKeyPwd(priKeyPwd);
            }
            config.setRaServerConfig(raServerConfig);
            config.setSigAlgName(signCert.getSigAlgName());
            // Only the update path sends the config through cryptConfigRaPwd(true, …) before
            // writing. This is the stored form that updateRaServerConfig decrypts when no password
            // is passed.
            if (!initType) {
                config = HsmUtils.cryptConfigRaPwd(true, config);
            }
            systemService.updateConfigFile(config);
        } catch (Exception e) {
            logger.info("修改初始化配置文件失败", e);
            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            return result;
        }

        //存储ra服务容器信息
        CommonVariable.setRaSingSn(signCert.getSerialNumber().toString(16).toLowerCase());
        CommonVariable.setKeyIndex(keyIndex);
        if (keyIndex != 0 && !StringUtils.isBlank(priKeyPwd)) {
            CommonVariable.setKeyPwd(priKeyPwd);
        }
        CommonVariable.setSigAlgName(signCert.getSigAlgName());
        return result;
    }

    /**
     * Software-key path: the private keys, the PKCS#10 request and the encryption public key all
     * come from the temporary folder written by genRaServerCertP10. After checks they are moved to
     * the permanent folder, inserted into the database, used for HTTPS and written to config.
     */
    private Result raServerSaveByBC(String signCertName, byte[] signCertChain, String encCertName, byte[] encEncCert, boolean initType) {
        Result result = Result.success();
        //获取ca证书
        CaCertDO newCaCertInfo = caCertDao.getNewCaCertInfo();
        if (newCaCertInfo == null) {
            logger.info("获取CA证书信息为空");
            result.setError(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
            return result;
        }
        X509Certificate caRootCert = CertUtils.getCertFromStr(newCaCertInfo.getCertInfo());
        PrivateKey encPriKey = null;
        X509Certificate encCert = null;
        PrivateKey signPriKey = null;
        //获取加密证书并解析信封获取明文
        try {
            // The password flag must match the isInit value used when genRaServerCertP10 saved the
            // keys; otherwise the temporary keystores are read with the wrong setting.
            boolean isEncPwd = false;
            if (initType) {
                isEncPwd = true;
            }
            // The first argument selects the key: false is the encryption key and true the signing
            // key, the same convention genRaServerCertP10 uses when saving.
            encPriKey = KeyStoreUtils.readServerPrivateKey(false, PathConstants.SOFT_ALG_FOLDER_PATH_TEMP, isEncPwd);
            // The uploaded envelope is opened with the encoded encryption private key, using the
            // system key algorithm, and yields the Base64 encryption certificate.
            String encCertB64String = CertUtils.getDataFromEnvelopDataByBc(encPriKey.getEncoded(), encEncCert, CommonVariable.getKeyAlgName());
            encCert = CertUtils.getCertFromStr(encCertB64String);
            signPriKey = KeyStoreUtils.readServerPrivateKey(true, PathConstants.SOFT_ALG_FOLDER_PATH_TEMP, isEncPwd);
        } catch (Exception e) {
            logger.info("解析信封失败", e);
            result.setError(ErrorEnum.GET_RA_SERVER_ENC_CERT_ERROR);
            return result;
        }
        Result verifyResult = VerifyCert.verifyP7bCertList(signCertChain);
        if (!verifyResult.isSuccess()) {
            result.setError(verifyResult.getError());
            return result;
        }

        List<X509Certificate> certs = null;
        X509Certificate signCert = null;
        try {
            certs = SignedDataUtils.resolveCertChain(signCertChain);
            if (certs.size() < 2) {
                logger.error("RA服务器证书链大小错误");
                result.setError(ErrorEnum.CONVERT_CERT_ERROR);
                return result;
            }
        } catch (Exception e) {
            logger.error("RA服务解析证书链异常", e);
            result.setError(ErrorEnum.CONVERT_CERT_ERROR);
            return result;
        }
        signCert = certs.get(0);
        if (logger.isDebugEnabled()) {
            logger.debug("RA的签名证书:{}", signCert);
        }
        //从证书链中去除签名证书
        logger.info("截取前信任链的大小为：{}", certs.size());
        // The log lines before and after show the chain losing exactly one entry, the RA signing
        // certificate.
        certs.remove(0);
        logger.info("截取后信任链的大小为：{}", certs.size());

        String p7bContent = null;
        try {
            p7bContent = Base64.toBase64String(signCertChain);
        } catch (Exception e) {
            logger.error("配置RA服务读取证书链base64值异常", e);
            result.setError(ErrorEnum.CERT_P7B_INFO_READ_ERROR);
            return result;
        }
        //验签
        try {
            // Issuer and subject are taken from the JDK's getName strings rather than the
            // CertUtils helpers used on the HSM path, and are compared exactly.
            String signDN = signCert.getIssuerDN().getName();
            String encDN = encCert.getIssuerDN().getName();
            String caDN = caRootCert.getSubjectDN().getName();
            logger.info("signDN:{},encDN:{},caDN:{} ", signDN, encDN, caDN);
            if (!signDN.equals(caDN) || !encDN.equals(caDN)) {
                logger.info("DN不一致：非当前CA签发的服务器证书");
                result.setError(ErrorEnum.CERT_P7B_VERIFY_ERROR);
                return result;
            }
            PublicKey publicKey = caRootCert.getPublicKey();
            // Each signature is checked in software with the CA public key over the certificate's
            // TBS bytes, using the certificate's own signature algorithm name.
            boolean signVerify = HsmUtils.verifyCertByBC(signCert.getSigAlgName(), publicKey, signCert.getSignature(), signCert.getTBSCertificate());
            if (!signVerify) {
                logger.info("签名证书验签：非当前CA签发的服务器证书");
                result.setError(ErrorEnum.CERT_P7B_VERIFY_ERROR);
                return result;
            }
            boolean encVerify = HsmUtils.verifyCertByBC(encCert.getSigAlgName(), publicKey, encCert.getSignature(), encCert.getTBSCertificate());
            if (!encVerify) {
                logger.info("加密证书验签：非当前CA签发的服务器证书");
                result.setError(ErrorEnum.GET_RA_SERVER_ENC_CERT_ERROR);
                return result;
            }
        } catch (Exception e) {
            logger.info("密码机异常", e);
            result.setError(ErrorEnum.CERT_P7B_VERIFY_ERROR);
            return result;
        }
        // 将证书转成pem格式
        String signCertPem = null;
        String encCertPem = null;
        try {
            signCertPem = CertUtils.writeObject(signCert);
            encCertPem = CertUtils.writeObject(encCert);
        } catch (Exception e) {
            logger.error("读取RA服务证书pem值异常", e);
            result.setError(ErrorEnum.READ_RA_SERVER_CERT_PEM_ERROR);
            return result;
        }
        //校验与申请时的公钥是否一致
        try {
            byte[] signCertPubKey = signCert.getPublicKey().getEncoded();
            if (logger.isDebugEnabled()) {
                logger.debug("1:{}", Base64.toBase64String(signCertPubKey));
            }

            // The request saved by genRaServerCertP10 holds the signing public key that was asked
            // for; its DER SubjectPublicKeyInfo must equal the issued certificate's key byte for
            // byte.
            String signP10 = FileUtils.readByBytes(PathConstants.SOFT_ALG_FOLDER_PATH_TEMP + "CertReq.p10");
            PKCS10CertificationRequest pkcs10CertificationRequest = GMSSLP10Utils.decodeP10(signP10);
            byte[] p10PubKey = pkcs10CertificationRequest.getSubjectPublicKeyInfo().getEncoded();
            if (logger.isDebugEnabled()) {
                logger.debug("2:{}", Base64.toBase64String(p10PubKey));
            }

            byte[] encPubKey = FileUtils.readByBinary(PathConstants.SOFT_ALG_FOLDER_PATH_TEMP + "EncPubKey.pem");
            // EncPubKey.pem holds the Base64 text of the encoded key, not a PEM block with
            // headers, so it is Base64-decoded before being parsed as SubjectPublicKeyInfo.
            SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(Base64.decode(encPubKey));
            if (logger.isDebugEnabled()) {
                logger.debug("3:{}", Base64.toBase64String(subjectPublicKeyInfo.getEncoded()));
            }

            byte[] encCertPubKey = encCert.getPublicKey().getEncoded();
            if (logger.isDebugEnabled()) {
                logger.debug("4:{}", Base64.toBase64String(encCertPubKey));
            }
            // Both pairs must match; a CA that issued either certificate for another key is
            // rejected with CERT_PUB_KEY_NOT_SAME_REQ_PUB_KEY.
            if (!Arrays.equals(signCertPubKey, p10PubKey) || !Arrays.equals(encCertPubKey, subjectPublicKeyInfo.getEncoded())) {
                logger.error("证书中的公钥和申请时的公钥不一致");
                result.setError(ErrorEnum.CERT_PUB_KEY_NOT_SAME_REQ_PUB_KEY);
                return result;
            }

        } catch (Exception e) {
            logger.error("获取公钥异常", e);
            result.setError(ErrorEnum.GET_PUB_KEY_INFO_EXCEPTION);
            return result;
        }

        // 读取签名证书信息 -- 保存数据库 保存文件 启动tomcat
        RaCertDO raSignCertDO = new RaCertDO();
        RaCertDO raEncCertDO = new RaCertDO();

        //数据库中存在两张证书，用来关联
        long pairCertIndex = System.nanoTime();
        raSignCertDO.setPairCertIndex(pairCertIndex);
        // 数据库保存ca_cert id
        raSignCertDO.setCaCertId(newCaCertInfo.getId());
        // 数据库保存 cert_dn
        raSignCertDO.setCertDn(CertUtils.getSubjectByX509Cert(signCert));
        // 数据库保存 cert_sn
        raSignCertDO.setCertSn(signCert.getSerialNumber().toString(16).toLowerCase());
        // 数据库保存 公钥算法
        raSignCertDO.setPublicKeyAlg(signCert.getPublicKey().getAlgorithm());
        // 数据库保存 证书类型
        raSignCertDO.setCertType(2);

        try {
            int publicKeyLength = CertUtils.getPublicKeyLength(signCert);
            //数据库保存私钥密钥长度
            raSignCertDO.setPrivateKeyLength(publicKeyLength);
        } catch (Exception e) {
            logger.error("获取证书公钥长度异常", e);
            result.setError(ErrorEnum.GET_CERT_PUBLIC_KEY_LENGTH_EXCEPTION);
            return result;
        }
        // 数据库保存 签名算法
        raSignCertDO.setSignAlg(signCert.getSigAlgName());
        // 数据库保存 cert_info
        raSignCertDO.setCertInfo(signCertPem);
        // 数据库保存 cert_p7b
        raSignCertDO.setCertP7b(p7bContent);
        // 数据库保存 创建和更新时间
        raSignCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
        raSignCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));
        //将签名证书信息拷贝到加密证书信息中
        BeanUtils.copyProperties(raSignCertDO, raEncCertDO);
        raEncCertDO.setCertP7b(null);
        raEncCertDO.setCertDn(CertUtils.getSubjectByX509Cert(encCert));
        raEncCertDO.setCertSn(encCert.getSerialNumber().toString(16).toLowerCase());
        raEncCertDO.setCertType(3);
        raEncCertDO.setSignAlg(encCert.getSigAlgName());
        raEncCertDO.setCertInfo(encCertPem);


        //保存ra服务器证书--------签名证书
        try {
            FileUtils.saveFile(signCertPem, PathConstants.RA_SERVICE_CERT_FILE_PATH);
            // The flag follows initType, the same rule used when reading the temporary keys, so
            // the keystores are written with the same protection setting.
            boolean isEncPwd = true;
            if (!initType) {
                isEncPwd = false;
            }
            // Both private keys are written to the permanent folder, each with its issued
            // certificate as a one-element chain. Only after this does the database insert run.
            KeyStoreUtils.saveServerPrivateKey(true, PathConstants.SOFT_ALG_FOLDER_PATH, signPriKey, new X509Certificate[]{signCert}, isEncPwd);
            KeyStoreUtils.saveServerPrivateKey(false, PathConstants.SOFT_ALG_FOLDER_PATH, encPriKey, new X509Certificate[]{encCert}, isEncPwd);
        } catch (Exception e) {
            logger.info("证书和对应私钥保存在指定路径中错误", e);
            result.setError(ErrorEnum.SAVE_RA_CERT_IS_ERROR);
            return result;
        }

        try {
            raCertDao.insertRaCertInfo(raSignCertDO);
            raCertDao.insertRaCertInfo(raEncCertDO);

        } catch (Exception e) {
            logger.error("RA服务器证书存ra_cert异常", e);
            result.setError(ErrorEnum.INSERT_RA_CERT_INFO_ERROR);
            return result;
        }

        //启用https端口
        try {
            // The HTTPS setup follows the system key algorithm: SM2 uses the SM2 helper, RSA uses
            // the JKS RSA helper, and any other value, such as NISTP256, uses the NIST helper.
            if (CommonVariable.getKeyAlgName().equalsIgnoreCase("SM2")) {
                GMSSLTomcatUtils.openHttpsPortByBC(certs, signCert, encCert, signPriKey, encPriKey, tomcatPath, Integer.parseInt(httpsPort));
            } else if (CommonVariable.getKeyAlgName().equalsIgnoreCase("RSA")) {
                GMSSLTomcatUtils.openHttpsPortByJKSWithRSA(certs, signCert, encCert, signPriKey, encPriKey, tomcatPath, Integer.parseInt(httpsPort));
            } else {
                GMSSLTomcatUtils.openHttpsPortByJKSWithNist(certs, signCert, encCert, signPriKey, encPriKey, tomcatPath, Integer.parseInt(httpsPort));
            }

        } catch (Exception e) {
            logger.error("启用https异常", e);
            result.setError(ErrorEnum.START_TOMCAT_HTTPS);
            return result;
        }

        //修改初始化配置文件
        RaServerConfig raServerConfig = null;
        try {
            Config config = systemService.getConfigFile("config.json");
            if (initType) {
                config.setInitStep(3);
            } else {
                // On update with data encryption enabled and no type 1 HSM, the current data key
                // is wrapped with the new encryption certificate's public key and saved in config.
                // After this the stored key matches the new certificate.
                if (Constants.DATA_IS_ENCRYPTION_1.equals(CommonVariable.getIsEncrypt()) && 1 != CommonVariable.getIsHsm().intValue()) {
                    byte[] key = HsmUtils.publicKeyEncryptDate(encCert.getPublicKey(), Base64.decode(CommonVariable.getEncryptKey()));
                    config.setEncryptKey(Base64.toBase64String(key));
                }
            }
            raServerConfig = config.getRaServerConfig();
            if (null == raServerConfig) {
                raServerConfig = new RaServerConfig();
            }
            raServerConfig.setSignCertName(signCertName.substring(signCertName.lastIndexOf("\\") + 1));
            raServerConfig.setEncCertName(encCertName.substring(encCertName.lastIndexOf("\\") + 1));
            config.setRaServerConfig(raServerConfig);
            config.setSigAlgName(signCert.getSigAlgName());
            systemService.updateConfigFile(config);
        } catch (Exception e) {
            logger.info("修改初始化配置文件失败", e);
            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            return result;
        }
        //存储ra服务容器信息
        CommonVariable.setRaSingSn(signCert.getSerialNumber().toString(16).toLowerCase());
        //存储ra的签名私钥
        CommonVariable.setRaSignPriKey(signPriKey.getEncoded());
        CommonVariable.setRaEncPriKey(encPriKey);
        CommonVariable.setSigAlgName(signCert.getSigAlgName());
        CommonVariable.setRaEncPublicKey(encCert.getPublicKey());
        return result;
    }

    @Override
    public Result isUseHsmInfo() {
        Result result = new Result();
        //获取当前系统密钥算法类型
        String keyAlg = CommonVariable.getKeyAlgName();
        Integer isHsm = CommonVariable.getIsHsm();
        logger.info("获取当前【系统密钥算法】类型：{}", keyAlg);
        if (2 == isHsm.intValue() && "NISTP256".equalsIgnoreCase(keyAlg)) {
            logger.error("三未信安密码机不支持NIST256算法");
            result.setError(ErrorEnum.SWXA_HSM_NOT_SUPPORT_NIST);
            return result;
        }

        HsmResp hsmResp = new HsmResp();
        hsmResp.setHsmType(isHsm);
        if (1 == isHsm.intValue() && "SM2".equalsIgnoreCase(keyAlg)) {
            hsmResp.setJump(true);
        }
        // RSA keys are reported as 2048 bits; every other algorithm, SM2 and the NIST curve
        // included, as 256.
        if(!"RSA".equalsIgnoreCase(keyAlg)){
            hsmResp.setKeyLength(256);
        }else {
            hsmResp.setKeyLength(2048);
        }
        result.setInfo(hsmResp);
        return result;
    }

    @Override
    public Result genRaServerCertP10(String certDn, int keyLength, String keyAlg, boolean isInit) throws Exception {

        Result result = new Result();
        //RA签名密钥对
        KeyPair signKeyPair = KeyUtils.genKeyPair(keyAlg, keyLength);
        PublicKey signPubKey = signKeyPair.getPublic();
        PrivateKey signPriKey = signKeyPair.getPrivate();

        KeyPair encKeyPair = KeyUtils.genKeyPair(keyAlg, keyLength);
        PublicKey encPubKey = encKeyPair.getPublic();
        PrivateKey encPriKey = encKeyPair.getPrivate();

        // Both key pairs have already been generated when the DN is checked; on a bad DN the error
        // is returned before any file is written.
        Result verifyRaServerCertDn = verifyRaServerCertDn(certDn);
        if (!verifyRaServerCertDn.isSuccess()) {
            result.setError(verifyRaServerCertDn.getError());
            return result;
        }

        X500Name x500Name = DnUtil.getRFC4519X500Name(certDn);

        PKCS10CertificationRequest p10 = null;
        // The algorithm test here is case-sensitive, unlike elsewhere: "sm2" or "rsa" would fall
        // through to SHA256withECDSA.
        if ("SM2".equals(keyAlg)) {
            p10 = P10Utils.createP10ByAlgType(x500Name, signPubKey, signPriKey, "SM3withSM2");
        } else if ("RSA".equals(keyAlg)) {
            p10 = P10Utils.createP10ByAlgType(x500Name, signPubKey, signPriKey, "SHA256withRSA");
        } else {
            p10 = P10Utils.createP10ByAlgType(x500Name, signPubKey, signPriKey, "SHA256withECDSA");
        }
        //将签名p10文件保存到Temp中
        String p10Name = PathConstants.SOFT_ALG_FOLDER_PATH_TEMP + "CertReq.p10";
        // Stored as Base64 text of the DER request; raServerSaveByBC reads this file back and
        // decodes it with GMSSLP10Utils.
        FileUtils.saveFile(Base64.toBase64String(p10.getEncoded()), p10Name);
        //将签名私钥保存到Temp中

        boolean isEncPwd = false;
        if (isInit) {
            isEncPwd = true;
        }
        // The temporary keystores use CommonVariable.getCaServiceCert() as their chain until
        // raServerSaveByBC re-saves the keys with the issued certificates.
        KeyStoreUtils.saveServerPrivateKey(true, PathConstants.SOFT_ALG_FOLDER_PATH_TEMP, signPriKey, new X509Certificate[]{CommonVariable.getCaServiceCert()}, isEncPwd);
        //将加密公钥以pem文件格式保存到Temp中
        String encPubKeyName = PathConstants.SOFT_ALG_FOLDER_PATH_TEMP + "EncPubKey.pem";
        FileUtils.saveFile(Base64.toBase64String(encPubKey.getEncoded()), encPubKeyName);
        KeyStoreUtils.saveServerPrivateKey(false, PathConstants.SOFT_ALG_FOLDER_PATH_TEMP, encPriKey, new X509Certificate[]{CommonVariable.getCaServiceCert()}, isEncPwd);

        //生成ZIP压缩包
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("name", "RACertReq");
        signMap.put("suffix", "p10");
        signMap.put("buffer", Base64.encode(p10.getEncoded()));
        list.add(signMap);

        Map<String, Object> encMap = new HashMap<>();
        encMap.put("name", "RAEncPubKey");
        encMap.put("suffix", "pem");
        encMap.put("buffer", Base64.encode(encPubKey.getEncoded()));
        list.add(encMap);
        byte[] certReq = ZipUtils.generateZipByte(list);
        // A millisecond suffix keeps repeated requests from overwriting each other; the name
        // returned is what downloadRaServerCertReq expects.
        String fileName = "RACertReq_" + System.currentTimeMillis() + ".zip";
        FileUtils.saveFile(certReq, PathConstants.SOFT_ALG_FOLDER_PATH_TEMP + fileName);

        result.setInfo(fileName);
        return result;
    }


    @Override
    public Result downloadRaServerCertReq(String zipFileName) {
        Result result = new Result();
        // 文件名不得包含路径成分
        if (zipFileName != null && (zipFileName.contains("..") || zipFileName.contains("/") || zipFileName.contains("\\"))) {
            logger.info("获取服务器证书申请文件夹为空");
            result.setError(ErrorEnum.GET_RA_CERT_REQ_FILE_IS_EMPTY);
            return result;
        }
        byte[] certReq = FileUtils.readByBinary(PathConstants.SOFT_ALG_FOLDER_PATH_TEMP+zipFileName);
        if (null == certReq) {
            logger.info("获取服务器证书申请文件夹为空");
            result.setError(ErrorEnum.GET_RA_CERT_REQ_FILE_IS_EMPTY);
            return result;
        }
        result.setInfo(certReq);
        return result;
    }

    /**
     * Plain JCA key generation with a fresh SecureRandom; an unknown algorithm name makes
     * KeyPairGenerator.getInstance throw NoSuchAlgorithmException, which is passed to the caller.
     */
    public static KeyPair getKeyPair(int keyLength, String alg) throws Exception {
        SecureRandom secureRandom = new SecureRandom();
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(alg);
        keyPairGenerator.initialize(keyLength, secureRandom);
        // 生成密钥对
        return keyPairGenerator.generateKeyPair();
    }

    /**
     * Parses the DN in the same RFC 4519 form used to build the request, then applies
     * CertDnVerifyUtils.checkDn. A parse exception becomes CERT_APPLY_DN_IS_ERROR, and a passing
     * check returns the fresh Result with no error set.
     */
    private Result verifyRaServerCertDn(String certDn) {
        Result result = new Result();
        X500Name x500Name = null;
        try {
            x500Name = DnUtil.getRFC4519X500Name(certDn);
            String certDnFormat = x500Name.toString();
            logger.info("格式化之后的RA服务器证书DN：" + certDnFormat);
            Result checkResult = CertDnVerifyUtils.checkDn(x500Name);
            if (checkResult.isSuccess()) {
                return result;
            }
            result.setError(checkResult.getError());
            return result;
        } catch (Exception e) {
            logger.info("certDn不正确{}", e.getMessage());
            result.setError(ErrorEnum.CERT_APPLY_DN_IS_ERROR);
            return result;
        }
    }

    @Override
    public String getRAServiceDnName() {
        RaCertDO newRaCertInfo = null;
        try {
            newRaCertInfo = raCertDao.getNewRaCertInfo();
        } catch (Exception e) {
            logger.error("获取RA服务器证书异常", e);
            return null;
        }
        if (newRaCertInfo == null) {
            return null;
        }
        String certInfo = newRaCertInfo.getCertInfo();
        X509Certificate certFromStr = CertUtils.getCertFromStr(certInfo);
        String raServiceDnName = CertUtils.getSubjectByX509Cert(certFromStr);
        return raServiceDnName;
    }

}
