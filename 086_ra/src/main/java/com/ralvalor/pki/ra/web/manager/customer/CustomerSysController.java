/*
 * REST endpoints for registering and editing external subsystems ("access entities"), granting
 * them certificate templates, and issuing, exporting, confirming, failing and revoking their
 * certificates. Each handler checks its input, hands the work to CustomerSysService and turns the
 * returned Result into the HTTP answer: on failure result.resp(resp, result) writes the error, and
 * on success the Result's info payload (or the whole Result) is returned. Handlers marked
 * @AuditSign receive an AuditSignBean and write a success or failure entry of type
 * THIRD_PARTY_SYSTEM through AuditLogService once the service has answered. Issuance is a two-step
 * exchange: a POST issues the certificate, then a later call keyed by the transaction id either
 * confirms it or reports an error. No mutable state is shared between requests beyond the injected
 * beans.
 */
package com.ralvalor.pki.ra.web.manager.customer;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.PathConstants;
import com.ralvalor.pki.ra.core.exception.ServiceException;
import com.ralvalor.pki.ra.core.util.file.ZipUtils;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.service.manager.cert.CertService;
import com.ralvalor.pki.ra.service.manager.customer.CustomerSysService;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerBusinessCertApplyVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerCertIssueApplyVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerSysVO;
import com.ralvalor.pki.ra.service.manager.customer.bean.CustomerTemplateSaveVO;
import com.ralvalor.pki.ra.web.manager.certapply.bean.ErrorMsgReq;
import com.ralvalor.pki.ra.web.manager.operator.bean.RevokeOperatorCertReq;

import java.io.File;
import java.io.IOException;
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

/**
 * 分系统注册接口相关
 */
@RestController
public class CustomerSysController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Every endpoint delegates its business logic here. The Result it returns decides both the
     * response body and the wording of the audit entry.
     */
    @Autowired
    CustomerSysService customerSysService;
    @Autowired
    AuditLogService auditLogService;
    @Autowired
    CertService certService;

    /**
     * get 返回分页列表  分系统信息列表
     * @param systemNumber  系统标识
     * @param systemName  系统名称
     * @param pageSize  每页大小
     * @param pageNo 页码
     * @return
     */
    @RequestMapping(value = "/v1/client", method = RequestMethod.GET)
    public Object getCustomerSysPageInfo(@RequestParam(value = "systemNumber", required = false) String systemNumber,
                                         @RequestParam(value = "systemName", required = false) String systemName,
                                         @RequestParam("pageSize") int pageSize,
                                         @RequestParam("pageNo") int pageNo,
                                         HttpServletResponse resp) {
        logger.info("CustomerSysController.getCustomerSysPageInfo>>>>>>systemNumber = " +systemNumber+"systemName = "+systemName);
        // A page number of zero or below is clamped to the first page, so pageNo=-3 or pageNo=0
        // becomes 1. pageSize is passed through to the service unchanged.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        Result result = customerSysService.getCustomerInfoList(systemNumber, systemName, pageSize, pageNo);
        // The whole Result is serialised to JSON for the log. Only its info payload goes back to
        // the client, and isSuccess is not consulted on this path.
        logger.info("CustomerSysController.getCustomerSysPageInfo>>>>>>  result :" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * post  注册分系统信息列表
     * @param customerSysVO  分系统信息参数
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/client", method = RequestMethod.POST)
    public Object registerCustomerSys(@Valid @RequestBody CustomerSysVO customerSysVO, BindingResult bindResult,
                                      AuditSignBean bean, HttpServletResponse resp) {
        logger.info("CustomerSysController.registerCustomerSys>>>>>>customerSysVO = "+customerSysVO.toString());
        // Because BindingResult directly follows the @Valid body, Spring collects validation
        // errors here instead of rejecting the request before the method runs.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                // Builds "field=message," pairs. The substring below drops the trailing comma, so
                // errors on name and number give "name=x,number=y". The list is only built when
                // warn logging is enabled.
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("第三方注册时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            // Rejected input returns before the service is called, so no audit entry is written
            // for it.
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result = customerSysService.registerCustomerInfo(customerSysVO);
        StringBuilder logContent = new StringBuilder();
        // The failure branch audits the system name, system number and the service's error
        // message, then lets the Result write its own error status and body.
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("注册接入实体信息【失败】，系统名称=")
                    .append(customerSysVO.getCustomerSysName())
                    .append("，系统标识="+customerSysVO.getCustomerSysNumber())
                    .append("，失败原因=")
                    .append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp,result);
        }
        // The success entry records name and number only. The audit save happens before the
        // response is returned, so a throwing audit service would fail the request after the
        // registration was already done.
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("注册接入实体信息【成功】，系统名称=")
                .append(customerSysVO.getCustomerSysName())
                .append("，系统标识="+customerSysVO.getCustomerSysNumber());
        auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(), logResult, bean.getSign());
        // Returns the entire Result object rather than getInfo(), so the response body has the
        // Result's own shape.
        return result;
    }

    /**
     * 查询接入实体信息
     * @param id
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/client/{id}", method = RequestMethod.GET)
    public Object getCustomerSysInfo(@PathVariable String id, HttpServletResponse resp) {
        logger.info("CustomerSysController.getCustomerSysInfo>>>>>>id = " +id);
        // The path id is parsed with Integer.valueOf. A non-numeric id such as "abc" throws
        // NumberFormatException, which this method does not catch.
        Result result = customerSysService.getCustomerInfo(Integer.valueOf(id));
        logger.info("CustomerSysController.getCustomerSysPageInfo>>>>>>  result :" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 修改接入实体信息列表
     * @param id  接入实体ID
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/client/{id}", method = RequestMethod.PUT)
    public Object updateCustomerSysInfo(@PathVariable String id,
                                     @Valid @RequestBody CustomerSysVO customerSysVO,
                                     AuditSignBean bean,
                                     HttpServletResponse resp) {
        logger.info("CustomerSysController.updateCustomerSysInfo>>>>>>customerSysVO = " +customerSysVO.toString());
        //检验参数是否完整
        if(null == customerSysVO || StringUtils.isBlank(customerSysVO.getCustomerSysNumber()) || StringUtils.isBlank(customerSysVO.getCustomerSysName())){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // The entity to change is chosen by the path id, parsed the same way as in
        // getCustomerSysInfo. A non-numeric id throws before any audit entry is written.
        Result result = customerSysService.updateCustomerInfo(Integer.valueOf(id), customerSysVO);
        StringBuilder logContent = new StringBuilder();
        // The audit pattern mirrors registration, with the "modify" wording and the same name,
        // number and failure-reason fields.
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("修改接入实体信息【失败】，系统名称=")
                    .append(customerSysVO.getCustomerSysName())
                    .append("，系统标识="+customerSysVO.getCustomerSysNumber())
                    .append("，失败原因=")
                    .append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp,result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("修改接入实体信息【成功】，系统名称=")
                .append(customerSysVO.getCustomerSysName())
                .append("，系统标识="+customerSysVO.getCustomerSysNumber());
        auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(), logResult, bean.getSign());
        // As with registration, the whole Result is returned instead of its info.
        return result;
    }

    /**
     * 获取可签发证书的最大有效期
     * @param tempNo  分客户模板号
     * @return
     */
    @Deprecated
    @RequestMapping(value = "/v1/client/cert/maxValidity/{tempNo}" , method =RequestMethod.GET)
    public Object getCustomerMaxValidity(@PathVariable String tempNo,
                                         HttpServletResponse resp){
        Result result;
        // Any exception from the service, checked or not, is logged and reported as a generic
        // server-internal error.
        try {
            result =  customerSysService.getCertMaxValidity(tempNo);
        }catch (Exception e){
            logger.error("获取可签发的最大有效期异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // A Result that came back unsuccessful is reported with its own error. Only a successful
        // one yields the info payload.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        return result.getInfo();
    }
    /**
     *
     * @param systemName  系统名称
     * @param certDn  证书主题项
     * @param status  证书状态
     * @param order  签发方式
     * @param pageSize  每页大小
     * @param pageNo  页码
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/client/certs", method = RequestMethod.GET)
    public Object getCustomerCertPageInfo(@RequestParam(value = "systemName", required = false) String systemName,
                                          @RequestParam(value = "certDN", required = false) String certDn,
                                          @RequestParam(value = "status", required = false) String status,
                                          @RequestParam(value = "order", required = false) String order,
                                          @RequestParam("pageSize") int pageSize,
                                          @RequestParam("pageNo") int pageNo,
                                HttpServletResponse resp) {
        logger.info("CustomerSysController.getCustomerCertPageInfo>>>>>>systemName = " +systemName+"certDn = "+certDn+"status = "+status+"order = "+order);
        // The same clamp as the subsystem list applies: pageNo values at or below zero become 1.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        Result result = customerSysService.getCustomerCertInfoList(systemName, certDn, status, order, pageSize, pageNo);
        // Unlike the subsystem list, this list checks isSuccess and writes the service's error
        // instead of returning info. The result is logged only on success.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("CustomerSysController.getCustomerCertPageInfo>>>>>>  result :" + JsonUtils.object2Json(result));
        return result.getInfo();
    }


    /**
     * 查询 指定接入实体下的第三方模板信息
     * @param customsysid  接入实体ID
     * @param name  模板名称
     * @param resp  响应
     * @return
     */
    @RequestMapping(value = "/v1/client/temp/{customsysid}", method = RequestMethod.GET)
    public Object getCustomerTemplateById(@PathVariable String customsysid,
                                          @RequestParam(value = "name", required = false) String name,
                                          @RequestParam(value = "caId", required = false) Long caId,
                                          @RequestParam(value = "pageNo", required = false) Integer pageNo,
                                          @RequestParam(value = "pageSize", required = false) Integer pageSize,
                                          HttpServletResponse resp) {
        // isAnyBlank with a single argument behaves like isBlank. It rejects an empty or
        // whitespace-only id.
        if( StringUtils.isAnyBlank(customsysid)){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result;
        try{
            // 前端没传分页数据时，默认查询第一页，每页20条
            if(pageNo == null && pageSize == null){
                pageNo = 1;
                pageSize = 20;
            }
            // Long.valueOf throws NumberFormatException for a non-numeric id. That is not a
            // ServiceException, so it escapes the catch below.
            result =  customerSysService.getCustomerTemplateById(Long.valueOf(customsysid), name, caId, pageNo, pageSize);
        }catch (ServiceException e){
            logger.error("查询第三方授权模板信息异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Info is returned without checking isSuccess.
        return result.getInfo();
    }


    /**
     * 保存第三方模板信息
     * @param customerTemplateSaveVO 第三方模板信息
     * @param resp  响应
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/client/temp" , method =RequestMethod.PUT)
    public Object saveCustomerTemplates(@Valid @RequestBody CustomerTemplateSaveVO customerTemplateSaveVO,
                                        AuditSignBean bean,
                                        HttpServletResponse resp){
        Result result;
        // Only ServiceException is mapped to a server-internal error here. Other runtime
        // exceptions propagate to Spring, and neither path writes an audit entry.
        try {
            result =  customerSysService.saveCustomerTemplates(customerTemplateSaveVO);
        }catch (ServiceException e){
            logger.error("保存第三方授权模板信息，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        StringBuilder logContent = new StringBuilder();
        // The audit text comes from the service through getLogContent(), so the template details
        // in the log are whatever the service put there. A failure also appends the error message.
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("接入实体授权模板【失败】")
                    .append(result.getLogContent())
                    .append("，失败原因=")
                    .append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp,result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("接入实体授权模板【成功】")
                .append(result.getLogContent());
        auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(), logResult, bean.getSign());
        return result;
    }

    /**
     * 获取指定的第三方模板信息
     * @param customerId  分系统ID
     * @param resp  响应
     * @return
     */
    @RequestMapping(value = "/v1/client/temp/select/{customerId}" , method =RequestMethod.GET)
    public Object getCustomerTemplateSelectList(@PathVariable Long customerId,
                                                HttpServletResponse resp){
        Result result;
        try{
            // customerId is bound as a Long by Spring, so a non-numeric path segment fails binding
            // before this method runs.
            result =  customerSysService.getCustomerTemplateSelectList(customerId);
        }catch (ServiceException e){
            logger.error("查询第三方授权模板信息异常，",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        return result.getInfo();
    }

    /**
     * 以keyStore形式签发分系统证书,注册接口
     * @param customerCertIssueApplyVO  请求参数
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/client/certs", method = RequestMethod.POST)
    public Object genCustomerCertByKeyStore(@RequestBody CustomerCertIssueApplyVO customerCertIssueApplyVO,
                                            AuditSignBean bean,
                                            HttpServletResponse resp){
        logger.info("CustomerSysController.genCustomerCertByKeyStore>>>>>> customerCertIssueApplyVO:{} ",
                JsonUtils.object2Json(customerCertIssueApplyVO));
        // All of customerSysNumber, certDn, signAlg and tempNo must be non-blank, and
        // certValidity, privateKeyLength and customerSysId must be non-null. If any one is
        // missing, the request is rejected before the service is called.
        if(null == customerCertIssueApplyVO || StringUtils.isAnyBlank(customerCertIssueApplyVO.getCustomerSysNumber(),
                customerCertIssueApplyVO.getCertDn(),customerCertIssueApplyVO.getSignAlg(),customerCertIssueApplyVO.getTempNo())
                || null == customerCertIssueApplyVO.getCertValidity() || null == customerCertIssueApplyVO.getPrivateKeyLength()
                || null == customerCertIssueApplyVO.getCustomerSysId()){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result;
        try {
            // Any exception from issuance is logged and answered as a server-internal error. On
            // that path no audit entry is written, because auditing needs a returned Result.
            result =  customerSysService.issCustomerCertByKeyStore(customerCertIssueApplyVO);
        }catch (Exception e){
            logger.error("以keyStore方式签接入实体证书异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        StringBuilder logContent = new StringBuilder();
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            // The failure entry records the requested DN and the service's error message.
            logContent.append("接入实体证书签发【失败】，证书DN="+customerCertIssueApplyVO.getCertDn())
                    .append("，失败原因=")
                    .append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp,result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        // The success entry is the DN followed by whatever log content the service attached to the
        // Result. The client then receives only the info payload.
        logContent.append("接入实体证书签发【成功】，证书DN="+customerCertIssueApplyVO.getCertDn())
                .append(result.getLogContent());
        auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(), logResult, bean.getSign());
        return result.getInfo();
    }

    /**
     * 根据序列号获取分系统证书信息,下载接口
     * @param certSn  序列号
     * @return
     */
    @RequestMapping(value = "/v1/client/certs/{certSn}", method = RequestMethod.GET)
    public Object getClientSystemCertInfo(@PathVariable String certSn,
                                          HttpServletResponse resp){
        logger.info("CustomerSysController.getClientSystemCertInfo>>>>>> certSn:{}", certSn);
        Result result;
        try {
            // Any exception is turned into a server-internal error without being logged here.
            result = customerSysService.getCustomerCertInfo(certSn);
        }catch (Exception e){
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Service-reported failures, for example an unknown serial number, are written through the
        // Result itself.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("CustomerSysController.getClientSystemCertInfo>>>>>result:{}", JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * Streams the stored keystore entry for certSn as a zip download named after systemFlag. The
     * audit entry is written only after the bytes were sent.
     */
    @AuditSign
    @RequestMapping(value = "/v1/client/certs/file/{systemFlag}/{certSn}", method = RequestMethod.GET)
    public Object exportClientSystemDoubleCerts(@PathVariable String systemFlag,
                                                AuditSignBean bean,
                                                @PathVariable String certSn,HttpServletResponse resp){
        logger.info("CustomerSysController.exportClientSystemDoubleCerts>>>>>>systemFlag:" + systemFlag+" certSn:"+certSn);
        if (StringUtils.isAnyBlank(systemFlag,certSn)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            // The file location is the keystore root followed by the caller-supplied serial
            // number, so the value must be confined to that root before use.
            String zipPath = PathConstants.USER_CERT_KEYSTORE_FILE_PATH+"/"+certSn;
            // 判断文件是否存在并返回错误信息
            File file = new File(zipPath);
            // The containment check runs before the existence check. A certSn such as "../x"
            // resolves outside the root and is answered as an illegal parameter, never as
            // file-not-found.
            if (!isInsideFolder(new File(PathConstants.USER_CERT_KEYSTORE_FILE_PATH + "/"), file)) {
                return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
            }
            if (!file.exists()) {
                return ErrorEnum.FILE_IS_NOT_EXIST.resp(resp);
            }
            // systemFlag becomes both the name passed to the zip builder and the download name:
            // systemFlag "abc" gives "abc.zip". It is placed in the header as given, without
            // quoting.
            String fileName = systemFlag;
            // The whole archive is built in memory as a byte array before anything is written to
            // the response.
            byte[] data = ZipUtils.createZipByFile(zipPath,fileName);
            // Content type, encoding and the attachment header must be set before the output
            // stream is obtained and written. After the body is flushed and closed, the response
            // is committed.
            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            resp.setHeader("Content-Disposition", "attachment; filename=" + fileName + ".zip");
            OutputStream out = resp.getOutputStream();
            IOUtils.write(data, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            logger.error("导出zip压缩包失败，原因：{}", e.getMessage());
            return ErrorEnum.MAKE_ZIP_FILE_EXCEPTION.resp(resp);
        }
        // Only successful downloads are audited. Rejected or failed exports leave no audit entry.
        StringBuilder logContent = new StringBuilder();
        logContent.append("接入实体证书下载【成功】，签名证书SN=")
                .append(certSn);
        auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(),
                AuditLogResultEnum.SUCCESS.id, bean.getSign());
        logger.info("CustomerSysController.exportClientSystemDoubleCerts>>>>>>end");
        // Returns null because the body has already been written directly to the servlet output
        // stream.
        return null;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and, for existing files,
     * symbolic links. The base gets a trailing separator so that a sibling such as "/data/ks2"
     * does not match the prefix "/data/ks". The length test rejects the base folder itself. For
     * example, with base /data/ks, certSn "a1" yields /data/ks/a1 and true, while "../a1" yields
     * /data/a1 and false, and "." yields /data/ks and false.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath) && filePath.length() > basePath.length();
    }

    /**
     * 签发响应 确认接口
     * @param tranId
     * @param signCertSn
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/client/certs/confirm/{tranId}/{signCertSn}", method = RequestMethod.POST)
    public Object genManagerCertResp(@PathVariable String tranId,
                                     @PathVariable String signCertSn,
                                     HttpServletResponse resp){
        logger.info("CustomerSysController.genManagerCertResp>>>>>>tranId:{},signCertSn:{} ",tranId,signCertSn);
        // Both the transaction id and the signing-certificate serial number must be non-blank
        // before confirmation is attempted.
        if( StringUtils.isAnyBlank(tranId,signCertSn)){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result;
        try{
            // The third argument is 2 here. The business-certificate confirmation further down
            // calls the same service method with 1, and that argument is the only difference
            // between the two calls.
            result = customerSysService.genCertConfirm(tranId, signCertSn, 2);
        }catch (Exception e){
            logger.error("签发接入实体证书-响应-异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // A failed confirmation is written through the Result. Neither the failure nor the success
        // is audited by this endpoint.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("CustomerSysController.genManagerCertResp>>>>>>result:{}",JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 签发错误 响应
     * @param tranId
     * @param errorMsgReq
     * @param bindResult
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/client/certs/error/{tranId}", method = RequestMethod.POST)
    public Object genErrorMsgContent(@PathVariable String tranId,
                                     @Valid @RequestBody ErrorMsgReq errorMsgReq,
                                     BindingResult bindResult,
                                     HttpServletResponse resp){
        logger.info("CustomerSysController.genErrorMsgContent>>>>>>tranId:"+tranId);
        // The blank check on the path id runs first, so a blank tranId is reported as missing even
        // when the body is also invalid.
        if( StringUtils.isBlank(tranId)){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // BindingResult follows the @Valid ErrorMsgReq directly, so its validation errors arrive
        // here. They are flattened into "field=message" pairs the same way as in registration.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("发送错误响应时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try{
            // The error code and message from the body are handed on unchanged, keyed by the
            // transaction id from the path.
            result =  customerSysService.genErrorMsgContent(tranId,errorMsgReq.getErrorCode(),errorMsgReq.getErrorMsg());

        }catch (Exception e){
            logger.error("错误-响应-异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Service failures go out through the Result. Success returns its info, and there is no
        // audit entry either way.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("CustomerSysController.genErrorMsgContent>>>>>>result:"+JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 接入实体证书直接撤销接口
     * @param signSn    签名证书SN
     * @param revokeOperatorCertReq 请求参数
     * @param bean  签名标识
     * @param resp  响应
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/client/certs/{signSn}", method = RequestMethod.POST)
    public Object revokeRaOperatorCert(@PathVariable String signSn,
                                       @Valid @RequestBody RevokeOperatorCertReq revokeOperatorCertReq,
                                       AuditSignBean bean,
                                       BindingResult bindResult,
                                       HttpServletResponse resp) {
        logger.info("CustomerSysController.revokeRaOperatorCert>>>>>>revokeOperatorCertReq:" + JsonUtils.object2Json(revokeOperatorCertReq));
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("撤销接入实体证书时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try{
            // The certificate to revoke is named by the signing serial number from the path. DN,
            // revoke type and reason come from the request body.
            result = customerSysService.revokeCustomerCert(signSn,
                    revokeOperatorCertReq.getCertDn(),
                    revokeOperatorCertReq.getRevokeType(),
                    revokeOperatorCertReq.getRevokeReason());
        }catch (Exception e){
            // Any exception becomes a server-internal error. As with issuance, no audit entry is
            // written on this path.
            logger.error("撤销接入实体证书异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        StringBuilder logContent = new StringBuilder();
        // Both audit entries carry the DN from the body and the serial number from the path. The
        // failure entry also adds the service's error message.
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("接入实体证书撤销【失败】")
                    .append("，证书DN="+revokeOperatorCertReq.getCertDn()+"，签名证书SN="+signSn)
                    .append("，失败原因=")
                    .append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp,result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("接入实体证书撤销【成功】")
                .append("，证书DN="+revokeOperatorCertReq.getCertDn()+"，签名证书SN="+signSn);
        // The success audit is written before the result is logged and its info returned.
        auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(), logResult, bean.getSign());
        logger.info("CustomerSysController.revokeRaOperatorCert>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 申请业务证书之前校验证书申请中DN的有效性
     * @param systemFlag    系统标识
     * @param certDn    证书申请DN
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/client/verifyDN", method = RequestMethod.GET)
    public Object verifyClientCertDn(@RequestParam("systemFlag") String systemFlag,
                                     @RequestParam("certDn") String certDn,
                                     HttpServletResponse resp){
        logger.info("ClientController.verifyClientCertDn>>>>>>systemFlag:" + systemFlag +" certDn:"+certDn );
        // Only certDn is checked for blank here, and a blank value is reported as an illegal
        // parameter rather than a missing one. systemFlag must be present to bind, but an empty
        // value is passed to the service.
        if(StringUtils.isBlank(certDn)){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            // The service decides whether the DN is acceptable for the given system. A rejection
            // comes back as an unsuccessful Result, not as an exception.
            result = customerSysService.verifyClientCertDn(systemFlag, certDn);
        }catch (Exception e){
            logger.error("验证证书申请DN有效性异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("ClientController.verifyClientCertDn>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 校验 系统名称唯一性
     * @param isUpdate    是否修改接入实体信息
     * @param id   修改时则必传id
     * @param systemName    待校验的系统名称
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/client/verifyName", method = RequestMethod.GET)
    public Object verifyCustomerSysName(@RequestParam Boolean isUpdate,
                                     @RequestParam(value = "id", required=false) Integer id,
                                     @RequestParam String systemName,
                                     HttpServletResponse resp){
        logger.info("CustomerSysController.verifyCustomerSysName>>>>>>systemName:"+systemName);
        // A blank systemName is rejected before any lookup.
        if(StringUtils.isBlank(systemName)){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // isUpdate is a required Boolean, so it is non-null by the time it is unboxed here. When
        // it is true, an id must accompany it: isUpdate=true without id is rejected, while
        // isUpdate=false works with or without an id.
        if(isUpdate &&  null == id){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result;
        try {
            // isUpdate, id and name are all passed through. The uniqueness rule itself is applied
            // in the service.
            result =  customerSysService.verifyCustomerSysName(isUpdate, id, systemName);
        }catch (Exception e){
            logger.error("注册接入实体--系统名称唯一性校验异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("CustomerSysController.verifyCustomerSysName>>>>>>result:"+JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 校验 系统标识唯一性
     * @param systemNumber    待校验的系统标识
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/client/verifyNumber", method = RequestMethod.GET)
    public Object verifyCustomerSysNumber(@RequestParam String systemNumber,
                                          HttpServletResponse resp){
        logger.info("CustomerSysController.verifyCustomerSysNumber>>>>>>systemNumber:"+systemNumber);
        // A blank systemNumber is rejected as missing before the uniqueness lookup.
        if(StringUtils.isBlank(systemNumber)){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result;
        try {
            result =  customerSysService.verifyCustomerSysNumber(systemNumber);
        }catch (Exception e){
            logger.error("注册接入实体--系统标识唯一性校验异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // A duplicate or otherwise rejected number comes back as an unsuccessful Result and is
        // written with its own error.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("CustomerSysController.verifyCustomerSysNumber>>>>>>result:"+JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 以keyStore形式签发分系统业务证书,注册接口
     * @param customerBusinessCertApplyVO  请求参数
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/client/business/certs", method = RequestMethod.POST)
    public Object genCustomerBusinessCertByKeyStore(@RequestBody CustomerBusinessCertApplyVO customerBusinessCertApplyVO,
                                                    AuditSignBean bean,
                                                    HttpServletResponse resp){
        logger.info("CustomerSysController.genCustomerBusinessCertByKeyStore>>>>>> customerBusinessCertApplyVO:{} ",
                JsonUtils.object2Json(customerBusinessCertApplyVO));
        // Requires the same fields as the keystore issuance above, plus certFormat. A missing
        // certFormat is caught here as missing, which keeps the intValue calls below from seeing
        // null.
        if(null == customerBusinessCertApplyVO || StringUtils.isAnyBlank(customerBusinessCertApplyVO.getCustomerSysNumber(),
                customerBusinessCertApplyVO.getCertDn(),customerBusinessCertApplyVO.getSignAlg(),customerBusinessCertApplyVO.getTempNo())
                || null == customerBusinessCertApplyVO.getCertValidity() || null == customerBusinessCertApplyVO.getPrivateKeyLength()
                || null == customerBusinessCertApplyVO.getCustomerSysId() || null == customerBusinessCertApplyVO.getCertFormat() ){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // 证书格式只支持 1 和 3
        if(customerBusinessCertApplyVO.getCertFormat().intValue() != 1 && customerBusinessCertApplyVO.getCertFormat().intValue() != 3){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            // Any exception is mapped to a server-internal error, and on that path nothing is
            // audited.
            result =  customerSysService.issCustomerBusinessCertByKeyStore(customerBusinessCertApplyVO);
        }catch (Exception e){
            logger.error("以keyStore方式签接入实体证书异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        StringBuilder logContent = new StringBuilder();
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            // The audit wording and fields match the keystore issuance endpoint: the DN plus
            // either the error message or the service's log content.
            logContent.append("接入实体证书签发【失败】，证书DN="+customerBusinessCertApplyVO.getCertDn())
                    .append("，失败原因=")
                    .append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp,result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("接入实体证书签发【成功】，证书DN="+customerBusinessCertApplyVO.getCertDn())
                .append(result.getLogContent());
        auditLogService.save(AuditLogOperatorTypeEnum.THIRD_PARTY_SYSTEM.type, logContent.toString(), logResult, bean.getSign());
        return result.getInfo();
    }

    /**
     * 签发响应 确认接口
     * @param tranId
     * @param signCertSn
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/client/business/certs/confirm/{tranId}/{signCertSn}", method = RequestMethod.POST)
    public Object confirmBusinessCert(@PathVariable String tranId,
                                           @PathVariable String signCertSn,
                                           HttpServletResponse resp){
        logger.info("CustomerSysController.confirmBusinessCert>>>>>>tranId:{},signCertSn:{} ",tranId,signCertSn);
        // Both path values must be non-blank.
        if( StringUtils.isAnyBlank(tranId,signCertSn)){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result;
        try{
            // Uses the same confirmation service method as genManagerCertResp, with 1 as the third
            // argument instead of 2.
            result = customerSysService.genCertConfirm(tranId, signCertSn, 1);
        }catch (Exception e){
            logger.error("签发接入实体业务证书-响应-异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Failures are written through the Result. This confirmation is not audited.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("CustomerSysController.confirmBusinessCert>>>>>>result:{}",JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 获取接入实体的用户CA
     * @param id
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/client/name/userCa/{id}", method = RequestMethod.GET)
    public Object getClientUserCa(@PathVariable String id,
                                          HttpServletResponse resp){
        logger.info("CustomerSysController.getClientUserCa>>>>>>id:{},signCertSn:{} ",id);
        // Rejects a blank id. The id is passed to the service as a string, unparsed.
        if( StringUtils.isAnyBlank(id)){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        Result result;
        try{
            // Any exception is logged and reported as a server-internal error. An unsuccessful
            // Result is written with its own error, and a successful one returns its info.
            result = customerSysService.getClientUserCa(id);
        }catch (Exception e){
            logger.error("签发接入实体业务证书-响应-异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("CustomerSysController.getClientUserCa>>>>>>result:{}",JsonUtils.object2Json(result));
        return result.getInfo();
    }

}
