/*
 * Exposes device-user endpoints for registering one device, updating one by ID, reading its
 * details and paging a filtered list. Register and update take a validated DeviceInfo and pass its
 * two parts separately to DeviceUserService. They then write an audit record tagged with the
 * operator's sign, marked FAIL or SUCCESS according to the returned Result. Details and list
 * queries are not audited and return only the Result's info payload. An exception during register,
 * update or list becomes SERVER_INTERNAL_EXCEPTION with no audit record.
 */
package com.ralvalor.pki.ra.web.manager.user;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.service.manager.deviceuser.DeviceUserService;
import com.ralvalor.pki.ra.service.manager.deviceuser.bean.DeviceInfo;
import com.ralvalor.pki.ra.service.manager.personuser.PersonUserService;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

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
 * 设备用户关系管理接口
 *
 */
@RestController
public class DeviceUserController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Backs all four endpoints.
     */
    @Autowired
    DeviceUserService deviceUserService;

    @Autowired
    PersonUserService personUserService;

    /**
     * Receives one record per registration or update, tagged with the sign from the AuditSignBean.
     */
    @Autowired
    AuditLogService auditLogService;

    /**
     * 根据填写的用户信息注册 设备用户
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/device/save/one",
            method = RequestMethod.POST)
    public Object saveDeviceUser(@Valid @RequestBody DeviceInfo deviceUserInfo,
                             BindingResult bindResult,
                             AuditSignBean bean,
                             HttpServletResponse resp) {
        logger.info("DeviceUserController.saveDeviceUser>>>>>>deviceUserInfo:"+JsonUtils.object2Json(deviceUserInfo));

        // Because a BindingResult directly follows the @Valid argument, validation failures land
        // here instead of throwing, and the request is rejected before the service runs.
        if (bindResult.hasErrors()) {
            // The detail text is built only when warn level is enabled.
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    // Builds field=message pairs separated by commas; the substring below drops
                    // the trailing comma, so two errors log as deviceName=msg1,status=msg2.
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("设备用户注册时请求参数非法，原因：[{}]", content.substring(0,content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            // The service receives the two parts of the request body as separate arguments.
            result = deviceUserService.registerDeviceUser(deviceUserInfo.getDeviceUserInfo(),deviceUserInfo.getUserInfo());
        } catch (Exception e) {
            logger.error("设备用户注册数据库异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        StringBuilder logContent = new StringBuilder();
        // Here a Result that is not successful is enough to take the failure branch; the update
        // handler also requires a non-null error.
        if (!result.isSuccess()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            // The label in the audit text is fixed to 设备用户 because this endpoint only registers
            // devices.
            logContent.append("设备用户注册【失败】，用户类型=").append("设备用户 ");
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("设备用户注册【成功】，用户类型=").append("设备用户 ");
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type,logContent.toString(), logResult, bean.getSign());
        logger.info("DeviceUserController.saveDeviceUser>>>>>>result:"+JsonUtils.object2Json(result));
        // Returns the whole Result, not only its info.
        return result;
    }

    /**
     * 根据ID查询 并修改设备用户信息
     * @param deviceId 设备用户ID
     */
    @AuditSign
    @RequestMapping(value = "/v1/user/device/{deviceId}",
            method = RequestMethod.POST)
    public Object updateDeviceUserInfo(@PathVariable long deviceId,
                                       @Valid @RequestBody DeviceInfo deviceInfo,
                                       BindingResult bindResult,
                                       AuditSignBean bean,
                                       HttpServletResponse resp) {

        logger.info("DeviceUserController.updateDeviceUserInfo>>>>>>deviceId :"+deviceId);

        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("设备用户修改时请求参数非法，原因：[{}]", content.substring(0,content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // Starts as an empty Result so the catch block can set an error on it when the service
        // throws.
        Result result = new Result();
        try {
            result = deviceUserService.updateDeviceUser(deviceId,deviceInfo.getDeviceUserInfo(),deviceInfo.getUserInfo());
        }catch (Exception e){
            // An exception is logged and answered with the error Result through resp, without an
            // audit record.
            logger.error("设备用户修改数据库异常",e);
            result.setError(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
            return result.resp(resp, result);
        }

        StringBuilder logContent = new StringBuilder();
        // A Result that is not successful but carries no error falls through to the success branch
        // and is audited as SUCCESS.
        if (!result.isSuccess() && null != result.getError()) {
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("修改设备用户信息【失败】，用户类型=").append("设备用户");
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("修改设备用户信息【成功】，用户类型=").append("设备用户");
        if (StringUtils.isNotBlank(result.getLogContent())) {
            logContent.append(result.getLogContent());
        }
        auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type,logContent.toString(), logResult, bean.getSign());
        // Returns the whole Result, as registration does.
        return result;
    }

    /**
     * 查看设备用户信息的详情
     * @param deviceId 设备用户ID
     */
    @RequestMapping(value = "/v1/user/device/details/{deviceId}",
            method = RequestMethod.GET)
    public Object getDeviceUserInfo(@PathVariable("deviceId") long deviceId,
                                    HttpServletResponse resp) {
        logger.info("DeviceUserController.getDeviceUserInfo>>>>>>" + "  deviceId :" + deviceId);

        // No try block here: a service exception propagates to Spring's own exception handling.
        Result result = deviceUserService.queryDeviceDetails(deviceId);
        // The error reaches the client only when the Result is not successful and carries an
        // error; otherwise its info is returned.
        if (!result.isSuccess() && null != result.getError()) {
            return result.resp(resp, result);
        }
        logger.info("DeviceUserController.getDeviceUserInfo>>>>>>" + "  result :" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 根据设备名称 唯一标识码 和状态 返回分页设备用户信息
     */
    @RequestMapping(value = "/v1/user/device/query",
            method = RequestMethod.GET)
    public Object queryDeviceUserList(@RequestParam(value = "deviceName" , required = false) String deviceName,
                                @RequestParam(value = "licenseNumber" , required = false) String licenseNumber,
                                @RequestParam(value = "status" , required = false) Integer status,
                                @RequestParam("pageSize") int pageSize,
                                @RequestParam(value = "systemFlag", required = false) String systemFlag,
                                @RequestParam("pageNo") int pageNo,
                                HttpServletResponse resp) {
        logger.info("DeviceUserController.queryDeviceUserList>>>>>>"+"deviceName:  "+ deviceName +"  " + "licenseNumber: "+licenseNumber+
                " status:"+status+" pageNo:"+pageNo+" pageSize:"+pageSize+ "systemFlag:" + systemFlag);

        // 状态仅支持 0 和 1，其余按全部查询
        if (status == null || (status != 0 && status != 1)) {
            // -1 asks the service for every status, so a request with status 2 or with no status
            // is treated the same way.
            status = -1;
        }
        if (pageNo <= 0) {
            // Page numbers start at 1, so zero or a negative value becomes the first page.
            // pageSize is passed through unchanged.
            pageNo = 1;
        }
        Result result;
        try{
            // The argument order differs from the request parameters: systemFlag is passed before
            // status, and pageNo before pageSize.
            result = deviceUserService.listDeviceUser(deviceName, licenseNumber, systemFlag, status, pageNo, pageSize);
        }catch (Exception e) {
            logger.error("分页查询设备用户列表异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Same two-part test as the details query: an unsuccessful Result without an error still
        // returns its info.
        if (!result.isSuccess() && null != result.getError()) {
            return result.resp(resp, result);
        }
        return result.getInfo();
    }
}
