/*
 * Exposes REST endpoints that list, read, create, update, change the status of, delete and link
 * certificate templates, plus one that returns the admin CA's base DN. Each handler checks its
 * input first and answers with ILLEGAL_REQUEST_PARAMETER before touching TemplateService. It then
 * delegates to the service and maps a failed Result to that Result's own error, and a caught
 * exception to SERVER_INTERNAL_EXCEPTION. The write endpoints are marked @AuditSign and pass the
 * request's AuditSignBean signature to saveAuditLog. They record one success or failure entry
 * whenever the service returns a Result, and none when input is rejected or an exception is
 * caught.
 */
package com.ralvalor.pki.ca.certmanager.web.template;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.template.TemplateService;
import com.ralvalor.pki.ca.certmanager.service.template.bean.LinkCrlTempReq;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateInfoVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.TemplateQueryVO;
import com.ralvalor.pki.ca.certmanager.service.template.bean.groups.SaveTemplate;
import com.ralvalor.pki.ca.certmanager.service.template.bean.groups.UpdateTemplate;
import com.ralvalor.pki.ca.certmanager.service.template.bean.groups.UpdateTemplateStatus;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.TemplateStatusEnum;
import com.ralvalor.pki.ca.core.enums.TemplateTypeEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TemplateController {
	/**
	 * Instance logger keyed to the runtime class; debug output of rejected input is built only
	 * when debug is enabled.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Holds all template business logic; this controller only validates input, translates results
	 * and writes audit entries.
	 */
	@Resource
	private TemplateService templateService;
	@Autowired
	private AuditLogService auditLogService;

	/**
	 * 分页查询模板列表
	 * @param query
	 * @param resp
	 * @return
	 */
	@RequestMapping(value="/v1/template/list",method = RequestMethod.GET)
	public Object list(TemplateQueryVO query, HttpServletResponse resp) {
		// A null type or status means no filter, so the request passes. A present value must match
		// one of three enum values. For example, type=USER with status=null is accepted, while any
		// other type number is rejected.
		if((null != query.getType() && query.getType() !=  TemplateTypeEnum.USER.value && query.getType() !=  TemplateTypeEnum.SUB_CA.value && query.getType() != TemplateTypeEnum.CROSS.value) ||
				(null != query.getStatus() && query.getStatus() !=  TemplateStatusEnum.NOT_ENABLED.value && query.getStatus() !=  TemplateStatusEnum.NORMAL.value && query.getStatus() !=  TemplateStatusEnum.DISABLED.value)) {
			if(logger.isDebugEnabled()) {
				logger.debug("分页查询模板列表时请求参数非法[{}]", query);
			}
			// Rejection happens before the service call, so invalid filters never reach the query.
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}
		try {
			// The paged result from the service is returned unchanged as the response body.
			return templateService.queryTemplates(query);
		} catch (ServiceException e) {
			logger.error("分页查询模板列表失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}
	
	/**
	 * 根据模板类型获取模板名称列表
	 * @return
	 */
	@RequestMapping(value="/v1/template/{type}/list",method = RequestMethod.GET)
	public Object getTemplatesByType(@PathVariable int type,HttpServletResponse resp) {
		// The path variable is an int, so a non-numeric segment fails during binding before this
		// check runs; a numeric value outside the three types is rejected here.
		if(type !=  TemplateTypeEnum.USER.value && type != TemplateTypeEnum.SUB_CA.value && type != TemplateTypeEnum.CROSS.value) {
			if(logger.isDebugEnabled()) {
				logger.debug("根据模板类型获取模板名称列表时请求参数非法[type={}]", type);
			}
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}
		try {
			return templateService.getTemplatesByType(type, null);
		} catch (ServiceException e) {
			logger.error("根据模板类型获取模板名称列表失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}
	
	/**
	 * 根据模板编号获取模板信息
	 * @return
	 */
	@RequestMapping(value="/v1/template/{code}/detail",method = RequestMethod.GET)
	public Object getTemplateByCode(@PathVariable String code, HttpServletResponse resp) {
		// isBlank also rejects whitespace-only codes such as "  ", not just empty ones.
		if (StringUtils.isBlank(code)) {//模板编号为空
			if(logger.isDebugEnabled()) {
				logger.debug("获取证书模板信息时请求参数非法[code={}]", code);
			}
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}
		try {
			// The service reports "not found"-style outcomes through Result rather than an
			// exception, so both paths must be handled.
			Result result = templateService.getTemplateByCode(code);
			if(!result.isSuccess()) {
				return result.getError().resp(resp);
			}
			// On success only the info payload is returned, not the Result wrapper.
			return result.getInfo();
		} catch (ServiceException e) {
			logger.error("获取证书模板信息失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}
	
	/**
	 * 更新模板状态
	 * @return
	 */
	@AuditSign
	@RequestMapping(value="/v1/template/status",method=RequestMethod.PUT)
	public Object updateTemplateStatus(HttpServletResponse resp,AuditSignBean bean,
			@Validated({UpdateTemplateStatus.class}) @RequestBody TemplateInfoVO req,BindingResult bindResult) {
		// Errors from the UpdateTemplateStatus validation group end up here instead of raising an
		// exception, because a BindingResult parameter follows the validated argument.
		if (bindResult.hasErrors()) {
			if(logger.isDebugEnabled()) {//日志
				StringBuilder content = new StringBuilder();
				for (FieldError item : bindResult.getFieldErrors()) {
					content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
				}
				logger.debug("更新模板状态时请求参数非法，原因：[{}]", content.substring(0, content.length() -1).toString());
			}
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}
		try {
			// Only code and status from the body are used; other TemplateInfoVO fields are ignored
			// by this endpoint.
			Result result = templateService.updateTemplateStatus(req.getCode(), req.getStatus());
			if(!result.isSuccess()) {
				// A business failure is still audited, with the service-supplied content and
				// result FAIL, before the error is returned.
				this.saveAuditLog(result.getAuditContent(),bean.getSign(),false);
				return result.getError().resp(resp);
			}
			saveAuditLog(result.getAuditContent(),bean.getSign(),true);
			// Success returns null instead of a payload; the caller only learns that no error
			// occurred.
			return null;
		} catch (ServiceException e) {
			logger.error("更新模板状态失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}
	
	/**
	 * 删除证书模板
	 * @return
	 */
	@AuditSign
	@RequestMapping(value="/v1/template/{code}",method=RequestMethod.DELETE)
	public Object deleteTemplate(@PathVariable String code,AuditSignBean bean, HttpServletResponse resp) {
		if(StringUtils.isBlank(code)) {
			if(logger.isDebugEnabled()) {
				logger.debug("删除证书模板时请求参数非法[code={}]", code);
			}
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}
		try {
			// Delete follows the same audit pattern as the other write endpoints, with the audit
			// text supplied by the service.
			Result result = templateService.deleteTemplate(code);
			if (!result.isSuccess()) {
				this.saveAuditLog(result.getAuditContent(),bean.getSign(),false);
				return result.getError().resp(resp);
			}
			saveAuditLog(result.getAuditContent(),bean.getSign(),true);
			return null;
		} catch (Exception e) {
			// Unlike most handlers, this one catches any Exception, so runtime failures also map
			// to SERVER_INTERNAL_EXCEPTION.
			logger.error("删除证书模板失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}

	}
	
	/**
	 * 获取模板编号
	 * @return
	 */
	@RequestMapping(value="/v1/template/code",method=RequestMethod.GET)
	public Object getTemplateCode(HttpServletResponse resp) {
		try {
			// Returns a newly generated code so that the client can fill it in before calling the
			// save endpoint; any exception is turned into an internal error.
			return templateService.generateTemplateCode();
		} catch (Exception e) {
			logger.error("获取模板编号失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}
	
	/**
	 * 保存证书模板
	 * @param resp
	 * @param bean
	 * @param req
	 * @param bindResult
	 * @return
	 */
	@AuditSign
	@RequestMapping(value="/v1/template/info", method=RequestMethod.POST)
	public Object saveTemplate(HttpServletResponse resp,AuditSignBean bean,
			@Validated({SaveTemplate.class}) @RequestBody TemplateInfoVO req,BindingResult bindResult) {
		// The SaveTemplate validation group applies; its constraints may differ from the
		// UpdateTemplate group used by the PUT on the same path.
		if (bindResult.hasErrors()) {
			if(logger.isDebugEnabled()) {
				StringBuilder content = new StringBuilder();
				for (FieldError item : bindResult.getFieldErrors()) {
					content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
				}
				if(logger.isDebugEnabled()) {
					logger.debug("保存证书模板时请求参数非法，原因：[{}]", content.substring(0, content.length() -1).toString());
				}
			}
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}
		try {
			// The whole request object is passed through, and the service decides what is
			// persisted.
			Result result = templateService.saveTemplate(req);
			if(!result.isSuccess()) {
				this.saveAuditLog(result.getAuditContent(),bean.getSign(), false);
				return result.getError().resp(resp);
			}
			this.saveAuditLog(result.getAuditContent(),bean.getSign(), true);
			return null;
		} catch (ServiceException e) {
			logger.error("保存证书模板失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}

	}
	
	/**
	 * 更新证书模板
	 * @param resp
	 * @param bean
	 * @param req
	 * @param bindResult
	 * @return
	 */
	@AuditSign
	@RequestMapping(value="/v1/template/info", method=RequestMethod.PUT)
	public Object updateTemplate(HttpServletResponse resp,AuditSignBean bean,
			@Validated({UpdateTemplate.class}) @RequestBody TemplateInfoVO req,BindingResult bindResult) {
		if (bindResult.hasErrors()) {//请求参数非法
			if(logger.isDebugEnabled()) {//日志
				StringBuilder content = new StringBuilder();
				for (FieldError item : bindResult.getFieldErrors()) {
					content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
				}
				logger.debug("更新证书模板时请求参数非法，原因：[{}]", content.substring(0, content.length() -1).toString());
			}
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}
		try {
			// Same validation, delegation and audit sequence as saveTemplate, differing only in
			// validation group and service method.
			Result result = templateService.updateTemplate(req);
			if(!result.isSuccess()) {
				this.saveAuditLog(result.getAuditContent(),bean.getSign(), false);
				return result.getError().resp(resp);
			}
			this.saveAuditLog(result.getAuditContent(),bean.getSign(), true);
			return null;
		} catch (ServiceException e) {
			logger.error("更新证书模板失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}
	
	/**
	 * CRL模板关联证书模板
	 * @param resp
	 * @param bean
	 * @param linkCrlTempReq
	 * @param bindResult
	 * @return
	 */
	@AuditSign
	@RequestMapping(value="/v1/template/crl",method=RequestMethod.POST)
	public Object linkCrlTemplate(HttpServletResponse resp,AuditSignBean bean,
			@RequestBody LinkCrlTempReq linkCrlTempReq,BindingResult bindResult) {
		// There is no bean validation here, so the checks are manual: a missing body or a zero id
		// for either template counts as an absent id and is rejected.
		if (linkCrlTempReq == null 
				|| linkCrlTempReq.getCertTempId() == 0
				|| linkCrlTempReq.getCrlTempId() == 0) {//请求参数非法
			return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
		}
		try {
			// Both ids are passed in certificate-template, CRL-template order.
			Result result = templateService.linkCrlTemplate(linkCrlTempReq.getCertTempId(), linkCrlTempReq.getCrlTempId());
			if(!result.isSuccess()) {
				this.saveAuditLog(result.getAuditContent(), bean.getSign(), false);
				return result.getError().resp(resp);
			}
			this.saveAuditLog(result.getAuditContent(), bean.getSign(), true);
			return null;
		} catch (ServiceException e) {
			logger.error("关联CRL模板失败", e);
			return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
		}
	}
	
	/**
	 * Writes one audit entry under the template-manager operator type. The boolean selects SUCCESS
	 * or FAIL, and sign is the signature from the request's AuditSignBean.
	 */
	private void saveAuditLog(String auditContent,String sign,boolean result){
		//表示审计日志结果
		int operatorResult = result ? AuditLogResultEnum.SUCCESS.id : AuditLogResultEnum.FAIL.id;
		//表示模板管理的审计日志
		int operatorType = AuditLogOperatorTypeEnum.TEMPLATE_MANAGER.type;
		// Any exception from the audit service is logged and swallowed, so an audit problem never
		// changes the HTTP response of the operation that triggered it.
		try {
			//调用service接口记录审计日志
            boolean flag= auditLogService.saveAuditLog(operatorType,auditContent, operatorResult,sign);
			// A false return is treated as a failed save and is only logged.
			if(!flag){
			    logger.error("保存模板管理审计日志失败");
            }
		} catch (Exception e) {
			logger.error("保存模板管理审计日志失败",e);
		}
	}

	/**
	 * 获取CA系统的baseDn
	 * @return
	 */
	@RequestMapping(value = "/v1/ca/basedn", method = RequestMethod.GET)
	public Object getCaBaseDn() {
		// The admin CA info is looked up, and the baseDn string is returned
		// directly, without the error wrapping the other endpoints use.
		CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
		// The value is returned as a bare string. There is no null check on the looked-up entry,
		// unlike the other endpoints' handling.
		return caInfoVO.getBaseDn();
	}
}
