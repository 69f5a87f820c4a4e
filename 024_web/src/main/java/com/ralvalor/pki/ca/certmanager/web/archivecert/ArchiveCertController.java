/*
 * Serves three POST endpoints for certificate archiving: archiving out-of-date certificates for a
 * supplied archive time, restoring one archived certificate by serial number and key algorithm,
 * and paging through archived certificates. Every handler hands the work to ArchiveCertService. A
 * thrown ServiceException becomes a SERVER_INTERNAL_EXCEPTION response, and a Result that reports
 * failure is answered with its own error response. The archive and recovery handlers first build a
 * Chinese audit sentence from request values and the outcome, attach it to the Result, and record
 * it through saveAuditLog with the signature carried by the AuditSignBean, and only then choose
 * what to return; the listing handler writes no audit.
 */
package com.ralvalor.pki.ca.certmanager.web.archivecert;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.archivecert.ArchiveCertService;
import com.ralvalor.pki.ca.certmanager.service.archivecert.bean.ArchiveCertQueryDTO;
import com.ralvalor.pki.ca.certmanager.service.archivecert.bean.RecoveryArchiveCertVO;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 证书归档
 */
@RestController
public class ArchiveCertController {
    private static final Logger log = LoggerFactory.getLogger(ArchiveCertController.class);

    /**
     * The service performs all archiving work; this controller only checks input, audits and maps
     * errors to responses.
     */
    @Autowired
    private ArchiveCertService archiveCertService;

    @Autowired
    private AuditLogService auditLogService;

    /**
     * 执行证书归档
     *
     * @param archiveTime
     * @return
     */
    @AuditSign
    @PostMapping(value = "/v1/user/cert/archive")
    public Object archive(String archiveTime, AuditSignBean bean, HttpServletResponse resp) {
        // archiveTime reaches the service exactly as received; this method does not parse or check
        // it.
        log.info("[ArchiveCertController#archive] archiveTime {}", archiveTime);

        Result result;
        // The current time in milliseconds is read once here and passed to the service alongside
        // archiveTime.
        long current = System.currentTimeMillis();
        try {
            // If this throws, the catch returns before any audit is built, so only Result-level
            // failures get an audit record.
            result = archiveCertService.doArchiveOutDateCert(archiveTime, current);
            log.info("[ArchiveCertController#archive] {}", result);
        } catch (ServiceException e) {
            log.error("执行证书归档", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // The success flag is turned into an audit result id, which both selects the outcome word
        // appended to the sentence and is stored as the audit result.
        int execResult = result.isSuccess() ? AuditLogResultEnum.SUCCESS.id : AuditLogResultEnum.FAIL.id;

        // For an archiveTime of T the text reads "管理员在 T 执行证书归档操作" followed by the success or
        // failure word; 96 is only the builder's initial capacity, and it grows if the text is
        // longer.
        StringBuilder auditLog = new StringBuilder(96)
                .append("管理员在 ")
                .append(archiveTime)
                .append(" 执行证书归档操作")
                .append(AuditLogResultEnum.getValueFromId(execResult));

        // The same audit sentence is also stored on the Result, so holders of the Result see the
        // text that was logged.
        result.setAuditContent(auditLog.toString());

        // 保存审计
        saveAuditLog(AuditLogOperatorTypeEnum.CERT_ARCHIVE.type, bean, execResult, auditLog);


        // This check comes after the audit save, so failed archives are recorded too.
        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }

        return result;
    }

    /**
     * 证书归档恢复
     *
     * @param recoveryArchiveCertVO
     * @return
     */
    @AuditSign
    @PostMapping(value = "/v1/user/cert/archive/recovery")
    public Object recovery(@Valid @RequestBody RecoveryArchiveCertVO recoveryArchiveCertVO, BindingResult bindingResult, AuditSignBean bean, HttpServletResponse resp) {
        // The timestamp is taken before validation; it tags both log lines of this request and is
        // passed to the service.
        long current = System.currentTimeMillis();
        log.info("[ArchiveCertController#recovery]{}| recoveryArchiveCert {}", current, recoveryArchiveCertVO);

        // Because BindingResult follows the @Valid parameter, Spring reports validation errors
        // here instead of throwing; a null body or any constraint error returns
        // ILLEGAL_REQUEST_PARAMETER with no audit.
        if (null == recoveryArchiveCertVO || bindingResult.hasErrors()) {
            log.debug("证书归档恢复请求参数非法{}", bindingResult.getAllErrors().toString());
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        Result result;
        try {
            // Only the serial number and key algorithm from the body are used for the restore.
            result = archiveCertService.recoveryArchivedCert(recoveryArchiveCertVO.getSn(), recoveryArchiveCertVO.getKeyAlg(), current);
            log.info("[ArchiveCertController#recovery]{}| {}", current, result);
        } catch (ServiceException e) {
            log.error("证书归档恢复", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        int execResult = result.isSuccess() ? AuditLogResultEnum.SUCCESS.id : AuditLogResultEnum.FAIL.id;

        // The audit sentence names the restored serial number, e.g. "管理员将归档的证书" + sn + "恢复" +
        // outcome word.
        StringBuilder auditLog = new StringBuilder(96)
                .append("管理员将归档的证书")
                .append(recoveryArchiveCertVO.getSn())
                .append("恢复")
                .append(AuditLogResultEnum.getValueFromId(execResult));

        result.setAuditContent(auditLog.toString());

        // 保存审计
        saveAuditLog(AuditLogOperatorTypeEnum.CERT_ARCHIVE.type, bean, execResult, auditLog);

        // As in archive, the audit is already saved when a failure is returned here.
        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }

        return result;
    }

    /**
     * 分页查询归档证书列表
     * @param subject
     * @param sn
     * @param pageNo
     * @param pageSize
     * @return
     */
    @PostMapping(value = "/v1/user/cert/archive/list")
    public Object list(@RequestParam(value = "subject", required = false) String subject,
                       @RequestParam(value = "sn", required = false) String sn,
                       @RequestParam("pageNo") Integer pageNo,
                       @RequestParam("pageSize") Integer pageSize, HttpServletResponse resp) {
        log.info("[ArchiveCertController#list] [subject={}&sn={}&pageNo={}$pageSize={}]", subject, sn, pageNo, pageSize);

        // Both paging values must be present and at least 1; for example pageNo=0 or pageSize=-5
        // is rejected before the service is called.
        if (null == pageNo || null == pageSize || pageNo < 1 || pageSize < 1) {
            log.debug("归档证书分页查询列表请求参数非法[pageNo={}$pageSize={}]", pageNo, pageSize);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // subject and sn are optional request parameters and may be null when placed in the query
        // object.
        ArchiveCertQueryDTO archiveCertQueryDTO = new ArchiveCertQueryDTO(subject, sn, pageNo, pageSize);

        Result result;
        try {
            result = archiveCertService.queryArchiveCertList(archiveCertQueryDTO);
            log.info("[ArchiveCertController#list] {}", result);
        } catch (ServiceException e) {
            log.error("归档证书分页查询列表", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // On success the whole Result is returned, not only its payload.
        if (!result.isSuccess()) return result.getError().resp(resp);
        return result;
    }

    /**
     * 保存证书归档审计日志
     *
     * @param operatorType
     * @param bean
     * @param execResult
     * @param auditLog
     */
    void saveAuditLog(int operatorType, AuditSignBean bean, int execResult, StringBuilder auditLog) {
        // Everything, including bean.getSign() and the service call, sits inside this try, so any
        // failure to audit is only logged and never changes the handler's response.
        try {
            boolean flag = this.auditLogService.saveAuditLog(operatorType, auditLog.toString(), execResult, bean.getSign());
            // A false return from the audit service is logged; the caller is not told.
            if (!flag) {
                log.error("证书归档失败");
            }
        } catch (Exception e) {
            log.error("记录证书归档审计日志失败", e);
        }
    }
}
