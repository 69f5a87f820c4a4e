/*
 * REST endpoints under /v1/system for managing administrators: the key-login switch, the
 * separation-of-powers setting, paged listing, create, update, delete, password change and reset,
 * role lookup, and certificate issuing and revoking. Each handler hands its request data to
 * AdminService, or to CommonService for the key-login switch, and returns that call's result as
 * the response body. Where an id or name comes from the path, it is written into the body VO
 * first, so the path value replaces whatever the body sent. Only the two certificate-issuing
 * handlers check their input here, and only the role-list and combined issue handlers catch
 * exceptions.
 */
package com.ralvalor.pki.controller.admin;

import com.ralvalor.pki.api.admin.AdminService;
import com.ralvalor.pki.api.common.CommonService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.vo.admin.AdminEditVO;
import com.ralvalor.pki.vo.admin.AdminListQueryVO;
import com.ralvalor.pki.vo.admin.IssueAdminCertVO;
import com.ralvalor.pki.vo.init.SystemAdminVO;

import java.util.List;

import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统管理员模块：管理员及个人中心相关
 */
@RestController
@RequestMapping("/v1/system")

public class AdminController {

    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private AdminService adminService;
    @Autowired
    private CommonService commonService;


 //key登陆

    /**
     *  修改登陆是否使用KEY
     * @param isKey  是否使用KEY登陆
     */

    @PutMapping("/admin/key/{isKey}")
    public Object updateIsKeyLogin(@PathVariable  Integer  isKey){
        // The path segment is passed through unchecked, so any integer reaches the service.
        return commonService.managerKeyLogin(isKey);
    }



  // 三员分立管理
    /**
     * 三员分立管理
     *  admin/separation_of_powers/1
     * @param switchStatus  是否开启三员分立
     * @param adminList  管理员列表
     */
    @PostMapping("/admin/separation_of_powers/{switchStatus}")
    public Object setAuthority(@PathVariable Integer switchStatus, @RequestBody List<AdminEditVO> adminList){
        // The switch comes from the path and the administrator list from the JSON body, and both
        // go to the service in a single call.
        return adminService.updateAuthority(switchStatus,adminList);
    }



  // 管理员列表相关

    /**
     * 分页获取管理员列表
     */
    @GetMapping("/admin")
    public Object queryAdminByPage(AdminListQueryVO adminListQueryVO){
            // With no @RequestBody, Spring fills AdminListQueryVO from query-string parameters
            // whose names match its properties.
            return adminService.queryAdminListByPage(adminListQueryVO);
    }

    /**
     * The literal "list" segment outranks the /admin/{adminId} pattern, so GET /admin/list lands
     * here and calls the same paged query as GET /admin.
     */
    @GetMapping("/admin/list")
    public Object queryAdminByPageList(AdminListQueryVO adminListQueryVO){
        return adminService.queryAdminListByPage(adminListQueryVO);
    }

    /**
     * 新增管理员
     */
    @PostMapping("/admin")
    public Object addAdmin(@RequestBody AdminEditVO adminEditVO){
            return adminService.addAdmin(adminEditVO);
    }






    /**
     * 下发管理员证书
     */
    @PostMapping("/admin/cert")
    public Object issueAdminCert(@Valid @RequestBody IssueAdminCertVO issueAdminCertVO, BindingResult bindingResult) throws Exception {
            // Because a BindingResult follows the @Valid argument, Spring reports validation
            // errors here instead of throwing, and the handler turns them into an
            // illegal-parameter failure before the service runs.
            if (bindingResult.hasErrors()) {
                    return  Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }
            return adminService.issueAdminCert(issueAdminCertVO);
    }



    /**
     * GET /admin/key also matches /admin/{adminId}, but Spring prefers the literal segment, so it
     * routes here with deviceNo taken from the query string.
     */
    @GetMapping("/admin/key")
    public Object isBindKey(@RequestParam String deviceNo){
            return   adminService.getIsBind(deviceNo);
    }

    /**
     * 注销管理员证书
     */
    @DeleteMapping("/admin/cert/{id}")
    public Object deleteAdminCert(@PathVariable Long id){
            return   adminService.deleteAdminCert(id);
    }

 //各个管理员

    /**
     * 根据id修改管理员信息
     */
    @PutMapping("/admin/{adminId}")
    public Object updateAdmin(@PathVariable("adminId") Long adminId, @RequestBody AdminEditVO adminEditVO) {
        // The id from the path replaces any adminId sent in the body.
        adminEditVO.setAdminId(adminId);
            return adminService.updateAdmin(adminEditVO);
    }

    /**
     * 获取管理员详情
     */
    @GetMapping("/admin/{adminId}")
    public Object getAdminDetail(@PathVariable("adminId") String adminId){
            return adminService.getAdminDetailById(adminId);
    }

    /**
     * 删除管理员
     * @param adminId  userId
     */
    @DeleteMapping("/admin/{adminId}")
    public Object deleteAdmin(@PathVariable("adminId") String adminId){
            return adminService.deleteAdmin(adminId);
    }

    /**
     * 修改管理员密码
     * @param  name  userName
     */
    @PutMapping("/admin/pwd/{name}")
    public Object updateAdminPassword(@PathVariable("name") String name,@RequestBody AdminEditVO adminEditVO){
        // The name from the path replaces any name in the body before the password change is
        // handed to the service.
        adminEditVO.setName(name);
            return adminService.updateAdminPassword(adminEditVO);
    }

    /**
     * 重置管理员密码
     * @param adminId  userId
     */
    @PutMapping("/admin/pwd/reset/{adminId}")
    public Object restAdminPassword(@PathVariable("adminId") String  adminId){
            return adminService.resetAdminPassword(adminId);
    }


    /**
     * 获取角色列表
     */
    @GetMapping("/admin/role/list")
    public Object getRoleList(){
        logger.info("收到获取角色列表请求");
        // Any exception from the service is printed and returned as SERVER_INTERNAL_EXCEPTION, so
        // the client gets a Result rather than an error page.
        try {
            Result result = adminService.getRoleList();
            logger.info("获取角色列表请求处理完成，[{}]",result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }

    }



    /**
     * 新增管理员信息并签发证书
     */
    @PostMapping("/admin/info")
    public Object addAdminInfoAndCert(@RequestBody @Valid SystemAdminVO systemAdminVO, BindingResult bindingResult){
        logger.info("收到管理员签发请求，[{}]",systemAdminVO);
        // isEmpty treats only null and "" as missing, so a name of "  " passes this check;
        // validity and roleId are only checked for null.
        if (StringUtils.isEmpty(systemAdminVO.getCardNo()) || StringUtils.isEmpty(systemAdminVO.getName())
                || StringUtils.isEmpty(systemAdminVO.getP10()) || null == systemAdminVO.getValidity() || null == systemAdminVO.getRoleId()) {
            logger.error("签发系统管理员证书缺失参数：[{}]",systemAdminVO);
            return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
        }
        // Failures during issuing are caught and returned as an internal-error Result, and the
        // cause is printed to stderr.
        try {
            Result result = adminService.addAdminInfoAndCert(systemAdminVO);
            logger.info("管理员签发请求处理完成，[{}]",result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }
}
