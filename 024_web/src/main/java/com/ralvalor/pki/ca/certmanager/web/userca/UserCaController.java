/*
 * Exposes REST endpoints under /v1/userca for user CA certificates: paged listing, creating a
 * self-signed root, generating and updating sub-CA P10 requests, importing a sub-CA chain,
 * history, detail and P7b views, two file downloads, deletion and a filtered base-info list. Each
 * handler checks its inputs, delegates to UserCaService, and turns the returned Result into either
 * its info payload or the response built by the Result's ErrorEnum. The five @AuditSign write
 * endpoints follow one pattern: once the service returns a Result, they write a success or failure
 * line to the local log and to AuditLogService with the caller's signature, and only then turn a
 * failed Result into an error response. In those endpoints an exception from the service skips
 * auditing and yields SERVER_INTERNAL_EXCEPTION. The two download endpoints write to the servlet
 * output stream instead of returning a value for serialization.
 */
package com.ralvalor.pki.ca.certmanager.web.userca;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.userca.UserCaService;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UpdateUserCaCertReq;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UpdateUserCaP10Req;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UserCaCertReq;
import com.ralvalor.pki.ca.certmanager.service.userca.bean.UserSubCaP10Req;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.KeyAlgEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.securitymanager.dao.model.CaDO;
import com.ralvalor.pki.core.json.JsonUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * CA证书-用户CA证书
 */
@RestController
public class UserCaController {

    /**
     * Shared by all handlers; failure messages pass the caught exception so its stack trace is
     * logged with the Chinese operation text.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Every endpoint hands its work to this service and branches on the Result it returns:
     * isSuccess picks the path, getError builds the error response and getInfo is the payload.
     */
    @Autowired
    private UserCaService userCaService;

    @Autowired
    AuditLogService auditLogService;



    /**
     * 分页查询符合查询条件的用户CA证书列表
     *
     * @param subjectDn 所有者
     * @param pageNo    页码
     * @param pageSize  每页显示数量
     */
    @RequestMapping(value = "/v1/userca/list", method = RequestMethod.GET)
    public Object queryUserCaList(@RequestParam(value = "userCaName", required = false) String userCaName,
                                  @RequestParam(value = "subjectDn", required = false) String subjectDn,
                                  @RequestParam("pageNo") Integer pageNo,
                                  @RequestParam("pageSize") Integer pageSize,
                                  HttpServletResponse resp) {
        Result userCaResult;

        if (logger.isDebugEnabled()) {
            logger.debug("用户CA证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>分页查询用户CA证书列表");
        }

        // The three clauses together reject the call whenever pageNo or pageSize is null, for
        // example pageNo=1 with pageSize=null. No range check is made here, so a request such as
        // pageNo=0 reaches the service unchanged.
        if (null == pageNo && null == pageSize
                || null != pageNo && null == pageSize
                || null == pageNo && null != pageSize) {
            // 分页查询 用户CA证书列表 时请求参数非法[pageNo, pageSize]
            logger.error("分页查询 用户CA证书列表 时请求参数非法[{}, {}]", pageNo, pageSize);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // 分页查询符合查询条件的用户证书列表
        try {
            // Only ServiceException is caught, so any other runtime exception propagates out of
            // this method instead of becoming SERVER_INTERNAL_EXCEPTION.
            userCaResult = userCaService.queryUserCaList(userCaName, subjectDn, pageNo, pageSize);
        } catch (ServiceException e) {
            logger.error("分页查询用户CA证书列表失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // A failed Result returns the response built by its ErrorEnum. A successful one returns
        // its info object, which @RestController serializes as the body.
        if (!userCaResult.isSuccess()) {
            return userCaResult.getError().resp(resp);
        }
        return userCaResult.getInfo();
    }

    /**
     * 创建根用户CA证书（自签名证书）
     *
     * @param userCaCertReq   证书相关的request
     * @param bindResult      消息验证结果
     */
    @AuditSign
    @RequestMapping(value = "/v1/userca/rootca", method = RequestMethod.POST)
    public Object genRootUserCa(@Valid @RequestBody UserCaCertReq userCaCertReq, BindingResult bindResult, AuditSignBean bean, HttpServletResponse resp) {

        // Because BindingResult directly follows the @Valid @RequestBody parameter, validation
        // errors are collected in bindResult instead of being thrown before the method runs, so
        // the body is already bound here.
        logger.info("UserCaController.genRootUserCa>>>>>>subjectDn:" + userCaCertReq.getSubjectDn());

        Result result;

        // 验证请求参数合法性
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                // Builds comma-joined "field=message" pairs and then cuts the final comma with
                // substring(0, length-1). For example, errors on subjectDn and keyAlg give
                // "subjectDn=msg1,keyAlg=msg2".
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("创建根用户CA证书请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // CRYPT_DEVICE_TYPE in Constants decides which extra fields are required: for
        // CRYPT_DEVICE_XDJA_HSM both a non-blank keyPwd and a keyIndex, for CRYPT_DEVICE_SWXA_HSM
        // only a keyIndex. Any other device type skips this check. intValue() compares numeric
        // values rather than Integer object identity.
        if((Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue() && (StringUtils.isBlank(userCaCertReq.getKeyPwd()) || null == userCaCertReq.getKeyIndex()))
                || (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_SWXA_HSM.intValue() && null == userCaCertReq.getKeyIndex())
        ){
            logger.debug("缺少必要的参数");
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // 生成用户CA证书
        try {
            // Every exception type is caught, so a thrown failure returns
            // SERVER_INTERNAL_EXCEPTION before any audit record is written. Only a returned
            // Result, whether successful or not, reaches the audit block.
            result = userCaService.genRootUserCa(userCaCertReq);
        } catch (Exception e) {
            logger.error("创建根用户CA证书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // ============日志记录BEGIN============ //
        {
            // The audit text is a fixed success or failure phrase plus the requested subject DN,
            // and execResult carries the matching AuditLogResultEnum id.
            StringBuffer content = new StringBuffer();
            int execResult;
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;
                content.append("创建根用户CA证书成功 ").append(userCaCertReq.getSubjectDn());
            } else {
                execResult = AuditLogResultEnum.FAIL.id;
                content.append("创建根用户CA证书失败 ").append(userCaCertReq.getSubjectDn());
            }
            //本地log记录
            logger.info(content.toString());
            //日志告警记录
            try {
                // Stored under operator type CERT_SIGN with the signature taken from the
                // AuditSignBean. This runs before the failure check below, so failed creations are
                // audited as well as successful ones.
                boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_SIGN.type, content.toString(), execResult, bean.getSign());
                if (!flag) {
                    logger.error("创建根用户CA证书审计日志失败");
                }
            } catch (Exception e) {
                logger.error("创建根用户CA证书审计日志失败", e);
            }
        }
        // ============日志记录END============== //

        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }
        // Success returns a fresh Result.success() rather than the service's info, so this call
        // sends no certificate data back.
        return Result.success();
    }

    /**
     * 更新根用户CA证书导入
     *
     * @param userCaCertId          证书id
     * @param updateUserCaCertReq   更新证书相关的request
     * @param bindResult            消息验证结果
     * @param resp
     */
    @AuditSign
    @RequestMapping(value = "/v1/userca/rootca/{userCaCertId}", method = RequestMethod.PUT)
    public Object updateRootUserCa(@PathVariable Long userCaCertId, @RequestBody UpdateUserCaCertReq updateUserCaCertReq, BindingResult bindResult, AuditSignBean bean, HttpServletResponse resp) {

        logger.info("用户CA证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>更新根证书");

        Result result;

        // 验证请求参数合法性
        if (null == updateUserCaCertReq || bindResult.hasErrors()) {
            // The null test handles a missing body before any getter on it is used. The collected
            // binding errors are logged as they stand at debug level.
            logger.debug("更新用户根CA证书请求参数非法{}", bindResult.getAllErrors().toString());
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            // The path id selects which root certificate the service updates. An exception of any
            // type ends here with SERVER_INTERNAL_EXCEPTION and no audit record.
            result = userCaService.updateRootUserCa(userCaCertId, updateUserCaCertReq);
        } catch (Exception e) {
            logger.error("创建根用户CA证书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // ============日志记录BEGIN============ //
        {
            StringBuffer content = new StringBuffer();
            int execResult;
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;
                content.append("更新用户根CA证书成功 ").append(updateUserCaCertReq.getSubjectDn());
            } else {
                execResult = AuditLogResultEnum.FAIL.id;
                content.append("更新用户根CA证书失败 ").append(updateUserCaCertReq.getSubjectDn());
            }
            //本地log记录
            logger.info(content.toString());
            //日志告警记录
            try {
                // Uses operator type CERT_UPDATE. The logged DN is the one sent in the update
                // request, not necessarily the certificate's current DN.
                boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_UPDATE.type, content.toString(), execResult, bean.getSign());
                if (!flag) {
                    logger.error("更新用户根CA证书审计日志失败");
                }
            } catch (Exception e) {
                logger.error("更新用户根CA证书审计日志失败", e);
            }
        }
        // ============日志记录END============== //

        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }
        return Result.success();
    }

    /**
     * 生成子用户CA证书的P10
     * @param userSubCaP10Req  用户子CA证书的p10相关信息
     * @param bindingResult    消息验证结果
     * @return P10
     */
    @AuditSign
    @RequestMapping(value = "/v1/userca/subca/p10", method = RequestMethod.POST)
    public Object genSubUserCaP10(@Valid @RequestBody UserSubCaP10Req userSubCaP10Req, BindingResult bindingResult, AuditSignBean bean, HttpServletResponse resp) {
        Result userCaResult;

        if (logger.isDebugEnabled()) {
            logger.debug("用户CA证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>生成子用户CA申请书");
        }

        // 验证请求参数合法性
        if (null == userSubCaP10Req || bindingResult.hasErrors()) {
            logger.error("生成子用户CA证书请求参数非法{}", bindingResult.getAllErrors().toString());
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // 生成用户子CA证书P10
        try {
            // The P10 is produced by the service. Its Result is audited first and returned
            // afterwards.
            userCaResult = userCaService.genSubUserCaP10(userSubCaP10Req);
        } catch (Exception e) {
            logger.error("生成子用户CA申请书", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // ============日志记录BEGIN============ //
        {
            // The audit line records the subject DN and public key algorithm taken from the
            // request for both outcomes, under operator type P10_GENERATE.
            StringBuilder content = new StringBuilder();
            int logResult;
            if (!userCaResult.isSuccess()) {
                logResult = AuditLogResultEnum.FAIL.id;
                content.append("生成子用户CA申请书失败")
                        .append(",主体DN").append(userSubCaP10Req.getSubjectDn())
                        .append(",密钥算法=").append(userSubCaP10Req.getPublicKeyAlg());
            } else {
                logResult = AuditLogResultEnum.SUCCESS.id;
                content.append("生成子用户CA申请书成功")
                        .append(",主体DN").append(userSubCaP10Req.getSubjectDn())
                        .append(",密钥算法=").append(userSubCaP10Req.getPublicKeyAlg());
            }
            logger.info(content.toString());
            try {
                boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.P10_GENERATE.type, content.toString(), logResult, bean.getSign());
                if (!flag) {
                    logger.error("记录-生成子用户CA申请书失败-审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录-生成子用户CA申请书异常-审计日志失败", e);
            }
        }
        // ============日志记录END============== //

        if (!userCaResult.isSuccess()) {
            return userCaResult.getError().resp(resp);
        }
        // Unlike root creation, success returns the service's info, which is the generated P10 per
        // the method's contract.
        return userCaResult.getInfo();
    }


    /**
     * 更新子用户CA证书生成P10
     * @param userCaCertId 待更新的证书id
     * @param updateUserCaP10Req 更新相关的请求表单
     * @return P10
     */
    @AuditSign
    @RequestMapping(value = "/v1/userca/subca/{userCaCertId}", method = RequestMethod.PUT)
    public Object updateSubUserCaGenP10(@PathVariable Long userCaCertId, @RequestBody UpdateUserCaP10Req updateUserCaP10Req, AuditSignBean bean, HttpServletResponse resp){
        Result userCaResult;

        if (logger.isDebugEnabled()) {
            logger.debug("用户CA证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>更新子用户CA申请书");
        }

        // 验证请求参数合法性
        if (null == updateUserCaP10Req || null == userCaCertId || (null == updateUserCaP10Req.getKeyIndex() && StringUtils.isEmpty(updateUserCaP10Req.getKeyPwd()) && StringUtils.isEmpty(updateUserCaP10Req.getSubjectDn()))) {
            // Taken when the id or body is null, or when keyIndex, keyPwd and subjectDn are all
            // absent. At least one of the three must be supplied: a body with only subjectDn
            // passes, while an empty JSON object fails. StringUtils.isEmpty treats "" like null
            // but lets whitespace through.
            logger.error("更新子用户CA证书请求参数非法");
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // 更新用户证书P10
        try {
            // An exception of any type ends in SERVER_INTERNAL_EXCEPTION without an audit record.
            userCaResult = userCaService.updateSubUserCaGenP10(userCaCertId, updateUserCaP10Req);
        } catch (Exception e) {
            logger.error("更新子用户CA申请书", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // ============日志记录BEGIN============ //
        {
            StringBuilder content = new StringBuilder();
            int logResult;
            if (!userCaResult.isSuccess()) {
                logResult = AuditLogResultEnum.FAIL.id;
                // The whole request is serialized with JsonUtils.object2Json into the audit text,
                // so the record shows every field sent, not just the DN.
                content.append("更新子用户CA申请书失败")
                        .append(",更新信息：").append(JsonUtils.object2Json(updateUserCaP10Req));
            } else {
                logResult = AuditLogResultEnum.SUCCESS.id;
                content.append("更新子用户CA申请书成功")
                        .append(",更新信息：").append(JsonUtils.object2Json(updateUserCaP10Req));
            }
            logger.info(content.toString());
            try {
                // Logged under P10_GENERATE, the same operator type used for first-time P10
                // generation.
                boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.P10_GENERATE.type, content.toString(), logResult, bean.getSign());
                if (!flag) {
                    logger.error("记录-更新子用户CA申请书失败-审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录-更新子用户CA申请书异常-审计日志失败", e);
            }
        }
        // ============日志记录END============== //

        if (!userCaResult.isSuccess()) {
            return userCaResult.getError().resp(resp);
        }
        return userCaResult.getInfo();
    }


    /**
     * 下载用户子CA证书的P10
     * @param p10Name p10名称
     * @param resp     http相应
     */
    @RequestMapping(value = "/v1/userca/p10", method = RequestMethod.GET)
    public Object downloadSubUserCaP10(@RequestParam("p10Name") String p10Name,
                                      HttpServletResponse resp) {
        Result result;

        // 下载P10
        try {
            // The failure check sits inside the try, so only a successful Result goes on to the
            // write block. A service exception returns SERVER_INTERNAL_EXCEPTION before any header
            // is set.
            result = userCaService.downloadSubCaP10(p10Name);
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
        } catch (Exception e) {
            logger.error("下载用户子CA的P10文件失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        try {
            // The cast assumes the service's info is a byte array. Any exception from here to
            // close, including a failed cast, returns DOWNLOAD_USER_SUB_CA_P10_FILE_EXCEPTION.
            byte[] certReq = (byte[]) result.getInfo();
            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            // The download name wraps the requested name, so p10Name "ca01" gives
            // CertReq_ca01.p10.
            resp.setHeader("Content-Disposition", "attachment; filename=" + "CertReq_" + p10Name + ".p10");
            // The body is written straight to the servlet stream and the stream is closed, so the
            // response is committed before the method returns.
            OutputStream out = resp.getOutputStream();
            IOUtils.write(certReq, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            logger.error("下载用户子CA的P10文件异常", e);
            return ErrorEnum.DOWNLOAD_USER_SUB_CA_P10_FILE_EXCEPTION.resp(resp);
        }
        return Result.success();
    }


    /**
     * 导入用户子CA证书链
     * @param subCaFile       用户子CA证书文件链
     */
    @AuditSign
    @RequestMapping(value = "/v1/userca/subca/{userCaCertId}", method = RequestMethod.POST)
    public Object uploadUserCaCert(@PathVariable Long userCaCertId,@RequestParam("subCaFile") MultipartFile subCaFile, AuditSignBean bean, HttpServletResponse resp) {
        logger.info("UserCaController.uploadUserCaCert>>>>>>userCaCertId:{}", userCaCertId);

        // 上传的文件是否存在
        if (null == subCaFile || subCaFile.isEmpty()) {
            // A zero-byte upload is rejected the same way as a missing subCaFile part.
            logger.debug("导入用户子CA证书链请求参数非法{}", subCaFile);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // 导入用户子CA证书链
        try {
            // getBytes reads the whole upload into memory. Its IOException and any service
            // exception fall through to the outer catch, which returns SERVER_INTERNAL_EXCEPTION
            // without auditing.
            final Result result = userCaService.uploadUserCaCert(userCaCertId, subCaFile.getBytes());
            StringBuilder content = new StringBuilder();
            int logResult;
            if (!result.isSuccess()) {
                logResult = AuditLogResultEnum.FAIL.id;
                // The audit text takes the operator's IP, certificate SN and key algorithm from
                // the AuditSignBean, not details of the uploaded chain.
                content.append("导入用户子CA证书链失败,操作者IP=").append(bean.getIp() + ",证书SN=").append(bean.getSn()).append(",密钥算法=").append(bean.getKeyAlg());
            } else {
                logResult = AuditLogResultEnum.SUCCESS.id;
                content.append("导入用户子CA证书链成功,操作者IP=").append(bean.getIp() + ",证书SN=").append(bean.getSn()).append(",密钥算法=").append(bean.getKeyAlg());
            }
            logger.info(content.toString());
            try {
                // Stored under CERT_IMPORT. The nested try keeps an audit failure away from the
                // outer catch, so a failed audit write cannot turn a successful import into an
                // error response.
                boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_IMPORT.type, content.toString(), logResult, bean.getSign());
                if (!flag) {
                    logger.error("记录-导入用户子CA证书链-审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录-导入用户子CA证书链-审计日志失败", e);
            }

            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            // Returns the boolean from Result.success().isSuccess(), not a Result object, so the
            // body is a plain true.
            return Result.success().isSuccess();
        } catch (Exception e) {
            logger.error("导入用户子CA证书链失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 分页获取用户CA历史证书
     * @param userCaCertId    待更新的用户CA的证书id
     * @param pageNo          当前页
     * @param pageSize        每页数量
     */
    @RequestMapping(value = "/v1/userca/history/{userCaCertId}", method = RequestMethod.GET)
    public Object getHistoryUserCaList(@PathVariable Long userCaCertId, @RequestParam Integer pageNo, @RequestParam Integer pageSize, HttpServletResponse resp) {
        Result userCaResult;

        if (logger.isDebugEnabled()) {
            logger.debug("用户CA证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>获取用户CA历史证书列表");
        }

        // Uses the same pagination check as the list endpoint and also rejects a null userCaCertId
        // before calling the service.
        if (null == pageNo && null == pageSize
                || null != pageNo && null == pageSize
                || null == pageNo && null != pageSize
                || null == userCaCertId) {
            // 分页查询 用户CA历史证书列表 时请求参数非法[userCaCertId, pageNo, pageSize]
            logger.error("分页查询 用户CA历史证书列表 时请求参数非法[{}, {}, {}]", userCaCertId, pageNo, pageSize);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // 分页查询符合条件的历史证书列表
        try {
            // Any exception from the history query is mapped to SERVER_INTERNAL_EXCEPTION, unlike
            // the list endpoint, which catches only ServiceException.
            userCaResult = userCaService.getHistoryUserCaList(userCaCertId, pageNo, pageSize);
        } catch (Exception e) {
            logger.error("获取用户CA历史证书列表", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!userCaResult.isSuccess()) {
            return userCaResult.getError().resp(resp);
        }
        return userCaResult.getInfo();
    }

    /**
     *  用户CA基本信息
     * @param userCaCertId   证书详情id
     * @param resp     http相应
     */
    @RequestMapping(value = "/v1/userca/baseinfo/{userCaCertId}", method = RequestMethod.GET)
    public Object getUserCaBaseInfo(@PathVariable Long userCaCertId, HttpServletResponse resp) {
        Result result = null;

        // 获取用户证书信息
        try {
            // Only ServiceException is caught here. The initial null is always replaced before
            // isSuccess is read, because the catch branch returns.
            result = userCaService.getUserCaBaseInfoByCaCertId(userCaCertId);
        } catch (ServiceException e) {
            logger.error("查询用户CA基本信息失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }
        return result.getInfo();
    }

    /**
     *  用户CA证书详细信息
     * @param userCaCertId   证书详情id
     * @param resp     http相应
     */
    @RequestMapping(value = "/v1/userca/info/{userCaCertId}", method = RequestMethod.GET)
    public Object getUserCaCertInfo(@PathVariable Long userCaCertId, HttpServletResponse resp) {
        Result result = null;

        // 获取用户证书信息
        try {
            // Only ServiceException is mapped to SERVER_INTERNAL_EXCEPTION. Other runtime
            // exceptions propagate out of the method.
            result = userCaService.getUserCaCertInfo(userCaCertId);
        } catch (ServiceException e) {
            logger.error("查询用户CA证书详细信息失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }
        return result.getInfo();
    }

    /**
     *  用户CA证书P7b
     * @param userCaCertId   证书详情id
     * @param resp     http相应
     */
    @RequestMapping(value = "/v1/userca/p7b/{userCaCertId}", method = RequestMethod.GET)
    public Object getUserCaP7bInfo(@PathVariable Long userCaCertId, HttpServletResponse resp) {
        Result result = null;

        // 获取用户证书信息
        try {
            // The P7b data is returned as the JSON payload here. The downloadable .p7b file comes
            // from the GET on /v1/userca/{userCaCertId}.
            result = userCaService.getUserCaP7bInfo(userCaCertId);
        } catch (ServiceException e) {
            logger.error("查询用户CA证书P7b信息失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }
        return result.getInfo();
    }


    /**
     *  下载用户CA证书
     * @param userCaCertId   证书详情id
     * @param resp     http相应
     */
    @RequestMapping(value = "/v1/userca/{userCaCertId}", method = RequestMethod.GET)
    public Object downloadUserCaCert(@PathVariable Long userCaCertId, HttpServletResponse resp) {
        Result result = null;

        // 下载用户证书
        try {
            // The failure check is inside the try, so only a successful Result reaches the write
            // block below.
            result = userCaService.downloadUserCaCert(userCaCertId);
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
        } catch (Exception e) {
            logger.error("下载用户CA证书链失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        try {
            // The info is cast to String here, unlike the byte array used for P10 downloads. A
            // failed cast or write returns DOWNLOAD_USER_CA_CERT_EXCEPTION.
            String certReq = (String) result.getInfo();
            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            // The file name comes from the Result's audit content, not from the id. Encoding it as
            // GB2312 and reading those bytes back as ISO8859-1 maps each byte to one header
            // character, so the header carries the raw GB2312 bytes. An ASCII name "abc" is the
            // same in both and yields UserCa_abc.p7b.
            resp.setHeader("Content-Disposition", "attachment; filename=" + "UserCa_" + new String(result.getAuditContent().getBytes("gb2312"), "ISO8859-1") + ".p7b");
            OutputStream out = resp.getOutputStream();
            IOUtils.write(certReq, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            logger.error("下载用户CA证书异常", e);
            return ErrorEnum.DOWNLOAD_USER_CA_CERT_EXCEPTION.resp(resp);
        }
        return Result.success();
    }


    /**
     * 删除未上传证书的子用户CA
     * @param userCaCertId 证书id
     * @param resp         http response
     */
    @RequestMapping(value = "/v1/userca/{userCaCertId}", method = RequestMethod.DELETE)
    public Object deleteUserCa(@PathVariable Long userCaCertId, HttpServletResponse resp) {
        Result result = null;

        // 删除子用户CA
        try {
            // Has no @AuditSign and writes no audit record, unlike the other state-changing
            // endpoints. Only ServiceException is mapped to SERVER_INTERNAL_EXCEPTION.
            result = userCaService.deleteUserCa(userCaCertId);
        } catch (ServiceException e) {
            logger.error("删除未上传证书的子用户CA失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }
        return Result.success();
    }
    
    
    /**
     * 查询用户CA基本信息（用户CA名称、CA类型、密钥算法）
     */
    @RequestMapping(value = "/v1/userca/baseinfo/list", method = RequestMethod.GET)
    public Object queryUserCaBaseInfoList(@RequestParam(value = "caType",required=false) Integer caType,
                                          @RequestParam(value = "keyAlg",required=false) Integer keyAlg,
                                          HttpServletResponse resp) {
        Result result = null;
        
        // caType may be omitted. When given, it must equal the ROOT_CA or SUB_CA value of
        // CaDO.CaTypeEnum, or the request is rejected before the service is called.
        if(caType != null && caType.intValue() != CaDO.CaTypeEnum.ROOT_CA.getValue() && caType.intValue() != CaDO.CaTypeEnum.SUB_CA.getValue()){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        
        // keyAlg may be omitted. When given, it must be the RSA, SM2 or NIST value of KeyAlgEnum,
        // so for example 99 is rejected here.
        if(keyAlg != null && keyAlg.intValue() != KeyAlgEnum.RSA.getValue() && keyAlg.intValue() != KeyAlgEnum.SM2.getValue() && keyAlg.intValue() != KeyAlgEnum.NIST.getValue()){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        
        try {
            // Omitted filters reach the service as null.
            result = userCaService.queryUserCaBaseInfoList(caType, keyAlg);
        } catch (ServiceException e) {
            logger.error("查询用户CA基本信息列表失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.getError().resp(resp);
        }
        
        return result.getInfo();
    }
}
