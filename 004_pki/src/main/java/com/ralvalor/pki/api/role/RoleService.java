package com.ralvalor.pki.api.role;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.role.RoleEditVO;
import com.ralvalor.pki.vo.role.RoleListQueryVO;

/**
 * Role management. queryRoleDict returns every role rather than a page. getAllFunctions lists
 * every permission currently defined.
 */
public interface RoleService {
    /**
     * 分页查询角色列表
     * @param roleListQueryVO
     * @return
     */
    Result queryRoleListByPage(RoleListQueryVO roleListQueryVO);

    /**
     * 新增角色
     * @param roleEditVO
     * @return
     */
    Result addRole(RoleEditVO roleEditVO);

    /**
     * 更新角色信息
     * @param roleEditVO
     * @return
     */
    Result updateRole(RoleEditVO roleEditVO);

    /**
     * 获取角色详情
     * @param id
     * @return
     */
    Result getRoleDetailById(String id);

    /**
     * 查询所有角色，转化为字典
     * @return
     */
    Result queryRoleDict();

    /**
     * 获取目前所有权限信息
     * @return
     */
    Result getAllFunctions();
}
