/*
 * Exposes REST endpoints for organization users: a paged search, a lookup by id, a registration
 * and an update. Each endpoint hands its work to OrganUserService and turns the returned Result
 * into the response body. The two write endpoints carry the audit-sign annotation and receive an
 * AuditSignBean. They check the validated request body first, and after the service call they
 * write one audit record for success or failure through AuditLogService, using the bean's sign.
 * The read endpoints write no audit record. When the service throws in the list, save or update
 * endpoints, the response is SERVER_INTERNAL_EXCEPTION, and for the writes no audit record is
 * written.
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
import com.ralvalor.pki.ra.manager.dto.OrganUserInfoDTO;
import com.ralvalor.pki.ra.manager.dto.UserInfoDTO;
import com.ralvalor.pki.ra.service.manager.organuser.OrganUserService;
import com.ralvalor.pki.ra.service.manager.organuser.bean.SaveOrganUserVO;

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

@RestController
public class OrganUserController {

    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    OrganUserService organUserService;

    @Autowired
    AuditLogService auditLogService;

    /**
     * 机构用户列表查询及搜索
     */
    @RequestMapping(value = "/v1/user/organ/query", method = RequestMethod.GET)
    public Object listOrganUser(@RequestParam(value = "organName", required = false) String organName,
                                  @RequestParam(value = "licenseNumber", required = false) String licenseNumber,
                                  @RequestParam(value = "status", required = false) Integer status,
                                  @RequestParam("pageNo") int pageNo,
                                  @RequestParam("pageSize") int pageSize,
                                  @RequestParam(value = "systemFlag", required = false) String systemFlag,
                                  HttpServletResponse resp){
        logger.info("OrganUserController.listOrganUser>>>>>>organName:" + organName
                + " licenseNumber:" + licenseNumber + " status:" + status
                + " pageNo:" + pageNo + " pageSize:" + pageSize + "systemFlag:" + systemFlag);

        // Any status other than 0 or 1, including an absent one, is sent to the service as -1. For
        // example, status=2 becomes -1 while status=1 passes unchanged.
        if ( null==status || (status!=0 && status!=1) ){
            status = -1;
        }
        // A page number of zero or below is raised to 1. pageSize is passed through without any
        // adjustment.
        if ( pageNo <= 0 ){ pageNo = 1; }

        Result result;
        try {
            result = organUserService.listOrganUser(organName, licenseNumber, systemFlag, status, pageNo, pageSize);
        } catch (Exception e) {
            logger.error("分页查询机构用户列表异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // An error response is produced only when the call failed and carries an error object. A
        // failed Result with no error object falls through, and its info is returned as on
        // success.
        if(!result.isSuccess() && null != result.getError()){
            return result.resp(resp, result);
        }
        logger.debug("OrganUserController.listOrganUser>>>>>>result:" + JsonUtils.object2Json(result));
        // On success only the info payload is returned, not the whole Result wrapper.
        return result.getInfo();
    }

    /**
     * 根据机构id查询机构信息
     */
    @RequestMapping(value="/v1/user/organ/{organId}", method = RequestMethod.GET)
    public Object getOrganUserInfo(@PathVariable long organId, HttpServletResponse resp){
        logger.info("OrganUserController.getOrganUserInfo>>>>>>organId:" + organId);
        // This call is not wrapped in try/catch, so an exception from the service leaves the
        // method instead of being mapped to SERVER_INTERNAL_EXCEPTION.
        Result result = organUserService.getOrganUserInfo(organId);
        if(!result.isSuccess() && null != result.getError()){
            return result.resp(resp, result);
        }
        logger.info("OrganUserController.getOrganUserInfo>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 机构用户注册
     */
    @AuditSign
    @RequestMapping(value="/v1/user/organ/save/one", method = RequestMethod.POST)
    public Object saveOrganUser(@Valid @RequestBody SaveOrganUserVO saveOrganUserVO, BindingResult bindResult,
                                AuditSignBean bean, HttpServletResponse resp){
        logger.info("OrganUserController.saveOrganUser>>>>>>saveOrganUserVO:" + JsonUtils.object2Json(saveOrganUserVO));
        // Errors from @Valid on the body are checked before any service call. An invalid request
        // gets ILLEGAL_REQUEST_PARAMETER and causes neither a save nor an audit record.
        if(bindResult.hasErrors()){
            if(logger.isWarnEnabled()){
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()){
                    // Each field error adds "field=message,". The substring below then drops the
                    // final comma, giving for example "name=must not be blank,phone=invalid".
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("机构用户注册时请求参数非法，原因：[{}]", content.substring(0, content.length()-1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        // The request body carries both the organization part and the user-account part, and the
        // two go to the service together.
        OrganUserInfoDTO organUserInfoDTO = saveOrganUserVO.getOrganUserInfoDTO();
        UserInfoDTO userInfoDTO = saveOrganUserVO.getUserInfoDTO();
        Result result;
        // 保存机构用户
        try {
            // The service takes the user DTO first and the organ DTO second, which is the opposite
            // of the order used by updateOrganUserInfo.
            result = organUserService.saveOrganUser(userInfoDTO, organUserInfoDTO);
        } catch (Exception e) {
            logger.error("分页查询机构用户列表异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 审计日志
        StringBuilder logContent = new StringBuilder();
        // The audit record is written before the error response is returned. A rejected
        // registration is therefore still audited as FAIL, with the error bean's message.
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("机构用户注册【失败】，用户类型=").append("机构用户");
            // The service-supplied log detail is appended only when it is non-blank. Without it,
            // the audit text is just the fixed prefix.
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            logContent.append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        } else {
            int logResult = AuditLogResultEnum.SUCCESS.id;
            logContent.append("机构用户注册【成功】，用户类型=").append("机构用户");
            if (StringUtils.isNotBlank(result.getLogContent())) {
                logContent.append(result.getLogContent());
            }
            auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, logContent.toString(), logResult, bean.getSign());
        }

        logger.info("OrganUserController.saveOrganUser>>>>>>result:" + JsonUtils.object2Json(result));
        // Unlike the other endpoints here, this returns the whole Result rather than its info.
        return result;
    }


    /**
     * 机构用户修改
     */
    @AuditSign
    @RequestMapping(value="/v1/user/organ/update/{organId}", method = RequestMethod.POST)
    public Object updateOrganUserInfo(@PathVariable long organId, @Valid @RequestBody SaveOrganUserVO saveOrganUserVO,
                                        BindingResult bindResult, AuditSignBean bean,
                                        HttpServletResponse resp){
        logger.info("OrganUserController.updateOrganUserInfo>>>>>>organId:" + organId);
        // This is the same validation gate as registration. The organId from the path is not
        // validated here.
        if(bindResult.hasErrors()){
            if(logger.isWarnEnabled()){
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()){
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("机构用户修改时请求参数非法，原因：[{}]", content.substring(0, content.length()-1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        OrganUserInfoDTO updateOrganUserInfoDTO = saveOrganUserVO.getOrganUserInfoDTO();
        UserInfoDTO updateUserInfoDTO = saveOrganUserVO.getUserInfoDTO();
        Result result;
        // 修改机构用户信息
        try {
            // The arguments go in the order organId, organ DTO, user DTO.
            result = organUserService.updateOrganUserInfo(organId, updateOrganUserInfoDTO, updateUserInfoDTO);
        } catch (Exception e) {
            logger.error("修改机构用户列表异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        // 审计日志
        StringBuilder logContent = new StringBuilder();
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            // The update audit text records the path organId as the user ID. Unlike registration,
            // it does not include the service's log content.
            logContent.append("修改机构用户信息【失败】，用户类型=").append("机构用户")
                    .append("，用户ID="+organId).append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        } else {
            int logResult = AuditLogResultEnum.SUCCESS.id;
            logContent.append("修改机构用户信息【成功】，用户类型=").append("机构用户")
                    .append("，用户ID="+organId);
            auditLogService.save(AuditLogOperatorTypeEnum.USER_MANAGER.type, logContent.toString(), logResult, bean.getSign());
        }

        logger.info("OrganUserController.updateOrganUserInfo>>>>>>result:" + JsonUtils.object2Json(result));
        // On success only the info is returned, unlike saveOrganUser.
        return result.getInfo();
    }
}
