/*
 * Manages the CA's system configuration: directory service (LDAP), OCSP, archive and periodic
 * audit, and the two kinds of KM (key management) connection. Settings are written through
 * ConfigFileService and mirrored into the shared in-memory CaInfoVO held in Constants.CA_INFO
 * under ADMIN_CA_ID. Most save paths first test connectivity, then persist, then refresh that
 * cached entry, update the shared Constants.PKI_ISSUE_SDK URLs and register or remove cron tasks.
 * KM setup runs in order: genKmP10 writes key material under km/tmp and a request under p10/, then
 * importKmConfig or saveXdjaKmConfig validate uploaded certificates and store them under km/.
 * Unexpected exceptions are wrapped in ServiceException, while validation failures come back as
 * Result errors.
 */
package com.ralvalor.pki.ca.securitymanager.service.init;

import com.ralvalor.pki.auditlog.service.constant.PeriodLogConstants;
import com.ralvalor.pki.auditlog.service.thread.PeriodAuditLogThread;
import com.ralvalor.pki.ca.certmanager.service.kms.KmsService;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.Config;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.ArchiveConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.DirServerConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.KmConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.OcspConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.XdjaKmConfigBean;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.enums.P10typeEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.enums.TemplateTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;
import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.util.FileUtils;
import com.ralvalor.pki.ca.core.util.json.JsonUtils;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.core.util.verify.VerifyCert;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.core.vo.P10VO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.hsm.manager.SoftAlgManager;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.manager.core.license.LicenseService;
import com.ralvalor.pki.ca.securitymanager.dao.CaCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.CertSnDao;
import com.ralvalor.pki.ca.securitymanager.service.vo.ArchiveConfigVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.BaseConfigDTO;
import com.ralvalor.pki.ca.securitymanager.service.vo.DirServerConfigVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.LicenseErrorVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.LicenseVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.OcspConfigVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.SubServerStatus;
import com.ralvalor.pki.ca.securitymanager.service.vo.SubSystemTypeEnum;
import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.utils.SpringBeanUtils;
import com.ralvalor.pki.dynamic.task.CronTaskRegistrar;
import com.ralvalor.pki.dynamic.task.SchedulingRunnable;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSAKeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLSancHsmUtils;
import com.ralvalor.pki.gmssl.sdf.yunhsm.utils.GMSSLYunHsmUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.YunHsmExceptionEnum;
import com.ralvalor.pki.ldap.sdk.ca.LDAPCASDK;
import com.ralvalor.pki.ldap.sdk.ca.LDAPResponse;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Singleton Spring service with no per-request fields; shared state lives in the Constants
 * statics, the config file behind configFileService and the cron registry. Several methods read
 * the CA_INFO entry, change it and put it back, so two concurrent saves can overwrite each other's
 * cache changes.
 */
@Service
public class SystemConfigServiceImpl implements SystemConfigService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private CaCertDao caCertDao;
    @Autowired
    private TemplateService templateService;
    @Autowired
    private HsmManager hsmService;
    /**
     * Base configuration directory. It is joined directly with relative names such as
     * "km/appSignCert.p7b" and "p10/", so the value must end with a path separator.
     */
    @Value("${config.path}")
    private String configPath;
    @Autowired
    private SoftAlgManager softAlgManager;
    @Autowired
    private CertSnDao certSnDao;
    /**
     * Holds the dynamic scheduled tasks. The save methods add publish, status-sync and archive
     * tasks here, identified by a SchedulingRunnable made from a bean name and a method name.
     */
    @Autowired
    private CronTaskRegistrar cronTaskRegistrar;
    @Autowired
    private LicenseService licenseService;
    @Autowired
    private ConfigFileService configFileService;
    /**
     * Supplies the cron expressions for the publish and status-sync tasks from the properties
     * task.cert.publish.cron and task.cert.status.update.cron.
     */
    @Autowired
    private Environment environment;

    @Autowired
    private RedisClient redisClient;
    /**
     * 基本配置：CA类型、密钥算法、baseDn、目录服务/OCSP/加密机/KM的连通状态、license信息、加密密钥来源
     *
     * @return
     */
    @Override
    public Result getBaseConfig() {

        // Builds the dashboard DTO in two stages. The ROOT_CA template checks run first and return
        // a failure Result before any network probe is made. Everything inside the later try block
        // turns any exception into a ServiceException, including a failed license lookup that
        // throws instead of returning a failure.
        BaseConfigDTO baseConfigDTO = new BaseConfigDTO();
        //是否是根，1-根，2-下系统
        baseConfigDTO.setCaType(String.valueOf(caCertDao.currentIsRootCa() ? 1 : 2));
        // The admin CA entry must already be loaded into CA_INFO. Its keyAlg code is turned into a
        // display text through KeyAlgEnum.convert.
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // 获取根密钥类型
        baseConfigDTO.setKeyAlg(KeyAlgEnum.convert(caInfoVO.getKeyAlg()).getDesc());
        // 查询模板信息
        TemplateInfoVO templateInfoVO = templateService.getInnerTemplateByType(null, TemplateTypeEnum.ROOT_CA.getValue());
        // getInnerTemplateByType is called with a null first argument and the ROOT_CA type value.
        // A missing template gives TEMPLATE_NOT_EXIST, and any status other than NORMAL gives
        // TEMPLATE_STATUS_IS_STOP.
        if (null == templateInfoVO) {
            logger.error("查询模板信息结果：模板不存在[{}]", TemplateTypeEnum.ROOT_CA.getValue());
            return Result.failure(ErrorEnum.TEMPLATE_NOT_EXIST);
        }
        // 如果模板状态异常
        if (TemplateStatusEnum.NORMAL.getValue() != templateInfoVO.getStatus()) {
            logger.error("查询模板信息结果：模板状态不正常，模板状态为[{}]", templateInfoVO.getStatus());
            return Result.failure(ErrorEnum.TEMPLATE_STATUS_IS_STOP);
        }

        try {

            //获取系统配置状态信息
            caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            SubServerStatus subServerStatus;
            //获取dn的设置信息
            baseConfigDTO.setBaseDn(caInfoVO.getBaseDn());
            subServerStatus = new SubServerStatus();
            // The LDAP status is probed only when a master URL is configured. The stored bean is
            // copied into a VO so that testDirServerConfig can be reused; that method signs a text
            // with the CA key and calls the master URL's /test endpoint.
            if (null != caInfoVO.getDirServerConfigBean() && null != caInfoVO.getDirServerConfigBean().getMasterURL()) {
                DirServerConfigVO dirServerConfigVO = new DirServerConfigVO();
                BeanUtils.copyProperties(caInfoVO.getDirServerConfigBean(), dirServerConfigVO);
                Result result =testDirServerConfig(dirServerConfigVO);
                subServerStatus.setLdap(result.isSuccess());
            } else {
                subServerStatus.setLdap(false);
            }
            // The OCSP probe works the same way, keyed on interURL. With no interURL stored, the
            // status is false without any network call.
            if (null != caInfoVO.getOcspConfig() && null != caInfoVO.getOcspConfig().getInterURL()) {
                OcspConfigVO ocspConfigVO = new OcspConfigVO();
                BeanUtils.copyProperties(caInfoVO.getOcspConfig(),ocspConfigVO);
                Result result = testOcspConfig(ocspConfigVO);
                subServerStatus.setOcsp(result.isSuccess());
            } else {
                subServerStatus.setOcsp(false);
            }

            // The HSM status depends on the configured device type. CRYPT_DEVICE_XDJA_HSM uses
            // GMSSLYunHsmUtils.testConnect directly, CRYPT_DEVICE_SWXA_HSM counts as reachable
            // only when its test returns NORMAL, and any other type, software crypto included,
            // reports false.
            if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                subServerStatus.setHsm(GMSSLYunHsmUtils.testConnect());

            } else if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_SWXA_HSM.intValue()) {
                YunHsmExceptionEnum yunHsmExceptionEnum = GMSSLSancHsmUtils.testConnect();
                subServerStatus.setHsm(YunHsmExceptionEnum.NORMAL.id == yunHsmExceptionEnum.id);

            } else {
                subServerStatus.setHsm(false);
            }
            // The KM check is chosen by the type that chooseKmSystem stored. Type 1 tries a plain
            // TCP connect to KmConfigBean's ip and port. Type 2 runs a signed test-key request
            // through testKmConnection using XdjaKmConfigBean. Any other value reports false.
            Config config = configFileService.getConfigInfo();
            int kmSystemType = config.getKmSystemType();
            if (1 == kmSystemType) {
                if (null != caInfoVO.getKmConfigBean()) {
                    // getPort is passed as an int, so a stored bean with a null port would throw
                    // here. That ends up as the ServiceException below rather than a false status.
                    subServerStatus.setKms(isHostConnectivity(caInfoVO.getKmConfigBean().getIp(), caInfoVO.getKmConfigBean().getPort()));
                } else {
                    subServerStatus.setKms(false);
                }
            } else if (2 == kmSystemType) {
                if (null != caInfoVO.getXdjaKmConfigBean()) {
                    //测试连通性
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("ip", caInfoVO.getXdjaKmConfigBean().getKmIp());
                    tempMap.put("port", caInfoVO.getXdjaKmConfigBean().getKmPort());
                    //获取本地签名证书
                    File appSignCertFile = new File(configPath + "km/appSignCert.p7b");
                    tempMap.put("appSignCert", CertUtil.getUserCertByCertChain(appSignCertFile));
                    //获取本地签名私钥
                    tempMap.put("appSignPrivate", CertUtil.getPrivateKey(configPath + "km/appSignPrivate.key"));
                    File kmServerSignCertFile = new File(configPath + "km/kmServerSignCert.p7b");
                    //获取km签名证书
                    tempMap.put("kmServerSignCert", CertUtil.getUserCertByCertChain(kmServerSignCertFile));
                    //获取keyIndex
                    tempMap.put("keyIndex", caInfoVO.getXdjaKmConfigBean().getKeyIndex());
                    //获取加密机密码
                    tempMap.put("priKeyPwd", caInfoVO.getXdjaKmConfigBean().getPriKeyPwd());
                    // testKmConnection catches its own failures and returns false, so an
                    // unreachable KM shows as a false status and does not abort the method.
                    boolean result = testKmConnection(tempMap);
                    subServerStatus.setKms(result);

                } else {
                    subServerStatus.setKms(false);
                }
            } else {
                subServerStatus.setKms(false);
            }
            baseConfigDTO.setSubServerStatus(subServerStatus);


            // When the license lookup fails, a LicenseVO is built that marks a license as needed
            // and carries the error description and code. On success, the info object is used as
            // the LicenseVO.
            Result licenseResult = licenseService.getCurrentLicenseInfoByFile();
            LicenseVO licenseVO;

            if (!licenseResult.isSuccess()) {
                ErrorEnum errorEnum = licenseResult.getError();
                licenseVO = new LicenseVO();
                licenseVO.setNeedLicense(LicenseVO.IsNeedLicense.YES.getValue());
                licenseVO.setError(new LicenseErrorVO(errorEnum.getDesc(), errorEnum.getCode()));

            } else {
                licenseVO = (LicenseVO) licenseResult.getInfo();
            }
            baseConfigDTO.setLicenseInfo(licenseVO);

            //设置加密密钥来源
            baseConfigDTO.setEncKeySource(0);
            // The encryption key source is 0 by default. It becomes 1 when an encryptKeyIndex is
            // set and the device is CRYPT_DEVICE_XDJA_HSM, otherwise 2 when encryptKey is not
            // blank. An index with another device type falls through to the encryptKey check.
            if (null != config.getEncryptKeyIndex() && Constants.CRYPT_DEVICE_TYPE == Constants.CRYPT_DEVICE_XDJA_HSM) {
                baseConfigDTO.setEncKeySource(1);
            } else if (StringUtils.isNoneBlank(config.getEncryptKey())) {
                baseConfigDTO.setEncKeySource(2);
            }

            return Result.success(baseConfigDTO);
        } catch (Exception e) {
            throw new ServiceException("获取基本配置信息失败", e);

        }

    }

    /**
     * Merges the submitted directory settings with the stored ones, persists the result, refreshes
     * the cache and the shared LDAP SDK, and schedules certificate publishing. The URLs come in
     * two pairs, master/slave and local/extranet, and each pair is applied only when both of its
     * members are non-blank.
     */
    @Override
    public Result saveDirServerConfig(DirServerConfigVO dirServerConfigVo) {
        try {

            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);

            // A connectivity test runs only when both master and slave are given. A failed test
            // returns SUB_SYSTEM_NOT_TEST_CONNECT before anything is saved.
            if (StringUtils.isNotBlank(dirServerConfigVo.getSlaveURL()) &&
                    StringUtils.isNotBlank(dirServerConfigVo.getMasterURL())) {
                Result tempResult = testDirServerConfig(dirServerConfigVo);
                if (!tempResult.isSuccess()) {
                    return Result.failure(ErrorEnum.SUB_SYSTEM_NOT_TEST_CONNECT);

                }
            }

            //创建Bean对象
            DirServerConfigBean dirServerConfig = caInfoVO.getDirServerConfigBean();
            logger.info("=======================dirServerConfig================ {}",JsonUtils.object2Json(dirServerConfig));
            // The new bean starts empty. If neither URL pair is complete, this empty bean is what
            // gets saved, which clears every stored URL.
            DirServerConfigBean dirServerConfigBean = new DirServerConfigBean();
            //判断是否设置masterURL和SlaveURL来对配置进行赋值
            if (StringUtils.isNotBlank(dirServerConfigVo.getSlaveURL()) && StringUtils.isNotBlank(dirServerConfigVo.getMasterURL())) {
                // With a stored config, the master URL always comes from the request. The slave
                // URL is taken from the request only when the stored slave is blank, so a stored
                // slave is kept. Local and extranet URLs are carried over from the stored config.
                if (dirServerConfig != null) {
                    if (StringUtils.isBlank(dirServerConfig.getSlaveURL())) {
                        dirServerConfigBean.setMasterURL(dirServerConfigVo.getMasterURL());
                        dirServerConfigBean.setSlaveURL(dirServerConfigVo.getSlaveURL());
                    } else {
                        dirServerConfigBean.setMasterURL(dirServerConfigVo.getMasterURL());
                        dirServerConfigBean.setSlaveURL(dirServerConfig.getSlaveURL());
                    }
                    dirServerConfigBean.setLocalURL(dirServerConfig.getLocalURL());
                    dirServerConfigBean.setExtranetHttpURL(dirServerConfig.getExtranetHttpURL());
                } else {
                    // With no stored config, every property of the request is copied, including
                    // any local and extranet values.
                    BeanUtils.copyProperties(dirServerConfigVo, dirServerConfigBean);
                }
            }
            //判断是否设置localURL和ExtranetHttpURL来对配置进行赋值
            if (StringUtils.isNotBlank(dirServerConfigVo.getLocalURL()) && StringUtils.isNotBlank(dirServerConfigVo.getExtranetHttpURL())) {
                // This block runs after the master/slave block and starts with a full copy of the
                // request. When a stored config exists, a stored extranet URL takes priority over
                // the submitted one.
                BeanUtils.copyProperties(dirServerConfigVo, dirServerConfigBean);
                if (dirServerConfig != null) {
                    if (StringUtils.isBlank(dirServerConfig.getExtranetHttpURL())) {
                        dirServerConfigBean.setLocalURL(dirServerConfigVo.getLocalURL());
                        dirServerConfigBean.setExtranetHttpURL(dirServerConfigVo.getExtranetHttpURL());
                    } else {
                        dirServerConfigBean.setLocalURL(dirServerConfigVo.getLocalURL());
                        dirServerConfigBean.setExtranetHttpURL(dirServerConfig.getExtranetHttpURL());
                    }
                    // This overwrites the master/slave values set above. When both pairs are
                    // submitted and a stored config exists, master and slave end up as the stored
                    // values.
                    dirServerConfigBean.setMasterURL(dirServerConfig.getMasterURL());
                    dirServerConfigBean.setSlaveURL(dirServerConfig.getSlaveURL());
                } else {
                    BeanUtils.copyProperties(dirServerConfigVo, dirServerConfigBean);
                }
            }
            //保存

            Config config = configFileService.getConfigInfo();
            config.setDirServerConfig(dirServerConfigBean);
            configFileService.saveConfigInfo(config);

            //创建相应的文件夹,用于外网发布证书
            if (StringUtils.isNotBlank(dirServerConfigVo.getLocalURL())) {
                // Creates the local directory named by localURL, which certificate publishing
                // uses, only when the request supplied one.
                FileUtils.createFileDir(dirServerConfigVo.getLocalURL());
            }
            //标记ca是否和目录系统建立联系
            if (StringUtils.isNotBlank(dirServerConfigBean.getMasterURL()) || StringUtils.isNotBlank(dirServerConfigBean.getLocalURL())) {
                // openDir is only ever set to true here. Clearing both URLs leaves an earlier true
                // value in place.
                caInfoVO.setOpenDir(true);
            }
            //刷新缓存
            caInfoVO.setDirServerConfigBean(dirServerConfigBean);
            logger.info("=======================dirServerConfigBean================ {}",JsonUtils.object2Json(caInfoVO.getDirServerConfigBean()));

            Constants.CA_INFO.put(Constants.ADMIN_CA_ID, caInfoVO);

            //更新ldap
            LDAPCASDK ldapcasdk = Constants.PKI_ISSUE_SDK;
            // Constants.PKI_ISSUE_SDK is shared by later issuing code. Its LDAP URL is replaced
            // whenever it differs from the new master URL, including by a null value when no
            // master URL was saved.
            if (ldapcasdk != null && (ldapcasdk.getLdapUrl() == null || !ldapcasdk.getLdapUrl().equals(dirServerConfigBean.getMasterURL()))) {
                ldapcasdk.setLdapUrl(dirServerConfigBean.getMasterURL());
                Constants.PKI_ISSUE_SDK = ldapcasdk;
            }

            if (StringUtils.isNotBlank(dirServerConfigBean.getMasterURL()) || StringUtils.isNotBlank(dirServerConfigBean.getLocalURL())) {
                //证书发布定时任务添加
                String certCron = environment.getProperty("task.cert.publish.cron");
                if (logger.isDebugEnabled()) {
                    logger.debug("证书发布定时任务设定：{}", certCron);
                }
                cronTaskRegistrar.addCronTask(new SchedulingRunnable("certPublishServiceImpl", "publishCertSync"),
                        certCron);
            }
            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("保存目录服务配置信息异常", e);
        }
    }


    /**
     * Tests the internal OCSP URL, persists the config only when both URLs are given, and then
     * refreshes the cache, the OCSP flag, the shared SDK URL and the status-sync task.
     */
    @Override
    public Result saveOcspConfig(OcspConfigVO ocspConfigVO) {
        try {

            // A blank interURL skips the test, and the method continues without saving to the
            // file.
            if (StringUtils.isNotBlank(ocspConfigVO.getInterURL())) {
                Result tempResult = testOcspConfig(ocspConfigVO);
                if (!tempResult.isSuccess()) {
                    return Result.failure(ErrorEnum.SUB_SYSTEM_NOT_TEST_CONNECT);
                }
            }
            // A request with only one of the two URLs passes the test but writes nothing. The
            // cache is still refreshed from the file below.
            if (StringUtils.isNotBlank(ocspConfigVO.getInterURL()) && StringUtils.isNotBlank(ocspConfigVO.getNetworkURL())) {
                OcspConfigBean ocspConfigBean = new OcspConfigBean();
                BeanUtils.copyProperties(ocspConfigVO, ocspConfigBean);
                configFileService.saveOcspConfig(ocspConfigBean);
            }

            //读取配置
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            // The cached OCSP config is reloaded from the file rather than taken from the request,
            // so it always matches what was last persisted.
            caInfoVO.setOcspConfig(configFileService.getOcspConfig());

            //标记ca是否已经启用ocsp产品
            if (StringUtils.isNotBlank(ocspConfigVO.getInterURL())) {
                // The OCSP flag is only ever raised here and never cleared.
                caInfoVO.setOcsp(true);
            }

            Constants.CA_INFO.put(Constants.ADMIN_CA_ID, caInfoVO);

            LDAPCASDK ldapcasdk = Constants.PKI_ISSUE_SDK;
            // The shared SDK OCSP URL follows the request's interURL, even when it is blank and
            // nothing was saved to the file.
            if (ldapcasdk != null && (ldapcasdk.getOcspUrl() == null || !ldapcasdk.getOcspUrl().equals(ocspConfigVO.getInterURL()))) {
                ldapcasdk.setOcspUrl(ocspConfigVO.getInterURL());
                Constants.PKI_ISSUE_SDK = ldapcasdk;
            }
            //证书状态更新定时任务添加
            if (StringUtils.isNotBlank(ocspConfigVO.getInterURL())) {
                String statusCron = environment.getProperty("task.cert.status.update.cron");
                if (logger.isDebugEnabled()) {
                    logger.debug("证书状态更新定时任务设定：{}", statusCron);
                }
                cronTaskRegistrar.addCronTask(new SchedulingRunnable("certStatusSyncServiceImpl",
                                "execCertStatSync"),
                        statusCron);
            }
            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("保存OCSP配置信息异常", e);
        }
    }

    /**
     * Persists the archive settings, mirrors them into the cache, then adjusts the auto-archive
     * cron task and restarts the periodic audit thread.
     */
    @Override
    public Result saveArchiveConfig(ArchiveConfigVO archiveConfigVO) {
        try {
            ArchiveConfigBean archiveConfigBean = new ArchiveConfigBean();
            BeanUtils.copyProperties(archiveConfigVO, archiveConfigBean);
            //保存
            configFileService.saveArchiveConfig(archiveConfigBean);

            //读取配置
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            // The cache is filled from what the file returns after saving, not from the request
            // bean.
            caInfoVO.setArchiveConfigBean(configFileService.getArchiveConfig());

            Constants.CA_INFO.put(Constants.ADMIN_CA_ID, caInfoVO);

            //自动归档
            if (1 == archiveConfigBean.getAutoArchiveFlag()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("自动归档定时任务设定：{}", archiveConfigBean.toCNString());
                }
                // A flag of 1 registers doAutoArchiveOperateLog on auditLogServiceImpl with the
                // configured cron expression.
                cronTaskRegistrar.addCronTask(new SchedulingRunnable("auditLogServiceImpl", "doAutoArchiveOperateLog"),
                        archiveConfigBean.getAutoArchiveCron());
            }

            // A flag of 0 removes the task, looked up by an equivalent SchedulingRunnable. Any
            // other flag value leaves the current task as it is.
            if (0 == archiveConfigBean.getAutoArchiveFlag()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("自动归档定时任务设定：{}", archiveConfigBean.toCNString());
                }

                Runnable runnable = new SchedulingRunnable("auditLogServiceImpl", "doAutoArchiveOperateLog");
                cronTaskRegistrar.removeCronTask(runnable);
            }

            //周期自动审计
            if (null != archiveConfigBean.getAuditLogPeriod()) {
                // auditLogPeriod is counted in hours. A null value leaves any running audit thread
                // untouched.
                Integer auditPeriod = archiveConfigBean.getAuditLogPeriod();
                if (logger.isDebugEnabled()) {
                    logger.debug("自动周期审计定时任务设定：{} 小时", auditPeriod);
                }

                //先关闭线程，重新开启
                if (PeriodLogConstants.PERIOD_AUDIT_LOG_THREAD_COLLECTION.containsKey("period_audit_log_thread")) {
                    // The running periodic audit future is cancelled with interruption before a
                    // new one is scheduled, so only one such task stays under the key
                    // "period_audit_log_thread".
                    Future future = PeriodLogConstants.PERIOD_AUDIT_LOG_THREAD_COLLECTION.get("period_audit_log_thread");
                    //true为强制关闭
                    future.cancel(true);
                }

                // The delay and period are both 3600 * hours seconds. For example, 24 gives 86400
                // seconds, so the first audit runs one full period after the save, not
                // immediately.
                PeriodAuditLogThread periodAuditLogThread = new PeriodAuditLogThread(auditPeriod);

                //重新开启

                PeriodLogConstants.PERIOD_AUDIT_LOG_THREAD_COLLECTION.put("period_audit_log_thread",
                        PeriodLogConstants.PERIOD_AUDIT_LOG_THREAD_POOL_EXECUTOR.scheduleAtFixedRate(
                                periodAuditLogThread, 3600L * auditPeriod, 3600L * auditPeriod, TimeUnit.SECONDS));


            }
            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("保存审计参数配置信息异常", e);
        }
    }

    /**
     * Returns an empty ArchiveConfigBean instead of null when nothing is stored, so the caller
     * always receives an object.
     */
    @Override
    public Result getArchiveConfig() {
        try {
            ArchiveConfigBean archiveConfigBean = configFileService.getArchiveConfig();
            if (null == archiveConfigBean) {
                return Result.success(new ArchiveConfigBean());
            }
            return Result.success(archiveConfigBean);
        } catch (Exception e) {
            throw new ServiceException("获取审计参数配置信息异常", e);
        }
    }

    /**
     * Like getArchiveConfig, this never returns a null bean in a successful Result.
     */
    @Override
    public Result getDirServerConfig() {
        try {
            DirServerConfigBean dirServerConfigBean = configFileService.getDirServerConfig();
            if (null == dirServerConfigBean) {
                return Result.success(new DirServerConfigBean());
            }

            return Result.success(dirServerConfigBean);
        } catch (Exception e) {
            throw new ServiceException("获取目录服务配置信息异常", e);
        }
    }

    /**
     * When no OCSP config is stored, a fresh empty bean is returned.
     */
    @Override
    public Result getOcspConfig() {
        try {
            OcspConfigBean ocspConfigBean = configFileService.getOcspConfig();
            if (null == ocspConfigBean) {
                return Result.success(new OcspConfigBean());
            }

            return Result.success(ocspConfigBean);
        } catch (Exception e) {
            throw new ServiceException("获取ocsp配置信息异常", e);
        }
    }

    /**
     * 测试连通性
     * @param host
     * @param port
     * @return
     */
    private boolean isHostConnectivity(String host, int port) {
        // Returns true only if the TCP connect completes. Any exception, such as an unresolved
        // host, a refused connection or a port outside 0-65535, is logged at debug level and gives
        // false. The socket is closed in every case.
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port));
        } catch (Exception e) {
            logger.debug(
                    "isHostConnectivity socket connect {}:{} error", host, port, e);
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
                logger.debug(
                        "isHostConnectivity socket close {}:{} error", host, port, e);
            }
        }

        return true;
    }

    /**
     * Produces a KM certificate request (P10) and records the key index, plus a pin for one device
     * type, as a temporary KM config. A non-blank sslDn selects a software key pair packed in a
     * zip. Otherwise the request uses the HSM or an SM2 software key, depending on the device
     * type.
     */
    @Override
    public Result genKmP10(P10VO createP10VO) {
        try {
            //看DN是否满足X500规范
            X500Name x500Name = null;
            try {
                // An invalid DN returns DN_FORMAT_FAIL before any key or file is created.
                x500Name = DnUtil.getRFC4519X500Name(createP10VO.getDn());
            } catch (Exception e) {
                logger.debug("生成km通信证书申请文件p10失败：DN不符合X500规范[{}]", createP10VO.getDn());
                return Result.failure(ErrorEnum.DN_FORMAT_FAIL);
            }

            String p10Name;
            KeyPair keyPair = null;
            PKCS10CertificationRequest p10 = null;
            String sslP10Name = "";
            p10Name = "";
            if (StringUtils.isNotBlank(createP10VO.getSslDn())) {
                //通信的文件夹p10
                File directory = new File(configPath + "p10/");
                if (!directory.exists()) {
                    directory.mkdir();
                }
                //保存生成的密钥对
                keyPair = getP10KeyPair(createP10VO);
                logger.debug("KM应用签名公私钥长度:" + createP10VO.getAlgLength());
                // The generated key pair is placed on the VO, so genP10 can build and sign the
                // request with it.
                createP10VO.setPrivateKey(keyPair.getPrivate());
                createP10VO.setPublicKey(keyPair.getPublic());
                p10 = hsmService.genP10(createP10VO, P10typeEnum.KM.getValue());
                // For example, this branch produces "KMCertReq_qm_<date>ZIP.zip", where the date
                // part comes from DateTimeUtil.dateToZipStr.
                p10Name = "KMCertReq_qm_" + DateTimeUtil.dateToZipStr(new Date()) + "ZIP.zip";
                // The zip holds the DER-encoded request and the encoded public key, for delivery
                // to the KM side.
                byte[] zip = FileUtils.buildZip(p10.getEncoded(), keyPair.getPublic().getEncoded());
                FileUtils.saveFile(zip, configPath + "p10/" + p10Name);

                // 仅信大捷安密码机保存私钥访问口令
                String priKeyPin = Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue() ? createP10VO.getPrivateKeyPin() : null;
                //保存到临时配置
                KmConfigBean kmConfigBean = new KmConfigBean(createP10VO.getKeyIndex(), priKeyPin);
                // The temporary config keeps the key index for every device type, but the
                // private-key pin only when the device is CRYPT_DEVICE_XDJA_HSM.
                configFileService.saveTmpKmConfig(kmConfigBean);
            } else {

                // For CRYPT_DEVICE_XDJA_HSM, the key index and pin must grant private-key access.
                // A failed check returns HSM_KEY_PIN_ERROR.
                if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                    //信大捷安密码机，验证两码访问权限
                    boolean flag = GMSSLSM2KeyUtils.getPrivateKeyAccessRightFromYunHsm(createP10VO.getKeyIndex(), createP10VO.getPrivateKeyPin());
                    if (!flag) {
                        logger.debug("生成KM通信证书p10失败：信大捷安密码机两码没有访问权限[{}]", createP10VO.getKeyIndex());
                        return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
                    }
                } else if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_SWXA_HSM.intValue()) {
                    //三未信安密码机，连接测试
                    YunHsmExceptionEnum yunHsmExceptionEnum = GMSSLSancHsmUtils.testConnect();
                    // For CRYPT_DEVICE_SWXA_HSM, only reachability is checked. A failed connection
                    // also returns HSM_KEY_PIN_ERROR.
                    if (yunHsmExceptionEnum.id != YunHsmExceptionEnum.NORMAL.id) {
                        logger.debug("生成KM通信证书p10失败：连接三未信安密码机异常[{}]", createP10VO.getKeyIndex());
                        return Result.failure(ErrorEnum.HSM_KEY_PIN_ERROR);
                    }
                } else {
                    //bc软加密
                    keyPair = GMSSLSM2KeyUtils.generateSM2KeyPairByBC();
                    //保存生成的签名公私钥
                    //私钥
                    CertUtil.writeObjToPem(keyPair.getPrivate(), configPath + "km/tmp/appSignPrivate.key");
                    //公钥
                    CertUtil.writeObjToPem(keyPair.getPublic(), configPath + "km/tmp/appSignPublickey.pem");
                    // In software mode, a fresh SM2 pair is written to the same km/tmp files that
                    // getP10KeyPair uses, replacing any earlier pair. The import steps later copy
                    // these files into km/.
                    createP10VO.setPrivateKey(keyPair.getPrivate());
                    createP10VO.setPublicKey(keyPair.getPublic());
                }
                //申请的签名算法类型
                createP10VO.setAlgName(SignAlgTypeEnum.SM3_WITH_SM2.getAlgName());
                //申请的密钥算法类型
                createP10VO.setAlg(AlgTypeEnum.SM2.getValue());
                // The algorithm is forced to SM3withSM2 / SM2 whatever the request said. In the
                // two HSM branches, no key pair is put on the VO before genP10.
                p10 = hsmService.genP10(createP10VO, P10typeEnum.KM.getValue());
                // The request is saved in PEM form as "KMCertReq_<date>.p10" under p10/. The
                // directory is created if it is missing.
                p10Name = "KMCertReq_" + DateTimeUtil.dateToZipStr(new Date()) + ".p10";
                //本地保存
                File directory = new File(configPath + "p10/");
                if (!directory.exists()) {
                    directory.mkdir();
                }
                CertUtil.writeObjToPem(p10, configPath + "p10/" + p10Name);

                // 仅信大捷安密码机保存私钥访问口令
                String priKeyPin = Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue() ? createP10VO.getPrivateKeyPin() : null;
                //保存到临时配置
                KmConfigBean kmConfigBean = new KmConfigBean(createP10VO.getKeyIndex(), priKeyPin);
                configFileService.saveTmpKmConfig(kmConfigBean);


            }

            // The caller gets the generated file names so it can fetch the request from the p10
            // directory.
            Map<String, String> map = new HashMap<>();
            map.put("p10Name", p10Name);
            map.put("sslP10Name", sslP10Name);
            return Result.success(map);
        } catch (Exception e) {
            throw new ServiceException("生成P10失败", e);
        }
    }


    /**
     * Generates a software key pair of the requested length and writes both halves to km/tmp. Each
     * call overwrites the previous pair, which importKmConfig and saveNewXdjaKmCert may later copy
     * into km/.
     */
    private KeyPair getP10KeyPair(P10VO createP10VO) {
        KeyPair keyPair = softAlgManager.generateKeyPair(createP10VO.getAlgLength());

        //保存生成的签名公私钥
        //私钥
        CertUtil.writeObjToPem(keyPair.getPrivate(), configPath + "km/tmp/appSignPrivate.key");
        //公钥
        CertUtil.writeObjToPem(keyPair.getPublic(), configPath + "km/tmp/appSignPublickey.pem");

        return keyPair;
    }
    /**
     * Same as getP10KeyPair, but writes to the separate sslPrivate.key and sslPublickey.pem files
     * in km/tmp.
     */
    private KeyPair getSSLP10KeyPair(P10VO createP10VO) {
        KeyPair keyPair = softAlgManager.generateKeyPair(createP10VO.getAlgLength());

        //保存生成的SSL公私钥
        //私钥
        CertUtil.writeObjToPem(keyPair.getPrivate(), configPath + "km/tmp/sslPrivate.key");
        //公钥
        CertUtil.writeObjToPem(keyPair.getPublic(), configPath + "km/tmp/sslPublickey.pem");

        return keyPair;
    }
    /**
     * Installs the KM communication certificate and the KM CA certificate, and persists
     * tmpKmConfigBean as the KM config. A null stream means "keep the current certificate", in
     * which case the stored file name is carried over into tmpKmConfigBean. tmpKmConfigBean must
     * not be null.
     */
    @Override
    public Result importKmConfig(FileInputStream kmCaCert, FileInputStream kmCommCert, KmConfigBean tmpKmConfigBean) {
        try {

            //获取当前配置
            KmConfigBean kmConfigBean = configFileService.getKmConfig();
            //获取km应用通信证书
            if (null != kmCommCert) {
                // For CRYPT_DEVICE_XDJA_HSM, the fixed text "kmtest" is signed with the key index
                // and pin and then verified with the certificate's public key. A mismatch returns
                // PUBLIC_KEY_IS_NOT_MATCH_ERROR and nothing is saved.
                X509Certificate commCert = CertUtils.getCertFromFile(kmCommCert);
                //签名验签
                if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()) {
                    String random = "kmtest";
                    String sign = GMSSLSM2SignUtils.signByYunhsm(tmpKmConfigBean.getKeyIndex(), tmpKmConfigBean.getPrivateKeyPin(), Base64.toBase64String(random.getBytes()));
                    PublicKey publicKey = commCert.getPublicKey();
                    Boolean flag = GMSSLSM2SignUtils.verifyByYunhsm(publicKey, Base64.toBase64String(random.getBytes()), sign);
                    if (!flag) {
                        logger.info("通信证书公私钥验证失败");
                        return Result.failure(ErrorEnum.PUBLIC_KEY_IS_NOT_MATCH_ERROR);
                    }
                } else {
                    //三未信安密码机和软件加密
                    FileUtils.copy(configPath + "km/tmp/appSignPrivate.key", configPath + "km/appSignPrivate.key");
                    // For the other device types, the key files left in km/tmp by genKmP10 are
                    // promoted to km/, where the KM connection code reads them.
                    FileUtils.copy(configPath + "km/tmp/appSignPublickey.pem", configPath + "km/appSignPublickey.pem");
                }

                // The communication certificate is always stored as PEM at the fixed path
                // swxa/certs/ck/swxaComm.cer, replacing any earlier one.
                String commDirectoryPath = configPath + "swxa/certs/ck/" + "swxaComm" + ".cer";
                CertUtil.writeObjToPem(commCert, commDirectoryPath);

            } else {
                // Without a new communication certificate, the stored name is copied over so that
                // saveKmConfig does not drop it.
                if (null != kmConfigBean && StringUtils.isNotBlank(kmConfigBean.getKmCommCertName())) {
                    tmpKmConfigBean.setKmCommCertName(kmConfigBean.getKmCommCertName());
                }
            }

            //获取km应用根证书
            if (null != kmCaCert) {
                // The KM CA certificate likewise goes to the fixed path swxa/certs/ck/swxaCa.cer.
                X509Certificate caCert = CertUtils.getCertFromFile(kmCaCert);
                String caDirectoryPath = configPath + "swxa/certs/ck/" + "swxaCa" + ".cer";
                CertUtil.writeObjToPem(caCert, caDirectoryPath);
            } else {
                if (null != kmConfigBean && StringUtils.isNotBlank(kmConfigBean.getKmCaCertName())) {
                    tmpKmConfigBean.setKmCaCertName(kmConfigBean.getKmCaCertName());
                }
            }
            //保存
            configFileService.saveKmConfig(tmpKmConfigBean);

            // The cache is refreshed by reading the KM config back from the file after saving.
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            caInfoVO.setKmConfigBean(configFileService.getKmConfig());

            //刷新缓存
            Constants.CA_INFO.put(Constants.ADMIN_CA_ID, caInfoVO);

            return Result.success();
        } catch (Exception e) {
            throw new ServiceException("保存Km配置信息时异常", e);
        }
    }

    /**
     * Returns an empty KmConfigBean when none is stored.
     */
    @Override
    public Result getKmConfig() {
        try {
            KmConfigBean kmConfigBean = configFileService.getKmConfig();
            if (null == kmConfigBean) {
                return Result.success(new KmConfigBean());
            }

            return Result.success(kmConfigBean);
        } catch (Exception e) {
            throw new ServiceException("获取km配置异常", e);

        }
    }

    @Override
    public Result testKmConfig(String ip, Integer port) {
        try {
            // port is unboxed to int, so a null port throws here and reaches the caller as a
            // ServiceException. An unreachable host only gives result false.
            boolean flag = isHostConnectivity(ip, port);
            Map<String, Object> map = new HashMap<>();
            map.put("result", flag);
            return Result.success(map);
        } catch (Exception e) {
            throw new ServiceException("测试Km连通性异常", e);

        }
    }

    /**
     * Reports whether a KM connection has been configured, by checking that the relevant cached
     * bean has an address.
     */
    @Override
    public Result testConfigKmInit() {
        try {
            Map<String, Object> map = new HashMap<>();
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            if (null != caInfoVO) {
                //国密登录
                KmConfigBean kmConfigBean = caInfoVO.getKmConfigBean();
                if (null != kmConfigBean) {
                    // When a KmConfigBean exists, only its ip decides the answer. A bean with a
                    // blank ip gives false even if an XdjaKmConfigBean is set.
                    if (StringUtils.isNotBlank(kmConfigBean.getIp())) {
                        map.put("result", true);
                        return Result.success(map);
                    }
                } else {
                    //信大捷安登录
                    XdjaKmConfigBean xdjaKmConfigBean = caInfoVO.getXdjaKmConfigBean();
                    // XdjaKmConfigBean is checked only when there is no KmConfigBean at all.
                    if (null != xdjaKmConfigBean && StringUtils.isNotBlank(xdjaKmConfigBean.getKmIp())) {
                        map.put("result", true);
                        return Result.success(map);

                    }
                }
            }
            map.put("result", false);
            return Result.success(map);

        } catch (Exception e) {
            throw new ServiceException("查询KM是否初始化异常", e);
        }
    }

    /**
     * Takes the last segment after a backslash; for example, "C:\certs\km.cer" gives "km.cer". A
     * path with no backslash is returned whole, and trailing empty segments are dropped by split,
     * so "a\" gives "a".
     */
    public String getNameByPath(String path) {
        String[] pathParts = path.split("\\\\");
        return pathParts[pathParts.length - 1];
    }


    /**
     * Validates and then persists the KM connection settings and certificate files for KM system
     * type 2. A null MultipartFile means "keep the stored one". Nothing is written unless the live
     * test request succeeds.
     */
    @Override
    public Result saveXdjaKmConfig(Integer keyIndex, String priKeyPwd, String kmIp, int kmPort,
                                   MultipartFile localSignCert, MultipartFile localEncCert,
                                   MultipartFile kmServerSignCert, MultipartFile kmServerEncCert, MultipartFile kmTrustCert, MultipartFile sslSignCert,
                                   MultipartFile sslEncCert)throws Exception {

        try {
            Result result = new Result();
            Map<String, Object> resultInfo = null;

            //获取当前配置
            XdjaKmConfigBean xdjaKmConfigBean = configFileService.getXdjaKmConfigBean();
            //判断是否将证书都保存了
            if (null == xdjaKmConfigBean) {

                //如果证书相关数据为空，则必填
                if (null == localEncCert || null == localSignCert ||
                       null == kmServerSignCert || null == kmServerEncCert) {
                    // On the first save, with no stored bean, the four application and KM server
                    // certificates are required. The trust and SSL files stay optional.
                    result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                    return result;
                }
                xdjaKmConfigBean = new XdjaKmConfigBean();
            }

            // A failed validation Result is returned as-is. A successful one carries a Boolean
            // from the live KM request, and false maps to XDJA_KM_CONNECTION_FAIL.
            Result testResult = testXdjaKmConfigConnection(keyIndex, priKeyPwd, kmIp, kmPort, localSignCert, localEncCert, kmServerSignCert, kmServerEncCert, kmTrustCert,sslSignCert,sslEncCert);
            if (!testResult.isSuccess()) {
                return testResult;
            }
            boolean resultFlag = (boolean) testResult.getInfo();
            if (!resultFlag) {
                return Result.failure(ErrorEnum.XDJA_KM_CONNECTION_FAIL);
            }
            //验证成功则保存
            xdjaKmConfigBean=saveNewXdjaKmCert(xdjaKmConfigBean, keyIndex, priKeyPwd, kmIp, kmPort, localSignCert, localEncCert, kmServerSignCert, kmServerEncCert, kmTrustCert, sslSignCert, sslEncCert);

            //刷新缓存
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            // The saved bean goes into both the cache and the config file, so getBaseConfig sees
            // the new KM settings straight away.
            caInfoVO.setXdjaKmConfigBean(xdjaKmConfigBean);
            configFileService.saveXdjaKmConfigBean(xdjaKmConfigBean);
            //刷新缓存
            Constants.CA_INFO.put(Constants.ADMIN_CA_ID, caInfoVO);

            return Result.success();

        }catch (Exception e){
            throw new ServiceException("保存KM配置异常",e);

        }

    }

    /**
     * 保存新的配置证书以及相关参数
     * @param xdjaKmConfigBean
     * @param keyIndex
     * @param priKeyPwd
     * @param kmIp
     * @param kmPort
     * @param localSignCert
     * @param localEncCert
     * @param kmServerSignCert
     * @param kmServerEncCert
     * @param kmTrustCert
     * @param sslSignCert
     * @param sslEncCert
     * @return
     * @throws Exception
     */
    private XdjaKmConfigBean saveNewXdjaKmCert(XdjaKmConfigBean xdjaKmConfigBean, Integer keyIndex, String priKeyPwd, String kmIp, int kmPort, MultipartFile localSignCert, MultipartFile localEncCert, MultipartFile kmServerSignCert, MultipartFile kmServerEncCert, MultipartFile kmTrustCert, MultipartFile sslSignCert, MultipartFile sslEncCert) throws Exception{
        //重置数据
        if (null != keyIndex) {
            // Only supplied values overwrite the stored ones: a null keyIndex, a blank password, a
            // blank ip or a port of 0 keeps the previous value.
            xdjaKmConfigBean.setKeyIndex(keyIndex);
        }
        if (StringUtils.isNotBlank(priKeyPwd)) {
            xdjaKmConfigBean.setPriKeyPwd(priKeyPwd);
        }
        if (StringUtils.isNotBlank(kmIp)) {
            xdjaKmConfigBean.setKmIp(kmIp);
        }
        if (0 != kmPort) {
            xdjaKmConfigBean.setKmPort(kmPort);
        }

        //接入端的应用加密证书
        if (null != localEncCert && null != localEncCert.getBytes()) {
            // The bean records the uploaded file's original name, while the content always goes to
            // the fixed path km/appEncCert.p7b.
            xdjaKmConfigBean.setAppEncCert(localEncCert.getOriginalFilename());
            //保存p7b
            P7bUtils.saveP7bByteToFile(localEncCert.getBytes(), configPath + "km/appEncCert.p7b");
            // In software (CRYPT_DEVICE_BC) mode, uploading either application certificate
            // promotes the km/tmp key pair to km/, pairing it with the new certificate.
            if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
                //BC软件加密
                FileUtils.copy(configPath + "km/tmp/appSignPrivate.key", configPath + "km/appSignPrivate.key");
                FileUtils.copy(configPath + "km/tmp/appSignPublickey.pem", configPath + "km/appSignPublickey.pem");
            }
        }
        if (null != localSignCert && null != localSignCert.getBytes()) {
            xdjaKmConfigBean.setAppSignCert(localSignCert.getOriginalFilename());
            //保存p7b
            P7bUtils.saveP7bByteToFile(localSignCert.getBytes(), configPath + "km/appSignCert.p7b");
            if (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()) {
                //BC软件加密
                FileUtils.copy(configPath + "km/tmp/appSignPrivate.key", configPath + "km/appSignPrivate.key");
                FileUtils.copy(configPath + "km/tmp/appSignPublickey.pem", configPath + "km/appSignPublickey.pem");
            }
        }
        if (null != kmServerSignCert && null != kmServerSignCert.getBytes()) {
            // KM server certificates are stored the same way, under km/kmServerSignCert.p7b and
            // km/kmServerEncCert.p7b.
            xdjaKmConfigBean.setKmServerSignCert(kmServerSignCert.getOriginalFilename());
            //保存p7b
            P7bUtils.saveP7bByteToFile(kmServerSignCert.getBytes(), configPath + "km/kmServerSignCert.p7b");
        }

        if (null != kmServerEncCert && null != kmServerEncCert.getBytes()) {
            xdjaKmConfigBean.setKmServerEncCert(kmServerEncCert.getOriginalFilename());
            //保存p7b
            P7bUtils.saveP7bByteToFile(kmServerEncCert.getBytes(), configPath + "km/kmServerEncCert.p7b");
        }
        // The bean is persisted here before it is returned to the caller.
        configFileService.saveXdjaKmConfigBean(xdjaKmConfigBean);
        return xdjaKmConfigBean;

    }

    /**
     * Returns the stored settings under the request parameter names used by saveXdjaKmConfig, so a
     * form can be filled in directly.
     */
    @Override
    public Result getXdjaKmConfig() throws Exception{
        try {
            XdjaKmConfigBean xdjaKmConfigBean = configFileService.getXdjaKmConfigBean();
            return Result.success(buildXdjaKmConfig(xdjaKmConfigBean));
        }catch (Exception e){
            throw new ServiceException("获取信大捷安KM配置异常",e);

        }

    }

    /**
     * 构建信大捷安KM配置
     * @param xdjaKmConfigBean
     * @return
     */
    private Map<String, Object> buildXdjaKmConfig(XdjaKmConfigBean xdjaKmConfigBean) {
        // A missing config is replaced by a fresh bean, so every key is still present, with
        // whatever the fresh bean's getters return.
        Map<String, Object> map = new HashMap<>();
        if (null == xdjaKmConfigBean) {
            xdjaKmConfigBean = new XdjaKmConfigBean();
        }
        map.put("kmIp", xdjaKmConfigBean.getKmIp());
        map.put("kmPort", xdjaKmConfigBean.getKmPort());
        map.put("keyIndex", xdjaKmConfigBean.getKeyIndex());
        // The private-key password is never returned. The entry exists, but its value is always
        // null.
        map.put("priKeyPwd", null);
        map.put("localSignCert", xdjaKmConfigBean.getAppSignCert());
        map.put("localEncCert", xdjaKmConfigBean.getAppEncCert());
        map.put("kmServerSignCert", xdjaKmConfigBean.getKmServerSignCert());
        map.put("kmServerEncCert", xdjaKmConfigBean.getKmServerEncCert());
        // The kmTrustCert key is filled from sslCaCertChain, not from a field with a matching
        // name.
        map.put("kmTrustCert", xdjaKmConfigBean.getSslCaCertChain());
        map.put("sslSignCert", xdjaKmConfigBean.getSslSignCert());
        map.put("sslEncCert", xdjaKmConfigBean.getSslEncCert());
        return map;
    }

    /**
     * 公私钥索引验证
     *
     * @param certType 2-签名，3-加密
     * @param keyIndex
     * @param certificate
     * @return
     */
    private Result verifyPublicKeyWithIndex(int certType, int keyIndex, X509Certificate certificate) {
        // Checks that the certificate's public key equals the one held in the HSM at keyIndex. The
        // keys are compared as Base64 of their encoded forms. Success returns the Result
        // untouched; every mismatch or lookup failure sets an error on it.
        Result result = new Result();
        String stringPublicKey = Base64.toBase64String(certificate.getPublicKey().getEncoded());
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        PublicKey publicKey = null;
        // When the CA key algorithm is Constants.RSA_ALG, the RSA lookups are used; for every
        // other algorithm the SM2 ones are used.
        if (caInfoVO.getKeyAlg().equals(Constants.RSA_ALG)) {

            try {
                if (certType == 2) {
                    publicKey = GMSSLRSAKeyUtils.getSignPublicKeyByYunhsm(keyIndex);
                } else if (certType == 3) {
                    publicKey = GMSSLRSAKeyUtils.getEncryptPublicKeyByYunhsm(keyIndex);

                }

            } catch (Exception e) {
                logger.error("密钥索引错误", e);
                result.setError(ErrorEnum.KM_INDEX_CONFIG_IS_ERROR);
                return result;
            }
        } else {
            try {
                if (certType == 2) {
                    publicKey = GMSSLSM2KeyUtils.getSignPublicKeyByYunhsm(keyIndex);
                } else if (certType == 3) {
                    publicKey = GMSSLSM2KeyUtils.getEncryptPublicKeyByYunhsm(keyIndex);

                }

            } catch (Exception e) {
                logger.error("密钥索引错误", e);
                result.setError(ErrorEnum.KM_INDEX_CONFIG_IS_ERROR);
                return result;
            }
        }
        // A certType other than 2 or 3 leaves publicKey null and is reported as
        // KM_INDEX_CONFIG_IS_ERROR.
        if (null == publicKey) {
            logger.error("公钥信息为空");
            result.setError(ErrorEnum.KM_INDEX_CONFIG_IS_ERROR);
            return result;
        }

        // The encodings must match byte for byte, so the same key in a different encoding would
        // count as a mismatch.
        String stringSignPublicKey = Base64.toBase64String(publicKey.getEncoded());
        if (!stringPublicKey.equals(stringSignPublicKey)) {
            logger.info("证书中的公钥和索引公钥不一致");
            result.setError(ErrorEnum.CERT_PUB_KEY_NOT_SAME_INDEX_KEY);
            return result;
        }
        return result;
    }

    /**
     * Stores the KM system type that getBaseConfig later reads to choose between the plain TCP
     * check (1) and the signed KM request (2).
     */
    @Override
    public Result chooseKmSystem(int kmSystemType) throws Exception {
        Result result = new Result();
        //保存当前的km type
        configFileService.saveKmSystemType(kmSystemType);
        return result;
    }

    /**
     * Builds the Result directly, carrying the stored type as info.
     */
    @Override
    public Result getKmSystemType() {
        Result result = new Result();
        result.setInfo(configFileService.getKmSystemType());
        return result;
    }

    /**
     * Validates each certificate, taking the upload when present and otherwise the file already
     * stored under km/, and then performs a live test key request. Validation failures return an
     * error Result. After validation, the Result carries the Boolean outcome of testKmConnection.
     */
    @Override
    public Result testXdjaKmConfigConnection(Integer keyIndex, String priKeyPwd, String kmIp, int kmPort, MultipartFile localSignCert, MultipartFile localEncCert, MultipartFile kmServerSignCert, MultipartFile kmServerEncCert, MultipartFile kmTrustCert, MultipartFile sslSignCert, MultipartFile sslEncCert) {
        Map<String, Object> map = new HashMap<>();
        Result result = Result.success();
        //获取转换后的数据
        Map<String, Object> tempMap = new HashMap<>();
        // Fixed text that is signed and then verified to prove a private key matches a
        // certificate.
        String random = "kmtest";
        //签名验签
        boolean flag = false;
        boolean resultFlag = false;
        try {
            X509Certificate appSignCert = null;
            X509Certificate kmServerSignTmpCert = null;
            PrivateKey appSignPrivate = null;
            //接入方证书-签名
            if (localSignCert != null && localSignCert.getBytes() != null) {
                //验证证书是否合法
                Result verifyLocalSignCert = VerifyCert.verifyP7bCertList(localSignCert.getBytes(), 2);
                // Signing certificates are checked with code 2 and encryption certificates with
                // code 3 throughout this method.
                if (!verifyLocalSignCert.isSuccess()) {
                    logger.info("导入的KM应用签名证书格式错误");
                    result.setError(verifyLocalSignCert.getError());
                    return result;
                }
                appSignCert = CertUtil.getUserCertByCertChain(localSignCert.getInputStream());

                //密码机
                if (Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_BC.intValue()) {

                    //验证签名证书与索引是否一致，文件字节流中的签名证书，和索引中获取到的签名公钥
                    Result signPublicVerify = verifyPublicKeyWithIndex(2, keyIndex, appSignCert);
                    // With an HSM, the signing certificate must match the public key at keyIndex.
                    // keyIndex is unboxed here, so a null value throws and becomes a
                    // ServiceException.
                    if (!signPublicVerify.isSuccess()) {
                        logger.info("验证KM应用签名证书中的公钥和密钥索引不一致");
                        result.setError(signPublicVerify.getError());
                        return result;
                    }

                } else {
                    // In software mode, the private key is the one genKmP10 left in km/tmp. A
                    // missing key file gives PUBLIC_KEY_IS_NOT_MATCH_ERROR.
                    appSignCert = CertUtil.getUserCertByCertChain(localSignCert.getInputStream());
                    appSignPrivate = CertUtil.getPrivateKey(configPath + "km/tmp/appSignPrivate.key");
                    //签名，验证签名证书以及和私钥是否对应
                    if (null == appSignPrivate) {
                        logger.error("应用签名证书和应用签名私钥不匹配");
                        return Result.failure(ErrorEnum.PUBLIC_KEY_IS_NOT_MATCH_ERROR);
                    }
                    // The text is signed with the temporary private key and verified with the
                    // uploaded certificate's public key, using the CA's key algorithm. Failure
                    // means the certificate was not issued for that key.
                    CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
                    String sign = hsmService.signDataByBC(caInfoVO.getKeyAlg(), appSignPrivate, Base64.toBase64String(random.getBytes()));
                    flag = hsmService.verifySignByBcDefaultAlg(caInfoVO.getKeyAlg(), appSignCert.getPublicKey(), Base64.toBase64String(random.getBytes()), sign);
                    if (!flag) {
                        logger.error("应用签名证书和应用签名私钥不匹配");
                        return Result.failure(ErrorEnum.PUBLIC_KEY_IS_NOT_MATCH_ERROR);
                    }
                }

            } else {
                // Without an upload, the stored certificate and the private key already promoted
                // to km/ are used. A missing certificate file gives MISSING_REQUIRED_PARAMETERS.
                File file = new File(configPath + "km/appSignCert.p7b");
                if (!file.exists()) {
                    result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                    return result;
                }
                appSignCert = CertUtil.getUserCertByCertChain(file);
                appSignPrivate = CertUtil.getPrivateKey(configPath + "km/appSignPrivate.key");
            }
            //接入方证书-加密,只需要验证证书的合法性即可
            if (localEncCert != null && localEncCert.getBytes() != null) {

                // The application encryption certificate is only format-checked; it is not used in
                // the live request.
                Result verifyLocalEncCert = VerifyCert.verifyP7bCertList(localEncCert.getBytes(), 3);
                if (!verifyLocalEncCert.isSuccess()) {
                    logger.info("导入的KM应用加密证书格式错误");
                    result.setError(verifyLocalEncCert.getError());
                    return result;
                }

            } else {
                // Without an upload, only the stored file's existence is checked.
                File file = new File(configPath + "km/appEncCert.p7b");
                if (!file.exists()) {
                    result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                    return result;
                }

            }
            //KM服务器证书-签名
            if (kmServerSignCert != null && kmServerSignCert.getBytes() != null) {
                Result verifyServerSignCert = VerifyCert.verifyP7bCertList(kmServerSignCert.getBytes(), 2);
                if (!verifyServerSignCert.isSuccess()) {
                    logger.info("导入的KM服务器签名证书格式错误：" + JsonUtils.object2Json(verifyServerSignCert));
                    result.setError(verifyServerSignCert.getError());
                    return result;
                }
                // The end-entity certificate of the KM server signing chain is passed on to the
                // test request.
                kmServerSignTmpCert = CertUtil.getUserCertByCertChain(kmServerSignCert.getBytes());
            } else {
                File file = new File(configPath + "km/kmServerSignCert.p7b");
                if (!file.exists()) {
                    result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                    return result;
                }
                kmServerSignTmpCert = CertUtil.getUserCertByCertChain(file);
            }

            //KM服务器证书-加密
            if (kmServerEncCert != null && kmServerEncCert.getBytes() != null) {
                // The KM server encryption certificate is validated the same way, or falls back to
                // its stored file.
                Result verifyServerEncCert = VerifyCert.verifyP7bCertList(kmServerEncCert.getBytes(), 3);
                if (!verifyServerEncCert.isSuccess()) {
                    logger.info("导入的KM服务器签名证书格式错误：" + JsonUtils.object2Json(verifyServerEncCert));
                    result.setError(verifyServerEncCert.getError());
                    return result;
                }

            } else {
                File file = new File(configPath + "km/kmServerEncCert.p7b");
                if (!file.exists()) {
                    result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
                    return result;
                }

            }

            // The map keys must match those built in getBaseConfig, because both are consumed by
            // testKmConnection.
            tempMap.put("ip", kmIp);
            tempMap.put("port", kmPort);
            tempMap.put("appSignCert", appSignCert);
            tempMap.put("appSignPrivate", appSignPrivate);
            tempMap.put("kmServerSignCert", kmServerSignTmpCert);
            tempMap.put("keyIndex", keyIndex);
            tempMap.put("priKeyPwd", priKeyPwd);

            if (kmServerEncCert != null && kmServerEncCert.getBytes() != null) {
                Result verifyKmServerEncCert = VerifyCert.verifyP7bCertList(kmServerEncCert.getBytes(), 3);
                if (!verifyKmServerEncCert.isSuccess()) {
                    logger.info("导入的KM服务器加密证书格式错误：" + JsonUtils.object2Json(verifyKmServerEncCert));
                    result.setError(verifyKmServerEncCert.getError());
                    return result;
                }
            }

        } catch (Exception e) {
            // Exceptions from certificate parsing or key loading end the test with a
            // ServiceException. A failing KM request only produces false.
            logger.error("测试信大捷安KM连通性失败", e);
            throw new ServiceException("测试信大捷安KM连通性失败", e);

        }
        resultFlag = testKmConnection(tempMap);
        return Result.success(resultFlag);
    }

    /**
     * Tests the directory service by signing with the CA key and calling the master URL's /test
     * endpoint. A blank master URL returns the untouched Result without any network call.
     */
    @Override
    public Result testDirServerConfig(DirServerConfigVO dirServerConfigVO) {
        Result result = new Result();
        //获取CA证书链
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // The CA certificate chain is always loaded, even when no URL is given.
        List<X509Certificate> x509Certificates = caCertDao.getCaCertsByCaId(caInfoVO.getCaId());

        if (StringUtils.isNotBlank(dirServerConfigVO.getMasterURL())) {
            String masterUrl = dirServerConfigVO.getMasterURL();

            try {
                // Unexpected exceptions from the test, such as an empty CA chain, become
                // SUB_SYSTEM_CONNECT_FAIL.
                result = testSubSystemConfigConnetction(SubSystemTypeEnum.LDAP.getType(), masterUrl, x509Certificates);
            } catch (Exception e) {
                logger.error("测试LDAP连通性出现异常");
                result.setError(ErrorEnum.SUB_SYSTEM_CONNECT_FAIL);

                return result;
            }

        }
        return result;
    }

    /**
     * Same procedure as testDirServerConfig, using the OCSP internal URL.
     */
    @Override
    public Result testOcspConfig(OcspConfigVO ocspConfigVO) {
        Result result = new Result();
        //获取CA证书链
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        List<X509Certificate> x509Certificates = caCertDao.getCaCertsByCaId(caInfoVO.getCaId());
        if (StringUtils.isNotBlank(ocspConfigVO.getInterURL())) {
            String interURL = ocspConfigVO.getInterURL();
            try {
                result = testSubSystemConfigConnetction(SubSystemTypeEnum.OCSP.getType(), interURL, x509Certificates);
            } catch (Exception e) {
                logger.error("测试OCSP连通性出现异常");
                result.setError(ErrorEnum.SUB_SYSTEM_CONNECT_FAIL);
                return result;
            }
        }
        return result;
    }

    /**
     * 子系统连通性测试
     *
     * @param systemType
     * @param configUrl
     * @param caCerts
     * @return
     * @throws Exception
     */
    private Result testSubSystemConfigConnetction(int systemType, String configUrl, List<X509Certificate> caCerts) throws Exception {
        Result result = new Result();
        //获取签名算法类型
        String sigAlgName = caCerts.get(0).getSigAlgName();
        //签名原文
        String random = SubSystemTypeEnum.getTypeDesc(systemType);
        // The signature algorithm is taken from the first certificate in the CA chain, and the
        // signed text is the subsystem type description, so both sides can check a known text.
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        String sign = null;
        try {
            // Any signing failure ends the test with SUB_SYSTEM_CONNECT_FAIL before a network call
            // is made.
            sign = hsmService.getSignatureBySignAlg(caInfoVO, Base64.toBase64String(random.getBytes()), sigAlgName);
            logger.info("签名值===========:{}", sign);
        } catch (Exception e) {
            logger.error(MessageFormat.format("测试 {0} 服务连通性获取签名异常", SubSystemTypeEnum.getTypeDesc(systemType)), e);
            result.setError(ErrorEnum.SUB_SYSTEM_CONNECT_FAIL);
            return result;
        }

        logger.info("测试 {} 服务连通性================", SubSystemTypeEnum.getTypeDesc(systemType));
        StringBuffer testUrlSb = new StringBuffer();
        // The test endpoint is the configured URL with "/test" appended; for example, a URL ending
        // in "/ocsp" becomes ".../ocsp/test".
        testUrlSb.append(configUrl).append("/test");
        try {
            LDAPCASDK ldapcasdk;
            // In software mode, the SDK holds the CA key pair. Otherwise it is given the HSM key
            // index and pin with SdfCryptoType.YUNHSM.
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                ldapcasdk = new LDAPCASDK(caCerts, caInfoVO.getKeyPair(), null, null, null, null);
            } else {
                ldapcasdk = new LDAPCASDK(caCerts, caInfoVO.getCaPwdBean().getKeyIndex(), caInfoVO.getCaPwdBean().getPrivateKeyPin(), SdfCryptoType.YUNHSM, null, null, null, null);
            }
            LDAPResponse ldapResponse = ldapcasdk.run(sign, testUrlSb.toString());
            // Only a response whose flag is set counts as connected. Everything else, including
            // exceptions, becomes SUB_SYSTEM_CONNECT_FAIL.
            if (ldapResponse.isFlag()) {
                return result;
            } else {
                logger.error("向 {} 测试连通性失败", SubSystemTypeEnum.getTypeDesc(systemType));
                result.setError(ErrorEnum.SUB_SYSTEM_CONNECT_FAIL);
                return result;
            }
        } catch (Exception e) {
            logger.error(MessageFormat.format("向 {0} 测试连通性异常", SubSystemTypeEnum.getTypeDesc(systemType)), e);
            result.setError(ErrorEnum.SUB_SYSTEM_CONNECT_FAIL);
            return result;
        }
    }

    /**
     * KM连通性测试
     */
    private boolean testKmConnection(Map<String, Object> tempMap) {
        // Success means testApplyEncKey returned without throwing. Any exception, including a
        // missing bean, a failed serial lookup or a failed KM call, gives false.
        boolean resultFlag = false;
        try {
            // The KM client is looked up by its bean name at call time, not injected.
            KmsService kmsService = (KmsService) SpringBeanUtils.getBean("kmsXdjaHttpService");

            // A throwaway software key pair from generateKeyPair(1024) supplies the public key
            // sent in the test request.
            KeyPair keyPair = softAlgManager.generateKeyPair(1024);

            //测试用证书有效期
            Date notBefore = new Date();
            // The test validity runs from now plus 100,000,000 ms, which is about 27.8 hours.
            Date notAfter = DateTimeUtil.longToDate(notBefore.getTime() + (long) 100000000);

            // The serial number comes from certSnDao.getMaxSn for the current time, like a real
            // issuance would use.
            BigInteger signSn = certSnDao.getMaxSn(notBefore);
            String dn = "CN=kmConnectionTest,O=exampleorg,C=CN";
            String appId = "";
            String appSign = "";
            CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            // The length is 1024 when the CA key algorithm equals AlgTypeEnum.RSA's value, and 256
            // for any other algorithm.
            int length = caInfoVO.getKeyAlg() == AlgTypeEnum.RSA.getValue() ? 1024 : 256;
            kmsService.testApplyEncKey(tempMap, signSn, keyPair.getPublic(), notBefore, notAfter, dn, null, null, length, appId, appSign);
            resultFlag = true;

        } catch (Exception e) {
            logger.error("测试信大捷安KM连通性失败", e);
            resultFlag = false;
        }
        return resultFlag;

    }


}
