/*
 * Spring REST controller serving user certificates: a paged, filtered list, a certificate's
 * extensions, its details, and a download of the user's certificate pair as a zip. Each handler
 * calls a service that returns a Result. A thrown exception becomes a SERVER_INTERNAL_EXCEPTION
 * response. An unsuccessful Result is written back through result.resp. Otherwise the Result's
 * info is returned as the body. The export handler also records an audit log entry for either
 * outcome before streaming bytes straight into the servlet response.
 */
package com.ralvalor.pki.ra.web.manager.usercert;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.file.ZipUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.service.manager.cert.CertService;
import com.ralvalor.pki.ra.service.manager.usercert.UserCertService;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户 证书列表
 */
@RestController
public class UserCertController {
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Used for listing and for export, while certService serves the extension and detail lookups.
     */
    @Autowired UserCertService userCertService;
    @Autowired CertService certService;

    /**
     * Used only by the export handler, to record the download outcome with the request's audit
     * signature.
     */
    @Autowired
    AuditLogService auditLogService;

    /**
     * All filters are optional, but pageNo and pageSize are required; only pageNo is clamped, and
     * pageSize goes to the service unchanged.
     */
    @RequestMapping(value = "/v1/user/certs", method = RequestMethod.GET)
    public Object listUserCert(
            @RequestParam(value = "userName",required = false)String userName,
            @RequestParam(value = "certDn",required = false) String certDn,
            @RequestParam(value = "userCA",required = false) String userCA,
            @RequestParam("pageNo") int pageNo,
            @RequestParam("pageSize") int pageSize,
            @RequestParam( value = "leftDate",required = false) Integer leftDate,
            @RequestParam( value = "effectiveTimeAsc",required = false) Boolean effectiveTimeAsc,
            @RequestParam( value = "failureTimeAsc",required = false) Boolean failureTimeAsc,
            @RequestParam(value = "startTime",required = false) String startTime,
            @RequestParam(value = "endTime",required = false) String endTime,
            @RequestParam(value = "systemName",required = false) String systemName, HttpServletResponse resp) {
        logger.info("UserCertController.listUserCert>>>>>>userName:{}, leftDate:{},certDn:{},userCA:{},pageNo:{},pageSize:{}",userName,leftDate,certDn,userCA,pageNo,pageSize);
        Result result;
        // Clamps a zero or negative page, such as -3, to page 1.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        // Null or negative leftDate, such as -5, becomes 0; positive values pass through
        // unchanged.
        if(null == leftDate || leftDate <= 0){
            leftDate = 0;
        }
        //查询用户证书分页列表
        try {
            // The service takes certDn before userName, the reverse of the request parameter
            // order.
            result = userCertService.listUserCertNew(certDn,userName,userCA,pageNo,pageSize,leftDate,effectiveTimeAsc,
                    failureTimeAsc, startTime, endTime, systemName);
        } catch (Exception e) {
            logger.error("分页查询用户证书列表异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // An unsuccessful Result whose error is null falls through, and its info is returned as a
        // normal body.
        if (!result.isSuccess() && null != result.getError()) {
            return result.resp(resp, result);
        }
        // Serializes the whole Result to JSON for each successful listing.
        logger.info("UserCertController.listUserCert>>>>>>result:{}",JsonUtils.object2Json(result));
        return result.getInfo();
    }

    @GetMapping("/v1/user/certs/extension/{certSn}")
    public Object getUserCertExtensions(@PathVariable String certSn, HttpServletResponse resp){
        logger.info("UserCertController.getUserCertExtensions>>>>>> certSn: {}",certSn);
        Result result;
        try {
            // Unlike the listing, an exception here becomes an error response without being
            // logged.
            result = certService.getCertExtensions(certSn);
        } catch (Exception e) {
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Any unsuccessful Result is sent as an error, whether or not an error object is set.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        return result.getInfo();
    }


    @RequestMapping(value = "/v1/user/certs/{certSn}", method = RequestMethod.GET)
    public Object getUserCertInfo(@PathVariable String certSn, HttpServletResponse resp) {
        logger.info("UserCertController.getUserCertInfo>>>>>> certSn:" + certSn);
        Result result;
        //查询证书详情
        try {
            // Looks up the certificate detail by serial number; failures are handled as in the
            // extension lookup.
            result = certService.getCertDetailInfo(certSn);
        } catch (Exception e) {
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("UserCertController.getUserCertInfo>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * The AuditSignBean is bound from the request, and its sign value is stored with each audit
     * log entry.
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/certs/file/{certSn}", method = RequestMethod.GET)
    public Object exportUserDoubleCerts(
            @PathVariable String certSn,
            AuditSignBean bean,
            HttpServletResponse resp) {
        logger.info("UserCertController.exportUserDoubleCerts>>>>>> certSn:" + certSn);
        Result result;
        //导出用户双证书
        try {
            result = userCertService.exportUserDoubleCerts(certSn);
        } catch (Exception e) {
            // An exception from the service returns before any audit entry is written.
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        StringBuilder logContent = new StringBuilder();
        // On failure, the audit text includes the error message from the Result's error bean, and
        // the entry is saved before the error response.
        if (!result.isSuccess()) {
            //记录审计日志
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("下载用户证书【失败】，用户签名证书SN=").append(certSn).append("，失败原因=")
                    .append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_DOWNLOAD.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }else {
            //记录审计日志
            int logResult = AuditLogResultEnum.SUCCESS.id;
            // Success is recorded before the zip is built, so a later zip failure still leaves a
            // success entry.
            logContent.append("下载用户证书【成功】，用户签名证书SN=").append(certSn);
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_DOWNLOAD.type, logContent.toString(), logResult, bean.getSign());
        }
        //导出zip压缩包并响应
        OutputStream out = null;
        try {
            // Unchecked cast: the service's info must be a list of maps in the shape ZipUtils
            // expects.
            List<Map<String, Object>> list = (List<Map<String, Object>>) result.getInfo();
            byte[] data = ZipUtils.generateZipByte(list);
            // Headers are set before the output stream is taken; certSn "1A2B" yields the file
            // name UserCert_1A2B.zip.
            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            resp.setHeader("Content-Disposition", "attachment; filename=" + "UserCert_" + certSn + ".zip");
            out = resp.getOutputStream();
            IOUtils.write(data, out);
            out.flush();
        } catch (Exception e) {
            logger.error("导出zip压缩包失败", e);
            // Failures while building or writing the zip are logged and mapped to
            // MAKE_ZIP_FILE_EXCEPTION.
            return ErrorEnum.MAKE_ZIP_FILE_EXCEPTION.resp(resp);
        } finally {
            try {
                // Closes the stream on both paths; a failure to close is only logged.
                if (null != out) {out.close();}
            } catch (Exception e) {
                logger.error("关闭流异常", e);
            }
        }
        logger.info("UserCertController.exportUserDoubleCerts>>>>>>result:" + JsonUtils.object2Json(result));
        // Returns null because the zip was already written directly to the servlet output stream.
        return null;
    }
}
