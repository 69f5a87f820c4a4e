/*
 * Serves device-user and certificate management under /v1/userDeviceCertManager/. It can create,
 * delete and update a device user, issue a certificate, fetch one user's details and page through
 * users. Each write endpoint logs, dumps its request at debug level, and returns
 * ILLEGAL_REQUEST_PARAMETER if bean validation failed. Otherwise it returns whatever
 * DeviceUserCertManagerService returns. The read endpoints skip validation and pass their request
 * parameters straight to the service.
 */
package com.ralvalor.pki.controller.deviceusercertmanager;

import com.ralvalor.pki.api.deviceusercertmanager.DeviceUserCertManagerService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.vo.deviceusercertmanager.AddDeviceUser;
import com.ralvalor.pki.vo.deviceusercertmanager.DeleteDeviceUser;
import com.ralvalor.pki.vo.deviceusercertmanager.IssueCertReqVo;
import com.ralvalor.pki.vo.deviceusercertmanager.UpdateDeviceUser;
import com.ralvalor.pki.vo.deviceusercertmanager.UserReqVO;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/userDeviceCertManager/")
public class DeviceUserCertManagerController {
    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private DeviceUserCertManagerService deviceUserCertManagerService;

    @PostMapping("user")
    public Object addUser(@Validated(AddDeviceUser.class) @RequestBody UserReqVO userReqVO, BindingResult bindingResult){
        logger.info("开始添加设备用户");
        if (logger.isDebugEnabled()){
            logger.debug("请求参数[{}]", userReqVO);
        }
        // All validation errors collapse into a single ILLEGAL_REQUEST_PARAMETER code, and the
        // individual field errors are not returned to the caller.
        if (bindingResult.hasErrors()){
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        return deviceUserCertManagerService.addUser(userReqVO);
    }

    @DeleteMapping("user")
    public Object deleteUser(@Validated(DeleteDeviceUser.class) @RequestBody UserReqVO userReqVO, BindingResult bindingResult){
        logger.info("开始删除设备用户");
        if (logger.isDebugEnabled()){
            logger.debug("请求参数[{}]", userReqVO);
        }
        if (bindingResult.hasErrors()){
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        return deviceUserCertManagerService.deleteUser(userReqVO);
    }

    //更新设备用户
    @PutMapping("user")
    public Object updateUser(@Validated(UpdateDeviceUser.class) @RequestBody UserReqVO userReqVO, BindingResult bindingResult){
        logger.info("开始更新设备用户");
        if (logger.isDebugEnabled()){
            logger.debug("请求参数[{}]", userReqVO);
        }
        if (bindingResult.hasErrors()){
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        return deviceUserCertManagerService.updateUser(userReqVO);
    }

    //设备用户签发
    @PostMapping("cert")
    public Object IssueCert(@Valid @RequestBody IssueCertReqVo issueCertReqVo, BindingResult bindingResult) throws Exception {
        logger.info("开始设备用户签发");
        if (logger.isDebugEnabled()){
            logger.debug("请求参数[{}]", issueCertReqVo);
        }
        if (bindingResult.hasErrors()){
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        return deviceUserCertManagerService.issueCert(issueCertReqVo);
    }

    //用户详情
    @GetMapping("user")
    public Object getDetail(@RequestParam String deviceNo){
        logger.info("开始获取用户详情");
        if (logger.isDebugEnabled()){
            logger.debug("请求参数[{}]", deviceNo);
        }
        return deviceUserCertManagerService.getUserDetail(deviceNo);
    }

    //用户列表
    @GetMapping("list")
    public Object getList(@RequestParam String condition, @RequestParam(required = false) Integer deviceType,
                          @RequestParam Integer pageNo, @RequestParam Integer pageSize) {
        logger.info("开始获取证书列表");
        if (logger.isDebugEnabled()) {
            // deviceType is left out of this debug output.
            logger.debug("请求参数[{},{},{}]", condition, pageNo, pageSize);
        }
        return deviceUserCertManagerService.getUserList(pageNo, pageSize, condition, deviceType);
    }
}
