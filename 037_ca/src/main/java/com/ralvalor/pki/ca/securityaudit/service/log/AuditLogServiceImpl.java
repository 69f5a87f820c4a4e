package com.ralvalor.pki.ca.securityaudit.service.log;

import com.ralvalor.pki.auditlog.dao.ArchiveLogDao;
import com.ralvalor.pki.auditlog.dao.AuditLogDao;
import com.ralvalor.pki.auditlog.dao.PeriodAuditLogRelationDao;
import com.ralvalor.pki.auditlog.dao.model.ArchiveLogDO;
import com.ralvalor.pki.auditlog.dao.model.AuditLogDO;
import com.ralvalor.pki.auditlog.dao.model.AuditLogListDO;
import com.ralvalor.pki.auditlog.service.bean.AuditLogIsAuditEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditLogIsVerifyEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditLogListVO;
import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditLogVO;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditLogAuditReq;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.dao.ManagerCertDataDao;
import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.ICaManageCertService;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ConfigUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.ArchiveConfigBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaPwdBean;
import com.ralvalor.pki.ca.core.configBasic.bean.CaSoftServerPwdBean;
import com.ralvalor.pki.ca.core.enums.DigestAlgEnum;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.pkcs7.SignedDataInfo;
import com.ralvalor.pki.ca.core.pkcs7.SignedDataUtil;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.security.bean.Operator;
import com.ralvalor.pki.ca.security.util.OperatorUtil;
import com.ralvalor.pki.ca.securitymanager.dao.AdminRoleDao;
import com.ralvalor.pki.ca.securitymanager.dao.CaServerCertDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaServerCertDo;
import com.ralvalor.pki.ca.securitymanager.dao.model.RoleDO;
import com.ralvalor.pki.ca.securitymanager.service.vo.AdminInfoDTO;
import com.ralvalor.pki.ca.securitymanager.service.vo.RoleTypeEnum;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.bean.ErrorBean;
import com.ralvalor.pki.core.bean.PageInfo;
import com.ralvalor.pki.core.constants.RedisKey;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

/**
 * Spring singleton service. Every instance field below except the logger and sdf is injected, so
 * one instance, and its single sdf, is shared by all request threads.
 */
@Service
public class AuditLogServiceImpl implements AuditLogService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    private static final String SM3_WITH_SM2 = GMSSLSignatureAlgorithm.SM3_WITH_SM2.getSigAlgName();
    private static final String SHA1_WITH_RSA = GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName();
    /**
     * The one algorithm name passed to the RSA sign and verify helpers for the server signature,
     * in every write path and in both verifiers.
     */
    private static final String SHA256_WITH_RSA = GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName();
    /**
     * Fraction of the configured maximum row count at which getArchiveMsgInfo starts warning. With
     * a limit of 1000 the threshold is 1000 × 0.8 = 800.0, so 800 rows warn and 799 do not.
     */
    private static double ARCHIVE_PERCENT = 0.8;

    /**
     * Shared formatter the three save paths use to round the operate time to whole seconds.
     * SimpleDateFormat keeps internal parse state, so every use is wrapped in synchronized (sdf).
     * The two-digit year is rebuilt on parse by SimpleDateFormat's two-digit-year rule.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

    @Resource
    private AuditLogDao auditLogDao;
    @Resource
    private CaServerCertDao caServerCertDao;
    @Resource
    private ManagerCertDataDao managerCertDataDao;
    /**
     * Used only for the operator and auditor signature checks, with key and digest algorithm codes
     * mapped from the signed package's OIDs.
     */
    @Resource
    private HsmManager hsmManager;
    /**
     * Source of the root configuration path handed to getCaCurrServerKey when a software server
     * key is needed.
     */
    @Resource
    private Environment env;
    @Resource
    private ArchiveLogDao archiveLogDao;
    @Resource
    private AdminRoleDao adminRoleDao;
    @Autowired
    private ConfigFileService configFileService;
    /**
     * Supplies the admin CA's current software server key. It is not consulted when SM2 signing
     * goes to the configured hardware device.
     */
    @Resource
    private ICaManageCertService iCaManageCertService;

    /**
     * Links between audit periods and log ids. Both archive paths delete the links of the rows
     * they move out of the log table.
     */
    @Resource
    private PeriodAuditLogRelationDao periodAuditLogRelationDao;

    /**
     * Used only to read and set the archive lock key in doAutoArchiveOperateLogLock.
     */
    @Resource
    private RedisClient redisClient;

    /**
     * Builds, server-signs and stores one audit row for the logged-in operator, returning false on
     * any failure it catches. The operator's own signature is stored as given. The server
     * signature covers operatorBase64Encode() taken after the fields are set. Exceptions from
     * OperatorUtil or the AdminInfoDTO cast are not caught here and reach the caller. After
     * saving, the verification result is only logged, and the method still returns true.
     */
    @Override
    public boolean saveAuditLog(int operatorType, String operatorContext, int operatorResult, String operatorSign){
        // 构造需要存入数据库的实体
        AuditLogDO auditLogDO = new AuditLogDO();
        //操作者信息的获取
        Operator operator = OperatorUtil.getOperator();
        AdminInfoDTO currUser = (AdminInfoDTO) operator.getCurrUser();
        auditLogDO.setOperatorSubject(currUser.getDn());
        auditLogDO.setOperatorSn(currUser.getSn());
        auditLogDO.setOperatorCertId(currUser.getSignCertId());
        logger.info("存库时操作者ID{}", currUser.getSn());
        //存入时间的获取
        synchronized (sdf) {
            String format = sdf.format(new Date());
            try {
                Date date = sdf.parse(format);
                auditLogDO.setOperateTime(date);
            } catch (ParseException e){
                logger.error("时间转换异常",e);
                return false;
            }
        }
        auditLogDO.setOperatorType(String.valueOf(operatorType));
        auditLogDO.setOperateClientIp(currUser.getIp());
        auditLogDO.setOperateContent(operatorContext);
        auditLogDO.setOperateResult(operatorResult);
        auditLogDO.setOperateSign(operatorSign);
        // New rows start unaudited. doAuditLog refuses any row whose flag is already TRUE, so each
        // row can be audited once.
        auditLogDO.setIsAudit(AuditLogIsAuditEnum.FALSE.id);
        // database
        CaServerCertDo caServerCertDo = caServerCertDao.getCurrentCaServerCert();
        if (caServerCertDo == null) {
            logger.error("ca server cert is null!");
            return false;
        }
        auditLogDO.setServerCertId(caServerCertDo.getManageCertId());

        // 服务端签名获取、事件签名-----------
        // base64编码
        String content = auditLogDO.operatorBase64Encode();

        CaInfoVO caInfoVO = null;
        //签名
        try {

            String configPath = ConfigUtil.getRootConfigPath(env);
            // The admin CA entry comes from the static CA_INFO map. If it is absent, the next line
            // throws inside the try and the method returns false.
            caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            CaPwdBean caServerPwdConfig = caInfoVO.getCaServerPwdConfig();
            CaSoftServerPwdBean caSoftServerPwdBean = null;
            //判断是否是软算法
            if(!(caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue() && Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue())){
                // 获取软算法信息
                caSoftServerPwdBean = iCaManageCertService.getCaCurrServerKey(configPath);
                if(null == caSoftServerPwdBean){
                    logger.error("软算法信息配置为空");
                    return false;
                }
            }

            String sign = null;
            //RSA
            if(caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue()){
                sign = GMSSLRSASignUtils.signByBC(SHA256_WITH_RSA, caSoftServerPwdBean.getSignPrivateKey(), content);
            }

            //ECDSA
            else if(caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.getValue()){
                // The ECDSA helper returns raw signature bytes, so they are Base64-encoded here;
                // the verifiers decode the stored string before checking. The RSA and SM2 helpers'
                // string results are stored as returned.
                sign = Base64.toBase64String(GMSSLBCSignUtils.generateSignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(),caSoftServerPwdBean.getSignPrivateKey(),content.getBytes()));
            }

            //国密
            else if(caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue()){
                //bc
                if(Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_XDJA_HSM.intValue()){
                    sign = GMSSLSM2SignUtils.signByBC(caSoftServerPwdBean.getSignPrivateKey(), content);
                }
                //hsm
                else{
                    // Key slot and PIN come from the CA's server password config, not from the
                    // software key bean, which is null on this path.
                    Integer keyIndex = caServerPwdConfig.getKeyIndex();
                    String privateKeyPin = caServerPwdConfig.getPrivateKeyPin();
                    sign = GMSSLSM2SignUtils.signByYunhsm(keyIndex, privateKeyPin, content);
                }
            }
            else{
                // An admin CA key algorithm other than RSA, NIST or SM2 stops here, before
                // anything is saved.
                logger.error("不支持的签名算法");
                return false;
            }

            auditLogDO.setServerSign(sign);

            // save
            AuditLogDO savedLog = auditLogDao.saveLog(auditLogDO);
            // verify
            Result result = this.verifyOperateSign(savedLog);
            logger.info("result:{}",result);


        } catch (Exception e) {
            // Any exception while loading the key, signing, saving or verifying ends here as
            // false. A row already saved before a verification exception stays in the table.
            logger.error("ca server sign error!", e);

            return false;
        }

        /**
         * 返回结果处理
         */
        return true;
    }

    /**
     * Same flow and failure handling as the four-argument saveAuditLog. The only difference is
     * that operateModifyDetail is set on the row before the content string is built.
     */
    @Override
    public boolean saveAuditLog(int operatorType, String operatorContext, int operatorResult, String operatorSign, String operateModifyDetail) {
        // 构造需要存入数据库的实体
        AuditLogDO auditLogDO = new AuditLogDO();
        //操作者信息的获取
        Operator operator = OperatorUtil.getOperator();
        AdminInfoDTO currUser = (AdminInfoDTO) operator.getCurrUser();
        auditLogDO.setOperatorSubject(currUser.getDn());
        auditLogDO.setOperatorSn(currUser.getSn());
        auditLogDO.setOperatorCertId(currUser.getSignCertId());
        logger.info("存库时操作者ID{}", currUser.getSn());
        //存入时间的获取
        synchronized (sdf) {
            String format = sdf.format(new Date());
            try {
                Date date = sdf.parse(format);
                auditLogDO.setOperateTime(date);
            } catch (ParseException e){
                logger.error("时间转换异常",e);
                return false;
            }
        }
        auditLogDO.setOperatorType(String.valueOf(operatorType));
        auditLogDO.setOperateClientIp(currUser.getIp());
        auditLogDO.setOperateContent(operatorContext);
        auditLogDO.setOperateResult(operatorResult);
        auditLogDO.setOperateSign(operatorSign);
        auditLogDO.setOperateModifyDetail(operateModifyDetail);
        auditLogDO.setIsAudit(AuditLogIsAuditEnum.FALSE.id);
        // database
        CaServerCertDo caServerCertDo = caServerCertDao.getCurrentCaServerCert();
        if (caServerCertDo == null) {
            logger.error("ca server cert is null!");
            return false;
        }
        auditLogDO.setServerCertId(caServerCertDo.getManageCertId());

        // 服务端签名获取、事件签名-----------
        // base64编码
        String content = auditLogDO.operatorBase64Encode();

        CaInfoVO caInfoVO = null;
        //签名
        try {

            String configPath = ConfigUtil.getRootConfigPath(env);
            caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            CaPwdBean caServerPwdConfig = caInfoVO.getCaServerPwdConfig();
            CaSoftServerPwdBean caSoftServerPwdBean = null;
            //判断是否是软算法
            if(!(caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue() && Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue())){
                // 获取软算法信息
                caSoftServerPwdBean = iCaManageCertService.getCaCurrServerKey(configPath);
                if(null == caSoftServerPwdBean){
                    logger.error("软算法信息配置为空");
                    return false;
                }
            }

            String sign = null;
            //RSA
            if(caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue()){
                sign = GMSSLRSASignUtils.signByBC(SHA256_WITH_RSA, caSoftServerPwdBean.getSignPrivateKey(), content);
            }

            //ECDSA
            else if(caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.getValue()){
                sign = Base64.toBase64String(GMSSLBCSignUtils.generateSignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(),caSoftServerPwdBean.getSignPrivateKey(),content.getBytes()));
            }

            //国密
            else if(caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue()){
                //bc
                if(Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_XDJA_HSM.intValue()){
                    sign = GMSSLSM2SignUtils.signByBC(caSoftServerPwdBean.getSignPrivateKey(), content);
                }
                //hsm
                else{
                    Integer keyIndex = caServerPwdConfig.getKeyIndex();
                    String privateKeyPin = caServerPwdConfig.getPrivateKeyPin();
                    sign = GMSSLSM2SignUtils.signByYunhsm(keyIndex, privateKeyPin, content);
                }
            }
            else{
                logger.error("不支持的签名算法");
                return false;
            }

            auditLogDO.setServerSign(sign);

            // save
            AuditLogDO savedLog = auditLogDao.saveLog(auditLogDO);
            // verify
            Result result = this.verifyOperateSign(savedLog);
            logger.info("result:{}",result);


        } catch (Exception e) {
            logger.error("ca server sign error!", e);

            return false;
        }

        /**
         * 返回结果处理
         */
        return true;
    }


    /**
     * Same flow as saveAuditLog, but each failure becomes a CoreResult with code -1 and an
     * ErrorEnum. Time parsing and a missing software key give SERVER_INTERNAL_EXCEPTION, and a
     * missing current server certificate gives SIGN_CERT_OR_ENC_CERT_IS_EMPTY. An unsupported key
     * algorithm gives NOT_SUPPORTED_SIGN_ALG, and an exception while signing or saving gives
     * SERVER_INTERNAL_EXCEPTION. Success carries Result.success()'s code and no info, and the
     * post-save verification result is only logged.
     */
    @Override
    public CoreResult save(int operatorType, String operatorContext, int operatorResult, String operatorSign) {

        // 构造需要存入数据库的实体
        AuditLogDO auditLogDO = new AuditLogDO();

        //操作者信息的获取
        Operator operator = OperatorUtil.getOperator();
        AdminInfoDTO currUser = (AdminInfoDTO) operator.getCurrUser();

        auditLogDO.setOperatorSubject(currUser.getDn());
        auditLogDO.setOperatorSn(currUser.getSn());
        auditLogDO.setOperatorCertId(currUser.getSignCertId());
        logger.info("存库时操作者ID{}", currUser.getSn());
        //存入时间的获取
        synchronized (sdf) {
            String format = sdf.format(new Date());
            try {
                Date date = sdf.parse(format);
                auditLogDO.setOperateTime(date);
            } catch (ParseException e){
                logger.error("时间转换异常",e);
                return new CoreResult(-1, null,new ErrorBean(ErrorEnum.SERVER_INTERNAL_EXCEPTION.getCode(), ErrorEnum.SERVER_INTERNAL_EXCEPTION.getDesc()));
            }
        }
        auditLogDO.setOperatorType(String.valueOf(operatorType));
        auditLogDO.setOperateClientIp(currUser.getIp());
        auditLogDO.setOperateContent(operatorContext);
        auditLogDO.setOperateResult(operatorResult);
        auditLogDO.setOperateSign(operatorSign);
        auditLogDO.setIsAudit(AuditLogIsAuditEnum.FALSE.id);
        // database
        CaServerCertDo caServerCertDo = caServerCertDao.getCurrentCaServerCert();
        if (caServerCertDo == null) {
            logger.error("ca server cert is null!");
            return new CoreResult(-1, null,new ErrorBean(ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getCode(), ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getDesc()));
        }
        auditLogDO.setServerCertId(caServerCertDo.getManageCertId());

        // 服务端签名获取、事件签名-----------
        // base64编码
        String content = auditLogDO.operatorBase64Encode();

        CaInfoVO caInfoVO = null;
        //签名
        try {

            String configPath = ConfigUtil.getRootConfigPath(env);
            caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            CaPwdBean caServerPwdConfig = caInfoVO.getCaServerPwdConfig();
            CaSoftServerPwdBean caSoftServerPwdBean = null;
            //判断是否是软算法
            if(!(caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue() && Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue())){
                // 获取软算法信息
                caSoftServerPwdBean = iCaManageCertService.getCaCurrServerKey(configPath);
                if(null == caSoftServerPwdBean){
                    logger.error("软算法信息配置为空");
                    return new CoreResult(-1, null,new ErrorBean(ErrorEnum.SERVER_INTERNAL_EXCEPTION.getCode(), ErrorEnum.SERVER_INTERNAL_EXCEPTION.getDesc()));
                }
            }

            String sign = null;
            //RSA
            if(caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue()){
                sign = GMSSLRSASignUtils.signByBC(SHA256_WITH_RSA, caSoftServerPwdBean.getSignPrivateKey(), content);
            }

            //ECDSA
            else if(caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.getValue()){
                sign = Base64.toBase64String(GMSSLBCSignUtils.generateSignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(),caSoftServerPwdBean.getSignPrivateKey(),content.getBytes()));
            }

            //国密
            else if(caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue()){
                //bc
                if(Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_XDJA_HSM.intValue()){
                    sign = GMSSLSM2SignUtils.signByBC(caSoftServerPwdBean.getSignPrivateKey(), content);
                }
                //hsm
                else{
                    Integer keyIndex = caServerPwdConfig.getKeyIndex();
                    String privateKeyPin = caServerPwdConfig.getPrivateKeyPin();
                    sign = GMSSLSM2SignUtils.signByYunhsm(keyIndex, privateKeyPin, content);
                }
            }
            else{
                logger.error("不支持的签名算法");
                return new CoreResult(-1, null,new ErrorBean(ErrorEnum.NOT_SUPPORTED_SIGN_ALG.getCode(), ErrorEnum.NOT_SUPPORTED_SIGN_ALG.getDesc()));
            }

            auditLogDO.setServerSign(sign);

            // save
            AuditLogDO savedLog = auditLogDao.saveLog(auditLogDO);
            // verify
            Result result = this.verifyOperateSign(savedLog);
            logger.info("result:{}",result);


        } catch (Exception e) {
            logger.error("ca server sign error!", e);

            return new CoreResult(-1, null,new ErrorBean(ErrorEnum.SERVER_INTERNAL_EXCEPTION.getCode(), ErrorEnum.SERVER_INTERNAL_EXCEPTION.getDesc()));
        }

        /**
         * 返回结果处理
         */
        CoreResult coreResult = new CoreResult(Result.success().getCode(), null);

        return coreResult;
    }


    /**
     * Loads one row and maps it to AuditLogVO, adding display strings for type, result and audit
     * flag. A missing row and a DAO exception both give LOG_NOT_EXIST_OR_ARCHIVED, so callers
     * cannot tell them apart. With verify == 1 the signatures are checked live; with null or any
     * other value only the stored flag is shown.
     */
    @Override
    public CoreResult get(int id, Integer verify) {
        AuditLogDO auditLogDO;
        //根据id获取所有数据并存入bean
        try {
            auditLogDO = auditLogDao.get(id);
            if(null == auditLogDO){
                return new CoreResult(-1, null,new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(), ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
            }
        } catch (Exception e){
            logger.error("获取操作日志实例异常", e);
            return new CoreResult(-1, null,new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(), ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
        }
        AuditLogVO auditLogBO = new AuditLogVO();
        auditLogBO.setId(auditLogDO.getId());
        auditLogBO.setOperatorSubject(auditLogDO.getOperatorSubject());
        auditLogBO.setOperatorSn(auditLogDO.getOperatorSn());
        auditLogBO.setOperatorCertId(auditLogDO.getOperatorCertId());
        auditLogBO.setOperatorType(auditLogDO.getOperatorType());
        auditLogBO.setOperatorTypeString(AuditLogOperatorTypeEnum.getDescFromType(auditLogDO.getOperatorType()));
        auditLogBO.setOperateClientIp(auditLogDO.getOperateClientIp());
        auditLogBO.setOperateContent(auditLogDO.getOperateContent());
        auditLogBO.setOperateResult(auditLogDO.getOperateResult());
        auditLogBO.setOperateResultString(AuditLogResultEnum.getValueFromId(auditLogDO.getOperateResult()));
        auditLogBO.setOperateModifyDetail(auditLogDO.getOperateModifyDetail());
        auditLogBO.setOperateSign(auditLogDO.getOperateSign());
        auditLogBO.setIsAudit(auditLogDO.getIsAudit());
        auditLogBO.setIsAuditString(AuditLogIsAuditEnum.getValueFromId(auditLogDO.getIsAudit()));
        auditLogBO.setOperateTime(auditLogDO.getOperateTime());
        // When the stored isVerify is null, the VO verify fields stay unset unless verify == 1
        // fills them below.
        if(auditLogDO.getIsVerify() != null){
            auditLogBO.setIsVerify(auditLogDO.getIsVerify());
            auditLogBO.setIsVerifyString(AuditLogIsVerifyEnum.getValueFromId(auditLogDO.getIsVerify()));
        }
        //当此日志已审计不为空的属性，未审计是为null
        if(auditLogDO.getIsAudit() == AuditLogIsAuditEnum.TRUE.id) {
            auditLogBO.setAuditSubject(auditLogDO.getAuditSubject());
            auditLogBO.setAuditSn(auditLogDO.getAuditSn());
            auditLogBO.setAuditNote(auditLogDO.getAuditNote());
            auditLogBO.setAuditTime(auditLogDO.getAuditTime());
            auditLogBO.setAuditClientIp(auditLogDO.getAuditClientIp());
        }
        // Unaudited rows carry a server signature over operatorBase64Encode(). Audited rows were
        // re-signed by doAuditLog over operatorWithAuditInfoBase64Encode(). The verifier must
        // therefore follow isAudit, or a row signed correctly would fail the other check.
        if(null != verify && verify == 1){
            //验证日志签名
            logger.info("get audit log info with verify!");
            Result v;
            if(auditLogDO.getIsAudit() == AuditLogIsAuditEnum.FALSE.id){
                v = this.verifyOperateSign(auditLogDO);
            } else {
                v = this.verifyAuditOperateSign(auditLogDO);
            }

            // Every failure kind, from a missing certificate to a bad signature, collapses into
            // the value getInstance gives for false, and the live outcome replaces any stored
            // isVerify.
            AuditLogIsVerifyEnum isVerifyEnum = AuditLogIsVerifyEnum.getInstance(v.isSuccess());
            auditLogBO.setIsVerify(isVerifyEnum.id);
            auditLogBO.setIsVerifyString(isVerifyEnum.value);
        }


        CoreResult coreResult = new CoreResult(Result.success(auditLogBO).getCode(), Result.success(auditLogBO).getInfo());

        return coreResult;
    }

    /**
     * The DAO returns a plain list when pageNo and pageSize are both 0, and a PageInfo otherwise;
     * the two casts rely on that. Either way the rows become list VOs and the result carries code
     * 0. A null pageNo throws on unboxing; a null pageSize throws only when pageNo is 0, because
     * of the short-circuit.
     */
    @Override
    public CoreResult getAuditLogList(Integer pageNo, Integer pageSize, String operatorSubject, Integer operatorType, Integer isAudit,
                                      String startTime, String endTime) {
        // 查询结果为有分页或无分页 返回，此处类型转换，先强转换，再给前端（老做无分页的list无效）
        if(pageNo == 0 && pageSize == 0) {
            List<AuditLogListDO> list = (List) auditLogDao.getLogList(pageNo, pageSize, operatorSubject, operatorType, isAudit, startTime, endTime);
            return new CoreResult(0, this.generateListBO(list));
        }
        PageInfo list = (PageInfo) auditLogDao.getLogList(pageNo, pageSize, operatorSubject, operatorType, isAudit, startTime, endTime);
        // The page's raw rows are replaced in place by their VO form, keeping the paging fields
        // the DAO filled in.
        list.setDatas(this.generateListBO((List)list.getDatas()));
        return new CoreResult(0, list);
    }

    /**
     * Maps summary rows to list VOs in the same order, adding display strings for type, result and
     * audit flag. An empty list gives an empty list, and a null list throws.
     */
    private List<AuditLogListVO> generateListBO(List<AuditLogListDO> list){
        List<AuditLogListVO> infos = new ArrayList<>();
        for (AuditLogListDO logDO : list) {
            AuditLogListVO logVO = new AuditLogListVO();
            logVO.setId(logDO.getId());
            logVO.setOperatorSubject(logDO.getOperatorSubject());
            logVO.setOperatorType(logDO.getOperatorType());
            logVO.setOperatorTypeString(AuditLogOperatorTypeEnum.getDescFromType(logDO.getOperatorType()));
            logVO.setOperateClientIp(logDO.getOperateClientIp());
            logVO.setOperateResult(logDO.getOperateResult());
            logVO.setOperateResultString(AuditLogResultEnum.getValueFromId(logDO.getOperateResult()));
            logVO.setIsAudit(logDO.getIsAudit());
            logVO.setIsAuditString(AuditLogIsAuditEnum.getValueFromId(logDO.getIsAudit()));
            logVO.setOperateTime(logDO.getOperateTime());
            infos.add(logVO);
        }
        return infos;
    }

    /**
     * Marks one unaudited row as audited by the current user and re-signs it. The order matters:
     * the operator and server signatures are checked first, and a failure is returned with the
     * verifier's code and info. The audit fields are then filled before the wider content string
     * is built, so the new server signature covers them, and only then is the row updated. The
     * auditor's own signature comes from bean.getSign(); verifyAuditOperateSign checks it later
     * against the auditor's signing certificate.
     */
    @Override
    public CoreResult doAuditLog(AuditLogAuditReq req, AuditSignBean bean) {
        AuditLogDO auditLog;
        try {
            auditLog = auditLogDao.get(req.getId());
            if (null == auditLog) {
                return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(), ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
            }
        } catch (Exception e) {
            logger.error("获取操作日志实例异常", e);
            return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(), ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
        }
        // 当前日志是否已审计 已审计则返回
        if(auditLog.getIsAudit() == AuditLogIsAuditEnum.TRUE.id){
            return new CoreResult(-1, null, new ErrorBean(ErrorEnum.AUDIT_LOG_IS_ALREADY_AUDITED.getCode(), ErrorEnum.AUDIT_LOG_IS_ALREADY_AUDITED.getDesc()));
        }

        // 验证当前日志事件签名 true：继续后续操作 false，验签失败 返回错误
        Result auditVerifyResult = this.verifyOperateSign(auditLog);
        if(!auditVerifyResult.isSuccess()){
            // The verifier's code and info are passed through as they are. No ErrorBean is built
            // here, unlike in verify().
            return new CoreResult(auditVerifyResult.getCode(), auditVerifyResult.getInfo());
        }

        // 更新db实体
        // 服务端
        // auditSubject、auditClientIp、auditSn、isAudit、auditNote、auditTime、auditCertId、auditSign、isVerify
        auditLog.setAuditSign(bean.getSign());
        auditLog.setIsAudit(AuditLogIsAuditEnum.TRUE.id);
        Operator operator = OperatorUtil.getOperator();
        AdminInfoDTO currUser = (AdminInfoDTO) operator.getCurrUser();
        // 来自请求
        auditLog.setAuditNote(req.getAuditNote());
        // 数据库
        auditLog.setAuditTime(new Date());
        auditLog.setAuditSn(currUser.getSn());
        auditLog.setAuditCertId(currUser.getSignCertId());
        // isVerify is taken from the request as sent, not from the check made above.
        auditLog.setIsVerify(req.getIsVerify());
        auditLog.setAuditSubject(currUser.getDn());
        auditLog.setAuditClientIp(currUser.getIp());

        // Built after every audit field is set. verifyAuditOperateSign rebuilds the same string
        // from the stored row.
        String content = auditLog.operatorWithAuditInfoBase64Encode();


        // database
        CaServerCertDo caServerCertDo = caServerCertDao.getCurrentCaServerCert();
        if (caServerCertDo == null) {
            logger.error("ca server cert is null!");
            return new CoreResult(-1, null,new ErrorBean(ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getCode(), ErrorEnum.SIGN_CERT_OR_ENC_CERT_IS_EMPTY.getDesc()));
        }
        try {
            CaInfoVO caInfoVO = null;
            String configPath = ConfigUtil.getRootConfigPath(env);
            caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            CaPwdBean caServerPwdConfig = caInfoVO.getCaServerPwdConfig();
            CaSoftServerPwdBean caSoftServerPwdBean = null;
            //判断是否是软算法
            if(!(caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue() && Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue())){
                // 获取软算法信息
                caSoftServerPwdBean = iCaManageCertService.getCaCurrServerKey(configPath);
                if(null == caSoftServerPwdBean){
                    logger.error("软算法信息配置为空");
                    return new CoreResult(-1, null,new ErrorBean(ErrorEnum.SERVER_INTERNAL_EXCEPTION.getCode(), ErrorEnum.SERVER_INTERNAL_EXCEPTION.getDesc()));
                }
            }

            String sign = null;
            //RSA
            if(caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue()){
                sign = GMSSLRSASignUtils.signByBC(SHA256_WITH_RSA, caSoftServerPwdBean.getSignPrivateKey(), content);
            }

            //ECDSA
            else if(caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.getValue()){
                sign =Base64.toBase64String( GMSSLBCSignUtils.generateSignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(),caSoftServerPwdBean.getSignPrivateKey(),content.getBytes()));
            }


            //国密
            else if(caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue()){
                //bc
                if(Constants.CRYPT_DEVICE_TYPE.intValue() != Constants.CRYPT_DEVICE_XDJA_HSM.intValue()){
                    sign = GMSSLSM2SignUtils.signByBC(caSoftServerPwdBean.getSignPrivateKey(), content);
                }
                //hsm
                else{
                    Integer keyIndex = caServerPwdConfig.getKeyIndex();
                    String privateKeyPin = caServerPwdConfig.getPrivateKeyPin();
                    sign = GMSSLSM2SignUtils.signByYunhsm(keyIndex, privateKeyPin, content);
                }

            }else{
                logger.error("不支持的签名算法");
                // This path reports UNSUPPORTED_ALGORITHM_EXCEPTION, while save() uses
                // NOT_SUPPORTED_SIGN_ALG for the same case.
                return new CoreResult(-1, null,new ErrorBean(ErrorEnum.UNSUPPORTED_ALGORITHM_EXCEPTION.getCode(), ErrorEnum.UNSUPPORTED_ALGORITHM_EXCEPTION.getDesc()));
            }

            // serverSign is overwritten, so the earlier signature over the narrower encoding is
            // not kept on the row.
            auditLog.setServerSign(sign);
            auditLog.setServerCertId(caServerCertDo.getManageCertId());
        } catch (Exception e) {
            logger.error("ca server sign error!", e);
            return new CoreResult(-1, null,new ErrorBean(ErrorEnum.SERVER_INTERNAL_EXCEPTION.getCode(), ErrorEnum.SERVER_INTERNAL_EXCEPTION.getDesc()));
        }
        // 服务端

        int i = auditLogDao.update(auditLog);
        if(i == 1){
            return new CoreResult(0, null);
        }
        return new CoreResult(-1, null, new ErrorBean(ErrorEnum.AUDIT_LOG_UPDATE_IS_FAILURE.getCode(), ErrorEnum.AUDIT_LOG_UPDATE_IS_FAILURE.getDesc()));
    }


    /**
     * Returns the raw AuditLogDO, signatures included, wrapped in CoreResult.success, with no VO
     * mapping or verification. Lookup failures are handled as in get().
     */
    @Override
    public Object getOperateLogById(int id) {
        AuditLogDO auditLogDO;
        // 根据日志id，获取实体
        try {
            auditLogDO = auditLogDao.get(id);
            if (null == auditLogDO) {
                return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(), ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
            }
        } catch (Exception e) {
            logger.error("获取操作日志实例异常", e);
            return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(), ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
        }

        return CoreResult.success(auditLogDO);
    }


    /**
     * Checks a row through verifyAuditOperateSign whatever its isAudit value, so it uses the audit
     * certificate, the audit signature and the wider encoding. On success the ErrorBean is empty;
     * on failure it carries the enum's code and description.
     */
    @Override
    public CoreResult verify(int id) {

        AuditLogDO auditLogDO;
        try {
            auditLogDO = auditLogDao.get(id);
            if (null == auditLogDO) {
                return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(), ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
            }
        } catch (Exception e) {
            logger.error("获取操作日志实例异常", e);
            return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(), ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
        }
        Result result = this.verifyAuditOperateSign(auditLogDO);
        //处理错误信息
        ErrorEnum errorEnum = result.getError();
        ErrorBean errorBean = new ErrorBean();
        if(null != errorEnum){
            errorBean = new ErrorBean(errorEnum.getCode(), errorEnum.getDesc());
        }

        return new CoreResult(result.getCode(),result.getInfo(),errorBean);
    }

    /**
     * 校验操作日志实例
     * @param auditLogDO
     * @return
     */
    private Result verifyOperateSign(AuditLogDO auditLogDO){
        logger.info("verify:{}",auditLogDO);
        // 1 先根据operator 证书ID 获取证书，然后验证签名对比，
        ManageCertDataDO operateCertDataDO = managerCertDataDao.queryManagerCertDataById(auditLogDO.getOperatorCertId());
        if(operateCertDataDO == null){
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }
        logger.info("证书：{}" , operateCertDataDO.getData());
        // A certificate string that does not parse gives CERT_FORMAT_ERROE before any signature
        // work.
        X509Certificate operateCert = CertUtil.getCertFromStr(operateCertDataDO.getData());
        if(operateCert == null){
            return Result.failure(ErrorEnum.CERT_FORMAT_ERROE);
        }
        boolean verifySignedData = false;

        try {
            SignedDataInfo signedDataInfo = SignedDataUtil.resolve(auditLogDO.getOperateSign());
            byte[] sourceData = signedDataInfo.getContent();
            byte[] signData = signedDataInfo.getSignData();
            String signAlgOId = signedDataInfo.getSignAlgOId();
            String digestAlgOId = signedDataInfo.getDigestAlgOId();

            // 验证签名，这里已经知道签名，jdk的 Signature.initVerify 方法初始化需要签名算法的。
            int keyAlg;
            int digestAlg;
            // Only four pairs are accepted: SM2 with SM3, RSA with SHA-256, RSA with SHA-1, and a
            // ECDSA signature OID (prime256v1, ecdsa-with-SHA256 or id-ecPublicKey) with SHA-256. Any other pair fails as an operator-signature
            // failure. A null signature OID reaches the last test, throws there and ends in that
            // same failure.
            if(GMObjectIdentifiers.sm2sign.getId().equalsIgnoreCase(signAlgOId) && GMObjectIdentifiers.sm3.getId().equalsIgnoreCase(digestAlgOId)){
                keyAlg = KeyAlgEnum.SM2.getValue();
                digestAlg = DigestAlgEnum.SM3.getValue();
            }
            else if(PKCSObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(signAlgOId) && NISTObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOId)){
                keyAlg = KeyAlgEnum.RSA.getValue();
                digestAlg = DigestAlgEnum.SHA256.getValue();
            }
            else if(PKCSObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(signAlgOId) && OIWObjectIdentifiers.idSHA1.getId().equalsIgnoreCase(digestAlgOId)){
                keyAlg = KeyAlgEnum.RSA.getValue();
                digestAlg = DigestAlgEnum.SHA1.getValue();
            }
            else if(signedDataInfo.isEcdsaSignAlg() && NISTObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOId) ){
                keyAlg = KeyAlgEnum.NIST.getValue();
                digestAlg = DigestAlgEnum.SHA256.getValue();
            }
            else{
                logger.error("不支持的 signAlgOId {} digestAlgOId {}",signAlgOId,digestAlgOId);
                return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);

            }
            verifySignedData = hsmManager.verifySign(keyAlg,digestAlg, operateCert.getPublicKey(),sourceData, signData);

        } catch (Exception e){
            // Package parse errors and verifier exceptions are reported the same way as a
            // signature that does not match.
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }
        // 验证签名失败
        if(!verifySignedData){
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }

        // 2 验证完操作者签名后，在对服务端签名、
        // 服务器签名证书
        ManageCertDataDO manageCertDataDO = managerCertDataDao.queryManagerCertDataById(auditLogDO.getServerCertId());
        if(manageCertDataDO == null){
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }
        X509Certificate serverCert = CertUtil.getCertFromStr(manageCertDataDO.getData());
        boolean verify = false;
        // The branch follows the admin CA's key algorithm as configured now, mirroring how the
        // save paths chose it. A key algorithm outside the three handled leaves verify false, so
        // the row fails.
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        try {
            if (caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue()) {
                if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()){
                    // SM2 is verified on the hardware device exactly when that is the configured
                    // device type, matching the signing choice in the save paths.
                    verify = GMSSLSM2SignUtils.verifyByYunhsm(serverCert.getPublicKey(), auditLogDO.operatorBase64Encode(), auditLogDO.getServerSign());
                }else {
                    verify = GMSSLSM2SignUtils.verifyByBC(serverCert.getPublicKey(), auditLogDO.operatorBase64Encode(), auditLogDO.getServerSign());
                }
            } else if (caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue()) {
                verify = GMSSLRSASignUtils.verifyByBC(SHA256_WITH_RSA, serverCert.getPublicKey(), auditLogDO.operatorBase64Encode(), auditLogDO.getServerSign());
            } else if (caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.getValue()) {
                // ECDSA signatures were stored Base64-encoded, so they are decoded to bytes here.
                // The content string is turned into bytes with the platform default charset, the
                // same way it was signed.
                verify = GMSSLBCSignUtils.verifySignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(),serverCert.getPublicKey(),auditLogDO.operatorBase64Encode().getBytes(),Base64.decode(auditLogDO.getServerSign()));
            } else {
                logger.error("verify audit unknown Constants.BASE_ALG_TYPE {}",caInfoVO.getKeyAlg());
            }
        }catch (Exception e){
            logger.error("verify audit error",e);
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }

        if(verify){
            return Result.success();
        }else {
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }
    }

    /**
     * 校验操作日志实例
     * @param auditLogDO
     * @return
     */
    private Result verifyAuditOperateSign(AuditLogDO auditLogDO){
        logger.info("verify:{}",auditLogDO);
        // 1 先根据operator 证书ID 获取证书，然后验证签名对比，
        ManageCertDataDO operateCertDataDO = managerCertDataDao.queryManagerCertDataById(auditLogDO.getAuditCertId());
        if(operateCertDataDO == null){
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }
        logger.info("证书：{}" , operateCertDataDO.getData());
        X509Certificate operateCert = CertUtil.getCertFromStr(operateCertDataDO.getData());
        if(operateCert == null){
            return Result.failure(ErrorEnum.CERT_FORMAT_ERROE);
        }
        boolean verifySignedData = false;

        try {
            SignedDataInfo signedDataInfo = SignedDataUtil.resolve(auditLogDO.getAuditSign());
            byte[] sourceData = signedDataInfo.getContent();
            byte[] signData = signedDataInfo.getSignData();
            String signAlgOId = signedDataInfo.getSignAlgOId();
            String digestAlgOId = signedDataInfo.getDigestAlgOId();

            // 验证签名，这里已经知道签名，jdk的 Signature.initVerify 方法初始化需要签名算法的。
            int keyAlg;
            int digestAlg;
            // The accepted OID pairs, and the result for any other pair, are the same as in
            // verifyOperateSign.
            if(GMObjectIdentifiers.sm2sign.getId().equalsIgnoreCase(signAlgOId) && GMObjectIdentifiers.sm3.getId().equalsIgnoreCase(digestAlgOId)){
                keyAlg = KeyAlgEnum.SM2.getValue();
                digestAlg = DigestAlgEnum.SM3.getValue();
            }
            else if(PKCSObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(signAlgOId) && NISTObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOId)){
                keyAlg = KeyAlgEnum.RSA.getValue();
                digestAlg = DigestAlgEnum.SHA256.getValue();
            }
            else if(PKCSObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(signAlgOId) && OIWObjectIdentifiers.idSHA1.getId().equalsIgnoreCase(digestAlgOId)){
                keyAlg = KeyAlgEnum.RSA.getValue();
                digestAlg = DigestAlgEnum.SHA1.getValue();
            }
            else if(signedDataInfo.isEcdsaSignAlg() && NISTObjectIdentifiers.id_sha256.getId().equalsIgnoreCase(digestAlgOId) ){
                keyAlg = KeyAlgEnum.NIST.getValue();
                digestAlg = DigestAlgEnum.SHA256.getValue();
            }
            else{
                logger.error("不支持的 signAlgOId {} digestAlgOId {}",signAlgOId,digestAlgOId);
                return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);

            }
            verifySignedData = hsmManager.verifySign(keyAlg,digestAlg, operateCert.getPublicKey(),sourceData, signData);

        } catch (Exception e){
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }
        // 验证签名失败
        if(!verifySignedData){
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }

        // 2 验证完操作者签名后，在对服务端签名、
        // 服务器签名证书
        ManageCertDataDO manageCertDataDO = managerCertDataDao.queryManagerCertDataById(auditLogDO.getServerCertId());
        if(manageCertDataDO == null){
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }
        X509Certificate serverCert = CertUtil.getCertFromStr(manageCertDataDO.getData());
        boolean verify = false;
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        try {
            if (caInfoVO.getKeyAlg() == KeyAlgEnum.SM2.getValue()) {
                if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()){
                    // This must be the same encoding doAuditLog signed. An audited row passes only
                    // while its stored fields still produce this exact string.
                    verify = GMSSLSM2SignUtils.verifyByYunhsm(serverCert.getPublicKey(), auditLogDO.operatorWithAuditInfoBase64Encode(), auditLogDO.getServerSign());
                }else {
                    verify = GMSSLSM2SignUtils.verifyByBC(serverCert.getPublicKey(), auditLogDO.operatorWithAuditInfoBase64Encode(), auditLogDO.getServerSign());
                }
            } else if (caInfoVO.getKeyAlg() == KeyAlgEnum.RSA.getValue()) {
                verify = GMSSLRSASignUtils.verifyByBC(SHA256_WITH_RSA, serverCert.getPublicKey(), auditLogDO.operatorWithAuditInfoBase64Encode(), auditLogDO.getServerSign());
            } else if (caInfoVO.getKeyAlg() == KeyAlgEnum.NIST.getValue()) {
                verify = GMSSLBCSignUtils.verifySignature(SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName(),serverCert.getPublicKey(),auditLogDO.operatorWithAuditInfoBase64Encode().getBytes(), Base64.decode(auditLogDO.getServerSign()));
            } else {
                logger.error("verify audit unknown Constants.BASE_ALG_TYPE {}",caInfoVO.getKeyAlg());
            }
        }catch (Exception e){
            logger.error("verify audit error",e);
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }

        if(verify){
            return Result.success();
        }else {
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }
    }


    /**-------------------------------归档相关----------------------------------**/

    @Override
    public CoreResult doArchiveOperateLog(String operatorSubject, Integer operatorType, Integer isAudit,
                                          String startTime, String endTime) {
        // Manual archive of the rows matching the filters: copies them to the archive table,
        // deletes them from the log table, then deletes their period links. With nothing to
        // archive it succeeds with archiveNum 0. If the archive insert reports 0 rows, it fails
        // before deleting anything and reports the matched count. On success archiveNum is the
        // insert count; the delete counts are only logged at debug level. Any exception returns -1
        // with a message string instead of the map.
        HashMap<String,Object> archiveMap = new HashMap<>();
        int archiveResult = 0;
        try{
            // The DAO result is cast to a list of full rows, which generateArchiveLogFromAuditLog
            // and the id loop below both need.
            List<AuditLogDO> auditLogDOS = (List) auditLogDao.archiveList(operatorSubject, operatorType, isAudit, startTime, endTime);
            if(null == auditLogDOS || auditLogDOS.isEmpty()){
                logger.info("手动归档操作日志 没有可归档的日志");
                archiveMap.put("archiveResult",AuditLogResultEnum.SUCCESS.value);
                archiveMap.put("archiveNum",0);
                return new CoreResult(0, archiveMap);
            }
            List<ArchiveLogDO> archiveLogDOList = this.generateArchiveLogFromAuditLog(auditLogDOS);
            archiveResult = archiveLogDao.saveArchiveLogList(archiveLogDOList);
            if(archiveResult == 0){
                archiveMap.put("archiveResult",AuditLogResultEnum.FAIL.value);
                archiveMap.put("archiveNum",auditLogDOS.size());
                return new CoreResult(-1, archiveMap);
            }
            // 归档到ARCHIVE_LOG表之后，删除原AUDIT_LOG表中的数据
            int deleteResult = auditLogDao.deleteAuditLogList(auditLogDOS);
            if(logger.isDebugEnabled()){
                logger.debug("手动归档 删除从AUDIT_LOG表 归档到ARCHIVE_LOG表 {} 数据" , deleteResult);
            }

            // Period links are keyed by log id, so the ids are collected from the archived rows.
            List<Long> auditLogIds = new ArrayList<>();
            for(AuditLogDO auditLogDO : auditLogDOS ){
                auditLogIds.add(auditLogDO.getId());
            }
            // 同时删除审计周期操作日志关联表数据
            int deletePeriodResult = periodAuditLogRelationDao.deletePeriodAuditLogRelationByAuditLogId(auditLogIds);
            if(logger.isDebugEnabled()){
                logger.debug("手动归档 删除PERIOD_AUDIT_LOG_RELATION表 归档到ARCHIVE_LOG表 {} 数据" , deletePeriodResult);
            }
            if(archiveResult != 0){
                archiveMap.put("archiveResult",AuditLogResultEnum.SUCCESS.value);
                archiveMap.put("archiveNum",archiveResult);
                return new CoreResult(0, archiveMap);
            }
            archiveMap.put("archiveResult",AuditLogResultEnum.FAIL.value);
            archiveMap.put("archiveNum",auditLogDOS.size());
            return new CoreResult(-1, archiveMap);
        }catch (Exception e){
            logger.error("手动归档操作日志出现异常",e);
            return new CoreResult(-1, "手动归档操作日志出现异常");
        }
    }

    /**
     * 生成带归档的操作日志原型
     * @param auditLogDOS
     * @return
     */
    private List<ArchiveLogDO> generateArchiveLogFromAuditLog(List<AuditLogDO> auditLogDOS){
        // Copies each row's same-named properties into a new ArchiveLogDO, skipping id so the
        // archive entity's id stays unset, and stamps archiveTime. Each row gets its own Date,
        // taken as the loop reaches it. The output keeps the input order and size.
        List<ArchiveLogDO> archiveLogDOList = new ArrayList<>();
        for(AuditLogDO auditLogDO : auditLogDOS){
            ArchiveLogDO archiveLogDO = new ArchiveLogDO();
            BeanUtils.copyProperties(auditLogDO,archiveLogDO,"id");
            //来自数据库
            archiveLogDO.setArchiveTime(new Date());
            archiveLogDOList.add(archiveLogDO);
        }
        return archiveLogDOList;
    }

    /**
     * 获取登录前提示信息 true：满足登录条件 false：不满足条件
     *
     * @return
     */
    @Override
    public Boolean isAllowLogin() {

        // 判断档案上限，如上限为空 或 则为不限制，直接返回。
        try {
            // Login is allowed while the log table holds fewer rows than the configured maximum:
            // with a limit of 1000, 999 rows allow login and 1000 block it. A missing config or
            // limit means no restriction. Any exception, from the config read or the count, falls
            // through to false and blocks login.
            ArchiveConfigBean archiveConfigBean = configFileService.getArchiveConfig();
            if(null == archiveConfigBean || archiveConfigBean.getMaxAuditLogLimit() == null){
                // 无归档配置 登录不限制
                return true;
            }

            int maxLogLimit = archiveConfigBean.getMaxAuditLogLimit();

            //  1 当前所有日志数量从AUDIT_LOG获取、
            int currentRecordNum = auditLogDao.getTotalRecords();

            //  2 与设置数量对比，如果小于设置值，登录，或者登录提示、
            if(maxLogLimit > currentRecordNum){
                return true;
            }else {
                //  3 如果大于设置值，阻止所有用户登录、
                return false;
            }

        }catch (Exception e){
            logger.error("获取登录许可或日志写入出现异常",e);
        }

        return false;
    }

    /**
     * Builds the auditor reminder from getOverAuditRecordNum with a day-level cut-off date. A
     * missing config or audit period, or a count of 0, gives success with null info. A non-zero
     * count gives code 0 with a message naming the count. An exception gives -1 with a message.
     */
    @Override
    public CoreResult getAuditMsgInfo() {
        try {
            //判断从配置文件中获取的参数是否为空，为空不提醒
            ArchiveConfigBean archiveConfigBean = configFileService.getArchiveConfig();
            if(null == archiveConfigBean || archiveConfigBean.getAuditLogPeriod() == null){
                // 不提醒
                return new CoreResult(Result.success().getCode(),null);
            }

            // A local day-level formatter rather than the shared sdf, so no lock is needed.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            long currentTime = DateTimeUtil.getStartTime(sdf.format(new Date()));
            long auditLogPeriod = archiveConfigBean.getAuditLogPeriod();
            // Days become milliseconds in long arithmetic, so large periods do not overflow int: 7
            // days give 7 × 86,400,000 = 604,800,000 ms. That span is subtracted from the value
            // DateTimeUtil.getStartTime gives for today's date string, and the result is formatted
            // back to yyyy-MM-dd as the cut-off.
            long logPeriod = auditLogPeriod * 24 * 3600 * 1000;
            String  compareTime= sdf.format(currentTime - logPeriod);
            //利用对比时间在数据库中查看是否有小于对比日期的日志
            long overAudit = auditLogDao.getOverAuditRecordNum(compareTime);
            //如果存在旧日志提醒管理员
            if(overAudit != 0){
                return new CoreResult(0, "有"+overAudit+"条日志已超审核周期，请及时进行审核");
            }else{
                return new CoreResult(Result.success().getCode(),null);
            }
        }catch (Exception e){
            return new CoreResult(-1, "获取审核提醒消息出现异常");
        }

    }

    /**
     * Warns once the log table reaches ARCHIVE_PERCENT of the configured maximum, comparing in
     * double: a limit of 1000 gives 800.0, so 800 rows warn. A missing config or limit means no
     * reminder (success, null info). An exception gives -1 with a message.
     */
    @Override
    public CoreResult getArchiveMsgInfo() {
        try {
            //判断从配置文件中获取的参数是否为空，为空不提醒
            ArchiveConfigBean archiveConfigBean = configFileService.getArchiveConfig();
            if(null == archiveConfigBean || archiveConfigBean.getMaxAuditLogLimit() == null){
                // 不提醒
                return new CoreResult(Result.success().getCode(),null);
            }
            long maxLogLimit = archiveConfigBean.getMaxAuditLogLimit();
            //获取log表中的日志总数与最大值对比
            long currentRecordNum = auditLogDao.getTotalRecords();

            //如果lo表中的日志数大于最大值乘以一定的比例（0.8），提示归档
            if(currentRecordNum >= (maxLogLimit * ARCHIVE_PERCENT)){
                return new CoreResult(0, "日志即将达到存储操作日志的最大规模，请及时进行归档");
            }else{
                return new CoreResult(Result.success().getCode(),null);
            }
        }catch (Exception e){
            return new CoreResult(-1, "获取归档提醒消息出现异常");
        }

    }


    /**
     * Scheduled archive of rows older than the configured number of days. Unlike the manual path,
     * it deletes period links and reports success only when the delete count equals the insert
     * count. On a mismatch it returns -1 with a message after both the insert and the delete have
     * run. A missing config or a flag other than 1 returns -1 before any query.
     */
    @Override
    public CoreResult doAutoArchiveOperateLog() {
        try{
            logger.info("自动归档审计日志线程=========线程名:" + Thread.currentThread().getName() +" 当前时间:" + DateUtils.getCurrDate());
            logger.debug("自动归档开始》》》》》》");
            HashMap<String,Object> archiveMap = new HashMap<>();

            //读取配置文件参数
            ArchiveConfigBean archiveConfigBean = configFileService.getArchiveConfig();
            //如果配置文件参数为空或者没有打开自动归档，不进行归档
            if(null == archiveConfigBean || archiveConfigBean.getAutoArchiveFlag() != 1){
                return new CoreResult(-1,"自动归档未开启");
            }
            // A fresh formatter per call, so the shared sdf lock is not needed. Its second-level
            // pattern is the same one the save paths use for the operate time.
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            //获取归档时间，以当前系统时间减去归档时间，得出归档对比时间
            long autoArchiveAgo = archiveConfigBean.getAutoArchiveAgo();
            // Days to milliseconds in long: 30 days give 30 × 86,400,000 = 2,592,000,000 ms, which
            // would not fit in an int. The cut-off is the current time minus that span, formatted
            // with the pattern above.
            long logArchiveAgo = autoArchiveAgo * 24 * 3600 * 1000;
            long currentTime = DateTimeUtil.getCurrentTime();
            String compareTime = sdf.format(currentTime - logArchiveAgo);
            List<AuditLogDO> auditLogDOS = (List) auditLogDao.autoArchiveList(compareTime);
            if(null == auditLogDOS || auditLogDOS.isEmpty()){
                logger.info("自动归档操作日志 没有可归档的日志");
                archiveMap.put("archiveResult",AuditLogResultEnum.SUCCESS.value);
                archiveMap.put("archiveNum",0);
                return new CoreResult(0, archiveMap);
            }else{
                List<ArchiveLogDO> archiveLogDOList = this.generateArchiveLogFromAuditLog(auditLogDOS);
                long archiveResult = archiveLogDao.saveArchiveLogList(archiveLogDOList);
                if(archiveResult != 0){
                    // 归档到ARCHIVE_LOG表之后，删除原AUDIT_LOG表中的数据
                    long deleteResult = auditLogDao.deleteAuditLogList(auditLogDOS);
                    // Period links are deleted and the success map is built only when every
                    // archived row was also deleted from the log table.
                    if(deleteResult == archiveResult){
                        if(logger.isDebugEnabled()){
                            logger.debug("自动归档 删除从AUDIT_LOG表 归档到ARCHIVE_LOG表 {} 数据" , deleteResult);
                        }

                        List<Long> auditLogIds = new ArrayList<>();
                        for(AuditLogDO auditLogDO : auditLogDOS ){
                            auditLogIds.add(auditLogDO.getId());
                        }

                        // 同时删除审计周期操作日志关联表数据
                        int deletePeriodResult = periodAuditLogRelationDao.deletePeriodAuditLogRelationByAuditLogId(auditLogIds);
                        if(logger.isDebugEnabled()){
                            logger.debug("自动归档 删除PERIOD_AUDIT_LOG_RELATION表 归档到ARCHIVE_LOG表 {} 数据" , deletePeriodResult);
                        }

                        archiveMap.put("archiveResult",AuditLogResultEnum.SUCCESS.value);
                        archiveMap.put("archiveNum",archiveResult);
                        logger.debug("自动归档结束》》》》》》");
                        return new CoreResult(0, archiveMap);
                    }
                    return new CoreResult(-1, "删除操作日志表数据异常");
                }
            }
            // Reached only when the archive insert returned 0. The failure carries the map with
            // the number of rows that were selected.
            archiveMap.put("archiveResult",AuditLogResultEnum.FAIL.value);
            archiveMap.put("archiveNum",auditLogDOS.size());
            logger.debug("自动归档结束》》》》》》");
            return new CoreResult(Result.failure(archiveMap).getCode(), Result.failure(archiveMap).getInfo());
        }catch (Exception e){
            logger.error("自动归档操作日志出现异常",e);
            return new CoreResult(-1, "自动归档操作日志出现异常");
        }

    }

    /**
     * Runs the automatic archive on one node only: the node that finds the lock key blank and sets
     * it first (SET NX) stores its address there for 60 seconds and archives; the others only log
     * the holder. The key is not removed afterwards; it expires on its own.
     */
    @Override
    public void doAutoArchiveOperateLogLock() {
        // The read before the lock skips the lock attempt when a holder is already recorded and
        // supplies the holder's address for the log. When two nodes both see a blank key, the lock
        // call decides between them.
        String lockIp = redisClient.get(RedisKey.LOCK_AUDIT_ARCHIVE);
        if (StringUtils.isBlank(lockIp) && redisClient.lock(RedisKey.LOCK_AUDIT_ARCHIVE, getAddressIp(), 60)) {
            doAutoArchiveOperateLog();
        } else {
            logger.info("scheduler lock audit archive ip : {}", lockIp);
        }
    }

    /**
     * Local host address, stored as the lock value so other nodes can log who holds the lock. On
     * failure this returns null, and the lock is then attempted with that null value.
     */
    private String getAddressIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            logger.error("获取服务器IP地址异常");
            return null;
        }
    }

    /**
     * Collects reminders for the current user. Only users whose role type is AUDITOR get the
     * audit-period and archive-size messages, each added when its sub-result reports success. If
     * isSuccess accepts a result with Result.success()'s code and null info, the key is still
     * added with a null value. Other roles get an info map without a msg key. A null role from the
     * lookup throws and ends as -1 with a message.
     */
    @Override
    public CoreResult getRemindMsg() {

        try {
            //获取当前登录者
            Operator operator = OperatorUtil.getOperator();
            AdminInfoDTO currUser = (AdminInfoDTO) operator.getCurrUser();
            RoleDO role = adminRoleDao.getRoleByManageCertId(currUser.getSignCertId());
            Map<String,Object> resultInfo = new HashMap<>();
            Map<String,Object> msgInfo = new HashMap<>();
            //判断当前用户的角色
            if (role.getType().intValue() == RoleTypeEnum.AUDITOR.getValue()) {
               //获取审核的提醒信息
                CoreResult auditMsgResult = this.getAuditMsgInfo();
                if(auditMsgResult.isSuccess()){
                    //判断结果中是否有相应的消息内容
                    msgInfo.put("auditMsg",auditMsgResult.getInfo());
                }
                //获取归档的提醒信息
                CoreResult archiveMsgResult = this.getArchiveMsgInfo();
                if(archiveMsgResult.isSuccess()){
                    msgInfo.put("archiveMsg",archiveMsgResult.getInfo());
                }
            }
            if(!msgInfo.isEmpty()){
                resultInfo.put("msg",msgInfo);
            }
            return new CoreResult(Result.success(resultInfo).getCode(), Result.success(resultInfo).getInfo());
        } catch (Exception e) {
            logger.error("获取提醒消息异常",e);
            return new CoreResult(-1,"获取提醒消息异常");
        }

    }

    /**
     * Reports only whether the row is still in the log table. A missing row, an archived row and a
     * lookup failure all give LOG_NOT_EXIST_OR_ARCHIVED, and success carries no info.
     */
    @Override
    public CoreResult existOrNot(int id) {
        // query database
        try {
            AuditLogDO auditLogDO = auditLogDao.get(id);
            if (null == auditLogDO) {
                return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(), ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
            }
        } catch (Exception e) {
            logger.error("判断操作日志实例存在异常", e);
            return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(), ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
        }
        return CoreResult.success();
    }
    
}
