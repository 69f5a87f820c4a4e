/*
 * Exposes REST endpoints for the RA server's own certificate: replacing the certificate chain and
 * enc material, reading certificate and configuration details, reporting whether an HSM is used,
 * and generating and downloading a certificate request. Each handler passes its input to the
 * RaServer service. On a failed Result it returns the error response built by Result.resp, and
 * otherwise it returns the Result's info object. The certificate update is the only handler here
 * that also saves an audit record through AuditLogService, using the sign carried by the
 * AuditSignBean. The request download is the only handler that writes bytes straight to the
 * servlet response.
 */
package com.ralvalor.pki.ra.web.manager.system;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.service.manager.system.RaServer;

import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class RaServerController {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Does all the certificate and configuration work; the handlers here only check input, log and
     * shape the response.
     */
    @Autowired
    RaServer raServer;

    @Autowired
    AuditLogService auditLogService;

    /**
     * 更新RA服务器证书
     *
     * @param certChain
     * @param enc
     * @param resp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/system/ra/config", method = RequestMethod.POST)
    public Object raServerUpdateConfig(@RequestParam(value = "keyIndex", required = false) Integer keyIndex,
                                       @RequestParam(value = "priKeyPwd", required = false) String priKeyPwd,
                                       @RequestParam(value = "certChain") MultipartFile certChain,
                                       @RequestParam(value = "enc") MultipartFile enc,
                                       AuditSignBean bean, HttpServletResponse resp) {
        // keyIndex and priKeyPwd are optional and may arrive as null; they go to the service
        // unchanged together with the certChain and enc files, and only keyIndex is written to the
        // log.
        logger.info("RaServerController.raServerUpdateConfig>>>>>>keyIndex: " + keyIndex);
        Result result = raServer.updateRaServerConfig(keyIndex, priKeyPwd, certChain, enc);
        StringBuilder logContent = new StringBuilder();
        // One CERT_UPDATE audit record is saved on either branch before returning, so each update
        // that yields a Result is recorded; both texts append the service's log content when it is
        // not blank, and the failure text then adds the error message.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("更新RA服务器证书【失败】");
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            // 保存操作日志
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_UPDATE.type,
                    logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        } else {
            int logResult = AuditLogResultEnum.SUCCESS.id;
            logContent.append("更新RA服务器证书【成功】");
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            // 保存操作日志
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_UPDATE.type,
                    logContent.toString(), logResult, bean.getSign());
        }
        return result.getInfo();
    }

    /**
     * 查看RA服务器证书
     *
     * @param certType
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/system/ra/cert/info/{certType}", method = RequestMethod.GET)
    public Object raServerCertDetails(@PathVariable int certType, HttpServletResponse resp) {
        logger.info("RaServerController.raServerCertDetails>>>>>>certType: " + certType);
        // certType is passed on as-is, so any check of its value is left to the service, whose
        // error comes back through Result.resp.
        Result result = raServer.getRaServerCertDetails(certType);
        if (!result.isSuccess()) {
            logger.info("查看服务器证书详情错误");
            return result.resp(resp, result);
        }
        logger.info("RaServerController.raServerCertDetails>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    @Deprecated
    @RequestMapping(value = "/v1/system/ra/config/details", method = RequestMethod.GET)
    public Object getRaServerConfigDetails(HttpServletResponse resp) {
        logger.info("RaServerController.getRaServerConfigDetails>>>>>> ");
        Result result = raServer.getRaServerConfigInfo();
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        return result.getInfo();
    }

    /**
     * 查询是否是HSM密码机服务。
     *
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/system/ra/hsm", method = RequestMethod.GET)
    public Object getDeviceIsUseHsmInfo(HttpServletResponse resp) {
        logger.info("RaServerController.getDeviceIsUseHsmInfo>>>>>>start");
        // There is no success check here, so a failed Result still yields its info object.
        Result result = raServer.isUseHsmInfo();
        logger.info("RaServerController.getDeviceIsUseHsmInfo>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 生成RA服务器证书申请书
     *
     * @param certDn
     * @param keyLength
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/system/ra/p10", method = RequestMethod.POST)
    public Object genRaServerCertP10(@RequestParam String certDn, @RequestParam int keyLength, HttpServletResponse resp) {
        logger.info("RaServerController.genRaServerCertP10>>>>>>certDn:" + certDn);
        Result result = null;
        try {
            // The key algorithm comes from CommonVariable.getKeyAlgName(), not from the request;
            // any exception thrown here is logged and answered with SERVER_INTERNAL_EXCEPTION
            // instead of propagating.
            result = raServer.genRaServerCertP10(certDn, keyLength, CommonVariable.getKeyAlgName(), false);
        } catch (Exception e) {
            logger.error("生成RA服务器证书申请书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("RaServerController.genRaServerCertP10>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 下载RA服务器证书申请书
     *
     * @param zipFileName
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/system/ra/certReq", method = RequestMethod.GET)
    public Object getRaServerCertReq(@RequestParam String zipFileName, HttpServletResponse resp) throws Exception {
        logger.info("RaServerController.getRaServerCertReq>>>>>>zipFileName:" + zipFileName);
        // Everything from the first '?' on is dropped, so 'req.zip?t=1' becomes 'req.zip' before
        // the name is checked and used.
        int index = zipFileName.indexOf("?");
        if (index >= 0) {
            zipFileName = zipFileName.substring(0, index);
        }
        // The name must be a bare file name, which FilenameUtils.getName returns unchanged;
        // 'dir/req.zip' fails because it yields 'req.zip', '..' is refused outright, and CR or LF
        // are refused because the name is copied into the Content-Disposition header.
        if (!zipFileName.equals(FilenameUtils.getName(zipFileName)) || "..".equals(zipFileName)
                || zipFileName.indexOf('\r') >= 0 || zipFileName.indexOf('\n') >= 0) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result = raServer.downloadRaServerCertReq(zipFileName);
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        try {
            // On success the info holds the request file's bytes; if the service returned anything
            // else, the cast throws, and the catch below wraps and rethrows the exception.
            byte[] certReq = (byte[]) result.getInfo();
            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            resp.setHeader("Content-Disposition", "attachment; filename=" + zipFileName);
            OutputStream out = resp.getOutputStream();
            IOUtils.write(certReq, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            logger.error("下载RA服务器证书异常", e);
            throw new Exception(e);
        }
        // The body has already been written to the servlet output stream, so nothing is returned
        // for Spring to serialize.
        return null;
    }
}
