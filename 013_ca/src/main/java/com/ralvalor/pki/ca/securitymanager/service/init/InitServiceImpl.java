/*
 * Drives the staged setup of a certificate authority: license upload, the CA's base DN, a
 * self-signed root certificate, a paired sign and encryption server certificate, a symmetric
 * storage key, then paired administrator certificates, plus status queries, a factory reset and a
 * restart. Progress is an initStep counter in the config file; most setup methods end in
 * reportInitStep, which accepts only the current step and then adds one. The static
 * Constants.CA_INFO map, keyed by Constants.ADMIN_CA_ID, is shared state that saveBasicConfig
 * creates, the root step completes and later issuers read.
 */
package com.ralvalor.pki.ca.securitymanager.service.init;

import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDao;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDO;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.task.TaskDataService;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.util.ExtensionUtil;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.RsaAlgUtils;
import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.common.ConfigUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.OcspConfigBean;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.KeyLengthEnum;
import com.ralvalor.pki.ca.core.enums.PwdUsedEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.enums.TemplateTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.TomcatUtil;
import com.ralvalor.pki.ca.core.util.time.IssueTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.IssueCaBaseInfo;
import com.ralvalor.pki.ca.extension.util.ExtensionAttr;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.ldap.service.vo.LdapOcspUrlVO;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.manager.core.license.LicenseService;
import com.ralvalor.pki.ca.securitymanager.dao.AdminRoleDao;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CaDao;
import com.ralvalor.pki.ca.securitymanager.dao.CaServerCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.ca.securitymanager.dao.DicDao;
import com.ralvalor.pki.ca.securitymanager.dao.ManagerCertIdDao;
import com.ralvalor.pki.ca.securitymanager.dao.RoleDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.AdminRoleDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaCertDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaInfoDO;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaServerCertDo;
import com.ralvalor.pki.ca.securitymanager.dao.model.RoleDO;
import com.ralvalor.pki.ca.securitymanager.service.util.CaServerPwdUtil;
import com.ralvalor.pki.ca.securitymanager.service.util.TomcatHttpsUtil;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaManagerCertVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaManagerRoleEnum;
import com.ralvalor.pki.ca.securitymanager.service.vo.CertIssueInfoVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.InitAlgInfoVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.ServerCertIsCurrentEnum;
import com.ralvalor.pki.gmssl.core.utils.GMSSLRandomUtils;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLKeKUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLSancHsmUtils;
import com.ralvalor.pki.gmssl.tomcat.utils.GMSSLTomcatUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;
import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmExceptionEnum;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.catalina.util.ParameterMap;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * DESC : 系统初始化服务实现类
 */
@Service
public class InitServiceImpl implements InitService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private CaDao caDao;

    @Autowired
    private CaCertDao caCertDao;

    @Autowired
    private CertSnDao certSnDao;

    @Autowired
    private TemplateService templateService;

    @Autowired
    private DicDao dicDao;

    /**
     * Holds ManageCertDO records; both pair-saving methods write an encryption row, then a signing
     * row, then link them through updatePairCertId.
     */
    @Autowired
    private ManagerCertDao managereCertDao;

    @Autowired
    private ManagerCertDataDao managerCertDataDao;

    @Autowired
    private CaServerCertDao caServerCertDao;

    @Autowired
    private AdminRoleDao adminRoleDao;

    @Autowired
    private RoleDao roleDao;

    /**
     * Supplies public keys and key pairs and does the signing for each certificate issued here;
     * doRecoverSystem also calls its recoverHsm.
     */
    @Autowired
    private HsmManager hsmService;

    @Autowired
    private Environment environment;

    @Autowired
    CrlTemplateService crlTemplateService;

    @Autowired
    private TaskDataService taskDataService;

    /**
     * Hands out ids for new ManageCertDO rows, asked once per row just before that row is saved.
     */
    @Autowired
    private ManagerCertIdDao managerCertIdDao;

    @Autowired
    private LicenseService licenseService;

    @Autowired
    private ConfigFileService configFileService;

    @Value("${config.path}")
    private String configPath;

    /**
     * Port closed by resetSystem after a successful restart; it is parsed with Integer.valueOf, so
     * it must hold digits only.
     */
    @Value("${http.port}")
    private String httpPort;


    /**
     * Returns fixed default algorithm settings for the setup page plus the admin CA's base DN from
     * the cache; neither type nor initStep is read. The cache entry exists only after
     * saveBasicConfig has run, otherwise caInfoVO is null and getBaseDn throws.
     */
    @Override
    public Result getInitAlgInfo(Integer type, int initStep) {

        // 默认的算法信息
        TemplateInfoVO templateInfoVO = new TemplateInfoVO();
        templateInfoVO.setKeySize(256);
        templateInfoVO.setKeyAlg(2);
        templateInfoVO.setSignAlg("1");
        templateInfoVO.setMaxValidity(111111);

        InitAlgInfoVO initAlgInfoVO = new InitAlgInfoVO();
        // Spring's BeanUtils copies only properties whose names and types match, so the defaults
        // reach InitAlgInfoVO only through same-named fields.
        BeanUtils.copyProperties(templateInfoVO, initAlgInfoVO);

        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        initAlgInfoVO.setBaseDn(caInfoVO.getBaseDn());
        // The display name is looked up from the numeric form of the default signAlg string, here
        // "1" parsed to 1.
        initAlgInfoVO.setSignAlgStr(SignAlgTypeEnum.getViewAlgName(Integer.valueOf(templateInfoVO.getSignAlg())));
        return Result.success(initAlgInfoVO);
    }

    /**
     * Issues the admin CA's self-signed root. Order: pick the algorithm, read the template, fetch
     * the public key from the device, validate at step 3, refuse a second issue, then sign, store,
     * cache, save the password config, queue publication and report step 3, which moves the
     * counter to 4.
     */
    @Override
    public Result doIssueSelfRootCert(CertIssueInfoVO certIssueInfoVO) {
        // step1 模板信息相关校验
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // The requested key algorithm goes into both the cached CA entry and the global
        // Constants.BASE_ALG_TYPE before any check runs, and buildRootCert later reads it back
        // from this cache entry.
        caInfoVO.setKeyAlg(certIssueInfoVO.getKeyAlg());
        Constants.BASE_ALG_TYPE = certIssueInfoVO.getKeyAlg();
        // Key algorithm, key size, signature algorithm, maximum validity and extensions of the
        // root all come from this built-in template, not from the request.
        TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(null, TemplateTypeEnum.ROOT_CA.getValue());

        // 不支持三未信安密码机签发NIST P-256证书
        if (AlgTypeEnum.NISTP256.getValue() == templateInfoVO.getKeyAlg() && GMSSLCryptoType.SANC_HSM == GMSSLPkiCryptoInit.getCryptoType()) {
            logger.error("系统初始化-签发CA根证书失败，原因：根证书已经签发过");
            return Result.failure(ErrorEnum.UNSUPPORTED_ALGORITHM_EXCEPTION);
        }

        //step2. 校验公私钥，拼接证书基本信息
        PublicKey publicKey = hsmService.getSignPublicKeyByCryptyDevice(certIssueInfoVO.getKeyIndex(), PwdUsedEnum.ROOT_CERT_TYPE.getValue(),
                templateInfoVO.getKeyAlg(), templateInfoVO.getKeySize(), 1, Constants.ADMIN_CA_ID);

        // Passing 3 makes the request fail unless the config file is at step 3; since 3 is below
        // 4, no existing root certificate is demanded here.
        Result result = checkIssueCertParams(certIssueInfoVO.getDn(), templateInfoVO, caInfoVO, 3,
                TemplateTypeEnum.ROOT_CA.getValue(), publicKey, certIssueInfoVO.getKeyIndex(), certIssueInfoVO.getPrivateKeyPin());

        if (!result.isSuccess()) {
            logger.error("不符合自签发根证书条件,自签发根证书失败");
            return result;
        }

        // 只能签发一次
        if (null != caInfoVO.getCaCert()) {
            logger.error("系统初始化-签发CA根证书失败，原因：根证书已经签发过");
            return Result.failure(ErrorEnum.INIT_ROOT_SELFCERT_HAS_ISSUED);
        }

        try {
            // One timestamp feeds the serial lookup, the validity start and the end-date
            // calculation, so all three agree.
            Date nowTime = new Date();
            // 获取合适的有效期
            Date endTime = IssueTimeUtil.getCorrectTime(certIssueInfoVO.getValidity(), templateInfoVO.getMaxValidity(), nowTime);
            // 先查询出来新的SN
            BigInteger certSn = certSnDao.getMaxSn(nowTime);

            // The directory and OCSP URLs depend on the new serial and the DN, which is why the
            // serial is fetched first; the result is folded into the extensions just below.
            LdapOcspUrlVO ldapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(certSn, certIssueInfoVO.getDn(), caInfoVO, null, 1, null, null, null);

            // No extra parameters are given for the root; the trailing flag is true here and for
            // every signing certificate below, and false only for encryption certificates.
            List<Extension> extensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), null, publicKey, certIssueInfoVO.getDn(), ldapOcspUrlVO, true);

            // The key index and PIN become the CA password bean, cached now and written to the
            // config file after the certificate is stored.
            CaPwdBean caPwdBean = new CaPwdBean(certIssueInfoVO.getKeyIndex(), certIssueInfoVO.getPrivateKeyPin());
            caInfoVO.setCaPwdBean(caPwdBean);
            caInfoVO.setSubject(certIssueInfoVO.getDn());
            IssueCaBaseInfo issueCaBaseInfo = new IssueCaBaseInfo();
            issueCaBaseInfo.setKeyIndex(certIssueInfoVO.getKeyIndex());
            issueCaBaseInfo.setKeyPwd(certIssueInfoVO.getPrivateKeyPin());
            issueCaBaseInfo.setSubject(certIssueInfoVO.getDn());
            // Whatever private key the cached entry holds at this point is handed to the signer;
            // the same field decides further down whether the key is also written to local
            // storage.
            issueCaBaseInfo.setTempPrivateKey(caInfoVO.getRootPrivateKey());

            // 生成根证书
            X509Certificate rootCert = hsmService.genRootX509Certificate(certIssueInfoVO.getDn(), certSn, nowTime, endTime, publicKey, issueCaBaseInfo, extensions, templateInfoVO.getSignAlg());

            // 构建p7b证书链
            List<X509Certificate> x509List = new ArrayList();
            // A root's chain is only itself, so the PKCS#7 chain built from this list holds one
            // certificate.
            x509List.add(rootCert);
            // 构建证书对象
            CaCertDO caCertDO = buildRootCert(rootCert, x509List, caInfoVO.getCaId(), templateInfoVO.getId());
            caCertDO.setCaId(caInfoVO.getCaId());

            // 更新ca表信息
            CaDO caDO = caDao.getAdminCaInfo();
            // The row saved by saveBasicConfig carries key algorithm 1 from buildCaInfo; it is
            // overwritten with the algorithm actually requested.
            caDO.setKeyAlg(certIssueInfoVO.getKeyAlg());
            caDao.updateCaInfo(caDO);

            // 数据层保存本地根证书
            caCertDO = caCertDao.save(caCertDO);
            // 软件密码机的根证书私钥存储在本地
            if (caInfoVO.getRootPrivateKey() != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("根证书私钥存入本地！");
                }
                CertUtil.saveRootPrivateKey(rootCert, caInfoVO.getRootPrivateKey());
            }

            // 维护CA信息缓存
            saveCaInfoCache(caCertDO, caInfoVO, rootCert);

            // 密码写入配置文件
            configFileService.saveCaPwdConfig(caPwdBean);

            // 发布控制
            taskDataService.savePublishCert(caCertDO.getId(), null, 3, caDao.getAdminCaInfo().getIssueCertType());

            // 初始化步骤上报
            return reportInitStep(3);
        } catch (Exception e) {
            // Any exception during issuing or saving is rethrown as ServiceException rather than
            // returned as a failure Result, and nothing written before it is undone here.
            throw new ServiceException("签发CA根证书失败", e);
        }
    }

    /**
     * Updates the shared cache after the root row is saved: certificate first, then every
     * same-named property of the saved row, then certId from the row's id, which the server and
     * admin issuers later store as caCertId.
     */
    private void saveCaInfoCache(CaCertDO caCertDO, CaInfoVO caInfoVO, X509Certificate rootCert) {
        caInfoVO.setCaCert(rootCert);
        BeanUtils.copyProperties(caCertDO, caInfoVO);
        // 记得设置certid
        caInfoVO.setCertId(caCertDO.getId());
        // Later steps depend on this entry's caCert; doIssueCaServerCert and doIssueCaAdminCert
        // call getNotAfter on it, so this put must come before either runs.
        Constants.CA_INFO.put(Constants.ADMIN_CA_ID, caInfoVO);
    }


    /**
     * 签发证书参数的校验，检测场景为包含签发CA/完成初始化后
     * 返回成功结果表示校验通过
     */
    public Result checkIssueCertParams(String dn, TemplateInfoVO templateInfoVO, CaInfoVO caInfoVO, Integer initStep
            , Integer innerTemplateType, PublicKey publicKey, Integer keyIndex, String privateKeyPin) {
        //null校验
        if (null == templateInfoVO) {
            logger.error("查询模板信息结果：模板不存在[{}]", innerTemplateType);
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        // 模板状态校验
        if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
            logger.error("查询模板信息结果：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
            return Result.failure(ErrorEnum.TEMPLATE_STATUS_IS_STOP);
        }
        // baseDn信息校验
        if (null == caInfoVO || StringUtils.isBlank(caInfoVO.getBaseDn())) {
            logger.error("签发证书失败：未查到CA基本信息[{}]", dn);
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        }
        // case 未初始化完成时判定初始化申请步骤，已初始化完成时不校验步骤
        if (null != initStep && !configFileService.verifyCurInitStep(initStep)) {
            logger.error("初始化步骤错误,当前初始化步骤为：" + configFileService.getCurrInitStep());
            return Result.failure(ErrorEnum.INIT_STEP_ERROR);
        }

        // 签发CA根证书之后的步骤需要已存在CA根证书
        if ((null == initStep || 4 <= initStep) && null == caInfoVO.getCaCert()) {
            logger.error("签发证书失败：未查到CA根证书信息");
            return Result.failure(ErrorEnum.CA_BASEINFO_GET_FAIL);
        }

        // A case-insensitive suffix test on raw strings: with baseDn "O=Example,C=CN",
        // "CN=a,O=Example,C=CN" passes but "CN=a, O=Example, C=CN" fails, since the spaces break
        // the match. dn must be non-null here or toLowerCase throws.
        if (!dn.toLowerCase().endsWith(caInfoVO.getBaseDn().toLowerCase())) {
            logger.error("签发证书失败：DN中的baseDn不正确dn=[{}],baseDn=[{}]", dn, caInfoVO.getBaseDn());
            return Result.failure(ErrorEnum.BASEDN_ERROR);
        }

        // 信大捷安密码机校验私钥访问权限
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue() && null != keyIndex) {
            // Device checks run only when a key index is given; doIssueCaAdminCert passes null, so
            // both device checks are skipped for admin certificates. For this device type the key
            // index and PIN are tested for access.
            boolean flag = GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(keyIndex, privateKeyPin);
            // 登录到信大捷安密码机失败
            if (!flag) {
                logger.error("信大捷安密码机两码没有访问权限keyIndex=[{}]", keyIndex);
                return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
            }
        }

        // For this other hardware type only a connection test is made, not the PIN; any non-NORMAL
        // status or any exception maps to the same HSM_KEY_PIN_ERROR.
        if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_SWXA_HSM.intValue() && null != keyIndex) {
            //判断是否可以连接到三未信安密码机
            try {
                YunHsmExceptionEnum yunHsmExceptionEnum = GMSSLSancHsmUtils.testConnect();
                if (yunHsmExceptionEnum.id != YunHsmExceptionEnum.NORMAL.id) {
                    logger.error("连接三未信安密码机异常keyIndex=[{}]", keyIndex);
                    return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
                }
            } catch (Exception e) {
                logger.error("获取三未信安密码机异常keyIndex=[{}]", keyIndex);
                return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
            }
        }

        // 公钥校验
        Result result = RsaAlgUtils.checkPublicParams(publicKey, templateInfoVO.getKeyAlg(), templateInfoVO.getKeySize());
        if (!result.isSuccess()) {
            return result;
        }

        try {
            // The parsed name is discarded; the call serves only to turn a malformed DN into
            // DN_FORMAT_FAIL. Because it runs after the suffix test, a malformed DN with the wrong
            // suffix reports BASEDN_ERROR instead.
            DnUtil.getRFC4519X500Name(dn);
        } catch (Exception e) {
            logger.error("DN不符合X500规范dn=[{}]", dn);
            return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
        }

        return Result.success();
    }

    /**
     * Maps an issued root to a CaCertDO marked VALID with status 1. Dates, serial, subject,
     * issuer, encoding and chain come from the certificate, but the key algorithm comes from the
     * cached CA entry, so the caller must set it there first. Serial 255 is stored as "ff":
     * toString(16) gives lowercase hex without leading zeros.
     */
    public CaCertDO buildRootCert(X509Certificate rootCert, List<X509Certificate> x509List, Long caId, Long templateId) throws Exception {
        CaCertDO caCertDO = new CaCertDO();
        caCertDO.setCaId(caId);
        caCertDO.setAfterTime(rootCert.getNotAfter());
        caCertDO.setBeforeTime(rootCert.getNotBefore());
        caCertDO.setCert(CertUtil.writeObject(rootCert));
        caCertDO.setGmtCreate(new Date());
        caCertDO.setIsCurrent(CaCertDO.CaCertCurrentEnum.VALID.getValue());
        // The chain is built from x509List, which for the root holds only the root itself.
        caCertDO.setCertChain(P7bUtils.createCertChainByCerts(x509List));
        caCertDO.setIssue(CertUtil.getIssuerByX509Cert(rootCert));

        // 还是使用缓存的内容生成证书信息
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        caCertDO.setPublicKeyAlg(caInfoVO.getKeyAlg());
        // SM2 and the fallback branch store fixed key sizes and signature algorithms from the
        // enums; only RSA reads the real key length and the signature algorithm name from the
        // certificate itself.
        if (AlgTypeEnum.SM2.getValue() == caInfoVO.getKeyAlg()) {
            caCertDO.setPrivateKeySize(KeyLengthEnum.SM2.getLength());
            caCertDO.setSignAlg(String.valueOf(SignAlgTypeEnum.SM3_WITH_SM2.getValue()));
        } else if (AlgTypeEnum.RSA.getValue() == caInfoVO.getKeyAlg()) {
            caCertDO.setPrivateKeySize(RsaAlgUtils.getRsaAlgLength(rootCert.getPublicKey()));
            caCertDO.setSignAlg(String.valueOf(SignAlgTypeEnum.getAlgValue(rootCert.getSigAlgName())));
        } else {
            caCertDO.setPrivateKeySize(KeyLengthEnum.NIST.getLength());
            caCertDO.setSignAlg(String.valueOf(SignAlgTypeEnum.SHA256_WITH_ECDSA.getValue()));
        }
        caCertDO.setSn(rootCert.getSerialNumber().toString(16));
        caCertDO.setSubject(CertUtil.getSubjectByX509Cert(rootCert));
        caCertDO.setTemplateId(templateId);
        caCertDO.setStatus(1);
        return caCertDO;
    }

    /**
     * Issues the CA server's sign and encryption pair under one DN, stores both, installs them as
     * Tomcat's HTTPS certificates and saves the key password config. It refuses while a current
     * server certificate exists, validates at step 4 and reports step 4 at the end, moving the
     * counter to 5.
     */
    @Override
    public Result doIssueCaServerCert(CertIssueInfoVO certIssueInfoVO) {
        String errMsg = "初始化CA服务器证书失败：";
        // The existence check comes before any key is fetched, so a repeat call never reaches the
        // device.
        CaServerCertDo caServerCertDo = caServerCertDao.getCurrentCaServerCert();
        if (null != caServerCertDo) {
            logger.debug(errMsg + "服务器证书已经签发过");
            return Result.failure(ErrorEnum.CA_INIT_SERVER_CERT_HAS_ISSUED);
        }
        // 查询CA服务器模板
        TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(null, TemplateTypeEnum.SERVER.getValue());
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // Declared outside the try so that the issuing block below can use both pairs.
        KeyPair signKeyPair = null;
        KeyPair encKeyPair = null;
        try {
            // 从密码机中获取公私钥   ---  check公私钥对
            signKeyPair = hsmService.getCaServerCertKeyPair(templateInfoVO.getKeyAlg(), templateInfoVO.getKeySize(), certIssueInfoVO.getKeyIndex(), true);
            // The final flag picks the key: true for signing, false for encryption. Only the
            // signing public key is passed to the parameter check below.
            encKeyPair = hsmService.getCaServerCertKeyPair(templateInfoVO.getKeyAlg(), templateInfoVO.getKeySize(), certIssueInfoVO.getKeyIndex(), false);
            // Step 4 requires the config file to be at step 4 and, as 4 is not below 4, also
            // requires the root certificate in the cache.
            Result result = checkIssueCertParams(certIssueInfoVO.getDn(), templateInfoVO, caInfoVO, 4, TemplateTypeEnum.SERVER.getValue(), signKeyPair.getPublic(), certIssueInfoVO.getKeyIndex(), certIssueInfoVO.getPrivateKeyPin());
            if (!result.isSuccess()) {
                return result;
            }
        } catch (Exception e) {
            throw new ServiceException("签发CA服务器证书失败:生成或校验密钥失败", e);
        }

        // Tomcat's ParameterMap is used as a plain Map; it carries only the optional subject
        // alternative name and is passed to both certificates' extension builder.
        Map<String, ExtensionAttr> params = new ParameterMap();
        if (null != certIssueInfoVO.getSubjectAlternativeName()) {
            params.put(Extension.subjectAlternativeName.getId(), certIssueInfoVO.getSubjectAlternativeName());
        }

        try {
            // 生成证书
            Date nowTime = new Date();
            // The encryption certificate is built first, with its own serial and URL lookup, then
            // the signing certificate repeats the same steps with its own serial.
            BigInteger encSn = certSnDao.getMaxSn(nowTime);

            // The root's notAfter is passed to getCorrectTime along with the requested and
            // template validity; the root issue itself uses the overload without it.
            X509Certificate rootCert = caInfoVO.getCaCert();
            Date endTime = IssueTimeUtil.getCorrectTime(certIssueInfoVO.getValidity(), templateInfoVO.getMaxValidity(), rootCert.getNotAfter(), nowTime);

            LdapOcspUrlVO encLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(encSn, certIssueInfoVO.getDn(), caInfoVO, null, 6, null, null, null);
            // 获取到的ocsp地址需要进行统一拼接
            List<Extension> encExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), params, encKeyPair.getPublic(), certIssueInfoVO.getDn(), encLdapOcspUrlVO, false);

            // Both certificates are signed with caInfoVO through hsmService and share nowTime and
            // endTime, so their validity periods are identical.
            X509Certificate encCert = hsmService.genX509Certificate(certIssueInfoVO.getDn(), encSn, nowTime, endTime, caInfoVO, null, encKeyPair.getPublic(), encExtensions, templateInfoVO.getSignAlg());


            BigInteger signSn = certSnDao.getMaxSn(nowTime);
            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(signSn, certIssueInfoVO.getDn(), caInfoVO, null, 6, null, null, null);
            // Same template extensions and SAN parameters as the encryption certificate, but with
            // the signing public key and flag true.
            List<Extension> signExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), params, signKeyPair.getPublic(), certIssueInfoVO.getDn(), signLdapOcspUrlVO, true);

            X509Certificate signCert = hsmService.genX509Certificate(certIssueInfoVO.getDn(), signSn, nowTime, endTime, caInfoVO, null, signKeyPair.getPublic(), signExtensions, templateInfoVO.getSignAlg());

            //存软密码时存储pwd文件到本地
            if ( signKeyPair.getPrivate() != null && encKeyPair.getPrivate() != null ){
                if (logger.isDebugEnabled()) {
                    logger.debug("CA服务器证书私钥存入本地！");
                }
                // Private keys exist here only when the key source returned them; they are written
                // next to their certificates and cached, and that cache is what genLocalEncryptKey
                // later reads.
                CertUtil.saveServerPrivateKey(signCert, signKeyPair.getPrivate(), encCert, encKeyPair.getPrivate());
                // 加载CA服务器密钥&证书到缓存
                cacheServerCert(signCert, encCert, signKeyPair, encKeyPair, caInfoVO);
            }
            // 保存数据
            saveCAServerCert(caInfoVO.getCertId(), encCert, signCert, templateInfoVO);

            // 修改HTTPS的证书和秘钥
            TomcatHttpsUtil.setTomcatHttpsPort(templateInfoVO.getKeyAlg(), caInfoVO.getCertChain(), signCert, encCert, certIssueInfoVO.getKeyIndex()
                    , certIssueInfoVO.getPrivateKeyPin(), ConfigUtil.getTomcatHttpsPort(environment), signKeyPair.getPrivate(), encKeyPair.getPrivate());

            // Runs only after the database save and the HTTPS update succeed; an exception in
            // either skips this and the step report.
            CaServerPwdUtil.saveCaServerPwdConfig(configFileService, certIssueInfoVO.getKeyIndex(), certIssueInfoVO.getPrivateKeyPin(), caInfoVO);
            // Moves the config counter from 4 to 5 when it stands at 4.
            reportInitStep(4);
            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("签发CA服务器证书失败", e);
        }
    }

    /**
     * Puts the server certificates and private keys on the cached CA entry, reusing any
     * CaSoftServerPwdBean already there so its other fields survive.
     */
    private void cacheServerCert(X509Certificate signCert, X509Certificate encCert, KeyPair signKeyPair, KeyPair encKeyPair, CaInfoVO caInfoVO) {
        CaSoftServerPwdBean caSoftServerPwdBean = caInfoVO.getCaSoftServerPwdBean();
        if (caSoftServerPwdBean == null) {
            caSoftServerPwdBean = new CaSoftServerPwdBean();
        }
        caSoftServerPwdBean.setEncCert(encCert);
        caSoftServerPwdBean.setSignCert(signCert);
        caSoftServerPwdBean.setEncPrivateKey(encKeyPair.getPrivate());
        caSoftServerPwdBean.setSignPrivateKey(signKeyPair.getPrivate());
        caInfoVO.setCaSoftServerPwdBean(caSoftServerPwdBean);
    }

    /**
     * Draws 16 random bytes and passes them with the server encryption certificate's public key to
     * hsmService.publicKeyEncryptDate. It needs the CaSoftServerPwdBean that only cacheServerCert
     * sets; without it the chained getters throw and the error becomes a ServiceException.
     */
    @Override
    public Result genLocalEncryptKey() {
        try {
            // Sixteen bytes is 128 bits.
            byte[] random = GMSSLRandomUtils.generateRandom(16);

            // 使用CA服务器加密证书的公钥进行加密
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            PublicKey publicKey = caInfoVO.getCaSoftServerPwdBean().getEncCert().getPublicKey();

            hsmService.publicKeyEncryptDate(caInfoVO.getKeyAlg(), publicKey, random);
            return Result.success();
        } catch (Exception e) {
            logger.error("生成加密对称密钥失败", e);
            throw new ServiceException("生成加密对称密钥失败", e);
        }
    }

    /**
     * Creates the symmetric storage key and saves it Base64-encoded with the key index, then
     * reports step 5. For one hardware device type the key is derived on the device from keyIndex,
     * which is then mandatory; otherwise it is 16 random bytes and keyIndex may be null. Sixteen
     * bytes encode to 24 Base64 characters ending in "==".
     */
    @Override
    public Result genEncryptKey(Integer keyIndex) {

        try {
            byte[] key = null;
            // 如果使用信大捷安密码机，使用信大捷安密码机进行加密获得密钥
            if (Constants.CRYPT_DEVICE_TYPE == Constants.CRYPT_DEVICE_XDJA_HSM) {
                // 判空
                if (keyIndex == null) {
                    return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                }

                key = GMSSLKeKUtils.generateKeyWithKeKBySM4ECB(keyIndex);
            } else {
                // 生成密钥
                key = GMSSLRandomUtils.generateRandom(16);
            }

            configFileService.saveEncryptInfo(keyIndex, Base64.toBase64String(key));
            // Success moves the counter from 5 to 6, the step at which super and audit admin
            // certificates become issuable.
            reportInitStep(5);
        } catch (Exception e) {
            logger.error("生成加密对称密钥失败", e);
            throw new ServiceException("生成加密对称密钥失败", e);
        }
        return Result.success();
    }

    /**
     * 签发管理员证书
     */
    @Override
    public Result doIssueCaAdminCert(CaManagerCertVO caManagerCertVO, boolean isInitFinish) {
        // 步骤合法性检查
        if (!isInitFinish) {
            // When setup is finished the step and uniqueness checks are skipped entirely, so after
            // setup one role type can receive further certificates.
            Result result = checkInitAdminStepParams(caManagerCertVO.getType());
            if (!result.isSuccess()) {
                return result;
            }
        }

        // 查询证书模板
        TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(null, TemplateTypeEnum.MANAGER.getValue());
        // The cached entry supplies the key algorithm for reading the encryption key and the root
        // whose notAfter is used for the end date.
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);

        // P10 公钥
        PublicKey signPublicKey = CertUtil.getPublicKeyFromP10(caManagerCertVO.getP10());

        // The signing public key comes from the PKCS#10 request; a null result is reported as
        // P10_FORMAT_ERROR.
        if (null == signPublicKey) {
            logger.error("签发CA管理证书失败：p10格式不正确[{}]", caManagerCertVO);
            return Result.failure(ErrorEnum.P10_FORMAT_ERROR);
        }

        // 加密公钥
        PublicKey encPublicKey = null;
        try {
            // The encryption public key is read from the separately supplied SubjectPublicKeyInfo,
            // using the CA key algorithm and the signing key; a parse error returns
            // PEM_FORMAT_ERROR rather than throwing.
            encPublicKey = CertUtil.convertPublicKey(caInfoVO.getKeyAlg(), signPublicKey, caManagerCertVO.getSubjectPublicKeyInfo());
        } catch (Exception e) {
            logger.error(String.format("签发CA管理员证书失败：加密公钥格式错误:%s", caManagerCertVO.getSubjectPublicKeyInfo()), e);
            return Result.failure(ErrorEnum.PEM_FORMAT_ERROR);
        }

        // initStep is null even during setup, so the config-step check is skipped and a root
        // certificate is required; with no key index the device checks are skipped too.
        Result result = checkIssueCertParams(caManagerCertVO.getDn(), templateInfoVO, caInfoVO, null, TemplateTypeEnum.MANAGER.getValue(), signPublicKey, null, "");

        if (!result.isSuccess()) {
            return result;
        }
        Long roleId = null;
        try {
            // If no role matches the type, getId on the null result throws and the error leaves as
            // ServiceException, not as a failure Result.
            RoleDO roleDO = roleDao.getRoleByType(caManagerCertVO.getType());
            roleId = roleDO.getId();
        } catch (Exception e) {
            logger.error("没有找到该管理员角色对应权限id，type=" + caManagerCertVO.getType());
            throw new ServiceException("签发CA管理员证书失败", e);
        }

        try {

            Date nowTime = new Date();
            // Same pattern as the server pair: encryption certificate first with its own serial
            // and URLs, then the signing one, both sharing nowTime and an endTime computed with
            // the root's notAfter.
            BigInteger encSn = certSnDao.getMaxSn(nowTime);
            X509Certificate rootCert = caInfoVO.getCaCert();
            Date endTime = IssueTimeUtil.getCorrectTime(caManagerCertVO.getValidity(), templateInfoVO.getMaxValidity(), rootCert.getNotAfter(), nowTime);

            LdapOcspUrlVO encLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(encSn, caManagerCertVO.getDn(), caInfoVO, null, 6, null, null, null);
            // 获取到的ocsp地址需要进行统一拼接
            List<Extension> encExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), null, encPublicKey, caManagerCertVO.getDn(), encLdapOcspUrlVO, false);

            X509Certificate encCert = hsmService.genX509Certificate(caManagerCertVO.getDn(), encSn, nowTime, endTime, caInfoVO, null, encPublicKey, encExtensions, templateInfoVO.getSignAlg());


            BigInteger signSn = certSnDao.getMaxSn(nowTime);
            LdapOcspUrlVO signLdapOcspUrlVO = crlTemplateService.getDirAndOcspUrl(signSn, caManagerCertVO.getDn(), caInfoVO, null, 6, null, null, null);
            List<Extension> sincExtensions = ExtensionUtil.changeExtensionFormat(templateInfoVO.getExtensions(), null, signPublicKey, caManagerCertVO.getDn(), signLdapOcspUrlVO, true);

            X509Certificate signCert = hsmService.genX509Certificate(caManagerCertVO.getDn(), signSn, nowTime, endTime, caInfoVO, null, signPublicKey, sincExtensions, templateInfoVO.getSignAlg());

            // 保存到数据库
            saveCaAdminCert(caInfoVO.getCertId(), signCert, encCert, caManagerCertVO, templateInfoVO, roleId);
            logger.info("签发CA管理员证书成功：dn= " + caManagerCertVO.getDn() + ",signCert=" + CertUtil.writeObject(signCert) + ",encCert=" + CertUtil.writeObject(encCert));
            // 返回证书给管理员
            return Result.success(CertUtil.enPEncCert(signCert, encCert, templateInfoVO.getKeyAlg()), signSn.toString(16));
        } catch (Exception e) {
            throw new ServiceException("签发CA管理员证书失败", e);
        }
    }

    /**
     * Gates admin issuance during setup. SUPER_ADMIN and AUDIT_ADMIN need step 6; BUSINESS_ADMIN,
     * AUDIT_OPERATOR and BUSINESS_OPERATOR need step 7; a type in neither group passes the step
     * test. Any existing certificate for the type is then refused, so each role gets at most one
     * during setup. type must be non-null, or intValue throws.
     */
    private Result checkInitAdminStepParams(Integer type) {
        // 按管理员角色划分初始化步骤
        boolean typeFlag = type.intValue() == CaManagerRoleEnum.SUPER_ADMIN.getKey() || type.intValue() == CaManagerRoleEnum.AUDIT_ADMIN.getKey();
        if (typeFlag && !configFileService.verifyCurInitStep(6)) {
            logger.error("系统初始化-签发管理员证书失败，原因：步骤错误，当前服务器上初始化步骤=[{}]", configFileService.getCurrInitStep());
            return Result.failure(ErrorEnum.INIT_STEP_ERROR);
        }


        typeFlag = type.intValue() == CaManagerRoleEnum.BUSINESS_ADMIN.getKey() || type.intValue() == CaManagerRoleEnum.AUDIT_OPERATOR.getKey() || type.intValue() == CaManagerRoleEnum.BUSINESS_OPERATOR.getKey();
        if (typeFlag && !configFileService.verifyCurInitStep(7)) {
            logger.error("系统初始化-签发管理员证书失败，原因：步骤错误，当前服务器上初始化步骤=[{}]", configFileService.getCurrInitStep());
            return Result.failure(ErrorEnum.INIT_STEP_ERROR);
        }

        // 查询对应的类型角色是否已经有了对应的证书
        int n = adminRoleDao.getRoleCountsByType(type);
        if (0 != n) {
            logger.error("系统初始化-签发管理员证书失败：原因：管理员证书已经签发过");
            return Result.failure(ErrorEnum.MANAGER_HAS_ISSUED);
        }
        return Result.success();
    }

    /**
     * Returns the number of certificates for the role type under "count"; 0 is the value
     * checkInitAdminStepParams requires before issuing.
     */
    @Override
    public Result queryAdminIsUnique(Integer type) {
        // 查询对应的类型角色是否已经有了对应的证书
        int n = adminRoleDao.getRoleCountsByType(type);
        Map<String, Object> map = new HashMap<>();
        map.put("count", n);
        return Result.success(map);
    }

    @Override
    public Result queryAdminIssueCounts() {
        adminRoleDao.queryAdminIssueCounts();

        Map<String, Object> result = new HashMap<>();

        // Role types are passed as literals 1 to 5, one per key: super admin, business admin,
        // business operator, audit admin, audit operator.
        result.put("superAdminCounts", adminRoleDao.getRoleCountsByType(1));
        result.put("businessAdminCounts", adminRoleDao.getRoleCountsByType(2));
        result.put("businessOperateCounts", adminRoleDao.getRoleCountsByType(3));
        result.put("auditAdminCounts", adminRoleDao.getRoleCountsByType(4));
        result.put("auditOperateCounts", adminRoleDao.getRoleCountsByType(5));
        return Result.success(result);
    }

    /**
     * Creates the admin CA row from the root DN, mirrors it into the cache, makes its id the
     * global ADMIN_CA_ID and reports step 2. An existing admin CA row means a refusal, so this
     * runs once per setup; doRecoverSystem's reset is needed before it can run again.
     */
    @Override
    public Result saveBasicConfig(String rootDn) {
        try {
            // 校验上报步骤
            CaDO caDO = caDao.getAdminCaInfo();
            if (null != caDO) {
                logger.debug("基本信息已经填写过，不能重复填写");
                return Result.failure(ErrorEnum.INIT_STEP_ERROR);
            }

            CaDO newCaDo = buildCaInfo(rootDn);
            // The returned row is kept because its generated id becomes the cache key and
            // ADMIN_CA_ID.
            newCaDo = caDao.saveCaInfo(newCaDo);
            // 这个地方也是先放到缓存中
            CaInfoVO caInfoVO = new CaInfoVO();
            BeanUtils.copyProperties(newCaDo, caInfoVO);
            caInfoVO.setCaId(newCaDo.getId());
            // Every later cache read goes through ADMIN_CA_ID, so this key and the assignment
            // below must stay equal.
            Constants.CA_INFO.put(newCaDo.getId(), caInfoVO);
            // 设置为当前的CAid
            Constants.ADMIN_CA_ID = newCaDo.getId();
            // 上报日志步骤
            reportInitStep(2);
            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("保存CA基本信息时出现异常", e);
        }
    }

    /**
     * Advances the config counter: the reported step must equal the stored one and setup must not
     * already be finished, then step + 1 is saved. Stored 3 and reported 3 gives 4; reporting 2 or
     * 4 instead returns INIT_STEP_ERROR and changes nothing. A null step throws on intValue and
     * becomes ServiceException.
     */
    @Override
    public Result reportInitStep(Integer step) {
        try {
            Config config = configFileService.getConfigInfo();
            // 判定当前上报步骤与之前的步骤应该等于
            if (step.intValue() != config.getInitStep()) {
                logger.error("上报初始化步骤出错，服务器记录日志步骤：" + config.getInitStep());
                return Result.failure(ErrorEnum.INIT_STEP_ERROR);
            }

            // 判定是否已经初始化完毕
            if (configFileService.verifySystemInitIsOK()) {
                logger.error("上报初始化步骤出错，已经初始化完成");
                return Result.failure(ErrorEnum.INIT_STEP_ERROR);
            }

            // 设置初始化步骤
            config.setInitStep(step.intValue() + 1);

            configFileService.saveConfigInfo(config);

            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("上报初始化步骤异常", e);
        }
    }

    /**
     * Returns the dictionary entries under parent code "hsmType" inside the "hsmInfo" map.
     */
    @Override
    public Result getHsmList() {
        try {
            Map<String, Object> map = new HashMap<>();

            Map<String, String> hsmInfo = dicDao.getDicsByParentCode("hsmType");
            map.put("hsmInfo", hsmInfo);

            return Result.success(map);
        } catch (Exception e) {
            throw new ServiceException("获取密码机信息列表出现异常", e);
        }

    }

    /**
     * Builds the status map for the setup page: the raw step, status 1 above 8 and 2 otherwise,
     * the HTTPS port, a useHsm code (1 and 2 for the two hardware device types, 0 for anything
     * else) and the CA key algorithm. Step 9 gives status 1; step 8 still gives 2.
     */
    @Override
    public Result getInitStep() {
        try {
            int step = configFileService.getCurrInitStep();
            Map<String, Object> map = new HashMap<>();
            // 记录当前的步骤
            map.put("step", step);
            // 判断是否已经初始化完毕 1 已初始化 2 初始化中
            if (8 < step) {
                map.put("status", 1);
            } else {
                map.put("status", 2);
            }
            map.put("port", ConfigUtil.getTomcatHttpsPort(environment));
            if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                map.put("useHsm", 1);
            } else if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_SWXA_HSM.intValue()) {
                map.put("useHsm", 2);
            } else {
                map.put("useHsm", 0);
            }

            // 获取签发的算法
            Integer keyAlg = null;
            // Below step 6 the algorithm is reported as null; from step 6 it is read from the
            // cache entry, which must then be present.
            if (6 <= step) {
                CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
                keyAlg = caInfoVO.getKeyAlg();
            }
            map.put("alg", keyAlg);
            return Result.success(map);
        } catch (Exception e) {
            throw new ServiceException("获取初始化步骤出现异常", e);
        }
    }

    /**
     * Refused once setup is finished. The stores are reset in turn: database, config file, CA
     * cache, license, then device; an exception at any stage stops the remaining stages and is
     * rethrown as ServiceException.
     */
    @Override
    public Result doRecoverSystem() {
        /**
         * 出厂设置恢复原则
         * step1 判断是否初始化完成，如果是则结束
         * step2 执行sql清除所有的数据
         * step3 重置配置文件
         * step4 清除缓存
         */
        try {
            // 判定是否已经初始化完成，完成后则不予以服务器恢复出厂操作
            if (configFileService.verifySystemInitIsOK()) {
                logger.debug("上报初始化步骤出错，已经初始化完成");
                return Result.failure(ErrorEnum.INIT_STEP_ERROR);
            }

            // step2. 恢复数据库
            // The classpath SQL script is copied to a file first: inside a jar it has no file path.
            File dbSql = File.createTempFile("recoverInitDb", ".sql");
            // try-with-resources closes the classpath stream even if the copy fails;
            // REPLACE_EXISTING is required because createTempFile has already created an empty
            // file at that path.
            try (InputStream in = new ClassPathResource("recoverInitDb.sql").getInputStream()) {
                Files.copy(in, dbSql.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The database restore is given the temp file's filesystem path, which works whether
            // the script came from a directory or a jar.
            caDao.recoverSystemDb(dbSql.getPath());

            // step3. config 文件恢复
            configFileService.resetConfig();

            // 清理缓存
            Constants.CA_INFO.clear();

            // license 重置为空
            Constants.LICENSE = null;

            // 重置密码机
            hsmService.recoverHsm();

            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("恢复出厂设置异常", e);
        }
    }

    /**
     * Restarts the server through TomcatUtil and, only when that reports success, closes the plain
     * HTTP port in the install under catalina.home. A failed restart returns REBOOT_SERVICE_FAIL;
     * an error while closing the port is wrapped in RuntimeException and then in ServiceException
     * by the outer catch.
     */
    @Override
    public Result resetSystem() {
        // 重启服务后关闭http端口
        try {
            if (TomcatUtil.restart()) {
                try {
                    String catalinaHome = System.getProperty("catalina.home");
                    // A non-numeric httpPort makes Integer.valueOf throw NumberFormatException,
                    // which takes the RuntimeException path.
                    GMSSLTomcatUtils.closeTomcatPort(catalinaHome, Integer.valueOf(httpPort));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                return Result.failure(ErrorEnum.REBOOT_SERVICE_FAIL);
            }
            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("系统重启出现异常", e);
        }
    }


    @Override
    public CaInfoVO getCaInfo(Integer caId) {

        // Rebuilds the admin CA cache entry from the database and config file, looked up by
        // Constants.ADMIN_CA_ID; with no row it returns null. Two global flags are refreshed from
        // the environment on each call.
        CaInfoDO caInfoDO = caCertDao.getCaInfo(Constants.ADMIN_CA_ID);
        Constants.SIGN_ALG_FORMAT_FLAG = ConfigUtil.getSignAlgFormatFlag(environment);
        Constants.KM_NOT_SUPPORT_DN = ConfigUtil.getKmNotSupportDn(environment);
        CaInfoVO caInfoVO = new CaInfoVO();

        if (null != caInfoDO) {

            BeanUtils.copyProperties(caInfoDO, caInfoVO);
            // A blank cert column yields null, so a CA whose root is not yet issued gets an entry
            // holding only the row's properties.
            X509Certificate rootCert = StringUtils.isBlank(caInfoDO.getCert()) ? null : CertUtil.getCertFromStr(caInfoDO.getCert());
            if(null != rootCert) {
                Config config = configFileService.getConfigInfo();

                // In this software mode the root private key comes from hsmService and a km key
                // pair is loaded from two fixed files in the configured certificate directory.
                if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
                    caInfoVO.setRootPrivateKey(hsmService.getRootPrivateKey());
                    PublicKey publicKey = CertUtil.getPublicKey(Constants.XDJA_CONF_CERT_DIRECTORY + "km.public");
                    PrivateKey privateKey = CertUtil.getPrivateKey(Constants.XDJA_CONF_CERT_DIRECTORY + "km.private");
                    KeyPair keyPair = new KeyPair(publicKey, privateKey);
                    caInfoVO.setKmsoftKeyPair(keyPair);
                }

                caInfoVO.setCaCert(rootCert);

                CaPwdBean caPwdBean = config.getCaPwdConfig();
                caInfoVO.setCaPwdBean(caPwdBean);

                DirServerConfigBean dirServerConfigBean = config.getDirServerConfig();
                caInfoVO.setDirServerConfigBean(dirServerConfigBean);
                // 主从配置不为空，并且URL不为空
                if (null == dirServerConfigBean || !((StringUtils.isNotBlank(dirServerConfigBean.getMasterURL()) && StringUtils.isNotBlank(dirServerConfigBean.getSlaveURL()))
                        ||(StringUtils.isNotBlank(dirServerConfigBean.getExtranetHttpURL()) && StringUtils.isNotBlank(dirServerConfigBean.getLocalURL())))) {
                    // The directory is open only when master and slave URLs are both set, or
                    // extranet HTTP and local URLs are both set. Master set, slave blank, extranet
                    // and local set gives true; master and extranet alone gives false.
                    caInfoVO.setOpenDir(false);
                } else {
                    caInfoVO.setOpenDir(true);
                }

                OcspConfigBean ocspConfigBean = config.getOcspConfig();
                // Without a network URL OCSP is off; with one the config is attached, but OCSP is
                // switched on only if the internal URL is also set, otherwise the flag keeps
                // CaInfoVO's own value.
                if (null == ocspConfigBean || StringUtils.isBlank(ocspConfigBean.getNetworkURL())) {
                    caInfoVO.setOcsp(false);
                } else {
                    caInfoVO.setOcspConfig(ocspConfigBean);
                    // 内部地址不为空时开启OCSP
                    if (StringUtils.isNotBlank(ocspConfigBean.getInterURL())) {
                        caInfoVO.setOcsp(true);
                    }
                }

                // CA服务器密钥配置
                CaPwdBean serverPwdBean = config.getCaServerPwdConfig();
                caInfoVO.setCaServerPwdConfig(serverPwdBean);

                // 证书策略
                caInfoVO.setCertPolicy(ConfigUtil.getCertPolicy(environment));

                // kmSystemType picks which km config is copied: 1 and 2 each fill a different
                // field, and any other value fills neither.
                if (config.getKmSystemType() == 1) {
                    //v1 旧集中
                    caInfoVO.setKmConfigBean(config.getKmConfigBean());
                } else if (config.getKmSystemType() == 2) {
                    //v2 大集中
                    caInfoVO.setXdjaKmConfigBean(config.getXdjaKmConfigBean());
                }
            }
            return caInfoVO;
        }
        return null;
    }

    /**
     * Delegates to licenseService; on success it reports step 0, moving the counter to 1, and a
     * failed upload returns the service's Result unchanged.
     */
    @Override
    public Result uploadLicenseFile(MultipartFile licenseFile) {
        try {
            Result result = licenseService.uploadLicenseFile(licenseFile);
            if (!result.isSuccess()) {
                return result;
            } else {
                return reportInitStep(0);
            }
        } catch (Exception e) {
            logger.error("系统初始化上传许可文件异常", e);
            throw new ServiceException("上传许可文件异常", e);
        }
    }

    /**
     * 构建ca信息
     */
    private CaDO buildCaInfo(String rootDn) {
        // The new row is a master root CA with a fixed name and key algorithm 1;
        // doIssueSelfRootCert later overwrites the key algorithm with the one requested.
        CaDO caDO = new CaDO();
        caDO.setGmtCreate(new Date());
        caDO.setIsMaster(CaDO.CaMasterEnum.YES.getValue());
        caDO.setBaseDn(rootDn);
        caDO.setType(CaDO.CaTypeEnum.ROOT_CA.getValue());
        caDO.setName("管理CA");
        caDO.setKeyAlg(1);
        return caDO;
    }

    /**
     * 获取软件密码机的私钥
     */
    public PrivateKey getRootPrivateKey(String path) {

        // Returns null when no file exists at path. Otherwise the first PEM object is converted
        // with the "BC" provider, which must be registered; an object that is neither an encrypted
        // nor a plain key pair fails the cast, and every failure becomes a ServiceException
        // carrying only the cause's message.
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            PEMParser pemParser = new PEMParser(new FileReader(file));
            Object object = pemParser.readObject();
            // Closing the parser also closes the FileReader it wraps.
            pemParser.close();
            PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().build(null);
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
            KeyPair kp = null;
            if (object instanceof PEMEncryptedKeyPair) {
                // Encrypted key
                kp = converter.getKeyPair(((PEMEncryptedKeyPair) object).decryptKeyPair(decProv));
            } else {
                // Unencrypted key - no password needed
                kp = converter.getKeyPair((PEMKeyPair) object);
            }

            return kp.getPrivate();
        } catch (Exception e) {
            throw new ServiceException("读取公钥私服时异常：" + e.getMessage());
        }
    }

    /**
     * 保存管理员证书
     */
    private void saveCaAdminCert(Long caCertId, X509Certificate signCert, X509Certificate encCert, CaManagerCertVO caManagerCertVO, TemplateInfoVO templateInfoVO, Long roleId) throws Exception {
        // Saves an admin pair as two ManageCertDO rows, encryption first and unconfirmed, then
        // reuses the same object for the signing row. The role link points to the signing row,
        // updatePairCertId is called with the encryption and signing ids, the encoded certificates
        // are batch-saved under those ids, and a confirmation task is queued for the signing id.
        List<ManageCertDataDO> manageCertDataDOList = new ArrayList<>();
        ManageCertDataDO signManageCertDataDO = new ManageCertDataDO();
        ManageCertDataDO encManageCertDataDO = new ManageCertDataDO();

        // 证书数据数据
        encManageCertDataDO.setData(CertUtil.writeObject(encCert));
        encManageCertDataDO.setGmtCreate(encCert.getNotBefore());
        signManageCertDataDO.setData(CertUtil.writeObject(signCert));
        signManageCertDataDO.setGmtCreate(encCert.getNotBefore());

        Date date = new Date();

        //证书表数据
        ManageCertDO manageCertDO = new ManageCertDO();
        // Each row takes a fresh id just before its save; the data rows copy the saved ids, tying
        // each encoded certificate to its record.
        manageCertDO.setId(managerCertIdDao.getMaxId(date));
        manageCertDO.setCaCertId(caCertId);
        manageCertDO.setSn(encCert.getSerialNumber().toString(16));
        manageCertDO.setIssuer(CertUtil.getIssuerByX509Cert(encCert));
        manageCertDO.setSubject(CertUtil.getSubjectByX509Cert(encCert));
        manageCertDO.setPublicKeyAlg(templateInfoVO.getKeyAlg());
        manageCertDO.setPrivateKeySize(templateInfoVO.getKeySize());
        manageCertDO.setBeforeTime(encCert.getNotBefore());
        manageCertDO.setAfterTime(encCert.getNotAfter());
        manageCertDO.setSignAlg(templateInfoVO.getSignAlg());
        manageCertDO.setType(Constants.ENC_CERT);
        manageCertDO.setStatus(1);
        manageCertDO.setTemplateId(templateInfoVO.getId());
        manageCertDO.setPairCertSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setConfirmationStatus(Constants.ISSUE_CERT_NO_ACK);
        manageCertDO.setGmtCreate(encCert.getNotBefore());

        // 进行证书保存
        manageCertDO = managereCertDao.save(manageCertDO);
        encManageCertDataDO.setId(manageCertDO.getId());
        manageCertDataDOList.add(encManageCertDataDO);

        // 加密证书的配对ID是签名的ID，签名的配对ID需要等加密证书保存后才能得到
        manageCertDO.setSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setPairCertSn(encCert.getSerialNumber().toString(16));
        // pairCertId is taken from the just-saved encryption row before its id is replaced;
        // setting the new id first would make the signing row name itself as its pair.
        manageCertDO.setPairCertId(manageCertDO.getId());
        manageCertDO.setType(Constants.SIGN_CERT);
        manageCertDO.setId(managerCertIdDao.getMaxId(date));

        // 保存签名证书的信息
        manageCertDO = managereCertDao.save(manageCertDO);
        signManageCertDataDO.setId(manageCertDO.getId());
        manageCertDataDOList.add(signManageCertDataDO);

        // 添加角色对应关系
        AdminRoleDO adminRoleDO = new AdminRoleDO();
        adminRoleDO.setRoleId(roleId);
        adminRoleDO.setGmtCreate(encCert.getNotBefore());
        adminRoleDO.setManageCertId(manageCertDO.getId());
        adminRoleDao.save(adminRoleDO);

        // 保存后设置证书的配对ID
        managereCertDao.updatePairCertId(manageCertDO.getPairCertId(), manageCertDO.getId());

        managerCertDataDao.batchSave(manageCertDataDOList);

        // 证书生成必须设置确认
        taskDataService.saveCertConfirmStatus(null, signManageCertDataDO.getId());

    }


    /**
     * Same two-row save as saveCaAdminCert, but the rows are marked confirmed (ISSUE_CERT_OK_ACK),
     * the signing row is recorded as an IS_CURRENT server certificate instead of getting a role
     * link, and publication is queued for the signing id with the encryption id as its pair.
     * doIssueCaServerCert refuses to issue when getCurrentCaServerCert finds a record.
     */
    public void saveCAServerCert(Long caCertId, X509Certificate encCert, X509Certificate signCert, TemplateInfoVO templateInfoVO) throws Exception {
        List<ManageCertDataDO> manageCertDataDOList = new ArrayList<>();

        // 这个地方是用作保存签发中心服务器证书
        ManageCertDataDO signManageCertDataDO = new ManageCertDataDO();
        ManageCertDataDO encManageCertDataDO = new ManageCertDataDO();

        encManageCertDataDO.setData(CertUtil.writeObject(encCert));
        encManageCertDataDO.setGmtCreate(encCert.getNotBefore());
        signManageCertDataDO.setData(CertUtil.writeObject(signCert));
        signManageCertDataDO.setGmtCreate(encCert.getNotBefore());

        Date date = new Date();

        ManageCertDO manageCertDO = new ManageCertDO();
        manageCertDO.setId(managerCertIdDao.getMaxId(date));
        manageCertDO.setCaCertId(caCertId);
        manageCertDO.setSn(encCert.getSerialNumber().toString(16));
        manageCertDO.setIssuer(CertUtil.getIssuerByX509Cert(encCert));
        manageCertDO.setSubject(CertUtil.getSubjectByX509Cert(encCert));
        manageCertDO.setPublicKeyAlg(templateInfoVO.getKeyAlg());
        manageCertDO.setPrivateKeySize(templateInfoVO.getKeySize());
        manageCertDO.setBeforeTime(encCert.getNotBefore());
        manageCertDO.setAfterTime(encCert.getNotAfter());
        manageCertDO.setSignAlg(templateInfoVO.getSignAlg());
        manageCertDO.setType(Constants.ENC_CERT);
        manageCertDO.setStatus(1);
        manageCertDO.setTemplateId(templateInfoVO.getId());
        manageCertDO.setPairCertSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setConfirmationStatus(Constants.ISSUE_CERT_OK_ACK);
        manageCertDO.setGmtCreate(encCert.getNotBefore());

        // 进行证书保存
        manageCertDO = managereCertDao.save(manageCertDO);
        encManageCertDataDO.setId(manageCertDO.getId());
        manageCertDataDOList.add(encManageCertDataDO);

        // 加密证书的配对ID是签名的ID，签名的配对ID需要等加密证书保存后才能得到
        manageCertDO.setSn(signCert.getSerialNumber().toString(16));
        manageCertDO.setPairCertSn(encCert.getSerialNumber().toString(16));
        // As in saveCaAdminCert, the encryption row's id is copied into pairCertId before the id
        // is replaced with a new one.
        manageCertDO.setPairCertId(manageCertDO.getId());
        manageCertDO.setType(Constants.SIGN_CERT);
        manageCertDO.setId(managerCertIdDao.getMaxId(date));

        // 保存签名证书的信息
        manageCertDO = managereCertDao.save(manageCertDO);
        signManageCertDataDO.setId(manageCertDO.getId());
        manageCertDataDOList.add(signManageCertDataDO);

        // 添加CA服务器证书记录
        CaServerCertDo caServerCertDo = new CaServerCertDo();
        caServerCertDo.setGmtCreate(encCert.getNotBefore());
        caServerCertDo.setIsCurrent(ServerCertIsCurrentEnum.IS_CURRENT.getValue());
        // After the second save manageCertDO holds the signing row, so the server record points at
        // the signing certificate.
        caServerCertDo.setManageCertId(manageCertDO.getId());
        caServerCertDao.save(caServerCertDo);

        // 保存后设置证书的配对ID
        managereCertDao.updatePairCertId(manageCertDO.getPairCertId(), manageCertDO.getId());

        managerCertDataDao.batchSave(manageCertDataDOList);

        // 发布CA服务器证书
        taskDataService.savePublishCert(manageCertDO.getId(), manageCertDO.getPairCertId(), 2, templateInfoVO.getIssueCertType());
    }


}
