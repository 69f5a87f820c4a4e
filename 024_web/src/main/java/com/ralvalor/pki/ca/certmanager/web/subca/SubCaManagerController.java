/*
 * Exposes REST endpoints for subordinate CA records: paged listing, detail lookup, create, update,
 * certificate template lookup, certificate issuance, certificate listing and a name-uniqueness
 * check. Every handler delegates to ISubCaManageService and turns its Result into the reply. A
 * thrown ServiceException becomes SERVER_INTERNAL_EXCEPTION, and a failed Result becomes its own
 * error's response. The three @AuditSign handlers (create, update, issue) also build an audit text
 * from the outcome. They write it through AuditLogService with the signature from the injected
 * AuditSignBean, after the service call and before replying. A failure to write the audit log is
 * only logged and never changes the reply.
 */
package com.ralvalor.pki.ca.certmanager.web.subca;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.subca.ISubCaManageService;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.IssueSubCaCertVO;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.SubCaCertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.SubCaInfoVO;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.SubCaManageQueryVO;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 下级ca机构管理服务
 */
@RestController
public class SubCaManagerController {

    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Field-injected by Spring; each endpoint below calls this service and holds no state of its
     * own between requests.
     */
    @Autowired
    private ISubCaManageService subCaManageService;
    @Autowired
    private AuditLogService auditLogService;

    /**
     * 分页查询下级ca机构列表
     *
     * @param subCaManageQueryVO
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/subCa/list", method = RequestMethod.GET)
    public Object getRAlistsByName(SubCaManageQueryVO subCaManageQueryVO, HttpServletResponse resp) {
        // The catch below returns early, so the success check further down runs only after the
        // service call has returned normally.
        Result result = null;
        try {
            // The query object has no @RequestBody, so Spring binds it from the GET query
            // parameters; it is passed through unchanged and paging is left to the service.
            result = subCaManageService.getSubCaManageList(subCaManageQueryVO);
        } catch (ServiceException e) {
            logger.error("分页查询下级CA机构列表失败", e);
            // Only ServiceException is mapped here; any other exception propagates out of the
            // handler.
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // On failure, the Result's own error enum builds the reply from the servlet response; on
        // success, only the info payload is returned as the body, not the Result wrapper.
        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        } else {
            return result.getInfo();
        }
    }

    /**
     * 查看下级CA详情
     *
     * @param id
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/subCa/info/{id}", method = RequestMethod.GET)
    public Object getsubCaInfoById(@PathVariable Long id, HttpServletResponse resp) {
        Result result = null;
        try {
            // The id comes from the path; a value that cannot convert to Long is rejected by
            // Spring before this method runs.
            result = subCaManageService.getSubCaInfo(id);
        } catch (ServiceException e) {
            logger.error("查看RA详情异常，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        } else {
            return result.getInfo();
        }
    }

    /**
     * 新增下级ca机构
     *
     * @param subCaInfoVO
     * @param resp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/subCa/info", method = RequestMethod.POST)
    public Object saveSubCaInfo(@RequestBody SubCaInfoVO subCaInfoVO, HttpServletResponse resp, AuditSignBean bean) {
        // All five contact fields must be non-blank; isBlank treats null, empty and
        // whitespace-only alike. For example, an email of "  " is rejected here before the service
        // is called, and no audit record is written.
        if (StringUtils.isBlank(subCaInfoVO.getName())
                || StringUtils.isBlank(subCaInfoVO.getOrgName())
                || StringUtils.isBlank(subCaInfoVO.getContacts())
                || StringUtils.isBlank(subCaInfoVO.getMobile())
                || StringUtils.isBlank(subCaInfoVO.getEmail())) {
            logger.debug("新增下级CA机构请求参数非法[{}]", subCaInfoVO);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result = null;
        try {
            // The audit record is written whether the service reports success or failure. If the
            // service throws instead, control jumps to the outer catch and no audit record is
            // written.
            result = subCaManageService.saveSubCaInfo(subCaInfoVO);
            /**
             * 记录审计日志
             */
            StringBuffer content = new StringBuffer();
            int execResult;
            // The Result's success flag is mapped to the numeric audit outcome; that same number
            // feeds both the text and the saveAuditLog call.
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;//审计日志-执行结果
            } else {
                execResult = AuditLogResultEnum.FAIL.id;//审计日志-执行结果
            }
            // The text is built as the action label, then the outcome text looked up from the id,
            // then the labelled sub-CA name.
            content.append("新增下级CA" + AuditLogResultEnum.getValueFromId(execResult) + ",下级CA名称=").append(subCaInfoVO.getName());
            logger.info(content.toString());
            // The nested try keeps audit problems separate from the business outcome. Both a false
            // return and an exception are only logged, so the reply below is still decided by the
            // service's Result.
            try {
                boolean falg = auditLogService.saveAuditLog(
                        AuditLogOperatorTypeEnum.SUB_CA_MANAGER.type,//审计日志-日志类型
                        content.toString(),//审计内容
                        execResult,//审计日志-执行结果
                        bean.getSign()//审计签名信息
                );
                if (!falg) {
                    logger.error("记录下级CA管理-新增下级CA审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录下级CA管理-新增下级CA审计日志失败", e);
            }
            if (result.isSuccess()) {
                // Unlike the lookup endpoints, a successful create returns null instead of the
                // Result's info, so no payload is sent back.
                return null;
            } else {
                return result.getError().resp(resp);
            }
        } catch (ServiceException e) {
            // This catch handles a ServiceException thrown by saveSubCaInfo itself; audit
            // exceptions were already absorbed by the inner catch.
            logger.error("新增下级CA异常，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

    }

    /**
     * 更新ca信息
     *
     * @param subCaInfoVO
     * @param resp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/subCa/info", method = RequestMethod.PUT)
    public Object updateSubCaInfo(@RequestBody SubCaInfoVO subCaInfoVO, HttpServletResponse resp, AuditSignBean bean) {
        // These are the same five required fields as on create, and they are rejected with the
        // same ILLEGAL_REQUEST_PARAMETER error.
        if (StringUtils.isBlank(subCaInfoVO.getName())
                || StringUtils.isBlank(subCaInfoVO.getOrgName())
                || StringUtils.isBlank(subCaInfoVO.getContacts())
                || StringUtils.isBlank(subCaInfoVO.getMobile())
                || StringUtils.isBlank(subCaInfoVO.getEmail())) {
            logger.debug("更新下级CA机构请求参数非法[{}]", subCaInfoVO);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result = null;
        try {
            // The flow mirrors create step for step; only the service method, the audit label and
            // the error log messages differ.
            result = subCaManageService.updateSubCaInfo(subCaInfoVO);
            /**
             * 记录审计日志
             */
            StringBuffer content = new StringBuffer();
            int execResult;
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;//审计日志-执行结果
            } else {
                execResult = AuditLogResultEnum.FAIL.id;//审计日志-执行结果
            }
            content.append("更新下级CA" + AuditLogResultEnum.getValueFromId(execResult) + ",下级CA名称=").append(subCaInfoVO.getName());
            logger.info(content.toString());
            try {
                boolean falg = auditLogService.saveAuditLog(
                        AuditLogOperatorTypeEnum.SUB_CA_MANAGER.type,//审计日志-日志类型
                        content.toString(),//审计内容
                        execResult,//审计日志-执行结果
                        bean.getSign()//审计签名信息
                );
                if (!falg) {
                    logger.error("记录下级CA管理-更新下级CA审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录下级CA管理-更新下级CA审计日志失败", e);
            }
            if (result.isSuccess()) {
                return null;
            } else {
                return result.getError().resp(resp);
            }
        } catch (ServiceException e) {
            logger.error("更新下级CA异常，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 获取下级CA证书模板
     * @param code
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/subCa/template/{code}",method = RequestMethod.GET)
    public Object getSubCaTemplate(@PathVariable String code,HttpServletResponse resp){
        Result subCaTemplateInfo = null;

        try {
            // The template code is taken from the path as is and handed to the service.
            subCaTemplateInfo = subCaManageService.getTemplateInfo(code);
        } catch (ServiceException e) {
            logger.error("查询下级CA证书模板信息异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!subCaTemplateInfo.isSuccess()){
            return subCaTemplateInfo.getError().resp(resp);
        }else {
            return subCaTemplateInfo.getInfo();
        }
    }

    /**
     * 下级ca证书签发（点签发证书）
     *
     * @param issueSubCaCertVO
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/subCa/cert",method = RequestMethod.POST)
    public Object issueSubCaCert(@RequestBody IssueSubCaCertVO issueSubCaCertVO, HttpServletResponse resp,AuditSignBean bean){
        // The whole request object is logged at info level before any validation.
        logger.info("收到下级CA证书签发请求[{}]",issueSubCaCertVO);
        // Issuance needs a non-null id and validity plus non-blank certDn, p10 and tempCode. A
        // missing value yields MISSING_REQUIRED_PARAMETERS, not the ILLEGAL_REQUEST_PARAMETER used
        // by create and update.
        if (null == issueSubCaCertVO.getId() || StringUtils.isBlank(issueSubCaCertVO.getCertDn())
                || StringUtils.isBlank(issueSubCaCertVO.getP10()) || null == issueSubCaCertVO.getValidity()
                || StringUtils.isBlank(issueSubCaCertVO.getTempCode()) || null == issueSubCaCertVO) {
            logger.debug("签发下级CA证书失败,出现空参数[{}]",issueSubCaCertVO);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result = null;
        try {
            result = subCaManageService.doIssueSubCaCert(issueSubCaCertVO);
            logger.info("下级CA证书签发请求处理完成[{}]",result);
            /**
             * 记录审计日志
             */
            StringBuffer content = new StringBuffer();
            int execResult;
            if(result.isSuccess()){
                execResult = AuditLogResultEnum.SUCCESS.id;//审计日志-执行结果
            }else{
                execResult = AuditLogResultEnum.FAIL.id;//审计日志-执行结果
            }
            content.append("下级CA证书签发证书"+AuditLogResultEnum.getValueFromId(execResult)+",证书DN=").append(issueSubCaCertVO.getCertDn());
            // The serial is added only on success and is read from the Result's audit content. A
            // successful issue therefore logs the label, outcome, DN and then ",证书SN=" followed by
            // that content; a failure logs only up to the DN.
            if(execResult==AuditLogResultEnum.SUCCESS.id){
                content.append(",证书SN=").append(result.getAuditContent());
            }
            logger.info(content.toString());
            try{
                boolean falg = auditLogService.saveAuditLog(
                        AuditLogOperatorTypeEnum.SUB_CA_MANAGER.type,//审计日志-日志类型
                        content.toString(),//审计内容
                        execResult,//审计日志-执行结果
                        bean.getSign()//审计签名信息
                );
                if (!falg) {
                    logger.error("记录下级CA管理-下级CA证书签发证书审计日志失败");
                }
            }catch (Exception e){
                logger.error("记录下级CA管理-下级CA证书签发证书审计日志失败", e);
            }
            if (result.isSuccess()) {
                // Unlike create and update, a successful issue returns the service's info payload
                // to the caller.
                return result.getInfo();
            } else {
                return result.getError().resp(resp);
            }
        } catch (Exception e) {
            // This catch takes any Exception rather than only ServiceException, so unexpected
            // runtime failures from issuance also become SERVER_INTERNAL_EXCEPTION.
            logger.error("签发下级CA证书失败",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

    }

    /**
     * 分页查询下级CA证书列表
     *
     * @param subCaCertQueryVO
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/subCaCert/list",method = RequestMethod.GET)
    public Object getSubCaCertList(SubCaCertQueryVO subCaCertQueryVO,HttpServletResponse resp){
        Result raCertResult = null;

        try {
            // Certificate listing follows the same flow as the sub-CA list: parameters are bound
            // from the query, and only the info payload is returned on success.
            raCertResult = subCaManageService.getSubCaCertList(subCaCertQueryVO);
        } catch (ServiceException e) {
            logger.error("分页查询下级CA证书列表失败",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!raCertResult.isSuccess()){
            return raCertResult.getError().resp(resp);
        }else {
            return raCertResult.getInfo();
        }
    }

    /**
     * 下级CA维护\新增时，校验caName
     *
     * @param name
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/subCa/name/unique", method = RequestMethod.GET)
    public Object verifyCaName(@RequestParam String name, @RequestParam(value = "id", required = false) Integer id, HttpServletResponse resp) {
        // The id is optional and arrives as null when omitted, for example when a new sub-CA is
        // being named. When present, it is handed on with the name so the service can account for
        // the record being edited.
        Result result = null;
        try {
            result = subCaManageService.verifyCaName(name, id);
            // Here the whole Result is returned as the body without unwrapping, so the caller
            // receives its success flag and contents rather than just the info.
            return result;
        } catch (ServiceException e) {
            logger.error("校验caName异常，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }
}
