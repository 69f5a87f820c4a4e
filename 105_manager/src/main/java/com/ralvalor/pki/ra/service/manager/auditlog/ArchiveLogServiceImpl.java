/*
 * Serves archived audit log records in three ways: as display rows, either paged or as a full list
 * for export; as the detail view of one record; and as a signature check on that record. The
 * detail view with verify set to 1 and verifyArchiveLog both load the record through archiveLogDao
 * and branch on isAudit. A value of 1 checks the operator's own signature, and any other value
 * checks the auditor's signature. Each check then verifies the server signature with the RA
 * certificate that serverCertId references. Every timestamp goes through one shared, locked date
 * formatter.
 */
package com.ralvalor.pki.ra.service.manager.auditlog;

import com.ralvalor.pki.auditlog.dao.ArchiveLogDao;
import com.ralvalor.pki.auditlog.dao.model.ArchiveLogDO;
import com.ralvalor.pki.auditlog.service.ArchiveLogService;
import com.ralvalor.pki.auditlog.service.bean.ArchiveLogListVO;
import com.ralvalor.pki.auditlog.service.bean.ArchiveLogVO;
import com.ralvalor.pki.auditlog.service.bean.AuditLogIsAuditEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditLogIsVerifyEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.bean.ErrorBean;
import com.ralvalor.pki.core.bean.PageInfo;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.pkcs7.SignedDataUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.manager.dao.AdminCertDao;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.manager.dao.model.AdminCertDO;
import com.ralvalor.pki.ra.manager.dao.model.RaCertDO;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ArchiveLogServiceImpl implements ArchiveLogService {
private Logger logger = LoggerFactory.getLogger(this.getClass());


    // 归档日志DAO
    @Autowired
    private ArchiveLogDao archiveLogDao;

    // 管理员证书DAO
    @Autowired
    public AdminCertDao adminCertDao;

    // Ra证书DAO
    @Autowired
    public RaCertDao raCertDao;

   @Autowired
   private AuditLogService auditLogService;

    // 时间转换类
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String formatTime(Date date) {
        // SimpleDateFormat keeps mutable internal state and is not thread-safe, and this singleton
        // service shares one instance across concurrent requests, so each call locks on it while
        // formatting.
        synchronized (sdf) {
            return sdf.format(date);
        }
    }


    /**
     * 查询归档日志
     * @param pageNo 页码
     * @param pageSize 页大小
     * @param operatorType 操作类型
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @param isExport 是否导出标志
     * @return Object 归档日志信息列表清单或者分页信息列表
     */
    public Object listArchiveLogs(Integer pageNo,
                                  Integer pageSize,
                                  Integer operatorType,
                                  String startTime,
                                  String endTime,
                                  boolean isExport) {
        // The DAO's return type depends on isExport: a plain list of matching rows when exporting,
        // and a PageInfo when not. The casts here rely on that contract, and pageNo and pageSize
        // are passed through in both cases.
        if(isExport){
            List<ArchiveLogDO> archiveLogs = (List<ArchiveLogDO>)archiveLogDao.listArchiveLog(pageNo, pageSize, operatorType, startTime, endTime, isExport);
            return generateListVO(archiveLogs);
        }else {
            PageInfo pageInfo = (PageInfo) archiveLogDao.listArchiveLog(pageNo, pageSize, operatorType, startTime, endTime, isExport);
            // Swaps the page's DO rows for display VOs in place, so the caller keeps the DAO's
            // paging metadata but receives converted rows.
            pageInfo.setDatas(generateListVO((List<ArchiveLogDO>)pageInfo.getDatas()));
            return pageInfo;
        }
    }

    /**
     * 转换为VO对象
     * @param archiveLogs 归档日志
     * @return List<ArchiveLogListVO> 归档日志VO清单
     */
    private List<ArchiveLogListVO> generateListVO(List<ArchiveLogDO> archiveLogs){
        // A new list is always returned, so an empty input gives an empty list. The input list
        // itself must not be null, because the loop iterates it directly.
        List<ArchiveLogListVO> archiveLogList = new ArrayList<>();
        for (ArchiveLogDO archiveLogDO : archiveLogs){
            // List rows carry a subset of the record: operatorSn, content, modify detail and
            // signatures appear only in the detail view. Each numeric code is paired with a
            // display string looked up from its enum.
            ArchiveLogListVO archiveLogListVO = new ArchiveLogListVO();
            archiveLogListVO.setId(archiveLogDO.getId());
            archiveLogListVO.setOperatorSubject(archiveLogDO.getOperatorSubject());
            archiveLogListVO.setOperatorType(archiveLogDO.getOperatorType());
            archiveLogListVO.setOperatorTypeString(AuditLogOperatorTypeEnum.getDescFromType(archiveLogDO.getOperatorType()));
            archiveLogListVO.setOperateClientIp(archiveLogDO.getOperateClientIp());
            archiveLogListVO.setOperateTime(formatTime(archiveLogDO.getOperateTime()));
            archiveLogListVO.setOperateResult(archiveLogDO.getOperateResult());
            archiveLogListVO.setOperateResultString(AuditLogResultEnum.getValueFromId(archiveLogDO.getOperateResult()));
            archiveLogListVO.setIsAudit(archiveLogDO.getIsAudit());
            archiveLogListVO.setIsAuditString(AuditLogIsAuditEnum.getValueFromId(archiveLogDO.getIsAudit()));
            archiveLogListVO.setArchiveTime(formatTime(archiveLogDO.getArchiveTime()));
            archiveLogList.add(archiveLogListVO);
        }

        return archiveLogList;
    }


    /**
     * 获取单笔归档日志详细信息
     * @param id 归档日志Id
     * @param verify 是否验签标志
     * @return Object 单笔归档日志详细信息
     */
    public Object getArchiveLogbyId(int id, Integer verify) {
        ArchiveLogDO archiveLogDO = null;
        try {
            archiveLogDO = archiveLogDao.get(id);
            if (null == archiveLogDO) {
                // A missing row and a DAO exception both produce code -1 with
                // LOG_NOT_EXIST_OR_ARCHIVED, so the caller cannot tell the two cases apart; only
                // the exception is logged.
                return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code, ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
            }
        } catch (Exception e) {
            logger.error("获取操作日志实例异常", e);
            return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code, ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
        }

        ArchiveLogVO archiveLogVO = new ArchiveLogVO();

        archiveLogVO.setId(archiveLogDO.getId());
        archiveLogVO.setOperatorSubject(archiveLogDO.getOperatorSubject());
        archiveLogVO.setOperatorSn(archiveLogDO.getOperatorSn());
        archiveLogVO.setOperatorType(archiveLogDO.getOperatorType());
        archiveLogVO.setOperatorTypeString(AuditLogOperatorTypeEnum.getDescFromType(archiveLogDO.getOperatorType()));
        archiveLogVO.setOperateClientIp(archiveLogDO.getOperateClientIp());
        archiveLogVO.setOperateContent(archiveLogDO.getOperateContent());
        archiveLogVO.setOperateResult(archiveLogDO.getOperateResult());
        archiveLogVO.setOperateTime(formatTime(archiveLogDO.getOperateTime()));
        archiveLogVO.setOperateResultString(AuditLogResultEnum.getValueFromId(archiveLogDO.getOperateResult()));
        archiveLogVO.setOperateModifyDetail(archiveLogDO.getOperateModifyDetail());
        archiveLogVO.setOperateSign(archiveLogDO.getOperateSign());
        archiveLogVO.setIsAudit(archiveLogDO.getIsAudit());
        archiveLogVO.setIsAuditString(AuditLogIsAuditEnum.getValueFromId(archiveLogDO.getIsAudit()));
        // The stored verification flag is copied only when present; otherwise isVerify and its
        // string stay unset on the VO.
        if(archiveLogDO.getIsVerify() != null){
            archiveLogVO.setIsVerify(archiveLogDO.getIsVerify());
            archiveLogVO.setIsVerifyString(AuditLogIsVerifyEnum.getValueFromId(archiveLogDO.getIsVerify()));
        }
        // Auditor subject, serial, note, time and IP are copied only when isAudit is 2; for any
        // other value the VO leaves these fields unset.
        if (archiveLogDO.getIsAudit() == 2) {
            archiveLogVO.setAuditSubject(archiveLogDO.getAuditSubject());
            archiveLogVO.setAuditSn(archiveLogDO.getAuditSn());
            archiveLogVO.setAuditNote(archiveLogDO.getAuditNote());
            archiveLogVO.setAuditTime(formatTime(archiveLogDO.getAuditTime()));
            archiveLogVO.setAuditClientIp(archiveLogDO.getAuditClientIp());
        }
        /**
         * 验签处理
         */
        if (null != verify && verify == 1)
        {
            // Reached only when verify equals 1; null or any other value returns the record
            // without checking signatures. The same isAudit branch as verifyArchiveLog decides
            // which signature to check.
            logger.info("get archive log info with verify!");
            Result result = null;
            // 判断单据是管理员提交审核，还是审核员审核或审核驳回
            if (archiveLogDO.getIsAudit() == 1) {
                // 验签管理员对自己操作内容的签名
                result = verifyOperateSign(archiveLogDO);
            } else {
                // 验签审核员对审核结果的签名
                result = verifyAuditOperateSign(archiveLogDO);
            }

            // Only success or failure is kept from the check; the specific error enum is dropped
            // from the detail view.
            AuditLogIsVerifyEnum isVerifyEnum = AuditLogIsVerifyEnum.getInstance(result.isSuccess());

            // Only the display string is replaced with the live result, while the numeric isVerify
            // keeps the stored value. The outcome is not written back to the archive.
            archiveLogVO.setIsVerifyString(isVerifyEnum.value);
        }

        archiveLogVO.setArchiveTime(formatTime(archiveLogDO.getArchiveTime()));

        // Failures of the signature check do not fail this call; a found record always comes back
        // as success.
        return CoreResult.success(archiveLogVO);
    }


    /**
     * 验签归档日志
     * @param id 验签归档日志Id
     * @return CoreResult 验签结果
     */
    public CoreResult verifyArchiveLog(int id) {
        ArchiveLogDO archiveLogDO = null;
        try {
            archiveLogDO = archiveLogDao.get(id);
            if (null == archiveLogDO) {
                // The lookup and its error handling match the detail view: a missing row and a DAO
                // exception give the same -1 error.
                return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code, ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
            }
        } catch (Exception e) {
            logger.error("获取操作日志实例异常", e);
            return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.code, ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.desc));
        }

        // Both verify methods return a Result on every path, so result is non-null once the branch
        // below runs.
        Result result = null;

        // 判断单据是管理员提交审核，还是审核员审核或审核驳回
        if (archiveLogDO.getIsAudit() == 1) {
            // 验签管理员对自己操作内容的签名
            result = verifyOperateSign(archiveLogDO);
        } else {
            // 验签审核员对审核结果的签名
            result = verifyAuditOperateSign(archiveLogDO);
        }

        // 验签结果返回封装
        ErrorEnum errorEnum = result.getError();
        // On success the Result carries no error enum, so an empty ErrorBean is sent instead of
        // null. Code and info are passed through unchanged from the Result.
        ErrorBean errorBean = new ErrorBean();
        if (null != errorEnum) {
            errorBean = new ErrorBean(errorEnum.code, errorEnum.desc);
        }

        return new CoreResult(result.getCode(), result.getInfo(), errorBean);
    }


    /**
     * 归档日志管理员对自己的操作签名验证
     * @param archiveLogDO 归档日志
     * @return Result 验签结果
     */
    private Result verifyOperateSign(ArchiveLogDO archiveLogDO) {
        // The checks run in order and stop at the first failure. First, the operator's SignedData
        // is checked against the public key of the operator's certificate, found by operatorSn.
        // Then the server signature over the operator content is checked with the RA certificate.
        logger.info("verify:{}", archiveLogDO);
        String operatorSn = archiveLogDO.getOperatorSn();
        // 获取签名证书
        AdminCertDO adminCertDO = adminCertDao.getAdminCertInfo(operatorSn, 2);
        // A missing certificate row and a certificate string that cannot be parsed both report
        // GET_OPERATOR_CERT_EMPTY.
        if(adminCertDO == null){
            return Result.failure(ErrorEnum.GET_OPERATOR_CERT_EMPTY);
        }
        logger.info("证书：{}", adminCertDO.getCertInfo());
        // 签名操作人证书
        X509Certificate operateCert = CertUtils.getCertFromStr(adminCertDO.getCertInfo());
        if(operateCert == null){
            return Result.failure(ErrorEnum.GET_OPERATOR_CERT_EMPTY);
        }

        // 3. 验证SignedData
        boolean verifySignedData = false;
        try {
            // A thrown exception and a false result both map to VERIFY_ADMIN_OPERATOR_SIGN_FAIL;
            // only the exception is logged with its stack trace.
            verifySignedData = SignedDataUtils.verifySignedData(archiveLogDO.getOperateSign(), operateCert.getPublicKey());
        } catch (Exception e) {
            logger.error("验证管理员操作签名失败", e);
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }

        if (!verifySignedData) {
            logger.error("验证管理员操作签名失败");
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }

        // 4. 验证服务端签名日志
        boolean verify = false;
        try {
            // If the RA certificate row is absent or its certificate cannot be parsed, the next
            // dereference throws a NullPointerException. The catch below turns that into
            // VERIFY_SERVER_CERT_SIGN_FAIL.
            RaCertDO raCertDO = raCertDao.queryRaCertDataById(archiveLogDO.getServerCertId());
            X509Certificate raServerCert = CertUtils.getCertFromStr(raCertDO.getCertInfo());
            // A non-zero isHsm flag selects the HSM path, which takes the Base64 strings as they
            // are, content first and then signature. The BC path decodes both strings and takes
            // the signature before the content, so the argument order differs between the two
            // helpers.
            if (0 != CommonVariable.getIsHsm()) {
                verify = HsmUtils.verifyCertByYunHsm(raServerCert.getSigAlgName(), raServerCert.getPublicKey(),
                        archiveLogDO.operatorBase64Encode(), archiveLogDO.getServerSign());
            } else {
                verify = HsmUtils.verifyCertByBC(raServerCert.getSigAlgName(), raServerCert.getPublicKey(),
                        Base64.decode(archiveLogDO.getServerSign()), Base64.decode(archiveLogDO.operatorBase64Encode()));
            }
        } catch (Exception e) {
            logger.error("verify audit error", e);
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }

        if (verify) {
            return Result.success();
        }

        // Reached when verification returned false without throwing, which gives the same error as
        // an exception.
        return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
    }


    /**
     * 归档日志审计员对管理员的操作审计验签
     * @param archiveLogDO 归档日志
     * @return Result 验签结果
     */
    private Result verifyAuditOperateSign(ArchiveLogDO archiveLogDO) {
        // Mirrors verifyOperateSign, but uses the auditor's serial and auditSign. The server
        // signature is checked over content that includes the audit fields, not just the operator
        // fields.
        logger.info("verify:{}", archiveLogDO);

        String auditSn = archiveLogDO.getAuditSn();
        // 获取签名证书
        AdminCertDO adminCertDO = adminCertDao.getAdminCertInfo(auditSn, 2);
        // A missing certificate row or a certificate that cannot be parsed both report
        // GET_AUDITOR_CERT_EMPTY here.
        if(adminCertDO == null){
            return Result.failure(ErrorEnum.GET_AUDITOR_CERT_EMPTY);
        }
        logger.info("证书：{}", adminCertDO.getCertInfo());
        // 签名操作人证书
        X509Certificate operateCert = CertUtils.getCertFromStr(adminCertDO.getCertInfo());
        if(operateCert == null){
            return Result.failure(ErrorEnum.GET_AUDITOR_CERT_EMPTY);
        }

        // 3. 验证SignedData
        boolean verifySignedData = false;
        try {
            // A failure of the auditor's signature reports the same
            // VERIFY_ADMIN_OPERATOR_SIGN_FAIL code as the operator check, so callers see no
            // difference in the code between the two.
            verifySignedData = SignedDataUtils.verifySignedData(archiveLogDO.getAuditSign(), operateCert.getPublicKey());
        } catch (Exception e) {
            logger.error("验证审计员操作签名失败", e);
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }

        if (!verifySignedData) {
            logger.error("验证审计员操作签名失败");
            return Result.failure(ErrorEnum.VERIFY_ADMIN_OPERATOR_SIGN_FAIL);
        }

        // 4. 验证服务端签名日志
        boolean verify = false;
        try {
            // A missing RA certificate row or an unparsable certificate string ends in
            // VERIFY_SERVER_CERT_SIGN_FAIL through the catch below.
            RaCertDO raCertDO = raCertDao.queryRaCertDataById(archiveLogDO.getServerCertId());
            X509Certificate raServerCert = CertUtils.getCertFromStr(raCertDO.getCertInfo());
            // The serialized content passed to both paths is operatorWithAuditInfoBase64Encode.
            // The same argument-order difference applies: content then signature for the HSM path,
            // and decoded signature then content for BC.
            if (0 != CommonVariable.getIsHsm()) {
                verify = HsmUtils.verifyCertByYunHsm(raServerCert.getSigAlgName(), raServerCert.getPublicKey(),
                        archiveLogDO.operatorWithAuditInfoBase64Encode(), archiveLogDO.getServerSign());
            } else {
                verify = HsmUtils.verifyCertByBC(raServerCert.getSigAlgName(), raServerCert.getPublicKey(),
                        Base64.decode(archiveLogDO.getServerSign()), Base64.decode(archiveLogDO.operatorWithAuditInfoBase64Encode()));
            }
        } catch (Exception e) {
            logger.error("verify audit error", e);
            return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
        }

        if (verify) {
            return Result.success();
        }

        return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
    }


}
