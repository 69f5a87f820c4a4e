/*
 * Exposes three endpoints for the CA's business-operator certificates: a paged list, issuing and
 * updating. Each handler overwrites the role type on the incoming object with the
 * business-operator key before handing it to the manage-cert service. Issue and update then build
 * a text line that describes the outcome, log it, and store it through the audit log service with
 * the signature taken from the AuditSignBean. A failed audit write is only logged and never
 * changes the reply. A successful service Result returns its info object, a failed one writes its
 * own error through the response, and unexpected exceptions are answered with the internal server
 * error.
 */
package com.ralvalor.pki.ca.certmanager.web.operatercert;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.ICaManageCertService;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.bean.CaManageCertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.bean.IssueCaCertReqVO;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaManagerRoleEnum;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description:CA业务操作员证书Controller
 */
@RestController
public class CaOperaterCertController {

    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private ICaManageCertService caManageCertService;
    @Autowired
    private AuditLogService auditLogService;

    /**
     * 分页查询CA业务操作员证书列表
     */
    @RequestMapping(value = "/v1/operaterManager/list", method = RequestMethod.GET)
    public Object list(CaManageCertQueryVO caCertquery, HttpServletResponse resp) {
        Result raCertResult = null;
        try {
            // Whatever role type was bound from the query parameters is replaced here, so the
            // service always runs the paged query with the business-operator key.
            caCertquery.setRoleType(CaManagerRoleEnum.BUSINESS_OPERATOR.key);
            raCertResult = caManageCertService.getCaManageCertList(caCertquery);
        } catch (ServiceException e) {
            logger.error("分页查询CA业务操作员证书列表失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!raCertResult.isSuccess()) {
            return raCertResult.getError().resp(resp);
        }
        return raCertResult.getInfo();
    }

    /**
     * 签发CA业务操作员证书
     */
    @AuditSign
    @RequestMapping(value = "/v1/operaterManager", method = RequestMethod.POST)
    public Object issueRaAdminCert(HttpServletResponse resp,
                                   @RequestBody IssueCaCertReqVO issueCaCertVO,
                                   AuditSignBean bean) {
        logger.info("收到CA业务操作员签发请求[{}]", issueCaCertVO);
        // certDn, subjectPublicKeyInfo and p10 must each be non-blank, because null, empty and
        // whitespace-only strings all fail StringUtils.isBlank, and validity must be non-null. If
        // any check fails, the reply is the missing-parameters error and the service is not
        // called.
        if (StringUtils.isBlank(issueCaCertVO.getCertDn())
                || StringUtils.isBlank(issueCaCertVO.getSubjectPublicKeyInfo())
                || StringUtils.isBlank(issueCaCertVO.getP10())
                || null == issueCaCertVO.getValidity()
                || null == issueCaCertVO
                ) {
            logger.debug("签发CA业务操作员证书失败,出现空参数[{}]", issueCaCertVO);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            // The role is set after validation and before issuing, so any role sent in the body is
            // overwritten.
            issueCaCertVO.setRoleType(CaManagerRoleEnum.BUSINESS_OPERATOR.key);
            Result result = caManageCertService.doIssueCaManagerCert(issueCaCertVO);
            logger.info("CA业务操作员签发请求处理完成[{}]", result);
            //构建审计日志内容
            StringBuffer content = new StringBuffer();
            int execResult;
            //执行结果
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;
            } else {
                execResult = AuditLogResultEnum.FAIL.id;
            }
            // The text reads "<issue label><result label>,证书DN=<certDn>". On success only,
            // ",证书SN=" followed by the Result's audit content is added, for example
            // "...,证书DN=CN=op1,证书SN=<audit content>".
            content.append("CA业务操作员签发证书" + AuditLogResultEnum.getValueFromId(execResult) + ",证书DN=").append(issueCaCertVO.getCertDn());
            if (execResult == AuditLogResultEnum.SUCCESS.id) {
                content.append(",证书SN=").append(result.getAuditContent());
            }
            logger.info(content.toString());
            // The audit write sits in its own try block, so a false return or an exception from it
            // is only logged and the issuing result is still sent back.
            try {
                boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_SIGN.type, content.toString(), execResult, bean.getSign());
                if (!falg) {
                    logger.error("记录CA业务操作员签发证书审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录CA业务操作员签发证书审计日志失败", e);
            }
            if (result.isSuccess()) {
                return result.getInfo();
            } else {
                return result.getError().resp(resp);
            }
        } catch (Exception e) {
            logger.error("签发CA业务操作员证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

    }

    /**
     * 更新CA业务操作员证书
     */
    @AuditSign
    @RequestMapping(value = "/v1/operaterManager", method = RequestMethod.PUT)
    public Object updateRaAdminCert(HttpServletResponse resp,
                                    @RequestBody IssueCaCertReqVO issueCaCertVO,
                                    AuditSignBean bean) {
        logger.info("收到CA业务操作员证书更新请求[{}]", issueCaCertVO);
        // sn is always required, while certDn is required only when dnUpdate is true. For example,
        // sn="1A" with dnUpdate=false and a blank certDn passes, but the same request with
        // dnUpdate=true is rejected.
        if (StringUtils.isBlank(issueCaCertVO.getSn()) || (issueCaCertVO.isDnUpdate() && StringUtils.isBlank(issueCaCertVO.getCertDn()))) {
            logger.debug("CA业务操作员证书更新请求出现空参数[{}]", issueCaCertVO);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            // As with issuing, the business-operator role replaces any role sent in the body
            // before the update is handed to the service.
            issueCaCertVO.setRoleType(CaManagerRoleEnum.BUSINESS_OPERATOR.key);
            Result result = caManageCertService.doUpdateCaManagerCert(issueCaCertVO);
            logger.info("CA业务操作员证书更新请求处理完成，Result[{}]", result);
            //构建审计日志内容
            StringBuffer content = new StringBuffer();
            //执行结果
            int execResult;
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;
            } else {
                execResult = AuditLogResultEnum.FAIL.id;
            }
            // After the old-DN label the text places the Result's audit content, and after the
            // old-SN label it places the request's sn. Unlike the issue text, nothing extra is
            // added on success, so the same layout is stored for both outcomes.
            content.append("CA业务操作员更新证书" + AuditLogResultEnum.getValueFromId(execResult) + ",旧证书DN=").append(result.getAuditContent())
                    .append(",旧证书SN=").append(issueCaCertVO.getSn());
            logger.info(content.toString());
            try {
                boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_UPDATE.type, content.toString(), execResult, bean.getSign());
                if (!falg) {
                    logger.error("记录CA业务操作员更新证书审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录CA业务操作员更新证书审计日志失败", e);
            }
            // The audit entry is attempted before this branch, so it is recorded whether the
            // update succeeded or failed.
            if (result.isSuccess()) {
                return result.getInfo();
            } else {
                return result.getError().resp(resp);
            }
        } catch (Exception e) {
            logger.error("更新CA业务操作员证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

}
