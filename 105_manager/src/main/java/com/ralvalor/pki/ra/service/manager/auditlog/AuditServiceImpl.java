/*
 * Records, lists, audits and checks signed audit log entries for administrator operations. save
 * takes the logged-in admin from OperatorUtil, fills an AuditLogDO, signs its encoded content with
 * the newest RA server certificate's key (through an HSM or BouncyCastle, chosen by CommonVariable
 * settings) and stores it as not yet audited. auditLog lets the current admin mark a stored entry
 * as audited, once. get and verify read entries back; verification first checks the admin's
 * operation signature against the admin certificate found by serial number, then checks the server
 * signature using the RA certificate whose id was stored at save time. The three DAOs injected by
 * Spring and the global CommonVariable settings are the state these methods share.
 */
package com.ralvalor.pki.ra.service.manager.auditlog;

import com.ralvalor.pki.ca.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.manager.dao.AdminCertDao;
import com.ralvalor.pki.ra.manager.dao.AuditLogDao;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.manager.dao.model.AdminCertDO;
import com.ralvalor.pki.ra.manager.dao.model.AuditLogDO;
import com.ralvalor.pki.ra.manager.dao.model.AuditLogListDO;
import com.ralvalor.pki.ra.manager.dao.model.RaCertDO;
import com.ralvalor.pki.ra.manager.page.PageInfo;
import com.ralvalor.pki.ra.security.bean.Operator;
import com.ralvalor.pki.ra.security.util.OperatorUtil;
import com.ralvalor.pki.ra.service.manager.auditlog.bean.AuditLogAuditReq;
import com.ralvalor.pki.ra.service.manager.auditlog.bean.AuditLogIsAuditEnum;
import com.ralvalor.pki.ra.service.manager.auditlog.bean.AuditLogIsVerifyEnum;
import com.ralvalor.pki.ra.service.manager.auditlog.bean.AuditLogListVO;
import com.ralvalor.pki.ra.service.manager.auditlog.bean.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.ra.service.manager.auditlog.bean.AuditLogResultEnum;
import com.ralvalor.pki.ra.service.manager.auditlog.bean.AuditLogVO;
import com.ralvalor.pki.ra.service.manager.login.bean.CurrentAdminInfo;

import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 日志服务实现
 *
 */
@Service
public class AuditServiceImpl implements AuditLogService {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Data access for log rows, admin certificates and RA server certificates; save and auditLog
     * write log rows, while verify reads both certificate tables.
     */
    @Autowired
    public AuditLogDao auditLogDao;

    @Autowired
    public AdminCertDao adminCertDao;

    @Autowired
    public RaCertDao raCertDao;


    /**
     * Nothing is saved unless every step succeeds: it returns a failure when no admin is logged
     * in, the time round trip fails, no RA certificate exists, the signature is blank, or any
     * exception occurs while signing or saving.
     */
    @Override
    public Result save(int operatorType, String operatorContext, int operatorResult, String operatorSign) {

        // 初始化
     	AuditLogDO auditLogDO = new AuditLogDO();

        //获取当前的管理员操作者的信息。
        Operator operator = OperatorUtil.getOperator();
        if (operator != null && operator.getCurrUser() != null) {
            CurrentAdminInfo currentAdminInfo = (CurrentAdminInfo) operator.getCurrUser();

            //操作者信息
            auditLogDO.setOperatorSubject(currentAdminInfo.getCertDn());
            // 操作者证书序列号
            auditLogDO.setOperatorSn(currentAdminInfo.getCertSn());
            // 操作者证书ID
            auditLogDO.setOperatorCertId(currentAdminInfo.getId());

            // 操作时间
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            // Formatting and parsing back with this pattern drops milliseconds, so 12:30:45.678 is
            // stored as 12:30:45.000; the two-digit year still parses to the current century,
            // because SimpleDateFormat resolves it to within 80 years before and 20 years after
            // now.
            String format = sdf.format(new Date());
            try {
                Date date = sdf.parse(format);
                auditLogDO.setOperateTime(date);
            } catch (ParseException e) {
                logger.error("时间转换异常",e);
                return Result.failure(ErrorEnum.TIME_CONVERSION_EXCEPTION);
            }

            //操作类型
            auditLogDO.setOperatorType(String.valueOf(operatorType));
            //操作者IP
            auditLogDO.setOperateClientIp(currentAdminInfo.getClientIpAddress());
            // 操作内容
            auditLogDO.setOperateContent(operatorContext);
            // 操作结果
            auditLogDO.setOperateResult(operatorResult);
            // 操作签名值
            auditLogDO.setOperateSign(operatorSign);
            // 是否审核
            auditLogDO.setIsAudit(AuditLogIsAuditEnum.FALSE.id);
            try {
                // 对日志DO编码签名操作
                // 查询获取RA服务器证书信息
                RaCertDO raServerCert = raCertDao.getNewRaCertInfo();
                if (raServerCert == null) {
                    logger.error("获取RA服务器证书为空!");
                    return Result.failure(ErrorEnum.GET_RA_SERVER_CERT_EMPTY);
                }
                // The certificate id is stored before encoding and signing; verify later loads
                // this same certificate by id, not the newest one, so entries signed before a
                // certificate change can still be checked.
                auditLogDO.setServerCertId(raServerCert.getId());
                // verify recomputes this encoding from the row read back from the database and
                // checks the server signature over it, so the encoded content must come out the
                // same after storage.
                String content = auditLogDO.operatorBase64Encode();
                String sign = null;
                // The HSM signs only when isHsm equals HSM_SERVER_1 and the key algorithm name is
                // SM2, ignoring case; in every other case the RA private key held in
                // CommonVariable signs in software.
                if (Constants.HSM_SERVER_1 == CommonVariable.getIsHsm() && Constants.KEY_ALG_NAME_SM2.equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
                    sign = HsmUtils.signByYunHsm(raServerCert.getSignAlg(), raServerCert.getHsmKeyIndex(), raServerCert.getHsmPriKeyPin(), content);
                } else {
                    sign = HsmUtils.signByBC(raServerCert.getSignAlg(), CommonVariable.getRaSignPriKey(), content);
                }
                // A null, empty or whitespace-only signature counts as a signing failure, and the
                // entry is not stored.
                if(StringUtils.isBlank(sign)) {
                    return Result.failure(ErrorEnum.SIGN_BY_HSM_IS_ERROR);
                }
                // RA服务器签名值设置
                auditLogDO.setServerSign(sign);
                // This is reached only after a non-blank server signature has been set.
                auditLogDao.saveLog(auditLogDO);
            } catch (CryptoException |SdfSDKException e) {
                logger.error("RA服务器证书签名异常!",e);
                return Result.failure(ErrorEnum.RA_SERVER_CERT_SIGN_EXCEPTION);
            } catch (Exception e){
                return Result.failure(ErrorEnum.RA_SERVER_CERT_SIGN_EXCEPTION);
            }


        }else {
            return Result.failure(ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN);
        }
        return Result.success();
    }



    /**
     * When both pageNo and pageSize are 0, the whole filtered list is returned; if only one of
     * them is 0, the paged branch runs.
     */
    @Override
    public Result getAuditLogList(Integer pageNo, Integer pageSize, String operatorSubject, Integer operatorType,
                                  Integer isAudit, String startTime, String endTime) {
        // 不分页查询
        if (pageNo == 0 && pageSize == 0) {
            // In unpaged mode the DAO result is cast to a plain List, and in paged mode to a
            // PageInfo, so each branch relies on getLogList returning that shape for those
            // arguments.
            List<AuditLogListDO> doList = (List) auditLogDao.getLogList(pageNo, pageSize, operatorSubject, operatorType,
                    isAudit, startTime, endTime);
            return Result.success(setDates(doList));
        } else {
            // 分页查询
            PageInfo<AuditLogListDO> pageInfo = (PageInfo) auditLogDao.getLogList(pageNo, pageSize, operatorSubject, operatorType,
                    isAudit, startTime, endTime);
            List<AuditLogListDO> list = pageInfo.getList();
            // The new page keeps the DAO's total record count, but its rows are converted to view
            // objects.
            PageInfo<AuditLogListVO> voPageInfo = new PageInfo<>(pageNo, pageSize, pageInfo.getRecordCount());

            voPageInfo.setList(setDates(list));
            return Result.success(voPageInfo);
        }
    }

    /**
     * Maps each list row to a view object and adds readable strings for type, result and audit
     * state from the enums; operation content and signatures are left out, and an empty input
     * gives an empty list.
     */
    private List<AuditLogListVO> setDates(List<AuditLogListDO> list){
        List<AuditLogListVO> infos = new ArrayList<>();
        for (AuditLogListDO logDo : list) {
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

    @Override
    public Result auditLog(AuditLogAuditReq auditReq, AuditSignBean bean) {
        AuditLogDO auditLogDO = auditLogDao.getLogById(auditReq.getId());
        // An entry can be audited only once; a second attempt is rejected before the current admin
        // is even looked up.
        if(auditLogDO.getIsAudit() == AuditLogIsAuditEnum.TRUE.id){
            logger.error("该日志已经被审核过!");
            return Result.failure(ErrorEnum.LOG_IS_ALREADY_AUDIT);
        }
        Operator operator = OperatorUtil.getOperator();
        if(operator != null && operator.getCurrUser() != null){
            // 存取审核信息
            CurrentAdminInfo currentAdminInfo = (CurrentAdminInfo)operator.getCurrUser();
            auditLogDO.setAuditClientIp(currentAdminInfo.getClientIpAddress());
            auditLogDO.setAuditCertId(currentAdminInfo.getId());
            auditLogDO.setAuditSn(currentAdminInfo.getCertSn());
            auditLogDO.setAuditSubject(currentAdminInfo.getCertDn());
            // The audit signature comes from the caller's bean as given; it is not computed or
            // checked here.
            auditLogDO.setAuditSign(bean.getSign());
            // Unlike the operation time in save, the audit time keeps full precision.
            auditLogDO.setAuditTime(new Date());
            auditLogDO.setIsAudit(AuditLogIsAuditEnum.TRUE.id);
            // 存取审核意见
            auditLogDO.setAuditNote(auditReq.getAuditNote());

            // 存储验签操作
            auditLogDO.setIsVerify(auditReq.getIsVerify());

             // Success requires exactly one updated row; zero or more than one is reported as an
             // update failure.
             if (auditLogDao.updateLog(auditLogDO) == 1){
                 return Result.success();
             } else {
                 logger.error("更新审核日志失败!");
                 return Result.failure(ErrorEnum.UPDATE_AUDIT_IS_FAILURE);
             }

        }else {
            return Result.failure(ErrorEnum.CANNOT_FIND_CURRENT_LOGIN_ADMIN);
        }
    }




    /**
     * Copies the stored entry into a view; the stored verification state is copied only when it is
     * not null, and verify == 1 replaces it with a fresh check.
     */
    @Override
    public Result get(int id, Integer verify) {

        //从数据库获得日志实体
        AuditLogDO logDO = auditLogDao.getLogById(id);
        AuditLogVO logVO = new AuditLogVO();
        logVO.setId(logDO.getId());
        logVO.setOperatorSubject(logDO.getOperatorSubject());
        logVO.setOperatorSn(logDO.getOperatorSn());
        logVO.setOperatorType(logDO.getOperatorType());
        logVO.setOperatorTypeString(AuditLogOperatorTypeEnum.getDescFromType(logDO.getOperatorType()));
        logVO.setOperateClientIp(logDO.getOperateClientIp());
        logVO.setOperateContent(logDO.getOperateContent());
        logVO.setOperateResult(logDO.getOperateResult());
        logVO.setOperateResultString(AuditLogResultEnum.getValueFromId(logDO.getOperateResult()));
        logVO.setIsAudit(logDO.getIsAudit());
        logVO.setIsAuditString(AuditLogIsAuditEnum.getValueFromId(logDO.getIsAudit()));
        if (logDO.getIsVerify() != null){
            logVO.setIsVerify(logDO.getIsVerify());
            logVO.setIsVerifyString(AuditLogIsVerifyEnum.getValueFromId(logDO.getIsVerify()));
        }
        logVO.setAuditSubject(logDO.getAuditSubject());
        logVO.setAuditSn(logDO.getAuditSn());
        logVO.setAuditNote(logDO.getAuditNote());
        logVO.setOperateTime(logDO.getOperateTime());
        logVO.setAuditTime(logDO.getAuditTime());
        logVO.setAuditClientIp(logDO.getAuditClientIp());

        // 做签名验签操作,用验签结果覆盖返回对象中的验签状态
        if(verify != null && verify == 1){
            logger.info("get audit log info with verify!");
            Result verifyResult = verify(logDO);
            // Any failure from verify maps to the not-verified state, whether the cause was a
            // missing certificate, a bad signature or a parse error.
            AuditLogIsVerifyEnum isVerifyEnum = AuditLogIsVerifyEnum.getInstance(verifyResult.isSuccess());
            logVO.setIsVerify(isVerifyEnum.id);
            logVO.setIsVerifyString(isVerifyEnum.value);
        }
        return Result.success(logVO);
    }


    /**
     * 开始验签日志操作
     * @param id 日志id
     * @return 验签结果对象
     */
    @Override
    public Result verify(int id){
        // This runs the same two-step check that get uses when asked to verify.
        AuditLogDO auditLogDO = auditLogDao.getLogById(id);
        return verify(auditLogDO);
    }


    /**
     * 开始验签日志操作 具体业务操作得方法
     * @param auditLogDO 该日志实体对象
     * @return 验签结果对象
     */
    private Result verify(AuditLogDO auditLogDO){
        // 根据操作者证书序列号获取操作者证书

        String operatorSn = auditLogDO.getOperatorSn();
        // The admin certificate is matched by the serial number recorded at save time, with the
        // fixed second argument 2.
        AdminCertDO adminCertDO = adminCertDao.getAdminCertInfo(operatorSn, 2);
        if(adminCertDO == null) {
            logger.error("获取操作员证书为空");
            return Result.failure(ErrorEnum.GET_OPERATOR_CERT_EMPTY);
        }


        String data = adminCertDO.getCertInfo();
        X509Certificate operatorCert;
        try {
            operatorCert = CertUtils.getCertFromStr(data);
            boolean verifySignedData;
            try{
                // The operation signature is checked as signed data with the admin certificate's
                // public key; an exception here is reported the same way as a false result.
                verifySignedData = SignedDataUtils.verifySignedData(auditLogDO.getOperateSign(), operatorCert.getPublicKey());
            }catch (Exception e) {
                logger.error("验证管理员操作签名失败", e);
                return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
            }

            if(!verifySignedData) {
                logger.error("验证管理员操作签名失败");
                return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
            }

            // 验证日志对象的的签名字段：用签名时记录的RA服务器证书
            RaCertDO  raCertDO = raCertDao.queryRaCertDataById(auditLogDO.getServerCertId());
            X509Certificate raServerCert = CertUtils.getCertFromStr(raCertDO.getCertInfo());

            logger.info("raServerCert.getSigAlgName()=============== "+raServerCert.getSigAlgName());
            logger.info("raServerCert================ "+raServerCert);
            logger.info("auditLogDO.operatorBase64Encode()============ "+auditLogDO.operatorBase64Encode());
            logger.info("auditLogDO.getServerSign()========= "+auditLogDO.getServerSign());
            boolean verify;
            try{
                // The branch depends only on isHsm, not on the key algorithm: the HSM path takes
                // the Base64 strings as they are, while the BouncyCastle path decodes the
                // signature and the encoded content to bytes first.
                if (Constants.HSM_SERVER_1 == CommonVariable.getIsHsm()) {
                    verify = HsmUtils.verifyCertByYunHsm(raServerCert.getSigAlgName(), raServerCert.getPublicKey(), 
                    		auditLogDO.operatorBase64Encode(), auditLogDO.getServerSign());
                }else {
                    verify = HsmUtils.verifyCertByBC(raServerCert.getSigAlgName(), raServerCert.getPublicKey(),
                            Base64.decode(auditLogDO.getServerSign()),Base64.decode(auditLogDO.operatorBase64Encode()));
                }
            }catch (Exception e){
                logger.error("服务器签名值验签失败", e);
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }

            // Success means both the admin operation signature and the server signature verified.
            if(verify){
                return Result.success();
            }else {
                logger.error("服务器签名值验签失败");
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
        } catch (Exception e) {
            logger.error("证书转换错误", e);
            return Result.failure(ErrorEnum.GENERATE_CERT_IS_ERROR);
        }
    }

}
