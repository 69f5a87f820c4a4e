/*
 * Serves the RA operator-certificate endpoints under /v1/manager/ra/operator: listing, viewing,
 * template lookup, issuing, updating, revoking and downloading certificates, plus confirmation and
 * error-reply callbacks keyed by a transaction id. Handlers check their inputs locally and
 * delegate the real work to OperatorCertService. Each turns the returned Result into either its
 * info payload or an error response written through the servlet response. Handlers marked
 * @AuditSign also write an audit record through AuditLogService once the service has answered,
 * using the outcome and the signature carried by the injected AuditSignBean. The two download
 * handlers write bytes straight to the response stream and return null, so no body is rendered
 * afterwards.
 */
package com.ralvalor.pki.ra.web.manager.operator;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.file.ZipUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.dto.AdminCertDTO;
import com.ralvalor.pki.ra.service.manager.operator.OperatorCertService;
import com.ralvalor.pki.ra.web.manager.certapply.bean.ErrorMsgReq;
import com.ralvalor.pki.ra.web.manager.operator.bean.AdminCertGroup;
import com.ralvalor.pki.ra.web.manager.operator.bean.CertConfirmReq;
import com.ralvalor.pki.ra.web.manager.operator.bean.InsertOperatorCertReq;
import com.ralvalor.pki.ra.web.manager.operator.bean.RevokeOperatorCertReq;
import com.ralvalor.pki.ra.web.manager.operator.bean.UpdateOperatorCertReq;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.groups.Default;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * [描述]：操作员证书Controller
 */
@RestController
public class OperatorCertController {
    /**
     * Keyed to the runtime class. Every handler logs its inputs here, and many also log the whole
     * Result as JSON at info level.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Business failures come back as an unsuccessful Result. Exceptions thrown by the service call
     * itself are turned into SERVER_INTERNAL_EXCEPTION by every handler.
     */
    @Autowired
    private OperatorCertService operatorCertService;

    /**
     * Takes one record per audited operation: the operation type, a readable message, the success
     * or fail id, and the caller's signature from AuditSignBean. In exportRaOperatorCert,
     * insertRaOperatorCert, updateRaOperatorCert and revokeRaOperatorCert a save exception is not
     * caught and leaves the method. In the three soft-certificate handlers it is caught and
     * logged, so the response still goes out.
     */
    @Autowired
    private AuditLogService auditLogService;

    /**
     * [描述]: RA的操作员证书列表查询
     */
    @RequestMapping(value = "/v1/manager/ra/operator", method = RequestMethod.GET)
    public Object queryRaOperatorCertList (@RequestParam(value = "certDn", required = false) String certDn,
                                           @RequestParam("pageNo") int pageNo,
                                           @RequestParam("pageSize") int pageSize,
                                           HttpServletResponse resp) {
        logger.info("OperatorCertController.listOperatorCert>>>>>>certDn:" + certDn
                + " pageNo:" + pageNo + " pageSize:" + pageSize);
        // Page numbers are 1-based. Zero or a negative value is clamped to the first page, so
        // pageNo=-3 becomes 1. pageSize is passed on as given.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        Result result;
        try {
            // certDn may be null here because the parameter is declared not required.
            result = operatorCertService.queryOperatorCertList(certDn, pageNo, pageSize);
        } catch (Exception e) {
            logger.error("分页查询操作员证书列表异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // A failed Result is rendered as an error response. Only on success is the info payload
        // returned, so the caller never receives the Result wrapper itself.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("OperatorCertController.listOperatorCert>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * Returns details of one operator certificate, chosen by certificate serial number together
     * with a type code taken from the path.
     */
    @RequestMapping(value = "/v1/manager/ra/operator/info/{certSn}/{certType}", method = RequestMethod.GET)
    public Object getRaOperatorCertDetail (@PathVariable String certSn,
                                           @PathVariable int certType,
                                           HttpServletResponse resp) {
        logger.info("OperatorCertController.getRaOperatorCertDetail>>>>>>certSn:" + certSn
                + " certType:" + certType);
        // Only type codes 2 and 3 are accepted. For example, certType=1 returns
        // ILLEGAL_REQUEST_PARAMETER without calling the service.
        if (certType != 2 && certType != 3) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            result = operatorCertService.getOperatorCertDetail(certSn, certType);
        } catch (Exception e) {
            logger.error("获取管理员证书详情信息异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("OperatorCertController.getRaOperatorCertDetail>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * [描述]: 获取某一操作员证书基本信息
     */
    @RequestMapping(value = "/v1/manager/ra/operator/info/{signSn}", method = RequestMethod.GET)
    public Object getRaOperatorCertInfo (@PathVariable String signSn,
                                         HttpServletResponse resp) {
        logger.info("OperatorCertController.getRaOperatorCertInfo>>>>>>signSn:" + signSn);
        Result result;
        try {
            // This route has one segment after info, while the detail route has two, so Spring
            // tells them apart by segment count. signSn is passed on without further checks.
            result = operatorCertService.getOperatorCertInfo(signSn);
        } catch (Exception e) {
            logger.error("获取管理员证书基本信息异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("OperatorCertController.getRaOperatorCertInfo>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * [描述]: 获取RA的操作员证书模板信息
     */
    @RequestMapping(value = "/v1/manager/ra/operator/temp", method = RequestMethod.GET)
    public Object getRaOperatorCertTemp (HttpServletResponse resp) {
        logger.info("OperatorCertController.getRaOperatorCertTemp>>>>>>start");
        Result result;
        try {
            // Takes no input. Whatever the service returns as info on success is passed straight
            // back.
            result = operatorCertService.getRaOperatorCertTemp();
        } catch (Exception e) {
            logger.error("获取RA的管理员模板信息-异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("OperatorCertController.getRaOperatorCertTemp>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * [描述]: 获取RA操作员证书模板最大有效期
     */
    @RequestMapping(value = "/v1/manager/ra/operator/temp/validity", method = RequestMethod.GET)
    public Object getOperatorCertMaxValidity(@RequestParam(value = "updateKey", required = false) Integer updateKey,
                                             @RequestParam(value = "signSn", required = false) String signSn,
                                             HttpServletResponse resp) {
        logger.info("OperatorCertController.getCertApplyMaxValidity>>>>>>"
                + " updateKey:" + updateKey
                + " signSn:" + signSn);
        // A missing updateKey defaults to 1, so a call with no parameters at all is handled as
        // that case and needs no signSn.
        if (updateKey == null) {
            updateKey = 1;
        }
        // signSn is required only when updateKey is 0. For example, updateKey=0 without signSn
        // returns MISSING_REQUIRED_PARAMETERS, while updateKey=1 without signSn goes on to the
        // service with a null signSn.
        if (updateKey == 0 && signSn == null) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result;
        try {
            result = operatorCertService.getOperatorCertMaxValidity(updateKey, signSn);
        } catch (Exception e) {
            logger.error("获取RA操作员证书模板最大有效期异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Unlike the other handlers, a failed Result with no error set falls through and its info
        // is returned as a normal response. Only a failure that carries an error becomes an error
        // response.
        if (!result.isSuccess()) {
            if (null != result.getError()) {
                return result.resp(resp, result);
            }
        }
        logger.info("OperatorCertController.getCertApplyMaxValidity>>>>>>>result:"
                + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * [描述]：下载操作员证书
     */
    @AuditSign
    @RequestMapping(value = "/v1/manager/ra/operator/{signSn}", method = RequestMethod.GET)
    public Object exportRaOperatorCert (@PathVariable String signSn,
                                        AuditSignBean bean,
                                        HttpServletResponse resp) throws Exception {
        logger.info("OperatorCertController.exportRaOperatorCert>>>>>>signSn:" + signSn);
        Result result;
        try {
            // On success the info is expected to be a List of Map entries, which ZipUtils packs
            // into one archive below.
            result = operatorCertService.getOperatorCertBase64Info(signSn);
        } catch (Exception e) {
            logger.error("下载操作员证书异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // The audit text begins with the fixed outcome phrase and signSn. Any non-blank extra
        // logContent from the service is appended next, and on failure the service's error message
        // is appended last.
        StringBuilder logContent = new StringBuilder();
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("下载业务操作员证书【失败】，签名证书SN=").append(signSn);
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            // The failure is audited before the error response is written. A save exception here
            // is not caught, so it leaves the method in place of that response.
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_DOWNLOAD.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("下载业务操作员证书【成功】，签名证书SN=").append(signSn);
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        // The success entry is saved before the archive is built. A success audit record therefore
        // exists even if zipping or writing then fails.
        auditLogService.save(AuditLogOperatorTypeEnum.CERT_DOWNLOAD.type, logContent.toString(), logResult, bean.getSign());
        try {
            // This is an unchecked cast. If info is not a List, a ClassCastException is raised
            // here, and the catch below wraps and rethrows it.
            List<Map<String, Object>> list = (List<Map<String, Object>>) result.getInfo();
            // 生成zip文件并放入到流中
            byte[] data = ZipUtils.generateZipByte(list);
            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            // The download name is built from signSn. For example, signSn=1A2B yields the file
            // name MangerCert_1A2B.zip.
            resp.setHeader("Content-Disposition", "attachment; filename=MangerCert_" + signSn + ".zip");

            // The stream is closed only on this path. If writing fails, control jumps to the catch
            // before flush or close run.
            OutputStream out = resp.getOutputStream();
            IOUtils.write(data, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            logger.error("下载操作员证书异常",e);
            // A write failure is wrapped and rethrown rather than mapped to an ErrorEnum response,
            // so the framework shapes whatever reply is still possible after headers may have been
            // set.
            throw new Exception(e);
        }
        logger.info("OperatorCertController.exportRaOperatorCert>>>>>>result:" + JsonUtils.object2Json(result));
        // Returning null means there is nothing left to render, because the zip bytes are already
        // in the response stream.
        return null;
    }

    /**
     * 下载业务操作员证书
     *
     * @param signSn   签名证书SN
     * @param fileName 证书文件名称
     */
    @AuditSign
    @RequestMapping(value = "/v1/manager/ra/operator/soft/{signSn}", method = RequestMethod.GET)
    public Object downloadRaOperatorCert(@PathVariable String signSn,
                                         @RequestParam String fileName,
                                         AuditSignBean bean,
                                         HttpServletResponse resp) throws Exception {
        logger.debug("收到下载业务操作员证书请求，签名证书SN为：{}，证书文件名为：{}", signSn, fileName);

        // Both values must be non-blank. isAnyBlank treats null, empty and whitespace-only as
        // blank, so fileName="  " is rejected.
        if (StringUtils.isAnyBlank(signSn, fileName)) {
            logger.info("下载业务操作员软证书请求参数非法，原因：请求参数为空 [signSn={},fileName={}]", signSn, fileName);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // fileName is passed to the service and also placed in the Content-Disposition header. It
        // must therefore be a bare name with no directory part and no control characters checked
        // by isPlainFileName.
        if (!isPlainFileName(fileName)) {
            logger.info("下载业务操作员软证书请求参数非法，原因：证书文件名称非法 [signSn={},fileName={}]", signSn, fileName);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            // Only fileName reaches the service. signSn is used only in log lines and the audit
            // text.
            Result result = operatorCertService.downloadOperatorSoftCert(fileName);

            StringBuilder logContent = new StringBuilder();
            int logResult;
            if (!result.isSuccess()) {
                logResult = AuditLogResultEnum.FAIL.id;
                logContent.append("下载业务操作员软证书【失败】，签名证书SN=").append(signSn).append("，文件名称=").append(fileName);
                // The failure reason comes from result.getError().desc, whereas the other audited
                // handlers read result.getErrorBean().getErrMsg().
                logContent.append("，失败原因=").append(result.getError().desc);
            } else {
                logResult = AuditLogResultEnum.SUCCESS.id;
                logContent.append("下载业务操作员软证书【成功】，签名证书SN=").append(signSn).append("，文件名称=").append(fileName);
            }

            // Audit problems are logged and swallowed, so the file or the error reply is still
            // sent.
            try {
                auditLogService.save(AuditLogOperatorTypeEnum.CERT_DOWNLOAD.type, logContent.toString(), logResult, bean.getSign());
            } catch (Exception e) {
                logger.error("下载业务操作员软证书时，记录审计日志失败", e);
            }

            if (!result.isSuccess()) {
                // The error reply is produced by the error object carried in the result, not by
                // result.resp as in the other handlers.
                return result.getError().resp(resp);
            }

            // On success the info holds the raw file bytes. respFile streams them under the exact
            // name the caller asked for.
            respFile(fileName, (byte[]) result.getInfo(), resp);
            logger.debug("下载业务操作员软证书成功，签名证书SN为：{}，证书文件名为：{}", signSn, fileName);

            return null;
        } catch (Exception e) {
            // Exceptions from the service or from respFile end up here and become
            // SERVER_INTERNAL_EXCEPTION. Audit failures never reach this catch because they are
            // caught above.
            logger.error(String.format("下载业务操作员软证书失败，文件名称为:%s", fileName), e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 判断是否为不含路径的文件名称
     *
     * @param fileName 文件名称
     */
    private boolean isPlainFileName(String fileName) {
        // The names . and .. contain no separator, so getName returns them unchanged and the
        // equality test below would accept them. They are refused here first. fileName is non-null
        // because the caller has already checked it with isAnyBlank.
        if (".".equals(fileName) || "..".equals(fileName)) {
            return false;
        }
        // CR, LF and NUL are refused before getName is called, so any of them in a name yields
        // false directly.
        if (fileName.indexOf('\r') >= 0 || fileName.indexOf('\n') >= 0 || fileName.indexOf('\0') >= 0) {
            return false;
        }
        // getName keeps only the part after the last / or \ separator. Equality therefore holds
        // only when neither separator is present: "a.p12" passes, but "dir/a.p12" gives "a.p12",
        // which differs, so it fails.
        return fileName.equals(FilenameUtils.getName(fileName));
    }

    /**
     * 响应文件数据
     *
     * @param fileName 文件名称
     * @param data     文件内容
     */
    private void respFile(String fileName, byte[] data, HttpServletResponse resp) throws Exception {
        // Declared outside the try so the finally block can close it whether or not the write
        // succeeded. The null check covers getOutputStream failing before any stream exists.
        OutputStream out = null;
        try {
            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            // The value is inserted exactly as given. The caller's isPlainFileName check keeps CR
            // and LF out of this header.
            resp.setHeader("Content-Disposition", "attachment; filename=" + fileName);

            out = resp.getOutputStream();

            IOUtils.write(data, out);
            out.flush();
        } catch (Exception e) {
            // Only the message is logged here. The exception is rethrown so the caller's catch can
            // turn it into an error response, while finally still closes the stream.
            logger.error("导出p12文件失败，原因：{}", e.getMessage());
            throw e;
        } finally {
            if (null != out) {
                out.close();
            }
        }
    }

    /**
     * [描述]：新增RA的业务操作员证书
     */
    @AuditSign
    @RequestMapping(value = "/v1/manager/ra/operator", method = RequestMethod.POST)
    public Object insertRaOperatorCert(@Validated({Default.class, AdminCertGroup.class}) @RequestBody InsertOperatorCertReq insertOperatorCertReq,
                                       BindingResult bindResult,
                                       AuditSignBean bean,
                                       HttpServletResponse resp) {
        logger.info("OperatorCertController.insertRaOperatorCert>>>>>>insertOperatorCertReq:"
                + JsonUtils.object2Json(insertOperatorCertReq));

        /**
         * 验证必填项
         */
        if (bindResult.hasErrors()) {
            // The isWarnEnabled guard only decides whether field errors are collected for the log.
            // The request is rejected either way.
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                // Builds field=message pairs separated by commas and cuts off the trailing comma.
                // For example, two errors produce "a=x,b=y".
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField())
                            .append("=")
                            .append(item.getDefaultMessage()).append(",");
                }
                logger.info("新增RA的业务操作员证书时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // The encryption public key may be blank only when signAlg is SHA256withECDSA, compared
        // case-insensitively. Any other signAlg, including null, makes a blank encPubKey an
        // illegal parameter.
        if(!"SHA256withECDSA".equalsIgnoreCase(insertOperatorCertReq.getSignAlg()) &&
                StringUtils.isBlank(insertOperatorCertReq.getEncPubKey())){
            logger.info("新增RA的业务操作员证书时请求参数非法，原因：非Nist算法加密公钥为空");
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // Role codes 3 and 4 cannot be held together. A request holding both gets
        // OPERATOR_ROLE_CANNOT_INPUT_AND_AUDIT, while either code alone passes.
        if (insertOperatorCertReq.getRoles().contains(3) && insertOperatorCertReq.getRoles().contains(4)) {
            return ErrorEnum.OPERATOR_ROLE_CANNOT_INPUT_AND_AUDIT.resp(resp);
        }

        Result result;
        try {
            AdminCertDTO adminCertDTO = new AdminCertDTO();
            // copyProperties copies only properties that have the same name and compatible types.
            // Request fields with no matching property in AdminCertDTO are left behind.
            BeanUtils.copyProperties(insertOperatorCertReq, adminCertDTO);
            result = operatorCertService.insertOperatorCert(adminCertDTO);
        } catch (Exception e) {
            logger.error("新增业务操作员证书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        StringBuilder logContent = new StringBuilder();
        // Both outcomes are audited as CERT_ISSUE with the subject DN from the request, and the
        // failure entry also carries the service's error message. A save exception is not caught
        // in either branch.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("签发业务操作员证书【失败】，证书主体=")
                    .append(insertOperatorCertReq.getCertDn())
                    .append("，失败原因=")
                    .append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("签发业务操作员证书【成功】，证书主体=")
                .append(insertOperatorCertReq.getCertDn());
        auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());
        logger.info("OperatorCertController.insertRaOperatorCert>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 签发管理员软证书
     *
     * @param req         证书申请信息
     */
    @AuditSign
    @RequestMapping(value = "/v1/manager/ra/operator/soft", method = RequestMethod.POST)
    public Object issueRaOperatorCert(@Validated @RequestBody InsertOperatorCertReq req,
                                      BindingResult bindResult,
                                      AuditSignBean bean,
                                      HttpServletResponse resp) {
        logger.debug("收到签发RA业务操作员软证书请求，参数为：{}", req.toString());

        // Only the Default validation group applies here, whereas insertRaOperatorCert also
        // applies AdminCertGroup. Constraints that exist only in that group are not enforced on
        // this route.
        if (bindResult.hasErrors()) {
            StringBuilder content = new StringBuilder();
            for (FieldError item : bindResult.getFieldErrors()) {
                content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
            }
            logger.info("签发RA业务操作员证书请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // Roles are required. A set containing both 3 and 4 returns the role-conflict error, and a
        // null or empty set returns ILLEGAL_REQUEST_PARAMETER. For example, [3,4] reports the
        // conflict and [] reports an illegal parameter.
        if (null != req.getRoles() && !req.getRoles().isEmpty() && req.getRoles().contains(3) && req.getRoles().contains(4)) {
            logger.info("签发RA业务操作员证书请求参数非法，原因：业务操作员不能同时拥有录入员和审计员权限");
            return ErrorEnum.OPERATOR_ROLE_CANNOT_INPUT_AND_AUDIT.resp(resp);
        } else if (null == req.getRoles() || req.getRoles().isEmpty()) {
            logger.info("签发RA业务操作员证书请求参数非法，原因：业务操作员角色不能为空");
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            AdminCertDTO adminCertDTO = new AdminCertDTO();
            BeanUtils.copyProperties(req, adminCertDTO);
            // The soft certificate is issued from the copied DTO. On success its info is returned
            // to the caller unchanged.
            Result result = operatorCertService.issueOperatorSoftCert(adminCertDTO);
            StringBuilder logContent = new StringBuilder();
            int logResult;
            if (!result.isSuccess()) {
                logResult = AuditLogResultEnum.FAIL.id;
                logContent.append("签发业务操作员软证书【失败】，证书主体=").append(req.getCertDn())
                        .append("，失败原因=").append(result.getErrorBean().getErrMsg());
            } else {
                logResult = AuditLogResultEnum.SUCCESS.id;
                logContent.append("签发业务操作员软证书【成功】，证书主体=").append(req.getCertDn());
            }

            // Audit problems are logged and swallowed, so the issue result still reaches the
            // caller.
            try {
                auditLogService.save(AuditLogOperatorTypeEnum.CERT_ISSUE.type, logContent.toString(), logResult, bean.getSign());
            } catch (Exception e) {
                logger.error("签发业务操作员软证书时，记录审计日志失败", e);
            }

            // The result is checked a second time so the audit entry is saved before the error
            // response is sent.
            if (!result.isSuccess()) {
                return result.resp(resp, result);
            }

            logger.debug("签发RA业务操作员软证书成功，返回结果：{}", result.getInfo());
            return result.getInfo();
        } catch (Exception e) {
            logger.error("签发RA业务操作员证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * [描述]：修改RA的业务操作员证书
     */
    @AuditSign
    @RequestMapping(value = "/v1/manager/ra/operator/{signSn}", method = RequestMethod.PUT)
    public Object updateRaOperatorCert(@PathVariable String signSn,
                                       @Valid @RequestBody UpdateOperatorCertReq updateOperatorCertReq,
                                       BindingResult bindResult,
                                       AuditSignBean bean,
                                       HttpServletResponse resp) {
        logger.info("OperatorCertController.updateRaOperatorCert>>>>>>updateOperatorCertReq:"
                + JsonUtils.object2Json(updateOperatorCertReq));
        /**
         * 验证必填项
         */
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField())
                            .append("=")
                            .append(item.getDefaultMessage()).append(",");
                }
                logger.info("更新RA的业务操作员证书时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // What a key change requires depends on the global key algorithm from CommonVariable, not
        // on the request. Under NISTP256 only signP10 is required; under any other algorithm both
        // signP10 and encPubKey are required. When updateKey is false, neither is checked.
        if(updateOperatorCertReq.isUpdateKey()){
            if(!"NISTP256".equalsIgnoreCase(CommonVariable.getKeyAlgName())){
                // For example, under a non-NISTP256 algorithm, a request with signP10 but a blank
                // encPubKey returns MISSING_REQUIRED_PARAMETERS.
                if(StringUtils.isAnyBlank(updateOperatorCertReq.getEncPubKey(), updateOperatorCertReq.getSignP10())){
                    logger.info("更新密钥时，签名P10和加密公钥内容不可以为空");
                    return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
                }
            }else{
                if(StringUtils.isBlank(updateOperatorCertReq.getSignP10())){
                    logger.info("更新密钥时，签名P10和加密公钥内容不可以为空");
                    return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
                }
            }
        }
        Result result;
        try {
            AdminCertDTO adminCertDTO = new AdminCertDTO();
            BeanUtils.copyProperties(updateOperatorCertReq, adminCertDTO);
            // tempNo is mapped by hand to managerTempNo because copyProperties only matches
            // same-named properties. The path signSn is set last, so it wins over any value copied
            // from the body.
            adminCertDTO.setManagerTempNo(updateOperatorCertReq.getTempNo());
            adminCertDTO.setSignCertSn(signSn);
            result = operatorCertService.updateOperatorCert(adminCertDTO);
        } catch (Exception e) {
            logger.error("更新业务操作员证书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        StringBuilder logContent = new StringBuilder();
        // Both outcomes are audited as CERT_UPDATE with the subject DN and the path serial number.
        // A save exception is not caught.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("更新业务操作员证书【失败】，证书主体=")
                    .append(updateOperatorCertReq.getCertDn())
                    .append("，证书SN=" + signSn)
                    .append("，失败原因=")
                    .append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_UPDATE.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("更新业务操作员证书【成功】，证书主体=")
                .append(updateOperatorCertReq.getCertDn())
                .append("，证书SN=" + signSn);
        auditLogService.save(AuditLogOperatorTypeEnum.CERT_UPDATE.type, logContent.toString(), logResult, bean.getSign());

        logger.info("OperatorCertController.updateRaOperatorCert>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 更新操作员软证书
     *
     * @param signSn       签名证书SN
     */
    @AuditSign
    @RequestMapping(value = "/v1/manager/ra/operator/soft/{signSn}", method = RequestMethod.PUT)
    public Object updateRaOperatorSoftCert(@PathVariable String signSn,
                                           @Validated @RequestBody InsertOperatorCertReq req,
                                           BindingResult bindResult,
                                           AuditSignBean bean,
                                           HttpServletResponse resp) {
        logger.info("收到更新业务操作员软证书请求，签名证书SN为：{}, 请求参数为：{}", signSn, req.toString());

        // This check runs before body validation, so a blank signSn is reported even when the body
        // is also invalid.
        if (StringUtils.isBlank(signSn)) {
            logger.info("更新业务操作员软证书时请求参数非法，原因：签名证书SN不能为空 signSn={}", signSn);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // Like the soft issue route, this reuses InsertOperatorCertReq with Default-group
        // validation only. Unlike updateRaOperatorCert, it has no updateKey branch.
        if (bindResult.hasErrors()) {
            StringBuilder content = new StringBuilder();
            for (FieldError item : bindResult.getFieldErrors()) {
                content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
            }
            logger.info("更新业务操作员软证书时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            AdminCertDTO adminCertDTO = new AdminCertDTO();
            BeanUtils.copyProperties(req, adminCertDTO);
            // signCertSn is taken from the path after the copy, so the body cannot override it.
            adminCertDTO.setSignCertSn(signSn);

            Result result = operatorCertService.updateOperatorSoftCert(adminCertDTO);
            StringBuilder logContent = new StringBuilder();
            int logResult;
            if (!result.isSuccess()) {
                logResult = AuditLogResultEnum.FAIL.id;
                logContent.append("更新业务操作员证书【失败】，证书主体=").append(req.getCertDn()).append("，签名证书SN=").append(signSn)
                        .append("，失败原因=").append(result.getErrorBean().getErrMsg());
            } else {
                logResult = AuditLogResultEnum.SUCCESS.id;
                logContent.append("更新业务操作员证书【成功】，证书主体=").append(req.getCertDn()).append("，签名证书SN=").append(signSn);
            }

            // Audit problems are logged and swallowed, so the update result still reaches the
            // caller.
            try {
                auditLogService.save(AuditLogOperatorTypeEnum.CERT_UPDATE.type, logContent.toString(), logResult, bean.getSign());
            } catch (Exception e) {
                logger.error("更新发业务操作员软证书时，记录审计日志失败", e);
            }

            if (!result.isSuccess()) {
                return result.resp(resp, result);
            }

            logger.debug("更新业务操作员软证书成功，返回结果：{}", result.getInfo());
            return result.getInfo();
        } catch (Exception e) {
            logger.error("更新业务操作员证书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * [描述]：撤销RA的业务操作员证书
     */
    @AuditSign
    @RequestMapping(value = "/v1/manager/ra/operator/{signSn}", method = RequestMethod.POST)
    public Object revokeRaOperatorCert(@PathVariable String signSn,
                                       @Valid @RequestBody RevokeOperatorCertReq revokeOperatorCertReq,
                                       BindingResult bindResult,
                                       AuditSignBean bean,
                                       HttpServletResponse resp) {
        logger.info("OperatorCertController.revokeRaOperatorCert>>>>>>revokeOperatorCertReq:"
                + JsonUtils.object2Json(revokeOperatorCertReq));
        /**
         * 验证必填项
         */
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField())
                            .append("=")
                            .append(item.getDefaultMessage()).append(",");
                }
                logger.info("撤销RA的业务操作员证书时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            // Only certDn, revokeType and revokeReason are read from the body. The certificate is
            // identified by the path signSn. This route is a POST that includes a serial number,
            // which is what separates it from the insert route.
            result = operatorCertService.revokeOperatorCert(signSn, revokeOperatorCertReq.getCertDn(),
                    revokeOperatorCertReq.getRevokeType(),
                    revokeOperatorCertReq.getRevokeReason());
        } catch (Exception e) {
            logger.error("撤销业务操作员证书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        StringBuilder logContent = new StringBuilder();
        // Both outcomes are audited as CERT_REVOKED with the subject DN and serial number. A save
        // exception here is not caught.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("撤销业务操作员证书【失败】，证书主体=")
                    .append(revokeOperatorCertReq.getCertDn())
                    .append("，证书SN=" + signSn)
                    .append("，失败原因=")
                    .append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.CERT_REVOKED.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("撤销业务操作员证书【成功】，证书主体=")
                .append(revokeOperatorCertReq.getCertDn())
                .append("，证书SN=" + signSn);
        auditLogService.save(AuditLogOperatorTypeEnum.CERT_REVOKED.type, logContent.toString(), logResult, bean.getSign());

        logger.info("OperatorCertController.revokeRaOperatorCert>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * [描述]：发送管理员证书确认消息请求
     */
    @RequestMapping(value = "/v1/manager/ra/operator/confirm/{tranId}", method = RequestMethod.POST)
    public Object genManagerCertResp(@PathVariable String tranId,
                                     @RequestBody CertConfirmReq certConfirmReq,
                                     BindingResult bindResult,
                                     HttpServletResponse resp) {

        logger.info("OperatorCertController.genManagerCertResp>>>>>>tranId:" + tranId);
        // tranId is checked before any body errors are considered.
        if (StringUtils.isBlank(tranId)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField())
                            .append("=")
                            .append(item.getDefaultMessage()).append(",");
                }
                logger.info("业务操作员证书确认消息请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        Result result;
        try {
            // The serial numbers, the encryption certificate and the soft flag are passed through
            // from the body. This route carries no @AuditSign and writes no audit record.
            result = operatorCertService.genCertConfirm(tranId, certConfirmReq.getSignSn(),
                    certConfirmReq.getEncSn(), certConfirmReq.getEncCert(), certConfirmReq.isSoft());
        } catch (Exception e) {
            logger.error("通过安全卡签发管理员证书-响应-异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("OperatorCertController.genManagerCertResp>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * [描述]：验证管理员证书申请信息DN的有效性
     */
    @RequestMapping(value = "/v1/manager/ra/operator/verifyDN", method = RequestMethod.GET)
    public Object verifyOperatorCertApplyDn(@RequestParam("certDn") String certDn,
                                            HttpServletResponse resp) {
        logger.info("OperatorCertController.verifyOperatorCertApplyDn>>>>>>certDn:" + certDn);
        // isBlank also catches a whitespace-only DN, which the required-parameter rule alone would
        // let through.
        if (StringUtils.isBlank(certDn)) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            result = operatorCertService.verifyOperatorCertApplyDn(certDn);
        } catch (Exception e) {
            logger.error("验证证书申请DN有效性异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("OperatorCertController.verifyOperatorCertApplyDn>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }


    /**
     * [描述]：发送错误响应
     */
    @RequestMapping(value = "/v1/manager/ra/operator/error/{tranId}", method = RequestMethod.POST)
    public Object genErrorMsgContent(@PathVariable String tranId,
                                     @Valid @RequestBody ErrorMsgReq errorMsgReq,
                                     BindingResult bindResult,
                                     HttpServletResponse resp) {
        logger.info("OperatorCertController.genErrorMsgContent>>>>>>tranId:" + tranId);
        if (StringUtils.isBlank(tranId)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField())
                            .append("=")
                            .append(item.getDefaultMessage()).append(",");
                }
                logger.info("发送错误响应时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        Result result;
        try {
            // The error code and message from the validated body are forwarded together with
            // tranId. As on the confirm route, nothing is audited here.
            result = operatorCertService.genErrorMsgContent(tranId,
                    errorMsgReq.getErrorCode(), errorMsgReq.getErrorMsg());
        } catch (Exception e) {
            logger.error("错误-响应-异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("CertApplyController.genErrorMsgContent>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

}
