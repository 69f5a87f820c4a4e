/*
 * Serves the user endpoints under /v1/user for person users and device users: paged lists,
 * creation, lookup by id, updates, device permission changes, certificate application and
 * certificate issuance. Most handlers pass their inputs straight to PersonUserService or
 * DeviceUserService and return the service result. Both issuance endpoints first read the
 * configured ca.flag and refuse to issue unless it maps to CaManufacturerEnum.ONE_SELF. Device
 * issuance streams a zip attachment through the servlet response. Person issuance returns a JSON
 * payload.
 */
package com.ralvalor.pki.controller.user;

import com.ralvalor.pki.api.user.DeviceUserService;
import com.ralvalor.pki.api.user.PersonUserService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.CaManufacturerEnum;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.common.util.DateTimeUtil;
import com.ralvalor.pki.vo.user.DeviceUserIssueCertVO;
import com.ralvalor.pki.vo.user.DeviceUserVO;
import com.ralvalor.pki.vo.user.PersonUserIssueCertVO;
import com.ralvalor.pki.vo.user.PersonUserVO;

import java.io.OutputStream;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 用户接口
 */
@RestController
@RequestMapping(value = "/v1/user")
public class UserController {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private PersonUserService userService;

    @Autowired
    private DeviceUserService deviceUserService;

    /**
     * This is read from configuration once per bean and resolved to a CaManufacturerEnum on every
     * issuance request.
     */
    @Value("${ca.flag}")
    private String caFlag;


    /**
     * 分页获取个人用户列表
     *
     * @param name     名称
     * @param cardNo   证件号码
     * @param phone    手机号码
     * @param pageNo 页码
     * @param pageSize 分页大小
     * @return 个人用户列表
     */
    @GetMapping("/personUser")
    public Object pageListPersonUser(@RequestParam(value = "name", required = false) String name,
                                   @RequestParam(value = "cardNo", required = false) String cardNo,
                                   @RequestParam(value = "phone", required = false) String phone,
                                   @RequestParam(value = "pageNo") int pageNo,
                                   @RequestParam(value = "pageSize") int pageSize) {
        // pageNo and pageSize are primitive ints, so omitting either makes Spring reject the
        // request rather than pass null.
        return userService.pageListUser(name, cardNo, phone, pageNo, pageSize);
    }

    /**
     * 创建个人用户信息
     *
     * @param personUserVO 个人用户信息
     * @return 操作结果
     */
    @PostMapping("/personUser")
    public Object createPersonUser(@RequestBody PersonUserVO personUserVO){
        // The check only logs. The request still goes to createUser, which decides the outcome for
        // a missing name or card number.
        if (StringUtils.isEmpty(personUserVO.getName()) ||
                StringUtils.isEmpty(personUserVO.getCardNo())) {
            logger.error("创建个人用户信息缺少参数：[{}]", personUserVO);
        }
        return userService.createUser(personUserVO);
    }

    /**
     * 修改个人用户信息
     *
     * @param personUserVO 个人用户信息
     * @return 操作结果
     */
    @PutMapping("/personUser/{userId}")
    public Object modifyPersonUser(@PathVariable("userId") Long userId,@RequestBody PersonUserVO personUserVO){
        // The path id overwrites any id in the body, so the update targets the user named in the
        // URL.
        personUserVO.setId(userId);
        return userService.modifyUser(personUserVO);
    }

    /**
     * 根据用户id获取个人用户信息
     *
     * @param userId 用户id
     * @return 操作结果
     */
    @GetMapping("/personUser/{userId}")
    public Object getPersonUserById(@PathVariable(value = "userId") Long userId){
        return userService.getById(userId);
    }

    /**
     * 根据条件分页获取设备用户信息
     *
     * @param name 名称
     * @param uniqueId 标识码
     * @param pageNo 页码
     * @param pageSize 分页大小
     * @return  设备用户信息列表
     */
    @GetMapping("/deviceUser")
    public Object getDeviceList(@RequestParam(value = "name",required = false) String name,
                                @RequestParam(value = "uniqueId",required = false) String uniqueId,
                                @RequestParam(value = "pageNo") Integer pageNo,
                                @RequestParam(value = "pageSize") Integer pageSize){
        // name and uniqueId are optional filters and are passed as null when absent.
        return deviceUserService.pageList(name,uniqueId,pageNo,pageSize);
    }

    /**
     * 创建设备用户信息
     *
     * @param vo 设备用户信息
     * @return 操作结果
     */
    @PostMapping("/deviceUser")
    public Object createDeviceUser(@RequestBody DeviceUserVO vo){
        return deviceUserService.create(vo);
    }

    /**
     * 根据id获取设备用户信息
     *
     * @param userId 设备用户id
     * @return  设备用户信息
     */
    @GetMapping("/deviceUser/{userId}")
    public Object getById(@PathVariable(value = "userId") Long userId){
        return deviceUserService.getById(userId);
    }

    /**
     * 修改设备用户信息
     *
     * @param userId 设备用户id
     * @param vo 设备用户信息
     * @return 操作结果
     */
    @PutMapping("/deviceUser/{userId}")
    public Object updateDevice(@PathVariable("userId") Long userId, @RequestBody DeviceUserVO vo){
        // As with person users, the path id takes precedence over the body's id.
        vo.setId(userId);
        return deviceUserService.modify(vo);
    }

    /**
     * 修改设备用户权限
     *
     * @param userId 用户id
     * @param powerCode 权限代码
     * @return 操作结果
     */
    @PutMapping("/deviceUserPower/{deviceUserId}")
    public Object deviceUserPower(@PathVariable(value = "deviceUserId") Long userId,
                                          @RequestParam(value = "powerCode") String powerCode){
        // powerCode is required and is passed through as given; its meaning is decided by the
        // service.
        return deviceUserService.updateDeviceUserPower(userId, powerCode);
    }

    /**
     * 个人用户证书申请
     *
     * @param cardId 证件号码
     * @param cardType 证件类型
     * @param sn 证书序列号
     * @return 申请结果
     */
    @PostMapping("/personUser/apply")
    public Object apply(@RequestParam(value = "cardId") String cardId,
                        @RequestParam(value = "cardType") Integer cardType,
                        @RequestParam(value = "oldSn",required = false) String sn){
        // The optional query parameter oldSn arrives here as sn and may be null for a first
        // application.
        return userService.apply(cardId, cardType, sn);
    }

    /**
     * 个人用户证书签发
     *
     * @param userIssueCertVo 个人用户证书签发信息
     * @param  bindingResult 入参检测结果
     * @return 证书签发结果
     */
    @PostMapping("/personUser/cert")
    public Object personUserCertIssue(@Validated @RequestBody PersonUserIssueCertVO userIssueCertVo, BindingResult bindingResult){
        // The manufacturer check comes before input validation. A deployment not configured as
        // ONE_SELF therefore answers NOT_ALLOW_ISSUE_USER_CERT even for malformed requests.
        CaManufacturerEnum caManufacturerEnum = CaManufacturerEnum.getCaManufacturerEnumByCode(caFlag);
        if (!CaManufacturerEnum.ONE_SELF.equals(caManufacturerEnum)) {
            logger.error("对接的是{}，不可在管理平台上签发用户证书", caManufacturerEnum.getNotes());
            return ErrorEnum.NOT_ALLOW_ISSUE_USER_CERT.respWithResStatus();
        }
        logger.debug("收到证书签发请求，[{}]",userIssueCertVo);
        if(bindingResult.hasErrors()){
            // Any validation error on the VO is reported as missing parameters, whichever
            // constraint failed.
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        Result result = userService.issuePersonUserCert(userIssueCertVo);
        logger.debug("证书签发请求处理完成，[{}]",result);
        // Unlike the other handlers, this one unwraps the Result. On success it returns only the
        // info payload, and on failure it returns the ErrorEnum itself.
        if (result.isSuccess()) {
            return result.getInfo();
        }
        return result.getErrorEnum();
    }

    /**
     * 设备用户证书签发
     *
     * @param vo 设备用户证书签发信息
     * @param p10 p10内容
     * @param resp resp
     * @return 二进制文件流
     */
    @PostMapping("/deviceUser/cert")
    public Object deviceUserCertIssue(DeviceUserIssueCertVO vo,
                                              @RequestParam(required = false) MultipartFile p10,
                                              HttpServletResponse resp){
        // Everything, including the manufacturer check and stream writing, sits inside one try.
        // Any exception is logged and answered with SERVER_INTERNAL_EXCEPTION.
        try {
            CaManufacturerEnum caManufacturerEnum = CaManufacturerEnum.getCaManufacturerEnumByCode(caFlag);
            if (!CaManufacturerEnum.ONE_SELF.equals(caManufacturerEnum)) {
                logger.error("对接的是{}，不可在管理平台上签发用户证书", caManufacturerEnum.getNotes());
                return ErrorEnum.NOT_ALLOW_ISSUE_USER_CERT.respWithResStatus();
            }
            // 通知浏览器返回二进制文件流
            resp.reset();
            // The file name uses the current time in yyyyMMddHHmmss form, for example UserCert_
            // followed by fourteen digits and .zip.
            resp.setHeader("Content-Disposition", "attachment; filename=" + "UserCert_" + DateTimeUtil.dateToStr(new Date(), "yyyyMMddHHmmss") +".zip");
            resp.setContentType("application/octet-stream;charset=UTF-8");
            OutputStream os = resp.getOutputStream();
            // vo has no @RequestBody, so it is bound from query or form fields, which lets it
            // travel with the multipart p10 file. The device id comes from vo, and p10 may be
            // null.
            return deviceUserService.issueDeviceUserCert(vo.getDeviceId(), p10, vo, os);
        }catch (Exception e){
            logger.error("签发设备证书失败",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.respWithResStatus();
        }
    }
}
