/*
 * Serves HTTP endpoints for the CA server's own certificates: signing and encryption certificate
 * details, a paged history list, and a certificate update. Every handler delegates to
 * ICaManageCertService and turns a failed Result or any exception into an ErrorEnum response
 * written through the servlet response. Only the update path also writes an audit log entry,
 * signed with the value carried in the AuditSignBean.
 */
package com.ralvalor.pki.ca.certmanager.web.caserver;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.ICaManageCertService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.IssueRaCertVO;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CaServerContorller {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private ICaManageCertService caManageCertService;

    @Autowired
    private AuditLogService auditLogService;

    /**
     * Returns only the Result's info payload on success. A failed Result returns its own error via
     * resp(resp), and any thrown exception is reported as SERVER_INTERNAL_EXCEPTION instead.
     */
    @RequestMapping(value = "/v1/ca/currentServer/cert/detail",method = RequestMethod.GET)
    public Object getCurrentCaServer(HttpServletResponse resp) {
        logger.debug("收到获取当前CA服务器签名证书详情请求");

        try {
            Result result = caManageCertService.getCurrentCaServer();

            logger.debug("获取当前CA服务器签名证书详情请求完成[{}]",result);

            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }

            return result.getInfo();

        } catch (Exception e) {
            logger.error("获取当前CA服务器证书的详情异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * Follows the same flow as the signing-certificate lookup, but for the encryption certificate.
     */
    @RequestMapping(value = "/v1/ca/currentServer/cert/enc/detail", method = RequestMethod.GET)
    public Object getCurrentCaServerEnc(HttpServletResponse resp) {
        logger.debug("收到获取当前CA服务器加密证书详情请求");

        try {
            Result result = caManageCertService.getCurrentCaServerEncCert();

            logger.debug("获取当前CA服务器加密证书详情请求完成[{}]",result);

            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }

            return result.getInfo();

        } catch (Exception e) {
            logger.error("获取当前CA服务器证书的详情异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

    }

    @RequestMapping(value = "/v1/ca/server/list", method = RequestMethod.GET)
    public Object getCaServerCertList(HttpServletResponse resp, Integer pageNo, Integer pageSize) {
        // Both paging values must be present. Only null is rejected here, so zero or negative
        // values reach the service unchecked.
        if (null == pageNo || null == pageSize) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        try {
            // The service's return value is passed back as is, unlike the detail endpoints, which
            // unwrap a Result.
            return caManageCertService.getCaServerCertList(pageNo, pageSize);
        } catch (Exception e) {
            logger.error("分页查询CA服务器证书历史记录失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * The AuditSignBean's sign value is the signature handed to saveAuditLog below.
     */
    @AuditSign
    @RequestMapping(value = "/v1/ca/server", method = RequestMethod.PUT)
    public Object updateCaServerCert(HttpServletResponse resp, @RequestBody IssueRaCertVO issueRaCertVO,AuditSignBean bean) {
        logger.info("收到CA服务器证书更新请求[{}]",issueRaCertVO);
        // The SN is always required, while the DN is required only when isDnUpdate() is true. For
        // example, dnUpdate=false with a blank certDn passes this check.
        if(StringUtils.isBlank(issueRaCertVO.getSn()) ||
                (issueRaCertVO.isDnUpdate() && StringUtils.isBlank(issueRaCertVO.getCertDn()))) {
            logger.debug("CA服务器证书更新请求出现空参数[{}]",issueRaCertVO);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            Result result = caManageCertService.doUpdateCaServerCert(issueRaCertVO);

            logger.info("CA服务器证书更新请求处理结束，Result[{}]",result);

            // Both branches record the old DN, taken from the Result's audit content, and the
            // request's SN. Only the success or failure prefix and the result id differ.
            StringBuffer content = new StringBuffer();
            int execResult;
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;
                content.append("CA服务器证书更新成功,旧证书DN=").append(result.getAuditContent())
                        .append(",旧证书SN=") .append(issueRaCertVO.getSn());
            } else {
                execResult = AuditLogResultEnum.FAIL.id;
                content.append("CA服务器证书更新失败,旧证书DN=").append(result.getAuditContent())
                        .append(",旧证书SN=") .append(issueRaCertVO.getSn());
            }

            logger.info(content.toString());

            // The audit write has its own try block, so a false return or an exception here is
            // only logged and never changes the client's response.
            try {
                boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_UPDATE.type, content.toString(), execResult, bean.getSign());
                if (! falg) {
                    logger.error("记录CA服务器证书更新审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录CA服务器证书更新审计日志失败", e);
            }

            // The client response is chosen only after the audit write has been attempted.
            if (result.isSuccess()) {
                return result.getInfo();
            }
            return result.getError().resp(resp);
        } catch (Exception e) {
            logger.error("签发CA服务器证书更新请求失败",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }
}
