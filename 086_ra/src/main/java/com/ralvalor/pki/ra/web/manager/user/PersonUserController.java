/*
 * Exposes REST endpoints for individual users: a paged search, a details lookup, an update and a
 * registration. Each endpoint delegates to PersonUserService and converts its Result into the
 * response. The update and registration endpoints are audit-signed. They reject invalid bodies
 * before calling the service, and after a completed call they save one audit record through
 * AuditLogService with the AuditSignBean's sign, marked SUCCESS or FAIL from the Result. A service
 * exception on either of those two endpoints returns SERVER_INTERNAL_EXCEPTION and skips auditing.
 * The search and details endpoints write no audit records.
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
import com.ralvalor.pki.ra.manager.dto.PersonUserDTO;
import com.ralvalor.pki.ra.service.manager.personuser.PersonUserService;
import com.ralvalor.pki.ra.service.manager.personuser.bean.PersonUserInfo;
import com.ralvalor.pki.ra.service.manager.personuser.bean.SavePersonUserVO;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PersonUserController {

    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    PersonUserService personUserService;

    @Autowired
    AuditLogService auditLogService;

    /**
     * 个人用户列表查询及搜索
     */
    @RequestMapping(value = "/v1/user/person/query", method = RequestMethod.GET)
    public Object queryPersonUserList(@RequestParam(value = "userName", required = false) String userName,
                               @RequestParam(value = "licenseNumber", required = false) String licenseNumber,
                               @RequestParam(value = "status", required = false) Integer status,
                               @RequestParam("pageNo") int pageNo,
                               @RequestParam("pageSize") int pageSize,
                               @RequestParam(value = "systemFlag", required = false) String systemFlag,
                               HttpServletResponse resp){
        logger.info("PersonUserController.queryPersonUserList>>>>>>userName:" + userName
                + " licenseNumber:" + licenseNumber + " status:" + status + " pageNo:" + pageNo + " pageSize:" + pageSize +
                "systemFlag:" + systemFlag);

        // Status is normalized so that only 0 and 1 reach the service as given. A null or any
        // other value, such as 5, is sent as -1.
        if ( null==status || (status!=0 && status!=1) ){
            status = -1;
        }
        // A non-positive pageNo such as -3 becomes 1. pageSize is not bounded here.
        if ( pageNo <= 0 ){ pageNo = 1; }
        Result result;
        try {
            result = personUserService.listPersonUser(userName, licenseNumber, systemFlag, status, pageNo, pageSize);
        } catch (Exception e) {
            logger.error("分页查询个人用户列表异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Only a failure that carries an error object becomes an error response. Every other
        // outcome returns the info.
        if(!result.isSuccess() && null != result.getError()){
            return result.resp(resp, result);
        }
        logger.debug("PersonUserController.queryPersonUserList>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 查询个人用户详情
     */
    @RequestMapping(value="/v1/user/person/details/{personId}", method = RequestMethod.GET)
    public Object getPersonUserInfo(@PathVariable("personId") long personId, HttpServletResponse resp){
        logger.info("PersonUserController.getPersonUserInfo>>>>>>personId：" + personId);

        // No try/catch surrounds this call, so service exceptions propagate instead of becoming
        // SERVER_INTERNAL_EXCEPTION.
        Result result = personUserService.getPersonUserDetails(personId);
        if(!result.isSuccess() && null != result.getError()){
            return result.resp(resp, result);
        }
        logger.info("PersonUserController.getPersonUserInfo>>>>>>result：" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 修改个人用户信息
     */
    @AuditSign
    @RequestMapping(value="/v1/user/person/update/{personId}", method = RequestMethod.POST)
    public Object updatePersonUserInfo(@PathVariable("personId") int personId,
                                       @Valid @RequestBody PersonUserInfo personUserInfo, BindingResult bindResult,
                                       AuditSignBean bean, HttpServletResponse resp){

        // personId is bound as an int here, whereas the details endpoint binds a long. The value
        // reaches the service unchanged.
        logger.info("PersonUserController.updatePersonUserInfo>>>>>>personId：" + personId + "personUserInfo : " + JsonUtils.object2Json(personUserInfo));
        // Bean-validation errors stop the request before the service call. An invalid body
        // therefore causes neither an update nor an audit record.
        if(bindResult.hasErrors()){
            if(logger.isWarnEnabled()){
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()){
                    // Each field error adds "field=message,", and the substring below cuts the
                    // final comma before logging.
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("个人用户修改时请求参数非法，原因：[{}]", content.substring(0, content.length()-1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            // The path id and the validated body are both passed to the service as they arrived.
            result = personUserService.updatePersonUser(personId, personUserInfo);
        } catch (Exception e) {
            logger.error("修改个人用户信息异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 审计日志
        StringBuilder logContent = new StringBuilder();
        // On failure, a FAIL audit record with the path id and the error bean's message is saved
        // before the error response is returned.
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("修改个人用户信息【失败】，用户类型=").append("个人用户")
                    .append("，用户ID="+personId).append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        } else {
            int logResult = AuditLogResultEnum.SUCCESS.id;
            logContent.append("修改个人用户信息【成功】，用户类型=").append("个人用户")
                    .append("，用户ID="+personId);
            auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, logContent.toString(), logResult, bean.getSign());
        }

        logger.info("PersonUserController.updatePersonUserInfo>>>>>>result：" + JsonUtils.object2Json(result));
        // On success the full Result wrapper is returned, not just its info.
        return result;
    }


    /**
     * 个人用户注册
     */
    @AuditSign
    @RequestMapping(value="/v1/user/person/save/one", method = RequestMethod.POST)
    public Object savePersonUser(@Valid @RequestBody SavePersonUserVO savePersonUserVO, BindingResult bindResult,
                                 AuditSignBean bean, HttpServletResponse resp){
        logger.info("PersonUserController.savePersonUser>>>>>>personUserInfoVO:" + JsonUtils.object2Json(savePersonUserVO));
        // Validation runs before the DTO is built, so an invalid body never reaches the copy or
        // the service.
        if(bindResult.hasErrors()){
            if(logger.isWarnEnabled()){
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()){
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("个人用户注册时请求参数非法，原因：[{}]", content.substring(0, content.length()-1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        PersonUserDTO personUserDTO = new PersonUserDTO();
        // This copies same-named readable properties from the request VO onto a new DTO. DTO
        // properties with no counterpart in the VO keep their default values.
        BeanUtils.copyProperties(savePersonUserVO, personUserDTO);
        Result result;
        // 保存个人用户
        try {
            result = personUserService.savePersonUser(personUserDTO);
        } catch (Exception e) {
            logger.error("保存个人用户信息异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 审计日志
        StringBuilder logContent = new StringBuilder();
        // Failed registrations are audited too, with the service's log detail when it is non-blank
        // and with the error bean's message.
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("个人用户注册【失败】，用户类型=").append("个人用户");
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        } else {
            // On success the audit text holds the fixed prefix plus any non-blank detail from the
            // service.
            int logResult = AuditLogResultEnum.SUCCESS.id;
            logContent.append("个人用户注册【成功】，用户类型=").append("个人用户");
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, logContent.toString(), logResult, bean.getSign());
        }

        logger.info("PersonUserController.savePersonUser>>>>>>result:" + JsonUtils.object2Json(result));
        // Returns the whole Result, just as updatePersonUserInfo does.
        return result;
    }
}
