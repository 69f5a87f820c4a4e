/*
 * Lookups of roles, permissions, manager users, whitelist entries and a permission map, keyed by
 * user ID, role IDs or username.
 */
package com.ralvalor.pki.api.secutiy;

import com.ralvalor.pki.vo.security.ManagerUser;
import com.ralvalor.pki.vo.security.Permission;
import com.ralvalor.pki.vo.security.Role;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface SecurityService {

    /**
     * 根据用户id获取所属角色信息
     * @param id
     * @return
     */
    List<Role> getRolesById(Long id);

    /**
     * 获取所有的超级管理员
     * @return
     */
    List<Role> getSuperRole();

    /**
     * 根据角色id获取用户所有的权限
     * @param roleIds
     * @return
     */
    List<Permission> getPermissionById(List<Long> roleIds);

    /**
     * Counterpart of getPermissionById that returns RPC permission entries as plain strings for
     * the given role IDs.
     */
    List<String> getRpcPermissionById(List<Long> roleIds);

    ManagerUser getManagerUserByName(String username);

    Collection<String> getWhiteList();

    Map<String, String> getPermissions();
}
