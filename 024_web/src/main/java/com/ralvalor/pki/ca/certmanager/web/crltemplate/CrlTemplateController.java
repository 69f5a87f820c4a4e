/*
 * Serves REST endpoints that list, create, update, delete and read CRL templates, check whether a
 * query type is supported, and return the issuer DN from the cached CA info. Handlers check their
 * input, call CrlTemplateService, and map a ServiceException to SERVER_INTERNAL_EXCEPTION and a
 * failed Result to that Result's own error response. The add, update and delete handlers pass to
 * the private saveAuditLog the audit text the service placed on the Result, the signature from
 * AuditSignBean, and the outcome. They do this on both success and failure, and return null on
 * success. The list, detail, query-type and issuer-DN reads write no audit.
 */
package com.ralvalor.pki.ca.certmanager.web.crltemplate;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.CrlTemplateService;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateExtensionVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.CrlTemplateQueryVO;
import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.group.SaveCrlTemplate;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.CrlTemplateStatusEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.json.JsonMapper;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CrlTemplateController {

    /**
     * The logger is created per instance from the runtime class.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private AuditLogService auditLogService;

    @Autowired
    private CrlTemplateService crlTemplateService;

    @GetMapping(value = "/v1/crltemplate/list")
    public Object list(CrlTemplateQueryVO query, HttpServletResponse resp){

        // crlStatus is optional; when present it must equal the RELATION or NOT_RELATION value, so
        // a null status passes and any other number is rejected.
        if (null == query || (query.getCrlStatus()!=null && (query.getCrlStatus() != CrlTemplateStatusEnum.RELATION.value && query.getCrlStatus() != CrlTemplateStatusEnum.NOT_RELATION.value))) {
            logger.error("分页查询crl模板列表时请求参数非法[{}]" ,query);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            // Whatever the service returns is sent as-is, without the isSuccess check the other
            // handlers apply.
            return this.crlTemplateService.queryCrlTemplates(query);
        } catch (ServiceException e){
            logger.error("分页查询crl模板列表失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    @AuditSign
    @PostMapping(value = "/v1/crltemplate/add")
    public Object addCrlTemplate(HttpServletResponse resp, @Validated(SaveCrlTemplate.class) @RequestBody CrlTemplateExtensionVO crlTemplateExtensionVO,
                                 BindingResult bindResult, AuditSignBean bean) {

        // JSON serialization of the request runs only when debug logging is on, so its cost is
        // skipped otherwise.
        if (logger.isDebugEnabled()) {
            logger.debug("添加CRL模板请求:{}", JsonMapper.alwaysMapper().toJson(crlTemplateExtensionVO));
        }

        //是否有参数校验错误信息
        if (bindResult.hasErrors()) {
            // The field-error summary is built only with debug enabled, although it is then
            // written at error level; the substring drops the trailing comma.
            if (logger.isDebugEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors())
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                logger.error("保存证书模板时请求参数非法，原因：[{}]", content.substring(0,content.length()-1).toString());
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            // The service supplies the audit text on its Result, so both the failure and the
            // success paths below audit with that text.
            Result result = this.crlTemplateService.saveCrlTemplate(crlTemplateExtensionVO);
            if (!result.isSuccess()) {
                saveAuditLog(result.getAuditContent(), bean.getSign(), false);
                return result.getError().resp(resp);
            }
            saveAuditLog(result.getAuditContent(), bean.getSign(), true);
            // A successful save returns a null body.
            return null;
        } catch (ServiceException e) {
            logger.error("保存CRL证书模板失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    @AuditSign
    @PutMapping(value = "/v1/crltemplate/{id}/update")
    public Object updateCrlTemplate(HttpServletResponse resp, @Validated(SaveCrlTemplate.class) @RequestBody CrlTemplateExtensionVO crlTemplateExtensionVO,
                                    BindingResult bindResult, AuditSignBean bean, @PathVariable Long id) {

        if (logger.isDebugEnabled()) {
            logger.debug("更新CRL模板请求:{}", JsonMapper.alwaysMapper().toJson(crlTemplateExtensionVO));
        }

        //是否有参数校验错误信息
        if (bindResult.hasErrors()) {
            if (logger.isDebugEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors())
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                logger.debug("更新证书模板时请求参数非法，原因：[{}]", content.substring(0,content.length()-1).toString());
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            // The id from the URL path replaces any id sent in crlConfig before the update is
            // passed to the service.
            crlTemplateExtensionVO.getCrlConfig().setId(id);
            Result result = this.crlTemplateService.updateCrlTemplate(crlTemplateExtensionVO);
            if (!result.isSuccess()) {
                saveAuditLog(result.getAuditContent(), bean.getSign(), false);
                return result.getError().resp(resp);
            }
            saveAuditLog(result.getAuditContent(), bean.getSign(), true);
            // As with add, a successful update returns a null body.
            return null;
        } catch (ServiceException e) {
            logger.error("更新CRL证书模板失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    @AuditSign
    @DeleteMapping(value = "/v1/crltemplate/{id}/delete")
    public Object deleteCrlTemplate(HttpServletResponse resp, AuditSignBean bean, @PathVariable Long id){

        if(logger.isDebugEnabled()) {
            logger.debug("删除CRL模板详情请求:{}", id);
        }

        if(id == null) {
            logger.debug("删除crl证书模板时请求参数非法[id={}]" ,id);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try{
            // Deletion needs only the path id; the audit text again comes from the service's
            // Result.
            Result result = this.crlTemplateService.deleteCrlTemplate(id);
            if(!result.isSuccess()){
                saveAuditLog(result.getAuditContent(),bean.getSign(),false);
                return result.getError().resp(resp);
            }
            saveAuditLog(result.getAuditContent(),bean.getSign(),true);
            return null;
        }catch (Exception e){
            // This catch takes any Exception, not only ServiceException, and answers
            // SERVER_INTERNAL_EXCEPTION.
            logger.error("删除crl证书模板失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    @GetMapping(value = "/v1/crltemplate/{id}/detail")
    public Object getCrlTemplateById(@PathVariable Long id, HttpServletResponse resp) {
        if(logger.isDebugEnabled()) {
            logger.debug("获取CRL模板详情请求:{}", id);
        }

        if(id == null) {
            logger.debug("获取crl证书模板信息时请求参数非法[id={}]" ,id);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            Result result = this.crlTemplateService.getCrlTemplateById(id);
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            // Only the Result's info payload is returned, not the Result wrapper.
            return result.getInfo();
        } catch (ServiceException e) {
            logger.error("获取crl证书模板信息失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }


    // 校验queryType是否合法
    @GetMapping(value = "/v1/crltemplate/{queryType}/verify")
    public Object verifyLdapConfig(@PathVariable Integer queryType, HttpServletResponse resp) {
        try {
            // True yields a null body; false yields the CRL_TEMPLATE_NOT_SUPPROT_QUERYTYPE error.
            Boolean isVerify = this.crlTemplateService.verifyQueryType(queryType);
            if (isVerify) {
                return null;
            } else {
                return ErrorEnum.CRL_TEMPLATE_NOT_SUPPROT_QUERYTYPE.resp(resp);
            }
        } catch (ServiceException e) {
            logger.error("获取crl证书模板信息失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    // 获取caInfo缓存中的subject信息，作为issuerDN展示于页面表单
    @GetMapping(value = "/v1/crltemplate/getIssuerDn")
    public Object getCurrentIssuerDn(HttpServletResponse resp) {
        // The admin CA info is read from the cache, and its subject is returned as
        // the issuer DN shown on the form.
        try {
            // 从缓存中拿到缓存对象
            CaInfoVO caInfoVO = (CaInfoVO)Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
            // Only the subject string of the cached admin CA entry is returned as the response
            // body.
            return caInfoVO.getSubject();
        } catch (ServiceException e) {
            logger.error("获取crl证书模板信息失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 模板管理 增，删，改 审计日志记录
     * @param auditContent
     * @param sign
     * @param result
     */
    private void saveAuditLog(String auditContent,String sign, boolean result){

        // The boolean outcome maps to the SUCCESS or FAIL id, and the operator type is fixed to
        // CRL_TEMPLATE_MANAGEMENT for add, update and delete alike.
        int operatorResult = result ? AuditLogResultEnum.SUCCESS.id : AuditLogResultEnum.FAIL.id;
        int operatorType = AuditLogOperatorTypeEnum.CRL_TEMPLATE_MANAGEMENT.type;

        // A false result or any exception from the audit service is only logged, so an audit
        // failure never alters the response the caller already chose.
        try {
            boolean flag = this.auditLogService.saveAuditLog(operatorType, auditContent, operatorResult, sign);
            if (!flag) {
                logger.error("保存模板管理审计日志失败");
            }
        } catch (Exception e) {
            logger.error("保存模板管理审计日志失败", e);
        }
    }

}
