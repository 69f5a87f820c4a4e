/*
 * Exposes the RA's signed third-party REST interface for certificate applications and for users,
 * including cross-entity user variants. Each handler makes one delegation: it passes its path,
 * query and body values, plus the caller's systemFlag from the SystemFlagBean, to
 * CertApplyManagerService or BaseUserService. It then hands the Result to answer. Handlers with a
 * request body go through the three-argument answer, which checks validation errors before any
 * service call. The controller holds no state beyond the two injected services.
 */
package com.ralvalor.pki.ra.openapi.api;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.openapi.aop.SignIntercep;
import com.ralvalor.pki.ra.openapi.bean.SystemFlagBean;
import com.ralvalor.pki.ra.service.manager.baseuser.BaseUserService;
import com.ralvalor.pki.ra.service.manager.baseuser.bean.UserInfo;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyManagerService;
import com.ralvalor.pki.ra.service.manager.certapply.bean.CheckApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.EditCertApplyInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.FreezeApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.IssueApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.RecoveryApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.RevokeApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.UpdateApply;

import java.util.function.Supplier;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 接入实体（第三方系统）开放接口：请求头 systemFlag、signSn、signAlg、timestamp、signValue 由 RaSdkInterceptAspect
 * 以接入实体的证书验签（原文为请求路径加请求体），验签通过后传入 SystemFlagBean。
 * 申请审核通过后的证书下载、确认与错误消息经 POST /v1/normal/cmp（CmpNormal*Handler）完成
 */
@RestController
@RequestMapping("/v1/ra-openapi")
public class RaOpenApiController {

    /**
     * Serves every /baseDn, /template and /apply endpoint below; each call scopes its work by the
     * caller's systemFlag, except getRABaseDn, which takes no argument.
     */
    @Autowired
    private CertApplyManagerService certApplyManagerService;
    /**
     * Serves every /user endpoint, both the caller's own users and the cross variants that act on
     * behalf of another entity.
     */
    @Autowired
    private BaseUserService baseUserService;

    @SignIntercep
    @RequestMapping(value = "/baseDn", method = RequestMethod.GET)
    public Object getRABaseDn(SystemFlagBean bean, HttpServletResponse resp) {
        return answer(certApplyManagerService.getRABaseDn(), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/template", method = RequestMethod.GET)
    public Object getTemplateInfoList(SystemFlagBean bean, HttpServletResponse resp) {
        // Templates are listed per caller, so two entities calling the same path can receive
        // different lists.
        return answer(certApplyManagerService.getTemplateInfoList(bean.getSystemFlag()), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/apply/issue", method = RequestMethod.POST)
    public Object issueApplyLaunch(@Validated @RequestBody IssueApply issueApply, BindingResult bindResult, SystemFlagBean bean,
                                   HttpServletResponse resp) {
        // BindingResult must be declared immediately after the @Validated @RequestBody parameter.
        // Otherwise Spring rejects an invalid body with an exception before this method runs,
        // instead of recording the errors for answer to check.
        return answer(bindResult, () -> certApplyManagerService.issueApplyLaunch(issueApply, bean.getSystemFlag()), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/apply/update", method = RequestMethod.POST)
    public Object updateApplyLaunch(@Validated @RequestBody UpdateApply updateApply, BindingResult bindResult, SystemFlagBean bean,
                                    HttpServletResponse resp) {
        return answer(bindResult, () -> certApplyManagerService.updateApplyLaunch(updateApply, bean.getSystemFlag()), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/apply/revoke", method = RequestMethod.POST)
    public Object revokeApplyLaunch(@Validated @RequestBody RevokeApply revokeApply, BindingResult bindResult, SystemFlagBean bean,
                                    HttpServletResponse resp) {
        return answer(bindResult, () -> certApplyManagerService.revokeApplyLaunch(revokeApply, bean.getSystemFlag()), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/apply/recovery", method = RequestMethod.POST)
    public Object recoveryApplyLaunch(@Validated @RequestBody RecoveryApply recoveryApply, BindingResult bindResult,
                                      SystemFlagBean bean, HttpServletResponse resp) {
        // Same shape as the other launch endpoints: only the request bean type and the service
        // method differ, and validation failure stops before the service call.
        return answer(bindResult, () -> certApplyManagerService.recoveryApplyLaunch(recoveryApply, bean.getSystemFlag()),
                resp);
    }

    @SignIntercep
    @RequestMapping(value = "/apply/freeze", method = RequestMethod.POST)
    public Object freezeApplyLaunch(@Validated @RequestBody FreezeApply freezeApply, BindingResult bindResult, SystemFlagBean bean,
                                    HttpServletResponse resp) {
        return answer(bindResult, () -> certApplyManagerService.freezeApplyLaunch(freezeApply, bean.getSystemFlag()), resp);
    }

    /**
     * 审核申请，通过的签发、更新、恢复申请应答两码
     */
    @SignIntercep
    @RequestMapping(value = "/apply/check/{applyType}/{applyNo}", method = RequestMethod.PUT)
    public Object applyCheck(@PathVariable Integer applyType, @PathVariable String applyNo,
                             @Validated @RequestBody CheckApply checkApply, BindingResult bindResult,
                             SystemFlagBean bean, HttpServletResponse resp) {
        // applyType and applyNo come from the path and checkApply from the body; the service
        // receives all three together with the caller's systemFlag.
        return answer(bindResult, () -> certApplyManagerService.applyCheck(applyType, applyNo, checkApply, bean.getSystemFlag()),
                resp);
    }

    /**
     * 申请状态，待签发时带两码
     */
    @SignIntercep
    @RequestMapping(value = "/apply/{applyNo}", method = RequestMethod.GET)
    public Object certApplyStatus(@PathVariable String applyNo, SystemFlagBean bean, HttpServletResponse resp) {
        // Uses the single-argument overload of certApplyQuery keyed by applyNo alone. The path has
        // one segment after /apply, so it does not clash with the two-segment typed query below.
        return answer(certApplyManagerService.certApplyQuery(applyNo, bean.getSystemFlag()), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/apply/{applyType}/{applyNo}", method = RequestMethod.GET)
    public Object certApplyQuery(@PathVariable Integer applyType, @PathVariable String applyNo, SystemFlagBean bean,
                                 HttpServletResponse resp) {
        // Shares its path with certApplyUpdate; Spring separates the two by HTTP method, GET here
        // and PUT there.
        return answer(certApplyManagerService.certApplyQuery(applyType, applyNo, bean.getSystemFlag()), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/apply/{applyType}/{applyNo}", method = RequestMethod.PUT)
    public Object certApplyUpdate(@PathVariable Integer applyType, @PathVariable String applyNo,
                                  @Validated @RequestBody EditCertApplyInfo editCertApplyInfo, BindingResult bindResult,
                                  SystemFlagBean bean, HttpServletResponse resp) {
        // The edited fields come from the validated body, while the application is identified only
        // by the path values and the caller's systemFlag.
        return answer(bindResult, () -> certApplyManagerService.certApplyUpdate(applyType, applyNo, editCertApplyInfo,
                bean.getSystemFlag()), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/user/{userType}", method = RequestMethod.POST)
    public Object userRegister(@PathVariable Integer userType, @Validated @RequestBody UserInfo userInfo, BindingResult bindResult,
                               SystemFlagBean bean, HttpServletResponse resp) {
        // Registers a user under the caller's own systemFlag, unlike crossUserRegister, which also
        // sends the target entity inside userInfo.
        return answer(bindResult, () -> baseUserService.userRegister(userType, userInfo, bean.getSystemFlag()), resp);
    }

    /**
     * 为有权限的下级实体（userInfo.systemFlag）注册用户
     */
    @SignIntercep
    @RequestMapping(value = "/user/cross/{userType}", method = RequestMethod.POST)
    public Object crossUserRegister(@PathVariable Integer userType, @Validated @RequestBody UserInfo userInfo,
                                    BindingResult bindResult, SystemFlagBean bean, HttpServletResponse resp) {
        // The caller's systemFlag is passed alongside userInfo, so the service can compare the
        // caller with the target entity carried in the body.
        return answer(bindResult, () -> baseUserService.crossUserRegister(userType, userInfo, bean.getSystemFlag()), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/user/{userType}/{userId}", method = RequestMethod.GET)
    public Object userQuery(@PathVariable Integer userType, @PathVariable Integer userId,
                            @RequestParam(required = false) String userName, SystemFlagBean bean, HttpServletResponse resp) {
        // userName is optional. When the query parameter is absent, the service receives null for
        // it together with the path-selected userType and userId.
        return answer(baseUserService.userQuery(userType, userId, userName, bean.getSystemFlag()), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/user", method = RequestMethod.GET)
    public Object userQuery(@RequestParam(required = false) String userName, @RequestParam(required = false) String certSn,
                            SystemFlagBean bean, HttpServletResponse resp) {
        // Both filters are optional, so a request with neither reaches the service with two nulls
        // and only the systemFlag to scope it.
        return answer(baseUserService.userQuery(userName, certSn, bean.getSystemFlag()), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/user/{userType}/{userId}", method = RequestMethod.PUT)
    public Object userUpdate(@PathVariable Integer userType, @PathVariable Integer userId,
                             @Validated @RequestBody UserInfo userInfo, BindingResult bindResult,
                             @RequestParam(required = false) String certSn, SystemFlagBean bean, HttpServletResponse resp) {
        // The service's argument order differs from the handler's: systemFlag comes third, before
        // userInfo, and the optional certSn comes last.
        return answer(bindResult, () -> baseUserService.userUpdate(userType, userId, bean.getSystemFlag(), userInfo, certSn),
                resp);
    }

    @SignIntercep
    @RequestMapping(value = "/user/status/{userType}/{userId}/{status}", method = RequestMethod.PUT)
    public Object updateUserStatus(@PathVariable Integer userType, @PathVariable Integer userId, @PathVariable Integer status,
                                   @RequestParam(required = false) String certSn, SystemFlagBean bean, HttpServletResponse resp) {
        // The new status is a path segment, not a body, so this endpoint skips validation and goes
        // straight to the two-argument answer.
        return answer(baseUserService.updateUserStatus(userType, userId, bean.getSystemFlag(), status, certSn), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/user/cross/{userType}/{userId}", method = RequestMethod.GET)
    public Object getUserInfoAcross(@PathVariable int userType, @PathVariable int userId,
                                    @RequestParam(required = false) String userName, @RequestParam(required = false) String certSn,
                                    SystemFlagBean bean, HttpServletResponse resp) {
        // Path variables are always present when this route matches, so the primitive int
        // parameters never meet a null here, unlike the optional userName and certSn.
        return answer(baseUserService.getUserInfoAcross(userType, userId, userName, bean.getSystemFlag(), certSn), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/user/cross/{userType}/{userId}", method = RequestMethod.PUT)
    public Object updateUserInfoAcross(@PathVariable int userType, @PathVariable int userId,
                                       @Validated @RequestBody UserInfo userInfo, BindingResult bindResult,
                                       @RequestParam(required = false) String userName, @RequestParam(required = false) String certSn,
                                       SystemFlagBean bean, HttpServletResponse resp) {
        // userName and certSn arrive as optional query parameters beside the validated body; the
        // service receives them as well as the caller's systemFlag.
        return answer(bindResult, () -> baseUserService.updateUserInfoAcross(userType, userId, userName, userInfo,
                bean.getSystemFlag(), certSn), resp);
    }

    @SignIntercep
    @RequestMapping(value = "/user/cross/status/{userType}/{userId}/{status}", method = RequestMethod.PUT)
    public Object updateUserStatusAcross(@PathVariable Integer userType, @PathVariable Integer userId, @PathVariable Integer status,
                                         @RequestParam(required = false) String certSn, @RequestParam(required = false) String code,
                                         SystemFlagBean bean, HttpServletResponse resp) {
        // The optional code parameter is passed through to the service unchanged; a request
        // without it reaches the service with null.
        return answer(baseUserService.updateUserStatusAcross(userType, userId, bean.getSystemFlag(), status, certSn, code), resp);
    }

    /**
     * On success the client receives only the payload from getInfo, not the Result wrapper. On
     * failure, Result.resp gets both the servlet response and the Result, and whatever it returns
     * becomes the reply body.
     */
    private Object answer(Result result, HttpServletResponse resp) {
        return result.isSuccess() ? result.getInfo() : result.resp(resp, result);
    }

    /**
     * 请求体校验（@Validated）不通过时应答非法请求参数，否则调用服务
     */
    private Object answer(BindingResult bindResult, Supplier<Result> call, HttpServletResponse resp) {
        // The Supplier defers the service call, so an invalid body never reaches the service. For
        // example, a body with validation errors returns the ILLEGAL_REQUEST_PARAMETER response
        // without calling call.get().
        return bindResult.hasErrors() ? ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp) : answer(call.get(), resp);
    }
}
