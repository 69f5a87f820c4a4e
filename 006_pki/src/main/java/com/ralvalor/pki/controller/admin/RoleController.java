/*
 * REST endpoints under /v1/system for roles: paged listing, create, update, detail lookup, the
 * permission code table, and the full list of menu and interface functions. Every handler forwards
 * to RoleService and returns its result unchanged. The create and update handlers validate the
 * RoleEditVO body, but only create turns validation errors into a failure Result.
 */
package com.ralvalor.pki.controller.admin;

import com.ralvalor.pki.api.role.RoleService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.vo.role.RoleEditVO;
import com.ralvalor.pki.vo.role.RoleListQueryVO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 角色管理
 */
@RestController
@RequestMapping("/v1/system")
public class RoleController {
    @Autowired
    private RoleService roleService;




    /* ----------------------------------     角色分页相关     ------------------------------------*/
    /**
     * 查询分页角色列表
     */
    @GetMapping("/role")
    public Object queryRoleByPage(RoleListQueryVO roleListQueryVO) {
       // The query VO is bound from request parameters, not from a JSON body.
       return roleService.queryRoleListByPage(roleListQueryVO);
    }

    /**
     * 新增角色信息
     */
    @PostMapping("/role")
    public Object addRole(@Validated  @RequestBody RoleEditVO roleEditVO , BindingResult bindingResult) {
            // This BindingResult belongs to the @Validated body, so a failed constraint comes back
            // as an illegal-parameter Result and addRole is never called.
            if (bindingResult.hasErrors()) {
                return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
            }

            return roleService.addRole(roleEditVO);
    }

    /**
     * 更新角色信息
     * @param roleId   roleId
     */
    @PutMapping("/role/{roleId}")
    public Object updateRole(@PathVariable("roleId") String  roleId,@Validated @RequestBody RoleEditVO roleEditVO) {
            // There is no BindingResult here, so a failed @Validated check throws before this
            // method runs. When it does run, the roleId from the path replaces any value in the
            // body.
            roleEditVO.setRoleId(roleId);
            return roleService.updateRole(roleEditVO);
    }

    /**
     * 获取方法权限字段码表
     */
    @GetMapping("/role/commonCode")
    public Object getRoleCommonCode(){
            // The literal /role/commonCode path takes priority over /role/{roleId}, so
            // "commonCode" is never treated as a role id.
            return roleService.queryRoleDict();
    }


    /**
     * 获取所有菜单、接口权限
     */
    @GetMapping("/function")
    public Object queryAllFunction(){
            return roleService.getAllFunctions();
    }


    /**
     * 根据roleID 查询角色详情
     * @param roleId   roleId
     */
    @GetMapping("/role/{roleId}")
    public Object getRoleDetailById(@PathVariable("roleId") String  roleId){
            // The roleId stays a String from the path and is passed on without any format check.
            return roleService.getRoleDetailById(roleId);
    }

}
