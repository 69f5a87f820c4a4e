/*
 * Serves the audit-archive configuration over HTTP: the GET handler reads it through
 * SystemConfigService, and the POST handler validates and saves it. Saving runs in a fixed order.
 * Binding errors and missing required fields are rejected first. Then the service is called, and
 * its outcome is recorded as an auditor operation log. Only after that is the service result
 * mapped to the reply. A failed or throwing log write is only logged and never changes the reply.
 * Any exception from the service becomes SERVER_INTERNAL_EXCEPTION.
 */
package com.ralvalor.pki.ca.securityaudit.web.log;

import com.ralvalor.pki.auditlog.service.AuditorOperateLogService;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateTypeEnum;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.securitymanager.service.init.SystemConfigService;
import com.ralvalor.pki.ca.securitymanager.service.vo.ArchiveConfigVO;

import javax.servlet.http.HttpServletResponse;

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
	private SystemConfigService systemConfigService;
	
	@Autowired
	private AuditorOperateLogService auditorOperateLogService;

	@RequestMapping(value = "/v1/archiveconfig", method = RequestMethod.GET)
	public Object getArchiveConfig(HttpServletResponse resp) {
		try {
			Result result = systemConfigService.getArchiveConfig();
			if (!result.isSuccess()) {
				// On failure the result's error object builds the reply using resp; getInfo is
				// returned as the body only when the service reports success.
				return result.getError().resp(resp);
			}

			return result.getInfo();
		} catch (Exception e) {
			logger.error("获取审计参数配置信息出现异常", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	@RequestMapping(value = "/v1/archiveconfig/save", method = RequestMethod.POST)
	public Object saveArchiveConfig(HttpServletResponse resp, @RequestBody ArchiveConfigVO archiveConfigVO,
			BindingResult bindResult) {
		if (bindResult.hasErrors()) {
			if (logger.isWarnEnabled()) {
				StringBuilder content = new StringBuilder();
				for (FieldError item : bindResult.getFieldErrors()) {
					content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
				}
				// The loop leaves a comma after every field, so the last character is cut off; for
				// example "a=x,b=y," is logged as "a=x,b=y".
				logger.info("保存审计参数配置时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
			}

			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}

		// The log limit and log period are always required. The automatic-archive period and age
		// are required only when the auto-archive flag equals 1, so with any other flag value both
		// may be null.
		if (null == archiveConfigVO.getMaxAuditLogLimit() || null == archiveConfigVO.getAuditLogPeriod()
				|| (archiveConfigVO.getAutoArchiveFlag() == 1
						&& (null == archiveConfigVO.getAutoArchivePeriod()
							|| null == archiveConfigVO.getAutoArchiveAgo()) )) {
			if (logger.isDebugEnabled()) {
				logger.debug("保存审计参数配置信息出现空参数：{}", archiveConfigVO.toString());
			}

			return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
		}
		
		StringBuffer auditContext = new StringBuffer();
		try {
			// The auditor log is written whether saving succeeded or failed. Both branches use the
			// same description built from toCNString, and only the result id differs.
			Result result = systemConfigService.saveArchiveConfig(archiveConfigVO);
			int auditResult;
			if (result.isSuccess()) {
				auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
				auditContext.append("审计参数配置信息保存成功，配置信息：")
							.append(archiveConfigVO.toCNString());
			} else {
				auditResult = AuditorOperateLogResultEnum.FAIL.id;
				auditContext.append("审计参数配置信息保存失败，配置信息：")
							.append(archiveConfigVO.toCNString());
			}
			
			// 存储审计日志信息
			try {
				// This has its own try block so that a false return or an exception from the log
				// service is only reported in the application log. The save outcome below is still
				// returned to the caller.
				boolean flag = auditorOperateLogService.saveAuditorOperateLog(
						AuditorOperateTypeEnum.CONFIG_AUDIT_PARAMS.type, auditContext.toString(), auditResult);
				if (!flag) {
					logger.error("记录审计员保存或修改审计参数配置信息失败");
				}
			} catch (Exception e) {
				logger.error("记录审计员保存或修改审计参数配置信息异常", e);
			}
			
			// The service result decides the reply only after the audit record has been attempted,
			// so a rejected save is still recorded as FAIL.
			if (!result.isSuccess()) {
				return result.getError().resp(resp);
			}
			return result.getInfo();
		} catch (Exception e) {
			logger.error("保存审计参数配置信息出现异常", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

}
