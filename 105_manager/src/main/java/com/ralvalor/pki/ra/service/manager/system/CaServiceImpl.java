/*
 * Manages the link between this RA and its CA server. It tests that the server can be reached and
 * checks an uploaded PKCS#7 (P7B) certificate chain. It then saves the CA address, trust file name
 * and key algorithm to config.json, the certificate and chain to files, and a row to the CA
 * certificate table. The first-time setup path and the later update path both lead into
 * updateConfigCaInfo. They differ only in the initialization-step check and in whether the new key
 * algorithm must match the current one. After a successful save, the static CommonVariable holder
 * is refreshed so other code sees the new CA address, certificate and algorithm, and the read
 * methods report details either from that cached certificate or from stored database rows.
 */
package com.ralvalor.pki.ra.service.manager.system;

import com.ralvalor.ca.asn1.NISTObjectIdentifiers;
import com.ralvalor.ca.asn1.RsaObjectIdentifiers;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.config.CaServerConf;
import com.ralvalor.pki.ra.core.config.Config;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.VerifyCert;
import com.ralvalor.pki.ra.core.util.file.FileUtils;
import com.ralvalor.pki.ra.manager.dao.CaCertDao;
import com.ralvalor.pki.ra.manager.dao.CaServerDao;
import com.ralvalor.pki.ra.manager.dao.InitDao;
import com.ralvalor.pki.ra.manager.dao.model.CaCertDO;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.service.manager.init.InitService;
import com.ralvalor.pki.ra.service.manager.system.bean.CaCertInfo;
import com.ralvalor.pki.ra.service.manager.utils.ParmsCommonVerifyUtil;

import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * A Spring singleton that holds only injected collaborators and a logger, so state shared across
 * requests lives in config.json, the saved files, the database and CommonVariable.
 */
@Service
public class CaServiceImpl implements CaService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    CaServerDao caServerDao;
    @Autowired
    InitDao initDao;
    @Autowired
    InitService initService;
    @Autowired
    CaCertDao caCertDao;
    @Autowired
    SystemService systemService;
    /**
     * Runs the live connectivity check, which every configuration entry point calls before
     * changing any stored setting.
     */
    @Autowired
    CaBusinessManager caBusinessManager;

    /**
     * Initial-setup entry point: it succeeds only when the stored initialization step is 1, and on
     * success moves it to 2, so a second call fails with INIT_STEP_ERROR.
     */
    @Override
    public Result configCaServer(MultipartFile file, String caServerIp, int caServerPort) {
        //1、处理CA连通性测试逻辑
        Result result = caBusinessManager.testCaServerConnect(file, caServerIp, caServerPort);
        if (!result.isSuccess()) {
            logger.error("测试CA连通性失败");
            return result;
        }

        //2、更新CA服务配置操作
        //2.1、验证和保存CA服务公钥证书和证书链
        //2.2、配置文件操作，并更新通用变量信息
        //2.3、更新ca_cert表信息
        Result stepResult = initService.getOperateStep();
        logger.info("当前初始化步骤为========" + stepResult.getInfo());


        // equals on the returned Object matches only an Integer 1; any other step value, such as 2
        // after setup is done, stops here with nothing written.
        if (!stepResult.getInfo().equals(1)) {
            logger.info("初始化步骤数错误");
            result.setError(ErrorEnum.INIT_STEP_ERROR);
            return result;
        }


        Result updateCAResult = updateConfigCaInfo(file, caServerIp, caServerPort, false);
        //如果操作失败返回为，返回错误信息
        if(!updateCAResult.isSuccess()) {
            return updateCAResult;
        }

        // Reached only after the files, the database row and CommonVariable were all updated, so
        // the step counter never moves past a half-written setup.
        return initService.updateInitStep(2);
    }

    /**
     * Changes only the CA address and port, leaving the trust certificate name, key algorithm,
     * chain files and database untouched.
     */
    @Override
    public Result updateLessCAServer(String caServerIp,int caServerPort){
        Result result = new Result();
        // Passing a null file tests only the network connection; the Result created above is
        // discarded, and this connectivity Result is what the method returns on success.
        result = caBusinessManager.testCaServerConnect(null,caServerIp,caServerPort);
        if (!result.isSuccess()) {
            logger.error("测试CA连通性失败");
            return result;
        }
        // The address format is checked after the connection test, so a non-IPv4 address that
        // still connects is rejected here before config.json is written.
        boolean isIpv4 = ParmsCommonVerifyUtil.isIpv4(caServerIp);
        if (!isIpv4){
            logger.error("IP地址格式错误！");
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        //配置文件操作
        try {
            Config config=systemService.getConfigFile("config.json");
            com.ralvalor.pki.ra.core.config.CaServerConf caServerConf = config.getCaServerConf();
            caServerConf.setCaServerIp(caServerIp);
            caServerConf.setCaServerPort(caServerPort);

            systemService.updateConfigFile(config);
        }catch (Exception e){
            logger.error("配置CA服务操作config.json异常",e);
            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            return result;
        }

        //配置文件变量
        CommonVariable.setCaServiceIp(caServerIp);
        CommonVariable.setCaServicePort(caServerPort);

        return result;
    }

    /**
     * Update path used after setup: there is no initialization-step check, and isUpdate is true,
     * so a chain whose key algorithm differs from the current one is refused.
     */
    @Override
    public Result updateConfigCaServer(MultipartFile file, String caServerIp, int caServerPort) {
        //1、处理CA连通性测试逻辑
        Result result = caBusinessManager.testCaServerConnect(file, caServerIp, caServerPort);
        if (!result.isSuccess()) {
            logger.error("测试CA连通性失败");
            return result;
        }
        //2、更新CA服务配置操作
        //2.1、验证和保存CA服务公钥证书和证书链
        //2.2、配置文件操作，并更新通用变量信息
        //2.3、更新ca_cert表信息
        return updateConfigCaInfo(file, caServerIp, caServerPort, true);
    }

    /**
     * Shared worker for setup and update. The steps run in a fixed order and each failure returns
     * at once: check the IP, load config, read the bytes, check the P7B, parse the chain, render
     * the first certificate as PEM, check the key algorithm and save config.json, save three
     * files, insert the table row, then refresh CommonVariable. Anything saved before a failing
     * step stays saved.
     */
    public Result updateConfigCaInfo(MultipartFile file, String caServerIp, int caServerPort, boolean isUpdate) {
        Result result = new Result();
        boolean isIpv4 = ParmsCommonVerifyUtil.isIpv4(caServerIp);
        if (!isIpv4){
            logger.error("IP地址格式错误！");
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        //去掉Windows路径前缀，只保留文件名
        String trustCertName = file.getOriginalFilename();
        // lastIndexOf returns -1 when there is no backslash, so adding 1 gives 0 and the whole
        // name is kept; "C:\certs\ca.p7b" becomes "ca.p7b". Prefixes separated by forward slashes
        // are not removed.
        String fileName = trustCertName.substring(trustCertName.lastIndexOf("\\")+1);
        Config config;
        //配置文件操作
        try {
            config = systemService.getConfigFile("config.json");
            com.ralvalor.pki.ra.core.config.CaServerConf caServerConf = config.getCaServerConf();
            // A config.json without a CA section gets a new one, so the first setup can fill it
            // in.
            if(null == caServerConf) {
                caServerConf = new CaServerConf();
            }
            caServerConf.setCaServerIp(caServerIp);
            caServerConf.setCaServerPort(caServerPort);
            caServerConf.setTrustCertName(fileName);
            config.setCaServerConf(caServerConf);
        }catch (Exception e){
            logger.error("配置CA服务操作config.json异常",e);
            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            return result;
        }

        byte[] fileBytes = new byte[0];
        try {
            fileBytes = file.getBytes();
        } catch (Exception e) {
            logger.info("文件转换bytes异常");
            result.setError(ErrorEnum.FILE_TO_BYTES_ERROR);
            return result;
        }

        //P7B证书文件格式判断
        Result verifyResult = VerifyCert.verifyP7bCertList(fileBytes);
        if (!verifyResult.isSuccess()) {
            result.setError(verifyResult.getError());
            return result;
        }

        List<X509Certificate> certs = null;
        String p7bContent = null;
        try {
            certs = SignedDataUtils.resolveCertChain(fileBytes);
        } catch (Exception e) {
            logger.error("配置CA服务解析证书链异常", e);
            result.setError(ErrorEnum.CONVERT_CERT_ERROR);
            return result;
        }

        //读取P7b中的数据
        try {
            // The raw uploaded bytes are kept as text using the platform default charset, both for
            // the chain file and for the certP7b column.
            p7bContent = new String(fileBytes);
        } catch (Exception e) {
            logger.error("配置CA服务读取证书链base64值异常", e);
            result.setError(ErrorEnum.CERT_P7B_INFO_READ_ERROR);
            return result;
        }
        // The first certificate of the parsed chain is taken as the CA's own certificate; its key,
        // subject, serial and validity drive every step below.
        X509Certificate cert = certs.get(0);

        String certPem = null;
        try {
            certPem = CertUtils.writeObject(cert);
        } catch (Exception e) {
            logger.error("读取CA服务证书pem值异常", e);
            result.setError(ErrorEnum.CERT_SERVER_INFO_READ_ERROR);
            return result;
        }

        //校验证书密钥算法,写入配置文件
        String keyAlg;
        try {
            keyAlg = CertUtils.getKeyAlg(cert);

            // When the HSM flag equals 2, a NISTP256 key is rejected before config.json is
            // written.
            if (CommonVariable.getIsHsm() == 2 && "NISTP256".equalsIgnoreCase(keyAlg)) {
                logger.error("三未信安密码机不支持NIST256算法");
                result.setError(ErrorEnum.SWXA_HSM_NOT_SUPPORT_NIST);
                return result;
            }
            logger.info("=============CommonVariable.getKeyAlgName()" + CommonVariable.getKeyAlgName());
            logger.info("=============certInfo.getKeyAlg()" + keyAlg);
            if (isUpdate){
                // On update, the new algorithm name must equal the cached one, ignoring case, so a
                // CA with a different key algorithm cannot replace the current one through this
                // path.
                if (!CommonVariable.getKeyAlgName().equalsIgnoreCase(keyAlg)) {
                    logger.info("导入CA证书秘钥算法和原系统不一致");
                    result.setError(ErrorEnum.CA_ALGORITHM_IS_NOT_SAME_OLD);
                    return result;
                }
            }


            config.setKeyAlgName(keyAlg);
            // config.json is written here, before the certificate files and the database row, so
            // it already holds the new address, trust file name and algorithm if a later step
            // returns an error.
            systemService.updateConfigFile(config);


        } catch (Exception e) {
            logger.error("秘钥算法写到配置文件异常", e);
            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            return result;
        }

        //保存CA服务公钥证书
        try {
            FileUtils.saveFile(certPem, PathConstants.CA_SERVICE_CERT_FILE_PATH);
        } catch (Exception e) {
            logger.info("证书保存在指定路径中错误", e);
            result.setError(ErrorEnum.SAVE_CA_CERT_IS_ERROR);
            return result;
        }
        //保存CA服务公钥证书当超级CA对接备份
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
        Calendar c = Calendar.getInstance();

        String date = df.format(c.getTime());
        try {
            String path = PathConstants.SUPER_CA_CERTS_FILE_PATH + "/caCert-" + date + ".cer";
            FileUtils.saveFile(certPem, path);
        } catch (Exception e) {
            logger.info("证书保存在指定路径中错误", e);
            result.setError(ErrorEnum.SAVE_CA_CERT_IS_ERROR);
            return result;
        }

        //保存CA证书链base64文件
        try {
            FileUtils.saveFile(p7bContent, PathConstants.CA_TRUST_SERVICE_CERT_FILE_PATH);
        } catch (Exception e) {
            logger.info("证书链保存在指定路径中错误", e);
            result.setError(ErrorEnum.SAVE_CA_CERT_IS_ERROR);
            return result;
        }

        //更新ca_cert表信息
        com.ralvalor.pki.ra.manager.dao.model.CaCertDO caCertDO = new com.ralvalor.pki.ra.manager.dao.model.CaCertDO();
        caCertDO.setCertDn(CertUtils.getSubjectByX509Cert(cert));
        // The serial is stored as lowercase hex with no leading zeros; for example, serial 255 is
        // stored as "ff".
        caCertDO.setCertSn(cert.getSerialNumber().toString(16).toLowerCase());
        caCertDO.setPublicKeyAlg(keyAlg);
        int publicKeyLength = 0;
        try {
            publicKeyLength = CertUtils.getPublicKeyLength(cert);
            // The value stored in this field is the public key length read from the certificate.
            caCertDO.setPrivateKeyLength(publicKeyLength);
        } catch (Exception e) {
            logger.error("获取证书公钥长度异常", e);
            result.setError(ErrorEnum.GET_CERT_PUBLIC_KEY_LENGTH_EXCEPTION);
            return result;
        }
        caCertDO.setSignAlg(cert.getSigAlgName());
        caCertDO.setCertInfo(certPem);
        caCertDO.setCertP7b(p7bContent);
        caCertDO.setEffectiveTime(new Timestamp(cert.getNotBefore().getTime()));
        caCertDO.setFailureTime(new Timestamp(cert.getNotAfter().getTime()));
        caCertDO.setGmtCreate(new Timestamp(System.currentTimeMillis()));
        caCertDO.setGmtUpdate(new Timestamp(System.currentTimeMillis()));

        try {
            // Each call inserts a new row instead of replacing one; the readers below pick a row
            // either by id or as the newest.
            caServerDao.insertCaCertInfo(caCertDO);
        } catch (Exception e) {
            logger.error("CA基本信息存ca_cert异常", e);
            result.setError(ErrorEnum.INSERT_CA_CERT_INFO_ERROR);
            return result;
        }


        //配置文件变量
        CommonVariable.setCaServiceIp(caServerIp);
        CommonVariable.setCaServicePort(caServerPort);
        CommonVariable.setCaServiceCert(cert);
        CommonVariable.setKeyAlgName(keyAlg);

        // 更新通用变量中的信任CA证书和CA证书
        CommonVariable.setTrustCaCerts(null);
        CommonVariable.setCaCerts(null);

        return result;
    }

    /**
     * Preview for an upload: it runs the same format, parse and algorithm checks as
     * updateConfigCaInfo but writes nothing, and returns the display details of the chain's first
     * certificate.
     */
    @Override
    public Result getVerifyCaCertInfo(MultipartFile file, boolean isUpdate) {
        Result result = new Result();
        byte[] fileBytes = new byte[0];
        try {
            fileBytes = file.getBytes();
        } catch (Exception e) {
            logger.info("文件转换bytes异常");
            result.setError(ErrorEnum.FILE_TO_BYTES_ERROR);
            return result;
        }

        //P7B证书文件格式判断
        Result verifyResult = VerifyCert.verifyP7bCertList(fileBytes);
        if (!verifyResult.isSuccess()) {
            result.setError(verifyResult.getError());
            return result;
        }

        List<X509Certificate> certs = null;
        try {
            certs = SignedDataUtils.resolveCertChain(fileBytes);
        } catch (Exception e) {
            logger.error("配置CA服务解析证书链异常", e);
            result.setError(ErrorEnum.CONVERT_CERT_ERROR);
            return result;
        }

        X509Certificate cert = certs.get(0);
        try {
            String keyAlg = CertUtils.getKeyAlg(cert);
            logger.info("=============CommonVariable.getKeyAlgName()" + CommonVariable.getKeyAlgName());
            logger.info("=============certInfo.getKeyAlg()" + keyAlg);
            if (isUpdate){
                if (!CommonVariable.getKeyAlgName().equalsIgnoreCase(keyAlg)) {
                logger.info("导入CA证书秘钥算法和原系统不一致");
                result.setError(ErrorEnum.CA_ALGORITHM_IS_NOT_SAME_OLD);
                return result;
                }
            }
        } catch (Exception e) {
            logger.error("获取证书密钥算法异常", e);
            result.setError(ErrorEnum.GET_CERT_ALG_NAME_LENGTH_EXCEPTION);
            return result;
        }

        CaCertInfo caCertInfo = getCAInfo(cert);

        result.setInfo(caCertInfo);

        return result;
    }

    /**
     * Combines the CA section of config.json with the certificate cached in CommonVariable, not
     * the one in the database, so both must have been set by an earlier configuration.
     */
    @Override
    public Result getCaConfigInfo() {
        Result result = new Result();
        Config config = null;
        try {
            config=systemService.getConfigFile("config.json");
        }catch (Exception e){
            result.setError(ErrorEnum.CONFIG_JSON_FILE_OPERATION_ERROR);
            return result;
        }
        com.ralvalor.pki.ra.core.config.CaServerConf caServerConf = config.getCaServerConf();
        if(null == caServerConf) {
            logger.error("获取CA服务详情为空");
            result.setError(ErrorEnum.GET_CA_SERVER_INFO_IS_EMPTY);
            return result;
        }

        X509Certificate caCert = CommonVariable.getCaServiceCert();
        CaCertInfo caCertInfo = getCAInfo(caCert);

        caCertInfo.setCaServerConf(caServerConf);
        result.setInfo(caCertInfo);
        return result;
    }

    /**
     * Builds display details for a certificate. For four known signature OIDs it replaces the
     * provider's algorithm name with a fixed label; any other OID keeps the name from
     * getSigAlgName.
     */
    private CaCertInfo getCAInfo(X509Certificate caCert) {
        String SIGN_ALGO_SM3WITHSM2 = "SM3WithSM2";
        String SIGN_ALGO_SHA256WithECDSA = "sha256WithECDSA";
        String SIGN_ALGO_SHA256WithRSA = "sha256WithRSA";
        String SIGN_ALGO_SHA1WithRSA = "sha-1WithRSA";
        //获取信息
        String certDn = CertUtils.getSubjectByX509Cert(caCert);
        String sigAlgOID = caCert.getSigAlgOID();
        String sigAlgName = caCert.getSigAlgName();
        String sm3withsm2OID = GMObjectIdentifiers.sm2sign_with_sm3.getId();
        // The OIDs compared are all different, so at most one of these checks applies.
        if (sigAlgOID.equals(sm3withsm2OID)) {
            sigAlgName  = SIGN_ALGO_SM3WITHSM2;
        }
        if (sigAlgOID.equals(NISTObjectIdentifiers.nistSignAlgorithm.getId())) {
            sigAlgName = SIGN_ALGO_SHA256WithECDSA;
        }
        if (sigAlgOID.equals(RsaObjectIdentifiers.sha256WithRSA.getId())) {
            sigAlgName = SIGN_ALGO_SHA256WithRSA;
        }
        if (sigAlgOID.equals(RsaObjectIdentifiers.sha1WithRSA.getId())) {
            sigAlgName = SIGN_ALGO_SHA1WithRSA;
        }

        CaCertInfo caCertInfo = new CaCertInfo();
        caCertInfo.setCertDN(certDn);
        caCertInfo.setSignAlgName(sigAlgName);
        // Dates are formatted in the JVM default time zone as yyyy-MM-dd HH:mm:ss.
        caCertInfo.setNotBefore(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(caCert.getNotBefore()));
        caCertInfo.setNotAfter(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(caCert.getNotAfter()));
        return caCertInfo;
    }

    /**
     * Makes two lookups: first the id chosen by caServerDao, then the row for that id.
     */
    @Override
    public CaCertDO getCaConfigInfoByTime() {
        long id = caServerDao.getCaCertId();
        return caServerDao.getCaCert(id);
    }

    /**
     * Wraps the newest stored CA row, or fails with GET_CA_CERT_INFO_IS_EMPTY when the lookup
     * returns none.
     */
    @Override
    public Result getNewCaCertInfo() {
        Result result = new Result();
        CaCertDO newCaCertInfo = caCertDao.getNewCaCertInfo();
        if(newCaCertInfo == null ) {
            result.setError(ErrorEnum.GET_CA_CERT_INFO_IS_EMPTY);
            return result;
        }

        result.setInfo(newCaCertInfo);
        return result;
    }

    /**
     * Returns null instead of an error when the lookup throws or finds no row, so callers must
     * handle null.
     */
    @Override
    public String getCAServiceDnName() {
        CaCertDO newCaCertInfo = null;

        try {
            newCaCertInfo = caCertDao.getNewCaCertInfo();
        } catch (Exception e) {
            logger.error("获取CA服务器证书异常{}",e);
            return null;
        }

        if(newCaCertInfo == null ) {
            return null;
        }

        // certInfo holds the PEM text that updateConfigCaInfo saved; it is parsed back into a
        // certificate to read the subject DN.
        String certInfo = newCaCertInfo.getCertInfo();
        X509Certificate certFromStr = CertUtils.getCertFromStr(certInfo);
        String caServiceDnName = CertUtils.getSubjectByX509Cert(certFromStr);
        return caServiceDnName;
    }
}
