/*
 * Groups small services behind CommonService. It covers system and algorithm information, a CA
 * chain download written straight to the HTTP response, dictionary and template lookups,
 * revocation, random bytes, and administrator certificate and password checks. Download and
 * revocation return ResultWithLogContent on success, so that the @LogPersistence log gets the
 * serial or card number. Per-key in-process locks live in a map shared by every caller of this
 * bean and are created on first use. lock and unlock must run on the same thread, because unlock
 * ignores a lock that the caller does not hold.
 */
package com.ralvalor.pki.service.common;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.cert.CertService;
import com.ralvalor.pki.api.common.CommonService;
import com.ralvalor.pki.common.bean.CaInfo;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.config.ConfigJson;
import com.ralvalor.pki.common.enums.AlgTypeEnum;
import com.ralvalor.pki.common.enums.CertStatusEnum;
import com.ralvalor.pki.common.enums.CertTypeEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.enums.SystemEnum;
import com.ralvalor.pki.common.enums.TemplateTypeEnum;
import com.ralvalor.pki.dao.admin.AdminDao;
import com.ralvalor.pki.dao.cert.CertDao;
import com.ralvalor.pki.dao.common.DicDao;
import com.ralvalor.pki.dao.template.TemplateDao;
import com.ralvalor.pki.models.DicDO;
import com.ralvalor.pki.models.ManagerCertDO;
import com.ralvalor.pki.models.ManagerUserDO;
import com.ralvalor.pki.models.TemplateDO;
import com.ralvalor.pki.service.ca.CaManager;
import com.ralvalor.pki.service.util.CertUtil;
import com.ralvalor.pki.vo.common.AlgInfoVO;
import com.ralvalor.pki.vo.common.DictVO;
import com.ralvalor.pki.vo.common.RevokeCertParam;
import com.ralvalor.pki.vo.common.TemplateVO;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 公共服务：系统信息、签发前算法信息、重启、CA证书下载、字典、证书吊销、口令校验、KEY登录开关、本地锁
 */
@Service
public class CommonServiceImpl implements CommonService {

    /**
     * One ReentrantLock per key, created by the first lock call and kept in the map after that.
     */
    private final Map<Object, ReentrantLock> locks = new ConcurrentHashMap<>();

    private Logger logger = LoggerFactory.getLogger(getClass());

    /** 重启系统的命令，为空时需手工重启 */
    @Value("${system.restart.command:}")
    private String restartCommand;

    @Value("${system.type}")
    private String systemType;

    @Autowired
    private CaManager caManager;

    @Autowired
    private CertService certService;

    @Autowired
    private CertDao certDao;

    @Autowired
    private AdminDao adminDao;

    @Autowired
    private DicDao dicDao;

    @Autowired
    private TemplateDao templateDao;

    @Override
    public Result getSystemInfo() {
        ConfigJson configJson = ConfigJson.read();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("systemType", systemType);
        info.put("caName", configJson.getCaName());
        info.put("caType", configJson.getCaType());
        info.put("initComplete", configJson.getInitComplete());
        return Result.success(info);
    }

    /**
     * 用户体系各算法CA的签发信息：签名算法、密钥长度、最大有效期、BaseDn
     */
    @Override
    public Result getAlgInfoBeforeIssue(CertTypeEnum certType) {
        List<AlgInfoVO> list = new ArrayList<>();
        // Only algorithms with a loaded user-system CA appear, in enum order.
        for (AlgTypeEnum alg : AlgTypeEnum.values()) {
            CaInfo ca = caManager.getCa(SystemEnum.USER_SYSTEM, alg.alg);
            if (null == ca) {
                continue;
            }
            TemplateDO template = templateDao.getTemplate(templateType(certType), alg.alg);
            AlgInfoVO algInfo = new AlgInfoVO();
            algInfo.setAlg(alg.alg);
            algInfo.setAlgStr(alg.name);
            algInfo.setSignAlgStr(alg.signAlgName);
            // Without a template, the key length falls back to the CA's own key length and the
            // maximum validity stays null.
            algInfo.setKeyLength(null == template ? CertUtil.getKeyLength(ca.getCert().getPublicKey())
                    : template.getKeySize());
            algInfo.setMaxValidity(null == template ? null : template.getMaxValidity());
            algInfo.setBaseDn(CertUtil.getBaseDn(ca.getCert()));
            algInfo.setChipContainer(ConfigJson.read().getContainerConf());
            list.add(algInfo);
        }
        return Result.success(list);
    }

    /**
     * 执行配置的重启命令（system.restart.command），未配置时需手工重启
     */
    @Override
    public Result restartSystem() throws Exception {
        // A blank value, which is also the default when the property is absent, still reports
        // success so that the system can be restarted by hand.
        if (StringUtils.isBlank(restartCommand)) {
            logger.info("未配置重启命令，请手工重启系统");
            return Result.success();
        }
        logger.info("执行重启命令：{}", restartCommand);
        // Runs the command through the shell, sharing this process's streams and not waiting for
        // it, so success means only that the process started.
        new ProcessBuilder("/bin/sh", "-c", restartCommand).inheritIO().start();
        return Result.success();
    }

    /**
     * 下载CA证书链（P7B）
     *
     * @param certManageSystemType 体系类型，见 SystemEnum
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.DOWN_CERT, desc = "下载CA证书")
    public Result fileDownLoad(String certManageSystemType, CertTypeEnum certType, HttpServletResponse response)
            throws Exception {
        // The argument must be a decimal number; any value other than the admin system's type
        // selects the user system.
        SystemEnum system = SystemEnum.ADMIN_SYSTEM.type == Integer.parseInt(certManageSystemType)
                ? SystemEnum.ADMIN_SYSTEM : SystemEnum.USER_SYSTEM;
        // Sends the chain of the first algorithm, in enum order, that has a CA in that system.
        for (AlgTypeEnum alg : AlgTypeEnum.values()) {
            CaInfo ca = caManager.getCa(system, alg.alg);
            if (null != ca) {
                response.setHeader("Content-Disposition", "attachment; filename=ca.p7b");
                response.setContentType("application/octet-stream");
                response.getOutputStream().write(CertUtil.toP7b(ca.getCertChain()));
                response.getOutputStream().flush();
                // The CA serial in hex becomes the content of the download log.
                return new ResultWithLogContent(Result.success(),
                        LogContentBuilder.buildCertDownloadLog(certType, ca.getCert().getSerialNumber().toString(16)));
            }
        }
        return Result.failure(ErrorEnum.CA_NOT_EXIST);
    }

    @Override
    public Map<String, DictVO> getDictGroupByParentCode(String algType) {
        Map<String, DictVO> map = new LinkedHashMap<>();
        // Keyed by code; a duplicate code replaces the earlier value but keeps its first position
        // in iteration order.
        for (DictVO dictVO : dicts(algType)) {
            map.put(dictVO.getCode(), dictVO);
        }
        return map;
    }

    @Override
    public TemplateVO getTemplate(CertTypeEnum certTypeEnum) {
        // Returns the first template found in algorithm enum order, or null when none exists for
        // this type.
        for (AlgTypeEnum alg : AlgTypeEnum.values()) {
            TemplateDO template = templateDao.getTemplate(templateType(certTypeEnum), alg.alg);
            if (null != template) {
                TemplateVO templateVO = new TemplateVO();
                BeanUtils.copyProperties(template, templateVO);
                return templateVO;
            }
        }
        return null;
    }

    @Override
    public Result listDicByParentCode(String parentCode) {
        return Result.success(dicts(parentCode));
    }

    /**
     * 吊销用户证书：按签名证书序列号，或按卡类型+卡号
     */
    @Override
    @LogPersistence(logType = OperateLogTypeEnum.REVOKE_CERT, desc = "吊销用户证书")
    public Result revokeCert(RevokeCertParam param) {
        // A non-blank serial takes priority, and the card type and number are then not used.
        if (StringUtils.isNotBlank(param.getSn())) {
            Result result;
            try {
                result = certService.revokeUserCert(null, null, param.getSn(), param.getReason(),
                        param.getNote(), null);
            } catch (Exception e) {
                // Checked exceptions from CertService are rethrown unchecked because this method
                // declares none.
                throw new IllegalStateException("吊销证书失败", e);
            }
            // Log content is attached only on success; a failed result is returned unchanged.
            return result.isSuccess() ? new ResultWithLogContent(result,
                    LogContentBuilder.buildCertRevokeLog(CertTypeEnum.PERSON_USER, param.getSn())) : result;
        }
        // The card path needs a non-blank card number that has an existing certificate before the
        // revoke update runs.
        if (StringUtils.isBlank(param.getCardNo()) || null == certDao.queryCertByCardNo(param.getCardType(),
                param.getCardNo())) {
            return Result.failure(ErrorEnum.CERT_NOT_EXIST);
        }
        certDao.updateCertRevokeStatus(param.getCardType(), param.getCardNo(), null, param.getReason(),
                param.getNote());
        return new ResultWithLogContent(Result.success(),
                LogContentBuilder.buildCertRevokeLog(CertTypeEnum.PERSON_USER, param.getCardNo()));
    }

    /**
     * 随机数（十六进制）
     *
     * @param length 字节数
     */
    @Override
    public Result random(String length) {
        // length counts bytes and must parse as a non-negative int; for example, "16" gives 32 hex
        // characters.
        byte[] random = new byte[Integer.parseInt(length)];
        new SecureRandom().nextBytes(random);
        return Result.success(Hex.toHexString(random));
    }

    /**
     * 证书是否已绑定管理员
     */
    @Override
    public Result isBind(String certSn) {
        ManagerCertDO managerCert = adminDao.getCertBySn(certSn);
        // True only when the certificate is bound and its status is NORMAL.
        return Result.success(null != managerCert && CertStatusEnum.NORMAL.value == managerCert.getStatus());
    }

    /**
     * 口令是否为该证书所属管理员的登录口令
     */
    @Override
    public Result isMatch(String certSn, String userPin) {
        ManagerCertDO managerCert = adminDao.getCertBySn(certSn);
        // The administrator is found by the certificate record's id; any missing link gives false.
        ManagerUserDO admin = null == managerCert ? null : adminDao.getAdminByCertId(managerCert.getId());
        return Result.success(null != admin && checkPassword(certSn, userPin, admin.getPassword()));
    }

    /**
     * 口令是否与保存的加盐迭代摘要一致
     *
     * @param label 保存的口令摘要（DefaultPasswordService格式）
     */
    @Override
    public boolean checkPassword(String sn, String certPin, String label) {
        // A null PIN or a null stored hash gives false; otherwise Shiro's DefaultPasswordService
        // checks the PIN against the stored hash.
        return null != certPin && null != label && new DefaultPasswordService().passwordsMatch(certPin, label);
    }

    /**
     * 设置管理员是否使用KEY登录
     */
    @Override
    public Result managerKeyLogin(Integer keyType) {
        ConfigJson configJson = ConfigJson.read();
        configJson.setIsKey(keyType);
        // Reads, changes and writes back the whole configuration, so its other fields keep their
        // values.
        ConfigJson.write(configJson);
        return Result.success();
    }

    @Override
    public <T> boolean lock(T key, Integer timeOut, TimeUnit timeUnit) {
        try {
            // Waits up to the timeout. The lock is reentrant, so a thread that already holds it
            // succeeds at once and must unlock it as many times as it locked it.
            return locks.computeIfAbsent(key, k -> new ReentrantLock()).tryLock(timeOut, timeUnit);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports failure instead of throwing.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public <T> void unlock(T key) {
        ReentrantLock lock = locks.get(key);
        // For an unknown key, or a thread that does not hold the lock, this does nothing.
        if (null != lock && lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    private List<DictVO> dicts(String parentCode) {
        List<DictVO> list = new ArrayList<>();
        for (DicDO dicDO : dicDao.listDictByParentCode(parentCode)) {
            DictVO dictVO = new DictVO();
            // Copies properties with matching names from the database model to the VO.
            BeanUtils.copyProperties(dicDO, dictVO);
            list.add(dictVO);
        }
        return list;
    }

    private TemplateTypeEnum templateType(CertTypeEnum certType) {
        switch (certType) {
            case ADMIN:
                return TemplateTypeEnum.ADMIN;
            case DEVICE_USER:
                return TemplateTypeEnum.DEVICE_USER;
            case SUB_CA:
                return TemplateTypeEnum.SUB_CA;
            case THIRD_APP:
                return TemplateTypeEnum.THIRD_APP;
            // Any other certificate type, PERSON_USER included, maps to the PERSON_USER template.
            default:
                return TemplateTypeEnum.PERSON_USER;
        }
    }
}
