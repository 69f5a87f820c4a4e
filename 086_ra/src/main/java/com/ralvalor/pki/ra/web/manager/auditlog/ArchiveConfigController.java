/*
 * REST endpoints that read and save archive parameters, delegating the work to
 * ArchiveConfigService. Both endpoints unwrap the service Result: on success its info object
 * becomes the body, and on failure its error is written onto the HttpServletResponse. Saving
 * checks the body twice, first through bean validation via BindingResult and then with explicit
 * null checks. After the service call it records an auditor operation log with the success or
 * failure outcome before answering.
 */
package com.ralvalor.pki.ra.web.manager.auditlog;

import com.ralvalor.pki.auditlog.service.AuditorOperateLogService;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateTypeEnum;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.service.manager.auditlog.ArchiveConfigService;
import com.ralvalor.pki.ra.service.manager.system.bean.ArchiveConfigVO;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ArchiveConfigController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private AuditorOperateLogService auditorOperateLogService;

    @Autowired
    private ArchiveConfigService archiveConfigService;

    /**
     * 获取 归档参数 配置信息
     */
    @RequestMapping(value = "/v1/archiveconfig", method = RequestMethod.GET)
    public Object getArchiveConfig(HttpServletResponse resp) {
        // A thrown service exception becomes a -1 failure Result, so the single reply path below
        // handles both outcomes.
        Result r;
        try {
            r = archiveConfigService.getArchiveConfig();
        } catch (Exception e) {
            logger.error("获取 审计参数 配置信息 异常");
            r = Result.failure(-1, "获取 审计参数 配置信息 异常");
        }

        // Any exception while building the reply falls through to the generic internal-error
        // response at the end.
        try {
            if (!r.isSuccess()) {
                return r.getError().resp(resp);
            }
            return r.getInfo();
        } catch (Exception e) {
            logger.error("获取 审计参数 配置信息 异常", e);
        }

        return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
    }

    /**
     * 保存审计参数配置信息
     */
    @RequestMapping(value = "/v1/archiveconfig/save", method = RequestMethod.POST)
    public Object saveArchiveConfig(@Valid @RequestBody ArchiveConfigVO archiveConfigVO, BindingResult bindResult, HttpServletResponse resp) {
        // Field errors are joined as field=message pairs, each followed by a comma, and substring
        // drops the last comma; for example, errors on fields a and b give "a=x,b=y".
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("保存审计参数配置时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }

            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // Limit and period are always required, while autoArchivePeriod and autoArchiveAgo are
        // required only when autoArchiveFlag is 1. For example, flag 0 with both of those null
        // still passes.
        if (null == archiveConfigVO.getMaxAuditLogLimit()
                || null == archiveConfigVO.getAuditLogPeriod()
                || (archiveConfigVO.getAutoArchiveFlag() == 1
                && (null == archiveConfigVO.getAutoArchivePeriod()
                || null == archiveConfigVO.getAutoArchiveAgo()))
                ) {
            logger.debug("保存审计参数配置信息出现空参数：" + archiveConfigVO);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        //记录审计员操作日志
        StringBuffer auditContext = new StringBuffer();
        //记录审计员操作结果
        int auditResult;

        // The save call sits outside the try below, so an exception thrown here is not caught by
        // this method.
        Result result = archiveConfigService.saveArchiveConfig(archiveConfigVO);
        try {
            if (result.isSuccess()) {
                // Both outcomes log the Chinese rendering of the submitted config; only the
                // message prefix and the result id differ.
                auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
                auditContext.append("审计参数配置信息保存成功，配置信息：").append(archiveConfigVO.toCNString());
            } else {
                auditResult = AuditorOperateLogResultEnum.FAIL.id;
                auditContext.append("审计参数配置信息保存失败，配置信息：").append(archiveConfigVO.toCNString());
            }

            // 记录审计员保存或修改审计参数配置信息
            try {
                // A false return or an exception from the audit write is only logged and never
                // changes the reply, so the client still receives the save result.
                boolean flag = auditorOperateLogService.
                        saveAuditorOperateLog(AuditorOperateTypeEnum.CONFIG_AUDIT_PARAMS.type, auditContext.toString(), auditResult);
                if (!flag) {
                    logger.error("记录审计员保存或修改审计参数配置信息失败");
                }
            } catch (Exception e) {
                logger.error("记录审计员保存或修改审计参数配置信息异常", e);
            }

            // The client reply is decided by the save result alone, after the audit entry has been
            // attempted.
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("保存审计参数配置信息出现异常", e);
        }

        return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
    }

}
