/*
 * Exposes cross-certificate operations over HTTP: generating a PKCS#10 request, reading template
 * details, issuing a cross certificate, paged listing of internal and external cross certificates,
 * and importing an external chain from an uploaded .p7b file. Each handler hands the work to an
 * injected service that returns a Result, then returns its info on success or writes its error
 * through ErrorEnum.resp on failure. The three handlers marked AuditSign build an audit text after
 * the service call and store it with the caller's signature from AuditSignBean. A failed audit
 * write is only logged and does not change the reply.
 */
package com.ralvalor.pki.ca.certmanager.web.crosscert;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.crosscert.ICrossCertManageService;
import com.ralvalor.pki.ca.certmanager.service.crosscert.bean.CrossCertApplyVO;
import com.ralvalor.pki.ca.certmanager.service.crosscert.bean.CrossCertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.CertTypeEnum;
import com.ralvalor.pki.ca.certmanager.service.subca.ISubCaManageService;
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
import org.springframework.web.multipart.MultipartFile;

@RestController
public class CrossCertController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private ICrossCertManageService crossCertManageService;

    @Autowired
    private ISubCaManageService subCaManageService;

    /**
     * Used only by the three AuditSign handlers to store audit entries, each tagged with a
     * different AuditLogOperatorTypeEnum type.
     */
    @Autowired
    private AuditLogService auditLogService;

    /**
     * 生成交叉证书申请书p10
     */
    @AuditSign
    @RequestMapping(value = "/v1/crossCA/apply/p10", method = RequestMethod.GET)
    public Object createCrossCertApplyP10(HttpServletResponse resp, AuditSignBean bean) {
        Result result = null;
        try {
            // The request takes no input, so the service supplies everything in the generated
            // request; a null Result would throw at isSuccess and end in the outer catch as an
            // internal error.
            result = crossCertManageService.createCrossCertApplyP10();

//            写审计日志
            StringBuffer content = new StringBuffer();
            // The audit status is a numeric id from AuditLogResultEnum, and getValueFromId turns
            // it back into the text placed at the start of the message.
            int execResult;
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;
            } else {
                execResult = AuditLogResultEnum.FAIL.id;
            }
            content.append("生成交叉证书申请书" + AuditLogResultEnum.getValueFromId(execResult)).append(",证书角色=")
                    .append(CertTypeEnum.OUT_CROSS_CERT.desc);

            // The file name from getAuditContent is recorded only on success, so a failed attempt
            // logs just the status and the certificate role.
            if (execResult == AuditLogResultEnum.SUCCESS.id) {
                content.append(",申请书文件名=").append(result.getAuditContent());
            }

            logger.info(content.toString());
            // A nested try keeps an exception from saveAuditLog out of the outer catch, so a
            // request that succeeded is not reported as a server error because its audit entry
            // could not be saved.
            try {
                boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.P10_GENERATE.type, content.toString(), execResult, bean.getSign());
                if (!falg) {
                    logger.error("记录交叉证书签发证书审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录交叉证书签发证书审计日志失败", e);
            }

            // The service result is checked again only after auditing, so failures are written to
            // the audit log before the error goes back to the caller.
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();

        } catch (Exception e) {
            logger.error("生成交叉证书申请书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 查询交叉证书模板信息
     */
    @RequestMapping(value = "/v1/crossCA/template/{code}", method = RequestMethod.GET)
    public Object getSubCaTemplate(@PathVariable String code, HttpServletResponse resp) {

        Result subCaTemplateInfo = null;
        try {
            // Only ServiceException is caught here; any other exception leaves the method without
            // an error reply built by this handler.
            subCaTemplateInfo = subCaManageService.getTemplateInfo(code);
        } catch (ServiceException e) {
            logger.error("查询交叉证书模板信息异常，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!subCaTemplateInfo.isSuccess()) {
            return subCaTemplateInfo.getError().resp(resp);
        }

        return subCaTemplateInfo.getInfo();
    }

    /**
     * 签发交叉证书
     */
    @AuditSign
    @RequestMapping(value = "/v1/crossCA/cert", method = RequestMethod.POST)
    public Object issueSubCaCert(@RequestBody CrossCertApplyVO crossCertApplyVO, HttpServletResponse resp, AuditSignBean bean) {

        logger.info("收到交叉证书签发请求[{}]", crossCertApplyVO);
        // Rejects the request before any service call or audit entry if the body is null, if
        // certDn, p10 or tempCode is null, empty or whitespace (for example "  "), or if validity
        // is null.
        if (null == crossCertApplyVO || StringUtils.isBlank(crossCertApplyVO.getCertDn()) ||
                StringUtils.isBlank(crossCertApplyVO.getP10()) || null == crossCertApplyVO.getValidity() ||
                StringUtils.isBlank(crossCertApplyVO.getTempCode())) {
            logger.debug("签发交叉证书失败,出现空参数[{}]", crossCertApplyVO);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        Result result = null;
        try {
            result = crossCertManageService.doIssueCrossCert(crossCertApplyVO);
            logger.info("交叉证书签发请求处理完成[{}]", result);

//            写审计日志
            StringBuffer content = new StringBuffer();
            int execResult;
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;
            } else {
                execResult = AuditLogResultEnum.FAIL.id;
            }
            content.append("交叉证书签发证书" + AuditLogResultEnum.getValueFromId(execResult)).append(",证书DN=")
                    .append(crossCertApplyVO.getCertDn());

            if (execResult == AuditLogResultEnum.SUCCESS.id) {
                // On success the service's audit content is recorded as the serial number of the
                // issued certificate; on failure only the DN from the request is logged.
                content.append(",证书SN=").append(result.getAuditContent());
            }

            logger.info(content.toString());
            try {
                boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_SIGN.type, content.toString(), execResult, bean.getSign());
                if (!falg) {
                    logger.error("记录交叉证书签发证书审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录交叉证书签发证书审计日志失败", e);
            }

            // Success returns the service info as the body, and failure writes the Result's own
            // error, not a generic one.
            if (result.isSuccess()) {
                return result.getInfo();
            }
            return result.getError().resp(resp);

        } catch (Exception e) {
            logger.error("签发交叉证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 交叉证书列表查询
     */
    @RequestMapping(value = "/v1/crossCA/list", method = RequestMethod.GET)
    public Object getCrossCertList(CrossCertQueryVO crossCertQueryVO, HttpServletResponse resp) {

        Result crossCertList = null;
        try {
            // Without @RequestBody, Spring binds the query VO from request parameters, so the
            // paging and filter values come from the query string.
            crossCertList = crossCertManageService.getCrossCertList(crossCertQueryVO);
        } catch (ServiceException e) {
            logger.error("分页查询交叉证书列表失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!crossCertList.isSuccess()) {
            return crossCertList.getError().resp(resp);
        }
        return crossCertList.getInfo();
    }

    /**
     * 外部交叉证书列表查询
     */
    @RequestMapping(value = "/v1/outCrossCA/list", method = RequestMethod.GET)
    public Object getOutCrossCertList(CrossCertQueryVO crossCertQueryVO, HttpServletResponse resp) {

        Result crossCertList = null;
        try {
            // Works the same way as the internal list but calls the service's external list query,
            // under its own URL.
            crossCertList = crossCertManageService.getOutCrossCertList(crossCertQueryVO);
        } catch (ServiceException e) {
            logger.error("分页查询外部交叉证书列表失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!crossCertList.isSuccess()) {
            return crossCertList.getError().resp(resp);
        }
        return crossCertList.getInfo();
    }

    /**
     * 上传外部交叉证书链
     */
    @AuditSign
    @RequestMapping(value = "/v1/outCrossCA/load", method = RequestMethod.POST)
    public Object uploadOutCrossCertChain(@RequestParam MultipartFile certChain, HttpServletResponse resp, AuditSignBean bean) {
        logger.info("===导入交叉证书");
        // Accepts only a non-empty upload whose original file name ends in ".p7b"; the check is
        // case-sensitive, so "chain.P7B" is rejected as an illegal parameter.
        if (null == certChain || certChain.isEmpty() || !certChain.getOriginalFilename().endsWith(".p7b")) {
            logger.debug("导入证书请求参数非法{}", certChain);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result = null;
        try {
            // The whole upload is read into memory and passed to the service as raw bytes; an
            // IOException here reaches the outer catch.
            byte[] bytes = certChain.getBytes();
            result = crossCertManageService.uploadOutCrossCertChain(bytes);

//            写审计日志
            StringBuffer content = new StringBuffer();
            int execResult;
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;
            } else {
                execResult = AuditLogResultEnum.FAIL.id;
            }
            // Unlike the other audit messages, this one records the operator's IP, certificate SN
            // and key algorithm from the AuditSignBean, not details of the imported chain.
            content.append("导入外部交叉证书" + AuditLogResultEnum.getValueFromId(execResult))
                    .append(",操作者IP=").append(bean.getIp() + ",证书SN=").append(bean.getSn())
                    .append(",密钥算法=").append(bean.getKeyAlg());

            logger.info(content.toString());
            try {
                boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_IMPORT.type, content.toString(), execResult, bean.getSign());
                if (!falg) {
                    logger.error("记录导入交叉证书审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录导入交叉证书审计日志失败", e);
            }

            if (result.isSuccess()) {
                // A successful import sends no body; only failures produce a response payload.
                return null;
            }
            return result.getError().resp(resp);

        } catch (Exception e) {

            logger.error("导入交叉证书失败，", e);
            // Any exception in this handler, including read errors and audit-text failures, is
            // reported as a chain import error rather than a generic internal exception.
            return ErrorEnum.CROSS_CA_CHAIN_IMPORT_ERROR.resp(resp);
        }
    }

}
