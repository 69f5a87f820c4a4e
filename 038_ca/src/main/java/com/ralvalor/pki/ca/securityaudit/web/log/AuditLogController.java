/*
 * Provides REST endpoints over audit log entries: read one, list with filters, export to a
 * spreadsheet, review, verify, archive and check existence. Each endpoint delegates to
 * AuditLogService. Export, review, verify and archive also record the auditor's own action through
 * AuditorOperateLogService. That recording sits in an inner try block, so its failure is logged
 * without altering the response. The info, list, archive and exist handlers treat a result as
 * failed when isSuccess is false or an error bean is present; export, review and verify test only
 * isSuccess. Exceptions become SERVER_INTERNAL_EXCEPTION in every handler except the existence
 * check.
 */
package com.ralvalor.pki.ca.securityaudit.web.log;

import com.ralvalor.pki.auditlog.dao.model.AuditLogDO;
import com.ralvalor.pki.auditlog.service.AuditorOperateLogService;
import com.ralvalor.pki.auditlog.service.bean.AuditLogListVO;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateTypeEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditLogAuditReq;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.utils.file.ExcelUtil;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AuditLogController {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private AuditLogService auditLogService;
	
	@Autowired
	private AuditorOperateLogService auditorOperateLogService;

	@RequestMapping(value = "/v1/auditlog/info", method = RequestMethod.GET)
	public Object getAuditLogInfo(@RequestParam("id") int id,
			@RequestParam(value = "verify", required = false) Integer verify, HttpServletResponse resp) {
		try {
			logger.info("get audit log info id = {} verify = {}", id, verify);
			CoreResult result = auditLogService.get(id, verify);
			// A result counts as failed if either the success flag is false or an error bean is
			// attached; the result then builds its own error reply from resp.
			if (!result.isSuccess() || null != result.getErrorBean()) {
				// 获取审计日志信息失败
				return result.resp(resp, result);
			}
			return result.getInfo();
		} catch (Exception e) {
			logger.error("分页查询日志审计详情数据失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	@RequestMapping(value = "/v1/auditlog/list", method = RequestMethod.GET)
	public Object getAuditLogList(
			@RequestParam(value = "pageNo", required = false) Integer pageNo,
			@RequestParam(value = "pageSize", required = false) Integer pageSize,
			@RequestParam(value = "operatorSubject", required = false) String operatorSubject,
			@RequestParam(value = "operatorType", required = false) Integer operatorType,
			@RequestParam(value = "isAudit", required = false) Integer isAudit,
			@RequestParam(value = "startTime", required = false) String startTime,
			@RequestParam(value = "endTime", required = false) String endTime, HttpServletResponse resp) {

		// Paging must be given as a pair or omitted entirely. For example, pageNo=2 without
		// pageSize is rejected, and so is the reverse case.
		if ((null != pageNo && null == pageSize) || (null == pageNo && null != pageSize)) {
			logger.debug("分页查询 获取 审计日志 列表 时请求参数非法[{}, {}]", pageNo, pageSize);
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}
		
		// 判断时间搜索参数
		if ((null != startTime && null == endTime) || (null == startTime && null != endTime)) {
			logger.debug("分页查询 获取 审计日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}
		
		try {
			// 未指定分页参数时默认查询第1页，每页10条
			if (pageNo == null) {
				pageNo = 1;
				pageSize = 10;
			}
			CoreResult result = auditLogService.getAuditLogList(pageNo, pageSize, operatorSubject, operatorType, 
					isAudit, startTime, endTime);
			if (!result.isSuccess() || null != result.getErrorBean()) {
				// 获取审计日志列表失败
				return result.resp(resp, result);
			}
			return result.getInfo();
		} catch (Exception e) {
			logger.error("分页查询日志审计列表数据失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}
	
	@RequestMapping(value = "/v1/auditlog/export", method = RequestMethod.GET)
	public Object exportAuditLogList(
			@RequestParam(value = "pageNo", required = false) Integer pageNo,
			@RequestParam(value = "pageSize", required = false) Integer pageSize,
			@RequestParam(value = "operatorSubject", required = false) String operatorSubject,
			@RequestParam(value = "operatorType", required = false) Integer operatorType,
			@RequestParam(value = "isAudit", required = false) Integer isAudit,
			@RequestParam(value = "startTime", required = false) String startTime,
			@RequestParam(value = "endTime", required = false) String endTime, HttpServletResponse resp) {

		// The same pairing checks as the list endpoint run before any work is done.
		if ((null != pageNo && null == pageSize) || (null == pageNo && null != pageSize)) {
			logger.debug("导出 审计日志 列表 时请求参数非法[{}, {}]", pageNo, pageSize);
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}
		
		// 判断时间搜索参数
		if ((null != startTime && null == endTime) || (null == startTime && null != endTime)) {
			logger.debug("导出  获取 审计日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}
		
		StringBuffer auditContext = new StringBuffer();
		try {
			// 分页参数置为 0
			pageNo = 0;
			pageSize = 0;
			CoreResult result = auditLogService.getAuditLogList(pageNo, pageSize, operatorSubject, operatorType, 
					isAudit, startTime, endTime);
			if (!result.isSuccess()) {
				// 获取审计日志列表失败
				return result.resp(resp, result);
			}
			// On success the payload is cast to a list of AuditLogListVO, which is the row type
			// handed to ExcelUtil.
			@SuppressWarnings("unchecked")
			List<AuditLogListVO> datas = (List<AuditLogListVO>)result.getInfo();
			// An empty result returns NO_AUDIT_LOG_TO_EXPORT. No file is written and no auditor
			// record is made in that case.
			if(datas.size() == 0){
				return ErrorEnum.NO_AUDIT_LOG_TO_EXPORT.resp(resp);
			}
			
			// The headers are set before getOutputStream is written to, because servlet headers
			// can no longer change once the body has started streaming.
			resp.setContentType("application/force-download");
			resp.setHeader("Content-Disposition", "attachment; filename=audit_log_list.xls");
		    ExcelUtil.getExcel(resp.getOutputStream(),
					"操作日志列表", datas, true);
		    
		    // 导出日志成功
		    int auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
		    // The record carries the exported row count; for example, 25 rows appends 25 after the
		    // fixed text.
		    auditContext.append("导出日志成功，导出日志条数：").append(datas.size());
		    
		    // 存储审计日志信息
		    try {
				boolean flag = auditorOperateLogService.saveAuditorOperateLog(
						AuditorOperateTypeEnum.EXPORT_LOG.type, auditContext.toString(), auditResult);
				if (!flag) {
					logger.error("记录审计员导出日志信息失败");
				}
			} catch (Exception e) {
				logger.error("记录审计员导出日志信息异常", e);
			}
			
			// The spreadsheet has already been written to the response stream, so null is returned
			// instead of a body. Only successful exports reach the auditor log; an exception
			// before this point is reported as SERVER_INTERNAL_EXCEPTION without an auditor
			// record.
			return null;
		} catch (Exception e) {
			logger.error("导出日志审计列表数据失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	@AuditSign
	@RequestMapping(value = "/v1/auditlog/audit", method = RequestMethod.PUT)
	public Object auditAuditLog(@RequestBody AuditLogAuditReq req, AuditSignBean bean, HttpServletResponse resp) {
		StringBuffer auditContext = new StringBuffer();
		try {
			logger.info("audit log audit req = {}", req);
			// The review runs first, and the entry is then reloaded by id only to describe it. If
			// that lookup fails, its error is returned and no auditor record is written, even
			// though doAuditLog has already run.
			CoreResult result = auditLogService.doAuditLog(req, bean);
			
			// 根据 id 查询审计日志信息
			CoreResult logResult = (CoreResult)auditLogService.getOperateLogById(req.getId());
			if (!logResult.isSuccess()) {
				return logResult.resp(resp, logResult);
			}
			AuditLogDO auditLogDO = (AuditLogDO)logResult.getInfo();
			
			// 审核日志信息
			int auditResult;
			
			// 拼接审计日志信息详述
			if (result.isSuccess()) {
				// 审核日志成功
				auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
				// Both branches build the same text: the review prefix, the operator type
				// description, a comma and the entry's content. Only auditResult tells success
				// from failure.
				auditContext.append("审核").append(AuditLogOperatorTypeEnum.getDescFromType(auditLogDO.getOperatorType()))
							.append("，").append(auditLogDO.getOperateContent());
			} else {
				// 审核日志失败
				auditResult = AuditorOperateLogResultEnum.FAIL.id;
				auditContext.append("审核").append(AuditLogOperatorTypeEnum.getDescFromType(auditLogDO.getOperatorType()))
							.append("，").append(auditLogDO.getOperateContent());
			}
			
			// 保存审计日志信息
			try {
				boolean flag = auditorOperateLogService.saveAuditorOperateLog(
						AuditorOperateTypeEnum.AUDIT_LOG.type, auditContext.toString(), auditResult);
				if (!flag) {
					logger.error("记录审计员审核日志信息失败");
				}
			} catch (Exception e) {
				logger.error("记录审计员审核日志信息异常", e);
			}
			
			// The review result decides the reply only after the auditor record has been
			// attempted.
			if (!result.isSuccess()) {
				// 审核日志失败
				return result.resp(resp, result);
			}
			return result.getInfo();
		} catch (Exception e) {
			logger.error("审核日志失败！", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}
	
	@RequestMapping(value = "/v1/auditlog/verify", method = RequestMethod.GET)
	public Object verifyAuditLog(@RequestParam int id, HttpServletResponse resp) {
		StringBuffer auditContext = new StringBuffer();
		try {
			logger.info("audit log verify id = {}", id);
			// The flow matches the review handler: verify, reload the entry for its description,
			// record the outcome, then reply.
			CoreResult result = auditLogService.verify(id);
			
			// 根据 id 查询审计日志信息
			CoreResult logResult = (CoreResult)auditLogService.getOperateLogById(id);
			if (!logResult.isSuccess()) {
				return logResult.resp(resp, logResult);
			}
			AuditLogDO auditLogDO = (AuditLogDO)logResult.getInfo();
					
			// 验签日志信息
			int auditResult;
					
			// 拼接审计日志信息详述
			if (result.isSuccess()) {
				// 验签日志成功
				auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
				// The description has the same form as in the review handler, with the
				// verification prefix; both outcomes share the text and differ only in
				// auditResult.
				auditContext.append("验签").append(AuditLogOperatorTypeEnum.getDescFromType(auditLogDO.getOperatorType()))
							.append("，").append(auditLogDO.getOperateContent());
			} else {
				// 验签日志失败
				auditResult = AuditorOperateLogResultEnum.FAIL.id;
				auditContext.append("验签").append(AuditLogOperatorTypeEnum.getDescFromType(auditLogDO.getOperatorType()))
							.append("，").append(auditLogDO.getOperateContent());
			}
					
			// 保存审计日志信息
			try {
				boolean flag = auditorOperateLogService.saveAuditorOperateLog(
						AuditorOperateTypeEnum.VERIFY_LOG.type, auditContext.toString(), auditResult);
				if (!flag) {
					logger.error("记录审计员验签日志信息失败");
				}
			} catch (Exception e) {
				logger.error("记录审计员验签日志信息异常", e);
			}
					
			if (!result.isSuccess()) {
				// 验签日志失败
				return result.resp(resp, result);
			}
			return result.getInfo();
		} catch (Exception e) {
			logger.error("审计日志验签失败！", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}

	@RequestMapping(value = "/v1/auditlog/archive", method = RequestMethod.GET)
	public Object archiveAuditLog(
			@RequestParam(value = "pageNo", required = false) Integer pageNo,
			@RequestParam(value = "pageSize", required = false) Integer pageSize,
			@RequestParam(value = "operatorSubject", required = false) String operatorSubject,
			@RequestParam(value = "operatorType", required = false) Integer operatorType,
			@RequestParam(value = "isAudit", required = false) Integer isAudit,
			@RequestParam(value = "startTime", required = false) String startTime,
			@RequestParam(value = "endTime", required = false) String endTime, HttpServletResponse resp) {

		StringBuffer auditContext = new StringBuffer();
		try {
			// 判断时间搜索参数
			if ((null != startTime && null == endTime) || (null == startTime && null != endTime)) {
				logger.debug("导出  获取 审计日志 列表 时请求参数非法[{}, {}]", startTime, endTime);
				return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
			}
			
			// getInfo is cast to a map and read on both the success and failure paths, because the
			// auditor description is built from its archiveResult and archiveNum entries. A
			// missing key appends the text "null".
			CoreResult result = auditLogService.doArchiveOperateLog(operatorSubject, operatorType, isAudit, startTime, endTime);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> archiveMap = (HashMap<String, Object>)result.getInfo();
			
			// 归档日志信息
			int auditResult;
			
			// 拼接审计日志信息详述
			if (result.isSuccess()) {
				// 归档日志成功
				auditResult = AuditorOperateLogResultEnum.SUCCESS.id;
				// The text is built identically for both outcomes; the result id set just above is
				// what records success or failure.
				auditContext.append("归档日志").append(archiveMap.get("archiveResult")).append("，归档日志条数：")
							.append(archiveMap.get("archiveNum"));
			} else {
				// 归档日志失败
				auditResult = AuditorOperateLogResultEnum.FAIL.id;
				auditContext.append("归档日志").append(archiveMap.get("archiveResult")).append("，归档日志条数：")
							.append(archiveMap.get("archiveNum"));
			}
			
			// 存储审计日志信息
		    try {
				boolean flag = auditorOperateLogService.saveAuditorOperateLog(
						AuditorOperateTypeEnum.ARCHIVE_LOG.type, auditContext.toString(), auditResult);
				if (!flag) {
					logger.error("记录审计员归档日志失败");
				}
			} catch (Exception e) {
				logger.error("记录审计员归档日志异常", e);
			}
			
			// The reply is chosen only after the archive attempt has been logged, using the same
			// two-part failure test as the list handler.
			if (!result.isSuccess() || null != result.getErrorBean()) {
				// 归档日志失败
				return result.resp(resp, result);
			}
			return result.getInfo();
		} catch (Exception e) {
			logger.error("归档审计日志失败！", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}
	
	@RequestMapping(value = "/v1/auditlog/exist", method = RequestMethod.GET)
	public Object getAuditLogExistInfo(@RequestParam int id, HttpServletResponse resp) {
		logger.info("audit log exist id = {}", id);
		// There is no try block here, so an exception from existOrNot leaves the method instead of
		// being turned into SERVER_INTERNAL_EXCEPTION.
		CoreResult result = auditLogService.existOrNot(id);
		if (!result.isSuccess() || null != result.getErrorBean()) {
			// 获取审计日志信息失败
			return result.resp(resp, result);
		}
		return result.getInfo();
	}
}
