/*
 * Serves three REST endpoints for certificates of the business-admin role: list, issue and
 * reissue. Each handler forces the request's roleType to CaManagerRoleEnum.BUSINESS_ADMIN.key
 * before calling ICaManageCertService, so a caller cannot act on another role through these
 * routes. The issue and reissue handlers first check required fields, then call the service. They
 * build an audit text from the returned Result and save it through AuditLogService together with
 * the signature from AuditSignBean. On success a handler returns Result.getInfo(); otherwise it
 * writes the Result's ErrorEnum to the servlet response.
 */
package com.ralvalor.pki.ca.certmanager.web.businesscert;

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
 * CA业务证书管理
 */
@RestController
public class CaBusinessCertController {

    /**
     * Created for the runtime class, so log output is tagged with this controller's name.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private ICaManageCertService caManageCertService;

    @Autowired
    private AuditLogService auditLogService;

    /**
     * 查询已签发CA业务管理员列表
     * @param caCertquery
     * @param resp
     * @return 返回证书列表json对象
     */
    @RequestMapping(value = "/v1/businessManager/list", method = RequestMethod.GET)
    public Object list(CaManageCertQueryVO caCertquery, HttpServletResponse resp) {
        // The later reads are safe because the catch below returns early, so execution reaches
        // them only after the service call returned.
        Result raCertResult = null;
        try {
            // Overwrites any roleType bound from the query parameters.
            caCertquery.setRoleType(CaManagerRoleEnum.BUSINESS_ADMIN.key);//设置角色类型为数据库对应的int值
            raCertResult =caManageCertService.getCaManageCertList(caCertquery);
        } catch (ServiceException e) {
            logger.error("分页查询CA业务管理员证书列表失败", e);
            // Only ServiceException is mapped to an internal-error response here; any other
            // runtime exception leaves the handler unhandled.
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if(raCertResult.isSuccess()){
            return raCertResult.getInfo();
        }
        return raCertResult.getError().resp(resp);

    }

    /**
     * 签发CA业务管理员证书
     * @param issueCaCertVO 签发参数
     * @param resp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/businessManager", method = RequestMethod.POST)
    public Object issueRaAdminCert(HttpServletResponse resp, @RequestBody IssueCaCertReqVO issueCaCertVO, AuditSignBean bean) {
        logger.info("收到CA业务管理员签发请求[{}]", issueCaCertVO);
        // 校验请求参数
        if (StringUtils.isBlank(issueCaCertVO.getCertDn()) || StringUtils.isBlank(issueCaCertVO.getSubjectPublicKeyInfo())
                || StringUtils.isBlank(issueCaCertVO.getP10()) || null == issueCaCertVO.getValidity()
                || null == issueCaCertVO) {
            // Rejects the request when certDn, subjectPublicKeyInfo or p10 is blank (isBlank also
            // treats whitespace-only text as blank) or when validity is null.
            logger.debug("签发CA业务管理员证书失败,出现空参数[{}]", issueCaCertVO);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        try {
            // Set only after validation passes, immediately before delegating issuance to the
            // service.
            issueCaCertVO.setRoleType(CaManagerRoleEnum.BUSINESS_ADMIN.key);//设置签发角色为数据库对应int值
            // 执行签发操作
            Result result = caManageCertService.doIssueCaManagerCert(issueCaCertVO);
            logger.info("CA业务管理员签发请求处理完成[{}]", result);

            // 记录审计日志
            StringBuffer content = new StringBuffer();
            // Records the service outcome as an audit result id, which is used both for the saved
            // log row and for the text label.
            int execResult;
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;
            } else {
                execResult = AuditLogResultEnum.FAIL.id;
            }
            // The audit text always names the requested DN, whether issuance succeeded or failed.
            content.append("CA业务管理员签发证书" + AuditLogResultEnum.getValueFromId(execResult) + ",证书DN=").append(issueCaCertVO.getCertDn());
            //根据result 记录签发证书的sn
            if (execResult == AuditLogResultEnum.SUCCESS.id) {
                // On success, the service's audit content holds the new serial number; a failed
                // issuance has no serial number to record.
                content.append(",证书SN=").append(result.getAuditContent());
            }
            logger.info(content.toString());
            // A separate try block lets an audit failure be logged without turning a completed
            // issuance into an error response.
            try {
                // A false return from saveAuditLog is only logged, just like an exception thrown
                // by it.
                boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_SIGN.type, content.toString(), execResult, bean.getSign());
                if (!falg) {
                    logger.error("记录CA业务管理员签发证书审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录CA业务管理员签发证书审计日志失败", e);
            }
            // The response depends only on the service Result, not on whether the audit log was
            // saved.
            if (result.isSuccess()) {
                return result.getInfo();
            } else {
                return result.getError().resp(resp);
            }
        } catch (Exception e) {
            // Catches any exception from validation onward, including the service call and
            // bean.getSign(), and answers with SERVER_INTERNAL_EXCEPTION.
            logger.error("签发CA业务管理员证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 重新签发CA业务管理员证书
     *
     * @param resp
     * @param issueCaCertVO 证书更新入参
     * @return 返回信息
     */
    @AuditSign
    @RequestMapping(value = "/v1/businessManager", method = RequestMethod.PUT)
    public Object updateRaAdminCert(HttpServletResponse resp, @RequestBody IssueCaCertReqVO issueCaCertVO, AuditSignBean bean) {
        logger.info("收到CA业务管理员证书更新请求[{}]", issueCaCertVO);
        // 校验请求参数
        if (StringUtils.isBlank(issueCaCertVO.getSn()) || (issueCaCertVO.isDnUpdate() && StringUtils.isBlank(issueCaCertVO.getCertDn()))) {
            // The sn field is always required, but certDn is required only when isDnUpdate() is
            // true. For example, sn "abc" with dnUpdate false and a blank certDn passes this
            // check.
            logger.debug("CA业务管理员证书更新请求出现空参数[{}]", issueCaCertVO);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        try {
            issueCaCertVO.setRoleType(CaManagerRoleEnum.BUSINESS_ADMIN.key);//设置签发角色为数据库对应int值
            // The old certificate is identified by the request's sn; the service's audit content
            // is later read as the old DN.
            Result result = caManageCertService.doUpdateCaManagerCert(issueCaCertVO);

            logger.info("CA业务管理员证书更新请求处理完成，Result[{}]", result);
            // 记录审计日志
            StringBuffer content = new StringBuffer();
            int execResult;
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;
            } else {
                execResult = AuditLogResultEnum.FAIL.id;
            }
            // Unlike issuance, the old DN and old SN are appended on both success and failure.
            content.append("CA业务管理员更新证书" + AuditLogResultEnum.getValueFromId(execResult) + ",旧证书DN=")
                    .append(result.getAuditContent())
                    .append(",旧证书SN=")
                    .append(issueCaCertVO.getSn());
            logger.info(content.toString());
            try {
                // Logged under CERT_UPDATE rather than CERT_SIGN, with the same result id and
                // signature handling as issuance.
                boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_UPDATE.type, content.toString(), execResult, bean.getSign());
                if (!falg) {
                    logger.error("记录CA业务管理员更新证书审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录CA业务管理员更新证书审计日志失败", e);
            }
            if (result.isSuccess()) {
                return result.getInfo();
            } else {
                return result.getError().resp(resp);
            }
        } catch (Exception e) {
            // Same fallback as issuance: any unexpected exception becomes
            // SERVER_INTERNAL_EXCEPTION.
            logger.error("签发CA业务管理员证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }
}
