/*
 * Records administrator operations as audit log rows countersigned with the RA server key, lets an
 * auditor verify and countersign them, and moves selected or old rows into an archive table. The
 * save methods read the logged-in admin from OperatorUtil, stamp the row, sign its
 * operatorBase64Encode content with the key of the cert from getNewRaCertInfo and store it
 * unaudited. doAuditLog first checks those signatures through verifyOperateSign, then adds the
 * auditor's data and replaces serverSign with a signature over operatorWithAuditInfoBase64Encode.
 * Which verify helper fits a row therefore depends on whether it has been audited, and get and
 * verify rely on that. Archive settings read from CommonVariable drive archiving, login refusal
 * and the reminder messages, and the scheduled archive runs only on the node that wins a Redis
 * lock.
 */
package com.ralvalor.pki.ra.service.manager.auditlog;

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
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditLogAuditReq;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.bean.ErrorBean;
import com.ralvalor.pki.core.bean.PageInfo;
import com.ralvalor.pki.core.constants.RedisKey;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.config.ArchiveConfigBean;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.core.util.time.DateUtils;
import com.ralvalor.pki.ra.manager.dao.AdminCertDao;
import com.ralvalor.pki.ra.manager.dao.AdminRoleDao;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.manager.dao.model.AdminCertDO;
import com.ralvalor.pki.ra.manager.dao.model.RaCertDO;
import com.ralvalor.pki.ra.manager.dao.model.RoleDO;
import com.ralvalor.pki.ra.service.manager.login.bean.CurrentAdminInfo;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;

import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuditLogServiceImpl implements AuditLogService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Spring-injected DAOs; auditLogDao holds the live log rows that almost every method here
     * reads or writes, while the archive methods move rows out of it into archiveLogDao.
     */
    @Autowired
    public AuditLogDao auditLogDao;
    @Autowired
    public AdminCertDao adminCertDao;
    @Autowired
    public RaCertDao raCertDao;
    @Autowired
    private ArchiveLogDao archiveLogDao;
    @Autowired
    private AdminRoleDao adminRoleDao;
    /**
     * Relation rows that reference audit logs by id; both archive paths delete the relations of
     * every archived log right after deleting the logs themselves.
     */
    @Autowired
    public PeriodAuditLogRelationDao periodAuditLogRelationDao;

    /**
     * Used only by doAutoArchiveOperateLogLock, to hold the cross-node archive lock.
     */
    @Autowired
    RedisClient redisClient;

    /**
     * Fraction of the configured maximum log count at which getArchiveMsgInfo starts warning; with
     * a limit of 10000 the warning appears once 8000 rows are stored.
     */
    private static double ARCHIVE_PERCENT = 0.8;

    /**
     * 86,400,000 ms; the int product stays below Integer.MAX_VALUE (2,147,483,647) before it is
     * widened to long, so it does not overflow.
     */
    private static long MS_PER_DAY = 1000 * 60 * 60 * 24;

    /**
     * Builds one audit row for the current admin, countersigns it with the RA server key and saves
     * it, reporting each failure as a distinct error code; no row is written on any failure path.
     * The two saveAuditLog overloads repeat these steps but return only true or false.
     */
    public CoreResult save(int operatorType, String operatorContext, int operatorResult, String operatorSign) {
        AuditLogDO auditLogDO = new AuditLogDO();
        // Without a logged-in admin there is no certificate DN, serial number or client IP to
        // record, so the call stops before building anything.
        Operator operator = OperatorUtil.getOperator();
        if (null == operator || null == operator.getCurrUser()) {
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN.code,
                            ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN.desc));
        }
        CurrentAdminInfo currentAdminInfo = (CurrentAdminInfo) operator.getCurrUser();
        auditLogDO.setOperatorSubject(currentAdminInfo.getCertDn());
        auditLogDO.setOperatorSn(currentAdminInfo.getCertSn());
        auditLogDO.setOperatorCertId(currentAdminInfo.getId());
        // Formatting and re-parsing drops the milliseconds, so the stored time is whole seconds:
        // 12:00:00.789 is saved as 12:00:00.000. The two-digit year is resolved by
        // SimpleDateFormat's default century window, which maps the current year back to itself.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        String format = sdf.format(new Date());
        Date date;
        try {
            date = sdf.parse(format);
            auditLogDO.setOperateTime(date);
        } catch (ParseException e) {
            logger.error("时间转换异常", e);
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.TIME_CONVERSION_EXCEPTION.code,
                            ErrorEnum.TIME_CONVERSION_EXCEPTION.desc));
        }
        auditLogDO.setOperatorType(String.valueOf(operatorType));
        auditLogDO.setOperateClientIp(currentAdminInfo.getClientIpAddress());
        auditLogDO.setOperateContent(operatorContext);
        auditLogDO.setOperateResult(operatorResult);
        auditLogDO.setOperateSign(operatorSign);
        // New rows start unaudited; doAuditLog rejects rows that are already marked audited, so
        // this value is what makes the row auditable later.
        auditLogDO.setIsAudit(AuditLogIsAuditEnum.FALSE.id);
        try {
            // 获取ra服务器证书的ID以及ra的签名值
            RaCertDO raServerCert = raCertDao.getNewRaCertInfo();
            // A missing RA cert means there is no key id to record and no algorithm to sign with,
            // so the row is not saved.
            if (null == raServerCert) {
                logger.error("获取RA服务器证书为空!");
                return new CoreResult(-1, null,
                        new ErrorBean(ErrorEnum.GET_RA_SERVER_CERT_EMPTY.code,
                                ErrorEnum.GET_RA_SERVER_CERT_EMPTY.desc));
            }
            // The cert id is kept with the row so verifyOperateSign can later load this same
            // certificate by id, even if getNewRaCertInfo returns a different one by then.
            auditLogDO.setServerCertId(raServerCert.getId());
            String content = auditLogDO.operatorBase64Encode();
            String sign = null;
            // The hardware module is used only when it is enabled (value 1) and the configured key
            // algorithm is SM2, compared case-insensitively; every other setting signs in software
            // with BouncyCastle and the configured RA private key. Both paths use the signature
            // algorithm named on the RA cert.
            if (1 == CommonVariable.getIsHsm() && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
                sign = HsmUtils.signByYunHsm(raServerCert.getSignAlg(), CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(), content);
            } else {
                sign = HsmUtils.signByBC(raServerCert.getSignAlg(), CommonVariable.getRaSignPriKey(), content);
            }
            // A null, empty or whitespace-only signature counts as a signing failure, so an
            // unsigned row is never stored.
            if (StringUtils.isBlank(sign)) {
                return new CoreResult(-1, null,
                        new ErrorBean(ErrorEnum.SIGN_BY_HSM_IS_ERROR.code, ErrorEnum.SIGN_BY_HSM_IS_ERROR.desc));
            }
            auditLogDO.setServerSign(sign);
            // Reached only after signing succeeded, so every row this method stores carries both
            // the operator's operateSign and the server's serverSign.
            auditLogDao.saveLog(auditLogDO);
        } catch (CryptoException | SdfSDKException e) {
            logger.error("RA服务器证书签名异常!", e);
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.RA_SERVER_CERT_SIGN_EXCEPTION.code, ErrorEnum.RA_SERVER_CERT_SIGN_EXCEPTION.desc));
        } catch (Exception e) {
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.RA_SERVER_CERT_SIGN_EXCEPTION.code, ErrorEnum.RA_SERVER_CERT_SIGN_EXCEPTION.desc));
        }
        return new CoreResult(0,null);
    }

    /**
     * Same steps as save, but every failure collapses to false, so the caller cannot tell a
     * missing login from a signing or storage error.
     */
    public boolean saveAuditLog(int operatorType, String operatorContext, int operatorResult, String operatorSign) {
        AuditLogDO auditLogDO = new AuditLogDO();
        Operator operator = OperatorUtil.getOperator();
        if (null == operator || null == operator.getCurrUser()) {
            return false;
        }
        CurrentAdminInfo currentAdminInfo = (CurrentAdminInfo) operator.getCurrUser();
        auditLogDO.setOperatorSubject(currentAdminInfo.getCertDn());
        auditLogDO.setOperatorSn(currentAdminInfo.getCertSn());
        auditLogDO.setOperatorCertId(currentAdminInfo.getId());
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        String format = sdf.format(new Date());
        Date date;
        try {
            date = sdf.parse(format);
            auditLogDO.setOperateTime(date);
        } catch (ParseException e) {
            logger.error("时间转换异常", e);
            return false;
        }
        auditLogDO.setOperatorType(String.valueOf(operatorType));
        auditLogDO.setOperateClientIp(currentAdminInfo.getClientIpAddress());
        auditLogDO.setOperateContent(operatorContext);
        auditLogDO.setOperateResult(operatorResult);
        auditLogDO.setOperateSign(operatorSign);
        auditLogDO.setIsAudit(AuditLogIsAuditEnum.FALSE.id);
        try {
            // 获取ra服务器证书的ID以及ra的签名值
            RaCertDO raServerCert = raCertDao.getNewRaCertInfo();
            if (null == raServerCert) {
                logger.error("获取RA服务器证书为空!");
                return false;
            }
            auditLogDO.setServerCertId(raServerCert.getId());
            String content = auditLogDO.operatorBase64Encode();
            String sign = null;
            if (1 == CommonVariable.getIsHsm() && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
                sign = HsmUtils.signByYunHsm(raServerCert.getSignAlg(), CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(), content);
            } else {
                sign = HsmUtils.signByBC(raServerCert.getSignAlg(), CommonVariable.getRaSignPriKey(), content);
            }
            if(StringUtils.isBlank(sign)) {
                return false;
            }
            auditLogDO.setServerSign(sign);
            auditLogDao.saveLog(auditLogDO);
        } catch (CryptoException | SdfSDKException e) {
            logger.error("RA服务器证书签名异常!", e);
            return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Same as the four-argument saveAuditLog, but it also records operateModifyDetail before the
     * row is encoded and signed.
     */
    public boolean saveAuditLog(int operatorType, String operatorContext, int operatorResult, String operatorSign, String operateModifyDetail) {
        AuditLogDO auditLogDO = new AuditLogDO();
        Operator operator = OperatorUtil.getOperator();
        if (null == operator || null == operator.getCurrUser()) {
            return false;
        }
        CurrentAdminInfo currentAdminInfo = (CurrentAdminInfo) operator.getCurrUser();
        auditLogDO.setOperatorSubject(currentAdminInfo.getCertDn());
        auditLogDO.setOperatorSn(currentAdminInfo.getCertSn());
        auditLogDO.setOperatorCertId(currentAdminInfo.getId());
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        String format = sdf.format(new Date());
        Date date;

        try {
            date = sdf.parse(format);
            auditLogDO.setOperateTime(date);
        } catch (ParseException e) {
            logger.error("时间转换异常", e);
            return false;
        }
        auditLogDO.setOperatorType(String.valueOf(operatorType));
        auditLogDO.setOperateClientIp(currentAdminInfo.getClientIpAddress());
        auditLogDO.setOperateContent(operatorContext);
        auditLogDO.setOperateResult(operatorResult);
        auditLogDO.setOperateSign(operatorSign);
        // Only this overload fills operateModifyDetail; rows saved by save or the other overload
        // leave it unset.
        auditLogDO.setOperateModifyDetail(operateModifyDetail);
        auditLogDO.setIsAudit(AuditLogIsAuditEnum.FALSE.id);
        try {
            // 获取ra服务器证书的ID以及ra的签名值
            RaCertDO raServerCert = raCertDao.getNewRaCertInfo();
            if (null == raServerCert) {
                logger.error("获取RA服务器证书为空!");
                return false;
            }
            auditLogDO.setServerCertId(raServerCert.getId());
            String content = auditLogDO.operatorBase64Encode();
            String sign = null;
            if (1 == CommonVariable.getIsHsm() && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
                sign = HsmUtils.signByYunHsm(raServerCert.getSignAlg(), CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(), content);
            } else {
                sign = HsmUtils.signByBC(raServerCert.getSignAlg(), CommonVariable.getRaSignPriKey(), content);
            }
            if (StringUtils.isBlank(sign)) {
                return false;
            }
            auditLogDO.setServerSign(sign);
            auditLogDao.saveLog(auditLogDO);
        } catch (CryptoException | SdfSDKException e) {
            logger.error("RA服务器证书签名异常!", e);
            return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Lists log rows filtered by subject, type, audit state and time range. The DAO returns
     * different shapes depending on the paging arguments, and each shape is converted to list VOs
     * by setDataList.
     */
    public CoreResult getAuditLogList(Integer pageNo,
                                      Integer pageSize,
                                      String operatorSubject,
                                      Integer operatorType,
                                      Integer isAudit,
                                      String startTime,
                                      String endTime) {
        // When both pageNo and pageSize are 0 the DAO result is treated as a plain list of every
        // match; any other combination is treated as a PageInfo whose data list is replaced in
        // place with VOs.
        if (pageNo == 0 && pageSize == 0) {
            List<AuditLogListDO> doList = (List<AuditLogListDO>)
                     auditLogDao.getLogList(pageNo, pageSize, operatorSubject,
                            operatorType, isAudit, startTime, endTime);
            return new CoreResult(0, setDataList(doList));
        } else {
            PageInfo list = (PageInfo) auditLogDao.getLogList(pageNo, pageSize, operatorSubject,
                    operatorType, isAudit, startTime, endTime);
            list.setDatas(setDataList((List) list.getDatas()));
            return new CoreResult(0, list);
        }
    }

    /**
     * Maps each list row to a VO, adding display strings for operator type, result and audit state
     * from the enum lookups; an empty input list gives an empty result.
     */
    private List<AuditLogListVO> setDataList(List<AuditLogListDO> list) {
        List<AuditLogListVO> infos = new ArrayList<>();
        for (Object obj : list) {
            AuditLogListDO logDo = (AuditLogListDO) obj;
            AuditLogListVO logVo = new AuditLogListVO();
            logVo.setId(logDo.getId());
            logVo.setOperatorSubject(logDo.getOperatorSubject());
            logVo.setOperatorType(logDo.getOperatorType());
            logVo.setOperatorTypeString(AuditLogOperatorTypeEnum.getDescFromType(logDo.getOperatorType()));
            logVo.setOperateClientIp(logDo.getOperateClientIp());
            logVo.setOperateResult(logDo.getOperateResult());
            logVo.setOperateResultString(AuditLogResultEnum.getValueFromId(logDo.getOperateResult()));
            logVo.setIsAudit(logDo.getIsAudit());
            logVo.setIsAuditString(AuditLogIsAuditEnum.getValueFromId(logDo.getIsAudit()));
            logVo.setOperateTime(logDo.getOperateTime());
            infos.add(logVo);
        }
        return infos;
    }

    /**
     * Audits one log row: rejects missing or already-audited rows, checks the operator and server
     * signatures, then stamps the auditor's identity and signature and re-signs the whole row with
     * the server key. After this, the row's serverSign covers operatorWithAuditInfoBase64Encode
     * rather than operatorBase64Encode, which is why verifyAuditOperateSign must be used for
     * audited rows.
     */
    public CoreResult doAuditLog(AuditLogAuditReq auditReq, AuditSignBean bean) {
        AuditLogDO auditLogDO;
        // 判断该操作日志是否存在
        try {
            // A DAO exception is reported the same way as a missing row, as not existing or
            // already archived.
            auditLogDO = auditLogDao.getLogById(auditReq.getId());
            if (null == auditLogDO) {
                return new CoreResult(-1, null,
                        new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code,
                                ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
            }
        } catch (Exception e) {
            logger.error("获取操作日志实例异常", e);
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code,
                            ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
        }
        // 判断该日志是否被审核过
        if (auditLogDO.getIsAudit() == AuditLogIsAuditEnum.TRUE.id) {
            // A row can be audited once only; a second attempt fails here before any signature
            // work is done.
            logger.error("该日志已经被审核过!");
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.LOG_IS_ALREADY_AUDIT.code,
                            ErrorEnum.LOG_IS_ALREADY_AUDIT.desc));
        }
        //验证操作签名
        Result auditVerifyResult = verifyOperateSign(auditLogDO);
        // The row is audited only if both the operator's PKCS#7 signature and the server
        // countersignature still verify, so a row with tampered fields cannot be marked audited.
        if (!auditVerifyResult.isSuccess()) {
            return new CoreResult(auditVerifyResult.getCode(), auditVerifyResult.getInfo());
        }
        // The auditor is the admin currently logged in; their DN, serial number and id are taken
        // from the session, not from the request.
        Operator operator = OperatorUtil.getOperator();
        if (null == operator || null == operator.getCurrUser()) {
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN.code,
                            ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN.desc));
        }
        CurrentAdminInfo currentAdminInfo = (CurrentAdminInfo) operator.getCurrUser();
        auditLogDO.setAuditClientIp(currentAdminInfo.getClientIpAddress());
        auditLogDO.setAuditCertId(currentAdminInfo.getId());
        auditLogDO.setAuditSn(currentAdminInfo.getCertSn());
        auditLogDO.setAuditSubject(currentAdminInfo.getCertDn());
        // The auditor's signature comes from the caller's sign bean as given; it is checked later
        // by verifyAuditOperateSign against the certificate found by auditSn.
        auditLogDO.setAuditSign(bean.getSign());
        // Unlike operateTime in the save methods, auditTime keeps its milliseconds because it is
        // not formatted and re-parsed.
        auditLogDO.setAuditTime(new Date());
        auditLogDO.setIsAudit(AuditLogIsAuditEnum.TRUE.id);
        auditLogDO.setAuditNote(auditReq.getAuditNote());
        // isVerify is copied from the request without being checked here.
        auditLogDO.setIsVerify(auditReq.getIsVerify());
        // 值签名
        String content = auditLogDO.operatorWithAuditInfoBase64Encode();
        // The content is encoded only after every audit field above is set, so the new server
        // signature is computed over the row as it will be stored.
        String sign = null;
        try {
            // The RA cert is fetched again and its id replaces serverCertId below, so later
            // verification loads the cert that produced this new signature, which may differ from
            // the one used at save time.
            RaCertDO raServerCert = raCertDao.getNewRaCertInfo();
            if (null == raServerCert) {
                logger.error("获取RA服务器证书为空!");
                return new CoreResult(-1, null,
                        new ErrorBean(ErrorEnum.GET_RA_SERVER_CERT_EMPTY.code,
                                ErrorEnum.GET_RA_SERVER_CERT_EMPTY.desc));
            }
            if (1 == CommonVariable.getIsHsm() && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
                sign = HsmUtils.signByYunHsm(raServerCert.getSignAlg(), CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(), content);
            } else {
                sign = HsmUtils.signByBC(raServerCert.getSignAlg(), CommonVariable.getRaSignPriKey(), content);
            }
            if (StringUtils.isBlank(sign)) {
                return new CoreResult(-1, null,
                        new ErrorBean(ErrorEnum.SIGN_BY_HSM_IS_ERROR.code, ErrorEnum.SIGN_BY_HSM_IS_ERROR.desc));
            }
            auditLogDO.setServerSign(sign);
            auditLogDO.setServerCertId(raServerCert.getId());
        } catch (Exception e) {
            // Any exception while fetching the cert or signing is reported as a server signature
            // verification failure, and the row is left unchanged in the database.
            logger.error("服务器签名值验签失败", e);
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL.code,
                            ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL.desc));
        }
        //保存审核结果
        int success = auditLogDao.updateLog(auditLogDO);
        // Success requires exactly one updated row; any other count, including 0, is reported as
        // an update failure.
        if (success == 1) {
            return new CoreResult(0, null);
        } else {
            logger.error("更新审核日志失败!");
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.UPDATE_AUDIT_IS_FAILURE.code,
                            ErrorEnum.UPDATE_AUDIT_IS_FAILURE.desc));
        }
    }

    /**
     * Returns the raw stored row wrapped in a CoreResult; despite the Object return type, every
     * path returns a CoreResult.
     */
    public Object getOperateLogById(int id) {
        AuditLogDO auditLogDO;
        try {
            auditLogDO = auditLogDao.getLogById(id);
            if (null == auditLogDO) {
                return new CoreResult(-1, null,
                        new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code,
                                ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
            }
        } catch (Exception e) {
            logger.error("获取操作日志实例异常", e);
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code,
                            ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
        }
        return CoreResult.success(auditLogDO);
    }

    /**
     * Builds the detail view of one log row and, when verify is 1, re-checks its signatures and
     * reports the outcome in isVerify instead of the stored value.
     */
    public CoreResult get(int id, Integer verify) {
        // 判断该操作日志是否存在
        AuditLogDO logDO;
        try {
            logDO = auditLogDao.getLogById(id);
            if (null == logDO) {
                return new CoreResult(-1, null,
                        new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code,
                                ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
            }
        } catch (Exception e) {
            logger.error("获取操作日志实例异常", e);
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code,
                            ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
        }
        AuditLogVO logVO = new AuditLogVO();
        logVO.setId(logDO.getId());
        logVO.setOperatorSubject(logDO.getOperatorSubject());
        logVO.setOperatorSn(logDO.getOperatorSn());
        logVO.setOperatorType(logDO.getOperatorType());
        logVO.setOperatorTypeString(AuditLogOperatorTypeEnum.getDescFromType(logDO.getOperatorType()));
        logVO.setOperateClientIp(logDO.getOperateClientIp());
        logVO.setOperateContent(logDO.getOperateContent());
        logVO.setOperateResult(logDO.getOperateResult());
        logVO.setOperateResultString(AuditLogResultEnum.getValueFromId((logDO.getOperateResult())));
        logVO.setOperateModifyDetail(logDO.getOperateModifyDetail());
        logVO.setOperateSign(logDO.getOperateSign());
        logVO.setIsAudit(logDO.getIsAudit());
        logVO.setIsAuditString(AuditLogIsAuditEnum.getValueFromId(logDO.getIsAudit()));
        logVO.setOperateTime(logDO.getOperateTime());
        // The stored isVerify is shown only when present; a null value leaves both VO fields
        // unset.
        if (logDO.getIsVerify() != null) {
            logVO.setIsVerify(logDO.getIsVerify());
            logVO.setIsVerifyString(AuditLogIsVerifyEnum.getValueFromId(logDO.getIsVerify()));
        }
        // Auditor details are copied only when the stored isAudit is 2; for any other value they
        // are left empty in the VO.
        if (logDO.getIsAudit() == 2) {
            logVO.setAuditSubject(logDO.getAuditSubject());
            logVO.setAuditSn(logDO.getAuditSn());
            logVO.setAuditNote(logDO.getAuditNote());
            logVO.setAuditTime(logDO.getAuditTime());
            logVO.setAuditClientIp(logDO.getAuditClientIp());
        }
        // A null verify or any value other than 1 skips signature checking and returns the stored
        // data only.
        if (verify != null && verify == 1) {
            logger.info("get audit log info with verify!");
            // 日志签名验签
            Result v;
            // A stored isAudit of 1 is checked against the operation-only encoding; any other
            // value uses the encoding that includes the audit fields. This matches which content
            // serverSign covers: save signs the operation-only form and doAuditLog replaces it
            // with the audit form.
            if (logDO.getIsAudit() == 1) {
                v = verifyOperateSign(logDO);
            } else {
                // 日志审核签名验签
                v = verifyAuditOperateSign(logDO);
            }
            // A failed check does not fail the request; the outcome is only reflected in the
            // returned isVerify fields.
            AuditLogIsVerifyEnum isVerifyEnum = AuditLogIsVerifyEnum.getInstance(v.isSuccess());
            logVO.setIsVerify(isVerifyEnum.id);
            logVO.setIsVerifyString(isVerifyEnum.value);
        }
        return new CoreResult(0, logVO);
    }

    /**
     * Checks the auditor signature and the server signature over the audit-inclusive encoding, and
     * returns the check's code and info directly.
     */
    public CoreResult verify(int id) {
        AuditLogDO auditLogDO;
        // 判断该操作日志是否存在
        try {
            auditLogDO = auditLogDao.getLogById(id);
            if (null == auditLogDO) {
                return new CoreResult(-1, null,
                        new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code,
                                ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
            }
        } catch (Exception e) {
            logger.error("获取操作日志实例异常", e);
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code,
                            ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
        }
        //值验签+审核
        Result result = verifyAuditOperateSign(auditLogDO);
         // When the check succeeded there is no ErrorEnum, so an empty ErrorBean is returned
         // rather than null.
         ErrorEnum errorEnum = result.getError();
        ErrorBean errorBean = new ErrorBean();
        if (null != errorEnum) {
            errorBean = new ErrorBean(errorEnum.code, errorEnum.desc);
        }
        return new CoreResult(result.getCode(), result.getInfo(), errorBean);
    }

    /**
     * 验证操作签名信息(验签+值验签)
     */
    private Result verifyOperateSign(AuditLogDO auditLogDO) {
        // 获取操作员证书
        String operatorSn = auditLogDO.getOperatorSn();
        // Loads the operator's admin certificate by the serial number stored in the row, with 2 as
        // the second argument; no match fails before any signature is checked.
        AdminCertDO adminCertDO = adminCertDao.getAdminCertInfo(operatorSn, 2);
        if (null == adminCertDO) {
            logger.error("获取操作员证书为空");
            return Result.failure(ErrorEnum.GET_OPERATOR_CERT_EMPTY);
        }
        String data = adminCertDO.getCertInfo();
        X509Certificate operatorCert;
        try {
            // Parsing errors for the stored certificate are caught by the outer handler and
            // reported as a certificate conversion error.
            operatorCert = CertUtils.getCertFromStr(data);
            //验签
            boolean ver;
            try {
                // The operator's signature is PKCS#7 signed data verified against the operator
                // certificate's public key; an exception and a false result both give the same
                // admin-signature failure.
                ver = SignedDataUtils.verifySignedData(auditLogDO.getOperateSign(), operatorCert.getPublicKey());
            } catch (Exception e) {
                logger.error("验证管理员操作签名失败", e);
                return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
            }
            if (!ver) {
                logger.error("验证管理员操作签名失败");
                return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
            }
            //值验签
            boolean verify;
            try {
                // Loads the RA cert by the id stored in the row, so the key that signed the row is
                // used. A null result or a parse error throws inside this block and is reported as
                // a server signature failure.
                RaCertDO raCertDO = raCertDao.queryRaCertDataById(auditLogDO.getServerCertId());
                X509Certificate raServerCert = CertUtils.getCertFromStr(raCertDO.getCertInfo());
                // Here the hardware path is taken whenever the HSM setting is nonzero. It takes
                // the Base64 strings as they are, while the BouncyCastle path takes the decoded
                // signature bytes first and the decoded content second.
                if (CommonVariable.getIsHsm() != 0) {
                    verify = HsmUtils.verifyCertByYunHsm(raServerCert.getSigAlgName(),
                            raServerCert.getPublicKey(), auditLogDO.operatorBase64Encode(), auditLogDO.getServerSign());
                } else {
                    verify = HsmUtils.verifyCertByBC(raServerCert.getSigAlgName(),
                            raServerCert.getPublicKey(), Base64.decode(auditLogDO.getServerSign()), Base64.decode(auditLogDO.operatorBase64Encode()));
                }
            } catch (Exception e) {
                logger.error("服务器签名值验签失败", e);
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
            // Success only when both the operator signature and the server countersignature
            // verify.
            if (verify) {
                return Result.success();
            } else {
                logger.error("服务器签名值验签失败");
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
        } catch (Exception e) {
            // Reached only for exceptions outside the two inner try blocks, in practice from
            // parsing the operator's certificate.
            logger.error("证书转换错误", e);
            return Result.failure(ErrorEnum.GENERATE_CERT_IS_ERROR);
        }
    }

    /**
     * 验证操作审核签名信息(验签+值验签)
     */
    private Result verifyAuditOperateSign(AuditLogDO auditLogDO) {
        // 获取审核员证书
        String auditSn = auditLogDO.getAuditSn();
        // Same two-stage check as verifyOperateSign, but it uses the auditor's certificate found
        // by auditSn and the encoding that includes the audit fields; a row that was never audited
        // has no auditor certificate to find and fails here.
        AdminCertDO adminCertDO = adminCertDao.getAdminCertInfo(auditSn, 2);
        if (null == adminCertDO) {
            logger.error("获取审计员证书为空");
            return Result.failure(ErrorEnum.GET_AUDITOR_CERT_EMPTY);
        }
        String data = adminCertDO.getCertInfo();
        X509Certificate operatorCert;
        try {
            operatorCert = CertUtils.getCertFromStr(data);
            //验签
            boolean ver;
            try {
                // auditSign is the auditor's PKCS#7 signature stored by doAuditLog; it is verified
                // with the auditor certificate's public key.
                ver = SignedDataUtils.verifySignedData(auditLogDO.getAuditSign(), operatorCert.getPublicKey());
            } catch (Exception e) {
                logger.error("验证审计员操作签名失败", e);
                return Result.failure(ErrorEnum.VERIFY_AUDITOR_SIGN_FAIL);
            }
            if (!ver) {
                logger.error("验证审计员操作签名失败");
                return Result.failure(ErrorEnum.VERIFY_AUDITOR_SIGN_FAIL);
            }
            //值验签
            boolean verify;
            try {
                // serverCertId was replaced during the audit, so this loads the cert that signed
                // the audit-inclusive content.
                RaCertDO raCertDO = raCertDao.queryRaCertDataById(auditLogDO.getServerCertId());
                X509Certificate raServerCert = CertUtils.getCertFromStr(raCertDO.getCertInfo());
                // The hardware/software choice and argument order are the same as in
                // verifyOperateSign; only the encoded content differs.
                if (CommonVariable.getIsHsm() != 0) {
                    verify = HsmUtils.verifyCertByYunHsm(raServerCert.getSigAlgName(),
                            raServerCert.getPublicKey(), auditLogDO.operatorWithAuditInfoBase64Encode(), auditLogDO.getServerSign());
                } else {
                    verify = HsmUtils.verifyCertByBC(raServerCert.getSigAlgName(),
                            raServerCert.getPublicKey(), Base64.decode(auditLogDO.getServerSign()), Base64.decode(auditLogDO.operatorWithAuditInfoBase64Encode()));
                }
            } catch (Exception e) {
                logger.error("服务器签名值验签失败", e);
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
            if (verify) {
                return Result.success();
            } else {
                logger.error("服务器签名值验签失败");
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
        } catch (Exception e) {
            logger.error("证书转换错误", e);
            return Result.failure(ErrorEnum.GENERATE_CERT_IS_ERROR);
        }
    }

    /**
     * Manual archive: queries rows matching the filters, copies them into the archive table, then
     * deletes the originals and their period relations. Copying happens before deleting, so a
     * failed save deletes nothing.
     */
    public CoreResult doArchiveOperateLog(String operatorSubject, Integer operatorType,
                                          Integer isAudit, String startTime, String endTime) {
        HashMap<String, Object> archiveMap = new HashMap<>();
        //按照条件查询审计日志并保存在归档日志表中
        try {
            // archiveList returns entity rows; the raw cast means the DAO must return AuditLogDO
            // elements.
            List<AuditLogDO> auditLogDOS = (List) auditLogDao.archiveList(operatorSubject,
                    operatorType, isAudit, startTime, endTime);
            // Having nothing to archive is a success with archiveNum 0, not an error.
            if (null == auditLogDOS || auditLogDOS.isEmpty()) {
                logger.info("手动归档操作日志 没有可归档的日志");
                archiveMap.put("archiveResult", AuditLogResultEnum.SUCCESS.value);
                archiveMap.put("archiveNum", 0);
                return new CoreResult(0, archiveMap);
            }
            List<ArchiveLogDO> archiveLogDOList = generateArchiveLogFromAuditLog(auditLogDOS);
            int archiveResult = archiveLogDao.saveArchiveLogList(archiveLogDOList);
            // A save count of 0 stops here with code -1 and reports how many rows were queried;
            // the audit rows and relations are left untouched.
            if (archiveResult == 0) {
                archiveMap.put("archiveResult", AuditLogResultEnum.FAIL.value);
                archiveMap.put("archiveNum", auditLogDOS.size());
                return new CoreResult(-1, archiveMap);
            }
            // Deletion uses the same list that was just copied, so only rows that were archived
            // are removed; the count is only logged.
            int deleteResult = auditLogDao.deleteAuditLogList(auditLogDOS);
            if (logger.isDebugEnabled()) {
                logger.debug("手动归档 删除从AUDIT_LOG表 归档到ARCHIVE_LOG表 {} 数据", deleteResult);
            }
            // Relation rows are deleted by log id after the logs themselves.
            List<Long> auditLogIds = new ArrayList<>();
            for (AuditLogDO auditLogDO : auditLogDOS) {
                auditLogIds.add(auditLogDO.getId());
            }
            int deletePeriodResult = periodAuditLogRelationDao.deletePeriodAuditLogRelationByAuditLogId(auditLogIds);
            if (logger.isDebugEnabled()) {
                logger.debug("手动归档 删除PERIOD_AUDIT_LOG_RELATION表 归档到ARCHIVE_LOG表 {} 数据", deletePeriodResult);
            }
            // archiveNum reports the number of archive rows saved, not the number of rows deleted.
            if (archiveResult != 0) {
                archiveMap.put("archiveResult", AuditLogResultEnum.SUCCESS.value);
                archiveMap.put("archiveNum", archiveResult);
                return new CoreResult(0, archiveMap);
            } else {
                archiveMap.put("archiveResult", AuditLogResultEnum.FAIL.value);
                archiveMap.put("archiveNum", auditLogDOS.size());
                return new CoreResult(-1, archiveMap);
            }
        } catch (Exception e) {
            // Any exception ends with code -1 and a message string; changes the DAOs made before
            // the exception are not undone by this method.
            logger.error("手动归档操作日志出现异常", e);
            return new CoreResult(-1, "手动归档操作日志出现异常");
        }
    }

    /**
     * 从查询到的审计日志封装为归档日志
     */
    private List<ArchiveLogDO> generateArchiveLogFromAuditLog(List<AuditLogDO> auditLogDOS) {
        // Converts audit rows to archive rows one to one, keeping their order; an empty input
        // gives an empty list.
        List<ArchiveLogDO> archiveLogDOList = new ArrayList<>();
        for (AuditLogDO auditLogDO : auditLogDOS) {
            ArchiveLogDO archiveLogDO = new ArchiveLogDO();
            // The id is excluded from copying so each archive row receives its own id instead of
            // reusing the audit log id.
            BeanUtils.copyProperties(auditLogDO, archiveLogDO, new String[]{"id"});
            // Each archive row gets its own new Date(), so times within one batch can differ by a
            // few milliseconds.
            archiveLogDO.setArchiveTime(new Date());
            archiveLogDOList.add(archiveLogDO);
        }
        return archiveLogDOList;
    }

    /**
     * Login is allowed while the stored log count is below the configured maximum: with a limit of
     * 10000, 9999 rows allow login and 10000 rows refuse it.
     */
    @Override
    public Boolean isAllowLogin() {
        try {
            ArchiveConfigBean archiveConfigBean = CommonVariable.getArchiveConfig();
            // Without archive config or without a maximum, there is no limit and login is always
            // allowed.
            if (null == archiveConfigBean || archiveConfigBean.getMaxAuditLogLimit() == null) {
                return true;
            }
            //可存储的日志数量限制
            int maxLogLimit = archiveConfigBean.getMaxAuditLogLimit();
            //获取当前存储的日志记录总数
            int currentRecordNum = auditLogDao.getTotalRecords();
            if (maxLogLimit > currentRecordNum) {
               return true;
            }
            return false;
        } catch (Exception e) {
            // A failure while reading the config or counting rows refuses login rather than
            // allowing it.
            logger.error("获取登录许可或日志写入出现异常", e);
            return false;
        }
    }

    /**
     * Builds a reminder when unaudited rows are older than the configured audit period; no config
     * or no period means no message.
     */
    public CoreResult getAuditMsgInfo() {
        try {
            ArchiveConfigBean archiveConfigBean = CommonVariable.getArchiveConfig();
            if (null == archiveConfigBean || archiveConfigBean.getAuditLogPeriod() == null) {
                return new CoreResult(0, null);
            }
            // The cutoff is computed at day granularity: the start of today as given by DateUtils
            // for today's yyyy-MM-dd string, minus the period, formatted back to yyyy-MM-dd.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            //获取当天开始时间
            long currentTime = DateUtils.getStartTime(sdf.format(new Date()));
            //获取超过审计周期的时间范围
            long auditLogPeriod = archiveConfigBean.getAuditLogPeriod();
            // Example: a 7-day period is 604,800,000 ms, so the cutoff string is the date 7 days
            // before today.
            long logPeriod = auditLogPeriod * MS_PER_DAY;
            //即小于该时间没有审核的日志已经超过审核周期了
            String compareTime = sdf.format(currentTime - logPeriod);
            //存在超过审核周期的未审核日志时需要提示
            long overAudit = auditLogDao.getOverAuditRecordNum(compareTime);
            // Any nonzero count produces the message with the count in it; zero returns success
            // with null info.
            if (overAudit != 0) {
                return new CoreResult(0, "有" + overAudit + "条日志已超审核周期，请及时进行审核");
            }
            return new CoreResult(0, null);
        } catch (Exception e) {
            return new CoreResult(-1, "获取审核提醒消息出现异常");
        }
    }

    /**
     * Warns once the stored log count reaches ARCHIVE_PERCENT of the configured maximum; without
     * config or a maximum there is no message.
     */
    public CoreResult getArchiveMsgInfo() {
        try {
            ArchiveConfigBean archiveConfigBean = CommonVariable.getArchiveConfig();
            if (null == archiveConfigBean || archiveConfigBean.getMaxAuditLogLimit() == null) {
                return new CoreResult(0, null);
            }
            //可存储的日志数量限制
            long maxLogLimit = archiveConfigBean.getMaxAuditLogLimit();
            //获取当前存储的日志记录总数
            long currentRecordNum = auditLogDao.getTotalRecords();
            // The comparison is done in double: with a limit of 10000 the threshold is 8000.0, so
            // 7999 rows give no message and 8000 do.
            if (currentRecordNum >= maxLogLimit * ARCHIVE_PERCENT) {
                return new CoreResult(0, "日志即将达到存储操作日志的最大规模，请及时进行归档");
            } else {
                return new CoreResult(0, null);
            }
        } catch (Exception e) {
            return new CoreResult(-1, "获取归档提醒消息出现异常");
        }
    }

    /**
     * Scheduled archive: selects rows older than autoArchiveAgo days, copies them into the archive
     * table and deletes the originals and their period relations. It runs only when the archive
     * config's autoArchiveFlag is 1.
     */
    public CoreResult doAutoArchiveOperateLog() {
        try {
            //按照条件查询审计日志并保存在归档日志表中
            logger.debug("自动归档开始》》》》》》");
            HashMap<String, Object> archiveMap = new HashMap<>();
            ArchiveConfigBean archiveConfigBean = CommonVariable.getArchiveConfig();
            // A missing config or any flag other than 1 returns code -1 without touching any
            // table.
            if (null == archiveConfigBean || archiveConfigBean.getAutoArchiveFlag() != 1) {
                return new CoreResult(-1, "自动归档未开启");
            }
            // The cutoff uses the same two-digit-year, whole-second format as the operateTime
            // values written by the save methods.
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            //超过多少天的日志需要自动归档
            long autoArchiveAgo = archiveConfigBean.getAutoArchiveAgo();
            // Example: 30 days gives 2,592,000,000 ms, which fits in long; the cutoff is exactly
            // 30 days before the current instant.
            long logArchiveAgo = autoArchiveAgo * MS_PER_DAY;
            //当前时间
            long currentTime = DateUtils.getCurrentTimeMillis();
            String compareTime = sdf.format(currentTime - logArchiveAgo);
            // autoArchiveList receives the cutoff string; rows are selected by the DAO against
            // that value.
            List<AuditLogDO> auditLogDOS = (List) auditLogDao.autoArchiveList(compareTime);
            if (null == auditLogDOS || auditLogDOS.isEmpty()) {
                logger.info("自动归档操作日志 没有可归档的日志");
                archiveMap.put("archiveResult", AuditLogResultEnum.SUCCESS.value);
                archiveMap.put("archiveNum", 0);
                return new CoreResult(0, archiveMap);
            }
            List<ArchiveLogDO> archiveLogDOList = generateArchiveLogFromAuditLog(auditLogDOS);
            // Rows are deleted only when at least one archive row was saved; a count of 0 leaves
            // all audit rows in place and reports the queried count as the failure size.
            int archiveResult = archiveLogDao.saveArchiveLogList(archiveLogDOList);
            //删除已归档的操作日志
            if (archiveResult != 0) {
                int deleteResult = auditLogDao.deleteAuditLogList(auditLogDOS);
                // If fewer or more rows were deleted than archived, the method returns -1 before
                // deleting period relations; the archive rows already saved stay in the archive
                // table.
                if (deleteResult != archiveResult) {
                    return new CoreResult(-1, "删除操作日志表数据异常");
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("自动归档 删除从AUDIT_LOG表 归档到ARCHIVE_LOG表 {} 数据", deleteResult);
                }
                List<Long> auditLogIds = new ArrayList<>();
                for (AuditLogDO auditLogDO : auditLogDOS) {
                    auditLogIds.add(auditLogDO.getId());
                }
                // Relations are removed only after the log delete count matched the archive count.
                int deletePeriodResult = periodAuditLogRelationDao.deletePeriodAuditLogRelationByAuditLogId(auditLogIds);
                if (logger.isDebugEnabled()) {
                    logger.debug("自动归档 删除PERIOD_AUDIT_LOG_RELATION表 归档到ARCHIVE_LOG表 {} 数据", deletePeriodResult);
                }
                archiveMap.put("archiveResult", AuditLogResultEnum.SUCCESS.value);
                archiveMap.put("archiveNum", archiveResult);
                logger.debug("自动归档结束》》》》》》");
                return new CoreResult(0, archiveMap);
            } else {
                // Failure path: nothing was deleted, and archiveNum reports how many rows had been
                // selected.
                archiveMap.put("archiveResult", AuditLogResultEnum.FAIL.value);
                archiveMap.put("archiveNum", auditLogDOS.size());
                logger.debug("自动归档结束》》》》》》");
                return new CoreResult(-1, archiveMap);
            }
        } catch (Exception e) {
            logger.error("自动归档操作日志出现异常", e);
            return new CoreResult(-1, "自动归档操作日志出现异常");
        }
    }

    /**
     * The lock key holds this host's address for 60 seconds; only the node that sets it first
     * (SET NX) archives. A node that finds a non-blank value, or loses the set, skips this run and
     * only logs the holder. The key is not removed after archiving; it expires on its own.
     */
    public void doAutoArchiveOperateLogLock() {
        // The current holder is read first so a node that does not archive can log which address
        // holds the lock.
        String lockIp = redisClient.get(RedisKey.LOCK_AUDIT_ARCHIVE);
        String addressIp = getAddressIp();
        // Both conditions must hold: no holder seen on the read, and the lock call itself
        // returning true; otherwise this node skips archiving for this run.
        if (StringUtils.isBlank(lockIp) && redisClient.lock(RedisKey.LOCK_AUDIT_ARCHIVE, addressIp, 60)) {
            doAutoArchiveOperateLog();
        } else {
            logger.info("scheduler lock audit archive ip : {}", lockIp);
        }
    }

    /**
     * Returns this host's address for use as the lock value, or null if the local host cannot be
     * resolved.
     */
    private String getAddressIp() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return addr.getHostAddress();
        } catch (Exception e) {
            logger.error("获取服务器IP地址异常");
            return null;
        }
    }

    /**
     * Collects reminder messages for the current admin; only admins with an auditor role receive
     * the audit and archive reminders, and others get an empty result map.
     */
    public CoreResult getRemindMsg() {
        try {
            Operator operator = OperatorUtil.getOperator();
            if (null == operator || null == operator.getCurrUser()) {
                return new CoreResult(-1, null, new ErrorBean(ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN.code,
                        ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN.desc));
            }
            CurrentAdminInfo currUser = (CurrentAdminInfo) operator.getCurrUser();
            // Roles are looked up by the admin's certificate id from the session.
            List<RoleDO> roleDOS = adminRoleDao.getRoleListByAdminCertId(currUser.getId());
            Map<String, Object> resultInfo = new HashMap<>();
            boolean isAuditor = false;
            // A role type of 2 sets the isAuditor flag; the loop checks every role and does not
            // stop at the first match.
            for (RoleDO roleDO : roleDOS) {
                if (2 == roleDO.getType()) {
                    isAuditor = true;
                }
            }
            Map<String, Object> msgInfo = new HashMap<>();
            // A failed sub-call leaves its key out, but a successful one with null info still puts
            // the key with a null value, which makes msgInfo non-empty.
            if (isAuditor) {
                CoreResult auditMsgResult = getAuditMsgInfo();
                if (auditMsgResult.isSuccess()) {
                    msgInfo.put("auditMsg", auditMsgResult.getInfo());
                }
                CoreResult archiveMsgResult = getArchiveMsgInfo();
                if (archiveMsgResult.isSuccess()) {
                    msgInfo.put("archiveMsg", archiveMsgResult.getInfo());
                }
            }
            // The "msg" entry is added only when at least one reminder key was put; otherwise
            // resultInfo is returned empty.
            if (!msgInfo.isEmpty()) {
                resultInfo.put("msg", msgInfo);
            }
            return new CoreResult(0, resultInfo);
        } catch (Exception e) {
            logger.error("获取提醒消息异常", e);
            return new CoreResult(-1, "获取提醒消息异常");
        }
    }

    /**
     * Reports whether a log row still exists, with no data on success; a missing row and a DAO
     * exception both give the not-existing-or-archived error.
     */
    public CoreResult existOrNot(int id) {
        try {
            // Uses the DAO's plain get by id rather than getLogById, which the other lookups use.
            AuditLogDO auditLogDO = auditLogDao.get(id);
            if (null == auditLogDO) {
                return new CoreResult(-1, null,
                        new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code,
                                ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
            }
        } catch (Exception e) {
            logger.error("判断操作日志实例存在异常", e);
            return new CoreResult(-1, null,
                    new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code,
                            ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
        }
        return CoreResult.success();
    }


}
