/*
 * Serves the REST endpoints for managing SCEP devices: a paged list, registration, a check that a
 * system name is unique, and reading and setting the authorization template for one device or the
 * built-in default. Each handler passes its parameters to ScepDeviceService and returns the Result
 * it gets back. In most handlers, an exception caught from the service becomes a
 * SERVER_INTERNAL_EXCEPTION response. Read handlers return only result.getInfo(). The three
 * @AuditSign write handlers also save an audit entry of type SCEP_DEVICE_MANAGER, marked success
 * or failure and carrying bean.getSign(), before they answer.
 */
package com.ralvalor.pki.ra.web.manager.scep;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.exception.ServiceException;
import com.ralvalor.pki.ra.service.manager.scep.ScepDeviceService;
import com.ralvalor.pki.ra.service.manager.scep.bean.ScepDeviceVO;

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
 * 网络设备管理
 */
@RestController
public class ScepDeviceController {


    /**
     * The logger is created from the runtime class, so entries carry the name of whatever class is
     * actually instantiated.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Only the three write handlers use this, and each calls it exactly once per request, after
     * the service call returns.
     */
    @Autowired
    AuditLogService auditLogService;

    /**
     * Every handler delegates its real work to this service. The controller itself holds no state
     * between requests.
     */
    @Autowired
    ScepDeviceService scepDeviceService;

    /**
     * SCEP设备管理列表查询
     * @param scepName    系统名称
     * @param scepChallenge    挑战码
     * @param pageSize    页面大小
     * @param pageNo    当前页码
     * @return 表示层处理结果
     */
    @RequestMapping(value = "/v1/device/scep", method = RequestMethod.GET)
    public Object getScepDevicePageInfo(@RequestParam(value = "scepName", required = false) String scepName,
                                        @RequestParam(value = "scepChallenge", required = false) String scepChallenge,
                                        @RequestParam("pageSize") int pageSize,
                                        @RequestParam("pageNo") int pageNo,
                                        HttpServletResponse resp) {
        // The result stays unassigned on the exception path, which is why the catch block must
        // return early instead of falling through to result.getInfo().
        Result result;
        // 挑战码属于敏感信息，不写入日志
        logger.info("ScepDeviceController.getScepDevicePageInfo>>>>>>scepName = "
                + scepName + " scepChallenge = "+ (scepChallenge == null ? null : "******") );
        // A zero or negative page number is clamped to the first page; for example, pageNo=-3 is
        // sent to the service as 1. pageSize is passed on as given, with no such check.
        if (pageNo <= 0) {
            pageNo = 1;
        }
        // The catch takes any Exception, checked or runtime, so any failure in the service becomes
        // SERVER_INTERNAL_EXCEPTION.
        try {
            result = scepDeviceService.getScepDeviceList(scepName, scepChallenge, pageSize, pageNo);
        } catch (Exception e) {
            logger.error("SCEP设备管理列表查询异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        logger.info("ScepDeviceController.getScepDevicePageInfo>>>>>>  end");
        // Only the info payload of the Result is returned, not the wrapper with its success flag.
        return result.getInfo();
    }

    /**
     * The audit sign used in the audit entries comes from the AuditSignBean argument, which is
     * resolved alongside this annotation.
     */
    @AuditSign
    @RequestMapping(value = "/v1/device/scep", method = RequestMethod.POST)
    public Object registerScepDevice(@RequestBody ScepDeviceVO scepDeviceVO, AuditSignBean bean,
            HttpServletResponse resp) {
        Result result;
        logger.info("ScepDeviceController.registerScepDevice>>>>>>scepDeviceVO = " + scepDeviceVO.toString());
        try{
            // A failure reported by the service comes back in the Result and is handled below.
            // Only a thrown exception takes the catch branch, and that branch writes no audit
            // entry.
            result = scepDeviceService.registerScepInfo(scepDeviceVO);
        } catch (Exception e){
            logger.error("注册SCEP设备异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 记录日志
        StringBuilder logContent = new StringBuilder();
        // On failure the audit entry records FAIL, the device name and the service's error
        // message. It is saved before result.resp(...) writes the error, so rejected registrations
        // are still audited.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("注册SCEP设备信息失败】，设备名称=").append(scepDeviceVO.getScepName())
                    .append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.SCEP_DEVICE_MANAGER.type, logContent.toString(), logResult,
                    bean.getSign());
            return result.resp(resp, result);
        }

        // On success, the whole Result object is returned rather than getInfo(), which differs
        // from how the read handlers respond.
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("注册SCEP设备信息【成功】，系统名称=").append(scepDeviceVO.getScepName());
        auditLogService.save(AuditLogOperatorTypeEnum.SCEP_DEVICE_MANAGER.type, logContent.toString(), logResult,
                bean.getSign());
        logger.info("ScepDeviceController.registerScepDevice>>>>>>  end");
        return result;
    }

    /**
     * 查询SCEP设备详情
     * @param id 数据库对应ID
     * @return 表示层处理结果
     */
    @Deprecated
    @RequestMapping(value = "/v1/device/scep/{id}", method = RequestMethod.GET)
    public Object getScepDeviceInfo(@PathVariable String id,
                                    HttpServletResponse resp) {
        Result result;
        logger.info("ScepDeviceController.getScepDeviceInfo>>>>>>id = " + id);
        // This handler has no try block, so an exception from Long.valueOf or from the service
        // leaves the method without being mapped to an ErrorEnum response.
        result = scepDeviceService.getScepInfo(Long.valueOf(id));
        logger.info("ScepDeviceController.getScepDeviceInfo>>>>>>  end");
        return result.getInfo();
    }

    /**
     * SCep设备系统名称唯一性校验
     * @param scepName 系统名称 作为请求参数传入
     * @return  唯一性校验返回结果
     */
    @RequestMapping(value = "/v1/device/scep/verifyName", method = RequestMethod.GET)
    public Object verifyScepDeviceName(@RequestParam String scepName,
                                 HttpServletResponse resp) {
        Result result;
        logger.info("ScepDeviceController.verifyScepDeviceName>>>>>>scepName:" + scepName);
        // Null, empty and whitespace-only names are all rejected here with
        // MISSING_REQUIRED_PARAMETERS, before the service is reached.
        if (StringUtils.isBlank(scepName)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try{
            result = scepDeviceService.verifyScepDeviceName(scepName);
        } catch (Exception e){
            logger.error("注册SCEP设备管理--系统名称唯一性校验异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // A non-success result is written out through result.resp(...). Only a successful check
        // returns its info payload.
        if(!result.isSuccess()){
            return result.resp(resp,result);
        }
        logger.info("ScepDeviceController.verifyScepDeviceName>>>>>>  end");
        return result.getInfo();
    }

    /**
     * 查询设备授权模板信息
     */
    @RequestMapping(value = "/v1/device/scep/temp/{id}", method = RequestMethod.GET)
    public Object getScepTemplateById(@PathVariable String id,HttpServletResponse resp){
        Result result;
        logger.info("ScepDeviceController.getScepTemplateById>>>>>>id:" + id);
        // With a single argument, isAnyBlank behaves like isBlank, so a path segment made only of
        // spaces is rejected.
        if (StringUtils.isAnyBlank(id)) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            // Only ServiceException is caught here. Other runtime exceptions, such as a
            // NumberFormatException from parsing a non-numeric id, are not turned into
            // SERVER_INTERNAL_EXCEPTION by this method.
            result = scepDeviceService.getScepTemplateById(Long.valueOf(id));
        } catch (ServiceException e) {
            logger.error("查询scep设备授权模板信息异常，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        logger.info("ScepDeviceController.getScepTemplateById>>>>>>  end");
        return result.getInfo();
    }

    /**
     * 设置设备授权模板
     */
    @AuditSign
    @RequestMapping(value = "/v1/device/scep/temp/{id}/{tempNo}", method = RequestMethod.POST)
    public Object saveScepTemplate(@PathVariable String id, @PathVariable String tempNo, AuditSignBean bean,
            HttpServletResponse resp) {
        Result result;
        logger.info("ScepDeviceController.saveScepTemplate>>>>>>id:" + id);
        try {
            // The device id is parsed to a long, but tempNo is passed to the service as an
            // unchecked string.
            result = scepDeviceService.saveScepTemplate(Long.valueOf(id), tempNo);
        } catch (ServiceException e) {
            logger.error("保存scep设备授权模板信息，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 记录日志
        StringBuilder logContent = new StringBuilder();
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            // The text after the marker comes from result.getLogContent(), so the service decides
            // which device and template details end up in the audit entry.
            logContent.append("scep设备授权模板【失败】")
                    .append(result.getLogContent())
                    .append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.SCEP_DEVICE_MANAGER.type, logContent.toString(), logResult,
                    bean.getSign());
            return result.resp(resp, result);
        }

        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("scep设备授权模板【成功】")
                .append(result.getLogContent());
        auditLogService.save(AuditLogOperatorTypeEnum.SCEP_DEVICE_MANAGER.type, logContent.toString(), logResult,
                bean.getSign());
        logger.info("ScepDeviceController.saveScepTemplate>>>>>>  end");
        return result;
    }

    /**
     * 查询内置设备授权模板信息
     */
    @RequestMapping(value = "/v1/device/scep/temp/inner", method = RequestMethod.GET)
    public Object getScepTemplateInner(HttpServletResponse resp){
        Result result;
        logger.info("ScepDeviceController.getScepTemplateInner>>>>>> ");
        try {
            result = scepDeviceService.getScepTemplateInner();
        } catch (ServiceException e) {
            logger.error("查询scep设备内置模板信息异常，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        logger.info("ScepDeviceController.getScepTemplateInner>>>>>>  end");
        return result.getInfo();
    }

    /**
     * 设置scep默认模板
     */
    @AuditSign
    @RequestMapping(value = "/v1/device/scep/temp/inner/{tempNo}", method = RequestMethod.POST)
    public Object saveScepInnerTemplate(@PathVariable String tempNo, AuditSignBean bean, HttpServletResponse resp) {
        Result result;
        logger.info("ScepDeviceController.saveScepInnerTemplate>>>>>>tempNo：" + tempNo);
        try {
            // Only the template number is sent. The service decides which device or devices the
            // default applies to.
            result = scepDeviceService.saveScepInnerTemplate(tempNo);
        } catch (ServiceException e) {
            logger.error("保存scep设备授权模板信息，", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 记录日志
        StringBuilder logContent = new StringBuilder();
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            // The template number is added to the text by string concatenation, so a null tempNo
            // appears as "null" in the audit entry.
            logContent.append("scep设备管理设置默认模板【失败】").append("，默认模板编号" + tempNo).append("，失败原因=")
                    .append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.SCEP_DEVICE_MANAGER.type, logContent.toString(), logResult,
                    bean.getSign());
            return result.resp(resp, result);
        }

        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("scep设备管理设置默认模板【成功】").append( "，默认模板编号" + tempNo);
        auditLogService.save(AuditLogOperatorTypeEnum.SCEP_DEVICE_MANAGER.type, logContent.toString(), logResult,
                bean.getSign());
        logger.info("ScepDeviceController.saveScepInnerTemplate>>>>>>  end");
        return result;
    }

}
